package com.lanroro.andybray.foxandhens;

import com.lanroro.andybray.foxandhens.Database.Stats;
import com.lanroro.andybray.foxandhens.Database.StatsTable;

import java.util.Date;

public class GameStats{

	Date gameStartTime;
	int moves = 0;
	long gameDurationMS = 0;

	/**
	 * Constructor sets initial values
	 */
	GameStats(){
	}

	public void start() {
		moves = 0;
		gameDurationMS = 0;
		gameStartTime = new Date();
	}

	public void stop(){
		Date gameEndTime = new Date();
		// Needs start() first, or gameStartTime is null.
		gameDurationMS = gameEndTime.getTime() - gameStartTime.getTime();
	}

	public void incrementMoves(){
		moves += 1;
	}

	public int getMoves(){
		return moves;
	}

	public int getGameTimeMins(){
		// Hours count as minutes. 3,725,000 ms is 3725 s, which gives 62 minutes and 5 seconds,
		// formatted by getFormattedGameTime as "62:05".
		return (int)((gameDurationMS / 1000) / 60);
	}

	public int getGameTimeSecs(){
		return (int)((gameDurationMS / 1000) % 60);
	}

	public String getFormattedGameTime(){
		return String.format("%d:%02d", getGameTimeMins(), getGameTimeSecs());
	}
	
	/**
	 * <code>save()</code> Save the game stats to the database
	 */
	public void save(int gameType, String opponent, int wonLostDrawn, int howWon, boolean isHens, int opponentDifficulty){
		// Make sure the game has stopped
		if (gameDurationMS==0)
			stop();
		
		Stats gameStats = new Stats();
		gameStats.game = gameType;
		gameStats.date = gameStartTime;
		gameStats.gameDuration = gameDurationMS;
		gameStats.moves = moves;
		gameStats.wonLostDrawn = wonLostDrawn;
		gameStats.howWon = howWon;
		gameStats.isHens = isHens;
		gameStats.opponent = opponent;
		gameStats.difficulty = opponentDifficulty;
		StatsTable.createStats(gameStats);
	}
}
