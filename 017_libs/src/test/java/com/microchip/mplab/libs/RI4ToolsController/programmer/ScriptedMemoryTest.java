/*
 * Drives debugger and programmer classes through FakeCommands, which logs each upload and download
 * script instead of reaching a tool and answers uploads with fill bytes. device builds a
 * DeviceInfo whose memory types all share one geometry, so each test sets only the widths and row
 * sizes it needs. The tests check that reads end and that short replies are reported. They also
 * check that register edits survive neighbouring reads, where data lands in an aligned row, how
 * boot transfers are ordered, how AVR writes are split, what a DeviceInfo copy keeps, and a retry
 * after an empty reply.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RegInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes.Type;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.comm.Commands;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.MegaAvrJtagDeviceContext;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/** Debuggers and programmers driven through a script runner that answers from memory. */
public class ScriptedMemoryTest {

    /** Records each script as "name start length"; an upload answers shortLen bytes if set. */
    static class FakeCommands extends Commands {
        /**
         * Holds one entry per script run, as name, first parameter and length, in call order.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * -1 makes each upload answer the requested length; 0 or more forces exactly that many
         * bytes.
         */
        int shortLen = -1;
        /**
         * The byte every upload answer is filled with; it is 0 unless a test sets it.
         */
        byte fill;

        FakeCommands() {
            super(null, null, null);
        }

        @Override
        public byte[] runScriptWithUpload(int job, String name, int len, Object... p) {
            // The first parameter is recorded as the start, so a call with no parameters fails
            // here with an index exception.
            calls.add(name + " " + p[0] + " " + len);
            byte[] answer = new byte[shortLen >= 0 ? shortLen : len];
            Arrays.fill(answer, fill);
            return answer;
        }

        @Override
        public void runScriptWithDownload(int job, String name, byte[] data, Object... p) {
            calls.add(name + " " + p[0] + " " + data.length);
        }
    }

    /**
     * Gives every memory type the same program width, address increment, row size and row erase
     * size, and a 0x3FFF mask.
     */
    static DeviceInfo device(int width, int addrInc, int rowSize, int rowEraseSize) {
        // Sized by Type.values(), so the array is indexed by each type's ordinal, as the tests
        // index it.
        MemInfo[] mem = new MemInfo[Type.values().length];
        for (int i = 0; i < mem.length; i++) {
            mem[i] = new MemInfo();
            mem[i].setWidthProgram(width);
            mem[i].setAddrInc(addrInc);
            mem[i].setRowSize(rowSize);
            mem[i].setRowEraseSize(rowEraseSize);
            mem[i].setMask(0x3FFF);
        }
        DeviceInfo info = new DeviceInfo();
        info.SetMemInfo(mem);
        // Sets empty config maps, so code that reads them finds no entries rather than null.
        info.setCfgRequiredBitsMask(new TreeMap<>());
        info.setCfgBlankVals(new TreeMap<>());
        info.setDeviceName("PIC16F1");
        return info;
    }

    @Test
    void programReadsEndWhenTheRowEraseSizeIsZero() {
        for (Debugger d : new Debugger[] {new Debugger18F(null), new Debugger18FEnhanced(null), new Debugger33FJ(null)}) {
            FakeCommands commands = new FakeCommands();
            d.setCommands(commands);
            // A row erase size of 0 is the case under test; the 24000-byte read must still return
            // true.
            d.setDevInfo(device(3, 2, 128, 0));
            byte[] buf = new byte[24000];
            // assertTimeoutPreemptively runs the read on another thread and aborts it after five
            // seconds, so a read that never ends fails instead of hanging.
            assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> d.readMem(Type.Pgm, 0, buf)), d.getClass().getName());
        }
    }

    @Test
    void registerWrittenAfterAHaltKeepsItsValueAndTheOthersTheirs() throws Exception {
        Debugger[] debuggers = {new Debugger33A(null), new DebuggerPIC32(null)};
        String[][] names = {{"W1", "W2"}, {"Reg1", "Reg2"}};
        for (int i = 0; i < debuggers.length; i++) {
            FakeCommands commands = new FakeCommands();
            // Every upload answers 7s, so any register value read from the fake comes back as 7,
            // 7, 7, 7.
            commands.fill = 7;
            debuggers[i].setCommands(commands);
            byte[] written = new byte[4];
            byte[] other = new byte[4];
            // The written register must read back as the bytes written, not as the fake's 7s,
            // while the other register shows the fake's 7s.
            assertTrue(debuggers[i].writeNamedRegister(names[i][0], new byte[] {1, 0, 0, 0}));
            debuggers[i].readNamedRegister(names[i][0], written);
            debuggers[i].readNamedRegister(names[i][1], other);
            assertArrayEquals(new byte[] {1, 0, 0, 0}, written, names[i][0]);
            assertArrayEquals(new byte[] {7, 7, 7, 7}, other, names[i][1]);
        }
    }

    @Test
    void armRegisterEditSurvivesTheBlockReadOfItsNeighbours() {
        // getDebugger makes a new DebuggerGeneric on each call, and its block read fills the whole
        // buffer with 7s.
        MainController controller = new MainController() {
            public FirmwareInfo getFirmwareInfo() { return null; }
            public void setComm(RI4ComInterface comm) { }
            public int runSelfTest() { return 0; }
            @Override
            public Debugger getDebugger() {
                return new DebuggerGeneric(this) {
                    @Override
                    public void ReadRegRange(byte[] data, int id0, int nRegs) { Arrays.fill(data, (byte) 7); }
                };
            }
        };
        ArmCoreRegisterBulkCacheICD4 cache = new ArmCoreRegisterBulkCacheICD4(controller);
        // Register 1 is set to bytes 1, 0, 0, 0, which read low byte first as 1.
        cache.setRegVal(1, new byte[] {1, 0, 0, 0});
        assertEquals(1, cache.getRegVal(1));
        // Register 2 comes from the block read as 0x07070707, while register 1 keeps its edited 1.
        assertEquals(0x07070707, cache.getRegVal(2));
    }

    @Test
    void dsPicReadFailsWhenTheWholeGroupsComeBackShort() throws Exception {
        Debugger33FJ d = new Debugger33FJ(null);
        FakeCommands commands = new FakeCommands();
        // Every upload answers 12 bytes, whatever length was asked, so the groups come back short.
        commands.shortLen = 12;
        d.setCommands(commands);
        d.setDevInfo(device(3, 2, 128, 1024));
        assertFalse(d.readMem(Type.Pgm, 0, new byte[30]));
    }

    @Test
    void debugExecutiveIsPlacedAtItsWordOffsetInTheAlignedRow() throws Exception {
        Programmer16Enhanced p = new Programmer16Enhanced(null);
        p.setDevInfo(device(2, 1, 32, 32));
        // With 2-byte words at one address each, 0x8005 is 5 words past 0x8000, a multiple of the
        // 32 row size, so the four bytes land at byte offset 5 × 2 = 10.
        byte[] aligned = p.alignMemPIC16(new byte[] {1, 2, 3, 4}, 0x8005, 64).second;
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Arrays.copyOfRange(aligned, 10, 14));
    }

    @Test
    void bootBackupIsProgrammedBeforeBootEvenWithOtherMemoryBetween() {
        List<TransferInfo> transfers = new ArrayList<>();
        // Built in the order FBOOT, pgm, FBOOTBKUP, so the backup comes last, with another region
        // between it and FBOOT.
        for (String region : new String[] {"FBOOT", "pgm", "FBOOTBKUP"}) {
            TransferInfo t = new TransferInfo(0, 1, Type.Pgm, new byte[2]);
            t.regionId = region;
            transfers.add(t);
        }
        List<String> order = new ArrayList<>();
        new Programmer33A(null).optimizeTransferOrder(transfers).forEach(t -> order.add(t.regionId));
        // Only the relative order of the two boot regions is checked; the position of pgm is left
        // open.
        assertTrue(order.indexOf("FBOOTBKUP") < order.indexOf("FBOOT"), order.toString());
    }

    @Test
    void ispEepromPiecesFollowEachOtherByteForByte() throws Exception {
        ProgrammerAVR p = new ProgrammerAVR(null);
        FakeCommands commands = new FakeCommands();
        p.setCommands(commands);
        p.setDevInfo(device(1, 1, 64, 64));
        // Sets the program memory width to 2 after device gave every type a width of 1.
        p.devInfo.getMemInfo()[Type.Pgm.ordinal()].setWidthProgram(2);
        p.toolInfo = new ToolInfo();
        p.toolInfo.setCommunicationInterface("ISP");
        // Over ISP, the 1100 EEPROM bytes go out as 512 at 0, 512 at 512 and the remaining 76 at
        // 1024. Each start is the previous start plus its length, and the lengths add up to 1100.
        p.programEEData(new TransferInfo(0, 1099, Type.EEData, new byte[1100]));
        assertEquals(List.of("WriteDataEEmem 0 512", "WriteDataEEmem 512 512", "WriteDataEEmem 1024 76"), commands.calls);
    }

    @Test
    void debugWireFlashPiecesFollowEachOtherByteForByte() throws Exception {
        ProgrammerAVR p = new ProgrammerAVR(null);
        FakeCommands commands = new FakeCommands();
        p.setCommands(commands);
        p.setDevInfo(device(2, 2, 64, 64));
        // A proxy whose handler returns 0 for each call supplies the JTAG device context.
        p.devInfo.setMegaAvrJtagDeviceContext((MegaAvrJtagDeviceContext) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {MegaAvrJtagDeviceContext.class}, (o, m, a) -> 0));
        p.toolInfo = new ToolInfo();
        p.toolInfo.setCommunicationInterface("dw");
        // Over the dw interface, the 1100 flash bytes go out as 1024 at 0 and the remaining 76 at
        // 1024.
        p.programFlash(new TransferInfo(0, 1099, Type.Pgm, new byte[1100]));
        assertEquals(List.of("WriteProgmem 0 1024", "WriteProgmem 1024 76"), commands.calls);
    }

    @Test
    void deviceCopyKeepsSfrsStyleAndStack() {
        DeviceInfo info = device(2, 1, 32, 32);
        info.addSFR(new RegInfo("STKPTR", 0xFED));
        info.setStyle(DeviceInfo.DeviceToolStyle.SCRIPTING);
        info.setStackLevels(16);
        // The copy must carry the SFR, the tool style and the stack depth set above.
        DeviceInfo copy = info.Copy();
        assertNotNull(copy.getSFR("STKPTR"));
        assertEquals(DeviceInfo.DeviceToolStyle.SCRIPTING, copy.getStyle());
        assertEquals(16, copy.getStackLevels());
    }

    @Test
    void pic32mxJtagReadsTheRowSizeAgainAfterAnEmptyParameterReply() throws Exception {
        ProgrammerPIC32MX_JTAG_ONLY p = new ProgrammerPIC32MX_JTAG_ONLY(null);
        // The replies in order: an empty one for the first init, then bytes 0, 2, 0, 0 for the
        // second.
        byte[][] replies = {{}, {0, 2, 0, 0}};
        p.setCommands(new FakeCommands() {
            // Index of the next reply; each runScript call takes one reply and stores it as
            // lastResult.
            int n;

            @Override
            public void runScript(int job, String name, Object... params) {
                lastResult = new CommandResult(0, replies[n++]);
            }
        });
        p.setDevInfo(device(4, 1, 0, 0));
        // The empty reply makes the first init throw.
        assertThrows(RI4ControllerException.class, p::init);
        p.init();
        // The second init reads 0, 2, 0, 0, low byte first, as 0x200 bytes for the boot flash row
        // size.
        assertEquals(0x200, p.devInfo.getMemInfo()[Type.BootFlash.ordinal()].getRowSizeInBytes());
    }
}
