/*
 * Shared holder for one flash session's objects: the access service, the chip identification and
 * descriptor, the flash controller and the lock table. Each is null until initialization and
 * access preparation fill it.
 */
package com.microchip.mplab.libs.efroperations;

import com.microchip.mplab.libs.sambamonitoraccess.SAMBAMonitorAccessInterface;

class OperationElements 
{
    
    public int                          cResult = -148;
    public SAMBAMonitorAccessInterface  cSAMBAAccess = null;
    public ChipDescriptor               cChipDescriptor = null;
    public ChipIdentification           cChipIdentification = null;
    public EEFlashController            cEEFlashController = null;
    public EEFlashLocks                 cEEFlashLocks = null;
 
    
}
