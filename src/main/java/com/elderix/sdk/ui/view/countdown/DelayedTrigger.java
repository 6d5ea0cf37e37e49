/*
 * Fires a callback once a wall-clock delay has passed since the first pulse after construction or
 * reset. The pulse offset is ignored. The first pulse records System.currentTimeMillis() as the
 * start, and every later pulse at or beyond the delay calls the callback again, until reset clears
 * the start time. create adapts the trigger to report a video start to an ad event listener.
 */
package com.elderix.sdk.ui.view.countdown;

import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.PlaybackListener;

public class DelayedTrigger implements PlaybackListener {
        public interface Callback {
               void onElapsed();
        }

        private long startTime = 0;
        private long delayMs = 0;
        private Callback callback = null;

        public DelayedTrigger(long delayMillis, Callback callback) {
               this.delayMs = delayMillis;
               this.callback = callback;
        }

        public static DelayedTrigger create(long delayMillis, final AdViewFactory.AdEventListener listener) {
               return new DelayedTrigger(delayMillis, new DelayedTrigger.Callback() {
                       @Override
                       public void onElapsed() {
                               if (listener != null) {
                                       listener.onVideoStarted();
                               }
                       }
               });
        }

        @Override
        public void pulse(int millisOffset) {
               long now = System.currentTimeMillis();

               // Zero marks "not started", so this first pulse only records the time and never
               // fires, even with a delay of 0; with that delay the second pulse fires.
               if (this.startTime == 0) {
                       this.startTime = now;
               } else {
                       if (now - this.startTime >= this.delayMs) {
                               if (this.callback != null) {
                                       this.callback.onElapsed();
                               }
                       }
               }
        }

        @Override
        public void reset() {
               this.startTime = 0;
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }
}
