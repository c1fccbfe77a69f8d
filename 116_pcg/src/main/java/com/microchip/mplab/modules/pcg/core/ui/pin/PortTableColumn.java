/*
 * Groups a port's per-bit columns under one header column and lets the user fold them into one
 * narrow placeholder and back. The owner registers each sub-column with addColumn and its matching
 * pin-number column with addPinNumberColumn. collapse and expand then remove or reinsert those
 * columns in the pin and pin-number models at startIndex. They also shift the startIndex of every
 * later group in the ports model by the change in column count. isShowing makes repeated calls do
 * nothing, and toggleVisibility picks whichever of the two applies.
 */
package com.microchip.mplab.modules.pcg.core.ui.pin;

import com.microchip.mplab.modules.pcg.core.PCGManager;

import java.util.ArrayList;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PortTableColumn extends TableColumn {

    public static final String COMPRESS_SYMBOL = "\u25BC";
    public static final String EXPAND_SYMBOL = "\u25BA";

    private static final int HIDDEN_SIZE = 30;

    /**
     * True while the sub-columns sit in the pin models; collapse returns early when it is already
     * false and expand when it is already true.
     */
    boolean isShowing = true;
    /**
     * Position of this group in the ports model; collapse and expand cast every column after it
     * there to PortTableColumn and shift it, so that model must hold only such columns past this
     * point.
     */
    final int ourIndex;

    private TableColumn dummyColumn;
    private TableColumn pinDummyColumn;
    private final Character portName;

    /**
     * Holds every registered sub-column whether shown or folded; its size drives the header text,
     * the shift of later groups and the expanded width. The capacity argument only presizes the
     * list.
     */
    private ArrayList<TableColumn> removedColumns = new ArrayList<TableColumn>(PCGManager.getManager().getNumberOfBits());

    /* We need to remove the same columns from the pin number model as well */
    private ArrayList<TableColumn> removedNumberColumns = new ArrayList<TableColumn>(PCGManager.getManager().getNumberOfBits());

    /**
     * Position in the pin models of the first sub-column; it changes when an earlier group is
     * folded or unfolded.
     */
    private int startIndex = 0;

    public PortTableColumn(Character portName, int ourIndex, int modelIndex, int width) {
        super(0, width);
        this.portName = portName;
        this.ourIndex = ourIndex;
        this.startIndex = modelIndex;

        // Starts with the full header; addColumn replaces it as sub-columns are registered.
        setHeaderValue("PORT" + portName + "\u25BC" );

        // Placeholder columns that stand in for the collapsed port
        dummyColumn = new TableColumn(-2, HIDDEN_SIZE);
        // Capping the width and blocking resizing keep the placeholder at HIDDEN_SIZE while the
        // port is folded.
        dummyColumn.setMaxWidth(HIDDEN_SIZE);
        dummyColumn.setResizable(false);

        pinDummyColumn = new TableColumn(-2, HIDDEN_SIZE);
        pinDummyColumn.setMaxWidth(HIDDEN_SIZE);
        pinDummyColumn.setResizable(false);
    }

    public void addColumn(TableColumn tc) {
        removedColumns.add(tc);
        // Header text grows with the group: one sub-column shows only the port name, two add the
        // COMPRESS_SYMBOL arrow, and three or more also add the PORT prefix, so narrow groups get
        // shorter labels.
        if (removedColumns.size() > 2) {
            this.setHeaderValue("PORT" + portName + "\u25BC");
        } else if (removedColumns.size() > 1) {
            this.setHeaderValue(portName + "\u25BC");
        } else {
            this.setHeaderValue(portName);
        }
    }

    public void addPinNumberColumn(TableColumn tc) {
        removedNumberColumns.add(tc);
    }

    public void collapse(TableColumnModel pinModel, TableColumnModel pinNumberModel, TableColumnModel portsModel) {
        if (!isShowing) {
            return;
        }

        isShowing = false;

        // Remove from the current location
        for (int i = 0; i < removedColumns.size(); i++) {
            pinModel.removeColumn(removedColumns.get(i));
        }

        for (int i = 0; i < removedNumberColumns.size(); i++) {
            pinNumberModel.removeColumn(removedNumberColumns.get(i));
        }

        // Swing's addColumn always appends, so each placeholder is appended and then moved to
        // startIndex, the slot the first sub-column held.
        dummyColumn.setHeaderValue("X");

        // Add the dummy in the place where we used to be
        pinModel.addColumn(dummyColumn);
        pinModel.moveColumn(pinModel.getColumnCount() - 1, this.startIndex);

        pinDummyColumn.setHeaderValue("X");

        pinNumberModel.addColumn(pinDummyColumn);
        pinNumberModel.moveColumn(pinNumberModel.getColumnCount() - 1, this.startIndex);

        // Update the positions of the ports AFTER us
        for (int i = ourIndex + 1; i < portsModel.getColumnCount(); i++) {
            PortTableColumn tc = (PortTableColumn) portsModel.getColumn(i);

            // Folding n sub-columns into one placeholder frees n - 1 positions. For example, eight
            // sub-columns at 10 collapse to one there, so a later group starting at 18 now starts
            // at 11.
            tc.startIndex = tc.startIndex - (removedColumns.size() - 1);
        }

        setHeaderValue(portName + "\u25BA");

        // setWidth is clamped to the current min and max, so the final setMaxWidth is what pulls
        // the width down to HIDDEN_SIZE when a larger minimum was set before.
        setWidth(HIDDEN_SIZE);
        setMinWidth(HIDDEN_SIZE);
        setPreferredWidth(HIDDEN_SIZE);
        setMaxWidth(HIDDEN_SIZE);
    }

    public boolean containsColumn(TableColumn tc) {
        return removedColumns.contains(tc);
    }

    public void expand(TableColumnModel pinModel, TableColumnModel pinNumberModel, TableColumnModel portsModel) {
        if (isShowing) {
            return;
        }

        isShowing = true;

        // The placeholders leave first so that each sub-column can be reinserted at startIndex +
        // i, keeping its original order next to the columns before the group.
        pinModel.removeColumn(dummyColumn);
        pinNumberModel.removeColumn(pinDummyColumn);

        // Add the columns back
        for (int i = 0; i < removedColumns.size(); i++) {
            pinModel.addColumn(removedColumns.get(i));
            pinModel.moveColumn(pinModel.getColumnCount() - 1, this.startIndex + i);
        }

        for (int i = 0; i < removedNumberColumns.size(); i++) {
            pinNumberModel.addColumn(removedNumberColumns.get(i));
            pinNumberModel.moveColumn(pinNumberModel.getColumnCount() - 1, this.startIndex + i);
        }

        // Update the positions of the ports AFTER us
        for (int i = ourIndex + 1; i < portsModel.getColumnCount(); i++) {
            PortTableColumn tc = (PortTableColumn) portsModel.getColumn(i);

            // Reverses the shift made by collapse, moving later groups right by n - 1.
            tc.startIndex = tc.startIndex + (removedColumns.size() - 1);
        }

        // The width is rebuilt from the sub-columns' preferred widths rather than from any value
        // saved before folding.
        resetVisibleSize();

        if (removedColumns.size() > 2) {
            this.setHeaderValue("PORT" + portName + "\u25BC");
        } else if (removedColumns.size() > 1) {
            this.setHeaderValue(portName + "\u25BC");
        } else {
            this.setHeaderValue(portName);
        }
    }

    public int getNumberOfSubColumns() {
        return removedColumns.size();
    }

    public Character getPortName() {
        return portName;
    }

    public void resetVisibleSize() {
        // Fix the width to the sum of the sub-columns' preferred widths
        int size = getVisibleSize();
        // Swing clamps width and minimum against the current maximum, so raising the maximum first
        // lets width and minimum reach the new size after collapse left them at HIDDEN_SIZE.
        setMaxWidth(size);
        setWidth(size);
        setMinWidth(size);
        setPreferredWidth(size);
    }

    public void toggleVisibility(TableColumnModel pinModel, TableColumnModel pinNumberModel, TableColumnModel portsModel) {
        if (isShowing) {
            collapse(pinModel, pinNumberModel, portsModel);
        } else {
            expand(pinModel, pinNumberModel, portsModel);
        }
    }

    /**
     * Sum of the preferred widths, so the group spans exactly the sub-columns beneath it; it is
     * zero when none are registered.
     */
    private int getVisibleSize() {
        int retVal = 0;
        for (int i = 0; i < removedColumns.size(); i++) {
            retVal += removedColumns.get(i).getPreferredWidth();
        }

        return retVal;
    }
}
