package gcad.workers;

import gcad.Utility;
import gcad.config.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to run the clone detector which is NiCad here.
 */

public class NiCadRunner {
    private final Logger LOGGER = LogManager.getLogger(NiCadRunner.class);
    private static NiCadRunner runner = null;
    private final String LOG_FILE_NAME = "NicadRunLog.txt";

    private NiCadRunner() {

    }

    /**
     * Creates the single shared instance on the first call and returns it after that.
     */
    public static NiCadRunner getInstance() {
        if (runner == null) {
            runner = new NiCadRunner();
        }
        return runner;
    }

    /**
     * Runs the commands in order with toolPath as the working directory and stops at the first
     * nonzero exit code, which it returns. An empty list returns 1. An I/O error or interruption
     * is logged and returns 1. The log file path is only logged.
     */
    public int runTool(List<String> commands, String toolPath) {

        String logFilePath = Configuration.getInstance().getSourceDirectoryPath() + "/" + LOG_FILE_NAME;
        LOGGER.debug("tool path=" + toolPath);
        LOGGER.debug("Running NiCad. Log file=" + logFilePath);
        int exitVal = 1;
        for (String command : commands) {
            LOGGER.debug("running command:" + command);
            Process process;
            try {
                process = createProcess(command, toolPath);
                LOGGER.debug("process created");

                // The error stream is drained on its own thread, so a full pipe cannot block the tool.
                new Thread(new ProcessOutputHandler(process.getErrorStream(), System.err)).start();
                // run() is called directly, so the output is read on this thread before waitFor.
                ProcessOutputHandler reader = new ProcessOutputHandler(process.getInputStream(), System.out);

                LOGGER.debug("output handler created");
                // start reading
                reader.run();

                exitVal = process.waitFor();
                LOGGER.debug("exit val = " + exitVal);
                if (exitVal != 0) {
                    return exitVal;
                }
            } catch (IOException e) {
                LOGGER.error("Exception while running clone detector");
                e.printStackTrace();
                return 1;
            } catch (InterruptedException e) {
                LOGGER.error("Exception while running clone detector");
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return 1;
            }
        }

        return exitVal;
    }

    private Process createProcess(String command, String toolPath) throws IOException {
        // Arguments are split on single spaces, so none can contain a space. Two spaces in a row
        // yield an empty argument.
        String[] items = command.split(" ");
        Utility.printStringArray(items);
        ProcessBuilder pb = new ProcessBuilder(items);

        pb.directory(new File(toolPath));
        LOGGER.debug("Working directory=" + pb.directory().getPath());
        Map<String, String> env = pb.environment();
        // PWD is inherited from this process. Setting it to toolPath makes it match the working
        // directory set above.
        env.put("PWD", toolPath);
        for (String key : env.keySet()) {
            LOGGER.debug("key=" + key + ", value=" + env.get(key));
        }
        Process p = pb.start();
        return p;
    }
}
