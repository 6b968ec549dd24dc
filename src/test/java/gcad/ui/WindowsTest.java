/*
 * Drives the two windows as a user would: each test builds a window on the Swing event thread,
 * clicks a button found by its text and reads the outcome from the message dialog it shows. frame
 * is shared by press, field and tearDown, so all three work on the same window. Tests write
 * settings.txt at Configuration.CONFIG_FILE_PATH and reset the singletons first, so the program
 * reads it anew.
 */
package gcad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gcad.SubjectSystem;
import gcad.config.Configuration;
import gcad.metrics.Granularity;
import gcad.metrics.RenamingChoice;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window runs a step and reports its outcome; the settings window saves and reloads the
 * settings.
 */
public class WindowsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private JFrame frame;

    @After
    public void tearDown() throws Exception {
        // Disposes the window the test opened, on the event thread.
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    private String press(String buttonText) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // A MainUI is created only once per test, so a second press reuses the same window.
            frame = frame == null ? new MainUI() : frame;
            frame.setVisible(true);
        });
        AbstractButton button = find(frame, AbstractButton.class, buttonText);
        // The click is queued with invokeLater so this thread can go on to awaitDialog; waiting
        // for the click itself could block behind the dialog it opens.
        SwingUtilities.invokeLater(() -> button.doClick());
        // Returns the first dialog's text, or null if none shows within 30 seconds.
        return SubjectSystem.awaitDialog(30000);
    }

    @Test
    public void stepRunsAndReportsSuccess() throws Exception {
        SubjectSystem system = new SubjectSystem(new File(tmp.getRoot(), "R"), "v1", "v2");
        for (String v : new String[] { "v1", "v2" }) {
            // Each version gets f (pcid 1) and g (pcid 2), which differ only in identifiers, and
            // pairs them as one clone class.
            int f = system.fragment(v, "functions", "R/" + v + "/A.java", 1, "int f(int a) {", "return a;", "}");
            int g = system.fragment(v, "functions", "R/" + v + "/A.java", 5, "int g(int b) {", "return b;", "}");
            system.cloneClass(v, "functions", f, g);
        }
        system.writeDetectorOutput("consistent", "0.3");
        // These settings match the written output: functions, consistent renaming and threshold
        // 0.3.
        system.settings("NiCad", "/tmp", "Java", "Function", "Consistent Renaming", "0.3", "Strict");

        assertEquals("Preprocessing completed SUCCESSFULLY !", press("Preprocess"));
        assertTrue(new File(system.src, "v2_functions/v2_methods.txt").exists());
        assertEquals("Clone type classification completed SUCCESSFULLY !", press("Classify Clone Types"));
        // The report lists class 1 as Type-2, since the two clones differ only in identifiers.
        assertEquals("1\nType-2\n", system.read("reportType_v1.txt"));
    }

    @Test
    public void stepOnEmptyVersionsFolderReportsFailure() throws Exception {
        SubjectSystem system = new SubjectSystem(new File(tmp.getRoot(), "R"), "v1", "v2");
        // Only empty version folders exist and no detector output is written, so preprocessing has
        // nothing to read.
        system.settings("NiCad", "/tmp", "Java", "Function", "Consistent Renaming", "0.3", "Strict");

        assertEquals("Preprocessing FAILED !", press("Preprocess"));
    }

    @Test
    public void settingsAreSavedReadBackAndSeenByConfiguration() throws Exception {
        SubjectSystem.write(new File(Configuration.CONFIG_FILE_PATH), "");
        // Starts from an empty settings file with the singletons dropped, so nothing from an
        // earlier test is loaded.
        SubjectSystem.reset();
        String root = tmp.getRoot().getAbsolutePath();
        SwingUtilities.invokeAndWait(() -> {
            frame = new SettingsUI();
            frame.setVisible(true);
        });
        SwingUtilities.invokeAndWait(() -> {
            field("txtRootPath", JTextField.class).setText(root);
            field("txtCDTPath", JTextField.class).setText("/opt/detector");
            field("cmbCDT", JComboBox.class).setSelectedItem("CCFinder");
            field("cmbLang", JComboBox.class).setSelectedItem("C");
            field("cmbGranularity", JComboBox.class).setSelectedItem("Block");
            field("cmbRenaming", JComboBox.class).setSelectedItem("Blind Renaming");
            field("cmbUPIT", JComboBox.class).setSelectedItem("0.2");
            field("cmbMode", JComboBox.class).setSelectedItem("Liberal");
        });
        AbstractButton ok = find(frame, AbstractButton.class, "Ok");
        SwingUtilities.invokeLater(() -> ok.doClick());

        // The Ok click is queued for the same reason as in press.
        assertEquals("Current Settings have been saved successfully!", SubjectSystem.awaitDialog(10000));
        List<String> lines = Files.readAllLines(new File(Configuration.CONFIG_FILE_PATH).toPath());
        // Lines are saved in the order root, detector, detector path, language, granularity,
        // renaming, threshold, mode.
        assertEquals(Arrays.asList(root, "CCFinder", "/opt/detector", "C", "Block", "Blind Renaming", "0.2", "Liberal"), lines);
        Configuration config = Configuration.getInstance();
        // Without another reset, Configuration already holds the saved values: "C" becomes "c",
        // "Block" becomes BLOCKS, "0.2" becomes 0.2f, and the source folder is root plus
        // "/versions".
        assertEquals("c", config.getLanguage());
        assertEquals(Granularity.BLOCKS, config.getGranularity());
        assertEquals(RenamingChoice.BLIND_RENAMING, config.getChosenRenaming());
        assertEquals(0.2f, config.getDissimilarityThreshold(), 0.0f);
        assertEquals(root + "/versions", config.getSourceDirectoryPath());

        // A new, unshown SettingsUI fills its fields from the saved file.
        SwingUtilities.invokeAndWait(() -> frame = new SettingsUI());
        assertEquals(root, field("txtRootPath", JTextField.class).getText());
        assertEquals("Liberal", field("cmbMode", JComboBox.class).getSelectedItem());
        assertEquals("Blind Renaming", field("cmbRenaming", JComboBox.class).getSelectedItem());
    }

    @Test
    public void settingsFileWithoutTheModeLineIsReported() throws Exception {
        SubjectSystem system = new SubjectSystem(new File(tmp.getRoot(), "R"), "v1");
        // Seven lines, one short of a full settings file.
        String[] lines = { system.root.getAbsolutePath(), "NiCad", "/tmp", "Java", "Function", "Consistent Renaming", "0.3" };
        // without the mode line the default mode stays
        SubjectSystem.write(new File(Configuration.CONFIG_FILE_PATH), String.join("\n", lines) + "\n");
        SubjectSystem.reset();
        assertEquals("Invalid Settings File!", press("Detect Clones"));
        // A second dialog, reporting that detection failed, follows once the first one closes.
        assertEquals("Clone detection FAILED !", SubjectSystem.awaitDialog(30000));
        assertEquals("Strict", Configuration.getInstance().getMode());
    }

    private <T> T field(String name, Class<T> type) {
        try {
            Field f = SettingsUI.class.getDeclaredField(name);
            f.setAccessible(true);
            // Reads the private field from the current frame; frame must be a SettingsUI at this
            // point.
            return type.cast(f.get(frame));
        } catch (ReflectiveOperationException e) {
            // Wrapped in an unchecked exception so the event-thread lambdas can call this method.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Searches depth first and returns the first component of the given type whose button text
     * matches, or null if none does. It is only called with button types.
     */
    private static <T> T find(Container container, Class<T> type, String text) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && text.equals(((AbstractButton) c).getText())) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
