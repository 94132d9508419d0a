package com.renvevel.aiproforremote.activity;

/**
 * Player of a camera video from its HTTP URL, opened by the Dvr*Adapters on every platform but
 * MODEL[2], with the same extras and play list as CloudLivePayerAct, whose screen it is.
 */
public class PlaybackActivity extends CloudLivePayerAct {
}
