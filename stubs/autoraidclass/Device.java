package autoraidclass;

import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.SMS;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Stand-in for a RAID device as the agent library shows it. Its data services are read from a
 * text file (the README gives the format) and held in memory, where unmapping and deletes are done
 * for real; each change is printed on a line of its own.
 */
public class Device {
    public DataManager dataManager = new DataManager();
    private final ArrayList<EIObject> objects = new ArrayList<EIObject>();

    public Device(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file))) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            EIObject object = create(words[0]);
            object.device = this;
            object.uid = Long.parseLong(words[1], 16);
            for (int i = 2; i < words.length; i++) {
                String[] pair = words[i].split("=", 2);
                if (pair.length == 2) {
                    object.values.put(pair[0], pair[1]);
                }
                else {
                    object.flags.add(words[i]);
                }
            }
            objects.add(object);
        }
        for (EIObject object : objects) {
            if (object instanceof SMP) {
                ((SMP) object).sourceSMS = (SMS) find(object.values.get("src"));
                ((SMP) object).destinationSMS = (SMS) find(object.values.get("dst"));
            }
        }
    }

    private static EIObject create(String type) {
        switch (type) {
            case "SAS": return new SAS();
            case "BAS": return new BAS();
            case "BAT": return new BAT();
            case "SMS": return new SMS();
            case "SMP": return new SMP();
            default: throw new IllegalArgumentException("unknown data service type: " + type);
        }
    }

    /** Whether a comma-separated list of hex uids from the device file names this uid. */
    private static boolean names(String uids, long uid) {
        if (uids != null) {
            for (String each : uids.split(",")) {
                if (!each.isEmpty() && Long.parseLong(each, 16) == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    private EIObject find(String uid) {
        for (EIObject object : objects) {
            if (names(uid, object.uid)) {
                return object;
            }
        }
        return null;
    }

    /** Fills the data manager's list of that type from the objects now on the device. */
    private void refill(int type) {
        ArrayList list = dataManager.getEIObjects(type);
        list.clear();
        for (EIObject object : objects) {
            if (object.type == type) {
                list.add(object);
            }
        }
    }

    public synchronized void refreshAllSASs() {
        refill(20);
    }

    public synchronized void refreshAllBASs() {
        refill(22);
    }

    public synchronized void refreshAllBATs() {
        refill(23);
    }

    public synchronized void initAllSMSAndSMP() {
        refill(31);
        refill(32);
    }

    /** A deleted object that the file marks "lingers" is still answered for, with no create time. */
    public synchronized void refreshEIObjectData(EIObject object) throws EIException {
        if (!object.flags.contains("lingers")) {
            onDevice(object);
        }
        else if (!objects.contains(object)) {
            object.values.remove("created");
        }
    }

    private void onDevice(EIObject object) throws EIException {
        if (!objects.contains(object)) {
            throw new EIException(2, object + " is not on the device");
        }
    }

    public synchronized void unMapAll() {
        for (EIObject object : objects) {
            if (object.flags.remove("mapped")) {
                System.out.println("device: unmapped " + object);
            }
        }
    }

    synchronized ArrayList belonging(EIObject owner, int type) {
        ArrayList result = new ArrayList();
        for (EIObject object : objects) {
            if (object.type == type && names(object.values.get("belongs"), owner.uid)) {
                result.add(object);
            }
        }
        return result;
    }

    /**
     * Deletes the object, unless the file's refuse=1,1,... has answers left: then the first of
     * them is taken and the delete is refused with that status.
     */
    synchronized void delete(EIObject object) throws EIException {
        onDevice(object);
        String refusals = object.values.get("refuse");
        if (refusals != null && !refusals.isEmpty()) {
            String[] first = refusals.split(",", 2);
            object.values.put("refuse", first.length > 1 ? first[1] : "");
            throw new EIException(Integer.parseInt(first[0]), object + " refused the delete");
        }
        objects.remove(object);
        dataManager.getEIObjects(object.type).remove(object);
        System.out.println("device: deleted " + object);
    }
}
