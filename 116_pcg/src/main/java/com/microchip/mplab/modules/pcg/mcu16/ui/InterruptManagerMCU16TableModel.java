/*
 * Adapts a list of (source object, interrupt) pairs to a four-column Swing table of vector number,
 * source name, description and priority. The nested enum is the one description of the columns,
 * and the count, titles, classes and editability are all looked up from it by index. Only the
 * Priority column is editable; its renderer and editor come from one shared
 * InterruptManagerMCU16PriorityCell, and edits write the priority string into the Interrupt held
 * in the list. The list is kept by reference, so edits and reorder change the caller's list too.
 */
package com.microchip.mplab.modules.pcg.mcu16.ui;

import com.microchip.mplab.modules.pcg.core.PCGObject;
import com.microchip.mplab.modules.pcg.core.Reorderable;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.util.ArrayList;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class InterruptManagerMCU16TableModel  extends DefaultTableModel implements Reorderable
{
    /**
     * Each constant carries its column index explicitly, and the static lookups search by that
     * index, not by ordinal, returning null or false for an index no constant has.
     */
    public static enum InterruptMCU16Columns
    {
        ORDER(0, String.class, "Vector Number", false),
        SOURCE(1, String.class, "Source", false),
        DESCRIPTION(2, String.class, "Description", false),
        PRIORITY(3, Object.class, "Priority", true)
        ;

        private Class type;
        private String name;
        private boolean editable;
        private int index;

        private InterruptMCU16Columns(int index, Class type, String name, boolean editable)
        {
            this.index = index;
            this.type = type;
            this.name = name;
            this.editable = editable;
        }

        public Class getColumnClass()
        {
            return this.type;
        }

        public int getColumnIndex()
        {
            return this.index;
        }
        
        public boolean isColumnEditable()
        {
            return this.editable;
        }

        public String getColumnName()
        {
            return this.name;
        }

        /**
         * Titles come out in declaration order, which matches the declared indexes 0 to 3.
         */
        public static String[] getColumnNames()
        {
            InterruptMCU16Columns [] columns = InterruptMCU16Columns.values();
            
            String [] names = new String[columns.length];

            for(int i = 0; i < columns.length; i++)
            {
                names[i] = columns[i].getColumnName();
            }

            return names;
        }

        public static String getColumnNameFromIndex(int idx)
        {
            InterruptMCU16Columns[] columns = InterruptMCU16Columns.values();

            for(InterruptMCU16Columns column : columns )
            {
                if(column.getColumnIndex() == idx)
                {
                    return column.getColumnName();
                }
            }

            return null;
        }

        public static Class getClassFromIndex(int idx)
        {
            InterruptMCU16Columns[] columns = InterruptMCU16Columns.values();
            
            for(int i = 0; i < columns.length; i++)
            {
                if(columns[i].getColumnIndex() == idx)
                {
                    return columns[i].getColumnClass();
                }
            }

            return null;
        }

        public static boolean isEditableFromIndex(int idx)
        {
            InterruptMCU16Columns[] columns = InterruptMCU16Columns.values();

            for(int i = 0; i < columns.length; i++)
            {
                if(columns[i].getColumnIndex() == idx)
                {
                    return columns[i].isColumnEditable();
                }
            }

            return false;
        }
    }
    
    /**
     * Row i of the table is element i of this list, with value1 as the source object and value2 as
     * its interrupt.
     */
    private ArrayList<Pair<PCGObject, Interrupt>>                       list;
    /**
     * Created once per model, so every call to the renderer and editor getters hands out parts of
     * this same cell object.
     */
    private InterruptManagerMCU16PriorityCell   priorityCell;

    public InterruptManagerMCU16TableModel(ArrayList<Pair<PCGObject, Interrupt>> list)
    {
        this.list = list;
        this.priorityCell = new InterruptManagerMCU16PriorityCell();
    }

    /**
     * Editability picks the renderer: column 3 gets the priority cell's renderer, and every other
     * index, including ones outside 0 to 3, gets a new centred default renderer on each call.
     */
    public TableCellRenderer getTableCellRenderer(int columnIdx)
    {
        if(InterruptMCU16Columns.isEditableFromIndex(columnIdx))
        {
            return priorityCell.getCellRender();
        }
        else
        {
            TableCellRenderer tcr = new DefaultTableCellRenderer();

            DefaultTableCellRenderer dtcr = (DefaultTableCellRenderer)tcr;
            dtcr.setHorizontalAlignment(SwingConstants.CENTER);

            return dtcr;
        }
    }

    /**
     * Null for every non-editable column, which the viewer checks before installing an editor.
     */
    public TableCellEditor getTableCellEditor(int columnIdx)
    {
        if(InterruptMCU16Columns.isEditableFromIndex(columnIdx))
        {
            return priorityCell.getCellEditor();
        }
        else
        {
            return null;
        }
    }

    @Override
    public String getColumnName(int column) 
    {
        return InterruptMCU16Columns.getColumnNameFromIndex(column);
    }

    @Override
    public int getRowCount()
    {
        // A null list shows as an empty table with zero rows.
        return list == null ? 0 : list.size();
    }
    
    @Override
    public int getColumnCount()
    {
        return InterruptMCU16Columns.values().length;
    }

    @Override
    public Class getColumnClass(int columnIndex)
    {
        return InterruptMCU16Columns.getClassFromIndex(columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return InterruptMCU16Columns.isEditableFromIndex(columnIndex);
    }
    
    @Override
    public Object getValueAt(int row, int column)
    {
        Interrupt interrupt;
        PCGObject pcgObj;

        // Rows at or past the list size and columns outside 0 to 3 yield null.
        if(row < this.list.size())
        {
            interrupt = list.get(row).getValue2();
            pcgObj = list.get(row).getValue1();

            if(column == 0)
            {
                // The vector number and description come from the Interrupt, while the source name
                // comes from the paired object.
                return interrupt.getVector();
            }
            if(column == 1)
            {
                return pcgObj.getName();
            }
            if(column == 2)
            {
                return interrupt.getDescription();
            }
            if(column == 3)
            {
                return interrupt.getPriority();
            }
        }
        
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column)
    {
        // Only column 3 is written, and the value is cast to String before being stored as the
        // interrupt's priority; listeners are told that just this one cell changed.
        if(row < this.list.size())
        {
            if(column == 3)
            {
                list.get(row).getValue2().setPriority((String)aValue);
                this.fireTableCellUpdated(row, column);
            }
        }
    }

    /**
     * Moves one row by removing it and reinserting it at toIndex, which shifts the rows in
     * between. For example, rows A,B,C,D with reorder(0,2) become B,C,A,D, and reorder(2,0) on
     * A,B,C,D gives C,A,B,D; both report rows 0 to 2 as updated, low index first. An index at or
     * past the size leaves the list unchanged.
     */
    @Override
    public void reorder(int fromIndex, int toIndex)
    {
        if( (fromIndex < this.list.size()) && toIndex < this.list.size())
        {
            Pair<PCGObject, Interrupt>  moved = this.list.get(fromIndex);

            this.list.remove(fromIndex);
            this.list.add(toIndex,moved);

            if(fromIndex < toIndex)
                this.fireTableRowsUpdated(fromIndex, toIndex);
            else
                this.fireTableRowsUpdated(toIndex, fromIndex);
        }
    }
}
