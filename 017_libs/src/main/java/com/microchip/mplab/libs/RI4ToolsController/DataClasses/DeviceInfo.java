/*
 * Holds one target device's description for the tool controller: name, family and subfamily,
 * programmer type, tool style, voltages, memory regions, configuration masks and blank values,
 * name-keyed SFR and config-override registers, custom properties and optional per-family device
 * contexts. Memory regions sit in an array indexed by MemoryTypes.Type ordinal, and getMemSize and
 * getNumberOfRows read that array, so SetMemInfo must run before either. Header info, registers
 * and custom properties are cloned as they come in and go out. Copy builds a new DeviceInfo
 * through the same setters and add methods, so it receives those clones too.
 */
package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Avr8XDeviceContext;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.MegaAvrJtagDeviceContext;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.XmegaPdiDeviceContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.TreeMap;

public class DeviceInfo
{
    public enum DeviceToolStyle
    {
        SCRIPTING,
        ATMELICE_LEGACY,
        PYTHON_SCRIPTING
    };

    private String deviceName;
    /**
     * Both config maps are stored as given by their setters and returned as is by their getters;
     * Copy needs both non-null, because putAll throws NullPointerException on a null map.
     */
    private Map<Long, Long> CfgRequiredBitsMask;
    private Map<Long, Long> CfgBlankVals;
    private String programmerType;
    private FamilyDefinitions.Family family;
    private FamilyDefinitions.SubFamily subFamily;
    /**
     * Keyed by RegInfo.getName(); adding a second register with the same name replaces the first.
     */
    private Map<String, RegInfo> sfrs=new HashMap<>();
    private Map<String, RegInfo> configOverrides=new HashMap<>();
    private boolean supportsLiveConnect=false;
    /**
     * Each context stays empty until its setter runs; the setters wrap the value with Optional.of,
     * so null throws NullPointerException and a context cannot be reset to empty.
     */
    private Optional<Avr8XDeviceContext> avr8XDeviceContext= Optional.empty();
    private Optional<MegaAvrJtagDeviceContext> megaAvrJtagDeviceContext= Optional.empty();
    private Optional<XmegaPdiDeviceContext> xmegaPdiDeviceContext= Optional.empty();
    public static final String CFG_DEBUG_NAME="DEBUG";

    public static final String CFG_JTAGEN_NAME = "JTAGEN";

    public boolean getSupportsLiveConnect() { return supportsLiveConnect; }

    public void setSupportsLiveConnect(boolean supports) { supportsLiveConnect = supports; }

    private DeviceToolStyle style;

    private boolean useRowEraseIfVoltageIsLow;
    private float voltageBelowWhichUseRowErase;

    /**
     * Indexed by MemoryTypes.Type ordinal; the array needs an entry for each type passed to
     * getMemSize or getNumberOfRows, else ArrayIndexOutOfBoundsException.
     */
    protected MemInfo[] mInfo;

    private float Vpp;

    private long pcAddress;

    private HeaderInfo hInfo; 
   
    /**
     * Stays 0 until setStackLevels is called.
     */
    private int stackLevels=0;

    public long getPCAddress()
    {
        return pcAddress;
    }

    public void setPCAddress(long PCAddress)
    {
        pcAddress = PCAddress;
    }

    public float getVpp()
    {
        return Vpp;
    }

    public void setVpp(float Vpp)
    {
        this.Vpp = Vpp;
    }

    public void SetMemInfo(MemInfo[] Info)
    {
        mInfo = Info;
    }

    public MemInfo[] getMemInfo()
    {
        return mInfo;
    }

    /**
     * Converts the region's address span into bytes: the address count is divided by the address
     * increment to get program words, then multiplied by the word width in bytes. For start
     * 0x0000, end 0x7FFF, addrInc 2 and widthProgram 3 that is 32768 / 2 * 3 = 49152. An addrInc
     * of 0 throws ArithmeticException.
     */
    public int getMemSize(MemoryTypes.Type type) 
    {
        long start = mInfo[type.ordinal()].getStartAddr(); 
        long end = mInfo[type.ordinal()].getEndAddr(); 
        int widthProgram = mInfo[type.ordinal()].getWidthProgram(); // get width in bytes of program memory
        int addrInc = mInfo[type.ordinal()].getAddrInc();
        return (int) (end - start + 1) / addrInc * widthProgram;
    }

    /**
     * Divides the byte size from getMemSize by the row size in bytes; with the 49152-byte region
     * above and a 128-address row (128 / 2 * 3 = 192 bytes) this gives 256 rows. Integer division
     * drops any partial row, and a row that works out to 0 bytes throws ArithmeticException.
     */
    public int getNumberOfRows(MemoryTypes.Type type)
    {
        int bytesPerMem = getMemSize(type);
        return bytesPerMem / mInfo[type.ordinal()].getRowSizeInBytes();
    }

    public boolean isUseRowEraseIfVoltageIsLow()
    {
        return useRowEraseIfVoltageIsLow;
    }

    public void setUseRowEraseIfVoltageIsLow(boolean useRowEraseIfVoltageIsLow)
    {
        this.useRowEraseIfVoltageIsLow = useRowEraseIfVoltageIsLow;
    }

    public float getVoltageBelowWhichUseRowErase()
    {
        return voltageBelowWhichUseRowErase;
    }

    public void setVoltageBelowWhichUseRowErase(float voltageBelowWhichUseRowErase)
    {
        this.voltageBelowWhichUseRowErase = voltageBelowWhichUseRowErase;
    }

    public Map<Long, Long> getCfgRequiredBitsMask()
    {
        return CfgRequiredBitsMask;
    }

    public Map<Long, Long> getCfgBlankVals()
    {
        return CfgBlankVals;
    }

    public void setCfgRequiredBitsMask(Map<Long, Long> CfgRequiredBitsMask)
    {
        this.CfgRequiredBitsMask = CfgRequiredBitsMask;
    }

    public void setCfgBlankVals(Map<Long, Long> CfgBlankVals)
    {
        this.CfgBlankVals = CfgBlankVals;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    public String getProgrammerType()
    {
        return programmerType;
    }

    public void setProgrammerType(String programmerType)
    {
        this.programmerType = programmerType;
    }

    /**
     * Returns a fresh clone on each call, or null when no header was ever set, so callers can
     * change the result without touching this object.
     */
    public HeaderInfo getHeaderInfo() 
    { 
        if ( hInfo != null )
        {
            return hInfo.Clone();
        }

        return null;
    }

    /**
     * A null argument is ignored and any earlier header stays in place; otherwise a clone is
     * stored, so later changes to the caller's object do not reach here.
     */
    public void setHeaderInfo(HeaderInfo info)
    {
        if (info != null)
        {
            hInfo = info.Clone();
        }
    }

    /**
     * Each MemInfo is duplicated with MemInfo.Copy, and both config maps are copied into new
     * TreeMaps, so the copy's maps are sorted by key whatever map type the source held. Header,
     * registers and properties are cloned by the setters and add methods. Any device context
     * present is set on the copy as the same object, not duplicated. Throws NullPointerException
     * if mInfo, one of its elements or either config map is null.
     */
    public DeviceInfo Copy()
    {
        DeviceInfo dI = new DeviceInfo();
        MemInfo[] mIs = new MemInfo[mInfo.length];
        Map<Long, Long> rBits = new TreeMap<Long, Long>();
        Map<Long, Long> bBits = new TreeMap<Long, Long>();

        for (int i = 0; i < mInfo.length; i++)
            mIs[i] = mInfo[i].Copy();

        rBits.putAll(CfgRequiredBitsMask);

        bBits.putAll(CfgBlankVals);

        dI.setVpp(Vpp);
        dI.SetMemInfo(mIs);
        dI.setCfgRequiredBitsMask(rBits);
        dI.setCfgBlankVals(bBits);
        dI.setDeviceName(deviceName);
        dI.setUseRowEraseIfVoltageIsLow(useRowEraseIfVoltageIsLow);
        dI.setVoltageBelowWhichUseRowErase(voltageBelowWhichUseRowErase);
        dI.setHeaderInfo(hInfo);
        dI.setProgrammerType(programmerType);
        dI.setFamily(getFamily());
        dI.setSubFamily(subFamily);
        dI.setPCAddress(pcAddress);
        dI.setStyle(style);
        dI.setStackLevels(stackLevels);
        dI.setSupportsLiveConnect(supportsLiveConnect);
        // setCustomProperties clones, so the two objects do not share a Properties instance.
        dI.setCustomProperties(customProps);
        for (RegInfo r : sfrs.values())
            dI.addSFR(r);
        for (RegInfo r : configOverrides.values())
            dI.addConfigOverride(r);

        avr8XDeviceContext.ifPresent(c -> dI.setAvr8XDeviceContext(c));
        xmegaPdiDeviceContext.ifPresent(c -> dI.setXmegaPdiDeviceContext(c));
        megaAvrJtagDeviceContext.ifPresent(c -> dI.setMegaAvrJtagDeviceContext(c));

        return dI;
    }

    public DeviceToolStyle getStyle()
    {
        return style;
    }

    public void setStyle(DeviceToolStyle style)
    {
        this.style = style;
    }

    public FamilyDefinitions.Family getFamily()
    {
        return family;
    }

    public void setFamily(FamilyDefinitions.Family family)
    {
        this.family = family;
    }
    
    public FamilyDefinitions.SubFamily getSubFamily()
    {
        return subFamily;
    }

    public void setSubFamily(FamilyDefinitions.SubFamily subFamily)
    {
        this.subFamily = subFamily;
    }

    public int getStackLevels() { return stackLevels; }

    public void setStackLevels(int levels) { stackLevels = levels; }

    /**
     * Stores a clone under the register's name, so later changes to the caller's RegInfo do not
     * alter the table; a null argument throws NullPointerException at getName.
     */
    public void addSFR(RegInfo info) { sfrs.put(info.getName(), info.Clone()); }

    /**
     * Returns a clone, so the stored register cannot be changed through the result; an unknown
     * name gives null.
     */
    public RegInfo getSFR(String name) 
    { 
        RegInfo rInfo = sfrs.get(name);

        if ( rInfo != null )
        {
            rInfo = rInfo.Clone();
        }

        return rInfo; 
    }

    /**
     * Follows the same clone and same-name-replaces rule as addSFR, for the config-override table.
     */
    public void addConfigOverride(RegInfo info) { configOverrides.put(info.getName(), info.Clone()); }

    public RegInfo getConfigOverride(String name) 
    { 
        RegInfo rInfo = configOverrides.get(name); 

        if ( rInfo != null )
        {
            rInfo = rInfo.Clone();
        }

        return rInfo;
    }

    /**
     * Returns the map this object holds, not a copy, so entries put or removed through it are seen
     * by getConfigOverride and Copy.
     */
    public Map<String, RegInfo> getConfigOverrides() { return configOverrides; }

    private Properties customProps=new Properties();
    /**
     * Stores a clone of the argument; a null argument throws NullPointerException.
     */
    public void setCustomProperties(Properties props)
    {
        customProps = (Properties)props.clone();
    }

    public Properties getCustomProperties()
    {
        //otherwise folks can modify our copy..
        return (Properties)customProps.clone();
    }

    public Optional<Avr8XDeviceContext> getAvr8XDeviceContext()
    {
        return avr8XDeviceContext;
    }

    public void setAvr8XDeviceContext(Avr8XDeviceContext avr8XDeviceContext)
    {
        this.avr8XDeviceContext = Optional.of(avr8XDeviceContext);
    }

    public Optional<MegaAvrJtagDeviceContext> getMegaAvrJtagDeviceContext()
    {
        return megaAvrJtagDeviceContext;
    }

    public void setMegaAvrJtagDeviceContext(MegaAvrJtagDeviceContext megaAvrJtagDeviceContext)
    {
        this.megaAvrJtagDeviceContext = Optional.of(megaAvrJtagDeviceContext);
    }

    public Optional<XmegaPdiDeviceContext> getXmegaPdiDeviceContext()
    {
        return xmegaPdiDeviceContext;
    }

    public void setXmegaPdiDeviceContext(XmegaPdiDeviceContext xmegaPdiDeviceContext)
    {
        this.xmegaPdiDeviceContext = Optional.of(xmegaPdiDeviceContext);
    }
}
