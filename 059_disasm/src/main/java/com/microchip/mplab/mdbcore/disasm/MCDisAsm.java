/*
 * Front end registered as a DisAsm service through the NetBeans Lookup ServiceProvider annotation.
 * Every DisAsm method forwards to a single BaseStrategy, which Engage picks from the family and
 * subfamily of the given Assembly's device. Engage must run first and Dismiss clears the strategy,
 * so a forwarding call made while it is null throws NullPointerException. A family or subfamily
 * value with no case leaves the strategy as it was.
 */
package com.microchip.mplab.mdbcore.disasm;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = DisAsm.class)
public class MCDisAsm implements DisAsm, Party {

    /**
     * Bank 0 is passed as the code bank, so bank-aware strategies add no bank offset to file
     * register operands.
     */
    public Instruction Disassemble(long word1, long word2, long pc, OPTIONS options, Instruction instr)
        throws InvalidInstructionException
    {

        return strategy.Disassemble(word1,word2,pc, 0, options, instr);
    }
    public Instruction Disassemble(long word1, long word2, long pc,long active_bank,OPTIONS options, Instruction instr)
            throws InvalidInstructionException
    {

        return strategy.Disassemble(word1,word2,pc, active_bank, options, instr);
    }
    public Instruction Disassemble(long pc, OPTIONS options, Instruction instr)
            throws InvalidInstructionException
    {
        return strategy.Disassemble(pc,options, instr);
    }
    public long[] Assemble(String mnemonic)
        throws InvalidInstructionException
    {
        return strategy.Assemble(mnemonic);
    }
    public boolean IsCall(long outcode,long pc, Instruction instr)
    {
        return strategy.IsCall(outcode,pc, instr);
    }
    public boolean IsCall(long pc,Instruction instr)
    {
        return strategy.IsCall(pc,instr);
    }
    public long GetTargetAddress(long pc)
    {
        return strategy.GetTargetAddress(pc);
    }
    public long GetTargetAddress(long pc, long opcode)
    {
        return strategy.GetTargetAddress(pc, opcode);
    }
    /**
     * Reads the family once and switches on it. Under Midrange, PIC32 and Baseline, only the
     * listed subfamilies assign a strategy; the dsPIC group falls back to dsPICStrategy for any
     * other subfamily, and PIC18 does not consult the subfamily at all.
     */
    public void Engage(Assembly assy)
        throws PartyException
    {
        deviceFamily = assy.GetDevice().getFamily();
        switch(deviceFamily)
        {
            case Midrange:
            {
                switch (assy.GetDevice().getSubFamily()) {
                    case Midrange:
                        strategy = new MidrangeStrategy(assy);
                        break;
                    case MidrangeEnh:
                        strategy = new MidrangeEnhStrategy(assy);
                        break;
                }
                break;
            }
            case PIC32:
            {
                switch (assy.GetDevice().getSubFamily()) {
                    case PIC32:
                        strategy = new PIC32Strategy(assy);
                        break;
                    case PIC32MZ:
                    case MEC:
                        strategy = new PIC32MStrategy(assy);
                        break;
                }
                break;
            }
            // PIC24 and both dsPIC families share this branch; only two of their subfamilies get
            // dsPICLStrategy.
            case PIC24:
            case DSPIC30:
            case DSPIC33:
            {
                switch (assy.GetDevice().getSubFamily()) {
                    case DSPIC33LIGHT:
                    case PIC24EP:
                        strategy = new dsPICLStrategy(assy);
                        break;
                    default:
                        strategy = new dsPICStrategy(assy);
                        break;
                }
                break;
            }
            case Baseline:
            {
                switch (assy.GetDevice().getSubFamily()) {
                    case Baseline:
                        strategy = new BaselineStrategy(assy);
                        break;
                    case BaselineEnh:
                        // Two device names, compared ignoring case, get the quasi-enhanced
                        // strategy, whose MOVLB decoding records the bank; every other BaselineEnh
                        // device uses BaselineEnhStrategy.
                        if(assy.GetDeviceName().equalsIgnoreCase("PIC12F529T39A") ||
                                assy.GetDeviceName().equalsIgnoreCase("PIC12F529T48A") )
                        {
                            strategy = new BaselineQuasiEnhStrategy(assy);
                        }
                        else {
                            strategy = new BaselineEnhStrategy(assy);
                        }
                        break;
                }
                break;
            }
            case PIC18:
            {
                strategy = new PIC18Strategy(assy);
                break;
            }
            // Unlisted families keep the current strategy, which is null after construction or
            // after Dismiss.
            default:
                break;
        }
    }
    public void Dismiss() {
        strategy = null;
    }

    /**
     * Null until Engage assigns it; every forwarding method dereferences it without a check.
     */
    private BaseStrategy strategy = null;
    private FamilyDefinitions.Family deviceFamily;

}
