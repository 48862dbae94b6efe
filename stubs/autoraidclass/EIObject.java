package autoraidclass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Stand-in for a data service on the device, as a line of the device file gives it: its type,
 * hex uid, flags (bare words) and values (key=value).
 */
public class EIObject {
    public Device device;
    protected final int type;
    protected long uid;
    protected final HashSet<String> flags = new HashSet<String>();
    protected final HashMap<String, String> values = new HashMap<String, String>();

    protected EIObject(int type) {
        this.type = type;
    }

    /** Each type's delMe(): takes the object off the device. */
    protected void delete() throws EIException {
        device.delete(this);
    }

    public int getStatus() {
        return (int) number("status");
    }

    public boolean isActive() {
        return flags.contains("active");
    }

    /** A decimal value of the device file; 0 when the line gives none. */
    protected long number(String key) {
        return values.containsKey(key) ? Long.parseLong(values.get(key)) : 0;
    }

    /** The objects of the given type now on the device that belong to this one. */
    protected ArrayList belonging(int type) {
        return device.belonging(this, type);
    }

    public String toString() {
        return getClass().getSimpleName() + " " + Long.toHexString(uid);
    }
}
