package com.ixtanex.hz.selfportrait.util;

/** Error logs and the time a named step takes: com.melmemex.util.LogUtil. */
public class LogUtil extends com.melmemex.util.LogUtil {
}
