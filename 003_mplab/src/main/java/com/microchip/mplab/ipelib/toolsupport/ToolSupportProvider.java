/*
 * Decides whether a tool can work with a device, using the support list that the platform tool
 * metadata gives for that device. J-Link and SAM-ICE names pass without a lookup. EDBG-family
 * tools are looked up by device only, and only when the device matches the target tied to the
 * stored tool serial number. All other tools are looked up with the header as well. The answer is
 * true when any returned entry is neither RED nor null.
 */
package com.microchip.mplab.ipelib.toolsupport;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class ToolSupportProvider 
{
    /**
     * This field is static, so a serial number set through any instance is shared by all of them;
     * getDeviceName reads it.
     */
    private static String stoolSerNum;
    private static ToolSupportProvider instance;

    public ToolSupportProvider() 
    {
    }

    public void setToolSerialNumber(String stoolSerNum) 
    {
        this.stoolSerNum = stoolSerNum;
    }

    public static boolean isSupported(String toolName, String deviceName, String header) 
    {

        boolean isEnabled = false;
        List<DeviceSupport.ToolSupport> list = null;

        if (!ToolTypeResolver.isToolJLinkVariant(toolName)
                && !ToolTypeResolver.isToolSamIceVariant(toolName)) 
        {
            if (ToolTypeResolver.isToolEdbgVariant(toolName)) 
            {
                try 
                {
                    // An empty device name leaves the list null, so the result is false. A null
                    // name throws here; the exception is caught below and logged, which also gives
                    // false.
                    if (!deviceName.isEmpty()) 
                    {
                        if (equalsTargetDevice(deviceName)) 
                        {
                            try 
                            {
                                list = PlatformToolMetaManager.getTool(toolName).getToolSupportForDevice(deviceName);
                            } 
                            catch (Exception e) 
                            {
                                MPLABLogger.mplog.finest(() -> String.format("Using support list without header... (B)") + e);
                            }
                        } 
                        else 
                        {
                            // Two RED entries make the loop below yield false, so a device that is
                            // not the target is reported as unsupported.
                            list = new ArrayList<>();
                            list.add(DeviceSupport.ToolSupport.RED);
                            list.add(DeviceSupport.ToolSupport.RED);
                            MPLABLogger.mplog.finest(() -> String.format("Tool \"%s\" is not supported. (filled support list with REDs)", toolName));
                        }
                    }
                } catch (Exception e) {
                    MPLABLogger.mplog.log(Level.INFO, e.getMessage());
                }
            } 
            else 
            {
                try 
                {
                    list = PlatformToolMetaManager.getTool(toolName).getToolSupportForDevice(deviceName, header);
                } 
                catch (Exception e) 
                {
                    MPLABLogger.mplog.finest(() -> String.format("Using support list with header... (D)") + e);
                }
            }

            if (list != null) 
            {
                // The loop does not stop early. For a list of RED, then null, then any other
                // value, only the third entry sets isEnabled.
                for (DeviceSupport.ToolSupport _ToolSupport : list) 
                {
                    if (_ToolSupport != DeviceSupport.ToolSupport.RED && _ToolSupport != null) 
                    {
                        isEnabled = true;
                    }
                }
            }

            return isEnabled;
        } 
        else 
        {
            return true;
        }
    }

    /**
     * As shown, getTargetName returns null for every serial number, so this returns false and
     * every EDBG-family check with a non-empty device takes the RED branch.
     */
    private static boolean equalsTargetDevice(String targetDevice) 
    {
        String deviceName = getDeviceName();

        return deviceName != null ? deviceName.equalsIgnoreCase(targetDevice) : false;

    }

    private static String getDeviceName() 
    {
        return getTargetName(stoolSerNum);
    }

    public static String getTargetName(String serialNumber) 
    {
        return null;
    }

    public static ToolSupportProvider getSingletonObject() 
    {
        if (instance == null) 
        {
            instance = new ToolSupportProvider();
        }
        
        return instance;
    }
}
