/*
 * Turns an enumerated mnemonic into a newly built instruction object for one simulated processor,
 * whose variant and data store are fixed when the factory is built. The constructor only records
 * the two values, and getInstruction checks them with assertions. It then switches on the mnemonic
 * and passes the same SimulatorDataStore to whichever class it constructs. Most mnemonics map to
 * either a class from the lightning subpackage or a shared class from the instructions package,
 * with no regard to variant. Only MULS, MULSU, MULSULS, MULU, MULULS and MULUS read the variant to
 * choose a _33 or _24 class. Nothing is cached, and a lookup that matches no branch returns null.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ADDAB;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ADDAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ADDCLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ADDCLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ADDLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ADDLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ANDLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ANDLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ASRK;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ASRW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BOOTSWP;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CLR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CLRAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CLRF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CLRWDT;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DAW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DISI;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DIVF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DIVSD;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DIVSW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DIVUD;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DIVUW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ED;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.EDAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.EXCH;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.FEX;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.IORLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.IORLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ITCH;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.InstructionINVALID;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.LAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.LSRK;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.LSRW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MOVF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MOVL;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MOVLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MOVSAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MOVWF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MPY;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MPYN;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MSC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.NEGAB;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.NOP;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.NOPR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.POP;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.PUSH;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.PWRSAV;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.RESET;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SCRATCH;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SETF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SETM;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SFTAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SFTACK;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SLK;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SQR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SQRAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SRAC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SSTEP;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.STDW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.STW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.STWLO;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBAB;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBBLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBBLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBBRLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SUBRLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.SWAP;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.URUN;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.XORLS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.XORLW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.ADDCWF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.ADDC_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.ADDWF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.ADD_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.ANDWF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.AND_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.ASRF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.ASR_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BCLRF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BCLR_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BC_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BGE_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BGTU_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BGT_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BLEU_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BLE_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BLT_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BNC_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BNN_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BNOV_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BNZ_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BN_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BOA_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BOB_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BOV_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BRAW_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BRA_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BREAK_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BSA_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BSB_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BSETF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BSET_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BSW_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BTGF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BTG_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BTSCF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BTSC_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BTSSF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BTSS_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BTSTF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BTSTSF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BTSTS_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BTSTW_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BTST_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.BZ_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.CALLWL_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.CALLW_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.CALL_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.COMF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.COM_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.CP0_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.CPBLS_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.CPB_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.CPF0_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.CPFB_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.CPF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.CPLS_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.CPWBEQ_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.CPWBGT_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.CPWBLT_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.CPWBNE_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.CP_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.DEC2_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.DECF2_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.DECF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.DEC_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.DOW_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.DO_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.FBCL_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.FF1L_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.FF1R_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.GOTOWL_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.GOTOW_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.GOTO_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.INC2_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.INCF2_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.INCF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.INC_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.IORWF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.IOR_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.LDDW_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.LDWLO_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.LDW_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.LNK_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.LSRF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.LSR_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.MOVPAGW_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.MOVPAG_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.MOV_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.MULSULS_lightning_24;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.MULSULS_lightning_33;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.MULSU_lightning_24;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.MULSU_lightning_33;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.MULS_lightning_24;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.MULS_lightning_33;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.MULULS_lightning_24;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.MULULS_lightning_33;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.MULUS_lightning_24;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.MULUS_lightning_33;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.MULU_lightning_24;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.MULU_lightning_33;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.MULWF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.NEGF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.NEG_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.RCALLW_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.RCALL_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.REPEATW_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.REPEAT_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.RETFIE_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.RETLW_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.RETURN_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.RLCF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.RLC_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.RLNCF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.RLNC_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.RRCF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.RRC_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.RRNCF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.RRNC_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.SE_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.SLF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.SL_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.SUBBFW_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.SUBBR_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.SUBBWF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.SUBB_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.SUBFW_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.SUBWF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.SUB_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.TBLRDH_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.TBLRDL_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.TBLWTH_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.TBLWTL_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.UFEX_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.ULNK_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.XORWF_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.XOR_lightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning.ZE_lightning;

/* Instantiate the right class, based on 
 *  the enumerated mnemonic and processor variant.
 *  */
class InstructionFactoryLightning {
    /**
     * Processor variant, read by the assertions in getInstruction and by the inner switches of the
     * multiply arms. In this class it is written only by the constructor, so it stays fixed for
     * the life of the factory. Only ID_33Exxxx and ID_24Exxxx lead to a non-null multiply
     * instruction. When assertions are enabled, any other value is rejected before the switch
     * runs.
     */
    private Processor16Bits.VARIANTID variant = null;
    /**
     * Handed unchanged to the constructor of every instruction this factory builds, so all
     * instructions obtained from one factory hold this one object. Like the variant, it is written
     * only by the constructor.
     */
    private SimulatorDataStore dataStore = null;
    
    /**
     * Records the variant and data store without checking them, so neither null nor an unsupported
     * variant is rejected here. Those checks run only inside getInstruction and only when
     * assertions are on, so a bad argument surfaces at the first lookup rather than at
     * construction. One factory serves one variant; a different variant needs another factory.
     */
    public InstructionFactoryLightning(Processor16Bits.VARIANTID variant, SimulatorDataStore dataStore){
	this.variant = variant;
	this.dataStore = dataStore;
    }
    /**
     * Returns a new instance on every call, even when the same mnemonic is asked for twice. For
     * example, two calls with ADD give two distinct ADD_lightning objects that both hold the same
     * dataStore. The result is null when the mnemonic has no arm, or when a multiply arm meets a
     * variant other than the two it names.
     */
    public Instruction30xxxx getInstruction (LightningInstructionMnemonic mnemonic) {
	// Assertions run only when the JVM enables them, for example with -ea; otherwise the three
	// checks here are skipped and the switch runs on whatever the constructor stored. In that case
	// a null variant goes unnoticed until a multiply arm switches on it. Switching on a null enum
	// throws NullPointerException.
	assert variant != null : "variant inside ProcessorLightning was null.";
	// Restricts the factory to the two variants that the multiply arms recognise. With assertions
	// off, another variant still yields normal objects for every mnemonic except the six multiply
	// ones. Those six then reach their break statements and the method returns null.
	assert variant == Processor16Bits.VARIANTID.ID_33Exxxx
		|| variant == Processor16Bits.VARIANTID.ID_24Exxxx
		: "Variant is not supported in the lightning.";
	// Checked after the variant checks, so when both fields are null the variant message is the
	// one reported. With assertions off, a null data store is passed on to the instruction
	// constructors without any check in this class.
	assert dataStore != null: "dataStore inside ProcessorLightning was null.";	
        // Case labels use the bare enum constant names, as Java requires when switching on an
        // enum. A null mnemonic makes this switch throw NullPointerException before any arm is
        // tried. Each arm returns immediately, so control passes beyond this switch only through
        // the breaks in the multiply arms or for a constant with no arm.
        switch(mnemonic) {
            // Every arm outside the multiply group has this shape: construct one class and pass
            // dataStore. The chosen class is the only difference between arms. ADD always gives
            // ADD_lightning, whichever variant the factory holds, because no arm outside the
            // multiply group reads variant.
            case ADD:       			return new ADD_lightning(dataStore);
            // ADDAB comes from the shared instructions package rather than the lightning
            // subpackage. Arms mix the two sources freely, so the class named here, together with
            // its import, decides which implementation a mnemonic gets. Both kinds are returned
            // through the common Instruction30xxxx type.
            case ADDAB:     			return new ADDAB(dataStore);
            case ADDAC:     			return new ADDAC(dataStore);
            case ADDC:      			return new ADDC_lightning(dataStore);
            case ADDCLS:    			return new ADDCLS(dataStore);
            case ADDCLW:    			return new ADDCLW(dataStore);
            case ADDCWF:    			return new ADDCWF_lightning(dataStore);
            case ADDLS:     			return new ADDLS(dataStore);
            case ADDLW:     			return new ADDLW(dataStore);
            case ADDWF:     			return new ADDWF_lightning(dataStore);
            case AND:       			return new AND_lightning(dataStore);
            case ANDLS:     			return new ANDLS(dataStore);
            case ANDLW:     			return new ANDLW(dataStore);
            case ANDWF:     			return new ANDWF_lightning(dataStore);
            case ASR:       			return new ASR_lightning(dataStore);
            case ASRF:        			return new ASRF_lightning(dataStore);
            case ASRK:      			return new ASRK(dataStore);
            case ASRW:      			return new ASRW(dataStore);
            // From BC down to BZ, every mnemonic maps to a lightning class except BOOTSWP, which
            // is built from the shared package.
            case BC:        			return new BC_lightning(dataStore);
            case BCLR:        			return new BCLR_lightning(dataStore);
            case BCLRF:     			return new BCLRF_lightning(dataStore);
            case BGE:        			return new BGE_lightning(dataStore);
            case BGT:        			return new BGT_lightning(dataStore);
            case BGTU:       			return new BGTU_lightning(dataStore);
            case BLE:        			return new BLE_lightning(dataStore);
            case BLEU:       			return new BLEU_lightning(dataStore);
            case BLT:        			return new BLT_lightning(dataStore);
            case BN:        			return new BN_lightning(dataStore);
            case BNC:      			return new BNC_lightning(dataStore);
            case BNN:      			return new BNN_lightning(dataStore);
            case BNOV:     			return new BNOV_lightning(dataStore);
            case BNZ:     			return new BNZ_lightning(dataStore);
            case BOA:						return new BOA_lightning(dataStore);
            case BOB:						return new BOB_lightning(dataStore);
            case BOOTSWP:				return new BOOTSWP(dataStore);
            case BOV:						return new BOV_lightning(dataStore);
            case BRA:						return new BRA_lightning(dataStore);
            case BRAW:						return new BRAW_lightning(dataStore);
            case BREAK:					return new BREAK_lightning(dataStore);
            case BSA:						return new BSA_lightning(dataStore);
            case BSB:						return new BSB_lightning(dataStore);
            case BSET:					return new BSET_lightning(dataStore);
            case BSETF:					return new BSETF_lightning(dataStore);
            case BSW:						return new BSW_lightning(dataStore);			
            case BTG:						return new BTG_lightning(dataStore);
            case BTGF:					return new BTGF_lightning(dataStore);
            case BTSC:					return new BTSC_lightning(dataStore);
            case BTSCF:					return new BTSCF_lightning(dataStore);
            case BTSS:					return new BTSS_lightning(dataStore);
            case BTSSF:					return new BTSSF_lightning(dataStore);
            // BTST, BTSTF, BTSTS, BTSTSF and BTSTW each have their own constant and class. The
            // factory receives only the mnemonic and no operand or opcode bits, so the choice
            // between these forms must already be encoded in the mnemonic passed in.
            case BTST:						return new BTST_lightning(dataStore);
            case BTSTF:					return new BTSTF_lightning(dataStore);
            case BTSTS:					return new BTSTS_lightning(dataStore);
            case BTSTSF:					return new BTSTSF_lightning(dataStore);
            case BTSTW:					return new BTSTW_lightning(dataStore);
            case BZ:						return new BZ_lightning(dataStore);
            case CALL:						return new CALL_lightning(dataStore);		
            case CALLW:					return new CALLW_lightning(dataStore);
            case CALLWL:					return new CALLWL_lightning(dataStore);
            // CLR, CLRAC, CLRF and CLRWDT are all constructed from the shared package, with no
            // lightning class involved. Only the data store passed in ties them to this factory.
            case CLR:						return new CLR(dataStore);
            case CLRAC:					return new CLRAC(dataStore);
            case CLRF:						return new CLRF(dataStore);
            case CLRWDT:					return new CLRWDT(dataStore);			
            case COM:						return new COM_lightning(dataStore);
            case COMF:						return new COMF_lightning(dataStore);
            case CP:						return new CP_lightning(dataStore);
            case CP0:						return new CP0_lightning(dataStore);
            case CPB:						return new CPB_lightning(dataStore);
            case CPBLS:					return new CPBLS_lightning(dataStore);
            case CPF:						return new CPF_lightning(dataStore);
            case CPF0:						return new CPF0_lightning(dataStore);
            case CPFB:						return new CPFB_lightning(dataStore);
            case CPLS:						return new CPLS_lightning(dataStore);
            // The four CPWB mnemonics each map to their own lightning class, like the other
            // compare arms above them.
            case CPWBEQ:					return new CPWBEQ_lightning(dataStore);
            case CPWBGT:					return new CPWBGT_lightning(dataStore);
            case CPWBLT:					return new CPWBLT_lightning(dataStore);
            case CPWBNE:					return new CPWBNE_lightning(dataStore);
            case DAW:						return new DAW(dataStore);			
            case DEC:						return new DEC_lightning(dataStore);
            case DEC2:						return new DEC2_lightning(dataStore);
            case DECF:						return new DECF_lightning(dataStore);
            case DECF2:					return new DECF2_lightning(dataStore);
            // DISI and the division mnemonics all use shared classes. Division has no per-variant
            // split here, unlike the multiply arms further down. Both variants therefore receive
            // the same DIVF, DIVSD, DIVSW, DIVUD or DIVUW class.
            case DISI:						return new DISI(dataStore);
            case DIVF:						return new DIVF(dataStore);
            case DIVSD:					return new DIVSD(dataStore);
            case DIVSW:					return new DIVSW(dataStore);
            case DIVUD:					return new DIVUD(dataStore);
            case DIVUW:					return new DIVUW(dataStore);			
            case DO:						return new DO_lightning(dataStore);
            case DOW:						return new DOW_lightning(dataStore);			
            case ED:						return new ED(dataStore);
            case EDAC:						return new EDAC(dataStore);
            case EXCH:						return new EXCH(dataStore);
            case FBCL:						return new FBCL_lightning(dataStore);
            case FEX:						return new FEX(dataStore);
            case FF1L:						return new FF1L_lightning(dataStore);
            case FF1R:						return new FF1R_lightning(dataStore);			
            // GOTO, GOTOW and GOTOWL are three separate lightning classes, picked only by the
            // mnemonic.
            case GOTO:						return new GOTO_lightning(dataStore);
            case GOTOW:					return new GOTOW_lightning(dataStore);
            case GOTOWL:					return new GOTOWL_lightning(dataStore);
            case INC:						return new INC_lightning(dataStore);
            case INC2:						return new INC2_lightning(dataStore);
            case INCF:						return new INCF_lightning(dataStore);
            case INCF2:					return new INCF2_lightning(dataStore);			
            case IOR:						return new IOR_lightning(dataStore);
            case IORLS:					return new IORLS(dataStore);
            case IORLW:					return new IORLW(dataStore);
            case IORWF:					return new IORWF_lightning(dataStore);			
            case ITCH:						return new ITCH(dataStore);
            case LAC:						return new LAC(dataStore);
            // The loads LDDW, LDW and LDWLO use lightning classes, while STDW, STW and STWLO
            // further down use shared classes. Changing one group does not change the other.
            case LDDW:						return new LDDW_lightning(dataStore);
            case LDW:						return new LDW_lightning(dataStore);
            case LDWLO:					return new LDWLO_lightning(dataStore);
            case LNK:						return new LNK_lightning(dataStore);
            case LSR:						return new LSR_lightning(dataStore);
            case LSRF:						return new LSRF_lightning(dataStore);
            case LSRK:						return new LSRK(dataStore);			
            case LSRW:						return new LSRW(dataStore);
            // This stretch mixes sources. MOV, MOVPAG and MOVPAGW come from the lightning
            // subpackage. MAC, MOVF, MOVL, MOVLW, MOVSAC, MOVWF, MPY, MPYN and MSC come from the
            // shared package.
            case MAC:						return new MAC(dataStore);
            case MOV:						return new MOV_lightning(dataStore);
            case MOVF:						return new MOVF(dataStore);
            case MOVL:						return new MOVL(dataStore);
            case MOVLW:					return new MOVLW(dataStore);
            case MOVPAG:					return new MOVPAG_lightning(dataStore);
            case MOVPAGW:					return new MOVPAGW_lightning(dataStore);			
            case MOVSAC:					return new MOVSAC(dataStore);
            case MOVWF:					return new MOVWF(dataStore);			
            case MPY:						return new MPY(dataStore);
            case MPYN:						return new MPYN(dataStore);
            case MSC:						return new MSC(dataStore);			
            // First of the six arms that depend on variant. With ID_33Exxxx, MULS returns
            // MULS_lightning_33; with ID_24Exxxx, it returns MULS_lightning_24. Apart from the
            // class names, all six arms have the same structure.
            case MULS:						
		// The inner switch has no default. A variant that is neither constant matches nothing and
		// drops to the break below. A null variant instead throws NullPointerException at this
		// switch.
		switch (variant) {
		    case ID_33Exxxx:		return new MULS_lightning_33(dataStore);
		    case ID_24Exxxx:		return new MULS_lightning_24(dataStore);
		}
		// Leaves the outer switch, so the method ends at the final return null. Without this
		// break, control would run on into the MULSU arm's statements and try its inner switch as
		// well, and so on down the multiply arms.
		break;
            // ID_33Exxxx gives MULSU_lightning_33 and ID_24Exxxx gives MULSU_lightning_24. An
            // unmatched variant ends at this arm's own break.
            case MULSU:				
		switch (variant) {
		    case ID_33Exxxx:		return new MULSU_lightning_33(dataStore);
		    case ID_24Exxxx:		return new MULSU_lightning_24(dataStore);
		}
		break;
            // Same variant split as the arms above, with MULSULS_lightning_33 for ID_33Exxxx and
            // MULSULS_lightning_24 for ID_24Exxxx.
            case MULSULS:			
		switch (variant) {
		    case ID_33Exxxx:		return new MULSULS_lightning_33(dataStore);
		    case ID_24Exxxx:		return new MULSULS_lightning_24(dataStore);
		}
		break;
            // For example, getInstruction(MULU) on a factory built with ID_24Exxxx matches the
            // second inner case and returns a new MULU_lightning_24 holding the factory's
            // dataStore.
            case MULU:				
		switch (variant) {
		    case ID_33Exxxx:		return new MULU_lightning_33(dataStore);
		    case ID_24Exxxx:		return new MULU_lightning_24(dataStore);
		}
		break;
            // MULULS follows the same pattern, returning MULULS_lightning_33 for ID_33Exxxx or
            // MULULS_lightning_24 for ID_24Exxxx.
            case MULULS:			
		switch (variant) {
		    case ID_33Exxxx:		return new MULULS_lightning_33(dataStore);
		    case ID_24Exxxx:		return new MULULS_lightning_24(dataStore);
		}
		break;
            // Last of the variant-dependent arms, returning MULUS_lightning_33 for ID_33Exxxx or
            // MULUS_lightning_24 for ID_24Exxxx.
            case MULUS:			
		switch (variant) {
		    case ID_33Exxxx:		return new MULUS_lightning_33(dataStore);
		    case ID_24Exxxx:		return new MULUS_lightning_24(dataStore);
		}
		// Removing this break would let an unmatched variant fall into the MULWF arm, which would
		// return a MULWF_lightning instead of null.
		break;			
	    // MULWF sits among the multiply mnemonics but is not split by variant; both variants get
	    // MULWF_lightning.
	    case MULWF:					return new MULWF_lightning(dataStore);					   
            case NEG:						return new NEG_lightning(dataStore);
            case NEGAB:						return new NEGAB(dataStore);
            case NEGF:						return new NEGF_lightning(dataStore);			
            // NOP and NOPR are separate constants with separate shared classes, each constructed
            // with the same data store.
            case NOP:						return new NOP(dataStore);
            case NOPR:						return new NOPR(dataStore);			
            case POP:						return new POP(dataStore);
            case PUSH:						return new PUSH(dataStore);
            case PWRSAV:					return new PWRSAV(dataStore);			
            // From RCALL to RETURN, every arm maps to a lightning class except RESET, which comes
            // from the shared package.
            case RCALL:					return new RCALL_lightning(dataStore);
            case RCALLW:					return new RCALLW_lightning(dataStore);
            case REPEAT:					return new REPEAT_lightning(dataStore);
            case REPEATW:					return new REPEATW_lightning(dataStore);
            case RESET:						return new RESET(dataStore);
            case RETFIE:					return new RETFIE_lightning(dataStore);
            case RETLW:					return new RETLW_lightning(dataStore);
            case RETURN:					return new RETURN_lightning(dataStore);
            // All eight rotate-style arms, RLC through RRNCF, map to lightning classes of matching
            // names.
            case RLC:						return new RLC_lightning(dataStore);
            case RLCF:						return new RLCF_lightning(dataStore);
            case RLNC:						return new RLNC_lightning(dataStore);
            case RLNCF:					return new RLNCF_lightning(dataStore);
            case RRC:						return new RRC_lightning(dataStore);
            case RRCF:						return new RRCF_lightning(dataStore);
            case RRNC:						return new RRNC_lightning(dataStore);
            case RRNCF:					return new RRNCF_lightning(dataStore);			
            // SAC and SCRATCH are shared classes, while SE comes from the lightning subpackage.
            // SETF, SETM, SFTAC and SFTACK below are shared again.
            case SAC:						return new SAC(dataStore);
            case SCRATCH:					return new SCRATCH(dataStore);			
            case SE:						return new SE_lightning(dataStore);
            case SETF:						return new SETF(dataStore);
            case SETM:						return new SETM(dataStore);			
            case SFTAC:					return new SFTAC(dataStore);
            case SFTACK:					return new SFTACK(dataStore);			
            case SL:						return new SL_lightning(dataStore);
            case SLF:						return new SLF_lightning(dataStore);
            case SLK:						return new SLK(dataStore);
            case SLW:						return new SLW(dataStore);			
            case SQR:						return new SQR(dataStore);
            case SQRAC:					return new SQRAC(dataStore);
            case SRAC:						return new SRAC(dataStore);			
            case SSTEP:					return new SSTEP(dataStore);			
            // The stores STDW, STW and STWLO are built from the shared package, unlike the loads
            // LDDW, LDW and LDWLO above, which use lightning classes.
            case STDW:						return new STDW(dataStore);
            case STW:						return new STW(dataStore);
            case STWLO:					return new STWLO(dataStore);			
            // The SUB family is split between sources. SUB, SUBB, SUBBFW, SUBBR, SUBBWF, SUBFW and
            // SUBWF are lightning classes. SUBAB, SUBBLS, SUBBLW, SUBBRLS, SUBLS, SUBLW, SUBR and
            // SUBRLS are shared classes.
            case SUB:						return new SUB_lightning(dataStore);
            case SUBAB:					return new SUBAB(dataStore);
            case SUBB:						return new SUBB_lightning(dataStore);
            case SUBBFW:					return new SUBBFW_lightning(dataStore);
            case SUBBLS:					return new SUBBLS(dataStore);
            case SUBBLW:					return new SUBBLW(dataStore);
            case SUBBR:					return new SUBBR_lightning(dataStore);
            case SUBBRLS:					return new SUBBRLS(dataStore);
            case SUBBWF:					return new SUBBWF_lightning(dataStore);
            case SUBFW:					return new SUBFW_lightning(dataStore);
            case SUBLS:					return new SUBLS(dataStore);
            case SUBLW:					return new SUBLW(dataStore);
            case SUBR:						return new SUBR(dataStore);
            case SUBRLS:					return new SUBRLS(dataStore);
            case SUBWF:					return new SUBWF_lightning(dataStore);			
            case SWAP:						return new SWAP(dataStore);			
            // The four table read and write mnemonics each have their own lightning class.
            case TBLRDH:					return new TBLRDH_lightning(dataStore);
            case TBLRDL:					return new TBLRDL_lightning(dataStore);
            case TBLWTH:					return new TBLWTH_lightning(dataStore);
            case TBLWTL:					return new TBLWTL_lightning(dataStore);
            case UFEX:						return new UFEX_lightning(dataStore);
            case ULNK:						return new ULNK_lightning(dataStore);
            // URUN is a shared class; the neighbouring UFEX and ULNK are lightning classes.
            case URUN:						return new URUN(dataStore);			
            case XOR:						return new XOR_lightning(dataStore);
            case XORLS:					return new XORLS(dataStore);
            case XORLW:					return new XORLW(dataStore);
            case XORWF:					return new XORWF_lightning(dataStore);			
            case ZE:						return new ZE_lightning(dataStore);			
            // INVALID still yields a non-null InstructionINVALID object. A null result therefore
            // never means INVALID; it comes only from a multiply arm's break or from a constant
            // with no arm.
            case INVALID:				return new InstructionINVALID(dataStore);
        }
        // Reached only through the multiply arms' breaks or a mnemonic without an arm. A caller
        // that can meet an unsupported variant, or a constant not listed above, has to handle a
        // null result.
        return null;
    }

}
