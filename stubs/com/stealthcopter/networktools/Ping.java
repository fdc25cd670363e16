// Stand-in for AndroidNetworkTools' Ping (com.stealthcopter.networktools.Ping), which can't be had
// here. With no ICMP from a JVM, a ping is a timed TCP connect to the host's port 80, or to the port
// in "host:port".
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class Ping {
    private final InetAddress address;
    private final int port;
    private int timeOutMillis = 1000;

    private Ping(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    /** "host" or "host:port"; the host is resolved here. */
    public static Ping onAddress(String address) throws UnknownHostException {
        int colon = address.lastIndexOf(':');
        if (colon > 0 && address.indexOf(':') == colon) {
            return new Ping(InetAddress.getByName(address.substring(0, colon)),
                    Integer.parseInt(address.substring(colon + 1)));
        }
        return new Ping(InetAddress.getByName(address), 80);
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    /** One attempt; see PingResult for how a failed one reads. */
    public PingResult doPing() {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, port), timeOutMillis);
            return new PingResult((System.nanoTime() - start) / 1e6f);
        } catch (IOException e) {
            return new PingResult(Float.POSITIVE_INFINITY);
        }
    }
}
