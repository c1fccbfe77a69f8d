package com.microchip.mplab.mdbcore.simulator.scl;

import com.microchip.mplab.mdbcore.simulator.scl.Symbol.ObjectStorageClass;
import java.util.ArrayList;

public class BuiltInSubProgramDescriptors {
    /**
     * This list is filled once in the constructor and is returned by index or by name. The
     * returned descriptors are the stored objects themselves, so changing one through its setters
     * changes it for every later lookup.
     */
    protected ArrayList<BuiltInSubProgramDescriptor> descriptors = null;
    
    // Definition of IDs of built-in subprograms VHDL
    public enum BuiltInSubProgramIDs {
        /**
         * NONE is not assigned to any descriptor built in this class.
         */
        NONE,
        NOW,            // "now"
        REPORT,         // "report"
        WAIT,           // "wait"
        ACCESSIN,       // "accessin"
        ACCESSOUT,      // "accessout"
        TRIGGERIN,      // "triggerin"
        TRIGGEROUT,     // "triggerout"
        /**
         * This is the family ID for both "triggerin_gpr" variants and also the ID of the variant
         * that has a signal indicator.
         */
        TRIGGERINGPR,   // "triggerin_gpr"
        /**
         * This is the "triggerin_gpr" variant that takes two port addresses instead of a signal
         * indicator.
         */
        TRIGGERINGPR1,  // "triggerin_gpr"
        TRIGGEROUTGPR,  // "triggerout_gpr"
        TRIGGEROUTGPR1, // "triggerout_gpr"
        /**
         * This is the family ID for both "packetin" variants and also the ID of the variant whose
         * first parameter is a line.
         */
        PACKETIN,       // "packetin"
        PACKETIN1,      // "packetin"
        READLINE,       // "readline"
        /**
         * READ is used only as the family ID shared by all "read" variants. No descriptor has it
         * as its own ID.
         */
        READ,           // "read"
        READINT,        // "read"
        READINT1,       // "read"
        READSTR,        // "read"
        READSTR1,       // "read"
        READTIME,       // "read"
        READTIME1,      // "read"
        READBYTES,      // "read"
        ENDFILE,        // "endfile"
        /**
         * FILEOPEN is used only as the family ID of the two "file_open" variants.
         */
        FILEOPEN,       // "file_open"
        FOPENTEXT,      // "file_open"
        FOPENTEXT1,     // "file_open" (2nd version)
        FILECLOSE,      // "file_close"
        MATCH,          // "match"
        RANDOMTIME,     // "random_time"
        /**
         * PRINT is used only as the family ID. The variants are PRINT1 to PRINT5, numbered by
         * their parameter count of one to five.
         */
        PRINT,          // "print"
        PRINT1,         // "print"
        PRINT2,         // "print"
        PRINT3,         // "print"
        PRINT4,         // "print"
        PRINT5          // "print"
    }

    // Definition of built-in subprogram name constants
    public static final String SUBPROG_ACCESSIN =       "accessin";
    public static final String SUBPROG_ACCESSOUT =      "accessout";
    public static final String SUBPROG_TRIGGERIN =      "triggerin";
    public static final String SUBPROG_TRIGGERIN_GPR =  "triggerin_gpr";
    public static final String SUBPROG_TRIGGEROUT =     "triggerout";
    public static final String SUBPROG_TRIGGEROUT_GPR = "triggerout_gpr";
    public static final String SUBPROG_PACKETIN =       "packetin";
    public static final String SUBPROG_NOW =            "now";
    public static final String SUBPROG_REPORT =         "report";
    public static final String SUBPROG_WAIT =           "wait";
    public static final String SUBPROG_READLINE =       "readline";
    public static final String SUBPROG_READ =           "read";
    public static final String SUBPROG_ENDFILE =        "endfile";
    public static final String SUBPROG_FILEOPEN =       "file_open";
    public static final String SUBPROG_FILECLOSE =      "file_close";
    public static final String SUBPROG_MATCH =          "match";
    public static final String SUBPROG_RANDOM_TIME =    "random_time";
    public static final String SUBPROG_PRINT =          "print";
    
    
    // Inner class that implements data structures for storing of parameter descriptions
    public static class SubProgramParamDescriptor {
        /**
         * The marker "<>" stands for a parameter whose type is not fixed by this table. Every
         * signal parameter below and all "print" parameters use it, so type checks must treat it
         * as matching any type.
         */
        protected String baseType;  // type name - "<>" for untyped parameters
        /**
         * This records whether the argument is passed as a constant, variable, signal or file
         * object. It is kept alongside the type so that overloads with the same types but
         * different classes stay distinguishable.
         */
        protected ObjectStorageClass objectStorageClass;
        
        public SubProgramParamDescriptor(String t, ObjectStorageClass c) {
            baseType =  t;
            objectStorageClass = c;
        }
        
        public String getBaseType() {
            return baseType;
        }
        public ObjectStorageClass getObjectStorageClass() {
            return objectStorageClass;
        }
    }

    // Inner class that implements data structures for storing of BUILT-IN subprogram descriptions
    public static class BuiltInSubProgramDescriptor {
        protected String name;
        /**
         * All overloads of one name share this value, for example READ for every "read" variant
         * and PRINT for every "print" variant. Callers can therefore group overloads by family and
         * tell them apart through getID().
         */
        protected BuiltInSubProgramIDs idFamily;  // subprogram group ID (same ID for e.g. all variants of "read")
        /**
         * This is unique per variant and distinguishes overloads that share a name and family,
         * such as READINT versus READINT1, which differ only by a trailing boolean.
         */
        protected BuiltInSubProgramIDs id;        // specific subprogram variant ID (e.g. "read" without extra boolean parameter)
        /**
         * Functions carry a real type name here ("cycle", "boolean"). Procedures use the marker
         * "<void>", so code comparing against it must use the exact spelling.
         */
        protected String typeName;                // function return type or "<void>" if procedure (subroutine)
        /**
         * The list order is the positional parameter order of the subprogram. An empty list, as
         * for "now", means the subprogram takes no parameters, which is different from a null
         * list.
         */
        protected ArrayList<SubProgramParamDescriptor> params;
        protected String packageName;
        
        /**
         * The fields start as null and are filled through the setters. An entry read before all
         * setters run may return null from its getters.
         */
        public BuiltInSubProgramDescriptor() {
        }
        
        public String getName() {
            return name;
        }
        public BuiltInSubProgramIDs getFamilyID() {
            return idFamily;
        }
        public BuiltInSubProgramIDs getID() {
            return id;
        }
        public String getTypeName() {
            return typeName;
        }
        public ArrayList<SubProgramParamDescriptor> getParams() {
            return params;
        }
        public String getPackageName() {
            return packageName;
        }
        public void setName(String n) {
            name = n;
        }
        public void setFamilyID(BuiltInSubProgramIDs id) {
            idFamily = id;
        }
        public void setID(BuiltInSubProgramIDs i) {
            id = i;
        }
        public void setTypeName(String n) {
            typeName = n;
        }
        public void setParams(ArrayList<SubProgramParamDescriptor> p) {
            params = p;
        }
        public void setPackageName(String n) {
            packageName = n;
        }
    }

    

    // Initialize the list of built in subprogram descriptions
    public BuiltInSubProgramDescriptors() {
        // The order of the additions below matters. It sets the indices seen by
        // getDescriptor(int), and it decides which overload getDescriptor(String) returns first
        // for a shared name. Insert a new variant after the existing ones of its name unless the
        // lookup result is meant to change.
        descriptors = new ArrayList<>();
        
        BuiltInSubProgramDescriptor descr;
        ArrayList<SubProgramParamDescriptor> params;

        /* procedure ACCESSIN(
            constant path         : in  string;
            constant mode         : in  vector_file_mode;
            signal   indicator    : out boolean_vector;
            variable active       : out boolean := false);   */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_ACCESSIN);
        descr.setFamilyID(BuiltInSubProgramIDs.ACCESSIN);
        descr.setID(BuiltInSubProgramIDs.ACCESSIN);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("string", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("vector_file_mode", ObjectStorageClass.CONSTANT));
        // The indicator vector is untyped here, so signal vectors of any element type are
        // accepted.
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.SIGNAL));
        params.add(new SubProgramParamDescriptor("boolean", ObjectStorageClass.CONSTANT));
        descr.setParams(params);
        // Each entry records the package that provides it, either "standard" or "textio".
        descr.setPackageName("standard");
        descriptors.add(descr);

         /* procedure ACCESSOUT(
            constant path         : in  string;
            constant mode         : in  vector_file_mode;
            signal   active       : out boolean_vector); */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_ACCESSOUT);
        descr.setFamilyID(BuiltInSubProgramIDs.ACCESSOUT);
        descr.setID(BuiltInSubProgramIDs.ACCESSOUT);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("string", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("vector_file_mode", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.SIGNAL));
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);

        /* procedure TRIGGERIN(
            constant path         : in  string;
            constant mode         : in  vector_file_mode;
            signal   indicator    : out boolean_vector;
            constant bidir_port   : in  paddress;
            variable rw_info      : out boolean := false);   */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_TRIGGERIN);
        descr.setFamilyID(BuiltInSubProgramIDs.TRIGGERIN);
        descr.setID(BuiltInSubProgramIDs.TRIGGERIN);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("string", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("vector_file_mode", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.SIGNAL));
        params.add(new SubProgramParamDescriptor("paddress", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("boolean", ObjectStorageClass.CONSTANT));
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);

        /* procedure TRIGGEROUT(
            constant path         : in    string;
            constant mode         : in    vector_file_mode;
            signal   indicator    : out   boolean_vector;
            constant bidir_port   : in    paddress); */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_TRIGGEROUT);
        descr.setFamilyID(BuiltInSubProgramIDs.TRIGGEROUT);
        descr.setID(BuiltInSubProgramIDs.TRIGGEROUT);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("string", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("vector_file_mode", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.SIGNAL));
        params.add(new SubProgramParamDescriptor("paddress", ObjectStorageClass.CONSTANT));
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);

        /* procedure PACKETIN(
            variable packet : inout line;
            signal indicator : out boolean_vector;
            constant rw_info : in boolean);     */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_PACKETIN);
        descr.setFamilyID(BuiltInSubProgramIDs.PACKETIN);
        descr.setID(BuiltInSubProgramIDs.PACKETIN);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("line", ObjectStorageClass.VARIABLE));
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.SIGNAL));
        params.add(new SubProgramParamDescriptor("boolean", ObjectStorageClass.CONSTANT));
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);

        /* procedure PACKETIN(
            variable poll     : out boolean;
            signal   indicator: out boolean_vector;
            constant rw_info  : in  boolean); */
        descr = new BuiltInSubProgramDescriptor();
        // This has the same name and family as the previous entry. Only the variant ID and the
        // first parameter (boolean instead of line) tell the two overloads apart.
        descr.setName(SUBPROG_PACKETIN);
        descr.setFamilyID(BuiltInSubProgramIDs.PACKETIN);
        descr.setID(BuiltInSubProgramIDs.PACKETIN1);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("boolean", ObjectStorageClass.VARIABLE));
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.SIGNAL));
        params.add(new SubProgramParamDescriptor("boolean", ObjectStorageClass.CONSTANT));
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);

        /* impure function NOW
            return cycle; */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_NOW);
        descr.setFamilyID(BuiltInSubProgramIDs.NOW);
        descr.setID(BuiltInSubProgramIDs.NOW);
        descr.setTypeName("cycle");
        // The list is still set, but left empty, so callers iterating the parameters get zero
        // iterations rather than a null.
        params = new ArrayList<>();
        // no parameters
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);

        /* procedure REPORT(
            constant msg        : in string;
            constant severity : in severity_level := note);  */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_REPORT);
        descr.setFamilyID(BuiltInSubProgramIDs.REPORT);
        descr.setID(BuiltInSubProgramIDs.REPORT);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("string", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("severity_level", ObjectStorageClass.CONSTANT));
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);

        /* procedure WAIT(
            constant count : in universal_integer := INFINITE_COUNT;
            signal   select_list : in boolean_vector;
            constant time_limit  : in cycle := INFINITY_TIME); */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_WAIT);
        descr.setFamilyID(BuiltInSubProgramIDs.WAIT);
        descr.setID(BuiltInSubProgramIDs.WAIT);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        // The type name here is "UniversalInteger", not "integer". Matching code must use this
        // exact spelling.
        params.add(new SubProgramParamDescriptor("UniversalInteger", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.SIGNAL));
        params.add(new SubProgramParamDescriptor("cycle", ObjectStorageClass.CONSTANT));
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);

        /* procedure READLINE(
            file     f: text;
            variable L: inout LINE); */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_READLINE);
        descr.setFamilyID(BuiltInSubProgramIDs.READLINE);
        descr.setID(BuiltInSubProgramIDs.READLINE);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("text", ObjectStorageClass.FILE));
        params.add(new SubProgramParamDescriptor("line", ObjectStorageClass.VARIABLE));
        descr.setParams(params);
        // This is the first of the "textio" entries. Everything from here up to ENDFILE belongs to
        // that package.
        descr.setPackageName("textio");
        descriptors.add(descr);

        /* procedure READ(
            variable L : inout LINE;
            variable VALUE : out UniversalInteger); */
        descr = new BuiltInSubProgramDescriptor();
        // READINT is the first "read" added, so it is the one a name lookup for "read" returns.
        descr.setName(SUBPROG_READ);
        descr.setFamilyID(BuiltInSubProgramIDs.READ);
        descr.setID(BuiltInSubProgramIDs.READINT);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("line", ObjectStorageClass.VARIABLE));
        params.add(new SubProgramParamDescriptor("UniversalInteger", ObjectStorageClass.VARIABLE));
        descr.setParams(params);
        descr.setPackageName("textio");
        descriptors.add(descr);

        /* procedure READ(
            variable L : inout LINE;
            variable VALUE: out UniversalInteger;
            variable GOOD : out BOOLEAN); */
        descr = new BuiltInSubProgramDescriptor();
        // This matches READINT plus a trailing boolean variable. Argument count alone separates
        // the two.
        descr.setName(SUBPROG_READ);
        descr.setFamilyID(BuiltInSubProgramIDs.READ);
        descr.setID(BuiltInSubProgramIDs.READINT1);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("line", ObjectStorageClass.VARIABLE));
        params.add(new SubProgramParamDescriptor("UniversalInteger", ObjectStorageClass.VARIABLE));
        params.add(new SubProgramParamDescriptor("boolean", ObjectStorageClass.VARIABLE));
        descr.setParams(params);
        descr.setPackageName("textio");
        descriptors.add(descr);

        /* procedure READ(
            variable L: inout LINE;
            variable VALUE: out STRING); */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_READ);
        descr.setFamilyID(BuiltInSubProgramIDs.READ);
        descr.setID(BuiltInSubProgramIDs.READSTR);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("line", ObjectStorageClass.VARIABLE));
        params.add(new SubProgramParamDescriptor("string", ObjectStorageClass.VARIABLE));
        descr.setParams(params);
        descr.setPackageName("textio");
        descriptors.add(descr);

        /* procedure READ(
            variable L: inout LINE;
            variable VALUE: out STRING;
            variable GOOD: out BOOLEAN); */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_READ);
        descr.setFamilyID(BuiltInSubProgramIDs.READ);
        descr.setID(BuiltInSubProgramIDs.READSTR1);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("line", ObjectStorageClass.VARIABLE));
        params.add(new SubProgramParamDescriptor("string", ObjectStorageClass.VARIABLE));
        params.add(new SubProgramParamDescriptor("boolean", ObjectStorageClass.VARIABLE));
        descr.setParams(params);
        descr.setPackageName("textio");
        descriptors.add(descr);

        /* procedure READ(
            variable L : inout LINE;
            variable VALUE : out time); */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_READ);
        descr.setFamilyID(BuiltInSubProgramIDs.READ);
        descr.setID(BuiltInSubProgramIDs.READTIME);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("line", ObjectStorageClass.VARIABLE));
        params.add(new SubProgramParamDescriptor("time", ObjectStorageClass.VARIABLE));
        descr.setParams(params);
        descr.setPackageName("textio");
        descriptors.add(descr);

        /* procedure READ(
            variable L : inout LINE;
            variable VALUE : out time;
            variable GOOD  : out boolean); */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_READ);
        descr.setFamilyID(BuiltInSubProgramIDs.READ);
        descr.setID(BuiltInSubProgramIDs.READTIME1);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("line", ObjectStorageClass.VARIABLE));
        params.add(new SubProgramParamDescriptor("time", ObjectStorageClass.VARIABLE));
        params.add(new SubProgramParamDescriptor("boolean", ObjectStorageClass.VARIABLE));
        descr.setParams(params);
        descr.setPackageName("textio");
        descriptors.add(descr);

        /* procedure READ( -- unsynthesisable
            variable F      : inout text;
            signal   slv    : out ExternalBaseValue_vector; -- value can be read into BIT_VECTOR parameter so that the base value of the string is retained (No conversion to hexadecimal)
            constant length : UniversalInteger); */
        descr = new BuiltInSubProgramDescriptor();
        // This variant takes a file rather than a line as its first parameter, which separates it
        // from the other "read" overloads of the same length.
        descr.setName(SUBPROG_READ);
        descr.setFamilyID(BuiltInSubProgramIDs.READ);
        descr.setID(BuiltInSubProgramIDs.READBYTES);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("text", ObjectStorageClass.FILE));
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.SIGNAL));
        params.add(new SubProgramParamDescriptor("UniversalInteger", ObjectStorageClass.CONSTANT));
        descr.setParams(params);
        descr.setPackageName("textio");
        descriptors.add(descr);
        
        // END OF "TEXTIO" PACKAGE SUBPROGRAMS
        
        /* function ENDFILE(file f : text)
            return boolean; */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_ENDFILE);
        descr.setFamilyID(BuiltInSubProgramIDs.ENDFILE);
        descr.setID(BuiltInSubProgramIDs.ENDFILE);
        descr.setTypeName("boolean");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("text", ObjectStorageClass.FILE));
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);

        /* procedure FILE_OPEN(
            file   f        : text;
            constant ex     : string;
            constant mode   : file_open_kind := read_mode);  */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_FILEOPEN);
        descr.setFamilyID(BuiltInSubProgramIDs.FILEOPEN);
        // In FOPENTEXT the first parameter is the file. In FOPENTEXT1 below, a status variable
        // comes first, so the position of the file parameter differs between the two.
        descr.setID(BuiltInSubProgramIDs.FOPENTEXT);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("text", ObjectStorageClass.FILE));
        params.add(new SubProgramParamDescriptor("string", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("file_open_kind", ObjectStorageClass.CONSTANT));
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);

        /* procedure FILE_OPEN(
            out status      : file_open_status;
            file    f       : text;
            constant ex     : string;
            constant mode   : file_open_kind := read_mode); */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_FILEOPEN);
        descr.setFamilyID(BuiltInSubProgramIDs.FILEOPEN);
        descr.setID(BuiltInSubProgramIDs.FOPENTEXT1);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("file_open_status", ObjectStorageClass.VARIABLE));
        params.add(new SubProgramParamDescriptor("text", ObjectStorageClass.FILE));
        params.add(new SubProgramParamDescriptor("string", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("file_open_kind", ObjectStorageClass.CONSTANT));
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);

        /* procedure FILE_CLOSE(file f : text); */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_FILECLOSE);
        descr.setFamilyID(BuiltInSubProgramIDs.FILECLOSE);
        descr.setID(BuiltInSubProgramIDs.FILECLOSE);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("text", ObjectStorageClass.FILE));
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);

        /* function MATCH(
            constant line           : string;
            constant pattern        : string)
        return boolean; */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_MATCH);
        descr.setFamilyID(BuiltInSubProgramIDs.MATCH);
        descr.setID(BuiltInSubProgramIDs.MATCH);
        descr.setTypeName("boolean");
        params = new ArrayList<>();
        // The first parameter is untyped, so both a line variable and a string are accepted.
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("string", ObjectStorageClass.CONSTANT));
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);

        /* procedure RANDOM_TIME(
            constant min_cycles : in UniversalInteger;
            constant max_cycles : in UniversalInteger;
            constant seed       : in string; -- empty for system generated start value
            variable result     : inout UniversalInteger;
            variable seed_out   : inout UniversalInteger;
            variable tm         : out time); */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_RANDOM_TIME);
        descr.setFamilyID(BuiltInSubProgramIDs.RANDOMTIME);
        descr.setID(BuiltInSubProgramIDs.RANDOMTIME);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("UniversalInteger", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("UniversalInteger", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("string", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("UniversalInteger", ObjectStorageClass.VARIABLE));
        params.add(new SubProgramParamDescriptor("UniversalInteger", ObjectStorageClass.VARIABLE));
        params.add(new SubProgramParamDescriptor("time", ObjectStorageClass.VARIABLE));
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);

        /* procedure PRINT(
            constant msg : in string); */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_PRINT);
        descr.setFamilyID(BuiltInSubProgramIDs.PRINT);
        // The "print" variants all use untyped constants. They can therefore be told apart only by
        // the number of arguments, from one for PRINT1 up to five for PRINT5.
        descr.setID(BuiltInSubProgramIDs.PRINT1);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.CONSTANT)); // dynamic array - any type
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);

        /* procedure PRINT(
            in file out_file;
            constant msg : in string); */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_PRINT);
        descr.setFamilyID(BuiltInSubProgramIDs.PRINT);
        descr.setID(BuiltInSubProgramIDs.PRINT2);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.CONSTANT)); // any type
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.CONSTANT)); // any type
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);

        /* procedure PRINT(
            constant msg  : in string;
            constant wait_time : in cycle;
            constant path      : in string); */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_PRINT);
        descr.setFamilyID(BuiltInSubProgramIDs.PRINT);
        descr.setID(BuiltInSubProgramIDs.PRINT3);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.CONSTANT)); // any type
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.CONSTANT)); // any type
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.CONSTANT)); // any type
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);
        
        /* procedure PRINT(
            in out_file out_file;
            constant msg : in string;
            constant wait_time : in cycle ) ;
            constant path file : in string); */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_PRINT);
        descr.setFamilyID(BuiltInSubProgramIDs.PRINT);
        descr.setID(BuiltInSubProgramIDs.PRINT4);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.CONSTANT)); // any type
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.CONSTANT)); // any type
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.CONSTANT)); // any type
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.CONSTANT)); // any type
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);

        /* procedure PRINT(
            in out_file out_file;
            constant msg : in string;
            constant wait_time : in cycle;
            constant path : in string);  -- MPLAB SCL implements additional parameter "size_specifier" */
        descr = new BuiltInSubProgramDescriptor();
        descr.setName(SUBPROG_PRINT);
        descr.setFamilyID(BuiltInSubProgramIDs.PRINT);
        descr.setID(BuiltInSubProgramIDs.PRINT5);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.CONSTANT)); // any type
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.CONSTANT)); // any type
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.CONSTANT)); // any type
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.CONSTANT)); // any type
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.CONSTANT)); // any type
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);

        
        
        /* procedure TRIGGERIN_GPR(
            constant path         : in  string;
            constant mode         : in  vector_file_mode;
            signal   indicator    : out boolean_vector;
            constant bidir_port   : in  paddress;
            variable rw_info      : out boolean := false;
            constant strobe_index : in  UniversalInteger ); */
        descr = new BuiltInSubProgramDescriptor();
        // This entry has the same parameters as "triggerin" plus a trailing strobe index.
        descr.setName(SUBPROG_TRIGGERIN_GPR);
        descr.setFamilyID(BuiltInSubProgramIDs.TRIGGERINGPR);
        descr.setID(BuiltInSubProgramIDs.TRIGGERINGPR);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("string", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("vector_file_mode", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.SIGNAL));
        params.add(new SubProgramParamDescriptor("paddress", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("boolean", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("UniversalInteger", ObjectStorageClass.CONSTANT));
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);
        
        /* procedure TRIGGERIN_GPR(
            constant path         : in  string;
            constant mode         : in  vector_file_mode;
            constant bidir_port   : in  paddress;
            constant bidir_port2  : in  paddress;
            variable rw_info      : out boolean := false;
            constant strobe_index : in  UniversalInteger ); */
        descr = new BuiltInSubProgramDescriptor();
        // Here two port addresses replace the signal indicator, so this variant has no signal
        // parameter at all.
        descr.setName(SUBPROG_TRIGGERIN_GPR);
        descr.setFamilyID(BuiltInSubProgramIDs.TRIGGERINGPR);
        descr.setID(BuiltInSubProgramIDs.TRIGGERINGPR1);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("string", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("vector_file_mode", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("paddress", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("paddress", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("boolean", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("UniversalInteger", ObjectStorageClass.CONSTANT));
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);
        
                
        /* procedure TRIGGEROUT_GPR(
            constant path         : in  string;
            constant mode         : in  vector_file_mode;
            signal   indicator    : out boolean_vector;
            constant bidir_port   : in  paddress;
            constant strobe_index : in  UniversalInteger ); */
        descr = new BuiltInSubProgramDescriptor();
        // This entry has the same parameters as "triggerout" plus a trailing strobe index.
        descr.setName(SUBPROG_TRIGGEROUT_GPR);
        descr.setFamilyID(BuiltInSubProgramIDs.TRIGGEROUTGPR);
        descr.setID(BuiltInSubProgramIDs.TRIGGEROUTGPR);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("string", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("vector_file_mode", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("<>", ObjectStorageClass.SIGNAL));
        params.add(new SubProgramParamDescriptor("paddress", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("UniversalInteger", ObjectStorageClass.CONSTANT));
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);
        
                
        /* procedure TRIGGEROUT_GPR(
            constant path         : in  string;
            constant mode         : in  vector_file_mode;
            constant bidir_port   : in  paddress;
            constant bidir_port2  : in  paddress;
            constant strobe_index : in  UniversalInteger ); */
        descr = new BuiltInSubProgramDescriptor();
        // As with TRIGGERINGPR1, a second port address replaces the signal indicator.
        descr.setName(SUBPROG_TRIGGEROUT_GPR);
        descr.setFamilyID(BuiltInSubProgramIDs.TRIGGEROUTGPR);
        descr.setID(BuiltInSubProgramIDs.TRIGGEROUTGPR1);
        descr.setTypeName("<void>");
        params = new ArrayList<>();
        params.add(new SubProgramParamDescriptor("string", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("vector_file_mode", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("paddress", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("paddress", ObjectStorageClass.CONSTANT));
        params.add(new SubProgramParamDescriptor("UniversalInteger", ObjectStorageClass.CONSTANT));
        descr.setParams(params);
        descr.setPackageName("standard");
        descriptors.add(descr);
    }
    
    /**
     * Counts every overload separately, so "read" alone contributes seven entries and "print"
     * five.
     */
    public int getNumBuiltInSubProgramDescriptors() {
        return descriptors.size();
    }
    
    /**
     * Gives direct access by position in construction order. It throws IndexOutOfBoundsException
     * for an index outside 0 to getNumBuiltInSubProgramDescriptors() - 1.
     */
    public BuiltInSubProgramDescriptor getDescriptor(int index) {
        return descriptors.get(index);
    }
    
    /**
     * Looks up a descriptor by subprogram name. It returns null when no entry has that name.
     * Because every entry has its name set in the constructor, the loop never compares against a
     * null name. A null argument simply matches nothing.
     */
    public BuiltInSubProgramDescriptor getDescriptor(String name) {
        BuiltInSubProgramDescriptor descr = null;
        for(BuiltInSubProgramDescriptor d : descriptors) {
            // The match ignores case, so "READ", "Read" and "read" all find the same entry. The
            // search returns the first entry in list order with that name, so for an overloaded
            // name such as "read" the result is always the first variant added (READINT). Picking
            // the right overload needs the family ID and the parameter list.
            if(d.getName().equalsIgnoreCase(name)) {
                descr = d;
                break;
            }
        }
        return descr;
    }
    
}
