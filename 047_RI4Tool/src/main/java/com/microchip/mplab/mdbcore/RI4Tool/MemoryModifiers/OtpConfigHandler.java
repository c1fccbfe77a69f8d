/*
 * Narrows an OTP configuration write to only the words that differ from what the device already
 * holds. AdjustOperation reads the current OTP config contents for the same ranges through the
 * program interface. It compares them word by word with the proposed data using the configured bit
 * polarity. It then replaces the operation's OTPConfig transfers with one transfer per differing
 * word range. Other operation types pass through untouched.
 */
package com.microchip.mplab.mdbcore.RI4Tool.MemoryModifiers;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.mdbcore.RI4Tool.Interfaces.MemoryModifierInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Memory handler for OTP config.
 *
 */

public class OtpConfigHandler implements MemoryModifierInterface {
	RI4ProgramInterface pgmInt;
	int bytesPerAddr;
	int wordSize;
	/**
	 * Passed to the word comparison; it stays none unless setPolarity is called before
	 * AdjustOperation.
	 */
	HelpfulMethods.PolarityCheck bitPolarity = HelpfulMethods.PolarityCheck.none;

	public OtpConfigHandler(RI4ProgramInterface pgmIntProvider, int bytesPerAddress, int otpWordSize) {
		pgmInt = pgmIntProvider;
		bytesPerAddr = bytesPerAddress;
		wordSize = otpWordSize;
	}

	public void setPolarity(HelpfulMethods.PolarityCheck polarity) {
		bitPolarity = polarity;
	}
	
	@Override
	public void AdjustOperation(OperationInfo OpInfo) throws RI4ControllerException {
		if (OpInfo.GetOperationType().equals(OperationInfo.Operation.write))
		{			
			List<TransferInfo> proposedTransfers = new ArrayList<>(OpInfo.GetTransfers(MemoryTypes.Type.OTPConfig));
			// The read is issued on clones, so the proposed transfers are not the objects handed
			// to the read.
			List<TransferInfo> copyTransfers = proposedTransfers.stream().map(t -> t.Clone()).collect(Collectors.toList());
			// read the current configuration bits
			List<TransferInfo> readTransfers = readOtpConfigMem(new ArrayList<>(copyTransfers));
			// retrieve the ranges that need to be written to the device
			List<TransferInfo> newTransfers = retrieveOtpConfigRanges(readTransfers,proposedTransfers);
			// clear out the operationInfo write request and replace it with the discrete ranges we will write
			OpInfo.removeTransferInfo(MemoryTypes.Type.OTPConfig);
			// If every word matches, no OTPConfig transfers remain and nothing is written to OTP.
			OpInfo.appendTransfers(newTransfers);
		}
	}

	protected List<TransferInfo> readOtpConfigMem(List<TransferInfo> transfers) throws RI4ControllerException {
		OperationInfo opInfo = new OperationInfo(transfers,OperationInfo.Operation.read);
		pgmInt.SendOperation(opInfo);
		
		return new ArrayList<>(opInfo.GetTransfers(MemoryTypes.Type.OTPConfig));
	}
	
	// compare the original with the proposed and return the word ranges where they do not match
	protected List<TransferInfo> retrieveOtpConfigRanges(List<TransferInfo> original, List<TransferInfo> proposed) {
		HelpfulMethods hm = new HelpfulMethods();
		List<TransferInfo> newTransfers = new ArrayList<>();
		
		for(int i=0;i< original.size();i++) {
			TransferInfo nextOrig = original.get(i);
			// Read and proposed transfers are paired by index, so the read must return them in the
			// same order and count as they were sent.
			TransferInfo nextProposed = proposed.get(i);

			List<RI4MemoryWriteInfo> mwInfo = hm.getNonMatchingWordRanges(nextOrig.StartAddr, bytesPerAddr, wordSize, nextOrig.Data, nextProposed.Data, bitPolarity);
			newTransfers.addAll(convertMemoryWriteInfosToTransferInfos(mwInfo));
		}
		
		return newTransfers;
	}
	
	protected List<TransferInfo> convertMemoryWriteInfosToTransferInfos(List<RI4MemoryWriteInfo> info) {
		ArrayList<TransferInfo> transfers = new ArrayList<>();
		
		for(RI4MemoryWriteInfo i: info) {
			// Inclusive end address: 8 bytes at 0x1000 with bytesPerAddr 2 span 4 addresses,
			// ending at 0x1003.
			long endAddr = (i.StartAddress + ((i.DataBuf.length / bytesPerAddr) - 1L));
			transfers.add(new TransferInfo(i.StartAddress, endAddr, MemoryTypes.Type.OTPConfig, i.DataBuf));
		}
		return transfers;	
	}
	
}
