/*
 * Lists Bluetooth devices that the player can join a game on. Paired devices are loaded when the
 * screen opens, and a scan adds devices found nearby. Both sources go through
 * onAddBluetoothDevice, which appends to mBluetoothDevices, the same list the row adapter draws
 * from, so a row's position is its index in that list. The scan button asks for coarse location on
 * API 23 and above before discovery starts, and it is enabled again when discovery finishes or the
 * permission is refused. Tapping a row starts GameActivity in Bluetooth join mode with the chosen
 * device and closes this screen.
 */
package com.lanroro.andybray.foxandhens.Bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanroro.andybray.foxandhens.GameActivity;
import com.lanroro.andybray.foxandhens.GameCommsBaseActivity;
import com.lanroro.andybray.foxandhens.R;
import com.lanroro.andybray.foxandhens.Utils;

import java.util.ArrayList;

public class DeviceListActivity extends BluetoothBaseActivity
{
    private ListView device_list;
    /**
     * The adapter is built over this same list, so adding a device here and calling
     * notifyDataSetChanged is enough to show a new row.
     */
    private ArrayList<BluetoothDevice> mBluetoothDevices = new ArrayList<BluetoothDevice>();
    private BluetoothDeviceListAdapter mDeviceListAdapter;
    private Button btn_scan;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_list);

        // The receiver is registered for the device-found and discovery-finished actions, which
        // feed the two callbacks of mBluetoothFoundBroadcastReceiver below. It stays registered
        // until onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();

        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        registerReceiver(mBluetoothFoundBroadcastReceiver, filter);

        //Scan button
        btn_scan = findViewById(R.id.btn_scan);
        btn_scan.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button stays disabled until the discovery-finished callback, or a refused
                // permission, enables it again, so a second scan cannot be started while one is
                // running.
                btn_scan.setEnabled(false);
                btn_scan.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.buttonDisabledColor));
                accessLocationPermission();
            }
        });

        //Device list
        device_list = findViewById(R.id.device_list);
        mDeviceListAdapter = new BluetoothDeviceListAdapter(this);
        device_list.setAdapter(mDeviceListAdapter);
        device_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            //This happens when a device is selected
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // If Bluetooth was switched off after the list was filled, no game is started. The
                // user is asked to enable it and must tap the row again.
                if(isBluetoothEnabled())
                {
                    // The position indexes mBluetoothDevices directly because the adapter shows
                    // that list in its own order.
                    BluetoothDevice device = mBluetoothDevices.get(position);

                    Intent intent = new Intent(DeviceListActivity.this, GameActivity.class);

                    intent.putExtra(GameCommsBaseActivity.EXTRA_PLAYER_MODE, GameCommsBaseActivity.TWO_PLAYER_BLUETOOTH);
                    intent.putExtra(GameCommsBaseActivity.EXTRA_BT_GAME_MODE, GameCommsBaseActivity.JOIN_MODE);
                    intent.putExtra(GameCommsBaseActivity.EXTRA_BLUETOOTH_DEVICE, device);

                    startActivity(intent);
                    // Finishing removes the device list from the back stack, so Back from the game
                    // does not return here.
                    finish();
                }
                else
                    requestEnableBluetooth();
            }
        });

        //This device's name
        TextView this_device = findViewById(R.id.this_device);
        this_device.setText(getLocalBluetoothName());


        // Paired devices go through the same de-duplicating add as scanned ones, so a paired
        // device that a scan also finds is shown once.
        ArrayList<BluetoothDevice> bluetoothDevicesSet = getBondedBluetoothDevices();
        for(BluetoothDevice device : bluetoothDevicesSet)
        {
            onAddBluetoothDevice(device);
        }
        findViewById(R.id.imageBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * A device already in the list is skipped, so repeated found broadcasts for one device add no
     * extra rows. Only a real add refreshes the view.
     */
    protected void onAddBluetoothDevice(BluetoothDevice device)
    {
        if(!mBluetoothDevices.contains(device))
        {
            mBluetoothDevices.add(device);
            mDeviceListAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        unregisterReceiver(mBluetoothFoundBroadcastReceiver);
    }

    /**
     * Receives scan results while this activity is registered. Found devices are announced with a
     * toast and added to the list, and the finished callback ends the scan state.
     */
    private BluetoothService.BluetoothFoundBroadcastReceiver mBluetoothFoundBroadcastReceiver = new BluetoothService.BluetoothFoundBroadcastReceiver()
    {
        @Override
        protected void onBluetoothDeviceFound(BluetoothDevice device)
        {

            Utils.showToastShort(DeviceListActivity.this, getResources().getString(R.string.device_found) + device.getName());
            onAddBluetoothDevice(device);

        }

        @Override
        protected void onBluetoothDiscoveryFinished()
        {
            Utils.showToastShort(DeviceListActivity.this, getResources().getString(R.string.scan_finished));
            // This undoes the disabled look set by the scan click handler and is the normal way
            // the button returns after a scan.
            btn_scan.setEnabled(true);
            btn_scan.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.buttonTextColor));
        }

    };

    /**
     * On API 23 and above, discovery waits for the coarse location permission. If it is already
     * granted, or on older versions, discovery starts at once. Otherwise the answer arrives in
     * onRequestPermissionsResult under request code 5.
     */
    private void accessLocationPermission()
    {
        if (Build.VERSION.SDK_INT >= 23)
        {
            if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(DeviceListActivity.this, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, 5);
                }
            }
            else
            {
                discoveryBluetoothDevices();
            }
        }
        else
            discoveryBluetoothDevices();
    }


    /**
     * Only request code 5, the one used in accessLocationPermission, is handled. An empty
     * grantResults array, which the platform delivers when the request is interrupted, counts as a
     * refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 5:
            {
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                {

                    discoveryBluetoothDevices();
                }
                else
                {
                    // No discovery-finished callback will follow a refusal, so the scan button has
                    // to be enabled again here or it would stay disabled.
                    Utils.showToastShort(DeviceListActivity.this, getResources().getString(R.string.bt_no_permission));
                    btn_scan.setEnabled(true);
                    btn_scan.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.buttonTextColor));

                }
            }
        }
    }

    /**
     * Draws each device as a row showing its name and address. It reads mBluetoothDevices
     * directly, the same list passed to the superclass, so the row count and row contents agree.
     */
    private class BluetoothDeviceListAdapter extends ArrayAdapter<BluetoothDevice>
    {
        public BluetoothDeviceListAdapter(Context context)
        {
            super(context, R.layout.device_adapter_row, mBluetoothDevices);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused as it is and only gets new text, so both fields are set on
            // every call.
            if(convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.device_adapter_row, parent, false);

            String deviceName = mBluetoothDevices.get(position).getName();
            String deviceAddress = mBluetoothDevices.get(position).getAddress();

            TextView name = convertView.findViewById(R.id.id_name);
            TextView address = convertView.findViewById(R.id.id_address);

            name.setText(deviceName);
            address.setText(deviceAddress);


            return convertView;
        }

    }



}
