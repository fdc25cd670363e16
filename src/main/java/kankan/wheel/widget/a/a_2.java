package kankan.wheel.widget.a;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstract wheel adapter provides common functionality for adapters.
 */
public abstract class a_2 implements b_2 {
    
    // Observers
    private List<DataSetObserver> a;
    
    @Override
    public View a(View convertView, ViewGroup parent) {
        return null;
    }
    
    /**
     * Notifies observers about data changing
     */
    protected void a() {
        if (a != null) {
            for (DataSetObserver observer : a) {
                observer.onChanged();
            }
        }
    }
    
    @Override
    public void a(DataSetObserver observer) {
        // The list stays null until the first registration, so notifying and unregistering both
        // check for null first.
        if (a == null) {
            a = new LinkedList<DataSetObserver>();
        }
        // Duplicates are not rejected: an observer added twice is notified twice per change.
        a.add(observer);
    }
    
    @Override
    public void b(DataSetObserver observer) {
        if (a != null) {
            a.remove(observer);
        }
    }
}
