/*
 * Supplies the emoji picker grid from ExpressionCache.unicode. The first ICON_COUNT cells show
 * their code point as text, the next two are blank, and the last cell shows a delete icon.
 */
package com.cydelor.common.push.im.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.common.push.R;

public class ExpressionAdapter extends BaseAdapter {

    public static final int ICON_COUNT = 25;
    /**
     * Works out to 28, which equals the length of ExpressionCache.unicode that getCount returns.
     */
    public static final int ITEM_COUNT = ICON_COUNT + 3;
    Context context;

    public ExpressionAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getCount() {
        return ExpressionCache.unicode.length;
    }

    @Override
    public Object getItem(int i) {
        return ExpressionCache.unicode[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_expression_in_gridview, viewGroup, false);
        TextView tv = itemView.findViewById(R.id.tv_item);
        if(i < ICON_COUNT){
            // Character.toChars gives a surrogate pair for code points above 0xFFFF, so one symbol
            // may take two chars.
            tv.setText(new String(Character.toChars(ExpressionCache.unicode[i])));
        }else if (i < ICON_COUNT + 2){
            tv.setText("");
        }else{
            tv.setVisibility(View.GONE);
            ImageView iv = itemView.findViewById(R.id.iv_item);
            iv.setImageResource(R.drawable.icon_expression_delete);
            iv.setVisibility(View.VISIBLE);
        }

        return itemView;
    }
}
