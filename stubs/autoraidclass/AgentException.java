package autoraidclass;

/**
 * Stand-in for the agent library's error when the agent itself fails. The stand-in device has no
 * agent to fail, so it never raises one.
 */
public class AgentException extends Exception {
    private static final long serialVersionUID = 1L;
}
