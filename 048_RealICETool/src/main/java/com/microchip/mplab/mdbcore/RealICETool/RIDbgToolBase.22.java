package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.RIDataInterface.MemTypes;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIHexFileReader;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.util.observers.Observable;
import java.io.FileNotFoundException;

/**
 * Base debug tool that routes memory reads by area through Commands and an OpDescriptor, and
 * observes control point, control point store and device trigger events.
 */
public class RIDbgToolBase extends Observable implements
	ControlPointObserver,
	ControlPointStoreObserver,
	DeviceTriggerObserver,
	ME2TraceTestPatternProviderInterface {

    protected RIDbgToolCommandInterface Commands;

    protected RIDataInterface RIDataBase = null;
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected RIMessagesInterface BaseMessages;

    protected boolean ReadMemoryDirectlyFromTarget(MemTypes Type, long StartAddr, int NumBytes, byte[] Buf, boolean DontSendBrackets) throws RIExceptions{
        BaseMessages.GetRILogger().fine(EnterFunc + "ReadMemoryDirectlyFromTarget (MemTypes, long, int, byte[])");
        boolean RetVal = false;
        // A new descriptor is built on each call for the current firmware version, so no region
        // bits carry over from an earlier read.
        OpDescriptor OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
		byte[] NewBuf = new byte[10]; // fixed-size buffer; at most its length is copied back

        // These are separate ifs, but Type matches at most one. For a type not handled here
        // nothing is read and false is returned.
        if (Type == MemTypes.RI_FBOOT)      {
            int Region = OpDes.GetRegions();
            // Region bits are ORed into the existing mask so bits already set on the descriptor
            // stay set.
            Region |= 0x00040000;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.FBoot, 0x0);
            // Each bound is cast to int before subtracting, so the end is an offset from the area
            // start, not an absolute address.
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.FBoot, (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_FBOOT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_FBOOT));
            OpDes.AdjustDualPanelAreas();
            // FBoot is always read from offset 0 through the full area, so the caller's StartAddr
            // is ignored for this type.
            StartAddr = 0x0;
            long EndAddr = RIDataBase.GetMemDataEndAddr(MemTypes.RI_FBOOT) - RIDataBase.GetMemDataStartAddr(MemTypes.RI_FBOOT);
            // The descriptor has to be set before ReadOpDescriptor, which acts on whatever
            // descriptor is current.
            Commands.SetOpDescriptor(OpDes);
			Commands.ReadOpDescriptor();
            RetVal = ReadFBootMem(StartAddr, EndAddr, NewBuf);
            int Size = NumBytes;
            // Buf must hold at least Size bytes, or arraycopy throws IndexOutOfBoundsException.
            if (Size > NewBuf.length) Size = NewBuf.length;
            System.arraycopy(NewBuf, 0, Buf, 0, Size);
        }
        if (Type == MemTypes.RI_CFG) {
            long MemStart = RIDataBase.GetMemDataStartAddr(MemTypes.RI_CFG);
            int Region = OpDes.GetRegions();
            Region |= 0x00000008;
            OpDes.SetRegions(Region);
            // The descriptor always covers the whole selected span from the area start, whatever
            // StartAddr is. Only the read call narrows it to the requested range.
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg, 0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg, (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_CFG) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_CFG));
            // This must follow the descriptor setup and come before EndAddr is derived, so the
            // range passed to the read is an offset from the area start, not an absolute address.
            StartAddr -= MemStart;
            // The end is inclusive and uses integer division. With a relative start of 0, 6 bytes
            // and 2 bytes per address, EndAddr is 2. If NumBytes is smaller than bytes per
            // address, EndAddr ends up one below the start.
            long EndAddr = StartAddr + NumBytes/RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_CFG) - 1;
            Commands.SetOpDescriptor(OpDes);
			Commands.ReadOpDescriptor();
            RetVal = ReadCfgMem(StartAddr, EndAddr, Buf);
        }
        if (Type == MemTypes.RI_LOWERBOOT_CFG_ALT) {
            long MemStart = RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_CFG_ALT);
            int Region = OpDes.GetRegions();
            Region |= 0x00002000;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg, 0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg, (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_LOWERBOOT_CFG_ALT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_CFG_ALT));
            StartAddr -= MemStart;
            long EndAddr = StartAddr + NumBytes/RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_LOWERBOOT_CFG_ALT) - 1;
            Commands.SetOpDescriptor(OpDes);
			Commands.ReadOpDescriptor();
            RetVal = ReadLowerBootAltCfgMem(StartAddr, EndAddr, Buf);
        }
        if (Type == MemTypes.RI_BOOTFLASH1_CFG) {
            long MemStart = RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG);
            int Region = OpDes.GetRegions();
            Region |= 0x00004000;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg, 0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg, (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1_CFG) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG));
            StartAddr -= MemStart;
            long EndAddr = StartAddr + NumBytes/RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_BOOTFLASH1_CFG) - 1;
            Commands.SetOpDescriptor(OpDes);
			Commands.ReadOpDescriptor();
            RetVal = ReadBoot1CfgMem(StartAddr, EndAddr, Buf);
        }
        if (Type == MemTypes.RI_BOOTFLASH1_CFG_ALT) {
            long MemStart = RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT);
            int Region = OpDes.GetRegions();
            Region |= 0x00008000;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg, 0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg, (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT));
            StartAddr -= MemStart;
            long EndAddr = StartAddr + NumBytes/RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT) - 1;
            Commands.SetOpDescriptor(OpDes);
			Commands.ReadOpDescriptor();
            RetVal = ReadBoot1AltCfgMem(StartAddr, EndAddr, Buf);
        }
        if (Type == MemTypes.RI_BOOTFLASH2_CFG) {
            long MemStart = RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG);
            int Region = OpDes.GetRegions();
            Region |= 0x00010000;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg, 0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg, (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2_CFG) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG));
            StartAddr -= MemStart;
            long EndAddr = StartAddr + NumBytes/RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_BOOTFLASH2_CFG) - 1;
            Commands.SetOpDescriptor(OpDes);
			Commands.ReadOpDescriptor();
            RetVal = ReadBoot2CfgMem(StartAddr, EndAddr, Buf);
        }
        if (Type == MemTypes.RI_BOOTFLASH2_CFG_ALT) {
            long MemStart = RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT);
            int Region = OpDes.GetRegions();
            Region |= 0x00020000;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg, 0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg, (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT));
            StartAddr -= MemStart;
            long EndAddr = StartAddr + NumBytes/RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT) - 1;
            Commands.SetOpDescriptor(OpDes);
			Commands.ReadOpDescriptor();
            RetVal = ReadBoot2AltCfgMem(StartAddr, EndAddr, Buf);
        }
        // The descriptor offsets are taken before StartAddr is made relative. For example, with
        // MemStart 0x1000, StartAddr 0x1010, NumBytes 16 and 4 bytes per address, EndAddr is
        // 0x1013 and the offsets are 0x10 to 0x13. The recomputed EndAddr below gives the same
        // offset, but the read itself is given NumBytes.
        if (Type == MemTypes.RI_PGM)        {
            long MemStart = RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM);
            long EndAddr = StartAddr + NumBytes/RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_PGM) - 1;
            int Region = OpDes.GetRegions();
            Region |= 0x00000001;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm, (int)(StartAddr - MemStart));
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm, (int)(EndAddr - MemStart));
            StartAddr -= MemStart;
            EndAddr = StartAddr + NumBytes/RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_PGM) - 1;
            Commands.SetOpDescriptor(OpDes);
			Commands.ReadOpDescriptor();
            RetVal = Commands.ReadPgmMem(StartAddr, NumBytes, Buf);
        }
        if (Type == MemTypes.RI_TEST)       {
            long MemStart = RIDataBase.GetMemDataStartAddr(MemTypes.RI_TEST);
            long EndAddr = StartAddr + NumBytes/RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_TEST) - 1;
            int Region = OpDes.GetRegions();
            Region |= 0x00000010;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Test, (int)(StartAddr - MemStart));
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Test, (int)(EndAddr - MemStart));
            // Only the start is made relative here. The read call takes NumBytes, not EndAddr.
            StartAddr -= MemStart;
            Commands.SetOpDescriptor(OpDes);
			Commands.ReadOpDescriptor();
			RetVal = Commands.ReadTestMem(StartAddr, NumBytes, Buf);
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "ReadMemoryDirectlyFromTarget (MemTypes, long, int, byte[])");
        return RetVal;
    }

	// Reads every memory area that the descriptor contains.
    protected boolean ReadMemoryFromDebugger(OpDescriptor OpDes) throws RIExceptions,
        MDBCommonToolException{
        BaseMessages.GetRILogger().fine(EnterFunc + "ReadMemoryFromDebugger(OpDescriptor)");
        // RetVal reflects only the last area read, since each read overwrites it. Areas are read
        // in this fixed order, and a false from an earlier area is not kept.
        boolean RetVal = false;
        try{
			OpDescriptor.OpDescMemories Type = OpDescriptor.OpDescMemories.BootCfg;

            if(OpDes.HasMemType(Type)){
            RetVal = ReadBtCfgMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));}

            Type = OpDescriptor.OpDescMemories.LowerBootAliasLP;
            if(OpDes.HasMemType(Type))
                RetVal = ReadLowerBootAliasLastPage(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Boot1LP;
            if(OpDes.HasMemType(Type))
                RetVal = ReadBootFlash1LastPage(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Boot2LP;
            if(OpDes.HasMemType(Type))
                RetVal = ReadBootFlash2LastPage(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            // The else binds to the inner if, so nothing happens here when UpperBootAlias is
            // absent. When the BootCfg start offset lies past the RI_BTCFG span (end minus start),
            // the last page is read with the BootCfg range; otherwise the alias range itself is
            // read.
            Type = OpDescriptor.OpDescMemories.UpperBootAlias;
            if(OpDes.HasMemType(Type))
                if(OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.BootCfg) > (RIDataBase.GetMemDataEndAddr(MemTypes.RI_BTCFG) - RIDataBase.GetMemDataStartAddr(MemTypes.RI_BTCFG)))
                    RetVal = ReadUpperBootAliasLastPage(OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.BootCfg), OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg));
                else
                    RetVal = ReadUpperAliasBtCfgMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Boot1;
            if(OpDes.HasMemType(Type))
                RetVal = ReadBootFlash1Mem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Boot2;
            if(OpDes.HasMemType(Type))
                RetVal = ReadBootFlash2Mem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Pgm;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Pgm))
                RetVal = ReadPgmMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Pgm2;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Pgm2))
                RetVal = ReadPgmMem2(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Data;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Data))
                RetVal = ReadDataMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Cfg;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Cfg))
                RetVal = ReadCfgMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Cfg2;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Cfg2))
                RetVal = ReadCfgMem2(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.LowerBootAliasCfgAlt;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.LowerBootAliasCfgAlt))
                RetVal = ReadLowerBootAltCfgMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Boot1Cfg;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Boot1Cfg))
                RetVal = ReadBoot1CfgMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Boot1CfgAlt;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Boot1CfgAlt))
                RetVal = ReadBoot1AltCfgMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Boot2Cfg;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Boot2Cfg))
                RetVal = ReadBoot2CfgMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Boot2CfgAlt;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Boot2CfgAlt))
                RetVal = ReadBoot2AltCfgMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Id;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Id))
                RetVal = ReadUserIdMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Aux;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Aux))
                RetVal = ReadAuxMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Test;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Test))
                RetVal = ReadTestMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.FBoot;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.FBoot))
                RetVal = ReadFBootMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.OscCal;
            // The calibration read runs only when the device has serial number memory, and its
            // result never changes RetVal.
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.OscCal) && RIDataBase.HasSerialNumberMem())
                ReadCalMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));
        } catch (RIExceptions RIEx){
            // RIExceptions pass through unchanged, and the exit log line is skipped when one is
            // thrown.
            throw RIEx;
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "ReadMemoryFromDebugger(OpDescriptor)");
        return RetVal;
    }

    protected byte[] GetMemoryContentOld(MemTypes Type, long StartAddress, long EndAddress){
		BaseMessages.GetRILogger().finer(EnterFunc + "GetMemoryContent(MemTypes, long, long)");
		byte[] RetBuf = null;
        int[] StartAddr = new int[1];
		// Any exception leaves RetBuf null, so callers get null instead of an exception. The
		// addresses are narrowed to int for the reader.
		try{
			RIHexFileReader Reader = new RIHexFileReader("C:\\MPLAB_X\\MDBCore\\RealICETool\\PIC32MacTest\\blinkyformastersOriginalFixed.hex");
			RetBuf = Reader.ReadHexFile(StartAddr, (int)StartAddress, (int)EndAddress);
		}catch(FileNotFoundException e){

		}catch(Exception ge){

		}
        BaseMessages.GetRILogger().finer(ExitFunc + "GetMemoryContent(MemTypes, long, long)");
		return RetBuf;
	}

	protected byte[] GetMemoryContentBytes(MemTypes Type, long StartAddress, long NumBytes){
        BaseMessages.GetRILogger().finer(EnterFunc + "GetMemoryContentBytes(MemTypes, long, long)");
		int BytesPerAddr = MemBytesPerAddr(GetMemory(Type));
        // The end is inclusive and uses integer division. With 10 bytes and 4 bytes per address,
        // EndAddress is StartAddress + 1, and the last 2 bytes are not requested.
        long EndAddress = StartAddress + (NumBytes/BytesPerAddr) - 1;
        BaseMessages.GetRILogger().finer(ExitFunc + "GetMemoryContentBytes(MemTypes, long, long)");
		return GetMemoryContent(Type, StartAddress, EndAddress);
	}
}
