package com.norvelio.Reconnect3G;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Class that provides generic notifications support to the 
 * rest of the application
 *
 */
public class NotificationProvider 
{
	/**
	 * A single fixed id means each new notification replaces the previous one, and
	 * cancelNotification removes it.
	 */
	private static final int NOTIFICATION_ID = 1;
	Context pContext;
	NotificationManager nm; 
	
	public NotificationProvider( Context context )
	{
		pContext = context;
		nm = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	//Displays a notification to the user
	public void notifyUser(String longNotificationText)
	{
		displayNotification( createNotification(longNotificationText) );
	}
	
	//Cancels any previous notifications
	public void cancelNotification()
	{
		nm.cancel(NOTIFICATION_ID);
	}
	
	//Creates notification to be displayed
	private Notification createNotification(String longNotificationText)
	{		
		// The ticker text is fixed. The argument only sets the expanded text.
		CharSequence tickerText = "Data connections were restarted";
		long when = System.currentTimeMillis();
		
		Notification notification = new Notification(R.drawable.reconnect_3g_notif, tickerText, when);
		Intent notificationIntent = new Intent();
		// This wraps an empty Intent with request code 0 and no flags. The notification is removed
		// on tap by FLAG_AUTO_CANCEL.
		PendingIntent contentIntent = PendingIntent.getActivity(pContext, 0, notificationIntent, 0);
		notification.setLatestEventInfo(pContext, "3G Reconnect", longNotificationText, contentIntent);
		
		notification.flags |= Notification.FLAG_SHOW_LIGHTS; // Use the notification LED
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // Clear notification on click
		
		return notification;
	}
	
	// Displays the notification
	private void displayNotification(Notification notification)
	{
		nm.notify(NOTIFICATION_ID, notification);
	}
}
