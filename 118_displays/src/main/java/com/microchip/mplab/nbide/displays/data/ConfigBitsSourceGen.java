/*
 * Turns a device's configuration words into source text that sets them, in the syntax of the
 * project's active toolchain, and prints that text to an output window. copyToOutput drives the
 * whole run. getCompilerToolchain first fills in the device name, family, memory and toolchain
 * kind from the model and the active project configuration. Then one generator per toolchain walks
 * m_DataConfigBits word by word, reads each word's current value, picks for every field the
 * setting whose value matches, and appends lines to the shared m_Stream. Every generator, and
 * comment(), writes into m_Stream; copyToOutput empties it before dispatch, and each generator
 * returns its whole text, which OutputMessage sends through the message mediator after a header.
 */
package com.microchip.mplab.nbide.displays.data;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.Family;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.SubFamily;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.nbide.displays.memory.MCHPDevice;
import com.microchip.mplab.nbide.displays.memory.MCHPMemory;
import com.microchip.mplab.nbide.displays.models.TModelConfigBits;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LanguageToolchainConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.StringConfiguration;

import java.awt.Color;
import java.util.logging.Level;

import org.netbeans.api.project.Project;
import org.openide.util.Lookup;

/**
 * Holds the state shared by one generation run: the device data read by getCompilerToolchain, the
 * chosen toolchain kind, and the m_Stream buffer that all generators fill.
 */
public class ConfigBitsSourceGen  {

    //------------------------------------------------------------------------------

    ConfigBitsData m_DataConfigBits;
    /**
     * Source of the device and its family. getCompilerToolchain reads the memory, device name,
     * family and subfamily through it, and xc32 reads the register prefix from it.
     */
    TModelConfigBits m_Model;
    /**
     * Set by getCompilerToolchain from the device's primary memory. ConfigReadWord reads
     * configuration word values from it and returns 0 while it is null.
     */
    MemoryModel m_Memory;
    /**
     * Starts as UNKNOWN and is replaced in getCompilerToolchain. It picks the default toolchain
     * kind, the assembler generator, the include file names and several output variants.
     */
    Family m_Family = Family.UNKNOWN;
    /**
     * Used by pic16Header to choose the include file and by xc32 to detect the PIC32MZ subfamily.
     */
    SubFamily m_SubFamily = SubFamily.UNKNOWN;
    /**
     * Toolchain kind chosen in getCompilerToolchain. copyToOutput dispatches on it to pick both
     * the header's comment marker and the generator. On a first run it stays null when the family
     * is neither 32- nor 16-bit and no toolchain name matches.
     */
    eLanguageToolKind m_TLKind;

    //------------------------------------------------------------------------------

    public static enum eLanguageToolKind {
        eLTNone,
        eLT_MPAsm,
        eLT_ASM30,
        eLT_MCHP_C18,
        eLT_MCHP_C30,
        eLT_MCHP_XC16,
        eLT_MCHP_C32,
        eLT_MCHP_XC32,
        eLT_HI_TECH,
        eLT_HI_TECH_18,
        eLT_XC8,
        eLT_XC8_18,
        eLT_IAR,
        eLT_CCS,
        eLT_PIC_BASIC,
        eLT_SDCC,
        eLTLast
    }

    /**
     * Buffer that every generator and comment() append to. copyToOutput replaces it with a new
     * builder before dispatch, and each generator returns its full contents, include line first.
     */
    protected StringBuilder m_Stream = new StringBuilder();
    /**
     * Copied from the active make configuration in getCompilerToolchain and exposed through
     * getisPrebuiltImageConfiguration.
     */
    boolean m_bPrebuiltProject;
    boolean m_bAddComments = true;
    /**
     * Line ending used inside the generated text. OutputMessage adds a plain "\n" after each
     * message instead.
     */
    private final String CRLF = "\r\n";
    private final String EMPTY_STR = "";
    /**
     * Device name from the xPIC. It stays empty if the device or its name is unavailable; the
     * header then shows no name, and the include lines built from a cut-down name are left out.
     */
    String m_DeviceName = "";
    /**
     * Toolchain display name from the active configuration. Its substrings decide m_TLKind, and it
     * appears together with m_ltcVersion in the error line when no toolchain is recognised.
     */
    String m_ltcName = "";
    String m_ltcVersion = "";

    //------------------------------------------------------------------------------
    private MessageMediator m_MessageMed = null;
    /**
     * Action code passed unchanged with every message to handleMessage.
     */
    protected int MessageAction = 5;
    /**
     * Colour OutputMessage uses for the next message. copyToOutput switches it to
     * OutputWinHdrColor for the header lines and back to OutputWinDftColor afterwards.
     */
    protected Color OutputWinMsgColor = Color.BLACK;
    protected Color OutputWinDftColor = Color.BLACK;
    protected Color OutputWinHdrColor = Color.BLUE;
    /**
     * Title of the output window that every message is routed to.
     */
    protected String WindowTitle = "Config Bits Source";

    /**
     * Second header line for C-style toolchains. copyToOutput swaps in the assembler or BASIC line
     * below when m_TLKind calls for it.
     */
    private String m_strCstatement = "// 'C' source line config statements\r\n";
    private String m_strASMstatement = "; ASM source line config statements\r\n";
    private String m_strBASICstatement = "' Basic source line config statements\r\n";

    //------------------------------------------------------------------------------

    public ConfigBitsSourceGen( TModelConfigBits model, ConfigBitsData dataConfigBits ) {
        m_DataConfigBits = dataConfigBits;
        m_Model = model;
    }

    /**
     * Drops the references to the data, model, memory and mediator. A later copyToOutput looks the
     * mediator up again, but then stops in getCompilerToolchain, whose data check fails, and
     * prints only the verify-toolchain line.
     */
    public void deInit() {
        // dereference all
        m_MessageMed = null;
        m_DataConfigBits = null;
        m_Model = null;
        m_Memory = null;
    }

    //------------------------------------------------------------------------------
    long ConfigReadWord( long lAddress )
    {
        // Reads one configuration word from the virtual memory of m_Memory. The instanceof tests
        // also reject null, so a missing memory model, missing virtual memory or an address the
        // memory rejects all yield 0. Only the rejected address is reported, in hex on standard
        // output, and generators then match settings against the value 0.
        long lValue = 0;
        if( m_Memory instanceof MemoryModel ) {
            VirtualMemory mem = m_Memory.GetVirtualMemory();
            if( mem instanceof VirtualMemory ) {
                if( mem.IsValidAddress( lAddress ) ) {
                    lValue = mem.ReadWord( lAddress );
                }
                else
                {
                    // The address is printed in upper-case hex without a prefix, for example
                    // "ConfigBitsSourceGen:ConfigReadWord:lAddress 300000" for 0x300000.
                    String str = String.format( "ConfigBitsSourceGen:ConfigReadWord:lAddress %X",lAddress);
                    System.out.println( str );
                }
            }
        }

        return( lValue );
    }

    //------------------------------------------------------------------------------
    public boolean getisPrebuiltImageConfiguration(  ) {
        // Meaningful only after getCompilerToolchain has run; before that it returns false, the
        // field default.
        return( m_bPrebuiltProject );
    }

    //------------------------------------------------------------------------------
    public boolean getCompilerToolchain()
    {
        // Returns true only when the toolchain display name contains one of the recognised
        // substrings. Along the way it loads m_Memory, m_DeviceName, m_Family, m_SubFamily and
        // m_bPrebuiltProject, which the generators read, so it must run before any of them.
        boolean bRet = false;

        // Without configuration data there is nothing to generate, so it stops before touching the
        // model or the project. m_TLKind and the family keep their previous values.
        if( !(m_DataConfigBits instanceof ConfigBitsData) ) {
            return( bRet );
        }
        // Assumed family when no model is present; with a model it is overwritten a few lines
        // below.
        m_Family = FamilyDefinitions.Family.PIC32;
        if( m_Model instanceof TModelConfigBits ) {
            // Each lookup is guarded, so a missing device, memory or xPIC leaves m_Memory or
            // m_DeviceName at their previous values (initially null and empty).
            MCHPDevice dev = m_Model.getMCHPDevice();
            if( dev instanceof MCHPDevice ) {
                MCHPMemory mem = dev.getPrimaryMCHPMemory();
                if( mem instanceof MCHPMemory ) {
                    m_Memory = mem.getMemory();
                }
                xPIC pic = dev.getXPIC();
                if( pic instanceof xPIC ) {
                    // A NullPointerException from getName is swallowed, so the name keeps its
                    // previous value and generation goes on.
                    try {
                        m_DeviceName = pic.getName();
                    }
                    catch( NullPointerException npe ) {
                    }
                }
            }
            // Family and subfamily come from the model itself, not from the device, and replace
            // the PIC32 assumption made above.
            m_Family = m_Model.getFamily();
            m_SubFamily = m_Model.getSubFamily();
        }

        // Family default set before the project is consulted, so a 32- or 16-bit device keeps a
        // usable kind even when no name matches below; the method still returns false in that
        // case.
        if( m_Family.is32Bit() ) {
            m_TLKind = eLanguageToolKind.eLT_MCHP_C32;  // default if can't find the toolchain is "C32"
        }
        else if( m_Family.is16Bit() ) {
            m_TLKind = eLanguageToolKind.eLT_MCHP_C30;  // default if can't find the toolchain is "C30"
        }

        // The toolchain is read from the active make configuration, found through the current
        // project's lookup.
        Project hotProj = HotProject.getProject();

        ConfigurationBookProvider confBookProvider = hotProj.getLookup().lookup(ConfigurationBookProvider.class);

        MakeConfigurationBook m_MakeConfBook = confBookProvider.getConfigurationDescriptor();

        if( m_MakeConfBook instanceof MakeConfigurationBook ) {
            MakeConfiguration makeCfg = m_MakeConfBook.getActiveConfiguration();
            if( makeCfg instanceof MakeConfiguration ) {
                // Prebuilt-image state is recorded even when the toolchain then goes unrecognised.
                m_bPrebuiltProject = makeCfg.isPrebuiltImageConfiguration();
                LanguageToolchainConfiguration ltc = makeCfg.getLanguageToolchain();
                if( ltc instanceof LanguageToolchainConfiguration ) {
                    m_ltcName = ltc.getDisplayName();
                    StringConfiguration m_ltcConf = ltc.getVersion();
                    m_ltcVersion = m_ltcConf.getValue();
                    if( 0 == m_ltcName.compareTo("(...)")) {    // display name unresolved, ask the toolchain itself
                        LanguageToolchain lt = ltc.findToolchain();
                        if( lt instanceof LanguageToolchain ) {
                            m_ltcName = lt.toString();
                            m_ltcVersion = lt.getVersion();
                        }
                    }
                    // The tests run in order and the first substring found wins, so the order
                    // matters. Any name containing "ASM" maps to the assembler before the C
                    // checks, "PICC" is tested before "XC8", and "XC32" before "C32". A name
                    // containing "XC32" therefore never reaches the C32 branch.
                    if( -1 != m_ltcName.indexOf("MPASMWIN",0) || -1 != m_ltcName.indexOf("ASM",0) ) {
                        m_TLKind = eLanguageToolKind.eLT_MPAsm;
                        bRet = true;
                    }
                    else if( -1 != m_ltcName.indexOf("PICC",0) ) {
                        // PICC names split by family: PIC18 devices get the hitech_18 generator,
                        // and all others get hitech without the xc.h include.
                        if( m_Family == Family.PIC18 ) {
                            m_TLKind = eLanguageToolKind.eLT_HI_TECH_18;
                            bRet = true;
                        }
                        else {
                            m_TLKind = eLanguageToolKind.eLT_HI_TECH;
                            bRet = true;
                        }
                    }
                    else if( -1 != m_ltcName.indexOf("XC8",0) ) {
                        if( m_Family == Family.PIC18 ) {
                            m_TLKind = eLanguageToolKind.eLT_XC8_18;
                            bRet = true;
                        }
                        else {
                            // The version is compared as a string, character by character,
                            // ignoring case. "1.45" against "1.10" first differs at '4' versus
                            // '1', so the result is positive and xc818 is chosen; "1.00" gives a
                            // negative result and the plain XC8 kind.
                            if( m_ltcVersion.compareToIgnoreCase( "1.10" ) >= 0 ) {
                                m_TLKind = eLanguageToolKind.eLT_XC8_18;
                                bRet = true;
                            }
                            else {
                                m_TLKind = eLanguageToolKind.eLT_XC8;
                                bRet = true;
                            }
                        }
                    }
                    else if( -1 != m_ltcName.indexOf("C18",0) ) {
                        m_TLKind = eLanguageToolKind.eLT_MCHP_C18;
                        bRet = true;
                    }
                    else if( -1 != m_ltcName.indexOf("C30",0) ) {
                        m_TLKind = eLanguageToolKind.eLT_MCHP_C30;
                        bRet = true;
                    }
                    else if( -1 != m_ltcName.indexOf("XC16",0) ) {
                        // Same string comparison as for XC8: at or above "1.10" the xc16 generator
                        // is used, and below it the c30 layout.
                        if( m_ltcVersion.compareToIgnoreCase( "1.10" ) >= 0 ) {
                            m_TLKind = eLanguageToolKind.eLT_MCHP_XC16;
                            bRet = true;
                        }
                        else {
                            m_TLKind = eLanguageToolKind.eLT_MCHP_C30;
                            bRet = true;
                        }
                    }
                    else if( -1 != m_ltcName.indexOf("XC32",0) ) {
                        m_TLKind = eLanguageToolKind.eLT_MCHP_XC32;
                        bRet = true;
                    }
                    else if( -1 != m_ltcName.indexOf("C32",0) ) {
                        m_TLKind = eLanguageToolKind.eLT_MCHP_C32;
                        bRet = true;
                    }
                    else if( -1 != m_ltcName.indexOf("BASIC",0) ) {
                        m_TLKind = eLanguageToolKind.eLT_PIC_BASIC;
                        bRet = true;
                    }
                    else if( -1 != m_ltcName.indexOf("CCS",0) ) {
                        m_TLKind = eLanguageToolKind.eLT_CCS;
                        bRet = true;
                    }
                    else if( -1 != m_ltcName.indexOf("SDCC",0) ) {
                        m_TLKind = eLanguageToolKind.eLT_SDCC;
                        bRet = true;
                    }
                }
            }
        }

        // If no substring matched, bRet stays false even though m_TLKind may hold the family
        // default. copyToOutput then prints the verify message instead of any source.
        return( bRet );
    }

    //------------------------------------------------------------------------------

    public boolean copyToOutput()     {
        // Prints the generated configuration source for the current device. The steps run in a
        // fixed order: look up the mediator, resolve the toolchain (which also loads the device
        // data), print the two header lines, reset m_Stream, run the one generator matching
        // m_TLKind, and print its text.
        boolean bRet = false;

        MPLABLogger.mplog.log(Level.INFO,String.format("ConfigBitsSourceGen:copyToOutput"));

        m_MessageMed = null;

        // The mediator is looked up again on every call, so a run after deInit still reaches the
        // output window. An empty message carrying the window title goes out first, before any
        // header. If no mediator is registered, OutputMessage drops all text silently.
        m_MessageMed = Lookup.getDefault().lookup(MessageMediator.class);
        if( m_MessageMed != null ) {
            m_MessageMed.handleMessage( new Message( "", WindowTitle , OutputWinMsgColor, true, true, true ), MessageAction );
        }

        // When the toolchain is not recognised, only the display name and version are printed and
        // no source is generated. For example, a name left as "(...)" because the toolchain lookup
        // failed appears as "Verify Compiler Toolchain highlighted: (...) : " followed by the
        // version.
        if( getCompilerToolchain() == false ) {
            MPLABLogger.mplog.log(Level.INFO,String.format("ConfigBitsSourceGen:getCompilerToolchain"));
            String error = String.format( "Verify Compiler Toolchain highlighted: %s : %s",m_ltcName,m_ltcVersion);
            OutputMessage( error,false);
            return bRet;
        }

        // The header's comment marker follows the toolchain: ";" for the assembler, "'" for BASIC
        // and "//" for everything else. A device named X with the assembler gets the header "; X
        // Configuration Bit Settings".
        String commentChar = "//";
        String languageWarning = m_strCstatement;
        if( m_TLKind == eLanguageToolKind.eLT_MPAsm ) {
            commentChar = ";";
            languageWarning = m_strASMstatement;
        }
        else
            if( m_TLKind == eLanguageToolKind.eLT_PIC_BASIC ) {
                commentChar = "'";
                languageWarning = m_strBASICstatement;
            }
        String strDeviceNameHeader = String.format( "%s %s Configuration Bit Settings\r\n",commentChar,m_DeviceName );

        // OutputMessage reads OutputWinMsgColor when it builds each message, so the colour must be
        // switched before the header lines and restored before the details. The device line also
        // gets a blank line above it.
        OutputWinMsgColor = OutputWinHdrColor;
        OutputMessage( strDeviceNameHeader,true );
        OutputMessage( languageWarning,false );
        OutputWinMsgColor = OutputWinDftColor;

        // Each generator appends to m_Stream and returns its whole contents, so a fresh builder is
        // needed here; without it a second run would repeat the first run's text.
        m_Stream = null;
        m_Stream = new StringBuilder();

        // Exactly one generator runs. Kinds with no branch here leave details empty, so only a
        // blank line follows the header.
        String details = "";
        if( m_TLKind == eLanguageToolKind.eLT_MCHP_XC32 ) {
            details = xc32();
        }
        else if( m_TLKind == eLanguageToolKind.eLT_MCHP_C32  ) {
            details = c32();
        }
        else if( m_TLKind == eLanguageToolKind.eLT_MCHP_C30 ) {
            details = c30();
        }
        else if( m_TLKind == eLanguageToolKind.eLT_MCHP_XC16 ) {
            details = xc16();
        }
        else if( m_TLKind == eLanguageToolKind.eLT_MCHP_C18 ) {
            details = c18();
        }
        else if( m_TLKind == eLanguageToolKind.eLT_HI_TECH ) {
            details = hitech( false );
        }
        else if( m_TLKind == eLanguageToolKind.eLT_HI_TECH_18 ) {
            details = hitech_18( false );
        }
        else if( m_TLKind == eLanguageToolKind.eLT_XC8 ) {
            details = hitech( true );
        }
        else if( m_TLKind == eLanguageToolKind.eLT_XC8_18 ) {
            details = xc818();
        }
        else if( m_TLKind == eLanguageToolKind.eLT_MPAsm ) {
            // Assembler output depends on the family: PIC18 gets CONFIG lines, DSPIC30, DSPIC33
            // and PIC24 get config directives, and all other families get the __CONFIG form.
            if(m_Family == Family.PIC18) {
                details = mpasm18();
            }
            else
            if( m_Family == Family.DSPIC30 || m_Family == Family.DSPIC33 || m_Family == Family.PIC24 ) {
                details = mpasm30();
            }
            else {
                details = mpasm();
            }
        }
        else if( m_TLKind == eLanguageToolKind.eLT_PIC_BASIC ) {
            details = PIC_BasicPRO();
        }
        else if( m_TLKind == eLanguageToolKind.eLT_CCS ) {
            details = CCS();
        } else if( m_TLKind == eLanguageToolKind.eLT_SDCC ) {
            details = SDCC();
        }

        OutputMessage( details,false );

        return bRet;
    }

    //------------------------------------------------------------------------------

    private boolean OutputMessage( String text,boolean PreceedingNewLine )     {
        // Sends one message to the output window with "\n" appended. A null text sends nothing.
        // PreceedingNewLine first sends an empty message through a recursive call, which shows as
        // a blank line. Without a mediator nothing is sent at all.
        boolean RetVal = false;

        if( null != text ) {
            if( PreceedingNewLine ) {
                OutputMessage( "",false );
            }
            text += "\n";
            if( m_MessageMed != null ) {
                m_MessageMed.handleMessage( new Message( text, WindowTitle, OutputWinMsgColor, false, false ), MessageAction );
            }
        }
        return RetVal;
    }

    //------------------------------------------------------------------------------
    private String HeaderIncludeWarning()     {
        // Two C comment lines plus a blank line, placed after the xc.h include by xc818, and by
        // hitech_18 when its flag is set.
        String temp = "// #pragma config statements should precede project file includes.\r\n";
               temp +="// Use project enums instead of #define for ON and OFF.\r\n\r\n";
        return( temp );
    }

    //------------------------------------------------------------------------------
    private String generateASMInclude() {
        // Builds the assembler include line from the device name minus a family-dependent prefix,
        // appends it to m_Stream and also returns it; callers rely only on the append. 16-bit
        // families other than PIC24 drop 5 leading characters and all others drop 3. A name no
        // longer than the prefix yields no include at all. A 3-character prefix turns "ABC16F1"
        // into "16F1" and the line #include "p16F1.inc", while 16-bit families use the .include
        // form.
        String header = "";
        int prefix = 3;
        if( m_Family.is16Bit() && m_Family !=  Family.PIC24 ) {
            prefix = 5;
        }
        if( m_DeviceName.length() > prefix ) {
            String device = m_DeviceName.substring( prefix );
            if( m_Family.is16Bit() ) {
                header = String.format( ".include \"p%s.inc\"\r\n\r\n", device );
            }
            else {
                header = String.format("#include \"p%s.inc\"\r\n\r\n",device);
            }
            m_Stream.append( header );
        }
        return( header );
    }

    //------------------------------------------------------------------------------
    private String mpasm() {
        // Builds __CONFIG directives for families other than PIC18 and the 16-bit ones. Each word
        // gets a comment with its name and a commented directive with its raw value, followed by
        // one live directive whose fields are joined by " & " and ended by a line break.
        String temp = "";
        int commentColumn = 32;
        int ConfigWordIndex = 0;
        boolean bsettingFound = false;
        boolean first = true;
        boolean emittedConfig = false;

        generateASMInclude();

        for( ConfigWord configWord : m_DataConfigBits.m_Words ) {
            temp = String.format( "; %s\r\n",configWord.ConfigWordName );
            m_Stream.append( temp );

            long lAddress = configWord.address;
            long wordValue = ConfigReadWord( lAddress );
            // ConfigWordIndex is pre-incremented here, so the same 1-based number labels both this
            // commented line and the live directive below: the second word produces _CONFIG2 in
            // both.
            temp = String.format( "; __CONFIG _CONFIG%d, 0x%X\r\n",++ConfigWordIndex,wordValue );
            // Baseline and Midrange devices get the shorter commented form without a word label,
            // for example "; __config 0x3FF4".
            if( m_Family == Family.Baseline ) {
                temp = String.format("; __config 0x%X\r\n",wordValue);
            }
            else
            if( m_Family == Family.Midrange ) {
                temp = String.format("; __config 0x%X\r\n",wordValue);
            }

            m_Stream.append( temp );

            // emittedConfig is cleared at the end of every word, so each word opens its own
            // directive. A device with a single word uses the bare " __CONFIG " without a label.
            if( emittedConfig == false ) {
                if( m_DataConfigBits.m_Words.size() == 1 ) {
                    temp = String.format(" __CONFIG ");
                }
                else {
                    temp = String.format(" __CONFIG _CONFIG%d, ",ConfigWordIndex);
                }
                m_Stream.append( temp );
                // first is reset for each word, so " & " appears only between fields of the same
                // directive.
                first = true;
                emittedConfig = true;
            }
            for( ConfigField configField : configWord.m_Field ) {
                if( first == false ) {
                    temp = " & ";
                    m_Stream.append( temp );
                }
                first = false;

                // Each field becomes _FIELD_OPTION, for example field FOSC with option HS gives
                // _FOSC_HS, and it is appended only once a setting matches.
                temp = String.format( "_%s_",configField.FieldName );
                for( ConfigSetting configFieldSetting : configField.m_Set ) {
                    bsettingFound = false;
                    // A setting's own required mask takes priority; a zero mask means it has none,
                    // and the field mask is used instead. The word value masked this way must
                    // equal the setting value exactly. With a word of 0x3FF4 and a mask of 0x7,
                    // the masked value is 0x4, so only a setting whose value is 0x4 matches. The
                    // loop stops at the first match, so earlier settings win over later ones with
                    // the same value.
                    long requiredMask = configFieldSetting.SettingReqd;
                    if( requiredMask == 0 ) requiredMask = configField.mask;
                    if( (wordValue & requiredMask) == configFieldSetting.SettingValue ) {
                        temp += configFieldSetting.OptionName;
                        m_Stream.append( temp );
                        bsettingFound = true;
                        break;
                    }
                }
                // When no setting matches, a comment naming the field replaces the option and ends
                // the line.
                if( !bsettingFound ) {
                    temp = String.format("; %s = No Setting",configField.FieldName );
                    m_Stream.append( temp );
                    m_Stream.append( CRLF );
                }
            }
            m_Stream.append( CRLF );
            emittedConfig = false;
        }

        temp = m_Stream.toString();

        return( temp );
    }

    //------------------------------------------------------------------------------
    private String mpasm18() {
        // Writes one CONFIG line per field for PIC18 assembler, under a comment with the word
        // name. Each line is followed by the field category and setting description, padded to
        // column 32.
        String temp = "";
        int commentColumn = 32;
        boolean bsettingFound = false;

        generateASMInclude();

        for( ConfigWord configWord : m_DataConfigBits.m_Words ) {
            temp = String.format( "; %s\r\n",configWord.ConfigWordName );
            m_Stream.append( temp );

            long lAddress = configWord.address;
            long wordValue = ConfigReadWord( lAddress );
            String configDirective = new String( "CONFIG" );

            for( ConfigField configField : configWord.m_Field ) {
                for( ConfigSetting configFieldSetting : configField.m_Set ) {
                    // Settings described as "Reserved" in any letter case, or starting with
                    // upper-case "RESERVED", are skipped, so they are never picked even if their
                    // value matches.
                    temp = configFieldSetting.SettingDesc;
                    if( temp.compareToIgnoreCase("Reserved") == 0 ) {
                        continue;
                    }
                    else
                    if( temp.startsWith("RESERVED") ) {
                        continue;
                    }
                    bsettingFound = false;
                    long requiredMask = configFieldSetting.SettingReqd;
                    if( requiredMask == 0 ) requiredMask = configField.mask;
                    if( (wordValue & requiredMask) == configFieldSetting.SettingValue ) {
                        temp = String.format( "  %s  %s = ",configDirective,configField.FieldName );
                        temp += configFieldSetting.OptionName;
                        m_Stream.append( temp );
                        // pad the comment out to the comment column
                        int width = temp.length();
                        // Width counts the directive text just appended, so a 25-character
                        // directive gets 7 spaces before the "; category (description)" comment.
                        temp = String.format( "; %s (%s)",configField.FieldCategory, configFieldSetting.SettingDesc );
                        comment( width, commentColumn, temp );
                        bsettingFound = true;
                        break;
                    }
                }
                if( !bsettingFound ) {
                    temp = String.format("; %s = No Setting",configField.FieldName );
                    m_Stream.append( temp );
                    m_Stream.append( CRLF );
                }
            }
            m_Stream.append( CRLF );

        }

        temp = m_Stream.toString();

        return( temp );
    }

    //------------------------------------------------------------------------------
    private String mpasm30() {
        // Writes config directives for DSPIC30, DSPIC33 and PIC24 assembler. Words whose name
        // starts with "RESERVED" are left out entirely. Every other word gets a commented line
        // with its raw value, then one " config __NAME, " directive listing the matched options
        // joined by " & ".
        String temp = "";
        boolean bsettingFound = false;

        boolean first = true;
        boolean emittedConfig = false;

        generateASMInclude();

        for( ConfigWord configWord : m_DataConfigBits.m_Words ) {
            temp = configWord.ConfigWordName;
            if( temp.startsWith( "RESERVED" ) ) {
                continue;
            }

            long lAddress = configWord.address;
            long wordValue = ConfigReadWord( lAddress );

            temp = String.format( "; config __%s 0x%X ; ",configWord.ConfigWordName,wordValue );
            m_Stream.append( temp );
            m_Stream.append( CRLF );

            if( emittedConfig == false ) {
                temp = String.format( " config __%s, ",configWord.ConfigWordName );
                m_Stream.append( temp );
                first = true;
                emittedConfig = true;
            }
            temp = EMPTY_STR;

            for( ConfigField configField : configWord.m_Field ) {
                bsettingFound = false;

                for( ConfigSetting configFieldSetting : configField.m_Set ) {
                    long requiredMask = configFieldSetting.SettingReqd;
                    if( requiredMask == 0 ) requiredMask = configField.mask;
                    if( (wordValue & requiredMask) == configFieldSetting.SettingValue ) {
                        // The separator is written only once a setting has matched, and first is
                        // cleared at the same point, so options stay joined even when unmatched
                        // fields fall between them.
                        if( first == false ) {
                            temp = " & ";
                            m_Stream.append( temp );
                        }
                        first = false;
                        // DSPIC33 options are qualified with the field name, as FIELD_OPTION; the
                        // other two families use the bare option name.
                        if(m_Family == Family.DSPIC33) {
                            temp = String.format( "%s_%s",configField.FieldName,configFieldSetting.OptionName );
                        }
                        else {
                            temp = configFieldSetting.OptionName;
                        }
                        m_Stream.append( temp );
                        bsettingFound = true;
                        break;
                    }
                }
                if( !bsettingFound ) {
                    temp = String.format("; %s = No Setting",configField.FieldName );
                    m_Stream.append( temp );
                    m_Stream.append( CRLF );
                }
            }
            // end of fields
            m_Stream.append( CRLF );
            emittedConfig = false;
        }

        temp = m_Stream.toString();

        return( temp );
    }

    //------------------------------------------------------------------------------
    String c18()
    {
        int width = 0;
        int commentColumn = 32;
        boolean bsettingFound = false;

        String temp = EMPTY_STR;

        if( m_DeviceName.length() > 3 ) {
            String device = m_DeviceName.substring( 3 );
            String header = String.format( "#include <p%s.h>\r\n\r\n",device );
            m_Stream.append( header );
        }

        for( ConfigWord configWord : m_DataConfigBits.m_Words ) {
            temp = String.format( "// %s\r\n",configWord.ConfigWordName );
            m_Stream.append( temp );

            long lAddress = configWord.address;
            long wordValue = ConfigReadWord( lAddress );

            for( ConfigField configField : configWord.m_Field ) {
                for( ConfigSetting configFieldSetting : configField.m_Set ) {
                    temp = configFieldSetting.SettingDesc;
                    if( temp.compareToIgnoreCase("Reserved") == 0 ) {
                        continue;
                    }
                    else
                    if( temp.startsWith("RESERVED") ) {
                        continue;
                    }

                    bsettingFound = false;
                    long requiredMask = configFieldSetting.SettingReqd;
                    if( requiredMask == 0 ) requiredMask = configField.mask;
                    if( (wordValue & requiredMask) == configFieldSetting.SettingValue ) {
                        temp = String.format( "#pragma config %s = ",configField.FieldName );
                        temp += configFieldSetting.OptionName;
                        width = temp.length();
                        m_Stream.append( temp );

                        temp = String.format( "// %s (%s)",configField.FieldCategory,configFieldSetting.SettingDesc );
                        comment( width, commentColumn, temp );
                        bsettingFound = true;
                        break;
                    }
                }
                if( !bsettingFound ) {
                    temp = String.format("// %s = No Setting",configField.FieldName );
                    m_Stream.append( temp );
                    m_Stream.append( CRLF );
                }
            }
            m_Stream.append( CRLF );
        }

        temp = m_Stream.toString();

        return( temp );
    }

    //------------------------------------------------------------------------------
    String hitech( boolean bXC ) {
        // Writes one __CONFIG( ... ); statement per word, with each field as FIELD_OPTION joined
        // by " & ", after an xc.h or htc.h include chosen by bXC. copyToOutput calls it with false
        // for the HI_TECH kind and with true for the XC8 kind. Word names and descriptions are not
        // written, and each word's raw value serves only for matching.
        String lastComment = "";
        int width = 0;
        int commentColumn = 24;
        boolean bsettingFound = false;
        boolean first = true;
        boolean emittedConfig = false;

        String temp = EMPTY_STR;

        if( bXC ) {
            temp = "#include <xc.h>\r\n\r\n";
        }
        else {
           temp = "#include <htc.h>\r\n\r\n";
        }
        m_Stream.append( temp );

        for( ConfigWord configWord : m_DataConfigBits.m_Words ) {
            long lAddress = configWord.address;
            long wordValue = ConfigReadWord( lAddress );

            // The opener is written before the fields are examined, so a word without fields still
            // produces an empty "__CONFIG();" line.
            if( emittedConfig == false ) {
                temp = String.format( "__CONFIG(" );
                m_Stream.append( temp );
                first = true;
                emittedConfig = true;
            }

            for( ConfigField configField : configWord.m_Field ) {
                if( first == false ) {
                    temp = " & ";
                    width = temp.length();
                    m_Stream.append( temp );
                }
                first = false;

                temp = String.format( "%s_",configField.FieldName );
                for( ConfigSetting configFieldSetting : configField.m_Set ) {
                    bsettingFound = false;
                    long requiredMask = configFieldSetting.SettingReqd;
                    if( requiredMask == 0 ) requiredMask = configField.mask;
                    if( (wordValue & requiredMask) == configFieldSetting.SettingValue ) {
                        temp += configFieldSetting.OptionName;
                        m_Stream.append( temp );
                        lastComment = String.format( "// %s (%s)",configField.FieldCategory,configFieldSetting.SettingDesc );
                        bsettingFound = true;
                        break;
                    }
                }
                if( !bsettingFound ) {
                    temp = String.format("// %s = No Setting",configField.FieldName );
                    m_Stream.append( temp );
                    m_Stream.append( CRLF );
                }
            }
            m_Stream.append( ");" );
            m_Stream.append( CRLF );
            emittedConfig = false;
        }

        temp = m_Stream.toString();

        return( temp );
    }

    //------------------------------------------------------------------------------
    String hitech_18( boolean bXC ) {
        // Writes numbered __CONFIG(n, ...) statements for PIC18 devices. copyToOutput calls it
        // with false, so only htc.h is included there; true would add xc.h and the
        // HeaderIncludeWarning lines.
        String lastComment = "";
        int width = 0;
        int commentColumn = 24;
        boolean bsettingFound = false;
        boolean first = true;
        boolean emittedConfig = false;

        String temp = EMPTY_STR;

        if( bXC ) {
            temp = "#include <xc.h>\r\n\r\n";
            m_Stream.append( temp );
            temp = HeaderIncludeWarning();
        }
        else {
           temp = "#include <htc.h>\r\n\r\n";
        }
        m_Stream.append( temp );

        // ConfigWordIndex counts every word, including words without fields, so the number follows
        // the word's position: the third word in the list writes __CONFIG(3, ...).
        int ConfigWordIndex = 0;
        for( ConfigWord configWord : m_DataConfigBits.m_Words ) {

            ConfigWordIndex++;
            long lAddress = configWord.address;
            long wordValue = ConfigReadWord( lAddress );

            for( ConfigField configField : configWord.m_Field ) {
                if( emittedConfig == false ) {
                    temp = String.format( "//#pragma config %s = 0x%X\r\n",configWord.ConfigWordName,wordValue );
                    m_Stream.append( temp );
                    temp = String.format( "__CONFIG(%d, ",ConfigWordIndex );
                    m_Stream.append( temp );
                    first = true;
                    emittedConfig = true;
                }

                if( first == false ) {
                    temp = " & ";
                    width = temp.length();
                    m_Stream.append( temp );
                }
                first = false;

                temp = String.format( "%s_",configField.FieldName );
                for( ConfigSetting configFieldSetting : configField.m_Set ) {
                    String tempSD = configFieldSetting.SettingDesc;
                    if( tempSD.compareToIgnoreCase("Reserved") == 0 ) {
                        continue;
                    }
                    else
                    if( tempSD.startsWith("RESERVED") ) {
                        continue;
                    }

                    bsettingFound = false;
                    long requiredMask = configFieldSetting.SettingReqd;
                    if( requiredMask == 0 ) requiredMask = configField.mask;
                    if( (wordValue & requiredMask) == configFieldSetting.SettingValue ) {
                        temp += configFieldSetting.OptionName;
                        m_Stream.append( temp );
                        lastComment = String.format( "// %s (%s)",configField.FieldCategory,configFieldSetting.SettingDesc );
                        bsettingFound = true;
                        break;
                    }
                }
                if( !bsettingFound ) {
                    temp = String.format("// %s = No Setting",configField.FieldName );
                    m_Stream.append( temp );
                    m_Stream.append( CRLF );
                }
            }
            if( emittedConfig ) {
                m_Stream.append( ");" );
                m_Stream.append( CRLF );
            }
            emittedConfig = false;
        }

        temp = m_Stream.toString();

        return( temp );
    }

    //------------------------------------------------------------------------------
    String pic16Header ()
    {
        // Picks the 16-bit C include from family and subfamily. PIC24 with the F or F_EDS
        // subfamily gets p24Fxxxx.h, and with H gets p24Hxxxx.h. DSPIC33 gets p33Exxxx.h for the
        // LIGHT subfamily and p33Fxxxx.h otherwise, and DSPIC30 gets p30Fxxxx.h. Any other case
        // keeps the p24Exxxx.h default. Two line breaks are appended to whichever is chosen.
        String temp;

        temp = "#include <p24Exxxx.h>\r\n";

        if ( m_Family == FamilyDefinitions.Family.PIC24 )
        {
            if (m_SubFamily == FamilyDefinitions.SubFamily.PIC24F_EDS)
            {
                temp = "#include <p24Fxxxx.h>";
            }
            else if (m_SubFamily == FamilyDefinitions.SubFamily.PIC24H)
            {
                temp = "#include <p24Hxxxx.h>";
            }
            else if (m_SubFamily == FamilyDefinitions.SubFamily.PIC24F)
            {
                temp = "#include <p24Fxxxx.h>";
            }
        }
        else if ( m_Family == FamilyDefinitions.Family.DSPIC33)
        {
            if (m_SubFamily == FamilyDefinitions.SubFamily.DSPIC33LIGHT)
            {
                temp = "#include <p33Exxxx.h>";
            }
            else
            {
                temp = "#include <p33Fxxxx.h>";
            }

        }
        else if (m_Family == FamilyDefinitions.Family.DSPIC30 )
        {
           temp = "#include <p30Fxxxx.h>";
        }

        temp +=  CRLF + CRLF;

        return temp;
    }

    //------------------------------------------------------------------------------
    String c30()
    {
        // For each word not named "Reserved", writes a live int initializer placed at the word's
        // address with its raw value. It then writes a commented-out macro form that lists the
        // matched option of each field on its own line, with the description padded to column 25.
        String lastComment = "";
        int width = 0;
        int commentColumn = 25;
        boolean bsettingFound = false;

        String temp = EMPTY_STR;

        int ConfigWordIndex = 0;

        temp = pic16Header ();

        m_Stream.append( temp );

        for( ConfigWord configWord : m_DataConfigBits.m_Words ) {
            temp = configWord.ConfigWordName;
            if( temp.compareToIgnoreCase("Reserved") == 0 ) {
                continue;
            }
            else
            if( temp.startsWith("RESERVED") ) {
                continue;
            }

            long lAddress = configWord.address;
            long wordValue = ConfigReadWord( lAddress );

            // config word emitted as an int placed at its program memory address
            temp = String.format( " int %s __attribute__((space(prog), address(0x%X))) = 0x%X ;",configWord.ConfigWordName,configWord.address,wordValue);
            m_Stream.append( temp );
            m_Stream.append( CRLF );
            // The macro form opens with "//_NAME(" and closes with "//);", so the whole block
            // stays a comment in the generated source.
            m_Stream.append( "//" );
            temp = String.format( "_%s(\r\n", configWord.ConfigWordName );
            m_Stream.append( temp );

            boolean first = true;
            // Each field's text is held in temp and written only when the next field begins, with
            // " &" added, so every field line but the last ends with the separator. After the loop
            // the last one is written bare. lastComment lags one field in the same way, so each
            // line gets its own field's description.
            for( ConfigField configField : configWord.m_Field ) {
                if( first == false ) {
                    temp += " &";
                    width = temp.length();
                    m_Stream.append( temp );

                    comment( width, commentColumn, lastComment );
                }
                first = false;

                // PIC24 and DSPIC33 lines read //    FIELD_OPTION, while DSPIC30 lines read //
                // OPTION with no field name.
                if (m_Family != Family.DSPIC30 )  // PIC24,,dsPIC33
                {
                    m_Stream.append( "//" );
                    temp = String.format( "    %s_",configField.FieldName );
                }

                for( ConfigSetting configFieldSetting : configField.m_Set ) {
                    bsettingFound = false;

                    long requiredMask = configFieldSetting.SettingReqd;
                    if( requiredMask == 0 ) requiredMask = configField.mask;
                    if( (wordValue & requiredMask) == configFieldSetting.SettingValue ) {
                        if (m_Family != Family.DSPIC30 )  // PIC24,,dsPIC33
                        {
                            temp += configFieldSetting.OptionName;
                        }
                        else
                        {
                            temp = String.format("//    %s",configFieldSetting.OptionName);
                        }

                        lastComment = String.format( "// %s (%s)",configField.FieldCategory,configFieldSetting.SettingDesc );
                        bsettingFound = true;
                        break;
                    }
                }
                if( !bsettingFound ) {
                    temp = String.format("// %s = No Setting",configField.FieldName );
                    m_Stream.append( temp );
                    m_Stream.append( CRLF );
                }
            }
            // Writes the held last field and its description, then closes the macro.
            width = temp.length();
            m_Stream.append( temp );

            comment( width, commentColumn, lastComment );
            m_Stream.append( "//" );
            m_Stream.append( ");" );
            m_Stream.append( CRLF );
        }

        temp = m_Stream.toString();

        return( temp );
    }

    //------------------------------------------------------------------------------
    String xc818()     {
        int width = 0;
        int commentColumn = 32;
        boolean bsettingFound = false;

        String temp = "#include <xc.h>\r\n\r\n";
        m_Stream.append( temp );

        temp = HeaderIncludeWarning();
        m_Stream.append(temp);

        for( ConfigWord configWord : m_DataConfigBits.m_Words ) {
            temp = String.format( "// %s\r\n",configWord.ConfigWordName );
            m_Stream.append( temp );

            long lAddress = configWord.address;
            long wordValue = ConfigReadWord( lAddress );

            for( ConfigField configField : configWord.m_Field ) {
                for( ConfigSetting configFieldSetting : configField.m_Set ) {
                    String tempSD = configFieldSetting.SettingDesc;
                    if( tempSD.compareToIgnoreCase("Reserved") == 0 ) {
                        continue;
                    }
                    else
                    if( tempSD.startsWith("RESERVED") ) {
                        continue;
                    }

                    bsettingFound = false;
                    long requiredMask = configFieldSetting.SettingReqd;
                    if( requiredMask == 0 ) requiredMask = configField.mask;
                    if( (wordValue & requiredMask) == configFieldSetting.SettingValue ) {
                        temp = String.format( "#pragma config %s = ",configField.FieldName );
                        temp += configFieldSetting.OptionName;
                        width = temp.length();
                        m_Stream.append( temp );

                        temp = String.format( "// %s (%s)",configField.FieldCategory,configFieldSetting.SettingDesc );
                        comment( width, commentColumn, temp );
                        bsettingFound = true;
                        break;
                    }
                }
                if( !bsettingFound ) {
                    temp = String.format("// %s = No Setting",configField.FieldName );
                    m_Stream.append( temp );
                    m_Stream.append( CRLF );
                }
            }
            m_Stream.append( CRLF );
        }

        temp = m_Stream.toString();

        return( temp );
    }

    //------------------------------------------------------------------------------
    String xc16()     {
        int width = 0;
        int commentColumn = 40;

        boolean bNullSettings;
        
        String commentSettingDesc = EMPTY_STR;

        String temp = "#include <xc.h>\r\n\r\n";
        m_Stream.append( temp );

        for( ConfigWord configWord : m_DataConfigBits.m_Words ) {
            // bNullSettings starts true for each word and turns false as soon as any setting of
            // that word is visited. It decides between the raw-value fallback and the No Setting
            // line below.
            bNullSettings = true;
            commentSettingDesc = EMPTY_STR;
            temp = configWord.ConfigWordName;
            if( temp.compareToIgnoreCase("Reserved") == 0 ) {
                continue;
            }
            else
            if( temp.startsWith("RESERVED") ) {
                continue;
            }
            else
            if( false != configWord.bHidden ) {
                // Of all the generators, only this one checks bHidden; the others print hidden
                // words.
                continue;
            }

            temp = String.format( "// %s\r\n",configWord.ConfigWordName );
            m_Stream.append( temp );

            long lAddress = configWord.address;
            long wordValue = ConfigReadWord( lAddress );

            for( ConfigField configField : configWord.m_Field ) {
                boolean bsettingFound = false;

                for( ConfigSetting configFieldSetting : configField.m_Set ) {
                    bNullSettings = false;
                    long requiredMask = configFieldSetting.SettingReqd;
                    if( requiredMask == 0 ) requiredMask = configField.mask;
                    if( configField.bValueRange != false ) {
                        temp = String.format( "#pragma config %s = 0x%X",configField.FieldName,configFieldSetting.SettingValue );
                        commentSettingDesc = configFieldSetting.SettingDesc;
                        bsettingFound = true;
                        break;
                    }
                    if( (wordValue & requiredMask) == configFieldSetting.SettingValue ) {
                        temp = String.format( "#pragma config %s = ",configField.FieldName );
                        temp += configFieldSetting.OptionName;
                        commentSettingDesc = configFieldSetting.SettingDesc;
                        bsettingFound = true;
                        break;
                    }
                }
                if( !bsettingFound ) {
                    if( bNullSettings != false ) {
                        temp= String.format("//#pragma config %s = 0x%X", configField.FieldName,wordValue & configField.mask );
                        width = temp.length();
                        m_Stream.append( temp );

                        if( false != m_bAddComments ) {
                            temp = String.format( "// %s",configField.FieldCategory );
                            comment( width, commentColumn, temp );
                        }
                    }
                    else {
                        temp = String.format("// %s = No Setting",configField.FieldName );
                        m_Stream.append( temp );
                        m_Stream.append( CRLF );
                    }
                }
                else {
                    width = temp.length();
                    m_Stream.append( temp );

                    if( false != m_bAddComments ) {
                        temp = String.format( "// %s (%s)",configField.FieldCategory,commentSettingDesc );
                        comment( width, commentColumn, temp );
                    }
                }
            }
            m_Stream.append( CRLF );
        }

        temp = m_Stream.toString();

        return( temp );
    }

    //------------------------------------------------------------------------------
    String c32()     {
        int width = 0;
        int commentColumn = 40;
        boolean bsettingFound = false;
        String temp = "#include <p32xxxx.h>\r\n\r\n";
        m_Stream.append( temp );

        for( ConfigWord configWord : m_DataConfigBits.m_Words ) {
            temp = String.format( "// %s\r\n",configWord.ConfigWordName );
            m_Stream.append( temp );

            long lAddress = configWord.address;
            long wordValue = ConfigReadWord( lAddress );

            for( ConfigField configField : configWord.m_Field ) {
                for( ConfigSetting configFieldSetting : configField.m_Set ) {
                    bsettingFound = false;
                    long requiredMask = configFieldSetting.SettingReqd;
                    if( requiredMask == 0 ) requiredMask = configField.mask;
                    if( (wordValue & requiredMask) == configFieldSetting.SettingValue ) {
                        temp = String.format( "#pragma config %s = ",configField.FieldName );
                        temp += configFieldSetting.OptionName;
                        width = temp.length();
                        m_Stream.append( temp );

                        if( false != m_bAddComments ) {
                            temp = String.format( "// %s (%s)",configField.FieldCategory,configFieldSetting.SettingDesc );
                            comment( width, commentColumn, temp );
                        }
                        bsettingFound = true;
                        break;
                    }
                }
                if( !bsettingFound ) {
                    temp = String.format("// %s = No Setting",configField.FieldName );
                    m_Stream.append( temp );
                    m_Stream.append( CRLF );
                }
            }
            m_Stream.append( CRLF );
        }

        temp = m_Stream.toString();

        return( temp );
    }

    //------------------------------------------------------------------------------
    String xc32()     {
        int width = 0;
        int commentColumn = 40;

        boolean bsettingFound = false;
        String strRegisterPrefix = EMPTY_STR;

        String temp = "#include <xc.h>\r\n\r\n";
        m_Stream.append( temp );
        boolean bPIC32MZ_FILTER = false;
        if ( m_Model instanceof TModelConfigBits && m_SubFamily == SubFamily.PIC32MZ ) {
            strRegisterPrefix = m_Model.getRegisterPrefix ();

            if( strRegisterPrefix.compareTo("ACTIVE") != 0 ) {
                // Require filtering if( register_prefix !=ACTIVE)
                bPIC32MZ_FILTER = true;
            }
            if( strRegisterPrefix.compareToIgnoreCase("ADEV") == 0 ) {
                // change ADEV to alt
                strRegisterPrefix = "alt";
            }
            strRegisterPrefix = strRegisterPrefix.toLowerCase();
        }

        for( ConfigWord configWord : m_DataConfigBits.m_Words ) {
            // Words with no fields write nothing, not even their name comment.
            if( configWord.m_Field.size() > 0 ) {
                temp = String.format( "// %s\r\n",configWord.ConfigWordName );
                m_Stream.append( temp );

                long lAddress = configWord.address;
                long wordValue = ConfigReadWord( lAddress );

                for( ConfigField configField : configWord.m_Field ) {
                    for( ConfigSetting configFieldSetting : configField.m_Set ) {
                        bsettingFound = false;
                        long requiredMask = configFieldSetting.SettingReqd;
                        if( requiredMask == 0 ) requiredMask = configField.mask;
                        if( (wordValue & requiredMask) == configFieldSetting.SettingValue ) {
                            if( true == bPIC32MZ_FILTER ) {
                                temp = String.format( "#pragma config_%s %s = ",strRegisterPrefix,configField.FieldName );
                            }
                            else {
                                temp = String.format( "#pragma config %s = ",configField.FieldName );
                            }
                            temp += configFieldSetting.OptionName;
                            width = temp.length();
                            m_Stream.append( temp );

                            if( false != m_bAddComments ) {
                                temp = String.format( "// %s (%s)",configField.FieldCategory,configFieldSetting.SettingDesc );
                                comment( width, commentColumn, temp );
                            }
                            bsettingFound = true;
                            break;
                        }
                    }
                    if( !bsettingFound ) {
                        temp = String.format( "// %s = No Setting",configField.FieldName );
                        m_Stream.append( temp );
                        m_Stream.append( CRLF );
                    }
                }
                m_Stream.append( CRLF );
            }
        }

        temp = m_Stream.toString();

        return( temp );
    }


    //------------------------------------------------------------------------------
    void comment( int width, int commentColumn, String newComment )     {
        // Pads m_Stream with spaces from width up to commentColumn, then appends the comment and a
        // line break. Width 30 and column 40 give 10 spaces; a width at or past the column adds
        // none, so the comment follows the text directly.
        int pad = commentColumn - width;
        while( pad > 0 ) {
            pad--;
            m_Stream.append( " " );
        }
        m_Stream.append( newComment );
        m_Stream.append( CRLF );
    }

    //------------------------------------------------------------------------------
    // PIC BASIC config block, wrapped in #CONFIG ... #ENDCONFIG
    private String PIC_BasicPRO()
    {
        // Output shape depends on family. PIC18 gets one CONFIG FIELD = OPTION line per matched
        // field; every other family gets one __config NAME, line per word with FIELD_OPTION items
        // joined by " & ". Unmatched fields write a comment line using the ' marker.
        String temp = "";
        int commentColumn = 32;
        boolean bsettingFound = false;

        boolean bPIC18 = false;

        if( m_Family == Family.PIC18 ) {
            bPIC18 = true;
        }

        temp = String.format( "#CONFIG\r\n" );
        m_Stream.append( temp );

        for( ConfigWord configWord : m_DataConfigBits.m_Words ) {

            if( !bPIC18 ) {
                temp = String.format( "__config %s, ",configWord.ConfigWordName );
                m_Stream.append( temp );
            }

            long lAddress = configWord.address;
            long wordValue = ConfigReadWord( lAddress );

            int FieldCount = 0;
            for( ConfigField configField : configWord.m_Field ) {
                for( ConfigSetting configFieldSetting : configField.m_Set ) {
                    bsettingFound = false;
                    long requiredMask = configFieldSetting.SettingReqd;
                    if( requiredMask == 0 ) requiredMask = configField.mask;
                    if( ( wordValue & requiredMask ) == configFieldSetting.SettingValue ) {
                        if( true == bPIC18 ) {
                            // CONFIG PWRT = ON
                            temp = String.format( "CONFIG %s = %s\r\n",configField.FieldName,configFieldSetting.OptionName );
                        }
                        else {
                            // FieldCount counts matches in this word only, so the separator never
                            // leads the list.
                            if( FieldCount > 0 ) {
                                m_Stream.append( " & " );
                            }
                            temp = String.format( "%s_%s",configField.FieldName,configFieldSetting.OptionName );
                            FieldCount++;
                        }
                        m_Stream.append( temp );
                        bsettingFound = true;
                        break;
                    }
                }
                if( !bsettingFound ) {
                    temp = String.format("' %s = No Setting",configField.FieldName );
                    m_Stream.append( temp );
                    m_Stream.append( CRLF );
                }
            }
            if( !bPIC18 ) {
                m_Stream.append( CRLF );
            }
        }

        // The block is closed even when there are no words, giving just the #CONFIG and #ENDCONFIG
        // lines.
        temp = String.format( "#ENDCONFIG\r\n" );
        m_Stream.append( temp );

        temp = m_Stream.toString();

        return( temp );
    }

    //------------------------------------------------------------------------------
    // CCS: one "#pragma fuses index=value" line per config word
    private String CCS( )
    {
        String temp = "";
        int commentColumn = 32;
        int ConfigWordIndex = 0;
        boolean bsettingFound = false;

        for( ConfigWord configWord : m_DataConfigBits.m_Words ) {
            ConfigWordIndex++;

            temp = String.format( "// %s\r\n", configWord.ConfigWordName );
            m_Stream.append( temp );

            long lAddress = configWord.address;
            long wordValue = ConfigReadWord( lAddress );

            temp = String.format( "#pragma fuses %d=0x%X",ConfigWordIndex,wordValue );
            m_Stream.append( temp );
            m_Stream.append( CRLF );
        }

        temp = m_Stream.toString();
        return( temp );
    }

    //------------------------------------------------------------------------------
    private String SDCC()     {
        // Each word becomes one line that starts with the word name twice and lists the matched
        // FIELD_OPTION items joined by " & ". FieldCount resets for each word, so the separator
        // only goes between matches. No include line is written.
        String temp = "";
        int commentColumn = 32;

        boolean bsettingFound = false;

        for( ConfigWord configWord : m_DataConfigBits.m_Words ) {

            // e.g. code char at __CONFIG1 CONFIG1 = WDTEN_OFF & CPD_ON
            temp = String.format( "code char at __%s %s = ",configWord.ConfigWordName,configWord.ConfigWordName );
            m_Stream.append( temp );

            long lAddress = configWord.address;
            long wordValue = ConfigReadWord( lAddress );

            int FieldCount = 0;
            for( ConfigField configField : configWord.m_Field ) {
                for( ConfigSetting configFieldSetting : configField.m_Set ) {
                    bsettingFound = false;

                    long requiredMask = configFieldSetting.SettingReqd;
                    if( requiredMask == 0 ) requiredMask = configField.mask;
                    if( (wordValue & requiredMask) == configFieldSetting.SettingValue ) {
                        if( FieldCount > 0 ) {
                            m_Stream.append( " & " );
                        }
                        temp = String.format( "%s_%s",configField.FieldName,configFieldSetting.OptionName );
                        m_Stream.append( temp );
                        FieldCount++;
                        bsettingFound = true;
                        break;
                    }
                }
                if( !bsettingFound ) {
                    temp = String.format("// %s = No Setting",configField.FieldName );
                    m_Stream.append( temp );
                    m_Stream.append( CRLF );
                }
            }
            m_Stream.append( CRLF );
        }

        temp = m_Stream.toString();

        return( temp );
    }

}
