/*
 * Paints cells of the vertical pin table. Columns whose model index is at most 1 borrow a table
 * header's look, and every higher column is a pin cell coloured by state from the table's
 * VerticalTableModel. Clickable cells are green with a lock icon when selected and blue with an
 * unlock icon otherwise. Other cells are grey with no icon and show struck-through text when
 * isApfcon is true.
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

public class VerticalPinTableCellRenderer extends DefaultTableCellRenderer {

	Color blue = new Color(51, 153, 255);
	ColorMatteBorder full = new ColorMatteBorder(1, 1, 1, 1, Color.GRAY);
	Color green = new Color(92, 199, 120);
	Color grey = new Color(238, 238, 238);
	ImageIcon lock = new ImageIcon(
			VerticalPinTableCellRenderer.class
					.getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/lock.png"));
	Color red = new Color(251, 82, 73);
	/**
	 * Used only to obtain a default header renderer for the first columns.
	 */
	JTable headerTable = new JTable();
	TableCellRenderer renderer = headerTable.getTableHeader()
			.getDefaultRenderer();
	ColorMatteBorder topBottomRightBorder = new ColorMatteBorder(1, 0, 1, 1,
			Color.GRAY);
	ImageIcon unlock = new ImageIcon(
			VerticalPinTableCellRenderer.class
					.getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/unlock.png"));

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component c;

		// The model index, not the view index, decides the cell kind, so reordering columns in the
		// view keeps each cell's style; the cast below requires the table's model to be a
		// PinViewerVertical.VerticalTableModel.
		int columnModelIndex = table.getColumnModel().getColumn(column)
				.getModelIndex();
		PinViewerVertical.VerticalTableModel model = (PinViewerVertical.VerticalTableModel) table.getModel();

		// Header-style cells are rendered with isSelected forced to false, so they never show a
		// selection highlight.
		if (columnModelIndex > 1) { // Pin table
			JLabel l = (JLabel) super.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, column);
			preparePinRenderer(l, row, columnModelIndex, column, model, table,
					value);
			c = l;
		} else {
			// Header-style cells use the default table header renderer
			c = renderer.getTableCellRendererComponent(table, value, false,
					hasFocus, row, column);
		}
		return c;
	}

	private void preparePinRenderer(JLabel l, int row, int columnModelIndex,
			int column, PinViewerVertical.VerticalTableModel model, JTable table, Object value) {
		if (model.isClickable(row, columnModelIndex)) {
			if (model.isSelected(row, columnModelIndex)) {
				l.setBackground(green);

				/* Set the icon */
				int ch = table.getRowHeight();
				// The icon is rescaled only when the row height differs; a width of -1 keeps the
				// aspect ratio, and the scaled image replaces the one in the shared icon, so later
				// cells skip the rescale.
				if (ch != lock.getIconHeight()) {
					Image image = lock.getImage();
					image = image.getScaledInstance(-1, ch, Image.SCALE_SMOOTH);
					lock.setImage(image);
				}
				l.setIcon(lock);
			} else {
				l.setBackground(blue);

				/* Set the icon */
				int ch = table.getRowHeight();
				if (ch != unlock.getIconHeight()) {
					Image image = unlock.getImage();
					image = image
							.getScaledInstance(-1, ch, Image.SCALE_SMOOTH);
					unlock.setImage(image);
				}
				l.setIcon(unlock);
			}

		} else {
			l.setBackground(grey);
			// DefaultTableCellRenderer reuses one label for every cell, so the icon left by an
			// earlier pin cell must be cleared here.
			l.setIcon(null);
			if (model.isApfcon(row, columnModelIndex) && value != null) {
				// super already set the plain text for this value, so the strike markup lasts only
				// for this cell.
				l.setText("<html><strike>" + value + "</strike></html>");
			}
		}
	}

}
