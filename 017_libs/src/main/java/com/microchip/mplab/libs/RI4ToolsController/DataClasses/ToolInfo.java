package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

import com.microchip.crownking.Pair;

import java.util.ArrayList;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Properties;

/**
 * Class to transfer information between the RI to the Tool background program 
 */
public class ToolInfo 
{
    
	// Speed level to use for the tool's communications.
	private int speedLevel;
        
        // Physical activation setting for the target; empty when not set.
        private Optional<String> physicalActivation = Optional.empty();
        
        // Used by a user to disable or enable the runtimers section for resources.
        private Optional<Boolean> runTimers = Optional.empty();

        // Communication interface name
        private Optional<String> communicationInterface = Optional.empty();

        // Run Time CDC speed
        private OptionalLong communicationSpeed = OptionalLong.empty();

        // PGD Resistor and Pull up/down configuration
        private int PGCResistance;
        /**
         * The resistances start at 0 and the pull directions at null until the setters run.
         */
        private int PGDResistance;
        private PGCPGDConfig PGCPullDir;
        private PGCPGDConfig PGDPullDir;

        // ICSP Selector
        private ICSPSel ICSPSelected;
      
	
	// Public to allow the target and tool to figure out what to do. 
        public static enum PGCPGDConfig
        {
            None, PullUp,PullDown;
        }
    
public static enum ICSPSel
        {
        Wire2,Wire4,Swd;
        }

public int getSpeedLevel() {
		return speedLevel;
	}

	public void setSpeedLevel(int speedLevel) {
		this.speedLevel = speedLevel;
	}

    public void setPullInfoPGC(PGCPGDConfig pullDir, int resistance)
    {
        this.PGCPullDir = pullDir;
        this.PGCResistance = resistance;
    }

        public void setPullInfoPGD(PGCPGDConfig pullDir, int resistance) {
                this.PGDPullDir = pullDir;
                this.PGDResistance = resistance;
           }

        /**
         * The pair holds null for the direction if setPullInfoPGC was never called.
         */
        public Pair<PGCPGDConfig,Integer> getPullInfoPGC() {
                return new Pair<PGCPGDConfig,Integer>(this.PGCPullDir, this.PGCResistance);
           }

        public Pair<PGCPGDConfig,Integer> getPullInfoPGD() {
                return new Pair<PGCPGDConfig,Integer>(this.PGDPullDir, this.PGDResistance);
           }
    
        public ICSPSel getICSPSel() {
               return this.ICSPSelected;
           }

        public void setICSPSel(ICSPSel userSelICSP) {
                this.ICSPSelected = userSelICSP;
           }

        public BLEOptions GetBTSelection() {
                return this.BleCtrlCmd;
           }

        public void setBleSel(BLEOptions userSelBT) {
                this.BleCtrlCmd = userSelBT;
           }

    private ArrayList<Long> appAddrs = null;
    private int appSelected = 0;
    
    /**
     * Copies the list, so later changes by the caller are not seen here. A null list throws
     * NullPointerException.
     */
    public void setAppAddresses(ArrayList<Long> addrs){
        appAddrs = new ArrayList<Long>(addrs);
    }
    
    /**
     * Returns null when addresses were never set, and otherwise a copy of them.
     */
    public ArrayList<Long> getAppAddresses(){
        ArrayList<Long> RetVal = null;
        if (appAddrs != null){
            RetVal = new ArrayList<Long> (appAddrs);
        }
        return RetVal;
    }
    
    public void setAppSelected(int appNum){
        appSelected = appNum;
    }
    
    public int getAppSelected(){
        return appSelected;
    }
    
    public static enum BLEOptions {dnc,on,off}
    private BLEOptions BleCtrlCmd;
    private Properties customProps = new Properties(); 
    
    /**
     * Properties are cloned both in and out, so neither side can change the other's copy.
     */
    public void setCustomProperties(Properties props){
        customProps = (Properties)props.clone();
    }
    
    public Properties getCustomProperties(){
        return (Properties)customProps.clone();
    }
    
    /**
     * Passing null clears the setting back to Optional.empty().
     */
    public void setPhysicalActivation(String physicalActivation) {
        this.physicalActivation = Optional.ofNullable(physicalActivation);
    }

    /**
     * Returns the physical activation setting for the target.
     * @return the physical activation, or Optional.empty() if not set
     */
    public Optional<String> getPhysicalActivation() {
        return physicalActivation;
    }

    /*
    *   Used to control if the runtimers should be kept alive during execution
    * */
    public void setRunTimers(boolean runTimers)
    {this.runTimers = Optional.of(runTimers);}

    /**
     * Stays empty until setRunTimers is called; after that it cannot be cleared again.
     */
    public Optional<Boolean> getRunTimers()
    {return runTimers;}

    public void setCommunicationInterface(String communicationInterface){
        this.communicationInterface = Optional.ofNullable(communicationInterface);
    }

    public Optional<String> getCommunicationInterface() {
        return communicationInterface;
    }

    public void setCommunicationSpeed(long communicationSpeed)
    {
        this.communicationSpeed = OptionalLong.of(communicationSpeed);
    }

    public OptionalLong getCommunicationSpeed()
    {
        return communicationSpeed;
    }
}
