package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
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
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CP;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CP0;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPB;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPBLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPF0;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPFB;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPWSEQ;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPWSGT;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPWSLT;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPWSNE;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DAW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DEC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DEC2;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DECF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DECF2;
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
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.INC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.INC2;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.INCF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.INCF2;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.IOR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.IORLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.IORLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.IORWF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ITCH;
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

/**
 * Processor model for the 16-bit family. It owns the mnemonic-to-handler table built in
 * initInstructionSet.
 */
public class Processor16Bits extends ProcessorDefault {

    /**
     * Device variants this processor can model. The E variants (ID_24Exxxx, ID_33Exxxx) are
     * excluded by the assertion in initInstructionSet, so this table is built only for the other
     * variants.
     */
    protected enum VARIANTID {
        ID_Reserved, 
        ID_24HJxxxx, 
        ID_24xxKxx, 
        ID_24Fxxxx, 
        ID_30Fxxxx, 
        ID_33FSMPS, 
        ID_33xxKxx, 
        ID_33Fxxxx, 
        ID_24Exxxx,
        ID_33Exxxx
    }

    /**
     * Stays null until initInstructionSet runs. Each later call replaces it with a new table and
     * new handler objects, so earlier references to the table or its handlers are no longer the
     * ones in use.
     */
    protected InstructionSet16Bits instructionSet16Bits = null;

    /**
     * Builds the 16-bit instruction set by registering each instruction handler
     * under its mnemonic, then sets up the invalid and NOP handlers.
     */
    void initInstructionSet() {
        // This check runs only when Java assertions are enabled. Otherwise an E variant gets past
        // here and receives this instruction table without any error.
        assert (GetVariant() != VARIANTID.ID_24Exxxx && GetVariant() != VARIANTID.ID_33Exxxx);
        // The table is created and init() is called before any addInstruction call, so the
        // registrations below go into an initialised table.
        instructionSet16Bits = new InstructionSet16Bits();
        instructionSet16Bits.init();
        
        // Every handler is built with the same dataStore, so dataStore must already be set when
        // this method runs. The string is the lookup key, and nothing in this method checks it
        // against the handler class, so a mistyped key is registered as written.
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
        // NOP is registered here, before initNOPInstruction runs at the end of the method.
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

        
        // INVALID is registered as an ordinary mnemonic, after all real instructions, and before
        // the two setup calls that follow.
        instructionSet16Bits.addInstruction("INVALID", new InstructionINVALID(dataStore));
        
        // These two setup steps come last, so they run only after every mnemonic, including
        // INVALID and NOP, has been added to the table. If they are moved above the registrations,
        // they run against a partly filled table.
        initInvalidInstruction();
        initNOPInstruction();
    }
}
