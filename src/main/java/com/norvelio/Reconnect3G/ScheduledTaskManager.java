package com.norvelio.Reconnect3G;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Class to manage the alarm which will check whether the mobile device
 * needs to restart its data connection or not, in a repeating fashion
 * based on user settings. 
 * 
 */
public class ScheduledTaskManager 
{
	private Context mContext;
	private AlarmManager am;
	private PendingIntent pendingIntent;
	private Intent broadcastIntent;
	private PreferencesHelper ph = null;
	
	public ScheduledTaskManager(Context context)
	{
		mContext = context;
		am = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
		
		ph = new PreferencesHelper(mContext);
		
		//create broadcast intent and pending intent
		broadcastIntent = new Intent(mContext, AlarmReceiver.class);
		// The same intent with request code 0 yields a matching PendingIntent in every instance. A
		// new manager can therefore replace or cancel the alarm set by another one.
		pendingIntent = PendingIntent.getBroadcast(mContext, 0, broadcastIntent, 0);
	}
	
	//Sets up a repeating alarm, based on the current configuration settings
	public void startRepeatingProcess(long delay)
	{		
		// Fetch settings from SharedPreferences
		String pollingFrequencySetting = ph.getPreferencesString(ph.POLLING_FREQUENCY);
		
		if (pollingFrequencySetting.equals(""))
		{
			pollingFrequencySetting = "5";
		}
		
		// Minutes to milliseconds: "5" gives 5 × 60 × 1000 = 300000. At most four digits, 9999
		// gives 599940000, which fits in an int. A non-numeric value makes parseInt throw
		// NumberFormatException.
		int pollingFrequency = (Integer.parseInt(pollingFrequencySetting) * 60 * 1000);
		
		// The first run is delay milliseconds after the current wall-clock time, and RTC_WAKEUP
		// wakes the device for it.
		if ( ph.getPreferencesBoolean( ph.BATTERY_SAVER_MODE ) )
		{
			// Use an inexact repeating process to conserve power
			am.setInexactRepeating(AlarmManager.RTC_WAKEUP, 
								   Calendar.getInstance().getTimeInMillis() + delay,
								   pollingFrequency,
								   pendingIntent);
		}
		else
		{
			// Use an exact repeating process
			am.setRepeating(AlarmManager.RTC_WAKEUP, 
							Calendar.getInstance().getTimeInMillis() + delay,
							pollingFrequency,
							pendingIntent);							
		}	
		
		// Mark the service as started
		ph.setPreferencesBoolean( ph.SERVICE_STARTED, true );
	}
	
	//Cancels the repeating alarm
	public void stopRepeatingProcess()
	{
		// The flag is cleared even if no alarm was set, so the buttons show the service as
		// stopped.
		ph.setPreferencesBoolean( ph.SERVICE_STARTED, false );
		
		am.cancel(pendingIntent);
	}
}
