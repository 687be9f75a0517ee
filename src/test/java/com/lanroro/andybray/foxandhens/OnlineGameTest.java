/*
 * Plays online games between Ann, signed in on the device through the lobby screen, and Bob, a
 * second account the test drives directly through the Games clients. Every room Bob creates or
 * joins is built by bob(), which appends each message he receives to bobGot as UTF-8 text and,
 * through bobRooms, keeps his connected room in bobRoom, so tests can read what Ann's game sent
 * and reply with bobSends. Screens the lobby starts for a result, such as sign-in, the player
 * picker or the waiting room, are answered by action name with answer, and assertGameStarted then
 * checks the intent that launches GameActivity. setUp resets StandInServer, signs out and clears
 * GooglePlayHelper's static instance, so no account or room carries over between tests.
 */
package com.lanroro.andybray.foxandhens;

import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.StandInServer;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.lanroro.andybray.foxandhens.GameEngine.GameBoard;
import com.lanroro.andybray.foxandhens.GooglePlay.GooglePlayHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Online play through Google Play Games: Ann on the device, Bob a second player played by the test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class OnlineGameTest {
    /**
     * Bob's account; its id picks him as the opponent and his clients are reached through it.
     */
    private static final GoogleSignInAccount BOB = new GoogleSignInAccount("Bob");
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Messages Bob received, decoded as UTF-8, in arrival order; the first is the parameters Ann's
     * game sends.
     */
    private final List<String> bobGot = new ArrayList<>();
    /**
     * Bob's latest config and connected room; leave and bobSends need both, and bobRoom stays null
     * until onRoomConnected runs.
     */
    private RoomConfig bobConfig;
    private Room bobRoom;

    /**
     * Only onRoomConnected keeps anything: it stores the room so tests can check it is connected
     * and address Ann by participant id.
     */
    private final RoomUpdateCallback bobRooms = new RoomUpdateCallback() {
        public void onRoomCreated(int status, Room room) {}
        public void onJoinedRoom(int status, Room room) {}
        public void onLeftRoom(int status, String roomId) {}
        public void onRoomConnected(int status, Room room) { bobRoom = room; }
    };

    /** Bob accepts every invitation. */
    private final InvitationCallback bobAccepts = new InvitationCallback() {
        public void onInvitationReceived(Invitation inv) {
            // Builds a config accepting this invitation id and joins with it; keeping it in
            // bobConfig lets a test leave the room later.
            bobConfig = bob().setInvitationIdToAccept(inv.getInvitationId()).build();
            Games.getRealTimeMultiplayerClient(ctx, BOB).join(bobConfig);
        }
        public void onInvitationRemoved(String id) {}
    };

    @Before
    public void setUp() {
        TestSupport.freshDatabase();
        TestSupport.saveSettings(false);
        StandInServer.reset();
        // Signing out and clearing the helper's cached static instance through reflection make
        // each test open the lobby signed out.
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        ReflectionHelpers.setStaticField(GooglePlayHelper.class, "instance", null);
    }

    @Test
    public void signingInAndOutSwitchesTheButtons() throws Exception {
        TwoPlayerOnlineActivity lobby = lobby();
        assertSignedIn(lobby, false);
        // Answering the sign-in screen with OK hides the sign-in button and shows and enables the
        // other five; signing out reverses it.
        signIn(lobby);
        assertSignedIn(lobby, true);
        TestSupport.screenshot(lobby, "online_lobby");
        lobby.findViewById(R.id.btnSignout).performClick();
        TestSupport.idle();
        assertSignedIn(lobby, false);
    }

    @Test
    public void quickGameSendsParamsAndMovesAndShowsTheOtherPlayersMoveAndChat() throws Exception {
        GameActivity game = quickGame();
        // Ann asked for the quick game, so she hosts, and the first message Bob gets is the
        // parameters string behind the ~p~ prefix.
        assertTrue(game.isHostMode());
        assertEquals("~p~" + GameActivity.gameParams.toSendString(), bobGot.get(0));

        // Two taps, from (3,3) to (4,3), go out as one ~m~ message with the from and to cells in
        // tap order.
        TestSupport.tap(game, 3, 3);
        TestSupport.tap(game, 4, 3);
        assertEquals("~m~3,3,4,3", bobGot.get(bobGot.size() - 1));
        TestSupport.waitUntil(() -> game.canMove);

        // Bob's move from (4,2) to (5,2) must put a fox on (5,2), and his ~c~ message must show as
        // the last chat line without its prefix.
        bobSends("~m~4,2,5,2");
        bobSends("~c~Bob > hi");
        assertTrue(TestSupport.board(game).getCell(5, 2).isFox());
        assertEquals("Bob > hi", lastChatLine(game));
        TestSupport.screenshot(game, "online_game");
    }

    @Test
    public void aWinPushesTheScoreAndAchievementsToPlayGames() throws Exception {
        GameActivity game = quickGame();
        GameBoard board = TestSupport.board(game);
        // TestSupport plays the hens through to a win; the wait covers both the game ending and
        // the board taking input again.
        TestSupport.hensMoveHome(game);
        TestSupport.waitUntil(() -> board.isGameOver() && game.canMove);

        GoogleSignInAccount ann = GoogleSignIn.getLastSignedInAccount(ctx);
        // Ann's all-time public score on the hen-wins board must equal the score gameParams gives
        // a hens win.
        LeaderboardScore score = Games.getLeaderboardsClient(ctx, ann)
                .loadCurrentPlayerLeaderboardScore(game.getString(R.string.leaderboard_hen_wins),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).getResult().get();
        assertEquals(GameActivity.gameParams.getLeaderboardScore(true), score.getRawScore());
        AchievementsClient achievements = Games.getAchievementsClient(ctx, ann);
        // After this first win the ten-wins achievement has one step and the clean-game
        // achievement is unlocked.
        assertEquals(1, achievements.getSteps(game.getString(R.string.achievement_win_10_games_as_hens)));
        assertTrue(achievements.isUnlocked(game.getString(R.string.achievement_win_clean_game_as_hens)));
    }

    @Test
    public void whenTheOtherPlayerLeavesTheGameFallsBackToSinglePlayer() throws Exception {
        GameActivity game = quickGame();
        // Bob leaving the room must show the disconnected message and switch Ann's game to
        // single-player mode so she can go on.
        Games.getRealTimeMultiplayerClient(ctx, BOB).leave(bobConfig, bobRoom.getRoomId());
        TestSupport.idle();
        assertEquals(game.getString(R.string.game_disconnected), TestSupport.dialogMessage());
        assertTrue(game.isSinglePlayerMode());
    }

    @Test
    public void invitingAPlayerWhoAcceptsStartsTheGameAsHost() throws Exception {
        TwoPlayerOnlineActivity lobby = signIn(lobby());
        // Registered before Ann invites, so Bob's callback sees the invitation and joins at once.
        Games.getInvitationsClient(ctx, BOB).registerInvitationCallback(bobAccepts);
        lobby.findViewById(R.id.btnInvite).performClick();
        TestSupport.idle();
        // The player picker is answered with Bob's id under EXTRA_PLAYER_IDS; his callback then
        // joins and his room connects.
        ArrayList<String> ids = new ArrayList<>(List.of(BOB.getId()));
        answer(lobby, "standin.SELECT_OPPONENTS", new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, ids));
        assertNotNull("Bob is in a connected room", bobRoom);
        // Answering the waiting room with OK starts the game with Ann as host.
        answer(lobby, "standin.WAITING_ROOM", null);
        assertGameStarted(lobby, GameCommsBaseActivity.HOST_MODE);
    }

    @Test
    public void anInvitationAcceptedFromTheDialogOrTheInboxStartsTheGameAsGuest() throws Exception {
        TwoPlayerOnlineActivity lobby = signIn(lobby());
        // Bob's invitation reaches Ann in the lobby as a dialog whose positive button reads
        // Accept; accepting starts the game with Ann joining.
        bobInvitesAnn();
        assertEquals(lobby.getString(R.string.accept), TestSupport.dialog().getButton(BUTTON_POSITIVE).getText().toString());
        TestSupport.clickDialog(BUTTON_POSITIVE);
        assertGameStarted(lobby, GameCommsBaseActivity.JOIN_MODE);

        // Bob leaves and bobRoom is cleared, so the later assertNotNull proves the second
        // invitation connected a new room.
        Games.getRealTimeMultiplayerClient(ctx, BOB).leave(bobConfig, bobRoom.getRoomId());
        bobRoom = null;
        bobInvitesAnn();
        lobby.findViewById(R.id.btnSeeInvitations).performClick();
        TestSupport.idle();
        // The inbox intent is only peeked, so answer() can still take it; the invitation it lists
        // is returned as the chosen one.
        Intent inbox = shadowOf(lobby).peekNextStartedActivityForResult().intent;
        Invitation inv = inbox.<Invitation>getParcelableArrayListExtra("invitations").get(0);
        answer(lobby, "standin.INVITATION_INBOX", new Intent().putExtra(Multiplayer.EXTRA_INVITATION, inv));
        assertNotNull("Bob's room is connected", bobRoom);
        answer(lobby, "standin.WAITING_ROOM", null);
        assertGameStarted(lobby, GameCommsBaseActivity.JOIN_MODE);
    }

    @Test
    public void achievementsAndLeaderboardsOpenTheirScreens() throws Exception {
        TwoPlayerOnlineActivity lobby = signIn(lobby());
        lobby.findViewById(R.id.btnAchievements).performClick();
        TestSupport.idle();
        // Each button must start its Play Games screen for a result, checked by action.
        assertEquals("standin.ACHIEVEMENTS", shadowOf(lobby).getNextStartedActivityForResult().intent.getAction());
        lobby.findViewById(R.id.btnLeaderboard).performClick();
        TestSupport.idle();
        assertEquals("standin.LEADERBOARDS", shadowOf(lobby).getNextStartedActivityForResult().intent.getAction());
    }

    /** Launcher -> two players -> internet. */
    private static TwoPlayerOnlineActivity lobby() {
        // Launcher, then the two-player menu, then the internet button; the lobby opens signed
        // out.
        return TestSupport.fromTwoPlayerMenu(R.id.btnInternet, TwoPlayerOnlineActivity.class);
    }

    private static TwoPlayerOnlineActivity signIn(TwoPlayerOnlineActivity lobby) {
        lobby.findViewById(R.id.btnSignIn).performClick();
        TestSupport.idle();
        // The sign-in result carries the name Ann; later calls read her account back with
        // getLastSignedInAccount.
        answer(lobby, "standin.SIGN_IN", new Intent().putExtra("name", "Ann"));
        return lobby;
    }

    /** Ann asks for a quick game, Bob is matched with her, and she starts the game as host. */
    private GameActivity quickGame() throws Exception {
        TwoPlayerOnlineActivity lobby = signIn(lobby());
        lobby.findViewById(R.id.btnQuickGame).performClick();
        TestSupport.idle();
        // The auto-match criteria ask for at least and at most one opponent with a bit mask of 0;
        // Bob creates his room after Ann has asked, so they are matched before her waiting room is
        // answered.
        bobConfig = bob().setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0)).build();
        Games.getRealTimeMultiplayerClient(ctx, BOB).create(bobConfig);
        TestSupport.idle();
        answer(lobby, "standin.WAITING_ROOM", null);
        Intent play = assertGameStarted(lobby, GameCommsBaseActivity.HOST_MODE);
        // The lobby only records the launch intent, so the game is started from it here and its
        // new-game dialog accepted.
        GameActivity game = TestSupport.start(GameActivity.class, play);
        TestSupport.clickDialog(BUTTON_POSITIVE);
        return game;
    }

    private RoomConfig.Builder bob() {
        return RoomConfig.builder(bobRooms)
                .setOnMessageReceivedListener(m -> bobGot.add(new String(m.getMessageData(), UTF_8)));
    }

    private void bobInvitesAnn() {
        bobConfig = bob().addPlayersToInvite(List.of(GoogleSignIn.getLastSignedInAccount(ctx).getId())).build();
        Games.getRealTimeMultiplayerClient(ctx, BOB).create(bobConfig);
        TestSupport.idle();
    }

    private void bobSends(String message) {
        // Reliable messages go to a participant, so Ann's participant id in Bob's room is looked
        // up from her account id.
        String ann = bobRoom.getParticipantId(GoogleSignIn.getLastSignedInAccount(ctx).getId());
        Games.getRealTimeMultiplayerClient(ctx, BOB)
                .sendReliableMessage(message.getBytes(UTF_8), bobRoom.getRoomId(), ann, null);
        TestSupport.idle();
    }

    /** Answers with RESULT_OK the last screen started for a result, which must have this action. */
    private static void answer(Activity activity, String action, Intent data) {
        // Takes, and so removes, the next started-for-result intent; a wrong action fails at once
        // rather than answering the wrong screen.
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, asked.intent.getAction());
        // data may be null, as for the waiting room.
        shadowOf(activity).receiveResult(asked.intent, RESULT_OK, data);
        TestSupport.idle();
    }

    /** The last screen started with a class (skipping Play Games screens) is an online game in this mode. */
    private static Intent assertGameStarted(Activity lobby, int mode) {
        // Intents with no component are Play Games screens started by action and are skipped; the
        // loop stops at the first with a component or when none remain, and null then fails.
        Intent play;
        do play = shadowOf(lobby).getNextStartedActivity();
        while (play != null && play.getComponent() == null);
        assertNotNull(play);
        assertEquals(GameActivity.class.getName(), play.getComponent().getClassName());
        // player.mode must be 4 for every online start, whichever side hosts; btgame.mode tells
        // host from guest.
        assertEquals(4, play.getIntExtra("player.mode", 0));
        assertEquals(mode, play.getIntExtra("btgame.mode", 0));
        return play;
    }

    private static void assertSignedIn(Activity lobby, boolean in) {
        // Signed in means the sign-in button gone and each of the five others visible and enabled;
        // signed out is the reverse.
        assertEquals(in ? View.GONE : View.VISIBLE, lobby.findViewById(R.id.btnSignIn).getVisibility());
        for (int id : new int[] {R.id.btnSignout, R.id.btnInvite, R.id.btnSeeInvitations, R.id.btnAchievements, R.id.btnLeaderboard}) {
            assertEquals(in ? View.VISIBLE : View.GONE, lobby.findViewById(id).getVisibility());
            assertEquals(in, lobby.findViewById(id).isEnabled());
        }
    }

    private static String lastChatLine(GameActivity game) {
        ListAdapter chat = game.listChat.getAdapter();
        // Builds a new row view for the last position, so its text can be read even if the list
        // never laid it out.
        View row = chat.getView(chat.getCount() - 1, null, game.listChat);
        return ((TextView) row.findViewById(R.id.id_text)).getText().toString();
    }
}
