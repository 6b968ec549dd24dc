/*
 * A Swing form for editing eight settings stored one per line in ./settings.txt. The constructor
 * builds the widgets, and then load fills them from the file in a fixed order: root directory,
 * clone detector, detector path, language, granularity, renaming, threshold and mode. The two path
 * fields are read-only and change only through the Browse buttons, which share one directory
 * chooser. OK writes the same eight lines in the same order and asks the Configuration singleton
 * to reread them. Cancel drops any edits by disposing the window.
 */
package gcad.ui;

import gcad.config.Configuration;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Extends JFrame, so the form is its own top-level window; main shows it on its own.
 */
public class SettingsUI extends javax.swing.JFrame {

    private static final String WINDOW_TITLE = "Settings";

    void init() {
    }

    public SettingsUI() {
        // This must run before load, because load writes into the text fields and combo boxes that
        // initComponents creates, and those fields are null until then.
        initComponents();
        this.setTitle(WINDOW_TITLE);
        // Values read from the file replace the combo defaults, which are the first choice of each
        // model, such as NiCad, Java and Block.
        load();
    }

    /**
     * Reads the file's lines in the order that btnOKActionPerformed writes them, one line per
     * widget, so the two methods must change together.
     */
    void load() {
        // The path fields are read-only, so they only ever hold directories picked through the
        // Browse buttons or loaded from the file.
        txtRootPath.setEditable(false);
        txtCDTPath.setEditable(false);
        // The relative path resolves against the JVM working directory, so launching from another
        // directory reads a different file. The try-with-resources statement closes the reader
        // even when a line throws.
        try (BufferedReader in = new BufferedReader(new FileReader("./settings.txt"))) {

            if (in == null) {
                System.out.println("You have not customized your settings yet.");
            } else {
                txtRootPath.setText(in.readLine());
                // A combo box that is not editable ignores a value outside its choices, so a
                // stored line such as Foo leaves the current selection in place.
                cmbCDT.setSelectedItem(in.readLine());
                txtCDTPath.setText(in.readLine());
                cmbLang.setSelectedItem(in.readLine());
                cmbGranularity.setSelectedItem(in.readLine());
                cmbRenaming.setSelectedItem(in.readLine());
                // The seventh line is the threshold text, such as 0.2, kept as a string and
                // matched against the four threshold choices.
                cmbUPIT.setSelectedItem(in.readLine());
                cmbMode.setSelectedItem(in.readLine());
            }
        } catch (Exception ex) {
            // A missing or unreadable file lands here. Widgets filled before the failure keep
            // their loaded values, and the rest keep their defaults.
            ex.printStackTrace();
        }
    }

    /**
     * The combo fields are declared as raw JComboBox, so the setModel calls on them would give
     * unchecked warnings.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Every widget is created before any is configured, since the layout built below refers to
        // all of them.
        selFileChooser = new JFileChooser();
        rootLabel = new JLabel();
        txtRootPath = new JTextField();
        brExpHome = new JButton();
        txtCDTPath = new JTextField();
        brNiCadPath = new JButton();
        detectorPathLabel = new JLabel();
        btnOK = new JButton();
        btnCancel = new JButton();
        languageLabel = new JLabel();
        cmbLang = new JComboBox<String>();
        cmbRenaming = new JComboBox<String>();
        renamingLabel = new JLabel();
        cmbCDT = new JComboBox<String>();
        detectorLabel = new JLabel();
        modeLabel = new JLabel();
        cmbMode = new JComboBox<String>();
        cmbGranularity = new JComboBox<String>();
        granularityLabel = new JLabel();
        cmbUPIT = new JComboBox<String>();
        thresholdLabel = new JLabel();

        // Closing from the title bar ends the whole JVM, whereas Cancel and OK only dispose this
        // frame.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        rootLabel.setText("Root Directory");

        brExpHome.setText("Browse");
        // Each button listener forwards to a named handler method further down the class.
        brExpHome.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                brExpHomeActionPerformed(evt);
            }
        });

        brNiCadPath.setText("Browse");
        brNiCadPath.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                brNiCadPathActionPerformed(evt);
            }
        });

        detectorPathLabel.setText("Clone Detector's Path");

        btnOK.setText("Ok");
        btnOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOKActionPerformed(evt);
            }
        });

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        languageLabel.setText("Language");

        // These choice strings are the exact texts that load matches and btnOKActionPerformed
        // saves. Renaming a choice means older settings files no longer select it.
        cmbLang.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{"Java", "C", "C#"}));
        // The combo listeners forward to handlers with empty bodies, so a new selection takes
        // effect only when OK writes it to the file.
        cmbLang.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbLangActionPerformed(evt);
            }
        });

        cmbRenaming.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{"Consistent Renaming", "Blind Renaming", "No Renaming"}));
        cmbRenaming.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbRenamingActionPerformed(evt);
            }
        });

        renamingLabel.setText("Normalization");

        cmbCDT.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{"NiCad", "CCFinder", "iClone"}));
        cmbCDT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbCDTActionPerformed(evt);
            }
        });

        detectorLabel.setText("Clone Detector");

        modeLabel.setText("egCad Mode");

        cmbMode.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{"Strict", "Liberal"}));
        cmbMode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbModeActionPerformed(evt);
            }
        });

        cmbGranularity.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{"Block", "Function"}));
        cmbGranularity.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbGranularityActionPerformed(evt);
            }
        });

        granularityLabel.setText("Granularity");

        // The threshold choices run from 0.0 to 0.3 in steps of 0.1, and the chosen text is saved
        // exactly as shown.
        cmbUPIT.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{"0.0", "0.1", "0.2", "0.3"}));
        cmbUPIT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbUPITActionPerformed(evt);
            }
        });

        thresholdLabel.setText("Dissimilarity Threshold");

        // This is the org.jdesktop.layout GroupLayout, so its alignment constants and add methods
        // come from that class and not from javax.swing.GroupLayout.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the first six rows form a label column, an 18-pixel gap and a field
        // column. The threshold and mode rows have their own group, and the threshold and renaming
        // boxes prefer 337 pixels. The Browse buttons sit in a last column, and OK starts 223
        // pixels from the left with Cancel beside it.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(layout.createSequentialGroup()
                                                .addContainerGap()
                                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(layout.createSequentialGroup()
                                                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                                        .add(detectorLabel)
                                                                        .add(rootLabel)
                                                                        .add(detectorPathLabel)
                                                                        .add(languageLabel)
                                                                        .add(granularityLabel)
                                                                        .add(renamingLabel))
                                                                .add(18, 18, 18)
                                                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                                        .add(2, cmbCDT, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .add(2, txtCDTPath)
                                                                        .add(2, cmbLang, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .add(2, cmbGranularity, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .add(cmbRenaming, 0, 337, Short.MAX_VALUE)
                                                                        .add(txtRootPath)))
                                                        .add(2, layout.createSequentialGroup()
                                                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                                        .add(thresholdLabel)
                                                                        .add(modeLabel))
                                                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                                                                        .add(cmbMode, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .add(cmbUPIT, 0, 337, Short.MAX_VALUE))))
                                                .addPreferredGap(LayoutStyle.UNRELATED)
                                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(brNiCadPath)
                                                        .add(brExpHome)))
                                        .add(layout.createSequentialGroup()
                                                .add(223, 223, 223)
                                                .add(btnOK)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(btnCancel)))
                                .addContainerGap())
        );
        // Vertically, the rows run root, detector, detector path, language, granularity, renaming,
        // threshold and mode, then OK and Cancel. Most rows align label and field on the text
        // baseline, and fields keep their preferred height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(rootLabel)
                                        .add(txtRootPath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(brExpHome))
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(cmbCDT, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(detectorLabel))
                                .add(8, 8, 8)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(txtCDTPath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(brNiCadPath)
                                        .add(detectorPathLabel))
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(languageLabel)
                                        .add(cmbLang, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(cmbGranularity, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(granularityLabel))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(cmbRenaming, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(renamingLabel))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(cmbUPIT, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(thresholdLabel))
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(modeLabel)
                                        .add(cmbMode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .add(18, 18, 18)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(btnCancel)
                                        .add(btnOK))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // pack sizes the frame to the preferred sizes that the layout computes, so no fixed window
        // size is set anywhere.
        pack();
    }// </editor-fold>

    /**
     * Fills the root path with a chosen directory. The chooser is shared with the detector Browse
     * button, so each dialog opens in the folder that the other one last showed.
     */
    private void brExpHomeActionPerformed(ActionEvent evt) {
        selFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // showOpenDialog blocks until the dialog closes. Cancelling or closing it leaves the field
        // unchanged.
        int rVal = selFileChooser.showOpenDialog(this);

        if (rVal == JFileChooser.APPROVE_OPTION) {
            System.out.println("getCurrentDirectory(): "
                    + selFileChooser.getCurrentDirectory());
            // getSelectedFile is the chosen directory itself. The getCurrentDirectory printed
            // above is the folder being browsed, which can be its parent.
            txtRootPath.setText(selFileChooser.getSelectedFile().getAbsolutePath());
        }
    }

    private void btnCancelActionPerformed(ActionEvent evt) {
        // Only this frame closes. The file is left as it was, and edits made since load are lost.
        dispose();
    }

    /**
     * Rewrites settings.txt from the form, closes the window and makes Configuration reload the
     * file. FileWriter truncates the file on open, so a failure partway can leave it with fewer
     * than eight lines. On any failure the exception is printed, the window stays open and an
     * error message appears.
     */
    private void btnOKActionPerformed(ActionEvent evt) {
        System.out.println("Saving settings in ./settings.txt");
        try (BufferedWriter out = new BufferedWriter(new FileWriter("./settings.txt"))) {
            // The eight values are written in the same order that load reads them. Changing one
            // order without the other shifts every later value into the wrong widget.
            out.write(txtRootPath.getText());
            out.newLine();
            // Each model holds only strings, so toString gives back the exact choice text that
            // load can match on the next open.
            out.write(cmbCDT.getSelectedItem().toString());
            out.newLine();
            out.write(txtCDTPath.getText());
            out.newLine();
            out.write(cmbLang.getSelectedItem().toString());
            out.newLine();
            out.write(cmbGranularity.getSelectedItem().toString());
            out.newLine();
            out.write(cmbRenaming.getSelectedItem().toString());
            out.newLine();
            out.write(cmbUPIT.getSelectedItem().toString());
            out.newLine();
            out.write(cmbMode.getSelectedItem().toString());
            out.newLine();
            // The explicit close flushes the buffer before Configuration rereads the file. Without
            // it, readSettings could see the file emptied by FileWriter but not yet written. The
            // later close by try-with-resources then has no further effect.
            out.close();
            dispose();
            // This is reached only after every write has succeeded, since any exception above
            // jumps straight to the catch.
            Configuration.getInstance().readSettings();
            JOptionPane.showMessageDialog(this, "Current Settings have been saved successfully!");
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, "Settings could not be saved!", "Alert", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Same flow as the root-directory Browse, but the chosen directory goes into the clone
     * detector path field.
     */
    private void brNiCadPathActionPerformed(ActionEvent evt) {
        selFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int rVal = selFileChooser.showOpenDialog(this);

        if (rVal == JFileChooser.APPROVE_OPTION) {
            System.out.println("getCurrentDirectory(): "
                    + selFileChooser.getCurrentDirectory());
            txtCDTPath.setText(selFileChooser.getSelectedFile().getAbsolutePath());
        }
    }

    private void cmbLangActionPerformed(ActionEvent evt) {
    }

    private void cmbRenamingActionPerformed(ActionEvent evt) {
    }

    private void cmbCDTActionPerformed(ActionEvent evt) {
    }

    private void cmbModeActionPerformed(ActionEvent evt) {
    }

    private void cmbGranularityActionPerformed(ActionEvent evt) {
    }

    private void cmbUPITActionPerformed(ActionEvent evt) {
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        // Building the frame on the event dispatch thread keeps widget creation and the initial
        // load on the thread that owns the Swing components.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new SettingsUI().setVisible(true);
            }
        });
    }

    // Variables declaration
    private JButton brExpHome;
    /**
     * Opens the directory chooser for the clone detector path.
     */
    private JButton brNiCadPath;
    private JButton btnCancel;
    /**
     * Saves the form and reloads Configuration.
     */
    private JButton btnOK;
    private JComboBox cmbCDT;
    private JComboBox cmbGranularity;
    private JComboBox cmbLang;
    private JComboBox cmbMode;
    private JComboBox cmbRenaming;
    private JComboBox cmbUPIT;
    private JLabel detectorLabel;
    private JLabel detectorPathLabel;
    private JLabel granularityLabel;
    private JLabel languageLabel;
    private JLabel modeLabel;
    private JLabel renamingLabel;
    private JLabel rootLabel;
    /**
     * One chooser is reused by both Browse buttons, so its directories-only mode and last folder
     * carry over between them.
     */
    private JFileChooser selFileChooser;
    private JLabel thresholdLabel;
    /**
     * Holds the clone detector directory, which is the third line of the file.
     */
    private JTextField txtCDTPath;
    /**
     * Holds the subject root directory, which is the first line of the file.
     */
    private JTextField txtRootPath;
    // End of variables declaration
}
