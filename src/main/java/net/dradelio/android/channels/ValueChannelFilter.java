package net.dradelio.android.channels;

/**
 * A channel filter that needs a value as a parameter.
 *
 */
public abstract class ValueChannelFilter implements ChannelPredicate {
    /**
     * The value subclasses match against; ExactCountryFilter compares it with the channel country.
     */
    private String value;

    public ValueChannelFilter(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
