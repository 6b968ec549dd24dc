/*
 * Builds a three-version function system in setUp. It runs preprocessing, result-file processing,
 * mapping and type classification directly, inside answeringDialogs, in the order each step needs
 * its predecessor's files, and requires that every step succeeds without showing any dialog. The
 * console tools ConstructGenFunction and ChangeGenerator then read the short reports and
 * reportType files this leaves behind. Their printed output or written files are checked. One test
 * first overwrites the v1-to-v2 short report to feed them a no_change_true step.
 */
package gcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gcad.config.Configuration;
import gcad.metrics.FixNiCadResultXmlFile;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console tools that read the function mapping's short reports, on three versions: a Type-2
 * class of two functions changes consistently from v1 to v2, then gains a third, slightly
 * different fragment (Type-3) in v3.
 */
public class ConsoleToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SubjectSystem system;

    @Before
    public void setUp() throws Exception {
        system = new SubjectSystem(new File(tmp.getRoot(), "R"), "v1", "v2", "v3");
        for (String v : new String[] { "v1", "v2", "v3" }) {
            String f = system.src + "/" + v + "/pkg/A.java";
            // v2 and v3 both add " + 1" to sum and add, so class {1, 2} changes consistently from
            // v1 to v2 and not at all from v2 to v3; max never changes.
            String plus = v.equals("v1") ? "" : " + 1";
            system.fragment(v, "functions", f, 3, "int sum(int a, int b) {", "int s = a + b" + plus + ";", "return s;", "}");
            system.fragment(v, "functions", f, 8, "int add(int c, int d) {", "int t = c + d" + plus + ";", "return t;", "}");
            system.fragment(v, "functions", f, 13, "int max(int a, int b) {", "if (a > b) return a;", "return b;", "}");
        }
        system.cloneClass("v1", "functions", 1, 2);
        system.cloneClass("v2", "functions", 1, 2);
        String f = system.src + "/v3/pkg/A.java";
        // Fragment 4 of v3, plus, has the extra line "u = u * 1;", so the class {1, 2, 4} it joins
        // is expected to be Type-3.
        system.fragment("v3", "functions", f, 18, "int plus(int e, int g) {", "int u = e + g + 1;", "u = u * 1;", "return u;",
                "}");
        system.cloneClass("v3", "functions", 1, 2, 4);
        system.writeDetectorOutput("consistent", "0.3");
        system.settings("NiCad", "/tmp", "Java", "Function", "Consistent Renaming", "0.3", "Strict");
        // Each step returns true on success, and the list of dialogs shown must stay empty.
        List<String> shown = SubjectSystem.answeringDialogs(() -> {
            assertTrue(new PreProcessor().preProcessFunction("consistent"));
            assertTrue(FixNiCadResultXmlFile.getInstance().fixAllNicadResultFiles());
            assertTrue(new MainClass().map("consistent"));
            assertTrue(TypeChecker.classifyType(system.root.getPath(), "consistent", "functions"));
        });
        assertEquals(Arrays.asList(), shown);
    }

    @Test
    public void constructGenFunctionFollowsTheGenealogyWithItsTypes() throws Exception {
        // printedBy collects what main writes to standard output.
        String printed = SubjectSystem.printedBy(() -> ConstructGenFunction.main(new String[0]));
        // the genealogy, step by step with the types read from every version's reportType file
        assertTrue(printed, printed.contains(
                "1 Type-2(v1) consistent_change same\t1 Type-2(v2) no_change added\t---> CCG---> ADD 1 Type-3(v3)"));
        assertTrue(printed, printed.contains("CONSISTENT CHANGE : 1"));
    }

    @Test
    public void consoleToolsCountAnUnchangedSplit() throws Exception {
        // Replaces the whole v1-to-v2 short report with a single no_change_true step.
        SubjectSystem.write(new File(Configuration.getInstance().getShortReportFilePath("v1", "v2")),
                "1 1 1 no_change_true n/a\n");
        String printed = SubjectSystem.printedBy(() -> ConstructGenFunction.main(new String[0]));
        assertTrue(printed, printed.contains("NO_CHANGE_TRUE : 1"));
        ChangeGenerator.main(new String[0]);
        // That step yields the genealogy type NCG with "n/a" for v2.
        assertEquals("1 NCG n/a\n", system.read("v2_gen_type.txt"));
    }

    @Test
    public void changeGeneratorWritesTheGenealogyTypesOfEveryVersion() throws Exception {
        ChangeGenerator.main(new String[0]);
        // v1 only starts the genealogy; the consistent_change same step gives CCG SAME in v2, and
        // the step that adds plus gives CCG ADD in v3.
        assertEquals("1 appeared n/a\n", system.read("v1_gen_type.txt"));
        assertEquals("1 CCG SAME\n", system.read("v2_gen_type.txt"));
        assertEquals("1 CCG ADD\n", system.read("v3_gen_type.txt"));
        assertTrue(system.read("v3_gen_type_detail.txt").startsWith("v1 1 consistent_change same v2 1 no_change added v3 1 "));
        assertTrue(new File(system.src, "split_report_v2.txt").exists());
    }
}
