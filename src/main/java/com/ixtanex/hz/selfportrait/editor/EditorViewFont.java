/*
 * A text-stamp editor in which the user places a text stamp on the image, picks its font from a
 * horizontal list and picks its colour from a colour seek bar. Clicking a font adds the first
 * stamp, or changes the typeface once a stamp exists. Moving the colour bar recolours the stamp.
 * The font list takes shop font packages that are not yet downloaded from an async presenter. On
 * confirm, placeholder text is rejected through a handler message. Fonts found in the purchase
 * list can require a purchase dialog before the base confirmation runs. The adapter's EventBus
 * registration follows the enter and leave animations.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.SeekBar;

import com.evvemex.facecam.AppConfig;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.faceeditor.R;
import com.melmemex.onevent.OnEventKeys;
import com.melmemex.onevent.OnEvent_2_61;
import com.ixtanex.hz.selfportrait.editor.engine.CtrlTransListWidget;
import com.ixtanex.hz.selfportrait.editor.engine.CtrlTransWidget;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.font.ColorSeekBar;
import com.ixtanex.hz.selfportrait.editor.font.TextEditAdapter;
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

public class EditorViewFont extends EditorViewBase {
    private RecyclerView mTextRecyclerView;
    /**
     * Passed to setStampColor for every new stamp. As an ARGB int, -1 is opaque white, and it
     * stays in use until the colour bar is moved.
     */
    private int mColor = -1;
    private ColorSeekBar mColorSeekBar;
    /**
     * Stays true until addStamp succeeds and becomes true again when all stamps are deleted. A
     * font click uses it to choose between adding a stamp and changing the typeface.
     */
    private boolean isTextEmpty = true;
    /**
     * Set only when a typeface is applied. While it is null or empty, confirmEdit saves without
     * logging an event or checking purchases.
     */
    private String mCurrentFontName = null;
    /**
     * Starts as the placeholder string adv_editor_text_add, which confirmEdit compares against to
     * detect untouched text.
     */
    private String mEditText;
    /**
     * Re-run through the handler every 100 ms while engine.addStamp keeps failing.
     */
    private Runnable mDelayRunnableAddText = new Runnable() {
        @Override
        public void run() {
            addText();
        }
    };

    private Context mContext;
    private TextEditAdapter mTextEditAdapter;

    public EditorViewFont(Context mContext, AttributeSet mAttrs) {
        super(mContext, mAttrs);
        this.mContext = mContext;
        initControl();
    }

    public EditorViewFont(Context context, EditEngine engine, boolean isEdit) {
        super(context, engine, isEdit, 21);
        mContext = context;
        initControl();
    }

    public void initControl() {
        inflate(getContext(), R.layout.editor_panel_font_bottom, bottomPanel);
        initBottomButtons();

        // The adapter is created before initTextRecyclerView, which attaches it to the
        // RecyclerView.
        mTextEditAdapter = new TextEditAdapter(mContext, new TextEditAdapter.OnClickListener() {
            @Override
            public void onClick(int position) {
                if (mTextRecyclerView != null) {
                    mTextRecyclerView.scrollToPosition(position);
                }
                if (isTextEmpty) {
                    addText();
                } else {
                    resetTypeface();
                }

            }
        });
        initTextRecyclerView();
        mEditText = mContext.getResources().getString(R.string.adv_editor_text_add);

        // Deleting every stamp returns the editor to its starting state: placeholder text, no
        // stamp, compare disabled and the adapter's text cleared. The next font click then adds a
        // new stamp.
        engine.setmDelectAllDataListeren(new CtrlTransListWidget.DelectAllDataListerner() {
            @Override
            public void delectStamp(int index) {

            }

            @Override
            public void delectAllData() {
                compareButton.setEnabled(false);
                isTextEmpty = true;
                mEditText = mContext.getResources().getString(R.string.adv_editor_text_add);
                mTextEditAdapter.onTextClear();
            }

            @Override
            public void copyStamp(int index) {

            }
        });

        engine.setWidgetClickListener(new CtrlTransListWidget.WidgetClickListener() {
            @Override
            public void onWidgetClick(CtrlTransWidget obj) {
                // Any stamp click sends an empty message on the base handler.
                handler.sendEmptyMessage(12296);
            }
        });

        mColorSeekBar = (ColorSeekBar) findViewById(R.id.color_seekbar);
        mColorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                Log.v("ColorSeekBar", "SeekBar:" + i);
                // Each progress position maps to a colour and a thumb drawable from the bar
                // itself, and the colour is applied to the stamp right away.
                mColor = mColorSeekBar.getColor(i);
                mColorSeekBar.setThumb(mColorSeekBar.getThumbDrawable(mContext, i));
                resetColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        compareButton.setVisibility(GONE);
        // When the panel is not editable, the stamp is added later by onFaceBeautyStart.
        if (editable) {
            addText();
        }
    }


    @Override
    protected void onFaceBeautyStart() {
        addText();
        bottomPanel.setVisibility(View.VISIBLE);
        // Guarded because startEnterAnimation may already have registered the adapter.
        if (!EventBus.getDefault().isRegistered(mTextEditAdapter)) {
            EventBus.getDefault().register(mTextEditAdapter);
        }
    }

    public void addText() {
        // The stamp control is hidden first and shown again only after a successful add, so a
        // failed attempt leaves it hidden until a retry succeeds.
        engine.showStampCtrl(false);
        // On success, the current colour and the adapter's typeface are applied to the new stamp.
        // On failure, the add is retried after 100 ms, repeating until it succeeds. No retry is
        // scheduled when handler is null.
        if (engine.addStamp(mEditText)) {
            engine.setStampColor(mColor);

            //记录操作的字体
            mCurrentFontName = mTextEditAdapter.getCurrentFontName();

            engine.setStampTypeface(mTextEditAdapter.getCurrentTypeface());
            engine.showStampCtrl(true);
            mDispView.invalidate();

            isTextEmpty = false;
        } else {
            if (handler != null) {
                handler.postDelayed(mDelayRunnableAddText, 100);
            }
        }
    }

    public void resetTypeface() {

        // Without a typeface the stamp is left unchanged and the font name is not recorded.
        if (mTextEditAdapter.getCurrentTypeface() != null) {

            //记录操作的字体
            mCurrentFontName = mTextEditAdapter.getCurrentFontName();

            //直接在画布上生效
            engine.setStampTypeface(mTextEditAdapter.getCurrentTypeface());
            engine.showStampCtrl(true);
            mDispView.invalidate();
        }
    }

    public void resetColor() {
        engine.setStampColor(mColor);
        engine.showStampCtrl(true);
        mDispView.invalidate();
    }

    public String getText() {
        return mEditText;
    }

    /**
     * Clearing the stamps and adding a fresh one means the new text gets the current colour and
     * typeface. Example: resetText("Hi") gives a single stamp "Hi" in mColor.
     */
    public void resetText(String editText) {
        mEditText = editText;
        engine.clearStamp();
        addText();
    }

    private void initTextRecyclerView() {

        //获取云端资源
        ShopResourceRecommendPresenter mPresenter = new ShopResourceRecommendPresenter((Activity) mContext);
        mPresenter.registeListener(new IShopViews.IShopResourceRecommendView() {
            @Override
            public void onShopResourceInfoAttached(final List<ShopResourcePackageV2> shopResourcePackageList, int type) {
                // Only the font category is accepted; packages for which isResourceDownloaded
                // returns STATUS_DOWNLOADED are skipped.
                if (shopResourcePackageList != null && !shopResourcePackageList.isEmpty() && type == ResourceInfo.SHOP_RESOURCE_CATE_FONT) {
                    final List<ResourceInfo> shopResourceList = new ArrayList<>();
                    for (ShopResourcePackageV2 info : shopResourcePackageList) {
                        if (ResourceUtil.isResourceDownloaded(mContext, info) != ShopResourceManager.STATUS_DOWNLOADED) {
                            shopResourceList.add(info.getResourceInfo());
                        }
                    }
                    // adapter not ready yet: hand the list over a little later
                    if (mTextEditAdapter == null) {
                        // The list is retried once after 300 ms. If the adapter is still null
                        // then, the list is dropped.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mTextEditAdapter != null) {
                                    mTextEditAdapter.onShopResourceInfoAttached(shopResourceList, type);
                                }
                                if (mTextEditAdapter != null && mTextRecyclerView != null) {
                                    mTextRecyclerView.scrollToPosition(mTextEditAdapter.getCurrentPosition());
                                }
                            }
                        }, 300);

                    } else {
                        mTextEditAdapter.onShopResourceInfoAttached(shopResourceList, type);
                        // The scroll is posted so that it runs after this callback returns, once
                        // the adapter holds the new list.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mTextEditAdapter != null && mTextRecyclerView != null) {
                                    mTextRecyclerView.scrollToPosition(mTextEditAdapter.getCurrentPosition());
                                }

                            }
                        });
                    }

                }
            }
        });
        // The request is sent before the RecyclerView is set up. Results arrive only through the
        // listener above, which checks the view for null before scrolling.
        mPresenter.requestReourcesAsync(ResourceInfo.SHOP_RESOURCE_CATE_FONT);


        mTextRecyclerView = (RecyclerView) findViewById(R.id.editor_text_recyclerview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(false);
        mTextRecyclerView.setLayoutManager(layoutManager);
        mTextRecyclerView.setVerticalFadingEdgeEnabled(false);
        mTextRecyclerView.setAdapter(mTextEditAdapter);
    }

    /**
     * Filled by confirmEdit and read by getUsedPurchaseResourceInfoList. It is cleared at the
     * start of every confirm, so it holds at most one font name.
     */
    List<String> purchasedFontNames = new ArrayList<>();

    @Override
    protected void confirmEdit() {
        purchasedFontNames.clear();
        // Text still equal to the placeholder means the user never entered text, so a handler
        // message is sent instead of saving.
        if (mContext.getResources().getString(R.string.adv_editor_text_add).equals(mEditText)) {
            handler.sendEmptyMessage(12294);
        } else if (TextUtils.isEmpty(mCurrentFontName)) {
            save();
        } else {
            Map<String, String> values = new HashMap<String, String>();
            values.put("category", OnEvent_2_61.getCategoryString(ResourceInfo.SHOP_RESOURCE_CATE_FONT));
            values.put("font", mCurrentFontName);
            OnEventKeys.onEventWithArgs(mContext.getApplicationContext(), "editpage_resource_save", values);

            // Only 0 or 1 is ever assigned here, so the locked >= 2 argument passed to the dialog
            // is always false.
            int locked = 0;
            if (ResourceOrder.containsInPurchaseList(12, mCurrentFontName)) {
                locked = 1;
                purchasedFontNames.add(mCurrentFontName);
            }

            // The dialog is shown only for a font in the purchase list, when isVipAds is false and
            // the adapter has a resource listener. Saving then waits for a true result, and a
            // false result leaves the edit unconfirmed. In every other case the edit is saved
            // immediately.
            if (locked != 0 && !AppConfig.getInstance().isVipAds() && mTextEditAdapter.getResourceListener() != null) {
                mTextEditAdapter.getResourceListener().showPurchaseUnlockDialog(locked >= 2, new OnBoolResultListener() {
                    @Override
                    public void onResultAttached(boolean result) {
                        if (result) {
                            save();
                        }
                    }
                });
            } else {
                save();
            }
        }
    }

    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        // Example: after confirming with purchase-listed font "A", this returns one
        // ResourceInfo(12, "A"). Otherwise the base result is returned.
        if (purchasedFontNames.size() > 0) {
            List<ResourceInfo> list = new ArrayList<ResourceInfo>();
            for (String name : purchasedFontNames) {
                list.add(new ResourceInfo(12, name));
            }
            return list;
        }
        return super.getUsedPurchaseResourceInfoList();
    }

    private void save() {
        // Calls the base confirmEdit directly, skipping this class's placeholder and purchase
        // checks, so it is called only once those checks have passed.
        super.confirmEdit();
    }

    @Override
    public void startEnterAnimation() {
        // Registered on enter and unregistered on leave. onFaceBeautyStart registers the adapter
        // too, so each registers it only when it is not registered yet.
        if (!EventBus.getDefault().isRegistered(mTextEditAdapter)) {
            EventBus.getDefault().register(mTextEditAdapter);
        }
        super.startEnterAnimation();
    }

    @Override
    public void startLeaveAnimation(Animation.AnimationListener listener) {
        // Unregisters without checking, pairing with the guarded registration in
        // startEnterAnimation.
        EventBus.getDefault().unregister(mTextEditAdapter);
        super.startLeaveAnimation(listener);
    }
}
