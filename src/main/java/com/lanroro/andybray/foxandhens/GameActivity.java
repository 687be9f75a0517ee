/*
 * Runs one game of foxes and hens on screen. It builds a grid of image views that mirrors the
 * GameBoard model, turns taps or swipes into moves, and animates each accepted move; when the
 * animation ends it checks for game over, starts the computer's reply and restarts the move timer.
 * One activity serves same-device, single-player, computer self-play, Bluetooth and online
 * two-player modes, using mode checks and remote send and receive calls inherited from the base
 * class. Moves from a remote opponent arrive in onMoveReceived and go through the same doMove path
 * as local ones. Shared fields such as lastMoveResult, canMove, the selected piece and the
 * countdown timer tie these paths together, and canMove blocks taps and swipes until a move's
 * animation ends.
 */
package com.lanroro.andybray.foxandhens;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.lanroro.andybray.foxandhens.Database.DatabaseManager;
import com.lanroro.andybray.foxandhens.GameEngine.AiPlayer;
import com.lanroro.andybray.foxandhens.GameEngine.BoardCell;
import com.lanroro.andybray.foxandhens.GameEngine.GameBoard;
import com.lanroro.andybray.foxandhens.GameEngine.MoveWithScore;
import com.lanroro.andybray.foxandhens.GameEngine.Player;
import com.lanroro.andybray.foxandhens.GooglePlay.GooglePlayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own board taps and the GameBoard callbacks for turn changes and jump timeouts, so
 * the model reports back to this activity whenever the turn passes.
 */
public class GameActivity extends GameCommsBaseActivity implements View.OnClickListener, GameBoard.GameBoardListener {

    static final String TAG = "GameActivity";

    private GameBoard game = null;
    private AiPlayer computer;
    /**
     * Result code of the latest doMove. onJumpTimeout and doComputerMove read it to tell a jump
     * that may continue from every other kind of move.
     */
    private int lastMoveResult = 0;

    /**
     * Static, so it can be reached without an instance; each onCreate replaces it with a fresh
     * GameParam.
     */
    public static GameParam gameParams;

    /**
     * One image view per board cell, indexed [row][col] the same way as game.getCell. A view's
     * position in this array is the only link from a tapped view back to its cell.
     */
    private ImageView[][] pieces;
    GameStats gameStats;
    /**
     * Cleared while a move animates and set again when the animation ends, so taps and swipes are
     * ignored mid-move.
     */
    boolean canMove = false;

    // anim and sound stuff
    MediaPlayer mediaPlayer;

    // views
    protected BoardGridLayout boardView;
    protected TextView txtTimer;
    private ProgressBar waitAnimation;
    protected TextView textHens;
    protected TextView textFoxes;
    protected GridView gridHens;
    protected GridView gridFoxes;
    protected ImageAdapter adapterHens;
    protected ImageAdapter adapterFoxes;

    protected LinearLayout layHen;
    protected LinearLayout layFox;
    protected Button btnNewGame;
    protected ListView listChat;
    private ChatAdapter chatAdapter;
    private ImageView selectedPiece;

    /**
     * Null whenever no countdown runs; stopTimer cancels it and clears the reference.
     */
    private CountDownTimer countdownTimer =  null;
    /**
     * Last whole second shown by the countdown, kept so resumeTimer can restart from the value
     * left when onPause stopped the timer.
     */
    int secondsLeft = 0;
    /**
     * Move animation length in milliseconds. setupBoard resets it to 1000 and computer self-play
     * lowers it to 100.
     */
    int animationDuration = 750;

    /**
     * Only used in computer self-play, where a tap toggles it and doComputerMove returns early
     * while it is set.
     */
    boolean pausePlay = false;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the chosen locale before anything reads resources, so every
        // string the activity loads follows that locale.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // The model and the view grid are built before the layout listeners below are attached,
        // because both listeners read them.
        DatabaseManager.initialize(this);
        gameParams = new GameParam(this);
        gameStats = new GameStats();
        game = new GameBoard(this);
        pieces = new ImageView[GameBoard.CELL_COUNT][GameBoard.CELL_COUNT];

        boardView = findViewById(R.id.checkersGrid);

        boardView.setGameParams(gameParams);
        boardView.setRowCount(pieces.length);
        boardView.setColumnCount(pieces[0].length);
        boardView.setPadding(0,0,0,0);

        // The grid's real size is known only after layout, so sizing is done in this listener
        // rather than inline.
        boardView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // On the board's first layout, when it is wider than it is tall, the chat list is
                // shortened by the difference plus 2 px. A board 1080 wide and 900 tall shortens
                // the chat by 182. Later layouts only size the grid.
                final int width = right - left;
                final int height = bottom - top;
                if (height < width && oldBottom == oldTop) {
                    ViewGroup.LayoutParams params = listChat.getLayoutParams();
                    params.height -= width - height + 2;
                    Utils.d(TAG, "Setting Chat view height to " + params.height);
                    listChat.setLayoutParams(params);
                }
                else
                    setupGridLayout();
            }
        });

        SwipeGestureListener swipeGestureListener = new SwipeGestureListener();
        int padding = getResources().getDimensionPixelSize(R.dimen.game_icon_padding);

        // Builds rows times columns image views in row-major order, which matches the order the
        // grid layout places its children.
        for (int r = 0; r < pieces.length; r++) {
            for (int c = 0; c < pieces[0].length; c++) {
                pieces[r][c] = new ImageView(this);
                pieces[r][c].setScaleType(ImageView.ScaleType.FIT_CENTER);
                pieces[r][c].setPadding(padding,padding,padding,padding);
                // With swipe-to-move on, touches go to the gesture listener, which itself falls
                // back to onClick for short taps; otherwise plain click handling is used.
                if (gameParams.canSwipeToMove()) {
                    pieces[r][c].setOnTouchListener(swipeGestureListener);
                }
                else
                    pieces[r][c].setOnClickListener(this);

                boardView.addView(pieces[r][c]);
            }
        }

        // We need to create a layout listener and wait until the layout phase is over in order
        // to be able to access the width and the height of the GridLayout.
        final LinearLayout layout = findViewById(R.id.content_board);
        ViewTreeObserver vto = layout.getViewTreeObserver();
        // The global layout listener removes itself on its first call, so sizing, board setup and
        // the automatic start happen once per creation.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setupGridLayout();
                setupBoard();

                // Local modes start by themselves once the board is ready; Bluetooth and online
                // games start only through the button or received parameters.
                if (isTwoPlayerSameDeviceMode())
                    startTwoPlayerSameDeviceGame();
                else if (isSinglePlayerMode() || isComputerSelfPlayMode())
                    startNewSinglePlayerGame();
            }
        });

        findViewById(R.id.imageHens).setBackgroundResource(gameParams.hensImageID);
        findViewById(R.id.imageFox).setBackgroundResource(gameParams.foxesImageID);
        textHens  = findViewById(R.id.textHens);
        textFoxes = findViewById(R.id.textFox);
        gridHens  = findViewById(R.id.gridhens);
        adapterHens = new ImageAdapter(this);
        gridHens.setAdapter(adapterHens);
        gridFoxes = findViewById(R.id.gridfoxes);
        adapterFoxes = new ImageAdapter(this);
        gridFoxes.setAdapter(adapterFoxes);
        layFox        = findViewById(R.id.layFox);
        layHen        = findViewById(R.id.layHen);
        txtTimer      = findViewById(R.id.txtTimer);

        btnNewGame = findViewById(R.id.btnNewGame);
        btnNewGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button starts a fresh game in whatever mode the activity is in, and
                // each mode has its own start path.
                if (isTwoPlayerSameDeviceMode())
                    startTwoPlayerSameDeviceGame();
                else if (isSinglePlayerMode() || isComputerSelfPlayMode())
                    startNewSinglePlayerGame();
                else if (isTwoPlayerBluetoothMode())
                    startNewTwoPlayerBluetoothGame();
                else if (isTwoPlayerOnlineMode())
                    startNewTwoPlayerOnlineGame();
            }
        });

        listChat = findViewById(R.id.listChat);
        chatAdapter = new ChatAdapter(this);
        listChat.setAdapter(chatAdapter);
        waitAnimation = findViewById(R.id.wait);
        Drawable drawable = waitAnimation.getIndeterminateDrawable();
        // Tints the spinner with the app's text colour by multiplying it over the drawable.
        drawable.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.textColor, null), PorterDuff.Mode.MULTIPLY);
        // Runs last, after chatAdapter exists, because the chat send handler it installs posts to
        // the chat list.
        configurePlayMode();
    }

    @Override
    protected void configurePlayMode() {
        super.configurePlayMode();

        // Local modes have no remote player, so the message box is hidden; networked modes get a
        // send handler instead.
        if (isTwoPlayerSameDeviceMode() || isSinglePlayerMode())
            findViewById(R.id.editMsg).setVisibility(View.GONE);
        else if (isComputerSelfPlayMode())
            findViewById(R.id.editMsg).setVisibility(View.GONE);
        else {
            EditText editText = findViewById(R.id.editMsg);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Acts only on the keyboard's send action; the text box is cleared after a
                    // send action even when the trimmed text was empty and nothing was sent.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        String message = v.getText().toString().trim();
                        if (!message.isEmpty()) {
                            // Online with a signed-in Google Play account, the account name
                            // prefixes the message; otherwise the stored player name does, and
                            // with neither the text is sent bare.
                            if (isTwoPlayerOnlineMode() && (GooglePlayHelper.getInstance() != null) && (GooglePlayHelper.getInstance().isSignedIn()))
                                message = GooglePlayHelper.getInstance().getMyName() + " > " + message;
                            else if (!gameParams.playersName.isEmpty())
                                message = gameParams.playersName + " > " + message;

                            // The message is shown locally first and then sent, so the sender sees
                            // it even if the remote send fails.
                            addChatMessage(message, ChatMessage.MSG_LOCAL_CHAT);
                            sendMessageToRemote(message);
                        }

                        v.setText("");
                    }
                    return handled;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the countdown from the seconds left before the pause, and keeps the screen on
        // again.
        resumeTimer();
        Utils.keepScreenOn(this, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the countdown so no turn switches while the activity is hidden; secondsLeft
        // keeps the remaining time for onResume.
        stopTimer();
        Utils.keepScreenOn(this, false);
    }

    @Override
    protected void onDestroy() {
        // The last cluck's player is released with the screen.
        if (mediaPlayer != null)
            mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Makes every cell square. The side is the width share per column unless the grid would then
     * be taller than the view, in which case the height share per row is used. For example, a 7 by
     * 7 grid in a view 1050 wide and 700 tall gets 150 from the width, but 150 times 7 exceeds
     * 700, so each cell becomes 100.
     */
    protected void setupGridLayout() {
        int width, widthSpec;
        int height, heightSpec;
        int gridSize;

        width = findViewById(R.id.checkersGrid).getWidth();
        height = findViewById(R.id.checkersGrid).getHeight();
        gridSize = width / pieces[0].length;

        widthSpec = gridSize;
        heightSpec = height / pieces.length;
        // Compares the width-based side times the column count with the height, so the test
        // assumes as many rows as columns.
        if (widthSpec * pieces[0].length  > height) {
            widthSpec = heightSpec;
        }

        for (int r = 0; r < pieces.length; r++) {
            for (int c = 0; c < pieces[0].length; c++) {
                ViewGroup.LayoutParams params;
                params = pieces[r][c].getLayoutParams();
                params.height = widthSpec;
                params.width = widthSpec;
                pieces[r][c].setLayoutParams(params);
            }
        }
    }

    /**
     * Resets the model, both captured-piece strips and the board view, then redraws; it does not
     * start the timer or mark the game active, so it is also used to show an idle board.
     */
    protected void setupBoard() {
        game.startNewGame();
        adapterHens.reset();
        adapterFoxes.reset();
        boardView.setupNewGame();
        updatePlayerNames();
        drawBoard();

        animationDuration = 1000; // 1.0 seconds
        pausePlay = false;
    }

    /**
     * Common start for every mode: board reset, input enabled, button hidden, chat cleared, then
     * stats and the move timer. startTimer checks isGameActive, so setGameActive must come first.
     */
    protected void startGame() {
        setupBoard();
        setGameActive(true);
        canMove = true;
        btnNewGame.setVisibility(View.GONE);

        chatAdapter.clear();
        Utils.showHowtoDialog(this, gameParams);
        gameStats.start();
        startTimer(gameParams.getMoveTimeout());
        Utils.keepScreenOn(this, true);

    }

    @Override
    protected void startTwoPlayerSameDeviceGame() {
        super.startTwoPlayerSameDeviceGame();
        findViewById(R.id.editMsg).setVisibility(View.GONE);
        startGame();
        // The started message is added after startGame, because startGame clears the chat.
        addChatMessage(getResources().getString(R.string.same_device_player) + " " + getResources().getString(R.string.game_started), ChatMessage.MSG_INFO);
    }

    /**
     * Only shows the setup dialog; the game itself starts when the dialog calls
     * startSinglePlayerGame.
     */
    protected void startNewSinglePlayerGame(){
        findViewById(R.id.editMsg).setVisibility(View.GONE);
        NewGamePopupDialog.show(this, gameParams);
    }

    @Override
    protected void startSinglePlayerGame(boolean startImmediately) {
        super.startSinglePlayerGame(startImmediately);
        // A new AiPlayer is made for each game so it uses the current difficulty and board type.
        computer = new AiPlayer(game, gameParams.getDifficultyLevel(), gameParams.getBoardType());
        findViewById(R.id.editMsg).setVisibility(View.GONE);

        // Without an immediate start the board is not reset, the how-to dialog is not shown and
        // neither stats nor timer start; only input, names and the chat are prepared for the board
        // already shown.
        if (startImmediately)
            startGame();
        else {
            setGameActive(true);
            canMove = true;
            btnNewGame.setVisibility(View.GONE);
            chatAdapter.clear();
            updatePlayerNames();
        }
        addChatMessage(getResources().getString(R.string.single_player) + " " + getResources().getString(R.string.game_started), ChatMessage.MSG_INFO);

        // If the computer's side moves first, its search starts straight away.
        if (!isMyTurn())
            doComputerMove();
    }

    @Override
    protected void startComputerSelfPlayGame() {
        super.startComputerSelfPlayGame();
        computer = new AiPlayer(game, gameParams.getDifficultyLevel(), gameParams.getBoardType());
        startGame();
        Utils.keepScreenOn(this, true);
        // Set after startGame because setupBoard inside it resets the duration to 1000.
        animationDuration = 100;
        doComputerMove();
    }

    @Override
    protected void startTwoPlayerBluetoothGame() {
        super.startTwoPlayerBluetoothGame();
        // Only the host sends the game parameters; the guest starts its game when they arrive in
        // onParamsReceived.
        if (isHostMode())
            sendGameParams(gameParams.toSendString());

        startGame();
        addChatMessage(getResources().getString(R.string.game_started), ChatMessage.MSG_INFO);
        findViewById(R.id.editMsg).setVisibility(View.VISIBLE);
    }

    @Override
    protected void startTwoPlayerOnlineGame() {
        super.startTwoPlayerOnlineGame();
        if (isHostMode())
            sendGameParams(gameParams.toSendString());

        startGame();
        addChatMessage(getResources().getString(R.string.game_started), ChatMessage.MSG_INFO);
        findViewById(R.id.editMsg).setVisibility(View.VISIBLE);
    }

    @Override
    protected void startNewTwoPlayerBluetoothGame() {
        // The player's name is sent before either side starts, so the opponent can label the
        // board.
        sendPlayerNameToRemote(gameParams.playersName);

        if (isHostMode()) {
            NewGamePopupDialog.show(this, gameParams);
        }
        else if (!isHostMode()) { // guest
            onShowFeedback(getResources().getString(R.string.waiting_for_host), ChatMessage.MSG_INFO);
        }
    }

    @Override
    public void onBackPressed() {

        // A finished game leaves at once; an unfinished one asks first, offering a draw when the
        // model reports one is possible.
        if (game.isGameOver())
            super.onBackPressed();
        else {
            final boolean possibleDraw = game.isPossibleDraw();
            final AlertDialog.Builder dlg = new AlertDialog.Builder(this, R.style.MyAlertDialog);
            if (possibleDraw)
                dlg.setMessage(getString(R.string.ask_if_draw));
            else
                dlg.setMessage(getString(R.string.confirm_quit));
            dlg.setCancelable(false);
            dlg.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (possibleDraw) {
                        gameStats.stop();
                        // A draw is saved with result 0 and the draw status, after stopping the
                        // stats clock so the time is final.
                        gameStats.save(gameMode, opponentsName, 0, GameBoard.STATUS_DRAW, amIhens(), gameParams.getDifficultyLevel());
                    }
                    finish();
                }
            });

            dlg.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            dlg.create().show();
        }

    }

    /**
     * Synchronized with doMove so a redraw and a move on this activity cannot interleave. A cell
     * holding a fox is drawn as a fox even if it is also marked as a highlight, and empty cells
     * are set transparent so old images do not remain.
     */
    public synchronized void drawBoard() {

        for (int r = 0; r < pieces.length; r++) {
            for (int c = 0; c < pieces[0].length; c++) {
                BoardCell cell = game.getCell(r,c);
                if (cell.isFox()) {
                    pieces[r][c].setImageDrawable( ContextCompat.getDrawable(getApplicationContext(), gameParams.foxesImageID));
                }
                else if (cell.isHen()) {
                    pieces[r][c].setImageDrawable( ContextCompat.getDrawable(getApplicationContext(), gameParams.hensImageID));
                }
                else if (cell.isHighlight())
                    pieces[r][c].setImageDrawable( ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_hightlight));
                else
                    pieces[r][c].setImageResource(android.R.color.transparent);
            }
        }

        // Every redraw also refreshes which side's name box is lit.
        updateTurn();
    }

    /**
     * Linear search over the grid; returns null for a view that is not one of the board cells.
     */
    public BoardCell getCell(ImageView imageView) {
        for (int r = 0; r < pieces.length; r++)
            for (int c = 0; c < pieces[0].length; c++)
                if (pieces[r][c] == imageView)
                    return game.getCell(r,c);

        return null;
    }

    @Override
    public void onClick(View v) {
        // Taps act on the board only when input is enabled, the game is running, the turn is local
        // and the computer is not playing itself.
        if (canMove && isGameActive() && isMyTurn() && !game.isGameOver() && !isComputerSelfPlayMode()) {
            BoardCell cell = null;
            if (v instanceof ImageView)
                cell = getCell((ImageView)v);

            // A tap either selects a movable piece, deselects it when tapped again, or, with a
            // piece selected, tries to move it to the tapped cell. A tap on a cell that cannot be
            // selected while nothing is selected does nothing.
            if (selectedPiece != null || game.canSelectPiece(cell)) {
                if (selectedPiece == null) {
                    selectedPiece = (ImageView) v;
                    selectedPiece.setColorFilter(0x99000000); // semi-transparent black
                    highlightMoves(cell);
                }
                else if (selectedPiece == v) {
                    selectedPiece.setColorFilter(0);
                    clearAllHighlights();
                    drawBoard();
                    selectedPiece = null;
                }
                else {
                    selectedPiece.setColorFilter(0);
                    clearAllHighlights();
                    BoardCell pieceCell = getCell(selectedPiece);
                    // The selection is cleared before the move, so a rejected move still leaves
                    // nothing selected and the next tap starts over.
                    selectedPiece = null;

                    BoardCell destCell = getCell((ImageView)v);
                    // Only moves the model accepts are sent to the remote player, so the opponent
                    // never receives a rejected move.
                    if (doMove(pieceCell, destCell) != GameBoard.ACTION_INVALID_MOVE) {
                        if (isTwoPlayerMode())
                            sendMoveToRemote(pieceCell, destCell);
                    }
                    drawBoard();
                }
            }
        }
        else {
            // a tap pauses or resumes computer self-play
            if (isComputerSelfPlayMode()) {
                if (pausePlay) {
                    pausePlay = false;
                    doComputerMove();
                }
                else
                    pausePlay = true;
            }
        }
    }

    /**
     * A swipe moves the piece under the finger one step in the swiped direction, without selecting
     * it first; direction -1 means no direction was found.
     */
    public void onSwipeMove(BoardCell cell, int direction) {
        if (canMove && isGameActive() && isMyTurn() && !game.isGameOver() && !isComputerSelfPlayMode() && direction != -1) {

            if (game.canSelectPiece(cell)) {
                // Any piece selected by an earlier tap is released first, so tap and swipe
                // selection never both stay active.
                if (selectedPiece != null)
                    selectedPiece.setColorFilter(0);

                clearAllHighlights();
                selectedPiece = null;

                // A swipe that points off the board or to no valid target gives null, and the
                // board is only redrawn.
                BoardCell destCell = game.getSwipeToCell(cell, direction);
                if (destCell != null) {
                    if (doMove(cell, destCell) != GameBoard.ACTION_INVALID_MOVE) {
                        if (isTwoPlayerMode())
                            sendMoveToRemote(cell, destCell);
                    }
                }

                drawBoard();
            }
        }
    }

    /**
     * Applies a move to the model, then gives feedback based on the result code. Every caller uses
     * the return value or lastMoveResult to decide what follows.
     */
    private synchronized int doMove(BoardCell pieceCell, BoardCell destCell) {
        // The last argument is true for moves the computer makes, in self-play or on the
        // computer's turn in single-player.
        lastMoveResult = game.doMove(pieceCell, destCell, isComputerSelfPlayMode() || (isSinglePlayerMode() && !isMyTurn()));

        switch (lastMoveResult) {
            case GameBoard.ACTION_INVALID_MOVE:
                Utils.vibrate(getBaseContext(), 50);
                break;

            // Both hen-capture results add a hen icon to the hens strip and may take back a fox
            // icon.
            case GameBoard.ACTION_HEN_EATEN:
            case GameBoard.ACTION_HEN_EATEN_CAN_EAT_MORE:
                playHenEatSound();
                adapterHens.addItem(gameParams.hensImageID);
                showFoxFouls(false);
                break;

            case GameBoard.ACTION_FOX_REMOVED:
                showFoxFouls(true);
                break;
        }

        // Only accepted moves animate. A rejected move only vibrates and leaves input enabled.
        if (lastMoveResult != GameBoard.ACTION_INVALID_MOVE) {
            animatePiece(pieceCell, destCell);

        }
        return lastMoveResult;
    }

    /**
     * The model has already moved the piece, so the destination view already shows it; the
     * animation starts it drawn at the source position and slides it to its own.
     */
    private void animatePiece(BoardCell pieceCell, final BoardCell destCell) {
        canMove = false;
        final ImageView destImage = pieces[destCell.getRow()][destCell.getCol()];
        // Offsets come from the two views' left and top positions inside the grid. With 100 px
        // cells, a move from column 2 to column 3 gives diffX 100, so the image starts 100 px to
        // the left.
        final int diffX = pieces[destCell.getRow()][destCell.getCol()].getLeft() - pieces[pieceCell.getRow()][pieceCell.getCol()].getLeft();
        final int diffY = pieces[destCell.getRow()][destCell.getCol()].getTop() - pieces[pieceCell.getRow()][pieceCell.getCol()].getTop();

        TranslateAnimation translateAnimation = new TranslateAnimation(-diffX, 0, -diffY, 0);
        translateAnimation.setDuration(animationDuration);
        // Fill-after keeps the piece at the end position after the animation instead of snapping
        // back.
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationStart(Animation animation) {
                if (!game.isGameOver() && isSinglePlayerMode() && isMyTurn())
                    if (gameParams.canVibrate())
                        Utils.vibrate(getBaseContext(), 10);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Game-over is checked before the computer is asked to move, so no search starts
                // on a finished board.
                checkForGameOver();
                if (!game.isGameOver() && isSinglePlayerMode()) {
                    if (!isMyTurn())
                        doComputerMove();
                }
                else if (!game.isGameOver() && isComputerSelfPlayMode())
                    doComputerMove();

                // The timer restarts after every move; startTimer hides it instead when the game
                // is over or timeouts are off.
                startTimer(gameParams.getMoveTimeout());
                canMove = true;
            }


        });

        destImage.startAnimation(translateAnimation);
    }

    /**
     * Same-device play always counts as local. In single-player the human is always the host, so
     * the turn is local when it matches the host's side. In networked play the host plays the side
     * set by isHostHens and the guest the other; for example, with the host as hens and Player.FOX
     * to move, only the guest gets true.
     */
    private boolean isMyTurn() {
        boolean result = false;

        if (isTwoPlayerSameDeviceMode()) // always allow a move
            result = true;
        else if (isSinglePlayerMode()) {
            if ( (gameParams.isHostHens() && game.getCurrentTurn() == Player.HEN) || (!gameParams.isHostHens() && game.getCurrentTurn() == Player.FOX) ) // human players always host device
                result = true;
        }
        else if ( (gameParams.isHostHens() && isHostMode() && game.getCurrentTurn() == Player.HEN) ||
                 (!gameParams.isHostHens() && isHostMode() && game.getCurrentTurn() == Player.FOX) ||
                 (gameParams.isHostHens() && !isHostMode() && game.getCurrentTurn() == Player.FOX) ||
                 (!gameParams.isHostHens() && !isHostMode() && game.getCurrentTurn() == Player.HEN) ) {
            result = true;
        }

        return result;
    }

    @Override
    public void onTurnChanged() {
        // The model reports a turn change, and a redraw also updates the turn boxes.
        drawBoard();
    }

    @Override
    public void onJumpTimeout() {
        // Only a jump after which the fox can jump again can lead to a fouling fox being removed.
        // A removed fox is shown as a fox foul.
        if (!game.isGameOver() && lastMoveResult == GameBoard.ACTION_HEN_EATEN_CAN_EAT_MORE) {
            if (game.removeFoulingFox() == GameBoard.ACTION_FOX_REMOVED) {
                showFoxFouls(true);
                drawBoard();
            }
        }

        // A timeout can leave the turn with the computer in single-player, so its search is
        // started here.
        if (!game.isGameOver() && (isSinglePlayerMode() && !isMyTurn()) )
            doComputerMove();

    }

    /**
     * Lights the box of the side to move and dims the other; once the game is over both are
     * dimmed.
     */
    private void updateTurn() {

        if (game.isGameOver()) {
            layHen.setBackgroundResource(R.drawable.turn_box_bg);
            layFox.setBackgroundResource(R.drawable.turn_box_bg);
            textHens.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.turnTextInactive));
            textFoxes.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.turnTextInactive));
        }
        else if (game.getCurrentTurn() == Player.FOX)  {
            layFox.setBackgroundResource(R.drawable.turn_box_bg_active);
            layHen.setBackgroundResource(R.drawable.turn_box_bg);
            textHens.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.turnTextInactive));
            textFoxes.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.turnTextActive));
        }
        else {
            layHen.setBackgroundResource(R.drawable.turn_box_bg_active);
            layFox.setBackgroundResource(R.drawable.turn_box_bg);
            textFoxes.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.turnTextInactive));
            textHens.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.turnTextActive));
        }
    }

    // Utility functions to manage the display of foxes and hens in the turn layouts
    private void showFoxFouls(boolean show) {
        // With show set, one fox icon is added to the foxes strip and the foul is shown as a toast
        // and a red chat line; the vibration is tied to the eat-sounds option. Without show, the
        // last fox icon is removed if foxes may be added back; removeItem ignores an empty strip.
        if (show) {
            adapterFoxes.addItem(gameParams.foxesImageID);
            String msg = getResources().getString(R.string.fox_foul_msg);
            Utils.showToastShort(this, msg);
            addChatMessage(msg, ChatMessage.MSG_ERROR);

            if (gameParams.canPlayEatSounds())
                Utils.vibrate(this, 250);
        }
        else if (gameParams.canAddFoxesBack())
            adapterFoxes.removeItem();
    }

    /**
     * In single-player the local player is always the host, so the host's side decides; in
     * networked play the guest holds the side opposite to the host.
     */
    boolean amIhens() {
        if (isSinglePlayerMode())
            return gameParams.isHostHens();
        else {
            return (gameParams.isHostHens() && isHostMode())  ||
                    (!gameParams.isHostHens() && !isHostMode());
        }
    }

    private void checkForGameOver() {

        // Moves are counted when the turn has passed back to the hens, so each count covers one
        // round of turns.
        if (game.getCurrentTurn() == Player.HEN)
            gameStats.incrementMoves();

        if (game.isGameOver()) {
            gameStats.stop();
            int result;

            // Result is 1 when the local side won, 2 when it lost and 0 when there is no winner,
            // which is the code saved with the stats.
            if ( (game.getPlayerThatWon() == Player.HEN && amIhens()) || (game.getPlayerThatWon() == Player.FOX && !amIhens()) )
                result = 1;
            else if ( (game.getPlayerThatWon() == Player.HEN && !amIhens()) || (game.getPlayerThatWon() == Player.FOX && amIhens()) )
                result = 2;
            else
                result = 0;

            // Self-play games are not saved, since neither side is the local player.
            if (!isComputerSelfPlayMode())
                gameStats.save(gameMode, opponentsName, result, game.getGameStatus(),  amIhens(), gameParams.getDifficultyLevel());

            String title = getResources().getString(R.string.game_over);

            addChatMessage(title, ChatMessage.MSG_INFO);
            String reasonStr = "";

            if (game.getGameStatus() == GameBoard.STATUS_NO_FOXES_LEFT)
                reasonStr = getResources().getString(R.string.no_foxes_left);
            else if (game.getGameStatus() == GameBoard.STATUS_NO_HENS_LEFT)
                reasonStr = getResources().getString(R.string.no_hens_left);
            else if (game.getGameStatus() == GameBoard.STATUS_HENS_HOME)
                reasonStr = getResources().getString(R.string.all_hens_home);
            else if (game.getGameStatus() == GameBoard.STATUS_NO_HEN_MOVES)
                reasonStr = getResources().getString(R.string.no_hen_moves);
            else if (game.getGameStatus() == GameBoard.STATUS_NO_FOX_MOVES)
                reasonStr = getResources().getString(R.string.no_fox_moves);

            // The stats format takes moves, minutes and seconds; the chat copy below replaces its
            // line breaks with commas to fit one row.
            String statsStr = String.format(getResources().getString(R.string.game_stats), gameStats.getMoves(), gameStats.getGameTimeMins(), gameStats.getGameTimeSecs());
            String winnerStr;

            final AlertDialog.Builder dlg = new AlertDialog.Builder(this, R.style.MyAlertDialog);
            dlg.setTitle(title);

            if (game.getPlayerThatWon() == Player.FOX) {
                winnerStr = getResources().getString(R.string.foxes_won);
                dlg.setIcon(gameParams.foxesImageID);
            }
            else {
                winnerStr = getResources().getString(R.string.hens_won);
                dlg.setIcon(gameParams.hensImageID);
            }

            final String message = winnerStr + " " + reasonStr + "\n\n" + statsStr;

            dlg.setMessage(message);
            dlg.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            dlg.create().show();
            addChatMessage(winnerStr + " " + reasonStr, ChatMessage.MSG_INFO);
            addChatMessage(statsStr.replace("\n",", "), ChatMessage.MSG_INFO);

            // In networked games only the host may start the next game, so only the host sees the
            // button.
            if (isTwoPlayerBluetoothMode() || isTwoPlayerOnlineMode()) {
                if (isHostMode())
                    btnNewGame.setVisibility(View.VISIBLE);
            }
            else
                btnNewGame.setVisibility(View.VISIBLE);

            stopTimer();
            Utils.keepScreenOn(this, false);

            // Online results are posted only for networked play and achievements for any
            // single-player or networked local win; local same-device and self-play games post
            // nothing.
            if (isSinglePlayerMode() || isTwoPlayerOnlineMode() || isTwoPlayerBluetoothMode()) {
                // Leaderboard and achievements are updated only after a local win.
                if (result == 1) {

                    boolean hensWon = (game.getPlayerThatWon() == Player.HEN);

                    if (isTwoPlayerOnlineMode() || isTwoPlayerBluetoothMode())
                        setLeaderboardScore(hensWon, gameParams.getLeaderboardScore(hensWon));

                    boolean[] achieved = new boolean[GooglePlayHelper.achievementsRsID.length];
                    // The achievement flags are, in order: no hen captured, game ended with the
                    // foxes trapped, a win as foxes with 1 fox and 20 hens, and a hard single-player
                    // win as foxes and as hens.
                    achieved[0] = game.getCapturedHenCount() == 0;
                    achieved[1] = game.getGameStatus() == GameBoard.STATUS_NO_FOX_MOVES;
                    achieved[2] = ((gameParams.getNumberOfFoxes() == 1) && (gameParams.getNumberOfHens() == 20) && !hensWon);
                    achieved[3] = (isSinglePlayerMode() && gameParams.getDifficultyLevel() == AiPlayer.HIGH_DIFFICULTY) && !hensWon;
                    achieved[4] = (isSinglePlayerMode() && gameParams.getDifficultyLevel() == AiPlayer.HIGH_DIFFICULTY) && hensWon;

                    setAchievements(hensWon, achieved);
                    pushAccomplishments();
                }
            }
        }
    }

    @Override
    protected void onPlayerNameReceived() {
        updatePlayerNames();
    }

    /**
     * Fills the two turn boxes with names: generic side names on one device, me and computer in
     * single-player, and in networked play the local name on the local side and opponentsName on
     * the other.
     */
    protected void updatePlayerNames() {
        String myName, hensName, foxesName;

        if (isTwoPlayerSameDeviceMode()) {
            textHens.setText(getResources().getString(R.string.hens));
            textFoxes.setText(getResources().getString(R.string.foxes));
        }
        else if (isSinglePlayerMode()) {
            if (gameParams.isHostHens()) {
                textHens.setText(getResources().getString(R.string.me));
                textFoxes.setText(getResources().getString(R.string.computer));
            }
            else {
                textFoxes.setText(getResources().getString(R.string.me));
                textHens.setText(getResources().getString(R.string.computer));
            }
        }
        else if (isComputerSelfPlayMode()) {
            textHens.setText(getResources().getString(R.string.computer));
            textFoxes.setText(getResources().getString(R.string.computer));
        }
        else { // two player mode
            myName = gameParams.getLocalPlayerName(this);

            if ((gameParams.isHostHens() && isHostMode()) || (!gameParams.isHostHens() && !isHostMode())) {
                hensName = myName;
                foxesName = opponentsName;
                textHens.setText(hensName);
                textFoxes.setText(foxesName);
            }
            else {
                hensName = opponentsName;
                foxesName = myName;
                textHens.setText(hensName);
                textFoxes.setText(foxesName);
            }
        }
    }

    /**
     * Starts the computer's turn: clears any previous plan, shows the spinner unless in self-play,
     * then runs the search off the main thread after 50 ms. When the last move was a jump that can
     * continue, the plan is kept for the follow-up jump.
     */
    void doComputerMove() {
        // The computer's stored move is cleared before every search except after a jump that can
        // be followed by another.
        if (lastMoveResult != GameBoard.ACTION_HEN_EATEN_CAN_EAT_MORE && computer != null)
            computer.clearMove();

        // In self-play a pause stops the chain here; the plan has already been cleared above.
        if (pausePlay)
            return;

        if (! isComputerSelfPlayMode())
            waitAnimation.setVisibility(View.VISIBLE);

        // The short delay lets the current redraw finish before the background search starts.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ComputerMoveAsyncTask computerMoveTask = new GameActivity.ComputerMoveAsyncTask();
                computerMoveTask.execute();
            }
        }, 50);
    }

    /**
     * Highlights a piece's valid moves only if the option is on; the redraw inside shows them at
     * once.
     */
    private void highlightMoves(BoardCell cell) {
        if (gameParams.canShowValidMoves()) {
            game.highlightMoves(cell);
            drawBoard();
        }
    }

    /**
     * Leaves redrawing to the caller, which calls drawBoard afterwards.
     */
    private void clearAllHighlights() {
        if (gameParams.canShowValidMoves())
            game.clearAllHighlights();
    }

    /**
     * A playing cluck is stopped and released before a new player is created, so at most one
     * MediaPlayer is held at a time.
     */
    private void playHenEatSound() {
        if (gameParams.canPlayEatSounds()) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(this, R.raw.chicken_cluck);
            mediaPlayer.start();
        }
    }

    @Override
    protected void onMessageReceived(String message) {
        addChatMessage(message, ChatMessage.MSG_REMOTE_CHAT);
    }

    @Override
    protected void onParamsReceived(String params) {
        // Received parameters overwrite the local ones, then the guest starts in whichever
        // networked mode is active.
        gameParams.fromSendString(params);

        if (isTwoPlayerBluetoothMode())
            startTwoPlayerBluetoothGame();
        else if (isTwoPlayerOnlineMode())
            startTwoPlayerOnlineGame();
    }

    @Override
    protected void onMoveReceived(String move) {
        // A move arrives as four comma-separated integers: from-row, from-column, to-row,
        // to-column. For example "2,3,4,5" moves the piece at row 2, column 3 to row 4, column 5.
        String[] coords = move.split(",");
        int[] values = new int[4];
        boolean valid = (coords.length == 4);
        for (int i = 0; valid && i < 4; i++) {
            try {
                values[i] = Integer.parseInt(coords[i]);
            } catch (NumberFormatException e) {
                valid = false;
                break;
            }
            // Even indices are rows and are checked against the row count; odd indices are columns
            // and are checked against the column count.
            int limit = (i % 2 == 0) ? pieces.length : pieces[0].length;
            if (values[i] < 0 || values[i] >= limit)
                valid = false;
        }

        if (valid) {
            BoardCell fromCell = game.getCell(values[0], values[1]);
            BoardCell toCell = game.getCell(values[2], values[3]);
            if (fromCell != null && toCell != null) {
                // The move is not checked for canMove or turn; the model decides whether it is
                // valid.
                doMove(fromCell, toCell);
                drawBoard();
            }
            else {
                addChatMessage("Bad data sent for move!", ChatMessage.MSG_ERROR);
            }
        }
        else {
            addChatMessage("Bad data sent for move!", ChatMessage.MSG_ERROR);
        }
    }

    @Override
    protected void onShowFeedback(String feedback, int type) {

        // Errors and warnings also open a dialog; every feedback line goes to the chat.
        if (type == ChatMessage.MSG_ERROR || type == ChatMessage.MSG_WARNING) {
            Utils.showSimpleDialog(this, feedback);
        }
        addChatMessage(feedback, type);
    }

    protected void addChatMessage(String message, int type) {
        // The chat adapter is created late in onCreate, so messages arriving before that are
        // dropped.
        if (chatAdapter != null)
            chatAdapter.add(message, type);
    }

    /**
     * Shows a per-move countdown, or hides it when the game is inactive, over, or has timeouts
     * off. Any running timer is cancelled first, so only one ever runs.
     */
    private void startTimer(int ntimeSecs) {
        if (!isGameActive() || game.isGameOver() || !gameParams.isTimeoutEnabled()) {
            txtTimer.setVisibility(View.INVISIBLE);
        }
        else {
            txtTimer.setVisibility(View.VISIBLE);
            txtTimer.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColor));
            stopTimer();

            // Two seconds are added on top of the requested time. With a 10-second timeout the
            // timer runs 12000 ms; the first tick sees about 11999 ms, which gives 11, minus 1
            // displays 10.
            int millisecondsToCount = ((ntimeSecs) * 1000) + 2000;
            countdownTimer = new CountDownTimer(millisecondsToCount, 1000) {
                public void onTick(long millisUntilFinished) {
                    secondsLeft = (int)(millisUntilFinished / 1000);
                    secondsLeft -= 1;
                    txtTimer.setText(String.format("%d", secondsLeft));
                    // The number turns red below 3 and stays red until the next startTimer resets
                    // the colour.
                    if (secondsLeft < 3)
                        txtTimer.setTextColor(Color.RED);
                }

                public void onFinish() {
                    secondsLeft = 0;
                    if (gameParams.canPlayEatSounds())
                        Utils.vibrate(getBaseContext(), 250);
                    // The timeout toast shows only on the side whose turn ran out.
                    if (isMyTurn())
                        Utils.showToastLong(GameActivity.this, getString(R.string.turn_timout));
                    txtTimer.setText("0");
                    // When time runs out the turn passes without a move; the computer plays if the
                    // turn is now its own, and the timer restarts for the next turn.
                    game.switchTurns();
                    if (!isMyTurn() && isSinglePlayerMode())
                        doComputerMove();
                    drawBoard();
                    startTimer(gameParams.getMoveTimeout());
                }
            }.start();
        }
    }

    /**
     * Clearing the reference is what lets later code know no countdown runs.
     */
    private void stopTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * secondsLeft stays 0 until the first tick and after a timer finishes, so in those cases no
     * timer is restarted here.
     */
    private void resumeTimer() {
        if (isGameActive() && gameParams.isTimeoutEnabled()) {
            if (secondsLeft > 0)
                startTimer(secondsLeft);
        }
    }

    /**
     * Backs the chat list with an in-memory list of messages; each add or clear notifies the list
     * view to redraw.
     */
    private class ChatAdapter extends BaseAdapter {
        List<ChatMessage> list = new ArrayList<>();
        Context context;

        private ChatAdapter(Context context){
            this.context = context;
        }

        private void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        public void add(String message, int type) {
            ChatMessage chatMessage = new ChatMessage(message, type);
            list.add(chatMessage);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int pos) {
            return list.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Every row returns the same id, so items are not told apart by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = convertView;

            // Rows are inflated only when the list view has none to recycle; a recycled row's text
            // and colour are always overwritten below.
            if(row == null)
                row = getLayoutInflater().inflate(R.layout.chat_row, parent, false);

            ChatMessage chatMessage = (ChatMessage) this.getItem(position);

            TextView textView = row.findViewById(R.id.id_text);
            textView.setText(chatMessage.text);

            // Info is white, errors and warnings red, and local and remote chat use their own
            // colours. An unknown type keeps whatever colour the recycled row had.
            switch (chatMessage.type) {
                case ChatMessage.MSG_INFO:
                    textView.setTextColor(Color.WHITE);
                    break;

                case ChatMessage.MSG_ERROR:
                    textView.setTextColor(Color.RED);
                    break;

                case ChatMessage.MSG_WARNING:
                    textView.setTextColor(Color.RED);
                    break;

                case ChatMessage.MSG_LOCAL_CHAT:
                    textView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.chat_text_local));
                    break;

                case ChatMessage.MSG_REMOTE_CHAT:
                    textView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.chat_text_remote));
                    break;
            }

            return row;
        }


    }

    /**
     * One chat line and its type, which selects its colour in ChatAdapter.getView.
     */
    private class ChatMessage {
        static final int MSG_INFO = 2;
        static final int MSG_ERROR = 4;
        static final int MSG_WARNING = 3;
        static final int MSG_LOCAL_CHAT = 0;
        static final int MSG_REMOTE_CHAT = 1;

        public String text;
        int type;

        ChatMessage(String text, int type) {
            this.type = type;
            this.text = text;
        }
    }

    /**
     * Runs the AI search on a background thread and applies the chosen move on the main thread.
     */
    private class ComputerMoveAsyncTask extends AsyncTask<Integer, Void, Integer> {
        /**
         * In self-play the computer plays whichever side is to move; in single-player it plays the
         * side the host is not.
         */
        protected Integer doInBackground(Integer... msg) {
            if (isComputerSelfPlayMode())
                computer.getMoves(game.getCurrentTurn());
            else
                computer.getMoves(gameParams.isHostHens() ? Player.FOX : Player.HEN);
            return 0;
        }

        /**
         * Runs on the main thread, so it may touch views and call doMove, which starts the
         * animation whose end triggers the next step.
         */
        protected void onPostExecute(Integer result) {
            waitAnimation.setVisibility(View.GONE);
            if (computer.hasMoves()) {
                // When the player's name equals a fixed value, the ranked moves the search found
                // are listed in the chat before the move is made.
                if (gameParams.playersName.equals("Robin~")) {
                    List<MoveWithScore> list = computer.getBestMoves();
                    String msg = game.getCurrentTurn().toString() + " " + Integer.toString(list.size()) + " best Moves:";
                    addChatMessage(msg, ChatMessage.MSG_WARNING);
                    for (MoveWithScore mws : list){
                        addChatMessage(mws.toString(), ChatMessage.MSG_INFO);
                    }
                }

                doMove(computer.getMove().getFromCell(), computer.getMove().getToCell());
                drawBoard();
            } else {
                // computer has no moves left
                startTwoPlayerSameDeviceGame();
            }
        }
    }

    // The adapter for the captured piece GridViews
    private class ImageAdapter extends BaseAdapter {
        /**
         * Backs the strips of captured or fouled pieces; each item is a drawable resource id.
         */
        Context context;
        private ArrayList<Integer> values = new ArrayList<>();

        private ImageAdapter(Context c) {
            context = c;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = convertView;
            if (convertView == null) {
                row = inflater.inflate(R.layout.image_grid_item, null);

                ImageView view = row.findViewById(R.id.grid_item);
                view.setImageResource(values.get(position));
            }

            return row;
        }

        private void reset(){
            values.clear();
            notifyDataSetChanged();
        }

        private void addItem(Integer item){
            values.add(item);
            notifyDataSetChanged();
        }

        /**
         * Removes the most recently added icon and does nothing when the strip is empty.
         */
        private void removeItem(){
            if (getCount() > 0) {
                values.remove(getCount() - 1);
                notifyDataSetChanged();
            }
        }


        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int pos) {
            return values.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }
    }

    /**
     * Tells swipes from taps on a board cell: a release more than 30 px from the press is a swipe
     * in one of eight directions, anything shorter counts as a tap.
     */
    private class SwipeGestureListener implements View.OnTouchListener {

        static final String TAG = "SwipeGestureListener";
        private float minSwipeDist;
        private PointF start, end;

        SwipeGestureListener(){
            // Distance in pixels, as measured on the view's touch coordinates.
            minSwipeDist = 30;
            start = new PointF();
            end = new PointF();
        }


        /**
         * Scales the point to unit length in place and returns the same object; a zero vector
         * becomes (1, 0) so no division by zero happens.
         */
        public PointF normalizeDirection(PointF pt) {
            float len = pt.length();
            if (len == 0)
                pt.set(1, 0);
            else {
                pt.x = pt.x / len;
                pt.y = pt.y / len;
            }

            return pt;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Returning true on ACTION_DOWN keeps the view receiving the rest of the gesture,
            // including the ACTION_UP handled below.
            switch(motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    start.set(motionEvent.getX(), motionEvent.getY());
                    return true;

                case MotionEvent.ACTION_UP:
                    end.set(motionEvent.getX(), motionEvent.getY());
                    float gestureDist = PointF.length(start.x - end.x, start.y - end.y);
                    Utils.i(TAG, "gestureDist: " + gestureDist);

                    // Screen y grows downward, so a positive y is a swipe down.
                    if (gestureDist > minSwipeDist) {

                        PointF gestureDirection = new PointF(end.x - start.x, end.y - start.y);

                        BoardCell cell = null;
                        if (view instanceof ImageView)
                            cell = getCell((ImageView)view);

                        // direction index, clockwise from up-left (0) to left (7)
                        int direction = -1;
                        // A unit x above 0.9 means the swipe lies within about 26 degrees of
                        // horizontal. The vector is normalized in place, which keeps its signs, so
                        // the later sign tests still hold. For a swipe of (50, -10) x is about
                        // 0.98, giving 3, right; for (30, 30) both parts are about 0.71, so the
                        // diagonal down-right, 4, is chosen.
                        if (Math.abs(normalizeDirection(gestureDirection).x) > 0.9)
                            direction = (gestureDirection.x > 0 ? 3 : 7);
                        else if (Math.abs(normalizeDirection(gestureDirection).y) > 0.9)
                            direction = (gestureDirection.y > 0 ? 5 : 1);
                        else if (gestureDirection.x > 0)
                            direction = (gestureDirection.y > 0 ? 4 : 2);
                        else
                            direction = (gestureDirection.y > 0 ? 6 : 0);

                        onSwipeMove(cell, direction);
                    }
                    else // it was just a tap
                        onClick(view);

                    break;
            }
            return false;
        }
    }
}
