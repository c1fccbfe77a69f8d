/*
 * Builds the PIC32 instruction objects and looks them up. fillInstructionSet calls init to create
 * the maps, then makes one object per name through the base class and stores it by name.
 * getInstruction(name) finds that object, retrying without a 32 or 16 when the exact name is
 * absent. getInstruction(word1, word2, pc) decodes a fetched word with the disassembler, caches
 * the result per word in one of two maps chosen by the PC's low bit, then looks up and initializes
 * the object for the decoded name, or falls back to the invalid instruction.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.disasm.InvalidInstructionException;
import com.microchip.mplab.mdbcore.simulator.Instruction;
import com.microchip.mplab.mdbcore.simulator.InstructionDefault;
import com.microchip.mplab.mdbcore.simulator.InstructionSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.HashMap;
import java.util.Map;

public class pic32InstructionSet extends InstructionSet
{

    public pic32InstructionSet(SimulatorDataStore DS)
    {
        super(DS);
    }


    @Override
    public String getInstructionPackageName()
    {
        // Names the package that holds the instruction classes such as ADD and ABSQ_S_PH.
        return "com.microchip.mplab.mdbcore.simulator.pic32.instructions";
    }


    /**
     * One shared instruction object per name. init creates this map, so any lookup before init
     * hits a null map.
     */
    Map<String, Instruction> instructions;
    /**
     * A single descriptor reused by every decode, so each call overwrites the previous
     * description.
     */
    SimulatorDataStore.InstDesc instDesc;

    public void init()
    {
        // init replaces every map, so calling it again also empties both decode caches.
        instructions = new HashMap<String, Instruction>();
        instDesc = dataStore.new InstDesc();
        this.hmMIPS32opcode2inst = new HashMap<Long, DisAsm.Instruction>();
        this.hpMIPS16opcode2inst = new HashMap<Long, DisAsm.Instruction>();

    }

    public void addInstruction(String name, Instruction instruction)
    {
        // A repeated name replaces the earlier entry.
        instructions.put(name, instruction);
    }

    public Instruction getInstruction(String name)
    {
        Instruction inst = instructions.get(name);
        // When the exact name is absent, every "32" is removed and the lookup is retried, so a
        // missing ADDU32 would resolve to ADDU.
        if (inst == null && name.endsWith("32")) {
            name = name.replace("32", "");
            inst = instructions.get(name);
        }
        // This runs after the 32 retry on the possibly changed name: AND16 is found directly,
        // while a missing ADDIU16 would resolve to ADDIU.
        if (inst == null && name.endsWith("16")) {
            name = name.replace("16", "");
            inst = instructions.get(name);
        }
        return inst;
    }

    public void clear()
    {
        // Empties only the name map; the decode caches keep their entries.
        instructions.clear();
    }

    public void fillInstructionSet(SimulatorDataStore ds)
    {
        // Names use dotted spelling, and createInstruction turns the dots into underscores to pick
        // the class. A name listed twice replaces its first map entry.
        String[] instructionNames = {
            "ABSQ_S.PH",
            "ABSQ_S.QB",
            "ABSQ_S.W",
            "ADD",
            "ADDI",
            "ADDIU",
            "ADDIU8",
            "ADDIUPC",
            "ADDIUR1SP",
            "ADDIUR2",
            "ADDIUS5",
            "ADDIUSP",
            "ADDQ.PH",
            "ADDQ_S.PH",
            "ADDQ.W",
            "ADDQ_S.W",
            "ADDSC",
            "ADDU",
            "ADDU.PH",
            "ADDU_S.PH",
            "ADDU.QB",
            "ADDU_S.QB",
            "ADDU16",
            "ADDWC",
            "ADJSP",
            "AND",
            "AND16",
            "ANDI",
            "ANDI16",
            "B",
            "BEQ",
            "BEQ32",
            "BEQL",
            "BEQZ",
            "BEQZ16",
            "BEQZC",
            "BEQZL",
            "BGEZ",
            "BGEZAL",
            "BGEZALS",
            "BGEZALL",
            "BGEZL",
            "BGTZ",
            "BGTZL",
            "BLEZ",
            "BLEZL",
            "BLTZ",
            "BLTZAL",
            "BLTZALL",
            "BLTZL",
            "BNE",
            "BNEL",
            "BNEZ",
            "BREAK",
            "BSHFL",
            "BTEQZ",
            "BTNEZ",
            "CACHE",
            "CFC1",
            "CLO",
            "CLOOrZ",
            "CLZ",
            "CMP",
            "CMP.EQ.PH",
            "CMP.LT.PH",
            "CMP.LE.PH",
            "CMPU.EQ.QB",
            "CMPU.LT.QB",
            "CMPU.LE.QB",
            "CMPI",
            "DERET",
            "DI",
            "DIV",
            "DIVU",
            "EI",
            "ERET",
            "EXT",
            "INS",
            "InstructionINVALID",
            "J",
            "JAL",
            "JALS",
            "JALR",
            "JALR16",
            "JALRS16",
            "JALR.HB",
            "JALRC",
            "JALX",
            "JR",
            "JR.HB",
            "JRC",
            "LB",
            "LBU",
            "LBU16",
            "LH",
            "LHU",
            "LHU16",
            "LI",
            "LI16",
            "LL",
            "LUI",
            "LUI32",
            "LW",
            "LW16",
            "LW32",
            "LWGP",
            "LWL",
            "LWM16",
            "LWM32",
            "LWP",
            "LWPC",
            "LWR",
            "LWSP",
            "MADD",
            "MADDU",
            "MFC0",
            "MFHI",
            "MFHI16",
            "MFLO",
            "MFLO16",
            "MODSUB",
            "MOVE32R",
            "MOVE16",
            "MOVER32",
            "MOVEP",
            "MOVN",
            "MOVZ",
            "MSUB",
            "MSUBU",
            "MTC0",
            "MTHI",
            "MTLO",
            "MUL",
            "MULT",
            "MULTU",
            "MULQ_RS.PH",
            "MULQ_S.PH",
            "MULQ_RS.W",
            "MULQ_S.W",
            "MULSA.W.PH",
            "MULSAQ_S.W.PH",
            "MULEQ_S.W.PHL",
            "MULEQ_S.W.PHR",
            "MULEU_S.PH.QBL",
            "MULEU_S.PH.QBR",
            "NEG",
            "NOP",
            "NOR",
            "NOT",
            "NOT16",
            "OR",
            "OR16",
            "ORI",
            "PAUSE",
            "PREF",
            "PREFX",
            "PRECRQ_PH.W",
            "PRECRQ_PH.W",
            "PRECRQU_S_QB.PH",
            "RADDU_W.QB",
            "PRECR.QB.PH",
            "PRECR_SRA.PH.W",
            "PRECR_SRA_R.PH.W",
            "PRECRQ.PH.W",
            "PRECRQ_RS.PH.W",
            "PRECRQU_S.QB.PH",
            "RDDSP",
            "RDHWR",
            "RDPGPR",
            "RESTORE",
            "ROTR",
            "ROTRV",
            "SAVE",
            "SB",
            "SB16",
            "SB32",
            "SC",
            "SDBBP",
            "SEB",
            "SEH",
            "SH",
            "SH16",
            "SH32",
            "SHLLV.QB",
            "SHLLV.PH",
            "SHLLV_S.PH",
            "SHLLV_S.W",
            "SHRA.PH",
            "SHRA_R.PH",
            "SHRA.QB",
            "SHRA_R.QB",
            "SHRA_R.W",
            "SHRAV.PH",
            "SHRAV_R.PH",
            "SHRAV.QB",
            "SHRAV_R.QB",
            "SHRAV_R.W",
            "SHRL.PH",
            "SHRL.QB",
            "SHRLV.PH",
            "SHRLV.QB",
            "SLL",
            "SLL16",
            "SLL32",
            "SLLV",
            "SLT",
            "SLTI",
            "SLTIU",
            "SLTU",
            "SRA",
            "SRAV",
            "SRL",
            "SRL16",
            "SRL32",
            "SRLV",
            "SUB",
            "SUBQ.PH",
            "SUBQ_S.PH",
            "SUBQ_S.W",
            "SUBQH.PH",
            "SUBQH_R.PH",
            "SUBQH.W",
            "SUBQH_R.W",
            "SUBU",
            "SUBU.QB",
            "SUBU_S.QB",
            "SUBU.PH",
            "SUBU_S.PH",
            "SUBUH.QB",
            "SUBUH_R.QB",
            "SW",
            "SW16",
            "SW32",
            "SWL",
            "SWM16",
            "SWM32",
            "SWP",
            "SWR",
            "SWRASP",
            "SWSP",
            "SWSP16",
            "SYNC",
            "SYNCI",
            "SYSCALL",
            "TEQ",
            "TEQI",
            "TGE",
            "TGEI",
            "TGEIU",
            "TGEU",
            "TLBP",
            "TLBR",
            "TLBWI",
            "TLBWR",
            "TLT",
            "TLTI",
            "TLTIU",
            "TLTU",
            "TNE",
            "TNEI",
            "WAIT",
            "WRDSP",
            "WRPGPR",
            "WSBH",
            "XOR",
            "XORI",
            "ZEB",
            "ZEH"
        };

        // init must run first, because it creates the map that addInstruction fills.
        init();

        initInvalidInstruction();
        
        // Each object is stored under its dotted spelling, not under the underscore class name.
        for (int index = 0; index < instructionNames.length; index++) {
            Instruction instr = createInstruction(instructionNames[index]);
            addInstruction(instructionNames[index], instr);
        }
    }

    Instruction createInstruction(String name)
    {
        // Dots become underscores to match a Java class name, so CMP.EQ.PH becomes CMP_EQ_PH.
        name = name.replace(".", "_");
        DisAsm.Instruction disAsmInst = new DisAsm.Instruction();
        disAsmInst.opcode = name;
        // Only the opcode, increment and instruction text are filled. The increment is fixed at 4
        // for every name, including forms such as ADDU16.
        disAsmInst.inc = 4;
        disAsmInst.instruction = name;

        SimulatorDataStore.InstDesc instDesc = dataStore.new InstDesc(disAsmInst);
        Instruction instruction = super.getInstructionInstance(instDesc);
        String instrname = instruction.getClass().getSimpleName();
        // When the created class name differs from the requested name, the name is printed with no
        // newline and the object is still returned.
        if (!name.contentEquals(instrname)) {
            System.out.print(name);
        }
        return instruction;
    }

    Instruction getmicromipsInstruction(long instructionWord)
    {
        int op = (int) instructionWord;
        InstructionDefault instruction = null;
        // Keeps the top six bits of the low halfword, so 0xC8A3 gives 0xC800.
        int majorcode = op&0xFC00;
        
        switch (majorcode) {
        // Only major code 0xC800 maps to an object, SWSP; every other code leaves null.
        case 0xC800:
            instruction = (InstructionDefault) getInstruction("SWSP");
        default:
        }

        return instruction;
    }
    /**
     * Hit and miss counters for each decode mode; they are only incremented here.
     */
    long count_hit_Mips32 = 0;
    long count_missed_Mips32 = 0;
    long count_hit_Mips16 = 0;
    long count_missed_Mips16 = 0;
    /**
     * Decode caches keyed by the first instruction word alone; the second word is not part of the
     * key.
     */
    HashMap<Long,DisAsm.Instruction> hmMIPS32opcode2inst;
    HashMap<Long,DisAsm.Instruction> hpMIPS16opcode2inst;


    @Override
    public Instruction getInstruction(long instructionWord1, long instructionWord2, long pc)
    {
        try {
            // Bit 0 of the PC selects the cache: pc 0x1000 uses the MIPS32 map and pc 0x1001 uses
            // the 16-bit map.
            if ((pc&0x1)==0) {  //MIPS32 mode
                if (hmMIPS32opcode2inst.containsKey(instructionWord1)) {    // cache hit
                    inst = hmMIPS32opcode2inst.get(instructionWord1);
                    count_hit_Mips32++;
                } else {
                    // cache miss. use the disassembler to get  the instruction.
                    // save disassembly result for use in future.
                    inst = null;
                    // The result is cached on the first decode, so each distinct word reaches the
                    // disassembler once per map. If the disassembler throws, nothing is stored and
                    // the word is decoded again next time.
                    inst = disassembler.Disassemble(instructionWord1, instructionWord2, pc, DisAsm.OPTIONS.REGISTERS_ONLY,inst);
                    hmMIPS32opcode2inst.put(instructionWord1, inst);
                    count_missed_Mips32++;
                }
            } else {    // MIPS16 mode
                long mips16op = instructionWord1;
                InstructionDefault instruction= (InstructionDefault) getmicromipsInstruction(instructionWord1);
                if (hpMIPS16opcode2inst.containsKey(mips16op)) {    // cache hit
                    inst = hpMIPS16opcode2inst.get(mips16op);
                    count_hit_Mips16++;
                } else {
                    // cache miss. use the disassembler to get  the instruction.
                    // save disassembly result for use in future.
                    inst = null;
                    inst = disassembler.Disassemble(instructionWord1, instructionWord2, pc, DisAsm.OPTIONS.REGISTERS_ONLY,inst);
                    hpMIPS16opcode2inst.put(mips16op, inst);
                    count_missed_Mips16++;
                }
            }
            // The shared descriptor is refilled from the decoded instruction, and its name selects
            // the object.
            instDesc.init(inst);
            String name = instDesc.getName();
            InstructionDefault instruction = (InstructionDefault) this.getInstruction(name);
            if (instruction != null) {
                // The same object is re-initialized on every decode with this name, so its state
                // reflects the latest word.
                instruction.init(instDesc);
            } else {
                instruction = (InstructionDefault) instINVALID;
            }
            return instruction;
        } catch (InvalidInstructionException e1) {
            return instINVALID;
        } catch (Exception e2) {
            return instINVALID;
        }
    }


}
