// Stand-in for AndroidNetworkTools' Ping (com.stealthcopter.networktools.Ping), under the names the
// app calls it: a(String) onAddress, a(int) setTimeOutMillis, a() doPing. With no ICMP from a JVM,
// a ping is a timed TCP connect to the host's port 80, or to the port in "host:port".
package com.c.a;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class b_2 {
    private final InetAddress address;
    private final int port;
    private int timeOutMillis = 1000;

    private b_2(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    /** onAddress: "host" or "host:port"; the host is resolved here. */
    public static b_2 a(String address) throws UnknownHostException {
        int colon = address.lastIndexOf(':');
        if (colon > 0 && address.indexOf(':') == colon) {
            return new b_2(InetAddress.getByName(address.substring(0, colon)),
                    Integer.parseInt(address.substring(colon + 1)));
        }
        return new b_2(InetAddress.getByName(address), 80);
    }

    /** setTimeOutMillis */
    public b_2 a(int timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    /** doPing: one attempt; see PingResult for how a failed one reads. */
    public com.c.a.a.b_2 a() {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, port), timeOutMillis);
            return new com.c.a.a.b_2((System.nanoTime() - start) / 1e6f);
        } catch (IOException e) {
            return new com.c.a.a.b_2(Float.POSITIVE_INFINITY);
        }
    }
}
