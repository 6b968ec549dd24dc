/*
 * Pumps a process stream to a print stream inside a Runnable so it can run on its own thread,
 * decoding with the platform default charset and returning when readLine reaches end of stream.
 */
package gcad.workers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Copies a process's output, line by line, to a print stream until the output ends.
 */
public class ProcessOutputHandler implements Runnable {
    private static final Logger LOGGER = LogManager.getLogger(ProcessOutputHandler.class);
    private final InputStream input;
    private final PrintStream output;

    public ProcessOutputHandler(InputStream input, PrintStream output) {
        this.input = input;
        this.output = output;
    }

    @Override
    public void run() {
        // Closing the reader also closes the input stream; the print stream stays open.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
            String line;
            while ((line = reader.readLine()) != null) {
                output.println(line);
            }
        } catch (IOException e) {
            // A failed read ends the copying.
            LOGGER.error("IOException while reading process output");
            e.printStackTrace();
        }
    }
}
