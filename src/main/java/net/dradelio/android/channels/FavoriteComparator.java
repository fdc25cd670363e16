package net.dradelio.android.channels;

import com.daldatro.android.models.Channel;

/**
 * Order channels by their favourite flag.
 *
 * Flagged favourite items win.
 */
public class FavoriteComparator extends ChainedComparator {
    @Override
    public int compare(Channel lhs, Channel rhs) {
        int lhsFav = lhs.isFavorite() ? 1 : 0;
        int rhsFav = rhs.isFavorite() ? 1 : 0;
        // rhs minus lhs puts favourites first: a favourite lhs against a plain rhs gives 0 - 1 =
        // -1.
        int result = rhsFav - lhsFav;
        if ((next != null) && (result == 0)) {
            // Use the chained comparison only when the flags are equal.
            result = next.compare(lhs, rhs);
        }
        return result;
    }
}
