/*
 * Picks a programmer/debugger pair for the target device and loads that device's scripts, giving a
 * shared base for controller subclasses, which supply firmware info, the comm link and the
 * self-test. init reads the programmer-type string from DeviceInfo, maps it to a DeviceFamily, and
 * builds a matching Programmer and Debugger. It then parses the device scripts and the optional
 * tool scripts from BasicInfo streams. Last, it builds the debug, program, programmer-to-go and
 * diagnostics objects, each given this controller or the programmer. Calls that forward to the
 * programmer or debugger, such as setPowerInfo, setLedIntensity or selectCPU, need init to have
 * run first, and the getters return null until then. A system property turns on a script developer
 * mode, which allows a missing or unknown family and then uses generic programmer and debugger
 * classes.
 */
package com.microchip.mplab.libs.RI4ToolsController;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceFamily;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VersionDesc;
import com.microchip.mplab.libs.RI4ToolsController.comm.Commands;
import com.microchip.mplab.libs.RI4ToolsController.comm.StatusCheckerInterface;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.implementations.ProgrammerToGoImpl;
import com.microchip.mplab.libs.RI4ToolsController.implementations.PythonFilesPTGDataFormatter;
import com.microchip.mplab.libs.RI4ToolsController.implementations.RI4ControllerDiagnosticsInterfaceImpl;
import com.microchip.mplab.libs.RI4ToolsController.implementations.RI4DebugInterfaceImpl;
import com.microchip.mplab.libs.RI4ToolsController.implementations.RI4ProgramInterfaceImpl;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommUsbInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.PTGFormatterInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ToolCommUsbInterface;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Debugger;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Debugger16Enhanced;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Debugger18F;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Debugger18FEnhanced;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Debugger24FJ;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Debugger33A;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Debugger33EP;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Debugger33FJ;
import com.microchip.mplab.libs.RI4ToolsController.programmer.DebuggerAVR;
import com.microchip.mplab.libs.RI4ToolsController.programmer.DebuggerBaseline;
import com.microchip.mplab.libs.RI4ToolsController.programmer.DebuggerCpg;
import com.microchip.mplab.libs.RI4ToolsController.programmer.DebuggerDsuU2810;
import com.microchip.mplab.libs.RI4ToolsController.programmer.DebuggerEfc6450;
import com.microchip.mplab.libs.RI4ToolsController.programmer.DebuggerFlashless;
import com.microchip.mplab.libs.RI4ToolsController.programmer.DebuggerGeneric;
import com.microchip.mplab.libs.RI4ToolsController.programmer.DebuggerNvmctrlU2207;
import com.microchip.mplab.libs.RI4ToolsController.programmer.DebuggerNvmctrlU2409;
import com.microchip.mplab.libs.RI4ToolsController.programmer.DebuggerNvmctrlU2409_PIC32CX_BZ2;
import com.microchip.mplab.libs.RI4ToolsController.programmer.DebuggerPIC16;
import com.microchip.mplab.libs.RI4ToolsController.programmer.DebuggerPIC32;
import com.microchip.mplab.libs.RI4ToolsController.programmer.DebuggerPIC32_MEC;
import com.microchip.mplab.libs.RI4ToolsController.programmer.DebuggerPIC32_SSM;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Programmer;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Programmer16Enhanced;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Programmer18Enhanced;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Programmer18F;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Programmer18J;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Programmer24FJ;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Programmer30F;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Programmer30F_SMPS;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Programmer33A;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Programmer33EP;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Programmer33FJ;
import com.microchip.mplab.libs.RI4ToolsController.programmer.ProgrammerAVR;
import com.microchip.mplab.libs.RI4ToolsController.programmer.ProgrammerBaseline;
import com.microchip.mplab.libs.RI4ToolsController.programmer.ProgrammerCpg;
import com.microchip.mplab.libs.RI4ToolsController.programmer.ProgrammerDsuU2810;
import com.microchip.mplab.libs.RI4ToolsController.programmer.ProgrammerEfc6450;
import com.microchip.mplab.libs.RI4ToolsController.programmer.ProgrammerFlashless;
import com.microchip.mplab.libs.RI4ToolsController.programmer.ProgrammerGeneric;
import com.microchip.mplab.libs.RI4ToolsController.programmer.ProgrammerHCS;
import com.microchip.mplab.libs.RI4ToolsController.programmer.ProgrammerNvmctrlU2207;
import com.microchip.mplab.libs.RI4ToolsController.programmer.ProgrammerNvmctrlU2409_PIC32CX_V2;
import com.microchip.mplab.libs.RI4ToolsController.programmer.ProgrammerPIC16;
import com.microchip.mplab.libs.RI4ToolsController.programmer.ProgrammerPIC32CM_DataFlash;
import com.microchip.mplab.libs.RI4ToolsController.programmer.ProgrammerPIC32MX_JTAG_ONLY;
import com.microchip.mplab.libs.RI4ToolsController.programmer.ProgrammerPIC32MZ;
import com.microchip.mplab.libs.RI4ToolsController.programmer.ProgrammerPIC32MZ_Flashless;
import com.microchip.mplab.libs.RI4ToolsController.programmer.ProgrammerPIC32_MEC;
import com.microchip.mplab.libs.RI4ToolsController.scriptcode.implementations.DeviceFileSAXReader;
import com.microchip.mplab.libs.RI4ToolsController.scriptcode.interfaces.Script;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

public abstract class MainController 
{
    protected RI4ComInterface     com;
    /**
     * Device being targeted. It is read by setFamily and by init when parsing scripts, and is
     * handed to the programmer and debugger.
     */
    protected DeviceInfo          devInfo;
    /**
     * Family picked by setFamily. It can only be null after init when script developer mode is on
     * and the programmer type was missing or unknown.
     */
    protected DeviceFamily        family;
    protected CommUsbInterface    commsUsb;
    protected Commands            commands;
    /**
     * Programmer and debugger pair built together by createProgrammerAndDebugger. Many setters
     * below forward to them, so those setters need the pair to exist first.
     */
    protected Programmer          programmer;
    protected Debugger            debugger;
    protected RI4DebugInterface   debugInterface;
    protected RI4ProgramInterfaceImpl programInterface;
    protected ProgrammerToGoImpl               programmerToGoInterface;
    protected PythonFilesPTGDataFormatter PTGFormatter;
    protected RI4ControllerDiagnosticsInterfaceImpl diagnosticsInterface;
    /**
     * Reader for the device scripts parsed in init. setScriptFile replaces it, and scriptVer and
     * scriptCommitID are taken from whichever reader was parsed last.
     */
    protected DeviceFileSAXReader devFile;
    /**
     * Reader for the scripts in the tool stream. It stays null when BasicInfo supplies no tool
     * stream.
     */
    protected DeviceFileSAXReader toolFile;
    protected PowerInfo           powerInfo;
    /**
     * Last level passed to setLedIntensity. It is kept here as well as being applied to the
     * programmer.
     */
    protected int                 ledIntensity;
    protected static final RI4Logger    logger = RI4Logger.getInstance();
    public static final String MDBCS_NO_CONNECT = "mdbcs_no_connect";
    /**
     * Set only by the constructor. When true, setFamily does not throw for a missing or unknown
     * programmer type, and createProgrammerAndDebugger falls back to the generic classes.
     */
    protected boolean             inMdbcsMode      = false;
    protected ToolInfo            toolInfo;
    /**
     * Script version parsed from the six-hex-digit string in the scripts file. It is null when
     * that string is missing or has the wrong length.
     */
    protected VersionDesc         scriptVer;
    protected String              scriptCommitID;
    protected StatusCheckerInterface checker;
    protected BasicInfo           basicInfo;

    /**
     * Only reads the developer-mode system property. All real setup is done later in init, so the
     * controller cannot be used until init has run.
     */
    public MainController()
    {
        logger.entering(Level.INFO, "MainController", "Constructor");
        java.util.Properties properties = System.getProperties();
        //check for script developer mode
        if(properties.containsKey(MDBCS_NO_CONNECT))
        {
            //see if it's true or false
            String val = properties.getProperty(MDBCS_NO_CONNECT);
            // The value is compared without regard to case, so "TRUE" or "True" turns the mode on.
            // Any other value, such as "yes" or "1", leaves the mode off.
            if(val.equalsIgnoreCase("true"))
            {
                inMdbcsMode = true;
                logger.log(Level.INFO,"In MDBCS mode");
            }
        }
        logger.exiting(Level.INFO,"MainController", "Constructor");
    }
    
    public abstract FirmwareInfo getFirmwareInfo() throws RI4ControllerException;
    
    /**
     * Stores the power settings and passes them to the programmer. The programmer must already
     * exist, so call this after init.
     */
    public void setPowerInfo(PowerInfo powerInfo) throws RI4ControllerException
    {
        logger.entering(Level.INFO, "MainController", "setPowerInfo");
        this.powerInfo = powerInfo;
        programmer.setPowerInfo(powerInfo);
        logger.exiting(Level.INFO,"MainController", "setPowerInfo");
    }
    
    /**
     * Stores the tool info and passes it to the programmer. Like setPowerInfo, it needs init to
     * have created the programmer first.
     */
    public void setToolInfo(ToolInfo toolInfo) throws RI4ControllerException
    {
        logger.entering(Level.INFO,"MainController", "setToolInfo");
        this.toolInfo = toolInfo;
        programmer.setToolInfo(toolInfo);
        logger.exiting(Level.INFO,"MainController", "setToolInfo");
    }
    
    /**
     * Returns whatever setToolInfo last stored, or null if it was never called.
     */
    public ToolInfo getToolInfo() throws RI4ControllerException
    {
        return toolInfo;
    }
    
    /**
     * Stores the LED level and then applies it through the programmer. The value is passed on
     * without any range check here.
     */
    public void setLedIntensity(int level) throws RI4ControllerException
    {
        logger.entering(Level.INFO, "MainController", String.format("setLedIntensity, led intensity = %d", level));
        ledIntensity = level;
        programmer.applyLedIntensity(ledIntensity);
        logger.exiting(Level.INFO,"MainController", "setLedIntensity");
    }
    
    /**
     * Casts the stored USB interface to the tool-specific type. This throws ClassCastException if
     * commsUsb holds a CommUsbInterface that does not implement RI4ToolCommUsbInterface.
     */
    public RI4ToolCommUsbInterface getToolCommUsb()
    {
        return (RI4ToolCommUsbInterface)commsUsb;
    }
    
    public RI4ControllerDiagnosticsInterfaceImpl getDiagnosticsInterface()
    {
        return diagnosticsInterface;
    }
    
    /**
     * Returns the same commands object as getCommands.
     */
    public Commands getCommandsInterface()
    {
        return commands;
    }
    
    /**
     * Maps family to a concrete Programmer/Debugger pair. Some classes serve more than one family:
     * NVMCTRL_U2409, NVMCTRL_U2409_PIC32CX_BZ2 and EFC_6450 all program through ProgrammerEfc6450,
     * and DSPIC30F, DSPIC33FJ and DSPIC30F_SMPS all debug through Debugger33FJ. Both fields are
     * replaced, so earlier instances are dropped.
     */
    public void createProgrammerAndDebugger()
    {
        logger.entering(Level.INFO,"MainController", "createProgrammerAndDebugger");

        //if have mdbcs and family == null, this means script developer mode
        if(inMdbcsMode && family == null)
        {
            programmer = new ProgrammerGeneric(this);
            debugger   = new DebuggerGeneric(this);
            logger.log(Level.INFO, "MainController::createProgrammerAndDebugger: mdbcs and no family. In use by script developer.");
        }
        else
        {
            // Outside script developer mode, family must not be null here. Both the toString call
            // and the switch would throw NullPointerException otherwise, which init avoids by
            // calling setFamily first.
            logger.log(Level.INFO,String.format("MainController::createProgrammerAndDebugger: creating objects for family %s", family.toString()));
            switch (family)
            {
                // HCS has its own programmer but reuses the PIC18 debugger.
                case HCS:
                    programmer = new ProgrammerHCS(this);
                    debugger   = new Debugger18F(this);
                    break;
                case PIC18:
                    programmer = new Programmer18F(this);
                    debugger   = new Debugger18F(this);
                    break;
                case PIC18J:
                    programmer = new Programmer18J(this);
                    debugger   = new Debugger18F(this);
                    break;
                case PIC32MZ:
                    programmer = new ProgrammerPIC32MZ(this);
                    debugger   = new DebuggerPIC32(this);
                    break;
                case EFC_6450:
                   programmer = new ProgrammerEfc6450(this);
                   debugger   = new DebuggerEfc6450(this);
                   break;
                case CPG:
                    programmer = new ProgrammerCpg(this);
                    debugger   = new DebuggerCpg(this);
                    break;
                case DSU_U2810:
                    programmer = new ProgrammerDsuU2810(this);
                    debugger   = new DebuggerDsuU2810(this);
                    break;
             case NVMCTRL_U2207:
                    programmer = new ProgrammerNvmctrlU2207(this);
                    debugger   = new DebuggerNvmctrlU2207(this);
                    break;
             case NVMCTRL_U2409:
                    // This family shares the EFC_6450 programmer and only its debugger is
                    // specific.
                    programmer = new ProgrammerEfc6450(this);
                    debugger   = new DebuggerNvmctrlU2409(this);
                    break;

            case NVMCTRL_U2409_PIC32CX_BZ2:
                  programmer = new ProgrammerEfc6450(this);
                  debugger   = new DebuggerNvmctrlU2409_PIC32CX_BZ2(this);
                  break;
                  
            case NVMCTRL_U2409_PIC32CX_V2:
                  // The V2 variant has its own programmer but shares the BZ2 debugger.
                  programmer = new ProgrammerNvmctrlU2409_PIC32CX_V2(this);
                  debugger   = new DebuggerNvmctrlU2409_PIC32CX_BZ2(this);
                  break;
  
                case PIC32MX_JTAG_ONLY:
                    programmer = new ProgrammerPIC32MX_JTAG_ONLY(this);
                    debugger   = new DebuggerPIC32(this);
                    break;

                case PIC16:
                    programmer = new ProgrammerPIC16(this);
                    debugger   = new DebuggerPIC16(this);
                    break;
                case PIC16Enhanced:
                    programmer = new Programmer16Enhanced(this);
                    debugger   = new Debugger16Enhanced(this);
                    break;
                case PIC24FJ:
                    programmer = new Programmer24FJ(this);
                    debugger   = new Debugger24FJ(this);
                    break;
                case DSPIC30F:
                    programmer = new Programmer30F(this);
                    debugger   = new Debugger33FJ(this);
                    break;
                case DSPIC33FJ:
                    programmer = new Programmer33FJ(this);
                    debugger   = new Debugger33FJ(this);
                    break;
                case DSPIC33EP:
                    programmer = new Programmer33EP(this);
                    debugger = new Debugger33EP(this);
                    break;
                case DSPIC30F_SMPS:
                    programmer = new Programmer30F_SMPS(this);
                    debugger   = new Debugger33FJ(this);
                    break;
                case BASELINE:
                    programmer = new ProgrammerBaseline(this);
                    debugger   = new DebuggerBaseline(this);
                    break;
                case PIC18FEnhanced:
                    programmer = new Programmer18Enhanced(this);
                    debugger   = new Debugger18F(this);
                    break;
                // Programs through the JTAG-only PIC32MX programmer and pairs it with the SSM
                // debugger.
                case PIC32MX_SSM:
                    programmer = new ProgrammerPIC32MX_JTAG_ONLY(this);
                    debugger   = new DebuggerPIC32_SSM(this);
                    break;

                case ARM_MPU:
                    programmer = new ProgrammerFlashless(this);
                    debugger   = new DebuggerFlashless(this);
                    break;

                case PIC32_MEC:
                    programmer = new ProgrammerPIC32_MEC(this);
                    debugger   = new DebuggerPIC32_MEC(this);
                    break;
                case DSPIC33A:
                   programmer = new Programmer33A(this);
                   debugger   = new Debugger33A(this);
                   break;
                // Uses the same programmer as PIC18FEnhanced, but pairs it with the enhanced
                // debugger instead of Debugger18F.
                case PIC18FEnhanced_V2:
                   programmer = new Programmer18Enhanced(this);
                   debugger   = new Debugger18FEnhanced(this);
                   break;
                case PIC32MZ_FLASHLESS:
                   programmer = new ProgrammerPIC32MZ_Flashless(this);
                   debugger   = new DebuggerPIC32(this);
                   break;
                case AVR:
                   programmer = new ProgrammerAVR(this);
                   debugger   = new DebuggerAVR(this);
                   break;
               // Pairs the data-flash programmer with the EFC_6450 debugger.
               case PIC32CM:
                  programmer = new ProgrammerPIC32CM_DataFlash(this);
                  debugger   = new DebuggerEfc6450(this);
                  break;
                // An enum value with no case here is only logged. programmer and debugger keep
                // their earlier values, which are null the first time through, so later calls that
                // use them would fail.
                default:
                    logger.log(Level.SEVERE,"MainController::createProgrammerAndDebugger: unknown family. ");
                    break;
            }
        }
        logger.exiting(Level.INFO,"MainController", "createProgrammerAndDebugger");
    }

    /**
     * Turns devInfo's programmer-type string into a DeviceFamily. For example, "PIC18ENH" gives
     * PIC18FEnhanced, which later builds Programmer18Enhanced with Debugger18F. The string match
     * is exact and case-sensitive, so "pic18f" falls to the default case.
     */
    private void setFamily() throws RI4ControllerException
    {
        logger.entering(Level.INFO,"MainController", "setFamily");
        // Cleared first so that a missing or unknown type in script developer mode leaves family
        // null. That null is what makes createProgrammerAndDebugger choose the generic classes.
        family = null;
        String programmerType = devInfo.getProgrammerType();
        //the programmerType should not be null, but if it is handle here
        if (programmerType == null)
        {
            //in script developer mode, don't throw an exception yet. The user
            //could select it before it's actually used
            if(!inMdbcsMode)
            {
                logger.log(Level.SEVERE, "MainController::setFamily: unknown family. ");
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, Errors.getString("UNKNOWN_FAMILY", devInfo.getDeviceName()));
            }
        }
        else
        {
            logger.log(Level.INFO,String.format("MainController::setFamily: %s", programmerType));
            switch (programmerType)
            {
                case "HCS":
                    family = DeviceFamily.HCS;
                    break;
                case "PIC32MZ":
                    family = DeviceFamily.PIC32MZ;
                    break;
                case "EFC_6450":
                    family = DeviceFamily.EFC_6450;
                    break;
                case "CPG":
                    family = DeviceFamily.CPG;
                    break;
                case "DSU_U2810":
                    family = DeviceFamily.DSU_U2810;
                    break;
                case "NVMCTRL_U2207":
                    family = DeviceFamily.NVMCTRL_U2207;
                    break;
                case "NVMCTRL_U2409":
                    family = DeviceFamily.NVMCTRL_U2409;
                    break;

                case "NVMCTRL_U2409_PIC32CX_BZ2":
                    family = DeviceFamily.NVMCTRL_U2409_PIC32CX_BZ2;
                    break;
                case "NVMCTRL_U2409_PIC32CX_V2":
                    family = DeviceFamily.NVMCTRL_U2409_PIC32CX_V2;
                    break;
                    
                case "PIC32MX_JTAG_ONLY":
                    family = DeviceFamily.PIC32MX_JTAG_ONLY;
                    break;
                // Several type strings differ from their enum names: "PIC18F" maps to PIC18,
                // "PIC16ENH" to PIC16Enhanced, "PIC18ENH" to PIC18FEnhanced and "PIC18ENH_V2" to
                // PIC18FEnhanced_V2.
                case "PIC18F":
                    family = DeviceFamily.PIC18;
                    break;
                case "PIC18J":
                    family = DeviceFamily.PIC18J;
                    break;
                case "PIC24FJ":
                    family = DeviceFamily.PIC24FJ;
                    break;
                case "PIC16":
                    family = DeviceFamily.PIC16;
                    break;
                case "PIC16ENH":
                    family = DeviceFamily.PIC16Enhanced;
                    break;
                case "DSPIC33FJ":
                    family = DeviceFamily.DSPIC33FJ;
                    break;
                case "DSPIC33EP":
                    family = DeviceFamily.DSPIC33EP;
                    break;
                case "DSPIC30F":
                    family = DeviceFamily.DSPIC30F;
                    break;
                case "DSPIC30F_SMPS":
                    family = DeviceFamily.DSPIC30F_SMPS;
                    break;
                case "BASELINE":
                    family = DeviceFamily.BASELINE;
                    break;
                case "PIC18ENH":
                    family = DeviceFamily.PIC18FEnhanced;
                    break;
                case "PIC32MX_SSM":
                    family = DeviceFamily.PIC32MX_SSM;
                    break;
                case "ARM_MPU":
                    family = DeviceFamily.ARM_MPU;
                    break;
                case "PIC32_MEC":
                    family = DeviceFamily.PIC32_MEC;
                    break;
                case "DSPIC33A":
                    family = DeviceFamily.DSPIC33A;
                    break;
                case "PIC18ENH_V2":
                    family = DeviceFamily.PIC18FEnhanced_V2;
                    break;
                case "PIC32MZ_FLASHLESS":
                    family = DeviceFamily.PIC32MZ_FLASHLESS;
                    break;
                case "AVR":
                    family = DeviceFamily.AVR;
                    break;
                case "PIC32CM":
                    family = DeviceFamily.PIC32CM;
                    break;
                default:
                    // Unknown strings are fatal only outside developer mode. In that mode family
                    // stays null from the reset above.
                    if(!inMdbcsMode)
                    {
                        logger.log(Level.SEVERE,"MainController::setFamily: unknown family. ");
                        throw new RI4ControllerException(RI4EnumExceptions.FatalError, Errors.getString("UNKNOWN_FAMILY", devInfo.getDeviceName()));
                    }
                    break;
            }
        }
        logger.exiting(Level.INFO,"MainController", "setFamily");
    }

    /**
     * The order of steps matters. devInfo must be stored before setFamily reads it, the family
     * must exist before the programmer and debugger are built, and those must exist before
     * setDevInfo and the diagnostics wiring at the end. bInfo must not be null, because its log
     * queue is read at once.
     */
    public void init(DeviceInfo devInfo, BasicInfo bInfo) throws RI4ControllerException
    {
        logger.entering(Level.INFO,"MainController", "init");

        this.devInfo = devInfo;
        basicInfo = bInfo;
        // The log queue is attached first, so the log lines from the rest of init are sent through
        // it.
        logger.setLogQueue(bInfo.getLogQueue());
        setFamily();
        createProgrammerAndDebugger();
        InputStream scriptStream = bInfo.GetScriptStream();
        devFile = new DeviceFileSAXReader(this.devInfo.getDeviceName(), scriptStream);
        // The two timestamps are taken around getScripts, so the logged figure is the script parse
        // time in milliseconds.
        long beg = System.currentTimeMillis();
        List<Script> devScripts = devFile.getScripts();
        long end = System.currentTimeMillis();
        logger.log(Level.INFO, String.format("MainController::init, took %d msecs to process scripts.xml.", (end - beg)));

        String scriptVersion = devFile.getVersion();
        // A version string that is missing or badly formed gives a null or partly zero scriptVer.
        // It is logged but does not stop init.
        scriptVer = getVersionDescFromString(scriptVersion);
        scriptCommitID = devFile.getCommit();
        String versionString  = String.format("Scripts.xml version = %s", scriptVersion == null ? "N/A" : scriptVersion);
        String commitString   = String.format("Scripts.xml commit  = %s", scriptCommitID == null ? "N/A" : scriptCommitID);
        logger.log(Level.INFO, versionString);
        logger.log(Level.INFO, commitString);

        //take the tool jar file and read in the new scripts
        getToolScripts();

        // The formatter gets the device script list parsed just above. Replacing the scripts later
        // through setScriptFile does not rebuild it, so it keeps this list.
        PTGFormatter = new PythonFilesPTGDataFormatter(devScripts);
        programmer.setDevInfo(devInfo);
        debugger.setDevInfo(devInfo);
        debugInterface = new RI4DebugInterfaceImpl(this);
        programInterface = new RI4ProgramInterfaceImpl(this);
        // The interface objects each take this controller, so they can reach the programmer,
        // debugger and devInfo that were set up above.
        programmerToGoInterface = new ProgrammerToGoImpl(this, PTGFormatter);
        diagnosticsInterface = new RI4ControllerDiagnosticsInterfaceImpl();
        // The diagnostics object is given the programmer and the controller after it is built,
        // through setters rather than its constructor.
        diagnosticsInterface.setProgrammerInterface(programmer);
        diagnosticsInterface.setController(this);

        logger.exiting(Level.INFO,"MainController", "init");
    }

    /**
     * Parses the tool scripts with the current device name. The list returned by getScripts is not
     * kept here; only the reader is stored in toolFile.
     */
    private void getToolScripts() throws RI4ControllerException
    {
        //take the tool jar file and read in the new scripts
        InputStream toolStream = basicInfo.getToolScriptsStream();
        if(toolStream == null)
        {
            logger.log(Level.WARNING, String.format("MainController::init, could not find tool.xml"));
            return;
        }
       
        toolFile = new DeviceFileSAXReader(devInfo.getDeviceName(), toolStream);
        toolFile.getScripts();
    }

    /**
     * Only the PIC32C flavor maps to the ARM jar name. Every other flavor, and a null flavor, gets
     * the default jar name.
     */
    public String getToolJarName(BasicInfo.ToolFlavor flavor)
    {
        String toolJarName;
        if (flavor == BasicInfo.ToolFlavor.PIC32C)
        {
            toolJarName = "icd4armfiles.jar";
        }
        else
        {
            toolJarName = "icd4files.jar";
        }

        return toolJarName;
    }

    public RI4DebugInterface getDebugInterface()
    {
        return debugInterface;
    }

    public RI4ProgramInterface getProgramInterface()
    {
        return programInterface;
    }

    public ProgrammerToGo getProgrammerToGoInterface()
    {
        return programmerToGoInterface;
    }

    /**
     * Returns the formatter built in init, or null before init has run.
     */
    public PTGFormatterInterface getPTGFormatterInterface()
    {
        return PTGFormatter;
    }

    public DeviceInfo getDevInfo()
    {
        return devInfo;
    }

    public BasicInfo getBasicInfo()
    {
        return basicInfo;
    }

    public Commands getCommands()
    {
        return commands;
    }

    public Programmer getProgrammer()
    {
        return programmer;
    }

    public Debugger getDebugger()
    {
        return debugger;
    }

    public StatusCheckerInterface getChecker()
    {
        return checker;
    }

    /**
     * Swaps in a new DeviceInfo and pushes it to the programmer and debugger. It does not run
     * setFamily or rebuild the pair, so the classes picked for the earlier device stay in use.
     */
    void setDeviceInfo(DeviceInfo devInfo)
    {
        this.devInfo = devInfo;
        programmer.setDevInfo(devInfo);
        debugger.setDevInfo(devInfo);
    }

    //returns null if the version string isn't the right format -
    //should be xxyyzz where xx is the major version, yy is the minor
    //version and zz is the revision
    //All the fields are of Hex format
    private VersionDesc getVersionDescFromString(String scriptVersion)
    {        
        VersionDesc res = null;
        // The check is on the number of characters only, so any string of exactly six characters
        // goes on to hex parsing.
        if(scriptVersion == null || scriptVersion.length() != 6)
        {
            //problem!
            logger.log(Level.SEVERE,"Version " + scriptVersion + " has the wrong format 1");
        }
        else
        {
            String majorString = scriptVersion.substring(0,2);
            String minorString = scriptVersion.substring(2,4);
            String revString   = scriptVersion.substring(4,6);
            // Each field starts at 0, so if parsing stops part way the fields already parsed keep
            // their values. For example, "01ZZ03" gives major 1, while minor and rev stay 0.
            int major = 0, minor = 0, rev = 0;
            try
            {
                // Each pair is read as hex. For example, "0A0203" gives major 10, minor 2 and rev
                // 3.
                major = Integer.parseInt(majorString,16);
                minor = Integer.parseInt(minorString,16);
                rev = Integer.parseInt(revString,16);
            }
            catch (NumberFormatException ex)
            {
                // A parse failure is only logged. A VersionDesc is still built from whatever
                // fields were parsed.
                logger.log(Level.SEVERE,"Version " + scriptVersion + " has the wrong format 2");
            }

            // Each field is cast to a byte, so values of 0x80 and above become negative. For
            // example, "FF" becomes -1.
            res = new VersionDesc((byte)major, (byte)minor, (byte)rev);
        }

        return res;
    }    
    
    public abstract void setComm(RI4ComInterface comm) throws RI4ControllerException;
    public abstract int runSelfTest() throws RI4ControllerException;

    /**
     * Loads a new scripts file in place of the one from init and updates scriptVer and
     * scriptCommitID to match. It needs devInfo to be set first, so call it after init.
     */
    public void setScriptFile(String processor, File f) throws RI4ControllerException
    {        
        logger.entering(Level.INFO, "MainController", "setScriptFile, file = " + f.getAbsolutePath());
        FileInputStream scriptStream;
        try
        {
            scriptStream = new FileInputStream(f);
        }
        catch (FileNotFoundException ex)
        {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, "Could not find file " + f.getAbsolutePath());
        }
        
        devFile = new DeviceFileSAXReader(devInfo.getDeviceName(),scriptStream);
        long beg = System.currentTimeMillis();
        // The returned list is not kept. Later script lookups go through the devFile reader that
        // was just replaced.
        devFile.getScripts();
        long end = System.currentTimeMillis();
        logger.log(Level.INFO, String.format("MainController::init, took %d msecs to process scripts.xml.", (end - beg)));

        String scriptVersion = devFile.getVersion();
        scriptVer = getVersionDescFromString(scriptVersion);
        scriptCommitID = devFile.getCommit();
        String versionString  = String.format("Scripts.xml version = %s", scriptVersion == null ? "N/A" : scriptVersion);
        String commitString   = String.format("Scripts.xml commit  = %s", scriptCommitID == null ? "N/A" : scriptCommitID);
        logger.log(Level.INFO, versionString);
        logger.log(Level.INFO, commitString);
        
        logger.exiting(Level.INFO, "MainController","setScriptFile");
    }

    /**
     * Forwards to the debugger, so it needs createProgrammerAndDebugger to have run first,
     * normally through init.
     */
    public void selectCPU() throws RI4ControllerException
    {
        logger.entering(Level.INFO, "MainController", "selectCPU");
        debugger.selectCPU();
        logger.exiting(Level.INFO, "MainController", "selectCPU");
    }
}
