/*
 * Decodes packed type words from debug symbol data: the low five bits hold a fundamental type
 * code, and each three-bit field from bit 5 upward holds a derived type such as pointer, function
 * or array. Each enum maps raw codes back to its constants through its own hash map, filled once
 * in a static block, and returns a default constant for codes it does not know. The static
 * predicates read those fields with shifts and masks, and setFcnType writes one. For example, 0x64
 * has base 4 (ST_INT) and field code 3 (ST_ARY), so it describes an array of int.
 */
package com.microchip.mplab.mdbcore.common.debug;

import java.util.HashMap;

public class SymbolType {

    /**
     * Everything is static, so the class is never instantiated.
     */
    private SymbolType() {
    }
    /**
     * Built-in types
     */
    public enum eFundamentalType {

        ST_NULL(0),
        ST_VOID(1),
        ST_CHAR(2),
        ST_SHORT(3),
        ST_INT(4),
        ST_LONG(5),
        ST_FLOAT(6),
        /**
         * Codes from here on are counted from ST_FLOAT (6), so ST_DOUBLE is 7, ST_BOOLEAN is 27
         * and ST_NOT_DEFINED_4 is 31, the highest value that fits the five-bit base field BaseType
         * masks out.
         */
        ST_DOUBLE(ST_FLOAT.value() + 1),
        ST_STRUCT(ST_FLOAT.value() + 2),
        ST_UNION(ST_FLOAT.value() + 3),
        ST_ENUM(ST_FLOAT.value() + 4),
        ST_MOE(ST_FLOAT.value() + 5),
        ST_UCHAR(ST_FLOAT.value() + 6),
        ST_USHORT(ST_FLOAT.value() + 7),
        ST_UINT(ST_FLOAT.value() + 8),
        ST_ULONG(ST_FLOAT.value() + 9),
        ST_LONGDOUBLE(ST_FLOAT.value() + 10),
        ST_SLONG(ST_FLOAT.value() + 11),
        ST_USLONG(ST_FLOAT.value() + 12),
        ST_FLOAT24(ST_FLOAT.value() + 13),
        ST_FLOATMLE(ST_FLOAT.value() + 14),
        ST_FLOATMBE(ST_FLOAT.value() + 15),
        ST_LABEL(ST_FLOAT.value() + 16),
        ST_LONGLONG(ST_FLOAT.value() + 17),
        ST_ULONGLONG(ST_FLOAT.value() + 18),
        ST_CLASS(ST_FLOAT.value() + 19),
        ST_NAMESPACE(ST_FLOAT.value() + 20),
        ST_BOOLEAN(ST_FLOAT.value() + 21), // use the type when bool (_Bool or bool)
        ST_NOT_DEFINED_1(ST_FLOAT.value() + 22),
        ST_NOT_DEFINED_2(ST_FLOAT.value() + 23),
        ST_NOT_DEFINED_3(ST_FLOAT.value() + 24),
        ST_NOT_DEFINED_4(ST_FLOAT.value() + 25), // Not defined but filler to keep eDerivedTypes location.
        ST_UNRECOGNIZED(-1);
        private static final HashMap<Integer, eFundamentalType> hashmap = new HashMap<Integer, eFundamentalType>();

        static {
            // Runs after every constant is constructed; the codes here are distinct, so each code
            // maps back to exactly one constant.
            for (eFundamentalType eft : eFundamentalType.values()) {
                hashmap.put(eft.value, eft);
            }
        }

        eFundamentalType(int val) {
            value = val;
        }
        private final int value;

        /**
         * Any code not in the table, such as 40, yields ST_UNRECOGNIZED rather than null.
         */
        public static eFundamentalType get(int val) {
            eFundamentalType type = hashmap.get(val);
            return type != null ? type : ST_UNRECOGNIZED;
        }

        public final int value() {
            return value;
        }
    };

    /**
     * Derived types
     */
    public enum eDerivedType {

        ST_NON(0), /* No more derived types */
        ST_PTR(1), /* Pointer */
        /**
         * ST_RAMPTR reuses code 1 from ST_PTR, and ST_NEARROMPTR reuses code 4 from ST_ROMPTR, so
         * the predicates below treat each pair as the same bit pattern.
         */
        ST_RAMPTR(ST_PTR.value()), /* Ram Pointer */
        ST_FCN(2), /* Function */
        ST_ARY(3), /* Array */
        ST_ROMPTR(4), /* ROM Pointer */
        ST_NEARROMPTR(ST_ROMPTR.value()), /* ROM Pointer */
        ST_FARROMPTR(5),	/* ROM Pointer */
        ST_OBJREF(6); /* Reference Pointer */

        eDerivedType(int val) {
            value = val;
        }
        private final int value;
        private static final HashMap<Integer, eDerivedType> hashmap = new HashMap<Integer, eDerivedType>();

        static {
            // Constants are put in declaration order, so the later alias overwrites the shared
            // key: get(1) returns ST_RAMPTR and get(4) returns ST_NEARROMPTR.
            for (eDerivedType edt : eDerivedType.values()) {
                hashmap.put(edt.value, edt);
            }
        }

        /**
         * Unknown codes fall back to ST_NON, the end-of-derivations code, since this enum has no
         * unrecognized constant.
         */
        public static eDerivedType get(int val) {
            eDerivedType dtyp = hashmap.get(val);
            return dtyp == null ? ST_NON : dtyp;
        }

        public int value() {
            return value;
        }
    };

    public static int BaseType(long x) {
        // The truncated value is compared with -1 first so the unrecognized marker passes through;
        // masking -1 with 0x1f would instead give 31, which is ST_NOT_DEFINED_4.
        return (int)x == eFundamentalType.ST_UNRECOGNIZED.value ? eFundamentalType.ST_UNRECOGNIZED.value : (int)(x & 0x1f);
    }

    public static boolean IsFracSigned(eFundamentalType fundamentalType) {
        // True only for the six signed integer kinds, char included; floating, bool, enum and
        // aggregate types are false here and in IsFracUnsigned.
        return (fundamentalType == eFundamentalType.ST_CHAR)
                || (fundamentalType == eFundamentalType.ST_INT)
                || (fundamentalType == eFundamentalType.ST_LONG)
                || (fundamentalType == eFundamentalType.ST_SHORT)
                || (fundamentalType == eFundamentalType.ST_LONGLONG)
                || (fundamentalType == eFundamentalType.ST_SLONG);



    }

    public static boolean IsFracUnsigned(eFundamentalType fundamentalType) {
        return (fundamentalType == eFundamentalType.ST_UCHAR)
                || (fundamentalType == eFundamentalType.ST_UINT)
                || (fundamentalType == eFundamentalType.ST_ULONG)
                || (fundamentalType == eFundamentalType.ST_USHORT)
                || (fundamentalType == eFundamentalType.ST_ULONGLONG)
                || (fundamentalType == eFundamentalType.ST_USLONG);
    }

    public static boolean IsFcn(long x) {
        // Only the outermost derived field at bits 5-7 is read, so a word whose function code sits
        // in a later field is not matched.
        return ((x >> 5) & 0x07) == eDerivedType.ST_FCN.value();
    }

    public static int setFcnType(int type) {
        // Code 2 shifted to bit 5 is 0x40, and it is ORed in without clearing bits 5-7, so the
        // field reads as ST_FCN only when it was zero before: 4 becomes 0x44.
        return type | (eDerivedType.ST_FCN.value() << 5);
    }

    public static boolean IsPtr(long x) {
        // Accepts codes 1, 4 and 5; ST_OBJREF (6) is not counted as a pointer and is tested by
        // IsObjReference instead.
        return (((x >> 5) & 0x07) == eDerivedType.ST_RAMPTR.value())
                || (((x >> 5) & 0x07) == eDerivedType.ST_NEARROMPTR.value())
                || (((x >> 5) & 0x07) == eDerivedType.ST_FARROMPTR.value());
    }

    public static boolean IsObjReference(long x) {
        return ((x >> 5) & 0x07) == eDerivedType.ST_OBJREF.value();
    }

    public static boolean IsRamPtr(long x) {
        return ((x >> 5) & 0x07) == eDerivedType.ST_RAMPTR.value();
    }

    public static boolean IsRomPtr(long x) {
        return ((((x >> 5) & 0x07) == eDerivedType.ST_NEARROMPTR.value()) || (((x >> 5) & 0x07) == eDerivedType.ST_FARROMPTR.value()));
    }

    public static boolean IsNearPtr(long x) {
        return ((x >> 5) & 0x07) == eDerivedType.ST_NEARROMPTR.value();
    }

    public static boolean IsFarPtr(long x) {
        return ((x >> 5) & 0x07) == eDerivedType.ST_FARROMPTR.value();
    }

    public static boolean IsAry(long x) {
        return ((x >> 5) & 0x07) == eDerivedType.ST_ARY.value();
    }

    public static boolean Is1DAry(long x) {
        // The second field at bits 8-10 must not be an array too; for 0x64, (0x64 >> 8) & 7 is 0,
        // so the result is true.
        return (IsAry(x) && (((x >> 8) & 0x07) != eDerivedType.ST_ARY.value()));
    }

    public static boolean Is2DAry(long x) {
        // 0x1b needs both of the first two 3-bit fields to hold the ST_ARY code 3, and bits 11-13
        // must not be ST_ARY.
        return (((x >> 5) & 0x3f) == 0x1b) && (((x >> 11) & 0x07) != eDerivedType.ST_ARY.value());
    }

    public static boolean Is3DAry(long x) {
        // Likewise, this requires three ST_ARY fields (0xdb) across bits 5-13, then checks that bits
        // 14-16 are not ST_ARY.
        return ((x >> 5) & 0x1ff) == 0xdb && (((x >> 14) & 0x07) != eDerivedType.ST_ARY.value());
    }

    public static boolean IsPtrAry(long x) {
        // Shifting by 3 moves bits 8-10 into bits 5-7, so IsPtr tests the second field: 4 | 3 << 5
        // | 1 << 8 is 356, 356 >> 3 is 44, and its field holds 1, a RAM pointer, so this is true.
        return (IsAry(x) && IsPtr(x >> 3));
    }

    public static boolean IsPtrPtr(long x) {
        // Both fields must hold the same pointer code, so a near ROM pointer (4) over a far ROM
        // pointer (5) returns false.
        if ((((x >> 5) & 0x7) == eDerivedType.ST_RAMPTR.value() && (((x >> 8) & 0x7) == eDerivedType.ST_RAMPTR.value())) ||
                (((x >> 5) & 0x7) == eDerivedType.ST_NEARROMPTR.value() && (((x >> 8) & 0x7) == eDerivedType.ST_NEARROMPTR.value()))||
                (((x >> 5) & 0x7) == eDerivedType.ST_FARROMPTR.value() && (((x >> 8) & 0x7) == eDerivedType.ST_FARROMPTR.value()))) {
            return true;
        }
        return false;
    }

    /**
     * eSymbolClasses - symbol class
     */
    public enum eSymbolClasses {

        SC_NULL(0),
        SC_AUTO(1),
        SC_EXT(2),
        SC_STAT(3),
        SC_REG(4),
        SC_EXTDEF(5),
        SC_LABEL(6),
        SC_ULABEL(7),
        SC_MOS(8),
        SC_ARG(9),
        SC_STRTAG(10),
        SC_MOU(11),
        SC_UNTAG(12),
        SC_TPDEF(13),
        SC_USTATIC(14),
        SC_ENTAG(15),
        SC_MOE(16),
        SC_REGPARM(17),
        SC_FIELD(18),
        SC_AUTOARG(19),
        SC_MOC(20),
        SC_ARTIFICIAL(21),
        SC_UNRECOGNIZED(-1);

        private static final HashMap<Integer, eSymbolClasses> hashmap = new HashMap<Integer, eSymbolClasses>();

        static {
            for (eSymbolClasses eft : eSymbolClasses.values()) {
                hashmap.put(eft.value, eft);
            }
        }

        eSymbolClasses(int val) {
            value = val;
        }
        private final int value;

        /**
         * Codes not in the table give SC_UNRECOGNIZED.
         */
        public static eSymbolClasses get(int val) {
            eSymbolClasses cls = hashmap.get(val);
            return cls == null ? SC_UNRECOGNIZED : cls;
        }

        public int value() {
            return value;
        }

        public static boolean isAutoClassSymbol(long clazz) {
            // The long is truncated to int before lookup; only the auto, register, argument,
            // auto-argument and artificial classes return true.
            switch (get((int) clazz)) {
                case SC_AUTO  :
                case SC_REG :
                case SC_ARG :
                case SC_AUTOARG :
                case SC_ARTIFICIAL :
                return true;
                default : return false;
            }
        }
    }

    /**
     * eSymbolAccessibility - symbol accessibility levels
     */
    public enum eSymbolAccessibility {

        SA_NULL(0),
        SA_PUBLIC(1),
        SA_PROTECTED(2),
        SA_PRIVATE(3);

        /**
         * Keyed by Long to match the long value field, so get autoboxes its argument and finds the
         * same keys the static block stored.
         */
        private static final HashMap<Long, eSymbolAccessibility> hashmap = new HashMap<Long, eSymbolAccessibility>();

        static {
            for (eSymbolAccessibility eft : eSymbolAccessibility.values()) {
                hashmap.put(eft.value, eft);
            }
        }

        eSymbolAccessibility(int val) {
            value = val;
        }
        private final long value;

        /**
         * Codes not in the table give SA_NULL.
         */
        public static eSymbolAccessibility get(long val) {
            eSymbolAccessibility res = hashmap.get(val);
            return res == null ? SA_NULL : res;
        }

        public long value() {
            return value;
        }
    }
}
