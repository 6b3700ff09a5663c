package com.ralbetro.ezibluetoothpen.tablet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays the device and the user for the tests and the start: mounts the storage, gives it free
 * space, points the app at the content stand-in, starts the activities the app asks for and
 * answers its dialogs. As a rule, each test starts in a new process and closes what it started.
 */
class AppRun extends ExternalResource
{
	/**
	 * Long, so byte counts built from it are computed in long.
	 */
	static final long MB = 1024L * 1024L;

	/**
	 * Every activity started through Start, in order. Last is the newest, and Close ends them all.
	 */
	final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
	ContentServer server;

	/** A new process: the app's shared instances from an earlier run are gone. */
	static void NewProcess() throws Exception
	{
		// Pending start intents and old dialogs are cleared, so Follow and Dialog only see what
		// this test causes.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		ShadowAlertDialog.reset();
		// Each class must declare a static m_Instance, or getDeclaredField throws before the test
		// runs. Array fields are emptied in place, not replaced.
		Class<?>[] classes = {Storage.class, Setting.class, Network.class, BookDataManager.class, BluetoothProcess.class,
				ActivityMain.class, ActivityManager.class, ActivityIntro.class, CustomDialogBluetoothList.class, ActivityVideoSurfaceBase.class};
		for(Class<?> cls : classes)
		{
			Field field = cls.getDeclaredField("m_Instance");
			field.setAccessible(true);
			if(field.getType().isArray())
				Arrays.fill((Object[]) field.get(null), null);
			else
				field.set(null, null);
		}
	}

	/** The device's part: storage mounted with nFreeMB free, and the content stand-in on loopback. */
	void Device(long nFreeMB) throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Device(1024) gives 1024 * 1048576 / 4096 = 262144 free and available blocks, and a total
		// of 524288 blocks, that is 2 GB.
		long nBlocks = nFreeMB * MB / 4096;
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int)(nBlocks * 2), (int)nBlocks, (int)nBlocks);
		Serve(new File("stubs/content"));
	}

	/** The content stand-in serves this folder from now on. */
	void Serve(File folder) throws Exception
	{
		// Only one server runs at a time.
		if(server != null)
			server.Stop();
		server = new ContentServer(folder);
		// The proxy settings send the app's HTTP requests to the local server, whatever host they
		// name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.GetPort()));
	}

	/**
	 * What the intro and ActivityLogo leave behind: the shared instances, the essential data and
	 * the books of the given titles downloaded through BookData.
	 */
	static void Essentials(String... books) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		new Storage(app);
		new Setting(app);
		new Network(app);
		new BookDataManager(app);
		List<String> names = new ArrayList<>(Arrays.asList(books));
		// "common" is always downloaded, after the given titles.
		names.add("common");
		for(String strName : names)
		{
			BookData book = BookDataManager.getInstance().GetData(strName);
			book.SetIgnoreHandler(true);
			book.SetIgnoreInternetType(true);
			book.SetDownload();
			WaitFor(strName + " downloaded", 10000, () -> book.GetState() == BookData.E_STATE_DOWNLOADED);
		}
	}

	ActivityController<? extends Activity> Last()
	{
		// Throws when nothing has been started.
		return controllers.get(controllers.size() - 1);
	}

	<T extends Activity> T Start(Class<T> cls, Intent intent)
	{
		// setup() carries the activity through create, start and resume, so its views exist on
		// return.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	/** Starts the activity that from asked for last, as the system would. */
	Activity Follow(Activity from) throws Exception
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Null when nothing was asked for or the intent names no class.
		if(intent == null || intent.getComponent() == null)
			return null;
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Start(cls, intent);
	}

	/**
	 * Runs the main looper until the condition holds; the app's timers and threads run meanwhile,
	 * and the device's clock keeps pace with the real one.
	 */
	static void WaitFor(String strWhat, long nMillis, BooleanSupplier condition) throws Exception
	{
		// The condition is checked at least once, even with nMillis 0. The deadline runs on the
		// wall clock. Each round moves the looper's clock by 10 ms after sleeping 10 real ms.
		long nEnd = System.currentTimeMillis() + nMillis;
		while(true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if(condition.getAsBoolean())
				return;
			if(System.currentTimeMillis() > nEnd)
				throw new AssertionError("timed out waiting for " + strWhat);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Lets nMillis pass on the device. */
	static void Pass(long nMillis) throws Exception
	{
		long nEnd = System.currentTimeMillis() + nMillis;
		// One extra second on the wait, so the time passes before the wait can time out.
		WaitFor("time to pass", nMillis + 1000, () -> System.currentTimeMillis() >= nEnd);
	}

	static AlertDialog Dialog()
	{
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String Message(AlertDialog dialog)
	{
		return shadowOf(dialog).getMessage().toString();
	}

	/** Waits for a new dialog that is showing and whose message holds strText. */
	static AlertDialog WaitForDialog(String strText) throws Exception
	{
		// Requires isShowing, so an earlier dismissed dialog with the same text is not taken.
		WaitFor("a dialog with " + strText, 10000, () -> Dialog() != null && Dialog().isShowing() && Message(Dialog()).contains(strText));
		return Dialog();
	}

	static void Press(AlertDialog dialog, int nButton)
	{
		dialog.getButton(nButton).performClick();
		// Idle so the work the click posted runs before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Override
	protected void before() throws Exception
	{
		NewProcess();
	}

	@Override
	protected void after()
	{
		Close();
	}

	/** Closes every activity started here, so no timer of theirs outlives the test. */
	void Close()
	{
		for(ActivityController<? extends Activity> controller : controllers)
		{
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished and destroyed by the app
			}
		}
		controllers.clear();
		// Stopped only after the activities are closed.
		if(server != null)
			server.Stop();
	}
}
