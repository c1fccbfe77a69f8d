/*
 * Turns each SKDE operation into a request/response exchange over one SKDEHID channel. A public
 * method builds a Command, sends it with sendCommand, may send or receive one raw data block on
 * the same channel, then reads a 16-byte Response and checks its echo byte and status before
 * reporting a boolean. Values read from the tool come back through the wrapper arguments
 * (IntegerWrap, BooleanWrap, ShortWrap, SKDEVersion), which are updated only on success. Program,
 * config and erase operations wrap the transfer in enterTMOD/exitTMOD, and channel notifications
 * are relayed to observers added here when the instance was built from a pid.
 */
package com.microchip.mplab.mdbcore.skde.other.commands;

import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.mdbcore.skde.BooleanWrap;
import com.microchip.mplab.mdbcore.skde.IntegerWrap;
import com.microchip.mplab.mdbcore.skde.SKDENotify;
import com.microchip.mplab.mdbcore.skde.ShortWrap;
import com.microchip.mplab.mdbcore.skde.other.DDS;
import com.microchip.mplab.mdbcore.skde.other.MemDDS;
import com.microchip.mplab.mdbcore.skde.other.SKDEHID;
import com.microchip.mplab.util.observers.Observer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A class implementing the SKDE commands
 * 
 */

public class Commands implements Observer{

    
    /**
     * Passed unchanged to every send and receive this class makes on hid; setTimeOut changes it
     * for every later transfer.
     */
    private int timeOut = 1000;
    /**
     * Vendor id paired with the caller's pid when the channel is built from ids rather than from
     * an MPLABCommTool.
     */
    private static final int MCHP_VID=0x4D8;
    private int pid = 0;
    /**
     * The one channel every command, data block and response goes through; it is set once by a
     * constructor and never replaced.
     */
    private SKDEHID hid = null;
    /**
     * When a write carries nonzero flags (the ICSP form of the program and config writers),
     * writeMemory asserts the buffer length is a multiple of this; e.g. 1536 bytes is two chunks
     * and passes, 1000 bytes fails when assertions are enabled.
     */
    public static int ICSP_16BIT_CHUNK=768;
    
    /**
     * Created on the first addObserver call; while it is null, Update has nobody to forward to and
     * does nothing.
     */
    protected ArrayList<Observer> observers = null;

    /**
     * Called by hid for instances built from a pid, and forwards each notification to the
     * registered observers in the order they were added.
     */
    @Override
    public void Update(Object what) {
        if (observers!=null)
          for(Observer ob:observers)
            ob.Update(what);
    }
    
    /**
     * Duplicates are not filtered, so an observer added twice receives each notification twice.
     */
    public void addObserver(Observer ob) {
      if (observers==null) {
          observers=new ArrayList<Observer>();
      }
      observers.add(ob);
    }

    /**
     * ArrayList.remove drops only the first matching entry, so an observer added twice needs two
     * removals.
     */
    public void removeObserver(Observer ob) {
      if (observers!=null)
        observers.remove(ob);
    }

/*********************************************************************************************************************/
    
    public Commands(int pid,SKDENotify parent) {
         // Opens no connection yet; it only builds the channel by vendor and product id and hands
         // it the parent notifier.
         hid = new SKDEHID(MCHP_VID, pid,parent);
        assert(hid!=null);
        // Registering here is what lets Update relay channel events to this object's own
        // observers.
        hid.addObserver(this);
    }

    public Commands(int pid) {
         // Same as the constructor above but with no parent notifier.
         hid = new SKDEHID(MCHP_VID, pid,null);
        assert(hid!=null);
        hid.addObserver(this);
    }

    public Commands(MPLABCommTool tool,SKDENotify parent) {
         // Unlike the pid constructors, this one does not register with hid, so hid does not call
         // Update on this instance.
         hid = new SKDEHID(tool,parent);
        assert(hid!=null);
    }

    public Commands(MPLABCommTool tool) {
         hid = new SKDEHID(tool,null);
        assert(hid!=null);
    }

/*********************************************************************************************************************/
    
    public boolean open() {
        // An already connected channel is closed first, so every open call starts a fresh
        // connection and returns only the result of the new open.
        if (hid.isConnected()) hid.close();
        return hid.open();
    }
    
    public void close() {
        hid.close();
    }

    public boolean isOpen() {
        return hid.isConnected();
    }

    public boolean reset() {
        return hid.reset();
    }
    
/*********************************************************************************************************************/
    public int getTimeOut() {
        return timeOut;
    }

/*********************************************************************************************************************/
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
    
/*********************************************************************************************************************/
    private boolean sendCommand(Command cmd) {
        // The command's asBuffer bytes go out as one transfer; no response is read here.
        return hid.sendData(cmd.asBuffer(),timeOut);
    }
    
/*********************************************************************************************************************/
    private boolean getResponse(Response response) {
        // Fills the response object's own buffer in place; callers then decide success from
        // isCmdEchoOK and isOk.
        return hid.getData(response.getResponseBuffer(), timeOut);    
    }

/*********************************************************************************************************************/
    public boolean getVersion(SKDEVersion ver,BooleanWrap amIReflasher) {
      // ver and amIReflasher are changed only when the reply echoes GET_VERSIONS and has nonzero
      // status; otherwise they keep their old values and false is returned.
      boolean ok=sendCommand(new Command(Command.CommandVal.MYSTAMP_CMD_GET_VERSIONS));
      if (ok) {
        ResponseGetVersion res = new ResponseGetVersion();
        ok=getResponse(res);
        if (ok && res.isCmdEchoOK() && res.isOk()) {
          ver.copy(res.getVersion());
          amIReflasher.set(res.isReflasher());
        } else
          ok=false;
      }  
      return ok;
    }
    
/*********************************************************************************************************************/
    public boolean enterTMOD(TMOD mode) {
      // Only the mode-control command is sent; no response is read, so true means the send
      // succeeded, not that the tool changed mode.
      return sendCommand(new ControlTMOD(mode,true));
    }
    
/*********************************************************************************************************************/
    public boolean exitTMOD(TMOD mode) {
      return sendCommand(new ControlTMOD(mode,false));
    }
    
/*********************************************************************************************************************/
    
    protected boolean writeMemory(byte [] buffer,int address,CommandReadWrite.MemType type,byte flags,int extraParamFW) {
      // Three phases, each run only if the previous succeeded: a header carrying region, address,
      // buffer length, flags and extra parameter; the whole buffer in one send; then a
      // READ_OR_WRITE_ACTION response.
      boolean ok=sendCommand(new CommandReadWrite(CommandReadWrite.AccessType.ACCESS_WRITE,
                                                  type,
                                                  address,buffer.length,
                                                  flags,extraParamFW));
      // The check runs only with assertions enabled and after the header has already been sent.
      if (flags!=0) 
          assert(buffer.length%ICSP_16BIT_CHUNK==0);
      if (ok) { 
        ok=hid.sendData(buffer,timeOut);
        if (ok) {
          Response res=new Response(Command.CommandVal.MYSTAMP_CMD_READ_OR_WRITE_ACTION);
          ok=getResponse(res);
          // Both the echo and a nonzero status byte are required for success.
          if (ok && res.isCmdEchoOK() && res.isOk()) 
            ok=true;
          else
            ok=false; 
        }
      }
      return ok; 
    }
    
/*********************************************************************************************************************/
    public boolean writeProgramMemory(byte [] buffer,int address,TMOD mode, int extraParamFW,boolean enterTMOD) {
      // When enterTMOD is true the mode is entered first, but it is exited afterwards only for
      // STDP, so an ICSP write leaves ICSP active. E.g. (buf, 0, ICSP, 0, true) enters ICSP,
      // writes with flags 0x80 (buf must be a multiple of 768 under assertions) and returns
      // without exiting.
      boolean ok=true;

      if (enterTMOD)   
          ok=enterTMOD(mode);
      if (ok) {
        // Flags are 0x80 for ICSP and 0 for STDP; only the nonzero case triggers the chunk-size
        // assertion.
        ok=writeMemory(buffer,address,CommandReadWrite.MemType.cregion_PgmMem,(byte)(mode==TMOD.ICSP?0x80:0),extraParamFW);
        // No exit is sent if the write failed, so a failed STDP write leaves STDP entered.
        if (ok && mode.equals(TMOD.STDP) && enterTMOD)
          ok=exitTMOD(TMOD.STDP);
      }
      return ok;
    }
    
/*********************************************************************************************************************/
    public boolean writeConfigMemory(byte [] buffer,int address,TMOD mode,int extraParamFW,boolean enterTMOD) {
      // Same mode handling as writeProgramMemory, aimed at the configuration region.
      boolean ok=true;

      if (enterTMOD)   
          ok=enterTMOD(mode);
      if (ok) {
        ok=writeMemory(buffer,address,CommandReadWrite.MemType.cregion_Cfgs,(byte)(mode==TMOD.ICSP?0x80:0),extraParamFW);
        if (ok  && mode.equals(TMOD.STDP) && enterTMOD)
          ok=exitTMOD(TMOD.STDP);
      }
      return ok;
    }
    
/*********************************************************************************************************************/
    public boolean writeDataMemory(byte [] buffer,int address) {
     // RAM writes do no test-mode handling and send flags 0, so no chunk-size rule applies.
     return writeMemory(buffer,address,CommandReadWrite.MemType.cregion_RAM,(byte)0,0);
    }

/*********************************************************************************************************************/
    public boolean writeEmulMemory(byte [] buffer,int address) {
     // Same as writeDataMemory but for the REG region.
     return writeMemory(buffer,address,CommandReadWrite.MemType.cregion_REG,(byte)0,0);
    }
    
/*********************************************************************************************************************/
    
    protected boolean readMemory(byte [] buffer,int address,CommandReadWrite.MemType type,byte flags,int extraParamFW) {
      // Mirrors writeMemory: the header asks for buffer.length bytes, getData fills the caller's
      // buffer, and a READ_OR_WRITE_ACTION response then decides success.
      boolean ok= sendCommand(new CommandReadWrite(CommandReadWrite.AccessType.ACCESS_READ,
                                                   type,
                                                   address,buffer.length,
                                                   flags,extraParamFW));
      if (ok) {
        // The data block arrives before the response, so this receive must come first.
        ok=hid.getData(buffer,timeOut);
        if (ok) {
          Response res=new Response(Command.CommandVal.MYSTAMP_CMD_READ_OR_WRITE_ACTION);
          ok=getResponse(res);
          if (ok && res.isCmdEchoOK() && res.isOk()) 
            ok=true;
          else
            ok=false; 
        }
      }
      return ok; 
   }

/*********************************************************************************************************************/
    public boolean readProgramMemory(byte [] buffer,int address,TMOD mode,int extraParamFW,boolean enterTMOD) {
      // Same entry and exit rules as writeProgramMemory; reads do not check the 768-byte chunk
      // size, even in ICSP.
      boolean ok=true;

      if (enterTMOD)   
          ok=enterTMOD(mode);
      if (ok) {
        ok=readMemory(buffer,address,CommandReadWrite.MemType.cregion_PgmMem,(byte)(mode==TMOD.ICSP?0x80:0),extraParamFW);
        if (ok && mode.equals(TMOD.STDP) && enterTMOD)
          ok=exitTMOD(TMOD.STDP);
      }
      return ok;
    }
    
/*********************************************************************************************************************/
    public boolean readConfigMemory(byte [] buffer,int address,TMOD mode,int extraParamFW,boolean enterTMOD) {
      // Same mode handling as readProgramMemory, reading the configuration region.
      boolean ok=true;

      if (enterTMOD)   
          ok=enterTMOD(mode);
      if (ok) {
        ok=readMemory(buffer,address,CommandReadWrite.MemType.cregion_Cfgs,(byte)(mode==TMOD.ICSP?0x80:0),extraParamFW);
        if (ok   && mode.equals(TMOD.STDP) && enterTMOD)
          ok=exitTMOD(TMOD.STDP);
      }
      return ok;
    }
    
/*********************************************************************************************************************/
    public boolean readDataMemory(byte [] buffer,int address) {
     // RAM read with no test-mode handling and flags 0.
     return readMemory(buffer,address,CommandReadWrite.MemType.cregion_RAM,(byte)0,0);
    }

/*********************************************************************************************************************/
    public boolean readEmulMemory(byte [] buffer,int address) {
     return readMemory(buffer,address,CommandReadWrite.MemType.cregion_REG,(byte)0,0);
    }
    
/*********************************************************************************************************************/
    
    private boolean eraseMemoryRegion(int address,int size,CommandReadWrite.MemType type) {
       // Enters STDP itself and exits after the erase command; no response is read for the erase,
       // and no exit is sent if its send fails.
       boolean ok=enterTMOD(TMOD.STDP);
       if (ok) {
        ok= sendCommand(new CommandReadWrite(CommandReadWrite.AccessType.ACCESS_ERASE,type,address,size,(byte)0,0));
         if (ok)
           ok=exitTMOD(TMOD.STDP);
       }
       return ok;
    }

/*********************************************************************************************************************/
    public boolean eraseProgramMemory() {
      // Takes no range; address and size both go to the tool as 0 for the program-memory region.
      return eraseMemoryRegion(0,0,CommandReadWrite.MemType.cregion_PgmMem);
    }

/*********************************************************************************************************************/
    public boolean eraseProgramMemoryByRows(int address,int size) {
        // Checked only with assertions enabled: size must be a multiple of 1536 (two
        // ICSP_16BIT_CHUNKs), e.g. 3072 passes and 2000 fails.
        assert(size%1536==0);
        return eraseMemoryRegion(address,size,CommandReadWrite.MemType.cregion_PgmMemByRow);
    }

/*********************************************************************************************************************/
    public boolean eraseDE(int address,int size) {
      // Erases the given range of the debug-exec region, with STDP entered and exited around it.
      return eraseMemoryRegion(address,size,CommandReadWrite.MemType.cregion_DebugExec);
    }

/*********************************************************************************************************************/
    public boolean erasePE(int address,int size) {
      // Same as eraseDE for the program-exec region.
      return eraseMemoryRegion(address,size,CommandReadWrite.MemType.cregion_PgmExec);
    }
    
/*********************************************************************************************************************/
    public boolean getCRC(int address, int count, CommandReadWrite.MemType type, ShortWrap CRC) {
     // Enters no test mode here, unlike the erase and getID paths; CRC is set only when the reply
     // echoes and reports nonzero status.
     boolean ok= sendCommand(new CommandICSP_CRC(address, count, type));
     if (ok) {
       Response res=new ResponseICSP_CRC();
       ok= getResponse(res);
       if (ok && res.isCmdEchoOK() && res.isOk()) { 
          ok=true;
          // getResponse accepts any Response, so the reply is cast back to read its CRC field.
          CRC.set(((ResponseICSP_CRC)res).getCRC());
       } else
         ok=false;
     }
     return ok;
    }

/*********************************************************************************************************************/
    public boolean eraseConfigs() {
      return eraseMemoryRegion(0,0,CommandReadWrite.MemType.cregion_Cfgs);
    }
    
/*********************************************************************************************************************/
    public boolean getID(IntegerWrap id) {
      // Brackets the id read with STDP. ResponseGetID overrides isOk to always return true, so
      // only the echo decides success; on failure the exit is skipped and STDP stays entered.
      boolean ok=enterTMOD(TMOD.STDP);
      if (ok) {
        ok= sendCommand(new Command(Command.CommandVal.MYSTAMP_CMD_GET_DEV_ID));
        if (ok) {
          ResponseGetID res=new ResponseGetID();
          ok=getResponse(res);
          if (ok && res.isCmdEchoOK() && res.isOk()) { 
           ok=true;
         id.set(res.getID());
          } else
            ok=false;
          if (ok)
            ok=exitTMOD(TMOD.STDP);
        }  
      }
      return ok;
    }

/*********************************************************************************************************************/
    public boolean setBKBUG(boolean toRunUserCode) {
        // Success needs only a nonzero status byte; unlike most commands here, the echo byte is
        // not compared.
        boolean ok=sendCommand(new Command(Command.CommandVal.MYSTAMP_CMD_SET_BKBUG_BIT));
        if (ok) {
           Response res=new Response(Command.CommandVal.MYSTAMP_CMD_SET_BKBUG_BIT);
           ok=getResponse(res);
           if (ok && res.isOk()) 
             ok=true;
           else
             ok=false;
        }  
      return ok; 
    }
 
/*********************************************************************************************************************/
    public boolean getDEVersion(SKDEVersion ver) {
        // ver is copied from reply bytes 3 to 5 only when the echo and status both pass.
        boolean ok=sendCommand(new Command(Command.CommandVal.MYSTAMP_CMD_GET_DEBUG_EXEC_VER));
        if (ok) {
           ResponseGetDEVersion res=new ResponseGetDEVersion();
           ok=getResponse(res);
           if (ok && res.isCmdEchoOK() && res.isOk()) 
               ver.copy(res.getVersion());
           else
             ok=false;
        }  
      return ok; 
    }

/*********************************************************************************************************************/
    public boolean connectToDebugger(SKDEVersion ver) {
        // The reply uses the same version layout as getDEVersion, so ver is filled the same way.
        boolean ok=sendCommand(new Command(Command.CommandVal.MYSTAMP_CMD_CONNECT_TO_DEBUGGER));
        if (ok) {
           ResponseConnectToDebugger res=new ResponseConnectToDebugger();
           ok=getResponse(res);
           if (ok && res.isCmdEchoOK() && res.isOk()) 
               ver.copy(res.getVersion());
           else
             ok=false;
        }  
      return ok; 
    }
    
/*********************************************************************************************************************/
public boolean sendDDS(DDS dds) {
    // The command is followed at once by the DDS bytes; no response is read, so the result
    // reflects only the two sends.
    boolean ok=sendCommand(new Command(Command.CommandVal.MYSTAMP_CMD_HERE_IS_THE_DDS));
    if (ok)
      ok=hid.sendData(dds.GetMemberByteData(),timeOut);
    return ok;
}

/*********************************************************************************************************************/
public boolean sendMemDDS(MemDDS dds) {
    // Same two-send sequence as sendDDS, using the MemDDS byte image.
    boolean ok=sendCommand(new Command(Command.CommandVal.MYSTAMP_CMD_HERE_IS_THE_DDS));
    if (ok)
      ok=hid.sendData(dds.GetMemberByteData(),timeOut);
    return ok;
}


/*********************************************************************************************************************/
    private boolean runHaltStep(CommandRunHaltStep.HALT_RUN_COMMAND cmd) {
      // Shared by run, halt and step; only the echo is checked, so a RUN_CONTROL reply with zero
      // status still counts as success.
      boolean ok=sendCommand(new CommandRunHaltStep(cmd ));
      if (ok) { 
          Response res=new Response(Command.CommandVal.MYSTAMP_CMD_RUN_CONTROL);
          ok=getResponse(res);
          if (ok && res.isCmdEchoOK()) 
            ok=true;
          else
            ok=false; 
      }
      return ok; 
    }
  
/*********************************************************************************************************************/
    public boolean run() {
        return runHaltStep(CommandRunHaltStep.HALT_RUN_COMMAND.RUN);
    }

/*********************************************************************************************************************/
    public boolean halt() {
        return runHaltStep(CommandRunHaltStep.HALT_RUN_COMMAND.HALT);
    }
 
/*********************************************************************************************************************/
    public boolean step() {
        return runHaltStep(CommandRunHaltStep.HALT_RUN_COMMAND.STEP);
    }

/*********************************************************************************************************************/
    public boolean isRunning(BooleanWrap state) {
      // Uses the OBSERVE form of run control. state becomes true only for RUNNING; any other
      // reported state sets false, and the status byte is ignored.
      boolean ok=sendCommand(new CommandRunHaltStep(CommandRunHaltStep.HALT_RUN_COMMAND.OBSERVE ));
      if (ok) { 
        ResponseRunHaltStep res=new ResponseRunHaltStep();
        ok=getResponse(res);
        if (ok && res.isCmdEchoOK()) {
          ok=true;
          if (res.getState().equals(ResponseRunHaltStep.HALT_RUN_STATE.RUNNING))
            state.set(true);
          else
            state.set(false);
        } else
          ok=false;
      }
      return ok; 
    }
 
/*********************************************************************************************************************/
    public boolean getPC(IntegerWrap pc) {
      // The PC is read from the reply as an int starting at byte 2, and pc is set only on echo and
      // status success.
      boolean ok=sendCommand(new Command(Command.CommandVal.MYSTAMP_CMD_GET_PC));
      if (ok) {
        ResponseGetPC res=new ResponseGetPC();
        ok=getResponse(res);
        if (ok && res.isCmdEchoOK() && res.isOk()) {
          ok=true;
          pc.set(res.getPC());
        } else
          ok=false;
      }  
      return ok;
    }
  
/*********************************************************************************************************************/
    public boolean setTargetMCLR(boolean state) {
      // Only the echo is checked; the status byte of the MCLR reply does not affect the result.
      boolean ok=sendCommand(new CommandControlMCLR(state));
      if (ok) {
        Response res=new Response(Command.CommandVal.MYSTAMP_CMD_CONTROL_TGT_MCLR);
        ok=getResponse(res);
        if (ok && res.isCmdEchoOK() ) 
           ok=true;
        else
         ok=false;
      }  
      return ok;
    }
  
/*********************************************************************************************************************/
    public enum TMOD {
      /**
       * These byte values are what ControlTMOD puts in its mode byte: 0 for STDP and 1 for ICSP.
       */
      STDP    (((byte) 0x0)),
      ICSP    (((byte) 0x01));
      
      byte val;
      
      TMOD(byte val) {
          this.val=val;
      }
      
      public byte getValue() {
          return val;
      }
    };
/*********************************************************************************************************************/
  public byte [] getBinFileAsBuffer(String fileName)  {
    // Sizes the array from File.length and fills it with a single read. Returns null if the file
    // cannot be opened or reading throws, and the stream is closed in the finally block either
    // way.
    FileInputStream fs = null;
    byte [] buffer=null;

    try {
      File f=new File(fileName);
      fs = new FileInputStream(f);
      buffer=new byte[(int)f.length()];
      fs.read(buffer);
    }
    catch (FileNotFoundException ex) {
      // Discarding the partly built array makes null the only failure signal callers see.
      if (buffer!=null) buffer=null;
    } catch (IOException ex) {
      if (buffer!=null) buffer=null;
    } finally {
      try {
          // Errors while closing are swallowed, so they never change the returned buffer.
          if (fs!=null)
            fs.close();
      } catch (IOException ex) {
      }
    }
    return buffer;
  }
  
/*********************************************************************************************************************/
  public boolean writeBinFileToProgramMemory(String fileName,int address,TMOD mode) {
    // Returns false without touching the device if the file could not be read; otherwise writes
    // with extraParam 0 and enterTMOD true, so ICSP stays entered afterwards.
    boolean ok=false;
    byte [] buffer=getBinFileAsBuffer(fileName);
    if (buffer!=null)
      ok=writeProgramMemory(buffer,address,mode,0,true);
    return ok;
  }
    
/*********************************************************************************************************************/
    public boolean writeSKDEEE(byte [] buffer,short address) {
      // Header, data block, then a DIAGNOSTIC response. The length is narrowed to short, so a
      // 40000-byte buffer would be announced as -25536.
      boolean ok=sendCommand(new CommandDiagnostic(CommandDiagnostic.Operation.DIAG_OPERATION_COPY_TO_EEPROM,
                                                  (short)buffer.length,address,
                                                  (byte)0,(byte)0,(byte)0));
      if (ok) { 
        ok=hid.sendData(buffer,timeOut);
        if (ok) {
          Response res=new Response(Command.CommandVal.MYSTAMP_CMD_DIAGNOSTIC);
          ok=getResponse(res);
          if (ok && res.isCmdEchoOK() && res.isOk()) 
            ok=true;
          else
            ok=false; 
        }
      }
      return ok; 
    }
    
/*********************************************************************************************************************/
    public boolean readSKDEEE(byte [] buffer,short address) {
      // Mirrors writeSKDEEE: the header asks for buffer.length bytes, getData fills the buffer,
      // then the DIAGNOSTIC response is checked.
      boolean ok= sendCommand(new CommandDiagnostic(CommandDiagnostic.Operation.DIAG_OPERATION_COPY_FROM_EEPROM,
                                                   (short)buffer.length,address,
                                                   (byte)0,(byte)0,(byte)0));
      if (ok) {
        ok=hid.getData(buffer,timeOut);
        if (ok) {
          Response res=new Response(Command.CommandVal.MYSTAMP_CMD_DIAGNOSTIC);
          ok=getResponse(res);
          if (ok && res.isCmdEchoOK() && res.isOk()) 
            ok=true;
          else
            ok=false; 
        }
      }
      return ok; 
     }
    
/*********************************************************************************************************************/
    public boolean writeRebootFromImage(boolean bootFromImage) {
      // Stored as one byte at EEPROM address 0: 1 for true, 0 for false.
      byte [] buffer=new byte[1];
      if (bootFromImage)       
          buffer[0]=1;
      else
        buffer[0]=0;
      return writeSKDEEE(buffer,(short)0);
    }

/*********************************************************************************************************************/
    public boolean readRebootFromImage(BooleanWrap bootFromImage) {
     byte [] buffer=new byte[1];
     // Any nonzero byte reads back as true; bootFromImage is left unchanged when the read fails.
     boolean ok=readSKDEEE(buffer,(short)0);
     if (ok) 
       if (buffer[0]==0)
           bootFromImage.set(false);
       else
           bootFromImage.set(true);
     return ok;
    }
    
/*********************************************************************************************************************/
        public boolean jumpTo(int address,int microsecs) {
            // Sends the address and microsecond count; success depends on the status byte alone,
            // without the echo check.
            boolean ok=sendCommand(new CommandJumpTo(address,microsecs));
            if (ok) { 
              Response res=new Response(Command.CommandVal.MYSTAMP_CMD_JUMP_TO);
              ok=getResponse(res);
              if (ok && res.isOk()) 
                ok=true;
              else
                ok=false; 
            }
            return ok; 
        }

/*********************************************************************************************************************/
        public boolean writeSKDEProgramMemory(byte [] buffer,int address) {
            // Same three phases as writeMemory, but with a flash-action header that has no region,
            // flags or test-mode handling.
            boolean ok=sendCommand(new CommandReadWriteSKDEProgramMemory(CommandReadWriteSKDEProgramMemory.FlashOperation.FLASH_WRITE,address,buffer.length));
            if (ok) { 
              ok=hid.sendData(buffer,timeOut);
              if (ok) {
                Response res=new Response(Command.CommandVal.MYSTAMP_CMD_FLASH_ACTION);
                ok=getResponse(res);
                if (ok && res.isCmdEchoOK() && res.isOk()) 
                  ok=true;
                else
                  ok=false; 
              }
            }
            return ok; 
        }

/*********************************************************************************************************************/
        public boolean readSKDEProgramMemory(byte [] buffer,int address) {
          // Header with FLASH_READ and buffer length, then the data fills the buffer, then the
          // FLASH_ACTION response is checked.
          boolean ok= sendCommand(new CommandReadWriteSKDEProgramMemory(CommandReadWriteSKDEProgramMemory.FlashOperation.FLASH_READ,address,buffer.length));
          if (ok) {
            ok=hid.getData(buffer,timeOut);
            if (ok) {
              Response res=new Response(Command.CommandVal.MYSTAMP_CMD_FLASH_ACTION);
              ok=getResponse(res);
              if (ok && res.isCmdEchoOK() && res.isOk()) 
                ok=true;
              else
                ok=false; 
            }
          }
          return ok; 
        }

/*********************************************************************************************************************/
        public boolean eraseSKDEProgramMemoryRow(int address) {
          // Sent as a FLASH_ERASE of length 0 with no data phase; only the action response is read.
          boolean ok= sendCommand(new CommandReadWriteSKDEProgramMemory(CommandReadWriteSKDEProgramMemory.FlashOperation.FLASH_ERASE,address,0));
          if (ok) {
              Response res=new Response(Command.CommandVal.MYSTAMP_CMD_FLASH_ACTION);
              ok=getResponse(res);
              // Needs both the echo and a nonzero status, as the read and write flash actions do.
              if (ok && res.isCmdEchoOK() && res.isOk()) 
                ok=true;
              else
                ok=false; 
          }
          return ok; 
        }
   
}
