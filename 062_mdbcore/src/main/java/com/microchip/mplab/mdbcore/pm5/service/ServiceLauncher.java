package com.microchip.mplab.mdbcore.pm5.service;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.pm5.Pm5ToolBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

/**
 * Static-only class for launching running services as required
 */
public class ServiceLauncher
{
    // Process information of launched services, keyed by service path
    private static final Map<String, Pm5ServiceInfo> processMap = new HashMap<>();
    
    private static Process pr = null;

    public static final String connectionLogHeader = Pm5ToolBase.connectionLogHeader + "ServiceLauncher: ";
    
    private ServiceLauncher() { }
    
    public static synchronized int launchService(int portNum, String servicePath, ServiceCom sCom) throws Pm5ServiceException
    {
        
        // In test mode no process is started and a fixed port is returned.
        if (Pm5ToolBase.useTestMode)
        {
            return 5000;
        }

        // At most one process runs per service path; a second launch with the same path reuses its
        // port.
        Pm5ServiceInfo pInfo = processMap.get(servicePath);    
        MPLABLogger.mplog.fine(connectionLogHeader + "Acquired Pm5ServiceInfo");
        try
        {
            // Create the entry if it wasn't there before
            if (pInfo == null){
                MPLABLogger.mplog.fine(connectionLogHeader + "No Pm5ServiceInfo, creating new one for " + servicePath);
                processMap.put(servicePath, new Pm5ServiceInfo());
                pInfo = processMap.get(servicePath);
            }
            // If the process doesn't exist, launch a new one.
            if (pInfo.process == null)
            {   
                // Assign the port number for the new process
                // if port number 0 was passed in, as in the first time, 
                // create an arbitrary socket to discover an unbound port number,
                // otherwise assign the port number passed in
                if(portNum == 0)
                {
                    ServerSocket server;
                    // Port 0 asks the OS for a free port. The socket is closed before the service
                    // binds, so another program can take the port in between.
                    server = new ServerSocket(0);

                    // get unused port and close it, set it to process info
                    pInfo.port = server.getLocalPort();
                    server.close();
                }
                else
                {
                    pInfo.port = portNum;
                }
                MPLABLogger.mplog.log(Level.FINE, connectionLogHeader + "pInfo.port = {0}", pInfo.port);

                List<String> arguments = sCom.getServiceCommandLine(pInfo.port);
                
                String[] argsString = new String[arguments.size()];
                String arrayString = arguments.stream().collect(Collectors.joining(", ", "[", "]"));
                MPLABLogger.mplog.fine(connectionLogHeader + "Calling Runtime.getRunTime with argsString array = " + arrayString);
                // Arguments are passed as an array, so paths with spaces are not split.
                pInfo.process =  Runtime.getRuntime().exec(arguments.toArray(argsString));
                MPLABLogger.mplog.fine(connectionLogHeader + "pInfo.process = " + pInfo.process.toString());

                pInfo.exitCode = 0;
                // Both output streams are drained on their own threads so the child does not block
                // on a full pipe.
                consumeStream(pInfo.process.getInputStream());
                consumeStream(pInfo.process.getErrorStream());
                // Returns once the service accepts connections, or throws after about 5 seconds,
                // which the outer catch turns into Pm5ServiceException.
                try
                {
                    waitForPortOpen("127.0.0.1", pInfo.port, 5000);
                }
                catch (Exception ex)
                {
                    stopService(servicePath);
                    throw ex;
                }

                // Record the exit code once the process terminates
                new Thread(() -> {
                    // Looks the entry up again by path when the thread runs; after stopService
                    // removes it this is null, and the thread fails with NullPointerException.
                    Pm5ServiceInfo processInfo = processMap.get(servicePath);
                    try
                    {
                        processInfo.exitCode = processInfo.process.waitFor();
                        // Clearing process lets the next launchService for this path start a new
                        // instance.
                        processInfo.process = null;
                    }
                    catch (InterruptedException ex)
                    {
                        processInfo.exitCode = -1;
                    }
                }).start();
            }
        }
        catch (Exception ex)
        {
            MPLABLogger.mplog.fine(connectionLogHeader + "Exception thrown in launchService = " + ex.getLocalizedMessage());
            // Use service exception
            throw new Pm5ServiceException("", ex.getLocalizedMessage());
        }
        MPLABLogger.mplog.log(Level.FINE, connectionLogHeader + "launchService return value pInfo.port = {0}", pInfo.port);
        return pInfo.port;
    }
    
    private static void waitForPortOpen(String host, int port, int timeoutMs) throws Exception 
    {
        long start = System.currentTimeMillis();
        // Each probe uses a 200 ms connect timeout and a 100 ms pause after failure, so the total
        // wait can go slightly past timeoutMs.
        while (System.currentTimeMillis() - start < timeoutMs) 
        {
            try (Socket socket = new Socket()) 
            {
                // The probe socket closes at once; the service sees a short connection before the
                // real client connects.
                socket.connect(new InetSocketAddress(host, port), 200); // quick check
                return; // Port is open
            } catch (IOException e) 
            {
                // Not connectable yet, wait before retry.
                Thread.sleep(100);
            }
        }
        throw new RuntimeException("Timeout waiting for port " + port);
    }
    
    private static void consumeStream(InputStream stream) 
    {
        new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream)))
            {
                String line;
                while ((line = reader.readLine()) != null)
                {
                    // Output is discarded; reading keeps the process from blocking
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }).start();
    }
      
    
    public static synchronized int stopService(String servicePath) throws Pm5ServiceException
    {
        Pm5ServiceInfo pInfo = processMap.get(servicePath); 
        int exitCode = 0;
        if(pInfo != null)
        {
            // if we are supposed to kill this process
            if(pInfo.process != null)
            {
                // The exit code is read before the process is killed, so it is the value recorded
                // earlier, normally 0 while the process is still running.
                exitCode = pInfo.exitCode;
                
                // kill the process and remove the corresponding pInfo from the map
                pInfo.process.destroyForcibly();
                pInfo.process = null;
                // Removing the entry means the next launch creates a new Pm5ServiceInfo and picks
                // a new port.
                processMap.remove(servicePath);
                
            }
            //else -> service already stopped
        }
        //else -> process was never started to begin with
        return exitCode;
    }

}
