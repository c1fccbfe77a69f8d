package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.CCP;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP.CCPCaptureStandard;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP.CCPCompareStandard;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP.CCPConfiguration;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP.CCPPWMEnhanced1;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP.CCPPWMEnhanced2;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP.CCPPWMEnhanced3;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP.CCPPWMEnhanced4;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP.CCPPWMEnhanced5;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP.CCPPWMEnhanced6;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP.CCPPWMStandard;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP.CCPTimerScheme;

/**
 * Manager class for CCPx peripheral (16_A)
 */
public class CCP_16_A extends PeripheralDefault
{

    
  /**
   * Constructor for default instantiation
   * @param name is readable name of the peripheral
   */
  public CCP_16_A(String name)
  {
    // Selections start at 0 until init reads the pattern. A PWM selection of 0 means standard PWM.
    super( name );
    
    cCapSelect                  = 0;
    cCmpSelect                  = 0;
    cPwmSelect                  = 0;
    
  }
  
  
 /**
  * Add observer to the capture, compare and PWM subperipherals
  *
  * @param observer the observer to add
  */
  @Override
  public void addObserver(Peripheral.PeripheralObserver observer) 
  {
    // The subperipherals are created in init, so observers can only be added or removed after init
    // has run.
    addCapObserver(observer);
    addCmpObserver(observer);
    addPwmObserver(observer);
  }


 /**
  * Remove observer from the capture, compare and PWM subperipherals
  * @param observer the observer to remove
  */
  @Override
  public void removeObserver(Peripheral.PeripheralObserver observer) 
  {
        removeCapObserver(observer);
        removeCmpObserver(observer);
        removePwmObserver(observer);
  }


  /**
   * <p>This method initializes the CCP module</p>
   * <p>It is called at Simulator setup time and is provided the necessary
   * simulator data structures by the Simulator.</p>
   *
   * @param dStore     a reference to the simulation data store
   * @param pDesc      current peripheral module XML data description
   */
  @Override
  public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc)
  {
    super.init(dStore, pDesc);
    
    cDataStore  = dStore;
    cPeriphDesc = pDesc;

    // Get the CCPX special function register
    cSfrCCPXCON = getSFR("CCPXCON");
    
    // Build and add the CCPCON adapter, i.e. the observer
    cCCPCONObserver = new CCPCONObserver();    
    // This registration is undone in deInit.
    cSfrCCPXCON.addObserver(cCCPCONObserver);

    
    // The guard is opened only after the observer is attached, because update ignores events while
    // it is false.
    cCanAccessCCPCON = true;

    
    String[]        pStr;
    
    
    // Get the comma separated setup pattern of the peripheral
    pStr = new String[12];
    // The pattern is a comma separated list read by position. Indexes 1 to 10 are used, so fewer
    // than eleven entries throws ArrayIndexOutOfBoundsException.
    pStr = pDesc.getParam(0).getPattern().split(",");

    // Get the peripheral handling from the pattern
    cCapSelect                  = CCPConfiguration.getHandlingFromValue( pStr[2] );
    cCmpSelect                  = CCPConfiguration.getHandlingFromValue( pStr[4] );
    cPwmSelect                  = CCPConfiguration.getHandlingFromValue( pStr[8] );

    // Construct and build the configuration structure one time for later being used by the peripheral temporal managers
    cConfiguration = new CCPConfiguration( dStore, 
                                           pDesc,
                                           Integer.parseInt(pStr[1]),
                                           CCPTimerScheme.getCapTimerSchemeFromValue( pStr[3] ),
                                           CCPTimerScheme.getCmpTimerSchemeFromValue( pStr[5] ),
                                           CCPTimerScheme.getPwmTimerSchemeFromValue( pStr[7] ),
                                           CCPConfiguration.getSpecialEventFromValue( pStr[6] ),
                                           CCPConfiguration.getMode12FromValue( pStr[8] ),
                                           CCPConfiguration.getMode13FromValue( pStr[9] ),
                                           CCPConfiguration.getMode14FromValue( pStr[9] ),
                                           CCPConfiguration.getMode15FromValue( pStr[9] ),
                                           CCPConfiguration.getExclusionsFromValue( pStr[10] )
                                         );         
    
    // Now initialize the individual modules as needed for the simulation
    // 1st Capture
    initializeCap(); 
    
    // 2nd Compare
    initializeCmp();
    
    // 3rd Pwm
    initializePwm();
      
  }
  
  
  /**
   * Removes the CCPXCON observer
   */
  @Override
  public void deInit()
  {
    super.deInit();
    
    // deInit may run without init having fetched the SFR.
    if (cSfrCCPXCON != null)
    {
        cSfrCCPXCON.removeObserver(cCCPCONObserver);
    }
  }
      
    
  /**
   * This Observer monitors the CCPXCON special function register for changes
   */
  protected class CCPCONObserver implements SFR.SFRObserver
  {
    protected CCPCONObserver()
    {
    }
  
    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source)
    {
        
        // Reading CCPXCON with notification can trigger another update. This flag makes those
        // nested calls return at once.
        if ( !cCanAccessCCPCON ) return;
        try
        {
            // The flag is cleared before any work and restored in finally, so an exception in a
            // subperipheral cannot leave the observer muted.
            cCanAccessCCPCON = false;
            
            switch (event)
            {
              case SFR_CHANGED:
                {

                    // Only the low four mode bits decide which subperipheral is active.
                    int ccpcon = (int) cSfrCCPXCON.readWithNotify();
                    int per = ccpcon & 0xf;

                    // Map the mode bits to the subperipheral: 1 = capture, 2 = compare, 4 = PWM
                    if ( per == 2 || ( per >= 8 && per <= 11 ) )
                    {
                        // Modes 2 and 8 to 11 select compare.
                        per = 2;
                    }
                    else if ( per >= 4 && per <= 7 )
                    {
                        // Modes 4 to 7 select capture.
                        per = 1;
                    }
                    else if ( per >= 12 && per <= 15 )
                    {
                        // Modes 12 to 15 select PWM. Other values (0, 1, 3) keep their raw value
                        // and reach the PWM branch below.
                        per = 4;
                    }

                    // On a change of subperipheral, the previously active one sees the new CCPCON
                    // first. The initial value 0 routes this first call to PWM.
                    if ( per != CCP_16_A.this.cLastSubperipheralInuse )
                    {
                        // Hand over to a preprocessing in the previously active subperipheral
                        if  ( CCP_16_A.this.cLastSubperipheralInuse == 1 )
                        {
                            processCapCCPCON( ccpcon );
                        }
                        else if ( CCP_16_A.this.cLastSubperipheralInuse == 2 )
                        {
                            processCmpCCPCON( ccpcon );
                        }
                        else
                        {
                            processPwmCCPCON( ccpcon );
                        }
                    }
                    
                    // The new subperipheral then processes the same value. When nothing changed,
                    // only this call happens. Example: going from mode 5 to mode 12, capture and
                    // then PWM each receive the value.
                    CCP_16_A.this.cLastSubperipheralInuse = per;
                    
                    // Hand over to a processing in the new active subperipheral
                    if ( CCP_16_A.this.cLastSubperipheralInuse == 1 )
                    {
                        processCapCCPCON( ccpcon );
                    }
                    else if ( CCP_16_A.this.cLastSubperipheralInuse == 2 )
                    {
                        processCmpCCPCON( ccpcon );
                    }
                    else
                    {
                        processPwmCCPCON(ccpcon);
                    }
                }
                break;
   
              default:
                break;
            } // end switch
        }
        finally
        {
            CCP_16_A.this.cCanAccessCCPCON = true;
        }
      

    } // end update()
  } // end class CCPCONObserver

    protected void initializeCap()
    {
        cCapture = new CCPCaptureStandard( name );
        cCapture.init( cDataStore, cPeriphDesc );
        cCapture.configure( cConfiguration );
    }
    
    
    protected void processCapCCPCON( final int ccpcon )
    {
        cCapture.processCCPCON(ccpcon);
    }
    
    
    protected void addCapObserver(final Peripheral.PeripheralObserver observer)
    {
        cCapture.addObserver(observer);
    }

    
    protected void removeCapObserver( final Peripheral.PeripheralObserver observer )
    {
        cCapture.removeObserver(observer);
    }
    
    
    protected void initializeCmp()
    {
        cCompare = new CCPCompareStandard( name );
        cCompare.init( cDataStore, cPeriphDesc );
        cCompare.configure( cConfiguration );
    }
    
    
    protected void processCmpCCPCON( final int ccpcon )
    {
        cCompare.processCCPCON(ccpcon);
    }
    
    
    protected void addCmpObserver(final Peripheral.PeripheralObserver observer)
    {
        cCompare.addObserver(observer);
    }

    
    protected void removeCmpObserver( final Peripheral.PeripheralObserver observer )
    {
        cCompare.removeObserver(observer);
    }
    
    
    protected void initializePwm()
    {
        // A cPwmSelect of 1 to 6 picks an enhanced PWM, and any other value uses standard PWM.
        // Only the selected instance is created, so the other PWM fields stay null.
        switch( cPwmSelect )
        {
            case 1:
                cPWME1 = new CCPPWMEnhanced1( name );
                cPWME1.init( cDataStore, cPeriphDesc );
                cPWME1.configure( cConfiguration );
                break;

            case 2:
                cPWME2 = new CCPPWMEnhanced2( name );
                cPWME2.init( cDataStore, cPeriphDesc );
                cPWME2.configure( cConfiguration );
                break;

            case 3: 
                cPWME3 = new CCPPWMEnhanced3( name );
                cPWME3.init( cDataStore, cPeriphDesc );
                cPWME3.configure( cConfiguration );
                break;

            case 4: 
                cPWME4 = new CCPPWMEnhanced4( name );
                cPWME4.init( cDataStore, cPeriphDesc );
                cPWME4.configure( cConfiguration );
                break;

            case 5: 
                cPWME5 = new CCPPWMEnhanced5( name );
                cPWME5.init( cDataStore, cPeriphDesc );
                cPWME5.configure( cConfiguration );
                break;

            case 6:
                cPWME6 = new CCPPWMEnhanced6( name );
                cPWME6.init( cDataStore, cPeriphDesc );
                cPWME6.configure( cConfiguration );
                break;

            default:
                cPWMS = new CCPPWMStandard( name );
                cPWMS.init( cDataStore, cPeriphDesc );
                cPWMS.configure( cConfiguration );
                break;
        }
    }
    
    
    protected void processPwmCCPCON( final int ccpcon )
    {
        // This must use the same selection as initializePwm, since only that instance exists.
        switch( cPwmSelect )
        {
            case 1:
                cPWME1.processCCPCON( ccpcon );
                break;

            case 2:
                cPWME2.processCCPCON( ccpcon );
                break;

            case 3: 
                cPWME3.processCCPCON( ccpcon );
                break;

            case 4: 
                cPWME4.processCCPCON( ccpcon );
                break;

            case 5: 
                cPWME5.processCCPCON( ccpcon );
                break;

            case 6:
                cPWME6.processCCPCON( ccpcon );
                break;

            default:
                cPWMS.processCCPCON( ccpcon );
                break;
        }
    }

    
    protected void addPwmObserver(final Peripheral.PeripheralObserver observer)
    {
        // The selection must match initializePwm, because only that PWM instance was created.
        switch( cPwmSelect )
        {
            case 1:
                cPWME1.addObserver(observer);
                break;

            case 2:
                cPWME2.addObserver(observer);
                break;

            case 3: 
                cPWME3.addObserver(observer);
                break;

            case 4: 
                cPWME4.addObserver(observer);
                break;

            case 5: 
                cPWME5.addObserver(observer);
                break;

            case 6:
                cPWME6.addObserver(observer);
                break;

            default:
                cPWMS.addObserver(observer);
                break;
        }
    }

    
    protected void removePwmObserver(  final Peripheral.PeripheralObserver observer  )
    {
        // The selection must match initializePwm, because only that PWM instance was created.
        switch( cPwmSelect )
        {
            case 1:
                cPWME1.removeObserver(observer);
                break;

            case 2:
                cPWME2.removeObserver(observer);
                break;

            case 3: 
                cPWME3.removeObserver(observer);
                break;

            case 4: 
                cPWME4.removeObserver(observer);
                break;

            case 5: 
                cPWME5.removeObserver(observer);
                break;

            case 6:
                cPWME6.removeObserver(observer);
                break;

            default:
                cPWMS.removeObserver(observer);
                break;
        }
    }
    
    
  
  protected SimulatorDataStore          cDataStore;           // Access to SimulatorDataStore
  protected SimulatorDataStore.PeriphDesc cPeriphDesc;        // A cached description of this peripheral

  protected CCPCONObserver              cCCPCONObserver;      // Observer of CCPXCON register

  protected boolean                     cCanAccessCCPCON;     // Guards against re-entrant updates
  
  protected SFR                         cSfrCCPXCON;          // CCPXCON SFR register
    
  public CCPConfiguration               cConfiguration;       // Here we keep every CCP configuration parameter for a later sharing among CCP managers
  
  public int                            cCapSelect;           // The real CCP peripheral handled internally for Capture functionality 
  public int                            cCmpSelect;           // The real CCP peripheral handled internally for Compare functionality 
  public int                            cPwmSelect;           // The real CCP peripheral handled internally for PWM functionality     
  
  // Capture and compare modules
  public CCPCaptureStandard             cCapture;             // CAPTURE function peripheral
  public CCPCompareStandard             cCompare;             // COMPARE function peripheral
  
  // All possible PWM modules, selected by cPwmSelect
  public CCPPWMStandard                 cPWMS;                // Standard PWM mode
  public CCPPWMEnhanced1                cPWME1;
  public CCPPWMEnhanced2                cPWME2;
  public CCPPWMEnhanced3                cPWME3;
  public CCPPWMEnhanced4                cPWME4;
  public CCPPWMEnhanced5                cPWME5;
  public CCPPWMEnhanced6                cPWME6;

  
  /**
   * Starts at 0, which the update handler treats as PWM.
   */
  public int                            cLastSubperipheralInuse = 0;       // Last subperipheral in use
  
}
