/*
 * Drives MainActivity in Robolectric and checks the hotspot toggle, the Configure Router dialog
 * and the back key against what the phone reports. Tests launch through the manifest, then may
 * swap the activity's WIFI_SERVICE for a HotspotSwitch that records switch requests. Ad calls are
 * counted through log lines the ad SDK classes write under one tag, one line per call named after
 * the method. Taps and the three-second wait are played out by idling the main looper, so each
 * check runs only after posted work has finished.
 */
package com.lorvono.wifi.router.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** A phone whose hotspot is on. */
	@Implements(WifiManager.class)
	public static class HotspotOnWifiManager extends ShadowWifiManager {
		/**
		 * Replaces the shadow's answer so the activity sees the hotspot on from its first read,
		 * before any test code runs.
		 */
		@Implementation
		protected boolean isWifiApEnabled() {
			return true;
		}
	}

	/** A phone from before Android 8, whose WifiManager still has the hidden setWifiApEnabled. */
	public static class HotspotSwitch extends WifiManager {
		/**
		 * Hotspot state as the activity last set it; false until a switch succeeds.
		 */
		boolean apOn;
		/**
		 * When true, a switch request leaves apOn as it was and reports failure.
		 */
		boolean refuse;

		HotspotSwitch(Context context) {
			// IWifiManager.Default is the framework's default implementation of the service
			// interface, so the base WifiManager needs no running Wi-Fi service.
			super(context, new IWifiManager.Default(), Looper.getMainLooper());
		}

		public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
			apOn = refuse ? apOn : enabled;
			return !refuse;
		}

		@Override
		public boolean isWifiApEnabled() {
			return apOn;
		}
	}

	private static HotspotSwitch giveHotspotSwitch(MainActivity activity) {
		HotspotSwitch phone = new HotspotSwitch(activity);
		ShadowContextImpl base = Shadow.extract(activity.getBaseContext());
		// Only calls made after this line see the switch; at launch the activity still got the
		// default shadowed WifiManager, which is why the icon starts off.
		base.setSystemService(Context.WIFI_SERVICE, phone);
		return phone;
	}

	/** Starts MainActivity the way the launcher does, from the manifest's launch intent. */
	private static MainActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails early if the manifest's launcher entry stops pointing at MainActivity; setup()
		// then runs create, start and resume.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// The click is posted on ACTION_UP, so the looper must run before any effect of the tap
		// can be checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForTimer() {
		// 100 ms past the three seconds the tests expect, so a callback delayed by exactly 3000 ms
		// has already run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
	}

	private static int icon(MainActivity activity) {
		ImageView toggle = activity.findViewById(R.id.toggleButton1);
		// Yields the drawable's resource id, so the icon can be compared with R.drawable.on or
		// R.drawable.off.
		return shadowOf(toggle.getDrawable()).getCreatedFromResId();
	}

	private static View progress(MainActivity activity) {
		return activity.findViewById(R.id.progressBar1);
	}

	private static long adRequests(String member) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StartApp");
		// Counts log lines whose message equals the method name, e.g. two showAd calls give 2.
		return logs.stream().filter(item -> item.msg.equals(member)).count();
	}

	private static AlertDialog openConfigureRouter(MainActivity activity) {
		ViewGroup app = activity.findViewById(R.id.app);
		// Taps every Button directly under R.id.app; if there were several, each would be tapped,
		// and only the last dialog shown is returned.
		for (int i = 0; i < app.getChildCount(); i++) {
			if (app.getChildAt(i) instanceof Button) {
				tap(app.getChildAt(i));
			}
		}
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void launchShowsMainScreenWithHotspotOff() {
		MainActivity activity = launch();

		assertEquals(R.drawable.off, icon(activity));
		assertEquals(View.GONE, progress(activity).getVisibility());
		assertTrue(activity.findViewById(R.id.toggleButton1).isEnabled());
	}

	@Test
	@Config(shadows = HotspotOnWifiManager.class)
	public void launchShowsOnWhenPhoneReportsHotspotOn() {
		MainActivity activity = launch();

		assertTrue(MainActivity.isApOn(activity));
		assertEquals(R.drawable.on, icon(activity));
	}

	@Test
	public void toggleWaitsThreeSecondsThenShowsRequestedState() {
		MainActivity activity = launch();
		HotspotSwitch wifi = giveHotspotSwitch(activity);
		wifi.setWifiEnabled(true);
		View toggle = activity.findViewById(R.id.toggleButton1);

		tap(toggle);
		// One toggle tap is expected to request exactly one ad.
		assertEquals(1, adRequests("showAd"));
		assertFalse(toggle.isEnabled());
		assertEquals(View.VISIBLE, progress(activity).getVisibility());
		assertFalse(wifi.isWifiEnabled());
		// True only if the activity passed enabled=true to setWifiApEnabled.
		assertTrue(wifi.apOn);

		waitForTimer();
		assertTrue(toggle.isEnabled());
		assertEquals(View.GONE, progress(activity).getVisibility());
		assertEquals(R.drawable.on, icon(activity));

		tap(toggle);
		waitForTimer();
		assertFalse(wifi.apOn);
		assertEquals(R.drawable.off, icon(activity));
	}

	@Test
	public void toggleKeepsTheIconWhenThePhoneRefusesTheSwitch() {
		MainActivity activity = launch();
		View toggle = activity.findViewById(R.id.toggleButton1);

		// Set before the tap: apOn stays false and the call returns false, so the icon is expected
		// to stay off.
		giveHotspotSwitch(activity).refuse = true;
		tap(toggle);
		waitForTimer();
		assertEquals(R.drawable.off, icon(activity));
	}

	@Test
	public void tapDuringTheWaitIsIgnored() {
		MainActivity activity = launch();
		giveHotspotSwitch(activity);
		View toggle = activity.findViewById(R.id.toggleButton1);

		tap(toggle);
		// Lands inside the wait; had it counted, a second switch would turn the hotspot back off
		// and log a second showAd.
		tap(toggle);
		waitForTimer();

		assertEquals(1, adRequests("showAd"));
		assertEquals(R.drawable.on, icon(activity));
	}

	@Test
	public void configureRouterOkOpensTetherSettings() {
		MainActivity activity = launch();

		AlertDialog dialog = openConfigureRouter(activity);
		ShadowAlertDialog shadow = shadowOf(dialog);
		assertEquals(1, adRequests("showAd"));
		assertTrue(dialog.isShowing());
		assertEquals("Configure Router", shadow.getTitle().toString());
		assertTrue(shadow.getMessage().toString().contains("2. Click on \"Configure/Setup Wi-Fi Hotspot\""));
		assertEquals(R.drawable.ic_launcher, shadow.getIconId());

		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("com.android.settings", "com.android.settings.TetherSettings"),
				started.getComponent());
	}

	@Test
	public void configureRouterCancelClosesAndAsksForAnotherAd() {
		MainActivity activity = launch();

		AlertDialog dialog = openConfigureRouter(activity);
		tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));

		assertFalse(dialog.isShowing());
		// One ad on opening the dialog, one more on Cancel.
		assertEquals(2, adRequests("showAd"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backHandsOverToTheAdSdkThenFinishes() {
		MainActivity activity = launch();

		// Both the down and the up event are sent, since the back press only completes on the up
		// event.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		assertEquals(1, adRequests("onBackPressed"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void configApStateFailsWhereTheHiddenMethodIsMissing() {
		MainActivity activity = launch();

		// No HotspotSwitch is installed, so the activity works with the framework WifiManager,
		// which the test expects to lack setWifiApEnabled, and configApState is expected to return
		// false.
		assertFalse(MainActivity.configApState(activity));
	}
}
