/*
 * Decodes one 42-byte little-endian trace record, starting at offset i, into public fields: eight
 * 32-bit words, a 64-bit cycle count and a 16-bit status; the 42 matches the count
 * SimulatorStreamingDataMediator sends with each trace entry.
 */
package com.microchip.mplab.mdbcore.simulator;

/**
 * wrapper class to unmarshall a little-endian trace entry
 */
public class SimulatorTraceBufferElements {

   public long pmAddress;
   public long pmData;
   public long dmSrcAddress;
   public long dmSrcData;
   public long dmDstAddress;
   public long dmDstData;
   public long dmSrcYAddress;
   public long dmSrcYData;
   public long cycleCount;
   public long  status;

/**
 * The record must lie entirely in data from i to i+41; a shorter array throws
 * ArrayIndexOutOfBoundsException.
 */
public SimulatorTraceBufferElements(byte data[], int i) {
   // Each byte is masked with 0xff after widening so a negative byte adds no sign bits; byte 0x80
   // widens to 0xffffffffffffff80 and the mask leaves 0x80. Bytes 0x34, 0x12, 0x00, 0x00 give
   // pmAddress 0x1234.
   pmAddress = 0xffffffffl & (((long)data[i++])&0xffl);
   pmAddress |= ((((long)data[i++])&0xffl) << 8);
   pmAddress |= ((((long)data[i++])&0xffl) << 16);
   pmAddress |= ((((long)data[i++])&0xffl) << 24);

   pmData = 0xffffffffl & ((((long)data[i++])&0xffl));
   pmData |= ((((long)data[i++])&0xffl) << 8);
   pmData |= ((((long)data[i++])&0xffl) << 16);
   pmData |= ((((long)data[i++])&0xffl) << 24);

   dmSrcAddress = 0xffffffffl & ((((long)data[i++])&0xffl));
   dmSrcAddress |= ((((long)data[i++])&0xffl) << 8);
   dmSrcAddress |= ((((long)data[i++])&0xffl) << 16);
   dmSrcAddress |= ((((long)data[i++])&0xffl) << 24);

   dmSrcData = 0xffffffffl & (((long)data[i++])&0xffl);
   dmSrcData |= ((((long)data[i++])&0xffl) << 8);
   dmSrcData |= ((((long)data[i++])&0xffl) << 16);
   dmSrcData |= ((((long)data[i++])&0xffl) << 24);

   dmDstAddress = 0xffffffffl & (((long)data[i++])&0xffl);
   dmDstAddress |= ((((long)data[i++])&0xffl) << 8);
   dmDstAddress |= ((((long)data[i++])&0xffl) << 16);
   dmDstAddress |= ((((long)data[i++])&0xffl) << 24);

   dmDstData = 0xffffffffl & (((long)data[i++])&0xffl);
   dmDstData |= ((((long)data[i++])&0xffl) << 8);
   dmDstData |= ((((long)data[i++])&0xffl) << 16);
   dmDstData |= ((((long)data[i++])&0xffl) << 24);

   dmSrcYAddress = 0xffffffffl & (((long)data[i++])&0xffl);
   dmSrcYAddress |= ((((long)data[i++])&0xffl) << 8);
   dmSrcYAddress |= ((((long)data[i++])&0xffl) << 16);
   dmSrcYAddress |= ((((long)data[i++])&0xffl) << 24);

   dmSrcYData = 0xffffffffl & (((long)data[i++])&0xffl);
   dmSrcYData |= ((((long)data[i++])&0xffl) << 8);
   dmSrcYData |= ((((long)data[i++])&0xffl) << 16);
   dmSrcYData |= ((((long)data[i++])&0xffl) << 24);

   // Eight bytes fill all 64 bits, so a count with its top bit set reads as a negative long.
   cycleCount = 0xffffffffffffffffl & (((long)data[i++])&0xffl);
   cycleCount |= ((((long)data[i++])&0xffl) << 8);
   cycleCount |= ((((long)data[i++])&0xffl) << 16);
   cycleCount |= ((((long)data[i++])&0xffl) << 24);
   cycleCount |= ((((long)data[i++])&0xffl) << 32);
   cycleCount |= ((((long)data[i++])&0xffl) << 40);
   cycleCount |= ((((long)data[i++])&0xffl) << 48);
   cycleCount |= ((((long)data[i++])&0xffl) << 56);

   // Only two bytes are read, so status ranges from 0 to 0xffff.
   status = 0xffffffffl & (((long)data[i++])&0xffl);
   status |= ((((long)data[i++])&0xffl) << 8);

 }

}
