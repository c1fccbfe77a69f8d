/*
 * Builds the right-click context menu for a memory table view and routes each menu choice to the
 * table model, the debugger or the breakpoint handler. The constructor stores the model and
 * breakpoint handler and attaches a popup mouse listener to the model's JXTable. On each popup
 * trigger the menu is emptied and refilled from the model's current kind, device family and
 * settings, so check marks reflect the model's state at the moment the menu opens. Entries are
 * either small AbstractAction subclasses or anonymous listeners, and many of them re-check the
 * model's runtime type before calling into it.
 */
package com.microchip.mplab.debugger.mdb.ui;

import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.nbide.displays.models.TModelBase;
import com.microchip.mplab.nbide.displays.models.TModelConfigBits;
import com.microchip.mplab.nbide.displays.models.TModelHWStack;
import com.microchip.mplab.nbide.displays.models.TModelHex;
import com.microchip.mplab.nbide.displays.models.TModelProgBase;
import com.microchip.mplab.nbide.displays.models.TModelTraceBase;
import com.microchip.mplab.nbide.displays.models.TableModelKind;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import org.jdesktop.swingx.JXTable;
import org.openide.awt.MouseUtils;
import org.openide.util.Utilities;

public class ChipMemoryViewPopup {

    /**
     * Single menu instance reused across showings; showPopup clears and refills it each time
     * rather than keeping entries from the last showing.
     */
    private JPopupMenu pop;
    /**
     * Attached to the model's table in the constructor; its showPopup builds and shows the menu.
     */
    private PopupListener listener;
    private CloseListener closeL;
    /**
     * Model behind the table, assigned only in the constructor; its subtype (TModelProgBase,
     * TModelTraceBase, TModelHex, TModelConfigBits, TModelHWStack) decides which entries appear
     * and which casts in the handlers succeed.
     */
    private TModelBase m_modelBase;
    /**
     * Package-visible switches read each time the menu is built: this one adds Toggle Breakpoint
     * to the debug group, and the hex-width and address-mode flags below gate their submenus; all
     * start as true.
     */
    boolean USE_TOGGLE_BP = true;
    /**
     * Breakpoint handler used only by ToggleBP; if it is null, toggling changes nothing.
     */
    ChipMemoryView.BPHandler m_bph;
    boolean USE_HEX_WIDTH = true;
    boolean USE_VIRT_PHYS = true;

    /**
     * If creating the listeners or fetching the table throws NoClassDefFoundError, the error is
     * caught and not rethrown, so construction still completes, but the table may then have no
     * popup listener attached.
     */
    public ChipMemoryViewPopup(TModelBase modelBase, ChipMemoryView.BPHandler bph) {
        m_modelBase = modelBase;
        m_bph = bph;
        m_modelBase.getTableModelKind();
        pop = new JPopupMenu();
        try {
            listener = new PopupListener();
            JXTable table = m_modelBase.getJXTable();
            // An instanceof test on a value already typed JXTable only rules out null; with no
            // table, no listener is attached and nothing in this class opens the menu.
            if (table instanceof JXTable) {
                table.addMouseListener(listener);
            }
            closeL = new CloseListener();
        } catch (NoClassDefFoundError e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Receives property change events and matches only those whose property name is close.
     */
    private class CloseListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            if ("close".equals(evt.getPropertyName())) {
            }
        }
    }

    /**
     * The NetBeans popup adapter calls showPopup only for mouse events that are popup triggers, so
     * the menu is rebuilt on every right-click rather than once.
     */
    private class PopupListener extends MouseUtils.PopupMouseAdapter {

        /**
         * Groups are added in a fixed order: address mode, hex width, debug actions, symbolic and
         * label toggles, fill and go-to, trace items, find, config-bit items, then file output and
         * column actions. Separators are added per group, so an entry's position depends on which
         * earlier groups were included for this model.
         */
        protected void showPopup(MouseEvent e) {
            // Acts as a null check on the model; with no model no menu is built or shown.
            if (m_modelBase instanceof TModelBase) {
                // Recreates the menu only if the field has become null.
                if (!(pop instanceof JPopupMenu)) {
                    pop = new JPopupMenu();
                }
                // Reused below for several unrelated enabled and selected states; each group
                // assigns it before reading it.
                boolean bEnable = false;
                // Clears entries from the previous showing so items and check marks are not
                // duplicated when the menu opens again.
                pop.removeAll();
                // kind is the model's own kind and baseKind its base kind; the debug group accepts
                // a match on either of them.
                TableModelKind.eModelKind kind = m_modelBase.getTableModelKind();
                TableModelKind.eModelKind baseKind = m_modelBase.getTableModelBaseKind();
                if (USE_VIRT_PHYS) {
                    // addAddressMode repeats this family check and also filters out several kinds
                    // itself.
                    if(m_modelBase.is32Family() )
                        addAddressMode(pop, kind);
                }
                if (USE_HEX_WIDTH) {
                    addHexWidthFormat(pop, kind);
                }
                // Run, step, set-PC, focus and breakpoint actions appear only for the eCProgPSVMix
                // kind or an eCProgSym base kind, and all share one enabled state taken from
                // getReleaseImageEditingAllowed; for example, when that returns false all five
                // entries are present but greyed out.
                if (kind == TableModelKind.eModelKind.eCProgPSVMix || baseKind == TableModelKind.eModelKind.eCProgSym) {
                    bEnable = m_modelBase.getReleaseImageEditingAllowed();
                    {
                        JMenuItem mi = pop.add(new RunToCursor());
                        mi.setEnabled(bEnable);
                        mi = pop.add(new StepInstruction());
                        mi.setEnabled(bEnable);
                        mi = pop.add(new SetPCToCursor());
                        mi.setEnabled(bEnable);
                        mi = pop.add(new CenterDebug());
                        mi.setEnabled(bEnable);
                        if (USE_TOGGLE_BP){
                            mi = pop.add(new ToggleBP());
                            mi.setEnabled(bEnable);
                        }
                        // This separator closes the debug group and is added only when that group
                        // was added.
                        pop.add(new JSeparator());
                    }
                }
                // The Symbolic Mode check box appears for program and trace models; Verbose Labels
                // is added only when the model is also of the 16 family.
                if (m_modelBase instanceof TModelProgBase || m_modelBase instanceof TModelTraceBase) {
                    String text = BundleMessages.getBundleMessage("Context_Menu_Symbolic", "Symbolic Mode");
                    JMenuItem symbolicMode = new JCheckBoxMenuItem(text);
                    symbolicMode.addActionListener(new ActionListener() {

                        // Toggles from the model's value at click time rather than from the check
                        // box state, so the model stays the single holder of the setting.
                        public void actionPerformed(ActionEvent ev) {
                            boolean bSymbolicMode = m_modelBase.getSymbolicMode();
                            // Same result as negating the flag.
                            bSymbolicMode = (bSymbolicMode) ? false : true;
                            m_modelBase.menuSetSymbolicMode(bSymbolicMode);
                        }
                    });
                    // The check mark shows the model's value when the menu opens; it is not
                    // updated afterwards because the next showing rebuilds the item.
                    bEnable = m_modelBase.getSymbolicMode();
                    symbolicMode.setSelected(bEnable);
                    pop.add(symbolicMode);
                    if (m_modelBase.is16Family()) {
                        text = BundleMessages.getBundleMessage("Context_Menu_VerboseLabels", "Verbose Labels");
                        JMenuItem verboseLabels = new JCheckBoxMenuItem(text);
                        verboseLabels.addActionListener(new ActionListener() {

                            public void actionPerformed(ActionEvent ev) {
                                boolean bVerboseLabels = m_modelBase.getVerboseLabels();
                                bVerboseLabels = (bVerboseLabels) ? false : true;
                                m_modelBase.menuSetVerboseLabels(bVerboseLabels);
                            }
                        });
                        bEnable = m_modelBase.getVerboseLabels();
                        verboseLabels.setSelected(bEnable);
                        pop.add(verboseLabels);
                    }
                    pop.add(new JSeparator());
                }
                // Fill and Go To appear for every kind except eCCfgBits, eCHWStack, eCUserID,
                // eCSFR, eCPeriphSFR, eCPeriphPeriph, eCPeriph, eCCPUReg and eCTrace. Fill is
                // disabled when getReleaseImageEditingAllowed returns false, while Go To stays
                // enabled.
                if (kind != TableModelKind.eModelKind.eCCfgBits && kind != TableModelKind.eModelKind.eCHWStack && kind != TableModelKind.eModelKind.eCUserID && kind != TableModelKind.eModelKind.eCSFR && kind != TableModelKind.eModelKind.eCPeriphSFR && kind != TableModelKind.eModelKind.eCPeriphPeriph && kind != TableModelKind.eModelKind.eCPeriph && kind != TableModelKind.eModelKind.eCCPUReg && kind != TableModelKind.eModelKind.eCTrace) {
                    JMenuItem FillDlg = pop.add(new CallFillDialog());
                    if(!m_modelBase.getReleaseImageEditingAllowed() )
                        FillDlg.setEnabled(false);
                    pop.add(new CallGoToDialog());
                }
                // Trace views get the Go To submenu, the Display Time submenu (only if the trace
                // model supports time formats), Clear Trace File and Reload View, in that order.
                if (kind == TableModelKind.eModelKind.eCTrace) {
                    addTraceGoToMenu(pop);
                    addTraceTimeFormat(pop);

                    pop.add(new ClearTraceFile());
                    pop.add(new ReLoad());
                }
                // Find is offered for every kind except eCCfgBits, eCUserID and eCHWStack, so
                // trace views get it as well.
                if (kind != TableModelKind.eModelKind.eCCfgBits && kind != TableModelKind.eModelKind.eCUserID && kind != TableModelKind.eModelKind.eCHWStack) {
                    pop.add(new CallFindDialog());
                }
                // Source generation is enabled only when the model is a TModelConfigBits that
                // reports support; Reset to Defaults is added enabled, and its handler acts only
                // when the model has that type.
                if (kind == TableModelKind.eModelKind.eCCfgBits) {
                    bEnable = false;
                    if (m_modelBase instanceof TModelConfigBits){
                       TModelConfigBits cfgBits = (TModelConfigBits)m_modelBase;
                       bEnable = cfgBits.isGenerateSourceSupported();
                    }
                    JMenuItem mi = pop.add(new MenuConfigBitsSourceGen());
                    mi.setEnabled(bEnable);
                    pop.add(new JSeparator());
                    mi = pop.add(new MenuConfigBitsResetToDefaults());
                }
                // The multi-line check box is skipped when getOperatingSystem returns 16; for any
                // other value it is offered in config-bit views.
                int	OS = Utilities.getOperatingSystem();
                if (kind == TableModelKind.eModelKind.eCCfgBits && OS != 16) {
                    String text = BundleMessages.getBundleMessage("Context_Menu_MultiLine", "Enable MultiLine Rows");
                    JMenuItem multiLine = new JCheckBoxMenuItem(text);
                    multiLine.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent ev) {
                            if (m_modelBase instanceof TModelConfigBits) {
                                TModelConfigBits cfgBits = (TModelConfigBits) m_modelBase;
                                boolean bMultiLineEnabled = cfgBits.getMultiLineEnabled();
                                bMultiLineEnabled = (bMultiLineEnabled) ? false : true;
                                cfgBits.setMultiLineEnabled(bMultiLineEnabled);
                            }
                        }
                    });
                    // Added only when the model is a TModelConfigBits, so an eCCfgBits kind backed
                    // by another model type gets no multi-line entry.
                    if (m_modelBase instanceof TModelConfigBits) {
                        TModelConfigBits cfgBits = (TModelConfigBits) m_modelBase;
                        boolean m_bMultiLineEnabled = cfgBits.getMultiLineEnabled();
                        multiLine.setSelected(m_bMultiLineEnabled);
                        pop.add(multiLine);
                    }
                }
                // eCUserID views end without these entries; every other kind gets output to file,
                // print and column adjust, plus import and export when the table kind reports
                // itself as hex.
                if (kind != TableModelKind.eModelKind.eCUserID) {
                    pop.add(new JSeparator());
                    pop.add(new CallOutputToFileDialog());
                    if (m_modelBase.getTableKind().isModelKindHex()) {
                        pop.add(new CallImportTableFile());
                        pop.add(new CallExportTableFile());
                    }
                    pop.add(new CallPrintTable());
                    pop.add(new PackAllColumns());
                }
                // Shown at the click point in table coordinates; with a null table the menu is
                // built but not shown.
                JXTable table = m_modelBase.getJXTable();
                if (table instanceof JXTable) {
                    pop.show(table, e.getX(), e.getY());
                }
            }
        }
    }

    private class Close extends AbstractAction {

        public Close() {
            super(BundleMessages.getBundleMessage("Context_Menu_Close", "Close"));
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

    /**
     * Hands the chosen view address mode to the model; does nothing when the model is null. Called
     * from the Virtual and Physical check boxes.
     */
    public void selectViewAddressMode(TModelBase.ePIC32ViewAddressMode viewMode) {
        if (m_modelBase instanceof TModelBase) {
            m_modelBase.setViewAddressMode(viewMode);
        }
    }

    /**
     * Adds Virtual and Physical Address check boxes and a separator for 32-family models, except
     * for eCCPUReg, eCTrace, eCPeriph and eCCfgBits kinds. Exactly one box is ticked: Virtual when
     * the model's mode is Virtual, Physical for any other value including null. Returns true
     * whether or not items were added.
     */
    public boolean addAddressMode(JPopupMenu pop, TableModelKind.eModelKind kind) {
        if (m_modelBase.is32Family()) {
            if (kind != TableModelKind.eModelKind.eCCPUReg && kind != TableModelKind.eModelKind.eCTrace && kind != TableModelKind.eModelKind.eCPeriph
                    && kind != TableModelKind.eModelKind.eCCfgBits) {
                String text = BundleMessages.getBundleMessage("Context_Menu_Virtual", "Virtual Address");
                JMenuItem viewVirtual = new JCheckBoxMenuItem(text);
                viewVirtual.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent ev) {
                        selectViewAddressMode(TModelBase.ePIC32ViewAddressMode.Virtual);
                    }
                });

                text = BundleMessages.getBundleMessage("Context_Menu_Physical", "Physical Address");
                JMenuItem viewPhysical = new JCheckBoxMenuItem(text);
                viewPhysical.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent ev) {
                        selectViewAddressMode(TModelBase.ePIC32ViewAddressMode.Physical);
                    }
                });

                TModelBase.ePIC32ViewAddressMode mode = m_modelBase.getViewAddressMode();
                if (mode == TModelBase.ePIC32ViewAddressMode.Virtual) {
                    viewVirtual.setSelected(true);
                } else {
                    viewPhysical.setSelected(true);
                }

                pop.add(viewVirtual);
                pop.add(viewPhysical);
                pop.add(new JSeparator());
            }
        }
        return true;
    }

    /**
     * Sets the trace time format only when the model is a trace model; for any other model the
     * click has no effect.
     */
    private void selectTimeDisplayFormat(TModelTraceBase.TimeDisplayFormat timeFmt) {
        if (m_modelBase instanceof TModelTraceBase) {
            TModelTraceBase model = (TModelTraceBase) m_modelBase;
            model.setTraceTimeFormat(timeFmt);
        }
    }

    /**
     * Adds a Display Time submenu of four format check boxes when the trace model reports
     * time-format support. The box matching the model's current format is ticked; if the format
     * equals none of the four, none is ticked. Returns true whether or not the submenu was added.
     */
    private boolean addTraceTimeFormat(JPopupMenu pop) {
        if (m_modelBase instanceof TModelTraceBase) {
            TModelTraceBase model = (TModelTraceBase) m_modelBase;
            if (model.getTraceSupportsTimeFormat()) {
                String text = BundleMessages.getBundleMessage("Context_Menu_Time_DisplayTime", "Display Time");
                JMenu sub = new JMenu(text);

                text = BundleMessages.getBundleMessage("Context_Menu_Time_CycleCount", "As Hex Cycle Count");
                JMenuItem cycleCount = new JCheckBoxMenuItem(text);
                cycleCount.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent ev) {
                        selectTimeDisplayFormat(TModelTraceBase.TimeDisplayFormat.CYCLECOUNT);
                    }
                });

                text = BundleMessages.getBundleMessage("Context_Menu_Time_CycleCountDec", "As Decimal Cycle Count");
                JMenuItem cycleCountDec = new JCheckBoxMenuItem(text);
                cycleCountDec.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent ev) {
                        selectTimeDisplayFormat(TModelTraceBase.TimeDisplayFormat.DEC_CYCLECOUNT);
                    }
                });

                text = BundleMessages.getBundleMessage("Context_Menu_Time_AbsTimeDec", "In Seconds Elapsed");
                JMenuItem absTimeDec = new JCheckBoxMenuItem(text);
                absTimeDec.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent ev) {
                        selectTimeDisplayFormat(TModelTraceBase.TimeDisplayFormat.ABS_TIME);
                    }
                });

                text = BundleMessages.getBundleMessage("Context_Menu_Time_AbsTimeEng", "In Engineering Format");
                JMenuItem absTime = new JCheckBoxMenuItem(text);
                absTime.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent ev) {
                        selectTimeDisplayFormat(TModelTraceBase.TimeDisplayFormat.ABS_TIME_ENG);
                    }
                });

                // Identity comparison is enough here because the formats are enum constants.
                TModelTraceBase.TimeDisplayFormat timeFmt = model.getTraceTimeFormat();
                if (timeFmt == TModelTraceBase.TimeDisplayFormat.CYCLECOUNT) {
                    cycleCount.setSelected(true);
                } else if (timeFmt == TModelTraceBase.TimeDisplayFormat.DEC_CYCLECOUNT) {
                    cycleCountDec.setSelected(true);
                } else if (timeFmt == TModelTraceBase.TimeDisplayFormat.ABS_TIME) {
                    absTimeDec.setSelected(true);
                } else if (timeFmt == TModelTraceBase.TimeDisplayFormat.ABS_TIME_ENG) {
                    absTime.setSelected(true);
                }

                sub.add(cycleCount);
                sub.add(cycleCountDec);
                sub.add(absTimeDec);
                sub.add(absTime);
                pop.add(sub);
            }
        }
        return true;
    }

    /**
     * Adds the trace Go To submenu plus a separate Source Line item, only for trace models. All
     * navigation entries depend on the table having rows: with rowCount 0, Trigger, Top, Bottom
     * and Trace Line are all greyed out. Returns true in every case.
     */
    private boolean addTraceGoToMenu(JPopupMenu pop) {
        if (m_modelBase instanceof TModelTraceBase) {
            // model is effectively final, which lets the anonymous listeners below capture it.
            TModelTraceBase model = (TModelTraceBase) m_modelBase;

            int rowCount = m_modelBase.getRowCount();
            boolean bEnable = (rowCount > 0);

            String text = BundleMessages.getBundleMessage("Context_Menu_Trace_GOTO", "Go To");
            JMenu sub = new JMenu(text);

            text = BundleMessages.getBundleMessage("Context_Menu_Trace_GOTO_Trigger", "Trigger");
            JMenuItem traceTrigger = new JMenuItem(text);
            traceTrigger.setEnabled(bEnable);
            traceTrigger.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ev) {
                    model.GoToTraceValue(TModelTraceBase.TraceGoToValues.TRIGGER);
                }
            });

            text = BundleMessages.getBundleMessage("Context_Menu_Trace_GOTO_Top", "Top");
            JMenuItem traceTop = new JMenuItem(text);
            traceTop.setEnabled(bEnable);
            traceTop.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ev) {
                    model.GoToTraceValue(TModelTraceBase.TraceGoToValues.TOP);
                }
            });

            text = BundleMessages.getBundleMessage("Context_Menu_Trace_GOTO_Bottom", "Bottom");
            JMenuItem traceBottom = new JMenuItem(text);
            traceBottom.setEnabled(bEnable);
            traceBottom.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ev) {
                    model.GoToTraceValue(TModelTraceBase.TraceGoToValues.BOTTOM);
                }
            });

            text = BundleMessages.getBundleMessage("Context_Menu_Trace_GOTO_TraceLine", "Trace Line");
            JMenuItem traceLine = new JMenuItem(text);
            traceLine.setEnabled(bEnable);
            traceLine.addActionListener(new ActionListener() {

                // Trace Line opens the model's general Go To dialog instead of a trace-specific
                // jump.
                public void actionPerformed(ActionEvent ev) {
                    if (m_modelBase instanceof TModelBase) {
                        m_modelBase.ShowGoToDlg();
                    }
                }
            });

            sub.add(traceTrigger);
            sub.add(traceTop);
            sub.add(traceBottom);
            sub.add(traceLine);
            pop.add(sub);

            text = BundleMessages.getBundleMessage("Context_Menu_Trace_GOTO_SourceLine", "Source Line");
            JMenuItem traceSource = new JMenuItem(text);
            // Starts disabled and is enabled only when the table has rows and the model reports a
            // source line; the short-circuit skips menuGetSourceLineAvailable on an empty table.
            traceSource.setEnabled(false);
            if (bEnable && model.menuGetSourceLineAvailable()) {
                traceSource.setEnabled(true);
            }

            traceSource.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ev) {
                    model.GoToSourceLine(false);
                }
            });

            pop.add(traceSource);
        }
        return true;
    }

    /**
     * Returns the model's hex display width, or 1 when the model is null or not a TModelHex, so
     * callers get a default that matches the One byte item.
     */
    public int getHexWidth() {
        int width = 1;
        if (m_modelBase instanceof TModelBase) {
            if(m_modelBase instanceof TModelHex){
               TModelHex model = (TModelHex) m_modelBase;
               width = model.getHexDisplayWidth();
            }
        }
        return width;
    }

    /**
     * Forwards the chosen width to a TModelHex model; ignored for any other model type or a null
     * model.
     */
    public void selectHexWidth(int width) {
        if (m_modelBase instanceof TModelBase) {
            if(m_modelBase instanceof TModelHex){
               TModelHex model = (TModelHex) m_modelBase;
               model.updateHexDisplayWidth(width);
            }
        }
    }

    /**
     * Adds the Hex Display Width submenu for eCFileHex and eCEEPROM kinds on any family, and for
     * eCProgHex and eCVNHex only on the 32 family. One and Two byte are offered whenever the
     * submenu is added; Four byte exists only for the 32 family. Returns true either way.
     */
    public boolean addHexWidthFormat(JPopupMenu pop, TableModelKind.eModelKind kind) {
        if (kind == TableModelKind.eModelKind.eCFileHex  || kind == TableModelKind.eModelKind.eCEEPROM 
                || (m_modelBase.is32Family() && (kind == TableModelKind.eModelKind.eCProgHex || kind == TableModelKind.eModelKind.eCVNHex) )) {
            String text = BundleMessages.getBundleMessage("Context_Menu_Hex_Width", "Hex Display Width");
            JMenu sub = new JMenu(text);

            text = BundleMessages.getBundleMessage("Context_Menu_One_Byte", "One byte");
            JMenuItem oneByte = new JCheckBoxMenuItem(text);
            oneByte.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ev) {
                    selectHexWidth(1);
                }
            });

            text = BundleMessages.getBundleMessage("Context_Menu_Two_Byte", "Two byte");
            JMenuItem twoByte = new JCheckBoxMenuItem(text);
            twoByte.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ev) {
                    selectHexWidth(2);
                }
            });

            // Stays null outside the 32 family; it is only read under the same is32Family check
            // further down.
            JMenuItem fourByte = null;
            if (m_modelBase.is32Family()) {
                text = BundleMessages.getBundleMessage("Context_Menu_Four_Byte", "Four byte");
                fourByte = new JCheckBoxMenuItem(text);
                fourByte.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent ev) {
                        selectHexWidth(4);
                    }
                });
            }

            // Ticks the box for the current width: for example, width 4 on a 32-family model skips
            // both branches here and is ticked below, while a width matching no item leaves every
            // box unticked.
            int width = getHexWidth();
            if (width == 1) {
                oneByte.setSelected(true);
            } else if (width == 2) {
                twoByte.setSelected(true);
            }

            sub.add(oneByte);
            sub.add(twoByte);
            if (m_modelBase.is32Family()) {
                if (width == 4) {
                    fourByte.setSelected(true);
                }
                sub.add(fourByte);
            }
            pop.add(sub);
            pop.add(new JSeparator());
        }
        return true;
    }

    /**
     * Passes this action's own AbstractAction enabled flag to menuSetSymbolicMode, and only for
     * program models.
     */
    private class SymbolicMode extends AbstractAction {

        public SymbolicMode() {
            super(BundleMessages.getBundleMessage("Context_Menu_Symbolic", "Symbolic Mode"));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelProgBase) {
                TModelProgBase prog = (TModelProgBase) m_modelBase;
                prog.menuSetSymbolicMode(enabled);
            }
        }
    }

    /**
     * Calls the model's menuCenterDebugLocation; this is the Focus Cursor at PC entry of the debug
     * group.
     */
    private class CenterDebug extends AbstractAction {

        public CenterDebug() {
            super(BundleMessages.getBundleMessage("Context_Menu_FocusCursor", "Focus Cursor at PC"));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelBase) {
                m_modelBase.menuCenterDebugLocation();
            }
        }
    }

    private class SymbolVerbosity extends AbstractAction {

        public SymbolVerbosity() {
            super(BundleMessages.getBundleMessage("Context_Menu_VerboseLabels", "Verbose Labels."));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelBase) {
                m_modelBase.menuCenterDebugLocation();
            }
        }
    }

    /**
     * The step, run-to-cursor and set-PC actions act only for program models and only when
     * MdbDebugger.getMdbDebugger returns an instance; they call the debugger, not the model.
     */
    private class StepInstruction extends AbstractAction {

        public StepInstruction() {
            super(BundleMessages.getBundleMessage("Context_Menu_StepInstruction", "Step Instruction."));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelProgBase) {
                MdbDebugger dbg = MdbDebugger.getMdbDebugger();
                if (dbg instanceof MdbDebugger) {
                    dbg.stepInstruction();
                }
            }
        }
    }

    private class RunToCursor extends AbstractAction {

        public RunToCursor() {
            super(BundleMessages.getBundleMessage("Context_Menu_RunToCursor", "Run To Cursor"));
        }

        /**
         * The instanceof test on the model and on the debugger each also rules out null.
         */
        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelProgBase) {
                MdbDebugger dbg = MdbDebugger.getMdbDebugger();
                if (dbg instanceof MdbDebugger) {
                    dbg.runToCursor();
                }
            }
        }
    }

    private class SetPCToCursor extends AbstractAction {

        public SetPCToCursor() {
            super(BundleMessages.getBundleMessage("Context_Menu_SetPCatCursor", "Set PC at Cursor"));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelProgBase) {
                MdbDebugger dbg = MdbDebugger.getMdbDebugger();
                if (dbg instanceof MdbDebugger) {
                    dbg.setPCAtCursor();
                }
            }
        }
    }

    /**
     * Resets the configuration bits to defaults through TModelConfigBits; for other model types
     * nothing happens.
     */
    private class MenuConfigBitsResetToDefaults extends AbstractAction {

        public MenuConfigBitsResetToDefaults() {
            super(BundleMessages.getBundleMessage("Context_Menu_ConfigBitsResetDefault", "Reset to Defaults."));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelConfigBits) {
                TModelConfigBits cfgBits = (TModelConfigBits) m_modelBase;
                cfgBits.resetToDefaults();
            }
        }
    }

    /**
     * Generates source through TModelConfigBits; the menu disables this entry when the model
     * reports no support.
     */
    private class MenuConfigBitsSourceGen extends AbstractAction {

        public MenuConfigBitsSourceGen() {
            super(BundleMessages.getBundleMessage("Context_Menu_ConfigBitsSourceCode", "Generate Source Code to Output"));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelConfigBits) {
                TModelConfigBits cfgBits = (TModelConfigBits) m_modelBase;
                cfgBits.generateSourceCode();
            }
        }
    }

    /**
     * Calls popStack on a TModelHWStack model; any other model type is ignored.
     */
    private class PopStack extends AbstractAction {

        public PopStack() {
            super(BundleMessages.getBundleMessage("Context_Menu_PopStack", "Pop Stack"));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelHWStack) {
                TModelHWStack stackModel = (TModelHWStack) m_modelBase;
                stackModel.popStack();
            }
        }
    }

    /**
     * Calls setTopStack on a TModelHWStack model; any other model type is ignored.
     */
    private class SetTopStack extends AbstractAction {

        public SetTopStack() {
            super(BundleMessages.getBundleMessage("Context_Menu_SetTopStack", "Set Top of Stack"));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelHWStack) {
                TModelHWStack stackModel = (TModelHWStack) m_modelBase;
                stackModel.setTopStack();
            }
        }
    }

    /**
     * Calls the model's adjustColumnsMenu; added for every kind except eCUserID.
     */
    private class PackAllColumns extends AbstractAction {

        public PackAllColumns() {
            super(BundleMessages.getBundleMessage("Context_Menu_AdjustTableColumns", "Adjust Table Columns"));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelBase) {
                m_modelBase.adjustColumnsMenu();
            }
        }
    }

    private class Refresh extends AbstractAction {

        public Refresh() {
            super(BundleMessages.getBundleMessage("Context_Menu_Refresh", "Refresh"));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelBase) {
                m_modelBase.refreshTableClearColors();
            }
        }
    }

    /**
     * Reload View makes the same model call as Refresh, refreshTableClearColors.
     */
    private class ReLoad extends AbstractAction {

        public ReLoad() {
            super(BundleMessages.getBundleMessage("Context_Menu_ReLoad", "Reload View"));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelBase) {
                m_modelBase.refreshTableClearColors();
            }
        }
    }

    /**
     * Clears the trace file only when the model is a trace model.
     */
    private class ClearTraceFile extends AbstractAction {

        public ClearTraceFile() {
            super(BundleMessages.getBundleMessage("Context_Menu_TraceClearFile", "Clear Trace File"));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelTraceBase) {
                TModelTraceBase model = (TModelTraceBase) m_modelBase;
                model.ClearTraceFile();
            }
        }
    }

    /**
     * Each dialog action from here checks only that the model is non-null and hands the work to
     * one model method; visibility and enabled state are decided when the menu is built.
     */
    private class CallFillDialog extends AbstractAction {

        public CallFillDialog() {
            super(BundleMessages.getBundleMessage("Context_Menu_Fill", "Fill Memory ..."));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelBase) {
                m_modelBase.ShowFillMemoryDlg();
            }
        }
    }

    private class CallFindDialog extends AbstractAction {

        public CallFindDialog() {
            super(BundleMessages.getBundleMessage("Context_Menu_Find", "Find ..."));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelBase) {
                m_modelBase.ShowFindDlg();
            }
        }
    }

    private class CallOutputToFileDialog extends AbstractAction {

        public CallOutputToFileDialog() {
            super(BundleMessages.getBundleMessage("Context_Menu_OTF", "Output To File ..."));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelBase) {
                m_modelBase.callOutputToFile();
            }
        }
    }

    /**
     * Import and export are placed in the menu only for hex table kinds, but the actions
     * themselves do not re-check the kind.
     */
    private class CallImportTableFile extends AbstractAction {

        public CallImportTableFile() {
            super(BundleMessages.getBundleMessage("Context_Menu_Import", "Import Table ..."));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelBase) {
                m_modelBase.callImportTableFile();
            }
        }
    }

    private class CallExportTableFile extends AbstractAction {

        public CallExportTableFile() {
            super(BundleMessages.getBundleMessage("Context_Menu_Export", "Export Table ..."));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelBase) {
                m_modelBase.callExportTableFile();
            }
        }
    }

    private class CallGoToDialog extends AbstractAction {

        public CallGoToDialog() {
            super(BundleMessages.getBundleMessage("Context_Menu_GoTo", "Go To ..."));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelBase) {
                m_modelBase.ShowGoToDlg();
            }
        }
    }

    private class CallPrintTable extends AbstractAction {

        public CallPrintTable() {
            super(BundleMessages.getBundleMessage("Context_Menu_Print", "Print ..."));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_modelBase instanceof TModelBase) {
                m_modelBase.callPrintTable();
            }
        }
    }

    /**
     * Toggles through the breakpoint handler for program models and repaints the table only when
     * updateBP returns true, so the breakpoint marks are redrawn after a change; a false result
     * leaves the view untouched.
     */
    private class ToggleBP extends AbstractAction {

        public ToggleBP() {
            super(BundleMessages.getBundleMessage("Context_Menu_ClearAddressBP", "Toggle Breakpoint"));
        }

        public void actionPerformed(ActionEvent e) {
            boolean bRes = false;
            if (m_modelBase instanceof TModelProgBase) {
                // This instanceof test also rules out a null handler.
                if (m_bph instanceof ChipMemoryView.BPHandler) {
                    bRes = m_bph.updateBP();
                    if (bRes) {
                        JXTable table = m_modelBase.getJXTable();
                        if (table instanceof JXTable) {
                            table.repaint();
                        }
                    }
                }
            }
        }

    }

}
