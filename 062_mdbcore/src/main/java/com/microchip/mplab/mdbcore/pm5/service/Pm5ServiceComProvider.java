/*
 * Manages one socket connection to an external command service process. The constructor picks the
 * executable path for the OS and reads the logging settings. connect launches the service through
 * ServiceLauncher and retries opening a SocketServerClient, and sendAndReceiveData pairs each sent
 * string with the next string delivered by the reception callback. The callback and the sender
 * share receivedData and receivedException under the SendReceiveFlag lock. Reference numbers
 * handed out by connect are kept in refSet, and disconnect sends the end command, stops the
 * service and closes the socket once that set is empty.
 */
package com.microchip.mplab.mdbcore.pm5.service;

import com.microchip.mplab.libs.socket.server.client.SocketServerClient;
import com.microchip.mplab.libs.socket.server.client.SocketServiceReceiveCallback;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.pm5.Pm5ToolBase;
import com.microchip.mplab.mdbcore.pm5.data.Pm5ControllerData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Pm5ServiceComProvider implements ServiceCom {

    // Socket client connected to the running service
    SocketServerClient ssClient;
    
    // used in sendAndRecieveData for synchronization
    final Object SendReceiveFlag = new Object();
    /**
     * Set by the reception callback and cleared by sendAndReceiveData after it is read; null means
     * no reply is pending.
     */
    String receivedData;
    /**
     * Set by receiveException and reset to null at the start of each sendAndReceiveData call.
     */
    Exception receivedException;
    
    // Variables used for ref counting
    private int refCount = 1;
    protected CommandBuilder cBuilder;
    protected String serviceLocation, logLocation;
    protected boolean enableLogging;
    protected String logLevel;
    private static final String connectionLogHeader = Pm5ToolBase.connectionLogHeader + "Pm5ServiceComProvider: ";
    private static final String pm5ProtocolLogHeader = "Pm5ProtocolData: ";
    
    /**
     * Reference numbers currently handed out by connect; the socket and service are torn down only
     * when this set becomes empty.
     */
    protected Set<Integer> refSet = new HashSet<>();
    
    public Pm5ServiceComProvider(Pm5ControllerData data )
    {
        cBuilder = CommandBuilderFactory.getCommandBuilder( data.getToolType(), data.getDefinesMap() );
        
        // The Windows path is the default, and only Linux and macOS override it below, so any
        // other OS value keeps the Windows executable.
        String pythonServiceName = "/services/windows/pm5cmd.exe";
        
        if( data.getOS().equals( Pm5ControllerData.OS.linux ) )
        {
            pythonServiceName = "/services/linux/pm5cmd"; 
        }
        else  if( data.getOS().equals( Pm5ControllerData.OS.mac ) )
        {
            pythonServiceName = "/services/mac/pm5cmd"; 
        }     
        
        serviceLocation = data.getPacksPath(true) + pythonServiceName;
        logLocation = data.getLogPath();
        enableLogging = data.getIsLoggingEnabled();
        logLevel = data.getLogLevel();
        
    }

    
    @Override
    public int connect(String ipAddress, int port, int refNum) throws Pm5ServiceException
    {
        // Only refNum 0 starts the service and opens a socket; any other value is returned
        // unchanged without touching refSet or the socket.
        if (refNum == 0)
        {
            boolean serviceStarted = false;
            try
            {
                String newIpAddr = ipAddress;
                if (ipAddress == null || ipAddress.isEmpty())
                {
                    newIpAddr = "127.0.0.1";
                }
                // Start a new instance of the service
                int openedPort = startService(port);
                serviceStarted = true;
                boolean isClientConnected = false;
                MPLABLogger.mplog.fine(connectionLogHeader + "Opened port = " + openedPort);
                // Up to 10 attempts, each preceded by a one second sleep, so the service gets
                // roughly ten seconds to accept the client.
                int retryCount = 10;
                do
                {
                    try
                    {
                        retryCount--;
                        // Wait for a sec before calling SocketServerClient with IpAddr and port
                        Thread.sleep(1000);
                        ssClient = new SocketServerClient(newIpAddr, openedPort);
                        isClientConnected = true;
                    }
                    catch (Exception ex)
                    {
                        isClientConnected = false;
                        // If the call to SocketServerClient failed do not set port or throw any exception. Next statement prints a log message
                        MPLABLogger.mplog.fine(connectionLogHeader + "Error in connecting to client = " + newIpAddr + " and port = " + openedPort);
                    }
                } while (!isClientConnected && retryCount > 0);
                if (!isClientConnected)
                {
                    ssClient = null;
                    // Caught by the handler below, which closes ssClient if it is set and stops
                    // the service started above.
                    throw new IOException("Error in connecting to client = " + newIpAddr + " and port = " + openedPort);
                }
                // Reached only once a client was created in this call.
                MPLABLogger.mplog.fine(connectionLogHeader + "SocketServerClient created with IpAddr = " + newIpAddr + " and port = " + openedPort);

                // Set the receive string handler for the socket
                ssClient.startReception(new SocketServiceReceiveCallback()
                {
                    @Override
                    public void receiveString(String data)
                    {   
                        // Storing under the lock and notifying wakes a sendAndReceiveData call
                        // that is waiting on SendReceiveFlag.
                        synchronized (SendReceiveFlag)
                        {
                            receivedData = data;
                            SendReceiveFlag.notifyAll();
                        }                    
                    }

                    @Override
                    public void receiveException(Exception ex)
                    {   
                        synchronized (SendReceiveFlag)
                        {
                            receivedException = ex;
                            SendReceiveFlag.notifyAll();
                        }
                    }  
                });         
            }
            catch (Exception ex)
            {   
                String errMsg = ex.getLocalizedMessage();
                
                // If some exception occurs, close the ssClient if it was already instantiated
                // and stop the service if it was started
                if(ex instanceof IOException)
                {
                    if(ssClient != null)
                    {
                        ssClient.close();
                        ssClient = null;
                    }
                }
                else if(ex instanceof Pm5ServiceException)
                {
                    // A Pm5ServiceException from startService already carries a composed message,
                    // so that message replaces the localized one.
                    errMsg = ((Pm5ServiceException)ex).errorMessage;
                }
                // serviceStarted is false when startService itself threw, so stopService is called
                // only after startService has returned a port in this call.
                if (serviceStarted)
                {
                    ServiceLauncher.stopService(serviceLocation);
                }
                if (errMsg == null)
                {
                    errMsg = ex.toString();
                }
                // With an empty first argument, the new exception's message is errMsg alone.
                throw new Pm5ServiceException("", errMsg);
            }   
        }
        else {
            return refNum;
        }
        // Only a new connection records a number; refCount starts at 1, so the first connection
        // gets 1, the next gets 2, and so on.
        this.refSet.add(refCount);
        return refCount++;
    }

    // Send data through the ssClient
    @Override
    public String sendAndReceiveData(String data, int timeout) throws Pm5ServiceException
    {
        String recvData = "";
        // The lock is held from the send until wait releases it, so the callback cannot store and
        // notify before this thread is waiting, and the reply is not missed.
        synchronized (SendReceiveFlag)
        {
            receivedException = null;
            MPLABLogger.mplog.fine(pm5ProtocolLogHeader + "(send)" + data);
            ssClient.sendData(data);
            try
            {
                // wait returns on notifyAll, on timeout or spuriously, and the checks below tell
                // these apart only through the shared fields; per Object.wait, a timeout of 0
                // waits with no limit.
                SendReceiveFlag.wait(timeout);
            }
            catch (InterruptedException e){}
            
            // If no response arrived within the timeout, throw Pm5ServiceException
            if (receivedData == null)
            {
                throw new Pm5ServiceException("timed out waiting for response: " + data, "");
            }
            
            // If an exception was reported through receiveException, throw Pm5ServiceException
            if (receivedException != null)
            {
                throw new Pm5ServiceException("", receivedException.getLocalizedMessage());
            }
            
            recvData = receivedData;
            MPLABLogger.mplog.fine(pm5ProtocolLogHeader + "(received)" + recvData);
            // Clearing the field makes the next call wait for a fresh reply instead of reusing
            // this one.
            receivedData = null;
        }
        
        return recvData;
    }
    
    /**
     * Sends without waiting; any reply still arrives through the callback and is stored in
     * receivedData.
     */
    public void sendData(String data)
    {
        ssClient.sendData(data);
    }
    
    @Override
    public void disconnect(int refNum) throws Pm5ServiceException
    {
        // A number not in refSet skips the end command but still reaches the close check below.
        if(this.refSet.contains(refNum)){
            this.refSet.remove(refNum);
            if (ssClient != null && this.refSet.isEmpty())
            {
                try
                {
                    // Sends endTransmission and stops the service; ssClient stays open here and is
                    // closed by the check below.
                    sendEndCommand();
                }
                catch (Exception ex)
                {
                    // On failure the socket is closed at once and the error is wrapped, so the
                    // check below is not reached.
                    ssClient.close();
                    ssClient = null;
                    throw new Pm5ServiceException("", ex.getLocalizedMessage());
                }
            }
        }
        // The client is closed only once no reference remains in refSet.
        if (ssClient != null && this.refSet.isEmpty())
        { 
            // Also reached when refSet was already empty before this call, so a disconnect with
            // any number closes a socket that no reference holds.
            ssClient.close();
            ssClient = null;
        }  
    }
    
    public void sendEndCommand() throws Pm5ServiceException, IOException
    {
        // The command text comes from the cBuilder chosen at construction for the tool type, with
        // no arguments.
        ssClient.sendData(cBuilder.getCommandStringFromObject("endTransmission", null));
        
        // Stops the process recorded under serviceLocation, the same key that startService used to
        // launch it.
        ServiceLauncher.stopService(serviceLocation);
    }

    
    /**
     * Build up the launch parameters for the service based off of serviceLocation
     */
    @Override
    public List<String> getServiceCommandLine(int port)
    {
        // With logging on, the result is, for example, [serviceLocation, -portnumber, 5000,
        // -logname, logLocation, -loglevel, logLevel].
        List<String> args = new ArrayList<>();
        args.add(serviceLocation);
        
        args.add("-portnumber");
        args.add(Integer.toString(port));
        if (this.enableLogging)
        {
            args.add("-logname");
            args.add(logLocation);

            // Remove any existing file at the log location
            File f = new File(logLocation);
            // Removing the old file gives each launch a fresh log; the false return when no file
            // exists is ignored.
            f.delete();

            args.add("-loglevel");
            args.add(logLevel);
        }
        return args;
    } 
    
    protected int startService(int port) throws Pm5ServiceException
    {
        // ServiceLauncher calls getServiceCommandLine on this object to build the process
        // arguments and returns the port the service was given.
        return ServiceLauncher.launchService(port, serviceLocation, this);
    }
    
}
