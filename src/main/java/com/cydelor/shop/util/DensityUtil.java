package com.cydelor.shop.util;

/**
 * Converts density-independent pixels to pixels for the shop's views.
 */
public class DensityUtil extends com.melmemex.util.DensityUtil {
}
