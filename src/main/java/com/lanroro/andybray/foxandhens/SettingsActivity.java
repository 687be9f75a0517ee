/*
 * Lets the player view and change the game options held in a GameParam, which is loaded in
 * onCreate and written back by save(). Each option view is filled from gameParams. The text views
 * that act as combo boxes open a ListPopupWindow through showPopupList, and a pick changes only
 * the displayed text; save() later maps that text back to values. The two image grids write their
 * choice into gameParams at once and move the highlight through ImageAdapter. save() runs from
 * onStop, and also before the activity restarts itself after a language change, when the reloading
 * flag stops onStop saving a second time.
 */
package com.lanroro.andybray.foxandhens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.lanroro.andybray.foxandhens.GameEngine.AiPlayer;

public class SettingsActivity extends Activity
{
    String [] boardTypeList;
    TextView textBoardType;

    String [] numFoxesList;
    TextView textFoxes;

    String [] numHensList;
    TextView textHens;

    /**
     * Parallel to the entries of the difficulty string array: index i of difficultyList names the
     * level difficultyLevels[i], so the resource array must list its names in low, medium, high
     * order.
     */
    Integer [] difficultyLevels = {AiPlayer.LOW_DIFFICULTY, AiPlayer.MEDIUM_DIFFICULTY, AiPlayer.HIGH_DIFFICULTY};
    String[] difficultyList;
    TextView textDifficulty;

    String [] languagesList;
    TextView textLanguage;
    /**
     * Parallel to the languages string array: a popup position picks both the shown name and the
     * code passed to LocaleManager, so the two arrays must keep the same order and languagesList
     * must not be longer than this one.
     */
    String[] langCodeList = {"en", "de"};

    private GameParam gameParams;
    /**
     * Holds the most recently shown popup; each item-click listener dismisses the popup through
     * this field, so showPopupList must set it before the popup can be clicked.
     */
    ListPopupWindow listPopupWindow;
    /**
     * True once a language change has already saved and is restarting the activity, so onStop
     * skips its own save.
     */
    boolean reloading;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Resources read later, such as the string arrays in onCreate, come from the context
        // LocaleManager.setLocale returns, which is why a language change restarts the activity
        // instead of updating views in place.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        reloading = false;

        // Settings are loaded once here; view changes reach this object only through save(),
        // except the image choices, which the grid listeners write straight into it.
        gameParams = new GameParam(this);

        findViewById(R.id.imageBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });


        ((EditText)findViewById(R.id.editName)).setText(gameParams.playersName);
        ((Switch)findViewById(R.id.fox_returns)).setChecked(gameParams.canAddFoxesBack());
        ((Switch)findViewById(R.id.must_trap)).setChecked(gameParams.isMustTrapFoxes());
        ((Switch)findViewById(R.id.show_valid)).setChecked(gameParams.canShowValidMoves());
        ((Switch)findViewById(R.id.swipe_to_move)).setChecked(gameParams.canSwipeToMove());
        ((Switch)findViewById(R.id.play_sounds)).setChecked(gameParams.canPlayEatSounds());
        ((Switch)findViewById(R.id.vibrate)).setChecked(gameParams.canVibrate());
        ((Switch)findViewById(R.id.hen_fwd_only)).setChecked(gameParams.canHensMoveFwdOnly());
        ((Switch)findViewById(R.id.hen_no_dial)).setChecked(gameParams.isNoHenDiagonalMoves());

        ((Switch)findViewById(R.id.timeout)).setChecked(gameParams.isTimeoutEnabled());
        ((EditText)findViewById(R.id.editTimeout)).setText(Integer.toString(gameParams.getMoveTimeout()));

        boardTypeList = getResources().getStringArray(R.array.board_type_list);
        textBoardType = findViewById(R.id.textBoardType);
        // The stored board type is used as an index into boardTypeList, so it must lie within that
        // array.
        textBoardType.setText(boardTypeList[gameParams.getBoardType()]);
        textBoardType.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPopupList(textBoardType, new ComboboxAdapter(getBaseContext(), boardTypeList), new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Only the label changes here; the new board type is read back from this
                        // text when save() runs.
                        textBoardType.setText(boardTypeList[position]);
                        listPopupWindow.dismiss();
                    }
                });
            }
        });


        numFoxesList = getResources().getStringArray(R.array.num_of_foxes_list);
        textFoxes = findViewById(R.id.textFoxes);
        // The count is shown as a plain number and save() parses the label with Integer.valueOf,
        // so every entry of num_of_foxes_list must be an integer string.
        textFoxes.setText(Integer.toString(gameParams.getNumberOfFoxes()));
        textFoxes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPopupList(textFoxes, new ComboboxAdapter(getBaseContext(), numFoxesList), new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        textFoxes.setText(numFoxesList[position]);
                        listPopupWindow.dismiss();
                    }
                });
            }
        });


        numHensList = getResources().getStringArray(R.array.num_of_hens_list);
        textHens = findViewById(R.id.textHens);
        // As with the foxes, every entry of num_of_hens_list must parse as an integer for save().
        textHens.setText(Integer.toString(gameParams.getNumberOfHens()));
        textHens.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPopupList(textHens, new ComboboxAdapter(getBaseContext(), numHensList), new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        textHens.setText(numHensList[position]);
                        listPopupWindow.dismiss();
                    }
                });
            }
        });

        difficultyList = getResources().getStringArray(R.array.difficulty);
        textDifficulty = findViewById(R.id.textDifficulty);
        // The stored level is shown by its name; a level not found in difficultyLevels shows the
        // middle name.
        textDifficulty.setText(getDifficultyFromLevel(gameParams.getDifficultyLevel()));
        textDifficulty.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPopupList(textDifficulty, new ComboboxAdapter(getBaseContext(), difficultyList), new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        textDifficulty.setText(difficultyList[position]);
                        listPopupWindow.dismiss();
                    }
                });
            }
        });


        languagesList = getResources().getStringArray(R.array.languages);
        textLanguage = findViewById(R.id.textLanguage);
        // The current locale code is shown by its display name, falling back to the first language
        // for an unknown code.
        textLanguage.setText(getLanguageFromCode(LocaleManager.getLanguage(getApplicationContext())));
        textLanguage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPopupList(textLanguage, new ComboboxAdapter(getBaseContext(), languagesList), new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        textLanguage.setText(languagesList[position]);
                        listPopupWindow.dismiss();

                        if (LocaleManager.getLanguage(getApplicationContext()).equals(langCodeList[position]))
                            return;  // Same language was selected, no change

                        // Reached only for a different language: the new code is stored, settings
                        // are saved while the views still hold the user's choices, and reloading
                        // is set before finish() so the coming onStop does not save again.
                        LocaleManager.setNewLocale(getApplicationContext(), langCodeList[position]);

                        save();  // Save current settings before we refresh
                        reloading = true;

                        // Reload activity to show new language
                        Intent intent = getIntent();
                        // Finishing and then starting the same intent builds a new instance, whose
                        // attachBaseContext and onCreate load the strings in the new language.
                        finish();
                        startActivity(intent);
                    }
                });
            }
        });


        ImageAdapter hens = new ImageAdapter(this, GameParam.imgsHens, gameParams.hensImageID);
        GridView gridView = findViewById(R.id.gridhens);
        gridView.setAdapter(hens);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The grid position indexes GameParam.imgsHens, the same array the adapter draws,
                // so the stored resource ID is the tile tapped; setting selectedID and notifying
                // the adapter moves the highlight border to it.
                gameParams.hensImageID = GameParam.imgsHens[i];
                hens.selectedID = gameParams.hensImageID;
                hens.notifyDataSetChanged();
            }
        });

        ImageAdapter foxes = new ImageAdapter(this, GameParam.imgsFoxes, gameParams.foxesImageID);
        gridView = findViewById(R.id.gridfoxes);
        gridView.setAdapter(foxes);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Same as the hens grid, using the fox images array.
                gameParams.foxesImageID = GameParam.imgsFoxes[i];
                foxes.selectedID= gameParams.foxesImageID;
                foxes.notifyDataSetChanged();
            }
        });
    }

    /**
     * Finds the code in langCodeList and returns the name at the same index; for example "de"
     * gives languagesList[1].
     */
    private String getLanguageFromCode(String langCode)
    {
        for(int i=0; i< langCodeList.length; ++i)
            if (langCode.equals(langCodeList[i]))
                return languagesList[i];

        return languagesList[0];   // Default
    }

    /**
     * Linear search of the parallel arrays; any level not in difficultyLevels gives
     * difficultyList[1], the medium name.
     */
    private String getDifficultyFromLevel(int level)
    {
        for(int i=0; i< difficultyLevels.length; ++i)
            if (level == difficultyLevels[i].intValue())
                return difficultyList[i];

        return difficultyList[1];  // Default
    }

    /**
     * Reverse of getDifficultyFromLevel: an exact match on the shown name gives its level, and
     * text matching no name gives difficultyLevels[1], the medium level.
     */
    private int getLevelFromDifficulty(String difficulty)
    {
        for(int i=0; i< difficultyList.length; ++i)
            if (difficulty.equals(difficultyList[i]))
                return difficultyLevels[i].intValue();

        return difficultyLevels[1];  // Default
    }


    /**
     * Copies each view's state into gameParams and persists it with gameParams.save; it reads the
     * combo-box labels, so those must still hold strings taken from their lists.
     */
    private void save()
    {
        gameParams.playersName = ((EditText) findViewById(R.id.editName)).getText().toString();
        // The label is turned back into its position in boardTypeList by
        // Utils.getIndexOfStringInList.
        gameParams.setBoardType(Utils.getIndexOfStringInList(textBoardType.getText().toString(), boardTypeList));
        gameParams.setNumberOfHens(Integer.valueOf(textHens.getText().toString()));
        gameParams.setNumberOfFoxes(Integer.valueOf(textFoxes.getText().toString()));

        gameParams.setTimeoutEnabled(((Switch) findViewById(R.id.timeout)).isChecked());

        // Keep the previous timeout if the field is empty or not a number
        int moveTimeout;
        try
        {
            moveTimeout = Integer.parseInt(((EditText) findViewById(R.id.editTimeout)).getText().toString());
        }
        catch (NumberFormatException e)
        {
            moveTimeout = gameParams.getMoveTimeout();
        }
        // Clamps to the range 3 to 60: an entry of 120 is stored as 60, 0 as 3, and an empty field
        // keeps the old value, which is clamped too.
        gameParams.setMoveTimeout(
                Math.max(3,
                        Math.min(60, moveTimeout)));

        gameParams.setHensMoveFwdOnly(((Switch) findViewById(R.id.hen_fwd_only)).isChecked());
        gameParams.setAddFoxesBack(((Switch) findViewById(R.id.fox_returns)).isChecked());
        gameParams.setMustTrapFoxes(((Switch) findViewById(R.id.must_trap)).isChecked());
        gameParams.setShowValidMoves(((Switch) findViewById(R.id.show_valid)).isChecked());
        gameParams.setSwipeToMove(((Switch) findViewById(R.id.swipe_to_move)).isChecked());

        gameParams.setNoHenDiagonalMoves(((Switch) findViewById(R.id.hen_no_dial)).isChecked());

        gameParams.setPlayEatSounds(((Switch) findViewById(R.id.play_sounds)).isChecked());
        gameParams.setVibrate(((Switch) findViewById(R.id.vibrate)).isChecked());

        gameParams.setTimeoutEnabled(((Switch) findViewById(R.id.timeout)).isChecked());

        gameParams.setDifficultyLevel(getLevelFromDifficulty(textDifficulty.getText().toString()));

        gameParams.save(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Saves whenever the activity stops, which covers leaving through the back image's
        // finish(); skipped during a language reload because save() has already run.
        if (!reloading)
            save();
    }

    // ---------------------------------------------------------------------------------------------
    //  ListPopupWindow  - used as Combobox contents
    // ---------------------------------------------------------------------------------------------
    private void showPopupList(View anchorView, ComboboxAdapter adapter, AdapterView.OnItemClickListener itemClickListener)
    {
        // A new popup is built on each call and replaces the field, so the item listeners always
        // dismiss the latest one.
        listPopupWindow= new ListPopupWindow(this);
        listPopupWindow.setModal(true);

        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setOnItemClickListener(itemClickListener);

        listPopupWindow.setAnchorView(anchorView);
        listPopupWindow.show();
    }

    /**
     * Grid adapter over an array of drawable resource IDs; selectedID is the resource ID drawn
     * with the input_border background, not a grid position.
     */
    private class ImageAdapter extends BaseAdapter
    {
        Context context;
        private int[] imageIDs;
        private int selectedID=-1;
        private ImageAdapter(Context c, int[] i, int selectedID) { context = c; imageIDs = i; this.selectedID=selectedID;}

        @Override
        public int getCount() {return imageIDs.length;}

        @Override
        public Object getItem(int position) {return imageIDs[position];}

        @Override
        public long getItemId(int position) {return 0;}

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            // A recycled view is reused as it is, so the image and background below are set on
            // every call.
            if(convertView==null)
            {
                convertView= layoutInflater.inflate(R.layout.image_grid_select_item , null);
            }

            ImageView imageView = convertView.findViewById(R.id.grid_item);
            // Each tile is decoded scaled toward 100 by 100 pixels rather than at full size.
            imageView.setImageBitmap(decodeSampledBitmapFromResource(context.getResources(), imageIDs[position], 100, 100));
            // Clearing the background with 0 stops a recycled view keeping the border of an item
            // it showed before.
            if (selectedID==imageIDs[position])
                imageView.setBackgroundResource(R.drawable.input_border);
            else
                imageView.setBackgroundResource(0);

            return convertView;
        }

        /**
         * Decodes in two passes: the first fills only outWidth and outHeight, which
         * calculateInSampleSize uses to pick a sample size for the second, real decode.
         */
        private Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight)
        {
            // Decode only the bounds first to work out the sample size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Must be reset, since a decode with inJustDecodeBounds set returns no bitmap.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, options);
        }

        /**
         * Returns 1 when the image already fits both limits; otherwise divides each side by its
         * limit, rounds, and keeps the smaller ratio so the decoded image stays about as large as
         * the limits on both sides. For a 400 by 300 image and 100 by 100 limits, the width ratio
         * is 4 and the height ratio 3, giving 3.
         */
        private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
        {
            int height = options.outHeight;
            int width = options.outWidth;
            int inSampleSize;

            if (height <= reqHeight && width <= reqWidth)
                inSampleSize = 1;
            else
            {
                int heightRatio = Math.round((float) height / reqHeight);
                inSampleSize = Math.round((float) width / reqWidth);
                // Use the smaller ratio
                if (heightRatio < inSampleSize)
                    inSampleSize = heightRatio;
            }
            return inSampleSize;
        }
    }
}
