/*
 * Sets up the fullscreen variant of the video surface screen. After the base class's onCreate it
 * marks its type as fullscreen, inflates the video layout, binds the frame, the surface view and
 * its holder, and registers itself as the holder's callback. A close button finishes the activity,
 * and the code text view is visible only in developer mode.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

public class ActivityVideoSurfaceFullscreen extends ActivityVideoSurfaceBase
{
	private final String TAG = "ActivityVideoSurfaceFullscreen";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.e(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		
		m_Type = TYPE_FULLSCREEN;
		setContentView(R.layout.layout_video);
		
		m_Frame			= (FrameLayout) findViewById(R.id.framelayout_video_dialog);
		m_SurfaceView	= (SurfaceView) findViewById(R.id.videoViewMovie);
		m_SurfaceHolder	= m_SurfaceView.getHolder();
		m_SurfaceHolder.addCallback(this);
		
		m_IBClose = (ImageButton)findViewById(R.id.imageButton_close);
		m_IBClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		m_IBClose.setVisibility(View.VISIBLE);
		// Raises the close button within its parent's child order so it draws over siblings added
		// before it.
		m_IBClose.bringToFront();
		
		// Runs after the surface holder and close button are bound and before m_strCode is put
		// into the text view.
		Initialize();

		m_TVCode = (TextView)findViewById(R.id.textView_code);
		m_TVCode.setText(m_strCode);
		m_TVCode.setBackgroundColor(Color.BLACK);
		
		if(Setting.getInstance().IsDeveloperMode() == false)
			m_TVCode.setVisibility(View.INVISIBLE);
		else
			m_TVCode.setVisibility(View.VISIBLE);
	}
}
