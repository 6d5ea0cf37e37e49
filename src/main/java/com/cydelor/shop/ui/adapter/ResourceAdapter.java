/*
 * Shows shop resource packages as a two-column RecyclerView grid and drives each row's thumbnail,
 * tag badge, download status and clicks. Binding reads the package's status from
 * ShopResourceManager. Image clicks open the preview, unlock through the host's jump listener, or
 * use the resource; status-icon clicks start or resume a download or use it. Downloads may open a
 * shared ad dialog held in the static BaseViewMode.mDialogAds, which refreshUiStatus also clears
 * when ads are no longer allowed. Asynchronous download and thumbnail callbacks check each
 * holder's tags before touching it, because a recycled holder may show another package by then.
 */
package com.cydelor.shop.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.util.Util;
import com.evvemex.facecam.AppConfig;
import com.melmemex.ads.IAdCondition;
import com.melmemex.ads.RetrofitAdConfigs;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.filter.Filter;
import com.melmemex.filter.FilterCategory;
import com.melmemex.onevent.OnEvent_2_42;
import com.melmemex.onevent.OnEvent_2_51;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.Downloader;
import com.melmemex.util.LocalizedString;
import com.melmemex.util.ScreenSizeUtil;
import com.melmemex.util.ToastUtil;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.Constant;
import com.cydelor.shop.model.ShopResourceJumpListener;
import com.cydelor.shop.ui.viewmode.BaseViewMode;
import com.cydelor.shop.ui.wideget.ResourceDownloadAdDialog;
import com.cydelor.shop.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class ResourceAdapter extends RecyclerView.Adapter implements IAdCondition, ShopResourceJumpListener {

	/**
	 * Placeholder backgrounds shown behind a thumbnail while its bitmap loads; each bind picks one
	 * at random.
	 */
	protected int[] colorPalette = new int[]{Color.parseColor("#d0e8da"), Color.parseColor("#92d8d0"), Color.parseColor("#e4bf88"), Color.parseColor("#f9d9a6"), Color.parseColor("#fccbc6"),
			Color.parseColor("#bdcee0")};

	/**
	 * Host activity, used for resources, toasts, starting the preview and running resets on the UI
	 * thread; its intent's packageCategoryId extra marks the recommend entry in the logged events.
	 */
	protected Activity activity = null;
	protected boolean enabled = false;

	protected LayoutInflater inflater = null;

	/**
	 * The adapter's own list; the constructor and updateData copy entries into it, so later
	 * changes to a caller's list show only after another updateData.
	 */
	protected List<ShopResourcePackageV2> packages = new ArrayList<>();

	protected ShopResourceManager resourceManager = null;

	/**
	 * Set only when the host activity implements the interface; while null, lock badges stay
	 * hidden and unlocking and use forwarding do nothing.
	 */
	protected ShopResourceJumpListener jumpListener = null;

	/**
	 * One thumbnail loader shared by all rows.
	 */
	protected Downloader downloader = new Downloader();

	/**
	 * Outer and middle gap between tiles; getItemDecoration applies it and itemWidth subtracts it.
	 */
	protected int itemSpaceWidth = 0;
	/**
	 * Two columns share the screen minus three gaps, for example screen 1080 and gap 30 give (1080
	 * - 90) / 2 = 495.
	 */
	protected int itemWidth = 0;

	/**
	 * A null package list leaves the grid empty; the size fields are fixed here, so a change in
	 * screen width needs a new adapter.
	 */
	public ResourceAdapter(Activity activity, List<ShopResourcePackageV2> packages) {
		this.activity = activity;
		if (activity instanceof ShopResourceJumpListener) {
			jumpListener = (ShopResourceJumpListener) activity;
		}
		this.inflater = LayoutInflater.from(activity);
		if (packages != null) {
			this.packages.clear();
			this.packages.addAll(packages);
		}
		resourceManager = new ShopResourceManager(activity.getApplicationContext());

		itemSpaceWidth = (int) activity.getResources().getDimension(R.dimen.dimen_shop_category_adpateritem_spaceitem);
		itemWidth = (ScreenSizeUtil.getScreenWidth() - itemSpaceWidth * 3) / 2;
	}

	/**
	 * A null list is ignored and keeps the old rows; an empty list clears the grid.
	 */
	public void updateData(List<ShopResourcePackageV2> list) {
		if (list != null) {
			packages.clear();
			packages.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.layout_shop_resource_item, null);
		return new ResourceViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// The package is stored as the row's tag before anything asynchronous starts; isBoundTo
		// compares against it in the download callbacks.
		final ResourceViewHolder viewHolder = (ResourceViewHolder) holder;
		final ShopResourcePackageV2 resourcePackage = packages.get(position);
		viewHolder.itemView.setTag(resourcePackage);
		// Collage rows hide the title and split line; the other branch does not make the split
		// line visible again, so a recycled holder keeps it hidden.
		if (resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX) {
			viewHolder.mViewSpliteLine.setVisibility(View.GONE);
			viewHolder.mTvTxtName.setVisibility(View.GONE);
		} else {
			viewHolder.mTvTxtName.setVisibility(View.VISIBLE);
			viewHolder.mTvTxtName.setText(resourcePackage.getTitle());
		}
		// nextInt(length - 1) draws an index from 0 to 4 of the six colours, anew on every bind.
		viewHolder.mIvImage.setBackgroundColor(colorPalette[new Random().nextInt(colorPalette.length - 1)]);
		if (!TextUtils.isEmpty(resourcePackage.getIndexImgUrl())) {
			// Clearing the old bitmap and tagging the view with the new URL lets the callback drop
			// a bitmap that arrives for a URL this recycled view no longer shows.
			viewHolder.mIvImage.setImageBitmap(null);
			viewHolder.mIvImage.setTag(resourcePackage.getIndexImgUrl());
			downloader.loadBitmap(activity.getApplicationContext(), resourcePackage.getIndexImgUrl(), new Downloader.CallBack() {
				@Override
				public void onCallback(Bitmap bitmap, String url) {
					if (url.equals(viewHolder.mIvImage.getTag())) {
						viewHolder.mIvImage.setImageBitmap(bitmap);
					}
				}
			});
		}

		// The tag is set before the status, because the downloaded status then hides it again for
		// unpaid packages; swapping the calls would show that tag.
		refreshTagUI(viewHolder, resourcePackage);

		refreshUiStatus(viewHolder, resourcePackage);

		// Every bind sets both sides, so a recycled makeup row returns to square when it shows
		// another category.
		final ViewGroup.LayoutParams layoutParams = viewHolder.mImageLayout.getLayoutParams();
		// Makeup packages use a 3:4 tile, for example itemWidth 300 gives height 400; all others
		// are square.
		if (resourcePackage.getCategory() != ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP) {
			layoutParams.width = itemWidth;
			layoutParams.height = itemWidth;
		} else {
			layoutParams.width = itemWidth;
			layoutParams.height = itemWidth * 4 / 3;
		}
		viewHolder.mImageLayout.setLayoutParams(layoutParams);
	}

	/**
	 * Picks one badge for the row from the package's flags and tip type, or hides the badge.
	 */
	private void refreshTagUI(ResourceViewHolder holder, ShopResourcePackageV2 resourcePackage) {
		final int shopTipType = resourcePackage.getShopTipType();
		// A locked package shows the lock tag only if the jump listener also reports it locked.
		// With no listener the tag is hidden. Lock wins over pay, then new, then hot.
		if (resourcePackage.isResourceLocked()) {
			if (jumpListener != null && jumpListener.isResourceLocked(resourcePackage)) {
				holder.mIvTag.setImageResource(R.drawable.ic_shop_resourcetag_lock);
				holder.mIvTag.setVisibility(View.VISIBLE);
			} else {
				holder.mIvTag.setVisibility(View.GONE);
			}
		} else if (resourcePackage.isResourceConsumption()) {
			holder.mIvTag.setImageResource(R.drawable.ic_shop_resourcetag_pay);
			holder.mIvTag.setVisibility(View.VISIBLE);
		} else if (shopTipType == ResourceInfo.SHOP_RESOURCE_TAG_NEW) {
			holder.mIvTag.setImageResource(R.drawable.ic_shop_resourcetag_new);
			holder.mIvTag.setVisibility(View.VISIBLE);
		} else if (shopTipType == ResourceInfo.SHOP_RESOURCE_TAG_HOT) {
			holder.mIvTag.setImageResource(R.drawable.ic_shop_resourcetag_hot);
			holder.mIvTag.setVisibility(View.VISIBLE);
		} else {
			holder.mIvTag.setVisibility(View.GONE);
		}
	}

	/**
	 * Called on every bind and after each unlock or download start, so it re-reads the status and
	 * replaces the click listeners each time. An ad dialog left over while ads are now disallowed
	 * is dismissed and dropped first. While downloading, the progress bar shows only when no ad
	 * dialog exists; for example, with a dialog open, noDialogAd is 0 and the row hides its bar.
	 */
	private void refreshUiStatus(final ResourceViewHolder holder, final ShopResourcePackageV2 resourcePackage) {
		int noDialogAd = 0;
		final int status = resourceManager.getShopResourceStatus(activity, resourcePackage);
		if (null != BaseViewMode.mDialogAds && !canLoadAd()) {
			BaseViewMode.mDialogAds.enableCancelDownload(false);
			if (BaseViewMode.mDialogAds.isShowing()) {
				BaseViewMode.mDialogAds.dismiss();
			}
			BaseViewMode.mDialogAds = null;
		}
		noDialogAd = (BaseViewMode.mDialogAds == null ? 1 : 0);
		switch (status) {
			case ShopResourceManager.STATUS_UNDOWNLOAD:
				holder.mProgressBar.setVisibility(View.GONE);
				holder.mIvStatus.setVisibility(View.VISIBLE);
				holder.mIvStatus.setImageResource(R.drawable.ic_shop_undownload_selector);
				break;
			case ShopResourceManager.STATUS_DOWNLOADING:
				holder.mProgressBar.setVisibility((noDialogAd == 0 ? View.GONE : View.VISIBLE));
				holder.mIvStatus.setVisibility(View.GONE);
				// A download is running. Binding calls download again so the new listener
				// reattaches to this holder; with this status no new ad dialog is opened.
				downloadShopResourcePackageV2(status, holder, resourcePackage);
				break;
			case ShopResourceManager.STATUS_DOWNLOADED:
				holder.mProgressBar.setVisibility(View.GONE);
				holder.mIvStatus.setVisibility(View.VISIBLE);
				holder.mIvStatus.setImageResource(R.drawable.ic_shop_downloaded_selector);
				if (!resourcePackage.isResourceConsumption()) {
					holder.mIvTag.setVisibility(View.GONE);
				}
				break;
		}

		// One listener serves both views; the clicked view's id tells clickItemLogic whether the
		// image or the status icon was tapped.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickItemLogic(v.getId() == R.id.iv_image, holder, resourcePackage);
			}
		};

		holder.mIvImage.setOnClickListener(clickListener);
		holder.mIvStatus.setOnClickListener(clickListener);
	}

	/**
	 * Logs the sticker and thumbnail events, then opens the preview through an implicit action
	 * with the package, its id and category. frompage and fromshoporrecommend depend on whether
	 * the host was started with packageCategoryId.
	 */
	private void jumpToPreviewDetailPage(ShopResourcePackageV2 resourcePackage) {
		if (resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
			OnEvent_2_51.onEventWithArgs(activity, "shop_sticker_thumbnail_click", "sticker_id", "" + resourcePackage.getId());
		}
		Map<String, String> parameters = new HashMap<String, String>();
		String result = OnEvent_2_61.getCategoryStringById(resourcePackage.getCategory());
		parameters.put("category", result);
		parameters.put(result, (resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ? resourcePackage.getTitle() : resourcePackage.getEventname()));
		OnEvent_2_61.onEventWithArgs(activity, "shop_thumb_2detail_click", parameters);

		Intent intent = new Intent("android.intent.action.simple.shopdetail.preview");
		intent.putExtra("packageCategoryId", resourcePackage.getCategory());
		intent.putExtra("packageId", resourcePackage.getId());
		intent.putExtra("mShopResourcePackageV2", resourcePackage);
		intent.putExtra("frompage", (activity.getIntent().hasExtra("packageCategoryId") ? "shopedit" : "shopnormal"));
		if (activity.getIntent().hasExtra("packageCategoryId")) {
			intent.putExtra("fromshoporrecommend", "recommend");
		}
		// The request code must match what the host activity expects in onActivityResult.
		activity.startActivityForResult(intent, Constant.REQUESTCODE_CALLER_PREVIEW_ACTIVITY);

	}

	/**
	 * Default-type packages count as unavailable and only show the network error toast. The image
	 * opens preview or unlocks; the status icon downloads, resumes or uses.
	 */
	private void clickItemLogic(boolean isImage, final ResourceViewHolder holder, final ShopResourcePackageV2 resourcePackage) {
		if (resourcePackage != null && resourcePackage.isDefaultType()) {
			ToastUtil.showShortToast(activity, R.string.common_network_error);
		} else {
			// Read fresh at click time and captured by the unlock listener, so a download after
			// unlocking uses the status from before the unlock.
			final int status = resourceManager.getShopResourceStatus(activity, resourcePackage);
			// Only a successful unlock starts the download and refreshes the row; a false result
			// leaves the row as it was.
			final OnBoolResultListener unlockListener = new OnBoolResultListener() {

				@Override
				public void onResultAttached(boolean ok) {
					Log.e("ShopLog", "onResultAttached unlocked = " + ok + ", mainThread = " + Util.isOnMainThread());
					if (ok) {
						downloadShopResourcePackageV2(status, holder, resourcePackage);
						refreshUiStatus(holder, resourcePackage);
					}
				}
			};

			if (isImage) {
				// Offline, a downloaded package is used directly and anything else shows the
				// network toast. Online, even a downloaded package opens the preview unless the
				// unlock branch applies.
				if (status == ShopResourceManager.STATUS_DOWNLOADED && !NetworkUtil.isNetworkAvailable(activity)) {
					onUseResource(resourcePackage);
				} else if (!NetworkUtil.isNetworkAvailable(activity)) {
					ToastUtil.showShortToast(activity, R.string.common_network_error);
				} else {
					if (status == 0 && resourcePackage.isResourceLocked()) {
						if (jumpListener != null) {
							jumpListener.unLockResource(resourcePackage, unlockListener);
						}
					} else {
						jumpToPreviewDetailPage(resourcePackage);
					}
				}
			} else {
				// The status icon acts on the current status: not downloaded starts a download or
				// an unlock, downloading reattaches to the running download, downloaded uses the
				// resource.
				switch (status) {
					case ShopResourceManager.STATUS_UNDOWNLOAD:
						if (!NetworkUtil.isNetworkAvailable(activity)) {
							ToastUtil.showShortToast(activity, R.string.common_network_error);
						} else {
							// Only the download analytics differ by category; filters log nothing
							// here.
							switch (resourcePackage.getCategory()) {
								case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
									String collageId = new LocalizedString(resourcePackage.getDescription()).getString();
									if (!TextUtils.isEmpty(collageId)) {
										OnEvent_2_51.onEventWithArgs(activity, "shop_collage_download", "shop_collage_id", collageId);
									}
									break;
								case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
									OnEvent_2_51.onEventWithArgs(activity, "shop_photobooth_download", "photobooth_id", "" + resourcePackage.getId());
									break;
								case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
									OnEvent_2_51.onEventWithArgs(activity, "shop_sticker_thumbnail_download", "sticker_id", "" + resourcePackage.getId());
									break;
								case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
									break;
							}
							// A locked package is unlocked through the host first; the unlock
							// listener then starts the download.
							if (resourcePackage.isResourceLocked()) {
								if (jumpListener != null) {
									jumpListener.unLockResource(resourcePackage, unlockListener);
								}
							} else {
								Map<String, String> parameters = new HashMap<String, String>();
								String result = OnEvent_2_61.getCategoryStringById(resourcePackage.getCategory());
								parameters.put("category", result);
								parameters.put(result, (resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ? resourcePackage.getTitle() : resourcePackage.getEventname()));
								OnEvent_2_61.onEventWithArgs(activity, "shop_thumb_download_click", parameters);

								// Logged before the download starts, so it is recorded even if the
								// download later fails.
								onEventWithArgs(resourcePackage, "shop_resource_download");
								downloadShopResourcePackageV2(status, holder, resourcePackage);
								// Refresh right after starting, so the row shows it downloading
								// (progress) without waiting for the first callback.
								refreshUiStatus(holder, resourcePackage);
							}
						}
						break;
					case ShopResourceManager.STATUS_DOWNLOADING:
						if (!NetworkUtil.isNetworkAvailable(activity)) {
							ToastUtil.showShortToast(activity, R.string.common_network_error);
						} else {
							// Calling download again with the downloading status reattaches
							// listeners to this row and opens no ad dialog.
							downloadShopResourcePackageV2(status, holder, resourcePackage);
						}
						break;
					case ShopResourceManager.STATUS_DOWNLOADED:
						onUseResource(resourcePackage);
						break;
				}
			}
		}
	}

	/**
	 * status is the status before this call. The ad dialog opens only for a new download, when
	 * ads are allowed and config 230 is not off, and no dialog is already showing. The dialog's
	 * listener is passed when one exists so it can track progress too.
	 */
	private void downloadShopResourcePackageV2(final int status, final ResourceViewHolder holder, final ShopResourcePackageV2 resourcePackage) {
		// Stays false when ads are not allowed; otherwise it follows the remote ad config and is
		// passed on to the resource manager even for a download already running.
		boolean showAd = false;
		if (canLoadAd()) {
			showAd = (!RetrofitAdConfigs.getInstance().isAdOff(230));
			if (status == ShopResourceManager.STATUS_UNDOWNLOAD && showAd) {
				// A dialog that is already showing is kept, and its download listener is passed
				// below, so only one ad dialog is open at a time.
				if (null == BaseViewMode.mDialogAds
						|| !BaseViewMode.mDialogAds.isShowing()) {
					BaseViewMode.mDialogAds = new ResourceDownloadAdDialog(activity, resourcePackage, this);
					BaseViewMode.mDialogAds.show();
					if (CommonUtil.DEBUG) {
						Log.e("ShopLog", "mDialogAds.show()");
					}
				}
			}
		}
		// Two listeners are given: the ad dialog's, when one exists, and this row listener. Each
		// row update first checks isBoundTo, so a holder recycled to another package is left
		// alone.
		resourceManager.downloadResourcePackage(resourcePackage, showAd, BaseViewMode.mDialogAds == null ? null : BaseViewMode.mDialogAds.getResourceDownloadListener(), new ResourceDownloadListener() {
			@Override
			public void onDownloadSucceed() {
				// The progress is reset to 0 here, so a later download on this row starts from an
				// empty bar.
				if (isBoundTo(holder, resourcePackage)) {
					holder.mProgressBar.setVisibility(View.GONE);
					holder.mProgressBar.setProgress(0);
					holder.mIvStatus.setVisibility(View.VISIBLE);
					holder.mIvStatus.setImageResource(R.drawable.ic_shop_downloaded_selector);
				}
				// A locked package that finished downloading posts an UnLockEvent on the default
				// EventBus.
				if (resourcePackage != null && resourcePackage.isResourceLocked()) {
					UnLockEvent event = new UnLockEvent(resourcePackage);
					EventBus.getDefault().post(event);
				}

				// Filter packages are recorded by their filter paths and skipped when none are
				// found. Other categories use the title (collages) or event name.
				if (resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
					String filterPaths = buildFilterPaths(resourcePackage);
					if (!TextUtils.isEmpty(filterPaths)) {
						ResourceOrder.add(resourcePackage.isResourceConsumption(), resourcePackage.getCategory(), filterPaths);
					}
				} else {
					ResourceOrder.add(resourcePackage.isResourceConsumption(), resourcePackage.getCategory(), (resourcePackage.getCategory() == 9 ? resourcePackage.getTitle() : resourcePackage.getEventname()));
				}

				// The tag badge is hidden only for unpaid packages; paid ones keep the pay badge
				// after download.
				if (resourcePackage != null) {
					if (!resourcePackage.isResourceConsumption() && isBoundTo(holder, resourcePackage)) {
						holder.mIvTag.setVisibility(View.GONE);
					}
					onEventWithArgs(resourcePackage, "shop_material_download_success");
					if (CommonUtil.DEBUG) {
						Log.e("ShopLog", "resourceadapter downloadShopResourcePackageV2 onDownloadSucceed");
					}
					// The notify info is named by the localized description for collages and by
					// the event name for the other categories, then posted on the default
					// EventBus.
					ResourceInfo resourceInfo = resourcePackage.getResourceInfo().setAction(ResourceInfo.ACTION_RESOURCE_NOTIFY)
							.setResourceName(resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ? new LocalizedString(resourcePackage.getDescription()).getString() : resourcePackage.getEventname());
					EventBus.getDefault().post(resourceInfo);
				}
			}

			@Override
			public void onDownloadFailed(String errorMsg) {
				// Failure and cancel restore the not-downloaded look through resetViewHolderState,
				// which moves the work to the UI thread when needed.
				if (isBoundTo(holder, resourcePackage)) {
					resetViewHolderState(holder, resourcePackage);
				}
			}

			@Override
			public void onDownloading(int progress) {
				if (isBoundTo(holder, resourcePackage)) {
					holder.mProgressBar.setProgress(progress);
				}
			}

			@Override
			public void onDownloadCanceled() {
				if (isBoundTo(holder, resourcePackage)) {
					resetViewHolderState(holder, resourcePackage);
				}
			}
		});
	}

	/**
	 * Loads the downloaded package's filters from its local path and joins their paths, each
	 * followed by ';', for example "a;b;". It returns an empty string when there are no filters,
	 * and the caller then skips recording the order.
	 */
	protected String buildFilterPaths(ShopResourcePackageV2 resourcePackage) {
		final FilterCategory filterCategory = new FilterCategory(activity, ResourceUtil.getResourceLocalPath(resourcePackage));
		ArrayList<Filter> filters = filterCategory.getFilters();
		StringBuffer buffer = new StringBuffer();
		if (filters != null && filters.size() > 0) {
			for (Filter filter : filters) {
				buffer.append(filter.getPath()).append(";");
			}
		}

		return buffer.toString();
	}

	/**
	 * Download callbacks may arrive off the main thread; on the main thread the reset runs at
	 * once, otherwise it is posted to the activity, and with no activity it is skipped.
	 */
	private void resetViewHolderState(final ResourceViewHolder holder, final ShopResourcePackageV2 resourcePackage) {
		if (Util.isOnMainThread()) {
			resetViewHolderStateMainThread(holder, resourcePackage);
		} else {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						resetViewHolderStateMainThread(holder, resourcePackage);
					}
				});
			}
		}
	}

	/**
	 * Restores the not-downloaded look and re-evaluates the badge, since the downloaded state may
	 * have hidden it.
	 */
	public void resetViewHolderStateMainThread(ResourceViewHolder holder, ShopResourcePackageV2 resourcePackage) {
		holder.mProgressBar.setVisibility(View.GONE);
		holder.mProgressBar.setProgress(0);
		holder.mIvStatus.setVisibility(View.VISIBLE);
		holder.mIvStatus.setImageResource(R.drawable.ic_shop_undownload_selector);
		refreshTagUI(holder, resourcePackage);
	}

	/**
	 * The map holds the category name as a key to the package id, plus category and from; a
	 * category outside the four listed logs under the key "none".
	 */
	private void onEventWithArgs(ShopResourcePackageV2 resourcePackage, String eventName) {
		if (resourcePackage != null) {
			Map<String, String> maps = new HashMap<String, String>();
			String category = "none";
			String id = "none";
			try {
				// On an exception the id stays "none" and the event is still sent.
				id = String.valueOf(resourcePackage.getId());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			switch (resourcePackage.getCategory()) {
				case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
					category = "filter";
					break;
				case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
					category = "sticker";
					break;
				case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
					category = "simple";
					break;
				case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
					category = "collage";
					break;
				default:
					break;
			}
			maps.put(category, id);
			maps.put("category", category);
			// "recommend" when the host intent carries packageCategoryId, otherwise "shop".
			maps.put("from", activity.getIntent().hasExtra("packageCategoryId") ? "recommend" : "shop");
			OnEvent_2_42.onEventWithArgs(activity.getApplicationContext(), eventName, maps);
		}
	}

	/**
	 * True only while the holder's row tag, set on each bind, equals this package; the result
	 * depends on the package class's equals.
	 */
	private boolean isBoundTo(ResourceViewHolder holder, ShopResourcePackageV2 resourcePackage) {
		return resourcePackage.equals(holder.itemView.getTag());
	}

	@Override
	public int getItemCount() {
		return packages.size();
	}

	public int getItemSpaceWidth() {
		return itemSpaceWidth;
	}

	@Override
	public void onUseResource(ShopResourcePackageV2 resourcePackage) {
		if (jumpListener != null) {
			jumpListener.onUseResource(resourcePackage);
		}
		if (activity != null && resourcePackage != null) {
			Map<String, String> parameters = new HashMap<String, String>();
			String key = OnEvent_2_61.getCategoryStringById(resourcePackage.getCategory());
			parameters.put("category", key);
			parameters.put(key, (resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ? resourcePackage.getTitle() : resourcePackage.getEventname()));
			OnEvent_2_61.onEventWithArgs(activity.getApplicationContext(), "shop_thumb_use_click", parameters);
		}
	}

	/**
	 * The adapter's own listener methods, which the ad dialog receives as this adapter: it reports
	 * nothing locked and its unlock never calls the listener back.
	 */
	@Override
	public boolean isResourceLocked(ShopResourcePackageV2 resourcePackage) {
		return false;
	}

	@Override
	public void unLockResource(ShopResourcePackageV2 resourcePackage, OnBoolResultListener listener) {

	}

	@Override
	public boolean canLoadAd() {
		return !AppConfig.getInstance().isVipAds();
	}

	@Override
	public boolean canShowAd() {
		return !AppConfig.getInstance().isVipAds();
	}

	/**
	 * Position parity picks the column. With a gap of 30, an even item gets left 30 and right 15,
	 * an odd item left 15 and right 30, so the middle gap adds up to 30, matching the three gaps
	 * in itemWidth, and every item gets 30 on top.
	 */
	public RecyclerView.ItemDecoration getItemDecoration() {
		return new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				int position = parent.getChildLayoutPosition(view);
				outRect.left = position % 2 == 0 ? itemSpaceWidth : itemSpaceWidth / 2;
				outRect.right = position % 2 == 0 ? itemSpaceWidth / 2 : itemSpaceWidth;
				outRect.top = itemSpaceWidth;
			}
		};
	}

	/**
	 * Looks up the row views once and sizes the image area and title from itemWidth when the
	 * holder is created.
	 */
	class ResourceViewHolder extends RecyclerView.ViewHolder {

		public ImageView mIvImage = null;
		public android.widget.TextView mTvTxtName = null;
		public ImageView mIvTag = null;
		public ImageView mIvStatus = null;
		public ProgressBar mProgressBar = null;
		public View mImageLayout = null;
		public View mViewSpliteLine = null;

		public ResourceViewHolder(View convertView) {
			super(convertView);
			mImageLayout = convertView.findViewById(R.id.rl_image_layout);
			mViewSpliteLine = convertView.findViewById(R.id.view_line_splite);
			// Starts as a square of itemWidth; the bind step later resizes makeup rows.
			final ViewGroup.LayoutParams layoutParams = mImageLayout.getLayoutParams();
			layoutParams.width = layoutParams.height = itemWidth;
			mImageLayout.setLayoutParams(layoutParams);

			mTvTxtName = (TextView) convertView.findViewById(R.id.tv_txtName);
			final ViewGroup.LayoutParams titleLayoutParams = mTvTxtName.getLayoutParams();
			titleLayoutParams.width = itemWidth;
			// The title height keeps a 35:165 ratio to the tile width, for example itemWidth 495
			// gives 495 * 35 / 165 = 105.
			titleLayoutParams.height = itemWidth * 35 / 165;
			mTvTxtName.setLayoutParams(titleLayoutParams);

			mIvImage = (ImageView) convertView.findViewById(R.id.iv_image);
			mIvTag = (ImageView) convertView.findViewById(R.id.iv_tag);
			mIvStatus = (ImageView) convertView.findViewById(R.id.iv_resourece_status);
			mProgressBar = (ProgressBar) convertView.findViewById(R.id.progress);
		}

	}

}
