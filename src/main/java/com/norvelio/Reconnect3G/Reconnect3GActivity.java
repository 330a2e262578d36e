/*
 * Main screen that starts and stops the repeating connection check, opens settings and help, and
 * blocks first use behind a license dialog. The start and stop buttons are enabled from the stored
 * service flag, which the scheduler writes, so that flag must be updated before the buttons are
 * refreshed. While the screen exists it listens to preference changes. When the polling frequency
 * or battery saver setting changes while the service runs, it cancels the alarm and sets it again
 * so the new settings take effect.
 */
package com.norvelio.Reconnect3G;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

public class Reconnect3GActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener 
{
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        // Listen for preference changes
        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).registerOnSharedPreferenceChangeListener( this );
        
        // The layout must be set first, because the button and image lookups below search it.
        setContentView(R.layout.main);
        setEnabledDisabledButtons();
        setCorrectImageSize();
        
        PreferencesHelper ph = new PreferencesHelper( this );
        
        // Shown on every launch until Agree stores the flag.
        if (!ph.getPreferencesBoolean( ph.ACCEPTED_LICENSE_AGREEMENT ))
        {                
        	showLicenseAgreement();
        }
    }
	
	@Override
	protected void onDestroy()
	{
		// Stop listening, so a destroyed screen no longer reschedules the alarm
		PreferenceManager.getDefaultSharedPreferences(getBaseContext()).unregisterOnSharedPreferenceChangeListener( this );
		super.onDestroy();
	}
	 
	public void btnStartServiceOnClick(View v)
	{
		ScheduledTaskManager stm = new ScheduledTaskManager( this );		
		// The scheduler sets the service flag to true, so the refresh below disables Start and
		// enables Stop.
		stm.startRepeatingProcess(0);	//Set the alarm so it starts as soon as possible	
		
		setEnabledDisabledButtons();
		
		Toast.makeText(this, "Service started! ", Toast.LENGTH_LONG).show();
	}
	
	public void btnStopServiceOnClick(View v)
	{
		ScheduledTaskManager stm = new ScheduledTaskManager( this );
		stm.stopRepeatingProcess();	
		
		setEnabledDisabledButtons();
		
		Toast.makeText(this, "Service stopped! ", Toast.LENGTH_LONG).show();
	}
	
	public void btnSettingsOnClick(View v)
	{
		// Open the settings activity
		Intent i = new Intent(this, UserPreferencesActivity.class);
		startActivity(i);
	}
	
	public void btnHelpOnClick(View v) throws Exception
	{
		// Display the help text
		StringResourcesProvider srp = new StringResourcesProvider(this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage( srp.getStringResource(srp.HELP_TEXT) )
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   // Do nothing
		           }
		       });
		AlertDialog alert = builder.create();
		
		alert.show();		
	}
	
	/**
	 * Writing a preference here or in the scheduler fires this method again. Writes to the service
	 * flag are ignored by the key check, so the reschedule below does not loop.
	 */
	public void onSharedPreferenceChanged( SharedPreferences prefs, String key )
	{
		PreferencesHelper ph = new PreferencesHelper( this );
		
		if ( key.equals( ph.BATTERY_SAVER_MODE ) || key.equals( ph.POLLING_FREQUENCY ) ) 
		{
			if ( key.equals( ph.POLLING_FREQUENCY ) )
			{
				String polling_frequency = ph.getPreferencesString( ph.POLLING_FREQUENCY );
				
				// An empty value, or one longer than four characters such as "12345", is replaced
				// by "5". That write re-enters this method, which then sees "5" and reschedules
				// once more.
				if ( polling_frequency.equals( "" ) || ( polling_frequency.length() > 4 ) )
				{
					ph.setPreferencesString( ph.POLLING_FREQUENCY, "5");  //Max 9999 minutes
				}
			}
			
			if ( ph.getPreferencesBoolean( ph.SERVICE_STARTED ) )
			{
				// Reinitialize the service with the new settings
				ScheduledTaskManager stm = new ScheduledTaskManager( this );
				// Stopping first cancels the old alarm, whose interval was fixed when it was set.
				// Starting with zero delay builds a new alarm from the current settings and sets
				// the flag back to true.
				stm.stopRepeatingProcess();
				stm.startRepeatingProcess(0);
			}
		}
	}
	
	private void setEnabledDisabledButtons()
	{
		// Update the interface to enable/disable buttons according to currently
		// established user preferences
		Button btnStart = (Button) findViewById(R.id.btnStartService);
		Button btnStop = (Button) findViewById(R.id.btnStopService);
		
		// Set the variable for the enabled buttons
		boolean serviceStarted = (new PreferencesHelper(this).getPreferencesBoolean(PreferencesHelper.SERVICE_STARTED));
		
		// And set them accordingly
		btnStart.setEnabled(!serviceStarted);
		btnStop.setEnabled(serviceStarted);
	}
	
	public void setCorrectImageSize()
	{
		DisplayMetrics metrics = new DisplayMetrics();		
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int height = metrics.heightPixels;
		
		ImageView iw = (ImageView) this.findViewById(R.id.imageView1);

		// Displays shorter than 768 pixels, such as 480, get the small image.
		if ( height < 768 )
		{
			iw.setImageResource( R.drawable.reconnect_3g_small );
		}
		else
		{
		    iw.setImageResource( R.drawable.reconnect_3g );
		}
	}
	
	public void showLicenseAgreement()
	{
		StringResourcesProvider srp = new StringResourcesProvider(this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the back key cannot close it; only the Agree or Disagree buttons
		// dismiss it.
		builder.setMessage( srp.getStringResource(srp.LEGAL_DISCLAIMER) )
		       .setCancelable(false)
		       .setPositiveButton("Agree", new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   PreferencesHelper ph = new PreferencesHelper( Reconnect3GActivity.this );

		        	   // Remember that the user accepted the agreement
		        	   ph.setPreferencesBoolean(ph.ACCEPTED_LICENSE_AGREEMENT, true); 		        	   
		           }
		       })
		       .setNegativeButton("Disagree", new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   // Flag not changed, so the next time the Activity is run
		        	   // this screen will appear again
		        	   System.exit(0); // Exit the application now
		           }
		       });
		AlertDialog alert = builder.create();
		
		alert.show();		
	}
}
