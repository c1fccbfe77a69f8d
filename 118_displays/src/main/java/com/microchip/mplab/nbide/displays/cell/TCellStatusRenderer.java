package com.microchip.mplab.nbide.displays.cell;

import com.microchip.mplab.nbide.displays.data.ControlPoints;
import com.microchip.mplab.nbide.displays.models.TModelBase;
import com.microchip.mplab.nbide.displays.models.TModelHWStack;
import com.microchip.mplab.nbide.displays.models.TModelProgBase;
import com.microchip.mplab.nbide.displays.models.TableModelKind;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.openide.util.ImageUtilities;

/*
 * CellStatusRenderer implements and displays correctly the
 * the supported icons for a number of the DEBUG Table windows.
 * The display icons support: PC Execution Line, Breakpoint, Non-line Breakpoint, Disabled Breakpoint
 * and 'Clear' to indicate a non-execution line.
 */
public class TCellStatusRenderer extends JLabel implements TableCellRenderer {

    TCellColors m_CellColors = new TCellColors();
    //-------------------------------------------------------------------------
    /*
     * class variables
     */
    Color m_ColorBackground;
    TModelBase m_model;

    JTable m_table;
    /**
     * Indexed by StatusIcons ordinal, so it holds one slot per enum entry before LAST_ICON;
     * reordering the enum changes which image each index shows.
     */
    Icon[] m_arrIcons;
    StatusMouseListener m_MouseListener;
    /**
     * Defaults to false, so the constructor never attaches the click listener unless this is
     * changed before construction.
     */
    boolean m_bENABLE_SET_BP = false;// if TRUE, support control Breakpoint set/unset locations
    boolean m_bSHOW_RUN_ICONS = true; // if TRUE, implements debugger execution point
    /**
     * When true, the status logic is skipped and icons repeat by row number, overriding the run
     * icons.
     */
    boolean m_bSHOW_TEST_ICONS = false;// if TRUE, causes all icons to be displayed in succession
    int m_Row, m_Col;

    /*
     * This enum defines all the possible 'status' icons for all
     * supported MDB file system items.
     */
    //-------------------------------------------------------------------------
    private enum StatusIcons {
        /**
         * Order matters: the ordinal is the index into m_arrIcons, and CLEAR must stay at ordinal
         * 0 because 0 is the renderer's default index.
         */
        CLEAR("ClearStatus 2.PNG"), PC("PC.gif"), BP_PINK("Breakpoint.gif"),
        BP_PINK_HIT("BreakpointHit.gif"),
        DIS_BP("DisabledBreakpoint.gif"), DIS_BP_HIT("DisabledBreakpointHit.gif"),
        NL_BP("NonLineBreakpoint.gif"), NL_BP_HIT("NonLineBreakpointHit.gif"),
           /**
            * Must stay last: its ordinal sizes the icon array and the test-cycle modulus, and icon
            * loading stops when it is reached.
            */
           LAST_ICON("Last Icon");// always the last entry


        public static final String ICON_FILE_PATH = "com/microchip/mplab/nbide/displays/resources/";
        private String value;

        StatusIcons(String val) {
            this.value = val;
        }

        public String getFilePath() {
            return "com/microchip/mplab/nbide/displays/resources/" + value;
        }

        public String getValue() {
            return value;
        }

        public String getPath() {
            return ICON_FILE_PATH;
        }
    }

    class StatusMouseListener implements MouseListener {

        public void mouseClicked(MouseEvent e) {

            // The cast runs before the instanceof test, so a non-table source throws
            // ClassCastException here rather than being skipped.
            JTable aTable = (JTable) e.getSource();
            if (aTable instanceof JTable) {
                // get row as click
                m_Row = aTable.rowAtPoint(e.getPoint());
                m_Col = aTable.columnAtPoint(e.getPoint());
                // only work on the 'STATUS' column
                if (m_Col == 0 && m_model instanceof TModelBase) {
                    ControlPoints cp = m_model.getControlPoints();
                    if (cp instanceof ControlPoints) {
                        int status = cp.GetStatus(m_Row);
                        // Passed to both set and clear, so a click on a line breakpoint or a clear
                        // row is treated as a line breakpoint.
                        boolean bAddressBP = (status == ControlPoints.StatusClass.PGM_STAT_ADDR_BREAK.getValue());
                        // The non-short-circuit | is used, so both comparisons always run; only an
                        // exact status match clears, and any combined status such as breakpoint
                        // plus PC sets instead.
                        if ((status == ControlPoints.StatusClass.PGM_STAT_ADDR_BREAK.getValue())
                                | (status == ControlPoints.StatusClass.PGM_STAT_LINE_BREAK.getValue())) {
                            // clear an existing Breakpoint
                            cp.OnClearBreakpoint(m_Row, bAddressBP);
                        } else {
                            // set a new Breakpoint
                            cp.OnSetBreakpoint(m_Row, bAddressBP);
                        }
                    }
                }
                // repaint the entire set of lines
                aTable.repaint();
            }
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }
    }

    //-------------------------------------------------------------------------
    public TCellStatusRenderer(TModelBase model, JTable table) {
        m_model = model;
        m_table = table;
        float[] hsbvals = new float[3];
        // Going through HSB gives the same colour as new Color(233, 232, 226), apart from float
        // rounding.
        Color.RGBtoHSB(233, 232, 226, hsbvals);
        m_ColorBackground = Color.getHSBColor(hsbvals[0], hsbvals[1], hsbvals[2]);
        setBackground(m_ColorBackground);
        setOpaque(true);
        createIcons();
        // Checked right after the field initialisers run, so this is only true if the default on
        // that field is changed.
        if (m_bENABLE_SET_BP) {
            m_MouseListener = new StatusMouseListener();
            m_table.addMouseListener(m_MouseListener);
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    /*
     * Swing teardown
     * Removes any previously set mouse listener
     * @param none
     * @return always 'TRUE'
     */
    //-------------------------------------------------------------------------
    public boolean deInit() {
        // Only a listener added in the constructor is removed; calling this more than once is
        // harmless.
        if (m_MouseListener instanceof StatusMouseListener && (m_table instanceof JTable)) {
            m_table.removeMouseListener(m_MouseListener);
        }
        return true;
    }
    //////////////////////////////////////////////////////////////////////////////
    /*
     * The method 'createIcons()' loads all supported status icons for all supported
     * MDB file system items.
     * @param none
     * @return always 'TRUE'
     */
    //-------------------------------------------------------------------------

    public boolean createIcons() {
        // create 'StatusIcons array variable
        m_arrIcons = new Icon[StatusIcons.LAST_ICON.ordinal()];
        for (StatusIcons s : StatusIcons.values()) {
            if (s.equals(StatusIcons.LAST_ICON)) {
                break;// LAST_ICON is only a marker, it has no image
            }
            // The cast to Icon assumes ImageUtilities returns an object that is also an Icon; a
            // missing resource can leave the slot null.
            m_arrIcons[s.ordinal()] = (Icon) ImageUtilities.loadImage(s.getFilePath(), true);
        }

        return true;
    }


    ///////////////////////////////////////////////////////////////////////////////
    ///
    /*
     * Create renderer for Status column
     * for each entry in the Table/Status column, we need to manage the display icon
     * Implements the 'TableCellRenderer' interface
     * @param table -- the table being rendered
     * @param value -- cell data object
     * @param isSelected -- boolean; true if selected
     * @param hasFocus -- boolean; true if cell box drawn
     * @param row -- current row
     * @param column -- current column
     * @return -- this renderer component
     */
    //-------------------------------------------------------------------------
    public Component getTableCellRendererComponent(
          JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        int status;// index for the correct Icon display
        // status value reflects the call for display by cell row
        ControlPoints cp = null;
        if (m_model instanceof TModelBase) {
            // establish 'control point' if indicated. NOTE that this will be Null in some
            // Kinds of display
            cp = m_model.getControlPoints();
        }
        // Stays 0, which is CLEAR, for model kinds that no branch below handles.
        int iconIndex = 0;// the default initial value
        // for testing, cycle the icons
        if (m_bSHOW_TEST_ICONS) {
            // For example, with eight real icons, row 9 shows icon 1, PC.
            iconIndex = row % (StatusIcons.LAST_ICON.ordinal());
        } else if (m_bSHOW_RUN_ICONS && (m_model instanceof TModelBase)) {
            TableModelKind.eModelKind tableKind = m_model.getTableModelKind();
            // C source views always show a blank status, even when the model is also a stack or
            // program model.
            if (tableKind == TableModelKind.eModelKind.eCFileCode) {
                iconIndex = StatusIcons.CLEAR.ordinal();
            } else if (m_model instanceof TModelHWStack) {
                TModelHWStack hws = (TModelHWStack) m_model;
                int rowSTK = hws.getStackRow();
                // Only the stack row reported by the model gets the PC arrow.
                if (rowSTK == row) {
                    iconIndex = StatusIcons.PC.ordinal();
                } else {
                    iconIndex = StatusIcons.CLEAR.ordinal();
                }
            } else if (m_model instanceof TModelProgBase) {
                // Without control points, program rows keep index 0 and show CLEAR.
                if (cp instanceof ControlPoints) {
                    TModelProgBase prog = (TModelProgBase) m_model;
                    status = cp.GetStatus(row);
                    int rowPC = prog.getPCAddressRow();
                    if (rowPC == row) {
                        // add as necessary (any status values)
                        if (prog.isDebuggerRunning()) {
                            status |= ControlPoints.StatusClass.PGM_STAT_PC.getValue();
                        } else {
                            status |= ControlPoints.StatusClass.PGM_STAT_PC.getValue();
                        }
                    }

                    // The status flags are cumulative! We build the status set
                    // by a simple 'OR' of those flags that we identify to be 'set'
                    if (status == ControlPoints.StatusClass.PGM_STAT_PC.getValue()) {
                        iconIndex = StatusIcons.PC.ordinal();
                    } else if (status == ControlPoints.StatusClass.PGM_STAT_ADDR_BREAK.getValue()) {
                        iconIndex = StatusIcons.NL_BP.ordinal();
                    } else if (status == (ControlPoints.StatusClass.PGM_STAT_ADDR_BREAK.getValue()
                          | ControlPoints.StatusClass.PGM_STAT_PC.getValue())) {
                        iconIndex = StatusIcons.NL_BP_HIT.ordinal();
                    } else if (status == ControlPoints.StatusClass.PGM_STAT_LINE_BREAK.getValue()) {
                        iconIndex = StatusIcons.BP_PINK.ordinal();
                    } else if (status == (ControlPoints.StatusClass.PGM_STAT_LINE_BREAK.getValue()
                          | ControlPoints.StatusClass.PGM_STAT_PC.getValue())) {
                        iconIndex = StatusIcons.BP_PINK_HIT.ordinal();
                    } else if (status == ControlPoints.StatusClass.PGM_STAT_DISABLE.getValue()) {
                        iconIndex = StatusIcons.DIS_BP.ordinal();
                    } else if (status == (ControlPoints.StatusClass.PGM_STAT_DISABLE.getValue()
                          | ControlPoints.StatusClass.PGM_STAT_PC.getValue())) {
                        iconIndex = StatusIcons.DIS_BP_HIT.ordinal();
                    } else {
                        // a clear and paper space
                        iconIndex = StatusIcons.CLEAR.ordinal();
                    }

                } //else control points not implemented
            }
        }
        // finally, get the specified icon that was loaded and views the image
        setIcon(null);// set a Null icon
        // The index always lies in 0 to LAST_ICON-1, but the slot may be null if its image failed
        // to load.
        Icon icon = m_arrIcons[iconIndex];
        try {
            // A null icon causes a NullPointerException in paintIcon, which is swallowed below and
            // leaves the cell without an icon.
            paintIcon(table, row, icon, this);// go draw the selected icon
        } catch (InstantiationException ie) {
            // ignored
        } catch (NullPointerException ex) {
            // ignored, e.g. when the icon could not be loaded
        }
        return (this);
    }

//-------------------------------------------------------------------------
    /*
     * The method 'paintIcon()' renders the previously loaded icon.
     * @param table -- current table
     * @param row -- current row
     * @param icon -- the Image to view
     * @param component -- the component the icon is painted for
     * @return none
     */
    private void paintIcon(JTable table, int row, Icon icon, JComponent component)
          throws ClassCastException, InstantiationException {
        //---------------------------
        // the image is 2 pixels larger than the icon in each direction
        BufferedImage image = new BufferedImage(icon.getIconWidth() + 2, icon.getIconHeight() + 2, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.createGraphics();
        // Drawn at y 0, so the two extra rows of height stay empty at the bottom.
        icon.paintIcon(component, g, 2, 0);
        setIcon(new ImageIcon(image));
        // Rows only grow: for example, with a table row height of 16 and a 16-pixel icon, the row
        // becomes 18.
        table.setRowHeight(row, Math.max(table.getRowHeight(), icon.getIconHeight() + 2));
    }
}
