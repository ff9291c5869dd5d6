/*
 * Wraps any adapter so each row becomes a horizontal LinearLayout: the adapter's view first, then
 * the menu item views. Horizontal drags are handled in dispatchTouchEvent by scrolling that row. A
 * drag reveals up to menuWidth pixels, and on release the row snaps open or shut at the halfway
 * point. At most one row stays open, tracked in openRow, and it closes when another row is
 * touched. setMenuCreator must be called before rows are built, because each new Row calls the
 * creator in its constructor. The click listener must be set before any menu item is tapped.
 */
package com.calvotec.xinego.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 行可侧滑的 ListView：每行横向放适配器的 View 和菜单项，左滑露出菜单，点菜单项回调监听器
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private float downX, downY;
    /**
     * The row's scrollX at ACTION_DOWN, so a drag on an already open row continues from its open
     * offset.
     */
    private int startScroll;
    private boolean swiping;
    /**
     * touchRow is the row under the current gesture's down point. openRow is the row left open
     * after the last swipe, or null.
     */
    private Row touchRow, openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // The wrapper forwards count, items, ids and observers to the given adapter but wraps
        // every view. View types are not forwarded, so all rows recycle as one type.
        super.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                // Observers go to the inner adapter, so its notifyDataSetChanged reaches the list
                // directly.
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled Row keeps its menu and passes its old content view on as convertView,
                // so the inner adapter can reuse it.
                Row row = convertView instanceof Row ? (Row) convertView : new Row();
                row.bind(position, adapter.getView(position, row.content, parent));
                return row;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // pointToPosition gives an adapter position, or -1 when no row is there.
                // Subtracting the first visible position turns it into a child index, and
                // getChildAt returns null when that index is out of range.
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchRow = child instanceof Row ? (Row) child : null;
                // Touching anywhere except the open row snaps that row shut at once.
                if (openRow != null && openRow != touchRow) {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                startScroll = touchRow == null ? 0 : touchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A swipe starts only on a row that has a menu, once horizontal movement exceeds
                // touchSlop and is larger than vertical movement.
                if (!swiping && touchRow != null && touchRow.menuWidth > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // 横向滑动归行所有：取消列表和行内控件已收到的按下
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Dragging left (negative dx) increases scrollX, clamped to 0..menuWidth. For
                    // example, menuWidth 300, startScroll 0 and dx -120 give 120.
                    touchRow.scrollTo(Math.max(0, Math.min(touchRow.menuWidth, (int) (startScroll - dx))), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // The row snaps open only when more than half is revealed. With menuWidth 300,
                    // scrollX 151 opens and 150 closes.
                    boolean open = touchRow.getScrollX() > touchRow.menuWidth / 2;
                    touchRow.scrollTo(open ? touchRow.menuWidth : 0, 0);
                    openRow = open ? touchRow : null;
                    // Consuming the up event keeps the list from treating the swipe as a click.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** 一行：内容占满列表宽度，菜单项排在右侧界外，scrollX 为露出的菜单宽度 */
    private class Row extends LinearLayout {
        /**
         * Each Row has its own SwipeMenu, filled once in the constructor and kept across rebinds.
         * The creator never sees a position, so menus cannot vary by item.
         */
        final SwipeMenu menu = new SwipeMenu();
        View content;
        int position, menuWidth;

        Row() {
            super(SwipeMenuListView.this.getContext());
            menuCreator.create(menu);
            for (int i = 0; i < menu.items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.items.get(i);
                // menuWidth is the sum of item widths and limits how far the row can scroll.
                menuWidth += item.width;
                addView(item.view, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                item.view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap closes the row and reports the position bound most recently, so a
                        // recycled row reports its current item.
                        scrollTo(0, 0);
                        onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                });
            }
        }

        void bind(int position, View view) {
            this.position = position;
            // Scroll is reset so a recycled row never appears with its menu open.
            scrollTo(0, 0);
            // If the adapter reused the old content view, nothing is swapped. Otherwise the new
            // view goes in at index 0, ahead of the menu items.
            if (view != content) {
                removeView(content);
                content = view;
                addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
