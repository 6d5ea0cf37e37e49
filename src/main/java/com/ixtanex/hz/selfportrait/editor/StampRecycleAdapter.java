/*
 * Shows the stamps of one category, one image per stamp. The stamp list is read once in the
 * constructor. Each bind shows the cached thumbnail, or a placeholder plus a download request. The
 * stamp is stored as the view's tag, so a download that finishes late is drawn only if the view
 * still shows that stamp. Image clicks go to the optional listener with the position the view was
 * bound at.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.melmemex.faceeditor.R;
import com.cydelor.shop.stamp.StampResManager;
import com.cydelor.stamp.Stamp;
import com.cydelor.stamp.StampCategory;

import java.util.ArrayList;
import java.util.List;

public class StampRecycleAdapter extends RecyclerView.Adapter<StampRecycleAdapter.StampViewHolder> {

    private LayoutInflater mInflater = null;
    private StampCategory mCate = null;
    private List<Stamp> mStamps = null;
    private Context mContext;
    /**
     * One shared manager instance, used to request thumbnail downloads for stamps without a cached
     * bitmap.
     */
    private StampResManager mStampResManager = StampResManager.getInstance();

    public StampRecycleAdapter(Context context, StampCategory stampCate) {
        mContext = context;
        mCate = stampCate;
        mInflater = LayoutInflater.from(mContext);
        // If getStamps throws, the grid gets an empty list and shows no stamps.
        try {
            mStamps = stampCate.getStamps();
        } catch (Exception e) {
            mStamps = new ArrayList<Stamp>();
        }
    }

    @Override
    public StampViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.editor_face_stamp_item, null);

        StampViewHolder holder = new StampViewHolder(itemView);
        return holder;
    }

    /**
     * May stay null; clicks are then ignored.
     */
    private OnRecyclerViewItemClickListener listener;

    public static interface OnRecyclerViewItemClickListener {
        /**
         * recyclerView Item 的click事件
         *
         * @param position Item的position
         */
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(StampViewHolder holder, final int position) {
        Log.e("tp_thread", "position = " + position);
        final ImageView image = holder.image;
        // The tag is set on every bind, including the cached-bitmap branch. This way a download
        // started for an earlier stamp in this view no longer matches the tag and is discarded.
        image.setTag(mStamps.get(position));
        Bitmap bmp = mStamps.get(position).getThumbnail();
        if (bmp == null) {
            try {
                // An OutOfMemoryError while loading the placeholder is swallowed, and the view
                // keeps whatever image it already had.
                image.setImageResource(R.drawable.sticker_default_thumb);
            } catch (OutOfMemoryError tw) {
                //do nothing
            } catch (Exception e) {
                //do nothing
            }
            // The callback captures this view and stamp; a late download is applied only if
            // the view still shows that stamp.
            final Stamp stamp = mStamps.get(position);
            mStampResManager.downloadStampThumb(mCate, stamp, new StampResManager.OnThumbDownloadCallback() {
                @Override
                public void onThumbDownloadCallback(boolean success) {
                    if (success && image.getTag() == stamp) {
                        // All download callbacks of this adapter lock the same object, so one
                        // image update and its animation finish before the next one starts.
                        synchronized (lock) {
                            image.setImageBitmap(stamp.getThumbnail());
                            // The downloaded thumbnail fades in from fully transparent to opaque
                            // over 250 ms.
                            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                            alphaAnimation.setDuration(250);
                            image.startAnimation(alphaAnimation);

                        }
                    }
                }
            });
        } else {
            image.setImageBitmap(bmp);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is the one captured at bind time, not the holder's current
                    // adapter position.
                    listener.onItemClick(v, position);
                }
            }
        });

    }

    Object lock = new Object();

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mStamps.size();
    }

    public static class StampViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public StampViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.stamp_image);
        }
    }
}
