package com.lorvono.wifi.router.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts MainActivity the way the launcher does, from the manifest's launch intent. */
	private static MainActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static int icon(MainActivity activity) {
		ImageView toggle = activity.findViewById(R.id.toggleButton1);
		return shadowOf(toggle.getDrawable()).getCreatedFromResId();
	}

	private static View progress(MainActivity activity) {
		return activity.findViewById(R.id.progressBar1);
	}

	@Test
	public void launchShowsMainScreenWithHotspotOff() {
		MainActivity activity = launch();

		assertEquals(R.drawable.off, icon(activity));
		assertEquals(View.GONE, progress(activity).getVisibility());
		assertTrue(activity.findViewById(R.id.toggleButton1).isEnabled());
	}
}
