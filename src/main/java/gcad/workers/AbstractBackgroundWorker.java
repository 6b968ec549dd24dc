/*
 * Runs a Boolean task off the Swing event thread and reports its outcome to a WorkOwner.
 * Subclasses put the work in doInBackground, and done then sends true or false with a message
 * built from the task name; for example, the name Metrics gives "Metrics completed SUCCESSFULLY
 * !".
 */
package gcad.workers;

import gcad.config.Configuration;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for background tasks that report their outcome to a WorkOwner when done.
 */

public abstract class AbstractBackgroundWorker extends SwingWorker<Boolean, Object> {

    protected static final Logger LOGGER = LogManager.getLogger(AbstractBackgroundWorker.class);

    private final WorkOwner owner;
    protected final Configuration config;

    private final String failureMsg;
    private final String successMsg;
    private final String taskName;

    public AbstractBackgroundWorker(String taskName, WorkOwner taskOwner) {
        this.taskName = taskName;
        this.owner = taskOwner;
        config = Configuration.getInstance();
        failureMsg = taskName + " FAILED !";
        successMsg = taskName + " completed SUCCESSFULLY !";
    }

    /**
     * Runs on the event dispatch thread once the task ends. The result stays false unless get
     * returns true, so a task exception, which arrives wrapped in ExecutionException, is printed
     * and reported as failure.
     */
    @Override
    protected void done() {
        boolean result = false;
        try {
            result = this.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        String msgToSend = result ? successMsg : failureMsg;
        owner.workComplete(result, msgToSend);
    }
}
