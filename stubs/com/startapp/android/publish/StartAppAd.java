// Stand-in for the StartApp ad SDK: logs each request and shows no ad.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

	public static void showAd(Context context) {
		Log.i("StartApp", "showAd");
	}

	public static void onBackPressed(Context context) {
		Log.i("StartApp", "onBackPressed");
	}
}
