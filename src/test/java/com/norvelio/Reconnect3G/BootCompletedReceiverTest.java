/*
 * Checks how BOOT_COMPLETED is handled after the alarm manager has been emptied. The alarm is
 * rescheduled only when monitoring was on, the licence was accepted and start-at-boot is enabled.
 * Otherwise nothing is scheduled, and with start-at-boot off the saved monitoring flag is also
 * cleared.
 */
package com.norvelio.Reconnect3G;

import static com.norvelio.Reconnect3G.Reconnect3GActivityTest.alarms;
import static com.norvelio.Reconnect3G.Reconnect3GActivityTest.launchAndAgree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BOOT_COMPLETED reaches BootCompletedReceiver, which schedules the alarm again when
 * monitoring was on before shutdown.
 */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest 
{
	Application app = RuntimeEnvironment.getApplication();
	
	/**
	 * A reboot clears every alarm, then the system sends BOOT_COMPLETED.
	 */
	void reboot()
	{
		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancelAll();
		// Cancelling first matters: the Start click already scheduled an alarm, which would
		// otherwise satisfy the assertions without the receiver doing anything.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	@Test
	public void bootSchedulesTheAlarmAgain()
	{
		launchAndAgree().findViewById(R.id.btnStartService).performClick();
		
		reboot();
		
		// The alarm set at boot first fires about 90 seconds out; the lower bound of 85000 ms
		// leaves room for the time the test itself takes.
		long delay = alarms().peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
		assertTrue(delay > 85000 && delay <= 90000);
		// The repeat interval stays at 300000 ms, the same as after a Start click.
		assertEquals(300000, alarms().peekNextScheduledAlarm().interval);
	}
	
	@Test
	public void noAlarmWithoutTheLicenseAgreement()
	{
		// Sets the monitoring flag directly and skips launchAndAgree, so the licence stays
		// unaccepted.
		new PreferencesHelper(app).setPreferencesBoolean(PreferencesHelper.SERVICE_STARTED, true);
		
		reboot();
		
		assertNull(alarms().peekNextScheduledAlarm());
	}
	
	@Test
	public void startAtBootOffClearsServiceStarted()
	{
		launchAndAgree().findViewById(R.id.btnStartService).performClick();
		new PreferencesHelper(app).setPreferencesBoolean(PreferencesHelper.START_AT_BOOT, false);
		
		reboot();
		
		assertNull(alarms().peekNextScheduledAlarm());
		// With start-at-boot off, the flag is reset, so the main screen will show monitoring as
		// stopped.
		assertFalse(new PreferencesHelper(app).getPreferencesBoolean(PreferencesHelper.SERVICE_STARTED));
	}
}
