/*
 * A FrameLayout that shows a ViewPager of banner images, a row of dot indicators and a placeholder
 * for an empty list. setList rebuilds the dots, adapter and page listener from the given list,
 * selects page 0, logs a show event and can start auto-scroll. Auto-scroll is a Runnable posted on
 * this view that moves to mCurrent + 1 modulo the list size. Dragging removes it, and returning to
 * idle posts it again after mDelayTime. mCurrent is both the highlighted dot and the base for the
 * next scroll; onDestory removes any pending run.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melmemex.base.OnItemClickListener;
import com.melmemex.onevent.OnEvent_2_42;
import com.melmemex.onevent.OnEvent_2_60;
import com.melmemex.util.Downloader;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.util.DensityUtil;

import java.util.List;

public class BannerViewLayout extends FrameLayout {

    /**
     * 幻灯片切换控制变量
     */
    private boolean mAutoScroll = true;

    /**
     * Milliseconds between automatic page advances.
     */
    private long mDelayTime = 5000L;


    private LinearLayout mLlDotLayout = null;

    private ViewPager mViewPager = null;

    /**
     * index
     */
    private int mCurrent = -1;

    /**
     * 列表大小
     */
    private int mListSize = 0;


    private Downloader mDownloader = new Downloader();

    private ImageView mIvNullData = null;
    /**
     * 自动滚屏
     */
    private Runnable mRunnableScrollBanner = new Runnable() {
        @Override
        public void run() {
            // Wraps around. With 3 banners and mCurrent 2, setItem(3) selects page 3 % 3 = 0, and
            // onPageSelected then moves mCurrent to 0.
            setItem(mCurrent + 1);
        }
    };

    private OnItemClickListener mOnItemClickListener = null;

    public BannerViewLayout(@NonNull Context context) {
        super(context);
        initControls();
    }

    public BannerViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControls();
    }

    public BannerViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initControls() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_shop_bannerlayout, this);
        mLlDotLayout = (LinearLayout) findViewById(R.id.ll_dot_layout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_banner);

        mIvNullData = (ImageView) findViewById(R.id.null_data_view);
    }

    public void setAutoScroll(boolean mAutoScroll) {
        this.mAutoScroll = mAutoScroll;
    }

    public void setList(final List<ShopHomePageBanner> banners) {
        // A null list changes nothing. An empty list sets the size to 0 and shows the placeholder,
        // returning before the old dots and adapter are touched.
        if (null == banners) {
            return;
        }
        mListSize = banners.size();
        if (0 == mListSize) {
            mIvNullData.setVisibility(VISIBLE);
            return;
        }
        mIvNullData.setVisibility(GONE);
        mLlDotLayout.removeAllViews();
        // create indicator point begin
        Context context = getContext();
        int width = DensityUtil.dip2px(context, 8);
        // A single banner gets no dots, so the index checks in setSelectDot skip every dot.
        if (1 != mListSize) {
            for (int i = 0; i < mListSize; i++) {
                View dot = new View(context);
                dot.setBackgroundResource(R.drawable.shape_white_dot);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                // Each dot is 8dp square with a 4dp right margin.
                params.setMargins(0, 0, width / 2, 0);
                mLlDotLayout.addView(dot, params);
            }
        }
        // create indicator point end

        // bind pager adapter begin
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Reads the size live from the captured list, so it follows that list object.
                return banners.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            /**
             * @param container 容器.
             * @param position 调用instantiateItem()函数的位置.
             * @return 返回一个视图对象.
             */
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView view = new ImageView(getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setImageResource(R.drawable.ic_defualt_banner);
                container.addView(view);
                final ShopHomePageBanner data = banners.get(position);
                //下载banner图片
                mDownloader.loadBitmap(getContext(), data.getActIcon(), view);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mOnItemClickListener) {
                            mOnItemClickListener.onItemClick(v, position, data);
                        }
                        // The listener is called first. Failures while building or logging the
                        // analytics name are swallowed, so they cannot break the click.
                        try {
                            String shopName = banners.get(position).category + "_" + banners.get(position).shopId;
                            OnEvent_2_42.onEventWithArgs(getContext(), "shop_top_banner_click", "banner_name", shopName);
                        } catch (Exception e) {
                        }
                    }
                });
                return view;
            }

            /**
             * @param container 容器.
             * @param position 调用instantiateItem()函数的位置.
             * @param object instantiateItem()函数返回的视图对象
             */
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are plain ImageViews, so removing the returned view is enough.
                container.removeView((View) object);
            }
        });
        // bind pager adapter end

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                setSelectDot(position);
                // The dot is updated before this check, so the indicator still moves when no
                // context is available.
                if (getContext() == null) {
                    return;
                }
                try {
                    String shopName = banners.get(position).category + "_" + banners.get(position).shopId;
                    OnEvent_2_60.onEventWithArgs(getContext(), "shop_top_banner_show", "banner_name", shopName);
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

                if (!mAutoScroll) {
                    return;
                }

                if (ViewPager.SCROLL_STATE_DRAGGING == i) {   //当页面开始滑动,清除所有延迟执行
                    removeCallbacks(mRunnableScrollBanner);
                } else if (ViewPager.SCROLL_STATE_IDLE == i) { //如果页面停止滑动
                    // With one banner the scroll is not posted again. The initial post still runs
                    // once, to page 1 % 1 = 0.
                    if (mListSize > 1) {//设置轮播延迟执行
                        removeCallbacks(mRunnableScrollBanner);
                        postDelayed(mRunnableScrollBanner, mDelayTime);
                    }
                }
            }
        });

        // The dot is reset before the pager moves to page 0.
        setSelectDot(0);
        setItem(0);
        if (!banners.isEmpty()) {
            ShopHomePageBanner banner = banners.get(0);
            String shopName = null;
            if (banner != null) {
                shopName = banner.category + "_" + banner.shopId;
            }
            if (!TextUtils.isEmpty(shopName)) {
                if (getContext() != null)
                    OnEvent_2_60.onEventWithArgs(getContext(), "shop_top_banner_show", "banner_name", shopName);
            }
        }
        // Checked only when posting. A later setAutoScroll(false) stops further posts at idle but
        // does not remove one that is already pending.
        if (mAutoScroll) {
            // 设置自动跳转
            postDelayed(mRunnableScrollBanner, mDelayTime);
        }
    }

    private void setItem(int pos) {
        if (0 == mListSize) {
            return;
        }
        // The second argument asks the ViewPager for a smooth scroll.
        mViewPager.setCurrentItem(pos % mListSize, true);
    }

    public void onDestory() {
        // Removes any pending auto-scroll run, so no further page advance comes from it.
        removeCallbacks(mRunnableScrollBanner);
    }

    /**
     * 修改 indicator point
     *
     * @param index
     */
    private void setSelectDot(int index) {
        // Shrinks the old dot back to 8dp and grows the new one to 10dp; moving from 1 to 2
        // resizes those two dots. The range checks cover the starting -1 and indexes past the dot
        // count.
        if (mCurrent == index) {
            return;
        }
        if (0 <= mCurrent && mCurrent < mLlDotLayout.getChildCount()) {
            View point = mLlDotLayout.getChildAt(mCurrent);
            if (null != point) {
                ViewGroup.LayoutParams params = point.getLayoutParams();
                params.width = params.height = DensityUtil.dip2px(getContext(), 8);
                point.setLayoutParams(params);
            }
        }
        mCurrent = index;
        if (0 <= mCurrent && mCurrent < mLlDotLayout.getChildCount()) {
            View point = mLlDotLayout.getChildAt(mCurrent);
            if (null != point) {
                ViewGroup.LayoutParams params = point.getLayoutParams();
                params.width = params.height = DensityUtil.dip2px(getContext(), 10);
                point.setLayoutParams(params);
            }
        }
    }

    /**
     * The listener receives the clicked view, its position and the ShopHomePageBanner as data.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

}
