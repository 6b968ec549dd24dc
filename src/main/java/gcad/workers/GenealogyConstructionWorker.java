/*
 * Builds clone genealogies in the background from the configured subject root, renaming,
 * granularity and mode. The task succeeds when GenealogyConstructor returns true.
 */
package gcad.workers;

import gcad.GenealogyConstructor;

/**
 * Genealogy construction worker
 */

public class GenealogyConstructionWorker extends AbstractBackgroundWorker {


    public GenealogyConstructionWorker(String taskName, WorkOwner owner) {
        super(taskName, owner);
    }

    @Override
    protected Boolean doInBackground() throws Exception {
        String ROOT = config.getSubjectSystemRoot();
        String gran = config.getGranularity().toString();
        String rename = config.getChosenRenaming().toString();
        String mode = config.getMode();
        // Only the mode is lowercased, so Liberal becomes liberal; the other values pass through
        // unchanged.
        return GenealogyConstructor.constructGenealogy(ROOT, rename, gran, mode.toLowerCase());
    }
}
