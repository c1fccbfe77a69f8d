package com.microchip.mplab.mdbcore.assemblies;

/**
 * Provide access to an {@link Assembly}
 *
 */
public interface AssemblyProvider {
    /**
     * @return the assembly or null
     */
    public Assembly getAssembly();

    /**
     * Get an assembly or a response from a  temporary assembly
     * @param response to get from temporary assembly
     * @return active assembly, new assembly or response from temporary assembly of this class
     */
    public Assembly getAssembly(String response);

    /**
     * Get temporary assembly (create one to serve if one does not exist)
     * @param response to get when the temporary assembly does not yet exist or after
     * @return response from  temporary assembly
     */
    public Assembly getTemporaryAssembly(String response);

    /**
     * Get rid of any temporary assemblies
     */
    public void disposeTemporaryAssemblies();
}
