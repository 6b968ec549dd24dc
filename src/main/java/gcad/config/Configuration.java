/*
 * Reads the tool's settings once from a positional text file and derives the input and report file
 * paths from them. getInstance creates the single instance on first call, and its constructor runs
 * readSettings and prints the result, so the first call needs the settings file in the working
 * directory. readSettings fills the raw values first and then builds the fixed report paths from
 * subjectSystemRoot, gCadMode, renaming and granularity. The remaining getters build per-version
 * paths on demand from sourceDirectoryPath, granularity, renaming and dissimilarityThreshold.
 * Problems are reported through Swing error dialogs rather than thrown, so the instance may hold
 * field defaults for values it could not read.
 */
package gcad.config;

import gcad.metrics.Granularity;
import gcad.metrics.RenamingChoice;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Objects;

import javax.swing.JOptionPane;

public class Configuration {

    /**
     * This file contains configuration of the tool
     */
    public static final String CONFIG_FILE_PATH = "./settings.txt";
    /**
     * We support processing of at most this many number of versions
     */
    public static final int MAX_VERSIONS = 1000;
    /**
     * Holds the single instance; it stays null until getInstance runs, and isSet reads it to tell
     * whether settings were loaded.
     */
    private static Configuration config = null;
    private String subjectSystemRoot = "";
    private String cloneDetectorName = "";
    private String cloneDetectorPath = "";
    private String language = "";
    /**
     * Stays UNKNOWN when the settings file stops before the granularity line, and that value then
     * appears inside every derived path.
     */
    Granularity granularity = Granularity.UNKNOWN;
    RenamingChoice renaming = RenamingChoice.UNKNOWN;
    private float dissimilarityThreshold = 0;
    /**
     * Kept as "Strict" only when reading fails before the last line of the settings file.
     */
    private String gCadMode = "Strict";
    private String detailReportFilePath = "";
    private String summaryReportFilePath = "";
    /**
     * This default and the one below are always overwritten at the end of readSettings, whether or
     * not reading succeeded.
     */
    private String sourceDirectoryPath = "./versions";
    private String versionsListFilePath = "version.txt";
    private String subjectSystemName = "";
    private String aliveGenealogyReportPath = "";
    private String deadGenealogyReportPath = "";
    private String versionWiseMetricReportFilePath = "";

    private Configuration() {
        readSettings(); // load configurations from settings file    
        System.out.println("Successfully loaded config from " + CONFIG_FILE_PATH + toString());
    }

    /**
     * The first call reads the settings file and may show dialogs, and later calls return the same
     * object without reading it again.
     */
    public static Configuration getInstance() {
        if (config == null) {
            config = new Configuration();
        }
        return config;
    }

    /**
     * True only after getInstance has run at least once, so it can be checked without triggering a
     * load.
     */
    public static boolean isSet() {
        if (config == null) {
            return false;
        }
        return true;
    }

    // reads configurations from the settings file and construct relevant strings
    public void readSettings() {
        // The settings file is positional, one value per line: subject root, detector name,
        // detector path, language, granularity, renaming, threshold, mode. Any exception in this
        // block, such as a missing line or a non-numeric threshold, lands in the catches below.
        // Values read before the exception are kept.
        try (BufferedReader in = new BufferedReader(new FileReader(CONFIG_FILE_PATH))) {
            subjectSystemRoot = Objects.requireNonNull(in.readLine());
            cloneDetectorName = Objects.requireNonNull(in.readLine());
            cloneDetectorPath = Objects.requireNonNull(in.readLine());
            // Unlike the lines above, this value is not null-checked; a file with only three lines
            // makes the equalsIgnoreCase call below throw, and the generic catch reports it as an
            // invalid settings file.
            language = in.readLine();

            // Only "Java" is matched regardless of case, while "C" and "C#" must match exactly;
            // any other value is kept as written after the dialog, and reading goes on.
            if (language.equalsIgnoreCase("Java")) {
                language = "java";
            } else if (language.equals("C")) {
                language = "c";
            } else if (language.equals("C#")) {
                language = "cs";
            } else {
                JOptionPane.showMessageDialog(null, "Language not supported!", "Alert", JOptionPane.ERROR_MESSAGE);
            }

            String gran = in.readLine();
            // An unrecognised value is still stored, and after the dialog the remaining lines are
            // read as usual.
            granularity = Granularity.granularityFromString(gran);
            if (granularity == Granularity.UNKNOWN) {
                JOptionPane.showMessageDialog(null, "Invalid Granularity!", "Alert", JOptionPane.ERROR_MESSAGE);
            }

            String ren = in.readLine();
            renaming = RenamingChoice.renamingChoiceFromString(ren);
            if (renaming == RenamingChoice.UNKNOWN) {
                JOptionPane.showMessageDialog(null, "Invalid Renaming Option", "Alert", JOptionPane.ERROR_MESSAGE);
            }

            // A non-numeric or missing line throws here, and the mode line is then never read.
            dissimilarityThreshold = Float.parseFloat(in.readLine());

            gCadMode = Objects.requireNonNull(in.readLine());
        } catch (FileNotFoundException e) {
            // This catch must come before the generic one because the more specific exception
            // would otherwise be unreachable; all fields then keep their defaults, and with an
            // empty root the paths below start with "/".
            JOptionPane.showMessageDialog(null, "Settings file not found!!!", "Alert", JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Invalid Settings File!", "Alert", JOptionPane.ERROR_MESSAGE);
        }

        // The renaming segment is dropped only when the renaming prints as an empty string,
        // otherwise it is prefixed with "_"; with root "/data/sys", mode "Strict", renaming
        // printing "R" and granularity printing "G", the detail report becomes
        // "/data/sys/Genealogies_strict_R_G.txt".
        String renamingOption = (renaming.toString().length() == 0) ? "" : "_" + renaming;

        // determine paths using relevant configurations
        detailReportFilePath = subjectSystemRoot + "/" + "Genealogies_"
                + gCadMode.toLowerCase() + renamingOption + "_" + granularity + ".txt";
        summaryReportFilePath = subjectSystemRoot + "/" + "Result_summary_"
                + gCadMode.toLowerCase() + renamingOption + "_" + granularity + ".txt";
        // Both values are rebuilt from the root, so the versions folder and the version list file
        // must sit directly under the subject system root.
        this.sourceDirectoryPath = subjectSystemRoot + "/versions";
        versionsListFilePath = subjectSystemRoot + "/version.txt";

        // lastIndexOf gives -1 when the root has no "/", and substring(0) then yields the whole
        // root; for "/data/sys" the name becomes "sys".
        int ind = subjectSystemRoot.lastIndexOf("/");
        subjectSystemName = subjectSystemRoot.substring(ind + 1);
        // These CSV names put granularity before renaming, the reverse of the detail and summary
        // reports; with the example above this gives
        // "/data/sys/sys_Alive_Genealogies_G_R_Stats.csv".
        aliveGenealogyReportPath = subjectSystemRoot + "/" + subjectSystemName + "_Alive_Genealogies" + "_"
                + granularity + renamingOption + "_Stats.csv";
        deadGenealogyReportPath = subjectSystemRoot + "/" + subjectSystemName + "_Dead_Genealogies" + "_"
                + granularity + renamingOption + "_Stats.csv";

        versionWiseMetricReportFilePath = subjectSystemRoot + "/" + subjectSystemName + "_VersionWiseMetrics" + "_"
                + granularity + renamingOption + "_Stats.csv";
    }

    public String getSubjectSystemRoot() {
        return subjectSystemRoot;
    }

    public String getCloneDetectorName() {
        return cloneDetectorName;
    }

    public String getCloneDetectorPath() {
        return cloneDetectorPath;
    }

    public String getLanguage() {
        return language;
    }

    public Granularity getGranularity() {
        return granularity;
    }

    public RenamingChoice getChosenRenaming() {
        return renaming;
    }

    public float getDissimilarityThreshold() {
        return dissimilarityThreshold;
    }

    public String getMode() {
        return gCadMode;
    }

    public String getDetailReportFilePath() {
        return detailReportFilePath;
    }

    public String getSummaryReportFilePath() {
        return summaryReportFilePath;
    }

    public String getSourceDirectoryPath() {
        return sourceDirectoryPath;
    }

    public String getVersionsListFilePath() {
        return versionsListFilePath;
    }

    public String getAliveGenealogiesReportPath() {
        return aliveGenealogyReportPath;
    }

    public String getDeadGenealogiesReportPath() {
        return deadGenealogyReportPath;
    }

    /**
     * The mode is used here as read, not lowercased, and the file sits in the versions folder; for
     * versions "v1" and "v2" with the values above the name is "G_R_Strict_short_reportv1_v2.txt".
     */
    public String getShortReportFilePath(String version1, String version2) {
        String renamingOption = (renaming.toString().length() == 0) ? "" : "_" + renaming;

        return sourceDirectoryPath + "/" + granularity + renamingOption + "_" + gCadMode + "_" + "short_report"
                + version1 + "_" + version2 + ".txt";
    }

    /**
     * Here the renaming segment is left out only for NO_RENAMING and joined with "-", so version
     * "v1", granularity "G" and renaming "R" give "<sourceDir>/v1_G-R.xml".
     */
    public String getExtractedFragmentsXmlFilePath(String version, String desiredGranularity) {
        String path = sourceDirectoryPath + "/" + version + "_" + desiredGranularity;
        String renamingOption = "";
        if (renaming != RenamingChoice.NO_RENAMING) {
            renamingOption = "-" + renaming;
        }
        path += (renamingOption + ".xml");

        return path;
    }

    /**
     * Same naming as above with a "_fix" suffix, but the renaming is passed in instead of taken
     * from the settings, which lets the loader ask for the unrenamed file while a renaming is
     * configured.
     */
    public String getFixedExtractedFragmentsXmlFilePath(String version, Granularity desiredGranularity, RenamingChoice desiredRenaming) {
        String path = sourceDirectoryPath + "/" + version + "_" + desiredGranularity;
        String renamingOption = "";
        if (desiredRenaming != RenamingChoice.NO_RENAMING) {
            renamingOption = "-" + desiredRenaming;
        }
        path += (renamingOption + "_fix" + ".xml");

        return path;
    }

    /**
     * The renaming comes from the settings while the granularity is passed in; the threshold is
     * printed as Java prints a float, so 0.3 gives "<sourceDir>/v1_G-clones/v1_G-clones-0.3.xml"
     * for version "v1" without renaming.
     */
    public String getCloneDetectionResultFilePath(String version, Granularity desiredGranularity) {
        String renamingOption = "";
        if (renaming != RenamingChoice.NO_RENAMING) { // renaming is applied
            renamingOption = "-" + renaming;
        }

        String detectionReultDir = version + "_" + desiredGranularity + renamingOption + "-" + "clones";
        String detectionResultFile = detectionReultDir + "-" + dissimilarityThreshold + ".xml";

        String path = sourceDirectoryPath + "/" + detectionReultDir + "/" + detectionResultFile;

        return path;
    }

    /**
     * Builds the same folder as the previous method but names the file with a "_fix" suffix, for
     * example "v1_G-clones-0.3_fix.xml"; this is the file the clone-group loader reads.
     */
    public String getFixedCloneDetectionResultFilePath(String version, Granularity desiredGranularity) {
        String renamingOption = "";
        if (renaming != RenamingChoice.NO_RENAMING) { // renaming is applied
            renamingOption = "-" + renaming;
        }

        String detectionReultDir = version + "_" + desiredGranularity + renamingOption + "-" + "clones";
        String detectionResultFile = detectionReultDir + "-" + dissimilarityThreshold + "_fix.xml";

        String path = sourceDirectoryPath + "/" + detectionReultDir + "/" + detectionResultFile;

        return path;
    }

    public String getVersionWiseMetricReportFilePath() {
        return versionWiseMetricReportFilePath;
    }

    /**
     * Builds the same path as getCloneDetectionResultFilePath, except that the granularity comes
     * from the settings rather than from a parameter.
     */
    public String getNicadResultFilePath(String version) {
        String renameOption = (renaming == RenamingChoice.NO_RENAMING) ? "" : "-" + renaming;

        String path = sourceDirectoryPath + "/"
                + version + "_" + granularity + renameOption + "-" + "clones" + "/"
                + version + "_" + granularity + renameOption + "-" + "clones" + "-"
                + dissimilarityThreshold + ".xml";

        return path;
    }

    /**
     * Same as above with the "_fix" suffix before ".xml".
     */
    public String getFixedNicadResultFilePath(String version) {
        String renameOption = (renaming == RenamingChoice.NO_RENAMING) ? "" : "-" + renaming;

        String path = sourceDirectoryPath + "/"
                + version + "_" + granularity + renameOption + "-" + "clones" + "/"
                + version + "_" + granularity + renameOption + "-" + "clones" + "-"
                + dissimilarityThreshold + "_fix" + ".xml";

        return path;
    }

    /**
     * The script sits under the subject root, not the versions folder, and the renaming test uses
     * the printed form again, so renaming "R" with granularity "G" gives
     * "nicad-runner-G-Rrename.sh".
     */
    public String getNicadRunScriptFilePath() {
        String scriptFileName = getSubjectSystemRoot() + "/" + "nicad-runner-" + granularity;
        String renamingOption = (renaming.toString().length() == 0) ? "" : "-" + renaming + "rename";
        scriptFileName += renamingOption + ".sh";

        return scriptFileName;
    }

    // shows all the configurations
    @Override
    public String toString() {
        // The clone detector, threshold and version-wise metric path are not included in this
        // summary.
        StringBuilder sb = new StringBuilder("\n************* Configuration/Setting *************");
        sb.append("\nLanguage=").append(language);
        sb.append("\nGranularity=").append(granularity);
        sb.append("\ngCad mode=").append(gCadMode);
        sb.append("\nChosen renaming=").append(renaming);
        sb.append("\nSubject system's root=").append(subjectSystemRoot);
        sb.append("\nSubject system's name=").append(subjectSystemName);
        sb.append("\nSource directory path=").append(sourceDirectoryPath);
        sb.append("\nVersions' list file path=").append(versionsListFilePath);
        sb.append("\nDetail report file path=").append(detailReportFilePath);
        sb.append("\nSummary report file path=").append(summaryReportFilePath);
        sb.append("\nAlive genealogies report file path=").append(aliveGenealogyReportPath);
        sb.append("\nDead genealogies report file path=").append(deadGenealogyReportPath);
        sb.append("\n***************** End of Configuration *******************");

        return sb.toString();
    }
}
