/*
 * Packs one simulator trace record into a fixed 42-byte little-endian array that follows the
 * packed structure laid out below: eight 32-bit words, a 64-bit cycle count and a 16-bit status.
 * Each setter writes its value into its own fixed byte range of cData, so fields can be set in any
 * order and overwritten independently. The full constructor calls each pair setter, then the
 * cycle-count and status setters, once. getEntry hands out a copy of the bytes, so later setter
 * calls do not alter an entry already taken.
 */
package com.microchip.mplab.mdbcore.simulator;

/**
 * SimulatorTraceBufferEntry
 * This class is used for creating Simulator Trace Buffer Entries.
 */
public class SimulatorTraceBufferEntry {

   //  For use with simulator:
   //  typedef struct __attribute__((packed)) 
   //  {
   //      DWORD pmAddress;
   //      DWORD pmData;
   //      DWORD dmSrcAddress;
   //      DWORD dmSrcData;
   //      DWORD dmDestAddress;
   //      DWORD dmDestData;
   //      DWORD dmSrcYAddress;
   //      DWORD datYData;
   //      DWORDLONG cycleCount;
   //      WORD status;
   //  } SIM_TRACE_ENTRY;


   public static final int SIM_TRACE_ENTRY_SIZE = 42;

   /**
    * Zero-filled at construction. Offsets 0–31 hold the eight 32-bit fields in declaration order,
    * 32–39 the cycle count and 40–41 the status, each least significant byte first. The array is
    * public, so callers can also change bytes directly.
    */
   public byte[] cData = new byte[SIM_TRACE_ENTRY_SIZE];  


   public SimulatorTraceBufferEntry(){

   }
  
   public SimulatorTraceBufferEntry( long pmAddress, long pmData,
                                     long dmSrcAddress, long dmSrcData,
                                     long dmDestAddress, long dmDestData,
                                     long dmSrcYAddress, long dmSrcYData,
                                     long cycleCount, long status ) {
      this();
      setpmAddressAndData( pmAddress, pmData );
      setdmSrcAddressAndData( dmSrcAddress, dmSrcData );
      setdmDstAddressAndData( dmDestAddress, dmDestData );
      setdmSrcYAddressAndData( dmSrcYAddress, dmSrcYData );
      setCycleCount( cycleCount );
      setStatus( status );
   }


   /**
    * Stores only the low 32 bits, least significant byte first; for example 0x12345678 gives bytes
    * 0x78, 0x56, 0x34, 0x12 at offsets 0–3, and any bits above bit 31 are dropped. The other
    * 32-bit setters below work the same way at their own offsets.
    */
   public final void setpmAddress( long pmAddress ) {
      cData[0] = (byte)pmAddress;
      cData[1] = (byte)(pmAddress >>> 8);      
      cData[2] = (byte)(pmAddress >>> 16);
      cData[3] = (byte)(pmAddress >>> 24);
   }


   public final void setpmData( long pmData ) {
      cData[4] = (byte)pmData;      
      cData[5] = (byte)(pmData >>> 8);      
      cData[6] = (byte)(pmData >>> 16);      
      cData[7] = (byte)(pmData >>> 24);      
   }


   public final void setpmAddressAndData( long pmAddress, long pmData ) {
      setpmAddress( pmAddress );
      setpmData( pmData );
   }

   public final void setdmSrcAddress( long dmSrcAddress ) {
      cData[8] = (byte)dmSrcAddress;      
      cData[9] = (byte)(dmSrcAddress >>> 8);      
      cData[10] = (byte)(dmSrcAddress >>> 16);      
      cData[11] = (byte)(dmSrcAddress >>> 24);      
   }


   public final void setdmSrcData( long dmSrcData ) {
      cData[12] = (byte)dmSrcData;      
      cData[13] = (byte)(dmSrcData >>> 8);      
      cData[14] = (byte)(dmSrcData >>> 16);      
      cData[15] = (byte)(dmSrcData >>> 24);      
   }


   public final void setdmSrcAddressAndData( long dmSrcAddress, long dmSrcData ) {
      setdmSrcAddress( dmSrcAddress );
      setdmSrcData( dmSrcData );
   }


   public final void setdmDstAddress( long dmDstAddress ) {
      cData[16] = (byte)dmDstAddress;      
      cData[17] = (byte)(dmDstAddress >>> 8);      
      cData[18] = (byte)(dmDstAddress >>> 16);      
      cData[19] = (byte)(dmDstAddress >>> 24);      
   }

   public final void setdmDstData( long dmDstData ) {
      cData[20] = (byte)dmDstData;      
      cData[21] = (byte)(dmDstData >>> 8);      
      cData[22] = (byte)(dmDstData >>> 16);      
      cData[23] = (byte)(dmDstData >>> 24);      
   }

   public final void setdmDstAddressAndData( long dmDstAddress, long dmDstData ) {
      setdmDstAddress( dmDstAddress );
      setdmDstData( dmDstData );
   }

   public final void setdmSrcYAddress( long dmSrcYAddress ) {
      cData[24] = (byte)dmSrcYAddress;      
      cData[25] = (byte)(dmSrcYAddress >>> 8);      
      cData[26] = (byte)(dmSrcYAddress >>> 16);      
      cData[27] = (byte)(dmSrcYAddress >>> 24);      
   }

   public final void setdmSrcYData( long dmSrcYData ) {
      cData[28] = (byte)dmSrcYData;      
      cData[29] = (byte)(dmSrcYData >>> 8);      
      cData[30] = (byte)(dmSrcYData >>> 16);      
      cData[31] = (byte)(dmSrcYData >>> 24);      

   }

   public final void setdmSrcYAddressAndData( long dmSrcYAddress, long dmSrcYData ) {
      setdmSrcYAddress( dmSrcYAddress );
      setdmSrcYData( dmSrcYData );
   }

   /**
    * The only 64-bit field: all eight bytes of the long are kept, so a negative value is stored as
    * its two's-complement bit pattern.
    */
   public final void setCycleCount( long cycleCount ) {

      cData[32] = (byte)cycleCount; 
      cData[33] = (byte)(cycleCount >>> 8); 
      cData[34] = (byte)(cycleCount >>> 16); 
      cData[35] = (byte)(cycleCount >>> 24); 
      cData[36] = (byte)(cycleCount >>> 32); 
      cData[37] = (byte)(cycleCount >>> 40); 
      cData[38] = (byte)(cycleCount >>> 48); 
      cData[39] = (byte)(cycleCount >>> 56); 

   }

   /**
    * Only the low 16 bits are kept, and this overwrites the whole status, unlike setStatusBit and
    * clearStatusBit, which change only the given bits.
    */
   public final void setStatus( long status ) {
      cData[40] = (byte)status;
      cData[41] = (byte)(status >>> 8);
   }

   /**
    * ORs the low 16 bits of the mask into the stored status, leaving all other bits as they are.
    */
   public final void setStatusBit( long statusBit ) {
      cData[40] |= (byte)statusBit;
      cData[41] |= (byte)(statusBit >>> 8);
   }

   /**
    * Each byte is ANDed with the complement of the matching mask byte; for example 0x0100 leaves
    * offset 40 unchanged, since its low byte complements to 0xFF, and clears bit 0 at offset 41.
    */
   public final void clearStatusBit( long statusBit ) {
      cData[40] &= (byte)~(statusBit );
      cData[41] &= (byte)~(statusBit >>> 8);
   }

   /**
    * Returns a clone of the array, so writes to the result do not reach this entry.
    */
   public byte[] getEntry(){
       return cData.clone();
   }

}
