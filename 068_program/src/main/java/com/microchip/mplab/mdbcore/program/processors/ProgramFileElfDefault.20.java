package com.microchip.mplab.mdbcore.program.processors;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.ResultData;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.LEOE;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import com.microchip.mplab.mdbcore.program.utils.ConvUtils;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.logging.Level;
import org.openide.util.TaskListener;

public final class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault> implements IProgramFile, IProgramFileProvider, TaskListener {

    private MDBObjFileReader m_ElfReader = null;
    /**
     * Byte step between consecutive target registers. It scales a register number or offset into a
     * register address for DW_OP_plus_uconst and the entry-value forms.
     */
    private int m_nRegAddrInc = 0;
    /**
     * Width in bytes of a DW_OP_addr operand. A value of 0 or less is treated as unknown when the
     * operand is decoded.
     */
    private int m_nTargetAddressSize = 0;
    private int m_nMachine;
    private int m_nElfFlags = 0;
    /**
     * One ResultData shared by every instance and every call. It acts both as the evaluation
     * stack, with index 0 as the top, and as the place where flags, symbol class and location
     * pieces are collected.
     */
    static final ResultData AttributeResult;

	/**
	 * Evaluates one DWARF location expression, given as a byte array, and returns the shared
	 * static AttributeResult. The same object is cleared and refilled on every call, so a caller
	 * must read what it needs before the next evaluation. The argument must be a byte[]; that is
	 * checked only by an assertion.
	 */
	private ResultData calculateAddressFromAttribute(ElfDebugInfo elfDebugInfo, Object AttributevalAsObj) {
        assert AttributevalAsObj instanceof byte[];
        int opsLength = ((byte[]) (byte[]) AttributevalAsObj).length;
        // Sized to the whole expression, so no operand read from the remaining bytes can overflow
        // it.
        byte[] btemp = new byte[opsLength];
        ByteBuffer data = ByteBuffer.wrap((byte[]) AttributevalAsObj);
        AttributeResult.Clean();
        // Each pass reads one opcode byte. Every operand read advances the buffer. Moving the
        // position to the limit stops the evaluation.
        while (data.hasRemaining()) {
            data.get(btemp, 0, 1);
            int next_op = (int) ((data.hasRemaining() ? data.array()[data.position()] : (byte) 0) & 0xFFL);
            int dw_op = ConvUtils.BytesToNumber(btemp, 1, FormatUtils.eByteOrder.LSB).intValue();
            if (dw_op >= LEOE.DW_OP_reg0.value() && dw_op <= LEOE.DW_OP_reg31.value()) {
                validateDwarfExpressionCompositionCandidate(data, "CalculateAddressFromAttribute", LEOE.getName(dw_op));
                long dwRegOpVal = dw_op;
                long dwRegOpValBase = LEOE.DW_OP_reg0.value();
                // Converts the DWARF register number into a target-specific register address
                // before it is stored.
                dwRegOpVal = calcArchSpecificRegAddr(dwRegOpVal, dwRegOpValBase);
                // 34359738368L: expression is compiled as a composition of pieces
                if (this.AttributeResult.hasFlags(34359738368L)) {
                    ResultData locPieceResult = new ResultData();
                    locPieceResult.addULongResult(dwRegOpVal);
                    locPieceResult.setSymbolClassResult(SymbolType.eSymbolClasses.SC_REG);
                    this.AttributeResult.addLocationPiece(locPieceResult);
                } else {
                    this.AttributeResult.addULongResult(dwRegOpVal);
                    this.AttributeResult.setSymbolClassResult(SymbolType.eSymbolClasses.SC_REG);
                }
                continue;
            }
            // The first piece only sets the composition flag and records its size on the top-level
            // result. Later pieces record their size on the most recently added piece, and a size
            // with no piece to hold it is dropped.
            if (dw_op == LEOE.DW_OP_piece.value()) {
                if (this.AttributeResult.hasFlags(34359738368L)) {
                    int byte_len = (int) (FormatUtils.DecodeLEB128Buf(data, false) & 0xFFFFFFFFL);
                    ResultData lastLocPieceResultRef = this.AttributeResult.getLastLocationPieceRef();
                    if (null != lastLocPieceResultRef) {
                        lastLocPieceResultRef.setLocationPieceByteLen(byte_len);
                    }
                } else {
                    this.AttributeResult.setFlags(34359738368L);
                    int byte_len = (int) (FormatUtils.DecodeLEB128Buf(data, false) & 0xFFFFFFFFL);
                    this.AttributeResult.setLocationPieceByteLen(byte_len);
                }
                continue;
            }
            if (dw_op >= LEOE.DW_OP_lit0.value() && dw_op <= LEOE.DW_OP_lit31.value()) {
                this.AttributeResult.addULongResult(Integer.valueOf(dw_op - LEOE.DW_OP_lit0.value()));
                this.AttributeResult.setRegOpResult(dw_op);
                continue;
            }
            // DW_OP_regx names the whole location, so any bytes after its LEB128 register number
            // are ignored.
            if (dw_op == LEOE.DW_OP_regx.value()) {
                long dwarf_attr_reg_val = FormatUtils.DecodeLEB128Buf(data, false);
                this.AttributeResult.addULongResult(dwarf_attr_reg_val);
                this.AttributeResult.setSymbolClassResult(SymbolType.eSymbolClasses.SC_REG);
                // 274877906944L: expression is compiled as a register
                this.AttributeResult.setFlags(274877906944L);
                validateDwarfExpressionCompositionCandidate(data, "CalculateAddressFromAttribute", LEOE.getName(dw_op));
                data.position(data.limit());// there are no more expressions for this attribute
                continue;
            }
            if (dw_op == LEOE.DW_OP_bregx.value()) {
                long dwarf_attr_val1 = (FormatUtils.DecodeLEB128Buf(data, false)) & 0xFFFFFFFFL;
                long dwarf_attr_val2 = FormatUtils.DecodeLEB128Buf(data, true);
                // The base register number and the signed offset are added together into one
                // value, e.g. register 14 with offset -4 gives 10, and the value is classed as
                // automatic.
                this.AttributeResult.addULongResult(dwarf_attr_val1 + dwarf_attr_val2);
                this.AttributeResult.setSymbolClassResult(SymbolType.eSymbolClasses.SC_AUTO);
                this.AttributeResult.setRegOpResult(dw_op);
                continue;
            }
            // The frame base and register base forms keep only the signed offset. Which base
            // applies is recorded through setRegOpResult.
            if (dw_op == LEOE.DW_OP_fbreg.value() || (dw_op >= LEOE.DW_OP_breg0.value() && dw_op <= LEOE.DW_OP_breg31.value())) {
                this.AttributeResult.addULongResult(FormatUtils.DecodeLEB128Buf(data, true));
                this.AttributeResult.setSymbolClassResult(SymbolType.eSymbolClasses.SC_AUTO);
                this.AttributeResult.setRegOpResult(dw_op);
                continue;
            }
            if (dw_op == LEOE.DW_OP_addr.value()) {
                // A known address size is used as given. Otherwise at most 4 bytes, and no more
                // than remain, are read.
                int nMaxAllowedAddrBytes = this.m_nTargetAddressSize;
                if ((nMaxAllowedAddrBytes <= 0)) {
                    MDBCommonExceptionTrapLogger.LogException(new ProgramFileProcessingException("Warning!!! Compilation unit target address size reported by compiler is <= 0 \n"), Level.ALL);
                    nMaxAllowedAddrBytes = Math.min(4, data.remaining());
                }
                try {
                    data.get(btemp, 0, nMaxAllowedAddrBytes);
                } catch (BufferUnderflowException ex) {
                    if (nMaxAllowedAddrBytes >= data.remaining())
                    {
                    	ProgramFileProcessingException pfp = new ProgramFileProcessingException((String.format("CalculateAddressFromAttribute() - Error - LEOE.DW_OP_addr. The target address size is: %d which exceeds the data buffer remaining size: %d bytes", m_nTargetAddressSize, nMaxAllowedAddrBytes)));
                    	pfp.fillInStackTrace();
                    	MDBCommonExceptionTrapLogger.LogException(pfp, Level.ALL);
                    }
                    // When the operand is truncated, the rest of the expression is abandoned, but
                    // a value is still added from btemp.
                    data.position(data.limit());
                }
                this.AttributeResult.addULongResult(this.m_ElfReader.BytesToNumber(btemp, 0, nMaxAllowedAddrBytes));
                this.AttributeResult.setSymbolClassResult(SymbolType.eSymbolClasses.SC_STAT);
                continue;
            }
            if (dw_op == LEOE.DW_OP_const1u.value()
                    || dw_op == LEOE.DW_OP_const2u.value()
                    || dw_op == LEOE.DW_OP_const4u.value()
                    || dw_op == LEOE.DW_OP_const8u.value()) {
                byte dw_op_constsize = 0;
                switch (LEOE.get(dw_op)) {
                    case DW_OP_const1u:
                        dw_op_constsize = 1;
                        break;
                    case DW_OP_const2u:
                        dw_op_constsize = 2;
                        break;
                    case DW_OP_const4u:
                        dw_op_constsize = 4;
                        break;
                    case DW_OP_const8u:
                        dw_op_constsize = 8;
                        break;
                    default:
                        break;
                }
                try {
                    data.get(btemp, 0, dw_op_constsize);
                    // A constant that feeds a later stack operation is pushed onto the DWARF
                    // stack. Otherwise it becomes a plain result, and only then is the opcode
                    // recorded.
                    if (!this.AttributeResult.isDwarfStackOp(data)) {
                        this.AttributeResult.addULongResult(this.m_ElfReader.BytesToNumberUnsigned(btemp, 0, dw_op_constsize));
                    } else {
                        this.AttributeResult.pushDwarfStackEntry(this.m_ElfReader.BytesToNumberUnsigned(btemp, 0, dw_op_constsize));
                    }
                } catch (BufferUnderflowException e) {
                    MDBCommonExceptionTrapLogger.LogException(String.format("CalculateAddressFromAttribute() - Error BufferUnderflowException for DWARF location operation : %s", LEOE.getName(dw_op)), e, Level.ALL);
                }
                if (!this.AttributeResult.isDwarfStackOp(data)) {
                    this.AttributeResult.setRegOpResult(dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_const1s.value()
                    || dw_op == LEOE.DW_OP_const2s.value()
                    || dw_op == LEOE.DW_OP_const4s.value()
                    || dw_op == LEOE.DW_OP_const8s.value()) {
                byte dw_op_constsize = 0;
                switch (LEOE.get(dw_op)) {
                    case DW_OP_const1s:
                        dw_op_constsize = 1;
                        break;
                    case DW_OP_const2s:
                        dw_op_constsize = 2;
                        break;
                    case DW_OP_const4s:
                        dw_op_constsize = 4;
                        break;
                    case DW_OP_const8s:
                        dw_op_constsize = 8;
                        break;
                    default:
                        break;
                }
                try {
                    data.get(btemp, 0, dw_op_constsize);
                    this.AttributeResult.addLongResult(this.m_ElfReader.BytesToNumber(btemp, 0, dw_op_constsize));
                } catch (BufferUnderflowException e) {
                    
                	MDBCommonExceptionTrapLogger.LogException(String.format("CalculateAddressFromAttribute() - Error BufferUnderflowException for DWARF location operation : %s", LEOE.getName(dw_op)), e, Level.ALL);
                	
                }
                this.AttributeResult.setRegOpResult(dw_op);
                continue;
            }
            if (dw_op == LEOE.DW_OP_constu.value()) {
                // DW_OP_constu and DW_OP_consts differ only in whether the LEB128 operand is read
                // as signed.
                this.AttributeResult.addULongResult(FormatUtils.DecodeLEB128Buf(data, false));
                this.AttributeResult.setRegOpResult(dw_op);
                continue;
            }
            if (dw_op == LEOE.DW_OP_consts.value()) {
                this.AttributeResult.addULongResult(FormatUtils.DecodeLEB128Buf(data, true));
                this.AttributeResult.setRegOpResult(dw_op);
                continue;
            }
            if (dw_op == LEOE.DW_OP_plus_uconst.value()) {
                long val2 = FormatUtils.DecodeLEB128Buf(data, false);
                // When a single register is the base, the offset counts registers, not bytes. For
                // example, base 0x20 with step 2 and offset 3 gives 0x20 + 3*2 = 0x26. Any other
                // base simply adds the offset.
                if ((this.AttributeResult.getLongCnt() == 1) && (this.AttributeResult.getSymbolClassResult() == SymbolType.eSymbolClasses.SC_REG)) {
                    long val1 = this.AttributeResult.popLongResult();
                    this.AttributeResult.pushLongResult((val2 * this.m_nRegAddrInc) + val1);
                } else {
                    long val1 = this.AttributeResult.popLongResult();
                    this.AttributeResult.pushLongResult(val1 + val2);
                }
                // On 16- and 32-bit dsPIC targets, a top result with bit 31 set is replaced by 0.
                if ((MDBFileMagic.is16or32bitDSPIC(this.m_nMachine, this.m_nElfFlags)) && (this.AttributeResult.getLongResult(0) & 0x80000000L) != 0) {
                    this.AttributeResult.ReplaceLongResult(0, 0L);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_implicit_value.value()) {
                int len = FormatUtils.DecodeLEB128Buf(data, false).intValue();
                // The length is checked before reading so that an oversized implicit value cannot
                // underflow the buffer. When it is too long, the value is skipped and evaluation
                // stops.
                if (len <= data.remaining()) {
                    data.get(btemp, 0, len);
                    this.AttributeResult.addLongResult(this.m_ElfReader.BytesToNumber(btemp, 0, len));
                    this.AttributeResult.setRegOpResult(dw_op);
                    // 4294967296L: implicit value used
                    this.AttributeResult.setFlags(4294967296L);
                } else {
                	
                	ProgramFileProcessingException pfp = new ProgramFileProcessingException((String.format("CalculateAddressFromAttribute() - Error - LEOE.DW_OP_implicit_value length is: %d bytes which exceeds the remaining data buffer size: %d", len, m_nTargetAddressSize)));
                	pfp.fillInStackTrace();
                	MDBCommonExceptionTrapLogger.LogException(pfp, Level.ALL);
                	                	
                	data.position(data.limit());
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_bra.value()) {
                // The operand is a signed 16-bit offset taken from the end of the operand, as
                // DWARF specifies.
                int curPos = data.position();
                data.get(btemp, 0, 2);
                int skip = this.m_ElfReader.BytesToNumber(btemp, 0, 2).shortValue();
                // For a backward branch, the two operand bytes in the shared array are overwritten
                // with DW_OP_unknown. The caller's byte array is therefore changed by this call.
                if (skip < 0) {
                    data.put(curPos, (byte) LEOE.DW_OP_unknown.value());
                    data.put(curPos + 1, (byte) LEOE.DW_OP_unknown.value());
                }
                // The branch is taken only when the popped value is non-zero. A zero value just
                // falls through.
                long val = this.AttributeResult.popLongResult();
                if (val != 0) {
                    curPos = data.position() + skip;
                    // The target must lie strictly inside the buffer. Position 0 and positions at
                    // or past the limit are logged and not taken, and evaluation carries on after
                    // the operand.
                    if (curPos > 0 && curPos < data.limit()) {
                        data.position(curPos);
                    } else {
                        MDBCommonExceptionTrapLogger.LogException(String.format("CalculateAddressFromAttribute() - Error LEOE.DW_OP_bra value = 0x%X results in offset value that is negative or exceeds opcode stack limit", skip), new Exception(), Level.ALL);
                    }
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_skip.value()) {
                // This is an unconditional jump that uses the same offset decoding and bounds rule
                // as DW_OP_bra.
                int curPos = data.position();
                data.get(btemp, 0, 2);
                int skip = this.m_ElfReader.BytesToNumber(btemp, 0, 2).shortValue();
                if (skip < 0) {
                    data.put(curPos, (byte) LEOE.DW_OP_unknown.value());
                    data.put(curPos + 1, (byte) LEOE.DW_OP_unknown.value());
                }
                curPos = data.position() + skip;
                if (curPos > 0 && curPos < data.limit()) {
                    data.position(curPos);
                } else {
                    MDBCommonExceptionTrapLogger.LogException(String.format("CalculateAddressFromAttribute() - Error LEOE.DW_OP_bra value = 0x%X results in offset value that is negative or exceeds opcode stack limit", skip), new Exception(), Level.ALL);
                }
                continue;
            }
            // For binary operators, the first pop is the top of the stack (the right operand) and
            // the second pop is the operand beneath it. An underfilled stack is logged and left
            // unchanged.
            if (dw_op == LEOE.DW_OP_shl.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    int shiftval = (int) this.AttributeResult.popLongResult();
                    long val = this.AttributeResult.popLongResult();
                    val = val << shiftval;
                    this.AttributeResult.pushLongResult(val);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_shr.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    int shiftval = (int) this.AttributeResult.popLongResult();
                    long val = this.AttributeResult.popLongResult();
                    // This is a logical shift, so the sign bit is not carried, e.g. -8 >>> 1 is a
                    // large positive value.
                    val = val >>> shiftval;
                    this.AttributeResult.pushLongResult(val);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_shra.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    int shiftval = (int) this.AttributeResult.popLongResult();
                    long val = this.AttributeResult.popLongResult();
                    boolean bNegative = ((val < 0L) ? true : false);
                    val = val >> shiftval;
                    if (bNegative) {
                        val = -val;
                    }
                    this.AttributeResult.pushLongResult(val);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_abs.value()) {
                if (this.AttributeResult.getLongCnt() >= 1) {
                    long val = this.AttributeResult.popLongResult();
                    if (val < 0L) {
                        val = -val;
                    }
                    this.AttributeResult.pushLongResult(val);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_and.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    val1 &= val2;
                    this.AttributeResult.pushLongResult(val1);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            // Division and modulo by zero push 0 instead of throwing.
            if (dw_op == LEOE.DW_OP_div.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long divider = this.AttributeResult.popLongResult();
                    long dividend = this.AttributeResult.popLongResult();
                    long val = 0;
                    if (divider != 0) {
                        val = dividend / divider;
                        this.AttributeResult.pushLongResult(val);
                    } else {
                        this.AttributeResult.pushLongResult(0L);
                    }
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_minus.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    // The result is the second entry minus the top entry, matching DWARF's order.
                    // For example, pushing 10 then 3 leaves 7.
                    val1 = val2 - val1;
                    this.AttributeResult.pushLongResult(val1);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_mod.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long divider = this.AttributeResult.popLongResult();
                    long dividend = this.AttributeResult.popLongResult();
                    long val = 0;
                    if (divider != 0) {
                        val = dividend % divider;
                        this.AttributeResult.pushLongResult(val);
                    } else {
                        this.AttributeResult.pushLongResult(0L);
                    }
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_mul.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    val1 *= val2;
                    this.AttributeResult.pushLongResult(val1);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_neg.value()) {
                if (this.AttributeResult.getLongCnt() >= 1) {
                    long val = this.AttributeResult.popLongResult();
                    this.AttributeResult.pushLongResult(-val);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_not.value()) {
                if (this.AttributeResult.getLongCnt() >= 1) {
                    long val = this.AttributeResult.popLongResult();
                    this.AttributeResult.pushLongResult(~val);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_or.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    val1 |= val2;
                    this.AttributeResult.pushLongResult(val1);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_plus.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    val1 += val2;
                    this.AttributeResult.pushLongResult(val1);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_xor.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    val1 ^= val2;
                    this.AttributeResult.pushLongResult(val1);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            // Comparisons push 1 for true and 0 for false, testing the second entry against the
            // top entry.
            if (dw_op == LEOE.DW_OP_le.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long truthValue;
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    if (val2 <= val1) {
                        truthValue = 1L;
                    } else {
                        truthValue = 0L;
                    }
                    this.AttributeResult.pushLongResult(truthValue);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_ge.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long truthValue;
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    if (val2 >= val1) {
                        truthValue = 1L;
                    } else {
                        truthValue = 0L;
                    }
                    this.AttributeResult.pushLongResult(truthValue);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_lt.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long truthValue;
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    if (val2 < val1) {
                        truthValue = 1L;
                    } else {
                        truthValue = 0L;
                    }
                    this.AttributeResult.pushLongResult(truthValue);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_gt.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long truthValue;
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    if (val2 > val1) {
                        truthValue = 1L;
                    } else {
                        truthValue = 0L;
                    }
                    this.AttributeResult.pushLongResult(truthValue);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_eq.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long truthValue;
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    if (val2 == val1) {
                        truthValue = 1L;
                    } else {
                        truthValue = 0L;
                    }
                    this.AttributeResult.pushLongResult(truthValue);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_ne.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long truthValue;
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    if (val2 != val1) {
                        truthValue = 1L;
                    } else {
                        truthValue = 0L;
                    }
                    this.AttributeResult.pushLongResult(truthValue);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_dup.value()) {
                if (this.AttributeResult.getLongCnt() > 0) {
                    // Index 0 is the top of the stack, so the top entry is copied without being
                    // removed.
                    long val1 = this.AttributeResult.getLongResult(0);
                    this.AttributeResult.pushLongResult(val1);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_drop.value()) {
                if (this.AttributeResult.getLongCnt() > 0) {
                    this.AttributeResult.popLongResult(0);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_pick.value()) {
                data.get(btemp, 0, 1);
                // The index is a signed byte. A negative value passes the size check.
                byte idx = btemp[0];
                if (this.AttributeResult.getLongCnt() > idx) {
                    long val1 = this.AttributeResult.getLongResult(idx);
                    this.AttributeResult.pushLongResult(val1);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            // Copies the second entry onto the top. An underfilled stack is silently ignored here.
            if (dw_op == LEOE.DW_OP_over.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long val1 = this.AttributeResult.getLongResult(1);
                    this.AttributeResult.pushLongResult(val1);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_swap.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long val1 = this.AttributeResult.popLongResult(0);
                    long val2 = this.AttributeResult.popLongResult(0);
                    this.AttributeResult.pushLongResult(val1);
                    this.AttributeResult.pushLongResult(val2);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_rot.value()) {
                if (this.AttributeResult.getLongCnt() >= 3) {
                    // Rearranges the top three entries, then pushes them back at the top in their
                    // rotated order.
                    ArrayList<Long> swap = new ArrayList<Long>();
                    swap.add(Long.valueOf(this.AttributeResult.popLongResult(0)));
                    swap.add(0, Long.valueOf(this.AttributeResult.popLongResult(0)));
                    swap.add(1, Long.valueOf(this.AttributeResult.popLongResult(0)));
                    this.AttributeResult.pushLongResults(0, swap);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_nop.value()) {
                continue;
            }
            if (dw_op == LEOE.DW_OP_deref.value()) {
                // No target memory is read. Evaluation stops, and the address computed so far is
                // left as the result.
                data.position(data.limit());// the address is not dereferenced here
                continue;
            }
            if (dw_op == LEOE.DW_OP_deref_size.value()) {
                data.position(data.limit());// the address is not dereferenced here
                continue;
            }
            if (dw_op == LEOE.DW_OP_stack_value.value()) {
                // the preceding exprs have been evaluated to create an implicit value that is the terminal point of the expression... aka, terminal value
                // lets signal it as such by way of setting a flag for the ResultData for this result
                this.AttributeResult.setFlags(137438953472L);
                // lastly, we must validate this stack_value DW_OP as a candidate for a composition.
                // IF it was used as part of a composition, we don't want to unset the
                // flags having been set for the fundamental composition target expression.
                validateDwarfExpressionCompositionCandidate(data, "CalculateAddressFromAttribute", LEOE.getName(dw_op));
                // here we want to set any dwarf expr opcodes that form items on
                // the stack.
                this.AttributeResult.addDwarfOpCodes(data);
                // now push the value at the top of the stack as that the dwarf post pocessing will be able to interpret correctly
                if (0 != this.AttributeResult.getLongCnt()) {
                    // The top value is copied, not popped, so it stays available as a plain result
                    // as well as a DWARF stack entry.
                    this.AttributeResult.pushDwarfStackEntry(this.AttributeResult.peekLongResult(0));
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_GNU_implicit_pointer.value()) {
                data.position(data.limit());
                continue;
            }
            if (dw_op == LEOE.DW_OP_GNU_parameter_ref.value()) {
                data.position(data.limit());
                continue;
            }
            if (dw_op == LEOE.DW_OP_GNU_entry_value.value() || dw_op == LEOE.DW_OP_entry_value.value()) {
                // 68719476736L: entry value used
                this.AttributeResult.setFlags(68719476736L);
                // The opcodes around the entry value are recorded before its operand is decoded.
                this.AttributeResult.addDwarfOpCodes(data);
                int len = FormatUtils.DecodeLEB128Buf(data, false).intValue();
                // A one-byte inner expression is taken to be a single DW_OP_regN, giving step * N;
                // for example, with a step of 2, register 5 gives 10. Any other length is
                // evaluated as a whole by calculateDW_OP_EntryExpression, where a result of 0 adds
                // nothing. After that, evaluation stops.
                if (len == 1) {
                    data.get(btemp, 0, len);
                    long dwop = this.m_ElfReader.BytesToNumber(btemp, 0, len);
                    if (dwop >= LEOE.DW_OP_reg0.value() && dwop <= LEOE.DW_OP_reg31.value()) {
                        this.AttributeResult.addLongResult(this.m_nRegAddrInc * (dwop - LEOE.DW_OP_reg0.value()));
                        if (this.AttributeResult.isDwarfStackOp(data)){
                            this.AttributeResult.pushDwarfStackEntry(dwop);
                        }
                        this.AttributeResult.setSymbolClassResult(SymbolType.eSymbolClasses.SC_REG);
                    }
                } else {
                    long ret = calculateDW_OP_EntryExpression(data.array());
                    if (ret != 0) {
                        this.AttributeResult.addLongResult(ret);
                        this.AttributeResult.setSymbolClassResult(SymbolType.eSymbolClasses.SC_REG);
                    }
                    data.position(data.limit());
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_GNU_push_tls_address.value() || dw_op == LEOE.DW_OP_form_tls_address.value()) {
                // The thread-local base is added to the top value only when debug info is
                // supplied. Otherwise the value is left as it is.
                if (null != elfDebugInfo) {
                    long val1 = this.AttributeResult.popLongResult();
                    val1 += elfDebugInfo.tls_base_address;
                    this.AttributeResult.pushLongResult(val1);
                }
                continue;
            }
            // Only the opcode is recorded. No frame address is computed here.
            if (dw_op == LEOE.DW_OP_call_frame_cfa.value()) {
                this.AttributeResult.setRegOpResult(dw_op);
                continue;
            }
            if (dw_op == LEOE.DW_OP_MIPS_push_1.value()) {
                this.AttributeResult.pushDwarfStackEntry(1L);
                continue;
            }
            if (dw_op == LEOE.DW_OP_convert.value()) {
                // the operand is read but no type conversion is applied to the value
            	int type_offset = FormatUtils.DecodeLEB128Buf(data, false).intValue();
                long value = this.AttributeResult.getLongResult(0);
                if (type_offset == 0 && value > 0L) {
                    int i = 0;
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_implicit_pointer.value()) {
                // The 4-byte reference and the signed offset are read and discarded, only to step
                // past the operands.
                data.get(btemp, 0, 4);
                this.m_ElfReader.BytesToNumberUnsigned(btemp, 0, 4).longValue();
                FormatUtils.DecodeLEB128Buf(data, true).intValue();
                continue;
            }
            if (dw_op == LEOE.DW_OP_GNU_const_type.value()) {
                data.position(data.limit());
                continue;
            }
            if (dw_op == LEOE.DW_OP_GNU_regval_type.value()) {
                // Only the register number is kept, and it is stored as the operation result. The
                // type operand is skipped.
                int regNum = FormatUtils.DecodeLEB128Buf(data, false).intValue();
                FormatUtils.DecodeLEB128Buf(data, false).intValue();
                this.AttributeResult.setRegOpResult(regNum);
                continue;
            }
            if (dw_op == LEOE.DW_OP_GNU_uninit.value()) {
                continue;
            }
            // Vendor opcodes and any unrecognised opcode end the evaluation. The result is marked
            // as non-global, and the operation is recorded as DW_OP_hi_user.
            if (dw_op >= LEOE.DW_OP_lo_user.value() && dw_op <= LEOE.DW_OP_hi_user.value()) {
                this.AttributeResult.setGlobalResult(false);
                this.AttributeResult.setRegOpResult(LEOE.DW_OP_hi_user.value());
                data.position(data.limit());
                continue;
            }
            this.AttributeResult.setGlobalResult(false);
            this.AttributeResult.setRegOpResult(LEOE.DW_OP_hi_user.value());
            data.position(data.limit());
        }
        return this.AttributeResult;
    }
	
}
