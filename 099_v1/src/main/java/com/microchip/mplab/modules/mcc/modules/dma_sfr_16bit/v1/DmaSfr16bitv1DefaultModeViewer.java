/*
 * Builds and drives the Swing view for a DMA module's default mode: a global enable checkbox, low
 * and high address limit fields, and a tree with one editable panel per channel. The constructor
 * wires each channel panel to TreeControlListener instances, each bound to an option name such as
 * "SADDR2", and user edits go out through fireViewerEvent as "setting" events. In the other
 * direction, displayCurrentInitializerSettings reads an Initializer's options by alias and pushes
 * them into the global fields and then into every channel panel. The panels list is shared by the
 * tree's renderer, editor, model and selection listener, so all of them see the same per-channel
 * components.
 */
package com.microchip.mplab.modules.mcc.modules.dma_sfr_16bit.v1;

import com.microchip.mplab.modules.mcc.common.verifier.IntegerInputVerifier;
import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DmaSfr16bitv1DefaultModeViewer extends ModeContainer {
  // Holds one viewer per channel, in channel order, so index i is channel i; it is fully filled in
  // the constructor before the renderer, editor and model that take it are built.
  private final ArrayList<DmaSfr16bitv1DefaultModeChannelViewer> panels;
  private final DmaSfr16bitv1DefaultModeChannelRenderer cellrenderer;
  private final DmaSfr16bitv1DefaultModeChannelEditor celleditor;
  private final DefaultMutableTreeNode rootNode;
  private final DmaSfr16bitv1DefaultModeChannelModel treemodel;
  // Last accepted limit and address texts, kept upper-case without the "0x" prefix; the verifier
  // callbacks below turn an entry of "0x7ff" into "7FF".
  String oldLowAL = "7FF";
  String oldHighAL = "FFFF";
  String oldsrcadd = "0000";
  String olddstadd = "FFFF";
  String oldcount = "0";
  String nodeNumber;
  // Hex bounds of data RAM used to build the verifiers; parsed, "07FF" is 2047 and "FFFF" is
  // 65535.
  String DATA_RAM_LOW_LIMIT = "0000";
  String DATA_RAM_HIGH_LIMIT = "FFFF";
  String DATA_RAM_SFR_LIMIT = "07FF";
  // Decoded numeric values of the high and low limits, set only by
  // displayCurrentInitializerSettings from the initializer's HADDR and LADDR options.
  int hal;
  int lal;
  private JTree channelTree;
  private JCheckBox dmaEnable;
  private JTextField highAL;
  private JLabel jLabel3;
  private JLabel jLabel4;
  private JScrollPane jScrollPane1;
  private JTextField lowAL;
  private JPanel settings;

  // initComponents must run first, because the verifiers attach to lowAL and highAL and every
  // channel viewer receives channelTree, all of which it creates.
  public DmaSfr16bitv1DefaultModeViewer(List<Initializer> initializers, ModuleData data) {
    this.initComponents();
    super.relayout();
    super.setInitializers(initializers);

    Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");

    setBackground(color);
    settings.setBackground(color);
    // The first two arguments are parsed once, here, from the current strings (0x07FF = 2047 and
    // 0xFFFF = 65535), so later changes to oldHighAL do not alter them. On a valid entry the raw
    // text goes out as LADDR, and the stripped form is remembered.
    lowAL.setInputVerifier(new IntegerInputVerifier(Integer.parseInt(DATA_RAM_SFR_LIMIT, 16), Integer.parseInt(oldHighAL, 16), 2048, 16, true) {
      public void fireEventOnValidValue() {
        DmaSfr16bitv1DefaultModeViewer.this.fireViewerEvent("setting", "LADDR", DmaSfr16bitv1DefaultModeViewer.this.lowAL.getText());
        DmaSfr16bitv1DefaultModeViewer.this.oldLowAL = DmaSfr16bitv1DefaultModeViewer.this.lowAL.getText().toUpperCase().replace("0X", "");
      }

      public void fireEventOnInvalidValue() {
      }
    });
    // Same pattern as the low limit: arguments parsed once from oldLowAL (0x7FF = 2047) and
    // DATA_RAM_HIGH_LIMIT (65535), with the raw text sent as HADDR on a valid entry.
    highAL.setInputVerifier(new IntegerInputVerifier(Integer.parseInt(oldLowAL, 16), Integer.parseInt(DATA_RAM_HIGH_LIMIT, 16), 65535, 16, true) {
      public void fireEventOnValidValue() {
        DmaSfr16bitv1DefaultModeViewer.this.fireViewerEvent("setting", "HADDR", DmaSfr16bitv1DefaultModeViewer.this.highAL.getText());
        DmaSfr16bitv1DefaultModeViewer.this.oldHighAL = DmaSfr16bitv1DefaultModeViewer.this.highAL.getText().toUpperCase().replace("0X", "");
      }

      public void fireEventOnInvalidValue() {
      }
    });
    this.panels = new ArrayList<DmaSfr16bitv1DefaultModeChannelViewer>();
    for (int i = 0; i < DmaSfr16bitv1DefaultMode.numchannels; i++) {
      // Builds per-channel option names by substituting the index into the placeholder; for i = 2
      // this gives "CHEN2", "SADDR2", "CNT2" and so on, matching the aliases the listener patterns
      // test for.
      String channelEnablei = ("CHEN" + "__XX__").replace("__XX__", Integer.toString(i));
      ("CHREQ" + "__XX__").replace("__XX__", Integer.toString(i));
      String daModei = ("DAMODE" + "__XX__").replace("__XX__", Integer.toString(i));
      String reloadi = ("RELOAD" + "__XX__").replace("__XX__", Integer.toString(i));
      String saModei = ("SAMODE" + "__XX__").replace("__XX__", Integer.toString(i));
      String sizei = ("SIZE" + "__XX__").replace("__XX__", Integer.toString(i));
      String trmodei = ("TRMODE" + "__XX__").replace("__XX__", Integer.toString(i));
      String trigSrci = ("CHSEL" + "__XX__").replace("__XX__", Integer.toString(i));
      String saddri = ("SADDR" + "__XX__").replace("__XX__", Integer.toString(i));
      String daddri = ("DADDR" + "__XX__").replace("__XX__", Integer.toString(i));
      String cnti = ("CNT" + "__XX__").replace("__XX__", Integer.toString(i));

      // Each listener carries only its option name; the control it reads is attached later through
      // one of its setupListener overloads.
      this.panels.add(new DmaSfr16bitv1DefaultModeChannelViewer(i, this.channelTree,
              data,
              new TreeControlListener(channelEnablei),
              new TreeControlListener(reloadi),
              new TreeControlListener(sizei),
              saModei, new TreeControlListener(saModei),
              daModei, new TreeControlListener(daModei),
              trmodei, new TreeControlListener(trmodei),
              trigSrci, new TreeControlListener(trigSrci),
              new TreeControlListener(saddri),
              new TreeControlListener(daddri),
              new TreeControlListener(cnti)));
    }
    // The renderer, editor and model all share the same panels list, so a tree row maps to the
    // panel the channel viewer built for that channel.
    this.cellrenderer = new DmaSfr16bitv1DefaultModeChannelRenderer(this.panels);
    this.celleditor = new DmaSfr16bitv1DefaultModeChannelEditor(this.channelTree, this.cellrenderer, this.panels);
    this.rootNode = new DefaultMutableTreeNode("Root Node");
    this.treemodel = new DmaSfr16bitv1DefaultModeChannelModel(this.rootNode, this.panels);

    this.channelTree.setModel(this.treemodel);
    this.channelTree.setRootVisible(false);
    // A row height of zero or less makes JTree ask the renderer for each row's size, which the
    // variable-height channel panels need.
    this.channelTree.setRowHeight(-1);
    this.channelTree.setEditable(true);
    this.channelTree.setCellRenderer(this.cellrenderer);
    this.channelTree.setCellEditor(this.celleditor);
    // One click toggles a channel node open or closed, instead of the default double click.
    this.channelTree.setToggleClickCount(1);
    this.channelTree.setBackground(UIManager.getColor("PCG.backgroundColor"));
    this.channelTree.setForeground(UIManager.getColor("PCG.backgroundColor"));

    // This must be the first selection listener on the tree, because
    // TreeControlListener.actionPerformed reads getTreeSelectionListeners()[0] and casts it to
    // this type.
    this.channelTree.addTreeSelectionListener(new DmaSfr16bitv1DefaultModeChannelListener(this.panels));


    revalidate();
    repaint();
    relayout();
  }

  // Shows one initializer's stored options. DMAEN is compared against "enabled", the same string
  // dmaEnableActionPerformed sends.
  public void displayCurrentInitializerSettings(int selectedInitializer, Initializer intializer) {
    super.setSelectedInitializer(selectedInitializer);

    if (intializer.getOptionByAlias("DMAEN").equals("enabled")){
      this.dmaEnable.setSelected(true);
    } else this.dmaEnable.setSelected(false);

    // A limit without a "0x" prefix is read as decimal and reshown as hex: "2047" gives lal = 2047
    // and the text "0x7FF". A prefixed value such as "0x7ff" has the prefix stripped and is parsed
    // as hex, also giving 2047, and is shown as given.
    String lowal =  intializer.getOptionByAlias("LADDR");
    if (!lowal.toUpperCase().contains("0X")){
      lal = Integer.parseInt(lowal);
      lowal = Integer.toHexString(Integer.decode(lowal));
      lowal = "0x"+lowal.toUpperCase();
    } else { String lad = lowal.toUpperCase().replace("0X","");
    lal = Integer.parseInt(lad,16);}
    // The high limit follows the same two paths: "65535" becomes "0xFFFF", and "0xFFFF" is parsed
    // to 65535.
    String highal =  intializer.getOptionByAlias("HADDR");
    if (!highal.toUpperCase().contains("0X")) {
      hal = Integer.parseInt(highal);
      highal = Integer.toHexString(Integer.decode(highal));
      highal = "0x"+highal.toUpperCase();
    } else { String had = highal.toUpperCase().replace("0X","");
    hal = Integer.parseInt(had,16);}
    // Setting the field text does not pass through the input verifiers, so the displayed limits
    // are not checked or sent back out here.
    this.lowAL.setText(lowal);
    this.highAL.setText(highal);

    // The loop uses the same count as the construction loop, so get(i) is always in range. A combo
    // box fires its action on every setSelectedItem, so the channels are filled with stopFire set
    // (else each shown option comes back as a change and redisplays all channels again).
    stopFire = true;
    for (int i = 0; i < DmaSfr16bitv1DefaultMode.numchannels; ++i) {
      DmaSfr16bitv1DefaultModeChannelViewer p = this.panels.get(i);
      // Each channel panel reads its own indexed options from the same initializer.
      p.setViewer(i, intializer);
    }
    stopFire = false;
  }

  // After the superclass cleanup, every child component is detached from this container.
  protected void cleanUp() {
    super.cleanUp();
    this.removeAll();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  private void initComponents() {

    this.settings = new JPanel();
    this.jScrollPane1 = new JScrollPane();
    this.channelTree = new JTree();
    this.dmaEnable = new JCheckBox();
    this.jLabel3 = new JLabel();
    this.jLabel4 = new JLabel();
    this.lowAL = new JTextField();
    this.highAL = new JTextField();

    // The matte border has no top edge and is one pixel on the left, bottom and right.
    this.settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
    this.settings.setMaximumSize(new Dimension(370, 376));

    this.jScrollPane1.setBorder(null);

    // The tree starts with no model; the constructor installs the channel model once the panels
    // exist.
    this.channelTree.setModel(null);
    this.jScrollPane1.setViewportView(this.channelTree);

    this.dmaEnable.setText("Enable DMA");
    this.dmaEnable.setBorder(null);
    this.dmaEnable.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        DmaSfr16bitv1DefaultModeViewer.this.dmaEnableActionPerformed(evt);
      }
    });

    this.jLabel3.setText("Low Address Limit");

    this.jLabel4.setText("High Address Limit");

    this.lowAL.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Pressing Enter runs the field's verifier directly. Without this, Swing calls the
        // verifier only when focus tries to leave the field.
        DmaSfr16bitv1DefaultModeViewer.this.lowALActionPerformed(evt);
      }
    });

    this.highAL.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        DmaSfr16bitv1DefaultModeViewer.this.highALActionPerformed(evt);
      }
    });

    GroupLayout settingsLayout = new GroupLayout(this.settings);
    this.settings.setLayout(settingsLayout);
    settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(settingsLayout.createSequentialGroup()
                                            .addComponent(this.jScrollPane1)
                                            .addContainerGap())
                                    .addGroup(settingsLayout.createSequentialGroup()
                                            .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                    .addGroup(settingsLayout.createSequentialGroup()
                                                            .addComponent(this.jLabel3)
                                                            .addGap(16, 16, 16)
                                                            .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                                    .addComponent(this.highAL, GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE)
                                                                    .addComponent(this.lowAL)))
                                                    .addComponent(this.jLabel4)
                                                    .addComponent(this.dmaEnable))
                                            .addGap(132, 551, Short.MAX_VALUE))))
    );
    settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                            .addGap(10, 10, 10)
                            .addComponent(this.dmaEnable)
                            .addGap(6, 6, 6)
                            .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(this.jLabel3)
                                    .addComponent(this.lowAL, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(this.jLabel4)
                                    .addComponent(this.highAL, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(this.jScrollPane1, GroupLayout.PREFERRED_SIZE, 372, GroupLayout.PREFERRED_SIZE)
                            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    // The outer layout is applied to the container returned by getIt, with the settings panel
    // stretched to fill it horizontally.
    GroupLayout layout = new GroupLayout(this.getIt());
    this.getIt().setLayout(layout);
    layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(this.settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                            .addComponent(this.settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addContainerGap())
    );
  }

  private void dmaEnableActionPerformed(ActionEvent evt) {
    // Maps the checkbox state to the "enabled"/"disabled" strings that
    // displayCurrentInitializerSettings reads back.
    fireViewerEvent("setting", "DMAEN", this.dmaEnable.isSelected() ? "enabled" : "disabled");
  }

  private void lowALActionPerformed(ActionEvent evt) {
    this.lowAL.getInputVerifier().verify(this.lowAL);
  }

  private void highALActionPerformed(ActionEvent evt) {
    this.highAL.getInputVerifier().verify(this.highAL);
  }

  // Turns an edit in one channel control into a "setting" event named by its option string. Before
  // any event arrives, the setupListener overload matching that option's control type must have
  // been called, because actionPerformed reads only that field.
  public class TreeControlListener implements ActionListener {
    /**
     * At most one of these control fields is used by a given instance, chosen by which pattern its
     * option name matches.
     */
    JComboBox comboBox;
    JCheckBox checkBox;
    private String optionString;
    private JTextField textBox;
    private ButtonGroup buttongroup;

    public TreeControlListener(String option) {
      this.optionString = option;
    }

    public void setupListener(JComboBox box) {
      this.comboBox = box;
    }

    public void setupListener(JTextField box) {
      this.textBox = box;
    }

    public void setupListener(JCheckBox box) {
      this.checkBox = box;
    }

    public void setupListener(ButtonGroup group) {
      this.buttongroup = group;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
      DmaSfr16bitv1DefaultModeChannelListener treelistener =
              (DmaSfr16bitv1DefaultModeChannelListener) channelTree.getTreeSelectionListeners()[0];

      // Each test strips the placeholder to get a pattern like "CHEN\d*". Because String.matches
      // needs the whole string to match, a name such as "CHEN3" triggers only its own branch.
      // Checkbox options send a Boolean rather than a string.
      if (optionString.matches((("CHEN" + "__XX__".replace("__XX__", "")) + "\\d*"))) {
        fireViewerEvent("setting", optionString, checkBox.isSelected());
      }

      if (optionString.matches((("RELOAD" + "__XX__".replace("__XX__", "")) + "\\d*"))) {
        fireViewerEvent("setting", optionString, checkBox.isSelected());
      }

      if (optionString.matches((("CNT" + "__XX__".replace("__XX__", "")) + "\\d*"))) {
        // Address and count values are sent only when the text box's own verifier accepts the
        // text; otherwise no event is fired.
        if (textBox.getInputVerifier().verify(textBox)) {
          fireViewerEvent("setting", optionString, textBox.getText());
        }
      }
      if (optionString.matches((("DADDR" + "__XX__".replace("__XX__", "")) + "\\d*"))) {
        if (textBox.getInputVerifier().verify(textBox)) {
          fireViewerEvent("setting", optionString, textBox.getText());
        }
      }
      if (optionString.matches((("SADDR" + "__XX__".replace("__XX__", "")) + "\\d*"))) {
        if (textBox.getInputVerifier().verify(textBox)) {
          fireViewerEvent("setting", optionString, textBox.getText());
        }
      }

      // Mode and trigger-source combos send the selected item object as it is.
      if (optionString.matches((("DAMODE" + "__XX__".replace("__XX__", "")) + "\\d*"))) {
        fireViewerEvent("setting", optionString, comboBox.getSelectedItem());
      }
      if (optionString.matches((("SAMODE" + "__XX__".replace("__XX__", "")) + "\\d*"))) {
        fireViewerEvent("setting", optionString, comboBox.getSelectedItem());
      }
      if (optionString.matches((("CHSEL" + "__XX__".replace("__XX__", "")) + "\\d*"))) {
        fireViewerEvent("setting", optionString, comboBox.getSelectedItem());
      }

      if (optionString.matches((("SIZE" + "__XX__".replace("__XX__", "")) + "\\d*"))) {
        // Uses the text of the selected button in the group. The loop keeps the last selected one,
        // and if none is selected nm stays null and null is sent as the value.
        String nm = null;
        Enumeration<AbstractButton> buttons = buttongroup.getElements();
        while (buttons.hasMoreElements()) {
          AbstractButton button = buttons.nextElement();
          if (button.isSelected()) {
            nm = button.getText();
          }
        }
        Object sizebit = nm;
        fireViewerEvent("setting", optionString, sizebit);
      }

      if (optionString.matches((("TRMODE" + "__XX__".replace("__XX__", "")) + "\\d*"))) {
        fireViewerEvent("setting", optionString, comboBox.getSelectedItem());
      }
    }
  }
}
