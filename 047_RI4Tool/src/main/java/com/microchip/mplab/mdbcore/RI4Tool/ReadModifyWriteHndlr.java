package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.mdbcore.RI4Tool.Interfaces.MemoryModifierInterface;

import java.util.ArrayList;

/**
 * For devices whose config and user ID share one user page, turns config and user ID transfers
 * into a whole-page transfer so the page is written, read or blank-checked as a unit.
 */
public class ReadModifyWriteHndlr implements MemoryModifierInterface
    {
    private final RI4DataInterface Data;
    private final ProgramHandler PgmHndlr;

    public ReadModifyWriteHndlr(RI4DataInterface RData, ProgramHandler PHandler)
        {
        Data = RData;
        PgmHndlr = PHandler;
        }

    /**
     * Devices without a shared user page send nothing from here at all.
     */
    @Override
    public void AdjustOperation(OperationInfo opInfo) throws RI4ControllerException
        {
        OperationInfo.Operation OpType = opInfo.GetOperationType();

        // only devices with cfg and userids in the same "user page" need the operation adjusted here
        if(Data.GetHasCfgAndUserIDInUserPage() == true)
            {
            switch(OpType)
                {
                case write:
                case verify:
                    AdjustWriteOperations(opInfo);
                    break;
                case read:
                    AdjustReadOperations(opInfo);
                    break;
                case blankcheck:
                    AdjustBlankCheckOperation(opInfo);
                    break;
                default:
                    PgmHndlr.SendOperationDirect(opInfo);
                    break;
                }
            }
        }
    
    protected void AdjustWriteOperations(OperationInfo OpInfo) throws RI4ControllerException
        {
        ArrayList<TransferInfo> transfersToWrite = (ArrayList<TransferInfo>)OpInfo.GetTransfers();
        if(transfersToWrite != null)
            {
            boolean hasCfg = false;
            boolean hasUserID = false;
            boolean hasBothMem = false;
            boolean hasEitherMem = false;
            TransferInfo cfgTransfer = null;
            TransferInfo userIDTransfer = null;
            long relativeStartLoc;
            int bytesPerAddr = Data.GetMemDataBytesPerAddr(RI4DataInterface.RI4MemTypes.RI_CFG);

            for(TransferInfo currentTransfer : transfersToWrite)
                {
                if(currentTransfer.Type.equals(MemoryTypes.Type.Cfg))
                    {
                    hasCfg = true;
                    cfgTransfer = currentTransfer;
                    }
                else if(currentTransfer.Type.equals(MemoryTypes.Type.UserID))
                    {
                    hasUserID = true;
                    userIDTransfer = currentTransfer;
                    }
                }
            hasBothMem = hasCfg && hasUserID;
            hasEitherMem = hasCfg || hasUserID;
            if(hasEitherMem == true)
                {
                // The page buffer starts zero-filled, so in the both-present case any page bytes
                // outside config and user ID are written as zeros.
                TransferInfo userPageTransfer = createUserPageTransfer();

                if(hasBothMem == true)
                    {
                    // we don't need to read since both are present - just place the data in the correct location.
                    // get the relative start location of the "user page" (if this is multibyte addressable then make sure to multiply).
                    relativeStartLoc = (cfgTransfer.StartAddr - userPageTransfer.StartAddr) * bytesPerAddr;
                    // copy CFG
                    System.arraycopy(cfgTransfer.Data, 0, userPageTransfer.Data, (int)relativeStartLoc, cfgTransfer.Data.length);
                    // remove the original
                    transfersToWrite.remove(cfgTransfer);
                    // get the relative start location of the "user page" (if this is multibyte addressable then make sure to multiply).
                    relativeStartLoc = (userIDTransfer.StartAddr - userPageTransfer.StartAddr) * bytesPerAddr;
                    // copy UserID
                    System.arraycopy(userIDTransfer.Data, 0, userPageTransfer.Data, (int)relativeStartLoc, userIDTransfer.Data.length);
                    // remove the original
                    transfersToWrite.remove(userIDTransfer);
                    // finally add the "user page" to the list of transfers
                    transfersToWrite.add(userPageTransfer);
                    }
                else
                    {
                    // we do need to read since only one is present
                    TransferInfo readUserPage = readTransfer(userPageTransfer);
                    if(hasCfg)
                        {
                        // get the relative start location of the "user page" - this is offset of the start location (if this is multibyte addressable then make sure to multiply).
                        relativeStartLoc = (cfgTransfer.StartAddr - userPageTransfer.StartAddr) * bytesPerAddr;
                        // copy into userpage
                        System.arraycopy(cfgTransfer.Data, 0, readUserPage.Data, (int)relativeStartLoc, cfgTransfer.Data.length);
                        // remove the original
                        transfersToWrite.remove(cfgTransfer);
                        }
                    else
                        {
                        // get the relative start location of the "user page" (if this is multibyte addressable then make sure to multiply).
                        relativeStartLoc = (userIDTransfer.StartAddr - userPageTransfer.StartAddr) * bytesPerAddr;
                        // copy into userpage
                        System.arraycopy(userIDTransfer.Data, 0, readUserPage.Data, (int)relativeStartLoc, userIDTransfer.Data.length);
                        // remove the original
                        transfersToWrite.remove(userIDTransfer);
                        }
                    // finally add the "user page" to the list of transfers
                    transfersToWrite.add(readUserPage);
                    }
                }
            // create a 'new' operation to be sent via the program handler
            PgmHndlr.SendOperationDirect(new OperationInfo(transfersToWrite, OpInfo.GetOperationType()));
            }
        }
    
    protected TransferInfo createUserPageTransfer() throws RI4ControllerException
        {
        long userPageStartAddr = Data.GetUserPageStartAddr();
        // we have to subtract one here because "end" is considered the "byte after" - which might mess things up
        long userPageEndAddr = Data.GetUserPageEndAddr() - 1;
        int userPageLength = (int)Data.ConvertAddrs2Bytes(RI4DataInterface.RI4MemTypes.RI_CFG, userPageStartAddr, userPageEndAddr);
        TransferInfo userPageTransfer = new TransferInfo(userPageStartAddr, userPageEndAddr, MemoryTypes.Type.Cfg, new byte[userPageLength], 2);

        return userPageTransfer;
        }

    /**
     * Helper method that reads a passed in Transfer Info and returns a TransferInfo object with all of the relevant data.
     * It simply creates a new Operation object combining this and calls PgmHndlr.SendOperationDirect using it.
     * @param transferToRead The transfer to read.
     * @return TransferInfo object with all of the appropriate data
     * @throws RI4ControllerException This is thrown in case of a real problem
     */
    protected TransferInfo readTransfer(TransferInfo transferToRead) throws RI4ControllerException
        {
        // Relies on SendOperationDirect filling the transfers of the operation it is given, which
        // is why the same list is read back.
        ArrayList<TransferInfo> transfersToRead = new ArrayList<TransferInfo>();
        transfersToRead.add(transferToRead);
        OperationInfo OI = new OperationInfo(transfersToRead, OperationInfo.Operation.read);
        PgmHndlr.SendOperationDirect(OI);
        ArrayList<TransferInfo> readTransfers = (ArrayList<TransferInfo>)OI.GetTransfers();
        return readTransfers.get(0);
        }

    protected void AdjustReadOperations(OperationInfo OpInfo) throws RI4ControllerException
        {
        ArrayList<TransferInfo> origTransfers = (ArrayList<TransferInfo>)OpInfo.GetTransfers();
        if(origTransfers != null)
            {
            // This is a copy of origTransfers, so removals below leave origTransfers intact.
            ArrayList<TransferInfo> transfersToRead = new ArrayList<TransferInfo>(origTransfers);
            TransferInfo userPageTransfer = null;
            TransferInfo currentTransfer;
            int transferCount = transfersToRead.size();
            int bytesPerAddr = Data.GetMemDataBytesPerAddr(RI4DataInterface.RI4MemTypes.RI_CFG);
            // Iterates backward so removing by index does not shift entries not yet visited.
            for(int i = (transferCount - 1); i >= 0; i--)
                {
                currentTransfer = transfersToRead.get(i);
                if(currentTransfer.Type.equals(MemoryTypes.Type.Cfg) || (currentTransfer.Type.equals(MemoryTypes.Type.UserID)))
                    {
                    // read the whole user page once
                    if(userPageTransfer == null)
                        {
                        userPageTransfer = readTransfer(createUserPageTransfer());
                        }
                    // for later copy - remove this one from the list
                    transfersToRead.remove(i);
                    }
                }
            // send the operation now
            OperationInfo readOpInfo = new OperationInfo(transfersToRead, OpInfo.GetOperationType());
            PgmHndlr.SendOperationDirect(readOpInfo);
            ArrayList<TransferInfo> readTransfers = (ArrayList<TransferInfo>)readOpInfo.GetTransfers();

            // Loops over transferCount; origTransfers keeps the original order.
            for(int i = 0; i < transferCount; i++)
                {
                currentTransfer = origTransfers.get(i);
                if((currentTransfer.Type.equals(MemoryTypes.Type.Cfg) || (currentTransfer.Type.equals(MemoryTypes.Type.UserID))) && (userPageTransfer != null))
                    {
                    // get the data from the "user page transfer"
                    // get the relative start location of the "user page" - this is offset of the start location (if this is multibyte addressable then make sure to multiply).
                    long relativeStartLoc = (currentTransfer.StartAddr - userPageTransfer.StartAddr) * bytesPerAddr;
                    // copy into the transfer
                    System.arraycopy(userPageTransfer.Data, (int)relativeStartLoc , currentTransfer.Data, 0, currentTransfer.Data.length);
                    // "re-add" it back into the list
                    readTransfers.add(i, currentTransfer);
                    }
                }
            // Assigns only the local parameter; the caller's OperationInfo is not replaced.
            OpInfo = new OperationInfo(readTransfers, OpInfo.GetOperationType());
            }
        }

    protected void AdjustBlankCheckOperation(OperationInfo OpInfo) throws RI4ControllerException
        {
        ArrayList<TransferInfo> transfersToBlankCheck = (ArrayList<TransferInfo>)OpInfo.GetTransfers();
        if(transfersToBlankCheck != null)
            {
            TransferInfo userPageTransfer = null;
            TransferInfo currentTransfer;
            int transferCount = transfersToBlankCheck.size();
            int bytesPerAddr = Data.GetMemDataBytesPerAddr(RI4DataInterface.RI4MemTypes.RI_CFG);
            long relativeDataStartLoc;
            // Backward iteration keeps indices valid while removing entries.
            for(int i = (transferCount - 1); i >= 0; i--)
                {
                currentTransfer = transfersToBlankCheck.get(i);
                if(currentTransfer.Type.equals(MemoryTypes.Type.Cfg) || (currentTransfer.Type.equals(MemoryTypes.Type.UserID)))
                    {
                    // we don't need to read since it's blankcheck. Just create the "userpage" and put it in there.
                    if(userPageTransfer == null)
                        {
                        userPageTransfer = createUserPageTransfer();
                        }
                    // get the relative start location of the "user page" - this is offset of the start location (if this is multibyte addressable then make sure to multiply).
                    relativeDataStartLoc = (currentTransfer.StartAddr - userPageTransfer.StartAddr) * bytesPerAddr;
                    transfersToBlankCheck.remove(i);
                    System.arraycopy(currentTransfer.Data, 0, userPageTransfer.Data, (int)relativeDataStartLoc, currentTransfer.Data.length);
                    }
                }
            // add the user page transfer
            if(userPageTransfer != null)
                {
                transfersToBlankCheck.add(userPageTransfer);
                }
            // without cfg or userid in the list the operation is sent unchanged
            // send the "adjusted" operation along
            PgmHndlr.SendOperationDirect(new OperationInfo(transfersToBlankCheck, OpInfo.GetOperationType()));
            }
        }
    }
