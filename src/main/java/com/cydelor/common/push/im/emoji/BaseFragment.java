/*
 * Base for fragments in this package: newInstance builds a fragment by reflection from its class
 * and attaches the given arguments, and onCreate copies those arguments into args for subclasses.
 */
package com.cydelor.common.push.im.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    protected Bundle args;

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T newInstance(Class clazz, Bundle args) {

        Fragment fragment = null;
        try {
            // Needs a public no-argument constructor on clazz; the result is cast to whatever T
            // the caller expects.
            fragment = (Fragment) clazz.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        fragment.setArguments(args);
        return (T) fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
    }
}
