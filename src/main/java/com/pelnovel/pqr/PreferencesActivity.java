/*
 * Settings screen that themes itself from the stored pref_color id, wires listeners onto its
 * preferences, and sells color ids 8 to 12 through IabHelper. Choosing a free id (1 to freeThemes)
 * or an already unlocked one restarts the activity so onCreate reapplies the theme. Choosing a
 * locked one shows a 300x300 color overlay; after three seconds or on a tap, afterPreview starts
 * one purchase flow. A successful purchase sets a per-theme unlock flag in shared preferences and
 * restarts with the previewed id held in newValue. Separate listeners keep an ongoing notification
 * with id 0 in step with the vehicle auto reply preferences.
 */
package com.pelnovel.pqr;

import adrt.ADRTLogCatReader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelnovel.pqr.iab.IabHelper;
import com.pelnovel.pqr.iab.IabResult;
import com.pelnovel.pqr.iab.Purchase;

public class PreferencesActivity extends PreferenceActivity {
	
	/**
	 * Default shared preferences holding pref_color, the unlock flags and the vehicle switches
	 * read throughout this class.
	 */
	SharedPreferences prefs;
	/**
	 * One editor reused by every write in this class; each write is committed immediately.
	 */
	SharedPreferences.Editor editor;
	IabHelper helper;
	WindowManager windowManager;
	ImageView themePreview;
	Drawable previewDrawable;
	/**
	 * Raw id string last passed to showPreview; unlock reads it to pick the theme to restart with,
	 * not the purchased id.
	 */
	Object newValue;
	/**
	 * Set by afterPreview so that the tap and the three second timeout together start at most one
	 * purchase; reset to false only when an overlay is added.
	 */
	boolean previewClosed;
	/**
	 * Highest theme id that needs no purchase; ids above it are previewed and sold.
	 */
	int freeThemes = 7;
	NotificationManager notificationManager;
	int themeId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();
        // pref_color is stored as a string, so it is parsed; a missing value means theme 1.
        themeId = Integer.parseInt(prefs.getString("pref_color", "1"));
		// A stored locked id falls back to theme 1 and the stored value is rewritten. For example,
		// a saved "10" without pref_unlockedDeeppurple becomes "1".
		if (unlocked(themeId)) {
			updateColor(themeId, false);
		} else {
			updateColor(1, false);
			editor.putString("pref_color", "1");
			editor.commit();
		}
		
        // The theme is set before super.onCreate and before the preference layout is inflated, so
        // the chosen style takes effect on this instance.
        super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		notificationManager = (NotificationManager) getSystemService(
					Context.NOTIFICATION_SERVICE);
		// Reposts the ongoing notification at startup; the disabled argument is the inverse of
		// pref_enabledVehicle.
		if (prefs.getBoolean("pref_vehicleNotify", false)) {
			vehicleNotify(!prefs.getBoolean("pref_enabledVehicle", false));
		}
        findPreference("pref_about").setOnPreferenceClickListener(new OpenSplashListener());
		findPreference("pref_presets").setOnPreferenceClickListener(new OpenPresetsListener());
		findPreference("pref_test").setOnPreferenceClickListener(new TestPopupListener());
		findPreference("pref_color").setOnPreferenceChangeListener(new ColorChangeListener());
		findPreference("pref_enabledVehicle").setOnPreferenceChangeListener(new VehicleEnabledChangeListener());
		findPreference("pref_vehicleNotify").setOnPreferenceChangeListener(new VehicleNotifyChangeListener());
		findPreference("pref_enabled").setOnPreferenceChangeListener(new EnabledChangeListener());
		
		// Billing public key, assembled from pieces
		char[] rsa = new String("AsjeTQvjoyJsiY1AjzxRVF54I4GrTeYLeH3IwMbS8FI").toCharArray();
		String key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQE" + String.valueOf(rsa) + "j" +
			"SXZjailvHlhO+V+LmHPWJXMwToyiU0hLGn9iPMvlzhtAZqMEvOMFMpEkzm6X0Rk" + 1 +
			"/7bE68hKuqs8fmxpInYjxkISXnZ3jP9T/DFmxbm3zaAqmrjoq8I79jdmA/ZLzUq" +
			"9h5IfsSn2Q+3HYusSV5NuSibhjW0gtxJeGYiCsdm87iCN9WcRhRP8W76ndqnIvj4Z23QU9zwA8g" +
			"mE8kkYx0301NQHBz+O4eXdYuRmu7tRHiFfpS5KpfTqxUTLaJA7Dkc6hHnczTKec" +
			"8Z5lDyu9wJxSCBYdp" + getKeySuffix();
		// The billing helper is created last; setup runs through a callback that only logs when it
		// fails.
		helper = new IabHelper(this, key);
        helper.startSetup(new OnSetupFinishedListener());
    }
	private class OnSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result) {
			if (!result.isSuccess()) {
				Log.e("Tachyon SMS", "O man am not good with iab plx 2 help: " + result);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the billing helper and drops the reference.
		if (helper != null) helper.dispose();
		helper = null;
	}

	/**
	 * Supplies the closing fragment of the key string assembled in onCreate.
	 */
	private String getKeySuffix() {
		return "BeZiBPHm/8xIpNu2QIDAQAB";
	}

	/**
	 * Only ids above freeThemes get an overlay, but the timeout is posted for any id. With an id
	 * of 7 or less, afterPreview reaches purchase, which returns at once because unlocked is true.
	 */
	public void showPreview(Object newValue) {
		previewDrawable = null;
		themePreview = new ImageView(this);
		final String newVal = (String) newValue;
		this.newValue = newValue;
		
		themePreview.setOnClickListener(new PreviewClickListener(newVal));
		
		// TYPE_PHONE places the square above other windows, which requires the overlay permission.
		// FLAG_NOT_TOUCH_MODAL lets touches outside the 300x300 area reach what lies below.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				300, 300,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);

		params.gravity = Gravity.CENTER;
		params.x = 0;
		params.y = 0;
		params.width = 300;
		params.height = 300;
		params.windowAnimations = android.R.style.Animation_Dialog;

		// Each sold id maps to one color drawable; for example, "11" shows R.color.brown. An id
		// above 12 leaves the drawable null and adds an empty overlay.
		if (Integer.parseInt(newVal) > freeThemes) {
			if (Integer.parseInt(newVal) == 8) {
				previewDrawable = getResources().getDrawable(R.color.yellow);
			} else if (Integer.parseInt(newVal) == 9) {
				previewDrawable = getResources().getDrawable(R.color.green);
			} else if (Integer.parseInt(newVal) == 10) {
				previewDrawable = getResources().getDrawable(R.color.deeppurple);
			} else if (Integer.parseInt(newVal) == 11) {
				previewDrawable = getResources().getDrawable(R.color.brown);
			} else if (Integer.parseInt(newVal) == 12) {
				previewDrawable = getResources().getDrawable(R.color.cyan);
			}
			themePreview.setImageDrawable(previewDrawable);

			windowManager.addView(themePreview, params);
			Toast.makeText(this, "Color preview", 3000).show();
			previewClosed = false;
		}

		Handler handler = new Handler();
		// After 3000 ms, PreviewTimeoutRunnable ends the preview and starts the purchase unless a
		// tap already did.
		handler.postDelayed(new PreviewTimeoutRunnable(newVal), 3000);
	}
	
	/**
	 * Removes the overlay after a tap. themePreview keeps its reference, so the later removal in
	 * the timeout fails and is caught there.
	 */
	public void killPreview() {
		if (themePreview != null) {
			windowManager.removeView(themePreview);
		}
	}

	/**
	 * Whichever of tap or timeout comes first wins; the second caller sees previewClosed true and
	 * does nothing.
	 */
	public void afterPreview(int themeId) {
		if (!previewClosed) {
			previewClosed = true;
			purchase(themeId);
		}
	}

	/**
	 * Maps each sold id to its store SKU and launches the flow. Owned ids, free ids and ids
	 * outside 8 to 12 return without a flow.
	 */
	public void purchase(int themeId) {
		if (!unlocked(themeId)) {
			String sku = "";
			switch (themeId) {
				case 8: sku = "theme_amber";
						break;
				case 9: sku = "theme_green";
						break;
				case 10: sku = "theme_dpurple";
						 break;
				case 11: sku = "theme_dorange";
						 break;
				case 12: sku = "theme_cyan";
						 break;
				default: return;
			}
			IabHelper.OnIabPurchaseFinishedListener callback = new PurchaseFinishedListener(themeId);
			
            // themeId doubles as the request code, which onActivityResult hands back to the
            // helper.
            helper.launchPurchaseFlow(this, sku, themeId, callback, "");
		}
	}
	
	@Override
	public void onActivityResult(int req, int resultCode, Intent data) {
		// The helper consumes billing results; only results it does not claim reach the default
		// handling.
		if (!helper.handleActivityResult(req, resultCode, data)) {
			super.onActivityResult(req, resultCode, data);
		}
	}
	
	/**
	 * Called from PurchaseFinishedListener on success. It writes the flag and shows a toast only
	 * if the theme was not yet owned, then always restarts.
	 */
	private void unlock(int id) {
		switch (id) {
			case 8: //Yellow theme
					if (!unlocked(8)) {
						try {
							editor.putBoolean("pref_unlockedYellow", true);
							editor.commit();
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "Purchase failed: " + e.toString(), 1000).show();
						} finally {
							Toast.makeText(getApplicationContext(), "Amber theme unlocked!", 2000).show();
						}
					}
					break;
			case 9: //Green theme
					if (!unlocked(9)) {
						try {
							editor.putBoolean("pref_unlockedGreen", true);
							editor.commit();
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "Purchase failed: " + e.toString(), 1000).show();
						} finally {
							Toast.makeText(getApplicationContext(), "Green theme unlocked!", 2000).show();
						}
					}
					break;
			case 10: //Deep purple theme
					 if (!unlocked(10)) {
						 try {
							 editor.putBoolean("pref_unlockedDeeppurple", true);
							 editor.commit();
						 } catch (Exception e) {
							 Toast.makeText(getApplicationContext(), "Purchase failed: " + e.toString(), 1000).show();
						 } finally {
							 Toast.makeText(getApplicationContext(), "Deep purple theme unlocked!", 2000).show();
						 }
					 }
					 break;
			case 11: //Deep orange theme
					 if (!unlocked(11)) {
						 try {
							 editor.putBoolean("pref_unlockedBrown", true);
							 editor.commit();
						 } catch (Exception e) {
							 Toast.makeText(getApplicationContext(), "Purchase failed: " + e.toString(), 1000).show();
						 } finally {
							 Toast.makeText(getApplicationContext(), "Deep orange theme unlocked!", 2000).show();
						 }
					 }
					 break;
			case 12: //Cyan theme
					 if (!unlocked(12)) {
						 try {
							 editor.putBoolean("pref_unlockedCyan", true);
							 editor.commit();
						 } catch (Exception e) {
							 Toast.makeText(getApplicationContext(), "Purchase failed: " + e.toString(), 1000).show();
						 } finally {
							 Toast.makeText(getApplicationContext(), "Cyan theme unlocked!", 2000).show();
						 }
					 }
					 break;
		}
		// Uses the previewed value rather than id. For example, a completed purchase of 9 restarts
		// with whatever string showPreview last stored.
		updateColor(Integer.parseInt((String) newValue), true);
	}

	/**
	 * Ids below 8 are free and always return true, ids 8 to 12 depend on their flag, and anything
	 * above 12, such as 13, returns false. The flag keys must match those written in unlock.
	 */
	public boolean unlocked(int id) {
		if (id >= 8) {
			switch (id) {
				case 8: //Yellow theme
					if (prefs.getBoolean("pref_unlockedYellow", false)) {
						return true;
					}
					break;
				case 9: //Green theme
					if (prefs.getBoolean("pref_unlockedGreen", false)) {
						return true;
					}
					break;
				case 10: //Deep purple theme
					if (prefs.getBoolean("pref_unlockedDeeppurple", false)) {
						return true;
					}
					break;
				case 11: //Deep orange theme
					if (prefs.getBoolean("pref_unlockedBrown", false)) {
						return true;
					}
					break;
				case 12: //Cyan theme
					if (prefs.getBoolean("pref_unlockedCyan", false)) {
						return true;
					}
					break;
			}
			return false;
		}
		return true;
	}
	/**
	 * With restart true the theme argument is ignored: a fresh instance is launched and its
	 * onCreate reads pref_color. With false, the style and, from Lollipop on, the bar colors are
	 * applied to this window.
	 */
	public void updateColor(int themeId, boolean restart) {
		Window window = getWindow();
		// A translucent status bar would stop setStatusBarColor from showing, so the flag is
		// cleared first.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		int currentapiVersion = Build.VERSION.SDK_INT;
		if (restart) {
			// The new instance replaces this one.
			startActivity(new Intent(this, PreferencesActivity.class));
			finish();
			// Replaces the default transition with a fade, so the restart appears as a color
			// change.
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else {
			switch (themeId) {
				case 1: setTheme(R.style.CustomThemeBlack);
						break;
				case 2: setTheme(R.style.CustomThemePink);
						break;
				case 3: setTheme(R.style.CustomThemeRed);
						break;
				case 4: setTheme(R.style.CustomThemeOrange);
						break;
				case 5: setTheme(R.style.CustomThemeTeal);
						break;
				case 6: setTheme(R.style.CustomThemeBlue);
						break;
				case 7: setTheme(R.style.CustomThemePurple);
						break;
				case 8: setTheme(R.style.CustomThemeYellow);
						break;
				case 9: setTheme(R.style.CustomThemeGreen);
						break;
				case 10: setTheme(R.style.CustomThemeDeeppurple);
						 break;
				case 11: setTheme(R.style.CustomThemeBrown);
						 break;
				case 12: setTheme(R.style.CustomThemeCyan);
						 break;
				// Any id outside 1 to 12 uses the main app theme.
				default: setTheme(R.style.CustomThemeMain);
			}
			
			// Status and navigation bar colors are API 21 calls. Each theme pairs a darker status
			// color with its base color on the navigation bar.
			if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					switch (themeId) {
						case 1: window.setStatusBarColor(getResources().getColor(R.color.blackDark));
								window.setNavigationBarColor(getResources().getColor(R.color.black));
								break;
						case 2: window.setStatusBarColor(getResources().getColor(R.color.pinkDark));
								window.setNavigationBarColor(getResources().getColor(R.color.pink));
								break;
						case 3: window.setStatusBarColor(getResources().getColor(R.color.redDark));
								window.setNavigationBarColor(getResources().getColor(R.color.red));
								break;
						case 4: window.setStatusBarColor(getResources().getColor(R.color.orangeDark));
								window.setNavigationBarColor(getResources().getColor(R.color.orange));
								break;
						case 5: window.setStatusBarColor(getResources().getColor(R.color.tealDark));
								window.setNavigationBarColor(getResources().getColor(R.color.teal));
								break;
						case 6: window.setStatusBarColor(getResources().getColor(R.color.blueDark));
								window.setNavigationBarColor(getResources().getColor(R.color.blue));
								break;
						case 7: window.setStatusBarColor(getResources().getColor(R.color.purpleDark));
								window.setNavigationBarColor(getResources().getColor(R.color.purple));
								break;
						case 8: window.setStatusBarColor(getResources().getColor(R.color.yellowDark));
								window.setNavigationBarColor(getResources().getColor(R.color.yellow));
								break;
						case 9: window.setStatusBarColor(getResources().getColor(R.color.greenDark));
								window.setNavigationBarColor(getResources().getColor(R.color.green));
								break;
						case 10: window.setStatusBarColor(getResources().getColor(R.color.deeppurpleDark));
								window.setNavigationBarColor(getResources().getColor(R.color.deeppurple));
								 break;
						case 11: window.setStatusBarColor(getResources().getColor(R.color.brownDark));
								window.setNavigationBarColor(getResources().getColor(R.color.brown));
								 break;
						case 12: window.setStatusBarColor(getResources().getColor(R.color.cyanDark));
								window.setNavigationBarColor(getResources().getColor(R.color.cyan));
								 break;
						default: window.setStatusBarColor(getResources().getColor(R.color.appThemeDark));
								 window.setNavigationBarColor(getResources().getColor(R.color.appTheme));
					}
			}
		}
	}
	/**
	 * disabled is true when auto reply is off. Notification id 0 is the one that
	 * VehicleNotifyChangeListener cancels.
	 */
	public void vehicleNotify(boolean disabled) {
		// Both variants open VehicleNotificationService when tapped; the same component, request
		// code 0 and flags 0 yield the same PendingIntent on each post.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0,
				new Intent(this, VehicleNotificationService.class), 0);
		Notification n;
		// The disabled notice invites enabling at minimum priority; the enabled notice uses high
		// priority.
		if (disabled) {
			n  = new Notification.Builder(this)
								  .setContentTitle("Auto reply mode disabled")
		                          .setContentText("Tap to enable automatic replies")
			                      .setSmallIcon(R.drawable.ic_notif)
								  .setPriority(Notification.PRIORITY_MIN)
								  .setContentIntent(pendingIntent).build();
			// Assigning FLAG_ONGOING_EVENT replaces the built flags, so the notice cannot be
			// swiped away.
			n.flags = Notification.FLAG_ONGOING_EVENT;
		} else {
			n  = new Notification.Builder(this)
								  .setContentTitle("Auto reply mode enabled")
		                          .setContentText("Tap to disable automatic replies")
			                      .setSmallIcon(R.drawable.ic_notif)
								  .setPriority(Notification.PRIORITY_HIGH)
								  .setContentIntent(pendingIntent).build();
			n.flags = Notification.FLAG_ONGOING_EVENT;
		}
		// Posting with id 0 replaces the previous notice in place.
		notificationManager.notify(0, n);
	}
	@Override
	public void onBackPressed() {
        super.onBackPressed();
		finish();
	}
	class PreviewClickListener implements View.OnClickListener {
		private final String newVal;
		
		/**
		 * A tap ends the preview early and starts the purchase if the timeout has not.
		 */
		public void onClick(View v) {
			killPreview();
			afterPreview(Integer.parseInt(newVal));
		}
		PreviewClickListener(String val) {
			newVal = val;
		}
	}
	class OpenSplashListener implements Preference.OnPreferenceClickListener {
		
		public boolean onPreferenceClick(Preference preference) {
			startActivity(new Intent(getApplicationContext(), SplashActivity.class));
			return true;
		}
	}
	class OpenPresetsListener implements Preference.OnPreferenceClickListener {
		
		public boolean onPreferenceClick(Preference preference) {
			startActivity(new Intent(getApplicationContext(), PresetPreferencesActivity.class));
			return true;
		}
	}
	class TestPopupListener implements Preference.OnPreferenceClickListener {
		
		public boolean onPreferenceClick(Preference preference) {
			// Sends a fixed sample message, sender and contact to PopupService, then starts
			// BeepService.
			Intent start = new Intent(getApplicationContext(), PopupService.class);
			start.putExtra("message", "This is a test message.");
			start.putExtra("sender", "Test");
			start.putExtra("contact", "debug");
			startService(start);
			startService(new Intent(getApplicationContext(), BeepService.class));
			return true;
		}
	}
	class ColorChangeListener implements Preference.OnPreferenceChangeListener {
		
		/**
		 * Free ids and owned ids restart at once; a locked id goes down the preview and purchase
		 * path. Returning true stores the choice even when the id is locked; onCreate later resets
		 * it to 1 unless the theme was bought.
		 */
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			final String newVal = (String) newValue;
			if (Integer.parseInt(newVal) > freeThemes) {
				if (unlocked(Integer.parseInt(newVal))) {
					updateColor(Integer.parseInt(newVal), true);
				} else {
					showPreview(newValue);
				}
			} else {
				updateColor(Integer.parseInt(newVal), true);
			}
			return true;
		}
	}
	class VehicleEnabledChangeListener implements Preference.OnPreferenceChangeListener {
		
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// This reads pref_vehicleNotify with a default of true, unlike the false in onCreate,
			// so with the key unset a switch change still posts the notice. The notice reflects
			// the state being switched to.
			if (prefs.getBoolean("pref_vehicleNotify", true)) {
					vehicleNotify(!(Boolean) newValue);
			}
			return true;
		}
	}
	class VehicleNotifyChangeListener implements Preference.OnPreferenceChangeListener {
		
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Turning notices on posts one that matches pref_enabledVehicle; turning them off
			// cancels id 0.
			if ((Boolean) newValue) {
				if (prefs.getBoolean("pref_enabledVehicle", false)) {
						vehicleNotify(false);
				} else {
					vehicleNotify(true);
				}
			} else {
				notificationManager.cancel(0);
			}
			return true;
		}
	}
	class EnabledChangeListener implements Preference.OnPreferenceChangeListener {
		
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Commits the new value itself; returning true lets the preference store it as well.
			editor.putBoolean("pref_enabled", (Boolean) newValue);
			editor.commit();
			return true;
		}
	}
	class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
		private final int themeId;
		
		/**
		 * A failure only logs the theme id; a success unlocks the theme and restarts through
		 * unlock.
		 */
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			if (result.isFailure()) {
				Log.d("FaIlUrE", themeId + "");
			} else {
				unlock(themeId);
			}
		}
		PurchaseFinishedListener(int val) {
			themeId = val;
		}
	}
	class PreviewTimeoutRunnable implements Runnable {
		private final String newVal;
		
		/**
		 * afterPreview runs first, so the purchase starts even if the removal fails. The empty
		 * catch covers an overlay that a tap already removed or that was never added for a free
		 * id.
		 */
		public void run() {
			afterPreview(Integer.parseInt(newVal));
			try {
				windowManager.removeView(themePreview);
			} catch (Exception e) {};
		}
		PreviewTimeoutRunnable(String val) {
			newVal = val;
		}
	}
}
