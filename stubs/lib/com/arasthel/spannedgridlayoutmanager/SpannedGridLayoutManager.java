package com.arasthel.spannedgridlayoutmanager;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

/**
 * Stand-in for spannedgridlayoutmanager's SpannedGridLayoutManager (the library is not served by
 * the registry), written for what this app uses. A grid of square cells, `spans` cells across
 * the non-scrolling axis; each item covers SpanSize(width, height) cells and is put in the first
 * free place where it fits, scanning line by line from the start. It scrolls along the
 * orientation, adds the views that come into view and recycles those that leave it.
 *
 * Subclasses may change an item's frame in measureChild (after calling super): the frames in
 * getChildFrames() are what the views are laid out at.
 */
public class SpannedGridLayoutManager extends RecyclerView.LayoutManager {

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    /**
     * Side of the list: START is the top (or left), END the bottom (or right).
     */
    public enum Direction {
        START, END
    }

    /**
     * Gives the span size of each adapter position.
     */
    public static class SpanSizeLookup {

        private final IntFunction<SpanSize> lookup;

        public SpanSizeLookup(IntFunction<SpanSize> lookup) {
            this.lookup = lookup;
        }

        public SpanSize getSpanSize(int position) {
            return lookup.apply(position);
        }
    }

    private final Orientation orientation;
    private final int spans;
    private SpanSizeLookup spanSizeLookup;
    private boolean itemOrderIsStable;

    /**
     * Grid place of each position: {first cell across, first cell along, cells across, cells
     * along}.
     */
    private final List<int[]> cells = new ArrayList<>();
    /**
     * Occupied cells, one line of `spans` cells per entry along the scrolling axis.
     */
    private final List<boolean[]> occupied = new ArrayList<>();
    /**
     * Frame (in content coordinates, without padding) of each position measured so far.
     */
    private final Map<Integer, Rect> childFrames = new HashMap<>();
    /**
     * How far measured frames of positions after the first lie from their grid place; used to
     * place positions not measured yet.
     */
    private int frameShift;
    /**
     * No line before this one has a free cell.
     */
    private int firstOpenLine;
    private int cellSpace = -1;
    private int scroll;

    public SpannedGridLayoutManager(Orientation orientation, int spans) {
        this.orientation = orientation;
        // A spans value below one is raised to one in this stub, whereas the library's constructor
        // throws for fewer than one span.
        this.spans = Math.max(1, spans);
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
        resetCells();
        requestLayout();
    }

    /**
     * With a stable item order the grid places of the items already placed are kept when the
     * adapter changes (positions are only added or removed at the end); otherwise the whole grid
     * is placed again on each layout.
     */
    public void setItemOrderIsStable(boolean itemOrderIsStable) {
        this.itemOrderIsStable = itemOrderIsStable;
    }

    public Map<Integer, Rect> getChildFrames() {
        return childFrames;
    }

    public int getScroll() {
        return scroll;
    }

    protected void setScroll(int scroll) {
        this.scroll = scroll;
    }

    /**
     * The size of the RecyclerView along the scrolling axis.
     */
    public int getSize() {
        return orientation == Orientation.VERTICAL ? getHeight() : getWidth();
    }

    protected int getPaddingStartForOrientation() {
        return orientation == Orientation.VERTICAL ? getPaddingTop() : getPaddingLeft();
    }

    protected int getPaddingEndForOrientation() {
        return orientation == Orientation.VERTICAL ? getPaddingBottom() : getPaddingRight();
    }

    /**
     * The lowest adapter position on screen, or 0 when no view is.
     */
    public int getFirstVisiblePosition() {
        int first = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            first = Math.min(first, getPosition(getChildAt(i)));
        }
        return first == Integer.MAX_VALUE ? 0 : first;
    }

    /**
     * The highest adapter position on screen, or 0 when no view is.
     */
    public int getLastVisiblePosition() {
        int last = 0;
        for (int i = 0; i < getChildCount(); i++) {
            last = Math.max(last, getPosition(getChildAt(i)));
        }
        return last;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == Orientation.VERTICAL;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == Orientation.HORIZONTAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = state.getItemCount();
        if (itemCount == 0) {
            resetCells();
            scroll = 0;
            return;
        }

        int space = orientation == Orientation.VERTICAL
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        if (space != cellSpace) {
            cellSpace = space;
            childFrames.clear();
        }
        if (!itemOrderIsStable || cells.size() > itemCount) {
            resetCells();
        }
        placeCells(itemCount);

        scroll = Math.max(0, Math.min(scroll, getMaxScroll(itemCount)));
        fillGap(Direction.END, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollAlong(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollAlong(dx, recycler, state);
    }

    private int scrollAlong(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (delta == 0 || getChildCount() == 0) {
            return 0;
        }
        int scrolled = scrollBy(-delta, state);
        Direction direction = delta > 0 ? Direction.END : Direction.START;
        recycleChildrenOutOfBounds(direction, recycler);
        fillGap(direction, recycler, state);
        return -scrolled;
    }

    /**
     * Moves the content by dy (positive moves it towards the end, i.e. scrolls back), kept
     * between the start and the end of the content.
     *
     * @return how far the content was moved
     */
    protected int scrollBy(int dy, RecyclerView.State state) {
        int newScroll = Math.max(0, Math.min(scroll - dy, getMaxScroll(state.getItemCount())));
        int moved = scroll - newScroll;
        scroll = newScroll;
        if (orientation == Orientation.VERTICAL) {
            offsetChildrenVertical(moved);
        } else {
            offsetChildrenHorizontal(moved);
        }
        return moved;
    }

    /**
     * Recycles the views that left the screen at the side opposite to the direction of
     * scrolling (scrolling to the END drops views above the screen, to the START those below).
     */
    protected void recycleChildrenOutOfBounds(Direction direction, RecyclerView.Recycler recycler) {
        int windowStart = scroll;
        int windowEnd = scroll + getContentWindow();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            Rect frame = getFrame(getPosition(child));
            boolean gone = direction == Direction.END ? end(frame) <= windowStart : start(frame) >= windowEnd;
            if (gone) {
                removeAndRecycleView(child, recycler);
            }
        }
    }

    /**
     * Adds the views of every position that is on screen but has no view yet, in adapter order.
     * The direction tells which side the gap opened at; the grid is not ordered along the axis
     * (an item may fill a hole before earlier ones), so every position is checked.
     */
    protected void fillGap(Direction direction, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemCount = state.getItemCount();
        placeCells(itemCount);
        int windowStart = scroll;
        int windowEnd = scroll + getContentWindow();

        boolean[] attached = new boolean[itemCount];
        for (int i = 0; i < getChildCount(); i++) {
            int position = getPosition(getChildAt(i));
            if (position >= 0 && position < itemCount) attached[position] = true;
        }

        int first = direction == Direction.END ? 0 : itemCount - 1;
        int step = direction == Direction.END ? 1 : -1;
        for (int position = first; position >= 0 && position < itemCount; position += step) {
            if (attached[position] || !isInWindow(getFrame(position), windowStart, windowEnd)) {
                continue;
            }
            View view = recycler.getViewForPosition(position);
            addView(view, childIndexFor(position));
            measureChild(position, view);

            Rect frame = childFrames.get(position);
            if (position > 0) {
                frameShift = start(frame) - start(gridFrame(position));
            }
            if (!isInWindow(frame, windowStart, windowEnd)) {
                removeAndRecycleView(view, recycler);
                continue;
            }
            int left = getPaddingLeft() + frame.left - (orientation == Orientation.HORIZONTAL ? scroll : 0);
            int top = getPaddingTop() + frame.top - (orientation == Orientation.VERTICAL ? scroll : 0);
            layoutDecorated(view, left, top, left + frame.width(), top + frame.height());
        }
    }

    /**
     * Puts the grid frame of the position in getChildFrames() and measures the view to it.
     */
    protected void measureChild(int position, View childView) {
        Rect frame = gridFrame(position);
        childFrames.put(position, frame);

        Rect insets = new Rect();
        calculateItemDecorationsForChild(childView, insets);
        int width = Math.max(0, frame.width() - insets.left - insets.right);
        int height = Math.max(0, frame.height() - insets.top - insets.bottom);
        childView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    /**
     * Children are kept in adapter order, so the last child is the last position on screen.
     */
    private int childIndexFor(int position) {
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getPosition(getChildAt(i)) < position) index = i + 1;
        }
        return index;
    }

    /**
     * The measured frame of the position, or, before it is measured, its grid frame moved the way
     * the measured ones are.
     */
    private Rect getFrame(int position) {
        Rect frame = childFrames.get(position);
        if (frame != null) {
            return frame;
        }
        frame = gridFrame(position);
        if (position > 0) {
            if (orientation == Orientation.VERTICAL) {
                frame.offset(0, frameShift);
            } else {
                frame.offset(frameShift, 0);
            }
        }
        return frame;
    }

    private boolean isInWindow(Rect frame, int windowStart, int windowEnd) {
        return end(frame) > windowStart && start(frame) < windowEnd;
    }

    private int start(Rect frame) {
        return orientation == Orientation.VERTICAL ? frame.top : frame.left;
    }

    private int end(Rect frame) {
        return orientation == Orientation.VERTICAL ? frame.bottom : frame.right;
    }

    /**
     * The part of the size along the scrolling axis that shows content.
     */
    private int getContentWindow() {
        return getSize() - getPaddingStartForOrientation() - getPaddingEndForOrientation();
    }

    private int getMaxScroll(int itemCount) {
        int contentEnd = 0;
        for (int position = 0; position < Math.min(itemCount, cells.size()); position++) {
            contentEnd = Math.max(contentEnd, end(getFrame(position)));
        }
        return Math.max(0, contentEnd - getContentWindow());
    }

    /**
     * The frame, in pixels without padding, of the cells the position covers.
     */
    private Rect gridFrame(int position) {
        int[] cell = cells.get(position);
        int acrossStart = edge(cell[0]);
        int acrossEnd = edge(cell[0] + cell[2]);
        int alongStart = edge(cell[1]);
        int alongEnd = edge(cell[1] + cell[3]);
        return orientation == Orientation.VERTICAL
                ? new Rect(acrossStart, alongStart, acrossEnd, alongEnd)
                : new Rect(alongStart, acrossStart, alongEnd, acrossEnd);
    }

    /**
     * Pixel offset of a cell line; cells are square, `spans` of them fill the width across.
     */
    private int edge(int cellIndex) {
        return cellIndex * Math.max(0, cellSpace) / spans;
    }

    private void resetCells() {
        cells.clear();
        occupied.clear();
        childFrames.clear();
        firstOpenLine = 0;
    }

    /**
     * Places the positions not placed yet, each in the first free place where it fits.
     */
    private void placeCells(int itemCount) {
        for (int position = cells.size(); position < itemCount; position++) {
            SpanSize size = spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : new SpanSize(1, 1);
            int across = Math.max(1, Math.min(spans, orientation == Orientation.VERTICAL ? size.getWidth() : size.getHeight()));
            int along = Math.max(1, orientation == Orientation.VERTICAL ? size.getHeight() : size.getWidth());
            cells.add(findPlace(across, along));
        }
    }

    private int[] findPlace(int across, int along) {
        while (firstOpenLine < occupied.size() && isFull(occupied.get(firstOpenLine))) {
            firstOpenLine++;
        }
        for (int line = firstOpenLine; ; line++) {
            for (int cell = 0; cell + across <= spans; cell++) {
                if (isFree(cell, line, across, along)) {
                    for (int l = line; l < line + along; l++) {
                        for (int c = cell; c < cell + across; c++) {
                            line(l)[c] = true;
                        }
                    }
                    return new int[]{cell, line, across, along};
                }
            }
        }
    }

    private boolean isFree(int cell, int line, int across, int along) {
        for (int l = line; l < line + along; l++) {
            if (l >= occupied.size()) return true;
            for (int c = cell; c < cell + across; c++) {
                if (occupied.get(l)[c]) return false;
            }
        }
        return true;
    }

    private static boolean isFull(boolean[] line) {
        for (boolean cell : line) {
            if (!cell) return false;
        }
        return true;
    }

    private boolean[] line(int index) {
        while (occupied.size() <= index) {
            occupied.add(new boolean[spans]);
        }
        return occupied.get(index);
    }
}
