// Stands in for the NetBeans native-execution API (org.netbeans.modules.nativeexecution), which
// is not published to Maven Central: only the members the project's code calls.
package org.netbeans.modules.nativeexecution.api;

public final class ExecutionEnvironmentFactory {

    private static final ExecutionEnvironment LOCAL = new ExecutionEnvironment() {
        @Override
        public boolean isLocal() {
            return true;
        }

        @Override
        public String getHost() {
            return "localhost";
        }

        @Override
        public int getSSHPort() {
            return 0;
        }

        @Override
        public String toString() {
            return "localhost";
        }
    };

    private ExecutionEnvironmentFactory() {
    }

    /** This machine. */
    public static ExecutionEnvironment getLocal() {
        return LOCAL;
    }
}
