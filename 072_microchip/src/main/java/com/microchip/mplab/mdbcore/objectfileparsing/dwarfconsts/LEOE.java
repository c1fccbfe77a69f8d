/*
 * Maps DWARF location expression operation codes to constants and readable names, and renders an
 * expression's bytes as a space-separated list of operation names. get and getName test the lit,
 * reg and breg code ranges before the code-to-constant table, so those numbered families are
 * handled by arithmetic rather than by table entries. stringifyDwarfLocationExpression walks the
 * bytes, names each operation with getName, and steps over its operands with operandLength and
 * leb.
 */
package com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts;

import java.util.HashMap;

/**
 * DWARF location expression operations (DWARF 5, 7.7.1, plus GNU extensions). The three *_range_val
 * constants stand for the numbered families DW_OP_regN, DW_OP_bregN and DW_OP_litN: get() maps any
 * code of such a family to its range constant. DW_OP_unknown (0, no operation has it) marks bytes
 * a reader has consumed.
 */
public enum LEOE {
    DW_OP_unknown(0x0),
    DW_OP_addr(0x3),
    DW_OP_deref(0x6),
    DW_OP_const1u(0x8),
    DW_OP_const1s(0x9),
    DW_OP_const2u(0xa),
    DW_OP_const2s(0xb),
    DW_OP_const4u(0xc),
    DW_OP_const4s(0xd),
    DW_OP_const8u(0xe),
    DW_OP_const8s(0xf),
    DW_OP_constu(0x10),
    DW_OP_consts(0x11),
    DW_OP_dup(0x12),
    DW_OP_drop(0x13),
    DW_OP_over(0x14),
    DW_OP_pick(0x15),
    DW_OP_swap(0x16),
    DW_OP_rot(0x17),
    DW_OP_xderef(0x18),
    DW_OP_abs(0x19),
    DW_OP_and(0x1a),
    DW_OP_div(0x1b),
    DW_OP_minus(0x1c),
    DW_OP_mod(0x1d),
    DW_OP_mul(0x1e),
    DW_OP_neg(0x1f),
    DW_OP_not(0x20),
    DW_OP_or(0x21),
    DW_OP_plus(0x22),
    DW_OP_plus_uconst(0x23),
    DW_OP_shl(0x24),
    DW_OP_shr(0x25),
    DW_OP_shra(0x26),
    DW_OP_xor(0x27),
    DW_OP_bra(0x28),
    DW_OP_eq(0x29),
    DW_OP_ge(0x2a),
    DW_OP_gt(0x2b),
    DW_OP_le(0x2c),
    DW_OP_lt(0x2d),
    DW_OP_ne(0x2e),
    DW_OP_skip(0x2f),
    DW_OP_lit0(0x30),
    DW_OP_lit31(0x4f),
    DW_OP_reg0(0x50),
    DW_OP_reg31(0x6f),
    DW_OP_breg0(0x70),
    DW_OP_breg31(0x8f),
    DW_OP_regx(0x90),
    DW_OP_fbreg(0x91),
    DW_OP_bregx(0x92),
    DW_OP_piece(0x93),
    DW_OP_deref_size(0x94),
    DW_OP_xderef_size(0x95),
    DW_OP_nop(0x96),
    DW_OP_push_object_address(0x97),
    DW_OP_call2(0x98),
    DW_OP_call4(0x99),
    DW_OP_call_ref(0x9a),
    DW_OP_form_tls_address(0x9b),
    DW_OP_call_frame_cfa(0x9c),
    DW_OP_bit_piece(0x9d),
    DW_OP_implicit_value(0x9e),
    DW_OP_stack_value(0x9f),
    DW_OP_implicit_pointer(0xa0),
    DW_OP_addrx(0xa1),
    DW_OP_constx(0xa2),
    DW_OP_entry_value(0xa3),
    DW_OP_const_type(0xa4),
    DW_OP_regval_type(0xa5),
    DW_OP_deref_type(0xa6),
    DW_OP_xderef_type(0xa7),
    DW_OP_convert(0xa8),
    DW_OP_reinterpret(0xa9),
    /**
     * DW_OP_lo_user and DW_OP_GNU_push_tls_address share 0xe0. putIfAbsent keeps the first one
     * declared, so the table and getName give DW_OP_lo_user for that code.
     */
    DW_OP_lo_user(0xe0),
    DW_OP_GNU_push_tls_address(0xe0),
    DW_OP_GNU_uninit(0xf0),
    DW_OP_GNU_encoded_addr(0xf1),
    DW_OP_GNU_implicit_pointer(0xf2),
    DW_OP_GNU_entry_value(0xf3),
    DW_OP_GNU_const_type(0xf4),
    DW_OP_GNU_regval_type(0xf5),
    DW_OP_GNU_deref_type(0xf6),
    DW_OP_GNU_convert(0xf7),
    DW_OP_GNU_reinterpret(0xf9),
    DW_OP_GNU_parameter_ref(0xfa),
    DW_OP_hi_user(0xff),
    DW_OP_MIPS_push_1(0xfe),
    /**
     * Negative values keep the three range constants out of reach of any byte code in the table;
     * get returns them only through its range checks.
     */
    DW_OP_reg_range_val(-1),
    DW_OP_breg_range_val(-2),
    DW_OP_lit_range_val(-3);

    private final int value;
    private static final HashMap<Integer, LEOE> map = new HashMap<>();

    static {
        for (LEOE e : values()) {
            map.putIfAbsent(e.value, e);
        }
    }

    LEOE(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * The operation for a code; codes of the DW_OP_litN, DW_OP_regN and DW_OP_bregN families give
     * their range constant. Unknown codes give null.
     */
    public static LEOE get(int value) {
        // The range tests come before the table, so get(0x30) and get(0x4f) return
        // DW_OP_lit_range_val, not DW_OP_lit0 or DW_OP_lit31.
        if (value >= DW_OP_lit0.value && value <= DW_OP_lit31.value) {
            return DW_OP_lit_range_val;
        }
        if (value >= DW_OP_reg0.value && value <= DW_OP_reg31.value) {
            return DW_OP_reg_range_val;
        }
        if (value >= DW_OP_breg0.value && value <= DW_OP_breg31.value) {
            return DW_OP_breg_range_val;
        }
        // Codes with no constant, such as 0x1 or 0x2, give null.
        return map.get(value);
    }

    /** A readable name for an operation code, e.g. "DW_OP_reg5" or "DW_OP_0x1". */
    public static String getName(int value) {
        // Numbered names come from the offset within the range; for example, 0x75 - 0x70 = 5 gives
        // DW_OP_breg5.
        if (value >= DW_OP_lit0.value && value <= DW_OP_lit31.value) {
            return "DW_OP_lit" + (value - DW_OP_lit0.value);
        }
        if (value >= DW_OP_reg0.value && value <= DW_OP_reg31.value) {
            return "DW_OP_reg" + (value - DW_OP_reg0.value);
        }
        if (value >= DW_OP_breg0.value && value <= DW_OP_breg31.value) {
            return "DW_OP_breg" + (value - DW_OP_breg0.value);
        }
        LEOE op = map.get(value);
        // Codes with no constant print in hex; for example, 0x1 gives DW_OP_0x1.
        return (op != null) ? op.name() : String.format("DW_OP_0x%X", value);
    }

    /** The operation names of an expression, separated by spaces (operands are not shown). */
    public static String stringifyDwarfLocationExpression(byte[] expr) {
        StringBuilder sb = new StringBuilder();
        if (expr != null) {
            // The loop increment moves i past the opcode and operandLength moves it past the
            // operand bytes, so the next pass lands on the next opcode. For example, bytes 0x91
            // 0x7c give one name, DW_OP_fbreg. An operand that overruns the array just moves i
            // past the end, which ends the loop.
            for (int i = 0; i < expr.length; i++) {
                int op = expr[i] & 0xFF;
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(getName(op));
                i += operandLength(expr, i);
            }
        }
        return sb.toString();
    }

    // Number of operand bytes that follow the operation at index i (for the fixed and LEB128 forms).
    private static int operandLength(byte[] expr, int i) {
        int op = expr[i] & 0xFF;
        int p = i + 1;
        switch (op) {
            // DW_OP_addr takes four operand bytes, or fewer when the array ends first.
            case 0x03: return Math.max(0, Math.min(4, expr.length - p));
            case 0x08: case 0x09: case 0x94: case 0x95: return 1;
            case 0x0a: case 0x0b: case 0x28: case 0x2f: case 0x98: return 2;
            case 0x0c: case 0x0d: case 0x99: return 4;
            case 0x0e: case 0x0f: return 8;
            case 0x10: case 0x11: case 0x23: case 0x90: case 0x91: case 0x93:
                return leb(expr, p);
            // bregx and bit_piece carry two LEB128 operands; the second starts where the first
            // ends.
            case 0x92: case 0x9d: {
                int n = leb(expr, p);
                return n + leb(expr, p + n);
            }
            default:
                // breg0 to breg31 each carry one LEB128 offset. Any other code not listed above is
                // given no operand bytes.
                if (op >= 0x70 && op <= 0x8f) {
                    return leb(expr, p);
                }
                return 0;
        }
    }

    /**
     * Counts the bytes of a LEB128 number at p, up to and including the first byte whose high bit
     * is clear, or up to the array end. Signed and unsigned numbers share this, since only the
     * length is needed.
     */
    private static int leb(byte[] expr, int p) {
        int n = 0;
        while (p + n < expr.length) {
            if ((expr[p + n++] & 0x80) == 0) {
                break;
            }
        }
        return n;
    }
}
