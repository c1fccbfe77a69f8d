/*
 * Plain holder for one CodeGuard protection setting: a size code, a level code and a start and end
 * address, all set by the package-private constructor.
 */
package com.microchip.mplab.mdbcore.CodeGuardMediator;

public class CGProtectionInfo {

    CGProtectionInfo(int Size, int Level, long StartAddr, long EndAddr) {
        ProtectionSize  = Size;
        ProtectionLevel = Level;
        Start           = StartAddr;
        End             = EndAddr;
    }
    
    public int  ProtectionSize  = 0;
    public int  ProtectionLevel = 0;
    public long Start           = 0;
    public long End             = 0;
    
}
