package gcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The block paths of the main window for CCFinder and iClone on three versions. A clone class of
 * two loop blocks: v1 -> v2 both functions are renamed and rewritten (so no function maps, and
 * only the second block pass, by file name, can follow the blocks), both loops change alike;
 * v2 -> v3 nothing changes but a third function with the same loop joins the class.
 */
public class CCFinderAndIClonePathTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SubjectSystem system;
    private JFrame frame;

    @Before
    public void setUp() throws Exception {
        system = new SubjectSystem(new File(tmp.getRoot(), "R"), "v1", "v2", "v3");
        add("v1", 3, loop("void load(int[] a) {", "0", "a", "2", "total = s;"));
        add("v1", 12, loop("void save(int[] b) {", "0", "b", "2", "total = s;"));
        system.cloneClass("v1", "blocks", 1, 2);
        for (String v : new String[] { "v2", "v3" }) {
            add(v, 3, loop("int read(int[] a, int k) {", "k", "a", "3", "return s;"));
            add(v, 12, loop("int write(int[] b, int k) {", "k", "b", "3", "return s;"));
        }
        system.cloneClass("v2", "blocks", 1, 2);
        add("v3", 21, loop("int merge(int[] c, int k) {", "k", "c", "3", "return s;"));
        system.cloneClass("v3", "blocks", 1, 2, 3);
        detect("v1", "v2", "v3");
        frame = new JFrame();
    }

    /** Writes the detector's output of the system, with the CCFinder and iClone block files. */
    private void detect(String... versions) throws Exception {
        system.writeDetectorOutput("consistent", "0.3");
        for (String v : versions) {
            String key = v + "_blocks";
            system.writeFragments(key, v + "-cc_blocks.xml", "consistent");
            system.writeFragments(key, v + "-orig_blocks.xml", "");
            String clones = v + "_blocks-consistent-clones-";
            system.writeClones(key, new File(system.src, clones + "cc/" + clones + "cc.xml"));
            system.writeFixedFragments(key, v + "-RCF_blocks_fix.xml", "");
            system.writeClones(key, new File(system.src, clones + "RCF/" + clones + "RCF.xml"));
        }
    }

    @After
    public void tearDown() {
        frame.dispose();
    }

    private static String[] loop(String header, String init, String array, String factor, String last) {
        return new String[] { header, "    int s = " + init + ";", "    for (int i = 0; i < " + array + ".length; i++) {",
                "        s = s + " + array + "[i];", "        s = s * " + factor + ";", "    }", "    " + last, "}" };
    }

    /** A function and, as a block, its loop. */
    private void add(String version, int startLine, String[] code) {
        String file = system.src + "/" + version + "/pkg/A.java";
        system.fragment(version, "functions", file, startLine, code);
        system.fragment(version, "blocks", file, startLine + 2, Arrays.copyOfRange(code, 2, 6));
    }

    private String[] lines(String pathInSrc) throws Exception {
        return system.read(pathInSrc).trim().split("\n");
    }

    /** Preprocesses and maps the system on the CCFinder path, as the main window does; returns the dialogs shown. */
    private List<String> mapOnCCFinderPath() throws Exception {
        system.settings("CCFinder", "/tmp", "Java", "Block", "Consistent Renaming", "0.3", "Strict");
        return SubjectSystem.answeringDialogs(() -> {
            assertTrue(new PreProcessor().preProcessFunction("consistent"));
            new CCFinderPreProcessor().preProcessBlock(frame);
            new CCFinderGen().mapBlock(frame, "consistent");
        });
    }

    @Test
    public void ccFinderPathMapsThreeVersionsAndConstructGenCCFollowsTheGenealogy() throws Exception {
        List<String> shown = mapOnCCFinderPath();
        assertShown(shown, "Completed successfully", "Successfully Completed!!!");
        assertTrue(system.read("v3-cc_blocks/v3_blocks.txt").startsWith("// 1 for "));
        // neither function of v1 keeps its name: both stay unmapped, the last one included
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(lines("unmapped_report_v1.txt")));
        assertEquals(Arrays.asList("1 1 1 consistent_change same"), Arrays.asList(lines("block-short_report-ccv1_v2.txt")));
        assertEquals(Arrays.asList("1 1 1 no_change added"), Arrays.asList(lines("block-short_report-ccv2_v3.txt")));
        assertTrue(system.read("summary-block-report-ccv2_v3.txt").contains("Snippet Added : 1"));

        String printed = SubjectSystem.printedBy(() -> ConstructGenCC.main(new String[0]));
        assertTrue(printed, printed.contains("---> CCG---> ADD"));
        assertTrue(printed, printed.contains("GEN : 1"));
        assertTrue(new File(system.src, "block-split_report-cc_v2.txt").exists());
    }

    @Test
    public void iClonePathMapsThreeVersionsFollowingBlocksByFileName() throws Exception {
        system.settings("iClone", "/tmp", "Java", "Block", "Consistent Renaming", "0.3", "Strict");
        List<String> shown = SubjectSystem.answeringDialogs(() -> {
            assertTrue(new PreProcessor().preProcessFunction("consistent"));
            new RCFGen().mapBlock(frame);
        });
        assertShown(shown, "Successfully Completed!!!");
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(lines("unmapped_report_v1.txt")));
        // the blocks of v1 are followed only through the second pass (same file name)
        assertEquals(Arrays.asList("1 1 1 consistent_change same"), Arrays.asList(lines("block-short_report-RCFv1_v2.txt")));
        assertEquals(Arrays.asList("1 1 1 no_change added"), Arrays.asList(lines("block-short_report-RCFv2_v3.txt")));
        assertTrue(system.read("summary-block-report-RCFv1_v2.txt").contains("Consistent : 1"));
        assertTrue(system.read("summary-block-report-RCFv2_v3.txt").contains("Snippet Added : 1"));
        assertFalse(new File(system.src, "summary-block-report-ccv1_v2.txt").exists());
    }

    @Test
    public void aMissingFileIsReportedAndNeitherStopsTheOtherVersionsNorShowsAsSuccess() throws Exception {
        system.settings("CCFinder", "/tmp", "Java", "Block", "Consistent Renaming", "0.3", "Strict");
        assertTrue(new File(system.src, "v2-cc_blocks.xml").delete());
        List<String> shown = SubjectSystem.answeringDialogs(() -> {
            assertTrue(new PreProcessor().preProcessFunction("consistent"));
            new CCFinderPreProcessor().preProcessBlock(frame);
        });
        assertShown(shown, "Error in fixing", "Error in reading", "Completed successfully");
        assertTrue(system.read("v3-cc_blocks/v3_blocks.txt").startsWith("// 1 for "));

        assertTrue(new File(system.src, "v3_functions/v3_methods.txt").delete());
        shown = SubjectSystem.answeringDialogs(() -> new RCFGen().mapBlock(frame));
        assertShown(shown, "Please Pre-process first !!!");
        assertFalse(new File(system.src, "block-short_report-RCFv2_v3.txt").exists());
    }

    /**
     * v1 -> v2: run of A.java is renamed runAll while an unlike run appears in C.java; calc keeps
     * its block, which v2 holds twice, first from two lines before calc.
     */
    @Test
    public void ccFinderPathLeavesAnUnlikeNamesakeToTheNameChangePassAndKeepsABlockAtItsOffset() throws Exception {
        system = new SubjectSystem(new File(tmp.getRoot(), "S"), "v1", "v2");
        String a1 = system.src + "/v1/pkg/A.java", a2 = system.src + "/v2/pkg/A.java";
        String[] run = { "int run(int[] a) {", "int r = 0;", "while (r < a.length) {", "r = r + a[r];", "}", "return r;", "}" };
        String[] trim = { "int run(String x) {", "x = x.trim();", "System.out.println(x);", "return x.length();", "}" };
        String[] calc = { "int calc(int[] c) {", "int s = 0;", "for (int i = 0; i < c.length; i++) {", "s = s + c[i];", "}",
                "return s;", "}" };
        String[] block = { "s = s + c[i];", "s = s * 2;", "s = s - 1;" };
        system.fragment("v1", "functions", a1, 3, run);
        system.fragment("v1", "functions", system.src + "/v1/pkg/B.java", 3, trim);
        system.fragment("v1", "functions", a1, 30, calc);
        system.fragment("v1", "blocks", a1, 30, block);
        system.fragment("v2", "functions", system.src + "/v2/pkg/B.java", 3, trim);
        system.fragment("v2", "functions", system.src + "/v2/pkg/C.java", 3, "int run(double q) {", "double w = q / 7.0;",
                "return (int) w;", "}");
        run[0] = "int runAll(int[] a) {";
        system.fragment("v2", "functions", a2, 3, run);
        system.fragment("v2", "functions", a2, 30, calc);
        system.fragment("v2", "blocks", a2, 28, block);
        system.fragment("v2", "blocks", a2, 31, block);
        detect("v1", "v2");
        mapOnCCFinderPath();
        assertEquals(Arrays.asList("1"), Arrays.asList(lines("unmapped_report_v1.txt")));
        assertEquals(Arrays.asList("1 3", "2 1", "3 4"), Arrays.asList(lines("fucntion_map_v1_v2_functions-cc.txt")));
        // both blocks of v2 score alike: the one at calc's start, like the block of v1, is kept
        assertEquals(Arrays.asList("1 1"), Arrays.asList(lines("fucntion_map_v1-cc_v2-cc_blocks-cc.txt")));
    }

    /** A class of four loops splits in two: both paths follow the first target and list only the other as appeared. */
    @Test
    public void theFollowedSplitTargetIsNotAlsoReportedAsAppeared() throws Exception {
        system = new SubjectSystem(new File(tmp.getRoot(), "S"), "v1", "v2");
        for (String v : new String[] { "v1", "v2" }) {
            for (int f = 0; f < 4; f++) {
                String factor = v.equals("v2") && f > 1 ? "3" : "2";
                add(v, 3 + 10 * f, loop("void f" + f + "(int[] a) {", "0", "a", factor, "total = s;"));
            }
        }
        system.cloneClass("v1", "blocks", 1, 2, 3, 4);
        system.cloneClass("v2", "blocks", 1, 2);
        system.cloneClass("v2", "blocks", 3, 4);
        detect("v1", "v2");
        mapOnCCFinderPath();
        SubjectSystem.answeringDialogs(() -> new RCFGen().mapBlock(frame));
        List<String> split = Arrays.asList("1 2 1 2 inconsistent_change n/a", "0 1 2 appeared n/a");
        assertEquals(split, Arrays.asList(lines("block-short_report-ccv1_v2.txt")));
        assertEquals(split, Arrays.asList(lines("block-short_report-RCFv1_v2.txt")));
    }

    /** Exactly these dialogs were shown, in this order. */
    private static void assertShown(List<String> shown, String... messages) {
        assertEquals(shown.toString(), messages.length, shown.size());
        for (int i = 0; i < messages.length; i++) {
            assertTrue(shown.toString(), shown.get(i).startsWith(messages[i]));
        }
    }
}
