package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.disasm.InvalidInstructionException;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PendingHalt;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.ReadNotificationManager;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.ShadowUtil;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.breakpoint.BreakpointController;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.ACCAUObserver;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.ACCBUObserver;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.CORCONObserver;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.DISICNTObserver;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.MODCONObserver;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.SPLIMObserver;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.StatusRegister;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.XBREVObserver;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ADD;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ADDAB;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ADDAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ADDC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ADDCLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ADDCLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ADDCWF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ADDLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ADDLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ADDWF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.AND;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ANDLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ANDLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ANDWF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ASR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ASRF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ASRK;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ASRW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BCLR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BCLRF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BGE;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BGT;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BGTU;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BLE;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BLEU;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BLT;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BN;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BNC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BNN;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BNOV;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BNZ;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BOA;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BOB;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BOV;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BRA;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BRAW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BREAK;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BSA;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BSB;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BSET;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BSETF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BSW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTG;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTGF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTSC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTSCF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTSS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTSSF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTST;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTSTF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTSTS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTSTSF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTSTW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BZ;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CALL;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CALLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CLR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CLRAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CLRF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CLRWDT;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.COM;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.COMF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CP0;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CP;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPB;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPBLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPF0;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPFB;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPWSEQ;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPWSGT;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPWSLT;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPWSNE;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DAW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DEC2;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DEC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DECF2;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DECF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DISI;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DIVF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DIVSD;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DIVSW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DIVUD;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DIVUW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DO;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DOW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ED;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.EDAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.EXCH;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.FBCL;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.FEX;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.FF1L;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.FF1R;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.GOTO;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.GOTOW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.INC2;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.INC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.INCF2;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.INCF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.IOR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.IORLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.IORLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.IORWF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ITCH;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx.AMODE;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.InstructionINVALID;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.LAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.LDDW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.LDW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.LDWLO;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.LNK;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.LSR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.LSRF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.LSRK;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.LSRW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MOV;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MOVF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MOVL;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MOVLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MOVSAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MOVWF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MPY;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MPYN;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MREAD;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MSC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MULS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MULSU;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MULSULS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MULU;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MULULS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MULUS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MULWF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.NEG;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.NEGAB;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.NEGF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.NOP;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.NOPR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.POP;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.PUSH;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.PWRSAV;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.RCALL;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.RCALLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.REPEAT;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.REPEATW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.RESET;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.RETFIE;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.RETLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.RETURN;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.RLC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.RLCF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.RLNC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.RLNCF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.RRC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.RRCF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.RRNC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.RRNCF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SCRATCH;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SE;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SETF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SETM;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SFTAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SFTACK;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SL;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SLF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SLK;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SQR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SQRAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SRAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SSTEP;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.STDW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.STW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.STWLO;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUB;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBAB;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBB;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBBFW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBBLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBBLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBBR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBBRLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBBWF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBFW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBRLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBWF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SWAP;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.TBLRDH;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.TBLRDL;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.TBLWTH;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.TBLWTL;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ULNK;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.URUN;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.XOR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.XORLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.XORLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.XORWF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ZE;
import com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DozeMode.DozeMode;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;
import com.microchip.mplab.mdbcore.simulator.scl.FileInjection;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds all per-core simulation state; the inner strategy classes are non-static where they need
 * this state and are swapped into pointer fields instead of testing flags on every cycle.
 */
public class Processor16Bits extends ProcessorDefault {

    /**
     * One unit of simulated work, either an instruction step or a delay cycle; the core keeps
     * instances in pCurrentExec and pDelayExec and calls fn() through doExecute, doDelay or Delay.
     */
    interface EXEC_OPERATION {
        void fn();
    }


    /**
     * Step used while the core sleeps or idles: no instruction is fetched, but peripherals, traps
     * and pending interrupts still run, so a wake source can be seen and InterruptOccured can
     * start the wake-up.
     */
    private class ExecutePowerSave implements EXEC_OPERATION {

        @Override
        public void fn() {
            updatePeripherals();

            /* Process Traps and pending IRQs */
            m_pInterrupt.ProcessTrapsAndIRQs(false, false);

            // The cycle count and stimulus engine advance on each power-save step, so timers and
            // injected stimuli keep running while the core is stopped.
            incSimulationCycle();
            scl.run();
        }
    }


    static class ExecuteWithTraceClass implements EXEC_OPERATION {

        public void fn() {

        }
    }


    static class ExecuteWithFilterTraceClass implements EXEC_OPERATION {

        public void fn() {

        }
    }


    static class Execute_DMAClass implements EXEC_OPERATION {

        public void fn() {

        }
    }


    static class ExecuteWithTrace_DMAClass implements EXEC_OPERATION {

        public void fn() {

        }
    }


    static class ExecuteWithFilterTrace_DMAClass implements EXEC_OPERATION {

        public void fn() {

        }
    }


    /**
     * Installed by activateReset so that a reset requested from inside an instruction or
     * peripheral takes effect at the start of the next step, not halfway through the current one.
     */
    class ExecuteResetClass implements EXEC_OPERATION {

        @Override
        public void fn() {
            // ProcessorReset puts a run strategy back into pCurrentExec, so the doExecute that
            // follows executes the first instruction from address 0 in this same step.
            ProcessorReset();
            doExecute();
        }
    }


    /**
     * Delay cycle used while an interrupt is being entered; it advances the cycle count and
     * stimuli before updating peripherals, and does no trap or interrupt processing of its own.
     */
    private class InterruptDelayClass implements EXEC_OPERATION {

        @Override
        public void fn() {

            // Without tracing, one delay costs one core cycle per doze scaler step, e.g. scaler 4
            // gives four cycle increments, four stimulus runs and four peripheral updates.
            if (!simulatorSDM.isTraceEnabled()) {
                for (int i = 0; i < getDozeScaler(); i++) {
                    incSimulationCycle();
                    scl.run();
                    updatePeripherals();
                }
            } else {
                /* we always execute the delay when tracing */
                m_NOPcount++;
            }
        }
    }


    /**
     * Plain extra instruction cycle: peripherals update first, then the cycle count and stimulus
     * engine, with no trap or interrupt processing.
     */
    class ExecDelayClass implements EXEC_OPERATION {

        public void fn() {

            // When tracing is on no cycles are spent here; m_NOPcount is incremented and
            // FillTraceEntry later plays each counted cycle out as a NOP trace record that updates
            // peripherals and the cycle count.
            if (!simulatorSDM.isTraceEnabled()) {
                for (int i = 0; i < getDozeScaler(); i++) {
                    updatePeripherals();
                    incSimulationCycle();
                    scl.run();
                }
            } else {
                /* we always execute the delay when tracing */
                m_NOPcount++;
            }
        }
    }


    /**
     * Extra cycle that also checks traps and pending IRQs; requestExtraCycles selects it only for
     * the last extra cycle of an instruction, so an interrupt is checked once at the end of a
     * multi-cycle instruction.
     */
    class ExecDelayWithInterruptClass implements EXEC_OPERATION {

        public void fn() {
            if (!simulatorSDM.isTraceEnabled()) {
                for (int i = 0; i < getDozeScaler(); i++) {
                    updatePeripherals();

                    // The two false arguments say this cycle neither needs an extra execute cycle
                    // nor belongs to a two-word instruction.
                    m_pInterrupt.ProcessTrapsAndIRQs(false, false); // Process Traps and pending IRQs

                    incSimulationCycle();
                    scl.run();
                }
            } else {
                /* we always execute the delay when tracing */
                m_NOPcount++;
            }
        }
    }


    /**
     * Delay used under tracing: it spends no cycle itself and only counts one for FillTraceEntry
     * to replay.
     */
    class TraceDelayClass implements EXEC_OPERATION {

        public void fn() {
            m_NOPcount++;
        }
    }


    /**
     * Word read for parts without EDS and without RAM code guard; getRam decides between PSV
     * program space and data memory.
     */
    class GetRamWord implements GET_RAM_WORD_OPERATION {

        public long fn(long loc) {
            setDataWidth(ControlPoint.DataWidth.WORD);
            // An odd address raises an address error, and the read still goes ahead on the even
            // word below, e.g. 0x0803 reads the word at 0x0802.
            if ((loc & 0x01) > 0) {
                SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_ODD_RAMWORDACCESS);
                loc &= 0xFFFFFFFE;
            }
            return (getRam(loc) & 0x0FFFFl); // mask to word size
        }
    }


    /**
     * Byte read for parts without EDS: getRam returns the word-level value for the address as
     * given, and the mask keeps its low eight bits.
     */
    class GetRamByte implements GET_RAM_BYTE_OPERATION {

        public long fn(long loc) {
            setDataWidth(ControlPoint.DataWidth.BYTE);
            return (getRam(loc) & 0x0FFl); // mask to byte size
        }
    }


    /**
     * Byte read for EDS parts; getRamExt maps addresses with bit 15 set through DSRPAG to an EDS
     * data page or to program space.
     */
    class GetRamByteExt implements GET_RAM_BYTE_OPERATION {

        public long fn(long loc) {
            setDataWidth(ControlPoint.DataWidth.BYTE);
            return (getRamExt(loc) & 0x0FFl); // mask to byte size
        }
    }


    /**
     * Byte read with code guard checks on the PSV path: getCGRam may return 0 and warn when the
     * target EEPROM section is secured.
     */
    class GetCGRamByte implements GET_RAM_BYTE_OPERATION {

        public long fn(long loc) {
            setDataWidth(ControlPoint.DataWidth.BYTE);
            return (getCGRam(loc) & 0x0FFl); // mask to byte size
        }
    }



    /**
     * Strategy run by doExecute; ProcessorReset, setOperatingMode and activateReset assign it, so
     * the current mode or pending reset decides what one step does.
     */
    EXEC_OPERATION pCurrentExec; // pointer to the function used to execute instructions
    /**
     * Fetch, execute, then clock peripherals and interrupts, with a trace record only when
     * traceEnabled is set for the step.
     */
    EXEC_OPERATION execute = new ExecuteRun(); // do not trace to execute instructions
    EXEC_OPERATION executeWithTrace = new ExecuteWithTraceClass(); // trace all instructions
    EXEC_OPERATION executeWithFilterTrace = new ExecuteWithFilterTraceClass(); // trace instructions that are outside of the filter criteria
    EXEC_OPERATION execute_DMA = new Execute_DMAClass(); // do not trace to execute instructions
    EXEC_OPERATION executeWithTrace_DMA = new ExecuteWithTrace_DMAClass(); // trace all instructions
    EXEC_OPERATION executeWithFilterTrace_DMA = new ExecuteWithFilterTrace_DMAClass(); // trace instructions that are outside of the filter criteria
    EXEC_OPERATION executeReset = new ExecuteResetClass();
    EXEC_OPERATION executePowerSave = new ExecutePowerSave();
    /**
     * setDelay assigns this together with currentDelayType; doDelay and Delay run it, and
     * requestExtraCycles swaps it briefly for the last extra cycle.
     */
    EXEC_OPERATION pDelayExec; // pointer to the function used to execute delays
    EXEC_OPERATION execDelay = new ExecDelayClass(); // do not trace while executing delay slot
    EXEC_OPERATION execDelayWithInterrupt = new ExecDelayWithInterruptClass(); // process interrupts while executing delay slot
    EXEC_OPERATION traceDelay = new TraceDelayClass(); // trace while executing delay slot
    private final EXEC_OPERATION interruptDelay = new InterruptDelayClass();
    /**
     * Restored into pCurrentExec on RUN or WAKING_UP; prepareForPowerSave skips saving when
     * executePowerSave is already current, so repeated power-save requests keep the run strategy
     * here.
     */
    EXEC_OPERATION pExecStateBeforePwrSave; // The execution state (one of the pointers above) just before doing power-save.
    /**
     * GetNextInstruction normally; SetDoLoop switches to GetNextInstructionDo, and
     * DecrementDoLevel switches back when the DO nesting level reaches 0.
     */
    GETNEXTINSTRUCTION m_pGetNextInstruction; // pointer to the function used to fetch instructions
    interface GETNEXTINSTRUCTION {

        void fn();
    }

    GETNEXTINSTRUCTION GetNextInstruction = new GetNextInstructionClass();
    GETNEXTINSTRUCTION GetNextInstructionDo = new GetNextInstructionDoClass();


    interface GET_RAM_BYTE_OPERATION {
        long fn(long loc);
    }
    /**
     * Chosen by SetRamAccessFunctions from EDS support and RAM code guard state; doGetRamByte
     * calls through it for every address except ADBASE.
     */
    GET_RAM_BYTE_OPERATION pGetRamByte;
    GET_RAM_BYTE_OPERATION getRamByte = new GetRamByte();
    GET_RAM_BYTE_OPERATION getCGRamByte = new GetCGRamByte();
    GET_RAM_BYTE_OPERATION getRamByteExt = new GetRamByteExt();
    GET_RAM_BYTE_OPERATION getCGRamByteExt = new GetRamByteExt();

    interface GET_RAM_WORD_OPERATION {
        long fn(long loc);
    }
    /**
     * Word read strategy picked together with pGetRamByte; doGetRamWord calls through it for every
     * address except the ADBASE word.
     */
    GET_RAM_WORD_OPERATION pGetRamWord;
    GET_RAM_WORD_OPERATION getRamWord = new GetRamWord();
    GET_RAM_WORD_OPERATION getCGRamWord = new GetCGRamWord();
    GET_RAM_WORD_OPERATION getRamWordExt = new GetRamWordExt();
    GET_RAM_WORD_OPERATION getCGRamWordExt = new GetRamWordExt();

    interface SET_RAM_BYTE_OPERATION {
        void fn(long loc, long value);
    }
    /**
     * Byte write strategy; doSetRamByte calls it, and each implementation sets the byte data width
     * before writing.
     */
    SET_RAM_BYTE_OPERATION pSetRamByte;
    SET_RAM_BYTE_OPERATION setRamByte = new SetRamByte();
    SET_RAM_BYTE_OPERATION setCGRamByte = new SetRamByte();
    SET_RAM_BYTE_OPERATION setRamByteExt = new SetRamByteExt();
    SET_RAM_BYTE_OPERATION setCGRamByteExt = new SetRamByteExt();

    interface SET_RAM_WORD_OPERATION {
        void fn(long loc, long value);
    }
    /**
     * Word write strategy; doSetRamWord calls it, and each implementation rejects odd addresses
     * with an address error.
     */
    SET_RAM_WORD_OPERATION pSetRamWord;
    SET_RAM_WORD_OPERATION setRamWord = new SetRamWord();
    SET_RAM_WORD_OPERATION setCGRamWord = new SetRamWord();
    SET_RAM_WORD_OPERATION setRamWordExt = new SetRamWordExt();
    SET_RAM_WORD_OPERATION setCGRamWordExt = new SetRamWordExt();


    /**
     * Shared handler object for the instruction now executing; executeInstruction sets it, and
     * SetAddressError marks it with a trap error so a REPEAT count is not decremented for it.
     */
    Instruction30xxxx m_pCurrentOpcode;
    Instruction30xxxx m_nextOpcode;
    DisAsm.Instruction m_currentInstruction; // m_ulCurrentOpcodePC and m_pCurrentOpcode - current op code and location
    DisAsm.Instruction m_nextInstruction; // m_nextInstructionPC and m_nextOpcode - next op code and location for executing code
    protected InstructionSet16Bits instructionSet16Bits = null;
    protected DisAsm disAsm = null;
    private DisAsm.Instruction disAsmInstructionINVALID = null; //"INVALID"
    private DisAsm.Instruction disAsmInstructionNOP = null; //"NOP"
    /**
     * Program address that the prefetched instruction was read from; becomes m_ulCurrentOpcodePC
     * on the next fetch.
     */
    long m_nextInstructionPC;
    long m_ulCurrentOpcodePC;
    /**
     * Last program word read by the fetch stage: the first word of the prefetched instruction, or
     * the second word of a two-word instruction.
     */
    long m_ulRomLatch;
    /**
     * Encoding words of the executing instruction: [0] is its first word, [1] is filled only when
     * the instruction's size (inc) is 4.
     */
    long[] m_ulCurrentEncoding = new long[2];
    long[] words = new long[2];
    byte[] byteData = new byte[1];
    /**
     * Count of stall cycles added by stall(); read through GetStalls.
     */
    long m_nStalls;

    /**
     * Delay cycles spent while tracing; FillTraceEntry replays each as a NOP record and
     * ClearTraceEntry resets it.
     */
    long m_NOPcount;
    /**
     * Save area for PushShadows and PopShadows, which use the first five slots.
     */
    long[] m_shadowRegs = new long[17];

    boolean m_bIdle;    // Are we idle?
    /**
     * Set false on every ProcessorReset; setPCWrapped is the only method shown that changes it.
     */
    boolean m_bPCWrapped;
    boolean m_bBreak;
    boolean m_bCPUWrite;
    boolean m_bMoveInstruction;
    boolean m_bMoveDoubleInstruction;
    CProgramCounter m_pcPtr;
    protected long curCycle = 0;


    /**
     * Kind of table access in progress, set by SetTblRdInstr, SetTblWrInstr and ClearTblInstr.
     */
    TBL m_TblInstruction;

    RUNSTATE idRunState;

    /**
     * Per-step core flags kept together so initCurState and the fetch and trace code share one
     * object.
     */
    protected static class SimData {

        /**
         * Address of the instruction executing in this step; ExecuteRun sets it before the fetch,
         * and DO loop end checks, trace records and error messages read it.
         */
        long m_currentTracePC;
        /**
         * When set, the next fetch reads the word at the current PC without first incrementing it;
         * restarts set it, and ExecuteRun sets it during REPEAT so the PC does not advance.
         */
        boolean m_bFetchRegEmpty;
        /**
         * When set, the next singleStep only clears it and returns without executing; incrementPC
         * sets it when the program counter reports a wrap.
         */
        boolean m_bHalted;
        boolean m_bDisassemble;
        boolean m_bIO;
        boolean m_bTracing;
        boolean m_bFilterTrace;
    }

    SimData m_cur_state = new SimData();

    /**
     * Device geometry and code guard data copied from the data store by initDevice; end addresses
     * are stored inclusive.
     */
    protected static class DEVICE {

        public static class CODEGUARD {

            /**
             * Code guard region end addresses, indexed by region size position and filled by
             * copyAddressesForRegion.
             */
            public long[] iBootFlashBoundary = new long[4];
            public long[] iSecFlashBoundary = new long[4];
            public long[] iBootRamBoundary = new long[4];
            public long[] iSecRamBoundary = new long[4];
            public long[] iBootEEBoundary = new long[4];
            public long[] iSecEEBoundary = new long[4];
            /**
             * Slots 0, 1 and 2 hold the addresses of the FBS, FSS and FGS configuration words, set
             * by initDevice.
             */
            public long[] ulFXSaddress = new long[3]; // Flash code guard register addresses.
            public long[] ulFXSmask = new long[3];    // Flash code guard masks.
            public long[] ulFXSshift = new long[3];   // Flash code guard shifts (right shift amount).
            public long[] ulRXSaddress = new long[3]; // RAM code guard register addresses.
            public long[] ulRXSmask = new long[3];    // RAM code guard masks.
            public long[] ulRXSshift = new long[3];   // RAM code guard shifts (right shift amount).
            public long[] ulEXSaddress = new long[3]; // EEPROM code guard register addresses.
            public long[] ulEXSmask = new long[3];    // EEPROM code guard masks.
            public long[] ulEXSshift = new long[3];   // EEPROM code guard shifts (right shift amount).
        }
        public String pszMnemonic;
        public VARIANTID idVariant;
        public CODEGUARD pCodeGuardMemory = new CODEGUARD();
        public long uPromStart;
        public long uPromEnd;
        public long uPromSize;
        public long uDataSize;
        public long uEDSRamSize;
        public long uEDSRamStart;
        public long uNMMRSize;
        public long uEEDataSize;
        public long uEEDataStart;
        public long uEEDataEnd;
        public long uCFGDataSize;
        public long uCFGDataStart;
        public long uCFGDataEnd;
        public long uCFGWormDataSize;
        public long uCFGWormDataStart;
        public long uSecondaryStart;    /* start/end of the secondary memory region */
        public long uSecondaryEnd;

        public long uDualPortStart;    // Address of the end of the primary Y SFR address space.
        public long uMinSFRAddr;       // lowest SFR in memory space - not necessarily 0
        public long uWDTperiod;        // WDT period bits 0-3 value
        public boolean uHasWorm;
    }
    /**
     * Filled by initDevice and determineVariant, which must run before the other init steps that
     * read it.
     */
    protected DEVICE m_pDevice = new DEVICE();


    /**
     * Set to Integer.MAX_VALUE by initMemory when the device has no data EEPROM, which sends every
     * PSV read to program memory.
     */
    long m_EEPromStart;    /* Start address of data eeprom. */
    long m_CFGPromStart;
    long m_CFGWormStart;
    /**
     * Inclusive bounds of the secondary data region; GetPrimaryRam rejects addresses inside it and
     * GetSecondaryRam rejects addresses outside it.
     */
    long m_SecondaryStart;
    long m_SecondaryEnd;

    /**
     * Interrupt controller built by initInterrupt; the large vector table subclass is used for
     * every variant except dsPIC30.
     */
    protected CInterrupt m_pInterrupt;

    protected CPeripheralIRQHandler m_pPeripheralIRQHandler;

    private CAluStatus m_statusPtr;

    public CAlu m_pAlu;

    /**
     * MAC ALU, created only for DSP families in initAlu and null on the others, which
     * ProcessorReset and UnLoadMacAluAcc check.
     */
    private CAluMAC m_dscAluPtr;

    private XAGU m_pXAGU;

    /**
     * Y address unit, created only for DSP families in initXYMemUnit and null on the others.
     */
    private YAGU m_pYAGU;

    /**
     * DO loop state, null for variants declared up to ID_24Fxxxx in VARIANTID.
     */
    protected DoLoop m_pDoLoop;

    protected RepeatLoop m_pRepeatLoop;

    private CFlashCodeGuardMap m_pFlashCodeGuard;

    private CRamCodeGuardMap m_pRamCodeGuard;
    private CEECodeGuardMap m_pEECodeGuard;

    /**
     * Cleared by ProcessorReset.
     */
    boolean m_bWas2CycleInExecute;
    /**
     * Selects the _DMA execute strategies in ProcessorReset.
     */
    boolean m_bHasDMA;

    protected MemoryEvent memoryEvent = null;

    private CMsgHandler m_pMsgHandler;

    /**
     * RAM code guard flag read by SetRamAccessFunctions to choose the CG read strategies.
     */
    private boolean m_CodeGuardRamEnabled;

    /** InterruptState ****************************************************************************/

    long m_IFSBaseLoc;    // base address for Interrupt Flag Set registers
    long m_AIVTBase;      // Base address for Alternate Interrupt Vector Table (IVT).
    long m_IVTLength;     // Length of the Interrupt Vector Table (IVT).
    long m_IVTLower;      // Start address for the Interrupt Vector Table (IVT).
    long m_IVTUpper;      // End address for the Interrupt Vector Table (IVT).
    long m_OscFailVector; // set Oscillator Fail Vector for trap in IVT
    long m_AddressErrVector; // set Address Error Vector for trap in IVT
    long m_StackErrVector; // set Stack Error Vector for trap in IVT
    long m_MathErrVector;  // Set Math Error Vector for trap in IVT
    long m_DmacErrVector;  // Set DMAC Error Vector for trap in IVT

    /**
     * Tracks interrupt entry: InterruptOccured sets IRQ_RECEIVED while waking, ExecuteRun turns it
     * into ISR_IN_PROGRESS, and RestartWith clears it while waking.
     */
    protected InterruptState interruptState;

    /**
     * Width of the current data access, set by setDataWidth and passed with every breakpoint read
     * and write notification.
     */
    protected ControlPoint.DataWidth memoryOperation = ControlPoint.DataWidth.WORD;

    protected SFR sfrWREG0;
    protected SFR sfrWREG1;
    protected SFR sfrWREG2;
    protected SFR sfrWREG3;
    protected SFR sfrFP;
    protected SFR sfrSP;
    protected SFR sfrCORCON;
    protected SFR sfrTBLPAG;
    protected SFR sfrPSVPAG;
    protected SFR sfrDSRPAG;
    protected SFR sfrDSWPAG;
    protected SFR sfrYPAG;
    protected SFR sfrSPLIM;
    protected SFR sfrDISICNT;
    protected SFR sfrRCON;

    protected StatusRegister statusRegister;

    /**
     * Created only when the device has an ADBASE register; doGetRamByte and doGetRamWord send
     * reads of that address to it.
     */
    SFRADBaseReader sfrADBaseReader;


    protected ReadNotificationManager readNotificationManager = null;

    //State variables required for tracing

    long m_TraceBufferSize;

    /**
     * Read and written by no method shown here.
     */
    boolean m_pTraceOV;

    long m_FilterOUTTrace; /* filter out trace */

    char m_pTraceHeader;

    char m_pTracePointer;
    char TraceFullPointer;

    long m_TraceCounter = 0;        // Trace Memory Frame Counter (for Setting the Cycle Counter)

    /**
     * Operand addresses and data gathered while an instruction executes; trace code copies them
     * into the record sent after the step.
     */
    TRACE_BODY_ENTRY m_pTraceEntry = new TRACE_BODY_ENTRY();

    int m_NumIOPorts;                        /* Number of IO Ports Used for Trace */
    char m_I2KTraceStatus;                    /* Old trace status */
    /**
     * Status bits ORed in by SetStatusBit during a step and sent with that step's trace record.
     */
    short m_I4KTraceStatus;
    /**
     * Status deferred by SetNextTraceRecData to the next NOP trace record, where AddFNOPAdvance
     * moves it into m_I4KTraceStatus and clears it.
     */
    short m_I4KNextTraceStatus;
    long m_NextTraceDstAddr;
    long m_NextTraceDstData;
    /**
     * Address of the ADBASE register, or -1 when the device has none, which turns off the ADBASE
     * read check.
     */
    long adBaseAddress;


    public static class TRACE_BODY_ENTRY {

        public long pmAddress;
        public long pmData;
        public long dmSrcAddr;
        public long dmSrcData;
        public long dmDstAddr;
        public long dmDstData;
        public long dmSrcYAddr;
        public long dmSrcYData;
        public long CycleCount;
    }


    protected Latches latches = new Latches();

    private Memory dataMem = null;  /* data memory, set in init */

    private DisAsm.Instruction disAsmInstruction = null;

    private NMMR tempNMMR = null;
    private SFR tempSFR = null;

    protected final long ACCESSED_SFR_MIN = 0x001e; /* 30 */
    protected final long ACCESSED_SFR_MAX_NORMAL = (0x1000 >>> 1) - 1;
    protected final long ACCESSED_SFR_MAX_LIGHTNING = (0x2000 >>> 1) - 1;

    protected static final long OPMASK_PHANTOM = 0xFFL << 24;
    protected static final long OPMASK_ILLEGAL = 1L << 24;
    protected static final long OPMASK_BREAK = 1L << 25;
    protected static final long OPMASK_STIMULUS = 1L << 26;
    protected static final long OPMASK_TRACE_POINT = 1L << 27;
    protected static final long OPMASK_CODE_COVERAGE = 1L << 31;

    protected static final int PC_INC = 2;      /* program counter step per instruction word */

    /**
     * Vector table layout constants used by initInterrupt; the PIC30 values give the smaller
     * table.
     */
    protected static final long IVT_BASE = 4L;
    protected static final long PIC30AIVT_BASE = 132L;
    protected static final long PIC33AIVT_BASE = 260L;
    protected static final int PIC30IVT_LENGTH = 62;
    protected static final int PIC33IVT_LENGTH = 126;
    protected static final int PIC30IVT_MAX = 256;
    protected static final int PIC33IVT_MAX = 512;
    protected static final int PICOSC_FAIL_VECTOR = 2;
    protected static final int PICIRQ0_VECTOR = 16;



    public CMsgHandler GetMsgHandler() {
        return m_pMsgHandler;
    }

    /**
     * Sets the RCON wake-up flag that matches the power-saving mode being left.
     */
    private void transitionToRun(OperatingMode previousMode) {
        if (previousMode != OperatingMode.RUN) {
            switch (previousMode) {
                case RETENTION_DEEP_SLEEP:
                case DEEP_SLEEP:
                    SetRCON(GetRCON() | 0x400L);
                    break;
                case SLEEP:
                    SetRCON(GetRCON() | 0x8L);
                    break;
                case IDLE:
                    SetRCON(GetRCON() | 0x4L);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Number of Delay() cycles spent before IDLE or SLEEP is entered in requestOperatingMode.
     */
    private int getPowerSaveDelay() {
        return 2;
    }

    /**
     * Stores the end address of each high-security code guard region at the slot given by its size,
     * taking only the first region of each size.
     */
    private void copyAddressesForRegion(List<SimulatorDataStore.CodeGuardRegion> regionList, long[] regionArray) {
        // Sizes already stored; a later High region of the same size is ignored, so the first
        // region of each size wins.
        List<SimulatorDataStore.CodeGuardSize> regionSizes = new ArrayList<>();
        for (SimulatorDataStore.CodeGuardRegion region : regionList) {
            SimulatorDataStore.CodeGuardSize size = region.getSize();
            // Only High security regions count; a size whose position is past the array end is
            // still recorded as seen but stores nothing.
            if (region.getCodeGuardSecurity() == SimulatorDataStore.CodeGuardSecurity.High
                    && !regionSizes.contains(size)) {
                int sizePosition = size.position();
                if (sizePosition < regionArray.length) {
                    regionArray[sizePosition] = region.getEndAddress();
                }
                regionSizes.add(size);
            }
        }
    }

    /**
     * Device families in a fixed order; initDoRepeatLoop compares ordinals, so moving entries
     * changes which families get DO loop support.
     */
    protected enum VARIANTID {

        ID_Reserved     /*!< Temporary placeholder until SFD files are complete */,
        ID_24HJxxxx     /*!< PIC24H Family ID */,
        ID_24xxKxx      /*!< PIC24K Family ID */,
        ID_24Fxxxx      /*!< PIC24F Family ID */,
        ID_30Fxxxx      /*!< dsPIC30F Family ID */,
        ID_33FSMPS      /*!< dsPIC33F Family SMPS ID */,
        ID_33xxKxx      /*!< dsPIC33K Family ID */,
        ID_33Fxxxx      /*!< dsPIC33F Family ID */,
        ID_24Exxxx      /*!< PIC24E Family ID */,
        ID_33Exxxx      /*!< dsPIC33E Family ID */;

        /**
         * Family number in declaration order, so later (newer) families compare greater.
         */
        int identifier() {
            return ordinal();
        }
    }


    ;

    /**
     * Selects one of the two DSP accumulators, e.g. for clearing on reset or choosing the
     * write-back accumulator.
     */
    public static enum ID_ACC {

        ID_ACCA, ID_ACCB;
    }


    enum TBL {

        TBL_NONE, TBL_RD, TBL_WR
    }


    protected enum RUNSTATE {

        HALT,  /**< Core has halted execution */
        EXIT,  /**< Core has halted execution, and is ready to be exited */
        STEP,  /**< Execute a single instruction */
        WALK,  /**< Walk through the instructions (looks at PC) */
        RUN    /**< Execute normally */
    }


    ;

    protected final long SFR_MEMORY_BEG = 0x0000;
    protected final long SFR_MEMORY_LEN = 0x800;
    /**
     * Lowest stack address: ProcessorReset sets SP to this value, and PushStack and PopStack treat
     * SP below it as a stack error.
     */
    public final long MIN_STACK_VALUE = 0x800;

    private Set<String> coreRegisters;


    private final long LOWER_3BITS = 0x07;
    private final long LOWER_4BITS = 0x0f;
    private final long LOWER_5BITS = 0x1f;
    private final long LOWER_6BITS = 0x3f;
    private final long LOWER_7BITS = 0x7f;
    private final long LOWER_8BITS = 0xff;
    private final long LOWER_9BITS = 0x1ff;
    private final long LOWER_10BITS = 0x3ff;
    private final long LOWER_11BITS = 0x7ff;
    private final long LOWER_12BITS = 0xfff;
    private final long LOWER_13BITS = 0x1fff;
    private final long LOWER_14BITS = 0x3fff;
    private final long LOWER_15BITS = 0x7fff;
    private final long LOWER_16BITS = 0xffff;

    protected final long EDT_BIT    = 0x0800;    /* early DO termination */

    protected final long DL2_BIT    = 0x0400;    /* DO loop #2 level */
    protected final long DL1_BIT    = 0x0200;    /* DO loop #1 level */
    protected final long DL0_BIT    = 0x0100;    /* DO loop #0 level */
    protected final long DL_BITS    = (DL0_BIT | DL1_BIT | DL2_BIT);
    protected final long DL_BITN    = 8;         /* lsb of DL field */

    protected final long SATA_BIT   = 0x0080;    /* accumulator A saturation enable */
    protected final long SATB_BIT   = 0x0040;    /* accumulator B saturation enable */
    protected final long SATDW_BIT  = 0x0020;    /* Data space write from Dsp unit is saturated */
    protected final long ACCSAT_BIT = 0x0010;    /* Accumulator saturation "super saturation" */
    protected static final long IPL3_BIT = 0x0008;    /* IPL3 from SR, "status only no control" bit */
    protected final long PSV_BIT    = 0x0004;    /* any access using PC generated Prog address */
    protected final long SFA_BIT    = 0x0004;    /* set = Stack supports page 0, clear = opposite */
    protected final long RND_BIT    = 0x0002;    /* select biased or unbiased round */
    protected final long IF_MATH_BIT = 0x0001;    /* multiply type selection Integer/Fractional */


    private Memory m_cfgMemPtr;

    private Memory m_cfgPromPtr;
    private Memory m_eePromPtr;

    private Memory m_promPtr;
    private Memory m_ramPtr;
    private Memory m_NMMRramPtr;

    protected ShadowUtil shadowUtil = null;
    protected SCL scl = null;

    private boolean m_MCLREnableSupport;

    /**
     * Kind of delay that pDelayExec performs; requestExtraCycles reads it to decide whether the
     * last extra cycle may switch to the interrupt-checking delay.
     */
    private DelayType currentDelayType;
    /**
     * Set in init, with a standalone fallback when the device has no DOZE peripheral, so
     * getDozeScaler can call it without a null check.
     */
    private DozeMode dozeMode;

    // Flash Operation Status
    private boolean dataFlashWriteInProgress;

    public boolean getDataFlashWriteInProgress() {
        return dataFlashWriteInProgress;
    }

    public void setDataFlashWriteInProgress(boolean val) {
        dataFlashWriteInProgress = val;
    }

    /**
     * Only the memory-change event is built here; all device and core state waits for init, so the
     * object cannot step before init has run.
     */
    public Processor16Bits() {
        memoryEvent = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED, this);
    }

    /**
     * MAIN INIT
     */
    @Override
    public void init(SimulatorDataStore DS) {
        // The base class is initialised first, since every later step reads dataStore, the SFR set
        // or the peripheral set.
        super.init(DS);

        dataMem = getDataMem();
        m_currentInstruction = new DisAsm.Instruction();

        statusRegister = StatusRegister.createStatusRegister(dataStore);

        interruptState = InterruptState.NO_INTERRUPT;

        // initDevice and determineVariant must come before the other init calls, which read
        // m_pDevice and branch on the variant.
        initDevice();      ///< - Initialize device
        determineVariant();   ///< - determine the device variant
        initMemory();

        // The disassembler must be fetched before the first fetch, which happens inside POR
        // through ProcessorReset.
        disAsm = dataStore.getDisassembler();
        /**
         * initialize all components
         */

        initInstructionSet();
        initProgramCounter();
        
        // The interrupt controller and ALUs must exist before POR, which resets the controller and
        // clears the accumulators.
        initInterrupt();      ///< - initialize interrupt controller
        initAlu();            ///< - initialize the ALU
        
        // The X address unit must exist before initRegisterAndAccessors, which gives it to the
        // SPLIM observer.
        initXYMemUnit();

        // m_statusPtr is created by initAlu above, so this call cannot move before it.
        m_statusPtr.Clear();

        // Init the Message Handler
        m_pMsgHandler = new CMsgHandler(this);
        initDoRepeatLoop();
        initRegisterAndAccessors(); ///< initialize references to SFRs and data members in which the client can read/write register values
        initNVM();    ///< Init the non-volatile memory mappings
        initTrace();             ///< initialize trace states  

        scl = dataStore.getSCL();

        // Doze mode comes from the peripheral set when present, and getDozeScaler reads it on
        // every run step.
        if (getPeripheralSet().HasPeripheral("DOZE")) {
            dozeMode = (DozeMode) getPeripheralSet().getPeripheral("DOZE");
        }
        if (dozeMode == null) {
            //fallback so hopefully we never get NPEs.
            dozeMode = new DozeMode("DOZE");
        }

        // POR runs ProcessorReset, which needs the interrupt controller, code guards, loop objects
        // and SFR references set up above.
        POR();       ///< - power-on reset
        initCurState();          ///< clear the sim states
        
        latches.init(dataStore);
    }


    /**
     * Copies address ranges from the data store, turning exclusive end addresses into inclusive
     * ones, then collects code guard configuration word addresses and region boundaries.
     */
    void initDevice() {
        String name = dataStore.getDeviceName();

        m_pDevice.pszMnemonic = name;
        m_pDevice.uPromStart = dataStore.getProgMemStartAddr();
        m_pDevice.uPromEnd = dataStore.getProgMemEndAddr() - 1; //convert to non exclusive address
        // Program memory size counts two bytes per address unit, e.g. start 0 with exclusive end
        // 0x400 gives end 0x3FF and size (0x3FF - 0 + 1) * 2 = 0x800.
        m_pDevice.uPromSize = ((m_pDevice.uPromEnd - m_pDevice.uPromStart) + 1) * 2;

        m_pDevice.uEEDataStart = dataStore.getEEDataStartAddr();
        m_pDevice.uEEDataEnd = dataStore.getEEDataEndAddr() - 1; //convert to non exclusive address
        m_pDevice.uEEDataSize = (m_pDevice.uEEDataEnd - m_pDevice.uEEDataStart) + 1;

        m_pDevice.uCFGDataStart = dataStore.getCFGStartAddr();
        m_pDevice.uCFGDataEnd = dataStore.getCFGEndAddr() - 1; //convert to non exclusive address
        m_pDevice.uCFGDataSize = (m_pDevice.uCFGDataEnd - m_pDevice.uCFGDataStart) + 1;

        m_pDevice.uHasWorm = dataStore.hasWORM();
        m_pDevice.uCFGWormDataStart = dataStore.getWORMMemStartAddr();
        // WORM and data sizes are end minus start, with no inclusive adjustment.
        m_pDevice.uCFGWormDataSize = dataStore.getWORMMemEndAddr() - dataStore.getWORMMemStartAddr();

        m_pDevice.uDataSize = dataStore.getFileEndAddr() - dataStore.getFileStartAddr();

        m_pDevice.uMinSFRAddr = 0;
        m_pDevice.uNMMRSize = this.getNMMRMemSize();
        m_pDevice.uSecondaryStart = dataStore.getSecondaryStartAddr();
        m_pDevice.uSecondaryEnd = dataStore.getSecondaryEndAddr() - 1; //convert to non exclusive address

        m_pDevice.uEDSRamStart = 0;
        m_pDevice.uEDSRamSize = 0;
        m_pDevice.uDualPortStart = 0;
        m_pDevice.uWDTperiod = 0;

        // Each configuration word is matched by name; a device without one of the three leaves its
        // slot at 0.
        for (Config c : dataStore.getConfigs()) {
            if (c.getConfigFieldDesc().getWordName().equals("FBS")) {
                m_pDevice.pCodeGuardMemory.ulFXSaddress[0] = c.getAddress();
            } else if (c.getConfigFieldDesc().getWordName().equals("FSS")) {
                m_pDevice.pCodeGuardMemory.ulFXSaddress[1] = c.getAddress();
            } else if (c.getConfigFieldDesc().getWordName().equals("FGS")) {
                m_pDevice.pCodeGuardMemory.ulFXSaddress[2] = c.getAddress();
            }
        }

        // Walks memory type, then segment, copying Boot and Secure region ends into the matching
        // boundary arrays; other segments are skipped.
        EnumMap<SimulatorDataStore.CodeGuardMemory, EnumMap<SimulatorDataStore.CodeGuardSegment, ArrayList<SimulatorDataStore.CodeGuardRegion>>> codeGuardRegions = dataStore.getCodeGuardRegions();

        Iterator<Entry<SimulatorDataStore.CodeGuardMemory, EnumMap<SimulatorDataStore.CodeGuardSegment, ArrayList<SimulatorDataStore.CodeGuardRegion>>>> memoryIter = codeGuardRegions.entrySet().iterator();

        while (memoryIter.hasNext()) {
            Entry<SimulatorDataStore.CodeGuardMemory, EnumMap<SimulatorDataStore.CodeGuardSegment, ArrayList<SimulatorDataStore.CodeGuardRegion>>> mem = memoryIter.next();
            switch (mem.getKey()) {
                case Program:
                    Iterator<Entry<SimulatorDataStore.CodeGuardSegment, ArrayList<SimulatorDataStore.CodeGuardRegion>>> programIter = mem.getValue().entrySet().iterator();

                    while (programIter.hasNext()) {
                        Entry<SimulatorDataStore.CodeGuardSegment, ArrayList<SimulatorDataStore.CodeGuardRegion>> segment = programIter.next();
                        switch (segment.getKey()) {
                            case Boot:
                                copyAddressesForRegion(segment.getValue(), m_pDevice.pCodeGuardMemory.iBootFlashBoundary);
                                break;
                            case Secure:
                                copyAddressesForRegion(segment.getValue(), m_pDevice.pCodeGuardMemory.iSecFlashBoundary);
                                break;
                        }
                    }
                    break;
                case EEPROM:
                    Iterator<Entry<SimulatorDataStore.CodeGuardSegment, ArrayList<SimulatorDataStore.CodeGuardRegion>>> eepromIter = mem.getValue().entrySet().iterator();

                    while (eepromIter.hasNext()) {
                        Entry<SimulatorDataStore.CodeGuardSegment, ArrayList<SimulatorDataStore.CodeGuardRegion>> segment = eepromIter.next();
                        switch (segment.getKey()) {
                            case Boot:
                                copyAddressesForRegion(segment.getValue(), m_pDevice.pCodeGuardMemory.iBootEEBoundary);
                                break;
                            case Secure:
                                copyAddressesForRegion(segment.getValue(), m_pDevice.pCodeGuardMemory.iSecEEBoundary);
                                break;
                        }
                    }
                    break;
                case Data:
                    Iterator<Entry<SimulatorDataStore.CodeGuardSegment, ArrayList<SimulatorDataStore.CodeGuardRegion>>> dataIter = mem.getValue().entrySet().iterator();

                    while (dataIter.hasNext()) {
                        Entry<SimulatorDataStore.CodeGuardSegment, ArrayList<SimulatorDataStore.CodeGuardRegion>> segment = dataIter.next();
                        switch (segment.getKey()) {
                            case Boot:
                                copyAddressesForRegion(segment.getValue(), m_pDevice.pCodeGuardMemory.iBootRamBoundary);
                                break;
                            case Secure:
                                copyAddressesForRegion(segment.getValue(), m_pDevice.pCodeGuardMemory.iSecRamBoundary);
                                break;
                        }
                    }
                    break;
            }
        }

    }


    /**
     * Picks the family from the upper-cased device name prefix; the tests run in order, so a
     * DSPIC33 name with 'K' at index 8 or 9 is classed as 33F even when it starts with DSPIC33E.
     */
    void determineVariant() {
        String name = dataStore.getDeviceName().toUpperCase();

        if (name.startsWith("DSPIC30")) {
            m_pDevice.idVariant = VARIANTID.ID_30Fxxxx;
        } else if (name.startsWith("PIC24HJ")) {
            m_pDevice.idVariant = VARIANTID.ID_24HJxxxx;
        } else if (name.startsWith("PIC24F")) {
            int locationK;

            locationK = name.indexOf('K');
            if ((locationK > 7) && (locationK < 10)) {
                m_pDevice.idVariant = VARIANTID.ID_24Fxxxx;
            } else {
                m_pDevice.idVariant = VARIANTID.ID_24Fxxxx;
            }

        } else if (name.startsWith("PIC24LF")) {
            int locationK;

            locationK = name.indexOf('K');
            if ((locationK > 8) && (locationK < 11)) {
                m_pDevice.idVariant = VARIANTID.ID_24Fxxxx;
            } else {
                m_pDevice.idVariant = VARIANTID.ID_24Fxxxx;
            }

        } else if (name.startsWith("DSPIC33")) {
            int locationK;

            locationK = name.indexOf('K');
            if ((locationK > 7) && (locationK < 10)) {
                m_pDevice.idVariant = VARIANTID.ID_33Fxxxx;
            } else if (name.startsWith("DSPIC33E")) {
                m_pDevice.idVariant = VARIANTID.ID_33Exxxx;
            } else {
                m_pDevice.idVariant = VARIANTID.ID_33Fxxxx;
            }

        } else if (name.startsWith("PIC24E")) {

            m_pDevice.idVariant = VARIANTID.ID_24Exxxx;

        } else {
            m_pDevice.idVariant = VARIANTID.ID_Reserved;
            // An unknown prefix stops init with an exception, so no later init step runs for that
            // device.
            throw new UnsupportedOperationException("Cannot identify " + name + " in simulator.");
        }

    }


    private PartitionController partitionController = null;

    /**
     * Program memory partition controller, made on first use from the assembly's program memory
     * and configuration bits; the device is multi-partition when its description has the dual
     * partition feature.
     */
    public PartitionController getPartitionController() {
        // Built on first use and cached, so later calls return the same controller.
        if (partitionController == null) {
            org.openide.util.Lookup lookup = dataStore.getAssembly().getLookup();
            com.microchip.mplab.mdbcore.memory.MemoryModel programMemory =
                    lookup.lookup(com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory.class);
            com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits configBits =
                    lookup.lookup(com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits.class);
            boolean multiPartition = dataStore.getAssembly().GetDevice() != null
                    && dataStore.getAssembly().GetDevice().hasDualPartitionFeature();
            partitionController = PartitionController.createPartition(programMemory, multiPartition, this, dataStore, configBits);
        }
        return partitionController;
    }

    /**
     * Fetch unit a subclass (Lightning) supplies for its own pipeline.
     */
    protected InstructionFetch instructionFetch = null;

    protected void setInstructionFetch(InstructionFetch instructionFetch) {
        this.instructionFetch = instructionFetch;
    }


    VARIANTID GetVariant() {
        return m_pDevice.idVariant;
    }


    void initProgramCounter() {
        this.getMaxPC();
        m_pcPtr = new CProgramCounter(dataStore);

    }


    void initInterrupt() {
        // When assertions are enabled, 24E and 33E parts fail here.
        assert (GetVariant() != VARIANTID.ID_24Exxxx && GetVariant() != VARIANTID.ID_33Exxxx);

        if (GetVariant() == VARIANTID.ID_30Fxxxx) {
            m_AIVTBase = PIC30AIVT_BASE;
            m_IVTLength = PIC30IVT_LENGTH;
        } else {
            m_AIVTBase = PIC33AIVT_BASE;
            m_IVTLength = PIC33IVT_LENGTH;
        }
        m_IVTLower = 0x002;
        // Upper bound is the alternate table base plus two bytes per entry: dsPIC30 gives 132 + 62
        // * 2 = 256, the others 260 + 126 * 2 = 512.
        m_IVTUpper = (GetAIVTBase() + (GetIVTLength() * 2));

        // Trap vectors sit two bytes apart from the table start, giving oscillator fail 2, address
        // error 4, stack error 6, math error 8 and DMAC error 10.
        m_OscFailVector = m_IVTLower;
        m_AddressErrVector = m_OscFailVector + 2;
        m_StackErrVector = m_AddressErrVector + 2;
        m_MathErrVector = m_StackErrVector + 2;
        m_DmacErrVector = m_MathErrVector + 2;

        // make the Interrupt Controller object
        if (GetVariant() == VARIANTID.ID_30Fxxxx) {
            m_pInterrupt = new CInterrupt(dataStore, PICIRQ0_VECTOR, PIC30AIVT_BASE, CInterrupt.PIC30MAXIRQS);
        } else {
            // Other families use the large vector table controller sized to
            // CInterrupt.MAXIRQVECTORS.
            m_pInterrupt = new CLargeVecTableInterrupt(dataStore, PICIRQ0_VECTOR, PIC33AIVT_BASE, CInterrupt.MAXIRQVECTORS);
        }
        // create a Peripheral Interrupt Handler
        m_pPeripheralIRQHandler = new CPeripheralIRQHandler(this, m_pInterrupt);
    }


    /**
     * Sets memory pointers and start addresses from the device description, then builds the code
     * guard maps, so it needs initDevice to have run.
     */
    void initMemory() {

        m_pFlashCodeGuard = null;
        m_pRamCodeGuard = null;
        m_pEECodeGuard = null;
        m_EEPromStart = m_pDevice.uEEDataStart;
        m_CFGPromStart = m_pDevice.uCFGDataStart;
        m_CFGWormStart = m_pDevice.uCFGWormDataStart;

        m_SecondaryStart = m_pDevice.uSecondaryStart;
        m_SecondaryEnd = m_pDevice.uSecondaryEnd;

        m_promPtr = dataStore.getProgMemory();
        m_ramPtr = dataStore.getSFRMemory();
        m_NMMRramPtr = dataStore.getNMMRMemory();

        // With WORM, configuration writes get their own pointer; without it m_cfgMemPtr stays null
        // and GetCFGPromPtr_Write returns the read pointer instead.
        if (m_pDevice.uHasWorm) {
            m_cfgPromPtr = dataStore.getCFGMemory();
            m_cfgMemPtr = dataStore.getCFGMemory();
        } else {
            m_cfgPromPtr = dataStore.getCFGMemory();
            m_cfgMemPtr = null;
        }

        if (m_pDevice.uEEDataSize > 0) {
            m_eePromPtr = dataStore.getEEDataMemory();
        } else {
            m_eePromPtr = null;
            // With no data EEPROM, PSV reads compare pmloc against Integer.MAX_VALUE and so go to
            // program memory.
            m_EEPromStart = Integer.MAX_VALUE;
        }

        // Code guard maps need the boundaries from initDevice and the EEPROM start set above.
        initCodeGuard();

        initProgrammers();

        shadowUtil = dataStore.getShadowUtil();
    }


    void initCodeGuard() {

        // A RAM code guard map is built only when the device has a BSRAM or SSRAM register.
        if ((sfrSet.getSFR("BSRAM") != null) || (sfrSet.getSFR("SSRAM") != null)) {
            m_pRamCodeGuard = new CRamCodeGuardMap(this, m_pDevice.pCodeGuardMemory.iBootRamBoundary,
                    m_pDevice.pCodeGuardMemory.iSecRamBoundary,
                    m_pDevice.uDataSize, getCFGMem(), m_pDevice.pCodeGuardMemory.ulRXSaddress, sfrSet);
        }

        // The EEPROM code guard map is built only when the device has data EEPROM.
        if (m_pDevice.uEEDataSize > 0) {
            m_pEECodeGuard = new CEECodeGuardMap(m_pDevice.pCodeGuardMemory.iBootEEBoundary,
                    m_pDevice.pCodeGuardMemory.iSecEEBoundary,
                    m_EEPromStart, m_pDevice.uEEDataSize, getCFGMem(), m_pDevice.pCodeGuardMemory.ulEXSaddress);
        }

        // Start of the debug area passed to the flash code guard map: 0x100 for dsPIC30, 0x200
        // otherwise.
        int debugStartAdd;
        if (GetVariant() == VARIANTID.ID_30Fxxxx) {
            debugStartAdd = 0x100;
        } else if (GetVariant() == VARIANTID.ID_33Exxxx) {
            debugStartAdd = 0x200;
        } else {
            debugStartAdd = 0x200;
        }

        m_pFlashCodeGuard = new CFlashCodeGuardMap(debugStartAdd, m_pDevice.pCodeGuardMemory.iBootFlashBoundary,
                m_pDevice.pCodeGuardMemory.iSecFlashBoundary,
                m_pDevice.uPromSize, getCFGMem(), m_pDevice.pCodeGuardMemory.ulFXSaddress);
    }


    void initProgrammers() {

    }


    /**
     * DSP families get the MAC status register and a MAC ALU; the others get a plain status
     * register and m_dscAluPtr stays null.
     */
    void initAlu() {

        switch (GetVariant()) {
            case ID_24Fxxxx:
            case ID_24HJxxxx:
            case ID_24xxKxx:
            case ID_24Exxxx:
                m_statusPtr = new CAluStatus(sfrSet, dataStore);
                break;

            case ID_30Fxxxx:
            case ID_33FSMPS:
            case ID_33Fxxxx:
            case ID_33xxKxx:
            case ID_33Exxxx:
                m_statusPtr = new CAluMACStatus(sfrSet, dataStore);
                m_dscAluPtr = new CAluMAC(dataStore);
                break;

            default:
                m_statusPtr = new CAluStatus(sfrSet, dataStore);
                break;
        }

        // The integer ALU shares the status object chosen above, so flag updates from both ALUs
        // land in one place.
        m_pAlu = new CAlu(m_statusPtr, dataStore);
    }


    /**
     * Every family gets an X address unit; the Y unit is created only for DSP families and stays
     * null otherwise.
     */
    void initXYMemUnit() {

        switch (GetVariant()) {
            case ID_24Fxxxx:
            case ID_24HJxxxx:
            case ID_24xxKxx:
            case ID_24Exxxx:
                m_pXAGU = new XAGU(dataStore);
                break;

            case ID_30Fxxxx:
            case ID_33FSMPS:
            case ID_33Fxxxx:
            case ID_33xxKxx:
            case ID_33Exxxx:
                m_pXAGU = new XAGU(dataStore);
                m_pYAGU = new YAGU(dataStore);
                break;

            default:
                m_pXAGU = new XAGU(dataStore);
                break;
        }
    }


    void initDoRepeatLoop() {

        // Variants declared after ID_24Fxxxx (dsPIC30, 33F SMPS, 33K, 33F, 24E and 33E) get DO
        // loop support; the REPEAT loop below is created for every variant.
        if (GetVariant().ordinal() > VARIANTID.ID_24Fxxxx.ordinal()) {
            m_pDoLoop = new DoLoop(sfrSet);
        } else {
            m_pDoLoop = null;
        }

        m_pRepeatLoop = new RepeatLoop(sfrSet);
    }


    private void initNVM() {
    }


    /**
     * Caches the SFR objects the core reads on every step, chooses page register aliases, and
     * attaches observers to DSP and stack registers present on the device.
     */
    private void initRegisterAndAccessors() {
        readNotificationManager = dataStore.getReadNotificationManager();
        sfrWREG0 = getSFRSet().getSFR("WREG0");	// working or source reg
        sfrWREG1 = getSFRSet().getSFR("WREG1");	// working or source reg
        sfrWREG2 = getSFRSet().getSFR("WREG2");	// working or source reg
        sfrWREG3 = getSFRSet().getSFR("WREG3");	// working or source reg
        sfrFP = getSFRSet().getSFR("WREG14");	// frame pointer
        sfrSP = getSFRSet().getSFR("WREG15");	// stack pointer


        sfrTBLPAG = getSFRSet().getSFR("TBLPAG");			// table pointer
        sfrRCON = getSFRSet().getSFR("RCON");			// reset control register


        // EDS parts use separate read and write page registers, with PSVPAG aliased to DSRPAG and
        // YPAG falling back to it when missing; non-EDS parts alias all four to PSVPAG.
        if(dataStore.isEDS()) {
            sfrDSRPAG  = getSFRSet().getSFR("DSRPAG");          // EDS page register
            sfrDSWPAG  = getSFRSet().getSFR("DSWPAG");          // EDS page register
            sfrPSVPAG = sfrDSRPAG;
            
            sfrYPAG = getSFRSet().getSFR("YPAG");
            if( sfrYPAG==null )
                sfrYPAG = sfrPSVPAG;
        }
        else {
            sfrPSVPAG = getSFRSet().getSFR("PSVPAG");
            sfrYPAG   = sfrPSVPAG;
            sfrDSWPAG = sfrPSVPAG;
            sfrDSRPAG = sfrPSVPAG;
        }
        
        // ADBASE reads are intercepted by doGetRamByte and doGetRamWord; adBaseAddress -1 turns
        // the check off.
        if(getSFRSet().getSFR("ADBASE")!=null){
            sfrADBaseReader = new SFRADBaseReader(this);
            adBaseAddress = getSFRSet().getSFR("ADBASE").getAddress();
        }
        else {
            sfrADBaseReader = null;
            adBaseAddress = -1;
        }

        sfrDISICNT = getSFRSet().getSFR("DISICNT");
        // Observers are attached only when the register exists; a missing DISICNT, CORCON or SPLIM
        // leaves its field null.
        if( sfrDISICNT != null ) {
            sfrDISICNT.addObserver( new DISICNTObserver( dataStore ) );
            }

        sfrCORCON = getSFRSet().getSFR("CORCON");
        if( sfrCORCON != null ) {
            sfrCORCON.addObserver(new CORCONObserver(dataStore));
            }

        
        sfrSPLIM = getSFRSet().getSFR("SPLIM");
        if( sfrSPLIM != null ) {
            sfrSPLIM.addObserver( new SPLIMObserver( dataStore, m_pXAGU ));
            }

        if(getSFRSet().getSFR("XBREV")!=null){
            getSFRSet().getSFR("XBREV").addObserver(new XBREVObserver(dataStore));
            }

        if(getSFRSet().getSFR("MODCON")!=null){
            getSFRSet().getSFR("MODCON").addObserver(new MODCONObserver(dataStore));
            }

        if(getSFRSet().getSFR("ACCAU")!=null){
            getSFRSet().getSFR("ACCAU").addObserver(new ACCAUObserver(dataStore));
            }
        
        if(getSFRSet().getSFR("ACCBU")!=null){
            getSFRSet().getSFR("ACCBU").addObserver(new ACCBUObserver(dataStore));
            }

        // Keeps the names of CoreRegisterSet entries that exist on this device, for
        // isCoreRegister.
        coreRegisters = new HashSet<String>(CoreRegisterSet.values().length);
        for (CoreRegisterSet register : CoreRegisterSet.values()) {
           SFR checkSFR =  getSFRSet().getSFR(register.name());
           if( checkSFR != null) {
               coreRegisters.add(register.name());
           }
        }        
    }


    public boolean isCoreRegister(String registerName) {
        return coreRegisters.contains(registerName);
    }


    private void initTrace() {
    }


    private void initCurState() {
        m_cur_state.m_bDisassemble = false;
        m_cur_state.m_bIO = false;
        m_cur_state.m_bTracing = false;
        m_cur_state.m_bFilterTrace = false;
    }

  
  /**
   * Chooses the four RAM strategies from two flags: EDS support picks the Ext variants that honour
   * DSRPAG and DSWPAG, and the code guard flag picks the CG variants. It has to run again whenever
   * either flag changes, which SetCodeGuardRamAccess and ProcessorReset do.
   */
  private void SetRamAccessFunctions() {
    if (!dataStore.isEDS()) {
      if (m_CodeGuardRamEnabled) {
        pGetRamByte = getCGRamByte;
        pGetRamWord = getCGRamWord;
        pSetRamByte = setCGRamByte;
        pSetRamWord = setCGRamWord;
      } else {
        pGetRamByte = getRamByte;
        pGetRamWord = getRamWord;
        pSetRamByte = setRamByte;
        pSetRamWord = setRamWord;
      }
    } else {
      if (m_CodeGuardRamEnabled) {
        pGetRamByte = getCGRamByteExt;
        pGetRamWord = getCGRamWordExt;
        pSetRamByte = setCGRamByteExt;
        pSetRamWord = setCGRamWordExt;
      } else {
        pGetRamByte = getRamByteExt;
        pGetRamWord = getRamWordExt;
        pSetRamByte = setRamByteExt;
        pSetRamWord = setRamWordExt;
      }
    }
  }

  
  /**
   * Changing the flag takes effect at once, because the strategies are chosen again here.
   */
  void SetCodeGuardRamAccess(boolean state) {
    m_CodeGuardRamEnabled = state;
    SetRamAccessFunctions();
  }

  
  /**
   * Base reset, then a full power-on reset, so RCON gets its POR value and observers receive
   * RESET_POR.
   */
  @Override
   public boolean reset() {
    super.reset();

    // instruction stuff
    POR();        // power on reset to start with

    return true;
  }


  /**
   * Drops the prefetched instruction by replacing it with a NOP at the current opcode's address
   * and clearing the latch; the PC is left unchanged.
   */
  public void ClearPrefetch() {
    m_nextInstruction = disAsmInstructionNOP;
    m_nextInstructionPC = m_ulCurrentOpcodePC;
    m_ulRomLatch = 0;
  }

    
  /**
   * Branch entry: the prefetch becomes a NOP, the PC jumps, and the empty fetch register makes the
   * next fetch read at newPC without incrementing. A NOP slot therefore runs before the target
   * unless doGetNextInstruction is called at once, as branchWithoutDelay does.
   */
  public void RestartAt(long newPC) {
    m_nextInstruction = disAsmInstructionNOP;;
    m_nextInstructionPC = m_ulCurrentOpcodePC;
    m_ulRomLatch = 0;
    setPC(newPC);
    setFetchRegEmpty(true);
  }


  /**
   * The extra fetch moves the NOP into the current slot, so the next step executes the instruction
   * at newPC.
   */
  public void branchWithoutDelay( long newPC) {
    RestartAt( newPC);
    doGetNextInstruction();
  }


  /**
   * Restarts with an already decoded instruction and its first word; with the fetch register full,
   * the next fetch makes inst current and increments the PC past newPC to read the following word.
   */
  public void RestartWith(long newPC, long nRomLatch, DisAsm.Instruction inst) {
    m_nextInstruction = inst;
    m_nextInstructionPC = newPC;
    m_ulRomLatch = nRomLatch;
    setPC(newPC);
    setFetchRegEmpty(false);
    /* If restarting during wake up and in ISR then exit ISR */
    if ((getOperatingMode() == OperatingMode.WAKING_UP) && 
        (getInterruptState() == InterruptState.ISR_IN_PROGRESS)) {
      // The wake-up is finished here by returning to RUN with the stored wake source.
      setInterruptState(InterruptState.NO_INTERRUPT);
      requestOperatingMode(OperatingMode.RUN, getWakeSource());
    }
  }


  /**
   * Also flags the current opcode with a trap error, so ExecuteRun does not decrement a REPEAT
   * count for it.
   */
  public void RestartWithTrap(long newPC, long nRomLatch, DisAsm.Instruction inst) {
    RestartWith(newPC, nRomLatch, inst);
    m_pCurrentOpcode.SetTrapError();
  }


  /**
   * Same as branchWithoutDelay: restart and prefetch at once, with no NOP slot.
   */
  void ResetPCStart(long newPC) {
    RestartAt( newPC);
    doGetNextInstruction();
  }


  void POR() {
    //wake from Sleep for POR
    if (isInPowerSave()) {
      setWakeSource(ProcessorWakeSource.POR);
    }

    // The cycle count restarts at 0 on power-on reset only; the other reset paths keep it.
    curCycle = 0;
    m_pMsgHandler.Reset();
    clearTraceBuffer();
    ProcessorReset();
    // RCON is reset after ProcessorReset because resetSFRs skips it, which lets BOR, MCLR and
    // software resets keep their cause bits.
    sfrSet.getSFR("RCON").porReset();
    m_cur_state.m_bHalted = false;
    notifyObservers(Processor.ProcessorObserver.ProcessorEvent.RESET_POR, this);
  }


  void BOR() {
    //wake from Sleep for BOR
    if (isInPowerSave()) {
      setOperatingMode(OperatingMode.RUN);
    }
    // Sets bit 0x2 and clears bit 0x20, e.g. RCON 0x0020 becomes 0x0002; resetSFRs then leaves
    // RCON as written.
    SetRCON( (GetRCON() | 0x2) & ~0x20);
    ProcessorReset();
  }


  void MCLR() {
    //wake from sleep for MCLR
    if (isInPowerSave()) {
      setWakeSource(ProcessorWakeSource.MCLR);
      setOperatingMode(OperatingMode.RUN);
    }
    // Sets bit 0x80 and clears bit 0x20 before the reset, e.g. RCON 0x0021 becomes 0x0081.
    SetRCON( (GetRCON() | 0x80) & ~0x20);
    ProcessorReset();
    notifyObservers(Processor.ProcessorObserver.ProcessorEvent.RESET_MCLR, this);
  }


  /**
   * Core reset shared by every reset path: picks execute and delay strategies from the tracing and
   * DMA flags, resets SFRs except RCON, peripherals, loops, address units and code guards, then
   * restarts at address 0.
   */
  private void ProcessorReset() {
    m_bWas2CycleInExecute = false;
    m_pGetNextInstruction = GetNextInstruction;
    // Filter tracing is checked before full tracing, so it wins when both flags are set; both
    // tracing choices use the trace delay.
    if (doFilterTracing()) {
      if (m_bHasDMA) {
        pCurrentExec = executeWithFilterTrace_DMA;
      } else {
        pCurrentExec = executeWithFilterTrace;
      }
      setDelay(DelayType.TRACE_DELAY);
    } else if (doAllTracing()) {
      if (m_bHasDMA) {
        pCurrentExec = executeWithTrace_DMA;
      } else {
        pCurrentExec = executeWithTrace;
      }
      setDelay(DelayType.TRACE_DELAY);
    } else {
      if (m_bHasDMA) {
        pCurrentExec = execute_DMA;
      } else {
        pCurrentExec = execute;
      }
      setDelay(DelayType.INSTRUCTION_DELAY);
    }
    // The chosen run strategy is also the one restored after leaving power save.
    storePrevExecState(pCurrentExec);
    resetSFRs();
    resetPeripherals();
    resetXBarTrace();

    // RAM strategies are chosen again here because the code guard reset may have changed their
    // inputs.
    SetRamAccessFunctions();

    // SP starts at 0x08 << 8 = 0x800, the bottom of the range PushStack checks.
    SetSP( 0x08 << 8);
    if (GetDscAluPtr() != null) {
      GetDscAluPtr().ClearAccum(ID_ACC.ID_ACCA);
      GetDscAluPtr().ClearAccum(ID_ACC.ID_ACCB);
    }

    if (m_pInterrupt != null) {
      m_pInterrupt.Reset();
    }
    if (m_pFlashCodeGuard != null) {
      m_pFlashCodeGuard.Reset();
    }
    if (m_pRamCodeGuard != null) {
      m_pRamCodeGuard.Reset();
    }
    if (m_pEECodeGuard != null) {
      m_pEECodeGuard.Reset();
    }
    ClearRAW();
    SetMoveInstruction(false);
    SetMoveDoubleInstruction(false);
    setPCWrapped(false);

    if (m_pDoLoop != null) {
      m_pDoLoop.Reset();
    }
    m_pXAGU.Reset();  // also reset the XAGU

    // Restarts at 0 and prefetches at once, so the first step executes the instruction at the
    // reset address rather than a NOP.
    branchWithoutDelay( 0);

    // REPEAT state is cleared after the restart so no repeat is carried into the reset code.
    m_pRepeatLoop.SetRCOUNT( 0x0);
    m_pRepeatLoop.ClearRA();

    ClearTraceEntry();
  }

  
  private void storePrevExecState(EXEC_OPERATION state)
  {
    pExecStateBeforePwrSave = state;
  }

  
  private EXEC_OPERATION getPrevExecState()
  {
    return pExecStateBeforePwrSave;
  }


  /**
   * RCON is skipped so reset cause bits set by the caller survive; POR resets RCON separately.
   */
  private void resetSFRs()
  {
    for (int i = 0; i < sfrSet.getNumSFRs(); i++)
    {
      SFR sfr = sfrSet.getSFR(i);
      if (!(sfr.getName().equals("RCON")))
      {
        sfr.porReset();
      }
    }


  }


  /**
   * Defers the reset to the next doExecute instead of resetting partway through an instruction;
   * the WDT, illegal opcode and code guard reset paths use it.
   */
  public void activateReset()
  {
    pCurrentExec = executeReset;
  }


  void resetXBarTrace() {
  }


  /**
   * Unlike BOR and MCLR, RCON bit 0x40 is set after ProcessorReset; the order makes no difference
   * here because resetSFRs leaves RCON alone.
   */
  public void SWReset(long pc) {
    GetMsgHandler().SetCOREWarning(CMsgHandler.MESSAGE_CODES.CORE_WARN_SW_RESET, pc);
    ProcessorReset();
    SetRCON( (GetRCON() | 0x40) & ~0x20);
  }


  @Override
   public void setPC(long newPC) {
    // A PC beyond the maximum raises an address error and leaves the PC unchanged.
    if (newPC > m_pcPtr.GetMaxPC()) {
      SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
    } else {
      m_pcPtr.SetPC(newPC);
    }
  }


  @Override
   public long getPC() {
    return m_pcPtr.GetPC();
  }


  public long getPrevPC() {
    return m_pcPtr.GetPreviousPC();
  }


  public long GetBRAPC() {
    long pc = 0;

    // A PC of 0 returns the maximum PC and clears the halt flag; any other PC is returned as it
    // is.
    if ((pc = getPC()) == 0) {
      SetHalted( false);
      return GetPCPtr().GetMaxPC();
    }
    return pc;
  }


  /**
   * IncPC returns true when the program counter resets; the core is then marked halted, so the
   * next singleStep only clears the flag.
   */
  public boolean incrementPC() {
    boolean bReset = m_pcPtr.IncPC();

    if (bReset) {
      SetHalted( true);
    }

    return bReset;
  }


  @Override
   public void setPCWrapped(boolean state) {
    m_bPCWrapped = state;
  }


  public CProgramCounter GetPCPtr() {
    return m_pcPtr;
  }


  boolean IncrementPC() {
    boolean bReset = m_pcPtr.IncPC();

    if (bReset) {
      SetHalted( true);
    }

    return bReset;
  }


  /**
   * The stack grows upward: the word goes at SP, then SP rises by 2, with no SPLIM or lower-bound
   * check.
   */
  public void PushStackWord(long word) {
    long stackPtr = GetSP();
    long data = word & 0xffff;
    doSetRamWord( 0, stackPtr, data);
    stackPtr += 2;
    SetSP( stackPtr);
  }

 
  /**
   * Reverse of PushStackWord: SP drops by 2, then the word there is read.
   */
  public long PopStackWord() {
    long stackPtr = GetSP();
    stackPtr -= 2;
    long data = doGetRamWord( stackPtr) & 0xffff;
    SetSP( stackPtr);
    return data;
  }

  
  /**
   * Pushes a PC as two words, low word first, so SP rises by 4; e.g. pc 0x012345 at SP 0x0900
   * writes 0x2345 at 0x0900 and 0x0001 at 0x0902, leaving SP 0x0904.
   */
  public void PushStack(long pc) {
    boolean checkEnabled = m_pXAGU.StackCheckEnabled();
    long stackPtr = GetSP();
    if (checkEnabled) {                 // if possible a stack overflow, only check if 
                                        // the check enabled before
      if ((stackPtr < 0x800) || 
            (stackPtr > GetSPLIM())) {
        m_pXAGU.EnableStackCheck( false);
        SetStackError();
        checkEnabled = false;
      }
    }
    long data = pc & 0xffff;
    doSetRamWord( 0, stackPtr, data);
    stackPtr += 2;
    if (checkEnabled) {                 // check the limit again before the upper word
      if ((stackPtr < 0x800) || 
            (stackPtr > GetSPLIM())) {
        m_pXAGU.EnableStackCheck( false);
        SetStackError();
      }
    }
    // Bits 16 to 31 of pc form the second word; higher bits are dropped by the mask.
    data = (pc >> 16) & 0xffff;
    doSetRamWord( 0, stackPtr, data);
    stackPtr += 2;
    SetSP( stackPtr);
  }

  
  /**
   * CORCON bit 2 is stored in bit 0 of the pushed PC, then cleared in CORCON; e.g. pc 0x1234 with
   * the bit set pushes 0x1235.
   */
  public void PushStackWithSFA(long pc) {
    long SFA = (GetCORCON() >> 2) & 1;
    pc = (pc & ~1) | SFA;
    PushStack( pc);
    sfrCORCON.privilegedClearBit( 2);  //need to also clear the sfa bit
  }

 
   /**
    * Mirror of PushStack: the high word is read at SP - 2, the low word at SP - 4, and SP ends 4
    * lower.
    */
   public long PopStack() {
    m_pXAGU.CheckIndirection( 0x8000);  // check the top bit on the way out

    long stackPtr = GetSP();
    stackPtr -= 2;
    boolean checkEnabled = m_pXAGU.StackCheckEnabled();

    // The same range test as PushStack, before each word; the first failure disables further
    // checks and raises one stack error.
    if (checkEnabled) {                 // if possible a stack overflow, only check if 
                                        // the check enabled before
      if ((stackPtr < 0x800) || 
            (stackPtr > GetSPLIM())) {
        m_pXAGU.EnableStackCheck( false);
        SetStackError();
        checkEnabled = false;
      }
    }
    
    long temp = doGetRamWord( stackPtr); 
    long data = temp << 16;
    stackPtr -= 2;
    if (checkEnabled) {                 // check the limit again before the lower word
      if ((stackPtr < 0x800) || 
            (stackPtr > GetSPLIM())) {
        m_pXAGU.EnableStackCheck( false);
        SetStackError();
      }
    }
    
    temp = doGetRamWord( stackPtr);
    data |= temp;

    SetSP( stackPtr);
    return data;
  }


  /**
   * Saves W0 to W3 and the shadowed STATUS bits; a second push overwrites the first, so only one
   * level is kept.
   */
  public void PushShadows() {
    int i = 0;
    m_shadowRegs[i++] = GetWREG0();
    m_shadowRegs[i++] = GetWREG1();
    m_shadowRegs[i++] = GetWREG2();
    m_shadowRegs[i++] = GetWREG3();
    m_shadowRegs[i++] = m_statusPtr.GetSTATUS() & CAluStatus.StatusShadowMask;
  }

  
  /**
   * Restores in the same order; STATUS bits outside StatusShadowMask keep their current values.
   */
  public void PopShadows() {
    int i = 0;
    SetWREG0( m_shadowRegs[i++]);
    SetWREG1( m_shadowRegs[i++]);
    SetWREG2( m_shadowRegs[i++]);
    SetWREG3( m_shadowRegs[i++]);
    m_statusPtr.SetSTATUS( (m_statusPtr.GetSTATUS() & ~CAluStatus.StatusShadowMask) | m_shadowRegs[i++]);
  }


  @Override
   public boolean singleStep() {

    // first, see if we should still be sleeping
    if (m_cur_state.m_bHalted) {
      SetHalted( false);
      return false;
    } else {

      // traceEnabled is sampled once per step and read by ExecuteRun when deciding whether to send
      // a trace record.
      traceEnabled=simulatorSDM.isTraceEnabled();      

      // Clears the trace entry and stamps it with the starting cycle before execution fills in
      // operands.
      FillTraceTimeEntry();
      
      /* Handle HALT_AT_RESET_VECTOR state */
      if(getPendingHaltState() == PendingHalt.HALT_AT_RESET_VECTOR)
      {
        // The first step after a halt-at-reset-vector request only marks the request processed and
        // executes nothing.
        setPendingHaltState(PendingHalt.PROCESSED_RESET_VECTOR_HALT);
        return false; // return without executing
      }
      
      doExecute();

      if (simulatorSDM.isAnalyzerEnabled()) {
        UUID cpUUID = null;
        fillAndSendAnalyzerEntry(getSimulationCycle(), cpUUID);
      }
    }

    // Returns true when no breakpoint matches the PC reached after the step, letting the caller
    // keep stepping.
    return !breakpointController.catchBreakpoints(getPC());
  }


  /**
   * Sends the record for the executed instruction, stamped with the cycle stored at the step
   * start, then one record for each delay cycle counted while tracing.
   */
  void FillTraceEntry() {
    entry.setCycleCount(m_pTraceEntry.CycleCount);
    entry.setdmDstAddressAndData(m_pTraceEntry.dmDstAddr, m_pTraceEntry.dmDstData);
    entry.setdmSrcAddressAndData(m_pTraceEntry.dmSrcAddr, m_pTraceEntry.dmSrcData);
    entry.setdmSrcYAddressAndData(m_pTraceEntry.dmSrcYAddr, m_pTraceEntry.dmSrcYData);
    entry.setpmAddressAndData(m_cur_state.m_currentTracePC, m_ulCurrentEncoding[0]);
    entry.setStatus(m_I4KTraceStatus);

    simulatorSDM.sendTraceRecord(entry);

    // Each replayed delay updates peripherals and advances the cycle count, so tracing reaches the
    // same cycle count as untraced execution.
    while (m_NOPcount > 0) {
      m_NOPcount--;
      FNOPExecute();
      AddFNOPAdvance();
    }
  }

  
  /**
   * NOP records use the traced PC plus one as their program address; deferred status and
   * destination data from SetNextTraceRecData go onto the first NOP record and are then cleared.
   */
  void AddFNOPAdvance() {
    AddFNOP();
    entry.setpmAddress(m_cur_state.m_currentTracePC + 1);

    if (m_I4KNextTraceStatus != 0) {
      m_I4KTraceStatus = m_I4KNextTraceStatus;
      m_I4KNextTraceStatus = 0;
      entry.setdmDstAddressAndData(m_NextTraceDstAddr, m_NextTraceDstData);
      entry.setStatus(m_I4KTraceStatus);
    }
  }

  
  /**
   * Clears the status and stamps the record with the cycle before advancing it.
   */
  void AddFNOP() {
    m_I4KTraceStatus = 0;
    m_pTraceEntry.CycleCount = getSimulationCycle();
    incSimulationCycle();
  }


  void FNOPExecute() {
    updatePeripherals();
  }

  
  void doGetNextInstruction() {
    m_pGetNextInstruction.fn();
  }
  
  
  /**
   * Two-stage pipeline: the prefetched instruction becomes current, then the word at the PC is
   * read into the latch and decoded as the next instruction. For a two-word current instruction
   * (inc 4) the word read is kept as its second encoding word and nothing new is decoded in this
   * call.
   */
  class GetNextInstructionClass implements GETNEXTINSTRUCTION {
    @Override
    public void fn() {
    m_currentInstruction = m_nextInstruction;
    m_ulCurrentOpcodePC = m_nextInstructionPC;
    m_ulCurrentEncoding[0] = m_ulRomLatch;

    // An empty fetch register means the PC already points at the wanted word, after a restart or
    // during REPEAT, so it is read without incrementing.
    if (isFetchRegEmpty()) {
      m_ulRomLatch = GetPromPtr().ReadWord( getPC());
    } else {
      incrementPC();
      m_ulRomLatch = GetPromPtr().ReadWord( getPC());
    }

    if (m_currentInstruction.inc == 0x4) {
      m_ulCurrentEncoding[1] = m_ulRomLatch;
    } else {
      m_nextInstruction = lookupInstruction(m_ulRomLatch, 0x0L);
      m_nextInstructionPC = getPC();
    }

    setFetchRegEmpty(false);
    }
  }

  
  /**
   * Same fetch, preceded by the DO loop end check: when the instruction just fetched as current
   * sits at the loop end and another pass remains, the PC goes back to the loop start.
   */
  class GetNextInstructionDoClass implements GETNEXTINSTRUCTION {
    @Override
    public void fn() {
    m_currentInstruction = m_nextInstruction;
    m_ulCurrentOpcodePC = m_nextInstructionPC;
    m_ulCurrentEncoding[0] = m_ulRomLatch;

    if (isDoActive()) {
      long pc = m_cur_state.m_currentTracePC;

      // The fetch register test stops the end check from firing on a fetch that follows a restart,
      // such as after a branch or during REPEAT.
      if ((pc == m_pDoLoop.GetEnd()) && !isFetchRegEmpty()) {

        // A nonzero result means another pass, e.g. count 3 becomes 2 and jumps back. A result of
        // 1 starts the final pass: the jump still happens, and the nesting level is dropped at
        // once so the end check does not fire again and execution falls through after that pass.
        long dcount = m_pDoLoop.Decrement();
        if (dcount != 0x0) {
          long targetPC = m_pDoLoop.GetStart();
          // Jumping back to a high-security start in a higher code guard section than the current
          // PC causes a code guard reset instead of the jump.
          if (GetFlashCodeGuard().GetHIGHSecurity( targetPC) && 
              GetFlashCodeGuard().GetSection( targetPC) > GetFlashCodeGuard().GetSection( getPC())) {
            IllegalCodeGuardPFCReset();
          } else {
            setPC( m_pDoLoop.GetStart());
          }
          // An empty fetch register makes the read below take the loop start without incrementing.
          setFetchRegEmpty(true);
        }
        if (dcount == 0x1) {
          if (IsLightning()) {
            DecrementDoLevelLightning();
          } else {
            DecrementDoLevel();
          }
        }
      }
    }

    if (isFetchRegEmpty()) {
      m_ulRomLatch = GetPromPtr().ReadWord( getPC());
    } else {

      incrementPC();
      m_ulRomLatch = GetPromPtr().ReadWord( getPC());
    }

    if (m_currentInstruction.inc == 0x4) {
      m_ulCurrentEncoding[1] = m_ulRomLatch;
    } else {
      m_nextInstruction = lookupInstruction(m_ulRomLatch, 0x0);
      m_nextInstructionPC = getPC();
    }

    setFetchRegEmpty(false);
     }
  }


    private int extraCyclesRequested = 0;

    protected int getExtraCycles() {
        return extraCyclesRequested;
    }

    protected void setExtraCycles(int cycles) { extraCyclesRequested = cycles; }


    /**
     * Raises the requested extra-cycle count to the instruction type's count when that is larger,
     * then runs that many delays; ExecuteRun sets the count back to 0 after each step.
     */
    public void requestExtraCycles(Instruction30xxxx.InstructionType cycle) {
        int maxCycles = Math.max(getExtraCycles(), cycle.extraCycles());
        setExtraCycles(maxCycles);
        for (int i = 0; i < getExtraCycles(); i++) {
            // the last extra cycle also processes traps and interrupts
            if (i == getExtraCycles() - 1 && getDelay() == DelayType.INSTRUCTION_DELAY) {
                setDelay(DelayType.INSTRUCTION_WITH_INTERRUPT_DELAY);
            }
            Delay();
            if (getDelay() == DelayType.INSTRUCTION_WITH_INTERRUPT_DELAY) {
                setDelay(DelayType.INSTRUCTION_DELAY);
            }
        }
    }

    /**
     * Core cycles per instruction step: the doze scaler while doze is on, otherwise 1.
     */
    private int getDozeScaler() {
        if (dozeMode.isEnabled()) {
            return dozeMode.getCoreScaler();
        }
        return 1;
    }

    public void setInterruptState(InterruptState state) {
        this.interruptState = state;
    }

    public InterruptState getInterruptState() {
        return this.interruptState;
    }

    
    
    void doExecute() {
        pCurrentExec.fn();
    }


    /**
     * Normal run step: fetch, reject execution from the vector table range, execute, update
     * REPEAT, then spend the doze-scaled cycles on peripherals, traps and stimuli.
     */
    class ExecuteRun implements EXEC_OPERATION {
        @Override
        public void fn() {
            // Cleared at the start of each step.
            Processor16Bits.this.m_bBreak = false;
            // An IRQ received while waking becomes an ISR in progress at the start of the next run
            // step.
            if (Processor16Bits.this.interruptState == InterruptState.IRQ_RECEIVED) {
                setInterruptState(InterruptState.ISR_IN_PROGRESS);
            }
            // Recorded before the fetch, since the fetch changes the PC; this is the address of
            // the instruction executing now.
            Processor16Bits.this.m_cur_state.m_currentTracePC = getPC();

            boolean bRepeatActive = isRepeatActive();
            // During REPEAT the PC is not advanced, so the same instruction is fetched and
            // executed again.
            if (bRepeatActive) {
                setFetchRegEmpty(true);
            }

            doGetNextInstruction();
            
            // Executing from the vector table range raises an address error and ends the step
            // before the instruction, peripherals and cycle count run.
            if (isIllegalFetchAtLocation(m_cur_state.m_currentTracePC))
            {
                SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
                return;
            }

            executeInstruction(m_currentInstruction);

            // A trap during a repeated instruction leaves the repeat count unchanged.
            if (bRepeatActive && !m_pCurrentOpcode.TrapError())
                m_pRepeatLoop.Decrement();

            int dozeScaler = getDozeScaler();
            // Each step costs dozeScaler core cycles; traps and IRQs are checked each cycle and
            // told whether the instruction needs an extra execute cycle or has two words.
            for (int instructionScaler = 0; instructionScaler < dozeScaler; ++instructionScaler) {
                updatePeripherals();
                m_pInterrupt.ProcessTrapsAndIRQs(m_pCurrentOpcode.getExtraExecCycleNeeded(), m_pCurrentOpcode.Is2Word());
                incSimulationCycle();
                scl.run();
            }
            // The record is sent after the cycles, so its cycle count includes them.
            if (traceEnabled) {
                makeTraceInstructionEntry();
            }
            // Clears the extra-cycle request so the next instruction starts from zero.
            setExtraCycles(0);
        }

        /**
         * Stamps the record with the cycle count after this step's cycles, whereas FillTraceEntry
         * uses the count stored at the step start.
         */
        private void makeTraceInstructionEntry () {
            entry.setCycleCount(getCycleCount());
            entry.setdmDstAddressAndData(m_pTraceEntry.dmDstAddr, m_pTraceEntry.dmDstData);
            entry.setdmSrcAddressAndData(m_pTraceEntry.dmSrcAddr, m_pTraceEntry.dmSrcData);
            entry.setdmSrcYAddressAndData(m_pTraceEntry.dmSrcYAddr, m_pTraceEntry.dmSrcYData);
            entry.setpmAddressAndData(m_cur_state.m_currentTracePC, m_ulCurrentEncoding[0]);

            // add any stored status bits to the event
            entry.setStatus(m_I4KTraceStatus);
            simulatorSDM.sendTraceRecord(entry);
        }
    }


    
    /**
     * Records the delay kind and installs the matching strategy; a kind not listed changes only
     * currentDelayType.
     */
    public void setDelay(DelayType dt) {
        currentDelayType = dt;
        switch(dt) {
            case TRACE_DELAY:
                pDelayExec = traceDelay;
                break;
            case INSTRUCTION_DELAY:
                pDelayExec = execDelay;
                break;
            case INSTRUCTION_WITH_INTERRUPT_DELAY:
                pDelayExec = execDelayWithInterrupt;
                break;
            case INTERRUPT_DELAY:
                pDelayExec = interruptDelay;
                break;
            default:
                break;
        }
    }

    
    public DelayType getDelay() {
        return currentDelayType;
    }

    
    void doDelay() {
        pDelayExec.fn();
    }


    public void Delay() {
        pDelayExec.fn();
    }

    
    /**
     * True inside the vector table span [IVTLower, IVTUpper), e.g. 2 to 255 on dsPIC30 parts.
     */
    boolean isIllegalFetchAtLocation(long location)
    {
        return location >= GetIVTLower() && location < GetIVTUpper();
    }

   
    /**
     * Read-modify-write that ORs mask into the program word; ClearPromControl clears the same
     * bits.
     */
    void setPromControl(long loc, long mask)
    {
        getProgMem().WriteWord(loc, getProgMem().ReadWord(loc) | mask);
    }


    void ClearPromControl(long loc, long mask)
    {
        getProgMem().WriteWord(loc, getProgMem().ReadWord(loc) & ~mask);
    }


    /**
     * EDS window bounds, inclusive; EDS addresses with no backing data memory read as 0 and writes
     * to them are dropped.
     */
    protected long getEDSRangeStart() {
        return 0x8000;
    }

    
    protected long getEDSRangeEnd() {
        return 0xFFFFFE;
    }

    
    protected boolean isValidEDSAddress(long address) {
        return (address >= getEDSRangeStart()) && (address <= getEDSRangeEnd());
    }

    
    
    /**
     * Word read with side effects: read notification, on-demand stimulus injection and the
     * breakpoint read check all happen before the value is returned.
     */
    long ReadDataMemWord(long loc)
    {
        if(dataMem.IsValidAddress(loc)){
            readNotificationManager.notify(loc);
            scl.performInjection(loc, FileInjection.TriggerMode.ON_DEMAND);
            
            long val=0;
            // Shadowed addresses read from NMMR memory at the translated address, not from SFR
            // memory.
            if (shadowUtil.useShadow(loc)) {
                val = m_NMMRramPtr.ReadWord(shadowUtil.getShadowAddress(loc));
            } else {
                val = m_ramPtr.ReadWord(loc);
            }
            breakpointController.notifyDataRead(loc, val, getDataWidth());
            return val;

        } else if (isValidEDSAddress(loc) ) {
            // EDS addresses without backing memory read as 0 and raise no error here
            return 0;
        } else {
            SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_RAMACCESS);
            return 0;
        }
    }


    void WriteDataMemWord(long loc, long val)
    {

        // Shadowed writes go to a register object if one exists at the shadow address, so its
        // write side effects run. The plain-RAM fallback is written at the shadow address too.
        if (shadowUtil.useShadow(loc)) {
            // Shadowed writes get no data breakpoint notification; only the plain data memory
            // branch below sends one.
            long shadowAddress = shadowUtil.getShadowAddress(loc);
            tempNMMR = nmmrSet.getNMMR(shadowAddress);
            if (tempNMMR != null) {
                tempNMMR.write(val);
            } else {
                m_NMMRramPtr.WriteWord(shadowAddress,val);
            }
        } else if (this.dataMem.IsValidAddress(loc)) {
            breakpointController.notifyDataWrite(loc, val, getDataWidth());
            tempSFR = sfrSet.getSFR(loc);
            if (tempSFR != null) {
                tempSFR.write(val);
            } else {
                dataMem.WriteWord(loc, val);
            }
        } else {
            SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_RAMACCESS);
            return;
        }
        // Marks a CPU write; invalid addresses return before this.
        SetLastWrite(loc);

    }

    
    /**
     * EDS-aware word write: with bit 15 set the address is mapped through DSWPAG, and a DSWPAG
     * with bit 0x200 set drops the write without error.
     */
    void WriteDataMemWordExt(long loc, long val)
    {
        if ((loc & 0x8000L) > 0) {
            long dswpag = GetDSWPAG();
            if ((dswpag & 0x200L) > 0) {
                return;
            }
            // e.g. loc 0x9000 with DSWPAG 2 maps to 0x1000 | (2 << 15) = 0x11000.
            long edsloc = EDSConvertToDataMemWriteAddr(loc);
            if ( dataMem.IsValidAddress(edsloc)) {
                breakpointController.notifyDataWrite(edsloc, val, getDataWidth());
                dataMem.WriteWord(edsloc, val);
                SetLastWrite(edsloc);
            } else if (isValidEDSAddress(edsloc)) {
                return;
            } else {
                SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_RAMACCESS);
            }
        } else {
            WriteDataMemWord(loc,val);
        }
    }




    /**
     * Byte writes to registers are read-modify-write on the containing word so their handlers see
     * a full word: an even address replaces the low byte and an odd address the high byte, e.g.
     * SFR 0x1234 with 0xAB at the odd address becomes 0xAB34.
     */
    void WriteDataMemByte(long loc, long val)
    {
        if (shadowUtil.useShadow(loc)) {
            long shadowAddress = shadowUtil.getShadowAddress(loc & ~(1L));
            NMMR nmmr = nmmrSet.getNMMR(shadowAddress);
            if (nmmr != null) {
                // for byte accesses to NMMR, need to read word first then write to 1 half, then write the new full word
                long newValue = nmmr.read();
                if ((loc & 0x1) == 0) {
                    newValue &= ~0x00FF;
                    newValue |= (val & 0xFF);
                } else {
                    newValue &= ~0xFF00;
                    newValue |= ((val << 8) & 0xFF00);
                }
                nmmr.write (newValue);
            } else {
                // Without a register object, one byte is written at the shadow word address plus
                // the byte offset.
                byteData[0] = (byte)val;
                m_NMMRramPtr.Write(shadowAddress + (loc & 1), 1, byteData);
            }
        } else if (this.dataMem.IsValidAddress(loc & ~(1L))) {
            breakpointController.notifyDataWrite(loc & ~(1L), val, getDataWidth());
            SFR sfr = sfrSet.getSFR(loc & ~(1L));
            if (sfr != null) {
                long newValue = sfr.read();
                if ((loc & 0x1) == 0) {
                    newValue &= ~0x00FF;
                    newValue |= (val & 0xFF);
                } else {
                    newValue &= ~0xFF00;
                    newValue |= ((val << 8) & 0xFF00);
                }
                sfr.write (newValue);
            } else {
                byteData[0] = (byte)val;
                dataMem.Write(loc, 1, byteData);
            }
        } else {
            SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_RAMACCESS);
            return;
        }
        SetLastWrite(loc);
    }


    /**
     * Byte version of WriteDataMemWordExt; addresses without bit 15 go to WriteDataMemByte.
     */
    void WriteDataMemByteExt(long loc, long val)
    {
        setDataWidth(ControlPoint.DataWidth.BYTE);
        if ((loc & 0x8000L) > 0) {
            long dswpag = GetDSWPAG();
            if ((dswpag & 0x200L) > 0) {
                return;
            }
            long edsloc = EDSConvertToDataMemWriteAddr(loc);
            if ( dataMem.IsValidAddress(edsloc & ~1L) ) {
                breakpointController.notifyDataWrite(edsloc & ~1L, val, getDataWidth());
                byteData[0] = (byte)val;
                dataMem.Write(edsloc, 1, byteData);
                SetLastWrite(edsloc);
            } else if (isValidEDSAddress(edsloc)) {
                return;
            } else {
                SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_RAMACCESS);
            }
        } else {
            WriteDataMemByte(loc,val);
        }
    }


    
    /**
     * Invalid program addresses raise an address error and read as 0.
     */
    long ReadProgMemWord(long loc)
    {
        if(getProgMem().IsValidAddress(loc)){

            return getProgMem().ReadWord(loc);
            
        } else {
            SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
            return 0;
        }
    }


    /**
     * Writes outside program memory are dropped without error.
     */
    void WriteProgMemWord(long loc, long val)
    {
        if(getProgMem().IsValidAddress(loc)){

            getProgMem().WriteWord(loc, val);
            
        }
    }


    /**
     * Invalid EEPROM addresses raise an address error and read as 0; invalid writes below are
     * dropped silently.
     */
    long ReadEEMemWord(long loc)
    {
        if(getEEMem().IsValidAddress(loc)){
            return getEEMem().ReadWord(loc);
        } else {
            SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_MEMORYACCESS);
            return 0;
        }
    }



    void WriteEEMemWord(long loc, long val)
    {
        if(getEEMem().IsValidAddress(loc)){
            getEEMem().WriteWord(loc, val);
        }
    }


    
    /**
     * One delay cycle of the current kind, counted in m_nStalls.
     */
    void stall(){
        doDelay();
        IncStalls();
        
    }

    
    long GetStalls()
    {
        return m_nStalls;
    }


    void IncStalls() { ++m_nStalls; }


    public void SetHalted(boolean state)
    {
        m_cur_state.m_bHalted = state;
    }


    void setFetchRegEmpty(boolean state)
    {
        m_cur_state.m_bFetchRegEmpty = state;
    }


    boolean isFetchRegEmpty()
    {
        return m_cur_state.m_bFetchRegEmpty;
    }


    /* Repeat/Do Loop pointer access */
    long GetDoLevel()
    {
        return sfrCORCON.getFieldValue("DL");
    }

    
    /**
     * Writes the DL field in CORCON bits 8 to 10 without notifying observers, e.g. level 2 turns
     * CORCON 0x00F0 into 0x02F0; doLevel is not masked, and SetDoLoop does not raise it past 7.
     */
    void SetDoLevel(long doLevel){
    	sfrCORCON.privilegedWriteWithoutNotify(
                (GetCORCON() & ~(7L << 8)) |
                ((doLevel << 8)));    
    }

    
    /**
     * DO and REPEAT activity are read from the DA and RA status bits, not from the loop objects.
     */
    boolean isDoActive()
    {
        return statusRegister.getDA()!=0;
    }


    boolean isRepeatActive() {
        return statusRegister.getRA() != 0;
    }

    
    boolean isRepeatEntry()
    {
        return m_pRepeatLoop.FirstEntry();
    }


    /**
     * Busy while cycleValue - cycleCount exceeds 1; e.g. after setMultiCycleActive(4), counts 4
     * and 3 give false and counts 2 and 1 give true.
     */
    protected boolean isMultiCycleActive() { return (cycleValue - cycleCount) > 1; }

    protected void setMultiCycleActive(int value) { cycleCount = cycleValue = value; }

    protected void resetMultiCycle() { cycleCount = cycleValue; }


    /**
     * Stops at 1, so extra calls cannot push cycleCount below 1.
     */
    protected void decrementMultiCycleCounter() {
        if(cycleCount > 1) {
            --cycleCount;
        }
    }


    protected int cycleCount=0;

    protected int cycleValue=1;



    /**
     * Leaves one DO nesting level: going from 2 to 1 restores the outer loop from the shadows, and
     * reaching 0 ends DO mode and restores the plain fetcher.
     */
    void DecrementDoLevel(){

        long nDoLevel = GetDoLevel();

        if (nDoLevel == 2)
            m_pDoLoop.PopDoShadows();

        if (nDoLevel > 0)
            SetDoLevel(--nDoLevel);

        if (nDoLevel == 0) {
            m_pDoLoop.SetState(false);
            m_pGetNextInstruction = GetNextInstruction;
        }
    }


    /**
     * Levels up to 4, including the last, pop the DO stack before the level drops.
     */
    void DecrementDoLevelLightning(){

        long nDoLevel = GetDoLevel();

        if (nDoLevel <= 4)
             m_pDoLoop.PopDoStackLightning();

         if (nDoLevel > 0)
            SetDoLevel(--nDoLevel);

        if (nDoLevel == 0) { 
            m_pDoLoop.SetState(false);
            m_pGetNextInstruction = GetNextInstruction;
        }
    }

    
    /**
     * Ends the innermost DO loop at once by zeroing its count and dropping a level; with no count
     * left or nesting above 2 it does nothing.
     */
    public void EarlyDoTermination()
    {
        if (isDoActive()) {

            long dcount = m_pDoLoop.GetCount();

            if (dcount > 0) {
                long nDoLevel = GetDoLevel();
                if (nDoLevel <= 2) {
                    m_pDoLoop.SetCount(0);
                    DecrementDoLevel();
                }
            }

        }
    }


    public void EarlyDoTerminationLightning()
    {
        if (isDoActive()) {

            long dcount = m_pDoLoop.GetCount();

            if (dcount > 0) {
                long nDoLevel = GetDoLevel();
                if (nDoLevel <= 4) {
                    m_pDoLoop.SetCount(0);
                    DecrementDoLevelLightning();
                }
            }

        }
    }

    
    /**
     * A zero count is ignored. Starting a loop from level 1 saves the outer loop in the shadows
     * first, so two levels can be restored; the new start, end and count then replace the active
     * values and the DO fetcher is installed.
     */
    public void SetDoLoop(long start, long end, long count)
    {
       if (count > 0) {
            long nDoLevel = GetDoLevel();                    // update level; if nested, save shadow copy if required
            if (nDoLevel == 1)
                m_pDoLoop.PushDoShadows();
            if (nDoLevel < 7)
                SetDoLevel(++nDoLevel);

            m_pDoLoop.SetStart(start);
            m_pDoLoop.SetEnd(end);
            m_pDoLoop.SetCount(count);

            m_pDoLoop.SetState(true);
            m_pGetNextInstruction = GetNextInstructionDo;

        }
    }


    /**
     * Saves to the DO stack when already at levels 1 to 3, so up to four loops can be restored
     * through DecrementDoLevelLightning.
     */
    public void SetDoLoopLightning(long start, long end, long count)
    {
        if (count > 0) {
            long nDoLevel = GetDoLevel();                    // update level
            // if nested, save shadow copy if required
            if ((nDoLevel >= 1) && (nDoLevel < 4))
                m_pDoLoop.PushDoStackLightning();

            if (nDoLevel < 7)
                SetDoLevel(++nDoLevel);

            m_pDoLoop.SetStart(start);
            m_pDoLoop.SetEnd(end);
            m_pDoLoop.SetCount(count);

            m_pDoLoop.SetState(true);
            m_pGetNextInstruction = GetNextInstructionDo;
        }
    }

    
    public void SetRepeat(long cnt) {
        if (m_pRepeatLoop.SetRCOUNT(cnt)){
            long ulpc = m_cur_state.m_currentTracePC + 2;
        }
    }


    @Override
    protected void updatePeripherals()
    {
        peripheralSet.updateAll();
    }


    /**
     * Puts the peripheral IRQ handler on the peripheral set's active list.
     */
    public void SetInterrupt() {
        peripheralSet.addToActivePeripheralList(m_pPeripheralIRQHandler);
    }
    // no address if -1

    public void SetMathError(long errMask) {
        if (m_pInterrupt != null)
            m_pInterrupt.SetMathError(errMask);
    }


    public void SetDMAError() {
        if (m_pInterrupt != null)
            m_pInterrupt.SetDMAError();
    }


    public void SetDMACInterrupt(int irq) {

    }


    public void SetIFSDMACInterrupt(int irq) {

    }


    /**
     * Raises the stack trap when the controller exists, and logs the error at the traced PC in
     * either case.
     */
    public void SetStackError() {
        if (m_pInterrupt != null)
            m_pInterrupt.SetStackError();

        m_pMsgHandler.SetCOREError(CMsgHandler.MESSAGE_CODES.CORE_ERR_STACK, GetTracePC());
    }


    /**
     * Besides raising the trap, marks the current opcode with a trap error and logs the error at
     * the traced PC.
     */
    public void SetAddressError(CMsgHandler.MESSAGE_CODES idError) {
        if (m_pInterrupt != null)
            m_pInterrupt.SetAddressError();

        m_pCurrentOpcode.SetTrapError();

        m_pMsgHandler.SetCOREError(idError, GetTracePC());
    }


    public boolean isInPowerSave() {
        return getOperatingMode().isPowerSavingMode();
    }


    /**
     * Saves the running strategy unless power save is already current, so returning to RUN
     * restores an instruction executor; e.g. RCON 0x009C becomes 0x0080.
     */
    private void prepareForPowerSave() {
        if (pCurrentExec != executePowerSave)
            storePrevExecState(pCurrentExec);
        long newRCONValue = GetRCON() & ~0x1cL; // clear RCON bits 2..4
        SetRCON(newRCONValue);
    }


    /**
     * Decides whether a mode change is allowed and returns the mode the core ends up in. RUN from
     * deep sleep needs one of five wake sources; from sleep, idle or doze any source works, and
     * RCON records whether sleep or idle was left. WAKING_UP is accepted unconditionally.
     */
    @Override
    public OperatingMode requestOperatingMode(OperatingMode requestedMode, ProcessorWakeSource wakeSource) {

        OperatingMode nextMode = requestedMode;

        if (requestedMode == OperatingMode.RUN) {
            OperatingMode previousMode = getOperatingMode();
            switch (previousMode) {
                case RETENTION_DEEP_SLEEP:
                case DEEP_SLEEP:
                    // Other wake sources leave the core in deep sleep, and that mode is returned.
                    if (wakeSource == ProcessorWakeSource.DEEP_SLEEP_WDT
                            || wakeSource == ProcessorWakeSource.INT0_INTERRUPT
                            || wakeSource == ProcessorWakeSource.MCLR
                            || wakeSource == ProcessorWakeSource.POR
                            || wakeSource == ProcessorWakeSource.RTCC_EXPIRE) {
                        setWakeSource(wakeSource);
                        setOperatingMode(requestedMode);
                    } else {
                        nextMode = getOperatingMode();
                    }
                    break;
                case SLEEP:
                case IDLE:
                case DOZE:
                    setWakeSource(wakeSource);
                    setOperatingMode(requestedMode);
                    if (previousMode == OperatingMode.SLEEP)
                        SetRCON(GetRCON() | 8);
                    else if(previousMode == OperatingMode.IDLE)
                        SetRCON(GetRCON() | 4);

                    break;
                case RUN:
                    setOperatingMode(requestedMode);
                    break;
                case WAKING_UP:
                    setWakeSource(wakeSource);
                    setOperatingMode(requestedMode);
                    break;
                default:
                    break;
            }
            
        } else if (requestedMode == OperatingMode.WAKING_UP) {
            setWakeSource(wakeSource);
            setOperatingMode(requestedMode);
        } else if (getDataFlashWriteInProgress() == false) {
            // IDLE and SLEEP are entered only after two delay cycles, via getPowerSaveDelay.
            if (requestedMode == OperatingMode.IDLE || requestedMode == OperatingMode.SLEEP) {
                for (int i = 0; i < getPowerSaveDelay(); i++) Delay();
            }
            // Entering a power-saving mode clears the wake source.
            setWakeSource(null);
            setOperatingMode(requestedMode);
        } else {
            // A data flash write in progress refuses the change, and the current mode is returned.
            nextMode = getOperatingMode();
        }
        return nextMode;
    }


    /**
     * Mirrors the mode into pCurrentExec: power-saving modes save the run strategy and switch to
     * executePowerSave, RUN and WAKING_UP restore it, and DOZE leaves it unchanged.
     */
    @Override
    protected void setOperatingMode(OperatingMode mode) {
        getOperatingMode();
        super.setOperatingMode(mode);
        
        switch (mode) {
            case RETENTION_DEEP_SLEEP:
            case DEEP_SLEEP:
            case SLEEP:
            case IDLE:
                prepareForPowerSave();
                pCurrentExec = executePowerSave;
                break;
            case RUN:
                pCurrentExec = getPrevExecState();
                break;
            case WAKING_UP:
                // Observers hear WAKEUP before the run strategy is restored.
                notifyObservers(Processor.ProcessorObserver.ProcessorEvent.WAKEUP, OperatingMode.WAKING_UP);
                pCurrentExec = getPrevExecState();
                break;
            default:
                break;
            
        }
    }


    /**
     * Every interrupt resets the REPEAT entry flag; in power save the core starts waking with the
     * stored wake source and marks the IRQ received, which ExecuteRun turns into ISR_IN_PROGRESS.
     */
    void InterruptOccured() {
        notifyObservers(Processor.ProcessorObserver.ProcessorEvent.INTERRUPT_OCCURRED, null);
        m_pRepeatLoop.ResetRepeatEntry();
        if (isInPowerSave()) {
            requestOperatingMode(OperatingMode.WAKING_UP, getWakeSource());
            setInterruptState(InterruptState.IRQ_RECEIVED);
        }
    }



    public long getCycleCount() { return curCycle; }


    @Override
    public long getSimulationCycle() { return getCycleCount(); }

    /**
     * Advances both the core cycle count and the stopwatch.
     */
    @Override
    protected void incSimulationCycle() {
        curCycle++;
        stopwatch.increment();
    }


    void
    clearTraceBuffer()
    {

    }


    /**
     * True when either full or filter tracing is on.
     */
    boolean doTracing()
    {
        return m_cur_state.m_bTracing || m_cur_state.m_bFilterTrace;
    }


    boolean doAllTracing()
    {
        return m_cur_state.m_bTracing;
    }


    boolean doFilterTracing()
    {
        return m_cur_state.m_bFilterTrace;
    }


    public long GetWREG0() { return sfrWREG0.read(); }


    public void SetWREG0(long val) { sfrWREG0.write(val); }


    public long GetWREG1() { return sfrWREG1.read(); }


    public void SetWREG1(long val) { sfrWREG1.write(val); }


    public long GetWREG2() { return sfrWREG2.read(); }


    public void SetWREG2(long val) { sfrWREG2.write(val); }


    public long GetWREG3() { return sfrWREG3.read(); }


    public void SetWREG3(long val) { sfrWREG3.write(val); }


    public long GetFP() { return sfrFP.read(); }


    public void SetFP(long val) { sfrFP.write(val); }


    public long GetSP() { return sfrSP.read(); }


    public void SetSP(long val) { sfrSP.write(val); }


    /**
     * STATUS goes through the StatusRegister accessor rather than a cached SFR field.
     */
    public long GetSTATUS() { return statusRegister.getCurrentValue(); }

	
    public void SetSTATUS(long val) { statusRegister.privilegedSetValue(val); }


    public void SetSTATUSWithoutNotify(long val) { statusRegister.privilegedSetWithoutNotify(val); }


    public boolean isStatusBitSet(int bit) { return statusRegister.isBitSet(bit); }


    public long GetCORCON() { return sfrCORCON.read(); }


    public void SetCORCON(long val) { sfrCORCON.privilegedWrite(val); }


    public void SetCORCONWithoutNotify(long val) { sfrCORCON.privilegedWriteWithoutNotify(val); }


    public long GetTBLPAG() { return sfrTBLPAG.read(); }


    public void SetTBLPAG(long val) { sfrTBLPAG.write(val); }


    public long GetPSVPAG() { return sfrPSVPAG.read(); }


    public void SetPSVPAG(long val) { sfrPSVPAG.write(val); }


    public long GetDSRPAG() { return sfrDSRPAG.read(); }


    public void SetDSRPAG(long val) { sfrDSRPAG.write(val); }


    public long GetDSWPAG() { return sfrDSWPAG.read(); }


    public void SetDSWPAG(long val) { sfrDSWPAG.write(val); }


    public long GetSPLIM() { return sfrSPLIM.read(); }


    public void SetSPLIM(long val) { sfrSPLIM.write(val); }


    public long GetDISICNT() { return sfrDISICNT.read(); }


    public void SetDISICNT(long val) { sfrDISICNT.write(val); }


    public long GetRCON() { return sfrRCON.read(); }


    public void SetRCON(long val) { sfrRCON.write(val); }


    /**
     * Sets the breakpoint data mask for the access width, 0xFF for bytes and 0xFFFF for words, and
     * records the width for breakpoint notifications; other widths change only the record.
     */
    protected void setDataWidth(ControlPoint.DataWidth width) {
        switch (width) {
            case BYTE:
                breakpointController.setDataMask(0xFFL);
                break;
            case WORD:
                breakpointController.setDataMask(0xFFFFL);
                break;
            default:
                break;
        }
        memoryOperation = width;
    }


    protected ControlPoint.DataWidth getDataWidth() {
        return memoryOperation;
    }


    /**
     * Either byte of the ADBASE word is read through sfrADBaseReader and reported to breakpoints
     * here; all other addresses go to the chosen byte strategy.
     */
    public long doGetRamByte(long loc) {
        if (adBaseAddress != -1L && (loc == adBaseAddress || loc == adBaseAddress + 1)) {
            setDataWidth(ControlPoint.DataWidth.BYTE);
            long val = sfrADBaseReader.readByte(loc);
            breakpointController.notifyDataRead(loc, val, getDataWidth());
            return val;
        }
        return pGetRamByte.fn(loc);
    }


    public long doGetRamByte(long pc, long loc) {
        if (adBaseAddress != -1L && (loc == adBaseAddress || loc == adBaseAddress + 1)) {
            setDataWidth(ControlPoint.DataWidth.BYTE);
            long val = sfrADBaseReader.readByte(loc);
            breakpointController.notifyDataRead(loc, val, getDataWidth());
            return val;
        }
        return pGetRamByte.fn(loc);
    }


    /**
     * For word reads only the ADBASE address itself is intercepted; ADBASE + 1 goes to the word
     * strategy.
     */
    public long doGetRamWord(long loc) {
        if (adBaseAddress != -1L && loc == adBaseAddress) {
            setDataWidth(ControlPoint.DataWidth.WORD);
            long val = sfrADBaseReader.read();
            breakpointController.notifyDataRead(loc, val, getDataWidth());
            return val;
        }
        return pGetRamWord.fn(loc);
    }


    public long doGetRamWord(long pc, long loc) {
        if (adBaseAddress != -1L && loc == adBaseAddress) {
            setDataWidth(ControlPoint.DataWidth.WORD);
            long val = sfrADBaseReader.read();
            breakpointController.notifyDataRead(loc, val, getDataWidth());
            return val;
        }
        return pGetRamWord.fn(loc);
    }


    public void doSetRamByte(long loc, long value) {
        pSetRamByte.fn(loc, value);
    }


    public void doSetRamByte(long pc, long loc, long value) {
        pSetRamByte.fn(loc, value);
    }


    public void doSetRamWord(long loc, long value) {
        pSetRamWord.fn(loc, value);
    }


    public void doSetRamWord(long pc, long loc, long value) {
        pSetRamWord.fn(loc, value);
    }


    /**
     * Code guard word read; odd addresses are handled as in GetRamWord.
     */
    class GetCGRamWord implements GET_RAM_WORD_OPERATION {
        @Override
        public long fn(long loc)
        {
            setDataWidth(ControlPoint.DataWidth.WORD);
            if ((loc & 1) > 0) {
                SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_ODD_RAMWORDACCESS);
                // word access on odd address, strip off bit 0
                loc = loc & ~1L;
            }
            return getCGRam(loc) & 0xFFFFL;
        }
    }


    /**
     * EDS word read; odd addresses are handled as in GetRamWord.
     */
    class GetRamWordExt implements GET_RAM_WORD_OPERATION {
        @Override
        public long fn(long loc)
        {
            setDataWidth(ControlPoint.DataWidth.WORD);
            if ((loc & 1) > 0) {
                SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_ODD_RAMWORDACCESS);
                // word access on odd address, strip off bit 0
                loc = loc & ~1L;
            }
            return getRamExt(loc) & 0xFFFFL;
        }
    }


    /**
     * Word write: an odd address raises an address error and nothing is written, unlike the read
     * side, which rounds down. The value is cast to short first, e.g. 0x1FFFF becomes -1.
     */
    class SetRamWord implements SET_RAM_WORD_OPERATION {
        @Override
        public void fn(long loc, long value)
        {
            setDataWidth(ControlPoint.DataWidth.WORD);
            if ((loc & 1) > 0) {
                SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_ODD_RAMWORDACCESS);
            }
            else {
                WriteDataMemWord(loc, (short)value);
            }
        }
    }


    /**
     * EDS word write with the same odd-address rule and short cast as SetRamWord.
     */
    class SetRamWordExt implements SET_RAM_WORD_OPERATION {
        @Override
        public void fn(long loc, long value)
        {
            setDataWidth(ControlPoint.DataWidth.WORD);
            if ((loc & 1) > 0) {
                SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_ODD_RAMWORDACCESS);
            }
            else {
                WriteDataMemWordExt(loc, (short)value);
            }
        }
    }


    /**
     * Byte writes set the data width and leave the register merge to WriteDataMemByte.
     */
    class SetRamByte implements SET_RAM_BYTE_OPERATION {
        @Override
        public void fn(long loc, long value)
        {
            setDataWidth(ControlPoint.DataWidth.BYTE);
            WriteDataMemByte(loc, value);
        }
    }


    class SetRamByteExt implements SET_RAM_BYTE_OPERATION {
        @Override
        public void fn(long loc, long value)
        {
            setDataWidth(ControlPoint.DataWidth.BYTE);
            WriteDataMemByteExt(loc, value);
        }
    }


    /**
     * Non-EDS read: with bit 15 set and CORCON bit 2 on, the address maps into program memory
     * through PSVPAG; otherwise it is a data memory word read.
     */
    private long getRam(long loc) {
        long value;

        if (((loc & 0x8000L) > 0) && ((GetCORCON() & 4L) > 0)) {
            // PSV Access range
            SetStatusBit(1024L);
            AddReadDelays();

            long dsppag = GetPSVPAG();
            // The page becomes address bits 15 and up, then bit 0 is cleared; e.g. loc 0x8122 with
            // PSVPAG 3 gives 0x0122 | 0x18000 = 0x18122.
            long pmloc = loc & ~0x8000L | (((dsppag & 0xff) << 15));
            pmloc = pmloc & ~1L;

            getPC();
            // Addresses below the EEPROM start, or any address when there is no EEPROM, read
            // program memory.
            if ((pmloc < m_EEPromStart) || (getEEMem() == null)) {
                value = ReadProgMemWord(pmloc);
            }
            else {
                value = ReadEEMemWord(pmloc);
            }

            // e.g. program word 0x12ABCD at an odd loc becomes 0x12AB, and a byte read's mask then
            // leaves 0xAB.
            if ((loc & 1) > 0) {
                // For PSV, PC addresses are Even, Odd locs are MS Byte only!!
                value = value >>> 8;
            }
        }
        else {
            value = ReadDataMemWord(loc);
        }

        return value;
    }


    /**
     * Same as getRam, except a PSV read of secured EEPROM from code in another flash section warns
     * and returns 0.
     */
    private long getCGRam(long loc) {
        long value;

        if (((loc & 0x8000L) > 0) && ((GetCORCON() & 4L) > 0)) {
            // PSV Access range
            SetStatusBit(1024L);
            AddReadDelays();

            long dsppag = GetPSVPAG();
            long pmloc = loc & ~0x8000L | (((dsppag & 0xff) << 15));
            pmloc = pmloc & ~1L;

            long pc = getPC();

            if ((pmloc < m_EEPromStart) || (getEEMem() == null)) {
                value = ReadProgMemWord(pmloc);
            }
            else {
                // Allowed when the EEPROM address is unsecured or lies in the same section as the
                // executing PC.
                if (GetEECodeGuard().GetSecurity(pmloc) == 0 ||
                    (GetEECodeGuard().GetSection(pmloc) == GetFlashCodeGuard().GetSection(pc))) {
                    value = ReadEEMemWord(pmloc);
                }
                else {
                    GetMsgHandler().SetCOREWarning(CMsgHandler.MESSAGE_CODES.CORE_WARN_SECURE_MEMORYACCESS, pc);
                    value = 0x0000;
                }
            }

            if ((loc & 1) > 0) {
                // For PSV, PC addresses are Even, Odd locs are MS Byte only!! 
                value = value >>> 8;
            }
        }
        else {
            value = ReadDataMemWord(loc);
        }

        return value;
    }


    // read data from either data mem, EDS mem, or prog mem
    long getRamExt(long loc) {
        long value;

        if ((loc & 0x8000L) > 0) {
            // assume its an EDS Access range
            long dsrpag = GetDSRPAG();

            // DSRPAG bit 0x200 selects a program space read instead of an EDS data page.
            if ((dsrpag & 0x200L) > 0) {
                // its really a PSV event to read progmem
                SetStatusBit(1024L);
                AddReadDelays();

                long pmloc = EDSConvertToProgMemAddr(loc);

                // With bit 0x100 also set, only the top byte of the 24-bit word is returned, e.g.
                // 0x12ABCD gives 0x12.
                if ((dsrpag & 0x100L) > 0) {
                    // use the upper byte of the 24-bit word only
                    long val;
                    if ((pmloc < m_EEPromStart) || (getEEMem() == null)) {
                        val = ReadProgMemWord(pmloc);
                    }
                    else {
                        val = ReadEEMemWord(pmloc);
                    }
                    val = val >>> 16;
                    value = val & 0xFF;                   // MS flash byte is used only
                }
                else {
                    if ((pmloc < m_EEPromStart) || (getEEMem() == null)) {
                        value = ReadProgMemWord(pmloc);
                    }
                    else {
                        value = ReadEEMemWord(pmloc);
                    }
                    // Otherwise an odd address shifts the upper half down and the result is cut to
                    // 16 bits, e.g. 0x12ABCD at an odd address gives 0x12AB.
                    if ((loc & 1) > 0) {
                        value >>>= 8;
                    }
                    value = value & 0xFFFF;
                }
            }
            else {
                // its is a RAM access, change the address then read RAM
                long edsloc = EDSConvertToDataMemReadAddr(loc);
                value = ReadDataMemWord(edsloc);
            }
        }
        else {
            // normal RAM read access in lower half of data mem
            value = ReadDataMemWord(loc);
        }

        return value;
    }


    /**
     * The low eight DSRPAG bits become address bits 15 and up, and bit 0 is cleared; e.g. loc
     * 0x8001 with DSRPAG 0x201 gives 0x8000.
     */
    long EDSConvertToProgMemAddr(long loc) {
        long dsrpag = GetDSRPAG();

        // its really a PSV event to read progmem
        long pmloc = loc & ~0x8000L | (((dsrpag & 0xff) << 15));
        // strip bit 0 to make sure PC address is on even location
        // data read will deal with odd/even byte problem
        pmloc = pmloc & ~1L;

        return pmloc;
    }


    // assume caller has already determined no PSV is being done
    long EDSConvertToDataMemReadAddr(long loc) {
        // Nine page bits are used; page 0 raises an address error, but the mapped address is still
        // returned and read, e.g. loc 0x8010 with page 0 gives 0x0010.
        long page = GetDSRPAG();

        if (page == 0) {
            // An EDS access has been attempted and the DSRPAG has not
            // been initialized.
            SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_EDSACCESS);
        }

        return (loc & ~0x8000L) | (((page & 0x1ffL) << 15));
    }


    // assume caller has already determined no PSV is being done
    long EDSConvertToDataMemWriteAddr(long loc) {
        // Same mapping with DSWPAG; page 0 raises an address error and the mapped address is still
        // used for the write.
        long page = GetDSWPAG();

        if (page == 0) {
            // An EDS access has been attempted and the DSWPAG has not
            // been initialized.
            SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_EDSACCESS);
        }
        return (loc & ~0x8000L) | (((page & 0x1ffL) << 15));
    }


    /**
     * PSV reads cost extra cycles: two for ordinary instructions, one for a move that is not a
     * double move, none for a double move; under REPEAT only the first entry pays two and later
     * iterations pay none.
     */
    private void AddReadDelays() {
        if (isRepeatActive() == false) {
            // read accesses take extra cycles, not write accesses
            if (NotMoveInstruction())
            {
                doDelay();      // extra cycles
                doDelay();      // PSV time
            }
            else if (NotMoveDoubleInstruction())
            {
                doDelay();      // PSV time
            }
        }
        else if (isRepeatEntry()) {
            // read accesses take extra cycles, not write accesses
            doDelay();      // extra cycles
            doDelay();      // PSV time
        }
    }


    /**
     * Records only that a CPU write happened; the address is not stored.
     */
    private void SetLastWrite(long add)
    {
        m_bCPUWrite = true;
    }


    // Reset due to WDT
    public void wdtReset() {
        // Clears RCON bit 0x20 and defers the reset to the next step through activateReset.
        GetMsgHandler().SetCOREWarning(CMsgHandler.MESSAGE_CODES.CORE_WARN_WDT_RESET, 0L);

        // Clear bit 5 in RCON
        SetRCON(GetRCON() & ~0x20L);
        activateReset();
    }


    // Reset due to Illegal Opcode Reset events
    public void IOPUWReset() {
        GetMsgHandler().SetCOREWarning(CMsgHandler.MESSAGE_CODES.CORE_WARN_IOPUW_RESET, 0L);

        // Set IOPUWR & clear bit 5 in RCON
        SetRCON((GetRCON() | 0x4000L) & ~0x20L);
        activateReset();
    }


    // Reset due to Code Guard PFC Reset events
    public void IllegalCodeGuardPFCReset() {
        // Writes the same RCON bits as the illegal opcode reset; only the warning code differs.
        GetMsgHandler().SetCOREWarning(CMsgHandler.MESSAGE_CODES.CORE_WARN_CODE_GUARD_PFC_RESET, 0L);

        // Set IOPUWR & clear bit 5 in RCON
        SetRCON((GetRCON() | 0x4000L) & ~0x20L);
        activateReset();
    }


    public CAluMAC GetDscAluPtr()
    {
        return m_dscAluPtr;
    }


    public CAlu GetAluPtr()
    {
        return m_pAlu;
    }


    public long GetAlu()
    {
        return m_pAlu.GetAlu();
    }


    /**
     * Write back DSP accumulator
     * @param opcodePtr
     * @param idAcc
     * @param awb
     */
    public void WriteBackDscAcc(
        Instruction30xxxx opcodePtr,
        ID_ACC idAcc,
        byte awb) {
        // awb 0 means no write-back; otherwise the accumulator not named by idAcc is rounded and
        // written back.
        if (awb != 0) {
            ID_ACC notAcc;
            if (idAcc == ID_ACC.ID_ACCA) {
                notAcc = ID_ACC.ID_ACCB;
            } else {
                notAcc = ID_ACC.ID_ACCA;
            }

            long corcon = GetCORCON();

            // value from accumulator 72 bit (PSV disabled)
            long accumulator = GetDscAluPtr().GetAccum(notAcc);

            // load saturator for finding if original value fits in 32 bits
            GetDscAluPtr().SetAluU(accumulator);

            // should round this accumulator
            boolean bOverflow = GetDscAluPtr().Round(notAcc, false);

            long data;

            // check saturation logic: saturate only if write back saturation is enabled and rounding overflowed
            if (RR_SFR.SATURATEDW(corcon) && bOverflow) {
                // A saturated result is the 16-bit limit matching the sign, 0x8000 when
                // accumulator bit 39 is set and 0x7FFF otherwise.
                data = ((accumulator & 0x8000000000L) != 0 ? 0x8000L : 0x7FFFL);
            } else {
                // value from accumulator 72 bit (PSV disabled)
                accumulator = GetDscAluPtr().GetAccum(notAcc);
                // Otherwise the accumulator shifted right 16 is written, and the word write keeps
                // its low 16 bits.
                data = (accumulator >> 16);
            }

            GetDscAluPtr().LoadAccum(notAcc);
            // correct wreg after stuffing
            if (awb == 13) // W13
            {
                opcodePtr.SetWRegLoc(m_pXAGU.GetWLoc(awb));
            } else {
                if (awb == 29) // [W13]+=2
                {
                    opcodePtr.SetWRegLoc(m_pXAGU.GetWLoc(awb & 0xF));
                    opcodePtr.SetWRegLoc(m_pXAGU.LoadDstEAX(opcodePtr.GetWRegLoc(), AMODE.AM_POSTINC, 2));
                }
            }

            m_pTraceEntry.dmDstAddr = opcodePtr.GetWRegLoc();
            m_pTraceEntry.dmDstData = data;

            // do write back only for W13
            if ((awb & 0xF) == 0xD) {
                doSetRamWord(opcodePtr.GetPCLoc(), opcodePtr.GetWRegLoc(), data);
                // update the state machine
                if (awb == 29) // [W13]+=2
                {
                    // only 1 post-inc instruction to process
                    m_pXAGU.ProcessPostDecInc(m_pXAGU.GetWLoc(awb & 0xF), AMODE.AM_POSTINC, 2);
                }
            } else {
                // Other awb codes write nothing and clear the trace destination.
                m_pTraceEntry.dmDstAddr = 0;
                m_pTraceEntry.dmDstData = 0;
            }
        }
    }


    /**
     * Prefetch values for the MAC/DSC ALU
     * @param opcodePtr
     * @param pFetch
     * @param sFetch
     * @param SquareOrED
     */
    public void PreFetchDscALU(
        Instruction30xxxx opcodePtr,
        byte pFetch,
        byte sFetch,
        char SquareOrED) {
        AMODE mode;

        int priW = 0;
        int secW = 0;

        // Bits 4 to 7 of each fetch code name the base W register and the low four bits name the W
        // register that receives the value, e.g. pFetch 0x94 uses W9 as base and loads W4.
        priW = ((pFetch >> 4) & 0xF);
        secW = ((sFetch >> 4) & 0xF);

        // process primary mode
        mode = opcodePtr.GetSrcMode();

        // first operand
        if (mode == AMODE.AM_BASEDISP && priW == 8) {
            // invalid operand
            m_pTraceEntry.dmSrcAddr = 0;
            m_pTraceEntry.dmSrcData = 0;
        } else {
            if (mode == AMODE.AM_BASEDISP && priW == 9) {
                opcodePtr.SetSrcModify((short) m_pXAGU.GetWLoc(12));
            }
            opcodePtr.SetWRegLoc(m_pXAGU.GetWLoc(priW));

            // O/w compute MEA or load from direct address
            if (mode != AMODE.AM_DIRECT) {
                opcodePtr.SetWRegLoc(m_pXAGU.LoadSrcEAX(opcodePtr.GetWRegLoc(), mode, opcodePtr.GetSrcModify()));
            }

            // An X prefetch must lie outside Y space; GetPrimaryRam raises an error and returns 0
            // otherwise.
            long data = GetPrimaryRam(opcodePtr.GetWRegLoc());

            m_pTraceEntry.dmSrcAddr = opcodePtr.GetWRegLoc();
            m_pTraceEntry.dmSrcData = data;
            SetStatusBit(2048L);

            // squaring operation or ED instruction copies to second W
            // register
            doSetRamWord(opcodePtr.GetPCLoc(), m_pXAGU.GetWLoc(pFetch & 0x0F), data);
        }

        // process destination mode
        mode = opcodePtr.GetDestMode();

        // second operand
        if (mode == AMODE.AM_BASEDISP && secW == 10) {
            // invalid operand
            m_pTraceEntry.dmSrcYAddr = 0;
            m_pTraceEntry.dmSrcYData = 0;
        } else {
            if (mode == AMODE.AM_BASEDISP && secW == 11) {
                opcodePtr.SetDestModify((short) m_pXAGU.GetWLoc(12));
            }
            opcodePtr.SetDestRegLoc(m_pYAGU.GetWLoc(secW));

            // O/W compute MEA or load from direct address
            if (mode != AMODE.AM_DIRECT) {
                opcodePtr.SetDestRegLoc(m_pYAGU.LoadEAY(opcodePtr.GetDestRegLoc(), mode, opcodePtr.GetDestModify()));
            }

            // A Y prefetch must lie inside Y space; GetSecondaryRam raises an error and returns 0
            // otherwise.
            long data = GetSecondaryRam(opcodePtr.GetDestRegLoc());

            // ED instruction is equivalent to accumulate difference abs(a[i]-b[i]) is computed
            // then is accumulated via a 40 bit adder
            if (SquareOrED == 'E'){
                opcodePtr.SetRamRegLoc(opcodePtr.GetDestRegLoc());
                opcodePtr.SetDestRegLoc(m_pXAGU.GetWLoc(pFetch & 0x0F));
                // abs( Wm-[Wy]) exploit A ALU
                LoadAluWR(opcodePtr);
                GetAluPtr().SubtractNB();
                UnLoadAlu(opcodePtr);
                data = doGetRamWord(opcodePtr.GetDestRegLoc());

                m_pTraceEntry.dmSrcYAddr = opcodePtr.GetDestRegLoc();
                m_pTraceEntry.dmSrcYData = data;
                SetStatusBit(2048L);
            } else {
                doSetRamWord(opcodePtr.GetPCLoc(), m_pXAGU.GetWLoc(sFetch & 0x0F), data);

                m_pTraceEntry.dmSrcYAddr = opcodePtr.GetDestRegLoc();
                m_pTraceEntry.dmSrcYData = data;
                SetStatusBit(2048L);
            }
        }
    }


    /**
     * Load W to ALU Input W reg 1[word/Byte]
     */
    public void LoadAluW1(Instruction30xxxx opcodePtr) {
        // Byte operations set an 0xFF size mask and load a byte-cast value; word operations use
        // 0xFFFF and a short cast.
        if (opcodePtr.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte((byte) doGetRamByte(opcodePtr.GetWRegLoc()));
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(opcodePtr.GetWRegLoc()));
        }

        LoadAluW1Trace();
    }


    /**
     * Load W to ALU Input W reg 1[word/Byte] by generating addresses
     */
    public void LoadAluW1Gen(Instruction30xxxx pop) {
        // overwrite the W reg according to addressing mode
        GenerateWSrcAddress(pop);

        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte((byte) doGetRamByte(pop.GetWRegLoc()));
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(pop.GetWRegLoc()));
        }

        // overwrite the W reg according to addressing mode (dest address mode)
        GenerateWDstAddress(pop);

        LoadAluW1Trace();
    }


    /**
     * Load W1 to ALU Input W reg 1[word/Byte] by generating addresses,
     * W is always a word
     */
    public void LoadAluW1GenW(Instruction30xxxx pop) {
        // overwrite the W reg according to addressing mode
        GenerateWDataAddress(pop);
        m_pAlu.SetSizeMasks(0xFFFF);
        m_pAlu.SetAluWord((short) doGetRamWord(pop.GetWRegLoc()));
    }


    /**
     * Load W1 to ALU Input W reg 1 as a word by generating addresses;
     * returns a zero mask for an odd address
     */
    public short LoadAluW1GenB(Instruction30xxxx pop, int size, short mskTo) {
        // overwrite the W reg according to addressing mode
        GenerateWDataAddress(pop);
        long ulAddress = pop.GetWRegLoc();

        if ((ulAddress & 0x01) != 0) {
            mskTo = 0;
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(ulAddress));
        }
        return mskTo;
    }


    /**
     * Load W to ALU Input 1 as a word after generating the source address
     * and clearing the RAW address
     */
    public void LoadAluWGenW(Instruction30xxxx pop) {
        // overwrite the W reg according to addressing mode
        GenerateWSrcAddress(pop);

        // The read-after-write mask is cleared before the source read.
        ClearRAW();
        {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(pop.GetWRegLoc()));
        }
    }


    public BreakpointController getBreakpointController() {
        return breakpointController;
    }


    /**
     * Load W and R to ALU Input W reg 1 R reg 2[word/Byte]
     */
    public void LoadAluWR(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte((byte) doGetRamByte(pop.GetWRegLoc()));
            m_pAlu.SetOp2Byte((byte) doGetRamByte(pop.GetRamRegLoc()));
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(pop.GetWRegLoc()));
            m_pAlu.SetOp2Word((short) doGetRamWord(pop.GetRamRegLoc()));
        }

        LoadAluWRTrace();
    }


    /**
     * Load R to ALU Input W reg 1[word/Byte]
     */
    public void LoadAluR1(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte((byte) doGetRamByte(pop.GetRamRegLoc()));
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(pop.GetRamRegLoc()));
        }

        LoadAluR1Trace();
    }


    /**
     * Load W to ALU Input reg 2[word/Byte]
     */
    void LoadALURS(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetOp2Byte((byte) doGetRamByte(pop.GetWRegLoc()));
        } else {
            m_pAlu.SetOp2Word((short) doGetRamWord(pop.GetWRegLoc()));
        }

        LoadALURSTrace();
    }


    /**
     * Load R to ALU Input 1 and W to reg 2[word/Byte]
     */
    public void LoadALUR(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte((byte) doGetRamByte(pop.GetRamRegLoc()));
            m_pAlu.SetOp2Byte((byte) doGetRamByte(pop.GetWRegLoc()));
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(pop.GetRamRegLoc()));
            m_pAlu.SetOp2Word((short) doGetRamWord(pop.GetWRegLoc()));
        }

        LoadALURTrace();
    }


    /**
     * Load R and W to ALU Input R reg 1 W reg 2[word/Byte]
     * generate addresses
     */
    public void LoadAluRWGen(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte((byte) doGetRamByte(pop.GetRamRegLoc()));

            // overwrite the W reg according to addressing mode
            GenerateWSrcAddress(pop);

            m_pAlu.SetOp2Byte((byte) doGetRamByte(pop.GetWRegLoc()));

            GenerateWDstAddress(pop);
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(pop.GetRamRegLoc()));

            // overwrite the W reg according to addressing mode (source address mode)
            GenerateWSrcAddress(pop);

            m_pAlu.SetOp2Word((short) doGetRamWord(pop.GetWRegLoc()));

            // overwrite the W reg according to addressing mode (dest address mode)
            GenerateWDstAddress(pop);
        }

        LoadAluRWTrace();
    }


    /**
     * Load R and W to ALU Input R reg 1 W reg 2[word/Byte]
     */
    public void LoadAluRW(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte((byte) doGetRamByte(pop.GetRamRegLoc()));
            m_pAlu.SetOp2Byte((byte) doGetRamByte(pop.GetWRegLoc()));
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(pop.GetRamRegLoc()));
            m_pAlu.SetOp2Word((short) doGetRamWord(pop.GetWRegLoc()));
        }

        LoadAluRWTrace();
    }


    /**
     * Load Literal to ALU Input 1[word/Byte],  RAW address
     */
    public void LoadALUL1(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte(pop.GetLiteralByte());
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord(pop.GetLiteralWord());
        }

        SetRAWAddress(pop.GetWRegLoc());

        LoadALUL1Trace();
    }


    /**
     * Load Literal and R to ALU Input 1[word/Byte],
     * R 2[word/Byte]
     */
    public void LoadAluLR(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte(pop.GetLiteralByte());
            m_pAlu.SetOp2Byte((byte) doGetRamByte(pop.GetRamRegLoc()));
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord(pop.GetLiteralWord());
            m_pAlu.SetOp2Word((short) doGetRamWord(pop.GetRamRegLoc()));
        }
        LoadAluLRTrace();
    }


    /**
     * Load Literal and W to ALU Input 1[word/Byte],
     * W 2[word/Byte]
     */
    public void LoadAluLW(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte(pop.GetLiteralByte());
            m_pAlu.SetOp2Byte((byte) doGetRamByte(pop.GetWRegLoc()));
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord(pop.GetLiteralWord());
            m_pAlu.SetOp2Word((short) doGetRamWord(pop.GetWRegLoc()));
        }
        LoadAluLWTrace();
    }


    /**
     * Load R and Literal to ALU Input 1[word/Byte],
     * Literal 2[word/Byte]
     */
    public void LoadAluRL(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte((byte) doGetRamByte(pop.GetRamRegLoc()));
            m_pAlu.SetOp2Byte(pop.GetLiteralByte());
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(pop.GetRamRegLoc()));
            m_pAlu.SetOp2Word(pop.GetLiteralWord());
        }
        LoadAluRLTrace();
    }


    /**
     * Load W and Literal to ALU Input 1[word/Byte]
     * Literal 2[word/Byte]
     */
    public void LoadAluWL(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte((byte) doGetRamByte(pop.GetWRegLoc()));
            m_pAlu.SetOp2Byte(pop.GetLiteralByte());
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(pop.GetWRegLoc()));
            m_pAlu.SetOp2Word(pop.GetLiteralWord());
        }
        LoadAluWLTrace();
    }


    /**
     * Load R and W to the MAC ALU Input (signed/unsigned)
     * W 2[word/Byte]
     */
    public void LoadMacAluRW(Instruction30xxxx pop, char sMode) {
        boolean secOpSigned = true;

        // load primary operand in MAC/DSC ALU
        switch (sMode) {
            case 's':
                // linear result signed
                secOpSigned = true;
                m_dscAluPtr.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'u':
                // linear resultunsigned
                secOpSigned = false;
                m_dscAluPtr.SetAluS(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'U':
                // unsigned x unsigned
                secOpSigned = false;
                m_dscAluPtr.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'S':
            default:
                // signed x signed
                secOpSigned = true;
                m_dscAluPtr.SetAluS(doGetRamWord(pop.GetRamRegLoc()));
                break;
        }

        // do sign extension of the secondary? operand
        m_dscAluPtr.SetSecOperand(doGetRamWord(pop.GetWRegLoc()), secOpSigned);

        LoadMacAluRWTrace();
    }


    /**
     * Load R and W to the ALU Input (signed/unsigned)
     * W 2[word/Byte]
     */
    public void LoadAluRW(Instruction30xxxx pop, char sMode) {
        boolean secOpSigned = true;

        // load primary operand in ALU
        switch (sMode) {
            case 's':
                // linear result signed
                secOpSigned = true;
                m_pAlu.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'u':
                // linear resultunsigned
                secOpSigned = false;
                m_pAlu.SetAluS(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'U':
                // unsigned x unsigned
                secOpSigned = false;
                m_pAlu.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'S':
            default:
                // signed x signed
                secOpSigned = true;
                m_pAlu.SetAluS(doGetRamWord(pop.GetRamRegLoc()));
                break;
        }

        // do sign extension of the secondary? operand
        m_pAlu.SetSecOperand(doGetRamWord(pop.GetWRegLoc()), secOpSigned);

        LoadAluRWTrace();
    }


    /**
     * Load R and W to the MAC ALU Input (signed)
     * W 2[word/Byte]
     */
    public void LoadMacAluRWS(Instruction30xxxx pop) {
        // signed x signed
        boolean secOpSigned = true;

        // load primary operand in ALU
        m_dscAluPtr.SetAluS((short) doGetRamWord(pop.GetRamRegLoc()));

        // do sign extension of the secondary operand
        m_dscAluPtr.SetSecOperand((short) doGetRamWord(pop.GetWRegLoc()), secOpSigned);

        LoadMacAluRWSTrace();
    }


    /**
     * Load R and W to ALU Input (signed)
     * W 2[word/Byte]
     */
    public void LoadAluRWS(Instruction30xxxx pop) {
        // signed x signed
        boolean secOpSigned = true;

        // load primary operand in ALU
        m_pAlu.SetAluS((short) doGetRamWord(pop.GetRamRegLoc()));

        // do sign extension of the secondary operand
        m_pAlu.SetSecOperand((short) doGetRamWord(pop.GetWRegLoc()), secOpSigned);

        LoadAluRWSTrace();
    }


    /**
     * Load R and W to the MAC ALU Input (unsigned)
     * W 2[word/Byte]
     */
    public void LoadMacAluRWU(Instruction30xxxx pop) {
        // unsigned x unsigned
        // load primary operand in ALU
        m_dscAluPtr.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
        m_dscAluPtr.SetOp2U(doGetRamWord(pop.GetWRegLoc()));

        LoadMacAluRWUTrace();
    }


    /**
     * Load R and W to ALU Input (unsigned)
     * W 2[word/Byte]
     */
    public void LoadAluRWU(Instruction30xxxx pop) {
        // unsigned x unsigned

        // load primary operand in ALU
        m_pAlu.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
        m_pAlu.SetOp2U(doGetRamWord(pop.GetWRegLoc()));

        LoadAluRWUTrace();
    }


    /**
     * Load R and Literal to the MAC ALU Input (signed/unsigned)
     * Literal  2[word/Byte]
     */
    public void LoadMacAluRL(Instruction30xxxx pop, char sMode) {
        boolean secOpSigned = true;

        // load primary operand in ALU
        switch (sMode) {
            case 's':
                // linear result signed
                secOpSigned = true;
                m_dscAluPtr.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'u':
                // linear resultunsigned
                secOpSigned = false;
                m_dscAluPtr.SetAluS(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'U':
                // unsigned x unsigned
                secOpSigned = false;
                m_dscAluPtr.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'S':
            default:
                // signed x signed
                secOpSigned = true;
                m_dscAluPtr.SetAluS(doGetRamWord(pop.GetRamRegLoc()));
                break;
        }

	// do sign extension of the secondary operand
        m_dscAluPtr.SetSecOperand(pop.GetLiteral(), secOpSigned);

        LoadMacAluRLTrace();
    }


    /**
     * Load R and Literal to the ALU Input (signed/unsigned)
     * Literal  2[word/Byte]
     */
    public void LoadAluRL(Instruction30xxxx pop, char sMode) {
        boolean secOpSigned = true;

        // load primary operand in ALU
        switch (sMode) {
            case 's':
                // linear result signed
                secOpSigned = true;
                m_pAlu.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'u':
                // linear resultunsigned
                secOpSigned = false;
                m_pAlu.SetAluS(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'U':
                // unsigned x unsigned
                secOpSigned = false;
                m_pAlu.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'S':
            default:
                // signed x signed
                secOpSigned = true;
                m_pAlu.SetAluS(doGetRamWord(pop.GetRamRegLoc()));
                break;
        }

	// do sign extension of the secondary operand
        m_pAlu.SetSecOperand(pop.GetLiteral(),secOpSigned);

        LoadAluRLTrace();
    }


    /**
     * Load R and Literal to MAC Input (signed)
     * Literal  2[word/Byte]
     */
    public void LoadMacAluRLS(Instruction30xxxx pop) {
        // signed x signed
        boolean secOpSigned = true;

        // load primary operand in ALU
        m_dscAluPtr.SetAluS((short) doGetRamWord(pop.GetRamRegLoc()));

        // do sign extension of the secodary operand
        m_dscAluPtr.SetSecOperand(pop.GetLiteral(),secOpSigned);

        LoadMacAluRLSTrace();
    }


    /**
     * Load R and Literal to  ALU Input (signed)
     * Literal  2[word/Byte]
     */
    public void LoadAluRLS(Instruction30xxxx pop) {
        // signed x signed
        boolean secOpSigned = true;

        // load primary operand in ALU
        m_pAlu.SetAluS((short) doGetRamWord(pop.GetRamRegLoc()));

        // do sign extension of the secodary operand
        m_pAlu.SetSecOperand(pop.GetLiteral(),secOpSigned);

        LoadAluRLSTrace();
    }


    /**
     * Load R and Literal to  MAC ALU Input (unsigned)
     */
    public void LoadMacAluRLU(Instruction30xxxx pop) {
        // unsigned x unsigned

        // load primary operand in ALU
        m_dscAluPtr.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
        m_dscAluPtr.SetOp2U(pop.GetLiteral());

        LoadMacAluRLUTrace();
    }


    /**
     * Load R and Literal to ALU Input (unsigned)
     */
    public void LoadAluRLU(Instruction30xxxx pop) {
        // unsigned x unsigned

        // load primary operand in ALU
        m_pAlu.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
        m_pAlu.SetOp2U(pop.GetLiteral());

        LoadAluRLUTrace();
    }


    /**
     * Load W and R to the MAC ALU Input (unsigned)
     * W 2[word/Byte]
     */
    public void LoadMacAluWRU(Instruction30xxxx pop) {
        // unsigned x unsigned
        // load primary operand in ALU

        if (pop.IsBSet()) {
            m_dscAluPtr.SetAluU(doGetRamByte(pop.GetWRegLoc()));
            m_dscAluPtr.SetOp2U(doGetRamByte(pop.GetRamRegLoc()));
        } else {
            m_dscAluPtr.SetAluU(doGetRamWord(pop.GetWRegLoc()));
            m_dscAluPtr.SetOp2U(doGetRamWord(pop.GetRamRegLoc()));
        }

        LoadMacAluWRUTrace();
    }


    /**
     * Load W and R to ALU Input (unsigned)
     * W 2[word/Byte]
     */
    public void LoadAluWRU(Instruction30xxxx pop) {
        // unsigned x unsigned

        // load primary operand in ALU
        if (pop.IsBSet()) {
            m_pAlu.SetAluU(doGetRamByte(pop.GetWRegLoc()));
            m_pAlu.SetOp2U(doGetRamByte(pop.GetRamRegLoc()));
        } else {
            m_pAlu.SetAluU(doGetRamWord(pop.GetWRegLoc()));
            m_pAlu.SetOp2U(doGetRamWord(pop.GetRamRegLoc()));
        }

        LoadAluWRUTrace();
    }
    // end enum

    public void UnLoadMacAluD(Instruction30xxxx pop)
    {
        long dscalu = GetDscAluPtr().GetALU();
        long temp = ((dscalu) & 0xFFFF);

        doSetRamWord(pop.GetPCLoc(), pop.GetDestRegLoc(), temp);

        temp = (dscalu >> 16) & 0xFFFF;
        doSetRamWord(pop.GetPCLoc(), pop.GetDestRegLoc() + 2, temp);

        UnLoadMacAluDTrace();
    }
 // end UnLoadMacAluD

    public void UnLoadAluD(Instruction30xxxx pop)
    {
        long alu = GetAluPtr().GetAluLong();
        long temp = ((alu) & 0xFFFF);

        doSetRamWord(pop.GetPCLoc(), pop.GetDestRegLoc(), temp);

        temp = (alu >> 16) & 0xFFFF;

        doSetRamWord(pop.GetPCLoc(), pop.GetDestRegLoc() + 2, temp);

        UnLoadAluDTrace();
    }
 // end UnLoadAluD

    public void UnLoadMacAluW(Instruction30xxxx pop)
    {
        long dscalu = GetDscAluPtr().GetALU();
        long temp = ((dscalu) & 0xFFFF);

        doSetRamWord(pop.GetPCLoc(), pop.GetDestRegLoc(), temp);

        UnLoadMacAluWTrace();
    }
 // end UnLoadMacAluW

    public void UnLoadMacAluAcc(Instruction30xxxx pop)
    {
        long dest = pop.GetDestRegLoc();
        CAluMAC dscAlu = GetDscAluPtr();

        if (dest == 0x001e)
        {
            if (dscAlu != null)
            {
                dscAlu.SetAluU(GetAluPtr().GetAluLong());
                dscAlu.UnloadAluAcc(ID_ACC.ID_ACCB);
            }
        }
        else if (dest == 0x001c)
        {
            if (dscAlu != null)
            {
                dscAlu.SetAluU(GetAluPtr().GetAluLong());
                dscAlu.UnloadAluAcc(ID_ACC.ID_ACCA);
            }
        }
        else if ((dest & 0x0002) != 0)
        {
            // e.g. dest 0x0806 writes one word at 0x0804, while dest 0x0808 writes words at 0x0808
            // and 0x080A.
            pop.SetDestRegLoc(dest - 2);
            UnLoadAluW(pop);
            SetDstEADirect(dest - 2);
        }
        else
        {
            UnLoadAluD(pop);
            SetDstEADirect(dest);
            AddDstEADirect(dest + 2);
        }
    }
 // end UnLoadMacAluAcc

    public CAluStatus GetStatusPtr()
    {
        return (m_statusPtr);
    }


    /**
     * Valid only on DSP families; others hold a plain CAluStatus and the cast throws
     * ClassCastException.
     */
    public CAluMACStatus GetMACStatusPtr()
    {
        return (CAluMACStatus) m_statusPtr;
    }


    // *************************
    // trace: store the read operand values into the trace entry

    public void SetStatusBit(long b)
    {
        m_I4KTraceStatus |= b;
    }


    void ClearStatusBit(long b)
    {
        m_I4KTraceStatus &= ~b;
    }


    /**
     * Literal operands are traced with address 0 and the literal as data.
     */
    void LoadALUL1Trace()
    {
        m_pTraceEntry.dmSrcAddr = 0;
        m_pTraceEntry.dmSrcData = m_pCurrentOpcode.GetLiteral();
        SetStatusBit(2048L);
    }
 // end LoadALUL1Trace

    void LoadAluLRTrace()
    {
        m_pTraceEntry.dmSrcAddr = 0;
        m_pTraceEntry.dmSrcData = m_pCurrentOpcode.GetLiteral();
        SetStatusBit(2048L);
    }
 // end LoadAluLRTrace

    void LoadAluLWTrace()
    {
        m_pTraceEntry.dmSrcAddr = 0;
        m_pTraceEntry.dmSrcData = m_pCurrentOpcode.GetLiteral();
        SetStatusBit(2048L);
    }
 // end LoadAluLWTrace

    void LoadAluR1Trace()
    {
        // The ALU's first operand, as just loaded, is traced as the source data.
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = GetAlu();
        SetStatusBit(2048L);
    }
 // end LoadAluR1Trace

    void LoadALURSTrace()
    {
        m_pTraceEntry.dmSrcYAddr = m_pCurrentOpcode.GetWRegLoc();
        m_pTraceEntry.dmSrcYData = m_pAlu.GetOp2();
        SetStatusBit(2048L);
    }
 // end LoadALURSTrace

    void LoadALURTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = GetAlu();
        SetStatusBit(2048L);
    }
 // end LoadALURTrace

    void LoadAluRWTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();

        m_pTraceEntry.dmSrcData = GetAlu();
        SetStatusBit(2048L);
    }
 // end LoadAluRWTrace

    public void LoadAluW1Trace()
    {
        // store the .W register value
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetWRegLoc();

        m_pTraceEntry.dmSrcData = GetAlu();
        SetStatusBit(2048L);
    }
 // end LoadAluW1Trace

    void LoadAluWRTrace()
    {
        // store the .W register value
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetWRegLoc();

        m_pTraceEntry.dmSrcData = GetAlu();
        SetStatusBit(2048L);
    }
 // end LoadAluWRTrace

    void LoadAluRLTrace()
    {
        // store the r register value and the literal operand
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = GetAlu();

        m_pTraceEntry.dmSrcYAddr = 0;
        m_pTraceEntry.dmSrcYData = m_pCurrentOpcode.GetLiteral();
        SetStatusBit(2048L);

    }
 // end LoadAluRLTrace

    void LoadAluWLTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetWRegLoc();
        m_pTraceEntry.dmSrcData = GetAlu();
        SetStatusBit(2048L);

    }
 // end LoadAluWLTrace

    void LoadMacAluRWTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = m_dscAluPtr.GetALU();

        m_pTraceEntry.dmSrcYAddr = m_pCurrentOpcode.GetWRegLoc();
        m_pTraceEntry.dmSrcYData = m_dscAluPtr.GetSecOperand();
        SetStatusBit(2048L);
    }
 // end LoadMacAluRWTrace

    void LoadMacAluRWSTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = m_dscAluPtr.GetALU();

        m_pTraceEntry.dmSrcYAddr = m_pCurrentOpcode.GetWRegLoc();
        m_pTraceEntry.dmSrcYData = m_dscAluPtr.GetSecOperand();
        SetStatusBit(2048L);
    }
 // end LoadMacAluRWSTrace

    void LoadAluRWSTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = m_pAlu.GetAlu();

        m_pTraceEntry.dmSrcYAddr = m_pCurrentOpcode.GetWRegLoc();
        m_pTraceEntry.dmSrcYData = m_pAlu.GetOp2();
        SetStatusBit(2048L);

    }
 // end LoadAluRWSTrace

    void LoadMacAluRWUTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = m_dscAluPtr.GetALU();

        m_pTraceEntry.dmSrcYAddr = m_pCurrentOpcode.GetWRegLoc();
        m_pTraceEntry.dmSrcYData = m_dscAluPtr.GetSecOperand();
        SetStatusBit(2048L);
    }
 // end LoadMacAluRWUTrace

    void LoadAluRWUTrace()
    {

        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = m_pAlu.GetAlu();

        m_pTraceEntry.dmSrcYAddr = m_pCurrentOpcode.GetWRegLoc();
        m_pTraceEntry.dmSrcYData = m_pAlu.GetOp2();
        SetStatusBit(2048L);
    }
 // end LoadAluRWUTrace

    void LoadMacAluRLTrace()
    {
        m_pTraceEntry.dmSrcAddr = (m_pCurrentOpcode.GetRamRegLoc());
        m_pTraceEntry.dmSrcData = (m_dscAluPtr.GetALU());

        m_pTraceEntry.dmSrcYAddr = (0);
        m_pTraceEntry.dmSrcYData = (m_pCurrentOpcode.GetLiteral());
        SetStatusBit(2048L);
    }
 // end LoadMacAluRLTrace

    void LoadMacAluRLSTrace()
    {
        m_pTraceEntry.dmSrcAddr = (m_pCurrentOpcode.GetRamRegLoc());
        m_pTraceEntry.dmSrcData = (m_dscAluPtr.GetALU());

        m_pTraceEntry.dmSrcYAddr = (0);
        m_pTraceEntry.dmSrcYData = (m_pCurrentOpcode.GetLiteral());
        SetStatusBit(2048L);
    }
 // end LoadMacAluRLSTrace

    void LoadAluRLSTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = m_pAlu.GetAlu();

        m_pTraceEntry.dmSrcYAddr = (0);
        m_pTraceEntry.dmSrcYData = (m_pCurrentOpcode.GetLiteral());
        SetStatusBit(2048L);
    }
 // end LoadAluRLSTrace

    void LoadMacAluRLUTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = m_dscAluPtr.GetALU();

        m_pTraceEntry.dmSrcYAddr = 0;
        m_pTraceEntry.dmSrcYData = m_pCurrentOpcode.GetLiteral();
        SetStatusBit(2048L);
    }
 // end LoadMacAluRLUTrace

    void LoadAluRLUTrace()
    {

        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcData = m_pAlu.GetAlu();

        m_pTraceEntry.dmSrcYAddr = 0;
        m_pTraceEntry.dmSrcYData = m_pCurrentOpcode.GetLiteral();
        SetStatusBit(2048L);
    }
 // end LoadAluRLUTrace

    void LoadMacAluWRUTrace()
    {
        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetWRegLoc();
        m_pTraceEntry.dmSrcData = m_dscAluPtr.GetALU();

        m_pTraceEntry.dmSrcYAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcYData = m_dscAluPtr.GetSecOperand();
        SetStatusBit(2048L);
    }
 // end LoadMacAluWRUTrace

    void LoadAluWRUTrace()
    {

        m_pTraceEntry.dmSrcAddr = m_pCurrentOpcode.GetWRegLoc();
        m_pTraceEntry.dmSrcData = m_pAlu.GetAlu();

        m_pTraceEntry.dmSrcYAddr = m_pCurrentOpcode.GetRamRegLoc();
        m_pTraceEntry.dmSrcYData = m_pAlu.GetOp2();
        SetStatusBit(2048L);
    }
 // end LoadAluWRUTrace

    //**********************************
    void UnLoadMacAluDTrace()
    {
        // Only the high word of a double result is traced.
        m_pTraceEntry.dmDstAddr = m_pCurrentOpcode.GetDestRegLoc();
        m_pTraceEntry.dmDstData = (GetDscAluPtr().GetALU() >> 16) & 0xFFFF;
    }
 // end UnLoadMacAluDTrace

    void UnLoadAluDTrace()
    {
        // store the value
        m_pTraceEntry.dmDstAddr = m_pCurrentOpcode.GetDestRegLoc();
        m_pTraceEntry.dmDstData = (m_pAlu.GetAluLong() >> 16) & 0xFFFF;
    }
 // end UnLoadAluDTrace

    void UnLoadMacAluWTrace()
    {
        // store the value
        m_pTraceEntry.dmDstAddr = m_pCurrentOpcode.GetDestRegLoc();
        m_pTraceEntry.dmDstData = GetDscAluPtr().GetALU() & 0xFFFF;
    }
 // end UnLoadMacAluWTrace

    public void UnLoadAluTrace()
    {
        // store the value
        m_pTraceEntry.dmDstAddr = m_pCurrentOpcode.GetDestRegLoc();
        m_pTraceEntry.dmDstData = GetAlu();
    }
 // end UnLoadAluTrace

    public void UnLoadAlu(Instruction30xxxx pop)
    {
        // The write width follows the instruction's byte flag, and the trace records the ALU value
        // after the write.
        if (pop.IsBSet())
        {
            doSetRamByte(pop.GetPCLoc(), pop.GetDestRegLoc(), m_pAlu
                    .GetAluByte());
        }
        else
        {
            // store the .W value
            doSetRamWord(pop.GetPCLoc(), pop.GetDestRegLoc(),
                    m_pAlu.GetAluWord());
        } // end if

        UnLoadAluTrace();

    }
 // end UnLoadAlu

    public void UnLoadAluW(Instruction30xxxx pop)
    {
        // store the .W value

        doSetRamWord(pop.GetPCLoc(), pop.GetDestRegLoc(), m_pAlu.GetAluWord());

        UnLoadAluTrace();
    }
 // end UnLoadAluW

    public void SetDstEADirect(long ulAddress)
    {
        m_pXAGU.SetDstEADirect(ulAddress);
    }


    public void AddDstEADirect(long ulAddress)
    {
        m_pXAGU.AddDstEADirect(ulAddress);
    }


    /**
     * Direct mode keeps the W location; other modes replace it with the effective address from the
     * X unit.
     */
    public void GenerateWSrcAddress(Instruction30xxxx pop)
    {
        Instruction30xxxx.AMODE srcMode = pop.GetSrcMode();
        if (srcMode != Instruction30xxxx.AMODE.AM_DIRECT)
        {
            pop.SetWRegLoc(m_pXAGU.LoadSrcEAX(pop.GetWRegLoc(), srcMode, pop.GetSrcModify()));
        } // end if
    }
 // end GenerateWSrcAddress

    public void ProcessPostDecInc(Instruction30xxxx pop)
    {
        Instruction30xxxx.AMODE dstMode = pop.GetDestMode();
        if (dstMode != Instruction30xxxx.AMODE.AM_DIRECT)
        {
            m_pXAGU.ProcessPostDecInc(pop.GetDestRegLoc_Backup(), dstMode, pop.GetDestModify());
        } // end if
    }
 // end ProcessPostDecInc

    public void GenerateWDstAddress(Instruction30xxxx pop)
    {
        // Saves the original location first so ProcessPostDecInc can update the W register later;
        // direct mode registers the address with the X unit instead.
        Instruction30xxxx.AMODE dstMode = pop.GetDestMode();
        if (dstMode != Instruction30xxxx.AMODE.AM_DIRECT)
        {
            pop.SaveDestRegLoc();
            pop.SetDestRegLoc(m_pXAGU.LoadDstEAX(pop.GetDestRegLoc(), dstMode, pop.GetDestModify()));
        }
        else
        {
            m_pXAGU.SetDstEADirect(pop.GetDestRegLoc());
        } // end if
    }
 // end GenerateWDstAddress

    public void GenerateWDataAddress(Instruction30xxxx pop)
    {
        GenerateWSrcAddress(pop);
        GenerateWDstAddress(pop);
    }
 // end GenerateWDataAddress

    public void SetTblRdInstr()
    {
        m_TblInstruction = TBL.TBL_RD;
    }
    // end SetTblRdInstr

    public void ClearTblInstr()
    {
        m_TblInstruction = TBL.TBL_NONE;
    }
    // end ClearTblInstr

    public void SetTblWrInstr()
    {
        m_TblInstruction = TBL.TBL_WR;
    }
 // end SetTblWrInstr

    boolean CheckAddressTrap(long loc, boolean source)
    {
        return false; // there's no trap
    }
 // end CheckAddressTrap

    public long GetTracePC()
    {
        return m_cur_state.m_currentTracePC;
    }


    /**
     * X-side operand read: an address in the secondary range [m_SecondaryStart, m_SecondaryEnd]
     * raises an error and reads as 0.
     */
    long GetPrimaryRam(long loc)
    {
        if (loc >= m_SecondaryStart && loc <= m_SecondaryEnd)
        {
            SetAddressError(
                    CMsgHandler.MESSAGE_CODES.CORE_ERR_ACCESS_NOTIN_X_SPACE);

            return 0;
        }
        else
        {
            return (doGetRamWord(loc));
        } // end if
    }
 // end GetPrimaryRam

    long GetSecondaryRam(long loc)
    {
        // Y-side reads use ReadDataMemWord directly, bypassing the ADBASE check and the RAM
        // strategy objects.
        if (loc >= m_SecondaryStart && loc <= m_SecondaryEnd)
        {
            return (ReadDataMemWord(loc));
        }
        else
        {
            SetAddressError(
                    CMsgHandler.MESSAGE_CODES.CORE_ERR_ACCESS_NOTIN_Y_SPACE);

            return 0;
        } // end if
    }
 // end GetSecondaryRam


    public void ClearRAW()
    {
        m_pXAGU.ClearRAWMask();
    }


    void SetRAWAddress(long rawAddress)
    {
        m_pXAGU.SetRAWMask(1 << (int) rawAddress);
    }



    public void SetMoveInstruction(boolean b)
    {
        m_bMoveInstruction = b;
    }


    public void SetMoveDoubleInstruction(boolean b)
    {
        m_bMoveDoubleInstruction = b;
    }


    boolean NotMoveInstruction()
    {
        return !m_bMoveInstruction;
    }


    boolean NotMoveDoubleInstruction()
    {
        return !m_bMoveDoubleInstruction;
    }


    public CInterrupt GetInterrupt()
    {
        return m_pInterrupt;
    }
    // end GetInterrupt

    long GetIVTUpper()
    {
        return m_IVTUpper;
    }


    long GetIVTLower()
    {
        return m_IVTLower;
    }


    long GetAIVTBase()
    {
        return m_AIVTBase;
    }


    long GetIVTLength()
    {
        return m_IVTLength;
    }


    long GetOscFailVector()
    {
        return m_OscFailVector;
    }


    long GetAddressErrVector()
    {
        return m_AddressErrVector;
    }


    long GetStackErrVector()
    {
        return m_StackErrVector;
    }


    long GetMathErrVector()
    {
        return m_MathErrVector;
    }


    long GetDmacErrVector()
    {
        return m_DmacErrVector;
    }


    public Memory GetPromPtr()
    {
        return m_promPtr;
    }


    public long GetProm(long loc)
    {
        return (GetPromPtr().ReadWord(loc));
    }
 // end GetProm

    public TRACE_BODY_ENTRY GetTraceEntry()
    {
        return m_pTraceEntry;
    }
    // end GetTraceEntry

    public CFlashCodeGuardMap GetFlashCodeGuard()
    {
        return m_pFlashCodeGuard;
    }
    // end GetFlashCodeGuard

    public CEECodeGuardMap GetEECodeGuard()
    {
        return m_pEECodeGuard;
    }
    // end GetEECodeGuard

    public CRamCodeGuardMap GetRamCodeGuard()
    {
        return m_pRamCodeGuard;
    }
    // end GetRamCodeGuard

    public long GetRCOUNT()
    {
        return (m_pRepeatLoop.GetRCOUNT());
    }
    // end GetRCOUNT

    public void SetAlu(long alu)
    {
        m_pAlu.SetAlu(alu);
    }


    /**
     * WORM devices report the WORM start instead of the configuration memory start.
     */
    public long GetCFGStart()
    {
        return (m_pDevice.uHasWorm ? m_CFGWormStart : m_CFGPromStart);
    }
    // end GetCFGStart

    public long GetEEStart()
    {
        return (m_EEPromStart);
    }
    // end GetEEStart

    public long GetEESize()
    {
        return (m_pDevice.uEEDataSize);
    }
    // end GetEESize

    public long GetCFGProgMemStart()
    {
        return m_CFGPromStart;
    }
    // end GetCFGProgMemStart

    public Memory GetCFGPromPtr_Write()
    {
        return (m_pDevice.uHasWorm ? m_cfgMemPtr : m_cfgPromPtr);
    }
 // end GetCFGPromPtr_Write

    public Memory GetCFGPromPtr_Read()
    {
        return m_cfgPromPtr;
    }
    // end GetCFGPromPtr_Read

    public long GetCFGProm_Read_GetSize()
    {
        return m_pDevice.uCFGDataSize;
    }
    // end GetCFGProm_Read_GetSize

    public Memory GetEEPromPtr()
    {
        return m_eePromPtr;
    }
 // end GetEEPromPtr

    public void SetNextTraceRecData(long Addr, long Data, short b)
    {
        m_I4KNextTraceStatus = (short) (m_I4KNextTraceStatus | b);
        m_NextTraceDstAddr = Addr;
        m_NextTraceDstData = Data;
    }
 // end SetNextTraceRecData

    public long GetCFGMem_GetSize()
    {
        return m_pDevice.uCFGDataSize;
    }
 // end GetCFGMem_GetSize()

    public boolean HasWorm()
    {
        return m_pDevice.uHasWorm;
    }
 // end HasWorm

    public boolean IsLightning()
    {
        return dataStore.getDeviceFamily() == SimulatorDataStore.FamilyType.LIGHTNING;
    }
 // end IsLightning

    /**
     * Initializes the disassembler entry used for opcodes that are not recognized.
     */
    protected void initInvalidInstruction() {
        disAsmInstructionINVALID = new DisAsm.Instruction();
        disAsmInstructionINVALID.opcode = "INVALID";
        disAsmInstructionINVALID.inc = 2;
        disAsmInstructionINVALID.instruction = "INVALID";
    }


    /**
     * Initializes the disassembler entry used for NOPs, built the same way as the INVALID entry.
     */
    protected void initNOPInstruction() {
        disAsmInstructionNOP = new DisAsm.Instruction();
        disAsmInstructionNOP.opcode = "NOP";
        disAsmInstructionNOP.inc = 2;
        disAsmInstructionNOP.instruction = "NOP";
    }


    /**
     * Builds the 16-bit instruction set by registering each instruction handler
     * under its mnemonic, then sets up the invalid and NOP handlers.
     */
    void initInstructionSet() {
        assert (GetVariant() != VARIANTID.ID_24Exxxx && GetVariant() != VARIANTID.ID_33Exxxx);
        instructionSet16Bits = new InstructionSet16Bits();
        instructionSet16Bits.init();
        
        // Keys must match the opcode strings the disassembler returns, because executeInstruction
        // looks handlers up by DisAsm.Instruction.opcode.
        instructionSet16Bits.addInstruction("ADD", new ADD(dataStore));
        instructionSet16Bits.addInstruction("ADDAB", new ADDAB(dataStore));
        instructionSet16Bits.addInstruction("ADDAC", new ADDAC(dataStore));
        instructionSet16Bits.addInstruction("ADDC", new ADDC(dataStore));
        instructionSet16Bits.addInstruction("ADDCLS", new ADDCLS(dataStore));
        instructionSet16Bits.addInstruction("ADDCLW", new ADDCLW(dataStore));
        instructionSet16Bits.addInstruction("ADDCWF", new ADDCWF(dataStore));
        instructionSet16Bits.addInstruction("ADDLS", new ADDLS(dataStore));
        instructionSet16Bits.addInstruction("ADDLW", new ADDLW(dataStore));
        instructionSet16Bits.addInstruction("ADDWF", new ADDWF(dataStore));

        instructionSet16Bits.addInstruction("AND", new AND(dataStore));
        instructionSet16Bits.addInstruction("ANDLS", new ANDLS(dataStore));
        instructionSet16Bits.addInstruction("ANDLW", new ANDLW(dataStore));
        instructionSet16Bits.addInstruction("ANDWF", new ANDWF(dataStore));
        instructionSet16Bits.addInstruction("ASR", new ASR(dataStore));
        instructionSet16Bits.addInstruction("ASRF", new ASRF(dataStore));
        instructionSet16Bits.addInstruction("ASRK", new ASRK(dataStore));
        instructionSet16Bits.addInstruction("ASRW", new ASRW(dataStore));
        
        instructionSet16Bits.addInstruction("BC", new BC(dataStore));
        instructionSet16Bits.addInstruction("BCLR", new BCLR(dataStore));
        instructionSet16Bits.addInstruction("BCLRF", new BCLRF(dataStore));
        instructionSet16Bits.addInstruction("BGE", new BGE(dataStore));
        instructionSet16Bits.addInstruction("BGT", new BGT(dataStore));
        instructionSet16Bits.addInstruction("BGTU", new BGTU(dataStore));
        instructionSet16Bits.addInstruction("BLE", new BLE(dataStore));
        instructionSet16Bits.addInstruction("BLEU", new BLEU(dataStore));
        instructionSet16Bits.addInstruction("BLT", new BLT(dataStore));
        instructionSet16Bits.addInstruction("BN", new BN(dataStore));
        instructionSet16Bits.addInstruction("BNC", new BNC(dataStore));
        instructionSet16Bits.addInstruction("BNN", new BNN(dataStore));
        instructionSet16Bits.addInstruction("BNOV", new BNOV(dataStore));
        instructionSet16Bits.addInstruction("BNZ", new BNZ(dataStore));
        instructionSet16Bits.addInstruction("BOA", new BOA(dataStore));
        instructionSet16Bits.addInstruction("BOB", new BOB(dataStore));
        instructionSet16Bits.addInstruction("BOV", new BOV(dataStore));
        instructionSet16Bits.addInstruction("BRA", new BRA(dataStore));
        instructionSet16Bits.addInstruction("BRAW", new BRAW(dataStore));
        instructionSet16Bits.addInstruction("BREAK", new BREAK(dataStore));
        instructionSet16Bits.addInstruction("BSA", new BSA(dataStore));
        instructionSet16Bits.addInstruction("BSB", new BSB(dataStore));
        instructionSet16Bits.addInstruction("BSET", new BSET(dataStore));
        instructionSet16Bits.addInstruction("BSETF", new BSETF(dataStore));
        instructionSet16Bits.addInstruction("BSW", new BSW(dataStore));
        instructionSet16Bits.addInstruction("BTG", new BTG(dataStore));
        instructionSet16Bits.addInstruction("BTGF", new BTGF(dataStore));
        instructionSet16Bits.addInstruction("BTSC", new BTSC(dataStore));
        instructionSet16Bits.addInstruction("BTSCF", new BTSCF(dataStore));
        instructionSet16Bits.addInstruction("BTSS", new BTSS(dataStore));
        instructionSet16Bits.addInstruction("BTSSF", new BTSSF(dataStore));
        instructionSet16Bits.addInstruction("BTST", new BTST(dataStore));
        instructionSet16Bits.addInstruction("BTSTF", new BTSTF(dataStore));
        instructionSet16Bits.addInstruction("BTSTS", new BTSTS(dataStore));
        instructionSet16Bits.addInstruction("BTSTSF", new BTSTSF(dataStore));
        instructionSet16Bits.addInstruction("BTSTW", new BTSTW(dataStore));
        instructionSet16Bits.addInstruction("BZ", new BZ(dataStore));
        
        instructionSet16Bits.addInstruction("CALL", new CALL(dataStore));
        instructionSet16Bits.addInstruction("CALLW", new CALLW(dataStore));
        instructionSet16Bits.addInstruction("CLR", new CLR(dataStore));
        instructionSet16Bits.addInstruction("CLRAC", new CLRAC(dataStore));
        instructionSet16Bits.addInstruction("CLRF", new CLRF(dataStore));
        instructionSet16Bits.addInstruction("CLRWDT", new CLRWDT(dataStore));
        instructionSet16Bits.addInstruction("COM", new COM(dataStore));
        instructionSet16Bits.addInstruction("COMF", new COMF(dataStore));
        instructionSet16Bits.addInstruction("CP", new CP(dataStore));
        instructionSet16Bits.addInstruction("CP0", new CP0(dataStore));
        instructionSet16Bits.addInstruction("CPB", new CPB(dataStore));
        instructionSet16Bits.addInstruction("CPBLS", new CPBLS(dataStore));
        instructionSet16Bits.addInstruction("CPF", new CPF(dataStore));
        instructionSet16Bits.addInstruction("CPF0", new CPF0(dataStore));
        instructionSet16Bits.addInstruction("CPFB", new CPFB(dataStore));
        instructionSet16Bits.addInstruction("CPLS", new CPLS(dataStore));
        instructionSet16Bits.addInstruction("CPWSEQ", new CPWSEQ(dataStore));
        instructionSet16Bits.addInstruction("CPWSGT", new CPWSGT(dataStore));
        instructionSet16Bits.addInstruction("CPWSLT", new CPWSLT(dataStore));
        instructionSet16Bits.addInstruction("CPWSNE", new CPWSNE(dataStore));

        instructionSet16Bits.addInstruction("DAW", new DAW(dataStore));
        
        instructionSet16Bits.addInstruction("DEC", new DEC(dataStore));
        instructionSet16Bits.addInstruction("DEC2", new DEC2(dataStore));
        instructionSet16Bits.addInstruction("DECF", new DECF(dataStore));
        instructionSet16Bits.addInstruction("DECF2", new DECF2(dataStore));
        instructionSet16Bits.addInstruction("DISI", new DISI(dataStore));
        instructionSet16Bits.addInstruction("DIVF", new DIVF(dataStore));
        instructionSet16Bits.addInstruction("DIVSD", new DIVSD(dataStore));
        instructionSet16Bits.addInstruction("DIVSW", new DIVSW(dataStore));
        instructionSet16Bits.addInstruction("DIVUD", new DIVUD(dataStore));
        instructionSet16Bits.addInstruction("DIVUW", new DIVUW(dataStore));
        instructionSet16Bits.addInstruction("DO", new DO(dataStore));
        instructionSet16Bits.addInstruction("DOW", new DOW(dataStore));
        
        instructionSet16Bits.addInstruction("ED", new ED(dataStore));
        instructionSet16Bits.addInstruction("EDAC", new EDAC(dataStore));
        instructionSet16Bits.addInstruction("EXCH", new EXCH(dataStore));
        
        instructionSet16Bits.addInstruction("FBCL", new FBCL(dataStore));
        instructionSet16Bits.addInstruction("FEX", new FEX(dataStore));
        instructionSet16Bits.addInstruction("FF1L", new FF1L(dataStore));
        instructionSet16Bits.addInstruction("FF1R", new FF1R(dataStore));
        
        instructionSet16Bits.addInstruction("GOTO", new GOTO(dataStore));
        instructionSet16Bits.addInstruction("GOTOW", new GOTOW(dataStore));
        
        instructionSet16Bits.addInstruction("INC", new INC(dataStore));
        instructionSet16Bits.addInstruction("INC2", new INC2(dataStore));
        instructionSet16Bits.addInstruction("INCF", new INCF(dataStore));
        instructionSet16Bits.addInstruction("INCF2", new INCF2(dataStore));
        instructionSet16Bits.addInstruction("IOR", new IOR(dataStore));
        instructionSet16Bits.addInstruction("IORLS", new IORLS(dataStore));
        instructionSet16Bits.addInstruction("IORLW", new IORLW(dataStore));
        instructionSet16Bits.addInstruction("IORWF", new IORWF(dataStore));
        instructionSet16Bits.addInstruction("ITCH", new ITCH(dataStore));
        
        instructionSet16Bits.addInstruction("LAC", new LAC(dataStore));
        instructionSet16Bits.addInstruction("LDDW", new LDDW(dataStore));
        instructionSet16Bits.addInstruction("LDW", new LDW(dataStore));
        instructionSet16Bits.addInstruction("LDWLO", new LDWLO(dataStore));
        instructionSet16Bits.addInstruction("LNK", new LNK(dataStore));
        instructionSet16Bits.addInstruction("LSR", new LSR(dataStore));
        instructionSet16Bits.addInstruction("LSRF", new LSRF(dataStore));
        instructionSet16Bits.addInstruction("LSRK", new LSRK(dataStore));
        instructionSet16Bits.addInstruction("LSRW", new LSRW(dataStore));
        
        instructionSet16Bits.addInstruction("MAC", new MAC(dataStore));
        instructionSet16Bits.addInstruction("MOV", new MOV(dataStore));
        instructionSet16Bits.addInstruction("MOVF", new MOVF(dataStore));
        instructionSet16Bits.addInstruction("MOVL", new MOVL(dataStore));
        instructionSet16Bits.addInstruction("MOVLW", new MOVLW(dataStore));
        instructionSet16Bits.addInstruction("MOVSAC", new MOVSAC(dataStore));
        instructionSet16Bits.addInstruction("MOVWF", new MOVWF(dataStore));
        instructionSet16Bits.addInstruction("MPY", new MPY(dataStore));
        instructionSet16Bits.addInstruction("MPYN", new MPYN(dataStore));
        instructionSet16Bits.addInstruction("MREAD", new MREAD(dataStore));
        instructionSet16Bits.addInstruction("MSC", new MSC(dataStore));
        instructionSet16Bits.addInstruction("MULS", new MULS(dataStore));
        instructionSet16Bits.addInstruction("MULSU", new MULSU(dataStore));
        instructionSet16Bits.addInstruction("MULSULS", new MULSULS(dataStore));
        instructionSet16Bits.addInstruction("MULU", new MULU(dataStore));
        instructionSet16Bits.addInstruction("MULULS", new MULULS(dataStore));
        instructionSet16Bits.addInstruction("MULUS", new MULUS(dataStore));
        instructionSet16Bits.addInstruction("MULWF", new MULWF(dataStore));
        
        instructionSet16Bits.addInstruction("NEG", new NEG(dataStore));
        instructionSet16Bits.addInstruction("NEGAB", new NEGAB(dataStore));
        instructionSet16Bits.addInstruction("NEGF", new NEGF(dataStore));
        instructionSet16Bits.addInstruction("NOP", new NOP(dataStore));
        instructionSet16Bits.addInstruction("NOPR", new NOPR(dataStore));
        
        instructionSet16Bits.addInstruction("POP", new POP(dataStore));
        instructionSet16Bits.addInstruction("PUSH", new PUSH(dataStore));
        instructionSet16Bits.addInstruction("PWRSAV", new PWRSAV(dataStore));
        
        instructionSet16Bits.addInstruction("RCALL", new RCALL(dataStore));
        instructionSet16Bits.addInstruction("RCALLW", new RCALLW(dataStore));
        instructionSet16Bits.addInstruction("REPEAT", new REPEAT(dataStore));
        instructionSet16Bits.addInstruction("REPEATW", new REPEATW(dataStore));
        instructionSet16Bits.addInstruction("RESET", new RESET(dataStore));
        instructionSet16Bits.addInstruction("RETFIE", new RETFIE(dataStore));
        instructionSet16Bits.addInstruction("RETLW", new RETLW(dataStore));
        instructionSet16Bits.addInstruction("RETURN", new RETURN(dataStore));
        instructionSet16Bits.addInstruction("RLC", new RLC(dataStore));
        instructionSet16Bits.addInstruction("RLCF", new RLCF(dataStore));
        instructionSet16Bits.addInstruction("RLNC", new RLNC(dataStore));
        instructionSet16Bits.addInstruction("RLNCF", new RLNCF(dataStore));
        instructionSet16Bits.addInstruction("RRC", new RRC(dataStore));
        instructionSet16Bits.addInstruction("RRCF", new RRCF(dataStore));
        instructionSet16Bits.addInstruction("RRNC", new RRNC(dataStore));
        instructionSet16Bits.addInstruction("RRNCF", new RRNCF(dataStore));
        
        instructionSet16Bits.addInstruction("SAC", new SAC(dataStore));
        instructionSet16Bits.addInstruction("SCRATCH", new SCRATCH(dataStore));
        instructionSet16Bits.addInstruction("SE", new SE(dataStore));
        instructionSet16Bits.addInstruction("SETF", new SETF(dataStore));
        instructionSet16Bits.addInstruction("SETM", new SETM(dataStore));
        instructionSet16Bits.addInstruction("SFTAC", new SFTAC(dataStore));
        instructionSet16Bits.addInstruction("SFTACK", new SFTACK(dataStore));
        instructionSet16Bits.addInstruction("SL", new SL(dataStore));
        instructionSet16Bits.addInstruction("SLF", new SLF(dataStore));
        instructionSet16Bits.addInstruction("SLK", new SLK(dataStore));
        instructionSet16Bits.addInstruction("SLW", new SLW(dataStore));
        instructionSet16Bits.addInstruction("SQR", new SQR(dataStore));
        instructionSet16Bits.addInstruction("SQRAC", new SQRAC(dataStore));
        instructionSet16Bits.addInstruction("SRAC", new SRAC(dataStore));
        instructionSet16Bits.addInstruction("SSTEP", new SSTEP(dataStore));
        instructionSet16Bits.addInstruction("STDW", new STDW(dataStore));
        instructionSet16Bits.addInstruction("STW", new STW(dataStore));
        instructionSet16Bits.addInstruction("STWLO", new STWLO(dataStore));
        instructionSet16Bits.addInstruction("SUB", new SUB(dataStore));
        instructionSet16Bits.addInstruction("SUBAB", new SUBAB(dataStore));
        instructionSet16Bits.addInstruction("SUBB", new SUBB(dataStore));
        instructionSet16Bits.addInstruction("SUBBFW", new SUBBFW(dataStore));
        instructionSet16Bits.addInstruction("SUBBLS", new SUBBLS(dataStore));
        instructionSet16Bits.addInstruction("SUBBLW", new SUBBLW(dataStore));
        instructionSet16Bits.addInstruction("SUBBR", new SUBBR(dataStore));
        instructionSet16Bits.addInstruction("SUBBRLS", new SUBBRLS(dataStore));
        instructionSet16Bits.addInstruction("SUBBWF", new SUBBWF(dataStore));
        instructionSet16Bits.addInstruction("SUBFW", new SUBFW(dataStore));
        instructionSet16Bits.addInstruction("SUBLS", new SUBLS(dataStore));
        instructionSet16Bits.addInstruction("SUBLW", new SUBLW(dataStore));
        instructionSet16Bits.addInstruction("SUBR", new SUBR(dataStore));
        instructionSet16Bits.addInstruction("SUBRLS", new SUBRLS(dataStore));
        instructionSet16Bits.addInstruction("SUBWF", new SUBWF(dataStore));
        instructionSet16Bits.addInstruction("SWAP", new SWAP(dataStore));
        
        instructionSet16Bits.addInstruction("TBLRDH", new TBLRDH(dataStore));
        instructionSet16Bits.addInstruction("TBLRDL", new TBLRDL(dataStore));
        instructionSet16Bits.addInstruction("TBLWTH", new TBLWTH(dataStore));
        instructionSet16Bits.addInstruction("TBLWTL", new TBLWTL(dataStore));
        
        instructionSet16Bits.addInstruction("ULNK", new ULNK(dataStore));
        instructionSet16Bits.addInstruction("URUN", new URUN(dataStore));
        
        instructionSet16Bits.addInstruction("XOR", new XOR(dataStore));
        instructionSet16Bits.addInstruction("XORLS", new XORLS(dataStore));
        instructionSet16Bits.addInstruction("XORLW", new XORLW(dataStore));
        instructionSet16Bits.addInstruction("XORWF", new XORWF(dataStore));
        instructionSet16Bits.addInstruction("ZE", new ZE(dataStore));

        
        // Registered under "INVALID" so executeInstruction can fall back to it for unknown opcodes
        // and for disAsmInstructionINVALID.
        instructionSet16Bits.addInstruction("INVALID", new InstructionINVALID(dataStore));
        
        initInvalidInstruction();
        initNOPInstruction();
    }



    @Override
	protected void createInstructionSet() {

	}



    /// <summary>
	/// Decodes the instruction words at the current PC. Returns the invalid
	/// instruction when the words cannot be decoded.
    /// </summary>
    /// <returns>disAsmInstruction</returns>

	public DisAsm.Instruction lookupInstruction(long word1, long word2)
	{
       try {
          // Decodes with the current PC; a null result and a decode exception both yield the
          // shared INVALID entry, so callers get an entry in either case.
          disAsmInstruction = disAsm.Disassemble(word1,word2,getPC(),DisAsm.OPTIONS.DECODE_ONLY,null);
          if (disAsmInstruction == null) {
                disAsmInstruction = disAsmInstructionINVALID;
          }
       } catch (InvalidInstructionException ex) {
            disAsmInstruction = disAsmInstructionINVALID;
      }

       return disAsmInstruction;
	}



    /**
     * Prints the opcode, cycle count and operand map to standard output.
     */
    private void instructionDiagnostic(DisAsm.Instruction disAsmInstruction) {

        StringBuilder operands = new StringBuilder(100);

        Map<String, Integer> opmap = disAsmInstruction.operands;
        for (Map.Entry<String, Integer> opentry : opmap.entrySet()) {

                operands.append(" ").append(opentry.getKey()).append("=");

                operands.append(opentry.getValue());
       }

        System.out.println("OPCODE: "+disAsmInstruction.opcode+"  CYCLE: "+String.valueOf(curCycle)+operands.toString());

     }



    /**
	* Looks up the implementation of the decoded opcode, falling back to the
	* invalid instruction, and executes it.
	*/
	private void executeInstruction(DisAsm.Instruction disAsmInstruction) {
		m_pCurrentOpcode = instructionSet16Bits.getInstruction(disAsmInstruction.opcode);
        if (m_pCurrentOpcode==null) m_pCurrentOpcode = instructionSet16Bits.getInstruction(disAsmInstructionINVALID.opcode);

		// Handlers are shared per mnemonic, so encoding, PC and trap state are set again before
		// each execution.
		m_pCurrentOpcode.setEncoding(m_ulCurrentEncoding[0], m_ulCurrentEncoding[1]);
		m_pCurrentOpcode.setPCLoc(m_ulCurrentOpcodePC);
		m_pCurrentOpcode.ResetTrapError();
		m_pCurrentOpcode.execute(disAsmInstruction);
	}



	/**
	 * Also resets the pending NOP count and deferred trace status along with the operand fields.
	 */
	void ClearTraceEntry()
	{
		m_pTraceEntry.CycleCount   = 0;
		m_pTraceEntry.dmDstAddr    = 0;
		m_pTraceEntry.dmDstData    = 0;
		m_pTraceEntry.dmSrcAddr    = 0;
		m_pTraceEntry.dmSrcData    = 0;
		m_pTraceEntry.dmSrcYAddr   = 0;
		m_pTraceEntry.dmSrcYData   = 0;
		m_pTraceEntry.pmAddress    = 0;
		m_pTraceEntry.pmData       = 0;
		m_I4KNextTraceStatus       = 0;
		m_I4KTraceStatus           = 0;
		m_NextTraceDstData         = 0;
		m_NextTraceDstAddr         = 0;
		m_NOPcount                 = 0;

	}


	/**
	 * Runs at the start of each singleStep, so every step begins with a clean entry stamped with
	 * its starting cycle.
	 */
	void FillTraceTimeEntry()
	{
		ClearTraceEntry();

		m_pTraceEntry.CycleCount = this.getSimulationCycle();
	}





public Latches getLatches() {
    return latches;
}

}
