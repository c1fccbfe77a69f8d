package com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep;

/**
 * The wake source represents the reason for wakeup. The wakeup source conditions
 * the core to come out of Idle mode, Sleep mode or Deep Sleep Mode.
 *
 *
 */
public enum ProcessorWakeSource {
    /**
     * Reasons a core may leave Idle, Sleep or Deep Sleep mode.
     */
    WATCHDOG_TIMER,
    PERIPHERAL,
    GENERAL_INTERRUPT,  //Any general interrupt
    INT0_INTERRUPT,
    DEEP_SLEEP_WDT,
    RTCC_EXPIRE,        //RTCC interrupt or alarm
    MCLR,
    POR,                //power-on reset
    DOZE_CONFIGURATION
}
