/*
 * Opens the settings screen from ActivityMain, flips each toggle once and compares the screen with
 * the saved Setting flags, then sends ActivityMain volume-key presses and a pen code message.
 * TOGGLES and the arrays that Saved and Shown return share one order, so index n is the same flag
 * in all three.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The settings screen opened from the main screen, and the main screen's developer mode. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	static final int[] TOGGLES = {R.id.toggleButtonMostStreaming, R.id.toggleButtonWIFIStreaming,
			R.id.toggleButtonWIFIDownload, R.id.toggleButtonShowInDialog, R.id.toggleButtonAspect};

	@Rule
	public final AppRun run = new AppRun();

	@Before
	public void setUp() throws Exception
	{
		run.Device(1024);
	}

	private static boolean[] Saved()
	{
		Setting S = Setting.getInstance();
		return new boolean[] {S.IsMostStreaming(), S.IsWIFIStreaming(), S.IsWIFIDownload(), S.IsShowInDialog(), S.IsAspect()};
	}

	private static boolean[] Shown(Activity setting)
	{
		boolean[] shown = new boolean[TOGGLES.length];
		for(int n = 0; n < TOGGLES.length; n++)
			shown[n] = ((ToggleButton) setting.findViewById(TOGGLES[n])).isChecked();
		return shown;
	}

	private Activity OpenSetting(Activity main) throws Exception
	{
		main.findViewById(R.id.Button_setting).performClick();
		return run.Follow(main);
	}

	@Test
	public void eachToggleSavesItsOwnFlagAndReopeningShowsThem() throws Exception
	{
		AppRun.Essentials();
		Activity main = run.Start(ActivityMain.class, new Intent());
		Activity setting = OpenSetting(main);
		// Defaults right after Essentials: only the first toggle is off.
		boolean[] expected = {false, true, true, true, true};
		assertTrue(java.util.Arrays.equals(expected, Shown(setting)));
		for(int n = 0; n < TOGGLES.length; n++)
		{
			// Each click must change its own flag in Setting at once, leaving the others as the
			// earlier clicks left them.
			setting.findViewById(TOGGLES[n]).performClick();
			expected[n] = !expected[n];
			assertTrue("after toggle " + n, java.util.Arrays.equals(expected, Saved()));
		}
		setting.findViewById(R.id.imageButton_back).performClick();
		assertTrue(setting.isFinishing());

		// A new settings screen must show the saved flags, all now the opposite of the defaults.
		assertTrue(java.util.Arrays.equals(expected, Shown(OpenSetting(main))));
	}

	private static void Keys(Activity main, int... codes)
	{
		for(int code : codes)
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void volumeKeySequenceTurnsOnDeveloperModeAndThePlayerShowsTheCode() throws Exception
	{
		AppRun.Essentials("Snow White and the Seven Dwarfs");
		// Every media source reports a 1000 ms duration and no preparation delay, so the player
		// that opens below can prepare at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityMain main = run.Start(ActivityMain.class, new Intent());
		int U = KeyEvent.KEYCODE_VOLUME_UP, D = KeyEvent.KEYCODE_VOLUME_DOWN;

		// A wrong key in the middle restarts the sequence.
		Keys(main, U, D, D, U, D, U, D, U, U, D);
		assertFalse(Setting.getInstance().IsDeveloperMode());

		// This sequence differs from the first only in its third key.
		Keys(main, U, D, U, U, D, U, D, U, U, D);
		assertTrue(Setting.getInstance().IsDeveloperMode());
		assertEquals(main.getString(R.string.develop_mode), ShadowToast.getTextOfLatestToast());

		byte[] pen = {0, 0, 1, (byte) 195, 80};
		// The message carries the byte array as obj and its length as arg1; in developer mode the
		// player that opens shows the code text.
		main.GetHandler().obtainMessage(ActivityMain.HANDLER_MESSAGE_CODE, pen.length, -1, pen).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		Activity player = run.Follow(main);
		assertEquals(View.VISIBLE, player.findViewById(R.id.textView_code).getVisibility());
		assertEquals("50000", ((android.widget.TextView) player.findViewById(R.id.textView_code)).getText().toString());
	}
}
