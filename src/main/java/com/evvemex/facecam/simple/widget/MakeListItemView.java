/*
 * Builds one list cell for a makeup choice: a thumbnail, a scrolling name label, a download tag
 * icon, a progress bar and a selection cover, all inflated from one layout into this
 * RelativeLayout. Both constructors store the context before inflating, so every view field is set
 * before any setter runs. Each thumbnail setter that gets a non-empty source also tints the cover.
 * Selection lives only in the cover's visibility: setSelCover and hideSelCover change it and
 * isPressed reads it back.
 */
package com.evvemex.facecam.simple.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evvemex.facecam.R;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

public class MakeListItemView extends RelativeLayout {
    private Context mContext = null;
    private ImageView mIvShow = null;
    private TextView mTvName = null;
    private ProgressBar mProgressDownload;
    private ImageView mIvTag;
    protected ImageView selectedCover = null;
    protected int makeUpIndex;

    public MakeListItemView(Context context) {
        super(context);
        this.mContext = context;
        initViews();
    }

    public MakeListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews();
    }

    protected void initViews() {
        inflate(mContext, R.layout.item_simple_list, this);
        mIvShow = findViewById(R.id.iv_img_show);
        mTvName = findViewById(R.id.tv_img_name);
        mTvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 makes the marquee repeat without end.
        mTvName.setMarqueeRepeatLimit(-1);
        mProgressDownload = findViewById(R.id.progress_download);
        mIvTag = findViewById(R.id.iv_download);
        selectedCover = findViewById(R.id.iv_img_cover);
    }

    public void setMakeupThumb(int imgid) {
        mIvShow.setImageResource(imgid);
        // & binds tighter than |, so the RGB of the pink is kept and alpha is forced to 0xcc:
        // 0xFFF65C78 becomes 0xF65C78, then 0xCCF65C78, about 80% opaque.
        int color = Color.parseColor("#f65c78") & 0xffffff | 0xcc000000;
        selectedCover.setBackgroundColor(color);
    }

    public void setMakeUpThumb(Bitmap bitmap) {
        if (bitmap != null) {
            mIvShow.setImageBitmap(bitmap);
            int color = Color.parseColor("#f65c78") & 0xffffff | 0xcc000000;
            selectedCover.setBackgroundColor(color);
        }
    }

    public void setMakeUpThumb(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            // Glide loads the URI rewritten by getResizeBitmapUri, not the raw one, and shows the
            // placeholder until it arrives.
            String loaduri = BitmapServerUtil.getResizeBitmapUri(uri, mContext);
            Glide.with(mContext).load(loaduri).apply(new RequestOptions()
                    .placeholder(R.drawable.ic_loadbmp_default)
            ).into(mIvShow);
            int color = Color.parseColor("#f65c78") & 0xffffff | 0xcc000000;
            selectedCover.setBackgroundColor(color);
        }
    }

    public void setImgTag(String tag) {
        // Stored under the img_uri key, so the view's plain tag stays free.
        mIvShow.setTag(R.id.img_uri, tag);
    }

    public void setMakeUpName(String txt) {
        mTvName.setText(txt);
    }

    public void setMakeUp(int index) {
        this.makeUpIndex = index;
    }

    public void setSelCover() {
        selectedCover.setVisibility(View.VISIBLE);
    }

    /**
     * Reports the selection state instead of touch state, so any caller of isPressed sees whether
     * the cover is shown.
     */
    @Override
    public boolean isPressed() {
        return selectedCover.getVisibility() == View.VISIBLE;
    }

    public void hideSelCover() {
        selectedCover.setVisibility(View.GONE);
    }

    public void setTagImageResource(int id) {
        mIvTag.setImageResource(id);
    }

    public void setDownIconVisible(int v) {
        // Only the three View visibility constants are passed through; any other value hides the
        // icon.
        if (v == View.VISIBLE || v == View.INVISIBLE || v == View.GONE) {
            mIvTag.setVisibility(v);
        } else {
            mIvTag.setVisibility(View.GONE);
        }
    }

    public void setProgressDownloadVisible(int v) {
        if (v == View.VISIBLE || v == View.INVISIBLE || v == View.GONE) {
            mProgressDownload.setVisibility(v);
        } else {
            mProgressDownload.setVisibility(View.GONE);
        }
    }

    public void updateProgress(int progress) {
        // ProgressBar clamps values outside its range.
        mProgressDownload.setProgress(progress);
    }
}
