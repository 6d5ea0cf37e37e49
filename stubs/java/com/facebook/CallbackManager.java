/*
 * Stand-in for the Facebook SDK's sign-in (not the real SDK): 
 * holds the callbacks that wait for a sign-in's outcome.
 */
package com.facebook;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Callbacks();
        }
    }

    /** The callbacks of one manager; the stand-in's LoginManager answers them. */
    class Callbacks implements CallbackManager {
        public final List<FacebookCallback<?>> callbacks = new ArrayList<>();

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // the stand-in's sign-in has no dialog activity: its outcome goes to the callbacks directly
            return false;
        }
    }
}
