package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.scl.FileInjection;

/*
 * Implements the PIC18 Multi-channel ADC 
 */
public class ADCMC extends ADC_PIC18
{
    public ADCMC(String name) {

        super(name);
        state_ADCMC_Conversion_SimMultiCH 	= new State_ADCMC_Conversion_SimMultiCH(this);
        state_ADCMC_AquConv_SeqSingleCH 	= new State_ADCMC_AquConv_SeqSingleCH(this);
        state_ADCMC_Aquisition_SimMultiCH 	= new State_ADCMC_Aquisition_SimMultiCH(this);
    }
    
    
	@Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
    	
        super.init(DS, PD);
    }
    
    /**
     * ADCON0 bit 5 is passed in; a zero value selects single conversion, any non-zero value
     * selects continuous mode.
     */
    void setSingleMode(long state){
        
        m_SingleConversion = (state == 0); // Inverted logic to implement the NOT primitive
    }
    
    boolean getSingleMode() { return m_SingleConversion; }
    
    int getSelChans() { return m_SelectedChannels; }

    void setSeqOperateMode(boolean state) { m_Sequencial_SingleChannel = state; }
    
    boolean getSeqMode() { return (m_Sequencial_SingleChannel); }

    /**
     * Turning the FIFO off also resets the write index and the ADCON1 read pointer, so re-enabling
     * starts from slot 0.
     */
    void enableFIFO(long state){
        
        m_FIFOEnabled = (state != 0);
        if (!m_FIFOEnabled)
            clearFIFOPtr();
    }
    
    boolean isFIFOEnabled() {return m_FIFOEnabled; }
    
    /**
     * Only bit 3 of val is used, so pass 0 or 1 shifted to 0x08; the first write clears the flag
     * from the value read before it.
     */
    void setFIFOEmpty(int val){

        long value = getADCON1();
        // The requested flag is ORed into the cleared value, so the flag follows val.
        setADCON1((value&(long)0xFFFFFFF7)|(val&(long)0x08));
    }

    /**
     * Bit 2 of ADCON1 holds the overflow flag; it stays set until clearFIFOoverflow or reset.
     */
    void setFIFOoverflow(){

        setADCON1( getADCON1() | (long)0x04 );
        
    }
    

    void clearFIFOoverflow(){
        
        setADCON1( getADCON1() & (long)0xFFFFFFFB );
    }

    /**
     * Clears the write index and the two-bit read pointer in ADCON1 bits 1..0.
     */
    void clearFIFOPtr() { 
    	
    	m_NextWriteBuffPtr = 0;
        setADCON1( getADCON1() & (long)0xFFFFFFFC ); 
    }
    

    /**
     * Four-slot ring buffer. When the slot just written is the one the read pointer shows,
     * ADRESL/ADRESH are refreshed at once so the registers hold the newest unread result.
     */
    void writeBuffer(long res){

        m_ResultBuffer[m_NextWriteBuffPtr] = res;
        
        if (getFIFOPtr() == m_NextWriteBuffPtr ){
            
            updateADRESL_FromFIFOBuffer();
            updateADRESH_FromFIFOBuffer();
        }
        
        // Index wraps 3 -> 0; writes never block, older unread entries are overwritten.
        if (++m_NextWriteBuffPtr > 3)
            m_NextWriteBuffPtr = 0;
        
        setFIFOEmpty(0);
        
        // Overflow is flagged on the fifth unread result: m_Loaded goes 1..4 without the flag, 5
        // sets it.
        if (++m_Loaded > 4)
            setFIFOoverflow();
    }
    

    /**
     * Called after a result is read out; the pointer wraps within bits 1..0, e.g. 3 + 1 = 4 masked
     * to 0, leaving the other ADCON1 bits alone.
     */
    void incFIFOPtr(){

        m_Loaded--;
        long value = getADCON1();
        setADCON1(value&0xFFFFFFFC|((value+(long)1)&(long)0x03));
        value = getADCON1();
    }
    

    long getFIFOPtr(){

        return (getADCON1() & (long)0x03);
    }

    
    /***********************************************
     * Port configuration functions 
     * 
     * Implement useful functions that return/set the
     * Analog selection Mask (ANxUsed) reading the ANSEL register bits
     * 
     ***********************************************/

    long getANSEL0() { long value = 0;if (ansel0 != null) value = ansel0.read(); return (value); }

    long getANSEL1() { long value = 0;if (ansel1 != null) value = ansel1.read(); return (value); }

    
    /*
     * Reads the ADCHS register 
     * Returns the ADC channels register reading it from SFR direct
     */
    long getADCHS() { return adcCHS.read(); }
    
    /*
     * Returns the analog pin mask built from ANSEL0 (low byte) and ANSEL1 (high byte)
     */
    long getANPins(){
            
            long ADPins = 0;
            
            // ANSEL0 gives pins 0..7 and ANSEL1 pins 8..15, e.g. 0x05 and 0x01 give 0x105.
            ADPins = (int)getANSEL0() | ((int)getANSEL1() << 8) ;
                
            return (ADPins);
    }

    
    /*
     * Sets the special trigger management booleans.
     * They are used to enable the special events to trigger the conversions
     */
    void enableExtTrig    (boolean state) { m_ExtTrig  = state; }
    
    void enableTmr5Trig    (boolean state) { m_Tmr5Trig  = state; }
    
    void enableIC1Trig    (boolean state) { m_IC1Trig  = state; }
    
    void enableCCP2Trig    (boolean state) { m_CCP2Trig  = state; }
    
    void enablePWMTrig    (boolean state) {m_PWMTrig   = state; }
    
    /*
     * Sets the Aquisition Time based on the adcon2 ACQTx bits reading 
     */
    void setAquTime(int aqu){

    	m_AquisitionTADTime = tad[aqu];
    }     
    
    /*
     * Returns the used pin mask. The used pin is obtained reading the ANSEL0/ANSEL1 registers
     */
    @Override
    long getAnxUsedMask() {

        return getANSEL0() | (getANSEL1() << 8);
    }

    
    /***********************************************
     * Interface functions 
     * 
     * Implement useful functions to call from the Event Handlers
     * to access the data or to call a function owned by the ADC object
     * 
     ***********************************************/
    
	@Override
    public void reset(){
        
        clearFIFOPtr();
        clearFIFOoverflow();
        setFIFOEmpty(0x08);
        m_Loaded = 0;
        m_NextWriteBuffPtr = 0;
        super.reset();
    }
    
    /*
     * These functions are used to play with the result registers Fifo Buffer
     * This ADC (MC) is based on a peripheral control logic that implements a buffer to store the ADC results.
     */   
    void updateADRESL_FromFIFOBuffer(){
        
        long result=0;
        int index = (int)getFIFOPtr();

        result = m_ResultBuffer[index];
        setADRESL(result);
    }
    
    /**
     * ADRESH receives the result shifted right by 8, so it holds the high byte of the 16-bit
     * value.
     */
    void updateADRESH_FromFIFOBuffer() {
        
        long result=0;
        int index = (int)getFIFOPtr();

        result = m_ResultBuffer[index]>>8;
    
        setADRESH(result);
    }
    
    
     /***********************************************
     * State implementation
     * 
     * Aqusition and conversion times
     * are faked by moving the state machine on the base of the time.
     * It is not needed to calculate all the states in between to get the result.
     * 
     ***********************************************/
    
    /*
     * Sets the channels to be converted reading the ADCn silicon bits
     * Updates the needed channel bitmaps: the ADCHS SFR anchestor and the used in conversion Channel bitmask
     */
    @Override
    void setChannels(long adcon0){
   
    	long adchs = getADCHS();
    	
		// ADCON0 bit 4 selects multi-channel: groups A and B, plus C and D when bit 2 is set.
		if( (adcon0 & (long)0x10) != 0){//16
			
			m_channelsToConv = 2;

			// ADCON0 bit 3 clear means the groups are converted one after another; set means they
			// are sampled together.
			setSeqOperateMode((adcon0&8)==0);//8
			
	    	int channel = (int)Math.pow(2.0d,((adchs & 3) * 4L + 0));
	    	m_ReqChannel[0] = 0;
	        // Finds the index of the single set bit, i.e. the channel number.
	        while((channel&(1<<m_ReqChannel[0]))==0)
	            m_ReqChannel[0]++;
	        m_SelectedChannels = channel;
	        
	    	channel = (int)Math.pow(2.0d,(((adchs >> 4) & 3) * 4L + 1));
	    	m_ReqChannel[1] = 0;
	        while((channel&(1<<m_ReqChannel[1]))==0)
	            m_ReqChannel[1]++;
	        m_SelectedChannels |= channel;			
			
			if((adcon0 & 4) != 0){//4
				
				m_channelsToConv += 2;
				
		    	channel = (int)Math.pow(2.0d,(((adchs >> 2) & 3) * 4L + 2));
		    	m_ReqChannel[2] = 0;
		        while((channel&(1<<m_ReqChannel[2]))==0)
		            m_ReqChannel[2]++;
		        m_SelectedChannels |= channel;
		   
		        channel = (int)Math.pow(2.0d,(((adchs >> 6) & 3) * 4L + 3));
		        m_ReqChannel[3] = 0;
		        while((channel&(1<<m_ReqChannel[3]))==0){
		            m_ReqChannel[3]++;
		        }
				m_SelectedChannels |= channel;
			}
		}
		else {
			
	        m_channelsToConv = 1;
	        setSeqOperateMode(true);
	        
	        // With one channel, ADCON0 bits 3..2 pick the group: 0 = A, 4 = B, 8 = C, 12 = D.
	        if ((adcon0&0xC)==0){			// & ... 12,4, 8, 0 <shifts>
				      
	            m_SelectedChannels = (int)Math.pow(2.0d,(((adchs & 3) * 4L)+0L));
	        }
	        else if ((adcon0&0xC)==4){
			        
	            m_SelectedChannels = (int)Math.pow(2.0d,(((adchs >> 4 & 3) * 4L)+1L));
	        }
	        else if ((adcon0&0xC)==8){
	        	
	            m_SelectedChannels = (int)Math.pow(2.0d,(((adchs >> 2 & 3) * 4L)+2));
	        }
	        else{
	        	
	            m_SelectedChannels = (int)Math.pow(2.0d,(((adchs >> 6 & 3) * 4L)+3));
	        }
	        
	        m_ReqChannel[0] = 0;
	        while((m_SelectedChannels&(1<<m_ReqChannel[0]))==0)
	        {
	            m_ReqChannel[0]++;
	        }
		}
     }
    
    
	@Override
    public void startConversion(){
        
        // A start request made while m_bWaiting is set is not run now; it is flagged for restart
        // and a warning is issued.
        if (m_bWaiting){
            messageHandler.outputWarning(MessageHandler.WARNING.ADC_W003_MINIMUM_2_TAD);
            m_RestartConversion = true;
        }
        else{
        	
            m_Group = 0;
            m_upDateTime = 0;
            clearFIFOPtr();
            
            // Walks all 16 channel bits and checks each selected one.
            for (int i=1,c=0;c<16;c++,i<<=1 ){
            	
                if ((i&getSelChans())!=0)
                testChannelSelection(c);
            }
            
        	if ( getSeqMode() )
        		currentState = state_ADCMC_AquConv_SeqSingleCH;        		
        	else{
            	
        		currentState = state_ADCMC_Aquisition_SimMultiCH;
        	}
			periphSet.addToActivePeripheralList(this);
        }
    }
            
	/**
	 * Sequential mode: each call is one tick; after m_TotalConversionTime ticks one group is
	 * converted, then the next group follows.
	 */
	void aquisitionConversionUpdate_SeqSingleCH() {
    	
    	if ((m_upDateTime+=1)<m_TotalConversionTime) return;
		    	
		{
		
			setChannel(m_ReqChannel[m_Group]);

			if ( isFIFOEnabled() )
				readToBuffer();
			else
				readData();
			
			// Once every group is done, single mode ends; continuous mode starts again from group
			// 0.
			if(++m_Group >= m_channelsToConv)
			{
				m_Group = 0;
				
				if ( getSingleMode() )
	        		endConversion();
			}
    	}
		m_upDateTime = 0;
    }
    
    /**
     * Simultaneous mode samples for m_AQUTime ticks, then converts.
     */
    void aquisitionUpdate_SimMultiCH() {
    	
    	if ((m_upDateTime+=1)<m_AQUTime) return;
				
		m_upDateTime        = 0;
		currentState    = state_ADCMC_Conversion_SimMultiCH;
    }

    void conversionUpdate_SimMultiCH() {
        
        if ((m_upDateTime+=1)<m_ConvertTime) return;
        {
            setChannel(m_ReqChannel[m_Group]);
            if ( isFIFOEnabled() )
                readToBuffer();
            else
                readData();
           
            if(++m_Group >= m_channelsToConv)
            {
                m_Group = 0;
                
                if ( getSingleMode() )
                    endConversion();
            }
            
            // Groups are converted in pairs (A+B, C+D), so a new acquisition starts after every
            // second group.
            if(m_Group % 2 == 0){
            	currentState = state_ADCMC_Aquisition_SimMultiCH;
            }
        }
        
        m_upDateTime = 0;
    }   
    
    /*
     *  Sets the number of conversions before ticking the interrupt
     */
    void setConversionsPerINT(long value) {
    	
    	if ( getSingleMode() == true )
    		m_ConversionsPerINT = 1;
    	else
    		m_ConversionsPerINT = value;
    }
    
    /*
     * Sets the trigger source reading the ADCON3 SFR
     */
    void setTriggerSource_ADCON3(long trigSrc){
        
        // All triggers are cleared first, so only the bits in trigSrc stay enabled.
        enableExtTrig	(false);
        enableTmr5Trig	(false);
        enableIC1Trig	(false);
        enableCCP2Trig	(false);
        enablePWMTrig	(false);
        
        if (trigSrc == 0)
            return;
        
        if ((trigSrc & 1) != 0 )
            enableExtTrig(true);
        
        if ((trigSrc & 2) != 0 )
            enableTmr5Trig(true);
        
        if ((trigSrc & 4) != 0 )
            enableIC1Trig(true);
        
        if ((trigSrc & 8) != 0 )
            enableCCP2Trig(true);
        
        if ((trigSrc & 16) != 0 )
            enablePWMTrig(true);
    }

    
    /*************************************************
     * Special Event Trigger handling 
     * 
     * They use the ADON & GO bit
     ************************************************/
    
    void EXTINTSpecialEvent(){
        
        if (!m_ExtTrig) 
            return;

        long adcon = getADCON0();
        
        // A trigger only starts a conversion when ADON (bit 0) is set and GO (bit 1) is clear; GO
        // is then set the same way a program would.
        if ((adcon&1) != 0 && (adcon&2)==0 ){
            
            setADCON0(adcon|2);
            startConversion();
        }
    }
    
    void TMRSpecialEvent(){
        
        if (!m_Tmr5Trig) 
            return;
        
        long adcon = getADCON0();
        
        if ((adcon&1) != 0 && (adcon&2)==0 ){
            
            setADCON0(adcon|2);
            startConversion();
        }
    }
    
    void ICSpecialEvent(){
        
        if (!m_IC1Trig) 
            return;
        
        long adcon = getADCON0();
        
        if ((adcon&1) != 0 && (adcon&2)==0 ){
            
            setADCON0(adcon|2);
            startConversion();
        }
    }
    
    @Override
    void CCPSpecialEvent(){
        
        if (!m_CCP2Trig) 
            return;
        
        long adcon = getADCON0();
        
        if ((adcon&1) != 0 && (adcon&2)==0 ){
            
            setADCON0(adcon|2);
            startConversion();
        }
    }
    
    void PWMSpecialEvent(){
        
        if (!m_PWMTrig) 
            return;
        
        long adcon = getADCON0();
        
        if ((adcon&1) != 0 && (adcon&2)==0 ){
            
            setADCON0(adcon|2);
            startConversion();
        }
    }
    
    /*
     * Stores the conversion result into the FIFO buffer
     * Also searches for the addr of the ADCBuff object to get the stimulus input
     * Generates the INT when the conversions are finished
     */
    void readToBuffer(){
        
        long sample = 0;           
        
        try {
        	
			FileInjection injection = scl.getFileInjectionSet().get(Long.valueOf(adcBuffer[0].getAddress()));
			if( injection != null) {				
				sample	= injection.getNextInjectionValue() & m_maxAdReading;
			}
			else {
				messageHandler.outputWarning(MessageHandler.WARNING.ADC_W001_NO_STIMULUS_FILE,adcBuffer[0].getName()+".");
			}
		} catch (Exception e) {}
        
        // AN2 is checked before AN3; when AN2 is digital, AN3 is not checked.
        if (pin_an[2] != null && pin_an[2].getADState() == Pin.ADState.DIGITAL)
        {
            if (pin_an[2].get() == Pin.PinState.LOW)
            	sample = 0;
        }
        else if (pin_an[3] != null && pin_an[3].getADState() == Pin.ADState.DIGITAL)
        {
            if (pin_an[3].get() == Pin.PinState.LOW)
            	sample = 0;
        }
        
        sample = ajustADSampleValue(pin_an[m_SelectedChannel], sample);
        
        // Left justification shifts the value into the top of 16 bits, e.g. 10 bits shifted by 6.
        if (isLeftJustify())
            sample<<= m_leftJustifyShift;
        
        writeBuffer(sample);
        
        // The interrupt fires once every m_ConversionsPerINT results.
        if (++m_ConversionINTCount >= m_ConversionsPerINT){
                    
                setInterrupt();
                m_ConversionINTCount = 0;
        }
    }


    /**************************************
     * Init Hardware Functions
     * 
     **************************************/

    /*
     * Sets all ADC the spcific SFR def
     */
    
	@Override
    void init_SFR(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {

    	super.init_SFR(DS, PD);
    	
        adcCHS  = getSFR("ADCHS");
        
        adresL  = getSFR("ADRESL");
        adresH  = getSFR("ADRESH");
        ansel0  = getSFR("ANSEL0");
        // ANSEL1 is read through the data store rather than getSFR, and may be null; getANSEL1
        // then returns 0.
        ansel1  = getSFRFromDataStore("ANSEL1");
    }    
    
   /*
    * Register EventHandler objects to SFR objects
    * Instantiate and add EventHandler objects to SFR as SFRObserver. 
    * SimulatorDataStore Object must be accessed to obtain SFR object that needs to be Observed by 
    * particular EventHandler object. 
    *
    * Evert  update () of each EventHander is called by Simulator core whenever  
    * SFR connected to the EventHandler object is read or written directly by instructions.
    */
    @Override
    protected void init_EventHandler_SFR(){

        super.init_EventHandler_SFR();
        
		if (adcon3 != null) { adcon3.addObserver(new EventHandler_ADCON3(this)); }

        // ADRESL and ADRESH observers fire on reads only.
        if (adresL != null) { adresL .addObserver(new EventHandler_ADRESL(this),SFR.SFRObserver.SFRObserverType.READ );}
        if (adresH != null) { adresH .addObserver(new EventHandler_ADRESH(this),SFR.SFRObserver.SFRObserverType.READ );}

        
    }
    
    SFR ansel0;
    SFR ansel1;
    SFR adresL;
    SFR adresH;
    SFR adcCHS;
	
    protected State_ADCMC_Conversion_SimMultiCH state_ADCMC_Conversion_SimMultiCH;
    protected State_ADCMC_AquConv_SeqSingleCH 	state_ADCMC_AquConv_SeqSingleCH;
    protected State_ADCMC_Aquisition_SimMultiCH state_ADCMC_Aquisition_SimMultiCH;
    
    boolean m_SingleConversion;
    boolean m_Sequencial_SingleChannel;
    boolean m_FIFOEnabled;
    
    boolean m_ExtTrig;
    boolean m_Tmr5Trig;
    boolean m_IC1Trig;
    boolean m_CCP2Trig;
    boolean m_PWMTrig;
    
    /**
     * Four-slot result FIFO; the write index is 0..3, and the read pointer is ADCON1 bits 1..0.
     */
    long[] m_ResultBuffer = new long[4];
    int m_SelectedChannels;
    int[] m_ReqChannel = new int[4];
    int m_NextWriteBuffPtr;

    /*
     * Tableau de TAD
     */
	int tad[] = {0,2,4,6,8,10,12,16,20,24,28,32,36,40,48,64};
    
    /**
     * Number of unread results; goes up on each write and down on each pointer advance.
     */
    int m_Loaded;
    int m_Group;
    
    int m_channelsToConv;
    int m_ConversionINTCount;
    
    long m_ConversionsPerINT;
}
