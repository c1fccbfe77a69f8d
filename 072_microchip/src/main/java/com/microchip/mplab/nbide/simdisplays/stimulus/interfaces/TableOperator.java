/*
 * Declares the two row actions a table offers: appending a row and removing the selected ones.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.interfaces;

public interface TableOperator {
    void addRow();
    void removeSelectedRows();
}
