/*
 * Mutable holder of device word size, address increment, ITM baud rate and target clock frequency,
 * all 0 until set. EtmItmConfigure copies bytesPerWord and addrInc when it is constructed, so
 * later setter calls do not change an existing configurator.
 */
package com.microchip.mplab.mdbcore.RI4Tool.EtmItm;

// device data used by the ETM/ITM configuration

public class EtmItmData {

	private int bytesPerWord;
	private int addrInc;
	private int itmBaudRate;
    private int targetClockFreq;

	public int getItmBaudRate() {
		return itmBaudRate;
	}
	public void setItmBaudRate( int itmBaudRate ) {
		this.itmBaudRate = itmBaudRate;
	}
	public int getTargetClockFreq() {
		return targetClockFreq;
	}
	public void setTargetClockFreq( int targetClockFreq ) {
		this.targetClockFreq = targetClockFreq;
	}

	public int getBytesPerWord() {
		return bytesPerWord;
	}
	public void setBytesPerWord(int bytesPerWord) {
		this.bytesPerWord = bytesPerWord;
	}
	public int getAddrInc() {
		return addrInc;
	}
	public void setAddrInc(int addrInc) {
		this.addrInc = addrInc;
	}

}
