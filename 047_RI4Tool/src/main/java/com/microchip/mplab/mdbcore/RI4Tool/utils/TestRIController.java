/*
 * Simulates a debug and programming tool in memory: most calls do nothing or return fixed values,
 * so callers can run without hardware. The constructor takes the program-memory start address as
 * the PC, and reads an optional dump-file path from a system property. Target reads come from the
 * static memHandler when one is set, and otherwise get a counting pattern. Read operations fill
 * each transfer by memory type and can append each one to that file. Run state moves from
 * RunTarget to HaltTarget, then through IsRunning and a timer task that ends the run. Image names
 * live in a list with a selected index.
 */
package com.microchip.mplab.mdbcore.RI4Tool.utils;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DmaReadInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PtgImageInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RI4OperationStatusInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.StackSnapshotData;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.UpdateFirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VersionDesc;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VoltagesInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.comm.Commands;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.PTGFormatterInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ToolCommUsbInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RunTimeInfo;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Programmer;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.open.util.binaryconversion.Converters;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.openide.util.Exceptions;

public class TestRIController implements TestControllerInterface {

    /**
     * Static, so all instances share it; once set, DebugReadTargetMemory copies content from it
     * instead of writing the counting pattern.
     */
    public static MemoryHandler memHandler = null;
    /**
     * Progress counter for getOperationStatus; it goes back to 0 on reaching 500, so reported
     * counts run from 0 to 499.
     */
    public int count = 0;
    /**
     * When empty, SendOperation writes no file; otherwise each read operation is dumped here.
     */
    private String readDataFilePath = "";
    // marker written before each transfer record in the read-data file
    private byte[] magicKey = new byte[]{(byte) 0xBB, (byte) 0xAF, (byte) 0x12, (byte) 0xFF, (byte) 0x4D, (byte) 0xE1};

    public TestRIController(RI4DataInterface Data) {
        // GetPC always returns this start address, because SetPC does not store anything.
        PC = Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_PGM);
        this.Data = Data;
        readDataFilePath = System.getProperty("pm5.read.into.file", "");
    }

    public void InitDebugSession() throws RI4ControllerException {
    }

    public boolean DebugReadTargetMemory(MemoryTypes.Type Type, long Start, long End, byte[] Buf) throws RI4ControllerException {
        // One fixed emulation-memory address gets only Buf[2] set to 123; every other byte of Buf
        // is left as the caller passed it.
        if (Type.equals(MemoryTypes.Type.Emulation) && Start == 3758157308l) {
            Buf[2] = 123;
        } else {
            if (memHandler != null) {
                try {
                    byte[] tempBuf = memHandler.GetMemoryContent(MemoryHandler.Controller2RI4Mem(Type), Start, End, null);
                    if (tempBuf != null) {
                        int len;
                        // Copies the shorter of the two lengths: with an 8-byte Buf and a 4-byte
                        // tempBuf, 4 bytes are copied and Buf[4..7] keep their old contents.
                        if (Buf.length <= tempBuf.length) {
                            len = Buf.length;
                        } else {
                            len = tempBuf.length;
                        }

                        System.arraycopy(tempBuf, 0, Buf, 0, len);
                    }
                } catch (Exception ex) {
                    // The failure is only logged; the method still returns true.
                    Exceptions.printStackTrace(ex);
                }
            } else {
                // Writes Buf[i] = (byte) i, so the pattern wraps after 255: index 256 gets 0
                // again.
                for (int i = 0; i < Buf.length; i++) {
                    Buf[i] = (byte) i;
                }
            }
        }
        // Every branch reports success.
        return true;
    }

    public boolean DebugWriteTargetMemory(MemoryTypes.Type Type, long Start, long End, byte[] Buf) throws RI4ControllerException {
        return true;
    }

    public boolean IsTargetInDebugMode() throws RI4ControllerException {
        return true;
    }

    public long GetPC() throws RI4ControllerException {
        return PC;
    }

    /**
     * Clears both flags so that the next HaltTarget and IsRunning cycle starts from a clean state.
     */
    public boolean RunTarget(RunTimeInfo RTInfo) throws RI4ControllerException {
        NoLongerRunning = false;
        HasHalted = false;
        return true;
    }

    public boolean HaltTarget() throws RI4ControllerException {
        // Halting also drops all registered DMA reads, so getDmaReads returns an empty map until
        // setDmaReads is called again.
        HasHalted = true;
        dmas.clear();
        return true;

    }

    public boolean StepTarget(int Flags) throws RI4ControllerException {
        return true;
    }

    public boolean SetPC(long Addr) throws RI4ControllerException {
        return true;
    }

    public long SetSoftwareBreakpoint(long Addr, long Instruction, int flags) throws RI4ControllerException {
        return 42405;
    }

    public void SetFreezePerihperalInfo(Collection<BitSetInfo> Info) throws RI4ControllerException {
    }

    public boolean DebugReadNamedRegister(String Name, byte[] Buf) throws RI4ControllerException {
        return true;
    }

    public boolean DebugWriteNamedRegister(String Name, byte[] Buf) throws RI4ControllerException {
        return true;
    }

    public void ResetTarget() throws RI4ControllerException {
    }

    /**
     * Meant to be polled. The first call after HaltTarget consumes HasHalted and schedules
     * HaltedTimerTask for 2000 ms. Calls keep returning true until that task sets NoLongerRunning.
     * For example, after a halt at t=0, a poll at 0.5 s gets true and a poll at 2.1 s gets false.
     */
    public boolean IsRunning() throws RI4ControllerException {
        boolean RetVal = true;
        if (HasHalted) {
            // Clearing the flag here makes sure only one timer is scheduled per halt.
            HasHalted = false;
            HaltingTimer = new Timer();
            HaltingTimer.schedule(new HaltedTimerTask(), 2000);
        }

        if (NoLongerRunning) {
            RetVal = false;
            // NoLongerRunning stays true until the next RunTarget, so every later poll returns
            // false and cancels the timer again.
            HaltingTimer.cancel();
        }

        return RetVal;
    }

    public boolean SetProgramExec(MemoryTypes.Type Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        return true;
    }

    public boolean SetDebugExec(MemoryTypes.Type Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        return true;
    }

    Converters Con = new Converters();

    public void SendOperation(OperationInfo Info) throws RI4ControllerException {
        try {
            // Only read operations are handled; every other operation type returns without any
            // effect.
            if (Info.GetOperationType().equals(OperationInfo.Operation.read)) {
                ArrayList<TransferInfo> TIs = (ArrayList) Info.GetTransfers();
                FileOutputStream fos = null;
                // The file is deleted and then opened for append, so each read operation starts a
                // new file holding only its own transfers.
                if (!readDataFilePath.isEmpty()) {
                    File f = new File(readDataFilePath);
                    if (f.exists()) {
                        f.delete();
                    }
                    fos = new java.io.FileOutputStream(readDataFilePath, true);
                }
                for (TransferInfo TI : TIs) {
                    // The fill depends on the memory type: DCI and DIA get 0xA5, UDID gets a
                    // counting pattern, OTPConfig gets 0xFF, and every other type gets 0xAF.
                    if (TI.Type.equals(MemoryTypes.Type.DCI) || TI.Type.equals(MemoryTypes.Type.DIA)) {
                        Arrays.fill(TI.Data, (byte) 0xA5);
                    } else if (TI.Type.equals(MemoryTypes.Type.UDID)) {
                        for (int i = 0; i < TI.Data.length; i++) {
                            TI.Data[i] = (byte) i;
                        }
                    } else if (TI.Type.equals(MemoryTypes.Type.OTPConfig)) {
                        Arrays.fill(TI.Data, (byte) 0xFF);
                    } else {
                        Arrays.fill(TI.Data, (byte) 0xAF);
                    }
                    if (fos != null) {
                        // Each record is the marker, then the start address, then the type
                        // ordinal, then the raw data. No data length is written, so records are
                        // told apart only by the marker.
                        fos.write(magicKey);
                        fos.write(Con.LongToBuf(TI.StartAddr));
                        fos.write(Con.IntToBuf(TI.Type.ordinal()));
                        fos.write(TI.Data);
                    }
                }
                if (fos != null) {
                    fos.close();
                }
            }
        } catch (FileNotFoundException ex) {
        } catch (IOException iex) {
            Exceptions.printStackTrace(iex);
        }
    }

    public void SendCodeGuardSetting(RI4ProgramInterface.CodeGuardSettings Setting) throws RI4ControllerException {
    }

    public boolean EstablishCommunincations(RI4ComInterface Com) throws RI4ControllerException {
        return true;
    }

    public FirmwareInfo GetFirmwareInfo() throws RI4ControllerException {
        // Every firmware query also tells the data provider not to update the firmware.
        Data.setDontUpdateFW(true);
        return new MyFirmwareInfo();
    }

    public VoltagesInfo GetVoltageInfo() throws RI4ControllerException {
        // All four voltage fields report the same fixed value of 3250.
        VoltagesInfo vI = new VoltagesInfo();
        vI.setInternalVdd( 3250);
        vI.setInternalVpp(3250);
        vI.setTargetVdd( 3250);
        vI.setTargetVpp( 3250);

        return vI;
    }

    public TargetIDInfo GetTargetIDInfo() throws RI4ControllerException {
        return new TargetIDInfo(4660l, 22136l);
    }

    public void SetPowerInfo(PowerInfo Power) throws RI4ControllerException {
    }

    public void SetLEDBrightness(int Level) throws RI4ControllerException {
    }

    public void SendFirmareDownload(RI4ConnectInterface.FWUpdateType Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
    }

    public void EnterFirmwareUpgradeMode() throws RI4ControllerException {
    }

    public byte[] HandleConfig() throws RI4ControllerException {
        // Returns 48 zero bytes as the configuration.
        return new byte[48];
    }

    public Object GetInterfaceProvider(String InterfaceName) {
        // The name is ignored; this one object is returned as the provider for every interface.
        return this;
    }

    DeviceInfo deviceInfo = null;

    public void init(DeviceInfo DevInfo, BasicInfo BInfo) throws RI4ControllerException {
        deviceInfo = DevInfo;
    }

    public void setDeviceInfo(DeviceInfo DevInfo) {
    }

    public void SetToolInfo(ToolInfo Tool) throws RI4ControllerException {
    }

    public void SignalTest(byte[] Buf, boolean Polarity, int Tries) throws RI4ControllerException {
    }

    public void PreInitWrites(ArrayList<TransferInfo> Transfers) {
    }

    public int RunSelfTest() throws RI4ControllerException {
        // Self-test always reports the fixed code 32.
        return 32;
    }

    public void Disconnect(RI4ComInterface Com) throws RI4ControllerException {
    }

    public void endOfOperations() throws RI4ControllerException {
    }

    public void setHardwareBreakpoint(byte number, int address) throws RI4ControllerException {
    }

    public void clearHardwareBreakpoint(byte number) throws RI4ControllerException {
    }

    public void EndDebugSession() throws RI4ControllerException {
    }

    public StackSnapshotData getStackSnapshot() throws RI4ControllerException {
        // A fixed snapshot of sixteen entries, 1 through 16, plus two fixed values.
        return new StackSnapshotData(new ArrayList<Long>(Arrays.asList(1l, 2l, 3l, 4l, 5l, 6l, 7l, 8l, 9l, 10l, 11l, 12l, 13l, 14l, 15l, 16l)), 0xA5Al, 0x1234l);
    }

    List<DmaReadInfo> dmas = new ArrayList<DmaReadInfo>();

    /**
     * Only reads of size 2 get data. Each one gets the next fakeData value as a short, and the
     * counter keeps rising across calls. Two such reads give 0 and 1, and the next call gives 2
     * and 3. A duplicate address overwrites the earlier entry, but it still uses up a counter
     * value.
     */
    public Map<Long, byte[]> getDmaReads() {
        Map<Long, byte[]> retMap = new HashMap<Long, byte[]>();
        for (DmaReadInfo info : dmas) {
            if (info.getSize() == 2) {
                retMap.put(info.getAddress(), Con.ShortToBuf((short) fakeData++));
            }
        }
        return retMap;
    }

    protected int fakeData = 0;

    public void setDmaReads(List<DmaReadInfo> reads) {
        // Appends to the list, so repeated calls add up until HaltTarget clears it.
        dmas.addAll(reads);
    }

    public void SetUpdateFirmwareInfo(UpdateFirmwareInfo info) throws RI4ControllerException {

    }

    public void setPTGDirectoryName(String name) {
    }

    public void sendPTGFile(String name, byte[] buf) {
        // Each sent file name is added as a new image entry, and names may repeat.
        PtgDetailsFolders.add(name);
    }

    public PTGFormatterInterface getPTGFormatterInterface() throws RI4ControllerException {
        return null;
    }

    public int PtgDetailsSelectedIndex = 0;
    /**
     * Starts with six images named "0" through "5", with the first one selected.
     */
    public List<String> PtgDetailsFolders = Stream.of("0", "1", "2", "3", "4", "5")
            .collect(Collectors.toList());

    public List<PtgImageInfo> getPTGImageList() throws RI4ControllerException {
        List<PtgImageInfo> ptginf = new ArrayList<PtgImageInfo>();
        int i = 0;
        for (String s : PtgDetailsFolders) {
            ptginf.add(new PtgImageInfo(s));
        }
        return ptginf;
    }

    public PtgImageInfo getPTGActiveImage() throws RI4ControllerException {
        // If the list is empty, get throws IndexOutOfBoundsException.
        return new PtgImageInfo(PtgDetailsFolders.get(PtgDetailsSelectedIndex));
    }

    public void setPTGActiveImage(PtgImageInfo img) throws RI4ControllerException {
        int index = 0;
        // The first matching name wins; if no name matches, the selection stays as it was.
        for (String s : PtgDetailsFolders) {
            if (s.equals(img.getImageName())) {
                PtgDetailsSelectedIndex = index;
                break;
            }
            index++;
        }
    }

    public void deletePTGImage(PtgImageInfo img) throws RI4ControllerException {
        // Removes the first entry with that name. If the selected index now falls past the end, it
        // goes back to 0. For example, with six images and "5" selected, deleting "5" leaves size
        // 5, and index 5 > 4 resets it to 0.
        PtgDetailsFolders.remove(img.getImageName());
        if (PtgDetailsSelectedIndex > PtgDetailsFolders.size() - 1) {
            PtgDetailsSelectedIndex = 0;
        }
    }

    public RI4ToolCommUsbInterface getToolCommUsbInterface() {
        // This getter and the next three all throw instead of returning a value.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Commands getCommandsInterface() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Programmer getProgrammerInterface() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public MainController getController() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public RI4OperationStatusInfo getOperationStatus() {
        RI4OperationStatusInfo status = new RI4OperationStatusInfo();
        // The total is fixed at 500, matching the point where count wraps.
        status.setTotalCount(500);
        if(count >=500)
            count = 0;
        status.setCount(count++);
        return status;
    }

    public RI4DataInterface getDataProvider() {
        return Data;
    }

    /**
     * Fixed firmware identity in normal (non-boot) mode, with fixed versions, hardware address,
     * serial number and board id.
     */
    class MyFirmwareInfo extends FirmwareInfo {

        public MyFirmwareInfo() {
            setBoot(false);
            setBootVersion(new VersionDesc((byte) 9, (byte) -1, (byte) -1));
            setApVersion(new VersionDesc((byte) 9, (byte) 0, (byte) 0));
            setFpgaVersion(new VersionDesc((byte) 9, (byte) 0, (byte) 0));
            setMacAddress(new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
            setSerialNumber("Test 12345678");
            setPCB_ID(42);
        }

    }

    /**
     * Runs on the Timer's own thread, which is why the flags it shares with IsRunning are
     * volatile.
     */
    class HaltedTimerTask extends TimerTask {

        public void run() {
            NoLongerRunning = true;
        }
    }
    long PC = 0;
    /**
     * Both flags are written by one thread and read by another: IsRunning on the caller's thread
     * and HaltedTimerTask on the timer thread.
     */
    volatile boolean HasHalted = false;
    volatile boolean NoLongerRunning = false;
    Timer HaltingTimer;
    RI4DataInterface Data;
}
