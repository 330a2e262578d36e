package com.norvelio.Reconnect3G;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *  BroadcastReceiver which receives the alarm intent and checks if
 *  it needs to restart the data connections. 
 *
 */
public class AlarmReceiver extends BroadcastReceiver 
{
	/**
	 * Runs on each alarm tick. A notification is posted only when the restart conditions held and
	 * the user has notifications enabled.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		PreferencesHelper ph = new PreferencesHelper(context);
		NetInfoProvider nip = new NetInfoProvider(context);
		NotificationProvider np = new NotificationProvider(context);
		
		if ( nip.restartConnectionsIfNeeded() )
		{
			if (ph.getPreferencesBoolean(ph.NOTIFY_AT_RESTART))
			{
				np.notifyUser("Data connections were restarted");
			}
		}
    }
}
