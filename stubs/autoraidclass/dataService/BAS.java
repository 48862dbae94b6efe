package autoraidclass.dataService;

import autoraidclass.EIException;
import autoraidclass.EIObject;

import java.util.ArrayList;

/** Stand-in for a snapshot set (BAS) on the device. */
public class BAS extends EIObject {
    public BAS() {
        super(22);
    }

    public void delMe() throws EIException {
        delete();
    }

    public long getBASUid() {
        return uid;
    }

    public ArrayList getBelongBAT() {
        return belonging(23);
    }
}
