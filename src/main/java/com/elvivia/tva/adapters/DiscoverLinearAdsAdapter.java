/*
 * Binds VideoData ads into rows of a linear list, loading each row's image with Picasso sized to
 * its view. For the title, the brand logo versus the brand-name header, and the alternating fonts,
 * binding follows the same rules as the grid adapter, but every image uses the same fit-to-view
 * sizing. The adapter also serves as a video cache listener, and its callback only logs the
 * proxied URL and the share cached. Row taps reach a listener kept weakly in a static field, so
 * setting it on one instance sets it for all.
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

import com.danikula.videocache.CacheListener;
import com.squareup.picasso.Picasso;
import com.elvivia.tva.R;
import com.elvivia.tva.utils.ElviviaLog;
import com.elvivia.tva.vast.VideoData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DiscoverLinearAdsAdapter extends RecyclerView.Adapter<DiscoverLinearAdsAdapter.DiscoverAdsDataViewHolder> implements CacheListener {
    private static final String TAG = DiscoverLinearAdsAdapter.class.getSimpleName() ;
    private List<VideoData> mDiscoverAdsData;
    private WeakReference<Context> mContext;
    /**
     * Static, so the latest setOnItemClickListener call on any instance applies to every instance;
     * weak, so this field alone does not keep the listener alive.
     */
    private static WeakReference<LinearAdsClickListener> myClickListener;
    private Typeface font, fontTwo;
    private int screenWidth ;

    public DiscoverLinearAdsAdapter(List<VideoData> discoverAdsData, Context context) {
        this.mDiscoverAdsData = discoverAdsData;
        this.mContext = new WeakReference<>(context);
        font = Typeface.createFromAsset(context.getAssets(), "blasteri.ttf");
        fontTwo = Typeface.createFromAsset(context.getAssets(), "OleoScriptBold.ttf");
        // Screen width in pixels, read once when the adapter is built.
        Display display = ((WindowManager)mContext.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {
        ElviviaLog.d(TAG, "proxy url :" + url);
        ElviviaLog.d(TAG, "progress :" + percentsAvailable);
    }

    public VideoData getItem(int index) {
        return mDiscoverAdsData.get(index);
    }

    @Override
    public DiscoverAdsDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_view_item_linear, parent, false);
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

        // Titles are parsed as HTML; a null or empty title clears the text so a recycled row does
        // not keep its old title.
        if (vData.getAdTitle() != null && vData.getAdTitle().length() > 0) holder.titleView.setText(Html.fromHtml(vData.getAdTitle()));
        else holder.titleView.setText("");

        // When either URL is null, the logo is hidden and the header is cleared.
        if (vData.actionUrl != null && vData.brandLogoUrl != null) {
            // Different URLs show the logo image instead of the header; equal URLs fall back to
            // the brand name as header text. The header is made visible only in the brand-name
            // branch, so in the clearing branches a recycled row keeps whatever header visibility
            // it had before.
            if (!vData.actionUrl.equals(vData.brandLogoUrl)) {
                holder.headerView.setVisibility(View.GONE);
                holder.brandLogoView.setVisibility(View.VISIBLE);
                Picasso.with(mContext.get()).load(vData.brandLogoUrl).into(holder.brandLogoView);
            } else {
                if (vData.getBrandName() != null && vData.getBrandName().length() > 0) {
                    holder.headerView.setVisibility(View.VISIBLE);
                    holder.brandLogoView.setVisibility(View.GONE);
                    holder.headerView.setText(Html.fromHtml(vData.getBrandName()));
                } else {
                    holder.brandLogoView.setVisibility(View.GONE);
                    holder.headerView.setText("");
                }
            }
        } else {
            holder.brandLogoView.setVisibility(View.GONE);
            holder.headerView.setText("");
        }

        // fit() waits until the image view is laid out and scales the bitmap to its bounds; the
        // placeholder covers both loading and errors.
        Picasso.with(mContext.get()).load(vData.getIconUrl())
                .placeholder(R.drawable.ic_panorama_black)
                .error(R.drawable.ic_panorama_black)
                .fit()
                .into(holder.adImage);
        // The overlay takes the image view's own layout params object, so both follow the same
        // size rules.
        holder.overlayFrame.setLayoutParams(holder.adImage.getLayoutParams());

        // Even positions use the first font and odd positions the second.
        if (i % 2 == 0) holder.headerView.setTypeface(font);
        else holder.headerView.setTypeface(fontTwo);
    }

    public void setOnItemClickListener(LinearAdsClickListener clickListener) {
        myClickListener = new WeakReference<>(clickListener);
    }

    public interface LinearAdsClickListener { void onItemClick(int position, View v); }

    public void updateList(ArrayList<VideoData> data) {
        // The adapter keeps the passed list itself, not a copy, and redraws every row.
        mDiscoverAdsData = data;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views once per inflated layout; the context argument is not stored.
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
            // Taps are ignored if no listener is set or the listener has been collected. The position
            // can be NO_POSITION while the layout is changing.
            LinearAdsClickListener listener = myClickListener != null ? myClickListener.get() : null;
            if (listener != null) listener.onItemClick(getAdapterPosition(), view);
        }
    }
}
