/*
 * Stand-in for the CloudMobi (cloudtech) SDK (not the real SDK): it has no ad to give, so every
 * request calls back onAdviewGotAdFail on the main thread with a "no fill" message, as the real SDK
 * does when no ad fills.
 */
package com.cloudtech.ads.vo;

/** The data of a native ad; never handed out by this stand-in. */
public class AdsNativeVO {
}
