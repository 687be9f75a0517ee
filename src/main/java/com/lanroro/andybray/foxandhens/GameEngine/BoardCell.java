package com.lanroro.andybray.foxandhens.GameEngine;

/**
 * Board class represents a single cell of the game board.
 * 
 */
public class BoardCell {

	/**
	 * Use a simple int to hold whether there is a hen or fox in this cell.
	 */
	public static final int EMPTY_CELL = 0;
	/**
	 * Fox is -1 and hen is 1, so the two sides have opposite signs and empty is 0.
	 */
	public static final int HEN_PIECE = 1;
	public static final int FOX_PIECE = -1;
	private int piece;

	/**
	 * NULL marks positions outside the playable shape. debugString() prints them blank.
	 */
	public enum CellType {NULL, NO_DIAGONAL_MOVE, DIAGONAL_MOVE};
	private Enum type = CellType.NULL;
	private boolean highlighted;
	
	/**
	 * Coordinates in Board.
	 */
	private int row, col;

	/**
	 * Constructor.
	 * @param row int
	 * @param col int
	 */
	public BoardCell(int row, int col, Enum type) {
		this.highlighted = false;
		this.piece = EMPTY_CELL;
		this.row = row;
		this.col = col;
		this.type = type;
	}

	//Clone a cell
	public BoardCell(BoardCell otherCell) {
		// Cloning null gives an invalid cell: row and col are -1, so isValid() returns false.
		if(otherCell == null) {
			piece = EMPTY_CELL;
			highlighted = false;
			row = -1;
			col = -1;
			type = CellType.NULL;
			return;
		}
		piece = otherCell.piece;
		highlighted = otherCell.highlighted;
		row = otherCell.getRow();
		col = otherCell.getCol();
		type = otherCell.type;
	}

	/**
	 * Getters.
	 */
	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public void setHighlight(boolean highlight) {
		this.highlighted = highlight;
	}

	public boolean isHighlight() {
		return highlighted;
	}
	
	public boolean isNullCell() {
		return (type==CellType.NULL);
	}
	public boolean canMoveDiagonally() {
		return (type==CellType.DIAGONAL_MOVE);
	}

	public void setToFox() {
		piece = FOX_PIECE;
	}
	
	public void setToHen() {
		piece = HEN_PIECE;
	}
	
	public void clearCell() {
		piece = EMPTY_CELL;
		highlighted = false;
	}
	
	public int getPiece() {
		return piece;
	}

	/**
	 * Only the piece and highlight are copied. Coordinates and cell type stay unchanged.
	 */
	public void copyPiece(BoardCell cell) {
		highlighted = cell.highlighted;
		piece = cell.piece;
	}

	public boolean isFox() {
		return (piece == FOX_PIECE);
	}
	public boolean isHen() {
		return (piece == HEN_PIECE);
	}
	public boolean isEmpty() {
		return (piece == EMPTY_CELL);
	}
	//Cells are equal if they share the same coordinates
	public boolean equals(BoardCell other) {
		if (this == other) return true;
		if (this.row != other.row || this.col != other.col) return false;

		return true;
	}
	
	public boolean isValid() {
		return (row>=0 && col>=0);
	}

	/**
	 * True if either axis differs by more than distance, e.g. (2,3) against (4,3) with distance 1.
	 */
	public boolean distanceMoreThan(BoardCell c, int distance) {
		if((row - c.row) > distance || (row - c.row) < -distance ||
				(col -c.col) > distance || (col -c.col) < -distance) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the row or column distance to another cell equals the given distance.
	 * @param distance How much the cell has moved.
	 */
	public boolean distanceMoved(BoardCell c, int distance) {
		// True if either axis difference equals distance, e.g. (0,0) to (2,1) with distance 2.
		if(Math.abs(row - c.row) == distance ||
				Math.abs(col - c.col) == distance) {
			return true;
		}
		return false;
	}
	//Check if a cell has moved diagonally from this cell
	public boolean isDiagonalMove(BoardCell c) {
		// The same cell also counts as diagonal, since both differences are 0.
		if (Math.abs(row - c.row) == Math.abs(col - c.col)) return true; //Diagonal move
		return false;
	}
	
	public String toString() {
		return String.format("(r:%d,c:%d %s)",row,col,isFox()?"Fox":isHen()?"Hen":"empty");
	}
	public String debugString() {
		return String.format("%s",isFox()?"[F]":isHen()?"[H]":isNullCell()?"   ":"[ ]");
	}
		
}
