/*
 * Models and paints one package pin as a coloured pin rectangle with its name beside it, laid out
 * horizontally or vertically, together with a popup of check-box items for the module functions
 * that can use the pin. The static PinViewerModel is shared by every pin and must be set before
 * construction, because the constructor and most methods query it. moduleAdded, moduleRemoved and
 * revalidate rebuild the popup items and then call updatePin, which brings item selection,
 * enablement, the displayed name and the colours in line with the model. Choosing an item sends
 * SelectedPin events to the package listener, and paint draws at the origin using the size set by
 * the constructor, scale or updatePin.
 */
package com.microchip.mplab.modules.pcg.core.ui.pin;

import com.microchip.mplab.modules.pcg.core.models.PinViewerModel;
import com.microchip.mplab.modules.pcg.core.utils.SelectedPin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class GraphicalPin {
	/**
	 * Popup item tied to one module and one function name. Its text is built from both, and
	 * moduleAdded and moduleRemoved find items by testing whether that text contains a module
	 * name.
	 */
	private static class PinCheckBoxMenuItem extends JCheckBoxMenuItem {
		String moduleName;
		String pinName;
		public PinCheckBoxMenuItem(String moduleNmae, String pinName) {
			this.moduleName = moduleNmae;
			this.pinName = pinName;
		}
		@Override
		public String getText() {
			return moduleName + " -> " + pinName;
		}
	}
	/**
	 * Reports a choice to the package listener through the one reused ActionEvent, whose source is
	 * set to a new SelectedPin each time. Picking the item that is already selected reports it
	 * once. Picking another item reports the old selection first and then the new one, so the
	 * listener receives two events in that order.
	 */
	private class PinSelectionActionListener implements ActionListener{
		@Override
		public void actionPerformed(ActionEvent e) {
			if(packageListener != null){
				PinCheckBoxMenuItem item = (PinCheckBoxMenuItem)e.getSource();
				int usedModuleIndex = model.getUsedModuleIndex(item.moduleName);
				if(selectedItem == item){
					event.setSource(new SelectedPin(pinIndex,usedModuleIndex,item.pinName));
					packageListener.actionPerformed(event);
				}else{
					if(selectedItem != null){
						event.setSource(new SelectedPin(pinIndex,
												model.getUsedModuleIndex(selectedItem.moduleName),
												selectedItem.pinName));
						packageListener.actionPerformed(event);
					}
					event.setSource(new SelectedPin(pinIndex, usedModuleIndex, item.pinName));
					packageListener.actionPerformed(event);
				}
			}
		}
	}


	/**
	 * Shared by all pins, so it must be assigned before any pin is constructed or updated.
	 */
	static PinViewerModel model;
	public static final Color COLOR_NO_FUNCTIONALITY_PIN = Color.GRAY;
	public static final Color COLOR_NO_FUNCTIONALITY_PIN_TEXT = Color.GRAY;
	public static final Color COLOR_PIN_POP_UP = Color.YELLOW;
	public static final Color COLOR_USABLE_PIN = new Color(51,153,255);
	public static final Color COLOR_USABLE_PIN_TEXT = new Color(51,153,255);
	public static final Color COLOR_LOCKED_PIN = Color.LIGHT_GRAY;
	public static final Color COLOR_USED_PIN = new Color(92, 199, 120);
	public static final Color COLOR_USED_PIN_TEXT = COLOR_USED_PIN;
	boolean isHorizontal;
	boolean isTextLeft = false;
	public static final int TEXT_PIN_GAP = 5;
	int pinLength;

	/**
	 * Starts at TEXT_PIN_GAP, and scale resets it from that constant rather than from its own
	 * current value.
	 */
	int textPinGap = TEXT_PIN_GAP;
	/**
	 * Pixel width of the displayed name for the last font metrics given. It sizes the text side of
	 * the preferred size and offsets the hit area in containsPoint.
	 */
	int textWidth;
	/**
	 * Top-left corner of the pin in its container's coordinates, used only by containsPoint; paint
	 * always draws at the origin.
	 */
	int x,y;
	private Color background = COLOR_NO_FUNCTIONALITY_PIN;
	private ActionEvent event = new ActionEvent("", 0, null);
	private PopupMenuListener lis;
	private String nameToUse = "-";
	/**
	 * Colours saved when the popup opens and put back when it closes.
	 */
	private Color oldBg;
	private Color oldText;
	private String packageIndex;
	private ActionListener packageListener;
	/**
	 * Position of the pin in the model; -1 is treated as no pin, for tooltips, names and popup
	 * items.
	 */
	private int pinIndex;
	private ButtonGroup popUpGroup = new ButtonGroup();
	private JPopupMenu popup = new JPopupMenu();
	private Dimension preferredSize = new Dimension();
	PinCheckBoxMenuItem selectedItem;
	private PinSelectionActionListener selectionListener = new PinSelectionActionListener();
	private Color textColor = COLOR_NO_FUNCTIONALITY_PIN_TEXT;
	public GraphicalPin(ActionListener listener,
			FontMetrics fm, String packageIndex,
			boolean isHorizontal, boolean textLeft, int length, int height) {
		this.packageListener = listener;
		// Highlights the pin in COLOR_PIN_POP_UP while a popup with items is showing, and restores
		// the saved colours when it closes. An empty popup leaves the colours unchanged.
		lis = new PopupMenuListener() {
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				if(oldBg != null){
					setBackground(oldBg);
					oldBg = null;
				}
				if(oldText != null){
					setPinTextColor(oldText);
				}
			}
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				oldBg = getBackground();
				oldText = textColor;
				if(popup.getComponentCount() != 0){
					setBackground(COLOR_PIN_POP_UP);
					setPinTextColor(COLOR_PIN_POP_UP);
				}
			}
		};
		this.isTextLeft = textLeft;
		this.packageIndex = packageIndex;
		String name = model.getPinNameForPackageIndex(packageIndex);
		this.pinIndex = model.getPinIndex(name);
		// A null name means no connection, and the pin is shown as NC.
		this.nameToUse = name == null? "NC":name;
		this.textWidth = fm.stringWidth(this.nameToUse);
		this.isHorizontal = isHorizontal;
		// The long side is name width plus gap plus pin length, and the short side is the given
		// height. For example, name width 30, gap 5 and length 20 give 55 by height.
		if(isHorizontal){
			preferredSize.height = height;
			preferredSize.width = textWidth + textPinGap + length;
		}else{
			preferredSize.height = textWidth + textPinGap + length;
			preferredSize.width = height;
		}
		setBackground(COLOR_NO_FUNCTIONALITY_PIN);
		popup.addPopupMenuListener(lis);
		pinLength = length;
	}
	public void cleanUp() {
		popup.removePopupMenuListener(lis);
		lis = null;
		popup.removeAll();
		popup = null;
		popUpGroup = null;
		selectionListener = null;
		packageListener = null;
		event = null;
	}
	/**
	 * Hits only the pin rectangle, not the text, and the edges themselves don't count because the
	 * tests are strict. For a horizontal pin with text on the left at x 10, with name width 30,
	 * gap 5 and length 20, the hit range is 45 < px < 65.
	 */
	public boolean containsPoint(Point p) {
		int x1 = x;
		int x2 = 0;
		int y1 = y;
		int y2 = 0;
		if(isHorizontal){
			if(isTextLeft ){
				x1 = x1 + textWidth + textPinGap;
			}
			x2 = x1 + pinLength;
			y2 = y1 + getPreferredHeight();
		}else{
			if(!isTextLeft ){
				y1 = y1 + textWidth + textPinGap;
			}
			x2 = x1 + getPreferredWidth();
			y2 = y1 + pinLength;
		}
		int px = p.getLocation().x;
		int py = p.getLocation().y;
		if(px > x1 && px < x2 && py > y1 && py < y2){
			return true;
		}
		return false;
	}
	public String getNumber(){
		return packageIndex == null?"" : packageIndex;
	}
	public String getPinName(){
		if(pinIndex!= -1){
			return model.getPinName(pinIndex);
		}
		return null;
	}
	public void setPinTextColor(Color color) {
		this.textColor = color;
	}
	public JPopupMenu getPopup() {
		return popup;
	}
	public int getPreferredHeight() {
		return preferredSize.height;
	}
	public int getPreferredWidth() {
		return preferredSize.width;
	}
	public String getTooltip() {
		if(pinIndex == -1){
			if(model.isPowerPin(packageIndex)){
				return "Power Pin";
			}
			return "No Connection";
		}
		// The model's tooltip may span several lines; each newline becomes an HTML break so Swing
		// shows it on separate lines.
		return "<html>" + model.getPinCompleteToolTip(pinIndex)
				.replaceAll("\\\n", "<br>")
				+ "</html>";
	}
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	public boolean isVert() {
		return isHorizontal;
	}
	/**
	 * Leaves the popup unchanged if an item already mentions this module, so repeated calls add no
	 * duplicates. The match is a substring test on the item text.
	 */
	public void moduleAdded(String name) {
		if(pinIndex!= -1){
			for (int i = 0; i < popup.getComponentCount(); i++) {
				JCheckBoxMenuItem item = (JCheckBoxMenuItem)popup.getComponent(i);
				if(item.getText().contains(name)){
					return;
				}
			}
			String[] names = model.getPinNamesInModule(pinIndex, name);
			if(names != null){
				for (String n: names) {
					// Only functions the model reports as used become items. Each item also joins
					// the button group, so only one can be checked at a time.
					if(model.isFunctionUsed(name, n)){
						PinCheckBoxMenuItem menuitem = new PinCheckBoxMenuItem(name, n);
						menuitem.addActionListener(selectionListener);
						popup.add(menuitem);
						popUpGroup.add(menuitem);
						popup.getSelectionModel().setSelectedIndex(0);
						setBackground(COLOR_USABLE_PIN);
					}
				}
			}
		}
		// Passing null refreshes selection state and colours but leaves the preferred size alone.
		updatePin(null);
	}
	public void moduleRemoved(String name) {
		// Walks backwards so that removing an item does not shift the indexes still to be visited.
		for (int i = popup.getComponentCount() - 1; i > - 1 ; i--) {
			JCheckBoxMenuItem item = (JCheckBoxMenuItem)popup.getComponent(i);
			if(item.getText().contains(name)){
				popup.remove(i);
				item.removeActionListener(selectionListener);
				popUpGroup.remove(item);
			}
		}
		if(popup.getComponentCount() == 0){
			setBackground(COLOR_NO_FUNCTIONALITY_PIN);
		}
		updatePin(null);
	}
	public void paint(Graphics g) {
		int width  = this.getPreferredWidth();
        int height  = this.getPreferredHeight();
        // Fills the whole area with the graphics' current colour before drawing the pin and the
        // name.
        g.fillRect(0, 0, width, height);
        FontMetrics fm = g.getFontMetrics(g.getFont());
		LineMetrics lineMetrics = fm.getLineMetrics(nameToUse, g);
		int ascent = (int) lineMetrics.getAscent();
		int descent = (int) lineMetrics.getDescent();
        int nameWidth = g.getFontMetrics().stringWidth(nameToUse);
        // With text on the left, this right-aligns the name inside its text area, next to the pin.
        int nameX = textWidth - nameWidth;
        // Vertically centres the baseline in the row. For example, height 20, ascent 12 and
        // descent 3 give (20-12-3)/2+12 = 14.
        int nameY = (height - ascent - descent)/2 + ascent;
        textColor = Color.BLACK;
        // Horizontal pins put the pin rectangle on the side away from the text: at width -
        // pinLength when the text is on the left, and at 0 otherwise.
        if(isHorizontal){
            if(isTextLeft){
                g.setColor(getBackground());
                g.fillRect(width - pinLength, 0, pinLength, height);
                g.setColor(Color.BLACK);
                g.drawRect(width - pinLength, 0, pinLength, height);
                g.setColor(textColor);
                g.drawString(nameToUse, nameX, nameY );
            }else{
            	nameX = pinLength + textPinGap;
                g.setColor(textColor);
                g.drawString(nameToUse, nameX, nameY );
                g.setColor(getBackground());
                g.fillRect(0, 0, pinLength, height);
                g.setColor(Color.BLACK);
                g.drawRect(0 , 0, pinLength, height);
            }
        }else{
        	// Vertical pins draw the rectangle unrotated, then turn the graphics a quarter turn so
        	// the name runs along the pin's length. After the turn, nameX measures along the
        	// height and nameY across the width.
        	Graphics2D g2d = (Graphics2D)g;
        	AffineTransform oldTransform = g2d.getTransform();
        	nameY = -descent + (width - ascent)/2;
            if(isTextLeft){
            	nameX = pinLength + textPinGap ;
                g2d.setColor(getBackground());
                g2d.fillRect(0, 0, width, pinLength);
                g.setColor(Color.BLACK);
                g.drawRect(0, 0, width, pinLength);
                g2d.rotate(Math.PI/ 2);
                g2d.setColor(textColor);
                g2d.drawString(nameToUse, nameX, nameY);
            }else{
            	// Places the name before the pin. For example, height 55, length 20, gap 5 and
            	// name width 30 give nameX 0.
            	nameX = height - pinLength - textPinGap - textWidth;
                g2d.setColor(getBackground());
                g2d.fillRect(0, textWidth + textPinGap, width, pinLength);
                g.setColor(Color.BLACK);
                g.drawRect(0 , textWidth + textPinGap, width, pinLength);
                g2d.rotate(Math.PI/2);
                g2d.setColor(textColor);
                g2d.drawString(nameToUse, nameX, nameY);
            }
            // Restoring the transform keeps the rotation from affecting whatever the caller paints
            // next.
            g2d.setTransform(oldTransform);
        }
	}
	/**
	 * Rebuilds the popup for every used module by removing and re-adding its items, which also
	 * reapplies the model's current choices through updatePin.
	 */
	public void revalidate() {
		for (int i = 0; i < model.getNumberOfUsedModules(); i++) {
			moduleRemoved(model.getUsedModuleName(i));
			moduleAdded(model.getUsedModuleName(i));
		}
	}
	public void scale(double diff, FontMetrics fm) {
		// Grows by 1+diff and shrinks by 1/(1-diff), so opposite steps cancel. For example, diff
		// 0.5 gives 1.5 and diff -0.5 gives 1/1.5, taking a length of 30 to 45 and back to 30.
		double multiply = (diff>=0? 1 + diff: 1/(1-diff));
		this.pinLength = (int)Math.round(multiply * this.pinLength);
		// The gap is scaled from the constant, so it reflects only the latest factor. pinLength
		// and the short side compound from their current values, with rounding at each step.
		this.textPinGap = (int)Math.round(TEXT_PIN_GAP * multiply );
		this.textWidth = fm.stringWidth(nameToUse);
		if(this.isHorizontal){
			this.preferredSize.height = (int)Math.round(multiply * this.preferredSize.height);
			this.preferredSize.width = this.textWidth + this.textPinGap + this.pinLength;
		}else{
			this.preferredSize.height = this.textWidth + this.textPinGap + this.pinLength;
			this.preferredSize.width = (int)Math.round(multiply * this.preferredSize.width);
		}
	}
	public void updatePin(FontMetrics fm) {
		// Re-reads the pin index first, because the model's pin name for this position can change.
		String name = model.getPinNameForPackageIndex(packageIndex);
		pinIndex = model.getPinIndex(name);
		int usedModuleIndex = model.getSelectedModuleIndex(pinIndex);
		boolean oneSelected = false;
		selectedItem = null;
		for (int i = 0; i < popup.getComponentCount(); i++) {
			PinCheckBoxMenuItem menu = (PinCheckBoxMenuItem)popup.getComponent(i);
			int moduleIndex = model.getUsedModuleIndex(menu.moduleName);
			boolean isSelected = model.isSelectedUsedModules(pinIndex, moduleIndex, menu.pinName);
			menu.setSelected(false);
			if(isSelected){
				popup.setSelected(menu);
				menu.setSelected(true);
				selectedItem = menu;
			}
			oneSelected = oneSelected || isSelected;
			// An item is enabled when another module already holds this pin, or when the model
			// says the function is clickable.
			menu.setEnabled((usedModuleIndex != -1
						&&  usedModuleIndex != moduleIndex)
						||	model.isClickable(pinIndex, moduleIndex, menu.pinName));
		}
		// Without this, the ButtonGroup keeps its last choice, so it must be cleared when the
		// model selects nothing.
		if(!oneSelected){
			popUpGroup.clearSelection();
		}
		// A used name gives green, or light grey when locked. An unused named pin is grey with no
		// items and blue with some. An NC position keeps its current colours.
		nameToUse = model.getUsedPinNameForPackageIndex(packageIndex);
		if(nameToUse == null){
			nameToUse = model.getPinNameForPackageIndex(packageIndex);
			if(nameToUse == null){
				nameToUse = "NC";
			}else{
				if(popup.getComponentCount() == 0){
					setPinTextColor(COLOR_NO_FUNCTIONALITY_PIN_TEXT);
					setBackground(COLOR_NO_FUNCTIONALITY_PIN);
				}else{
					setPinTextColor(COLOR_USABLE_PIN_TEXT);
					setBackground(COLOR_USABLE_PIN);
				}
			}
		}else{
			if(!model.isPinLockedFromPackageIndex(packageIndex)){
				setBackground(COLOR_USED_PIN);
			}else {
				setBackground(COLOR_LOCKED_PIN);
			}
			setPinTextColor(COLOR_USED_PIN_TEXT);
		}
		// The name is remeasured and the long side of the size recomputed only when font metrics
		// are given.
		if(fm != null){
			this.textWidth = fm.stringWidth(nameToUse);
			if(isHorizontal){
				preferredSize.width = this.textWidth + this.textPinGap + this.pinLength;
			}else{
				preferredSize.height = this.textWidth + this.textPinGap + this.pinLength;
			}
		}
	}
	Color getBackground() {
		return background;
	}
	public void setBackground(Color background) {
		this.background = background;
	}
}
