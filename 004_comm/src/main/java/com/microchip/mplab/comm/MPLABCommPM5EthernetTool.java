/*
 * Represents one PM5 reached over Ethernet and forwards open, reset and close calls to the access
 * object it was built with. cDeviceOpened records whether the device is open and cConnectCount how
 * many Connect calls are outstanding. When cShared is 1, further Connects only raise the count,
 * and Disconnect closes the device once the count is back at 0. ResetTool, ReleaseInterface and
 * GetClaimedInterface return -109 unless the device is open. GetStatus, SetStatus and
 * SetConfiguration map numeric selectors onto the shared flag, the open state, the mode and the
 * active state.
 */
package com.microchip.mplab.comm;

public class MPLABCommPM5EthernetTool extends MPLABCommEthernetTool {
    /**
     * Typed reference to the same access object passed to super, used for the open, reset and
     * close calls.
     */
    private MPLABCommPM5EthernetAccess cEthernetAccessProvider;

    public MPLABCommPM5EthernetTool(int listHandle, int toolIndex,
                                    MPLABCommServiceProviderInterface serviceProvider, MPLABCommPM5EthernetAccess accessProvider) {
        super(listHandle, toolIndex, serviceProvider, accessProvider);
        cEthernetAccessProvider = accessProvider;
    }

    @Override
    public int Connect() {
        int result;

        MPLABCommException.LogInformation("MCT:Ethernet: enter Connect() h:" + cListHandle + ",i:" + cToolIndex + ",rc:" + cReservedCount + ",cc:" + cConnectCount);
        MPLABCommException.LogInformation("t=" + this.toString());
        MPLABCommException.logCallStack();

        // The first Connect opens the device. The count and open flag change only when openDevice
        // returns 0, so a failed open can be retried.
        if (cDeviceOpened == 0) {
            result = cEthernetAccessProvider.openDevice(cListHandle, cToolIndex);
            if (result == 0) {
                cConnectCount++;
                cDeviceOpened = 1;
                MPLABCommException.LogInformation("MCT:Ethernet: cA ");
            }
        } else if (cShared == 1) {
            cConnectCount++;
            MPLABCommException.LogInformation("MCT:Ethernet: cB ");
            result = 0;
        } else {
            // Already open and not shared: refused with -105, and the count is left alone.
            result = -105;
        }

        MPLABCommException.LogInformation("MCT:Ethernet: exit Connect() h:" + cListHandle + ",i:" + cToolIndex + ",rc:" + cReservedCount + ",cc:" + cConnectCount, result);
        return result;
    }

    @Override
    public int ResetTool() {
        int result;

        MPLABCommException.LogInformation("MCT:Ethernet: enter ResetTool()");
        MPLABCommException.logCallStack();

        if (cDeviceOpened == 1) {
            // must be Opened
            result = cEthernetAccessProvider.resetDevice(cListHandle, cToolIndex);
        } else {
            result = -109;
        }

        MPLABCommException.LogInformation("MCT:Ethernet: exit ResetTool()", result);
        return result;
    }

    @Override
    public int ClaimInterface(int interfaceNumber) {
        int previousInterfaceNumber = 0;

        if (cDeviceOpened == 1) {
            // Neither branch claims anything: open gives not-implemented, closed gives not-open,
            // and no field changes.
            previousInterfaceNumber = MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
        } else {
            // interface claims only valid after open (connect) and after reserve (closed).
            previousInterfaceNumber = MPLABCommConstants.MPLABCOMM_NOT_OPEN;
        }
        return previousInterfaceNumber;
    }

    @Override
    public int ReleaseInterface(int interfaceNumber) {
        int result = 0;
        if (cDeviceOpened == 1) {
            // Only the active interface can be released (-119 otherwise); cActiveInterface then
            // goes back to 0.
            if (interfaceNumber == cActiveInterface) {
                ClaimInterface(0);
                cActiveInterface = 0;
            } else {
                result = -119;
            }
        } else {
            // interface claims only valid after open (connect) and after reserve (closed).
            result = -109;
        }
        return result;
    }

    @Override
    public int GetClaimedInterface() {
        int currentInterface;

        if (cDeviceOpened == 1) {
            // valid only after opening the device
            currentInterface = cActiveInterface;
        } else {
            currentInterface = -109;
        }

        return currentInterface;
    }

    @Override
    public int GetStatus(int selection) {
        int result = 0;
        String s;

        switch (selection) {
            case 7:

                result = cShared;
                break;

            case 1:

                // Selection 1 reports 2 when the device is open and 3 when it is not.
                result = (cDeviceOpened == 1) ? 2 : 3;
                break;

            case 6:

                // result = unknown; by default
                result = 1;
                s = cServiceProvider.GetToolInfo(cListHandle, cToolIndex, 1);

                // The mode is the first character after the marker: "x:=<mode>3y" splits into "x"
                // and "3y", giving "3" and result 4. A marker at the very end splits into one
                // part, because split drops trailing empty strings. A repeated marker splits into
                // three parts. In both cases the result stays 1.
                String prefix = ":=<mode>";
                if (s.contains(prefix)) {
                    String[] ss = s.split(prefix);
                    if (ss.length == 2) {
                        String m = ss[1].substring(0, 1);
                        if (m.equals("3") || m.equals("4")) {
                            result = 4;
                        }
                    }
                }
                break;
            case 0:

                result = cActiveState;
                break;

            default:
                result = -114;
                break;
        }

        return result;
    }

    @Override
    public int SetStatus(int selection, int value) {
        int result = 0;
        switch (selection) {
            case 0:
                // Only selection 0 is writable; it stores the value that GetStatus selection 0
                // returns.
                cActiveState = value;
                break;

            default:
                result = -114;
                break;
        }

        return result;
    }

    @Override
    public int SetConfiguration(int selection, Object what) {
        // Returns -114 for selections other than 0 and 1.
        int result = 0;
        switch (selection) {
            case 0:
                // The what argument is ignored. 0 makes later Connects on an open tool fail with
                // -105; 1 lets them share it.
                cShared = 0;
                break;

            case 1:
                cShared = 1;
                break;

            default:
                result = -114;
                break;
        }

        return result;
    }

    /**
     * Overridden Disconnect() for shared/connect counting
     */
    @Override
    public int Disconnect() {
        int result = 0;

        MPLABCommException.LogInformation("MCT:Ethernet: enter Disconnect() h:" + cListHandle + ",i:" + cToolIndex + ",rc:" + cReservedCount + ",cc:" + cConnectCount);
        MPLABCommException.LogInformation("t=" + this.toString());
        MPLABCommException.logCallStack();

        if (cDeviceOpened == 1) {
            // Clamped at 0 so that extra Disconnects cannot drive the count negative.
            cConnectCount--;		// connect occurred, so close is possible
            if (cConnectCount < 0) {
                cConnectCount = 0;
            }

            // The last Disconnect releases the active interface before closing, and cDeviceOpened
            // is cleared whatever closeDevice returns.
            if (cConnectCount == 0) {
                MPLABCommException.LogInformation("MCT:Ethernet: dA");
                ReleaseInterface(cActiveInterface);

                // actual call to access
                result = cEthernetAccessProvider.closeDevice(cListHandle, cToolIndex);
                cDeviceOpened = 0;
            }
        } else {
            result = -109;
        }

        MPLABCommException.LogInformation("MCT:Ethernet: exit Disconnect() h:" + cListHandle + ",i:" + cToolIndex + ",rc:" + cReservedCount + ",cc:" + cConnectCount, result);
        return result;
    }
}
