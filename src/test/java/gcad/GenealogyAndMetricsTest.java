/*
 * Runs preprocessing, strict mapping, type classification and genealogy construction in that order
 * on FunctionPipelineTest's system, then checks the genealogy detail and summary reports and the
 * metrics CSV files. Each later worker reads the files of the earlier ones. One test writes short
 * reports and reportType files by hand for four versions to check how a genealogy that gains and
 * then loses fragments is counted. The failure tests truncate the detail report or move a v2 file
 * away and expect the metrics worker to write nothing and return false.
 */
package gcad;

import static gcad.FunctionPipelineTest.lines;
import static gcad.FunctionPipelineTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import gcad.config.Configuration;
import gcad.metrics.RenamingChoice;
import gcad.workers.CloneMappingWorker;
import gcad.workers.GenealogyConstructionWorker;
import gcad.workers.MetricsCalculationWorker;
import gcad.workers.PreprocessWorker;
import gcad.workers.TypeClassifyWorker;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Genealogies and metrics of the subject system of FunctionPipelineTest, preprocessed, mapped in
 * strict mode and classified by the workers.
 */
public class GenealogyAndMetricsTest {
    /**
     * Column names of both genealogy CSV reports; the header line ends with a comma.
     */
    private static final String HEADER = "Life-Status,Life-Span,Num of Versions Since Last Change,Num of Consistent Change,"
            + "Num of Inconsistent Change,Fragment Change Pattern,Group Change Type,Avg Size of Clone-Group,"
            + "Avg Size of Code-fragment,Normalized Text Similarity,Original Text Similarity,Entropy of Dispersion,";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder(new File("/tmp"));
    private Configuration config;

    /**
     * Settings come before the workers, since each worker reads paths and choices from the
     * Configuration instance.
     */
    @Before
    public void setUp() throws Exception {
        SubjectSystem system = FunctionPipelineTest.build(tmp.getRoot());
        system.settings("NiCad", "/tmp", "Java", "Function", "Consistent Renaming", "0.2", "Strict");
        config = Configuration.getInstance();
        assertTrue(run(new PreprocessWorker("Preprocessing", (ok, msg) -> { })));
        assertTrue(run(new CloneMappingWorker("Mapping", (ok, msg) -> { })));
        assertTrue(run(new TypeClassifyWorker("Classifying", (ok, msg) -> { })));
        assertTrue(run(new GenealogyConstructionWorker("Genealogies", (ok, msg) -> { })));
    }

    /**
     * Each genealogy takes ten lines, the last two blank; every genealogy here spans v1 and v2, so
     * the duration is always 2 versions.
     */
    private static List<String> genealogy(String chain, String status, int lastChanged, int consistent,
            int inconsistent, String pattern, String fragments) {
        return Arrays.asList(chain, "Life Status : " + status, "Duration : 2 Versions",
                "Last Changed : " + lastChanged + " Versions Earlier", "Consistently Changed : " + consistent,
                "Inconsistently Changed : " + inconsistent, "Change Pattern : " + pattern, "Fragments : " + fragments, "", "");
    }

    @Test
    public void genealogyReportsFollowEveryClass() throws Exception {
        // The report opens with the system path, version count, mode, renaming and granularity.
        List<String> expected = new ArrayList<>(Arrays.asList("System Path : " + config.getSubjectSystemRoot(),
                "Number of Versions : 2", "gCad Mode : STRICT", "Renaming : CONSISTENT", "Granularity  : FUNCTIONS", "", "",
                "Genealogies", "-----------", ""));
        expected.addAll(genealogy("[Version: v1, Clone Class ID : 1, Type-2] -> consistent_change same -> "
                + "[Version: v2, Clone Class ID : 1, Type-2] -> ", "Alive", 0, 1, 0, "Consistently Changed", "SAME"));
        expected.addAll(genealogy("[Version: v1, Clone Class ID : 2, Type-2] -> inconsistent_change same -> "
                + "[Version: v2, Clone Class ID : 2, Type-3] -> ", "Alive", 0, 0, 1, "Inconsistently Changed", "SAME"));
        // max maps from class 3 of v1 to class 4 of v2 and did not change, so it was last changed
        // 1 version earlier.
        expected.addAll(genealogy("[Version: v1, Clone Class ID : 3, Type-1] -> no_change same -> "
                + "[Version: v2, Clone Class ID : 4, Type-1] -> ", "Alive", 1, 0, 0, "Static ", "SAME"));
        // the broken-up class goes dormant: no word after "Life Status : "
        expected.addAll(genealogy("[Version: v1, Clone Class ID : 4, Type-2] -> disappeared_inconsistently n/a -> "
                + "[Version: v2, Clone Class ID : 99999, Type-3] -> ", "", 1, 0, 1, "Inconsistently Changed", "UNKNOWN"));
        assertEquals(expected, lines(config.getDetailReportFilePath()));

        List<String> summary = lines(config.getSummaryReportFilePath());
        // Of the four genealogies, one is static, one consistent and two, neg's and the broken-up
        // one, inconsistent; three keep their size.
        assertNotEquals(-1, Collections.indexOfSubList(summary, Arrays.asList("Static : 1", "CCG : 1", "ICG : 2", "",
                "SAME : 3", "ADD : 0", "DELETE : 0", "ADD AND DELETE : 0")));
        assertNotEquals(-1, Collections.indexOfSubList(summary, Arrays.asList("Type-1\t1\t0\t0", "Type-2\t0\t1\t2",
                "Type-3\t0\t0\t0")));
        // The summary's last line is compared as a whole.
        assertEquals("1\t\t0\t3\t0", summary.get(summary.size() - 1));
    }

    @Test
    public void addedAndDeletedGenealogyIsNotTakenFromTheAddTotal() throws Exception {
        // Four versions whose short reports and reportType files are written directly, each
        // version with one Type-2 class.
        SubjectSystem system = new SubjectSystem(new File(tmp.getRoot(), "S"), "v1", "v2", "v3", "v4");
        system.settings("NiCad", "/tmp", "Java", "Function", "Consistent Renaming", "0.2", "Strict");
        config = Configuration.getInstance();
        // v1 to v2 keeps the class unchanged, v2 to v3 adds a fragment, v3 to v4 deletes one.
        String[] steps = { "1 1 1 no_change_true n/a", "1 1 1 no_change added", "1 1 1 no_change deleted" };
        for (int v = 1; v <= 4; v++) {
            SubjectSystem.write(new File(system.src, "reportType_v" + v + ".txt"), "1\nType-2\n");
            if (v < 4) {
                SubjectSystem.write(new File(config.getShortReportFilePath("v" + v, "v" + (v + 1))), steps[v - 1] + "\n");
            }
        }
        assertTrue(run(new GenealogyConstructionWorker("Genealogies", (ok, msg) -> { })));
        // A genealogy that both gains and loses fragments is counted only under ADD AND DELETE,
        // leaving ADD and DELETE at 0.
        assertNotEquals(-1, Collections.indexOfSubList(lines(config.getSummaryReportFilePath()),
                Arrays.asList("ADD : 0", "DELETE : 0", "ADD AND DELETE : 1")));
    }

    @Test
    public void metricsDescribeAliveAndDeadGenealogiesAndVersions() throws Exception {
        assertTrue(run(new MetricsCalculationWorker("Metrics", (ok, msg) -> { })));
        // Only the max class spreads over two files, B and C, and only its last column is
        // log10(2); the others, each in A.java, expect 0.0.
        assertEquals(Arrays.asList(HEADER,
                "Alive, 2, 0, 1, 0, Consistently Changed, No Change, 2.0, 4.0, 1.0, 0.25, 0.0",
                "Alive, 2, 0, 0, 1, Inconsistently Changed, No Change, 2.0, 5.0, 0.8, 0.2, 0.0",
                "Alive, 2, 1, 0, 0, Static or Unchanged, No Change, 2.0, 4.0, 1.0, 1.0, " + Math.log10(2)),
                lines(config.getAliveGenealogiesReportPath()));
        // a dormant genealogy counts as dead; it is measured in its last version, v1
        assertEquals(Arrays.asList(HEADER,
                "Dead, 2, 1, 0, 1, Inconsistently Changed, UNKNOWN or NOT applicable, 2.0, 5.0, 1.0, 0.2, 0.0"),
                lines(config.getDeadGenealogiesReportPath()));
        // of 4 classes of v1 one disappeared; of 4 classes of v2 one was created
        assertEquals(Arrays.asList("Version, Deleted Clone-groups (%), Split Clone-groups (%), Created Clone-groups (%)",
                "v2, 25.0, 0.0, 25.0"), lines(config.getVersionWiseMetricReportFilePath()));
    }

    @Test
    public void metricsFailWithoutGenealogies() throws Exception {
        List<String> detail = lines(config.getDetailReportFilePath());
        // Keeps the detail report up to the "Genealogies" heading, its underline and the blank
        // line after it, dropping every genealogy.
        Files.write(Paths.get(config.getDetailReportFilePath()), detail.subList(0, detail.indexOf("Genealogies") + 3));
        assertFalse(run(new MetricsCalculationWorker("Metrics", (ok, msg) -> { })));
        // On failure none of the three metric reports may be written.
        assertFalse(new File(config.getAliveGenealogiesReportPath()).exists());
        assertFalse(new File(config.getDeadGenealogiesReportPath()).exists());
        assertFalse(new File(config.getVersionWiseMetricReportFilePath()).exists());
    }

    @Test
    public void metricsFailWhileAFileOfTheLastVersionIsMissingAndRunWhenItIsBack() throws Exception {
        // Each of three v2 files is moved away in turn. Metrics must fail while it is gone and
        // succeed once it is back, and the path is the assertion message.
        for (String path : new String[] { config.getFixedNicadResultFilePath("v2"),
                config.getFixedExtractedFragmentsXmlFilePath("v2", config.getGranularity(), config.getChosenRenaming()),
                config.getFixedExtractedFragmentsXmlFilePath("v2", config.getGranularity(), RenamingChoice.NO_RENAMING) }) {
            File file = new File(path);
            File away = new File(path + ".away");
            assertTrue(file.renameTo(away));
            assertFalse(path, run(new MetricsCalculationWorker("Metrics", (ok, msg) -> { })));
            assertTrue(away.renameTo(file));
            assertTrue(path, run(new MetricsCalculationWorker("Metrics", (ok, msg) -> { })));
        }
    }
}
