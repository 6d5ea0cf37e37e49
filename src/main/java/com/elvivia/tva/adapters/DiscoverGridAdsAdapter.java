/*
 * Binds a list of VideoData ads into grid cards, choosing each card's image height by position and
 * loading images with Picasso. The constructor reads the fonts, the screen width and the two item
 * heights once, and every bind reuses them. A bind shows either a brand logo or a brand-name
 * header, depending on whether the action and logo URLs differ, and alternates the header font by
 * position parity. Taps go from the view holder to a listener held weakly in a static field, so
 * one listener is shared by every instance of this adapter class.
 */
package com.elvivia.tva.adapters;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elvivia.tva.R;
import com.elvivia.tva.vast.VideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DiscoverGridAdsAdapter extends RecyclerView.Adapter<DiscoverGridAdsAdapter.DiscoverAdsDataViewHolder> {
    private static final String TAG = DiscoverGridAdsAdapter.class.getSimpleName();
    private List<VideoData> mDiscoverAdsData;
    private WeakReference<Context> mContext;
    /**
     * Static, so setOnItemClickListener on any instance replaces the listener for all of them;
     * weak, so this field alone does not keep the listener alive.
     */
    private static WeakReference<DiscoverAdsClickListener> myClickListener;
    private float heightSmall, heightLarge;
    private int screenWidth;
    private Typeface font, fontTwo;

    public DiscoverGridAdsAdapter(List<VideoData> discoverAdsData, Context context) {
        this.mDiscoverAdsData = discoverAdsData;
        this.mContext = new WeakReference<>(context);
        font = Typeface.createFromAsset(context.getAssets(), "blasteri.ttf");
        fontTwo = Typeface.createFromAsset(context.getAssets(), "OleoScriptBold.ttf");
        // Screen width in pixels, read once; card images are decoded at half of it, e.g. 540 px
        // wide on a 1080 px screen.
        Display display = ((WindowManager)mContext.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        // getDimension returns pixels already scaled for screen density.
        heightSmall = mContext.get().getResources().getDimension(R.dimen.discover_item_small);
        heightLarge = mContext.get().getResources().getDimension(R.dimen.discover_item_large);
    }

    public VideoData getItem(int index) {
        return mDiscoverAdsData.get(index);
    }

    @Override
    public DiscoverAdsDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_view_item, parent, false);
        return new DiscoverAdsDataViewHolder(view, mContext.get());
    }

    @Override
    public int getItemCount() {
        return mDiscoverAdsData.size();
    }

    public List<VideoData> getList() {
        return mDiscoverAdsData;
    }

    @Override
    public void onBindViewHolder(DiscoverAdsDataViewHolder holder, int i) {
        VideoData vData = mDiscoverAdsData.get(i);
        // The default and positions 1 and last are small; then any even position other than 0
        // becomes large, overriding the last-item rule. With five items: 0 small, 1 small, 2
        // large, 3 small, 4 large even though 4 is last.
        float height = heightSmall ;
        if (i == 1) height = heightSmall ;
        if (i == mDiscoverAdsData.size() - 1) height = heightSmall ;
        if (i % 2 == 0 && i != 0) height = heightLarge ;

        // Titles are parsed as HTML; a null or empty title clears the text so a recycled holder
        // does not keep its old title.
        if (vData.getAdTitle() != null && vData.getAdTitle().length() > 0) holder.titleView.setText(Html.fromHtml(vData.getAdTitle()));
        else holder.titleView.setText("");

        // The brand logo is hidden and the header text cleared first, then they are filled only
        // when both URLs are non-null.
        holder.brandLogoView.setVisibility(View.GONE);
        holder.headerView.setText("");
        if (vData.actionUrl != null && vData.brandLogoUrl != null) {
            // Different URLs show the logo image instead of the header; equal URLs fall back to
            // the brand name as header text.
            if (!vData.actionUrl.equals(vData.brandLogoUrl)) {
                holder.headerView.setVisibility(View.GONE);
                holder.brandLogoView.setVisibility(View.VISIBLE);
                Picasso.with(mContext.get()).load(vData.brandLogoUrl).into(holder.brandLogoView);
            } else {
                if (vData.getBrandName() != null && vData.getBrandName().length() > 0) {
                    holder.headerView.setVisibility(View.VISIBLE);
                    holder.brandLogoView.setVisibility(View.GONE);
                    holder.headerView.setText(Html.fromHtml(vData.getBrandName()));
                } else holder.headerView.setText("");
            }
        }

        // The image is resized to half the screen width by the chosen height and center-cropped to
        // fill that box; the placeholder shows while loading and on failure.
        Picasso.with(mContext.get()).load(vData.getIconUrl())
                .placeholder(R.drawable.ic_panorama_black)
                .error(R.drawable.ic_panorama_black)
                .resize(screenWidth / 2, (int) height)
                .centerCrop()
                .into(holder.adImage);
        // The overlay takes the image view's own layout params object, so both follow the same
        // size rules.
        holder.overlayFrame.setLayoutParams(holder.adImage.getLayoutParams());

        // Even positions use the first font and odd positions the second.
        if (i % 2 == 0) holder.headerView.setTypeface(font);
        else holder.headerView.setTypeface(fontTwo);
    }

    public void setOnItemClickListener(DiscoverAdsClickListener clickListener) {
        myClickListener = new WeakReference<>(clickListener);
    }

    public interface DiscoverAdsClickListener { void onItemClick(int position, View v); }

    public void updateList(ArrayList<VideoData> data) {
        // The adapter keeps the passed list itself, not a copy, and redraws every item.
        mDiscoverAdsData = data;
        notifyDataSetChanged();
    }

    /**
     * Caches the card's child views once per inflated layout; the context argument is not stored.
     */
    public static class DiscoverAdsDataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView, headerView;
        ImageView adImage;
        ImageView brandLogoView ;
        FrameLayout overlayFrame ;

        public DiscoverAdsDataViewHolder(View view, Context context) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            headerView = (TextView) view.findViewById(R.id.header) ;
            overlayFrame = (FrameLayout) view.findViewById(R.id.frame_overlay) ;
            adImage = (ImageView) view.findViewById(R.id.ivAds);
            brandLogoView = (ImageView) view.findViewById(R.id.brandLogo) ;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored if no listener was ever set, or if the listener has been
            // garbage-collected.
            DiscoverAdsClickListener listener = myClickListener != null ? myClickListener.get() : null;
            // The position is read at tap time, so it reflects the holder's current place in the
            // adapter.
            if (listener != null) listener.onItemClick(getAdapterPosition(), view);
        }
    }
}
