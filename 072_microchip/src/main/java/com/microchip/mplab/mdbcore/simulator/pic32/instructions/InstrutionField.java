/*
 * Holds the operand field names that instruction classes pass to getOperand, as in
 * getOperand(InstrutionField.rx), so every class looks operands up with the same key text; each
 * value is spelled exactly like its field name.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

/**
 *This class is used to define all the strings represent the operands of instruction
 *
 */
public class InstrutionField {

	public static String rd           	= "rd";
	public static String rs           	= "rs";
	public static String enc_rs       	= "enc_rs";
	public static String enc_rt       	= "enc_rt";
	public static String enc_dest     	= "enc_dest";
	public static String rs1          	= "rs1";
	public static String rt           	= "rt";
	public static String sa           	= "sa";
	public static String bp           	= "bp";
	public static String ac           	= "ac";
	public static String size         	= "size";
	public static String shift        	= "shift";
	public static String mask         	= "mask";
	public static String reglist      	= "reglist";
	public static String base         	= "base";
	public static String ext          	= "ext";
	public static String immediate    	= "immediate";
	public static String index        	= "index";
	public static String hint         	= "hint";
	public static String lsb          	= "lsb";
	public static String msbd 	      	= "msbd";
	public static String offset       	= "offset";
	public static String sel          	= "sel";
	public static String sll          	= "sll";
	public static String target       	= "target";
	/**
	 * J and JALX read this field in MIPS32 mode and shift it left by 2 to form the low bits of the
	 * jump target.
	 */
	public static String instr_index  	= "instr_index";
	public static String framesize    	= "framesize";
	/**
	 * JR and JRC treat a value of 1 here as a jump through register 31 instead of rx.
	 */
	public static String ra           	= "ra";
	/**
	 * Not a core register number itself; JALR, JALRC, JR and JRC pass it through Xlat first.
	 */
	public static String rx           	= "rx";
	public static String ry           	= "ry";
	public static String rz           	= "rz";
	public static String r32          	= "r32";
	public static String s0           	= "s0";
	public static String s1           	= "s1";
	public static String xsregs       	= "xsregs";
	public static String aregs        	= "aregs";	
}
