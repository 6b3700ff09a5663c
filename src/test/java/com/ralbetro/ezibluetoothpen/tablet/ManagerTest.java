/*
 * Opens the content manager through ActivityMain's manager button on a device that AppRun gives
 * 1024MB free. Each test chooses the network state through the shadow ConnectivityManager and the
 * content server's delay between chunks. It then clicks buttons inside the rows of the manager's
 * horizontal list and runs the main looper until a dialog, a row change or a BookData state shows
 * up. Rows are found by their title text, and books are checked through BookDataManager's shared
 * instance and the folders Storage.GetResourceDirectory gives.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The content manager: its tabs, a book's download, cancel and delete, and the download's checks. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest
{
	/**
	 * Titles as the rows show them; Row matches them against textViewTitle, and
	 * BookDataManager.GetData looks books up by the same strings.
	 */
	static final String PHONICS = "Phonics Land Lv1 No1";
	static final String AIDA = "Opera House Aida";

	@Rule
	public final AppRun run = new AppRun();

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception
	{
		// 1024MB free out of a total of twice that; the first test checks the free-space text
		// built from these figures.
		run.Device(1024);
	}

	/** The manager as the main screen's manager button opens it. */
	private ActivityManager OpenManager() throws Exception
	{
		// Follow starts whichever activity the button asked for, so the cast fails if the button
		// opens anything other than the manager.
		Activity main = run.Start(ActivityMain.class, new Intent());
		main.findViewById(R.id.button_manager).performClick();
		return (ActivityManager) run.Follow(main);
	}

	/** The rows of the manager's list. */
	static ViewGroup Rows(ActivityManager manager)
	{
		// The list's first child holds the rows; for a HorizontalListView that is its single
		// horizontal LinearLayout, whose children are the adapter's row views.
		return (ViewGroup) ((ViewGroup) manager.findViewById(R.id.listViewHorizontal)).getChildAt(0);
	}

	/** The row that shows the book of this title. */
	static View Row(ActivityManager manager, String strTitle)
	{
		ViewGroup rows = Rows(manager);
		for(int n = 0; n < rows.getChildCount(); n++)
		{
			View row = rows.getChildAt(n);
			if(((TextView) row.findViewById(R.id.textViewTitle)).getText().toString().equals(strTitle))
				return row;
		}
		// null when no row has this title, which the tests use to show that a book left the list;
		// Click on a missing row throws a NullPointerException.
		return null;
	}

	static String Text(View row, int nID)
	{
		// Gives an empty string for a missing row or a row without this view, so callers can test
		// length or startsWith without null checks.
		TextView view = row == null ? null : row.findViewById(nID);
		return view == null ? "" : view.getText().toString();
	}

	static void Click(ActivityManager manager, String strTitle, int nButton)
	{
		Row(manager, strTitle).findViewById(nButton).performClick();
		// Idling the main looper runs the work the click posted before the test looks at states or
		// dialogs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File Folder(BookData book)
	{
		// GetResourceDirectory creates the book's folder when it is missing, so list() on it finds
		// a directory even after a delete.
		return new File(Storage.getInstance().GetResourceDirectory(book.GetFilename()));
	}

	private static void Network(boolean bWifi, boolean bMobile)
	{
		ConnectivityManager CM = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types are set on every call, so each call fully replaces what the previous
		// one reported.
		shadowOf(CM).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(bWifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, bWifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		shadowOf(CM).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(bMobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, bMobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** The all tab of the manager over this network, the server pacing its answers. */
	private ActivityManager AllTab(boolean bWifi, boolean bMobile, int nChunkDelay) throws Exception
	{
		// Only the common data is downloaded, so no book has been fetched yet.
		AppRun.Essentials();
		Network(bWifi, bMobile);
		// A delay keeps a download running long enough for a cancel or a second click to land
		// during it; 0 sends without pausing.
		run.server.SetChunkDelay(nChunkDelay);
		ActivityManager manager = OpenManager();
		manager.findViewById(R.id.ImageButtonListAll).performClick();
		return manager;
	}

	@Test
	public void bookDownloadsFromTheAllTabAndTheManagerReopensWithCovers() throws Exception
	{
		AppRun.Essentials();
		Network(true, false);
		run.server.SetChunkDelay(100);
		ActivityManager manager = OpenManager();
		// Right after opening, with no book downloaded, the list shows its empty-state text.
		assertEquals(View.VISIBLE, manager.findViewById(R.id.textViewNothing).getVisibility());
		assertTrue(((TextView) manager.findViewById(R.id.TextViewInfo)).getText().toString().endsWith(Storage.getInstance().GetResourceDirectory(null)));
		// Device(1024) registers 262144 available blocks of 4096 bytes and twice that many in
		// total, so the text reads 1024MB of 2GB; it is awaited because it may be set later than
		// the screen.
		AppRun.WaitFor("the free space", 3000, () -> ((TextView) manager.findViewById(R.id.textViewFreeSpace)).getText().toString().equals("여유공간 : 1024MB / 2GB"));

		manager.findViewById(R.id.ImageButtonListAll).performClick();
		assertEquals(View.INVISIBLE, manager.findViewById(R.id.textViewNothing).getVisibility());
		// The all tab lists three books whether they are downloaded or not.
		assertEquals(3, Rows(manager).getChildCount());
		Click(manager, PHONICS, R.id.buttonDownload);
		// The row is read after each message of the download, as fast as the screen could redraw.
		StringBuilder seen = new StringBuilder();
		long nEnd = System.currentTimeMillis() + 20000;
		// The loop ends once the row shows a delete button, which marks a finished download, or
		// after 20 seconds of real time.
		while(Row(manager, PHONICS).findViewById(R.id.buttonDelete) == null && System.currentTimeMillis() < nEnd)
		{
			shadowOf(Looper.getMainLooper()).runOneTask();
			String strState = Text(Row(manager, PHONICS), R.id.textViewDownloadingState);
			// Each distinct state text is kept once, in the order it first appeared.
			if(strState.length() > 0 && seen.indexOf(strState) < 0)
				seen.append(strState).append('\n');
		}
		// (?s) lets .* cross the newlines, so the pattern asks only that some download percentage
		// came before some unpack percentage.
		assertTrue(seen.toString(), seen.toString().matches("(?s)다운로드 : \\d+%.*압축해제 : \\d+%.*"));
		assertEquals("2MB", Text(Row(manager, PHONICS), R.id.textViewSize));
		BookData phonics = BookDataManager.getInstance().GetData(PHONICS);
		// The unpacked file sits in the book's folder, and the downloaded zip no longer exists in
		// the content folder.
		assertTrue(new File(Folder(phonics), "51009-k.mp4-").isFile());
		assertFalse(new File(Storage.getInstance().GetResourceDirectory(null), "phonics_land_book_lv1_no1.zip").exists());

		manager.findViewById(R.id.ImageButtonListDownloaded).performClick();
		assertNotNull(Row(manager, PHONICS));
		assertEquals(View.INVISIBLE, manager.findViewById(R.id.textViewNothing).getVisibility());

		manager.findViewById(R.id.imageButtonBack).performClick();
		assertTrue(manager.isFinishing());
		AppRun.Pass(100);
		// Last is the finishing manager; destroying it lets its views be released before a new
		// main screen and a new manager are opened.
		run.Last().pause().stop().destroy();
		ActivityManager again = OpenManager();
		ImageView cover = Row(again, PHONICS).findViewById(R.id.imageViewCover);
		// The reopened manager must draw the book's own cover from a bitmap that the first
		// manager's teardown left usable.
		assertEquals(R.drawable.phonics_land_book_lv1_no1, shadowOf(cover.getDrawable()).getCreatedFromResId());
		assertFalse(((android.graphics.drawable.BitmapDrawable) cover.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void deleteAsksThenShowsTheOverlayUntilTheBookIsGone() throws Exception
	{
		// PHONICS is downloaded beforehand, so the list the manager opens on has its row with a
		// delete button.
		AppRun.Essentials(PHONICS);
		ActivityManager manager = OpenManager();
		BookData phonics = BookDataManager.getInstance().GetData(PHONICS);
		Click(manager, PHONICS, R.id.buttonDelete);
		// The positive button of the confirmation starts the delete.
		AppRun.Dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		View overlay = manager.findViewById(R.id.framelayoutLoading);
		boolean bShown = false;
		// Tasks run one at a time until the queue is empty and the book is back to E_STATE_VOID,
		// and the overlay is sampled after each task, so even a brief showing is caught.
		while(shadowOf(Looper.getMainLooper()).isIdle() == false || phonics.GetState() != BookData.E_STATE_VOID)
		{
			shadowOf(Looper.getMainLooper()).runOneTask();
			bShown |= overlay.getVisibility() == View.VISIBLE;
		}
		assertTrue(bShown);
		// The overlay can hide after the state has changed, so it is awaited separately.
		AppRun.WaitFor("the overlay gone", 3000, () -> overlay.getVisibility() == View.INVISIBLE);
		assertEquals(0, Folder(phonics).list().length);
		assertEquals(null, Row(manager, PHONICS));
		assertEquals(View.VISIBLE, manager.findViewById(R.id.textViewNothing).getVisibility());
	}

	@Test
	public void cancelOfARunningDownloadLeavesNothingAndCancelOfAQueuedBookUnqueuesIt() throws Exception
	{
		ActivityManager manager = AllTab(true, false, 300);
		Click(manager, PHONICS, R.id.buttonDownload);
		// Waits for a download percentage in the row, so the cancel hits a download that is
		// running.
		AppRun.WaitFor("the download running", 5000, () -> Text(Row(manager, PHONICS), R.id.textViewDownloadingState).startsWith("다운로드 : "));
		Click(manager, PHONICS, R.id.buttonDownloadCancel);
		AppRun.Press(AppRun.WaitForDialog("다운로드를 취소"), DialogInterface.BUTTON_POSITIVE);
		BookData phonics = BookDataManager.getInstance().GetData(PHONICS);
		// A cancelled download falls back to the ready state, not to void.
		assertEquals(BookData.E_STATE_DOWNLOAD_READY, phonics.GetState());
		// Pass gives the cancelled download a second before its files are checked.
		AppRun.Pass(1000);
		assertFalse(new File(Storage.getInstance().GetResourceDirectory(null), "phonics_land_book_lv1_no1.zip").exists());
		assertEquals(0, Folder(phonics).list().length);

		// ButtonCancel on a book in the ready state takes it off the queue: the state returns to
		// void and the download button is back.
		Click(manager, PHONICS, R.id.ButtonCancel);
		assertEquals(BookData.E_STATE_VOID, phonics.GetState());
		assertNotNull(Row(manager, PHONICS).findViewById(R.id.buttonDownload));
	}

	@Test
	public void downloadChecksTheInternetAndTheWifiSetting() throws Exception
	{
		// No network at all, with the Wi-Fi-only setting off, must stop at the no-internet dialog.
		ActivityManager manager = AllTab(false, false, 0);
		Setting.getInstance().SetWIFIDownload(false);
		Click(manager, PHONICS, R.id.buttonDownload);
		AppRun.Press(AppRun.WaitForDialog("인터넷에 연결되지 않았습니다"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(BookData.E_STATE_DOWNLOAD_READY, BookDataManager.getInstance().GetData(PHONICS).GetState());

		// Mobile data only, with the Wi-Fi-only setting on, must raise the Wi-Fi dialog instead;
		// in both cases the book stays ready.
		Network(false, true);
		Setting.getInstance().SetWIFIDownload(true);
		Click(manager, AIDA, R.id.buttonDownload);
		AppRun.WaitForDialog("WIFI를 통해서만");
		assertEquals(BookData.E_STATE_DOWNLOAD_READY, BookDataManager.getInstance().GetData(AIDA).GetState());
	}

	@Test
	public void aSecondDownloadWhileOneRunsIsQueued() throws Exception
	{
		ActivityManager manager = AllTab(true, false, 300);
		Click(manager, PHONICS, R.id.buttonDownload);
		// The 300 delay keeps PHONICS downloading, so AIDA's click only queues it: ready state and
		// a cancel button on its row.
		Click(manager, AIDA, R.id.buttonDownload);
		AppRun.WaitForDialog("한 번에 하나의 콘텐츠만");
		assertEquals(BookData.E_STATE_DOWNLOAD_READY, BookDataManager.getInstance().GetData(AIDA).GetState());
		assertNotNull(Row(manager, AIDA).findViewById(R.id.ButtonCancel));
	}

	@Test
	public void serverErrorsShowTheirMessages() throws Exception
	{
		ActivityManager manager = AllTab(true, false, 0);
		File folder = temp.newFolder();
		new File(folder, "MP4/zip").mkdirs();
		// The served folder holds only a file that is not a zip under AIDA's name, so PHONICS has
		// no file to fetch and AIDA's file arrives but is not valid content.
		Files.write(new File(folder, "MP4/zip/operahouse_aida.zip").toPath(), "not a zip".getBytes());
		run.Serve(folder);

		Click(manager, PHONICS, R.id.buttonDownload);
		AppRun.Press(AppRun.WaitForDialog("다운로드에 실패하였습니다."), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(BookData.E_STATE_DOWNLOAD_READY, BookDataManager.getInstance().GetData(PHONICS).GetState());

		Click(manager, AIDA, R.id.buttonDownload);
		AppRun.WaitForDialog("잘못된 콘텐츠 파일입니다.");
		assertEquals(BookData.E_STATE_DOWNLOAD_READY, BookDataManager.getInstance().GetData(AIDA).GetState());
	}
}
