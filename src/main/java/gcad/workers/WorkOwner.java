package gcad.workers;

/**
 * Callback interface through which background workers report completion
 */
public interface WorkOwner {
    /**
     * Called once per worker from AbstractBackgroundWorker.done, on the Swing event dispatch
     * thread.
     */
    public void workComplete(boolean success, String message);
}
