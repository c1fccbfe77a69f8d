// Stands in for the NetBeans native execution support's host description
// (org.netbeans.modules.nativeexecution.api), which is not published to Maven Central: only the
// members the project's code calls. Every environment here is this machine.
package org.netbeans.modules.nativeexecution.api;

public interface ExecutionEnvironment {

    /**
     * @return true when the environment is this machine
     */
    boolean isLocal();

    /**
     * @return the host name ("localhost" for this machine)
     */
    String getHost();

    /**
     * @return the port of the SSH connection to a remote host; 0 for this machine
     */
    int getSSHPort();
}
