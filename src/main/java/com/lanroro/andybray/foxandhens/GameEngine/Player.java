package com.lanroro.andybray.foxandhens.GameEngine;

//Enum to represent the player whose turn it is
public enum Player {
	HEN,
	FOX;
	private String player;
	
	/**
	 * There are only two sides, so anything not HEN maps to HEN.
	 */
	public Player getOpposite(){
		return (this==HEN)?FOX:HEN; 
	}
	
	public int getPieceType(){
		return (this==HEN)?BoardCell.HEN_PIECE:BoardCell.FOX_PIECE; 
	}
	public String toString() {
		return (this==HEN)?"Hen":"Fox";
	}
}
