/*
 * Defines the operations that create and destroy assemblies for a device name and that change an
 * existing assembly's directory, tool, tool and keyed properties, message memo and compiler. Each
 * mutator takes the target assembly as its first argument instead of being a method on the
 * assembly.
 */
package com.microchip.mplab.mdbcore.assemblies;

import com.microchip.mplab.mdbcore.MessageMediator.SuppressibleMessageMemo;

import java.util.Map;
import java.util.Properties;

/**
 * Instances of this class operate on Assembly instances
 * and allow them to affect MDB wide changes.
 */
public interface AssemblyFactory {
    public Assembly Create(final String device);
    public void Destroy(Assembly assembly);

    public void ChangeDirectory(Assembly assembly, final String root);

    public void ChangeTool(
            Assembly assembly,
            final String name,
            final String tool_class,
            final String flavor,
            final String proxy);

    public void SetToolProperties(Assembly assembly, final Properties props);

    /**
     * Stores one property set under a single id.
     */
    public void PutProperties(Assembly assembly, final String id, final Properties props);

    /**
     * Passes a whole id-to-properties map in one call, as opposed to the single-id overload above.
     */
    public void PutProperties(Assembly assembly, final Map<String,Properties> id_onto_props);

    public void SetSuppressibleMessageMemo(Assembly assembly, SuppressibleMessageMemo memo);

    public void ChangeCompiler(Assembly assembly, final String name, final String version);
}
