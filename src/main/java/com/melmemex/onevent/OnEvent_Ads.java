/*
 * Empty class that declares no event constants.
 */
package com.melmemex.onevent;

public class OnEvent_Ads {
}
