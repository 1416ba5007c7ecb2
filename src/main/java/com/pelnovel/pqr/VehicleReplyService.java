/*
 * Acts on one received SMS passed in the intent extras. When pref_enabledVehicle is on, it texts
 * the saved pref_reply back to the sender's number. When pref_readMessage is on, which is the
 * default, it speaks the sender and the text aloud. The extras are copied into fields first so
 * send and read can use them, and the service stops itself after both steps.
 */
package com.pelnovel.pqr;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.telephony.gsm.SmsManager;
import android.util.Log;

public class VehicleReplyService extends Service implements OnInitListener {
	String reply;
	String contact;
	String sender;
	String senderNum;
	String message;


	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// With no reply saved, SmsManager refuses the empty text and send() only logs it.
		reply = prefs.getString("pref_reply","");

		try {
			//retrieve message/sender/contact from the intent
			sender = intent.getStringExtra("sender");
			contact = intent.getStringExtra("contact");
			senderNum = intent.getStringExtra("senderNum");
			message = intent.getStringExtra("message");
		}
		catch(NullPointerException e)
		{
			Log.e("VehicleReplyService","null intent extra: " + e, null);
		}
		
		if (prefs.getBoolean("pref_enabledVehicle", false))	{
			send(reply);
		}
		if (prefs.getBoolean("pref_readMessage", true))	{
			read(sender, message);
		}
		
		stopService(new Intent(this, VehicleReplyService.class));
		return super.onStartCommand(intent, flags, startId);
	}

	public void send(String payload) {
		try {
			//PendingIntent that starts the popup service once the message is sent
			Intent confirm = new Intent(this,PopupService.class);
			// Passed as the sent-status intent, so PopupService is started once the radio reports
			// on the send.
			PendingIntent confirmingPI = PendingIntent.getService(this,0,confirm,0);
			
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(senderNum, null, payload, confirmingPI, null);
		} catch (Exception e) {
			Log.e("VehicleReplyService", "Failure to send: "+e, null);
		}
	}
	
	public void read(String name, String text) {
		TextToSpeech tts = new TextToSpeech(this, this);
		// For sender "Mom" and text "On my way" this gives "Message from Mom, On my way".
		String payload = "Message from " + name + ", " + text;
		tts.speak(payload, TextToSpeech.QUEUE_FLUSH, null);
	}
	
	/**
	 * Required by the TextToSpeech constructor in read; nothing is set up when the engine reports
	 * ready.
	 */
	@Override
	public void onInit(int status) {
	}
}
