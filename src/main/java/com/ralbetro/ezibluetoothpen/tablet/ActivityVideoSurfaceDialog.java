/*
 * Runs the base class's surface player as a dialog. It sets the dialog type, which gives the video
 * 95% of the display with a 10-pixel inset. It binds the frame and the surface from the layout and
 * registers itself as the holder's callback, so the base's surfaceCreated and surfaceDestroyed
 * drive playback. It then calls Initialize, shows the code label only in developer mode and adds a
 * close button that finishes the activity.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

public class ActivityVideoSurfaceDialog extends ActivityVideoSurfaceBase
{
	private final String TAG = "ActivityVideoSurfaceDialog";
	
    private Handler m_HandlerResize;
    
    boolean m_bZOrderTopValue = true;
    
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
		Log.e(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        
        // The type is set before any surface or size callback can run, so the size listener always
        // sees the dialog type.
        m_Type = TYPE_DIALOG;
        
        setContentView(R.layout.layout_video_dialog);
        getWindow().getAttributes().windowAnimations = 0;
        
        m_Frame = (FrameLayout) findViewById(R.id.framelayout_video_dialog);
        m_Frame.bringToFront();
        
        m_SurfaceView = (SurfaceView) findViewById(R.id.videoViewMovieDialog);
        m_SurfaceView.bringToFront();
        
        m_SurfaceHolder = m_SurfaceView.getHolder();
        // The callback is registered before the surface exists, so surfaceCreated is not missed.
        m_SurfaceHolder.addCallback(this);
        
        // Initialize runs after the holder is wired; if it finishes the activity, the views below
        // are still set up.
        Initialize();
        
        m_TVCode = (TextView) findViewById(R.id.textView_code);
        m_TVCode.setText(m_strCode);
        m_TVCode.setBackgroundColor(Color.BLACK);
        
        // If Normal Mode, Hide TextView
        if (Setting.getInstance().IsDeveloperMode() == false)
            m_TVCode.setVisibility(View.INVISIBLE);
        else
            m_TVCode.setVisibility(View.VISIBLE);
        
        m_TVCode.bringToFront();
        
        m_IBClose = (ImageButton) findViewById(R.id.imageButton_close);
        m_IBClose.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Finishing leads to onDestroy, which releases the player and calls
				// EncodeFilename.
				ActivityVideoSurfaceDialog.this.finish();
			}
		});
        m_IBClose.setVisibility(View.VISIBLE);
        m_IBClose.bringToFront();

        // A message with what 1 sets the surface's layout and buffer to arg1 by arg2 on the UI
        // thread.
        m_HandlerResize = new Handler()
        {
        	@Override
        	public void handleMessage(Message msg)
        	{
        		super.handleMessage(msg);
        		
        		int nWidth = msg.arg1;
        		int nHeight = msg.arg2;
        		
        		if (msg.what == 1)
        		{
                    FrameLayout.LayoutParams LP = new FrameLayout.LayoutParams(nWidth, nHeight);
                    m_SurfaceView.setLayoutParams(LP);
                    m_SurfaceView.invalidate();
                    
                    m_SurfaceView.getHolder().setFixedSize(nWidth, nHeight);
                    m_SurfaceView.forceLayout();
                    
                    m_SurfaceView.invalidate();
        		}
        	}
        };
    }
}
