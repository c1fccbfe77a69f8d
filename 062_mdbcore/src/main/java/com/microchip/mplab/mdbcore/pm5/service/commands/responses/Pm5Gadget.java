/*
 * Response record holding a gadget app name and version.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

public class Pm5Gadget {

    public String gadget_app_name;
    public String gadget_app_version;

}
