/*
 * Draws the game board behind the children of a grid layout: a cross-shaped filled background, an
 * optional roof picture, and the lines joining cell centres. When the view size changes or
 * setupNewGame is called, gameParams picks the normal or extended builder. The builder first
 * derives squareSize from the width, the height and the grid's row and column counts, then
 * rebuilds pathBG, path and roofImage from cell-centre coordinates. onDraw only paints those
 * cached objects, so setGameParams must run before the first size change or draw outside edit
 * mode.
 */
package com.lanroro.andybray.foxandhens;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.GridLayout;

import androidx.core.content.ContextCompat;

public class BoardGridLayout extends GridLayout {

    /**
     * Side of one board cell in pixels; every coordinate helper multiplies by it, so both builders
     * set it before adding any point.
     */
    private int squareSize = 0;
    /**
     * Stroked board lines, rebuilt by the builders and reused on every draw.
     */
    private Path path = new Path();
    /**
     * Filled board outline, drawn beneath the lines.
     */
    private Path pathBG = new Path();
    private Drawable roofImage;
    /**
     * Stroke width for the board lines; the attribute constructor lowers it to 2 on short screens.
     */
    private float lineWidth = 4.0f;
    static final String TAG = "BoardGridLayout";

    /**
     * Chooses the board variant and whether the roof is shown; read on every size change and draw
     * outside edit mode.
     */
    GameParam gameParams;
    /**
     * One Paint serves both the fill and the stroke pass, so onDraw sets colour, width and style
     * before each pass.
     */
    Paint paint = new Paint();

    /**
     * Built without attributes, this keeps the 4-pixel line width because it does not check the
     * screen.
     */
    public BoardGridLayout(Context context) {
        super(context);
        // The layout editor has no game state, so setup is skipped there.
        if (!isInEditMode()) {
            init();
        }
    }

    public BoardGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get display and size of screen
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // A display height of 960 pixels or less, e.g. 800, gets 2-pixel lines; anything taller
        // keeps 4.
        if (size.y <= 960) {
            lineWidth = 2.0f;
        }

        if (!isInEditMode()) {
            init();
        }
    }

    public void init() {
        // ViewGroup subclasses skip onDraw by default; clearing this flag is what lets the board
        // be painted beneath the children.
        setWillNotDraw(false);
        paint.setAntiAlias(true);
    }

    public void setGameParams(GameParam gParam) {
        gameParams = gParam;
    }

    /**
     * Builds the plain cross-shaped board. If the grid has no rows or columns yet, it returns
     * before touching anything, which also avoids dividing by zero.
     */
    void createNormalGamePath(int w, int h) {
        if (getColumnCount() <= 0 || getRowCount() <= 0) return;

        int widthSquareSize = w / getColumnCount();
        int heightSquareSize = h / getRowCount();
        // Picks the cell size that lets the whole grid fit. Example with 7 rows and 7 columns on a
        // 1080 by 1400 view: the width gives 154 and the height gives 200; 7 times 154 is 1078,
        // which fits in 1400, so squareSize is 154.
        if (getRowCount() * widthSquareSize <= h) {   // if rows*width <= board height, width must be narrow dimension
            squareSize = widthSquareSize;
        } else {  // else, height is narrow dimension
            squareSize = heightSquareSize;
        }

        // draw background, no grid lines
        pathBG.reset();
        // Traces the twelve corners of the cross from the top of the vertical arm, at cell
        // centres: columns 2 to 4 over rows 0 to 6, and rows 2 to 4 over columns 0 to 6.
        pathBG.moveTo(getXfromCol(2), getYfromRow(0));
        pathBG.lineTo(getXfromCol(4), getYfromRow(0));
        pathBG.lineTo(getXfromCol(4), getYfromRow(2));
        pathBG.lineTo(getXfromCol(6), getYfromRow(2));
        pathBG.lineTo(getXfromCol(6), getYfromRow(4));
        pathBG.lineTo(getXfromCol(4), getYfromRow(4));
        pathBG.lineTo(getXfromCol(4), getYfromRow(6));
        pathBG.lineTo(getXfromCol(2), getYfromRow(6));
        pathBG.lineTo(getXfromCol(2), getYfromRow(4));
        pathBG.lineTo(getXfromCol(0), getYfromRow(4));
        pathBG.lineTo(getXfromCol(0), getYfromRow(2));
        pathBG.lineTo(getXfromCol(2), getYfromRow(2));
        pathBG.close();

        // The roof covers the block from cell (2,4) to (4,6), the bottom of the vertical arm; its
        // bounds are truncated to whole pixels.
        roofImage = ContextCompat.getDrawable(getContext(), R.drawable.roof);
        roofImage.setBounds( (int) getXfromCol(2), (int) getYfromRow(4), (int) getXfromCol(4), (int) getYfromRow(6));

        // draw path (the continuous grid lines)
        path.reset();
        // These first segments outline both arms as one continuous stroke; the later lines are
        // separate moves and draws.
        path.moveTo(getXfromCol(2), getYfromRow(0));
        path.lineTo(getXfromCol(4), getYfromRow(0));
        path.lineTo(getXfromCol(4), getYfromRow(6));
        path.lineTo(getXfromCol(2), getYfromRow(6));
        path.lineTo(getXfromCol(2), getYfromRow(0));
        path.lineTo(getXfromCol(2), getYfromRow(0));
        path.lineTo(getXfromCol(6), getYfromRow(4));
        path.lineTo(getXfromCol(0), getYfromRow(4));
        path.lineTo(getXfromCol(0), getYfromRow(2));
        path.lineTo(getXfromCol(6), getYfromRow(2));
        path.lineTo(getXfromCol(6), getYfromRow(4));
        // Diagonals and midlines. Each call starts a new sub-path at its first cell and draws to
        // its second, so the order of the calls does not change the stroked result.
        addLineToPath(path,6,2, 2,6);
        addLineToPath(path,4,0, 0,4);
        addLineToPath(path,0,2, 4,6);
        addLineToPath(path,3,0, 3,6);
        addLineToPath(path,0,3, 6,3);
        addLineToPath(path,2,2, 4,4);
        addLineToPath(path,4,2, 2,4);
        addLineToPath(path,1,2, 1,4);
        addLineToPath(path,5,2, 5,4);
        addLineToPath(path,2,1, 4,1);
        addLineToPath(path,2,5, 4,5);
        path.close();
    }

    /**
     * Follows the same steps as createNormalGamePath for a board whose outline also takes in the
     * corner cells (1,1), (5,1), (5,5) and (1,5).
     */
    void createExtendedGamePath(int w, int h) {
        if (getColumnCount() <= 0 || getRowCount() <= 0) return;

        int widthSquareSize = w / getColumnCount();
        int heightSquareSize = h / getRowCount();
        if (getRowCount() * widthSquareSize <= h) {   // if rows*width <= board height, width must be narrow dimension
            squareSize = widthSquareSize;
        } else {  // else, height is narrow dimension
            squareSize = heightSquareSize;
        }

        // draw background, no grid lines
        pathBG.reset();
        // Twenty corners: the cross with a step at each inner corner, reaching out to the cells
        // diagonally next to the centre block.
        pathBG.moveTo(getXfromCol(2), getYfromRow(0));
        pathBG.lineTo(getXfromCol(4), getYfromRow(0));
        pathBG.lineTo(getXfromCol(4), getYfromRow(1));
        pathBG.lineTo(getXfromCol(5), getYfromRow(1));
        pathBG.lineTo(getXfromCol(5), getYfromRow(2));
        pathBG.lineTo(getXfromCol(6), getYfromRow(2));
        pathBG.lineTo(getXfromCol(6), getYfromRow(4));
        pathBG.lineTo(getXfromCol(5), getYfromRow(4));
        pathBG.lineTo(getXfromCol(5), getYfromRow(5));
        pathBG.lineTo(getXfromCol(4), getYfromRow(5));
        pathBG.lineTo(getXfromCol(4), getYfromRow(6));
        pathBG.lineTo(getXfromCol(2), getYfromRow(6));
        pathBG.lineTo(getXfromCol(2), getYfromRow(5));
        pathBG.lineTo(getXfromCol(1), getYfromRow(5));
        pathBG.lineTo(getXfromCol(1), getYfromRow(4));
        pathBG.lineTo(getXfromCol(0), getYfromRow(4));
        pathBG.lineTo(getXfromCol(0), getYfromRow(2));
        pathBG.lineTo(getXfromCol(1), getYfromRow(2));
        pathBG.lineTo(getXfromCol(1), getYfromRow(1));
        pathBG.lineTo(getXfromCol(2), getYfromRow(1));
        pathBG.close();

        roofImage = ContextCompat.getDrawable(getContext(), R.drawable.roof);
        roofImage.setBounds( (int) getXfromCol(2), (int) getYfromRow(4), (int) getXfromCol(4), (int) getYfromRow(6));

        // draw path (the continuous grid lines)
        path.reset();
        path.moveTo(getXfromCol(2), getYfromRow(0));
        path.lineTo(getXfromCol(4), getYfromRow(0));
        path.lineTo(getXfromCol(4), getYfromRow(6));
        path.lineTo(getXfromCol(2), getYfromRow(6));
        path.lineTo(getXfromCol(2), getYfromRow(0));
        path.lineTo(getXfromCol(2), getYfromRow(0));
        path.lineTo(getXfromCol(6), getYfromRow(4));
        path.lineTo(getXfromCol(0), getYfromRow(4));
        path.lineTo(getXfromCol(0), getYfromRow(2));
        path.lineTo(getXfromCol(6), getYfromRow(2));
        path.lineTo(getXfromCol(6), getYfromRow(4));
        addLineToPath(path,6,2, 2,6);
        addLineToPath(path,4,0, 0,4);
        addLineToPath(path,0,2, 4,6);
        addLineToPath(path,3,0, 3,6);
        addLineToPath(path,0,3, 6,3);
        addLineToPath(path,2,2, 4,4);
        addLineToPath(path,4,2, 2,4);
        addLineToPath(path,1,2, 1,4);
        addLineToPath(path,5,2, 5,4);
        addLineToPath(path,2,1, 4,1);
        addLineToPath(path,2,5, 4,5);
        // Joins each added corner cell to its neighbours on the two arms and diagonally to the
        // inner corner of the cross; for example (1,1) goes to (1,2), (2,1) and (2,2).
        addLineToPath(path,1,2, 1,1);
        addLineToPath(path,1,1, 2,1);
        addLineToPath(path,1,1, 2,2);
        addLineToPath(path,4,1, 5,1);
        addLineToPath(path,5,1, 5,2);
        addLineToPath(path,5,1, 4,2);
        addLineToPath(path,5,4, 5,5);
        addLineToPath(path,5,5, 4,5);
        addLineToPath(path,5,5, 4,4);
        addLineToPath(path,1,4, 1,5);
        addLineToPath(path,1,5, 2,5);
        addLineToPath(path,1,5, 2,4);
        addLineToPath(path,1,5, 2,4);
        path.close();
    }

    // pixel coordinate of the centre of a board cell
    float getXfromCol(int col) {
        // squareSize/2 is integer division, so with squareSize 154 column 2 lands at 308 + 77 =
        // 385.
        return col * squareSize + squareSize/2;
    }

    float getYfromRow(int row) {
        return row * squareSize + squareSize/2;
     }

    /**
     * Adds one separate segment between two cell centres, each given as column then row.
     */
    void addLineToPath(final Path pathObj, int c1, int r1, int c2, int r2) {
        pathObj.moveTo(getXfromCol(c1), getYfromRow(r1));
        pathObj.lineTo(getXfromCol(c2), getYfromRow(r2));
    }

    /**
     * Rebuilds the paths for the current variant at the view's current size, for when game
     * parameters change after layout; it does not request a redraw itself.
     */
    public void setupNewGame() {
        if (gameParams.isExtendedBoard()) {
            createExtendedGamePath(getWidth(), getHeight());
        }
        else {
            createNormalGamePath(getWidth(), getHeight());
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);    // call super method

        // Skipped in the layout editor, which has no game state.
        if (!isInEditMode()) {
            if (gameParams.isExtendedBoard()) {
                createExtendedGamePath(w, h);
            } else {
                createNormalGamePath(w, h);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);     // call super method

        // draw background
        paint.setColor(ContextCompat.getColor(getContext(), R.color.boardBgColor));
        // The background is filled first so that the roof and the lines are painted on top of it.
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(pathBG, paint);

        // roof image
        if (!gameParams.isMustTrapFoxes()) {
            // Drawn only when isMustTrapFoxes is false, over the background and under the lines.
            roofImage.draw(canvas);
        }

        // draw grid lines
        paint.setColor(ContextCompat.getColor(getContext(), R.color.gridColor));
        // The width chosen in the constructor from the screen height.
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
    }

}
