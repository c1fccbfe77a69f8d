/*
 * Base for baseline-core instruction executors, holding the shared helpers they use to read and
 * write data memory, resolve banked and indirect addresses, update STATUS flags and record trace
 * values. The constructor caches the processor's registers, program counter and breakpoint
 * controller from the data store and works out whether banking applies. Reads and writes go
 * through an SFR object when the address maps to one and through file memory otherwise, and each
 * access is reported to the breakpoint controller. The flag helpers only touch flags selected in
 * statusAffected, and the trace fields collect source, destination and status bits until
 * resetTraceValues clears them.
 */
package com.microchip.mplab.mdbcore.simulator.baseline;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.NMMRSet;
import com.microchip.mplab.mdbcore.simulator.ReadNotificationManager;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.breakpoint.BreakpointController;

public abstract class BaselineInstruction {


   protected static final int ADDRESS_WREG = 0x00;
   protected static final int ADDRESS_STATUS = 0x03;


   protected static final long STATUS_MASK_Z = 0x04;
   protected static final long STATUS_MASK_C = 0x01;
   protected static final long STATUS_MASK_DC = 0x02;
   protected static final long STATUS_MASK_PD = 0x08;
   protected static final long STATUS_MASK_TO = 0x10;
   protected static final long STATUS_MASK_GPWUF = 0x80;


   /**
    * Complement masks limited to 8 bits, ANDed into STATUS to clear one flag; for example
    * STATUS_CLEAR_Z is 0xFB.
    */
   protected static final long STATUS_CLEAR_Z = (~STATUS_MASK_Z) & 0xFF;
   protected static final long STATUS_CLEAR_C = (~STATUS_MASK_C) & 0xFF;
   protected static final long STATUS_CLEAR_DC = (~STATUS_MASK_DC) & 0xFF;
   protected static final long STATUS_CLEAR_PD = (~STATUS_MASK_PD) & 0xFF;
   protected static final long STATUS_CLEAR_TO = (~STATUS_MASK_TO) & 0xFF;
   protected static final long STATUS_CLEAR_GPWUF = (~STATUS_MASK_GPWUF) & 0xFF;


   protected static final long STATUS_MASK_NONE = 0x00;
   protected static final long STATUS_MASK_ALL = (STATUS_MASK_Z | STATUS_MASK_C | STATUS_MASK_DC | STATUS_MASK_PD | STATUS_MASK_TO | STATUS_MASK_GPWUF);
   protected static final long STATUS_MASK_C_DC_Z = (STATUS_MASK_Z | STATUS_MASK_C | STATUS_MASK_DC );

   protected static final long STATUS_MASK_TO_PD = (STATUS_MASK_TO | STATUS_MASK_PD);
   protected static final long STATUS_MASK_TO_PD_GPWUF = (STATUS_MASK_TO_PD | STATUS_MASK_GPWUF);


   /**
    * Selects which flags the update helpers may change. It starts as STATUS_MASK_NONE, so no flag
    * changes until it is set, and any non-zero value also makes writeFileMemWord keep the low five
    * STATUS bits.
    */
   protected long statusAffected = STATUS_MASK_NONE;
 
   protected static final long WORD_MASK = (long) 0xFF;
   protected static final long MAX_WORD_VALUE = WORD_MASK;

   /**
    * Entry n is the single-bit mask 1 << n, for bits 0 to 7.
    */
   protected static final long BIT_MASKS [] = {1, 
                                             2, 
                                             4, 
                                             8, 
                                             0x10, 
                                             0x20, 
                                             0x40, 
                                             0x80};

   protected SimulatorDataStore dataStore = null;
   protected Memory fileMem = null;
   protected Memory dataMemory = null;
   protected MemoryEvent memoryEvent = null;
   protected BaselineProgramCounter progCounter = null;
   protected ProcessorBaseline processor = null;
   protected SFRSet sfrSet = null;
   protected NMMRSet nmmrSet = null;
   protected SFR sfrSTATUS = null;
   protected Register BSR = null;
   protected SFR FSR = null;

   /**
    * Set in the constructor when file address 0x20 exists; while false, getBank returns 0 and no
    * bank offset is added.
    */
   protected boolean useBanking = false;
   protected boolean BaselineEnhanced = false;  
   protected long numberOfBanks = 0;
   /**
    * Mask applied to FSR bits 5 and up to get the bank; it is computed only when banking is on,
    * BSR is absent and FSR exists, and otherwise stays 0.
    */
   protected long FSR_BANK_MASK = 0;

   protected ReadNotificationManager readNotificationManager = null;
   

   // Trace values
   protected long dmSrcAddress = 0;
   protected long dmSrcData = 0;
   protected long dmDestAddress = 0;
   protected long dmDestData = 0;
   protected long pmAddress = 0;
   protected long pmData = 0;
   /**
    * Fixed at zero, so resetTraceValues has nothing to clear for them.
    */
   protected final long dmSrcYAddress = 0;
   protected final long dmSrcYData = 0;
   protected long statusForTrace = 0;
   private BreakpointController breakpointController = null;
   

   
   public BaselineInstruction( SimulatorDataStore DS ) {
      dataStore = DS;
      fileMem = dataStore.getFileMemory();
      memoryEvent = new MemoryEvent( MemoryEvent.EVENTS.MEMORY_CHANGED, this );
      processor = (ProcessorBaseline) dataStore.getProcessor();
      readNotificationManager = dataStore.getReadNotificationManager();
      sfrSet = processor.getSFRSet();
      nmmrSet = processor.getNMMRSet();
      progCounter = processor.getProgramCounter();
      sfrSTATUS = sfrSet.getSFR( "STATUS" );  
      BSR = nmmrSet.getNMMR( "BSR" ); 
      FSR = sfrSet.getSFR( "FSR" ); 
      breakpointController = processor.getBreakpointController();
      breakpointController.setDataMask(WORD_MASK);


      // Banking is assumed whenever address 0x20 is valid in file memory.
      if(fileMem.IsValidAddress( 0x20 ) ){
         useBanking = true;
      }    

      if( useBanking ) {
         // One bank per 0x20 addresses of file memory.
         numberOfBanks = dataStore.getFileEndAddr() / 0x20;
  
         if((BSR == null) && (FSR != null))
         {
               // Math.log is the natural logarithm: 4 banks give ceil(1.386) = 2 bits and mask
               // 0x3, while 8 banks give ceil(2.079) = 3 bits and mask 0x7.
               int numBitsRequired = (int) Math.ceil(Math.log((double) numberOfBanks));
               FSR_BANK_MASK = ((long) Math.pow(2, numBitsRequired) ) - 1;
         }
      }
   }

   
   public abstract void execute( DisAsm.Instruction instr);
   
   
   // True for the enhanced baseline device families
   protected boolean isEnhanced()
   {
    // The result is also cached in BaselineEnhanced as well as returned.
    if((dataStore.getDeviceFamily()).equals(SimulatorDataStore.FamilyType.BASELINEENHANCED) || (dataStore.getDeviceFamily()).equals(SimulatorDataStore.FamilyType.BASELINEENHANCEDPP) )
    {
        BaselineEnhanced = true;
    }
    else
    {
        BaselineEnhanced = false;
    }    
    return BaselineEnhanced;
    
   }
   
   /**
    * d selects the destination: 0 writes WREG and marks the trace as a W write rather than an SFR
    * write, while any other value writes the file register at address through writeFileMemWord,
    * which sets the trace fields itself.
    */
   protected void storeResult( long result, long d, long address ) {
      if( d == 0 ) {
         NMMR WREG = dataStore.getProcessor().getNMMRSet().getNMMR( "WREG" );
         WREG.write( result );
         dmDestAddress = WREG.getAddress();
         dmDestData = result;
         clearStatusBitForTrace( 0x2000 ); // WR_SFR
         setStatusBitForTrace( 0x0100 );   // W_WRITTEN
      }
      else {
         writeFileMemWord( address, result );
      }
   }


   protected void writeFileMemWord( long address, long value ) {
      // The breakpoint controller is notified with the new value before the write is done.
      breakpointController.notifyDataWrite(address, value, ControlPoint.DataWidth.WORD);

      SFR sfr = sfrSet.getSFR( address );
      if (sfr != null ) {
         // While statusAffected is non-zero, only bits 7–5 come from value and bits 4–0 keep the
         // current STATUS; for example, value 0xFF with STATUS 0x18 writes 0xF8.
         if ("STATUS".equalsIgnoreCase( sfr.getName() ) &&
               statusAffected != 0 ) {
            // STATUS is assumed to be 8 bits: modify when fixing MSB
            sfr.write((value & 0xE0) | (sfr.read() & 0x1F));
         } else {
            sfr.write( value );
         }

      } else {
         fileMem.WriteWord( address, value );
      }
      dmDestAddress = address;
      dmDestData = value;
      // Marks an SFR write in the trace for every file write, whatever the address.
      setTraceDestination_Status( address );
   }


   protected long readFileMemWord( long address ) {
      long result = 0;

      SFR sfr = sfrSet.getSFR( address );
      if (sfr != null ) {
         result = sfr.read();
      } else {
         result = fileMem.ReadWord( address );
      }
      // The notification carries the value read, so a value-qualified read breakpoint can match.
      breakpointController.notifyDataRead(address, result, ControlPoint.DataWidth.WORD);
      return result;
   }


   /**
    * Adds the bank offset first and then resolves INDF against the banked address; for example,
    * bank 1 and address 0x07 give 0x27 unless 0x27 is INDF.
    */
   protected long getActualAddress( long address ) {
      long retValue = address;
      long bank = getBank();
      retValue += bank * 0x20;
      retValue = handleIndirectAddresses( retValue, bank );
      return retValue;
   }


   /**
    * BSR, when present, gives the bank directly; otherwise FSR bits 5 and up are masked, so FSR
    * 0x65 with mask 0x3 gives bank 3.
    */
   protected long getBank() {
      long retValue = 0;
      if( useBanking ) {
          if(BSR != null) {
            retValue = BSR.read();
          } else {
            if(FSR != null) { 
               retValue = (FSR.read() >>> 5) & FSR_BANK_MASK; 
            } 
          } 
      }     
      return retValue;
   }


   /**
    * Returns address unchanged unless it maps to INDF. In the non-enhanced case, FSR bits 4–0 are
    * kept and the bank offset passed in is added, so FSR 0x47 in bank 1 gives 0x27.
    */
   protected long handleIndirectAddresses( long address, long bank ) {
      long retValue = address;
      SFR addressSFR = sfrSet.getSFR( address );
      if( addressSFR != null ) {
         String nameOfSFR = addressSFR.getName();
         if ("INDF".equalsIgnoreCase( nameOfSFR ) ) {
            // Enhanced devices address through the full FSR value; others
            // use the low 5 bits of FSR within the current bank.
            if (isEnhanced())
         {
                retValue = sfrSet.getSFR( "FSR" ).read();
            }
            else
            {
                retValue = sfrSet.getSFR( "FSR" ).read() & 0x1F;
                retValue += (bank * 0x20);
            } 
         }
      }
      return retValue;
   }

   // is the passed in address an indirect register
   protected boolean isIndirectRegister( long address ) {
      boolean retVal = false;
      SFR addressSFR = sfrSet.getSFR( address );
      if ( addressSFR != null ) {
         String nameOfSFR = addressSFR.getName();
         if ("INDF".equalsIgnoreCase( nameOfSFR ) ) {
            retVal = true;
         }
      }
      return retVal;
   }


   /**
    * Only Z is handled here. It is set when newVal is exactly 0, and newVal is not masked to 8
    * bits first. STATUS is written only when it changes.
    */
   protected void updateStatus(long newVal)
   {
      // STATUS is assumed to be 8 bits: modify when fixing MSB
      long oldSTATUS =  sfrSTATUS.read();
      long newSTATUS = oldSTATUS;
      if( (statusAffected & STATUS_MASK_Z) != 0)
      {
          if(newVal == 0)
          {
              newSTATUS |= STATUS_MASK_Z;
          }
          else
          {
              newSTATUS &= STATUS_CLEAR_Z;
          }
      }
      if( newSTATUS != oldSTATUS ){
         sfrSTATUS.write( newSTATUS );
      }
   }


   protected void updateStatusAddition( long augend, long addend, long sum ) {
      long oldSTATUS =  sfrSTATUS.read();
      long newSTATUS = oldSTATUS;

      if( (statusAffected & STATUS_MASK_Z) != 0 ) {
         // Z looks at the low 8 bits of sum, so 0xFF + 0x01 = 0x100 sets Z, and C is set as well
         // because sum exceeds 0xFF.
         if( (sum & 0xFF) == 0  ) {
            newSTATUS |= STATUS_MASK_Z;
         } else {
            newSTATUS &= STATUS_CLEAR_Z;
         }
      }

      if( (statusAffected & STATUS_MASK_C) != 0 ) {
         if (sum > 0xFF ) {
            newSTATUS |= STATUS_MASK_C;
         } else {
            newSTATUS &= STATUS_CLEAR_C;
         }
      }

      if( (statusAffected & STATUS_MASK_DC) != 0 ) {
         // A low nibble of sum smaller than the augend's low nibble means a carry left bit 3; for
         // example, 0x0F + 0x01 = 0x10 gives 0x0 < 0xF, so DC is set.
         if( (sum & 0x0F) < (augend & 0x0F) ) {
            newSTATUS |= STATUS_MASK_DC;
         } else {
            newSTATUS &= STATUS_CLEAR_DC;
         }
      }

      if( newSTATUS != oldSTATUS ){
         sfrSTATUS.write( newSTATUS );
      }
   }

   protected void updateStatusWithNewCarry( long newC ) {
      long oldSTATUS =  sfrSTATUS.read();
      long newSTATUS = oldSTATUS;

      if( (statusAffected & STATUS_MASK_C) != 0 ) {
         // Shifting right then left clears bit 0 (C). newC is ORed in unmasked, so it must be 0 or
         // 1 to leave the other bits intact.
         newSTATUS = (newSTATUS >> 1) << 1;
         newSTATUS &= 0xFF;  //STATUS is assumed to be 8 bits: modify when fixing MSB
         newSTATUS |= newC;
      }

      if( newSTATUS != oldSTATUS ){
         sfrSTATUS.write( newSTATUS );
      }
   }


      // Returns the corresponding TRIS Register if f
      // is a PORT register
   protected Register getTrisRegister( long f ) {
      // Returns null when f is not an SFR or not one of the listed port registers. The TRIS name
      // is looked up among NMMRs first and then among SFRs, and that lookup can also yield null.
      Register retValue = null;
      SFR fSFR = sfrSet.getSFR( f );
      String trisRegister = "";
      if( fSFR != null){
         String fSFRName = fSFR.getName();
         if( "GPIO".equalsIgnoreCase( fSFRName ) ) {
            trisRegister = "TRISIO";
         } else if( "PORTA".equalsIgnoreCase( fSFRName ) ) {
            trisRegister = "TRISA";
         } else if( "PORTB".equalsIgnoreCase( fSFRName ) ) {
            trisRegister = "TRISB";
         } else if( "PORTC".equalsIgnoreCase( fSFRName ) ) {
            trisRegister = "TRISC";
         } else if( "PORTD".equalsIgnoreCase( fSFRName ) ) {
            trisRegister = "TRISD";
         } else if( "PORTE".equalsIgnoreCase( fSFRName ) ) {
            trisRegister = "TRISE";
         }
         if( (trisRegister != null) &&
             (!("".equalsIgnoreCase( trisRegister ) ) )) {
            retValue = nmmrSet.getNMMR( trisRegister );
            if( retValue == null ) {
               retValue = sfrSet.getSFR( trisRegister );
            }
         }
      }
      return retValue;
   }

   protected void updateStatusSubtraction( long minuend, long subtrahend, long difference ) {
      long oldSTATUS =  sfrSTATUS.read();
      long newSTATUS = oldSTATUS;

      if( (statusAffected & STATUS_MASK_Z) != 0 ) {
         if( (difference & 0xFF) == 0 ) {
            newSTATUS |= STATUS_MASK_Z;
         } else {
            newSTATUS &= STATUS_CLEAR_Z;
         }
      }

      if( (statusAffected & STATUS_MASK_C) != 0 ) {
         // C is the no-borrow flag: it is set when subtrahend is at most minuend, so 3 - 5 clears
         // it and 5 - 3 sets it.
         if( subtrahend <= minuend ) {
            newSTATUS |= STATUS_MASK_C;
         } else {
            newSTATUS &= STATUS_CLEAR_C;
         }
      }

      // Bit 3 of each operand and of the result decides the digit borrow.
      boolean m3 = (minuend & 0x08)     != 0;
      boolean s3 = (subtrahend & 0x08)  != 0;
      boolean d3 = (difference & 0x08)  != 0; 

      if( (statusAffected & STATUS_MASK_DC) != 0 ) {
         // These cases mean a borrow from bit 4, which clears DC; for example, 0x10 - 0x01 = 0x0F
         // has m3 false and d3 true, so DC is cleared.
         if( ((!m3) && s3)   || 
              (s3 && d3)     ||
              (d3 && (!m3)) ) {
            newSTATUS &= STATUS_CLEAR_DC;
         } else {
            newSTATUS |= STATUS_MASK_DC;
         }
      }

      if( newSTATUS != oldSTATUS ){
         sfrSTATUS.write( newSTATUS );
      }
   }


   /**
    * Clears the per-instruction trace fields.
    */
   protected void resetTraceValues() {
      dmDestAddress = 0;
      dmDestData = 0;
      dmSrcAddress = 0;
      dmSrcData = 0;
      pmAddress = 0;
      pmData = 0;
      statusForTrace = 0;
   }


   protected void setStatusBitForTrace( long statusBit ) {
      statusForTrace |= statusBit;
   }


   protected void clearStatusBitForTrace( long statusBit ) {
      statusForTrace &= ~statusBit;
   }

//Src/Dest SFR RW
   protected void setTraceSource_Status( long address ) {
      // The address is not used; every call sets the same bit.
      setStatusBitForTrace( 0x0800 ); // RD_SFR
   }


   protected void setTraceDestination_Status( long address ) {
      setStatusBitForTrace( 0x2000 ); // WR_SFR
   }

}
