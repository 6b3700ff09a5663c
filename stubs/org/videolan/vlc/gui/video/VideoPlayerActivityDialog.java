package org.videolan.vlc.gui.video;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the VLC player app's VideoPlayerActivityDialog, which ActivityMain names only in a branch that never
 * runs. It plays nothing and closes at once.
 */
public class VideoPlayerActivityDialog extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		finish();
	}
}
