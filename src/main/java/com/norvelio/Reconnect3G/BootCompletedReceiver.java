package com.norvelio.Reconnect3G;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver which receives the intent triggered when the device
 * boot process is completed, and starts the scheduled task action by
 * creating a ScheduledTaskManager object.
 * 
 **/
public class BootCompletedReceiver extends BroadcastReceiver 
{
	/**
	 * Alarms are cleared by a reboot, so the repeating check is scheduled again here if it was
	 * running before shutdown.
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		PreferencesHelper ph = new PreferencesHelper(context);
		
		// If the setting is not enabled, reset the service started setting.
		if ((! ph.getPreferencesBoolean( ph.START_AT_BOOT) ))
		{
			// Clearing the flag keeps the main screen's Start/Stop buttons consistent with no
			// alarm being scheduled.
			ph.setPreferencesBoolean( ph.SERVICE_STARTED, false);
		}
		else
		{
			// The license must have been accepted as well; otherwise no alarm is set even if the
			// flag is still true.
			if ( ph.getPreferencesBoolean( ph.ACCEPTED_LICENSE_AGREEMENT)
				 && ph.getPreferencesBoolean( ph.SERVICE_STARTED) )
			{
				// If the service was running at the device shutdown, reinitialize the service
				ScheduledTaskManager stm = new ScheduledTaskManager(context);
				stm.startRepeatingProcess(90000); // Wait about 1.5 additional minutes from the device boot
			}
		}	
	}
}
