// Stand-in for the swipe-menu list view library, written for this project from the calls its code makes.
package com.hankkin.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView with a refresh header row at position 0 and a swipe menu on each row.
 * Pulling down at the top past the header's height and releasing calls OnRefreshListener.onRefresh;
 * complete() or setLoading(false) hides the header again. A left swipe of more than a quarter of
 * the width on a row whose TouchModeListener answers 1 shows that row's menu over its right end; a
 * right swipe, or a touch on another row, hides it. A tap on a menu item calls
 * OnMenuItemClickListener with the adapter position (header not counted); a tap on a row calls
 * ItemClickListener with the list position (header = 0).
 */
public class RefreshSwipeMenuListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();

        /**
         * Never called in this stub, which has no footer and no pull-up gesture; the library calls
         * it to load more rows.
         */
        void onLoadMore();
    }

    public interface ItemClickListener {
        void onClick(int position);
    }

    /** getTouchMode(list position) answers 1 when that row may swipe open. */
    public interface TouchModeListener {
        int getTouchMode(int position);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_SWIPE = 1;
    private static final int GESTURE_PULL = 2;

    private final TextView header;
    private final int touchSlop;
    private final int refreshHeight;
    private int listViewMode;
    private boolean loading = false;
    private OnRefreshListener onRefreshListener;
    private TouchModeListener touchModeListener;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /** Adapter position of the row whose menu is shown, or -1. */
    private int openPosition = -1;
    private float downX;
    private float downY;
    private int downPosition;
    private int gesture = GESTURE_NONE;

    public RefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public RefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public RefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setHeight(0);
        addHeaderView(header);
    }

    public void setListViewMode(int listViewMode) {
        this.listViewMode = listViewMode;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /** true shows the header as refreshing; false hides it. */
    public void setLoading(boolean loading) {
        this.loading = loading;
        header.setText(loading ? "Refreshing..." : "");
        header.setHeight(loading ? refreshHeight : 0);
    }

    /** Ends a refresh. */
    public void complete() {
        setLoading(false);
    }

    public void setItemClickListener(final ItemClickListener itemClickListener) {
        setOnItemClickListener((parent, view, position, id) -> itemClickListener.onClick(position));
    }

    public void setTouchModeListener(TouchModeListener touchModeListener) {
        this.touchModeListener = touchModeListener;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                gesture = GESTURE_NONE;
                if (openPosition >= 0 && downPosition - getHeaderViewsCount() != openPosition) {
                    showMenu(-1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (gesture == GESTURE_NONE) {
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && canSwipe(downPosition)) {
                        gesture = GESTURE_SWIPE;
                    } else if (dy > touchSlop && dy > Math.abs(dx) && isAtTop() && !loading
                            && onRefreshListener != null) {
                        gesture = GESTURE_PULL;
                    }
                    if (gesture != GESTURE_NONE) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (gesture == GESTURE_PULL) {
                    header.setHeight((int) (dy / 2));
                    header.setText(dy / 2 >= refreshHeight ? "Release to refresh" : "Pull to refresh");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (gesture == GESTURE_PULL) {
                    gesture = GESTURE_NONE;
                    if (up && dy / 2 >= refreshHeight) {
                        setLoading(true);
                        onRefreshListener.onRefresh();
                    } else {
                        setLoading(false);
                    }
                    return true;
                }
                if (gesture == GESTURE_SWIPE) {
                    gesture = GESTURE_NONE;
                    if (up && dx < -getWidth() / 4f) {
                        showMenu(downPosition - getHeaderViewsCount());
                    } else if (up && dx > getWidth() / 4f) {
                        showMenu(-1);
                    }
                    return true;
                }
                break;
        }
        return gesture != GESTURE_NONE || super.dispatchTouchEvent(ev);
    }

    private boolean canSwipe(int position) {
        return position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount()
                && (touchModeListener == null || touchModeListener.getTouchMode(position) == 1);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    /** Shows the menu of the row at this adapter position and hides the others; -1 hides all. */
    private void showMenu(int position) {
        openPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RowView) {
                RowView row = (RowView) getChildAt(i);
                row.menuView.setVisibility(row.position == openPosition ? VISIBLE : GONE);
            }
        }
    }

    /** Wraps each row of the given adapter in a RowView carrying its swipe menu. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    openPosition = -1;
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    openPosition = -1;
                    notifyDataSetInvalidated();
                }
            });
        }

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
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowView row = convertView instanceof RowView ? (RowView) convertView : new RowView(getContext());
            View content = adapter.getView(position, row.content, row);
            if (content != row.content) {
                if (row.content != null) {
                    row.removeView(row.content);
                }
                row.content = content;
                row.addView(content, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.position = position;
            row.menuView.setVisibility(position == openPosition ? VISIBLE : GONE);
            return row;
        }
    }

    /** A list row: the adapter's view with the swipe menu laid over its right end. */
    private class RowView extends FrameLayout {
        final SwipeMenu menu = new SwipeMenu();
        final LinearLayout menuView;
        View content;
        int position;

        RowView(Context context) {
            super(context);
            // Focusable buttons inside the row must not keep ListView from taking the row's taps.
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView = new LinearLayout(context);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView itemView = new TextView(context);
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackground(item.getBackground());
                itemView.setText(item.getTitle());
                if (item.getTitleSize() > 0) {
                    itemView.setTextSize(item.getTitleSize());
                }
                itemView.setTextColor(item.getTitleColor());
                itemView.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
                final int index = i;
                itemView.setOnClickListener(v -> {
                    showMenu(-1);
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(
                        item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            menuView.setVisibility(GONE);
            addView(menuView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }
    }
}
