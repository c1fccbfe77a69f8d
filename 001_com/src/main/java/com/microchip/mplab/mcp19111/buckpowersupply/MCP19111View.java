/*
 * Builds a NetBeans window that edits the settings of the part held in m_MCP1911X, using five tabs
 * of Swing controls and a toolbar. It keeps three copies of the settings in step: the controls,
 * the part model, and the project source reached through the source writer. Control handlers call
 * mMCP19111SrcGuiSync check methods so that dependent controls stay consistent, and they set
 * m_updatePending. updateAll moves data in either direction: on a write it runs updatePartParam
 * and then writeSource, and on a read it runs readSource, updateGUIParam and updateAllEnable.
 * checkEnablePlugin must succeed for a matching project before any of this works. Profiles are
 * saved and loaded by pointing the writer at a profile file for a while and then back at the
 * project.
 */
package com.microchip.mplab.mcp19111.buckpowersupply;
import com.microchip.mplab.mcp19111.buckpowersupply.utils.HexEditor;
import com.microchip.mplab.mcp19111.buckpowersupply.utils.SpinnerHexModel;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import org.netbeans.api.settings.ConvertAsProperties;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import javax.swing.JOptionPane;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.util.logging.Logger;
import org.netbeans.api.project.Project;
import org.openide.windows.WindowManager;
import com.microchip.mplab.mcp19111.buckpowersupply.type.UsedType;
import com.microchip.mplab.mcp19111.buckpowersupply.utils.HexJSpinner;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import debugapi.CmdDebugger;
import debugapi.ToolFinder;
import java.awt.Desktop;
import java.io.File;
import java.text.DecimalFormat;
import org.netbeans.spi.project.ActionProvider;
import org.openide.util.Lookup;

/**
 * With autostore set to false, the window system does not save fields on its own. It calls
 * writeProperties and readProperties instead, and the dtd string names the format of the stored
 * settings.
 */
@ConvertAsProperties(dtd = "-//com.microchip.mplab.mcp19111.buckpowersupply//MCP19111View//EN", autostore = false)
public final class MCP19111View extends TopComponent implements PropertyChangeListener
{

    /**
     * Groups rb_addr_fixed and rb_addr_adc so that choosing one clears the other. checkPMBAddrSel
     * and updatePartPMBus read both buttons to tell which addressing mode is active.
     */
    private ButtonGroup bnGpSerialAddrSel;
    private JButton bt_dbWrite;
    private JButton bt_tb_create;
    private JButton bt_tb_default;
    private JButton bt_tb_export;
    private JButton bt_tb_refresh;
    private JButton bt_tb_remove;
    private JButton bt_tb_save;
    /**
     * Lists fewer pins than cb_smbalert_pin and in a different order, so an index from this box
     * does not name the same pin in the other pin selectors.
     */
    private JComboBox cb_addr_pin;
    private JComboBox cb_comp_freq;
    private JComboBox cb_comp_gain;
    private JComboBox cb_comp_s_amplitude;
    private JComboBox cb_comp_s_dv_dt;
    private JComboBox cb_cs_dc_gain;
    private JComboBox cb_cs_gain;
    private JComboBox cb_dt_hs;
    private JComboBox cb_dt_ls;
    private JComboBox cb_mp_gain;
    private JComboBox cb_mp_mode;
    private JComboBox cb_oc_bt;
    private JComboBox cb_oc_current;
    private JComboBox cb_oc_resp;
    private JComboBox cb_other_asel;
    private JComboBox cb_other_vzccon;
    private JComboBox cb_ov_ov;
    private JComboBox cb_ov_ov_resp;
    private JComboBox cb_ov_uv;
    private JComboBox cb_ov_uv_resp;
    private JComboBox cb_ov_value_c;
    private JComboBox cb_ov_value_f;
    /**
     * Holds the profile names that listProfile builds by stripping the profile extension from each
     * file name. The selected item is later joined with PROFILE_FOLDER and PROFILE_EXTENSION to
     * form the file path used by load, save and remove.
     */
    private JComboBox cb_profile;
    private JComboBox cb_sf_dc;
    private JComboBox cb_sf_freqency;
    private JComboBox cb_sf_phase;
    /**
     * Lists all sixteen port pins, GPA0 to GPA7 and then GPB0 to GPB7, so index i is GPAi below 8
     * and GPB(i-8) from 8 up. For example, index 12 is GPB4.
     */
    private JComboBox cb_smbalert_pin;
    /**
     * The pin choice here is only meaningful while ck_startup_pin is set. checkStartupPin and
     * checkPinConfilct both receive the checkbox together with this box.
     */
    private JComboBox cb_startup_pin;
    private JComboBox cb_uv_on_value;
    private JComboBox cb_uv_value;
    private JCheckBox ck_comp;
    private JCheckBox ck_comp_slope;
    private JCheckBox ck_cs_dc_gain;
    private JCheckBox ck_dt_hs;
    private JCheckBox ck_dt_ls;
    private JCheckBox ck_margin_high_en;
    private JCheckBox ck_margin_ignore_fault;
    private JCheckBox ck_margin_low_en;
    private JCheckBox ck_oc;
    private JCheckBox ck_ov_ov;
    private JCheckBox ck_ov_uv;
    private JCheckBox ck_ov_value;
    /**
     * The fifteen ck_pa_ checkboxes have no dependencies among themselves. They are passed as one
     * ordered group to updateGUIPeriphActivation and updatePartPeriphActivation, so the argument
     * order in those two calls must match.
     */
    private JCheckBox ck_pa_abecon_crtmen;
    private JCheckBox ck_pa_abecon_measen;
    private JCheckBox ck_pa_abecon_reciren;
    private JCheckBox ck_pa_abecon_tmpsen;
    private JCheckBox ck_pa_atstcon_bnchen;
    private JCheckBox ck_pa_atstcon_buck;
    private JCheckBox ck_pa_atstcon_hidis;
    private JCheckBox ck_pa_atstcon_lodis;
    private JCheckBox ck_pa_atstcon_rdvdis;
    private JCheckBox ck_pa_pe1_decon;
    private JCheckBox ck_pa_pe1_drvstr;
    private JCheckBox ck_pa_pe1_ovtee;
    private JCheckBox ck_pa_pe1_pden;
    private JCheckBox ck_pa_pe1_puen;
    private JCheckBox ck_pa_pe1_uvtee;
    /**
     * ck_pmbus_load_flash_en is enabled only while this box is selected; both the handler and
     * updateAllEnable apply that rule.
     */
    private JCheckBox ck_pmbus_en;
    private JCheckBox ck_pmbus_load_flash_en;
    private JCheckBox ck_sf;
    private JCheckBox ck_startup_pin;
    private JCheckBox ck_uv_on_value;
    private JCheckBox ck_uv_value;
    private JLabel jLabel1;
    private JLabel jLabel100;
    private JLabel jLabel101;
    private JLabel jLabel102;
    private JLabel jLabel103;
    private JLabel jLabel104;
    private JLabel jLabel105;
    private JLabel jLabel106;
    private JLabel jLabel107;
    private JLabel jLabel108;
    private JLabel jLabel109;
    private JLabel jLabel110;
    private JLabel jLabel111;
    private JLabel jLabel112;
    private JLabel jLabel113;
    private JLabel jLabel114;
    private JLabel jLabel115;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel37;
    private JLabel jLabel38;
    private JLabel jLabel4;
    private JLabel jLabel41;
    private JLabel jLabel42;
    private JLabel jLabel43;
    private JLabel jLabel47;
    private JLabel jLabel48;
    private JLabel jLabel49;
    private JLabel jLabel50;
    private JLabel jLabel51;
    private JLabel jLabel53;
    private JLabel jLabel54;
    private JLabel jLabel55;
    private JLabel jLabel56;
    private JLabel jLabel57;
    private JLabel jLabel58;
    private JLabel jLabel59;
    private JLabel jLabel6;
    private JLabel jLabel60;
    private JLabel jLabel61;
    private JLabel jLabel63;
    private JLabel jLabel64;
    private JLabel jLabel65;
    private JLabel jLabel66;
    private JLabel jLabel67;
    private JLabel jLabel68;
    private JLabel jLabel69;
    private JLabel jLabel70;
    private JLabel jLabel71;
    private JLabel jLabel72;

    /**
     * Builds the controls, then joins the part model, the source writer, the live writer and the
     * debugger events; the Installer tells the latest view when the IDE closes.
     */
    public MCP19111View() {
        // The field initializer for m_MCP1911X runs before this constructor body, so the sync
        // object gets a built model. The controls do not exist yet at this point; the shown code
        // always hands them to the sync object later, as method arguments.
        mMCP19111SrcGuiSync = new MCP19111SrcGuiSync(m_MCP1911X, this);
        // Each listener is added after its control's setModel call, so building the controls fires
        // no handler. Handlers that fire later can rely on mMCP19111SrcGuiSync having been created
        // on the line above.
        initComponents();
        // Sets the window title from the bundle key. The window is identified by preferredID, not
        // by this name.
        setName(NbBundle.getMessage(MCP19111View.class, "CTL_MCP19111View"));
        // The live writer is given this view. actionUpdateDb later starts its register writes, and
        // closing releases it.
        m_dBWriter = new MCP19111LiveDbWriter(this);
        // componentOpened and closing add or remove this view as a debugger property listener only
        // when this handler is non-null. With a null handler, debugger events never reach
        // propertyChange.
        m_dbgEvtHandler = DebugEventHandler.getEventHandler();
        Installer.registerView(this);
    }

    // Builds the tabbed settings panels and the toolbar, wiring each control to its handler.
    private void initComponents() {

        // Every component is created before any property or layout is set, so the layout code
        // below can refer to any control no matter where it sits in the panels.
        bnGpSerialAddrSel = new ButtonGroup();
        jPanel1 = new JPanel();
        tp_main = new JTabbedPane();
        jScrollPane1 = new JScrollPane();
        jPanel2 = new JPanel();
        jPanel28 = new JPanel();
        jLabel43 = new JLabel();
        ck_ov_value = new JCheckBox();
        jLabel42 = new JLabel();
        cb_ov_value_c = new JComboBox<>();
        lbl_ov_value1 = new JLabel();
        jLabel41 = new JLabel();
        cb_ov_value_f = new JComboBox<>();
        lbl_ov_value = new JLabel();
        jPanel29 = new JPanel();
        jLabel59 = new JLabel();
        jLabel57 = new JLabel();
        cb_mp_mode = new JComboBox<>();
        jLabel49 = new JLabel();
        cb_mp_gain = new JComboBox<>();
        jPanel30 = new JPanel();
        jLabel38 = new JLabel();
        ck_sf = new JCheckBox();
        lbl_freq_title = new JLabel();
        cb_sf_freqency = new JComboBox<>();
        lbl_sf_freq = new JLabel();
        labelPhase = new JLabel();
        cb_sf_phase = new JComboBox<>();
        lbl_sf_phase = new JLabel();
        jLabel37 = new JLabel();
        cb_sf_dc = new JComboBox<>();
        lbl_sf_dc = new JLabel();
        jPanel31 = new JPanel();
        jLabel86 = new JLabel();
        jLabel82 = new JLabel();
        cb_dt_hs = new JComboBox<>();
        ck_dt_hs = new JCheckBox();
        jLabel85 = new JLabel();
        cb_dt_ls = new JComboBox<>();
        ck_dt_ls = new JCheckBox();
        jPanel19 = new JPanel();
        jLabel55 = new JLabel();
        jLabel103 = new JLabel();
        ck_startup_pin = new JCheckBox();
        sp_ss_duration = new JSpinner();
        lbl_ov_ramp = new JLabel();
        cb_startup_pin = new JComboBox<>();
        jScrollPane3 = new JScrollPane();
        jPanel5 = new JPanel();
        jPanel13 = new JPanel();
        jLabel51 = new JLabel();
        ck_ov_uv = new JCheckBox();
        jLabel60 = new JLabel();
        ck_ov_ov = new JCheckBox();
        jLabel70 = new JLabel();
        cb_ov_uv = new JComboBox<>();
        cb_ov_ov = new JComboBox<>();
        cb_ov_uv_resp = new JComboBox<>();
        cb_ov_ov_resp = new JComboBox<>();
        jLabel113 = new JLabel();
        jLabel114 = new JLabel();
        jSeparator1 = new JSeparator();
        jPanel23 = new JPanel();
        jLabel90 = new JLabel();
        jLabel91 = new JLabel();
        jLabel92 = new JLabel();
        ck_oc = new JCheckBox();
        jLabel93 = new JLabel();
        jLabel94 = new JLabel();
        cb_oc_bt = new JComboBox<>();
        jLabel95 = new JLabel();
        sp_oc_ron = new JSpinner();
        cb_oc_current = new JComboBox<>();
        jLabel115 = new JLabel();
        cb_oc_resp = new JComboBox<>();
        jPanel11 = new JPanel();
        jLabel47 = new JLabel();
        jLabel48 = new JLabel();
        ck_uv_value = new JCheckBox();
        cb_uv_value = new JComboBox<>();
        ck_uv_on_value = new JCheckBox();
        cb_uv_on_value = new JComboBox<>();
        jLabel50 = new JLabel();
        jScrollPane4 = new JScrollPane();
        jPanel4 = new JPanel();
        jPanel32 = new JPanel();
        jLabel71 = new JLabel();
        ck_comp = new JCheckBox();
        jLabel72 = new JLabel();
        cb_comp_gain = new JComboBox<>();
        jLabel87 = new JLabel();
        cb_comp_freq = new JComboBox<>();
        jLabel69 = new JLabel();
        cb_comp_s_amplitude = new JComboBox<>();
        ck_comp_slope = new JCheckBox();
        jLabel88 = new JLabel();
        cb_comp_s_dv_dt = new JComboBox<>();
        jPanel33 = new JPanel();
        jLabel98 = new JLabel();
        jLabel99 = new JLabel();
        cb_cs_gain = new JComboBox<>();
        cb_cs_dc_gain = new JComboBox<>();
        jLabel104 = new JLabel();
        ck_cs_dc_gain = new JCheckBox();
        scrollPanePMB = new JScrollPane();
        jPanel3 = new JPanel();
        jPanel26 = new JPanel();
        ck_pmbus_en = new JCheckBox();
        ck_pmbus_load_flash_en = new JCheckBox();
        jLabel97 = new JLabel();
        jPanel20 = new JPanel();
        jLabel56 = new JLabel();
        sp_pmb_group_id = new JSpinner();
        jLabel108 = new JLabel();
        jLabel4 = new JLabel();
        lbl_pmb_device_num = new JLabel();
        sp_pmb_device_num = new JSpinner();
        lbl_pmb_device_num_unit = new JLabel();
        jLabel6 = new JLabel();
        sp_pmb_device_sum = new JSpinner();
        jLabel111 = new JLabel();
        jPanel21 = new JPanel();
        jLabel84 = new JLabel();
        sp_addr_fixed = new JSpinner();
        rb_addr_fixed = new JRadioButton();
        jLabel107 = new JLabel();
        rb_addr_adc = new JRadioButton();
        cb_addr_pin = new JComboBox<>();
        jPanel27 = new JPanel();
        jLabel89 = new JLabel();
        sp_addr2 = new JSpinner();
        jLabel109 = new JLabel();
        cb_smbalert_pin = new JComboBox<>();
        jLabel102 = new JLabel();
        jPanel17 = new JPanel();
        jLabel54 = new JLabel();
        ck_margin_ignore_fault = new JCheckBox();
        jLabel64 = new JLabel();
        jLabel73 = new JLabel();
        sp_margin_low = new JSpinner();
        sp_margin_high = new JSpinner();
        jLabel100 = new JLabel();
        jLabel106 = new JLabel();
        ck_margin_low_en = new JCheckBox();
        ck_margin_high_en = new JCheckBox();
        jPanel34 = new JPanel();
        jLabel96 = new JLabel();
        jLabel112 = new JLabel();
        jLabel110 = new JLabel();
        sp_power_good_off = new JSpinner();
        sp_power_good_on = new JSpinner();
        jLabel68 = new JLabel();
        jLabel74 = new JLabel();
        jPanel16 = new JPanel();
        jLabel53 = new JLabel();
        sp_warning_ot = new JSpinner();
        jLabel105 = new JLabel();
        jLabel76 = new JLabel();
        scrollPaneTest = new JScrollPane();
        jPanel12 = new JPanel();
        jPanel14 = new JPanel();
        jLabel58 = new JLabel();
        jLabel61 = new JLabel();
        jLabel63 = new JLabel();
        cb_other_asel = new JComboBox<>();
        cb_other_vzccon = new JComboBox<>();
        jPanel15 = new JPanel();
        jLabel65 = new JLabel();
        jLabel66 = new JLabel();
        jLabel67 = new JLabel();
        jLabel101 = new JLabel();
        ck_pa_atstcon_hidis = new JCheckBox();
        ck_pa_abecon_tmpsen = new JCheckBox();
        ck_pa_abecon_reciren = new JCheckBox();
        ck_pa_abecon_measen = new JCheckBox();
        ck_pa_pe1_decon = new JCheckBox();
        ck_pa_pe1_drvstr = new JCheckBox();
        ck_pa_pe1_puen = new JCheckBox();
        ck_pa_pe1_pden = new JCheckBox();
        ck_pa_pe1_uvtee = new JCheckBox();
        ck_pa_pe1_ovtee = new JCheckBox();
        ck_pa_atstcon_lodis = new JCheckBox();
        ck_pa_atstcon_bnchen = new JCheckBox();
        ck_pa_atstcon_rdvdis = new JCheckBox();
        ck_pa_abecon_crtmen = new JCheckBox();
        ck_pa_atstcon_buck = new JCheckBox();
        tb_mainBar = new JToolBar();
        sep_1 = new JToolBar.Separator();
        cb_profile = new JComboBox<>();
        bt_tb_default = new JButton();
        bt_tb_create = new JButton();
        bt_tb_save = new JButton();
        bt_tb_remove = new JButton();
        sep_2 = new JToolBar.Separator();
        bt_tb_export = new JButton();
        tbt_expert = new JToggleButton();
        sep_advanced = new JToolBar.Separator();
        bt_tb_refresh = new JButton();
        bt_dbWrite = new JButton();
        sep_3 = new JToolBar.Separator();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        lbl_selected_proj = new JLabel();

        // The empty titled border only adds an inset. The preferred height of 1072 together with
        // autoscroll lets the view grow taller than the docked area.
        setBorder(BorderFactory.createTitledBorder(""));
        setAutoscrolls(true);
        setMinimumSize(null);
        setOpaque(true);
        setPreferredSize(new Dimension(514, 1072));
        // The component-hidden, component-removed and key-pressed handlers this wires up have
        // empty bodies.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent evt) {
                formComponentHidden(evt);
            }
        });
        addContainerListener(new ContainerAdapter() {
            @Override
            public void componentRemoved(ContainerEvent evt) {
                formComponentRemoved(evt);
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                formKeyPressed(evt);
            }
        });

        // A minimum size of zero lets the enclosing GroupLayout shrink the tabbed pane without
        // limit, and each tab's scroll pane then takes over.
        tp_main.setMinimumSize(new Dimension(0, 0));
        tp_main.setPreferredSize(new Dimension(340, 290));
        // Entering and leaving the tabbed pane updates the static flag m_mouseInside, which every
        // instance of this view shares.
        tp_main.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                tp_mainMouseEntered(evt);
            }
            @Override
            public void mouseExited(MouseEvent evt) {
                tp_mainMouseExited(evt);
            }
        });
        // Focus changes on the tabbed pane update the static flag m_focusInside, which is shared
        // the same way as the mouse flag.
        tp_main.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                tp_mainFocusGained(evt);
            }
            @Override
            public void focusLost(FocusEvent evt) {
                tp_mainFocusLost(evt);
            }
        });

        jScrollPane1.setAutoscrolls(true);
        jScrollPane1.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jScrollPane1.setPreferredSize(new Dimension(400, 10));

        // The preferred size of the content panel decides when the surrounding jScrollPane1 shows
        // scroll bars.
        jPanel2.setPreferredSize(new Dimension(340, 520));

        jPanel28.setBorder(BorderFactory.createEtchedBorder());
        jPanel28.setPreferredSize(new Dimension(400, 120));

        // Style 1 is Font.BOLD, so the section headings use 11-point bold. The toolbar heading
        // further down uses 14-point.
        jLabel43.setFont(new Font("Tahoma", 1, 11));
        // Mnemonics.setLocalizedText takes the bundle text, removes an ampersand marker if there
        // is one, and sets the following character as the mnemonic. Every label and checkbox text
        // in this method goes through this path.
        org.openide.awt.Mnemonics.setLocalizedText(jLabel43, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel43.text"));

        org.openide.awt.Mnemonics.setLocalizedText(ck_ov_value, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_ov_value.text"));
        // ck_ov_value is visible only in expert mode. Its handler enables or disables the whole
        // group of related boxes and checkboxes.
        ck_ov_value.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_ov_valueActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel42, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel42.text"));

        // Begins with a single placeholder entry. It is one of the boxes handed to initAll when a
        // matching project loads, and its selection also drives the contents of cb_ov_value_f.
        cb_ov_value_c.setModel(new DefaultComboBoxModel<>(new String[] { "0" }));
        // Mouse clicks and releases on this box reach handlers that have empty bodies. Selection
        // changes go through the action listener below.
        cb_ov_value_c.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                cb_ov_value_cMouseClicked(evt);
            }
            @Override
            public void mouseReleased(MouseEvent evt) {
                cb_ov_value_cMouseReleased(evt);
            }
        });
        // Every change of selection refills cb_ov_value_f and recomputes lbl_ov_ramp from this box
        // and sp_ss_duration.
        cb_ov_value_c.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_ov_value_cActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(lbl_ov_value1, NbBundle.getMessage(MCP19111View.class, "MCP19111View.lbl_ov_value1.text"));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel41, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel41.text"));

        // Placeholder entry only. fillOVFCONComboBox refills this box whenever cb_ov_value_c
        // changes, so its valid items depend on that box.
        cb_ov_value_f.setModel(new DefaultComboBoxModel<>(new String[] { "0" }));
        cb_ov_value_f.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // A change here makes checkOvUvLimit check cb_ov_uv and cb_ov_ov against
                // cb_ov_value_c.
                cb_ov_value_fActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(lbl_ov_value, NbBundle.getMessage(MCP19111View.class, "MCP19111View.lbl_ov_value.text"));

        // Each section panel owns a GroupLayout bound to that panel. A GroupLayout can only lay
        // out the container it was built for.
        GroupLayout jPanel28Layout = new GroupLayout(jPanel28);        jPanel28.setLayout(jPanel28Layout);
        // Places the heading and its enable checkbox on one row, then labels, combo boxes and unit
        // labels in three aligned columns. The trailing gap prefers 225 pixels and can grow, so
        // the combo boxes keep their preferred widths when the panel widens.
        jPanel28Layout.setHorizontalGroup(
                jPanel28Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel28Layout.createSequentialGroup()
                        .addGroup(jPanel28Layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(jPanel28Layout.createSequentialGroup()
                                .addComponent(jLabel43)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(ck_ov_value))
                            .addGroup(jPanel28Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel28Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(jLabel42)
                                    .addComponent(jLabel41))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel28Layout.createParallelGroup(Alignment.LEADING, false)
                                    .addComponent(cb_ov_value_f, 0, 132, Short.MAX_VALUE)
                                    .addComponent(cb_ov_value_c, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel28Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(lbl_ov_value1)
                                    .addComponent(lbl_ov_value, Alignment.TRAILING))))
                        .addContainerGap(225, Short.MAX_VALUE))
        );
        // Lines up each label, box and unit text on a shared baseline, one setting per row.
        jPanel28Layout.setVerticalGroup(
                jPanel28Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel28Layout.createSequentialGroup()
                        .addGroup(jPanel28Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel43)
                            .addComponent(ck_ov_value))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel28Layout.createParallelGroup(Alignment.BASELINE, false)
                            .addComponent(jLabel42)
                            .addComponent(cb_ov_value_c, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lbl_ov_value1))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel28Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel41)
                            .addComponent(cb_ov_value_f, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lbl_ov_value)))
        );

        jPanel29.setBorder(BorderFactory.createEtchedBorder());
        jPanel29.setPreferredSize(new Dimension(400, 120));

        jLabel59.setFont(new Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(jLabel59, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel59.text"));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel57, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel57.text"));

        // Index 0 is the stand-alone mode, then two multiple-output modes (MASTER, SLAVE) and two
        // multi-phase modes (MASTER, SLAVE). checkMpEnable receives this box, cb_mp_gain and
        // lbl_freq_title, so the mode can change which of them is usable.
        cb_mp_mode.setModel(new DefaultComboBoxModel<>(new String[] { "stand alone unit", "multiple output MASTER", "multiple output SLAVE", "multi-phase MASTER", "multi-phase SLAVE" }));
        cb_mp_mode.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_mp_modeActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel49, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel49.text"));

        // Thirty-two gain steps running from "-3.3 dB" at index 0 to "3.2 dB" at index 31, with "0
        // dB" at index 16.
        cb_mp_gain.setModel(new DefaultComboBoxModel<>(new String[] { "-3.3 dB", "-3.1 dB", "-2.9 dB", "-2.7 dB", "-2.5 dB", "-2.3 dB", "-2.1 dB", "-1.9 dB", "-1.7 dB", "-1.4 dB", "-1.2 dB", "-1 dB", "-0.8 dB", "-0.6 dB", "-0.4 dB", "-0.2 dB", "0 dB", "0.2 dB", "0.4 dB", "0.7 dB", "0.9 dB", "1.1 dB", "1.3 dB", "1.5 dB", "1.7 dB", "1.9 dB", "2.1 dB", "2.3 dB", "2.6 dB", "2.8 dB", "3 dB", "3.2 dB" }));
        cb_mp_gain.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_mp_gainActionPerformed(evt);
            }
        });

        GroupLayout jPanel29Layout = new GroupLayout(jPanel29);        jPanel29.setLayout(jPanel29Layout);
        // The fixed 30-pixel gap sets the labels apart from the boxes. cb_mp_mode keeps a
        // 153-pixel preferred width and cb_mp_gain stretches to match it.
        jPanel29Layout.setHorizontalGroup(
                jPanel29Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel29Layout.createSequentialGroup()
                        .addGroup(jPanel29Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel59)
                            .addGroup(jPanel29Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel29Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(jLabel57)
                                    .addComponent(jLabel49))
                                .addGap(30, 30, 30)
                                .addGroup(jPanel29Layout.createParallelGroup(Alignment.LEADING, false)
                                    .addComponent(cb_mp_mode, GroupLayout.PREFERRED_SIZE, 153, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(cb_mp_gain, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                        .addContainerGap(153, Short.MAX_VALUE))
        );
        jPanel29Layout.setVerticalGroup(
                jPanel29Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel29Layout.createSequentialGroup()
                        .addComponent(jLabel59)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel29Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel57)
                            .addComponent(cb_mp_mode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel29Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel49)
                            .addComponent(cb_mp_gain, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        );

        jPanel30.setBorder(BorderFactory.createEtchedBorder());
        jPanel30.setPreferredSize(new Dimension(400, 120));

        jLabel38.setFont(new Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(jLabel38, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel38.text"));

        // ck_sf is visible only in expert mode. checkFreqEnable switches the three related boxes
        // on or off together.
        org.openide.awt.Mnemonics.setLocalizedText(ck_sf, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_sf.text"));
        ck_sf.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_sfActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(lbl_freq_title, NbBundle.getMessage(MCP19111View.class, "MCP19111View.lbl_freq_title.text"));

        // The frequency choices run in descending order, from "1600" at index 0 to "100" at the
        // last index. Every selection change makes updateSFWithFreq recompute cb_sf_dc and
        // cb_sf_phase.
        cb_sf_freqency.setModel(new DefaultComboBoxModel<>(new String[] { "1600", "1333", "1143", "1000", "889", "800", "727", "667", "615", "571", "533", "500", "471", "444", "421", "400", "381", "364", "348", "333", "320", "308", "296", "286", "276", "267", "258", "250", "242", "235", "229", "222", "216", "211", "205", "200", "195", "190", "186", "182", "178", "174", "170", "167", "163", "160", "157", "154", "151", "148", "145", "143", "140", "138", "136", "133", "131", "129", "127", "125", "123", "121", "119", "118", "116", "114", "113", "111", "110", "108", "107", "105", "104", "103", "101", "100" }));
        cb_sf_freqency.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_sf_freqencyActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(lbl_sf_freq, NbBundle.getMessage(MCP19111View.class, "MCP19111View.lbl_sf_freq.text"));
        // Gives the label a component name that can be looked up. The NOI18N marker tells the
        // localization tools the string is not user text.
        lbl_sf_freq.setName("lblSfF"); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(labelPhase, NbBundle.getMessage(MCP19111View.class, "MCP19111View.labelPhase.text"));

        // Placeholder entry. updateSFWithFreq receives this box whenever the frequency changes,
        // and each phase change rewrites lbl_sf_phase through updateDelayWithDeg.
        cb_sf_phase.setModel(new DefaultComboBoxModel<>(new String[] { "0" }));
        cb_sf_phase.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_sf_phaseActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(lbl_sf_phase, NbBundle.getMessage(MCP19111View.class, "MCP19111View.lbl_sf_phase.text"));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel37, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel37.text"));

        // Placeholder entry of "100". Like the phase box, it is handed to updateSFWithFreq on
        // every frequency change.
        cb_sf_dc.setModel(new DefaultComboBoxModel<>(new String[] { "100" }));
        cb_sf_dc.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_sf_dcActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(lbl_sf_dc, NbBundle.getMessage(MCP19111View.class, "MCP19111View.lbl_sf_dc.text"));

        GroupLayout jPanel30Layout = new GroupLayout(jPanel30);        jPanel30.setLayout(jPanel30Layout);
        // The frequency box prefers 125 pixels, and the duty-cycle and phase boxes stretch to the
        // same column width because the group is not resizable on its own.
        jPanel30Layout.setHorizontalGroup(
                jPanel30Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel30Layout.createSequentialGroup()
                        .addGroup(jPanel30Layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(jPanel30Layout.createSequentialGroup()
                                .addComponent(jLabel38)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(ck_sf))
                            .addGroup(jPanel30Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel30Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(lbl_freq_title)
                                    .addComponent(labelPhase)
                                    .addComponent(jLabel37))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel30Layout.createParallelGroup(Alignment.LEADING, false)
                                    .addComponent(cb_sf_dc, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(cb_sf_freqency, Alignment.TRAILING, 0, 125, Short.MAX_VALUE)
                                    .addComponent(cb_sf_phase, Alignment.TRAILING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel30Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(lbl_sf_phase)
                                    .addComponent(lbl_sf_freq)
                                    .addComponent(lbl_sf_dc))))
                        .addContainerGap(184, Short.MAX_VALUE))
        );
        jPanel30Layout.setVerticalGroup(
                jPanel30Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel30Layout.createSequentialGroup()
                        .addGroup(jPanel30Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel38)
                            .addComponent(ck_sf))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel30Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(lbl_freq_title)
                            .addComponent(cb_sf_freqency, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lbl_sf_freq))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel30Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(labelPhase)
                            .addComponent(cb_sf_phase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lbl_sf_phase))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel30Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel37)
                            .addComponent(cb_sf_dc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lbl_sf_dc))
                        .addContainerGap(13, Short.MAX_VALUE))
        );

        jPanel31.setBorder(BorderFactory.createEtchedBorder());
        jPanel31.setPreferredSize(new Dimension(400, 120));

        jLabel86.setFont(new Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(jLabel86, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel86.text"));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel82, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel82.text"));

        // Sixteen steps of 4 ns: index i shows 11 + 4i ns, so index 0 is "11ns" and index 15 is
        // "71ns".
        cb_dt_hs.setModel(new DefaultComboBoxModel<>(new String[] { "11ns", "15ns", "19ns", "23ns", "27ns", "31ns", "35ns", "39ns", "43ns", "47ns", "51ns", "55ns", "59ns", "63ns", "67ns", "71ns" }));
        cb_dt_hs.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_dt_hsActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_dt_hs, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_dt_hs.text"));
        // ck_dt_hs is visible only in expert mode. checkDtHsEnable decides from it whether
        // cb_dt_hs can be used.
        ck_dt_hs.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_dt_hsActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel85, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel85.text"));

        // Sixteen steps of 4 ns: index i shows 4(i + 1) ns, from "4 ns" at index 0 to "64 ns" at
        // index 15.
        cb_dt_ls.setModel(new DefaultComboBoxModel<>(new String[] { "4 ns", "8 ns", "12 ns", "16 ns", "20 ns", "24 ns", "28 ns", "32 ns", "36 ns", "40 ns", "44 ns", "48 ns", "52 ns", "56 ns", "60 ns", "64 ns" }));
        cb_dt_ls.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_dt_lsActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_dt_ls, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_dt_ls.text"));
        // Same pattern as the high-side pair: checkDtLsEnable ties cb_dt_ls to this checkbox.
        ck_dt_ls.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_dt_lsActionPerformed(evt);
            }
        });

        GroupLayout jPanel31Layout = new GroupLayout(jPanel31);        jPanel31.setLayout(jPanel31Layout);
        jPanel31Layout.setHorizontalGroup(
                jPanel31Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel31Layout.createSequentialGroup()
                        .addGroup(jPanel31Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel86)
                            .addGroup(jPanel31Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel31Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(jLabel82)
                                    .addComponent(jLabel85))
                                .addGap(28, 28, 28)
                                .addGroup(jPanel31Layout.createParallelGroup(Alignment.LEADING, false)
                                    .addComponent(cb_dt_ls, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(cb_dt_hs, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel31Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(ck_dt_hs)
                                    .addComponent(ck_dt_ls, Alignment.TRAILING))))
                        .addContainerGap(217, Short.MAX_VALUE))
        );
        jPanel31Layout.setVerticalGroup(
                jPanel31Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel31Layout.createSequentialGroup()
                        .addComponent(jLabel86)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel31Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel82)
                            .addComponent(ck_dt_hs)
                            .addComponent(cb_dt_hs, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel31Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel85)
                            .addComponent(cb_dt_ls, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(ck_dt_ls)))
        );

        jPanel19.setBorder(BorderFactory.createEtchedBorder());
        jPanel19.setPreferredSize(new Dimension(100, 116));

        jLabel55.setFont(new Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(jLabel55, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel55.text"));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel103, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel103.text"));
        // The tooltip holds the longer explanation, so the label text itself can stay short.
        jLabel103.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel103.toolTipText"));

        org.openide.awt.Mnemonics.setLocalizedText(ck_startup_pin, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_startup_pin.text"));
        // When this is cleared, checkStartupPin governs cb_startup_pin. checkPinConfilct also
        // takes this box into account when it compares pins.
        ck_startup_pin.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_startup_pinActionPerformed(evt);
            }
        });

        // Default 10, range 1 to 1000, step 1. With the "####" pattern there is no grouping
        // separator, so 1000 shows as "1000" and not "1,000". Each change recomputes lbl_ov_ramp.
        sp_ss_duration.setModel(new SpinnerNumberModel(10, 1, 1000, 1));
        sp_ss_duration.setEditor(new JSpinner.NumberEditor(sp_ss_duration, "####"));
        sp_ss_duration.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                sp_ss_durationStateChanged(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(lbl_ov_ramp, NbBundle.getMessage(MCP19111View.class, "MCP19111View.lbl_ov_ramp.text"));

        // Twelve pin choices that skip GPA4, GPA6, GPA7 and GPB0. Index 4 is therefore GPA5 here,
        // while in cb_smbalert_pin index 4 is GPA4.
        cb_startup_pin.setModel(new DefaultComboBoxModel<>(new String[] { "Use pin GPA0", "Use pin GPA1", "Use pin GPA2", "Use pin GPA3", "Use pin GPA5", "Use pin GPB1", "Use pin GPB2", "Use pin GPB3", "Use pin GPB4", "Use pin GPB5", "Use pin GPB6", "Use pin GPB7" }));
        cb_startup_pin.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // A selection change runs checkUsedPin. On a clash with another pin function, that
                // moves this box on to its next item.
                cb_startup_pinActionPerformed(evt);
            }
        });

        GroupLayout jPanel19Layout = new GroupLayout(jPanel19);        jPanel19.setLayout(jPanel19Layout);
        jPanel19Layout.setHorizontalGroup(
                jPanel19Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel19Layout.createSequentialGroup()
                        .addGroup(jPanel19Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel55)
                            .addGroup(jPanel19Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel19Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(jLabel103)
                                    .addComponent(ck_startup_pin))
                                .addGap(30, 30, 30)
                                .addGroup(jPanel19Layout.createParallelGroup(Alignment.LEADING)
                                    .addGroup(jPanel19Layout.createSequentialGroup()
                                        .addComponent(sp_ss_duration, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(lbl_ov_ramp))
                                    .addComponent(cb_startup_pin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                        .addContainerGap(243, Short.MAX_VALUE))
        );
        jPanel19Layout.setVerticalGroup(
                jPanel19Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel19Layout.createSequentialGroup()
                        .addComponent(jLabel55)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel19Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel103)
                            .addGroup(jPanel19Layout.createSequentialGroup()
                                .addGroup(jPanel19Layout.createParallelGroup(Alignment.BASELINE)
                                    .addComponent(sp_ss_duration, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(lbl_ov_ramp))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel19Layout.createParallelGroup(Alignment.BASELINE)
                                    .addComponent(cb_startup_pin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(ck_startup_pin, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))))
                        .addContainerGap(26, Short.MAX_VALUE))
        );

        // The accessible name is read from a bundle key outside this view's own key prefix.
        lbl_ov_ramp.getAccessibleContext().setAccessibleName(NbBundle.getMessage(MCP19111View.class, "DebugInfoTopComponent.jLabel105.AccessibleContext.accessibleName")); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);        jPanel2.setLayout(jPanel2Layout);
        // All five section panels share one column with a preferred width of 475 and no maximum,
        // so they widen together with the tab.
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel2Layout.createParallelGroup(Alignment.TRAILING)
                            .addComponent(jPanel19, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE)
                            .addComponent(jPanel30, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE)
                            .addComponent(jPanel29, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE)
                            .addComponent(jPanel28, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE)
                            .addComponent(jPanel31, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE))
                        .addContainerGap())
        );
        // Fixed heights of 93, 84, 114, 84 and 98 pixels stack the sections. The final gap prefers
        // 443 pixels and can grow, so extra height collects at the bottom.
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanel28, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanel29, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanel30, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanel31, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanel19, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(443, Short.MAX_VALUE))
        );

        // Each tab shows its panel through a scroll pane, so a panel taller than the window can
        // still be scrolled.
        jScrollPane1.setViewportView(jPanel2);

        // First tab, index 0. Tabs are added in a fixed order, and actionSetExpert counts on the
        // fifth one, scrollPaneTest, being the last.
        tp_main.addTab(NbBundle.getMessage(MCP19111View.class, "MCP19111View.jScrollPane1.TabConstraints.tabTitle"), jScrollPane1);

        jPanel5.setPreferredSize(new Dimension(340, 390));

        jPanel13.setBorder(BorderFactory.createEtchedBorder());
        jPanel13.setPreferredSize(new Dimension(340, 116));

        jLabel51.setFont(new Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(jLabel51, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel51.text"));

        org.openide.awt.Mnemonics.setLocalizedText(ck_ov_uv, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_ov_uv.text"));
        // ck_ov_uv and ck_ov_ov only set the pending flag. Their enable state is handled as a
        // group by checkOutputVEnable.
        ck_ov_uv.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_ov_uvActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel60, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel60.text"));

        org.openide.awt.Mnemonics.setLocalizedText(ck_ov_ov, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_ov_ov.text"));
        ck_ov_ov.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_ov_ovActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel70, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel70.text"));

        // Placeholder entry; initAll refills it. A selection change calls checkUvTooHigh against
        // cb_ov_value_c with its last argument set to true.
        cb_ov_uv.setModel(new DefaultComboBoxModel<>(new String[] { "0" }));
        cb_ov_uv.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_ov_uvActionPerformed(evt);
            }
        });

        // Placeholder entry; initAll refills it. Each change goes through checkOvTooHigh with the
        // same arguments as its sibling box.
        cb_ov_ov.setModel(new DefaultComboBoxModel<>(new String[] { "0" }));
        cb_ov_ov.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_ov_ovActionPerformed(evt);
            }
        });

        // Six response choices, from "Do nothing" at index 0 to "Shutdown" at index 5.
        // cb_ov_ov_resp and cb_oc_resp use the same list, so an index means the same response in
        // all three boxes.
        cb_ov_uv_resp.setModel(new DefaultComboBoxModel<>(new String[] { "Do nothing", "Delay, then Restart", "Delay, Restart 4 times, then shutdown", "Restart", "Restart 4 times, then shutdown", "Shutdown" }));
        cb_ov_uv_resp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_ov_uv_respActionPerformed(evt);
            }
        });

        cb_ov_ov_resp.setModel(new DefaultComboBoxModel<>(new String[] { "Do nothing", "Delay, then Restart", "Delay, Restart 4 times, then shutdown", "Restart", "Restart 4 times, then shutdown", "Shutdown" }));
        cb_ov_ov_resp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_ov_ov_respActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel113, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel113.text"));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel114, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel114.text"));

        GroupLayout jPanel13Layout = new GroupLayout(jPanel13);        jPanel13.setLayout(jPanel13Layout);
        // cb_ov_uv and cb_ov_ov have a fixed width of 91 pixels. The separator, 354 pixels wide,
        // divides the two threshold groups.
        jPanel13Layout.setHorizontalGroup(
                jPanel13Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel13Layout.createSequentialGroup()
                        .addGroup(jPanel13Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel51)
                            .addGroup(jPanel13Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel13Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(ck_ov_uv)
                                    .addComponent(jLabel113))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel13Layout.createParallelGroup(Alignment.LEADING)
                                    .addGroup(jPanel13Layout.createSequentialGroup()
                                        .addComponent(cb_ov_uv, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabel60))
                                    .addComponent(cb_ov_uv_resp, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                            .addGroup(jPanel13Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel13Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(ck_ov_ov)
                                    .addComponent(jLabel114))
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addGroup(jPanel13Layout.createParallelGroup(Alignment.LEADING)
                                    .addGroup(jPanel13Layout.createSequentialGroup()
                                        .addComponent(cb_ov_ov, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabel70))
                                    .addComponent(cb_ov_ov_resp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(jPanel13Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 354, GroupLayout.PREFERRED_SIZE)))
                        .addGap(107, 107, 107))
        );
        jPanel13Layout.setVerticalGroup(
                jPanel13Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel13Layout.createSequentialGroup()
                        .addComponent(jLabel51)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel13Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(ck_ov_uv, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel13Layout.createSequentialGroup()
                                .addGroup(jPanel13Layout.createParallelGroup(Alignment.BASELINE)
                                    .addComponent(cb_ov_uv, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel60))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel13Layout.createParallelGroup(Alignment.BASELINE)
                                    .addComponent(cb_ov_uv_resp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel113))))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel13Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(ck_ov_ov, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                            .addComponent(cb_ov_ov, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel70))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel13Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel114)
                            .addComponent(cb_ov_ov_resp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())
        );

        jPanel23.setBorder(BorderFactory.createEtchedBorder());
        jPanel23.setPreferredSize(new Dimension(340, 120));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel90, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel90.text"));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel91, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel91.text"));

        jLabel92.setFont(new Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(jLabel92, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel92.text"));

        org.openide.awt.Mnemonics.setLocalizedText(ck_oc, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_oc.text"));
        ck_oc.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_ocActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel93, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel93.text"));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel94, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel94.text"));

        // Four time choices and then a final entry that is a single space, five items in all.
        // Selection changes only set the pending flag.
        cb_oc_bt.setModel(new DefaultComboBoxModel<>(new String[] { "114 ns", "213 ns", "400 ns", "780 ns", " " }));
        cb_oc_bt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_oc_btActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel95, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel95.text"));

        // Default 1000, range 1 to 10000, step 1, shown without grouping. Each change makes
        // updateOCWithRon recompute cb_oc_current.
        sp_oc_ron.setModel(new SpinnerNumberModel(1000, 1, 10000, 1));
        sp_oc_ron.setEditor(new JSpinner.NumberEditor(sp_oc_ron, "####"));
        sp_oc_ron.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                sp_oc_ronStateChanged(evt);
            }
        });

        // Placeholder entry of "2". updateOCWithRon receives this box every time sp_oc_ron
        // changes, and updateAllEnable also calls it.
        cb_oc_current.setModel(new DefaultComboBoxModel<>(new String[] { "2" }));
        cb_oc_current.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_oc_currentActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel115, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel115.text"));

        // Uses the same six-entry response list as the two threshold response boxes.
        cb_oc_resp.setModel(new DefaultComboBoxModel<>(new String[] { "Do nothing", "Delay, then Restart", "Delay, Restart 4 times, then shutdown", "Restart", "Restart 4 times, then shutdown", "Shutdown" }));
        cb_oc_resp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_oc_respActionPerformed(evt);
            }
        });

        GroupLayout jPanel23Layout = new GroupLayout(jPanel23);        jPanel23.setLayout(jPanel23Layout);
        jPanel23Layout.setHorizontalGroup(
                jPanel23Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel23Layout.createSequentialGroup()
                        .addGroup(jPanel23Layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(jPanel23Layout.createSequentialGroup()
                                .addComponent(jLabel92)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(ck_oc))
                            .addGroup(jPanel23Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel23Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(jLabel90)
                                    .addComponent(jLabel95)
                                    .addComponent(jLabel93))
                                .addGap(24, 24, 24)
                                .addGroup(jPanel23Layout.createParallelGroup(Alignment.LEADING)
                                    .addGroup(jPanel23Layout.createSequentialGroup()
                                        .addComponent(cb_oc_current, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabel91))
                                    .addGroup(jPanel23Layout.createSequentialGroup()
                                        .addGroup(jPanel23Layout.createParallelGroup(Alignment.TRAILING, false)
                                            .addComponent(cb_oc_bt, Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(sp_oc_ron, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE))
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabel94)))))
                        .addGap(189, 189, 189))
                    .addGroup(jPanel23Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel115)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(cb_oc_resp, 0, 193, Short.MAX_VALUE)
                        .addGap(113, 113, 113))
        );
        // Puts sp_oc_ron, cb_oc_bt and cb_oc_current on separate baseline rows, and the response
        // box on its own row at the bottom.
        jPanel23Layout.setVerticalGroup(
                jPanel23Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel23Layout.createSequentialGroup()
                        .addGroup(jPanel23Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel92)
                            .addComponent(ck_oc))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel23Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel93)
                            .addComponent(sp_oc_ron, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel94))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel23Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(cb_oc_bt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel95))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel23Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel91)
                            .addComponent(cb_oc_current, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel90))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel23Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel115)
                            .addComponent(cb_oc_resp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel11.setBorder(BorderFactory.createEtchedBorder());
        jPanel11.setPreferredSize(new Dimension(340, 58));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel47, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel47.text"));

        jLabel48.setFont(new Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(jLabel48, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel48.text"));

        org.openide.awt.Mnemonics.setLocalizedText(ck_uv_value, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_uv_value.text"));
        // checkInputUvEnable gets both threshold boxes and both checkboxes, so clearing this box
        // can change the on-threshold row as well.
        ck_uv_value.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_uv_valueActionPerformed(evt);
            }
        });

        // Placeholder entry; initAll refills it. Each change runs checkVinOnOffThreshold with its
        // last argument set to true, while cb_uv_on_value passes false.
        cb_uv_value.setModel(new DefaultComboBoxModel<>(new String[] { "0" }));
        cb_uv_value.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_uv_valueActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_uv_on_value, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_uv_on_value.text"));
        // When this is cleared, the handler copies cb_uv_value's index into cb_uv_on_value, so
        // both thresholds then hold the same selection.
        ck_uv_on_value.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_uv_on_valueActionPerformed(evt);
            }
        });

        // Placeholder entry; initAll refills it. Its handler calls the same threshold check as
        // cb_uv_value, but with false as the last argument.
        cb_uv_on_value.setModel(new DefaultComboBoxModel<>(new String[] { "0" }));
        cb_uv_on_value.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_uv_on_valueActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel50, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel50.text"));

        GroupLayout jPanel11Layout = new GroupLayout(jPanel11);        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout.setHorizontalGroup(
                jPanel11Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel11Layout.createSequentialGroup()
                        .addGroup(jPanel11Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel48)
                            .addGroup(jPanel11Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel11Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(ck_uv_on_value)
                                    .addComponent(ck_uv_value))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel11Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(cb_uv_value, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(cb_uv_on_value, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel11Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(jLabel50)
                                    .addComponent(jLabel47))))
                        .addContainerGap(164, Short.MAX_VALUE))
        );
        jPanel11Layout.setVerticalGroup(
                jPanel11Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel11Layout.createSequentialGroup()
                        .addComponent(jLabel48)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jPanel11Layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(jPanel11Layout.createSequentialGroup()
                                .addGroup(jPanel11Layout.createParallelGroup(Alignment.BASELINE)
                                    .addComponent(cb_uv_value, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel47))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel11Layout.createParallelGroup(Alignment.BASELINE)
                                    .addComponent(cb_uv_on_value, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel50)))
                            .addGroup(jPanel11Layout.createSequentialGroup()
                                .addComponent(ck_uv_value)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(ck_uv_on_value)))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
                jPanel5Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel5Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jPanel23, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE)
                            .addComponent(jPanel13, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE)
                            .addComponent(jPanel11, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE))
                        .addContainerGap())
        );
        // Fixed heights of 149, 138 and 86 pixels stack the three sections, with a growable gap
        // that prefers 555 pixels below them.
        jPanel5Layout.setVerticalGroup(
                jPanel5Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanel13, GroupLayout.PREFERRED_SIZE, 149, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanel23, GroupLayout.PREFERRED_SIZE, 138, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanel11, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(555, Short.MAX_VALUE))
        );

        jScrollPane3.setViewportView(jPanel5);

        // Second tab, index 1.
        tp_main.addTab(NbBundle.getMessage(MCP19111View.class, "MCP19111View.jScrollPane3.TabConstraints.tabTitle"), jScrollPane3);

        jPanel4.setPreferredSize(new Dimension(420, 270));

        jPanel32.setBorder(BorderFactory.createEtchedBorder());
        jPanel32.setPreferredSize(new Dimension(400, 120));

        jLabel71.setFont(new Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(jLabel71, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel71.text"));

        org.openide.awt.Mnemonics.setLocalizedText(ck_comp, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_comp.text"));
        // checkCompEnable receives the slope checkbox and both slope boxes as well, so clearing
        // this box can turn off the whole slope group too.
        ck_comp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_compActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel72, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel72.text"));

        // Sixteen gain steps in descending order, from "36.15 dB" at index 0 to "0.00 dB" at index
        // 15.
        cb_comp_gain.setModel(new DefaultComboBoxModel<>(new String[] { "36.15 dB", "33.75 dB", "30.68 dB", "28.43 dB", "26.10 dB", "23.81 dB", "21.44 dB", "19.10 dB", "16.78 dB", "14.32 dB", "12.04 dB", "9.54 dB", "7.23 dB", "4.61 dB", "2.28 dB", "0.00 dB" }));
        cb_comp_gain.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_comp_gainActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel87, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel87.text"));

        // Sixteen frequencies in ascending order, from "1500 Hz" at index 0 to "35300 Hz" at index
        // 15.
        cb_comp_freq.setModel(new DefaultComboBoxModel<>(new String[] { "1500 Hz", "1850 Hz", "2300 Hz", "2840 Hz", "3460 Hz", "4300 Hz", "5300 Hz", "6630 Hz", "8380 Hz", "9950 Hz", "12200 Hz", "14400 Hz", "18700 Hz", "23000 Hz", "28400 Hz", "35300 Hz" }));
        cb_comp_freq.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_comp_freqActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel69, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel69.text"));

        // Sixteen amplitudes in ascending order, from "0.017 V pk-pk" to "1.25 V pk-pk".
        // checkSlopeCompEnable governs them together with cb_comp_s_dv_dt.
        cb_comp_s_amplitude.setModel(new DefaultComboBoxModel<>(new String[] { "0.017 V pk-pk", "0.022 V pk-pk", "0.030 V pk-pk", "0.040 V pk-pk", "0.053 V pk-pk", "0.070 V pk-pk", "0.094 V pk-pk", "0.125 V pk-pk", "0.17 V pk-pk", "0.22 V pk-pk", "0.30 V pk-pk", "0.40 V pk-pk", "0.53 V pk-pk", "0.70 V pk-pk", "0.94 V pk-pk", "1.25 V pk-pk" }));
        cb_comp_s_amplitude.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_comp_s_amplitudeActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_comp_slope, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_comp_slope.text"));
        // Visible only in expert mode. It enables or disables cb_comp_s_amplitude and
        // cb_comp_s_dv_dt through checkSlopeCompEnable.
        ck_comp_slope.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_comp_slopeActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel88, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel88.text"));

        // Index i shows the text "i" for i from 0 to 15, so the displayed number always equals the
        // selected index.
        cb_comp_s_dv_dt.setModel(new DefaultComboBoxModel<>(new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15" }));
        cb_comp_s_dv_dt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_comp_s_dv_dtActionPerformed(evt);
            }
        });

        GroupLayout jPanel32Layout = new GroupLayout(jPanel32);        jPanel32.setLayout(jPanel32Layout);
        jPanel32Layout.setHorizontalGroup(
                jPanel32Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel32Layout.createSequentialGroup()
                        .addGroup(jPanel32Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel71)
                            .addGroup(jPanel32Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel32Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(jLabel87)
                                    .addComponent(jLabel72)
                                    .addComponent(jLabel69)
                                    .addComponent(jLabel88))))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel32Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(ck_comp)
                            .addGroup(jPanel32Layout.createParallelGroup(Alignment.TRAILING, false)
                                .addComponent(cb_comp_freq, Alignment.LEADING, 0, 129, Short.MAX_VALUE)
                                .addComponent(cb_comp_gain, Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addGroup(jPanel32Layout.createSequentialGroup()
                                .addGroup(jPanel32Layout.createParallelGroup(Alignment.TRAILING, false)
                                    .addComponent(cb_comp_s_dv_dt, Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(cb_comp_s_amplitude, GroupLayout.PREFERRED_SIZE, 129, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(ck_comp_slope)))
                        .addContainerGap(93, Short.MAX_VALUE))
        );
        jPanel32Layout.setVerticalGroup(
                jPanel32Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel32Layout.createSequentialGroup()
                        .addGroup(jPanel32Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel71)
                            .addComponent(ck_comp))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel32Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel72)
                            .addComponent(cb_comp_gain, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel32Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel87)
                            .addComponent(cb_comp_freq, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel32Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel69)
                            .addComponent(cb_comp_s_amplitude, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(ck_comp_slope))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel32Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel88)
                            .addComponent(cb_comp_s_dv_dt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(20, Short.MAX_VALUE))
        );

        jPanel33.setBorder(BorderFactory.createEtchedBorder());
        jPanel33.setPreferredSize(new Dimension(400, 120));

        jLabel98.setFont(new Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(jLabel98, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel98.text"));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel99, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel99.text"));

        // Index 0 is "0 dB". From index 1 onward each step adds 1.5 dB to 1.0 dB, so index i shows
        // 1.0 + 1.5(i - 1) dB. For example, index 15 is "22.0 dB".
        cb_cs_gain.setModel(new DefaultComboBoxModel<>(new String[] { "0 dB", "1.0 dB", "2.5 dB", "4.0 dB", "5.5 dB", "7.0 dB", "8.5 dB", "10.0 dB", "11.5 dB", "13.0 dB", "14.5 dB", "16.0 dB", "17.5 dB", "19.0 dB", "20.5 dB", "22.0 dB" }));
        cb_cs_gain.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_cs_gainActionPerformed(evt);
            }
        });

        // Eight gain steps, from "19.5 dB" to "35.7 dB". updateGUICurrentSense and
        // updatePartCurrentSense move this box together with ck_cs_dc_gain.
        cb_cs_dc_gain.setModel(new DefaultComboBoxModel<>(new String[] { "19.5 dB", "21.8 dB", "24.1 dB", "26.3 dB", "28.6 dB", "30.9 dB", "33.2 dB", "35.7 dB" }));
        cb_cs_dc_gain.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_cs_dc_gainActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel104, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel104.text"));

        org.openide.awt.Mnemonics.setLocalizedText(ck_cs_dc_gain, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_cs_dc_gain.text"));
        // Unlike the other section checkboxes, this one triggers no enable check. It only sets the
        // pending flag.
        ck_cs_dc_gain.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_cs_dc_gainActionPerformed(evt);
            }
        });

        GroupLayout jPanel33Layout = new GroupLayout(jPanel33);        jPanel33.setLayout(jPanel33Layout);
        jPanel33Layout.setHorizontalGroup(
                jPanel33Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel33Layout.createSequentialGroup()
                        .addGroup(jPanel33Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel98)
                            .addGroup(jPanel33Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel33Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(jLabel104)
                                    .addComponent(jLabel99))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel33Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(cb_cs_gain, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                    .addGroup(jPanel33Layout.createSequentialGroup()
                                        .addComponent(cb_cs_dc_gain, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(ck_cs_dc_gain)))))
                        .addContainerGap(86, Short.MAX_VALUE))
        );
        jPanel33Layout.setVerticalGroup(
                jPanel33Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel33Layout.createSequentialGroup()
                        .addComponent(jLabel98)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel33Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel99)
                            .addComponent(cb_cs_gain, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel33Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel104)
                            .addComponent(cb_cs_dc_gain, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(ck_cs_dc_gain))
                        .addGap(15, 15, 15))
        );

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jPanel32, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE)
                            .addComponent(jPanel33, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE))
                        .addContainerGap())
        );
        // The compensation and current-sense sections have fixed heights of 147 and 85 pixels,
        // followed by a growable gap that prefers 702 pixels.
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanel32, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanel33, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(702, Short.MAX_VALUE))
        );

        jScrollPane4.setViewportView(jPanel4);

        // Third tab, index 2.
        tp_main.addTab(NbBundle.getMessage(MCP19111View.class, "MCP19111View.jScrollPane4.TabConstraints.tabTitle"), jScrollPane4);

        jPanel3.setPreferredSize(new Dimension(340, 625));

        jPanel26.setBorder(BorderFactory.createEtchedBorder());
        jPanel26.setPreferredSize(new Dimension(400, 120));

        // setLabel sets the text directly, so this checkbox text gets no mnemonic handling, unlike
        // the other controls.
        ck_pmbus_en.setLabel(NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pmbus_en.label"));
        ck_pmbus_en.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_pmbus_enActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_pmbus_load_flash_en, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pmbus_load_flash_en.text"));
        // The action command comes from the bundle. The handler checks only the selected state and
        // never reads the command.
        ck_pmbus_load_flash_en.setActionCommand(NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pmbus_load_flash_en.actionCommand"));
        ck_pmbus_load_flash_en.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_pmbus_load_flash_enActionPerformed(evt);
            }
        });

        jLabel97.setFont(new Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(jLabel97, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel97.text"));

        GroupLayout jPanel26Layout = new GroupLayout(jPanel26);        jPanel26.setLayout(jPanel26Layout);
        jPanel26Layout.setHorizontalGroup(
                jPanel26Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel26Layout.createSequentialGroup()
                        .addGroup(jPanel26Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel97)
                            .addGroup(jPanel26Layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(jPanel26Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(ck_pmbus_en)
                                    .addComponent(ck_pmbus_load_flash_en))))
                        .addContainerGap(268, Short.MAX_VALUE))
        );
        jPanel26Layout.setVerticalGroup(
                jPanel26Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel26Layout.createSequentialGroup()
                        .addComponent(jLabel97)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(ck_pmbus_en)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(ck_pmbus_load_flash_en)
                        .addContainerGap(12, Short.MAX_VALUE))
        );

        jPanel20.setBorder(BorderFactory.createEtchedBorder());
        jPanel20.setPreferredSize(new Dimension(100, 116));

        jLabel56.setFont(new Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(jLabel56, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel56.text"));

        // Uses the project's hex spinner model and hex editor. Values are read and written through
        // HexJSpinner wherever this class needs them as integers.
        sp_pmb_group_id.setModel(new SpinnerHexModel(0, 0, 15, 1));
        sp_pmb_group_id.setDoubleBuffered(true);
        sp_pmb_group_id.setEditor(new HexEditor(sp_pmb_group_id));
        sp_pmb_group_id.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                sp_pmb_group_idStateChanged(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel108, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel108.text"));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel4, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel4.text"));

        org.openide.awt.Mnemonics.setLocalizedText(lbl_pmb_device_num, NbBundle.getMessage(MCP19111View.class, "MCP19111View.lbl_pmb_device_num.text")); // NOI18N

        sp_pmb_device_num.setModel(new SpinnerHexModel(0, 0, 15, 1));
        sp_pmb_device_num.setDoubleBuffered(true);
        sp_pmb_device_num.setEditor(new HexEditor(sp_pmb_device_num));
        // A change calls checkInterleaveVal, which keeps this value below sp_pmb_device_sum.
        sp_pmb_device_num.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                sp_pmb_device_numStateChanged(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(lbl_pmb_device_num_unit, NbBundle.getMessage(MCP19111View.class, "MCP19111View.lbl_pmb_device_num_unit.text"));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel6, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel6.text"));

        // Starts at 1, unlike the other hex spinners, which start at 0. A change also runs
        // checkInterleaveVal, so lowering this value can push sp_pmb_device_num down.
        sp_pmb_device_sum.setModel(new SpinnerHexModel(1, 1, 15, 1));
        sp_pmb_device_sum.setDoubleBuffered(true);
        sp_pmb_device_sum.setEditor(new HexEditor(sp_pmb_device_sum));
        sp_pmb_device_sum.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                sp_pmb_device_sumStateChanged(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel111, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel111.text"));

        GroupLayout jPanel20Layout = new GroupLayout(jPanel20);        jPanel20.setLayout(jPanel20Layout);
        jPanel20Layout.setHorizontalGroup(
                jPanel20Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel20Layout.createSequentialGroup()
                        .addGroup(jPanel20Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel56)
                            .addGroup(jPanel20Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel20Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(jLabel4)
                                    .addComponent(jLabel6)
                                    .addComponent(lbl_pmb_device_num))
                                .addGap(18, 18, 18)
                                .addGroup(jPanel20Layout.createParallelGroup(Alignment.LEADING)
                                    .addGroup(jPanel20Layout.createSequentialGroup()
                                        .addComponent(sp_pmb_device_num, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(lbl_pmb_device_num_unit))
                                    .addGroup(jPanel20Layout.createSequentialGroup()
                                        .addGroup(jPanel20Layout.createParallelGroup(Alignment.LEADING)
                                            .addComponent(sp_pmb_device_sum, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(sp_pmb_group_id, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addGroup(jPanel20Layout.createParallelGroup(Alignment.LEADING)
                                            .addComponent(jLabel108)
                                            .addComponent(jLabel111))))))
                        .addContainerGap(297, Short.MAX_VALUE))
        );
        jPanel20Layout.setVerticalGroup(
                jPanel20Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel20Layout.createSequentialGroup()
                        .addComponent(jLabel56)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel20Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel4)
                            .addComponent(sp_pmb_group_id, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel108))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel20Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel6)
                            .addComponent(sp_pmb_device_sum, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel111))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel20Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(lbl_pmb_device_num)
                            .addComponent(sp_pmb_device_num, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lbl_pmb_device_num_unit))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel21.setBorder(BorderFactory.createEtchedBorder());
        jPanel21.setPreferredSize(new Dimension(100, 116));

        jLabel84.setFont(new Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(jLabel84, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel84.text"));

        // A hex spinner built with the arguments 0, 0, 255, 1. checkPMBAddrSel enables or disables
        // it based on which address radio button is selected.
        sp_addr_fixed.setModel(new SpinnerHexModel(0, 0, 255, 1));
        sp_addr_fixed.setDoubleBuffered(true);
        sp_addr_fixed.setEditor(new HexEditor(sp_addr_fixed));
        sp_addr_fixed.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                sp_addr_fixedStateChanged(evt);
            }
        });

        // The button is added to bnGpSerialAddrSel before its text and listener are set. The group
        // only manages selection, so this order has no effect.
        bnGpSerialAddrSel.add(rb_addr_fixed);
        org.openide.awt.Mnemonics.setLocalizedText(rb_addr_fixed, NbBundle.getMessage(MCP19111View.class, "MCP19111View.rb_addr_fixed.text"));
        rb_addr_fixed.addActionListener(new ActionListener() {
            // Both address radio buttons share one handler body. checkPMBAddrSel reads both
            // buttons and does not depend on which one fired.
            @Override
            public void actionPerformed(ActionEvent evt) {
                rb_addr_fixedActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel107, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel107.text"));

        bnGpSerialAddrSel.add(rb_addr_adc);
        org.openide.awt.Mnemonics.setLocalizedText(rb_addr_adc, NbBundle.getMessage(MCP19111View.class, "MCP19111View.rb_addr_adc.text"));
        rb_addr_adc.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                rb_addr_adcActionPerformed(evt);
            }
        });

        // Eight pin choices: GPA0 to GPA3, then GPB1, GPB2, GPB4 and GPB5. Index 4 is therefore
        // GPB1 here.
        cb_addr_pin.setModel(new DefaultComboBoxModel<>(new String[] { "Use pin GPA0", "Use pin GPA1", "Use pin GPA2", "Use pin GPA3", "Use pin GPB1", "Use pin GPB2", "Use pin GPB4", "Use pin GPB5" }));
        cb_addr_pin.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // As with the other pin selectors, a clash found by checkUsedPin moves this box on
                // to its next pin.
                cb_addr_pinActionPerformed(evt);
            }
        });

        GroupLayout jPanel21Layout = new GroupLayout(jPanel21);        jPanel21.setLayout(jPanel21Layout);
        jPanel21Layout.setHorizontalGroup(
                jPanel21Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel21Layout.createSequentialGroup()
                        .addGroup(jPanel21Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel84)
                            .addGroup(jPanel21Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel21Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(rb_addr_fixed)
                                    .addComponent(rb_addr_adc))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel21Layout.createParallelGroup(Alignment.LEADING)
                                    .addGroup(jPanel21Layout.createSequentialGroup()
                                        .addComponent(sp_addr_fixed, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabel107))
                                    .addComponent(cb_addr_pin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))))
                        .addContainerGap(218, Short.MAX_VALUE))
        );
        jPanel21Layout.setVerticalGroup(
                jPanel21Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel21Layout.createSequentialGroup()
                        .addComponent(jLabel84)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel21Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(sp_addr_fixed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel21Layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(rb_addr_fixed)
                                .addComponent(jLabel107)))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel21Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(rb_addr_adc)
                            .addComponent(cb_addr_pin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        );

        jPanel27.setBorder(BorderFactory.createEtchedBorder());
        jPanel27.setPreferredSize(new Dimension(100, 116));

        jLabel89.setFont(new Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(jLabel89, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel89.text"));

        // A second hex spinner with the same arguments as sp_addr_fixed. Its value only sets the
        // pending flag.
        sp_addr2.setModel(new SpinnerHexModel(0, 0, 255, 1));
        sp_addr2.setDoubleBuffered(true);
        sp_addr2.setEditor(new HexEditor(sp_addr2));
        sp_addr2.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                sp_addr2StateChanged(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel109, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel109.text"));

        // A clash is resolved by stepping this box forward. It always has sixteen items, so the
        // step wraps from index 15 back to 0.
        cb_smbalert_pin.setModel(new DefaultComboBoxModel<>(new String[] { "Use pin GPA0", "Use pin GPA1", "Use pin GPA2", "Use pin GPA3", "Use pin GPA4", "Use pin GPA5", "Use pin GPA6", "Use pin GPA7", "Use pin GPB0", "Use pin GPB1", "Use pin GPB2", "Use pin GPB3", "Use pin GPB4", "Use pin GPB5", "Use pin GPB6", "Use pin GPB7" }));
        cb_smbalert_pin.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_smbalert_pinActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel102, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel102.text"));
        jLabel102.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel102.toolTipText"));

        GroupLayout jPanel27Layout = new GroupLayout(jPanel27);        jPanel27.setLayout(jPanel27Layout);
        jPanel27Layout.setHorizontalGroup(
                jPanel27Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel27Layout.createSequentialGroup()
                        .addGroup(jPanel27Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel89)
                            .addGroup(jPanel27Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabel102)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(sp_addr2, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
                                .addGap(4, 4, 4)
                                .addComponent(jLabel109)
                                .addGap(4, 4, 4)
                                .addComponent(cb_smbalert_pin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap(215, Short.MAX_VALUE))
        );
        jPanel27Layout.setVerticalGroup(
                jPanel27Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel27Layout.createSequentialGroup()
                        .addComponent(jLabel89)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel27Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(sp_addr2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel109)
                            .addComponent(jLabel102)
                            .addComponent(cb_smbalert_pin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(14, 14, 14))
        );

        jPanel17.setBorder(BorderFactory.createEtchedBorder());
        jPanel17.setPreferredSize(new Dimension(100, 116));

        jLabel54.setFont(new Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(jLabel54, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel54.text"));

        org.openide.awt.Mnemonics.setLocalizedText(ck_margin_ignore_fault, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_margin_ignore_fault.text"));
        // Only sets the pending flag. updateGUIPMBus and updatePMBDefVal read and write its state.
        ck_margin_ignore_fault.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_margin_ignore_faultActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel64, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel64.text"));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel73, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel73.text"));

        // Default 0, range 0 to 4096. The 63×20 preferred size stands, while the layout below pins
        // sp_margin_high to a width of 77.
        sp_margin_low.setModel(new SpinnerNumberModel(0, 0, 4096, 1));
        sp_margin_low.setEditor(new JSpinner.NumberEditor(sp_margin_low, "####"));
        sp_margin_low.setPreferredSize(new Dimension(63, 20));
        sp_margin_low.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                sp_margin_lowStateChanged(evt);
            }
        });

        // Default 4080 within the same 0 to 4096 range as the low margin. Neither spinner's model
        // stops the low value from going above the high value.
        sp_margin_high.setModel(new SpinnerNumberModel(4080, 0, 4096, 1));
        sp_margin_high.setEditor(new JSpinner.NumberEditor(sp_margin_high, "####"));
        sp_margin_high.setPreferredSize(new Dimension(63, 20));
        sp_margin_high.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                sp_margin_highStateChanged(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel100, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel100.text")); // NOI18N
        jLabel100.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel100.toolTipText"));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel106, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel106.text")); // NOI18N
        jLabel106.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel106.toolTipText")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(ck_margin_low_en, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_margin_low_en.text"));
        // Clearing this box also clears ck_margin_high_en in the handler. setSelected fires no
        // ActionEvent, so the other handler does not run as a result.
        ck_margin_low_en.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_margin_low_enActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_margin_high_en, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_margin_high_en.text"));
        // Clearing this box while the low-margin box is set clears that box too. Together with its
        // sibling, turning either one off turns both off.
        ck_margin_high_en.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_margin_high_enActionPerformed(evt);
            }
        });

        GroupLayout jPanel17Layout = new GroupLayout(jPanel17);        jPanel17.setLayout(jPanel17Layout);
        jPanel17Layout.setHorizontalGroup(
                jPanel17Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel17Layout.createSequentialGroup()
                        .addGroup(jPanel17Layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(jPanel17Layout.createSequentialGroup()
                                .addComponent(jLabel54)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(ck_margin_ignore_fault))
                            .addGroup(jPanel17Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel17Layout.createParallelGroup(Alignment.LEADING)
                                    .addGroup(jPanel17Layout.createSequentialGroup()
                                        .addGap(2, 2, 2)
                                        .addComponent(jLabel100))
                                    .addComponent(jLabel106))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel17Layout.createParallelGroup(Alignment.LEADING, false)
                                    .addComponent(sp_margin_low, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(sp_margin_high, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel17Layout.createParallelGroup(Alignment.LEADING)
                                    .addGroup(jPanel17Layout.createSequentialGroup()
                                        .addComponent(jLabel64)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(ck_margin_low_en))
                                    .addGroup(jPanel17Layout.createSequentialGroup()
                                        .addComponent(jLabel73)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(ck_margin_high_en)))))
                        .addContainerGap(178, Short.MAX_VALUE))
        );
        jPanel17Layout.setVerticalGroup(
                jPanel17Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel17Layout.createSequentialGroup()
                        .addGroup(jPanel17Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel54)
                            .addComponent(ck_margin_ignore_fault, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jPanel17Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(sp_margin_low, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel64)
                            .addComponent(jLabel100)
                            .addComponent(ck_margin_low_en, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel17Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(sp_margin_high, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel73)
                            .addComponent(jLabel106)
                            .addComponent(ck_margin_high_en, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())
        );

        jPanel34.setBorder(BorderFactory.createEtchedBorder());
        jPanel34.setPreferredSize(new Dimension(100, 116));

        jLabel96.setFont(new Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(jLabel96, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel96.text"));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel112, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel112.text"));
        jLabel112.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel112.toolTipText"));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel110, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel110.text"));
        jLabel110.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel110.toolTipText"));

        // Default 10 with a minimum of 2, while sp_power_good_on defaults to 5 with a minimum of
        // 0. The "###" pattern still shows all four digits of 4096, because DecimalFormat never
        // truncates the integer part.
        sp_power_good_off.setModel(new SpinnerNumberModel(10, 2, 4096, 1));
        sp_power_good_off.setEditor(new JSpinner.NumberEditor(sp_power_good_off, "###"));
        sp_power_good_off.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                sp_power_good_offStateChanged(evt);
            }
        });

        sp_power_good_on.setModel(new SpinnerNumberModel(5, 0, 4096, 1));
        sp_power_good_on.setEditor(new JSpinner.NumberEditor(sp_power_good_on, "###"));
        sp_power_good_on.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                sp_power_good_onStateChanged(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel68, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel68.text"));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel74, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel74.text"));

        GroupLayout jPanel34Layout = new GroupLayout(jPanel34);        jPanel34.setLayout(jPanel34Layout);
        jPanel34Layout.setHorizontalGroup(
                jPanel34Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel34Layout.createSequentialGroup()
                        .addGroup(jPanel34Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel96)
                            .addGroup(jPanel34Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel34Layout.createParallelGroup(Alignment.TRAILING)
                                    .addComponent(jLabel110)
                                    .addComponent(jLabel112))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel34Layout.createParallelGroup(Alignment.LEADING, false)
                                    .addComponent(sp_power_good_off)
                                    .addComponent(sp_power_good_on))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel34Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(jLabel74)
                                    .addComponent(jLabel68))))
                        .addContainerGap(307, Short.MAX_VALUE))
        );
        jPanel34Layout.setVerticalGroup(
                jPanel34Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel34Layout.createSequentialGroup()
                        .addComponent(jLabel96)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jPanel34Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(sp_power_good_on, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel112)
                            .addComponent(jLabel68))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel34Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(sp_power_good_off, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel110)
                            .addComponent(jLabel74))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel16.setBorder(BorderFactory.createEtchedBorder());
        jPanel16.setPreferredSize(new Dimension(100, 58));

        jLabel53.setFont(new Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(jLabel53, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel53.text"));

        // Default 130, range -45 to 155. The "####" pattern shows the lower bound as "-45".
        sp_warning_ot.setModel(new SpinnerNumberModel(130, -45, 155, 1));
        sp_warning_ot.setEditor(new JSpinner.NumberEditor(sp_warning_ot, "####"));
        sp_warning_ot.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                sp_warning_otStateChanged(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel105, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel105.text")); // NOI18N
        jLabel105.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel105.toolTipText")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabel76, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel76.text"));

        GroupLayout jPanel16Layout = new GroupLayout(jPanel16);        jPanel16.setLayout(jPanel16Layout);
        jPanel16Layout.setHorizontalGroup(
                jPanel16Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel16Layout.createSequentialGroup()
                        .addGroup(jPanel16Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel53)
                            .addGroup(jPanel16Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabel105)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(sp_warning_ot, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jLabel76)))
                        .addContainerGap(263, Short.MAX_VALUE))
        );
        jPanel16Layout.setVerticalGroup(
                jPanel16Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel16Layout.createSequentialGroup()
                        .addComponent(jLabel53)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jPanel16Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel105)
                            .addComponent(sp_warning_ot, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel76))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jPanel17, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE)
                            .addComponent(jPanel27, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE)
                            .addComponent(jPanel21, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE)
                            .addComponent(jPanel26, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE)
                            .addComponent(jPanel16, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE)
                            .addComponent(jPanel34, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE)
                            .addComponent(jPanel20, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE))
                        .addContainerGap())
        );
        // The PMBus tab stacks seven panels, top to bottom: jPanel26, 21, 27, 17, 16, 34 and 20. A
        // growable gap that prefers 336 pixels absorbs the remaining height.
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanel26, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanel21, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanel27, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanel17, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanel16, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanel34, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanel20, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(336, Short.MAX_VALUE))
        );

        scrollPanePMB.setViewportView(jPanel3);

        // Fourth tab, index 3.
        tp_main.addTab(NbBundle.getMessage(MCP19111View.class, "MCP19111View.scrollPanePMB.TabConstraints.tabTitle"), scrollPanePMB);

        jPanel12.setPreferredSize(new Dimension(300, 340));

        jPanel14.setBorder(BorderFactory.createEtchedBorder());

        jLabel58.setFont(new Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(jLabel58, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel58.text"));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel61, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel61.text")); // NOI18N
        jLabel61.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel61.toolTipText")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabel63, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel63.text")); // NOI18N
        jLabel63.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel63.toolTipText")); // NOI18N

        // The long descriptive choices fill the box in a fixed order, and the entry
        // "Unimplemented" sits at index 6. updatePartOthers and updateGUIOthers move the selection
        // between this box and the part model.
        cb_other_asel.setModel(new DefaultComboBoxModel<>(new String[] { "Voltage proportional to current in the inductor", "Error amplifier output plus slope compensation, input to PWM comparator", "Input to slope compensation circuitry", "Band gap reference", "Output voltage reference", "Output voltage after internal differential amplifier", "Unimplemented", "Voltage proportional to the internal temperature", "Internal ground for current sense circuitry", "Output overvoltage comparator reference", "Output under voltage comparator reference", "Error amplifier output", "For a multi-phase SLAVE, error amplifier signal received from MASTER", "For multi-phase SLAVE, error signal received from MASTER with gain", "VIN divided down by 1/5", "DC inductor valley current", "Overcurrent reference" }));
        cb_other_asel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_other_aselActionPerformed(evt);
            }
        });

        // Runs evenly from "-420 mV" to "420 mV" with no zero entry, so "-2 mV" is followed
        // directly by "2 mV".
        cb_other_vzccon.setModel(new DefaultComboBoxModel<>(new String[] { "-420 mV", "-417 mV", "-413 mV", "-410 mV", "-407 mV", "-404 mV", "-400 mV", "-397 mV", "-394 mV", "-390 mV", "-387 mV", "-384 mV", "-380 mV", "-377 mV", "-374 mV", "-371 mV", "-367 mV", "-364 mV", "-361 mV", "-357 mV", "-354 mV", "-351 mV", "-348 mV", "-344 mV", "-341 mV", "-338 mV", "-334 mV", "-331 mV", "-328 mV", "-324 mV", "-321 mV", "-318 mV", "-315 mV", "-311 mV", "-308 mV", "-305 mV", "-301 mV", "-298 mV", "-295 mV", "-292 mV", "-288 mV", "-285 mV", "-282 mV", "-278 mV", "-275 mV", "-272 mV", "-268 mV", "-265 mV", "-262 mV", "-259 mV", "-255 mV", "-252 mV", "-249 mV", "-245 mV", "-242 mV", "-239 mV", "-236 mV", "-232 mV", "-229 mV", "-226 mV", "-222 mV", "-219 mV", "-216 mV", "-212 mV", "-209 mV", "-206 mV", "-203 mV", "-199 mV", "-196 mV", "-193 mV", "-189 mV", "-186 mV", "-183 mV", "-180 mV", "-176 mV", "-173 mV", "-170 mV", "-166 mV", "-163 mV", "-160 mV", "-156 mV", "-153 mV", "-150 mV", "-147 mV", "-143 mV", "-140 mV", "-137 mV", "-133 mV", "-130 mV", "-127 mV", "-124 mV", "-120 mV", "-117 mV", "-114 mV", "-110 mV", "-107 mV", "-104 mV", "-100 mV", "-97 mV", "-94 mV", "-91 mV", "-87 mV", "-84 mV", "-81 mV", "-77 mV", "-74 mV", "-71 mV", "-68 mV", "-64 mV", "-61 mV", "-58 mV", "-54 mV", "-51 mV", "-48 mV", "-44 mV", "-41 mV", "-38 mV", "-35 mV", "-31 mV", "-28 mV", "-25 mV", "-21 mV", "-18 mV", "-15 mV", "-12 mV", "-8 mV", "-5 mV", "-2 mV", "2 mV", "5 mV", "8 mV", "12 mV", "15 mV", "18 mV", "21 mV", "25 mV", "28 mV", "31 mV", "35 mV", "38 mV", "41 mV", "44 mV", "48 mV", "51 mV", "54 mV", "58 mV", "61 mV", "64 mV", "68 mV", "71 mV", "74 mV", "77 mV", "81 mV", "84 mV", "87 mV", "91 mV", "94 mV", "97 mV", "100 mV", "104 mV", "107 mV", "110 mV", "114 mV", "117 mV", "120 mV", "124 mV", "127 mV", "130 mV", "133 mV", "137 mV", "140 mV", "143 mV", "147 mV", "150 mV", "153 mV", "156 mV", "160 mV", "163 mV", "166 mV", "170 mV", "173 mV", "176 mV", "180 mV", "183 mV", "186 mV", "189 mV", "193 mV", "196 mV", "199 mV", "203 mV", "206 mV", "209 mV", "212 mV", "216 mV", "219 mV", "222 mV", "226 mV", "229 mV", "232 mV", "236 mV", "239 mV", "242 mV", "245 mV", "249 mV", "252 mV", "255 mV", "259 mV", "262 mV", "265 mV", "268 mV", "272 mV", "275 mV", "278 mV", "282 mV", "285 mV", "288 mV", "292 mV", "295 mV", "298 mV", "301 mV", "305 mV", "308 mV", "311 mV", "315 mV", "318 mV", "321 mV", "324 mV", "328 mV", "331 mV", "334 mV", "338 mV", "341 mV", "344 mV", "348 mV", "351 mV", "354 mV", "357 mV", "361 mV", "364 mV", "367 mV", "371 mV", "374 mV", "377 mV", "380 mV", "384 mV", "387 mV", "390 mV", "394 mV", "397 mV", "400 mV", "404 mV", "407 mV", "410 mV", "413 mV", "417 mV", "420 mV" }));
        cb_other_vzccon.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_other_vzcconActionPerformed(evt);
            }
        });

        GroupLayout jPanel14Layout = new GroupLayout(jPanel14);        jPanel14.setLayout(jPanel14Layout);
        // cb_other_asel has a minimum and preferred width of 0, so its long entries do not widen
        // the panel. cb_other_vzccon keeps its natural width, and a gap of up to 270 pixels fills
        // the space beside it.
        jPanel14Layout.setHorizontalGroup(
                jPanel14Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel14Layout.createSequentialGroup()
                        .addGroup(jPanel14Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel58)
                            .addGroup(jPanel14Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel14Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(jLabel63)
                                    .addComponent(jLabel61))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel14Layout.createParallelGroup(Alignment.LEADING)
                                    .addGroup(jPanel14Layout.createSequentialGroup()
                                        .addComponent(cb_other_vzccon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGap(0, 270, Short.MAX_VALUE))
                                    .addComponent(cb_other_asel, 0, 0, Short.MAX_VALUE))))
                        .addContainerGap())
        );
        jPanel14Layout.setVerticalGroup(
                jPanel14Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel14Layout.createSequentialGroup()
                        .addComponent(jLabel58)
                        .addGap(15, 15, 15)
                        .addGroup(jPanel14Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel61)
                            .addComponent(cb_other_vzccon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jPanel14Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel63)
                            .addComponent(cb_other_asel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel15.setBorder(BorderFactory.createEtchedBorder());

        org.openide.awt.Mnemonics.setLocalizedText(jLabel65, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel65.text")); // NOI18N
        jLabel65.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel65.toolTipText")); // NOI18N

        jLabel66.setFont(new Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(jLabel66, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel66.text"));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel67, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel67.text")); // NOI18N
        jLabel67.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel67.toolTipText")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabel101, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel101.text")); // NOI18N
        jLabel101.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel101.toolTipText")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(ck_pa_atstcon_hidis, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_atstcon_hidis.text")); // NOI18N
        // Each test checkbox from here down carries a tooltip from the bundle, and its handler
        // only sets m_updatePending.
        ck_pa_atstcon_hidis.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_atstcon_hidis.toolTipText")); // NOI18N
        ck_pa_atstcon_hidis.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_pa_atstcon_hidisActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_pa_abecon_tmpsen, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_abecon_tmpsen.text")); // NOI18N
        ck_pa_abecon_tmpsen.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_abecon_tmpsen.toolTipText")); // NOI18N
        ck_pa_abecon_tmpsen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_pa_abecon_tmpsenActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_pa_abecon_reciren, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_abecon_reciren.text")); // NOI18N
        ck_pa_abecon_reciren.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_abecon_reciren.toolTipText")); // NOI18N
        ck_pa_abecon_reciren.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_pa_abecon_recirenActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_pa_abecon_measen, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_abecon_measen.text")); // NOI18N
        ck_pa_abecon_measen.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_abecon_measen.toolTipText")); // NOI18N
        ck_pa_abecon_measen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_pa_abecon_measenActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_pa_pe1_decon, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_pe1_decon.text")); // NOI18N
        ck_pa_pe1_decon.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_pe1_decon.toolTipText")); // NOI18N
        ck_pa_pe1_decon.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_pa_pe1_deconActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_pa_pe1_drvstr, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_pe1_drvstr.text")); // NOI18N
        ck_pa_pe1_drvstr.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_pe1_drvstr.toolTipText")); // NOI18N
        ck_pa_pe1_drvstr.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_pa_pe1_drvstrActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_pa_pe1_puen, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_pe1_puen.text")); // NOI18N
        ck_pa_pe1_puen.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_pe1_puen.toolTipText")); // NOI18N
        ck_pa_pe1_puen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_pa_pe1_puenActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_pa_pe1_pden, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_pe1_pden.text")); // NOI18N
        ck_pa_pe1_pden.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_pe1_pden.toolTipText")); // NOI18N
        ck_pa_pe1_pden.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_pa_pe1_pdenActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_pa_pe1_uvtee, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_pe1_uvtee.text")); // NOI18N
        ck_pa_pe1_uvtee.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_pe1_uvtee.toolTipText")); // NOI18N
        ck_pa_pe1_uvtee.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_pa_pe1_uvteeActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_pa_pe1_ovtee, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_pe1_ovtee.text")); // NOI18N
        ck_pa_pe1_ovtee.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_pe1_ovtee.toolTipText")); // NOI18N
        ck_pa_pe1_ovtee.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_pa_pe1_ovteeActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_pa_atstcon_lodis, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_atstcon_lodis.text")); // NOI18N
        ck_pa_atstcon_lodis.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_atstcon_lodis.toolTipText")); // NOI18N
        ck_pa_atstcon_lodis.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_pa_atstcon_lodisActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_pa_atstcon_bnchen, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_atstcon_bnchen.text")); // NOI18N
        ck_pa_atstcon_bnchen.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_atstcon_bnchen.toolTipText")); // NOI18N
        ck_pa_atstcon_bnchen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_pa_atstcon_bnchenActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_pa_atstcon_rdvdis, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_atstcon_rdvdis.text")); // NOI18N
        ck_pa_atstcon_rdvdis.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_atstcon_rdvdis.toolTipText")); // NOI18N
        ck_pa_atstcon_rdvdis.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_pa_atstcon_rdvdisActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_pa_abecon_crtmen, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_abecon_crtmen.text")); // NOI18N
        ck_pa_abecon_crtmen.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_abecon_crtmen.toolTipText")); // NOI18N
        ck_pa_abecon_crtmen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_pa_abecon_crtmenActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(ck_pa_atstcon_buck, NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_atstcon_buck.text")); // NOI18N
        // actionSetExpert always hides this checkbox, but it still takes part in the periphery
        // update calls.
        ck_pa_atstcon_buck.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.ck_pa_atstcon_buck.toolTipText")); // NOI18N
        ck_pa_atstcon_buck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ck_pa_atstcon_buckActionPerformed(evt);
            }
        });

        GroupLayout jPanel15Layout = new GroupLayout(jPanel15);        jPanel15.setLayout(jPanel15Layout);
        // Arranges the fifteen test checkboxes in three columns, 36 pixels apart, each headed by
        // its own label.
        jPanel15Layout.setHorizontalGroup(
                jPanel15Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel15Layout.createSequentialGroup()
                        .addGroup(jPanel15Layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(jPanel15Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel15Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(jLabel65)
                                    .addComponent(ck_pa_atstcon_hidis)
                                    .addComponent(ck_pa_atstcon_lodis)
                                    .addComponent(ck_pa_atstcon_bnchen)
                                    .addComponent(ck_pa_atstcon_rdvdis)
                                    .addComponent(ck_pa_atstcon_buck))
                                .addGap(36, 36, 36)
                                .addGroup(jPanel15Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(ck_pa_pe1_decon)
                                    .addComponent(jLabel101)
                                    .addComponent(ck_pa_pe1_drvstr)
                                    .addComponent(ck_pa_pe1_pden)
                                    .addComponent(ck_pa_pe1_puen)
                                    .addComponent(ck_pa_pe1_uvtee)
                                    .addComponent(ck_pa_pe1_ovtee))
                                .addGap(36, 36, 36)
                                .addGroup(jPanel15Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(ck_pa_abecon_measen)
                                    .addComponent(ck_pa_abecon_crtmen)
                                    .addComponent(ck_pa_abecon_tmpsen)
                                    .addComponent(ck_pa_abecon_reciren)
                                    .addComponent(jLabel67)))
                            .addComponent(jLabel66))
                        .addContainerGap(190, Short.MAX_VALUE))
        );
        jPanel15Layout.setVerticalGroup(
                jPanel15Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel15Layout.createSequentialGroup()
                        .addComponent(jLabel66)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel15Layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(jPanel15Layout.createSequentialGroup()
                                .addGroup(jPanel15Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(jLabel101)
                                    .addComponent(jLabel65))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel15Layout.createParallelGroup(Alignment.LEADING)
                                    .addGroup(jPanel15Layout.createSequentialGroup()
                                        .addComponent(ck_pa_atstcon_hidis)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(ck_pa_atstcon_lodis)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addGroup(jPanel15Layout.createParallelGroup(Alignment.BASELINE)
                                            .addComponent(ck_pa_atstcon_bnchen)
                                            .addComponent(ck_pa_pe1_pden)))
                                    .addGroup(jPanel15Layout.createSequentialGroup()
                                        .addComponent(ck_pa_pe1_decon)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(ck_pa_pe1_drvstr)))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel15Layout.createParallelGroup(Alignment.LEADING)
                                    .addGroup(jPanel15Layout.createSequentialGroup()
                                        .addComponent(ck_pa_atstcon_rdvdis)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(ck_pa_atstcon_buck))
                                    .addGroup(jPanel15Layout.createSequentialGroup()
                                        .addComponent(ck_pa_pe1_puen)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(ck_pa_pe1_uvtee)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(ck_pa_pe1_ovtee))))
                            .addGroup(jPanel15Layout.createSequentialGroup()
                                .addComponent(jLabel67)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(ck_pa_abecon_crtmen)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(ck_pa_abecon_tmpsen)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(ck_pa_abecon_reciren)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(ck_pa_abecon_measen)))
                        .addContainerGap(10, Short.MAX_VALUE))
        );

        GroupLayout jPanel12Layout = new GroupLayout(jPanel12);        jPanel12.setLayout(jPanel12Layout);
        jPanel12Layout.setHorizontalGroup(
                jPanel12Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(Alignment.TRAILING, jPanel12Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel12Layout.createParallelGroup(Alignment.TRAILING)
                            .addComponent(jPanel15, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jPanel14, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())
        );
        // Both test panels keep their preferred heights, and a growable 651-pixel gap sits below
        // them.
        jPanel12Layout.setVerticalGroup(
                jPanel12Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel12Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanel14, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanel15, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(651, Short.MAX_VALUE))
        );

        // The test panel is wrapped in scrollPaneTest, which is kept as a field so actionSetExpert
        // can remove it and add it again.
        scrollPaneTest.setViewportView(jPanel12);

        // Fifth tab, index 4. actionSetExpert removes the tab at index 4 when expert mode is
        // turned off, so this tab must stay last.
        tp_main.addTab(NbBundle.getMessage(MCP19111View.class, "MCP19111View.scrollPaneTest.TabConstraints.tabTitle"), scrollPaneTest);

        // A toolbar that cannot float keeps the profile controls inside this window.
        tb_mainBar.setFloatable(false);
        tb_mainBar.add(sep_1);

        // The matching 40-pixel minimum and preferred widths let the toolbar layout decide how
        // wide the profile box becomes.
        cb_profile.setMinimumSize(new Dimension(40, 27));
        cb_profile.setPreferredSize(new Dimension(40, 27));
        // The profile box's handler has an empty body. Choosing a profile loads nothing until
        // bt_tb_default is pressed.
        cb_profile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cb_profileActionPerformed(evt);
            }
        });
        tb_mainBar.add(cb_profile);

        // Icons are loaded from class-path resources relative to this class's loader. Renaming or
        // moving a resource file stops the icon from loading.
        bt_tb_default.setIcon(new ImageIcon(((Object) this).getClass().getResource("/com/microchip/mplab/mcp19111/buckpowersupply/resources/default.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(bt_tb_default, NbBundle.getMessage(MCP19111View.class, "MCP19111View.bt_tb_default.text"));
        bt_tb_default.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.bt_tb_default.toolTipText"));
        // Every toolbar button starts disabled. checkEnablePlugin enables them only when the
        // current project path matches.
        bt_tb_default.setEnabled(false);
        bt_tb_default.setFocusable(false);
        bt_tb_default.setHorizontalTextPosition(SwingConstants.CENTER);
        bt_tb_default.setVerticalTextPosition(SwingConstants.BOTTOM);
        bt_tb_default.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                bt_tb_defaultActionPerformed(evt);
            }
        });
        tb_mainBar.add(bt_tb_default);

        bt_tb_create.setIcon(new ImageIcon(((Object) this).getClass().getResource("/com/microchip/mplab/mcp19111/buckpowersupply/resources/new.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(bt_tb_create, NbBundle.getMessage(MCP19111View.class, "MCP19111View.bt_tb_create.text"));
        bt_tb_create.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.bt_tb_create.toolTipText"));
        bt_tb_create.setEnabled(false);
        bt_tb_create.setFocusable(false);
        bt_tb_create.setHorizontalTextPosition(SwingConstants.CENTER);
        bt_tb_create.setVerticalTextPosition(SwingConstants.BOTTOM);
        bt_tb_create.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                bt_tb_createActionPerformed(evt);
            }
        });
        tb_mainBar.add(bt_tb_create);

        bt_tb_save.setIcon(new ImageIcon(((Object) this).getClass().getResource("/com/microchip/mplab/mcp19111/buckpowersupply/resources/save.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(bt_tb_save, NbBundle.getMessage(MCP19111View.class, "MCP19111View.bt_tb_save.text"));
        bt_tb_save.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.bt_tb_save.toolTipText"));
        bt_tb_save.setEnabled(false);
        bt_tb_save.setFocusable(false);
        bt_tb_save.setHorizontalTextPosition(SwingConstants.CENTER);
        bt_tb_save.setVerticalTextPosition(SwingConstants.BOTTOM);
        bt_tb_save.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                bt_tb_saveActionPerformed(evt);
            }
        });
        tb_mainBar.add(bt_tb_save);

        bt_tb_remove.setIcon(new ImageIcon(((Object) this).getClass().getResource("/com/microchip/mplab/mcp19111/buckpowersupply/resources/remove.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(bt_tb_remove, NbBundle.getMessage(MCP19111View.class, "MCP19111View.bt_tb_remove.text"));
        bt_tb_remove.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.bt_tb_remove.toolTipText"));
        bt_tb_remove.setEnabled(false);
        bt_tb_remove.setFocusable(false);
        bt_tb_remove.setHorizontalTextPosition(SwingConstants.CENTER);
        // Fixed 23×23 minimum, preferred and maximum sizes keep the remove button square no matter
        // how long its text is.
        bt_tb_remove.setMaximumSize(new Dimension(23, 23));
        bt_tb_remove.setMinimumSize(new Dimension(23, 23));
        bt_tb_remove.setPreferredSize(new Dimension(23, 23));
        bt_tb_remove.setVerticalTextPosition(SwingConstants.BOTTOM);
        bt_tb_remove.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                bt_tb_removeActionPerformed(evt);
            }
        });
        tb_mainBar.add(bt_tb_remove);
        tb_mainBar.add(sep_2);

        bt_tb_export.setIcon(new ImageIcon(((Object) this).getClass().getResource("/com/microchip/mplab/mcp19111/buckpowersupply/resources/open.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(bt_tb_export, NbBundle.getMessage(MCP19111View.class, "MCP19111View.bt_tb_export.text"));
        bt_tb_export.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.bt_tb_export.toolTipText"));
        bt_tb_export.setEnabled(false);
        bt_tb_export.setFocusable(false);
        bt_tb_export.setHorizontalTextPosition(SwingConstants.CENTER);
        bt_tb_export.setVerticalTextPosition(SwingConstants.BOTTOM);
        bt_tb_export.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                bt_tb_exportActionPerformed(evt);
            }
        });
        tb_mainBar.add(bt_tb_export);

        // A toggle button keeps the expert state. Its handler passes isSelected to
        // actionSetExpert, and closing saves it through savePref.
        tbt_expert.setIcon(new ImageIcon(((Object) this).getClass().getResource("/com/microchip/mplab/mcp19111/buckpowersupply/resources/expert.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(tbt_expert, NbBundle.getMessage(MCP19111View.class, "MCP19111View.tbt_expert.text"));
        tbt_expert.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.tbt_expert.toolTipText"));
        tbt_expert.setEnabled(false);
        tbt_expert.setFocusable(false);
        tbt_expert.setHorizontalTextPosition(SwingConstants.CENTER);
        tbt_expert.setVerticalTextPosition(SwingConstants.BOTTOM);
        tbt_expert.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                tbt_expertActionPerformed(evt);
            }
        });
        tb_mainBar.add(tbt_expert);
        // sep_advanced is hidden and shown together with bt_tb_refresh and bt_dbWrite by
        // actionSetExpert.
        tb_mainBar.add(sep_advanced);

        bt_tb_refresh.setIcon(new ImageIcon(((Object) this).getClass().getResource("/com/microchip/mplab/mcp19111/buckpowersupply/resources/refresh.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(bt_tb_refresh, NbBundle.getMessage(MCP19111View.class, "MCP19111View.bt_tb_refresh.text"));
        bt_tb_refresh.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.bt_tb_refresh.toolTipText"));
        bt_tb_refresh.setEnabled(false);
        bt_tb_refresh.setFocusable(false);
        bt_tb_refresh.setHorizontalTextPosition(SwingConstants.CENTER);
        bt_tb_refresh.setVerticalTextPosition(SwingConstants.BOTTOM);
        bt_tb_refresh.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                bt_tb_refreshActionPerformed(evt);
            }
        });
        tb_mainBar.add(bt_tb_refresh);

        bt_dbWrite.setIcon(new ImageIcon(((Object) this).getClass().getResource("/com/microchip/mplab/mcp19111/buckpowersupply/resources/write_debug.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(bt_dbWrite, NbBundle.getMessage(MCP19111View.class, "MCP19111View.bt_dbWrite.text"));
        bt_dbWrite.setToolTipText(NbBundle.getMessage(MCP19111View.class, "MCP19111View.bt_dbWrite.toolTipText"));
        // Starts disabled. After that, checkEnablePlugin and setWriteSFRBt control whether it is
        // enabled.
        bt_dbWrite.setEnabled(false);
        // Unlike the other toolbar buttons, this one is not made unfocusable.
        bt_dbWrite.setHorizontalTextPosition(SwingConstants.CENTER);
        bt_dbWrite.setPreferredSize(new Dimension(23, 23));
        bt_dbWrite.setVerticalTextPosition(SwingConstants.BOTTOM);
        bt_dbWrite.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                bt_dbWriteActionPerformed(evt);
            }
        });
        tb_mainBar.add(bt_dbWrite);
        tb_mainBar.add(sep_3);

        jLabel1.setFont(new Font("Tahoma", 1, 14));
        org.openide.awt.Mnemonics.setLocalizedText(jLabel1, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel1.text"));

        jLabel2.setIcon(new ImageIcon(((Object) this).getClass().getResource("/com/microchip/mplab/mcp19111/buckpowersupply/resources/mchp.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jLabel2, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel2.text"));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel3, NbBundle.getMessage(MCP19111View.class, "MCP19111View.jLabel3.text"));

        org.openide.awt.Mnemonics.setLocalizedText(lbl_selected_proj, NbBundle.getMessage(MCP19111View.class, "MCP19111View.lbl_selected_proj.text"));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);        jPanel1.setLayout(jPanel1Layout);
        // The heading labels and the toolbar share the top-left area, with jLabel2 at the right.
        // The project label sits below them, and the tabbed pane fills the full width.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jLabel3))
                            .addComponent(tb_mainBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(ComponentPlacement.RELATED, 52, Short.MAX_VALUE)
                        .addComponent(jLabel2))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lbl_selected_proj)
                        .addContainerGap(345, Short.MAX_VALUE))
                    .addComponent(tp_main, GroupLayout.DEFAULT_SIZE, 502, Short.MAX_VALUE)
        );
        // The tabbed pane goes last, prefers a height of 981 and can stretch, so it takes all
        // remaining vertical space.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel2)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                    .addComponent(jLabel1)
                                    .addComponent(jLabel3))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(tb_mainBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(lbl_selected_proj)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(tp_main, GroupLayout.DEFAULT_SIZE, 981, Short.MAX_VALUE))
        );

        // The view's own GroupLayout stretches jPanel1 over the whole component in both
        // directions.
        GroupLayout layout = new GroupLayout(this);        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        getAccessibleContext().setAccessibleParent(this);
    }


    /**
     * The single link between the controls and the part model and source writer. Nearly every
     * handler and update method goes through it.
     */
    public MCP19111SrcGuiSync mMCP19111SrcGuiSync;
    /**
     * Control handlers set this flag to true whenever a setting changes, and none of them clears
     * it.
     */
    boolean m_updatePending = false;
    /**
     * These flags are static, so every instance of the view shares them. The tab pane's mouse and
     * focus listeners switch them; both start as true.
     */
    static boolean m_mouseInside = true;
    static boolean m_focusInside = true;

    /**
     * The test checkboxes have no dependent controls, so their handlers only set the pending flag.
     */
    private void ck_pa_pe1_uvteeActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_sfActionPerformed(ActionEvent evt) {
        // Switches cb_sf_dc, cb_sf_freqency and cb_sf_phase on or off together, according to
        // ck_sf.
        mMCP19111SrcGuiSync.checkFreqEnable(ck_sf, cb_sf_dc, cb_sf_freqency, cb_sf_phase);
        m_updatePending = true;
    }

    private void ck_uv_valueActionPerformed(ActionEvent evt) {
        // Applies the input-threshold enable rule to both boxes and both checkboxes in one call.
        mMCP19111SrcGuiSync.checkInputUvEnable(cb_uv_value, cb_uv_on_value, ck_uv_value, ck_uv_on_value);
        m_updatePending = true;
    }

    private void ck_dt_hsActionPerformed(ActionEvent evt) {
        mMCP19111SrcGuiSync.checkDtHsEnable(cb_dt_hs, ck_dt_hs);
        m_updatePending = true;
    }

    private void ck_dt_lsActionPerformed(ActionEvent evt) {
        mMCP19111SrcGuiSync.checkDtLsEnable(cb_dt_ls, ck_dt_ls);
        m_updatePending = true;
    }

    private void cb_mp_modeActionPerformed(ActionEvent evt) {
        // A mode change can change whether cb_mp_gain and lbl_freq_title are usable. checkMpEnable
        // is given all three controls.
        mMCP19111SrcGuiSync.checkMpEnable(cb_mp_gain, cb_mp_mode, lbl_freq_title);
        m_updatePending = true;
    }

    private void ck_comp_slopeActionPerformed(ActionEvent evt) {
        mMCP19111SrcGuiSync.checkSlopeCompEnable(ck_comp_slope, cb_comp_s_amplitude, cb_comp_s_dv_dt);
        m_updatePending = true;
    }

    private void ck_ocActionPerformed(ActionEvent evt) {
        // Switches sp_oc_ron, cb_oc_bt and cb_oc_current on or off together, according to ck_oc.
        mMCP19111SrcGuiSync.checkOcEnable(ck_oc, sp_oc_ron, cb_oc_bt,cb_oc_current);
        m_updatePending = true;
    }

    private void ck_compActionPerformed(ActionEvent evt) {
        // Takes the slope controls as well, so turning compensation off also settles the state of
        // the slope group.
        mMCP19111SrcGuiSync.checkCompEnable(cb_comp_freq, cb_comp_gain, ck_comp, ck_comp_slope, cb_comp_s_amplitude, cb_comp_s_dv_dt);
        m_updatePending = true;
    }

    private void cb_sf_freqencyActionPerformed(ActionEvent evt) {
        // Every frequency change recomputes the duty-cycle and phase boxes before the pending flag
        // is set.
        mMCP19111SrcGuiSync.updateSFWithFreq(cb_sf_freqency, cb_sf_dc, cb_sf_phase);
        m_updatePending = true;

    }

    private void cb_sf_phaseActionPerformed(ActionEvent evt) {
        // Rewrites lbl_sf_phase from the selected phase entry.
        mMCP19111SrcGuiSync.updateDelayWithDeg(cb_sf_phase,lbl_sf_phase);
        m_updatePending = true;
    }

    private void sp_oc_ronStateChanged(ChangeEvent evt) {
        // A new sp_oc_ron value recomputes the choices or the selection in cb_oc_current.
        mMCP19111SrcGuiSync.updateOCWithRon(sp_oc_ron,cb_oc_current);
        m_updatePending = true;
    }

    private void cb_ov_value_fActionPerformed(ActionEvent evt) {
        // A change to the fine box re-checks both thresholds against the coarse selection in
        // cb_ov_value_c.
        mMCP19111SrcGuiSync.checkOvUvLimit(cb_ov_uv, cb_ov_ov, cb_ov_value_c);
        m_updatePending = true;
    }

    private void cb_ov_value_cActionPerformed(ActionEvent evt) {
        // fill the combo box BEFORE updating ss Label
        mMCP19111SrcGuiSync.fillOVFCONComboBox(cb_ov_value_c, cb_ov_value_f);
        // updateSSLabel reads cb_ov_value_c together with sp_ss_duration, so the ramp label
        // follows both the coarse selection and the duration.
        mMCP19111SrcGuiSync.updateSSLabel(lbl_ov_ramp,cb_ov_value_c,sp_ss_duration);
        m_updatePending = true;
    }

    private void ck_ov_valueActionPerformed(ActionEvent evt) {
        // Passes the compensation checkbox along with the output-voltage group, so the
        // output-voltage enable can also affect ck_comp.
        mMCP19111SrcGuiSync.checkOutputVEnable(
                cb_ov_value_c, cb_ov_value_f,
                ck_ov_value, ck_ov_ov, ck_ov_uv,
                ck_comp,
                cb_ov_uv, cb_ov_ov);
        m_updatePending = true;
    }

    private void cb_comp_s_dv_dtActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    /**
     * Starts a live register write through actionUpdateDb. It does not update the part model from
     * the controls first.
     */
    private void bt_dbWriteActionPerformed(ActionEvent evt) {
        actionUpdateDb();
    }

    private void ck_ov_uvActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_ov_ovActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_ov_uvActionPerformed(ActionEvent evt) {
        // The final true marks the call as coming from this box's own handler. updateAllEnable
        // does not call this check.
        mMCP19111SrcGuiSync.checkUvTooHigh(cb_ov_uv, cb_ov_value_c,true);
        m_updatePending = true;
    }

    private void cb_ov_ovActionPerformed(ActionEvent evt) {
        // Same check as the low-threshold box, applied to cb_ov_ov against the coarse selection.
        mMCP19111SrcGuiSync.checkOvTooHigh(cb_ov_ov, cb_ov_value_c,true);
        m_updatePending = true;
    }

    private void cb_sf_dcActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_dt_hsActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_dt_lsActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_mp_gainActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_other_aselActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_atstcon_hidisActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_atstcon_lodisActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_atstcon_bnchenActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_atstcon_rdvdisActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_atstcon_buckActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_pe1_deconActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_pe1_drvstrActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_pe1_pdenActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_pe1_puenActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_pe1_ovteeActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_abecon_measenActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_abecon_crtmenActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_abecon_tmpsenActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_abecon_recirenActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_oc_btActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_oc_currentActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_uv_valueActionPerformed(ActionEvent evt) {
        // Passes true here and false from cb_uv_on_value's handler, so checkVinOnOffThreshold can
        // tell which of the two boxes changed.
        mMCP19111SrcGuiSync.checkVinOnOffThreshold(cb_uv_value, cb_uv_on_value,true);
        m_updatePending = true;
    }

    private void cb_comp_gainActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_comp_freqActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_comp_s_amplitudeActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_cs_gainActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void formKeyPressed(KeyEvent evt) {
    }

    private void bt_tb_defaultActionPerformed(ActionEvent evt) {
        // Passes false, so actionLoadProfile asks for confirmation before it overwrites the
        // controls.
        actionLoadProfile(false);
    }

    private void bt_tb_exportActionPerformed(ActionEvent evt) {
        actionExport();
    }

    private void bt_tb_refreshActionPerformed(ActionEvent evt) {
        // Asks for confirmation and then reloads the controls from the project source.
        actionRefreshGUI();
    }

    private void ck_pmbus_enActionPerformed(ActionEvent evt) {
        // Enables or disables the load-from-flash option to match this checkbox before the warning
        // is shown.
        ck_pmbus_load_flash_en.setEnabled(ck_pmbus_en.isSelected());
        if (ck_pmbus_en.isSelected()) {
            // Shows the warning only when the option is turned on. A null parent centres the
            // dialog on screen.
            JOptionPane.showMessageDialog(null, "<HTML><BODY>Warning: "
                    + "<BR>If this option is activated, the PMBus commands will be applied with "
                    + "the hardcoded values from the firmware. "
                    + "<BR>So, the peripherals register values may vary a bit "
                    + "because the format of the PMBus value does not directly correspond to the register format"
                    + "</BODY></HTML>");
        } else {
            // Turning PMBus off also clears the load-from-flash option. setSelected fires no
            // ActionEvent, so that option's warning handler does not run.
            ck_pmbus_load_flash_en.setSelected(false);
        }
        m_updatePending = true;
    }

    private void tbt_expertActionPerformed(ActionEvent evt) {
        // Ignores the event and reads the toggle's state, which lets checkEnablePlugin call this
        // with a null event.
        actionSetExpert(tbt_expert.isSelected());
    }

    private void sp_margin_lowStateChanged(ChangeEvent evt) {
        m_updatePending = true;
    }

    private void sp_margin_highStateChanged(ChangeEvent evt) {
        m_updatePending = true;
    }

    private void cb_smbalert_pinActionPerformed(ActionEvent evt) {
        // Checks the SMBALERT pin against the startup and address pins, and may move this
        // selection on to the next pin.
        checkUsedPin(cb_smbalert_pin);
        m_updatePending = true;
    }

    private void sp_power_good_onStateChanged(ChangeEvent evt) {
        m_updatePending = true;
    }

    private void sp_power_good_offStateChanged(ChangeEvent evt) {
        m_updatePending = true;
    }

    private void sp_warning_otStateChanged(ChangeEvent evt) {
        m_updatePending = true;
    }

    private void cb_startup_pinActionPerformed(ActionEvent evt) {
        checkUsedPin(cb_startup_pin);
        m_updatePending = true;
    }

    private void cb_addr_pinActionPerformed(ActionEvent evt) {
        checkUsedPin(cb_addr_pin);
        m_updatePending = true;

    }

    private void sp_addr_fixedStateChanged(ChangeEvent evt) {
        m_updatePending = true;
    }

    private void sp_addr2StateChanged(ChangeEvent evt) {
        m_updatePending = true;
    }

    private void sp_ss_durationStateChanged(ChangeEvent evt) {
        // Recomputes the ramp label from the new duration and the current coarse selection.
        mMCP19111SrcGuiSync.updateSSLabel(lbl_ov_ramp,cb_ov_value_c,sp_ss_duration);
        m_updatePending = true;
    }

    private void rb_addr_fixedActionPerformed(ActionEvent evt) {
        // Both radio buttons send their events here. checkPMBAddrSel enables or disables
        // sp_addr_fixed and cb_addr_pin from the selected button.
        mMCP19111SrcGuiSync.checkPMBAddrSel(rb_addr_fixed, rb_addr_adc, cb_addr_pin, sp_addr_fixed);
        m_updatePending = true;

    }

    private void rb_addr_adcActionPerformed(ActionEvent evt) {
        mMCP19111SrcGuiSync.checkPMBAddrSel(rb_addr_fixed, rb_addr_adc, cb_addr_pin, sp_addr_fixed);
        m_updatePending = true;
    }

    private void jTextHotProjectUnusableActionPerformed(ActionEvent evt) {
    }

    private void ck_startup_pinActionPerformed(ActionEvent evt) {
        // Enables or disables cb_startup_pin from the checkbox state.
        mMCP19111SrcGuiSync.checkStartupPin(ck_startup_pin, cb_startup_pin);
        m_updatePending = true;
    }

    /**
     * Deletes the selected profile file through the source writer and then removes it from the
     * box. The fixed built-in profile name can never be removed.
     */
    private void bt_tb_removeActionPerformed(ActionEvent evt) {


        // Matching is by exact profile name; the protected profile cannot be changed by remove,
        // and actionSaveProfile applies the same rule.
        if(cb_profile.getSelectedItem().toString().equals("Evaluation Board - ADM00397")) {
            JOptionPane.showMessageDialog(null, "The Evaluation Board - ADM00397 cannot be modified.");
            return;
        }

        // With YES_NO_OPTION the dialog returns 0 for Yes, 1 for No and -1 when it is closed.
        int ret = JOptionPane.showConfirmDialog(null, "The selected profile will be removed. Press OK to confirm it", "Warning", JOptionPane.YES_NO_OPTION);

        // OK_OPTION and YES_OPTION both have the value 0, so pressing Yes passes this test.
        if(ret == JOptionPane.OK_OPTION) {
            // The file is deleted before the item is removed. Removing the selected item moves the
            // selection to a neighbouring entry.
            mMCP19111SrcGuiSync.getSourceWriter().deleteProfile(HotProject.getProject().getProjectDirectory().getPath(), cb_profile.getSelectedItem().toString());
            cb_profile.removeItem(cb_profile.getSelectedItem());

        }
    }

    private void bt_tb_saveActionPerformed(ActionEvent evt) {
        actionSaveProfile(false);
    }

    private void sp_pmb_group_idStateChanged(ChangeEvent evt) {
        m_updatePending = true;
    }

    /**
     * The constraint is that sp_pmb_device_num must stay below sp_pmb_device_sum.
     * checkInterleaveVal clamps it.
     */
    private void sp_pmb_device_numStateChanged(ChangeEvent evt) {
        checkInterleaveVal(); // there is a constraint between spinner value
        m_updatePending = true;
    }

    private void sp_pmb_device_sumStateChanged(ChangeEvent evt) {
        checkInterleaveVal(); // there is a constraint between spinner value
        m_updatePending = true;
    }

    private void bt_tb_createActionPerformed(ActionEvent evt) {
        String inputString = JOptionPane.showInputDialog("Please enter the new profile name");
        // showInputDialog returns null when cancelled. The name goes unchanged to createProfile,
        // and the box is changed only if that call returns true.
        boolean newProfileOk = mMCP19111SrcGuiSync.getSourceWriter().createProfile(HotProject.getProject().getProjectDirectory().getPath(), inputString);

        if (newProfileOk) {
            cb_profile.addItem(inputString);
            // addItem appends at the end, so the last index selects the new name.
            cb_profile.setSelectedIndex(cb_profile.getItemCount()-1); // select the newly added profile
            // Runs quietly, with no overwrite prompt, so the new profile file gets the current
            // control values right away.
            actionSaveProfile(true);
        }
    }

    private void formComponentHidden(ComponentEvent evt) {
    }

    private void formComponentRemoved(ContainerEvent evt) {
    }

    private void tp_mainMouseEntered(MouseEvent evt) {
        // These four handlers only switch the shared static flags. Their values come from the most
        // recent mouse or focus event on the tab pane.
        m_mouseInside = true;
    }

    private void tp_mainMouseExited(MouseEvent evt) {
        m_mouseInside = false;
    }

    private void tp_mainFocusGained(FocusEvent evt) {
        m_focusInside = true;
    }

    private void tp_mainFocusLost(FocusEvent evt) {
        m_focusInside = false;
    }

    private void cb_ov_value_cMouseClicked(MouseEvent evt) {
    }

    private void cb_ov_value_cMouseReleased(MouseEvent evt) {
   }

    private void cb_other_vzcconActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    /**
     * An empty handler. Loading a profile is a separate step through bt_tb_default.
     */
    private void cb_profileActionPerformed(ActionEvent evt) {
    }

    private void cb_cs_dc_gainActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_cs_dc_gainActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_ov_uv_respActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }
    /**
     * Passed to checkMpEnable, so the multi-phase mode can affect this label.
     */
    private javax.swing.JLabel lbl_freq_title;
    private javax.swing.JLabel lbl_ov_ramp;
    private javax.swing.JLabel lbl_sf_phase;
    /**
     * rb_addr_adc is also passed to checkPinConfilct, so choosing ADC addressing brings
     * cb_addr_pin into the pin-clash check.
     */
    private javax.swing.JRadioButton rb_addr_adc;
    private javax.swing.JRadioButton rb_addr_fixed;
    private javax.swing.JSpinner sp_addr_fixed;
    private javax.swing.JSpinner sp_oc_ron;
    private javax.swing.JSpinner sp_ss_duration;
    private javax.swing.JToggleButton tbt_expert;
    /**
     * The lazily created instance returned by getDefault, and by findInstance when the window
     * system cannot provide the view.
     */
    private static MCP19111View instance;

    /**
     * Set in the constructor. Whether this is null decides whether this view registers for
     * debugger property events.
     */
    DebugEventHandler m_dbgEvtHandler = null;

    /**
     * Started by actionUpdateDb with the current part model, and released first in closing.
     */
    MCP19111LiveDbWriter m_dBWriter;
    /**
     * The last project seen by dispatchHotProjectGUIThread. A GUI refresh is scheduled only when
     * the reference changes.
     */
    Project m_currentProj = null;

    @Override
    public int getPersistenceType() {
        // 0 is TopComponent.PERSISTENCE_ALWAYS, so the window system keeps this window's state
        // even while it is closed.
        return 0;
    }

    @Override
    public void componentOpened() {
        // Registers for debugger and project events only when an event handler exists.
        if (m_dbgEvtHandler != null) {
            DebugEventHandler.addPropertyChangeListener(this);
        }
    }

    /**
     * Called when this TopComponent is about to get closed
     */
    public void closing() {
        // Releases the live writer first, then saves the profile choice and expert state, then
        // stops listening. This order saves the preferences even though the debugger listener may
        // already be gone.
        m_dBWriter.release();
        mMCP19111SrcGuiSync.savePref(cb_profile, tbt_expert);
        if (m_dbgEvtHandler != null) {
            DebugEventHandler.removePropertyChangeListener(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void componentShowing() {
        // Re-checks the current project every time the window is shown, so the toolbar and the
        // loaded values follow project switches made while it was hidden.
        checkMainProj();
    }

    @Override
    protected String preferredID() {
        // Must match the ID that findInstance passes to WindowManager.findTopComponent.
        return "MCP19111View";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Ignores null events and events with no property name, since the name is compared against
        // fixed strings below.
        if (evt == null) {
            return;
        }
        String prop = evt.getPropertyName();
        if (prop == null) {
            return;
        }
        // The halted and running events each schedule a runnable on the event thread; both
        // runnables have empty bodies.
        if (prop.compareTo("debugger.Halted") == 0) {
            dispatchHaltGUIThread();
        } else if (prop.compareTo("debugger.Running") == 0) {
            dispatchRunGUIThread();
        } else {
            // Reacts only to "hot.project" events whose source is HotProject, and passes on the
            // project that the source reports.
            if (evt.getSource() instanceof com.microchip.mplab.nbide.embedded.makeproject.HotProject &&
                    prop != null && prop.equals("hot.project")) {
                dispatchHotProjectGUIThread(((com.microchip.mplab.nbide.embedded.makeproject.HotProject)evt.getSource()).getHotProject());
            }
        }
    }

    /**
     * Synchronized so that concurrent callers cannot create two instances.
     */
    public static synchronized MCP19111View getDefault() {
        if (instance == null) {
            instance = new MCP19111View();
        }
        return instance;
    }

    public static synchronized MCP19111View findInstance() {
        // Looks up the view by its preferredID. If none is found, or the ID belongs to another
        // component type, it logs a warning and falls back to the singleton.
        TopComponent win = WindowManager.getDefault().findTopComponent("MCP19111View");
        if (win == null) {
            Logger.getLogger(MCP19111View.class.getName()).warning(
                    "Cannot find MCP19111View component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof MCP19111View) {
            return (MCP19111View) win;
        }
        Logger.getLogger(MCP19111View.class.getName()).warning(
                "There seem to be multiple components with the 'MCP19111View' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    void writeProperties(java.util.Properties p) {
        // Writes only a version property; no control values are stored this way.
        p.setProperty("version", "1.1");
    }

    Object readProperties(java.util.Properties p) {
        // Returns the singleton and not this object, so a restored window always resolves to the
        // same instance as getDefault.
        MCP19111View singleton = MCP19111View.getDefault();
        singleton.readPropertiesImpl(p);
        return singleton;
    }

    private void readPropertiesImpl(java.util.Properties p) {
        // Reads the version property and ignores it.
        p.getProperty("version");
    }

    private void cb_ov_ov_respActionPerformed(java.awt.event.ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_margin_ignore_faultActionPerformed(java.awt.event.ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_uv_on_valueActionPerformed(java.awt.event.ActionEvent evt) {
        // When the on-threshold is not separately enabled, it follows the off-threshold by index.
        // For example, with cb_uv_value at index 3, cb_uv_on_value is set to index 3.
        if (ck_uv_on_value.isSelected() == false) {
            // setSelectedIndex fires the box's ActionEvent, so cb_uv_on_value's handler and its
            // threshold check run as part of this step.
            cb_uv_on_value.setSelectedIndex(cb_uv_value.getSelectedIndex());
        }
        m_updatePending = true;
    }

    private void cb_uv_on_valueActionPerformed(java.awt.event.ActionEvent evt) {
        // Passes false, while cb_uv_value's handler passes true, so the shared check can tell
        // which threshold changed.
        mMCP19111SrcGuiSync.checkVinOnOffThreshold(cb_uv_value, cb_uv_on_value, false);

        m_updatePending = true;
    }

    private void ck_pmbus_load_flash_enActionPerformed(java.awt.event.ActionEvent evt) {
        // Warns only when the option is turned on; turning it off sets just the pending flag.
        if (ck_pmbus_load_flash_en.isSelected() == true) {
            JOptionPane.showMessageDialog(null, "<HTML><BODY>" + "Warning:" + "<BR> If this option is activated, the " + "flash has to be filled with applicable values " + "that has to be previously set using a PMBus tools. " + "<BR>If no values are set in flash, the IC will not be able to start." + "</BODY></HTML>");
        }

        m_updatePending = true;
    }

    private void ck_margin_low_enActionPerformed(java.awt.event.ActionEvent evt) {
        // Turning the low margin off while the high margin is on turns the high margin off as
        // well.
        if (ck_margin_high_en.isSelected() == true && ck_margin_low_en.isSelected() == false) {
            ck_margin_high_en.setSelected(false);
        }
        m_updatePending = true;

    }

    private void ck_margin_high_enActionPerformed(java.awt.event.ActionEvent evt) {
        // Turning the high margin off while the low margin is on turns the low margin off as well.
        if (ck_margin_high_en.isSelected() == false && ck_margin_low_en.isSelected() == true) {
            ck_margin_low_en.setSelected(false);
        }
        m_updatePending = true;
    }

    private void cb_oc_respActionPerformed(java.awt.event.ActionEvent evt) {
        m_updatePending = true;
    }
    private javax.swing.JSpinner sp_addr2;
    private javax.swing.JSpinner sp_margin_high;
    private javax.swing.JSpinner sp_margin_low;
    private javax.swing.JSpinner sp_pmb_device_num;
    private javax.swing.JSpinner sp_pmb_device_sum;
    private javax.swing.JSpinner sp_pmb_group_id;
    private javax.swing.JSpinner sp_power_good_off;
    private javax.swing.JSpinner sp_power_good_on;
    private javax.swing.JSpinner sp_warning_ot;

    // End of variables declaration//GEN-END:variables

    private void dispatchHaltGUIThread() {

        // Schedules work on the AWT event thread. The runnable's body is empty, so a halt event
        // changes nothing here.
        EventQueue.invokeLater(
                new Runnable() {

                    @Override
                    public synchronized void run() {
                    }
                });
    }

    private void dispatchRunGUIThread() {

        // Same as the halt dispatch: an empty runnable is queued on the event thread.
        EventQueue.invokeLater(
                new Runnable() {

                    @Override
                    public synchronized void run() {
                    }
                });
    }

    /**
     * Synchronized on the view, so events from other threads compare and update m_currentProj one
     * at a time. Repeated events for the same project are dropped.
     */
    private synchronized void dispatchHotProjectGUIThread(final Project project) {
        if (m_currentProj != project) {
            m_currentProj = project;
            // checkMainProj touches Swing controls, so it runs on the event thread. It reads
            // HotProject.getProject again instead of using the project passed in.
            EventQueue.invokeLater(
                    new Runnable() {

                        // The synchronized run locks only on the anonymous Runnable, not on the
                        // view.
                        @Override
                        public synchronized void run() {
                            checkMainProj();
                        }
                    });
        }
    }

    /**
     * update the GUI values from the Part
     */
    private void updateGUIParam() {
        // Loads the part's values into the controls. Each call takes the controls of one section,
        // and the frequency call also takes the three PMBus hex spinners.
        mMCP19111SrcGuiSync.updateGUIfreq(ck_sf, cb_sf_freqency, cb_sf_dc, cb_sf_phase, sp_pmb_group_id, sp_pmb_device_num, sp_pmb_device_sum);

        // Runs before updateGUISoftStart, which receives cb_ov_value_c as well and so sees the
        // coarse selection this call sets.
        mMCP19111SrcGuiSync.updateGUIOutputVoltage(ck_ov_value, ck_ov_ov, ck_ov_uv, cb_ov_value_c, cb_ov_value_f, cb_ov_ov, cb_ov_uv);

        mMCP19111SrcGuiSync.updateGUIInputUnderVoltage(ck_uv_value, ck_uv_on_value, cb_uv_value, cb_uv_on_value);

        mMCP19111SrcGuiSync.updateGUIMultiPhaseConfig(cb_mp_mode, cb_mp_gain);

        mMCP19111SrcGuiSync.updateGUIDeadTimeDelay(ck_dt_hs, ck_dt_ls, cb_dt_hs, cb_dt_ls);

        mMCP19111SrcGuiSync.updateGUICompensation(ck_comp, ck_comp_slope, cb_comp_gain, cb_comp_freq, cb_comp_s_amplitude, cb_comp_s_dv_dt);

        mMCP19111SrcGuiSync.updateGUICurrentSense(cb_cs_gain, sp_oc_ron, cb_cs_dc_gain, ck_cs_dc_gain);

        mMCP19111SrcGuiSync.updateGUIOverCurrent(ck_oc, cb_oc_resp, cb_oc_bt, cb_oc_current);

        mMCP19111SrcGuiSync.updateGUIOthers(cb_other_vzccon, cb_other_asel);

        mMCP19111SrcGuiSync.updateGUIPeriphActivation(ck_pa_atstcon_buck, ck_pa_atstcon_hidis, ck_pa_atstcon_lodis, ck_pa_atstcon_bnchen, ck_pa_atstcon_rdvdis, ck_pa_pe1_decon, ck_pa_pe1_drvstr, ck_pa_pe1_puen, ck_pa_pe1_pden, ck_pa_pe1_uvtee, ck_pa_pe1_ovtee, ck_pa_abecon_measen, ck_pa_abecon_crtmen, ck_pa_abecon_tmpsen, ck_pa_abecon_reciren);

        // Sets sp_ss_duration after updateGUIOutputVoltage, because the duration is handled
        // together with cb_ov_value_c.
        mMCP19111SrcGuiSync.updateGUISoftStart(sp_ss_duration, cb_ov_value_c);

        mMCP19111SrcGuiSync.updateGUIStartupPin(ck_startup_pin, cb_startup_pin);

        // Loads every PMBus-related control in one call, including the three fault-response boxes
        // that sit on the other tabs.
        mMCP19111SrcGuiSync.updateGUIPMBus(ck_pmbus_en, ck_pmbus_load_flash_en,
                rb_addr_fixed, sp_addr_fixed,
                sp_warning_ot,
                sp_margin_low,
                sp_margin_high,
                sp_power_good_off,
                sp_power_good_on,
                rb_addr_adc,
                cb_addr_pin,
                sp_addr2,
                cb_oc_resp, cb_ov_ov_resp, cb_ov_uv_resp,
                cb_smbalert_pin, ck_margin_ignore_fault);
    }

    /**
     * update the Part values from the GUI
     */
    private void updatePartParam() {

        // Copies the controls into the part model section by section, in the same grouping as
        // updateGUIParam.
        mMCP19111SrcGuiSync.updatePartfreq(ck_sf, cb_sf_freqency, cb_sf_dc, cb_sf_phase, sp_pmb_group_id, sp_pmb_device_num, sp_pmb_device_sum);

        mMCP19111SrcGuiSync.updatePartOutputVoltage(ck_ov_value, ck_ov_ov, ck_ov_uv, cb_ov_value_c, cb_ov_value_f, cb_ov_ov, cb_ov_uv);

        mMCP19111SrcGuiSync.updatePartInputUnderVoltage(ck_uv_value, cb_uv_value, cb_uv_on_value);

        mMCP19111SrcGuiSync.updatePartMultiPhaseConfig(cb_mp_mode, cb_mp_gain);

        mMCP19111SrcGuiSync.updatePartDeadTimeDelay(ck_dt_hs, ck_dt_ls, cb_dt_hs, cb_dt_ls);

        mMCP19111SrcGuiSync.updatePartCompensation(ck_comp, ck_comp_slope, cb_comp_gain, cb_comp_freq, cb_comp_s_amplitude, cb_comp_s_dv_dt);

        // Unlike updateGUICurrentSense, this call does not receive sp_oc_ron. The
        // updatePartOverCurrent call below passes that spinner instead.
        mMCP19111SrcGuiSync.updatePartCurrentSense(cb_cs_gain, cb_cs_dc_gain, ck_cs_dc_gain);

        mMCP19111SrcGuiSync.updatePartOverCurrent(ck_oc, cb_oc_resp, cb_oc_bt, cb_oc_current, sp_oc_ron);

        mMCP19111SrcGuiSync.updatePartOthers(cb_other_vzccon, cb_other_asel);

        mMCP19111SrcGuiSync.updatePartPeriphActivation(ck_pa_atstcon_buck, ck_pa_atstcon_hidis, ck_pa_atstcon_lodis, ck_pa_atstcon_bnchen, ck_pa_atstcon_rdvdis, ck_pa_pe1_decon, ck_pa_pe1_drvstr, ck_pa_pe1_puen, ck_pa_pe1_pden, ck_pa_pe1_uvtee, ck_pa_pe1_ovtee, ck_pa_abecon_measen, ck_pa_abecon_crtmen, ck_pa_abecon_tmpsen, ck_pa_abecon_reciren);

        mMCP19111SrcGuiSync.updatePartSoftStart(sp_ss_duration, cb_ov_value_c);

        mMCP19111SrcGuiSync.updatePartPMBus(rb_addr_fixed, sp_addr_fixed, rb_addr_adc, cb_addr_pin, cb_smbalert_pin, sp_addr2);

        mMCP19111SrcGuiSync.updatePartStartupPin(ck_startup_pin, cb_startup_pin);

        // Runs last, after every section has been written, and takes values from controls across
        // all tabs, including the enable checkboxes.
        mMCP19111SrcGuiSync.updatePMBDefVal(cb_sf_freqency, cb_sf_dc, cb_ov_value_c, cb_ov_value_f, cb_ov_uv, cb_ov_ov, cb_oc_current, cb_oc_resp, cb_ov_uv_resp, cb_ov_ov_resp, cb_uv_value, cb_uv_on_value, sp_pmb_group_id, sp_pmb_device_sum, sp_pmb_device_num, sp_warning_ot, sp_power_good_on, sp_power_good_off, sp_margin_low, sp_margin_high, ck_uv_value, ck_uv_on_value, ck_startup_pin, ck_pmbus_en, ck_pmbus_load_flash_en, ck_margin_ignore_fault);
    }

    /**
     * Re-applies the same enable rules the individual handlers apply, so the enabled state matches
     * the loaded values whichever handlers did or did not fire during the load.
     */
    public void updateAllEnable() {
        mMCP19111SrcGuiSync.checkFreqEnable(ck_sf, cb_sf_dc, cb_sf_freqency, cb_sf_phase);
        mMCP19111SrcGuiSync.checkOutputVEnable(cb_ov_value_c, cb_ov_value_f, ck_ov_value, ck_ov_ov, ck_ov_uv, ck_comp, cb_ov_uv, cb_ov_ov);
        mMCP19111SrcGuiSync.checkInputUvEnable(cb_uv_value, cb_uv_on_value, ck_uv_value, ck_uv_on_value);
        mMCP19111SrcGuiSync.checkDtHsEnable(cb_dt_hs, ck_dt_hs);
        mMCP19111SrcGuiSync.checkDtLsEnable(cb_dt_ls, ck_dt_ls);
        mMCP19111SrcGuiSync.checkMpEnable(cb_mp_gain, cb_mp_mode, lbl_freq_title);
        mMCP19111SrcGuiSync.checkSlopeCompEnable(ck_comp_slope, cb_comp_s_amplitude, cb_comp_s_dv_dt);
        mMCP19111SrcGuiSync.checkOcEnable(ck_oc, sp_oc_ron, cb_oc_bt, cb_oc_current);
        mMCP19111SrcGuiSync.checkCompEnable(cb_comp_freq, cb_comp_gain, ck_comp, ck_comp_slope, cb_comp_s_amplitude, cb_comp_s_dv_dt);
        // The recompute calls for frequency, sp_oc_ron and the ramp label run after the enable
        // checks, so the derived boxes and label reflect the values just loaded.
        mMCP19111SrcGuiSync.updateSFWithFreq(cb_sf_freqency, cb_sf_dc, cb_sf_phase);
        mMCP19111SrcGuiSync.updateOCWithRon(sp_oc_ron, cb_oc_current);
        mMCP19111SrcGuiSync.updateSSLabel(lbl_ov_ramp, cb_ov_value_c, sp_ss_duration);
        mMCP19111SrcGuiSync.checkStartupPin(ck_startup_pin, cb_startup_pin);
        mMCP19111SrcGuiSync.checkPMBAddrSel(rb_addr_fixed, rb_addr_adc, cb_addr_pin, sp_addr_fixed);
        // The same rule the PMBus checkbox handler applies: load-from-flash is usable only while
        // PMBus is selected.
        ck_pmbus_load_flash_en.setEnabled(ck_pmbus_en.isSelected());
    }

    // write: push GUI values to the part model and the source; read: reload the GUI from the source
    private void updateAll(boolean write, boolean read) {
        // The model must be filled from the controls before writeSource. Otherwise the source
        // would receive the model's earlier values.
        if(write){
            updatePartParam();
            mMCP19111SrcGuiSync.getSourceWriter().writeSource(null);
        }
        // Reading replaces the control values from the source, and the enable rules are applied
        // afterwards so that they see the new values.
        if(read){
            mMCP19111SrcGuiSync.getSourceWriter().readSource(null);
            updateGUIParam();
            updateAllEnable();
        }
    }
    
    /**
     * Asks a freshly initialised ToolFinder for the tool ID and metadata that match cmdToolName.
     * The debugger's tool is set only when the ID is non-empty and the metadata is present;
     * otherwise nothing changes.
     */
    static void setTool(CmdDebugger cmdDebugger, String cmdToolName)
    {
        PlatformToolMeta meta = null;
        String configurationObjectID = "";
        String toolclass = "";
        String toolid = "";
        String platformToolFlavor = "";

        ToolFinder toolFinder = new ToolFinder();
        toolFinder.initialize();
        toolid = toolFinder.getToolIdByCmdToolName(cmdToolName, 0);
        meta = toolFinder.getPlatformToolMetaByCmdToolName(cmdToolName);
        if (toolid.length() > 0 && meta != null)
        {
            toolclass = meta.getClassName();
            configurationObjectID = meta.getConfigurationObjectID();
            platformToolFlavor = meta.getFlavor();
            cmdDebugger.setTool(configurationObjectID, toolclass, platformToolFlavor, toolid);
        }

    }    
    
    /**
     * Static, so every instance shares it. It records whether the latest project check enabled the
     * editor.
     */
    static boolean m_plugin_en = false;
    
    private void checkMainProj(){
        // When there is no current project, the instanceof test fails and the editor is turned off
        // by passing an empty path.
        final Project currentProj = HotProject.getProject();
        if (currentProj instanceof Project){
            String projName = null;
            if(currentProj != null){
                projName = currentProj.getProjectDirectory().getPath();
            }
            if(projName != null){
                checkEnablePlugin(projName);
            }
            else{
                checkEnablePlugin("");
            }
        }
        else{
            checkEnablePlugin("");
        }               
    }
    
    private void setProjLabelEn(boolean enable){
        if(enable){
            // The stored revision is divided by 100 and formatted with "#.##". For example, 205
            // shows as "2.05" and 120 as "1.2", because the pattern drops trailing zeros.
            int projRevInt = m_MCP1911X.get("FIRMWARE_REV"); 
            float projRevFloat = (float)projRevInt/(float)100;
            DecimalFormat df = new DecimalFormat("#.##");
            lbl_selected_proj.setText("MCP19111 project rev: ".concat(df.format(projRevFloat))); 
        }
        else{
            lbl_selected_proj.setText("No MCP19111 project selected");
        }
    }
    
    private void checkEnablePlugin(String projName){
        // FileObject paths always use "/" separators, so the project is accepted only when its
        // directory path ends with that fixed folder name. A folder whose name merely starts with
        // it does not match.
        m_plugin_en = projName.endsWith("/MCP19111"); //Display GUI only on appropriate projects
        // Every toolbar control follows the same flag, so an unmatched project leaves the whole
        // toolbar inactive.
        bt_dbWrite.setEnabled(m_plugin_en);
        bt_tb_create.setEnabled(m_plugin_en);
        bt_tb_default.setEnabled(m_plugin_en);
        bt_tb_export.setEnabled(m_plugin_en);     
        bt_tb_refresh.setEnabled(m_plugin_en);
        bt_tb_remove.setEnabled(m_plugin_en);
        bt_tb_save.setEnabled(m_plugin_en);
        tbt_expert.setEnabled(m_plugin_en);
        cb_profile.setEnabled(m_plugin_en);
        if(m_plugin_en){
            // The writer must point at the project before listProfile asks it for profiles and
            // before initAll and the read below use it.
            mMCP19111SrcGuiSync.getSourceWriter().initWithPathAndLangage(HotProject.getProject().getProjectDirectory().getPath(), UsedType.UsedLangage.HTC, MCP19111SourceWriter.VAR_PREFIX);
            listProfile();
            mMCP19111SrcGuiSync.initAll(cb_uv_value, cb_uv_on_value, cb_ov_value_c, cb_ov_ov, cb_ov_uv, cb_profile, tbt_expert);
            // Applies the stored expert toggle to the tabs and controls. The null event is allowed
            // because that handler never reads it.
            tbt_expertActionPerformed(null);
            // Reads only: the controls take the project's stored values, and nothing is written
            // back during startup.
            updateAll(false, true);           
            // Set only after the load, so pin-clash checks stay off while the load sets the pin
            // boxes.
            m_guiReady = true;
        }
        else{
            // Cleared for an unmatched project, which also turns off checkUsedPin until a matching
            // project is loaded again.
            m_guiReady = false;
        }
         
        setProjLabelEn(m_plugin_en);
    }    

    // true once the GUI has been initialised for an MCP19111 project
    boolean m_guiReady = false;
    
    // keeps the device number below the number of interleaved devices
    private void checkInterleaveVal(){
        // When the device number is not below the device count, it is lowered to count minus 1.
        // For example, with count 3 and number 5 the number becomes 2; with the minimum count of 1
        // it becomes 0.
        if(HexJSpinner.getIntValue(sp_pmb_device_num) >= HexJSpinner.getIntValue(sp_pmb_device_sum)){
            HexJSpinner.setIntValue(sp_pmb_device_num, (HexJSpinner.getIntValue(sp_pmb_device_sum) - 1));
        }
    }
    private void actionRefreshGUI(){
        // Asks before discarding edits. Only Yes, value 0, reloads; No or closing the dialog
        // leaves the controls unchanged.
        int ret = JOptionPane.showConfirmDialog(null, "<HTML><BODY>This action will override your most recent changes within the GUI. <BR>It is suggested to save your current profile before continuing. Otherwise, press Yes.</BODY></HTML>",  "Warning", JOptionPane.YES_NO_OPTION);
        if(ret == JOptionPane.YES_OPTION){          
            updateAll(false, true);
        }
    }
    
    private void actionProgram(){
        // Runs the project's "program_target" action through its ActionProvider. If the project
        // offers no provider, nothing happens.
        ActionProvider ap = HotProject.getProject().getLookup().lookup(ActionProvider.class);
        if (ap != null) {                      
            ap.invokeAction("program_target", Lookup.EMPTY);                                           
        }         
    }
    
    private void actionDebug(){
        // Same lookup as actionProgram, but invokes the standard debug command.
        ActionProvider ap = HotProject.getProject().getLookup().lookup(ActionProvider.class);
        if (ap != null) {                      
            ap.invokeAction(ActionProvider.COMMAND_DEBUG, Lookup.EMPTY);                                           
        }         
    }
 
    private void actionExport(){
        // Builds the path of the production output folder inside the project directory, using "/"
        // separators.
        String path = HotProject.getProject().getProjectDirectory().getPath().concat("/dist/default/production");
        File file = new File(path);

        Desktop desktop = null;
        // desktop stays null when the platform has no Desktop support.
        if (Desktop.isDesktopSupported()){
            desktop = Desktop.getDesktop();
        }

        try {
            // Any exception from this call, including the one raised when desktop is null, is
            // caught and shown as the error dialog.
            desktop.open(file);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Error while trying to open the firmware folder");
            e.printStackTrace();
        }

    }

    /**
     * Maps each of the three states to the button: off is disabled with no text, on is enabled
     * with no text, and writing is disabled with a progress text. Any other state leaves the
     * button unchanged.
     */
    public void setWriteSFRBt(UsedType.BtWriteStat stat) { 
        if(stat==UsedType.BtWriteStat.DB_OFF){
            bt_dbWrite.setEnabled(false);
            bt_dbWrite.setToolTipText("Direct updating part with debug mode");
            bt_dbWrite.setText("");
            return;            
        }
        if(stat == UsedType.BtWriteStat.DB_ON){
            bt_dbWrite.setEnabled(true);
            bt_dbWrite.setToolTipText("Direct updating part with debug mode");
            bt_dbWrite.setText("");
            return;
        }
        if(stat == UsedType.BtWriteStat.DB_WRITTING){
            bt_dbWrite.setEnabled(false);
            bt_dbWrite.setToolTipText("Writting...");
            bt_dbWrite.setText("Writting...");
            return;
        }
    }
    
    /**
     * Created by a field initializer, which runs before the constructor body. The sync object
     * built at the start of the constructor therefore receives a non-null model.
     */
    MCP19111 m_MCP1911X = new MCP19111();    
    
    private void actionUpdateDb() {
        // Disables the write button before the write starts, so it cannot be pressed again until
        // setWriteSFRBt enables it.
        setWriteSFRBt(UsedType.BtWriteStat.DB_OFF);
        // Hands over the model the sync object holds, so the values written are those last placed
        // in that model.
        m_dBWriter.startWriteSFRs(mMCP19111SrcGuiSync.getMCP1911Model());
    }
    
    private void actionLoadProfile(boolean quiet){
        // Starts at 0, which equals YES_OPTION, so a quiet call goes ahead without asking.
        int ret = 0;
        if(!quiet){
            ret = JOptionPane.showConfirmDialog(null, "<HTML><BODY>This action will override your most recent changes within the GUI. <BR>It is suggested to save your current profile before continuing. Otherwise, press Yes.</BODY></HTML>",  "Warning", JOptionPane.YES_NO_OPTION);
        }
        // Also requires a selected profile. An index of -1 means the box is empty or nothing is
        // selected.
        if((ret == JOptionPane.YES_OPTION) && cb_profile.getSelectedIndex() != -1){       
            // First reloads the controls from the project source as currently stored.
            updateAll(false, true);    
            String profileFile = cb_profile.getSelectedItem().toString().concat(MCP19111SourceWriter.PROFILE_EXTENSION); 
            // The profile path is the project directory, then PROFILE_FOLDER, then the profile
            // name plus PROFILE_EXTENSION.
            String profilPath = HotProject.getProject().getProjectDirectory().getPath().concat(MCP19111SourceWriter.PROFILE_FOLDER).concat(profileFile);

            mMCP19111SrcGuiSync.getSourceWriter().setFullPath(profilPath);
            // Switches the writer to the DEF_PREFIX variable mode, so the following read takes the
            // profile's values from the profile file.
            mMCP19111SrcGuiSync.getSourceWriter().setVarMode(MCP19111SourceWriter.DEF_PREFIX); // loading profile to default value
            // Reads the profile into the controls and re-applies the enable rules.
            updateAll(false, true);
            // Points the writer back at the project and its VAR_PREFIX mode before any write, so
            // the profile file is not changed by the write below.
            mMCP19111SrcGuiSync.getSourceWriter().initWithPathAndLangage(HotProject.getProject().getProjectDirectory().getPath(), UsedType.UsedLangage.HTC, MCP19111SourceWriter.VAR_PREFIX);
            mMCP19111SrcGuiSync.getSourceWriter().setVarMode(MCP19111SourceWriter.VAR_PREFIX); // reset default value
            // Writes the profile values now in the controls into the project source and reads them
            // back, so the controls show exactly what was stored.
            updateAll(true, true);
        }
    }
    
    private void actionSaveProfile(boolean quiet){        
        int i;        
        // Reads the selected item with no null check, so a profile must be selected when a save
        // starts.
        String profileName = cb_profile.getSelectedItem().toString();
        // The fixed built-in profile cannot be saved over; actionSaveProfile returns before
        // changing anything.
        if(profileName.equals("Evaluation Board - ADM00397")){
            JOptionPane.showMessageDialog(null, "The Evaluation Board - ADM00397 cannot be modified.");
            return;
        }
        
        // Gets the profile file names, each with its extension, from the project directory.
        String[] children = mMCP19111SrcGuiSync.getSourceWriter().checkAvailableProfile(HotProject.getProject().getProjectDirectory().getPath());

        // check if existing
        for(i=0;i<children.length;i++){
            if(children[i].compareTo((profileName).concat(MCP19111SourceWriter.PROFILE_EXTENSION))==0){break;}            
        }
        // The not-found message is only a notice. The method goes on to the overwrite prompt
        // afterwards.
        if(i==children.length){
            JOptionPane.showMessageDialog(null, "Error: Current profile not found");
        }

        // Starts at 0, which equals YES_OPTION, so the quiet save made after creating a profile
        // skips the prompt.
        int ret = 0;
        if(!quiet){
            ret = JOptionPane.showConfirmDialog(null, "The current profile will be overwrite. Click yes to overwrite it",  "Warning", JOptionPane.YES_NO_OPTION); 
        }
        if((ret == JOptionPane.YES_OPTION) && cb_profile.getSelectedIndex() != -1){ 
            // Writes the current controls to the project source and reads them back before saving
            // the profile.
            updateAll(true, true);
            String profileFile = cb_profile.getSelectedItem().toString().concat(MCP19111SourceWriter.PROFILE_EXTENSION); 
            String profilPath = HotProject.getProject().getProjectDirectory().getPath().concat(MCP19111SourceWriter.PROFILE_FOLDER).concat(profileFile);

            mMCP19111SrcGuiSync.getSourceWriter().setFullPath(profilPath);
            // Switches the writer to DEF_PREFIX at the profile path, so the write below stores the
            // control values in the profile file.
            mMCP19111SrcGuiSync.getSourceWriter().setVarMode(MCP19111SourceWriter.DEF_PREFIX); // update default value
            updateAll(true, true);
            // Returns the writer to the project path and VAR_PREFIX mode, so later writes go to
            // the project source again.
            mMCP19111SrcGuiSync.getSourceWriter().initWithPathAndLangage(HotProject.getProject().getProjectDirectory().getPath(), UsedType.UsedLangage.HTC, MCP19111SourceWriter.VAR_PREFIX);
            mMCP19111SrcGuiSync.getSourceWriter().setVarMode(MCP19111SourceWriter.VAR_PREFIX); // reset default value
        }
    }
    
    private void listProfile(){
        String[] children = mMCP19111SrcGuiSync.getSourceWriter().checkAvailableProfile(HotProject.getProject().getProjectDirectory().getPath());
        // removeAllItems fires the box's ActionEvent, but the box's handler is empty, so clearing
        // the list has no further effect.
        cb_profile.removeAllItems();
        for(int i=0;i<children.length;i++){
            // Strips the extension by length, so every file name must end with PROFILE_EXTENSION.
            // For example, a 12-character name with a 4-character extension gives its first 8
            // characters.
            cb_profile.addItem(children[i].substring(0, ( ( children[i].length() - MCP19111SourceWriter.PROFILE_EXTENSION.length() )) ));             
        }        
    }
    
    public void actionSetExpert(boolean visible){
        // Returns early when the tabs already match the requested state: five tabs when showing,
        // four when hiding. Repeat calls therefore do not add or remove a tab twice.
        if( (tp_main.getTabCount() == 5) && visible){ return;}
        if( (tp_main.getTabCount() == 4) && !visible){ return;}
        ck_dt_hs.setVisible(visible);
        ck_dt_ls.setVisible(visible);
        // In non-expert mode the SMBALERT pin box stays visible but is disabled instead of being
        // hidden.
        cb_smbalert_pin.setEnabled(visible);
        ck_oc.setVisible(visible);
        // This checkbox is hidden in both modes.
        ck_pa_atstcon_buck.setVisible(false); // always hide this element
        ck_ov_value.setVisible(visible);
        ck_sf.setVisible(visible);
        ck_dt_hs.setVisible(visible);
        ck_dt_ls.setVisible(visible);
        ck_comp.setVisible(visible);
        ck_comp_slope.setVisible(visible);
        bt_dbWrite.setVisible(visible);
        bt_tb_refresh.setVisible(visible);
        sep_advanced.setVisible(visible);

        if(visible){
            // Adds the test tab back at the end, using a fixed title string instead of the bundle
            // title used at startup.
            tp_main.addTab("Bench Test", scrollPaneTest);
        }
        else{
            // Index 4 is the test tab only while it is the last of five tabs, which the
            // early-return guard above ensures.
            tp_main.removeTabAt(4);
        }
    }
    private JLabel lbl_selected_proj;
    private JScrollPane scrollPaneTest;
    private JToolBar.Separator sep_advanced;
    private JTabbedPane tp_main;

    /**
     * Keeps the startup, SMBALERT and address functions on different pins: on a conflict the
     * changed selector moves on to its next pin (wrapping), which runs this check again.
     */
    private void checkUsedPin(JComboBox cb) {
        // Skips the check until a project has finished loading, and when the box is empty, which
        // also keeps the modulo below from dividing by zero.
        if (!m_guiReady || cb.getItemCount() == 0) {
            return;
        }
        if (!mMCP19111SrcGuiSync.checkPinConfilct(cb_startup_pin, cb_smbalert_pin, cb_addr_pin, rb_addr_adc, ck_startup_pin)) {
            // Steps to the next item and wraps to the first. For example, with 8 items index 7
            // goes to 0. The new selection fires the box's handler, which runs this check again.
            cb.setSelectedIndex((cb.getSelectedIndex() + 1) % cb.getItemCount());
        }
    }

    private JLabel jLabel73;
    private JLabel jLabel74;
    private JLabel jLabel76;
    private JLabel jLabel82;
    private JLabel jLabel84;
    private JLabel jLabel85;
    private JLabel jLabel86;
    private JLabel jLabel87;
    private JLabel jLabel88;
    private JLabel jLabel89;
    private JLabel jLabel90;
    private JLabel jLabel91;
    private JLabel jLabel92;
    private JLabel jLabel93;
    private JLabel jLabel94;
    private JLabel jLabel95;
    private JLabel jLabel96;
    private JLabel jLabel97;
    private JLabel jLabel98;
    private JLabel jLabel99;
    private JPanel jPanel1;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel16;
    private JPanel jPanel17;
    private JPanel jPanel19;
    private JPanel jPanel2;
    private JPanel jPanel20;
    private JPanel jPanel21;
    private JPanel jPanel23;
    private JPanel jPanel26;
    private JPanel jPanel27;
    private JPanel jPanel28;
    private JPanel jPanel29;
    private JPanel jPanel3;
    private JPanel jPanel30;
    private JPanel jPanel31;
    private JPanel jPanel32;
    private JPanel jPanel33;
    private JPanel jPanel34;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JSeparator jSeparator1;
    private JLabel labelPhase;
    private JLabel lbl_ov_value;
    private JLabel lbl_ov_value1;
    private JLabel lbl_pmb_device_num;
    private JLabel lbl_pmb_device_num_unit;
    private JLabel lbl_sf_dc;
    private JLabel lbl_sf_freq;
    private JScrollPane scrollPanePMB;
    private JToolBar.Separator sep_1;
    private JToolBar.Separator sep_2;
    private JToolBar.Separator sep_3;
    private JToolBar tb_mainBar;
}
