/*
 * Builds and shows the new-game settings dialog for a GameActivity. Each control is filled from
 * the GameParam, and tapping a text field opens a modal list popup whose chosen entry replaces
 * that field's text. Start copies the texts and switches back into gameParams and then calls the
 * start method for the activity's current mode, while Close finishes the activity. The activity
 * mode decides which rows show: play-as is hidden in computer self-play, difficulty shows only in
 * single-player and self-play (which hide the timeout), and two-player hides difficulty. The
 * string lists and the open popup are static fields shared by show, the listeners and the
 * difficulty lookups.
 */
package com.lanroro.andybray.foxandhens;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanroro.andybray.foxandhens.GameEngine.AiPlayer;

public class NewGamePopupDialog {
	/**
	 * Index-aligned with difficultyList: position i here is the level for label i of
	 * R.array.difficulty, and both lookup methods depend on the two having the same order.
	 */
	private final static Integer[] difficultyLevels = {AiPlayer.LOW_DIFFICULTY, AiPlayer.MEDIUM_DIFFICULTY, AiPlayer.HIGH_DIFFICULTY};
	/**
	 * These lists are reloaded from resources on each show call and are used both as popup entries
	 * and to map the chosen text back to a value on Start.
	 */
	private static String[] boardTypeList;
	private static String[] difficultyList;
	private static String[] playAsList;
	private static String[] numFoxesList;
	private static String[] numHensList;

	/**
	 * Holds the most recently opened popup so an item handler can dismiss it; each showPopupList
	 * call replaces it.
	 */
	private static ListPopupWindow listPopupWindow;

	public static void show(final GameActivity context, final GameParam gameParams) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialog);
		
		LayoutInflater inflater = context.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.new_game_dialog, null);
		builder.setView(dialogView);
		builder.setTitle(R.string.new_game);

		final TextView textPlayAs = dialogView.findViewById(R.id.textPlayAs);
		if (!context.isComputerSelfPlayMode()) {
			playAsList = context.getResources().getStringArray(R.array.play_as_list);
			// Entry 0 stands for the host playing hens and entry 1 for the other side; Start
			// compares the text against entry 0 to rebuild the flag.
			textPlayAs.setText(gameParams.isHostHens() ? playAsList[0] : playAsList[1]);
			textPlayAs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopupList(context, textPlayAs, new ComboboxAdapter(context, playAsList), new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							textPlayAs.setText(playAsList[position]);
							listPopupWindow.dismiss();
						}
					});
				}
			});
		}
		else
			dialogView.findViewById(R.id.layPlayAs).setVisibility(View.GONE); // This is invisible for self-play mode

		boardTypeList = context.getResources().getStringArray(R.array.board_type_list);
		final TextView textBoardType = dialogView.findViewById(R.id.textBoardType);
		// The stored board type is used directly as an index, so it must lie within the length of
		// board_type_list.
		textBoardType.setText(boardTypeList[gameParams.getBoardType()]);
		textBoardType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupList(context, textBoardType, new ComboboxAdapter(context, boardTypeList), new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						textBoardType.setText(boardTypeList[position]);
						listPopupWindow.dismiss();
					}
				});
			}
		});

		final Switch switchTimeout = dialogView.findViewById(R.id.timeout);
		switchTimeout.setChecked(gameParams.isTimeoutEnabled());
		final EditText edTimeout = dialogView.findViewById(R.id.editTimeout);
		// These initial values apply in every mode; the two-player branch below sets them again
		// and also wires the enable state.
		edTimeout.setText(Integer.toString(gameParams.getMoveTimeout()));

		final TextView textDifficulty = dialogView.findViewById(R.id.textDifficulty);
		// difficultyList is loaded only here, and Start reads the difficulty only in these same
		// two modes.
		if (context.isSinglePlayerMode() || context.isComputerSelfPlayMode()) { // Difficulty selection only available in these modes
			difficultyList = context.getResources().getStringArray(R.array.difficulty);
			textDifficulty.setText(getDifficultyFromLevel(gameParams.getDifficultyLevel()));
			textDifficulty.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showPopupList(context, textDifficulty, new ComboboxAdapter(context, difficultyList), new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							textDifficulty.setText(difficultyList[position]);
							listPopupWindow.dismiss();
						}
					});
				}
			});

			// Computer-driven games get no move timeout row.
			dialogView.findViewById(R.id.timeout).setVisibility(View.GONE);
			dialogView.findViewById(R.id.layTimeout).setVisibility(View.GONE);
		}

		final LinearLayout layVariations = dialogView.findViewById(R.id.layVariations);
		final View imgVariations = dialogView.findViewById(R.id.imageExpand);
		// Toggles the variations section between shown and collapsed.
		imgVariations.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (layVariations.getVisibility() == View.VISIBLE) {
					layVariations.setVisibility(View.GONE);
				}
				else {
					layVariations.setVisibility(View.VISIBLE);
				}
			}
		});

		numFoxesList = context.getResources().getStringArray(R.array.num_of_foxes_list);
		final TextView textFoxes = dialogView.findViewById(R.id.textFoxes);
		// Counts are shown as plain integers, and Start parses the text back with Integer.valueOf,
		// so num_of_foxes_list entries must also be integer strings.
		textFoxes.setText(Integer.toString(gameParams.getNumberOfFoxes()));
		textFoxes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupList(context, textFoxes, new ComboboxAdapter(context, numFoxesList), new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						textFoxes.setText(numFoxesList[position]);
						listPopupWindow.dismiss();
					}
				});
			}
		});

		numHensList = context.getResources().getStringArray(R.array.num_of_hens_list);
		final TextView textHens = dialogView.findViewById(R.id.textHens);
		// As with foxes, num_of_hens_list entries must be integer strings for Start to parse them.
		textHens.setText(Integer.toString(gameParams.getNumberOfHens()));
		textHens.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupList(context, textHens, new ComboboxAdapter(context, numHensList), new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						textHens.setText(numHensList[position]);
						listPopupWindow.dismiss();
					}
				});
			}
		});

		final Switch switchAddFoxBack = dialogView.findViewById(R.id.fox_returns);
		switchAddFoxBack.setChecked(gameParams.canAddFoxesBack());

		final Switch switchMustTrap = dialogView.findViewById(R.id.must_trap);
		switchMustTrap.setChecked(gameParams.isMustTrapFoxes());

		final Switch switchHensMoveFwdOnly = dialogView.findViewById(R.id.hen_fwd_only);
		switchHensMoveFwdOnly.setChecked(gameParams.canHensMoveFwdOnly());

		final Switch switchNoHenDialMoves = dialogView.findViewById(R.id.hen_no_dial);
		switchNoHenDialMoves.setChecked(gameParams.isNoHenDiagonalMoves());

		if (context.isTwoPlayerMode()) {
			switchTimeout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					edTimeout.setEnabled(switchTimeout.isChecked());
				}
			});

			switchTimeout.setChecked(gameParams.isTimeoutEnabled());
			edTimeout.setText(Integer.toString(gameParams.getMoveTimeout()));
			// The edit box starts enabled only if the switch is on; the click listener above keeps
			// it in step afterwards.
			edTimeout.setEnabled(switchTimeout.isChecked());

			// Hide difficulty settings of computer play when in two-player mode
			dialogView.findViewById(R.id.layDifficulty).setVisibility(View.GONE);
		}

		builder.setPositiveButton(R.string.start, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Save these settings in the gameParams object
				if (!context.isComputerSelfPlayMode())
					gameParams.setHostHens(textPlayAs.getText().toString().equals(playAsList[0]));
				// The board type is saved as the index of the shown text within boardTypeList.
				gameParams.setBoardType(Utils.getIndexOfStringInList(textBoardType.getText().toString(), boardTypeList));
				gameParams.setNumberOfHens(Integer.valueOf(textHens.getText().toString()));
				gameParams.setNumberOfFoxes(Integer.valueOf(textFoxes.getText().toString()));
				gameParams.setTimeoutEnabled(switchTimeout.isChecked());
				// Keep the previous timeout if the field is empty or not a number
				int moveTimeout;
				try {
					moveTimeout = Integer.parseInt(edTimeout.getText().toString());
				} catch (NumberFormatException e) {
					moveTimeout = gameParams.getMoveTimeout();
				}
				// Clamps the timeout to 3–60: typing 2 gives 3, 90 gives 60, and an empty field
				// keeps the old value before clamping.
				gameParams.setMoveTimeout(Math.max(3, Math.min(60, moveTimeout)));
				gameParams.setHensMoveFwdOnly(switchHensMoveFwdOnly.isChecked());
				gameParams.setAddFoxesBack(switchAddFoxBack.isChecked());
				gameParams.setMustTrapFoxes(switchMustTrap.isChecked());
				gameParams.setNoHenDiagonalMoves(switchNoHenDialMoves.isChecked());

				// Start the single-player game
				if (context.isSinglePlayerMode()) {
					gameParams.setDifficultyLevel(getLevelFromDifficulty(textDifficulty.getText().toString()));
					// Only the computer modes set the difficulty and save the parameters here; the
					// two-player branches start without either.
					gameParams.save(context);
					context.startSinglePlayerGame(true);
				}
				// Start the single computer-play game
				else if (context.isComputerSelfPlayMode()) {
					gameParams.setDifficultyLevel(getLevelFromDifficulty(textDifficulty.getText().toString()));
					gameParams.save(context);
					context.startComputerSelfPlayGame();
				}
				// Start the two-player Bluetooth game
				else if (context.isTwoPlayerBluetoothMode()) {
					// Two-player games take the edited gameParams as they are, with no difficulty
					// and no save in this method.
					context.startTwoPlayerBluetoothGame();
				}
				// Start the two-player Online game
				else if (context.isTwoPlayerOnlineMode()) {
					context.startTwoPlayerOnlineGame();
				}
			}
		});

		builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Close ends the whole activity, not just this dialog.
				context.finish();
			}
		});

		final AlertDialog alertDialog = builder.create();
		// A tap outside the dialog does not cancel it, so touch input leaves only through Start or
		// Close.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
	
	/**
	 * Returns the label whose index matches the level, e.g. a level equal to HIGH_DIFFICULTY gives
	 * difficultyList[2]; an unknown level falls back to entry 1. difficultyList must already be
	 * loaded by show.
	 */
	private static String getDifficultyFromLevel(int level) {
		// default to the second entry
		for (int i = 0; i < difficultyLevels.length; i++) {
			if (level == difficultyLevels[i])
				return difficultyList[i];
		}
		return difficultyList[1];
	}

	/**
	 * Reverse of getDifficultyFromLevel: text matching label i gives difficultyLevels[i], and
	 * unmatched text gives MEDIUM_DIFFICULTY at index 1.
	 */
	private static int getLevelFromDifficulty(String difficulty) {
		// default to the second entry
		for (int i = 0; i < difficultyList.length; i++) {
			if (difficulty.equals(difficultyList[i]))
				return difficultyLevels[i];
		}
		return difficultyLevels[1];
	}

	/**
	 * Creates a fresh popup for each tap and stores it in the static field so the passed listener
	 * can dismiss it after a pick.
	 */
	private static void showPopupList(Context context, View anchorView, ComboboxAdapter arrayAdapter, AdapterView.OnItemClickListener listener) {
		listPopupWindow = new ListPopupWindow(context);
		// Modal, so the popup keeps input until an item is picked or it is dismissed.
		listPopupWindow.setModal(true);
		listPopupWindow.setAdapter(arrayAdapter);
		listPopupWindow.setOnItemClickListener(listener);
		listPopupWindow.setAnchorView(anchorView);
		listPopupWindow.show();
	}
}
