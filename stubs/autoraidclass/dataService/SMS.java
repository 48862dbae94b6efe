package autoraidclass.dataService;

import autoraidclass.EIException;
import autoraidclass.EIObject;

/** Stand-in for a volume mirror side (SMS) on the device. */
public class SMS extends EIObject {
    public SMS() {
        super(31);
    }

    public void delMe() throws EIException {
        delete();
    }

    public long getSMSUid() {
        return uid;
    }

    public long getAffLogicalMediaId() {
        return number("media");
    }
}
