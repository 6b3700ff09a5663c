/*
 * Shows a dialog with two device lists, one for paired and one for newly found Bluetooth devices,
 * and lets the user pick one for BluetoothProcess to connect to. Rows come from two producers: a
 * timer thread that polls BluetoothProcess every second, and a broadcast receiver for discovery
 * results. Both only post messages; the adapters are edited only by the handler, which runs on the
 * thread that built the dialog, and by the scan button. Construction calls SetPauseScan(true) and
 * turns manual discovery on. cancel turns manual discovery off, stops the timer and unregisters
 * the receiver, and the timer posts a close message once BluetoothProcess reports a completed
 * connection.
 */
package com.ralbetro.ezibluetoothpen.tablet;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialog that lists paired and newly found Bluetooth devices, refreshes them every second, and
 * closes itself once the pen is connected.
 */
public class CustomDialogBluetoothList extends Dialog implements View.OnClickListener{
	static String TAG = "ActivityBluetoothList";
	//---------------------------------------------------------------------------------------------
	// VARIABLE
	//---------------------------------------------------------------------------------------------
	private ActivityMain m_ActivityMain;
	/**
	 * Latest dialog constructed; the handler's close message cancels whichever dialog this points
	 * to.
	 */
	private static CustomDialogBluetoothList m_Instance = null;
	/**
	 * Null once cancelled, which also keeps the receiver from being unregistered twice if cancel
	 * runs again.
	 */
	private Timer m_TimerLoop = null;
	private Handler m_Handler;
	//---------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	//---------------------------------------------------------------------------------------------
	public CustomDialogBluetoothList(ActivityMain activity, int nResID, BluetoothProcess BP) {
		super(activity);
		m_Instance = this;
		m_ActivityMain = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_bluetooth_list);
        
		// Dialog size
		Point pointDisplaySize = Utility.GetDisplaySize(m_ActivityMain);
        WindowManager.LayoutParams LP = getWindow().getAttributes();
        // Takes 90% of each display dimension, e.g. a 1280x800 display gives a 1152x720 dialog.
        LP.width = (int)(pointDisplaySize.x * 0.9f);
        LP.height = (int)(pointDisplaySize.y * 0.9f);
        getWindow().setAttributes(LP); 
        
        // Bluetooth
        m_BluetoothProcess = BP;
        m_BluetoothProcess.SetPauseScan(true);
        m_BluetoothProcess.SetManualDiscovery(true);
        
		// Buttons and lists
		m_listViewPaired = (ListView) this.findViewById(R.id.listView_bluetooth_paired);
		m_listViewNew = (ListView) this.findViewById(R.id.listView_bluetooth_new);
		m_buttonCancel = (ImageButton) this.findViewById(R.id.button_close);
		m_buttonScan = (Button) this.findViewById(R.id.button_scan);
		m_buttonCancel.setOnClickListener(this);
		m_buttonScan.setOnClickListener(this);

		m_ArrayAdapterPaired = new ArrayAdapter<String>(m_ActivityMain, R.layout.bluetooth_device_name);
		m_ArrayAdapterNew = new ArrayAdapter<String>(m_ActivityMain, R.layout.bluetooth_device_name);

		m_ArrayAdapterPaired.add("없음");
		m_ArrayAdapterNew.add("없음");

		m_listViewPaired.setAdapter(m_ArrayAdapterPaired);
		m_listViewNew.setAdapter(m_ArrayAdapterNew);

		m_listViewPaired.setOnItemClickListener(ClickListenerDevice);
		m_listViewNew.setOnItemClickListener(ClickListenerDevice);
		m_ActivityMain.registerReceiver(m_ReceiverBluetooth, new IntentFilter(BluetoothDevice.ACTION_FOUND));

		// Handles the messages that fill the lists and close the dialog
		m_Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
					case 1: // a device for the paired list
						AddDevice(m_ArrayAdapterPaired, (String) msg.obj);
						break;
					case 2: // a newly found device
						AddDevice(m_ArrayAdapterNew, (String) msg.obj);
						break;
					case 999:
						m_Instance.cancel();
						break;
				}
			}
		};

		// A timer refreshes the lists and checks the state
		m_TimerLoop = new Timer(false);
		// The handler must exist before this point, because the first run starts with no delay and
		// posts to it; runs repeat every 1000 ms on the timer's own thread.
		m_TimerLoop.schedule(TimerTaskLoop, 0, 1000);
	}

	@Override
	public void cancel() {
		super.cancel();
		if (m_BluetoothProcess != null) {
			m_BluetoothProcess.SetManualDiscovery(false);
		}
		// A second close message can arrive from a timer run already under way; with the timer set
		// to null, the receiver is not unregistered again.
		if (m_TimerLoop != null) {
			m_TimerLoop.cancel();
			m_TimerLoop = null;
			m_ActivityMain.unregisterReceiver(m_ReceiverBluetooth);
		}
	}

	/**
	 * Handles the close and scan buttons.
	 */
	public void onClick(View view) {
		if (view == m_buttonCancel) {
			cancel();
		}
		if (view == m_buttonScan) {
			// Emptying the list and reseeding it with the placeholder row drops devices from the
			// previous scan before discovery is switched off and on.
			m_ArrayAdapterNew.clear();
			AddDevice(m_ArrayAdapterNew, null);
			m_BluetoothProcess.SetManualDiscovery(false);
			m_BluetoothProcess.SetManualDiscovery(true);
		}
	}
	private ListView m_listViewPaired;
	private ListView m_listViewNew;
	private ArrayAdapter<String> m_ArrayAdapterPaired;
	private ArrayAdapter<String> m_ArrayAdapterNew;
	private ImageButton m_buttonCancel;
	private Button m_buttonScan;
	//---------------------------------------------------------------------------------------------
	// METHOD
	//---------------------------------------------------------------------------------------------
	/**
	 * Adds a device to a list unless it is already there.
	 * @param AA
	 * @param strContent
	 */
	private void AddDevice(ArrayAdapter<String> AA, String strContent) {
		// Locks the adapter while checking and inserting. On an empty list only the placeholder
		// row is added and strContent is not. Otherwise a new entry goes to the top and the
		// placeholder is removed: [placeholder] plus "Pen\n00:11:22:33:44:55" becomes [Pen row,
		// placeholder] and then [Pen row]. Adding the same string again changes nothing, which
		// lets the timer re-post every device each second without duplicate rows.
		synchronized(AA) {
			int nCount = AA.getCount();
			if (nCount == 0) {
				AA.add("없음");
			}
			else if (strContent != null) {
				boolean bExist = false;
				for (int n = 0; n < nCount; n++) {
					String strContentOld = AA.getItem(n);
					if (strContentOld.compareTo(strContent) == 0) {
						bExist = true;
						break;
					}
				}
				if (bExist == false) {
					AA.insert(strContent, 0);
				}
				AA.remove("없음");
			}
		}
	}
	//---------------------------------------------------------------------------------------------
	// BLUETOOTH
	//---------------------------------------------------------------------------------------------
	private BluetoothProcess m_BluetoothProcess = null;
	
	/**
	 * A tap on a device row connects to that device.
	 */
	private AdapterView.OnItemClickListener ClickListenerDevice = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Discovery is switched off before a device is chosen; a tap on the placeholder row
			// does only that.
			m_BluetoothProcess.SetManualDiscovery(false);
			String strContent = ((TextView) v).getText().toString();
			if (strContent.compareTo("없음") != 0) {
				// Rows are the name, a newline and the address, and an address in the standard
				// colon form is 17 characters, so "Pen\n00:11:22:33:44:55" yields
				// 00:11:22:33:44:55.
				String strAddress = strContent.substring(strContent.length() - 17);
				m_BluetoothProcess.SetDeviceAddress(strAddress);				
			}
		}
	};
	/**
	 * BroadcastReceiver for Bluetooth device discovery
	 */
	private final BroadcastReceiver m_ReceiverBluetooth = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(strAction)) {
				BluetoothDevice Device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are skipped here because the timer already feeds them to the
				// paired list.
				if (Device.getBondState() != BluetoothDevice.BOND_BONDED) {
					String strName = Device.getName();
					String strAddress = Device.getAddress();
					String strContent = strName + "\n" + strAddress;
					Message msg = m_Handler.obtainMessage(2, strContent);
					m_Handler.sendMessage(msg);
				}
			}
		}
	};
	/**
	 * Runs every second.
	 */
	private TimerTask TimerTaskLoop = new TimerTask() {
		// Runs on the timer thread, so it only posts messages and never touches the adapters
		// itself.
		@Override
		public void run() {
			// Paired devices
			if (m_BluetoothProcess != null) {
				Map<String, String> mapResultPaired = m_BluetoothProcess.GetBluetoothDeviceListPaired();
				for (String strAddress : mapResultPaired.keySet()) {
					String strName = mapResultPaired.get(strAddress);
					String strContent = strName + "\n" + strAddress;
					Message msg = m_Handler.obtainMessage(1, strContent);
					m_Handler.sendMessage(msg);
				}
				// Newly found devices
				Map<String, String> mapResultNew = m_BluetoothProcess.GetBluetoothDeviceListNew();
				for (String strAddress : mapResultNew.keySet()) {
					String strName = mapResultNew.get(strAddress);
					String strContent = strName + "\n" + strAddress;
					Message msg = m_Handler.obtainMessage(2, strContent);
					m_Handler.sendMessage(msg);
				}
				// Once the pen is connected, the dialog closes.
				if (m_BluetoothProcess.GetState() == BluetoothProcess.STATE_CONNECT_COMPLETE) {
					Message msg = m_Handler.obtainMessage(999);
					m_Handler.sendMessage(msg);
					// The task stays scheduled until the handler runs cancel, so another run may
					// post the close message again.
					return;
				}
			}
		}
	};
}
