/*
 * Abstract panel base for pin views. Subclasses must handle module additions, removals and view
 * refreshes, and may override the table-related getters, which return null here, as well as
 * packageChanged and sortingChanged, which do nothing. Listeners register through an
 * EventListenerList and receive ViewerEvents from either form of fireViewerEvent.
 */
package com.microchip.mplab.modules.pcg.core.ui.pin;

import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public abstract  class PinViewer extends JPanel {
	public static final String CELL_CLICKED = "cellClicked";
	public static final String FOCUS_PIN = "focusPin";
	public static final String PACKAGE_CHANGED = "packageChanged";
	public static final String REVERSE_PINS = "reverse";
	/**
	 * A single event object reused by every call of the three-argument fireViewerEvent, so
	 * listeners should read it during the call rather than keep it.
	 */
	ViewerEvent changeEvent = new ViewerEvent(this);
	EventListenerList eventListenerList = new EventListenerList();
	public PinViewer() {
		// A missing key yields null, which leaves the panel to take its background from its
		// parent.
		Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
		setBackground(color);
	}
	public void addViewerListener(ViewerEventListener l){
		eventListenerList.add(ViewerEventListener.class, l);
	}
	/**
	 * After this the listener list is null, so no further listeners may be added, removed or
	 * fired.
	 */
	public void cleanUp() {
		changeEvent = null;
		eventListenerList = null;
	}
	public JTableHeader getExtraPinTableHeader() {
		return null;
	}
	public JTableHeader getExtraPinTableHeader2() {
		return null;
	}
	public TableColumnModel getPinNamesColumnModel() {
		return null;
	}
	public TableCellRenderer getPinNamesRenderer() {
		return null;
	}
	public TableModel getPinNamesTableModel() {
		return null;
	}
	public JComponent getPinTableHeader() {
		return null;
	}
	public abstract void moduleAdded(String module);
	public abstract void moduleRemoved(String module);
	public void packageChanged(String newProcessor) {	}
	public void removeViewerListener(ViewerEventListener l){
		eventListenerList.remove(ViewerEventListener.class, l);
	}
	public void sortingChanged() {}
	public abstract void updateView();
	protected void fireViewerEvent(String type, String property, Object value){
		// getListeners returns a fresh array, so listeners added or removed during dispatch only
		// take effect on the next fire.
		Object[] listeners = eventListenerList.getListeners(ViewerEventListener.class);
		changeEvent.setType(type);
		changeEvent.setProperty(property);
		changeEvent.setValue(value);
		for (int i = 0; i < listeners.length; i++) {
			((ViewerEventListener)listeners[i]).viewerChanged(changeEvent);
		}
	}
	protected void fireViewerEvent(ViewerEvent ve){
		Object[] listeners = eventListenerList.getListeners(ViewerEventListener.class);
		for (int i = 0; i < listeners.length; i++) {
			((ViewerEventListener)listeners[i]).viewerChanged(ve);
		}
	}
}
