/*
 * Builds the text of an SCL process that injects register data from a packet file, appending it to
 * a caller-supplied StringBuilder. The process is optionally wrapped in a testbench for a device.
 * It declares its own variables, opens the file and reads it line by line. Blank and comment lines
 * are skipped, "wait" and "rand" lines pause the process, and every other line is sent to the
 * destination with packetin. Each packetin is followed by a wait for the destination's
 * "_packet_done" signal. The static pszProcID is set at the start of each call and read by SCL_REG
 * while the text is built, so calls must not overlap.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

import static com.microchip.mplab.mdbcore.simulator.scl.SCLTOKEN.*;

import java.util.Random;

public class SCLHelper {	

	/**
	 * Counts unique-name calls across the whole program and is never reset, so successive unique
	 * calls for "PORTA" give the suffixes "_PORTA1", "_PORTA2" and so on.
	 */
	private static int nProcCount = 0;
	/**
	 * Suffix that SCL_REG appends to every generated variable name; it holds the value set by the
	 * most recent GenMBStimulusSCLCode call.
	 */
	private static String pszProcID = "";
	private static Random random = new Random();

	/**
	 * Adds a double quote on each side without escaping quotes inside x, so "wait " becomes
	 * "\"wait \"" in the output.
	 */
	private static String SCL_QUOTE(String x) {
		return "\"" + x + "\"";
	}

	/**
	 * Makes generated names distinct per process, e.g. with pszProcID "_PORTA2" the name "status"
	 * becomes "status_PORTA2".
	 */
	private static String SCL_REG(String x) {
		return x + pszProcID;
	}

	/**
	 * nextInt's bound is exclusive, so the result lies in 0..32767; the values become literal
	 * seeds in the generated text, so each generation bakes in different seeds.
	 */
	private static int rand(){
		return random.nextInt(Short.MAX_VALUE + 1);
    };

	/**
	 * nIndent indexes SCLTOKEN.INDENT, which has ten entries (0..9), and the body uses up to
	 * nIndent+6, so nIndent above 3 throws ArrayIndexOutOfBoundsException. strLabel, strComments
	 * and strRewind must be non-null because isEmpty and equals are called on them. strDest is
	 * used three ways: as the name suffix, as the packetin target, and as the prefix of the
	 * "_packet_done" signal name. A null or empty strDeviceName omits the testbench wrapper.
	 */
	public static void GenMBStimulusSCLCode	(StringBuilder buf,
											 int nIndent,
											 String strLabel,
											 String strDest,
											 String strFilename,
											 String strRewind,
											 String strComments,
											 String strDeviceName,	//If non-empty, the process is wrapped in a testbench for this device
											 boolean bVarUnique)
	{
		// BEGIN TESTBENCH
		if (strDeviceName!=null && !strDeviceName.isEmpty()) {
			// Opens the testbench header; the matching "end testbench;" is emitted at the very end
			// under the same condition.
			buf.append(TESTBENCH).append(WS).append(FOR);
			buf.append(QUOTE).append(strDeviceName).append(QUOTE).append(WS).append(IS).append(EOL);
			buf.append(BEGIN).append(EOL);
		}
	
		// BEGIN ROUTINE
		if (bVarUnique)
		{
			// Increment happens before building the suffix, so the first unique call gets number
			// 1, not 0.
			nProcCount++;
			pszProcID = "_" + strDest + nProcCount;
		}
		else
		{
			// Without uniqueness, two calls with the same strDest declare identically named
			// variables.
			pszProcID = "_" + strDest;
		}
	
		// An empty strComments falls back to a fixed description line.
		buf.append(INDENT[nIndent]).append(COMMENT);
		if (strComments.isEmpty()) {
			buf.append("Register Injection (message-based)").append(EOL);
		} else {
			buf.append(strComments).append(EOL);
		}
		
		buf.append(INDENT[nIndent]);
		// The label is optional here and is repeated after "end process" below so the two stay
		// matched.
		if (!strLabel.isEmpty()) {	
			buf.append(strLabel).append(COLON).append(WS);
		}
		buf.append(PROCESS).append(WS).append(IS).append(EOL);
	
		// VARIABLE DECLARATIONS
		buf.append(INDENT[nIndent+1]).append("file     ").append(SCL_REG("data_file")).append("  : text;").append(EOL);
		buf.append(INDENT[nIndent+1]).append("variable ").append(SCL_REG("pkt_line")).append("   : line;").append(EOL);
		buf.append(INDENT[nIndent+1]).append("variable ").append(SCL_REG("status")).append("     : file_open_status;").append(EOL);
		buf.append(INDENT[nIndent+1]).append("variable ").append(SCL_REG("read_ok")).append("    : boolean;").append(EOL);
		buf.append(INDENT[nIndent+1]).append("variable ").append(SCL_REG("waitime")).append("  : time;").append(EOL);
		// rand_lower and rand_upper share one integer declaration split over two lines by the
		// trailing comma.
		buf.append(INDENT[nIndent+1]).append("variable ").append(SCL_REG("rand_lower")).append(COMMA).append(EOL);
		buf.append(INDENT[nIndent+1]).append("         ").append(SCL_REG("rand_upper")).append(" : integer;").append(EOL);
		buf.append(INDENT[nIndent+1]).append("variable ").append(SCL_REG("rand_unit")).append("  : string;").append(EOL);
		buf.append(INDENT[nIndent+1]).append("variable ").append(SCL_REG("randime")).append("  : time;").append(EOL);
		// The seed literals are chosen now, at generation time, not when the generated process
		// runs.
		buf.append(INDENT[nIndent+1]).append("variable ").append(SCL_REG("rand_seed1")).append(" : integer := ").append(rand()).append(";").append(EOL);
		buf.append(INDENT[nIndent+1]).append("variable ").append(SCL_REG("rand_seed2")).append(" : integer := ").append(rand()).append(";").append(EOL);
		buf.append(INDENT[nIndent+1]).append("variable ").append(SCL_REG("packet")).append("     : string;").append(EOL);
		buf.append(INDENT[nIndent+1]).append("variable ").append(SCL_REG("dummy")).append("      : integer;").append(EOL);
		// Starts true so the first data line in the file begins a new packet instead of appending.
		buf.append(INDENT[nIndent+1]).append("variable ").append(SCL_REG("new_packet")).append(" : boolean := true;").append(EOL);
	
		// CODE
		buf.append(INDENT[nIndent]).append(BEGIN).append(EOL);
	
		// Open file
		buf.append(INDENT[nIndent+1]).append("file_open(").append(SCL_REG("status")).append(COMMA).append(WS).append(SCL_REG("data_file"));
		// The filename is placed between quotes as given, with no escaping.
		buf.append(COMMA).append(WS).append(QUOTE);
		buf.append(strFilename).append(QUOTE).append(COMMA).append(WS);
		buf.append("read_mode").append(R_PAR).append(SEMICOLON).append(EOL);
	
		// Only read the file if it was opened
		buf.append(INDENT[nIndent+1]).append(IF).append(WS).append(SCL_REG("status")).append(WS).append(EQ).append(WS);
		// The whole read loop sits in the open_ok branch; the else branch below handles a failed
		// open.
		buf.append("open_ok").append(WS).append(THEN).append(EOL);
	
		// Loop until end of file
		buf.append(INDENT[nIndent+2]).append("while endfile").append(L_PAR).append(SCL_REG("data_file")).append(R_PAR);
		buf.append(WS).append(EQ).append(WS).append("false loop").append(EOL);
	
			// Each iteration consumes one whole line into pkt_line before it is classified.
			buf.append(INDENT[nIndent+3]).append("readline").append(L_PAR).append(SCL_REG("data_file")).append(COMMA).append(WS).append(SCL_REG("pkt_line")).append(R_PAR).append(SEMICOLON).append(EOL);
			
			buf.append(INDENT[nIndent+3]).append("// skip empty line and comment line").append(EOL);
			
			// Per the emitted comment, the first two branches do nothing, so empty lines and lines
			// matching "//" produce no packet.
			buf.append(INDENT[nIndent+3]).append("if match").append(L_PAR).append(SCL_REG("pkt_line")).append(COMMA).append(WS);
			buf.append(SCL_QUOTE("")).append(R_PAR).append(WS).append(EQ).append(WS).append("true then // do nothing").append(EOL);
			
			buf.append(INDENT[nIndent+3]).append("elsif match").append(L_PAR).append(SCL_REG("pkt_line")).append(COMMA).append(WS);
			buf.append(SCL_QUOTE("//")).append(R_PAR).append(WS).append(EQ).append(WS).append("true then // do nothing").append(EOL);
			
			buf.append(INDENT[nIndent+3]).append("else").append(EOL);
	
			// a "wait" line: wait this much
			buf.append(INDENT[nIndent+4]).append("if match").append(L_PAR).append(SCL_REG("pkt_line")).append(COMMA).append(WS);
			// The match strings include a trailing space, so "wait " and "rand " are tested as
			// command words followed by arguments.
			buf.append(SCL_QUOTE("wait ")).append(R_PAR).append(WS).append(EQ).append(WS).append("true then").append(EOL);
	
				buf.append(INDENT[nIndent+5]).append("read").append(L_PAR).append(SCL_REG("pkt_line")).append(COMMA).append(WS);
				// The first read into an integer discards the command word so the following reads
				// start at the arguments.
				buf.append(SCL_REG("dummy")).append(R_PAR).append(SEMICOLON).append(" // to consume 'wait' command").append(EOL);
				
				buf.append(INDENT[nIndent+5]).append("read").append(L_PAR).append(SCL_REG("pkt_line")).append(COMMA).append(WS);
				buf.append(SCL_REG("waitime")).append(R_PAR).append(SEMICOLON).append(EOL);
				
				buf.append(INDENT[nIndent+5]).append("wait for ").append(SCL_REG("waitime")).append(SEMICOLON).append(EOL);
				
				// After a pause, the next data line starts a fresh packet.
				buf.append(INDENT[nIndent+5]).append(SCL_REG("new_packet")).append(WS).append(":=").append(WS).append("true").append(SEMICOLON).append(EOL);
	
			// a "rand" line: wait a random time
			buf.append(INDENT[nIndent+4]).append("elsif match").append(L_PAR).append(SCL_REG("pkt_line")).append(COMMA).append(WS);
			buf.append(SCL_QUOTE("rand ")).append(R_PAR).append(WS).append(EQ).append(WS).append("true then").append(EOL);
	
				buf.append(INDENT[nIndent+5]).append("read").append(L_PAR).append(SCL_REG("pkt_line")).append(COMMA).append(WS);
				// A "rand" line carries three arguments read in order: lower bound, upper bound
				// and unit; the two seeds and randime complete the random_time call.
				buf.append(SCL_REG("dummy")).append(R_PAR).append(SEMICOLON).append(" // to consume 'rand' command").append(EOL);
				
				// read the lower and upper bounds and the time unit of the random wait
				buf.append(INDENT[nIndent+5]).append("read").append(L_PAR).append(SCL_REG("pkt_line")).append(COMMA).append(WS);
				buf.append(SCL_REG("rand_lower")).append(R_PAR).append(SEMICOLON).append(EOL);
				
				buf.append(INDENT[nIndent+5]).append("read").append(L_PAR).append(SCL_REG("pkt_line")).append(COMMA).append(WS);
				buf.append(SCL_REG("rand_upper")).append(R_PAR).append(SEMICOLON).append(EOL);

				buf.append(INDENT[nIndent+5]).append("read").append(L_PAR).append(SCL_REG("pkt_line")).append(COMMA).append(WS);
				buf.append(SCL_REG("rand_unit")).append(R_PAR).append(SEMICOLON).append(EOL);

				buf.append(INDENT[nIndent+5]).append("random_time").append(L_PAR).append(SCL_REG("rand_lower")).append(COMMA).append(WS);
				buf.append(SCL_REG("rand_upper")).append(COMMA).append(WS).append(SCL_REG("rand_unit")).append(COMMA).append(EOL);

				buf.append(INDENT[nIndent+5]).append("            ").append(SCL_REG("rand_seed1")).append(COMMA).append(WS);
				buf.append(SCL_REG("rand_seed2")).append(COMMA).append(WS);
				buf.append(SCL_REG("randime")).append(R_PAR).append(SEMICOLON).append(EOL);
				
				buf.append(INDENT[nIndent+5]).append("wait for ").append(SCL_REG("randime")).append(SEMICOLON).append(EOL);
				
				// As with "wait", a random pause ends the current packet.
				buf.append(INDENT[nIndent+5]).append(SCL_REG("new_packet")).append(WS).append(":=").append(WS).append("true").append(SEMICOLON).append(EOL);
	
			// else if this line is not a "wait" or "rand" command, send the packet 
			buf.append(INDENT[nIndent+4]).append("else").append(EOL);
	
				// The first data line after a pause is sent with append=false, and new_packet is
				// then cleared. Later lines are sent with append=true until the next wait or rand.
				// For lines "A", "B", "wait 1 ms", "C": A starts a packet, B is appended, and C
				// starts a new one.
				buf.append(INDENT[nIndent+5]).append("if ").append(SCL_REG("new_packet")).append(WS).append(EQ).append(WS).append("true then").append(EOL);
				buf.append(INDENT[nIndent+6]).append("packetin").append(L_PAR).append(SCL_REG("pkt_line")).append(COMMA).append(WS);
				buf.append(strDest).append(COMMA).append(WS).append("false").append(R_PAR).append(SEMICOLON).append(" // new packet").append(EOL);
				// Blocks the generated process until the destination signals the packet is
				// handled, so the next line is not read before then.
				buf.append(INDENT[nIndent+6]).append("wait until ").append(strDest).append("_packet_done").append(SEMICOLON).append(EOL);
				buf.append(INDENT[nIndent+6]).append(SCL_REG("new_packet")).append(WS).append(":=").append(WS).append("false").append(SEMICOLON).append(EOL);
	
				buf.append(INDENT[nIndent+5]).append("else").append(EOL);
				buf.append(INDENT[nIndent+6]).append("packetin").append(L_PAR).append(SCL_REG("pkt_line")).append(COMMA).append(WS);
				buf.append(strDest).append(COMMA).append(WS).append("true").append(R_PAR).append(SEMICOLON).append(" // append to previous").append(EOL);
				buf.append(INDENT[nIndent+6]).append("wait until ").append(strDest).append("_packet_done").append(SEMICOLON).append(EOL);
				buf.append(INDENT[nIndent+5]).append("end if").append(SEMICOLON).append(EOL);
	
			buf.append(INDENT[nIndent+4]).append("end if").append(SEMICOLON).append(EOL);
			buf.append(INDENT[nIndent+3]).append("end if").append(SEMICOLON).append(EOL);
			
		buf.append(INDENT[nIndent+2]).append("end loop").append(SEMICOLON).append(EOL);
	
		// If the file could not be opened, close it and wait forever
		buf.append(INDENT[nIndent+1]).append("else").append(EOL);
		// Reached only when the open failed; the bare wait that follows suspends this process
		// indefinitely.
		buf.append(INDENT[nIndent+2]).append("file_close").append(L_PAR).append(SCL_REG("data_file")).append(R_PAR).append(SEMICOLON).append(EOL);
		buf.append(INDENT[nIndent+2]).append(WAIT).append(SEMICOLON).append(EOL);
		buf.append(INDENT[nIndent+1]).append("end if").append(SEMICOLON).append(EOL);
	
		// File has been opened if no errors were found, close the file
		buf.append(INDENT[nIndent+1]).append("file_close").append(L_PAR).append(SCL_REG("data_file")).append(R_PAR).append(SEMICOLON).append(EOL);
	
		// If not set to do it again ("Rewind") wait forever
    	if (strRewind.equals("No")) {
    		// The comparison is case-sensitive and exact, so only "No" adds the final wait; "Yes"
    		// or any other value leaves it out.
    		buf.append(INDENT[nIndent+1]).append("wait").append(SEMICOLON).append(EOL);
    	}
	
		// END routine
		buf.append(INDENT[nIndent]);
		// The closing line mirrors the header: the label is repeated only if one was given, and a
		// blank line follows.
		buf.append(END).append(WS).append(PROCESS);
		if (!strLabel.isEmpty()) {
			buf.append(WS+strLabel);
		}
		buf.append(SEMICOLON).append(EOL).append(EOL);
	
		// END TESTBENCH
		if (strDeviceName!=null && !strDeviceName.isEmpty()) {
			// Closes the testbench opened at the top; the condition must stay identical to the
			// opening one.
			buf.append(END).append(WS).append(TESTBENCH).append(SEMICOLON).append(EOL);
		}
	
	}

}
