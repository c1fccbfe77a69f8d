/*
 * Builds xPIC device models, either directly from a device name or through an xAC, and is shared
 * as one lazily created instance. When that instance is first requested, it also sets the
 * packslib.packsfolder system property to a packs folder derived from where this class was loaded
 * from, unless the property is already set. The load location is URL-decoded, then stripped of a
 * file: prefix and of any jar entry after the last '!'.
 */
package com.microchip.mplab.crownkingx;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.PICFactory;
import com.microchip.crownking.packs.PackUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class xPICFactory extends PICFactory
{
    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization runs once. Its static parts run in textual order, so the instance is built
     * first and the packs folder property is set afterwards, both before getInstance returns.
     */
    static private class xPICFactoryLazyHolder
    {
        private static final xPICFactory INSTANCE = new xPICFactory();

        static
        {
            xPICFactory.considerEmbeddedPacksRepo();
        }
    }
    
    private xPICFactory()
    {
        super();
    }

    static void considerEmbeddedPacksRepo()
    {
        String propKey = "packslib.packsfolder";
        // A value already present for the property wins, so the derived path only acts as a
        // default.
        if( System.getProperties().containsKey(propKey) )
            return;
        
        try
        {
            String codeSourcePath = getCodeSourcePath();
            String packsFolderPath = derivePacksFolderPath(codeSourcePath);
            System.getProperties().setProperty(propKey, packsFolderPath);
        }
        catch( Exception x )
        {
            // Any failure, such as a decode error, is printed to standard error and leaves the
            // property unset instead of aborting class initialization.
            x.printStackTrace(System.err);
            System.err.println("Failed to derive location of embedded packs repository.");
        }
    };
    
    public static String getCodeSourcePath()
    throws UnsupportedEncodingException
    {
        String codeSourcePathRaw = xPICFactory.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        String codeSourcePathUTF8 = URLDecoder.decode(codeSourcePathRaw, "UTF-8");
        return cleanCodeSourcePath(codeSourcePathUTF8);
    }
    
    /**
     * For example, file:/opt/tools/lib.jar!/pkg becomes /opt/tools/lib.jar, while
     * /opt/tools/classes/ comes back unchanged. Cutting at the last '!' also drops everything
     * after an earlier one.
     */
    public static String cleanCodeSourcePath(String path)
    {
        if( path.startsWith("file:") )
            path = path.substring(5);
        
        // strip the jar entry part following '!'
        int indexOfLastBang = path.lastIndexOf('!');
        if( indexOfLastBang >= 0 )
            path = path.substring(0, indexOfLastBang);
        
        return path;
    }
    
    public static String derivePacksFolderPath(String codeSourcePath)
    {
        return PackUtils.derivePacksFolderPath(codeSourcePath, File.separator);
    }
    
    public static xPICFactory getInstance()
    {
        return xPICFactoryLazyHolder.INSTANCE;
    }

    @Override
    @Deprecated
    protected xPIC create(final String acName, final String picName)
    throws Anomaly, SAXException, IOException, ParserConfigurationException
    {
        // A null acName loads the device directly; otherwise the device is obtained through an xAC
        // built for that name.
        if (acName == null)
            return new xPIC(picName);
        else
            return new xAC(acName, picName).getPIC();
    }

    @Override
    protected xPIC create(String acName, String picName, String packName, String packVendor, String packVersion)
    throws Anomaly, SAXException, IOException, ParserConfigurationException
    {
        if (acName == null)
            return new xPIC(picName, packName, packVendor, packVersion);
        else
            return new xAC(acName, picName).getPIC(packName, packVendor, packVersion);
    }
    
    public xPIC create(String picName, File pathToPIC)
    throws Anomaly, SAXException, IOException, ParserConfigurationException
    {
        return new xPIC(picName, pathToPIC);
    }
    
    public xPIC create(String acName, String picName, File pathToAC)
    throws Anomaly, SAXException, IOException, ParserConfigurationException
    {
        return new xAC(acName, picName, pathToAC).getPIC();
    }
    
    /**
     * Returns the inherited cache field itself, so changes made through the returned map are seen
     * by the factory.
     */
    protected Map<String, Pair<Integer,PIC>> getCache()
    {
        return cache;
    }
}
