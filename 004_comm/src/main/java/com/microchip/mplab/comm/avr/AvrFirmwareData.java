/*
 * Reads and writes tool configuration through housekeeping-protocol sessions layered over the AVR
 * DAP transport. Each fetch or exec method opens a session, returns -144 if that fails, then does
 * get or set calls on numbered contexts. The session is ended in a finally block so a mid-way
 * failure still closes it; an error while ending is only logged. fetchF2 gathers USB descriptors,
 * strings and the network mode for F2DataFormatter. fetchF3 reads, and execF4 writes, the network
 * settings whose layout the offset constants describe.
 */
package com.microchip.mplab.comm.avr;

import com.microchip.mplab.comm.MPLABCommException;

public class AvrFirmwareData {
    // -------------- [ Descriptor sizes ] ----------------
    public static final int NETWORK_USB_DEVICE_DESCRIPTOR_SIZE = 18; // 130
    public static final int USB_CONFIGURATION_DESCRIPTOR_SIZE = 130; // 131
    public static final int MANUFACTURER_ASCIIZ_STRING_SIZE = 127; // 132
    public static final int PRODUCT_ASCIIZ_STRING_SIZE = 127; // 133
    public static final int SERIAL_NUMBER_ASCIIZ_STRING_SIZE = 127; // 134

    // -------------- [ Wifi sta/apmode response SSID, sec, USERNAME, PASSWORD sizes ] ----------------
    public static final int TOOL_TRANSPORT_MODE_SIZE = 1; // 135 Ethernet/WIFI/USB Mode Selection
    public static final int WIFI_STA_SSID_SIZE = 32; // 144
    public static final int WIFI_SEC_TYPE_SIZE = 1; // 145
    public static final int WIFI_STA_USERNAME_SIZE = 32; // 146
    public static final int WIFI_STA_PASSWORD_SIZE = 32; // 147
    public static final int ETHERNET_STATIC_IP_SIZE = 4; // 148 IP adddress 4bytes
    public static final int ETHERNET_SUBNET_MASK_SIZE = 4; // 149
    public static final int ETHERNET_GATEWAY_SIZE = 4; // 150

    /**
     * Maps one-byte mode codes to names; from throws for any byte that matches no constant.
     */
    public enum NetworkMode {
        USB_MODE((byte)0x0),
        ETHERNET_STATIC((byte)0x1),
        ETHERNET_DHCP_APIPA((byte)0x2),
        WIFI_AP_MODE((byte)0x3),
        WIFI_STA_MODE((byte)0x4),
        WIFI_ETH_CONC_MODE((byte)0x5),
        ICE4_PRODUCTION_TEST_MODE((byte)0x6),
        NOT_CONFIGURED((byte)0xff);

        private final byte value;

        /**
         * Takes an int and narrows it, so 0xff is stored as byte -1, and from((byte) 0xff) still
         * matches NOT_CONFIGURED.
         */
        private NetworkMode(int value) {
            this.value = (byte) value;
        }

        public byte value() {
            return value;
        }

        public static NetworkMode from(byte b) {
            for(NetworkMode mode : NetworkMode.values()) {
                if (mode.value() == b)
                    return mode;
            }
            throw new RuntimeException(String.format("Not a valid ICE mode: 0x%02x", b));
        }
    }

    // -------------- [ Housekeeper Offsets ] ----------------
    public static final int TOOL_TRANSPORT_MODE_OFFSET = 1;
    /**
     * Each offset is the previous offset plus that field's size; the SSID starts at 2, after the
     * sub-command byte at 0 and the mode byte at 1.
     */
    public static final int WIFI_STA_SSID_OFFSET = 2;
    public static final int WIFI_SEC_TYP_OFFSET = WIFI_STA_SSID_OFFSET + WIFI_STA_SSID_SIZE; // 34
    public static final int WIFI_STA_USERNAME_OFFSET = WIFI_SEC_TYP_OFFSET + WIFI_SEC_TYPE_SIZE; // 35
    public static final int WIFI_STA_PASSWORD_OFFSET = WIFI_STA_USERNAME_OFFSET + WIFI_STA_USERNAME_SIZE; // 67
    public static final int ETHERNET_STATIC_IP_OFFSET = WIFI_STA_PASSWORD_OFFSET + WIFI_STA_PASSWORD_SIZE; // 99
    public static final int ETHERNET_SUBNET_MASK_OFFSET = ETHERNET_STATIC_IP_OFFSET + ETHERNET_STATIC_IP_SIZE; // 103
    public static final int ETHERNET_GATEWAY_OFFSET = ETHERNET_SUBNET_MASK_OFFSET + ETHERNET_SUBNET_MASK_SIZE; // 107

    /**
     * A single protocol stack built in the constructor and shared by every session these methods
     * open.
     */
    private final Mk3HousekeepingProtocol housekeeper;

    public AvrFirmwareData(Communication socketAccess) {
        // Layers, outermost first: housekeeping protocol, Mk3 transport, AVR DAP transport, then
        // the given link.
        this.housekeeper = new Mk3HousekeepingProtocol(new Mk3Transport(new AvrDapTransport(socketAccess)));
    }

    /**
     * Returns 0 on success and -144 if no session could be started; failures while reading or
     * formatting propagate as exceptions after endSession.
     */
    public int fetchF2(byte[] dest, int count) { // Device Descriptor
        try {
            housekeeper.startSession();
        } catch (Mk3ProtocolException e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.SOCKET_FAILURE,e);
            return -144;
        }

        // All reads sit inside this try, so any exception, including an unknown mode byte, still
        // reaches endSession before it propagates.
        try {
        byte[] usbDeviceDescriptor = getContext(0x82, NETWORK_USB_DEVICE_DESCRIPTOR_SIZE);
        byte[] usbConfigurationDescriptor = getContext(0x83, USB_CONFIGURATION_DESCRIPTOR_SIZE);
        byte[] manufacturerString = getContext(0x84, MANUFACTURER_ASCIIZ_STRING_SIZE);
        byte[] productString = getContext(0x85, PRODUCT_ASCIIZ_STRING_SIZE);
        byte[] serialNumberString = getContext(0x86, SERIAL_NUMBER_ASCIIZ_STRING_SIZE);
        // The single-byte form of getContext is used; NetworkMode.from throws if the byte matches
        // no mode.
        NetworkMode networkMode = NetworkMode.from(getContext(0x87)); // 0 - usb, 1 - ethernet

        // The collected fields and count go to F2DataFormatter, which builds the result into dest.
        new F2DataFormatter().
                deviceDescriptor(usbDeviceDescriptor).
                configurationDescriptor(usbConfigurationDescriptor).
                manufacturer(manufacturerString).
                product(productString).
                serialNumber(serialNumberString).
                transportMode(networkMode.value()).
                build(dest, count);
        } finally {
        try {
            housekeeper.endSession();
        } catch (Mk3ProtocolException e) {
            // A failure to end the session is logged as a warning and not rethrown, so the method
            // still returns 0 once the reads succeeded.
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.NO_ERROR,e);
        }
        }

        return 0;
    }

    public int fetchF3(byte[] dest, int count) { // Wifi STA SSID SEC, USERNAME, PASSWORD Mode Configurations
        try {
            housekeeper.startSession();
        } catch (Mk3ProtocolException e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.SOCKET_FAILURE,e);
            return -144;
        }

        try {
        // The mode is read first, then the security type, then the remaining fields in context
        // order.
        NetworkMode networkMode = NetworkMode.from(getContext(0x87)); // 0 - usb, 1 - ethernet
        byte wifiSecType = getContext(0x91);
        byte[] wifiStaSsid = getContext(0x90, WIFI_STA_SSID_SIZE);
        byte[] wifiStaUserName = getContext(0x92, WIFI_STA_USERNAME_SIZE);
        byte[] wifiStaPassword = getContext(0x93, WIFI_STA_PASSWORD_SIZE);
        byte[] ethernetStaticIp = getContext(0x94, ETHERNET_STATIC_IP_SIZE);
        byte[] ethernetSubnetMask = getContext(0x95, ETHERNET_SUBNET_MASK_SIZE);
        byte[] ethernetGateway = getContext(0x96, ETHERNET_GATEWAY_SIZE);

        // Reads the enum's value field directly; it holds the same byte as value().
        new F3DataFormatter().
                toolTransportMode(networkMode.value).
                wifiStaSsid(wifiStaSsid).
                wifiSecType(wifiSecType).
                wifiStaUserName(wifiStaUserName).
                wifiStaPassword(wifiStaPassword).
                ethernetStaticIp(ethernetStaticIp).
                ethernetSubnetMask(ethernetSubnetMask).
                ethernetGateway(ethernetGateway).
                build(dest, count);
        } finally {
        try {
            housekeeper.endSession();
        } catch (Mk3ProtocolException e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.NO_ERROR,e);
        }
        }

        return 0;
    }

    /**
     * cmdBuf must hold at least 111 bytes (gateway offset 107 plus 4), or one of the copies below
     * throws after some settings have already been written.
     */
    public int execF4(byte[] cmdBuf) { // Wifi STA SSID SEC, USERNAME, PASSWORD Mode Configurations
        try {
            housekeeper.startSession();
        } catch (Mk3ProtocolException e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.SOCKET_FAILURE,e);
            return -144;
        }

        // Tool Transport Mode
        // cmdBuf Offset | Content Size
        //        0      sub-cmd: 1 byte
        //        1      Transport Mode: 1 byte
        //        2      WiFi STA SSID: 32 bytes
        //       34      WiFi STA Sec Type: 1 bytes
        //       35      WiFi STA Username: 32 bytes
        //       67      WiFi STA Password: 32 bytes
        //       99      STA Ethernet Static IP: 4 bytes
        //      103      STA Ethernet Subnet Mask: 4 bytes
        //      107      STA Ethernet Gateway: 4 bytes

        try {
        // Set Tool Transport
        int toolTransportMode = cmdBuf[1];
        // The byte is sign-extended to int, so 0xff reaches set as -1.
        housekeeper.set(0x87, 0, toolTransportMode);

        // Set WiFi Station SSID NAME
        byte[] wifiStaSsid = new byte[WIFI_STA_SSID_SIZE];
        // Each field is copied out of cmdBuf at its fixed offset before being set.
        System.arraycopy(cmdBuf, WIFI_STA_SSID_OFFSET, wifiStaSsid, 0, WIFI_STA_SSID_SIZE);
        housekeeper.set(0x90, 0, wifiStaSsid);

        // Set WiFi Station Security Type
        int wifiSecurityType = cmdBuf[WIFI_SEC_TYP_OFFSET];
        housekeeper.set(0x91, 0, wifiSecurityType);

        // Set WiFi Station Username
        byte[] wifiStaUserName = new byte[WIFI_STA_USERNAME_SIZE];
        System.arraycopy(cmdBuf, WIFI_STA_USERNAME_OFFSET, wifiStaUserName, 0, WIFI_STA_USERNAME_SIZE);
        housekeeper.set(0x92, 0, wifiStaUserName);

        // Set WiFi Station Password
        byte[] wifiStaPassword = new byte[WIFI_STA_PASSWORD_SIZE];
        System.arraycopy(cmdBuf, WIFI_STA_PASSWORD_OFFSET, wifiStaPassword, 0, WIFI_STA_PASSWORD_SIZE);
        housekeeper.set(0x93, 0, wifiStaPassword);

        // Set Ethernet Station Static IP
        byte[] ethernetStaticIP = new byte[ETHERNET_STATIC_IP_SIZE]; // ETHERNET_STATIC_IP_SIZE == 4
        System.arraycopy(cmdBuf, ETHERNET_STATIC_IP_OFFSET, ethernetStaticIP, 0, ETHERNET_STATIC_IP_SIZE);
        housekeeper.set(0x94, 0, ethernetStaticIP);

        // Set Ethernet Station Subnet
        byte[] ethernetSubnetMask = new byte[ETHERNET_SUBNET_MASK_SIZE]; // ETHERNET_SUBNET_MASK_SIZE == 4
        System.arraycopy(cmdBuf, ETHERNET_SUBNET_MASK_OFFSET, ethernetSubnetMask, 0, ETHERNET_SUBNET_MASK_SIZE);
        housekeeper.set(0x95, 0, ethernetSubnetMask);

        // Set Ethernet Station Gateway
        byte[] ethernetGateway = new byte[ETHERNET_GATEWAY_SIZE]; // ETHERNET_GATEWAY_SIZE == 4
        System.arraycopy(cmdBuf, ETHERNET_GATEWAY_OFFSET, ethernetGateway, 0, ETHERNET_GATEWAY_SIZE);
        housekeeper.set(0x96, 0, ethernetGateway);
        } finally {
        try {
            housekeeper.endSession();
        } catch (Mk3ProtocolException e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.NO_ERROR,e);
        }
        }

        return 0;
    }

    /**
     * Both helpers read sub-index 0 of the context; the single-byte form returns the first element
     * of a one-byte read.
     */
    private byte[] getContext(int context, int length) {
        return this.housekeeper.get(context, 0, length);
    }
    private byte getContext(int context) {
        return this.housekeeper.get(context, 0, 1)[0];
    }
}
