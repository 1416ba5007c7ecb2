/*
 * When it receives a broadcast, posts an ongoing notification with id 0 showing whether vehicle
 * mode is on, unless pref_vehicleNotify is false. Tapping the notification starts
 * VehicleNotificationService through a PendingIntent.
 */
package com.pelnovel.pqr;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent vehicleIntent = new Intent(context, VehicleNotificationService.class);
		
		// Request code 0 with no flags; both notification variants share this one service intent.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, vehicleIntent, 0);
		Notification notification;
		
		// If neither preference is set, the notification is shown in its disabled form.
		if (prefs.getBoolean("pref_vehicleNotify", true)) {
			if (!prefs.getBoolean("pref_enabledVehicle", false)) {
				notification = new Notification.Builder(context)
								.setContentTitle("Vehicle mode disabled")
								.setContentText("Tap to enable automatic replies")
								.setSmallIcon(R.drawable.ic_notif)
								.setPriority(Notification.PRIORITY_MIN)
								.setContentIntent(pendingIntent).build();
				// Assigning flags replaces any the builder set, leaving only the ongoing flag so
				// the notification cannot be swiped away.
				notification.flags = Notification.FLAG_ONGOING_EVENT;
			} else {
				notification = new Notification.Builder(context)
								.setContentTitle("Vehicle mode enabled")
								.setContentText("Tap to disable automatic replies")
								.setSmallIcon(R.drawable.ic_notif)
								.setPriority(Notification.PRIORITY_HIGH)
								.setContentIntent(pendingIntent).build();
				notification.flags = Notification.FLAG_ONGOING_EVENT;
			}
			
			// The fixed id 0 means a later notify with id 0 replaces this notification instead of
			// adding a second one.
			notificationManager.notify(0, notification);
		}
	}
}
