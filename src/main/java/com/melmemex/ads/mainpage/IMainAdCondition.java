package com.melmemex.ads.mainpage;

import com.melmemex.ads.IAdCondition;

/** The home screen's ad gate, with a per-slot load check on top of the general one. */
public interface IMainAdCondition extends IAdCondition {
    /** Whether the given slot may load now. */
    boolean canLoadAd(int adId);
}
