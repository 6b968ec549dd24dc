package gcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gcad.config.Configuration;
import gcad.metrics.FixNiCadResultXmlFile;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The joins between the settings, the detector's files and the mappers. */
public class JoinsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Two versions of two functions with a loop each; functions and loops are clones, and both
     * change alike. The detector ran at threshold 0.2: there are no clone files at 0.3.
     */
    private SubjectSystem clonedLoopsAtThreshold02() throws Exception {
        SubjectSystem system = new SubjectSystem(new File(tmp.getRoot(), "R"), "v1", "v2");
        for (String v : new String[] { "v1", "v2" }) {
            String f = system.src + "/" + v + "/pkg/A.java";
            String factor = v.equals("v1") ? "2" : "3";
            for (String[] fn : new String[][] { { "load", "a", "3" }, { "save", "b", "12" } }) {
                int start = Integer.parseInt(fn[2]);
                system.fragment(v, "functions", f, start, "void " + fn[0] + "(int[] " + fn[1] + ") {", "    int s = 0;",
                        "    for (int i = 0; i < " + fn[1] + ".length; i++) {", "        s = s + " + fn[1] + "[i];",
                        "        s = s * " + factor + ";", "    }", "    total = s;", "}");
                system.fragment(v, "blocks", f, start + 2, "for (int i = 0; i < " + fn[1] + ".length; i++) {",
                        "        s = s + " + fn[1] + "[i];", "        s = s * " + factor + ";", "    }");
            }
            system.cloneClass(v, "functions", 1, 2);
            system.cloneClass(v, "blocks", 1, 2);
        }
        system.writeDetectorOutput("consistent", "0.2");
        return system;
    }

    @Test
    public void mainClassLiberalReadsTheClonesOfTheConfiguredThreshold() throws Exception {
        SubjectSystem system = clonedLoopsAtThreshold02();
        system.settings("NiCad", "/tmp", "Java", "Function", "Consistent Renaming", "0.2", "Liberal");
        List<String> shown = SubjectSystem.answeringDialogs(() -> {
            assertTrue(new PreProcessor().preProcessFunction("consistent"));
            assertTrue(new MainClassLiberal().map("consistent"));
        });
        assertEquals(Arrays.asList(), shown);
        assertEquals("1 1 1 consistent_change same\n", system.read("functions_consistent_Liberal_short_reportv1_v2.txt"));
    }

    @Test
    public void blockGenLiberalReadsTheClonesOfTheConfiguredThresholdAndWritesTheShortReport() throws Exception {
        SubjectSystem system = clonedLoopsAtThreshold02();
        system.settings("NiCad", "/tmp", "Java", "Block", "Consistent Renaming", "0.2", "Liberal");
        List<String> shown = SubjectSystem.answeringDialogs(() -> {
            assertTrue(new PreProcessor().preProcessFunction("consistent"));
            assertTrue(new BlockPreProcessor().preProcessBlock("consistent"));
            assertTrue(new BlockGenLiberal().mapBlock("consistent"));
        });
        assertEquals(Arrays.asList(), shown);
        assertEquals("1 1 1 consistent_change same\n", system.read("blocks_consistent_Liberal_short_reportv1_v2.txt"));
    }

    @Test
    public void settingsLanguageCLoadsWithoutAnError() throws Exception {
        SubjectSystem system = new SubjectSystem(new File(tmp.getRoot(), "R"), "v1", "v2");
        system.settings("NiCad", "/tmp", "C", "Function", "Consistent Renaming", "0.3", "Strict");
        String[] language = new String[1];
        List<String> shown = SubjectSystem.answeringDialogs(() -> language[0] = Configuration.getInstance().getLanguage());
        assertEquals(Arrays.asList(), shown);
        assertEquals("c", language[0]);
    }

    /**
     * gamma, the last function of v1, is renamed delta (last in v2) with a similar body. Its clone
     * class {alpha, gamma} is followed only through it: alpha keeps its name but leaves the class,
     * so the class would be reported disappeared (and {omega, delta} appeared) if gamma stayed unmapped.
     */
    @Test
    public void renamedLastFunctionIsMappedAndItsCloneClassFollowed() throws Exception {
        SubjectSystem system = new SubjectSystem(new File(tmp.getRoot(), "R"), "v1", "v2");
        String f = system.src + "/v1/pkg/A.java";
        system.fragment("v1", "functions", f, 3, "int alpha(int a) {", "int r = a * 2;", "return r + 1;", "}");
        system.fragment("v1", "functions", f, 8, "int beta(int c) {", "if (c > 0) c = -c;", "return c;", "}");
        system.fragment("v1", "functions", f, 13, "int gamma(int b) {", "int s = b * 2;", "return s + 1;", "}");
        system.cloneClass("v1", "functions", 1, 3);
        String g = system.src + "/v2/pkg/A.java";
        system.fragment("v2", "functions", g, 3, "int alpha(int a) {", "return a;", "}");
        system.fragment("v2", "functions", g, 7, "int beta(int c) {", "if (c > 0) c = -c;", "return c;", "}");
        system.fragment("v2", "functions", g, 12, "int omega(int d) {", "int t = d * 2;", "return t + 1;", "}");
        system.fragment("v2", "functions", g, 17, "int delta(int b) {", "int s = b * 2;", "return s + 1;", "}");
        system.cloneClass("v2", "functions", 3, 4);
        system.writeDetectorOutput("consistent", "0.3");
        system.settings("NiCad", "/tmp", "Java", "Function", "Consistent Renaming", "0.3", "Strict");
        List<String> shown = SubjectSystem.answeringDialogs(() -> {
            assertTrue(new PreProcessor().preProcessFunction("consistent"));
            assertTrue(FixNiCadResultXmlFile.getInstance().fixAllNicadResultFiles());
            assertTrue(new MainClass().map("consistent"));
        });
        assertEquals(Arrays.asList(), shown);
        assertEquals("1 1 1 inconsistent_change same\n", system.read("functions_consistent_Strict_short_reportv1_v2.txt"));
    }
}
