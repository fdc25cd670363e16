package net.dradelio.android.channels;

import com.daldatro.android.models.Channel;

/**
 * Sorting by a preferred value.
 *
 * This comparator sorts channels having the preferred value
 * in front of others, ordering them among themselves by the
 * chained comparator.
 *
 */
public class PreferredValueComparator extends ChainedComparator {
    private String preferredValue;

    public PreferredValueComparator(String preferredValue) {
        this.preferredValue = preferredValue;
    }

    @Override
    public int compare(Channel lhs, Channel rhs) {
        // A missing country is compared as an empty string, so a null country never throws.
        String lhsCountry = lhs.getCountry() == null ? "" : lhs.getCountry();
        String rhsCountry = rhs.getCountry() == null ? "" : rhs.getCountry();

        boolean lhsPreferred = lhsCountry.equals(preferredValue);
        boolean rhsPreferred = rhsCountry.equals(preferredValue);

        int result = 0;
        // Two preferred channels are ordered by next when it is set.
        if (lhsPreferred && rhsPreferred && next != null) {
            result = next.compare(lhs, rhs);
        } else {
            // A preferred channel sorts before one that is not; two others are ordered by next, or
            // tie at 0 without it.
            if (lhsPreferred) {
                result = -1;
            } else if (rhsPreferred) {
                result = 1;
            } else if (next != null) {
                result = next.compare(lhs, rhs);
            }
        }

        return result;
    }
}
