package net.dradelio.android.channels;

import com.daldatro.android.models.Channel;

/**
 * Test whether a channel should or should not be used.
 *
 */
public interface ChannelPredicate {
    /**
     * filterChannels keeps exactly the elements for which this returns true.
     */
    boolean matches(Channel channel);
}
