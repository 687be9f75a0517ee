/*
 * Lets the player save a display name and then host or join a Bluetooth game. Each button records
 * its role in launchMode, saves the trimmed name through GameParam, and launches at once when
 * Bluetooth is ready. Otherwise it asks the base class to enable Bluetooth (and, for hosting, to
 * make the device discoverable), and onBluetoothEnabled later re-checks readiness against
 * launchMode before launching.
 */
package com.lanroro.andybray.foxandhens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.lanroro.andybray.foxandhens.Bluetooth.BluetoothBaseActivity;
import com.lanroro.andybray.foxandhens.Bluetooth.DeviceListActivity;

/**
 * Bluetooth setup screen. Host needs Bluetooth both enabled and discoverable; join needs it only
 * enabled.
 */
public class TwoPlayerBluetoothActivity extends BluetoothBaseActivity {
	/**
	 * Set by the last button pressed and defaults to hosting. onBluetoothEnabled and
	 * launchGameIntent read it to pick the readiness check and the target screen.
	 */
	private int launchMode=GameCommsBaseActivity.HOST_MODE;
	private GameParam gameParams;
	private EditText editName;
	private Animation animationLeft, animationRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_two_player_bluetooth);

		animationLeft=AnimationUtils.loadAnimation
				(getApplicationContext(), R.anim.bounce_in_left);
		animationRight=AnimationUtils.loadAnimation
				(getApplicationContext(), R.anim.bounce_in_right);

		//game parameters
		gameParams=new GameParam(this);

		editName=findViewById(R.id.editName);
		editName.setText(gameParams.playersName);

		(findViewById(R.id.btnHost)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				launchMode=GameCommsBaseActivity.HOST_MODE;

				//update game parameters
				gameParams.playersName=editName.getText().toString().trim();
				// Saved before the Bluetooth check, so the name is kept even if the player
				// declines to turn Bluetooth on.
				gameParams.save(TwoPlayerBluetoothActivity.this);

				// Hosting needs both states; if either is missing, both requests are issued.
				if(isBluetoothEnabled() && isBluetoothDiscoverable()) {
					launchGameIntent();
				} else {
					requestEnableBluetooth();
					requestBluetoothDiscoverable();
				}
			}
		});

		(findViewById(R.id.btnJoin)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// Joining skips the discoverability request; only an enabled adapter is needed.
				launchMode=GameCommsBaseActivity.JOIN_MODE;

				//update game parameters
				gameParams.playersName=editName.getText().toString().trim();
				gameParams.save(TwoPlayerBluetoothActivity.this);

				if(isBluetoothEnabled()) {
					launchGameIntent();
				} else {
					requestEnableBluetooth();
				}
			}
		});

		(findViewById(R.id.imageBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		(findViewById(R.id.btnHost)).startAnimation(animationLeft);
		(findViewById(R.id.btnJoin)).startAnimation(animationRight);
	}

	@Override
	protected void onBluetoothEnabled() {
		// Example: Join pressed with Bluetooth off and then enabled gives JOIN_MODE with an
		// enabled adapter, so DeviceListActivity opens. A host whose adapter is enabled but not
		// yet discoverable launches nothing on this call.
		if((launchMode==GameCommsBaseActivity.HOST_MODE && isBluetoothEnabled() && isBluetoothDiscoverable()) ||
				(launchMode==GameCommsBaseActivity.JOIN_MODE && isBluetoothEnabled())) {
			launchGameIntent();
		}
	}

	/**
	 * A host goes straight to GameActivity; a joiner first picks a device in DeviceListActivity.
	 * Both get the Bluetooth player mode, but only the host's intent carries the launch mode.
	 */
	protected void launchGameIntent() {
		final Intent intent=new Intent(
				this ,
				(launchMode==GameCommsBaseActivity.HOST_MODE ? GameActivity.class : DeviceListActivity.class));
		intent.putExtra(GameCommsBaseActivity.EXTRA_PLAYER_MODE, GameCommsBaseActivity.TWO_PLAYER_BLUETOOTH);
		if(this.launchMode==GameCommsBaseActivity.HOST_MODE) {
			intent.putExtra(GameCommsBaseActivity.EXTRA_BT_GAME_MODE, launchMode);
		}
		startActivity(intent);
	}
}
