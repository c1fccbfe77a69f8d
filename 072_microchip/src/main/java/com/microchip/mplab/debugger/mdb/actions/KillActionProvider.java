/*
 * Supplies the kill action for MDB debugger sessions: it ends the session's MdbDebugger by calling
 * finish(true). postAction runs doAction on a dedicated RequestProcessor rather than on the event
 * thread, and the assertion in doAction requires exactly that. The completion notifier runs even
 * if the kill throws.
 */
package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.debugger.mdb.MdbDebugger;

import java.util.Collections;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.netbeans.api.debugger.ActionsManager;
import org.netbeans.spi.debugger.ActionsProvider;
import org.netbeans.spi.debugger.ActionsProviderListener;
import org.netbeans.spi.debugger.ContextProvider;
import org.openide.util.RequestProcessor;

@ActionsProvider.Registration(path = "MdbSession")
public class KillActionProvider extends ActionsProvider {

  private MdbDebugger debugger;
  /**
   * A throughput of 10 lets up to ten posted kill requests run in parallel, but each one still
   * serializes on the debugger's LOCK.
   */
  private RequestProcessor DbgKillActionTask = 
          new RequestProcessor("DebuggerKillActionProviderTask", 10);

  public KillActionProvider(ContextProvider lookupProvider) {
    // Null when the session context holds no MdbDebugger; isEnabled then reports false and
    // doAction does nothing.
    debugger = lookupProvider.lookupFirst(null, MdbDebugger.class);
  }

  @Override
  public Set getActions() {
    return Collections.singleton(ActionsManager.ACTION_KILL);
  }

  @Override
  public void doAction(Object action) {
      assert !SwingUtilities.isEventDispatchThread();
    if (debugger != null) {
      synchronized (debugger.LOCK) {
        // Only ACTION_KILL is handled, compared by reference against the constant that getActions
        // publishes.
        if (action == ActionsManager.ACTION_KILL) {
          debugger.finish(true);
        }
      }
    }
  }

    @Override
    public void postAction(final Object action, final Runnable actionPerformedNotifier) {
        DbgKillActionTask.post(new Runnable() {

            public void run() {
                try {
                    doAction(action);
                } finally {
                    // Placed in finally so the caller is always told the action has completed,
                    // even when finish throws.
                    actionPerformedNotifier.run();
                }
            }
        });
    }

  public boolean isEnabled(Object action) {
    if (debugger != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The debugger field is set only in the constructor, so enablement never changes and there are
   * no listeners to notify.
   */
  public void addActionsProviderListener(ActionsProviderListener l) {
  }

  public void removeActionsProviderListener(ActionsProviderListener l) {
  }
}
