// Stand-in for CyberLink UPnP's Device (org.cybergarage.upnp), which can't be had here: a media
// renderer found by the Memo TV cast SDK stand-in, known by its friendly name.
package org.cybergarage.upnp;

public class Device {

    private final String friendlyName;

    public Device(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
