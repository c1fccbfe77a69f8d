/*
 * Builds the wizard step where a user picks a prebuilt image file (.hex, .cof or .elf), a device
 * family and device, a debug tool, a debug header and a plugin board for a new prebuilt project.
 * The owning PrebuiltProjectWizardPanel1 calls read to push saved wizard settings into the
 * controls, store to pull them back out, and valid to decide whether the step may be finished.
 * Edits to the filename field go through FilenameDocListener, which recomputes projectFile and
 * projectName. Device combo events go through updateUIWithDeviceSelection, which records
 * deviceName and refreshes the header, plugin board and tool tree. Each of these changes ends with
 * panel.fireChangeEvent so the wizard checks validity again.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import com.microchip.mplab.nbide.embedded.api.ui.PlatformToolSelector;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/** 
 * Visual panel for the prebuilt file import wizard.
 */
@SuppressWarnings("serial")
public final class PrebuiltProjectVisualPanel1 extends SettingsPanel implements HelpCtx.Provider {

	public static final String PREBUILT_DEFAULT_PROJECT_NAME = "prebuilt";
    /**
     * Handed to the PlatformToolSelector in the constructor; as a field initializer it already
     * exists when that selector is built.
     */
    PlatformToolChangeListener platformToolChangeListener = new PlatformToolChangeListener();
    
	/**
	 * Detaches the filename listener first, so later text changes no longer touch projectFile or
	 * projectName or fire change events until read attaches it again. It then writes projectName
	 * with projectFile, the chosen tool, debug header, deviceName and plugin board into the
	 * settings. projectName is still null here if no typed or chosen path ever ended in a known
	 * extension.
	 */
	@Override
	void store(WizardDescriptor settings) {
        projectFilenameTextField.getDocument().removeDocumentListener(fileDocListener);
		WizardProjectConfiguration.storeProjectLocation(settings, projectName, projectFile);
		WizardProjectConfiguration.storeTool(settings,toolTree);
		WizardProjectConfiguration.storeDebugHeader(settings, debugHeaderCombobox);
		WizardProjectConfiguration.storeDeviceHeaderPlugin(settings, deviceName);
		WizardProjectConfiguration.storePluginBoard(settings, pluginBoardCombobox);
	}
	/**
	 * Attaches the filename listener before setText, so putting the stored location into the field
	 * runs updateTexts and derives projectFile and projectName from it just as typing would. The
	 * tool, debug header, device combo and plugin board are then restored from the same settings.
	 */
	@Override
	void read(WizardDescriptor settings) {
        projectFilenameTextField.getDocument().addDocumentListener(fileDocListener);
		projectFilenameTextField.setText(WizardProjectConfiguration.readProjectLocation(settings));
		WizardProjectConfiguration.readTool(settings,toolTree);
		WizardProjectConfiguration.readDebugHeader(settings, debugHeaderCombobox, lblRequiredHeader);
		WizardProjectConfiguration.readDevice(settings, productDeviceCombo);
		WizardProjectConfiguration.readPluginBoard(settings, pluginBoardCombobox);
	}
	
	/**
	 * Valid only when a device is chosen (deviceName neither null nor empty, and
	 * updateUIWithDeviceSelection sets it to empty when no device is selected) and the path names
	 * an existing, readable regular file. The extension is not checked here, so any readable file
	 * passes.
	 */
	@Override
	boolean valid(WizardDescriptor settings) {
		boolean validDevice = !(deviceName == null || deviceName.isEmpty());
        boolean validFile = fileIsValid();
		return validFile && validDevice;
	}

    /**
     * Rebuilds the plugin board choices for the current device whenever the selected debug tool
     * changes.
     */
    private class PlatformToolChangeListener implements ChangeListener{

        public void stateChanged(ChangeEvent e) {
            // toolTree is assigned only after the PlatformToolSelector constructor returns, so an
            // event raised while the selector is being built finds it null and is skipped.
            if (toolTree != null){
                WizardProjectConfiguration.initPluginBoardUI(pluginBoardCombobox, deviceName,toolTree.getSelectedToolID());
            }
        }
    }

    /**
     * Inserts, removals and attribute changes all run the same recomputation, so projectFile
     * always mirrors the full current text of the field.
     */
    private class FilenameDocListener implements DocumentListener {
        public void insertUpdate(DocumentEvent e) {
            updateTexts(e);
        }

        public void removeUpdate(DocumentEvent e) {
            updateTexts(e);
        }

        public void changedUpdate(DocumentEvent e) {
            updateTexts(e);
        }

        /**
         * Rebuilds projectFile from the whole text, even when it is empty or half typed, and
         * leaves it to fileIsValid to reject such paths. projectName changes only when the text
         * ends with one of the enum's extensions, matched case-sensitively and tried in
         * declaration order; otherwise it keeps its previous value.
         */
        private void updateTexts(DocumentEvent e) {
            Document doc = e.getDocument();
            try{
                String docText = doc.getText(0, doc.getLength());
                projectFile = new File(docText);
                // check whether the file selected is a known prebuilt file type
                for (PrebuiltProjectVisualPanel1.ImageFileTypes i : ImageFileTypes.values()) {
                    if (docText.endsWith(i.extension())) {
                        String filename = projectFile.getName();
                        // Cuts the name at the first occurrence of the extension, then turns every
                        // "debug" or "production" into "prebuilt". For example,
                        // "app.X.production.hex" gives "app.X.production" and then
                        // "app.X.prebuilt", while "a.hex.hex" gives just "a".
                        projectName = filename.substring(0, filename.indexOf(i.extension()));
                        projectName = projectName.replace("debug", "prebuilt");
                        projectName = projectName.replace("production","prebuilt");
                        break;
                    }
                }
            } catch (BadLocationException ex) {
                Exceptions.printStackTrace(ex);
            }
            // Fires after every edit, even when reading the text failed, so the wizard re-runs
            // isValid.
            panel.fireChangeEvent();
        }
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx("NewAppWizard");
    }

    /**
     * Image file suffixes this step recognizes, each stored in lower case with its leading dot.
     * updateTexts compares them against the raw path, and ProjectFileFilter compares them against
     * the lowercased file name.
     */
    public enum ImageFileTypes {
        HEX(".hex"), COF(".cof"), ELF(".elf");

        private ImageFileTypes(String extension) {
            this.extension = extension;
        }
        private String extension = "";
        public String extension() { return extension; }
    }

    /** Creates new form PrebuiltProjectVisualPanel1 */
    public PrebuiltProjectVisualPanel1(PrebuiltProjectWizardPanel1 panel) {
        // Must run first, because every later step uses the widgets it creates.
        initComponents();
        this.panel = panel;
        // The listener instance is kept in a field so that store and read can remove and re-add
        // the same object.
        fileDocListener = new FilenameDocListener();
        projectFilenameTextField.getDocument().addDocumentListener(fileDocListener);
        WizardProjectConfiguration.populateComboBoxes(productDeviceCombo, productFamilyCombo,false);
        // Wraps debugToolTree in a PlatformToolSelector that reports tool changes to
        // platformToolChangeListener.
        toolTree = new PlatformToolSelector(debugToolTree, platformToolChangeListener , null, null, null);
        productFamilyCombo.setSelectedItem(WizardProjectConfiguration.RECENTLY_USED);
        // check if recently used was empty then select anything
        Object deviceItem = productDeviceCombo.getSelectedItem();
        // When the recently used family yields no device, each family is tried in turn. The loop
        // stops at the first family for which updateUIWithDeviceSelection reports that it applied
        // a new device; if none does, the loop ends with the last family selected.
        if (deviceItem == null) {
            for (int i = 0; i < productFamilyCombo.getItemCount(); ++i) {
                productFamilyCombo.setSelectedIndex(i);
                deviceItem = productDeviceCombo.getSelectedItem();
                if (updateUIWithDeviceSelection(deviceItem)) {
                   break;
                }
            }
        }
    }

    /**
     * Applies a device choice and returns true only when deviceItem is non-null and differs from
     * deviceName. In that case it records the name, rebuilds the debug header and plugin board
     * lists for it, updates the tool tree with it and fires a change event. Re-selecting the
     * current device does nothing and returns false. A null item sets deviceName to empty so that
     * valid fails, and also returns false. Items are cast to String, so the device combo must hold
     * strings.
     */
    private boolean updateUIWithDeviceSelection(Object deviceItem){
        if (deviceItem != null && !deviceItem.equals(deviceName)) {
            deviceName = (String) deviceItem;
            WizardProjectConfiguration.initHeaderUI(debugHeaderCombobox, deviceName, lblRequiredHeader);
            // Uses the tool already selected in toolTree, so toolTree must be set before any
            // device is applied.
            WizardProjectConfiguration.initPluginBoardUI(pluginBoardCombobox, deviceName,toolTree.getSelectedToolID());
            toolTree.update(deviceName);
            panel.fireChangeEvent();
            return true;
        } else {
            if (deviceItem == null) {
                deviceName = "";
            }
        }
        return false;
    }

    @Override
    public void addNotify(){
        super.addNotify();
    }

    /**
     * projectFile is null until the filename field has been edited or a file has been chosen;
     * otherwise the path must exist, be a regular file and be readable.
     */
    private boolean fileIsValid() {
        if (projectFile != null) {
            return projectFile.exists() && projectFile.isFile() && projectFile.canRead();
        } else {
            return false;
        }
    }

    /**
     * Chooser filter that shows directories, so the user can navigate, plus files whose lowercased
     * name ends in .hex, .cof or .elf. For example, "APP.HEX" becomes "app.hex" and is shown,
     * while "app.bin" is hidden.
     */
    private static class ProjectFileFilter extends FileFilter {

        @Override
        public String getDescription(){
            return getString(FilterDescriptionProperty);
        }

        @Override
        public boolean accept(File f) {
            if (f.isDirectory())  return true;
            String extension = f.getName().toLowerCase();
            boolean result = false;
            if (extension.endsWith(ImageFileTypes.HEX.extension())
                    ||extension.endsWith(ImageFileTypes.COF.extension())
                    ||extension.endsWith(ImageFileTypes.ELF.extension())) {
                result = true;
            }
            return result;
        }
        /**
         * Resource key for the description text, which getDescription looks up through getString.
         */
        private final String FilterDescriptionProperty = "SelectImageFile.FileFilterLabel";
    }

    /**
     * Loads the bundle belonging to SelectImageFile on first use and caches it in the static field
     * for all instances. A key missing from that bundle makes ResourceBundle.getString throw
     * MissingResourceException.
     */
    private static String getString(String s) {
        if (bundle == null) {
            bundle = NbBundle.getBundle(SelectImageFile.class);
        }
        return bundle.getString(s);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButton1 = new JButton();
        projectFilenameTextField = new JTextField();
        jLabel1 = new JLabel();
        browseButton = new JButton();
        jSeparator1 = new JSeparator();
        jLabel2 = new JLabel();
        productFamilyCombo = new JComboBox<String>();
        jLabel3 = new JLabel();
        productDeviceCombo = new JComboBox<String>();
        jScrollPane1 = new JScrollPane();
        // Handed to a PlatformToolSelector in the constructor.
        debugToolTree = new JTree();
        jLabel4 = new JLabel();
        jSeparator2 = new JSeparator();
        jLabel5 = new JLabel();
        lblRequiredHeader = new JLabel();
        debugHeaderCombobox = new JComboBox();
        jLabel6 = new JLabel();
        pluginBoardCombobox = new JComboBox();

        org.openide.awt.Mnemonics.setLocalizedText(jButton1, org.openide.util.NbBundle.getMessage(PrebuiltProjectVisualPanel1.class, "PrebuiltProjectVisualPanel1.jButton1.text")); // NOI18N

        projectFilenameTextField.setText(org.openide.util.NbBundle.getMessage(PrebuiltProjectVisualPanel1.class, "PrebuiltProjectVisualPanel1.projectFilenameTextField.text")); // NOI18N
        projectFilenameTextField.setPreferredSize(new Dimension(384, 28));
        // Pressing Enter in the field calls projectFilenameTextFieldActionPerformed, which does
        // nothing; text changes are handled by FilenameDocListener instead.
        projectFilenameTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                projectFilenameTextFieldActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel1, org.openide.util.NbBundle.getMessage(PrebuiltProjectVisualPanel1.class, "PrebuiltProjectVisualPanel1.jLabel1.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(browseButton, org.openide.util.NbBundle.getMessage(PrebuiltProjectVisualPanel1.class, "PrebuiltProjectVisualPanel1.browseButton.text")); // NOI18N
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel2, org.openide.util.NbBundle.getMessage(PrebuiltProjectVisualPanel1.class, "PrebuiltProjectVisualPanel1.jLabel2.text")); // NOI18N

        // Design-time items; the constructor then passes this combo and productDeviceCombo to
        // WizardProjectConfiguration.populateComboBoxes.
        productFamilyCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        // Family and device selections both end in updateUIWithDeviceSelection through the
        // handlers further down.
        productFamilyCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                productFamilyComboItemStateChanged(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel3, org.openide.util.NbBundle.getMessage(PrebuiltProjectVisualPanel1.class, "PrebuiltProjectVisualPanel1.jLabel3.text")); // NOI18N

        productDeviceCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        productDeviceCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                productDeviceComboItemStateChanged(evt);
            }
        });

        jScrollPane1.setViewportView(debugToolTree);

        org.openide.awt.Mnemonics.setLocalizedText(jLabel4, org.openide.util.NbBundle.getMessage(PrebuiltProjectVisualPanel1.class, "PrebuiltProjectVisualPanel1.jLabel4.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabel5, org.openide.util.NbBundle.getMessage(PrebuiltProjectVisualPanel1.class, "PrebuiltProjectVisualPanel1.jLabel5.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(lblRequiredHeader, org.openide.util.NbBundle.getMessage(PrebuiltProjectVisualPanel1.class, "PrebuiltProjectVisualPanel1.lblRequiredHeader.text")); // NOI18N

        debugHeaderCombobox.setMinimumSize(new Dimension(150, 24));
        debugHeaderCombobox.setPreferredSize(new Dimension(180, 24));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel6, org.openide.util.NbBundle.getMessage(PrebuiltProjectVisualPanel1.class, "PrebuiltProjectVisualPanel1.jLabel6.text")); // NOI18N

        pluginBoardCombobox.setMinimumSize(new Dimension(150, 24));
        pluginBoardCombobox.setPreferredSize(new Dimension(180, 24));

        // Horizontally, labels sit in a left column about 106 to 109 pixels wide, fields in a
        // stretching middle column and the browse button at the right. Vertically the rows run
        // file, separator, family, device, debug header, plugin board, separator, then the
        // 228-pixel tool tree.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(productFamilyCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(productDeviceCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jScrollPane1)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(projectFilenameTextField, GroupLayout.PREFERRED_SIZE, 384, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(debugHeaderCombobox, GroupLayout.PREFERRED_SIZE, 242, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(lblRequiredHeader)
                                .addGap(9, 9, 9)))
                        .addGap(18, 18, 18)
                        .addComponent(browseButton))
                    .addComponent(jSeparator2, GroupLayout.Alignment.TRAILING)
                    .addComponent(jSeparator1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(pluginBoardCombobox, GroupLayout.PREFERRED_SIZE, 242, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel1)
                    .addComponent(projectFilenameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(browseButton))
                .addGap(9, 9, 9)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel2)
                    .addComponent(productFamilyCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel3)
                    .addComponent(productDeviceCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(21, 21, 21)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblRequiredHeader)
                    .addComponent(debugHeaderCombobox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pluginBoardCombobox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 15, Short.MAX_VALUE)
                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel4)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 228, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void projectFilenameTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_projectFilenameTextFieldActionPerformed
    }//GEN-LAST:event_projectFilenameTextFieldActionPerformed

    /**
     * Opens a file chooser primed from the field and from the last-location preference. On
     * approval, it writes the chosen file's canonical path into the filename field.
     */
    private void browseButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_browseButtonActionPerformed
        // Approving a directory navigates into it and resets the selected file instead of closing,
        // so the dialog returns only a file even though directories are selectable.
        JFileChooser chooser = new JFileChooser() {

            @Override
            public void approveSelection() {
                if (getSelectedFile().isDirectory()) {
                    setCurrentDirectory(getSelectedFile());
                    setSelectedFile(new File(""));
                } else {
                    super.approveSelection();
                }
            }
        };
        // The start folder is the last location stored under this key in the preferences of
        // PanelImportLegacyProject's module.
        String lastProjectLocation = NbPreferences.forModule(PanelImportLegacyProject.class).get(LastProjectFileLocationProperty, "");
        ProjectFileFilter filter = new ProjectFileFilter();
        chooser.setCurrentDirectory(new File(lastProjectLocation));
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.addChoosableFileFilter(filter);
        // With the accept-all filter turned off, ProjectFileFilter is the only choosable filter,
        // so index 0 selects it.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileFilter(chooser.getChoosableFileFilters()[0]);
        chooser.setDialogTitle(getString("PanelImportLegacyProject.LocateProject.Title"));
        String path = projectFilenameTextField.getText();
        // A path already in the field takes precedence: an existing file is preselected, and an
        // existing directory becomes the start folder. Anything else leaves the stored last
        // location in place.
        if (path.length() > 0) {
            File f = new File(path);
            if (f.exists() && f.isFile()) {
                chooser.setSelectedFile(f);
            } else {
                if (f.exists() && f.isDirectory()) {
                    chooser.setCurrentDirectory(f);
                }
            }
        }
        // 0 is JFileChooser.APPROVE_OPTION; cancelling or an error leaves everything unchanged.
        if (0 == chooser.showOpenDialog(this)) {
            projectFile = chooser.getSelectedFile();
            try {
                // While the filename listener is attached, setText re-derives projectFile and
                // projectName from the canonical path, replacing the value set just above. If
                // getCanonicalPath throws, projectFile keeps the chooser's file, but the field and
                // projectName are not updated.
                projectFilenameTextField.setText(projectFile.getCanonicalPath());
                panel.fireChangeEvent();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }//GEN-LAST:event_browseButtonActionPerformed

    /**
     * A selection change also delivers a DESELECTED event for the old item, and only the SELECTED
     * one is acted on. changeFamily refills the device list for the new family, and whatever
     * device is then selected is applied.
     */
    private void productFamilyComboItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_productFamilyComboItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            WizardProjectConfiguration.changeFamily(evt, productDeviceCombo);
            Object deviceObject = productDeviceCombo.getSelectedItem();
            updateUIWithDeviceSelection(deviceObject);
        }
	}//GEN-LAST:event_productFamilyComboItemStateChanged

    /**
     * The device comes from WizardProjectConfiguration.changeDevice, given the event and the
     * wizard descriptor. That descriptor stays null until the owning panel's readSettings or
     * storeSettings has run.
     */
    private void productDeviceComboItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_productDeviceComboItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            Object deviceObject = WizardProjectConfiguration.changeDevice(panel.getWizardDescriptor(), evt);
            updateUIWithDeviceSelection(deviceObject);
        }
	}//GEN-LAST:event_productDeviceComboItemStateChanged

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton browseButton;
    private JComboBox debugHeaderCombobox;
    private JTree debugToolTree;
    private JButton jButton1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JLabel lblRequiredHeader;
    private JComboBox pluginBoardCombobox;
    private JComboBox productDeviceCombo;
    private JComboBox productFamilyCombo;
    private JTextField projectFilenameTextField;
    // End of variables declaration//GEN-END:variables
    private File projectFile;
    /**
     * Shared by all instances and filled lazily by getString.
     */
    private static ResourceBundle bundle = null;
    /**
     * Preference key the browse dialog reads for its start folder.
     */
    private static final String LastProjectFileLocationProperty = "lastProjectFileLocation";
    /**
     * Owning wizard panel; its fireChangeEvent is called after file and device changes.
     */
    private PrebuiltProjectWizardPanel1 panel = null;
    /**
     * Derived by updateTexts from the image file name and saved by store; null until a path with a
     * known extension appears.
     */
    private String projectName = null;
    /**
     * Selected device; null before any selection, and empty when the device combo has none
     * selected.
     */
    private String deviceName = null;
    private PlatformToolSelector toolTree = null;
    /**
     * Kept so that store and read detach and reattach the same listener instance.
     */
    private DocumentListener fileDocListener = null;
}
