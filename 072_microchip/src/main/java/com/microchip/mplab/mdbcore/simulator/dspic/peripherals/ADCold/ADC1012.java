package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.ADC;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.EH_ADCON_base;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.EventHandler_ADxCSSL;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.EventHandler_ADxPCFG;

public class ADC1012 extends ADC
{
	SFR adpcfgH;
	SFR adchs0;

	SFR adchs123;
	SFR adcssl;
	SFR adcssh;
	/**
	 * Result mask that selects 10-bit (0x3ff) or 12-bit (0xfff) conversion results.
	 */
	int m_ResultMask;


	/**
	 * Constructor
	 * 
	 * @param name
	 */
	public ADC1012(String name)
	{
		super(name);
	}

	/**
	 * initialize ADC
         * 
	 * @param DS
	 * @param PD
	 */
	@Override
	public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
	{
		super.init(DS, PD);
	}

	/**
	 * here inject ADC specific event handlers
	 */
	@Override
	protected void init_EventHandler_SFR()
	{
		super.init_EventHandler_SFR();

		//eventhandlers for ADC registers
		if (adpcfgH != null)
		{
			adpcfgH.addObserver(new EventHandler_ADxPCFG(this));
		}
		if (adcssl != null)
		{
			adcssl.addObserver((new EventHandler_ADxCSSL(this)));
		}
		if (adcssh != null)
		{
			adcssh.addObserver((new EventHandler_ADxCSSL(this)));
		}
		if (adchs0 != null)
		{
			EH_ADCON_base eh_adcon_base = new EventHandler_ADxCHS0(this);
			eh_adcon_base.init(this, adchs0);
			adchs0.addObserver(eh_adcon_base);
		}
		if (adchs123 != null)
		{
			adchs123.addObserver(new EventHandler_ADxCHS123(this));
		}
	}

	@Override
	protected void init_SFR(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
	{
		// The SFR fields must be filled before init_EventHandler_SFR runs, because it attaches
		// observers only to the registers found here.
		super.init_SFR(DS, PD);

		//read sfr registers into local data members
		adpcfgH = getSFR("ADPCFGH");
		adcssl = getSFR("ADCSSL");
		adcssh = getSFR("ADCSSH");
		adchs0 = getSFR("ADCHS0");
		adchs123 = getSFR("ADCHS123");
	}

	@Override
	public void reset()
	{
		super.reset();
		// Resetting always returns to 10-bit mode, whatever ADCON1 holds.
		setHS(true);
		SetADC10bitControl();
	}

	long getAdpcfgH()
	{
		long ret = 0;
		if (adpcfgH != null)
		{
			ret = adpcfgH.read();
		}

		return ret;
	}


	long getAdpcfgL()
	{
		long ret = 0;
		if (adpcfg != null)
		{
			ret = adpcfg.read();
		}

		return ret;
	}

	long getAdChs123()
	{
		return adchs123.read();
	}

	void setAdChs123(long val)
	{
	    adchs123.privilegedWriteWithoutNotify(val);
	}

	long getADCSSL()
	{
		long ret = 0;
		if (adcssl != null)
		{
			ret = adcssl.read();
		}
		return ret;
	}

	long getADCSSH()
	{
		long ret = 0;
		if (adcssh != null)
		{
			ret = adcssh.read();
		}

		return ret;
	}
        
	/** CH1/CH2/CH3 channel selection "A"
	 *
	 * @param a
	 */
	void setCH123SA(int a)
	{
		m_ch123sa = a;
	}

	/**
	 * gets CH1/CH2/CH3 channel selection "A"
	 * @return
	 */
	long getCH123SA()
	{
		return m_ch123sa;
	}

	void setCH123SB(int b)
	{
		m_ch123sb = b;
	}

	/**
	 * gets CH1/CH2/CH3 channel selection "B"
	 * @return
	 */
	long getCH123SB()
	{
		return m_ch123sb;
	}

	void setCH123NA(int a)
	{
		m_ch123na = a;
	}

	/**
	 * gets CH1/CH2/CH3 negative input selection "A"
	 * @return
	 */
	long getCH123NA()
	{
		return m_ch123na;
	}

	void setCH123NB(int b)
	{
		m_ch123nb = b;
	}

	/**
	 * gets CH1/CH2/CH3 negative input selection "B"
	 * @return
	 */
	long getCH123NB()
	{
		return m_ch123nb;
	}

	@Override
        protected long getANPins()
	{
		// Combines the 32 AN pin bits: low half from ADPCFG, high half from ADPCFGH.
		return getAdpcfgL() | (getAdpcfgH() << 16);
	}

	/**
	 * Configures the ADC for 10-bit operation
	 *
	 */
	void SetADC10bitControl()
	{
		setHS(true);
		m_ResultMask = ADC1012Const.ADC_10BIT_MASK;
		long temp;
		if (adcon1 != null)
		{
			// In 10-bit mode the simultaneous-sampling bit, ADCON2 bits 8-9, and the CH123 select
			// bits (0x707) become readable and writable.
			temp = (ADC1012Const.ADSIMSAM_MASK);
			orSFRAcessMMask(adcon1, temp);
			orSFRWriteAndMask(adcon1, temp);
		}
		if (adcon2 != null)
		{
			temp = 0x300;
			orSFRAcessMMask(adcon2, temp);
			orSFRWriteAndMask(adcon2, temp);
		}
		if (adchs123 != null)
		{
			temp = 0x707;
			orSFRAcessMMask(adchs123, temp);
			orSFRWriteAndMask(adchs123, temp);
		}

	}

	/**
	 * Configures the ADC for 12-bit operation
	 *
	 */
	void SetADC12bitControl()
	{
		m_bHighSpeed10bit = false;
		m_ResultMask = ADC1012Const.ADC_12BIT_MASK;
		m_nChannels_Init = 1;
		long temp;
		if (adcon1 != null)
		{
			temp = ADC1012Const.ADSIMSAM_MASK;
			orSFRAcessMMask(adcon1, temp);
			// The masks are first widened so the privileged clear can reach the bits, then
			// narrowed so the 12-bit mode hides them. This order must be kept.
			setAdcon1(getAdcon1() & ~temp);
			andSFRAcessMMask(adcon1, ~temp);
			andSFRWriteAndMask(adcon1, ~temp);
		}
		if (adcon2 != null)
		{
			temp = (0x300);
			orSFRAcessMMask(adcon2, temp);
			setAdcon2(getAdcon2() & ~temp);
			andSFRAcessMMask(adcon2, ~temp);
			andSFRWriteAndMask(adcon2, ~temp);
		}
		if (adchs123 != null)
		{
			// Same bits as 0x707: CH123 positive select bits 0-2 and negative select bits 8-10.
			temp =  7 | (0x7 << 8);
			orSFRAcessMMask(adchs123, temp);
			setAdChs123(getAdChs123() & ~temp);
			andSFRWriteAndMask(adchs123, ~temp);
			andSFRAcessMMask(adchs123, ~temp);
		}

	}

	/**
	 * called on every interrupt of Timer5 (auto conversion)
	 *
	 */
        void timer5Match()
	{
		long adc1 = getAdcon1();
		// Starts a conversion only if the ADC is on, the conversion trigger bits select this
		// timer, auto-sample is set, and no conversion is already in progress.
		if ((adc1 & (0x80e2)) == 0x8082 && currentState == null)
		{
			state_sample.startConversion(m_ulNsecInaInstr);
		}
	}

	/**
	 * helper function to orize access mask of SFR
	 */
	void orSFRAcessMMask(SFR sfr, long a)
	{
		long sfrMask = sfr.getAccessMask();
		sfrMask |= a;
		sfr.setAccessMask(sfrMask);
	}

	/**
	 * helper function to orize WriteAndMask mask of SFR
	 */
	void orSFRWriteAndMask(SFR sfr, long a)
	{
		long sfrMask = sfr.getWriteAndMask();
		sfrMask |= a;
		sfr.setWriteAndMask(sfrMask);
	}

	/**
	 * helper function to andize access mask of SFR
	 */
	void andSFRAcessMMask(SFR sfr, long a)
	{
		long sfrMask = sfr.getAccessMask();
		sfrMask &= a;
		sfr.setAccessMask(sfrMask);
	}

	/**
	 * helper function to andize WriteAndMask mask of SFR
	 */
	void andSFRWriteAndMask(SFR sfr, long a)
	{
		long sfrMask = sfr.getWriteAndMask();
		sfrMask &= a;
		sfr.setWriteAndMask(sfrMask);
	}

	/**
	 *
	 * @param hs10bit {@code true} for 10-bit mode, {@code false} for 12-bit mode
	 */
	void setADCbitsMode(boolean hs10bit)
	{
		if (hs10bit) //10bit.
		{
			SetADC10bitControl();
		}
		else  //12bit
		{
			SetADC12bitControl();
		}
	}

	@Override
	protected void onAdCon1Changed()
	{
        long adcon1 = getAdcon1();
        // A clear 12-bit mode bit means 10-bit operation; both masks and the channel count are
        // rebuilt on every ADCON1 change.
        boolean hs10bit = ((adcon1 & ADC1012Const.AD_12BITMODE) == 0);
        setADCbitsMode(hs10bit);
	}

	@Override
	protected long getADCSS()
	{
		long value = 0;
		// Scan selection, with ADCSSL in bits 0-15 and ADCSSH in bits 16-31. A missing register
		// counts as 0.
		value = getADCSSL() | getADCSSH() << 16;
		return value;
	}
}
