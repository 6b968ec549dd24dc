/*
 * Maps clones as a background task. It picks one of four mappers from the configured granularity
 * and mode and passes the renaming setting to it as text. Any exception from a mapper is printed
 * and turned into false, so the owner receives the failure message.
 */
package gcad.workers;

import gcad.BlockGen;
import gcad.BlockGenLiberal;
import gcad.MainClass;
import gcad.MainClassLiberal;

/**
 * Class for mapping clones according to the configured granularity and mode
 */

public class CloneMappingWorker extends AbstractBackgroundWorker {

    public CloneMappingWorker(String taskName, WorkOwner owner) {
        super(taskName, owner);
    }

    @Override
    protected Boolean doInBackground() throws Exception {
        String gran = config.getGranularity().toString();
        String rename = config.getChosenRenaming().toString();
        String mode = config.getMode();
        boolean result = true;
        // Both tests ignore case. For example, granularity functions with mode STRICT picks
        // MainClass.map, and Blocks with Strict picks BlockGen.mapBlock; the two Liberal pairs
        // pick the Liberal variants.
        if (gran.equalsIgnoreCase("Functions") && mode.equalsIgnoreCase("Strict")) {
            MainClass mainClass = new MainClass();
            try {
                result = mainClass.map(rename);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        } else if (gran.equalsIgnoreCase("Blocks") && mode.equalsIgnoreCase("Strict")) {
            BlockGen blockGen = new BlockGen();
            try {
                result = blockGen.mapBlock(rename);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        } else if (gran.equalsIgnoreCase("Functions") && mode.equalsIgnoreCase("Liberal")) {
            MainClassLiberal mainClassLiberal = new MainClassLiberal();
            try {
                result = mainClassLiberal.map(rename);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        } else if (gran.equalsIgnoreCase("Blocks") && mode.equalsIgnoreCase("Liberal")) {
            BlockGenLiberal blockGenLiberal = new BlockGenLiberal();
            try {
                result = blockGenLiberal.mapBlock(rename);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            // Any pairing outside the four, such as a mode other than Strict or Liberal, is logged
            // and fails without running a mapper.
            LOGGER.error("Invalid Granularity or Mode");
            result = false;
        }

        return result;
    }
}
