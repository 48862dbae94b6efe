package tool;

/**
 * Runs construct() on a thread of its own, so the event thread stays free while the work goes on.
 */
public abstract class SwingWorker {
    public abstract Object construct();

    public void start() {
        new Thread() {
            public void run() {
                construct();
            }
        }.start();
    }
}
