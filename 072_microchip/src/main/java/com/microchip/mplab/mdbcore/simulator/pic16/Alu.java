package com.microchip.mplab.mdbcore.simulator.pic16;

/**
 * Emulates an ALU of configurable width over a long register; sizeMask bounds results and flags go
 * to the shared STATUS register through statusPtr.
 */
public class Alu
{
	AluStatus	statusPtr;
    long sizeMask;
    long negOverFlowMask;
	long alu;			// the alu register
	long secOperand;	// the second operand
    
	public Alu(AluStatus status)
	{
		statusPtr = status;
        sizeMask = 0xff;
        // negOverFlowMask is the top bit of the width, e.g. 0xff/2 + 1 = 0x80 for eight bits.
        negOverFlowMask = sizeMask/2 + 1;
		alu = 0;
		secOperand = 0;
	}
    public void SetAlu(long aluData){
        // Sign-extends into the long when the top bit is set, e.g. 0x80 becomes ...FF80; later
        // masking discards the extension.
        if((aluData&negOverFlowMask) != 0){
            alu =  aluData|(~sizeMask);
        }else{
            alu = aluData;
        }
    }
    public void SetAluWord(short aluData){
        alu = aluData;
    }
    public void SetAluByte(byte aluData){
        alu = aluData;
    }
	public void SetOp2(long op2)
	{
        secOperand = op2;
        // Same sign extension as SetAlu, so comparisons in SubtractNB see the operand as signed.
        if((op2&negOverFlowMask) != 0){
            secOperand =  op2|(~sizeMask);
        }else{
            secOperand = op2;
        }
	}
    public void SetOp2Word(short op2){
        secOperand = op2;
    }
    public void SetOp2Byte(char op2){
        secOperand = op2;
    }
    /**
     * Callers should pass an all-ones mask such as 0xff or 0xffff, since negOverFlowMask is
     * derived assuming that form.
     */
    public void SetSizeMasks(long size){
        sizeMask = size;
        negOverFlowMask = sizeMask/2 + 1;
    }
    public byte GetOp2(){
        return (byte) secOperand;
    }
    public byte GetAlu(){
        // Masks first so a sign-extended register still yields only its low width bits.
        return (byte) (alu&sizeMask);
    }
    public short GetAluWord(){
        return (short) alu;
    }
    public byte GetAluByte(){
        return (byte) alu;
    }
    /* check status of ALU result */
    public boolean IsALUZero(){
        // Compares the whole long, so a sign-extended value set by SetAlu never reads as zero
        // until an operation masks it.
        return (alu == 0);
    }
    public void AddC(){
        long oldalu;
        long status = statusPtr.getSTATUS();
        int	cFlag = 0;
        
        if((status&AluStatus.Cmask) != 0)
            cFlag = 1;
        
        // Digit carry is taken from the low nibbles plus the incoming carry, before the full add
        // changes alu.
        if(((alu&0x0f) + (secOperand&0x0f) + cFlag) > 0x0f)
            status |= AluStatus.DCmask;
        else
            status &= ~AluStatus.DCmask;
        // Add Other operand
        oldalu = alu&sizeMask;
        alu += secOperand;
        alu &= sizeMask;
        // After masking, a result smaller than the old value means the add wrapped, e.g. 0xF0 +
        // 0x20 = 0x110, masked 0x10 < 0xF0.
        if(alu < oldalu)                        // check for rollover
            status |= AluStatus.Cmask;
        else
            status &= ~AluStatus.Cmask;
        
        // Add Carry
        oldalu = alu&sizeMask;
        alu += cFlag;
        alu &= sizeMask;
        // Carry is only ever set here, never cleared, so a carry from the operand add survives
        // adding the carry-in.
        if(alu < oldalu)                        // check for rollover
            status |= AluStatus.Cmask;
        
        if(alu == 0)
            status |= AluStatus.SZmask;
        else
            status &= ~AluStatus.SZmask;
        statusPtr.setSTATUS(status);
    }
	public void AddNC()
	{
		long status;	
        long oldalu;
        
        status = statusPtr.getSTATUS();	

        oldalu = alu&sizeMask;
        
        alu += secOperand;

        alu &= sizeMask;
        
        
        // Digit carry out of bit 3 is rebuilt from bit 3 of both inputs and the result, as a
        // full-adder carry.
        int A3 = (int) (oldalu & 0x08);	
        int B3 = (int) (secOperand & 0x08);	
        int R3 = (int) (alu & 0x08);
        
        if( (A3 != 0 && B3 != 0) || (B3 != 0 && R3 == 0) || (R3 == 0 && A3 != 0) )
            status |= AluStatus.DCmask;	
        else
            status &= ~AluStatus.DCmask;	
        
        
        if( alu < oldalu )
            status |= AluStatus.Cmask;	
        else
            status &= ~AluStatus.Cmask;	
        if( alu == 0 )
            status |= AluStatus.SZmask;	
        else
            status &= ~AluStatus.SZmask;	
        
        statusPtr.setSTATUS(status);
		
	}
	public void And()
	{
		alu &= secOperand;
		// Masking also drops any sign extension left by SetAlu or SetOp2.
		alu &= sizeMask;
		if( alu == 0 )
			statusPtr.SetZero();	
		else
			statusPtr.ClearZero();	
	}
    public void BitAnd(short data){
        alu = alu&data;
    }
    public void BitIor(short data){
        alu = alu|data;
    }
    public void BitXor(short data){
        alu = alu^data;
    }
    public void BitClr(short data){
        alu = alu&~data;
    }
    public boolean BitTst(short data ){
        return(((alu&data) != 0)?true:false);
    }
	public void Clear()
	{
			
		long	status = statusPtr.getSTATUS();	
        
		// Only the zero flag is touched; other STATUS bits are written back unchanged.
		status |= AluStatus.SZmask;	
		alu = 0;
		statusPtr.setSTATUS(status);
	}
	public void Compliment()
	{
		// Masking keeps the complement inside the width, so only all-ones input gives zero.
		alu = ~alu & sizeMask;
		if( alu == 0 )
			statusPtr.SetZero();	
		else
			statusPtr.ClearZero();	
	}
	public void Decrement()	
	{
		long	status = statusPtr.getSTATUS();	
        alu &= sizeMask;
		alu -= 1;
		alu &= sizeMask; 
		if(alu == 0)
			status |= AluStatus.SZmask;	
		else
			status &= ~AluStatus.SZmask;	
		statusPtr.setSTATUS(status);
	}
	public void DecrementNS()
	{
		// No flags change; the mask wraps 0 down to the all-ones value.
		alu -= 1;
		alu &= sizeMask; 
	}
	public void ExcOr()	
	{
		alu ^= secOperand;
		alu &= sizeMask;
		if( alu == 0 )
			statusPtr.SetZero();	
		else
			statusPtr.ClearZero();	
	}
	public void IncOr()
	{
		alu |=secOperand;
		alu &= sizeMask;
		if( alu == 0 )
			statusPtr.SetZero();	
		else
			statusPtr.ClearZero();	
	}
	public void Increment()	
	{
		alu &= sizeMask;
		alu += 1;
		alu &=sizeMask;
		if( alu == 0 )
			statusPtr.SetZero();	
		else
			statusPtr.ClearZero();	
	}
	public void IncrementNS()
	{
		alu += 1;
		alu &= sizeMask;
	}
	public void RotateLeft(boolean UseCarry)
	{
		alu &= sizeMask;
        alu = alu << 1;
        if(UseCarry){
            if( statusPtr.IsCarry() )			// test carry flag
                alu |= 0x01;	
            // The bit shifted above the mask is the old top bit and becomes the new carry.
            if((alu & ~sizeMask ) != 0 )		// test out bit
                statusPtr.SetCarry();			// if set, then set the carry flag.
            else
                statusPtr.ClearCarry();
        }else{
            // Without carry the old top bit is fed back into bit 0, a plain rotate.
            if((alu & ~sizeMask) !=0)           // if out bit is set ...
                alu +=1;                        // then rotate in
        }
        alu &= sizeMask;
	}
    public void RotateRightC(){
        long status = statusPtr.getSTATUS();	// get the status register.
        alu &= sizeMask;
        if( (alu & 0x01) != 0 )		// check bit0
        {
            alu = alu >> 1;
            if((status & AluStatus.Cmask) != 0)	// carry?
                alu |= negOverFlowMask;			// rotate in the high bit;
            else
                status |= AluStatus.Cmask;	// set the carry flag
        }
        else
        {
            alu = alu >> 1;
            if( (status & AluStatus.Cmask) != 0)
            {
                alu |= negOverFlowMask;			// rotate in the high bit.
                status &= ~AluStatus.Cmask;	// clear the carry flag
            }
        }
        statusPtr.setSTATUS(status);		// set the new status register
    }
	public void ShiftLeft()	
	{
		alu &= sizeMask;
		alu = alu << 1;
		if((alu & ~sizeMask) != 0 )		// test out bit
			statusPtr.SetCarry();			// if set, then set the carry flag.
		else
			statusPtr.ClearCarry();
		alu &= sizeMask;
		if(alu == 0)
			statusPtr.SetZero();
		else
			statusPtr.ClearZero();
	}
	public void ShiftRight() 
	{
		long status = statusPtr.getSTATUS();

		
		alu &= sizeMask;
		if( (alu & 0x01) != 0 )
			status |= AluStatus.Cmask;			// If bit0 set, set the carry.
		else
			status &= ~AluStatus.Cmask;	// clear the carry flag
		alu = alu >> 1;			// shift one.

		if( alu == 0 )
			status |= AluStatus.SZmask;	// set the zero flag
		else
			status &= ~AluStatus.SZmask;	// clear the zero flag

		statusPtr.setSTATUS(status);
	}
	public void ShiftRightArith() 
	{
		long status = statusPtr.getSTATUS();

		
		alu &= sizeMask;
        // duplicate the sign bit above the mask so it is shifted back in
        alu |= (alu << 1)&~sizeMask;
		if( (alu & 0x01) != 0 )
			status |= AluStatus.Cmask;			// If bit0 set, set the carry.
		else
			status &= ~AluStatus.Cmask;	// clear the carry flag
		alu = alu >> 1;			// shift one.

		if( alu == 0 )
			status |= AluStatus.SZmask;	// set the zero flag
		else
			status &= ~AluStatus.SZmask;	// clear the zero flag

		statusPtr.setSTATUS(status);
	}
	public void SubtractNB()	
	{
		long	status;
		boolean	A3, B3, R3;
        status = statusPtr.getSTATUS();	// get the status register

        // Carry here means no borrow; operands are masked so sign extension from SetOp2 or
        // SetAlu does not affect this comparison.
        if( (secOperand&sizeMask) <= (alu&sizeMask) )
            status |= AluStatus.Cmask;
        else
            status &= ~AluStatus.Cmask;

		A3 = ( (alu & 0x08) != 0);	// get 3rd bit (Looking for borrow from 3rd bit)
		B3 = ( (secOperand & 0x08) != 0);

		alu = alu - secOperand;
		alu &= sizeMask;
        
		R3 = ( (alu & 0x08) != 0);	// get result 3rd bit		
        
		// Digit carry is cleared when bit 3 borrowed, the inverse of the add rule.
		if(( (!A3) && B3) || ( B3 && R3 ) || (R3 && (!A3) ))
			status &= ~AluStatus.DCmask;
		else
			status |= AluStatus.DCmask;

		if( alu == 0 )
			status |= AluStatus.SZmask;
		else
			status &= ~AluStatus.SZmask;

		statusPtr.setSTATUS(status);
	}
    public void SubtractB(){
        int tempBorrow;
        boolean A3, B3, R3;
        long status = statusPtr.getSTATUS();	// get current status

        // A clear carry means a borrow is pending, so one extra is subtracted.
        if((status&AluStatus.Cmask) != 0)
            tempBorrow = 0;
        else
            tempBorrow = 1;

            // Operands are masked here so sign extension does not affect the borrow test.
            if( (secOperand&sizeMask) + tempBorrow <= (alu&sizeMask) ){
            status |= AluStatus.Cmask;
        }
        else{
            status &= ~AluStatus.Cmask;
        }

		A3 = ( (alu & 0x08) != 0);	// get 3rd bit (Looking for borrow from 3rd bit)
		// Bit 3 of the subtrahend is taken as is; the pending borrow reaches bit 3 through the
		// result bit.
		B3 = ( (secOperand & 0x08) != 0);

		alu -= tempBorrow;  // subtract the borrow bit
		alu -= secOperand;	// subtract the second operand
		alu &= sizeMask;
        
		R3 = ( (alu & 0x08) != 0);	// get result 3rd bit		
        
		if(( (!A3) && B3) || ( B3 && R3 ) || (R3 && (!A3) ))
			status &= ~AluStatus.DCmask;
		else
			status |= AluStatus.DCmask;
        
		if( alu == 0 )
			status |= AluStatus.SZmask;
		else
			status &= ~AluStatus.SZmask;
        
		statusPtr.setSTATUS(status);
    }

}
