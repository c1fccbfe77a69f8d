/*
 * Declares the abstract contract for a device session that callers query for its directory,
 * device, header, plugin board, tool, compiler, message memo and keyed property sets. Because it
 * extends the NetBeans Lookup and is its own Lookup.Provider, callers can also ask it for service
 * objects by class, and as a Subject it can notify observers.
 */
package com.microchip.mplab.mdbcore.assemblies;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.MessageMediator.SuppressibleMessageMemo;
import com.microchip.mplab.util.observers.Subject;

import java.beans.PropertyChangeListener;
import java.util.Properties;

import org.openide.util.Lookup;

public abstract class Assembly  extends Lookup implements Lookup.Provider, Subject{
    /**
     * TOOL_CHANGE is the only constant and serves as the event value passed to observers.
     */
    public enum EVENTS {TOOL_CHANGE}
    public abstract String GetDirectory();
    public abstract String getDirectoryWithNoValidation();
    public abstract String GetHeaderName();
    public abstract String GetPluginBoardName();
    public abstract String GetDeviceName();
    public abstract String GetToolName();
    public abstract String GetToolID();
    public abstract String GetToolClass();
    public abstract String GetToolFlavor();
    public abstract Properties GetToolProperties();
    public abstract Properties GetProperties(String id);
    public abstract SuppressibleMessageMemo GetSuppressibleMessageMemo();
    public abstract void AddPropertyChangeListener(PropertyChangeListener l);
    public abstract void RemovePropertyChangeListener(PropertyChangeListener l);
    public abstract String GetCompiler();
    public abstract String GetCompilerVersion();
    
    public abstract xPIC GetDevice();

    /**
     * Releases one engaged Party from this assembly.
     */
    public abstract void Dismiss(Party party);
    public abstract void SetHeader(final String name);
    public abstract void SetPluginBoard(final String name);
}
