package com.norvelio.Reconnect3G;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. The preferences are stored in the default SharedPreferences, where
 * PreferencesHelper reads them and the main screen listens for changes.
 * 
 */
public class UserPreferencesActivity extends PreferenceActivity 
{
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences);
	}
}
