/*
 * Shows a row of logos that fade in and out while a second thread builds the BookDataManager, then
 * moves on to ActivityLogo. onCreate looks up the logo drawables by name, creates a main-thread
 * Handler and checks Storage. If storage is not ready, message 666 shows an error dialog that ends
 * the process. Otherwise both threads start. The logo thread sets the bitmap and alpha on
 * ImageViewLogo from elapsed real time. It posts message 1 to redraw and message 999 at the end,
 * and the Handler answers both on the UI thread.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ActivityIntro extends Activity
{
	private final String TAG = "ActivityIntro";
	
	/**
	 * Set on each onCreate; getInstance hands it out as the dialog's context.
	 */
	private static ActivityIntro m_Instance;
	private Handler m_Handler;
	private ImageViewLogo m_imageViewLogo;
	/**
	 * Drawable IDs in display order; -1 marks a name that was not found, which the logo thread
	 * skips.
	 */
	private ArrayList<Integer> m_listResID;	
	private ThreadLogoProcess m_ThreadLogoProcess;
	private ThreadPreload m_ThreadPreload;
	
	private class ThreadLogoProcess extends Thread
	{	
		private int m_nIndexCurrent;
		private int m_nIndexMax;
		/**
		 * Volatile so that SetActive(false) from the UI thread is seen by the running loop.
		 */
		private volatile boolean m_bActive;
		
		public ThreadLogoProcess()
		{
			m_nIndexCurrent = 0;
			// Size is read here, so the list must be filled before the thread is built, as
			// onCreate does.
			m_nIndexMax = m_listResID.size();
			m_bActive = true;
		}
		
		public void SetActive(boolean bActive)
		{
			m_bActive = bActive;
		}
		
		public boolean IsActive()
		{
			return m_bActive;
		}
		
		public void run()
		{
			super.run();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	
			// The loop never sleeps; each pass adds the real-time gap since the previous pass to
			// the active step.
			long nStartTimer = SystemClock.elapsedRealtime();
			long nSystemClockPrev = nStartTimer;
			long nSystemClockNow;
			long nElapsed;
									
			long nTimer = 0;
			long nDelay = 0;
			int nStep = 0;
			
			// Steps per logo: 0 wait and load, 1 fade in, 2 hold, 3 fade out, 4 next logo
			while(m_bActive)
			{			
				nSystemClockNow = SystemClock.elapsedRealtime();
				nElapsed = nSystemClockNow - nSystemClockPrev;
				nTimer += nElapsed;
				nSystemClockPrev = nSystemClockNow;
				
				switch(nStep)
				{
				case 0:					
					nDelay += nElapsed;
					// Each logo waits just over 100 ms before it loads.
					if(nDelay > 100)
					{
						nDelay = 0;
						int nResID = m_listResID.get(m_nIndexCurrent);
						if(nResID == -1)
						{
							// The next pass runs step 4, which moves on to the following index.
							nStep = 4;
							continue;
						}
						m_imageViewLogo.SetBitmap(nResID);
						m_imageViewLogo.SetAlpha(0);
						nStep = 1;
						
						// The bitmap changed off the main thread, so the UI thread is asked to
						// invalidate the view.
						Message Msg = m_Handler.obtainMessage(1);
						m_Handler.sendMessage(Msg);												
					}
					break;
				case 1:
					float fAlpha = m_imageViewLogo.GetAlpha();
					// Alpha rises by elapsed/100 per pass, so a fade takes about 100 ms; a 16 ms
					// pass adds 0.16.
					fAlpha += (float)nElapsed / 100.0f;
					if(fAlpha > 1.0f)
					{
						fAlpha = 1.0f;
						nStep = 2;
						nDelay = 0;
					}
					m_imageViewLogo.SetAlpha(fAlpha);
					break;
				case 2:
					nDelay += nElapsed;
					// Holds the logo at full alpha for just over 1.5 seconds.
					if(nDelay > 1500)
					{
						nDelay = 0;
						nStep = 3;
					}
					break;
				case 3:
					fAlpha = m_imageViewLogo.GetAlpha();
					// Fades out at the same rate as the fade-in until alpha drops below zero.
					fAlpha -= (float)nElapsed / 100.0f;
					if(fAlpha < 0)
					{
						fAlpha = 0.0f;
						nStep = 4;
					}
					m_imageViewLogo.SetAlpha(fAlpha);
					break;
				case 4:
					m_nIndexCurrent++;
					if(m_nIndexCurrent >= m_nIndexMax)
					{
						SetActive(false);
					}
					else
					{
						nStep = 0;
					}
					break;
				}
			}
			
			// Sent whether the loop ended after the last logo or was stopped by onDestroy.
			Message Msg = m_Handler.obtainMessage(999);
			m_Handler.sendMessage(Msg);
		}
	}
	
	private Storage m_Storage;
	
	private class ThreadPreload extends Thread
	{
		volatile boolean m_bActive;
		
		public ThreadPreload()
		{
			m_bActive = true;
		}
		
		public boolean IsActive()
		{
			return m_bActive;
		}
		
		public void run()
		{
			super.run();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Runs off the main thread so building the manager overlaps the logo animation.
			if(BookDataManager.getInstance() == null)
				new BookDataManager(getApplicationContext());
			
			// Clearing the flag releases the wait loop in onDestroy.
			m_bActive = false;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		m_Instance = this;
		
		setContentView(R.layout.layout_intro);
		m_imageViewLogo = (ImageViewLogo)findViewById(R.id.ImageView_intro_logo);
		m_listResID = new ArrayList<Integer>();
		m_listResID.add(GetDrawableResourceID("logo_tuban"));
		m_listResID.add(GetDrawableResourceID("logo_sgsedu"));
		m_listResID.add(GetDrawableResourceID("logo_hs"));
		
		// Built on the main thread, so handleMessage runs there: 1 redraws, 999 moves on to the
		// next screen, 666 reports the storage error.
		m_Handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				
				if(msg.what == 1)
				{
					m_imageViewLogo.invalidate();
				}
				// A screen that was left before its logos ended starts nothing.
				if(msg.what == 999 && isFinishing() == false)
				{
					Intent intent = new Intent(getApplicationContext(), ActivityLogo.class);
					startActivity(intent);
					finish();
				}
				
				if(msg.what == 666)
				{
					// The only button kills this app's own process.
					new AlertDialog.Builder(getInstance()).setTitle("에러").setMessage("SD Card에 접근할 수 없습니다.\n프로그램을 종료합니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {android.os.Process.killProcess(android.os.Process.myPid());}}).show();
				}
			}
		};	
		
		// Reuses the existing Storage instance when there is one.
		if(Storage.getInstance() == null)
			m_Storage = new Storage(getApplicationContext());
		else m_Storage = Storage.getInstance();
		
		// On failure no thread starts, so onDestroy skips both of its waits.
		if(m_Storage.IsInitialize() == false)
		{
			Message Msg = m_Handler.obtainMessage(666);
			m_Handler.sendMessage(Msg);	
		}
		else
		{
			m_ThreadLogoProcess = new ThreadLogoProcess();
			m_ThreadPreload = new ThreadPreload();
			m_ThreadLogoProcess.start();
			m_ThreadPreload.start();
		}		
	}
	
	/**
	 * Returns null until the first onCreate has run.
	 */
	public static ActivityIntro getInstance()
	{
		return m_Instance;
	}
	
	@Override
	public void onDestroy()
	{
		Log.e(TAG ,"onDestroy");
		
		// Waits for preload to finish; the logo sequence is stopped and ends within one step.
		if(m_ThreadPreload != null)
		{
			do {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}while(m_ThreadPreload.IsActive());
			m_ThreadPreload.interrupt();
			m_ThreadPreload = null;		
		}
		if(m_ThreadLogoProcess != null)
		{
			// The run loop sees this at its next check and leaves after posting 999.
			m_ThreadLogoProcess.SetActive(false);
			do {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}while(m_ThreadLogoProcess.IsActive());
			m_ThreadLogoProcess.interrupt();
			m_ThreadLogoProcess = null;
		}
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Scans the public fields of R.drawable by name through reflection and returns the matching
	 * field's static int. It returns -1 when no field matches or the field cannot be read.
	 */
	private int GetDrawableResourceID(String strFilename)
	{
		int nResID = -1;
		Field[] FieldDrawable = R.drawable.class.getFields();
		String strFieldName;
		
		for(int n = 0 ; n < FieldDrawable.length ; n++)
		{
			strFieldName = FieldDrawable[n].getName();
			if(strFieldName.equals(strFilename))
			{
				try
				{
					nResID = FieldDrawable[n].getInt(null);
					break;
				}
				catch(IllegalAccessException e) {e.printStackTrace();}
				catch(IllegalArgumentException e) {e.printStackTrace();}
			}
		}		
		// The -1 still goes into the list, and the logo thread then skips that entry.
		if(nResID == -1)Log.e(TAG,"Res Not Found" + strFilename);
		
		return nResID;
	}
}
