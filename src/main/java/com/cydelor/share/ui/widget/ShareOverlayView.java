/*
 * A share-page overlay panel: it inflates a layout holding a horizontal list of share targets, a
 * rate-us button, a copy-hashtag line, a collage banner, an ad container and a floating icon. Taps
 * on list items are forwarded to a ShareUtil, so setFromActivity should run before setShareInfo;
 * ShareUtil copies the source value only when it is built. setReturnHandler wires the banner and
 * ad area and supplies the handler that the rate button and the banner use. saveAnim plays the
 * post-save animation and then sends RETURN_SAVE_ANIMTOR to that handler. onDestroy cancels the
 * floating-icon animation.
 */
package com.cydelor.share.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmemex.onevent.OnEvent_2_17;
import com.melmemex.onevent.OnEvent_2_70;
import com.melmemex.stat.StatApi;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.ScreenSizeUtil;
import com.cydelor.service.homebutton.FirebaseRemoteConfigUtil;
import com.cydelor.share.R;
import com.cydelor.share.module.ShareItem;
import com.cydelor.share.ui.adapter.ShareRecyclerItemAdater;
import com.cydelor.share.utils.CommonUtils;
import com.cydelor.share.utils.ShareUtil;
import com.cydelor.share.utils.ToastUtil;
import com.cydelor.shop.util.DensityUtil;

import java.util.HashMap;

/**
 * Acts as the click listener for its own adapter, so every share-item tap arrives in onItemClick.
 */
public class ShareOverlayView extends RelativeLayout implements ShareRecyclerItemAdater.OnItemClickListener {
    private static final String TAG = "ShareOverlayView";
    /**
     * Message codes for returnHandler; of these, the code here sends only RETURN_TYPE_OPEN_COLLAGE
     * and RETURN_SAVE_ANIMTOR.
     */
    public static final int RETURN_TYPE_NONE = 0;
    public static final int RETURN_TYPE_HOME = 1;
    public static final int RETURN_TYPE_CAMERA = 2;
    public static final int RETURN_TYPE_OPEN_STICKER = 3;
    public static final int RETURN_TYPE_OPEN_COLLAGE = 4;
    public static final int RETURN_TYPE_NEW_FILTER_SHOP = 5;
    public static final int RETURN_TYPE_COLLAGE = 6;
    public static final int GET_EVENT_LIST = 7;
    public static final int RETURN_SAVE_ANIMTOR = 9;

    /**
     * Stays null until setReturnHandler; the banner click checks for null, but the rate-button
     * click posts to it directly.
     */
    Handler returnHandler;
    WindowManager windowManager;
    Context context;
    RelativeLayout ratingUsLayout = null;
    private View mViewSplitShareEventArea = null;
    public RecyclerView mRecyclerViewShareItems = null;
    ImageView propagandaImage;
    public ShareRecyclerItemAdater shareRecyclerItemAdater;
    /**
     * Values passed to setFromActivity; FROM_COLLAGE_ACTIVITY adds extra analytics events on the
     * rate and banner clicks.
     */
    public static final int FROM_EDITOR_ACTIVITY = 0;
    public static final int FROM_CAMERA_ACTIVITY = 1;
    public static final int FROM_GALLERY_ACTIVITY = 2;
    public static final int FROM_COLLAGE_ACTIVITY = 3;
    ShareUtil shareUtil;
    /**
     * 广告View
     */
    private View mAdViewNativeContainer;
    /**
     * Defaults to 0, which equals FROM_EDITOR_ACTIVITY until setFromActivity is called.
     */
    private int mFromActivity;

    public ShareOverlayView(Context context) {
        super(context);
        initControl(context);
    }

    public ShareOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(context);
    }

    /**
     * Shared by both constructors; windowManager and mScreenHeight must be set before floatIcon
     * and saveAnim read them. Inflating with attach=true puts the layout inside this view, so the
     * findViewById calls below can find it.
     */
    private void initControl(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
        // Cached display height in pixels, later used by saveAnim for the vertical offsets and the
        // background slide.
        mScreenHeight = windowManager.getDefaultDisplay().getHeight();
        LayoutInflater.from(context).inflate(R.layout.share_overlay_view, this,
                true);
        mRecyclerViewShareItems = (RecyclerView) findViewById(R.id.shar_re);
        mViewSplitShareEventArea = findViewById(R.id.share_event_splite_area);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                this.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewShareItems.setLayoutManager(linearLayoutManager);
        shareRecyclerItemAdater = new ShareRecyclerItemAdater(context, this);
        mRecyclerViewShareItems.setAdapter(shareRecyclerItemAdater);
        ratingUsLayout = (RelativeLayout) this
                .findViewById(R.id.share_overlay_ratingus);
        ratingUsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	HashMap<String,String> map=new HashMap<String,String>();
            	map.put("star_event", "STAR");
            	StatApi.onEvent(context, "share_activity", map);
                // Press feedback: switch to a lighter color, then restore the normal one 50 ms
                // later through returnHandler.
                ratingUsLayout.setBackgroundColor(Color.parseColor("#fbd598"));
                returnHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ratingUsLayout.setBackgroundColor(Color
                                .parseColor("#fec76d"));
                    }
                }, 50);

                try {
                    // Opens the store page for this app's own package; if no app handles the
                    // market: scheme, the exception is caught and a toast is shown instead.
                    Uri uri = Uri.parse("market://details?id="
                            + ShareOverlayView.this.context.getPackageName());
                    ShareOverlayView.this.context.startActivity(new Intent(
                            Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(
                            context,
                            R.string.text_not_installed_market_app,
                            Toast.LENGTH_SHORT).show();
                }
                
                if (mFromActivity == FROM_COLLAGE_ACTIVITY){
                	OnEvent_2_17.onEvent(context, "collage_sharepage_rate");
                }
            }
        });
        // Runs after windowManager is set, because the animation start point comes from the
        // display size.
        floatIcon();
        
        mTvCopy = (TextView)findViewById(R.id.copy_share_txt_tv);
        // Settles mCopyTag and the label before the click listener can copy it.
        setCopyTagView();
        mTvCopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					  ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					  // Copies the whole settled tag string, including its leading '#'.
					  cmb.setText(mCopyTag);	
					  createToast();
					  OnEvent_2_70.onEventWithoutArgs(context, "sharepage_copytag_click");
			}
		});

    }
    
    private TextView mTvCopy; 
    /**
     * A non-empty remote config value replaces the default tag; it is then split on '#'. For
     * "#simple" the split gives ["", "simple"] and tags[1] is "simple". For "abc" the split gives
     * one element, so the code falls back to "#simple". For "#a#b" the label shows "#a" but the
     * whole "#a#b" is copied. The red span starts at the first '#' in the formatted text and
     * covers '#' plus the tag: 7 characters for "#simple".
     */
    private void setCopyTagView(){
    	String copyTag = FirebaseRemoteConfigUtil.getInstance().getConfig("ss_share_page_copy_tag");
    	if(!TextUtils.isEmpty(copyTag)){
    		mCopyTag = copyTag;
    	}
    	String[] tags = mCopyTag.split("#");
    	if(tags.length<2){
    		tags = new String[2];
    		mCopyTag = "#simple";
    		tags[1] = "simple";
    	}
    	String tmpString = String.format(getResources().getString(R.string.share_page_copy_tag), "#"+tags[1]);
    	int start = tmpString.indexOf("#");
    	int length = tags[1].length()+1;
		Spannable word = new SpannableString(tmpString);
		word.setSpan(new ForegroundColorSpan(Color.RED), start, start + length,
		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTvCopy.setText(word); 
    }
    
    private String mCopyTag = "#simple"; 
    
    /**
     * Shows the custom copy-confirmation layout as a toast centered on screen.
     */
    private void createToast() {

    	Context context = this.getContext();
    	
        View layout = LayoutInflater.from(context).inflate(R.layout.custom_copy_toast,
                null);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(300);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public void onItemClick(View view, ShareItem item) {
        if (!CommonUtils.isNetworkAvailable(context)) {
            ToastUtil.showShortToast(context, R.string.common_network_error);
        } else {
        	if (shareUtil != null) {
                int id = item.getId();
                shareUtil.OnShareItemClick((Activity) context, id);
            }
        }
    }

    public View getAdRootView(){
    	return mAdViewNativeContainer;
    }
    
    /**
     * Sets the ad cover image height to (screen width − 10dp) / 1.9. For example, at 1080px wide
     * where 10dp is 30px, the height is 1050 / 1.9 = 552px after truncation.
     */
    private void initADSControl(){
    	if (propagandaImage == null) {
			propagandaImage = (ImageView) findViewById(R.id.share_propaganda_imageview);
		}
    	mAdViewNativeContainer = findViewById(R.id.native_container);
    	mAdViewNativeContainer.findViewById(R.id.native_coverImage).getLayoutParams().height = (int) ((ScreenSizeUtil.getScreenWidth()
    	        - DensityUtil.dip2px(context, 10)) / 1.9);
    }
    
    /**
     * Only stores the value; the switch has just a default branch. It must be called before
     * setShareInfo for ShareUtil to receive it.
     */
    public void setFromActivity(int from){
    	mFromActivity = from;
    	switch (from) {
    	default:
    		break;
    	}
    }

    /**
     * The banner and ad area stay unconfigured until this is called, because it also runs
     * shareDefCollage and initADSControl.
     */
    public void setReturnHandler(Handler handler) {
        this.returnHandler = handler;
        shareDefCollage();
        initADSControl();
    }

    /**
     * Builds a new ShareUtil on each call, replacing any earlier one, and passes it the current
     * mFromActivity.
     */
    public void setShareInfo(String path, Uri uri) {
        shareUtil = new ShareUtil(path, uri);
        shareUtil.setFromActivity(mFromActivity);
    }

    /**
     * Fades the icon from alpha 1.0 to 0.5 while moving it from the bottom of the screen up to 85%
     * of the screen height. On a 1920px-tall screen it moves from 1920 to 1632. startX is half the
     * display width minus 27px. With a repeat count of 3, each 1000 ms animation plays four times.
     * AnimationSet(false) lets each child keep its own interpolator.
     */
    public void floatIcon(){

        ImageView i = (ImageView) findViewById(R.id.floaticon);
        i.bringToFront();
        AnimationSet animationSet = new AnimationSet(false);

        //AlphaAnimation参数:起始Alpha值，结束Alpha值

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);

        alphaAnimation.setDuration(1000);     //时间单位 毫秒
        alphaAnimation.setRepeatCount(3);
        alphaAnimation.setFillAfter(true);

        animationSet.addAnimation(alphaAnimation);

        int startX = windowManager.getDefaultDisplay().getWidth()/2-27;
        int startY = windowManager.getDefaultDisplay().getHeight();
        Log.v("WindowManager",startY+"#"+startX);

        //TranslateAnimation参数:x轴起点位置，x轴终点位置，y轴起点位置，y轴终点位置
        TranslateAnimation translateAnimation = new TranslateAnimation(startX, startX,
                startY, (int) (startY * 0.85));
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(3);

        animationSet.addAnimation(translateAnimation);

        i.setAnimation(animationSet);
    }

    /**
     * Cancels the float animation if one is still attached to the icon.
     */
    public void onDestroy(){
        ImageView i = (ImageView) findViewById(R.id.floaticon);
        Animation animation = i.getAnimation();
        if(animation!=null){
            animation.cancel();
        }
    }

    /**
     * Sizes the banner to half the screen width in height. A click sends RETURN_TYPE_OPEN_COLLAGE
     * and logs a share_activity event; from the collage screen it also logs a banner event.
     */
    private void shareDefCollage() {
        if (propagandaImage == null) {
            propagandaImage = (ImageView) findViewById(R.id.share_propaganda_imageview);
        }
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		propagandaImage.getLayoutParams().height = screenWidth / 2;
		propagandaImage.setImageResource(R.drawable.share_collage);
		propagandaImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (returnHandler == null) {
					Log.e(TAG, "Please set return handler.");
				} else {
					Message msg = new Message();
					msg.what = ShareOverlayView.RETURN_TYPE_OPEN_COLLAGE;
					returnHandler.sendMessage(msg);

		        	HashMap<String,String> map=new HashMap<String,String>();
		        	map.put("share_event", "collage");
		        	StatApi.onEvent(context, "share_activity", map);	
		            if (mFromActivity == FROM_COLLAGE_ACTIVITY){
		            	map=new HashMap<String,String>();
		            	map.put("banneritem", "Shop");
		            	OnEvent_2_17.onEvent(context, "collage_sharepage_banneritem",map);
		            }
				}
			}
		});
    }

    private ImageView mIvSaveSuccess;
    private TextView mTvSaveSuccess;
    private RelativeLayout mAnimBack;

    /**
     * When saveSucceed is false, the success views are hidden and the top bar is raised. When it
     * is true, a loading frame animation runs for 1200 ms. The icon then moves to the top corner
     * (the mirrored side under RTL) while shrinking to 0.4, the text follows it, and the
     * background slides up from below. After another 1000 ms the handler receives
     * RETURN_SAVE_ANIMTOR.
     */
    public void saveAnim(boolean saveSucceed) {
        mIvSaveSuccess = (ImageView) findViewById(R.id.iv_success);
        mTvSaveSuccess = (TextView) findViewById(R.id.tv_success);
        if (!saveSucceed) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                findViewById(R.id.top_camera_rl).setElevation(
                        DensityUtil.dip2px(context, 4));
            }
            findViewById(R.id.save_succeed_layout).setVisibility(GONE);
            mIvSaveSuccess.setVisibility(GONE);
            mTvSaveSuccess.setVisibility(GONE);
        } else {
            View llayoutSaveSucceed = findViewById(R.id.save_succeed_layout);
            // Measures with UNSPECIFIED so widths are available before layout has run; the child
            // image's measured width is read right after.
            llayoutSaveSucceed.measure(MeasureSpec.UNSPECIFIED,
                    MeasureSpec.UNSPECIFIED);
            int saveSucceedLayoutWidth = llayoutSaveSucceed.getMeasuredWidth();
            View viewSaveSucceed = findViewById(R.id.iv_save_succeed);
            int imageWidth = viewSaveSucceed.getMeasuredWidth();
            llayoutSaveSucceed.setVisibility(INVISIBLE);

            // Horizontal distance from the image to the layout edge. For example, a 1080px layout
            // and a 240px image give left = 420. With a 1920px screen where 25dp is 75px, top =
            // 885.
            final int left = (saveSucceedLayoutWidth - imageWidth) / 2;
            final int top = mScreenHeight / 2
                    - com.melmemex.util.DensityUtil.dip2px(context, 25);
            mAnimBack = (RelativeLayout) findViewById(R.id.rl_bg);
            mAnimBack.setVisibility(INVISIBLE);
            mIvSaveSuccess.setImageResource(R.drawable.loading_anim);
            AnimationDrawable loadAnim = (AnimationDrawable) mIvSaveSuccess
                    .getDrawable();
            loadAnim.start();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @SuppressWarnings("deprecation")
                @Override
                public void run() {
                    mIvSaveSuccess.setImageResource(R.drawable.share_save_anim_19);
                    PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(
                            "translationX",
                            new float[] {
                                    0.0f,
                                    CommonUtil.isRtlLayout() ? left : -left });
                    PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(
                            "translationY", new float[] { 0.0f, -top });
                    PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.4f);
                    PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.4f);
                    ObjectAnimator.ofPropertyValuesHolder(mIvSaveSuccess, pvhX, pvhY, pvhScaleX, pvhScaleY).setDuration(1055).start();
                    // The text shifts by half the image width in the opposite horizontal direction
                    // to the icon, and rises 62dp further than the icon.
                    final int textleft = imageWidth / 2;
                    PropertyValuesHolder pvhTX = PropertyValuesHolder.ofFloat(
                            "translationX",
                            new float[] {
                                    0.0f,
                                    CommonUtil.isRtlLayout() ? -textleft : textleft });
                    PropertyValuesHolder pvhTY = PropertyValuesHolder
                            .ofFloat(
                                    "translationY",
                                    new float[] {
                                            0.0f,
                                            -top
                                                    - com.melmemex.util.DensityUtil
                                                    .dip2px(context, 62) });
                    ObjectAnimator.ofPropertyValuesHolder(mTvSaveSuccess, pvhTX, pvhTY)
                            .setDuration(1055).start();
                    mAnimBack.setVisibility(VISIBLE);
                    // The background starts a full screen height below its place and slides up to
                    // 0 over 1000 ms.
                    ObjectAnimator.ofFloat(mAnimBack, "translationY",
                            new float[] { mScreenHeight, 0f }).setDuration(1000).start();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The hiding and revealing happen only on API 21+; the completion
                            // message is sent on any version when a handler is set.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                mIvSaveSuccess.setVisibility(GONE);
                                mTvSaveSuccess.setVisibility(GONE);
                                findViewById(R.id.top_camera_rl).setElevation(
                                        DensityUtil.dip2px(context, 4));
                                findViewById(R.id.save_succeed_layout)
                                        .setVisibility(VISIBLE);
                            }
                            if (returnHandler != null) {
                                returnHandler.sendEmptyMessage(RETURN_SAVE_ANIMTOR);
                            }
                        }
                    }, 1000);
                }
            }, 1200);
        }

    }

    private int mScreenHeight;
}
