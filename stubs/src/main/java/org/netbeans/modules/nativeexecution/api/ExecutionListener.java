// Stands in for the NetBeans native execution support's listener of a run
// (org.netbeans.modules.nativeexecution.api), which is not published to Maven Central: only the
// members the project's code calls.
package org.netbeans.modules.nativeexecution.api;

public interface ExecutionListener {

    /**
     * The run started; pid is its process id, -1 when there is no process.
     */
    void executionStarted(int pid);

    /**
     * The run ended with the result code rc.
     */
    void executionFinished(int rc);
}
