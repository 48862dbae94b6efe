package autoraidclass;

/**
 * Stand-in for the agent library's error from the device: status 1 means the device is busy,
 * 2 that the object is not on the device.
 */
public class EIException extends Exception {
    private static final long serialVersionUID = 1L;
    public int status;

    public EIException(int status, String message) {
        super(message);
        this.status = status;
    }
}
