/*
 * Builds the row of share targets shown as icons, each a quarter of the screen wide. The
 * constructor reorders ShareItem.sortedValues() so that items with an installed app come first,
 * keeping sorted order within each group. It then trims the list to three items plus
 * ShareItem.OTHER. onBindViewHolder sets each icon and passes each tap, with the tapped ShareItem,
 * to the OnItemClickListener given to the constructor.
 */
package com.cydelor.share.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmemex.util.CommonUtil;
import com.melmemex.util.ScreenSizeUtil;
import com.cydelor.share.R;
import com.cydelor.share.module.ShareItem;

import java.util.ArrayList;
import java.util.List;

public class ShareRecyclerItemAdater extends RecyclerView.Adapter<ShareRecyclerItemAdater.ShareItemViewHolder> {
    private Context context;
    private ShareItem[] mShareItems = null;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, ShareItem item);
    }

    public ShareRecyclerItemAdater(Context context, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        mShareItems = ShareItem.sortedValues();
        // Items whose app is installed come first, the rest follow
        ShareItem[] newShareItems = new ShareItem[mShareItems.length];
        int index = 0;
        List<ShareItem> otherItem = new ArrayList<>();
        for (int i = 0; i < mShareItems.length; i++) {
            // An item with an empty package name is treated like one whose app is not installed
            // and goes to the second group.
            if (TextUtils.isEmpty(mShareItems[i].getPackageName()) ||
                    !CommonUtil.isAppInstalled(context, mShareItems[i].getPackageName())) {
                otherItem.add(mShareItems[i]);
                continue;
            }
            if (index < newShareItems.length) {
                newShareItems[index++] = mShareItems[i];
            }
        }

        for (ShareItem shareItem : otherItem) {
            if (index < newShareItems.length) {
                newShareItems[index++] = shareItem;
            }
        }

        // Keep the first three items and end with OTHER
        if (index == newShareItems.length) {
            mShareItems = new ShareItem[4];
            for (int i = 0; i < mShareItems.length; i++) {
                if (i < mShareItems.length - 1) {
                    mShareItems[i] = newShareItems[i];
                } else {
                    mShareItems[i] = ShareItem.OTHER;
                }
            }
        }
    }

    @Override
    public ShareItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.share_item, null);
        ShareItemViewHolder holder = new ShareItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ShareItemViewHolder holder, final int position) {
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, mShareItems[position]);
            }
        });

        holder.imageView.setImageResource(mShareItems[position].getIcon());
        // The width is a quarter of the screen, matching the four entries the constructor leaves,
        // so the four icons span the full screen width.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ScreenSizeUtil.getScreenWidth() / 4, RecyclerView.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return mShareItems.length;
    }

    public class ShareItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ShareItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.icon_image);
        }
    }
}
