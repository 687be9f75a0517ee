/*
 * Base activity that passes game results and lifecycle events to a shared GooglePlayHelper
 * instance. onCreate creates that instance, and onResume hands it this activity through setup
 * before calling the helper's own onResume. Subclasses report results through the protected
 * methods, which do nothing when no instance exists. The listener callbacks are empty, so
 * subclasses override only the ones they need.
 */
package com.lanroro.andybray.foxandhens.GooglePlay;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class GooglePlayActivity extends AppCompatActivity implements GooglePlayHelper.GooglePlayListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // Creates the shared helper here; every other method reaches it through getInstance.
        GooglePlayHelper.initializeInstance();
    }

    protected void setLeaderboardScore(boolean hensWon, int score) {
        if (GooglePlayHelper.getInstance() != null) {
            GooglePlayHelper.getInstance().submitWinScore(hensWon, score);
        }
    }

    protected void setAchievements(boolean hensWon, boolean[] achievements) {
        if (GooglePlayHelper.getInstance() != null) {
            // Increments first by the winning side, then passes the flag array on to unlock.
            GooglePlayHelper.getInstance().incrementAchievements(hensWon);
            GooglePlayHelper.getInstance().unlockAchievements(achievements);
        }
    }

    protected void pushAccomplishments() {
        if (GooglePlayHelper.getInstance() != null) {
            GooglePlayHelper.getInstance().pushAccomplishments();
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        GooglePlayHelper.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, before the helper's onResume, with this activity as both
        // arguments.
        GooglePlayHelper.getInstance().setup(this, this);
        GooglePlayHelper.getInstance().onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Forwards every result, whatever its request code, after the superclass has handled it.
        GooglePlayHelper.getInstance().onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onStartGame() {
    }

    @Override
    public boolean onInvitationReceived(Invitation invitation) {
        // Answers false for every invitation unless a subclass overrides it.
        return false;
    }

    @Override
    public void onUpdateReceived(Participant p, String d) {
    }

    @Override
    public void onSignInStatusChanged(boolean isSignedIn) {
    }

    @Override
    public void onParticipantsChanged(ArrayList<Participant> parts) {
    }

    @Override
    public void onRoomConnectionChanged(boolean isDisconnected) {
    }

    @Override
    public void showScreen(int screen) {
    }
}
