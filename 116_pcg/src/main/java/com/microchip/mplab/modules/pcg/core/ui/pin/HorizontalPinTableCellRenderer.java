/*
 * Renders the cells of a table backed by CollapsedHorizontalTableModel, choosing each cell's look
 * by its column's model index. Negative indexes are blank grey filler, and indexes 0 and 1 are
 * pin-name cells drawn with a table header's renderer. Higher indexes are pin cells: green with
 * the lock icon when the model marks them selected, blue with the unlock icon when they are only
 * clickable, and grey and empty otherwise. The border objects and both icons are shared by every
 * cell this renderer paints.
 */
package com.microchip.mplab.modules.pcg.core.ui.pin;

import com.microchip.mplab.modules.pcg.core.ui.utils.ColorMatteBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class HorizontalPinTableCellRenderer extends DefaultTableCellRenderer {
	/**
	 * Border instances are reused across many cells and recoloured before each use, because the
	 * same instance appears in both black and grey cells.
	 */
	ColorMatteBorder br = new ColorMatteBorder(0,0,1,1,Color.BLACK);
	Color blue = new Color(51,153,255);
	ColorMatteBorder full = new ColorMatteBorder(1,1,1,1,Color.BLACK);
	Color gray = new Color(238,238,238);
	Color green = new Color(92,199,120);
	ColorMatteBorder lbr = new ColorMatteBorder(0,1,1,1,Color.BLACK);
	ImageIcon lock = new ImageIcon(GraphicalPackage.class.getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/lock.png"));
	ColorMatteBorder lr = new ColorMatteBorder(0,1,0,1,Color.BLACK);
	Color red = new Color(251, 82, 73);
	/**
	 * Private table used only to borrow its header renderer, so that name cells look like column
	 * headers.
	 */
	JTable t = new JTable();
	TableCellRenderer renderer = t.getTableHeader().getDefaultRenderer();
	ColorMatteBorder tbr = new ColorMatteBorder(1,0,1,1,Color.BLACK);
	ColorMatteBorder tlr = new ColorMatteBorder(1,1,0,1,Color.BLACK);
	ImageIcon unlock = new ImageIcon(GraphicalPackage.class.getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/unlock.png"));
	
	public HorizontalPinTableCellRenderer() {
		t.setRowSorter(null);
	}
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		int columnModelIndex = table.getColumnModel().getColumn(column)
				.getModelIndex();
		CollapsedHorizontalTableModel m = (CollapsedHorizontalTableModel) table
				.getModel();
		JLabel l;
		if (columnModelIndex < 0) {
			l = (JLabel) super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
			prepareCollapsedColumnRenderer(l, row, table);
		} else if (columnModelIndex < 2) {
			// Passes false for selection so that name cells never show the table's selection
			// highlight.
			l = (JLabel) renderer.getTableCellRendererComponent(table, value,
					false, hasFocus, row, column);
			preparePinNamesRenderer(l, row, columnModelIndex, m);
		} else {
			l = (JLabel) super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
			l.setHorizontalAlignment(JLabel.CENTER);
			preparePinRenderer(l, row, columnModelIndex, column, m, table);
		}
		return l;
	}
	
	private void prepareCollapsedColumnRenderer(JLabel l, int row, JTable t) {
		l.setIcon(null);
		l.setBackground(gray);
		ColorMatteBorder b;
		if (row == t.getRowCount() - 1) {
			b = lbr;
		} else {
			b = lr;
		}
		l.setBorder(b);
		b.setColor(Color.GRAY);
		l.setText(null);
	}
	private void preparePinNamesRenderer(JLabel l, int row,
			int columnModelIndex, CollapsedHorizontalTableModel m) {
		if (columnModelIndex == 0) {
			ColorMatteBorder b;
			if(row == 0){
				// The first row and any row the model marks as a module's last cell pick different
				// borders, which gives four cases for the first column.
				if (m.isLastModuleCell(row)) {
					b = full;
				} else {
					b = tlr;
				}
				b.setColor(Color.BLACK);
				l.setBorder(b);
			}else{
				if (m.isLastModuleCell(row)) {
					b = lbr;
				} else {
					b = lr;
				}
				b.setColor(Color.BLACK);
				l.setBorder(b);
			}
			l.setHorizontalAlignment(JLabel.CENTER);
		} else if (columnModelIndex == 1) {
			ColorMatteBorder b;
			if(row == 0){
				b = tbr;
			}else{
				b = br;
			}
			b.setColor(Color.BLACK);
			l.setBorder(b);
			l.setHorizontalAlignment(JLabel.CENTER);
		} else if (columnModelIndex == 2) {
			ColorMatteBorder b;
			if(row == 0){
				b = tbr;
			}else{
				b = br;
			}
			b.setColor(Color.BLACK);
			l.setBorder(b);
			l.setHorizontalAlignment(JLabel.CENTER);
		}
		// The tooltip is the cell's model value cast to String, so values in these columns must be
		// strings or null.
		l.setToolTipText((String) m.getValueAt(row, columnModelIndex));
	}
	private void preparePinRenderer(JLabel l, int row,
			int columnModelIndex, int column, CollapsedHorizontalTableModel m,
			JTable t) {
		if(m.isClickable(row, columnModelIndex)){
			ColorMatteBorder b;
			if(row == 0){
				b = tbr;
			}else{
				b = br;
			}
			b.setColor(Color.GRAY);
			l.setBorder(b);
			// A custom pin name, when one is set, takes precedence over the model's tooltip name.
			String pinCustomName = m.getPinCustomName(columnModelIndex);
			if (pinCustomName == null) {
				pinCustomName = m.getPinNameForTooltip(row, columnModelIndex);
			}
			l.setToolTipText(pinCustomName);
			if (m.isSelected(row, columnModelIndex)) {
				l.setBackground(green);
				// The icon is rescaled to a square of the row height only when the height has
				// changed. The scaled image is stored back into the shared icon, so later cells
				// reuse it without rescaling.
				int ch = t.getRowHeight();
				if(ch != lock.getIconHeight()){
					Image image = lock.getImage();
					image = image.getScaledInstance(ch, ch, Image.SCALE_SMOOTH);
					lock.setImage(image);
				}
				l.setIcon(lock);
			} else {
				l.setBackground(blue);
				int ch = t.getRowHeight();
				if(ch != unlock.getIconHeight()){
					Image image = unlock.getImage();
					image = image.getScaledInstance(ch, ch, Image.SCALE_SMOOTH);
					unlock.setImage(image);
				}
				l.setIcon(unlock);
			}
		}else{
			ColorMatteBorder b;
			if(row == 0){
				b = tbr;
			}else{
				b = br;
			}
			// Non-clickable cells clear the icon and tooltip because the same label component is
			// reused for every cell.
			l.setToolTipText(null);
			l.setIcon(null);
			b.setColor(Color.GRAY);
			l.setBorder(b);
			l.setBackground(gray);
		}
	}
}
