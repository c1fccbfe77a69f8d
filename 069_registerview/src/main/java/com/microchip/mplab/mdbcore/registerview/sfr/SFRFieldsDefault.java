/*
 * Builds per-register bit-field layouts from device register definitions and renders them as HTML
 * tooltips showing bit numbers, field names and current bit values. GetSFRFields must run first
 * for a register: it walks the register's fields, inserts dash placeholders for gaps, truncates
 * names, computes display columns through SetStartPos and files the result in m_mapFields under
 * the register name. GetFieldNames later looks the register up by its variable name, recomputes
 * columns with SetPrefix and SetStartPos, and lays out aligned text rows, marking bits whose value
 * differs from the previous value in red. SetFileRegBitsPerWord should be called before
 * GetSFRFields, since that method reads the word width to reject wide fields.
 */
package com.microchip.mplab.mdbcore.registerview.sfr;

import com.microchip.crownking.edc.Field;
import com.microchip.crownking.edc.Register;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRFields;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;

import org.w3c.dom.Node;

 // represent the fields (bitfields) of SFRegisters
public  class SFRFieldsDefault implements SFRFields
{

    /**
     * Used only by GetFieldNames, to warn when a multi-bit mask looks wider than its field.
     */
    private final MPLABLogger logger=MPLABLogger.getLogger("com.microchip.mplab.mdbcore.registerview.sfr");

    // Map containing fields (bit layout) of use defined registers
    public SortedMap<String, SFRBitFieldDefault> m_mapFields;
    // activate bits (graph)
   private final boolean USE_SHOW_PLACEHOLDER_BITS = true;
   private final boolean USE_SHOW_CHANGE_BITS      = true;
   private final boolean USE_SHOW_BIT_NUMBERS      = true;

   // size of the bit value buffers
   private final int MAX_BIT_VAL_LEN     = 1000;
   /**
    * TOOLTIP_MAX_CHAR_WIDTH is the names-row length above which GetSFRFields marks a register for
    * rows of eight fields; MAX_BITFIELD_NAME_LEN caps mnemonics at 11 characters.
    */
   private final int TOOLTIP_MAX_CHAR_WIDTH  = 80;
   private final int MAX_BITFIELD_NAME_LEN   = 11;
   private final char chZERO    = '0';
   private final char chONE     = '1';
   private final char chDASH    = '-';
   private final String DASH    = "-";
   private final char chSPACE   = ' ';
   private final String SPACE   = " ";
   private final String CRLF = "\r\n";
   public final boolean USE_HTML_BR_IN_TOOLTIPS  = true;

    boolean m_bPIC32;
    // The number of bits in a file register word
    int m_BitsPerWord;

   // wrapper around java format %s
    public static String padRight(String s, int n) {
        // Left-justifies s in a field n characters wide, so padRight("RB0", 5) gives RB0 followed
        // by two spaces; n must be positive, otherwise the format string is invalid and
        // String.format throws.
        return String.format("%1$-" + n + "s", s);

    }

    public static String padLeft(String s, int n) {
        // Right-justifies s by padding spaces on the left, so padLeft("7", 3) gives two spaces
        // then 7; a string longer than n is returned whole, not cut.
        return String.format("%1$" + n + "s", s);

    }


    public SFRFieldsDefault() {
        // The TreeMap keeps registers sorted by name; bits per word defaults to 8 until
        // SetFileRegBitsPerWord is called.
        m_mapFields = new TreeMap<String, SFRBitFieldDefault>();
        m_BitsPerWord = 8;
    }

     // the word size in bytes gives the number of bits per word
    public void SetFileRegBitsPerWord(int ulWordSize)
    {
        // For example, a word size of 2 bytes gives 16; GetSFRFields rejects a register once any
        // field is at least this wide.
        m_BitsPerWord = 8* ulWordSize;
    }

    public void SetFamily(FamilyDefinitions.Family eFamily)
    {
        // Only the PIC32 family sets the flag; every other family, and null, leaves it false.
        m_bPIC32 = false;
        if (eFamily == FamilyDefinitions.Family.PIC32)
            m_bPIC32 = true;
    }

     // empty map
    public void ClearAll()
    {
        // Drops every stored layout; GetFieldNames then returns an empty string for all registers
        // until GetSFRFields runs again.
        m_mapFields.clear();
    }

    /**
     * Prints each register's field mnemonics to standard output, one per line, in stored vector
     * order; the register names themselves are not printed.
     */
    public void Dump()
    {
        int count = 0;
        Iterator it = m_mapFields.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            String strSFR = (String)pairs.getKey();
            SFRBitFieldDefault field = (SFRBitFieldDefault)pairs.getValue();
            // List vector of fields to standard output
            int LastField = field.m_vecField.size();
                for(int j=0; j<LastField; j++)
                {
                    System.out.println(field.m_vecField.elementAt(j).strMnemonic);

                }
            }

    }

    /**
     * Builds the left margin of a tooltip row: on the first row, the register name in bold tags
     * inside square brackets; on other rows, spaces matching the visible width of that bracketed
     * name. For a name such as PORTA, later rows get 7 spaces: five letters plus two brackets.
     */
    String SetPrefix( String  strName, boolean bFirstLine)
    {
        String  strFieldNames = new String();

          if (bFirstLine)   {
            strFieldNames = "[";
            strFieldNames += "<b>";
            strFieldNames += strName;
            strFieldNames += "</b>";
            strFieldNames += "]";
         } else {
           // The two extra columns stand in for the brackets, so names on later rows line up with
           // those on the first.
           int len = strName.length() + 2;
             strFieldNames = String.format("%1$-" + len + "s", SPACE);
         }
        return strFieldNames;

    }

    /**
     * Decides where a field's value bits start in the value row and pads its mnemonic so that the
     * name, bit number and value columns line up; it mutates and returns the same field object.
     * strFieldNames is the names row built so far, so its length is the column where this name
     * begins.
     */
    SFRFieldDefault SetStartPos(String strFieldNames, SFRFieldDefault sfrField)
    {
        int FullNameLen = strFieldNames.length() ;
        int FieldNameLen = sfrField.strMnemonic.length();

        String  strBitNum = new String();

        strBitNum = strBitNum + sfrField.m_nLSB;

        int BitNumLen = strBitNum.length();

        // The bold opening and closing tags add 7 characters that are never shown, so they are
        // removed from the column count.
        if(strFieldNames.startsWith("[<b>")) {
            FullNameLen -= 7;
        }

        // A dash placeholder takes the width of its name, one column for the dash set in
        // GetSFRFields, overriding any gap width the caller stored.
        if (sfrField.m_bDash) {
            sfrField.m_nFieldWidth = FieldNameLen;
            sfrField.m_nStartPos = FullNameLen;
        } else if (BitNumLen > FieldNameLen) {

                // The LSB number is wider than the name, for example name X at bit 12: the name is
                // left-padded with one space so the two-digit number fits above it.
                String expand = new String();
            for (int j=0; j<(BitNumLen-FieldNameLen); j++)  {
                expand += SPACE;
            }
            sfrField.strMnemonic = expand+sfrField.strMnemonic;
            sfrField.m_nStartPos = FullNameLen;

        } else if (sfrField.m_nFieldWidth <= FieldNameLen) {

           // The first branch is reached only when the width equals a name longer than one
           // character, and the bits start with the name. Otherwise the bits are right-aligned to
           // the name's end: a 1-bit field named TMR0IF (6 characters) at column 10 starts at 15,
           // under the last letter.
           if ((FieldNameLen != 1) && (sfrField.m_nFieldWidth >= FieldNameLen) ) {
                sfrField.m_nStartPos = FullNameLen;

           } else {
                sfrField.m_nStartPos = FullNameLen + (FieldNameLen-sfrField.m_nFieldWidth);
           }
        } else if (sfrField.m_nFieldWidth > FieldNameLen) {
            // The field is wider than its name, so the name is left-padded to the field width; a
            // 4-bit field named CH gains two spaces, and the name and bits then share the same 4
            // columns.
            String expand = new String();
            for (int j=0; j<(sfrField.m_nFieldWidth-FieldNameLen); j++)  {
                expand += SPACE;
            }

            sfrField.strMnemonic = expand+sfrField.strMnemonic;
            sfrField.m_nStartPos = FullNameLen;
        }

        return sfrField;
    }

    // given a register variable construct string listing it's fields
    // used by registerWindow for tool tips
    public String GetFieldNames(SFRegister Var, int nMaxChars)
    {
        // Returns an empty string for anything other than SFRegisterDefault. Otherwise it returns
        // an HTML preformatted block of one or more row groups, each made of a bit-number row, a
        // name row and a value row. nMaxChars is only a local copy; the computed width goes into
        // the layout's m_nLenBitFieldNames instead.
        String  strFieldNames = new String(); ;
        long ulBitMask;

    // Verify that we really received a Register Variable
        if (!(Var instanceof SFRegisterDefault))
            return strFieldNames;

        SFRegisterDefault pVar = (SFRegisterDefault) Var;
        String strName = pVar.m_strVarName;

        // look up the register in the map
        SFRBitFieldDefault BitField = m_mapFields.get(strName);

        // Did we find a matching field ?
        if (BitField instanceof SFRBitFieldDefault) {
            // Value and change buffers are indexed by display column. The change buffer is only
            // ever compared with '1', so its initial contents never appear in the output.
            char[] szBitValues = new char[MAX_BIT_VAL_LEN];
            char[] szBitChange = new char[MAX_BIT_VAL_LEN];

                // Clear the bit value buffer
                try {
                    Arrays.fill(szBitValues, SPACE.charAt(0));
                }
                catch (ArrayIndexOutOfBoundsException e){

                }

                // Store our string width
                nMaxChars = BitField.m_nLenBitFieldNames;

                // What was the last field found in m_vecField?
                int LastField = BitField.m_vecField.size();
                // LastPos tracks the rightmost column used in the current row, and it sets how
                // many value columns are emitted.
                int LastPos = 0;
                int nStartPos = 0;

                // Get SFR current value
                long ulCurrentValue = pVar.m_ValueCurrent;
                // Get the SFR previous value
                long lPreviousValue = pVar.m_ValuePrevious;

                // All the fields must be displayed in one tooltip window - so we need to find out the string sizes
                int Index = 0;
                // Holds the length of each emitted name row so the widest row can be found later;
                // it is sized for four row groups.
                int [] LenBitNameValues = new int[4];

                // Scan the vector of bit fields and build 2 rows of text, 1 is the bit numbers,
                // the 2nd raw is the names
                    String  strBitNames = new String();
                    String  strBitNums  = new String();
                        // Only the bit-number row of the first group carries the bold register
                        // name; the name row gets the blank margin of equal visible width.
                        strBitNums = SetPrefix(strName, true);
                        strBitNames = SetPrefix(strName, false);

                for(int j=0; j<LastField; j++)
                {
                    int length;
                    // Fields are taken in vector order, which GetSFRFields built by inserting each
                    // new field at the front.
                    SFRFieldDefault sfrField =  BitField.m_vecField.elementAt(j);

                        // add a spsce between each bit position
                        strBitNums += SPACE;
                        strBitNames += SPACE;

                        // Columns are recomputed from the current name row, so they restart after
                        // each row break; this also rewrites the stored field's padding and start
                        // position.
                        sfrField = SetStartPos(strBitNames, sfrField);

                        strBitNames += sfrField.strMnemonic;


                        // save the last field position
                        LastPos = sfrField.m_nStartPos;

                    // add out bit number
                        String  strBitNum = new String();

                        strBitNum = strBitNum + sfrField.m_nLSB;

                        int lenBitNum = strBitNum.length();
                        int lenBitName= sfrField.strMnemonic.length();
                        // The number row is padded so the LSB number ends under the last character
                        // of the name; for example, ADON (4 characters) at bit 15 gets two spaces,
                        // then 15.
                        length = lenBitName - lenBitNum;

                        if (length>0) {
                            strBitNums +=  String.format("%1$-" + length + "s", SPACE);

                        }

                        // Dash placeholders, and any name still shorter than its number, get a
                        // single space instead of a blue bit number.
                        if (!sfrField.m_bDash && length >=0) {
                            strBitNums = strBitNums + "<FONT COLOR=\"blue\">";
                            strBitNums = strBitNums + strBitNum;
                            strBitNums = strBitNums + "</FONT>";
                        } else {
                            strBitNums = strBitNums + SPACE;
                        }

                    // Extract just this fields bit value
                    long ulBitValue = (ulCurrentValue & sfrField.m_ulMask);
                    // The masked previous value is compared with the masked current value bit by
                    // bit to place the red change marks.
                    long ulChangeValue = (lPreviousValue & sfrField.m_ulMask);

                    // need to secure we won't overwrite buffers
                    if (sfrField.m_nStartPos > MAX_BIT_VAL_LEN) {
                            // This ends the whole scan, not just this field, so the pending row is
                            // never emitted and later fields are left out.
                            break;
                    }

                if (USE_SHOW_PLACEHOLDER_BITS) {
                     if (sfrField.m_bDash)
                        {
                            // A dash occupies one column and carries no value or change mark.
                            szBitValues[sfrField.m_nStartPos] = chDASH;
                        }
                        else
                        {
                            // a single-bit field is represented with one mark
                            if (sfrField.m_nFieldWidth == 1)
                            {
                                char ch = chZERO;
                                // Any nonzero masked value shows as 1, whichever bit the mask
                                // selects.
                                if (ulBitValue > 0)
                                {
                                    ch = chONE;
                                }
                                if (ulBitValue != ulChangeValue)
                                {  // Affix a mark to this bit
                                    szBitChange[sfrField.m_nStartPos] = chONE;
                                }

                                szBitValues[sfrField.m_nStartPos] = ch;
                            }
                            else
                            {
                                ulBitMask = sfrField.m_ulMask;
                                // warn if the mask has more bits than the field width
                                try {
                                // Warns when the mask's highest set bit is above 2 to the power
                                // width-1; any exception from the check, such as BigInteger.pow on
                                // a negative exponent when width is 0, is ignored so rendering
                                // continues.
                                if ((logger!=null)&&(logger.getLevel()!=Level.OFF)&&(Long.highestOneBit(ulBitMask) > BigInteger.valueOf(2).pow(sfrField.m_nFieldWidth -1).longValue())) {
                                   logger.logp(Level.WARNING,  "SFRFieldsDefault", "GetFieldNames()","Possible database error! Bit mask has more bits than field bit width!");
                                }}
                                catch (Exception e)
                                {

                                }

                                // multibit bit field
                                // print MSB
                                nStartPos = sfrField.m_nStartPos + sfrField.m_nFieldWidth - 1;
                                // Writing starts at the field's rightmost column (start + width -
                                // 1), and shifting the mask and values down by LSB aligns the
                                // field's lowest bit with bit 0 for the loop below.
                                if (sfrField.m_nLSB > 0) {
                                    ulBitMask >>= sfrField.m_nLSB;
                                    ulBitValue >>= sfrField.m_nLSB;
                                    ulChangeValue >>= sfrField.m_nLSB;
                                }
                                // Consumes the mask from its low end and writes each selected bit
                                // leftwards, so the LSB lands in the rightmost column. For
                                // example, mask 0x30 with LSB 4, width 2 and start 10 becomes
                                // 0b11, which writes bit 4 at column 11 and bit 5 at column 10.
                                // Unselected mask positions are skipped without using a column.
                                while(ulBitMask > 0) {
                                    // If this is a fields bit
                                    if ((ulBitMask & 0x01) == 1) {
                                        char ch = chZERO;
                                        if ((ulBitValue & 0x01) == 1) {
                                            ch = chONE;
                                        }

                                        // The change mark goes in the same column the value is
                                        // about to be written to.
                                        if ((ulBitValue & 0x01) != (ulChangeValue & 0x01)) {  // Affix a mark to this bit
                                            szBitChange[nStartPos] = chONE;
                                        }

                                        // How about we don't overwrite buffer
                                        // Set the appropriate bit value in this line
                                        if (nStartPos >= 0) {
                                            // The post-decrement moves one column left for the
                                            // next selected bit, and the check stops writes below
                                            // column 0.
                                            szBitValues[nStartPos--] = ch;
                                        }
                                    }

                                    ulBitMask = (ulBitMask >> 1);
                                    ulBitValue= (ulBitValue>> 1);
                                    ulChangeValue = (ulChangeValue >> 1);
                                }
                               // For multi-bit fields the row extends one past the field's last
                               // column; single-bit and dash fields leave LastPos at their start
                               // column.
                               LastPos = sfrField.m_nStartPos + sfrField.m_nFieldWidth;

                            }
                        }
                    }
                // Is this the last field, or the end of a shortened row of 8 fields?
                    if ( (j == LastField-1) || (BitField.m_bShortenWidth && ((j+1)%8) == 0) ) {

                    // A row group is emitted after the last field or, for registers GetSFRFields
                    // marked as too wide, after every eighth field: the number row, the name row,
                    // then the value row.
                    strFieldNames += strBitNums;
                    strFieldNames += CRLF;
                    strFieldNames += strBitNames;
                        strFieldNames += CRLF;

                        // Index grows by one for each emitted row group.
                        LenBitNameValues[Index++] = strBitNames.length();

                    String bitValues = new String();

                    // Columns 0 through LastPos inclusive are emitted, each in its own font tag:
                    // red where the change buffer holds a mark, black otherwise.
                    for (int k=0; k<(LastPos+1); k++)
                    {

                        // Are we to use change bits feature?
                        if (USE_SHOW_CHANGE_BITS)
                        {
                            if (szBitChange[k] == chONE) {
                                // show the changed bit in red
                                bitValues = bitValues + "<FONT COLOR=\"red\">";
                            }
                            else {
                                bitValues = bitValues + "<FONT COLOR=\"black\">";
                            }
                        }

                        bitValues = bitValues + szBitValues[k]  ;
                        bitValues = bitValues + "</FONT>";

                    }
                    strFieldNames +=bitValues;
                    strFieldNames += SPACE;
                        // Between row groups, a blank line is added, both buffers are cleared, and
                        // fresh rows are started that both begin with the blank margin, so only
                        // the first group shows the register name.
                        if (j != (LastField-1)) {
                        strFieldNames += CRLF;
                        strFieldNames += CRLF;
                            try {
                                Arrays.fill(szBitValues, SPACE.charAt(0));
                                Arrays.fill(szBitChange, SPACE.charAt(0));

                            }
                            catch (ArrayIndexOutOfBoundsException e){

                            }

                        strBitNames = null;
                        strBitNames = new String();
                        strBitNums = null;
                        strBitNums = new String();
                        strBitNums = SetPrefix(strName, false);
                        strBitNames = SetPrefix(strName, false);
                    }
                }
            }

        // For split registers, the stored width becomes the longest name row among the emitted
        // groups, replacing the unsplit length that GetSFRFields stored.
        if (BitField.m_bShortenWidth) {
            int Len = 0;
            for(int j = 0 ; j < Index ; j++) {
               if (Len < LenBitNameValues[j]) {
                   Len = LenBitNameValues[j];
               }
            }

            nMaxChars = Len;

            BitField.m_nLenBitFieldNames = nMaxChars;

        }

        if (strFieldNames.length() > 0) {
            // Non-empty output is wrapped in a right-aligned, green, monospace preformatted HTML
            // block, which keeps the space-padded columns aligned.
            String tmp = "<html  align=\"right\"><PRE><font face=\"Monospace\" color=\"green\">";
            tmp +=  strFieldNames;
            strFieldNames = tmp;
            strFieldNames += "</font></PRE></html>";
        }
        return strFieldNames;
    }
    // Reached when the register has no stored layout, so the result is the empty string.
    return strFieldNames;
    }
    // Register the bit fields encapsulated in the register
    boolean GetSFRFields(Register reg)
    {

        // bFirst marks the first field, which builds the prefix; bAddField turns false once any
        // field is as wide as a word, which rejects the whole register.
        boolean bFirst = true;
        boolean bAddField = true;
        // This test fails only for a null reg, which returns false without storing anything.
        if (!(reg instanceof Register))
            return false;

        SFRBitFieldDefault sfrBitField = new SFRBitFieldDefault ();

        String strBitFieldNames = new String();
        String sfrName = reg.getName();
        long i64Mask;

        if (m_bPIC32)
            i64Mask = 0x0100000000l;
        else
            i64Mask = 0x01 << m_BitsPerWord;

            // the bit following the last added field
            long nNextbit = 0;

            // iterate thru fieldsList
            for (Map.Entry<Long, Node> entry2 : reg.getPlaceOntoField().entrySet()) {
                // Map keys are bit positions; each field spans LSB = place to MSB = place + width
                // - 1, so place 4 with width 3 covers bits 4 to 6.
                long nPlace = entry2.getKey();
                Node node_field = entry2.getValue();
                Field field = new Field(node_field);

                long nLSB=nPlace;
                long nMSB=nPlace+field.getWidth()-1;
                String fieldName=field.getName();
                long mask=field.getMask();
                long width=field.getWidth();

                if(bFirst) {
                    bFirst = false;
                    // Seeds the running names row used for column positions and for the length
                    // check at the end; it is built from the first field's name.
                    strBitFieldNames = SetPrefix(fieldName, true);
                }

                 // Is this bit field too wide to ever display?
                if (width >= m_BitsPerWord) {
                        // The loop continues, but the register will not be stored and the method
                        // returns false.
                        bAddField = false; // no use displaying only name of reg
                } else {
                    // do we have dashes to insert?
                    if (nNextbit < nLSB) {
                        // A gap lies before this field, so a dash placeholder is inserted:
                        // nNextbit 0 and LSB 3 give a width of 2, which SetStartPos then replaces
                        // with 1.
                        SFRFieldDefault sfrField = new SFRFieldDefault ();
                        sfrField.strMnemonic = DASH;
                        sfrField.m_bDash = true;
                        sfrField.m_nFieldWidth = (int) (nLSB - nNextbit-1);
                        sfrField.m_ulMask = mask;
                        strBitFieldNames += SPACE;
                        sfrField = SetStartPos(strBitFieldNames, sfrField);
                        strBitFieldNames += sfrField.strMnemonic;

                        // Inserting at index 0 leaves the vector in the reverse of iteration
                        // order.
                        sfrBitField.m_vecField.add(0,sfrField);
                    }

                    SFRFieldDefault sfrField = new SFRFieldDefault ();
                    sfrField.m_bDash = false;
                    sfrField.m_nFieldWidth  = (int) width;
                    sfrField.m_ulMask = mask;
                    sfrField.m_nLSB = nLSB;
                    sfrField.m_nMSB = nMSB;
                    // shift the mask to the field's position
                    if (nLSB>0) {
                        // Masks are stored shifted into register position so GetFieldNames can AND
                        // them with the whole register value; a mask of 0x3 at LSB 4 becomes 0x30.
                        sfrField.m_ulMask = mask << nLSB ;
                    }

                    // Make sure we truncate our field name,
                    // to prevent our tooltips from overflowing
                    int LenBitName = fieldName.length();
                    // Names of 11 or more characters keep only their first 11.
                    if(LenBitName < MAX_BITFIELD_NAME_LEN) {
                        sfrField.strMnemonic = fieldName;
                    } else {
                        sfrField.strMnemonic = fieldName.substring(0, MAX_BITFIELD_NAME_LEN);
                    }

                    strBitFieldNames += SPACE;
                    // Hidden fields still extend the running names row, so they count toward the
                    // width check even though they are not stored.
                    sfrField = SetStartPos(strBitFieldNames, sfrField);
                    strBitFieldNames += sfrField.strMnemonic;

                    // if this is a hidden field do not add
                    if (!field.isHidden())
                    {
                    // nNextbit moves only past visible fields, so a hidden field's bits fall under
                    // the next dash placeholder.
                    sfrBitField.m_vecField.add(0,sfrField) ;
                    nNextbit = nMSB + 1;
                    }
                }
        }

        if (bAddField) {
            // The row length, including its trailing CRLF, decides the split: above 80 characters,
            // GetFieldNames breaks the tooltip into groups of eight fields.
            strBitFieldNames +=  CRLF;
            sfrBitField.m_nLenBitFieldNames = strBitFieldNames.length();
            if (sfrBitField.m_nLenBitFieldNames > TOOLTIP_MAX_CHAR_WIDTH)
                sfrBitField.m_bShortenWidth = true;

            // Were we able to retrieve SFR bit fields?
            if (sfrBitField.m_vecField.size() > 0)
                m_mapFields.put(sfrName, sfrBitField);

        }

        // True means no field was too wide, even when nothing was stored because the register
        // yielded no visible fields or dashes.
        return bAddField;

    }
}
