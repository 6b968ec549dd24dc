/*
 * Preprocesses detector output in the background according to the configured granularity. Once
 * preprocessing succeeds, it repairs all NiCad result XML files.
 */
package gcad.workers;

import gcad.BlockPreProcessor;
import gcad.PreProcessor;
import gcad.metrics.FixNiCadResultXmlFile;

/**
 * Worker that calls pre-processors
 */

public class PreprocessWorker extends AbstractBackgroundWorker {

    PreProcessor functionPreprocessor = null;
    BlockPreProcessor blockPreprocessor = null;

    public PreprocessWorker(String taskName, WorkOwner owner) {
        super(taskName, owner);
        functionPreprocessor = new PreProcessor();
        blockPreprocessor = new BlockPreProcessor();
    }

    @Override
    protected Boolean doInBackground() throws Exception {
        String gran = config.getGranularity().toString();
        String rename = config.getChosenRenaming().toString();
        // The result starts false, so an exception or an unknown granularity leaves the task
        // failed and skips the XML repair.
        boolean result = false;
        if (gran.equalsIgnoreCase("Functions")) {
            try {
                result = (functionPreprocessor.preProcessFunction(rename));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (gran.equalsIgnoreCase("Blocks")) {
            try {
                result = (functionPreprocessor.preProcessFunction(rename));
                if (result) {
                    result = (blockPreprocessor.preProcessBlock(rename));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LOGGER.error("Invalid granularity [" + gran + "]");
        }

        // Success needs both the preprocessing and the XML repair; for example, preprocessing true
        // with repair false reports failure.
        if (result) {
            result = FixNiCadResultXmlFile.getInstance().fixAllNicadResultFiles();
        }

        return result;
    }
}
