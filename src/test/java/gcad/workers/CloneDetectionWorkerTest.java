package gcad.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gcad.SubjectSystem;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Clone detection runs the runner script's lines with the detector stand-in of stubs/nicad.
 */
public class CloneDetectionWorkerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runnerScriptDetectsClonedMethodsPerVersion() throws Exception {
        SubjectSystem system = new SubjectSystem(new File(tmp.getRoot(), "R"), "v1", "v2");
        SubjectSystem.write(new File(system.src, "v1/pkg/A.java"), String.join("\n", "package pkg;", "class A {",
                "    int sum(int[] a) {", "        int s = 0;", "        for (int x : a) {", "            s += x;",
                "        }", "        return s;", "    }", "    int total(int[] b) {", "        int t = 0;",
                "        for (int y : b) {", "            t += y;", "        }", "        return t;", "    }",
                "    String name() {", "        return \"{\";", "    }", "}", ""));
        SubjectSystem.write(new File(system.src, "v2/pkg/A.java"), String.join("\n", "package pkg;", "class A {",
                "    int sum(int[] a) {", "        int s = 0;", "        for (int x : a) {", "            s += x;",
                "        }", "        return s;", "    }", "    void show(String m) {", "        if (m != null) {",
                "            System.out.println(m);", "        }", "    }", "}", ""));
        String versions = system.src.getAbsolutePath();
        SubjectSystem.write(new File(system.root, "nicad-runner-functions-consistentrename.sh"),
                "#!/bin/sh\n./nicad functions java " + versions + "/v1 consistent 0.3\n"
                        + "./nicad functions java " + versions + "/v2 consistent 0.3\n");
        String stubs = new File(System.getProperty("basedir"), "stubs/nicad").getAbsolutePath();
        system.settings("NiCad", stubs, "Java", "Function", "Consistent Renaming", "0.3", "Strict");

        CloneDetectionWorker worker = new CloneDetectionWorker("Clone detection", (ok, message) -> { });
        worker.execute();
        assertTrue(worker.get());

        String file = versions + "/v1/pkg/A.java";
        assertEquals("<clones>\n<class id=\"1\" nlines=\"7\" nfragments=\"2\">\n"
                + "<source file=\"" + file + "\" startline=\"3\" endline=\"9\" pcid=\"1\"></source>\n"
                + "<source file=\"" + file + "\" startline=\"10\" endline=\"16\" pcid=\"2\"></source>\n"
                + "</class>\n</clones>\n",
                system.read("v1_functions-consistent-clones/v1_functions-consistent-clones-0.3.xml"));
        assertTrue(system.read("v1_functions-consistent.xml").contains("int x1(int[] x2) {"));
        assertEquals("<clones>\n</clones>\n",
                system.read("v2_functions-consistent-clones/v2_functions-consistent-clones-0.3.xml"));
    }

    @Test
    public void detectionDrainsTheErrorStreamAndFailsWhenALineCannotRun() throws Exception {
        SubjectSystem system = new SubjectSystem(new File(tmp.getRoot(), "R"), "v1", "v2");
        // a detector that writes more progress to its error stream than a pipe holds
        File detector = new File(tmp.getRoot(), "detector/nicad");
        SubjectSystem.write(detector, "#!/bin/sh\nhead -c 200000 /dev/zero | tr '\\0' . >&2\n");
        detector.setExecutable(true);
        // the second line names a program the detector path lacks
        SubjectSystem.write(new File(system.root, "nicad-runner-functions-consistentrename.sh"),
                "./nicad functions java v1 consistent 0.3\n./NiCad functions java v2 consistent 0.3\n");
        system.settings("NiCad", detector.getParent(), "Java", "Function", "Consistent Renaming", "0.3", "Strict");

        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        try {
            CloneDetectionWorker worker = new CloneDetectionWorker("Clone detection", (ok, message) -> { });
            worker.execute();
            assertFalse(worker.get(60, TimeUnit.SECONDS));
        } finally {
            System.setErr(err);
        }
    }
}
