/*
 * Holds one game's settings in an int array addressed by slot constants, plus the player name, a
 * help-dialog flag and chosen hen and fox images. The constructor sets defaults and then calls
 * load, so saved shared preferences override them. toString and fromString give a positional comma
 * form used for local storage. toSendString and fromSendString exchange a JSON subset with the
 * remote player. getLeaderboardScore turns the rules chosen into a score.
 */
package com.lanroro.andybray.foxandhens;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class GameParam {
	
	/**
	 * Game parameters data array
	 */
	private int[] data;

	/**
	 * Slot indexes into data; toString and fromString are positional, so renumbering a slot makes
	 * previously saved strings load into the wrong settings.
	 */
	private int DIFFICULTY_LEVEL = 0;
	private int JUMP_DELAY = 1;
	private int PLAY_EAT_SOUNDS = 2;
	private int HOST_IS_HENS = 3;
	private int NUM_OF_FOXES = 4;
	private int NUM_OF_HENS = 5;
	private int BOARD_TYPE = 6;
	private int GAME_TYPE = 7;
	private int ENABLE_TIMEOUT = 8;
	private int MOVE_TIMEOUT = 9;
	private int ADD_FOXES_BACK = 10;
	private int TRAP_FOXES_TO_WIN = 11;
	private int SHOW_VALID_MOVES = 12;
	private int HENS_MOVE_FWD_ONLY = 13;
	private int MAX_REPETITIVE_MOVES = 14;
	private int SWIPE_TO_MOVE = 15;
	private int NO_HEN_DIAGONAL_MOVES = 16;
	private int VIBRATE = 17;

	/**
	 * Array length; it must stay greater than the highest slot index or the constructor's writes
	 * throw.
	 */
	private int COUNT = 18;
	
	/**
	 * Player name
	 */
	public String playersName;

	/**
	 * Show the instructions dialog
	 */
	public boolean showHowtoDialog = true;

	/**
	 * The images IDs
	 */
	public int hensImageID = R.drawable.hen;
	public int foxesImageID = R.drawable.fox;

    /**
     * save stores a position in this list rather than the resource ID and load maps it back, so
     * reordering or removing entries changes which image a saved choice restores.
     */
    public static int[] imgsHens = {
		R.drawable.hen, 
		R.drawable.hen1, 
		R.drawable.hen2, 
		R.drawable.hen3, 
		R.drawable.hen4, 
		R.drawable.hen5, 
		R.drawable.hen6, 
		R.drawable.hen7, 
		R.drawable.hen8, 
		R.drawable.hen9, 
		R.drawable.hen10, 
		R.drawable.ball_yellow,
		R.drawable.ball_purple
	};

    public static int[] imgsFoxes = {
		R.drawable.fox,
		R.drawable.fox1,
		R.drawable.fox2,
		R.drawable.fox3,
		R.drawable.fox4,
		R.drawable.fox5,
		R.drawable.fox6,
		R.drawable.fox7,
		R.drawable.fox8,
		R.drawable.fox9,
		R.drawable.fox10,
		R.drawable.ball_green,
		R.drawable.ball_red
	};

	/**
	 * Default Constructor sets all the defaults
	 */
	GameParam(Context context) {

		// Private variables
		data = new int[COUNT];
		// Any slot not assigned here keeps Java's default of 0.
		data[DIFFICULTY_LEVEL] = 3;
		data[HOST_IS_HENS] = 1;
		data[NUM_OF_FOXES] = 2;
		data[NUM_OF_HENS] = 20;
		data[BOARD_TYPE] = 0;
		data[GAME_TYPE] = 0;
		data[ENABLE_TIMEOUT] = 0;
		data[ADD_FOXES_BACK] = 1;
		data[TRAP_FOXES_TO_WIN] = 0;
		data[SHOW_VALID_MOVES] = 0;
		data[PLAY_EAT_SOUNDS] = 1;
		data[JUMP_DELAY] = 3000;
		data[HENS_MOVE_FWD_ONLY] = 0;
		data[MAX_REPETITIVE_MOVES] = 3;
		data[NO_HEN_DIAGONAL_MOVES] = 0;
		data[VIBRATE] = 1;
		data[SWIPE_TO_MOVE] = 1;
		// These values are also the fallback for any slot a shorter stored string does not reach,
		// since fromString only overwrites leading slots.
		data[MOVE_TIMEOUT] = 10;

		playersName = new String();
		showHowtoDialog = true;

		// Load the saved values
		load(context);
	}
	
	/**
	 * Copy constructor
	 * @param params
	 */
	GameParam(GameParam params){
		playersName = params.playersName;
		showHowtoDialog = params.showHowtoDialog;
		hensImageID = params.hensImageID;
		foxesImageID = params.foxesImageID;
		// The array is copied so changes to this copy leave the source's settings untouched.
		data = Arrays.copyOf(params.data, params.data.length);
	}
	
	/**
	 * Flag slots hold 1 or 0; any other value, for example 2 arriving through fromSendString,
	 * reads as false.
	 */
	public boolean isHostHens(){
		return data[HOST_IS_HENS] == 1;
	}
	public void setHostHens(boolean val){
		data[HOST_IS_HENS] = val ? 1 : 0;
	}
	public boolean isTimeoutEnabled(){
		return data[ENABLE_TIMEOUT] == 1;
	}
	public void setTimeoutEnabled(boolean val){
		data[ENABLE_TIMEOUT] = val ? 1 : 0;
	}
	public boolean canAddFoxesBack(){
		return data[ADD_FOXES_BACK] == 1;
	}
	public void setAddFoxesBack(boolean val){
		data[ADD_FOXES_BACK] = val ? 1 : 0;
	}
	public boolean isMustTrapFoxes(){
		return data[TRAP_FOXES_TO_WIN] == 1;
	}
	public void setMustTrapFoxes(boolean val){
		data[TRAP_FOXES_TO_WIN] = val ? 1 : 0;
	}
	public boolean isNoHenDiagonalMoves(){
		return data[NO_HEN_DIAGONAL_MOVES] == 1;
	}
	public void setNoHenDiagonalMoves(boolean val){
		data[NO_HEN_DIAGONAL_MOVES] = val ? 1 : 0;
	}
	public boolean canSwipeToMove(){
		return data[SWIPE_TO_MOVE] == 1;
	}
	public void setSwipeToMove(boolean val){
		data[SWIPE_TO_MOVE] = val ? 1 : 0;
	}
	public boolean canShowValidMoves(){
		return data[SHOW_VALID_MOVES] == 1;
	}
	public void setShowValidMoves(boolean val){
		data[SHOW_VALID_MOVES] = val ? 1 : 0;
	}
	public boolean canPlayEatSounds(){
		return data[PLAY_EAT_SOUNDS] == 1;
	}
	public void setPlayEatSounds(boolean val){
		data[PLAY_EAT_SOUNDS] = val ? 1 : 0;
	}
	public boolean canVibrate(){
		return data[VIBRATE] == 1;
	}
	public void setVibrate(boolean val){
		data[VIBRATE] = val ? 1 : 0;
	}
	public boolean canHensMoveFwdOnly(){
		return data[HENS_MOVE_FWD_ONLY] == 1;
	}
	public void setHensMoveFwdOnly(boolean val){
		data[HENS_MOVE_FWD_ONLY] = val ? 1 : 0;
	}
	public int getNumberOfHens() {
		return data[NUM_OF_HENS];
	}
	public void setNumberOfHens(int val) {
		data[NUM_OF_HENS] = val ;
	}
	public int getNumberOfFoxes() {
		return data[NUM_OF_FOXES];
	}
	public void setNumberOfFoxes(int val) {
		data[NUM_OF_FOXES] = val;
	}
	public int getJumpDelay() {
		return data[JUMP_DELAY];
	}
	public void setJumpDelay(int val) {
		data[JUMP_DELAY] = val;
	}
	public int getMoveTimeout() {
		return data[MOVE_TIMEOUT];
	}
	public void setMoveTimeout(int val) {
		data[MOVE_TIMEOUT] = val;
	}
	public int getDifficultyLevel() {
		return data[DIFFICULTY_LEVEL];
	}
	public void setDifficultyLevel(int val) {
		data[DIFFICULTY_LEVEL] = val;
	}
	public int getBoardType() {
		return data[BOARD_TYPE];
	}
	public void setBoardType(int val) {
		data[BOARD_TYPE] = val;
	}
	/**
	 * Board type 1 is the extended board; other values are not distinguished here.
	 */
	public boolean isExtendedBoard() {
		return data[BOARD_TYPE] == 1;
	}
	public int getGameType() {
		return data[GAME_TYPE];
	}
	public void setGameType(int val) {
		data[GAME_TYPE] = val;
	}
	public int getMaxRepetitiveMoves() {
		return data[MAX_REPETITIVE_MOVES];
	}
	public void setMaxRepetitiveMoves(int val) {
		data[MAX_REPETITIVE_MOVES] = val;
	}
	
	/**
	 * <code>getLocalPlayerName(Context context)</code> Get the name of the local player
	 */
	public String getLocalPlayerName(Context context) {
		// An empty name falls back to the localized string R.string.me, leaving playersName itself
		// empty.
		if (playersName.isEmpty())
			return context.getResources().getString(R.string.me);
		return playersName;
	}
	
	/**
	 * True only for the constructor's default counts of 2 foxes, 20 hens and board type 0.
	 */
	public boolean isNormalGame(){
		return ((getNumberOfFoxes() == 2)
				&& (getNumberOfHens() == 20)
				&& (getBoardType() == 0));
	}

	/**
	 * With defaults the host score is 100 + (20 - 20) + 10*2 = 120, and the other side gets 200 +
	 * 20 + 10*(3 - 2) = 230; each bonus rule raises one side and lowers the other.
	 */
	public int getLeaderboardScore(boolean getHostScore) {
		int score = 0;
		if (getHostScore) {
			score = 100 + (20 - this.getNumberOfHens());
			// Yeah, we believe in Foxes!
			score += 10 * this.getNumberOfFoxes();
			// Adjust the score for the bonus options
			if (this.canHensMoveFwdOnly())
				score += 50;
			if (this.isNoHenDiagonalMoves())
				score += 50;
			if (this.isMustTrapFoxes())
				score += 100;
			if (!this.canAddFoxesBack())
				score -= 50;
		} else {
			// Base score for running away! 
			score = 200 + this.getNumberOfHens();
			score += 10 * (3 - this.getNumberOfFoxes());
			// Adjust the score for the bonus options
			if (this.canHensMoveFwdOnly())
				score -= 50;
			if (this.isNoHenDiagonalMoves())
				score -= 50;
			if (this.isMustTrapFoxes())
				score -= 50;
			if (!this.canAddFoxesBack())
				score += 50;
		}
		// The result never drops below 10, e.g. many foxes can make 10*(3 - foxes) strongly
		// negative.
		return Math.max(10, score);
	}
	
	@Override
	public String toString(){
		// With all defaults this yields "3,3000,1,1,2,20,0,0,0,10,1,0,0,0,3,1,0,1", one value per
		// slot in index order.
		StringBuffer str = new StringBuffer();
		for (int i=0; i < data.length; i++) {
			if (i>0) str.append(",");
			str.append(data[i]);
		}
		return str.toString();
	}
	
	/* Load from a data string
	 */
	protected void fromString(String dataStr){
		// Extra entries beyond the array are ignored; a non-numeric entry makes parseInt throw
		// NumberFormatException out of this method, after earlier slots were already written.
		String[] str = dataStr.split(",");
		int len = Math.min(data.length, str.length);
		for (int i=0; i<len; i++) {
			data[i] = Integer.parseInt(str[i]);
		}
	}

	/**
	 * Only 12 of the 18 slots are sent; difficulty, jump delay, eat sounds, valid-move display,
	 * swipe and vibrate are left out, so fromSendString on the other device never changes them.
	 */
	public String toSendString() {
		JSONObject json = new JSONObject();
		try {
			json.put("HOST",data[HOST_IS_HENS]);
			json.put("FOXES",data[NUM_OF_FOXES]);
			json.put("HENS",data[NUM_OF_HENS]);
			json.put("BOARD",data[BOARD_TYPE]);
			json.put("GAME",data[GAME_TYPE]);
			json.put("TIMEOUT",data[ENABLE_TIMEOUT]);
			json.put("TIME",data[MOVE_TIMEOUT]);
			json.put("ADD_BACK",data[ADD_FOXES_BACK]);
			json.put("TRAP",data[TRAP_FOXES_TO_WIN]);
			json.put("FWD_ONLY", data[HENS_MOVE_FWD_ONLY]);
			json.put("REP_MOVES", data[MAX_REPETITIVE_MOVES]);
			json.put("NO_DIAG", data[NO_HEN_DIAGONAL_MOVES]);
		} catch (JSONException e) {
			// On failure the keys added so far are still returned.
			Utils.e("GameParams", "JSONException: "+e.getMessage());
		}
		return json.toString();
	}
	
	/**
	 * Keys that are missing leave the current value; if the text is not valid JSON or a value is
	 * not an integer, the error is logged and slots already applied stay changed.
	 */
	public void fromSendString(String jsonStr){
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (json.has("HOST")) data[HOST_IS_HENS] = json.getInt("HOST");
			if (json.has("FOXES")) data[NUM_OF_FOXES] = json.getInt("FOXES");
			if (json.has("HENS")) data[NUM_OF_HENS] = json.getInt("HENS");
			if (json.has("BOARD")) data[BOARD_TYPE] = json.getInt("BOARD");
			if (json.has("GAME")) data[GAME_TYPE] = json.getInt("GAME");
			if (json.has("TIMEOUT")) data[ENABLE_TIMEOUT] = json.getInt("TIMEOUT");
			if (json.has("TIME")) data[MOVE_TIMEOUT] = json.getInt("TIME");
			if (json.has("ADD_BACK")) data[ADD_FOXES_BACK] = json.getInt("ADD_BACK");
			if (json.has("TRAP")) data[TRAP_FOXES_TO_WIN] = json.getInt("TRAP");
			if (json.has("FWD_ONLY")) data[HENS_MOVE_FWD_ONLY] = json.getInt("FWD_ONLY");
			if (json.has("REP_MOVES")) data[MAX_REPETITIVE_MOVES] = json.getInt("REP_MOVES");
			if (json.has("NO_DIAG")) data[NO_HEN_DIAGONAL_MOVES] = json.getInt("NO_DIAG");
		} catch (JSONException e) {
			Utils.e("GameParams", "JSONException: "+e.getMessage());
		}
	}

	/**
	 * <code>save(Context context)</code> Save the game params to shared
	 * preferences
	 */
	public boolean save(Context context) {
		// A null context writes nothing and returns false; otherwise the result is whether commit
		// wrote the preferences.
		if (context != null) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edt = settings.edit();
			edt.putString("game_params", toString());
			edt.putString("player_name", this.playersName);
			edt.putBoolean("showHowtoDialog", this.showHowtoDialog);
			// The image is saved as its index in the matching list, which load validates before
			// use.
			edt.putInt("hen_image", Utils.getIndexOfIntInList(this.hensImageID, GameParam.imgsHens));
			edt.putInt("fox_image", Utils.getIndexOfIntInList(this.foxesImageID, GameParam.imgsFoxes));
			return edt.commit();
		}
		return false;
	}

	/**
	 * <code>load(Context context)</code> load the game params from shared
	 * preferences
	 */
	protected void load(Context context) {
		// Uses the application context when one is available, otherwise the context passed in.
		Context app = context.getApplicationContext();
		if (app == null) app = context;
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(app);
		// The default is the current array's own string, so a missing key re-applies the existing
		// values unchanged.
		fromString(settings.getString("game_params", this.toString()));
		this.playersName = settings.getString("player_name", this.playersName);
		this.showHowtoDialog = settings.getBoolean("showHowtoDialog", this.showHowtoDialog);
		int index = settings.getInt("hen_image", 0);
		// An index outside the list keeps the image already set, which after the constructor is
		// the default hen or fox.
		if ((index >= 0) && (index < imgsHens.length)) this.hensImageID = imgsHens[index];
		index = settings.getInt("fox_image", 0);
		if ((index >= 0) && (index < imgsFoxes.length)) this.foxesImageID = imgsFoxes[index];
	}

}
