package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.CCP;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Pin.IOState;
import com.microchip.mplab.mdbcore.simulator.Pin.PinState;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;

/**
 * dsPIC MCBOP Modules : Multiple Capture, Compare, and PWM Output Pins Module:
 * <br> MCCP registers: <br>
 * <dl>
 * <dt>CCPxCON1L Register : Control 1 Register Low </dt>
 * <dt>CCPxCON1H Register : Control 1 Register High </dt>
 * <dt>CCPxCON2L Register : Control 2 Register Low </dt>
 * <dt>CCPxCON2H Register : Control 2 Register High </dt>
 * <dt>CCPxCON3H Register : Control 3 Register High </dt>
 * <dt>CCPxSTATL Register : Status Register Low </dt>
 * <dt>CCPxTMRL Register : Timer Register Low </dt>
 * <dt>CCPxTMRH Register : Timer Register High </dt>
 * <dt>CCPxPRL Register : Timer Prime Register Low </dt>
 * <dt>CCPxPRH Register : Timer Prime Register High </dt>
 * <dt>CCPxRA Register : Secondary Timer Prime Register </dt>
 * <dt>CCPxRB Register : PWM Register/Custom Count Reset
 * Register </dt>
 * <dt>CCPxBUFL Register : Capture Buffer Register Low</dt>
 * <dt>CCPxBUFH Register : Capture Buffer Register High</dt>
 * </dl>
 *
 * <br> SCCP registers: <br>
 * <dl>
 * <dt>CCPxCON1L Register : Control 1 Register Low </dt>
 * <dt>CCPxCON1H Register : Control 1 Register High </dt>
 * <dt>CCPxCON2L Register : Control 2 Register Low </dt>
 * <dt>CCPxCON2H Register : Control 2 Register High </dt>
 * <dt>CCPxCON3H Register : Control 3 Register High </dt>
 * <dt>CCPxSTATL Register : Status Register Low </dt>
 * <dt>CCPxTMRL Register : Timer Register Low </dt>
 * <dt>CCPxTMRH Register : Timer Register High </dt>
 * <dt>CCPxPRL Register : Timer Prime Register Low </dt>
 * <dt>CCPxPRH Register : Timer Prime Register High </dt>
 * <dt>CCPxRA Register : Secondary Timer Prime Register </dt>
 * <dt>CCPxRB Register : PWM Register/Custom Count Reset
 * Register </dt>
 * <dt>CCPxBUFL Register : Capture Buffer Register Low</dt>
 * <dt>CCPxBUFH Register : Capture Buffer Register High</dt>
 * </dl>
 */

public class MCCPandSCCP extends PeripheralDefault {
    // SFR String Names used for initialization and deInitialization
    // <editor-fold defaultstate="collapsed" desc="SFR CCPxCON1L Control 1 Register Low">

    // MCBOPxCON1L Fields
    /**
     * CCPxCON1L SFR key.
     */
    private static final String KEY_CCPxCON1L = "CCPxCON1L";
    /**
     * CCPxCON1L SFR : CCPON Field.
     */
    private static final String FIELD_CCPON = "CCPON";
    /**
     * CCPxCON1L SFR : CCPSIDL Field.
     */
    private static final String FIELD_CCPSIDL = "CCPSIDL";
    /**
     * CCPxCON1L SFR : CCPSLP Field.
     */
    private static final String FIELD_CCPSLP = "CCPSLP";
    /**
     * CCPxCON1L SFR : TMRSYNC Field.
     */
    private static final String FIELD_TMRSYNC = "TMRSYNC";
    /**
     * CCPxCON1L SFR : CLKSEL Field.
     */
    private static final String FIELD_CLKSEL = "CLKSEL";
    /**
     * CCPxCON1L SFR : TMRPS Field.
     */
    private static final String FIELD_TMRPS = "TMRPS";
    /**
     * CCPxCON1L SFR : T32 Field.
     */
    private static final String FIELD_TMR32 = "T32";
    /**
     * CCPxCON1L SFR : CCSEL Field.
     */
    private static final String FIELD_CCSEL = "CCSEL";
    /**
     * CCPxCON1L SFR : MOD Field.
     */
    private static final String FIELD_MOD = "MOD";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="SFR CCPxCON1H Control 1 Register High">

    // MCBOPxCON1H Fields
    /**
     * CCPxCON1H SFR key.
     */
    private static final String KEY_CCPxCON1H = "CCPxCON1H";
    /**
     * CCPxCON1H SFR : OPSSRC Field.
     */
    private static final String FIELD_OPSSRC = "OPSSRC";
    /**
     * CCPxCON1H SFR : TRIGEN Field.
     */
    private static final String FIELD_TRIGEN = "TRIGEN";
    /**
     * CCPxCON1H SFR : OPS Field.
     */
    private static final String FIELD_OPS = "OPS";
    /**
     * CCPxCON1H SFR : ONESHOT Field.
     */
    private static final String FIELD_ONESHOT = "ONESHOT";
    /**
     * CCPxCON1H SFR : SYNC Field.
     */
    private static final String FIELD_SYNC = "SYNC";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="SFR CCPxCON2L Control 2 Register Low">

    // MCBOPxCON2L Fields
    /**
     * CCPxCON2L SFR key.
     */
    private static final String KEY_CCPxCON2L = "CCPxCON2L";
    /**
     * CCPxCON2L SFR : PWMRSEN Field.
     */
    private static final String FIELD_PWMRSEN = "PWMRSEN";
    /**
     * CCPxCON2L SFR : ASDGM Field.
     */
    private static final String FIELD_ASDGM = "ASDGM";
    /**
     * CCPxCON2L SFR : SSDG Field.
     */
    private static final String FIELD_SSDG = "SSDG";
    /**
     * CCPxCON2L SFR : ASDG Field.
     */
    private static final String FIELD_ASDG = "ASDG";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="SFR CCPxCON2H Control 2 Register High">

    // MCBOPxCON2H Fields
    /**
     * CCPxCON2H SFR key.
     */
    private static final String KEY_CCPxCON2H = "CCPxCON2H";
    /**
     * CCPxCON2H SFR : OENSYNC Field.
     */
    private static final String FIELD_OENSYNC = "OENSYNC";
    /**
     * CCPxCON2H SFR : ICS Field.
     */
    private static final String FIELD_ICS = "ICS";
    /**
     * CCPxCON2H SFR : OCFEN Field.
     */
    private static final String FIELD_OCFEN = "OCFEN";
    /**
     * CCPxCON2H SFR : OCEEN Field.
     */
    private static final String FIELD_OCEEN = "OCEEN";
    /**
     * CCPxCON2H SFR : OCDEN Field.
     */
    private static final String FIELD_OCDEN = "OCDEN";
    /**
     * CCPxCON2H SFR : OCCEN Field.
     */
    private static final String FIELD_OCCEN = "OCCEN";
    /**
     * CCPxCON2H SFR : OCBEN Field.
     */
    private static final String FIELD_OCBEN = "OCBEN";
    /**
     * CCPxCON2H SFR : OCAEN Field.
     */
    private static final String FIELD_OCAEN = "OCAEN";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="SFR CCPxCON3H Control 3 Register High">

    // MCBOPxCON3H Fields
    /**
     * CCPxCON3H SFR key.
     */
    private static final String KEY_CCPxCON3H = "CCPxCON3H";
    /**
     * CCPxCON3H SFR : OETRIG Field.
     */
    private static final String FIELD_OETRIG = "OETRIG";
    /**
     * CCPxCON3H SFR : OSCNT Field.
     */
    private static final String FIELD_OSCNT = "OSCNT";
    /**
     * CCPxCON3H SFR : OUTM Field.
     */
    private static final String FIELD_OUTM = "OUTM";
    /**
     * CCPxCON3H SFR : POLSCE Field.
     */
    private static final String FIELD_POLACE = "POLSCE";
    /**
     * CCPxCON3H SFR : POLBDF Field.
     */
    private static final String FIELD_POLBDF = "POLBDF";
    /**
     * CCPxCON3H SFR : PSSACE Field.
     */
    private static final String FIELD_PSSACE = "PSSACE";
    /**
     * CCPxCON3H SFR : PSSBDF Field.
     */
    private static final String FIELD_PSSBDF = "PSSBDF";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="SFR CCPxSTATL Status Register Low">

    // MCBOPxSTAT Fields
    /**
     * CCPxSTATL SFR key.
     */
    private static final String KEY_CCPxSTATL = "CCPxSTATL";
    /**
     * CCPxSTATL SFR : CCPTRIG Field.
     */
    private static final String FIELD_CCPTRIG = "CCPTRIG";
    /**
     * CCPxSTATL SFR : TRSET Field.
     */
    private static final String FIELD_TRSET = "TRSET";
    /**
     * CCPxSTATL SFR : TRCLR Field.
     */
    private static final String FIELD_TRCLR = "TRCLR";
    /**
     * CCPxSTATL SFR : ASEVT Field.
     */
    private static final String FIELD_ASEVT = "ASEVT";
    /**
     * CCPxSTATL SFR : SCEVT Field.
     */
    private static final String FIELD_SCEVT = "SCEVT";
    /**
     * CCPxSTATL SFR : ICDIS Field.
     */
    private static final String FIELD_ICDIS = "ICDIS";
    /**
     * CCPxSTATL SFR : ICOV Field.
     */
    private static final String FIELD_ICOV = "ICOV";
    /**
     * CCPxSTATL SFR : ICBNE Field.
     */
    private static final String FIELD_ICBNE = "ICBNE";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="CCPxTMRL Timer Register Low">

    // MCBOPxTMRL Fields
    /**
     * CCPxTMRL SFR key.
     */
    private static final String KEY_CCPxTMRL = "CCPxTMRL";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="CCPxTMRH Timer Register High">

    // MCBOPxTMRH Fields
    /**
     * CCPxTMRH SFR key.
     */
    private static final String KEY_CCPxTMRH = "CCPxTMRH";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="CCPxPRL Timer Prime Register Low">

    // MCBOPxPRL Fields
    /**
     * CCPxPRL SFR key.
     */
    private static final String KEY_CCPxPRL = "CCPxPRL";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="CCPxPRH Timer Prime Register High">

    // MCBOPxPRH Fields
    /**
     * CCPxPRH SFR key.
     */
    private static final String KEY_CCPxPRH = "CCPxPRH";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="CCPxRA Secondary Timer Prime Register">

    // MCBOPxRA Fields
    /**
     * CCPxRA SFR key.
     */
    private static final String KEY_CCPxRA = "CCPxRA";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="CCPxRB PWM Register/Custom Count Reset Register">

    // MCBOPxRB Fields
    /**
     * CCPxRB SFR key.
     */
    private static final String KEY_CCPxRB = "CCPxRB";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="CCPxBUFL Capture Buffer Register Low">

    // MCBOPxBUFL Fields
    /**
     * CCPxBUFL SFR key.
     */
    private static final String KEY_CCPxBUFL = "CCPxBUFL";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="CCPxBUFH Capture Buffer Register High">

    // MCBOPxBUFH Fields
    /**
     * CCPxBUFH SFR key.
     */
    private static final String KEY_CCPxBUFH = "CCPxBUFH";
    // </editor-fold>

    // Generic Peripheral Fields

    /**
     * Reference to the Dynamic Core object
     */
    private Processor processor = null;
    /**
     * Peripheral List
     */
    private PeripheralSet periphSet = null;
    /**
     * Reference to this peripheral
     */
    private MCCPandSCCP thisPeripheral = null;
    /**
     * Reference to the Pin Set object
     */
    private PinSet pinSet = null;
    // <editor-fold defaultstate="collapsed" desc="Pins">

    /**
     * Object for Capture Timer A pin
     */
    private Pin pinTCKIA = null;
    /**
     * Object for Capture Timer B pin
     */
    private Pin pinTCKIB = null;
    /**
     * Object for Input Capture pin
     */
    private Pin pinICx = null;
    /**
     * String for Input Capture pin
     */
    private String pinICxName = null;
    /**
     * Object for Output Compare A pin
     */
    private Pin pinOCxA = null;
    /**
     * String for Output Compare A pin
     */
    private String pinOCxAName = null;
    /**
     * Object for Output Compare B pin
     */
    private Pin pinOCxB = null;
    /**
     * String for Output Compare B pin
     */
    private String pinOCxBName = null;
    /**
     * Object for Output Compare C pin
     */
    private Pin pinOCxC = null;
    /**
     * String for Output Compare C pin
     */
    private String pinOCxCName = null;
    /**
     * Object for Output Compare D pin
     */
    private Pin pinOCxD = null;
    /**
     * String for Output Compare D pin
     */
    private String pinOCxDName = null;
    /**
     * Object for Output Compare E pin
     */
    private Pin pinOCxE = null;
    /**
     * String for Output Compare E pin
     */
    private String pinOCxEName = null;
    /**
     * Object for Output Compare F pin
     */
    private Pin pinOCxF = null;
    /**
     * String for Output Compare F pin
     */
    private String pinOCxFName = null;
    /**
     * Object for Output Compare Fault A pin
     */
    private Pin pinOCFA = null;
    /**
     * Object for Output Compare Fault B pin
     */
    private Pin pinOCFB = null;
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="SFRs">

    /**
     * Reference to the SFR Set object
     */
    private SFRSet sfrSet = null;
    /**
     * Reference to the MCCP/SCCP x CCPxCON1L SFR object
     */
    private SFR sfrCCPxCON1L = null;
    /**
     * Name of the MCCP/SCCP x CCPxCON1L SFR
     */
    private String sfrCCPxCON1LName = null;
    /**
     * Reference to the MCCP/SCCP x CCPxCON1H SFR object
     */
    private SFR sfrCCPxCON1H = null;
    /**
     * Name of the MCCP/SCCP x CCPxCON1H SFR
     */
    private String sfrCCPxCON1HName = null;
    /**
     * Reference to the MCCP/SCCP x CCPxCON2L SFR object
     */
    private SFR sfrCCPxCON2L = null;
    /**
     * Name of the MCCP/SCCP x CCPxCON2L SFR
     */
    private String sfrCCPxCON2LName = null;
    /**
     * Reference to the MCCP/SCCP x CCPxCON2H SFR object
     */
    private SFR sfrCCPxCON2H = null;
    /**
     * Name of the MCCP/SCCP x CCPxCON2H SFR
     */
    private String sfrCCPxCON2HName = null;
    /**
     * Reference to the MCCP x CCPxCON3L SFR object
     */
    private SFR sfrCCPxCON3L = null;
    /**
     * Name of the MCCP x CCPxCON3L SFR
     */
    private String sfrCCPxCON3LName = null;
    /**
     * Reference to the MCCP/SCCP x CCPxCON3H SFR object
     */
    private SFR sfrCCPxCON3H = null;
    /**
     * Name of the MCCP/SCCP x CCPxCON3H SFR
     */
    private String sfrCCPxCON3HName = null;
    /**
     * Reference to the MCCP/SCCP x CCPxSTATL SFR object
     */
    private SFR sfrCCPxSTATL = null;
    /**
     * Name of the MCCP/SCCP x CCPxSTATL SFR
     */
    private String sfrCCPxSTATLName = null;
    /**
     * Reference to the MCCP/SCCP x CCPxTMRL SFR object
     */
    private SFR sfrCCPxTMRL = null;
    /**
     * Name of the MCCP/SCCP x CCPxTMRL SFR
     */
    private String sfrCCPxTMRLName = null;
    /**
     * Reference to the MCCP/SCCP x CCPxTMRH SFR object
     */
    private SFR sfrCCPxTMRH = null;
    /**
     * Name of the MCCP/SCCP x CCPxTMRH SFR
     */
    private String sfrCCPxTMRHName = null;
    /**
     * Reference to the MCCP/SCCP x CCPxPRL SFR object
     */
    private SFR sfrCCPxPRL = null;
    /**
     * Name of the MCCP/SCCP x CCPxPRL SFR
     */
    private String sfrCCPxPRLName = null;
    /**
     * Reference to the MCCP/SCCP x CCPxPRH SFR object
     */
    private SFR sfrCCPxPRH = null;
    /**
     * Name of the MCCP/SCCP x CCPxPRH SFR
     */
    private String sfrCCPxPRHName = null;
    /**
     * Reference to the MCCP/SCCP x CCPxRA SFR object
     */
    private SFR sfrCCPxRA = null;
    /**
     * Name of the MCCP/SCCP x CCPxRA SFR
     */
    private String sfrCCPxRAName = null;
    /**
     * Reference to the MCCP/SCCP x CCPxRB SFR object
     */
    private SFR sfrCCPxRB = null;
    /**
     * Name of the MCCP/SCCP x CCPxRB SFR
     */
    private String sfrCCPxRBName = null;
    /**
     * Reference to the MCCP/SCCP x CCPxBUFL SFR object
     */
    private SFR sfrCCPxBUFL = null;
    /**
     * Name of the MCCP/SCCP x CCPxBUFL SFR
     */
    private String sfrCCPxBUFLName = null;
    /**
     * Reference to the MCCP/SCCP x CCPxBUFH SFR object
     */
    private SFR sfrCCPxBUFH = null;
    /**
     * Name of the MCCP/SCCP x CCPxBUFH SFR
     */
    private String sfrCCPxBUFHName = null;
    /**
     * Reference to the IFS0 SFR object
     */
    private SFR sfrIFS0 = null;
    /**
     * Reference to the IFS1 SFR object
     */
    private SFR sfrIFS1 = null;
    /**
     * Reference to the IFS2 SFR object
     */
    private SFR sfrIFS2 = null;
    /**
     * Reference to the Configurable Logic Cell 1 SFR object
     */
    private SFR sfrCLC1CONL = null;
    /**
     * Reference to the Configurable Logic Cell 2 SFR object
     */
    private SFR sfrCLC2CONL = null;
    /**
     * Reference to the Comparator Module Status object
     */
    private SFR sfrCMSTAT = null;
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Observers">

    private SFR.SFRObserver observerCCPxCON1L = null;
    private SFR.SFRObserver observerCCPxCON1H = null;
    private SFR.SFRObserver observerCCPxCON2L = null;
    private SFR.SFRObserver observerCCPxCON2H = null;
    private SFR.SFRObserver observerCCPxCON3H = null;
    private SFR.SFRObserver observerCCPxSTATL = null;
    private SFR.SFRObserver observerCCPxBUFL = null;
    private SFR.SFRObserver observerCCPxBUFH = null;
    private SFR.SFRObserver observerCCPxRA = null;
    private SFR.SFRObserver observerCCPxRB = null;
    private SFR.SFRObserver observerCCPxPRL = null;
    private SFR.SFRObserver observerCMSTAT = null;
    private Pin.PinObserver observerTCKIAPin = null;
    private Pin.PinObserver observerTCKIBPin = null;
    private Pin.PinObserver observerInputCapturePin = null;
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Flags">

    /**
     * Set High when the module is MCCP
     */
    private boolean MCCP = false;
    /**
     * Set High when the module operates in idle mode
     */
    private boolean operateInIdleMode = false;
    /**
     * Set High when the module operates in sleep mode
     */
    private boolean operateInSleepMode = false;
    /**
     * Set High when the timebase clock is synchronized (TMRSYNC)
     */
    private boolean timeBaseClockSync = false;
    /**
     * Set High when the timer operates in the 32-bit mode
     */
    private boolean mode32Bit = false;
    /**
     * Set High when the module operates in input capture mode
     */
    private boolean inputCaptureMode = false;
    /**
     * Set High when the module has CCP Triggered enable
     */
    private boolean CCPTriggeredEnable = false;
    /**
     * Set High when the time base source is equal to the Timers
     */
    private boolean OPSTimeBase = true;
    /**
     * Set High when the timer counts only one cycle
     */
    private boolean oneShotMode = false;
    /**
     * Set High when PWM restart is enabled
     */
    private boolean PWMRestartEnable = false;
    /**
     * Set High when the ASDG mode is enabled
     */
    private boolean ASDGModeEnable = false;
    /**
     * Set High when the shutdown is trigger manually through software
     */
    private boolean softwareSDG = false;
    /**
     * Set High when the shutdown is triggered by COMP1
     */
    private boolean COMP1ASDG = false;
    /**
     * Set High when the shutdown is triggered by COMP2
     */
    private boolean COMP2ASDG = false;
    /**
     * Set High when the shutdown is triggered by COMP3
     */
    private boolean COMP3ASDG = false;
    /**
     * Set High when the shutdown is triggered by SCCP4
     */
    private boolean SCCP4ASDG = false;
    /**
     * Set High when the shutdown is triggered by SCCP5
     */
    private boolean SCCP5ASDG = false;
    /**
     * Set High when the shutdown is triggered by Configurable Logic Cell 1
     */
    private boolean CLC1ASDG = false;
    /**
     * Set High when the shutdown is triggered by Output Compare Fault A
     */
    private boolean OCFAASDG = false;
    /**
     * Set High when the shutdown is triggered by Output Compare Fault B
     */
    private boolean OCFBASDG = false;
    /**
     * Set High when the shutdown source is from Comparator 1
     */
    private boolean COMP1ASDGSource = false;
    /**
     * Set High when the shutdown source is from Comparator 2
     */
    private boolean COMP2ASDGSource = false;
    /**
     * Set High when the shutdown source is from Comparator 3
     */
    private boolean COMP3ASDGSource = false;
    /**
     * Set High when the shutdown source is from SCCP4
     */
    private boolean SCCP4ASDGSource = false;
    /**
     * Set High when the shutdown source is from SCCP5
     */
    private boolean SCCP5ASDGSource = false;
    /**
     * Set High when the shutdown source is from Configurable Logic Cell 1
     */
    private boolean CLC1ASDGSource = false;
    /**
     * Set High when the shutdown source is from Output Compare Fault A
     */
    private boolean OCFAASDGSource = false;
    /**
     * Set High when the shutdown source is from Output Compare Fault B
     */
    private boolean OCFBASDGSource = false;
    /**
     * Set High when the Output Enable Bits are Synchronized with the OCx output
     */
    private boolean outputEnableSync = false;
    /**
     * Set High when the OCxA pin is enabled
     */
    private boolean OCASteering = true;
    /**
     * Set High when the OCxB pin is enabled
     */
    private boolean OCBSteering = false;
    /**
     * Set High when the OCxC pin is enabled
     */
    private boolean OCCSteering = false;
    /**
     * Set High when the OCxD pin is enabled
     */
    private boolean OCDSteering = false;
    /**
     * Set High when the OCxE pin is enabled
     */
    private boolean OCESteering = false;
    /**
     * Set High when the OCxF pin is enabled
     */
    private boolean OCFSteering = false;
    /**
     * Set High when the PWM output enable bits are triggered
     */
    private boolean triggerEnableOutput = false;
    /**
     * Set High when the OCxACE pin is Active-low
     */
    private boolean activeLowOCxACE = false;
    /**
     * Set High when the OCxBDF pin is Active-low
     */
    private boolean activeLowOCxBDF = false;
    /**
     * Set High when the timer is running
     */
    private boolean timerRunning = false;
    /**
     * Set High when the timer trigger is triggered
     */
    private boolean timerGoingToRun = false;
    /**
     * Set High when a rising edge of the external input clock was seen
     */
    private boolean externalInputRisingEdge = false;
    /**
     * Set High when the input clock at its falling edge
     */
    private boolean fallingEdge = false;
    /**
     * Set High when the input clock at its rising edge
     */
    private boolean risingEdge = false;
    /**
     * Set High when the output of PWM stares to reverse
     */
    private boolean changeOutputState = false;
    /**
     * Set High when a rising output edge is pending
     */
    private boolean rising = false;
    /**
     * Set High when a falling output edge is pending
     */
    private boolean falling = false;
    /**
     * Set High when the push-pull output is on the OCxB/D/F pins
     */
    private boolean pushPullOCxB = false;
    /**
     * Set high when the dead time counter starts counter the OCxA dead time
     */
    private boolean OCxADTCount = false;
    /**
     * Set high when the dead time counter starts counter the OCxB dead time
     */
    private boolean OCxBDTCount = false;
    /**
     * Set High while the status register last showed a capture overflow
     */
    private boolean previousICOV = false;
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Longs">

    /**
     * The MCCP/SCCP module the timer belongs to
     */
    private long periphOwnerNum = 0;
    /**
     * Reference to the CCPTimebase prescale
     */
    private long CCPTimeBasePrescale = 1;
    /**
     * Reference to the prescale Low Counter
     */
    private long prescaleLCounter = 0;
    /**
     * Reference to the prescale High Counter
     */
    private long prescaleHCounter = 0;
    /**
     * Set by the user to indicate the CCP timer synchronizes to select by
     * capture source
     */
    private long CCPSyncSource = 0;
    /**
     * Register used to set the capture condition
     */
    private long inputCaptureSource = 0;
    /**
     * The postscale interrupt counter
     */
    private long interruptPostscale = 1;
    /**
     * The postscale interrupt flag counter
     */
    private long interruptCounter = 0;
    /**
     * The Total number of events before the module self-disables
     */
    private long oneShotEventCount = 0;
    /**
     * Select what kind of PWM output mode settings used
     */
    private long PWMOutputMode = 0;
    /**
     * PWM output mode set by the previous CCPxCON3H write
     */
    private long prePWMOutputMode = 0;
    /**
     * OCxACE Shutdown State
     */
    private long OCxACEShutdownState = 0;
    /**
     * OCxBDF Shutdown State
     */
    private long OCxBDFShutdownState = 0;
    /**
     * Timer value at which the output rises
     */
    private long risingEdgeValue = 0;
    /**
     * Timer value at which the output falls
     */
    private long fallingEdgeValue = 0;
    /**
     * Count until the PWM output signals switch
     */
    private long DTCount = 0;
    /**
     * 16-bit capture FIFO, one row per owner number
     */
    private long[][] FIFOBuffer16Bit = {{0, 0, 0, 0},
        {0, 0, 0, 0},
        {0, 0, 0, 0},
        {0, 0, 0, 0}, 
        {0, 0, 0, 0}};
    /**
     * 32-bit capture FIFO, one row per owner number
     */
    private long[][] FIFOBuffer32Bit = {{0, 0},
        {0, 0},
        {0, 0},
        {0, 0}, 
        {0, 0}};
    /**
     * Value last loaded into CCPxRA
     */
    private long[] previousCCPxRAValue = {0, 0, 0, 0, 0};
    /**
     * Value last loaded into CCPxRB
     */
    private long[] previousCCPxRBValue = {0, 0, 0, 0, 0};
    /**
     * Value last loaded into CCPxPRL
     */
    private long[] previousCCPxPRLValue = {0, 0, 0, 0, 0};
    /**
     * Buffer the user input to CCPxRA
     */
    private long[] bufferCCPxRA = {0, 0, 0, 0, 0};
    /**
     * Buffer the user input to CCPxRB
     */
    private long[] bufferCCPxRB = {0, 0, 0, 0, 0};
    /**
     * Buffer the user input to CCPxPRL
     */
    private long[] bufferCCPxPRL = {0, 0, 0, 0, 0};
    /**
     * Saves the previous state of the Comparator 1 Output
     */
    private long previousC1OUT = 0;
    /**
     * Saves the previous state of the Comparator 2 Output
     */
    private long previousC2OUT = 0;
    /**
     * Saves the previous state of the Comparator 3 Output
     */
    private long previousC3OUT = 0;
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Integers">

    /**
     * The MCCP/SCCP module the timer belongs to
     */
    private int numPeriphOwner = 0;
    /**
     * Reference to the buffer pointer to the buffer. Index is the owner number
     * 'MCCPandSCCP # -1'
     */
    private int[] bufferPointer16Bit = {-1, -1, -1, -1, -1};
    /**
     * Reference to the buffer pointer to the buffer. Index is the owner number
     * 'MCCPandSCCP # -1'
     */
    private int[] bufferPointer32Bit = {-1, -1, -1, -1, -1};
    /**
     * Reference to the CCP mode select
     */
    private int CCPModeSelect = 0;
    /**
     * Reference to the CCP clock select
     */
    private int CCPClockSelect = 0;
    /**
     * Number of rising edges seen on the capture input
     */
    private int risingEdgeCount = 0;
    /**
     * Used for PWM mode 6
     */
    private int outputScan = 0;
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Strings">

    /**
     * Reference to the CCP owner MCCPandSCCP number
     */
    private String periphOwner = null;
    /**
     * The Name of the Interrupt associated with this MCCPandSCCP
     */
    private String CCPFlagField = null;
    /**
     * The Name of the Timer Interrupt associated with this MCCPandSCCP
     */
    private String CCTFlagField = null;
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Methods">

    /**
     * Constructor
     *
     * @param name
     */
    public MCCPandSCCP(String name) {
        super(name);
    }

    /**
     * Initializes the peripheral
     *
     * @param ds Pointer to the data store
     * @param pd
     */
    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        // Initialize the base class. This method will store the DataStore in the base class.
        super.init(ds, pd);
        thisPeripheral = this;

        // Get the assigned MCCPandSCCP number
        periphOwner = pd.getParam(0).getPattern();
        // The first parameter pattern is a letter followed by the module number, and a leading "M"
        // marks an MCCP module. Example: "M3" gives MCCP, owner "3", number 3, and array index 2.
        if (periphOwner.startsWith("M"))
        {
            MCCP = true;
        }
        else{
            MCCP = false;
        }
        
        periphOwner = periphOwner.substring(1);
        periphOwnerNum = Long.parseLong(periphOwner);
        // The per-owner arrays have five rows, so the owner number must be between 1 and 5. It is
        // used as index number-1.
        numPeriphOwner = (int) periphOwnerNum;
        
        // Get the Processor object
        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        pinSet = processor.getPinSet();
        
        // Get the SFR objects
        sfrSet = processor.getSFRSet();
        
        sfrCCPxCON1L = getSFR(MCCPandSCCP.KEY_CCPxCON1L);
        sfrCCPxCON1LName = sfrCCPxCON1L.getName();
        sfrCCPxCON1H = getSFR(MCCPandSCCP.KEY_CCPxCON1H);
        sfrCCPxCON1HName = sfrCCPxCON1H.getName();
        sfrCCPxCON2L = getSFR(MCCPandSCCP.KEY_CCPxCON2L);
        sfrCCPxCON2LName = sfrCCPxCON2L.getName();
        sfrCCPxCON2H = getSFR(MCCPandSCCP.KEY_CCPxCON2H);
        sfrCCPxCON2HName = sfrCCPxCON2H.getName();
        // CON3L is looked up by its built name because it exists only on MCCP. A null result here
        // is rejected later by sanityCheck for MCCP instances.
        sfrCCPxCON3LName = "CCP" + periphOwnerNum + "CON3L";
        sfrCCPxCON3L = sfrSet.getSFR(sfrCCPxCON3LName);
        
        if (sfrCCPxCON3L == null)
        {
            sfrCCPxCON3LName = null;
        }
        
        sfrCCPxCON3H = getSFR(MCCPandSCCP.KEY_CCPxCON3H);
        sfrCCPxCON3HName = sfrCCPxCON3H.getName();
        sfrCCPxSTATL = getSFR(MCCPandSCCP.KEY_CCPxSTATL);
        sfrCCPxSTATLName = sfrCCPxSTATL.getName();
        sfrCCPxTMRL = getSFR(MCCPandSCCP.KEY_CCPxTMRL);
        sfrCCPxTMRLName = sfrCCPxTMRL.getName();
        sfrCCPxTMRH = getSFR(MCCPandSCCP.KEY_CCPxTMRH);
        sfrCCPxTMRHName = sfrCCPxTMRH.getName();
        sfrCCPxPRL = getSFR(MCCPandSCCP.KEY_CCPxPRL);
        sfrCCPxPRLName = sfrCCPxPRL.getName();
        sfrCCPxPRH = getSFR(MCCPandSCCP.KEY_CCPxPRH);
        sfrCCPxPRHName = sfrCCPxPRH.getName();
        sfrCCPxRA = getSFR(MCCPandSCCP.KEY_CCPxRA);
        sfrCCPxRAName = sfrCCPxRA.getName();
        sfrCCPxRB = getSFR(MCCPandSCCP.KEY_CCPxRB);
        sfrCCPxRBName = sfrCCPxRB.getName();
        sfrCCPxBUFL = getSFR(MCCPandSCCP.KEY_CCPxBUFL);
        sfrCCPxBUFLName = sfrCCPxBUFL.getName();
        sfrCCPxBUFH = getSFR(MCCPandSCCP.KEY_CCPxBUFH);
        sfrCCPxBUFHName = sfrCCPxBUFH.getName();
        // Special Cases
        sfrCLC1CONL = sfrSet.getSFR("CLC1CONL");
        sfrCLC2CONL = sfrSet.getSFR("CLC2CONL");
        sfrCMSTAT = sfrSet.getSFR("CMSTAT");
        sfrIFS0 = sfrSet.getSFR("IFS0");
        sfrIFS1 = sfrSet.getSFR("IFS1");
        sfrIFS2 = sfrSet.getSFR("IFS2");
        
        // Get the Port Pin Objects
        pinTCKIA = pinSet.getPin("TCKIA");
        pinTCKIB = pinSet.getPin("TCKIB");
        pinICxName = "IC" + periphOwner;
        pinICx = pinSet.getPin(pinICxName);
        pinOCxAName = "OC" + periphOwner + "A";
        pinOCxA = pinSet.getPin(pinOCxAName);
        
        // A module with a single output names its pin "OCx" rather than "OCxA". Example: "OC3A"
        // falls back to "OC3".
        if (pinOCxA == null)
        {
            pinOCxAName = "OC" + periphOwner;
            pinOCxA = pinSet.getPin(pinOCxAName);
        }
 
        // The B to F pins may be absent. Every use of them is guarded by a null check or by
        // steering.
        pinOCxBName = "OC" + periphOwner + "B";
        pinOCxB = pinSet.getPin(pinOCxBName);
        pinOCxCName = "OC" + periphOwner + "C";
        pinOCxC = pinSet.getPin(pinOCxCName);
        pinOCxDName = "OC" + periphOwner + "D";
        pinOCxD = pinSet.getPin(pinOCxDName);
        pinOCxEName = "OC" + periphOwner + "E";
        pinOCxE = pinSet.getPin(pinOCxEName);
        pinOCxFName = "OC" + periphOwner + "F";
        pinOCxF = pinSet.getPin(pinOCxFName);
        pinOCFA = pinSet.getPin("OCFA");
        pinOCFB = pinSet.getPin("OCFB");

        // associates a MCCPandSCCP number to the interrupt field (used in setFlag)
        CCPFlagField = "CCP" + periphOwner + "IF";
        // associates a MCCPandSCCP number to the Timer interrupt field (used in setTimerFlag)
        CCTFlagField = "CCT" + periphOwner + "IF";

        // perform a quick check to verify if the SFRs and PINs are properly initialized
        sanityCheck();

        if (sfrCCPxCON1L != null) {
            observerCCPxCON1L = new ObserverCCPxCON1L();
            sfrCCPxCON1L.addObserver(observerCCPxCON1L);
        }

        if (sfrCCPxCON1H != null) {
            observerCCPxCON1H = new ObserverCCPxCON1H();
            sfrCCPxCON1H.addObserver(observerCCPxCON1H);
        }

        if (sfrCCPxCON2L != null) {
            observerCCPxCON2L = new ObserverCCPxCON2L();
            sfrCCPxCON2L.addObserver(observerCCPxCON2L);
        }

        if (sfrCCPxCON2H != null) {
            observerCCPxCON2H = new ObserverCCPxCON2H();
            sfrCCPxCON2H.addObserver(observerCCPxCON2H);
        }

        if (sfrCCPxCON3H != null) {
            observerCCPxCON3H = new ObserverCCPxCON3H();
            sfrCCPxCON3H.addObserver(observerCCPxCON3H);
        }

        if (sfrCCPxSTATL != null) {
            observerCCPxSTATL = new ObserverCCPxSTATL();
            sfrCCPxSTATL.addObserver(observerCCPxSTATL);
        }
        
        if (sfrCCPxBUFL != null) {
            observerCCPxBUFL = new ObserverCCPxBUFL();
            // The BUF observers also receive read events, because reading BUFL/BUFH is what pops
            // the capture FIFO.
            sfrCCPxBUFL.addObserver(observerCCPxBUFL, SFR.SFRObserver.SFRObserverType.BOTH);
        }
        
        if (sfrCCPxBUFH != null) {
            observerCCPxBUFH = new ObserverCCPxBUFH();
            sfrCCPxBUFH.addObserver(observerCCPxBUFH, SFR.SFRObserver.SFRObserverType.BOTH);
        }
        
        if (sfrCCPxRA != null) {
            observerCCPxRA = new ObserverCCPxRA();
            sfrCCPxRA.addObserver(observerCCPxRA);
        }

        if (sfrCCPxRB != null) {
            observerCCPxRB = new ObserverCCPxRB();
            sfrCCPxRB.addObserver(observerCCPxRB);
        }

        if (sfrCCPxPRL != null) {
            observerCCPxPRL = new ObserverCCPxPRL();
            sfrCCPxPRL.addObserver(observerCCPxPRL);
        }

        if (sfrCMSTAT != null) {
            observerCMSTAT = new ObserverCMSTAT();
            sfrCMSTAT.addObserver(observerCMSTAT);
        }
        
        if (pinTCKIA != null)
        {
            observerTCKIAPin = new TCKIAPinObserver();
            pinTCKIA.addObserver(observerTCKIAPin);
        }
        
        if (pinTCKIB != null)
        {
            observerTCKIBPin = new TCKIBPinObserver();
            pinTCKIB.addObserver(observerTCKIBPin);
        }
        
        if (pinICx != null)
        {
            observerInputCapturePin = new InputCapturePinObserver();
            pinICx.addObserver(observerInputCapturePin);
        }
        
        if (pinOCFA != null)
        {
        }
        
        if (pinOCFB != null)
        {
        }
    }
    // </editor-fold>

    /**
     * Closes the peripheral, called on device reset
     */
    @Override
    public void deInit() {
        // Each removal is guarded, so deInit is harmless after a partial init.
        if (sfrCCPxCON1L != null && observerCCPxCON1L != null) {
            sfrCCPxCON1L.removeObserver(observerCCPxCON1L);
        }

        if (sfrCCPxCON1H != null && observerCCPxCON1H != null) {
            sfrCCPxCON1H.removeObserver(observerCCPxCON1H);
        }

        if (sfrCCPxCON2L != null && observerCCPxCON2L != null) {
            sfrCCPxCON2L.removeObserver(observerCCPxCON2L);
        }

        if (sfrCCPxCON2H != null && observerCCPxCON2H != null) {
            sfrCCPxCON2H.removeObserver(observerCCPxCON2H);
        }

        if (sfrCCPxCON3H != null && observerCCPxCON3H != null) {
            sfrCCPxCON3H.removeObserver(observerCCPxCON3H);
        }
        
        if (sfrCCPxSTATL != null && observerCCPxSTATL != null) {
            sfrCCPxSTATL.removeObserver(observerCCPxSTATL);
        }
        
        if (sfrCCPxBUFL != null && observerCCPxBUFL != null) {
            sfrCCPxBUFL.removeObserver(observerCCPxBUFL, SFR.SFRObserver.SFRObserverType.BOTH);
        }
        
        if (sfrCCPxBUFH != null && observerCCPxBUFH != null) {
            sfrCCPxBUFH.removeObserver(observerCCPxBUFH, SFR.SFRObserver.SFRObserverType.BOTH);
        }
        
        if (sfrCCPxRA != null && observerCCPxRA != null) {
            sfrCCPxRA.removeObserver(observerCCPxRA);
        }

        if (sfrCCPxRB != null && observerCCPxRB != null) {
            sfrCCPxRB.removeObserver(observerCCPxRB);
        }

        if (sfrCCPxPRL != null && observerCCPxPRL != null) {
            sfrCCPxPRL.removeObserver(observerCCPxPRL);
        }

        if (sfrCMSTAT != null && observerCMSTAT != null) {
            sfrCMSTAT.removeObserver(observerCMSTAT);
        }
        
        if (pinTCKIA != null && observerTCKIAPin != null)
        {
            pinTCKIA.removeObserver(observerTCKIAPin);
        }
    }
    // </editor-fold>

    /**
     * Perform a quick check to verify that registers were properly initialized
     */
    protected void sanityCheck() {
        // A missing control, status, timer or buffer register, or a required pin, aborts init with
        // SIM006. CON3L and OCxB are required only for MCCP.
        if ((sfrCCPxCON1L == null)
                || (sfrCCPxCON1H == null)
                || (sfrCCPxCON2L == null)
                || (sfrCCPxCON2H == null)
                || (sfrCCPxCON3H == null)) {
            // install initialization error
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing control register");
        }
        
        if (MCCP && (sfrCCPxCON3L == null)) {
            // install initialization error
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing control register");
        }
        
        if (sfrCCPxSTATL == null) {
            // install initialization error
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing status register");
        }

        if ((sfrCCPxTMRL == null)
                || (sfrCCPxTMRH == null)
                || (sfrCCPxPRL == null)
                || (sfrCCPxPRH == null)) {
            // install initialization error
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing timer register");
        }

        if ((sfrCCPxRA == null)
                || (sfrCCPxRB == null)
                || (sfrCCPxBUFL == null)
                || (sfrCCPxBUFH == null)) {
            // install initialization error
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing buffer register");
        }
        
        if ((pinTCKIA == null)
                || (pinTCKIB == null)
                || (pinICx == null)
                || (pinOCxA == null)
                || (pinOCFA == null)
                || (pinOCFB == null)) {
            // install initialization error
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin");
        }
        
        if (MCCP && pinOCxB == null) {
            // install initialization error
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin");
        }
    }
    // </editor-fold>

    /**
     * Simulate one machine cycle of this peripheral
     */
    @Override
    public void update() {
        OperatingMode opMode = processor.getOperatingMode();
        
        // The peripheral runs in RUN mode. In SLEEP and IDLE it runs only if CCPSLP or CCPSIDL
        // requested it.
        if ((opMode == OperatingMode.SLEEP) && operateInSleepMode
                || (opMode == OperatingMode.IDLE) && operateInIdleMode
                || (opMode == OperatingMode.RUN)) {
            // MOD is interpreted by CCSEL. In capture mode, 0 to 5 select the edge rule. In
            // compare mode, 1 to 7 select the output behaviour, and 15 is also dispatched to
            // compare.
            switch (CCPModeSelect) {
                // In compare mode, MOD 0 only runs the timer and drives no output.
                case 0: // Capture Mode: Every Capture Edge Mode
                    timer();
                    if (inputCaptureMode) {
                        inputCapture(0);
                    }
                    break;
                case 1: // Capture Mode: Rising Edge Mode
                    timer();
                    if (inputCaptureMode) {
                        inputCapture(1);
                    }
                    else
                    {
                        compare(1);
                    }
                    break;
                case 2: // Capture Mode: Falling Edge Mode
                    timer();
                    if (inputCaptureMode) {
                        inputCapture(2);
                    }
                    else
                    {
                        compare(2);
                    }
                    break;
                case 3:     //Capture Mode: Every Edge Mode
                    timer();
                    if (inputCaptureMode) {
                        inputCapture(3);
                    }
                    else
                    {
                        compare(3);
                    }
                    break;
                case 4:     //Capture Mode: Every 4th Edge Mode
                    timer();
                    if (inputCaptureMode) {
                        inputCapture(4);
                    }
                    else
                    {
                        compare(4);
                    }
                    break;
                case 5:     //Capture Mode: Every 16th Edge Mode
                    timer();
                    if (inputCaptureMode) {
                        inputCapture(5);
                    }
                    else
                    {
                        compare(5);
                    }
                    break;
                case 6:     //Timer Mode: Output Compare Mode
                    timer();
                    if (!inputCaptureMode) {
                        compare(6);
                    }
                    break;
                // Modes 7 and 15 skip timer(). Mode 7 advances TMRL itself inside compare().
                case 7:     //Timer Mode: Double Compare Mode
                    if (!inputCaptureMode) {
                        compare(7);
                    }
                    break;
                case 15:    //Timer Mode: ASDG Mode
                    if (!inputCaptureMode) {
                        compare(15);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Observers">

    /**
     * Update observer for updates to the CCPxCON1L SFR
     */
    private class ObserverCCPxCON1L implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Write to the CCPxCON1L SFR
            if (generator.getName().equals(sfrCCPxCON1LName)) {
                long CCPON = 0;                // Enable Turns CCP timer on
                long CCPSIDL = 0;              // CCP Timer Idle Mode Operation
                long CCPSLP = 0;               // CCP Timer Sleep Mode Operation
                long TMRSYNC = 0;              // Timebase Synchronization Select
                long TMRPS = 0;                // Timer Prescaler Select
                long TMR32 = 0;                // CCPx Timer Mode Selection Bits
                long CCSEL = 0;                // CCPx Capture/Compare Mode Select
                
                if (generator.hasField(MCCPandSCCP.FIELD_CCPON)) {
                    CCPON = generator.getFieldValue(MCCPandSCCP.FIELD_CCPON);
                }                
                if (generator.hasField(MCCPandSCCP.FIELD_CCPSIDL)) {
                    CCPSIDL = generator.getFieldValue(MCCPandSCCP.FIELD_CCPSIDL);
                }
                if (generator.hasField(MCCPandSCCP.FIELD_CCPSLP)) {
                    CCPSLP = generator.getFieldValue(MCCPandSCCP.FIELD_CCPSLP);
                }
                if (generator.hasField(MCCPandSCCP.FIELD_TMRSYNC)) {
                    TMRSYNC = generator.getFieldValue(MCCPandSCCP.FIELD_TMRSYNC);
                }
                if (generator.hasField(MCCPandSCCP.FIELD_CLKSEL)) {
                    // CLKSEL is stored directly. Values 0, 2 and 3 select the internal time base,
                    // 6 selects TCKIB and 7 selects TCKIA. Any other value leaves the timer idle.
                    CCPClockSelect = (int)generator.getFieldValue(MCCPandSCCP.FIELD_CLKSEL);
                }
                if (generator.hasField(MCCPandSCCP.FIELD_TMRPS)) {
                    TMRPS = generator.getFieldValue(MCCPandSCCP.FIELD_TMRPS);
                }
                if (generator.hasField(MCCPandSCCP.FIELD_TMR32)) {
                    TMR32 = generator.getFieldValue(MCCPandSCCP.FIELD_TMR32);
                }
                if (generator.hasField(MCCPandSCCP.FIELD_CCSEL)) {
                    CCSEL = generator.getFieldValue(MCCPandSCCP.FIELD_CCSEL);
                }
                if (generator.hasField(MCCPandSCCP.FIELD_MOD)) {
                    CCPModeSelect = (int)generator.getFieldValue(MCCPandSCCP.FIELD_MOD);
                }
 
                //CCSEL
                inputCaptureMode = CCSEL == 1;
                
                //TMR32
                mode32Bit = TMR32 == 1;
                
                // This reset runs on every CON1L write made in compare mode, not only on a mode
                // change, so rewriting CON1L also empties the FIFOs and re-idles the outputs.
                if (!inputCaptureMode) {
                    // Leaving capture mode: rewrite the status register and empty the capture buffer
                    long readSTATL = sfrCCPxSTATL.read();
                    // The STATL value is masked with 0xFC and written back to STATL
                    // without notify, so the STATL observer does not run its own ICOV handling on
                    // this write.
                    sfrCCPxSTATL.writeWithoutNotify(readSTATL & 0xFC);
                    previousICOV = false;
                    
                    // Leaving capture mode empties both FIFOs and zeroes BUFL/BUFH, so stale
                    // captures cannot be read after a switch back.
                    bufferPointer16Bit[numPeriphOwner-1] = -1;
                    bufferPointer32Bit[numPeriphOwner-1] = -1;
                    sfrCCPxBUFL.writeWithoutNotify(0);
                    sfrCCPxBUFH.writeWithoutNotify(0);

                    // Turn off any output when the PWM output mode has been changed
                    switch (CCPModeSelect) {
                        case 1:     //Compare Mode: Pulse Output Mode Selected

                            initPWMOutputModePins(1);
                            changeOutputState = false;

                            break;

                        case 2:     //Compare Mode: Toggle Output Mode Selected

                            initPWMOutputModePins(2);
                            changeOutputState = false;

                            break;

                        case 3:     //Compare Mode: Dual Edge Compare Mode Selected

                            initPWMOutputModePins(3);
                            changeOutputState = false;

                            break;

                        // Modes 4 and 5 share this reset, and this mode forces mode32Bit off so
                        // the compare uses the 16-bit registers.
                        case 4:
                        case 5:     //Compare Mode: Double Compare Mode Selected

                            mode32Bit = false;
                            
                            initPWMOutputModePins(5);
                            changeOutputState = false;

                        break;

                        case 6:     //Compare Mode: Single Edge PWM Mode Selected
                            
                            mode32Bit = false;
                            
                            initPWMOutputModePins(6);
                            changeOutputState = false;

                            break;

                        case 7:     //Compare Mode: Center-Aligned PWM Mode Selected

                            mode32Bit = false;
                            
                            initPWMOutputModePins(7);
                            changeOutputState = false;

                            break;

                        default:

                            break;
                    }
                }
                
                //TMRPS
                if (TMRPS == 3) {
                    // TMRPS maps to a prescale of 1, 4, 16 or 64. Example: TMRPS=2 makes the timer
                    // advance once every 16 update calls.
                    CCPTimeBasePrescale = 64;
                } else if (TMRPS == 2) {
                    CCPTimeBasePrescale = 16;
                } else if (TMRPS == 1) {
                    CCPTimeBasePrescale = 4;
                } else {
                    CCPTimeBasePrescale = 1;
                }
                
                //TMRSYNC
                timeBaseClockSync = TMRSYNC == 1;

                //CCPSLP
                operateInSleepMode = CCPSLP == 1;

                //CCPSIDL
                operateInIdleMode = CCPSIDL == 1;

                // Disable or enable the peripheral
                if (CCPON == 1)      // Add to active peripheral list
                {
                    // Active-list membership is what makes update() run each cycle. Turning CCPON
                    // off stops the module and releases OCxA.
                    periphSet.addToActivePeripheralList(thisPeripheral);
                    
                    // OCxA is claimed only in compare modes other than 0, and only when steering
                    // enables it. In capture mode the pin stays free.
                    if (!inputCaptureMode && (CCPModeSelect != 0)) {
                        if (OCASteering) {
                            pinOCxA.acquireOwnership(pinOCxAName);
                        }
                    }
                    
                    if (PWMOutputMode == 6) {
                        outputScanOutputHandler();
                    }
                } else     // remove from active peripheral list
                {
                    // The scan position is reset so that re-enabling output-scan starts again from
                    // the first steered output.
                    outputScan = 0;
                    
                    periphSet.removeFromActivePeripheralList(thisPeripheral);
                    pinOCxA.releaseOwnership(pinOCxAName);
                    
                    // Turning the module off clears a pending capture overflow.
                    if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_ICOV) && sfrCCPxSTATL.getFieldValue(MCCPandSCCP.FIELD_ICOV) == 1)
                    {
                        sfrCCPxSTATL.setFieldValue(MCCPandSCCP.FIELD_ICOV, 0);
                    }
                }
            }
        }
    }

    /**
     * This puts the outputs in their idle level for a new compare mode. Mode 2 (toggle) starts
     * with the primary group active, so the first match drives it inactive. Every other mode
     * starts with all driven outputs inactive. Output modes not listed leave the pins untouched.
     */
    private void initPWMOutputModePins(int OCMode) {
        if (OCMode == 2) {
            if (PWMOutputMode == 0) {
                setPinOCxAActive();
            } else if ((PWMOutputMode == 1) || (PWMOutputMode == 2)) {
                setPinOCxAActive();
                setPinOCxCActive();
                setPinOCxEActive();
                setPinOCxBInactive();
                setPinOCxDInactive();
                setPinOCxFInactive();
            } else if (PWMOutputMode == 4) {
                setPinOCxAInactive();
                setPinOCxCInactive();
                setPinOCxEInactive();
                setPinOCxBActive();
                setPinOCxDInactive();
                setPinOCxFInactive();
            } else if (PWMOutputMode == 5) {
                setPinOCxAActive();
                setPinOCxCInactive();
                setPinOCxEInactive();
                setPinOCxBInactive();
                setPinOCxDActive();
                setPinOCxFInactive();
            }
        } else {
            // In single mode only OCxA is driven; the other pins keep their state.
            if (PWMOutputMode == 0) //Single Mode
            {
                setPinOCxAInactive();
            } else if ((PWMOutputMode == 1) || (PWMOutputMode == 6)) //Push Pull or Output Scan Modes
            {
                setPinOCxAInactive();
                setPinOCxCInactive();
                setPinOCxEInactive();
                setPinOCxBInactive();
                setPinOCxDInactive();
                setPinOCxFInactive();
            } else if (PWMOutputMode == 2) //Half Bridge Output
            {
                setPinOCxAInactive();
                setPinOCxCInactive();
                setPinOCxEInactive();
                setPinOCxBActive();
                setPinOCxDActive();
                setPinOCxFActive();
            } else if (PWMOutputMode == 4) //Reverse Polarity Motor Drive
            {
                setPinOCxAInactive();
                setPinOCxCInactive();
                setPinOCxEInactive();
                setPinOCxBActive();
                setPinOCxDInactive();
                setPinOCxFInactive();
            } else if (PWMOutputMode == 5) //Forward Polarity Motor Drive
            {
                setPinOCxAInactive();
                setPinOCxCInactive();
                setPinOCxEInactive();
                setPinOCxBInactive();
                setPinOCxDActive();
                setPinOCxFInactive();
            }
        }
    }

    /**
     * Update observer for updates to the CCPxCON1H SFR
     */
    private class ObserverCCPxCON1H implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Write to the CCPxCON1H SFR
            if (generator.getName().equals(sfrCCPxCON1HName)) {
                long OPSSRC = 0;               // Output postscaler Source Select
                long TRIGEN = 0;               // CCP Triggered Mode Enable
                long ONESHOT = 0;              // One-Shot Trigger Enable
              
                if (generator.hasField(MCCPandSCCP.FIELD_OPSSRC)) {
                    OPSSRC = generator.getFieldValue(MCCPandSCCP.FIELD_OPSSRC);
                }                
                if (generator.hasField(MCCPandSCCP.FIELD_TRIGEN)) {
                    TRIGEN = generator.getFieldValue(MCCPandSCCP.FIELD_TRIGEN);
                }
                if (generator.hasField(MCCPandSCCP.FIELD_OPS)) {
                    // OPS holds postscale-1. Example: OPS=0 gives a flag on every event, and
                    // OPS=15 gives one on every 16th.
                    interruptPostscale = generator.getFieldValue(MCCPandSCCP.FIELD_OPS) + 1;
                }
                
                // Any CCPxCON1H write restarts the postscale count, even if OPS is unchanged.
                interruptCounter = 0;
                
                if (generator.hasField(MCCPandSCCP.FIELD_ONESHOT)) {
                    ONESHOT = generator.getFieldValue(MCCPandSCCP.FIELD_ONESHOT);
                }
                if (generator.hasField(MCCPandSCCP.FIELD_SYNC)) {
                    CCPSyncSource = generator.getFieldValue(MCCPandSCCP.FIELD_SYNC);
                }
 
                //OPSSRC
                OPSTimeBase = OPSSRC == 0;
                
                //TRIGEN
                CCPTriggeredEnable = TRIGEN == 1;
                
                //ONESHOT
                oneShotMode = ONESHOT == 1;
            }
        }
    }

    /**
     * Update observer for updates to the CCPxCON2L SFR
     */
    private class ObserverCCPxCON2L implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Write to the CCPxCON2L SFR
            if (generator.getName().equals(sfrCCPxCON2LName)) {
                int ASDG = 0;               

                if (generator.hasField(MCCPandSCCP.FIELD_PWMRSEN)) {
                    // PWMRSEN is kept in PWMRestartEnable.
                    PWMRestartEnable = generator.getFieldValue(MCCPandSCCP.FIELD_PWMRSEN) == 1;
                }
                //ASDGM
                if (generator.hasField(MCCPandSCCP.FIELD_ASDGM)) {
                    ASDGModeEnable = generator.getFieldValue(MCCPandSCCP.FIELD_ASDGM) == 1;
                }                
                if (generator.hasField(MCCPandSCCP.FIELD_SSDG)) {
                    softwareSDG = generator.getFieldValue(MCCPandSCCP.FIELD_SSDG) == 1;
                }
                if (generator.hasField(MCCPandSCCP.FIELD_ASDG)) {
                    ASDG = (int)generator.getFieldValue(MCCPandSCCP.FIELD_ASDG);
                }
                
                // Each ASDG bit enables one shutdown source. Bit 0 enables C1, 0x02 C2, 0x04 C3,
                // 0x08 SCCP4, 0x10 SCCP5, 0x20 CLC1, 0x40 OCFA and 0x80 OCFB. Example: ASDG=0x41
                // enables C1 and OCFA.
                if ((ASDG & 0x01) == 1)
                {
                    COMP1ASDGSource = true;
                }
                else
                {
                    COMP1ASDGSource = false;
                }
                
                if ((ASDG & 0x02) == 2)
                {
                    COMP2ASDGSource = true;
                }
                else
                {
                    COMP2ASDGSource = false;
                }
                
                if ((ASDG & 0x04) == 4)
                {
                    COMP3ASDGSource = true;
                }
                else
                {
                    COMP3ASDGSource = false;
                }
                
                if ((ASDG & 0x08) == 8)
                {
                    SCCP4ASDGSource = true;
                }
                else
                {
                    SCCP4ASDGSource = false;
                }
                
                if ((ASDG & 0x10) == 0x10)
                {
                    SCCP5ASDGSource = true;
                }
                else
                {
                    SCCP5ASDGSource = false;
                }
                
                if ((ASDG & 0x20) == 0x20)
                {
                    CLC1ASDGSource = true;
                }
                else
                {
                    CLC1ASDGSource = false;
                }
                
                if ((ASDG & 0x40) == 0x40)
                {
                    OCFAASDGSource = true;
                }
                else
                {
                    OCFAASDGSource = false;
                }
                
                if ((ASDG & 0x80) == 0x80)
                {
                    OCFBASDGSource = true;
                }
                else
                {
                    OCFBASDGSource = false;
                }
            }
        }
    }

    /**
     * Update observer for updates to the CCPxCON2H SFR
     */
    private class ObserverCCPxCON2H implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Write to the CCPxCON2H SFR
            if (generator.getName().equals(sfrCCPxCON2HName)) {
                // All outputs are released before steering is re-read, so a pin whose enable bit
                // was cleared is given back to its other users. Only the pins enabled afterwards
                // are claimed again.
                pinOCxA.releaseOwnership(pinOCxAName);
                
                if (pinOCxB != null)
                {
                    pinOCxB.releaseOwnership(pinOCxBName);
                }
                
                if (pinOCxC != null)
                {
                    pinOCxC.releaseOwnership(pinOCxCName);
                }
                
                if (pinOCxD != null)
                {
                    pinOCxD.releaseOwnership(pinOCxDName);
                }
                
                if (pinOCxE != null)
                {
                    pinOCxE.releaseOwnership(pinOCxEName);
                }
                
                if (pinOCxF != null)
                {
                    pinOCxF.releaseOwnership(pinOCxFName);
                }
                
                if (generator.hasField(MCCPandSCCP.FIELD_OENSYNC)) {
                    outputEnableSync = generator.getFieldValue(MCCPandSCCP.FIELD_OENSYNC) == 1;
                }
                
                if (generator.hasField(MCCPandSCCP.FIELD_OCFEN)) {
                    OCFSteering = generator.getFieldValue(MCCPandSCCP.FIELD_OCFEN) == 1;
                }
                
                if (generator.hasField(MCCPandSCCP.FIELD_OCEEN)) {
                    OCESteering = generator.getFieldValue(MCCPandSCCP.FIELD_OCEEN) == 1;
                }
                
                if (generator.hasField(MCCPandSCCP.FIELD_OCDEN)) {
                    OCDSteering = generator.getFieldValue(MCCPandSCCP.FIELD_OCDEN) == 1;
                }
                
                if (generator.hasField(MCCPandSCCP.FIELD_OCCEN)) {
                    OCCSteering = generator.getFieldValue(MCCPandSCCP.FIELD_OCCEN) == 1;
                }
                
                if (generator.hasField(MCCPandSCCP.FIELD_OCBEN)) {
                    OCBSteering = generator.getFieldValue(MCCPandSCCP.FIELD_OCBEN) == 1;
                }
                
                // OCASteering defaults to true, so if CCPxCON2H has no OCAEN field, OCxA stays
                // steered.
                if (generator.hasField(MCCPandSCCP.FIELD_OCAEN)) {
                    OCASteering = generator.getFieldValue(MCCPandSCCP.FIELD_OCAEN) == 1;
                }
                
                if (OCASteering)
                {
                    pinOCxA.acquireOwnership(pinOCxAName);
                }
                
                if (OCBSteering)
                {
                    if (pinOCxB != null)
                    {
                        pinOCxB.acquireOwnership(pinOCxBName);
                    }
                }
                
                if (OCCSteering)
                {
                    if (pinOCxC != null)
                    {
                        pinOCxC.acquireOwnership(pinOCxCName);
                    }
                }
                
                if (OCDSteering)
                {
                    if (pinOCxD != null)
                    {
                        pinOCxD.acquireOwnership(pinOCxDName);
                    }
                }
                
                if (OCESteering)
                {
                    if (pinOCxE != null)
                    {
                        pinOCxE.acquireOwnership(pinOCxEName);
                    }
                }
                
                if (OCFSteering)
                {
                    if (pinOCxF != null)
                    {
                        pinOCxF.acquireOwnership(pinOCxFName);
                    }
                }
                
                if (generator.hasField(MCCPandSCCP.FIELD_ICS)) {
                    inputCaptureSource = generator.getFieldValue(MCCPandSCCP.FIELD_ICS);
                }
            }
        }
    }

    /**
     * Update observer for updates to the CCPxCON3H SFR
     */
    private class ObserverCCPxCON3H implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Write to the CCPxCON3H SFR
            if (generator.getName().equals(sfrCCPxCON3HName)) {

                // OETRIG
                if (generator.hasField(MCCPandSCCP.FIELD_OETRIG)) {
                    // OETRIG is stored in triggerEnableOutput.
                    triggerEnableOutput = generator.getFieldValue(MCCPandSCCP.FIELD_OETRIG) == 1;
                }
                // OSCNT
                if (generator.hasField(MCCPandSCCP.FIELD_OSCNT)) {
                    oneShotEventCount = generator.getFieldValue(MCCPandSCCP.FIELD_OSCNT);
                }
                // OUTM
                if (generator.hasField(MCCPandSCCP.FIELD_OUTM)) {
                    PWMOutputMode = generator.getFieldValue(MCCPandSCCP.FIELD_OUTM);
                }
                // Entering output-scan mode with no channel selected picks the first steered
                // output. A later rewrite with a channel already chosen keeps the current
                // position.
                if (PWMOutputMode == 6 && outputScan == 0)
                {
                    outputScanOutputHandler();
                }
                
                // The dead-time count is reset only when the output mode actually changes, so
                // rewriting the same OUTM keeps any count in progress.
                if (PWMOutputMode != prePWMOutputMode)
                {
                    DTCount = 0;
                }
                
                prePWMOutputMode = PWMOutputMode;

                // POLSCE
                if (generator.hasField(MCCPandSCCP.FIELD_POLACE)) {
                    // The field is named POLSCE in the SFR. It sets the active-low polarity shared
                    // by OCxA, OCxC and OCxE.
                    activeLowOCxACE = generator.getFieldValue(MCCPandSCCP.FIELD_POLACE) == 1;
                }
                // POLBDF
                if (generator.hasField(MCCPandSCCP.FIELD_POLBDF)) {
                    activeLowOCxBDF = generator.getFieldValue(MCCPandSCCP.FIELD_POLBDF) == 1;
                }
                // OCxACEShutdownState                
                if (generator.hasField(MCCPandSCCP.FIELD_PSSACE)) {
                    // A PSSACE of 2 or 3 selects a defined shutdown level in compare(). Any other
                    // value forces the outputs LOW.
                    OCxACEShutdownState = generator.getFieldValue(MCCPandSCCP.FIELD_PSSACE);
                }
                // OCxBDFShutdownState
                if (generator.hasField(MCCPandSCCP.FIELD_PSSBDF)) {
                    OCxBDFShutdownState = generator.getFieldValue(MCCPandSCCP.FIELD_PSSBDF);
                }
                 
            }
        }
    }

    /**
     * Update observer for updates to the CCPxSTATL SFR
     */
    private class ObserverCCPxSTATL implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // write to the CCPxSTATL
            if (generator.getName().equals(sfrCCPxSTATLName) && (event == SFREvent.SFR_CHANGED)) {
                long readSTATL = generator.read();

                //TRSET
                if (generator.hasField(MCCPandSCCP.FIELD_TRSET)) {
                    // A TRSET write with triggering enabled rewrites STATL with bit 6 cleared and
                    // bit 7 set, and stops the timer. Example: 0x41 becomes 0x81.
                    if ((generator.getFieldValue(MCCPandSCCP.FIELD_TRSET) == 1) && CCPTriggeredEnable) {                  
                        generator.writeWithoutNotify(((readSTATL & 0xBF) | 0x80));
                        timerRunning = false;
                    }
                }
                
                //TRCLR
                if (generator.hasField(MCCPandSCCP.FIELD_TRCLR)) {
                    if ((generator.getFieldValue(MCCPandSCCP.FIELD_TRCLR) == 1) && CCPTriggeredEnable) {                  
                        // TRCLR uses the STATL value read at entry, masked with 0x5F, which clears
                        // bits 5 and 7. If TRSET also ran, its rewrite is overwritten by this one.
                        generator.writeWithoutNotify((readSTATL & 0x5F));
                    }
                }
                
                //CCPTRIG 
                if (generator.hasField(MCCPandSCCP.FIELD_CCPTRIG)) {
                    // The timer routines read timerGoingToRun to start, continue or stop a
                    // triggered timer. It follows CCPTRIG on every STATL change.
                    timerGoingToRun = generator.getFieldValue(MCCPandSCCP.FIELD_CCPTRIG) == 1;
                }
                // SCEVT
                if ((generator.hasField(MCCPandSCCP.FIELD_SCEVT))
                        && (generator.getFieldValue(MCCPandSCCP.FIELD_SCEVT) == 0)) {
                    if (!inputCaptureMode && (CCPModeSelect == 1))
                    {
                        if ((PWMOutputMode == 0) // Single Mode
                                || (PWMOutputMode == 5)) {
                            setPinOCxAInactive();
                        }
                        else if (PWMOutputMode == 1) // Push Pull Output Mode
                        {
                            if (!pushPullOCxB)
                            {
                                setPinOCxAInactive();
                                setPinOCxCInactive();
                                setPinOCxEInactive();
                            }
                            else{
                                setPinOCxBInactive();
                                setPinOCxDInactive();
                                setPinOCxFInactive();
                            }
                        }
                        else if (PWMOutputMode == 2) // Half Bridge Output
                        {
                            setPinOCxAInactive();
                            // In half-bridge mode, clearing the event restarts dead-time counting
                            // for OCxB from zero.
                            OCxBDTCount = true;
                            OCxADTCount = false;
                            DTCount = 0;
                        }
                        else if (PWMOutputMode == 4) // Reverse Polarity Motor Drive
                        {
                            setPinOCxCInactive();
                        }
                        else if (PWMOutputMode == 6)    // Output Scan
                        {
                            if (outputScan == 1)
                            {
                                setPinOCxAInactive();
                            }
                            else if (outputScan == 2)
                            {
                                setPinOCxBInactive();
                            }
                            else if (outputScan == 3)
                            {
                                setPinOCxCInactive();
                            }
                            else if (outputScan == 4)
                            {
                                setPinOCxDInactive();
                            }
                            else if (outputScan == 5)
                            {
                                setPinOCxEInactive();
                            }
                            else if (outputScan == 6)
                            {
                                setPinOCxFInactive();
                            }
                        }
                    }
                    
                    if (!inputCaptureMode && (CCPModeSelect == 2))
                    {
                        if ((PWMOutputMode == 0) // Single Mode
                                || (PWMOutputMode == 5)) {
                            setPinOCxAActive();
                        }
                        else if (PWMOutputMode == 1) // Push Pull Output Mode
                        {
                            if (!pushPullOCxB)
                            {
                                setPinOCxAActive();
                                setPinOCxCActive();
                                setPinOCxEActive();
                            }
                            else{
                                setPinOCxBActive();
                                setPinOCxDActive();
                                setPinOCxFActive();
                            }
                        }
                        else if (PWMOutputMode == 2) // Half Bridge Output
                        {
                            setPinOCxAActive();
                            OCxBDTCount = true;
                            OCxADTCount = false;
                            DTCount = 0;
                        }
                        else if (PWMOutputMode == 4) // Reverse Polarity Motor Drive
                        {
                            setPinOCxCActive();
                        }
                        else if (PWMOutputMode == 6)    // Output Scan
                        {
                            if (outputScan == 1)
                            {
                                setPinOCxAActive();
                            }
                            else if (outputScan == 2)
                            {
                                setPinOCxBActive();
                            }
                            else if (outputScan == 3)
                            {
                                setPinOCxCActive();
                            }
                            else if (outputScan == 4)
                            {
                                setPinOCxDActive();
                            }
                            else if (outputScan == 5)
                            {
                                setPinOCxEActive();
                            }
                            else if (outputScan == 6)
                            {
                                setPinOCxFActive();
                            }
                        }
                    }
                }
                // ICDIS
                if (generator.hasField(MCCPandSCCP.FIELD_ICDIS)) {
                }
                // ICOV
                if ((generator.hasField(MCCPandSCCP.FIELD_ICOV)) && (generator.getFieldValue(MCCPandSCCP.FIELD_ICOV) == 0) && previousICOV) {
                    // Software clearing ICOV empties both FIFOs and writes STATL with bit 0
                    // cleared, so capture restarts from an empty buffer.
                    bufferPointer16Bit[numPeriphOwner-1] = -1;
                    bufferPointer32Bit[numPeriphOwner-1] = -1;
                    generator.writeWithoutNotify(generator.read() & 0xFE);
                }
                previousICOV = generator.hasField(MCCPandSCCP.FIELD_ICOV) && (generator.getFieldValue(MCCPandSCCP.FIELD_ICOV) == 1);
            }
        }
    }

    /**
     * Update observer for updates to the CCPxBUFL SFR
     */
    private class ObserverCCPxBUFL implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Read of the CCPxBUFL SFR
            if (generator.getName().equals(sfrCCPxBUFLName) && (event == SFREvent.SFR_READ)) {
                if (inputCaptureMode)
                {
                    if (!mode32Bit)
                    {
                        // The 16-bit FIFO is read from the pointer downward, so the most recently
                        // captured value is returned first. A pointer of -1 means the buffer is
                        // empty, and the previous BUFL value is left in place.
                        if (bufferPointer16Bit[numPeriphOwner-1] != -1)
                        {
                            sfrCCPxBUFL.writeWithoutNotify(FIFOBuffer16Bit[numPeriphOwner-1][bufferPointer16Bit[numPeriphOwner-1]]);
                            // The pointer is decremented only when an entry was read, so an
                            // empty buffer stays at -1.
                            bufferPointer16Bit[numPeriphOwner-1] = bufferPointer16Bit[numPeriphOwner-1] - 1;
                        }

                        
                        if ((bufferPointer16Bit[numPeriphOwner-1] == -1) && sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_ICBNE))
                        {
                            sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_ICBNE, 0);
                        }
                        // ICOV is cleared only once the buffer is reported empty, so an overflow
                        // stays flagged until every queued capture has been read.
                        if ((sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_ICBNE)) && (sfrCCPxSTATL.getFieldValue(MCCPandSCCP.FIELD_ICBNE) == 0) && sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_ICOV) && sfrCCPxSTATL.getFieldValue(MCCPandSCCP.FIELD_ICOV) == 1)
                        {
                            sfrCCPxSTATL.setFieldValue(MCCPandSCCP.FIELD_ICOV, 0);
                        }
                    }
                    else 
                    {
                        // In 32-bit mode, reading BUFL does not pop the FIFO; only a BUFH read
                        // does. BUFL therefore shows the low half of the entry one above the
                        // pointer, at index 0 or 1, and reads 0 for any other pointer value.
                        if ((bufferPointer32Bit[numPeriphOwner-1]+1) == 1 || (bufferPointer32Bit[numPeriphOwner-1]+1) == 0)
                        {
                            sfrCCPxBUFL.writeWithoutNotify(FIFOBuffer32Bit[numPeriphOwner-1][bufferPointer32Bit[numPeriphOwner-1]+1] & 0xFFFF);
                        }
                        else
                        {
                            sfrCCPxBUFL.writeWithoutNotify(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Update observer for updates to the CCPxBUFH SFR
     */
    private class ObserverCCPxBUFH implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Read of the CCPxBUFH SFR
            if (generator.getName().equals(sfrCCPxBUFHName) && (event == SFREvent.SFR_READ)) {
                if (inputCaptureMode)
                {
                    if (mode32Bit)
                    {
                        if (bufferPointer32Bit[numPeriphOwner-1] != -1)
                        {
                            // The BUFH read returns the upper 16 bits of the entry at the pointer
                            // and then pops it. Example: a stored 0x00010002 yields 0x0001 here.
                            sfrCCPxBUFH.writeWithoutNotify((FIFOBuffer32Bit[numPeriphOwner-1][bufferPointer32Bit[numPeriphOwner-1]] & 0xFFFF0000) >> 16);
                            bufferPointer32Bit[numPeriphOwner-1] = bufferPointer32Bit[numPeriphOwner-1] - 1;
                        }

                        
                        if ((bufferPointer32Bit[numPeriphOwner-1] == -1) && sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_ICBNE))
                        {
                            sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_ICBNE, 0);
                        }
                        if ((sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_ICBNE)) && (sfrCCPxSTATL.getFieldValue(MCCPandSCCP.FIELD_ICBNE) == 0) && sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_ICOV) && sfrCCPxSTATL.getFieldValue(MCCPandSCCP.FIELD_ICOV) == 1)
                        {
                            sfrCCPxSTATL.setFieldValue(MCCPandSCCP.FIELD_ICOV, 0);
                        }
                    }
                    else
                    {
                        sfrCCPxBUFH.writeWithoutNotify(0);
                    }
                }
            }
        }
    }

    /**
     * Update observer for updates to the CCPxRA SFR
     */
    private class ObserverCCPxRA implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Write to the CCPxRA SFR
            if (generator.getName().equals(sfrCCPxRAName) && (event == SFREvent.SFR_CHANGED) && !inputCaptureMode && ((CCPModeSelect == 5) || (CCPModeSelect == 6)))
            {
                // In mode 5 or 6 a CCPxRA write is held in the buffer and the register is restored
                // to its last loaded value. Mode 5 applies the buffer at rollover, and mode 6
                // reads the buffer directly.
                bufferCCPxRA[numPeriphOwner-1] = generator.read();
                generator.writeWithoutNotify(previousCCPxRAValue[numPeriphOwner-1]);
            }
        }
    }

    /**
     * Update observer for updates to the CCPxRB SFR
     */
    private class ObserverCCPxRB implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Write to the CCPxRB SFR
            if (generator.getName().equals(sfrCCPxRBName) && (event == SFREvent.SFR_CHANGED) && !inputCaptureMode && (CCPModeSelect == 5))
            {
                // In mode 5 a CCPxRB write is buffered and undone, just like CCPxRA, until the
                // period rollover loads it.
                bufferCCPxRB[numPeriphOwner-1] = generator.read();
                generator.writeWithoutNotify(previousCCPxRBValue[numPeriphOwner-1]);
            }
        }
    }

    /**
     * Update observer for updates to the CCPxPRL SFR
     */
    private class ObserverCCPxPRL implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Write to the CCPxPRL SFR
            if (generator.getName().equals(sfrCCPxPRLName) && (event == SFREvent.SFR_CHANGED) && !inputCaptureMode && (CCPModeSelect == 6))
            {
                // In mode 6 a CCPxPRL write is buffered and the register keeps its previous value.
                bufferCCPxPRL[numPeriphOwner-1] = generator.read();
                generator.writeWithoutNotify(previousCCPxPRLValue[numPeriphOwner-1]);
            }
        }
    }

    /**
     * Update observer for updates to the Comparator Module Status SFR
     */
    private class ObserverCMSTAT implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Change to Comparator Module Status
            if ((event == SFREvent.SFR_CHANGED)){
                if (generator.hasField("C1OUT"))
                {
                    if (inputCaptureSource == 1)
                    {
                        // The comparator output acts as the capture input when ICS selects it (1,
                        // 2 or 3 for C1, C2 or C3). An edge is detected against the value saved on
                        // the previous CMSTAT change.
                        if ((generator.getFieldValue("C1OUT") == 0) && (previousC1OUT == 1))
                        {
                            fallingEdge = true;
                            risingEdge = false;
                        }
                        else if ((generator.getFieldValue("C1OUT") == 1) && (previousC1OUT == 0))
                        {
                            fallingEdge = false;
                            risingEdge = true;
                            risingEdgeCount++;
                        }
                    }
                    // The comparator shutdown is active while its output is low and clears when
                    // the output returns high.
                    if (COMP1ASDGSource)
                    {
                        if (generator.getFieldValue("C1OUT") == 0)
                        {
                            COMP1ASDG = true;
                        }
                        else
                        {
                           COMP1ASDG = false; 
                        }
                    }
                    // The previous value is always updated, even when this comparator is not
                    // selected, so enabling it later does not report a stale edge.
                    previousC1OUT = generator.getFieldValue("C1OUT");
                }
                if (generator.hasField("C2OUT"))
                {
                    if (inputCaptureSource == 2)
                    {
                        if ((generator.getFieldValue("C2OUT") == 0) && (previousC2OUT == 1))
                        {
                            fallingEdge = true;
                            risingEdge = false;
                        }
                        else if ((generator.getFieldValue("C2OUT") == 1) && (previousC2OUT == 0))
                        {
                            fallingEdge = false;
                            risingEdge = true;
                            risingEdgeCount++;
                        }
                    }
                    if (COMP2ASDGSource)
                    {
                        if (generator.getFieldValue("C2OUT") == 0)
                        {
                            COMP2ASDG = true;
                        }
                        else
                        {
                           COMP2ASDG = false; 
                        }
                    }
                    previousC2OUT = generator.getFieldValue("C2OUT");
                }
                if (generator.hasField("C3OUT"))
                {
                    if (inputCaptureSource == 3)
                    {
                        if ((generator.getFieldValue("C3OUT") == 0) && (previousC3OUT == 1))
                        {
                            fallingEdge = true;
                            risingEdge = false;
                        }
                        else if ((generator.getFieldValue("C3OUT") == 1) && (previousC3OUT == 0))
                        {
                            fallingEdge = false;
                            risingEdge = true;
                            risingEdgeCount++;
                        }
                    }
                    if (COMP3ASDGSource)
                    {
                        if (generator.getFieldValue("C3OUT") == 0)
                        {
                            COMP3ASDG = true;
                        }
                        else
                        {
                           COMP3ASDG = false; 
                        }
                    }
                    previousC3OUT = generator.getFieldValue("C3OUT");
                }
            }
        }
    }
    
    /** 
     * Observer class for TCKIA Pin
     */
    protected class TCKIAPinObserver implements Pin.PinObserver {

        @Override
        public void update(Pin generator, PinEvent event) {
            // Check for external clock
            if ((event == PinEvent.PIN_CHANGED) && (CCPClockSelect == 7))
            {
                if (generator.get() == PinState.HIGH)
                {
                    externalInputRisingEdge = true;
                }
            }
        }
        
    }
    
    /** 
     * Observer class for TCKIB Pin
     */
    protected class TCKIBPinObserver implements Pin.PinObserver {

        @Override
        public void update(Pin generator, PinEvent event) {
            // Check for external clock
            if ((event == PinEvent.PIN_CHANGED) && (CCPClockSelect == 6))
            {
                if (generator.get() == PinState.HIGH)
                {
                    externalInputRisingEdge = true;
                }
            }
        }
    }
    
    /** 
     * Observer class for ICx Pin
     */
    protected class InputCapturePinObserver implements Pin.PinObserver {

        @Override
        public void update(Pin generator, PinEvent event) {
            // Watch for Input Capture Pin Changes pins
            if (generator.isNamed(pinICxName)) {
                // Edges count only while ICx is an input and ICS is 0, meaning the pin is the
                // capture source. A LOW reading is treated as a falling edge and any other change
                // as a rising edge.
                if (pinICx.getIOState() == IOState.INPUT) {
                    // Check for output edge detects
                    if ((event == PinEvent.PIN_CHANGED) && (inputCaptureSource == 0)) 
                    {
                        if (generator.get() == PinState.LOW) {
                            fallingEdge = true;
                            risingEdge = false;
                        } else {
                            fallingEdge = false;
                            risingEdge = true;
                            // risingEdgeCount drives the every-4th and every-16th capture modes.
                            risingEdgeCount++;
                        }
                    }
                }
            }            
        }
    }   
    
    /** 
     * Observer class for OCFA Pin
     */
    protected class OCFAPinObserver implements Pin.PinObserver {

        @Override
        public void update(Pin generator, PinEvent event) {
            // The fault input is active low, and it is only tracked while its ASDG source bit is
            // set.
            if ((event == PinEvent.PIN_CHANGED) && OCFAASDGSource) 
            {
                if (generator.get() == PinState.LOW) {
                    OCFAASDG = true;
                } else {
                    OCFAASDG = false;
                }
            }
        }
    }  
    
    /** 
     * Observer class for OCFB Pin
     */
    protected class OCFBPinObserver implements Pin.PinObserver {

        @Override
        public void update(Pin generator, PinEvent event) {
            if ((event == PinEvent.PIN_CHANGED) && OCFBASDGSource) 
            {
                if (generator.get() == PinState.LOW) {
                    OCFBASDG = true;
                } else {
                    OCFBASDG = false;
                }
            }
        }
    }  
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Methods">

    /**
     * Input Capture capture signals on the edges
     *
     * @param captureModeSelect select Capture mode
     */
    private void inputCapture(int captureModeSelect) {
        // While any enabled shutdown is active (software SSDG or a low comparator), no captures
        // are taken.
        if (!softwareSDG && !(COMP1ASDGSource && COMP1ASDG) && !(COMP2ASDGSource && COMP2ASDG) && !(COMP3ASDGSource && COMP3ASDG) )
        {
            switch (captureModeSelect) {
                case 0:     // Capture mode every rising/falling edge
                    // Modes 0 and 3 both capture on any edge. Mode 0 passes true to capture() and
                    // mode 3 passes false.
                    if (risingEdge || fallingEdge) {
                        capture(true);
                    }
                    break;
                case 1:     // Capture mode every rising edge
                    if (risingEdge) {
                        capture(false);
                    }

                    break;
                case 2:     // Capture mode every falling edge
                    if (fallingEdge) {
                        capture(false);
                    }

                    break;
                case 3:     // Capture mode every rising/falling edge
                    if (risingEdge || fallingEdge) {
                        capture(false);
                    }

                    break;
                case 4:     // Capture mode every 4th rising edge
                    // Captures happen when the running rising-edge count is a non-zero multiple of
                    // 4, for example at the 4th, 8th and 12th rising edges.
                    if (risingEdge && (risingEdgeCount != 0) && ((risingEdgeCount % 4) == 0)) {
                        capture(false);
                    }

                    break;
                case 5:     // Capture mode every 16th rising edge
                    // This is the same rule with a multiple of 16.
                    if (risingEdge && (risingEdgeCount != 0) && ((risingEdgeCount % 16) == 0)) {
                        capture(false);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Capture the values into the buffer
     *
     * @param edgeDetectMode set when capturing on every edge
     */
    private void capture(boolean edgeDetectMode) {
        // Both timer halves are read before any buffer update, so the stored value is the count at
        // the moment of the edge.
        long readTMRL = sfrCCPxTMRL.read();
        long readTMRH = sfrCCPxTMRH.read();

        // The edge that caused this capture is consumed so it is captured only once.
        risingEdge = false;
        fallingEdge = false;

        // ICBNE is set before the store so that status reflects a non-empty buffer even when this
        // capture overflows.
        if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_ICBNE) && (sfrCCPxSTATL.getFieldValue(MCCPandSCCP.FIELD_ICBNE) == 0))
        {
            sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_ICBNE, 1);
        }
        
        if (mode32Bit)
        {
            // The 32-bit FIFO holds two entries (indices 0 and 1). A third capture clamps the
            // pointer back to 1, sets ICOV, and drops the new timer value instead of overwriting
            // the stored one.
            bufferPointer32Bit[numPeriphOwner-1] = bufferPointer32Bit[numPeriphOwner-1] + 1;

            if (bufferPointer32Bit[numPeriphOwner-1] == 2) 
            {
                bufferPointer32Bit[numPeriphOwner-1] = 1;

                if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_ICOV)) {
                    previousICOV = true;
                    sfrCCPxSTATL.setFieldValue(MCCPandSCCP.FIELD_ICOV, 1);
                }
            } 
            else 
            {
                // The stored value packs TMRH above TMRL. Example: TMRH=0x0001 and TMRL=0x0002
                // give 0x00010002.
                FIFOBuffer32Bit[numPeriphOwner-1][bufferPointer32Bit[numPeriphOwner-1]] = (readTMRH << 16) | readTMRL;
            }
        }
        else
        {
            // The 16-bit FIFO holds four entries (indices 0 to 3). A fifth capture clamps the
            // pointer to 3, sets ICOV, and discards the sample, so the oldest four captures
            // survive an overflow.
            bufferPointer16Bit[numPeriphOwner-1] = bufferPointer16Bit[numPeriphOwner-1] + 1;

            if (bufferPointer16Bit[numPeriphOwner-1] == 4) 
            {
                bufferPointer16Bit[numPeriphOwner-1] = 3;

                if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_ICOV)) {
                    previousICOV = true;
                    sfrCCPxSTATL.setFieldValue(MCCPandSCCP.FIELD_ICOV, 1);
                }
            } 
            else 
            {
                FIFOBuffer16Bit[numPeriphOwner-1][bufferPointer16Bit[numPeriphOwner-1]] = readTMRL;
            }
        }

        // Interrupt check
        if ((interruptPostscale == 1) && sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_ICOV) && (sfrCCPxSTATL.getFieldValue(MCCPandSCCP.FIELD_ICOV) == 0) || (interruptPostscale == 2) && ((bufferPointer16Bit[numPeriphOwner-1] == 2) || (bufferPointer16Bit[numPeriphOwner-1] == 4) || (bufferPointer32Bit[numPeriphOwner-1] ==2)) || (interruptPostscale == 3) && (bufferPointer16Bit[numPeriphOwner-1] == 3) || (interruptPostscale == 4) && (bufferPointer16Bit[numPeriphOwner-1] == 4)) {
            setFlag();
        }
    }

    /**
     * Advance the CCP time base
     */
    private void timer() {      
        // The timer freezes, keeping its count, while software shutdown or an enabled comparator
        // shutdown is active.
        if (!softwareSDG && !(COMP1ASDGSource && COMP1ASDG) && !(COMP2ASDGSource && COMP2ASDG) && !(COMP3ASDGSource && COMP3ASDG) )
        {   
            long readTMRL = sfrCCPxTMRL.read();
            long readTMRH = sfrCCPxTMRH.read();
            
            //32-bit Timer  
            if (mode32Bit)   
            {
                switch (CCPClockSelect) {
                    case 0: // Peripheral Clock Clockdivide by 2
                    case 2: // Peripheral Clock Clock divide by 4
                    case 3: // Peripheral Clock Clock divide by 4
                    {
                        // Check if time base is from Sync bits
                        if (!timeBaseClockSync) {
                            // Check if CCPTRIGEN Bit is set to 1
                            if (CCPTriggeredEnable && (CCPSyncSource != 0) && (periphOwnerNum != CCPSyncSource)) {
                                // Check if timer isn't running and if the Trigger is high
                                if (!timerRunning && timerGoingToRun) {
                                    sfrCCPxTMRL.write(0);
                                    sfrCCPxTMRH.write(0);
                                    timerRunning = true;
                                }
                                // Check if timer is running and if the Trigger is high
                                else if (timerRunning && timerGoingToRun) {
                                    timer32Trig(readTMRL, readTMRH);
                                }
                                // Check if timer is running and if the Trigger is low
                                else if (timerRunning && !timerGoingToRun) {
                                    // A stopped timer keeps its count, and the next trigger
                                    // restarts it from zero.
                                    timerRunning = false;
                                }
                                else {
                                    sfrCCPxTMRL.write(0);
                                    sfrCCPxTMRH.write(0);
                                }
                            } else {
                                timer32Trig(readTMRL, readTMRH);
                            }
                        }
                        break;
                    }
                    case 6: //External Clocksource on TCKIB pin
                    case 7: //External Clocksource on TCKIA pin
                    {
                        //Check for external clock
                        if (externalInputRisingEdge) {
                            externalInputRisingEdge = false;
                            timer32Sync(readTMRL, readTMRH);
                        }
                    }   
                    default:
                        break;
                }
            }
            
            //16-bit Timer  
            else    
            {
                switch (CCPClockSelect) {
                    case 0: // Peripheral Clock Clockdivide by 2
                    case 2: // Peripheral Clock Clock divide by 4
                    case 3: // Peripheral Clock Clock divide by 4
                    {
                        // Check if time base is from Sync bits
                        if (!timeBaseClockSync) {
                            // Check if CCPTRIGEN Bit is set to 1
                            if (CCPTriggeredEnable && (CCPSyncSource != 0) && (periphOwnerNum != CCPSyncSource)) {
                                // Check if timer isn't running and if the Trigger is high
                                if (!timerRunning && timerGoingToRun) {
                                    sfrCCPxTMRL.write(0);
                                    timerRunning = true;
                                } // Check if timer is running and if the Trigger is high
                                else if (timerRunning && timerGoingToRun) {
                                    primaryTimerTrig(readTMRL);
                                } // Check if timer is running and if the Trigger is low
                                else if (timerRunning && !timerGoingToRun) {
                                    timerRunning = false;
                                } else {
                                    sfrCCPxTMRL.write(0);
                                }
                            } else {
                                primaryTimerTrig(readTMRL);
                            }

                            // In 16-bit mode TMRH runs as a separate secondary counter alongside
                            // TMRL on the same prescale.
                            secondaryTimer(readTMRH);
                        }

                        break;
                    }
                    case 6: //External Clocksource on TCKIB pin
                    case 7: //External Clocksource on TCKIA pin
                    {
                        //Check for external clock
                        if (externalInputRisingEdge) {
                            externalInputRisingEdge = false;
                             primaryTimerSync(readTMRL);
                             secondaryTimer(readTMRH);
                        }
                    }   
                    default:

                        break;
                }
            }
        }
    }
    
    /**
     * Output Compare compare the values in CCPxRA and CCPxRB
     * @param compareModeSelect
     */
    private void compare(int compareModeSelect) {
        if (!softwareSDG && !(COMP1ASDGSource && COMP1ASDG) && !(COMP2ASDGSource && COMP2ASDG) && !(COMP3ASDGSource && COMP3ASDG) )
        {
            switch (compareModeSelect) {
                case 1:     // Pulse on Compare Match Mode Selected

                    // The half-bridge OCxB edge is delayed by the dead-time count after a match.
                    if ((PWMOutputMode == 2) && OCxBDTCount && deadTimeCountDone())
                    {
                        OCxBDTCount = false;
                        setPinOCxBActive();
                    }
                     
                    // Output changes are applied one update after the match that armed them.
                    if (changeOutputState) {
                        
                        if (PWMOutputMode == 0)  // Single Output Mode: Pulse then Drive Low
                        {
                            singleOutput(1);
                        }
                        else if (PWMOutputMode == 1)  // Push-Pull Output Mode: Pulses Alternately between OCx and OCxB
                        {
                            pushPullOutput(1);
                        }
                        else if (PWMOutputMode == 2)  // Half Bridge Output Mode: Drive OCxA then Drive OCxB After the Dead-Time Elapses
                        {
                            // Drive Pin OCxB Low
                            setPinOCxBInactive();
                            if (OCxADTCount)
                            {
                                halfBridgeOutput(1);
                            }
                            
                        }
                        else if (PWMOutputMode == 4)  // Reverse Polarity DC Output Motor Mode
                        {
                            reverseBrushDCOutput(1);
                        }
                        else if (PWMOutputMode == 5)  // Forward Polarity DC Output Motor Mode
                        {
                            forwardBrushDCOutput(1);
                        }
                        else if (PWMOutputMode == 6)  // Output Scan Mode
                        {
                            outputScan(1);
                        }                            
                    }

                    // Check if Compare or Capture Timer
                    if (mode32Bit) {
                        // In 32-bit compare, CCPxRA must equal TMRL and CCPxRB must equal TMRH for
                        // a match.
                        if ((sfrCCPxRA.read()) == (sfrCCPxTMRL.read()) && (sfrCCPxRB.read() == sfrCCPxTMRH.read())) {
                            changeOutputState = true;

                            if (PWMOutputMode == 2) // Half Bridge Output
                            {
                                OCxADTCount = true;
                                OCxBDTCount = false;
                                DTCount = 0;
                            }

                            // A match is ignored while SCEVT is still set, so the output will not
                            // fire again until software clears the event.
                            if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT) && sfrCCPxSTATL.getFieldValue(MCCPandSCCP.FIELD_SCEVT) == 1)
                            {
                                changeOutputState = false;
                            }
                        }
                    }
                    else if ((sfrCCPxRA.read()) == (sfrCCPxTMRL.read())) {                       
                        changeOutputState = true;                           
                        
                        if (PWMOutputMode == 2) // Half Bridge Output
                        {
                            OCxADTCount = true;
                            OCxBDTCount = false;
                            DTCount = 0;
                        }
                        
                        if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT) && sfrCCPxSTATL.getFieldValue(MCCPandSCCP.FIELD_SCEVT) == 1)
                        {
                            changeOutputState = false;
                        }
                    }

                    break;

                case 2:     // Toggle pin on Compare Match Mode Selected

                    if ((PWMOutputMode == 2) && OCxBDTCount && deadTimeCountDone())
                    {
                        OCxBDTCount = false;
                        setPinOCxBInactive();
                    }
                    
                    if (changeOutputState) {
                        
                        if (PWMOutputMode == 0)  // Single Output Mode: Drive OCx Low
                        {
                            singleOutput(2);
                        }
                        else if (PWMOutputMode == 1)  // Push-Pull Output Mode: 
                        {
                            pushPullOutput(2);
                        }
                        else if (PWMOutputMode == 2)  // Half Bridge Output Mode
                        {
                            // Drive Pin OCxB Active
                            setPinOCxBActive();
                            
                            if (OCxADTCount)
                            {
                                halfBridgeOutput(2);
                            }
                            
                        }
                        else if (PWMOutputMode == 4)  // Reverse Polarity DC Output Motor Mode
                        {
                            reverseBrushDCOutput(2);
                        }
                        else if (PWMOutputMode == 5)  // Forward Polarity DC Output Motor Mode
                        {
                            forwardBrushDCOutput(2);
                        }
                        else if (PWMOutputMode == 6)  // Output Scan Mode
                        {
                            outputScan(2);
                        }                            
                    }

                    // Check if Compare or Capture Timer
                    if (mode32Bit) {
                        if ((sfrCCPxRA.read()) == (sfrCCPxTMRL.read()) && (sfrCCPxRB.read() == sfrCCPxTMRH.read())) {
                            changeOutputState = true;

                            if (PWMOutputMode == 2) // Half Bridge Output
                            {
                                OCxADTCount = true;
                                OCxBDTCount = false;
                                DTCount = 0;
                            }
                            
                            if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT) && sfrCCPxSTATL.getFieldValue(MCCPandSCCP.FIELD_SCEVT) == 1)
                            {
                                changeOutputState = false;
                            }
                        }
                    }
                    else if ((sfrCCPxRA.read()) == (sfrCCPxTMRL.read())) {
                        changeOutputState = true;                           
                        
                        if (PWMOutputMode == 2) // Half Bridge Output
                        {
                            OCxADTCount = true;
                            OCxBDTCount = false;
                            DTCount = 0;
                        }
                        
                      if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT) && sfrCCPxSTATL.getFieldValue(MCCPandSCCP.FIELD_SCEVT) == 1)
                      {
                           changeOutputState = false;
                      }
                    }

                    break;

                case 3:     // Compare compare register CCPxRA to timer and OCx is set to High
                    
                    if (changeOutputState) {                       
                        if (PWMOutputMode == 0)  // Single Output Mode
                        {
                            singleOutput(3);
                        }
                        else if (PWMOutputMode == 1)  // Push-Pull Output Mode: Pulses Alternately between OCx and OCxB
                        {
                            pushPullOutput(3);
                        }
                        else if (PWMOutputMode == 2)  // Half Bridge Output Mode: Drive OCxA then Drive OCxB After the Dead-Time Elapses
                        {
                            halfBridgeOutput(3);                            
                        }
                        else if (PWMOutputMode == 4)  // Reverse Polarity DC Output Motor Mode
                        {
                            reverseBrushDCOutput(3);
                        }
                        else if (PWMOutputMode == 5)  // Forward Polarity DC Output Motor Mode
                        {
                            forwardBrushDCOutput(3);
                        }
                        else if (PWMOutputMode == 6)  // Output Scan Mode
                        {
                            outputScan(3);
                        }                            
                    }
                   
                    // Check if Compare or Capture Timer
                    if (mode32Bit) {
                        if ((sfrCCPxRA.read()) == (sfrCCPxTMRL.read()) && (sfrCCPxRB.read() == sfrCCPxTMRH.read())) {
                            changeOutputState = true;                           
                        }
                    }
                    else if ((sfrCCPxRA.read()) == (sfrCCPxTMRL.read())) {
                        changeOutputState = true;                               
                    }

                    break;

                case 4:     // Pulse on Compare Match Mode Double Compare Mode Selected
                case 5:     // Toggle pin on Compare Match: Double Compare Mode Selected

                    // With RA equal to RB, the pulse has no width, so the output is held inactive.
                    if ((sfrCCPxRA.read()) == ((sfrCCPxRB.read()))) {
                        if (PWMOutputMode == 0)  // Single Output Mode: Set OCx Low
                        {
                            setPinOCxAInactive();
                        }
                        else if (PWMOutputMode == 1)  // Push-Pull Output Mode
                        {
                            setPinOCxAInactive();
                            setPinOCxCInactive();
                            setPinOCxEInactive();
                            setPinOCxBInactive();
                            setPinOCxDInactive();
                            setPinOCxFInactive();
                        }
                        else if (PWMOutputMode == 2)  // Half Bridge Output Mode
                        {
                            setPinOCxAInactive();
                            setPinOCxBActive();
                        }
                        else if (PWMOutputMode == 4)  // Reverse Polarity DC Output Motor Mode
                        {
                            setPinOCxCInactive();  
                        }
                        else if (PWMOutputMode == 5)  // Forward Polarity DC Output Motor Mode
                        {
                            setPinOCxAInactive();
                        }
                        else if (PWMOutputMode == 6)  // Output Scan Mode
                        {
                            if (outputScan == 1)      
                            {
                                setPinOCxAInactive();
                            }
                            else if (outputScan == 2)
                            {
                                setPinOCxBInactive();
                            }
                            else if (outputScan == 3)
                            {
                                setPinOCxCInactive();
                            }
                            else if (outputScan == 4)
                            {
                               setPinOCxDInactive();
                            }
                            else if (outputScan == 5)
                            {
                               setPinOCxEInactive();
                            }
                            else if (outputScan == 6)
                            {
                                setPinOCxFInactive();
                            }
                        }
                    }
                    else if ((sfrCCPxRA.read()) == (sfrCCPxRB.read()+1)) {
                        
                        // Drive Pin OCxA Low
                        if (changeOutputState)
                        {
                            if (PWMOutputMode == 0)  // Single Output Mode: Drive OCx Low
                            {
                                setPinOCxAInactive();
                                setFlag();
                                changeOutputState = false;
                            }
                            else if (PWMOutputMode == 1)  // Push-Pull Output Mode: Pulses Alternately between OCx and OCxB
                            {
                                if (pushPullOCxB)
                                {
                                    setPinOCxBInactive();
                                    setPinOCxDInactive();
                                    setPinOCxFInactive();
                                }
                                else
                                {
                                    setPinOCxAInactive();
                                    setPinOCxCInactive();
                                    setPinOCxEInactive();
                                }
                                
                                setFlag();                         
                                changeOutputState = false;
                            }
                            else if (PWMOutputMode == 2)  // Half Bridge Output Mode
                            {
                                // Check if pin is active high or low
                                if (checkPinOCxAActive()) {
                                    setPinOCxAInactive();
                                }

                                if (deadTimeCountDone()) {
                                    setPinOCxBActive();
                                                              
                                    setFlag();                         
                                    changeOutputState = false;
                                }
                            }
                            else if (PWMOutputMode == 4)  // Reverse Polarity DC Output Motor Mode
                            {
                                setPinOCxCInactive();
                                setFlag();                             
                                changeOutputState = false;
                            }
                            else if (PWMOutputMode == 5)  // Forward Polarity DC Output Motor Mode
                            {
                                setPinOCxAInactive();
                                setFlag();                            
                                changeOutputState = false;
                            }
                            else if (PWMOutputMode == 6)  // Output Scan Mode
                            {
                                if (outputScan == 1)
                                {
                                    setPinOCxAInactive();
                                }
                                else if (outputScan == 2)
                                {
                                    setPinOCxBInactive();
                                }
                                else if (outputScan == 3)
                                {
                                    setPinOCxCInactive();
                                }
                                else if (outputScan == 4)
                                {
                                    setPinOCxDInactive();
                                }
                                else if (outputScan == 5)
                                {
                                    setPinOCxEInactive();
                                }
                                else if (outputScan == 6)
                                {
                                    setPinOCxFInactive();
                                }                            
                           
                            
                                setFlag();                             
                                changeOutputState = false;
                            }
                        }
                
                        // Drive Pin OCxA High
                        if ((sfrCCPxRA.read()) == (sfrCCPxTMRL.read()))
                        {
                            if (PWMOutputMode == 0)  // Single Output Mode: Drive OCx High then Low
                            {
                                setPinOCxAActive();                                                                       
                            }
                            else if (PWMOutputMode == 1)  // Push-Pull Output Mode: Pulses Alternately between OCx and OCxB
                            {
                                if (pushPullOCxB)
                                {
                                    setPinOCxBActive();
                                    setPinOCxDActive();
                                    setPinOCxFActive();
                                }
                                else
                                {
                                    setPinOCxAActive();
                                    setPinOCxCActive();
                                    setPinOCxEActive();
                                }
                                                                    
                            }
                            else if (PWMOutputMode == 2)  // Half Bridge Output Mode
                            {
                                setPinOCxBInactive();
                                setPinOCxAActive();                                                          
                            }
                            else if (PWMOutputMode == 4)  // Reverse Polarity DC Output Motor Mode
                            {
                                setPinOCxCActive();                                                             
                            }
                            else if (PWMOutputMode == 5)  // Forward Polarity DC Output Motor Mode
                            {
                                setPinOCxAActive();                                                           
                            }
                            else if (PWMOutputMode == 6)  // Output Scan Mode
                            {
                                if (outputScan == 1)
                                {
                                    setPinOCxAActive();
                                }
                                else if (outputScan == 2)
                                {
                                    setPinOCxBActive();
                                }
                                else if (outputScan == 3)
                                {
                                    setPinOCxCActive();
                                }
                                else if (outputScan == 4)
                                {
                                    setPinOCxDActive();
                                }
                                else if (outputScan == 5)
                                {
                                    setPinOCxEActive();
                                }
                                else if (outputScan == 6)
                                {
                                    setPinOCxFActive();
                                }                            
                           
                            }
                            changeOutputState = true;
                        }
                    }
                    else if ((sfrCCPxRA.read()) > (sfrCCPxPRL.read()))
                    {
                        if ((sfrCCPxRB.read()) < (sfrCCPxPRL.read()))
                        {
                            if (changeOutputState) {
                                setFlag();
                                changeOutputState = false;
                            }
                              
                            if ((sfrCCPxRB.read()) == (sfrCCPxTMRL.read()))
                            {
                                changeOutputState = true;
                            }
                        }
                    }                   
                    else if ((sfrCCPxRB.read()) == (sfrCCPxPRL.read()))     
                    {
                        if ((sfrCCPxRA.read()) == (sfrCCPxTMRL.read()))
                        {
                            if (PWMOutputMode == 0)  // Single Output Mode: Drive OCx High then Low
                            {
                                setPinOCxAActive();                                                                      
                            }
                            else if (PWMOutputMode == 1)  // Push-Pull Output Mode: Pulses Alternately between OCx and OCxB
                            {
                                if (pushPullOCxB)
                                {
                                    setPinOCxBActive();
                                    setPinOCxDActive();
                                    setPinOCxFActive();
                                }
                                else
                                {
                                    setPinOCxAActive();
                                    setPinOCxCActive();
                                    setPinOCxEActive();
                                }
                            }
                            else if (PWMOutputMode == 2)  // Half Bridge Output Mode
                            {
                                setPinOCxBInactive();
                                setPinOCxAActive();                                                             
                            }
                            else if (PWMOutputMode == 4)  // Reverse Polarity DC Output Motor Mode
                            {
                                setPinOCxCActive();                                                              
                            }
                            else if (PWMOutputMode == 5)  // Forward Polarity DC Output Motor Mode
                            {
                                setPinOCxAActive();                                                             
                            }
                            else if (PWMOutputMode == 6)  // Output Scan Mode
                            {
                                if (outputScan == 1)
                                {
                                    setPinOCxAActive();
                                }
                                else if (outputScan == 2)
                                {
                                    setPinOCxBActive();
                                }
                                else if (outputScan == 3)
                                {
                                    setPinOCxCActive();
                                }
                                else if (outputScan == 4)
                                {
                                    setPinOCxDActive();
                                }
                                else if (outputScan == 5)
                                {
                                    setPinOCxEActive();
                                }
                                else if (outputScan == 6)
                                {
                                    setPinOCxFActive();
                                }                            
                           
                            }
                        }
                        if ((sfrCCPxRB.read()) == (sfrCCPxTMRL.read()))
                        {
                            if (PWMOutputMode == 0)  // Single Output Mode: Drive OCx Low
                            {
                                setPinOCxAInactive();                                                              
                            }
                            else if (PWMOutputMode == 1)  // Push-Pull Output Mode: Pulses Alternately between OCx and OCxB
                            {         
                                if (pushPullOCxB)
                                {
                                    setPinOCxBInactive();
                                    setPinOCxDInactive();
                                    setPinOCxFInactive();
                                }
                                else
                                {
                                    setPinOCxAInactive();
                                    setPinOCxCInactive();
                                    setPinOCxEInactive();
                                }   
                            }
                            else if (PWMOutputMode == 2)  // Half Bridge Output Mode                            
                            {                       
                                setPinOCxAInactive();
                                setPinOCxBActive();                                                                                          
                            }
                            else if (PWMOutputMode == 4)  // Reverse Polarity DC Output Motor Mode
                            {
                                setPinOCxCInactive();                                                        
                            }
                            else if (PWMOutputMode == 5)  // Forward Polarity DC Output Motor Mode
                            {
                                setPinOCxAInactive();                                                                                                                         
                            }
                            else if (PWMOutputMode == 6)  // Output Scan Mode
                            {
                                if (outputScan == 1)
                                {
                                    setPinOCxAInactive();
                                }
                                else if (outputScan == 2)
                                {
                                    setPinOCxBInactive();
                                }
                                else if (outputScan == 3)
                                {
                                    setPinOCxCInactive();
                                }
                                else if (outputScan == 4)
                                {
                                    setPinOCxDInactive();
                                }
                                else if (outputScan == 5)
                                {
                                    setPinOCxEInactive();
                                }
                                else if (outputScan == 6)
                                {
                                    setPinOCxFInactive();
                                }                            
                           
                            }
                            setFlag();
                        } 
                    }
                    else if ((sfrCCPxRB.read()) > (sfrCCPxPRL.read()))
                    {
                        // Check if sfrCCPx = TMRL
                        if ((sfrCCPxRA.read()) == (sfrCCPxTMRL.read()))
                        {
                            // Drive Pin OCxA HIGH
                            if (PWMOutputMode == 0)  // Single Output Mode
                            {
                                setPinOCxAActive();                                                                       
                            }
                            else if (PWMOutputMode == 1)  // Push-Pull Output Mode: Pulses Alternately between OCx and OCxB
                            {        
                                if (pushPullOCxB)
                                {
                                    setPinOCxBActive();
                                    setPinOCxDActive();
                                    setPinOCxFActive();
                                }
                                else
                                {
                                    setPinOCxAActive();
                                    setPinOCxCActive();
                                    setPinOCxEActive();
                                }  
                            }
                            else if (PWMOutputMode == 2)  // Half Bridge Output Mode
                            {                               
                                setPinOCxAActive();
                                setPinOCxBInactive();
                            }
                            else if (PWMOutputMode == 4)  // Reverse Polarity DC Output Motor Mode
                            {
                                setPinOCxCActive();
                            }
                            else if (PWMOutputMode == 5)  // Forward Polarity DC Output Motor Mode
                            {
                                setPinOCxAActive();
                            }
                            else if (PWMOutputMode == 6)  // Output Scan Mode
                            {
                                if (outputScan == 1)
                                {
                                    setPinOCxAActive();
                                }
                                else if (outputScan == 2)
                                {
                                    setPinOCxBActive();
                                }
                                else if (outputScan == 3)
                                {
                                    setPinOCxCActive();
                                }
                                else if (outputScan == 4)
                                {
                                    setPinOCxDActive();
                                }
                                else if (outputScan == 5)
                                {
                                    setPinOCxEActive();
                                }
                                else if (outputScan == 6)
                                {
                                    setPinOCxFActive();
                                }                             
                            }
                        }
                    }   
                    else if ((sfrCCPxRB.read()) == (sfrCCPxPRL.read()) && (sfrCCPxRA.read()) == 0 )
                    {                        
                        // Drive Pin OCx High
                        if (sfrCCPxTMRL.read() == 1)
                        {
                            if (PWMOutputMode == 0)  // Single Output Mode
                            {
                                setPinOCxAActive();                                                             
                            }
                            else if (PWMOutputMode == 1)  // Push-Pull Output Mode: 
                            {
                                if (pushPullOCxB)
                                {
                                    setPinOCxBActive();
                                    setPinOCxDActive();
                                    setPinOCxFActive();
                                }
                                else
                                {
                                    setPinOCxAActive();
                                    setPinOCxCActive();
                                    setPinOCxEActive();
                                }   
                            }
                            else if (PWMOutputMode == 2)  // Half Bridge Output Mode                           
                            {                                
                                setPinOCxAActive();
                                setPinOCxBInactive();
                            }
                            else if (PWMOutputMode == 4)  // Reverse Polarity DC Output Motor Mode
                            {
                                setPinOCxCActive();
                            }
                            else if (PWMOutputMode == 5)  // Forward Polarity DC Output Motor Mode
                            {
                                setPinOCxAActive();
                            } 
                            else if (PWMOutputMode == 6)  // Output Scan Mode
                            {
                                if (outputScan == 1)
                                {
                                    setPinOCxAActive();
                                }
                                else if (outputScan == 2)
                                {
                                    setPinOCxBActive();
                                }
                                else if (outputScan == 3)
                                {
                                    setPinOCxCActive();
                                }
                                else if (outputScan == 4)
                                {
                                    setPinOCxDActive();
                                }
                                else if (outputScan == 5)
                                {
                                    setPinOCxEActive();
                                }
                                else if (outputScan == 6)
                                {
                                    setPinOCxFActive();
                                }                             
                            }
                        }
                        
                        // Check if sfrCCPx = TMRL
                        if ((sfrCCPxRB.read()) == (sfrCCPxTMRL.read()))
                        {
                            // Drive Pin OCx Low
                            if (PWMOutputMode == 0)  // Single Output Mode: Drive OCx Low
                            {
                                setPinOCxAInactive();                                                               
                            }
                            else if (PWMOutputMode == 1)  // Push-Pull Output Mode: 
                            {
                                if (pushPullOCxB)
                                {
                                    setPinOCxBInactive();
                                    setPinOCxDInactive();
                                    setPinOCxFInactive();
                                }
                                else
                                {
                                    setPinOCxAInactive();
                                    setPinOCxCInactive();
                                    setPinOCxEInactive();
                                }   
                            }
                            else if (PWMOutputMode == 2)  // Half Bridge Output Mode                           
                            {                                
                                setPinOCxAInactive();
                                setPinOCxBActive();
                            }
                            else if (PWMOutputMode == 4)  // Reverse Polarity DC Output Motor Mode
                            {
                                setPinOCxCInactive();
                            }
                            else if (PWMOutputMode == 5)  // Forward Polarity DC Output Motor Mode
                            {
                                setPinOCxAInactive();
                            } 
                            else if (PWMOutputMode == 6)  // Output Scan Mode
                            {
                                if (outputScan == 1)
                                {
                                    setPinOCxAInactive();
                                }
                                else if (outputScan == 2)
                                {
                                    setPinOCxBInactive();
                                }
                                else if (outputScan == 3)
                                {
                                    setPinOCxCInactive();
                                }
                                else if (outputScan == 4)
                                {
                                    setPinOCxDInactive();
                                }
                                else if (outputScan == 5)
                                {
                                    setPinOCxEInactive();
                                }
                                else if (outputScan == 6)
                                {
                                    setPinOCxFInactive();
                                }                             
                            }
                            
                            setFlag();
                        }
                    }
                    else
                    {
                        if ((sfrCCPxRA.read()) == (sfrCCPxTMRL.read()))
                        {
                            // Drive Pin OCxA High
                            if (PWMOutputMode == 0)  // Single Output Mode
                            {
                                setPinOCxAActive();                                                    
                            }
                            else if (PWMOutputMode == 1)  // Push-Pull Output Mode: Pulses Alternately between OCx and OCxB
                            {
                                if (pushPullOCxB)
                                {
                                    setPinOCxBActive();
                                    setPinOCxDActive();
                                    setPinOCxFActive();
                                }
                                else
                                {
                                    setPinOCxAActive();
                                    setPinOCxCActive();
                                    setPinOCxEActive();
                                }
                            }
                            else if (PWMOutputMode == 2)  // Half Bridge Output Mode                           
                            {                               
                                setPinOCxAActive();
                                setPinOCxBInactive();
                            }
                            else if (PWMOutputMode == 4)  // Reverse Polarity DC Output Motor Mode
                            {
                                setPinOCxCActive();
                            }
                            else if (PWMOutputMode == 5)  // Forward Polarity DC Output Motor Mode
                            {
                                setPinOCxAActive();
                            }
                            else if (PWMOutputMode == 6)  // Output Scan Mode
                            {
                                // In output-scan mode this path drives the selected channel
                                // inactive at the RA match, unlike the other output modes.
                                if (outputScan == 1)
                                {
                                    setPinOCxAInactive();
                                }
                                else if (outputScan == 2)
                                {
                                    setPinOCxBInactive();
                                }
                                else if (outputScan == 3)
                                {
                                    setPinOCxCInactive();
                                }
                                else if (outputScan == 4)
                                {
                                    setPinOCxDInactive();
                                }
                                else if (outputScan == 5)
                                {
                                    setPinOCxEInactive();
                                }
                                else if (outputScan == 6)
                                {
                                    setPinOCxFInactive();
                                }                            
                               
                            }    
                        }
                                                        
                        if (changeOutputState) {
                            
                            // Drive Pin OCxA Low
                            if (PWMOutputMode == 0)  // Single Output Mode: Drive OCx Low
                            {
                                setPinOCxAInactive();                                                   
                            }
                            else if (PWMOutputMode == 1)  // Push-Pull: Pulses Alternately between OCx and OCxB
                            {
                                if (pushPullOCxB)
                                {
                                    setPinOCxBInactive();
                                    setPinOCxDInactive();
                                    setPinOCxFInactive();
                                }
                                else
                                {
                                    setPinOCxAInactive();
                                    setPinOCxCInactive();
                                    setPinOCxEInactive();
                                }
                            }
                            else if (PWMOutputMode == 2)  // Half Bridge Output Mode: Pulses Alternately between OCx and OCxB                                                
                            {
                                setPinOCxAInactive();
                                setPinOCxBActive();
                            }
                            else if (PWMOutputMode == 4)  // Reverse Polarity DC Output Motor Mode
                            {
                                setPinOCxCInactive();
                            }
                            else if (PWMOutputMode == 5)  // Forward Polarity DC Output Motor Mode
                            {
                                setPinOCxAInactive();
                            }
                            else if (PWMOutputMode == 6)  // Output Scan Mode
                            {
                                if (outputScan == 1)
                                {
                                    setPinOCxAInactive();
                                }
                                else if (outputScan == 2)
                                {
                                    setPinOCxBInactive();
                                }
                                else if (outputScan == 3)
                                {
                                    setPinOCxCInactive();
                                }
                                else if (outputScan == 4)
                                {
                                    setPinOCxDInactive();
                                }
                                else if (outputScan == 5)
                                {
                                    setPinOCxEInactive();
                                }
                                else if (outputScan == 6)
                                {
                                    setPinOCxFInactive();
                                }                            
                               
                            }
                            
                            setFlag();
                            changeOutputState = false;
                        }
                        
                        // The inactive edge is armed here and applied during the next update.
                        if ((sfrCCPxRB.read()) == (sfrCCPxTMRL.read()))
                        {
                            changeOutputState = true;
                        }
                    }
                    
                    break;

                case 6:     // Output compare Single Edge PWM, Falling Edge Selected

                    // Single-edge PWM in this branch places the pulse symmetrically about PRL/2,
                    // using the buffered CCPxRA rather than the live register. Example: PRL=100
                    // and RA=20 give a rising edge at 40 and a falling edge at 60. The branch only
                    // runs when PRL is even.
                    if (((sfrCCPxPRL.read()) % 2) == 0) // PRL read is even
                    {
                        if ((bufferCCPxRA[numPeriphOwner-1] % 2) == 0) // RA read is even
                        {
                            risingEdgeValue = ((sfrCCPxPRL.read() / 2) - (bufferCCPxRA[numPeriphOwner-1] / 2));
                            fallingEdgeValue = ((sfrCCPxPRL.read() / 2) + (bufferCCPxRA[numPeriphOwner-1] / 2));
                        } else // RA read is odd
                        {
                            risingEdgeValue = ((sfrCCPxPRL.read() / 2) - ((bufferCCPxRA[numPeriphOwner-1] - 1) / 2));
                            fallingEdgeValue = ((sfrCCPxPRL.read() / 2) + ((bufferCCPxRA[numPeriphOwner-1] + 1) / 2));
                        }
                    
                        if (changeOutputState) {
                            
                            // In push-pull and the motor-drive modes, the rising edge waits for
                            // the dead time. Until the count completes, changeOutputState stays
                            // set and the pulse is retried on each call.
                            if (rising) {
                                if (PWMOutputMode == 0)  // Single Pulse Mode: Drive OCx High
                                {
                                    setPinOCxAActive();
                                    
                                    rising = false;
                                    changeOutputState = false;
                                } else if (PWMOutputMode == 1)   // Push-Pull
                                {
                                    if (deadTimeCountDone()) {
                                        if (pushPullOCxB) {
                                            setPinOCxBActive();
                                            setPinOCxDActive();
                                            setPinOCxFActive();
                                        } else {
                                            setPinOCxAActive();
                                            setPinOCxCActive();
                                            setPinOCxEActive();
                                        }
                                        
                                        rising = false;
                                        changeOutputState = false;
                                    }
                                } else if (PWMOutputMode == 2)   // Half Bridge Output
                                {
                                    // In half bridge, the complementary group is driven inactive
                                    // first. The primary group goes active only after the dead
                                    // time, so the two sides never overlap.
                                    setPinOCxBInactive();         // Drive Pin OCxB Low
                                    setPinOCxDInactive();         // Drive Pin OCxD Low
                                    setPinOCxFInactive();         // Drive Pin OCxF Low

                                    if (deadTimeCountDone()) {
                                        setPinOCxAActive();          // Drive Pin OCxA High
                                        setPinOCxCActive();          // Drive Pin OCxC High
                                        setPinOCxEActive();          // Drive Pin OCxE High

                                        rising = false;
                                        changeOutputState = false;
                                    }

                                } else if (PWMOutputMode == 4)   // Reverse Polarity DC Output Motor Mode
                                {
                                    if (deadTimeCountDone()) {
                                        setPinOCxCActive();

                                        
                                        rising = false;
                                        changeOutputState = false;
                                    }
                                } else if (PWMOutputMode == 5)   // Forward Polarity DC Output Motor Mode
                                {
                                    if (deadTimeCountDone()) {
                                        setPinOCxAActive();

                                        
                                        rising = false;
                                        changeOutputState = false;
                                    }
                                } else if (PWMOutputMode == 6)  // Output Scan Mode
                                {
                                    if (outputScan == 1)
                                    {
                                        setPinOCxAActive();
                                    }
                                    else if (outputScan == 2)
                                    {
                                        setPinOCxBActive();
                                    }
                                    else if (outputScan == 3)
                                    {
                                        setPinOCxCActive();
                                    }
                                    else if (outputScan == 4)
                                    {
                                        setPinOCxDActive();
                                    }
                                    else if (outputScan == 5)
                                    {
                                        setPinOCxEActive();
                                    }
                                    else if (outputScan == 6)
                                    {
                                        setPinOCxFActive();
                                    }                            
                               
                                
                                    rising = false;
                                    changeOutputState = false;
                                }
                            }
                            
                            if (falling) 
                            {
                                if (PWMOutputMode == 0)  // Single Pulse Mode: Drive OCx Low
                                {
                                    setPinOCxAInactive();
                                    
                                    falling = false;
                                    setFlag();
                                    changeOutputState = false;
                                } 
                                else if (PWMOutputMode == 1)    // Push-Pull
                                {
                                    if (pushPullOCxB) {
                                        setPinOCxBInactive();
                                        setPinOCxDInactive();
                                        setPinOCxFInactive();
                                    } else {
                                        setPinOCxAInactive();
                                        setPinOCxCInactive();
                                        setPinOCxEInactive();
                                    }
                                    
                                    falling = false;                                   
                                    setFlag();
                                    changeOutputState = false;
                                    
                                } else if (PWMOutputMode == 2)   // Half Bridge Output
                                {
                                    setPinOCxAInactive();        // Drive Pin OCxA Low
                                    setPinOCxCInactive();        // Drive Pin OCxC Low
                                    setPinOCxEInactive();        // Drive Pin OCxE Low

                                    if (deadTimeCountDone()) {
                                        setPinOCxBActive();          // Drive Pin OCxB High
                                        setPinOCxDActive();          // Drive Pin OCxD High
                                        setPinOCxFActive();          // Drive Pin OCxF High
                                                                  
                                        falling = false;
                                        setFlag();
                                        changeOutputState = false;
                                    }
                                } else if (PWMOutputMode == 4)    // Reverse Polarity DC Output Motor Mode
                                {
                                    // In the reverse motor mode, OCxC is driven only when the pin
                                    // exists and is steered.
                                    if (pinOCxC != null)
                                    {
                                        if (OCCSteering)
                                        {
                                            setPinOCxCInactive(); // Drive Pin OCxC Low
                                        }
                                    }

                                    
                                    falling = false;
                                    setFlag();
                                    changeOutputState = false;
                                } else if (PWMOutputMode == 5)    // Forward Polarity DC Output Motor Mode
                                {
                                    setPinOCxAInactive();        // Drive Pin OCxA Low
                                    
                                    falling = false;
                                    setFlag();
                                    changeOutputState = false;
                                } else if (PWMOutputMode == 6)  // Output Scan Mode
                                {
                                    if (outputScan == 1)
                                    {
                                        setPinOCxAInactive();
                                    }
                                    else if (outputScan == 2)
                                    {
                                        setPinOCxBInactive();
                                    }
                                    else if (outputScan == 3)
                                    {
                                        setPinOCxCInactive();
                                    }
                                    else if (outputScan == 4)
                                    {
                                        setPinOCxDInactive();
                                    }
                                    else if (outputScan == 5)
                                    {
                                        setPinOCxEInactive();
                                    }
                                    else if (outputScan == 6)
                                    {
                                        setPinOCxFInactive();
                                    }                            
                                    
                                    
                                    falling = false;
                                    setFlag();
                                    changeOutputState = false;
                                }
                            }
                        }
                        
                        // The edges are only armed here and acted on during the next update, so an
                        // output change lags the matching TMRL value by one call. If both values
                        // equal TMRL, the falling test runs second and wins.
                        if (risingEdgeValue == (sfrCCPxTMRL.read())) {
                            changeOutputState = true;
                            rising = true;
                            falling = false;
                        }
                        
                        if (fallingEdgeValue == (sfrCCPxTMRL.read())) {
                            changeOutputState = true;
                            rising = false;
                            falling = true;
                        }
                    }

                    break;

                case 7:     //Output compare Double Edge PWM, OCx RA to TMRL then to RB

                    if (changeOutputState) {
                                               
                        if (PWMOutputMode == 0)  // Single Output Mode
                        {
                            singleOutput(3);
                        }
                        else if (PWMOutputMode == 1)  // Push-Pull Output Mode: Pulses Alternately between OCx and OCxB
                        {
                            pushPullOutput(3);
                        }
                        else if (PWMOutputMode == 2)  // Half Bridge Output Mode: Drive OCxA then Drive OCxB After the Dead-Time Elapses
                        {
                            halfBridgeOutput(3);
                        }
                        else if (PWMOutputMode == 4)  // Reverse Polarity DC Output Motor Mode
                        {
                            reverseBrushDCOutput(3);
                        }
                        else if (PWMOutputMode == 5)  // Forward Polarity DC Output Motor Mode
                        {
                            forwardBrushDCOutput(3);
                        }
                        else if (PWMOutputMode == 6)  // Output Scan Mode
                        {
                            outputScan(3);
                        }                            
                    }                    
                    
                    // Mode 7 steps TMRL by CCPxRA itself, without timer(), and treats a carry past
                    // 16 bits as the compare event. Example: TMRL=0xFFF0 and RA=0x20 give 0x10010,
                    // which sets changeOutputState and stores 0x0010.
                    if ((sfrCCPxTMRL.read() + sfrCCPxRA.read()) > 0xFFFF) {                            
                        changeOutputState = true;
                    }
                    // This is written without notify so that TMRL observers do not see the
                    // module's own stepping as a user write.
                    sfrCCPxTMRL.writeWithoutNotify((sfrCCPxTMRL.read() + sfrCCPxRA.read()) & 0xFFFF);

                    break;

                default:                    
                    break;
            }
        }
        else    // Shutdown has been triggered turn off outputs
        {
            // During shutdown, PSSACE 3 drives all outputs to their active level and PSSACE 2 to
            // their inactive level. Both settings honour polarity and steering. Only the ACE
            // shutdown state is consulted here.
            if (OCxACEShutdownState == 3)
            {           
                setPinOCxAActive();
                setPinOCxCActive();
                setPinOCxEActive();

                setPinOCxBActive();
                setPinOCxDActive();
                setPinOCxFActive();
            }
            else if (OCxACEShutdownState == 2)
            {
                setPinOCxAInactive();
                setPinOCxCInactive();
                setPinOCxEInactive();
                
                setPinOCxBInactive();
                setPinOCxDInactive();
                setPinOCxFInactive();
            }
            else
            {    
                // Any other PSSACE value forces every present output LOW directly, ignoring
                // polarity and steering.
                pinOCxA.set(PinState.LOW);
                
                if (pinOCxC != null)
                {
                    pinOCxC.set(PinState.LOW);
                }
                
                if (pinOCxE != null)
                {
                    pinOCxE.set(PinState.LOW);
                }
                
                if (pinOCxB != null)
                {
                    pinOCxB.set(PinState.LOW);
                }
                
                if (pinOCxD != null)
                {
                    pinOCxD.set(PinState.LOW);
                }
                
                if (pinOCxF != null)
                {
                    pinOCxF.set(PinState.LOW);
                }
            }
        }
    }
    
    /**
     * Primary Timer Sync up with the pulse clock
     * @param readTMRL 
     */
    private void primaryTimerSync(long readTMRL) {
        
    }
    
    /**
     * Primary Timer and Prescale
     * @param readTMRL 
     */
    private void primaryTimerTrig(long readTMRL) {
        prescaleLCounter += 1;

        // The low timer advances once every CCPTimeBasePrescale calls. Example: a prescale of 4
        // with PRL=9 gives a period of 10 counts, or 40 update calls.
        if (prescaleLCounter == CCPTimeBasePrescale) {
            readTMRL += 1;

            // check if TMRL can go high as well as check if it needs to reset
            if ((readTMRL <= (sfrCCPxPRL.read())) && (readTMRL <= 0xFFFF)) {
                sfrCCPxTMRL.write(readTMRL);
            } else {
                sfrCCPxTMRL.write(0);
                if (!inputCaptureMode && (PWMOutputMode == 1))
                {
                    pushPullSwitchOutput();
                }
                if (!inputCaptureMode && (PWMOutputMode == 6))
                {
                    outputScanOutputHandler();
                }
                // In mode 5, the CCPxRA and CCPxRB writes held back by their observers take effect
                // here, at the period boundary, so a compare pair never changes in the middle of a
                // period.
                if (!inputCaptureMode && (CCPModeSelect == 5))
                {
                    // Load the buffered CCPxRA/CCPxRB values at the period rollover
                    sfrCCPxRA.writeWithoutNotify(bufferCCPxRA[numPeriphOwner-1]);
                    // The previous value is recorded so that the RA observer can restore it if the
                    // register is written again before the next rollover.
                    previousCCPxRAValue[numPeriphOwner-1] = bufferCCPxRA[numPeriphOwner-1];
                    sfrCCPxRB.writeWithoutNotify(bufferCCPxRB[numPeriphOwner-1]);
                    previousCCPxRBValue[numPeriphOwner-1] = bufferCCPxRB[numPeriphOwner-1];
                }
                if (!inputCaptureMode && (CCPModeSelect == 6) && (bufferCCPxPRL[numPeriphOwner-1] != previousCCPxPRLValue[numPeriphOwner-1]))
                {
                    // Load the buffered CCPxPRL value at the period rollover
                    sfrCCPxPRL.writeWithoutNotify(bufferCCPxPRL[numPeriphOwner-1]);
                    previousCCPxPRLValue[numPeriphOwner-1] = bufferCCPxPRL[numPeriphOwner-1];
                }

                // One-shot mode clears CCPTRIG at rollover. The STATL observer is bypassed, so
                // timerGoingToRun only updates on the next STATL change.
                if (oneShotMode && sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_CCPTRIG)) {
                    sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_CCPTRIG, 0);
                }
                
                // Check if Timer Postscale is Timer
                if (OPSTimeBase) {
                    // Least significant bits check
                    interruptCounter += 1;
                    // Example: OPS=2 gives a postscale of 3, so CCTxIF is set on every third
                    // rollover.
                    if (interruptCounter == interruptPostscale) {
                        setTimerFlag();
                        interruptCounter = 0;
                    }
                } 
                else // Clock Comparator Postscale
                {
                    setTimerFlag();
                }
            }

            // This resets on every call that reaches the prescale count, whether or not the timer
            // rolled over.
            prescaleLCounter = 0;
        }
    }
    
    /**
     * Secondary Timer
     * @param readTMRH 
     */
    private void secondaryTimer(long readTMRH) {
        prescaleHCounter += 1;

        // TMRH shares CCPTimeBasePrescale with TMRL but keeps its own counter. It wraps after
        // exceeding PRH, and that wrap sets the CCP flag rather than the timer flag.
        if (prescaleHCounter == CCPTimeBasePrescale) {

            readTMRH += 1;

            // check if TMRH can go high as well as check if it needs to reset
            if (readTMRH > (sfrCCPxPRH.read())) {
                sfrCCPxTMRH.write(0);
                setFlag();
            } else {
                sfrCCPxTMRH.write(readTMRH);
            }

            prescaleHCounter = 0;
        }
    }
    
    /**
     * 32-bit Timer Sync up with the pulse clock
     * @param readTMRL
     * @param readTMRH 
     */
    private void timer32Sync(long readTMRL, long readTMRH) {
        
    }
    
    /**
     * 32-bit Timer and Prescale
     * @param readTMRL
     * @param readTMRH 
     */
    private void timer32Trig(long readTMRL, long readTMRH) {
        long readPRL = (sfrCCPxPRL.read());
        long readPRH = (sfrCCPxPRH.read());

        prescaleHCounter += 1;

        if (prescaleHCounter == CCPTimeBasePrescale) {
            // The 32-bit timer uses prescaleHCounter only. TMRL carries into TMRH at 0x10000.
            // Example: TMRH:TMRL = 0x0000:0xFFFF steps to 0x0001:0x0000.
            readTMRL += 1;

            // Check if Roll-Over
            if (readTMRL > 0xFFFF) {
                // The name says byte, but TMRH is the upper 16 bits of the 32-bit count.
                readTMRH += 1; //increase the High Byte register
                readTMRL = 0;
            }

            // check if TMRL and TMRH can go high as well as check if they need to reset
            if (((readTMRH << 16 | readTMRL) <= (readPRH << 16 | readPRL)) && (readTMRH <= 0xFFFF)) {
                sfrCCPxTMRL.write(readTMRL);
                sfrCCPxTMRH.write(readTMRH);
            } else {
                sfrCCPxTMRL.write(0);
                sfrCCPxTMRH.write(0);
                
                if (!inputCaptureMode && (PWMOutputMode == 1))
                {
                    pushPullSwitchOutput();
                }
                if (!inputCaptureMode && (PWMOutputMode == 6))
                {
                    outputScanOutputHandler();
                }
                
                // Check if Timer Postscale is Timer
                if (OPSTimeBase) {
                    // Least significant bits check
                    interruptCounter += 1;
                    if (interruptCounter == interruptPostscale) {
                        setTimerFlag();
                        interruptCounter = 0;
                    }
                } 
                else // Clock Comparator Postscale
                {
                    setTimerFlag();
                }
            }

            prescaleHCounter = 0;
        }
    }
    
    /**
     * Sets the CCP interrupt flag
     */
    private void setFlag() {
        // CCPxIF is looked for in IFS0 and then IFS1. The first register that has the field gets
        // it, and if neither does, no flag is set.
        if (sfrIFS0 != null && sfrIFS0.hasField(CCPFlagField)) {
            sfrIFS0.privilegedSetFieldValue(CCPFlagField, 1);
        } // set IF (flag)
        else if (sfrIFS1 != null && sfrIFS1.hasField(CCPFlagField)) {
            sfrIFS1.privilegedSetFieldValue(CCPFlagField, 1);
        }
        // Every CCP flag restarts the postscale count, so flags raised from capture and compare
        // also shift the timing of timer-flag postscaling.
        interruptCounter = 0;
    }
    
    /**
     * Sets the CCP timer interrupt flag
     */
    private void setTimerFlag() {
        // CCTxIF may live in IFS0, IFS1 or IFS2, and they are searched in that order.
        if (sfrIFS0 != null && sfrIFS0.hasField(CCTFlagField)) {
            sfrIFS0.privilegedSetFieldValue(CCTFlagField, 1);
        } // set IF (flag)
        else if (sfrIFS1 != null && sfrIFS1.hasField(CCTFlagField)) {
            sfrIFS1.privilegedSetFieldValue(CCTFlagField, 1);
        }
        else if (sfrIFS2 != null && sfrIFS2.hasField(CCTFlagField)) {
            sfrIFS2.privilegedSetFieldValue(CCTFlagField, 1);
        }
        interruptCounter = 0;
    }

    /**
     * Mode 1 drives the output active once and mode 2 drives it inactive once. Each raises SCEVT
     * and the flag only if the pin actually changed. Mode 3 toggles every time and always signals.
     */
    private void singleOutput(int OCMode)
    {
        if (OCMode == 1)
        {
            // Drive Pin OCx active
            if (checkPinOCxAActive() == false) {
                setPinOCxAActive();
                if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                    sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                }

                setFlag();
            }

            changeOutputState = false;
        }
        else if (OCMode == 2)
        {
            if (checkPinOCxAActive()) {
                setPinOCxAInactive();
                if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                    sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                }

                setFlag();
            }

            changeOutputState = false;
        }
        else if (OCMode == 3)
        {
            // Toggle Pin OCx
            togglePinOCxA();

            if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT))
            {
                sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
            }
            setFlag();
            changeOutputState = false;
        }
    }
    
    /**
     * At each period rollover the push-pull drive alternates between the A/C/E and B/D/F groups.
     * The newly selected group takes over the level that the previous group had, and the previous
     * group is driven inactive.
     */
    private void pushPullSwitchOutput()
    {
        if (pushPullOCxB == true) {
            pushPullOCxB = false;
            
            // Check if pin OCxB is High or Low
            if (checkPinOCxBActive()) {
                setPinOCxAActive();
                setPinOCxCActive();
                setPinOCxEActive();                
            } else {
                setPinOCxAInactive();
                setPinOCxCInactive();
                setPinOCxEInactive();                
            }
            
            setPinOCxBInactive();
            setPinOCxDInactive();
            setPinOCxFInactive();

        } else {
            pushPullOCxB = true;
            
            // Check if pin OCxA is High or Low
            if (checkPinOCxAActive()) {
                setPinOCxBActive();
                setPinOCxDActive();
                setPinOCxFActive();
            } else {
                setPinOCxBInactive();
                setPinOCxDInactive();
                setPinOCxFInactive();
            }
            
            setPinOCxAInactive();
            setPinOCxCInactive();
            setPinOCxEInactive();            
        }
    }
    
    /**
     * Push-pull events wait for the dead time. Until it completes, changeOutputState stays set and
     * the action is retried on later updates.
     */
    private void pushPullOutput(int OCMode)
    {
        if (OCMode == 1)
        {
            if (deadTimeCountDone()) {
                if (pushPullOCxB) {
                    if (checkPinOCxBActive() == false) {
                        setPinOCxBActive();
                        setPinOCxDActive();
                        // Here the B, D and F group is pulsing, so its level is tested and set.
                        setPinOCxFActive();                        if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                            sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                        }

                        setFlag();
                    }
                } else {
                    if (checkPinOCxAActive() == false) {
                        setPinOCxAActive();
                        setPinOCxCActive();
                        setPinOCxEActive();
                        if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                            sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                        }

                        setFlag();
                    }
                }
                changeOutputState = false;
            }
        }
        else if (OCMode == 2)
        {
            if (deadTimeCountDone()) {
                if (pushPullOCxB) {
                    if (checkPinOCxBActive()) {
                        setPinOCxBInactive();
                        setPinOCxDInactive();
                        setPinOCxFInactive();                        
                        if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                            sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                        }
                        setFlag();
                    }
                } else {
                    if (checkPinOCxAActive()) {
                        setPinOCxAInactive();
                        setPinOCxCInactive();
                        setPinOCxEInactive();
                        if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                            sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                        }

                        setFlag();
                    }
                }
                changeOutputState = false;
            }
        }
        else if (OCMode == 3)
        {
            if (deadTimeCountDone()) {
                if (pushPullOCxB) {
                    togglePinOCxB();
                    togglePinOCxD();
                    togglePinOCxF();
                    if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                        sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                    }
                    setFlag();
                } else {
                    togglePinOCxA();
                    togglePinOCxC();
                    togglePinOCxE();
                    if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                        sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                    }
                    setFlag();
                }
                changeOutputState = false;
            }
        }
    }
    
    /**
     * Modes 1 and 2 change OCxA after the dead time. In mode 3, the active side is dropped
     * immediately and the opposite side is raised only when the dead time completes.
     */
    private void halfBridgeOutput(int OCMode)
    {
        if (OCMode == 1)
        {
            if (deadTimeCountDone()) {
                if (checkPinOCxAActive() == false) {
                    setPinOCxAActive();                    
                    if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                        sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                    }
                    setFlag();
                }
                OCxADTCount = false;                
                changeOutputState = false;
            }
        }
        else if (OCMode == 2)
        {
            if (deadTimeCountDone()) {
                if (checkPinOCxAActive()) {
                    setPinOCxAInactive();
                    if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                        sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                    }
                    setFlag();
                }
                OCxADTCount = false;             
                changeOutputState = false;
            }
        }
        else if (OCMode == 3)
        {
            if (checkPinOCxAActive()) {
                setPinOCxAInactive();
                if (deadTimeCountDone()) {
                    setPinOCxBActive();
                    if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                        sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                    }
                    setFlag();
                    changeOutputState = false;
                }
            } else {
                setPinOCxBInactive();
                if (deadTimeCountDone()) {
                    setPinOCxAActive();
                    if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                        sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                    }
                    setFlag();
                    changeOutputState = false;
                }
            }
        }
    }
    
    /**
     * This counts calls, not time. With CCPxCON3L=3 it returns true on the 4th call and then
     * restarts from 0. Precondition: sfrCCPxCON3L is non-null, but sanityCheck enforces that only
     * for MCCP instances.
     */
    private boolean deadTimeCountDone()
    {
        // DTCount is shared by every output path. A CCPxCON3H write that changes OUTM resets it,
        // and so do the half-bridge compare matches.
        DTCount += 1;  
                                               
        if (DTCount > sfrCCPxCON3L.read()) 
        {
            DTCount = 0;
            return true;
        }
        
        return false;
    }
    
    /**
     * The reverse motor drive uses OCxC, and every change waits for the dead time.
     */
    private void reverseBrushDCOutput(int OCMode)
    {
        if (OCMode == 1)
        {
            if (deadTimeCountDone()) {
                if (checkPinOCxCActive() == false) {
                    setPinOCxCActive();
                    if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                        sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                    }
                    setFlag();
                }
                changeOutputState = false;
            }
        }
        else if (OCMode == 2)
        {
            if (deadTimeCountDone()) {
                if (checkPinOCxCActive()) {
                    setPinOCxCInactive();
                    if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                        sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                    }
                    setFlag();
                }                
                changeOutputState = false;
            }
        }
        else if (OCMode == 3)
        {
            if (deadTimeCountDone()) {
                togglePinOCxC();
                if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                    sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                }
                setFlag();
                changeOutputState = false;
            }
        }
    }
    
    /**
     * The forward motor drive uses OCxA, and every change waits for the dead time.
     */
    private void forwardBrushDCOutput(int OCMode)
    {
        if (OCMode == 1)
        {
            if (deadTimeCountDone()) {
                if (checkPinOCxAActive() == false) {
                    setPinOCxAActive();
                    if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                        sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                    }                    
                    setFlag();
                }
                changeOutputState = false;
            }
        }
        else if (OCMode == 2)
        {
            if (deadTimeCountDone()) {
                if (checkPinOCxAActive()) {
                    setPinOCxAInactive();
                    if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                        sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                    }                    
                    setFlag();
                }                
                changeOutputState = false;
            }
        }
        else if (OCMode == 3)
        {
            if (deadTimeCountDone()) {
                togglePinOCxA();
                if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                    sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                }
                setFlag();
                changeOutputState = false;
            }
        }
    }
    
    /**
     * Only the output currently selected by outputScan is driven. With outputScan at 0 no pin
     * changes, but SCEVT and the flag are still set.
     */
    private void outputScan(int OCMode)
    {
        if (OCMode == 1)
        {
            if (deadTimeCountDone()) {                              
                // Drive the currently scanned output active and set the flag
                if (outputScan == 1) { setPinOCxAActive(); }
                else if (outputScan == 2){ setPinOCxBActive(); }
                else if (outputScan == 3){ setPinOCxCActive(); }
                else if (outputScan == 4) { setPinOCxDActive(); }
                else if (outputScan == 5){ setPinOCxEActive(); }
                else if (outputScan == 6){ setPinOCxFActive(); }    

                if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                    sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                }
                setFlag();
                                               
                changeOutputState = false;
            }
        } 
        else if (OCMode == 2)
        {
            if (deadTimeCountDone()) {                              
                // Drive the currently scanned output inactive and set the flag
                if (outputScan == 1) { setPinOCxAInactive(); }
                else if (outputScan == 2){ setPinOCxBInactive(); }
                else if (outputScan == 3){ setPinOCxCInactive(); }
                else if (outputScan == 4) { setPinOCxDInactive(); }
                else if (outputScan == 5){ setPinOCxEInactive(); }
                else if (outputScan == 6){ setPinOCxFInactive(); }  

                if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                    sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                }
                
                setFlag();
                                                       
                changeOutputState = false;
            }
        } 
        else if (OCMode == 3)
        {
            if (deadTimeCountDone()) {
                // Toggle the currently scanned output and set the flag
                if (outputScan == 1) { togglePinOCxA(); }
                else if (outputScan == 2){ togglePinOCxB(); }
                else if (outputScan == 3){ togglePinOCxC(); }
                else if (outputScan == 4) { togglePinOCxD(); }
                else if (outputScan == 5){ togglePinOCxE(); }
                else if (outputScan == 6){ togglePinOCxF(); }

                if (sfrCCPxSTATL.hasField(MCCPandSCCP.FIELD_SCEVT)) {
                    sfrCCPxSTATL.privilegedSetFieldValue(MCCPandSCCP.FIELD_SCEVT, 1);
                }
                setFlag();
                
                changeOutputState = false;
            }
        }
    }
    
    /**
     * The scan advances round-robin to the next steered output after the current one, in the order
     * A to F. Example: with only A and D enabled, 1 goes to 4 and 4 goes back to 1. If no other
     * output is enabled the value stays unchanged, and from 0 with nothing enabled it stays 0.
     */
    private void outputScanOutputHandler()
    {
        switch (outputScan)
        {          
            case 0:
                if (OCASteering)
                {
                    outputScan = 1;
                }
                else if (OCBSteering)
                {
                    outputScan = 2;
                }
                else if (OCCSteering)
                {
                    outputScan = 3;
                }
                else if (OCDSteering)
                {
                    outputScan = 4;
                }                                    
                else if (OCESteering)
                {
                    outputScan = 5;
                }
                else if (OCFSteering)
                {
                    outputScan = 6;
                }
                break;  
            // When the scan is at A, only B to F are checked, so a lone A stays at 1 through the
            // no-match path rather than being reselected.
            case 1:
                if (OCBSteering)
                {
                    outputScan = 2;
                }
                else if (OCCSteering)
                {
                    outputScan = 3;
                }
                else if (OCDSteering)
                {
                    outputScan = 4;
                }
                else if (OCESteering)
                {
                    outputScan = 5;
                }
                else if (OCFSteering)
                {
                    outputScan = 6;
                }
                break;
            case 2:
                if (OCCSteering)
                {
                    outputScan = 3;
                }
                else if (OCDSteering)
                {
                    outputScan = 4;
                }
                else if (OCESteering)
                {
                    outputScan = 5;
                }
                else if (OCFSteering)
                {
                    outputScan = 6;
                }
                else if (OCASteering)
                {
                    outputScan = 1;
                }
                break;
            case 3:
                if (OCDSteering)
                {
                    outputScan = 4;
                }
                else if (OCESteering)
                {
                    outputScan = 5;
                }
                else if (OCFSteering)
                {
                    outputScan = 6;
                }
                else if (OCASteering)
                {
                    outputScan = 1;
                }
                else if (OCBSteering)
                {
                    outputScan = 2;
                }
                break;
            case 4:
                if (OCESteering)
                {
                    outputScan = 5;
                }
                else if (OCFSteering)
                {
                    outputScan = 6;
                }
                else if (OCASteering)
                {
                    outputScan = 1;
                }
                else if (OCBSteering)
                {
                    outputScan = 2;
                }
                else if (OCCSteering)
                {
                    outputScan = 3;
                }
                break;
            case 5:
                if (OCFSteering)
                {
                    outputScan = 6;
                }
                else if (OCASteering)
                {
                    outputScan = 1;
                }
                else if (OCBSteering)
                {
                    outputScan = 2;
                }
                else if (OCCSteering)
                {
                    outputScan = 3;
                }
                else if (OCDSteering)
                {
                    outputScan = 4;
                }
                break;
            case 6:
                if (OCASteering)
                {
                    outputScan = 1;
                }
                else if (OCBSteering)
                {
                    outputScan = 2;
                }
                else if (OCCSteering)
                {
                    outputScan = 3;
                }
                else if (OCDSteering)
                {
                    outputScan = 4;
                }
                else if (OCESteering)
                {
                    outputScan = 5;
                }
                break; 
            default:
                break;
        }
    }
    
    /**
     * OCxA, OCxC and OCxE share the POLACE polarity. Each pin helper does nothing when its pin is
     * absent or its steering bit is clear.
     */
    private void setPinOCxAActive() 
    {
        if (pinOCxA != null && OCASteering) {         
            if (activeLowOCxACE) {
                pinOCxA.set(PinState.LOW);
            } else {              
                pinOCxA.set(PinState.HIGH);
            }
        }
    }

    private void setPinOCxAInactive() 
    {
        if (pinOCxA != null && OCASteering) {
            if (!activeLowOCxACE) {
                pinOCxA.set(PinState.LOW);
            } else {
                pinOCxA.set(PinState.HIGH);
            }
        }
    }

    /**
     * OCxB, OCxD and OCxF share the POLBDF polarity.
     */
    private void setPinOCxBActive() 
    {
        if (pinOCxB != null && OCBSteering) {           
            if (activeLowOCxBDF) {
                pinOCxB.set(PinState.LOW);
            } else {               
                pinOCxB.set(PinState.HIGH);
            }

        }
    }

    private void setPinOCxBInactive() 
    {
        if (pinOCxB != null && OCBSteering) {
             
            if (!activeLowOCxBDF) {
                pinOCxB.set(PinState.LOW);
            } else {
                pinOCxB.set(PinState.HIGH);
            }

        }
    }

    private void setPinOCxCActive() 
    {
        if (pinOCxC != null && OCCSteering) {

            if (activeLowOCxACE) {
                pinOCxC.set(PinState.LOW);
            } else {
                pinOCxC.set(PinState.HIGH);
            }

        }
    }

    private void setPinOCxCInactive()
    {
        if (pinOCxC != null && OCCSteering) {

            if (!activeLowOCxACE) {
                pinOCxC.set(PinState.LOW);
            } else {
                pinOCxC.set(PinState.HIGH);
            }

        }
    }

    private void setPinOCxDActive() 
    {
        if (pinOCxD != null && OCDSteering) {
          
            if (activeLowOCxBDF && OCDSteering) {
                pinOCxD.set(PinState.LOW);
            } else {
                pinOCxD.set(PinState.HIGH);
            }

        }
    }

    private void setPinOCxDInactive() 
    {
        if (pinOCxD != null && OCDSteering) {
                     
            if (!activeLowOCxBDF && OCDSteering) {
                pinOCxD.set(PinState.LOW);
            } else {
                pinOCxD.set(PinState.HIGH);
            }

        }
    }

    private void setPinOCxEActive() 
    {
        if (pinOCxE != null && OCESteering) {
       
            if (activeLowOCxACE && OCESteering) {
                pinOCxE.set(PinState.LOW);
            } else {
                pinOCxE.set(PinState.HIGH);
            }

        }
    }

    private void setPinOCxEInactive() 
    {
        if (pinOCxE != null && OCESteering) {                      
            if (!activeLowOCxACE) {
                pinOCxE.set(PinState.LOW);
            } else {
                pinOCxE.set(PinState.HIGH);
            }

        }
    }

    private void setPinOCxFActive() 
    {
        if (pinOCxF != null && OCFSteering) {                     
            if (activeLowOCxBDF) {
                pinOCxF.set(PinState.LOW);
            } else {
                pinOCxF.set(PinState.HIGH);
            }

        }
    }

    private void setPinOCxFInactive() 
    {
        if (pinOCxF != null && OCFSteering) {
                   
            if (!activeLowOCxBDF) {
                pinOCxF.set(PinState.LOW);
            } else {
                pinOCxF.set(PinState.HIGH);
            }

        }
    }

    /**
     * Toggling flips the pin level directly, so it works the same under either polarity.
     */
    private void togglePinOCxA() 
    {
        if (pinOCxA != null && OCASteering) {         
            if (pinOCxA.get() == PinState.LOW) {
                pinOCxA.set(PinState.HIGH);
            } else {
                pinOCxA.set(PinState.LOW);
            }

        }
    }

    private void togglePinOCxB() 
    {
        if (pinOCxB != null && OCBSteering) {           
            if (pinOCxB.get() == PinState.LOW) {
                pinOCxB.set(PinState.HIGH);
            } else {
                pinOCxB.set(PinState.LOW);
            }

        }
    }

    private void togglePinOCxC() 
    {
        if (pinOCxC != null && OCCSteering) {         
            if (pinOCxC.get() == PinState.LOW) {
                pinOCxC.set(PinState.HIGH);
            } else {
                pinOCxC.set(PinState.LOW);
            }

        }
    }

    private void togglePinOCxD() 
    {
        if (pinOCxD != null && OCDSteering) {                      
            if (pinOCxD.get() == PinState.LOW) {
                pinOCxD.set(PinState.HIGH);
            } else {
                pinOCxD.set(PinState.LOW);
            }

        }
    }

    private void togglePinOCxE()
    {
        if (pinOCxE != null && OCESteering) {            
            if (pinOCxE.get() == PinState.LOW) {
                pinOCxE.set(PinState.HIGH);
            } else {
                pinOCxE.set(PinState.LOW);
            }

        }
    }

    private void togglePinOCxF() 
    {
        if (pinOCxF != null && OCFSteering) {           
            if (pinOCxF.get() == PinState.LOW) {
                pinOCxF.set(PinState.HIGH);
            } else {
                pinOCxF.set(PinState.LOW);
            }

        }
    }
    
    /**
     * This compares the pin level with the configured polarity. It requires pinOCxA to be
     * non-null; sanityCheck enforces that.
     */
    private boolean checkPinOCxAActive() 
    {
        boolean active;
        
        if ((activeLowOCxACE && (pinOCxA.get() == PinState.LOW)) || (!activeLowOCxACE && (pinOCxA.get() == PinState.HIGH)))
        {
            active = true;
        }
        else
        {
            active = false;
        }
        
        return active;
    }
    
    /**
     * Precondition: pinOCxB is non-null. sanityCheck requires OCxB only for MCCP instances.
     */
    private boolean checkPinOCxBActive() 
    {
        boolean active;
        
        if ((activeLowOCxBDF && (pinOCxB.get() == PinState.LOW)) || (!activeLowOCxBDF && (pinOCxB.get() == PinState.HIGH)))
        {
            active = true;
        }
        else
        {
            active = false;
        }
        
        return active;
    }
    
    /**
     * Precondition: pinOCxC is non-null. sanityCheck does not require OCxC.
     */
    private boolean checkPinOCxCActive() 
    {
        boolean active;
        
        if ((activeLowOCxACE && (pinOCxC.get() == PinState.LOW)) || (!activeLowOCxACE && (pinOCxC.get() == PinState.HIGH)))
        {
            active = true;
        }
        else
        {
            active = false;
        }
        
        return active;
    }
    // </editor-fold> 
}
