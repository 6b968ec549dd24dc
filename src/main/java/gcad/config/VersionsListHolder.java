/*
 * Holds the list of version names read one per line from the version list file whose path
 * Configuration provides. getInstance creates the single holder on first call, and getVersions
 * reads the file when the list is still empty and returns the names as an array in file order.
 */
package gcad.config;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class VersionsListHolder {

    private static VersionsListHolder versionsListHolder = null;
    List<String> versionsList = null;
    public static final int MAX_VERSIONS = 1000;

    private VersionsListHolder() {
        // prevent external instantiation
        versionsList = new ArrayList<>();

    }

    public static VersionsListHolder getInstance() {
        if (versionsListHolder == null) {
            versionsListHolder = new VersionsListHolder();
        }

        return versionsListHolder;
    }

    // loads the versions' list from the configured version's list path (see settings.txt)
    public void loadVersionsList() {
        // Clearing first makes a repeat call replace the list instead of appending to it.
        versionsList.clear();
        BufferedReader in;
        String line = "";
        try {
            in = new BufferedReader(new FileReader(Configuration.getInstance().getVersionsListFilePath()));
            line = "";
            while ((line = in.readLine()) != null) {
                System.out.println(line);
                versionsList.add(line);
            }
            in.close();

        } catch (Exception e) {
            // Lines read before the failure stay in the list, and an empty list makes the next
            // getVersions call try again.
            System.err.println("Exception while retrieving versions information");
            e.printStackTrace();
        }
    }

    public String[] getVersions() {
        // An empty version file is therefore read again on every call.
        if (versionsList.isEmpty()) {
            loadVersionsList();
        }
        return versionsList.toArray(new String[0]);
    }
}
