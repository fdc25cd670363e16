/*
 * Base for wheel adapters that holds the observer list and leaves the item count and item views to
 * subclasses. A subclass calls notifyDataChangedEvent after changing its data, and every
 * registered observer then gets onChanged in the order it registered.
 */
package kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstract wheel adapter provides common functionality for adapters.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
    
    // Observers
    private List<DataSetObserver> datasetObservers;
    
    /**
     * Null means no empty-item view is supplied; a subclass overrides this to provide one.
     */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }
    
    /**
     * Notifies observers about data changing
     */
    protected void notifyDataChangedEvent() {
        if (datasetObservers != null) {
            // The observers are called in list order, which is registration order.
            for (DataSetObserver observer : datasetObservers) {
                observer.onChanged();
            }
        }
    }
    
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The list stays null until the first registration, so notifying and unregistering both
        // check for null first.
        if (datasetObservers == null) {
            datasetObservers = new LinkedList<DataSetObserver>();
        }
        // Duplicates are not rejected: an observer added twice is notified twice per change.
        datasetObservers.add(observer);
    }
    
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            // List.remove drops only the first matching entry, so an observer registered twice
            // stays registered once, and an unknown observer is ignored.
            datasetObservers.remove(observer);
        }
    }
}
