/*
 * Lets a GridView show full-width header and footer views by wrapping the caller's adapter. The
 * Wrapper lays out header rows, then the items, then footer rows. Each header or footer sits in
 * the first cell of its row, and fillers take the other cells. Header and footer cells are
 * FullWidthLayouts measured at the grid's width, and fillers copy the height of their row's first
 * cell. The column count is cached in columns and refreshed in onMeasure, which renotifies the
 * Wrapper so positions are recomputed. The Wrapper observes the inner adapter only while attached;
 * the observer is dropped when replaced or detached.
 */
package com.jalrorix.graphics;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header and footer views that span the whole width: each takes the first cell of
 * its own row and is measured at the grid's width, and empty cells fill the rest of that row.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    /**
     * addHeaderView and addFooterView do not notify the adapter. These lists are read afresh on
     * each getCount and getView.
     */
    private final List<View> headers = new ArrayList<View>();
    private final List<View> footers = new ArrayList<View>();
    /**
     * The number of cells per row as the Wrapper uses it. It is kept at 1 or more, so the
     * Wrapper's divisions and modulos never divide by zero.
     */
    private int columns = 1;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        headers.add(v);
    }

    public void addFooterView(View v) {
        footers.add(v);
    }

    @Override
    public void setNumColumns(int numColumns) {
        // AUTO_FIT (-1) and 0 become 1 here; the real count is picked up in onMeasure.
        columns = Math.max(1, numColumns);
        super.setNumColumns(numColumns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After measuring, getNumColumns gives the count the grid actually resolved, for example 3
        // under auto-fit. A change reshapes every row, so the Wrapper is told to recount.
        int n = getNumColumns();
        if (n > 0 && n != columns) {
            columns = n;
            if (getAdapter() instanceof Wrapper) {
                ((Wrapper) getAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper is detached from its inner adapter so that it stops forwarding changes.
        if (getAdapter() instanceof Wrapper) {
            ((Wrapper) getAdapter()).setRegistered(false);
        }
        // Every adapter is wrapped, so getAdapter returns the Wrapper, not the adapter passed in.
        super.setAdapter(adapter == null ? null : new Wrapper(adapter));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers after a detach. setRegistered ignores a repeated call, so this never adds a
        // second observer.
        if (getAdapter() instanceof Wrapper) {
            ((Wrapper) getAdapter()).setRegistered(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getAdapter() instanceof Wrapper) {
            ((Wrapper) getAdapter()).setRegistered(false);
        }
    }

    /** The cell of a header or footer: as wide as the grid. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the grid's width minus this cell's own padding, clamped at 0, and forces it
            // EXACTLY whatever width the grid offers one column. The height spec is passed through
            // unchanged.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * An empty cell after a header, a footer or the last items: as high as the first cell of its
     * row, since the grid starts the next row at the bottom of a row's last cell.
     */
    private class Filler extends FrameLayout {
        private final View first;

        Filler(Context context, View first) {
            super(context);
            this.first = first;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width follows the column's spec. The height copies the row's first cell, which
            // must already be measured; with no first cell the height is 0.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), first == null ? 0 : first.getMeasuredHeight());
        }
    }

    private class Wrapper extends BaseAdapter {
        private final ListAdapter adapter;

        /**
         * Forwards the inner adapter's changes and invalidations to whoever observes the Wrapper,
         * such as the grid.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
        private boolean registered;

        Wrapper(ListAdapter adapter) {
            this.adapter = adapter;
            setRegistered(true);
        }

        void setRegistered(boolean on) {
            // This guard avoids registering twice or unregistering an observer that is not
            // registered. DataSetObservable rejects both with an exception.
            if (on == registered) {
                return;
            }
            registered = on;
            if (on) {
                adapter.registerDataSetObserver(observer);
            } else {
                adapter.unregisterDataSetObserver(observer);
            }
        }

        private int itemCells() {
            int count = adapter.getCount();
            // With footers, the items are padded up to whole rows so the first footer starts a new
            // row: 7 items in 3 columns give (7+2)/3*3 = 9 cells. Without footers the last row may
            // stay short.
            return footers.isEmpty() ? count : (count + columns - 1) / columns * columns;
        }

        @Override
        public int getCount() {
            // Each header and footer takes a full row of columns cells. For example, 1 header, 1
            // footer, 3 columns and 7 items give 2*3+9 = 15.
            return (headers.size() + footers.size()) * columns + itemCells();
        }

        /** >= 0: the adapter's position; otherwise a header, footer or filler cell. */
        private int adapterPosition(int position) {
            // Subtracts the header rows. Positions in the padding or the footer rows give -1 as
            // well. With 1 header and 3 columns, position 4 maps to item 1.
            int p = position - headers.size() * columns;
            return p >= 0 && p < adapter.getCount() ? p : -1;
        }

        @Override
        public Object getItem(int position) {
            int p = adapterPosition(position);
            return p >= 0 ? adapter.getItem(p) : null;
        }

        @Override
        public long getItemId(int position) {
            int p = adapterPosition(position);
            return p >= 0 ? adapter.getItemId(p) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            int p = adapterPosition(position);
            return p >= 0 && adapter.isEnabled(p);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int p = adapterPosition(position);
            // Header, footer and filler cells report IGNORE_ITEM_VIEW_TYPE, so the grid never
            // recycles them into item views.
            return p >= 0 ? adapter.getItemViewType(p) : IGNORE_ITEM_VIEW_TYPE;
        }

        /** The cell last handed out for the first column, and its position: a row is made from it on. */
        private View rowFirst;
        private int rowFirstPosition = -1;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = cell(position, convertView, parent);
            // Remembers each first-column cell so that fillers later in the same row can copy its
            // height.
            if (position % columns == 0) {
                rowFirst = cell;
                rowFirstPosition = position;
            }
            return cell;
        }

        private View cell(int position, View convertView, ViewGroup parent) {
            int p = adapterPosition(position);
            if (p >= 0) {
                return adapter.getView(p, convertView, parent);
            }
            int footerStart = headers.size() * columns + itemCells();
            View fixed = null;
            // Only the first cell of a header row holds the header. With 3 columns, position 3 is
            // header 1.
            if (position < headers.size() * columns && position % columns == 0) {
                fixed = headers.get(position / columns);
            } else if (position >= footerStart && (position - footerStart) % columns == 0) {
                // Footers follow the same rule, counted from footerStart, which comes after the
                // padded items.
                fixed = footers.get((position - footerStart) / columns);
            }
            if (fixed == null) {
                // The filler copies the remembered cell only if that cell starts this row. For
                // example, position 5 with 3 columns needs rowFirstPosition to be 3.
                return new Filler(parent.getContext(), rowFirstPosition == position - position % columns ? rowFirst : null);
            }
            // The cell that holds the view stays its cell: a measure pass asks for it again.
            if (fixed.getParent() instanceof FullWidthLayout) {
                return (View) fixed.getParent();
            }
            // A view that still has some other parent is removed from it first, since addView
            // throws for a view that already has a parent.
            if (fixed.getParent() instanceof ViewGroup) {
                ((ViewGroup) fixed.getParent()).removeView(fixed);
            }
            FrameLayout cell = new FullWidthLayout(parent.getContext());
            cell.addView(fixed);
            return cell;
        }
    }
}
