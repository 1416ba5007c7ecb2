package com.pelnovel.pqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class BeepServiceTest {
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	int sounds;

	/** The host plays no media: every sound opened is counted instead. */
	@Before
	public void countSounds() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sounds++;
			return new ShadowMediaPlayer.MediaInfo();
		});
	}

	ServiceController<BeepService> start(String interval, String timeout) {
		prefs.edit().putBoolean("pref_enabledBeep", true)
				.putString("pref_interval", interval).putString("pref_timeout", timeout).commit();
		return Robolectric.buildService(BeepService.class).create().startCommand(0, 1);
	}

	static void wait(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	@Test
	public void beepsEveryFiveSecondsForTimeoutBeepsAfterSilentFirstRun() {
		BeepService service = start("0", "2").get();
		wait(5);
		assertEquals(0, sounds);
		assertTrue(service.wakeLock.isHeld());
		wait(4);
		assertEquals(0, sounds);
		wait(1);
		assertEquals(1, sounds);
		wait(5);
		assertEquals(2, sounds);
		assertTrue(shadowOf(service).isStoppedBySelf());
		wait(600);
		assertEquals(2, sounds);
	}

	@Test
	public void intervalInMinutesAndZeroTimeoutBeepsUntilStopped() {
		ServiceController<BeepService> controller = start("2", "0");
		BeepService service = controller.get();
		// The run at 2 minutes is silent; the first sound comes at 4.
		wait(239);
		assertEquals(0, sounds);
		wait(1 + 120 * 4);
		assertEquals(5, sounds);
		controller.destroy();
		assertFalse(service.wakeLock.isHeld());
		wait(120);
		assertEquals(5, sounds);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void alertOffStopsService() {
		prefs.edit().putBoolean("pref_enabledBeep", false).commit();
		BeepService service = Robolectric.buildService(BeepService.class).create().get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		wait(600);
		assertEquals(0, sounds);
	}
}
