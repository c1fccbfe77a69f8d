/*
 * Runs an OTP programming step on a target through the debugger and reports the outcome.
 * writeMemoryForCECDevice connects, programs, points the PC at the SRAM reset handler found by the
 * session's translator and runs the code there. processOTPWrite then halts the target and reads
 * one status byte from file registers to decide pass or fail. Messages go to stdout in
 * command-line mode or to the GUI notifier otherwise. The debugger and session are fixed at
 * construction, and processCECOTPMemory is the entry point for the whole sequence.
 */
package com.microchip.mplab.ipelib.device;

import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.debugger.DebugException;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.awt.Color;
import java.util.Optional;
import java.util.Properties;

public class CECOTPSupport {

   private Debugger mdb = null;
   private Assembly session = null;
   /**
    * File-register address that is polled for the result byte written by the code running on the
    * target.
    */
   private final long STATUS_BIT_ADDRESS = 0x00118700L;
   /**
    * Status byte values that processOTPWrite treats as a finished run with success (PASS_BIT) or
    * failure (FAIL_BIT); any other value means no result yet.
    */
   private final byte PASS_BIT = (byte) 0xaa;
   private final byte FAIL_BIT = (byte) 0x33;
   /**
    * Held as a field rather than a local because the lambda in getResetVectorAddressForCEC assigns
    * it, and lambdas may only capture effectively final locals; -1 means no translator was found.
    */
   private long resetVectorAddress = -1;
   private IPENotifier ipeNotify = null;
   private final SharedData sharedData;

   public CECOTPSupport(Debugger mdb, Assembly session) {
      this.mdb = mdb;
      this.session = session;
      ipeNotify = IPENotifier.getIPENotifierController();
      sharedData = SharedData.getSingletonObject();
   }

   /**
    * Returns false without touching the target when either the debugger or the session is missing.
    * Otherwise it returns whether the status byte read back as the pass value, or true in the
    * JTAG-disabled case during verification.
    */
   public boolean processCECOTPMemory(boolean isVerifyEnabled) {
      if (mdb == null || session == null) {
         return false;
      }

      return writeMemoryForCECDevice(isVerifyEnabled);
   }

   private long getResetVectorAddressForCEC() {

      // Reset before each lookup so that a value from an earlier call is not returned when the
      // session has no translator.
      resetVectorAddress = -1;
      Optional.ofNullable(session.getLookup().lookup(ITranslator.class)).ifPresent((iTranslator) -> {
         resetVectorAddress = iTranslator.getArmSramResetHandlerAddress();
      });

      return resetVectorAddress;

   }

   private void printUserMessage(final String userMessage) {
      if (sharedData.getUIMode() == false) { // command line mode
         System.out.println("IPE:" + userMessage);
      } else { // GUI mode
         Message msg = new Message();
         msg.setMessageString(userMessage);
         msg.setTextColorForOutputWindow(Color.BLUE);
         // GUI messages are shown in blue and passed on with action code 1.
         ipeNotify.SetMessageObjectNotify(msg, 1);
      }
   }

   private boolean processOTPWrite(Debugger mdb, long statusBitAdress, boolean isVerifyEnabled) {

      boolean status = false;
      boolean isResultFound = false;
      byte statusBitValue = 0;
      int count = 0;
      // At most two polls are made, and each halt-and-read that finds neither status value uses
      // one. Example: reads of 0x00 and then 0xFF end the loop with count 2, and the message
      // reports "ff".
      long retries = 2;

      String actionType = isVerifyEnabled ? "verification" : "programming";

      while (isResultFound == false && count < retries) {
         try {
            // The target is halted before its file registers are read, and the 100 ms pause gives
            // the halt time to take effect.
            mdb.Halt();
            delayMS(100);

            statusBitValue = getValueFromSpecificFileRegistersAddress(statusBitAdress);

            if (Byte.compare(statusBitValue, PASS_BIT) == 0) {
               status = true;
               isResultFound = true;
               printUserMessage("OTP program execution completed and " + actionType + " success.\n");
            } else if (Byte.compare(statusBitValue, FAIL_BIT) == 0) {
               status = false;
               isResultFound = true;
               printUserMessage("OTP program execution completed and " + actionType + " failed.\n");
            }

            // With no result yet, the target is resumed and given another five seconds before the
            // next poll.
            if (isResultFound == false) {
               ++count;
               delayMS(100);
               mdb.Run();
               delayMS(5000);
            }

         } catch (DebugException ex) {
            // A failing halt, read or run also counts as an attempt, so the loop ends after two
            // tries either way.
            ++count;
         }
      }

      if (isResultFound == false) {
         // Reports the last byte seen, which stays 0 if every attempt threw before a read.
         printUserMessage("OTP program execution incompleted, Invalid status bit " + Integer.toHexString(Byte.toUnsignedInt(statusBitValue)) + " found.\n");
      }

      return status;
   }

   private byte getValueFromSpecificFileRegistersAddress(long statusAdress) {
      // -1 (0xFF) is returned when the file-register model or its virtual memory is missing or the
      // read returns nothing, so processOTPWrite treats those cases as no result.
      byte statusValue = -1; // i.e FF
      MemoryModel mmodel = session.getLookup().lookup(FileRegisters.class);
      if (mmodel != null) {
         VirtualMemory mem = mmodel.GetVirtualMemory();
         if (mem != null) {
            byte[] b = new byte[2];
            // Two bytes are refreshed from the target and read, but only the first is used as the
            // status byte.
            mem.RefreshFromTarget(statusAdress, 2l);
            if (mem.Read(statusAdress, 2l, b) > 0L) {
               statusValue = b[0];
            }
         }
      }
      return statusValue;
   }

   private boolean writeMemoryForCECDevice(boolean isVerifyEnabled) {
      boolean didMemoriesWrite = false;
      try {
         Properties props = session.GetToolProperties();
         if (props != null) {
            // For J-Link tools, reset-after-program is switched off and the properties are written
            // back through the assembly factory before Program runs.
            if (session.GetToolName().contains("jlink")) {
               String resetAfterProgram = props.getProperty("programoptions.resetafterprogram", "false");
               if ("true".equals(resetAfterProgram)) {
                  props.put("programoptions.resetafterprogram", "false");
                  SharedData.getSingletonObject().getassemblyFactory().PutProperties(session, "jlink", props);
               }
            }
         }
         mdb.Connect(Debugger.CONNECTION_TYPE.DEBUGGER);
         mdb.Program(Debugger.PROGRAM_OPERATION.AUTO_SELECT);
         long resetVector = getResetVectorAddressForCEC();
         // If no translator gave a reset vector, nothing is run and the method returns false.
         if (resetVector > -1) {
            mdb.SetPC(resetVector);
            mdb.Run();
            // Gives the target code five seconds to run before the first status poll.
            delayMS(5000);
            didMemoriesWrite = processOTPWrite(mdb, STATUS_BIT_ADDRESS, isVerifyEnabled);
            mdb.Disconnect();
         }
      } catch (DebugException ex) {
         // During verification, a failure to connect to the tool hardware is reported as JTAG
         // being disabled and counted as success; any other DebugException returns false.
         if (isVerifyEnabled && ex.toString().contains("Could not connect to tool hardware")) {
            printUserMessage("JTAG Disabled.\n");
            didMemoriesWrite = true;
         }
      }
      return didMemoriesWrite;
   }

   /**
    * Sleeps the current thread; an interruption ends the wait early and is ignored.
    */
   public static void delayMS(int timeDelay) {
      try {
         Thread.sleep(timeDelay);//wait for time milliseconds
      } catch (InterruptedException iex) {
      }
   }
}
