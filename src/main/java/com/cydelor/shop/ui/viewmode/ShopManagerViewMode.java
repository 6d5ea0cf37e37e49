/*
 * Hosts the shop manager page: a titled screen with a back button and a ShopCategoryLayout pager
 * with its banner off, driven by a ShopManagerPagePresenterImpl. Category clicks update
 * mCurrentCategory, move the pager and ask the presenter for that category's resources. The
 * presenter reports lists back through onShopResourceInfoAttached, which posts the layout update
 * to the handler's thread. The constructor sets the default index before building views and
 * registers this listener before calling initialize.
 */
package com.cydelor.shop.ui.viewmode;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopManagerPagePresenterImpl;
import com.cydelor.shop.extension.view.IShopViews;
import com.cydelor.shop.model.Constant;
import com.cydelor.shop.ui.wideget.ShopCategoryLayout;

import java.util.List;

public class ShopManagerViewMode extends BaseViewMode implements IShopViews.IShopManagerPageView,ShopCategoryLayout.OnItemClickListener {
	private static final String TAG = "ShopViewMode";
	/**
	 * Starting category, passed to ShopCategoryLayout.setDefaultIndex before the views are built;
	 * later changed by clicks and by the presenter.
	 */
	public int mCurrentCategory = 4;
	private ShopManagerPagePresenterImpl mShopManagerPagePresenter = null;
	/**
	 * Bound to the looper of the thread that constructs this object; resource lists are applied to
	 * the layout on that thread.
	 */
	private Handler mHandler = new Handler();
	private TextView mTvTitle = null;
	private ShopCategoryLayout mShopCategoryLayout = null;
	private FragmentManager mFragmentManger;
	public ShopManagerViewMode(Activity activity,FragmentManager fm) {
		super(activity);
		mFragmentManger = fm;
		ShopCategoryLayout.setDefaultIndex( mCurrentCategory );
		initControl();
		mShopManagerPagePresenter = new ShopManagerPagePresenterImpl( activity );
		// Registered before initialize, so results produced during initialization reach this view.
		mShopManagerPagePresenter.registeListener( this );
		mShopManagerPagePresenter.initialize();
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void destroy() {
		super.destroy();
	}
	private void initControl(){
		rootView = LayoutInflater.from(activity).inflate(R.layout.view_mode_manager_shop, null );
		mTvTitle = (TextView)rootView.findViewById(R.id.tv_download_title);
		mTvTitle.setText(R.string.mainact_str_shop);
		mShopCategoryLayout = (ShopCategoryLayout)rootView.findViewById(R.id.shop_category_layout);
		mShopCategoryLayout.enableBanner( false );
		mShopCategoryLayout.initFragmentViewPager( mFragmentManger, Constant.SHOP_VIEW_MODE_MANAGER);
		mShopCategoryLayout.setOnItemClickListener( this );
		rootView.findViewById(R.id.iv_download_title_back).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
		// The ripple background for the back button is set only on Lollipop and up.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			rootView.findViewById(R.id.iv_download_title_back).setBackgroundResource(R.drawable.ripper_round_shop_bg);
		}
	}
	
	@Override
	public void onItemClick(ShopCategoryLayout.CategoryItem item, int index) {
		// Dispatches on the item's category value, not on its position index.
		onItemClick( item.category );
	}
	@Override
	public void postCurrentCategory(int category) {
		// Only records the category; the pager and the loaded resources are left as they are.
		mCurrentCategory = category;
	}
	
	private void onItemClick( int category  ){
		mCurrentCategory = category;
		mShopCategoryLayout.setCurrentItem( category );
		mShopManagerPagePresenter.requestReources( mCurrentCategory  );
	}
	
	@Override
	public void onShopResourceInfoAttached(final List<ShopResourcePackageV2> resourcePackages,final int currentCategoryId) {
		// A null list is dropped without touching the layout.
		if(resourcePackages!= null){
			mHandler.post( new Runnable() {
				
				@Override
				public void run() {
					mShopCategoryLayout.updateDate(resourcePackages,currentCategoryId);
				}
			});
		}
	}
}
