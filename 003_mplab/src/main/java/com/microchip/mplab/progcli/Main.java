/*
 * Turns a GNU-style command line into the single-letter option list that IPECMD.execute() takes,
 * then runs it. run() first sets the pack folder properties through PackPaths.install(). parse()
 * then walks the arguments, sending long options to applyLong(), short ones to applyShort() and
 * anything else to positional(); all of them record into the instance fields. --list-tools and
 * --packs print their output and exit before any translation. Otherwise a --dfp value is checked
 * against the installed packs and registered, and translate() validates the recorded fields and
 * maps them to engine flags, with the device last.
 */
package com.microchip.mplab.progcli;

import com.microchip.mplab.ipecmd.IPECMD;
import com.microchip.mplab.ipecmd.commandline.CmdApp;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Pack;
import com.microchip.mplab.libs.packmanagerservice.interfaces.PackRelease;
import com.microchip.mplab.libs.packmanagerservice.packmanagerservicefactory.PackManagerService;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Main entry point. Parses GNU-style "--" options (with single-letter short
 * options as aliases for some of the long ones) and delegates the programming operation to the engine's IPECMD.execute().
 */
public class Main {

    /**
     * Program name used as the prefix of every error message and in the usage and version text.
     */
    private static final String PROG = "mplabx-program";

    /**
     * Positional device name as typed; the prefix is stripped only when translate() builds the -P
     * flag.
     */
    private String device;
    private String tool;
    private String serial;
    /**
     * Every --hex and -f value in command-line order; translate() joins them with ';' into one
     * flag, so "-f a.hex -f b.hex" gives "-Fa.hex;b.hex".
     */
    private final List<String> hexFiles = new ArrayList<>();
    private String readFile;
    /**
     * Entries are validated and start with an upper-case type letter from addReadRegion(), and
     * each one becomes its own -G flag.
     */
    private final List<String> readRegions = new ArrayList<>(); // -G  region letter, optionally followed by an address range
    /**
     * Ranges are stored exactly as typed, with no checks, and each is emitted as its own -OP flag.
     */
    private final List<String> preserveRanges = new ArrayList<>();  // -OP
    /**
     * Upper-case letters from parseRegions(); empty when --program or -p came without letters,
     * which gives a bare "-M".
     */
    private String programRegions;
    private String verifyRegions;
    private String iface;
    private String speed;
    private String jtagWires;
    private String dfpVersion;

    /**
     * Flags set by options and emitted by translate() in its own fixed order, whatever order the
     * options were typed in.
     */
    private boolean program, verify, erase, blankCheck, connectOnly, showId, checksum, crc32, cpChecksum;
    private boolean listTools, packs, power, release, vddFirst, verifyId, noErase, preserveEeprom, preserveUserid;
    /** True if verification is turned off explicitly (overriding the default for -p) */
    private boolean noVerify;

    public static void main(String[] args) {
        new Main().run(args);
    }

    private void run(String[] args) {
        // With no arguments at all, the usage goes to stderr and the exit status is 2, the same as
        // for a syntax error.
        if (args.length == 0) {
            usage(System.err);
            System.exit(2);
        }
        // Runs before parsing so that the pack folder properties are already set when --packs or
        // --dfp query the pack repository further down.
        PackPaths.install();                          // user / system pack repositories
        try {
            parse(args);
        } catch (IllegalArgumentException ex) {          // bad command-line syntax
            System.err.println(PROG + ": " + ex.getMessage());
            System.exit(2);
        }
        // List requests end the process here, so operation options given with them are parsed but
        // never run; --list-tools is checked first and wins when both are given.
        if (listTools) {
            listConnectedTools();
            System.exit(0);
        }
        if (packs) {
            listInstalledPacks();
            System.exit(0);
        }
        // The override is resolved before translate() so that CmdApp has it set before
        // IPECMD.execute() is called; a malformed value or an uninstalled pack stops with status
        // 2.
        if (dfpVersion != null) {
            try {
                applyDfpOverride();
            } catch (IllegalArgumentException ex) {
                System.err.println(PROG + ": " + ex.getMessage());
                System.exit(2);
            }
        }
        List<String> argv;
        try {
            argv = translate();
        } catch (IllegalArgumentException ex) {
            System.err.println(PROG + ": " + ex.getMessage());
            System.exit(2);
            // Never reached at run time, but it lets the compiler treat argv as assigned below,
            // because it does not know that System.exit() never returns.
            return;
        }
        IPECMD.execute(argv.toArray(new String[0]));
    }

    /* -------------------------------------------------------------- *
     *                      Option parsing                            *
     * -------------------------------------------------------------- */

    /** Friendly tool name -> engine identifier. Unknown names are passed to the engine upper-cased. */
    private static final Map<String, String> TOOL_ALIASES = new LinkedHashMap<>();
    static {
        // Keys must be lower-case because normalizeTool() lower-cases the name before the lookup;
        // several spellings share one identifier, e.g. "pkob" and "pkob3" both give PKOB.
        TOOL_ALIASES.put("pk5", "PK5");
        TOOL_ALIASES.put("pickit5", "PK5");
        TOOL_ALIASES.put("pk4", "PK4");
        TOOL_ALIASES.put("pickit4", "PK4");
        TOOL_ALIASES.put("icd4", "ICD4");
        TOOL_ALIASES.put("icd5", "ICD5");
        TOOL_ALIASES.put("ice4", "ICE4");
        TOOL_ALIASES.put("snap", "SNAP");
        TOOL_ALIASES.put("pkob", "PKOB");
        TOOL_ALIASES.put("pkob3", "PKOB");
        TOOL_ALIASES.put("pkob4", "PKOB4");
        TOOL_ALIASES.put("pkbasic", "PKBASIC");
        TOOL_ALIASES.put("pickitbasic", "PKBASIC");
        TOOL_ALIASES.put("nedbg", "NEDBG");
        TOOL_ALIASES.put("j32", "J32");
    }

    private void parse(String[] argv) {
        for (int i = 0; i < argv.length; i++) {
            String a = argv[i];
            // A lone "--" ends option parsing, so later words such as a device name starting with
            // '-' are treated as positional; positional() still accepts only one of them.
            if (a.equals("--")) {
                // everything after "--" is positional
                for (int j = i + 1; j < argv.length; j++) {
                    positional(argv[j]);
                }
                return;
            }
            if (a.startsWith("--")) {
                String body = a.substring(2);
                String name;
                String inline;
                // Only the first '=' splits the word, so "--serial=a=b" gives the name "serial"
                // and the value "a=b"; with no '=', an option that needs a value reads the next
                // argument.
                int eq = body.indexOf('=');
                if (eq >= 0) {
                    name = body.substring(0, eq);
                    inline = body.substring(eq + 1);
                } else {
                    name = body;
                    inline = null;
                }
                // applyLong returns the index of the last argument it consumed, and the loop's i++
                // then steps past a value taken from the next argument.
                i = applyLong(name, inline, argv, i);
            } else if (a.startsWith("-") && a.length() > 1) {
                i = applyShort(a.substring(1), argv, i);
            } else {
                positional(a);
            }
        }
    }

    /** Value of an option: the inline one, or (if absent) the next argument. */
    private static String requireValue(String name, String inline, String[] a, int i) {
        // An inline value wins even when it is empty: "--tool=" yields "" instead of reading the
        // next argument.
        if (inline != null) {
            return inline;
        }
        // The next argument is taken as it is, even if it looks like an option: "--tool --serial"
        // sets the tool to "--SERIAL".
        if (i + 1 >= a.length) {
            throw new IllegalArgumentException("option --" + name + " requires a value");
        }
        return a[i + 1];
    }

    /** @return index of the last consumed argument (so the caller's for-loop moves past the value) */
    private int applyLong(String name, String inline, String[] a, int i) {
        // Options with a value return i+1 when the value came from the next argument and i when it
        // was inline. Flag options break to the final "return i", and any inline value given to
        // them is not used.
        switch (name) {
            case "help":
                usage(System.out);
                System.exit(0);
                break;
            case "version":
                System.out.println(PROG + " 0.1.0 (engine v6.35)");
                System.exit(0);
                break;
            case "list-tools":
                listTools = true;
                break;
            case "tool":
                tool = normalizeTool(requireValue(name, inline, a, i));
                return inline == null ? i + 1 : i;
            case "serial":
                serial = requireValue(name, inline, a, i);
                return inline == null ? i + 1 : i;
            case "hex":
                hexFiles.add(requireValue(name, inline, a, i));
                return inline == null ? i + 1 : i;
            case "program":
                program = true;
                // Without "=..." the inline value is null and parseRegions gives "", so
                // "--program" selects no letters, while "--program=p,e" yields "PE".
                programRegions = parseRegions(inline);
                break;
            case "verify":
                verify = true;
                verifyRegions = parseRegions(inline);
                break;
            case "erase":
                erase = true;
                break;
            case "blank-check":
                blankCheck = true;
                break;
            case "read":
                readFile = requireValue(name, inline, a, i);
                return inline == null ? i + 1 : i;
            case "read-region":
                addReadRegion(requireValue(name, inline, a, i));
                return inline == null ? i + 1 : i;
            case "connect":
                connectOnly = true;
                break;
            case "id":
                showId = true;
                break;
            case "checksum":
                checksum = true;
                break;
            case "crc32":
                crc32 = true;
                break;
            case "cp-checksum":
                cpChecksum = true;
                break;
            case "power":
                power = true;
                break;
            case "release":
                release = true;
                break;
            case "vdd-first":
                vddFirst = true;
                break;
            case "verify-id":
                verifyId = true;
                break;
            case "no-erase":
                noErase = true;
                break;
            case "preserve":
                preserveRanges.add(requireValue(name, inline, a, i));
                return inline == null ? i + 1 : i;
            case "preserve-eeprom":
                preserveEeprom = true;
                break;
            case "preserve-userid":
                preserveUserid = true;
                break;
            case "no-verify":
                noVerify = true;
                break;
            case "interface":
                // Upper-cased before validation, so "--interface swd" is stored and emitted as
                // "SWD".
                iface = requireValue(name, inline, a, i).toUpperCase();
                validateInterface(iface);
                return inline == null ? i + 1 : i;
            case "speed":
                speed = requireValue(name, inline, a, i);
                return inline == null ? i + 1 : i;
            case "jtag":
                jtagWires = requireValue(name, inline, a, i);
                return inline == null ? i + 1 : i;
            case "dfp":
                dfpVersion = requireValue(name, inline, a, i);
                return inline == null ? i + 1 : i;
            case "packs":
                packs = true;
                break;
            default:
                throw new IllegalArgumentException("unknown option --" + name);
        }
        return i;
    }

    /** Short option: a single letter, optionally followed by its value or region list, e.g. "tPK5" or "pc". */
    private int applyShort(String option, String[] a, int i) {
        // The option is never empty, because parse() calls this only for arguments longer than
        // "-". The first letter is the option and everything after it is its value, so short flags
        // cannot be bundled: "-pc" means program region C, not program plus blank check.
        char c = option.charAt(0);
        String rest = option.substring(1);
        switch (c) {
            case 'h':
                usage(System.out);
                System.exit(0);
                break;
            case 'p':
                program = true;
                programRegions = parseRegions(rest.isEmpty() ? null : rest);
                break;
            case 'v':
                verify = true;
                verifyRegions = parseRegions(rest.isEmpty() ? null : rest);
                break;
            // 'e' and 'c' ignore the rest of the word, so "-ex" only sets erase.
            case 'e':
                erase = true;
                break;
            case 'c':
                blankCheck = true;
                break;
            // Value options take the attached text when there is any ("-s123", returning i);
            // otherwise they take the next argument and return i+1 so that the loop skips it.
            case 's':
                if (!rest.isEmpty()) {
                    serial = rest;
                    break;
                }
                serial = requireValue("serial", null, a, i);
                return i + 1;
            case 't':
                if (!rest.isEmpty()) {
                    tool = normalizeTool(rest);
                    break;
                }
                tool = normalizeTool(requireValue("tool", null, a, i));
                return i + 1;
            case 'f':
                if (!rest.isEmpty()) {
                    hexFiles.add(rest);
                    break;
                }
                hexFiles.add(requireValue("hex", null, a, i));
                return i + 1;
            case 'r':
                if (!rest.isEmpty()) {
                    readFile = rest;
                    break;
                }
                readFile = requireValue("read", null, a, i);
                return i + 1;
            // Options that exist only in long form, such as --read-region, have no letter here and
            // end up in this error.
            default:
                throw new IllegalArgumentException("unknown option -" + c);
        }
        return i;
    }

    private void positional(String arg) {
        // Only one positional is allowed; a second one, even after "--", fails and names the
        // device already set.
        if (device != null) {
            throw new IllegalArgumentException("unexpected extra argument '" + arg + "' (device already set to '" + device + "')");
        }
        device = arg;
    }

    /**
     * Callers pass an upper-cased value; the accepted names are the ones listed in the error
     * message and in the usage text.
     */
    private void validateInterface(String value) {
        switch (value) {
            case "JTAG":
            case "SWD":
            case "UPDI":
            case "ISP":
            case "TPI":
            case "PDI":
            case "HVPP":
            case "HVSP":
                return;
            default:
                throw new IllegalArgumentException("invalid interface '" + value
                        + "' (valid: JTAG SWD UPDI ISP TPI PDI HVPP HVSP)");
        }
    }

    /* -------------------------------------------------------------- *
     *                Memory regions, devices, tools                  *
     * -------------------------------------------------------------- */

    /** Region letters p e i c b a (case-insensitive; ',', ';' and ' ' are skipped), returned upper-cased. */
    private static String parseRegions(String spec) {
        // A missing or empty spec means "no letters" and returns "" without error; a spec made
        // only of separators, such as ",", fails later at the empty-list check.
        if (spec == null || spec.isEmpty()) {
            return "";
        }
        StringBuilder regions = new StringBuilder();
        // Example: "p, e" skips ',' and ' ' and gives "PE"; letters are not de-duplicated, so "pp"
        // gives "PP".
        for (char ch : spec.toCharArray()) {
            if (ch == ',' || ch == ';' || ch == ' ') {
                continue;
            }
            char region = Character.toUpperCase(ch);
            if ("PEICBA".indexOf(region) < 0) {
                throw new IllegalArgumentException("invalid memory region '" + ch + "' (valid regions: p e i c b a)");
            }
            regions.append(region);
        }
        if (regions.length() == 0) {
            throw new IllegalArgumentException("empty memory region list");
        }
        return regions.toString();
    }

    /**
     * @param spec a region type letter (p e i c b a d); p and e require a hex address range,
     *             optionally after ':' or '=', e.g. p:600-6ff; the other types take no range
     */
    private void addReadRegion(String spec) {
        String s = spec.trim();
        if (s.isEmpty()) {
            throw new IllegalArgumentException("invalid read region (use e.g. p:600-6ff or c)");
        }
        // The first character is the type and the rest is its range: "p:600-6ff" gives the region
        // "P" and the rest ":600-6ff".
        String region = s.substring(0, 1).toUpperCase();
        String rest = s.length() > 1 ? s.substring(1) : "";
        if ("PEICBAD".contains(region)) {
            if (region.equals("P") || region.equals("E")) {
                // Only one leading ':' or '=' is removed before the range check for P and E.
                if (rest.startsWith(":") || rest.startsWith("=")) {
                    rest = rest.substring(1);
                }
                // Requires two hex numbers joined by '-', in either case, with spaces allowed only
                // around the '-': "600-6ff" passes, while "600" or "0x600-6ff" fail.
                if (!rest.matches("(?i)[0-9a-f]+\\s*-\\s*[0-9a-f]+")) {
                    throw new IllegalArgumentException("read region '" + region + "' requires an address range like 600-6ff");
                }
            } else if (!rest.isEmpty() && !rest.startsWith(":")) {
                throw new IllegalArgumentException("read region '" + region + "' does not take a range");
            }
        } else {
            throw new IllegalArgumentException("invalid read region type '" + region + "' (valid: p e i c b a d)");
        }
        // For P and E the matched range holds neither character, so this affects only the other
        // types, e.g. "c:" becomes "C"; "p:600-6ff" is stored as "P600-6ff" and upper-cased later
        // in translate().
        rest = rest.replace(":", "").replace("=", ""); // engine expects -G<region><hex> without separator
        readRegions.add(region + rest);
    }

    /** Friendly tool name (pk5) -> engine identifier (PK5), case-insensitive, as it is literally substituted into the command line. */
    private static String normalizeTool(String name) {
        // Example: "PicKit4" lowers to "pickit4" and maps to "PK4"; an unlisted "foo" comes back
        // as "FOO".
        String alias = TOOL_ALIASES.get(name.toLowerCase());
        return alias != null ? alias : name.toUpperCase();
    }

    /** Strips a leading "dsPIC" (before 30/33), "rfPIC" or "PIC" from the device name, case-insensitive. */
    static String stripDevicePrefix(String device) {
        // Each pattern needs at least one character after the prefix, so a bare "pic" comes back
        // unchanged, and the remainder keeps its case: "pic16f1779" gives "16f1779", and
        // "atmega328p" matches nothing and is returned trimmed.
        String input = device.trim();
        // Only a dsPIC prefix followed by 30 or 33 is stripped; other dspic names match none of
        // the patterns, because they do not start with "pic", and stay whole.
        if (input.matches("(?i)dspic3[03].+")) {
            return input.substring(5);
        }
        if (input.matches("(?i)rfpic.+")) {
            return input.substring(5);
        }
        if (input.matches("(?i)pic.+")) {
            return input.substring(3);
        }
        return input;
    }

    /* -------------------------------------------------------------- *
     *                    Translation to engine options               *
     * -------------------------------------------------------------- */

    /** @return engine argv. If there is a problem, it throws IllegalArgumentException. */
    private List<String> translate() {
        // Must run first, because it may switch on verify; building the list before this call
        // would leave out the implied -Y flag.
        validateRequest();
        List<String> w = new ArrayList<>();
        if (tool != null) {
            w.add("-TP" + tool);
        }
        if (serial != null) {
            w.add("-TS" + serial);
        }
        if (!hexFiles.isEmpty()) {
            w.add("-F" + String.join(";", hexFiles));
        }
        if (readFile != null) {
            w.add("-GF" + readFile);
        }
        for (String region : readRegions) {
            // Upper-cases the range text that addReadRegion() kept as typed, so "P600-6ff" is
            // emitted as "-GP600-6FF".
            w.add("-G" + region.toUpperCase());
        }
        if (showId) {
            w.add("-I");
        }
        if (checksum) {
            w.add("-K");
        }
        if (crc32) {
            w.add("-OZ");
        }
        if (cpChecksum) {
            w.add("-OSC");
        }
        if (erase) {
            w.add("-E");
        }
        if (blankCheck) {
            w.add("-C");
        }
        if (program) {
            // programRegions may be "", which produces a bare "-M".
            w.add("-M" + programRegions);
        }
        if (verify) {
            w.add("-Y" + verifyRegions);
        }
        if (connectOnly) {
            w.add("-OK");
        }
        if (power) {
            w.add("-W");
        }
        if (release) {
            w.add("-OL");
        }
        if (vddFirst) {
            w.add("-OD");
        }
        if (verifyId) {
            w.add("-OV");
        }
        if (noErase) {
            w.add("-OH");
        }
        for (String range : preserveRanges) {
            w.add("-OP" + range);
        }
        if (preserveEeprom) {
            w.add("-Z");
        }
        if (preserveUserid) {
            w.add("-OID");
        }
        if (iface != null) {
            w.add("-ORI" + iface);
        }
        if (speed != null) {
            w.add("-ORS" + speed);
        }
        if (jtagWires != null) {
            w.add("-OJ" + jtagWires);
        }
        // A device is required once any engine flag is present; with no flags and no device an
        // empty list is returned, and execute() is called with no arguments.
        if (device == null && !w.isEmpty() && !packs) {
            throw new IllegalArgumentException("no device given (pass it as the positional argument)");
        }
        if (device != null) {
            // The device goes last with its prefix removed: "dspic33ep128gp502" becomes
            // "-P33ep128gp502".
            w.add("-P" + stripDevicePrefix(device));
        }
        return w;
    }

    /** Operations that use a hex file need one; --program implies --verify unless --no-verify is given. */
    private void validateRequest() {
        if (listTools || packs) {
            return;
        }
        // Program, verify, checksum and cp-checksum need a hex file; crc32 is not in this set and
        // passes without one.
        boolean writes = program || verify || checksum || cpChecksum;
        if (writes && hexFiles.isEmpty()) {
            throw new IllegalArgumentException("this operation needs a hex file (--hex < file>)");
        }
        // --no-verify only blocks the implied verify, so an explicit --verify is still emitted.
        // Example: "-pc -f a.hex" ends up with both "-MC" and "-YC".
        if (program && !verify && !noVerify) {
            verify = true;
            verifyRegions = programRegions;
        }
    }

    /* -------------------------------------------------------------- *
     *                    Attached-tool scanning                      *
     * -------------------------------------------------------------- */

    /** Prints the attached tools reported by IPELibrary.getCurrentAvailableToolList(). */
    private void listConnectedTools() {
        try {
            // Any failure, including errors thrown inside the library, prints the cause and exits
            // with status 1; each entry is printed through its toString().
            List<?> list = new IPELibrary().getCurrentAvailableToolList();
            if (list == null || list.isEmpty()) {
                System.out.println("No tools found.");
                return;
            }
            System.out.println("Available tools:");
            for (Object t : list) {
                System.out.println("  " + t);
            }
        } catch (Throwable ex) {
            System.err.println(PROG + ": tool scan failed: " + ex);
            System.exit(1);
        }
    }

    /** --dfp NAME,VERSION[,VENDOR] -> CmdApp.setDfpOverride(). */
    private void applyDfpOverride() {
        // String.split drops trailing empty parts, so "NAME,1.0," counts as two parts; each part
        // is trimmed afterwards.
        String[] parts = dfpVersion.split(",");
        if (parts.length < 2 || parts.length > 3) {
            throw new IllegalArgumentException("--dfp expects NAME,VERSION or NAME,VERSION,VENDOR");
        }
        String name = parts[0].trim();
        String version = parts[1].trim();
        String vendor = parts.length > 2 ? parts[2].trim() : null;
        // A null result means the pack name is unknown; an empty list passes this check and fails
        // at the version check below.
        List<PackRelease> installed = PackManagerService.getPackRepoProvider().getInstalledReleases(name);
        if (installed == null) {
            throw new IllegalArgumentException("pack not installed: " + name + " (see --packs)");
        }
        boolean found = false;
        for (PackRelease r : installed) {
            // Version and vendor compare case-insensitively; the first matching release is used,
            // and when no vendor was given it is taken from that release, which may leave it null.
            if (r.getVersion() != null && r.getVersion().equalsIgnoreCase(version)) {
                if (vendor == null || (r.getVendor() != null && r.getVendor().equalsIgnoreCase(vendor))) {
                    found = true;
                    if (vendor == null) {
                        vendor = r.getVendor();
                    }
                    break;
                }
            }
        }
        if (!found) {
            throw new IllegalArgumentException("version " + version + " of pack " + name + " is not installed (see --packs)");
        }
        CmdApp.setDfpOverride(name, version, vendor);
    }

    /** Installed pack inventory; ends up to stdout. */
    private void listInstalledPacks() {
        try {
            // Any failure prints the cause to stderr and exits with status 1.
            List<Pack> installed = PackManagerService.getPackRepoProvider().getInstalledPacks();
            if (installed == null || installed.isEmpty()) {
                System.out.println("No packs installed.");
                return;
            }
            System.out.println("Installed packs:");
            for (Pack pack : installed) {
                List<PackRelease> rels = pack.getListOfInstalledReleases();
                if (rels == null || rels.isEmpty()) {
                    System.out.println("  " + pack.getName());
                    continue;
                }
                for (PackRelease r : rels) {
                    // Each line has the NAME,VERSION,VENDOR form that --dfp accepts.
                    System.out.println("  " + pack.getName() + "," + r.getVersion() + "," + r.getVendor());
                }
            }
        } catch (Throwable ex) {
            System.err.println(PROG + ": pack listing failed: " + ex);
            System.exit(1);
        }
    }

    /* -------------------------------------------------------------- *
     *                             Usage                              *
     * -------------------------------------------------------------- */

    /** -h / --help. Device spec and memory regions are both case-insensitive. */
    private static void usage(PrintStream out) {
        // Indent put before each option line.
        String v = "  ";
        out.println("Usage: " + PROG + " [options] <device>");
        out.println();
        out.println("Device is e.g. pic16f1779, dspic33ep128gp502, atmega328p, atsamd21j18a.");
        out.println();
        out.println("Operations:");
        out.println(v + "-p, --program[=regions]    program from hex file (regions: p,e,i,c,b,a)");
        out.println(v + "-v, --verify[=regions]     verify against hex file (implied by --program)");
        out.println(v + "-e, --erase                erase device");
        out.println(v + "-c, --blank-check          blank check device");
        out.println(v + "-r, --read FILE            read device into FILE (hex)");
        out.println(v + "    --read-region SPEC     dump region to screen (e.g. p:600-6ff, c)");
        out.println(v + "    --connect              connect only");
        out.println(v + "    --id                   display device id");
        out.println(v + "    --checksum             display hex file checksum");
        out.println(v + "    --crc32                display hex file CRC32");
        out.println(v + "    --cp-checksum          display code-protect-off checksum");
        out.println();
        out.println("Tool selection:");
        out.println(v + "-t, --tool NAME            pk5 pk4 icd4 icd5 snap ice4 nedbg pkob4 pkbasic ...");
        out.println(v + "-s, --serial SNO           select tool by serial number");
        out.println(v + "    --list-tools           list connected tools and exit");
        out.println();
        out.println("Options:");
        out.println(v + "-f, --hex FILE             hex file (repeatable; files are merged)");
        out.println(v + "    --power                power target from the tool");
        out.println(v + "    --release              release target from reset when done");
        out.println(v + "    --vdd-first            power target via VDD first where supported");
        out.println(v + "    --verify-id            verify device id before programming");
        out.println(v + "    --no-erase             do not erase all before programming");
        out.println(v + "    --no-verify            do not verify after programming");
        out.println(v + "    --preserve RANGE       preserve program memory range, repeatable (e.g. 0-1ff)");
        out.println(v + "    --preserve-eeprom      preserve EEPROM on program");
        out.println(v + "    --preserve-userid      preserve user id memory on program");
        out.println(v + "    --interface NAME       AVR/SAM interface: jtag swd updi isp tpi pdi hvpp hvsp");
        out.println(v + "    --speed MHZ            AVR/SAM interface clock speed");
        out.println(v + "    --jtag N               JTAG wires: 2 or 4");
        out.println(v + "    --dfp VERSION          use a specific device pack version");
        out.println(v + "    --packs                list installed device packs and exit");
        out.println(v + "-h, --help                 this help");
        out.println(v + "    --version              version info");
    }

}
