/*
 * Shows the splash layout for one second, then hides its central view and moves on to the about
 * screen. On Lollipop and later the view shrinks away in a circular animation before the switch;
 * on older versions the switch happens at once. start() opens the about screen with a fade and
 * finishes the splash so back does not return to it.
 */
package com.pelnovel.pqr;

import adrt.ADRTLogCatReader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewAnimationUtils;

public class SplashActivity extends Activity
{

	// Splash screen length
	private static int SPLASH_TIME_OUT = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui"); 
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash); //Load layout
		new Handler().postDelayed(new RevealRunnable(), SPLASH_TIME_OUT);
	}
 
	
 
class RevealRunnable implements Runnable
	{
		@Override
		public void run()
		{
			// Nothing opens once the user has left the splash.
			if (isFinishing()) return;
			final View view = findViewById(R.id.pelnovel);
			int cx = view.getWidth()/2;
			int cy = view.getHeight()/2;
			// Starting at the full width and ending at 0 shrinks the circle from outside the view
			// down to its centre, hiding it.
			int radius = view.getWidth();
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
			{
				Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, radius, 0);
				// Half the splash delay: with 1000 ms the collapse takes 500 ms.
				anim.setDuration(SPLASH_TIME_OUT/2);
				RevealEndListener listener = new RevealEndListener(view);
				anim.addListener(listener);
				anim.start();
			}
			else
			{
				start();
			}
		}
		class RevealEndListener extends AnimatorListenerAdapter
		{
			private final View view;

			RevealEndListener(View view)
			{
				this.view = view;
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);
				// The reveal clip applies only while the animation runs, so the view is hidden
				// here or it would reappear in full once the animation ends.
				view.setVisibility(View.INVISIBLE);
				start();
			}
		}
	}

	public void start()
	{
			Intent aboutscreen = new Intent(SplashActivity.this, AboutActivity.class);
			startActivity(aboutscreen); //Spawn about screen
			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			this.finish();
		}
}
