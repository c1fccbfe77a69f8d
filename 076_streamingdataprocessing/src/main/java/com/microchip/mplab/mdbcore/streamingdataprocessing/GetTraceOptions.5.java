package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.crownking.opt.Option;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.constants.EmbeddedMakeProjectConstants;

import java.awt.Color;
import java.io.File;
import java.util.Enumeration;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

public class GetTraceOptions {

    private Map<String,String> cPropertyMap;
    private Assembly cAssembly = null;

// Properties
    public String cETMSetupFile;
    public String cETMSetupFileAbs;
    public String cTraceFile;
    protected int cProfileCollectionInterval;
    protected int cProfileCollectionUnits;
    public Map<String,Option> cOptionMap;
    public int cTimerInterval;           // used to interpret profile collect data
    public int cTimerLoopCount;          // used to interpret profile collect data

    EmbeddedMakeProjectConstants.ProjectType gProjectType;

    String gProjectPath;

    /**
     * Resolves the trace log path against the project directory first, then the assembly
     * directory. It returns the fully qualified path. The property map and cTraceFile keep the
     * unresolved name, not the resolved one. The incoming name must be non-null, because it is
     * dereferenced before the null checks.
     */
    public String setTraceFilePath(String incomingFileName)
    {
        incomingFileName = incomingFileName.replace('/', File.separatorChar);
        incomingFileName = incomingFileName.replace('\\', File.separatorChar);
        String fileName = incomingFileName;
        String fullyQualified = fileName.substring(0);
        String tempName = System.getProperty("user.home") + File.separatorChar + "defmplabxtrace.log";
        boolean useProject = false;
        if (gProjectPath != null)
        {
            // An empty name, or the default log in the user's home directory, is redirected to the
            // default log inside the project.
            if ((fileName == null) || (fileName.isEmpty()) || (fileName.equals(tempName)))
            {
                fileName = gProjectPath + File.separatorChar + "defmplabxtrace.log";
                fullyQualified = fileName.substring(0);
                useProject = true;
            }
            else if (fileName.contains(".."))
            {
                // Only the text after the last ".." is kept and appended to the directory that
                // trackBackPath yields from the base path.
                int d = fileName.lastIndexOf("..");
                String t = fileName.substring(d + 2);
                String p = trackBackPath(gProjectPath, fileName);
                fullyQualified = p.substring(0) + t.substring(0);
                useProject = true;
            }
            else if (!(containsPathInfo(fileName))) {
                fullyQualified = gProjectPath.substring(0) + File.separatorChar + fileName.substring(0);
                useProject = true;
            }
        }
        // The assembly directory is consulted only when the project branch did not resolve the
        // name.
        if( (cAssembly != null) && (!useProject))
        {
            String assemblyPath = cAssembly.GetDirectory();
            if ((fileName == null) || (fileName.isEmpty()) || (fileName.equals(tempName)))
            {
                if ((assemblyPath != null) && (!assemblyPath.isEmpty()))
                {
                    fileName = "defmplabxtrace.log";
                    fullyQualified = assemblyPath + File.separatorChar + "defmplabxtrace.log";
                }
            }
            else if(fileName.contains("..")) {
                int d = fileName.lastIndexOf("..");
                String t = fileName.substring(d+2);
                String p = trackBackPath(assemblyPath, fileName);
                fullyQualified = p.substring(0) + t.substring(0);
            }
            else if (!(containsPathInfo(fileName)))
            {
                fullyQualified = assemblyPath.substring(0) + File.separatorChar + fileName.substring(0);
            }
        }
        cPropertyMap.put("tracecontrol.tracefile", fileName);
        cTraceFile = fileName.substring(0);

        // Warn project is used and file doesn't exist
        if (gProjectPath != null)
        {
            // This warning is posted only when a project path is set and the resolved file does
            // not exist.
            if (!doesPathExist(fullyQualified) )
            {
                postMessage(getBundleLabel(18)+"\n", Color.BLUE);
                postMessage((getBundleLabel(21) + " " + cTraceFile+"\n"), Color.BLACK);
                postMessage((getBundleLabel(20) + " " + fullyQualified + "\n"), Color.BLACK);
                postMessage((getBundleLabel(19)+ "\n"), Color.BLUE);
                postMessage(getBundleLabel(26) + "\n", Color.BLUE);
            }
        }
        return fullyQualified;
    }

    /**
     * Works like setTraceFilePath for the ETM setup file, with two differences. An empty name
     * resolves to an empty path rather than a default. The project and assembly branches are
     * exclusive here. The absolute path is stored under etmtracesetupfile and pushed to its
     * Option. The normalized incoming name is stored under the dbx key.
     */
    public String setETMSetupFilePath(String incomingFileName) {

        incomingFileName = incomingFileName.replace('/', File.separatorChar);
        incomingFileName = incomingFileName.replace('\\', File.separatorChar);
        String fileName = incomingFileName;
        String fullyQualified = fileName.substring(0);
        String tempName = System.getProperty("user.home") + File.separatorChar + "defetmsetup.ini";

        if (gProjectPath != null)
        {
            if ((fileName == null) || (fileName.equals(tempName)))
            {
                fileName = gProjectPath + File.separatorChar + "defetmsetup.ini";
                fullyQualified = fileName.substring(0);
            }
            else if(fileName.isEmpty()) {
                fullyQualified = "";
            }
            else if (fileName.contains(".."))
            {
                int d = fileName.lastIndexOf("..");
                String t = fileName.substring(d + 2);
                String p = trackBackPath(gProjectPath, fileName);
                fullyQualified = p.substring(0) + t.substring(0);
            }
            else if (!(containsPathInfo(fileName)))
            {
                fullyQualified = gProjectPath.substring(0) + File.separatorChar + fileName.substring(0);
            }
        }
        else
            if( cAssembly != null)
            {
            String assemblyPath = cAssembly.GetDirectory();
            if ((fileName == null) || (fileName.equals(tempName)))
            {
                if ((assemblyPath != null) && (!assemblyPath.isEmpty()))
                {
                    fileName = "defetmsetup.ini";
                    fullyQualified = assemblyPath + File.separatorChar + "defetmsetup.ini";
                }            
            }
            else if(fileName.isEmpty()) {
                fullyQualified = "";
            }
            else if(fileName.contains("..")) {
                int d = fileName.lastIndexOf("..");
                String t = fileName.substring(d+2);
                String p = trackBackPath(assemblyPath, fileName);
                fullyQualified = p.substring(0) + t.substring(0);
            }
            else if (!(containsPathInfo(fileName)))
            {
                fullyQualified = assemblyPath.substring(0) + File.separatorChar + fileName.substring(0);
            }
        }
        cPropertyMap.put("tracecontrol.etmtracesetupfile", fullyQualified);
        cETMSetupFileAbs = fullyQualified.substring(0);
        Option opt = cOptionMap.get("tracecontrol.etmtracesetupfile");
        if (opt != null) {
            opt.assign(cETMSetupFileAbs);
        }
        cPropertyMap.put("tracecontrol.etmtracesetupfiledbx", incomingFileName);
        cETMSetupFile = incomingFileName.substring(0);
        // Warn project is used and file doesn't exist
        if (gProjectPath != null)
        {
            File etmSetupFile = new File(fullyQualified);
            // An empty resolved path means no setup file, so no warning is posted for it.
            if ((!etmSetupFile.exists())&&(!fullyQualified.isEmpty()) )
            {
                postMessage(getBundleLabel(27) + "\n", Color.BLUE);
                postMessage((getBundleLabel(20) + " " + fullyQualified + "\n"), Color.BLACK);
            }
        }
        return fullyQualified;
    }

    /**
     * This follows the same resolution as setETMSetupFilePath but has no side effects. It updates
     * no properties or options and posts no messages.
     */
    public String getETMSetupFileFQPath(String incomingFileName) {

        incomingFileName = incomingFileName.replace('/', File.separatorChar);
        incomingFileName = incomingFileName.replace('\\', File.separatorChar);
        String fileName = incomingFileName;
        String fullyQualified = fileName.substring(0);
        String tempName = System.getProperty("user.home") + File.separatorChar + "defetmsetup.ini";

        if (gProjectPath != null)
        {
            if ((fileName == null) || (fileName.equals(tempName)))
            {
                fileName = gProjectPath + File.separatorChar + "defetmsetup.ini";
                fullyQualified = fileName.substring(0);
            }
            else if(fileName.isEmpty()) {
                fullyQualified = "";
            }
            else if (fileName.contains(".."))
            {
                int d = fileName.lastIndexOf("..");
                String t = fileName.substring(d + 2);
                String p = trackBackPath(gProjectPath, fileName);
                fullyQualified = p.substring(0) + t.substring(0);
            }
            else if (!(containsPathInfo(fileName)))
            {
                fullyQualified = gProjectPath.substring(0) + File.separatorChar + fileName.substring(0);
            }
        }
        else
            if( cAssembly != null)
            {
            String assemblyPath = cAssembly.GetDirectory();
            if ((fileName == null) || (fileName.equals(tempName)))
            {
                if ((assemblyPath != null) && (!assemblyPath.isEmpty()))
                {
                    fileName = "defetmsetup.ini";
                    fullyQualified = assemblyPath + File.separatorChar + "defetmsetup.ini";
                }
            }
            else if(fileName.isEmpty()) {
                fullyQualified = "";
            }
            else if(fileName.contains("..")) {
                int d = fileName.lastIndexOf("..");
                String t = fileName.substring(d+2);
                String p = trackBackPath(assemblyPath, fileName);
                fullyQualified = p.substring(0) + t.substring(0);
            }
            else if (!(containsPathInfo(fileName)))
            {
                fullyQualified = assemblyPath.substring(0) + File.separatorChar + fileName.substring(0);
            }
        }
        return fullyQualified;
    }

    /**
     * Separators are normalized before use. The three file options are then reprocessed so they
     * pick up the new base directory.
     */
    public void setProjectPath(String projectPath)
    {
        gProjectPath = projectPath.substring(0);
        gProjectPath = gProjectPath.replace('/', File.separatorChar);
        gProjectPath = gProjectPath.replace('\\', File.separatorChar);
        handleOptionModifier("tracecontrol.tracefile", true, false);
        handleOptionModifier("tracecontrol.etmtracesetupfiledbx", true, false);
        handleOptionModifier("tracecontrol.etmtracesetupfile", true, false);
    }

    public void setProjectType(EmbeddedMakeProjectConstants.ProjectType projectType)
    {
        gProjectType = projectType;
    }

    /**
     * If the option's value does not parse, the default is parsed and written back into the
     * option. The default itself must be a valid integer, or the method throws.
     */
    public int verifyAndParseIntString(Option opt, String defValue) {
        int v;
        try {
            String s = opt.getValueAsString();
            v = Integer.parseInt(s);

        }
        catch (Exception e) {
            v = Integer.parseInt(defValue);
            opt.assign(defValue);
        }
        return v;
    }
    /**
     * Returns defValue for null or non-numeric input. It never throws.
     */
    public int verifyAndParseIntString(String s, int defValue) {
        int v;
        try {
            v = Integer.parseInt(s);

        }
        catch (Exception e) {
            v = defValue;
        }
        return v;
    }

    /**
     * This is the long-valued version of the Option overload. It writes the default back on
     * failure.
     */
    public long verifyAndParseLongString(Option opt, String defValue) {
        long v;
        try {
            String s = opt.getValueAsString();
            v = Long.parseLong(s);

        }
        catch (Exception e) {
            v = Long.parseLong(defValue);
            opt.assign(defValue);
        }
        return v;
    }

    public long verifyAndParseLongString(String s, long defValue) {
        long v;
        try {
            v = Long.parseLong(s);

        }
        catch (Exception e) {
            v = defValue;
        }
        return v;
    }

    /**
     * Converts the profile collection interval into a timer reload count and a loop count. The
     * unit codes are 0 = microseconds, 1 = milliseconds, 2 = seconds. Any other unit except 3
     * leaves the raw value to be scaled by the clock rate. With unit 3 the interval is used
     * directly as the count. Example: 5 ms at 10 MIPS gives 0.005 * 1e7 = 50000.
     */
    public void calculateIntervalAndCount() {
        double interval = cProfileCollectionInterval;
        switch (cProfileCollectionUnits) {
            case 0:
                interval *= 1e-6;
                break;
            case 1:
                interval *= 1e-3;
                break;
            case 2:
                interval *= 1.0;
                break;
        }
        cTimerLoopCount = 1;
        if (cProfileCollectionUnits != 3) {
            double mips;
            // This needs cAssembly to be set whenever units is not 3.
            Properties p = cAssembly.GetToolProperties();
            Enumeration pEnum = p.propertyNames();
            // This default is used when the tool properties hold no instruction speed. Because the
            // multiplier then stays 1.0, the effective rate is 1e7 counts per second.
            mips = 10e6;
            double multiplier = 1.0;
            try {
                // walk the tool properties until the enumeration is exhausted
                while (true) {
                    Object property = pEnum.nextElement();
                    if (property instanceof String) {
                        String propertyName = (String) property;
                        if (propertyName.equals("hwtoolclock.instructionspeed")) {
                            String value = p.getProperty(propertyName);
                            mips = Double.parseDouble(value);
                        }
                        if (propertyName.equals("hwtoolclock.units")) {
                            String value = p.getProperty(propertyName);
                            if (value.equals("mips")) {
                                // "mips" scales the speed by one million. Any other unit value is
                                // treated as thousands.
                                multiplier = 1e6;
                            } else {
                                multiplier = 1000;
                            }
                        }
                    }
                }
            }
            catch (NoSuchElementException e) {
                // The clock rate is applied only once the enumeration throws
                // NoSuchElementException, because that exception is the loop's only exit. Any
                // other exception, such as a bad number or a null property value, skips all
                // scaling and leaves interval in its unit-converted form.
                mips = mips * multiplier;
                interval = interval * mips;
                // Intervals shorter than one clock count are raised to 1 so the timer never gets a
                // zero reload.
                if (interval < 1.0) {
                    interval = 1.0;
                }
                else if (interval > 65535.0) {
                    // need the timer loopcount
                    double d = interval / 65535.0;
                    int m = 1 + (int) d;
                    interval = interval / m;
                    cTimerLoopCount = m;
                }
            }
        }
        cTimerInterval = (int) interval;
        // Even reload values above 1 are dropped by one so the stored interval is always odd (or
        // 1). Example: 50000 becomes 49999.
        if (( (cTimerInterval & 1) == 0 ) && (cTimerInterval > 1) ) {
            cTimerInterval--;
        }
    }
}
