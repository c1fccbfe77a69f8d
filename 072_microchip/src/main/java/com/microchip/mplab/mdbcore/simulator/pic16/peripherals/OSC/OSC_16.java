package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

/**
 * Different PIC16 devices also contain the OSC module and this class represents it
 *
 */
public class OSC_16 extends PeripheralDefault {
	
	// Attributes
    protected SimulatorDataStore cDataStore; 			/**< Local storage for the DataStore instance passed in through the initialization function */
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;	/**< Local storage for the XML PeriphDesc passed to the peripheral through the initialization function*/
    protected OSCUtilities cOSCUtil;
    
    // BLocks inside OSC_16 - Scheme are selected at run time based on the peripheral description
    public OSC_Scheme_A cOSCSchemeA = null;
    public OSC_Scheme_B cOSCSchemeB = null;
    public OSC_Scheme_C cOSCSchemeC = null;
    public OSC_Scheme_D cOSCSchemeD = null;
    public OSC_Scheme_F cOSCSchemeF = null;
    public OSC_Scheme_G cOSCSchemeG = null;
    public OSC_Scheme_H cOSCSchemeH = null;
    public OSC_Scheme_I cOSCSchemeI = null;
    public OSC_Scheme_J cOSCSchemeJ = null;
    public OSC_Scheme_K cOSCSchemeK = null;
    public OSC_Scheme_L cOSCSchemeL = null;
    
    // Functional Methods
    /**
     * Basic constructor to initialize the base class PeripheralDefault with instance name.
     *
     * @param n name of the instance
     */
    public OSC_16(String n) {
    	super(n);
    }

    /**
     * This method is called to initialize the OSC instance (by the simulator).
     * It selects the oscillator scheme named in the first peripheral parameter,
     * then initializes and configures that scheme.
     */
    @Override
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
        super.init(dStore, pDesc);
        cDataStore = dStore;
        cPeriphDesc = pDesc;
        cOSCUtil = new OSCUtilities(cDataStore, cPeriphDesc);
        
        // This array is replaced by the result of split() below, so its length of 4 sets no limit
        // on the pattern.
        String[] pStr = new String[4];
        String classSelection;
        
        // The pattern is split on commas; element 1 names the scheme letter and element 2 is the
        // detail string passed to configure(), so a pattern with fewer than three fields throws
        // ArrayIndexOutOfBoundsException here.
        pStr = pDesc.getParam(0).getPattern().split(",");
  
        // Each escheme is numbered alphabetically A, B, C, etc.
        if (pStr[1].equals("A")) {
            // A 2 bit FOSC field selects scheme I instead of A
            if (getFOSCWidth() == 2) {
                // Enable I Lock
                cOSCSchemeI = new OSC_Scheme_I(name);
                cOSCSchemeI.init(cDataStore, cPeriphDesc);
                cOSCSchemeI.configure(pStr[2]);
                classSelection = "I"; 
            } else {    
                cOSCSchemeA = new OSC_Scheme_A(name);
                cOSCSchemeA.init(cDataStore, cPeriphDesc);
                cOSCSchemeA.configure(pStr[2]);
                classSelection = "A";    
            }
        } else if (pStr[1].equals("B")) {
            cOSCSchemeB = new OSC_Scheme_B(name);
            cOSCSchemeB.init(cDataStore, cPeriphDesc);
            cOSCSchemeB.configure(pStr[2]); 
            classSelection = "B";     
        } else if (pStr[1].equals("F")) {
            // Split by the width of the FOSC config field
            if (getFOSCWidth() == 2) {
                // Scheme H if FOSC offers an H4 option, otherwise scheme F
                if (doesFOSCContainText("H4")) {
                	cOSCSchemeH = new OSC_Scheme_H(name);
                    cOSCSchemeH.init(cDataStore, cPeriphDesc);
                    cOSCSchemeH.configure(pStr[2]);
                    // The selection label records both the scheme built and the letter it was
                    // requested as, so "H<<F" means scheme H chosen for an F request.
                    classSelection = "H<<F";
                } else {  
                    cOSCSchemeF = new OSC_Scheme_F(name);
                    cOSCSchemeF.init(cDataStore, cPeriphDesc);
                    cOSCSchemeF.configure(pStr[2]);
                    classSelection = "F";
                }
            } else {
                // Any other width uses scheme B
                cOSCSchemeB = new OSC_Scheme_B(name);
                cOSCSchemeB.init(cDataStore, cPeriphDesc);
                cOSCSchemeB.configure(pStr[2]);
                classSelection = "B<<F"; 
            }
        } else if (pStr[1].equals("C")) {
        	cOSCSchemeC = new OSC_Scheme_C(name);
            cOSCSchemeC.init(cDataStore, cPeriphDesc);
            cOSCSchemeC.configure(pStr[2]); 
            classSelection = "C";                    
        } else if (pStr[1].equals("D")) {
        	cOSCSchemeD = new OSC_Scheme_D(name);
            cOSCSchemeD.init(cDataStore, cPeriphDesc);
            cOSCSchemeD.configure(pStr[2]);      
            classSelection = "D"; 
        } else if (pStr[1].equals("G")) {
        	cOSCSchemeG = new OSC_Scheme_G(name);
            cOSCSchemeG.init(cDataStore, cPeriphDesc);
            cOSCSchemeG.configure(pStr[2]);
            classSelection = "G";                      
        } else if (pStr[1].equals("J")) {
        	// A pattern naming J selects scheme K when FOSC is 2 bits wide, and scheme J for any
        	// other width.
        	if (this.getFOSCWidth() == 2) {
	            cOSCSchemeK = new OSC_Scheme_K(name);
	            cOSCSchemeK.init(cDataStore, cPeriphDesc);
	            cOSCSchemeK.configure(pStr[2]);  
	            classSelection = "K";           
        	} else {
	            cOSCSchemeJ = new OSC_Scheme_J(name);
	            cOSCSchemeJ.init(cDataStore, cPeriphDesc);
	            cOSCSchemeJ.configure(pStr[2]);  
	            classSelection = "J"; 
        	}
        } else if (pStr[1].equals("L")) {
            cOSCSchemeL = new OSC_Scheme_L(name);
            cOSCSchemeL.init(cDataStore, cPeriphDesc);
            cOSCSchemeL.configure(pStr[2]);
            classSelection = "L";  
        } else {
            // An unknown letter leaves every scheme field null, so the device runs with no
            // oscillator scheme and deInit() has nothing to release.
            classSelection = "?";
        }
    } // init

    /**
     * Called when the instance is unloaded from the simulator.
     * Releases the resources held by the selected scheme.
     */
    @Override
    public void deInit() {
        super.deInit();
        
		// Only one scheme is built per init(), but every field is checked so release works
		// whatever branch was taken.
		if (cOSCSchemeA != null) {cOSCSchemeA.releaseAll();}
		if (cOSCSchemeB != null) {cOSCSchemeB.releaseAll();}
		if (cOSCSchemeC != null) {cOSCSchemeC.releaseAll();}
		if (cOSCSchemeD != null) {cOSCSchemeD.releaseAll();}
		if (cOSCSchemeF != null) {cOSCSchemeF.releaseAll();}
		if (cOSCSchemeG != null) {cOSCSchemeG.releaseAll();}
		if (cOSCSchemeH != null) {cOSCSchemeH.releaseAll();}
		if (cOSCSchemeI != null) {cOSCSchemeI.releaseAll();}
		if (cOSCSchemeJ != null) {cOSCSchemeJ.releaseAll();}
		if (cOSCSchemeK != null) {cOSCSchemeK.releaseAll();}
		if (cOSCSchemeL != null) {cOSCSchemeL.releaseAll();}
    } // deInit

    /**
     * Helper functions to access the FOSC config field
     */
    
    protected int getFOSCWidth() {
    	ArrayList<String> ar = new ArrayList<>();
        ar.add("FOSC");
        ar.add("FOSC0");
        return (int) cOSCUtil.getConfigFieldWidthFromKeyAndList("CONFIGFOSC", ar);
    } // getFOSCWidth
    
    /**
     * True when any option name of the CONFIGFOSC field contains the given text, for example "H4";
     * false when the field has no options.
     */
    protected boolean doesFOSCContainText(String content) {
    	boolean f = false;
    	ArrayList<String> ar = new ArrayList<>();
        ar.add("FOSC");
        ar.add("FOSC0");
    	SimulatorDataStore.ConfigFieldDesc cfd;
    	cfd = cOSCUtil.getConfigFielDescFromKeyAndList("CONFIGFOSC", ar);
    	// The loop stops at the first matching option, so duplicate matches do not change the
    	// result.
    	int k = cfd.getNumOptions(); 
    	for (int j = 0; j < k; j++) {
    		if (cfd.getOption(j).getName().contains(content))
    		{
    			f = true;
    			break;
    		}
    	}
    	return f;
    }
}
