/*
 * A custom view that draws a 3x3 grid of circles for a pattern lock and records which circles a
 * finger passes over. onMeasure places the cell centres using the width, and onTouchEvent feeds
 * touch points to addSelectedCell and reports the ordered selection to a LockStatusListener.
 * onDraw paints each cell by its type (0 plain, 1 selected, anything else error) and joins the
 * selection with lines. Callers mark a wrong pattern with setSelectedCellStatus(2), then clear it
 * at once with status 0 or after a delay with postResetSelectedStatus.
 */
package com.taobao.login4android.membercenter.account.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ali.user.mobile.lock.Cell;
import com.ali.user.mobile.lock.LockStatusListener;
import com.taobao.login4android.membercenter.R;

import java.util.ArrayList;

public class LockView extends View{
    /**
     * Side length of the cell array; it is read in the constructor, so changing it only affects
     * views built afterwards.
     */
    public static int           LOCK_SIZE               = 3;
    public static String TAG = "login.LockView";
    private int mCircleRadius;
    private int mSmallCircleRadius;
    /**
     * Margin in pixels before the first column and above the first row; it is also subtracted
     * twice from the width before the radius and spacing are derived.
     */
    public int mOffset = 10;
    private int mHeight;
    private int mWidth;
    private Paint mNormalPaint;
    private Paint mErrorPaint;
    private Paint mCheckedPaint;
    private Cell[][] mCells;
    /**
     * Cells in the order they were entered during the current gesture, each at most once;
     * drawCells joins them in this order.
     */
    private ArrayList<Cell> mSelectedCells;
    private Path mTrianglePath;
    private Matrix mMatrix;
    /**
     * Clears the selection; postResetSelectedStatus posts it, and each touch-down cancels it.
     */
    private Runnable mResetRunnable;
    private int mCellWidth;
    private boolean mIsUp;
    private boolean mIsMove;
    private LockStatusListener mListener;

    public LockStatusListener getListener() {
        return mListener;
    }

    public void setListener(LockStatusListener mListener) {
        this.mListener = mListener;
    }

    public LockView(Context context) {
        this(context,null);
    }

    public LockView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public LockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCells = new Cell[LOCK_SIZE][LOCK_SIZE];
        mSelectedCells = new ArrayList<>();
        mResetRunnable = new Runnable() {
            @Override
            public void run() {
                setSelectedCellStatus(0);
            }
        };
        mIsUp = true;
        mIsMove = false;
        initView();
    }

    /**
     * Normal circles are always stroked outlines, while the checked and error paints get their
     * style set in drawCells, because each one draws both an outline and a filled dot.
     */
    private void initView(){
        initCells();
        mTrianglePath = new Path();
        mMatrix = new Matrix();
        mNormalPaint = new Paint();
        mNormalPaint.setColor(getResources().getColor(R.color.aliuser_color_orange));
        mNormalPaint.setStrokeWidth(2.0f);
        mNormalPaint.setStyle(Paint.Style.STROKE);
        mNormalPaint.setAntiAlias(true);

        mErrorPaint = new Paint();
        mErrorPaint.setColor(getResources().getColor(R.color.aliuser_color_red));
        mErrorPaint.setStrokeWidth(3.0f);
        mErrorPaint.setAntiAlias(true);

        mCheckedPaint = new Paint();
        mCheckedPaint.setAntiAlias(true);
        mCheckedPaint.setStrokeWidth(3.0f);
        mCheckedPaint.setColor(getResources().getColor(R.color.aliuser_color_orange_left));
    }

    private void initCells(){
        for (int i = 0; i < LOCK_SIZE; ++i) {
            for (int j = 0; j < LOCK_SIZE; ++j) {
                mCells[i][j] = new Cell();
                // Numbers run row by row from 0 to 8, so row 1, column 2 is 5.
                mCells[i][j].number = i * 3 + j;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // Example: a width of 620 with offset 10 leaves 600, giving radius 600/2/4 = 75, dot
        // radius 25 and cell width 200.
        mCircleRadius = (mWidth-(mOffset*2))/2/4;
        mSmallCircleRadius = mCircleRadius/3;
        mCellWidth = (mWidth-(mOffset*2))/3;

        // Every cell is replaced by a new Cell before positions are assigned, so each measure pass
        // works on fresh cell objects.
        initCells();


        // With the numbers above, the spacing is 200+100-75 = 225, which puts centres at 85, 310
        // and 535; the last circle then ends at 610, inside the 620 width.
        int offset = mCellWidth+(mCellWidth/2)-mCircleRadius; // the offset between two point
        for (int i = 0; i < mCells.length; i++) {
            for (int j = 0; j < mCells[i].length; j++) {
                Cell cell = mCells[i][j];
                cell.xPos = mOffset+offset*j+mCircleRadius;
                // Rows use the same width-based spacing, so the measured height does not change
                // where cells go.
                cell.yPos = mOffset + offset * i +mCircleRadius;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mIsUp = false;
                mIsMove = false;
                // A new gesture drops the previous selection and its marks, and a reset still
                // pending from postResetSelectedStatus, which would clear the new selection.
                removeCallbacks(mResetRunnable);
                setSelectedCellStatus(0);
                addSelectedCell(x,y);
                if(mListener != null)
                    mListener.startMove();
                break;
            case MotionEvent.ACTION_UP:
                mIsUp = true;
                mIsMove = false;
                // Status 1 has no case in setSelectedCellStatus, so this only redraws, and the
                // selection stays until a reset or the next touch-down.
                setSelectedCellStatus(1);
                if(mListener != null)
                    mListener.finishMove(mSelectedCells);
                break;
            case MotionEvent.ACTION_MOVE:
                mIsUp = false;
                mIsMove = true;
                addSelectedCell(x,y);
                setSelectedCellStatus(1);
                break;
        }
        // Returning true for every action claims the gesture, so the view keeps receiving the MOVE
        // and UP events that follow DOWN.
        return true;
    }

    /**
     * Status 0 returns the selected cells to plain and empties the list, status 2 marks them as
     * errors, and any other value changes nothing. Each call schedules a redraw through
     * postInvalidate.
     */
    public void setSelectedCellStatus(int status){
        switch (status){
            case 0:
                changeStatus(0);
                mSelectedCells.clear();
                break;
            case 2:
                changeStatus(2);
                break;
        }
        postInvalidate();
    }

    /**
     * Cancelling first means repeated calls restart the 500 ms wait instead of queuing several
     * resets.
     */
    public void postResetSelectedStatus(){
        removeCallbacks(mResetRunnable);
        postDelayed(mResetRunnable,500);
    }

    private void changeStatus(int status){
        for (Cell cell : mSelectedCells){
            cell.type = status;
        }
    }

    private void addSelectedCell(float x,float y){
        Cell currentCell = null;
        // Example with radius 75: the touch point is shifted by 75/4 = 18 on each axis before the
        // test, so a touch at (85,85) is measured from (103,103). That is about 25.5 from the
        // centre, so it counts as a hit.
        for (int i = 0 ; i < mCells.length ; i++) {
            for (int j = 0 ; j  < mCells[i].length ; j++) {
                Cell cell = mCells[i][j];
                // Hit radius is the drawn circle's radius. The break leaves only the inner
                // loop, so a hit in a later row replaces an earlier one.
                if (LockUtil.inCircle(x,y,mCircleRadius,cell.xPos,cell.yPos,mCircleRadius/4)){
                    currentCell = cell;
                    break;
                }
            }
        }
        if (currentCell != null && !mSelectedCells.contains(currentCell)){
            mSelectedCells.add(currentCell);
            currentCell.type = 1;
        }
        // The whole selection is re-marked as checked, so an error state set with status 2 turns
        // back to checked as soon as the finger moves or touches again.
        changeStatus(1);
    }



    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCells(canvas);
    }

    private void drawCells(Canvas canvas){
        for (int i = 0; i < mCells.length; ++i) {
            for (int j = 0; j < mCells[i].length; ++j) {
                Cell cell = mCells[i][j];
                if (cell.type  == 0){
                    canvas.drawCircle(cell.xPos,cell.yPos,mCircleRadius,mNormalPaint);
                }else if (1 == cell.type){
                    mCheckedPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(cell.xPos,cell.yPos,mCircleRadius,mCheckedPaint);
                    mCheckedPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cell.xPos,cell.yPos,mSmallCircleRadius,mCheckedPaint);
                }else{
                    mErrorPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(cell.xPos,cell.yPos,mCircleRadius,mErrorPaint);
                    mErrorPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cell.xPos,cell.yPos,mSmallCircleRadius,mErrorPaint);
                }
            }
        }

        // Segments join consecutive selected cells and take the colour of the later cell: the
        // error paint for type 2, the checked paint for type 1, and no segment for other types.
        if(mSelectedCells.size() > 0){
            Cell lastCell = mSelectedCells.get(0);
            for (int i = 1 ; i < mSelectedCells.size() ; i++){
                Cell currentCell = mSelectedCells.get(i);
                if (2 == currentCell.type){
                    drawLine(lastCell,currentCell,canvas,mErrorPaint);
                }else if (1 == currentCell.type){
                    drawLine(lastCell,currentCell,canvas,mCheckedPaint);
                }
                lastCell = currentCell;
            }
        }
    }

    private void drawLine(Cell lastCell, Cell currentCell, Canvas canvas,
                                 Paint paint) {
        Cell centerCell = getCellBetweenTwoCells(lastCell,currentCell);
        // When a selected cell lies midway between the two, the segment is drawn as two halves
        // through it; otherwise it is one straight line.
        if ((centerCell != null) && mSelectedCells.contains(centerCell)){
            drawDirectedCell(centerCell,lastCell,canvas,paint);
            drawDirectedCell(centerCell, currentCell, canvas, paint);
        }else {
            drawDirectedCell(lastCell, currentCell, canvas, paint);
        }
    }

    private  void drawDirectedCell(Cell startCell,Cell endCell,Canvas canvas,Paint paint){
        //draw line
        canvas.drawLine(startCell.xPos, startCell.yPos,endCell.xPos, endCell.yPos,paint);
    }

    /**
     * Returns the middle cell of the shared row, column or diagonal when the two cells are two
     * steps apart, and null otherwise. For example, row 0 column 0 to row 2 column 2 gives the
     * centre cell, but row 0 column 0 to row 1 column 2 gives null because the rows differ by only
     * 1.
     */
    private Cell getCellBetweenTwoCells(Cell startCell,Cell endCell){
        if (startCell.row == endCell.row){
            if (Math.abs(endCell.col-startCell.col) > 1){
                return mCells[startCell.row][1];
            }else {
                return null;
            }
        }else if (startCell.col == endCell.col){
            if (Math.abs(endCell.row - startCell.row) > 1){
                return mCells[1][startCell.col];
            }else {
                return null;
            }
        }else{
            if ((Math.abs(endCell.col-startCell.col) > 1) && (Math.abs(endCell.row - startCell.row) > 1)){
                return mCells[1][1];
            }else{
                return null;
            }
        }
    }
}
