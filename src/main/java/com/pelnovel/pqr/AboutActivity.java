/*
 * Shows the about screen and, when debug is called, lays a full-screen image over other windows
 * with a random picture, toast and sound. The chosen picture, texts and player are kept in fields,
 * so the tap and long-press listeners and killEasterEgg all work on whatever the latest debug call
 * picked. A tap removes the overlay and stops the sound. A long press does the same, then asks for
 * a password. If the password matches, five theme-unlock flags are written to the default shared
 * preferences.
 */
package com.pelnovel.pqr;

import adrt.ADRTLogCatReader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Random;

public class AboutActivity extends Activity {
	
	/**
	 * Dialog texts, drawable and player are set by each debug call and read later by the listeners
	 * it installs.
	 */
	String alertMessage;
	String alertTitle;
	String cancel;
	Drawable d;
	ImageView ivEaster;
	MediaPlayer mp;
	String ok;
	Random r;
	String success;
	String toast;
	WindowManager windowManager;
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		// Kept as a field because debug adds the overlay through it and killEasterEgg removes it.
		windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// One overlay view is made per activity and reused by every debug call; each call replaces
		// its listeners.
		ivEaster = new ImageView(this);
		r = new Random();
		Window window = this.getWindow();
		
		// Elevation and system bar colours are applied only on API 21 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ivEaster.setElevation(10);
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    window.setStatusBarColor(getResources().getColor(R.color.appThemeDark));
		    window.setNavigationBarColor(getResources().getColor(R.color.appTheme));
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
	
	/**
	 * Takes a View so it fits the Android click-handler shape; the argument is never read.
	 */
	public void debug(View view) {
		// Pick one of three random easter eggs
		switch (r.nextInt(3)) {
			case 0:
				d = getResources().getDrawable(R.drawable.lmao);
				toast = "You thought Doge wouldn't appear on this app. Much mislead.";
				alertTitle = "many themes. so free. wow.";
				alertMessage = "You touched the magic fur of Shibe! He he will unlock all themes for free if you enter the password!";
				cancel = "not wow";
				ok = "wow";
				success = "such success!";
				// Each case creates a new player and starts it at once; mp holds only the latest
				// one, which killEasterEgg stops and releases.
				mp = MediaPlayer.create(this, R.raw.doge);
				mp.start();
				break;
			case 1:
				d = getResources().getDrawable(R.drawable.yee);
				toast = "Yee";
				alertTitle = "Yee themes";
				alertMessage = "Yee pushed Oro away! Peek will repay yee in free themes if you enter the password!";
				cancel = "No yee";
				ok = "Yee";
				success = "Yee!";
				mp = MediaPlayer.create(this, R.raw.yee);
				mp.start();
				break;
			case 2:
				d = getResources().getDrawable(R.drawable.illuminati);
				toast = "Illuminati confirmed";
				alertTitle = "Wait\u2026 did you see that?";
				alertMessage = "Enter the password to enlighten yourself with free(mason) themes!";
				cancel = "Cancel";
				ok = "Illuminati confirmed";
				success = "Confirmed!";
				mp = MediaPlayer.create(this, R.raw.xfiles);
				mp.start();
				break;
			// nextInt(3) returns only 0, 1 or 2, so this branch is not reached.
			default:
				break;
		}
		
		ivEaster.setImageDrawable(d);
		ivEaster.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				killEasterEgg();
			}
		});
		ivEaster.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The overlay is removed before the dialog is built, so the dialog appears without
				// the full-screen image over it.
				killEasterEgg();
				final EditText input = new EditText(getApplicationContext());
				input.setTextColor(Color.BLACK);
				// The input is masked twice, by its input type and by the transformation method.
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				input.setTransformationMethod(PasswordTransformationMethod.getInstance());
				AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
				builder.setTitle(alertTitle).setMessage(alertMessage).setView(input)
						.setPositiveButton(ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// matches treats the literal as a regular expression and needs the
								// whole entered text to match it; on success all five flags are
								// committed in one edit.
								if (input.getText().toString().matches("Pr@153#Du@RT3")) {
									Toast.makeText(getApplicationContext(), success, 1000).show();
									SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
									editor.putBoolean("pref_unlockedYellow", true);
									editor.putBoolean("pref_unlockedGreen", true);
									editor.putBoolean("pref_unlockedDeeppurple", true);
									editor.putBoolean("pref_unlockedBrown", true);
									editor.putBoolean("pref_unlockedCyan", true);
									// commit writes synchronously, so the flags are stored before
									// the click handler returns.
									editor.commit();
								}
							}
						})
						.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				builder.show();
				// Returning true consumes the long press, so no plain click is also delivered.
				return true;
			}
		});
		
		// TYPE_PHONE draws above other app windows, and FLAG_NOT_TOUCH_MODAL passes touches
		// outside the view to windows behind it; the MATCH_PARENT size set below overrides
		// WRAP_CONTENT here.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		params.x = 0;
		params.y = 0;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.windowAnimations = android.R.style.Animation_Translucent;
		
		// addView throws IllegalStateException when the view is already attached, as after a
		// second debug call with no tap in between; the error is logged and the toast still shows.
		try {
			windowManager.addView(ivEaster, params);
		} catch (IllegalStateException e) {
			Log.e("Tachyon SMS", e.toString());
		}
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Removes the overlay and ends the sound from the last debug call; debug must have run first
	 * so that mp is set.
	 */
	public void killEasterEgg() {
		if (ivEaster != null) {
			windowManager.removeView(ivEaster);
		}
		mp.stop();
		mp.release();
	}
}
