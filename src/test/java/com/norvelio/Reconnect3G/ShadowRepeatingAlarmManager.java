package com.norvelio.Reconnect3G;

import android.app.AlarmManager;
import android.app.PendingIntent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Robolectric stores exact and inexact repeating alarms alike; this shadow remembers which of
 * the two was set last, so the tests can tell battery saver mode's alarm apart, and counts how
 * often one was set.
 */
@Implements(AlarmManager.class)
public class ShadowRepeatingAlarmManager extends ShadowAlarmManager
{
	static boolean lastInexact;
	static int sets;
	
	@Implementation
	@Override
	protected void setInexactRepeating(int type, long triggerAtTime, long interval, PendingIntent operation)
	{
		lastInexact = true;
		sets++;
		super.setInexactRepeating(type, triggerAtTime, interval, operation);
	}
	
	@Implementation
	@Override
	protected void setRepeating(int type, long triggerAtTime, long interval, PendingIntent operation)
	{
		lastInexact = false;
		sets++;
		super.setRepeating(type, triggerAtTime, interval, operation);
	}
}
