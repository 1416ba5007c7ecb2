package com.pelnovel.pqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void splashShrinksLogoThenOpensAbout() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
		ImageView logo = (ImageView) splash.findViewById(R.id.pelnovel);
		assertEquals(R.drawable.pelnovel, shadowOf(logo.getDrawable()).getCreatedFromResId());
		ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, logo.getVisibility());
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, logo.getVisibility());
		Intent about = shadowOf(splash).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	AboutActivity about() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		return about;
	}

	@Test
	public void aboutShowsAppInAppColors() {
		AboutActivity about = about();
		android.content.res.Resources res = about.getResources();
		assertEquals(res.getString(R.string.app_name), ((TextView) about.findViewById(R.id.about1)).getText());
		assertEquals(res.getString(R.string.about), ((TextView) about.findViewById(R.id.about2)).getText());
		assertEquals(res.getString(R.string.app_version), ((TextView) about.findViewById(R.id.ver)).getText());
		assertEquals(res.getColor(R.color.appThemeDark), about.getWindow().getStatusBarColor());
		assertEquals(res.getColor(R.color.appTheme), about.getWindow().getNavigationBarColor());
	}

	@Test
	public void easterEggShowsImageWithSoundUntilTapped() {
		AboutActivity about = about();
		about.findViewById(R.id.ver).performClick();
		ShadowLooper.idleMainLooper();
		List<String> toasts = Arrays.asList(
				"You thought Doge wouldn't appear on this app. Much mislead.", "Yee", "Illuminati confirmed");
		assertTrue(toasts.contains(ShadowToast.getTextOfLatestToast()));
		assertTrue(about.ivEaster.isAttachedToWindow());
		assertTrue(about.mp.isPlaying());
		about.ivEaster.performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(about.ivEaster.isAttachedToWindow());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(about.mp).getState());
	}

	@Test
	public void longPressAsksPasswordAndWrongOneUnlocksNothing() {
		AboutActivity about = about();
		about.findViewById(R.id.ver).performClick();
		ShadowLooper.idleMainLooper();
		about.ivEaster.performLongClick();
		ShadowLooper.idleMainLooper();
		assertFalse(about.ivEaster.isAttachedToWindow());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(about.alertTitle, shadowOf(dialog).getTitle());
		EditText password = (EditText) shadowOf(dialog).getView();
		password.setText("guess");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("pref_unlockedYellow", false));
		assertFalse(new PreferencesActivityTest().launch().unlocked(12));
	}
}
