/*
 * Builds bit-field layouts for special function registers and renders them as monospaced HTML
 * tooltips with three aligned lines: each field's lowest bit number, its name, and its current bit
 * values. GetSFRFields turns a Register's place-to-field map into SFRField entries, adding dash
 * entries for unused gaps, cutting long names and giving each entry a column through SetStartPos,
 * then stores the list under the register name in m_mapFields. GetFieldNames later finds that list
 * by an MPVar's name, recomputes the columns, writes bit characters into the shared szBitValues
 * buffer at those columns and joins the lines. SetFileRegBitsPerWord has to run before
 * GetSFRFields, because the word width decides which registers are rejected.
 */
package com.microchip.mplab.nbide.displays.vars;

import com.microchip.crownking.edc.Field;
import com.microchip.crownking.edc.Register;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;

import java.util.Arrays;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Node;


public class SFRFields {
    // some compile time options for tooltip and value display
    private final boolean USE_SHOW_DONT_CARE_BITS = true; // Unused bits are shown as -
    private final boolean USE_SHOW_CHANGE_BITS = false; // unused
    private final boolean USE_SHOW_BIT_NUMBERS = true; // Bit numbers on the left
    /**
     * Both buffers hold one character per output column, so a field whose start column goes past
     * this size ends field processing in GetFieldNames.
     */
    private final int MAX_BIT_VAL_LEN = 1000; // size of the bit value buffers
    private final int TOOLTIP_MAX_CHAR_WIDTH = 80; // wider field name lines are split in groups of 8 fields
    /**
     * Names of this length or longer are cut to their first 11 characters in GetSFRFields, so a
     * 14-character name keeps 11.
     */
    private final int MAX_BITFIELD_NAME_LEN = 11; // VERY long bit fields cause issues so fix these to this length for our purposes

    /**
     * Scratch row of bit characters indexed by output column, shared between calls; GetFieldNames
     * refills it with spaces before each register and before each new block.
     */
    private char szBitValues[] = new char[MAX_BIT_VAL_LEN];
    private char szBitChange[] = new char[MAX_BIT_VAL_LEN];

    private final char chZERO = '0';
    private final char chONE = '1';
    private final char chDASH = '-';
    private final String DASH = "-";
    private final char chSPACE = ' ';
    private final String SPACE = " ";
    private final String CRLF = "\r\n";
    public boolean m_bUSE_HTML_BR_IN_TOOLTIPS = false;// wrap the register name in <b></b>
    boolean m_bPIC32 = false;
    /**
     * Word width in bits; a field at least this wide makes GetSFRFields reject the whole register.
     * It defaults to 8, and SetFileRegBitsPerWord(2) makes it 16.
     */
    int m_BitsPerWord;

    public SFRFields() {
        m_BitsPerWord = 8;
    }

    /**
     * Pads with spaces on the right to n characters through a left-justified format width, so
     * padRight("ab", 4) gives "ab  "; a string already n or more characters long comes back
     * unchanged.
     */
    public static String padRight(String s, int n) {
        return String.format("%1$-" + n + "s", s);
    }

    /**
     * Right-justified counterpart of padRight, so padLeft("ab", 4) gives "  ab".
     */
    public static String padLeft(String s, int n) {
        return String.format("%1$" + n + "s", s);
    }

    public void SetFileRegBitsPerWord(int ulWordSize) {
        m_BitsPerWord = ulWordSize * 8;
    }

    public void SetFamily(FamilyDefinitions.Family family) {
        m_bPIC32 = false;
        if (family == FamilyDefinitions.Family.PIC32) {
            m_bPIC32 = true;
        }
    }

    public void ClearAll() {
        m_mapFields.clear();
    }

    /**
     * Prints the mnemonic of every stored field, register by register in sorted name order, as it
     * stands after any padding by SetStartPos.
     */
    public void Dump() {
        int count = 0;
        for (Map.Entry<String, SFRBitField> pairs : m_mapFields.entrySet()) {
            String strSFR = pairs.getKey();
            SFRBitField field = pairs.getValue();
            int LastField = field.m_vecField.size();
            for (int J = 0; J < LastField; J++) {
                System.out.println(field.m_vecField.elementAt(J).strMnemonic);
            }
        }
    }
    // line prefix: "[name]" on the first line, blanks of the same width otherwise
    String SetPrefix(String strName, boolean bFirstLine) {
        String strFieldNames = "";
        if (bFirstLine) {
            strFieldNames = "[";
            if (m_bUSE_HTML_BR_IN_TOOLTIPS) {
                strFieldNames += "<b>";
            }
            strFieldNames += strName;
            if (m_bUSE_HTML_BR_IN_TOOLTIPS) {
                strFieldNames += "</b>";
            }
            strFieldNames += "]";
        } else {
            // The blank prefix is as wide as "[name]" without markup, so "PORTA" gives 7 spaces
            // and later lines stay aligned with the labelled one.
            int len = strName.length() + 2;
            strFieldNames = String.format("%1$-" + len + "s", SPACE);
        }
        return strFieldNames;
    }

    /**
     * Picks the column where a field's bit values start and pads the mnemonic so the number, name
     * and value lines agree. It measures the text written so far, which callers end with a
     * separating space. It changes the passed field in place, so a second call sees the already
     * padded mnemonic.
     */
    SFRField SetStartPos(String strFieldNames, SFRField sfrField) {
        int FullNameLen = strFieldNames.length();
        int FieldNameLen = sfrField.strMnemonic.length();
        String strBitNum = "";
        strBitNum += sfrField.m_nLSB;
        int BitNumLen = strBitNum.length();

        if (m_bUSE_HTML_BR_IN_TOOLTIPS) {
            if (strFieldNames.startsWith("[<b>")) {
                FullNameLen -= 7; // ignore the "<b></b>" markup for centering
            }
        }

        if (sfrField.m_bDash == true) {
            sfrField.m_nFieldWidth = FieldNameLen;
            sfrField.m_nStartPos = FullNameLen;
        } else {
            // A name shorter than its LSB digits is left-padded to the digit count, so "C" at bit
            // 12 becomes " C".
            if (BitNumLen > FieldNameLen) {
                String expand = "";
                for (int J = 0; J < BitNumLen - FieldNameLen; J++) {
                    expand += SPACE;
                }
                sfrField.strMnemonic = expand + sfrField.strMnemonic;
                sfrField.m_nStartPos = FullNameLen;
            } else {
                if (sfrField.m_nFieldWidth <= FieldNameLen) {
                    // Reached only when the width equals the name length; one-character names go
                    // to the right-aligned branch instead.
                    if ((FieldNameLen != 1) && (sfrField.m_nFieldWidth >= FieldNameLen)) { // width same as mnemonic length
                        sfrField.m_nStartPos = FullNameLen;
                    } else { // mnemonic longer than the field width
                        // With a prefix length of 10, the name "TMR1ON" (6 characters) and width 1
                        // give start 15, so the single bit sits under the name's last letter.
                        sfrField.m_nStartPos = FullNameLen + (FieldNameLen - sfrField.m_nFieldWidth);// align right
                    }
                } else { // sfrField.m_nFieldWidth > FieldNameLen ==> need to PAD mnemonic with spaces
                    // The field is wider than its name, so the name is left-padded to the field
                    // width: "PS" with width 3 becomes " PS", and the values start at the current
                    // length.
                    String expand = "";
                    for (int J = 0; J < sfrField.m_nFieldWidth - FieldNameLen; J++) {
                        expand += " ";
                    }
                    sfrField.strMnemonic = expand + sfrField.strMnemonic;

                    sfrField.m_nStartPos = FullNameLen;
                }
            }
        }
        return sfrField;
    }
    // key SFR name, value its bit fields

    public SortedMap<String, SFRBitField> m_mapFields = new TreeMap<>();

    /**
     * Builds the tooltip for pVar from the layout stored by GetSFRFields, and returns an empty
     * string when pVar is null or its name has no stored layout. nMaxChars is overwritten with the
     * stored names-line length and never read as passed.
     */
    public String GetFieldNames(MPVar pVar, int nMaxChars) {
        String strFieldNames = "";
        if (!(pVar instanceof MPVar)) {
            return strFieldNames;
        }

        String strName = pVar.m_strVarName;

        // get bit fields info for current SFR
        SFRBitField BitField = m_mapFields.get(strName);

        if (BitField instanceof SFRBitField) {
            try {
                Arrays.fill(szBitValues, chSPACE);
            } catch (ArrayIndexOutOfBoundsException ai) {
            }

            nMaxChars = BitField.m_nLenBitFieldNames;
            int LastField = BitField.m_vecField.size();

            String strBitNums;
            String strBitNames;
            int LastPos = 0;
            int nStartPos = 0;
            long ulCurrentValue = pVar.m_ValueCurrent;
            long lPreviousValue = pVar.m_ValuePrevious;
            int Index = 0;
            int LenBitNameValues[] = new int[4];

            strBitNames = "";
            strBitNums = "";
            // The numbers line carries the "[name]" label, while the names and values lines use
            // blank prefixes of the same width.
            strBitNums = SetPrefix(strName, true);
            strBitNames = SetPrefix(strName, false);
            for (int J = 0; J < LastField; J++) {
                SFRField sfrField = BitField.m_vecField.elementAt(J);

                strBitNums += SPACE;
                strBitNames += SPACE;
                // Columns are recomputed against the current names line, because each block of a
                // split register restarts from a blank prefix.
                sfrField = SetStartPos(strBitNames, sfrField);
                strBitNames += sfrField.strMnemonic;
                LastPos = sfrField.m_nStartPos; // to be used later for terminating character of field
                String strBitNum = "";
                strBitNum += sfrField.m_nLSB;
                int lenBitNum = strBitNum.length();
                int lenBitName = sfrField.strMnemonic.length();
                // Pads the numbers line so the blue LSB number ends under the last character of
                // the name; a dash entry, or a number longer than the name, gets a single space
                // instead.
                int length = lenBitName - lenBitNum;
                if (length > 0) {
                    strBitNums += String.format("%1$-" + length + "s", SPACE);
                }
                if ((sfrField.m_bDash == false) && (length >= 0)) {
                    strBitNums += "<FONT COLOR=\"blue\">";
                    strBitNums += strBitNum;
                    strBitNums += "</FONT>";
                } else {
                    strBitNums += chSPACE;
                }

                // The stored mask is already shifted to the field's position, so ANDing it with
                // the raw value isolates the field.
                long ulBitValue = ulCurrentValue & sfrField.m_ulMask;
                long ulChangeValue = lPreviousValue & sfrField.m_ulMask;
                if (sfrField.m_nStartPos <= MAX_BIT_VAL_LEN) {
                    if (sfrField.m_bDash == true) {
                        szBitValues[sfrField.m_nStartPos] = chDASH;
                    } else if (sfrField.m_nFieldWidth == 1) {
                        char ch = chZERO;
                        if (ulBitValue > 0) {
                            ch = chONE;
                        }
                        {
                            szBitValues[sfrField.m_nStartPos] = ch;
                        }
                    } else {
                        // Multi-bit field: mask and value are shifted down to bit 0, then bits are
                        // written from the rightmost column leftward so the MSB lands leftmost.
                        // Mask 0x30 at LSB 4 with value 0x20 becomes 0x3 and 0x2, writing 0 at
                        // start+1 and 1 at start, shown as 10.
                        long ulTestMask = sfrField.m_ulMask;
                        nStartPos = sfrField.m_nStartPos + sfrField.m_nFieldWidth - 1;
                        if (sfrField.m_nLSB > 0) {
                            ulTestMask >>= (int)sfrField.m_nLSB;
                            ulBitValue >>= (int)sfrField.m_nLSB;
                            ulChangeValue >>= (int)sfrField.m_nLSB;
                        }
                        while (ulTestMask > 0) {
                            if ((ulTestMask & 1) == 1) {
                                char ch = chZERO;
                                if ((ulBitValue & 1) == 1) {
                                    ch = chONE;
                                }                           

                                if (nStartPos  >= 0){
                                    szBitValues[nStartPos--] = ch;
                                }
                           
                                
                            }
                            ulTestMask >>= 1;
                            ulBitValue >>= 1;
                            ulChangeValue >>= 1;
                        }
                        LastPos = sfrField.m_nStartPos + sfrField.m_nFieldWidth;
                    }
                } else {
                    // A start column past the buffer ends the loop, and later fields are not
                    // shown.
                    break;
                }
                // A block is flushed after the last field, or after every eighth field when the
                // register was flagged as too wide, so 12 fields give blocks of 8 and 4.
                if (J == LastField - 1 || (BitField.m_bShortenWidth && ((J + 1) % 8) == 0)) {
                    strFieldNames += strBitNums;
                    strFieldNames += CRLF;

                    strFieldNames += strBitNames;
                    strFieldNames += CRLF;

                    LenBitNameValues[Index++] = strBitNames.length();
                    String bitValues = "";
                    // The value row runs from column 0 through LastPos inclusive, with each
                    // character wrapped in its own font tag.
                    for (int K = 0; K < LastPos + 1; K++) {  // add +1 for termination character

                        bitValues += "<FONT COLOR=\"black\">";
                        bitValues += szBitValues[K];
                        bitValues += "</FONT>";
                    }
                    strFieldNames += bitValues;
                    strFieldNames += SPACE;
                    // When more fields remain, a new block starts after a blank line, with a
                    // cleared value row and blank prefixes on both lines.
                    if (J != LastField - 1) {
                        strFieldNames += CRLF;
                        strFieldNames += CRLF;
                        try {
                            Arrays.fill(szBitValues, chSPACE);
                        } catch (ArrayIndexOutOfBoundsException ai) {
                        }
                        strBitNames = "";
                        strBitNums = "";
                        strBitNums = SetPrefix(strName, false);
                        strBitNames = SetPrefix(strName, false);
                    }
                }
            }

            // For split registers, the stored names-line length becomes the widest block's length
            // and replaces the single-line length set by GetSFRFields.
            if (BitField.m_bShortenWidth == true) {
                int Len = 0;
                for (int J = 0; J < Index; J++) {
                    if (Len < LenBitNameValues[J]) {
                        Len = LenBitNameValues[J];
                    }
                }
                nMaxChars = Len;
                BitField.m_nLenBitFieldNames = nMaxChars;
            }
            
            // PRE with a monospace font keeps the space-based column alignment when the tooltip is
            // rendered.
            if (strFieldNames.length() > 0) {
                String allTooltips = "<html>";
                allTooltips += "<right><PRE>";
                allTooltips += "<font face=\"Monospace\" color=\"green\">";
                allTooltips += strFieldNames;
                strFieldNames = allTooltips;
                strFieldNames += "</font></PRE></right></html>"; // close <html>
            }
            return strFieldNames;
        }
        return strFieldNames;
    }

    /**
     * Converts a Register into an SFRBitField stored under its name and returns whether it was
     * accepted. It returns false at once for a null register or a NumberFormatException from the
     * width or mask. A too-wide field lets the loop finish, but the register is then not stored.
     */
    boolean GetSFRFields(Register reg) { // function to get list of bits field from current register
        boolean bFirst = true;
        boolean bAddField = true;
        if (!(reg instanceof Register)) {
            return false;

        }
        SFRBitField sfrBitField = new SFRBitField();

        String strBitFieldNames = "";

        String sfrName = reg.getName();

        long i64Mask;
        if (m_bPIC32) {
            i64Mask = 4294967296L;
        } else {
            i64Mask = 1 << m_BitsPerWord;
        }

        // First bit after the previous field, used to spot unused gaps.
        long nNextbit = 0;
        for (Map.Entry<Long, Node> entry : reg.getPlaceOntoField().entrySet()) {
            long nPlace = entry.getKey();
            Node nodeField = entry.getValue();
            Field field = new Field(nodeField);
            long nLSB = nPlace;
            long nMSB = nPlace + field.getWidth() - 1;
            String fieldName = field.getName();
            long width = 0;
            long mask = 0;
            try {
                width = field.getWidth();
                mask = field.getMask();
            } catch (NumberFormatException nfe) {
                bAddField = false;
                return false;
            }

            if (bFirst) {
                bFirst = false;
                // The names line starts with the first field's name as a bracketed label, used
                // here only to measure columns.
                strBitFieldNames = SetPrefix(fieldName, true);
            }
            if (width >= m_BitsPerWord) { // a field as wide as the word: the register is not added
                bAddField = false;
                continue;
            }

            if (nNextbit < nLSB) { // unused bits before this field are shown as a dash
                SFRField sfrField = new SFRField();
                sfrField.strMnemonic = DASH;
                sfrField.m_bDash = true;
                sfrField.m_nFieldWidth = (int) (nLSB - nNextbit - 1);
                sfrField.m_ulMask = mask;
                strBitFieldNames += SPACE;

                sfrField = SetStartPos(strBitFieldNames, sfrField);

                strBitFieldNames += sfrField.strMnemonic;

                // Every insert goes to index 0, so the stored list is the reverse of the map's
                // iteration order.
                sfrBitField.m_vecField.add(0, sfrField);
            }

            SFRField sfrField = new SFRField();
            sfrField.m_bDash = false;
            sfrField.m_nFieldWidth = (int) width;
            sfrField.m_ulMask = mask;
            sfrField.m_nLSB = nLSB;
            sfrField.m_nMSB = nMSB;
            if (nLSB > 0) {
                // The mask is shifted to the field's place so it applies to the raw register
                // value, so mask 0x3 at place 4 becomes 0x30.
                sfrField.m_ulMask = mask << (int) nLSB;
            }

            int LenBitName = fieldName.length();
            if (LenBitName < MAX_BITFIELD_NAME_LEN) {
                sfrField.strMnemonic = fieldName;
            } else {
                sfrField.strMnemonic = fieldName.substring(0, MAX_BITFIELD_NAME_LEN);
            }

            strBitFieldNames += SPACE;

            sfrField = SetStartPos(strBitFieldNames, sfrField);

            strBitFieldNames += sfrField.strMnemonic;
            sfrBitField.m_vecField.add(0, sfrField);
            nNextbit = nMSB + 1;
        }
        // now concat all field names
        if (bAddField == true) {
            strBitFieldNames += CRLF;
            sfrBitField.m_nLenBitFieldNames = strBitFieldNames.length();
            // A names line longer than 80 characters, CRLF included, makes GetFieldNames split the
            // tooltip into blocks of 8 fields.
            if (sfrBitField.m_nLenBitFieldNames > TOOLTIP_MAX_CHAR_WIDTH) {
                sfrBitField.m_bShortenWidth = true;
            }
            // An accepted register with no fields is still left out of the map.
            if (sfrBitField.m_vecField.size() > 0) {
                m_mapFields.put(sfrName, sfrBitField);
            }

        }
        return bAddField;

    }
}
