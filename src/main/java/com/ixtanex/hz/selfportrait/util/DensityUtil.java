/*
 * Provides the density helpers of com.melmemex.util.DensityUtil under this package, adding
 * nothing.
 */
package com.ixtanex.hz.selfportrait.util;

public class DensityUtil extends com.melmemex.util.DensityUtil {
}
