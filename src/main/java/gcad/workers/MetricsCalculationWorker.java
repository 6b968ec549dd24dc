/*
 * Computes metrics in the background and reports the calculator's Boolean result as the task
 * outcome.
 */
package gcad.workers;

import gcad.metrics.MetricsCalculator;

/**
 * Class for computing all standard metrics
 */

public class MetricsCalculationWorker extends AbstractBackgroundWorker {

    private MetricsCalculator metricsCalculator = null;

    public MetricsCalculationWorker(String taskName, WorkOwner owner) {
        super(taskName, owner);

        // The calculator is created on the thread that builds the worker, then used on the
        // background thread.
        metricsCalculator = new MetricsCalculator();
    }

    @Override
    protected Boolean doInBackground() throws Exception {
        return metricsCalculator.calculateMetrics();
    }
}
