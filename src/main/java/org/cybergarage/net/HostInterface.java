/*
 * Reports this host's network addresses. A bound address in ifAddress, when non-empty, takes the
 * place of all lookups. Otherwise every interface's addresses are filtered by isUsableAddress;
 * getNHostAddresses counts them and getHostAddress picks one by index. The two walks run in the
 * same order, so indexes 0 to count−1 are valid. The public static flags are read on each call, so
 * changing them changes later results. getHostURL builds an HTTP URL and brackets IPv6 hosts.
 */
package org.cybergarage.net;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.cybergarage.util.Debug;

public class HostInterface {
	// Bound address; when set, it is used instead of the interface lookup
	private static String ifAddress = "";

	public static final String getInterface() {
		return ifAddress;
	}

	/**
	 * Returns the zero-based index-th address that passes the filter, counted across all
	 * interfaces in enumeration order. A bound address is returned for any index. Returns "" when
	 * index is out of range or enumeration throws.
	 */
	public static final String getHostAddress(int index) {
		if (hasAssignedInterface())
			return getInterface();
		int n = 0;
		InetAddress addr;
		Enumeration ifaces;
		try {
			ifaces = NetworkInterface.getNetworkInterfaces();
			while (ifaces.hasMoreElements()) {
				NetworkInterface iface = (NetworkInterface) ifaces.nextElement();
				Enumeration iaddrs = iface.getInetAddresses();
				while (iaddrs.hasMoreElements()) {
					addr = (InetAddress) iaddrs.nextElement();
					if (isUsableAddress(addr) == false)
						continue;
					// Skips the first index usable addresses. With usable addresses A and B, index
					// 0 returns A, index 1 returns B, and index 2 runs out and returns "".
					if (n < index) {
						n++;
						continue;
					}
					return addr.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static final String getHostURL(String ipaddr, int port, String path) {
		String urlip = ipaddr;
		if (isIPv6Address(ipaddr) == true) {
			urlip = "[" + urlip + "]";
		}
		return "http://" + urlip + ":" + Integer.toString(port) + path;
	}

	/**
	 * A host name is resolved by InetAddress.getByName. Returns false when resolution fails.
	 */
	public static final boolean isIPv6Address(String addrstr) {
		try {
			InetAddress inetAddr = InetAddress.getByName(addrstr);
			return (inetAddr instanceof Inet6Address);
		} catch (Exception e) {
		}
		return false;
	}

	// Whether loopback addresses are accepted
	public static boolean USE_LOOPBACK_ADDR = false;

	/**
	 * With the defaults, only non-loopback IPv4 addresses pass.
	 */
	private static final boolean isUsableAddress(InetAddress addr) {
		// Filters are checked in order, and any match rejects the address. Setting both USE_ONLY
		// flags to true rejects every address, so the count would be 0.
		if ((USE_LOOPBACK_ADDR == false) && (addr.isLoopbackAddress() == true))
			return false;
		if ((USE_ONLY_IPV4_ADDR == true) && (addr instanceof Inet6Address))
			return false;
		if ((USE_ONLY_IPV6_ADDR == true) && (addr instanceof Inet4Address))
			return false;
		return true;
	}

	// Whether IPv6 addresses are skipped
	public static boolean USE_ONLY_IPV4_ADDR = true;

	// Whether IPv4 addresses are skipped
	public static boolean USE_ONLY_IPV6_ADDR = false;

	/**
	 * Uses the same filter as getHostAddress(int). Returns 1 when an address is bound, matching
	 * getHostAddress(int), which returns it for every index.
	 */
	public static final int getNHostAddresses() {
		if (hasAssignedInterface())
			return 1;
		int count = 0;
		try {
			// Walks the interfaces the same way getHostAddress does, so this count matches the
			// indexes it accepts.
			Enumeration ifaces = NetworkInterface.getNetworkInterfaces();
			while (ifaces.hasMoreElements()) {
				NetworkInterface iface = (NetworkInterface) ifaces.nextElement();
				Enumeration iaddrs = iface.getInetAddresses();
				while (iaddrs.hasMoreElements()) {
					InetAddress addr = (InetAddress) iaddrs.nextElement();
					if (isUsableAddress(addr) == false)
						continue;
					count++;
				}
			}
		} catch (Exception e) {
			Debug.warning(e);
		}
		return count;
	}

	public static final boolean isIPv4Address(String addrstr) {
		try {
			InetAddress inetAddr = InetAddress.getByName(addrstr);
			return (inetAddr instanceof Inet4Address);
		} catch (Exception e) {
		}
		return false;
	}

	private static final boolean hasAssignedInterface() {
		// An empty ifAddress, the initial value, means nothing is bound.
		return (0 < ifAddress.length());
	}
}
