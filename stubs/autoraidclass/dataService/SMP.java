package autoraidclass.dataService;

import autoraidclass.EIException;
import autoraidclass.EIObject;

/** Stand-in for a volume mirror pair (SMP) on the device. */
public class SMP extends EIObject {
    public SMS sourceSMS;
    public SMS destinationSMS;

    public SMP() {
        super(32);
    }

    public void delMe() throws EIException {
        delete();
    }

    public long getSMPUid() {
        return uid;
    }

    public long getCreateTime() {
        return number("created");
    }
}
