/*
 * Simulates a dsPIC ADC whose result width switches between 10 and 12 bits. init_SFR attaches
 * observers to whichever optional registers exist. onAdCon1Changed checks ADCON1's 12-bit mode bit
 * and calls the matching mode setup. Each setup sets m_ResultMask and adjusts the access and write
 * masks of ADCON1, ADCON2 and ADCHS123. Pin configuration and scan selection are each joined from
 * a low and a high register.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.ADC;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.EventHandler_ADxCSSL;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.EventHandler_ADxPCFG;

// ADC that runs in either 10-bit (high speed) or 12-bit mode
public class ADC1012 extends ADC {
	SFR adpcfgH;
	SFR adchs0;
	SFR adchs123;
	SFR adcssl;
	SFR adcssh;
	
	/**
	 * Result width mask: ADC_10BIT_MASK in 10-bit mode, ADC_12BIT_MASK in 12-bit mode.
	 */
	int m_ResultMask;

	public ADC1012(String name) {
		super(name);
	}
	public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
		super.init(DS,PD);
	}
	/**
	 * Each register is optional; a missing one stays null, gets no observer, and the null-checked
	 * getters below read it as 0.
	 */
	protected void init_SFR(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
		super.init_SFR(DS, PD);

		adpcfgH = getSFR("ADPCFGH");
		if (adpcfgH != null){
			adpcfgH.addObserver(new EventHandler_ADxPCFG(this));
		}
		adcssl = getSFR("ADCSSL");
		if (adcssl != null){
			adcssl.addObserver(new EventHandler_ADxCSSL(this));
		}
		adcssh = getSFR("ADCSSH");
		if (adcssh != null){
			adcssh.addObserver(new EventHandler_ADxCSSL(this));		//reusing the ADxCSSL event handler for ADCSSH
		}
		adchs0 = getSFR("ADCHS0");
		if (adchs0 != null){
			adchs0.addObserver(new EventHandler_ADxCHS0(this));
		}
		adchs123 = getSFR("ADCHS123");
		if (adchs123 != null){
			adchs123.addObserver(new EventHandler_ADxCHS123(this));
		}
	}
	/**
	 * After the base reset, the peripheral starts in 10-bit mode whatever ADCON1 holds.
	 */
	public void reset(){
		super.reset();
		setHS(true);
		SetADC10bitControl();
	}
	
	long getAdpcfgH(){
		long ret = 0;
		if (adpcfgH != null){
			ret = adpcfgH.read();
		}
		return ret;
	}
	
	long getAdpcfgL(){
		long ret = 0;
		if (adpcfg != null){
			ret = adpcfg.read();
		}
		return ret;
	}
	
	long getAdChs123(){
		return adchs123.read();
	}

	void setAdChs123(long val) {
		adchs123.privilegedWriteWithoutNotify(val);
	}
	
	long getADCSSLL(){
		long ret = 0;
		if (adcssl != null){
			ret = adcssl.read();
		}
		return ret;
	}
	
	long getADCSSH(){
		long ret = 0;
		if (adcssh != null){
			ret = adcssh.read();
		}
		return ret;
	}

	void setCH123SA(int value){
		m_ch123sa = value;
	}
	
	long getCH123SA() {
		return m_ch123sa;
	}
	
	void setCH123SB(int value){
		m_ch123sb = value;
	}
	
	long getCH123SB() {
		return m_ch123sb;
	}
	
	void setCH123NA(int value){
		m_ch123na = value;
	}
	
	long getCH123NA() {
		return m_ch123na;
	}
	
	void setCH123NB(int value){
		m_ch123nb = value;
	}
	
	long getCH123NB() {
		return m_ch123nb;
	}

	/**
	 * ADPCFGH sits above ADPCFG: low 0x0003 and high 0x0001 give 0x10003.
	 */
	protected long getANPins() {
		return (getAdpcfgL() | (getAdpcfgH() << 16));
	}
	
	/**
	 * ORs the SIMSAM bit, the ADCON2 bits and the ADCHS123 bits into both masks, and leaves the
	 * register values untouched.
	 */
	void SetADC10bitControl(){
		boolean bHighSpeed10bit = true;
		setHS(bHighSpeed10bit);
		m_ResultMask = ADC1012Const.ADC_10BIT_MASK;
		long temp = ADC1012Const.ADSIMSAM_MASK;
		orSFRAcessMMask(adcon1, temp);
		orSFRWriteAndMask(adcon1, temp);
		temp = 0x300L; 
		orSFRAcessMMask(adcon2, temp);
		orSFRWriteAndMask(adcon2, temp);
		temp = 0x707L;
		orSFRAcessMMask(adchs123,temp);
		orSFRWriteAndMask(adchs123,temp);
	}
	
	/**
	 * Undoes SetADC10bitControl: clears those bits in the registers, then removes them from both
	 * masks, and sets the initial channel count to 1.
	 */
	void SetADC12bitControl(){
		m_bHighSpeed10bit = false;
		m_ResultMask = ADC1012Const.ADC_12BIT_MASK;
		m_nChannels_Init = 1;
		long temp = ADC1012Const.ADSIMSAM_MASK;
		orSFRAcessMMask(adcon1, temp);
		setAdcon1(getAdcon1() & ~temp);					// clear SIMSAM bit
		andSFRAcessMMask(adcon1,~temp);
		andSFRWriteAndMask(adcon1,~temp);
		temp = 0x300L;
		orSFRAcessMMask(adcon2, temp);
		setAdcon2(getAdcon2() & ~temp);	
		andSFRAcessMMask(adcon2,~temp);
		andSFRWriteAndMask(adcon2,~temp);
		temp = 0x707L;
		orSFRAcessMMask(adchs123,temp);
		setAdChs123(getAdChs123() & ~temp);
		andSFRWriteAndMask(adchs123,~temp);
		andSFRAcessMMask(adchs123,~temp);

	}
	
	/**
	 * Starts sampling only when the selected ADCON1 bits equal the fixed pattern and no conversion
	 * state is active.
	 */
	void timer5Match(){
		long adc1 = getAdcon1();
		if ( ((adc1 & 0x80e2) == 0x8082) && (currentState == null) ){
			state_sample.startConversion(m_ulNsecInaInstr);
		}
	}

	/**
	 * These four helpers read-modify-write one SFR mask: OR adds bits, and AND with an inverted
	 * mask drops them.
	 */
	void orSFRAcessMMask(SFR sfr, long mask){
		long sfrMask = sfr.getAccessMask();
		sfrMask |= mask;
		sfr.setAccessMask(sfrMask);
	}
	
	void orSFRWriteAndMask(SFR sfr, long mask){
		long sfrMask = sfr.getWriteAndMask();
		sfrMask |= mask;
		sfr.setWriteAndMask(sfrMask);
	}
	
	void andSFRAcessMMask(SFR sfr, long mask){
		long sfrMask = sfr.getAccessMask();
		sfrMask &= mask;
		sfr.setAccessMask(sfrMask);
	}
	
	void andSFRWriteAndMask(SFR sfr, long mask){
		long sfrMask = sfr.getWriteAndMask();
		sfrMask &= mask;
		sfr.setWriteAndMask(sfrMask);
	}
	
	void setADCbitsMode(boolean hs10bit){
		if (hs10bit) {
			SetADC10bitControl();
		} else {
			SetADC12bitControl();
		}
	}

	protected void onAdCon1Changed() {
		long adcon1 = getAdcon1();
		// A clear AD_12BITMODE bit selects 10-bit mode; for example, ADCON1 = 0x0400 selects
		// 12-bit mode.
		boolean hs10bit = (adcon1 & ADC1012Const.AD_12BITMODE) == 0;
		setADCbitsMode(hs10bit);
	}
	@Override
	protected long getADCSSL() {
		// Same layout as getANPins: ADCSSH above ADCSSL.
		return (getADCSSLL() | (getADCSSH() << 16));
	}
}
