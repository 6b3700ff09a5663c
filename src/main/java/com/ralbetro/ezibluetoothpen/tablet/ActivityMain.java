/*
 * Turns bytes received over the Bluetooth link into 16-bit codes and each code into video
 * playback, a download request or a content-manager launch. Byte buffers posted to the main-thread
 * handler as HANDLER_MESSAGE_CODE are queued as decimal strings. CodeParse slides over that queue
 * looking for a 0 0 1 header, and CodePlay looks the resulting code up in BookDataManager to
 * choose streaming, a local file or a download. A one-second Timer posts HANDLER_BLUETOOTH_STATE
 * so the connection icon is redrawn on the UI thread, and the BluetoothProcess is rebuilt after
 * repeated failures. Lifecycle callbacks and launched screens pause and resume device scanning,
 * and static fields expose the instance and a playback index to other screens.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.vlc.gui.video.VideoPlayerActivity;
import org.videolan.vlc.gui.video.VideoPlayerActivityDialog;

/**
 * Owns the handler, Bluetooth process, state timer and discovery receiver of the main screen; most
 * methods dereference fields set in onCreate, so they rely on it having run first.
 */
public class ActivityMain extends Activity 
{
    // 메시지 식별자
	public static final int HANDLER_MESSAGE_CODE = 1;			//!< 코드관련 메시지
    /**
     * Posted once per second by TimerTaskBluetoothState; the handler then redraws the connection
     * icon and may rebuild the Bluetooth process.
     */
    public static final int HANDLER_BLUETOOTH_STATE = 2;		//!< 블루투스 상태 변경 메시지
    /**
     * The toast text travels as msg.obj and must be a String.
     */
    public static final int HANDLER_TOAST = 3;					//!< Toast 메시지

    /* Base Object */
	private String			TAG									= "ActivityMain";			//!< 디버깅을 위한 클래스명
	private Context			m_Context							= null;						//!< 안드로이드 Context
	/**
	 * Returns the instance most recently assigned in onCreate, or null before any onCreate has
	 * run.
	 */
	public static ActivityMain getInstance() {								return m_Instance;			}
	private static ActivityMain	m_Instance						= null;						//!< ActivityMain 자신의 레퍼런스를 가져오기 위한 변수

    /* components */
	private Storage			m_Storage							= null;						//!< Storage 패턴 인스턴스
	private Setting			m_Setting							= null;						//!< Setting 패턴 인스턴스
	private Network			m_Network							= null;						//!< Network 패턴 인스턴스
	/**
	 * Starts true, so onCreate shows the English button; the language buttons flip it, and
	 * CodePlay and Play read it to pick the "-k" code and file variants.
	 */
	private boolean			m_bEnglish							= true;						//!< 영문 버전은 true, 한글버전은 false
	
	private Handler			m_Handler							= null;						//!< 핸들러
	/**
	 * Queue of received bytes, each stored as unsigned decimal text from "0" to "255"; the handler
	 * appends at the end and CodeParse consumes from index 0.
	 */
	private ArrayList<String>m_ArrayCode						= null;						//!< 코드 모아담는 어레이
	private Timer			m_TimerBluetoothState				= null;						//!< 블루투스 상태를 주시하는 타이머

	/* this layout */
	private ImageView		m_imageViewBluetoothState			= null;						//!< 화면에 블루투스 연결상태를 나타내는 이미지 출력
	private ImageButton		m_imageButtonLanguageHangul			= null;						//!< 언어변경 버튼
	private ImageButton		m_imageButtonLanguageEnglish		= null;						//!< 언어변경 버튼
	private ImageButton		m_imageButtonManager				= null;						//!< 콘텐츠 매니저 실행 버튼
	private ImageButton		m_imageButtonSetting				= null;						//!< 셋팅화면 실행 버튼
	private TextView		m_textViewVersion					= null;						//!< 버전 정보를 표시
	
	private BluetoothProcess m_BluetoothProcess					= null;						//!< 블루투스 관련 처리 객체
	private CustomDialogBluetoothList m_CustomDialogBluetoothList = null;					//!< 커스텀 팝업
	private BackgroundImageView m_Background					= null;						//!< 배경 이미지
	
	/**
	 * Position in the volume-key sequence traced in onKeyDown, from 0 to 9.
	 */
	private int				m_nDeveloperKey						= 0;						//!< 개발자 모드 진입 확인 코드
	
	// 동영상 플레이어 인스턴스 레퍼런스 인덱스
	private static int s_nReferenceIndex						= 1;						//!< 비디오 액티비티 레퍼런스 인덱스
	/**
	 * Play waits in a 1 ms sleep loop while this is true, sets it around a surface-player launch
	 * and clears it before returning; being static, it is shared across instances.
	 */
	private static boolean m_bThreadSafer						= false;					//!< 비디오 플레이어 스레드 세이퍼
	
	/** Receiver for the BroadcastReceiver Intent. */
    private final BroadcastReceiver m_ReceiverBluetooth = new BroadcastReceiver() 
    {
        // Runs for each ACTION_FOUND broadcast registered in onCreate; only devices that are not
        // yet bonded and report a non-null name are handed to AddNewDevice with their address and
        // name.
        public void onReceive(Context context, Intent intent) 
        {
            String strAction = intent.getAction();

            // 블루투스 장치가 검색되면 이벤트가 발생한다.
            if (BluetoothDevice.ACTION_FOUND.equals(strAction)) 
            {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice Device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (Device.getBondState() != BluetoothDevice.BOND_BONDED) 
                {
                	String strName = Device.getName();
            		if(strName != null)
            		{
                    	m_BluetoothProcess.AddNewDevice(Device.getAddress(), Device.getName());
            		}
                }
            }
        }
    };
    
    //! 클래스의 메소드
    /*
    * onCreate
    * 안드로이드 액티비티 생성시 생기는 이벤트
    * @param bundle 안드로이드 이벤트 번들
    */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Assigned first, so getInstance and the toasts shown through m_Instance work once
        // onCreate has run.
        m_Instance = this;
        m_Context = getApplicationContext();
        
        Debug.getNativeHeapSize();
        Debug.getNativeHeapFreeSize();
        Debug.getNativeHeapAllocatedSize();
        
        // 코드관련 어레이 생성
        if(m_ArrayCode == null)
	        m_ArrayCode = new ArrayList<String>();

        // 각종 스토리지 객체 생성
        m_Storage = Storage.getInstance();
        m_Setting = Setting.getInstance();
        m_Network = Network.getInstance();
        // Keeps the display awake while this screen is active; onPause and onStop clear the flag
        // and onResume sets it again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 메인 레이아웃 출력
        setContentView(R.layout.layout_main);
        
        // 한글, 영문 버튼 
        m_imageButtonLanguageHangul = (ImageButton)findViewById(R.id.imageButton_Language_Hangul);
        m_imageButtonLanguageHangul.setOnClickListener(ClickListenerButton);
        m_imageButtonLanguageEnglish = (ImageButton)findViewById(R.id.imageButton_Language_English);
        m_imageButtonLanguageEnglish.setOnClickListener(ClickListenerButton);
        
        // On a fresh instance m_bEnglish is true, so the Hangul button is hidden and the English
        // one shown.
        if(m_bEnglish)
        {
        	m_imageButtonLanguageHangul.setVisibility(View.INVISIBLE);
        	m_imageButtonLanguageEnglish.setVisibility(View.VISIBLE);
        }
        
        // 블루투스 On, Off 상태 표시 세팅
        m_imageViewBluetoothState = (ImageView)findViewById(R.id.imageViewBluetoothState);
        m_imageViewBluetoothState.setOnClickListener(ClickListenerBluetoothState);
        
        // 버튼 세팅
        m_imageButtonManager = (ImageButton)findViewById(R.id.button_manager);
        m_imageButtonManager.setOnClickListener(ClickListenerButton);
        m_imageButtonSetting = (ImageButton)findViewById(R.id.Button_setting);
        m_imageButtonSetting.setOnClickListener(ClickListenerButton);
        
        // 버전정보 세팅
        m_textViewVersion = (TextView)findViewById(R.id.TextViewVersion);
    	// 버전 정보 작성
        try
		{
	        // Get version code 
	        PackageInfo PI = getPackageManager().getPackageInfo(getPackageName(), 0);
	        // The label is "ver " followed by the manifest versionName; if the package lookup
	        // throws, the stack trace is printed and the text view keeps its layout text.
	        String strVersion = "ver " + PI.versionName;
	        m_textViewVersion.setText(strVersion);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}

		// 블루투스 기기 찾기 이벤트 레지스터링
		IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
	    // Unregistered in onDestroy; the receiver calls into m_BluetoothProcess, which this method
	    // creates further down.
	    registerReceiver(m_ReceiverBluetooth, intentFilter);
	    
	    // 핸들러 등록
        if(m_Handler == null)
        {
        	// 핸들러 초기화 
        	m_Handler = new Handler() 
        	{
        		// Created inside onCreate with no explicit Looper, so it binds to the main
        		// thread's looper and every case below runs on the UI thread, including messages
        		// posted from the timer thread.
        		@Override
        		public void handleMessage(Message msg) 
        		{
        			super.handleMessage(msg);
        			switch(msg.what)
        			{
        				// 코드 메시지 핸들 처리
        				case HANDLER_MESSAGE_CODE:
        				{
    		            	// msg.obj holds the raw byte buffer and msg.arg1 the count of valid
    		            	// bytes; only the first nByte entries are read.
    		            	byte[] szBuffer = (byte[])msg.obj;
    		            	int nByte = msg.arg1;
    		
    		        		// 수신된 바이트를 하나씩 코드 어레이에 추가
    		        		String strCode = "";
    		            	for(int n = 0; n < nByte; n++)
    		            	{
    		            		int nValue = szBuffer[n];
    		            		// Java bytes are signed, so negative values are shifted into
    		            		// 0..255; for example byte -61 becomes 256 - 61 = 195.
    		            		if(nValue < 0)
    		            			nValue = 256 + nValue;
    		            		
    		            		String strElement = String.valueOf(nValue);
    		            		m_ArrayCode.add( strElement );
    		            		strCode += strElement;
    		            		strCode += " ";
    		            	}
    		            	
    		            	// Each message triggers one parse pass; when fewer than five values
    		            	// are queued they stay for the next message.
    		            	CodeParse();
    		            	break;
        				}
            			// 블루투스 상태 변경 메시지 처리
        				case HANDLER_BLUETOOTH_STATE:
        				{
        					if(m_BluetoothProcess != null)
        					{
		        				// Every state other than connected shows the off icon.
		        				if(m_BluetoothProcess.GetState() == BluetoothProcess.STATE_CONNECT_COMPLETE)
		        					m_imageViewBluetoothState.setImageResource(R.drawable.button_bluetooth_on);
		        				else
		        				{
		        					// 연결되지 않은 상태 표시, 실패가 많으면 블루투스 처리 객체 재생성
		        					m_imageViewBluetoothState.setImageResource(R.drawable.button_bluetooth_off);

		        					// More than ten failures, that is 11 or more, makes the
		        					// current process shut down through Destructor, after which a
		        					// new one is built with the same handler.
		        					if(m_BluetoothProcess.GetCountFailed() > 10)
		        					{
		        						m_BluetoothProcess.Destructor();
		        						m_BluetoothProcess = null;
			        					System.gc();
		        						
			        					m_BluetoothProcess = new BluetoothProcess(ActivityMain.this, m_Handler);
		        					}
		        				}
        					}
        					break;
        				}
	        			// 토스트 메시지 출력용
	        			case HANDLER_TOAST:
	        			{
		            		// The toast is built on the activity instance and shown for
		            		// LENGTH_LONG.
		            		String strToastMessage = (String)msg.obj;
		            		
		            		// 토스트 출력
		            		Toast.makeText(m_Instance, strToastMessage, Toast.LENGTH_LONG).show();
	        			}
        			}
        		}
        	};
        }
        
        // 배경 이미지
        FrameLayout FLBack = (FrameLayout)findViewById(R.id.layout_main_back);
	    // The background view goes into the back layer, and the front layer holding the buttons is
	    // then raised and redrawn so it stays on top.
	    m_Background = new BackgroundImageView(this, R.drawable.bg_main, "bg_main");
	    FLBack.addView(m_Background);

	    // 버튼 출력은 제일 나중
	    FrameLayout FLFront = (FrameLayout)findViewById(R.id.layout_main_front);
	    FLFront.bringToFront();
	    FLFront.invalidate();

	    // The handler already exists at this point, and BluetoothProcess is given the same handler
	    // whose cases are defined above.
	    if(m_BluetoothProcess == null)
	    	m_BluetoothProcess = new BluetoothProcess(this, m_Handler);

        // 블루투스 연결 상태 타이머
        if(m_TimerBluetoothState == null)
        {
        	// A non-daemon timer whose first tick fires after 1000 ms and then every 1000 ms until
        	// onDestroy cancels it; it starts last because its task dereferences m_Handler.
        	m_TimerBluetoothState = new Timer(false);
        	m_TimerBluetoothState.schedule(TimerTaskBluetoothState, 1000, 1000);
        }
    }
    
    // 소멸자 역할을 하는 함수
    @Override
    protected void onDestroy() 
    {
    	// Releases resources in turn: background, state timer, byte queue, singleton references,
    	// Bluetooth process, then the receiver registered in onCreate, before the superclass call.
    	Log.e(TAG , "onDestroy");
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	if(m_Background != null)
        {
	    	m_Background.Destructor();
	    	m_Background = null;
        }
    	
    	// 블루투스 연결 상태 확인 타이머 정지
        if(m_TimerBluetoothState != null)
        {
        	// Cancel stops future ticks; a state message already posted to the handler can still
        	// be delivered.
        	m_TimerBluetoothState.cancel();
        	m_TimerBluetoothState = null;
        }
        
        // 코드관련 어레이 폐기
        if(m_ArrayCode != null)
        {
        	m_ArrayCode.clear();
        	m_ArrayCode = null;
        }

        m_Storage = null;
        m_Setting = null;
        m_Network = null;
        
        if(m_BluetoothProcess != null)
        {
        	m_BluetoothProcess.Destructor();
        	m_BluetoothProcess = null;
        }
        
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(m_ReceiverBluetooth);

        super.onDestroy();
    }
    
    @Override
    protected void onPause() 
    {
    	// Pause and stop both clear the keep-awake flag and pause scanning; onResume restores
    	// both, while onRestart only resumes scanning.
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	Log.e(TAG , "onPause");
    	m_BluetoothProcess.SetPauseScan(true);
        super.onPause();
    }
    
    @Override
    protected void onStop() 
    {
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	Log.e(TAG , "onStop");
    	m_BluetoothProcess.SetPauseScan(true);
        super.onStop();
    }
    
    @Override
    protected void onResume() 
    {
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	Log.e(TAG , "onResume");
    	m_BluetoothProcess.SetPauseScan(false);
        super.onResume();
    }

    @Override
    protected void onRestart()
    {
    	Log.e(TAG , "onRestart");
    	m_BluetoothProcess.SetPauseScan(false);
    	super.onRestart();
    }
    
    // 메뉴 버튼 관련 키 핸들러
    // 히든 메뉴 기능
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// 메뉴
    	if(keyCode == KeyEvent.KEYCODE_MENU)
    	{
            // With the menu key, the device accounts are compared with one fixed account name, and
            // code 50006 is played on the first match; with no match nothing happens.
            AccountManager manager = AccountManager.get(this);
    	    Account[] accounts = manager.getAccounts(); 
    	    
    	    int count = accounts.length;

            for (int i = 0 ; i < count ; i++) 
            {          
                // 지정된 계정이 등록되어 있다면
            	if (accounts[i].name.compareTo("tester@sample.example") == 0) 
            	{
                    CodePlay("50006");
                    break;
            	}
            }	    	
    	}
    	// 볼륨 업/다운 키가 정해진 순서대로 눌릴때만 개발자 모드 진입
    	if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
    	{
    		// The volume keys drive m_nDeveloperKey through the order Up, Down, Up, Up, Down, Up,
    		// Down, Up, Up, Down, walking states 0 to 9. Any volume press out of order resets to
    		// 0, and that Up does not count as a first step, so a fresh Up is needed to start
    		// over. Other keys leave the state as it is.
    		switch(m_nDeveloperKey)
    		{
    			case 0:
    			{
    				m_nDeveloperKey = 1;
    				break;
    			}
    			case 2:
    			{
    				m_nDeveloperKey = 3;
    				break;
    			}
    			case 3:
    			{
    				m_nDeveloperKey = 4;
    				break;
    			}
    			case 5:
    			{
    				m_nDeveloperKey = 6;
    				break;
    			}
    			case 7:
    			{
    				m_nDeveloperKey = 8;
    				break;
    			}
    			case 8:
    			{
    				m_nDeveloperKey = 9;
    				break;
    			}
    			default:
    			{
    				m_nDeveloperKey = 0;
    				break;
    			}
    		}
    	}
    	if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
    	{
    		switch(m_nDeveloperKey)
    		{
				case 1:
				{
					m_nDeveloperKey = 2;
					break;
				}
				case 4:
				{
					m_nDeveloperKey = 5;
					break;
				}
				case 6:
				{
					m_nDeveloperKey = 7;
					break;
				}
				// Completing the sequence resets the state to 0 and turns developer mode on in the
				// Setting singleton; this method never turns it off.
				case 9:
				{
					m_nDeveloperKey = 0;
            		Setting.getInstance().SetDeveloperMode(true);
					
            		// 토스트
            		Toast.makeText(m_Instance, R.string.develop_mode, Toast.LENGTH_SHORT).show();
					break;
				}
    			default:
    			{
    				m_nDeveloperKey = 0;
    				break;
    			}
	    		
    		}
    	}
        // The event always goes on to the superclass, whichever branch above ran.
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Runs when a screen started for a result returns; scanning resumes whatever requestCode or
     * resultCode is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
    	
        // 액티비티 복귀시 블루투스장치 스캔 재개
    	m_BluetoothProcess.SetPauseScan(false);
    }
    
    // Code Parse
    public void CodeParse()
    {
    	// Needs at least five queued values; with fewer, it returns and leaves them queued.
    	if(m_ArrayCode.size() >= 5)
    	{
    		int nCodeElement[] = new int[5];

    		// 문자열을 숫자로 변환
    		int n = 0;
    		for(n = 0; n < 5 ; n++)
    		{
            	nCodeElement[n] = Integer.parseInt(m_ArrayCode.get(n));
    		}

    		// A frame is 0, 0, 1 followed by a high and a low byte; for example 0 0 1 195 80 gives
    		// 195 << 8 = 49920, plus 80 = 50000, and those five entries are removed.
    		if(nCodeElement[0] == 0 && nCodeElement[1] == 0 && nCodeElement[2] == 1)
    		{
    			int nCode = nCodeElement[3] << 8;
    			nCode += nCodeElement[4];
    			
    			// 사용된 배열 삭제
    			for(n = 0; n < 5 ; n++)
    				m_ArrayCode.remove(0);
    			
    			// 문자열 출력
    			Log.e(TAG , "Code : " + nCode);
    			
    			String strCode = Integer.toString(nCode);

	            // Only one frame is decoded per call; values after it remain queued until the next
	            // parse.
	            CodePlay(strCode);
    			return;
    		}
    		else
    		{
            	// 엉터리 코드 리스트 문자열로 Dump
    			String strLog = "Wrong Code : ";
        		for(n = 0; n < m_ArrayCode.size() ; n++)
        		{
            		strLog += "[";
        			strLog += m_ArrayCode.get(n);
            		strLog += "]";
        		}
    			Log.e(TAG , strLog);
    			// On a bad header only the first value is dropped and parsing retries one position
    			// later, so a frame preceded by stray bytes is still found; recursion ends when
    			// fewer than five values remain or a frame is decoded.
    			m_ArrayCode.remove(0);
    			
    			// 잘못된 코드 제거 후 재귀호출
    			CodeParse();
    		}
    	}
    }
    
    // 동영상 파일이 해당 디렉토리에 있는지 유무파악
    public boolean IsExistMediaFile(BookData bookData, String strCode)
    {
    	// BookData 로 부터 파일명 받아옴
        String strBookDataFilename = bookData.GetFilename();
        // Builds the resource directory for the book's filename plus "/" + code + ".mp4", so code
        // 50000 gives ".../50000.mp4"; the same path with a trailing "-" is also accepted, and
        // either one being a regular file returns true.
        String strResourceDirectory = m_Storage.GetResourceDirectory(strBookDataFilename);
        strResourceDirectory = strResourceDirectory + "/";
        strResourceDirectory = strResourceDirectory + strCode;
        strResourceDirectory = strResourceDirectory + ".mp4";
        
        String strEncode = strResourceDirectory;
        strEncode = strEncode + "-";
        
        File fileCode = new File(strResourceDirectory);
        File fileEncode = new File(strEncode);
        
        // 파일이 존재하면 true, 존재하지 않으면 false
        return (fileCode.isFile() || fileEncode.isFile() );
    }
    
    //! 코드에 따라서 실제 동영상 재생
    public void CodePlay(String strCode)
    {
    	// Looks the code up as given; in English mode a miss is retried with "-k" appended, for
    	// example 50000 then 50000-k, while Korean mode tries no fallback.
    	BookData bookData = BookDataManager.getInstance().InCode( strCode );
    	
    	if(bookData == null && m_bEnglish == true)
    	{
    		String strCodeKorean = strCode + "-k";
    		bookData = BookDataManager.getInstance().InCode( strCodeKorean );
    	}

        // 코드 매니저를 통해서 코드가 세트에 있는지 확인
        if( bookData != null)
        {
        	// When streaming is preferred, playback streams with no check for local files;
        	// otherwise a local file is played if IsExistMediaFile finds one.
        	if( Setting.getInstance().IsMostStreaming() )
        		Play(bookData, strCode, true);
        	else
        	{
            	// 미디어 파일이 있다면
        		if(IsExistMediaFile(bookData, strCode) )
        			Play(bookData, strCode, false);
        		// 아니면 스트리밍 실행 or 콘텐츠 매니저로 긁어와야함
        		else
        		{
        			// IsMostStreaming is read again here; when it is still false, the book's
        			// download state decides the outcome.
        			if( Setting.getInstance().IsMostStreaming() )
        				Play(bookData, strCode, true);
        			else
        			{
                        int nState = bookData.GetState();
                        
                        // Books being downloaded or unpacked are neither requested again nor opened
                        // in the manager. Any other state queues a download and opens the content
                        // manager.
                        if(nState != BookData.E_STATE_DOWNLOADING && nState != BookData.E_STATE_DECOMPRESS)
                        {
                        	// 다운로드 요청
                        	bookData.SetDownload(); 
                        	Log.e(TAG , "Book is " + bookData.GetTitle());
                        	
                        	// 액티비티 실행
                            Intent intent = new Intent( getApplicationContext(), ActivityManager.class );
                            // SINGLE_TOP reuses the manager screen if it is already on top;
                            // scanning is paused once it has been started.
                            intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                            startActivity( intent );

                            m_BluetoothProcess.SetPauseScan(true);
                        }
        			}
        		}
        	}
        }
        else
        	Log.e(TAG , "Is not code : " + strCode);
    }

    // 실제 코드와 스트리밍 모드에 따라서 파일의 위치나 URL과 함께 호출됨
    public void Play(BookData bookData, String strCode, boolean bStreaming)
    {
    	// 한국어 동영상 파일이 있는지 확인
    	if(m_bEnglish == false)
    	{
            // In Korean mode, playback requires "<code>-k.mp4", or that path with a trailing "-",
            // in the book's resource directory; otherwise a toast is shown and nothing starts. The
            // check runs for streaming and local playback alike.
            String strBookDataFilename = bookData.GetFilename();
            String strCheck = m_Storage.GetResourceDirectory(strBookDataFilename);
            strCheck = strCheck + "/";
            strCheck = strCheck + strCode;
            strCheck = strCheck + "-k.mp4";

            String strEncode = strCheck;
            strEncode = strEncode + "-";

            File fileCode = new File(strCheck);
            File fileEncode = new File(strEncode);
            
            if(!fileCode.isFile() && !fileEncode.isFile())
            {
            	// 'k' 코드가 없을 경우 Play 취소
        		Toast.makeText(m_Instance, R.string.korean_not_found, Toast.LENGTH_SHORT).show();
            	return;
            }
    	}
    	
        /* 콘텐츠 매니저 액티비티가 실행되어 있으면 종료해준다. */
        if( ActivityManager.getInstance() != null )
        	ActivityManager.getInstance().finish();

        Log.e(TAG, "Play : " + strCode );
		// With bTest and bVLC set false and bSurface true, control flows into the surface-player
		// branch below.
		boolean bTest = false;
		if(bTest == true)
		{
            finishActivity(99);
            
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(bookData.GetURL(bStreaming, strCode, m_bEnglish) );
            intent.setDataAndType( uri, "video/*" );
            startActivityForResult(intent, 99);
		}
		else
        {
			boolean bVLC = false;
			if(bVLC)
			{
	            if( Setting.getInstance().IsShowInDialog() )
	            {     	
	            	finishActivity(99);
	            	
		            Intent intent = new Intent(this, VideoPlayerActivityDialog.class );
		            intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
		            intent.setAction("org.videolan.vlc.gui.video.PLAY_FROM_VIDEOGRID");
		            if( !bStreaming )
		            {
		                File file = new File( bookData.GetURL(bStreaming, strCode, m_bEnglish) );
		                intent.putExtra("itemLocation", Uri.fromFile(file).toString() );
		                intent.putExtra("english", m_bEnglish );
		            }
		            else
		            {
		                String strURL = bookData.GetURL(bStreaming, strCode, m_bEnglish); 
		                intent.putExtra( "itemLocation", strURL );
		                intent.putExtra("english", m_bEnglish );
		            }
	            	// 다이얼로그 형식로 실행
		            startActivityForResult(intent, 99);
	            }
	            else
	            {
	            	finishActivity(99);
	            	
		            Intent intent = new Intent(this, VideoPlayerActivity.class);
		            intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
		            intent.setAction("org.videolan.vlc.gui.video.PLAY_FROM_VIDEOGRID");
		            if( !bStreaming )
		            {
		                File file = new File( bookData.GetURL(bStreaming, strCode, m_bEnglish) );
		                intent.putExtra("itemLocation", Uri.fromFile(file).toString() );
		                intent.putExtra("english", m_bEnglish );
		            }
		            else
		            {
		                String strURL = bookData.GetURL(bStreaming, strCode, m_bEnglish);
		                intent.putExtra( "itemLocation", strURL );
		                intent.putExtra("english", m_bEnglish );
		            }
	            	// 일반 뷰 형식로 실행
		            startActivityForResult(intent, 99);
	            }
			}
			else
			{
		        boolean bSurface = true;
				if(bSurface)
				{
					// Waits in 1 ms sleeps while another Play call holds m_bThreadSafer, then
					// holds it until the launch is issued; an interrupt is printed and the wait
					// continues.
					while(m_bThreadSafer == true)
					{
						try 
						{
							Thread.sleep(1);
						} 
						catch (InterruptedException e) 
						{
							e.printStackTrace();
						}
					}
					
					m_bThreadSafer = true;
					
		            // Before each launch, the surface dialog registered under the current index,
		            // if any, is asked to SetDestroy; the fullscreen branch does the same lookup
		            // on ActivityVideoSurfaceDialog.
		            if( Setting.getInstance().IsShowInDialog() )
		            {
		            	// 이전에 실행되고 있던 비디오 플레이어에 종료를 요청한다.
		            	if(ActivityVideoSurfaceDialog.getInstance(s_nReferenceIndex) != null)
		            		ActivityVideoSurfaceDialog.getInstance(s_nReferenceIndex).SetDestroy();
		            	
			            Intent intent = new Intent( this, ActivityVideoSurfaceDialog.class );
			        	intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );

		            	// 현재 액티비티에서 사용되는 인덱스의 번호는 다음과 같다.
		            	s_nReferenceIndex++;
		            	// The index then advances and wraps within 1..10, so 10 becomes 11 and is
		            	// reset to 1; the new player receives it as reference_index.
		            	if(s_nReferenceIndex > 10)
		            		s_nReferenceIndex = 1;
		            	intent.putExtra("reference_index", s_nReferenceIndex);

		            	intent.putExtra("video_activity_streaming", bStreaming);
		            	intent.putExtra("video_activity_code", strCode);
		            	intent.putExtra("english", m_bEnglish );
		            	
		            	// Calling overridePendingTransition(0, 0) around the start turns off the
		            	// window transition animation.
		            	overridePendingTransition(0, 0);
		            	// 다이얼로그 형식로 실행
			            startActivityForResult(intent, 99);
		            	overridePendingTransition(0, 0);
		            }
		            else
		            {
		            	// 이전에 실행되고 있던 비디오 플레이어에 종료를 요청한다.
		            	if(ActivityVideoSurfaceDialog.getInstance(s_nReferenceIndex) != null)
		            		ActivityVideoSurfaceDialog.getInstance(s_nReferenceIndex).SetDestroy();
		            	
			            Intent intent = new Intent(this, ActivityVideoSurfaceFullscreen.class);
			        	intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );
		            	
		            	// 현재 액티비티에서 사용되는 인덱스의 번호는 다음과 같다.
		            	s_nReferenceIndex++;
		            	if(s_nReferenceIndex > 10)
		            		s_nReferenceIndex = 1;
		            	intent.putExtra("reference_index", s_nReferenceIndex);

		            	intent.putExtra("video_activity_streaming", bStreaming);
		            	intent.putExtra("video_activity_code", strCode);
		            	intent.putExtra("english", m_bEnglish );
		            	
		            	overridePendingTransition(0, 0);
		            	// 전체화면 형식으로 실행
			            startActivityForResult(intent, 99);
		            	overridePendingTransition(0, 0);
		            }
		            
	            	// The flag is released and the method returns, so while bSurface is true the
	            	// ActivityVideo branches below are not reached.
	            	m_bThreadSafer = false;
	            	return;
				}
				// These players first finish any activity started with request code 99, then start
				// with the same streaming, code and language extras.
				if( Setting.getInstance().IsShowInDialog() )
				{     	
					finishActivity(99);
					
		            Intent intent = new Intent(this, ActivityVideoDialog.class );
		            intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
		            intent.putExtra("video_activity_streaming", bStreaming);
		            intent.putExtra("video_activity_code", strCode);
		            intent.putExtra("english", m_bEnglish );
		            
		            overridePendingTransition(0, 0);
		            // 다이얼로그 형식로 실행
		            startActivityForResult(intent, 99);
		            overridePendingTransition(0, 0);
				}
				else
				{
					finishActivity(99);
					
					Intent intent = new Intent(this, ActivityVideo.class);
		            intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
		            intent.putExtra("video_activity_streaming", bStreaming);
		            intent.putExtra("video_activity_code", strCode);
		            intent.putExtra("english", m_bEnglish );
		            
		            overridePendingTransition(0, 0);
		            // 일반 뷰 형식로 실행
		            startActivityForResult(intent, 99);
				}
			}
        }
    }
    
    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves the icon update to the
     * handler.
     */
    private TimerTask TimerTaskBluetoothState = new TimerTask() 
    {
        public void run() 
        {
		    Message msg = m_Handler.obtainMessage(HANDLER_BLUETOOTH_STATE); 
		    m_Handler.sendMessage(msg);
        }
    };
    
    //! 버튼 클릭시 이벤트 핸들러
    private View.OnClickListener ClickListenerButton = new View.OnClickListener() 
    {
        // Settings and manager both start with request code 0 and pause scanning; onActivityResult
        // resumes it when they return.
        public void onClick(View v) 
        {
            // Setting 버튼을 눌렀을 경우
            if (v == m_imageButtonSetting) 
            {
            	// 셋팅 클릭
                Intent intent = new Intent(getApplicationContext(), ActivitySetting.class);
                intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                
                startActivityForResult(intent, 0);
                m_BluetoothProcess.SetPauseScan(true);
            }
            
            // Manager 버튼을 눌렀을 때
            if (v == m_imageButtonManager) 
            {
            	// 매니저 클릭
                Intent intent = new Intent(getApplicationContext(), ActivityManager.class);
                intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );

                startActivityForResult(intent, 0);
                m_BluetoothProcess.SetPauseScan(true);
            }

            // 한글 버튼
            if(v == m_imageButtonLanguageHangul)
            {
            	// The button with the Hangul id switches to English mode and the English-id button
            	// to Korean; each click swaps their visibility, so only one of the two shows.
            	m_bEnglish = true; 
            	m_imageButtonLanguageHangul.setVisibility(View.INVISIBLE);
            	m_imageButtonLanguageEnglish.setVisibility(View.VISIBLE);
            	// 토스트
        		Toast.makeText(m_Instance, R.string.language_english, Toast.LENGTH_SHORT).show();
            }
            // 영문 버튼
            if(v == m_imageButtonLanguageEnglish)
            {
            	m_bEnglish = false;  
            	m_imageButtonLanguageHangul.setVisibility(View.VISIBLE);
            	m_imageButtonLanguageEnglish.setVisibility(View.INVISIBLE);

            	// 토스트
        		Toast.makeText(m_Instance, R.string.language_korean, Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    /**
     * Tapping the connection icon either offers to disconnect or opens the device list, depending
     * on the current Bluetooth state.
     */
    private View.OnClickListener ClickListenerBluetoothState = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
        	// When connected, a confirmation dialog offers to disconnect, then resumes scanning
        	// and resets the state to READY. Otherwise scanning is paused while the device list dialog
        	// is open.
        	if(m_BluetoothProcess.GetState() == BluetoothProcess.STATE_CONNECT_COMPLETE)
        	{
        		(new AlertDialog.Builder(ActivityMain.getInstance()))
        		.setTitle("알림")
        		.setMessage("장치와 연결을 종료하시겠습니까?")
        		.setNegativeButton("아니오", null)
        		.setPositiveButton("예", 
        				new DialogInterface.OnClickListener()
        				{
        					public void onClick(DialogInterface dialog, int which) 
        					{
        						m_BluetoothProcess.Disconnect();
        				        m_BluetoothProcess.SetPauseScan(false);
        						m_BluetoothProcess.SetState(BluetoothProcess.STATE_READY);
        					}
        				}
        		)
        		.show();
        	}
        	else
        	{
        		// The list dialog is given the shared BluetoothProcess; this listener does not
        		// resume scanning after opening it.
        		m_BluetoothProcess.SetPauseScan(true);
			    // 블루투스 리스트 다이얼로그
			    m_CustomDialogBluetoothList = new CustomDialogBluetoothList(m_Instance, R.layout.layout_bluetooth_list, m_BluetoothProcess);
			    m_CustomDialogBluetoothList.show(); 
        	}
        }
    };
    
    /**
     * Returns the handler built in onCreate, or null before that; code holding it can post the
     * HANDLER_ message codes declared above.
     */
    public Handler GetHandler()
    {
    	return m_Handler;
    }
}
