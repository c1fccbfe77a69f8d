/*
 * Declares a NetBeans window component for watches with its name and ID constants and per-instance
 * state, but no methods.
 */
package com.microchip.mplab.debugger.mdb.ui;

import javax.swing.JComponent;

import org.netbeans.modules.debugger.ui.views.ViewModelListener;
import org.openide.windows.TopComponent;

public class WatchesView extends TopComponent {
    
    public static final String WATCHES_VIEW_NAME = "WatchesView"; 
    public static final String PREFERRED_ID = "watchesView";
    
    private String name;
    private transient int num;              // number of instance of this component
	
    /**
     * Transient fields are skipped by Java serialization, leaving only name persisted.
     */
    private transient JComponent contentComponent;
    private transient ViewModelListener viewModelListener;
    private transient String displayNameResource;
    private transient String toolTipResource;
}
