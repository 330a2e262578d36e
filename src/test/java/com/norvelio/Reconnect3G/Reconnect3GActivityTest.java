/*
 * Exercises Reconnect3GActivity through its real buttons and dialogs. launchAndAgree, alarms and
 * assertMonitoring are static helpers that the receiver and settings tests also import, so
 * changing them affects those suites too. Start Monitoring must schedule exactly one repeating
 * broadcast alarm for AlarmReceiver and persist the monitoring flag, and Stop must cancel that
 * alarm. The registered shadow records whether the last repeating alarm was exact or inexact,
 * which the battery-saver checks read.
 */
package com.norvelio.Reconnect3G;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen, the licence agreement, Start and Stop Monitoring, and Help.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRepeatingAlarmManager.class)
public class Reconnect3GActivityTest 
{
	/**
	 * Starts the main screen as the launcher does and accepts the licence agreement with its
	 * Agree button.
	 */
	static Reconnect3GActivity launchAndAgree()
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Resolving the launcher intent checks that the manifest makes this activity the app's
		// entry point.
		assertEquals(Reconnect3GActivity.class.getName(), launcher.getComponent().getClassName());
		Reconnect3GActivity activity = Robolectric.buildActivity(Reconnect3GActivity.class, launcher).setup().get();
		// On a first launch the licence dialog is the most recent dialog shown.
		AlertDialog license = ShadowAlertDialog.getLatestAlertDialog();
		
		license.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click reaches the dialog's listener through the main looper
		shadowOf(Looper.getMainLooper()).idle();
		
		return activity;
	}
	
	static ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}
	
	static void assertMonitoring(Reconnect3GActivity activity, boolean monitoring)
	{
		// The two buttons are always in opposite states, and the persisted SERVICE_STARTED flag
		// must agree with them.
		assertEquals(!monitoring, activity.findViewById(R.id.btnStartService).isEnabled());
		assertEquals(monitoring, activity.findViewById(R.id.btnStopService).isEnabled());
		assertEquals(monitoring, new PreferencesHelper(activity).getPreferencesBoolean(PreferencesHelper.SERVICE_STARTED));
	}
	
	@Test
	public void mainScreenShowsButtonsAndSmallImageOnShortScreens()
	{
		Reconnect3GActivity activity = launchAndAgree();
		
		assertEquals("Start Monitoring", ((Button) activity.findViewById(R.id.btnStartService)).getText().toString());
		assertEquals("Stop Monitoring", ((Button) activity.findViewById(R.id.btnStopService)).getText().toString());
		assertNotNull(activity.findViewById(R.id.btnHelp));
		assertNotNull(activity.findViewById(R.id.btnSettings));
		assertMonitoring(activity, false);
		ImageView image = activity.findViewById(R.id.imageView1);
		// The default test qualifiers give a short screen, which selects the small drawable.
		assertEquals(R.drawable.reconnect_3g_small, shadowOf(image.getDrawable()).getCreatedFromResId());
		
		// Monitoring is remembered across launches
		activity.findViewById(R.id.btnStartService).performClick();
		// A second instance built without any click can pass assertMonitoring only by reading
		// SERVICE_STARTED back from preferences.
		assertMonitoring(Robolectric.buildActivity(Reconnect3GActivity.class).setup().get(), true);
	}
	
	@Test
	public void tallScreensShowTheLargeImage()
	{
		// A height of 800dp selects the tall resource variant and with it the large image.
		RuntimeEnvironment.setQualifiers("h800dp");
		ImageView image = launchAndAgree().findViewById(R.id.imageView1);
		
		assertEquals(R.drawable.reconnect_3g, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
	
	@Test
	public void licenseAgreementShowsUntilAgreed()
	{
		Robolectric.buildActivity(Reconnect3GActivity.class).setup();
		AlertDialog license = ShadowAlertDialog.getLatestAlertDialog();
		
		assertTrue(license.isShowing());
		// Because it is not cancelable, Back cannot dismiss the dialog without a choice.
		assertFalse(shadowOf(license).isCancelable());
		assertEquals(new StringResourcesProvider(RuntimeEnvironment.getApplication()).getStringResource(StringResourcesProvider.LEGAL_DISCLAIMER),
				shadowOf(license).getMessage().toString());
		
		// Without Agree, the next launch shows it again
		launchAndAgree();
		// Two dialogs have been shown: the one from the first launch, left unanswered, and the one
		// launchAndAgree accepted.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertTrue(new PreferencesHelper(RuntimeEnvironment.getApplication()).getPreferencesBoolean(PreferencesHelper.ACCEPTED_LICENSE_AGREEMENT));
		
		Robolectric.buildActivity(Reconnect3GActivity.class).setup();
		// Once agreed, a further launch shows no dialog, so the count stays at two.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}
	
	@Test
	public void startMonitoringSetsRepeatingAlarm()
	{
		Reconnect3GActivity activity = launchAndAgree();
		long before = System.currentTimeMillis();
		
		activity.findViewById(R.id.btnStartService).performClick();
		
		assertEquals(1, alarms().getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(300000, alarm.interval);
		// The first trigger lies between the click and now, so the first check runs at once,
		// unlike the roughly 90-second delay after boot.
		assertTrue(alarm.triggerAtTime >= before && alarm.triggerAtTime <= System.currentTimeMillis());
		// Battery saver mode is on by default, and the test expects it to give an inexact alarm.
		assertTrue(ShadowRepeatingAlarmManager.lastInexact);
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The PendingIntent must be a broadcast aimed at AlarmReceiver, the component that
		// AlarmReceiverTest fires.
		assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
		assertMonitoring(activity, true);
		// Only the start of the toast text is checked.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Service started!"));
	}
	
	@Test
	public void startMonitoringWithoutBatterySaverSetsExactAlarm()
	{
		Reconnect3GActivity activity = launchAndAgree();
		new PreferencesHelper(activity).setPreferencesBoolean(PreferencesHelper.BATTERY_SAVER_MODE, false);
		
		activity.findViewById(R.id.btnStartService).performClick();
		
		assertEquals(300000, alarms().peekNextScheduledAlarm().interval);
		// With battery saver off, the alarm becomes exact while the interval stays the same.
		assertFalse(ShadowRepeatingAlarmManager.lastInexact);
	}
	
	@Test
	public void stopMonitoringCancelsAlarm()
	{
		Reconnect3GActivity activity = launchAndAgree();
		activity.findViewById(R.id.btnStartService).performClick();
		
		activity.findViewById(R.id.btnStopService).performClick();
		
		assertNull(alarms().peekNextScheduledAlarm());
		assertMonitoring(activity, false);
		// Stop removes the only scheduled alarm, so nothing is left to peek.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Service stopped!"));
	}
	
	@Test
	public void helpShowsHelpText()
	{
		Reconnect3GActivity activity = launchAndAgree();
		
		activity.findViewById(R.id.btnHelp).performClick();
		
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		assertEquals(new StringResourcesProvider(activity).getStringResource(StringResourcesProvider.HELP_TEXT),
				shadowOf(help).getMessage().toString());
		assertEquals("OK", help.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}
}
