/*
 * Plays the default notification sound again and again at an interval read from preferences. It
 * holds a partial wake lock so the CPU stays awake between runs. onCreate reads the settings and
 * either stops at once or starts the chain. Each BeepTimerTask run schedules the next one through
 * initiateTimer before it beeps, and beeps counts runs against the timeout. onDestroy clears
 * alreadyOpen, so a pending run stops the service instead of scheduling another.
 */
package com.pelnovel.pqr;

import adrt.ADRTLogCatReader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

public class BeepService extends Service {
	
	/**
	 * timeoutBeeps is -1 for no limit, a value beeps never reaches because it only counts up from
	 * 0.
	 */
	int beeps, intervalTime, timeoutBeeps;
	boolean alreadyOpen;
	PowerManager.WakeLock wakeLock;
	PowerManager powerManager;
	SharedPreferences prefs;
	
	@Override
	public void onCreate() {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Interval in minutes; parseInt throws if the stored value is not a number.
		intervalTime = Integer.parseInt(prefs.getString("pref_interval", "5"));
		beeps = 0;
		alreadyOpen = true;
		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TachyonSMS");
		// Each run acquires it again; the one release in onDestroy lets it go.
		wakeLock.setReferenceCounted(false);
		
		// Beeping is off by default; stopSelf does not end onCreate, so the code below still runs.
		if (!prefs.getBoolean("pref_enabledBeep", false)) {
			stopSelf();
		} else {
			initiateTimer();
		}
		
		// This runs after initiateTimer has already read the timeout, so the reset to 5 applies
		// from the next start, while intervalTime of 5 sets the delay for later runs in this one.
		if (!prefs.getBoolean("pref_enabled", true) && prefs.getString("pref_timeout", "5").matches("0")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pref_timeout", "5");
			editor.commit();
			intervalTime = 5;
		}
	}

	@Override
	public void onDestroy() {
		alreadyOpen = false; //Stop the timeTask
		try {
			wakeLock.release();
		} catch(Exception e) {
			
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public void initiateTimer() {
		wakeLock.acquire();
		
		int delay;
		// An interval of 0 means a 5-second delay; otherwise minutes become milliseconds, so 5
		// gives 300000.
		if (prefs.getString("pref_interval", "5").matches("0")) {
			delay = 5000;
		} else {
			delay = intervalTime * 60 * 1000;
		}
		
		if (prefs.getString("pref_timeout", "0").matches("0")) {
			timeoutBeeps = -1; //Beep till killed
		} else {
			timeoutBeeps = Integer.parseInt(prefs.getString("pref_timeout", "0"));
		}
		
		// A new Handler is made on the calling thread's looper for each run; only one run is
		// pending at a time because each run schedules the next.
		Handler h = new Handler();
		h.postDelayed(new BeepTimerTask(), delay);
	}
	
	public void beep() {
		beeps++;
		// A fresh Ringtone for the default notification sound is fetched for every beep.
		Uri defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone rt = RingtoneManager.getRingtone(getApplicationContext(), defaultRingtone);
		rt.play();
	}
	
	class BeepTimerTask implements Runnable {
		
		@Override
		public void run() {
			if (alreadyOpen) {
				// The next run is scheduled before beeping. With pref_timeout 3, the first run is
				// silent, three beeps follow, and the last run stops the service instead.
				if (beeps != timeoutBeeps) {
					initiateTimer();
				} else {
					stopSelf();
				}
				if (beeps == 0) {
					beeps = 1; //First beep is silent
				} else {
					beep();
				}
			} else {
				stopSelf();
			}
		}
	}
}
