/*
 * Flips the auto-reply setting pref_enabledVehicle each time the service is created and posts an
 * ongoing notification that shows the new state. Tapping the notification starts this same service
 * again, which flips the setting back, so the notification works as an on/off switch. The flip
 * lives in onCreate, which runs only for a new instance, so vehicleNotify stops the service at the
 * end to let the next tap create a fresh one. When pref_vehicleNotify is off the service stops at
 * once and the setting is left as it was.
 */
package com.pelnovel.pqr;

import adrt.ADRTLogCatReader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class VehicleNotificationService extends Service {
	
	@Override
	public void onCreate()
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui"); 
		super.onCreate();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		
		boolean notify = prefs.getBoolean("pref_vehicleNotify", true);
		if (!notify)
		{
			stopSelf();
		}
		else
		{
			if (prefs.getBoolean("pref_enabledVehicle", false)) //Turn service on/off
       	 	{
       	 		editor.putBoolean("pref_enabledVehicle",false);
				// The argument names the new state: a setting that was on is stored off and
				// reported as disabled.
				vehicleNotify(true);
       	 	}
       	 	else
       	 	{
				editor.putBoolean("pref_enabledVehicle",true);
				vehicleNotify(false);
       	 	}
			editor.commit();
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public void vehicleNotify(boolean disabled)
	{
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		Intent i = new Intent(this,VehicleNotificationService.class);
			
		//Define notification PendingIntent
		PendingIntent pending = PendingIntent.getService(this,0,i,0);
		Notification instance;
		if (disabled)
		{
			builder = new Notification.Builder(this)
					.setContentTitle("Auto reply mode disabled")
					.setContentText("Tap to enable automatic replies")
					.setSmallIcon(R.drawable.ic_notif)
					.setPriority(Notification.PRIORITY_MIN)
					.setContentIntent(pending);

			instance = builder.build();
			// Assigning rather than adding replaces the flags the builder set and leaves only the
			// ongoing flag, so the notification cannot be swiped away.
			instance.flags = Notification.FLAG_ONGOING_EVENT;
		}
		else
		{
			builder = new Notification.Builder(this)
					.setContentTitle("Auto reply mode enabled")
					.setContentText("Tap to disable automatic replies")
					.setSmallIcon(R.drawable.ic_notif)
					.setPriority(Notification.PRIORITY_HIGH)
					.setContentIntent(pending);

			instance = builder.build();
			instance.flags = Notification.FLAG_ONGOING_EVENT;
		}
		// Id 0 is reused, so each toggle replaces the previous notification instead of adding
		// another.
		manager.notify(0, instance);
		stopService(new Intent(this, VehicleNotificationService.class));
	}
}
