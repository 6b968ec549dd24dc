package gcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gcad.workers.PreprocessWorker;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FunctionPipelineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SubjectSystem system;

    @Before
    public void setUp() throws Exception {
        system = new SubjectSystem(new File(tmp.getRoot(), "R"), "v1", "v2");
        String f = tmp.getRoot() + "/R/versions/v1/pkg/A.java";
        system.fragment("v1", "functions", f, 3, "int sum(int a, int b) {", "int s = a + b;", "return s;", "}");
        system.fragment("v1", "functions", f, 8, "int sum2(int c, int d) {", "int t = c + d;", "return t;", "}");
        system.fragment("v1", "functions", f, 13, "int max(int a, int b) {", "if (a > b) return a;", "return b;", "}");
        system.cloneClass("v1", "functions", 1, 2);
        String g = tmp.getRoot() + "/R/versions/v2/pkg/A.java";
        system.fragment("v2", "functions", g, 3, "int sum(int a, int b) {", "int s = a + b + 1;", "return s;", "}");
        system.fragment("v2", "functions", g, 8, "int sum2(int c, int d) {", "int t = c + d + 1;", "return t;", "}");
        system.fragment("v2", "functions", g, 13, "int max(int a, int b) {", "if (a > b) return a;", "return b;", "}");
        system.cloneClass("v2", "functions", 1, 2);
        system.writeDetectorOutput("consistent", "0.3");
        system.settings("NiCad", "/tmp", "Java", "Function", "Consistent Renaming", "0.3", "Strict");
    }

    @Test
    public void preprocessingAndStrictMapping() throws Exception {
        PreprocessWorker worker = new PreprocessWorker("Preprocessing", (ok, msg) -> { });
        worker.execute();
        assertTrue(worker.get());
        System.out.println(system.read("v1_functions/v1_methods.txt"));
        System.out.println(system.read("v1_functions_fix.xml"));
        assertTrue(new MainClass().map("consistent"));
        System.out.println(system.read("functions_consistent_Strict_short_reportv1_v2.txt"));
    }
}
