package com.microchip.mplab.nbide.embedded.ui.options;

import java.util.Arrays;

import org.openide.util.NbBundle;

/**
 * class used either as data model for data display, or temporary object to
 * create connections.
 * Contains data related to remote/tcpip, usb and serial interface connection.
 *
 */
public class RemoteConnectionData {

    /**
     * communication types supported by this class
     */
    public static enum Type {
        /** USB over Remote.*/
        REMOTE_USB("Remote_USB", 1),    //NOI18N

        /** Ethernet over Remote.*/
        REMOTE_ETHERNET("Remote_Ethernet", 2), //NOI18N

        /** Regular serial over Remote.*/
        GENERIC_SERIAL("Generic_Serial", 3); //NOI18N

        public final String label_Key;
        public final int persistence;

        Type(String key, int pers) {
            label_Key = key;
            persistence = pers;
        }

        @Override
        public String toString() {
            return NbBundle.getMessage(RemoteConnectionsManagerPanel.class, label_Key);
        }

        /**
         * retrieve enum type associated with given number, or null if value is
         * invalid
         *
         * @param value
         */
        public static Type fromPersistence(int value) {
            switch (value) {
                case 1:
                    return REMOTE_USB;
                case 2:
                    return REMOTE_ETHERNET;
                case 3:
                    return GENERIC_SERIAL;
                default:
                    return null;
            }
        }
    }

    /** connection type.*/
    public Type connectionType;

    /** human readable name for connection */
    public String hostName;

    /** ip address, in user format */
    public String ipAddress;

    public Integer port;

    /** com port or com+baudrate parameters */
    public String comData;

    private Integer[] ipAddressArray;

    /**
     * constructor.
     *
     * @param hostName given name for recorded session
     * @param type choose which type of session will be recorded
     * @param serialCom In case an Serial Interface is created, user should
     * provide path or device name.
     * @param port port for Remote/TCPIP connection.
     * @param ipAddressSets
     */
    public RemoteConnectionData(final String hostName, final Type type, final String serialCom, final Integer port, final String... ipAddressSets) {
        // hostName and type are checked before the switch, so every type shares this rule: an
        // empty name or a null type always throws.
        if (hostName == null || hostName.isEmpty() || type == null) {
            throw new IllegalArgumentException("Invalid host name or connection type!");
        }
        this.hostName = hostName;
        this.connectionType = type;

        switch (type) {
            case REMOTE_USB:
            case REMOTE_ETHERNET:
                // The four segments must each be 0..255 after trimming. The loop below runs only
                // once this passes, so parseInt cannot fail there.
                if (false == isIpAddressValid(ipAddressSets)) {
                    throw new IllegalArgumentException("Invalid IP Address!");
                } else {
                    // The address is rebuilt as "a.b.c.d". Each segment gets a trailing dot, and
                    // the last dot is cut off after the loop.
                    this.ipAddress = "";
                    this.ipAddressArray = new Integer[4];
                    for (int i = 0; i < ipAddressSets.length; ++i) {
                        this.ipAddress = ipAddress.concat(ipAddressSets[i].trim()).concat(".");
                        // Each segment is trimmed here, as isIpAddressValid trims it before
                        // checking.
                        this.ipAddressArray[i] = Integer.parseInt(ipAddressSets[i].trim());
                    }
                    this.ipAddress = this.ipAddress.substring(0, this.ipAddress.length() - 1);
                }

                // Only a positive port is checked. There is no upper bound, so 70000 is accepted.
                if (port == null) {
                    throw new IllegalArgumentException("Invalid Port Number!");
                } else if (port <= 0) {
                    throw new IllegalArgumentException("Invalid Port Number!");
                }

                break;
            case GENERIC_SERIAL:
                if (isGenericSerialPortValid(serialCom)) {
                    this.comData = serialCom;
                } else {
                    throw new IllegalArgumentException("Invalid Com Data!");
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported Connection Type!");
        }

        // The port is stored for every type. For GENERIC_SERIAL it is kept as given, even null,
        // and is not checked.
        this.port = port;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof RemoteConnectionData)) {
            return false;
        }
        final RemoteConnectionData other = (RemoteConnectionData) obj;

        // hostName is never null on a built object, but applyChanges can copy a null into it.
        // Connection types are enum constants, so they are compared by identity.
        if (!other.hostName.equals(this.hostName) || other.connectionType != this.connectionType) {
            return false;
        }

        // Only the fields that matter for the type are compared. Serial entries ignore ipAddress
        // and port, and remote entries ignore comData.
        switch (this.connectionType) {
            case REMOTE_USB:
            case REMOTE_ETHERNET:
                // ipAddress holds the normalised dotted form, so segments "010" and "10" give
                // different strings and do not compare equal.
                if (!other.ipAddress.equals(this.ipAddress) || !other.port.equals(this.port)) {
                    return false;
                }
                break;
            case GENERIC_SERIAL:
                if (!other.comData.equals(this.comData)) {
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.hostName;
    }

    /**
     * Copy constructor. It skips the constructor's validation. The address array is copied, so the
     * clone and the source do not share it.
     */
    public RemoteConnectionData(final RemoteConnectionData toClone) {
        this.hostName = toClone.hostName;
        this.ipAddress = toClone.ipAddress;
        this.port = toClone.port;
        this.connectionType = toClone.connectionType;
        this.comData = toClone.comData;
        if (toClone.ipAddressArray != null) {
            this.ipAddressArray = Arrays.copyOf(toClone.ipAddressArray, toClone.ipAddressArray.length);
        }
    }

    /**
     * Overwrites every field with the values in changes. If changes has no address array, the old
     * array is kept, so it can disagree with the new ipAddress.
     */
    public void applyChanges(final RemoteConnectionData changes) {
        this.hostName = changes.hostName;
        this.ipAddress = changes.ipAddress;
        this.port = changes.port;
        this.connectionType = changes.connectionType;
        this.comData = changes.comData;
        if (changes.ipAddressArray != null) {
            this.ipAddressArray = Arrays.copyOf(changes.ipAddressArray, changes.ipAddressArray.length);
        }
    }

    /**
     * Returns the internal array itself, not a copy. It is null for GENERIC_SERIAL entries.
     */
    public Integer[] getIpAddressArray() {
        return this.ipAddressArray;
    }

    /**
     * check given parameters to check if they are valid for tcp/ip address
     *
     * @param addressSets array of string holding segments to check
     * @return true only if parameters designate valid address
     */
    public static boolean isIpAddressValid(final String... addressSets) {
        // Exactly four segments are needed. null or any other count fails before any parsing.
        if (null == addressSets || addressSets.length != 4) {
            return false;
        }
        for (String value : addressSets) {
            if (null == value || value.trim().isEmpty()) {
                return false;
            }
            value = value.trim();
            try {
                final Integer v = Integer.parseInt(value);
                // Each segment must be 0..255, so "-0" and "+5" pass because parseInt accepts
                // them, and "256" fails.
                if (v > 255 || v < 0) {
                    return false;
                }
            } catch (final NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * check given string to check if it is valid for com port format. should
     * be either:
     * <li> At least one number, separated by ';' (if equals to Integer) - /dev
     * name
     * <li> At least one range (i.e. 33-200).
     *
     * @param portData String to check
     * @return true if String seems valid to fit the communication port issue.
     */
    public static boolean isGenericSerialPortValid(final String portData) {
        if (null == portData || portData.isEmpty()) {
            return false;
        }
        String portInfo;
        portInfo = portData.trim();
        // Each ';'-separated entry must be an integer, a range "a-b", or a path starting with
        // "/dev/". For example, "1;3-5;/dev/ttyS0" is valid.
        final String[] stripSemiColons = portInfo.split(";"); //NOI18N
        for (String match : stripSemiColons) {
            match = match.trim();
            try {
                Integer.parseInt(match);
            } catch (final NumberFormatException e) {
                // A range is checked only for having two integer ends. The order is not checked,
                // so "200-33" passes. "-5" parses as an integer and never reaches this branch.
                if (match.contains("-")) { //NOI18N
                    final String[] portRange = match.split("-"); //NOI18N
                    // split drops trailing empty strings, so "5-" gives length 1 and fails, while
                    // "-5-" keeps a leading empty end that then fails parseInt.
                    if (portRange.length != 2) {
                        return false;
                    }
                    for (final String port : portRange) {
                        try {
                            // The range ends are not trimmed, so "3 - 5" fails.
                            Integer.parseInt(port);
                        } catch (final NumberFormatException f) {
                            return false;
                        }
                    }
                } else if (!match.startsWith("/dev/")) {
                    return false;
                }
            }
        }
        return true;
    }
}
