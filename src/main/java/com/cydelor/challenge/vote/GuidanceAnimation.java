/*
 * Drives a guidance overlay. The constructor makes the passed view visible and puts its pages into
 * a ViewPager through an inline PagerAdapter backed by mViewList. It also listens for page changes
 * to move the indicator dot and shake the try button. Tapping that button hides the overlay,
 * reports an event and calls Callback.finish. Separately, four model bitmaps live in static fields
 * shared by all instances: the static initBitmap loads them on MatchView's thread pool, the
 * instance initBitmap reloads missing or recycled ones on the caller's thread, and destroyBitmap
 * recycles them. Static helpers compose heart badge bitmaps.
 */
package com.cydelor.challenge.vote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.match.MatchView;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class GuidanceAnimation {

    private final String TAG = "GuidanceAnimation";

    /**
     * Pages shown by the pager, in order; the adapter reads its count and views straight from this
     * list, so pages are added before setAdapter.
     */
    private List<View> mViewList;

    private ViewPager mViewPager;
    /**
     * Indicator dots, four slots filled by initPoint; onPointChange dereferences every slot, so
     * all four must be set before a page change reaches it.
     */
    private ImageView[] mImageView;
    private Callback mCallback;

    private Context mContext;

    private MatchView[] mVoteView;

    /**
     * Static, so the loaded bitmaps outlive any single instance and are shared; they are written
     * both from a pool thread (static initBitmap) and from the calling thread (instance
     * initBitmap).
     */
    private static Bitmap mBitmapA;
    private static Bitmap mBitmapB;

    private static Bitmap mBitmapBlurA;
    private static Bitmap mBitmapBlurB;

    private TextView mTry;

    /**
     * The view argument is the overlay root: it is shown here and hidden again when the try button
     * is tapped. Only the page built by getPageD is added to the list.
     */
    public GuidanceAnimation(final Context context, final View view, Callback callback) {
        mViewList = new ArrayList<>();
        mImageView = new ImageView[4];
        mVoteView = new MatchView[2];
        mContext = context;
        mCallback = callback;
        view.setVisibility(View.VISIBLE);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager_boot_animation);
        mViewList.add(getPageD(view));

        // Hands out the prebuilt views. instantiateItem adds the view at that position to the
        // container and returns the view itself as the page key, which is why isViewFromObject
        // compares by identity.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViewList.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mViewList.get(position));
                return mViewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // Removes by position rather than through the passed object; both refer to the
                // same view because instantiateItem returned it.
                container.removeView(mViewList.get(position));
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Highlights the dot for the new page; on the page at index 3 the try button also
            // plays the shake animation.
            @Override
            public void onPageSelected(int position) {
                onPointChange(position);
                if(position == 3){
                    mTry.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Inflates the final guidance page. The message gets an emoji image in place of its first
     * character, and the try button ends the guidance through the overlay root captured here.
     */
    private View getPageD(final View view){
        View page3 = LayoutInflater.from(mContext).inflate(R.layout.guidance_boot_animation_vp_item4, null);
        TextView tv = (TextView) page3.findViewById(R.id.tv_message_guidance);
        Drawable drawable = UIUtils.getDrawable(mContext, R.drawable.ico_emoji);
        // An ImageSpan draws its drawable using its bounds, so they are set to the intrinsic size
        // first; without them the emoji would have zero size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        SpannableString spannableString = new SpannableString(UIUtils.getString(mContext, R.string.text_guidance_chat_girl));
        // The span covers only character 0, so the message's first character is shown as the
        // emoji; an empty message string would make setSpan throw.
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
        mTry = (TextView)page3.findViewById(R.id.tv_try);
        mTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order on tap: the overlay is hidden and the click event reported before the
                // callback runs, and destroy runs last.
                view.setVisibility(View.INVISIBLE);
                SelfieRouterInterface.onEvent("social_homepage_guidance_go_click");
                if(mCallback != null){
                    mCallback.finish();
                }
                destroy();
            }
        });
        return page3;
    }

    private void initPoint(View view) {
        mImageView[0] = (ImageView) view.findViewById(R.id.iv1);
        mImageView[1] = (ImageView) view.findViewById(R.id.iv2);
        mImageView[2] = (ImageView) view.findViewById(R.id.iv3);
        mImageView[3] = (ImageView) view.findViewById(R.id.iv4);
        onPointChange(0);
    }

    /**
     * Gives the selected dot the boot_animation_c_s background and every other dot
     * boot_animation_c_c. For example, index 2 marks dot 2 and resets dots 0, 1 and 3; an index
     * outside 0 to 3 resets all four.
     */
    private void onPointChange(int index) {
        for (int i = 0; i < mImageView.length; i++) {
            if (i == index) {
                mImageView[i].setBackgroundResource(R.drawable.boot_animation_c_s);
            } else {
                mImageView[i].setBackgroundResource(R.drawable.boot_animation_c_c);
            }
        }

    }

    private void destroy() {
        for (int i = 0; i < mVoteView.length; i++) {

        }

    }

    public interface Callback {
        void finish();
    }

    /**
     * Preloads the bitmaps on the pool only when ConfigManager says guidance is needed. The loads
     * run in sequence, so an exception stops the remaining loads and leaves the earlier ones set.
     */
    public static void initBitmap(final Context context){
        if(!ConfigManager.needShowGuidance(context)){
            return;
        }
        MatchView.mFixedThreadPool.execute(new Runnable() {
        @Override
        public void run() {
            try {
                mBitmapA = BitmapUtils.getBitmap(context, R.drawable.model_a);
                mBitmapBlurA = BitmapUtils.getBlurBitmap(context, R.drawable.model_a);
                mBitmapB = BitmapUtils.getBitmap(context, R.drawable.model_boy);
                mBitmapBlurB = BitmapUtils.getBlurBitmap(context, R.drawable.model_boy);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    });
    }

    /**
     * Synchronous fallback on the caller's thread. Each bitmap is reloaded only if it is null or
     * recycled, so calling this after the static preload reuses its results, and calling it after
     * destroyBitmap rebuilds all four.
     */
    public void initBitmap(){
        if (mBitmapA == null || mBitmapA.isRecycled()) {
            mBitmapA = BitmapUtils.getBitmap(mContext, R.drawable.model_a);
        }
        if (mBitmapBlurA == null || mBitmapBlurA.isRecycled()) {
            mBitmapBlurA = BitmapUtils.getBlurBitmap(mContext, R.drawable.model_a);
        }
        if (mBitmapB == null || mBitmapB.isRecycled()) {
            mBitmapB = BitmapUtils.getBitmap(mContext, R.drawable.model_boy);
        }

        if (mBitmapBlurB == null || mBitmapBlurB.isRecycled()) {
            mBitmapBlurB = BitmapUtils.getBlurBitmap(mContext, R.drawable.model_boy);
        }
    }

    /**
     * Recycles the shared bitmaps but leaves the fields pointing at them; the isRecycled checks in
     * initBitmap use this to decide what to reload.
     */
    public static void destroyBitmap() {

        if (mBitmapA != null && !mBitmapA.isRecycled()) {
            mBitmapA.recycle();
        }
        if (mBitmapBlurA != null && !mBitmapBlurA.isRecycled()) {
            mBitmapBlurA.recycle();
        }
        if (mBitmapB != null && !mBitmapB.isRecycled()) {
            mBitmapB.recycle();
        }
        if (mBitmapBlurB != null && !mBitmapBlurB.isRecycled()) {
            mBitmapBlurB.recycle();
        }

    }

    /**
     * Returns a transparent width by height bitmap with the unlike heart drawn at its natural size
     * near the top right: its right edge 19dp in from the right and its top 20dp down. For
     * example, width 300, a 60px heart and 19dp = 57px give x = 300 - 57 - 60 = 183. The decoded
     * source is recycled after drawing.
     */
    public static Bitmap getUnlikeBitmap(Context context, int width, int height){
        Bitmap bitmapUnlike = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.vote_heart_unlike);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        PaintFlagsDrawFilter setfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
                | Paint.ANTI_ALIAS_FLAG);
        canvas.setDrawFilter(setfil);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmapUnlike,
                width - UIUtils.dp2px(context, 19) - bitmapUnlike.getWidth(),
                UIUtils.dp2px(context, 20), null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        bitmapUnlike.recycle();
        return bmp;
    }

    /**
     * Composes a fixed 66 by 66 pixel like badge. The red back heart fills (0,15)-(40,55), the red
     * heart is scaled into (5,22)-(35,52), a small copy sits at (30,6)-(38,15), and "+1" is drawn
     * from x 41 on baseline 15. The coordinates are raw pixels, while HeartView converts the same
     * numbers from dp.
     */
    public static Bitmap getLikeBootBitmap(Context context){
        Bitmap bmp = Bitmap.createBitmap(66, 66, Bitmap.Config.ARGB_8888);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_red);
        Bitmap backBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_back_red);
        Canvas canvas = new Canvas(bmp);
        PaintFlagsDrawFilter setfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        canvas.setDrawFilter(setfil);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        canvas.drawBitmap(backBitmap, null ,new Rect(0, 15, 40, 55), paint);
        canvas.drawBitmap(bitmap, null, new Rect( 5, 22, 35, 52), paint);
        canvas.drawBitmap(bitmap, null, new Rect( 30, 6, 38, 15), paint);
        paint.setColor(Color.parseColor("#ff3c5e"));
        canvas.drawText("+1", 41, 15, paint);
        bitmap.recycle();
        backBitmap.recycle();
        return bmp;
    }

    /**
     * Gray counterpart without the small top heart; its "+1" starts further left, at x 30, where
     * that heart would otherwise be.
     */
    public static Bitmap getUnLikeBootBitmap(Context context){
        Bitmap bmp = Bitmap.createBitmap(66, 66, Bitmap.Config.ARGB_8888);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_gray);
        Bitmap backBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_back_gray);
        Canvas canvas = new Canvas(bmp);
        PaintFlagsDrawFilter setfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        canvas.setDrawFilter(setfil);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        canvas.drawBitmap(backBitmap, null ,new Rect(0, 15, 40, 55), paint);
        canvas.drawBitmap(bitmap, null, new Rect( 5, 22, 35, 52), paint);
        paint.setColor(Color.parseColor("#b9b9b9"));
        canvas.drawText("+1", 30, 15, paint);
        bitmap.recycle();
        backBitmap.recycle();
        return bmp;
    }

}
