/*
 * Passes a fragment's lifecycle callbacks on to one optional listener and carries one value of
 * type T alongside. Each override first runs the framework method and then notifies the listener,
 * so the listener sees each stage after the fragment has handled it.
 */
package com.melmemex.base;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * 生命周期 Fragment
 */
public class LifeCycleFragment<T> extends Fragment {

    /**
     * 数据
     */
    protected T data = null;
    /**
     * Only one listener is held: addLifecycleListener replaces any earlier one, and null turns
     * notifications off.
     */
    private LifecycleListener mLifecycleListener = null;

    public interface LifecycleListener {

        void onCreate();

        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();
    }

    public LifeCycleFragment() {
    }

    /**
     * Overwrites the value without releasing the old one; subclasses that own resources, such as
     * the billing fragment, clean up themselves.
     */
    public void addData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void addLifecycleListener(LifecycleListener listener) {
        mLifecycleListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mLifecycleListener != null) {
            mLifecycleListener.onCreate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mLifecycleListener != null) {
            mLifecycleListener.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLifecycleListener != null) {
            mLifecycleListener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLifecycleListener != null) {
            mLifecycleListener.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mLifecycleListener != null) {
            mLifecycleListener.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLifecycleListener != null) {
            mLifecycleListener.onDestroy();
        }
    }

}
