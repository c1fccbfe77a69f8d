/*
 * Reworks write, verify, read and erase operations so that config and user ID transfers cover
 * whole boundary-aligned blocks on devices with disjointed configs; on other devices
 * AdjustOperation sends nothing. Each path clones the transfers, widens them with
 * boundaryAdjustTransfers and reads the widened ranges through the program handler. It then either
 * merges the caller's data into the read blocks (write/verify) or copies the read bytes back out
 * to the caller (read). Copies inside a block use the address difference times bytes per address.
 * Erase reads the widened user ID blocks first, erases them, then writes the saved data back with
 * the IDs blanked.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.mdbcore.RI4Tool.Interfaces.MemoryModifierInterface;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryModifiers.LoadedConfigsOverlay;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DisjointedConfigsHndlr implements MemoryModifierInterface
{

  private final RI4DataInterface Data;
  private final ProgramHandler PgmHndlr;
  HelpfulMethods HM = new HelpfulMethods();

  public DisjointedConfigsHndlr(RI4DataInterface RData, ProgramHandler PHandler)
  {
    Data = RData;
    PgmHndlr = PHandler;
  }

  @Override
  public void AdjustOperation(OperationInfo opInfo) throws RI4ControllerException
  {
    OperationInfo.Operation OpType = opInfo.GetOperationType();
    // If the device has no disjointed configs, the operation is not forwarded at all, not even
    // directly.
    if (Data.hasDisjointedConfigs())
    {
      switch (OpType)
      {
        case write:
        // Verify shares the write path, so it checks the same merged, aligned blocks that a write
        // would send.
        case verify:
          AdjustWriteOperations(opInfo);
          break;
        case read:
          AdjustReadOperations(opInfo);
          break;
        case erase:
          AdjustEraseOperations(opInfo);
          break;
        default:
          PgmHndlr.SendOperationDirect(opInfo);
          break;
      }
    }
  }

  /**
   * The order is read, then erase, then write back; the read must come before the erase or the
   * saved data would already be blank.
   */
  protected void AdjustEraseOperations(OperationInfo OpInfo) throws RI4ControllerException
  {
    OperationInfo readOpInfo = null;

    if (Data.canAddCfgToEraseOp())
    {
      readOpInfo = rmwBlankUserIDs(OpInfo);
    }

    PgmHndlr.SendOperationDirect(OpInfo);

    // readOpInfo is non-null only when canAddCfgToEraseOp was true earlier; the flag is checked
    // again before the write back.
    if (readOpInfo != null && Data.canAddCfgToEraseOp())
    {
      // The read buffers now hold device data with blank user IDs copied in, and they are reused
      // as the write payload.
      PgmHndlr.SendOperationDirect(new OperationInfo(readOpInfo.GetTransfers(), OperationInfo.Operation.write));
    }
  }

  /**
   * Reads the boundary adjusted User ID ranges, blanks the User IDs in the read data and replaces the
   * Cfg/UserID transfers of the erase operation with the adjusted ranges. Returns the read operation
   * whose data is to be written back after the erase.
   */
  private OperationInfo rmwBlankUserIDs(OperationInfo OpInfo) throws IllegalArgumentException, RI4ControllerException
  {
    // Working on a clone leaves OpInfo's own transfers untouched until they are removed and
    // replaced further down.
    OperationInfo adjustedOpInfo = OpInfo.Clone();
    ArrayList<TransferInfo> originalIDs = (ArrayList<TransferInfo>) adjustedOpInfo.GetTransfers(MemoryTypes.Type.UserID);
    ArrayList<TransferInfo> blankIds = new ArrayList<TransferInfo>();
    ArrayList<TransferInfo> readIds = new ArrayList<TransferInfo>();
    ArrayList<TransferInfo> eraseIds = new ArrayList<TransferInfo>();

    int cfgBytesPerAddr = Data.GetMemDataBytesPerAddr(RI4DataInterface.RI4MemTypes.RI_CFG);
    int idBytesPerAddr = Data.GetMemDataBytesPerAddr(RI4DataInterface.RI4MemTypes.RI_USERID);

    for (int i = 0; i < originalIDs.size(); i++)
    {
      TransferInfo t = originalIDs.get(i);
      // Buffer size is address count times bytes per address; for example, with 2 bytes per
      // address and range 0x10 to 0x13, that is 4 addresses and 8 bytes.
      int bufSize = (int) (idBytesPerAddr * (t.EndAddr + 1 - t.StartAddr));
      byte[] data = new byte[bufSize];
      HM.fillMemBufWithValue(
              data, Data.GetMemDataBlankVal(RI4DataInterface.RI4MemTypes.RI_USERID),
              Data.GetMemDataBytesPerAddr(RI4DataInterface.RI4MemTypes.RI_USERID),
              Data.GetMemDataBytesPerWord(RI4DataInterface.RI4MemTypes.RI_USERID));
      blankIds.add(new TransferInfo(t.StartAddr, t.EndAddr, t.Type, data, t.Mask));
      // Same range as the blank transfer but with a zeroed buffer; it is widened and given a new
      // buffer before the read.
      readIds.add(new TransferInfo(t.StartAddr, t.EndAddr, t.Type, new byte[data.length], t.Mask));
    }

    for (TransferInfo tI : readIds)
    {
      byte[] idReadBuf = new byte[cfgBytesPerAddr * (int) (tI.EndAddr + 1 - tI.StartAddr)];
      tI.Data = idReadBuf;
    }
    // Widening replaces each transfer's range and Data in place, so the buffers allocated just
    // above are discarded.
    boundaryAdjustTransfers(readIds);
    OperationInfo readOpInfo = new OperationInfo(readIds, OperationInfo.Operation.read);

    // The read results are taken from readOpInfo's transfers afterwards.
    PgmHndlr.SendOperationDirect(readOpInfo);

    /*
     * The new Erase Op covers the adjusted ranges (as TransferInfo with null data). The read
     * values, with the blank user IDs copied in, are kept for the re-write after the erase.
     */
    copyUnadjustedToAdjusted(blankIds, (ArrayList<TransferInfo>) readOpInfo.GetTransfers());

    // Only the Cfg and UserID transfers are replaced; transfers of other types stay in the erase
    // operation unchanged.
    OpInfo.removeTransferInfo(MemoryTypes.Type.Cfg);
    OpInfo.removeTransferInfo(MemoryTypes.Type.UserID);
    for (TransferInfo t : readOpInfo.GetTransfers())
    {
      eraseIds.add(new TransferInfo(t.StartAddr, t.EndAddr, t.Type, null));
    }
    OpInfo.appendTransfers(eraseIds);
    return readOpInfo;
  }

  protected void AdjustWriteOperations(OperationInfo OpInfo) throws RI4ControllerException
  {
    OperationInfo opToWrite;
    // The cast requires GetTransfers to return an ArrayList.
    ArrayList<TransferInfo> origTransfers = (ArrayList<TransferInfo>) OpInfo.GetTransfers();
    if (origTransfers != null)
    {
      OperationInfo copyOpInfo = OpInfo.Clone();
      ArrayList<TransferInfo> transfersToAdjust = new ArrayList<TransferInfo>();
      ArrayList<TransferInfo> transfersToWrite = new ArrayList<TransferInfo>();
      // Transfers are split into those needing a block merge (Cfg, UserID) and those sent as they
      // are.
      for (TransferInfo t : copyOpInfo.GetTransfers())
      {
        // adjust cfg/id writes
        if (t.Type.equals(MemoryTypes.Type.Cfg) || t.Type.equals(MemoryTypes.Type.UserID))
        {
          transfersToAdjust.add(t);
        } else
        {
          transfersToWrite.add(t);
        }
      }

      // no transfers to adjust, skip loading the config overlays
      if (transfersToAdjust.isEmpty())
      {
        opToWrite = new OperationInfo(transfersToWrite, OpInfo.GetOperationType());
        PgmHndlr.SendOperationDirect(opToWrite);
        return;
      }

      // The snapshot is taken before widening, because boundaryAdjustTransfers changes ranges and
      // Data in place. Index i pairs each read block with its original, which relies on order
      // being kept.
      ArrayList<TransferInfo> origTransfersToAdjust = HM.cloneTransferInfos(transfersToAdjust);

      boundaryAdjustTransfers(transfersToAdjust);

      OperationInfo readOpInfo = new OperationInfo(transfersToAdjust, OperationInfo.Operation.read);

      PgmHndlr.SendOperationDirect(readOpInfo);
      ArrayList<TransferInfo> readAdjustedTransfers = (ArrayList<TransferInfo>) readOpInfo.GetTransfers();

      try
      {
        // The overlay is built from the loaded assembly and the config memory layout.
        LoadedConfigsOverlay lcfo = new LoadedConfigsOverlay(Data.GetAssembly(),
                Data.GetMemDataBytesPerAddr(RI4DataInterface.RI4MemTypes.RI_CFG),
                Data.GetMemDataBytesPerWord(RI4DataInterface.RI4MemTypes.RI_CFG));

        for (int i = 0; i < readAdjustedTransfers.size(); i++)
        {
          TransferInfo readTransfer = readAdjustedTransfers.get(i);
          TransferInfo toWriteTransfer = origTransfersToAdjust.get(i);

          if (readTransfer.Type.equals(MemoryTypes.Type.Cfg))
          {

            // written data must be modified based on what was read from the device, so lets start off
            // with what is read and replace the writen data.
            // result data
            byte[] modifiedData = new byte[readTransfer.Data.length];

            // modify writeTransfer to fit transfer address
            // offset into data where we must place the writeTransfer
            if (!lcfo.isOverlaysEmpty())
            {
              // When overlays exist, the merged block comes from applying them to the read data,
              // and the caller's write data is not used.
              modifiedData = lcfo.modifyMemory(readTransfer.StartAddr, readTransfer.Data);
            } else
            {
              // This is the byte position of the write inside the aligned read buffer: the address
              // difference scaled by bytes per address.
              int offset = (int) (toWriteTransfer.StartAddr - readTransfer.StartAddr) * Data.GetMemDataBytesPerAddr(RI4DataInterface.RI4MemTypes.RI_CFG);
              System.arraycopy(readTransfer.Data, 0, modifiedData, 0, readTransfer.Data.length); // copy read values
              // For example, with read start 0x300000, write start 0x300004 and 1 byte per
              // address, the offset is 4, and the caller's bytes overwrite the block from byte 4
              // onward.
              System.arraycopy(toWriteTransfer.Data, 0, modifiedData, offset, toWriteTransfer.Data.length); // overwrite values with writeTransfer
            }

            // Unused config values are injected when the device has invalid config defaults or
            // there are no overlays to supply values.
            if (Data.hasInvalidCfgDefaults() || lcfo.isOverlaysEmpty())
            {
              lcfo.injectUnusedConfigVals(Data.GetUnusedConfigVals(), readTransfer.StartAddr,
                      readTransfer.Data, modifiedData);
            }

            // A config block whose merged bytes equal what was read is not written at all.
            if (!Arrays.equals(modifiedData, readTransfer.Data))
            {
              System.arraycopy(modifiedData, 0, readTransfer.Data, 0, modifiedData.length);
              transfersToWrite.add(readTransfer);
            }
          }
          else if (readTransfer.Type.equals(MemoryTypes.Type.UserID))
          {
            // A user ID write that lies inside an already queued transfer is copied into it;
            // otherwise it is merged into its read block, which is then queued.
            if (!fitSmallerTransferWithinLargerTransfers(toWriteTransfer, transfersToWrite))
            {
              copyDataFromSmallerToLarger(toWriteTransfer, readTransfer);

              transfersToWrite.add(readTransfer);
            }
          }
        }

      } catch (Exception ex)
      {
        // Every exception, including an RI4ControllerException from the calls inside, is rethrown
        // as FatalError carrying only its message.
        throw new RI4ControllerException(RI4EnumExceptions.FatalError, ex.getMessage());
      }

      // Unadjusted transfers come first, followed by the merged config and user ID blocks, in the
      // order they were added.
      opToWrite = new OperationInfo(transfersToWrite, OpInfo.GetOperationType());
      PgmHndlr.SendOperationDirect(opToWrite);
    }
  }

  /**
   * Every unadjusted transfer must lie entirely inside at least one adjusted transfer; otherwise
   * UnexpectedDataLength is thrown.
   */
  private void copyUnadjustedToAdjusted(List<TransferInfo> unadjustedTransfers, List<TransferInfo> adjustedTransfers) throws RI4ControllerException
  {
    for (TransferInfo unadjustedTransfer : unadjustedTransfers)
    {
      if (!fitSmallerTransferWithinLargerTransfers(unadjustedTransfer, adjustedTransfers))
      {
        throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength);
      }
    }
  }

  protected void AdjustReadOperations(OperationInfo OpInfo) throws RI4ControllerException
  {
    ArrayList<TransferInfo> origTransfers = (ArrayList<TransferInfo>) OpInfo.GetTransfers();
    if (origTransfers != null)
    {
      OperationInfo copyOpInfo = OpInfo.Clone();
      ArrayList<TransferInfo> transfersToRead = (ArrayList<TransferInfo>) copyOpInfo.GetTransfers();

      // Only the clone is widened, so the caller's transfers keep their original ranges and
      // buffers to receive the data.
      boundaryAdjustTransfers(transfersToRead);

      OperationInfo readOpInfo = new OperationInfo(transfersToRead, copyOpInfo.GetOperationType());

      PgmHndlr.SendOperationDirect(readOpInfo);
      ArrayList<TransferInfo> readTransfers = (ArrayList<TransferInfo>) readOpInfo.GetTransfers();

      // Results reach the caller only through the Data arrays of origTransfers, which are filled
      // in place.
      putDataInOrigTransfers(origTransfers, readTransfers);

      OpInfo = new OperationInfo(origTransfers, OpInfo.GetOperationType());
    }
  }

  private void boundaryAdjustTransfers(ArrayList<TransferInfo> transfersToRead)
  {
    for (int i = 0; i < transfersToRead.size(); i++)
    {
      TransferInfo currentTransfer = transfersToRead.get(i);

      // Bytes per address and boundary size are looked up for each transfer's own memory type.
      int bytesPerAddr = Data.GetMemDataBytesPerAddr(MemoryHandler.Controller2RI4Mem(currentTransfer.Type));
      int rowSize = Data.GetMemDataBoundary(MemoryHandler.Controller2RI4Mem(currentTransfer.Type));
      currentTransfer.StartAddr = HM.BoundaryAdjustAddr(currentTransfer.StartAddr, rowSize, true);
      currentTransfer.EndAddr = HM.BoundaryAdjustAddr(currentTransfer.EndAddr, rowSize, false);
      // For example, 2 bytes per address over an adjusted range of 0x00 to 0x3F gives 64 addresses
      // and 128 bytes. The new buffer is zeroed, so any earlier data is dropped.
      int newLength = (int) (currentTransfer.EndAddr - currentTransfer.StartAddr + 1) * bytesPerAddr;
      byte[] newData = new byte[newLength];
      currentTransfer.Data = newData;
    }
  }

  private void putDataInOrigTransfers(ArrayList<TransferInfo> origTransfers, ArrayList<TransferInfo> readTransfers) throws RI4ControllerException
  {
    int relativeStartLoc;
    int transferCount = origTransfers.size();

    for (int i = 0; i < transferCount; i++)
    {
      boolean foundTransfer = false;

      // The inner bound uses origTransfers' size because the read list comes from a clone of the
      // same list. If several read blocks contain the range, the last one copied wins; if none
      // does, an exception is thrown.
      for (int j = 0; j < transferCount; j++)
      {
        if (readTransfers.get(j).StartAddr <= origTransfers.get(i).StartAddr
                && origTransfers.get(i).EndAddr <= readTransfers.get(j).EndAddr)
        {
          int bytesPerAddr = Data.GetMemDataBytesPerAddr(MemoryHandler.Controller2RI4Mem(origTransfers.get(i).Type));
          // For example, an original start of 0x104 inside a read block starting at 0x100, with 2
          // bytes per address, gives byte offset 8.
          relativeStartLoc = (int) (origTransfers.get(i).StartAddr - readTransfers.get(j).StartAddr) * bytesPerAddr;
          System.arraycopy(readTransfers.get(j).Data,
                  relativeStartLoc, origTransfers.get(i).Data, 0, origTransfers.get(i).Data.length);

          foundTransfer = true;
        }
      }
      if (foundTransfer == false)
      {
        throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength);
      }
    }
  }

  /**
   * The smaller transfer is copied into every larger transfer that fully contains it, not only the
   * first. Only address ranges are compared, not memory types.
   */
  private boolean fitSmallerTransferWithinLargerTransfers(TransferInfo smallerTransfer, List<TransferInfo> largerTransfers)
  {
    boolean ableToFitWithinALargerTransfer = false;
    
    for (TransferInfo largerTransfer : largerTransfers)
    {
      if (largerTransfer.StartAddr <= smallerTransfer.StartAddr
              && smallerTransfer.EndAddr <= largerTransfer.EndAddr)
      {
        copyDataFromSmallerToLarger(smallerTransfer, largerTransfer);
        ableToFitWithinALargerTransfer = true;
      }
    }
    
    return ableToFitWithinALargerTransfer;
  }

  private void copyDataFromSmallerToLarger(TransferInfo fromTransfer, TransferInfo toTransfer)
  {
    int bytesPerAddr = Data.GetMemDataBytesPerAddr(MemoryHandler.Controller2RI4Mem(fromTransfer.Type));
    // The offset uses the source type's bytes per address; for example, start 0x102 in a block
    // starting at 0x100 with 4 bytes per address lands at byte 8.
    int relativeStartLoc = (int) (fromTransfer.StartAddr - toTransfer.StartAddr) * bytesPerAddr;

    System.arraycopy(fromTransfer.Data, 0,
            toTransfer.Data, relativeStartLoc, fromTransfer.Data.length);
  }
}
