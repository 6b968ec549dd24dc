/*
 * Checks the rules the jobs rest on, one behaviour per test: line similarity and change counts,
 * fixing of extracted fragment files, filling in a clone's missing line numbers, clone class
 * lookups, the change pattern of two clones, the LCS diff and method-name extraction. File-based
 * tests build their input with SubjectSystem inside the per-test temporary folder and then read
 * back what the code under test wrote. In-memory tests pass line arrays straight in. The
 * calculator ts is shared by the two similarity tests and holds no setup of its own.
 */
package gcad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gcad.metrics.CodeFragment;
import gcad.metrics.FixNiCadResultXmlFile;
import gcad.metrics.FragmentsXmlFileParser;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.NodeList;

/**
 * The rules the jobs rest on: line similarity, fixing of extracted fragments, clone class
 * lookups and the change pattern of two clones.
 */
public class RulesTest {
    /**
     * Gives each test a fresh empty folder, deleted after the test, so written files never leak
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final TextSimilarityCalculator ts = new TextSimilarityCalculator();

    @Test
    public void textSimIsCommonLinesOverLongerFragment() {
        String[] a = { "int f() {", "  return 1;", "}" };
        // The second fragment has no indentation and has trailing spaces, yet scores 1.0, so lines
        // match once surrounding whitespace is dropped.
        assertEquals(1.0, ts.textSim(a, new String[] { "int f() {", "return 1;   ", "}" }), 0.0);
        // Two of three lines match, giving 2/3.
        assertEquals(2.0 / 3, ts.textSim(a, new String[] { "int f() {", "return 2;", "}" }), 1e-9);
        // Four lines against three, with three in common: 3 / max(3, 4) = 0.75; this also covers
        // the List overload.
        assertEquals(0.75, ts.textSim(Arrays.asList(a), Arrays.asList("int f() {", "int x;", "return 1;", "}")), 1e-9);
        // An empty fragment shares no line, so the result is 0 / 3 = 0.
        assertEquals(0.0, ts.textSim(a, new String[0]), 0.0);
    }

    @Test
    public void textSimPatternCountsRemovedAndAddedLines() {
        String[] old = { "a", "b", "c", "d" };
        // Going from a b c d to a x y c d removes one line (b) and adds two (x, y), giving
        // {removed, added} = {1, 2}.
        assertArrayEquals(new double[] { 1, 2 }, ts.textSimPattern(old, new String[] { "a", "x", "y", "c", "d" }), 0.0);
        assertArrayEquals(new double[] { 0, 0 }, ts.textSimPattern(old, old), 0.0);
    }

    @Test
    public void fixingEscapesCodeAndKeepsFragmentsWhole() throws Exception {
        SubjectSystem system = new SubjectSystem(tmp.getRoot(), "v1");
        // Both fragments hold <, > and & characters that are not legal raw text in XML, so the
        // fixer must escape them.
        system.fragment("v1", "functions", "p/A.java", 1, "boolean f(int a) {", "return a < 1 && a > -3;", "}");
        system.fragment("v1", "functions", "p/A.java", 5, "String g() {", "return \"<source>\";", "}");
        // With no renaming and no clone classes, this writes v1_functions.xml as bare source
        // elements with unescaped code and no root element.
        system.writeDetectorOutput("", "0.3");
        new FixXMLData().fixConsistentFile(system.src.getPath(), "v1", "functions", "");

        File fixed = new File(system.src, "v1_functions_fix.xml");
        NodeList nodes = new Utility().getNodeList(fixed);
        // Both fragments survive as two whole nodes, and the parsed text is the original code
        // again.
        assertEquals(2, nodes.getLength());
        assertEquals("boolean f(int a) {\nreturn a < 1 && a > -3;\n}", nodes.item(0).getFirstChild().getTextContent().trim());
        assertEquals("5", nodes.item(1).getAttributes().getNamedItem("startline").getNodeValue());

        // The StAX parser reads the same fixed file back into line lists, numbering fragments from
        // 1, so the second one has id 2.
        List<CodeFragment> fragments = new FragmentsXmlFileParser().parseWithSTAX(fixed.getPath());
        assertEquals(Arrays.asList("String g() {", "return \"<source>\";", "}"), fragments.get(1).getSourceCodeLines());
        assertEquals(2, fragments.get(1).getFragmentId());
    }

    @Test
    public void originalFragmentsFollowTheRenamedOrder() throws Exception {
        SubjectSystem system = new SubjectSystem(tmp.getRoot(), "v1");
        system.fragment("v1", "functions", "p/A.java", 1, "int f(int a) {", "return a;", "}");
        system.fragment("v1", "functions", "p/A.java", 5, "int g(int b) {", "return b;", "}");
        system.writeFragments("v1_functions", "v1_functions.xml", "");
        SubjectSystem.write(new File(system.src, "v1_functions-blind.xml"),
                "<source file=\"p/A.java\" startline=\"5\" endline=\"7\">\nx x(x x) {\nreturn x;\n}\n</source>\n"
                        + "<source file=\"p/A.java\" startline=\"1\" endline=\"3\">\nx x(x x) {\nreturn x;\n}\n</source>\n");
        FixXMLData fixer = new FixXMLData();
        fixer.fixConsistentFile(system.src.getPath(), "v1", "functions", "blind");
        // Both fixes run in this order before the check below.
        fixer.fixOriginalFile(system.src.getPath(), "v1", "functions", "blind");

        NodeList original = new Utility().getNodeList(new File(system.src, "v1_functions_fix.xml"));
        // The fixed original file follows the blind file's order: g (startline 5) comes first,
        // then f.
        assertTrue(original.item(0).getFirstChild().getTextContent().contains("int g(int b)"));
        assertTrue(original.item(1).getFirstChild().getTextContent().contains("int f(int a)"));
    }

    @Test
    public void fixingComputesTheMissingLineOfAClone() throws Exception {
        // Writes settings.txt and drops the singletons, so getInstance below builds a fresh fixer.
        new SubjectSystem(tmp.getRoot(), "v1").settings("NiCad", "/tmp", "Java", "Function", "No Renaming", "0.3", "Strict");
        File raw = tmp.newFile("clones.xml");
        File fixed = new File(tmp.getRoot(), "clones_fix.xml");
        // Each fragment of the 7-line class is missing one bound: the first has endline -1, the
        // second startline -1.
        SubjectSystem.write(raw, "<clones>\n<class id=\"1\" nlines=\"7\" nfragments=\"2\">\n"
                + "<source file=\"p/A.java\" startline=\"3\" endline=\"-1\" pcid=\"1\"></source>\n"
                + "<source file=\"p/A.java\" startline=\"-1\" endline=\"16\" pcid=\"2\"></source>\n</class>\n</clones>\n");
        assertTrue(FixNiCadResultXmlFile.getInstance().fixNicadResultFile(raw.getPath(), fixed.getPath()));
        // Missing bounds come from nlines: 3 + 7 - 1 = 9 and 16 - 7 + 1 = 10. Every other line
        // comes out unchanged.
        assertEquals(Arrays.asList("<clones>", "<class id=\"1\" nlines=\"7\" nfragments=\"2\">",
                "<source file=\"p/A.java\" startline=\"3\" endline=\"9\" pcid=\"1\"></source>",
                "<source file=\"p/A.java\" startline=\"10\" endline=\"16\" pcid=\"2\"></source>", "</class>", "</clones>"),
                Files.readAllLines(fixed.toPath()));
    }

    @Test
    public void cloneClassListLooksUpByClassAndFragment() throws Exception {
        File file = tmp.newFile("clones.xml");
        SubjectSystem.write(file, "<clones>\n<class id=\"1\" nlines=\"3\" nfragments=\"2\">\n"
                + "<source file=\"p/A.java\" startline=\"1\" endline=\"3\" pcid=\"4\"></source>\n"
                + "<source file=\"p/B.java\" startline=\"7\" endline=\"9\" pcid=\"2\"></source>\n</class>\n"
                + "<class id=\"2\" nlines=\"5\" nfragments=\"2\">\n"
                + "<source file=\"p/A.java\" startline=\"11\" endline=\"15\" pcid=\"5\"></source>\n"
                + "<source file=\"p/C.java\" startline=\"1\" endline=\"5\" pcid=\"1\"></source>\n</class>\n</clones>\n");
        CloneClassList list = new CloneClassList();
        // Parses both classes of the file written just above.
        list.initialize(file);

        assertEquals(2, list.getList().size());
        CloneClass second = list.getList().get(1);
        assertEquals(5, second.getNlines());
        assertEquals("p/C.java", second.getCloneList().get(1).getSourcePath());
        // Class id 1 maps to its pcids in file order, 4 then 2.
        assertEquals(Arrays.asList(4, 2), list.getHmByGID().get(1));
        // pcid to class id: pcid 1 sits in class 2 and pcid 2 in class 1, while pcid 3 appears in
        // no class and gives null.
        assertEquals(Integer.valueOf(2), list.getHmByPcid().get(1));
        assertEquals(Integer.valueOf(1), list.getHmByPcid().get(2));
        assertEquals(null, list.getHmByPcid().get(3));
    }

    @Test
    public void changePatternTellsAlikeFromUnalikeChanges() {
        String[] f1 = { "int f(int a) {", "int s = a;", "return s;", "}" };
        String[] f2 = { "int g(int b) {", "int t = b;", "return t;", "}" };
        String[] renamed = { "x x(x x) {", "x x = x;", "return x;", "}" };
        String[] f1Changed = { "int f(int a) {", "int s = a;", "log();", "return s;", "}" };
        String[] f2Alike = { "int g(int b) {", "int t = b;", "log();", "return t;", "}" };
        String[] f2Unalike = { "int g(int b) {", "return t;", "}" };

        ChangePatternLib lib = new ChangePatternLib();
        // Arguments run original, renamed and changed for the first clone, then original and
        // renamed for the second, then the changed second. Both clones gain the same log() line,
        // which counts as alike; the second clone instead losing a line does not.
        assertTrue(lib.detectChPatt(f1, renamed, f2, renamed, f1Changed, f2Alike));
        assertFalse(lib.detectChPatt(f1, renamed, f2, renamed, f1Changed, f2Unalike));
        String[] f2Renamed = { "x x(x x) {", "x x = x + x;", "return x;", "}" };
        String[] f2b = { "int g(int b) {", "int t = b + 1;", "return t;", "}" };
        String[] f2bAlike = { "int g(int b) {", "int t = b + 1;", "log();", "return t;", "}" };
        // The clones already differ before the change, in text and in renamed form, yet adding the
        // same line still counts as alike.
        assertTrue(lib.detectChPatt(f1, renamed, f2b, f2Renamed, f1Changed, f2bAlike));
    }

    @Test
    public void lcsDiffKeepsLeadingLinesAndLongFragments() {
        String[] twoLineHeader = { "static", "int f() {", "}" };
        String[] plain = { "int f() {", "}" };
        LCS lcs = new LCS();
        lcs.findLCS(twoLineHeader, plain);
        assertArrayEquals(new String[] { "- 1 " }, lcs.getDiff());
        lcs.findLCS(plain, twoLineHeader);
        assertArrayEquals(new String[] { "+ 1 " }, lcs.getDiff());
        String[] big = new String[1001];
        Arrays.fill(big, "x++;");
        // 1001 identical lines must all end up in the common part.
        lcs.findLCS(big, big);
        assertEquals(1001, lcs.getCommonA().length);
    }

    @Test
    public void methodNameIsTheIdentifierBeforeTheParenthesis() {
        Extraction extraction = new Extraction();
        // Gives the name before the parenthesis even with modifiers, a return type and a space
        // before the parenthesis.
        assertEquals("sum", extraction.methodName("  public static int sum (int a, int b) {"));
        // Keywords are not filtered out, so if( gives "if".
        assertEquals("if", extraction.methodName("if(a > b) {"));
        // With no parenthesis on the line, the result is "static".
        assertEquals("static", extraction.methodName("static {"));
        // A path splits on "/" into its folders, with the file name last.
        assertArrayEquals(new String[] { "a", "b", "C.java" }, extraction.extractDirInfo("a/b/C.java"));
    }
}
