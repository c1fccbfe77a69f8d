/*
 * Builds a Swing panel for editing the settings of an option language, which are stored in an
 * OptionConfiguration auxiliary object. A caller sets the make configuration, and optionally an
 * item, before calling getPanel. getPanel finds or creates that object under this node's id,
 * builds an OptionLanguage from its stream and loads the saved properties. It then creates the
 * widgets, adds them to the panel and lays them out. A category combo box swaps the option table's
 * model, an optional listener keeps the generated command line current, and save writes the
 * table's values and the extra text back into the OptionConfiguration.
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.JTextComponent;

import org.netbeans.api.project.Project;

/**
 * Customizer node that presents the options of an option language in a panel.
 */
public abstract class OptionCustomizerNode extends CustomizerNode {

    // member from construction:
    protected OptionConfiguration optionConf;
    /**
     * The project the cached panel was built for; getPanel rebuilds the panel when it is given a
     * different one.
     */
    protected Project project;
    protected MakeConfiguration conf;
    protected Item item;
    // controls whether gui uses NB-config only, compiler-config only, or a
    // combination
    protected OptionLanguage.Signature sig;
    // controls optional gui
    protected boolean showAdditionalOptions = false;
    /**
     * When true, a "Generated Command Line" tab shows the joined emit() output, and each table
     * model gets a listener that refreshes it.
     */
    protected boolean showOptionEmissions = false;
    // member for nb-gui:
    protected OptionLanguage optionLang;
    // members for non-nb gui:
    protected JPanel panel;
    protected SpringLayout layout;
    protected OptionTable optionTable;
    protected JScrollPane optionTableScrollPane;
    protected JLabel appendMeLabel;
    protected JTextField appendMeField;
    protected JTextComponent descArea;
    protected JScrollPane descAreaScrollPane;
    protected JTextArea emissionArea;
    protected JScrollPane emissionAreaScrollPane;
    protected JTabbedPane tabbedPane;
    protected JLabel optionCategorySelectorLabel;
    /**
     * Built after optionTable and optionLang exist, because its constructor reads both.
     */
    protected OptionCategoryComboBox optionCategorySelector;
    protected JLabel titleLabel;

    /**
     * Any options that are consumed as context by other options - in terms of
     * enabling or disabling - must be made available here.
     *
     * @return set of option as context for other options evaluation 
     */
    public abstract Properties getOptionLanguageContextProperties();

    /**
     * With optionLang cleared, save returns at once; the cached panel and widgets stay in place.
     */
    public void dispose() {
        optionLang = null;
    }

    /**
     * A null title means makeWidgets creates no title label, and layout anchors the category row
     * to the panel top.
     */
    protected String getConsumerTitle() {
        return null;
    }

    protected Version getConsumerVersion() {
        return null;
    }

    /**
     * Invoke constructor of implementation class via reflection.
     *
     * @param classLoader - classloader to use for loading class
     * @param implClassName - class name which is constructed
     * @param id
     * @param name
     * @param children
     * @param sig
     * @return instance of OptionCustomizerNode
     */
    public static OptionCustomizerNode createImpl(ClassLoader classLoader,
            String implClassName, String id, String name,
            CustomizerNode[] children, OptionLanguage.Signature sig) {
        // The class must have a public constructor that takes (String, String, CustomizerNode[],
        // OptionLanguage.Signature). A missing class or constructor, a failing constructor, or a
        // class that is not an OptionCustomizerNode all return null.
        try {
            Class<?> implClass = classLoader.loadClass(implClassName);
            Constructor constructor = implClass.getConstructor(new Class[]{String.class, String.class, CustomizerNode[].class, OptionLanguage.Signature.class});
            return (OptionCustomizerNode) constructor.newInstance(new Object[]{id, name, children, sig});
        } catch (Exception x) {
            return null;
        }
    }

    /**
     * Creates an instance.
     *
     * @param id - unique name that identifies customizer node
     * @param name - displayable name of customizer node
     * @param children - nested customizer nodes related to this customizer node
     * @param sig - to control whether gui uses NB-config only, compiler-config
     * only, or a combination
     */
    public OptionCustomizerNode(String id, String name, CustomizerNode[] children, OptionLanguage.Signature sig) {
        super(id, name, children);
        this.sig = sig;
    }

    /**
     * Set configuration that represents this customizer node (option language).
     *
     * @param conf the configuration to set
     */
    public void setConfiguration(MakeConfiguration conf) {
        // Must be called before the first getPanel. With no configuration,
        // initializeConfigurationObject returns false, and the panel stays empty.
        this.conf = conf;
    }

    /**
     * Optional: sets the project item whose configuration is edited; without
     * an item the make configuration itself is used.
     *
     * @param item project item the customizer applies to
     */
    public void setItem(Item item) {
        this.item = item;
    }

    @Override
    public CustomizerNode.CustomizerStyle customizerStyle() {
        return CustomizerNode.CustomizerStyle.PANEL;
    }

    @Override
    public JPanel getPanel(Project project, ConfigurationBook configurationBook) {

        // A panel is built on the first call and whenever the project changes. Later calls with
        // the same project return the cached panel, even after setConfiguration or setItem.
        if (panel == null || this.project != project) {
            // An empty panel is stored first, so a failed initialization still returns and caches
            // an empty panel. On success, makePanel replaces it.
            panel = new JPanel();
            this.project = project;
            try {
                // The && short-circuits: the option language is built only if the configuration
                // object was resolved, and the GUI only if both steps succeed.
                if (initializeConfigurationObject() && initializeOptionLanguage(project)) {
                    initializeOptionLanguageGUI();
                }
            } catch (Exception x) {
            }
        }
        return panel;
    }

    /**
     * Stores the current option settings into the option configuration.
     */
    public void save() {
        // Both checks make save a no-op until a panel has been built successfully, and after
        // dispose.
        if (optionLang == null) {
            return;
        }
        if (optionConf == null) {
            return;
        }
        // Stopping the active cell editor commits a value still being typed, so that store()
        // includes it.
        if (optionTable != null && optionTable.getCellEditor() != null) {
            optionTable.getCellEditor().stopCellEditing();
        }
        // assignProperties clones the stored table, so later edits in the panel do not change the
        // configuration until save runs again.
        optionConf.assignProperties(optionLang.store());
        if (showAdditionalOptions) {
            // appendMeField exists only when showAdditionalOptions was true at build time.
            optionConf.setAppendix(appendMeField.getText());
        }
    }

    /**
     * Resolves the OptionConfiguration for this id. It looks in the item's configuration when an
     * item is set, and in the make configuration otherwise, creating and registering the object if
     * it is absent. A null or empty id returns true without setting optionConf, so
     * initializeOptionLanguage then returns false and no GUI is built.
     */
    private boolean initializeConfigurationObject() {
        if (conf == null) {
            return false;
        }
        if (id == null || id.length() == 0) {
            return true;
        }

        ConfigurationAuxObject auxConf = null;
        if (item != null) {
            ItemConfiguration itemConf = item.getItemConfiguration(conf);
            if (itemConf == null) {
                // When the item has no configuration for conf, a new ItemConfiguration is built
                // here to hold the auxiliary object.
                itemConf = new ItemConfiguration(conf, item);
            }
            auxConf = itemConf.getAuxObject(id);
            if (auxConf == null) {
                auxConf = new OptionConfiguration(id, sig);
                itemConf.addAuxObject(auxConf);
            }
        } else {
            auxConf = conf.getAuxObject(id);
            if (auxConf == null) {
                auxConf = new OptionConfiguration(id, sig);
                conf.addAuxObject(auxConf);
            }
        }
        // If another kind of auxiliary object is already registered under the same id, the panel
        // stays empty.
        if (!(auxConf instanceof OptionConfiguration)) {
            return false;
        }
        optionConf = (OptionConfiguration) auxConf;
        return true;
    }

    /**
     * Builds the option language from the configuration's stream, the subclass's context
     * properties and the thread's context class loader. It then loads the saved properties into
     * it. Any Throwable is logged as severe and gives false, so no widgets are built.
     */
    private boolean initializeOptionLanguage(Project project) {
        if (optionConf == null) {
            return false;
        }

        boolean res = false;
        try {
            optionLang = new OptionLanguage(
                    optionConf.openOptionLanguageStream(),
                    null,
                    getOptionLanguageContextProperties(),
                    Thread.currentThread().getContextClassLoader());

            if (optionLang != null) {
                if (optionConf != null) {
                    optionLang.load(optionConf.getProperties());
                }
                res = true;
            }
        } catch (Throwable e) {
            MPLABLogger.mplog.log(Level.SEVERE,
                    "Exception in OptionCustomizerNode.initializeOptionLanguage: " + e.getClass() + ": " + e.getMessage());
        }
        return res;
    }

    /**
     * The order matters: makePanel adds the widgets that makeWidgets created, and layoutWidgets
     * constrains components that must already be children of the panel.
     */
    protected void initializeOptionLanguageGUI() {
        makeWidgets();
        // makePanel replaces the panel field, and getPanel returns and caches that new panel.
        makePanel();
        layoutWidgets();
    }

    protected void makeWidgets() {
        optionTable = new OptionTable();

        // When a MakeCustomizerProvider is in the project lookup, the table's edit dialogs share
        // its dialog as their parent.
        MakeCustomizerProvider mcp = project.getLookup().lookup(MakeCustomizerProvider.class);
        if (null != mcp) {
            // make the table's edit panels to have the same parent dialog as general.. dialog
            optionTable.setParentDialog(mcp.getDialog());
        }

        optionTableScrollPane = new JScrollPane(optionTable);
        // The table's preferred size is 540 by 300; the tabbed pane below is 540 by 60.
        optionTableScrollPane.setPreferredSize(new java.awt.Dimension(540, 300));

        descArea = optionTable.getDescriptionComponent();
        descAreaScrollPane = new JScrollPane(descArea);

        tabbedPane = new JTabbedPane();
        tabbedPane.setPreferredSize(new java.awt.Dimension(540, 60));
        tabbedPane.addTab("Option Description", descAreaScrollPane);
        if (showOptionEmissions) {
            emissionArea = new JTextArea();
            emissionArea.setEditable(false);
            emissionArea.setLineWrap(true);
            emissionArea.setWrapStyleWord(true);
            emissionAreaScrollPane = new JScrollPane(emissionArea);
            tabbedPane.addTab("Generated Command Line", emissionAreaScrollPane);
            String emission = "";
            // Joins the second element of each pair with single spaces. For example, pairs ending
            // in "-O2" and "-g" give "-O2 -g", and no pairs give an empty text.
            List<Pair<String, String>> pairs = optionLang.emit();
            for (Pair<String, String> pair : pairs) {
                if (emission.length() > 0) {
                    emission += " ";
                }
                emission += pair.second;
            }
            emissionArea.setText(emission);
        }
        optionCategorySelectorLabel = new JLabel("Option categories:");
        // Must follow the creation of optionTable, because the combo box constructor sets the
        // first category's model on it.
        optionCategorySelector = new OptionCategoryComboBox();
        // Width is fixed at 200, and height is taken from the UI's preferred height for the box.
        optionCategorySelector.setPreferredSize(new java.awt.Dimension(200, optionCategorySelector.getUI().getPreferredSize(optionCategorySelector).height));
        String title = getConsumerTitle();
        // A null or empty title leaves titleLabel null, which makePanel and layoutWidgets both
        // check.
        if (title != null && title.length() > 0) {
            titleLabel = new JLabel(title);
        }

        if (showAdditionalOptions) {
            appendMeLabel = new JLabel("Additional options:");
            appendMeField = new JTextField();
            // The field starts with the appendix saved earlier, and save writes it back.
            appendMeField.setText(optionConf.getAppendix());
        }
    }

    protected void makePanel() {
        panel = new JPanel();
        if (titleLabel != null) {
            panel.add(titleLabel);
        }
        panel.add(optionCategorySelectorLabel);
        panel.add(optionCategorySelector);
        panel.add(optionTableScrollPane);
        if (showAdditionalOptions) {
            panel.add(appendMeLabel);
            panel.add(appendMeField);
        }
        panel.add(tabbedPane);
        // The validation feedback label is added last and is anchored to the bottom of the panel.
        panel.add(optionTable.getValidationFeedbackLabel());
    }

    /**
     * Stacks the widgets vertically with SpringLayout: an optional title, the category row, the
     * option table, the optional additional-options row, the tabbed pane, and the validation label
     * at the bottom. The table stretches to fill the space between the category selector and the
     * row below it.
     */
    protected void layoutWidgets() {

        layout = new SpringLayout();
        panel.setLayout(layout);

        // These strings equal SpringLayout.NORTH and SpringLayout.SOUTH. With a title, the
        // category row sits 15 and 10 pixels below the title's bottom; without one, it sits below
        // the panel's top.
        String topEdge = "North";
        Component topComponent = panel;
        if (titleLabel != null) {
            layout.putConstraint(SpringLayout.WEST, titleLabel, 0, SpringLayout.WEST, panel);
            layout.putConstraint(SpringLayout.NORTH, titleLabel, 10, SpringLayout.NORTH, panel);
            topEdge = "South";
            topComponent = titleLabel;
        }
        layout.putConstraint(SpringLayout.NORTH, optionCategorySelectorLabel, 15, topEdge, topComponent);
        layout.putConstraint(SpringLayout.WEST, optionCategorySelector, 10, SpringLayout.EAST, optionCategorySelectorLabel);
        layout.putConstraint(SpringLayout.NORTH, optionCategorySelector, 10, topEdge, topComponent);

        layout.putConstraint(SpringLayout.EAST, optionTableScrollPane, -5, SpringLayout.EAST, panel);
        // The table's bottom sits 10 pixels above the additional-options field when that row is
        // shown, and above the tabbed pane otherwise.
        Component floorComponent = tabbedPane;
        if (showAdditionalOptions) {
            floorComponent = appendMeField;
        }
        layout.putConstraint(SpringLayout.SOUTH, optionTableScrollPane, -10, SpringLayout.NORTH, floorComponent);
        layout.putConstraint(SpringLayout.WEST, optionTableScrollPane, 0, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, optionTableScrollPane, 10, SpringLayout.SOUTH, optionCategorySelector);

        layout.putConstraint(SpringLayout.EAST, optionTable.getValidationFeedbackLabel(), -5, SpringLayout.EAST, panel);
        layout.putConstraint(SpringLayout.SOUTH, optionTable.getValidationFeedbackLabel(), -10, SpringLayout.SOUTH, panel);
        layout.putConstraint(SpringLayout.WEST, optionTable.getValidationFeedbackLabel(), 0, SpringLayout.WEST, panel);

        layout.putConstraint(SpringLayout.EAST, tabbedPane, -5, SpringLayout.EAST, panel);
        layout.putConstraint(SpringLayout.SOUTH, tabbedPane, -10, SpringLayout.NORTH, optionTable.getValidationFeedbackLabel());
        layout.putConstraint(SpringLayout.WEST, tabbedPane, 0, SpringLayout.WEST, panel);
        // The top of the tabbed pane is 140 pixels above the top of the validation label, and its
        // bottom is 10 pixels above it, so the pane is 130 pixels tall.
        layout.putConstraint(SpringLayout.NORTH, tabbedPane, -140, SpringLayout.NORTH, optionTable.getValidationFeedbackLabel());

        if (showAdditionalOptions) {
            // The label and field sit 12 and 10 pixels above the tabbed pane, with the field
            // stretching to 5 pixels from the right edge.
            layout.putConstraint(SpringLayout.SOUTH, appendMeLabel, -12, SpringLayout.NORTH, tabbedPane);
            layout.putConstraint(SpringLayout.WEST, appendMeLabel, 0, SpringLayout.WEST, panel);
            layout.putConstraint(SpringLayout.EAST, appendMeField, -5, SpringLayout.EAST, panel);
            layout.putConstraint(SpringLayout.WEST, appendMeField, 10, SpringLayout.EAST, appendMeLabel);
            layout.putConstraint(SpringLayout.SOUTH, appendMeField, -10, SpringLayout.NORTH, tabbedPane);
        }
    }

    /**
     * Offers one entry per option category and maps each entry's name to that category's table
     * model. If two categories share a name, the map keeps the last model.
     */
    private class OptionCategoryComboBox extends JComboBox {

        List<OptionCategory> categories = null;
        Map<String, OptionTable.Model> models = null;

        OptionCategoryComboBox() {
            categories = optionLang.getOptionCategories();
            removeAllItems();
            models = new HashMap<String, OptionTable.Model>();
            OptionTable.Model firstModel = null;
            for (OptionCategory category : categories) {
                // Categories for which Model.create returns null get no combo entry.
                OptionTable.Model model = OptionTable.Model.create(category, optionTable, getConsumerVersion());
                if (model == null) {
                    continue;
                }
                if (showOptionEmissions) {
                    model.addTableModelListener(new OptionCustomizerNode.OptionTableModelListener());
                }
                addItem(category.getName());
                models.put(category.getName(), model);
                if (firstModel == null) {
                    firstModel = model;
                }
            }
            // The listener is added only after all items are in. The first addItem selects an
            // entry without an event reaching the listener, so the first model is set on the table
            // explicitly below.
            addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent evt) {
                    selectDeviceItemStateChanged(evt);
                }
            });
            if (firstModel != null) {
                optionTable.setModel(firstModel);
            }
        }

        /**
         * Runs for both the deselect and the select event of a change. The table ends up with the
         * model of the newly selected name, because its event comes second.
         */
        private void selectDeviceItemStateChanged(ItemEvent evt) {
            String item = (String) evt.getItem();
            OptionTable.Model model = models.get(item);
            if (item == null) {
                return;
            }
            optionTable.setModel(model);
        }
    }

    /**
     * Rebuilds the generated command line from emit() after each table change. It does nothing
     * when no emission area exists or the language is a property language, so the earlier text
     * stays.
     */
    private class OptionTableModelListener implements TableModelListener {

        @Override
        public void tableChanged(TableModelEvent e) {
            if (emissionArea == null) {
                return;
            }
            if (optionLang.isPropertyLanguage()) {
                return;
            }
            String emission = "";
            List<Pair<String, String>> pairs = optionLang.emit();
            for (Pair<String, String> pair : pairs) {
                if (emission.length() > 0) {
                    emission += " ";
                }
                emission += pair.second;
            }
            emissionArea.setText(emission);
        }
    }
} // end class OptionCustomizerNode
