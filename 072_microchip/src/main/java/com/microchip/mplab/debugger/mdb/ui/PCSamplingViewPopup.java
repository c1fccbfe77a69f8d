/*
 * Attaches a right-click menu to the view's JXTable. The constructor registers a PopupListener on
 * the table, and each popup rebuilds the menu with Clear and ReLoad items and shows it at the
 * click point. Clear asks the view to clear the table, and ReLoad asks it to refill it. If the
 * constructor hits a NoClassDefFoundError, it stops early and the table may never get the
 * listener.
 */
package com.microchip.mplab.debugger.mdb.ui;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jdesktop.swingx.JXTable;
import org.openide.awt.MouseUtils;
import org.openide.util.NbBundle;

class PCSamplingViewPopup {
    
    private PCSamplingViewTopComponent m_View;
    
    private JXTable m_Table;
    
    private JPopupMenu pop;
    private PopupListener listener;
    private CloseListener closeL;
    
    public PCSamplingViewPopup(PCSamplingViewTopComponent view) {
        m_View = view;
        pop = new JPopupMenu();
        try {
                listener = new PopupListener();
                if (view instanceof PCSamplingViewTopComponent) {
                    m_Table = view.getJXTable();
                    // A null table fails this instanceof test, so no listener is attached.
                    if (m_Table instanceof JXTable) {
                        m_Table.addMouseListener(listener);
                    }                    
                }
                closeL = new CloseListener();  
        } catch (NoClassDefFoundError e) {
            e.fillInStackTrace();
        }
    }
    
    private class CloseListener implements PropertyChangeListener { 
        
       public CloseListener(){
       }
        
        public void propertyChange(PropertyChangeEvent evt) {
            if ("close".equals(evt.getPropertyName())) {

            }
        }
    }
    

    class PopupListener extends MouseUtils.PopupMouseAdapter {
        protected void showPopup(MouseEvent e) {
            if (!(pop instanceof JPopupMenu)) { 
                pop = new JPopupMenu();
            }
            // The menu is rebuilt on each popup, so items do not pile up across clicks.
            pop.removeAll();
            boolean bEnable = true;
            if (m_Table instanceof JXTable) {                
                JMenuItem mi = pop.add(new Clear());
                mi.setEnabled(bEnable);
                mi = pop.add(new ReLoad());
                mi.setEnabled(bEnable);                
                // The click coordinates are relative to the table, so the menu opens at the
                // pointer.
                pop.show(m_Table, e.getX(), e.getY());
            }
            
        }
        
    } // end: class PopupListener

    class Clear extends AbstractAction {
        public Clear() {
            super (NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingView_Context_Menu_Clear")); 
        }

        public void actionPerformed(ActionEvent e) {
            if (m_Table instanceof JXTable) {
                // Passes the same table the popup is attached to.
                m_View.clearView(m_Table);
            }
        }
    }
    
    private class ReLoad extends AbstractAction {
        public ReLoad() {
            super (NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingView_Context_Menu_ReLoad")); 
        }

        public void actionPerformed(ActionEvent e) {
            if (m_Table instanceof JXTable) {
                m_View.UpdateTable();
            }
 
        }
    }
    
    
}
