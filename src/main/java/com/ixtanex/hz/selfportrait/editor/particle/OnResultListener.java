package com.ixtanex.hz.selfportrait.editor.particle;

/**
 * 接受执行结果
 */
public interface OnResultListener<T> {
    /**
     * 执行结果的回调方法
     */
    void onResultAttached(T result);
}
