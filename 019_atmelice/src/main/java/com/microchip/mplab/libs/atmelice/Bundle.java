package com.microchip.mplab.libs.atmelice;

import org.openide.util.NbBundle;

/**
 * Class to hold static functions that select the text corresponding to the key provided.
 *
 */
class Bundle {

    /**
     * Private method with no callers; static methods are reached as Bundle.Name() without an
     * instance.
     */
    private void Bundle() {}

    /**
     * Error string displayed when no device context was found.
     *
     * @return String stored at key NoDeviceContext
     */
    static String NoDeviceContext () {
        // Each accessor looks up its key in the package's Bundle resource, so a key renamed here
        // must also be renamed in the properties file.
        return NbBundle.getMessage(Bundle.class, "NoDeviceContext");
    }

    /**
     * Error string displayed when interface is not supported.
     *
     * @param The_interface_name The name of the interface that is not supported.
     * @return String stored at key InterfaceNotSupported with parameters
     * param1: The_interface_name
     */
    static String InterfaceNotSupported (Object The_interface_name) {
        // The argument fills the first placeholder of the message; passing null leaves it to
        // NbBundle's formatting.
        return NbBundle.getMessage(Bundle.class, "InterfaceNotSupported", The_interface_name);
    }

    /**
     * Error string displayed when physical interface is invalid.
     *
     * @param Device_name the name of the device
     * @param Interface_name the name of the invalid interface
     * @param Comma_separated_list_of_allowed_interfaces comma separated list of available interfaces
     * @return String stored at key InvalidPhyiscalInterface with parameters param1: Device_name param2: Interface_name param3: comma_separated_list_of_allowed_interfaces
     */
    static String InvalidPhyiscalInterface (Object Device_name, Object Interface_name, Object Comma_separated_list_of_allowed_interfaces) {
        // Argument order must match placeholder order in the resource text: device, interface,
        // allowed list.
        return NbBundle.getMessage(Bundle.class, "InvalidPhyiscalInterface", Device_name, Interface_name, Comma_separated_list_of_allowed_interfaces);
    }

    /**
     * Inform user that the TPI protocol is being overridden.
     *
     * @return String stored at key OverridingTPIProtocol
     */
    static String OverridingTPIProtocol () {
        return NbBundle.getMessage(Bundle.class, "OverridingTPIProtocol");
    }

    /**
     * Inform user that the ISP protocol is being overridden.
     *
     * @return String stored at key OverridingISPProtocol
     */
    static String OverridingISPProtocol () {
        return NbBundle.getMessage(Bundle.class, "OverridingISPProtocol");
    }

    /**
     * Inform user which protocol was discovered.
     *
     * @param The_protocol_that_was_discovered name of the protocol that was discovered
     * @return String stored at key ProtocolDiscovered with parameters param1: The_protocol_that_was_discovered
     */
    static String ProtocolDiscovered (Object The_protocol_that_was_discovered) {
        // The argument is inserted as the first placeholder of the ProtocolDiscovered text.
        return NbBundle.getMessage(Bundle.class, "ProtocolDiscovered", The_protocol_that_was_discovered);
    }

    /**
     * Not enough handlers were discovered.
     *
     * @return String stored at key NotEnoughHandlersDiscovered
     */
    static String NotEnoughHandlersDiscovered () {
        return NbBundle.getMessage(Bundle.class, "NotEnoughHandlersDiscovered");
    }

    /**
     * String signalizing user that the device context failed to be assembled.
     *
     * @param Device_name the name of the device
     * @return String stored at key FailedToCreateDeviceContext with parameters param1: Device_name
     */
    static String FailedToCreateDeviceContext (Object Device_name) {
        // The device name is inserted as the first placeholder of the message.
        return NbBundle.getMessage(Bundle.class, "FailedToCreateDeviceContext", Device_name);
    }

    /**
     * String notifying user to select an interface.
     *
     * @return String stored at key InterfaceNotSelected
     */
    static String InterfaceNotSelected () {
        return NbBundle.getMessage(Bundle.class, "InterfaceNotSelected");
    }

    /**
     * Error string displayed when the tool is not an EDBG.
     *
     * @return String stored at key NotAnEDBG
     */
    static String NotAnEDBG () {
        return NbBundle.getMessage(Bundle.class, "NotAnEDBG");
    }

    /**
     * Inform the user that the program failed to set the requested target supply voltage.
     *
     * @param Supply_voltage target supply voltage
     * @return String stored at key FailedToSetTargetSupplyVoltage with parameters param1: Supply_voltage
     */
    static String FailedToSetTargetSupplyVoltage (Object Supply_voltage) {
        // The voltage is formatted by NbBundle as the first placeholder, so its units are whatever
        // the caller passes.
        return NbBundle.getMessage(Bundle.class, "FailedToSetTargetSupplyVoltage", Supply_voltage);
    }

    /**
     * When the created communication interface does not support the DAP interface.
     *
     * @return String stored at key WrongCommunicationInterfaceWhenCreatingDAP
     */
    static String WrongCommunicationInterfaceWhenCreatingDAP () {
        return NbBundle.getMessage(Bundle.class, "WrongCommunicationInterfaceWhenCreatingDAP");
    }

    /**
     * Error string displayed when no ATDF was supplied.
     *
     * @return String stored at key UnsetATDF
     */
    static String UnsetATDF () {
        return NbBundle.getMessage(Bundle.class, "UnsetATDF");
    }

    /**
     * Error string displayed when no PIC file was supplied.
     *
     * @return String stored at key UnsetPICFile
     */
    static String UnsetPICFile () {
        return NbBundle.getMessage(Bundle.class, "UnsetPICFile");
    }
}
