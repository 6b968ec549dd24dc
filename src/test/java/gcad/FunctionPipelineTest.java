/*
 * Builds the function-granularity subject system shared with GenealogyAndMetricsTest, together
 * with the static helpers run and lines that other test classes import. Each test stores NiCad
 * settings and runs the SwingWorkers the main window uses: preprocessing first, then mapping or
 * type classification, which read the preprocessing output. It then compares the XML, listing and
 * report files against expected lines. One test builds its own system to check how a split of
 * unchanged functions is reported, and one checks that each worker fails when its input is absent.
 */
package gcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gcad.config.Configuration;
import gcad.workers.CloneMappingWorker;
import gcad.workers.PreprocessWorker;
import gcad.workers.TypeClassifyWorker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingWorker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.NodeList;

/**
 * Function granularity, consistent renaming, threshold 0.2, two versions. From v1 to v2:
 * class 1 (sum, sum2) changes alike, class 2 (neg, neg2) changes in neg only, class 3 (max in B
 * and C) stays, class 4 (sq, sq2) breaks up: sq is rewritten and sq2 is renamed square, and
 * class 3 of v2 (mul, mul2) appears.
 */
public class FunctionPipelineTest {
    /**
     * Expected v1-to-v2 short report in both modes. A v1 id of 0 marks a v2 class with no
     * predecessor; class 4's line has only its v1 id, a 0 and the kind, which ends with a space.
     */
    static final List<String> MAPPING = Arrays.asList(
            "1 1 1 consistent_change same",
            "2 1 2 inconsistent_change same",
            "3 1 4 no_change same",
            "4 0 disappeared_inconsistently ",
            "0 1 3 appeared n/a");

    /**
     * Rooted in /tmp, the path passed to settings; its name ends the listing lines below.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder(new File("/tmp"));
    private SubjectSystem system;

    /** Builds the subject system described above, with the detector output, in dir/R. */
    static SubjectSystem build(File dir) throws IOException {
        // Fragment ids follow call order per version. In v1: 1 sum, 2 sum2, 3 neg, 4 neg2, 5 and 6
        // max, 7 sq, 8 sq2. In v2: 1 sum, 2 sum2, 3 neg, 4 neg2, 5 mul, 6 mul2, 7 and 8 max, 9 sq,
        // 10 square.
        SubjectSystem s = new SubjectSystem(new File(dir, "R"), "v1", "v2");
        String f = "functions";
        for (String v : new String[] { "v1", "v2" }) {
            String a = s.src + "/" + v + "/pkg/A.java";
            boolean v2 = v.equals("v2");
            // Both sum and sum2 get " + 1" in v2, so their class changes consistently.
            s.fragment(v, f, a, 3, "int sum(int a, int b) {", v2 ? "int s = a + b + 1;" : "int s = a + b;", "return s;", "}");
            s.fragment(v, f, a, 8, "int sum2(int c, int d) {", v2 ? "int t = c + d + 1;" : "int t = c + d;", "return t;", "}");
            // Only neg changes in v2 and neg2 stays as it is, giving inconsistent_change, and the
            // two differ in v2, giving Type-3.
            s.fragment(v, f, a, 13, "int neg(int a) {", v2 ? "int n = 0 - a - 1;" : "int n = 0 - a;", "if (n > 9) n = 9;",
                    "return n;", "}");
            s.fragment(v, f, a, 19, "int neg2(int b) {", "int m = 0 - b;", "if (m > 9) m = 9;", "return m;", "}");
            if (v2) {
                s.fragment(v, f, a, 25, "int mul(int a, int b) {", "int p = a * b;", "p = p * p;", "return p;", "}");
                // mul2 has the extra line "q = q - 1;", so the new class {5, 6} of v2 is Type-3.
                s.fragment(v, f, a, 31, "int mul2(int c, int d) {", "int q = c * d;", "q = q * q;", "q = q - 1;",
                        "return q;", "}");
            }
            s.fragment(v, f, s.src + "/" + v + "/pkg/B.java", 3, "int max(int a, int b) {", "if (a > b) return a;",
                    "return b;", "}");
            s.fragment(v, f, s.src + "/" + v + "/pkg/C.java", 3, "int max(int a, int b) {", "if (a > b) return a;",
                    "return b;", "}");
            String d = s.src + "/" + v + "/pkg/D.java";
            if (v2) {
                // In v2 sq is rewritten and sq2 is renamed square, so neither fragment, 9 or 10,
                // is put into a clone class of v2.
                s.fragment(v, f, d, 3, "int sq(int a) {", "return a * a;", "}");
                s.fragment(v, f, d, 7, "int square(int b) {", "if (b < 0) b = 0 - b;", "int s = b * b;", "return s;", "}");
            } else {
                s.fragment(v, f, d, 3, "int sq(int a) {", "if (a < 0) a = 0 - a;", "int r = a * a;", "return r;", "}");
                s.fragment(v, f, d, 9, "int sq2(int b) {", "if (b < 0) b = 0 - b;", "int s = b * b;", "return s;", "}");
            }
        }
        // Classes are numbered in call order, so class 4 of v1 is {7, 8} (sq, sq2) and class 4 of
        // v2 is {7, 8} (max), which is why max maps 3 to 4.
        s.cloneClass("v1", f, 1, 2);
        s.cloneClass("v1", f, 3, 4);
        s.cloneClass("v1", f, 5, 6);
        s.cloneClass("v1", f, 7, 8);
        s.cloneClass("v2", f, 1, 2);
        s.cloneClass("v2", f, 3, 4);
        s.cloneClass("v2", f, 5, 6);
        s.cloneClass("v2", f, 7, 8);
        // Uses the same renaming and threshold as the settings the tests pass.
        s.writeDetectorOutput("consistent", "0.2");
        return s;
    }

    /** Runs a worker as the main window does and returns its result. */
    static boolean run(SwingWorker<Boolean, ?> worker) throws Exception {
        // execute runs the worker in the background and get waits for its result; an exception
        // thrown inside the worker comes out of get wrapped in an ExecutionException.
        worker.execute();
        return worker.get();
    }

    static List<String> lines(String path) throws IOException {
        // Reads the whole file as UTF-8 lines, without line terminators.
        return Files.readAllLines(Paths.get(path));
    }

    @Before
    public void setUp() throws Exception {
        system = build(tmp.getRoot());
        // setUp uses strict mode; the liberal test overrides it with its own settings.
        system.settings("NiCad", "/tmp", "Java", "Function", "Consistent Renaming", "0.2", "Strict");
    }

    @Test
    public void preprocessingWritesFixedFilesAndListings() throws Exception {
        assertTrue(run(new PreprocessWorker("Preprocessing", (ok, msg) -> { })));

        NodeList original = new Utility().getNodeList(new File(system.src, "v1_functions_fix.xml"));
        NodeList renamed = new Utility().getNodeList(new File(system.src, "v1_functions-consistent_fix.xml"));
        // Both the original and the renamed XML hold the eight v1 functions.
        assertEquals(8, original.getLength());
        assertEquals(8, renamed.getLength());
        // item(6) is the seventh function, sq.
        assertEquals("int sq(int a) {\nif (a < 0) a = 0 - a;\nint r = a * a;\nreturn r;\n}",
                original.item(6).getFirstChild().getTextContent().trim());
        // Renaming numbers identifiers by first use: sq becomes x1, a becomes x2, r becomes x3.
        assertEquals("int x1(int x2) {\nif (x2 < 0) x2 = 0 - x2;\nint x3 = x2 * x2;\nreturn x3;\n}",
                renamed.item(6).getFirstChild().getTextContent().trim());
        Configuration config = Configuration.getInstance();
        assertEquals(lines(config.getNicadResultFilePath("v2")), lines(config.getFixedNicadResultFilePath("v2")));

        String dirs = " pkg v1 versions R " + tmp.getRoot().getName() + " ";
        // Listing lines are comments giving id, name, a number, file and the directories around
        // it.
        List<String> listing = lines(system.src + "/v1_functions/v1_methods.txt");
        assertEquals(Arrays.asList("// 1 sum 4 A.java" + dirs, "// 2 sum2 4 A.java" + dirs, "// 3 neg 4 A.java" + dirs,
                "// 4 neg2 4 A.java" + dirs, "// 5 max 4 B.java" + dirs, "// 6 max 4 C.java" + dirs,
                "// 7 sq 4 D.java" + dirs, "// 8 sq2 4 D.java" + dirs), listing);
        // Each function also gets its own file named by its id, headed by its listing line.
        assertEquals(Arrays.asList("// 7 sq 4 D.java" + dirs, "int sq(int a) {", "if (a < 0) a = 0 - a;",
                "int r = a * a;", "return r;", "}"), lines(system.src + "/v1_functions/7.java"));
        // v2 lists ten functions, including mul, mul2, sq and square.
        assertEquals(10, lines(system.src + "/v2_functions/v2_methods.txt").size());
    }

    @Test
    public void strictMappingReportsHowEachClassChanged() throws Exception {
        assertTrue(run(new PreprocessWorker("Preprocessing", (ok, msg) -> { })));
        assertTrue(run(new CloneMappingWorker("Mapping", (ok, msg) -> { })));
        assertEquals(MAPPING, lines(Configuration.getInstance().getShortReportFilePath("v1", "v2")));
    }

    @Test
    public void liberalMappingReportsHowEachClassChanged() throws Exception {
        system.settings("NiCad", "/tmp", "Java", "Function", "Consistent Renaming", "0.2", "Liberal");
        assertTrue(run(new PreprocessWorker("Preprocessing", (ok, msg) -> { })));
        assertTrue(run(new CloneMappingWorker("Mapping", (ok, msg) -> { })));
        String report = Configuration.getInstance().getShortReportFilePath("v1", "v2");
        assertTrue(report.endsWith("functions_consistent_Liberal_short_reportv1_v2.txt"));
        assertEquals(MAPPING, lines(report));
    }

    @Test
    public void unchangedSplitCarriesOnlyItsFirstClass() throws Exception {
        // the bridge e goes, so the class of v1 splits in two classes of unchanged functions
        SubjectSystem s = new SubjectSystem(new File(tmp.getRoot(), "S"), "v1", "v2");
        for (String v : new String[] { "v1", "v2" }) {
            String a = s.src + "/" + v + "/pkg/A.java";
            s.fragment(v, "functions", a, 3, "int p(int a) {", "a = a + 1;", "return a;", "}");
            s.fragment(v, "functions", a, 8, "int p2(int b) {", "b = b + 1;", "return b;", "}");
            if (v.equals("v1")) {
                s.fragment(v, "functions", a, 13, "int e(int c) {", "c = c + 2;", "return c;", "}");
            }
            s.fragment(v, "functions", a, 18, "int q(int d) {", "d = d * 2;", "return d;", "}");
            s.fragment(v, "functions", a, 23, "int q2(int e) {", "e = e * 2;", "return e;", "}");
        }
        s.cloneClass("v1", "functions", 1, 2, 3, 4, 5);
        s.cloneClass("v2", "functions", 1, 2);
        s.cloneClass("v2", "functions", 3, 4);
        s.writeDetectorOutput("consistent", "0.2");
        // Runs both modes on the same system; the first v2 class carries the v1 class as
        // no_change_true and the second is reported as appeared.
        for (String mode : new String[] { "Strict", "Liberal" }) {
            s.settings("NiCad", "/tmp", "Java", "Function", "Consistent Renaming", "0.2", mode);
            assertTrue(run(new PreprocessWorker("Preprocessing", (ok, msg) -> { })));
            assertTrue(run(new CloneMappingWorker("Mapping", (ok, msg) -> { })));
            // The mode string is the assertion message, so a failure names the mode that broke.
            assertEquals(mode, Arrays.asList("1 1 1 no_change_true n/a", "0 1 2 appeared n/a"),
                    lines(Configuration.getInstance().getShortReportFilePath("v1", "v2")));
        }
    }

    @Test
    public void typeClassificationFollowsTheCode() throws Exception {
        assertTrue(run(new PreprocessWorker("Preprocessing", (ok, msg) -> { })));
        assertTrue(run(new TypeClassifyWorker("Classifying", (ok, msg) -> { })));
        // The first line is the class count, then one type per class in class order: in v1 max is
        // the only Type-1, while sum, neg and sq are Type-2.
        assertEquals(Arrays.asList("4", "Type-2", "Type-2", "Type-1", "Type-2"), lines(system.src + "/reportType_v1.txt"));
        // In v2, neg and mul now differ by a line and become Type-3, and class 4, max, stays
        // Type-1.
        assertEquals(Arrays.asList("4", "Type-2", "Type-3", "Type-3", "Type-1"), lines(system.src + "/reportType_v2.txt"));
    }

    @Test
    public void stepsFailWhenTheirInputIsMissing() throws Exception {
        // Before any preprocessing, mapping and classification have no input and must return
        // false.
        assertFalse(run(new CloneMappingWorker("Mapping", (ok, msg) -> { })));
        assertFalse(run(new TypeClassifyWorker("Classifying", (ok, msg) -> { })));
        // Removing a detector file of v2 makes preprocessing itself return false.
        assertTrue(new File(system.src, "v2_functions-consistent.xml").delete());
        assertFalse(run(new PreprocessWorker("Preprocessing", (ok, msg) -> { })));
    }
}
