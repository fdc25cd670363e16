package org.cybergarage.net;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.cybergarage.util.Debug;

public class HostInterface {
	// Bound address; when set, it is used instead of the interface lookup
	private static String d = "";

	public static final String a() {
		return d;
	}

	/**
	 * Returns the zero-based index-th address that passes the filter, counted across all
	 * interfaces in enumeration order. A bound address is returned for any index. Returns "" when
	 * index is out of range or enumeration throws.
	 */
	public static final String a(int index) {
		if (c())
			return a();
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
					if (a(addr) == false)
						continue;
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

	public static final String a(String ipaddr, int port, String path) {
		String urlip = ipaddr;
		if (a(ipaddr) == true) {
			urlip = "[" + urlip + "]";
		}
		return "http://" + urlip + ":" + Integer.toString(port) + path;
	}

	/**
	 * A host name is resolved by InetAddress.getByName. Returns false when resolution fails.
	 */
	public static final boolean a(String addrstr) {
		try {
			InetAddress inetAddr = InetAddress.getByName(addrstr);
			return (inetAddr instanceof Inet6Address);
		} catch (Exception e) {
		}
		return false;
	}

	// Whether loopback addresses are accepted
	public static boolean a = false;

	/**
	 * With the defaults, only non-loopback IPv4 addresses pass.
	 */
	private static final boolean a(InetAddress addr) {
		if ((a == false) && (addr.isLoopbackAddress() == true))
			return false;
		if ((b == true) && (addr instanceof Inet6Address))
			return false;
		if ((c == true) && (addr instanceof Inet4Address))
			return false;
		return true;
	}

	// Whether IPv6 addresses are skipped
	public static boolean b = true;

	// Whether IPv4 addresses are skipped
	public static boolean c = false;

	/**
	 * Uses the same filter as a(int). Returns 1 when an address is bound, matching a(int), which
	 * returns it for every index.
	 */
	public static final int b() {
		if (c())
			return 1;
		int count = 0;
		try {
			Enumeration ifaces = NetworkInterface.getNetworkInterfaces();
			while (ifaces.hasMoreElements()) {
				NetworkInterface iface = (NetworkInterface) ifaces.nextElement();
				Enumeration iaddrs = iface.getInetAddresses();
				while (iaddrs.hasMoreElements()) {
					InetAddress addr = (InetAddress) iaddrs.nextElement();
					if (a(addr) == false)
						continue;
					count++;
				}
			}
		} catch (Exception e) {
			Debug.warning(e);
		}
		return count;
	}

	public static final boolean b(String addrstr) {
		try {
			InetAddress inetAddr = InetAddress.getByName(addrstr);
			return (inetAddr instanceof Inet4Address);
		} catch (Exception e) {
		}
		return false;
	}

	private static final boolean c() {
		return (0 < d.length());
	}
}
