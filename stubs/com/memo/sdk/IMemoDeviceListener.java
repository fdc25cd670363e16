// Stand-in for the Memo TV cast SDK (com.memo.sdk), which can't be had here: told on the main
// thread when a search finds or loses a TV.
package com.memo.sdk;

import org.cybergarage.upnp.Device;

public interface IMemoDeviceListener {

    void onDeviceAdd(Device device);

    void onDeviceRemove(Device device);

    void onDeviceCheated(String s1, String s2);
}
