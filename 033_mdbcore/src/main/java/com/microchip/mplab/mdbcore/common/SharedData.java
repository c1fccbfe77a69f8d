/*
 * Keeps shared state for a debugger session in one lazily created instance, reached through
 * getSingletonObject: the current Assembly session, SQTP paths, environment info, user properties
 * and an SD card flag. Several methods read the session, so setAssemblySession should be called
 * before them. createCommonAssemblyData, getMessageMediator and setUserPropertiesInSession do
 * nothing useful without a session, and getSDCard falls back to the stored card.
 */
package com.microchip.mplab.mdbcore.common;

import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.debugger.SDCardInterface;
import com.microchip.mplab.mdbcore.sqtpenv.CommonAssemblyData;
import com.microchip.mplab.mdbcore.sqtpenv.makePm3File;

import java.util.Properties;

import org.openide.util.Lookup;

public class SharedData {

    private Assembly mdbSession = null;
    private AssemblyFactory assF;
    public boolean CopyEnvironmentMode;
    private SDCardInterface sdc;
    private makePm3File makePM3File;
    private CommonAssemblyData casmData = null;
    private Properties userPeroperties = null;
    /**
     * Starts as a two-element array of nulls; setEnvInfo replaces the array reference itself, so
     * callers share whatever array they pass in.
     */
    private String[] EnvInfo = new String[2];
    private String copySQTPPath = null;
    private String sqtpPath = null;
    private boolean ResidesInCard;

    /**
     * Private so that instances come only from getSingletonObject; the property store is created
     * here so that setUserParameters finds it non-null.
     */
    private SharedData() {
        userPeroperties = new Properties();
    }

    public void setSQTPPath(String path) {
        sqtpPath = path;
    }

    public String getSQTPPath() {
        return sqtpPath;
    }

    public void setCopySQTPPath(String path) {
        copySQTPPath = path;
    }

    public String getCopySQTPPath() {
        return copySQTPPath;
    }

    /**
     * Builds the shared assembly data from the current session. With no session it returns false
     * and leaves any earlier data in place.
     */
    public boolean createCommonAssemblyData() {
        boolean retVal = false;
        if (mdbSession != null) {
            casmData = new CommonAssemblyData(mdbSession);
            retVal = true;
        } else {
            retVal = false;
        }
        return retVal;
    }

    public CommonAssemblyData getCommonAssemblyData() {
        return casmData;
    }

    /**
     * Each call builds a new makePm3File from the given data and discards the previous one.
     */
    public void setMakePM3File(CommonAssemblyData caDat) {
        makePM3File = new makePm3File(caDat);
    }

    public makePm3File getMakePM3File() {
        if (makePM3File != null) {
            return makePM3File;
        } else {
            return null;
        }
    }

    public Assembly getAssemblySession() {
        return mdbSession;
    }

    public void setAssemblySession(Assembly asm) {
        mdbSession = asm;
    }

    public void setassemblyFactory(AssemblyFactory af) {
        assF = af;
    }

    // Save the SDCard Interface object
    public void setSDCard(SDCardInterface sdcard) {
        sdc = sdcard;
    }

    /**
     * With a session present, the lookup result overwrites whatever setSDCard stored, even a null
     * result; without a session the stored card is returned.
     */
    public SDCardInterface getSDCard() {
        if (mdbSession != null) {
            sdc = mdbSession.getLookup().lookup(SDCardInterface.class);
        }
        return sdc;
    }

    /**
     * Returns null when no session has been set.
     */
    public MessageMediator getMessageMediator() {
        MessageMediator msg = null;
        if (mdbSession != null) {
            msg = mdbSession.getLookup().lookup(MessageMediator.class);
        }
        return msg;
    }

    public boolean setUserParameters(String key, String value) {
        if (userPeroperties != null) {
            userPeroperties.setProperty(key, value);
            return true;
        }
        return false;
    }

    public Properties getUserParameters() {
        return userPeroperties;
    }

    public void setEnvInfo(String[] envInfo) {
        this.EnvInfo = envInfo;
    }

    public String[] getEnvInfo() {
        return EnvInfo;
    }

    /**
     * The factory is fetched from the default lookup on every call, replacing any value given to
     * setassemblyFactory. The properties are applied only when a session exists.
     */
    public boolean setUserPropertiesInSession(Properties usrProperties) {
        assF = Lookup.getDefault().lookup(AssemblyFactory.class);
        if (mdbSession != null) {
            assF.SetToolProperties(mdbSession, usrProperties);
            return true;
        }
        return false;
    }

    private static SharedData ref;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static SharedData getSingletonObject() {
        if (ref == null) {
            ref = new SharedData();
        }
        return ref;
    }

    /**
     * Throwing here prevents the single instance from being copied through clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public void setResidesinCard(boolean b) {
        this.ResidesInCard = b;
    }

    public boolean isResigingInCard() {
        return ResidesInCard;
    }
}
