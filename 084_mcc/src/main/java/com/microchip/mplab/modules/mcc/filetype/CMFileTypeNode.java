/*
 * Explorer node for MCC configuration files, shown as "MCC Configuration". Its preferred action,
 * run for example on a double click, opens the configuration through CMOpenActionPerformed.
 */
package com.microchip.mplab.modules.mcc.filetype;

import com.microchip.mplab.modules.mcc.CMOpenActionPerformed;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

import org.openide.loaders.DataNode;
import org.openide.loaders.DataObject;
import org.openide.nodes.Children;
import org.openide.util.Lookup;

public class CMFileTypeNode extends DataNode {
    
    public CMFileTypeNode(DataObject obj, Children ch, Lookup lookup) {
        super(obj, ch, lookup);
        this.setDisplayName("MCC Configuration");
    }
    
    @Override
    public Action getPreferredAction() {
        // A new action object is returned on every call; it keeps no state.
        return new ActionImpl();
    }
    
    /**
     * Minimal Action that is always enabled. getValue returns null for every key, so there is no
     * name or icon. Calls to setEnabled, putValue and the listener methods are ignored, so it
     * never fires property changes.
     */
    private static class ActionImpl implements Action {
        
        public ActionImpl() {
        }
        
        @Override
        public void actionPerformed(final ActionEvent ae) {
            new CMOpenActionPerformed().actionPerformed(ae);
        }
        
        @Override
        public void addPropertyChangeListener(final PropertyChangeListener listener) {
        }
        
        @Override
        public Object getValue(final String key) {
            return (null);
        }
        
        @Override
        public boolean isEnabled() {
            return (true);
        }
        
        @Override
        public void setEnabled(final boolean enabled) {
        }
        
        @Override
        public void putValue(final String key, final Object value) {
        }
        
        @Override
        public void removePropertyChangeListener(final PropertyChangeListener listener) {
        }
    }
    
}
