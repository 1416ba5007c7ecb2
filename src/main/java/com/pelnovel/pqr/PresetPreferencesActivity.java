/*
 * Shows the preset settings screen, tinted to match the colour choice stored under pref_color.
 * onCreate reads that choice and passes it to updateColor. updateColor picks one of thirteen
 * themes and, on Lollipop and later, also paints the status and navigation bars. The theme has to
 * be set before the superclass builds the window's views, so updateColor runs ahead of
 * super.onCreate. The screen's entries come from the presetpreferences XML, and the action bar's
 * up arrow behaves like the back key.
 */
package com.pelnovel.pqr;

import adrt.ADRTLogCatReader;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

public class PresetPreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui"); 
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);  
		// The preference holds the colour as a string, so it is parsed here. With nothing saved,
		// the default "1" selects the black theme, and a stored value that is not a whole number
		// makes parseInt throw.
		int color = Integer.parseInt(prefs.getString("pref_color", "1"));
		updateColor(color);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		// Called after super.onCreate, because the preference screen it fills is set up there.
		addPreferencesFromResource(R.xml.presetpreferences); //Load preferences from xml
		
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's up arrow is handled. Every item, handled or not, still goes to the
        // superclass, and its return value is passed back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	
	/**
	 * Maps the colour number to a theme and, where supported, to bar colours: 1 black, 2 pink, 3
	 * red, 4 orange, 5 teal, 6 blue, 7 purple, 8 yellow, 9 green, 10 deep purple, 11 brown, 12
	 * cyan. Any other value, such as 0 or 13, falls to the main theme and the appTheme colours.
	 * For example, 6 applies CustomThemeBlue, a blueDark status bar and a blue navigation bar.
	 * Both switches must list the same numbers or the theme and the bars will disagree.
	 */
	public void updateColor(int color)
	{
		Window window=getWindow();
        // A translucent status bar shows the content behind it instead of a solid colour, so the
        // flag is cleared before any bar colour is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int version=Build.VERSION.SDK_INT;
        switch (color)
        {
        	case 1: 
        	{
        		setTheme(R.style.CustomThemeBlack);
        		break;
            }
        	case 2:
        	{
        		setTheme(R.style.CustomThemePink);
        		break;
        	}
        	case 3:
        	{
        		setTheme(R.style.CustomThemeRed);
        		break;
        	}
        	case 4:
        	{
        		setTheme(R.style.CustomThemeOrange);
        		break;
        	}
        	case 5:
        	{
        		setTheme(R.style.CustomThemeTeal);
        		break;
        	}
        	case 6:
        	{
        		setTheme(R.style.CustomThemeBlue);
        		break;
        	}
        	case 7:
        	{
        		setTheme(R.style.CustomThemePurple);
        		break;
        	}
        	case 8:
        	{
        		setTheme(R.style.CustomThemeYellow);
        		break;
            }
        	case 9:
        	{
                setTheme(R.style.CustomThemeGreen);
                break;
            }
            case 10:
            {
                setTheme(R.style.CustomThemeDeeppurple);
                break;
            }
            case 11:
            {
                setTheme(R.style.CustomThemeBrown);
                break;
            }
            case 12:
            {
                setTheme(R.style.CustomThemeCyan);
                break;
            }
            default:
            {
                setTheme(R.style.CustomThemeMain);
            } 
        }
        // setStatusBarColor and setNavigationBarColor exist only from API 21, so older devices get
        // the theme alone.
        if (version>=Build.VERSION_CODES.LOLLIPOP)
        {
        	// Without this flag the window does not draw the bar backgrounds itself, and the
        	// colours set below are not shown.
        	window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        	// For each choice the status bar takes the Dark shade and the navigation bar takes the
        	// plain shade of the same colour.
        	switch (color)
        	{
        		case 1: 
            	{
            		window.setStatusBarColor(getResources().getColor(R.color.blackDark));
                	window.setNavigationBarColor(getResources().getColor(R.color.black));
            		break;
                }
            	case 2:
            	{
            		window.setStatusBarColor(getResources().getColor(R.color.pinkDark));
                	window.setNavigationBarColor(getResources().getColor(R.color.pink));
            		break;
            	}
            	case 3:
            	{
            		window.setStatusBarColor(getResources().getColor(R.color.redDark));
                	window.setNavigationBarColor(getResources().getColor(R.color.red));
            		break;
            	}
            	case 4:
            	{
            		window.setStatusBarColor(getResources().getColor(R.color.orangeDark));
                	window.setNavigationBarColor(getResources().getColor(R.color.orange));
            		break;
            	}
            	case 5:
            	{
            		window.setStatusBarColor(getResources().getColor(R.color.tealDark));
                	window.setNavigationBarColor(getResources().getColor(R.color.teal));
            		break;
            	}
            	case 6:
            	{
            		window.setStatusBarColor(getResources().getColor(R.color.blueDark));
                	window.setNavigationBarColor(getResources().getColor(R.color.blue));
            		break;
            	}
            	case 7:
            	{
            		window.setStatusBarColor(getResources().getColor(R.color.purpleDark));
                	window.setNavigationBarColor(getResources().getColor(R.color.purple));
            		break;
            	}
            	case 8:
            	{
            		window.setStatusBarColor(getResources().getColor(R.color.yellowDark));
                	window.setNavigationBarColor(getResources().getColor(R.color.yellow));
            		break;
                }
            	case 9:
            	{
                    window.setStatusBarColor(getResources().getColor(R.color.greenDark));
                	window.setNavigationBarColor(getResources().getColor(R.color.green));
                    break;
                }
                case 10:
                {
                    window.setStatusBarColor(getResources().getColor(R.color.deeppurpleDark));
                    window.setNavigationBarColor(getResources().getColor(R.color.deeppurple));
                    break;
                }
                case 11:
                {
                    window.setStatusBarColor(getResources().getColor(R.color.brownDark));
                    window.setNavigationBarColor(getResources().getColor(R.color.brown));
                    break;
                }
                case 12:
                {
                    window.setStatusBarColor(getResources().getColor(R.color.cyanDark));
                    window.setNavigationBarColor(getResources().getColor(R.color.cyan));
                    break;
                }
                // Reached for every number outside 1 to 12, matching the main theme chosen in the
                // first switch.
                default:
                {
                    window.setStatusBarColor(getResources().getColor(R.color.appThemeDark));
                    window.setNavigationBarColor(getResources().getColor(R.color.appTheme));
                }
        	}
        }
	}
}
