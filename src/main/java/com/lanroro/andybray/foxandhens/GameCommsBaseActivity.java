package com.lanroro.andybray.foxandhens;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.lanroro.andybray.foxandhens.Bluetooth.BluetoothHelper;
import com.lanroro.andybray.foxandhens.Bluetooth.BluetoothService;
import com.lanroro.andybray.foxandhens.GameEngine.BoardCell;
import com.lanroro.andybray.foxandhens.GooglePlay.GooglePlayActivity;
import com.lanroro.andybray.foxandhens.GooglePlay.GooglePlayHelper;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

/***
 * Base class for implementing game play with all the game modes.
 */
public class GameCommsBaseActivity extends GooglePlayActivity implements BluetoothHelper.BluetoothHelperListener {
	
	private static final String TAG = "GameCommsBaseActivity";

	public static final String EXTRA_BLUETOOTH_DEVICE = "bluetooth.device";

	public static final String EXTRA_BT_GAME_MODE = "btgame.mode";
	public static final String EXTRA_PLAYER_MODE = "player.mode";
	
	/**
	 * launchMode is only ever set to one of these two values or left at -1 when the intent lacks
	 * the extra; configurePlayMode skips all connection setup unless it is above 0.
	 */
	public static final int HOST_MODE = 1;
	public static final int JOIN_MODE = 2;
	
	private int launchMode;
	private boolean gameActive = false;
	
	// Player mode options
	public static final int TWO_PLAYER_SAME_DEVICE = 1;
	public static final int SINGLE_PLAYER = 2;
	public static final int TWO_PLAYER_BLUETOOTH = 3;
	public static final int TWO_PLAYER_ONLINE = 4;
	public static final int COMPUTER_PLAY = 5;
	
	// Current player mode
	protected int gameMode = SINGLE_PLAYER;
	
	// Alert message priorities
	public static final int MSG_INFO = 2;
	public static final int MSG_WARNING = 3;
	public static final int MSG_ERROR = 4;
	
	// Bluetooth fields
	private BluetoothHelper bluetoothHelper;
	
	// Communication prefixes
	private static final String NAME_PREFIX = "~n~";
	private static final String MOVE_PREFIX = "~m~";
	private static final String CHAT_PREFIX = "~c~";
	private static final String PARAMS_PREFIX = "~p~";

	/**
	 * <code>boolean isHostMode()</code> Do I host the game?
	 */
    public boolean isHostMode() {
		return launchMode == HOST_MODE;
	}

	/**
	 * <code>boolean isTwoPlayerSameDeviceMode()</code> Two player game on the same
	 * device
	 */
	public boolean isTwoPlayerSameDeviceMode() {
		return gameMode == TWO_PLAYER_SAME_DEVICE;
	}

	/**
	 * <code>boolean isSinglePlayerMode()</code> Single player mode is playing
	 * against the device
	 */
	public boolean isSinglePlayerMode() {
		return gameMode == SINGLE_PLAYER;
	}

	/**
	 * <code>boolean isTwoPlayerMode()</code> Two player mode is playing against
	 * a remote player
	 */
	public boolean isTwoPlayerMode() {
		return gameMode == TWO_PLAYER_BLUETOOTH || gameMode == TWO_PLAYER_ONLINE;
	}

	/**
	 * <code>boolean isTwoPlayerBluetoothMode()</code> Two person over Bluetooth
	 */
	public boolean isTwoPlayerBluetoothMode() {
		return gameMode == TWO_PLAYER_BLUETOOTH;
	}

	/**
	 * <code>boolean isTwoPlayerOnlineMode()</code> Two person over internet
	 * using google play
	 */
	public boolean isTwoPlayerOnlineMode() {
		return gameMode == TWO_PLAYER_ONLINE;
	}

	/**
	 * <code>boolean isComputerSelfPlayMode()</code> Two computer players
	 * playing against each other
	 */
	public boolean isComputerSelfPlayMode() {
		return gameMode == COMPUTER_PLAY;
	}	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Stop the Bluetooth helper
		if (bluetoothHelper != null){
			// Stopped before super.onDestroy and nulled, so late sends see no helper.
			bluetoothHelper.stop();
			bluetoothHelper = null;
		}
		super.onDestroy();
	}
	
	/**
	 * <code>isGameActive()</code> Flag if the game is active
	 */
	public boolean isGameActive(){
		return gameActive;
	}
	
	/**
	 * <code>setGameActive(boolean active)</code> Set the game active flag
	 */
	public void setGameActive(boolean active){
		gameActive = active;
	}
	
	protected String opponentsName;
	/**
	 * Expects opponentsName to have been set, by configurePlayMode, a received name or
	 * onStartGame. An empty name is replaced by the "remote" string and kept.
	 */
	protected String getRemotePlayersName() {
		if (opponentsName.isEmpty())
			opponentsName = getResources().getString(R.string.remote);
		return opponentsName;
	}
	
	/**
	 * <code>configurePlayMode()</code> Configures the correct play mode
	 */
	protected void configurePlayMode() {
		// With no extra, the game starts in single-player mode.
		gameMode = getIntent().getIntExtra(EXTRA_PLAYER_MODE, SINGLE_PLAYER);
		if (isTwoPlayerBluetoothMode()) {
			// When the launch extra is missing (-1), no BluetoothHelper is created, so later sends
			// do nothing.
			launchMode = getIntent().getIntExtra(EXTRA_BT_GAME_MODE, -1);
			if (launchMode > 0) {
				gameActive = false;
				bluetoothHelper = new BluetoothHelper(this);
				if (!bluetoothHelper.isBluetoothEnabled()) {
					// Thrown rather than falling back to another mode, so the caller must check
					// Bluetooth before launching.
					throw new RuntimeException("Bluetooth is not enabled.");
				} else {
					// The host listens for an incoming connection. The joiner connects to the
					// device passed in the intent.
					if (launchMode == HOST_MODE) {
						bluetoothHelper.accept();
						bluetoothHelper.showConnectDialog(getResources().getString(R.string.bt_wait_for_join));
					} else {
						BluetoothDevice dev = getIntent().getParcelableExtra(EXTRA_BLUETOOTH_DEVICE);
						bluetoothHelper.connect(dev);
						bluetoothHelper.showConnectDialog(getResources().getString(R.string.bt_connecting_to_host));
					} // end if (launchMode == HOST_MODE)
				}
			}
		} else {
			if (isTwoPlayerOnlineMode()){
				// Online play reads the same launch-mode extra as Bluetooth.
				launchMode = getIntent().getIntExtra(EXTRA_BT_GAME_MODE, -1);
				if (launchMode > 0){
					gameActive = false;
					// Set up for network play
					GooglePlayHelper.getInstance().setup(this, this);
					opponentsName = GooglePlayHelper.getInstance().getOpponent();
					startNewTwoPlayerOnlineGame();
				} // end if (launchMode > 0)
			}
		}
	} // end configurePlayMode()
	
	/**
	 * <code>onPlayerNameReceived()</code> Override this function to do
	 * something when the remote player's name is sent
	 */
	protected void onPlayerNameReceived() {
	}	
	
	/**
	 * <code>onMessageReceived(String msg)</code> Override this function to do
	 * something with the received message
	 */
	protected void onMessageReceived(String msg) {
	}
	
	/**
	 * <code>onMoveReceived(String moveData)</code> Override this function to do
	 * something with the received move data
	 */
	protected void onMoveReceived(String moveData) {
	}
	
	/**
	 * <code>onParamsReceived(String paramData)</code> Override this function to do
	 * something with the received params data
	 */
	protected void onParamsReceived(String paramData) {
	}
	
	/**
	 * <code>onShowFeedback(String msg, int priority)</code> Show feedback to the user
	 */
	protected void onShowFeedback(String msg, int priority) {
		Utils.showSimpleDialog(this, msg);
	}
	
	/**
	 * <code>startNewTwoPlayerOnlineGame()</code> Starts a new online game
	 */
	protected void startNewTwoPlayerOnlineGame() {
		// Online play reuses the Bluetooth start hook, so subclasses override one method for both
		// transports.
		startNewTwoPlayerBluetoothGame();
	}
	
	/**
	 * <code>startTwoPlayerSameDeviceGame()</code> Starts a new two player game
	 * on the same device
	 */
	protected void startTwoPlayerSameDeviceGame() {
		gameMode = TWO_PLAYER_SAME_DEVICE;
	}

	/**
	 * <code>startSinglePlayerGame(boolean startImmediately)</code> Starts a
	 * single player game
	 */
	protected void startSinglePlayerGame(boolean startImmediately) {
		gameMode = SINGLE_PLAYER;
	}
	
	/**
	 * <code>startTwoPlayerBluetoothGame()</code> Starts a new two player
	 * Bluetooth game
	 */
	protected void startTwoPlayerBluetoothGame() {
		gameMode = TWO_PLAYER_BLUETOOTH;
	}
	
	/**
	 * <code>startTwoPlayerOnlineGame()</code> Starts a new two player online
	 * game
	 */
	protected void startTwoPlayerOnlineGame() {
		gameMode = TWO_PLAYER_ONLINE;
	}
	
	/**
	 * <code>startComputerSelfPlayGame()</code> Starts a new two player computer
	 * vs computer game
	 */
	protected void startComputerSelfPlayGame() {
		gameMode = COMPUTER_PLAY;
	}	
	
	/**
	 * <code>sendDataToRemote(String prefix, String msg)</code> Sends a data
	 * string to the remote player, with the given prefix header.
	 */
	
	private void sendDataToRemote(String prefix, String msg) {
		String dat = prefix + msg;
		// In same-device, single-player and computer modes, or with no helper, the data is
		// discarded and nothing reports it.
		if (isTwoPlayerBluetoothMode() && bluetoothHelper != null) {
			bluetoothHelper.sendData(dat);
		} else if ((isTwoPlayerOnlineMode() && GooglePlayHelper.getInstance() != null)) {
			GooglePlayHelper.getInstance().sendMessage(dat);
		}
	}
	
	/**
	 * <code>sendMessageToRemote(String msg)</code> Sends a message string to
	 * the remote player
	 */
	protected void sendMessageToRemote(String msg) {
		sendDataToRemote(CHAT_PREFIX, msg);
	}
	
	/**
	 * <code>sendMoveToRemote(BoardCell from, BoardCell to)</code> Sends
	 * the move details to the remote player
	 */
	protected void sendMoveToRemote(BoardCell from, BoardCell to) {
		// Format is "fromRow,fromCol,toRow,toCol". For example, a move from (2,3) to (3,3) is sent
		// as "~m~2,3,3,3", and onMoveReceived gets "2,3,3,3".
		String moveData = String.valueOf(from.getRow()) + "," + String.valueOf(from.getCol()) 
				+ "," + String.valueOf(to.getRow()) + "," + String.valueOf(to.getCol());
		sendDataToRemote(MOVE_PREFIX, moveData);
	}
	
	/**
	 * <code>sendGameParams(String pData)</code> Sends the game params to the
	 * remote player
	 */
	protected void sendGameParams(String pData) {
		sendDataToRemote(PARAMS_PREFIX, pData);
	}
	
	/**
	 * <code>sendPlayerNameToRemote(String name)</code> Sends the player's name
	 * to the remote player (for Bluetooth games only)
	 */
	protected void sendPlayerNameToRemote(String name) {
		// Names are sent only over Bluetooth. Online games take the opponent's name from
		// GooglePlayHelper instead. An empty name falls back to the local Bluetooth name.
		if (isTwoPlayerBluetoothMode()) {
			if (name.isEmpty()) {
				name = bluetoothHelper.getLocalBluetoothName();
			}
			sendDataToRemote(NAME_PREFIX, name);
		}
	}
	
	/**
	 * <code>onBluetoothDataReceived(String readMessage)</code> Callback for
	 * messages received from the Bluetooth interface
	 */
	public void onBluetoothDataReceived(String readMessage) {
		// Incoming data is routed only by its three-character prefix, and any string matching none
		// of the four is dropped. The sending side must use the same prefix strings, and no prefix
		// may start another one.
		if (readMessage.startsWith(NAME_PREFIX)) {
			opponentsName = readMessage.substring(NAME_PREFIX.length());
			onPlayerNameReceived();
		} else if (readMessage.startsWith(CHAT_PREFIX)) {
			onMessageReceived(readMessage.substring(CHAT_PREFIX.length()));
		} else if (readMessage.startsWith(MOVE_PREFIX)) {
			onMoveReceived(readMessage.substring(MOVE_PREFIX.length()));
		} else if (readMessage.startsWith(PARAMS_PREFIX)) {
			onParamsReceived(readMessage.substring(PARAMS_PREFIX.length()));
		}
	}
	
	/**
	 * <code>onBluetoothStatusChanged(int status)</code> Callback for status 
	 * changes from the Bluetooth interface
	 */
	public void onBluetoothStatusChanged(int status) {
		// Status values other than these four are ignored. Every non-connected value handled here
		// drops back to a single-player game.
		if (status == BluetoothService.STATUS_CONNECTED) {
			gameActive = true;
			onShowFeedback(getResources().getString(R.string.bt_connected), MSG_INFO);
			// gameActive is set before the hook so the subclass sees an active game.
			startNewTwoPlayerBluetoothGame();
		} else if (status == BluetoothService.STATUS_CONNECTION_FAILED) {
			onShowFeedback(getResources().getString(R.string.bt_conn_failed), MSG_ERROR);
			startSinglePlayerGame(false);
		} else if (status == BluetoothService.STATUS_CONNECTION_LOST) {
			onShowFeedback(getResources().getString(R.string.bt_disconnected), MSG_ERROR);
			startSinglePlayerGame(false);
		} else if (status == 5) {
			// Cancelled from the connect dialog
			startSinglePlayerGame(false);
		}
	}

	/***************************************************************************************************
	 *****************************   GooglePlayHelper callbacks *******************************************
	 *************/
	
	@Override
	public void onUpdateReceived(Participant sender, String dataString) {
		// Online data goes through the same prefix routing as Bluetooth data, so both transports
		// share one message format.
		onBluetoothDataReceived(dataString);
	}
	@Override
	public void onStartGame() {
		Utils.d(TAG, "onGameReady()");
		gameActive = true;
		opponentsName = GooglePlayHelper.getInstance().getOpponent();
		onShowFeedback(getResources().getString(R.string.bt_connected), MSG_INFO);
		// When a game starts from single-player mode, the mode is switched first so that sends are
		// routed through the online transport.
		if (isSinglePlayerMode()){
			startTwoPlayerOnlineGame();
		}
		startNewTwoPlayerOnlineGame();
	}

	@Override
	public boolean onInvitationReceived(Invitation invite) {
		Utils.d(TAG, "onInvitationReceived() "+invite);
		// The mode becomes JOIN_MODE whether or not the invitation is accepted. The method returns
		// true only while in single-player mode.
		launchMode = GameCommsBaseActivity.JOIN_MODE;
		if (isSinglePlayerMode())
			return true;
		return false;
	}
	
	@Override
	public void onRoomConnectionChanged(boolean going) {
		Utils.d(TAG, "onRoomConnectionChanged() "+going);
		if (!going) {
			onShowFeedback(getResources().getString(R.string.game_disconnected), MSG_ERROR);
			startSinglePlayerGame(false);
		}
	}

	/**
	 * <code>startNewTwoPlayerBluetoothGame()</code> Override this function to
	 * start a new two player game with the remote player
	 */
	protected void startNewTwoPlayerBluetoothGame() {
	}

}
