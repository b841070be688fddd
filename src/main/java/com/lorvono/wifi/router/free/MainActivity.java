/*
 * Toggles the device's Wi-Fi hotspot from one image button and shows ads from an ad library around
 * user actions. onCreate reads the current hotspot state through a hidden WifiManager method and
 * sets the icon. Each tap flips isRouterOn, disables the button, shows a progress bar, turns
 * station Wi-Fi off and asks the hidden setWifiApEnabled call to switch the hotspot. A
 * three-second CountDownTimer then re-enables the button and draws the icon from isRouterOn. set
 * opens a dialog that can jump to the system tethering settings screen.
 */
package com.lorvono.wifi.router.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.lang.reflect.Method;

public class MainActivity extends Activity {

	Context context;
	ImageView imgWifiToggle;
	ProgressBar progressBar1;
	/**
	 * Holds the hotspot state the UI shows; onCreate seeds it from isApOn, and a tap flips it
	 * before the request's result is known.
	 */
	boolean isRouterOn = false;
	CountDownTimer cdT, pbTimer;
	RelativeLayout rlapp;
	RelativeLayout rlsplash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		context = this;
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		isHotSpotOn = false;
		imgWifiToggle = findViewById(R.id.toggleButton1);
		progressBar1 = findViewById(R.id.progressBar1);
		rlapp = findViewById(R.id.app);

		if (isApOn(context)) {
			isRouterOn = true;
			imgWifiToggle.setImageResource(R.drawable.on);
		} else {
			isRouterOn = false;
			imgWifiToggle.setImageResource(R.drawable.off);
		}

		// Runs 3000 ms with 1000 ms ticks, and only onFinish does work, so the spinner stays up
		// for the full three seconds whatever the request's outcome.
		pbTimer = new CountDownTimer(3000, 1000) {
			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				imgWifiToggle.setEnabled(true);
				progressBar1.setVisibility(View.GONE);
				// The icon follows the requested state in isRouterOn, put back when the request
				// failed, not a fresh isApOn check.
				if (isRouterOn) {
					imgWifiToggle.setImageResource(R.drawable.on);
				} else {
					imgWifiToggle.setImageResource(R.drawable.off);
				}

			}
		};

		imgWifiToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StartAppAd.showAd(MainActivity.this);
				// Further taps are ignored until pbTimer's onFinish re-enables the button.
				imgWifiToggle.setEnabled(false);
				if (isRouterOn) {
					isRouterOn = false;
				} else {
					isRouterOn = true;
				}
				progressBar1.setVisibility(View.VISIBLE);
				pbTimer.start();
				WifiManager wifimanager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				if (wifimanager.isWifiEnabled()) {
					wifimanager.setWifiEnabled(false);
				}

				// Example: the hotspot is off and isRouterOn is false. The tap sets it to true,
				// the hidden call returns false, so it reverts to false and onFinish draws the off
				// icon.
				if (!configApState(context)) {
					isRouterOn = !isRouterOn;
				}
			}
		});

	}

	/**
	 * Shows an ad, then a dialog with password-change steps. OK opens the system TetherSettings
	 * activity by explicit component name, and Cancel dismisses the dialog and shows another ad.
	 */
	public void set(View v) {
		StartAppAd.showAd(this);
		AlertDialog.Builder settingAlert = new AlertDialog.Builder(context);
		settingAlert.setIcon(R.drawable.ic_launcher);
		settingAlert.setTitle("Configure Router");
		settingAlert.setMessage("To change Password, follow the steps:\n\n"
				+ "1. Press OK\n" + "2. Click on \"Configure/Setup Wi-Fi Hotspot\""
				+ "\n" + "3. Change Password" + "\n" + "4. Click Save");
		settingAlert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						StartAppAd.showAd(MainActivity.this);
					}
				});
		settingAlert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent();
						ComponentName cn = new ComponentName("com.android.settings",
								"com.android.settings.TetherSettings");
						i.setComponent(cn);

						startActivity(i);
					}
				});

		settingAlert.show();
	}

	/**
	 * Returns the hidden call's result, or false when it throws. It does not confirm the hotspot's
	 * new state.
	 */
	public static boolean configApState(Context context) {
		WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration wificonfiguration = null;
		try {
			if (isApOn(context)) { // check whether wifi hotspot on or off
				wifimanager.setWifiEnabled(false);
			}
			// setWifiApEnabled is a hidden API, so it is reached through reflection
			@SuppressWarnings("rawtypes")
			Class[] paramTypes = new Class[2];
			paramTypes[0] = WifiConfiguration.class;
			paramTypes[1] = boolean.class;
			Method method = wifimanager.getClass().getMethod("setWifiApEnabled",
					paramTypes);

			// The target state is the opposite of isApOn, read again after station Wi-Fi may have
			// been turned off, so the call toggles the hotspot. The cast unboxes the hidden
			// method's Boolean result.
			return (Boolean) method.invoke(wifimanager, wificonfiguration, !isApOn(context));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isApOn(Context context) {
		WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
			// getDeclaredMethod finds only methods declared on WifiManager's runtime class, not
			// inherited ones, and setAccessible allows a non-public one to be invoked. Any
			// Throwable, including a missing method, yields false, so callers cannot tell "off"
			// from "unknown".
			Method method = wifimanager.getClass().getDeclaredMethod(
					"isWifiApEnabled");
			method.setAccessible(true);
			return (Boolean) method.invoke(wifimanager);
		} catch (Throwable ignored) {
		}
		return false;
	}

	
	boolean isHotSpotOn;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items leaves the options menu empty.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Lets the ad library handle the back press before the default handling finishes the
		// activity.
		StartAppAd.onBackPressed(this);
		super.onBackPressed();
	}

}
