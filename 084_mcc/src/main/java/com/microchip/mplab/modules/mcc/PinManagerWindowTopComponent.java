/*
 * Shows one Swing component, the pin manager content, inside a NetBeans window that docks into the
 * "properties" mode. Callers get the shared window from findInstance, which prefers the object the
 * window manager has registered under PREFERRED_ID. They then install content with setViewPort and
 * show the window with openByUs. closeByUs removes the content and closes the window. The
 * closedByUs flag is true only while closeByUs runs, which lets componentClosed handle the two
 * kinds of close differently. On any other close the window docks back and reopens. On a closeByUs
 * close the static instance is dropped, so the next getDefault builds a new window.
 */
package com.microchip.mplab.modules.mcc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.UIManager;

import org.openide.util.NbBundle;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Top component with pin manager content
 */
@TopComponent.Description(preferredID = "PinManagerWindowTopComponent", persistenceType = TopComponent.PERSISTENCE_NEVER)
public class PinManagerWindowTopComponent extends TopComponent {
    
    /**
     * Created lazily by getDefault and adopted by readProperties if still null. It is set back to
     * null when componentClosed runs during closeByUs.
     */
    private static PinManagerWindowTopComponent instance;
    
    private static final String PREFERRED_ID = "PinManagerWindowTopComponent";
    /**
     * Content from the last setViewPort call. It is null before the first call and after
     * closeByUs.
     */
    private Component lastComponent;
    /**
     * True only for the duration of closeByUs, so that componentClosed can tell that close apart
     * from any other.
     */
    private boolean closedByUs;
    private boolean openByUs;
    
    public PinManagerWindowTopComponent() {
        setName(NbBundle.getMessage(PinManagerWindowTopComponent.class, "CTL_PinManagerWindowTopComponent"));
        setToolTipText(NbBundle.getMessage(PinManagerWindowTopComponent.class, "HINT_PinManagerWindowTopComponent"));
        
        // These two client properties are read by the NetBeans window system. The first keeps this
        // non-persistent window in the window model after it closes, and the second disables its
        // close control.
        putClientProperty("KeepNonPersistentTCInModelWhenClosed", true);
        putClientProperty("netbeans.winsys.tc.closing_disabled", Boolean.TRUE);
        
    }
    
    /**
     * Each call resets the layout to BorderLayout and adds the panel at CENTER. Earlier children
     * are not removed here; closeByUs is what clears them. The colour under the UI key
     * "PCG.backgroundColor" is applied to both the panel and this window.
     */
    public void setViewPort(Component panel) {
        initComponents();
        // retain the content
        lastComponent = panel;
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        panel.setBackground(color);
        setBackground(color); 
        add(panel, BorderLayout.CENTER);
        
    }
    
    /**
     * Falls back to this window itself when no content has been installed, so the result is never
     * null.
     */
    public Component getPinManagerComponent() {
        if (lastComponent == null) {
            return this;
        } else {
            return lastComponent;
        }
    }
    
    private void initComponents() {
        // Clearing the preferred size lets it be computed from the layout and its children.
        setPreferredSize(null);
        setLayout(new java.awt.BorderLayout());
    }
    
    /**
     * Gets default instance. Do not use directly: reserved for *.settings files only,
     * i.e. deserialization routines; otherwise you could get a non-deserialized instance.
     * To obtain the singleton instance, use {@link #findInstance}.
     */
    @TopComponent.Registration(mode = "properties", openAtStartup = false)
    public static synchronized PinManagerWindowTopComponent getDefault() {
        // The check-then-create runs under the class lock, because the method is static
        // synchronized.
        if (instance == null) {
            instance = new PinManagerWindowTopComponent();
        }
        return instance;
    }
    
    /**
     * Obtain the PinManagerWindowTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized PinManagerWindowTopComponent findInstance() {
        // Falls back to getDefault in two cases, logging a warning to "MCCLog" each time: the ID
        // is not registered, or the ID belongs to a window of another class.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger("MCCLog").warning("Cannot find PinManagerWindowTopComponent component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof PinManagerWindowTopComponent) {
            return (PinManagerWindowTopComponent) win;
        }
        Logger.getLogger("MCCLog").warning("There seem to be multiple components with the 'PinManagerWindowTopComponent' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }
    
    /**
     * The content is removed before close(), and close() triggers componentClosed while the flag
     * is still true. As a result, that callback drops the static instance instead of reopening the
     * window. The flag is cleared afterwards.
     */
    public void closeByUs() {
        closedByUs = true;
        if (lastComponent != null) {
            remove(lastComponent);
        }
        lastComponent = null;
        removeAll();
        close();
        closedByUs = false;
    }
    
    public void openByUs() {
        openByUs = true;
        // When the "properties" mode exists, the window is docked there. Otherwise open() still
        // runs and the window system picks the place.
        Mode m = WindowManager.getDefault().findMode("properties");
        if (m != null) {
            m.dockInto(this);
        }
        open();
        openByUs = false;
        
    }
    
    @Override
    public int getPersistenceType() {
        // Agrees with the PERSISTENCE_NEVER given in the class annotation, so no window state is
        // saved between sessions.
        return TopComponent.PERSISTENCE_NEVER;
    }
    
    @Override
    public void componentOpened() {
    }
    
    @Override
    public void componentClosed() {
        // if somebody else (ie: the user) is closing us, dock back into the
        // properties mode and reopen; if we are closing it, drop the instance.
        if (!closedByUs) {
           
            Mode m = WindowManager.getDefault().findMode("properties");
            if (m != null) {           
                m.dockInto(this);
            }           
            // This runs whether or not the mode was found, so a close from elsewhere always ends
            // with the window open again.
            open();
        } else if (instance != null) {
            instance.removeAll();
            instance = null;
        }
    }
    
    void writeProperties(Properties p) {
        // Only a version entry is written; readPropertiesImpl reads nothing back.
        p.setProperty("version", "1.0");
        
    }
    
    Object readProperties(Properties p) {
        // A deserialized object becomes the shared instance only if none exists yet; otherwise the
        // existing one is returned.
        if (instance == null) {
            instance = this;
        }
        instance.readPropertiesImpl(p);
        return instance;
    }
    
    private void readPropertiesImpl(Properties p) {
    }
    
    @Override
    protected String preferredID() {
        // This is the same ID that findInstance searches for.
        return PREFERRED_ID;
    }
    
}
