package com.pelnovel.pqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ListView;

import com.pelnovel.pqr.iab.IabResult;
import com.pelnovel.pqr.iab.Purchase;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/** Starts the launcher activity as the launcher does. */
	PreferencesActivity launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(PreferencesActivity.class, launch).setup().get();
	}

	static void click(PreferenceActivity activity, String key) {
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
	}

	/** Picks the colour with value n in the colour list's dialog, as a user does. */
	static void chooseColor(PreferenceActivity activity, int n) {
		click(activity, "pref_color");
		ShadowLooper.idleMainLooper();
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		list.performItemClick(null, n - 1, n - 1);
		ShadowLooper.idleMainLooper();
	}

	int statusBar(Activity activity) {
		return activity.getWindow().getStatusBarColor();
	}

	int color(int id) {
		return app.getResources().getColor(id);
	}

	@Test
	public void opensInSavedColorAndDropsLockedPaidColor() {
		prefs.edit().putString("pref_color", "6").commit();
		assertEquals(color(R.color.blueDark), statusBar(launch()));

		prefs.edit().putString("pref_color", "9").commit();
		assertEquals(color(R.color.blackDark), statusBar(launch()));
		assertEquals("1", prefs.getString("pref_color", null));

		prefs.edit().putString("pref_color", "9").putBoolean("pref_unlockedGreen", true).commit();
		assertEquals(color(R.color.greenDark), statusBar(launch()));
	}

	@Test
	public void choosingFreeColorRestartsInIt() {
		PreferencesActivity activity = launch();
		chooseColor(activity, 3);
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(color(R.color.redDark),
				statusBar(Robolectric.buildActivity(PreferencesActivity.class, restart).setup().get()));
	}

	@Test
	public void lockedColorPreviewsThenPurchaseStaysUnpaid() {
		PreferencesActivity activity = launch();
		chooseColor(activity, 8);
		assertEquals("Color preview", ShadowToast.getTextOfLatestToast());
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) activity.themePreview.getLayoutParams();
		assertEquals(300, params.width);
		assertEquals(300, params.height);
		assertTrue(activity.themePreview.isAttachedToWindow());

		// The tap starts the purchase; the billing stand-in answers not paid.
		activity.themePreview.performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.themePreview.isAttachedToWindow());
		assertEquals("8", ShadowLog.getLogsForTag("FaIlUrE").get(0).msg);
		assertFalse(activity.unlocked(8));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The tapped preview's timeout starts no second purchase; without a tap, the purchase
		// starts after 3 s.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(1, ShadowLog.getLogsForTag("FaIlUrE").size());
		ShadowLog.clear();
		chooseColor(activity, 12);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(activity.themePreview.isAttachedToWindow());
		assertEquals("12", ShadowLog.getLogsForTag("FaIlUrE").get(0).msg);
		assertFalse(activity.unlocked(12));
	}

	@Test
	public void paidResultUnlocksAndRestartsInTheme() {
		PreferencesActivity activity = launch();
		chooseColor(activity, 8);
		activity.themePreview.performClick();
		// Only a test's own call can say paid.
		activity.new PurchaseFinishedListener(8).onIabPurchaseFinished(new IabResult(0, "OK"), new Purchase());
		assertTrue(prefs.getBoolean("pref_unlockedYellow", false));
		assertEquals("Amber theme unlocked!", ShadowToast.getTextOfLatestToast());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(color(R.color.yellowDark),
				statusBar(Robolectric.buildActivity(PreferencesActivity.class, restart).setup().get()));
	}

	@Test
	public void presetsOpenInSavedColorAndUpGoesBack() {
		prefs.edit().putString("pref_color", "5").commit();
		PreferencesActivity activity = launch();
		click(activity, "pref_presets");
		Intent open = shadowOf(activity).getNextStartedActivity();
		PresetPreferencesActivity presets =
				Robolectric.buildActivity(PresetPreferencesActivity.class, open).setup().get();
		assertEquals(color(R.color.tealDark), statusBar(presets));
		String[] defaults = {"Love you too", "K", "Yeah", ":)", "", ""};
		for (int i = 1; i <= 6; i++) {
			assertEquals(defaults[i - 1], ((EditTextPreference) presets.findPreference("pref_p" + i)).getText());
		}
		presets.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(presets.isFinishing());
	}

	@Test
	public void testStartsPopupAndBeep() {
		PreferencesActivity activity = launch();
		click(activity, "pref_test");
		Intent popup = shadowOf(app).getNextStartedService();
		assertEquals(PopupService.class.getName(), popup.getComponent().getClassName());
		assertEquals("This is a test message.", popup.getStringExtra("message"));
		assertEquals("Test", popup.getStringExtra("sender"));
		assertEquals(BeepService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aboutOpensSplash() {
		PreferencesActivity activity = launch();
		click(activity, "pref_about");
		assertEquals(SplashActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void autoReplyNotificationFollowsModeAndSetting() {
		PreferencesActivity activity = launch();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Auto reply mode disabled", title(manager));
		click(activity, "pref_enabledVehicle");
		assertEquals("Auto reply mode enabled", title(manager));
		click(activity, "pref_vehicleNotify");
		assertNull(title(manager));
		launch();
		assertFalse(prefs.getBoolean("pref_vehicleNotify", true));
		click(activity, "pref_enabledVehicle");
		assertNull(title(manager));
		click(activity, "pref_vehicleNotify");
		assertEquals("Auto reply mode disabled", title(manager));
	}

	static String title(NotificationManager manager) {
		Notification n = shadowOf(manager).getNotification(0);
		return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
	}
}
