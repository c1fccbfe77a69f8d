/*
 * A config variant of PKMemory that takes each address's erase value from the DataBase and keeps
 * only the low 8 bits of that address's mask.
 */
package com.microchip.mplab.mdbcore.pickit2;

public class PKMemoryConfig33F extends PKMemory {

	int GetWordMask(int Addr) throws PKException {

		int WordMask = 0xFF;

		ValidateWordAddress(Addr);
		WordMask = dataBase.GetConfigMask(Addr) & 0x000000FF;

		return WordMask;
	}

	int GetEraseVal(int Addr) throws PKException {
		int WordMask = 0xFFFF;

		ValidateWordAddress(Addr);
		WordMask = dataBase.GetConfigEraseVal(Addr);

		return WordMask;
	}
}
