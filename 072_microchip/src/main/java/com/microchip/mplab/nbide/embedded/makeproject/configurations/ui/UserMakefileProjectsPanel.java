/*
 * Shows a Swing form for six string settings of a MakeConfiguration: working directory, build
 * command, debug build command, clean command, image name and debug image name. The constructor
 * builds the widgets and then fills the fields from the configuration. Every key release in a
 * field, and every click on the Browse button, calls stateChanged. That method copies all six
 * field texts back into the configuration, so it follows the form while the user types. save
 * writes the same six values, and the Browse button opens a directory chooser whose starting point
 * comes from the current working-directory text or a system property.
 */
package com.microchip.mplab.nbide.embedded.makeproject.configurations.ui;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.netbeans.api.project.Project;
import org.openide.util.NbBundle;

/**
 * A panel that edits the configuration in place: no copy is kept, so edits reach the configuration
 * object at once rather than waiting for a separate apply step.
 */
public class UserMakefileProjectsPanel extends JPanel {

    private Project project;
    /**
     * The configuration that is read once in the constructor and then overwritten by both
     * stateChanged and save; every one of its six properties must return a non-null holder or
     * those methods throw.
     */
    private MakeConfiguration conf;
    private String baseDir;
    private boolean canCustomize;

    public UserMakefileProjectsPanel(Project project, MakeConfiguration conf, String baseDir, boolean canCustomize) {
        this.project = project;
        this.conf = conf;
        this.baseDir = baseDir;
        this.canCustomize = canCustomize;

        initComponents();
        // These assignments must come after initComponents, because that method puts
        // resource-bundle texts into the same fields; done in the other order, the bundle texts
        // would replace the configuration values.
        txtWorkingDirectory.setText(conf.getWorkingDirectory().getValue());
        txtBuildCommand.setText(conf.getBuildCommand().getValue());
        txtCleanCommand.setText(conf.getCleanCommand().getValue());
        txtDebugBuildCommand.setText(conf.getDebugBuildCommand().getValue());
        txtImageName.setText(conf.getImageName().getValue());
        txtDebugImageName.setText(conf.getDebugImageName().getValue());
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc="Generated Code">
        panel = new JPanel();
        txtDebugBuildCommand = new JTextField();
        lblDebugBuildCommand = new JLabel();
        lblCleanCommand = new JLabel();
        txtCleanCommand = new JTextField();
        lblImageName = new JLabel();
        txtImageName = new JTextField();
        lblDebugImageName = new JLabel();
        txtDebugImageName = new JTextField();
        lblBuildCommand = new JLabel();
        txtBuildCommand = new JTextField();
        lblWorkingDirectory = new JLabel();
        txtWorkingDirectory = new JTextField();
        btnBrowse = new JButton();
        jScrollPane1 = new JScrollPane();
        txtExample = new JTextArea();
        jTitle = new JLabel();

        // This bundle text is only a placeholder until the constructor replaces it with the
        // configuration value.
        txtDebugBuildCommand.setText(NbBundle.getMessage(UserMakefileProjectsPanel.class, "UserMakefileProjectsPanel.txtDebugBuildCommand.text")); // NOI18N
        // Only the 24-pixel height takes effect, since the vertical group uses each field's
        // default size. The horizontal group gives this field an explicit preferred width of 0, so
        // 277 is never used for width.
        txtDebugBuildCommand.setPreferredSize(new Dimension(277, 24));
        // Each field's listener calls its own handler, and every handler just calls stateChanged,
        // so a release of any key, arrows and modifiers included, rewrites all six configuration
        // values.
        txtDebugBuildCommand.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtDebugBuildCommandKeyReleased(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(lblDebugBuildCommand, NbBundle.getMessage(UserMakefileProjectsPanel.class, "UserMakefileProjectsPanel.lblDebugBuildCommand.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(lblCleanCommand, NbBundle.getMessage(UserMakefileProjectsPanel.class, "UserMakefileProjectsPanel.lblCleanCommand.text")); // NOI18N

        txtCleanCommand.setText(NbBundle.getMessage(UserMakefileProjectsPanel.class, "UserMakefileProjectsPanel.txtCleanCommand.text")); // NOI18N
        txtCleanCommand.setPreferredSize(new Dimension(277, 24));
        txtCleanCommand.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtCleanCommandKeyReleased(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(lblImageName, NbBundle.getMessage(UserMakefileProjectsPanel.class, "UserMakefileProjectsPanel.lblImageName.text")); // NOI18N

        txtImageName.setText(NbBundle.getMessage(UserMakefileProjectsPanel.class, "UserMakefileProjectsPanel.txtImageName.text")); // NOI18N
        txtImageName.setPreferredSize(new Dimension(277, 24));
        txtImageName.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtImageNameKeyReleased(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(lblDebugImageName, NbBundle.getMessage(UserMakefileProjectsPanel.class, "UserMakefileProjectsPanel.lblDebugImageName.text")); // NOI18N

        txtDebugImageName.setText(NbBundle.getMessage(UserMakefileProjectsPanel.class, "UserMakefileProjectsPanel.txtDebugImageName.text")); // NOI18N
        txtDebugImageName.setPreferredSize(new Dimension(277, 24));
        txtDebugImageName.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtDebugImageNameKeyReleased(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(lblBuildCommand, NbBundle.getMessage(UserMakefileProjectsPanel.class, "UserMakefileProjectsPanel.lblBuildCommand.text")); // NOI18N

        txtBuildCommand.setText(NbBundle.getMessage(UserMakefileProjectsPanel.class, "UserMakefileProjectsPanel.txtBuildCommand.text")); // NOI18N
        txtBuildCommand.setPreferredSize(new Dimension(277, 24));
        txtBuildCommand.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtBuildCommandKeyReleased(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(lblWorkingDirectory, NbBundle.getMessage(UserMakefileProjectsPanel.class, "UserMakefileProjectsPanel.lblWorkingDirectory.text")); // NOI18N

        txtWorkingDirectory.setText(NbBundle.getMessage(UserMakefileProjectsPanel.class, "UserMakefileProjectsPanel.txtWorkingDirectory.text")); // NOI18N
        txtWorkingDirectory.setPreferredSize(new Dimension(277, 24));
        txtWorkingDirectory.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtWorkingDirectoryKeyReleased(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(btnBrowse, NbBundle.getMessage(UserMakefileProjectsPanel.class, "UserMakefileProjectsPanel.btnBrowse.text")); // NOI18N
        // The minimum of 79x20 and preferred of 79x24 let the button match the 24-pixel height of
        // the working-directory field it shares a baseline row with.
        btnBrowse.setMaximumSize(new Dimension(79, 20));
        btnBrowse.setMinimumSize(new Dimension(79, 20));
        btnBrowse.setPreferredSize(new Dimension(79, 24));
        btnBrowse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnBrowseActionPerformed(evt);
            }
        });

        // A read-only, word-wrapped help text from the bundle; its scroll pane is fixed at 120
        // pixels tall by the vertical group, so longer text scrolls instead of growing the form.
        txtExample.setEditable(false);
        txtExample.setColumns(20);
        txtExample.setLineWrap(true);
        txtExample.setRows(5);
        txtExample.setText(NbBundle.getMessage(UserMakefileProjectsPanel.class, "UserMakefileProjectsPanel.txtExample.text")); // NOI18N
        txtExample.setWrapStyleWord(true);
        jScrollPane1.setViewportView(txtExample);

        org.openide.awt.Mnemonics.setLocalizedText(jTitle, NbBundle.getMessage(UserMakefileProjectsPanel.class, "UserMakefileProjectsPanel.jTitle.text")); // NOI18N

        GroupLayout panelLayout = new GroupLayout(panel);
        panel.setLayout(panelLayout);
        // The horizontal layout has two columns: labels, then fields, with Browse to the right.
        // The field column is a non-resizable parallel group, so its width is the largest
        // preferred width among its members. txtImageName gives 218, the others give 0 or 1, so
        // the column is 218 pixels wide, and every field, whose maximum is Short.MAX_VALUE,
        // stretches to that width.
        panelLayout.setHorizontalGroup(
            panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, panelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.LEADING, panelLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(lblImageName)
                            .addComponent(lblCleanCommand)
                            .addComponent(lblDebugBuildCommand)
                            .addComponent(lblBuildCommand)
                            .addComponent(lblDebugImageName)
                            .addComponent(lblWorkingDirectory)
                            .addComponent(jTitle))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(txtImageName, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 218, Short.MAX_VALUE)
                            .addComponent(txtCleanCommand, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .addComponent(txtDebugBuildCommand, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .addComponent(txtBuildCommand, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .addComponent(txtWorkingDirectory, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE)
                            .addComponent(txtDebugImageName, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnBrowse, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Rows run top to bottom: title, working directory with Browse, build, debug build, clean,
        // image, debug image, then the help text. Only the working-directory row uses baseline
        // alignment. The clean row places its field after a 14-pixel gap and its label after an
        // 18-pixel gap rather than aligning them.
        panelLayout.setVerticalGroup(
            panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTitle)
                .addGap(18, 18, 18)
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblWorkingDirectory)
                    .addComponent(txtWorkingDirectory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnBrowse, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(lblBuildCommand)
                    .addComponent(txtBuildCommand, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblDebugBuildCommand)
                    .addComponent(txtDebugBuildCommand, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelLayout.createSequentialGroup()
                        .addGap(14, 14, 14)
                        .addComponent(txtCleanCommand, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(panelLayout.createSequentialGroup()
                        .addGap(18, 18, 18)
                        .addComponent(lblCleanCommand)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblImageName)
                    .addComponent(txtImageName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblDebugImageName)
                    .addComponent(txtDebugImageName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The inner panel is held at its preferred size. The trailing container gaps can grow to
        // Short.MAX_VALUE and absorb any extra space, so the form stays in the top-left corner
        // when this panel is enlarged.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // </editor-fold>
    }//GEN-END:initComponents

    /**
     * Ignores the event itself; the configuration is re-synced from all fields, not just this one.
     */
    private void txtDebugBuildCommandKeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtDebugBuildCommandKeyReleased
        stateChanged();
    }//GEN-LAST:event_txtDebugBuildCommandKeyReleased

    private void txtCleanCommandKeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtCleanCommandKeyReleased
        stateChanged();
    }//GEN-LAST:event_txtCleanCommandKeyReleased

    private void txtImageNameKeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtImageNameKeyReleased
        stateChanged();
    }//GEN-LAST:event_txtImageNameKeyReleased

    private void txtDebugImageNameKeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtDebugImageNameKeyReleased
        stateChanged();
    }//GEN-LAST:event_txtDebugImageNameKeyReleased

    private void txtBuildCommandKeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtBuildCommandKeyReleased
        stateChanged();
    }//GEN-LAST:event_txtBuildCommandKeyReleased

    private void txtWorkingDirectoryKeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtWorkingDirectoryKeyReleased
        stateChanged();
    }//GEN-LAST:event_txtWorkingDirectoryKeyReleased

    /**
     * Opens a directory-only chooser. Its start depends on the working-directory text: a nonempty
     * path that exists as a file becomes the selection, and one that exists as a directory becomes
     * the starting directory. A nonempty path that does not exist leaves the chooser's default. An
     * empty text falls back to the netbeans.projects.dir property when that is set and names an
     * existing path.
     */
    private void btnBrowseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnBrowseActionPerformed
        JFileChooser chooser = new JFileChooser();
        // Passing null makes JFileChooser start in the user's default directory, which stays in
        // effect whenever none of the branches below applies.
        chooser.setCurrentDirectory(null);
        chooser.setDialogTitle(NbBundle.getMessage(UserMakefileProjectsPanel.class, "UserMakefileProjectsPanel_SelectWorkingDirectory")); // NOI18N
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        String path = txtWorkingDirectory.getText();
        // Only emptiness is checked, so a text of just spaces is treated as a path; new File with
        // that text normally does not exist, and the default directory is kept.
        if (path.length() > 0) {
            File f = new File(path);
            if (f.exists()) {
                if (f.isFile()) {
                    chooser.setSelectedFile(f);
                } else if (f.isDirectory()) {
                    chooser.setCurrentDirectory(f);
                }
            }
        } else {
            String projectsDir = System.getProperty("netbeans.projects.dir");
            if (projectsDir != null) {
                File f = new File(projectsDir);
                if (f.exists()) {
                    chooser.setCurrentDirectory(f);
                }
            }
        }
        // The field changes only on approval; cancelling or closing the dialog leaves the text as
        // it was.
        if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(this)) {
            File workingDir = chooser.getSelectedFile();
            // The chosen directory is stored as an absolute path, so a relative text typed earlier
            // is replaced by a full path once a directory is picked.
            txtWorkingDirectory.setText(workingDir.getAbsolutePath());
        }
        // Runs whether or not the dialog was approved, because a button click fires no key event
        // and this is the only sync for a chosen directory; on cancel it simply rewrites the
        // unchanged values.
        stateChanged();
    }//GEN-LAST:event_btnBrowseActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnBrowse;
    private JScrollPane jScrollPane1;
    private JLabel jTitle;
    private JLabel lblBuildCommand;
    private JLabel lblCleanCommand;
    private JLabel lblDebugBuildCommand;
    private JLabel lblDebugImageName;
    private JLabel lblImageName;
    private JLabel lblWorkingDirectory;
    private JPanel panel;
    /**
     * The six fields are public, so other classes can read or set them directly; setText fires no
     * key event, so such writes reach the configuration only at the next stateChanged or save
     * call.
     */
    public JTextField txtBuildCommand;
    public JTextField txtCleanCommand;
    public JTextField txtDebugBuildCommand;
    public JTextField txtDebugImageName;
    private JTextArea txtExample;
    public JTextField txtImageName;
    public JTextField txtWorkingDirectory;
    // End of variables declaration//GEN-END:variables
    private static ResourceBundle bundle;

    /**
     * Loads the bundle lazily on the first call and reuses it afterwards. ResourceBundle.getString
     * throws MissingResourceException when the key is absent rather than returning null.
     */
    private static String getString(String key) {
        if (bundle == null) {
            bundle = NbBundle.getBundle(UserMakefileProjectsPanel.class);
        }
        return bundle.getString(key);
    }

    /**
     * Writes the field texts into the configuration in a fixed order: working directory, build,
     * debug build, clean, image, debug image. Because stateChanged already keeps them in step
     * after each key release and Browse click, this mainly covers text set on the public fields
     * without an event.
     */
    public void save() {
        conf.getWorkingDirectory().setValue(txtWorkingDirectory.getText());
        conf.getBuildCommand().setValue(txtBuildCommand.getText());
        conf.getDebugBuildCommand().setValue(txtDebugBuildCommand.getText());
        conf.getCleanCommand().setValue(txtCleanCommand.getText());
        conf.getImageName().setValue(txtImageName.getText());
        conf.getDebugImageName().setValue(txtDebugImageName.getText());
    }

    /**
     * Copies every field rather than only the edited one, so after any call the six configuration
     * values equal the six field texts exactly, empty strings included, since no value is trimmed
     * or checked.
     */
    public void stateChanged() {
        conf.getWorkingDirectory().setValue(txtWorkingDirectory.getText());
        conf.getBuildCommand().setValue(txtBuildCommand.getText());
        conf.getDebugBuildCommand().setValue(txtDebugBuildCommand.getText());
        conf.getCleanCommand().setValue(txtCleanCommand.getText());
        conf.getImageName().setValue(txtImageName.getText());
        conf.getDebugImageName().setValue(txtDebugImageName.getText());
    }
}
