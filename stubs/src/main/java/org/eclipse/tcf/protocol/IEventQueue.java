// Stands in for the Eclipse TCF library (org.eclipse.tcf.protocol.IEventQueue), which is not on Maven Central:
// the single dispatch thread on which all TCF work runs.
package org.eclipse.tcf.protocol;

public interface IEventQueue {

    /** Queues r to run on the dispatch thread. */
    void invokeLater(Runnable r);

    /** True when called on the dispatch thread. */
    boolean isDispatchThread();
}
