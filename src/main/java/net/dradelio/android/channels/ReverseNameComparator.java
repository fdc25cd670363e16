package net.dradelio.android.channels;

import com.daldatro.android.models.Channel;

/**
 * Compare channels by the reversed order of their names.
 *
 */
public class ReverseNameComparator extends ChainedComparator {
    @Override
    public int compare(Channel lhs, Channel rhs) {
        // Swapped operands give descending names; ties still go to next with lhs and rhs in their
        // usual order.
        int result = rhs.getName().compareTo(lhs.getName());
        if ((next != null) && (result == 0)) {
            // Use the chained comparison only when the names are equal.
            result = next.compare(lhs, rhs);
        }
        return result;
    }
}
