package com.pelnovel.pqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PopupServiceTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	PopupService service;

	static Intent sms(String sender, String number, String message) {
		return new Intent(RuntimeEnvironment.getApplication(), PopupService.class)
				.putExtra("sender", sender).putExtra("contact", sender)
				.putExtra("senderNum", number).putExtra("message", message);
	}

	/**
	 * Creates the service on a base context whose outer context is the service, as the system
	 * does, so that the views it inflates reach its handlers through android:onClick.
	 */
	PopupService start(Intent intent) {
		service = new PopupService();
		Context base = app.createConfigurationContext(app.getResources().getConfiguration());
		ReflectionHelpers.callInstanceMethod(base, "setOuterContext", from(Context.class, service));
		ReflectionHelpers.callInstanceMethod(Service.class, service, "attach", from(Context.class, base),
				from(ActivityThread.class, null), from(String.class, "PopupService"),
				from(IBinder.class, null), from(Application.class, app), from(Object.class, null));
		service.onCreate();
		service.onStartCommand(intent, 0, 1);
		return service;
	}

	PopupService popup() {
		return start(sms("Ann", "5551234", "See you at six"));
	}

	static List<View> windows() {
		WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
	}

	static View shown(int id) {
		return windows().get(0).findViewById(id);
	}

	int color(int id) {
		return app.getResources().getColor(id);
	}

	static int background(int id) {
		return ((GradientDrawable) shown(id).getBackground()).getColor().getDefaultColor();
	}

	ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	void assertClosed() {
		assertEquals(PopupService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(BeepService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	void assertOpen() {
		assertNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void showsOverlayWithHiddenMessageInColor() {
		prefs.edit().putString("pref_color", "6").commit();
		popup();
		assertEquals(1, windows().size());
		assertEquals("From Ann", text(R.id.popupFrom));
		assertEquals("5551234", text(R.id.popupSenderNum));
		assertEquals("Tap to show message", text(R.id.popupMessage));
		assertEquals(0xFF0000FF, ((TextView) shown(R.id.popupMessage)).getCurrentTextColor());
		assertEquals(color(R.color.blue), background(R.id.popupLayout));
		assertEquals(color(R.color.blueDark), background(R.id.popupField));
	}

	@Test
	public void colorsRulesCompactLayoutAndDisabledPopup() {
		// A paid colour shows only when unlocked; otherwise black.
		prefs.edit().putString("pref_color", "9").putBoolean("pref_hide", false).commit();
		popup();
		assertEquals(color(R.color.black), background(R.id.popupLayout));
		assertEquals("See you at six", text(R.id.popupMessage));
		service.onDestroy();
		assertTrue(windows().isEmpty());

		prefs.edit().putBoolean("pref_unlockedGreen", true).putBoolean("pref_compact", true).commit();
		popup();
		assertEquals(color(R.color.green), background(R.id.popupLayout));
		assertNull(shown(R.id.popupPreset1));
		service.onDestroy();

		prefs.edit().putBoolean("pref_enabled", false).commit();
		popup();
		assertTrue(windows().isEmpty());
		assertClosed();
	}

	@Test
	public void tapShowsMessageThenCopiesIt() {
		popup();
		shown(R.id.popupMessage).performClick();
		assertEquals("See you at six", text(R.id.popupMessage));
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertFalse(clipboard.hasPrimaryClip());
		shown(R.id.popupMessage).performClick();
		assertEquals("See you at six", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Copied message", ShadowToast.getTextOfLatestToast());

		prefs.edit().putBoolean("pref_copy", false).commit();
		clipboard.clearPrimaryClip();
		shown(R.id.popupMessage).performClick();
		assertFalse(clipboard.hasPrimaryClip());
	}

	@Test
	public void presetsShowAndSendAtOnceOrAppend() {
		popup();
		assertEquals("Love you too", text(R.id.popupPreset1));
		assertEquals(":)", text(R.id.popupPreset4));
		assertEquals(0, shown(R.id.popupPreset5).getLayoutParams().height);
		assertEquals(0, shown(R.id.popupPreset6).getLayoutParams().height);
		assertTrue(shown(R.id.popupPreset3).getLayoutParams().height != 0);

		field().setText("ok");
		shown(R.id.popupPreset2).performClick();
		assertEquals("ok K", field().getText().toString());
		assertOpen();

		field().setText("");
		shown(R.id.popupPreset3).performClick();
		assertEquals("5551234", lastSms().getDestinationAddress());
		assertEquals("Yeah", lastSms().getText());
		assertClosed();

		prefs.edit().putBoolean("pref_instant", false).commit();
		shown(R.id.popupPreset2).performClick();
		assertEquals(" K", field().getText().toString());
		assertOpen();
	}

	static EditText field() {
		return (EditText) shown(R.id.popupField);
	}

	@Test
	public void sendSendsTypedReplyOrReportsFailure() {
		popup();
		field().setText("On my way");
		shown(R.id.popupSend).performClick();
		assertEquals("5551234", lastSms().getDestinationAddress());
		assertEquals("On my way", lastSms().getText());
		assertEquals("Sent", ShadowToast.getTextOfLatestToast());
		assertClosed();

		field().setText("");
		shown(R.id.popupSend).performClick();
		assertEquals("Send failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buttonsOpenSmsAppCallAndClose() {
		popup();
		shown(R.id.popupLaunch).performClick();
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:", sms.getDataString());
		assertClosed();

		shown(R.id.popupSenderNum).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551234", call.getDataString());
		assertClosed();

		prefs.edit().putBoolean("pref_callnau", false).commit();
		shown(R.id.popupSenderNum).performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
		assertClosed();

		prefs.edit().putBoolean("pref_call", false).putBoolean("pref_close", false).commit();
		shown(R.id.popupSenderNum).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		windows().get(0).performClick();
		assertOpen();
		shown(R.id.popupClose).performClick();
		assertClosed();

		prefs.edit().putBoolean("pref_close", true).commit();
		windows().get(0).performClick();
		assertClosed();
	}

	@Test
	public void moreMessagesJoinOrQueueEachWithItsOwnSender() {
		popup();
		service.onStartCommand(sms("Ann", "5551234", "or seven"), 0, 2);
		assertEquals("Tap to show message", text(R.id.popupMessage));
		service.onStartCommand(sms("Bob", "5559876", "Call me"), 0, 3);
		service.onStartCommand(sms("Cat", "5554321", "Hi"), 0, 4);
		assertEquals(1, windows().size());
		assertEquals("From Ann", text(R.id.popupFrom));
		shown(R.id.popupMessage).performClick();
		assertEquals("See you at six | or seven", text(R.id.popupMessage));
		field().setText("Later");
		shown(R.id.popupSend).performClick();
		assertEquals("5551234", lastSms().getDestinationAddress());
		assertOpen();

		// The newest comes next.
		assertEquals("From Cat", text(R.id.popupFrom));
		field().setText("Soon");
		shown(R.id.popupSend).performClick();
		assertEquals("5554321", lastSms().getDestinationAddress());
		assertEquals("Soon", lastSms().getText());
		assertOpen();

		assertEquals(1, windows().size());
		assertEquals("From Bob", text(R.id.popupFrom));
		shown(R.id.popupMessage).performClick();
		assertEquals("Call me", text(R.id.popupMessage));
		// Cat's popup is gone, so Cat's next message queues a new one.
		service.onStartCommand(sms("Cat", "5554321", "Hello?"), 0, 5);
		shown(R.id.popupSenderNum).performClick();
		assertEquals("tel:5559876", shadowOf(app).getNextStartedActivity().getDataString());
		assertOpen();
		shown(R.id.popupMessage).performClick();
		assertEquals("Hello?", text(R.id.popupMessage));
		shown(R.id.popupClose).performClick();
		assertClosed();
		service.onDestroy();
		assertTrue(windows().isEmpty());
	}

	static String text(int id) {
		return ((TextView) shown(id)).getText().toString();
	}
}
