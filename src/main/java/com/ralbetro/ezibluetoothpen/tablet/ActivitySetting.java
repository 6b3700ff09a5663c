/*
 * Shows the settings screen: five toggles that each mirror one stored option in the Setting
 * singleton. onCreate creates Setting if it is missing, binds one shared click listener to every
 * toggle, then loads each toggle's checked state from the stored values. Each later click writes
 * that toggle's new state straight back to Setting. The screen is kept on only between onResume
 * and onPause.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

public class ActivitySetting extends Activity
{
	private final String TAG = "ActivitySetting";

	private ImageButton m_imageButtonBack;

	private ToggleButton m_toggleButtonMostStreaming;
	private ToggleButton m_toggleButtonWIFIStreaming;
	private ToggleButton m_toggleButtonWIFIDownload;
	private ToggleButton m_toggleButtonShowInDialog;
	private ToggleButton m_toggleButtonAspect;

	private BackgroundImageView m_Background = null;

	private View.OnClickListener OnClickListenerToggle = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Setting is created here too, so a click still has a store to write to if the
			// instance is gone.
			if( Setting.getInstance() == null )
			{
				new Setting(getApplicationContext());
			}

			// Each toggle writes only its own option, using the checked state it already has after
			// the click.
			if(v == m_toggleButtonMostStreaming)
			{
				Setting.getInstance().SetMostStreaming(m_toggleButtonMostStreaming.isChecked());
			}
			if(v == m_toggleButtonWIFIStreaming)
			{
				Setting.getInstance().SetWIFIStreaming(m_toggleButtonWIFIStreaming.isChecked());
			}
			if(v == m_toggleButtonWIFIDownload)
			{
				Setting.getInstance().SetWIFIDownload(m_toggleButtonWIFIDownload.isChecked());
			}
			if(v == m_toggleButtonShowInDialog)
			{
				Setting.getInstance().SetShowInDialog(m_toggleButtonShowInDialog.isChecked());
			}
			if(v == m_toggleButtonAspect)
			{
				Setting.getInstance().SetAspect(m_toggleButtonAspect.isChecked());
			}
		}
	};

    // back button : 이전 화면으로 돌아감.
    private View.OnClickListener ClickListenerBack = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_setting);

		FrameLayout FLBack = (FrameLayout)findViewById(R.id.layout_setting_back);
		m_Background = new BackgroundImageView(this, R.drawable.bg_setting, "bg_setting");
		FLBack.addView(m_Background);

		LinearLayout LLFront = (LinearLayout)findViewById(R.id.layout_setting_front);
		LLFront.bringToFront();
		LLFront.invalidate();

		// 객체 생성
		if( Setting.getInstance() == null )
		{
			// Created before the toggles read their initial state at the end of onCreate.
			new Setting(getApplicationContext());
		}

		// back
        m_imageButtonBack = (ImageButton)findViewById(R.id.imageButton_back);
        m_imageButtonBack.setOnClickListener(ClickListenerBack);

		m_toggleButtonMostStreaming = (ToggleButton) findViewById(R.id.toggleButtonMostStreaming);
		m_toggleButtonWIFIStreaming = (ToggleButton) findViewById(R.id.toggleButtonWIFIStreaming);
		m_toggleButtonWIFIDownload = (ToggleButton) findViewById(R.id.toggleButtonWIFIDownload);
		m_toggleButtonShowInDialog = (ToggleButton) findViewById(R.id.toggleButtonShowInDialog);
		m_toggleButtonAspect = (ToggleButton) findViewById(R.id.toggleButtonAspect);

		m_toggleButtonMostStreaming.setOnClickListener(OnClickListenerToggle);
		m_toggleButtonWIFIStreaming.setOnClickListener(OnClickListenerToggle);
		m_toggleButtonWIFIDownload.setOnClickListener(OnClickListenerToggle);
		m_toggleButtonShowInDialog.setOnClickListener(OnClickListenerToggle);
		m_toggleButtonAspect.setOnClickListener(OnClickListenerToggle);

		// setChecked does not fire an OnClickListener, so loading the stored values does not write
		// them back to Setting.
		m_toggleButtonMostStreaming.setChecked(Setting.getInstance().IsMostStreaming());
		m_toggleButtonWIFIStreaming.setChecked(Setting.getInstance().IsWIFIStreaming());
		m_toggleButtonWIFIDownload.setChecked(Setting.getInstance().IsWIFIDownload());
		m_toggleButtonShowInDialog.setChecked(Setting.getInstance().IsShowInDialog());
		m_toggleButtonAspect.setChecked(Setting.getInstance().IsAspect());
	}


	@Override
	protected void onPause()
	{
		// Clears the keep-screen-on flag that onResume sets, so it only applies while this screen
		// is in front.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Log.e(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Log.e(TAG, "onResume");
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		// Releases the background view's resources before the activity is destroyed.
		if(m_Background != null)
		{
			m_Background.Destructor();
			m_Background = null;
		}

		super.onDestroy();
	}

}
