package com.microchip.mplab.debugger.mdb.breakpoints;

import javax.swing.JPanel;

/**
 * Place of the complex breakpoint (sequence / tuple) buttons in the address and data breakpoint
 * customizers; the customizers declare it but add no buttons to it.
 */
public class ComplexButtonsPanel extends JPanel {
}
