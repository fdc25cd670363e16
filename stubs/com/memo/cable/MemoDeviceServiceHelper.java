// Stand-in for the Memo TV cast SDK's device service (com.memo.cable), which can't be had here:
// the TVs found by MemoTVCastSDK's search and the one chosen for casting.
package com.memo.cable;

import com.memo.sdk.MemoTVCastSDK;

import org.cybergarage.upnp.Device;

import java.util.List;

public class MemoDeviceServiceHelper {

    private static final MemoDeviceServiceHelper INSTANCE = new MemoDeviceServiceHelper();

    public static MemoDeviceServiceHelper getInstance() {
        return INSTANCE;
    }

    public List<Device> getDevices() {
        return MemoTVCastSDK.getDevices();
    }

    public Device getSelectedDevice() {
        return MemoTVCastSDK.getSelectedDevice();
    }
}
