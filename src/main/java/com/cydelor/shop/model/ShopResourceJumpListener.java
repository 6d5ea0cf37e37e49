/*
 * Callbacks to check whether a shop package is locked, unlock it with the outcome sent to a
 * listener, and use it.
 */
package com.cydelor.shop.model;

import com.melmemex.base.OnBoolResultListener;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

public interface ShopResourceJumpListener {
  boolean isResourceLocked(final ShopResourcePackageV2 info);

  void unLockResource(final ShopResourcePackageV2 info, final OnBoolResultListener listener);

  void onUseResource(final ShopResourcePackageV2 info);

}
