package com.ralbetro.ezibluetoothpen.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityLogo extends Activity
{
	//토글 변수
	private boolean m_bActiveLoop;
	
	//클래스 변수
	private Timer m_TimerLoop;

	private final String TAG = "ActivityLogo";

	//상수 변수	
	private final int E_STATE_LOGO_VOID					= -1;
	private final int E_STATE_LOGO_INITIALIZE    		= 10;
	private final int E_STATE_LOGO_IDLE					= 11;
	private final int E_STATE_LOGO_DOWNLOAD_INITIALIZE	= 20;
	private final int E_STATE_LOGO_DOWNLOADING			= 30;
	private final int E_STATE_LOGO_COMPLETE				= 40;
	
	private final int E_HANDLER_LOGO_STATE_CHANGED			= 1;					//상태 변경됨.	
	
	private final int E_HANDLER_LOGO_DOWNLOAD_PROGRESS		= 10;					//경과 보고.
	private final int E_HANDLER_LOGO_DOWNLOAD_ERROR			= 11;					//다운로드 에러 발생.
	private final int E_HANDLER_LOGO_NOT_ENOUGH_SPACE		= 3;					//외장 메모리 용량 부족.
	private final int E_HANDLER_LOGO_COMPLETE				= 4;					//다운로드 완료.

	private final int E_HANDLER_LOGO_ALERT_DOWNLOAD			= 100;					//다운로드 여부
	private final int E_HANDLER_LOGO_ALERT_NOT_ENOUGH_SPACE	= 200;					//공간 부족
	private final int E_HANDLER_LOGO_ALERT_MOBILE			= 300;					//모바일 다운로드 여부.
	private final int E_HANDLER_LOGO_ALERT_MOBILE_CANCEL	= 400;					//모바일 다운로드 취소.
	
	//프로젝트별 변수
	private Setting m_Setting 		= null;
	private Network	m_Network 		= null;
	
	//위젯
	private ImageView 	m_imageViewLogo 		= null;
	private TextView 	m_textViewState 		= null;
	private ProgressBar m_progressBarDownload	= null;
	private TextView 	m_textViewPercent		= null;
	
	//컨텐츠
	private BookData m_BookDataCommon = null;
	
	/**
	 * Parameter		: savedInstanceState	-	번들.
	 * Function구현		: 필수 데이터를 확인하고 상태 루프를 시작한다.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_logo);
		
		//클래스 생성
		//Setting.
		if (Setting.getInstance() == null)
			m_Setting = new Setting(getApplicationContext());
		
		//Network.
		if (Network.getInstance() == null)
			m_Network = new Network(getApplicationContext());

		//BookData.
		if (BookDataManager.getInstance() == null) {new BookDataManager(getApplicationContext());}
		//공통 데이터를 얻을 때까지 반복한다.
		do
		{
			// Spins on the UI thread until the manager returns a non-null "common" entry; there is
			// no timeout or sleep, so onCreate never returns while GetData keeps yielding null.
			if ((BookDataManager.getInstance() != null)) {m_BookDataCommon = BookDataManager.getInstance().GetData("common");}
		} while (m_BookDataCommon == null);
		// Both ignore flags are set before the loop starts, so the download runs without checking
		// the connection type and without its own handler; this activity polls progress through
		// the timer instead.
		m_BookDataCommon.SetIgnoreInternetType(true);						//데이터 설정 플래그 무시 설정.
		m_BookDataCommon.SetIgnoreHandler(true);							//핸들러 무시 설정.
		
		//위젯 초기화
		m_imageViewLogo = (ImageView)findViewById(R.id.imageViewLogo);
		m_textViewState = (TextView)findViewById(R.id.textViewState);
		
		m_progressBarDownload = (ProgressBar)findViewById(R.id.progressBarLogoDownloading);
		m_progressBarDownload.setMax(100);
		m_progressBarDownload.setVisibility(View.INVISIBLE);
		
		m_textViewPercent = (TextView)findViewById(R.id.textViewLogoPercent);
		m_textViewPercent.setVisibility(View.INVISIBLE);
	
		//상태 설정
		m_nState = E_STATE_LOGO_INITIALIZE;
		
		//루프 설정
		m_bActiveLoop = true;
	    m_TimerLoop = new Timer(false);
	    // Polls the state every 100 ms on a non-daemon timer thread; all UI work is sent to
	    // m_Handler, which runs on the main thread.
	    m_TimerLoop.schedule(TimerTaskLoop, 100, 100); 
	}
	
	/**
	 * Function구현		: 화면이 종료됨.
	 */
	@Override
	public void onDestroy()
	{		
		//루프 해제
		if (m_TimerLoop != null) 
		{
			// Cancelling stops further ticks. A tick that is already sleeping in COMPLETE still
			// posts its message afterwards, which the handler ignores once this screen is left.
			m_TimerLoop.cancel();
			m_TimerLoop = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Function구현		: 화면이 Background로 날아감.
	 */
	@Override
	protected void onPause()
	{
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.e(TAG, "onPause");
		super.onPause();
	}


	/**
	 * Function구현		: 화면이 Foreground로 넘어옴.
	 */
	@Override
	protected void onResume()
	{		
		// Keeps the screen on only while this screen is in the foreground, so a long download is
		// not cut off by the display timing out; onPause clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		//꺼짐 방지.
		
		Log.e(TAG, "onResume");
		super.onResume();
	}
	
	//Function : 핸들러
	/**
	 * Function구현		: 핸들러.
	 * Function호출		: handleMessage().
	 */
	private Handler m_Handler = new Handler()
	{  
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
				//화면 전환
				case E_HANDLER_LOGO_COMPLETE:
				{
					// A screen that was left during the last wait starts nothing.
					if (isFinishing() == true) break;
					Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
					startActivity(intent);
					finish();
				}
				break;
				
				//진행보고.
				case E_HANDLER_LOGO_DOWNLOAD_PROGRESS:
				{
					int nStateDownload 	= msg.arg1;
					int nProgressValue	= msg.arg2;
					
					if (m_progressBarDownload.getVisibility() == View.INVISIBLE) {m_progressBarDownload.setVisibility(View.VISIBLE);}
					m_progressBarDownload.setProgress(nProgressValue);
										
					if (m_textViewPercent.getVisibility() == View.INVISIBLE) {m_textViewPercent.setVisibility(View.VISIBLE);}
					// arg2 is shown as given and is also the bar value against a max of 100, so
					// values above 100 cap the bar but still print as-is.
					String strProgress = String.valueOf(nProgressValue) + "%";
					m_textViewPercent.setText(strProgress);
					
					// Any other BookData state leaves the label unchanged.
					switch (nStateDownload)
					{
						//다운로드 완료.
						case BookData.E_STATE_DOWNLOADED:
						{
							m_textViewState.setText("필수 데이터 다운로드를 완료하였습니다. 잠시만 기다려 주세요.");
						}
						break;
						
						//다운로드 중.
						case BookData.E_STATE_DOWNLOADING:
						{
							m_textViewState.setText("필수 데이터를 다운로드 받는 중입니다.");
						}
						break;
						
						//Cleaning.
						case BookData.E_STATE_DECOMPRESS:
						{
							m_textViewState.setText("필수 데이터를 정리하는 중입니다.");
						}
						break;
					}
				}
				break;
				
				//에러 발생
				case E_HANDLER_LOGO_DOWNLOAD_ERROR:
				{
					String strError = "Error : 0x00000000";
					switch (msg.arg1)
					{
						case BookData.ThreadDownloading.E_DOWNLOADING_STATE_ERROR_NOT_ENOUGH_STORAGE:	strError = "내장 메모리의 여유 공간이 부족하여 다운로드에 실패하였습니다."; 	break;
						case BookData.ThreadDownloading.E_DOWNLOADING_STATE_ERROR_DOWNLOAD:	strError = "다운로드에 실패하였습니다.\n다시 시도하시기 바랍니다."; 		break;
						case BookData.ThreadDownloading.E_DOWNLOADING_STATE_ERROR_DECOMPRESS:	strError = "잘못된 콘텐츠 파일입니다.\n취소 후 다시 다운로드 받으시기 바랍니다."; 	break;
						case BookData.ThreadDownloading.E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_2:	strError = "서버에서 해당 콘텐츠를 찾을 수 없습니다."; 				break;
						case BookData.ThreadDownloading.E_DOWNLOADING_STATE_ERROR_TARGET_NOT_FOUND_1:	strError = "서버에서 콘텐츠 목록을 읽을 수가 없습니다."; 				break;
						case BookData.ThreadDownloading.E_DOWNLOADING_STATE_ERROR_CONNECT:	strError = "서버 연결에 실패하였습니다.\n연결을 확인하시기 바랍니다."; 	break;
					}
					
					/* 다이얼로그 생성 */
			    	 new AlertDialog.Builder(ActivityLogo.this)
			    	 .setTitle("알림")
			    	 .setMessage("필수 데이터를 다운로드 받는 도중 에러가 발생하였습내다.\n" +
			    			 "에러 메세지 : " + strError + "\n" +
			    			 "확인을 누르시면 다시 시도합니다.")
			    	 
			    	 /* '확인' 버튼 */
			    	 .setNegativeButton("확인", new DialogInterface.OnClickListener()
			    	 {
			    		 @Override
			    		 public void onClick(DialogInterface dialog, int which)
			    		 {
			    			 // Restarts the download on the data object before re-entering
			    			 // INITIALIZE. INITIALIZE then asks again for confirmation unless
			    			 // GetState already reports the download complete.
			    			 m_BookDataCommon.SetDownload();
			    			 SetState(E_STATE_LOGO_INITIALIZE);
			    		 }
			    	 }).show();
				}
				break;
				
				case E_HANDLER_LOGO_ALERT_DOWNLOAD:
				{
					/* 다이얼로그 생성 */
			    	 new AlertDialog.Builder(ActivityLogo.this)
			    	 .setTitle("알림")
			    	 .setMessage("앱을 실행하기 위해서는 100MB 가량의 필수 데이터를 반드시 다운로드 받아야 합니다.\n" +
			    			 "[예] 버튼을 누르시면 다운로드를 진행합니다.")
			    	 
			    	 /* '아니오' 버튼 */
			    	 .setNegativeButton("아니오", new DialogInterface.OnClickListener()
			    	 {
			    		 @Override
			    		 public void onClick(DialogInterface dialog, int which)
			    		 {
			    			 finish();
			    		 }
			    	 }) 
			    	 
			    	 /* '예' 버튼 */
			    	 .setPositiveButton("예", new DialogInterface.OnClickListener()
			    	 {
			    		 @Override
			    		 public void onClick(DialogInterface dialog, int which)
			    		 {
			    			 //공간이 있는지 검사하고, 공간이 충분하면 네트워크를 검사한다.
			    			 if (Storage.getInstance() == null) {new Storage(getApplicationContext());}
			    			 Storage.getInstance().CheckExternalMemory();
			    			 long nMemoryFree = Storage.getInstance().GetExternalMemoryFree();
			    			 // Integer division converts bytes to whole megabytes, so 262,143,999
			    			 // bytes becomes 249 MB and is rejected. The 250 MB limit matches the
			    			 // text of the not-enough-space dialog.
			    			 if (((nMemoryFree / 1024)/1024) < 250)
			    			 {
			    				 Message msg = 	m_Handler.obtainMessage(E_HANDLER_LOGO_ALERT_NOT_ENOUGH_SPACE);
					    		 m_Handler.sendMessage(msg);
			    			 }
			    			 else
			    			 {
			    				 //네트워크 확인.
			    				 if (Network.getInstance() == null) {new Network(getApplicationContext());}
						    	 if (Network.getInstance().IsMobile() == true)
						    	 {
						    		 Message msg = 	m_Handler.obtainMessage(E_HANDLER_LOGO_ALERT_MOBILE);
						    		 m_Handler.sendMessage(msg);
						    	 }
						    	 else
						    	 {
						    		SetState(E_STATE_LOGO_DOWNLOAD_INITIALIZE);
						    	 }
			    			 }
			    		 }
			    	 }).show();
				}
				break;
				
				case E_HANDLER_LOGO_ALERT_NOT_ENOUGH_SPACE:
				{
					/* 다이얼로그 생성 */
			    	new AlertDialog.Builder(ActivityLogo.this)
			    	.setTitle("알림")
			    	.setMessage("필수 데이터를 다운로드 받을 공간이 부족합니다.\n" +
			    			"최소 250MB 이상의 공간을 확보 하신 후 다시 시도해 주시기 바랍니다.")
			    	
			    	/* '확인' 버튼 */
			    	.setNegativeButton("확인", new DialogInterface.OnClickListener()
			    	{
			    		@Override
			    		public void onClick(DialogInterface dialog, int which)
			    		{
			    			finish();
			    		}
			    	}).show();
				}
				break;
				
				case E_HANDLER_LOGO_ALERT_MOBILE:
				{
					/* 다이얼로그 생성 */
			    	 new AlertDialog.Builder(ActivityLogo.this)
			    	 .setTitle("알림")
			    	 .setMessage("현재 WIFI를 통해 인터넷에 연결되어 있지 않습니다.\n" +
			    			 "사용하시는 요금제에 따라 추가 이용료가 부과될 수 있습니다.\n" +
			    			 "계속 하시겠습니까?")
			    	 
			    	 /* '아니오' 버튼 */
			    	 .setNegativeButton("아니오", new DialogInterface.OnClickListener()
			    	 {
			    		 @Override
			    		 public void onClick(DialogInterface dialog, int which)
			    		 {
			    			Message msg = 	m_Handler.obtainMessage(E_HANDLER_LOGO_ALERT_MOBILE_CANCEL);
			    			m_Handler.sendMessage(msg);
			    		 }
			    	 }) 
			    	 
			    	 /* '예' 버튼 */
			    	 .setPositiveButton("예", new DialogInterface.OnClickListener()
			    	 {
			    		 @Override
			    		 public void onClick(DialogInterface dialog, int which)
			    		 {
			    			 SetState(E_STATE_LOGO_DOWNLOAD_INITIALIZE);
			    		 }
			    	 }).show();
				}
				break;
				
				case E_HANDLER_LOGO_ALERT_MOBILE_CANCEL:
				{
					/* 다이얼로그 생성 */
			    	new AlertDialog.Builder(ActivityLogo.this)
			    	.setTitle("알림")
			    	.setMessage("WIFI에 연결하신 후 다시 시도해 주시기 바랍니다.")
			    	
			    	/* '확인' 버튼 */
			    	.setNegativeButton("확인", new DialogInterface.OnClickListener()
			    	{
			    		@Override
			    		public void onClick(DialogInterface dialog, int which)
			    		{
			    			finish();
			    		}
			    	}).show();
				}
				
			}
		}	
	};  
	
	//Function : 로직
	/**
	 * Parameter		: nState	:	상태 변수.
	 * Function구현		: nState값으로 상태를 설정한다.
	 */
	public void SetState(int nState)
	{
		m_nState = nState;
		// Every state change also posts E_HANDLER_LOGO_STATE_CHANGED, which no case in
		// handleMessage handles, so the message has no visible effect. The state itself is written from both the
		// timer thread and the UI thread with no lock.
		Message msg = 	m_Handler.obtainMessage(E_HANDLER_LOGO_STATE_CHANGED);
		m_Handler.sendMessage(msg);
	}
	
	private int m_nState;
	private TimerTask TimerTaskLoop = new TimerTask()
	{
		@Override
		public void run() 
	    {
		    if (m_bActiveLoop == false) {return;}			//루프를 종료한다.
		    
		   	switch (m_nState)
		   	{
		    	//초기화
		    	case E_STATE_LOGO_INITIALIZE:
		    	{
		    		//메인 데이터를 체크한다.
		    		if (m_BookDataCommon.GetState() != BookData.E_STATE_DOWNLOADED)
		    		{
		    			 /* 다이얼로그 생성 */
		    			Message msg = 	m_Handler.obtainMessage(E_HANDLER_LOGO_ALERT_DOWNLOAD);		//다운로드 알림.
						m_Handler.sendMessage(msg);
				    	
				    	// The state becomes IDLE in the same tick the dialog is queued, so the
				    	// next tick does not queue a second download prompt; only the dialog's
				    	// buttons leave IDLE.
				    	SetState(E_STATE_LOGO_IDLE);
		    		}
		    		else
		    		{
		    			//다운로드를 완료했다.
		    			SetState(E_STATE_LOGO_COMPLETE);
		    		}
		    	}
		    	break;
		    	
		    	case E_STATE_LOGO_DOWNLOAD_INITIALIZE:
		    	{
		    		//다운로드 시작.
		    		m_BookDataCommon.SetDownload();
		    		SetState(E_STATE_LOGO_DOWNLOADING);
		    	}
		    	break;
		    	
		    	//다운로드 중.
		    	case E_STATE_LOGO_DOWNLOADING:
		    	{
		    		int nStateDownload	= m_BookDataCommon.GetState();
	    			int nProgressValue	= m_BookDataCommon.GetProgressValue();
	    			int nLastError 		= m_BookDataCommon.GetLastError();
	    			
					if (nLastError != 0)
					{
						// The error code is passed in both arg1 and arg2. The handler reads only
						// arg1, where each download error but TARGET_NOT_FOUND_3 chooses a message;
						// any other code keeps the default text.
						Message msg = 	m_Handler.obtainMessage(E_HANDLER_LOGO_DOWNLOAD_ERROR, nLastError, nLastError);
						m_Handler.sendMessage(msg);
						
						// Parking in E_STATE_LOGO_VOID matches no case in the loop, so the timer
						// keeps firing but does nothing until the error dialog's button moves the
						// state back to E_STATE_LOGO_INITIALIZE.
						SetState(E_STATE_LOGO_VOID);
					}
		    		else
		    		{
		    			Message msg = 	m_Handler.obtainMessage(E_HANDLER_LOGO_DOWNLOAD_PROGRESS, nStateDownload, nProgressValue);
		    			// Progress is posted before the completion check, so the UI shows the
		    			// final 100% tick before the state moves on to COMPLETE.
		    			m_Handler.sendMessage(msg);
		    			
		    			//상태 전환 (다운로드 완료)
		    			if (nStateDownload == BookData.E_STATE_DOWNLOADED)
		    			{
		    				SetState(E_STATE_LOGO_COMPLETE);
		    			}
		    		}
		    	}
		    	break;
		    	
		    	case E_STATE_LOGO_IDLE:
		    	{
		    		
		    	}
		    	break;
		    	
		    	case E_STATE_LOGO_COMPLETE:
		    	{
		    		// Cleared before the two-second sleep so that later ticks return at once;
		    		// without it every queued tick would reach this case again and send
		    		// E_HANDLER_LOGO_COMPLETE more than once, starting ActivityMain repeatedly.
		    		m_bActiveLoop = false;
		    		
		    		//2초간 대기한다.
		    		try
		    		{
			    		// Sleeps on the timer thread, not the UI thread, so the completion text
			    		// stays on screen while the UI stays responsive. Because the timer runs
			    		// one task, no other tick runs during this wait.
			    		Thread.sleep(2000);
		    		}
		    		catch (InterruptedException e)
		    		{
		    			e.printStackTrace();
		    		}
		    		
					Message msg = 	m_Handler.obtainMessage(E_HANDLER_LOGO_COMPLETE);
					m_Handler.sendMessage(msg);
		    	}
		    	break;
		    }
	    }
	};	
}
