package net.dradelio.android.channels;

import android.content.Context;

import com.daldatro.android.models.Channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dradelio.android.R;

/**
 * Declaration of the algorithms operating on lists of channels.
 *
 */
public class ChannelFilters {

    public static final String[] getSortOptions(Context context) {
        return context.getResources().getStringArray(R.array.n);
    }

    public static final String[] getFilterOptions(Context context) {
        return context.getResources().getStringArray(R.array.d);
    }

    /**
     * Filter a list of channels using their properties.
     *
     * @param channels list of channels to to be filtered
     * @param filter channel searching predicate
     * @return a list of found channels
     */
    public static List<Channel> filterChannels(List<Channel> channels, ChannelPredicate filter) {
        List<Channel> result;
        // A null list yields the shared immutable empty list; callers must not add to it.
        if (channels == null) {
            result = Collections.emptyList();
        } else {
            // Otherwise a new list is returned even without a filter, so the caller may change it
            // without touching the input.
            result = new ArrayList<>();
            if (filter == null) {
                result.addAll(channels);
            } else {
                for (Channel ch : channels) {
                    if (filter.matches(ch)) {
                        result.add(ch);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Factory method to create a comparison.
     *
     * @param index comparison type defined in this module
     * @return an instance of the comparison
     */
    public static ChannelComparator createComparator(int index) {
        ChainedComparator result = null;

        // 1 is name order, 2 reverse name, 3 favourites first; any other index, including 0, gives
        // null.
        switch (index) {
            case 1:
                result = new NameComparator();
                break;

            case 2:
                result = new ReverseNameComparator();
                break;

            case 3:
                result = new FavoriteComparator();
                break;

            default:
                result = null;
        }

        return result;
    }

    /**
     * Create a comparator that sorts items by a preferred value first and than on a subordinate key.
     *
     * @param settingIndex integer value of the key to use (see <code>ChannelFilters</code>)
     * @param preferredValue the value for primary sorting
     * @return an instance of the chained comparators
     */
    public static ChannelComparator createPreferredComparator(int settingIndex, String preferredValue) {
        // With no preferred value the plain comparator is returned and may be null; otherwise it
        // becomes the tie-breaker behind the country preference, which also accepts a null next.
        return (preferredValue == null)
                ? createComparator(settingIndex)
                : new PreferredValueComparator(preferredValue).setNext(createComparator(settingIndex));
    }

}
