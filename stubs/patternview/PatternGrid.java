/*
 * Stand-in for the PatternLockView library (a 3 x 3 pattern lock view), which no registry here serves:
 * not the library. It is written from the app's callers, under the name the app's files import.
 */
package patternview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import callbacks.ItemListener;

/**
 * A 3 x 3 pattern lock grid. The user draws through the dots; the listener hears onStarted when a
 * drawing begins, onRemoved with the cells so far as each cell joins, onAdded with the whole
 * pattern when the finger lifts, and onCleared when the grid is reset. A dot skipped over in a
 * straight line joins too. Colors follow the view mode (0 correct, 2 wrong); in stealth mode no
 * line is drawn.
 */
public class PatternGrid extends View {

    public static final int MODE_CORRECT = 0;
    public static final int MODE_AUTO_DRAW = 1;
    public static final int MODE_WRONG = 2;

    private static final int DOT_COUNT = 3;

    /** One dot of the grid, by row and column; instances are shared. */
    public static final class Cell {
        private static final Cell[][] CELLS = new Cell[DOT_COUNT][DOT_COUNT];

        static {
            for (int row = 0; row < DOT_COUNT; row++) {
                for (int column = 0; column < DOT_COUNT; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(Row = " + row + ", Col = " + column + ")";
        }
    }

    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[DOT_COUNT][DOT_COUNT];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ItemListener itemListener;
    private int normalStateColor = 0xFFFFFFFF;
    private int correctStateColor = 0xFFFFFFFF;
    private int wrongStateColor = 0xFFF44336;
    private boolean inStealthMode;
    private int dotNormalSize;
    private int dotSelectedSize;
    private int pathWidth;
    private int viewMode = MODE_CORRECT;
    private boolean drawing;
    private float touchX = -1;
    private float touchY = -1;

    public PatternGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotNormalSize = (int) (10 * density);
        dotSelectedSize = (int) (24 * density);
        pathWidth = (int) (3 * density);
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public int getDotCount() {
        return DOT_COUNT;
    }

    public void setNormalStateColor(int color) {
        normalStateColor = color;
        invalidate();
    }

    public void setCorrectStateColor(int color) {
        correctStateColor = color;
        invalidate();
    }

    public void setWrongStateColor(int color) {
        wrongStateColor = color;
        invalidate();
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setDotNormalSize(int size) {
        dotNormalSize = size;
        invalidate();
    }

    public void setDotSelectedSize(int size) {
        dotSelectedSize = size;
        invalidate();
    }

    public void setPathWidth(int width) {
        pathWidth = width;
        invalidate();
    }

    /** 0 shows the pattern as correct, 2 as wrong. */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    /** Clears the drawn pattern and the wrong state. */
    public void resetPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        drawing = false;
        viewMode = MODE_CORRECT;
        invalidate();
        if (itemListener != null) {
            itemListener.onCleared();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int size = Math.min(width, height);
        if (size == 0) {
            size = Math.max(width, height);
        }
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) DOT_COUNT;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /** The cell whose touch area (70% of its slot) holds the point, or null. */
    private Cell hitCell(float x, float y) {
        float hitWidth = cellWidth() * 0.7f;
        float hitHeight = cellHeight() * 0.7f;
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                if (Math.abs(x - centerX(column)) <= hitWidth / 2f && Math.abs(y - centerY(row)) <= hitHeight / 2f) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (!pattern.isEmpty()) {
            // A dot passed over in a straight line between two dots joins first.
            Cell last = pattern.get(pattern.size() - 1);
            int rowDelta = cell.getRow() - last.getRow();
            int columnDelta = cell.getColumn() - last.getColumn();
            if (Math.abs(rowDelta) != 1 && Math.abs(columnDelta) != 1
                    && rowDelta % 2 == 0 && columnDelta % 2 == 0) {
                Cell middle = Cell.of(last.getRow() + rowDelta / 2, last.getColumn() + columnDelta / 2);
                if (!selected[middle.getRow()][middle.getColumn()]) {
                    selected[middle.getRow()][middle.getColumn()] = true;
                    pattern.add(middle);
                }
            }
        }
        // Unlike PatternLockView, which by default gives haptic feedback as each dot joins the
        // pattern, this stub gives none.
        selected[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        if (itemListener != null) {
            itemListener.onRemoved(new ArrayList<>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetPattern();
                drawing = true;
                if (itemListener != null) {
                    itemListener.onStarted();
                }
                trackTouch(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    trackTouch(x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    trackTouch(x, y);
                    drawing = false;
                    touchX = -1;
                    touchY = -1;
                    invalidate();
                    if (!pattern.isEmpty() && itemListener != null) {
                        itemListener.onAdded(new ArrayList<>(pattern));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                resetPattern();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTouch(float x, float y) {
        touchX = x;
        touchY = y;
        Cell cell = hitCell(x, y);
        if (cell != null && !selected[cell.getRow()][cell.getColumn()]) {
            addCell(cell);
        }
        invalidate();
    }

    private int stateColor() {
        if (viewMode == MODE_WRONG) {
            return wrongStateColor;
        }
        return inStealthMode ? normalStateColor : correctStateColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!inStealthMode && !pattern.isEmpty()) {
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                float cx = centerX(cell.getColumn());
                float cy = centerY(cell.getRow());
                if (i == 0) {
                    path.moveTo(cx, cy);
                } else {
                    path.lineTo(cx, cy);
                }
            }
            if (drawing && touchX >= 0) {
                path.lineTo(touchX, touchY);
            }
            pathPaint.setColor(stateColor());
            pathPaint.setStrokeWidth(pathWidth);
            canvas.drawPath(path, pathPaint);
        }
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                boolean isSelected = selected[row][column] && !inStealthMode;
                dotPaint.setColor(isSelected ? stateColor() : normalStateColor);
                float radius = (isSelected ? dotSelectedSize : dotNormalSize) / 2f;
                // Each dot is drawn at its final size straight away, unlike PatternLockView, which
                // animates a dot as it is selected.
                canvas.drawCircle(centerX(column), centerY(row), radius, dotPaint);
            }
        }
    }
}
