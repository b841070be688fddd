// Stand-in for the StartApp ad SDK: the app's calls reach it, no ad service is contacted.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

	public static void init(Context context, String appId, boolean returnAds) {
		Log.i("StartApp", "init");
	}
}
