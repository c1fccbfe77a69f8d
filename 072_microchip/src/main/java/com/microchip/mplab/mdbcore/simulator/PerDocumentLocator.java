package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;

public class PerDocumentLocator extends MPLABDocumentLocator
{
	String perFileName = null;

	/**
	 * Selects the per file by device family; for families not listed, no file name is set.
	 */
	public PerDocumentLocator(SimulatorDataStore.FamilyType familyType)
	{
		super();

		setJar("per.jar");
		setJarPath("content/per");
		setEnvironment("CROWNKING");
		setEnvironmentPath("content/per");
		switch(familyType)
		{
			case BASELINE:
			case BASELINEENHANCED:
			case BASELINEENHANCEDPP:
				setFileName("pic12.per");
				break;
			case DSPIC:
			case LIGHTNING:
				setFileName("dspic.per");
				break;
			case COOPER:
			case MIDRANGE:
				setFileName("pic16.per");
				break;
			case PIC18:
			case PIC18EGG:
				setFileName("pic18.per");
				break;
			case PIC32:
				setFileName("pic32.per");
				break;
			default:
				break;
		}
		// The family files ship with the simulator's classes (content/per/), read as a resource
		// when no per.jar lies beside the jar.
		if (getFileName() != null) {
			setClassName(PerDocumentLocator.class.getName());
			setClassPath("/content/per/" + getFileName());
		}
	}
}
