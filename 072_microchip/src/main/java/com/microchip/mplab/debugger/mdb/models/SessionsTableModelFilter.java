/*
 * Supplies the state, language and host-name cells of the debugger Sessions view for Session rows,
 * and keeps the state column live. getSessionState formats the current MdbDebugger state as
 * coloured HTML and, the first time it meets a given debugger, subscribes to that debugger's
 * "state" property. Each state change then notifies every registered ModelListener so the view
 * re-reads the SessionState column. The subscription is dropped when the debugger reports EXITED.
 */
package com.microchip.mplab.debugger.mdb.models;

import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbDebugger;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import org.netbeans.api.debugger.DebuggerEngine;
import org.netbeans.api.debugger.Session;
import org.netbeans.spi.debugger.DebuggerServiceRegistration;
import org.netbeans.spi.debugger.ui.Constants;
import org.netbeans.spi.viewmodel.ModelEvent;
import org.netbeans.spi.viewmodel.ModelListener;
import org.netbeans.spi.viewmodel.TableModel;
import org.netbeans.spi.viewmodel.TableModelFilter;
import org.netbeans.spi.viewmodel.UnknownTypeException;
import org.openide.util.NbBundle;

@DebuggerServiceRegistration(path = "SessionsView", types = TableModelFilter.class)
public class SessionsTableModelFilter
        implements TableModelFilter, Constants, PropertyChangeListener {


    /**
     * Notified on state changes; changed by addModelListener and removeModelListener, and copied
     * before iteration in fireTreeChanged.
     */
    private Vector<ModelListener> listeners = new Vector<ModelListener > ();
    /**
     * Debuggers this filter already listens to; weak keys let a finished debugger be collected
     * without an explicit removal here.
     */
    private final Set<Object> listenedTo = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    public SessionsTableModelFilter() {
    }

    /**
     * Answers only the three columns below for Session rows and throws UnknownTypeException for
     * anything else instead of asking the Original model.
     */
    @Override
    public Object getValueAt(TableModel Original, Object row, String columnID) throws
            UnknownTypeException {
        if(row instanceof Session) {
            if(columnID.equals("SessionState")) {
                return getSessionState((Session) row);
            }else if (columnID.equals("SessionLanguage")) {
                // The language column gets the Session object itself.
                return (Session)row;
            }else if (columnID.equals("SessionHostName")) {
                return BoldVariablesTableModelFilterFirst.toHTML(((Session)row).getLocationName(), true, false, Color.DARK_GRAY);
            }
        }
        throw new UnknownTypeException(row);
    }

    @Override
    public boolean isReadOnly(TableModel Original, Object row, String columnID) throws
        UnknownTypeException {
        if(row instanceof Session) {
            if(columnID.equals("SessionState")) {
                return true;
            }else if (columnID.equals("SessionLanguage")) {
                return false;
            } else if (columnID.equals("SessionHostName")) {
                return true;
            }
        }
        throw new UnknownTypeException(row);
    }


    /**
     * Returns the localized state label wrapped as HTML, light grey except black while RUNNING; an
     * unlisted state gives an empty label.
     */
    private String getSessionState(Session s) {
        String sessionState = "";
	DebuggerEngine e = s.getCurrentEngine();
        Color color = Color.LIGHT_GRAY;

        if(e == null)  // A Session is started, DebuggerEngine not yet:
            return NbBundle.getMessage(MCDebugger.class, "CTL_Debugger_State_Starting");
        
	MdbDebugger mdb = e.lookupFirst(null, MdbDebugger.class);

        // The add-then-register pair runs under the lock so two concurrent calls for the same
        // debugger cannot both subscribe; Set.add returning false means it is already subscribed.
        synchronized(this) {
            if(mdb != null && listenedTo.add(mdb)) {
                mdb.addPropertyChangeListener("state", this);
            }
        }
        if(mdb != null) {
            MCDebugger.State state = mdb.getState();
            switch (state) {
                case STARTING:
                    assert (state instanceof MCDebugger.State);
                    sessionState = NbBundle.getMessage(MCDebugger.class, "CTL_Debugger_State_Starting");
                    break;
                case LOADING:
                    sessionState = NbBundle.getMessage(MCDebugger.class, "CTL_Debugger_State_Loading");
                    break;
                case PROGRAMMING:
                    sessionState = NbBundle.getMessage(MCDebugger.class, "CTL_Debugger_State_Programming");
                    break;
                case READY:
                    sessionState = NbBundle.getMessage(MCDebugger.class, "CTL_Debugger_State_Ready");
                    break;
                case RUNNING:
                    color = Color.BLACK;
                    sessionState = NbBundle.getMessage(MCDebugger.class, "CTL_Debugger_State_Running");
                    break;
                case STOPPED:
                    sessionState = NbBundle.getMessage(MCDebugger.class, "CTL_Debugger_State_Stopped");
                    break;
                case EXITED:
                    sessionState = NbBundle.getMessage(MCDebugger.class, "CTL_Debugger_State_Exited");
                    break;
                default:
                    sessionState = "";
                    break;
            }
        }
        return BoldVariablesTableModelFilterFirst.toHTML(sessionState, true, false, color);
    }

    @Override
    public void setValueAt(TableModel Original, Object row, String columnID, Object value) throws
            UnknownTypeException {   // None should be editable
        // Rejects every write by throwing, for any row and column.
        throw new UnknownTypeException(row);
    }

    private void fireTreeChanged() {
        // Iterates over a copy so a listener that adds or removes listeners during modelChanged
        // does not disturb this loop.
        Vector v = (Vector) listeners.clone();
        int k = v.size();
        for (int i = 0; i < k; i++) {
            ((ModelListener) v.get(i)).modelChanged
                    (new ModelEvent.TableValueChanged(this, null, "SessionState"));
        }
    }

    /**
     * Called for each "state" change of a subscribed debugger; it refreshes the column first, then
     * unsubscribes on EXITED. The debugger stays in listenedTo, so later getSessionState calls do
     * not subscribe to it again.
     */
    public void propertyChange(PropertyChangeEvent e) {
        fireTreeChanged();
        if (e.getNewValue().equals(MCDebugger.State.EXITED)) { // The Session has been terminated
            MCDebugger mdb = (MCDebugger)e.getSource();
            mdb.removePropertyChangeListener("state", this);
        }
    }
    
    
    public void addModelListener(ModelListener l) {
        listeners.add(l);
    }

    public void removeModelListener(ModelListener l) {
        listeners.remove(l);
    }
}
