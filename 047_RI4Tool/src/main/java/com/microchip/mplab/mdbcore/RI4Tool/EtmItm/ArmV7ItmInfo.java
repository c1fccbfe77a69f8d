package com.microchip.mplab.mdbcore.RI4Tool.EtmItm;

import java.util.ArrayList;
import java.util.List;

/** ITM variant of the ArmV7 trace setup.
 */
public class ArmV7ItmInfo extends ArmV7EtmInfo{

    // still more registers
    public static final long dhscrAddr = 0xe000edf0L;
    public static final long tpiuacprAddr = 0xe0040010L;
    public static final long tpiuffcrAddr = 0xe0040304L;
    public static final long itmlarAddr = 0xe0000fb0L;
    public static final long itmtcrAddr = 0xe0000e80L;
    public static final long itmterAddr = 0xe0000e00L;
    public static final long itmtprAddr = 0xe0000e40L;
    protected long dhscrValue;
    protected long tpiuffcrValue;
    protected long tpiuacprValue;
    protected long itmlarValue;
    protected long itmtcrValue;
    protected long itmterValue;
    protected long itmtprValue;
    /**
     * Key placed in the upper half-word of DHCSR; dbgkeyMask selects those 16 bits.
     */
    protected final long dbgkey = 0xa05f0000L;
    protected final long dbgkeyMask = 0xffff0000L;
    protected final long demcrTrcEnableMask = 0x01000000;
    private static final int MAX_BAUD_ERROR_PERCENT = 3;

    public ArmV7ItmInfo(EtmItmConfigure etmData) throws EtmException {
        super(etmData);
    }
    @Override
    protected void setupTraceData() throws EtmException {
        // demcr could be set to 1 or 0
        if(theEtm.getTraceEnabled()){
            demcrvalue = 0x01000000;          // trace enable bit
        }else{
            demcrvalue = 0x00000000;          // trace disable
        }
        // debug halting control and status register
        dhscrValue = dbgkey;

        // selected pin protocol
        tpiuSpprValue = 0x00000002;

        tpiuffcrValue = 0x00000000;

        // SPEED PRESCALER for ITM/SWO pin
        tpiuacprValue = calculateTpiu_acpr_Val();

        // protect against unauthorized access to ITM registers
        itmlarValue = 0xC5ACCE55;          // UNLOCK ACCESS

        // CONTROL - source of packets
        itmtcrValue = 0x0001000D;

        // trace enable register
        itmterValue = 0xFFFFFFFFL;

        // trace privilege register
        itmtprValue = 0x00000000;
    }

    @Override
    protected List<MemWordOperation> getEmulMemoryWrites(){
        List<MemWordOperation> writes = new ArrayList<>();
        long endOffset = theEtm.getDeviceBytesPerWord()-1;

        // enable trace register
        writes.add(new MemWordOperation(MemWordOperation.opType.readmwrite, demcrAddr, demcrAddr+endOffset, demcrvalue, demcrTrcEnableMask, bytesPerWord));

        if(theEtm.getTraceEnabled()){
            // Only the ITM trace type gets the SWO and ITM writes; other types with trace enabled
            // get just the DEMCR write.
            if(theEtm.traceType.equals(EtmItmConfigure.EtmItmTraceType.itm)){
            // selected SWO as NRZ (UART protocol)
            writes.add(new MemWordOperation(MemWordOperation.opType.write, tpiuspprAddr, tpiuspprAddr+endOffset, tpiuSpprValue, 0xFFFFFFFFL, bytesPerWord));
            // disable formatter register
            writes.add(new MemWordOperation(MemWordOperation.opType.write, tpiuffcrAddr, tpiuffcrAddr+endOffset,tpiuffcrValue, 0xffffffffL, bytesPerWord));
            // unlock ITM
            writes.add(new MemWordOperation(MemWordOperation.opType.write, itmlarAddr, itmlarAddr+endOffset, itmlarValue, 0xffffffffL, bytesPerWord));
            // set baud rate divisor
            writes.add(new MemWordOperation(MemWordOperation.opType.write, tpiuacprAddr, tpiuacprAddr+endOffset, tpiuacprValue, 0xffffffffL, bytesPerWord));
            // itm trace enable register
            writes.add(new MemWordOperation(MemWordOperation.opType.write, itmterAddr, itmterAddr+endOffset, itmterValue, 0xffffffffL, bytesPerWord));
            // itm trace control register
            writes.add(new MemWordOperation(MemWordOperation.opType.write, itmtcrAddr, itmtcrAddr+endOffset, itmtcrValue, 0xffffffffL, bytesPerWord));
            }

        }

        return writes;
    }

    private int calculateTpiu_acpr_Val()  throws EtmException{
        // prescaler = (freq / baud) - 1
        // We calculate the prescaler here as well as its resulting baud rate
        // to check that the error is below a certain level.
        int freq;
        int baud;
        int calculated_acpr ;
        float calculated_baud;
        freq =   theEtm.getEtmItmData().getTargetClockFreq();
        baud =  theEtm.getEtmItmData().getItmBaudRate();
        // Integer division truncates. Example: 48000000 Hz and 115200 baud give 416-1 = 415,
        // actual baud 115384.6, error about 0.16 percent, accepted. A baud of 0 throws
        // ArithmeticException; baud above freq gives -1 and a division by zero in float, yielding
        // an infinite baud that fails the check.
        calculated_acpr = (freq/baud) -1;
        calculated_baud = (float)  freq / (calculated_acpr+1);
        // Rejects the prescaler when the achieved baud differs from the requested one by more than
        // 3 percent.
        if(Math.abs(calculated_baud - baud)*100.0F / baud > MAX_BAUD_ERROR_PERCENT){
            throw new EtmException(Bundle.ItmBaudRate(calculated_acpr,calculated_baud,baud));
        }
        return calculated_acpr;
    }
}
