/*
 * A config variant of PKMemory that takes each address's mask and erase value from the DataBase,
 * and clears the bandgap bits from the mask when bandgap is present.
 */
package com.microchip.mplab.mdbcore.pickit2;

public class PKMemoryConfig extends PKMemory {

	int GetWordMask(int Addr) throws PKException {

		int WordMask = 0xFFFF;

		ValidateWordAddress(Addr);
		WordMask = dataBase.GetConfigMask(Addr);
		if (dataBase.GetBandgapPresent()) {
			WordMask &= ~dataBase.GetBandgapMask();
		}

		return WordMask;
	}

	int GetEraseVal(int Addr) throws PKException {
		int WordMask = 0xFFFF;

		ValidateWordAddress(Addr);
		WordMask = dataBase.GetConfigEraseVal(Addr);

		return WordMask;
	}
}
