package autoraidclass;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the agent library's data manager: one live list a type of data service
 * (20 SAS, 22 BAS, 23 BAT, 31 SMS, 32 SMP), filled by the device's refresh methods.
 */
public class DataManager {
    private final HashMap<Integer, ArrayList> lists = new HashMap<Integer, ArrayList>();

    public synchronized ArrayList getEIObjects(int type) {
        if (!lists.containsKey(type)) {
            lists.put(type, new ArrayList());
        }
        return lists.get(type);
    }
}
