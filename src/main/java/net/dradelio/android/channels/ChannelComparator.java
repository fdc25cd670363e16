package net.dradelio.android.channels;

import com.daldatro.android.models.Channel;

import java.util.Comparator;

/**
 * Compare channels.
 *
 */
public interface ChannelComparator extends Comparator<Channel> {
}
