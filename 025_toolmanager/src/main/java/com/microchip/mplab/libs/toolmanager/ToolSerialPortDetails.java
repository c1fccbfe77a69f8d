package com.microchip.mplab.libs.toolmanager;

//
// Serial port connection information is stored here
//
public class ToolSerialPortDetails {

}
