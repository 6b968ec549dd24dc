/*
 * Classifies clone types in the background by passing the configured subject root, renaming and
 * granularity to TypeChecker, whose Boolean result becomes the task outcome.
 */
package gcad.workers;

import gcad.TypeChecker;

/**
 * Worker for running TypeChecker
 */

public class TypeClassifyWorker extends AbstractBackgroundWorker {


    public TypeClassifyWorker(String taskName, WorkOwner owner) {
        super(taskName, owner);
    }

    @Override
    protected Boolean doInBackground() throws Exception {
        String ROOT = config.getSubjectSystemRoot();
        String gran = config.getGranularity().toString();
        String rename = config.getChosenRenaming().toString();
        return (TypeChecker.classifyType(ROOT, rename, gran));
    }
}
