/*
 * Runs a Bluetooth client that looks for a device named LARVA_BT, opens an RFCOMM socket to it and
 * forwards every received chunk to a Handler. A Timer firing every 5 seconds drives a small state
 * machine: READY moves to SCANING, and each SCANING tick calls ScanDevice. ScanDevice prefers
 * devices added through AddNewDevice and otherwise checks one bonded device per tick. A match goes
 * through SetDeviceAddress to ConnectTry, which starts ThreadConnectTry. A successful connect
 * passes the socket to ConnectComplete, whose ThreadConnectComplete reads until the stream ends or
 * fails and then puts the state back to SCANING.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothProcess {
	private static BluetoothProcess m_Instance;
	private static final long serialVersionUID = 1L;
	private static String TAG = "BluetoothFinder";
	private static boolean Debug = false;

	public static final int STATE_NOT = -1;
	public static final int STATE_READY = 0;
	public static final int STATE_SCANING = 1;
	public static final int STATE_CONNECT_TRY = 3;
	public static final int STATE_CONNECT_COMPLETE = 4;

	/**
	 * Fallback service UUID, used before API 15 or when the device reports no UUIDs.
	 */
	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private int m_nState = STATE_READY;
	private String m_strDeviceAddress = "";
	private String m_strDeviceName = "";

	private BluetoothAdapter m_BTAdapter;
	private Activity m_Activity;
	private Handler m_Handler;
	private ThreadConnectTry m_ThreadConnectTry;
	private ThreadConnectComplete m_ThreadConnectComplete;

	/**
	 * Per-address call counter kept by IsFailed.
	 */
	private Map<String, Integer> m_mapFailed;
	/**
	 * Address-to-name map of devices added through AddNewDevice; SetManualDiscovery(true) empties
	 * it.
	 */
	private Map<String, String> m_mapNewDevice;
	/**
	 * Bonded devices gathered by ScanDevice; it only grows, with one entry per address.
	 */
	private ArrayList<BluetoothDevice> m_ArrayListPaired;

	/**
	 * Position of the next bonded device to check; wraps to 0 when it passes the end.
	 */
	private int m_nPairedIndex;

	private boolean m_bActiveMainThread = false;
	/**
	 * When true, timer ticks do nothing, so scanning stops without cancelling the timer.
	 */
	private boolean m_bPauseMainThread = false;

	private Timer m_TimerLoop = null;
	/**
	 * Incremented on every ConnectTry and reset to 0 by ConnectComplete, so it counts attempts
	 * since the last successful connection.
	 */
	private int m_nCountFailed;
	private int m_nCountTemp = 0;

	/**
	 * Stores itself as the instance returned by getInstance. With no adapter the state becomes
	 * STATE_NOT and no timer starts. A disabled adapter triggers an enable request with request
	 * code 2, but the timer still starts: its first tick is after 1 s, then every 5 s, and ticks
	 * do nothing while the adapter is off.
	 */
	public BluetoothProcess(Activity activity, Handler handler) {
		m_Instance = this;

		m_Activity = activity;
		m_Handler = handler;
		m_BTAdapter = BluetoothAdapter.getDefaultAdapter();
		m_mapFailed = new HashMap<String, Integer>();
		m_mapNewDevice = new HashMap<String, String>();
		m_ArrayListPaired = new ArrayList<BluetoothDevice>();
		m_nPairedIndex = 0;
		m_nCountFailed = 0;

		if (m_BTAdapter == null) // Device does not support BlueTooth
		{
			SetState(BluetoothProcess.STATE_NOT);
		} else {
			if (m_BTAdapter.isEnabled() == false) {
				if (BluetoothProcess.Debug)
					Log.e(TAG, "Bluetooth Enable Request");
				Intent i = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				m_Activity.startActivityForResult(i, 2);
			}

			m_TimerLoop = new Timer(false);
			m_TimerLoop.schedule(TimerTaskLoop, 1000, 5000);
		}
	}

	/**
	 * Returns the most recently constructed instance, or null if none has been built.
	 */
	public static BluetoothProcess getInstance() {
		return m_Instance;
	}

	/**
	 * Stops the scan timer and closes the sockets of both worker threads before interrupting them,
	 * then sleeps 10 ms.
	 */
	public void Destructor() {
		if (m_TimerLoop != null) {
			m_TimerLoop.cancel();
			m_TimerLoop = null;
		}

		if (m_ThreadConnectTry != null) {
			m_ThreadConnectTry.cancel();
			m_ThreadConnectTry.interrupt();
			m_ThreadConnectTry = null;
		}

		if (m_ThreadConnectComplete != null) {
			m_ThreadConnectComplete.cancel();
			m_ThreadConnectComplete.interrupt();
			m_ThreadConnectComplete = null;
		}

		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		Destructor();
		super.finalize();
	}

	public int GetCountFailed() {
		return m_nCountFailed;
	}

	public void SetState(int nState) {
		if (BluetoothProcess.Debug) {
			switch (nState) {
			case STATE_NOT:
				Log.e(TAG, "State : Not");
				break;
			case STATE_READY:
				Log.e(TAG, "State : Ready");
				break;
			case STATE_SCANING:
				Log.e(TAG, "State : Scaning");
				break;
			case STATE_CONNECT_TRY:
				Log.e(TAG, "State : Connect Try");
				break;
			case STATE_CONNECT_COMPLETE:
				Log.e(TAG, "State : Connect Complete");
				break;
			}
		}

		m_nState = nState;
	}

	public int GetState() {
		return m_nState;
	}

	/**
	 * Starts a connection attempt straight away and tells the UI with a toast message.
	 */
	public void SetDeviceAddress(String strDeviceAddress) {
		// Setting STATE_CONNECT_TRY before ConnectTry makes ConnectTry close any attempt still in
		// progress. The timer loop ignores this state, so no scan runs during the attempt.
		m_strDeviceAddress = strDeviceAddress;
		SetState(STATE_CONNECT_TRY);
		BluetoothDevice Device = m_BTAdapter.getRemoteDevice(m_strDeviceAddress);
		ConnectTry(Device);

		String strToast = "블루투스 장치(";
		strToast += m_strDeviceAddress;
		strToast += ")로 연결을 시도합니다.";
		Message msg = m_Handler.obtainMessage(ActivityMain.HANDLER_TOAST, strToast);
		m_Handler.sendMessage(msg);
	}

	public synchronized void AddNewDevice(String strDeviceAddress, String strDeviceName) {
		m_mapNewDevice.put(strDeviceAddress, strDeviceName);
	}

	public void SetPauseScan(boolean bPause) {
		m_bPauseMainThread = bPause;
	}

	@SuppressLint("UseValueOf")
	boolean IsFailed(String strAddress) {
		boolean bResult = false;
		Integer iResult = m_mapFailed.get(strAddress);
		if (iResult == null)
			iResult = new Integer(0);

		if (iResult.intValue() > 5)
			bResult = true;
		else {
			iResult = iResult.intValue() + 1;
			m_mapFailed.put(strAddress, iResult);
		}

		return bResult;
	}

	/**
	 * Synchronized with AddNewDevice and GetBluetoothDeviceListNew, so the new-device map cannot
	 * change while it is iterated.
	 */
	public synchronized void ScanDevice() {
		String strAddress;
		String strName;
		Set<String> keySet = m_mapNewDevice.keySet();

		// Newly discovered devices take priority over paired ones
		Iterator<String> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			strAddress = iterator.next();

			strName = m_mapNewDevice.get(strAddress);
			Log.e(TAG, "New Device : " + strName + "(" + strAddress + ")");

			if (strName.equals("LARVA_BT")) {
				SetDeviceAddress(strAddress);
				return;
			}
		}

		// Merges the current bonded devices into the list on every call, so newly bonded devices
		// join the rotation.
		Set<BluetoothDevice> devicePaired = m_BTAdapter.getBondedDevices();
		for (BluetoothDevice Device : devicePaired) {
			String strPairedAddress = Device.getAddress();
			boolean bExist = false;

			for (int n = 0; n < m_ArrayListPaired.size(); n++) {
				String strInList = m_ArrayListPaired.get(n).getAddress();
				if (strInList.equals(strPairedAddress)) {
					bExist = true;
					break;
				}
			}

			if (bExist == false)
				m_ArrayListPaired.add(Device);
		}

		// Check one paired device per tick, cycling through the list
		if (m_ArrayListPaired.size() > 0) {
			// The wrap check also covers the index being left past the end after the previous
			// tick.
			if (m_nPairedIndex >= m_ArrayListPaired.size())
				m_nPairedIndex = 0;

			BluetoothDevice DevicePaired = m_ArrayListPaired.get(m_nPairedIndex);
			m_nPairedIndex++;

			String strPairedName = DevicePaired.getName();
			Log.e(TAG, "Paired Device : " + strPairedName + "("
					+ DevicePaired.getAddress() + ")");

			m_nCountTemp++;
			if (m_nCountTemp == 15)
				m_nCountTemp = 100;

			// Comparing from the literal side keeps a null name from getName from throwing.
			if ("LARVA_BT".equals(strPairedName)) {
				SetDeviceAddress(DevicePaired.getAddress());
				return;
			}
		}
	}

	/**
	 * Any open connection is closed before the new attempt, so at most one reader thread exists
	 * after this returns.
	 */
	public synchronized void ConnectTry(BluetoothDevice Device) {
		if (BluetoothProcess.Debug)
			Log.e(TAG, "Connect To : " + Device);

		m_nCountFailed++;

		if (m_nState == BluetoothProcess.STATE_CONNECT_TRY) {
			if (m_ThreadConnectTry != null) {
				m_ThreadConnectTry.cancel();
				m_ThreadConnectTry.interrupt();
				m_ThreadConnectTry = null;
			}
		}

		if (m_ThreadConnectComplete != null) {
			m_ThreadConnectComplete.cancel();
			m_ThreadConnectComplete.interrupt();
			m_ThreadConnectComplete = null;
		}

		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		SetState(STATE_CONNECT_TRY);

		m_ThreadConnectTry = new ThreadConnectTry(Device);
		m_ThreadConnectTry.start();
	}

	/**
	 * Called from ThreadConnectTry.run after that thread has cleared m_ThreadConnectTry, so the
	 * cancel below cannot close the socket being handed over.
	 */
	public synchronized void ConnectComplete(BluetoothSocket Socket,
			BluetoothDevice Device) {
		if (BluetoothProcess.Debug)
			Log.e(TAG, "Connected");

		if (m_ThreadConnectTry != null) {
			m_ThreadConnectTry.cancel();
			m_ThreadConnectTry.interrupt();
			m_ThreadConnectTry = null;
		}

		if (m_ThreadConnectComplete != null) {
			m_ThreadConnectComplete.cancel();
			m_ThreadConnectComplete.interrupt();
			m_ThreadConnectComplete = null;
		}

		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		SetState(STATE_CONNECT_COMPLETE);

		m_ThreadConnectComplete = new ThreadConnectComplete(Socket);
		m_ThreadConnectComplete.start();
		m_nCountFailed = 0;
	}

	/**
	 * Turns the adapter on or off directly, without asking the user.
	 */
	public void SetManualOnOff(boolean bOn) {
		if (bOn == true)
			m_BTAdapter.enable();
		else
			m_BTAdapter.disable();
	}

	/**
	 * Clearing the map first means the new-device list holds only devices added after this
	 * discovery starts.
	 */
	public synchronized void SetManualDiscovery(boolean bDiscovery) {
		if (bDiscovery == true) {
			m_mapNewDevice.clear();
			m_BTAdapter.startDiscovery();
		} else
			m_BTAdapter.cancelDiscovery();
	}

	/**
	 * Returns a copy, so callers can iterate it without holding this object's lock.
	 */
	public synchronized Map<String, String> GetBluetoothDeviceListNew() {
		Map<String, String> mapResult = new HashMap<String, String>();
		String strAddress;
		String strName;
		Set<String> keySet = m_mapNewDevice.keySet();

		Iterator<String> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			strAddress = iterator.next();
			strName = m_mapNewDevice.get(strAddress);
			mapResult.put(strAddress, strName);
		}

		return mapResult;
	}

	/**
	 * Reads the adapter's bonded set on each call; names may be null.
	 */
	public Map<String, String> GetBluetoothDeviceListPaired() {
		Map<String, String> mapResult = new HashMap<String, String>();

		Set<BluetoothDevice> devicePaired = m_BTAdapter.getBondedDevices();
		for (BluetoothDevice Device : devicePaired) {
			String strAddress = Device.getAddress();
			String strName = Device.getName();
			mapResult.put(strAddress, strName);
		}

		return mapResult;
	}

	/**
	 * Acts only while a reader thread exists: it closes that thread's streams and socket and sets
	 * STATE_NOT, a state in which timer ticks do nothing.
	 */
	public void Disconnect() {
		if (m_ThreadConnectComplete != null) {
			m_ThreadConnectComplete.cancel();
			SetState(STATE_NOT);
		}
	}

	/**
	 * Runs on the Timer's thread. As a field initializer it exists before the constructor body
	 * schedules it. A READY tick only switches to SCANING, so the first scan happens on the
	 * following tick.
	 */
	private TimerTask TimerTaskLoop = new TimerTask() {
		@Override
		public void run() {
			if (m_bPauseMainThread == false) {
				if (m_nState != STATE_NOT && m_BTAdapter.isEnabled()) {
					switch (m_nState) {
					case STATE_READY:
						SetState(STATE_SCANING);
						break;
					case STATE_SCANING:
						ScanDevice();
						break;
					}
				}
			}
		}
	};

	/**
	 * Creates the RFCOMM socket in its constructor: on API 15 and above it uses the first UUID the
	 * device reports, otherwise MY_UUID. If creation throws, the socket stays null.
	 */
	private class ThreadConnectTry extends Thread {
		private final BluetoothSocket m_Socket;
		private final BluetoothDevice m_Device;

		public ThreadConnectTry(BluetoothDevice Device) {
			m_Device = Device;
			BluetoothSocket SocketTemp = null;

			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					ParcelUuid[] uuids = m_Device.getUuids();

					if (uuids != null) {
						for (int n = 0; n < uuids.length; n++) {
							Log.e(TAG, "UUID Test : " + uuids[n].getUuid());
						}

						Log.e(TAG, "UUID : " + uuids[0].getUuid());
						SocketTemp = m_Device
								.createRfcommSocketToServiceRecord(uuids[0]
										.getUuid());
					} else
						SocketTemp = m_Device
								.createRfcommSocketToServiceRecord(MY_UUID);
				} else
					SocketTemp = m_Device
							.createRfcommSocketToServiceRecord(MY_UUID);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
			m_Socket = SocketTemp;
		}

		@Override
		public void run() {
			// Without a socket there is nothing to connect; the next tick scans again.
			if (m_Socket == null) {
				// Returning to SCANING lets the next timer tick look for a device again.
				SetState(STATE_SCANING);
				return;
			}
			try {
				m_Socket.connect();
			} catch (IOException e) {
				// An attempt cancelled for a newer one leaves the toast and the state to that one.
				synchronized (BluetoothProcess.this) {
					// ConnectTry closes an older attempt's socket to abort it, and the resulting
					// exception lands here; only the current attempt goes on to report and reset
					// the state.
					if (m_ThreadConnectTry != this)
						return;
				}
				String strToast = "블루투스 장치(";
				strToast += m_strDeviceAddress;
				strToast += ")로 연결을 시도합니다.";
				Message msg = m_Handler.obtainMessage(ActivityMain.HANDLER_TOAST, strToast);
				m_Handler.sendMessage(msg);

				Log.e(TAG, e.getMessage() + " : " + m_strDeviceAddress);

				try {
					m_Socket.close();
				} catch (IOException e2) {
					Log.e(TAG,
							"unable to close() socket during connection failure",
							e2);
				}

				// Puts the machine back in scanning so the following tick resumes the search.
				SetState(STATE_SCANING);
				return;
			}

			String strToast = "블루투스 장치(";
			strToast += m_strDeviceAddress;
			strToast += ")로 연결되었습니다.";
			Message msg = m_Handler.obtainMessage(ActivityMain.HANDLER_TOAST, strToast);
			m_Handler.sendMessage(msg);

			// Cleared under the lock before ConnectComplete so that method does not cancel this
			// thread and close the socket it is about to receive.
			synchronized (BluetoothProcess.this) {
				m_ThreadConnectTry = null;
			}

			Log.e(TAG, "Cancel Discovert");
			m_BTAdapter.cancelDiscovery();
			ConnectComplete(m_Socket, m_Device);
		}

		/**
		 * Closing the socket makes a blocked connect() throw, which is how a newer attempt or
		 * Destructor stops this one.
		 */
		public void cancel() {
			try {
				if (m_Socket != null)
					m_Socket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
			}
		}
	}

	/**
	 * Owns the connected socket and its streams; the streams stay null if getting them failed.
	 */
	private class ThreadConnectComplete extends Thread {
		private final BluetoothSocket m_Socket;
		private final InputStream m_IS;
		private final OutputStream m_OS;

		public ThreadConnectComplete(BluetoothSocket socket) {
			if (BluetoothProcess.Debug)
				Log.e(TAG, "create ThreadConnectComplete");

			m_Socket = socket;
			InputStream ISTemp = null;
			OutputStream OSTemp = null;

			try {
				ISTemp = m_Socket.getInputStream();
				OSTemp = m_Socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "temp sockets not created", e);
			}

			m_IS = ISTemp;
			m_OS = OSTemp;
		}

		@Override
		public void run() {
			if (Debug)
				Log.e(TAG, "Begin ThreadConnectComplete");

			try {
				// isConnected() is only available from API 14
				while (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || m_Socket.isConnected()) {
					// Each read gets a new buffer, so the handler owns the array it receives. arg1
					// is the byte count; at end of stream (-1) the reader stops.
					byte[] szBuffer = new byte[1024];
					int nBytes = m_IS.read(szBuffer);
					if (nBytes < 0)
						break;

					// arg2 is fixed at -1.
					Message msg = m_Handler.obtainMessage(ActivityMain.HANDLER_MESSAGE_CODE, nBytes, -1, szBuffer);
					m_Handler.sendMessage(msg);
				}
				// Normal end of stream: close the socket and resume scanning on the next tick.
				m_Socket.close();
				SetState(STATE_SCANING);
			} catch (IOException e) {
				Log.e(TAG, "disconnected", e);
				cancel();
				SetState(STATE_SCANING);
			}
		}

		/**
		 * Writes the whole buffer to the device; an IOException is only logged.
		 */
		public void write(byte[] szBuffer) {
			try {
				m_OS.write(szBuffer);
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
			}
		}

		/**
		 * Closes the input stream, the output stream and then the socket, which unblocks a pending
		 * read in run.
		 */
		public void cancel() {
			try {
				if (m_IS != null)
					m_IS.close();
				if (m_OS != null)
					m_OS.close();
				m_Socket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
			}
		}
	}
}
