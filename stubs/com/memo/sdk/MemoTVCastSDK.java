// Stand-in for the Memo TV cast SDK (com.memo.sdk), which can't be had here: a search finds the
// one stand-in TV, "Living room TV", and tells the registered listeners on the main thread. The
// first TV found is chosen for casting until another is set.
package com.memo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.cybergarage.upnp.Device;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MemoTVCastSDK {

    private static final List<Device> devices = new CopyOnWriteArrayList<>();
    private static volatile Device selectedDevice;
    private static final List<IMemoDeviceListener> listeners = new CopyOnWriteArrayList<>();

    // The stand-in TV needs no service to be started or bound: init, onResume and onPause have
    // nothing to do.
    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Forgets the TVs found, the chosen one and the listeners.
     */
    public static void exit() {
        devices.clear();
        selectedDevice = null;
        listeners.clear();
    }

    public static void registerDeviceListener(IMemoDeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unRegisterDeviceListener(IMemoDeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * The stand-in TV is in the list as soon as the search starts; a TV already known is not
     * reported again.
     */
    public static synchronized void startSearchLiveDevice() {
        if (!devices.isEmpty()) {
            return;
        }
        final Device tv = new Device("Living room TV");
        devices.add(tv);
        if (selectedDevice == null) {
            selectedDevice = tv;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IMemoDeviceListener listener : listeners) {
                    listener.onDeviceAdd(tv);
                }
            }
        });
    }

    public static List<Device> getDevices() {
        return devices;
    }

    public static Device getSelectedDevice() {
        return selectedDevice;
    }

    public static void setSelectedDevice(Device device) {
        selectedDevice = device;
    }
}
