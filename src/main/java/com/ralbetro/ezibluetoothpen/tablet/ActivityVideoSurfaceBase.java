/*
 * Serves as the base for players that draw onto a SurfaceView through their own MediaPlayer;
 * subclasses supply the view, holder, frame and type. onCreate stores the activity in the static
 * m_Instance slot named by "reference_index", so getInstance can reach it. Initialize, called by a
 * subclass, reads the streaming flag and the code and looks up BookData. Each surfaceCreated
 * builds a new player and calls DecodeFilename on the local file. It then plays either the local
 * file, prepared synchronously, or a stream from a fixed HTTP base, prepared asynchronously.
 * surfaceDestroyed, onDestroy and SetDestroy release the player; the last two also call
 * EncodeFilename on the same file when not streaming. Bluetooth scanning is unpaused while the
 * screen is shown and paused on pause and stop.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ActivityVideoSurfaceBase extends Activity implements SurfaceHolder.Callback
{
	/**
	 * The type decides the share of the display that VideoSizeChangedListener gives the video, and
	 * whether it takes a 10-pixel inset.
	 */
	final static int TYPE_UNKNOWN = 0;
	final static int TYPE_FULLSCREEN = 1;
	final static int TYPE_DIALOG = 2;
	
	/**
	 * Valid reference indexes run from 0 to 19.
	 */
	protected final static int MAX_REFERENCE = 20;
	
	private final String TAG = "ActivityVideoSurfaceBase";

	/**
	 * The slot array is static, so every player shares it across instances.
	 */
	protected static ActivityVideoSurfaceBase[] m_Instance = new ActivityVideoSurfaceBase[MAX_REFERENCE];
	
	protected SurfaceView 			m_SurfaceView;
	protected SurfaceHolder			m_SurfaceHolder;
	
	private BluetoothProcess		m_BluetoothProcess = null;
	
	protected MediaPlayer			m_MP;
	
	private int						m_nReferenceIndex;
	protected int					m_Type = TYPE_UNKNOWN;
	private boolean					m_bEnglish = true;
	protected boolean				m_bStreaming;
	protected String				m_strCode;
	protected BookData				m_BookData;

	protected FrameLayout			m_Frame;
	protected ImageButton			m_IBClose = null;
	protected TextView				m_TVCode = null;
	
	public static ActivityVideoSurfaceBase getInstance(int nIndex)
	{
		// An empty slot gives null; an index outside 0 to 19 throws
		// ArrayIndexOutOfBoundsException.
		return m_Instance[nIndex];
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		Log.e(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        
        m_BluetoothProcess = BluetoothProcess.getInstance();
		if (m_BluetoothProcess != null)
			m_BluetoothProcess.SetPauseScan(false);

        Intent intent = getIntent();
        // A missing extra means slot 0. A player already in the slot is replaced but not closed.
        m_nReferenceIndex = intent.getIntExtra("reference_index", 0);
        m_Instance[m_nReferenceIndex] = this;
        m_bEnglish = intent.getBooleanExtra("english", true);
        
        // The window feature must be requested before content is set, and subclasses set their
        // content only after this super call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The screen is kept awake only while the player is in the foreground; onPause clears the
		// flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if (m_BluetoothProcess != null)
			m_BluetoothProcess.SetPauseScan(false);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if (m_BluetoothProcess != null)
			m_BluetoothProcess.SetPauseScan(true);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		if (m_BluetoothProcess != null)
			m_BluetoothProcess.SetPauseScan(true);
	}
	
    @Override
    public void onDestroy()
    {
    	Log.e(TAG, "onDestroy");
    	
    	if (m_MP != null)
    	{
    		m_MP.stop();
    		m_MP.release();
    		// The field is cleared, so the later release paths see null and skip.
    		m_MP = null;
    	}
    	
	    if (m_bStreaming == false && m_BookData != null)
	    {
	    	if (Storage.getInstance() == null)
				new Storage(getApplicationContext());

	        String strBookDataFilename = m_BookData.GetFilename();
	        // The path is the book's resource directory, then the code, then ".mp4" for English or
	        // "-k.mp4" otherwise; code A12 in English gives <dir>/A12.mp4. It matches the file
	        // given to DecodeFilename in surfaceCreated.
	        String strURL = Storage.getInstance().GetResourceDirectory(strBookDataFilename) + "/" + m_strCode;
	        if (m_bEnglish == true)
	        	strURL += ".mp4";
	        else
	        	strURL += "-k.mp4";
	        
	        File file = new File(strURL);
	        m_BookData.EncodeFilename(file);            		
	    }

    	// Releasing the slot lets getInstance return null for this index, unless a newer player
    	// has taken it.
    	if (m_Instance[m_nReferenceIndex] == this)
    		m_Instance[m_nReferenceIndex] = null;
    	
        super.onDestroy();
    }
    
    /**
     * Does the same cleanup as onDestroy and then finishes. Unlike onDestroy, it needs m_BookData
     * set whenever the player is not streaming.
     */
    public void SetDestroy()
    {
    	Log.e(TAG, "SetDestroy");
    	
    	if (m_MP != null)
    	{
    		m_MP.stop();
    		m_MP.release();
    		m_MP = null;
    	}
    	
	    if (m_bStreaming == false)
	    {
	    	if (Storage.getInstance() == null)
				new Storage(getApplicationContext());
	    	
	        String strBookDataFilename = m_BookData.GetFilename();
	        String strURL = Storage.getInstance().GetResourceDirectory(strBookDataFilename) + "/" + m_strCode;
	        if (m_bEnglish == true)
	        	strURL += ".mp4";
	        else
	        	strURL += "-k.mp4";
	        
	        File file = new File(strURL);
	        m_BookData.EncodeFilename(file);            		
	    }
	    
	    finish();
    }
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The player goes with its surface; surfaceCreated makes a new one when the surface is back.
		if (m_MP != null)
		{
			m_MP.stop();
			m_MP.release();
			m_MP = null;
		}
	}
	
	/**
	 * A missing streaming extra means local playback. If the code matches no BookData, the
	 * activity finishes.
	 */
	protected void Initialize()
	{
		Intent intent = this.getIntent();
        m_bStreaming = intent.getBooleanExtra("video_activity_streaming", false);
        m_strCode = intent.getStringExtra("video_activity_code");
        
        if (BookDataManager.getInstance() == null)
    		new BookDataManager(getApplicationContext());
        
        m_BookData = BookDataManager.getInstance().InCode(m_strCode);
        if (m_BookData == null)
        	this.finish();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.e(TAG, "surfaceCreated");
		
		// A fresh player is made for each new surface. The subclass must have set m_SurfaceHolder
		// before the surface exists.
		m_MP = new MediaPlayer();
		m_MP.setDisplay(m_SurfaceHolder);
		
		m_MP.setOnCompletionListener(CompletionListener);
        m_MP.setOnErrorListener(ErrorListener);
        m_MP.setOnPreparedListener(PreparedListener);
        m_MP.setOnVideoSizeChangedListener(VideoSizeChangedListener);
        
        try
        {
        	if (Storage.getInstance() == null)
				new Storage(getApplicationContext());
        	
            String strBookDataFilename = m_BookData.GetFilename();
            String strURL = Storage.getInstance().GetResourceDirectory(strBookDataFilename) + "/" + m_strCode;
            if (m_bEnglish == true)
            	strURL += ".mp4";
            else
            	strURL += "-k.mp4";
            
            File file = new File(strURL);
            // DecodeFilename runs even when streaming, before the source is chosen.
            m_BookData.DecodeFilename(file);
                        
        	if (m_bStreaming == true)
        	{
        		// The stream address is the fixed base, then the book's filename, the code and the
        		// same language suffix as the local file.
        		strURL = "http://data.media-host.example/MP4/zip/" + m_BookData.GetFilename() + "/" + m_strCode;
        		if (m_bEnglish == true)
        			strURL += ".mp4";
        		else
        			strURL += "-k.mp4";
        		
    			Uri uri = Uri.parse(strURL);
				m_MP.setDataSource(this, uri);
				// The stream is prepared off the main thread; PreparedListener starts it.
				m_MP.prepareAsync();
        	}
        	else
        	{                		
        		FileInputStream IFS = new FileInputStream(strURL);
				m_MP.setDataSource(IFS.getFD());
        		// The stream can be closed as soon as setDataSource returns, since the player no
        		// longer needs the caller's descriptor.
        		IFS.close();
        		
				// prepare blocks the calling thread until the local file is ready to play.
				m_MP.prepare();
        	}
        } 
        catch(IllegalArgumentException e)
        {
			e.printStackTrace();
			PrepareError();
        }
        catch (SecurityException e)
        {
			e.printStackTrace();
			PrepareError();
        } 
        catch (IllegalStateException e)
        {
			e.printStackTrace();
			PrepareError();
        } 
        catch (IOException e)
        {
			e.printStackTrace();
			PrepareError();
        }
	}
	
	private void PrepareError()
	{
		Handler handler = ActivityMain.getInstance().GetHandler();
		// The main activity toasts the connect-error text, and this player then closes.
		Message msg = handler.obtainMessage(ActivityMain.HANDLER_TOAST, getText(R.string.connect_error));
		handler.sendMessage(msg);
		
		finish();
	}
	
	protected MediaPlayer.OnPreparedListener PreparedListener = new MediaPlayer.OnPreparedListener()
    {
    	@Override
        public void onPrepared(MediaPlayer mp)
    	{
    		// Playback goes through the m_MP field, which holds the same player passed in as mp.
    		m_MP.start();
        }
    };
    
    protected MediaPlayer.OnErrorListener ErrorListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
        	// A stream that fails, while it is prepared or later, reports here; as with a failed
        	// local prepare, the main screen shows the connect error and this player closes.
        	if (m_bStreaming == true)
        		PrepareError();
            // Returning false marks the error as unhandled, which makes the player also call
            // CompletionListener.
            return false;
        }
    };
    
    protected MediaPlayer.OnCompletionListener CompletionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
        	if (m_SurfaceView != null)
        	{
        		// When the video ends, the surface drops below the window and is redrawn, but the
        		// activity stays open.
        		m_SurfaceView.setZOrderOnTop(false);
        		m_SurfaceView.invalidate();
        	}
        }
    };
    
    private MediaPlayer.OnVideoSizeChangedListener VideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener()
    {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
        {
        	int nMovieWidth = width;
        	int nMovieHeight = height;
        	
        	// The shape is height over width; a 640-by-480 video gives a rate of 0.75.
        	float fRate = (float) nMovieHeight / (float) nMovieWidth;
        	
        	Point pointDisplaySize = Utility.GetDisplaySize(ActivityVideoSurfaceBase.this);
        	
        	if (Setting.getInstance() == null)
    			new Setting(getApplicationContext());
        	if (Setting.getInstance().IsAspect() == false)
        	{
        		// With aspect keeping off, the display's own shape is used, so the video is
        		// stretched to it.
        		fRate = (float) pointDisplaySize.y / (float) pointDisplaySize.x;
        	}
        	float fRatio = 1.0f;
        	// For a dialog on a 1280-by-800 display, a 4:3 video gets a height of 760 and a width
        	// of 1013. The 10-pixel inset then makes it 1003 by 750.
        	if (m_Type == TYPE_DIALOG)
        		fRatio = 0.95f;
        	if (m_Type == TYPE_FULLSCREEN)
        		fRatio = 1.00f;
        	int nHeight = (int) ((float) pointDisplaySize.y * fRatio); 
        	int nWidth = (int) ((float) nHeight / fRate);
        	if (m_Type == TYPE_DIALOG)
        	{
	        	nHeight -= 10; 
	        	nWidth -= 10;
        	}
        	Log.e(TAG, "Movie Width : " + nMovieWidth);
        	Log.e(TAG, "Movie Height : " + nMovieHeight);
        	Log.e(TAG, "Resizing Width : " + nWidth);
        	Log.e(TAG, "Resizing Height : " + nHeight);

        	// The buffer keeps the video's native size while the view takes the computed size, so
        	// the picture is scaled to fill the view.
        	m_SurfaceHolder.setFixedSize(width, height);
        	
        	ViewGroup.LayoutParams lp = m_SurfaceView.getLayoutParams();
        	lp.width = nWidth;
        	lp.height = nHeight;
            m_SurfaceView.setLayoutParams(lp);
            
            lp = m_Frame.getLayoutParams();
            lp.width = nWidth;
        	lp.height = nHeight;
        	// The frame gets the same size as the surface, so the two stay aligned.
        	m_Frame.setLayoutParams(lp);
            
            m_SurfaceView.invalidate();
        }
    };
}
