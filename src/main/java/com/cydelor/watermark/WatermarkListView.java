/*
 * Shows a horizontal strip of watermark thumbnails with a collapse control, backed by a
 * WatermarkRecyclerAdapter filled from WatermarkFactory's shared list. Callers attach the collapse
 * click listener and the selection listener, which are passed on to the inner views and the
 * adapter, and set the highlighted index through setCurrentIndex.
 */
package com.cydelor.watermark;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 水印选择器 view
 */
public class WatermarkListView extends RelativeLayout {

    private RecyclerView mWatermarkRecyclerView;
    private WatermarkRecyclerAdapter mWatermarkRecyclerAdapter;
    private ImageView mDownImageView;
    private RelativeLayout mDownLayout;

    public WatermarkListView(Context context) {
        super(context);
        initControl();
    }

    public WatermarkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl();
    }

    /**
     * init control
     */
    private void initControl() {

        // Inflating with this as root attaches the layout's views as children, so the findViewById
        // lookups below must come after it.
        inflate(this.getContext(), R.layout.watermark_select_rl, this);

        mDownLayout = (RelativeLayout) findViewById(R.id.rl_down);
        mDownImageView = (ImageView) findViewById(R.id.iv_down);

        mWatermarkRecyclerView = (RecyclerView) findViewById(R.id.rv_watermark);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mWatermarkRecyclerView.setLayoutManager(layoutManager);
        mWatermarkRecyclerAdapter = new WatermarkRecyclerAdapter(this.getContext(),
                WatermarkFactory.createWatermarkList());
        mWatermarkRecyclerView.setAdapter(mWatermarkRecyclerAdapter);

        //禁止下层view点击事件
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void setDownClickListener(OnClickListener listener) {
        // The same listener goes on both the icon and its container, so a tap on either triggers
        // it.
        mDownImageView.setOnClickListener(listener);
        mDownLayout.setOnClickListener(listener);
    }

    public void setOnWaterSelectedListener(WatermarkRecyclerAdapter.OnWatermarkSelectedListener listener) {
        mWatermarkRecyclerAdapter.setOnWatermarkSelectedListener(listener);
    }

    public void setCurrentIndex(int currentSelectedPosition) {
        mWatermarkRecyclerAdapter.setCurrentPosition(currentSelectedPosition);
        // Position 1 is highlighted but not scrolled to; every other index is scrolled into view.
        if (currentSelectedPosition != 1)
            mWatermarkRecyclerView.scrollToPosition(currentSelectedPosition);
    }
}
