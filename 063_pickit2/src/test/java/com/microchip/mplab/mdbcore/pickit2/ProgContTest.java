/*
 * Checks that ProgCont.Program throws and writes nothing when the erase before programming fails.
 * The ProgCont subclass turns the busy, mode and check steps into no-ops and makes EraseTarget
 * throw a PKException. The database reports only program memory as present. The mediator gives a
 * PROGRAMMER connection and the same PKMemory for every type, and that memory only records whether
 * Write was called.
 */
package com.microchip.mplab.mdbcore.pickit2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.microchip.mplab.mdbcore.debugger.Debugger;

import org.junit.jupiter.api.Test;

public class ProgContTest {

    @Test
    void programStopsBeforeWritingWhenTheEraseFails() {
        boolean[] written = {false};
        PKMemory memory = new PKMemory() {
            @Override public void Write(Enums.RangeType RT) { written[0] = true; }
            @Override void Verify(Enums.RangeType RT) { }
        };
        ProgCont pc = new ProgCont() {
            @Override public void Busy(boolean b) { }
            @Override public void ProgramSanityCheck() { }
            @Override public void EnterProgramMode(boolean Force) { }
            @Override public void ExitProgramMode(boolean Force) { }
            @Override public void ValidateDeviceID() { }
            @Override public void checkForTriStateMCLR() { }
            @Override public void EraseTarget() throws PKException {
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0029_FAILED_OPERATION, "EraseTarget");
            }
        };
        pc.helper = new Helper();
        pc.displayer = new Displayer() {
            @Override public void display(String message) { }
            @Override public void display(DisplayMessage key) { }
        };
        pc.dataBase = new DataBase() {
            @Override public boolean GetMemPresent(int ID) { return ID == FWScript.MemType.MT_PROGRAM.getValue(); }
        };
        pc.parent = new Mediator() {
            @Override public Debugger.CONNECTION_TYPE getConnectionType() { return Debugger.CONNECTION_TYPE.PROGRAMMER; }
            @Override public PKMemory getMemory(FWScript.MemType MT) { return memory; }
        };
        // The erase's exception must reach the caller. written staying false shows that Program
        // did not go on to Write after the failure.
        assertThrows(PKException.class, pc::Program);
        assertFalse(written[0]);
    }
}
