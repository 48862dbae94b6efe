package veltevan;

import autoraidclass.Device;

/** A device that the program manages, with the agent library's device behind it. */
public class ManagedDevice {
    public Device realDevice;

    public ManagedDevice(Device realDevice) {
        this.realDevice = realDevice;
    }
}
