/*
 * Declares the contract for moving program images between files and device memories: Load
 * overloads read files and return a status code, Save overloads write memory contents back out,
 * and two switches govern debug mode and resetting of invalid configuration bits.
 */
package com.microchip.mplab.mdbcore.loader;

import java.util.List;

public interface Loader {
	
	/**
	 * Receives progress messages and errors; the implementation in this package accepts null here
	 * and then prints nothing.
	 */
	public interface Output {
		public void PrintMessage(String m);
		public void PrintError(String m);
	}

	public int Load(String programfile) throws LoadException;
	public void Save(String programfile) throws LoadException;
	public void Save(String programfile, boolean fullmem) throws LoadException;
	public void Save(String programfile, List<Class> memories) throws LoadException;
	
	public int Load(List<String> programfiles) throws LoadException;
	public int Load(List<String> programfiles, Output out) throws LoadException;
	public int Load(List<String> programfiles, List<String> debugfiles, boolean allowdebugging, Output out) throws LoadException;

	public void SetDebug(boolean debug);
	public boolean IsDebug();
	
	public void ResetInvalidConfigurationBits(boolean auto);
}
