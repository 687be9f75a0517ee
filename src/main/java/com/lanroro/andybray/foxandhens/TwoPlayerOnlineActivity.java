/*
 * Hub for online two-player play through the GooglePlayHelper singleton. The buttons forward to
 * the helper for quick match, invitations, achievements, leaderboards, and sign-in or sign-out.
 * The overridden showScreen, onSignInStatusChanged and onStartGame are the hooks that switch
 * between the main and waiting panels, update the buttons, and open GameActivity once a match is
 * ready. onResume resets to the main panel and replays the current sign-in state, so the buttons
 * match the helper after the player returns.
 */
package com.lanroro.andybray.foxandhens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lanroro.andybray.foxandhens.GooglePlay.GooglePlayActivity;
import com.lanroro.andybray.foxandhens.GooglePlay.GooglePlayHelper;
import com.google.android.gms.games.multiplayer.Invitation;

public class TwoPlayerOnlineActivity extends GooglePlayActivity {
	/**
	 * Log tag passed to Utils.d, which prints only while Utils.LOG is true.
	 */
	static final String TAG="TwoPlayerOnlineActivity";
	private Animation animationLeft, animationRight;

	@Override
	protected void attachBaseContext(Context base) {
		// Applies the LocaleManager locale to the base context before anything is inflated.
		super.attachBaseContext(LocaleManager.setLocale(base));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_two_player_online);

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

		(findViewById(R.id.btnQuickGame)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// Each button delegates to the shared helper instance; this screen keeps no
				// connection state of its own.
				GooglePlayHelper.getInstance().startQuickGame();
			}
		});

		(findViewById(R.id.btnInvite)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				GooglePlayHelper.getInstance().showInviteActivity();
			}
		});

		(findViewById(R.id.btnSeeInvitations)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				GooglePlayHelper.getInstance().showInvitationsActivity();
			}
		});

		(findViewById(R.id.btnAchievements)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				GooglePlayHelper.getInstance().onShowAchievements();
			}
		});

		(findViewById(R.id.btnLeaderboard)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				GooglePlayHelper.getInstance().onShowLeaderboards();
			}
		});

		(findViewById(R.id.btnSignIn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				GooglePlayHelper.getInstance().startSignInIntent();
			}
		});

		(findViewById(R.id.btnSignout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				GooglePlayHelper.getInstance().signOut();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts from the main panel each time, so a loading panel shown earlier does not remain
		// after the player comes back.
		showScreen(GooglePlayHelper.SCREEN_MAIN);
		// Feeds the helper's current state through the same handler used for sign-in changes,
		// keeping the buttons in step after a return.
		onSignInStatusChanged(GooglePlayHelper.getInstance().isSignedIn());
	}

	/**
	 * Only the main and loading screens are handled; any other id leaves both panels as they are.
	 */
	@Override
	public void showScreen(int screenId) {
		// Both panels are toggled as a pair, so exactly one of them is visible after a handled id.
		if(screenId==GooglePlayHelper.SCREEN_MAIN) {
			(findViewById(R.id.screen_main)).setVisibility(View.VISIBLE);
			(findViewById(R.id.screen_wait)).setVisibility(View.GONE);
		} else if(screenId==GooglePlayHelper.SCREEN_LOADING) {
			(findViewById(R.id.screen_wait)).setVisibility(View.VISIBLE);
			(findViewById(R.id.screen_main)).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onInvitationReceived(Invitation invitation) {
		// Only logs the invitation; this screen opens nothing in response.
		Utils.d(TAG, "onInvitationReceived() "+invitation);
		return true;
	}

	@Override
	public void onSignInStatusChanged(boolean signedIn) {
		Utils.d(TAG, "onSignInStatusChanged() connected "+signedIn);
		// Visibility follows the helper's isSignedIn(), while the enabled state below follows the
		// signedIn argument. onResume passes the helper's own value, so both agree there.
		if(GooglePlayHelper.getInstance().isSignedIn()) {
			(findViewById(R.id.btnSignout)).setVisibility(View.VISIBLE);
			(findViewById(R.id.btnSignIn)).setVisibility(View.GONE);
			(findViewById(R.id.btnInvite)).setVisibility(View.VISIBLE);
			(findViewById(R.id.btnSeeInvitations)).setVisibility(View.VISIBLE);
			(findViewById(R.id.btnLeaderboard)).setVisibility(View.VISIBLE);
			(findViewById(R.id.btnAchievements)).setVisibility(View.VISIBLE);
		} else {
			(findViewById(R.id.btnSignout)).setVisibility(View.GONE);
			(findViewById(R.id.btnSignIn)).setVisibility(View.VISIBLE);
			(findViewById(R.id.btnInvite)).setVisibility(View.GONE);
			(findViewById(R.id.btnLeaderboard)).setVisibility(View.GONE);
			(findViewById(R.id.btnSeeInvitations)).setVisibility(View.GONE);
			(findViewById(R.id.btnAchievements)).setVisibility(View.GONE);
		}

		(findViewById(R.id.btnSignout)).setEnabled(signedIn);
		(findViewById(R.id.btnInvite)).setEnabled(signedIn);
		(findViewById(R.id.btnSeeInvitations)).setEnabled(signedIn);
		(findViewById(R.id.btnLeaderboard)).setEnabled(signedIn);
		(findViewById(R.id.btnAchievements)).setEnabled(signedIn);
	}

	/**
	 * Runs when a match is ready. The launch mode is JOIN_MODE when the helper reports roomJoined()
	 * and HOST_MODE otherwise, as on the Bluetooth screen.
	 */
	@Override
	public void onStartGame() {
		Utils.d(TAG, "onGameReady()");
		final Intent intent=new Intent( this , GameActivity.class);
		intent.putExtra(GameCommsBaseActivity.EXTRA_PLAYER_MODE, GameCommsBaseActivity.TWO_PLAYER_ONLINE);
		// Online play reuses the EXTRA_BT_GAME_MODE key to carry the player's role.
		intent.putExtra(GameCommsBaseActivity.EXTRA_BT_GAME_MODE,
				(GooglePlayHelper.getInstance().roomJoined() ? GameCommsBaseActivity.JOIN_MODE : GameCommsBaseActivity.HOST_MODE));
		startActivity(intent);
	}
}
