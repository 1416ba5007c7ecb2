/*
 * Handles an incoming SMS broadcast by decoding the PDUs in the intent into one sender number and
 * one message text. It looks the number up in the contacts and then starts three services. The
 * popup and reply services receive the text, the display name (the contact name, or the number
 * when no contact matches), the raw lookup result and the number. The beep service is started with
 * no extras.
 */
package com.pelnovel.pqr;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver {
	/**
	 * Filled during onReceive; they stay null when the intent has no extras, and that skips the
	 * dispatch below.
	 */
	public String senderNum;
	public String message;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		//Get the SMS message passed in
		
		Bundle bundle = intent.getExtras();
		SmsMessage[] msgs = null;
		if (bundle != null)
		{
			//Retrieve the SMS message received

			try
			{
				// A missing "pdus" entry leaves pdus null, so reading its length throws, and the
				// catch below only logs it.
				Object[] pdus = (Object[]) bundle.get("pdus");
				msgs = new SmsMessage[pdus.length];
				message = "";

				// Each pass takes the sender and adds its segment, so a long message is kept whole.
				for (int i = 0; i < msgs.length; i++)
				{
					msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
					// The sender is overwritten on each pass, so the last PDU's originator is the
					// one kept.
					senderNum = msgs[i].getDisplayOriginatingAddress();
					message += msgs[i].getDisplayMessageBody();
				}
			}
			catch (Exception e)
			{
				Log.e("SmsReceiver", "Exception smsReceiver" +e);
			}
		}
		// The literal text "null" is rejected alongside a real null sender.
		if (senderNum != null && message != null && !"null".equals(senderNum))
		{
			String contact = getContactName(context, senderNum);
			String sender = null;
			Intent popup = new Intent(context, PopupService.class);
			Intent send = new Intent(context, VehicleReplyService.class);
			Intent alert = new Intent(context, BeepService.class);

			if(contact == null)
			{
				sender = senderNum;
			}
			else
			{
				sender = contact;
			}

			popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			popup.putExtra("message", message);
			popup.putExtra("sender", sender);
			popup.putExtra("contact", contact);
			popup.putExtra("senderNum",senderNum);

			send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			send.putExtra("message", message);
			send.putExtra("sender", sender);
			send.putExtra("contact", contact);
			send.putExtra("senderNum",senderNum);

			context.startService(popup);
			context.startService(send);
			context.startService(alert);
		}
	}
	
	/**
	 * Returns the display name of the first contact whose number matches, or null when the query
	 * gives no cursor or no rows. The number is URI-encoded so characters such as + or spaces
	 * survive in the path. The cursor is closed before the name is returned.
	 */
	public static String getContactName(Context context, String phoneNumber)
	{
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
		if (cursor == null)
		{
			return null;
		}
		String contactName = null;
		if(cursor.moveToFirst())
		{
			contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
		}

		if(cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		return contactName;
	}
}
