/*
 * Runs clone detection as a background task. It takes the NiCad command lines from the configured
 * run script and hands them to the NiCadRunner singleton, which runs them in the configured clone
 * detector directory. The task succeeds only when every command exits with 0, because runTool
 * stops at the first nonzero code.
 */
package gcad.workers;

import gcad.config.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for running NiCad on the subject system, using the commands from the NiCad run script.
 */

public class CloneDetectionWorker extends AbstractBackgroundWorker {


    public CloneDetectionWorker(String taskName, WorkOwner owner) {
        super(taskName, owner);
    }

    @Override
    protected Boolean doInBackground() throws Exception {
        // An empty list, which comes from a missing script or one with no matching lines, makes
        // runTool return 1, so the task fails.
        List<String> commands = readCommands(Configuration.getInstance().getNicadRunScriptFilePath());
        NiCadRunner nicadRunner = NiCadRunner.getInstance();
        int returnCode = nicadRunner.runTool(commands, Configuration.getInstance().getCloneDetectorPath());
        return returnCode == 0;
    }

    private List<String> readCommands(String filePath) {
        List<String> commands = new ArrayList<>();
        BufferedReader reader = null;
        String nicadRunScriptFilePath = Configuration.getInstance().getNicadRunScriptFilePath();
        String line = "";
        try {
            reader = new BufferedReader(new FileReader(new File(nicadRunScriptFilePath)));
            while ((line = reader.readLine()) != null) {
                // Only lines starting with ./NiCad or ./nicad are kept. Comments, blank lines and
                // other shell steps are skipped, and the prefix test is case-sensitive apart from
                // those two spellings.
                if (!line.startsWith("./NiCad") && !line.startsWith("./nicad")) {
                    continue;
                }
                commands.add(line);
            }
            reader.close();
        } catch (FileNotFoundException e) {
            LOGGER.error("FileNotFoundException while reading file " + nicadRunScriptFilePath);
            e.printStackTrace();
        } catch (IOException e) {
            LOGGER.error("IOException while reading file " + nicadRunScriptFilePath);
            e.printStackTrace();
        }
        return commands;
    }
}
