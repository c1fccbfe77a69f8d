package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

/**
 * Base of every mode viewer. Subclasses lay out their components in the content panel returned by
 * getIt() and then call relayout(), which puts the status lines (alerts, modules used and modules
 * using this one) above that content. Changes made by the user are sent to the registered
 * ViewerEventListeners through fireViewerEvent.
 */
public class ModeContainer extends JPanel {

    /**
     * One event instance is reused by fireViewerEvent, so listeners must copy any fields they
     * need to keep.
     */
    private ViewerEvent changeEvent = new ViewerEvent(this);
    /**
     * Set by subclasses while they update their components from code; no viewer event is sent
     * while it is true.
     */
    protected boolean stopFire = false;
    private EventListenerList eventListenerList = new EventListenerList();
    private final JPanel contentPanel;
    private final JPanel statusPanel;
    private final JLabel alertLabel = new JLabel();
    private final JLabel usingModuleLabel = new JLabel();
    private final JLabel usedByModuleLabel = new JLabel();
    private boolean locked;
    private String lockMessage;
    private List<Initializer> initializers;
    /**
     * Stays -1 until setSelectedInitializer is called. The value is not checked against the
     * initializers list.
     */
    private int selectedInitializer = -1;

    public ModeContainer() {
        this(true);
    }

    public ModeContainer(boolean isDoubleBuffered) {
        super(new BorderLayout(), isDoubleBuffered);
        contentPanel = new JPanel(isDoubleBuffered);
        statusPanel = new JPanel();
        statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.Y_AXIS));
        statusPanel.setOpaque(false);
        statusPanel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        alertLabel.setForeground(Color.RED);
        alertLabel.setVisible(false);
        usingModuleLabel.setVisible(false);
        usedByModuleLabel.setVisible(false);
        statusPanel.add(alertLabel);
        statusPanel.add(usingModuleLabel);
        statusPanel.add(usedByModuleLabel);
        // If the key holds no Color, this is null, and both panels then take their parent's
        // background.
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        setBackground(color);
        contentPanel.setBackground(color);
    }

    /**
     * @return the panel that holds the subclass's own components
     */
    protected JPanel getIt() {
        return contentPanel;
    }

    /**
     * Puts the status lines and the content panel in place; called by subclasses once their
     * components are built.
     */
    protected void relayout() {
        // Removing everything first means repeated calls leave exactly the two panels; anything
        // added directly to this container is dropped.
        removeAll();
        add(statusPanel, BorderLayout.NORTH);
        add(contentPanel, BorderLayout.CENTER);
        // The children changed, possibly after the container was shown, so layout and painting
        // must be redone.
        revalidate();
        repaint();
    }

    public void addViewerListener(ViewerEventListener l) {
        eventListenerList.add(ViewerEventListener.class, l);
    }

    public void removeViewerListener(ViewerEventListener l) {
        eventListenerList.remove(ViewerEventListener.class, l);
    }

    /**
     * Releases listeners and the shared event; the viewer is not meant to be used afterwards.
     */
    protected void cleanUp() {
        // After this, fireViewerEvent does nothing, but addViewerListener and removeViewerListener
        // would throw NullPointerException.
        changeEvent = null;
        eventListenerList = null;
        initializers = null;
    }

    protected void fireViewerEvent(String type, String property, Object value) {
        // Besides stopFire, the null checks make firing after cleanUp() return quietly instead of
        // throwing NullPointerException.
        if (stopFire || eventListenerList == null || changeEvent == null) {
            return;
        }
        Object[] listeners = eventListenerList.getListeners(ViewerEventListener.class);
        changeEvent.setType(type);
        changeEvent.setProperty(property);
        changeEvent.setValue(value);
        for (int i = 0; i < listeners.length; i++) {
            ((ViewerEventListener) listeners[i]).viewerChanged(changeEvent);
        }
    }

    protected void fireViewerEvent(ViewerEvent ve) {
        // The caller supplies the event, so the shared changeEvent is not needed and is not
        // checked here.
        if (stopFire || eventListenerList == null) {
            return;
        }
        Object[] listeners = eventListenerList.getListeners(ViewerEventListener.class);
        for (int i = 0; i < listeners.length; i++) {
            ((ViewerEventListener) listeners[i]).viewerChanged(ve);
        }
    }

    public List<Initializer> getInitializers() {
        return initializers;
    }

    public void setInitializers(List<Initializer> initializers) {
        this.initializers = initializers;
    }

    public int getSelectedInitializer() {
        return selectedInitializer;
    }

    public void setSelectedInitializer(int selectedInitializer) {
        this.selectedInitializer = selectedInitializer;
    }

    /**
     * Shows one alert line; null hides it.
     */
    public void setAlertLabel(String text) {
        setAlertLabel(text, null);
    }

    /**
     * Shows an alert line with a tooltip that can hold the details; a null text hides it.
     */
    public void setAlertLabel(String text, String tooltip) {
        setStatus(alertLabel, text);
        // The tooltip is cleared with the text so a hidden alert keeps no old details. An empty
        // text hides the label but still sets the tooltip.
        alertLabel.setToolTipText(text == null ? null : tooltip);
    }

    /**
     * Shows the modules this mode uses, given as "name is using:$first$second$"; null hides it.
     */
    public void setUsingModuleLabel(String text) {
        setStatus(usingModuleLabel, text);
    }

    /**
     * Shows the modules using this mode, given as "name is used in:$first$second$"; null hides it.
     */
    public void setUsedByModuleLabel(String text) {
        setStatus(usedByModuleLabel, text);
    }

    public void enableLockOverlay(boolean lock) {
        enableLockOverlay(lock, null);
    }

    /**
     * Locks or unlocks the viewer. While locked its components are disabled and the host shows the
     * lock message over it.
     */
    public void enableLockOverlay(boolean lock, String message) {
        this.locked = lock;
        // The message is dropped on unlock, so getLockMessage() returns null whenever the viewer
        // is unlocked.
        this.lockMessage = lock ? message : null;
        contentPanel.setEnabled(!lock);
        // Old and new values always differ, so listeners are notified on every call, even when the
        // lock state did not change.
        firePropertyChange("locked", !lock, lock);
        repaint();
    }

    public boolean isLocked() {
        return locked;
    }

    public String getLockMessage() {
        return lockMessage;
    }

    private void setStatus(JLabel label, String text) {
        // An empty string is treated like null and hides the line.
        if (text == null || text.isEmpty()) {
            label.setText(null);
            label.setVisible(false);
        } else {
            if (text.contains("$")) {
                // "$" separates the entries of a list: "A is using:$B$C$" becomes three lines.
                String html = text.endsWith("$") ? text.substring(0, text.length() - 1) : text;
                // "A is using:$B$C$" gives "<html>A is
                // using:<br>&nbsp;&nbsp;B<br>&nbsp;&nbsp;C</html>"; the trailing "$" was cut so no
                // empty last line appears.
                label.setText("<html>" + html.replace("$", "<br>&nbsp;&nbsp;") + "</html>");
            } else {
                label.setText(text);
            }
            label.setVisible(true);
        }
        // Showing or hiding a label changes the status panel's height.
        statusPanel.revalidate();
        statusPanel.repaint();
    }
}
