/*
 * An editor panel that lets the user choose a colour filter for the image being edited, preview it
 * in a FilterView, tune its strength with a seek bar and commit it to the edit engine.
 * Construction runs initControls, which builds the list adapter, adds the preview and a swipe
 * TouchControlView, and applies the last-used filter index. A filter reaches the preview along two
 * paths, setFilter for swipes and startup and the adapter's selection callback, and both update
 * currentFilter, mCurrentPress, the shared AppConfig.mFilterIndex and the seek layout. The adapter
 * is registered on the EventBus when the panel is entered and unregistered in startLeaveAnimation.
 * Confirm may pass through a purchase dialog before onSave renders the filter into a new bitmap
 * and hands it to the engine.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.cam001.filter.BlingEffect;
import com.evvemex.facecam.AppConfig;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.faceeditor.R;
import com.melmemex.filter.Filter;
import com.melmemex.filter.FilterFactory;
import com.melmemex.filter.FilterView;
import com.melmemex.filter.ui.FilterListView;
import com.melmemex.filter.ui.FilterRecyclerAdapter;
import com.melmemex.filter.ui.IRecommendResource;
import com.melmemex.onevent.OnEventKeys;
import com.melmemex.onevent.OnEvent_2_42;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.stat.StatApi;
import com.melmemex.ui.RotateImageTextView;
import com.melmemex.util.DensityUtil;
import com.evvemex.facecam.camera.TouchControlView;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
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

/**
 * Receives its own seek bar's changes to drive filter strength; the Animation.AnimationListener
 * callbacks below do nothing.
 */
public class EditorViewFilter extends EditorViewBase implements
		Animation.AnimationListener, SeekBar.OnSeekBarChangeListener {

    private final static String DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
	private final static String TEMP_SAVE_DIRECTORY = DCIM + "/Camera/editor_filter_temp.jpg";

	private FilterView mFilterView = null;
	private TouchControlView mTouchView = null;
    public FilterListView mFilterRecyclerView;
	private Filter currentFilter = null;
	public FilterRecyclerAdapter mFilterRecyclerAdapter = null;
	private AppConfig mAppConfig = AppConfig.getInstance();
    protected RelativeLayout progressLayout;
	protected RotateImageTextView hintView;

	private Animation mAnimShowHide = null;
	private Bitmap mOriginBmp;
	/**
	 * Strength of the current filter in the range 0..1. It is reset from the filter's own percent
	 * on each selection, taken from the seek bar when a drag ends, and reapplied when the compare
	 * button is released.
	 */
	private float mCurrentPress = 0.7f;
	private OnDownFilterListener mOnDownFilterListener;

	/**
	 * English name of a purchased filter confirmed while VIP ads are off; cleared at the start of
	 * every confirm and read by getUsedPurchaseResourceInfoList.
	 */
	private String mUsedFilterName = null;

	public EditorViewFilter(Context context, AttributeSet set) {
		super(context, set);
		initControls();
	}

	/**
	 * filterListener may be null: the start index then comes from AppConfig and the purchase,
	 * store and unlock callbacks are skipped. It is assigned before initControls because
	 * initControls reads it.
	 */
	public EditorViewFilter(Context context, EditEngine engine, OnDownFilterListener filterListener, boolean editable) {
		super(context, engine, editable, 4);
		mOnDownFilterListener = filterListener;
		initControls();
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	private void initControls() {
		setTitle(R.string.edt_lbl_facetrim);
		inflate(getContext(), R.layout.editor_panel_filter_bottom, bottomPanel);
		mFilterRecyclerView = (FilterListView) findViewById(R.id.filter_recyclerView_view);
		// Forces left-to-right layout on API 17 and later so the list order does not flip under
		// right-to-left locales.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mFilterRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		// 加载动画
		mAnimShowHide = AnimationUtils.loadAnimation(context,
				com.melmemex.filter.R.anim.show_hide);
		mAnimShowHide.setAnimationListener(this);
		
		initBottomButtons();
        initFilterList();
        addFilterView();

		// Must follow initFilterList and addFilterView, because setFilter uses the adapter,
		// mFilterView and the hint views. Offset 1 makes an index at or past the filter count wrap
		// to 0. currentFilter, read on the next lines, is set by this call.
		setFilter(mOnDownFilterListener != null ? mOnDownFilterListener.getLastFilterIndex() : mAppConfig.mFilterIndex, 1);
        Map<String, String> map = new HashMap<>();
        map.put("category", "filter");
        map.put("type", "local");
        map.put("filter", currentFilter.getEnglishName());
        OnEventKeys.onEventWithArgs(context, "editpage_resource_click", map);

		// The listener is attached only after the first setFilter, so the setProgress done there
		// does not reach onProgressChanged.
		mStrengthBar.setMax(100);
		mStrengthBar.setOnSeekBarChangeListener(this);
		
		// When not editable, the bitmap is loaded later by onFaceBeautyStart.
		if (editable) {
			setFilterData();
		}

	}

	/**
	 * Both views are inserted at child index 0, below the panels already inflated; the touch view,
	 * added second, ends up at index 0 beneath the filter view.
	 */
	private void addFilterView() {
		mFilterView = new FilterView(context);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		param.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        // Stays hidden until onFaceBeautyStart or the enter animation shows it.
        mFilterView.setVisibility(GONE);

        addView(mFilterView, 0, param);

		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		param1.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
		// Leaves a 30 dp strip above the bottom panel that the touch view does not cover.
		param1.bottomMargin = DensityUtil.dip2px(context, 30.0f);

		mTouchView = new TouchControlView(context);
		mTouchView.setTouchControlListener(new TouchControlView.TouchControlListener() {
			@Override
			public void onTouchDown() {
			}

			@Override
			public void onTouchCapture() {
			}

			@Override
			public void onChangeFilter(int offset) {
				// Moves relative to the adapter's current index, and the sign of the offset picks
				// the wrap direction in setFilter: offset -1 at index 0 gives -1, which wraps to
				// the last filter.
				int target = mFilterRecyclerAdapter.getCurrentIndex() + offset;
				setFilter(target, offset > 0 ? 1 : -1);
			}
		});

		addView(mTouchView, 0, param1);
		
		LayoutInflater.from(context).inflate(R.layout.layout_filter_hintview,
				this, true);
		
		progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
		hintView = (RotateImageTextView) findViewById(R.id.add_hint_view);
	}

	/**
	 * Keeps a reference to the engine's current bitmap object in mOriginBmp and shows that bitmap
	 * in the preview.
	 */
	private void setFilterData() {
        Bitmap bitmap = engine.getEditBitmap().getBitmap();
        mOriginBmp = bitmap;

		mFilterView.setImage(bitmap);
	}


	@Override
	protected void onFaceBeautyStart() {

        // The adapter is registered with EventBus here or in startEnterAnimation, whichever runs
        // first. startLeaveAnimation unregisters it.
        if (!EventBus.getDefault().isRegistered(mFilterRecyclerAdapter)) {
            // The isRegistered check matters because EventBus throws if the same subscriber is
            // registered twice.
            EventBus.getDefault().register(mFilterRecyclerAdapter);
        }

		// Reloaded on each start so the preview shows the engine's current image, including
		// earlier saves.
		setFilterData();

		bottomPanel.setVisibility(View.VISIBLE);
		mDispView.setVisibility(View.GONE);
		mFilterView.setVisibility(View.VISIBLE);
		mStrengthBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Wraps only in the direction of travel: with 20 filters, index 20 and offset 1 becomes 0, and
	 * index -1 and offset -1 becomes 19. Any other out-of-range index goes to the adapter
	 * unchanged. Returns the index stored in AppConfig.
	 */
	public int setFilter(int nIndex, int offset) {
		if (offset < 0 && nIndex < 0) {
			nIndex = mFilterRecyclerAdapter.getFilterCount() - 1;
		}
		if (offset > 0 && nIndex >= mFilterRecyclerAdapter.getFilterCount()) {
			nIndex = 0;
		}

		Filter filter = mFilterRecyclerAdapter.getFilter(nIndex);
		currentFilter = filter;
		mAppConfig.mFilterIndex = nIndex;
		// This static flag is set before every filter change here, in the adapter callback and in
		// setOriginal(false).
		BlingEffect.SAVE_MASK = true;
		mFilterView.setFilter(filter);
		// Strength goes back to the filter's own default percent, not the previous slider value.
		mCurrentPress = filter.getPercent();
		mFilterView.setStrength(mCurrentPress);

		mFilterRecyclerAdapter.setCurrentFilter(nIndex);
		showFilterHint(mFilterRecyclerAdapter.getFilter(nIndex).getName(), 30);
		scrollToCurrentFilter();
        setFilterSeekView(mCurrentPress);

		return mAppConfig.mFilterIndex;
	}

    /**
     * Reads a string from the private "isFilterUnlocked" preferences, with an empty default, and
     * passes it to the adapter.
     */
    private String getNewFilterNameList() {
        Context context = getContext();
        SharedPreferences pref = context.getSharedPreferences("isFilterUnlocked",
                Context.MODE_PRIVATE);
        String nameList = pref.getString("newFilterNameList", "");
        return nameList;
    }

	/**
	 * An original filter hides the slider and disables compare. Any other filter shows the slider
	 * at percent times 100, truncated, so 0.7 gives 70, and enables compare. A bling filter then
	 * hides the slider again, whatever the branch above did.
	 */
	private void setFilterSeekView(float percent) {
		
        boolean isOrigin = FilterFactory.isOriginalFilter(currentFilter);
        if(isOrigin){
            mFilterSeekLayout.setVisibility(View.GONE);
            compareButton.setBackgroundResource(R.drawable.but_original_disable);
            compareButton.setEnabled(false);
        } else{
            mFilterSeekLayout.setVisibility(View.VISIBLE);
            // Once the listener is attached, a changed progress reaches onProgressChanged, which
            // reapplies the strength and flashes the percent text.
            mStrengthBar.setProgress((int) (percent * 100));
            compareButton.setBackgroundResource(R.drawable.resume_btn_select);
            compareButton.setEnabled(true);
        }
		
		if (mFilterView.isBlingFilter(currentFilter.mRoot)) {
			mFilterSeekLayout.setVisibility(View.GONE);
		} else if (!isOrigin) {
			mFilterSeekLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps the stored index through the adapter when one exists. No scrolling happens while
	 * isFirstLoadAfterUpdate reports true for this key.
	 */
	protected void scrollToCurrentFilter() {
		int index = -1;
		if (mFilterRecyclerAdapter != null)
			index = mFilterRecyclerAdapter.getFinalCurrentIndex(mAppConfig.mFilterIndex);
		else
			index = mAppConfig.mFilterIndex;
		if (!mAppConfig.isFirstLoadAfterUpdate("2_20b_filter_new"))
			mFilterRecyclerView.scrollToPosition(index);
	}

	@Override
	protected void initBottomButtons() {
		mFacePointImage.setVisibility(GONE);
		findViewById(R.id.editor_button_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends message 12294 to the inherited handler.
						handler.sendEmptyMessage(12294);
					}
				});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
        findViewById(R.id.editor_button_confirm).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
                        // Cleared first so a confirm of a filter that needs no purchase reports no
                        // used purchase.
                        mUsedFilterName = null;
                        Filter filter = mFilterView.getFilter();
                        Map<String,String> map = new HashMap<>();
                        map.put("category", OnEvent_2_61.getCategoryString(ResourceInfo.SHOP_RESOURCE_CATE_FILTER));
                        map.put("filter", filter.getEnglishName());
                        OnEventKeys.onEventWithArgs(context.getApplicationContext(), "editpage_resource_save", map);

                        boolean purchased = false;
                        if(filter != null) {
                            purchased = ResourceOrder.containsInPurchaseList(4, filter.getPath());
                        }
                        // The purchase dialog is used only when the filter's path is in purchase
                        // list 4, VIP ads are off and a host listener exists; saving then waits
                        // for a true result. Every other case saves at once.
                        if (purchased && !AppConfig.getInstance().isVipAds() && mOnDownFilterListener != null) {
                            mUsedFilterName = filter.getEnglishName();
                            mOnDownFilterListener.showPurchaseUnlockDialog(false, new OnBoolResultListener() {
                                @Override
                                public void onResultAttached(boolean result) {
                                    if (result)
                                        onSave();
                                }
                            });
                        } else {
                            onSave();
                        }

                    }
				});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
	}

	/**
	 * Returns the purchased filter used by the last confirm, if any.
	 */
	@Override
	public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
		// Falls back to the base implementation whenever no name was recorded by the last confirm.
		if (!TextUtils.isEmpty(mUsedFilterName)) {
			List<ResourceInfo> usedList = new ArrayList<ResourceInfo>();
			usedList.add(new ResourceInfo(4, mUsedFilterName));
			return usedList;
		}
		return super.getUsedPurchaseResourceInfoList();
	}

	private void initFilterList() {

        String filterNameList = getNewFilterNameList();
		// The adapter is built before setAdapter and before any setFilter call, since both depend
		// on it.
		mFilterRecyclerAdapter = new FilterRecyclerAdapter((Activity) context, filterNameList, new FilterRecyclerAdapter.OnFilterSelectedListener() {

			@Override
			public void onFilterSelectedListener(int nIndex, Filter fileter) {
                if(mOnDownFilterListener != null)
                    mOnDownFilterListener.onFilterSelect(nIndex);

				mAppConfig.mFilterIndex = nIndex;
				BlingEffect.SAVE_MASK = true;
				mFilterView.setFilter(fileter);
                float percent = fileter.getPercent();
                mCurrentPress = percent;
				mFilterView.setStrength(percent);
				showFilterHint(fileter.getName(), 30);
				currentFilter = fileter;
				setFilterSeekView(percent);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("filter_name", fileter.getName());
				StatApi.onEvent(mAppConfig.appContext, "camera_select_filter", map);

			}

			@Override
			public void onFavoriteAdded() {
				mFilterRecyclerView.onFavoriteAdded();
			}

			@Override
			public void requestRecommendResource(final IRecommendResource ire) {
				// A new presenter is created for each request, and its listener forwards only
				// non-empty filter-type results.
				ShopResourceRecommendPresenter presenter = new ShopResourceRecommendPresenter((Activity) context);
				presenter.registeListener(new IShopViews.IShopResourceRecommendView() {

					@Override
					public void onShopResourceInfoAttached(List<ShopResourcePackageV2> list, final int assetType) {
						// Only filter-type results are handled. Packages whose download status
						// is STATUS_DOWNLOADED are left out of the recommendation list.
						if (list != null && !list.isEmpty() && assetType == ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
							final List<ResourceInfo> resources = new ArrayList<ResourceInfo>();
							for (ShopResourcePackageV2 pack : list) {
								if (ResourceUtil.isResourceDownloaded(context, pack) != ShopResourceManager.STATUS_DOWNLOADED) {
									resources.add(pack.getResourceInfo());
								}
							}
							// The adapter may not exist yet; retry once shortly after
							if (mFilterRecyclerAdapter == null) {
								postDelayed(new Runnable() {
									@Override
									public void run() {
										// If the adapter is still null after 300 ms, the
										// recommendations are dropped.
										if (mFilterRecyclerAdapter != null) {
											mFilterRecyclerAdapter.onShopResourceInfoAttached(resources, assetType);
										}
									}
								}, 300L);
								
							} else {
								mFilterRecyclerAdapter.onShopResourceInfoAttached(resources, assetType);
							}
						}
					}
				});
				presenter.requestReourcesAsync(ResourceInfo.SHOP_RESOURCE_CATE_FILTER);

			}

			@Override
			public void downloadResourcePage(ResourceInfo res, ResourceDownloadListener listener) {
				// Converts the ResourceInfo to the shop model and starts a package download that
				// reports to the adapter's listener.
				new ShopResourceManager(context).downloadResourcePackage(ResourceUtil.translationTo(res), false, listener);
			}

			@Override
			public void showShareUnlockDialog(ResourceInfo res, final OnBoolResultListener listener) {
				if (mOnDownFilterListener != null) {
					mOnDownFilterListener.showShareUnlockDialog(res, listener);
				}
			}

		}, 1000, mFilterRecyclerView);

		mFilterRecyclerView.setAdapter(mFilterRecyclerAdapter);

		// Informs the host, when present, and logs a store-entry event either way.
		mFilterRecyclerView.setOnStoreListeren(new FilterListView.OnFilterStoreListeren() {
			@Override
			public void onStoreClick() {
				if (mOnDownFilterListener != null) {
					mOnDownFilterListener.onDownFilterStore();
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("event_name", "enter_filter");
				StatApi.onEvent(getContext(), "res_manager_event", map);
			}
			
		});
	}

	/**
	 * Fades the hint in over 500 ms, then cancels any pending hide and schedules it again 1000 ms
	 * later. Switching filters at 0 ms and 600 ms therefore hides the hint at 1600 ms.
	 */
	protected void showFilterHint(String text, int size) {
		hintView.setTextSizeAndTxt(size, text);
		hintView.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(VISIBLE);
		hintView.setLightIconVisible(false);

		Animation animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(500);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(animation);
		animationSet.setFillEnabled(true);
		progressLayout.setAnimation(animationSet);
		animationSet.startNow();

		handler2.removeCallbacks(hideProgressRunnable);
		handler2.postDelayed(hideProgressRunnable, 1000);
	}

	/**
	 * Field initializers run before the constructor body, so this handler and the runnable exist
	 * before initControls calls showFilterHint.
	 */
	protected Handler handler2 = new Handler();
	private Runnable hideProgressRunnable = new Runnable() {

		@Override
		public void run() {
			// hintView is set GONE before its 500 ms fade-out starts; progressLayout is left
			// visible.
			hintView.setVisibility(View.GONE);

			Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(500);
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(animation);
			animationSet.setFillEnabled(true);

			hintView.startAnimation(animationSet);
		}
	};

	@Override
	public void startEnterAnimation() {
        Log.e("xuan", "mFilterRecyclerAdapter == null : "  + (mFilterRecyclerAdapter == null));
        // Registers the adapter if onFaceBeautyStart has not already done so.
        if (!EventBus.getDefault().isRegistered(mFilterRecyclerAdapter)) {
            EventBus.getDefault().register(mFilterRecyclerAdapter);
        }
        // Posted so the panel heights are read after layout, which gives slide distances of a full
        // panel height.
        handler.post(new Runnable() {

			@Override
			public void run() {
				Animation animation = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
				animation.setDuration(300);
				topPanel.startAnimation(animation);
				Animation animation2 = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
				animation2.setDuration(300);
				bottomPanel.startAnimation(animation2);
				// animation2 is shared with the bottom panel, so both slide in together, but only
				// when the slider is showing.
				if (mFilterSeekLayout.getVisibility() == View.VISIBLE) {
					mFilterSeekLayout.startAnimation(animation2);
				}
				Animation animation3 = new AlphaAnimation(0, 1);
				animation3.setDuration(300);
				overlayPanel.startAnimation(animation3);
				animation3.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Runs when the 300 ms overlay fade ends: it shows the filter preview,
						// hides the display view and gives it a 600 ms alpha step from 1 to 0.99.
						handler.post(new Runnable() {

							@Override
							public void run() {
								topPanel.setVisibility(View.VISIBLE);
								bottomPanel.setVisibility(View.VISIBLE);
								mFilterView.setVisibility(View.VISIBLE);
								mDispView.setVisibility(View.GONE);
								Animation animationDisp = new AlphaAnimation(1, 0.99f);
								animationDisp.setDuration(600);
								mDispView.startAnimation(animationDisp);
							}
						});
					}
				});
				mStrengthBar.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void startLeaveAnimation(Animation.AnimationListener listener) {
        // Unregistered at once, before the posted animations run.
        EventBus.getDefault().unregister(mFilterRecyclerAdapter);
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Bling resources are released before the preview is hidden and the display view
				// comes back.
				mFilterView.uninitBlingEffect();
				mFilterView.setVisibility(View.GONE);
				mDispView.setVisibility(View.VISIBLE);
				Animation animation = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
				animation.setDuration(300);
				topPanel.startAnimation(animation);
				Animation animation2 = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
				animation2.setDuration(300);
				animation2.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The slider is hidden only when the bottom slide ends, so it animates out
						// with the panel first.
						mFilterSeekLayout.setVisibility(View.GONE);
					}
				});
				bottomPanel.startAnimation(animation2);
				if (mFilterSeekLayout.getVisibility() == View.VISIBLE) {
					mFilterSeekLayout.startAnimation(animation2);
				}
				mDispView.moveDisplayToIdentify();

				Animation animation3 = new AlphaAnimation(1, 0);
				animation3.setDuration(300);
				overlayPanel.startAnimation(animation3);
				// The caller's listener is tied to the 300 ms overlay fade, so the caller learns
				// when the fade-out ends.
				if (listener != null) {
					animation3.setAnimationListener(listener);
				}
			}
		});
	}

	@Override
	protected void setOriginal(boolean original) {
		// true shows the adapter's original filter, with bling state reset. false restores
		// currentFilter with the stored mCurrentPress, so a slider change the user dragged
		// survives a compare.
		if (original) {
			mFilterView.resetLastBlingType();
			mFilterView.setFilter(mFilterRecyclerAdapter.getOriginalFilter());
            compareButton.setBackgroundResource(R.drawable.but_original_pressed);
		} else {
			BlingEffect.SAVE_MASK = true;
            compareButton.setBackgroundResource(R.drawable.but_original_normal);
			mFilterView.setFilter(currentFilter);
            mFilterView.setStrength(mCurrentPress);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
        mPercentTxt.clearAnimation();
        if (handler != null) {
            handler.removeMessages(28673);
        }
        // Progress 0..100 maps straight to strength, so 45 gives 0.45 and shows "45%".
        // mCurrentPress is not updated here.
        float offset = progress / 100f;
        mFilterView.setStrength(offset);
        mPercentTxt.setVisibility(View.VISIBLE);
        mPercentTxt.setText(progress + "%");
        // Removing and resending 28673 with a 500 ms delay leaves only the last change's message
        // pending.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(28673, 500);
        }
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
        // Stores the final slider value so setOriginal(false) can restore it after a compare.
        mCurrentPress = seekBar.getProgress() / 100f;
        OnEvent_2_42.onEventWithoutArgs(context.getApplicationContext(), "edit_filter_seekbar_use");
    }

	@Override
	public void onSave() {
        Bitmap src = engine.getEditBitmap().getBitmap();
        // A new ARGB_8888 bitmap the same size as the source receives the filtered pixels.
        Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		mFilterView.save(src, dst);
		engine.loadImage(dst);
        // History is added after loadImage so it records the filtered image that the engine now
        // holds.
        EditorHistory.getInstance().addHistory(engine.getEditBitmap().getBitmap());
        // Message 12291 carries arg1 0 and arg2 -1.
        Message message = Message.obtain(handler, 12291, 0, -1);
        handler.sendMessage(message);
        engine.mSaveFilterName = currentFilter.getEnglishName();
    }


	/**
	 * Host callbacks; every call site in this class checks for a null listener first.
	 */
	public interface OnDownFilterListener {
		int getLastFilterIndex();

		void onDownFilterStore();

		void onFilterSelect(int index);

		void showPurchaseUnlockDialog(boolean closeable, OnBoolResultListener listener);

		void showShareUnlockDialog(ResourceInfo resourceInfo, OnBoolResultListener listener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The FilterView lifecycle is forwarded only when the view exists.
		if (mFilterView != null) {
			mFilterView.onResume();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mFilterView != null) {
			mFilterView.onPause();
		}
	}
}
