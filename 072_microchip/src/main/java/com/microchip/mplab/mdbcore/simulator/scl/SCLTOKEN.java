/*
 * Holds the string constants used to build SCL source text: keywords, punctuation, file modes,
 * time units and indentation levels. It also holds "Yes"/"No" option values. SCLHelper imports
 * them statically and appends them in sequence, so the exact spelling of each constant is what
 * appears in generated code.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

public class SCLTOKEN
{
	/**
	 * Indent level n is n groups of four spaces, for levels 0 through 9; any higher index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final static String[] INDENT =
	{
		"",
		"    ",
		"        ",
		"            ",
		"                ",
		"                    ",
		"                        ",
		"                            ",
		"                                ",
		"                                    "
	};

	public final static String ACCESSIN = "accessin";
	public final static String TRIGGERIN = "triggerin";
	public final static String TRIGGERINGPR = "triggerin_gpr";
	public final static String ACCESSOUT = "accessout";
	public final static String TRIGGEROUT = "triggerout";
	public final static String TRIGGEROUTGPR = "triggerout_gpr";
	public final static String PROCESS = "process";
	public final static String IS = "is";
	public final static String WAIT = "wait";
	public final static String UNTIL = "until";
	public final static String FOR = "for";
	public final static String LOOP = "loop";
	public final static String END = "end";
	public final static String EXIT = "exit";
	public final static String WHEN = "when";
	/**
	 * Includes the call parentheses, so it can be appended as a complete expression.
	 */
	public final static String NOW = "now()";
	public final static String TESTBENCH = "testbench";
	public final static String CONFIG = "configuration";
	public final static String SHARED_LABEL = "shared label ";
	public final static String REPORT = "report";
	public final static String IF = "if";
	public final static String THEN = "then";
	public final static String ELSE = "else";
	public final static String NOT = "not";
	/**
	 * Bit literals keep their single quotes so they appear as quoted characters in the output.
	 */
	public final static String HIGH_BIT = "'1'";
	public final static String LOW_BIT = "'0'";
	public final static String L_PAR = "(";
	public final static String R_PAR = ")";
	public final static String BEGIN = "begin";
	public final static String WS = " ";
	/**
	 * Taken from the platform line separator, so generated text uses CRLF on Windows and LF
	 * elsewhere.
	 */
	public final static String EOL = System.getProperty("line.separator");
	public final static String COMMA = ",";
	public final static String SEMICOLON = ";";
	public final static String COLON = ":";
	public final static String ASSIGN = "<=";
	/**
	 * Equality test in generated conditions, distinct from ASSIGN, which is used for signal
	 * assignment.
	 */
	public final static String EQ = "==";
	public final static String GE = ">=";
	public final static String LT = "<";
	public final static String MINUS = "-";
	public final static String SLASH = "/";
	public final static String QUOTE = "\"";
	public final static String SINGLEQUOTE = "'";
	/**
	 * Two double-quote characters, written as one token.
	 */
	public final static String QUOTEQUOTE = "\"\"";
	public final static String TAB = "\t";
	public final static String COMMENT = "// ";
	public final static String FORMATTED_MODE = "formatted_mode";
	public final static String BINARY_MODE = "binary_mode";
	public final static String HEX_MODE = "hex_mode";
	public final static String DEC_MODE = "dec_mode";
	public final static String TRUE = "true";
	public final static String FALSE = "false";
	public final static String TIMEUNIT_CYC = "cyc";
	public final static String TIMEUNIT_IC = "ic";
	public final static String TIMEUNIT_FS = "fs";
	public final static String TIMEUNIT_PS = "ps";
	public final static String TIMEUNIT_NS = "ns";
	public final static String TIMEUNIT_US = "us";
	public final static String TIMEUNIT_MS = "ms";
	public final static String TIMEUNIT_SEC = "sec";
	public final static String TIMEUNIT_MIN = "min";
	public final static String TIMEUNIT_HR = "hr";
	/**
	 * Held as text, not a number, so it can be appended directly to generated text.
	 */
	public final static String LIT_HEXBASE = "16";
	
	public final static String POUND = "#";
	
	/**
	 * Match the exact option text; SCLHelper compares its rewind option against "No"
	 * case-sensitively.
	 */
	public final static String NO = "No";
	public final static String YES = "Yes";
}
