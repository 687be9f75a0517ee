package com.lanroro.andybray.foxandhens.GameEngine;

import com.lanroro.andybray.foxandhens.GameActivity;
import com.lanroro.andybray.foxandhens.Utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Computer opponent using depth-limited alpha-beta minimax. It searches by making and undoing
 * moves directly on the shared gameBoard, so the board is back in its starting state only after a
 * search returns.
 */
public class AiPlayer {
	public static final int LOW_DIFFICULTY =0;
	public static final int MEDIUM_DIFFICULTY =3;
	public static final int HIGH_DIFFICULTY =5;
	
	private static final boolean ITERATIVE_DEEPENING = false;
	private static boolean USE_TT = false;				//Only used at difficulty level HIGH_DIFFICULTY
	protected static final String TAG = "AlphaBetaPruning";
	private int pruned = 0;
	Random random = new Random();
	private GameBoard gameBoard;
	private int ttCount;
	private int nodeCount;
	private long msTime;
	private int maxDepth;
	private int currDepthLimit;
	private LinkedList<MoveWithScore> computerMoves;
	private Move computerMove;
	private Player maxPlayer;
	BoardEvaluator evaluator;

	
	public AiPlayer(GameBoard gameBoard, int depth, int boardType) {
		maxDepth=depth;
		this.gameBoard = gameBoard;
		computerMove=null;
		computerMoves = new LinkedList<MoveWithScore>();	
		evaluator = new BoardEvaluator(gameBoard, boardType);
		// USE_TT is static, so the most recently constructed AiPlayer decides table use for every
		// instance.
		USE_TT = (depth == HIGH_DIFFICULTY);
		transpositionTable = new HashMap<Integer, SearchNode>();
	}
	//Select a random Move from the list of best moves created in get Moves
	public Move getMove(){
		// A move is drawn only once per search. Later calls return the same move until
		// clearMove(). If no best moves are stored, this returns null.
		if(computerMove == null && computerMoves.size()>0){
			if(Utils.LOG) {
				Utils.d(TAG, maxPlayer.toString() + " "+Integer.toString(computerMoves.size())+" best Moves:");
				for(MoveWithScore move:computerMoves) {
					Utils.d(TAG, move.toString());
				}
				Utils.d(TAG, "In "+Long.toString(msTime)+" ms, pruned:"+Integer.toString(pruned)+", "+Integer.toString(nodeCount)+" nodes searched");
			}
			//If the hen is randomly selecting its best Moves, prioritize those that move down the board (unless foxes must be trapped)
			if((maxPlayer == Player.HEN) && (!GameActivity.gameParams.isMustTrapFoxes())){
				//For hen, create a second list of only the best moves that increase the row
				LinkedList<MoveWithScore> desiredMoves = new LinkedList<MoveWithScore>();
				for(MoveWithScore move:computerMoves) {
					if(move.getMove().getToCell().getRow() > move.getMove().getFromCell().getRow())	desiredMoves.add(move);
				}
				if(desiredMoves.size()>0) {
					computerMove = desiredMoves.get(random.nextInt(desiredMoves.size())).getMove();
					return computerMove;
				}
			}
			computerMove = computerMoves.get(random.nextInt(computerMoves.size())).getMove();
		}
		return computerMove;
	}
	public List <MoveWithScore> getBestMoves(){
		return computerMoves;
	}
	//Check if there is a move to make
	public boolean hasMoves(){
		return (computerMoves.size()>0);
	}
	
	public void clearMove(){
		computerMove = null;
		computerMoves.clear();
	}
	
	/**
	 * Fills computerMoves with every root move tied for the best score. At the root, alpha rises
	 * across moves while beta stays at MAX_VALUE.
	 */
	public void getMoves(Player currPlayer) {
		this.maxPlayer = currPlayer;
		long time = System.currentTimeMillis();
		int alpha = Integer.MIN_VALUE;
		int beta = Integer.MAX_VALUE;
		ttCount = 0;
		nodeCount = 0;
		int score;
		currDepthLimit = maxDepth;
		// currDepthLimit starts at maxDepth, so the loop body runs exactly once.
		do{
			//Raise the depth limit until maxDepth is reached
			if(currDepthLimit<maxDepth) currDepthLimit++;
			alpha = Integer.MIN_VALUE;
			beta = Integer.MAX_VALUE;
			//Get Moves 
			List<Move> allAvailableMoves;
			//Check if the previous Move was an eat move
			if(computerMove != null && computerMove.getEatCell()!=null && computerMove.getEatCell().isValid()) {
				allAvailableMoves = gameBoard.getAvailableMoves(computerMove.getToCell());
			}
			else {
				allAvailableMoves = gameBoard.getAllAvailableMoves(currPlayer);
			}
			clearMove();
			for (Move move : allAvailableMoves) {
				//Do the move
				Move undoMove = doMove(move);
				pruned = 0;
				if(gameBoard.hasWon(currPlayer)) {
					Utils.d(TAG, currPlayer.toString()+" has Won");
					restoreMove(undoMove);
					computerMoves.clear();
					// A winning root move returns at once as the only candidate, scored like a won
					// terminal (10000). msTime is not updated on this path.
					computerMoves.add(new MoveWithScore(new Move(move), 10000));
					return;
				}
				//Moves that leave the fox more eat moves gain extra points
				int bonus = gameBoard.countFoxEatMoves(move.getToCell()) * 200;
				// This move is searched from just below the score it needs to tie the best move,
				// so a tie is scored exactly and a weaker move scores below alpha.
				int moveAlpha = (alpha == Integer.MIN_VALUE) ? alpha : alpha - bonus - 1;
				//Check current position in transposition table
				Integer hashCode=0;
				// A score of 0 also means "no table hit", so a stored score of 0 is searched
				// again.
				score = 0;
				if(USE_TT) {
					hashCode = evaluator.getHashCode();
					SearchNode curSearchResults = null;
					if(transpositionTable.containsKey(hashCode)) {
						curSearchResults = transpositionTable.get(hashCode);
						if(curSearchResults!=null && curSearchResults.depth==0) {
							//If we have an exact value, return it
							if(curSearchResults.type == SearchNode.EXACT) {
								score =  curSearchResults.score;
							}
							else {
								//Adjust this move's alpha or beta as appropriate
								int ttAlpha = moveAlpha, ttBeta = beta;
								if(curSearchResults.type == SearchNode.UPPER) {
									ttBeta = Math.min(ttBeta, curSearchResults.score); 
								}
								else if(curSearchResults.type == SearchNode.LOWER) {
									ttAlpha = Math.max(ttAlpha, curSearchResults.score);
								}
								//If alpha >= beta then return the score from TT
								if(ttAlpha >= ttBeta) score =  curSearchResults.score;
							}
						}
					}
				}			
				if(score==0) {
					// If this move ate and the fox can eat again from where it landed, the same
					// player moves again.
					if(move.getEatCell()!= null && move.getEatCell().isValid() && gameBoard.foxCanEatMove(move.getToCell(), null)) {
						score = alphaBetaPruning(0, moveAlpha, beta, currPlayer, move.getToCell());
					}
					else {
						score = alphaBetaPruning(0, moveAlpha, beta, currPlayer.getOpposite(), null);
					}
				}
				else {
					Utils.d(TAG, "TT search node found. Depth:"+Integer.toString(0)+", score: "+Integer.toString(score));
				}
				restoreMove(undoMove);
				// Root results are stored at depth 0 without the bonus, as the search below
				// stores them. The lookup above only uses entries at depth 0.
				updateTranspositionTable(hashCode, score, moveAlpha, beta, 0);
				score += bonus;
				//Keep the move if the score is greater than or equal to what we have
				if (score >= alpha) {
					//Clear the list if the move is a new maximum
					if(score > alpha) {
						computerMoves.clear();
					}
					alpha = Math.max(score, alpha);
					computerMoves.add(new MoveWithScore(new Move(move), score));
				}
			}
		} while(currDepthLimit!=maxDepth);
		msTime = System.currentTimeMillis() - time;
		return;
	}

	/**
	 * Depth limited alpha beta pruning
	 * @param depth Current search depth
	 * @param alpha Lower bound of the search window
	 * @param beta Upper bound of the search window
	 * @param currPlayer Player to move
	 * @param lastMoveTo Cell to continue eating from, or null
	 * @return Score of this search branch
	 */
	private int alphaBetaPruning(int depth, int alpha, int beta, Player currPlayer, BoardCell lastMoveTo) {
		nodeCount++;
		//Check if this configuration has already been evaluated (only for HARD AI mode)
		Integer hashCode = 0;
		if(USE_TT) {
			hashCode = evaluator.getHashCode();
			if(transpositionTable.containsKey(hashCode)) {
				SearchNode curSearchResults = transpositionTable.get(hashCode);
				// An entry from a shallower or equal depth was searched with at least as many
				// remaining plies, so it is reused.
				if(curSearchResults!=null  && curSearchResults.depth <= depth) {
					//If we have an exact value, return it
					if(curSearchResults.type == SearchNode.EXACT) {
						Utils.d(TAG, "TT search node found (EXACT): "+Integer.toString(hashCode)+", depth:"+Integer.toString(depth)+", score: "+Integer.toString(curSearchResults.score));
						return curSearchResults.score;
					}
					else {
						//Adjust alpha or beta as appropriate
						if(curSearchResults.type == SearchNode.UPPER) {
							beta = Math.min(beta, curSearchResults.score); 
							Utils.d(TAG, "TT search node found (UPPER): "+Integer.toString(hashCode)+", depth:"+Integer.toString(depth)+", beta: "+Integer.toString(beta));
						}
						else if(curSearchResults.type == SearchNode.LOWER) {
							alpha = Math.max(alpha, curSearchResults.score);
							Utils.d(TAG, "TT search node found (LOWER): "+Integer.toString(hashCode)+", depth:"+Integer.toString(depth)+", alpha: "+Integer.toString(alpha));
						}
						//If alpha >= beta then return the score from TT
						if(alpha >= beta) {
							Utils.d(TAG, "TT search node found (alpha>=beta): "+Integer.toString(hashCode)+", depth:"+Integer.toString(depth)+", score: "+Integer.toString(curSearchResults.score));
							return curSearchResults.score;
						}
					}
				}
			}
		}
		// The window this node is searched with; the loops below move alpha and beta.
		int searchAlpha = alpha;
		int searchBeta = beta;
		// Only the player to move is checked for a win. The score is always from maxPlayer's view.
		if(gameBoard.hasWon(currPlayer)) {
			Utils.d(TAG, currPlayer.toString()+" has Won");
			if(currPlayer == maxPlayer) {
				return 10000;
			}
			else {
				return -10000;
			}
		}
		//If we are at the maximum level of recursion
		if(depth == currDepthLimit) {
			//Evaluate the current configuration and return it
			return evaluator.evaluate(maxPlayer);
		}
		
		//Get Moves
		List<Move> allAvailableMoves;
		//Check if the previous Move was an eat move
		if(lastMoveTo == null) {
			allAvailableMoves = gameBoard.getAllAvailableMoves(currPlayer);
		}
		else {
			allAvailableMoves = gameBoard.getAvailableMoves(lastMoveTo);
		}
		//If there are no Moves then evaluate the current configuration
		if(allAvailableMoves.isEmpty()) {
			return evaluator.evaluate(maxPlayer);
		}
		int score;
		if(currPlayer == maxPlayer) {
			score = Integer.MIN_VALUE;
			for (Move move : allAvailableMoves) {
				//Do the move
				Move undoMove = doMove(move);
				//Get the score of this branch
				int branchScore;
				if(move.getEatCell()!= null && move.getEatCell().isValid() && gameBoard.foxCanEatMove(move.getToCell(), null)) {
					// A continued eat keeps the same depth, so a multi-jump costs one ply.
					branchScore = alphaBetaPruning(depth, alpha, beta, currPlayer, move.getToCell());
				}
				else {
					branchScore = alphaBetaPruning(depth+1, alpha, beta, currPlayer.getOpposite(), null);
				}
				restoreMove(undoMove);
				score = Math.max(branchScore, score);
				alpha = Math.max(score, alpha);
				//Prune this branch if necessary
				if(beta <= alpha) {
					pruned++;
					break;
				}
			}
		} 
		else { //currPlayer == maxPlayer.getOpposite()
			score = Integer.MAX_VALUE;
			for (Move move : allAvailableMoves) {
				//Do the move
				Move undoMove = doMove(move);
				//Get the score of this branch
				int branchScore;
				if(move.getEatCell()!= null && move.getEatCell().isValid() && gameBoard.foxCanEatMove(move.getToCell(), null)) {
					branchScore = alphaBetaPruning(depth, alpha, beta, currPlayer, move.getToCell());
				}
				else {
					branchScore = alphaBetaPruning(depth+1, alpha, beta, currPlayer.getOpposite(), null);
				}
				restoreMove(undoMove);
				beta = Math.min(beta, branchScore);
				score = Math.min(score, branchScore);
				beta = Math.min(score, beta);
				//Prune this branch if necessary
				if(beta <= alpha) {
					pruned++;
					break;
				}
			}
		}
		//Add to the transposition table
		updateTranspositionTable(hashCode, score, searchAlpha, searchBeta, depth);
		return score;
	}

	/**
	 * Update the transposition table with the depth and results of this search
	 * @param hashCode Hash code of the current board state
	 * @param score Score of this search branch
	 * @param alpha Lower bound of the search window
	 * @param beta Upper bound of the search window
	 * @param depth Depth of this search
	 */
	private void updateTranspositionTable(int hashCode, int score, int alpha, int beta, int depth) {
		//Add to the transposition table (only for HARD AI mode)
		if(USE_TT) {
			SearchNode newSearchResults;
			// score <= alpha means the true value is at most score (UPPER). score >= beta means it
			// is at least score (LOWER).
			if(score <= alpha) { //Fail low result
				newSearchResults = new SearchNode(score, depth, SearchNode.UPPER);
			} else if(score >= beta) { //Fail high result (at least)
				newSearchResults = new SearchNode(score, depth, SearchNode.LOWER);
			} else {	//Found an accurate minimax value
				newSearchResults = new SearchNode(score, depth, SearchNode.EXACT);
			}
			//Update the hash
			transpositionTable.put(hashCode, newSearchResults);
		}
	}

	//The search node structure to store in the transposition table
	class SearchNode {
		static final int EXACT = 0;
		static final int UPPER = 1;
		static final int LOWER = -1;
		int score;
		int depth;
		int type;
		public SearchNode(int score, int depth, int type) {
			this.score = score;
			this.depth = depth;
			this.type = type;
		}
	}
	private HashMap<Integer, SearchNode> transpositionTable;

	
	//Do a Move in the board, returning copies of the affected cells to undo it
	private Move doMove(Move move) {
		// Copies are taken before gameBoard.doMove changes the cells, so they hold the pre-move
		// pieces. A null eat cell is copied as an invalid cell at (-1,-1).
		Move undoMove = new Move(new BoardCell(move.getFromCell()),new BoardCell(move.getToCell()), new BoardCell(move.getEatCell()));
		gameBoard.doMove(move);
		return undoMove;
	}
	//Restore a Move from the board
	private void restoreMove(Move move) {
		// Each saved copy is written back at its own coordinates, restoring the piece and
		// highlight.
		gameBoard.setCell(move.getFromCell().getRow(), move.getFromCell().getCol(), move.getFromCell());
		gameBoard.setCell(move.getToCell().getRow(), move.getToCell().getCol(), move.getToCell());
		gameBoard.setCell(move.getEatCell().getRow(), move.getEatCell().getCol(), move.getEatCell());
	}
}
