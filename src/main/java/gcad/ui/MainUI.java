/*
 * Lays out seven buttons in one column and routes each click to a step of the clone analysis.
 * Every step first reloads the versions list; detection, classification, genealogy and metrics
 * then always start a background worker, while preprocessing and mapping pick their path by the
 * configured detector name. Worker results and the direct paths both end in workComplete, which
 * logs the message and shows it as an information or error dialog.
 */
package gcad.ui;

import gcad.CCFinderGen;
import gcad.CCFinderPreProcessor;
import gcad.PreProcessor;
import gcad.RCFGen;
import gcad.config.Configuration;
import gcad.config.VersionsListHolder;
import gcad.workers.CloneDetectionWorker;
import gcad.workers.CloneMappingWorker;
import gcad.workers.GenealogyConstructionWorker;
import gcad.workers.MetricsCalculationWorker;
import gcad.workers.PreprocessWorker;
import gcad.workers.TypeClassifyWorker;
import gcad.workers.WorkOwner;

import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main window: one button per step, in pipeline order. Each step runs on the current settings;
 * NiCad steps run as background workers that report back through workComplete, while the
 * CCFinder and iClone block paths run their own preprocessor and mapper, which report by dialog.
 */
public class MainUI extends JFrame implements WorkOwner {

    private static final Logger LOGGER = LogManager.getLogger(MainUI.class);
    private static final String WINDOW_TITLE = "gCad";

    public MainUI() {
        initComponents();
        this.setTitle(WINDOW_TITLE);
    }

    private void initComponents() {
        btnSettings = new JButton("Settings");
        btnDetect = new JButton("Detect Clones");
        btnPreprocess = new JButton("Preprocess");
        btnMap = new JButton("Map Clones");
        btnClassify = new JButton("Classify Clone Types");
        btnGenealogy = new JButton("Construct Genealogies");
        btnMetrics = new JButton("Calculate Metrics");

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        btnSettings.addActionListener(this::btnSettingsActionPerformed);
        btnDetect.addActionListener(this::btnDetectActionPerformed);
        btnPreprocess.addActionListener(this::btnPreprocessActionPerformed);
        btnMap.addActionListener(this::btnMapActionPerformed);
        btnClassify.addActionListener(this::btnClassifyActionPerformed);
        btnGenealogy.addActionListener(this::btnGenealogyActionPerformed);
        btnMetrics.addActionListener(this::btnMetricsActionPerformed);

        // Zero rows and one column put each added button on its own row, with 8 pixels between
        // rows and the 12 pixel margin set below.
        JPanel panel = new JPanel(new GridLayout(0, 1, 0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(btnSettings);
        panel.add(btnDetect);
        panel.add(btnPreprocess);
        panel.add(btnMap);
        panel.add(btnClassify);
        panel.add(btnGenealogy);
        panel.add(btnMetrics);
        getContentPane().add(panel);

        // Sizes the window to the buttons' preferred sizes, since no explicit size is set.
        pack();
    }

    /**
     * Called on the event dispatch thread when a worker ends.
     */
    @Override
    public void workComplete(boolean success, String message) {
        LOGGER.info(message);
        JOptionPane.showMessageDialog(this, message, WINDOW_TITLE,
                success ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Settings may have changed since the versions list was read, so every step reads it anew.
     */
    private Configuration currentSettings() {
        // Reloads the list that PreProcessor and TypeChecker read through
        // VersionsListHolder.getInstance; the returned configuration is the shared instance.
        VersionsListHolder.getInstance().loadVersionsList();
        return Configuration.getInstance();
    }

    private void btnSettingsActionPerformed(ActionEvent evt) {
        SettingsUI settingsUI = new SettingsUI();
        // Closing the settings window must not end the program started here.
        settingsUI.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // A JFrame is not modal, so this returns at once and the main window stays usable while
        // the settings window is open.
        settingsUI.setVisible(true);
    }

    private void btnDetectActionPerformed(ActionEvent evt) {
        // Called for the reload alone; the worker gets no settings from here.
        currentSettings();
        new CloneDetectionWorker("Clone detection", this).execute();
    }

    private void btnPreprocessActionPerformed(ActionEvent evt) {
        Configuration config = currentSettings();
        String detector = config.getCloneDetectorName();
        // Both names ignore case. These paths run synchronously in the click handler, on the event
        // dispatch thread, so the window does not respond until they return.
        if (detector.equalsIgnoreCase("CCFinder") || detector.equalsIgnoreCase("iClone")) {
            try {
                // The renaming's text is the suffix PreProcessor uses; an empty text skips fixing
                // the original functions file. A false result means one version failed, with
                // earlier versions' files already written.
                if (!new PreProcessor().preProcessFunction(config.getChosenRenaming().toString())) {
                    workComplete(false, "Preprocessing FAILED !");
                } else if (detector.equalsIgnoreCase("CCFinder")) {
                    // Block preprocessing is reached only after the function files were written,
                    // and it receives this window to report its own outcome.
                    new CCFinderPreProcessor().preProcessBlock(this);
                } else {
                    workComplete(true, "Preprocessing completed SUCCESSFULLY !");
                }
            } catch (Exception e) {
                // An IOException from writing the function listings, or any exception from block
                // preprocessing, becomes a failure dialog.
                e.printStackTrace();
                workComplete(false, "Preprocessing FAILED !");
            }
            // Without this return a CCFinder or iClone click would also start the preprocessing
            // worker.
            return;
        }
        new PreprocessWorker("Preprocessing", this).execute();
    }

    private void btnMapActionPerformed(ActionEvent evt) {
        Configuration config = currentSettings();
        String detector = config.getCloneDetectorName();
        try {
            // Only the CCFinder mapper receives the renaming; iClone mapping takes just the owner.
            if (detector.equalsIgnoreCase("CCFinder")) {
                new CCFinderGen().mapBlock(this, config.getChosenRenaming().toString());
                return;
            }
            if (detector.equalsIgnoreCase("iClone")) {
                new RCFGen().mapBlock(this);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            workComplete(false, "Clone mapping FAILED !");
            return;
        }
        // Reached for every other detector name, and only when neither direct mapper ran.
        new CloneMappingWorker("Clone mapping", this).execute();
    }

    private void btnClassifyActionPerformed(ActionEvent evt) {
        currentSettings();
        new TypeClassifyWorker("Clone type classification", this).execute();
    }

    private void btnGenealogyActionPerformed(ActionEvent evt) {
        currentSettings();
        new GenealogyConstructionWorker("Genealogy construction", this).execute();
    }

    private void btnMetricsActionPerformed(ActionEvent evt) {
        currentSettings();
        new MetricsCalculationWorker("Metrics calculation", this).execute();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        // Swing components are created and shown on the event dispatch thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new MainUI().setVisible(true);
            }
        });
    }

    // Variables declaration
    private JButton btnSettings;
    private JButton btnDetect;
    private JButton btnPreprocess;
    private JButton btnMap;
    private JButton btnClassify;
    private JButton btnGenealogy;
    private JButton btnMetrics;
}
