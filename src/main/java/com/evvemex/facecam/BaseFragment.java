/*
 * Support-library fragment base class that gives subclasses an mView field for their root view.
 */
package com.evvemex.facecam;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {

    protected View mView = null;
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
