/*
 * Bridges USB access calls to an external application through two local WebSocket servers, sending
 * each call as a JSON object that names it under "Function" and carries its arguments. The
 * request/reply methods broadcast on the first server, spin until that server reports a reply,
 * decode its shared response bytes as UTF-8 and usually return the integer under "FReturn".
 * Read-style methods also copy a returned "buffer" or "data" array into the caller's byte array.
 * The second server supplies hotplug status and takes one-way diagnostic messages. Every reply is
 * read from the same response field, so replies are matched to requests only by their order and by
 * the function-name checks some methods make.
 */
package com.microchip.mplab.libs.xpressutils.socket;

import com.microchip.mplab.libs.xpressutils.interfaces.MCHPXpressRemoteInterface;
import com.microchip.mplab.libs.xpressutils.interfaces.MPLABCommXpressAccessInterface2;
import com.microchip.mplab.logger.MPLABLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.logging.Level;

import org.java_websocket.drafts.Draft_6455;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.openide.util.Exceptions;

/**
 * Most interface methods send their own name as the "Function" value and fall back to -1 when the
 * reply is not JSON. The exceptions are usbrWriteBulkPipe_FirmwareDownload, which sends
 * "usbFirmwareDownload", and usbSendDiagnosticMessage, which sends "usbrSendDM".
 */
public class MPLABXpressRemoteServer implements MCHPXpressRemoteInterface, MPLABCommXpressAccessInterface2 {

    /**
     * Server used for every request/reply exchange except hotplug monitoring; its hasResponse()
     * result and its public response byte array drive each wait loop below.
     */
    private XpressWebSocketServer usb_websocket;
    /**
     * Second server, read only through getHotplugResponse() and written to only by
     * usbSendDiagnosticMessage; no method here waits on it for a reply.
     */
    private XpressWebSocketServerPoll usb_websocket_poll;

    /**
     * Returned by usbrMonitorHotplug when the hotplug reply's BridgeAppStatus text contains
     * "Closed", so callers can tell this case apart from the -1 that means no usable reply.
     */
    public static int BRIDGE_APPLICATION_CLOSED_BY_USER = -3;
    public static int NO_RESPONSE_FROM_BRIDGE_APP = -2;

    /**
     * Finds the first two ports from 9003 upward that nothing on localhost accepts connections on,
     * puts the request server on the lower one and the poll server on the higher one, and starts
     * both before returning.
     */
    public MPLABXpressRemoteServer() {
        // -1 marks a port not yet chosen; the loop keeps going until both have a real value.
        int firstPort = -1;
        int secondPort = -1;
        int port = 9003;
        
        try {
            while(firstPort == -1 || secondPort == -1){
                // A port counts as busy when a connection to it succeeds. For example, with 9003
                // free, 9004 busy and 9005 free, the first pass takes 9003, the next skips 9004,
                // and the third takes 9005 as the second port.
                if(!MPLABXpressRemoteServer.available(port)){  // if port is not available
                    port++;
                    continue;
                }
                // Reached only after the first port is set, so this free port becomes the second
                // and the search stops.
                if(firstPort != -1){
                    secondPort = port;
                    break;
                }
                // The port is advanced after being taken so the next pass cannot pick the same
                // number again.
                firstPort = port;
                port++;
            }
            
            // Draft_6455 is the Java-WebSocket protocol draft for the standard WebSocket handshake
            // and framing; the same draft class is used for both servers.
            usb_websocket = new XpressWebSocketServer(firstPort, Integer.MAX_VALUE, new Draft_6455());
            usb_websocket_poll = new XpressWebSocketServerPoll(secondPort, Integer.MAX_VALUE, new Draft_6455());
            
            
        } catch (UnknownHostException ex) {
            Exceptions.printStackTrace(ex);
        }
        // Both servers are started here, request server first, so an instance is listening on its
        // two ports as soon as it has been constructed. The connection-lost timeout value of 0 is
        // set on each server both before and after its start() call.
        usb_websocket.setConnectionLostTimeout(0);
        usb_websocket.start();
        usb_websocket.setConnectionLostTimeout(0);
        
        usb_websocket_poll.setConnectionLostTimeout(0);
        usb_websocket_poll.start();
        usb_websocket_poll.setConnectionLostTimeout(0);
        
    }

    /**
     * True only when both the request server and the poll server report a client; a bridge
     * connected to just one of them gives false.
     */
    public boolean areClientsConnected() {
        return usb_websocket.isClientAvailable() && usb_websocket_poll.isClientAvailable();
    }

    /**
     * Sends the library name and returns the bridge's integer FReturn. This method shows the
     * wait-and-decode steps that nearly all request methods below repeat: broadcast, spin on
     * hasResponse(), decode the response as UTF-8, check that it is JSON, then cast FReturn.
     */
    @Override
    public int usbrInitialize(String usbAccessLibName) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrInitialize");
        s.put("usbAccessLibName", usbAccessLibName);
        // Any reply found in the response field after this point is taken as the answer to this
        // request; nothing here clears the field first.
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            // The loop sleeps and yields nothing and does not change the state it tests, so it
            // ends only when the server object's state changes. That means hasResponse() turning
            // true, or the early break below.
            while (!(usb_websocket.hasResponse())) {
                // The early exit needs both substrings in the current reply text. A reply
                // "usbrInitialize Timeout" ends the wait; a bare "Timeout" without the function
                // name does not. The match is case-sensitive.
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is a charset every Java platform must support, so this handler is not expected
            // to run; if it did, only a stack trace is printed and p stays "".
            Exceptions.printStackTrace(ex);
        }

        try {
            // The bytes are decoded again after the loop because the response field may have
            // changed since the last check inside the loop.
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        // A reply that is not JSON, including the bare "Timeout" text, falls through to -1.
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            // FReturn must be held as an Integer by org.json; a string, decimal or
            // out-of-int-range number makes this cast throw ClassCastException up to the caller.
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Sends sessionId and returns FReturn, or -1 for a non-JSON reply.
     */
    @Override
    public int usbrRelease(int sessionId) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrRelease");
        s.put("sessionId", sessionId);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Sends sessionId and a single vendorId; the result is the reply's FReturn or -1.
     */
    @Override
    public int usbrCreateDeviceList(int sessionId, int vendorId) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrCreateDeviceList");
        s.put("sessionId", sessionId);
        s.put("vendorId", vendorId);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    private void startPolling() {
        if (usb_websocket.isClientAvailable()) {
        }
    }

    /**
     * Variant that sends a whole array of vendor ids in one request; the array is put into the
     * JSON object unchanged.
     */
    @Override
    public int usbrCreateDeviceList2(int sessionId, int[] vendorIdList) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrCreateDeviceList2");
        s.put("sessionid", sessionId);
        s.put("vendorIdList", vendorIdList);
        // Uses the two-argument broadcast overload with 25000, where most methods here use the
        // one-argument form.
        usb_websocket.broadcast(s.toString(), 25000);
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Sends a list handle and vendor id through the broadcast overload with 10000, then waits and
     * decodes as usual.
     */
    @Override
    public int usbrUpdateDeviceList(int listHandle, int vendorId) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrUpdateDeviceList");
        s.put("listHandle", listHandle);
        s.put("vendorId", vendorId);

        usb_websocket.broadcast(s.toString(), 10000);
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Sends only the list handle; returns FReturn or -1.
     */
    @Override
    public int usbrReleaseDeviceList(int listHandle) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrReleaseDeviceList");
        s.put("listHandle", listHandle);

        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Has three possible results instead of the usual JSON-or-minus-one. They are 0 for an exact
     * "Timeout" reply, FReturn for a JSON reply, and otherwise the reply parsed as a decimal
     * integer.
     */
    @Override
    public int usbrGetDeviceListCount(int listHandle) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrGetDeviceListCount");
        s.put("listHandle", listHandle);
        // Sent with the broadcast overload taking 25000, like usbrCreateDeviceList2.
        usb_websocket.broadcast(s.toString(), 25000);
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
            // Only a reply that is exactly "Timeout" maps to 0; text such as
            // "usbrGetDeviceListCount Timeout" is not equal and goes on to the JSON and integer
            // steps.
            if (p.equals("Timeout")) {
                return 0;
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        // A plain numeric reply such as "4" returns 4. Any other non-JSON text, including "",
        // makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(p);
    }

    /**
     * Returns the device description as text, or "" when the reply is not JSON.
     */
    @Override
    public String usbrGetDeviceInfo(int listHandle, int devIndex) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrGetDeviceInfo");
        s.put("listHandle", listHandle);
        s.put("devIndex", devIndex);
        String ret = "";

        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            try {
                // The text form is stored in ret before the cast so it survives a failed cast. If
                // FReturn is the number 7, ret becomes "7", the String cast throws, the failure is
                // logged as SEVERE, and "7" is returned.
                ret = json.get("FReturn").toString();
                return (String) json.get("FReturn");
            } catch (ClassCastException x) {
                MPLABLogger.mplog.log(Level.SEVERE, x.getMessage() + "Freturn in MPLABXpressRemoteServer::usbrGetDeviceInfo " + ret);
                return ret;
            }
        }
        return "";

    }

    /**
     * Returns FReturn as a String, or null for a non-JSON reply. Unlike usbrGetDeviceInfo there is
     * no catch here, so a non-string FReturn throws ClassCastException to the caller.
     */
    @Override
    public String usbrGetChangeInfo(int listHandle, int changeIndex) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrGetChangeInfo");
        s.put("listHandle", listHandle);
        s.put("changeIndex", changeIndex);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (String) json.get("FReturn");
        }
        return null;
    }

    /**
     * Sends the list handle and device index; returns FReturn or -1.
     */
    @Override
    public int usbrOpenDevice(int listHandle, int deviceIndex) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrOpenDevice");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Same exchange as usbrOpenDevice, but a failed cast of FReturn is caught here rather than
     * thrown.
     */
    @Override
    public int usbrCloseDevice(int listHandle, int deviceIndex) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrCloseDevice");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            try {
                return (int) json.get("FReturn");
            } catch (Exception ex) {
                MPLABLogger.mplog.log(Level.SEVERE, "Wrong value returned for the function usbrCloseDevice(): "+ json.get("FReturn"));
            }
        }
        return -1;
    }

    /**
     * Sends the list handle and device index and returns FReturn or -1; the extra blank line
     * inside the try has no effect.
     */
    @Override
    public int usbrResetDevice(int listHandle, int deviceIndex) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrResetDevice");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }

        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Sends the outgoing bytes with their count and timeout and returns only FReturn; the caller's
     * data array is sent and never written to.
     */
    @Override
    public int usbrWriteControlPipe(int listHandle, int deviceIndex, int byteCount, int timeout, byte[] data) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrWriteControlPipe");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("byteCount", byteCount);
        s.put("timeout", timeout);
        s.put("data", data);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Bulk write that, like usbrCloseDevice, logs and returns -1 when FReturn cannot be cast,
     * instead of throwing.
     */
    @Override
    public int usbrWriteBulkPipe(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrWriteBulkPipe");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("endpointNumber", endpointNumber);
        s.put("byteCount", byteCount);
        s.put("timeout", timeout);
        s.put("data", data);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            // i starts at -1 but is only returned after a successful cast; the catch path reaches
            // the final return -1 instead.
            int i = -1;
            try {
                i = (int) json.get("FReturn");
                return i;
            } catch (Exception ex) {
                MPLABLogger.mplog.log(Level.SEVERE, "Wrong value returned for the function usbrWriteBulkPipe(): "+ json.get("FReturn"));
            }
        }
        return -1;
    }

    /**
     * The "Function" value sent is "usbFirmwareDownload", not the method name. The wait loop
     * matches that sent value, so a timeout reply must name "usbFirmwareDownload" to end the wait
     * early.
     */
    @Override
    public int usbrWriteBulkPipe_FirmwareDownload(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbFirmwareDownload");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("endpointNumber", endpointNumber);
        s.put("byteCount", byteCount);
        s.put("timeout", timeout);
        s.put("data", data);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Interrupt-pipe write with the same arguments as usbrWriteBulkPipe; a bad FReturn type is not
     * caught here.
     */
    @Override
    public int usbrWriteInterruptPipe(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrWriteInterruptPipe");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("endpointNumber", endpointNumber);
        s.put("byteCount", byteCount);
        s.put("timeout", timeout);
        s.put("data", data);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Sends an endpoint address rather than an endpoint number; returns FReturn or -1.
     */
    @Override
    public int usbrCancelPipeTransfer(int listHandle, int deviceIndex, int endpointAddress) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrCancelPipeTransfer");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("endpointAddress", endpointAddress);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Adds packetSize and fillValue to the interrupt write request and sends the device index
     * under the key "devIndex"; the result is FReturn or -1.
     */
    @Override
    public int usbrWriteInterruptPipeEx(int listHandle, int devIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrWriteInterruptPipeEx");
        s.put("listHandle", listHandle);
        s.put("devIndex", devIndex);
        s.put("endpointNumber", endpointNumber);
        s.put("byteCount", byteCount);
        s.put("timeout", timeout);
        s.put("data", data);
        s.put("fillValue", fillValue);
        s.put("packetSize", packetSize);

        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Sends the same fields as usbrWriteInterruptPipeEx but reads the reply differently, as shown
     * below.
     */
    @Override
    public int usbrWriteBulkPipeEx(int listHandle, int devIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrWriteBulkPipeEx");
        s.put("listHandle", listHandle);
        s.put("devIndex", devIndex);
        s.put("endpointNumber", endpointNumber);
        s.put("byteCount", byteCount);
        s.put("timeout", timeout);
        s.put("data", data);
        s.put("fillValue", fillValue);
        s.put("packetSize", packetSize);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        // The reply is never checked for JSON here; it must be plain decimal text such as "64". A
        // JSON reply or "Timeout" makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(p);
    }

    /**
     * Requests a control read and copies the returned "buffer" values into the caller's data
     * array, returning FReturn.
     */
    @Override
    public int usbrReadControlPipe(int listHandle, int deviceIndex, int byteCount, int timeout, byte[] data) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrReadControlPipe");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("byteCount", byteCount);
        s.put("timeout", timeout);
        s.put("data", data);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        // No isJSONValid check guards this parse, so a non-JSON reply such as "Timeout" throws
        // JSONException, a runtime exception, to the caller.
        JSONObject json = new JSONObject(p);

        int fReturn = (int) json.get("FReturn");

        // A reply with no "buffer" key makes getJSONArray throw JSONException after FReturn has
        // already been read.
        JSONArray buf = json.getJSONArray("buffer");
        // Copies only as many bytes as both arrays hold. A 3-element buffer into an 8-byte array
        // fills indexes 0 to 2 and leaves 3 to 7 unchanged.
        for (int i = 0; i < buf.length() && i < data.length; i++) {
            // Each element must be an Integer. The mask keeps its low 8 bits and the cast stores
            // them as a signed byte, so 200 becomes -56, 255 becomes -1 and 256 becomes 0.
            data[i] = (byte) ((int) buf.get(i) & 0xff);
        }
        return fReturn;
    }

    /**
     * Returns the server's raw response bytes after the wait, with no UTF-8 decoding or JSON
     * parsing; the caller must decode whatever the bridge sent.
     */
    @Override
    public byte[] usbrGetReadControlPipeData(int listHandle, int deviceIndex) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrGetReadControlPipeData");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        usb_websocket.broadcast(s.toString());

        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }

        // The array returned is whatever the response field refers to at this moment, which can be
        // a timeout reply rather than data.
        return usb_websocket.response;

    }

    /**
     * Bulk read that copies the returned "buffer" into the caller's data array and returns
     * FReturn, or -1 when the reply does not qualify.
     */
    @Override
    public int usbrReadBulkPipe(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrReadBulkPipe");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("endpointNumber", endpointNumber);
        s.put("byteCount", byteCount);
        s.put("timeout", timeout);
        s.put("data", data);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }

        // Besides being JSON, the reply text must contain "usbrReadBulkPipe", so a JSON reply that
        // does not mention this function yields -1 and leaves data untouched.
        if (isJSONValid(p) && p.contains("usbrReadBulkPipe")) {

            JSONObject json = new JSONObject(p);

            int fReturn = (int) json.get("FReturn");

            JSONArray buf = json.getJSONArray("buffer");
            // Bounded by the shorter of the two arrays, as in usbrReadControlPipe.
            for (int i = 0; i < buf.length() && i < data.length; i++) {

                data[i] = (byte) ((int) buf.get(i) & 0xff);
            }
            return fReturn;
        }
        return -1;
    }

    /**
     * Raw-bytes counterpart of usbrReadBulkPipe; sends the endpoint number and returns the
     * response field after the wait.
     */
    @Override
    public byte[] usbrGetReadBulkPipeData(int listHandle, int deviceIndex, int endpointNumber) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrGetReadBulkPipeData");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("endpointNumber", endpointNumber);
        usb_websocket.broadcast(s.toString());
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }

        return usb_websocket.response;
    }

    /**
     * Interrupt read with the same filtering and copying as usbrReadBulkPipe; the reply must
     * contain "usbrReadInterruptPipe" to be used.
     */
    @Override
    public int usbrReadInterruptPipe(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrReadInterruptPipe");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("endpointNumber", endpointNumber);
        s.put("byteCount", byteCount);
        s.put("timeout", timeout);
        s.put("data", data);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }

        if (isJSONValid(p) && p.contains("usbrReadInterruptPipe")) {

            JSONObject json = new JSONObject(p);

            int fReturn = (int) json.get("FReturn");

            JSONArray buf = json.getJSONArray("buffer");
            // Bytes are copied element by element with the same 8-bit mask, so data keeps its
            // length and only its first min(buf.length(), data.length) entries change.
            for (int i = 0; i < buf.length() && i < data.length; i++) {

                data[i] = (byte) ((int) buf.get(i) & 0xff);
            }
            return fReturn;
        }
        return -1;
    }

    /**
     * Returns the raw response bytes for an interrupt read; nothing is parsed here.
     */
    @Override
    public byte[] usbrGetReadInterruptPipeData(int listHandle, int deviceIndex, int endpointNumber) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrGetReadInterruptPipeData");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("endpointNumber", endpointNumber);
        usb_websocket.broadcast(s.toString());
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }

        return usb_websocket.response;
    }

    /**
     * Sends the select, subselect and addInfo values with the caller's buffer, using the broadcast
     * overload with 15000. It then fills the buffer from the reply's "buffer" array.
     */
    @Override
    public int usbrGetDeviceDescriptor(int listHandle, int deviceIndex, int select, int subselect, int addInfo, byte[] buffer) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrGetDeviceDescriptor");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("select", select);
        s.put("subselect", subselect);
        s.put("addInfo", addInfo);
        s.put("buffer", buffer);
        usb_websocket.broadcast(s.toString(), 15000);
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }

        // The reply must be JSON and mention "usbrGetDeviceDescriptor"; otherwise the buffer is
        // left unchanged and -1 is returned.
        if (isJSONValid(p) && p.contains("usbrGetDeviceDescriptor")) {

            JSONObject json = new JSONObject(p);

            int fReturn = (int) json.get("FReturn");

            JSONArray buf = json.getJSONArray("buffer");
            // Copying stops at the end of whichever array is shorter, so a longer descriptor reply
            // is cut to the caller's buffer length.
            for (int i = 0; i < buf.length() && i < buffer.length; i++) {

                buffer[i] = (byte) ((int) buf.get(i) & 0xff);
            }
            return fReturn;
        }
        return -1;
    }

    /**
     * Raw-bytes counterpart of usbrGetDeviceDescriptor; the request carries no buffer and the
     * response field is returned undecoded.
     */
    @Override
    public byte[] usbrGetDeviceDescriptorData(int listHandle, int deviceIndex, int select, int subselect, int addInfo) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrGetDeviceDescriptorData");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("select", select);
        s.put("subselect", subselect);
        s.put("addInfo", addInfo);
        usb_websocket.broadcast(s.toString());
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }

        return usb_websocket.response;
    }

    /**
     * Unlike the non-Ex reads, this one takes its bytes from the reply's "data" key and performs
     * no function-name check.
     */
    @Override
    public int usbrReadInterruptPipeEx(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrReadInterruptPipeEx");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("endpointNumber", endpointNumber);
        s.put("byteCount", byteCount);
        s.put("timeout", timeout);
        s.put("packetSize", packetSize);
        s.put("fillValue", fillValue);
        s.put("data", data);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }

        // Non-JSON replies return -1 before any parsing, so data is untouched in that case.
        if (!isJSONValid(p)) {
            return -1;
        }
        JSONObject json = new JSONObject(p);
        // A JSON reply without a "data" key also returns -1, even if it carries an FReturn.
        if (!json.has("data")) {
            return -1;
        }
        JSONArray buf = json.getJSONArray("data");
        for (int i = 0; i < buf.length() && i < data.length; i++) {
            data[i] = (byte) ((int) buf.get(i) & 0xff);
        }

        // FReturn is read only after the copy, so a non-Integer FReturn throws ClassCastException
        // after data has already been partly or fully overwritten.
        int fReturn = (int) json.get("FReturn");

        return fReturn;
    }

    /**
     * Builds a new byte array from the reply's "buffer" array instead of returning the raw
     * response bytes as the other Get...Data methods do.
     */
    @Override
    public byte[] usbrGetReadInterruptPipeExData(int listHandle, int deviceIndex, int endpointNumber, int packetSize, int fillValue) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrGetReadInterruptPipeExData");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("endpointNumber", endpointNumber);
        s.put("fillValue", fillValue);
        s.put("packetSize", packetSize);
        usb_websocket.broadcast(s.toString());
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }

        String p = "";
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (!isJSONValid(p)) {
            // A non-JSON reply gives a one-element array holding 0, not an empty array or null.
            return new byte[1];
        }
        JSONObject json = new JSONObject(p);
        // A JSON reply without "buffer" throws JSONException here, and a top-level JSON array
        // reply fails at the line above for the same reason.
        JSONArray buf = json.getJSONArray("buffer");
        // The result's length equals the reply's element count; for example, [1, 255] produces {1,
        // -1}.
        byte[] data = new byte[buf.length()];
        for (int i = 0; i < buf.length(); i++) {
            data[i] = (byte) ((int) buf.get(i) & 0xff);
        }
        return data;
    }

    /**
     * Bulk counterpart of usbrReadInterruptPipeEx that also reads the "data" key, but in a
     * different order and without the has("data") guard.
     */
    @Override
    public int usbrReadBulkPipeEx(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrReadBulkPipeEx");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("endpointNumber", endpointNumber);
        s.put("byteCount", byteCount);
        s.put("timeout", timeout);
        s.put("packetSize", packetSize);
        s.put("fillValue", fillValue);
        s.put("data", data);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (!isJSONValid(p)) {
            return -1;
        }
        JSONObject json = new JSONObject(p);
        // FReturn is read before the copy, so a bad FReturn type throws before data is touched.
        int fReturn = (int) json.get("FReturn");
        // A missing "data" key throws JSONException here instead of returning -1.
        JSONArray buf = json.getJSONArray("data");
        for (int i = 0; i < buf.length() && i < data.length; i++) {
            data[i] = (byte) ((int) buf.get(i) & 0xff);
        }
        return fReturn;
    }

    /**
     * Raw-bytes counterpart of usbrReadBulkPipeEx; the packetSize and fillValue are sent but the
     * reply is returned without parsing.
     */
    @Override
    public byte[] usbrGetReadBulkPipeExData(int listHandle, int deviceIndex, int endpointNumber, int packetSize, int fillValue) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrGetReadBulkPipeExData");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("endpointNumber", endpointNumber);
        s.put("fillValue", fillValue);
        s.put("packetSize", packetSize);
        usb_websocket.broadcast(s.toString());
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }

        return usb_websocket.response;
    }

    /**
     * Fills the caller's buffer from the reply's "buffer" array when the reply is JSON and
     * mentions "usbrGetEndpointList", returning FReturn; otherwise it returns -1 with buffer
     * unchanged.
     */
    @Override
    public int usbrGetEndpointList(int listHandle, int deviceIndex, byte[] buffer) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrGetEndpointList");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("buffer", buffer);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p) && p.contains("usbrGetEndpointList")) {
            JSONObject json = new JSONObject(p);
            int fReturn = (int) json.get("FReturn");
            JSONArray buf = json.getJSONArray("buffer");
            for (int i = 0; i < buf.length() && i < buffer.length; i++) {
                buffer[i] = (byte) ((int) buf.get(i) & 0xff);
            }
            return fReturn;
        }
        return -1;
    }

    /**
     * Returns the raw response bytes for the endpoint list request.
     */
    @Override
    public byte[] usbrGetEndpointListData(int listHandle, int deviceIndex) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrGetEndpointListData");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        usb_websocket.broadcast(s.toString());
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }

        return usb_websocket.response;
    }

    /**
     * Sends the device index under the key "devIndex", whereas USB_RestartDevice uses
     * "deviceIndex"; returns FReturn or -1.
     */
    @Override
    public int usbrRestartDevice(int listHandle, int devIndex) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrRestartDevice");
        s.put("listHandle", listHandle);
        s.put("devIndex", devIndex);

        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }

        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Asks only for the library version; the request carries no arguments beyond the function
     * name.
     */
    @Override
    public int usbrGetLibVersion() throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrGetLibVersion");
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }

        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        // A non-JSON reply yields 333 here rather than the -1 the other int methods use.
        return 333;
    }

    /**
     * One-way message on the poll server. It neither waits for nor reads any reply, so it returns
     * as soon as broadcast returns.
     */
    public void usbSendDiagnosticMessage(String message) throws RemoteException {
        JSONObject s = new JSONObject();
        s.put("Function", "usbrSendDM");
        s.put("message", message);
        usb_websocket_poll.broadcast(s.toString());
    }

    /**
     * Reads the poll server's latest hotplug text instead of sending a request, so it never waits.
     * Results are -1 for an empty or non-JSON reply, BRIDGE_APPLICATION_CLOSED_BY_USER for a
     * closed bridge, and FReturn otherwise.
     */
    @Override
    public int usbrMonitorHotplug() throws RemoteException {
        String response = usb_websocket_poll.getHotplugResponse();
        // The empty-string check comes before the JSON check, so "" returns -1 without being
        // parsed.
        if(response.equals("")){
            return -1;
        }
        if (isJSONValid(response)) {
            JSONObject json = new JSONObject(response);
            // BridgeAppStatus is checked before FReturn, so a status containing "Closed" returns
            // -3 even when an FReturn is also present. A non-string status makes the cast below
            // throw ClassCastException.
            if (json.has("BridgeAppStatus")) {
                String result = (String) json.get("BridgeAppStatus");
                if (result.contains("Closed")) {
                    return BRIDGE_APPLICATION_CLOSED_BY_USER;
                }
            }
            // With no closed status, the reply must carry an Integer FReturn; a missing key makes
            // json.get throw JSONException.
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Sends the same fields as usbrReadInterruptPipeEx but returns only FReturn; the caller's data
     * array is sent and never filled from the reply. This method declares no RemoteException.
     */
    @Override
    public int USB_ReadInterruptPipeEx(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue) {
        int result = -103;

        JSONObject s = new JSONObject();
        s.put("Function", "USB_ReadInterruptPipeEx");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("endpointNumber", endpointNumber);
        s.put("byteCount", byteCount);
        s.put("timeout", timeout);
        s.put("packetSize", packetSize);
        s.put("fillValue", fillValue);
        s.put("data", data);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Interrupt write with packet size and fill value, sending the device index under
     * "deviceIndex"; returns FReturn or -1.
     */
    @Override
    public int USB_WriteInterruptPipeEx(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue) {
        int result = -103;

        JSONObject s = new JSONObject();
        s.put("Function", "USB_WriteInterruptPipeEx");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("endpointNumber", endpointNumber);
        s.put("byteCount", byteCount);
        s.put("timeout", timeout);
        s.put("packetSize", packetSize);
        s.put("fillValue", fillValue);
        s.put("data", data);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Bulk write counterpart of USB_WriteInterruptPipeEx. Unlike usbrWriteBulkPipeEx it checks for
     * JSON and reads FReturn instead of parsing plain text.
     */
    @Override
    public int USB_WriteBulkPipeEx(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue) {
        int result = -103;

        JSONObject s = new JSONObject();
        s.put("Function", "USB_WriteBulkPipeEx");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("endpointNumber", endpointNumber);
        s.put("byteCount", byteCount);
        s.put("timeout", timeout);
        s.put("packetSize", packetSize);
        s.put("fillValue", fillValue);
        s.put("data", data);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Bulk read that returns only FReturn; unlike usbrReadBulkPipeEx, no bytes from the reply are
     * copied into data.
     */
    @Override
    public int USB_ReadBulkPipeEx(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue) {
        int result = -142;

        JSONObject s = new JSONObject();
        s.put("Function", "USB_ReadBulkPipeEx");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("endpointNumber", endpointNumber);
        s.put("byteCount", byteCount);
        s.put("timeout", timeout);
        s.put("packetSize", packetSize);
        s.put("fillValue", fillValue);
        s.put("data", data);
        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Sends maxBufferSize and the caller's buffer and returns FReturn or -1; the buffer is not
     * filled from the reply here.
     */
    @Override
    public int USB_GetConfigurationDescriptor(int listHandle, int deviceIndex, int maxBufferSize, byte[] buffer) {
        int result = -142;

        JSONObject s = new JSONObject();
        s.put("Function", "USB_GetConfigurationDescriptor");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("maxBufferSize", maxBufferSize);
        s.put("buffer", buffer);

        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Same exchange as usbrRestartDevice, but the device index goes out under the key
     * "deviceIndex".
     */
    @Override
    public int USB_RestartDevice(int listHandle, int deviceIndex) {
        int result = -142;

        JSONObject s = new JSONObject();
        s.put("Function", "USB_RestartDevice");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);

        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Returns FReturn or -1 and, unlike usbrGetEndpointList, neither filters on the function name
     * nor copies anything back into buffer.
     */
    @Override
    public int USB_GetEndpointList(int listHandle, int deviceIndex, byte[] buffer) {
        int result = -142;

        JSONObject s = new JSONObject();
        s.put("Function", "USB_GetEndpointList");
        s.put("listHandle", listHandle);
        s.put("deviceIndex", deviceIndex);
        s.put("buffer", buffer);

        usb_websocket.broadcast(s.toString());
        String p = "";
        try {
            while (!(usb_websocket.hasResponse())) {
                if (new String(usb_websocket.response, "UTF-8").contains(s.getString("Function"))) {
                    if (new String(usb_websocket.response, "UTF-8").contains("Timeout")) {
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            p = new String(usb_websocket.response, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (isJSONValid(p)) {
            JSONObject json = new JSONObject(p);
            return (int) json.get("FReturn");
        }
        return -1;
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array. "{\"FReturn\":0}" and
     * "[1,2]" both give true, while "" and "Timeout" give false. Callers then always build a
     * JSONObject, so an array reply passes this check but makes that constructor throw
     * JSONException.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
    
    /**
   * Checks to see if a specific port is available.
   *
   * @param port the port to check for availability
   */
  private static boolean available(int port) {
     // Probes by connecting as a client rather than by binding, so a port counts as free whenever
     // the connect attempt fails for any reason.
     Socket s = null;
      try {
          // A successful connection means something already accepts connections on that localhost
          // port.
          s = new Socket("localhost", port);
      } catch (IOException e) {
          // Any IOException, such as a refused connection, is taken to mean the port is free; the
          // finally block still runs, but s is null then.
          return true; // port is available
     } finally {
          if (s != null) {
              try {
                  s.close();
              } catch (IOException e) {
                  // A failure while closing the probe socket is rethrown unchecked, which ends the
                  // constructor's port search with that RuntimeException.
                  throw new RuntimeException("You should handle this error.", e);
              }
          }
     }
       // Reached only after a successful connect, with the probe socket already closed by the
       // finally block.
       return false;

  }
}
