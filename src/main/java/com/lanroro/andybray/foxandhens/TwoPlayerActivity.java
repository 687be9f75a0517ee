/*
 * Offers three two-player modes and starts the matching screen with that mode in the
 * EXTRA_PLAYER_MODE extra. Same-device play opens GameActivity directly, while Bluetooth and
 * online open their setup screens first. The bounce animations are loaded once in onCreate and
 * started again in each onResume, so the buttons slide in whenever the screen returns to the
 * front.
 */
package com.lanroro.andybray.foxandhens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Menu for picking a two-player mode. Each button passes its player mode to the next screen.
 */
public class TwoPlayerActivity extends Activity {

	/**
	 * Loaded once and reused: btnSameDevice and btnInternet share the left animation, so the three
	 * buttons alternate sides.
	 */
	private Animation animationLeft, animationRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_two_player);

		animationLeft=AnimationUtils.loadAnimation
				(getApplicationContext(), R.anim.bounce_in_left);
		animationRight=AnimationUtils.loadAnimation
				(getApplicationContext(), R.anim.bounce_in_right);

		(findViewById(R.id.imageBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				finish();
			}
		});

		(findViewById(R.id.btnSameDevice)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				final Intent gameIntent=new Intent(TwoPlayerActivity.this, GameActivity.class);
				gameIntent.putExtra(GameCommsBaseActivity.EXTRA_PLAYER_MODE, GameCommsBaseActivity.TWO_PLAYER_SAME_DEVICE);
				startActivity(gameIntent);
			}
		});

		(findViewById(R.id.btnBluetooth)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				final Intent gameIntent=new Intent(TwoPlayerActivity.this, TwoPlayerBluetoothActivity.class);
				gameIntent.putExtra(GameCommsBaseActivity.EXTRA_PLAYER_MODE, GameCommsBaseActivity.TWO_PLAYER_BLUETOOTH);
				startActivity(gameIntent);
			}
		});

		(findViewById(R.id.btnInternet)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				final Intent gameIntent=new Intent(TwoPlayerActivity.this, TwoPlayerOnlineActivity.class);
				gameIntent.putExtra(GameCommsBaseActivity.EXTRA_PLAYER_MODE, GameCommsBaseActivity.TWO_PLAYER_ONLINE);
				startActivity(gameIntent);
			}
		});
	}

	/**
	 * Wraps the base context through LocaleManager before the activity is built, so resources
	 * resolve in the locale it returns.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleManager.setLocale(base));
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, not only the first, so the entry animation replays
		// after coming back from a mode.
		super.onResume();
		(findViewById(R.id.btnSameDevice)).startAnimation(animationLeft);
		(findViewById(R.id.btnBluetooth)).startAnimation(animationRight);
		(findViewById(R.id.btnInternet)).startAnimation(animationLeft);
	}

}
