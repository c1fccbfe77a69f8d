/*
 * Base type for simulated PIC32 instructions: it holds the operand state decoded from one
 * instruction word and returns it to the execute code through its getters. The state is a set of
 * register indices, a single literal, a slot shared by LSB and hint, a slot shared by load, store
 * and base-PC addresses, and a result with its write-back flag. Decode*32 methods read named
 * operand fields through getOperand and, in MIPS32 mode, assert them against fixed bit positions
 * of the raw encoding. Decode*16 methods cut bits straight out of a 32-bit encoding whose upper
 * half carries the extended-immediate bits. FetchInit_* helpers pick named fields or MIPS16
 * rx/ry/rz fields by ISA mode, and setRA_* store a return address with bit 0 set.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

// This is the abstract base class which each instruction descends from.
public abstract class InstructionMIPS32 extends Opcode 
{
	/**
	 * Narrows the processor held by Opcode to PIC32Processor; the constructor caches this result
	 * in m_processor.
	 */
	@Override 
	public PIC32Processor getProcessor() {
		return (PIC32Processor)super.getProcessor();
	}

    public boolean getCompleted() {
		return executionCompleted;
	}

	public void setCompleted(boolean completed) {
		this.executionCompleted = completed;
	}


    /**
     * Every literal setter overwrites this one field, so the last decode step to set it wins.
     */
    protected long m_ulLiteral;  // there can only be one literal in a isa instruction

    /**
     * Shared by SetLSB and SetHint, so GetLSB and GetHint return the same value.
     */
    private long m_lsb;
    /**
     * One slot for SetStoreAddr, SetLoadAddr and SetBasePC; GetAddr and GetBasePC both read it
     * back.
     */
    private long m_LoadStoreAddr;

    /**
     * Only toggled through SetError and read inverted by NoError.
     */
    private boolean m_bError;
    private Alu m_alu = null;  // Not always used.

    protected void SetError( boolean err ) 
	{
        m_bError = err;
    }

    protected boolean NoError() 
	{
        return (! m_bError);
    }

    /**
     * Copies bit 3 into every higher bit: 0x7 stays 7, while 0xF becomes 0xFFFFFFFFFFFFFFF0 | 0xF,
     * which is -1. The wider variants below use the same test with their own sign bit and mask.
     */
    protected void Set4bitLiteralSE(long l) 
	{
        //if 4bit add in ALUL
        m_ulLiteral = (l & 0x8L) == 0 ? l : (0xFFFFFFFFFFFFFFF0L | l) ;
    }

    protected void Set5bitLiteralSE(long l) 
	{
        //if 5bit add in ALUL
        m_ulLiteral = (l & 0x10L) == 0 ? l :  (0xFFFFFFFFFFFFFFE0L | l) ;
    }

   protected void Set6bitLiteralSE(long l) 
	{
        //if 6bit add in ALUL
        m_ulLiteral = (l & 0x20L) == 0 ? l : (0xFFFFFFFFFFFFFFC0L | l) ;
    }

    protected void Set7bitLiteralSE(long l) 
	{
        //if 7bit add in ALUL
        m_ulLiteral = (l & 0x40L) == 0 ? l : (0xFFFFFFFFFFFFFF80L | l) ;
    }

    protected void Set8bitLiteralSE(long l) 
	{
        //if 8bit add in ALUL
        m_ulLiteral = (l & 0x80L) == 0 ? l : (0xFFFFFFFFFFFFFF00L | l) ;
    }

    protected void Set10bitLiteralSE(long l) 
	{
        //if 10bit add in ALUL
        m_ulLiteral = (l & 0x200L) == 0 ? l : (0xFFFFFFFFFFFFFC00L | l) ;
    }

    protected void Set11bitLiteralSE(long l) 
	{
        //if 11bit add in ALUL
        m_ulLiteral = (l & 0x400L) == 0 ? l : (0xFFFFFFFFFFFFF800L | l) ;
    }

    protected void Set12bitLiteralSE(long l) 
	{
        //if 12bit add in ALUL
        m_ulLiteral = (l & 0x800L) == 0 ? l : (0xFFFFFFFFFFFFF000L | l) ;
    }

    protected void Set15bitLiteralSE(long l) 
	{
        //if 15bit add in ALUL 
        m_ulLiteral = (l & 0x4000L) == 0 ? l : (0xFFFFFFFFFFFF8000L | l) ;
    }

    /**
     * Sign bit is 0x8000: 0x8000 becomes -32768 and 0x7FFF stays 32767. Bits above bit 15 in the
     * input are kept as given.
     */
    protected void Set16bitLiteralSE(long l) 
	{
        //if 16bit add in ALUL 
        m_ulLiteral = (l & 0x8000L) == 0 ? l : (0xFFFFFFFFFFFF0000L | l) ;
    }

    /**
     * Extends only to 32 bits, so the long stays positive: 0x8000 becomes 0xFFFF8000 (4294934528),
     * not -32768.
     */
    protected void Set16bitLiteralSE_AsUnsigned(long l) 
	{
        //if 16bit add in ALUL 
    	// if this bit is set, save this value as 32bit unsigned
        m_ulLiteral = (l & 0x8000L) == 0 ? l : (0xFFFF0000L | l) ;
    }

    protected void SetbitLiteral(long l) 
	{
            m_ulLiteral = l ; // no negative extended
    }

    protected void SetShift(long l)  // 5 bits
	{
            m_ulLiteral = l ;
    }

    // 5 bits
    protected void SetLSB( long l )  
	{
        m_lsb = l;
    }

    /**
     * Writes the same field as SetLSB, so an instruction can use only one of the two.
     */
    protected void SetHint(long h) // Can be signed or not.
	{
        m_lsb = h; 
    }

    protected void SetSrcRSIdx(long s) // 5 bits, 32 core regs only
	{
            m_srcRSIdx = s;
     }

    protected void SetSrcRTIdx(long t) // 5 bits, 32 core regs only
	{
            m_srcRTIdx = t;
     }

    protected void SetDestRDIdx(long d) // 5 bits, 32 core regs only
	{
           m_destRDIdx = d;
     }

    protected void SetDestACIdx(int d) // 2 bits, 4 32-bit ACs regs only
	{
           m_destACIdx = d;
    }

    // All MIPS16 registers are always 0->7
    // MIPS16 registers 0 and 1 map to core registers $16 and $17
    protected void Set16SrcRSIdx(long s) 
    {
             // 0 maps to 16 and 1 maps to 17, while 2 through 7 pass through unchanged. Values
             // that are already 16 or 17 also pass through, so re-applying the mapping to a
             // translated index does not change it.
             m_srcRSIdx = s < 2 ? 16+s : s;
    }

    protected void Set16SrcRTIdx(long t) 
    {
            m_srcRTIdx = t < 2 ? 16+t : t;
    }

    protected void Set16DestRDIdx(long d) 
    {
            m_destRDIdx = d < 2 ? 16+d : d;
    }

    /**
     * Raw register indices read by GetSrcRSIdx, GetSrcRTIdx and GetDestRDIdx, which cast them to
     * int.
     */
    protected long m_srcRSIdx;
    protected long m_srcRTIdx;
    protected long m_destRDIdx;
    protected int  m_destACIdx;  //DSP

    // Optimisation so a Alu is Not created for every instruction
    protected Alu GetAlu() 
    {
        // Created on first request and then reused for every later call on this instruction
        // object.
        if (m_alu == null) m_alu = new Alu();
        return m_alu;
    }

    protected void LoadAluRL()
    {
    }

	/**
	 * Set to true by SetResult; execution code can also clear it through SetWriteResultToReg.
	 */
	protected boolean m_bWriteResultToReg;
    protected void SetWriteResultToReg(boolean value)
    {
        m_bWriteResultToReg = value;
    }

    protected PIC32Processor m_processor;

    /**
     * Operand names handed to getOperand in Decode16bitLiteralSE32 and DecodeBitFieldLocs32. They
     * are protected and non-final, so a subclass can point them at other fields; an empty
     * if_bit20to16 makes that decoder skip rt.
     */
    protected String if_bit0to16 = InstrutionField.immediate;
    protected String if_bit21to25 = InstrutionField.rs;
    protected String if_bit20to16 = "rt";
    protected String if_bit11to15 = "rd";
    /**
     * Its default value covers bits 24 and 25, so the check in DecodeRT_RD_SA passes unless this
     * field is changed.
     */
    int operandMask = 0x3FFFFFF;

	/**
	 * m_processor is cached right after super(instDesc), from whatever processor Opcode holds at
	 * that point.
	 */
	public InstructionMIPS32( SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);
        m_processor = getProcessor();
	}
	    
    /**
     * Storing a result also marks it for register write-back.
     */
    @Override
    public void SetResult(long r) 
	{
            m_result = r;
            m_bWriteResultToReg = true;
    }

    public void SetStoreAddr(long addr) 
	{
            m_LoadStoreAddr = addr;
    }
    public void SetLoadAddr(long addr) 
	{
            m_LoadStoreAddr = addr;
    }
 
    public void SetBasePC(long pc) 
	{
            m_LoadStoreAddr = pc;
    }

    public long GetLiteral() 
	{
            return m_ulLiteral;
    }

    public long GetLSB() 
	{
        return m_lsb;
    }
    
    public long GetHint() 
	{
        return m_lsb;
    }

    public int GetSrcRSIdx() 
	{
        return (int)m_srcRSIdx;
    }

    public int GetSrcRTIdx() 
	{
        return (int)m_srcRTIdx;
    }

    public int GetDestRDIdx() 
	{
        return (int)m_destRDIdx;
    }

	/**
	 * Shifts the stored result right by one arithmetic step and keeps it, so each call halves the
	 * value again: 12 becomes 6, then 3.
	 */
	public long GetShiftResult()
	{
		return (m_result >>= 1);  // TODO: why not just shift in the fetch ()
	}

    

    public long GetResult() 
	{
        return m_result;
    }

    public long GetAddr() 
	{
        return m_LoadStoreAddr;
    }

    public long GetBasePC() 
	{
        return m_LoadStoreAddr;
    }

    /**
     * A zero shift field stands for 8, so the values 1 to 8 are encoded as 1 to 7 and 0.
     */
    public long MM_Decode_sa(long sa ) 
	{
        if (sa == 0) sa = 8;
        return sa;
    }

    void Align() 
	{
    }

	/**
	 * Same mapping as Set16SrcRSIdx, but it returns the index instead of storing it: 0 gives 16, 1
	 * gives 17, 5 gives 5.
	 */
	protected long Xlat(long mips16RegisterNumber)
	{
		long mips32RegisterNumber;
		if (mips16RegisterNumber >= 2) 
		{
			mips32RegisterNumber = mips16RegisterNumber;
		} 
		else 
		{
			mips32RegisterNumber = 16 + mips16RegisterNumber;
		}
		return mips32RegisterNumber;
	}

	/**
	 * Differs from Xlat only for 0, which stays register 0; 1 still gives 17.
	 */
	protected long XlatM0_0(long mips16RegisterNumber)
	{
		long mips32RegisterNumber = 0;
		if (mips16RegisterNumber >= 2) 
		{
			mips32RegisterNumber = mips16RegisterNumber;
		} 
		else if(mips16RegisterNumber == 1)
		{
			mips32RegisterNumber = 17;
		} 
		else if(mips16RegisterNumber == 0)
		{
			mips32RegisterNumber = 0;
		} 
		return mips32RegisterNumber;
	}
	/**
	 * Gives the same results as Xlat for the values 0 to 7.
	 */
	protected long XlatM0_16(long mips16RegisterNumber)
	{
		long mips32RegisterNumber = 0;
		if (mips16RegisterNumber >= 2) 
		{
			mips32RegisterNumber = mips16RegisterNumber;
		} 
		else if(mips16RegisterNumber == 1)
		{
			mips32RegisterNumber = 17;
		} 
		else if(mips16RegisterNumber == 0)
		{
			mips32RegisterNumber = 16;
		} 
		return mips32RegisterNumber;
	}

	/**
	 * Takes rd, rt and rs from the operand table; the encoding argument is not read here.
	 */
	void Decode3RegLocs32(long encoding)
	{
	  	int rd = this.getOperand(InstrutionField.rd);
	  	int rt = this.getOperand(InstrutionField.rt);
	  	int rs = this.getOperand(InstrutionField.rs);
	  	this.SetDestRDIdx(rd);
	  	this.SetSrcRTIdx(rt);
	  	this.SetSrcRSIdx(rs);
	}
	
	/**
	 * In MIPS32 mode, sel goes into the RS slot, rd into the destination and rt into the RT slot.
	 * In any other mode, rs becomes the destination instead of rd.
	 */
	void Decode2CPRegLocs32(long encoding)
	{
	    if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32){
	    	  int rd = this.getOperand(InstrutionField.rd);
	    	  int rt = this.getOperand(InstrutionField.rt);
	    	  int sel = this.getOperand(InstrutionField.sel);
		      SetSrcRSIdx(sel);
		      // These asserts run only when Java assertions are enabled. They check that sel is
		      // bits 0-2, rd is bits 11-15 and rt is bits 16-20 of the raw word.
		      assert (sel ==((encoding)&0x7));
		      encoding >>= 11;
		      SetDestRDIdx(rd);
		      assert (rd == ((encoding )&0x1f));
		      encoding >>= 5;
		      SetSrcRTIdx(rt);  // rt_out
		      assert (rt == ((encoding )&0x1f));
	    }
	    else{
	  	  int rs = this.getOperand(InstrutionField.rs);
	  	  int rt = this.getOperand(InstrutionField.rt);
	  	  int sel = this.getOperand(InstrutionField.sel);
		  SetSrcRSIdx(sel);
		  SetSrcRTIdx(rt);  // rt_out
		  SetDestRDIdx(rs);
	    }
	}

	/**
	 * Fills only the RS and RT indices; the destination index keeps whatever it held before.
	 */
	void Decode2RegLocs32(long encoding)
	{
	  	int rt = this.getOperand(InstrutionField.rt);
	  	int rs = this.getOperand(InstrutionField.rs);
	  	this.SetSrcRTIdx(rt);
	  	this.SetSrcRSIdx(rs);
	    if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32){
		    encoding >>=16;
	        assert (rt == ((encoding )&0x1f));
		    encoding >>=5;
	        assert (rs == ((encoding )&0x1f));
	    }
	}

	/**
	 * rt becomes the destination and rs the source, with the 16-bit immediate sign-extended. In
	 * MIPS32 mode it asserts the immediate against bits 0-15, rt against bits 16-20 and rs against
	 * bits 21-25.
	 */
	void Decode16bitLiteralSE32(long encoding)
	{
	  	int rt =0;
	  	// rt stays 0 when this field name is empty, so the destination becomes register 0.
	  	if( if_bit20to16.length() >0){
	  	  rt = this.getOperand(if_bit20to16);
	  	}
	  	int rs = this.getOperand(if_bit21to25);
	  	int bit0to16 = this.getOperand(if_bit0to16);
	  	this.Set16bitLiteralSE(bit0to16);
	  	this.SetDestRDIdx(rt);
	  	this.SetSrcRSIdx(rs);
	    if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32){
	    	long bit0to16Check = (encoding)&0xFFFF;
	        assert (bit0to16 == bit0to16Check);
		    encoding >>=16;
	        if(if_bit20to16.length() >0)
	            assert (rt == ((encoding )&0x1f));
		    encoding >>=5;
	        assert (rs == ((encoding )&0x1f));
	    }
	}


	/**
	 * Only rs and a sign-extended immediate are set; rs is asserted at bits 21-25 after a single
	 * 21-bit shift.
	 */
	void DecodeTrap16bitLiteralSE32(long encoding)
	{
	  	int rs = this.getOperand(InstrutionField.rs);
	  	int immediate = this.getOperand(InstrutionField.immediate);
	  	this.Set16bitLiteralSE(immediate);
	  	this.SetSrcRSIdx(rs);
	    if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32){
          assert (immediate == ((encoding )&0xFFFF));
		  encoding >>=21;
          assert (rs == ((encoding )&0x1f));
	    }
	}

	/**
	 * Same field layout as Decode16bitLiteralSE32, but the immediate is stored without sign
	 * extension, so 0x8000 stays 32768.
	 */
	void Decode16bitLiteral32(long encoding)
	{
	  	int rt = this.getOperand(InstrutionField.rt);
	  	int rs = this.getOperand(InstrutionField.rs);
	  	int immediate = this.getOperand(InstrutionField.immediate);
	  	this.SetbitLiteral(immediate);
	  	this.SetDestRDIdx(rt);
	  	this.SetSrcRSIdx(rs);
	    if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32){
          assert (immediate == ((encoding )&0xFFFF));
		  encoding >>=16;
          assert (rt == ((encoding )&0x1f));
		  encoding >>=5;
          assert (rs == ((encoding )&0x1f));
	    }
	}

	/**
	 * literalIsSigned picks between a full 64-bit sign extension and the 32-bit form from
	 * Set16bitLiteralSE_AsUnsigned.
	 */
	void DecodeTrap16bitLiteral32SE(long encoding, boolean literalIsSigned) 
	{
	  	int rs = this.getOperand(InstrutionField.rs);
	  	int immediate = this.getOperand(InstrutionField.immediate);
	  	if(literalIsSigned)
	  	{
	  		this.Set16bitLiteralSE(immediate);
	  	} else {
	  		this.Set16bitLiteralSE_AsUnsigned(immediate);
	  	}
	  	this.SetSrcRSIdx(rs);
	    if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32){
          assert (immediate == ((encoding )&0xFFFF));
		  encoding >>=21;
          assert (rs == ((encoding )&0x1f));
	    }
	}

	/**
	 * Only rt (as destination) and the zero-extended immediate are set; the RS index is left
	 * untouched.
	 */
	void Decode16bitLitLoadUpper32(long encoding)
	{
	  	int rt = this.getOperand(InstrutionField.rt);
	  	int immediate = this.getOperand(InstrutionField.immediate);
	  	this.SetbitLiteral(immediate);
	  	this.SetDestRDIdx(rt);
	    if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32){
          assert (immediate == ((encoding )&0xFFFF));
		  encoding >>=16;
          assert (rt == ((encoding )&0x1f));
	    }
	}

	void DecodeBRA32_RS_Offset(long encoding) 
	{
	  	int rs = this.getOperand(InstrutionField.rs);
	  	int offset = this.getOperand(InstrutionField.offset);
	  	this.Set16bitLiteralSE(offset);
	  	this.SetSrcRSIdx(rs);
	    if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32){
          assert (offset == ((encoding )&0xFFFF));
		  // The two shifts add up to 21, which skips the rt field so that rs is checked at bits
		  // 21-25.
		  encoding >>=16;
		  encoding >>=5;
          assert (rs == ((encoding )&0x1f));
	    }
	}

	/**
	 * Both registers are sources here; the offset is sign-extended, so 0xFFFF gives -1.
	 */
	void DecodeBRA32(long encoding)
	{
	  	int rt = this.getOperand(InstrutionField.rt);
	  	int rs = this.getOperand(InstrutionField.rs);
	  	int offset = this.getOperand(InstrutionField.offset);
	  	this.Set16bitLiteralSE(offset);
	  	this.SetSrcRTIdx(rt);
	  	this.SetSrcRSIdx(rs);
	    if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32){
          assert (offset == ((encoding )&0xFFFF));
		  encoding >>=16;
          assert (rt == ((encoding )&0x1f));
		  encoding >>=5;
          assert (rs == ((encoding )&0x1f));
	    }
	}

	/**
	 * Sets all three indices from the operand table with no assertions.
	 */
	void DecodeRS_RT_RD(long encoding)
	{
	  	int rs = this.getOperand(InstrutionField.rs);
	  	int rt = this.getOperand(InstrutionField.rt);
	  	int rd = this.getOperand(InstrutionField.rd);
	    this.SetSrcRSIdx(rs);
	    this.SetDestRDIdx(rd);
	    this.SetSrcRTIdx(rt);
	}

	/**
	 * rt goes into the RS slot as the value to be shifted, and sa goes into the literal. The
	 * assertions place sa at bits 6-10, rd at 11-15 and rt at 16-20.
	 */
	void DecodeRT_RD_SA( long encoding ) 
	{
	  	int rt = this.getOperand(InstrutionField.rt);
	  	int rd = this.getOperand(InstrutionField.rd);
	  	int sa = this.getOperand(InstrutionField.sa);
	  	this.SetShift(sa);
	    this.SetDestRDIdx(rd);
	    this.SetSrcRSIdx(rt);
	    if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32){
		    encoding >>=6;
	        assert (sa == ((encoding )&0x1f));
		    encoding >>=5;
	        assert (rd == ((encoding )&0x1f));
		    encoding >>=5;
	        assert (rt == ((encoding )&0x1f));
	        
	        // rs is read only in MIPS32 mode and goes into the RT slot; in other modes the RT
	        // index is left as it was.
	        if((operandMask & 0x3000000)!=0)
	        {
			  	int rs = this.getOperand(InstrutionField.rs);
			    this.SetSrcRTIdx(rs);
			    encoding >>=5;
		        assert (rs == ((encoding )&0x1f));
	        }
	    }
	}

	/**
	 * The operand named by if_bit11to15 (msbd) is stored in the RT slot and lsb in m_lsb, while rt
	 * is the destination. Assertions check lsb at bits 6-10, msbd at 11-15, rt at 16-20 and rs at
	 * 21-25.
	 */
	void DecodeBitFieldLocs32( long encoding ) 
	{
	  	int rs = this.getOperand(InstrutionField.rs);
	  	int rt = this.getOperand(InstrutionField.rt);
	  	int msbd = this.getOperand(if_bit11to15);
	  	int lsb = this.getOperand(InstrutionField.lsb);
	  	this.SetLSB(lsb);
	    this.SetSrcRTIdx(msbd);
	    this.SetDestRDIdx(rt);
	    this.SetSrcRSIdx(rs);
	    if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32){
		    encoding >>=6;
	        assert (lsb == ((encoding )&0x1f));
		    encoding >>=5;
	        assert (msbd == ((encoding )&0x1f));
		    encoding >>=5;
	        assert (rt == ((encoding )&0x1f));
		    encoding >>=5;
	        assert (rs == ((encoding )&0x1f));
	    }
	}

	
	/**
	 * Bits 16-19 are a sign-extended 4-bit literal and bit 20 goes to LSB. Bits 21-23 are the
	 * destination and bits 24-26 the source, both through the MIPS16 register mapping.
	 */
	void Decode4bitLiteralSE16( long encoding ) 
	{
	  encoding >>=16;        
      this.Set4bitLiteralSE((encoding )&0xF);

      encoding >>=4;  
      this.SetLSB((encoding )&0x1);

      encoding >>=1;  
      this.Set16DestRDIdx(encoding&0x7);      

      encoding >>=3;      
      this.Set16SrcRSIdx(encoding&0x7);
	}

	/**
	 * Bits 16-23 are a sign-extended literal; bits 24-26 name one register used as both
	 * destination and source.
	 */
	void Decode8bitLiteralSE16( long encoding ) 
	{
	      encoding >>=16;        
	      this.Set8bitLiteralSE(encoding&0xFF);

	      encoding >>=8;     
	      this.Set16DestRDIdx(encoding&0x7);
	      // The destination is already translated, so passing it through Set16SrcRSIdx leaves it
	      // unchanged: field 0 gives 16 in both slots.
	      this.Set16SrcRSIdx(this.GetDestRDIdx());
	}

	void Decode15bitLiteralSE16(long encoding) 
	{
	      // The 15-bit literal is built as literal bits 11-14 from encoding bits 16-19, literal
	      // bits 4-10 from encoding bits 20-26, and literal bits 0-3 from encoding bits 0-3.
	      this.Set15bitLiteralSE((encoding >> 5)&0x7800 | (encoding >> 16)&0x07F0 | (encoding)&0x00F);
	     
	      // These shifts start from the unshifted encoding, so LSB is bit 4, the destination bits
	      // 5-7 and the source bits 8-10.
	      encoding >>=4;  
	      this.SetLSB((encoding )&0x1);
	    
	      encoding >>=1;  
	      this.Set16DestRDIdx(encoding&0x7);      
	    
	      encoding >>=3;      
	      this.Set16SrcRSIdx(encoding&0x7);
	}


	void Decode16bitLiteralSE16(long encoding) 
	{
	      // Builds literal bits 11-15 from encoding bits 16-20, bits 5-10 from encoding bits 21-26
	      // and bits 0-4 from encoding bits 0-4, then sign-extends at bit 15.
	      this.Set16bitLiteralSE((encoding >> 5)&0xF800 | (encoding >> 16)&0x07E0 | (encoding)&0x001F);

	      // The register comes from bits 8-10 of the unshifted encoding and is used as both
	      // destination and source.
	      encoding >>=8;     
	      this.Set16DestRDIdx(encoding&0x7);
	      this.Set16SrcRSIdx(this.GetDestRDIdx());
	}

	void Decode16bitLiteral16(long encoding) 
	{
	      // Same bit assembly as Decode16bitLiteralSE16, kept unsigned, and only the destination
	      // is set from bits 8-10.
	      this.SetbitLiteral((encoding >> 5)&0xF800 | (encoding >> 16)&0x07E0 | (encoding)&0x001F);

	      encoding >>=8;     
	      this.Set16DestRDIdx(encoding&0x7);
	}

	/**
	 * Same layout as Decode8bitLiteralSE16, but 0xFF stays 255.
	 */
	void Decode8bitLiteral16(long encoding) 
	{
	      encoding >>=16;        
	      this.SetbitLiteral(encoding&0xFF);

	      encoding >>=8;     
	      this.Set16DestRDIdx(encoding&0x7);
	      this.Set16SrcRSIdx(this.GetDestRDIdx());

	}

	// Just decodes the extended 16-bit literal
	void DecodeI8LiteralExtended16(long encoding) 
	{
	      this.Set16bitLiteralSE((encoding >> 5)&0xF800 | (encoding >> 16)&0x07E0 | (encoding)&0x001F);
	}

	void DecodeI8SVRSExtended16(long encoding) 
	{
	  // The hint keeps bit 7 in place, so it is 0 or 0x80. The literal combines encoding bits
	  // 20-23 as its bits 4-7 with encoding bits 0-3 as its bits 0-3.
	  this.SetHint(encoding&0x80);
	  this.SetbitLiteral((encoding >> 16)&0xF0 | (encoding)&0x0F);
	  // aregs is bits 16-19 (0-15) and xsregs is bits 24-26 (0-7); both only feed the bitmask
	  // built in m_result.
	  long aregs = (encoding >> 16) & 0xF;
	  long xsregs = (encoding >> 24) & 0x7;
	  
	  // Since aregs is at most 15, this case is exactly 15. Values 11 and 14 take fixed masks, and
	  // every other value is split into a low pair and a high pair of bits.
	  if (aregs >= 15) 
	  {
	    m_result = 0;
	  }
	  else if (aregs == 11) 
	  {
	    m_result = 15;
	  }
	  else if (aregs == 14) 
	  {
	    m_result = 240;
	  }
	  else 
	  {
	    // The low two bits pick 0, 1, 3 or 7, and the high two bits OR in 0x10, 0x30 or 0x70. For
	    // example, aregs 5 gives 1 | 0x10 = 0x11.
	    long gpr = (aregs) & 3;
	    if (gpr == 3) 
	        m_result = 7;
	    else if (gpr == 2) 
	        m_result = 3;
	    else if (gpr == 1) 
	        m_result = 1;
	    else m_result= 0;
	    aregs >>= 2;
	    if (aregs == 3) 
	    {
	      m_result |= 0x70;
	    }
	    else if (aregs == 2) 
	    {
	      m_result |= 0x30;
	    }
	    else if (aregs == 1) 
	    {
	      m_result |= 0x10;
	    }
	  }

	  // From here the result is shifted left and filled so that it ends up as: the aregs mask at
	  // bits 10 and up, encoding bit 5 at bit 9, encoding bit 4 at bit 8, the xsregs mask at bits
	  // 1-7 and encoding bit 6 at bit 0.
	  m_result <<= 1;
	  if ((encoding&0x20) != 0) 
	  {
	    m_result += 1;
	  }

	  m_result <<= 1;
	  if ((encoding&0x10) != 0) 
	  {
	    m_result += 1;
	  }

	  // xsregs selects a run of high bits inside the 7-bit field: 1 gives 0x40, 2 gives 0x60, and
	  // so on up to 7 giving 0x7F; 0 adds nothing.
	  m_result <<= 7;
	  if (xsregs == 7) 
	  {
	    m_result |= 0x7F;
	  }
	  else if (xsregs == 6) 
	  {
	    m_result |= 0x7E;
	  }
	  else if (xsregs == 5) 
	  {
	    m_result |= 0x7C;
	  }
	  else if (xsregs == 4) 
	  {
	    m_result |= 0x78;
	  }
	  else if (xsregs == 3) 
	  {
	    m_result |= 0x70;
	  }
	  else if (xsregs == 2) 
	  {
	    m_result |= 0x60;
	  }
	  else if (xsregs == 1) 
	  {
	    m_result |= 0x40;
	  }

	  // Worked example: aregs 5, bits 5 and 6 set, bit 4 clear, xsregs 2. The steps give 0x11,
	  // 0x23, 0x46, 0x2300, 0x2360, 0x46C0, and finally 0x46C1.
	  m_result <<= 1;
	  if ((encoding&0x40) != 0) 
	  {
	    m_result += 1;
	  }
	}

	void DecodeI8SVRS16(long encoding) 
	{ 
	    // After this shift, the hint is bit 23, the literal is bits 16-19 and the three flags are
	    // bits 20-22 of the original word.
	    encoding >>= 16;
	    this.SetHint(encoding & 0x80);
	    this.SetbitLiteral(encoding & 0xF);

        // A zero literal field stands for 16, so the range is 1 to 16.
        if(this.GetLiteral() ==0) 
             this.SetbitLiteral(16);

	    // Packs three flags into m_result: bit 2 from 0x20, bit 1 from 0x10 and bit 0 from 0x40.
	    // For example, 0x60 gives 1, then 2, then 5.
	    m_result = 0;            
	    if ((encoding&0x20) != 0) 
	    {
	      m_result += 1;
	    }

	    m_result <<= 1;
	    if ((encoding&0x10) != 0) 
	    {
	      m_result += 1;
	    }

	    m_result <<= 1;
	    if ((encoding&0x40) != 0) 
	    {
	      m_result += 1;
	    }
	}

	/**
	 * Bits 18-20 are the destination, 21-23 RT and 24-26 RS, each mapped through the MIPS16
	 * register translation.
	 */
	void Decode3RegLocs16(long encoding) 
	{
	    encoding >>= 18; // strip out lower bits
	    this.Set16DestRDIdx(encoding & 0x7 );
	    encoding >>= 3;
	    this.Set16SrcRTIdx(encoding & 0x7 ); 
	    encoding >>= 3;
	    this.Set16SrcRSIdx(encoding & 0x7 );    
	}

	/**
	 * RT comes from bits 21-23 and RS from bits 24-26, and the destination copies the already
	 * translated RS.
	 */
	void Decode2RegLocs16(long encoding) 
	{
      encoding >>= 21; // strip out lower bits
      this.Set16SrcRTIdx(encoding & 0x7 ); 
      encoding >>= 3;
      this.Set16SrcRSIdx(encoding & 0x7 );
      this.Set16DestRDIdx(this.GetSrcRSIdx()); 
	}

	/**
	 * The register roles are the reverse of Decode2RegLocs16: RS and the destination come from
	 * bits 21-23, and RT from bits 24-26.
	 */
	void Decode2RegLocsShift16(long encoding) 
	{
      encoding >>= 21; // strip out lower bits
      this.Set16SrcRSIdx(encoding & 0x7 );
      this.Set16DestRDIdx(this.GetSrcRSIdx()); 
      encoding >>= 3;
      this.Set16SrcRTIdx(encoding & 0x7 ); 
	}
	
	/**
	 * Bits 16-23 are a sign-extended 8-bit offset, so 0x80 gives -128; bits 24-26 name the source
	 * register.
	 */
	void DecodeBRA16(long encoding)
	{

	  encoding >>= 16; // strip out lower bits
	  this.Set8bitLiteralSE(encoding & 0xFF );
	  encoding >>= 8;        
	  this.Set16SrcRSIdx(encoding & 0x7 );      
	}

	/**
	 * Same layout as DecodeBRA16, but the offset is zero-extended, so 0x80 gives 128.
	 */
	void DecodeBRA16ZE(long encoding)
	{
	  encoding >>= 16; // strip out lower bits
	  this.SetbitLiteral(encoding & 0xFF );
	  encoding >>= 8;        
	  this.Set16SrcRSIdx(encoding & 0x7 );      
	}

	/**
	 * A 5-bit unsigned offset from bits 16-20, the destination from bits 21-23 and the base
	 * register from bits 24-26.
	 */
	void DecodeLoad8_16(long encoding) 
	{
	  encoding >>= 16; // strip out lower bits
	  this.SetbitLiteral(encoding & 0x1F );
	  encoding >>= 5;        
	  this.Set16DestRDIdx(encoding & 0x7 );
	  encoding >>= 3;        
	  this.Set16SrcRSIdx(encoding & 0x7 );
	}


	/**
	 * Uses the same extended 16-bit literal assembly as Decode16bitLiteralSE16, with the
	 * destination at bits 5-7 and the base at bits 8-10 of the unshifted word.
	 */
	void DecodeLoadExtended16(long encoding) 
	{
	  this.Set16bitLiteralSE((encoding >> 5)&0xF800 | (encoding >> 16)&0x07E0 | (encoding)&0x001F);

	  encoding >>= 5;            
	  this.Set16DestRDIdx(encoding & 0x7);      
	  encoding >>= 3;        
	  this.Set16SrcRSIdx(encoding & 0x7 );      
	}

	/**
	 * The shift amount is bits 18-20, the source is bits 21-23 and the destination is bits 24-26.
	 */
	void DecodeShift16(long encoding) 
	{
	      encoding >>= 18;    
	      this.SetbitLiteral(encoding &0x7 );    
	      // A zero shift field stands for 8, matching MM_Decode_sa.
	      if(this.GetLiteral() ==0) 
	           this.SetbitLiteral(8);

	      encoding >>= 3;        
	      this.Set16SrcRSIdx(encoding & 0x7 );      
	      encoding >>= 3;        
	      this.Set16DestRDIdx(encoding & 0x7 );      
	}

	/**
	 * The hint is bits 0-1, RS is bits 5-7, the destination is bits 8-10, and the shift is bits
	 * 22-26 (5 + 3 + 14 bits shifted off).
	 */
	void DecodeShiftExtended16(long encoding) 
	{
        this.SetHint(encoding&0x3);
        encoding >>= 5;
        this.Set16SrcRSIdx(encoding & 0x7);   // 3
        encoding >>= 3;        
        this.Set16DestRDIdx(encoding & 0x7); // 3
        encoding >>= 14;        
	    this.SetbitLiteral(encoding &0x1F );  // 5
	}
	
	/**
	 * In MIPS32 mode rt and rs are read as separate fields; otherwise the single rx field,
	 * translated, fills both RS and RT.
	 */
	protected void FetchInit_RS_RT_Rxx()
	{	
		long rt;
		long rs;

		if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32 ){
			// Standard MIPS32
			rt = this.getOperand(InstrutionField.rt);
			rs = this.getOperand(InstrutionField.rs);
			
		} else {
			// MIPS16
			long rx = this.getOperand(InstrutionField.rx);
			rs = Xlat(rx);
			rt = rs;
		}
	    this.SetSrcRTIdx(rt);
	    this.SetSrcRSIdx(rs);
	}
	
	/**
	 * The rx/ry path runs only when the mode is not MIPS32 and the processor reports no microMIPS
	 * support; such a processor takes the named-field path in every mode.
	 */
	protected void FetchInit_RS_RT_Rxy()
	{	
		long rt;
		long rs;
		
		if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32 
		// Micromips has this too.
		|| m_processor.micromips_supported()){
			// Standard MIPS32
			rt = this.getOperand(InstrutionField.rt);
			rs = this.getOperand(InstrutionField.rs);
			
		} else {
			// MIPS16
			long rx = this.getOperand(InstrutionField.rx);
			long ry = this.getOperand(InstrutionField.ry);
			rs = Xlat(rx);
			rt = Xlat(ry);
		}
	    this.SetSrcRTIdx(rt);
	    this.SetSrcRSIdx(rs);
	}

	protected void FetchInit_RS_RT_Immediate_Rx24()
	{	
		long rt;
		long rs;
		long immediate;

		if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32 || m_processor.micromips_supported()){
			// Standard MIPS32
			rt = this.getOperand(InstrutionField.rt);
			rs = this.getOperand(InstrutionField.rs);
			immediate = this.getOperand(InstrutionField.immediate);
		} else {
			// MIPS16
			long rx = this.getOperand(InstrutionField.rx);
			immediate = this.getOperand(InstrutionField.immediate);
			rs = Xlat(rx);
			// The MIPS16 form has no rt field, so register 24 is used as RT.
			rt = 24;
		}
	    this.SetSrcRTIdx(rt);
	    this.SetSrcRSIdx(rs);
	    this.Set16bitLiteralSE(immediate);
	}

	/**
	 * For microMIPS the fields are read in crossed roles: the rt field becomes the destination and
	 * the rs field becomes RT. In MIPS16, rx fills both slots.
	 */
	protected void FetchInit_RT_RD_Rxx()
	{	
		long rt, rd;
		if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32){
			rt = this.getOperand(InstrutionField.rt);
			rd = this.getOperand(InstrutionField.rd);
		} else if (m_processor.micromips_supported()) {
			// This branch is reached only outside MIPS32 mode.
			rd = this.getOperand(InstrutionField.rt);
			rt = this.getOperand(InstrutionField.rs);
		} else {
			// MIPS16
			long rx = this.getOperand(InstrutionField.rx);
			rt = Xlat(rx);
			rd = rt;
		}
	    this.SetSrcRTIdx(rt);
	    this.SetDestRDIdx(rd);
	}
	
	
	/**
	 * For microMIPS, rs supplies RT and rt supplies the destination. For MIPS16, ry becomes RT and
	 * rx the destination.
	 */
	protected void FetchInit_RT_RD_SA_Ryx()
	{	
		long rt, rd;
		long sa;
		
		if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32){
			// Standard MIPS32
			rt = this.getOperand(InstrutionField.rt);
			rd = this.getOperand(InstrutionField.rd);
			sa = this.getOperand(InstrutionField.sa);
		} else if(m_processor.micromips_supported()){			
			rt = this.getOperand(InstrutionField.rs);
			rd =this.getOperand(InstrutionField.rt);
			sa = this.getOperand(InstrutionField.sa);
			
		}
		else 
		{
			// MIPS16
			long rx = this.getOperand(InstrutionField.rx);
			long ry = this.getOperand(InstrutionField.ry);
			sa = this.getOperand(InstrutionField.sa);
			rt = Xlat(ry);
			rd = Xlat(rx);
			// A zero shift means 8 only in the 2-byte MIPS16 form; in the extended form, 0 stays a
			// shift of 0.
			if(sa == 0){
				if(this.getPCIncrement() == 2){
					sa = 8;
				}
			}
		}
	    this.SetSrcRTIdx(rt);
	    this.SetDestRDIdx(rd);
	    this.SetShift(sa);
	}
	
	/**
	 * In MIPS16, rx, ry and rz map to RS, RT and the destination in that order.
	 */
	protected void FetchInit_RS_RT_RD_Rxyz()
	{	
		long rs, rt, rd;
		if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32 || m_processor.micromips_supported()){
			// Standard MIPS32
			rs = this.getOperand(InstrutionField.rs);
			rt = this.getOperand(InstrutionField.rt);			
			rd = this.getOperand(InstrutionField.rd);
		} else {
			// MIPS16
			long rx = this.getOperand(InstrutionField.rx);
			long ry = this.getOperand(InstrutionField.ry);
			long rz = this.getOperand(InstrutionField.rz);
			rs = Xlat(rx);
			rt = Xlat(ry);
			rd = Xlat(rz);
		}
	    this.SetDestRDIdx(rd);
	    this.SetSrcRTIdx(rt);
	    this.SetSrcRSIdx(rs);
	}

	/**
	 * The MIPS16 form writes its result back to the rx register, so the destination equals RS.
	 */
	protected void FetchInit_RS_RT_RD_Rxyx()
	{	
		long rs, rt, rd;
		if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32 || m_processor.micromips_supported()){
			// Standard MIPS32
			rs = this.getOperand(InstrutionField.rs);
			rt = this.getOperand(InstrutionField.rt);			
			rd = this.getOperand(InstrutionField.rd);
		} else {
			// MIPS16
			long rx = this.getOperand(InstrutionField.rx); // unsigned
			long ry = this.getOperand(InstrutionField.ry);			
			rs = Xlat(rx);
			rt = Xlat(ry);
			rd = rs;
		}
	    this.SetDestRDIdx(rd);
	    this.SetSrcRTIdx(rt);
	    this.SetSrcRSIdx(rs);
	}

	/**
	 * The MIPS16 form writes its result back to the ry register, so the destination equals RT.
	 */
	protected void FetchInit_RS_RT_RD_Rxyy()
	{	
		long rs, rt, rd;
		if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32 || m_processor.micromips_supported()){
			// Standard MIPS32
			rs = this.getOperand(InstrutionField.rs);
			rt = this.getOperand(InstrutionField.rt);			
			rd = this.getOperand(InstrutionField.rd);
		} else {
			// MIPS16
			long rx = this.getOperand(InstrutionField.rx); // unsigned
			long ry = this.getOperand(InstrutionField.ry);			
			rs = Xlat(rx);
			rt = Xlat(ry);
			rd = rt;
		}
	    this.SetDestRDIdx(rd);
	    this.SetSrcRTIdx(rt);
	    this.SetSrcRSIdx(rs);
	}

	/**
	 * The MIPS16 form targets register 24 as the destination.
	 */
	protected void FetchInit_RS_RT_RD_Rxy24()
	{	
		long rs, rt, rd;
		if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32|| m_processor.micromips_supported()){
			// Standard MIPS32
			rs = this.getOperand(InstrutionField.rs);
			rt = this.getOperand(InstrutionField.rt);			
			rd = this.getOperand(InstrutionField.rd);
		} else {
			// MIPS16
			long rx = this.getOperand(InstrutionField.rx); // unsigned
			long ry = this.getOperand(InstrutionField.ry);			
			rs = Xlat(rx);
			rt = Xlat(ry);
			rd = 24;
		}
	    this.SetDestRDIdx(rd);
	    this.SetSrcRTIdx(rt);
	    this.SetSrcRSIdx(rs);
	}

	/**
	 * The base goes into the RS slot and rt into the destination, so a load can write to rt
	 * through GetDestRDIdx.
	 */
	protected void FetchInit_BASE_RT_OFFSET_Rxy(int mips16_bits_to_shift)
	{	
		long base, rt;
		if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32 || m_processor.micromips_supported()){
			// Standard MIPS32
			base = this.getOperand(InstrutionField.base);
			rt = this.getOperand(InstrutionField.rt);
			long offset = this.getOperand(InstrutionField.offset);
			this.Set16bitLiteralSE(offset);
		} else {
			// MIPS16
			long rx = this.getOperand(InstrutionField.rx);
			long ry = this.getOperand(InstrutionField.ry);
			base = Xlat(rx);
			rt = Xlat(ry);
			long offset = this.getOperand(InstrutionField.offset);
			// A 2-byte MIPS16 instruction scales its offset and keeps it unsigned: offset 3 with a
			// shift of 2 gives 12. The extended form instead sign-extends a full 16-bit offset.
			if(this.getPCIncrement() == 2){
				offset <<= mips16_bits_to_shift;
			    this.SetbitLiteral(offset);
			} else {
				this.Set16bitLiteralSE(offset);
			}
		}
	    this.SetSrcRSIdx(base);
	    this.SetDestRDIdx(rt);
	}
	
	// common to microMIPS
	protected void setRA_micromips(boolean isShortDelaySlot) 
	{
		// Adds the instruction size and the delay-slot size to the instruction's PC, then sets bit
		// 0. For example, PC 0x100 with size 4 and a full delay slot gives 0x108, stored as 0x109.
		long ra = this.InstrPC() + this.getPCIncrement();
		// forwarding +4 or +2
		if(isShortDelaySlot == true){
			ra += 2;
		} else {
			ra += 4;
		}
		ra |= 1;
		// setting bit0 to one
		m_processor.SetRA(ra);
	}


	/**
	 * Same address calculation as the overload above, but it writes to core register rt instead of
	 * going through SetRA.
	 */
	protected void setRA_micromips(long rt, boolean isShortDelaySlot) 
	{
		long ra = this.InstrPC() + this.getPCIncrement();
		// forwarding +4 or +2
		if(isShortDelaySlot == true){
			ra += 2;
		} else {
			ra += 4;
		}
		ra |= 1;
		// setting bit0 to one
		m_processor.writeCoreReg(rt, ra);
	}

	/**
	 * Adds 2 only when there is a delay slot; otherwise the return address is the next
	 * instruction, with bit 0 set.
	 */
	protected void setRA_mips16(boolean hasDelaySlot) 
	{
 		long ra = this.InstrPC() + this.getPCIncrement();
		if(hasDelaySlot == true){
			ra += 2;
		}
		ra |= 1;
		// setting bit0 to one
		m_processor.SetRA(ra);
	}

}
