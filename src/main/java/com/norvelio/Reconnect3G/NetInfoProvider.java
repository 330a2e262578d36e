package com.norvelio.Reconnect3G;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Class that provides network info and monitors the user's data connections.
 * If the data connection is lost, it toggles flight mode on and off
 * (only when flight mode is off and the device SDK is 16 or lower).
 * 
 **/
public class NetInfoProvider
{
	Context mContext;
	TelephonyManager tm;
	ConnectivityManager cm;
	NetworkInfo netInfo;

	/**
	 * The active network is read once here, so an instance reflects the state at construction
	 * time. Create a new one for each check.
	 */
	public NetInfoProvider( Context context )
	{
		mContext = context;
		tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		netInfo = cm.getActiveNetworkInfo();
	}
	
	/**
	 * Returns true whenever the restart conditions held, even when restartConnections skips the
	 * toggle because of airplane mode or the SDK level.
	 */
	public boolean restartConnectionsIfNeeded()
	{
		if (needToRestartDataConnections())
		{
			restartConnections();
			return true;
		}
		
		return false;
	}
	
	public boolean needToRestartDataConnections()
	{
		// Every condition must hold: no connection, no call, no Wi-Fi, data enabled in settings, a
		// known mobile network type, and no GPS fix in the last two minutes.
		if ( ! isMobileDataConnected() && ! isInAPhoneCall() && 
				! isConnectedToWIFI() && isDataSettingEnabled() &&
				isMobileDataConnectionAvailable() && ! isThereAGPSFix() )
		{
			return true;
		}	
		else
		{
			return false;
		}
	}
	
	private void restartConnections()
	{		
		// A missing setting reads as 0, which counts as airplane mode off.
		final boolean isAirplaneModeOn = (Settings.System.getInt(mContext.getContentResolver(), 
				Settings.System.AIRPLANE_MODE_ON, 0) == 1);
				
		// Airplane mode the user already turned on is left alone. The toggle only runs on SDK 16
		// and below.
		if ( ! isAirplaneModeOn && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) )
		{
			setFlightMode(true);
			setFlightMode(false);
			//Turning flight mode ON/OFF sequentially recovers data signal 90% of the times
		}
	}
	
	private boolean isInAPhoneCall()
	{
		if ( tm != null ) 
		{	        
			// Both ringing and off-hook count as being in a call.
			int phoneState = tm.getCallState();
			
			if ( phoneState != TelephonyManager.CALL_STATE_IDLE )
			{
				return true;
			}		
			else
			{
				return false;
			}		
		}	
		else
		{
			return false;
		}
	}
	
	private boolean isConnectedToWIFI()
	{
		// Check if device connectivity is established through WIFI
		if ( (netInfo != null) && 
				(netInfo.getType() == ConnectivityManager.TYPE_WIFI) ) 
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private boolean isMobileDataConnectionAvailable( )
	{
		// An unknown network type means there is no mobile network to reconnect to;
		// without a TelephonyManager the network is assumed to be available
		if ( (tm != null) && (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) )
		{
			return false;
		}
		else
		{
			return true;
		}	
	}
	
	/**
	 * A missing "mobile_data" setting reads as 1, so data counts as enabled.
	 */
	private boolean isDataSettingEnabled()
	{
		// Returns true if the mobile data setting is enabled on the device.  
		return (Settings.Secure.getInt(mContext.getContentResolver(), "mobile_data", 1) == 1);
	}
	
	/**
	 * With no active network, this falls back to scanning every interface.
	 */
	private boolean isMobileDataConnected()
	{
		if (netInfo != null)
		{
			// Check if the active network is connected.
			return netInfo.isConnected();
		}
		else
		{
			return isThereAnyInterfaceConnected();
		}
	}
	
	private boolean isThereAnyInterfaceConnected()
	{
		// Check if any of the available interfaces is currently connected.
		boolean isConnected = false;
		NetworkInfo ni[] = cm.getAllNetworkInfo();
		
		// A null array from the ConnectivityManager counts as not connected.
		if (ni != null)
		{
			for (int i=0; i<ni.length; i++)
			{
				if ((ni[i] != null) && ni[i].isConnected())
				{
					isConnected = true;
					break;
				}
			}

			return isConnected;
		}
		else
		{
			return false;
		}
	}

	/**
	 * A fix counts as recent when its timestamp is at most 120000 ms (2 × 60 × 1000) old. A
	 * timestamp later than now also counts. No LocationManager or no stored GPS location gives
	 * false.
	 */
	public boolean isThereAGPSFix() 
	{
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		
		if (lm != null)
		{
			Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			
			if (l != null)
			{
				// Take the time of the last gps fix on record
				long lastGPSFix = l.getTime();
				
				// And the current time in UTC also in millis
				long currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();

				// Check if there was a gps fix recorded in the last 2 minutes
				if ( (currentTime - lastGPSFix) <= (2 * 60 * 1000) )
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		
		return false;
	}
	
	@SuppressWarnings("deprecation")
	private void setFlightMode(final boolean enabled) 
	{    
	    // System-wide toggle for airplane mode
		int state = 0;
		
		if (enabled)
		{
			state = 1;
		}
		
	    Settings.System.putInt(mContext.getContentResolver(), 
	            Settings.System.AIRPLANE_MODE_ON, state);
	    
	    // Notify the system of the airplane mode change
	    Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
	    // The "state" extra carries the new airplane mode value to receivers of the broadcast.
	    intent.putExtra("state", enabled);

	    mContext.sendBroadcast(intent);
	}
}
