/*
 * Start screen: each button's click opens a game mode or another screen through one shared click
 * handler, and the screen rebuilds itself when the stored language changes while it is in the
 * background. The language code read in onCreate is compared in onResume against the stored one,
 * so a change made on the settings screen is picked up when the user comes back.
 */
package com.lanroro.andybray.foxandhens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Start screen: one button for each game mode and screen.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * The language this screen's resources were built with, read once in onCreate and compared in
	 * onResume.
	 */
	private String language;

	@Override
	protected void attachBaseContext(Context base) {
		// Wrapping the base context before the activity uses it makes every resource lookup of
		// this screen, including the layout set in onCreate, use the stored language.
		super.attachBaseContext(LocaleManager.setLocale(base));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		language = LocaleManager.getLanguage(this);
		// Every id here gets this activity as its click listener; onClick has no branch for
		// btnShare, so the final else handles it.
		int[] buttons = {R.id.btnSinglePlayer, R.id.btnTwoPlayer, R.id.btnComputer,
				R.id.btnSettings, R.id.btnStats, R.id.btnHelp, R.id.btnShare};
		for (int id : buttons)
			findViewById(id).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Settings may have changed the language while this screen was behind it.
		if (!language.equals(LocaleManager.getLanguage(this)))
			recreate();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both single-player and computer games open GameActivity, which tells them apart only by
		// the player-mode extra.
		if (id == R.id.btnSinglePlayer)
			startActivity(new Intent(this, GameActivity.class)
					.putExtra(GameCommsBaseActivity.EXTRA_PLAYER_MODE, GameCommsBaseActivity.SINGLE_PLAYER));
		else if (id == R.id.btnComputer)
			startActivity(new Intent(this, GameActivity.class)
					.putExtra(GameCommsBaseActivity.EXTRA_PLAYER_MODE, GameCommsBaseActivity.COMPUTER_PLAY));
		else if (id == R.id.btnTwoPlayer)
			startActivity(new Intent(this, TwoPlayerActivity.class));
		else if (id == R.id.btnSettings)
			startActivity(new Intent(this, SettingsActivity.class));
		else if (id == R.id.btnStats)
			startActivity(new Intent(this, StatsActivity.class));
		else if (id == R.id.btnHelp)
			startActivity(new Intent(this, HelpActivity.class));
		else
			Utils.shareApp(this);
	}
}
