/*
 * Lets the NetBeans debugger properties store save and restore watches. write records a watch's
 * expression, watch view and display format under three keys, and read rebuilds the watch through
 * MdbWatchManager from those same keys. Both sides must agree on the key names "expression",
 * "watchView" and "watchFormat".
 */
package com.microchip.mplab.debugger.mdb.ui;

import com.microchip.mplab.debugger.mdb.MdbWatchManager;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;

import org.netbeans.api.debugger.Properties;
import org.netbeans.api.debugger.Watch;

/**
 * Creates Watch instances from given properties set.
 */ 
public class WatchesReader implements Properties.Reader {
    
    public WatchesReader () {}
    
    /**
     * Only Watch objects are handled, so read and write ignore every other type.
     */
    public String[] getSupportedClassNames () {
        return new String[] { Watch.class.getName() };
    }
    
    /**
     * Returns null when the type is not Watch or no MdbWatchManager is available; missing keys
     * fall back to a null expression, view 0 and the default format value.
     */
    public Object read (String typeID, Properties properties) {
        if (typeID.equals(Watch.class.getName())) {
            
            MdbWatchManager mdbWatchMgr = MdbWatchManager.getDefault();
			if (mdbWatchMgr == null) {
				return (null);
			}
            Watch newWatch = MdbWatchManager.getDefault().restoreWatch (properties.getString("expression", null), properties.getInt("watchView", 0), properties);
            if (newWatch != null) {
				// Applies the stored format only when the manager actually restored a watch.
				mdbWatchMgr.setDisplayFormat(newWatch, CommonEnumerations.eNumericFormat.get( properties.getString("watchFormat", CommonEnumerations.eNumericFormat.eFmtDefault.value()) ) ); 
			}
            return newWatch;					
        }
        return null;
    }
    
    public void write (Object object, Properties properties) {
        if (object instanceof Watch) {
            Watch w = (Watch) object;
            int view = MdbWatchManager.getDefault().getWatchView(w);
        	String displayFormat = MdbWatchManager.getDefault().getDisplayFormat(w).value();
            
            properties.setString("expression", w.getExpression ());
            properties.setInt("watchView", view);
            properties.setString("watchFormat", displayFormat);
            // Registers this properties set with the manager for the watch after the three values
            // are saved.
            MdbWatchManager.getDefault().setPropertyProvider(w, properties);
        }
    }
}
