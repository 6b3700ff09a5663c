/*
 * Keeps the app's user options as booleans in the private shared-preferences file "EZI". Each Set
 * method writes one key and commits it, and each Is method reads the key with its own default and
 * then writes the value back. The first read therefore stores the default, and later reads find
 * the key present. Developer mode is different: it lives only in a field of this object and is
 * never saved. As with the other singletons here, getInstance returns the object built last, or
 * null before any is built.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Setting 
{
	private final String TAG = "Setting";
	
	private static Setting m_Instance = null;
	private Context m_Context = null;
	
	/**
	 * Held only in memory, so it goes back to false whenever a new Setting is built.
	 */
	private boolean m_bDeveloperMode = false;
	
	public Setting(Context context)
	{
		m_Instance = this;
		m_Context = context;
	}
	
	public static Setting getInstance()
	{
		return m_Instance;
	}
	
	public void SetMostStreaming(boolean bMostStreaming)
	{
		SharedPreferences SP = m_Context.getSharedPreferences("EZI", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = SP.edit();
		
		editor.putBoolean("setting_most_streaming", bMostStreaming);
		// commit writes to storage before returning, on the calling thread, so a read made right
		// after this one sees the new value.
		editor.commit();

		
	}
	
	public boolean IsMostStreaming()
	{
		SharedPreferences SP = m_Context.getSharedPreferences("EZI", Activity.MODE_PRIVATE);
		// This is the one preference whose default is false. Every other key here defaults to
		// true.
		boolean bMostStreaming = SP.getBoolean("setting_most_streaming", false);
		// Writing the value back stores the default the first time, when the key is still missing,
		// so the file then holds an explicit value.
		SetMostStreaming(bMostStreaming);
		return bMostStreaming;
	}

	public void SetWIFIStreaming(boolean bWIFIStreaming)
	{
		SharedPreferences SP = m_Context.getSharedPreferences("EZI", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = SP.edit();
		
		editor.putBoolean("setting_wifi_streaming", bWIFIStreaming);
		editor.commit();

		
	}
	
	public boolean IsWIFIStreaming()
	{
		SharedPreferences SP = m_Context.getSharedPreferences("EZI", Activity.MODE_PRIVATE);
		boolean bWIFIStreaming = SP.getBoolean("setting_wifi_streaming", true);
		SetWIFIStreaming(bWIFIStreaming);
		return bWIFIStreaming;
	}
	
	public void SetWIFIDownload(boolean bWIFIDownload)
	{
		SharedPreferences SP = m_Context.getSharedPreferences("EZI", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = SP.edit();
		
		editor.putBoolean("setting_wifi_download", bWIFIDownload);
		editor.commit();

		
	}
	
	public boolean IsWIFIDownload()
	{
		SharedPreferences SP = m_Context.getSharedPreferences("EZI", Activity.MODE_PRIVATE);
		boolean bWIFIDownload = SP.getBoolean("setting_wifi_download", true);
		SetWIFIDownload(bWIFIDownload);
		return bWIFIDownload;
	}

	public void SetShowInDialog(boolean bShowInDialog)
	{
		SharedPreferences SP = m_Context.getSharedPreferences("EZI", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = SP.edit();
		
		editor.putBoolean("setting_show_in_dialog", bShowInDialog);
		editor.commit();
		
	}
	
	public boolean IsShowInDialog()
	{
		SharedPreferences SP = m_Context.getSharedPreferences("EZI", Activity.MODE_PRIVATE);
		boolean bShowInDialog = SP.getBoolean("setting_show_in_dialog", true);
		SetShowInDialog(bShowInDialog);
		return bShowInDialog;
	}
	
	public void SetAspect(boolean bAspect)
	{
		SharedPreferences SP = m_Context.getSharedPreferences("EZI", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = SP.edit();
		
		editor.putBoolean("setting_aspect", bAspect);
		editor.commit();
		
	}
	
	public boolean IsAspect()
	{
		SharedPreferences SP = m_Context.getSharedPreferences("EZI", Activity.MODE_PRIVATE);
		boolean bAspect = SP.getBoolean("setting_aspect", true);
		SetAspect(bAspect);
		return bAspect;
	}
	
	public void SetDevelop(boolean bDevelop)
	{
		SharedPreferences SP = m_Context.getSharedPreferences("EZI", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = SP.edit();
		
		editor.putBoolean("setting_develop", bDevelop);
		editor.commit();
		
	}
	
	public boolean IsDevelop()
	{
		SharedPreferences SP = m_Context.getSharedPreferences("EZI", Activity.MODE_PRIVATE);
		boolean bDevelop = SP.getBoolean("setting_develop", true);
		SetDevelop(bDevelop);
		return bDevelop;
	}
	
	public void SetDeveloperMode(boolean bDeveloperMode)
	{
		// Changes only this object's state; nothing is written to preferences.
		m_bDeveloperMode = bDeveloperMode;
	}
	
	public boolean IsDeveloperMode()
	{
		return m_bDeveloperMode;
	}
}
