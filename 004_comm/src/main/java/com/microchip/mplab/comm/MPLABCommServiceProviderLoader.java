package com.microchip.mplab.comm;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.openide.util.Lookup;

/**
 * Singleton that finds installed communication providers through the NetBeans default Lookup. Each
 * query re-runs the lookup and overwrites the cached fields, so the deprecated index-based calls
 * see whatever the last query found.
 */
public class MPLABCommServiceProviderLoader 
{
    private static MPLABCommServiceProviderLoader   csThisLoader = null;
    
    private Lookup                                                  cServicesLookup;
    private Lookup.Template<MPLABCommServiceProviderInterface>      cServicesTemplate;
    private Lookup.Result<MPLABCommServiceProviderInterface>        cServicesResults;
    private Collection<? extends MPLABCommServiceProviderInterface> cServices;
    private int                                                     cProviderCount;

    private String [] cProviderNameList = null;
    private Map<Integer, MPLABCommServiceProviderInterface> cProvidersMap = null;
    
    private MPLABCommServiceProviderLoader()
    {
    }
    
    /** Get the one and only instance of this class.  If one is not found,
     *  create one.
     * 
     * @return  One and only Provider Loader object
     */
    public static synchronized MPLABCommServiceProviderLoader getInstance() {
        // Creation is lazy and guarded by the synchronized method, so concurrent first calls still
        // build only one loader.
        if (csThisLoader == null) {
            csThisLoader = new MPLABCommServiceProviderLoader();
        }
        return csThisLoader;
    }
    
    /** Get the map of MPLABCommServiceProviderInterface objects  Each object represents 
     *  an installed MPLAB X Communication Provider
     * 
     * @return  Map of MPLABCommServiceProviderInterface objects.  The map is empty if NO 
     *          providers are installed
     */
    public Map<Integer, MPLABCommServiceProviderInterface> getProviderObjectMap() {

        // A new map is built on every call, so a map handed out earlier is never altered by a
        // later scan.
        cProvidersMap = new HashMap<>();
       
        cServicesLookup = Lookup.getDefault();
        cServicesTemplate = new Lookup.Template<>(MPLABCommServiceProviderInterface.class);
        cServicesResults = cServicesLookup.lookup(cServicesTemplate);
        cServices = cServicesResults.allInstances();
                
        cProviderCount = 0;
        // Keys follow the lookup's iteration order starting at zero, e.g. three providers get keys
        // 0, 1 and 2.
        for (MPLABCommServiceProviderInterface mspi : cServices) {
            cProvidersMap.put(cProviderCount, mspi);
            cProviderCount++;
        }
        return cProvidersMap;
    }
    
    /** Get a list of providers that are installed 
     *  Deprecated, use getProviderObjectMap()
     * 
     * @return  String [] of installed provider names. Null is returned if NO 
     *          providers are installed
     */
    @Deprecated
    public String [] getProviderList() 
    {
        cServicesLookup = Lookup.getDefault();
        cServicesTemplate = new Lookup.Template<>(MPLABCommServiceProviderInterface.class);
        cServicesResults = cServicesLookup.lookup(cServicesTemplate);
        cServices = cServicesResults.allInstances();
                
        // The collection is walked once to count and once to fill the array, so its order must
        // stay the same between the two passes.
        cProviderCount = 0;
        for (MPLABCommServiceProviderInterface mspi : cServices) {
            cProviderCount++;
        }
        
        if (cProviderCount > 0)
        {
            cProviderNameList = new String[cProviderCount];
            
            int cnt = 0;
            
            for (MPLABCommServiceProviderInterface mspi : cServices) {
                cProviderNameList[cnt] = mspi.GetProviderName();
                cnt++;
            }
        }
        else
        {
            // No providers gives null, not an empty array, so callers must check for null.
            cProviderNameList = null;
        }
        
        return cProviderNameList;
    }
    

    /** Get the MPLABCommServiceProviderInterface object for a specified provider. The cProviderNameList
     *  list of providers is assumed to match the installed providers in the module lookup.
     * 
     * @param index The nth provider in the list
     * @return  Specified MPLABCommServiceProviderInterface, or null for a bad index
     */
    @Deprecated
    public MPLABCommServiceProviderInterface getProviderObject(int index) 
    {
        MPLABCommServiceProviderInterface     mSPI = null;
        int cnt;
        
        // cProviderCount and cServices come from the last of getProviderObjectMap or
        // getProviderList. Before either runs the count is zero, so every index returns null.
        if (index < 0 || index >= cProviderCount)
        {
            // bad provider index
        }
        else
        {
            cnt = 0;
            // This is a linear walk because the collection has no indexed access, so the result
            // matches the name list only if the lookup order has not changed.
            for (MPLABCommServiceProviderInterface mspi : cServices) {
                if (cnt == index)
                {
                    mSPI = mspi;
                    break;
                }
                cnt++;
            }
        }
        return mSPI;
    }
    
}
