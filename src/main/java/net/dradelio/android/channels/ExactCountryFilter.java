/*
 * Channel filter that keeps a country string as its value and accepts only channels whose country
 * equals it.
 */
package net.dradelio.android.channels;

import com.daldatro.android.models.Channel;

/**
 * Match channels having an exact country value.
 *
 */
public class ExactCountryFilter extends ValueChannelFilter {
    public ExactCountryFilter(String country) {
        super(country);
    }

    @Override
    public boolean matches(Channel channel) {
        // Matches on country, not name; a null channel or country never matches. The comparison is
        // exact and case-sensitive.
        return (channel != null) && (channel.getCountry() != null) && (channel.getCountry().equals(getValue()));
    }
}
