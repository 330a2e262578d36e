/*
 * Opens the settings screen through the main screen's Settings button and edits its preferences in
 * place. It relies on the main screen reacting to each change by rescheduling the alarm. The
 * interval is the polling frequency in minutes times 60000 ms, so "10" gives 600000 and "15" gives
 * 900000. A change touches no alarm until monitoring is started, and while monitoring each change
 * replaces the single alarm.
 */
package com.norvelio.Reconnect3G;

import static com.norvelio.Reconnect3G.Reconnect3GActivityTest.alarms;
import static com.norvelio.Reconnect3G.Reconnect3GActivityTest.launchAndAgree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The settings screen, and the main screen rescheduling the alarm when a
 * setting made there changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRepeatingAlarmManager.class)
@SuppressWarnings("deprecation")
public class UserPreferencesActivityTest 
{
	/**
	 * Opens the settings screen with the main screen's Settings button.
	 */
	static UserPreferencesActivity openSettings(Reconnect3GActivity main)
	{
		main.findViewById(R.id.btnSettings).performClick();
		// The click only records the intent; the settings activity is built from that same intent
		// below.
		Intent started = shadowOf(main).getNextStartedActivity();
		
		assertEquals(UserPreferencesActivity.class.getName(), started.getComponent().getClassName());
		// Resolving the intent checks that the manifest declares the settings activity.
		assertNotNull(main.getPackageManager().resolveActivity(started, 0));
		
		return Robolectric.buildActivity(UserPreferencesActivity.class, started).setup().get();
	}
	
	@Test
	public void settingsShowsFourPreferencesWithHelperDefaults()
	{
		Reconnect3GActivity main = launchAndAgree();
		UserPreferencesActivity settings = openSettings(main);
		PreferencesHelper ph = new PreferencesHelper(main);
		
		// Four preferences are expected: the polling-frequency text field and three check boxes.
		assertEquals(4, settings.getPreferenceScreen().getPreferenceCount());
		assertEquals(ph.getPreferencesString(PreferencesHelper.POLLING_FREQUENCY), 
				((EditTextPreference) settings.findPreference(PreferencesHelper.POLLING_FREQUENCY)).getText());
		for (String key : new String[] { PreferencesHelper.BATTERY_SAVER_MODE, PreferencesHelper.START_AT_BOOT, PreferencesHelper.NOTIFY_AT_RESTART })
		{
			// Each check box starts checked, and the helper's default for its key must agree with
			// the screen.
			assertTrue(((CheckBoxPreference) settings.findPreference(key)).isChecked());
			assertTrue(ph.getPreferencesBoolean(key));
		}
	}
	
	@Test
	public void settingsChangesRecreateTheAlarmWhileMonitoring()
	{
		Reconnect3GActivity main = launchAndAgree();
		UserPreferencesActivity settings = openSettings(main);
		EditTextPreference polling = (EditTextPreference) settings.findPreference(PreferencesHelper.POLLING_FREQUENCY);
		
		// Not monitoring: nothing is scheduled
		polling.setText("10");
		assertNull(alarms().peekNextScheduledAlarm());
		
		main.findViewById(R.id.btnStartService).performClick();
		assertEquals(600000, alarms().peekNextScheduledAlarm().interval);
		
		polling.setText("15");
		// There is still exactly one alarm, because the change replaces the earlier alarm instead
		// of adding a second.
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(900000, alarms().peekNextScheduledAlarm().interval);
		assertTrue(ShadowRepeatingAlarmManager.lastInexact);
		
		((CheckBoxPreference) settings.findPreference(PreferencesHelper.BATTERY_SAVER_MODE)).setChecked(false);
		// Unchecking battery saver switches to an exact alarm and keeps the 15-minute interval.
		assertFalse(ShadowRepeatingAlarmManager.lastInexact);
		assertEquals(900000, alarms().peekNextScheduledAlarm().interval);
		
		// Re-created, as on rotation, the main screen reschedules once, not once per instance
		main.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// After recreate only one listener may remain; a leftover one from the old instance would
		// raise the count by two on the next change.
		int sets = ShadowRepeatingAlarmManager.sets;
		polling.setText("20");
		assertEquals(sets + 1, ShadowRepeatingAlarmManager.sets);
	}
	
	@Test
	public void emptyOrTooLongPollingFrequencyBecomesFive()
	{
		Reconnect3GActivity main = launchAndAgree();
		UserPreferencesActivity settings = openSettings(main);
		EditTextPreference polling = (EditTextPreference) settings.findPreference(PreferencesHelper.POLLING_FREQUENCY);
		main.findViewById(R.id.btnStartService).performClick();
		
		for (String value : new String[] { "", "12345" })
		{
			// Setting "10" first makes each tested value a real change, so the listener fires and
			// an interval of 300000 left from before cannot pass the check.
			polling.setText("10");
			polling.setText(value);
			
			// Both the empty and the five-digit value are stored back as "5", which gives 300000
			// ms.
			assertEquals("5", new PreferencesHelper(main).getPreferencesString(PreferencesHelper.POLLING_FREQUENCY));
			assertEquals(300000, alarms().peekNextScheduledAlarm().interval);
		}
	}
}
