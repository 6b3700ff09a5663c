/*
 * Plays one book's video full screen in a VideoView. onCreate reads the language, the streaming
 * flag and the code from the Intent and looks the code up through BookDataManager; if no BookData
 * matches, the activity closes at once. Otherwise the string from GetURL becomes the view's
 * source, as a URI when streaming and as a file path when not. Once the player is prepared, the
 * view is stretched to its parent and its surface is fixed to the display size before playback
 * starts. When playback completes, the activity closes.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

public class ActivityVideo extends Activity
{
	private final String TAG = "ActivityVideo";
	
	private VideoView m_videoView;
	
	private boolean m_bEnglish;
	private BookData m_BookData;
	private String	 m_strCode;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video);
        
        m_videoView = (VideoView) findViewById(R.id.videoViewMovie);
        
        m_videoView.setOnCompletionListener(CompletionListener);
        m_videoView.setOnErrorListener(ErrorListener);
        m_videoView.setOnClickListener(ClickListener);
        m_videoView.setOnPreparedListener(PreparedListener);

        Intent intent = getIntent();
        // A missing "english" extra counts as English, and a missing streaming extra counts as
        // local playback.
        m_bEnglish = intent.getBooleanExtra("english", true);
        boolean bStreaming = intent.getBooleanExtra("video_activity_streaming", false);
        m_strCode = intent.getStringExtra("video_activity_code");
        m_BookData = BookDataManager.getInstance().InCode(m_strCode);
        // With no BookData the activity finishes before any source is set, so the listeners
        // attached above never see a video.
        if (m_BookData == null)
        	this.finish();
        else
        {
        	// bStreaming is used twice: GetURL receives it, and below it decides whether the
        	// string is parsed as a URI or used as a plain path.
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
        }
    }
	
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    private MediaPlayer.OnPreparedListener PreparedListener = new MediaPlayer.OnPreparedListener()
    {
    	@Override
        public void onPrepared(MediaPlayer mp)
    	{
    		// The MediaPlayer is only reachable inside this callback, so the size listener can be
    		// registered no earlier than here.
    		mp.setOnVideoSizeChangedListener(VideoSizeChangedListener);
    		
            ViewGroup.LayoutParams LP = m_videoView.getLayoutParams();
            LP.width = ViewGroup.LayoutParams.MATCH_PARENT;
            LP.height = ViewGroup.LayoutParams.MATCH_PARENT;
            m_videoView.setLayoutParams(LP);
            
            Point pointDisplaySize = Utility.GetDisplaySize(ActivityVideo.this);
            
            // The surface buffer takes the display's size, for example 1920 by 1080, whatever the
            // video's own size is.
            m_videoView.getHolder().setFixedSize(pointDisplaySize.x, pointDisplaySize.y);
            
        	m_videoView.start();
        }
    };
    
    private View.OnClickListener ClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        }
    };

    private MediaPlayer.OnErrorListener ErrorListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            // Returning false leaves the error unhandled, so VideoView shows its own error notice
            // to the user.
            return false;
        }
    };
    
    private MediaPlayer.OnCompletionListener CompletionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
        	// Playback runs once, and its end closes the screen.
        	ActivityVideo.this.finish();
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener VideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener()
    {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
        {
            // Each size change puts match-parent parameters back, so the view keeps filling its
            // parent.
            ViewGroup.LayoutParams LP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            m_videoView.setLayoutParams(LP);
        }
    };
}
