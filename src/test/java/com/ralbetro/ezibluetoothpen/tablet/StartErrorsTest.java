/*
 * Starts ActivityIntro or ActivityLogo directly under AppRun with a chosen storage state, free
 * space or served folder, and waits for the dialog each case should raise. One test also measures
 * how much device time passes while the intro is destroyed, with a side thread moving the clock.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The checks the start-up path makes before and during the download of the essential data, and
 * the intro left early.
 */
@RunWith(RobolectricTestRunner.class)
public class StartErrorsTest
{
	@Rule
	public final AppRun run = new AppRun();

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** ActivityLogo as the intro opens it, once the intro has set up the storage. */
	private Activity OpenLogo()
	{
		// Storage reads the free space in its constructor, so it must be built after Device has
		// registered the figures.
		new Storage(RuntimeEnvironment.getApplication());
		return run.Start(ActivityLogo.class, new Intent());
	}

	@Test
	public void storageThatCannotBeUsedShowsTheSdCardDialog() throws Exception
	{
		// There is no Device call here: the storage is removed and no content server runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		run.Start(ActivityIntro.class, new Intent());
		AppRun.WaitForDialog("SD Card에 접근할 수 없습니다");
	}

	@Test
	public void leavingTheIntroWhileItsLogosPlayClosesItAtOnceAndOpensNothing() throws Exception
	{
		run.Device(1024);
		ActivityIntro intro = run.Start(ActivityIntro.class, new Intent());
		AppRun.Pass(500);
		intro.onBackPressed();
		// The device's clock runs on while the intro is destroyed.
		Thread clock = new Thread(() -> {
			while(!Thread.interrupted())
			{
				ShadowSystemClock.advanceBy(Duration.ofMillis(10));
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		long nStart = SystemClock.uptimeMillis();
		clock.start();
		run.Last().pause().stop().destroy();
		clock.interrupt();
		clock.join();
		assertTrue(SystemClock.uptimeMillis() - nStart < 1000);
		// Half a second later the intro must still have asked for no next activity.
		AppRun.Pass(500);
		assertNull(shadowOf(intro).peekNextStartedActivity());
	}

	@Test
	public void lessThan250MbFreeShowsTheSpaceDialog() throws Exception
	{
		// 249MB gives 63744 blocks of 4096 bytes free, 1MB under the amount the space dialog
		// names.
		run.Device(249);
		Activity logo = OpenLogo();
		AppRun.Press(AppRun.WaitForDialog("필수 데이터"), DialogInterface.BUTTON_POSITIVE);
		AlertDialog space = AppRun.WaitForDialog("최소 250MB");
		AppRun.Press(space, DialogInterface.BUTTON_NEGATIVE);
		// Declining the space dialog finishes ActivityLogo.
		assertTrue(logo.isFinishing());
	}

	@Test
	public void missingFileOrServerShowsTheErrorAndOkRetries() throws Exception
	{
		run.Device(1024);
		File folder = temp.newFolder();
		// An empty served folder leaves the essential-data file missing.
		run.Serve(folder);
		OpenLogo();
		AppRun.Press(AppRun.WaitForDialog("필수 데이터"), DialogInterface.BUTTON_POSITIVE);
		// The second dialog concerns Wi-Fi; its positive button lets the download go ahead.
		AppRun.Press(AppRun.WaitForDialog("WIFI"), DialogInterface.BUTTON_POSITIVE);
		AlertDialog error = AppRun.WaitForDialog("에러 메세지 : 다운로드에 실패하였습니다.");

		// The file is there now: OK downloads it again.
		new File(folder, "MP4/zip").mkdirs();
		Files.copy(new File("stubs/content/MP4/zip/common.zip").toPath(), new File(folder, "MP4/zip/common.zip").toPath());
		AppRun.Press(error, DialogInterface.BUTTON_NEGATIVE);
		// Success is read from the common book's completion rather than from the screen.
		AppRun.WaitFor("the unpacked data", 10000, () -> BookDataManager.getInstance().GetBookDataCommon().IsDownloadComplete());
	}
}
