// Stand-in for the android-wheel library (kankan.wheel.widget), which can't be had here:
// the listener told when an item of a WheelView is clicked.
package kankan.wheel.widget;

public interface OnWheelClickedListener {

    /**
     * itemIndex is the index of the clicked row; on a cyclic wheel it may lie outside
     * 0..count-1 (the rows above the first item are -1, -2, ...).
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
