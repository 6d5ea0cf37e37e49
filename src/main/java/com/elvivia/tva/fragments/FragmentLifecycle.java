package com.elvivia.tva.fragments;

/**
 *
 * Interface that helps to lifecycle of Fragment.
 */
public interface FragmentLifecycle {
    /**
     * This method is called when fragment is resumed
     */
    public void onResumeFragment();

    /**
     * This method is called when fragment is paused
     */
    public void onPauseFragment();
}
