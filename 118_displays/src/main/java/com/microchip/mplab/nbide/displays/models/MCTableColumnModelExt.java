/*
 * Column model for SwingX tables whose overridden getters only forward to
 * DefaultTableColumnModelExt, with an added setter that swaps the whole column vector.
 */
package com.microchip.mplab.nbide.displays.models;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.table.TableColumn;

import org.jdesktop.swingx.table.DefaultTableColumnModelExt;
import org.jdesktop.swingx.table.TableColumnExt;

public class MCTableColumnModelExt extends DefaultTableColumnModelExt {

  /**
   * Package-private, so only classes in this package can create the model.
   */
  MCTableColumnModelExt() {
    super();
  }

  @Override
  public List<TableColumn> getColumns(boolean includeHidden) {
    return super.getColumns(includeHidden);
  }

  @Override
  public TableColumnExt getColumnExt(int column) {
    return super.getColumnExt(column);
  }

  @Override
  public int getColumnCount(boolean includeHidden) {
    return super.getColumnCount(includeHidden);
  }

  @Override
  public Enumeration <TableColumn> getColumns() {
    return (super.getColumns());
  }

  /**
   * Assigns the inherited tableColumns vector directly, bypassing the add and remove methods, so
   * this method fires no column-model events for the change.
   */
  public void setTableColumns(Vector <TableColumn> tableColumns) {
    this.tableColumns = tableColumns;
  }

  public void  saveTableColumns() {
    List<TableColumn> list = this.getColumns(true);
    list.listIterator();
  }
}
