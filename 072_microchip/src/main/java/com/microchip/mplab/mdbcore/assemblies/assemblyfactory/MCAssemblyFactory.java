/*
 * Builds an MCAssembly for a device name and forwards each later change (directory, tool, tool
 * properties, property sets, message memo, compiler) straight to it. Every method after Create
 * casts its Assembly argument to MCAssembly, so only assemblies from Create may be passed in; any
 * other Assembly type throws ClassCastException.
 */
package com.microchip.mplab.mdbcore.assemblies.assemblyfactory;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.SuppressibleMessageMemo;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.assemblies.assembly.MCAssembly;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.openide.util.Exceptions;

/**
 * Assembly factory, builds new MCAssembly objects and forwards changes to them
 */

public final class MCAssemblyFactory implements AssemblyFactory {

    @Override
    public Assembly Create(String device) {
        // Starts as null, so a failed constructor leaves null to be returned.
        Assembly asm = null;
        try {
            MPLABLogger.mplog.log(Level.FINEST, String.format("Creating Assembly for %s", device));

            asm = new MCAssembly(device);
        } catch (PartyException ex) {
            // A PartyException is logged and its stack trace reported instead of rethrown, so
            // callers get null, not an exception.
            MPLABLogger.mplog.log(Level.SEVERE,"Failed to create Assembly",ex);
            Exceptions.printStackTrace(ex);
        }

        // Callers must check for null here; passing that null to Destroy or any setter throws
        // NullPointerException at the cast call.
        return asm;
    }

    @Override
    public void Destroy(Assembly asm) {
        ((MCAssembly) asm).Destroy();
    }

    @Override
    public void ChangeDirectory(Assembly asm, String path) {
        ((MCAssembly) asm).SetDirectory(path);
    }

    @Override
    public void ChangeTool(Assembly asm, String longName, String toolclass, String shortName, String serialNum) {
        ((MCAssembly) asm).SetTool(longName, toolclass, shortName, serialNum);
    }

    @Override
    public void SetToolProperties(Assembly asm, Properties props) {
        ((MCAssembly) asm).SetToolProperties(props);
    }

    @Override
    public void PutProperties(Assembly asm, String key, Properties props) {
        ((MCAssembly) asm).PutProperties(key, props);
    }

    @Override
    public void PutProperties(Assembly asm, Map<String, Properties> props) {
        ((MCAssembly) asm).PutProperties(props);
    }

    @Override
    public void SetSuppressibleMessageMemo(Assembly asm, SuppressibleMessageMemo m) {
        ((MCAssembly) asm).SetSuppressibleMessageMemo(m);
    }

    @Override
    public void ChangeCompiler(Assembly asm, String type, String family) {
        ((MCAssembly) asm).SetCompiler(type, family);
    }
}
