/*
 * Turns the text status report of a license tool into License lists for one product and answers
 * the ILicensingInfoProvider queries from those lists. Each public query fetches the report afresh
 * from the XCLMStatusProvider and passes it to an *_inner method. That method uses XCLMLicense
 * when the text matches the XCLM2 format; otherwise it runs a line regex over the part of the
 * older report the query needs: the local part, the server registered part or the server occupied
 * part. Every result is narrowed to productName, ignoring case, and the client and local queries
 * fall back to one FREE license with count 1 when nothing matches. Roamable levels are the
 * registered counts minus the occupied counts, per level.
 */
package com.microchip.mplab.nbide.toolchainCommon.icon.license;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.spi.ILicensingInfoProvider;
import com.microchip.mplab.nbide.embedded.spi.License;
import com.microchip.mplab.nbide.embedded.spi.LicenseLevel;
import com.microchip.mplab.nbide.embedded.spi.LicenseSource;
import com.microchip.mplab.nbide.embedded.spi.ToolchainConfigType;
import com.microchip.mplab.nbide.embedded.spi.XCLMLicense;
import com.microchip.mplab.nbide.toolchainCommon.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenseInfoRetriever implements ILicensingInfoProvider {
    private final String pathToBin;
    /**
     * Source of the raw status text; each public query calls it once, so
     * getServerRoamableLicenseLevels reads it twice.
     */
    private final XCLMStatusProvider statusProvider;
    private final String productName;
    
    public LicenseInfoRetriever(String pathToBin, String productName) {
        this(pathToBin, new XCLMStatusProvider(pathToBin), productName);
    }
    
    /**
     * Accepts a ready status provider, so the status text can come from a provider other than the
     * one the shorter constructor builds from pathToBin.
     */
    public LicenseInfoRetriever(String pathToBin, XCLMStatusProvider statusProvider, String productName) {
        this.pathToBin = pathToBin;
        this.statusProvider = statusProvider;
        this.productName = productName;
    }

    @Override
    public ToolchainConfigType getToolchainConfigType() throws Exception {
        return LicenseUtil.getToolchainConfigType(pathToBin);
    }

    protected String getXCLM() throws Exception {
        return LicenseUtil.getXCLM(pathToBin);
    }

    @Override
    public LicenseLevel getBestOwnedLicense() throws Exception {
        ToolchainConfigType cfgType = getToolchainConfigType();
        // A NETWORK configuration ranks the roamed (NETWORK source) licenses and any other
        // configuration ranks the activation-key ones; both lists always hold at least one entry
        // because of their FREE fallback.
        List<License> licenses = (ToolchainConfigType.NETWORK == cfgType) ? getClientRoamedLicenses() : getClientNodeLicenses();
        
        // Starts from FREE and replaces the pick only on a strictly greater code, so equal codes
        // keep the earlier level and no level whose code does not exceed FREE's is ever chosen.
        LicenseLevel ret = LicenseLevel.FREE;
        for(License l : licenses) {
            if (ret.code < l.getLevel().code) {
                ret = l.getLevel();
            }
        }
        
        return ret;
    }
    
    @Override
    public List<License> getClientNodeLicenses() throws Exception {
        // getLicenses may already have added a FREE entry whose source follows the config type;
        // when that source is NETWORK, it is filtered out here and replaced by the ACT_KEY
        // fallback below.
        List<License> licenses = getLicenses();
        List<License> ret = new ArrayList<>();
        
        for(License l : licenses) {
            if (LicenseSource.ACT_KEY == l.getSource()) {
                ret.add(l);
            }
        }
        
        if (ret.isEmpty()) {
            ret.add(new License(LicenseLevel.FREE, LicenseSource.ACT_KEY, productName, 1));
        }
        
        return ret;
    }

    @Override
    public List<License> getClientRoamedLicenses() throws Exception {
        List<License> licenses = getLicenses();
        List<License> ret = new ArrayList<>();
        
        for(License l : licenses) {
            if (LicenseSource.NETWORK == l.getSource()) {
                ret.add(l);
            }
        }
        
        // Same fallback as getClientNodeLicenses but with NETWORK source, so callers always get a
        // non-empty list.
        if (ret.isEmpty()) {
            ret.add(new License(LicenseLevel.FREE, LicenseSource.NETWORK, productName, 1));
        }
        
        return ret;
    }

    @Override
    public List<License> getServerRegisteredLicenses() throws Exception {
        String status = statusProvider.getXCLMStatus();
        return getServerRegisteredLicenses_inner(status);
    }

    public List<License> getServerRegisteredLicenses_inner(String status) throws Exception {
        boolean xclm2 = XCLMLicense.matchesXCLM2Output(status);
        List<License> ret;

        if (xclm2) {
            ret = XCLMLicense.getServerRegisteredLicenses(status);
        } else {        
            // In the older report the server part starts at this marker; without it, start becomes
            // the length, the substring is empty and no registered licenses are returned.
            int start = status.indexOf("Network licenses available:");
            start = (0 > start) ? status.length() : start;
            String licensesStr = status.substring(start);

            // Cuts the server part at the last rlm_roam product line, so registered licenses are
            // those between the marker and that line; with no such line the whole rest is kept.
            int stop = licensesStr.lastIndexOf("Product:rlm_roam"); // startswith Product:rlm_ -> is an internal license -> ignore
            stop = (0 > stop) ? licensesStr.length() : stop;
            licensesStr = licensesStr.substring(0, stop);

            ret = parseXCLM1Status(licensesStr);
        }
        
        return filterByProductName(ret, productName);
    }

    @Override
    public List<License> getServerOccupiedLicenses() throws Exception {
        String status = statusProvider.getXCLMStatus();
        return getServerOccupiedLicenses_inner(status);
    }

    public List<License> getServerOccupiedLicenses_inner(String status) throws Exception {
        boolean xclm2 = XCLMLicense.matchesXCLM2Output(status);
        List<License> ret;

        if (xclm2) {
            ret = XCLMLicense.getServerOccupiedLicenses(status);
        } else {        
            int start = status.indexOf("Network licenses available:");
            start = (0 > start) ? status.length() : start;
            String licensesStr = status.substring(start);

            // Opposite cut to the registered case: occupied licenses are read from the last
            // rlm_roam line to the end, and without that line the substring is empty and nothing
            // is occupied.
            start = licensesStr.lastIndexOf("Product:rlm_roam"); // startswith Product:rlm_ -> is an internal license, which is OK
            start = (0 > start) ? licensesStr.length() : start;
            licensesStr = licensesStr.substring(start);

            ret = parseXCLM1Status(licensesStr);
        }
        
        return filterByProductName(ret, productName);
    }

    @Override
    public Map<LicenseLevel, Integer> getServerRoamableLicenseLevels() throws Exception {
        Map<LicenseLevel, Integer> registeredMap = LicenseUtil.toLevelMap(getServerRegisteredLicenses());
        Map<LicenseLevel, Integer> occupiedMap   = LicenseUtil.toLevelMap(getServerOccupiedLicenses());
        // Per level, the registered count minus the occupied count, both tallied by
        // LicenseUtil.toLevelMap; for example, 3 registered and 1 occupied of one level leaves 2
        // roamable.
        Map<LicenseLevel, Integer> ret = Util.subtract(registeredMap, occupiedMap);
        return ret;
    }

    @Override
    public List<License> getLicenses() throws Exception {
        String status = statusProvider.getXCLMStatus();

        List<License> ret = getLicenses_inner(status);
        
        // getLicenses_inner returns a fresh ArrayList from filterByProductName, so the fallback
        // can be added here; the FREE entry's source follows the config type.
        if (ret.isEmpty()) {
            ret.add(new License(LicenseLevel.FREE,
                    (ToolchainConfigType.NODE == getToolchainConfigType()) ? LicenseSource.ACT_KEY : LicenseSource.NETWORK,
                    productName, 1));
        }
        
        return ret;
    }
    
    @Override public Map<String, String> refreshCurrentCompilerLicenseDetails() throws Exception {
        // Builds a key/value map from the license-info output LicenseUtil returns for this
        // product, split into lines on LF only.
        String status = LicenseUtil.getXCLMLicInfo(pathToBin, productName);
    
        String[] lines = status.split("\\n");
        return XCLMLicense.parseLicInfoCommandOutputLineToMap(Arrays.asList(lines));
    } 
    
    @Override public ILicensingInfoProvider.LicenseRenewalResponse attemptSubscriptionLicenseRenewal() throws Exception {
        ILicensingInfoProvider.LicenseRenewalResponse response = LicenseUtil.attemptSubscriptionLicenseRenewal(pathToBin, productName);
        return response;
    }

    public List<License> getLicenses_inner(String status) throws Exception {
        boolean xclm2 = XCLMLicense.matchesXCLM2Output(status);
        List<License> ret;

        if (xclm2) {
            ret = XCLMLicense.getLicenses(status);
        } else {
            // Local licenses are the lines before the server marker; if the marker is missing, the
            // whole report is parsed.
            int stop = status.indexOf("Network licenses available:");
            stop = (0 > stop) ? status.length() : stop;
            String licensesStr = status.substring(0, stop);

            ret = parseXCLM1Status(licensesStr);
        }
        
        return filterByProductName(ret, productName);
    }

    // Parses XCLM1 status output line by line into licenses
    private static List<License> parseXCLM1Status(String stdout) {
        // Splits on CRLF, CR or LF; lines the regex does not match yield null and are skipped.
        String[] lines = stdout.split("\\r\\n|\\r|\\n");

        List<License> ret = new ArrayList<>();
        for(String line : lines) {
            License l = parseLicense(line);
            if (null != l) {
                ret.add(l);
            }
        }

        return ret;
    }
    
    /**
     * Group 1 is the license token after Product:, which must contain a hyphen with non-space text
     * after it; group 3 is the optional count digits.
     */
    private static final Pattern PAT_LICENSE_INFO_EXTRACT = Pattern.compile("Product:([^\\r\\n\\t -]+-\\S+) [^\\r\\n]*( Count:(\\d+) )?");

    private static License parseLicense(String line) {
        Matcher m = LicenseInfoRetriever.PAT_LICENSE_INFO_EXTRACT.matcher(line);
        if (!m.find()) {
            return null;
        }

        String countStr = m.group(3);
        // When group 3 captured nothing, the count defaults to 1.
        countStr = (null == countStr) ? "1" : countStr;
        int count = Integer.parseInt(countStr);

        String licStr = m.group(1);

        // format: <2-char prefix><product>[n]-<level>, a trailing 'n' on the product marks a network license
        int ndx = licStr.indexOf("-");
        // Rejects tokens where the hyphen leaves no product character after the two-character
        // prefix, or nothing after the hyphen for the level.
        if ((ndx <= 2) || (ndx >= (licStr.length()-1))) {
            MPLABLogger.mplog.log(Level.WARNING, "LicenseUtil::parseLicense - unexpected license string format: {0}", licStr);
            return null;
        }
        
        LicenseSource lSrc = LicenseSource.ACT_KEY;
        String lProd = licStr.substring(2, ndx);
        // For example, with token abxcn-lvl the hyphen is at index 5 and the product
        // substring(2,5) is xcn; the trailing n is dropped to give xc with NETWORK source, and lvl
        // goes to LicenseLevel.fromString.
        if (lProd.endsWith("n")) {
            lProd = lProd.substring(0, lProd.length()-1);
            lSrc = LicenseSource.NETWORK;
        }
        
        String lvlStr = licStr.substring(ndx+1);
        LicenseLevel lLvl = LicenseLevel.fromString(lvlStr);
        
        return new License(lLvl, lSrc, lProd, count);
    }

    private static List<License> filterByProductName(List<License> lst, String productName) throws Exception {
        List<License> ret = new ArrayList<>();
        for(License l : lst) {
            // Case-insensitive exact match on the parsed product; a null productName throws here.
            if (productName.equalsIgnoreCase(l.getProduct())) {
                ret.add(l);
            }
        }
        
        return ret;
    }
}
