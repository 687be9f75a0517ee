package com.lanroro.andybray.foxandhens.GameEngine;

/**
 * A move of one piece between two board cells, with the cell of the hen it jumps over, if any.
 */
public class Move {
	private BoardCell fromCell;
	private BoardCell toCell;
	private BoardCell eatCell;

	public Move(BoardCell from, BoardCell to) {
		this(from, to, null);
	}

	public Move(BoardCell from, BoardCell to, BoardCell eat) {
		fromCell = from;
		toCell = to;
		eatCell = eat;
	}

	/**
	 * The copy refers to the same board cells, so it can be played on the board it came from.
	 */
	public Move(Move other) {
		this(other.fromCell, other.toCell, other.eatCell);
	}

	public BoardCell getFromCell() {
		return fromCell;
	}

	public BoardCell getToCell() {
		return toCell;
	}

	public BoardCell getEatCell() {
		return eatCell;
	}

	public void setEatMove(BoardCell eat) {
		eatCell = eat;
	}
}
