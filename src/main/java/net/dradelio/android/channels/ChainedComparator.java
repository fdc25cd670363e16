package net.dradelio.android.channels;

/**
 * Call another comparator after the specific one in some complex decisions.
 *
 */
public abstract class ChainedComparator implements ChannelComparator {
    /**
     * Tie-breaker; while null, a tie stays 0. setNext returns this for chaining.
     */
    protected ChannelComparator next;

    public ChannelComparator setNext(ChannelComparator next) {
        this.next = next;
        return this;
    }
}
