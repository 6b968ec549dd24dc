/*
 * Drives the block-granularity pipeline on a two-version system built under a temporary folder.
 * setUp writes function and block fragments, clone classes, detector output and NiCad settings.
 * Most tests then run the preprocessing worker, and the mapping tests also run the mapping worker
 * afterwards, through FunctionPipelineTest.run, and compare the files written with expected lines.
 * Two tests bypass the workers. One deletes the v2 block file and calls BlockPreProcessor directly
 * while dialogs are answered. The other feeds hand-written XML to BlockClassifer to check the
 * offset of a block that starts above its function.
 */
package gcad;

import static gcad.FunctionPipelineTest.lines;
import static gcad.FunctionPipelineTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gcad.config.Configuration;
import gcad.workers.CloneMappingWorker;
import gcad.workers.PreprocessWorker;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.NodeList;

/**
 * Block granularity, consistent renaming, threshold 0.2, two versions. Blocks are the function
 * bodies and the if bodies inside them. From v1 to v2 the if bodies of sum and sum2 change alike,
 * so class 1 (the bodies of sum and sum2) and class 2 (their if bodies) change consistently, and
 * class 3 (max in B and C) stays but gains the copy of max that v2 adds in D.
 */
public class BlockPipelineTest {
    /**
     * Both the strict and the liberal test compare their report with these lines, so the two modes
     * must agree on this system. Each line starts with a v1 class id and ends with the change kind
     * and whether the class kept its size ("same") or gained fragments ("added").
     */
    private static final List<String> MAPPING = Arrays.asList(
            "1 1 1 consistent_change same",
            "2 1 2 consistent_change same",
            "3 1 3 no_change added");

    /**
     * Rooted in /tmp, which is also the path passed to settings; the temporary folder's own name
     * shows up at the end of the listing lines checked below.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder(new File("/tmp"));
    private SubjectSystem system;

    @Before
    public void setUp() throws Exception {
        // The subject system lives in tmp/R with versions v1 and v2.
        system = new SubjectSystem(new File(tmp.getRoot(), "R"), "v1", "v2");
        for (String v : new String[] { "v1", "v2" }) {
            String a = system.src + "/" + v + "/pkg/A.java";
            // Only v2 appends " & 1" to the assignment inside each if, so both if bodies, and with
            // them both function bodies, change the same way, while max stays as it is.
            String one = v.equals("v2") ? " & 1;" : ";";
            String[] sum = { "int sum(int a, int b) {", "if (a > 0) {", "a = a + b" + one, "}", "return a;", "}" };
            String[] sum2 = { "int sum2(int c, int d) {", "if (c > 0) {", "c = c + d" + one, "}", "return c;", "}" };
            String[] max = { "int max(int a, int b) {", "if (a > b) return a;", "return b;", "}" };
            // Every fragment is written under both granularities, because block mapping maps the
            // functions first; only the blocks granularity also gets the if bodies.
            for (String gran : new String[] { "functions", "blocks" }) {
                system.fragment(v, gran, a, 3, sum);
                if (gran.equals("blocks")) {
                    system.fragment(v, gran, a, 4, Arrays.copyOfRange(sum, 1, 4));
                }
                system.fragment(v, gran, a, 10, sum2);
                if (gran.equals("blocks")) {
                    system.fragment(v, gran, a, 11, Arrays.copyOfRange(sum2, 1, 4));
                }
                system.fragment(v, gran, system.src + "/" + v + "/pkg/B.java", 3, max);
                system.fragment(v, gran, system.src + "/" + v + "/pkg/C.java", 3, max);
                // D.java exists only in v2, so its max becomes block 7 there, the fragment that
                // class 3 gains.
                if (v.equals("v2")) {
                    system.fragment(v, gran, system.src + "/" + v + "/pkg/D.java", 3, max);
                }
            }
            // Block ids follow the order of the fragment calls: 1 is sum, 2 its if body, 3 is
            // sum2, 4 its if body, 5 and 6 the max copies in B and C.
            system.cloneClass(v, "blocks", 1, 3);
            system.cloneClass(v, "blocks", 2, 4);
        }
        system.cloneClass("v1", "blocks", 5, 6);
        // In v2 the max class also holds block 7, the copy in D, which the mapping reports as
        // "no_change added".
        system.cloneClass("v2", "blocks", 5, 6, 7);
        // Written with the same renaming and threshold, consistent and 0.2, as the settings on the
        // next line.
        system.writeDetectorOutput("consistent", "0.2");
        system.settings("NiCad", "/tmp", "Java", "Block", "Consistent Renaming", "0.2", "Strict");
    }

    @Test
    public void preprocessingWritesFixedFilesAndListings() throws Exception {
        // The callback is ignored; the worker's own Boolean result is what counts.
        assertTrue(run(new PreprocessWorker("Preprocessing", (ok, msg) -> { })));

        NodeList original = new Utility().getNodeList(new File(system.src, "v1_blocks_fix.xml"));
        NodeList renamed = new Utility().getNodeList(new File(system.src, "v1_blocks-consistent_fix.xml"));
        // Six blocks in v1: two function bodies, two if bodies and two max functions.
        assertEquals(6, original.getLength());
        // item(3) is the fourth block, the if body of sum2. The renamed file replaces identifiers
        // in order of first use, so c becomes x1 and d becomes x2.
        assertEquals("if (c > 0) {\nc = c + d;\n}", original.item(3).getFirstChild().getTextContent().trim());
        assertEquals("if (x1 > 0) {\nx1 = x1 + x2;\n}", renamed.item(3).getFirstChild().getTextContent().trim());
        Configuration config = Configuration.getInstance();
        // For v2 the file from getFixedNicadResultFilePath must hold exactly the same lines as the
        // raw NiCad result.
        assertEquals(lines(config.getNicadResultFilePath("v2")), lines(config.getFixedNicadResultFilePath("v2")));

        // The directories enclosing A.java, listed from the innermost outward, end with the
        // temporary folder's name.
        String dirs = " pkg v1 versions R " + tmp.getRoot().getName() + " ";
        // One comment line per block in id order, giving the id, the word the fragment opens with
        // (if for the if bodies), a number, the file and the directories.
        assertEquals(Arrays.asList("// 1 sum 4 A.java" + dirs, "// 2 if 4 A.java" + dirs, "// 3 sum2 4 A.java" + dirs,
                "// 4 if 4 A.java" + dirs, "// 5 max 4 B.java" + dirs, "// 6 max 4 C.java" + dirs),
                lines(system.src + "/v1_blocks/v1_blocks.txt"));
        // the block mappers map the functions first
        assertEquals(4, lines(system.src + "/v1_functions/v1_methods.txt").size());
        // The function-level XML of v2 is also produced during block preprocessing.
        assertTrue(new File(system.src, "v2_functions_fix.xml").isFile());
    }

    @Test
    public void strictMappingReportsHowEachClassChanged() throws Exception {
        assertTrue(run(new PreprocessWorker("Preprocessing", (ok, msg) -> { })));
        assertTrue(run(new CloneMappingWorker("Mapping", (ok, msg) -> { })));
        // The strict report path comes from the configuration set in setUp.
        assertEquals(MAPPING, lines(Configuration.getInstance().getShortReportFilePath("v1", "v2")));
        // The v2 text of sum's if body, with " & 1", must appear in the genealogy file.
        assertTrue(genealogyText("Strict").contains("a = a + b & 1;\n"));
    }

    @Test
    public void blockPreprocessingFailsWhenAVersionHasNoBlocks() throws Exception {
        // Without the v2 block file, block preprocessing has to report failure instead of going
        // on.
        new File(system.src, "v2_blocks.xml").delete();
        boolean[] ok = { true };
        // A one-element array holds the result, because the lambda cannot assign a local variable;
        // answeringDialogs answers any dialog the preprocessor shows.
        SubjectSystem.answeringDialogs(() -> ok[0] = new BlockPreProcessor().preProcessBlock("consistent"));
        assertFalse(ok[0]);
    }

    @Test
    public void aBlockStartingBeforeItsFunctionGetsOffsetZero() throws Exception {
        // Both files are written inside tmp, so they go away with it.
        File functions = tmp.newFile("f.xml"), blocks = tmp.newFile("b.xml");
        SubjectSystem.write(functions, "<s><source file=\"A.java\" startline=\"10\" endline=\"20\">f</source></s>");
        SubjectSystem.write(blocks, "<s><source file=\"A.java\" startline=\"8\" endline=\"14\">b</source></s>");
        // Key 1 holds the blocks matched to the only function. The start difference 8 - 10 = -2
        // would be negative, and the expected offset is 0.
        Map<Integer, List<Block>> byFunction = new BlockClassifer().ClassifyBlocks(new Utility().getNodeList(functions),
                new Utility().getNodeList(blocks));
        assertEquals(0, byFunction.get(1).get(0).getRelDis());
    }

    @Test
    public void liberalMappingReportsHowEachClassChanged() throws Exception {
        // The mode is the last settings argument; switching it to Liberal changes the report file
        // name checked below.
        system.settings("NiCad", "/tmp", "Java", "Block", "Consistent Renaming", "0.2", "Liberal");
        assertTrue(run(new PreprocessWorker("Preprocessing", (ok, msg) -> { })));
        assertTrue(run(new CloneMappingWorker("Mapping", (ok, msg) -> { })));
        String report = Configuration.getInstance().getShortReportFilePath("v1", "v2");
        // The report name carries granularity, renaming, mode and the two versions.
        assertTrue(report.endsWith("blocks_consistent_Liberal_short_reportv1_v2.txt"));
        assertEquals(MAPPING, lines(report));
        assertTrue(genealogyText("Liberal").contains("a = a + b & 1;\n"));
    }

    /** The text of the v1 to v2 genealogy file the block mapper writes in mode. */
    private String genealogyText(String mode) throws Exception {
        // Each mode writes its genealogies into its own directory under the system root, one XML
        // file per pair of versions.
        File file = new File(system.root, "Block_Clones_Detail_Mappings_" + mode + "_Mode/v1_v2.xml");
        return Utility.parse(file).getDocumentElement().getTextContent();
    }
}
