/*
 * Plays a book's video in a borderless, transparent window that opens without animation, sized to
 * keep the video's shape within 90% of the display. onCreate resolves the code through
 * BookDataManager and sets the view's source, as a URI or a path. It then builds m_HandlerResize:
 * a message with what 1 makes the view visible and sets both its layout and its surface buffer to
 * arg1 by arg2. A 1-by-1 message is posted straight away. When the player is prepared, it
 * registers VideoSizeChangedListener, which computes the fitted size and posts it through the same
 * handler. When playback completes, the window closes.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class ActivityVideoDialog extends Activity
{
	private final String TAG = "ActivityVideoDialog";
	
	public Activity m_Activity;
	
	private VideoView m_videoView;
	private MediaPlayer m_MP;
	
	private boolean m_bEnglish;
	private BookData m_BookData;
	private String	 m_strCode;
	
    private Handler m_HandlerResize = null;
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_Activity = this;
        
        // Zero transitions make the window appear without animation; onResume repeats this for
        // each return to the screen.
        overridePendingTransition(0, 0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the video and its layout show over
        // what lies behind.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        
        setContentView(R.layout.layout_video_dialog);
        // Window animations are cleared after the content is set, so closing the window is not
        // animated either.
        getWindow().getAttributes().windowAnimations = 0;
        
        Intent intent = getIntent();
        m_bEnglish = intent.getBooleanExtra("english", true);
        boolean bStreaming = intent.getBooleanExtra("video_activity_streaming", false);
        m_strCode = intent.getStringExtra("video_activity_code");
        
        m_BookData = BookDataManager.getInstance().InCode(m_strCode);
        // With no BookData the activity finishes before the view, its listeners or the resize
        // handler are set up.
        if (m_BookData == null)
        	this.finish();
        else
        {
            m_videoView = (VideoView) findViewById(R.id.videoViewMovieDialog);
            // The video surface is placed above the window itself, so the transparent window
            // cannot cover it.
            m_videoView.setZOrderOnTop(true);
            
            m_videoView.setOnCompletionListener(CompletionListener);
            m_videoView.setOnErrorListener(ErrorListener);
            m_videoView.setOnPreparedListener(PreparedListener);
            
            String strURL = m_BookData.GetURL(bStreaming, m_strCode, m_bEnglish);
            if (bStreaming == true)
            {	                
	            Uri uri = Uri.parse(strURL);
	            m_videoView.setVideoURI(uri);
            }
            else
            {
				m_videoView.setVideoPath(strURL);
            }
            	
            m_videoView.requestFocus();
            
            // The handler is created on the main thread in onCreate, so the layout changes it
            // makes run on the UI thread even when a size callback posts them.
            m_HandlerResize = new Handler()
            {
            	@Override
            	public void handleMessage(Message msg)
            	{
            		super.handleMessage(msg);
            		
            		int nWidth = msg.arg1;
            		int nHeight = msg.arg2;
            		
            		// Only what 1 is acted on; other message codes are ignored.
            		if (msg.what == 1)
            		{
                        m_videoView.setVisibility(View.VISIBLE);
                        
                        FrameLayout.LayoutParams LP = new FrameLayout.LayoutParams(nWidth, nHeight);
                        m_videoView.setLayoutParams(LP);
                        m_videoView.invalidate();
                        
                        // The surface buffer is set to the same size as the view's layout, so the
                        // picture is drawn at the size the view occupies.
                        m_videoView.getHolder().setFixedSize(nWidth, nHeight);
                        m_videoView.forceLayout();
                        
                        m_videoView.invalidate();
            		}
            	}
            };
            
            // what 1 with arg1 and arg2 both 1 shrinks the view to 1 by 1 pixel until the real
            // size arrives.
            Message msg = m_HandlerResize.obtainMessage(1, 1, 1);
            m_HandlerResize.sendMessage(msg);
        }
    }
	
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    protected void onResume()
    {
    	overridePendingTransition(0, 0);
    	
    	super.onResume();
    }
    
    private MediaPlayer.OnVideoSizeChangedListener VideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener()
    {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
        {
        	// The shape is taken from the player's reported size rather than from the callback's
        	// arguments; 1280 by 720 gives a height-to-width rate of 0.5625.
        	int nMovieWidth = mp.getVideoWidth();
        	int nMovieHeight = mp.getVideoHeight();
        	float fRate = (float) nMovieHeight / (float) nMovieWidth;

        	Point pointDisplaySize = Utility.GetDisplaySize(ActivityVideoDialog.this);
        	float fRatio = 0.90f;
        	// With a 1080-pixel-high display, the height is 972 and the width is 972 / 0.5625 =
        	// 1728; a width past the display's is taken from the display's width instead.
        	int nHeight = (int) ((float) pointDisplaySize.y * fRatio); 
        	int nWidth = (int) ((float) nHeight / fRate);
        	// On a 1280-by-800 display a 16:9 video first gets 720 by 1280; 1280 is past 1152, so
        	// the width becomes 1152 and the height becomes 648.
        	if (nWidth > pointDisplaySize.x * fRatio)
        	{
        		nWidth = (int) ((float) pointDisplaySize.x * fRatio);
        		nHeight = (int) ((float) nWidth * fRate);
        	}
        	
        	Log.e(TAG, "Movie Width : " + nMovieWidth);
        	Log.e(TAG, "Movie Height : " + nMovieHeight);
        	Log.e(TAG, "Resizing Width : " + nWidth);
        	Log.e(TAG, "Resizing Height : " + nHeight);
        	
        	// The computed size is sent to the handler rather than applied here.
        	Message msg = m_HandlerResize.obtainMessage(1, nWidth, nHeight);
        	m_HandlerResize.sendMessage(msg);
        }
    };
    
    private MediaPlayer.OnPreparedListener PreparedListener = new MediaPlayer.OnPreparedListener()
    {
    	@Override
        public void onPrepared(MediaPlayer mp)
    	{
            // Size changes are listened for only after preparation. Playback starts at once, while
            // the view may still be 1 by 1.
            mp.setOnVideoSizeChangedListener(VideoSizeChangedListener);
            m_videoView.start();
        }
    };

    private MediaPlayer.OnErrorListener ErrorListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
        	// Returning false leaves the error unhandled, so VideoView shows its own error notice.
        	return false;
        }
    };
    
    private MediaPlayer.OnCompletionListener CompletionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
        	ActivityVideoDialog.this.finish();
        }
    };
}
