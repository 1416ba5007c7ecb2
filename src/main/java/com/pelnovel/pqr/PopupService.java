package com.pelnovel.pqr;

import adrt.ADRTLogCatReader;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.gsm.SmsManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

/**
 * Shows incoming SMS as a full-screen overlay with quick replies. It reads the extras "sender",
 * "contact", "senderNum" and "message" from each start intent.
 */
public class PopupService extends Service {
	String sender;
	String contact;
	String message;
	String senderNum;
	private View popupView;
	boolean successful;
	WindowManager.LayoutParams params;
	TextView senderNumTextView;
	TextView fromTextView;
	TextView messageTextView;
	EditText messageEditText;
	String preset1;
	String preset2;
	String preset3;
	String preset4;
	String preset5;
	SharedPreferences prefs;
	private WindowManager windowManager;
	boolean alreadyOpen;
	LayoutInflater inflater;
	int newMessages;
	private View[] popupViews;
	String preset6;

	@Override
	public IBinder onBind(Intent intent) {
		// no binding
		return null;
	}
	
	@Override
	public void onCreate() {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate();
		
		// set default values
		successful = false;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// prepare variables
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Slots are filled from index 1 upward, because newMessages is incremented before each
		// store. Index 0 stays empty, and popupView holds the first message.
		popupViews = new View[50];
		// stahp() may run just below and branches on this count. At zero it stops the services
		// instead of touching views that were never created.
		newMessages = 0;
		
		// check if we're even supposed to be doing anything
		if(!prefs.getBoolean("pref_enabled", true))
			stahp();
		else
		{
			// stop if message details were already given
			boolean known = (senderNum != null) & (message != null) & (senderNum != "null") & (message != null);
			if(known)
				stahp();
			else
			{
				// inflate sms views
				if(prefs.getBoolean("pref_compact", false))
					popupView = inflater.inflate(R.layout.compact, null, false);
				else
					popupView = inflater.inflate(R.layout.popup, null, false);
			
				// bring in some references
				fromTextView = (TextView) popupView.findViewById(R.id.popupFrom);
				messageTextView = (TextView) popupView.findViewById(R.id.popupMessage);
				senderNumTextView = (TextView) popupView.findViewById(R.id.popupSenderNum);
				messageEditText = (EditText) popupView.findViewById(R.id.popupField);
				
				// color stuff
				RelativeLayout popupLayout = (RelativeLayout) popupView.findViewById(R.id.popupLayout);
				// Both casts require the layout backgrounds to be GradientDrawable shapes, or a
				// ClassCastException is thrown.
				GradientDrawable field = (GradientDrawable) messageEditText.getBackground();
				GradientDrawable background = (GradientDrawable) popupLayout.getBackground();
				// Values "1" to "7" always apply. Values "8" to "12" need their unlock flag and
				// otherwise fall back to black. Any other value keeps the layout's own colors.
				String color = prefs.getString("pref_color", "1");
				if(color.equals("1"))
				{
					background.setColor(getResources().getColor(R.color.black));
					field.setColor(getResources().getColor(R.color.blackDark));
				}
				else if(color.equals("2"))
				{
					background.setColor(getResources().getColor(R.color.pink));
					field.setColor(getResources().getColor(R.color.pinkDark));
				}
				else if(color.equals("3"))
				{
					background.setColor(getResources().getColor(R.color.red));
					field.setColor(getResources().getColor(R.color.redDark));
				}
				else if(color.equals("4"))
				{
					background.setColor(getResources().getColor(R.color.orange));
					field.setColor(getResources().getColor(R.color.orangeDark));
				}
				else if(color.equals("5"))
				{
					background.setColor(getResources().getColor(R.color.teal));
					field.setColor(getResources().getColor(R.color.tealDark));
				}
				else if(color.equals("6"))
				{
					background.setColor(getResources().getColor(R.color.blue));
					field.setColor(getResources().getColor(R.color.blueDark));
				}
				else if(color.equals("7"))
				{
					background.setColor(getResources().getColor(R.color.purple));
					field.setColor(getResources().getColor(R.color.purpleDark));
				}
				else if(color.equals("8"))
				{
					if(prefs.getBoolean("pref_unlockedYellow", false))
					{
						background.setColor(getResources().getColor(R.color.yellow));
						field.setColor(getResources().getColor(R.color.yellowDark));
					}
					else
					{
						background.setColor(getResources().getColor(R.color.black));
						field.setColor(getResources().getColor(R.color.blackDark));
					}
				}
				else if(color.equals("9"))
				{
					if(prefs.getBoolean("pref_unlockedGreen", false))
					{
						background.setColor(getResources().getColor(R.color.green));
						field.setColor(getResources().getColor(R.color.greenDark));
					}
					else
					{
						background.setColor(getResources().getColor(R.color.black));
						field.setColor(getResources().getColor(R.color.blackDark));
					}
				}
				else if(color.equals("10"))
				{
					if(prefs.getBoolean("pref_unlockedDeeppurple", false))
					{
						background.setColor(getResources().getColor(R.color.deeppurple));
						field.setColor(getResources().getColor(R.color.deeppurpleDark));
					}
					else
					{
						background.setColor(getResources().getColor(R.color.black));
						field.setColor(getResources().getColor(R.color.blackDark));
					}
				}
				else if(color.equals("11"))
				{
					if(prefs.getBoolean("pref_unlockedBrown", false))
					{
						background.setColor(getResources().getColor(R.color.brown));
						field.setColor(getResources().getColor(R.color.brownDark));
					}
					else
					{
						background.setColor(getResources().getColor(R.color.black));
						field.setColor(getResources().getColor(R.color.blackDark));
					}
				}
				else if(color.equals("12"))
				{
					if(prefs.getBoolean("pref_unlockedCyan", false))
					{
						background.setColor(getResources().getColor(R.color.cyan));
						field.setColor(getResources().getColor(R.color.cyanDark));
					}
					else
					{
						background.setColor(getResources().getColor(R.color.black));
						field.setColor(getResources().getColor(R.color.blackDark));
					}
				}
	
				// set up window parameters
				params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						PixelFormat.TRANSLUCENT);
				params.gravity = Gravity.CENTER;
				params.x = 0;
				params.y = 0;
				// FLAG_NOT_TOUCH_MODAL passes outside touches to windows behind, but with
				// MATCH_PARENT the window covers the whole screen.
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
					// same as window size
				params.windowAnimations = android.R.style.Animation_Dialog;
	
				// Only reached when the view and window parameters were built. Otherwise
				// onStartCommand does nothing.
				successful = true;
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// make sure everything went... successfully
		if(successful)
		{
			try {
				// if this isn't the first message
				if(sender != null)
				{
					// if this message is new
					if(!intent.getStringExtra("sender").equals(sender))
					{
						// inflate a new view
						newMessages++;
						if(newMessages == popupViews.length)
							popupViews = Arrays.copyOf(popupViews, newMessages * 2);
						if(prefs.getBoolean("pref_compact", false))
							popupViews[newMessages] = inflater.inflate(R.layout.compact, null, false);
						else
							popupViews[newMessages] = inflater.inflate(R.layout.popup, null, false);
						
						// grab additional message information
						sender = intent.getStringExtra("sender");
						contact = intent.getStringExtra("contact");
						senderNum = intent.getStringExtra("senderNum");
						message = intent.getStringExtra("message");
						
						// get references
						fromTextView = (TextView) popupViews[newMessages].findViewById(R.id.popupFrom);
						senderNumTextView = (TextView) popupViews[newMessages].findViewById(R.id.popupSenderNum);
						messageTextView = (TextView) popupViews[newMessages].findViewById(R.id.popupMessage);
						
						// load and display presets for new view
						updatePresets(popupViews[newMessages]);
						// The display code below fills the new view but does not add it, so it only
						// appears once stahp() brings it forward.
					}
					// else the message comes from the last sender
					else
					{
						// concatenate new message onto old
						message += " | " + intent.getStringExtra("message");
					}
				}
				else
				{
					// grab message information
					sender = intent.getStringExtra("sender");
					contact = intent.getStringExtra("contact");
					senderNum = intent.getStringExtra("senderNum");
					message = intent.getStringExtra("message");
				}
			}
			catch (NullPointerException err) { Log.e(this.toString(), err.getMessage()); return START_STICKY; }
			
			// update display
			fromTextView.setText("From " + sender);
			senderNumTextView.setText(senderNum);
			
			// load and display presets for regular view
			updatePresets(popupView);
			
			// each view keeps its own sender, number and message, for when it shows later
			messageTextView.setTag(new String[] {sender, senderNum, message});
			if(!prefs.getBoolean("pref_hide", true))
				messageTextView.setText(message);
			else
			{
				// The blue color marks the message as hidden. showMessage() relies on the color to
				// tell hidden from revealed.
				messageTextView.setTextColor(Color.BLUE);
				messageTextView.setText("Tap to show message");
			}
			
			if(sender != null)
			{
				// if the popup isn't already showing
				if(!alreadyOpen)
				{
					// remember we're showing it
					alreadyOpen = true;
					
					// show the popup window
					windowManager.addView(popupView, params);
				}
			}
		}
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// make sure we remove the window when the service is stopped
		if (popupView != null)
			windowManager.removeView(popupView);
	}
	
	/**
	 * Queued views are shown newest first: the view at slot newMessages replaces the current one,
	 * then the count drops. At zero it stops both services, and onDestroy removes the window.
	 */
	public void stahp() {
		// if there are multiple messages in the queue
		if(newMessages > 0)
		{
			// remove current view; each queued view was filled when its message came
			windowManager.removeView(popupView);
			
			// get next message in queue
			popupView = popupViews[newMessages];
			messageEditText = (EditText) popupView.findViewById(R.id.popupField);
			// the fields follow the shown view, so that its sender's next message joins it
			fromTextView = (TextView) popupView.findViewById(R.id.popupFrom);
			senderNumTextView = (TextView) popupView.findViewById(R.id.popupSenderNum);
			messageTextView = (TextView) popupView.findViewById(R.id.popupMessage);
			String[] shown = (String[]) messageTextView.getTag();
			sender = shown[0];
			senderNum = shown[1];
			message = shown[2];
			windowManager.addView(popupView, params);
			newMessages--;
		}
		else
		{
			// remember we're not running
			alreadyOpen = false;
			
			// stop services if user is done handling msgs
			stopService(new Intent(this, PopupService.class));
			stopService(new Intent(this, BeepService.class));
		}
	}
	
	public void updatePresets(View popupView) {
		// if preset display is selected
		if(!prefs.getBoolean("pref_compact", false))
		{
			// grab values of preset fields
			preset1 = prefs.getString("pref_p1", "Love you too");
			preset2 = prefs.getString("pref_p2", "K");
			preset3 = prefs.getString("pref_p3", "Yeah");
			preset4 = prefs.getString("pref_p4", ":)");
			preset5 = prefs.getString("pref_p5", "");
			preset6 = prefs.getString("pref_p6", "");
			
			Button preset1Button = (Button) popupView.findViewById(R.id.popupPreset1);
			Button preset2Button = (Button) popupView.findViewById(R.id.popupPreset2);
			Button preset3Button = (Button) popupView.findViewById(R.id.popupPreset3);
			Button preset4Button = (Button) popupView.findViewById(R.id.popupPreset4);
			Button preset5Button = (Button) popupView.findViewById(R.id.popupPreset5);
			Button preset6Button = (Button) popupView.findViewById(R.id.popupPreset6);
			
			// hide a pair of preset buttons when both presets are empty
			if(preset1.matches("") & preset2.matches(""))
			{
				preset1Button.requestLayout();
				preset1Button.getLayoutParams().height = 0;
				preset2Button.requestLayout();
				preset2Button.getLayoutParams().height = 0;
			}
			
			if(preset3.matches("") & preset4.matches(""))
			{
				preset3Button.requestLayout();
				preset3Button.getLayoutParams().height = 0;
				preset4Button.requestLayout();
				preset4Button.getLayoutParams().height = 0;
			}
			
			if(preset5.matches("") & preset6.matches(""))
			{
				preset5Button.requestLayout();
				preset5Button.getLayoutParams().height = 0;
				preset6Button.requestLayout();
				preset6Button.getLayoutParams().height = 0;
			}
			
			// set the button text
			preset1Button.setText(preset1);
			preset2Button.setText(preset2);
			preset3Button.setText(preset3);
			preset4Button.setText(preset4);
			preset5Button.setText(preset5);
			preset6Button.setText(preset6);
		}
	}
	
	public void showMessage(View v) {
		// The showing popup's message view and message; the fields may belong to a queued popup.
		TextView messageTextView = (TextView) popupView.findViewById(R.id.popupMessage);
		String message = ((String[]) messageTextView.getTag())[2];
		boolean copy = prefs.getBoolean("pref_copy", true);
		// Copying happens only when the text is exactly opaque white. With pref_hide on, the
		// reveal below sets that color, so the first tap reveals the message and a later tap
		// copies it.
		boolean whiteText = (messageTextView.getCurrentTextColor() == Color.WHITE);
		boolean doCopy = whiteText & copy;
		
		if(doCopy)
		{
			/* copy message text to clipboard */
			// if SDK less than 3.0
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				ClipboardManager cb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				cb.setText(message);
			}
			// else if SDK 3.0 or greater
			else
			{
				android.content.ClipboardManager cb = (android.content.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				ClipData cd = ClipData.newPlainText("Message", message);
				cb.setPrimaryClip(cd);
			}
			Toast.makeText(this, "Copied message", Toast.LENGTH_SHORT).show();
		}
		
		boolean hide = prefs.getBoolean("pref_hide", true);
		if(hide)
		{
			messageTextView.setTextColor(Color.WHITE);
			messageTextView.setText(message);
		}
	}
	
	public void launchClick(View v) {
		// open the SMS app
		Intent in = new Intent(Intent.ACTION_VIEW);
		// "sms:" with no number opens the default messaging app. FLAG_ACTIVITY_NEW_TASK is
		// required when starting an activity from a Service.
		in.setData(Uri.parse("sms:"));
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(in);
		
		// stop
		stahp();
	}
	
	public void callClick(View v) {
		// Without a number nothing happens and the popup stays open.
		if(senderNum != null && prefs.getBoolean("pref_call", true))
		{
			boolean callnow = prefs.getBoolean("pref_callnau", true);
			// ACTION_CALL places the call directly, while ACTION_DIAL only opens the dialer with
			// the number filled in.
			String dial = callnow ? Intent.ACTION_CALL : Intent.ACTION_DIAL; 
			Intent in = new Intent(dial,
					Uri.parse("tel:" + ((TextView) popupView.findViewById(R.id.popupSenderNum)).getText().toString().trim()));
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(in);
			stahp();
		}
	}
	
	public void closeClick(View v) {
		int id = v.getId();
		// The close button always dismisses. Other views dismiss only when pref_close is on.
		if(id == R.id.popupClose)
			// cancelling or dismissing should always happen
			stahp();
		else
		{
			boolean close = prefs.getBoolean("pref_close", true);
			if(close)
				// if user wants to dismiss window now
				stahp();
		}
	}
	
	public void presetClick(View v) {
		// With pref_instant on and an empty field, the preset is sent at once and the popup
		// closes. With text already typed, it is appended, e.g. "ok" becomes "ok K".
		if(prefs.getBoolean("pref_instant", true) && !messageEditText.getText().toString().matches(""))
		{
			switch(v.getId()) {
			case R.id.popupPreset1:
				messageEditText.append(" " + preset1);
				break;
			case R.id.popupPreset2:
				messageEditText.append(" " + preset2);
				break;
			case R.id.popupPreset3:
				messageEditText.append(" " + preset3);
				break;
			case R.id.popupPreset4:
				messageEditText.append(" " + preset4);
				break;
			case R.id.popupPreset5:
				messageEditText.append(" " + preset5);
				break;
			case R.id.popupPreset6:
				messageEditText.append(" " + preset6);
				break;
			}
		}
		else if(prefs.getBoolean("pref_instant", true) && messageEditText.getText().toString().matches(""))
		{
			switch(v.getId()) {
			case R.id.popupPreset1:
				send(preset1);
				break;
			case R.id.popupPreset2:
				send(preset2);
				break;
			case R.id.popupPreset3:
				send(preset3);
				break;
			case R.id.popupPreset4:
				send(preset4);
				break;
			case R.id.popupPreset5:
				send(preset5);
				break;
			case R.id.popupPreset6:
				send(preset6);
				break;
			}
			stahp();
		}
		else
		{
			// With pref_instant off the preset is always appended, even to an empty field, which
			// gives a leading space such as " K".
			switch(v.getId()) {
			case R.id.popupPreset1:
				messageEditText.append(" " + preset1);
				break;
			case R.id.popupPreset2:
				messageEditText.append(" " + preset2);
				break;
			case R.id.popupPreset3:
				messageEditText.append(" " + preset3);
				break;
			case R.id.popupPreset4:
				messageEditText.append(" " + preset4);
				break;
			case R.id.popupPreset5:
				messageEditText.append(" " + preset5);
				break;
			case R.id.popupPreset6:
				messageEditText.append(" " + preset6);
				break;
			}
		}
	}
	
	public void sendClick(View v) {
		send(messageEditText.getText().toString());
		stahp();
	}
	
	public void send(String outMessage) {
		try {
			// The sent-status callback restarts this service with an intent that has no extras, so
			// onStartCommand sees a null "sender". If a sender is already stored, the resulting
			// NullPointerException is caught and onStartCommand returns without a change.
			PendingIntent deliver = PendingIntent.getService(this, 0, new Intent(this, PopupService.class), 0);
			// The recipient is the number on the showing popup, not on a queued one.
			SmsManager.getDefault().sendTextMessage(((TextView) popupView.findViewById(R.id.popupSenderNum)).getText().toString(), null, outMessage, deliver, null);
			Toast.makeText(this, "Sent", Toast.LENGTH_SHORT).show();
		} 
		catch (Exception err)
		{
			Toast.makeText(this, "Send failed", Toast.LENGTH_SHORT).show();
			Log.e("Tachyon SMS", err.toString());
		}
	}
}
