/*
 * Drives the alarm-triggered restart end to end under Robolectric. The @Before method starts
 * monitoring through the main screen, which schedules the repeating alarm. It then puts the shadow
 * ConnectivityManager and TelephonyManager into a lost-connection state. Most tests fire that
 * alarm's PendingIntent with tick and check the result through the shadow NotificationManager and
 * the airplane-mode broadcasts the app sent. The condition test instead calls NetInfoProvider
 * directly, breaking one condition at a time and restoring it before the next.
 */
package com.norvelio.Reconnect3G;

import static com.norvelio.Reconnect3G.Reconnect3GActivityTest.alarms;
import static com.norvelio.Reconnect3G.Reconnect3GActivityTest.launchAndAgree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The alarm's broadcast reaches AlarmReceiver, which restarts the data connections and
 * notifies when every restart condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest 
{
	Application app;
	ConnectivityManager cm;
	TelephonyManager tm;
	
	/**
	 * Monitoring is started from the main screen, then the data connection is lost: no active
	 * network, none connected, no call, a UMTS network present and no GPS fix.
	 */
	@Before
	public void startMonitoringAndLoseConnection()
	{
		app = RuntimeEnvironment.getApplication();
		cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The click schedules the alarm that tick later fires; without it peekNextScheduledAlarm
		// has nothing to return and tick fails.
		launchAndAgree().findViewById(R.id.btnStartService).performClick();
		
		// Both calls are needed: clearing only the active network could still leave a connected
		// interface, which blocks the restart, as the third case of noRestartWhenAConditionFails
		// shows.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).clearAllNetworks();
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
	}
	
	/**
	 * Sends the alarm's PendingIntent as AlarmManager does when it fires.
	 */
	void tick() throws Exception
	{
		// send only queues the broadcast; the receiver runs once the main looper is idled on the
		// next line.
		alarms().peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	ShadowNotificationManager notifications()
	{
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}
	
	/**
	 * Returns the "state" extra of each airplane-mode broadcast in the order sent, reading a
	 * missing extra as false; a full on-then-off toggle therefore reads as [true, false].
	 */
	List<Boolean> airplaneModeBroadcasts()
	{
		List<Boolean> states = new ArrayList<Boolean>();
		
		for (Intent intent : shadowOf(app).getBroadcastIntents())
		{
			if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction()))
			{
				states.add(intent.getBooleanExtra("state", false));
			}
		}
		
		return states;
	}
	
	@Test
	public void lostConnectionIsNotified() throws Exception
	{
		tick();
		
		Notification notification = notifications().getNotification(1);
		// The same text is expected both as the notification body and as its ticker.
		assertEquals("Data connections were restarted", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Data connections were restarted", notification.tickerText.toString());
		assertEquals(R.drawable.reconnect_3g_notif, notification.icon);
		// Auto-cancel lets a tap on the notification dismiss it.
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// Above SDK 16 flight mode is left alone
		assertTrue(airplaneModeBroadcasts().isEmpty());
		
		// Cancelling through NotificationProvider must remove notification id 1, leaving the
		// manager empty.
		new NotificationProvider(app).cancelNotification();
		assertEquals(0, notifications().size());
	}
	
	@Test
	public void noNotificationWhenNotifyAtRestartIsOff() throws Exception
	{
		new PreferencesHelper(app).setPreferencesBoolean(PreferencesHelper.NOTIFY_AT_RESTART, false);
		
		tick();
		
		assertEquals(0, notifications().size());
	}
	
	@Test
	public void flightModeIsToggledOnSdk16UnlessAlreadyOn() throws Exception
	{
		// Forces SDK_INT to JELLY_BEAN (16) so the receiver takes the flight-mode path that later
		// levels skip.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
		
		tick();
		
		// Flight mode is switched on and then off again, so the stored setting ends at 0, its
		// value before the tick.
		assertEquals(List.of(true, false), airplaneModeBroadcasts());
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));
		
		shadowOf(app).clearBroadcastIntents();
		// With flight mode already on, the receiver must send no toggle broadcast, yet the
		// notification count is still one.
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		tick();
		
		assertTrue(airplaneModeBroadcasts().isEmpty());
		assertEquals(1, notifications().size());
	}
	
	@Test
	public void noRestartWhenAConditionFails() throws Exception
	{
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Baseline: in the @Before state every condition holds, so each later false can come only
		// from the one condition changed.
		assertTrue(new NetInfoProvider(app).needToRestartDataConnections());
		
		// Connected through the active network
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(new NetInfoProvider(app).needToRestartDataConnections());
		
		// On Wi-Fi, even while it is not connected yet
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, 
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		assertFalse(new NetInfoProvider(app).needToRestartDataConnections());
		
		// No active network, but another interface is connected
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(new NetInfoProvider(app).needToRestartDataConnections());
		// Restores the no-network state; every case below likewise undoes its change before the
		// next, which keeps the cases independent.
		shadowOf(cm).clearAllNetworks();
		
		// In a call
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(new NetInfoProvider(app).needToRestartDataConnections());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		
		// Mobile data switched off in the settings
		Settings.Secure.putInt(app.getContentResolver(), "mobile_data", 0);
		assertFalse(new NetInfoProvider(app).needToRestartDataConnections());
		Settings.Secure.putInt(app.getContentResolver(), "mobile_data", 1);
		
		// No mobile network at all
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
		assertFalse(new NetInfoProvider(app).needToRestartDataConnections());
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		
		// A GPS fix three minutes old is not recent; one a minute old is
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// The cut-off lies between these two ages: 180000 ms is rejected and 60000 ms is accepted.
		fix.setTime(System.currentTimeMillis() - 180000);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		assertFalse(new NetInfoProvider(app).isThereAGPSFix());
		fix.setTime(System.currentTimeMillis() - 60000);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		assertTrue(new NetInfoProvider(app).isThereAGPSFix());
		
		// The recent GPS fix set above stays in place, so when the alarm fires a fix is present
		// and no restart notification follows.
		tick();
		
		assertEquals(0, notifications().size());
	}
}
