/*
 * Launches the external atbackend executable from the directory named by ATBACKEND_DIR, tells it
 * which TCP port to serve on, and keeps the Process plus two threads that forward its stdout and
 * stderr to the logger. start() with no argument first picks a port the OS reports as free. stop()
 * kills the process and then waits for both forwarding threads, which finish once the process
 * streams close.
 */
package com.microchip.mplab.libs.atbackend;

import com.microchip.mplab.logger.MPLABLogger;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.util.Map;
import java.util.logging.Level;

public class ATBackendManager {
    private Process p;
    private Thread inputLogger;
    private Thread errorLogger;
    private int port;
    private File atbackendDir;

    /**
     * Starts the atbackend program and pipes its stdout and stderr to the mplabx logger.
     */
    public void start() throws IOException {
        // Binding a ServerSocket to port 0 lets the OS choose an unused port; the socket is closed
        // before atbackend is told to use that port.
        start(findFreePort());
    }

    public void start(int port) throws IOException {
        if (p == null) {
            this.port = port;
            // Create the process
            atbackendDir = findATBackendDir();
            ProcessBuilder pb = new ProcessBuilder(atbackendDir + "/atbackend",
                    "/connection-port=" + Integer.toString(port));
            pb.directory(atbackendDir);

            // On common JVMs the runtime name reads pid@host, so "1234@host" yields "1234"; if
            // there is no '@', indexOf gives -1 and substring throws.
            String jvmProcessName = ManagementFactory.getRuntimeMXBean().getName();
            int idx = jvmProcessName.indexOf("@");
            String jvmProcessId = jvmProcessName.substring(0, idx);

            Map<String, String> env = pb.environment();
            env.put("Path", env.get("Path") + ";" + atbackendDir);
            // Hands the JVM's process id to atbackend through its environment.
            env.put("ATMEL_AVRDBG_CONTROLLING_PROCESS", jvmProcessId);

            // and start it!
            p = pb.start();

            MPLABLogger.mplog.fine(String.format("Starting '%s' on port %d", atbackendDir, this.port));
        }

        // Pipe stdout and stderr to logger
        inputLogger = new Thread(new ATBackendLogHandler(p.getInputStream(), Level.INFO));
        inputLogger.start();
        errorLogger = new Thread(new ATBackendLogHandler(p.getErrorStream(), Level.SEVERE));
        errorLogger.start();
    }

    public void stop() throws InterruptedException {
        if (p != null) {
            // The process is destroyed before the joins, because each forwarding thread ends only
            // when its stream reaches end of file.
            p.destroy();
            p = null;
        }

        if (inputLogger != null) {
            inputLogger.join();
            inputLogger = null;
        }

        if (errorLogger != null) {
            errorLogger.join();
            errorLogger = null;
        }
    }

    public boolean isRunning() {
        if (p == null) {
            return false;
        }

        try {
            p.exitValue();

            // If p.exitValue() does not throw, then the process has terminated
            return false;
        } catch (IllegalThreadStateException e) {
            // Process is still running
            return true;
        }
    }

    /**
     * Port of the last launched process, or 0 if no process has been launched.
     */
    public int getPort() {
        return port;
    }

    private static File findATBackendDir() throws IOException {
        String atbackendDir = System.getenv("ATBACKEND_DIR");
        if (atbackendDir != null) {
            return new File(atbackendDir);
        }

        throw new IOException("Failed to find atbackend directory. Set environment variable 'ATBACKEND_DIR'");
    }

    private static int findFreePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0))
        {
            return s.getLocalPort();
        }
    }
}
