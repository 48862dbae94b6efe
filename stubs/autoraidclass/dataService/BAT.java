/*
 * Flag queries read the device file's bare words; related BATs and BASs are those whose belongs
 * value names this uid.
 */
package autoraidclass.dataService;

import autoraidclass.AgentException;
import autoraidclass.EIException;
import autoraidclass.EIObject;

import java.util.ArrayList;

/** Stand-in for a volume (BAT) on the device: a snapshot image or a virtual volume. */
public class BAT extends EIObject {
    public BAT() {
        super(23);
    }

    public void delMe() throws AgentException, EIException {
        delete();
    }

    public long getBATUid() {
        return uid;
    }

    public ArrayList getBelongBATs() {
        return belonging(23);
    }

    public ArrayList getBelongBASs() {
        return belonging(22);
    }

    public boolean isSrcVolumeOfVP() {
        return flags.contains("srcVolumeOfVP");
    }

    public boolean isBATBadBlock() {
        return flags.contains("badBlock");
    }

    public boolean isBATForAsync() {
        return flags.contains("forAsync");
    }

    public boolean isValidActive() {
        return flags.contains("validActive");
    }

    public boolean isMapped() {
        return flags.contains("mapped");
    }

    public boolean isVirtualVolume() {
        return flags.contains("virtualVolume");
    }

    public boolean isVirtualSnapshot() {
        return flags.contains("virtualSnapshot");
    }

    public boolean isVVAssignedRemote() {
        return flags.contains("vvAssignedRemote");
    }
}
