/*
 * Drives a USB HID programming tool by building short command packets, each led by a firmware,
 * bootloader or script opcode from Enums, and handing them to the shared Com singleton. Com writes
 * each packet and, where a reply is expected, reads a 64-byte report into the single rxBuf. init
 * must run first: it fetches the Helper, DataBase and logger singletons, allocates the buffers,
 * sets up Com with the tool and notify target, and creates the ToolFinder; deInit undoes this. The
 * bootloader methods erase, write, read and leave firmware flash, while the rest set or measure
 * target voltages, drive MCLR and run scripts whose slots come from CommonController. Replies are
 * decoded in place from rxBuf, so each result must be taken before the next command overwrites it.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.logger.MPLABLogger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Kept as a lazily created singleton through getInstance, so com, rxBuf and toolFinder are one
 * shared set for all callers.
 */
public class Api {

    final static public int VID = 0x4D8;
    final static public int PID = 0x33;

    /**
     * Release numbers passed to ToolFinder.getTool; findTool picks BOOT_REL when it looks for the
     * bootloader and OS_REL otherwise.
     */
    final static public int BOOT_REL = 1;
    final static public int OS_REL = 2;

    final static public short VPP_ERROR = 0x0020;
    final static public short VDD_ERROR = 0x0010;

    final static public int BUF_SIZE = 64;

    /**
     * Single receive buffer for every reply; its 64-byte size bounds how much any reply can carry.
     */
    private byte rxBuf[] = null;
    private byte txBuf[] = null;

    /**
     * Static and set only by init, so any command method used before init or after deInit meets a
     * null helper or logger.
     */
    private static Helper helper = null;
    private static Logger logger = null;

    private Com com = null;
    private DataBase dbase = null;

    private static Api theOne = null;
    private ToolFinder toolFinder = null;

    public static int DL_BUF_MAX = 256;
    public static int UL_BUF_MAX = 128;

    /**
     * @return the originallyTalkingToBoot
     */
    public boolean isOriginallyTalkingToBoot() {
        return originallyTalkingToBoot;
    }

    /**
     * @param aOriginallyTalkingToBoot the originallyTalkingToBoot to set
     */
    public void setOriginallyTalkingToBoot( boolean aOriginallyTalkingToBoot ) {
        originallyTalkingToBoot = aOriginallyTalkingToBoot;
    }
    /**
     * Static, so the flag is shared by every Api instance; deInit does not reset it.
     */
    private static boolean originallyTalkingToBoot = false;

    public void init( MPLABCommTool tool, PK2Notify parent ) {
        helper = Helper.getInstance();
        dbase = DataBase.getInstance();
        logger = MPLABLogger.mplog;
        rxBuf = new byte[BUF_SIZE];
        assert ( rxBuf != null );
        txBuf = new byte[BUF_SIZE];
        assert ( txBuf != null );

        // On a repeat init the existing Com is reused, but deInit first closes its connected
        // driver so that init can build a new UsbHid for the new tool.
        if (com == null)
          com = Com.getInstance();
        else
          com.deInit();
        com.init( tool, parent );

        toolFinder = new ToolFinder();
    }

    public void deInit(){

        helper = null;
        dbase = null;
        logger = null;
        rxBuf = null;
        if ( com != null ){
            com.deInit();
        }
        com = null;
        // Com is torn down before the tool held by ToolFinder is released.
        if (toolFinder.getLastTool() != null) toolFinder.releaseTool();
        toolFinder = null;
    }

    public Com getCom() {
        return com;
    }

    public void releaseCom() {
        com.deInit();
        if (toolFinder.getLastTool() != null) toolFinder.releaseTool();
    }

    public void acquireCom( MPLABCommTool tool, PK2Notify parent ){
        com.init( tool, parent );
    }

    public MPLABCommTool findTool( boolean lookForBoot ) {
        int release = OS_REL;
        if ( lookForBoot == true )
            release = BOOT_REL;
        return toolFinder.getTool(VID, PID, release);
    }

    public boolean connect() {
        return com.connect();
    }

    public static Api getInstance() {
        if( theOne == null ) {
            theOne = new Api();
        }
        return theOne;
    }

    public void enterBootLoader() throws PKException {
        // Send the "enter bootloader" command.
        logger.log( Level.FINE, "Api::enterBootLoader" );
        byte cmdBuf[] = new byte[1];
        cmdBuf[0] = Enums.FWCommands.FWCMD_ENTER_BOOTLOADER.getValue();
        com.write( cmdBuf );
        helper.sleep( 3000 );
    }

    public boolean isInBootloader() throws PKException {

        helper.sleep( 100 );
        // Byte 5 is preset to a value other than 0x42, so a 0x42 left over from an earlier reply
        // cannot by itself report boot mode.
        rxBuf[5] = 0x20; // sentinel
        byte[] cmdBuf = new byte[1];
        cmdBuf[0] = Enums.FWCommands.FWCMD_FIRMWARE_VERSION.getValue();
        customAlgorithm( cmdBuf, rxBuf );
        if ( rxBuf[5] == (byte) 0x42 )
            return true; // we're in boot
        else
            return false; // we aren't in boot
    }

    public void EraseFWFlash( int start ) throws PKException{
        // Erase the firmware flash
        byte cmdBuf[] = new byte[]{Enums.BLCommands.BLCMD_ERASE_FW_FLASH.getValue(), (byte)0xC0, 0x00, (byte)helper.unsignedShiftRight(start, 8), (byte)start};
        com.write( cmdBuf );
    }

    public void writeFWFlash( int start, byte data[] ) throws PKException {
        // Packet layout is opcode, byte count, then a 3-byte little-endian address, then the data.
        // Start 0x2040 gives 0x40, 0x20, 0x00; a data length above 255 wraps in byte 1.
        byte cmdBuf[] = new byte[5 + data.length];
        cmdBuf[0] = Enums.BLCommands.BLCMD_WRITE_FW_FLASH.getValue();
        cmdBuf[1] = (byte) data.length;
        cmdBuf[2] = (byte) start;
        cmdBuf[3] = (byte)helper.unsignedShiftRight( start, 8 );
        cmdBuf[4] = (byte)helper.unsignedShiftRight( start, 16 );
        System.arraycopy( data, 0, cmdBuf, 5, data.length );
        com.write( cmdBuf );
    }

    public void readFWFlash( int start, byte data[], int size ) throws PKException {

        byte cmdBuf[] = new byte[5 + size];
        cmdBuf[0] = Enums.BLCommands.BLCMD_READ_FW_FLASH.getValue();
        cmdBuf[1] = (byte) size;
        cmdBuf[2] = (byte) start;
        cmdBuf[3] = (byte) helper.unsignedShiftRight( start, 8 );
        cmdBuf[4] = (byte) helper.unsignedShiftRight( start, 16 );
        com.write( cmdBuf );
        // The reply echoes count and address in bytes 1 to 4 with the data from byte 5, so size
        // must not exceed 59 or the copy runs past the 64-byte rxBuf.
        com.read( rxBuf );

        // check if data is valid, Starting address and size should match
        if ( ( (rxBuf[1] & 0xff) == (byte) size ) &&
             ( (byte)( rxBuf[2] & 0xff ) == (byte) start ) &&
             ( (byte)(rxBuf[3] & 0xff) == (byte)helper.unsignedShiftRight( start, 8  ) ) &&
             ( (byte)(rxBuf[4] & 0xff) == (byte)helper.unsignedShiftRight( start, 16 ) ) ) {
            System.arraycopy( rxBuf, 5, data, 0, size );
        } else {
            throw new PKException( PKException.PKExceptionType.ReadOSFailed );
        }
    }

    public void exitBootloader() throws PKException {
        // Write 0x5555 to address 0x007FFE.
        byte cmdBuf[] = new byte[7];
        cmdBuf[0] = Enums.BLCommands.BLCMD_WRITE_FW_FLASH.getValue();
        cmdBuf[1] = 2; //amount of data bytes
        // Address bytes follow the same little-endian layout as writeFWFlash.
        cmdBuf[2] = (byte) 0xfe;
        cmdBuf[3] = (byte) 0x7f;
        cmdBuf[4] = (byte) 0x00;
        cmdBuf[5] = (byte) 0x55;
        cmdBuf[6] = (byte) 0x55;
        com.write( cmdBuf );

        // Send the command to exit loader mode.
        byte exitCommand[] = new byte[1];
        exitCommand[0] = Enums.BLCommands.BLCMD_EXIT_BOOTLOAD.getValue();
        com.write( exitCommand );
        // Waits three seconds after the exit command before returning, as enterBootLoader does
        // after entering.
        helper.sleep( 3000 );
    }

    public double getVdd() throws PKException {
        double retVal = 0.0;
        logger.log( Level.FINE, "Api::getVdd" );
        int temp;
        byte cmdBuf[] = new byte[1];
        cmdBuf[0] = Enums.FWCommands.FWCMD_READ_VOLTAGES.getValue();
        com.write( cmdBuf );
        com.read( rxBuf );
        // Bytes 0 and 1 form a little-endian 16-bit reading scaled so that 65536 equals 5 V; bytes
        // 0x00, 0x40 give 16384, then 1.25 V.
        temp = ( (  rxBuf[1] & 0xFF  ) << 8 ) & 0xff00;
        temp = ( temp | ( rxBuf[0] & 0x00ff ) );
        retVal = ( (double) temp / 65536 ) * 5.00;
        //round off (by truncation) the values to 2 decimal points.
        int limit = ( int ) ( retVal * 100 );
        retVal =  limit / 100.00 ;
        return retVal;
    }

    /**
     * Sets/clears the target power.
     *
     * @param onOff true to turn on, false to turn off
     * @throws PKException
     */
    public void setVdd( boolean onOff ) throws PKException {
        logger.log( Level.FINE, "Api::setVdd to {0}", onOff ? "on" : "off" );
        byte cmdBuf[] = new byte[4];
        cmdBuf[0] = Enums.FWCommands.FWCMD_EXECUTE_SCRIPT.getValue();
        cmdBuf[1] = 2;
        if ( onOff ){
            // The active pull is released before the opposite one is enabled: ground off then
            // supply on, or supply off then ground on.
            cmdBuf[2] = Enums.ScriptCommands.SCMD_VDD_GND_OFF.getValue();
            cmdBuf[3] = Enums.ScriptCommands.SCMD_VDD_ON.getValue();
        } else {
            cmdBuf[2] = Enums.ScriptCommands.SCMD_VDD_OFF.getValue();
            cmdBuf[3] = Enums.ScriptCommands.SCMD_VDD_GND_ON.getValue();
        }
        com.write( cmdBuf );
        // sleep 200
        helper.sleep( 200 );
    }

    public void setVddVoltage( double targVdd, double faultVdd ) throws PKException {
        // Target Vdd is encoded as truncate(32*V + 10.5) shifted left 6 and sent low byte first;
        // 5.0 V gives 170, then 10880 (0x2A80), sent as 0x80, 0x2A.
        int intTargVdd = ( (int) ( 32.0 * targVdd + 10.5 ) ) << 6;
        // Fault threshold is a fraction of 5 V on a 0 to 255 scale, truncated; 4.5 V gives 229.5,
        // sent as 229.
        int intFaultVdd = ( (int) ( ( faultVdd / 5.0 ) * 255 ) );
        logger.log( Level.FINE, "Api::setVddVoltage" );
        byte cmdBuf[] = new byte[4];
        cmdBuf[0] = Enums.FWCommands.FWCMD_SETVDD.getValue();
        cmdBuf[1] = (byte) ( intTargVdd );
        cmdBuf[2] = (byte) ( intTargVdd / 256 );
        cmdBuf[3] = (byte) ( intFaultVdd );
        com.write( cmdBuf );
    }

    public void setVppVoltage( double targVpp, double faultVpp ) throws PKException {
        // Both levels are multiplied by 18.61 and truncated to one byte; 13.0 V gives 241, while
        // values above about 13.7 V exceed 255 and wrap in the byte cast.
        int intTargVpp = ( (int) ( targVpp * 18.61 ) );
        int intFaultVpp = ( (int) ( faultVpp * 18.61 ) );
        logger.log( Level.FINE, "Api::setVppVoltage" );
        byte cmdBuf[] = new byte[4];
        cmdBuf[0] = Enums.FWCommands.FWCMD_SETVPP.getValue();
        cmdBuf[1] = (byte) 0x40;
        cmdBuf[2] = (byte)intTargVpp;
        cmdBuf[3] = (byte)intFaultVpp;
        com.write( cmdBuf );
    }

    public Version getDEVersion() throws PKException{
        Version retVal = new Version();
        logger.log( Level.FINE, "Api::getDEVersion" );
        // Five commands are batched in one packet: clear the upload buffer, run the DE-version
        // script once from its stored slot, then upload the result.
        byte cmdBuf[] = new byte[5];
        cmdBuf[0] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
        cmdBuf[1] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        cmdBuf[2] = (byte) CommonController.getInstance().getScriptLocation( FWScript.ScriptID.SID_DEBUG_DE_VERSION );
        cmdBuf[3] = 1;
        cmdBuf[4] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue();
        com.write( cmdBuf );
        com.read( rxBuf );
        // Only a reply starting 4, 2 is decoded; otherwise the error is logged and the empty
        // Version from the no-argument constructor is returned.
        if ( rxBuf[0] == 4 && rxBuf[1] == 2 ) {
            retVal = new Version(  rxBuf[2] & 0xff ,  rxBuf[3] & 0xff ,  rxBuf[4] & 0xff  );
        } else {
            checkDebugErrorReturn( rxBuf );
        }

        return retVal;
    }

    public void checkDebugErrorReturn( byte data[] ) throws PKException {
        logger.log( Level.SEVERE, "Api::checkDebugErrorReturn. DEBUG ERROR:   Post-mortem and possible recovery follows" );
        // A reply starting 2, 0 carries an error byte at index 2; any other reply leads to a
        // status read that overwrites rxBuf, which is why data[0] and data[1] are tested first
        // when data is rxBuf.
        if ( ( data[0] == 2 ) && ( data[1] == 0 ) ) {
            logger.log( Level.SEVERE, String.format( "ERROR: return data[2] = 0x%X", data[2] ) );
        } else {
            byte cmdBuf[] = new byte[1];
            cmdBuf[0] = Enums.FWCommands.FWCMD_READ_STATUS.getValue();
            customAlgorithm( cmdBuf, rxBuf );
            // Bits 0 and 2 (mask 0x05) of status byte 1 are reported as a DE timeout.
            if ( ( rxBuf[1] & 0x05 ) != 0 ) {
                logger.log( Level.SEVERE, "     ERROR: DE timed out" );
            } else {
                logger.log( Level.SEVERE, "     ERROR: unknown" );
            }
        }
    }

    /*
     * Never throws; returns an empty version on error.
     */
    public Version GetFWVersion() {
        Version retVal = new Version();
        // Every exception, including a write or read failure from Com, is swallowed, so callers
        // see the empty Version rather than an error.
        try {
            logger.log( Level.FINE, "Api::GetFWVersion" );
            byte cmdBuf[] = new byte[1];
            cmdBuf[0] = Enums.FWCommands.FWCMD_FIRMWARE_VERSION.getValue();
            com.write( cmdBuf );
            com.read( rxBuf );
            retVal = new Version(  rxBuf[0] & 0xff ,  rxBuf[1] & 0xff ,  rxBuf[2] & 0xff  );
        } catch ( Exception ex ) {
        }
        return retVal;
    }

    public void downloadScript( int scriptNum, byte [] scriptBuf ) throws PKException {

        logger.log( Level.FINE, "Api::downloadScript" );
        byte [] cmdBuf = new byte [ scriptBuf.length + 3 ];
        cmdBuf[0] = Enums.FWCommands.FWCMD_DOWNLOAD_SCRIPT.getValue();
        cmdBuf[1] = ( byte ) scriptNum;
        // The length byte keeps only the low 8 bits, so a 260-byte script is announced as 4.
        cmdBuf[2] = ( byte ) ( scriptBuf.length % 256 );
        System.arraycopy( scriptBuf, 0, cmdBuf, 3, scriptBuf.length );
        com.write(cmdBuf);
    }

    void clearScriptBuffer() throws PKException{
        logger.log( Level.FINE, "Api::clearScriptBuffer" );
        byte cmdBuf[] = new byte[1];
        cmdBuf[0] = Enums.FWCommands.FWCMD_CLR_SCRIPT_BUFFER.getValue();
        com.write(cmdBuf);
    }

    public void breakTarget() throws PKException {
        logger.log( Level.FINE, "Api::breakTarget" );
        byte cmdBuf[] = new byte[3];
        cmdBuf[0] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
        cmdBuf[1] = (byte) CommonController.getInstance().getScriptLocation( FWScript.ScriptID.SID_HALT );
        cmdBuf[2] = 1;
        // No reply is read because rx is null.
        customAlgorithm( cmdBuf, null );
    }

    public void run() throws PKException {
        logger.log( Level.FINE, "Api::run" );
        byte[] cmdBuf = new byte[]{
            Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue(),
            Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue(),
            (byte) CommonController.getInstance().getScriptLocation( FWScript.ScriptID.SID_RUN ),
            1,
            Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue()
        };
        customAlgorithm( cmdBuf, rxBuf );
        // Any reply not starting 1, 0x19 is passed to checkDebugErrorReturn, which logs but does
        // not itself throw.
        if ( rxBuf[0] != 1 || rxBuf[1] != 0x19 ) {
            checkDebugErrorReturn( rxBuf );
        }
    }

    public void setMCLR( Enums.MCLRState ms ) throws PKException {
        byte[] cmdBuf = new byte[ 4 ];
        cmdBuf[0] = Enums.FWCommands.FWCMD_EXECUTE_SCRIPT.getValue();
        cmdBuf[1] = 2;
        switch( ms ) {
        case MS_VPP:
            // MS_VPP throws before anything is written, so the line is left unchanged.
            throw new PKException( PKException.PKExceptionType.UnimplementedFunction, "setMCLR" );
        case MS_VDD:
            cmdBuf[2] = Enums.ScriptCommands.SCMD_VPP_ON.getValue();
            cmdBuf[3] = Enums.ScriptCommands.SCMD_MCLR_GND_OFF.getValue();
            break;
        // All other states pull MCLR to ground.
        default:
            cmdBuf[2] = Enums.ScriptCommands.SCMD_VPP_OFF.getValue();
            cmdBuf[3] = Enums.ScriptCommands.SCMD_MCLR_GND_ON.getValue();
            break;
        }
        logger.log( Level.FINE, "Api::setMCLR" );
        com.write( cmdBuf );
        // Each MCLR change is followed by a 500 ms wait before returning.
        helper.sleep( 500 );
    }

    public void triStateMCLR() throws PKException {
        byte[] cmdBuf = new byte[4];
        cmdBuf[0] = Enums.FWCommands.FWCMD_EXECUTE_SCRIPT.getValue();
        cmdBuf[1] = 2;
        cmdBuf[2] = Enums.ScriptCommands.SCMD_VPP_OFF.getValue();
        // Turning off both Vpp and the ground pull leaves MCLR driven by neither.
        cmdBuf[3] = Enums.ScriptCommands.SCMD_MCLR_GND_OFF.getValue();
        logger.log( Level.FINE, "Api::triStateMCLR" );
        com.write( cmdBuf );
        helper.sleep( 500 );
    }

    Enums.MCLRState getMCLR() throws PKException {
        Enums.MCLRState retVal = Enums.MCLRState.MS_VLL;
        double Vpp;
        int temp;
        logger.log( Level.FINE, "Api::getMCLR" );
        byte cmdBuf[] = new byte[1];
        cmdBuf[0] = Enums.FWCommands.FWCMD_READ_STATUS.getValue();
        com.write( cmdBuf );
        com.read( rxBuf );
        // When status byte 0 has bit 2 set, MS_VLL is returned without reading voltages.
        if ( ( rxBuf[0] & 0x04 ) == 0x04 ) {
            retVal = Enums.MCLRState.MS_VLL;
        } else {
            logger.log( Level.FINE, "Api::getMCLR, Read Voltages" );
            cmdBuf[0] = Enums.FWCommands.FWCMD_READ_VOLTAGES.getValue();
            com.write( cmdBuf );
            com.read( rxBuf );
            // Bytes 2 and 3 form a little-endian 16-bit reading scaled so that 65536 equals 13.7
            // V; 0x8000 gives 6.85 V, which is then compared with the database's maximum Vdd.
            temp =  rxBuf[3] & 0xff ;
            temp = temp << 8;
            temp = temp | ( rxBuf[2] & 0xff );
            Vpp = (double)temp;
            Vpp = ( Vpp / 65536.0 );
            Vpp = Vpp * 13.7;
            if ( Vpp > dbase.GetVddMax() ) {
                retVal = Enums.MCLRState.MS_VPP;
            } else {
                retVal = Enums.MCLRState.MS_VDD;
            }
        }
        return retVal;
    }

    public void executeScript( FWScript.ExecScriptID ESID ) throws PKException {
        byte script[] = dbase.GetExecScript( ESID );
        byte cmdBuf[] = new byte[ 2 + script.length ];
        cmdBuf[0] = Enums.FWCommands.FWCMD_EXECUTE_SCRIPT.getValue();
        // The length byte is truncated to 8 bits like the other length fields; the script is
        // executed immediately and no reply is read.
        cmdBuf[1] = ( byte ) script.length;
        System.arraycopy( script, 0, cmdBuf, 2, script.length );
        customAlgorithm( cmdBuf, null );
    }

    public short readStatus() throws PKException {
        short retval = 0;
        byte cmdBuf[] = new byte[1];
        cmdBuf[0] = Enums.FWCommands.FWCMD_READ_STATUS.getValue();
        customAlgorithm( cmdBuf, rxBuf );
        // Status byte 1 is the high half and byte 0 the low half; bytes 0x20, 0x01 give 0x0120.
        retval = (short) (((rxBuf[1] & 0xff) << 8) + (rxBuf[0] & 0xff));
        return retval;
    }

    public void customAlgorithm( byte[] tx, byte[] rx ) throws PKException {
        com.write( tx );
        // A null or empty rx skips the read, so the call only writes.
        if ( ( rx != null ) && ( rx.length != 0 ) ) {
            com.read( rx );
        }
    }

    public void customAlgorithm( byte[] tx, int len, byte[] rx ) throws PKException {
        // Only the first len bytes of tx are sent; len larger than tx.length makes the copy throw.
        byte realTx[] = new byte[ len ];
        System.arraycopy( tx, 0, realTx, 0, len );
        com.write( realTx );
        if ( ( rx != null ) && ( rx.length != 0 ) ) {
            com.read( rx );
        }
    }
}
