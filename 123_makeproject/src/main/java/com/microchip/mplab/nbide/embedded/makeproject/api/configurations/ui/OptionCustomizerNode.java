package com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.OptionBook;
import com.microchip.crownking.opt.OptionCategory;
import com.microchip.crownking.opt.OptionGrammarCache;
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
import java.util.Iterator;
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

public abstract class OptionCustomizerNode
extends CustomizerNode {

  // if we are writing a OptionConfiguration aux object then this
  // field contains its local name under which it is persisted in
  // the project XML file. This field is set by the constructor.

  protected String auxConfID;

  // the internal aux object containing option strings. This is directly
  // created and inserted to the aux object stack of the MakeConfiguration
  // if necessary or it is gotten from the MakeConfiguration using the
  // auxConfID string.

  protected OptionConfiguration optionConf;

  // the project the panel was built for.

  protected Project project;

  // this is the configuration linked to the project current configuration.
  // Must be not null if we work with project settings or item settings.

  protected MakeConfiguration conf;
  protected Item item;

  // the grammar signature of the option language handled by this node.

  protected OptionLanguage.Signature sig;


  // in case we are working on a item configuration collects baseline properties
  // for i.e. displaying overriding signes.

  protected Properties baseProps;
  /**
   * Read in makeWidgets, makePanel and layoutWidgets, so it must be set before the panel is built.
   */
  protected boolean showAdditionalOptions = false;

  protected OptionBook optionBook;
  protected OptionTable optionTable;
  /**
   * Same order as the option book's categories minus those without a model. Shared by the combo
   * box, reset and model switching.
   */
  protected List<Pair<String, OptionTable.Model>> optionTableModels = null;

  private OptionCategoryComboBox optionCategorySelector;

  protected JPanel panel;
  protected SpringLayout layout;

  // bricks i.e. GUI widgets from which the panel is built by grabbing them and
  // by building a new layout.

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

  
  public abstract Properties getOptionLanguageContextProperties();
  
  @Override
  public void dispose() {
    // After this, save() does nothing.
    optionBook = null;
  }

  /**
   * Null means no title label is shown.
   */
  protected String getConsumerTitle() {
    return null;
  }

  /**
   * Handed to OptionTable.Model.create for every category.
   */
  protected Version getConsumerVersion() {
    return null;
  }

  /**
   * Null means no support history is merged into the option book.
   */
  protected InputStream openConsumerSupportHistoryStream() {
    return null;
  }

  /**
     * Creates an OptionCustomizerNode implementation for a given identifier.
     * This method lets developers extend the core functionality by
     * constructing own implementations of OptionCustomizerNode by using the Crown King
     * framework.
     * 
     * @param id unique identifier of the node.
     * @param name displayed name
     * @param children aray of child nodes
     * @param sig describes the grammar of the option module 
     * @return custom OptionCustomizerNode instance or null if cannot be created 
     */

  public static OptionCustomizerNode createImpl(ClassLoader classLoader,
      String implClassName, String id, String name, CustomizerNode[] children,
      OptionLanguage.Signature sig) {

    // Every failure returns null: class not found, no public (String, String, CustomizerNode[],
    // Signature) constructor, constructor throwing, or a class that is not an
    // OptionCustomizerNode.
    Class<?> implClass;
    try {
      implClass = classLoader.loadClass(implClassName);
    } 
    catch (Exception x) {
      return null;
    }

    Constructor c;
    try {
      c = implClass.getConstructor(new Class[] {
          String.class,
          String.class,
          CustomizerNode[].class,
          OptionLanguage.Signature.class
      });

    } 
    catch (Exception x) {
      return null;
    }

    try {
      return (OptionCustomizerNode) 
      c.newInstance(new Object[] {
          id,
          name,
          children,
          sig
      });

    } 
    catch (Exception x) {
      return null;
    }
  }

  /**
     * Constructor
     * @param id unique identifier of the node within the Project Properties
     * treeview.
     * @param name the displayed name of the node.
     * @param children children of the node
     * @param sig the grammar version that the implemented node supports
     */

  public OptionCustomizerNode(String id, String name, CustomizerNode[] children,
      OptionLanguage.Signature sig) {
    super(id, name, children);

    // the normal form used by the CustomizerNode is a hierarchic identifier
    // to make the node unique in a treeview. This is in the form
    //  parid/myid. Crown Kings Option Language requires simpler, shorter IDs
    // so we eliminate the upper hierarchic levels.

    auxConfID = id;
    // Keeps only the last path segment, e.g. "a/b/cc" gives "cc"; an id without '/' is used whole.
    int lastIndexOfSlash = id.lastIndexOf('/');
    if (lastIndexOfSlash >= 0)
    auxConfID = id.substring(lastIndexOfSlash + 1);
    this.sig = sig;
  }

  /**
     * Sets the running configuration of the Project Properties dialog
     * @param conf configuration object where overriding properties can be found
     */

  public void setConfiguration(MakeConfiguration conf) {
    this.conf = conf;
  }

  /**
     * Sets the junction item if the option node is under Item Properties dialog
     * @param item item object where overriding properties can be found
     */

  public void setItem(Item item) {
    this.item = item;
  }


  /**
     * Returns true if we are editing item settings overriding the base settings
     */

  public boolean isOverriding() {
    // A set item means item-level settings that override the configuration.
    return item != null;
  }

  @Override
  public CustomizerStyle customizerStyle() {
    return CustomizerStyle.PANEL;
  }


  /**
     * Creates the panel that can be placed to the container for setting up
     * options.
     * @param project is a reference of the project to which the project properties
     * dialog belongs.
     */

  @Override
  public JPanel getPanel(Project project, ConfigurationBook config) {
    // The panel is built once per project and then reused; a later setConfiguration or setItem
    // with the same project does not rebuild it.
    if (panel == null || this.project != project) {

      panel = new JPanel();

      this.project = project;
      
      // Any exception leaves the empty JPanel made above. So does a false result from
      // initializeConfigurationObject, which gives a blank page rather than the "no options" text.
      try {
        if (initializeConfigurationObject()) {
          if (initializeOptionLanguage(project)) {
            initializeOptionLanguageGUI(project);
          } else {
            initializeEmptyLanguageGUI();
          }
        }
      } catch (Exception x) {
        ;
      }
    }
    return panel;
  }

  /**
     * Commits the current language settings and the appendage string
     * to the aux object.
     */

  @Override
  public void save() {
    // Nothing is written when the option book failed to load, after dispose(), or when there is no
    // aux object.
    if (optionBook == null) {
      return;
    }
    if (optionConf == null) {
      return;
    }

    // Ends any open cell edit first so the value being typed reaches the option book before
    // store() reads it; without this the last edit is lost.
    if (optionTable != null && optionTable.getCellEditor() != null) {
      optionTable.getCellEditor().stopCellEditing();
    }

    // now when the table is surely closed in edit mode, store the user
    // opts to the aux object

    optionConf.assignProperties(optionBook.store());

    // Without the appendix field the stored appendix is left as it was.
    if (showAdditionalOptions && appendMeField != null)
      optionConf.setAppendix(appendMeField.getText());

  }

  public void selectCategoryByID(String optionCategoryID) {
    if (optionCategorySelector != null) {
      optionCategorySelector.selectCategoryByID(optionCategoryID);
    }
  }

  /**
     * Gets the ID of the selected option category
     */

  public String getSelectedCategoryID() {
    // Returns "" when there is no selector or no name matches. Categories are matched by displayed
    // name, so the first category with that name wins.
    String selectedID = "";
    if (optionCategorySelector != null && optionBook != null) {
      Iterator iterator = optionBook.getOptionCategories().iterator();

      while (iterator.hasNext()) {
        OptionCategory category = (OptionCategory) iterator.next();

        if (category.getName().equals(
            optionCategorySelector.getSelectedItem().toString())) {
          selectedID = category.getID();
          break;
        }
      }
    }
    return selectedID;
  }

  public boolean initializeConfigurationObject() {
    if (conf == null) {
      return false;
    }
    // With an empty id this returns true without setting optionConf, so initializeOptionLanguage
    // returns false unless an earlier call set it.
    if (id == null || id.length() == 0) {
      return true;
    }

    boolean createdOptionConf = false;
    ConfigurationAuxObject auxConf = null;

    // Item branch: the item's own aux object is used if present. Otherwise the project-level
    // object is cloned, so the override starts from the base values. A fresh object with the
    // node's signature is made only when neither exists.
    if (item != null) {

      // order the option configuration object of the item to be overriding
      // the conf root.

      ItemConfiguration itemConf = item.getItemConfiguration(conf);

      if (itemConf == null) {
        itemConf = new ItemConfiguration(conf, item);
      }

      auxConf = itemConf.getAuxObject(auxConfID);
      if (auxConf == null) {
        ConfigurationAuxObject confAuxConf = conf.getAuxObject(auxConfID);
        auxConf = confAuxConf != null ? confAuxConf.clone(conf) : null;

        if (auxConf == null) {
          auxConf = new OptionConfiguration(auxConfID, sig);
          createdOptionConf = true;
        }
        itemConf.addAuxObject(auxConf);
      }

      // The project-level properties become the baseline the option book compares against. If that
      // object is not an OptionConfiguration, baseProps keeps its earlier value, null at first.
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

    if (auxConf instanceof OptionConfiguration) {
      optionConf = (OptionConfiguration) auxConf;
      // A newly created object already got sig from its constructor; an existing one is brought to
      // the signature of this node.
      if (!createdOptionConf) {
        optionConf.setSignature(sig);
      }
    } else {
      // An aux object stored under this ID with another type makes the node show nothing.
      return false;
    }

    conf.initializeOptionConfigurationObject(optionConf);
    return true;
  }

  public boolean initializeOptionLanguage(Project project) {
    if (optionConf == null) {
      return false;
    }

    boolean res = false;
    this.project = project;
    
    try {
      // A null book leaves res false, and getPanel then shows the empty-language GUI.
      optionBook = OptionGrammarCache.getInstance().createOptionBook(sig, getOptionLanguageContextProperties());
      
      if (optionBook != null) {
        InputStream supportHistoryStream = openConsumerSupportHistoryStream();

        if (supportHistoryStream != null) {
          optionBook.mergeSupportHistory(supportHistoryStream);
        }

        // Base properties are handed over before the stored properties are loaded; only item nodes
        // have a baseline.
        if (isOverriding()) {
          optionBook.setBaseProperties(this.baseProps);
        }

        if (optionConf != null) {
          optionBook.load(optionConf.getProperties());
        }

        res = true;

      } 
      
    } 
    catch (Throwable e) {
      MPLABLogger.mplog.log(Level.SEVERE, "Exception in OptionCustomizerNode.initializeOptionLanguage: " + e.getClass() + ": " + e.getMessage());
    }

    return res;
  }

  /**
   * Order matters: the panel can only add widgets that exist, and the layout constrains components
   * already in the panel.
   */
  protected void initializeOptionLanguageGUI(Project project) {
    makeWidgets(project);
    makeAdditionalWidgets();
    makePanel();
    layoutWidgets();
  }

  protected void initializeEmptyLanguageGUI() {
    // Replaces the panel made in getPanel; getPanel returns the field, so this one is shown.
    panel = new JPanel();

    String title = getString("NO_OPTIONS_TXT");

    titleLabel = new JLabel(title);
    panel.add(titleLabel);

    layout = new SpringLayout();
    panel.setLayout(layout);

    String topEdge = SpringLayout.NORTH;
    Component topComponent;

    topComponent = panel;
    
    if (titleLabel != null) {
      layout.putConstraint(
          SpringLayout.WEST, titleLabel, 0,
          SpringLayout.WEST, panel);

      layout.putConstraint(
          SpringLayout.NORTH, titleLabel, 10,
          SpringLayout.NORTH, panel);

      topEdge = SpringLayout.SOUTH;

    topComponent = titleLabel;
  }

      layout.putConstraint(
          SpringLayout.NORTH, optionCategorySelectorLabel, 15,
          topEdge, topComponent);
  }

  protected void makeWidgets(Project project) {

    optionTable = new OptionTable();
    
    MakeCustomizerProvider mcp = project.getLookup().lookup(MakeCustomizerProvider.class);
    
    optionTable.setOverriding( isOverriding() );
    // project may be a PhantomMakeProject i.e. depending on how we invoke the
    // property dialog (from project context menu or eg. from item context menu or from main toolbar)
    if (mcp != null) {
        optionTable.setParentDialog(mcp.getDialog());
    }
    optionTable.setBaseDir(project.getProjectDirectory().getPath());
    optionTable.setInitialBrowseDir(project.getProjectDirectory().getPath());

    String firstCategoryName = null;
    OptionTable.Model firstTableModel = null;

    optionTableModels = new ArrayList<Pair<String, OptionTable.Model> >();

    Iterator iterator = optionBook.getOptionCategories().iterator();
    while (iterator.hasNext()) {
      OptionCategory category = (OptionCategory) iterator.next();
      
      OptionTable.Model tableModel = 
          OptionTable.Model.create(category, optionTable, getConsumerVersion());
      
      // Categories without a table model get neither a combo entry nor a list entry, and the first
      // category that has one becomes the initial selection.
      if (tableModel == null) continue;

      optionTableModels.add(new Pair(category.getName(), tableModel));
      
      if (firstTableModel == null) {
        firstCategoryName = category.getName();
        firstTableModel = tableModel;
      }
    }

    if (showAdditionalOptions) {
      appendMeLabel = new JLabel("Additional options:");
      appendMeField = new JTextField();
      appendMeField.setText(optionConf.getAppendix());

      // A read-only node disables its inputs rather than hiding them.
      if (!canCustomize) {
        appendMeLabel.setEnabled(false);
        appendMeField.setEnabled(false);
      }
    }

    String title = getConsumerTitle();

    if (title != null && title.length() > 0) {
      titleLabel = new JLabel(title);
    }

    // When no category produced a model, none of the table, selector, tabs or reset widgets exist.
    if (firstTableModel != null) { // null when no category produced a table model

      optionTable.setModel(firstTableModel);

      if (!canCustomize) {
        optionTable.setEnabled(false);
      }

      optionTableScrollPane = new JScrollPane(optionTable);
      optionTableScrollPane.setPreferredSize(new Dimension(540, 300));

      descArea = optionTable.getDescriptionComponent();
      
      descAreaScrollPane = new JScrollPane(descArea);
      
      tabbedPane = new JTabbedPane();
      tabbedPane.setPreferredSize(new Dimension(540, 60));
      tabbedPane.addTab("Option Description", descAreaScrollPane);
      
      optionCategorySelectorLabel = new JLabel("Option categories:");
      optionCategorySelector = new OptionCategoryComboBox(firstCategoryName);
      // The width is fixed to 200; the height is the look-and-feel's preferred height.
      optionCategorySelector.setPreferredSize(new Dimension(
          200,
          optionCategorySelector.getUI().getPreferredSize(optionCategorySelector).height));
      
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

  protected void makePanel() {
    panel = new JPanel();

    if (titleLabel != null) {
      panel.add(titleLabel);
    }

    panel.add(resetButton);
    panel.add(optionCategorySelectorLabel);
    panel.add(optionCategorySelector);
    panel.add(optionTableScrollPane);

    if (showAdditionalOptions) {
      panel.add(appendMeLabel);
      panel.add(appendMeField);
    }

    panel.add(tabbedPane);
    
    // add the label that shows validation feedback of the option table
    
    panel.add(optionTable.getValidationFeedbackLabel());
  }

  protected void layoutWidgets() {
    layout = new SpringLayout();
    panel.setLayout(layout);

    String topEdge = SpringLayout.NORTH;
    Component topComponent;

    // The category row hangs from the panel's top edge, or from the title's bottom edge when a
    // title is shown.
    topComponent = panel;
    
    if (titleLabel != null) {
      layout.putConstraint(
          SpringLayout.WEST, titleLabel, 0,
          SpringLayout.WEST, panel);

      layout.putConstraint(
          SpringLayout.NORTH, titleLabel, 10,
          SpringLayout.NORTH, panel);

      topEdge = SpringLayout.SOUTH;


topComponent = titleLabel;}

    // The label sits 15 pixels down and the combo box 10, so the label's text lines up with the
    // taller box.
    layout.putConstraint(
        SpringLayout.NORTH, optionCategorySelectorLabel, 15,
        topEdge, topComponent);

    layout.putConstraint(
        SpringLayout.WEST, optionCategorySelector, 10,
        SpringLayout.EAST, optionCategorySelectorLabel);

    layout.putConstraint(
        SpringLayout.NORTH, optionCategorySelector, 10,
        topEdge, topComponent);
    
    layout.putConstraint(
        SpringLayout.EAST, resetButton, -5,
        SpringLayout.EAST, panel);

    // The reset button's bottom is 10 above the table's top, putting it on the category row at the
    // right edge.
    layout.putConstraint(
        SpringLayout.SOUTH, resetButton, -10,
        SpringLayout.NORTH, optionTableScrollPane);

    layout.putConstraint(
        SpringLayout.EAST, optionTableScrollPane, -5,
        SpringLayout.EAST, panel);

    // the table ends above the additional options field if shown,
    // otherwise above the description tabs
    
    final Component floorComponent;
    floorComponent = (showAdditionalOptions)? appendMeField: tabbedPane;
    
    layout.putConstraint(
        SpringLayout.SOUTH, optionTableScrollPane, -10,
        SpringLayout.NORTH, floorComponent);
    
    layout.putConstraint(
        SpringLayout.WEST, optionTableScrollPane, 0,
        SpringLayout.WEST, panel);

    layout.putConstraint(
        SpringLayout.NORTH, optionTableScrollPane, 10,
        SpringLayout.SOUTH, optionCategorySelector);
    
    // The validation feedback label spans the width and sits 10 pixels above the panel bottom; the
    // tabs and the table are stacked upward from it.
    layout.putConstraint(SpringLayout.EAST, optionTable.getValidationFeedbackLabel(), -5, SpringLayout.EAST, panel);
    layout.putConstraint(SpringLayout.SOUTH, optionTable.getValidationFeedbackLabel(), -10, SpringLayout.SOUTH, panel);
    layout.putConstraint(SpringLayout.WEST, optionTable.getValidationFeedbackLabel(), 0, SpringLayout.WEST, panel);
    layout.putConstraint(SpringLayout.EAST, tabbedPane, -5, SpringLayout.EAST, panel);
    layout.putConstraint(SpringLayout.SOUTH, tabbedPane, -10, SpringLayout.NORTH, optionTable.getValidationFeedbackLabel());
    layout.putConstraint(SpringLayout.WEST, tabbedPane, 0, SpringLayout.WEST, panel);
    // The tab pane's top is 140 above the feedback label's top and its bottom is 10 above it, so
    // its height comes to 140 - 10 = 130 pixels, whatever preferred height makeWidgets gave it.
    layout.putConstraint(SpringLayout.NORTH, tabbedPane, -140, SpringLayout.NORTH, optionTable.getValidationFeedbackLabel());
    
    if (showAdditionalOptions) {

      // The appendix row sits above the tabs, and the table ends 10 above it.
      layout.putConstraint(
          SpringLayout.SOUTH, appendMeLabel, -12,
          SpringLayout.NORTH, tabbedPane);

      layout.putConstraint(
          SpringLayout.WEST, appendMeLabel, 0,
          SpringLayout.WEST, panel);

      layout.putConstraint(
          SpringLayout.EAST, appendMeField, -5,
          SpringLayout.EAST, panel);

      layout.putConstraint(
          SpringLayout.WEST, appendMeField, 10,
          SpringLayout.EAST, appendMeLabel);

      layout.putConstraint(
          SpringLayout.SOUTH, appendMeField, -10,
          SpringLayout.NORTH, tabbedPane);

}
  }

  private class OptionCategoryComboBox
  extends JComboBox {

    List<OptionCategory> categories = null;

    OptionCategoryComboBox(String firstCategoryName) {

      // Entries come from optionTableModels, so the list must be filled before this constructor
      // runs.
      removeAllItems();

      for (
          Pair<String, OptionTable.Model> pair : optionTableModels) {
        addItem(pair.first);
      }
      // The initial selection is made before the listener is attached, so it does not call
      // setModel; the first model is set directly in makeWidgets.
      setSelectedItem(firstCategoryName);

      // The listener runs for both the deselect and the select event. The model of the old entry
      // is set first and then replaced by the new one.
      addItemListener(new ItemListener() {

        @Override
        public void itemStateChanged(ItemEvent evt) {
          selectDeviceItemStateChanged(evt);
        }
      });
    }

    public void selectCategoryByID(String id) {

      String name = null;
      for (OptionCategory category : optionBook.getOptionCategories()) {
        if (category.getID().equals(id)) {
          name = category.getName();
          break;
        }
      }
      // An unknown ID leaves the current selection unchanged.
      if (name == null)
      return;

      setSelectedItem(name);
    }

    private void selectDeviceItemStateChanged(ItemEvent evt) {
      String item = (String) evt.getItem();
      
      if (item != null) {
        for (Pair<String, OptionTable.Model> pair : optionTableModels) {
          if (pair.first == item) {
            optionTable.setModel(pair.second);
          }
        }
      }
    }
  }

  static String getString(String key) {
    return NbBundle.getMessage(OptionCustomizerNode.class, key);
  }

  static String getString(String key, Object param) {
    return NbBundle.getMessage(OptionCustomizerNode.class, key, param);
  }

  private class ResetListener
  implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
      NotifyDescriptor nd = new NotifyDescriptor.Confirmation(
          getString("RESET_TXT", name),
          getString("RESET_TITLE", name),
          NotifyDescriptor.OK_CANCEL_OPTION);

      // Display the dialog
      Object obj = DialogDisplayer.getDefault().notify(nd);
      
      // Cancel or closing the dialog leaves every option as it was.
      if (obj != NotifyDescriptor.OK_OPTION) {
        return;
      }

      // Resets the whole book, not only the shown category, and refreshes every model. The reset
      // reaches the aux object only when save() runs.
      optionBook.hardReset();
      optionBook.fireModifiers();
      for (Pair<String, OptionTable.Model> pair : optionTableModels) {
        pair.second.fireTableStructureChanged();
      }
    }
  }
}
