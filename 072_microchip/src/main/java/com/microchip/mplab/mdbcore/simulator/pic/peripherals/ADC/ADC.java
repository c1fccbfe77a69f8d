package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.scl.FileInjection;
import com.microchip.mplab.mdbcore.simulator.scl.RegisterInjectionSet;
import com.microchip.mplab.mdbcore.simulator.scl.SCLDefault;

import java.io.FileReader;
import java.util.List;
import java.util.Map;

public abstract class ADC extends PeripheralDefault {
	public ADC(String peripheralName) {
		super(peripheralName);
		//allocate the sample and multiplexer tables
		m_Samp      = new int[ 4 ];
		m_ADChan    = new int[ 4 ];
		m_MuxAPos   = new int[ 35 ];
		m_MuxANeg   = new int[ 35 ];
		m_MuxBPos   = new int[ 35 ];
		m_MuxBNeg   = new int[ 35 ];		
	}
	
	
	//Abstract functions
	protected abstract long getANPins();
	protected abstract long getADCSS();
	protected void onAdCon1Changed(){}

	@Override
	public void init( SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD )
	{
		try {			
			super.init(DS, PD);		
			processor = DS.getProcessor();			
			messageHandler = DS.getMessageHandler();
			periphSet = processor.getPeripheralSet();
			scl = (SCLDefault)DS.getSCL();

			adcFeatures = new ADCFeatures();
			//the adcModuleID has to be known before the SFRs of this module are looked up
			init_adcIndex(PD);
			init_SFR(DS, PD);//get SFR according the adcIndex
			adcFeatures.init(DS, this,adcModuleID);
			init_EventHandler_SFR();
			//need to active pin AN*
			init_pins(DS, PD);
			init_SFR_Fileds();
			init_ifs_name_mask(DS, PD);
			init_events();
			currentState = null;
		} catch (Exception ex) {  
			// An exception at any step leaves the remaining steps undone; only its message is
			// printed.
			System.err.println( ex.getMessage() );
		}		
	} // end init()

	SimulatorDataStore getDataStore(){return dataStore;}
	
	SFR getSFRFromDataStore(String sfrName)
	{
		SFR sfr = null;
		sfr = getSFR(sfrName) ;
		return sfr;
	}
	
	void  testSCL(){			
		  String filename = "C:\\Documents and Settings\\user1\\My Documents\\MPSim\\PIC32Sim\\src\\ADC\\Test1_ADC\\scl\\adc.scl";
		  try{			  
			  FileReader fileReader = new FileReader(filename);
			  scl.reset();
			  scl.append(fileReader);
		  
		  }catch(Exception e){
			System.out.println("");
		  }
		  
		  RegisterInjectionSet registerInjectionSet = scl.getRegisterInjectionSet();
		  registerInjectionSet.getRegisterInjection( "ADC1BUF0" );
		  long eValue = 0;
	}
	
	/**
	 * init pin object for AN
	 * @param DS
	 * @param PD
	 */
	private void init_pins(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {		
		PinSet pinSet = processor.getPinSet();

		pin_an = new Pin[PIN_COUNT];
		for (int nIdx = 0; nIdx < PIN_COUNT; nIdx++) {
			pin_an[nIdx] = pinSet.getPin(PIN_NAME + nIdx);
		}
		//INT0 pin
		pin_INT0 = pinSet.getPin("INT0");
		if(pin_INT0 != null)pin_INT0.addObserver(new EventHandler_INT0_Pin(this));
	}
	/**
	 * attach the matching ADCON event handler to the given SFR
	 */
	protected EH_ADCON_base init_EventHandler_SFR(EH_ADCON_base[] ehs,SFR sfr) {
		EH_ADCON_base eh_adcon = null;
		if(sfr != null){
			eh_adcon = adcFeatures.getADCONEventHandler(ehs, sfr);
			if(eh_adcon != null){
				eh_adcon.init(this, sfr);
				sfr.addObserver(eh_adcon);
			}
		}
		
		return  eh_adcon;		
	}
	/**
	 * set handlers for ADCON1..ADCON5, ADPCFG and ANSEL/PORTx
	 */
	protected void init_EventHandler_SFR() {
		
		EH_ADCON_base[] ehs = adcFeatures.getADCONEventHandlers();
		
		if(adcon1 != null){
			eh_ADxCON1 = init_EventHandler_SFR(ehs, adcon1);			
		}

		init_EventHandler_SFR(ehs, adcon2);
		init_EventHandler_SFR(ehs, adcon3);
		init_EventHandler_SFR(ehs, adcon4);
		init_EventHandler_SFR(ehs, adcon5);
			
		//ADPCFG
		if(adpcfg != null) adpcfg.addObserver(new EventHandler_ADxPCFG(this));
		//ANSEL_PORTx
		init_SFR_EventHandler_ANSEL_PORTx();
	}
	
	@Override
	public SFR  getSFR(String sfrPerKeyOrSFRName){
		SFR sfr = null;
		sfr = super.getSFR(sfrPerKeyOrSFRName);
		if(sfr == null){
			SFRSet sfrset = processor.getSFRSet();
			sfr = sfrset.getSFR(sfrPerKeyOrSFRName);
		}
		return sfr;
	}
		
	/**
	 * reference pointer to the SFR for faster reference
	 */
	protected void init_SFR(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {		
		int numberOfSFR = PD.getNumSFRs() ;
		for( int nCtr = 0; nCtr < numberOfSFR; nCtr++ ){
			SimulatorDataStore.PeriphSFRDesc periphSFRDesc = PD.getSFR( nCtr );
			periphSFRDesc = null;
		}	
		
		ifs = getSFR("IFS");
		iec = getSFR("IEC");

		adcon1 = getSFR("ADCON1");
		adcon2 = getSFR("ADCON2");
		adcon3 = getSFR("ADCON3");
		String sfrName = String.format("AD%sCON4", adcModuleID);
		adcon4 = getSFR(sfrName);
		sfrName = String.format("AD%sCON5", adcModuleID);
		adcon5 = getSFR(sfrName);
		
		adpcfg = getSFR("ADPCFG");
		init_SFR_ANSEL_PORTx();
		
		init_ADCBuffer(DS, PD);
	}
	
	void init_ifs_name_mask(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD){		
		SimulatorDataStore.PeriphSFRDesc periphSFRDesc = PD.getSFRWithKey( "IFS" );
		ifs_name = periphSFRDesc.getPattern();
		SimulatorDataStore.SFRFieldDesc sfrFieldDesc = getSFRFieldDesc("IFS", adc_interrupt_field_name); 
		ifs_adc_mask = sfrFieldDesc.getMask();		
	}	
	/**
	 * read the bit positions of the ADXIF & ADXIE fields
	 */
	  void init_SFR_Fileds(){
		 SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDesc("ADXIF");
		 adxif_bit_position = fieldDesc.getBit();
		 fieldDesc = getSFRFieldDesc("ADXIE");
		 adxie_bit_position = fieldDesc.getBit();
	}
	 
	 
	 /***
	  * initialize the index of the ADC instance for this peripheral
	  * should be invoking at first of init function
	  */
	 void init_adcIndex(SimulatorDataStore.PeriphDesc PD ){
		 SimulatorDataStore.PeriphParamDesc param0 = PD.getParam(0);
		 // param0 is dereferenced before the null check, so a missing parameter throws here, and
		 // init's catch handles it.
		 adcModuleID  = param0.getPattern();
		 if( param0 != null ){
				adcModuleID  = param0.getPattern();
		 }
		 //interrupt flag name of this module, e.g. AD1IF, AD2IF
		 adc_interrupt_field_name = String.format("AD%sIF", adcModuleID); 
		
	 }
	 
	/**
	 * There maybe exist ADC1BUF15, ADC1BUF0, or ADC2BUF15, ADC2BUF0, 
	 * these SFR will be needed in the ADC state, so reference pointers 
	 * to the SFR for faster reference
	 */
	private void init_ADCBuffer(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD){
		adcBuffer = new SFR[32];
		SFRSet sfrset = processor.getSFRSet();
		
		
		String sfrName;
		for(int nIdx = 0; nIdx < adcBuffer.length; nIdx++){
			//reference to the SFR for faster reference
			sfrName = String.format("ADC%sBUF%X", adcModuleID, nIdx);
			adcBuffer[nIdx] = sfrset.getSFR(sfrName);
			if(adcBuffer[nIdx] == null){
				sfrName = String.format("ADC%sBUF%d", adcModuleID, nIdx);
				adcBuffer[nIdx] = sfrset.getSFR(sfrName);
			}
			
			if(adcBuffer[nIdx] != null){
				// Only the lower 16 bits of each buffer are writable.
				adcBuffer[nIdx].setWriteAndMask(0x0000ffff);
				maxIndex_ADCBuffer = nIdx;
			}
		}
		//the sample values come from the stimulus injected into the first buffer
		SFR firstADCBuff = adcBuffer[0];
		if(firstADCBuff != null){
			// Buffer 0 is registered as peripheral-only, because the stimulus values are injected
			// there and read back by getNextInjectionValue.
			scl.getFileInjectionSet().addPeripheralOnlySFR(firstADCBuff.getAddress());
		}
	}
	 
	/**
	 * events associated with both ADC modules
	 */
	private void init_events() {
		Peripheral tmr3 = periphSet.getPeripheral("TMR3");
		if (tmr3 != null) {
			tmr3.addObserver(new EventHandler_Timer3(this));
		}
	}
	
	void enterPwrSave(){
		setCurrentState(ADCState.WAIT_SAM);
	}
	
	@Override
	public void reset() {
		
		// Cleared first, so setCurrentState(WAIT_SAM) leaves the module idle and removes it from
		// the active list.
		currentState = null;
		
		m_ulNsecInaInstr = processor.getNanoSecondsPerInstruction();
		this.setCurrentState(ADCState.WAIT_SAM);
		// With a 1:1 Tad ratio, one Tad equals one instruction time until ADCON3 is decoded.
		m_ulNsecInaTad = m_ulNsecInaInstr;         // Start with 1:1
		m_InstrToWait = 0;
		m_bRunningInPs = false;
		m_DMABuffSize = 1;
		m_DMAChanAddress = 0;
		m_ConversionCount = 0;
		m_DMAAddressInc = 0;
		m_SmpiCount_Init = 1;
		m_DMASmpiCount = 1;
		m_SmpiCount = 1;                    // Start with 1 sample per interrupt.
		m_nChannels_Init = m_nChannels = 1;
		setBufIdx();
		updateANx();		
	}
	
	@Override
	public void update() {
		if (currentState != null) {
			currentState.update();
		} 
	}
	
	protected long getAdcon1(){
		return adcon1.read();
	}
	
	protected long getAdcon2(){
		return adcon2.read();
	}
	
	protected long getAdcon3(){
		return adcon3.read();
	}
	
	protected void setAdcon1(long val){
		adcon1.privilegedWriteWithoutNotify(val);
		
		if(eh_ADxCON1 != null)eh_ADxCON1.reset();
	}
	
	protected void setAdcon2(long val){
		adcon2.privilegedWriteWithoutNotify(val);
	}
	
	boolean hasDMA(){return m_bDMAAccess;}
	
	State getCurrentState() {
		return currentState;
	}

	void setCurrentState(State state) {
		currentState = state;
	}
	
	/**
	 * use SubState and instruction's state
	 * @param adcState
	 */
	void setCurrentState(ADCState adcState){
		switch (adcState) {
		case SAMPLE:
			// Every converting or sampling state is registered in the active list so that update()
			// gets called; WAIT_SAM removes it and leaves no state.
			periphSet.addToActivePeripheralList(this);
			currentState = state_sample;
			break;
		case CONVERT_DEFAULT:
			currentState = state_Convert_default;
			periphSet.addToActivePeripheralList(this);
			break;
		case CONVERT_MultCh_seqSampling:
			currentState = state_Convert_HSMult;
			periphSet.addToActivePeripheralList(this);
			break;
		case CONVERT_MultCh_simSampling:
			currentState = state_Convert_SimSam;
			periphSet.addToActivePeripheralList(this);
			break;
		case WAIT_SAM:
			currentState = null;
			periphSet.removeFromActivePeripheralList(this);
			break;
		default:
			break;
		}
	}
	
	public void setCH0SA(int a){
		m_chxsa = a;
	}
	
	public void setCH0SB(int b){
		m_chxsb = b;
	}
	
	public void setCH0NA(int a){
		m_chxna = a;
	}
	
	public void setCH0NB(int b){
		m_chxnb = b;
	}
	
	State getStateObject(ADCState adcState){
		State state = null;
		switch (adcState) {
		case SAMPLE:
			state = state_sample;
			break;
		case CONVERT_DEFAULT:
			state = state_Convert_default;
			break;
		case CONVERT_MultCh_seqSampling:
			state = state_Convert_HSMult;
			break;
		case CONVERT_MultCh_simSampling:
			state = state_Convert_SimSam;
			break;
		default:
			break;
		}
		return state;
	}
	
	/**
	 * select the MUXA or MUXB inputs and restart at the first of them
	 * @param adc2
	 * @param bUseMuxa
	 */
	void setMux(long adc2, int bUseMuxa) {
		// MUXA is chosen when the caller forces it (bUseMuxa == 1), when MUXA is not the current
		// input, or when ADCON2 bit 0 is clear; only a switch away from MUXA with bit 0 set
		// selects MUXB, so the inputs alternate A, B, A and so on.
		boolean bALT_UseMuxa = (m_Mux != 1) || (0 == (adc2 & 1));

		if ( (bUseMuxa == 1) || bALT_UseMuxa ) {
			m_Mux     = 1;
			m_pMuxPos = m_MuxAPos;
			m_pMuxNeg = m_MuxANeg;
			m_nMuxMax = m_MuxACount;
		}
		else {
			m_Mux     = 2;
			m_pMuxPos = m_MuxBPos;
			m_pMuxNeg = m_MuxBNeg;
			m_nMuxMax = m_MuxBCount;
		}

		m_nMuxIdx = 0;
	}
	long getConversionTads()
	{
		if(isHS()) return 12;
		// 12 Tads in high-speed 10-bit mode, 14 otherwise.
		return 14;
	}
	
	public boolean isHS(){
		return m_bHighSpeed10bit;
	}
	
	protected void setHS(boolean value){
		m_bHighSpeed10bit = value;
	}
	
	void setInstrPerConv(long NsecAfterPrevop){
	// How many instructions need to be done to wait?
		long NsecNeeded = (m_ulNsecInaTad * getConversionTads()) - NsecAfterPrevop;
		// m_ulNsecInaInstr must be nonzero; reset() sets it from the processor before any
		// conversion can be timed.
		m_ulNsecAfterConv = NsecNeeded % m_ulNsecInaInstr;
	// How many instructions are we going into conversion
		m_InstrPerConv = (int) (NsecNeeded / m_ulNsecInaInstr);
	  
	  // A partial instruction counts as a whole one, and the remainder becomes the slack carried
	  // after the last instruction.
	  if( m_ulNsecAfterConv != 0 ) {
		 m_InstrPerConv++;
		 m_ulNsecAfterConv = m_ulNsecInaInstr - m_ulNsecAfterConv;
	  }
  }
	
	void DMAAddressUpdate(){
		long adcon1 = getAdcon1();
		// ADCON1 bit 0x1000 selects the first addressing mode below; otherwise the address is the
		// channel base plus a running increment.
		if ( 0 != (adcon1 & 0x1000) ) {
			long adcon2 = getAdcon2();
			if ( 0 != (adcon2 & 2) ){
				// When ADCON2 bit 1 is set, bit 7 (shifted to 8) picks which half of the buffer
				// the count lands in.
				m_DMAAddress = m_ConversionCount | ( (adcon2 & 0x80) >> 4);
				m_ConversionCount++;
			}
			else {
				m_DMAAddress = m_ConversionCount++;
				// The count wraps after 16 entries, 0 to 15.
				if ( m_ConversionCount > 15 ) m_ConversionCount = 0;
			}
		}
		else {
			// DMAADDR = Integer(CHNU * BUFSIZ)+ADDINC
			m_ConversionCount++;
			m_DMAAddress = (long) m_DMAChanAddress + m_DMAAddressInc;
			// When the ADDINC reaches the Buffsiz, roll back to 0
			if ( m_ConversionCount >= m_DMAaddInc ) {
				m_ConversionCount = 0;
				m_DMAAddressInc++;
				if(m_DMAAddressInc >= m_DMABuffSize) m_DMAAddressInc = 0;
			}
		}
        //set interruptrequest afterFinishOneConversion
       setIntReq_afterFinishConversion();
	}
	
	 protected void setIntReq_afterFinishConversion(){		 
		 ifs.setBit(adxif_bit_position);//For ADC1, ad1if, for ADC2, adc2if, or adif
	 }
	 
	 protected void setIntReq(){
		 ifs.setBit(adxif_bit_position);//For ADC1, ad1if, for ADC2, adc2if, or adif
	 }
		
	void setBufIdx() {
		long adcon_2 = getAdcon2();
		// With DMA or without ADCON2 bit 1, results always start at buffer 0; otherwise ADCON2 bit
		// 7 selects the second half, starting at 8.
		if ( hasDMA() || (adcon_2 & 2) == 0 ) {

			m_bufX = 0;
		}
		else {
			if ( (adcon_2 & 0x80) != 0 ) {
				m_bufX = 8;
			}
			else {
				m_bufX = 0;
			}
		}

		m_DMASmpiCount = m_SmpiCount = m_SmpiCount_Init;
		m_nChannels = m_nChannels_Init;

		// The sample count per interrupt is capped so that samples times channels fit in 8 slots;
		// for example, 5 samples on 2 channels become 4.
		if ( m_DMASmpiCount * m_nChannels_Init > 8 ) {
			// Can't fit all these samples into 8 locations
			m_DMASmpiCount = 8 / m_nChannels_Init;
		}

		// Every restart begins on the MUXA inputs at index 0.
		setMux(adcon_2, 1);  // Start with MUXA inputs
	}
	
	boolean isConverting(){
		return m_bConverting;
	}
	
	void converting(boolean c){
		m_bConverting = c;
	}
	
		int getNextInjectionValue() {
			
			int				 value = 0;
	
			try {
				// A missing stimulus or any error gives the value 0; a missing stimulus also emits
				// a warning.
				FileInjection injection = scl.getFileInjectionSet().get( Long.valueOf( adcBuffer[0].getAddress() ) );
				if( injection != null ){
					value = (int)injection.getNextInjectionValue();
				}
				else {
							value = 0; // set injected register to default
					messageHandler.outputWarning( MessageHandler.WARNING.ADC_W001_NO_STIMULUS_FILE, adcBuffer[0].getName() + "." );
							}
						}
			catch ( Exception e ) {
				value = 0;
			}
			
		return value;
	}
	
	/**
	 * store into FIFO for sequential sampling, or multi channel with sequential sampling
	 * @param sample
	 */
    protected void writeSample_FIFO(int sample, int ADChan){
   	    // The DMA channel base is the channel number times the buffer size, for example channel 2
   	    // with size 4 gives 4*2 = 8.
   	    m_DMAChanAddress = ADChan * m_DMABuffSize;    	 
   	    setAdcbufN(m_bufX, sample);
   	    // Without DMA the FIFO index advances and wraps from 16 back to 0; with DMA every result
   	    // goes to the same slot.
   	    if ( !hasDMA() ) m_bufX++;
   	    if( m_bufX == 0x10 ) m_bufX = 0;    	 
     }
  
   /**
    * store the sample into the buffer of its channel
    * @param sample
    * @param ADChan
    */
   
   protected void  writeSample_CH(int sample, int ADChan) {
		   m_DMAChanAddress = ADChan * m_DMABuffSize;        	 
		   setAdcbufN(ADChan, sample);        
		   
		   if( m_bufX == 0x10 ) m_bufX = 0;
	}
   /**
    * store this into FIFO
    * @param sample
    */
   protected void processConversionResult(int sample, int ch){
			writeSample_FIFO(sample, ch);			
	}
	
	protected long getADCBufValue(int ch){
		long value = 0;
		if(ch >= 0 && ch < adcBuffer.length){
			if(adcBuffer[ch] != null){
				value = adcBuffer[ch].read();
			}
		}
		return value;
	}
	/***
	 * read the threshold of the given channel, kept in the upper half of the ADC buffers
	 * @param channel
	 * @return
	 */
	protected long getCeilingThreshold(int channel){
		long value = 0;
		// Thresholds sit in the upper half of the buffers; with 16 buffers (max index 15), channel
		// 3 reads buffer 8 + 3 = 11.
		int halfSize_ofADCBuf = (maxIndex_ADCBuffer +1)  / 2;			
		// Channels past the lower half, or a missing buffer, give 0.
		if(channel < halfSize_ofADCBuf && adcBuffer[halfSize_ofADCBuf + channel] != null)value = adcBuffer[halfSize_ofADCBuf + channel].read();
		
		return value;
	}
	/**
	 * 
	 * @param N, Nth ADCxBUF
	 * @param value
	 */
	void setAdcbufN(int N, int value){
		// N is not range-checked; N must be below 32.
		if( adcBuffer[N] != null )adcBuffer[N].privilegedWriteWithoutNotify(value);
	}
	/**
	 * ADC from External pin: INT0
	 */
	void int0Match(){
		  long adc1 = getAdcon1();
		  //conversion is started by the INT0 edge
		  if( ( (adc1 & 0x80e2) == 0x8022 )  && (currentState == null) )	{
			  state_sample.startConversion(0);			  
		  }
	   }
	/**
	 * ADC from Timer3 interrupt
	 */
	void timer3Match(){
		long adc1 = getAdcon1();
		//conversion is started by the TMR3 match
		if( ( (adc1 & 0x80e2) == 0x8042 )  && (currentState == null) )	{
			state_sample.startConversion(m_ulNsecInaInstr);
		}
		
	}
	
	void startConversion(long ulNsecFromPrevOp){
		state_sample.startConversion(ulNsecFromPrevOp);	
	}
    /**
     * @param ulNsecFromPrevop
     */
    void startSampling(long ulNsecFromPrevop) {
      long adc1 = getAdcon1();
      // While an earlier wait is still pending, the request is ignored and ADCON1 is left
      // untouched.
      if ( m_InstrToWait > 0 ) return;
      long ssrc = adc1 & 0xe0;
      if (ssrc == 0xe0){
        getAdcon2();
        long adc3 = getAdcon3();
        // For sample times, Reg value 0 means one Tad
        long TadsPer = (adc3 & 0x1f00) >> 8;
        if ( TadsPer == 0 ) TadsPer = 1;

        // How many NSec will this cause over the minimum for convert?
        long NsecNeeded = (m_ulNsecInaTad * TadsPer) - ulNsecFromPrevop;
        m_ulNsecAfterSamp = NsecNeeded % m_ulNsecInaInstr;
        // How many instructions are we going into conversion
        m_InstrPerSamp = (int) ( NsecNeeded / m_ulNsecInaInstr);

        if ( m_ulNsecAfterSamp != 0 ) {
           m_InstrPerSamp++;
           m_ulNsecAfterSamp = m_ulNsecInaInstr - m_ulNsecAfterSamp;
        }
        setCurrentState(ADCState.SAMPLE);

      }
      else if ( (ssrc == 0)
             || (ssrc == 0x40)
             || (ssrc == 0x80)
             || (ssrc == 0x20) ) {
        // for now, just turn SAMP off immediately
        m_ulNsecAfterSamp  = 0;
      }
      else if ( ssrc == 0x60 ) {
           m_ulNsecAfterSamp  = 0;             // Run to MCLK
      }
      else {
        // unsupported trigger source: clear SAMP
        m_ulNsecAfterSamp  = 0;
        // For any other trigger source SAMP is cleared and the SAMP bit is not set at the end.
        adc1 &= ~2;
        setAdcon1(adc1);
        return;
      }
      // Writing ADCON1 through setAdcon1 skips observers but resets the ADCON1 handler.
      adc1 |= 2;
      setAdcon1(adc1);
    }
    
    void checkWarnings( long warning ) {
    }
    /**
     * read analog data from stimulus file
     * @param index
     */
    
    void readData( int index  ) {
 	   int temppos, tempneg;
 	   boolean invalid_adc_pin = false;
       // Stimulus is always consumed, even when the result is then forced to 0, so the injection
       // stream stays in step with the conversions.
       m_ADChan[index] = m_pMuxPos[m_nMuxIdx];    // Least the positive input

       m_Samp[index] = getNextInjectionValue();  
       
       //For invalid channels the input voltage value is AVSS (i.e. 0V).
       temppos = m_pMuxPos[m_nMuxIdx];
       tempneg = m_pMuxNeg[m_nMuxIdx];
       // Index 32 is the internal reference input (AVSS) and needs no pin; a missing pin, a
       // digital pin or an output pin reads as 0.
       if((temppos != 32 && pin_an[temppos] ==null) || (tempneg != 32 && pin_an[tempneg] ==null)){
    	   invalid_adc_pin = true;
       }else if (temppos != 32 && (pin_an[temppos].getADState() ==  Pin.ADState.DIGITAL)) {
    	   invalid_adc_pin = true;
       }else if (tempneg != 32 && (pin_an[tempneg].getADState() ==  Pin.ADState.DIGITAL)) {
    	   invalid_adc_pin = true;
       }else if(temppos != 32 && (pin_an[temppos].getIOState() ==  Pin.IOState.OUTPUT)) {
    	   invalid_adc_pin = true;
       }else if (tempneg != 32 && pin_an[tempneg].getIOState() ==  Pin.IOState.OUTPUT) {
    	   invalid_adc_pin = true;
       }
       
       
       
       if(invalid_adc_pin  ){
    	   m_Samp[index] = 0;
       }
       m_nMuxIdx += 1;
       
       // After the last entry of the current mux table, setMux is called with 2, so selection of
       // the next input set follows ADCON2 bit 0.
       if ( m_nMuxIdx == m_nMuxMax ) setMux(getAdcon2(), 2);
    }
    
    public void updatePinOwnerShip(boolean adcEnabled) {
    	for (int i = 0; i < pin_an.length; i++) {
    		if(pin_an[i] != null){    	
    			String pinFullName = PIN_NAME + i;    			
    			if(adcEnabled){
    				pin_an[i].acquireOwnership(pinFullName);
    			}else{
    				pin_an[i].releaseOwnership(pinFullName);
    			}
    		}
		}		
	}
    /***
	 * According the ANPINS, 
	 * to set the analog/digital state for PIN ANx
	 * 
	 */
    public void updateANIOPins(){
    	// ANPINS bits that are set mean digital; the inversion makes a 1 bit mean analog.
    	long analogPinMask = ~getANPins();
		for (int i = 0; i < PIN_COUNT; i++) {
			Pin pin = pin_an[i];
			if(pin != null){
					// Pin i follows bit i; the loop covers AN0 to AN32.
					long isAnalogPin = (analogPinMask >> i) & 0x1;
					if(isAnalogPin == 1){
						pin.setADState(Pin.ADState.ANALOG);
					}else{
						pin.setADState(Pin.ADState.DIGITAL);
					}					
			}
		}		
	}

	/**
	 * arrange the MUXA and MUXB input tables from the scan selection,
	 * the CH0 and CH123 input settings and the channel count
	 */
	public void updateANx(){
		long adc2 = getAdcon2();		
		//m_MuxA and m_MuxB should reset every time.
		m_MuxACount=0;
		// The MUXB table always holds one entry per channel.
		m_MuxBCount=(m_nChannels_Init); 
		
		int[] ch0APos		 = new int[32], ch0ANeg = new int[32];
		int[] ch123APos		 = new int[3];
		int[] ch123ANeg		 = new int[3];
		int[] chXBPos		 = new int[4];
		int[] chXBNeg		 = new int[4];
		int   ch0Count, i;
		
		
		if((adc2 & 0x400) != 0){
			/*Scan mode
			 * channels beyond what SMPI<3:0> can handle are not scanned
			 */
			m_MuxACount =  (m_SmpiCount_Init * m_nChannels_Init);
			if(m_MuxACount > 16)m_MuxACount = 16;
			ch0Count = 0;
			long adcss = getADCSS();
			for(i = 0; i < 32; i++)
			{
			  // The mask is an int shift, so for i = 31 it is sign-extended when widened to long
			  // and also tests ADCSS bits 32 to 63.
			  long mask = (1<<i);
			  if((mask &adcss) !=0)
			  {
				  ch0APos[ch0Count] = 0 + i;
				  // A nonzero negative select uses AN1; otherwise the negative input is 32, the
				  // internal reference.
				  if(m_chxna != 0){//scanning mode ch0Gn should always AN1
					  ch0ANeg[ch0Count] = 1;
				  }else{
					  ch0ANeg[ch0Count] = 32;
				  }
				  ch0Count++;
				   
			  }
			}
			//it is possible to select no channel at all
			if(ch0Count == 0)
			{
				ch0APos[ch0Count] = 0;
				if(m_chxna != 0){
					ch0ANeg[ch0Count] = 1;
				}else{
					 ch0ANeg[ch0Count] = 32;
				}
				ch0Count++;
			}			
		}else{
			//None scan mode
			m_MuxACount = m_nChannels_Init;
			ch0APos[0] = m_chxsa;
			if(m_chxna != 0){
				ch0ANeg[0] = 1;
			}else{
				ch0ANeg[0] = 32;
		    }
			ch0Count = 1;
		}

		
		if(m_chxnb != 0){
			chXBNeg[0] = 1;
		}else{
			chXBNeg[0] = 32;
		}
		chXBPos[0] = m_chxsb;
		
		if(m_nChannels_Init > 1)
		{
			if(m_ch123sa == 0)
			{
				//AN0-2
				ch123APos[0] = 0;
				ch123APos[1] = 1;
				ch123APos[2] = 2;
			}
			else
			{
				//AN3-5
				ch123APos[0] = 3;
				ch123APos[1] = 4;
				ch123APos[2] = 5;
			}
			// Negative select values 0 and 1 both mean the internal reference (32) for CH1 to CH3.
			if( (m_ch123na == 0) || (m_ch123na == 1) )
			{
					ch123ANeg[0] = ch123ANeg[1] = ch123ANeg[2] = 32;
			}
			else if(m_ch123na == 2)
			{
					//AN6-8
					ch123ANeg[0] = 6;
					ch123ANeg[1] = 7;
					ch123ANeg[2] = 8;
			}
			else
			{
					//AN9-11
					ch123ANeg[0] = 9;
					ch123ANeg[1] = 10;
					ch123ANeg[2] = 11;
			}
			if(m_ch123sb == 0)
			{
					//AN0-2
				    chXBPos[1] = 0;
				    chXBPos[2] = 1;
				    chXBPos[3] = 2;
			}
			else
			{
				//AN3-5
				    chXBPos[1] = 3;
				    chXBPos[2] = 4;
				    chXBPos[3] = 5;
			}
			if( (m_ch123nb == 0) || (m_ch123nb == 1) )
			{
					chXBNeg[1] = chXBNeg[2] = chXBNeg[3] = 32;
			}
			else if(m_ch123nb == 2)
			{
					//AN6-8
					chXBNeg[1] = 6;
					chXBNeg[2] = 7;
					chXBNeg[3] = 8;
			}
			else
			{
				//AN9-11
				chXBNeg[1] = 9;
				chXBNeg[2] = 10;
				chXBNeg[3] = 11;
			}
		}

		
		
		int ch0Idx = 0;
		// Each MUXA step writes CH0 and then CH1 to CH3 right after it, and i jumps past them, so
		// with 4 channels a scan of 16 fills 4 groups of 4. The CH0 inputs repeat cyclically
		// through ch0Idx.
		for(i = 0, ch0Idx = 0; i < m_MuxACount; i++)
		{
			m_MuxAPos[i]=(ch0APos[ch0Idx]);
			m_MuxANeg[i]=(ch0ANeg[ch0Idx]);
			ch0Idx++;
			if(ch0Idx == ch0Count)ch0Idx = 0;
			if(m_nChannels_Init > 1)
			{
				m_MuxAPos[i+1]=ch123APos[0];
				m_MuxANeg[i+1]=ch123ANeg[0];
				if(m_nChannels_Init == 4)
				{
					m_MuxAPos[i+2]=ch123APos[1];
					m_MuxAPos[i+3]=ch123APos[2];
					        
					m_MuxANeg[i+2]=ch123ANeg[1];
					m_MuxANeg[i+3]=ch123ANeg[2];
					i=i+3;
				}else{
					i=i+1;
				}
			}
		}
		
		for(i = 0; i < m_nChannels_Init; i++)
		{
			m_MuxBPos[i] = chXBPos[i];
			m_MuxBNeg[i] = chXBNeg[i];
		}
	}
	
	public String getADCModuleID(){
		return adcModuleID;
	}
	
	public ADCFeatures getFeatures(){
		return adcFeatures;
	}
	
	protected Processor getProcessor(){
		return processor;
	}
	
	/**
	 * look up the ANSx/ANSELx SFRs, the later name table wins for each port
	 */
	void init_SFR_ANSEL_PORTx(){
		int totalType = ansel_portx_names.length;
		// Both name tables have the same length; a later table overrides an earlier one for the
		// same port index.
		int maxSFRNumber = ansel_portx_names[0].length;
		ansel_portx = new SFR[maxSFRNumber];
		for(int type = 0; type < totalType; type++){
			for(int nIdx = 0; nIdx < maxSFRNumber; nIdx++){
				SFR sfr = getSFR(ansel_portx_names[type][nIdx]);
				if(sfr != null){
					ansel_portx[nIdx] = sfr;
				}
			}
		}
	}
	
	void init_SFR_EventHandler_ANSEL_PORTx(){
		EventHandler_ANSEL_PORTx eh_ANSEL_PORTx = new EventHandler_ANSEL_PORTx(this);
		for(int nIdx = 0; nIdx < ansel_portx.length; nIdx++){
			if(ansel_portx[nIdx] != null){
				ansel_portx[nIdx].addObserver(eh_ANSEL_PORTx);
			}
		}
	}
	
    enum ADCState{
    	RESET,
    	WAIT_SAM, 
    	SAMPLE,
    	CONVERT_DEFAULT,
    	CONVERT_MultCh_seqSampling,
    	CONVERT_MultCh_simSampling
    }
	
	protected PeripheralSet periphSet;
	protected Map<String, SFR> sfrMap;
	protected Map<String, List<SimulatorDataStore.SFRFieldDesc>> fieldMap;
	protected Map<String, Pin> pinIn;
	
	protected SFR adcon1;
	protected SFR adcon2;
	protected SFR adcon3;
	protected SFR adcon4;
	protected SFR adcon5;
	protected SFR adpcfg;
	EH_ADCON_base eh_ADxCON1;
	
	SFR ifs;
	SFR iec;
	
	SFR[] ansel_portx;
	
	// There maybe exist ADC1BUF0, ADC1BUFF, 
	//these SFR will be needed in the ADC state, so reference pointers to the SFR for faster reference
	SFR[] adcBuffer;//ADC1BUF15,ADC1BUF0
	protected int maxIndex_ADCBuffer;//max ADCBUF number of each ADC module
	
	String[][]ansel_portx_names = { {"ANSA", "ANSB", "ANSC", "ANSD", "ANSE"}, {"ANSELA", "ANSELB", "ANSELC", "ANSELD", "ANSELE"}};
	
	

	Pin[] pin_an;
	private final int PIN_COUNT = 33;
	protected final String PIN_NAME = "AN" ;
	Pin pin_INT0;
	SCLDefault scl;
	String ifs_name;
	long adxif_bit_position, adxie_bit_position;
	//ADC IFS Bit
	protected String adc_interrupt_field_name ;
	long ifs_adc_mask;
	
	protected Processor	processor;
	protected ADCFeatures adcFeatures;
	protected MessageHandler messageHandler = null;

	boolean m_bRunningInPs;
	int  m_InstrToWait;						
	int  m_InstrPerSamp ;
	long m_i64SSTime ;
	int  m_InstrPerConv ;
	protected long 	m_ulNsecInaInstr, m_ulOsc, m_ulNsecInaTad;        // How Nanoseconds in one instruction
	long 	m_ulNsecAfterSamp , //after a previous op, how many more to wait
										m_ulNsecAfterConv ,
										m_ulNsecAfterWait ;

	protected int      m_nChannels_Init,
						m_nChannels;        // Channels to be processed
		
	int    m_bufX;                      // Buffer index on per-scan basis
	int	m_SmpiCount,
										m_DMASmpiCount,
			m_SmpiCount_Init;
	int    m_Samp[],
		m_ADChan[];                     // positive input of each sample
	int m_chxna, m_chxnb, m_chxsa, m_chxsb;
	protected int m_ch123na, m_ch123nb, m_ch123sa, m_ch123sb;
	
			int[]
		          m_pMuxPos,
		          m_pMuxNeg;
			int   m_nMuxMax;
			int[]
		          m_MuxAPos,
		          m_MuxANeg;
			int   m_MuxACount;
			int[]
		          m_MuxBPos,
		          m_MuxBNeg;
			int   m_MuxBCount,
		          m_Mux,                        // Which channel input: 1 means A, 2 means B
		          m_nMuxIdx ;                   // current index into MuxPos.

	protected boolean m_bHighSpeed10bit;
			boolean m_bDMAAccess ;       // DMA logic is attached to the module
	
	int m_DMAaddInc;
	int    m_ConversionCount,  // running instance count.
					m_DMABuffSize,
					m_DMAChanAddress;
	long m_DMAAddress,
					m_DMAAddressInc;
	String adcModuleID;
	boolean        m_bConverting;
	protected State_Sample state_sample = new State_Sample(this);
	State_Convert_default state_Convert_default= new State_Convert_default(this);
	State_Convert_HSMult state_Convert_HSMult = new State_Convert_HSMult(this);
	State_Convert_SimSam state_Convert_SimSam = new State_Convert_SimSam(this);
	protected State currentState;
}
