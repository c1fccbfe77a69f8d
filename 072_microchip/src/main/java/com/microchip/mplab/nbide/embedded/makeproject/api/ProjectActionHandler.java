package com.microchip.mplab.nbide.embedded.makeproject.api;

import org.netbeans.modules.nativeexecution.api.ExecutionListener;
import org.openide.windows.InputOutput;

/**
 * Carries out one project action (debug, run, program, ...) that a ProjectActionHandlerFactory
 * took on; the outcome goes to its execution listeners.
 */
public interface ProjectActionHandler {

    /**
     * ProjectActionSupport always calls the two-argument init. It passes the whole sequence.
     */
    void init(ProjectActionEvent pae);

    /**
     * @param paes all the events of the action sequence this one belongs to
     */
    void init(ProjectActionEvent pae, ProjectActionEvent[] paes);

    /**
     * io is the output tab named after the action. Another action of the same name may already
     * have used it.
     */
    void execute(InputOutput io);

    void addExecutionListener(ExecutionListener l);

    void removeExecutionListener(ExecutionListener l);

    boolean canCancel();

    void cancel();
}
