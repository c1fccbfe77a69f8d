package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import com.microchip.crownking.Pair;
import com.microchip.mplab.logger.MPLABLogger;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides methods to handle the creation of HI-TECH driver arguments
 * from default settings and a map of settings as well as the inverse, to make a 
 * map from a string of HI-TECH options.
 */
public class HITECHConverter {
	
	/*
	 * Enums for Boolean options
	 */
	
    /** Interface for these Boolean options. */
    public interface GenericOption {}
	
    /**
     * This class contains all Boolean options within MPLAB X that do not map
     * one-to-one with the HI-TECH options. The options emitted by the enum are
     * appended to the HI-TECH driver option with arguments.
     */
    public enum SpecialOptions implements GenericOption {
        NONE("", 0), CODEOFFSET("", 1), CP("", 2), DOUBLE("", 3), FLOAT("", 4), EMI("", 5),
        ERRATA("", 6), CHECKSUM("", 7), PRINTF_LW("", 8), OCG("", 9), LITE_MODE("", 10),
        DEMO_MODE("", 11), OSCCAL("", 12), OSCVAL("", 13), RESETBITS("", 14), DOWNLOAD("", 15),
        RAMTEST("", 16), CALLGRAPH("", 17), DEBUG_OPTIM("", 18), SPEED_OPTIM("", 19),
        DOUBLE_FAST32("", 20), FLOAT_FAST32("", 21), STACK("", 22),
        STACK_EMPTY("", 23), HEAP("", 24), STACK_WARN("", 25), STACK_AVOID("", 26),
        OUTPUT_ELF("", 27), ASMFILE_OPTIM("", 28), MODEL_SMALL("", 29), MODEL_LARGE("", 30),
        AUTO_DEBUGGER("", 31), NONE_DEBUGGER("", 32), DEBUG_ICD2("", 33), DEBUG_ICD3("", 34),
        DEBUG_REALICE("", 35), DEBUG_STARTERKIT("", 36), DEBUG_HTJTAG("", 37), 
        DEBUG_PICKIT2("", 38), DEBUG_PICKIT3("", 39), CHAR_SIGNED("", 40), CP0("", 41), GPR("", 42),
        NMI_HANDLER("", 43), SOFT_HANDLER("", 44), IVT("", 45), NMI("", 46), SOFT_RESET("", 47),
        REALICE_ARGS("", 48), PICCLITE("", 49), SPACE_OPTIM("space", 50), ALL_OPTIM("--opt", 51),
        ISA("", 52), MIPS32R2("mips32r2", 53), MIPS16E("mips16e", 54), ENDISA("", 55),
        STACKSIZE("", 56), HEAPSIZE("", 57), VEC_RESET("", 58), VEC_FUNC("", 59),
        SUM_PSECT("", 60), SUM_CLASS("", 61), SUM_MEM("", 62), SUM_HEX("", 63), HTML("", 64),
        CONFIG("", 65), CLIB("", 66), PLIB("", 67), VERIF_CHECKSUM("", 68), PERFORM("", 69),
        FREQUENCY("", 70), OUTPUT_INHX032("", 71), STRICTCALLS("", 72), INTERRUPTS("", 73),
        INTERRUPTS_NBVECT("", 74), INTERRUPTS_SINGLE("single", 1),
        INTERRUPTS_MULTI("multi", 2), INTERRUPTS_GENEX("genex", 3),
        INTERRUPTS_END_NBVECT("", 78), INTERRUPTS_VECTABLE("", 79),
        INTERRUPTS_PFM("pfm", 1), INTERRUPTS_BOOT("boot", 2),
        INTERRUPTS_END_VECTABLE("", 82), INTERRUPTS_VECTYPE("", 83),
        INTERRUPTS_RAM("ram", 1), INTERRUPTS_ROM("rom", 2),
        INTERRUPTS_END_VECTYPE("", 86), ADDR_QUAL("", 87), BANK0_QUAL("", 88),
        BANK1_QUAL("", 89), BANK2_QUAL("", 90), BANK3_QUAL("", 91), EEPROM_QUAL("", 92),
        MODE("", 93), MODE_PRO("pro", 94), MODE_STANDARD("std", 95), MODE_LITE("lite", 96);

        private final String emission;
        private final int value;

        SpecialOptions(String emission, int value) {
            this.emission = emission;
            this.value = value;
        }

        public String emit() {
            return emission;
        }

        public int value() {
            return value;
        }
    }
	
    /**
     * This enumeration contains sub-options for options already in {@code HTOption}.
     *
     * This class stores the values that the user can choose from in their project 
     * properties under a certain option.
     *
     * The emission is the value that the user can select for their chosen option in 
     * their project properties.
     */
    public enum HTSubOptionParameters {

        /** The user is choosing the stack or heap option of type MIN. */
        MIN(1, "min"),
        /** The user is choosing the stack or heap option of type MAX. */
        MAX(2, "max");

        /** A unique numerical ID representing the full option. */
        private final int value;
        
        /** Argument to emit on the command line. */
        private final String argument;

        HTSubOptionParameters(int value, String argument) {
            this.value = value;
            this.argument = argument;
        }

        public int value() {
            return value;
        }

        public String argument() {
            return argument;
        }

        public enum HTSubOption {

            /** The sub-option for the stack. OPTIONS: min or max. */
            STACKSIZE_OPT(HTSubOptionParameters.MIN, HTSubOptionParameters.MAX),
            /** The sub-option for the heap. OPTIONS: min or max. */
            HEAPSIZE_OPT(HTSubOptionParameters.MIN, HTSubOptionParameters.MAX);

            /** The set of possible sub-options for each option */
            private final List<HTSubOptionParameters> subOptions;

            HTSubOption(HTSubOptionParameters... so) {
                this.subOptions = Arrays.asList(so);
            }

            public List<Pair<Integer, String>> subOptions() {
                List<Pair<Integer, String>> returnValue = new ArrayList<>();
                for (HTSubOptionParameters p : subOptions) {
                    returnValue.add(new Pair<>(p.value(), p.argument()));
                }
                return returnValue;
            }
        }
    }
	
	/**
	 * This class contains all pure integer and string-valued options originating
	 * in the HI-TECH driver.
	 */	
    public enum HTOption implements GenericOption {
    
        /** Dummy HTOption for unmatched option. NO CMDLINE BEHAVIORS! */
        NOMATCH(0),
        STACKSIZE(184), ISA(185, "--isa"), TRACE_TYPE(186), IVT(187, "--ivt"),
        CP0(188, "cp0"), GPR(189, "gpr"), NMI(190, "nmi"),
        SOFT_RESET(191, "soft"), WARN_STACK(192, "stackwarn"),
        AVOID_STACK(193, "stackcall"), SPEED_OPT(194, "speed"),
        DEBUG_OPT(195, "debug"), CALLGRAPH(196, "--callgraph"),
        IDLEN_SPIN(197), IDLENGTH(198, "-N"), FILESPECIFIC(199),
        COMPILERLIST(201), MOVEUP(202), MOVEDOWN(203),
        AUTOSELECTION(204), INFO(205), BESTINFO(206),  ADD_DEFINE(207), 
        NEWDEFINE(208), DEFINES(209, "D"), REMOVE_DEFINE(210), ADD_UNDEF(211), 
        NEWUNDEF(212), UNDEFS(213, "U"), REMOVE_UNDEF(214), PREPROCESS_ASM(215, "-P"), 
        WARN_SPIN(217), GLOB_SPIN(218), WARNLEVEL(219, "--warn"), 
        GLOB_LEVEL(220), GLOB_OPT(221), ASM_OPT(222, "asm"), 
        VERBOSE(223, "-v"), CURRENTBOX(224), ADD_LINKOPT(225),
        NEWLINKOPT(226), LINKOPTS(227), REMOVE_LINKOPT(228),
        MEMORY_MODEL(229, "-B"), POINTER_SIZE(231, "--cp"),
        DOUBLE_SIZE(232, "--double"), CODEOFFSET(233, "--codeoffset"),
        SIGNED_CHAR(235), CLEAR_BSS(236, "clear"),
        INIT_STACK(238, "stack"), INIT_DATA(239, "init"), KEEP(240, "keep"),
        EMI(241, "--emi"), FILL(242, "--fill"), CHECKSUM(243, "--checksum"),
        ERRATA(244, "--errata"), PRINTF(245),
        OSCVAL(245, "+oscval"), RAMRANGES(246, "--ram"), ROMRANGES(247, "--rom"),
        OSCCAL(248, "osccal"), RESETBITS(249, "resetbits"), DOWNLOAD(250, "download"),
        RAMTEST(251, "ramtest"), CHIPLIST(252), PLUGINVER(253),
        DEBUGGER(254), VEC_RESET(255, "vec_reset"), VEC_FUNC(256, "vec_func"),
        STACKSIZE_OPT(257), HEAPSIZE_OPT(258), HEAPSIZE(259), INIT_HEAP(260, "heap"), 
        ASMLIST(261), SUM_PSECT(262, "psect"), STRICTCALLS(263, "--strictcalls"),
        SUM_CLASS(265, "class"), SUM_MEM(266, "mem"), SUM_HEX(267, "hex"), 
        HTML(268, "--html"), OUTPUT_INHX032(269, "inhx032"), CONFIG(270, "config"),
        CLIB(271, "clib"), PLIB(272, "plib"), INTERRUPT_NONE(273, "none"),
        INTERRUPT_NBVEC(275), INTERRUPT_LOCTABLE(276), INTERRUPT_VECTYPE(277),
        PERFORM(278, "perform"), FREQUENCY(279), VERIF_CHECKSUM(280, "checksum"),
        TRY_PRO(281), MOVETOP(282), DISPLAY_COMPILER(283), ADDR_QUAL(286, "--addrqual"),
        MODE(287, "--mode"), BANK0_QUAL(289, "bank0"), BANK1_QUAL(290, "bank1"), 
        BANK2_QUAL(291, "bank2"), BANK3_QUAL(292, "bank3"), EEPROM_QUAL(293, "eeprom"),
        FLOAT_SIZE(294, "--float"), CCI_SYNTAX(295, "--cci");
    
        private final int id;
        private final String argument;
        private final List<HTSubOptionParameters.HTSubOption> subOpts;

        HTOption(int id) {
            this(id, "", new HTSubOptionParameters.HTSubOption[]{});
        }

        HTOption(int id, String argument) {
            this(id, argument, new HTSubOptionParameters.HTSubOption[]{});
        }

        HTOption(int id, String argument, HTSubOptionParameters.HTSubOption... s1) {
            this.id = id;
            this.argument = argument;
            this.subOpts = Arrays.asList(s1);
        }
        
        public int id(){
            return id;
        }

        public String emit(){
            return argument;
        }
    
        public List<HTSubOptionParameters.HTSubOption> subOpts(){
            return subOpts;
        }
    }

    private HITECHConverter() {
    }    

    
    /**
     * When given a numerical code return the corresponding {@code HTOption}. Search in the lookup
     * table of {@code optionLookup}.
     *
     * @param id the integer representing the {@code HTOption}
     * @return the matching {@code HTOption} or {@code null} if not found
     */
    protected static HTOption getOptionById(int id) {

        // The lookup table is built on first use from every HTOption constant. When two constants
        // share an id, the first one declared wins: PRINTF and OSCVAL both use 245, so id 245
        // resolves to PRINTF.
        if (optionLookup == null) {
            optionLookup = new HashMap<>();
            for (HTOption o : HTOption.values()) {
                optionLookup.putIfAbsent(o.id(), o);
            }
        }

        // Returns null for an id that no constant declares. Callers have to check the result
        // before putting it into an EnumMap, which rejects null keys.
        return optionLookup.get(id);
    }    
    
    
    protected static Map<Integer, HTOption> optionLookup = null;

    public static boolean isNumeric(String s) {
        // An empty string is rejected here because a parse that consumes nothing would otherwise
        // leave the index at 0, matching the length.
        if (s.length() == 0) {
            return false;
        }
        // This uses the default-locale number format, so grouping separators and decimals also
        // count as numeric. For example, "1.5" passes this check, but a later Integer.valueOf on
        // it throws NumberFormatException.
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(s, pos);
        // The value is numeric only when the parser consumed every character. For "12ab" the index
        // stops at 2, not 4, so the method returns false.
        if (s.length() == pos.getIndex() && pos.getIndex() > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Builds the HI-TECH driver argument list. Nothing is emitted unless cmdline is non-empty, so
     * an empty cmdline returns an empty list even when htArgs holds settings. The order of the
     * additions is the order of the arguments on the command line.
     */
    public static List<String> buildArgs(Map<HTOption, String> cmdline, Map<HTOption, String> htArgs) {
        List<String> buildArguments = new ArrayList<>();
        String arg;
        StringBuilder buffer = new StringBuilder(256);
                
        // Combine all runtime options
        if (!cmdline.isEmpty()) {

            // All runtime sub-options are joined into this one argument. Each one adds ",+name" or
            // ",-name", for example "--runtime=default,+clear,-init".
            buffer.append("--runtime=default");

            // Add subopts
            addSubOpt(cmdline, HTOption.CLEAR_BSS, SpecialOptions.NONE, buffer, HTOption.CLEAR_BSS.emit());
            addSubOpt(cmdline, HTOption.INIT_DATA, SpecialOptions.NONE, buffer, HTOption.INIT_DATA.emit());
            addSubOpt(cmdline, HTOption.KEEP, SpecialOptions.NONE, buffer, HTOption.KEEP.emit());
      

            // Handle oscval
            arg = decode(cmdline.get(HTOption.OSCVAL));
            if (arg != null && !arg.isEmpty()) {
                buffer.append(",").append(HTOption.OSCVAL.emit()).append(":").append(arg);
            }
            addSubOpt(cmdline, HTOption.DOWNLOAD, SpecialOptions.DOWNLOAD, buffer, HTOption.DOWNLOAD.emit());
            addSubOpt(cmdline, HTOption.RAMTEST, SpecialOptions.RAMTEST, buffer, HTOption.RAMTEST.emit());
            addSubOpt(cmdline, HTOption.RESETBITS, SpecialOptions.RESETBITS, buffer, HTOption.RESETBITS.emit());
            addSubOpt(cmdline, HTOption.INIT_STACK, SpecialOptions.STACK, buffer, HTOption.INIT_STACK.emit());

            // If stack specified, specify value
            if (testBool(cmdline, HTOption.INIT_STACK)) {
                arg = decode(cmdline.get(HTOption.STACKSIZE));
                if (arg != null && !arg.isEmpty()) {
                    buffer.append(":");
                    // Add options for stacksize_opt (min or max)
                    int val = Integer.valueOf(cmdline.get(HTOption.STACKSIZE_OPT));
                    if (val == HTSubOptionParameters.MIN.value()) {
                        buffer.append(HTSubOptionParameters.MIN.argument()).append(":");
                    } else if (val == HTSubOptionParameters.MAX.value()) {
                        buffer.append(HTSubOptionParameters.MAX.argument()).append(":");
                    }
                    buffer.append(arg);
                }
            }

            addSubOpt(cmdline, HTOption.INIT_HEAP, SpecialOptions.HEAP, buffer, HTOption.INIT_HEAP.emit());

            // If heap specified, specify value
            if (testBool(cmdline, HTOption.INIT_HEAP)) {
                // Add heap size
                arg = decode(cmdline.get(HTOption.HEAPSIZE));
                if (arg != null && !arg.isEmpty()) {
                    buffer.append(":");

                    // Add options for heapsize_opt
                    int val = Integer.valueOf(cmdline.get(HTOption.HEAPSIZE_OPT));
                    if (val == HTSubOptionParameters.MIN.value()) {
                        buffer.append(HTSubOptionParameters.MIN.argument()).append(":");
                    } else if (val == HTSubOptionParameters.MAX.value()) {
                        buffer.append(HTSubOptionParameters.MAX.argument()).append(":");
                    }
                    buffer.append(arg);
                }
            }
            addSubOpt(cmdline, HTOption.AVOID_STACK, SpecialOptions.STACK_AVOID, buffer, HTOption.AVOID_STACK.emit());
            addSubOpt(cmdline, HTOption.WARN_STACK, SpecialOptions.STACK_WARN, buffer, HTOption.WARN_STACK.emit());
            addSubOpt(cmdline, HTOption.GPR, SpecialOptions.GPR, buffer, HTOption.GPR.emit());
            addSubOpt(cmdline, HTOption.NMI, SpecialOptions.NMI, buffer, HTOption.NMI.emit());
            addSubOpt(cmdline, HTOption.CP0, SpecialOptions.CP0, buffer, HTOption.CP0.emit());
            addSubOpt(cmdline, HTOption.SOFT_RESET, SpecialOptions.SOFT_RESET, buffer, HTOption.SOFT_RESET.emit());
            addSubOpt(cmdline, HTOption.VEC_RESET, SpecialOptions.VEC_RESET, buffer, HTOption.VEC_RESET.emit());
            addSubOpt(cmdline, HTOption.VEC_FUNC, SpecialOptions.VEC_FUNC, buffer, HTOption.VEC_FUNC.emit());
            addSubOpt(cmdline, HTOption.CONFIG, SpecialOptions.CONFIG, buffer, HTOption.CONFIG.emit());
            addSubOpt(cmdline, HTOption.CLIB, SpecialOptions.CLIB, buffer, HTOption.CLIB.emit());
            addSubOpt(cmdline, HTOption.PLIB, SpecialOptions.PLIB, buffer, HTOption.PLIB.emit());
            addSubOpt(cmdline, HTOption.VERIF_CHECKSUM, SpecialOptions.VERIF_CHECKSUM, buffer, HTOption.VERIF_CHECKSUM.emit());
            addSubOpt(cmdline, HTOption.PERFORM, SpecialOptions.PERFORM, buffer, HTOption.PERFORM.emit());

            // If perform specified, add frequency for perform
            if (testBool(cmdline, HTOption.PERFORM)) {
                arg = decode(cmdline.get(HTOption.FREQUENCY));
                if (arg != null && !arg.isEmpty()) {
                    buffer.append(":").append(arg);
                }
            }

            // The runtime argument is always emitted at this point, even if it holds only
            // "--runtime=default".
            addArg(buildArguments, buffer.toString());

            // Prepare all asm options and command
            buffer = new StringBuilder(100);
            // If cmdline has no ASM_OPT entry, every later cmdline lookup reads htArgs instead.
            // This reassignment also makes the equality check before the second define/undef pass
            // skip the duplicate pass.
            if (!cmdline.containsKey(HTOption.ASM_OPT)) {
                cmdline = htArgs;
            } else {
                appendFlag(buffer, HTOption.ASM_OPT, testBool(cmdline, HTOption.ASM_OPT));
            }

            // Check for preprocess convert
            if (cmdline.containsKey(HTOption.PREPROCESS_ASM)) {
                addArg(buildArguments, HTOption.PREPROCESS_ASM.emit());
            }

            // The debug flag is always written, as "-debug" when it is absent or not "1". Because
            // of this, the optimisation argument always carries at least this flag.
            appendFlag(buffer, HTOption.DEBUG_OPT, testBool(cmdline, HTOption.DEBUG_OPT));
            
            //Combine some options
            if (cmdline.containsKey(HTOption.SPEED_OPT)) {
                if(testBool(cmdline, HTOption.SPEED_OPT)){
                    appendFlag(buffer, HTOption.SPEED_OPT, true); 
                    appendFlag(buffer, SpecialOptions.SPACE_OPTIM, false);
                }else{
                    appendFlag(buffer, HTOption.SPEED_OPT, false);
                    appendFlag(buffer, SpecialOptions.SPACE_OPTIM, true);
                }
            }

            
            // GLOB_LEVEL must parse as a long, or Long.valueOf throws. When global optimisation is
            // on, only levels 1 to 9 are appended, for example ",5". When it is off, ",-9" is
            // written whatever the level.
            if (cmdline.containsKey(HTOption.GLOB_LEVEL)) {
                long level = Long.valueOf(cmdline.get(HTOption.GLOB_LEVEL));
                if (testBool(cmdline, HTOption.GLOB_OPT)) {
                    if (level >= 1 && level <= 9) {
                        buffer.append(",").append(String.valueOf(level));
                    }
                } else {
                    buffer.append(",-9");
                }
            }
            // Check for html
            if (testBool(htArgs, HTOption.HTML)) {
                addArg(buildArguments, HTOption.HTML.emit());
            }
            // The assembled flags follow "--opt=default", for example
            // "--opt=default,+asm,-debug,+speed,-space,5".
            addArg(buildArguments, SpecialOptions.ALL_OPTIM.emit() + "=default" + buffer);

            // Check for verbose
            if (testBool(cmdline, HTOption.VERBOSE)) {
                addArg(buildArguments, HTOption.VERBOSE.emit());
            }

            // Check for warnlevel
            if (cmdline.containsKey(HTOption.WARNLEVEL)) {
                // The warning level text is passed through as stored, with no decoding.
                addArg(buildArguments, HTOption.WARNLEVEL.emit() + "=" + cmdline.get(HTOption.WARNLEVEL));
            }

            // Combine romranges and decode
            if (cmdline.containsKey(HTOption.ROMRANGES)) {
                // Range values are URL-decoded. If decode returns null, the argument reads
                // "--rom=null".
                addArg(buildArguments, HTOption.ROMRANGES.emit() + "=" + decode(cmdline.get(HTOption.ROMRANGES)));
            }

            // Combine ramranges and decode
            if (cmdline.containsKey(HTOption.RAMRANGES)) {
                addArg(buildArguments, HTOption.RAMRANGES.emit() + "=" + decode(cmdline.get(HTOption.RAMRANGES)));
            }

            // Add idlength
            long level = cmdline.containsKey(HTOption.IDLENGTH) ? Long.valueOf(cmdline.get(HTOption.IDLENGTH)) : 0;
            if (level > 31) {
                addArg(buildArguments, HTOption.IDLENGTH.emit() + String.valueOf(level));
            }

            // Add ISA and IVT
            if (htArgs.containsKey(HTOption.ISA)) {
                String i = htArgs.get(HTOption.ISA);
                if (isNumeric(i)) {
                    int val = Integer.valueOf(i);
                    // The stored ISA value is an offset from the ISA marker: 53 - 52 - 1 = 0
                    // selects mips32r2, and 54 - 52 - 1 = 1 selects mips16e. Other values emit
                    // nothing.
                    if (val == (SpecialOptions.MIPS32R2.value() - SpecialOptions.ISA.value() - 1)) {
                        addArg(buildArguments, HTOption.ISA.emit() + "=" + SpecialOptions.MIPS32R2.emit());
                    } else if (val == (SpecialOptions.MIPS16E.value() - SpecialOptions.ISA.value() - 1)) {
                        addArg(buildArguments, HTOption.ISA.emit() + "=" + SpecialOptions.MIPS16E.emit());
                    }
                }
            }
            if (htArgs.containsKey(HTOption.IVT)) {
                String i = htArgs.get(HTOption.IVT);
                if (isNumeric(i)) {
                    int val = Integer.valueOf(i);
                    // The stored value 1 maps to ram and 2 maps to none. Any other number writes
                    // no IVT argument.
                    if (val == 1) {
                        addArg(buildArguments, HTOption.IVT.emit() + "=ram");
                    } else if (val == 2) {
                        addArg(buildArguments, HTOption.IVT.emit() + "=none");
                    }
                }
            }
            // Errata is looked up and decoded even when the key is absent. A null result from
            // decode suppresses the argument.
            String errataOption = decode(htArgs.get(HTOption.ERRATA));
            if (errataOption != null && !errataOption.isEmpty()) {
                addArg(buildArguments, HTOption.ERRATA.emit() + "=" + errataOption);
            }
            
            if (htArgs.containsKey(HTOption.EMI)) {
                String e = htArgs.get(HTOption.EMI);
                if (isNumeric(e)) {
                    int emiVal = Integer.valueOf(e);
                    if (emiVal == 1) {
                        addArg(buildArguments, HTOption.EMI.emit() + "=bytewrite");
                    } else if (emiVal == 2) {
                        addArg(buildArguments, HTOption.EMI.emit() + "=byteselect");
                    }
                }
            }
            if (htArgs.containsKey(HTOption.MEMORY_MODEL)) {
                String m = htArgs.get(HTOption.MEMORY_MODEL);
                if (isNumeric(m)) {
                    int memModelVal = Integer.valueOf(htArgs.get(HTOption.MEMORY_MODEL));
                    // The memory model is appended to "-B" with no "=", for example "-Bsmall".
                    switch (memModelVal) {
                        case 0:
                            addArg(buildArguments, HTOption.MEMORY_MODEL.emit() + "small");
                            break;
                        case 1:
                            addArg(buildArguments, HTOption.MEMORY_MODEL.emit() + "large");
                            break;
                        default:
                            break;
                    }
                }
            }
            // Add arguments for double size
            if (htArgs.containsKey(HTOption.DOUBLE_SIZE)) {
                String d = htArgs.get(HTOption.DOUBLE_SIZE);
                if (isNumeric(d)) {
                    int doubleValue = Integer.valueOf(d);
                    switch (doubleValue) {
                        case 0://24
                            addArg(buildArguments, HTOption.DOUBLE_SIZE.emit() + "=24");
                            break;
                        case 1://32
                            addArg(buildArguments, HTOption.DOUBLE_SIZE.emit() + "=32");
                            break;
                        case 2://fast32
                            addArg(buildArguments, HTOption.DOUBLE_SIZE.emit() + "=fast32");
                            break;
                        default:
                            break;
                    }
                }
            }
            
            // Add arguments for float size
            if (htArgs.containsKey(HTOption.FLOAT_SIZE)) {
                String f = htArgs.get(HTOption.FLOAT_SIZE);
                if (isNumeric(f)) {
                    int floatSizeVal = Integer.valueOf(f);
                    switch (floatSizeVal) {
                        case 0://24
                            addArg(buildArguments, HTOption.FLOAT_SIZE.emit() + "=24");
                            break;
                        case 1://32
                            addArg(buildArguments, HTOption.FLOAT_SIZE.emit() + "=32");
                            break;
                        case 2://fast32
                            addArg(buildArguments, HTOption.FLOAT_SIZE.emit() + "=fast32");
                            break;
                        default:
                            break;
                    }
                }
            }

            // Combining pointer size
            if (htArgs.containsKey(HTOption.POINTER_SIZE)) {
                String p = htArgs.get(HTOption.POINTER_SIZE);
                if (isNumeric(p)) {
                    int pointerSizeVal = Integer.valueOf(p);
                    switch (pointerSizeVal) {
                        case 0:
                            addArg(buildArguments, HTOption.POINTER_SIZE.emit() + "=16");
                            break;
                        case 1:
                            addArg(buildArguments, HTOption.POINTER_SIZE.emit() + "=24");
                            break;
                        default:
                            break;
                    }
                }
            }
            

            // Add arguments for address qualifiers
            if (htArgs.containsKey(HTOption.ADDR_QUAL)) {
                String a = htArgs.get(HTOption.ADDR_QUAL);
                if (isNumeric(a)) {
                    int addrQualVal = Integer.valueOf(a);
                    switch (addrQualVal) {
                        case 0://ignore
                            addArg(buildArguments, HTOption.ADDR_QUAL.emit() + "=ignore");
                            break;
                        case 1://request
                            addArg(buildArguments, HTOption.ADDR_QUAL.emit() + "=request");
                            break;
                        case 2://require
                            addArg(buildArguments, HTOption.ADDR_QUAL.emit() + "=require");
                            break;
                        case 3://reject
                            addArg(buildArguments, HTOption.ADDR_QUAL.emit() + "=reject");
                            break;
                        default:
                            break;
                    }
                }
            }
            // Add arguments for compiler modes
            if (htArgs.containsKey(HTOption.MODE)) {
                // A missing or non-numeric mode value stays 0, which matches NONE, so no mode
                // argument is emitted.
                int modeVal = 0;
                // get the value for the enum to match with
                String opt = htArgs.get(HTOption.MODE);
                if (isNumeric(opt)) {
                     modeVal = Integer.parseInt(opt);
                }
                // get the enum by looping through all Special Options
                SpecialOptions modeOpt = SpecialOptions.NONE;
             
                // This loop takes the first constant in declaration order whose value equals
                // modeVal. 94 to 96 select pro, std and lite. Values such as 1 or 2 stop at
                // earlier constants whose emission is empty, which gives "--mode=".
                for (SpecialOptions o : SpecialOptions.values()) {
                    if (o.value() == modeVal) {
                        modeOpt = o;
                        break;
                    }
                }
     
                // if the option exists, then make the command line argument
                if (modeOpt != SpecialOptions.NONE) {
                    addArg(buildArguments, HTOption.MODE.emit() + "=" + modeOpt.emit());
                }   
            }
            
            // Add arguments for CCI checkbox
            if (testBool(htArgs, HTOption.CCI_SYNTAX)) {
                addArg(buildArguments, HTOption.CCI_SYNTAX.emit());
            }
            
            // Add arguments for strict function call checkbox
            if (testBool(htArgs, HTOption.STRICTCALLS)) {
                addArg(buildArguments, HTOption.STRICTCALLS.emit());
            }
              
            // Add arguments for list of defines using dictionary
            addList(buildArguments, htArgs, HTOption.DEFINES);
            // Add arguments for list of undefines using dictionary
            addList(buildArguments, htArgs, HTOption.UNDEFS);
            // Add arguments for list of defines using dictionary
            if(!cmdline.equals(htArgs)){
                addList(buildArguments, cmdline, HTOption.DEFINES);
                // Add arguments for list of undefines using dictionary
                addList(buildArguments, cmdline, HTOption.UNDEFS);
            }

            // These debug, listing and message-format arguments are emitted on every build that
            // reaches this point.
            addArg(buildArguments, "-g");
            addArg(buildArguments, "--asmlist");

            addArg(buildArguments, "--errformat=" + ERRFORMAT);

            addArg(buildArguments, "--msgformat=" + MSGFORMAT);

            addArg(buildArguments, "--warnformat=" + WARNFORMAT);

            // Prepare summary options
            buffer = new StringBuilder(100);
            // The summary sub-options are read from cmdline, which may by now be htArgs.
            buffer.append("--summary=default");
            addSubOpt(cmdline, HTOption.SUM_PSECT, SpecialOptions.SUM_PSECT, buffer, HTOption.SUM_PSECT.emit());
            addSubOpt(cmdline, HTOption.SUM_CLASS, SpecialOptions.SUM_CLASS, buffer, HTOption.SUM_CLASS.emit());
            addSubOpt(cmdline, HTOption.SUM_MEM, SpecialOptions.SUM_MEM, buffer, HTOption.SUM_MEM.emit());
            addSubOpt(cmdline, HTOption.SUM_HEX, SpecialOptions.SUM_HEX, buffer, HTOption.SUM_HEX.emit());
            addArg(buildArguments, buffer.toString());

            // Handling interrupts
            buffer = new StringBuilder(100);
            // "none" takes precedence over the vector setting only when htArgs has the key and
            // cmdline marks it "1".
            if (htArgs.containsKey(HTOption.INTERRUPT_NONE) && testBool(cmdline, HTOption.INTERRUPT_NONE)) {
                buffer.append("--interrupts=");
                buffer.append(HTOption.INTERRUPT_NONE.emit());
            } else if (htArgs.containsKey(HTOption.INTERRUPT_NBVEC)) {
                buffer.append("--interrupts=");
                String i = htArgs.get(HTOption.INTERRUPT_NBVEC);
                if (isNumeric(i)) {
                    int interruptVal = Integer.valueOf(i);
                    // The vector values are matched against the small values 1 to 3 that the enum
                    // gives these sub-options, not against their positions in the enum.
                    if (interruptVal == SpecialOptions.INTERRUPTS_SINGLE.value()) {
                        buffer.append(SpecialOptions.INTERRUPTS_SINGLE.emit());
                    } else if (interruptVal == SpecialOptions.INTERRUPTS_MULTI.value()) {
                        buffer.append(SpecialOptions.INTERRUPTS_MULTI.emit());
                    } else if (interruptVal == SpecialOptions.INTERRUPTS_GENEX.value()) {
                        buffer.append(SpecialOptions.INTERRUPTS_GENEX.emit());
                    }
                }
            }
            // The table location and vector type are added as ",pfm" or ",rom" to whatever the
            // interrupt buffer already holds.
            if (htArgs.containsKey(HTOption.INTERRUPT_LOCTABLE)) {
                String i = htArgs.get(HTOption.INTERRUPT_LOCTABLE);
                if (isNumeric(i)) {
                    int interruptVal = Integer.valueOf(i);
                    if (interruptVal == SpecialOptions.INTERRUPTS_PFM.value()) {
                        buffer.append(",").append(SpecialOptions.INTERRUPTS_PFM.emit());
                    } else if (interruptVal == SpecialOptions.INTERRUPTS_BOOT.value()) {
                        buffer.append(",").append(SpecialOptions.INTERRUPTS_BOOT.emit());
                    }
                }
            }
            if (htArgs.containsKey(HTOption.INTERRUPT_VECTYPE)) {
                String i = htArgs.get(HTOption.INTERRUPT_VECTYPE);
                if (isNumeric(i)) {
                    int interruptVal = Integer.valueOf(i);
                    if (interruptVal == SpecialOptions.INTERRUPTS_RAM.value()) {
                        buffer.append(",").append(SpecialOptions.INTERRUPTS_RAM.emit());
                    } else if (interruptVal == SpecialOptions.INTERRUPTS_ROM.value()) {
                        buffer.append(",").append(SpecialOptions.INTERRUPTS_ROM.emit());
                    }
                }
            }
            // The interrupt argument is skipped only when no part of it was produced.
            if (buffer.length() > 0) {
                addArg(buildArguments, buffer.toString());
            }

            // Prepare output type
            buffer = new StringBuilder(100);
            buffer.append("--output=default");
            addSubOpt(cmdline, HTOption.OUTPUT_INHX032, SpecialOptions.OUTPUT_INHX032, buffer, HTOption.OUTPUT_INHX032.emit());
            addArg(buildArguments, buffer.toString());

            // Output fill
            if (htArgs.containsKey(HTOption.FILL)) {
                buffer = new StringBuilder(100);
                // A fill value that decodes to null is written as "--fill=null".
                buffer.append(HTOption.FILL.emit()).append("=").append(decode(htArgs.get(HTOption.FILL)));
                addArg(buildArguments, buffer.toString());
            }

            // Output checksum
            if (htArgs.containsKey(HTOption.CHECKSUM)) {
                buffer = new StringBuilder(100);
                String decodedChecksum = decode(htArgs.get(HTOption.CHECKSUM));
                buffer.append(HTOption.CHECKSUM.emit()).append("=").append(decodedChecksum);
                addArg(buildArguments, buffer.toString());
            }

            // Add codeoffset
            if (htArgs.containsKey(HTOption.CODEOFFSET)) {
                buffer = new StringBuilder(100);
                buffer.append(HTOption.CODEOFFSET.emit()).append("=").append(decode(htArgs.get(HTOption.CODEOFFSET)));
                addArg(buildArguments, buffer.toString());
            }

            // Add linker options
            addList(buildArguments, htArgs, HTOption.LINKOPTS);


            // Add arguments for printf level
            if (htArgs.containsKey(HTOption.PRINTF)) {
                String p = htArgs.get(HTOption.PRINTF);
                if (isNumeric(p)) {
                    int printfVal = Integer.valueOf(p);
                    switch (printfVal) {
                        case 1://ll
                            // The printf level values 1 to 3 select these literal arguments. Any
                            // other value adds nothing.
                            addArg(buildArguments, "-ll");
                            break;
                        case 2://lf
                            addArg(buildArguments, "-lf");
                            break;
                        case 3://lw
                            addArg(buildArguments, "-lw");
                            break;
                        default:
                            break;
                    }
                }
            }

            // Add arguments for callgraph
            if (htArgs.containsKey(HTOption.CALLGRAPH)) {
                String c = htArgs.get(HTOption.CALLGRAPH);
                if (isNumeric(c)) {
                    int callgraphVal = Integer.valueOf(c);
                    // Callgraph values 1 to 3 select crit, full or none. Other values, including
                    // 0, add nothing.
                    switch (callgraphVal) {
                        case 1://crit
                            addArg(buildArguments, HTOption.CALLGRAPH.emit() + "=crit");
                            break;
                        case 2://full
                            addArg(buildArguments, HTOption.CALLGRAPH.emit() + "=full");
                            break;
                        case 3://none
                            addArg(buildArguments, HTOption.CALLGRAPH.emit() + "=none");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        
        return buildArguments;
    }
    
    /** This is the message format for an error message */
    final static protected String ERRFORMAT = "Error   [%n] %f; %l.%c %s";

    /** This is the message format for a warning message */
    final static protected String MSGFORMAT = "Warning [%n] %f; %l.%c %s";

    /** This is the message format for an advisory message */
    final static protected String WARNFORMAT = "Advisory[%n] %s";

    /**
     * This method takes in a {@code String} and decodes any URL encodings that
     * might be within it. Then, it returns the decoded string. If a NUL, space
     * or comma is met, {@code null} is returned.
     *
     * @param b The string to decode.
     * @return The decoded string.
     */
    protected static String decode(String b) {
        // A null input also returns null.
        String outString = null;


        if (b != null) {
            int o = 0;
            // The output can only be as long as the input or shorter, because each "%XX" triple
            // becomes one character. For example, "a%2Cb" decodes to three characters.
            char outC[] = new char[b.length()];
            for (int i = 0; i < b.length(); i++) {

                switch (b.charAt(i)) {
                    case '\0':
                    case ' ':
                    case ',':
                        return outString;

                    case '%':
                        // The two characters after '%' must be hex digits. Otherwise
                        // Integer.parseInt throws. A '%' in the last two positions makes substring
                        // throw StringIndexOutOfBoundsException.
                        outC[o++] = (char) Integer.parseInt(b.substring(i + 1, i + 3), 16);
                        i += 2;
                        break;
                    default:
                        outC[o++] = b.charAt(i);
                        break;
                }
            }


            outString = String.copyValueOf(outC, 0, o);

        }
        return outString;
    }    
    
    /**
     * This method looks at the value associated with some key, splits it on
     * the comma, and adds each decoded argument to the {@code buildOptions}.
     *
     * @param buildOptions The complete list of arguments to configure the driver.
     * @param args The map of options and their arguments.
     * @param optionWithList The argument that is associated with the single
     * argument among a list of args.
     */
	protected static void addList(List<String> buildOptions, Map<HTOption, String> args, HTOption optionWithList) {
            if (args.containsKey(optionWithList)) {
            String args1 = args.get(optionWithList);
            // Each comma-separated entry becomes its own argument. For DEFINES, "X,Y=1" yields
            // "-DX" and "-DY=1". If an entry already starts with '-', no further dash is prefixed.
            for (String i : args1.split(",")) {
                // If decode returns null for an entry, "null" is appended after the option letter.
                addArg(buildOptions, (i.startsWith("-") ? "" : "-") + optionWithList.emit() + decode(i));
            }
        }
    }

    /**
     * This method adds to a {@code StringBuilder} a plus or minus followed by
     * the value of the given option.
     *
     * @param buffer A {@code StringBuilder} object to be appended to the end of
     * the arguments.
     * @param opt The actual option needed.
     * @param positive Whether the option value should be positive or negative.
     */
	protected static void appendFlag(StringBuilder buffer, Enum<? extends GenericOption> opt, boolean positive) {
        // Every flag is written with a leading comma, so it can follow a fixed prefix such as
        // "--opt=default". A constant with an empty emission yields just ",+" or ",-".
        buffer.append(",");
        if (positive) {
            buffer.append("+");
        } else {
            buffer.append("-");
        }
        if (opt instanceof HTOption) {
            HTOption ht = (HTOption) opt;
            buffer.append(ht.emit());
        } else if (opt instanceof SpecialOptions) {
            SpecialOptions so = (SpecialOptions) opt;
            buffer.append(so.emit());
        }
    }

    /**
     * This method adds to a {@code List<String>} the value of the given option.
     *
     * @param buildOptions The complete list of arguments to configure the driver.
     * @param arg A {@code String} to be appended to the end of the arguments.
     */
    protected static void addArg(List<String> buildOptions, String arg) {
            buildOptions.add(arg);
    }
    
    /**
     * This method adds a sub-option to a given {@code StringBuilder}.
     *
     * It will take an existing {@code StringBuilder} buffer and append a ',',
     * '+' or '-', and then the string representation of the option value.
     *
     * @param optionsWithArgs The map of all options and their arguments.
     * @param id The identity of the option to append. This option's argument
     * will be checked to determine if a '+' or '-' should be prepended to it.
     * @param op The option to append to the buffer.
     * @param optionString The preexisting {@code StringBuilder} to which the
     * option will be added.
     * @param subOpt The sub-option of the specified option.
     * @return The given {@code optionString}.
     */
    protected static StringBuilder addSubOpt(Map<HTOption, String> optionsWithArgs, HTOption id, SpecialOptions op, StringBuilder optionString, String subOpt) {
        // An absent key writes nothing. A present key writes "+" only for the exact value "1", and
        // "-" for any other value, including an empty one.
        if (optionsWithArgs.containsKey(id)) {
            // The SpecialOptions argument does not affect what this method writes.
            if (testBool(optionsWithArgs, id)) {
                optionString.append(",+").append(subOpt);
            } else {
                optionString.append(",-").append(subOpt);
            }
        }
        return optionString;
    }

    /**
     * This method takes in the map of key-value pairs from an HI-TECH project
     * setting and the option needed for a certain build. It then returns based
     * off whether the argument is '1' or not.
     *
     * @param args The map of project settings.
     * @param opt The actual option needed.
     * @return The value for the given option.
     */
        protected static boolean testBool(Map<HTOption, String> args, HTOption opt) {
        if (args.containsKey(opt)) {
            // Only the exact string "1" counts as true. "true", " 1" and "01" all give false.
            return args.get(opt).equals("1");
        } else {
            return false;
        }
    }

    public static boolean rawOptionsCompatible(String optString) {
        
        return true;
    }
	
    /**
     * Parses space-separated tokens of the form "hexId=value" into a map, for example "B8=200"
     * gives STACKSIZE (0xB8 = 184) with the value "200". Values stay as the raw strings.
     */
    public static Map<HTOption, String> convertRawOptions(String optString){
        assert optString != null;
        Map<HTOption, String> optionsWithArgs;
        optionsWithArgs = new EnumMap<>(HTOption.class);
        // Splitting on a single space produces empty tokens for repeated spaces. Those tokens fall
        // into the first branch and are skipped.
        for (String s : optString.split(" ")) {
        	String key = null;
        	String value = null;
        	String[] tokens = s.split("=");
        	Pattern multipleKey = Pattern.compile("([A-F0-9=]+)");
        	// A token goes to the key-recovery branch if it is empty, or if it is made only of hex
        	// digits and '=' and does not split into exactly two parts. A plain "key=value" token
        	// skips this branch.
        	if((tokens.length != 2) && multipleKey.matcher(s).matches() || s.isEmpty()){               
                if (tokens.length > 2){
                	//there are multiple keys concatenated together, look for them
                    Map<String, String> keyValPairs = new HashMap<>(tokens.length);
                    Pattern valPattern = Pattern.compile("=([^=]+)");
                    List<String> keys = new ArrayList<>(tokens.length);
                    String currentKey = null;
                    // Candidate keys are found by searching the token for the upper-case hex form
                    // of each known id, in enum order. Each hex string is taken at most once.
                    while((currentKey = getNextKey(s, keys)) != null){
                        keys.add(currentKey);
                    }//while there are more keys
                    
                    int i = 0;//index of k1
                    // This repeatedly finds the key that appears furthest right, records the text
                    // after its next '=' as its value, and then cuts the token back to just before
                    // that key. This continues until no keys remain or no rightmost key can be
                    // found.
                    while(!keys.isEmpty()){                       
                        String k1 = keys.get(i); //key 1 to match
                        //find it in string
                        int k1Index = s.indexOf(k1);
                        boolean keysRemain = false;
                        for(String k2 : keys){
                            if(!k2.equals(k1)){
                                //find it in string                               
                                int k2Index = s.indexOf(k2);
                                if(k2Index > k1Index){
                                    keysRemain = true;
                                    break;
                                }
                            }//`if k2 isn't k1`
                        }//for each k2                        
                        //if it's the last one left
                        if(!keysRemain){
                            //get val for last one
                            String vsub = s.substring(s.indexOf(k1) + k1.length());
                            Matcher keyMatcher = valPattern.matcher(vsub);
                            if(keyMatcher.find()){
                                String val1 = keyMatcher.group(1);
                                keyValPairs.put(k1, val1);
                            }else{
                                keyValPairs.put(k1, "");
                            }
                            //pop it off the end of the string
                            s = s.substring(0, s.indexOf(k1));
                            keys.remove(k1);
                            //reset index
                            i = 0;
                        }else{
                            //reset k1 to be the next one
                            if((i+1) >= keys.size()){
                                break;
                            }else{
                                i += 1;
                            }
                        }//if not the last one left
                    }//while there are keys
                    
                    //collect all from map into list, converting to HTOption enums 
                    for(Map.Entry<String, String> e : keyValPairs.entrySet()){
                        // Recovered keys are hex. An id that no constant declares makes
                        // getOptionById return null, and the EnumMap then throws
                        // NullPointerException on put.
                        int keyInt = Integer.parseInt(e.getKey(), 16);
                        HTOption opt = getOptionById(keyInt);
                        optionsWithArgs.put(opt, ((e.getValue() != null) ? e.getValue() : ""));
                    }//for each entry in map of keyvalpairs
                ////////////////END CASE: key/value pairs concatenated//////////////////////////////
                }else if((tokens.length == 1) && !s.isEmpty()){
                	//this is just a key for an empty value
                    String e = tokens[0];
                    // A lone hex key stores an empty value. An id that no constant declares is
                    // skipped.
                    int keyInt = Integer.parseInt(e, 16);
                    HTOption opt = getOptionById(keyInt);
                    if (opt != null) {
                        optionsWithArgs.put(opt, "");
                    }
                }
            }else{                	 		                
                // For "key=a=b", the key is the part before the first '=' and the value is
                // everything after it, "a=b".
                key = s.substring(0, s.indexOf("="));
                value = s.substring(s.indexOf("=")+1);
                if(key != null){
                	// A non-hex key throws NumberFormatException. An unknown but valid hex id is
                	// only logged and skipped.
                	int optKeyInt = Integer.parseInt(key, 16);
                	HTOption opt = getOptionById(optKeyInt);
                	if(opt != null){
                		optionsWithArgs.put(opt, ((value != null) ? value : "")); //keep argument as string
                	}else{
                		MPLABLogger.getLogger(MPLABLogger.getLogFileName()).
                		log(Level.FINE, String.format("Unrecognized key in build options: %d",optKeyInt));
                	}
                }
            }//if it's just a key/val pair
        }//for string in opts split on ' '
        
        return optionsWithArgs;
    }
    
    /**
     * Helper function for convertRawOptions().
     * 
     * @param token the raw options token to search
     * @param keys the hex keys already found
     * @return the next hex key found in the token, or {@code null} if none
     */
    private static String getNextKey(String token, List<String> keys){
        // Returns the first not-yet-taken key whose hex text occurs anywhere in the token. It can
        // match inside a value or straddle two keys, so it depends on enum order.
        String key = null;
                
        for(HTOption o : HITECHConverter.HTOption.values()){ 
            if(o == HITECHConverter.HTOption.NOMATCH){
                continue;
            } 
            // Ids are compared as upper-case hex without leading zeros, for example 184 becomes
            // "B8".
            String hexKey = Integer.toHexString(o.id()).toUpperCase();
            
            if((token.indexOf(hexKey) > -1) && !keys.contains(hexKey)){ 
                int start = token.indexOf(hexKey);
                int end = start + hexKey.length();
                key = token.substring(start, end);
                return key;
            }//if the raw options token contains the key, return it          
        }//for each hash
                    
        return key;
    }//getNextKey()
    
} // HITECHConverter
