/*
 * Builds the graffiti editing panel: a GraffitiView drawing layer with undo and redo buttons, a
 * horizontal RecyclerView of graffiti templates filled by a shop resource presenter, an erase
 * button and four brush-size buttons. Picking a template in the adapter passes its bitmaps, mode
 * and name to the GraffitiView, and the brush buttons set its paint width from mPaintSize. A
 * callback on the GraffitiView refreshes the undo and redo icons whenever its path list changes.
 * On confirm, each used template name is logged and checked against purchase list 14, which may
 * lead to an unlock dialog. save() then pushes the drawn bitmap into history and the engine and
 * messages the handler. The adapter is registered with EventBus while the panel is shown and
 * unregistered when it leaves.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvemex.facecam.AppConfig;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.faceeditor.R;
import com.melmemex.onevent.OnEventKeys;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.util.ClickUtil;
import com.melmemex.util.DensityUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.editor.graffiti.GraffitiAdapter;
import com.ixtanex.hz.selfportrait.editor.graffiti.GraffitiView;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopResourceRecommendPresenter;
import com.cydelor.shop.extension.view.IShopViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EditorViewGraffiti extends EditorViewBase {

    /**
     * Brush widths in pixels, converted from 10, 18, 26 and 32 dp in initControls and indexed 0 to
     * 3 by setOnPaintSizeSelect.
     */
    private float[] mPaintSize;
    private ImageView mErase;
    /**
     * Four brush-size containers and, below, their four icons, filled in the same order as the id
     * arrays, so index i in every one of these arrays refers to the same button.
     */
    private RelativeLayout[] mPaintRl = new RelativeLayout[4];
    private int[] mPaintRlResId = {R.id.paint_size_1_rl, R.id.paint_size_2_rl, R.id.paint_size_3_rl,
            R.id.paint_size_4_rl};
    private ImageView[] mPaintIv = new ImageView[4];
    private int[] mPaintIvResId = {R.id.paint_size_1, R.id.paint_size_2, R.id.paint_size_3,
            R.id.paint_size_4};
    /**
     * Selected brush size, 1-based (1 to 4); it starts at 2 to match the second icon being marked
     * selected and setOnPaintSizeSelect(1) in initControls.
     */
    private int mLastPaintSize = 2;
    private GraffitiView mGraffitiView;
    private ImageView mNext;
    private RecyclerView mGraffitiRecyclerView;
    private GraffitiAdapter mGraffitiAdapter;
    private ImageView mPrevious;

    /**
     * Passes 22 and editable to the base constructor; the handler is set before initControls
     * because initControls posts a delayed task through it.
     */
    public EditorViewGraffiti(Context context, EditEngine editEngine, Handler handler,
                              boolean editable) {
        super(context, editEngine, editable, 22);
        setHandler(handler);
        initControls();
    }

    public EditorViewGraffiti(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
    }

    /**
     * Order matters here: the bottom layout is inflated before its ids are looked up, the
     * GraffitiView exists before initGraffitiView and initGraffitiRecyclerView use it, and
     * mPaintSize is filled before setOnPaintSizeSelect(1) reads it.
     */
    private void initControls() {
        inflate(getContext(), R.layout.editor_panel_graffiti_bottom, bottomPanel);
        compareButton.setVisibility(View.GONE);
        mDispView.setVisibility(View.GONE);
        mNext = (ImageView) findViewById(R.id.next);
        mGraffitiRecyclerView =
                (RecyclerView) findViewById(R.id.graffiti_recyclerview);

        // The drawing layout is inflated on its own and inserted at child index 0, filling the
        // view but placed above the bottom panel, so it is drawn beneath the other children.
        View view = inflate(getContext(), R.layout.editor_graffiti_view, null);
        mGraffitiView = (GraffitiView) view.findViewById(R.id.graffitiview);
        mPrevious = (ImageView) view.findViewById(R.id.graffiti_previous_iv);
        // Undo runs only when the view reports something to undo, then both icons are refreshed; a
        // NullPointerException from the view is printed and ignored.
        mPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mGraffitiView.canUnDo()) {
                        mGraffitiView.undo();
                        updateUnDoAndRedoStatus();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        mNext = (ImageView) view.findViewById(R.id.graffiti_next_iv);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGraffitiView.canReDo()) {
                    mGraffitiView.redo();
                    updateUnDoAndRedoStatus();
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        addView(view, 0, params);

        mErase = (ImageView) findViewById(R.id.erase);
        // Erase puts the GraffitiView in mode 0; setMode also selects this button and clears the
        // adapter's selection.
        mErase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(0);
            }
        });

        initBottomButtons();
        for (int index = 0; index < mPaintRl.length; index++) {
            mPaintRl[index] = (RelativeLayout) findViewById(mPaintRlResId[index]);
            mPaintIv[index] = (ImageView) findViewById(mPaintIvResId[index]);
            // size is 1-based, so for index 0..3 it is 1..4 and size - 1 indexes mPaintIv and
            // mPaintSize. Example: tapping the third button while mLastPaintSize is 2 deselects
            // icon 1, selects icon 2, sets width mPaintSize[2] (26 dp) and stores 3.
            final int size = index + 1;
            mPaintRl[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLastPaintSize != size) {
                        mPaintIv[mLastPaintSize - 1].setSelected(false);
                        mPaintIv[size - 1].setSelected(true);
                        setOnPaintSizeSelect(size - 1);
                        mLastPaintSize = size;
                    }
                }
            });

            // Only the second icon starts selected, matching mLastPaintSize = 2.
            if (index == 1) {
                mPaintIv[index].setSelected(true);
            }
        }
        // When not editable, the edit bitmap is given to the view later, in onFaceBeautyStart.
        if (editable) {
            initGraffitiView();
        }
        initGraffitiRecyclerView();

        mPaintSize = new float[]{DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 18),
                DensityUtil.dip2px(context, 26), DensityUtil.dip2px(context, 32)};

        // Sets the starting icons from the GraffitiView's current undo and redo state.
        updateUnDoAndRedoStatus();

        setOnPaintSizeSelect(1);

        // Repeats the template setup from initGraffitiRecyclerView 200 ms later, without the name
        // or the scroll; nothing changes if getGraffiti still returns null.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int position = mGraffitiAdapter.getCurrentPosition();
                Bitmap[] graffitis = mGraffitiAdapter.getGraffiti(position);
                if (graffitis != null) {
                    mGraffitiView.setMode(mGraffitiAdapter.getMode(position));
                    mGraffitiView.setThumb(graffitis);
                    mErase.setSelected(false);
                }
            }
        }, 200);
    }

    /**
     * Loads the edit bitmap into the GraffitiView, shows the bottom panel and hides mDispView so
     * the drawing view is the one on screen.
     */
    @Override
    protected void onFaceBeautyStart() {
        initGraffitiView();
        bottomPanel.setVisibility(View.VISIBLE);
        mDispView.setVisibility(View.GONE);
        // The adapter receives EventBus events only while the panel is active. It is registered
        // here or in startEnterAnimation, whichever runs first.
        if (!EventBus.getDefault().isRegistered(mGraffitiAdapter)) {
            EventBus.getDefault().register(mGraffitiAdapter);
        }
    }

    /**
     * Mode 0 is erasing: the erase button is selected and the adapter's selection is cleared. Any
     * other value deselects erase; onGraffitiSelect passes each template's own mode from the
     * adapter.
     */
    public void setMode(int isUndoUseArg) {
        mGraffitiView.setMode(isUndoUseArg);
        if (isUndoUseArg == 0) {
            mErase.setSelected(true);
            mGraffitiAdapter.clear();
        } else {
            mErase.setSelected(false);
        }
    }

    /**
     * paintValue is a 0-based index into mPaintSize (0 to 3); the brush click handlers pass size -
     * 1.
     */
    public void setOnPaintSizeSelect(int paintValue) {
        mGraffitiView.setPaintWidth(mPaintSize[paintValue]);
    }

    /**
     * Gives the view the engine's current edit bitmap as its base, and routes its path-list
     * changes to updateUnDoAndRedoStatus so the icons follow each stroke, undo and redo.
     */
    private void initGraffitiView() {
        mGraffitiView.setOrigBitmap(engine.getEditBitmap().getBitmap());
        mGraffitiView.setCallback(new GraffitiView.GraffitiCallback() {
            @Override
            public void onPathListChange() {
                updateUnDoAndRedoStatus();
            }
        });
    }

    /**
     * Each icon shows its select drawable when the action is possible and its enable drawable
     * otherwise.
     */
    public void updateUnDoAndRedoStatus() {
        if (mGraffitiView.canUnDo()) {
            mPrevious.setImageResource(R.drawable.editor_previous_select);
        } else {
            mPrevious.setImageResource(R.drawable.editor_previous_enable);
        }
        if (mGraffitiView.canReDo()) {
            mNext.setImageResource(R.drawable.editor_next_select);
        } else {
            mNext.setImageResource(R.drawable.editor_next_enable);
        }
    }

    /**
     * Starts an asynchronous request for graffiti packages and builds the adapter right away. The
     * result callback checks whether mGraffitiAdapter exists yet: if not, it tries once more after
     * 300 ms, and otherwise it hands the list over at once and scrolls afterwards.
     */
    private void initGraffitiRecyclerView() {
        ShopResourceRecommendPresenter presenter = new ShopResourceRecommendPresenter((Activity)context);
        presenter.registeListener(new IShopViews.IShopResourceRecommendView() {
            @Override
            public void onShopResourceInfoAttached(List<ShopResourcePackageV2> packageV2List, int category) {
                // Null or empty results are ignored, and so are categories other than graffiti.
                if (packageV2List == null || packageV2List.isEmpty()) return;
                if (category == ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI) {
                    List<ResourceInfo> listGraffiti = new ArrayList<>();
                    for (ShopResourcePackageV2 packageV2 : packageV2List) {
                        // A package whose download state is STATUS_DOWNLOADED is left out of the
                        // list. Every other state is shown.
                        if (ResourceUtil.isResourceDownloaded(context, packageV2) != ShopResourceManager.STATUS_DOWNLOADED) {
                            listGraffiti.add(packageV2.getResourceInfo());
                        }
                    }
                    // No adapter yet: the list is delivered 300 ms later and dropped if the
                    // adapter is still null then.
                    if (mGraffitiAdapter == null) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mGraffitiAdapter != null) {
                                    mGraffitiAdapter.onShopResourceInfoAttached(listGraffiti, category);
                                }
                                if (mGraffitiAdapter != null && mGraffitiRecyclerView != null) {
                                    mGraffitiRecyclerView.scrollToPosition(mGraffitiAdapter.getCurrentPosition());
                                }
                            }
                        }, 300);
                    } else {
                        mGraffitiAdapter.onShopResourceInfoAttached(listGraffiti, category);
                        // Scrolling is posted to run after the current call returns, using the
                        // position the adapter reports at that time.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mGraffitiAdapter != null && mGraffitiRecyclerView != null) {
                                    mGraffitiRecyclerView.scrollToPosition(mGraffitiAdapter.getCurrentPosition());
                                }
                            }
                        });
                    }

                }
            }
        });
        presenter.requestReourcesAsync(ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI);
        // Templates are laid out in a single horizontal row.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setSmoothScrollbarEnabled(false);
        mGraffitiRecyclerView.setLayoutManager(linearLayoutManager);
        mGraffitiRecyclerView.setVerticalFadingEdgeEnabled(false);

        // Taps in the adapter are forwarded to onGraffitiSelect.
        mGraffitiAdapter = new GraffitiAdapter(context, new GraffitiAdapter.GraffitiAdapterCallback() {
            @Override
            public void onGraffitiSelect(int position) {
                EditorViewGraffiti.this.onGraffitiSelect(position);
            }
        });
        // If the adapter already has bitmaps for its current position, that template is applied to
        // the view now and the strip is scrolled to it.
        Bitmap[] graffitis = mGraffitiAdapter.getGraffiti(mGraffitiAdapter.getCurrentPosition());
        if (graffitis != null) {
            mGraffitiView.setMode(mGraffitiAdapter.getMode(mGraffitiAdapter.getCurrentPosition()));
            mGraffitiView.setThumb(graffitis);
            mGraffitiView.setGraffitiName(mGraffitiAdapter.getGraffitiName(mGraffitiAdapter.getCurrentPosition()));
            mErase.setSelected(false);
            mGraffitiRecyclerView.scrollToPosition(mGraffitiAdapter.getCurrentPosition());
        }
        mGraffitiRecyclerView.setAdapter(mGraffitiAdapter);
    }

    /**
     * Applies the template at position: mode, bitmaps and name go to the GraffitiView, erase is
     * deselected and the strip scrolls to it. A position with no bitmaps changes nothing.
     */
    public void onGraffitiSelect(int position) {
        Bitmap[] graffitis = mGraffitiAdapter.getGraffiti(position);
        if (graffitis != null) {
            mGraffitiView.setMode(mGraffitiAdapter.getMode(position));
            mGraffitiView.setThumb(graffitis);
            mGraffitiView.setGraffitiName(mGraffitiAdapter.getGraffitiName(position));
            mErase.setSelected(false);
            mGraffitiRecyclerView.scrollToPosition(position);
        }
    }

    /**
     * Clears the drawing view and releases the adapter; EventBus unregistration happens in
     * startLeaveAnimation, not here.
     */
    public void destroy() {
        mGraffitiView.clear();
        mGraffitiAdapter.destroy();
    }

    /**
     * Cancel sends message 12294 to the handler. Confirm gathers the purchased templates that were
     * used, may show an unlock dialog, then calls save().
     */
    @Override
    protected void initBottomButtons() {
        findViewById(R.id.editor_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(12294);
            }
        });
        // Ripple backgrounds are set only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
        findViewById(R.id.editor_button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so that getUsedPurchaseResourceInfoList reflects only this
                // confirm.
                purchasedTemplateNames.clear();
                if (mGraffitiView != null) {
                    List<String> listSelectTemplateName = mGraffitiView.getListUsedTemplateName();
                    boolean isResourceConsumption = false;
                    int consumptionCount = 0;
                    if (listSelectTemplateName != null) {
                        // Each used name is logged as a save event, and names found in purchase
                        // list 14 are recorded and counted. Example: names A, B and C with A and C
                        // in the list give consumptionCount 2 and purchasedTemplateNames [A, C].
                        for (String templateName : listSelectTemplateName) {
                            Map<String, String> map = new HashMap<>();
                            map.put("category", OnEvent_2_61.getCategoryString(ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI));
                            map.put("graffiti", templateName);
                            OnEventKeys.onEventWithArgs(context.getApplicationContext(), "editpage_resource_save", map);
                            boolean isConsumption = ResourceOrder.containsInPurchaseList(14, templateName);
                            if (isConsumption) {
                                isResourceConsumption = isConsumption;
                                purchasedTemplateNames.add(templateName);
                                consumptionCount++;
                            }
                        }
                    }
                    Log.e("EditorDebug", "graffiti isResourceConsumption = " + isResourceConsumption + ", !AppConfig.getInstance().isVipAds() = " + !AppConfig.getInstance().isVipAds()
                    + ", mGraffitiAdapter.getResourceListener() != null = " + (mGraffitiAdapter.getResourceListener() != null));
                    // The dialog appears only when a purchased template was used, isVipAds is
                    // false and the adapter has a resource listener. Its first argument is true
                    // for two or more such templates, and save() runs only on success; in every
                    // other case save() runs directly.
                    if (isResourceConsumption && !AppConfig.getInstance().isVipAds() && mGraffitiAdapter.getResourceListener() != null) {
                        mGraffitiAdapter.getResourceListener().showPurchaseUnlockDialog(consumptionCount >= 2, new OnBoolResultListener() {
                            @Override
                            public void onResultAttached(boolean isSuccess) {
                                if (isSuccess) save();
                            }
                        });
                    } else {
                        save();
                    }
                }
            }
        });
    }

    /**
     * Names of purchase-list templates used at the last confirm, read by
     * getUsedPurchaseResourceInfoList.
     */
    List<String> purchasedTemplateNames = new ArrayList<>();

    /**
     * Returns one ResourceInfo of type 14 per recorded name, or the base class's list when none
     * were recorded.
     */
    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        List<ResourceInfo> listResourceInfo;
        if (purchasedTemplateNames.size() > 0) {
            listResourceInfo = new ArrayList<>();
            for(String templateName : purchasedTemplateNames)
                listResourceInfo.add(new ResourceInfo(14, templateName));
        } else {
            listResourceInfo = super.getUsedPurchaseResourceInfoList();
        }
        return listResourceInfo;
    }

    /**
     * Guarded by ClickUtil.isClickable. With no bitmap from the GraffitiView nothing is saved and
     * no message is sent; otherwise the bitmap enters history, the makeup engine is reset and the
     * bitmap loaded before message 12291 (arg1 0, arg2 -1) goes to the handler.
     */
    private void save() {
        if (ClickUtil.isClickable()) {
            Bitmap graffitiBitmap = mGraffitiView.getGraffitiBitmap();
            if (graffitiBitmap != null) {
                EditorHistory.getInstance().addHistory(graffitiBitmap);
                engine.resetMakeupEngine();
                engine.loadImage(graffitiBitmap);
                Message msg = Message.obtain(handler, 12291, 0, -1);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Registers the adapter if onFaceBeautyStart has not already done so. It then slides the top
     * panel down from above and the bottom panel up from below over 300 ms, reading the panel
     * heights inside a posted runnable.
     */
    @Override
    public void startEnterAnimation() {
        if (!EventBus.getDefault().isRegistered(mGraffitiAdapter)) {
            EventBus.getDefault().register(mGraffitiAdapter);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                TranslateAnimation ta = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
                ta.setDuration(300);
                topPanel.startAnimation(ta);

                TranslateAnimation ta1 =
                        new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
                ta1.setDuration(300);
                bottomPanel.startAnimation(ta1);
                ta1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    // When the slide ends, the bottom panel is shown and mDispView hidden, posted
                    // through the handler.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                bottomPanel.setVisibility(View.VISIBLE);
                                mDispView.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });
    }

    /**
     * Unregisters the adapter from EventBus, hides the drawing view, shows mDispView and slides
     * both panels out over 300 ms.
     */
    @Override
    public void startLeaveAnimation(final Animation.AnimationListener listener) {
        EventBus.getDefault().unregister(mGraffitiAdapter);
        handler.post(new Runnable() {
            @Override
            public void run() {
                mGraffitiView.setVisibility(GONE);
                mDispView.setVisibility(View.VISIBLE);
                TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
                ta.setDuration(300);
                topPanel.startAnimation(ta);

                TranslateAnimation ta1 =
                        new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
                ta1.setDuration(300);
                ta1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                // A caller's listener, when given, replaces the empty one set above, so that it
                // receives the bottom panel's animation events.
                bottomPanel.startAnimation(ta1);
                if (listener != null) {
                    ta1.setAnimationListener(listener);
                }
            }
        });
    }
}
