/*
 * Builds and manages a Swing property page that edits one tool's option settings for a project
 * configuration, or for a single item overriding that configuration. getPanel drives setup once
 * per project: initializeConfigurationObject finds or creates the OptionConfiguration aux object,
 * initializeOptionLanguage builds an OptionLanguage from that object's streams and stored
 * properties, and then either the option GUI (widgets, panel, SpringLayout) or a "no options"
 * label is built. A category combo box swaps the OptionTable's model, and a reset button
 * hard-resets the language after confirmation. save writes the language's stored properties, and
 * the optional appendix text, back to the OptionConfiguration.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.OptionCategory;
import com.microchip.crownking.opt.OptionLanguage;
import com.microchip.crownking.opt.Version;
import com.microchip.crownking.opt.swing.OptionTable;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.makeproject.api.MakeCustomizerProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationAuxObject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ItemConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.OptionConfiguration;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.text.JTextComponent;

import org.netbeans.api.project.Project;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;


/**
 * Subclasses must supply context properties and may override the title, version, support history
 * and extra widgets; createImpl needs a public (String, String, CustomizerNode[], Signature)
 * constructor.
 */
public abstract class OptionCustomizerNode extends CustomizerNode {

    /**
     * Key of the aux object inside the configuration or item configuration, taken from the node id
     * in the constructor.
     */
    protected String auxConfID;
    protected OptionConfiguration optionConf;
    protected Project project;
    protected MakeConfiguration conf;
    protected Item item;
    protected OptionLanguage.Signature sig;
    /**
     * Properties of the configuration-level option object, filled only when editing an item
     * override and handed to the language as base values.
     */
    protected Properties baseProps;
    /**
     * Starts false and nothing in this class sets it true; when true an "Additional options" field
     * is built, laid out and saved as the appendix.
     */
    protected boolean showAdditionalOptions = false;
    // subclass responsibility
    public abstract Properties getOptionLanguageContextProperties();

    @Override
    public void dispose() {
        // Only the language is dropped, so a later save returns at once; the panel and widgets are
        // kept.
        optionLanguage = null;
    }

    /**
     * A null or empty title means makeWidgets creates no title label.
     */
    protected String getConsumerTitle() {
        return null;
    }

    /**
     * Passed to OptionTable.Model.create for every category.
     */
    protected Version getConsumerVersion() {
        return null;
    }

    /**
     * Returning null skips the support history merge in initializeOptionLanguage.
     */
    protected InputStream openConsumerSupportHistoryStream() {
        return null;
    }

    /**
     * Any failure while loading the class, finding the constructor, constructing or casting is
     * caught, and the method returns null instead of throwing.
     */
    public static OptionCustomizerNode createImpl(ClassLoader classLoader,
            String implClassName,
            String id, String name,
            CustomizerNode[] children,
            OptionLanguage.Signature sig) {
        try {
            Class implClass = classLoader.loadClass(implClassName);
            Constructor constructor = implClass.getConstructor(String.class,
                    String.class,
                    CustomizerNode[].class,
                    OptionLanguage.Signature.class);
            return (OptionCustomizerNode) constructor.newInstance(id, name, children, sig);
        } catch (Exception x) {
            return null;
        }
    }

    public OptionCustomizerNode(String id, String name,
            CustomizerNode[] children, OptionLanguage.Signature sig) {
        super(id, name, children);
        auxConfID = id;

        // Example: id "a/b/c" gives "c"; an id without a slash is used whole.
        int lastIndexOfSlash = id.lastIndexOf((int)'/');
        if (lastIndexOfSlash >= 0) {
            auxConfID = id.substring(lastIndexOfSlash+1);
        }

        this.sig = sig;
    }

    public void setConfiguration(MakeConfiguration conf) {
        this.conf = conf;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    /**
     * A set item means the page edits per-item values layered over the configuration's.
     */
    public boolean isOverriding() {
        return item != null;
    }
    // from CustomizerNode

    @Override
    public CustomizerStyle customizerStyle() {
        return CustomizerStyle.PANEL;
    }

    @Override
    public JPanel getPanel(Project project, ConfigurationBook configurationBook) {
        // Rebuilt on first use or when a different project is passed, otherwise the cached panel
        // is returned. If initializeConfigurationObject returns false, or anything throws, the
        // panel stays blank or half built because the exception is swallowed.
        if ((panel == null) || (this.project != project)) {
            panel = new JPanel();
            this.project = project;
            try {
                if (initializeConfigurationObject()) {
                    if (initializeOptionLanguage(project)) {
                        initializeOptionLanguageGUI(project);
                    } else {
                        initializeEmptyLanguageGUI();
                    }
                }
            } catch (Exception x) {
            }

        }
        return panel;
    }

    @Override
    public void save() {
        if (optionLanguage == null) {
            return;
        }
        if (optionConf == null) {
            return;
        }
        // Commits an edit still open in a cell, so the typed value reaches store().
        if (optionTable != null && optionTable.getCellEditor() != null) {
            optionTable.getCellEditor().stopCellEditing();
        }
        // The language's stored snapshot replaces the option object's properties.
        optionConf.assignProperties(optionLanguage.store());
        // The appendix is written only when the field was built.
        if (showAdditionalOptions && appendMeField != null) {
            optionConf.setAppendix(appendMeField.getText());
        }
    }

    public void selectCategoryByID(String optionCategoryID) {
        if (optionCategorySelector != null) {
            optionCategorySelector.selectCategoryByID(optionCategoryID);
        }
    }

    /**
     * Maps the displayed category name back to an ID by linear search; returns "" without a
     * selector or language, or when no name matches, and the first match wins for duplicate names.
     */
    public String getSelectedCategoryID() {
        String selectedID = "";
        if (optionCategorySelector != null && optionLanguage != null) {
            for (OptionCategory category : optionLanguage.getOptionCategories()) {
                if (category.getName().equals(optionCategorySelector.getSelectedItem().toString())) {
                    selectedID = category.getID();
                    break;
                }
            }
        }
        return selectedID;
    }
    // optionLanguage

    public boolean initializeConfigurationObject() {
        // Without a configuration nothing can be looked up, so getPanel leaves the panel blank.
        if (conf == null) {
            return false;
        }
        // An empty id returns true but leaves optionConf untouched (null on a first call), so
        // initializeOptionLanguage then fails and the empty GUI is shown.
        if (id == null || id.length() == 0) {
            return true;
        }

        boolean createdOptionConf = false;
        ConfigurationAuxObject auxConf = null;
        if (item != null) {
            // An item with no configuration yet gets a new ItemConfiguration here.
            ItemConfiguration itemConf = item.getItemConfiguration(conf);
            if (itemConf == null) {
                itemConf = new ItemConfiguration(conf, item);
            }
            auxConf = itemConf.getAuxObject(auxConfID);
            if (auxConf == null) {
                // start from a copy of the configuration-level object, if there is one
                ConfigurationAuxObject confAuxConf = conf.getAuxObject(auxConfID);
                auxConf = confAuxConf != null ? confAuxConf.clone(conf) : null;
                if (auxConf == null) {
                    // With nothing to clone, a fresh object carrying the node's signature is made
                    // and flagged as created.
                    auxConf = new OptionConfiguration(auxConfID, sig);
                    createdOptionConf = true;
                }
                itemConf.addAuxObject(auxConf);
            }
            // Read on every call, even when the item already had its own object; if the
            // configuration-level object is missing or of another type, baseProps keeps its
            // earlier value.
            ConfigurationAuxObject baseAuxConf = conf.getAuxObject(auxConfID);
            if (baseAuxConf instanceof OptionConfiguration) {
                baseProps = ((OptionConfiguration) baseAuxConf).getProperties();
            }
        } else {
            auxConf = conf.getAuxObject(auxConfID);
            if (auxConf == null) {
                auxConf = new OptionConfiguration(auxConfID, sig);
                createdOptionConf = true;
                conf.addAuxObject(auxConf);
            }
        }

        // The aux object under this key may be of another type, in which case no option page can
        // be built.
        if (!(auxConf instanceof OptionConfiguration)) {
            return false;
        }

        optionConf = (OptionConfiguration) auxConf;
        // Found or cloned objects take the current signature; a newly made one already has it from
        // its constructor.
        if (!createdOptionConf) {
            optionConf.setSignature(sig);
        }
        return true;
    }

    public boolean initializeOptionLanguage(Project project) {
        if (optionConf == null) {
            return false;
        }
        boolean res = false;
        this.project = project;
        try {
            // The definition and localization come from the option object's streams, resolved with
            // the subclass context properties and the thread's context class loader.
            optionLanguage = new OptionLanguage(optionConf.openOptionLanguageStream(),
                    optionConf.openLocalizationStream(),
                    getOptionLanguageContextProperties(),
                    Thread.currentThread().getContextClassLoader());
            if (optionLanguage != null) {
                // Order matters: support history is merged first, then base properties for
                // overrides, and the stored values are loaded last so they apply on top.
                InputStream supportHistoryStream = openConsumerSupportHistoryStream();
                if (supportHistoryStream != null) {
                    optionLanguage.mergeSupportHistory(supportHistoryStream);
                }
                if (isOverriding()) {
                    optionLanguage.setBaseProperties(baseProps);
                }
                if (optionConf != null) {
                    optionLanguage.load(optionConf.getProperties());
                }
                res = true;
            }
        } catch (Throwable e) {
            // Any Throwable, errors included, is only logged and yields false, so getPanel falls
            // back to the empty GUI.
            MPLABLogger.mplog.log(Level.SEVERE, "Exception in OptionCustomizerNode.initializeOptionLanguage: " + e.getClass() + ": " + e.getMessage());
        }

    return res;
    }

    /**
     * Widgets must exist before makePanel adds them and before layoutWidgets constrains them;
     * subclasses add theirs in between.
     */
    protected void initializeOptionLanguageGUI(Project project) {
        // create and fill optionTable
        makeWidgets(project);
        // any subclass-specific gui stuff
        makeAdditionalWidgets();
        // add them all to default panel
        makePanel();
        layoutWidgets();
    }

    protected void initializeEmptyLanguageGUI() {
        // Replaces any earlier panel with one holding only the localized NO_OPTIONS_TXT label.
        panel = new JPanel();
        String title = getString("NO_OPTIONS_TXT");
        titleLabel = new JLabel(title);
        panel.add(titleLabel);
        layout = new SpringLayout();
        panel.setLayout(layout);

        // "North" and "South" equal SpringLayout.NORTH and SOUTH; the next row hangs from the
        // panel top, or from the title bottom when a title exists.
        String topEdge = "North";
        Component topComponent = panel;

        if (titleLabel != null) {
            // position title label. actualize topEdge et al.
            layout.putConstraint(SpringLayout.WEST, titleLabel, 0, SpringLayout.WEST, panel);
            layout.putConstraint(SpringLayout.NORTH, titleLabel, 10, SpringLayout.NORTH, panel);
            topEdge = "South";
            topComponent = titleLabel;
        }

        // set layout constraints

        layout.putConstraint(SpringLayout.NORTH, optionCategorySelectorLabel, 15, topEdge, topComponent);
    }

    protected void makeWidgets(Project project) {

        // create option table
        optionTable = new OptionTable();
        // When the project offers a MakeCustomizerProvider, its dialog becomes the table's parent
        // dialog.
        MakeCustomizerProvider mcp = project.getLookup().
                lookup(MakeCustomizerProvider.class);
        optionTable.setOverriding(isOverriding());
        if (mcp != null) {
            optionTable.setParentDialog(mcp.getDialog());
        }
        // Both the base directory and the first browse directory are the project folder path.
        optionTable.setBaseDir(project.getProjectDirectory().getPath());
        optionTable.setInitialBrowseDir(project.getProjectDirectory().getPath());

        // create model(s)
        String firstCategoryName = null;
        OptionTable.Model firstTableModel = null;
        optionTableModels = new ArrayList<Pair<String, OptionTable.Model>>();
        // One model per category in language order; a category whose Model.create returns null
        // gets no model and no combo entry. The first kept category is shown initially.
        for (OptionCategory category : optionLanguage.getOptionCategories()) {

            OptionTable.Model tableModel = OptionTable.Model.create(category, optionTable,
                    getConsumerVersion());
            if (tableModel == null) {
                continue;
            }
            optionTableModels.add(new Pair<String, OptionTable.Model>(
                    category.getName(), tableModel));
            if (firstTableModel == null) {
                firstCategoryName = category.getName();
                firstTableModel = tableModel;
            }
        }

        if (showAdditionalOptions) {
            appendMeLabel = new JLabel("Additional options:");
            appendMeField = new JTextField();
            // The field starts with the stored appendix, which save writes back.
            appendMeField.setText(optionConf.getAppendix());
            // canCustomize from CustomizerNode turns the field read-only when false.
            if (!canCustomize) {
                appendMeLabel.setEnabled(false);
                appendMeField.setEnabled(false);
            }
        }

        // get title
        String title = getConsumerTitle();

        // configure title if its present
        if (title != null && title.length() > 0) {
            titleLabel = new JLabel(title);
        }

        // configure option table if there's a table model available
        if (firstTableModel != null) {

            // Everything below exists only when at least one category produced a model.
            optionTable.setModel(firstTableModel);
            if (!canCustomize) {
                optionTable.setEnabled(false);
            }

            // add table to scroll pane
            optionTableScrollPane = new JScrollPane(optionTable);
            // The table gets 540 by 300 preferred, the description tabs 540 by 60.
            optionTableScrollPane.setPreferredSize(new java.awt.Dimension(540, 300));

            // prepare description area control
            descArea = optionTable.getDescriptionComponent();
            descAreaScrollPane = new JScrollPane(descArea);
            tabbedPane = new JTabbedPane();
            tabbedPane.setPreferredSize(new java.awt.Dimension(540, 60));
            tabbedPane.addTab("Option Description", descAreaScrollPane);


            // prepare the category selector combobox
            optionCategorySelectorLabel = new JLabel("Option categories:");
            // The combo box reads optionTableModels, so it must be created after the model loop
            // above.
            optionCategorySelector = this.new OptionCategoryComboBox(firstCategoryName);
            // Width is fixed at 200 while the height stays at the UI's preferred height.
            optionCategorySelector.setPreferredSize(new Dimension(200,
                    optionCategorySelector.getUI().getPreferredSize(optionCategorySelector).height));

            // rest of the stuff
            resetButton = new JButton("Reset");
            resetListener = new ResetListener();
            resetButton.addActionListener(resetListener);
            if (!canCustomize) {
                resetButton.setEnabled(false);
            }
        }
    }

    public void makeAdditionalWidgets() {
    }

    /**
     * Builds a fresh panel; the title is added only if present and the appendix row only when
     * enabled.
     */
    protected void makePanel() {
        panel = new JPanel();
        if (titleLabel != null) {
            panel.add(titleLabel);
        }
        panel.add(resetButton);
        panel.add(optionCategorySelectorLabel);
        panel.add(optionCategorySelector);

        // main option (table) area
        panel.add(optionTableScrollPane);

        // additional one-line option strings
        if (showAdditionalOptions) {
            panel.add(appendMeLabel);
            panel.add(appendMeField);
        }

        panel.add(tabbedPane);
        panel.add(optionTable.getValidationFeedbackLabel());
    }

    protected void layoutWidgets() {

        // Stacks top to bottom: optional title, category row with the reset button, table,
        // optional appendix row, description tabs, and the validation label 10 px above the panel
        // bottom.
        layout = new SpringLayout();
        panel.setLayout(layout);

        String topEdge = "North";
        Component topComponent = panel;
        if (titleLabel != null) {
            // position title label. actualize topEdge et al.
            layout.putConstraint(SpringLayout.WEST, titleLabel, 0, SpringLayout.WEST, panel);
            layout.putConstraint(SpringLayout.NORTH, titleLabel, 10, SpringLayout.NORTH, panel);
            topEdge = "South";
            topComponent = titleLabel;
        }
        layout.putConstraint(SpringLayout.NORTH, optionCategorySelectorLabel, 15, topEdge, topComponent);
        layout.putConstraint(SpringLayout.WEST, optionCategorySelector, 10,
                SpringLayout.EAST, optionCategorySelectorLabel);
        layout.putConstraint(SpringLayout.NORTH, optionCategorySelector, 10, topEdge, topComponent);
        // The reset button is right-aligned with its bottom 10 px above the table top, so it sits
        // on the category row.
        layout.putConstraint(SpringLayout.EAST, resetButton, -5, SpringLayout.EAST, panel);
        layout.putConstraint(SpringLayout.SOUTH, resetButton, -10,
                SpringLayout.NORTH, optionTableScrollPane);
        layout.putConstraint(SpringLayout.EAST, optionTableScrollPane, -5, SpringLayout.EAST, panel);

        // The table's bottom stops 10 px above the appendix field when shown, otherwise above the
        // description tabs.
        Component floorComponent = tabbedPane; // default
        if (showAdditionalOptions) {
            floorComponent = appendMeField;
        }

        layout.putConstraint(SpringLayout.SOUTH, optionTableScrollPane, -10,
                SpringLayout.NORTH, floorComponent);

        layout.putConstraint(SpringLayout.WEST, optionTableScrollPane, 0,
                SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, optionTableScrollPane, 10,
                SpringLayout.SOUTH, optionCategorySelector);
        layout.putConstraint(SpringLayout.EAST, optionTable.getValidationFeedbackLabel(), -5,
                SpringLayout.EAST, panel);
        layout.putConstraint(SpringLayout.SOUTH, optionTable.getValidationFeedbackLabel(), -10,
                SpringLayout.SOUTH, panel);
        layout.putConstraint(SpringLayout.WEST, optionTable.getValidationFeedbackLabel(), 0,
                SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.EAST, tabbedPane, -5, SpringLayout.EAST, panel);
        layout.putConstraint(SpringLayout.SOUTH, tabbedPane, -10,
                SpringLayout.NORTH, optionTable.getValidationFeedbackLabel());
        layout.putConstraint(SpringLayout.WEST, tabbedPane, 0, SpringLayout.WEST, panel);
        // Top 140 px above the validation label and bottom 10 px above it give the tabs a fixed
        // 130 px height whatever their preferred 60.
        layout.putConstraint(SpringLayout.NORTH, tabbedPane, -140, SpringLayout.NORTH,
                optionTable.getValidationFeedbackLabel());
        if (showAdditionalOptions) {
            // The label's bottom is 12 px above the tabs and the field's 10 px; the field
            // stretches from 10 px right of the label to 5 px before the panel edge.
            layout.putConstraint(SpringLayout.SOUTH, appendMeLabel, -12,
                    SpringLayout.NORTH, tabbedPane);
            layout.putConstraint(SpringLayout.WEST, appendMeLabel, 0,
                    SpringLayout.WEST, panel);
            layout.putConstraint(SpringLayout.EAST, appendMeField, -5,
                    SpringLayout.EAST, panel);
            layout.putConstraint(SpringLayout.WEST, appendMeField, 10,
                    SpringLayout.EAST, appendMeLabel);
            layout.putConstraint(SpringLayout.SOUTH, appendMeField, -10,
                    SpringLayout.NORTH, tabbedPane);
        }
    }
    /**
     * Null until makeWidgets finds at least one model, which is why selectCategoryByID and
     * getSelectedCategoryID check it.
     */
    private OptionCategoryComboBox optionCategorySelector;
    protected OptionLanguage optionLanguage;
    protected OptionTable optionTable;
    /**
     * (category name, model) pairs in category order, shared by the combo box, its listener and
     * the reset action.
     */
    protected List<Pair<String, OptionTable.Model>> optionTableModels = null;
    protected JPanel panel;
    protected SpringLayout layout;
    protected JScrollPane optionTableScrollPane;
    protected JLabel appendMeLabel;
    protected JTextField appendMeField;
    protected JTextComponent descArea;
    protected JScrollPane descAreaScrollPane;
    protected JTabbedPane tabbedPane;
    protected JLabel optionCategorySelectorLabel;
    protected JButton resetButton;
    protected ResetListener resetListener;
    protected JLabel titleLabel;

    /**
     * Lists category names and swaps the table's model when the selection changes.
     */
    private class OptionCategoryComboBox extends JComboBox {

        // fields
        List<OptionCategory> categories = null;

        // ctors
        OptionCategoryComboBox(String firstCategoryName) {
            super();
            removeAllItems();
            for (Pair<String, OptionTable.Model> pair : optionTableModels) {
                addItem(pair.first);
            }
            // Selected before the listener is attached, so the initial selection does not set the
            // model again; makeWidgets has already set it.
            setSelectedItem(firstCategoryName);
            addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    selectDeviceItemStateChanged(evt);
                }
            });
        }

        // public
        public void selectCategoryByID(String id) {
            // An unknown ID leaves the selection alone; otherwise setSelectedItem fires the
            // listener, which swaps the model.
            String name = null;
            for (OptionCategory category : optionLanguage.getOptionCategories()) {
                if (category.getID().equals(id)) {
                    name = category.getName();
                    break;
                }
            }
            if (name == null) {
                return;
            }
            setSelectedItem(name);
        }
        // private

        private void selectDeviceItemStateChanged(ItemEvent evt) {
            // A change fires DESELECTED for the old name and then SELECTED for the new one; the
            // model is set for each in turn, so the new category's model ends up shown.
            String item = (String) evt.getItem();
            if (item != null) {
                for (Pair<String, OptionTable.Model> pair : optionTableModels) {
                    // Reference comparison works because the combo items are the very String
                    // objects stored in pair.first.
                    if (pair.first == item) {
                        optionTable.setModel(pair.second);
                    }
                }
            }
        }
    }

    /**
     * Messages come from the resource bundle of this class's package.
     */
    static String getString(String key) {
        return NbBundle.getMessage(OptionCustomizerNode.class, key);
    }

    static String getString(String key, Object param) {
        return NbBundle.getMessage(OptionCustomizerNode.class, key, param);
    }

    private class ResetListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // Text and title carry the node name; any answer but OK, including closing the dialog,
            // does nothing.
            NotifyDescriptor nd = new NotifyDescriptor.Confirmation(getString("RESET_TXT", name),
                    getString("RESET_TITLE", name), NotifyDescriptor.OK_CANCEL_OPTION);
            Object obj = DialogDisplayer.getDefault().notify(nd);
            if (obj != NotifyDescriptor.OK_OPTION) {
                return;
            }
            // Reset values reach the configuration only on a later save; each model then reports a
            // structure change so the table redraws.
            optionLanguage.hardReset();
            for (Pair<String, OptionTable.Model> pair : optionTableModels) {
                pair .second.fireTableStructureChanged();
            }
        }
    }
}
