package com.lanroro.andybray.foxandhens.GameEngine;

/**
 * A move the computer considered, with the score its search gave it.
 */
public class MoveWithScore {
	private Move move;
	private int score;

	public MoveWithScore(Move move, int score) {
		this.move = move;
		this.score = score;
	}

	public Move getMove() {
		return move;
	}

	public String toString() {
		return move.getFromCell() + " -> " + move.getToCell() + " : " + score;
	}
}
