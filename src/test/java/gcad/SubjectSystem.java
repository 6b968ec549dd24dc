package gcad;

import gcad.config.Configuration;
import gcad.config.VersionsListHolder;
import gcad.metrics.CloneAndFragmentLoader;
import gcad.metrics.FixNiCadResultXmlFile;
import gcad.metrics.RenamingChoice;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Test helper: a subject system in a folder (R/version.txt, R/versions/<v>/) with the output the
 * clone detector writes (extracted fragments, renamed fragments, clone classes), in the detector's
 * formats, and ./settings.txt pointing at it.
 */
public class SubjectSystem {
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_]\\w*");
    private static final List<String> KEYWORDS = Arrays.asList("int", "return", "if", "else", "for", "while",
            "void", "public", "private", "static", "new", "class", "double", "boolean");

    public final File root;
    public final File src;
    private final String[] versions;
    /** "<version>_<gran>" to its fragments, each {file, startline, code}. */
    private final Map<String, List<String[]>> fragments = new LinkedHashMap<>();
    /** "<version>_<gran>" to its clone classes, each its pcids. */
    private final Map<String, List<int[]>> classes = new LinkedHashMap<>();

    public SubjectSystem(File root, String... versions) throws IOException {
        this.root = root;
        this.src = new File(root, "versions");
        this.versions = versions;
        write(new File(root, "version.txt"), String.join("\n", versions) + "\n");
        for (String version : versions) {
            new File(src, version).mkdirs();
        }
    }

    /** Adds a fragment of version at granularity gran and returns its pcid. */
    public int fragment(String version, String gran, String file, int startLine, String... code) {
        List<String[]> list = fragments.computeIfAbsent(version + "_" + gran, k -> new ArrayList<>());
        list.add(new String[] { file, "" + startLine, String.join("\n", code) });
        return list.size();
    }

    public void cloneClass(String version, String gran, int... pcids) {
        classes.computeIfAbsent(version + "_" + gran, k -> new ArrayList<>()).add(pcids);
    }

    /**
     * Writes, for every version and granularity, <v>_<gran>.xml, the renamed <v>_<gran>-<ren>.xml
     * and the clone classes at thr, as the detector does for renaming ren ("" for none).
     */
    public void writeDetectorOutput(String ren, String thr) throws IOException {
        for (String version : versions) {
            for (String gran : new String[] { "functions", "blocks" }) {
                String key = version + "_" + gran;
                if (!fragments.containsKey(key)) {
                    continue;
                }
                writeFragments(key, key + ".xml", "");
                String stem = key + (ren.isEmpty() ? "" : "-" + ren);
                if (!ren.isEmpty()) {
                    writeFragments(key, stem + ".xml", ren);
                }
                writeClones(key, new File(src, stem + "-clones/" + stem + "-clones-" + thr + ".xml"));
            }
        }
    }

    /** Writes the fragments of version_gran as the file name, renamed by ren ("" for none). */
    public void writeFragments(String key, String fileName, String ren) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] f : fragments.get(key)) {
            sb.append(startTag(f)).append(">\n").append(rename(f[2], ren)).append("\n</source>\n");
        }
        write(new File(src, fileName), sb.toString());
    }

    /** Writes the fragments of version_gran as an already fixed file: one root element, code escaped. */
    public void writeFixedFragments(String key, String fileName, String ren) throws IOException {
        StringBuilder sb = new StringBuilder("<sources>\n");
        for (String[] f : fragments.get(key)) {
            String code = rename(f[2], ren).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            sb.append(startTag(f)).append(">\n").append(code).append("\n</source>\n");
        }
        write(new File(src, fileName), sb.append("</sources>\n").toString());
    }

    public void writeClones(String key, File file) throws IOException {
        StringBuilder sb = new StringBuilder("<clones>\n");
        List<int[]> list = classes.getOrDefault(key, new ArrayList<>());
        for (int id = 1; id <= list.size(); id++) {
            int[] pcids = list.get(id - 1);
            String[] first = fragments.get(key).get(pcids[0] - 1);
            sb.append("<class id=\"" + id + "\" nlines=\"" + first[2].split("\n").length + "\" nfragments=\""
                    + pcids.length + "\">\n");
            for (int pcid : pcids) {
                sb.append(startTag(fragments.get(key).get(pcid - 1))).append(" pcid=\"" + pcid + "\"></source>\n");
            }
            sb.append("</class>\n");
        }
        write(file, sb.append("</clones>\n").toString());
    }

    private String startTag(String[] f) {
        int start = Integer.parseInt(f[1]);
        return "<source file=\"" + f[0] + "\" startline=\"" + start + "\" endline=\""
                + (start + f[2].split("\n").length - 1) + "\"";
    }

    /** Blind renaming gives every identifier the name x, consistent renaming x1, x2, ... */
    static String rename(String code, String ren) {
        if (ren.isEmpty()) {
            return code;
        }
        Map<String, String> names = new LinkedHashMap<>();
        Matcher m = IDENTIFIER.matcher(code);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group();
            if (!KEYWORDS.contains(name)) {
                name = ren.equals("blind") ? "x" : names.computeIfAbsent(name, k -> "x" + (names.size() + 1));
            }
            m.appendReplacement(sb, name);
        }
        return m.appendTail(sb).toString();
    }

    /**
     * Writes ./settings.txt for this system and makes the program read it anew.
     */
    public void settings(String detector, String detectorPath, String language, String granularity,
            String renaming, String threshold, String mode) throws Exception {
        write(new File(Configuration.CONFIG_FILE_PATH), String.join("\n", root.getAbsolutePath(), detector,
                detectorPath, language, granularity, renaming, threshold, mode) + "\n");
        reset();
    }

    /** Drops the program's singletons so that the next use reads settings.txt anew. */
    public static void reset() throws Exception {
        clear(Configuration.class, "config");
        clear(VersionsListHolder.class, "versionsListHolder");
        clear(FixNiCadResultXmlFile.class, "fixer");
        clear(CloneAndFragmentLoader.class, "loader");
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    public String read(String pathInSrc) throws IOException {
        return new String(Files.readAllBytes(new File(src, pathInSrc).toPath()));
    }

    public static void write(File file, String text) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    /**
     * Runs a step that ends in message dialogs on the calling thread, answering every dialog it
     * shows, and returns their messages' titles and texts.
     */
    public static List<String> answeringDialogs(Step step) throws Exception {
        List<String> shown = new ArrayList<>();
        // AWT may swallow the interrupt while it starts its event thread: the flag ends the loop then
        AtomicBoolean done = new AtomicBoolean();
        Thread closer = new Thread(() -> {
            while (!done.get() && !Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(100);
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            if (w instanceof JDialog && w.isShowing()) {
                                shown.add(dialogText((JDialog) w));
                                w.dispose();
                            }
                        }
                    });
                } catch (Exception e) {
                    return;
                }
            }
        });
        closer.start();
        try {
            step.run();
        } finally {
            done.set(true);
            closer.interrupt();
            closer.join();
        }
        return shown;
    }

    /**
     * Waits for a dialog to show, closes it and returns its text; null when none shows in time.
     */
    public static String awaitDialog(long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        List<String> shown = new ArrayList<>();
        while (shown.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (shown.isEmpty() && w instanceof JDialog && w.isShowing()) {
                        shown.add(dialogText((JDialog) w));
                        w.dispose();
                    }
                }
            });
        }
        return shown.isEmpty() ? null : shown.get(0);
    }

    private static String dialogText(java.awt.Container c) {
        StringBuilder sb = new StringBuilder();
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof javax.swing.JLabel && ((javax.swing.JLabel) child).getText() != null) {
                sb.append(((javax.swing.JLabel) child).getText());
            } else if (child instanceof java.awt.Container) {
                sb.append(dialogText((java.awt.Container) child));
            }
        }
        return sb.toString();
    }

    /** Runs a step and returns what it printed on System.out (still printed too). */
    public static String printedBy(Step step) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                copy.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                original.write(b, off, len);
                copy.write(b, off, len);
            }
        }, true));
        try {
            step.run();
        } finally {
            System.out.flush();
            System.setOut(original);
        }
        return copy.toString();
    }

    public interface Step {
        void run() throws Exception;
    }
}
