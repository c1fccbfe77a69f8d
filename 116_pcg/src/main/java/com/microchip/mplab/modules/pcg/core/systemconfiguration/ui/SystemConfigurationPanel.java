/*
 * A Swing mode panel that stacks a tree of system sub-panels above a searchable tree of
 * configuration bits, ending with a checkbox that controls configuration-bit generation. The bit
 * tree is rebuilt from ConfigurationRegister arrays as register, bit and option-index nodes.
 * Choosing an option leaf by left click or space sets it on its ConfigurationBit, repaints the
 * affected rows and fires a CONFIG_BIT_CHANGED viewer event. The constructor builds a placeholder
 * tree, and init() then installs the colour, renderer, editor and space binding.
 * currentConfigBitComponent records which component fills the bit-tree slot of the layout. A
 * static helper loads sub-panel classes by a name derived from each module's data.
 */
package com.microchip.mplab.modules.pcg.core.systemconfiguration.ui;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ConfigurationRegister;
import com.microchip.mplab.modules.pcg.core.elementsimpl.SystemData;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.ui.utils.CBCheckBoxNodeRenderer;
import com.microchip.mplab.modules.pcg.core.ui.utils.OverlayHelpDisplayer;
import com.microchip.mplab.modules.pcg.core.ui.utils.PCGIconProvider;
import com.microchip.mplab.modules.pcg.core.ui.utils.RadioButtonNodeEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class SystemConfigurationPanel extends ModeContainer {

	public static final String PACKAGE_CHANGED = "packageChanged";
	public static final String CLOCK_CHANGED = "clockChanged";
	/**
	 * Event name passed to fireViewerEvent, with the changed ConfigurationBit, whenever an option
	 * is chosen by mouse or keyboard.
	 */
	public static final String CONFIG_BIT_CHANGED = "configBit";
	public static final String CONFIG_PANEL_NAME = "System";
	/**
	 * Event name fired with the checkbox's Boolean state each time the generate checkbox is
	 * clicked.
	 */
	public static final String GENERATE_CONFIG_BITS = "genConfBits";
	ViewerEvent changeEvent = new ViewerEvent(this);
	/**
	 * Background colour read from UIManager in init(); it is null until init() runs, and that null
	 * is what renderers built earlier receive.
	 */
	Color color;
	Border border;
	/**
	 * Scratch pair for the two option rows to repaint: [0] holds the previously selected option
	 * index and [1] the newly chosen one.
	 */
	int[] selection = new int[2];
	private JTree cbTree;
	private JCheckBox generateConfigurationBits;
	private JButton jButton1;
	private JLabel jLabel1;
	private JTextField jTextField1;
	private JTree modulesTree;
	protected JPanel panel;
	/**
	 * Component that occupies the bit-tree slot of the main GroupLayout; swapConfigBitPanels needs
	 * it to name the component being replaced.
	 */
	private Component currentConfigBitComponent;

	/**
	 * Creates new form SystemConfigurationPanel
	 */
	public SystemConfigurationPanel() {
		this(false);
	}

	public SystemConfigurationPanel(boolean isBlank) {
		super(isBlank);
		initComponents();

		panel.setBorder(new MatteBorder(0, 1, 1, 1, Color.BLACK));

		setName(CONFIG_PANEL_NAME);

		// Placeholder content with String user objects, shown until setConfigurationRegistersTree
		// installs a real model.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.cbTree.getModel().getRoot();
		DefaultMutableTreeNode bitNode = new DefaultMutableTreeNode("FOSC");
		DefaultMutableTreeNode optNode = new DefaultMutableTreeNode("INTOSC");
		bitNode.add(optNode);
		optNode = new DefaultMutableTreeNode("ECH");
		bitNode.add(optNode);
		root.add(bitNode);
		// Row 0 is the root here; once the root is hidden, row 0 becomes the FOSC node, so the
		// second expandRow opens it.
		this.cbTree.expandRow(0);
		cbTree.setRootVisible(false);
		cbTree.setShowsRootHandles(true);
		cbTree.expandRow(0);

		currentConfigBitComponent = cbTree;
		// A non-positive row height makes the tree ask the renderer for each row's height, so
		// differently sized sub-panels fit.
		modulesTree.setRowHeight(-1);
		modulesTree.setBackground(UIManager.getColor("PCG.backgroundColor"));
		modulesTree.setForeground(UIManager.getColor("PCG.backgroundColor"));
		modulesTree.setToggleClickCount(1);
		modulesTree.setRootVisible(true);
		modulesTree.setShowsRootHandles(false);
		modulesTree.expandRow(0);

	}

	/**
	 * Adds one SystemPanelTreeNode per panel under the root, then installs a renderer over the
	 * same list and an editor. The editor only takes effect because initComponents makes the tree
	 * editable.
	 */
	protected void setSystemPanels(List<JPanel> panelList) {
		DefaultTreeModel model = (DefaultTreeModel) this.modulesTree.getModel();
		DefaultMutableTreeNode node;
		for (JPanel systemPanel : panelList) {
			node = new SystemPanelTreeNode(systemPanel);
			((DefaultMutableTreeNode) model.getRoot()).add(node);
		}
		SystemUITreeRenderer renderer = new SystemUITreeRenderer(panelList);
		modulesTree.setCellRenderer(renderer);
		SystemUITreeEditor editor = new SystemUITreeEditor(modulesTree);
		modulesTree.setCellEditor(editor);
		// Expands the root and then row 1, the first panel node, before hiding the root so that
		// only the panels show.
		modulesTree.expandRow(0);
		modulesTree.expandRow(1);
		modulesTree.setRootVisible(false);
		relayout();
	}

	/**
	 * Must run after construction, because it supplies the colour, cell editor and renderer that
	 * the bit tree depends on.
	 */
	public void init() {
		PCGIconProvider.installModeIcon(CONFIG_PANEL_NAME, null, SystemConfigurationPanel.class.getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/osc.png"));

		// This line make the background color of the config panel different.
		color = (Color) UIManager.getDefaults().get("PCG.backgroundColor");
		setBackground(color);
		panel.setBackground(color);
		panel.setBorder(new MatteBorder(0, 1, 1, 1, Color.BLACK));
		cbTree.setBackground(color);
		setBackground(color);

		setName(CONFIG_PANEL_NAME);
		cbTree.setCellEditor(new RadioButtonNodeEditor(color));
		cbTree.setCellRenderer(new CBCheckBoxNodeRenderer(color));
		cbTree.setBackground(color);

		// Binds space on the bit tree to a named action, giving the keyboard the same effect as a
		// left click on an option.
		cbTree.getInputMap().put(KeyStroke.getKeyStroke("pressed SPACE"), "myAction");
		cbTree.getActionMap().put("myAction", new AbstractAction("myAction") {

			@Override
			public void actionPerformed(ActionEvent e) {
				TreePath path = cbTree.getSelectionPath();
				if (path != null) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
					// Leaves are option nodes whose Integer user object is the option index, and
					// their parent holds the ConfigurationBit. A non-leaf only toggles its
					// expansion.
					if (node.isLeaf()) {
						DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
						ConfigurationBit bit = (ConfigurationBit) parent.getUserObject();
						// The old index must be read before setSelectedOption changes it. For
						// example, going from option 0 to option 2 gives {0, 2}, and nodesChanged
						// repaints child rows 0 and 2. This works because each option node's child
						// index equals its option index.
						selection[0] = bit.getSelectedOptionIndex();
						int ind = (Integer) node.getUserObject();
						selection[1] = ind;
						bit.setSelectedOption(ind);
						DefaultTreeModel model = (DefaultTreeModel) cbTree.getModel();
						// Unlike the mouse path, this fires the event before the model
						// notifications.
						fireViewerEvent("setting", CONFIG_BIT_CHANGED, bit);
						model.nodesChanged(parent, selection);

						model.nodeChanged(parent);
					} else {
						TreePath treePath = new TreePath(node.getPath());
						if (!cbTree.isExpanded(treePath)) {
							cbTree.expandPath(treePath);
						} else {
							cbTree.collapsePath(treePath);
						}
					}
				}
			}
		});
	}

	@Override
	protected final void relayout() {
		super.relayout();
	}

	/**
	 * Puts a custom panel into the bit-tree slot in place of the tree.
	 * setConfigurationRegistersTree swaps the tree back.
	 */
	protected void setConfigurationRegisterPanel(JPanel configPanel) {
		swapConfigBitPanels(configPanel);
	}

	/**
	 * Hides the tree and the search row, while the generate checkbox stays visible.
	 */
	protected void removeConfigurationRegisterTree() {
		cbTree.setVisible(false);
		jTextField1.setVisible(false);
		jLabel1.setVisible(false);
		jButton1.setVisible(false);
	}

	/**
	 * Builds a fresh model of registers, bits and option indexes. A null unused list includes
	 * every bit; otherwise only bits whose names appear in the list are added, and registers left
	 * with no bits are dropped. Replacing the model discards any expansion and selection.
	 */
	protected void setConfigurationRegistersTree(ConfigurationRegister[] configurationRegisters, List<String> unused) {
		int modelIndex = 1;

		DefaultTreeModel model = new DefaultTreeModel(new DefaultMutableTreeNode());
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

		for (int i = 0; i < configurationRegisters.length; i++) {
			ConfigurationRegister reg = configurationRegisters[i];
			DefaultMutableTreeNode regNode = new DefaultMutableTreeNode(reg.getName());

			Iterator<ConfigurationBit> settingsIterator = reg.getConfigurationBitIterator();
			while (settingsIterator.hasNext()) {
				ConfigurationBit configurationBit = settingsIterator.next();
				// If there is no list then add everything
				boolean add = unused == null ? true : unused.contains(configurationBit.getName());

				if (add) {
					DefaultMutableTreeNode bitNode = new DefaultMutableTreeNode(configurationBit);
					for (int optionIndex = 0; optionIndex < configurationBit.size(); optionIndex++) {
						// Option nodes hold the Integer index, not the option itself, so the
						// renderer and handlers look the option up through the parent bit.
						DefaultMutableTreeNode optNode = new DefaultMutableTreeNode(optionIndex);
						bitNode.add(optNode);
						modelIndex++;
					}
					regNode.add(bitNode);
				}
			}
			if (regNode.getChildCount() > 0) {
				root.add(regNode);
			}
		}

		cbTree.setModel(model);
		CBCheckBoxNodeRenderer renderer = new CBCheckBoxNodeRenderer(color);
		cbTree.setCellRenderer(new CBCheckBoxNodeRenderer(color));
		cbTree.setCellRenderer(renderer);
		cbTree.setVisible(true);
		jTextField1.setVisible(true);
		jLabel1.setVisible(true);
		// Moves the tree back into the layout slot if a custom panel had taken it.
		swapConfigBitPanels(cbTree);
	}

	/**
	 * Swaps the component in the main GroupLayout, keeping the slot's constraints. The current
	 * component must still be in that layout, and passing the same component does nothing.
	 */
	private void swapConfigBitPanels(Component comp) {
		if (!this.currentConfigBitComponent.equals(comp)) {
			GroupLayout layout = (GroupLayout) getIt().getLayout();
			layout.replace(currentConfigBitComponent, comp);
			currentConfigBitComponent = comp;
			relayout();
		}
	}

	/**
	 * Shows every bit of every register that has at least one bit.
	 */
	protected void setConfigurationRegisters(ConfigurationRegister[] configurationRegisters) {
		setConfigurationRegistersTree(configurationRegisters, null);
	}

	public Container getPanel() {
		return panel;
	}

	@Override
	public void cleanUp() {
		super.cleanUp();
		changeEvent = null;
		border = null;
		this.removeAll();
	}

	public void enableInternalClock(String scsSetting, String selectedFrequency) {
	}

	public void enableExternalClock(String selectedFrequency) {
	}

	public String getNewSelectedInternalFrequency() {
		return "";
	}

	/**
	 * Path bounds are in tree coordinates. They are shifted by cbTree's position within this panel
	 * before the enclosing viewport scrolls. Nothing happens if the path has no bounds or the
	 * parent is not a JViewport.
	 */
	private void scrollToNode(TreePath treePath) {
		Rectangle pathBounds = cbTree.getUI().getPathBounds(cbTree, treePath);
		if (pathBounds != null) {
			Container parent = getParent();
			if (parent instanceof JViewport) {
				Rectangle coordinates = OverlayHelpDisplayer.getCoordinates(this, cbTree);
				JViewport port = (JViewport) parent;
				pathBounds.x += coordinates.x;
				pathBounds.y += coordinates.y;
				port.scrollRectToVisible(pathBounds);
			}
		}
	}

	/**
	 * Depth-first search that expects searchText already lower-cased. A match is substring
	 * containment in either direction, so "fosc = intosc" matches a bit named FOSC. Only an option
	 * match returns true and stops the search. Register and bit matches select a row but keep
	 * searching, so a later match overwrites the selection.
	 */
	private boolean searchAndSelect(String searchText, DefaultMutableTreeNode node) {
		if (node.getUserObject() instanceof ConfigurationBit) {
			ConfigurationBit bit = (ConfigurationBit) node.getUserObject();
			String bitName = bit.getName().toLowerCase(Locale.ENGLISH);
			if (searchText.contains(bitName) || bitName.contains(searchText)) {
				// A matching bit selects its first option row, which also makes the bit's children
				// visible.
				TreeNode[] path = ((DefaultMutableTreeNode) node.getFirstChild()).getPath();
				TreePath treePath = new TreePath(path);
				cbTree.setSelectionPath(treePath);
				scrollToNode(treePath);
				cbTree.requestFocus();
			}
		} else if (node.getUserObject() instanceof Integer) {
			int optionIndex = (Integer) node.getUserObject();
			Object userObject = ((DefaultMutableTreeNode) node.getParent()).getUserObject();
			ConfigurationBit bit = (ConfigurationBit) userObject;
			String option = bit.getOption(optionIndex).getName().toLowerCase(Locale.ENGLISH);
			if (option.contains(searchText) || searchText.contains(option)) {
				TreePath treePath = new TreePath(node.getPath());
				cbTree.setSelectionPath(treePath);
				scrollToNode(treePath);
				cbTree.requestFocus();
				return true;
			}
		} else {
			String bitName = (String) node.getUserObject();
			try {
				if (bitName != null) {
					bitName = bitName.toLowerCase(Locale.ENGLISH);
					if (searchText.contains(bitName) || bitName.contains(searchText)) {
						// Collapses from the last row upward, because collapsing a row removes its
						// descendants' rows and would shift the indices still to be visited.
						for (int i = this.cbTree.getRowCount(); i >= 0; i--) {
							this.cbTree.collapseRow(i);
						}
						TreePath treePath = new TreePath(node.getPath());
						cbTree.setSelectionPath(treePath);
						scrollToNode(treePath);
						cbTree.requestFocus();
					}
				}
			} catch (NullPointerException ex) {
			}
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			boolean found = searchAndSelect(searchText, (DefaultMutableTreeNode) node.getChildAt(i));
			if (found) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans two levels, register then bit, and matches the bit by identity. nodeChanged repaints
	 * that bit's row so the label reflects its current option; break only leaves the inner loop.
	 */
	protected void updateConfigurationBitTree(ConfigurationBit bit) {
		DefaultTreeModel model = (DefaultTreeModel) cbTree.getModel();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) model.getRoot();

		for (int i = 0; i < node.getChildCount(); i++) {
			TreeNode categoryNode = node.getChildAt(i);
			for (int j = 0; j < categoryNode.getChildCount(); j++) {
				DefaultMutableTreeNode bitNode = (DefaultMutableTreeNode) categoryNode.getChildAt(j);

				if (bitNode.getUserObject() == bit) {
					model.nodeChanged(bitNode);
					break;
				}
			}
		}
	}

	/**
	 * setSelected does not notify ActionListeners, so this programmatic change fires no
	 * GENERATE_CONFIG_BITS event.
	 */
	public void setGenerateConfigurationBits(boolean selected) {
		generateConfigurationBits.setSelected(selected);
	}

	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        panel = new JPanel();
        modulesTree = new JTree();
        cbTree = new JTree();
        jLabel1 = new JLabel();
        jTextField1 = new JTextField();
        jButton1 = new JButton();
        generateConfigurationBits = new JCheckBox();

        setBackground(getBackground());

        panel.setRequestFocusEnabled(false);

        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode("System Configuration");
        modulesTree.setModel(new DefaultTreeModel(treeNode));
        // Editable is required for the SystemUITreeEditor installed in setSystemPanels to take
        // effect.
        modulesTree.setEditable(true);
        modulesTree.setPreferredSize(null);
        modulesTree.setToggleClickCount(1);

        GroupLayout panelLayout = new GroupLayout(panel);
        panel.setLayout(panelLayout);
        panelLayout.setHorizontalGroup(
            panelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(panelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(modulesTree, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );
        panelLayout.setVerticalGroup(
            panelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(panelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(modulesTree, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );

        // Placeholder root that the constructor fills in and setConfigurationRegistersTree later
        // replaces.
        treeNode = new DefaultMutableTreeNode("root");
        cbTree.setModel(new DefaultTreeModel(treeNode));
        cbTree.setPreferredSize(null);
        cbTree.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                cbTreeMouseReleased(evt);
            }
        });
        cbTree.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent evt) {
                cbTreeMouseMoved(evt);
            }
        });

        jLabel1.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/find.gif"))); // NOI18N

        jTextField1.setText("Search for fuse...");
        jTextField1.setToolTipText("Search for modules using keywords. \nEx: \"EUSART\" or \"serial\" or \"communications\"\nEx2:\"motor control\"\nEx3:\"SPI\"");
        jTextField1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jTextField1ActionPerformed(evt);
            }
        });
        jTextField1.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jTextField1FocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jTextField1FocusLost(evt);
            }
        });

        jButton1.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        jButton1.setText("x");
        jButton1.setAlignmentY(0.0F);
        jButton1.setIconTextGap(0);
        jButton1.setMargin(new Insets(1, 2, 1, 2));
        jButton1.setPreferredSize(null);
        // On macOS the clear button gets a fixed larger size and the Aqua "small" size variant via
        // a client property.
        if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("mac")) {
            jButton1.setPreferredSize(new Dimension(35, 30));
            jButton1.putClientProperty("JComponent.sizeVariant", "small");
        }
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        generateConfigurationBits.setText("Generate Configuration Bits");
        generateConfigurationBits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                generateConfigurationBitsActionPerformed(evt);
            }
        });

        // Main layout, from top to bottom: module panel, search row, generate checkbox, then
        // cbTree. The cbTree slot is the one swapConfigBitPanels replaces.
        GroupLayout layout = new GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(panel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jTextField1)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(4, 4, 4))
            .addGroup(layout.createSequentialGroup()
                .addComponent(generateConfigurationBits)
                .addContainerGap(318, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addComponent(cbTree, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(panel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(generateConfigurationBits)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(cbTree, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Uses the current selection rather than the click location, relying on the press having
     * already selected the clicked row. Only the left button counts. The bit row, then both option
     * rows, are repainted before the event fires.
     */
    private void cbTreeMouseReleased(MouseEvent evt) {//GEN-FIRST:event_cbTreeMouseReleased
	    if (evt.getButton() == MouseEvent.BUTTON1) {
		    TreePath path = cbTree.getSelectionPath();
		    if (path != null) {
			    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			    if (node.isLeaf()) {
				    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
				    ConfigurationBit bit = (ConfigurationBit) parent.getUserObject();
				    selection[0] = bit.getSelectedOptionIndex();
				    int ind = (Integer) node.getUserObject();
				    selection[1] = ind;
				    bit.setSelectedOption(ind);
				    DefaultTreeModel model = (DefaultTreeModel) cbTree.getModel();
					model.nodeChanged(parent);
				    model.nodesChanged(parent, selection);
				    fireViewerEvent("setting", CONFIG_BIT_CHANGED, bit);
				}
			}
		}
    }//GEN-LAST:event_cbTreeMouseReleased

    private void cbTreeMouseMoved(MouseEvent evt) {//GEN-FIRST:event_cbTreeMouseMoved
	    // Closest path means a tooltip is still set when the pointer is below the last row.
	    // Register rows, whose user object is a String, leave the previous tooltip in place.
	    TreePath tp = cbTree.getClosestPathForLocation(evt.getX(), evt.getY());
		if (tp != null) {
		    DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
		    if (!node.isLeaf()) {
			    Object userObject = node.getUserObject();
			    if (userObject instanceof ConfigurationBit) {
				    ConfigurationBit bit = (ConfigurationBit) node.getUserObject();
				    // The tooltip shows the description, then the bit name and the selected
				    // option's name in brackets.
				    cbTree.setToolTipText(bit.getDescription() + " [" + bit.getName() + " " + bit.getSelectedOptionName() + "]");
				}
			} else {
			    ConfigurationBit bit = (ConfigurationBit) ((DefaultMutableTreeNode) node.getParent()).getUserObject();
			    int ind = (Integer) node.getUserObject();
			    cbTree.setToolTipText(bit.getOptionDescription(ind));
			}
		}
    }//GEN-LAST:event_cbTreeMouseMoved

    private void jTextField1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jTextField1ActionPerformed
		String text = jTextField1.getText();
	    // Empty text is skipped, because an empty string is contained in every name and would
	    // match the first bit.
	    if (text != null && !text.isEmpty()) {
		    DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.cbTree.getModel().getRoot();
			searchAndSelect(text.toLowerCase(Locale.ENGLISH), node);
		}
    }//GEN-LAST:event_jTextField1ActionPerformed

    /**
     * Clears the placeholder so typed text replaces it.
     */
    private void jTextField1FocusGained(FocusEvent evt) {//GEN-FIRST:event_jTextField1FocusGained
	    jTextField1.setText(null);
    }//GEN-LAST:event_jTextField1FocusGained

    /**
     * Restores the placeholder on any focus loss, including the requestFocus on cbTree after a
     * match, so the typed query is discarded.
     */
    private void jTextField1FocusLost(FocusEvent evt) {//GEN-FIRST:event_jTextField1FocusLost
	    jTextField1.setText("Search for fuse...");
    }//GEN-LAST:event_jTextField1FocusLost

    /**
     * Only resets the field text; the tree selection is left unchanged.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
	    jTextField1.setText("Search for fuse...");
    }//GEN-LAST:event_jButton1ActionPerformed

    private void generateConfigurationBitsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_generateConfigurationBitsActionPerformed
	    fireViewerEvent("setting", GENERATE_CONFIG_BITS, generateConfigurationBits.isSelected());
    }//GEN-LAST:event_generateConfigurationBitsActionPerformed

	/**
	 * Joins type, version and subversion with no separator. For example, type "A" with version
	 * "11" and subversion "0" gives the same name as version "1" with subversion "10".
	 */
	protected static String createSystemPanelHashName(ModuleData moduleData) {
		String hashName = moduleData.getModuleType() +
				moduleData.getVersion() +
				moduleData.getSubVersion();

		return hashName;
	}

	/**
	 * Loads classPath plus each module's hash name through PCGManager's class loader and creates
	 * it with its no-argument constructor. Missing or uninstantiable classes are logged and left
	 * out, so the map can lack modules. Equal hash names overwrite earlier entries. A null class
	 * loader yields an empty map, and a class that is not a JPanel raises a ClassCastException
	 * that is not caught here.
	 */
	protected static Map<String, JPanel> getSystemPanels(String classPath, SystemData systemData) {
		HashMap<String, JPanel> systemPanels = new HashMap<String, JPanel>();

		String hashName;

		ClassLoader classLoader = PCGManager.class.getClassLoader();
		if (classLoader != null) {
			// Acquire SystemPanels based on each of the given Modules
			for (Module systemModule : systemData.getModuleList()) {

				// Create a unique ID for the system panel class
				hashName = createSystemPanelHashName(systemModule.getModuleData());

				try {
					// try to load the SystemPanel class
					JPanel systemPanel = (JPanel) (classLoader.loadClass(classPath + hashName).newInstance());

					// store a reference to the acquired system panel
					systemPanels.put(hashName, systemPanel);

				} catch (ClassNotFoundException e) {
					// MessageFormat placeholders: {0}{1} form the full class name that was tried.
					Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not find class for {0}{1} {2} with the hash {3}", 
												   new Object[]{classPath, hashName, systemModule.getModuleName(), hashName});
				} catch (InstantiationException e) {
					Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not create instance for " + systemModule.getModuleName() + " with the hash " + hashName, e);
				} catch (IllegalAccessException e) {
					Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not create instance for " + systemModule.getModuleName() + " with the hash " + hashName, e);
				}
			}
		}
		return systemPanels;
	}

}
