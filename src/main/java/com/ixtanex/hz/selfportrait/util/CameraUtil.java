package com.ixtanex.hz.selfportrait.util;

/** The camera helpers of com.melmemex.util.CameraUtil. */
public class CameraUtil extends com.melmemex.util.CameraUtil {
}
