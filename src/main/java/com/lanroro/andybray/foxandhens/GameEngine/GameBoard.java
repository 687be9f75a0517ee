/*
 * Keeps a Fox and Hens game on a 7x7 grid of BoardCell objects and enforces its move rules,
 * reading every rule option from GameActivity.gameParams each time it is needed. The public
 * doMove(from, to, ...) is the main path: it checks the move with checkValidMove, applies it,
 * handles hen captures and fox removal, then switches turns and calls updateGameStatus to record a
 * winner. The move-list methods use the same checkValidMove and the shared direction tables. Each
 * side has a RepetitiveMove tracker that blocks back-and-forth shuffling. Turn changes and jump
 * timeouts are reported through GameBoardListener, and the timeout is posted on a static Handler.
 */
package com.lanroro.andybray.foxandhens.GameEngine;

import android.os.Handler;

import com.lanroro.andybray.foxandhens.GameActivity;
import com.lanroro.andybray.foxandhens.Utils;

import java.util.LinkedList;
import java.util.List;

public class GameBoard {
	protected static final String TAG = "GameBoard";
	public static final int CELL_COUNT = 7;
	public static final int ACTION_INVALID_MOVE = 0;
	public static final int ACTION_VALID_MOVE = 1;
	public static final int ACTION_HEN_EATEN = 2;
	public static final int ACTION_HEN_EATEN_CAN_EAT_MORE = 3;
	public static final int ACTION_FOX_REMOVED = 4;
	public static final int STATUS_ACTIVE = 0;
	public static final int STATUS_NO_HENS_LEFT = 1;
	public static final int STATUS_NO_FOXES_LEFT = 2;
	public static final int STATUS_HENS_HOME = 3;
	public static final int STATUS_NO_HEN_MOVES = 4;
	public static final int STATUS_NO_FOX_MOVES = 5;
	public static final int STATUS_DRAW = 6;
	
	/**
	 * The direction tables are indexed 0..7 as up-left, up, up-right, right, down-right, down,
	 * down-left, left. The double tables are the single offsets times two, so index i of the
	 * double table is the landing cell of a jump over the cell at index i of the single table.
	 */
	static final int[] singleMoveRow = {-1,-1,-1,0,1,1,1,0};
	static final int[] singleMoveCol = {-1,0,1,1,1,0,-1,-1};
	static final int[] doubleMoveRow = {-2,-2,-2,0,2,2,2,0};
	static final int[] doubleMoveCol = {-2,0,2,2,2,0,-2,-2};
	/**
	 * Each row pairs a start cell (row, col) with an end cell (row, col). checkExtraInvalidMoves
	 * rejects the move in both directions, and only on the extended board.
	 */
	static final int[][]extendedBoardInvalidMoves = { //start point, then end point
		{0, 2, 1, 1},{2, 0, 1, 1},{0, 4, 1, 5},{2, 6, 1, 5},{4, 0, 5, 1},{6, 2, 5, 1},{6, 4, 5, 5},{4, 6, 5, 5},
		{0, 4, 2, 6},{4, 6, 6, 4},{0, 2, 2, 0},{4, 0, 6, 2}
	};
		
	/**
	 * Shared by all boards; delayedSwitchTurn and stopDelayedSwitchTurn post and cancel the single
	 * turnRunnable on it.
	 */
	static Handler turnDelayHandler = new Handler();
	private int gameStatus = STATUS_ACTIVE;
	private Player playerTurn = Player.HEN;
	private Player playerThatWon = null;

	/**
	 * One tracker per side, not per piece, so any reversal by any hen counts toward the same run.
	 */
	private RepetitiveMove repetitiveMoveHens = new RepetitiveMove();
	private RepetitiveMove repetitiveMoveFoxes = new RepetitiveMove();
	protected int capturedHens = 0;
	protected int capturedFoxes = 0;
	/**
	 * Created on first use by delayedSwitchTurn and then reused, so removeCallbacks can always
	 * find a pending post.
	 */
	Runnable turnRunnable = null;
	/**
	 * Set only when a fox capture leaves that fox able to jump again; removeFoulingFox reads it
	 * and clears it.
	 */
	private BoardCell foxLastPosition;
	
	private BoardCell[][] cells = new BoardCell[CELL_COUNT][CELL_COUNT];
	GameBoardListener mListener = null;
	
	public interface GameBoardListener {
		public void onTurnChanged();
		public void onJumpTimeout();
	}
	
	/**
	 * Lays out the board from the current gameParams. The status, turn and trackers start from
	 * their field initialisers; startNewGame resets them for later games.
	 */
	public GameBoard(GameBoardListener l) {
		mListener = l;
		setupNewBoard();
	}
	
	public void startNewGame() {
		gameStatus = STATUS_ACTIVE;
		capturedHens = 0;
		capturedFoxes = 0;
		playerThatWon = null;
		playerTurn = Player.HEN;
		// Cancels any pending jump timeout so it cannot flip the turn of the new game.
		stopDelayedSwitchTurn();
		repetitiveMoveHens = new RepetitiveMove();
		repetitiveMoveFoxes = new RepetitiveMove();
		setupNewBoard();
	}
	
	private void setupNewBoard() {
		if(GameActivity.gameParams.isExtendedBoard())
			setupNewExtendedBoard();
		else
			setupNewNormalBoard();
	}

	private void setupNewNormalBoard() {
		for(int r = 0; r < CELL_COUNT; r++) {
			for(int c = 0; c < CELL_COUNT; c++) {
				// Cells in the 2x2 corner blocks are off the board, which leaves the cross shape.
				// Of the remaining cells, those whose row plus column is odd, for example (0,3) or
				// (3,2), allow only orthogonal moves.
				if((r == 0 || r == 1 || r == 5 || r == 6) &&
					(c == 0 || c == 1 || c == 5 || c == 6)) {
					cells[r][c] = new BoardCell(r, c, BoardCell.CellType.NULL);						
				} else if ( (r == 0) && (c == 3) ||
						(r == 1) && ((c == 2) || (c == 4)) ||
						(r == 2) && ((c == 1) || (c == 3) || (c == 5)) ||
						(r == 3) && ((c == 0) || (c == 2) || (c == 4) || (c == 6)) ||
						(r == 4) && ((c == 1) || (c == 3) || (c == 5)) ||
						(r == 5) && ((c == 2) || (c == 4)) ||
						(r == 6) && (c == 3) ) {
					cells[r][c] = new BoardCell(r, c, BoardCell.CellType.NO_DIAGONAL_MOVE);
				} else {
					cells[r][c] = new BoardCell(r, c, BoardCell.CellType.DIAGONAL_MOVE);
				}
			}
		}
		
		// initialise hens at start of game
		int hensPlaced = 0;
		// Fills rows 0-3 from left to right until the hen count is reached. On this board rows 0-2
		// hold exactly 13 hens. With 15, the scan also fills (3,0) and (3,1).
		for(int r = 0; r < 4 && hensPlaced < GameActivity.gameParams.getNumberOfHens(); r++) {
			for(int c = 0; c < CELL_COUNT && hensPlaced < GameActivity.gameParams.getNumberOfHens(); c++) {
				if(!cells[r][c].isNullCell()) {
					cells[r][c].setToHen();
					hensPlaced++;
				}
			}
		}
		
		// Moves the extra row-3 hens so that they are symmetric. With 15, the hen at (3,1) moves
		// to (3,6). With 17, the scan fills (3,0) to (3,3), and (3,2) and (3,3) move to (3,5) and
		// (3,6).
		if(GameActivity.gameParams.getNumberOfHens() == 15) {
			cells[3][1].clearCell();
			cells[3][6].setToHen();
		} else if(GameActivity.gameParams.getNumberOfHens() == 17) {
			cells[3][2].clearCell();
			cells[3][3].clearCell();
			cells[3][5].setToHen();
			cells[3][6].setToHen();
		}

		// initialise the foxes at start of game
		if(GameActivity.gameParams.getNumberOfFoxes() > 1) {
			cells[4][2].setToFox();
			cells[4][4].setToFox();
		}
		if(GameActivity.gameParams.getNumberOfFoxes() == 1 || GameActivity.gameParams.getNumberOfFoxes() == 3)
			cells[4][3].setToFox();
	}

	private void setupNewExtendedBoard() {
		for(int r = 0; r < CELL_COUNT; r++) {
			for(int c = 0; c < CELL_COUNT; c++) {
				// The extended board also keeps the outer cells of rows 1, 2, 4 and 5, so rows 1
				// and 5 span columns 1-5. The odd-sum diagonal rule is the same as on the normal
				// board.
				if((r == 0 || r == 6) &&
					(c == 0 || c == 1 || c == 5 || c == 6) || 
					(r == 1 || r == 5) &&
					(c == 0 || c == 6)) {
					cells[r][c] = new BoardCell(r, c, BoardCell.CellType.NULL);						
				} else if ( (r == 0) && (c == 3) ||
						(r == 1) && ((c == 2) || (c == 4)) ||
						(r == 2) && ((c == 1) || (c == 3) || (c == 5)) ||
						(r == 3) && ((c == 0) || (c == 2) || (c == 4) || (c == 6)) ||
						(r == 4) && ((c == 1) || (c == 3) || (c == 5)) ||
						(r == 5) && ((c == 2) || (c == 4)) ||
						(r == 6) && (c == 3) ) {
					cells[r][c] = new BoardCell(r, c, BoardCell.CellType.NO_DIAGONAL_MOVE);
				} else {
					cells[r][c] = new BoardCell(r, c, BoardCell.CellType.DIAGONAL_MOVE);
				}
			}
		}
		
		// initialise hens at start of game
		for(int r = 0; r < 2; r++) {
			for(int c = 0; c < CELL_COUNT; c++) {
				if(!cells[r][c].isNullCell()) {
					cells[r][c].setToHen();
				}
			}
		}
		if(GameActivity.gameParams.getNumberOfHens() >= 13) {
			cells[2][0].setToHen();
			cells[2][1].setToHen();
			cells[2][3].setToHen();
			cells[2][5].setToHen();
			cells[2][6].setToHen();
		}
		if(GameActivity.gameParams.getNumberOfHens() >= 15) {
			cells[2][2].setToHen();
			cells[2][4].setToHen();
		}
		if(GameActivity.gameParams.getNumberOfHens() >= 17) {
			cells[3][0].setToHen();
			cells[3][6].setToHen();
		}
		if(GameActivity.gameParams.getNumberOfHens() >= 20) {
			cells[3][1].setToHen();
			cells[3][5].setToHen();
			cells[3][3].setToHen();
		}
		
		// initialise the foxes at start of game
		if(GameActivity.gameParams.getNumberOfFoxes() > 1) {
			cells[4][2].setToFox();
			cells[4][4].setToFox();
		}
		if(GameActivity.gameParams.getNumberOfFoxes() == 1 || GameActivity.gameParams.getNumberOfFoxes() == 3)
			cells[4][3].setToFox();
	}

	public void clearAllHighlights() {
		for(int r = 0; r < CELL_COUNT; r++) {
			for(int c = 0; c < CELL_COUNT; c++) {
				cells[r][c].setHighlight(false);
			}
		}
	}
	
	/**
	 * Uses getAllValidMoves, so a simple step is highlighted even when a capture is available; the
	 * forced-capture lists come from getAvailableMoves and getAllAvailableMoves.
	 */
	public void highlightMoves(BoardCell from) {
		clearAllHighlights();
		List<Move> moves = getAllValidMoves(from);
		for(Move m : moves) {
			m.getToCell().setHighlight(true);
		}
	}
	
	/**
	 * Returns null instead of throwing for coordinates outside the grid.
	 */
	public BoardCell getCell(int r, int c) {
		if(r < 0 || c < 0 || r >= cells.length || c >= cells[0].length)
			return null;
		return cells[r][c];
	}
	
	/**
	 * Copies only the piece into the existing cell object, so references held elsewhere stay
	 * valid. An off-board source cell is ignored.
	 */
	public void setCell(int row, int col, BoardCell o) {
		if(o.isNullCell())
			return;
		cells[row][col].copyPiece(o);
	}
	
	/**
	 * Counts the pieces and the hens in the home area, rows 4-6 by columns 2-4, which is 9 cells.
	 * Without must-trap, foxes win when fewer than 9 hens remain and hens win when all 9 home
	 * cells are filled. With must-trap, foxes need fewer than 2 hens left and the home rule does
	 * not apply. In both modes, hens win when no fox is left, and either side wins when the
	 * opponent has no move.
	 */
	public boolean hasWon(Player player) {
		int foxCount = 0, henCount = 0, hensHome = 0;
		for(int r = 0; r < GameBoard.CELL_COUNT; r++) {
			for(int c = 0; c < CELL_COUNT; c++) {
				if(cells[r][c].isHen())
					henCount++;
				else if(cells[r][c].isFox())
					foxCount++;
				if (r >= 4 && c >= 2 && c <= 4)
					if (cells[r][c].isHen())
						hensHome++;
			}
		}
		if(!GameActivity.gameParams.isMustTrapFoxes() ) {
			if(player == Player.FOX)	{
				if(foxCount > 0 && henCount < 9)
					return true;
			} else if(player == Player.HEN) {
				if(hensHome == 9)
					return true;
			}
		} else {
			if(player == Player.FOX)	{
				if(foxCount > 0 && henCount < 2)
					return true;
			} 
		}
		if(player == Player.HEN && foxCount == 0)
			return true;
		if(cannotMoveAnyPieces(player.getOpposite()))
			return true;
		
		return false;
	}
	
	/**
	 * Applies forced capture for the whole side: if any piece has a capture, only captures are
	 * returned, and simple steps are added only when the list is empty.
	 */
	public List<Move> getAllAvailableMoves(Player player) {
		LinkedList<BoardCell> pieces = new LinkedList<BoardCell>();
		
		for(int row = 0; row < CELL_COUNT; row++) {
			for(int col = 0; col < CELL_COUNT; col++) {
				if(cells[row][col].getPiece() == player.getPieceType())
					pieces.add(cells[row][col]);
			}
		}
		LinkedList<Move> moves = new LinkedList<Move>();
		for(BoardCell bc : pieces) {
			moves.addAll(getEatMoves(bc, null));
		}
		if(!moves.isEmpty())
			return moves;
		for(BoardCell bc : pieces) {
			moves.addAll(getNormalMoves(bc));
		}
		return moves;
	}
	
	public List<Move> getAllValidMoves(BoardCell from) {
		LinkedList<Move> moveList = new LinkedList<Move>();
		moveList.addAll(getEatMoves(from, null));
		moveList.addAll(getNormalMoves(from));
		return moveList;
	}
	
	/**
	 * The same forced-capture rule, applied to a single piece.
	 */
	public List<Move> getAvailableMoves(BoardCell from) {
		LinkedList<Move> moveList = new LinkedList<Move>();
		moveList.addAll(getEatMoves(from, null));
		if(!moveList.isEmpty())
			return moveList;
		moveList.addAll(getNormalMoves(from));
		return moveList;
	}
	
	/**
	 * A swipe in one of the 8 table directions first tries the jump target two cells away and
	 * falls back to the adjacent cell. Returns null when neither is valid.
	 */
	public BoardCell getSwipeToCell(BoardCell cell, int direction) {
		if(cell.isValid() && !cell.isEmpty() && 
			direction >= 0 && direction < 8) {
			int newRow = cell.getRow()  + doubleMoveRow[direction];
			int newCol = cell.getCol() + doubleMoveCol[direction];
			if (newRow >= 0 && newCol >= 0 && newRow < CELL_COUNT && newCol < CELL_COUNT && 
					checkValidMove(cell, cells[newRow][newCol])) {
				return cells[newRow][newCol];
			}
			newRow = cell.getRow() + singleMoveRow[direction];
			newCol = cell.getCol() + singleMoveCol[direction];
			if (newRow >= 0 && newCol >= 0 && newRow < CELL_COUNT && newCol < CELL_COUNT && 
					checkValidMove(cell, cells[newRow][newCol])) {
				return cells[newRow][newCol];
			}
		}
		return null;
	}

	private List<Move> getNormalMoves(BoardCell from) {
		LinkedList<Move> moveList = new LinkedList<Move>();
		if(from.isEmpty()) // empty cell
			return moveList;
		// Check normal moves
		if(from.isValid() && !from.isEmpty()) {
			for (int swipeDirection = 0; swipeDirection < 8; swipeDirection++) {
				int newRow = from.getRow()  + singleMoveRow[swipeDirection];
				int newCol = from.getCol() + singleMoveCol[swipeDirection];
				if (newRow >= 0 && newCol >= 0 && newRow < CELL_COUNT && newCol < CELL_COUNT && 
						checkValidMove(from, cells[newRow][newCol])) {
					moveList.add(new Move(from, cells[newRow][newCol]));
				}
			}
		}
		return moveList;
	}
	
	/**
	 * checkedHens is shared by the whole recursion. Each jumped cell is recorded once, so the same
	 * hen is not jumped twice and the search cannot loop back and forth. After each jump the
	 * search recurses from the landing cell.
	 */
	private List<Move> getEatMoves(BoardCell from, LinkedList<BoardCell> checkedHens) {
		if(checkedHens == null)
			checkedHens = new LinkedList<BoardCell>();
		LinkedList<Move> moveList = new LinkedList<Move>();
		// Check eat moves
		if(from.isValid() && !from.isEmpty()) {
			for (int swipeDirection = 0; swipeDirection < 8; swipeDirection++) {
				int newRow = from.getRow()  + doubleMoveRow[swipeDirection];
				int newCol = from.getCol() + doubleMoveCol[swipeDirection];
				int eatenRow = from.getRow() + singleMoveRow[swipeDirection];
				int eatenCol = from.getCol() + singleMoveCol[swipeDirection];
				// checkValidMove decides whether the jump is legal. For a fox this includes the
				// check that the middle cell holds a hen.
				if (newRow >= 0 && newCol >= 0 && newRow < CELL_COUNT && newCol < CELL_COUNT && 
						checkValidMove(from, cells[newRow][newCol])) {
					if(!checkedHens.contains(cells[eatenRow][eatenCol])) {
						// don't 'eat' a hen we've already eaten
						checkedHens.add(cells[eatenRow][eatenCol]);
						Move m = new Move(from, cells[newRow][newCol]);
						m.setEatMove(cells[eatenRow][eatenCol]);
						moveList.add(m);
						moveList.addAll(getEatMoves(cells[newRow][newCol], checkedHens));
					}
				}
			}
		}
		return moveList;
	}
	
	/**
	 * A jump that lands on avoid is not counted, so the caller can exclude one target cell.
	 */
	public boolean foxCanEatMove(BoardCell start, BoardCell avoid) {
		if(!start.isFox() || !start.isValid() || start.isEmpty()) // not a valid fox
			return false;
		for (int direction = 0; direction < 8; direction++) {
			int newRow = start.getRow() + doubleMoveRow[direction];
			int newCol = start.getCol() + doubleMoveCol[direction];
			if (newRow >= 0 && newCol >= 0 && newRow < CELL_COUNT && newCol < CELL_COUNT && 
					checkValidMove(start, cells[newRow][newCol])) {
				if((avoid == null) || (avoid != cells[newRow][newCol]))
					return true;
			}
		}
		return false;
	}
	
	public int countFoxEatMoves(BoardCell start) {
		if(!start.isFox() || !start.isValid() || start.isEmpty()) // not a valid fox
			return 0;
		int count = 0;
		for (int direction = 0; direction < 8; direction++) {
			int newRow = start.getRow() + doubleMoveRow[direction];
			int newCol = start.getCol() + doubleMoveCol[direction];
			if (newRow >= 0 && newCol >= 0 && newRow < CELL_COUNT && newCol < CELL_COUNT && 
					checkValidMove(start, cells[newRow][newCol])) {
				count++;
			}
		}
		return count;
	}

	private boolean checkValidMove(BoardCell from, BoardCell to) {
		// Rejects moves onto off-board cells, onto occupied cells and onto the same cell, and
		// moves from an empty cell. Everything after this line assumes a real piece moving to an
		// empty playable cell.
		if(!to.isValid() || to.getRow() >= CELL_COUNT || to.getCol() >= CELL_COUNT || 
				from.isEmpty() || from.equals(to) || to.isNullCell() || !to.isEmpty())
			return false;
		if (from.isHen()) {
			// Hens may never move to a smaller row index.
			if(from.getRow() > to.getRow() || // can't move 'backwards'
				from.distanceMoreThan(to, 1)) // can't move too far
				return false;
			// With forward-only play, a hen above row 4 must also increase its row. For example, a
			// sideways step from (2,3) to (2,4) is rejected, but from (4,3) to (4,4) it is
			// allowed.
			if(GameActivity.gameParams.canHensMoveFwdOnly() && 
					(from.getRow() >= to.getRow() && from.getRow() < 4))
				return false;
			if(GameActivity.gameParams.isNoHenDiagonalMoves() && from.isDiagonalMove(to))
				return false;
		}
		if(from.isFox()) {
			if(from.distanceMoreThan(to, 2)) // can only move or eat
				return false;
			if(from.distanceMoreThan(to, 1)) {
				// must jump a hen if not adjacent move
				int midRow = (to.getRow() + from.getRow()) / 2;
				int midCol = (to.getCol() + from.getCol()) / 2;
				if(!cells[midRow][midCol].isHen())
					return false;
			}
		}
		// The tracker check is followed by the check that a cell without diagonal moves cannot
		// start a diagonal move. That restriction applies to foxes as well as hens.
		if (isRepetitiveMove(from, to))
			return false;
		if (!from.canMoveDiagonally() && from.isDiagonalMove(to))
			return false;
		if (checkExtraInvalidMoves(from, to))
			return false;
		return true;
	}
	
	private boolean checkExtraInvalidMoves(BoardCell from, BoardCell to) {
		if(GameActivity.gameParams.isExtendedBoard()) {
			for (int i = 0; i < extendedBoardInvalidMoves.length; i++ ) {
				if ((from.getRow() == extendedBoardInvalidMoves[i][0]) && (from.getCol() == extendedBoardInvalidMoves[i][1]) &&
						(to.getRow() == extendedBoardInvalidMoves[i][2]) && (to.getCol() == extendedBoardInvalidMoves[i][3]) ) {
					return true;
				}
				if ((to.getRow() == extendedBoardInvalidMoves[i][0]) && (to.getCol() == extendedBoardInvalidMoves[i][1]) &&
						(from.getRow() == extendedBoardInvalidMoves[i][2]) && (from.getCol() == extendedBoardInvalidMoves[i][3]) ) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Run only after checkValidMove has passed; it decides whether doMove treats a fox move as a
	 * capture.
	 */
	private boolean checkValidEatMove(BoardCell from, BoardCell to) {
		if(from.isFox() && from.distanceMoved(to, 2)) {
			// make sure we've jumped a hen
			int midRow = (to.getRow() + from.getRow()) / 2;
			int midCol = (to.getCol() + from.getCol()) / 2;
			if(cells[midRow][midCol].isHen())
				return true;
		}
		return false;
	}

	/**
	 * ignoreJumpTime skips the jump timeout after a capture, so the caller decides when the turn
	 * ends.
	 */
	public int doMove(BoardCell from, BoardCell to, boolean ignoreJumpTime) {
		if((from != null) && (to != null) && checkValidMove(from, to)) {
			if(from.isFox()) {
				if(checkValidEatMove(from, to)) {
					// Clears the jumped hen at the integer midpoint of the jump.
					cells[(to.getRow()+from.getRow()) / 2][(to.getCol()+from.getCol()) / 2].clearCell();
					capturedHens++;
					setRepetitiveMove(from, to);
					to.copyPiece(from); // move the piece
					from.clearCell();
					// After each capture, puts back at most one previously removed fox, if that
					// option is on.
					addFoxBackOnBoard();
					int result;
					// if the fox can eat again, don't switch turns - AND return 'can eat again' flag
					if(foxCanEatMove(to, null)) {
						if (!ignoreJumpTime) {
							delayedSwitchTurn();
						}
						foxLastPosition = to;
						result = ACTION_HEN_EATEN_CAN_EAT_MORE;
					} else {
						switchTurns();
						result = ACTION_HEN_EATEN;
					}
					updateGameStatus();
					return result;
				} else if (didFoxMissEat(from, to)) {
					// When another fox was removed, the moving fox still makes its step.
					if(from.isFox()) {
						setRepetitiveMove(from, to);
						to.copyPiece(from);
						from.clearCell();
					}
					switchTurns();
					updateGameStatus();
					return ACTION_FOX_REMOVED;
				}
			}
			// Shared path for hen moves and for ordinary fox steps where no fox is removed.
			setRepetitiveMove(from, to);
			to.copyPiece(from); // move the piece
			from.clearCell();
			switchTurns();
			updateGameStatus();
			return ACTION_VALID_MOVE;
		}
		return ACTION_INVALID_MOVE;
	}
	
	/**
	 * Applies a Move directly, with no validation, counters, repetition tracking, turn switch or
	 * status update.
	 */
	public void doMove(Move m) {
		m.getToCell().copyPiece(m.getFromCell());
		m.getFromCell().clearCell();
		if(m.getEatCell() != null) {
			m.getEatCell().clearCell();
		}
	}
	
	/**
	 * Removes the fox that stopped after a capture, but only if it still has a jump. Returns
	 * ACTION_INVALID_MOVE when nothing is removed.
	 */
	public int removeFoulingFox() {
		if(foxLastPosition != null && foxLastPosition.isValid() && foxLastPosition.isFox()) {
			if(foxCanEatMove(foxLastPosition, null)) {
				// the fox can eat so remove it
				capturedFoxes++;
				foxLastPosition.clearCell();
				foxLastPosition = null;
				updateGameStatus();
				return ACTION_FOX_REMOVED;
			}
		}
		return ACTION_INVALID_MOVE;
	}

	private boolean didFoxMissEat(BoardCell from, BoardCell to) {
		boolean didMiss = false;
		// If the moving fox itself could have jumped, that fox is removed. Otherwise the first
		// other fox in row-major order that has a jump is removed. At most one fox is removed per
		// call.
		if(from.isFox() && from.distanceMoved(to, 1)) {
			if(foxCanEatMove(from, null)) {
				capturedFoxes++;
				didMiss = true;
				from.clearCell();
			}
		}
		if(!didMiss) {
			for(int r = 0; r < CELL_COUNT; r++) {
				for(int c =0; c < CELL_COUNT; c++) {
					if(cells[r][c].isFox() && !from.equals(cells[r][c])) {
						if (foxCanEatMove(cells[r][c], null)) {
							capturedFoxes++;
							cells[r][c].clearCell();
							return true;
						}
					}
				}
			}
		}
		return didMiss;
	}

	private boolean cannotMoveAnyPieces(Player player) {
		for(int row = 0; row < CELL_COUNT; row++) {
			for(int col = 0; col < CELL_COUNT; col++) {
				// Hens are tested only on single steps. Foxes are also tested on jumps, because a
				// fox with no free neighbour can still move by jumping.
				if(cells[row][col].isValid() && cells[row][col].getPiece() == player.getPieceType()) {
					// only cells holding this player's pieces are checked
					for(int direction = 0; direction < 8; direction++) {
						int newRow = cells[row][col].getRow() + singleMoveRow[direction];
						int newCol = cells[row][col].getCol() + singleMoveCol[direction];
						if(newRow >= 0 && newCol >= 0 && newRow < CELL_COUNT && newCol < CELL_COUNT) {
							if(checkValidMove(cells[row][col], cells[newRow][newCol]))
								return false; // found a valid move!
						}
					}
					if(player == Player.FOX) { // Extra check for moves with fox
						if(foxCanEatMove(cells[row][col], null))
							return false;
					}
				}
			}
		}
		return true;
	}
	
	private void addFoxBackOnBoard() {
		if(GameActivity.gameParams.canAddFoxesBack()) {
			if(capturedFoxes > 0) {
				// Scans from the bottom row upward and left to right, and places one fox in the
				// first empty playable cell. On a normal board with that row free, this is (6,2).
				for(int r = CELL_COUNT-1; r >= 0; r--) {
					for(int c = 0; c < CELL_COUNT; c++) {
						if(!cells[r][c].isNullCell() && cells[r][c].isEmpty()) {
							// Found an empty valid cell, add a fox
							cells[r][c].setToFox();
							capturedFoxes--;
							return;							
						}
					}
				}
			}
		}
	}
	
	private void updateGameStatus() {
		int foxCount = 0;
		int henCount = 0;
		int hensHome = 0;
		for(int r = 0; r < GameBoard.CELL_COUNT; r++) {
			for(int c = 0; c < CELL_COUNT; c++) {
				if(cells[r][c].isHen())
					henCount++;
				else if(cells[r][c].isFox())
					foxCount++;
				if (r >= 4 && c >= 2 && c <= 4)
					if (cells[r][c].isHen())
						hensHome++;
			}
		}
		// The order decides which result wins when several hold: a hen shortage first, then no
		// foxes, then all hens home (without must-trap), then blocked hens, then blocked foxes. If
		// none applies, the status is left unchanged.
		if( foxCount > 0 && ( (henCount < 9  && !GameActivity.gameParams.isMustTrapFoxes() ) || 
				(henCount < 2 && GameActivity.gameParams.isMustTrapFoxes() ) ) ) {
			gameStatus = STATUS_NO_HENS_LEFT;
			playerThatWon = Player.FOX;
		} else if(foxCount == 0) {
			gameStatus = STATUS_NO_FOXES_LEFT;
			playerThatWon = Player.HEN;
		} else if(hensHome == 9 && !GameActivity.gameParams.isMustTrapFoxes() ) {
			gameStatus = STATUS_HENS_HOME;
			playerThatWon = Player.HEN;
		} else if(cannotMoveAnyPieces(Player.HEN)) {
			gameStatus = STATUS_NO_HEN_MOVES;
			playerThatWon = Player.FOX;
		} else if (cannotMoveAnyPieces(Player.FOX)) {
			gameStatus = STATUS_NO_FOX_MOVES;
			playerThatWon = Player.HEN;
		}
	}

	public void switchTurns() {
		// Cancels a pending jump timeout so that a manual switch is not followed by a second one.
		stopDelayedSwitchTurn();
		if(playerTurn == Player.HEN)
			playerTurn = Player.FOX;
		else
			playerTurn = Player.HEN;
		if(mListener != null)
			mListener.onTurnChanged();
	}
	
	public void delayedSwitchTurn() {
		if(turnRunnable == null) {
			turnRunnable = new Runnable() {			
				@Override
				public void run() {
					switchTurns();
					if (mListener != null) {
						mListener.onJumpTimeout();
					}
				}
			};
		}
		// Removes any earlier post before posting again, so only one timeout is pending. The delay
		// is the jump delay plus 1000 ms; for example, a jump delay of 2000 gives 3000 ms.
		turnDelayHandler.removeCallbacks(turnRunnable);
		turnDelayHandler.postDelayed(turnRunnable, (GameActivity.gameParams.getJumpDelay() + 1000));
	}
	
	public void stopDelayedSwitchTurn() {
		if(turnRunnable != null) {
			turnDelayHandler.removeCallbacks(turnRunnable);
		}
	}
	
	/**
	 * Only cells that hold a piece of the side to move can be selected.
	 */
	public boolean canSelectPiece(BoardCell cell) {
		if(cell == null || !cell.isValid() || 
				cell.getRow() >= CELL_COUNT || cell.getCol() >= CELL_COUNT ||
				!cell.isValid() || playerTurn.getPieceType() != cell.getPiece())
			return false;
		else
			return true;
	}

	public int getGameStatus() {
		return gameStatus;
	}
	
	/**
	 * Any status above STATUS_ACTIVE, including STATUS_DRAW, counts as game over.
	 */
	public boolean isGameOver() {
		return (gameStatus > STATUS_ACTIVE);
	}

	public Player getPlayerThatWon() {
		return playerThatWon;
	}

	public Player getCurrentTurn() {
		return playerTurn;
	}
	
	public void debugBoard(int indent) {
		// One log line per board row, indented by two spaces for each indent level.
		if(Utils.LOG) {
			String indentString = new String();
			StringBuffer sb = new StringBuffer();
			
			for(int loop = 0; loop < indent; loop++)
				indentString += "  ";
			for(int r = 0; r < GameBoard.CELL_COUNT; r++) {
				sb.setLength(0);
				sb.append(indentString);
				for(int c = 0; c < CELL_COUNT; c++) {
					sb.append(cells[r][c].debugString());
				}
				Utils.d(TAG, sb.toString());
			}
		}
	}
	
	/**
	 * Fox moves and any move not starting from a hen go to the fox tracker.
	 */
	void setRepetitiveMove(BoardCell from, BoardCell to) {
		if (from.isHen()) {
			repetitiveMoveHens.setMove(from, to);
		} else {
			repetitiveMoveFoxes.setMove(from, to);
		}
	}
	
	boolean isRepetitiveMove(BoardCell from, BoardCell to) {
		if (from.isHen()) {
			return repetitiveMoveHens.isRepetitiveMove(from, to);
		} else {
			return repetitiveMoveFoxes.isRepetitiveMove(from, to);
		}
	}
	
	/**
	 * A draw becomes possible once either side's run of reversals exceeds the limit. For example,
	 * with a limit of 3 this needs a count of 4, which is 5 consecutive reversals.
	 */
	public boolean isPossibleDraw() {
		return (repetitiveMoveHens.getMoveCount() > GameActivity.gameParams.getMaxRepetitiveMoves() ||
				repetitiveMoveFoxes.getMoveCount() > GameActivity.gameParams.getMaxRepetitiveMoves() );
	}
	
	public int getCapturedHenCount() {
		return capturedHens;
	}
	
	/**
	 * Counts consecutive moves that exactly undo the previous move of the same side. moveCount is
	 * -1 when no run is in progress, and the first reversal raises it to 0.
	 */
	private class RepetitiveMove {
		int moveCount = -1;
		BoardCell lastFrom, lastTo;
		
		boolean isRepetitiveMove(BoardCell from, BoardCell to) {
			if (lastFrom != null && lastFrom.equals(to) && lastTo.equals(from)) {
				// With a limit of 3, reversals are blocked once the count reaches 6, that is,
				// after 7 consecutive reversals. The 8th is rejected.
				if (moveCount >= GameActivity.gameParams.getMaxRepetitiveMoves()*2)
					return true;
			}
			return false;
		}
		
		void setMove(BoardCell from, BoardCell to) {
			// Any move that is not the exact reverse of the last one resets the run to -1.
			if (lastFrom != null && lastFrom.equals(to) && lastTo.equals(from))
				moveCount++;
			else
				moveCount = -1;
			lastFrom = from;
			lastTo = to;
		}
		
		int getMoveCount() {
			return moveCount; 
		}
	}

}
