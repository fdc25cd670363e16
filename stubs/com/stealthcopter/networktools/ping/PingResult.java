// Stand-in for AndroidNetworkTools' PingResult (com.stealthcopter.networktools.ping), which can't be
// had here: the time a ping took, in milliseconds. A ping that got no reply (refused, timed out,
// unreachable) took "forever": Float.POSITIVE_INFINITY, so a caller comparing times never takes it
// for the fastest.
package com.stealthcopter.networktools.ping;

/**
 * Holds only the time taken, unlike the library's PingResult, which also reports reachability and
 * an error text through isReachable and getError.
 */
public class PingResult {
    private final float timeTaken;

    public PingResult(float timeTaken) {
        this.timeTaken = timeTaken;
    }

    public float getTimeTaken() {
        return timeTaken;
    }
}
