/*
 * Shows a list of Bluetooth devices and returns the chosen device's MAC address to the calling
 * activity under EXTRA_DEVICE_ADDRESS. The list combines bonded devices from the adapter with
 * unbonded devices reported by discovery broadcasts. A timer rebuilds the list every five seconds,
 * and the rebuild merges in the discovered entries kept in the temp lists. The Start/Stop button
 * switches between discovering, with the timer stopped, and idle, with the timer running. Tapping
 * an unbonded row asks the device to bond and shows a dialog that is dismissed when an ACL
 * connection broadcast arrives.
 */
package inno.remotebluetooth.connect.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import inno.remotebluetooth.connect.R;
import inno.remotebluetooth.connect.model.BluetoothDeviceModel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class DeviceListActivity extends Activity {

	// Debugging
	private static final String TAG = "DeviceListActivity";
	/**
	 * Turns on the debug log line in doDiscovery.
	 */
	private static final boolean D = true;

	// Return Intent extra
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	// Member fields
	private BluetoothAdapter mBtAdapter;

	/**
	 * Rows shown by DeviceAdapter, which holds this same list instance, so clearing or adding here
	 * changes what the view shows after notifyDataSetChanged. Index i must describe the same
	 * device as index i of mDetectedDevicesArrayList, because the bond button looks up the
	 * BluetoothDevice by row position.
	 */
	ArrayList<BluetoothDeviceModel> mBluetoothDeviceArrayList;
	/**
	 * Unbonded devices found by discovery, index-aligned with mTempDetectedDevicesArrayList;
	 * refreshAdapter keeps them across rebuilds by appending them after the bonded devices.
	 */
	ArrayList<BluetoothDeviceModel> mTempBluetoothDeviceArrayList;

	ArrayList<BluetoothDevice> mTempDetectedDevicesArrayList;

	/**
	 * BluetoothDevice objects in the same order as the rows in mBluetoothDeviceArrayList.
	 */
	ArrayList<BluetoothDevice> mDetectedDevicesArrayList;

	DeviceAdapter mDeviceAdapter;

	Button btnStartStop;

	ProgressBar searchDeviceProgressBar;

	/**
	 * Created only when createBond returns true; until then it is null.
	 */
	ProgressDialog mProgressDialog;

	Timer mTimer;

	/**
	 * Holds the last created instance so the static finishDeviceList can close it.
	 */
	static DeviceListActivity activityInstance;

	/**
	 * True while a discovery started from the button is in progress; doDiscovery flips it and the
	 * discovery-finished broadcast clears it.
	 */
	boolean isStart;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else so finishDeviceList works as soon as the activity exists.
		activityInstance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_list);

		View txt = findViewById(R.id.textView1);
		txt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		btnStartStop = (Button) findViewById(R.id.btnStartStop);
		searchDeviceProgressBar = (ProgressBar) findViewById(R.id.searchDeviceProgressBar);

		btnStartStop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doDiscovery();
			}
		});

		mBluetoothDeviceArrayList = new ArrayList<BluetoothDeviceModel>();

		mTempBluetoothDeviceArrayList = new ArrayList<BluetoothDeviceModel>();

		mDetectedDevicesArrayList = new ArrayList<BluetoothDevice>();

		mTempDetectedDevicesArrayList = new ArrayList<BluetoothDevice>();

		mDeviceAdapter = new DeviceAdapter(mBluetoothDeviceArrayList);
		// Defaults the result to cancelled so leaving without picking a device reports
		// RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);

		ListView newDevicesListView = (ListView) findViewById(R.id.paired_devices);
		newDevicesListView.setAdapter(mDeviceAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		// Register for device discovery, connection and bond broadcasts
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

		// Registered here and unregistered in onDestroy; the receiver updates the same lists that
		// refreshAdapter rebuilds.
		registerReceiver(mReceiver, filter);
		// Must run before doDiscovery can be used, because this is the call that assigns
		// mBtAdapter.
		refreshAdapter();
		startRefreshAdapterTimer();
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so a new Timer is made on every start. The
	 * first refresh comes after 1000 ms and the rest every 5000 ms. The list work is posted to the
	 * UI thread because it touches the adapter and views.
	 */
	public void startRefreshAdapterTimer() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						refreshAdapter();
						Log.e("Timer", "adapter Refresh");
					}
				});
			}
		}, 1000, 5000);
	}

	/**
	 * Called before discovery starts and in onDestroy. Any exception, such as mTimer being null,
	 * is only printed.
	 */
	public void stopTimer() {
		try {
			mTimer.purge();
			mTimer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds both visible lists from the current bonded set and then appends the discovered-only
	 * entries. A device that has become bonded since discovery found it is therefore listed once,
	 * as bonded.
	 */
	public void refreshAdapter() {
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		mBluetoothDeviceArrayList.clear();
		mDetectedDevicesArrayList.clear();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				BluetoothDeviceModel bluetoothDeviceModel = new BluetoothDeviceModel();
				bluetoothDeviceModel.setName(device.getName());
				bluetoothDeviceModel.setMac_add(device.getAddress());
				bluetoothDeviceModel.setIsBonded(true);
				mBluetoothDeviceArrayList.add(bluetoothDeviceModel);
				mDeviceAdapter.notifyDataSetChanged();
				mDetectedDevicesArrayList.add(device);

				// Drop discovered entries that are now paired
				for (int i = 0; i < mTempDetectedDevicesArrayList.size(); i++) {
					if (mTempDetectedDevicesArrayList
							.get(i)
							.getAddress()
							.equals(device.getAddress())) {
						mTempDetectedDevicesArrayList.remove(i);
						mTempBluetoothDeviceArrayList.remove(i);
						i--;
					}
				}
			}
		}
		// Discovered entries go last, so the bonded rows come first and keep the same positions in
		// both lists.
		mBluetoothDeviceArrayList.addAll(mTempBluetoothDeviceArrayList);
		mDetectedDevicesArrayList.addAll(mTempDetectedDevicesArrayList);
		mDeviceAdapter.notifyDataSetChanged();
	}

	public static void finishDeviceList() {
		// Throws if no instance has been created yet, since activityInstance would be null.
		activityInstance.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Make sure we're not doing discovery anymore
		if (mBtAdapter != null) {
			// mBtAdapter stays null only if refreshAdapter never ran.
			mBtAdapter.cancelDiscovery();
		}

		stopTimer();
		// Unregister broadcast listeners
		this.unregisterReceiver(mReceiver);
	}

	/**
	 * Acts as a toggle. The first press stops the timer, resets all four lists to the bonded
	 * devices, and starts discovery. The next press restarts the timer and cancels discovery. If
	 * Bluetooth is off, it shows a toast and closes the activity.
	 */
	@SuppressLint("NewApi")
	private void doDiscovery() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter.isEnabled()) {
			if (D)
				Log.d(TAG, "doDiscovery()");
			// The timer is stopped first so a periodic refreshAdapter cannot rebuild the list
			// while discovery is adding rows to it.
			if (!isStart) { // At the start call this block
				stopTimer();
				searchDeviceProgressBar.setVisibility(View.VISIBLE);
				btnStartStop.setText(R.string.stop);
				// If we're already discovering, stop it
				if (mBtAdapter.isDiscovering()) {
					mBtAdapter.cancelDiscovery();
				}

				Set<BluetoothDevice> pairedDevices = mBtAdapter
						.getBondedDevices();
				mBluetoothDeviceArrayList.clear();
				mDetectedDevicesArrayList.clear();
				// The temp lists are cleared too, so devices from an earlier scan are only shown
				// again if this scan finds them.
				mTempBluetoothDeviceArrayList.clear();
				mTempDetectedDevicesArrayList.clear();
				if (pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						BluetoothDeviceModel bluetoothDeviceModel = new BluetoothDeviceModel();
						bluetoothDeviceModel.setName(device.getName());
						bluetoothDeviceModel.setMac_add(device.getAddress());
						bluetoothDeviceModel.setIsBonded(true);
						mBluetoothDeviceArrayList.add(bluetoothDeviceModel);
						mDeviceAdapter.notifyDataSetChanged();
						mDetectedDevicesArrayList.add(device);
					}
				}
				searchDeviceProgressBar.setProgress(0);
				mBtAdapter.startDiscovery();
			} else {
				// at second time it calls the timer&cancelDiscovery
				startRefreshAdapterTimer();
				btnStartStop.setText(R.string.start);
				searchDeviceProgressBar.setVisibility(View.GONE);
				mBtAdapter.cancelDiscovery();
			}
			isStart = !isStart;
		} else {
			Toast.makeText(this, "Make bluetooth enable.", Toast.LENGTH_SHORT)
					.show();
			finish();

		}
	}

	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reflection looks up and calls the public no-argument removeBond of BluetoothDevice. A lookup
	 * or invocation failure is thrown to the caller.
	 */
	public boolean removeBond(BluetoothDevice btDevice) throws Exception {
		Class<?> btClass = Class.forName("android.bluetooth.BluetoothDevice");
		Method removeBondMethod = btClass.getMethod("removeBond");
		return (Boolean) removeBondMethod.invoke(btDevice);
	}

	/**
	 * Same reflective call as removeBond but for createBond. The Boolean result says whether the
	 * bonding request was started, not whether bonding succeeded.
	 */
	public boolean createBond(BluetoothDevice btDevice) throws Exception {
		Class<?> btClass = Class.forName("android.bluetooth.BluetoothDevice");
		Method createBondMethod = btClass.getMethod("createBond");
		return (Boolean) createBondMethod.invoke(btDevice);
	}

	// The on-click listener for all devices in the ListViews
	private OnItemClickListener mDeviceClickListener = new OnItemClickListener() {
		// Returns the address of the tapped row's model as a RESULT_OK result and finishes,
		// cancelling discovery first.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			BluetoothDeviceModel bluetoothDeviceModel = (BluetoothDeviceModel) parent
					.getAdapter().getItem(position);
			// Cancel discovery because it's costly and we're about to connect
			mBtAdapter.cancelDiscovery();

			String address = bluetoothDeviceModel.getMac_add();

			// Create the result Intent and include the MAC address
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

			// Set result and finish this Activity
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	// The BroadcastReceiver that listens for discovered devices and connection changes
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// If it's already paired, skip it, because it's been listed
				// already
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {

					BluetoothDeviceModel bluetoothDeviceModel = new BluetoothDeviceModel();
					bluetoothDeviceModel.setName(device.getName());
					bluetoothDeviceModel.setMac_add(device.getAddress());
					bluetoothDeviceModel.setIsBonded(false);
					mBluetoothDeviceArrayList.add(bluetoothDeviceModel);

					mDeviceAdapter.notifyDataSetChanged();
					mDetectedDevicesArrayList.add(device);
					mTempBluetoothDeviceArrayList
							.add(bluetoothDeviceModel);
					mTempDetectedDevicesArrayList.add(device);
				}
				// When discovery is finished, reset the start button and restart the refresh timer
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				btnStartStop.setText(R.string.start);
				// After Stop, doDiscovery has already restarted the timer and cleared isStart.
				if (isStart)
					startRefreshAdapterTimer();
				searchDeviceProgressBar.setVisibility(View.GONE);
				isStart = false;
				if (mBluetoothDeviceArrayList.size() == 0) {
					Toast.makeText(DeviceListActivity.this, "No Device Found",
							Toast.LENGTH_SHORT).show();
				}
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				// A new connection can change the bonded set, so the list is rebuilt. The dismiss
				// is wrapped because mProgressDialog is null when no bond request was made, and
				// the exception is only printed.
				refreshAdapter();
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED
					.equals(action)) {
				refreshAdapter();
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				refreshAdapter();
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			}
		}
	};

	/**
	 * Adapter over the activity's shared row list. getItemId returns the position, and the row's
	 * button decides between returning the device and starting a bond.
	 */
	class DeviceAdapter extends BaseAdapter {
		ArrayList<BluetoothDeviceModel> mBluetoothDeviceArrayList;

		DeviceAdapter(ArrayList<BluetoothDeviceModel> parBluetoothDeviceArrayList) {
			mBluetoothDeviceArrayList = parBluetoothDeviceArrayList;
		}

		@Override
		public int getCount() {
			return mBluetoothDeviceArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mBluetoothDeviceArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated once and their children are cached in a ViewHolder tag, so
			// recycled rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(DeviceListActivity.this)
						.inflate(R.layout.listitem, null);
				holder = new ViewHolder();
				holder.txt_DeviceName = (TextView) convertView
						.findViewById(R.id.txt_DeviceName);
				holder.txt_bondStatus = (TextView) convertView
						.findViewById(R.id.txt_bondStatus);
				holder.btn_bond = (Button) convertView
						.findViewById(R.id.btn_bond);
				holder.mLin_listItem = (LinearLayout) convertView
						.findViewById(R.id.mLin_listItem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A null or empty name falls back to the name_unavailable string, since devices found
			// by discovery may report no name.
			if(mBluetoothDeviceArrayList.get(position).getName() != null && mBluetoothDeviceArrayList.get(position).getName().length() != 0){
				holder.txt_DeviceName.setText(mBluetoothDeviceArrayList.get(
						position).getName());
			}else{
				holder.txt_DeviceName.setText(R.string.name_unavailable);
			}

			if (mBluetoothDeviceArrayList.get(position).isBonded()) {
				holder.txt_bondStatus.setText(R.string.bonded);
				holder.btn_bond.setText(R.string.connect);
				holder.mLin_listItem.setBackgroundColor(getResources().getColor(
						R.color.graylight));
			} else {
				holder.txt_bondStatus.setText(R.string.bondable);
				holder.btn_bond.setText(R.string.bond);
				holder.mLin_listItem.setBackgroundColor(getResources().getColor(
						R.color.yellow));
			}
			// A new listener is set on every bind, so a recycled row's button always acts on its
			// current position.
			holder.btn_bond.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					BluetoothDeviceModel bluetoothDeviceModel = mBluetoothDeviceArrayList
							.get(position);

					// Cancel discovery because it's costly and we're about to
					// connect
					mBtAdapter.cancelDiscovery();
					if (bluetoothDeviceModel.isBonded()) {
						String address = bluetoothDeviceModel.getMac_add();

						// Create the result Intent and include the MAC address
						Intent intent = new Intent();
						intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

						// Set result and finish this Activity
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {

						// Uses the row position into the parallel BluetoothDevice list, which
						// depends on both lists being built in the same order.
						BluetoothDevice bdDevice = mDetectedDevicesArrayList
								.get(position);
						Log.i("Log", "The dvice : " + bdDevice.toString());
						Boolean bondRequested = false;

						try {
							bondRequested = createBond(bdDevice);
							// The wait dialog is shown only when the bond request was accepted. It
							// can be cancelled by the user and is otherwise dismissed by the
							// ACL_CONNECTED broadcast.
							if (bondRequested) {
								mProgressDialog = new ProgressDialog(
										DeviceListActivity.this);
								mProgressDialog.setCancelable(true);
								mProgressDialog.setMessage("Please Wait...");
								mProgressDialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.i("Log", "The bond is created: " + bondRequested);
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView txt_DeviceName;
			TextView txt_bondStatus;
			Button btn_bond;
			LinearLayout mLin_listItem;
		}

	}
}
