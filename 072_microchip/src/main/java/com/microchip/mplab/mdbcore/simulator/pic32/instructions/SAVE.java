/*
 * Simulates the SAVE instruction, which pushes selected core registers onto the stack and then
 * lowers the stack pointer (register 29) by the frame size. execute decodes the operand fields
 * once through FetchInit, then chooses the 16-bit path (execute_save) or the extended path
 * (execute_saveExtended) by the instruction's PC increment. The extended path calls three helpers
 * in a fixed order, each storing words relative to the original stack pointer. Only after all
 * stores is register 29 rewritten, so every store uses the old pointer value.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SAVE extends InstructionMIPS32 {
    
    long ra;        /* if 1 store ra on stack */
    long s0;        /* if 1 store s0 on stack */
    long s1;        /* if 1 store s1 on stack */
    int  xsregs;    /* number of s2-s8 registers saved on stack */
    int  aregs;     /* encoding of a0-a3 argument/static registers stored on stack */
    long framesize; /* frame size in units of 8 bytes */  

    
    public SAVE(SimulatorDataStore.InstDesc instDesc){ super(instDesc);}
    
    /**
     * Reads the operand fields into the fields above. The ra, s0 and s1 flags are compared with 1
     * and framesize is scaled by 8 when the instruction runs.
     */
    protected void FetchInit(long instWord){
        ra = getOperand(InstrutionField.ra);
        s0 = getOperand(InstrutionField.s0);
        s1 = getOperand(InstrutionField.s1);
        framesize = getOperand(InstrutionField.framesize);
        // xsregs and aregs are read only for the 4-byte form; the 2-byte path in execute_save
        // never looks at them, so they can stay at their previous or default values there.
        if(getPCIncrement() == 4){ // extended encoding only
            xsregs = getOperand(InstrutionField.xsregs);
            aregs = getOperand(InstrutionField.aregs);
        }
    }/*FetchInit*/
	
    protected boolean LoadAluOrMDU(){
	return true;
    }
    
    /**
     * Stores argument registers a0 upward from the unchanged stack pointer: a0 at sp, a1 at sp+4,
     * a2 at sp+8 and a3 at sp+12. These words lie at or above the old sp, in the caller's area,
     * not inside the new frame.
     */
    void execute_saveExtended_args(long sp){
        int args = 0;
        long currentSP = sp;
                
        // Maps aregs to how many argument registers to store. For example, 0x06 gives 1 (a0 only)
        // and 0x0E gives 4. The value 0x0F, or any value not listed, leaves args at 0, so nothing
        // is stored.
        switch(aregs){
            case 0x00:
            case 0x01:
            case 0x02:
            case 0x03:
            case 0x0B:
                args=0;
                break;
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x07:
                args=1;
                break;
            case 0x08:
            case 0x09:
            case 0x0A:
                args=2;
                break;
            case 0x0C:
            case 0x0D:
                args=3;
                break;
            case 0x0E:
                args=4;
                break;
        }
        
        // The tests are cumulative: args = 3 stores a0, a1 and a2, and never a3.
        if(args > 0){
            long regValue = m_processor.readCoreReg(4); // read a0
            m_processor.storeRamWord(currentSP, regValue);
        }        
        if(args > 1){
            long regValue = m_processor.readCoreReg(5); // read a1
            m_processor.storeRamWord(currentSP + 4, regValue);
        }
        if(args > 2){
            long regValue = m_processor.readCoreReg(6); // read a2
            m_processor.storeRamWord(currentSP + 8, regValue);
        }
        if(args > 3){
            long regValue = m_processor.readCoreReg(7); // read a3
            m_processor.storeRamWord(currentSP + 12, regValue);            
        }
    }/*execute_saveExtended_args*/
    
    /**
     * Stores a3, a2, a1, a0 in that order, each 4 bytes below the previous one, starting just
     * below sp. It returns the lowest address written, or sp unchanged if nothing was stored.
     */
    long execute_saveExtended_staticRegister(long sp){
        int astatic = 0;

        long currentSP = sp;
        
        // The same aregs value is read with a second table. For example, 0x0B gives 4 static
        // registers and, in the args table, 0 arguments, while 0x09 gives 1 static register here
        // and 2 arguments there.
        switch(aregs){
            case 0x00:
            case 0x04:
            case 0x08:
            case 0x0C:
            case 0x0E:
                astatic=0;
                break;
            case 0x01:
            case 0x05:
            case 0x09:
            case 0x0D:
                astatic=1;
                break;
            case 0x02:
            case 0x06:
            case 0x0A:
                astatic=2;
                break;
            case 0x03:
            case 0x07:
                astatic=3;
                break;
            case 0x0B:
                astatic=4;
                break;
        }

        // With astatic = 2 and sp = 0x100, a3 goes to 0xFC and a2 to 0xF8, and 0xF8 is returned.
        if(astatic > 0){
            currentSP -= 4;
            long regValue = m_processor.readCoreReg(7); // read a3
            m_processor.storeRamWord(currentSP, regValue);
        }        
        if(astatic > 1){
            currentSP -= 4;
            long regValue = m_processor.readCoreReg(6); // read a2
            m_processor.storeRamWord(currentSP, regValue);
        }
        if(astatic > 2){
            currentSP -= 4;
            long regValue = m_processor.readCoreReg(5); // read a1
            m_processor.storeRamWord(currentSP, regValue);
        }
        if(astatic > 3){
            currentSP -= 4;
            long regValue = m_processor.readCoreReg(4); // read a0
            m_processor.storeRamWord(currentSP, regValue);            
        }
        
        return currentSP;
    }/*execute_saveExtended_staticRegister*/    
    
    /**
     * Pushes ra, then s8 down to s2 (as many as xsregs selects), then s1 and s0, each 4 bytes
     * below the last. It returns the address of the last word stored. The cumulative xsregs tests
     * mean xsregs = 2 stores s3 then s2, and values of 7 or more store all seven.
     */
    long execute_saveExtended_xsregs(long sp){
        long currentSP = sp;
                
        // Example: ra = 1, xsregs = 2, s1 = 0, s0 = 1 and sp = 0x200 put ra at 0x1FC, s3 at 0x1F8,
        // s2 at 0x1F4 and s0 at 0x1F0, and the method returns 0x1F0.
        if(ra == 1){
            currentSP -= 4;
            long regValue = m_processor.readCoreReg(31); // read ra
            m_processor.storeRamWord(currentSP, regValue);
        }
        if(xsregs > 6){
            currentSP -= 4;
            long regValue = m_processor.readCoreReg(30); // read s8
            m_processor.storeRamWord(currentSP, regValue);
        }
        if(xsregs > 5){
            currentSP -= 4;
            long regValue = m_processor.readCoreReg(23); // read s7
            m_processor.storeRamWord(currentSP, regValue);
        }        
        if(xsregs > 4){
            currentSP -= 4;
            long regValue = m_processor.readCoreReg(22); // read s6
            m_processor.storeRamWord(currentSP, regValue);
        }
        if(xsregs > 3){
            currentSP -= 4;
            long regValue = m_processor.readCoreReg(21); // read s5
            m_processor.storeRamWord(currentSP, regValue);
        }
        if(xsregs > 2){
            currentSP -= 4;
            long regValue = m_processor.readCoreReg(20); // read s4
            m_processor.storeRamWord(currentSP, regValue);
        }
        if(xsregs > 1){
            currentSP -= 4;
            long regValue = m_processor.readCoreReg(19); // read s3
            m_processor.storeRamWord(currentSP, regValue);
        }
        if(xsregs > 0){
            currentSP -= 4;
            long regValue = m_processor.readCoreReg(18); // read s2
            m_processor.storeRamWord(currentSP, regValue);
        }        
        if(s1 == 1){
            currentSP -= 4;
            long regValue = m_processor.readCoreReg(17); // read s1
            m_processor.storeRamWord(currentSP, regValue);
        }
        if(s0 == 1){
            currentSP -= 4;
            long regValue = m_processor.readCoreReg(16); // read s0
            m_processor.storeRamWord(currentSP, regValue);            
        }
        
        return currentSP;
    }/*execute_saveExtended_xsregs*/
    
    /**
     * Entry point for one simulated execution of the instruction.
     */
    @Override
    public void execute(long instWord) {
        // The decoded flag makes FetchInit run only on the first execution, so later runs reuse
        // the operand fields already decoded.
        if(!decoded)
        {
            FetchInit(instWord);
            decoded=true;
        }
        // A PC increment of 2 marks the 16-bit encoding. Any other value takes the extended path.
        if( getPCIncrement() == 2 ){
            execute_save(instWord);       
        }
        else {
            execute_saveExtended(instWord);
        }
    }/*execute*/    

    /**
     * Pushes ra, s1 and s0 (those whose flag is 1) downward from sp, then sets sp to the new frame
     * base. The running currentSP is only used for the stores and is overwritten before register
     * 29 is written.
     */
    void execute_save(long instWord){
        
        long sp = m_processor.readCoreReg(29); // sp
        long currentSP = sp;
         
        // Example: with ra and s0 set and sp = 0x400, ra goes to 0x3FC and s0 to 0x3F8.
        if(ra == 1){
            currentSP -= 4;
            long regValue = m_processor.readCoreReg(31); // ra
            m_processor.storeRamWord(currentSP, regValue);
        }
        if(s1 == 1){
            currentSP -= 4;
            long regValue = m_processor.readCoreReg(17); // s1
            m_processor.storeRamWord(currentSP, regValue);
        }
        if(s0 == 1){
            currentSP -= 4;
            long regValue = m_processor.readCoreReg(16); // s0
            m_processor.storeRamWord(currentSP, regValue);
        }
        
        // update stack pointer
        if(framesize == 0){
            // A framesize of zero is taken as a 128-byte frame, not an empty one, so sp = 0x400
            // becomes 0x380.
            currentSP = sp - 128;
        }
        else{
            // framesize counts 8-byte units, so 5 lowers sp by 40 bytes (0x400 becomes 0x3D8).
            currentSP = sp - (framesize << 3);
        }
        
        // The stack pointer is written after all stores, so every store address comes from the
        // original sp.
        m_processor.writeCoreReg(29, currentSP ); // write stack pointer
        setCompleted(true);
        
    }/*execute_save*/

    /**
     * Runs the three helpers in order: arguments above sp, then ra and the s registers below sp,
     * then the static a-registers below those.
     */
    void execute_saveExtended(long instWord){
        
        long sp = m_processor.readCoreReg(29); // sp

        execute_saveExtended_args(sp);

        // The returned address is the bottom of the saved s registers. The static registers are
        // stored just beneath it, so this call must come before the next one.
        long currentSP = execute_saveExtended_xsregs(sp);
        
        // Unlike execute_save, this path has no zero case for framesize: a framesize of 0 leaves
        // sp unchanged.
        execute_saveExtended_staticRegister(currentSP);
        
        // update stack pointer
        currentSP = sp - ( framesize << 3 );
        // As in execute_save, sp changes only after every store has used the original value.
        m_processor.writeCoreReg(29, currentSP ); // write stack pointer
        
        setCompleted(true);        
    }/*execute_saveExtended*/    
    
    
}
