/*
 * Implemented by lists that show shop resources; the caller passes the list together with its
 * category.
 */
package com.melmemex.filter.ui;

import com.melmemex.base.ResourceInfo;

import java.util.List;

/**
 * A resource list that takes the shop's recommended resources of one category when they arrive.
 */
public interface IRecommendResource {
    void onShopResourceInfoAttached(List<ResourceInfo> list, int category);
}
