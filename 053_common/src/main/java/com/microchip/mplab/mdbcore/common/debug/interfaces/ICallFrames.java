/*
 * Defines the call-frame contract that debugger back ends use to unwind a stopped target: status
 * enums, per-architecture frame records, and one GetCallFrame overload per record type.
 * DWARFCallFrameInfo serves PIC32 (MIPS) and 32-bit ARM parts. Its core registers live in an array
 * indexed through a register-name-to-index map given at construction. For ARM Cortex, the link
 * register value selects the stack pointer (MSP or PSP), and a matching return code lazily
 * allocates a small exception-stack buffer whose stacked words
 * restoreARMExceptionStackCoreRegisters copies back into the core registers. The dsPIC and AVR
 * records are plain holders with zero-filled register arrays and no behaviour of their own.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonDebugException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.memory.MemoryModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public interface ICallFrames 
	{	  	
        /**
         * Outcome codes for call-frame parsing, each with a fixed integer. get maps an integer
         * back to its constant.
         */
        public enum eCFStatus 
          {
          eSUCCESS(0),
          eFAILED(1),
          eINVALID_PC(2),
          eDEFAULT_EXCEPTION(3),
          eUSER_DEFINED_EXCEPTION(4),
          eEXCEPTION_OTHER(5),
          eEXCEPTION_SIGNAL(6),
          /**
           * This value jumps from 6 to 128, so lookup goes through the map rather than ordinal().
           * get(128) returns this constant, while get(7) finds no entry.
           */
          eFAILURE_CONDITION_HANDLED(128),
          ;

          /**
           * Enum static fields are initialised only after every constant is built, so the map is
           * filled in the static block below and not in the constructor.
           */
          private static final java.util.HashMap<Integer, eCFStatus> hashmap = new java.util.HashMap<>(); 

          static 
            {
            for (eCFStatus elem : ICallFrames.eCFStatus.values())
              {
              // Each constant's value is distinct, so no entry overwrites another. A repeated
              // value would leave only the last constant with that number reachable.
              hashmap.put(elem.value, elem);
              }
            }
          
          /**
           * Looks up the enum constant for a numeric value.
           * 
           * @param val
           * @return      Enum
           */
          public static eCFStatus get(int val)
            {
            // HashMap.get yields null for an unmatched integer, so callers must handle null, for
            // example from get(99).
            return hashmap.get(val);
            }
          
          private final int value;
          
          eCFStatus(int eValue)
          	{
            value          = eValue;      
          	}
            
          public int value()
            { 
            return value;
            }          
          };	
	
        /**
         * Client-side state with its own numbering: eFAILURE_CONDITION_HANDLED is 1 here but 128
         * in eCFStatus. A stored integer must be decoded through the enum that produced it.
         */
        public enum eCFClientState 
          {
          eNormal(0),
          eFAILURE_CONDITION_HANDLED(1),
          ;

          private static final java.util.HashMap<Integer, eCFClientState> hashmap = new java.util.HashMap<>(); 

          static 
            {
            for (eCFClientState elem : ICallFrames.eCFClientState.values())
              {
              hashmap.put(elem.value, elem);
              }
            }
          
          /**
           * Looks up the enum constant for a numeric value.
           * 
           * @param val
           * @return      Enum
           */
          public static eCFClientState get(int val)
            {
            // Returns null for any integer other than 0 or 1.
            return hashmap.get(val);
            }
          
          private final int value;
          
          eCFClientState(int eValue)
          	{
            value          = eValue;      
          	}
            
          public int value()
            { 
            return value;
            }          
          };        
        
      /**
       * Bit masks for the PIC32 CP0 Status register, plus the test that reads them.
       */
      interface MIPS 
      {
      // for PIC32 CP0 Status register, Error Level/Exception Level
        public static final long MIPS_CP0_STATUS_EXL = 0x00000002L;
        /**
         * ERL is bit 2 (0x4). isMIPSExceptionStatus as implemented tests only EXL (0x2).
         */
        public static final long MIPS_CP0_STATUS_ERL = 0x00000004L;
      /**
        * Returns true if Exception Level bit is set in the CP0 Status register  
        * 
        * @return             true if the Exception Level bit is set      
        */
        public boolean isMIPSExceptionStatus();
      } 
        
      
      /**
       * ARM Cortex-M constants: special link-register return codes, IPSR exception numbers, and
       * word indices into the exception-stack buffer.
       */
      interface ARMCortex
        {        
        /**
         * These are int constants, while the register array holds Long. Callers compare against
         * Long.intValue(), so a stored 0xFFFFFFF1L truncates to int 0xFFFFFFF1 (-15) and matches.
         */
        public static final int RETURN_TO_HANDLER_MSP_1 	= 0xfffffff1;	// Interrupt - Return to Handler Mode (MSP stack)
        public static final int RETURN_TO_THREAD_MSP_5 	    = 0xfffffff5;	// Interrupt - Return to Thread Mode  (MSP stack)   
        public static final int RETURN_TO_THREAD_MSP_9 	    = 0xfffffff9;	// Interrupt - Return to Thread Mode  (MSP stack)   
        public static final int RETURN_TO_THREAD_MSP_D 	    = 0xfffffffd;	// Interrupt - Return to Thread Mode  (PSP stack)   
        public static final int RETURN_TO_HANDLER_MSP_FP_ACTIVE_E1 	    = 0xFFFFFFE1;	// Interrupt - Return to Handler Mode  (Floating-point active)  
        public static final int RETURN_TO_THREAD_MSP_FP_ACTIVE_E5 	    = 0xFFFFFFE5;   // Interrupt - Return to Thread Mode   (MSP stack, Floating-point active)   
        public static final int RETURN_TO_THREAD_PSP_FP_ACTIVE_E9 	    = 0xFFFFFFE9;   // Interrupt - Return to Thread Mode   (MSP stack, Floating-point active)
        public static final int RETURN_TO_THREAD_PSP_FP_ACTIVE_ED 	    = 0xFFFFFFED;	// Interrupt - Return to Thread Mode  (PSP stack)   
        /**
         * (1 << 9) - 1 = 0x1FF, which keeps the low nine bits of the PSR where the exception
         * number sits. For example, psr 0x21000003 masks to 3.
         */
        public static final long IPRMask = (1L << 9) - 1L;
        public static final int ARM_CORTEX_IPSR_HARD_FAULT = 3;
        public static final int ARM_CORTEX_IPSR_MEM_MGMT_FAULT   = 4; // MPU fault
        public static final int ARM_CORTEX_IPSR_BUS_FAULT   = 5;
        public static final int ARM_CORTEX_IPSR_USAGE_FAULT   = 6;
        public static final int ARM_CORTEX_IPSR_SVCALL_FAULT   = 11;  // Supervisor Call
        public static final int ARM_CORTEX_IPSR_PENDSV_FAULT   = 14;
        public static final int ARM_CORTEX_IPSR_SYSTICK_FAULT   = 15;
        /**
         * Offsets are element indices into alCortexMxArmExceptionStack, not byte offsets: R0-R3 at
         * 0-3, R12 at 4, LR at 5, PC at 6, xPSR at 7.
         */
        public static final int ARM_CORTEX_EXC_STACK_R0_REG_OFFSET     = 0x00000000;
        public static final int ARM_CORTEX_EXC_STACK_R1_REG_OFFSET     = 0x00000001;
        public static final int ARM_CORTEX_EXC_STACK_R2_REG_OFFSET     = 0x00000002;
        public static final int ARM_CORTEX_EXC_STACK_R3_REG_OFFSET     = 0x00000003;
        public static final int ARM_CORTEX_EXC_STACK_R12_REG_OFFSET    = 0x00000004;
        public static final int ARM_CORTEX_EXC_STACK_LINK_REG_OFFSET   = 0x00000005;
        public static final int ARM_CORTEX_EXC_STACK_ERR_PC_OFFSET     = 0x00000006;
        public static final int ARM_CORTEX_EXC_STACK_XPSR_OFFSET       = 0x00000007;
        /**
         * Evaluates to 8, the slot just past the stacked xPSR. The restore step copies this slot
         * into both SP and R7.
         */
        public static final int ARM_CORTEX_EXC_STACK_TOP_OF_STACK_OFFSET = ARM_CORTEX_EXC_STACK_XPSR_OFFSET + 1;
        /**
         * Also 8. The signal-return tests allocate SIZE + 1 = 9 elements, so indices 0 through 8
         * exist.
         */
        public static final int ARM_CORTEX_EXC_STACK_SIZE              = ARM_CORTEX_EXC_STACK_TOP_OF_STACK_OFFSET;
        /**
         * SIZE + 1 = 9, so S0 follows the top-of-stack slot. The chain gives S15 = 24, FPSCR = 25
         * and the reserve/align slot = 26.
         */
        public static final int ARM_CORTEX_EXC_STACK_S0_REG_OFFSET     = ARM_CORTEX_EXC_STACK_SIZE + 1;
        public static final int ARM_CORTEX_EXC_STACK_S1_REG_OFFSET     = ARM_CORTEX_EXC_STACK_S0_REG_OFFSET + 1;
        public static final int ARM_CORTEX_EXC_STACK_S2_REG_OFFSET     = ARM_CORTEX_EXC_STACK_S1_REG_OFFSET + 1;
        public static final int ARM_CORTEX_EXC_STACK_S3_REG_OFFSET     = ARM_CORTEX_EXC_STACK_S2_REG_OFFSET + 1;
        public static final int ARM_CORTEX_EXC_STACK_S4_REG_OFFSET     = ARM_CORTEX_EXC_STACK_S3_REG_OFFSET + 1;
        public static final int ARM_CORTEX_EXC_STACK_S5_REG_OFFSET     = ARM_CORTEX_EXC_STACK_S4_REG_OFFSET + 1;
        public static final int ARM_CORTEX_EXC_STACK_S6_REG_OFFSET     = ARM_CORTEX_EXC_STACK_S5_REG_OFFSET + 1;
        public static final int ARM_CORTEX_EXC_STACK_S7_REG_OFFSET     = ARM_CORTEX_EXC_STACK_S6_REG_OFFSET + 1;
        public static final int ARM_CORTEX_EXC_STACK_S8_REG_OFFSET     = ARM_CORTEX_EXC_STACK_S7_REG_OFFSET + 1;
        public static final int ARM_CORTEX_EXC_STACK_S9_REG_OFFSET     = ARM_CORTEX_EXC_STACK_S8_REG_OFFSET + 1;
        public static final int ARM_CORTEX_EXC_STACK_S10_REG_OFFSET    = ARM_CORTEX_EXC_STACK_S9_REG_OFFSET + 1;
        public static final int ARM_CORTEX_EXC_STACK_S11_REG_OFFSET    = ARM_CORTEX_EXC_STACK_S10_REG_OFFSET + 1;
        public static final int ARM_CORTEX_EXC_STACK_S12_REG_OFFSET    = ARM_CORTEX_EXC_STACK_S11_REG_OFFSET + 1;
        public static final int ARM_CORTEX_EXC_STACK_S13_REG_OFFSET    = ARM_CORTEX_EXC_STACK_S12_REG_OFFSET + 1;
        public static final int ARM_CORTEX_EXC_STACK_S14_REG_OFFSET    = ARM_CORTEX_EXC_STACK_S13_REG_OFFSET + 1;
        public static final int ARM_CORTEX_EXC_STACK_S15_REG_OFFSET    = ARM_CORTEX_EXC_STACK_S14_REG_OFFSET + 1;
        public static final int ARM_CORTEX_EXC_STACK_FPSCR_REG_OFFSET     = ARM_CORTEX_EXC_STACK_S15_REG_OFFSET + 1;
        public static final int ARM_CORTEX_EXC_STACK_RESERVE_ALIGN_OFFSET     = ARM_CORTEX_EXC_STACK_FPSCR_REG_OFFSET + 1;        
        /**
         * Equals 26, the reserve/align index, so FPU data occupies indices 0 through 25.
         */
        public static final int ARM_CORTEX_FPU_EXC_STACK_SIZE         = ARM_CORTEX_EXC_STACK_RESERVE_ALIGN_OFFSET;   
        
      /**
        * Returns true if a fault handler return address code is set in the Link register  
        * 
        * @return             if true Link register value has return from signal handler indication, false if not     
        */
        public boolean isARMCortexSignalHandlerReturn();        

       /**
        * Returns true if a thread mode return address code is set in the Link register  
        * 
        * @return             if true Link register value has return to thread mode indication, false if not     
        */
        public boolean isARMCortexSignalThreadReturn();        
        
      /**
        * Returns true if the IPSR field of the PSR register holds a hard, memory management, bus or usage fault  
        * 
        * @return             true if a fault is active      
        */
        public boolean isARMCortexHardFaultStatus();

      /**
        * Restores the core registers stored in the DWARFCallFrameInfo object from the saved exception stack ... */
        public boolean restoreARMExceptionStackCoreRegisters();
        
      /**
        * Returns hard fault index IPSR field value for: 
        * 
        * 3: Hard Fault, 4: Memory Management Fault, 5: Bus Fault, 6: Usage Fault  
        * 
        * @return             IPSR exception number      
        */
        public int getARMCortexHardFaultType() throws MDBCommonDebugException;        
        
      /**
        * Returns PC execution address where exception occurred  
        * 
        * @return             Exception error PC address      
        */
        public long getARMCortexExceptionPCAddress();

      /**
        * Returns link register stack value where exception occurred  
        * 
        * @return             Exception Link Register (LR) Value      
        */
        public long getARMCortexExceptionLinkRegAddress();

      /**
        * Returns the stack pointer (MSP or PSP) address where exception occurred to be used to do stack frame core registers restore  
        * 
        * @return             Exception stack pointer address      
        */
        public long getARMCortexExceptionStackPointer();
      /**
        * Returns true if architecture contains a specified core memory mapped register. 
        * 
        * @return             boolean     
        */     
        public boolean hasARMCortexNMMR(String regName);

        }
        
      /**
       * Public mutable register snapshots shared by the frame records. psr feeds the ARM fault
       * checks and CP0Status feeds the MIPS check. The stack-pointer selection reads MSP and PSP
       * from the core register array through the remap, not from the msp and psp fields.
       */
      public abstract static class ArchitectureBase
        implements  ARMCortex, MIPS      
        {
        public long fp 		= 0;
        public long CP0Status 	= 0;
        public long CP0EPC 	= 0;
        public long msp 	= 0;
        public long psp 	= 0;
        /**
         * Only its low nine bits (IPRMask) are read, by isARMCortexHardFaultStatus and
         * getARMCortexHardFaultType.
         */
        public long psr 	= 0;
        public long control 	= 0;
        /**
         * Stays null until a signal-return test matches and allocates nine zero-filled slots. Code
         * that reads .length on it needs it non-null.
         */
        public Long alCortexMxArmExceptionStack[] = null;
        public long  cpsr = 0; // ARM register
        public long  spsr = 0; // ARM register
        /**
         * Maps register names to indices in alCoreRegs. The shown methods look up LR, PSR, SP,
         * MSP, PSP, R0-R3, R7, R12, S0-S15 and FPSCR. A missing name gives null, which throws
         * NullPointerException when unboxed as an array index.
         */
        public java.util.HashMap<String, Integer> armCoreDebugRemapList;
       }

      /**
       * As a member of an interface this class is implicitly static. It implements both the MIPS
       * and ARM tests, and each test first checks deviceFamily.
       */
      public class DWARFCallFrameInfo
          extends ArchitectureBase
          {
          /**
           * Sets the family, allocates numRegs zeroed core-register slots, and copies the remap if
           * one is given.
           */
          public DWARFCallFrameInfo(int numRegs, FamilyDefinitions.Family family, Map<String,Integer> coreRegisterIndexRemaps)
              {
              deviceFamily = family;
              // Every slot is filled with 0 so that unboxing a register that has not been loaded
              // yields 0 instead of throwing.
              alCoreRegs = (Long[]) java.lang.reflect.Array.newInstance(Long.class, numRegs);
              for (int i = 0; i < numRegs; i++)
                  {
                  alCoreRegs[i] = new Long(0);
                  }
              // With a null remap, armCoreDebugRemapList stays null. The ARM methods that index
              // through it then throw NullPointerException, while hasARMCortexNMMR returns false.
              Optional.ofNullable(coreRegisterIndexRemaps).ifPresent(regMap -> {
                  // In a fresh object the base-class field has no initializer and is still null,
                  // so the copying branch runs. new HashMap(regMap) takes a snapshot, so later
                  // edits to the caller's map are not seen.
                  if(Optional.ofNullable(this.armCoreDebugRemapList).isPresent()) {
                      this.armCoreDebugRemapList.clear();
                      this.armCoreDebugRemapList.putAll(regMap);
                  } else {
                      this.armCoreDebugRemapList = new HashMap<>(regMap);
                  }
              });
              }
          /**
           * Field initializers run before the constructor body, so this UNKNOWN default is
           * replaced by the constructor argument. A null argument leaves a null family, which each
           * test logs separately.
           */
          public FamilyDefinitions.Family deviceFamily = FamilyDefinitions.Family.UNKNOWN;
          public Long alCoreRegs[] = null;
          public long sp     = 0;
          public boolean stackRefreshed = false;
          /**
           * Has no default here, unlike the dsPIC and AVR records, so it reads null until
           * assigned.
           */
          public eCFStatus status;
          public long lCFA   = 0;                    // Frame base (CFA) 
          public long lCFA_regIndex   = 0;           // Frame base register index  
          public long lCFA_regOffset   = 0;          // Frame base register offset  
          /**
           * When a signal-return test matches, it receives the full Long LR value. Otherwise it
           * keeps its previous value.
           */
          public long exc_signalValue =0; //Exception signal Value after break from ISR
          /**
           * When true, the restore step also copies S0-S15 and FPSCR from offsets 9 through 25.
           */
          public boolean fpuEnabledException = false;
        /**Returns true if the device is PIC32 and the Exception Level bit is set in the CP0 Status register.
        * 
        * 
        */
        @Override
        public boolean isMIPSExceptionStatus()
            {
            // A null family is logged here and the method falls to the final return false.
            if (null == this.deviceFamily)
                {
                  String msg = String.format("DWARFCallFrameInfo::isExceptionStatus() - No device Family detected!, Expecting %s"  + ",  Make sure to initialize DWARFCallFrameInfo object using Translator::updateMIPSCallStack() method...", FamilyDefinitions.Family.PIC32.toString());
                  MDBCommonExceptionTrapLogger.LogException(msg,  java.util.logging.Level.ALL);  
                }
            else  
                  switch(this.deviceFamily)
                  {
                    case PIC32:
                    // Tests only EXL. CP0Status 0x3 gives 0x3 & 0x2 = 2, so the result is true.
                    // CP0Status 0x4 (ERL only) gives false.
                    return ((this.CP0Status & MIPS_CP0_STATUS_EXL) != 0);  
                    case UNKNOWN:                    
                      // msg is declared in this case, yet the default branch can assign it,
                      // because the whole switch body is one scope.
                      String msg = String.format("DWARFCallFrameInfo::isExceptionStatus() - No device Family detected!, Expecting %s"  + ",  Make sure to initialize DWARFCallFrameInfo object using Translator::updateMIPSCallStack() method...", FamilyDefinitions.Family.PIC32.toString());
                      MDBCommonExceptionTrapLogger.LogException(msg,  java.util.logging.Level.ALL);  
                    break;
                    default:
                    msg = String.format("DWARFCallFrameInfo::isExceptionStatus() - Wrong device Family! Detected: %s, Expecting %s"  + " ...", this.deviceFamily.toString(), FamilyDefinitions.Family.PIC32.toString());
                    MDBCommonExceptionTrapLogger.LogException(msg,  java.util.logging.Level.ALL);  
                  break;   
                  }
              // Every path other than the PIC32 case ends here, logging first unless the family
              // was PIC32.
              return false;
            }
        
      /**
        * Returns true if the link register was loaded with a special return address that is code indicating a fault handler return code is set in the Link register indicating a return from signal handler.   
        * 
        * @return             if true Link register value has return from signal handler indication, false if not     
        */
        @Override
        public boolean isARMCortexSignalHandlerReturn()
            {
            boolean result = true;
            // Looks up LR through the remap and keeps its low 32 bits, so a 64-bit Long holding
            // 0xFFFFFFF1 matches the int constant.
            switch(this.alCoreRegs[this.armCoreDebugRemapList.get("LR")].intValue())
                {
                case RETURN_TO_HANDLER_MSP_FP_ACTIVE_E1:
                case RETURN_TO_HANDLER_MSP_1:
                // 0xFFFFFFF9 belongs to this handler group. The thread-return test does not list
                // it and returns false for it.
                case RETURN_TO_THREAD_MSP_9:
                exc_signalValue= this.alCoreRegs[this.armCoreDebugRemapList.get("LR")];
                break;
                default:
                result = false;
                break;
                }  
            // Allocation happens once. Later matches keep the existing buffer and its contents.
            if(result && this.alCortexMxArmExceptionStack == null)
                {
                // Nine slots (SIZE + 1) cover offsets 0 through 8, the basic frame plus
                // top-of-stack, but not the FPU offsets from 9 up.
                alCortexMxArmExceptionStack = (Long[]) java.lang.reflect.Array.newInstance(Long.class, ARM_CORTEX_EXC_STACK_SIZE + 1);
                for (int i = 0; i < alCortexMxArmExceptionStack.length; i++)
                    {
                    alCortexMxArmExceptionStack[i] = new Long(0);
                    } 
               }
            return result;
            }

/**
        * Returns true if the link register was loaded with a special return address that is a code indicating a return to thread mode.
        * 
        * @return             if true Link register value has return to thread mode indication, false if not
        */
       @Override
       public boolean isARMCortexSignalThreadReturn()
           {
           boolean result = true;
           // Same LR lookup and truncation as the handler test, with a disjoint set of codes.
           switch(this.alCoreRegs[this.armCoreDebugRemapList.get("LR")].intValue())
               {
                case RETURN_TO_THREAD_PSP_FP_ACTIVE_E9:
                case RETURN_TO_THREAD_MSP_5:
                case RETURN_TO_THREAD_MSP_FP_ACTIVE_E5:
                case RETURN_TO_THREAD_PSP_FP_ACTIVE_ED:
                // Together with the handler test, this covers all eight return codes. 0xFFFFFFF9
                // is the only one of them without "HANDLER" in its name that the handler test
                // claims.
                case RETURN_TO_THREAD_MSP_D:
                exc_signalValue= this.alCoreRegs[this.armCoreDebugRemapList.get("LR")];
                break;
                default:
                result = false;
                break;
               }
           // Either test may create the buffer, whichever matches first. Both create it with the
           // same nine-slot size.
           if(result && this.alCortexMxArmExceptionStack == null)
               {
               alCortexMxArmExceptionStack = (Long[]) java.lang.reflect.Array.newInstance(Long.class, ARM_CORTEX_EXC_STACK_SIZE + 1);
               for (int i = 0; i < alCortexMxArmExceptionStack.length; i++)
                   {
                   alCortexMxArmExceptionStack[i] = new Long(0);
                   }
               }
           return result;
           }

      @Override
      public boolean isARMCortexHardFaultStatus()
            {
            // Same family gate as the MIPS test, expecting ARM32BIT instead.
            if (null == this.deviceFamily)
                {
                  String msg = String.format("DWARFCallFrameInfo::isExceptionStatus() - No device Family detected!, Expecting %s"  + ",  Make sure to initialize DWARFCallFrameInfo object using Translator::updateARM32bitCallStack() method...", FamilyDefinitions.Family.ARM32BIT.toString());
                  MDBCommonExceptionTrapLogger.LogException(msg,  java.util.logging.Level.ALL);  
                }
            else  
                switch(this.deviceFamily)
                  {

                  case ARM32BIT:
                  // Masks psr to the exception number. psr 0x01000005 gives 5 (bus fault), so the
                  // result is true. psr 0x0000000B gives 11 (SVCall), so the result is false.
                  switch((int) (this.psr & IPRMask))
                    {
                    case ARM_CORTEX_IPSR_HARD_FAULT:          // Hard Fault
                    case ARM_CORTEX_IPSR_MEM_MGMT_FAULT:      // MPU fault
                    case ARM_CORTEX_IPSR_BUS_FAULT:
                    case ARM_CORTEX_IPSR_USAGE_FAULT:
                    return true;
                    default:
                    break;
                    }

                  // Leaves the outer switch for a non-fault exception number, so the result is
                  // false.
                  break;  
                  case UNKNOWN:                    
                    String msg = String.format("DWARFCallFrameInfo::isExceptionStatus() - No device Family detected!, Expecting %s"  + ",  Make sure to initialize DWARFCallFrameInfo object using Translator::updateARM32bitCallStack() method...", FamilyDefinitions.Family.ARM32BIT.toString());
                    MDBCommonExceptionTrapLogger.LogException(msg,  java.util.logging.Level.ALL);  
                  break;
                  default:
                    msg = String.format("DWARFCallFrameInfo::isExceptionStatus() - Wrong device Family! Detected: %s, Expecting %s"  + " ...", this.deviceFamily.toString(), FamilyDefinitions.Family.ARM32BIT.toString());
                    MDBCommonExceptionTrapLogger.LogException(msg,  java.util.logging.Level.ALL);  
                  break;   
                  }
              return false;
            }
      
      /**
        * Restores the core registers from the saved exception stack if a fault or exception return is detected  
        * 
        * @return             if true stack core registers updated successfully  
        */
        @Override
        public boolean restoreARMExceptionStackCoreRegisters()
            {
            boolean ret = false;
            try
                {
                // Short-circuit order matters. If the hard-fault test succeeds, the return-code
                // tests, which allocate the buffer, are skipped. A still-null buffer then throws
                // at .length, and the outer catch logs it and returns false.
                if ((this.isARMCortexHardFaultStatus() || this.isARMCortexSignalHandlerReturn() || this.isARMCortexSignalThreadReturn())
                    && this.alCoreRegs.length != 0
                    && this.alCortexMxArmExceptionStack.length != 0)
                    {
                    try
                        {                                                                     
                        // Writes the basic frame back: xPSR from slot 7, SP from slot 8, LR from
                        // 5, R0-R3 from 0-3 and R12 from 4. The stacked PC at slot 6 is not copied
                        // here; it is read through getARMCortexExceptionPCAddress.
                        this.alCoreRegs[this.armCoreDebugRemapList.get("PSR")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_XPSR_OFFSET];  // xpsr
                        this.alCoreRegs[this.armCoreDebugRemapList.get("SP")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_TOP_OF_STACK_OFFSET];  // sp
                        this.alCoreRegs[this.armCoreDebugRemapList.get("LR")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_LINK_REG_OFFSET];  // lr
                        this.alCoreRegs[this.armCoreDebugRemapList.get("R0")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_R0_REG_OFFSET];
                        this.alCoreRegs[this.armCoreDebugRemapList.get("R1")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_R1_REG_OFFSET];
                        this.alCoreRegs[this.armCoreDebugRemapList.get("R2")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_R2_REG_OFFSET];
                        this.alCoreRegs[this.armCoreDebugRemapList.get("R3")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_R3_REG_OFFSET];
                        this.alCoreRegs[this.armCoreDebugRemapList.get("R12")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_R12_REG_OFFSET];
                        // FPU slots start at index 9. A buffer created by the signal-return tests
                        // has only nine elements, so these reads fall outside it.
                        if(this.fpuEnabledException)
                          {
                          this.alCoreRegs[this.armCoreDebugRemapList.get("S0")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_S0_REG_OFFSET];
                          this.alCoreRegs[this.armCoreDebugRemapList.get("S1")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_S1_REG_OFFSET];
                          this.alCoreRegs[this.armCoreDebugRemapList.get("S2")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_S2_REG_OFFSET];
                          this.alCoreRegs[this.armCoreDebugRemapList.get("S3")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_S3_REG_OFFSET];
                          this.alCoreRegs[this.armCoreDebugRemapList.get("S4")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_S4_REG_OFFSET];
                          this.alCoreRegs[this.armCoreDebugRemapList.get("S5")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_S5_REG_OFFSET];
                          this.alCoreRegs[this.armCoreDebugRemapList.get("S6")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_S6_REG_OFFSET];
                          this.alCoreRegs[this.armCoreDebugRemapList.get("S7")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_S7_REG_OFFSET];
                          this.alCoreRegs[this.armCoreDebugRemapList.get("S8")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_S8_REG_OFFSET];
                          this.alCoreRegs[this.armCoreDebugRemapList.get("S9")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_S9_REG_OFFSET];
                          this.alCoreRegs[this.armCoreDebugRemapList.get("S10")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_S10_REG_OFFSET];
                          this.alCoreRegs[this.armCoreDebugRemapList.get("S11")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_S11_REG_OFFSET];
                          this.alCoreRegs[this.armCoreDebugRemapList.get("S12")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_S12_REG_OFFSET];
                          this.alCoreRegs[this.armCoreDebugRemapList.get("S13")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_S13_REG_OFFSET];
                          this.alCoreRegs[this.armCoreDebugRemapList.get("S14")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_S14_REG_OFFSET];
                          this.alCoreRegs[this.armCoreDebugRemapList.get("S15")] = this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_S15_REG_OFFSET];
                          this.alCoreRegs[this.armCoreDebugRemapList.get("FPSCR")]= this.alCortexMxArmExceptionStack[ARMCortex.ARM_CORTEX_EXC_STACK_FPSCR_REG_OFFSET];
                          }
                        }
                    catch (java.lang.ArrayIndexOutOfBoundsException ex)
                        {
                        // An out-of-range slot is logged and execution continues. Registers
                        // already written in this block stay written, and the R7 copy and the true
                        // result still follow.
                        MDBCommonExceptionTrapLogger.LogException(ex, java.util.logging.Level.ALL);
                        }

                    // This copy sits outside the inner try, so it runs even after an FPU index
                    // error. R7 ends up equal to SP, both taken from slot 8.
                    this.alCoreRegs[this.armCoreDebugRemapList.get("R7")] = this.alCortexMxArmExceptionStack[ARM_CORTEX_EXC_STACK_TOP_OF_STACK_OFFSET];
                    ret = true;                   

                    }

                }
            catch (Exception ex)
                {
                // Catches, for example, a NullPointerException from a remap name that is absent or
                // a null buffer. Writes made before the failure remain and the method returns
                // false.
                MDBCommonExceptionTrapLogger.LogException("DWARFCallFrameInfo::restoreARMException0StackCoreRegisters() - Error!", ex, java.util.logging.Level.ALL);
                }
            return ret;
            }
        
      /**
        * Returns the stack pointer (MSP or PSP) address where exception occurred to be used to do stack frame core registers restore  
        * 
        * @return             Exception stack pointer address      
        */
        @Override
        public long getARMCortexExceptionStackPointer()
            {
 
            // sp is a field. When none of the three tests match, it is not reassigned and the
            // method returns whatever value it already held, clamped below at 0.
            if (this.isARMCortexHardFaultStatus() || this.isARMCortexSignalHandlerReturn() || this.isARMCortexSignalThreadReturn())
                {
                try
                    {
                    // The LR return code chooses which stack pointer held the exception frame.
                    switch(this.alCoreRegs[this.armCoreDebugRemapList.get("LR")].intValue())
                        {
                        // Interrupt returns with MSP active
                        case RETURN_TO_HANDLER_MSP_FP_ACTIVE_E1:
                        case RETURN_TO_HANDLER_MSP_1 :
                        case RETURN_TO_THREAD_MSP_FP_ACTIVE_E5:
                        case RETURN_TO_THREAD_MSP_5:
                        case RETURN_TO_THREAD_MSP_9:
                        // 0xFFFFFFE9 is grouped with the MSP codes here.
                        case RETURN_TO_THREAD_PSP_FP_ACTIVE_E9:
                        this.sp = (long) this.alCoreRegs[this.armCoreDebugRemapList.get("MSP")];
                        break;
                        //Interrupt Returns with PSP active
                        case RETURN_TO_THREAD_PSP_FP_ACTIVE_ED:
                        case RETURN_TO_THREAD_MSP_D:
                        // Example: LR 0xFFFFFFFD and PSP 0x20001F00 give sp = 0x20001F00.
                        this.sp = (long) this.alCoreRegs[this.armCoreDebugRemapList.get("PSP")];
                        break;
                        default:
                        // Reached when a fault is active but LR holds none of the listed codes.
                        // MSP is used then.
                        this.sp = (long) this.alCoreRegs[this.armCoreDebugRemapList.get("MSP")];
                        break;
                        
                        }

                    // Only logs. The value is left for the clamp in the return statement.
                    if (this.sp <= 0)
                        {
                        MDBCommonExceptionTrapLogger.LogException("DWARFCallFrameInfo::getARMCortexExceptionStackPointer() - Value at Process Stack Pointer (PSP) register location == 0!", java.util.logging.Level.ALL);
                        }

                    }
                catch (NullPointerException | java.lang.ArrayIndexOutOfBoundsException ex)
                    {
                    MDBCommonExceptionTrapLogger.LogException("DWARFCallFrameInfo::getARMCortexExceptionStackPointer() - Exception error:", ex, java.util.logging.Level.ALL);
                    }

                }
            // Non-positive values come back as 0.
            return this.sp > 0 ? this.sp : 0;
            }                      

      /**
        * Returns PC execution address where exception occurred  
        * 
        * @return             Exception error PC address      
        */
        @Override      
        public long getARMCortexExceptionPCAddress()
            {
            long retAddr = 0;
            // The length check guards a short buffer only. A null buffer throws
            // NullPointerException out of this method, so one of the signal-return tests must have
            // run first.
            if (alCortexMxArmExceptionStack.length > ARM_CORTEX_EXC_STACK_ERR_PC_OFFSET)
                {
                // Slot 6 holds the stacked PC.
                retAddr = alCortexMxArmExceptionStack[ARM_CORTEX_EXC_STACK_ERR_PC_OFFSET];
                }
            else
                {
                MDBCommonExceptionTrapLogger.LogException(new Exception("Error! Exception Stack buffer size less than error PC address index!"), java.util.logging.Level.ALL);
                }

            return  retAddr != 0 ? retAddr : 0;
            }
      
          /**
        * Returns link register stack value where exception occurred  
        * 
        * @return             Exception Link Register (LR) Value      
        */
        @Override      
        public long getARMCortexExceptionLinkRegAddress()
            {
            long retAddr = 0;
            // Same precondition as the PC read: the buffer must already exist.
            if (alCortexMxArmExceptionStack.length > ARM_CORTEX_EXC_STACK_LINK_REG_OFFSET)
                {
                // Slot 5 holds the stacked LR.
                retAddr = alCortexMxArmExceptionStack[ARM_CORTEX_EXC_STACK_LINK_REG_OFFSET];
                }
            else
                {
                MDBCommonExceptionTrapLogger.LogException(new Exception("Error! Exception Stack buffer size less than Link Register address index!"), java.util.logging.Level.ALL);
                }

            return  retAddr != 0 ? retAddr : 0;
            }

       /**
         * Returns hard fault index IPSR field value for: 
         * 
         * 3: Hard Fault, 4: Memory Management Fault, 5: Bus Fault, 6: Usage Fault  
         * 
         * @return             IPSR exception number      
         */
         @Override      
         public int getARMCortexHardFaultType() throws MDBCommonDebugException
             {
             if (null == this.deviceFamily)
                 {
                   String msg = String.format("DWARFCallFrameInfo::getARMCortexHardFaultType() - No device Family detected!, Expecting %s"  + ",  Make sure to initialize DWARFCallFrameInfo object using Translator::updateARM32bitCallStack() method...", FamilyDefinitions.Family.ARM32BIT.toString());
                   MDBCommonExceptionTrapLogger.LogException(msg,  java.util.logging.Level.ALL);  
                 }
             else  
                   switch(this.deviceFamily)
                   {
                     case ARM32BIT:
                     // Each branch of this inner switch returns, so control never falls into the
                     // UNKNOWN case.
                     switch((int) (this.psr & IPRMask))
                       {
                       case ARM_CORTEX_IPSR_HARD_FAULT:            return ARM_CORTEX_IPSR_HARD_FAULT;   // Hard Fault
                       case ARM_CORTEX_IPSR_MEM_MGMT_FAULT:        return ARM_CORTEX_IPSR_MEM_MGMT_FAULT; // MPU fault
                       case ARM_CORTEX_IPSR_BUS_FAULT:             return ARM_CORTEX_IPSR_BUS_FAULT;
                       case ARM_CORTEX_IPSR_USAGE_FAULT:           return ARM_CORTEX_IPSR_USAGE_FAULT;
                       default: 
                         String msg = String.format("DWARFCallFrameInfo::getARMCortexHardFaultType() - No hard fault detected!");
                         MDBCommonExceptionTrapLogger.LogException(msg,  java.util.logging.Level.ALL);  
                         // Non-fault numbers are still returned after logging. psr 0x0000000F
                         // returns 15 (SysTick).
                         return (int) (this.psr & IPRMask);   
                       }
                     case UNKNOWN:                    
                       String msg = String.format("DWARFCallFrameInfo::getARMCortexHardFaultType() - No device Family detected!, Expecting %s"  + ",  Make sure to initialize DWARFCallFrameInfo object using Translator::updateARM32bitCallStack() method...", FamilyDefinitions.Family.ARM32BIT.toString());
                       MDBCommonExceptionTrapLogger.LogException(msg,  java.util.logging.Level.ALL);  
                     break;
                     default:
                       msg = String.format("DWARFCallFrameInfo::getARMCortexHardFaultType() - Wrong device Family! Detected: %s, Expecting %s"  + " ...", this.deviceFamily.toString(), FamilyDefinitions.Family.ARM32BIT.toString());
                       MDBCommonExceptionTrapLogger.LogException(msg,  java.util.logging.Level.ALL);  
                     break;   
                     }
                 // Other families, and a null family, log and yield 0, which is not a fault
                 // number.
                 return 0;
             }
         
         /**
          * Returns true if a core register exists in the remap list. 
          * 
          * @return             true if the register is in the remap list      
          */         
         @Override      
         public boolean hasARMCortexNMMR(String regName)
             {
             // A null remap yields false. Otherwise the result is true exactly when the name maps
             // to a non-null index.
             if(Optional.ofNullable(this.armCoreDebugRemapList).isPresent()) 
               return (this.armCoreDebugRemapList.get(regName) != null) ? true: false;
             return false;
             }                  
          }
     
      /**
       * Register record for dsPIC parts: a zero-filled register array plus frame and stack
       * pointers. It holds no behaviour of its own.
       */
      public static class DWARFCallFrameInfoDSPIC
          {

          public DWARFCallFrameInfoDSPIC(int numRegs)
              {
              alRegs = (Long[]) java.lang.reflect.Array.newInstance(Long.class, numRegs);
              for (int i = 0; i < numRegs; i++)
                  {
                  alRegs[i] = new Long(0);
                  }
              }

          public Long alRegs[] = null;
          public long fp = 0;
          public long sp = 0;
          public boolean stackRefreshed = false;
          /**
           * Starts at eSUCCESS, unlike DWARFCallFrameInfo, whose status starts null.
           */
          public eCFStatus status = eCFStatus.eSUCCESS;
          public long lCFA;                            // Frame base register location in DWARF debug info

          }
      
      /**
       * Adds nothing to its parent and passes numRegs straight through. Existing uses behave
       * exactly like DWARFCallFrameInfoDSPIC.
       */
      @Deprecated
      public static class DWARFCallFrameInfo16Bit
          extends DWARFCallFrameInfoDSPIC
          {

          public DWARFCallFrameInfo16Bit(int numRegs)
              {
              super(numRegs);
              }

          }
      
      /**
       * Register record for AVR parts, with the same zero-filled register array pattern.
       */
      public static class DWARFCallFrameInfoAVR
          {

          public DWARFCallFrameInfoAVR(int numRegs)
              {
              alRegs = (Long[]) java.lang.reflect.Array.newInstance(Long.class, numRegs);
              for (int i = 0; i < numRegs; i++)
                  {
                  alRegs[i] = new Long(0);
                  }
              }

          public Long alRegs[] = null;
          /**
           * -1 marks these fields as not yet set, since 0 can be a real index or address.
           */
          public int retIdx = -1;
          public long sp = -1;
          public long ra = -1;
          public long r28_29 = -1;
          public boolean stackRefreshed = false;
          public eCFStatus status = eCFStatus.eSUCCESS;
          public long lCFA;                            // Frame base register location in DWARF debug info
          }
    public abstract int getReturnAddressIndex();	      
    public abstract boolean isValid();

    /**
     * Loads the MDB call frame structure with CPU call stack and CPU register backtrace data ...
     *
     * Function will return true if parsing succeeded, false if failed ...
     *
     */
    public boolean GetCallFrame(long lLineNumber, MemoryModel MemoryModel, DWARFCallFrameInfo cf) throws MDBCommonDebugException;
    /**
     * The overload is chosen at compile time from the static type of cf. A DWARFCallFrameInfo16Bit
     * argument therefore resolves to this dsPIC overload.
     */
    public boolean GetCallFrame(long lLineNumber, MemoryModel MemoryModel, DWARFCallFrameInfoDSPIC cf) throws MDBCommonDebugException;
    public boolean GetCallFrame(long lLineNumber, MemoryModel MemoryModel, DWARFCallFrameInfoAVR cf) throws MDBCommonDebugException;
    
    }
