/*
 * Loads code fragments and clone groups from XML files whose paths Configuration builds, and keeps
 * the last result of each kind in memory. getInstance creates the single loader with one parser
 * for each file kind. Each load method compares the requested keys with those of the last
 * successful load and, on a match, returns the stored list object itself without parsing. On a
 * miss it parses the "_fix" file, then stores the new list and keys. Three caches are kept apart:
 * fragments with the requested renaming, unrenamed fragments, and clone groups.
 */
package gcad.metrics;

import gcad.config.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CloneAndFragmentLoader {

    private static final Logger LOGGER = LogManager.getLogger(CloneAndFragmentLoader.class);
    private static CloneAndFragmentLoader loader = null;
    private FragmentsXmlFileParser fragmentsXmlFileParser = null;
    private NicadXmlResultFileParser nicadXmlResultFileParser = null;
    /**
     * Key of the cached clone groups; it is set only after a successful parse.
     */
    private String loadedClonesFromVersion = "";
    private Granularity loadedClonesAtGranularity = Granularity.UNKNOWN;
    /**
     * Keys of fragmentsList; all three must match a request for the cached list to be returned.
     */
    private String loadedFragmentsFromVersion = "";
    private Granularity loadedFragmentsAtGranularity = Granularity.UNKNOWN;
    private RenamingChoice loadedFragmentsRenaming = RenamingChoice.UNKNOWN;
    /**
     * Separate keys for the unrenamed fragments, so a version's renamed and unrenamed lists can be
     * cached side by side.
     */
    private String originalFragmentsFromVersion = "";
    private Granularity originalFragmentsAtGranularity = Granularity.UNKNOWN;    
    private List<NicadReportedCloneGroup> cloneGroups = new ArrayList<>();
    private List<CodeFragment> fragmentsList = new ArrayList<>();
    private List<CodeFragment> originalFragmentsList = new ArrayList<>();

    private CloneAndFragmentLoader() {
        fragmentsXmlFileParser = new FragmentsXmlFileParser();
        nicadXmlResultFileParser = new NicadXmlResultFileParser();
    }

    public static CloneAndFragmentLoader getInstance() {
        if (loader == null) {
            loader = new CloneAndFragmentLoader();
        }

        return loader;
    } 

    public List<CodeFragment> loadCodeFragments(String desiredVersion,
            Granularity desiredGranularity, RenamingChoice desiredRenaming) {
        LOGGER.trace("Loading code-fragments from version " + desiredVersion
                + " at granularity=" + desiredGranularity + " and renaming="
                + desiredRenaming);
        // The version is compared without regard to case, so a request for "V1" is served from a
        // list loaded for "v1".
        if (desiredVersion.equalsIgnoreCase(loadedFragmentsFromVersion)
                && desiredGranularity == loadedFragmentsAtGranularity
                && desiredRenaming == loadedFragmentsRenaming) {
            LOGGER.trace("Returning already loaded " + fragmentsList.size()
                    + " code-fragments");
            // This is the field's own list, so every caller with the same keys gets the same
            // object.
            return fragmentsList; // return previously loaded list
        }

        String filePath = Configuration.getInstance()
                .getFixedExtractedFragmentsXmlFilePath(desiredVersion, desiredGranularity,
                        desiredRenaming);
        fragmentsList.clear();
        List<CodeFragment> parsedList = fragmentsXmlFileParser.parseWithSTAX(filePath);
        // Keys are updated only when parsing returns a list, so a failed load is never treated as
        // cached. A failed load is logged and returns null, and the emptied list is no longer
        // taken for the version loaded before.
        if (parsedList != null) {
            fragmentsList = parsedList;
            loadedFragmentsRenaming = desiredRenaming;
            loadedFragmentsAtGranularity = desiredGranularity;
            loadedFragmentsFromVersion = desiredVersion;
        } else {
            LOGGER.error("Failed to load code-fragments from " + filePath);
            loadedFragmentsFromVersion = "";
            return null;
        }
        LOGGER.debug("Returning newly loaded " + fragmentsList.size()
                + " code-fragments");
        return fragmentsList;
    }
    
    public List<CodeFragment> loadOriginalCodeFragments(String desiredVersion, Granularity desiredGranularity) {
        LOGGER.trace("Loading original code-fragments from version " + desiredVersion + " at granularity=" + desiredGranularity);
        
        // Renaming is not part of this key because this method always reads the NO_RENAMING file.
        if(desiredVersion.equalsIgnoreCase(originalFragmentsFromVersion) && desiredGranularity == originalFragmentsAtGranularity) {
            LOGGER.trace("Returning already loaded " + originalFragmentsList.size() + " original code-fragments");
            return originalFragmentsList; // return previously loaded list
        }        
        
        String filePath = Configuration.getInstance().
                getFixedExtractedFragmentsXmlFilePath(desiredVersion, desiredGranularity, RenamingChoice.NO_RENAMING);
        // The stored list is emptied before parsing, so a failed parse leaves an empty list
        // behind.
        originalFragmentsList.clear();
        List<CodeFragment> parsedList = fragmentsXmlFileParser.parseWithSTAX(filePath);
        if (parsedList != null) {
            originalFragmentsList = parsedList;
            originalFragmentsAtGranularity = desiredGranularity;
            originalFragmentsFromVersion = desiredVersion;
        } else {
            LOGGER.error("Failed to load original code-fragments from " + filePath);
            // Resetting the version key keeps the emptied list from being taken as the cached
            // result of the previous request.
            originalFragmentsFromVersion = "";
            return null;
        }
        LOGGER.debug("Returning newly loaded " + originalFragmentsList.size() + " original code-fragments");
        return originalFragmentsList;
    }    

    /**
     * Keyed only on version and granularity. Renaming and threshold come from Configuration and
     * are not part of the key. The old list is replaced, not cleared, and kept when a load fails;
     * a failed load is logged and returns null.
     */
    public List<NicadReportedCloneGroup> loadDetectedCloneGroups(String desiredVersion,
            Granularity desiredGranularity) {
        // Unlike the fragment loaders, the old list is not cleared before parsing.
        if (desiredVersion.equalsIgnoreCase(loadedClonesFromVersion)
                && desiredGranularity == loadedClonesAtGranularity) {
            return cloneGroups; // return previously loaded list
        }

        String filePath = Configuration.getInstance()
                .getFixedCloneDetectionResultFilePath(desiredVersion, desiredGranularity);
        List<NicadReportedCloneGroup> parsedGroups = nicadXmlResultFileParser.parseWithSTAX(filePath);
        if (parsedGroups != null) {
            cloneGroups = parsedGroups;
            loadedClonesFromVersion = desiredVersion;
            loadedClonesAtGranularity = desiredGranularity;
        } else {
            LOGGER.error("Failed to load clone-groups from " + filePath);
            return null;
        }
        // The count goes to standard output, not to the logger used elsewhere in this class.
        System.out.println("Returning newly loaded " + cloneGroups.size() + " clone-groups");
        return cloneGroups;
    }
}
