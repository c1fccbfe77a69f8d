/*
 * Filter kinds for control point queries; EmulSlot matches by slot number.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

enum QueryFilterType {
    EmulSlot,
    Watchdog,
    ResetInst,
    MCLRReset,
    Wakeup,
    Stack,
    Sleep,
    TriggerIn,
    ExecOutOfBounds,
    clockswitch,
}
