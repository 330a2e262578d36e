/*
 * Wraps the app's default SharedPreferences behind string keys, so the receivers, the scheduler
 * and the screens read and write the same settings. Each getter supplies a default for each key
 * when nothing has been stored yet, and each setter commits its edit before returning.
 */
package com.norvelio.Reconnect3G;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Class that creates an interface to exchange information
 * between the components of the application.
 *  
 */
public class PreferencesHelper 
{		
	private SharedPreferences preferences = null;
	private Context pContext = null;
	
	// Application setting names 
	public static final String BATTERY_SAVER_MODE = "battery_saver_mode";
	public static final String POLLING_FREQUENCY = "polling_frequency";
	public static final String START_AT_BOOT = "start_at_boot";
	public static final String NOTIFY_AT_RESTART = "notify_at_restart";
	public static final String SERVICE_STARTED = "SERVICE_STARTED";
	public static final String ACCEPTED_LICENSE_AGREEMENT = "accepted_license_agreement";
	
	public PreferencesHelper(Context context) 
	{
		pContext = context;
		
		preferences =  PreferenceManager.getDefaultSharedPreferences( pContext );
	}
	
	/**
	 * Returns the stored string, or "5" for the polling frequency and "" for any other key when
	 * nothing is stored. The default is matched by reference, so callers must pass the constant
	 * itself.
	 */
	public String getPreferencesString(String prefName) 
	{		
		String ret = "";				
		
		if (prefName == POLLING_FREQUENCY)
		{
			ret = "5";
		}
		
		return preferences.getString(prefName, ret);
	}
	
	/**
	 * Unset booleans default to true for battery saver, start at boot and restart notifications.
	 * They default to false for the service flag, license acceptance and any unknown key.
	 */
	public boolean getPreferencesBoolean(String prefName) 
	{
		boolean ret = false;				
		
		if (prefName == SERVICE_STARTED)
		{
			ret = false;
		}
		else if (prefName == BATTERY_SAVER_MODE)
		{
			ret = true;
		}
		else if (prefName == START_AT_BOOT)
		{
			ret = true;
		}
		else if (prefName == NOTIFY_AT_RESTART)
		{
			ret = true;
		}
		else if (prefName == ACCEPTED_LICENSE_AGREEMENT)
		{
			ret = false;
		}
		
		return preferences.getBoolean(prefName, ret);
	}
	
	public void setPreferencesString(String prefName, String value) 
	{
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		
		preferencesEditor.putString(prefName, value);
		preferencesEditor.commit();
	}
	
	public void setPreferencesBoolean(String prefName, boolean value) 
	{
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		
		preferencesEditor.putBoolean(prefName, value);
		preferencesEditor.commit();
	}
}
