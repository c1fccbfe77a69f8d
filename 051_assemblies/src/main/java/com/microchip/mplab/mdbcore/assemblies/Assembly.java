/*
 * Defines an object that combines a device description, debug tool, compiler, per-ID properties
 * and tool pack data, and that is also a NetBeans Lookup, its own Lookup.Provider and an
 * observable Subject. Callers read and change these values through the accessors, register for
 * property changes, and release components through Dismiss(Party). Every method except
 * GetCompilerMode is abstract, so all behavior comes from a subclass such as MCAssembly.
 */
package com.microchip.mplab.mdbcore.assemblies;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.mdbcore.MessageMediator.SuppressibleMessageMemo;
import com.microchip.mplab.util.observers.Subject;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.openide.util.Lookup;

public abstract class Assembly extends Lookup implements Lookup.Provider, Subject {

    @Deprecated
    public abstract void SetHeader(String name);

    public abstract void SetPluginBoard(String name);

    public abstract String GetPluginBoardName();

    public abstract String GetDirectory();

    public abstract String getDirectoryWithNoValidation();
    
    public abstract String GetHeaderName();

    public abstract String GetDeviceName();

    public abstract String GetToolName();

    public abstract String GetToolID();

    public abstract List<String> GetAllPIDs();

    public abstract String GetToolClass();
    
    public abstract String GetToolFlavor();
    
    public abstract boolean isToolFlavor(String flavor);

    public abstract Properties GetToolProperties();

    public abstract Properties GetProperties(String id);

    public abstract Properties GetPrivateProperties(String id);

    public abstract SuppressibleMessageMemo GetSuppressibleMessageMemo();

    public abstract void AddPropertyChangeListener(PropertyChangeListener l);

    public abstract void RemovePropertyChangeListener(PropertyChangeListener l);

    public abstract String GetCompiler();

    public abstract String GetCompilerVersion();

    /**
     * Default for subclasses that keep no mode, so it is always empty here; MCAssembly overrides
     * it to return the mode set by its three-argument SetCompiler.
     */
    public Optional<String> GetCompilerMode() {
        return Optional.empty();
    }

    public abstract xPIC GetDevice();

    public abstract void Dismiss(Party party);

    public abstract void SetAllPIDs(List<String> listOfAllPIDs);

    public abstract void SetPackDeviceInfo(Device packDeviceInfo);

    public abstract Device GetPackDeviceInfo();

    public abstract void SetToolPackRelease(ToolPackRelease toolPackRelease);

    public abstract ToolPackRelease GetToolPackRelease();

    /**
     * In MCAssembly this is true only when a party is cached under exactly this class, and unlike
     * lookup it never creates one.
     */
    public abstract <T> boolean hasA(final Class<T> type);

    /**
     * MCAssembly.SetTool passes TOOL_CHANGE to its observers after it has updated the tool fields.
     */
    public static enum EVENTS {
        TOOL_CHANGE
    }
}
