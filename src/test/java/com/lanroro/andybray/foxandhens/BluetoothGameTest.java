/*
 * Drives the Bluetooth screens through Robolectric's shadow adapter, devices and sockets, with the
 * test as the remote phone: it writes bytes into the app-side socket's input feeder and drains
 * what the app wrote from its output sink. Each game test walks from the launcher to GameActivity
 * using the intent the previous screen produced, then waits with TestSupport.waitUntil because the
 * app's socket is read on BluetoothService's background thread. Messages are framed as ~n~ player
 * name, ~p~ rules JSON, ~m~ move as from-row,from-col,to-row,to-col and ~c~ chat line.
 */
package com.lanroro.andybray.foxandhens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanroro.andybray.foxandhens.Bluetooth.DeviceListActivity;
import com.lanroro.andybray.foxandhens.GameEngine.GameBoard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/** Two phones over Bluetooth: this app on one side, the test playing the other phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BluetoothGameTest {
    /**
     * The same default adapter that BluetoothService and the screens fetch, so settings made on
     * its shadow here are what the app sees.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothDevice remote;
    /**
     * Everything read from the app so far; read() appends to it because each read drains the sink,
     * so later checks still see earlier messages.
     */
    private String received = "";

    @Before
    public void setUp() {
        TestSupport.freshDatabase();
        TestSupport.saveSettings(false);
        // The adapter starts enabled; the test about the enable prompt turns it off again itself.
        shadowOf(adapter).setEnabled(true);
        remote = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(remote).setName("Bob's phone");
        // A single bonded device is why the device list shows exactly one row before any scan.
        shadowOf(adapter).setBondedDevices(Collections.singleton(remote));
    }

    @Test
    public void hostWaitsSendsNameAndRulesPlaysChatsAndFallsBackWhenTheJoinerLeaves() throws Exception {
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        TwoPlayerBluetoothActivity bt = bluetoothScreen("Alice");
        bt.findViewById(R.id.btnHost).performClick();
        Intent intent = shadowOf(bt).getNextStartedActivity();
        // Hosting starts GameActivity with player mode 3 and Bluetooth game mode 1; joining from
        // the device list uses mode 2.
        assertEquals(3, intent.getIntExtra("player.mode", 0));
        assertEquals(1, intent.getIntExtra("btgame.mode", 0));
        GameActivity game = TestSupport.start(GameActivity.class, intent);
        assertEquals(game.getString(R.string.bt_wait_for_join), TestSupport.dialogMessage());
        TestSupport.screenshot(game, "bt_host_waiting");

        Object helper = ReflectionHelpers.getField(game, "bluetoothHelper");
        // The listening socket is taken from the service by reflection so the test can connect to
        // it as the remote phone.
        BluetoothServerSocket server = ReflectionHelpers.getField(
                ReflectionHelpers.getField(helper, "mBluetoothService"), "mServerSocket");
        // deviceConnected makes the service thread's pending accept return, and gives back the
        // app-side socket that the test then feeds and reads.
        BluetoothSocket s = shadowOf(server).deviceConnected(remote);
        // The host sends its own name as soon as the joiner connects, before the start button of
        // the dialog is pressed.
        TestSupport.waitUntil(() -> read(s).contains("~n~Alice"));
        assertEquals(game.getString(R.string.start),
                TestSupport.dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The rules go out only after the host presses start, as a JSON object that begins with
        // the HOST field.
        assertTrue(read(s).contains("~p~{\"HOST\":1,"));

        TestSupport.tap(game, 3, 3);
        TestSupport.tap(game, 4, 3);
        // A move is sent as soon as the hen lands, so it is the latest thing in the stream; here
        // the hen at row 3, column 3 stepped to row 4.
        assertTrue(read(s).endsWith("~m~3,3,4,3"));
        GameBoard board = TestSupport.board(game);
        TestSupport.waitUntil(() -> game.canMove);
        // A fox move from the other phone is played on this board and hands the turn back, which
        // is why the wait checks both the fox at 5,2 and canMove.
        send(s, "~m~4,2,5,2");
        TestSupport.waitUntil(() -> board.getCell(5, 2).isFox() && game.canMove);
        send(s, "~c~Bob > hi");
        TestSupport.waitUntil(() -> chat(game).contains("Bob > hi"));
        TestSupport.screenshot(game, "bt_host_playing");

        // Closing the feeder ends the app's input stream, so the service's read loop gets end of
        // stream and reports the lost connection, after which the game drops back to single
        // player.
        shadowOf(s).getInputStreamFeeder().close();
        TestSupport.waitUntil(game::isSinglePlayerMode);
        assertEquals(game.getString(R.string.bt_disconnected), TestSupport.dialogMessage());
    }

    @Test
    public void joinerPicksAScannedDeviceSendsItsNameAndStartsOnTheHostsRules() throws Exception {
        adapter.setName("My phone");
        DeviceListActivity list = deviceList("Carol");
        // The device list shows this phone's own adapter name above the list.
        assertEquals("My phone", ((TextView) list.findViewById(R.id.this_device)).getText().toString());
        ListView devices = list.findViewById(R.id.device_list);
        assertEquals(1, devices.getChildCount());

        list.findViewById(R.id.btn_scan).performClick();
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION};
        // Pressing scan first asks for coarse location, and discovery must wait until the result
        // callback says it was granted.
        assertEquals(location[0], shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(adapter.isDiscovering());   // not before the user allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // Request code 5 is the code the device list passes back to its own callback here; the
        // grant is made on the application before the callback so a permission check inside it
        // passes.
        list.onRequestPermissionsResult(5, location, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(adapter.isDiscovering());
        BluetoothDevice found = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(found).setName("Dave's phone");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        TestSupport.waitUntil(() -> devices.getChildCount() == 2);
        TestSupport.screenshot(list, "bt_device_list");
        adapter.cancelDiscovery();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        TestSupport.idle();
        // After the finished broadcast the scan button is usable again and the list does not
        // restart discovery by itself.
        assertFalse(adapter.isDiscovering());   // the scan is over, and not started again
        assertTrue(list.findViewById(R.id.btn_scan).isEnabled());

        // Row 1 is the newly found device; row 0 is the bonded one from setUp.
        devices.performItemClick(devices.getChildAt(1), 1, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("btgame.mode", 0));
        assertEquals(found, intent.getParcelableExtra("bluetooth.device"));
        // The test reads and feeds this socket as the host's side of the app's connection to the
        // chosen device, so it is created before GameActivity starts connecting.
        BluetoothSocket s = found.createRfcommSocketToServiceRecord(UUID.randomUUID());
        GameActivity game = TestSupport.start(GameActivity.class, intent);
        TestSupport.waitUntil(() -> read(s).contains("~n~Carol"));
        // Until the host's rules arrive the joiner only shows a waiting line in the chat and
        // cannot move.
        TestSupport.waitUntil(() -> chat(game).contains(game.getString(R.string.waiting_for_host)));

        send(s, "~n~Alice");
        // The host's name first lands on the hens label and moves once the rules decide which side
        // each phone plays.
        TestSupport.waitUntil(() -> ((TextView) game.findViewById(R.id.textHens)).getText().toString().equals("Alice"));
        send(s, "~p~{\"HOST\":0}");
        // canMove turns true only after the rules message, since the joiner starts on the host's
        // rules.
        TestSupport.waitUntil(() -> game.canMove);
        // The host plays foxes, so this phone plays the hens, which move first
        assertEquals("Carol", ((TextView) game.findViewById(R.id.textHens)).getText().toString());
        assertEquals("Alice", ((TextView) game.findViewById(R.id.textFox)).getText().toString());
        TestSupport.tap(game, 3, 3);
        TestSupport.tap(game, 4, 3);
        assertTrue(TestSupport.board(game).getCell(4, 3).isHen());
        assertTrue(read(s).endsWith("~m~3,3,4,3"));
        TestSupport.screenshot(game, "bt_joiner_playing");
    }

    @Test
    public void bluetoothTurnedOnAtItsPromptGoesOnToTheDeviceList() {
        shadowOf(adapter).setEnabled(false);
        TwoPlayerBluetoothActivity bt = bluetoothScreen("Carol");
        bt.findViewById(R.id.btnJoin).performClick();
        Intent prompt = shadowOf(bt).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        // Nothing but the enable prompt is started while Bluetooth is off.
        assertNull(shadowOf(bt).getNextStartedActivity());

        shadowOf(adapter).setEnabled(true);
        // Returning RESULT_OK from the prompt is what lets the join continue to the device list
        // without another tap.
        shadowOf(bt).receiveResult(prompt, Activity.RESULT_OK, null);
        TestSupport.idle();
        assertEquals(bt.getString(R.string.bt_enable_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(DeviceListActivity.class.getName(),
                shadowOf(bt).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingTheWaitAfterTheGameScreenClosedIsHarmless() {
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        TwoPlayerBluetoothActivity bt = bluetoothScreen("Alice");
        bt.findViewById(R.id.btnHost).performClick();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, shadowOf(bt).getNextStartedActivity()).setup();
        // The game screen is destroyed while its waiting dialog is still up, and that dialog's
        // cancel button is then pressed.
        game.pause().stop().destroy();
        TestSupport.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // The cancel must close the dialog and not throw, even though its activity is gone.
        assertFalse(TestSupport.dialog().isShowing());
    }

    @Test
    public void withoutBluetoothJoiningStartsNothing() {
        // With Bluetooth reported as unsupported, the join button starts neither the enable prompt
        // nor the device list.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        TwoPlayerBluetoothActivity bt = bluetoothScreen("Carol");
        bt.findViewById(R.id.btnJoin).performClick();
        assertNull(shadowOf(bt).getNextStartedActivity());
    }

    @Test
    public void failedConnectionFallsBackToSinglePlayer() throws Exception {
        DeviceListActivity list = deviceList("Carol");
        ListView devices = list.findViewById(R.id.device_list);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        BluetoothSocket s = remote.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // blockConnect holds the service thread inside connect, so the connecting dialog can be
        // checked while the attempt is still running.
        shadowOf(s).blockConnect();
        GameActivity game = TestSupport.start(GameActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals(game.getString(R.string.bt_connecting_to_host), TestSupport.dialogMessage());
        // The socket is closed before connect is released so that the attempt ends in failure; the
        // service then reports a failed connection instead of a connected one.
        s.close();
        shadowOf(s).unblockConnect();
        // A failed join leaves the game in single-player mode and shows the failure message in the
        // dialog.
        TestSupport.waitUntil(game::isSinglePlayerMode);
        assertEquals(game.getString(R.string.bt_conn_failed), TestSupport.dialogMessage());
        TestSupport.screenshot(game, "bt_connection_failed");
    }

    /** Launcher, "Two players", "Bluetooth", and the player's name typed in. */
    private static TwoPlayerBluetoothActivity bluetoothScreen(String name) {
        // TestSupport opens the two-player menu from the launcher and presses the given button;
        // the name must be typed before host or join is pressed.
        TwoPlayerBluetoothActivity bt = TestSupport.fromTwoPlayerMenu(R.id.btnBluetooth, TwoPlayerBluetoothActivity.class);
        ((EditText) bt.findViewById(R.id.editName)).setText(name);
        return bt;
    }

    private static DeviceListActivity deviceList(String name) {
        TwoPlayerBluetoothActivity bt = bluetoothScreen(name);
        // Join goes straight to the device list here because setUp left the adapter enabled.
        bt.findViewById(R.id.btnJoin).performClick();
        return TestSupport.start(DeviceListActivity.class, shadowOf(bt).getNextStartedActivity());
    }

    private static void send(BluetoothSocket s, String message) throws IOException {
        // The input feeder is what the app's socket reads from, so bytes written here reach the
        // app as if the other phone had sent them.
        OutputStream out = shadowOf(s).getInputStreamFeeder();
        out.write(message.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Everything the app has sent to the other phone so far. */
    private String read(BluetoothSocket s) {
        try {
            InputStream in = shadowOf(s).getOutputStreamSink();
            // Only the bytes already available are read, so the call does not block when the app
            // has sent nothing new.
            byte[] b = new byte[in.available()];
            int n = in.read(b);
            // Math.max keeps a -1 return from the read from becoming a negative length; with no
            // new bytes nothing is appended.
            received += new String(b, 0, Math.max(n, 0), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return received;
    }

    /** The lines the chat list shows on screen. */
    private static String chat(GameActivity game) {
        StringBuilder text = new StringBuilder();
        // Only rows the list has laid out as children are counted, so lines scrolled out of view
        // are missed.
        for (int i = 0; i < game.listChat.getChildCount(); i++) {
            TextView row = game.listChat.getChildAt(i).findViewById(R.id.id_text);
            text.append(row.getText()).append('\n');
        }
        return text.toString();
    }
}
