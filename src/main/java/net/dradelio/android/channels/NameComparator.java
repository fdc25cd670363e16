package net.dradelio.android.channels;

import com.daldatro.android.models.Channel;

/**
 * Compare channels by their names.
 *
 */
public class NameComparator extends ChainedComparator {
    @Override
    public int compare(Channel lhs, Channel rhs) {
        // Case-sensitive String order; both names must be non-null, or compareTo throws.
        int result = lhs.getName().compareTo(rhs.getName());
        if ((next != null) && (result == 0)) {
            // Use the chained comparison only when the names are equal.
            result = next.compare(lhs, rhs);
        }
        return result;
    }
}
