/*
 * Identifies a newer PIC18 part by reading its two-byte device ID and comparing the masked value
 * with the database's expected ID. On debugger connections it falls back to the ICD header's ID,
 * and otherwise it defers to ContinueOnMistmachedID on a mismatch. ValidateDeviceID sets or clears
 * m_ICDInUse, which GetICDHeaderOptionUsed reports, so the flag is meaningful only after
 * identification.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.mdbcore.debugger.Debugger;

/**
 * ProgCont18V2 handles the newer 18F devices on PICkit® 2.
 */
class ProgCont18V2 extends ProgCont18F {
    public ProgCont18V2()
    {
        super();
    }
    @Override
    public void ValidateDeviceID() throws PKException
    {
        int     DevID = 0;
        byte[]  DevIDBuf = new byte[2];
        int     DevIDMask = 0, ExpDevID = 0;
        String  ProcName = null;
        int     RevMask = 0;
        String  RevStr = null;

       int ICDDevID = dataBase.GetICDDevID();

        // Returning here leaves m_ICDInUse untouched and skips the voltage check.
        if (!dataBase.GetMemPresent(FWScript.MemType.MT_DEVICE_ID.getValue())) {
             return;
        }
        ExpDevID = dataBase.GetDeviceID();
        DevIDMask = dataBase.GetDeviceIDMask();
        RevMask = dataBase.GetRevMask();
        ProcName = dataBase.GetProcessorName();

        ReadDeviceID(DevIDBuf);
        // Little-endian order, so bytes {0x34, 0x12} give 0x1234.
        DevID = ((DevIDBuf[1] & 0xFF) << 8) | (DevIDBuf[0] & 0xFF);

        m_ICDInUse = false;
        if ((DevID & DevIDMask) == ExpDevID) {

            RevStr = dataBase.GetRevisionStr(DevID);
            if ((RevStr == null) || (RevStr.length() == 0)) {

                displayer.display(Displayer.DisplayMessage.IDS_STR_DEVICE_FOUND_NO_REV, ProcName,
                        String.format("0x%x",DevID & RevMask));
            }
            else {

                displayer.display(Displayer.DisplayMessage.IDS_STR_DEVICE_FOUND, ProcName, RevStr);
            }
        }
        else  {
            // This path applies only to debugger connections with a positive ICD ID; here an empty
            // revision string still selects the with-revision message.
            if (parent.getConnectionType().equals(Debugger.CONNECTION_TYPE.DEBUGGER) && (ICDDevID > 0) && ((DevID & DevIDMask) == ICDDevID) ) {
                m_ICDInUse = true;
                RevStr = dataBase.GetRevisionStr(DevID);
                if (RevStr != null)
                    displayer.display(Displayer.DisplayMessage.IDS_STR_DEVICE_FOUND , ProcName, RevStr);
                else
                    displayer.display(Displayer.DisplayMessage.IDS_STR_DEVICE_FOUND_NO_REV, ProcName,
                            String.format("0x%x",DevID & RevMask));
            }
            else {   //neither the selected device nor the ICD present
                // When ContinueOnMistmachedID returns true, the mismatch becomes a warning and
                // execution still reaches the voltage check.
                if (!ContinueOnMistmachedID(ExpDevID,(DevID & DevIDMask)))
                    throw new PKException( PKException.PKExceptionType.IDS_STR_ERR0103_DEVID_MISMATCH, ProcName,
                            String.format("0x%x",ExpDevID),
                            String.format("0x%x",DevID & DevIDMask));
                else
                    displayer.display(Displayer.DisplayMessage.IDS_STR_PKWARN0003_DEVID_MISMATCH,
                            ProcName,
                            String.format("0x%x",ExpDevID),
                            String.format("0x%x",DevID & DevIDMask));
            }
        }

        CheckVDDVPPErrors(); //this will throw the exception if overcurrent error occurs
    }

    @Override
    public boolean GetICDHeaderOptionUsed()
    {
        return m_ICDInUse;
    }
}
