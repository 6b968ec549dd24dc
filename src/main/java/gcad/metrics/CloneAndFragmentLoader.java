package gcad.metrics;

import gcad.config.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Singleton keeping only the latest load of each kind: renamed fragments, unrenamed fragments and
 * clone groups. A request with different keys replaces that cache.
 */
public class CloneAndFragmentLoader {

    private static final Logger LOGGER = LogManager.getLogger(CloneAndFragmentLoader.class);
    private static CloneAndFragmentLoader loader = null;
    private FragmentsXmlFileParser fragmentsXmlFileParser = null;
    private NicadXmlResultFileParser nicadXmlResultFileParser = null;
    private String loadedClonesFromVersion = "";
    private Granularity loadedClonesAtGranularity = Granularity.UNKNOWN;
    private String loadedFragmentsFromVersion = "";
    private Granularity loadedFragmentsAtGranularity = Granularity.UNKNOWN;
    private RenamingChoice loadedFragmentsRenaming = RenamingChoice.UNKNOWN;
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
        // The version is matched ignoring case. The cached list itself is returned, so callers
        // share it.
        if (desiredVersion.equalsIgnoreCase(loadedFragmentsFromVersion)
                && desiredGranularity == loadedFragmentsAtGranularity
                && desiredRenaming == loadedFragmentsRenaming) {
            LOGGER.trace("Returning already loaded " + fragmentsList.size()
                    + " code-fragments");
            return fragmentsList; // return previously loaded list
        }

        String filePath = Configuration.getInstance()
                .getFixedExtractedFragmentsXmlFilePath(desiredVersion, desiredGranularity,
                        desiredRenaming);
        // Clearing empties the list object handed out earlier, so a caller still holding it sees
        // it become empty.
        fragmentsList.clear();
        fragmentsList = fragmentsXmlFileParser.parseWithSTAX(filePath);
        // Keys are updated only when parsing returns a list, so a failed load is never treated as
        // cached.
        if (fragmentsList != null) {
            loadedFragmentsRenaming = desiredRenaming;
            loadedFragmentsAtGranularity = desiredGranularity;
            loadedFragmentsFromVersion = desiredVersion;
        }
        LOGGER.debug("Returning newly loaded " + fragmentsList.size()
                + " code-fragments");
        return fragmentsList;
    }
    
    /**
     * Unrenamed fragments are cached apart from renamed ones, so both lists for one version can be
     * held at once.
     */
    public List<CodeFragment> loadOriginalCodeFragments(String desiredVersion, Granularity desiredGranularity) {
        LOGGER.trace("Loading original code-fragments from version " + desiredVersion + " at granularity=" + desiredGranularity);
        
        if(desiredVersion.equalsIgnoreCase(originalFragmentsFromVersion) && desiredGranularity == originalFragmentsAtGranularity) {
            LOGGER.trace("Returning already loaded " + originalFragmentsList.size() + " original code-fragments");
            return originalFragmentsList; // return previously loaded list
        }        
        
        String filePath = Configuration.getInstance().
                getFixedExtractedFragmentsXmlFilePath(desiredVersion, desiredGranularity, RenamingChoice.NO_RENAMING);
        originalFragmentsList.clear();
        originalFragmentsList = fragmentsXmlFileParser.parseWithSTAX(filePath);
        if (originalFragmentsList != null) {            
            originalFragmentsAtGranularity = desiredGranularity;
            originalFragmentsFromVersion = desiredVersion;
        }
        LOGGER.debug("Returning newly loaded " + originalFragmentsList.size() + " original code-fragments");
        return originalFragmentsList;
    }    

    /**
     * Keyed only on version and granularity. Renaming and threshold come from Configuration and
     * are not part of the key. The old list is replaced, not cleared.
     */
    public List<NicadReportedCloneGroup> loadDetectedCloneGroups(String desiredVersion,
            Granularity desiredGranularity) {
        if (desiredVersion.equalsIgnoreCase(loadedClonesFromVersion)
                && desiredGranularity == loadedClonesAtGranularity) {
            return cloneGroups; // return previously loaded list
        }

        String filePath = Configuration.getInstance()
                .getFixedCloneDetectionResultFilePath(desiredVersion, desiredGranularity);
        cloneGroups = nicadXmlResultFileParser.parseWithSTAX(filePath);
        if (cloneGroups != null) {
            loadedClonesFromVersion = desiredVersion;
            loadedClonesAtGranularity = desiredGranularity;
        }
        System.out.println("Returning newly loaded " + cloneGroups.size() + " clone-groups");
        return cloneGroups;
    }
}
