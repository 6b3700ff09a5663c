/*
 * Runs the whole start path from a launcher intent: ActivityEmpty hands over to ActivityIntro,
 * whose logos are sampled by drawing the logo view into a bitmap, then ActivityLogo's two dialogs,
 * the download progress, the unpacked folder and ActivityMain's version text. Native graphics mode
 * makes the drawn pixels real, so the logo colours can be compared. The second half closes
 * everything, clears the shared instances and starts again, expecting ActivityMain without any
 * dialog.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher, the logos, the download of the essential data and the main screen,
 * printing each screen it reaches. It is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	@Rule
	public final AppRun run = new AppRun();

	private Activity Launch()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// A MAIN intent in the LAUNCHER category, as the home screen sends.
		return run.Start(ActivityEmpty.class, intent);
	}

	/** Runs the intro to its end, and returns the colours that each logo showed at full alpha. */
	private List<Integer> WatchLogos(ActivityIntro intro) throws Exception
	{
		View logo = intro.findViewById(R.id.ImageView_intro_logo);
		List<Integer> colours = new ArrayList<>();
		AppRun.WaitFor("the intro's end", 20000, () -> {
			Bitmap screen = Bitmap.createBitmap(logo.getWidth(), logo.getHeight(), Bitmap.Config.ARGB_8888);
			logo.draw(new Canvas(screen));
			// Only the view's centre pixel is sampled.
			int nPixel = screen.getPixel(logo.getWidth() / 2, logo.getHeight() / 2);
			// An alpha byte of 0xFF means fully opaque; a colour is recorded only when it differs
			// from the last one recorded, so a logo held at full alpha counts once.
			if((nPixel >>> 24) == 0xFF && (colours.isEmpty() || colours.get(colours.size() - 1) != nPixel))
			{
				colours.add(nPixel);
				System.out.println("ActivityIntro: logo #" + Integer.toHexString(nPixel & 0xFFFFFF) + " fully shown");
			}
			// The intro has ended once it has asked for its next activity.
			return shadowOf(intro).peekNextStartedActivity() != null;
		});
		return colours;
	}

	@Test
	public void startDownloadsTheEssentialDataThenOpensTheMainScreen() throws Exception
	{
		run.Device(1024);
		ActivityIntro intro = (ActivityIntro) run.Follow(Launch());
		System.out.println("ActivityIntro");
		// Three logos in this order, each reaching full alpha.
		assertEquals(Arrays.asList(0xFFE65100, 0xFF2E7D32, 0xFF6A1B9A), WatchLogos(intro));

		Activity logo = run.Follow(intro);
		System.out.println("ActivityLogo");
		AlertDialog ask = AppRun.WaitForDialog("필수 데이터");
		System.out.println("  dialog: " + AppRun.Message(ask));
		// Both the ask and the Wi-Fi dialog must be accepted with the positive button before the
		// download runs.
		AppRun.Press(ask, DialogInterface.BUTTON_POSITIVE);
		AlertDialog mobile = AppRun.WaitForDialog("WIFI");
		System.out.println("  dialog: " + AppRun.Message(mobile));
		AppRun.Press(mobile, DialogInterface.BUTTON_POSITIVE);

		TextView percent = logo.findViewById(R.id.textViewLogoPercent);
		TextView state = logo.findViewById(R.id.textViewState);
		ProgressBar bar = logo.findViewById(R.id.progressBarLogoDownloading);
		List<String> seen = new ArrayList<>();
		AppRun.WaitFor("the download's end", 20000, () -> {
			// Percent and state text are joined and logged only when the pair changes.
			String strNow = percent.getText() + " " + state.getText();
			if(seen.isEmpty() || !seen.get(seen.size() - 1).equals(strNow))
			{
				seen.add(strNow);
				System.out.println("  progress: " + strNow);
			}
			return shadowOf(logo).peekNextStartedActivity() != null;
		});
		assertEquals(100, bar.getProgress());
		// The last reading must show 100% together with the completion message.
		assertTrue(seen.get(seen.size() - 1).startsWith("100% 필수 데이터 다운로드를 완료"));

		File folder = new File(Storage.getInstance().GetResourceDirectory("common"));
		String[] files = folder.list();
		Arrays.sort(files);
		System.out.println("  unpacked in " + folder + ": " + String.join(" ", files));
		// containsAll allows extra files; the complete file is among those required.
		assertTrue(Arrays.asList(files).containsAll(Arrays.asList("60000.mp4-", "60000-k.mp4-", "60004.mp4-", "complete")));

		Activity main = run.Follow(logo);
		String strVersion = ((TextView) main.findViewById(R.id.TextViewVersion)).getText().toString();
		System.out.println("ActivityMain: " + strVersion);
		assertEquals("ver 1.0", strVersion);

		// A second start of the app goes straight to the main screen.
		run.Close();
		AppRun.NewProcess();
		WatchLogos((ActivityIntro) run.Follow(Launch()));
		// Last is the intro just started, so this follows it to its next activity.
		Activity logoAgain = run.Follow(run.Last().get());
		AppRun.WaitFor("the main screen", 10000, () -> shadowOf(logoAgain).peekNextStartedActivity() != null);
		// NewProcess reset the dialog record, so null means the second start showed no dialog at
		// all.
		assertEquals(null, AppRun.Dialog());
		main = run.Follow(logoAgain);
		System.out.println("second start: ActivityMain: " + ((TextView) main.findViewById(R.id.TextViewVersion)).getText());
	}
}
