/*
 * Reports whether a Wi-Fi or mobile network is connected, by asking ConnectivityManager through
 * the context given to the constructor. Each constructor call makes the newest object the one that
 * getInstance returns, so getInstance gives null until one has been built.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network 
{
	private final String TAG = "Network";
	
	private Context m_Context = null;
	private static Network m_Instance = null;
	
	public Network(Context context)
	{
		m_Instance = this;
		m_Context = context;
	}
	
	public static Network getInstance()
	{
		return m_Instance;
	}
	
	public boolean IsInternetAble()
	{
		// The check short-circuits, so the mobile network is queried only when Wi-Fi is not
		// connected.
		return (IsWIFI() || IsMobile());
	}
	
	public boolean IsWIFI()
	{
		boolean bWIFIConnected = false;
		
		ConnectivityManager CM = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// If there is no connectivity service, the method reports not connected instead of
		// failing.
		if(CM != null) 
		{
			NetworkInfo WIFI = CM.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(WIFI != null && WIFI.isConnected())
			{
				bWIFIConnected = true;
			}
		}
	
		return bWIFIConnected;
	}
	
	public boolean IsMobile()
	{
		boolean bMobileEnable = false;
		
		ConnectivityManager CM = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(CM != null) {
			NetworkInfo Mobile = CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(Mobile != null && Mobile.isConnected())
			{
				bMobileEnable = true;
			}
		}
	
		return bMobileEnable;
	}
}
