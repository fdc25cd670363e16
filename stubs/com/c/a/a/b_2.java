// Stand-in for AndroidNetworkTools' PingResult (com.stealthcopter.networktools.ping), under the name
// the app calls it: a() getTimeTaken, in milliseconds. A ping that got no reply (refused, timed out,
// unreachable) took "forever": Float.POSITIVE_INFINITY, so a caller comparing times never takes it
// for the fastest.
package com.c.a.a;

public class b_2 {
    private final float timeTaken;

    public b_2(float timeTaken) {
        this.timeTaken = timeTaken;
    }

    /** getTimeTaken */
    public float a() {
        return timeTaken;
    }
}
