package autoraidclass.dataService;

import autoraidclass.EIException;
import autoraidclass.EIObject;

import java.util.ArrayList;

/** Stand-in for a data service container (SAS) on the device. */
public class SAS extends EIObject {
    public SAS() {
        super(20);
    }

    public void delMe() throws EIException {
        delete();
    }

    public long getSASUid() {
        return uid;
    }

    public ArrayList getBelongBAS() {
        return belonging(22);
    }
}
