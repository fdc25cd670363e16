// Stand-in for the android-wheel library's WheelView (kankan.wheel.widget), which can't be had
// here: a plain vertical list showing the adapter's item views around the current item (two above,
// two below; a cyclic wheel wraps the indices), without the library's scroll animation. A click on
// a row tells the click listeners its index; changing the current item tells the change listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

    // Rows shown above and below the current item
    private static final int ITEMS_AROUND = 2;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    // Height of each row in pixels; 0 lets each row take its own height
    private int itemOffset;
    // Colour of the shadows drawn over the top and bottom rows; 0 draws none
    private int shadowColor;
    // Item views of the last layout, handed back to the adapter as convertView
    private final List<View> rows = new ArrayList<>();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The wheel keeps the focus, so its key listener gets the keys.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel(true);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidateWheel(false);
    }

    public void setItemOffset(int itemOffset) {
        this.itemOffset = itemOffset;
        invalidateWheel(false);
    }

    public void setDrawShadows(int shadowColor) {
        this.shadowColor = shadowColor;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Out-of-range indices wrap on a cyclic wheel and are ignored otherwise. The wheel moves at
     * once whether animated or not.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = (index % count + count) % count;
        }
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        invalidateWheel(false);
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    /**
     * Lays the rows out again from the adapter; clearCaches drops the views kept for reuse.
     */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            rows.clear();
        }
        List<View> recycled = new ArrayList<>(rows);
        rows.clear();
        removeAllViews();
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        for (int i = currentItem - ITEMS_AROUND; i <= currentItem + ITEMS_AROUND; i++) {
            View row;
            if (cyclic || (i >= 0 && i < count)) {
                View convertView = recycled.isEmpty() ? null : recycled.remove(0);
                row = viewAdapter.getItem((i % count + count) % count, convertView, this);
                rows.add(row);
                final int itemIndex = i;
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (OnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
                            listener.onItemClicked(WheelView.this, itemIndex);
                        }
                    }
                });
            } else {
                row = viewAdapter.getEmptyItem(null, this);
                if (row == null) {
                    row = new View(getContext());
                }
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT,
                    itemOffset > 0 ? itemOffset : LayoutParams.WRAP_CONTENT));
        }
    }

    // The wheel takes the touches itself: the touch listener sees them first, and a tap clicks
    // the row under it.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Only quick taps are handled, so unlike the library's wheel, a drag or fling here never
     * scrolls the wheel or changes the current item; the item changes only through setCurrentItem.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
            for (int i = 0; i < getChildCount(); i++) {
                View row = getChildAt(i);
                if (event.getY() >= row.getTop() && event.getY() < row.getBottom()) {
                    row.performClick();
                    break;
                }
            }
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowColor != 0) {
            int[] colors = {shadowColor, Color.TRANSPARENT};
            GradientDrawable top = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            top.setBounds(0, 0, getWidth(), getHeight() / 4);
            top.draw(canvas);
            GradientDrawable bottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            bottom.setBounds(0, getHeight() - getHeight() / 4, getWidth(), getHeight());
            bottom.draw(canvas);
        }
    }
}
