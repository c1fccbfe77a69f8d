/*
 * Listens on a local TCP port for one-line tool-list notices and passes each one to the service
 * provider, while several instances share one ordered list of ports. run() reads a host name and
 * the port list from a port file, trying a path beside the jar, then a Windows system path, then
 * /etc, and falls back to four default ports; it then binds the first free port. The instance on
 * the first listed port acts as master and relays every line it receives to the other ports. A
 * shutdown hook reads the fields ending in "Copy" that run() publishes, so a departing master can
 * send "xxx" plus its port to the next reachable instance, which then rebinds starting from the
 * first port.
 */
package com.microchip.mplab.comm;

import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class MPLABCommUSBMonitor implements Runnable {

    /**
     * Receives every line that is not a handoff through UpdateToolList, and may supply an
     * alternate port file path.
     */
    private MPLABCommUSBServiceProvider cServiceProvider;
    /**
     * Set by Cancel() or the shutdown hook; run() checks it only after accept returns, so it stops
     * the listener once the next connection has been handled.
     */
    private boolean cCancelled;
    private String cDefaultHostPortFile;
    /**
     * This field and the three after it are copies of run()'s local state, published after each
     * bind so the shutdown hook can read them; map keys are contiguous indices from 0.
     */
    public Map<Integer, Integer> cPortMapCopy;
    public int cPortCopy;
    public boolean cSingleFlagCopy;
    public String cHostInfoCopy;
    /**
     * Set once run() has closed its server socket; the shutdown hook waits on it before handing
     * off.
     */
    public boolean cCancelledDone;

    public MPLABCommUSBMonitor(MPLABCommUSBServiceProvider serviceProvider) {
        cServiceProvider = serviceProvider;
        cDefaultHostPortFile = null;
        String alternatePortFile = cServiceProvider.getAlternatePortFile();
        if (alternatePortFile != null)
            cDefaultHostPortFile = alternatePortFile.substring(0);
        cCancelled = false;
        cCancelledDone = false;
        cPortMapCopy = new HashMap<Integer, Integer>();
    }

    public void run() {

        String hostInfo = "localhost";
        int port = 30000;
        cCancelled = false;
        cCancelledDone = false;
        Map<Integer, Integer> portMap = new HashMap<Integer, Integer>();
        boolean singleFlag = false;
        ServerSocket server = null;

        // install a shutdown hook in case of ungraceful exit of JVM.
        Runtime.getRuntime().addShutdownHook(new Thread() {
                        public void run() {
                                cCancelled = true;
                                // Bounds the wait to 1000 yields, so exit is not held up forever
                                // while run() is blocked in accept.
                                int safety = 1000;
                                while((cCancelledDone == false) && (safety > 0)){
                                       safety--;
                                       Thread.yield();
                                }
                                // Only the master hands off: it sends "xxx" plus its own port to
                                // each other port in index order and stops at the first that
                                // accepts, so one instance is told to take over.
                                if (cSingleFlagCopy==false){
                                  int ix = 0;
                                  while((cPortMapCopy.containsKey(ix) == true)){
                                    int tempPort = cPortMapCopy.get(ix).intValue();
                                    if (tempPort != cPortCopy){
                                      try{
                                        Socket outsocket = new Socket(cHostInfoCopy, tempPort);
                                        PrintWriter out = new PrintWriter(outsocket.getOutputStream(), true);
                                        out.print("xxx" + cPortCopy);
                                        out.flush();
                                        out.close();
                                        outsocket.close();
                                        MPLABCommException.LogInformation("MonitorRun: Select next server succeeded on " + tempPort);
                                        break;
                                      }
                                      catch(Exception e){
                                        MPLABCommException.LogInformation("MonitorRun: Select next server failed on " + tempPort);
                                      }
                                    }
                                    ix++;
                                  }
                                }
                        }
        });


        if(cDefaultHostPortFile == null)
        {
          // Looks in the directory PathRetrieval gives for this class, adding a separator only
          // when missing, e.g. "/opt/x" becomes "/opt/x/mchpdefport".
          cDefaultHostPortFile = PathRetrieval.getPath(MPLABCommUSBMonitor.class);
          if(!(cDefaultHostPortFile.endsWith("/")||cDefaultHostPortFile.endsWith("\\")))
          {
            cDefaultHostPortFile += File.separator;
          }
          cDefaultHostPortFile += "mchpdefport";
        }

        BufferedReader in = null;
        boolean found = false;

        try {
            in = new BufferedReader(new FileReader(cDefaultHostPortFile));
            found = true;
        } catch (FileNotFoundException e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.JARLOC_PORT_FILE_NOT_FOUND);
        }
        catch (Exception e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.DEFAULT_PORT_FILE_IO_ERROR);
        }

        if(found == false)
        {
          // the jarlocal failed, try Windows then Linux
          String os = System.getProperties().getProperty("os.name");
          os = os.toLowerCase();
          if(os.contains("win")){
            // Has no drive letter, so it resolves against the root of the current drive.
            cDefaultHostPortFile = "\\Windows\\system32\\mchpdefport";
            try {
                in = new BufferedReader(new FileReader(cDefaultHostPortFile));
                found = true;
            } catch (FileNotFoundException e) {
                MPLABCommException.LogWarning(MPLABCommException.ErrorType.JARLOC_PORT_FILE_NOT_FOUND);
            }
          }
        }

        // Reached after a failed Windows attempt or, on any other OS, right after the jar-local
        // attempt fails.
        if(found == false)
        {
          try {
            cDefaultHostPortFile = "/etc/.mplab_ide/mchpdefport";
            in = new BufferedReader(new FileReader(cDefaultHostPortFile));
            found = true;
          }
          catch (FileNotFoundException e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.DEFAULT_PORT_FILE_NOT_FOUND);
          }
          catch (Exception e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.DEFAULT_PORT_FILE_IO_ERROR);
          }
        }

        boolean goodFile = false;
        if(found == true)
        {
          try {
            String aHPTemp;
            int idx = 0;
            // File format: the first line is the host name, and each later line is one decimal
            // port, indexed in file order; "localhost", "30000", "30002" gives {0:30000, 1:30002}.
            // A non-numeric line throws and ends reading, but ports already parsed are kept.
            if((aHPTemp = in.readLine()) != null) {
               hostInfo = aHPTemp.toString();
               while (true)
               {  if ((aHPTemp = in.readLine()) == null)
                      break;
                  int p2 = Integer.parseInt(aHPTemp);
                  portMap.put(idx, p2);
                  idx++;
                  goodFile = true;
               }
            }
            in.close();
          }
          catch(Exception e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.DEFAULT_PORT_FILE_IO_ERROR);
          }
        }

        // Defaults apply when no file opened or the file had no port lines; a host name read from
        // a host-only file is still used.
        if(goodFile == false || found == false)
        {
          portMap.put(0, 30000);
          portMap.put(1, 30002);
          portMap.put(2, 30004);
          portMap.put(3, 30006);
        }

        MPLABCommException.LogInformation("MonitorRun: entering loop");
        boolean switchToMaster = true;
        try {
            while (switchToMaster)
            {
              switchToMaster = false;
              server = null;
              int idx = 0;
              boolean pfound = false;
              port = -1;
              // Tries ports in index order and stops at the first bind that works; index 0 makes
              // this instance the master (singleFlag false), and any later index makes it a
              // secondary. If none binds, pfound stays false and port stays -1.
              while ((portMap.containsKey(idx) == true)){
                try {
                    int tempPort = portMap.get(idx).intValue();
                    server = new ServerSocket(tempPort, 64, InetAddress.getByName(hostInfo));
                    port = tempPort;
                    if (idx == 0)
                        singleFlag = false;
                    else
                        singleFlag = true;
                    pfound = true;
                    break;
                }
                catch (Exception e) {
                }
                idx++;
              }
              // Republished on every pass, and the flags are reset, so a rebind after a handoff
              // starts listening again.
              cPortMapCopy = portMap;
              cPortCopy = port;
              cSingleFlagCopy = singleFlag;
              cHostInfoCopy = hostInfo;
              cCancelled = false;
              cCancelledDone = false;
              while (cCancelled == false && pfound){
                Socket incoming = server.accept();
                in = new BufferedReader(new InputStreamReader(incoming.getInputStream()));
                String line = in.readLine();
                MPLABCommException.LogInformation("MonitorRun: line read");
                if (line != null) {
                    // A handoff notice; the two-second sleep gives the departing master time to
                    // release the first port before the outer loop retries from index 0.
                    if (line.startsWith("xxx")){
                        switchToMaster = true;
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                        }
                    }
                    else{
                        MPLABCommException.LogInformation("MonitorRun: process line / calling UpdateToolList");
                        // Lines beginning with "a" are held one second before being passed on; all
                        // other lines go straight to the provider.
                        if (line.startsWith("a")) {
                            Thread.sleep(1000);
                        }
                        cServiceProvider.UpdateToolList(line);
                    }
                }                        
                incoming.close();
                // Only the master relays the raw line to every other listed port; each failed
                // relay is logged and skipped, and secondaries never relay.
                if (singleFlag == false){
                  for (int ix = 0; (portMap.containsKey(ix) == true); ix++){
                    int tempPort = portMap.get(ix).intValue();
                    if (tempPort != port){
                      try{
                        Socket outsocket = new Socket(hostInfo, tempPort);
                        PrintWriter out = new PrintWriter(outsocket.getOutputStream(), true);
                        out.print(line);
                        out.flush();
                        out.close();
                        outsocket.close();
                      }
                      catch(Exception e){
                        MPLABCommException.LogInformation("MonitorRun: multiple instance rebroadcast unsuccessful tmp="+tempPort+": p="+port+", ix="+ix);
                        MPLABCommException.LogInformation("Warning: " + e.toString());
                      }
                    }
                  }
                }
                // Ends the inner loop so the socket is closed and the outer loop rebinds.
                if (switchToMaster)
                  pfound = false;
              } //end while (cCancelled == false && pfound)
              server.close();
              // Lets the shutdown hook's wait finish.
              cCancelledDone = true;
            } //end while (switchToMaster)
            MPLABCommException.LogInformation("MonitorRun: exiting loop");
        } catch (UnknownHostException e) {
            MPLABCommException.LogInformation("MonitorRun: Socket: HOST_NOT_FOUND (UnknownHostException)");
            throw new MPLABCommException(MPLABCommException.ErrorType.HOST_NOT_FOUND, e);
        } catch (IOException e) {
            MPLABCommException.LogInformation("MonitorRun: Socket: SOCKET_FAILURE (IOException)");
            throw new MPLABCommException(MPLABCommException.ErrorType.SOCKET_FAILURE, e);
        } catch (Exception e) {
            MPLABCommException.LogInformation("MonitorRun: Socket: SOCKET_FAILURE (Exception)");
            throw new MPLABCommException(MPLABCommException.ErrorType.SOCKET_FAILURE, e);
        }

    }

    /**
     * Only sets the flag and does not close the socket, so run() leaves its loop after the next
     * accepted connection is handled.
     */
    public void Cancel(){
        cCancelled = true;
    }

}
