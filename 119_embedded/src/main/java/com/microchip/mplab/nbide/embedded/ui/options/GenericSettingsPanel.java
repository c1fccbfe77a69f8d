/*
 * Builds a settings panel for IDE-wide options: a read-only projects-folder field with a browse
 * button, a logging level and log-file row that are laid out but hidden, and a table of option
 * categories backed by an option book loaded from an option-language XML resource. The constructor
 * lays out the fixed Swing widgets first and then builds the option book and its table, because
 * the table is placed into a scroll pane that must already exist. load() copies values from the
 * root NetBeans preference node into the fields, the combo box and the option book, and store()
 * reads them back and writes them under the same keys. Boolean options go out as "true"/"false"
 * text and come back in through StringToBool.
 */
package com.microchip.mplab.nbide.embedded.ui.options;

import com.microchip.crownking.opt.OptionBook;
import com.microchip.crownking.opt.OptionCategory;
import com.microchip.crownking.opt.OptionGrammarCache;
import com.microchip.crownking.opt.OptionLanguage;
import com.microchip.crownking.opt.swing.OptionTable;
import com.microchip.mplab.logger.MPLABLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.netbeans.modules.cnd.utils.ui.FileChooser;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

final class GenericSettingsPanel extends JPanel {

    /**
     * Shows one category's model at a time; makeWidgets creates it before the category selector,
     * whose constructor builds models against it.
     */
    protected OptionTable optionTable;
    protected SpringLayout layout;
    /**
     * Holds the category names; changing its selection swaps the model shown in optionTable.
     */
    protected OptionCategoryComboBox optionCategorySelector;
    /**
     * Option book holding the current option values; load() and store() read and write it by
     * option key, so it must be non-null when they run.
     */
    protected OptionBook myOPT;
    private final GenericSettingsOptionsPanelController controller;
    /**
     * Fallback logging level, equal to the first entry of the level combo box.
     */
    private final String DEFAULT_LOGGING_LEVEL = "OFF";
    /**
     * Default log file path under the directory named by the netbeans.user system property, in its
     * var/log subfolder.
     */
    private final String DEFAULT_OUTPUT_LOG_FILE = System.getProperty("netbeans.user") + File.separatorChar
                                                   + "var"
                                                   + File.separatorChar
                                                   + "log"
                                                   + File.separatorChar
                                                   + "MPLAB.xml";
    /**
     * Default projects folder under the user's home directory. It is used when a preference or
     * system property is missing, and when the projects field is empty at store time.
     */
    private final String DEFAULT_PROJECTS_FOLDER = System.getProperty("user.home") + File.separatorChar + "MPLABXProjects";

    /**
     * initComponents must run before initOPTComponents, because makePanel puts the table into
     * optionTableScrollPane, which initComponents creates.
     */
    GenericSettingsPanel(GenericSettingsOptionsPanelController controller) {
        this.controller = controller;
        initComponents();
        initOPTComponents();
        // The logging widgets are still created, laid out and filled by load(), and store() still
        // reads the combo box; they are only hidden from view.
        lblLoggingLevel.setVisible(false);
        cbLoggingLevel.setVisible(false);
        lblLogOutputFile.setVisible(false);
        txtOutputFile.setVisible(false);
        btnBrowse.setVisible(false);
    }

    /**
     * Creates the fixed widgets, sets their localized texts and mnemonics from the resource
     * bundle, wires the two browse buttons, and arranges everything with a GroupLayout.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        lblProjectsFolder = new JLabel();
        txtProjectsFolder = new JTextField();
        lblLoggingLevel = new JLabel();
        cbLoggingLevel = new JComboBox<String>();
        lblLogOutputFile = new JLabel();
        txtOutputFile = new JTextField();
        btnBrowseProjects = new JButton();
        optionTableScrollPane = new JScrollPane();
        btnBrowse = new JButton();

        // Style 0 is Font.PLAIN, so this sets a plain 10-point Dialog font.
        setFont(new Font("Dialog", 0, 10)); // NOI18N

        Mnemonics.setLocalizedText(lblProjectsFolder, NbBundle.getMessage(GenericSettingsPanel.class, "GenericSettingsPanel.lblProjectsFolder.text")); // NOI18N

        // Not editable, so the text can change only through the browse button or load().
        txtProjectsFolder.setEditable(false);
        txtProjectsFolder.setText(NbBundle.getMessage(GenericSettingsPanel.class, "GenericSettingsPanel.txtProjectsFolder.text")); // NOI18N

        Mnemonics.setLocalizedText(lblLoggingLevel, NbBundle.getMessage(GenericSettingsPanel.class, "GenericSettingsPanel.lblLoggingLevel.text")); // NOI18N

        // The entries are the java.util.logging level names from OFF to FINEST. load() selects one
        // by exact string, so a stored value not in this list leaves the current selection
        // unchanged.
        cbLoggingLevel.setModel(new DefaultComboBoxModel<String>(new String[] {"OFF", "SEVERE", "WARNING", "INFO", "CONFIG", "FINE", "FINER", "FINEST" }));
        cbLoggingLevel.setToolTipText(NbBundle.getMessage(GenericSettingsPanel.class, "GenericSettingsPanel.cbLoggingLevel.toolTipText")); // NOI18N

        Mnemonics.setLocalizedText(lblLogOutputFile, NbBundle.getMessage(GenericSettingsPanel.class, "GenericSettingsPanel.lblLogOutputFile.text")); // NOI18N

        txtOutputFile.setEditable(false);
        txtOutputFile.setText(NbBundle.getMessage(GenericSettingsPanel.class, "GenericSettingsPanel.txtOutputFile.text")); // NOI18N

        Mnemonics.setLocalizedText(btnBrowseProjects, NbBundle.getMessage(GenericSettingsPanel.class, "GenericSettingsPanel.btnBrowseProjects.text")); // NOI18N
        btnBrowseProjects.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnBrowseProjectsActionPerformed(evt);
            }
        });

        // A tiny minimum and preferred size lets the scroll pane shrink. The layout then stretches
        // it up to Short.MAX_VALUE in both directions to fill whatever space the rows above leave.
        optionTableScrollPane.setMinimumSize(new Dimension(10, 10));
        optionTableScrollPane.setPreferredSize(new Dimension(10, 10));

        Mnemonics.setLocalizedText(btnBrowse, NbBundle.getMessage(GenericSettingsPanel.class, "GenericSettingsPanel.btnBrowse.text")); // NOI18N
        btnBrowse.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnBrowseActionPerformed(evt);
            }
        });

        // Horizontally, the three labels share one column and the fields fill the next. The log
        // file and projects rows each end in a 40-pixel browse button, and the table spans the
        // full width below.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, optionTableScrollPane, GroupLayout.DEFAULT_SIZE, 466, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(lblLoggingLevel)
                            .add(lblLogOutputFile)
                            .add(lblProjectsFolder))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(txtOutputFile, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                    .add(layout.createSequentialGroup()
                                        .add(cbLoggingLevel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(0, 0, Short.MAX_VALUE)))
                                .add(12, 12, 12)
                                .add(btnBrowse, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                            .add(layout.createSequentialGroup()
                                .add(txtProjectsFolder)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(btnBrowseProjects, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                .add(12, 12, 12)))))
                .addContainerGap())
        );

        // Linking the label widths lines up the left edges of all the fields.
        layout.linkSize(new Component[] {lblLogOutputFile, lblLoggingLevel, lblProjectsFolder}, GroupLayout.HORIZONTAL);

        // Vertically: the logging level row, then the log file row, then the projects row, then
        // the table taking the remaining height. The log file label sits in its own sequence 54
        // pixels from the top, so it lines up with the file row instead of being in that row's
        // group.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblLoggingLevel)
                    .add(cbLoggingLevel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(15, 15, 15)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(txtOutputFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(btnBrowse))
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(lblProjectsFolder)
                    .add(txtProjectsFolder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(btnBrowseProjects))
                .add(19, 19, 19)
                .add(optionTableScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .add(layout.createSequentialGroup()
                .add(54, 54, 54)
                .add(lblLogOutputFile)
                .add(125, 125, 125))
        );

        // Keeps both text fields the same height.
        layout.linkSize(new Component[] {txtOutputFile, txtProjectsFolder}, GroupLayout.VERTICAL);

        layout.linkSize(new Component[] {lblLogOutputFile, lblLoggingLevel, lblProjectsFolder}, GroupLayout.VERTICAL);

        
    }
    /**
     * Maps category names to table models built from the option book. Each model is created
     * against optionTable, so that table must exist before this combo box is constructed.
     */
    private class OptionCategoryComboBox extends JComboBox {

        List<OptionCategory> categories = null;
        /**
         * Keyed by category name. If two categories share a name, both names are added to the
         * combo box but the later model replaces the earlier one in the map.
         */
        Map<String, OptionTable.Model> models = null;

        OptionCategoryComboBox(List<OptionCategory> categories) {
            super();
            this.categories = categories;
            super.removeAllItems();
            models = new HashMap<String, OptionTable.Model>();
            OptionTable.Model firstModel = null;
            // A category whose model creation returns null is skipped entirely: it gets no combo
            // entry and no map entry.
            for (OptionCategory category : categories) {
                OptionTable.Model model = OptionTable.Model.create(category, optionTable);
                if (model == null)
                    continue;
                super.addItem(category.getName());
                models.put(category.getName(), model);
                // Remembers the first usable model so the table shows it at start, matching the
                // entry the combo box selects first.
                if (firstModel == null)
                    firstModel = model;
            }
            // The listener is attached only after all items are added. Adding the first item
            // auto-selects it, and that event would otherwise swap models mid-construction, so the
            // first model is set explicitly below instead.
            addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent evt) {
                    selectDeviceItemStateChanged(evt);
                }
            });
            if (firstModel != null)
                optionTable.setModel(firstModel);
        }

        /**
         * A selection change fires a DESELECTED event for the old item and then a SELECTED event
         * for the new one. Both set a model, so the table ends up showing the newly selected
         * category.
         */
        private void selectDeviceItemStateChanged(ItemEvent evt) {
            String name = (String) evt.getItem();
            OptionTable.Model model = models.get(name);
            if (name != null)
                optionTable.setModel(model);
        }
    }

    /**
     * Loads the option book from the XML resource named in the signature, with the properties from
     * getOptionLanguageContextProperties. Any exception is only logged with its message at SEVERE
     * level, and the panel is still constructed, possibly with myOPT left null.
     */
    private void initOPTComponents() {
        try {
            OptionLanguage.Signature signature = new OptionLanguage.Signature(
                    "com.microchip.mplab.nbide.embedded.ui.options.GenericSettingsPanel", "genericsettings.optionLanguage.xml", null);
            myOPT = OptionGrammarCache.getInstance().createOptionBook(signature,
                    getOptionLanguageContextProperties());
            initializeOptionLanguageGUI();
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.SEVERE, ex.getMessage());
        }

    }

    /**
     * makeWidgets creates the table, and makePanel then places it in the scroll pane; this order
     * is required.
     */
    protected void initializeOptionLanguageGUI() {
        makeWidgets();
        makePanel();
    }

    protected void makeWidgets() {
        try {
            optionTable = new OptionTable();
            optionCategorySelector = new OptionCategoryComboBox(myOPT.getOptionCategories());
            // Fixes the preferred width at 200 pixels and takes the height the combo box UI would
            // choose.
            optionCategorySelector.setPreferredSize(new Dimension(200, optionCategorySelector.getUI().getPreferredSize(
                    optionCategorySelector).height));
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.SEVERE, ex.getMessage());
        }
    }

    protected void makePanel() {
        try {
            optionTableScrollPane.setViewportView(optionTable);
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.SEVERE, ex.getMessage());
        }
    }

    /**
     * Returns an empty Properties, so the option book is created with no context values.
     */
    public Properties getOptionLanguageContextProperties() {
        return new Properties();
    }

    public String getConfigurationObjectID() {
        return "GenericSettings";
    }

    /**
     * Opens a directory chooser that starts at the netbeans.projects.dir system property, which
     * store() sets. If that property is unset, it starts at the default projects folder.
     */
    private void btnBrowseProjectsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnBrowseProjectsActionPerformed
        String basicPath = null;
        basicPath = System.getProperty("netbeans.projects.dir");
        if (basicPath == null) {
            basicPath = DEFAULT_PROJECTS_FOLDER;
        }
        JFileChooser fileChooser = new JFileChooser(basicPath);
        final String title = NbBundle.getMessage(GenericSettingsPanel.class, "TITLE_GenericSettingsBrowseProjectsFolder");
        fileChooser.setDialogTitle(title);
        fileChooser.setAcceptAllFileFilterUsed(true);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Only an explicit cancel leaves the field unchanged; on approval the chosen directory's
        // path replaces the field text.
        int retValue = fileChooser.showSaveDialog(this);
        if (retValue == JFileChooser.CANCEL_OPTION) {
            return;
        }
        String selectedPath = fileChooser.getSelectedFile().getPath();
        txtProjectsFolder.setText(selectedPath);
    }//GEN-LAST:event_btnBrowseProjectsActionPerformed

    /**
     * Lets the user pick a single file as the log output target and writes its path into
     * txtOutputFile.
     */
    private void btnBrowseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnBrowseActionPerformed
        String basicPath = null;
        if (FileChooser.getCurrentChooserFile() != null) {
            basicPath = FileChooser.getCurrentChooserFile().getPath();
        }
        if (basicPath == null) {
            basicPath = System.getProperty("user.home");
        }
        JFileChooser fileChooser = new JFileChooser();
        final String title = NbBundle.getMessage(GenericSettingsPanel.class, "TITLE_GenericSettingsBrowseLogfile");
        fileChooser.setDialogTitle(title);
        fileChooser.setAcceptAllFileFilterUsed(true);
        fileChooser.setMultiSelectionEnabled(false);
        // FILES_ONLY means directories can be browsed through but not chosen as the result.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int retValue = fileChooser.showSaveDialog(this);
        if (retValue == JFileChooser.CANCEL_OPTION) {
            return;
        }
        String selectedPath = fileChooser.getSelectedFile().getPath();
        txtOutputFile.setText(selectedPath);
    }//GEN-LAST:event_btnBrowseActionPerformed

    /**
     * Fills the panel from the root preference node, using the hard-coded default for each key
     * that is missing. Boolean options pass through StringToBool, so a stored "1" or "TRUE"
     * becomes true and anything else becomes false.
     */
    void load() {
        txtOutputFile.setText(NbPreferences.root().get("MPLAB_LOG_OUTPUT_FILE", DEFAULT_OUTPUT_LOG_FILE));
        txtProjectsFolder.setText(NbPreferences.root().get("MPLAB_PROJECTS_FOLDER", DEFAULT_PROJECTS_FOLDER));
        String loggingLevel = NbPreferences.root().get("LoggingLevel", DEFAULT_LOGGING_LEVEL);
        // Restores the level by name; a name not in the combo box list leaves the earlier
        // selection in place.
        cbLoggingLevel.setSelectedItem(loggingLevel);

        myOPT.assignOption("view-source-in-editor-on-halt", StringToBool(NbPreferences.root().get(
                "VIEW_SOURCE_IN_EDITOR_ON_HALT", "true")));
        myOPT.assignOption("close-open-source-files", StringToBool(NbPreferences.root().get("CLOSE_OPEN_SOURCE_FILES",
                "false")));
        myOPT.assignOption("clear-output-window-before-build", StringToBool(NbPreferences.root().get(
                "CLEAR_OUTPUT_WINDOW_BEFORE_BUILD", "false")));
        myOPT.assignOption("remove-breakpoints-upon-import", StringToBool(NbPreferences.root().get(
                "REMOVE_BREAKPOINTS_UPON_IMPORT", "false")));
        // The option halt-build-on-first-failure is stored under the key
        // HALT_BUILD_ON_FIRST_BUILD. store() uses the same key, so the value round-trips despite
        // the differing names.
        myOPT.assignOption("halt-build-on-first-failure", StringToBool(NbPreferences.root()
                .get("HALT_BUILD_ON_FIRST_BUILD", "true")));
        myOPT.assignOption("keep-hardware-tool-connected", StringToBool(NbPreferences.root().get(
                "KEEP_HARDWARE_TOOL_CONNECTED", "false")));
        myOPT.assignOption("export-minimal-memory-image", StringToBool(NbPreferences.root().get(
                "EXPORT_MINIMAL_MEMORY_IMAGE", "false")));
        myOPT.assignOption("clear-tool-output-on-session-start", StringToBool(NbPreferences.root().get(
                "CLEAR_TOOL_WIN_ON_SESSION", "true")));
        myOPT.assignOption("silent-build", StringToBool(NbPreferences.root().get("SILENT_BUILD", "false")));
        // The option disable-auto-refresh-of-debug-views maps to the
        // OPT_IN_MANUAL_REFRESH_FOR_DEBUG_VIEWS_ENABLED key, again matched in store().
        myOPT.assignOption("disable-auto-refresh-of-debug-views", StringToBool(NbPreferences.root().get(
                "OPT_IN_MANUAL_REFRESH_FOR_DEBUG_VIEWS_ENABLED", "false")));
        myOPT.assignOption("enable-alternate-watch-views", StringToBool(NbPreferences
                .root().get("ENABLE_ALTERNATE_WATCH_VIEWS", "false")));
        myOPT.assignOption("editor-mouseover-expand-final-level-members-only", StringToBool(NbPreferences.root().get(
                "EVALUATE_FINAL_LEVEL_MEMBERS_ONLY_ON_MOUSE_OVER_EXPRESSION", "true")));
        myOPT.assignOption("editor-mouseover-evaluate-breakpoint-status", StringToBool(NbPreferences.root().get(
                "EVALUATE_BREAKPOINT_STATUS_ON_MOUSE_OVER_EXPRESSION", "true")));
        // Non-boolean options are passed as raw strings. For example, a missing delay key assigns
        // the text "1000", not a number.
        myOPT.assignOption("debug-memory-sync-delay", NbPreferences.root().get("DEBUG_MEMORY_SYNC_DELAY", "1000"));
        myOPT.assignOption("reset-behaviour", NbPreferences.root().get("RESET_BEHAVIOUR", "Main"));
        myOPT.assignOption("debug-startup", NbPreferences.root().get("DEBUG_STARTUP", "Run"));
        myOPT.assignOption("default-charset", NbPreferences.root().get("DEFAULT_CHARSET", "ISO-8859-1"));
    }

    /**
     * Writes the panel state back to the root preference node: every option assigned in load().
     */
    void store() {
        // These defaults are overwritten below whenever the widgets hold a value.
        String loggingLevel = DEFAULT_LOGGING_LEVEL;
        String logOutputFile = DEFAULT_OUTPUT_LOG_FILE;
        String ProjectsFolder = DEFAULT_PROJECTS_FOLDER;
        // The combo box model starts with its first entry selected, so there is a selection to
        // read here.
        loggingLevel = cbLoggingLevel.getSelectedItem().toString();
        // An empty field falls back to the default, so clearing the text stores the default path
        // rather than an empty string.
        if (!"".equals(txtOutputFile.getText())) {
            logOutputFile = txtOutputFile.getText();
        }
        if (!"".equals(txtProjectsFolder.getText())) {
            ProjectsFolder = txtProjectsFolder.getText();
        }
        NbPreferences.root().put("MPLAB_PROJECTS_FOLDER", ProjectsFolder);
        // Also updates the system property, so the next projects browse dialog opens at the folder
        // just stored.
        System.setProperty("netbeans.projects.dir", ProjectsFolder);
        // The booleans are written with Boolean.toString, which gives "true" or "false", and
        // StringToBool reads either form back.
        NbPreferences.root().put("VIEW_SOURCE_IN_EDITOR_ON_HALT", myOPT.getOptionValueAsBoolean("view-source-in-editor-on-halt")
                .toString());
        NbPreferences.root().put("CLOSE_OPEN_SOURCE_FILES", myOPT.getOptionValueAsBoolean("close-open-source-files").toString());
        NbPreferences.root().put("CLEAR_OUTPUT_WINDOW_BEFORE_BUILD", myOPT.getOptionValueAsBoolean(
                "clear-output-window-before-build").toString());
        NbPreferences.root().put("REMOVE_BREAKPOINTS_UPON_IMPORT", myOPT.getOptionValueAsBoolean(
                "remove-breakpoints-upon-import").toString());
        NbPreferences.root().put("OPT_IN_MANUAL_REFRESH_FOR_DEBUG_VIEWS_ENABLED", myOPT.getOptionValueAsBoolean(
                "disable-auto-refresh-of-debug-views").toString());
        NbPreferences.root().put("ENABLE_ALTERNATE_WATCH_VIEWS", myOPT.getOptionValueAsBoolean("enable-alternate-watch-views")
                .toString());
        NbPreferences.root().put("EVALUATE_FINAL_LEVEL_MEMBERS_ONLY_ON_MOUSE_OVER_EXPRESSION",
                myOPT.getOptionValueAsBoolean("editor-mouseover-expand-final-level-members-only").toString());
        NbPreferences.root().put("EVALUATE_BREAKPOINT_STATUS_ON_MOUSE_OVER_EXPRESSION",
                myOPT.getOptionValueAsBoolean("editor-mouseover-evaluate-breakpoint-status").toString());
        NbPreferences.root().put("HALT_BUILD_ON_FIRST_BUILD", myOPT.getOptionValueAsBoolean("halt-build-on-first-failure")
                .toString());
        NbPreferences.root().put("KEEP_HARDWARE_TOOL_CONNECTED", myOPT.getOptionValueAsBoolean("keep-hardware-tool-connected")
                .toString());
        NbPreferences.root().put("EXPORT_MINIMAL_MEMORY_IMAGE", myOPT.getOptionValueAsBoolean("export-minimal-memory-image")
                .toString());
        NbPreferences.root().put("CLEAR_TOOL_WIN_ON_SESSION", myOPT.getOptionValueAsBoolean("clear-tool-output-on-session-start")
                .toString());
        NbPreferences.root().put("SILENT_BUILD", myOPT.getOptionValueAsBoolean("silent-build").toString());
        // String options are written exactly as the option book returns them; load() reads them
        // back unchanged.
        NbPreferences.root().put("DEBUG_MEMORY_SYNC_DELAY", myOPT.getOptionValueAsString("debug-memory-sync-delay"));
        NbPreferences.root().put("RESET_BEHAVIOUR", myOPT.getOptionValueAsString("reset-behaviour"));
        NbPreferences.root().put("DEBUG_STARTUP", myOPT.getOptionValueAsString("debug-startup"));
        NbPreferences.root().put("DEFAULT_CHARSET", myOPT.getOptionValueAsString("default-charset"));
    }

    /**
     * Performs no checks; the panel is reported as valid for any state.
     */
    boolean valid() {
        return true;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnBrowse;
    private JButton btnBrowseProjects;
    private JComboBox cbLoggingLevel;
    private JLabel lblLogOutputFile;
    private JLabel lblLoggingLevel;
    private JLabel lblProjectsFolder;
    private JScrollPane optionTableScrollPane;
    private JTextField txtOutputFile;
    private JTextField txtProjectsFolder;
    // End of variables declaration//GEN-END:variables

    private boolean StringToBool(String inputString) {
        boolean retValue = false;
        if ("1".equalsIgnoreCase(inputString) || "true".equalsIgnoreCase(inputString)) {
            retValue = true;
        }
        return retValue;
    }
}
