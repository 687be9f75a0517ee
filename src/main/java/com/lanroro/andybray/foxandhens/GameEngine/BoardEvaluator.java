package com.lanroro.andybray.foxandhens.GameEngine;

import com.lanroro.andybray.foxandhens.GameActivity;

import java.util.Random;

public class BoardEvaluator {


	private GameBoard gameBoard;
	private int boardType;
	/**
	 * Shared by all evaluators and rebuilt by each constructor. The fixed seed gives identical
	 * values every time.
	 */
	private static int[][][] zobristHashes;
	private static final boolean ZOBRIST_HASHING = true;
	
	//Hen positions has a heavier weighting at the edges of the board
	static final int[][] normalBoardHenWeighting = 
	{
		{0, 0, 3, 0, 3, 0, 0}, 
		{0, 0, 4, 0, 4, 0, 0},
		{6, 6, 5, 0, 5, 6, 6}, 
		{6, 0, 0, 0, 0, 0, 6},
		{6, 6, 7, 6, 7, 6, 6}, 
		{0, 0, 8, 7, 8, 0, 0},
		{0, 0, 9, 9, 9, 0, 0} 
	};

	//Fox positions has a heavier weighting in central columns
	static final int[][] normalBoardFoxWeighting = 
	{
		{0, 0, 0, 0, 0, 0, 0}, 
		{0, 0, 0, 0, 0, 0, 0}, 
		{0, 0, 0, 0, 0, 0, 0},
		{0, 2, 1, 2, 1, 2, 0},
		{0, 0, 5, 2, 5, 0, 0}, 
		{0, 0, 0, 2, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0} 
	};
	static final int[][] extendedBoardHenWeighting = 
		{
			{0, 0, 3, 0, 3, 0, 0}, 
			{0, 4, 4, 0, 4, 4, 0},
			{6, 6, 0, 0, 0, 6, 6}, 
			{6, 0, 0, 0, 0, 0, 6},
			{6, 6, 7, 6, 7, 6, 6}, 
			{0, 6, 8, 7, 8, 6, 0},
			{0, 0, 1, 1, 1, 0, 0} 
		};

		static final int[][] extendedBoardFoxWeighting = 
		{
			{0, 0, 0, 0, 0, 0, 0}, 
			{0, 0, 0, 0, 0, 0, 0}, 
			{0, 0, 0, 0, 0, 0, 0},
			{0, 5, 0, 5, 0, 5, 0},
			{0, 0, 1, 4, 1, 0, 0}, 
			{0, 0, 0, 5, 0, 0, 0},
			{0, 0, 0, 0, 0, 0, 0} 
		};

		
	/**
	 * Constructor.
	 */
	BoardEvaluator(GameBoard gameBoard, int type) {
		this.gameBoard = gameBoard;
		this.boardType = type;
		if(ZOBRIST_HASHING) {
			// 7x7 board with three states per cell: empty, fox, hen.
			zobristHashes = new int[GameBoard.CELL_COUNT][GameBoard.CELL_COUNT][3];
			generateHashValues();	
		}
	}
	
	/**
	 * Evaluates a complete board configuration from the given player's point of view.
	 * @return Integer - the board score value.
	 */
	public int evaluate(Player currPlayer){
		int foxScore = 0, henScore = 0;
		int[][] foxWeighting, henWeighting;
		// boardType 0 selects the normal tables. Any other value selects the extended ones.
		if(boardType == 0) {
			foxWeighting = normalBoardFoxWeighting;
			henWeighting = normalBoardHenWeighting;				
		}
		else {
			foxWeighting = extendedBoardFoxWeighting;
			henWeighting = extendedBoardHenWeighting;				
		}

		//Determine fox and hen scores based on the current board state
		for(int i = 0; i < GameBoard.CELL_COUNT; i++){
			for(int j = 0; j < GameBoard.CELL_COUNT; j++){
				if(gameBoard.getCell(i, j).isFox()){
					// One fox (2000) outweighs twenty hens (100 each). Position weights are small
					// tie-breakers.
					foxScore+=2000;//fox's worth
					if(GameActivity.gameParams.getDifficultyLevel()!=AiPlayer.LOW_DIFFICULTY) {
						foxScore += foxWeighting[i][j];
					}
				}
				else if(gameBoard.getCell(i, j).isHen()) {
					henScore+=100;//hen's worth
					if(!GameActivity.gameParams.isMustTrapFoxes()) {
						henScore += henWeighting[i][j];
					}
				}
			}
		}
		// Fox sees the fox total minus the hen total. Hen sees only the hen total. E.g. 2 foxes
		// and 13 hens with no weights give 2700 for the fox.
		return (currPlayer!=Player.HEN)?foxScore-henScore:henScore; 
	}

	//Generate Zobrist hash values for the 49 cells (3 possibilities for each cell)
	private void generateHashValues() {
		// Random Numbers using given seed
		Random gen = new Random(45111);
		for (int i=0; i < GameBoard.CELL_COUNT; i++) {
			for (int j=0; j < GameBoard.CELL_COUNT; j++) {
				//Generate 3 random hash values (empty, fox and hen)
				zobristHashes[i][j][0] = gen.nextInt();
				zobristHashes[i][j][1] = gen.nextInt();
				zobristHashes[i][j][2] = gen.nextInt();
			}  
		}
	}
	//Gets the Zobrist hashcode of the current board state
	public int getHashCode() { 
		int hashValue = 0;
		int piece;
		for (int i=0; i<GameBoard.CELL_COUNT; i++) {
			for (int j=0; j<GameBoard.CELL_COUNT; j++) {
				if(gameBoard.getCell(i, j).isFox()) {
					// Indexes 0..2 select a random value. They differ from the BoardCell piece
					// constants because the fox's -1 cannot index an array.
					piece = 1;
				}
				else if(gameBoard.getCell(i, j).isHen()) {
					piece = 2;
				}
				else {
					piece = 0;
				}
				// Assigning the first cell equals XOR into the initial 0.
				if(i==0 && j==0)
					hashValue = zobristHashes[i][j][piece];
				else
					hashValue = hashValue ^ zobristHashes[i][j][piece]; 
			}  
		}   
		return hashValue;
	}
}
