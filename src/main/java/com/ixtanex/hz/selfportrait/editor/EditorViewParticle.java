/*
 * Hosts an OpenGL particle-painting tool over the current edit bitmap, with a horizontal strip of
 * particle templates in the bottom panel. The view is the GLSurfaceView's renderer and its touch
 * handler, but it forwards every surface callback, touch, lifecycle call and template choice to a
 * ParticleOption. That ParticleOption exists only after loadImage runs, either at construction
 * when editable or in onFaceBeautyStart. Shop recommendations for the particle category arrive
 * asynchronously and are handed to the ParticleAdapter, which is subscribed to EventBus on entry
 * and unsubscribed on leave. Confirm logs each template used, may gate purchased ones behind an
 * unlock dialog, then saves the rendered bitmap into EditorHistory and the engine.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvemex.facecam.AppConfig;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.OnItemListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.faceeditor.R;
import com.melmemex.onevent.OnEventKeys;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.util.ClickUtil;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.ScreenSizeUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.editor.particle.OnResultListener;
import com.ixtanex.hz.selfportrait.editor.particle.ParticleAdapter;
import com.ixtanex.hz.selfportrait.editor.particle.ParticleImageEditInfoFactory;
import com.ixtanex.hz.selfportrait.editor.particle.ParticleOption;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopResourceRecommendPresenter;
import com.cydelor.shop.extension.view.IShopViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;

public class EditorViewParticle extends EditorViewBase implements GLSurfaceView.Renderer, OnItemListener<ParticleImageEditInfo> {
    public static final String SP_KEY_PARTICLE = "spkey_particle_180508";

    private View mContextView;
    private GLSurfaceView mGlSurfaceView;

    private RecyclerView mRecyclerView = null;

    /**
     * Filled from ParticleImageEditInfoFactory in initControl. The adapter is given this same list
     * instance, and loadImage takes entry 0 as the starting template, so the list must not be
     * empty by then.
     */
    private List<ParticleImageEditInfo> mListParticleImageEditInfos = new ArrayList<>();

    /**
     * Null until loadImage builds it. Every touch, GL, lifecycle and save path checks for null, so
     * those paths do nothing before an image is loaded.
     */
    private ParticleOption mParticleOption = null;
    private ParticleAdapter mParticleAdapter = null;
    private ParticleImageEditInfo mCurrentParticleImageEditInfo = null;

    public EditorViewParticle(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl();
    }

    public EditorViewParticle(Context context, EditEngine engine, boolean editable) {
        super(context, engine, editable, 23);
        initControl();
    }

    /**
     * Order matters here: the bottom panel must be inflated before initBottomButtons and
     * initTemplate look up its children, and the GL view must be configured before setRenderer.
     */
    private void initControl() {
        // Inflate bottom panel.
        inflate(getContext(), R.layout.editor_panel_particle_bottom, bottomPanel);
        initBottomButtons();
        compareButton.setVisibility(View.GONE);

        // Inflated without a parent, then added at index 0 so it sits beneath the other children
        // in drawing order, with its bottom edge placed above the bottom panel.
        mContextView = inflate(getContext(), R.layout.editor_particle_view, null);
        mGlSurfaceView = (GLSurfaceView) mContextView.findViewById(R.id.gl_surface_view);
        //undo按钮
        previousImage = (ImageView) mContextView.findViewById(R.id.particle_previous_iv);
        previousImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo acts only once a ParticleOption exists; the icon is refreshed right after
                // so it matches the new fragment count.
                if(mParticleOption != null) {
                    mParticleOption.undo();
                    updateUnDoAndRedoStatus();
                }
            }
        });
        //redo按钮
        nextImage = (ImageView) mContextView.findViewById(R.id.particle_next_iv);
        nextImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                updateUnDoAndRedoStatus();
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        addView(mContextView, 0, params);

        // Returns true even while mParticleOption is null, so touches on the GL view are always
        // consumed and never reach views beneath it.
        mGlSurfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                if (mParticleOption != null) {
                    mParticleOption.onDispatchTouch(motionEvent);
                }
                return true;
            }
        });

        // The GLES 2 context and the 8-bit RGBA config with no depth or stencil buffer have to be
        // set before setRenderer; GLSurfaceView rejects them afterwards.
        mGlSurfaceView.setEGLContextClientVersion(2);
        mGlSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        mGlSurfaceView.setRenderer(this);
        // Must follow setRenderer. In this mode a frame is drawn only when a render is requested,
        // not continuously.
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Runs before any ParticleOption is built, so the fragment count read by
        // updateUnDoAndRedoStatus starts from whatever this call leaves behind.
        BZParticleUtil.releaseParticleFragment();

        mListParticleImageEditInfos = ParticleImageEditInfoFactory.getListParticleImageEditInfo(context);

        // When the view is not editable, no image is loaded yet; onFaceBeautyStart calls loadImage
        // later.
        if (editable) {
            loadImage();
        }
        initTemplate();
    }

    //根据路径列表状态更改按钮显示
    public void updateUnDoAndRedoStatus(){
        //如果路径列表为空则显示灰色
        if (BZParticleUtil.getParticleFragmentSize() <= 0){
            previousImage.setImageResource(R.drawable.editor_previous_enable);
        }else{
            previousImage.setImageResource(R.drawable.editor_previous_select);
        }
    }

    /**
     * Builds a fresh ParticleOption on each call, starts it on the first template, and sizes the
     * GL view to the bitmap's aspect ratio. It can run twice for an editable view, once from
     * initControl and again from onFaceBeautyStart.
     */
    public void loadImage() {
        mParticleOption = new ParticleOption(mGlSurfaceView);
        mCurrentParticleImageEditInfo
                = mListParticleImageEditInfos.get(0);
        mParticleOption.setParticleVideoEditInfo(mCurrentParticleImageEditInfo);
        mParticleOption.setCallback(new ParticleOption.ParticleCallback() {
            @Override
            public void onPathListChange() {
                // Posted through handler so the icon update runs on the handler's thread,
                // whichever thread reports the path change.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //修改上一步、下一步按钮
                        updateUnDoAndRedoStatus();
                    }
                });
            }
        });
        mParticleOption.setBitmap(engine.getEditBitmap().getBitmap());
        // The editing area is the screen height minus 140 dp for the bottom controls; at density 3
        // on a 1920 px screen that is 1920 - 420 = 1500.
        int mEditArea = ScreenSizeUtil.getScreenHeight() - DensityUtil.dip2px(context, 140.0f);
        int mScreenWidth = ScreenSizeUtil.getScreenWidth();

        ViewGroup.LayoutParams lp = mGlSurfaceView.getLayoutParams();
        // Fits the bitmap inside screen width by edit area. On a 1080x1500 area (ratio 0.72), a
        // 1000x2000 bitmap (ratio 0.5) is taller, so height = 1500 and width = 1500*1000/2000 =
        // 750. A 2000x1000 bitmap (ratio 2) takes width 1080 and height 1080*1000/2000 = 540.
        // Integer division truncates.
        if (mParticleOption.getBmpWidth() * 1.0f / mParticleOption.getBmpHeight() < mScreenWidth * 1.0f / mEditArea) {
            lp.height = mEditArea;
            lp.width = lp.height * mParticleOption.getBmpWidth() / mParticleOption.getBmpHeight();
        } else {
            lp.width = ScreenSizeUtil.getScreenWidth();
            lp.height = lp.width * mParticleOption.getBmpHeight() / mParticleOption.getBmpWidth();
        }
        mGlSurfaceView.setLayoutParams(lp);
    }

    /**
     * Registers the shop listener and fires the async request first, then builds the RecyclerView
     * and adapter. A reply can therefore land before mParticleAdapter exists, which the null
     * branch below covers.
     */
    private void initTemplate() {
        ShopResourceRecommendPresenter presenter = new ShopResourceRecommendPresenter((Activity) context);
        presenter.registeListener(new IShopViews.IShopResourceRecommendView() {
            @Override
            public void onShopResourceInfoAttached(List<ShopResourcePackageV2> info, final int categoryID) {
                // Ignores empty or null replies and any category other than particles.
                if (info != null && !info.isEmpty()) {
                    if (categoryID == ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE) {
                        final List<ResourceInfo> originResList = new ArrayList<>();
                        for (ShopResourcePackageV2 shopResourcePackageV2 : info) {
                            // Only packages whose download state is not STATUS_DOWNLOADED are
                            // handed to the adapter.
                            if (ResourceUtil.isResourceDownloaded(context, shopResourcePackageV2) != ShopResourceManager.STATUS_DOWNLOADED) {
                                originResList.add(shopResourcePackageV2.getResourceInfo());
                            }
                        }
                        // The adapter is not built yet, so delivery waits 300 ms and then runs
                        // only if it exists by then; otherwise this reply is dropped.
                        if (mParticleAdapter == null) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mParticleAdapter != null) {
                                        mParticleAdapter.onShopResourceInfoAttached(originResList, categoryID);
                                    }
                                    if (mParticleAdapter != null && mRecyclerView != null) {
                                        // Scrolls after the adapter update so the adapter's
                                        // current position stays in view once the list grows.
                                        mRecyclerView.scrollToPosition(mParticleAdapter.getPosition());
                                    }
                                }
                            }, 300);
                        } else {
                            mParticleAdapter.onShopResourceInfoAttached(originResList, categoryID);
                            // Scrolling is posted so it runs after the adapter has processed the
                            // new items.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mParticleAdapter != null && mRecyclerView != null) {
                                        mRecyclerView.scrollToPosition(mParticleAdapter.getPosition());
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
        // Sent after registeListener, so a fast reply still has a listener to reach.
        presenter.requestReourcesAsync(ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE);

        // Found through this view because the panel layout was inflated into bottomPanel in
        // initControl.
        mRecyclerView = (RecyclerView) findViewById(R.id.particle_recyclerview);
        final LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        llm.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setVerticalFadingEdgeEnabled(false);
        mParticleAdapter = new ParticleAdapter(context, mListParticleImageEditInfos);
        mParticleAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mParticleAdapter);
    }
    @Override
    protected void onFaceBeautyStart() {
        loadImage();

        bottomPanel.setVisibility(View.VISIBLE);
        mDispView.setVisibility(View.GONE);
        // Registration also happens in startEnterAnimation; whichever runs second finds the
        // subscriber registered already.
        if (!EventBus.getDefault().isRegistered(mParticleAdapter)) {
            EventBus.getDefault().register(mParticleAdapter);
        }
    }

    @Override
    protected void initBottomButtons() {
        this.findViewById(R.id.editor_button_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(12294);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
        this.findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared on every confirm, so getUsedPurchaseResourceInfoList reports only the
                // templates from the latest attempt.
                purchasedTemplateNames.clear();
                if (mParticleOption != null) {
                    int purchasedCount = 0;
                    boolean hasPurchased = false;
                    //获取本次编辑用到的模板名
                    List<String> listTemplateNames = mParticleOption.getUsedTemplateNameList();
                    if (listTemplateNames != null) {
                        for (String resEName : listTemplateNames) {
                            //onevent统计save的事件(某个模板被用)
                            Map<String,String> onEventMap = new HashMap<>();
                            onEventMap.put("category",OnEvent_2_61.getCategoryString(ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE));
                            onEventMap.put("particle",resEName);
                            OnEventKeys.onEventWithArgs(context.getApplicationContext(), "editpage_resource_save",onEventMap);
                            // A name counts as purchased when it is in the purchase list under
                            // type 17. Each match adds one to the count passed to the dialog
                            // below.
                            if (ResourceOrder.containsInPurchaseList(17, resEName)) {
                                purchasedTemplateNames.add(resEName);
                                purchasedCount++;
                                hasPurchased = true;
                            }
                        }
                    }
                    // Saves at once if no purchased template was used, if the VIP ads flag is set,
                    // or if the adapter has no resource listener. Otherwise the dialog gets true
                    // when two or more purchased templates were used, and save runs only on a true
                    // result.
                    if (!hasPurchased || AppConfig.getInstance().isVipAds() || mParticleAdapter.getResourceListener() == null) {
                        save();
                    } else {
                        mParticleAdapter.getResourceListener().showPurchaseUnlockDialog(purchasedCount >= 2 ? true : false, new OnBoolResultListener() {
                            @Override
                            public void onResultAttached(boolean result) {
                                if (result) {
                                    save();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Written by the confirm handler and read by getUsedPurchaseResourceInfoList.
     */
    List<String> purchasedTemplateNames = new ArrayList<>();
    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        List<ResourceInfo> list = null;
        if (purchasedTemplateNames.size() > 0) {
            list = new ArrayList<>();
            for (String name : purchasedTemplateNames) {
                list.add(new ResourceInfo(17, name));
            }
        } else {
            list = super.getUsedPurchaseResourceInfoList();
        }
        return list;
    }

    /**
     * ClickUtil.isClickable gates repeated taps. A null or recycled bitmap ends the flow silently.
     * Otherwise the result is added to EditorHistory and loaded into the engine before message
     * 12291 (arg1 0, arg2 -1) goes to the handler.
     */
    private void save() {
        if (ClickUtil.isClickable()) {
            onSave(new OnResultListener<Bitmap>() {
                @Override
                public void onResultAttached(Bitmap result) {
                    if (null != result) {
                        if (result.isRecycled()) {
                            return;
                        }
                        EditorHistory.getInstance().addHistory(result);
                        engine.loadImage(result);
                        final Message msg = Message.obtain(handler, 12291, 0, -1);
                        handler.sendMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * With no ParticleOption, nothing is saved and the listener is never called.
     */
    public void onSave(OnResultListener<Bitmap> listener) {
        if (mParticleOption != null) {
            mParticleOption.save(listener);
        }
    }

    @Override
    public void onItemClick(View view, int position, ParticleImageEditInfo item) {
        mCurrentParticleImageEditInfo = item;
        if (mParticleOption != null) {
            mParticleOption.setParticleVideoEditInfo(item);
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(position);
            }
        }
    }

    @Override
    public void onResume() {
        if (mParticleOption != null) {
            mParticleOption.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mParticleOption != null) {
            mParticleOption.onPause();
        }
    }

    @Override
    public void onDestory() {
        if (mParticleOption != null) {
            mParticleOption.onDestroy();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (mParticleOption != null) {
            mParticleOption.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (mParticleOption != null) {
            mParticleOption.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mParticleOption != null) {
            mParticleOption.onDrawFrame();
        }
    }

    @Override
    public void startEnterAnimation() {
        if (!EventBus.getDefault().isRegistered(mParticleAdapter)) {
            EventBus.getDefault().register(mParticleAdapter);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Animation topAnim = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, -topPanel.getHeight(),
                        Animation.ABSOLUTE, 0);
                topAnim.setDuration(300L);
                topPanel.startAnimation(topAnim);

                Animation bottomAnim = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, bottomPanel.getHeight(),
                        Animation.ABSOLUTE, 0);
                bottomAnim.setDuration(300L);
                bottomPanel.startAnimation(bottomAnim);

                bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                bottomPanel.setVisibility(View.VISIBLE);
                                mDispView.setVisibility(View.GONE);
                                AlphaAnimation aa = new AlphaAnimation(1, 0.99f);
                                aa.setDuration(600);
                                mDispView.startAnimation(aa);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void startLeaveAnimation(final Animation.AnimationListener listener) {
        EventBus.getDefault().unregister(mParticleAdapter);
        handler.post(new Runnable() {
            @Override
            public void run() {
                mContextView.setVisibility(View.GONE);
                mDispView.setVisibility(View.VISIBLE);

                Animation topAnim = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, -topPanel.getHeight());
                topAnim.setDuration(300L);
                topPanel.startAnimation(topAnim);

                Animation bottomAnim = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, bottomPanel.getHeight());
                bottomAnim.setDuration(300L);
                bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                bottomPanel.startAnimation(bottomAnim);

                if (listener != null) {
                    // Set in the same posted run as startAnimation, before the next frame is
                    // drawn. A non-null caller listener therefore replaces the empty one and
                    // receives the end callback.
                    bottomAnim.setAnimationListener(listener);
                }
            }
        });
    }

}
