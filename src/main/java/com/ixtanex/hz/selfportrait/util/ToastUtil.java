package com.ixtanex.hz.selfportrait.util;

/** The editor's short toasts: those of com.melmemex.util.ToastUtil. */
public class ToastUtil extends com.melmemex.util.ToastUtil {
}
