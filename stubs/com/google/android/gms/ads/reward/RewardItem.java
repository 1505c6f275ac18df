/*
 * Stand-in for the ad service's reward: the game screens only receive it, so it carries nothing.
 */
package com.google.android.gms.ads.reward;

public class RewardItem {
}
