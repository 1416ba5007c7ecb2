package com.pelnovel.pqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class AutoReplyTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	void reply() {
		Robolectric.buildService(VehicleReplyService.class, PopupServiceTest.sms("Ann", "5551234", "Where are you?"))
				.create().startCommand(0, 1);
	}

	@Test
	public void autoReplySendsReplyAndReadsMessageAloud() {
		prefs.edit().putBoolean("pref_enabledVehicle", true).putString("pref_reply", "Driving, later").commit();
		reply();
		assertEquals("5551234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Driving, later", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals("Message from Ann, Where are you?",
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		assertEquals(VehicleReplyService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void modeOffOrNoReplySendsNothingAndReadingOffIsSilent() {
		prefs.edit().putBoolean("pref_readMessage", false).commit();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		reply();
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
		prefs.edit().putBoolean("pref_enabledVehicle", true).commit();
		reply();
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	String title() {
		return PreferencesActivityTest.title(manager);
	}

	/** Taps the posted notification: its intent starts the service that it names. */
	void tap() {
		Intent intent = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(VehicleNotificationService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(VehicleNotificationService.class, intent).create();
	}

	@Test
	public void bootPostsNotificationAndTapsFlipMode() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals("Vehicle mode disabled", title());
		tap();
		assertTrue(prefs.getBoolean("pref_enabledVehicle", false));
		assertEquals("Auto reply mode enabled", title());
		tap();
		assertFalse(prefs.getBoolean("pref_enabledVehicle", true));
		assertEquals("Auto reply mode disabled", title());

		prefs.edit().putBoolean("pref_enabledVehicle", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals("Vehicle mode enabled", title());
	}

	@Test
	public void notificationSettingOffPostsAndFlipsNothing() {
		prefs.edit().putBoolean("pref_vehicleNotify", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertNull(title());
		Robolectric.buildService(VehicleNotificationService.class).create();
		assertFalse(prefs.getBoolean("pref_enabledVehicle", false));
		assertNull(title());
	}
}
