/*
 * Supplies the emoji grid cells from ExpressionCache: one cell per unicode entry, where the first
 * ICON_COUNT cells show icons and carry their emoji as item text, and later cells are blanks or
 * the delete icon.
 */
package com.cydelor.common.push.im.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cydelor.common.push.R;
import com.cydelor.common.push.im.ui.ExpressionCache;

public class EmotionGridViewAdapter extends BaseAdapter {

    public static final int ITEM_COUNT = 28;

    public static final int ICON_COUNT = 25;

    private Context mContext;

    public EmotionGridViewAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return ExpressionCache.unicode.length;
    }

    @Override
    public String getItem(int i) {
        // Only the first ICON_COUNT positions map to an emoji; the rest yield an empty string.
        return i >= ICON_COUNT ? "" : new String(Character.toChars(ExpressionCache.unicode[i]));
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A new view is inflated for each call. Cells 0 to 24 show their icon, 25 and 26 hide the
        // image, and cells from 27 on show the delete icon, which EmojiEditFragment handles as
        // backspace when it is the last cell.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expression_in_gridview, viewGroup, false);
        ImageView imageView = convertView.findViewById(R.id.iv_item);
        if (i < ICON_COUNT) {
            imageView.setImageResource(ExpressionCache.icon[i]);
        } else if (i < ICON_COUNT + 2) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(R.drawable.icon_expression_delete);
        }
        return convertView;
    }

}
