/*
 * Draws a square board as a plain View: a filled cross-shaped outline, a roof picture and the
 * lines joining cell centres. onMeasure keeps the view square. onSizeChanged derives the cell size
 * from the smaller side and GameBoard.CELL_COUNT, then rebuilds the cached paths. onDraw paints
 * those cached objects on every frame with a fixed 4-pixel stroke, and the roof is always shown.
 */
package com.lanroro.andybray.foxandhens;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lanroro.andybray.foxandhens.GameEngine.GameBoard;

public class GameBoardView extends View {

    private float screenW;
    private float screenH;
    private float boardMargin;
    private float cellSize;

    /**
     * Side of one cell in pixels; it is zero until the first size change, so until then every
     * coordinate is 0.
     */
    private int squareSize = 0;
    private Path path = new Path();
    private Path pathBG = new Path();
    private Drawable roofImage;

    private GameBoard gameBoard;

    private Canvas canvas = null;
    private Paint paint = new Paint();

    public GameBoardView(Context context) {
        super(context);
    }

    /**
     * Rebuilds pathBG, path and roofImage from squareSize, which onSizeChanged sets before calling
     * this.
     */
    void createPath(int w, int h) {

        // draw background, no grid lines
        pathBG.reset();
        pathBG.moveTo(getXfromCol(2), getYfromRow(0));
        pathBG.lineTo(getXfromCol(4), getYfromRow(0));
        pathBG.lineTo(getXfromCol(4), getYfromRow(2));
        pathBG.lineTo(getXfromCol(6), getYfromRow(2));
        pathBG.lineTo(getXfromCol(6), getYfromRow(4));
        pathBG.lineTo(getXfromCol(0), getYfromRow(4));
        pathBG.lineTo(getXfromCol(0), getYfromRow(2));
        pathBG.lineTo(getXfromCol(2), getYfromRow(2));
        pathBG.close();

        // The roof sits over cells (2,4) to (4,6); its bounds are truncated to whole pixels.
        roofImage = ContextCompat.getDrawable(getContext(), R.drawable.roof);
        roofImage.setBounds( (int) getXfromCol(2), (int) getYfromRow(4), (int) getXfromCol(4), (int) getYfromRow(6));

        // draw path (the continuous grid lines)
        path.reset();
        // One continuous stroke outlines both arms, then each addLineToPath call adds a separate
        // segment between two cell centres.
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
        path.close();
    }

    float getXfromCol(int c) {
        // Integer squareSize/2 puts the point at the cell centre; with squareSize 100, column 3
        // gives 350.
        return squareSize/2 + squareSize * c;
    }

    float getYfromRow(int r) {
        return squareSize/2 + squareSize * r;
    }

    void addLineToPath(final Path pathObj, int c1, int r1, int c2, int r2) {
        pathObj.moveTo(getXfromCol(c1), getYfromRow(r1));
        pathObj.lineTo(getXfromCol(c2), getYfromRow(r2));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);    // call super method
        screenW = w;
        screenH = h;
        // Integer division; if CELL_COUNT were 7, a 1080 by 1080 view would give 154 and leave 2
        // pixels unused.
        squareSize = Math.min(w, h) / GameBoard.CELL_COUNT;

        createPath(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);     // call super method

        // draw background
        paint.setColor(ContextCompat.getColor(getContext(), R.color.boardBgColor));
        // The shared Paint is switched to fill for the background, then to stroke for the lines.
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(pathBG, paint);

        // roof image
        roofImage.draw(canvas);

        // draw grid lines
        paint.setColor(ContextCompat.getColor(getContext(), R.color.gridColor));
        // Fixed 4-pixel line width, whatever the screen size.
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
    }

    // keep the view square, using the smaller of the two measured sides
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size each spec allows before squaring; e.g. 1080 wide and 1700 tall measures
        // as 1080 by 1080.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (height > width) {
            setMeasuredDimension(width, width);
        } else {
            setMeasuredDimension(height, height);
        }
    }
}
