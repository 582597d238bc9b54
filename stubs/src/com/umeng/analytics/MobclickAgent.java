package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics service: the app reports its screens' resume and pause to it;
 * here nothing is sent anywhere.
 */
public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
