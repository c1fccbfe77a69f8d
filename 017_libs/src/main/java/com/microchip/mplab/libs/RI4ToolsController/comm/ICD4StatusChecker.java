/*
 * Checks the debugger hardware for faults by reading named hex status words over the USB link and
 * turning set bits into localized messages. Both checks write into one shared ErrorDescription:
 * the BIST check compares the tested and result words, and the runtime check decodes the state
 * word only when the change word is nonzero. The recorded error stays latched across calls until
 * resetStatus clears it. When abortOnError is set, either check logs the latched error, resets it
 * and throws HWError. Message text comes from a NetBeans resource bundle keyed by the enum error
 * names.
 */
package com.microchip.mplab.libs.RI4ToolsController.comm;

import com.microchip.crownking.Pair;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.RI4Logger;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommUsbInterface;

import java.util.MissingResourceException;
import java.util.logging.Level;

import org.openide.util.NbBundle;

public class ICD4StatusChecker implements StatusCheckerInterface {
   
    private final CommUsbInterface comm;  
    private final ErrorDescription error;
    
    /**
     * Keys passed to comm.getStatusValueFromKey, each naming a status word that is read back as
     * hex text.
     */
    private static final String COUNT = "CN Count";
    private static final String CHANGE = "CN Change";
    private static final String STATE = "CN State";
    private static final String BIST_TESTED = "BIST Tested";
    private static final String BIST_RESULTS = "BIST Results";
    
    protected static final RI4Logger logger;
    
    static {
        logger = RI4Logger.getInstance();        
    }

    /**
     * Bits of the runtime state word. decodeError walks them in declaration order, so messages
     * come out lowest bit first. Each error string also serves as the bundle key. Every entry is
     * marked fatal, so any known bit that is set makes the decoded error fatal.
     */
    public enum ErrorMasks{

    BSP_CN_PVDD_NALERT_MASK(1,"BSP_CN_PVDD_NALERT_MASK", true),
    BSP_CN_nUSBFLT_5V0_MASK(1<<1,"BSP_CN_nUSBFLT_5V0_MASK", true),
    BSP_CN_USBGOOD_5V0_MASK(1<<2,"BSP_CN_USBGOOD_5V0_MASK", true),
    BSP_CN_TVDD_NFLT_MASK(1<<3,"BSP_CN_TVDD_NFLT_MASK", true),
    BSP_CN_TVDD_GOOD_MASK(1<<4,"BSP_CN_TVDD_GOOD_MASK", true),
    BSP_CN_TPGD_HV_MASK(1<<5,"BSP_CN_TPGD_HV_MASK", true),
    BSP_CN_TPGC_HV_MASK(1<<6,"BSP_CN_TPGC_HV_MASK", true),
    BSP_CN_TVPP_HV_MASK(1<<7,"BSP_CN_TVPP_HV_MASK", true),
    BSP_CN_TVDD_HV_MASK(1<<8,"BSP_CN_TVDD_HV_MASK", true),
    BSP_CN_HV_DETECT_MASK(1<<9,"BSP_CN_HV_DETECT_MASK", true),
    BSP_CN_BIST_FAIL_MASK(1<<10,"BSP_CN_BIST_FAIL_MASK", true);
    
        int mask;
        String error;
        boolean fatal;
    
    ErrorMasks(int mask, String error, boolean fatal) {
            this.mask = mask;
            this.error = error;
            this.fatal = fatal;
        }
        public int getMask() { return mask; }
        public String getError() { return error; }
        public boolean isFatal() { return fatal; }
    }
    
    /**
     * Bits 0 through 28 of the BIST words, each marked fatal. A differing bit from 29 to 31
     * matches no entry and adds no message line.
     */
    public enum BistErrorMasks{

        I2C_CurrentMonitorPID(1, "I2C_CurrentMonitorPID", true),
        I2C_SEEWriteRead(1 << 1, "I2C_SEEWriteRead", true),
        I2C_RGBWriteRead(1 << 2, "I2C_RGBWriteRead", true),
        I2C_DIGIPOTWriteRead(1 << 3, "I2C_DIGIPOTWriteRead", true),
        FPGAMagicKey(1 << 4, "FPGAMagicKey", true),
        FPGAStatus5(1 << 5, "FPGAStatus5", true),
        FPGATestReg0(1 << 6, "FPGATestReg0", true),
        FPGATestReg1(1 << 7, "FPGATestReg1", true),
        FPGATestReg2(1 << 8, "FPGATestReg2", true),
        FPGATestReg3(1 << 9, "FPGATestReg3", true),
        SRAMAAddress(1 << 10, "SRAMAAddress", true),
        SRAMBAddress(1 << 11, "SRAMBAddress", true),
        SRAMAOnesZeros(1 << 12, "SRAMAOnesZeros", true),
        SRAMBOnesZeros(1 << 13, "SRAMBOnesZeros", true),
        SRAMACheckerBoard(1 << 14, "SRAMACheckerBoard", true),
        SRAMBCheckerBoard(1 << 15, "SRAMBCheckerBoard", true),
        SRAMADataDecInc(1 << 16, "SRAMADataDecInc", true),
        SRAMBDataDecInc(1 << 17, "SRAMBDataDecInc", true),
        temperatureTest(1 << 18, "temperatureTest", true),
        IOLoopBack(1 << 19, "IOLoopBack", true),
        voltageTest(1 << 20, "voltageTest", true),
        EthernetPhyTest(1 << 21, "EthernetPhyTest", true),
        WiFiModuleTest(1 << 22, "WiFiModuleTest", true),
        FX3bist(1 << 23, "FX3bist", true),
        bleTest(1 << 24, "bleTest", true),
        eMMCTest(1 << 25, "eMMCTest", true),
        CryptoDeviceTest(1 << 26, "CryptoDeviceTest", true),
        IO_Ex_Status(1 << 27, "IO_Ex_Status", true),
        ProgramSwitch(1 << 28, "ProgramSwitch", true);
        
        int mask;
        String error;
        boolean fatal;
        
        BistErrorMasks(int mask, String error, boolean fatal) {
            this.mask = mask;
            this.error = error;
            this.fatal = fatal;
        }
        public int getMask() {
            return mask;
        }

        public String getError() {
            return error;
        }

        public boolean isFatal() {
            return fatal;
        }
    }
    
    
    /**
     * A mutable latch shared by both checks. description is null while nothing is recorded, and
     * errorExists is what isOK reports on.
     */
    public class ErrorDescription {
        boolean errorExists;
        boolean fatal;
        String description;  

        public boolean isFatal() {
            return fatal;
        }

        public String getDescription() {
            return description;
        }

        public void setFatal(boolean fatal) {
            this.fatal = fatal;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public boolean isErrorExists() {
            return errorExists;
        }

        public void setErrorExists(boolean errorExists) {
            this.errorExists = errorExists;
        }
    }
    
    public ICD4StatusChecker(CommUsbInterface comm) {
        this.comm = comm;
        error = new ErrorDescription();
    }
    
    /**
     * Parses the status value as hex and accepts an optional 0x or 0X prefix, so "0x0400" gives
     * 1024. A null value or non-hex text throws FatalError. Unsigned values above 0x7FFFFFFF, such
     * as FFFFFFFF, overflow Integer.parseInt and also throw.
     */
    private int getError(String key) throws RI4ControllerException {
        int val;
        val = 0;
        String valString = comm.getStatusValueFromKey(key);
        if (valString == null) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Errors.getString("PROTOCOL_FAILURE", String.format("Could not get value for key %s", key)));
        }
        if (valString.toLowerCase().startsWith("0x")) {
            valString = valString.substring(2);
        }
        try {
            val = Integer.parseInt(valString, 16);
            return val;
        } catch (NumberFormatException ex) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Errors.getString("PROTOCOL_FAILURE", String.format("Bad count format %s for key %s", valString, key)));
        }
    }
    
    @Override
    public void checkStatus_Bist(boolean abortOnError) throws RI4ControllerException {
        Pair<String, Boolean> bistErrorInfo = null;
        int bistTester = getError(BIST_TESTED);
        int bistResults = getError(BIST_RESULTS);
        // XOR keeps the bits where tested and results disagree. For example, tested 0b0111 and
        // results 0b0101 give 0b0010, which reports I2C_SEEWriteRead.
        int bistFailures = bistTester ^ bistResults;
        if (bistFailures != 0) {
            bistErrorInfo = decodeBistError(bistFailures);
            error.setErrorExists(true);
            String previous = error.getDescription();
            // Appends to any description already latched, for example one from an earlier runtime
            // check, instead of replacing it.
            error.setDescription(previous == null ? bistErrorInfo.first : previous + "\n" + bistErrorInfo.first);
            // The fatal flag is only ever raised here, never cleared, so an earlier fatal state
            // survives.
            if (bistErrorInfo.second) {
                error.setFatal(bistErrorInfo.second);
            }
        }
        // Aborts whenever any error is latched, even one recorded by an earlier call rather than
        // by this BIST read.
        if (abortOnError && error.isErrorExists()) {
            // The message is captured before resetStatus because the reset sets the description to
            // null.
            String errorString = getErrorDescription(); 
            logger.log(Level.SEVERE, "Error HW condition detected. " + errorString);
            resetStatus();
            throw new RI4ControllerException(RI4EnumExceptions.HWError, errorString);            
        } 
    }
    
    @Override
    public void checkStatus_Runtime(boolean abortOnError) throws RI4ControllerException {
        Pair<String, Boolean> errorInfo = null;
        int change = getError(CHANGE);
        // The state word is read only when the change word is nonzero, so a zero change costs one
        // status read.
        if (change != 0) {
            int state = getError(STATE);
            errorInfo = decodeError(state);
            error.setErrorExists(true);
            // Unlike the BIST check, this replaces any earlier description and overwrites the
            // fatal flag.
            error.setDescription(errorInfo.first);
            error.setFatal(errorInfo.second);
        }
        if (abortOnError && error.isErrorExists()) {
            String errorString = getErrorDescription();
            logger.log(Level.SEVERE, "Error HW condition detected. " + errorString);
            resetStatus();
            throw new RI4ControllerException(RI4EnumExceptions.HWError, errorString);
        }        
    }
    
    private void cleanMailBox() {
    }

    @Override
    public void resetStatus() {
        error.setDescription(null);
        error.setErrorExists(false);
        error.setFatal(false);
        cleanMailBox();
    }

    @Override
    public boolean isOK() {
        return !error.isErrorExists();
    }

    @Override
    public boolean isFatal() {
        return error.isFatal();
    }
    
    @Override
    public String getErrorDescription() {
        return error.getDescription();
    }

    /**
     * Starts from the RUN_TIME_HW_ERROR text and adds one line for each set mask bit, in enum
     * order. For example, 0x11 adds the PVDD_NALERT and TVDD_GOOD lines and returns fatal true. An
     * input with no known bits set returns only the header, with fatal false, and the runtime
     * check still records that as an error.
     */
    public static Pair<String, Boolean> decodeError(int error) {
        StringBuilder sb = new StringBuilder(getString("RUN_TIME_HW_ERROR"));
        boolean f = false;
        for (ErrorMasks e : ErrorMasks.values()) {
            if ((e.getMask()& error) != 0) {
                sb.append("\n");
                sb.append(getString(e.getError()));
                if (e.isFatal()) {
                    f = true;
                }                
            }
        }
        return new Pair<>(sb.toString(), f);
    }
    
    /**
     * Works like decodeError but uses the BIST_ERROR header and the BistErrorMasks bits. For
     * example, 0x30 adds the FPGAMagicKey and FPGAStatus5 lines.
     */
    public static Pair<String, Boolean> decodeBistError(int error) {
        StringBuilder sb = new StringBuilder(getString("BIST_ERROR"));
        boolean f = false;
        for (BistErrorMasks e : BistErrorMasks.values()) {
            if ((e.getMask() & error) != 0) {
                sb.append("\n");
                sb.append(getString(e.getError()));
                if (e.isFatal()) {
                    f = true;
                }
            }
        }
        return new Pair<>(sb.toString(), f);
    }
    
    /**
     * Looks up s in the bundle for this class. On MissingResourceException it logs the key and
     * returns s itself, so a missing entry appears in messages under its key name.
     */
    public static String getString(String s) {
        String res = s;
        try {
            res = NbBundle.getMessage(ICD4StatusChecker.class, s);
        } catch (MissingResourceException ex) {
            logger.log(Level.SEVERE, "ICD4StatusChecker::getString, missing resource " + s);
        }
        return res;
    }
    
}
