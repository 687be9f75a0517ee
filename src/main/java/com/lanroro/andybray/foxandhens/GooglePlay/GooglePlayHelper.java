/*
 * Wraps Google Play Games sign-in, real-time multiplayer rooms, invitations, leaderboards and
 * achievements behind one process-wide singleton. The host activity calls initializeInstance, then
 * setup with itself and a GooglePlayListener, and forwards its lifecycle calls and
 * onActivityResult. A successful sign-in reaches onConnected, which builds the per-account clients
 * that the room, leaderboard and achievement operations check through isConnected. A room comes
 * from a quick game, the player picker or an accepted invitation; each builds a RoomConfig wired
 * to the three callback fields, and those callbacks drive the waiting room, participant updates
 * and game start back through the listener. Wins and scores build up in an outbox that
 * pushAccomplishments flushes only while signed in and connected.
 */
package com.lanroro.andybray.foxandhens.GooglePlay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.lanroro.andybray.foxandhens.R;
import com.lanroro.andybray.foxandhens.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayHelper {

    private static final String TAG = "GooglePlayHelper";

    /**
     * Holds the shared instance; it stays null until initializeInstance runs, so getInstance
     * returns null before that call.
     */
    private static GooglePlayHelper instance = null;

    /**
     * Set in setup and used for every intent launch, string lookup and dialog, so setup must run
     * before any other instance method.
     */
    private Activity activity;
    /**
     * Cleared in onDestroy; every listener call below is guarded against null, so callbacks
     * arriving after destruction are dropped.
     */
    private GooglePlayListener listener;

    /**
     * Both bounds are 1, so the picker and auto-match each ask for exactly one opponent, giving a
     * two-player room that matches the minimum of 2 passed to getWaitingRoomIntent.
     */
    private final int MIN_OPPONENTS = 1;
    private final int MAX_OPPONENTS = 1;

    /**
     * Only the sign-in client is built in setup; the games clients stay null until onConnected,
     * and onDisconnected nulls the multiplayer client again, which is what isConnected reports.
     */
    private GoogleSignInClient mGoogleSignInClient = null;
    private RealTimeMultiplayerClient mRealTimeMultiplayerClient = null;
    private InvitationsClient mInvitationsClient = null;
    private AchievementsClient mAchievementsClient;
    private LeaderboardsClient mLeaderboardsClient;

    /**
     * Pending wins, scores and unlock flags wait here until pushAccomplishments can send them.
     */
    private final AchievementsOutbox mOutbox = new AchievementsOutbox();
    /**
     * Set by onRoomCreated for a room this device creates, or by onConnectedToRoom otherwise;
     * leaveRoom only calls leave while it is non-null.
     */
    private String mRoomId = null;
    private RoomConfig mRoomConfig;
    /**
     * Set true only when accepting an invitation and reset to false before the picker, the inbox
     * or a quick game; exposed through roomJoined().
     */
    boolean roomJoined = false;
    /**
     * Set when the user accepts from the invitation dialog; onRoomConnected then starts the game
     * itself instead of waiting for the waiting-room result, and startGame() clears it.
     */
    boolean startGame = false;

    private ArrayList<Participant> mParticipants = null;

    /**
     * Participant ID of the local player in the current room, looked up from mPlayerId in
     * onConnectedToRoom; mPlayerId and mPlayerName are filled asynchronously after sign-in.
     */
    private String mMyId = null;
    private String mPlayerId;
    private String mPlayerName;

    /**
     * Compared by reference in onConnected, so the clients are rebuilt only when a different
     * account object arrives.
     */
    GoogleSignInAccount mSignedInAccount = null;

    // Request codes for the UIs that we show with startActivityForResult:
    private static final int RC_UNUSED = 5001;
    /**
     * onActivityResult dispatches on these codes, so the host activity must forward its results
     * for any of these screens to take effect.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_SELECT_PLAYERS = 10000;
    private static final int RC_INVITATION_INBOX = 10001;
    private static final int RC_WAITING_ROOM = 10002;
    private static final int RC_LEADERBOARD = 9002;

    // Screens
    public static final int SCREEN_MAIN = 0;
    /**
     * Screen IDs passed through to listener.showScreen.
     */
    public static final int SCREEN_LOADING = 2;

    // Incoming invitation ID.
    private String mIncomingInvitationId = null;

    /**
     * Synchronized and idempotent: repeated calls keep the first instance.
     */
    public static synchronized void initializeInstance() {
        if (instance == null) {
            instance = new GooglePlayHelper();
        }
    }

    public static synchronized GooglePlayHelper getInstance() {
        return instance;
    }

    /**
     * Replaces the activity and listener each time it is called; the sign-in client uses the
     * default games sign-in options.
     */
    public void setup(Activity act, GooglePlayListener li) {
        listener = li;
        activity = act;
        mGoogleSignInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    /**
     * Reflects only the account cached by GoogleSignIn, independent of isConnected; most
     * operations below require both to be true.
     */
    public boolean isSignedIn() {
        return (GoogleSignIn.getLastSignedInAccount(activity) != null);
    }

    public boolean roomJoined() {
        return roomJoined;
    }

    /**
     * The outcome comes back through onActivityResult under RC_SIGN_IN, which calls onConnected or
     * onDisconnected.
     */
    public void startSignInIntent() {
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /********************: LISTENER INTERFACE :********************/
    public interface GooglePlayListener {
        /**
         * Returning true makes the helper show its own accept/decline dialog for this invitation.
         */
        boolean onInvitationReceived(Invitation invitation);

        void onRoomConnectionChanged(boolean connected);

        void onUpdateReceived(Participant sender, String message);

        void onParticipantsChanged(ArrayList<Participant> participants);

        void showScreen(int screen);

        void onStartGame();

        void onSignInStatusChanged(boolean signedIn);
    }

    /**
     * Opens the opponent picker; its result is handled by handleSelectPlayersResult. Without a
     * connection and sign-in, a network error dialog is shown instead.
     */
    public void showInviteActivity() {
        if (isConnected() && isSignedIn()) {
            roomJoined = false;
            mRealTimeMultiplayerClient.getSelectOpponentsIntent(MIN_OPPONENTS, MAX_OPPONENTS)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            activity.startActivityForResult(intent, RC_SELECT_PLAYERS);
                        }
                    })
                    .addOnFailureListener(createFailureListener("There was a problem selecting opponents."));
        } else {
            Utils.showSimpleDialog(activity, activity.getString(R.string.network_error_operation_failed));
        }
    }

    /**
     * Also requires the invitations client; the chosen invitation is handled by
     * handleInvitationInboxResult.
     */
    public void showInvitationsActivity() {
        if (isConnected() && isSignedIn() && mInvitationsClient != null) {
            roomJoined = false;
            mInvitationsClient.getInvitationInboxIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            activity.startActivityForResult(intent, RC_INVITATION_INBOX);
                        }
                    })
                    .addOnFailureListener(createFailureListener("There was a problem getting the inbox."));
        } else {
            Utils.showSimpleDialog(activity, activity.getString(R.string.network_error_operation_failed));
        }
    }

    /**
     * Creates an auto-matched room with no invitees. Unlike the picker path, nothing is shown when
     * not connected or signed in.
     */
    public void startQuickGame() {
        Utils.d(TAG, "startQuickGame()");
        if (isConnected() && isSignedIn()) {
            // auto-match criteria to invite one random automatch opponent.
            Bundle am = RoomConfig.createAutoMatchCriteria(MIN_OPPONENTS, MAX_OPPONENTS, 0);
            showScreen(SCREEN_LOADING);
            Utils.keepScreenOn(activity, true);

            // Build the room config:
            roomJoined = false;
            mRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
                    .setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
                    .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
                    .setAutoMatchCriteria(am)
                    .build();
            // The result arrives asynchronously in mRoomUpdateCallback.onRoomCreated, which stores
            // the room ID and opens the waiting room.
            mRealTimeMultiplayerClient.create(mRoomConfig);
        }
    }

    /**
     * Silent sign-in on each resume leads to onConnected, which re-registers the invitation
     * callback that onPause removed.
     */
    public void onResume() {
        signInSilently();
    }

    public void onPause() {
        Utils.d(TAG, "onPause() - unregisterInvitationCallback");
        unregisterInvitationListener();
    }

    /**
     * Stopping the activity leaves any room, so a match does not survive the app going to the
     * background.
     */
    public void onStop() {
        Utils.d(TAG, "onStop()");
        leaveRoom();
        unregisterInvitationListener();
    }

    /**
     * Clearing the listener makes later asynchronous callbacks skip all UI notifications.
     */
    public void onDestroy() {
        Utils.d(TAG, "onDestroy()");
        leaveRoom();
        unregisterInvitationListener();
        listener = null;
    }

    private void registerInvitationListener() {
        // Relies on mInvitationsClient having been created; it is only called from onConnected.
        mInvitationsClient.registerInvitationCallback(mInvitationCallback);
    }

    private void unregisterInvitationListener() {
        if (mInvitationsClient != null) {
            mInvitationsClient.unregisterInvitationCallback(mInvitationCallback);
        }
    }

    public void leaveRoom() {
        Utils.d(TAG, "leaveRoom()");
        // Keep-screen-on is switched off even when the leave call itself is skipped.
        Utils.keepScreenOn(activity, false);
        if (isConnected() && isSignedIn()) {
            if (mRoomId != null) {
                // The room ID and config are cleared on completion whether or not the leave
                // succeeded, while the main screen is shown right away without waiting.
                mRealTimeMultiplayerClient.leave(mRoomConfig, mRoomId)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                mRoomId = null;
                                mRoomConfig = null;
                            }
                        });
                showScreen(SCREEN_MAIN);
            } else {
                showScreen(SCREEN_MAIN);
            }
        }
    }

    /**
     * The completion listener is bound to the activity; success runs onConnected and any failure
     * runs onDisconnected, which tells the listener the user is signed out.
     */
    public void signInSilently() {
        Utils.d(TAG, "signInSilently()");
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(activity,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Utils.d(TAG, "signInSilently(): success");
                            onConnected(task.getResult());
                        } else {
                            Utils.d(TAG, "signInSilently(): failure " + task.getException());
                            onDisconnected();
                        }
                    }
                });
    }

    /**
     * onDisconnected runs after both success and failure, so local state is torn down even if the
     * sign-out call failed.
     */
    public void signOut() {
        Utils.d(TAG, "signOut()");
        mGoogleSignInClient.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Utils.d(TAG, "signOut(): success");
                        } else {
                            handleException(task.getException(), "signOut() failed!");
                        }

                        onDisconnected();
                    }
                });
    }

    /**
     * True only while the real-time multiplayer client exists, i.e. between onConnected with a new
     * account and onDisconnected.
     */
    public boolean isConnected() {
        return mRealTimeMultiplayerClient != null;
    }

    /**
     * Runs after silent or interactive sign-in; it sets up clients, registers for invitations,
     * checks for a launching invitation, notifies the listener and flushes any queued
     * accomplishments.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Utils.d(TAG, "onConnected(): connected to Google APIs");
        // Reference comparison: when the same account object is delivered again, the existing
        // clients are kept and only the steps after this block run.
        if (mSignedInAccount != googleSignInAccount) {

            mSignedInAccount = googleSignInAccount;

            mRealTimeMultiplayerClient = Games.getRealTimeMultiplayerClient(activity, googleSignInAccount);
            mInvitationsClient = Games.getInvitationsClient(activity, googleSignInAccount);
            mLeaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount);
            mAchievementsClient = Games.getAchievementsClient(activity, googleSignInAccount);

            // Achievement and sign-in popups are drawn over the activity's content view, anchored
            // at the top center.
            Games.getGamesClient(activity, mSignedInAccount)
                    .setViewForPopups(activity.getWindow().getDecorView().findViewById(android.R.id.content));
            Games.getGamesClient(activity, mSignedInAccount)
                    .setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            // Player ID and name arrive later; until then mPlayerId is null, and the room ID
            // lookup in onConnectedToRoom depends on it.
            Games.getPlayersClient(activity, googleSignInAccount)
                    .getCurrentPlayer()
                    .addOnSuccessListener(new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            mPlayerId = player.getPlayerId();
                            mPlayerName = player.getDisplayName();
                        }
                    });

        }

        // Registered on every connect to pair with the unregister in onPause and onStop.
        registerInvitationListener();

        // see if app was launched from an invitation to a room:
        Games.getGamesClient(activity, googleSignInAccount).getActivationHint()
                .addOnSuccessListener(new OnSuccessListener<Bundle>() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        if (bundle != null) {
                            Invitation inv = bundle.getParcelable(Multiplayer.EXTRA_INVITATION);

                            if (inv != null && inv.getInvitationId() != null) {
                                // accept the invitation found in the activation hint
                                Utils.d(TAG, "onConnected: connection hint has a room invite!");
                                acceptInviteToRoom(inv.getInvitationId());
                            }
                        }
                    }
                })
                .addOnFailureListener(createFailureListener("There was a problem getting the activation hint!"));

        // Tells the host that sign-in succeeded, for example to update its buttons.
        if (listener != null)
            listener.onSignInStatusChanged(true);

        // Items queued while signed out are sent as soon as the clients exist.
        if (!mOutbox.isEmpty()) {
            pushAccomplishments();
        }
    }

    /**
     * Drops the multiplayer, leaderboard and achievement clients and unregisters invitations; the
     * invitations client and mSignedInAccount themselves are kept.
     */
    private void onDisconnected() {
        Utils.d(TAG, "onDisconnected()");

        mRealTimeMultiplayerClient = null;
        unregisterInvitationListener();
        mLeaderboardsClient = null;
        mAchievementsClient = null;

        if (listener != null)
            listener.onSignInStatusChanged(false);

        showScreen(SCREEN_MAIN);
    }

    /********************: ROOM STATUS UPDATE CALLBACK :********************/
    private RoomStatusUpdateCallback mRoomStatusUpdateCallback = new RoomStatusUpdateCallback() {
        @Override
        public void onRoomConnecting(Room room) {
            updateRoom(room);
        }

        @Override
        public void onRoomAutoMatching(Room room) {
            updateRoom(room);
        }

        @Override
        public void onPeerInvitedToRoom(Room room, List<String> arg1) {
            updateRoom(room);
        }

        @Override
        public void onPeerDeclined(Room room, List<String> arg1) {
            updateRoom(room);
        }

        @Override
        public void onPeerJoined(Room room, List<String> arg1) {
            updateRoom(room);
        }

        @Override
        public void onPeerLeft(Room room, List<String> peersWhoLeft) {
            updateRoom(room);
        }

        @Override
        public void onConnectedToRoom(Room room) {
            Utils.d(TAG, "onConnectedToRoom()");

            // get participants and my ID:
            mParticipants = room.getParticipants();
            // Maps the player ID from the players client to this room's participant ID, which
            // sendMessage and getOpponent use to skip the local player.
            mMyId = room.getParticipantId(mPlayerId);

            // save room ID if its not initialized in onRoomCreated() so we can leave cleanly before the game starts.
            if (mRoomId == null) {
                // onJoinedRoom never stores a room ID, so an invitee gets mRoomId only here.
                mRoomId = room.getRoomId();
            }

            // log the room ID and my participant ID (for debug purposes)
            Utils.d(TAG, "Room ID: " + mRoomId);
            Utils.d(TAG, "My ID " + mMyId);

            if (listener != null) {
                listener.onRoomConnectionChanged(true);
            }
        }

        @Override
        public void onDisconnectedFromRoom(Room room) {
            Utils.d(TAG, "onDisconnectedFromRoom()");

            // Clearing the ID means a later leaveRoom skips the leave call for this room.
            mRoomId = null;
            mRoomConfig = null;

            if (listener != null) {
                listener.onRoomConnectionChanged(false);
            }
        }

        @Override
        public void onPeersConnected(Room room, List<String> peers) {
            updateRoom(room);
        }

        @Override
        public void onPeersDisconnected(Room room, List<String> peers) {
            updateRoom(room);
        }

        @Override
        public void onP2PConnected(String participantId) {
        }

        @Override
        public void onP2PDisconnected(String participantId) {
        }
    };

    /********************: ROOM UPDATE CALLBACK :********************/
    private RoomUpdateCallback mRoomUpdateCallback = new RoomUpdateCallback() {
        @Override
        public void onRoomCreated(int statusCode, Room room) {
            Utils.d(TAG, "onRoomCreated(" + statusCode + ", " + room + ")");
            // On failure the room ID is not stored, so leaveRoom later has nothing to leave.
            if (statusCode != GamesCallbackStatusCodes.OK) {
                Utils.e(TAG, "*** Error: onRoomCreated, status " + statusCode);
                Utils.e(TAG, "onRoomCreated, isSignedIn " + isSignedIn());
                showGameError();
                return;
            }

            // save room ID so we can leave cleanly before the game starts.
            mRoomId = room.getRoomId();

            // show the waiting room UI
            showWaitingRoom(room);
        }

        @Override
        public void onJoinedRoom(int statusCode, Room room) {
            Utils.d(TAG, "onJoinedRoom(" + statusCode + ", " + room + ")");
            if (statusCode != GamesCallbackStatusCodes.OK) {
                Utils.e(TAG, "*** Error: onRoomConnected, status " + statusCode);
                showGameError();
                return;
            }

            // show the waiting room UI
            showWaitingRoom(room);
        }

        @Override
        public void onLeftRoom(int statusCode, @NonNull String roomId) {
            // we have left the room; return to main screen.
            Utils.d(TAG, "onLeftRoom() " + statusCode);
            showScreen(SCREEN_MAIN);
        }

        @Override
        public void onRoomConnected(int statusCode, Room room) {
            Utils.d(TAG, "onRoomConnected(" + statusCode + ", " + room + ")");
            if (statusCode != GamesCallbackStatusCodes.OK) {
                Utils.e(TAG, "*** Error: onRoomConnected, status " + statusCode);
                showGameError();
                return;
            }
            updateRoom(room);

            if (startGame) {
                startGame();
            }
        }
    };

    @SuppressWarnings("all")
    /********************: ACHIEVEMENTS ROUTINES BELOW :********************/
    private class AchievementsOutbox {
        int henWins = 0;
        int foxWins = 0;
        int henScore = 0;
        int foxScore = 0;
        boolean[] achievements = new boolean[achievementsRsID.length];

        /**
         * Empty only when all four counters are zero and no unlock flag is set; onConnected uses
         * this to decide whether to push.
         */
        boolean isEmpty() {
            boolean empty = true;
            for (boolean b : achievements) {
                if (b) {
                    empty = false;
                    break;
                }
            }
            return henWins == 0 && foxWins == 0 && henScore == 0 && foxScore == 0 && empty;
        }
    }

    /**
     * Sends all pending items on the UI thread and zeroes each counter right after issuing its
     * calls, without waiting for their outcome.
     */
    public void pushAccomplishments() {
        if (!isSignedIn() || !isConnected()) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One win count feeds all three tiers: with henWins of 3, the 10, 100 and 500 win
                // achievements each advance by 3.
                if (mOutbox.henWins > 0) {
                    //Achievement for 10 hen wins
                    mAchievementsClient.increment(activity.getString(R.string.achievement_win_10_games_as_hens),
                            mOutbox.henWins);

                    //Achievement for 100 hen wins
                    mAchievementsClient.increment(activity.getString(R.string.achievement_win_100_games_as_hens),
                            mOutbox.henWins);

                    //Achievement for 500 hen wins
                    mAchievementsClient.increment(activity.getString(R.string.achievement_win_500_games_as_hens),
                            mOutbox.henWins);

                    mOutbox.henWins = 0;
                }
                if (mOutbox.foxWins > 0) {
                    //Achievement for 10 fox wins
                    mAchievementsClient.increment(activity.getString(R.string.achievement_win_10_games_as_foxes),
                            mOutbox.foxWins);

                    //Achievement for 100 fox wins
                    mAchievementsClient.increment(activity.getString(R.string.achievement_win_100_games_as_foxes),
                            mOutbox.foxWins);

                    //Achievement for 500 fox wins
                    mAchievementsClient.increment(activity.getString(R.string.achievement_win_500_games_as_foxes),
                            mOutbox.foxWins);

                    mOutbox.foxWins = 0;
                }
                // Scores go through submitLeaderboardScore, which adds them to the player's
                // existing total.
                if (mOutbox.henScore > 0) {
                    submitLeaderboardScore(activity.getString(R.string.leaderboard_hen_wins), mOutbox.henScore);

                    mOutbox.henScore = 0;
                }
                if (mOutbox.foxScore > 0) {
                    submitLeaderboardScore(activity.getString(R.string.leaderboard_fox_wins), mOutbox.foxScore);

                    mOutbox.foxScore = 0;
                }
                // Each flagged achievement is unlocked once and its flag cleared, so repeated
                // pushes do not resend it.
                for (int i = 0; i < mOutbox.achievements.length; i++) {
                    if (mOutbox.achievements[i]) {
                        mAchievementsClient.unlock(activity.getString(achievementsRsID[i]));
                        mOutbox.achievements[i] = false;
                    }
                }
            }
        });
    }

    /**
     * Silently does nothing when not connected or signed in; failures go through handleException
     * with the leaderboard message.
     */
    public void onShowLeaderboards() {
        if (!isConnected() || !isSignedIn()) return;

        mLeaderboardsClient.getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent, RC_LEADERBOARD);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        handleException(e, activity.getString(R.string.leaderboards_exception));
                    }
                });
    }

    /**
     * Only accumulates; nothing reaches the leaderboard until pushAccomplishments. Two hen wins
     * scoring 5 and 7 leave henScore at 12.
     */
    public void submitWinScore(boolean hensWon, int score) {
        if (hensWon) {
            mOutbox.henScore += score;
        } else {
            mOutbox.foxScore += score;
        }
    }

    /**
     * Reads the player's all-time public score and submits that plus the new amount, so the
     * leaderboard keeps a running total; a pending 12 on an existing 40 submits 52. A submit only
     * happens after a successful load.
     */
    private void submitLeaderboardScore(final String leaderboard_id, final int score) {
        //Get the current leaderboard score
        mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(leaderboard_id,
                LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        long finalScore = score;
                        // With no existing entry the pending amount is submitted on its own.
                        if (leaderboardScoreAnnotatedData != null && leaderboardScoreAnnotatedData.get() != null) {
                            // Add the score already on the leaderboard
                            long currentScore = leaderboardScoreAnnotatedData.get().getRawScore();
                            finalScore += currentScore;
                        }
                        //Submit the score to the leaderboard
                        mLeaderboardsClient.submitScore(leaderboard_id, finalScore);
                    }
                });
    }

    /**
     * Same guard and error path as onShowLeaderboards, using the achievements list screen.
     */
    public void onShowAchievements() {
        if (!isConnected() || !isSignedIn()) return;

        mAchievementsClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent, RC_UNUSED);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        handleException(e, activity.getString(R.string.achievements_exception));
                    }
                });
    }

    /**
     * Counts one win for the winning side; the amount is applied to the incremental achievements
     * on the next push.
     */
    public void incrementAchievements(boolean hensWon) {
        if (hensWon) mOutbox.henWins++;
        else mOutbox.foxWins++;
    }

    /**
     * Order defines the meaning of each index in the boolean array passed to unlockAchievements.
     */
    public static final int[] achievementsRsID = {
            R.string.achievement_win_clean_game_as_hens,
            R.string.achievement_win_trap_game_as_hens,
            R.string.achievement_win_20_to_1,
            R.string.achievement_win_hard_fox_game,
            R.string.achievement_win_hard_hen_game
    };

    /**
     * Copies the flags only when the lengths match exactly; any other length is ignored. A false
     * entry clears a pending flag that has not yet been pushed.
     */
    public void unlockAchievements(boolean[] achievements) {
        if (mOutbox.achievements.length == achievements.length) {
            for (int i = 0; i < achievements.length; i++) {
                mOutbox.achievements[i] = achievements[i];
            }
        }
    }

    /**
     * Exceptions that are not ApiException get status 0, which shows nothing; any other code adds
     * a specific message under a line naming the failed operation.
     */
    private void handleException(Exception e, String operation) {
        int statusCode = 0;
        if (e instanceof ApiException) statusCode = ((ApiException) e).getStatusCode();

        Utils.d(TAG, "handleException: " + statusCode);

        String errorString = null;
        switch (statusCode) {
            case 0:
                // no API status code: nothing to show
                break;
            case GamesClientStatusCodes.INTERNAL_ERROR:
                errorString = activity.getString(R.string.internal_error);
                break;
            case GamesClientStatusCodes.NETWORK_ERROR_OPERATION_FAILED:
                errorString = activity.getString(R.string.network_error_operation_failed);
                break;
            case 26581:
                errorString = activity.getString(R.string.status_multiplayer_error_not_trusted_tester);
                break;
            case 26595:
                errorString = activity.getString(R.string.match_error_already_rematched);
                break;
            default:
                // Unrecognized codes are shown through the library's status code name.
                errorString = activity.getString(R.string.unexpected_status,
                        GamesClientStatusCodes.getStatusCodeString(statusCode));
        }

        if (errorString == null) {
            return;
        }
        // Combines the operation text, numeric status and exception into the first line of the
        // dialog.
        String errorStr = activity.getString(R.string.status_exception_error,
                operation, statusCode, e);

        Utils.showSimpleDialog(activity, errorStr + "\n" + errorString);
    }

    /********************: ACTIVITY RESULT :********************/
    public void onActivityResult(int requestCode, int responseCode,
                                 Intent intent) {
        if (requestCode == RC_SIGN_IN) {

            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                // Throws ApiException when sign-in failed or was cancelled, which leads to the
                // catch branch.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                // A missing message or SIGN_IN_REQUIRED falls back to a generic text; the
                // SIGN_IN_FAILED check comes after, so that message takes precedence.
                if (message == null || apiException.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_REQUIRED) {
                    message = activity.getString(R.string.signin_other_error);
                }
                if (apiException.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_FAILED)
                    message = activity.getString(R.string.update_gpgs);
                onDisconnected();
                Utils.showSimpleDialog(activity, message);
            }
        } else if (requestCode == RC_SELECT_PLAYERS) {
            handleSelectPlayersResult(responseCode, intent);
        } else if (requestCode == RC_INVITATION_INBOX) {
            handleInvitationInboxResult(responseCode, intent);
        } else if (requestCode == RC_WAITING_ROOM) {
            // OK starts the game; leaving or cancelling leaves the room; any other result code is
            // ignored.
            if (responseCode == Activity.RESULT_OK) {
                // player wants to start playing
                Utils.d(TAG, "Starting game (waiting room returned OK).");
                startGame();
            } else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                // player indicated that they want to leave the room
                leaveRoom();
            } else if (responseCode == Activity.RESULT_CANCELED) {
                // Dialog was cancelled (user pressed back key, for instance). In our game,
                // this means leaving the room too.
                leaveRoom();
            }
        }
    }

    /**
     * A cancelled picker returns to the main screen; otherwise a room is created with the chosen
     * invitees and any auto-match slots.
     */
    private void handleSelectPlayersResult(int response, Intent data) {
        if (response != Activity.RESULT_OK) {
            Utils.d(TAG, "*** select players UI cancelled, " + response);
            showScreen(SCREEN_MAIN);
            return;
        }

        Utils.d(TAG, "Select players UI succeeded.");

        // get the invitee list
        ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
        Utils.d(TAG, "Invitee count: " + invitees.size());

        // get the automatch criteria
        Bundle autoMatchCriteria = null;
        int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
        int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
        // Criteria are added only when the picker reported auto-match slots; picking one named
        // friend gives 0 and 0, so none are set.
        if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
            Utils.d(TAG, "Automatch criteria: " + autoMatchCriteria);
        }

        // create the room
        Utils.d(TAG, "Creating room...");
        showScreen(SCREEN_LOADING);
        Utils.keepScreenOn(activity, true);

        // Build the room config:
        RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(mRoomUpdateCallback)
                .addPlayersToInvite(invitees)
                .setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
                .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback);

        if (autoMatchCriteria != null) {
            roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        }

        mRoomConfig = roomConfigBuilder.build();

        // The result arrives in onRoomCreated, the same path as a quick game.
        mRealTimeMultiplayerClient.create(mRoomConfig);
        Utils.d(TAG, "Room created, waiting for it to be ready...");
    }

    /**
     * A cancelled inbox returns to the main screen; a selected invitation is accepted.
     */
    private void handleInvitationInboxResult(int response, Intent data) {
        if (response != Activity.RESULT_OK) {
            Utils.d(TAG, "*** invitation inbox UI cancelled, " + response);
            showScreen(SCREEN_MAIN);
            return;
        }

        Utils.d(TAG, "Invitation inbox UI succeeded.");
        Invitation inv = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);

        // accept invitation
        if (inv != null) {
            acceptInviteToRoom(inv.getInvitationId());
        }
    }

    void acceptInviteToRoom(String invId) {
        // accept the invitation
        Utils.d(TAG, "acceptInviteToRoom: " + invId);
        // A null ID, missing connection or missing sign-in makes this a no-op, with no message
        // shown.
        if (invId != null && isConnected() && isSignedIn()) {
            mRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
                    .setInvitationIdToAccept(invId)
                    .setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
                    .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
                    .build();
            showScreen(SCREEN_LOADING);
            Utils.keepScreenOn(activity, true);
            // Marks that this device joined by invitation rather than creating the room.
            roomJoined = true;

            // Only success is logged here; the join status itself is delivered to onJoinedRoom.
            mRealTimeMultiplayerClient.join(mRoomConfig)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Utils.d(TAG, "Room Joined Successfully!");
                        }
                    });

        }
    }

    void showWaitingRoom(Room room) {
        Utils.d(TAG, "showWaitingRoom()");
        // Skipped silently when not connected, leaving whatever screen is current.
        if (isConnected() && isSignedIn()) {
            // the game can start once 2 players are connected
            mRealTimeMultiplayerClient.getWaitingRoomIntent(room, 2)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // The waiting room's result is handled under RC_WAITING_ROOM in
                            // onActivityResult.
                            activity.startActivityForResult(intent, RC_WAITING_ROOM);
                        }
                    })
                    .addOnFailureListener(createFailureListener("There was a problem getting the waiting room!"));
        }
    }

    // Show the invitation popup
    public void askToAcceptInvitation(Invitation invitation) {

        // Not cancelable, so the user must choose accept or decline.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialog);
        builder.setTitle(activity.getString(R.string.invitation));
        builder.setMessage(invitation.getInviter().getDisplayName() + " " + activity.getString(R.string.is_inviting_you));
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.accept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //Accept the game
                acceptInviteToRoom(mIncomingInvitationId);
                // Set after join is requested; onRoomConnected reads it when the room is fully
                // connected, which happens asynchronously later.
                startGame = true;
            }
        });
        builder.setNegativeButton(activity.getString(R.string.decline), new DialogInterface.OnClickListener() {
            // Declining only closes the dialog; the invitation itself is left untouched.
            public void onClick(DialogInterface dialog, int id) {
                //Cancel the game request
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /********************: INVITATIONS CLIENT :********************/
    private InvitationCallback mInvitationCallback = new InvitationCallback() {
        @Override
        public void onInvitationReceived(@NonNull Invitation invitation) {
            Utils.d(TAG, "onInvitationReceived: " + invitation.getInviter().getDisplayName());

            mIncomingInvitationId = invitation.getInvitationId();

            if (listener != null && listener.onInvitationReceived(invitation)) {
                askToAcceptInvitation(invitation);
            }
        }

        @Override
        public void onInvitationRemoved(@NonNull String invId) {
            Utils.d(TAG, "onInvitationRemoved() id: " + invId);

            // Clears the stored ID only when the removed invitation is the one being held.
            if (mIncomingInvitationId != null && mIncomingInvitationId.equals(invId)) {
                mIncomingInvitationId = null;
            }
        }
    };

    /**
     * Builds a listener that reports the failure through handleException with the given operation
     * text.
     */
    private OnFailureListener createFailureListener(final String string) {
        return new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                handleException(e, string);
            }
        };
    }

    /**
     * Shared by every failed room callback: shows the problem dialog, then returns to the main
     * screen.
     */
    private void showGameError() {
        Utils.showSimpleDialog(activity, activity.getString(R.string.game_problem));
        showScreen(SCREEN_MAIN);
    }


    /********************: UPDATE CALLBACK :********************/

    private void updateRoom(Room room) {
        // A null room keeps the previous participant list, which is still sent to the listener if
        // one exists.
        Utils.d(TAG, "updateRoom()");
        if (room != null) {
            mParticipants = room.getParticipants();
        }
        if (mParticipants != null && listener != null) {
            listener.onParticipantsChanged(mParticipants);
        }
    }

    private void showScreen(int screen) {
        Utils.d(TAG, "showScreen(" + screen + ")");
        if (listener != null)
            listener.showScreen(screen);
    }

    /**
     * Returns the stored list itself, the same list the room callbacks replace.
     */
    public ArrayList<Participant> getParticipants() {
        return mParticipants;
    }

    /**
     * Returns the name of the first joined participant other than the local player, or an empty
     * string when there is none.
     */
    public String getOpponent() {
        for (Participant p : mParticipants) {
            if (!p.getParticipantId().equals(mMyId) && p.getStatus() == Participant.STATUS_JOINED) {
                return p.getDisplayName();
            }
        }
        return "";
    }

    public String getMyID() {
        return mMyId;
    }

    /**
     * Returns "?" when signed out; while signed in it can still be null until the current-player
     * lookup completes.
     */
    public String getMyName() {
        if (isSignedIn()) {
            return mPlayerName;
        } else {
            return "?";
        }
    }

    /**
     * Returns null for an ID not in the current list, which makes the message listener drop that
     * message.
     */
    private Participant getParticipant(String id) {
        for (Participant p : mParticipants) {
            if (p.getParticipantId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Sends the latest participants before onStartGame so the host can assign sides first;
     * clearing the flag stops a later onRoomConnected from starting the game again.
     */
    private void startGame() {
        if (listener != null) {
            listener.onParticipantsChanged(mParticipants);
            listener.onStartGame();
        }
        startGame = false;
    }

    /**
     * Defaults to reliable delivery.
     */
    public void sendMessage(String message) {
        sendMessage(message, true);
    }

    /**
     * Sends to every joined participant except the local player, which in a two-player room is one
     * send. Reliable sends report a token; unreliable ones do not report delivery. Nothing is sent
     * when not connected or signed in.
     */
    public void sendMessage(String message, boolean delivered) {
        if (isConnected() && isSignedIn()) {
            Utils.d(TAG, "sendMessage: " + message);
            for (Participant p : mParticipants) {
                if (p.getParticipantId().equals(mMyId)) continue;
                if (p.getStatus() != Participant.STATUS_JOINED) continue;
                if (delivered) {
                    mRealTimeMultiplayerClient.sendReliableMessage(
                                    Utils.convertStringToBytes(message),
                                    mRoomId,
                                    p.getParticipantId(),
                                    new RealTimeMultiplayerClient.ReliableMessageSentCallback() {
                                        @Override
                                        public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId) {

                                        }
                                    })
                            .addOnSuccessListener(new OnSuccessListener<Integer>() {
                                @Override
                                public void onSuccess(Integer tokenId) {
                                    Utils.d(TAG, "Created a reliable message with tokenId: " + tokenId);
                                }
                            });
                } else {
                    mRealTimeMultiplayerClient.sendUnreliableMessage(
                            Utils.convertStringToBytes(message),
                            mRoomId, p.getParticipantId());
                }
            }
        }
    }

    /**
     * Converts incoming bytes back to a string and forwards it with its sender; messages from
     * participants not in mParticipants, or arriving after the listener is cleared, are dropped.
     */
    OnRealTimeMessageReceivedListener mOnRealTimeMessageReceivedListener = new OnRealTimeMessageReceivedListener() {
        @Override
        public void onRealTimeMessageReceived(@NonNull RealTimeMessage realTimeMessage) {
            byte[] b = realTimeMessage.getMessageData();
            String senderId = realTimeMessage.getSenderParticipantId();
            String message = Utils.convertBytesToString(b);
            Utils.d(TAG, "onRealTimeMessageReceived: " + message);
            Participant sender = getParticipant(senderId);
            if (listener != null && sender != null) {
                listener.onUpdateReceived(sender, message);
            }
        }
    };

}
