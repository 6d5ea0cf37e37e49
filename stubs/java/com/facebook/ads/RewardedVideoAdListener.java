/*
 * Stand-in for the Facebook Audience Network SDK (not the real SDK): the rewarded video's callbacks,
 * which RewardedVideoAd calls on the main thread when it fills and when its video is shown to the end.
 */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
