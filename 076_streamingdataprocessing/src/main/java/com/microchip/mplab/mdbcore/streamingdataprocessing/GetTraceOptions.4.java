package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.crownking.edc.SFR;
import com.microchip.crownking.opt.BooleanOption;
import com.microchip.crownking.opt.EnumOption;
import com.microchip.crownking.opt.StringOption;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.PeripheralsAndSFRs.PeripheralsAndSFRs;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public class GetTraceOptions 
{

    private Map<String, String> cPropertyMap;
    private Assembly cAssembly = null;
    private StreamingDataMediatorInterface cSDM;
    public Map<Integer, Integer> cProfileTimerSelectMap;
    public Map<Integer, Integer> cProfileTimerInterruptPriorityMap;

    protected String cLastTraceTimeStampOrSummaryDataSelect;

    private MessageMediator cMessageMed;
    
    public void setPowerMonitorDescriptionEnum(int select, EnumOption eOpt)
    {
        String description = null;
        
        switch (select)
        {
            case 0x1:
                description = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-DESC-1-ORIGINAL");
                break;
            case 0x2:
                description = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-DESC-2");
                break;
            case 0x4:
                description = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-DESC-4");
                break;
            default:
                break;
        }
        
        if(description != null)
        {
            eOpt.setDesc(description);
        }
    }

    public void setPowerMonitorDescriptionString(int select, StringOption sOpt)
    {
        String description = null;

        switch (select)
        {
            case 0x3:
                description = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-DESC-3");
                break;
            case 0x6:
                description = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-DESC-6");
                break;
            default:
                break;
        }

        if(description != null)
        {
            sOpt.setDesc(description);
        }
    }

    public void setPowerMonitorDescriptionBoolean(int select, BooleanOption bOpt)
    {
        String description = null;

        switch (select)
        {
            case 0x5:
                description = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-DESC-5");
                break;
            default:
                break;
        }

        if(description != null)
        {
            bOpt.setDesc(description);
        }
    }

    public void setTimerWarningDescription(EnumOption eOpt)
    {
        String value = cPropertyMap.get("tracecontrol.timerselect");
        // Timer selections are stored zero-based; the warning shows them one-based, so a stored
        // "0" is shown as timer 1. A missing or non-numeric value throws NumberFormatException.
        Integer tmrsel = Integer.parseInt(value) + 1;

        String ws = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PC-SAMPLING-TIMER-WARNING");
        String warning = String.format(ws, tmrsel);
        eOpt.setDesc(warning);
    }    
    
    public void setTimerWarningDescription(EnumOption eOpt, int timerSelect)
    {
        Integer tmrsel = timerSelect + 1;

        String ws = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PC-SAMPLING-TIMER-WARNING");
        String warning = String.format(ws, tmrsel);
        eOpt.setDesc(warning);
    }    
    
    public boolean isPowerMonitorBoardSelected()
    {
        /* check for the Power Module */
        StreamingDataMediatorInterface sdmi = getSDM();
        if(sdmi != null)
        {
            StreamingDataCapabilities sdmCap = sdmi.getStreamingDataCapabilities();
            if(sdmCap != null)
            {
                // The power module counts only when the capability query returns 2 and the plug-in
                // board name is exactly "POWERMODULE".
                if(sdmCap.isStreamResouceAndRequestSupported(9, -1, 0) == 2)
                {
                    // Requires cAssembly to be set; getSDM returns non-null only when an assembly
                    // exists, so this is reached with one present.
                    String pboard = cAssembly.GetPluginBoardName();
                    if(pboard != null && pboard.equals("POWERMODULE"))
                    {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }

    public boolean isStallOnBufferFullSupported()
    {
        /* check to see if either trace source supports stall on trace buffer full */
        StreamingDataMediatorInterface sdmi = getSDM();
        if(sdmi != null)
        {
            // Either source being able to stall is enough; getStreamingDataCapabilities is assumed
            // non-null here, unlike in isPowerMonitorBoardSelected.
            if(sdmi.getStreamingDataCapabilities().getDeviceCapabilities().canStallOnTraceBufferFull(3, 6))
            {
                return true;
            }
            if(sdmi.getStreamingDataCapabilities().getDeviceCapabilities().canStallOnTraceBufferFull(3, 9))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Only names already present as keys in cPropertyMap are copied, so the map's initial key set
     * decides which tool properties are accepted.
     */
    public void setLocalRuntimeProperties(Properties properties) 
    {
        if (properties != null) 
        {
            Enumeration pEnum = properties.propertyNames();
            // The loop ends only when nextElement throws NoSuchElementException at the end of the
            // enumeration; an empty Properties lands straight in the catch.
            try {
                do 
                {
                    Object property = pEnum.nextElement();
                    if (property instanceof String) {
                        String propertyName = (String) property;
                        if (cPropertyMap.containsKey(propertyName)) {
                            String value = properties.getProperty(propertyName);
                            if(propertyName.equals("tracecontrol.etmtracesetupfiledbx"))
                            {
                            }

                            if(propertyName.equals("tracecontrol.etmtracesetupfile"))
                            {
                            }

                            if(propertyName.equals("tracecontrol.tracefile"))
                            {
                                String t = "null" + File.separatorChar; // a value starting with this marks an unset trace file
                                // A stored trace file beginning with "null" plus a separator
                                // stands for an unset path; it is nulled here so the default file
                                // name is kept.
                                if(value.startsWith(t))
                                {value = null;}
                            }

                            // we are saving this to test if trace was enabled for the timeStamp or data summary option check
                            if(propertyName.equals("tracecontrol.include.timestamp"))
                            {
                                // This is read before the empty-value check, so the last seen
                                // timestamp setting is kept even when it is empty.
                                cLastTraceTimeStampOrSummaryDataSelect = value.substring(0);
                            }                            
                            
                            // Null or empty values never overwrite an existing entry, so defaults
                            // such as the trace file name survive a blank property.
                            if ((value != null) && !value.isEmpty()) 
                            {
                                cPropertyMap.put(propertyName, value);
                            }
                        }
                    }
                } while (true);
            } catch (NoSuchElementException eb) {
                // end of the property names
            }
        }
        // Runs even when properties is null, so the GUI is always re-synced with whatever the map
        // currently holds.
        moveMapToVariables();  // Sync the GUI with the loaded values
        
    } // eof setLocalRuntimeProperties(Properties properties) 

    public void initEngage(Assembly assembly) 
    {
        cAssembly = assembly;

        // save the assembly path away
        String path = cAssembly.GetDirectory();
        if((path == null) || path.isEmpty())
        {   // if null or "" then use home
            path = System.getProperty("user.home");
        }
        
        String fileName = path + File.separatorChar + "defmplabxtrace.log";
        // Only the bare name is stored, overwriting the path built just above; the directory
        // lookup still requires a non-null assembly.
        fileName = "defmplabxtrace.log"; // just a file name, no path
        cPropertyMap.put("tracecontrol.tracefile", fileName);
        
        Properties p = cAssembly.GetToolProperties();
        // Tool properties are loaded after the default trace file is set so that a saved,
        // non-empty trace file wins over the default.
        setLocalRuntimeProperties(p);

        // The modifiers run after the properties are loaded so they see the restored select and
        // trace file values.
        handleOptionModifier("tracecontrol.select", true, false);                
        handleOptionModifier("tracecontrol.tracefile", true, false);                
        
    } // eof initEngage(Assembly assembly) 
    
    
    public boolean doesPathExist(String pathAndName)
    {
        boolean result = true;
        // Forward slash is checked first; only when absent is a backslash looked for, so
        // mixed-separator paths split at the last forward slash.
        int si = pathAndName.lastIndexOf("/");
        if(si == -1)
        {
            si = pathAndName.lastIndexOf("\\");
        }
        
        // A name with no separator is taken as relative to the working directory and reported as
        // existing without touching the file system.
        if(si != -1)
        {
            String tfp = pathAndName.substring(0, si);
            File f = new File(tfp);
            if(f.exists() == false)
            {   // bad path
                result = false;
            }
        }
        return(result);
    }




    /**
     * Returns null for any select other than 0 or 1, so callers must handle a null list.
     */
    public List<EnumOption.Selection> getSelections(int select) {
        
        if(select == 0x0)
        {
            return getPortSelections();
        }
        else if(select == 0x1)
        {
            return getSPISelections();
        }
        
        return null;
        
    }    
    
    public void setAssembly(Assembly assembly) {
        cAssembly = assembly;
        // Clearing the mediator forces getSDM to look it up again in the new assembly's lookup on
        // next use.
        cSDM = null;    // lazy find paradigm
    }

    private StreamingDataMediatorInterface getSDM() 
    {
        if (cSDM == null) 
        {
            try {
                if (cAssembly != null) 
                {
                    // A lookup failure, including a failed cast, is swallowed and leaves cSDM null
                    // so a later call retries.
                    cSDM = (DefStreamingDataMediator) cAssembly.getLookup().lookup(StreamingDataMediatorInterface.class);
                }
            } catch (Exception e) {
                cSDM = null;
            }
        }
        return (cSDM);
    }
    

    private ArrayList<EnumOption.Selection> getTimerSelections() {
        
        ArrayList<EnumOption.Selection> selectionList = new ArrayList<EnumOption.Selection>();
        if (cAssembly == null) {
            return selectionList;
        }

        String cn = cAssembly.GetCompiler();
        // Only these two compiler families get timer choices; any other compiler yields an empty
        // list and leaves cProfileTimerSelectMap untouched.
        if(cn.equals("C30") || cn.equals("XC16"))
        {
            // count the timer peripherals of the device
            int numberOfTimers = 0;
            
            try
            {
                PeripheralsAndSFRs pasi = (PeripheralsAndSFRs) cAssembly.getLookup().lookup(PeripheralsAndSFRs.class);
                if(pasi != null) {
                    ArrayList<PeripheralsAndSFRs.PerAndSFRs> pas = pasi.getPeripheralsAndSFRs();
                    if (pas != null) {
                        for (PeripheralsAndSFRs.PerAndSFRs p : pas) {
                            if (p.getPeripheralName().startsWith("Timer ")) {
                                numberOfTimers++;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // we need PeripheralsAndSFRs.class registered in netbeans
            }
            
            // With no timers found, or the peripheral lookup failing, one timer is still offered
            // if T1CON exists.
            if((numberOfTimers == 0))
            {
                numberOfTimers = 1; // fall back to a single timer
            }
            
            // Capped at nine so the generated names stay within T1CON through T9CON.
            if(numberOfTimers > 9)
            {
                numberOfTimers = 9;
            }
            
            cProfileTimerSelectMap.clear();
            
            for(int c = 0; c < numberOfTimers; c ++)
            {   
                // need to check to see if this timer exists
                String tcon = "T" + (c+1) + "CON";
                // A counted timer is only offered if its TnCON register exists, so gaps in
                // numbering are skipped rather than renumbered.
                boolean hasThisTimer = hasSFR(tcon);
                if(hasThisTimer)
                {
                    String p1 = "tracecontrol.timerselect." + (c+1);
                    String p2 = "" + c;
                    String p3 = "" + (c+1);
                    EnumOption.Selection s = new EnumOption.Selection(p1, p2, p3, null);
                    selectionList.add(s);
                    // Keys are the zero-based selection values and the values the one-based timer
                    // numbers, so 0 maps to Timer 1.
                    cProfileTimerSelectMap.put(c, c+1); // zero-based to 1 based conversion
                }
            }
        }
        
        return(selectionList);
    }
    
    
    
    private ArrayList<OptionListSelection> getTargetPowerDataSelections(boolean pdOnly)
    {        
        ArrayList<OptionListSelection> selectionList = new ArrayList<OptionListSelection>();
        
        String name = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-SELECTION-PDO");
        EnumOption.Selection s = new EnumOption.Selection("tracecontrol.powermodule.pdo", "0", name, null);
        OptionListSelection ols = new OptionListSelection(s, "tracecontrol.powermodule.pdo");
        selectionList.add(ols);
        
        if(!pdOnly)
        {
            name = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-SELECTION-PDONPCCHANGE");
            s = new EnumOption.Selection("tracecontrol.powermodule.pdonpcchange", "1", name, null);
            ols = new OptionListSelection(s, "tracecontrol.powermodule.pdonpcchange");
            selectionList.add(ols);
        }
        
        return(selectionList);
    }
    
    private ArrayList<OptionListSelection> getTargetPowerPCSelections(boolean canDoFLP, boolean canDoPCS)
    {
        ArrayList<OptionListSelection> selectionList = new ArrayList<OptionListSelection>();

        if(canDoFLP)
        {
            String name = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-PC-SELECT-FUNCTION");
            EnumOption.Selection s = new EnumOption.Selection("tracecontrol.powermodule.pc.select.function", "0", name, null);
            OptionListSelection ols = new OptionListSelection(s, "tracecontrol.powermodule.pc.select.function");
            selectionList.add(ols);
        }
        
        return(selectionList);
    }

    private ArrayList<OptionListSelection> getTargetPowerRegionSelections()
    {
        ArrayList<OptionListSelection> selectionList = new ArrayList<OptionListSelection>();
        
        String name = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-REGION-TARGET");
        EnumOption.Selection s = new EnumOption.Selection("tracecontrol.powermodule.region.target", "0", name, null);
        OptionListSelection ols = new OptionListSelection(s, "tracecontrol.powermodule.region.target");
        selectionList.add(ols);

        name = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-REGION-PROCESSOR");
        s = new EnumOption.Selection("tracecontrol.powermodule.region.processor", "1", name, null);
        ols = new OptionListSelection(s, "tracecontrol.powermodule.region.processor");
        selectionList.add(ols);        
        
        return(selectionList);
    }
    
    
    
    
    
    boolean hasSFR(String sfrName)
    {
        xPIC xpic = cAssembly.GetDevice();

        // A linear scan of every SFR by name; a device without the register returns false. Needs
        // cAssembly and its device to be non-null.
        for (java.util.Map.Entry<Long, SFR> entry : xpic.getRegisterMap().getSFRsByBaseAddress().entrySet()) {
            SFR sfr = entry.getValue();
            if (sfr.getName().equals(sfrName)) {
                return (true);
            }
        }
        
        return(false);
    }
    
    
    private ArrayList<EnumOption.Selection> getTimerPrioritySelections()
    {        
        ArrayList<EnumOption.Selection> selectionList = new ArrayList<EnumOption.Selection>();
        
        if (cAssembly == null) {
            return selectionList;
        }
        
        String cn = cAssembly.GetCompiler();
        if(cn.equals("C30") || cn.equals("XC16"))
        {
            EnumOption.Selection s = new EnumOption.Selection("tracecontrol.timerpriority.1", "0", "1", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.timerpriority.2", "1", "2", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.timerpriority.3", "2", "3", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.timerpriority.4", "3", "4", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.timerpriority.5", "4", "5", null);
            selectionList.add(s);
            s = new EnumOption.Selection("tracecontrol.timerpriority.6", "5", "6", null);
            selectionList.add(s);

            // Map key is the zero-based selection value and the value the priority shown to the
            // user, so selection "3" means priority 4.
            cProfileTimerInterruptPriorityMap.clear();
            cProfileTimerInterruptPriorityMap.put(0, 1);
            cProfileTimerInterruptPriorityMap.put(1, 2);
            cProfileTimerInterruptPriorityMap.put(2, 3);
            cProfileTimerInterruptPriorityMap.put(3, 4);
            cProfileTimerInterruptPriorityMap.put(4, 5);
            cProfileTimerInterruptPriorityMap.put(5, 6);
        }
        
        return(selectionList);
    }
    
    
    
    private ArrayList<EnumOption.Selection> getPortSelections()
    {
        
        ArrayList<EnumOption.Selection> selectionList = new ArrayList<EnumOption.Selection>();
        if (cAssembly == null) {
            return selectionList;
        }
        String cn = cAssembly.GetCompiler();
        if(
                (cn.equals("C30") || cn.equals("XC16"))
           )
        {            
            EnumOption.Selection s = new EnumOption.Selection("tracecontrol.instrumentedtrace.porta", "0", "PORTA", null);
            selectionList.add(s);
            
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portbhi", "1", "PORTBHI (Bits 15:8)", null);
            selectionList.add(s);
            
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portc", "2", "PORTC (Bits 15:12, 4:1)", null);
            selectionList.add(s);
            
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portd", "3", "PORTD", null);
            selectionList.add(s);
            
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portdhi", "4", "PORTDHI (Bits 15:8)", null);
            selectionList.add(s);
            
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.porte", "5", "PORTE", null);
            selectionList.add(s);
            
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portf", "6", "PORTF", null);
            selectionList.add(s);
            
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portg", "7", "PORTG (Bits 9:6, 3:0)", null);
            selectionList.add(s);
            
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portghi", "8", "PORTGHI (Bits 15:12, 9:6)", null);
            selectionList.add(s);
            
        }
        else if(cn.equals("C18") || cn.equals("XC8"))
        {
            EnumOption.Selection s = new EnumOption.Selection("tracecontrol.instrumentedtrace.porta", "0", "PORTA", null);
            selectionList.add(s);
            
            // On these compilers the numeric values keep the same meaning per port as above, so
            // value 2 is always PORTC; gaps (1, 4, 8) are ports not offered here.
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portc", "2", "PORTC", null);
            selectionList.add(s);
            
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portd", "3", "PORTD", null);
            selectionList.add(s);
            
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.porte", "5", "PORTE", null);
            selectionList.add(s);
            
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portf", "6", "PORTF", null);
            selectionList.add(s);
            
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portg", "7", "PORTG", null);
            selectionList.add(s);
         
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.porth", "9", "PORTH", null);
            selectionList.add(s);
            
            s = new EnumOption.Selection("tracecontrol.instrumentedtrace.portj", "10", "PORTJ", null);
            selectionList.add(s);
        }
        
        return selectionList;
    }   
    
    private ArrayList<EnumOption.Selection> getSPISelections()
    {
        
        ArrayList<EnumOption.Selection> selectionList = new ArrayList<EnumOption.Selection>();
        
        EnumOption.Selection s = new EnumOption.Selection("tracecontrol.instrumentedtrace.spi1", "0", "SPI1", null);
        selectionList.add(s);
        
        s = new EnumOption.Selection("tracecontrol.instrumentedtrace.spi2", "1", "SPI2", null);
        selectionList.add(s);
        
        return(selectionList);
    }   
    
    
    public void PostMessage(String message, Color messageColor) {
        postMessage(message, messageColor);
    }

    private void clearMessages() {
        // Both message paths defer to the Swing event thread, so the mediator field is only read
        // and set there.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (cMessageMed == null) {
                    cMessageMed = (MessageMediator) Lookup.getDefault().
                            lookup(MessageMediator.class);
                }
                if (cMessageMed != null) {
                    cMessageMed.handleMessage(new Message(" ",
                            "Trace/Profiling",
                            Color.BLACK, true, false), 5);
                }
            }
        });
    }

    private void postMessage(final String message, final Color messageColor) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (cMessageMed == null) {
                    cMessageMed = (MessageMediator) Lookup.getDefault().
                            lookup(MessageMediator.class);
                }
                if (cMessageMed != null) {
                    cMessageMed.handleMessage(new Message(message,
                                    "Trace/Profiling",
                                    messageColor, false, false),
                            5);
                }
            }
        });
    } // eof postMessage(final String message, final Color messageColor)
    
    public String GetBundleLabel(int index)
    {
        return(getBundleLabel(index));
    }
    
    private String getBundleLabel(int index)
    {
        String str = "ERROR-LABEL-" + Integer.toString(index);
        // A missing key makes getString throw MissingResourceException rather than return a
        // default.
        str = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(str);
        return(str.substring(0));
    }
    

    public static int GetIntFromString(String src)
    {
        double d;
        try
        {
            // Any parse failure, including null or non-numeric text, falls back to 1.0, so a bad
            // value reads as 1 rather than failing.
            d = Double.parseDouble(src);
        }
        catch(Exception ex)
        {
            d = 1.0;
        }
        
        // round up to the next whole number
        int i = (int) d;
        // For NaN this comparison is false and the cast yields 0, so "NaN" parses to 0 rather than
        // the fallback.
        if(d > i)
        {
            i ++;
        }
        
        return(i);
    }

    public static int GetIntFromString(String src, double defaultValue)
    {
        double d;
        try
        {
            d = Double.parseDouble(src);
        }
        catch(Exception ex)
        {
            d = defaultValue;
        }
        
        // Same round-up-by-truncation rule as the one-argument version; "3.0001" with any default
        // gives 4, an unparsable string gives the default rounded up.
        int i = (int) d;
        if(d > i)
        {
            i ++;
        }
        
        return(i);
    }
    
    public static long GetLongFromString(String src)
    {
        double d;
        try
        {
            d = Double.parseDouble(src);
        }
        catch(Exception ex)
        {
            d = 1.0;
        }
        
        // Same rounding as the int version but into a long; values beyond the long range saturate
        // at Long.MAX_VALUE or Long.MIN_VALUE in the cast.
        long i = (long) d;
        if(d > i)
        {
            i ++;
        }
        
        return(i);
    }

    public static long GetLongFromString(String src, double defaultValue)
    {
        double d;
        try
        {
            d = Double.parseDouble(src);
        }
        catch(Exception ex)
        {
            d = defaultValue;
        }
        
        long i = (long) d;
        if(d > i)
        {
            i ++;
        }
        
        return(i);
    }

    /*
    * if the value is not a valid double, Double.MAX_VALUE is returned
    */
    public static Double getDoubleFromString(String src)
    {
        double retVal;
        
        try
        {
            retVal = Double.parseDouble(src);
        }
        catch(Exception ex)
        {
            // Callers must treat Double.MAX_VALUE as the "not a number" marker, since it cannot be
            // told apart from a real parse of that value.
            retVal = Double.MAX_VALUE;
        }
        
        return(retVal);
    }
    
    public boolean containsPathInfo(String fileName)
    {
        boolean result = false;
        String fs = "" + File.separatorChar;
        
        // Any platform separator or a colon counts as path information, so a drive-letter form
        // like "C:name" is treated as having a path.
        if((fileName.contains(fs) == true) || (fileName.contains(":") == true))
        {
            result = true;
        }
        
        return(result);
    }

    /**
     * Returns the leading part of ref left after climbing one directory per ".." found in src;
     * separators are matched only against File.separatorChar.
     */
    public String trackBackPath(String ref, String src)
    {
        String fs = "" + File.separatorChar;
        String tbp = "";
        int ni = 0;
        int i = 0;
        
        // Counts every ".." in src, wherever it appears; "../../a" gives 2, and "..." counts once
        // because the search resumes two characters on.
        while(    (i = src.indexOf("..", i)) != -1)
        {
            i += 2;
            ni++;
        }
        
        // now we have the number of iterations for first index of in ref
        int m = ref.length() - 1;
        i = 0;
        while((m >= 0) && (i < ni))
        {
            if(ref.substring(m, m+1).equals(fs))
            {
                i++;
            }
            m--;
        }
        
        // we should have the index for chopping the ref string
        tbp = ref.substring(0, m+1);        
        
        return(tbp);
    }
    
} // eof class GetTraceOptions
