package com.microchip.mplab.nbide.toolchainCommon.icon.license;

import static com.microchip.mplab.logger.MPLABLogger.mplog;

import com.microchip.mplab.nbide.embedded.spi.ILicensingInfoProvider;
import com.microchip.mplab.nbide.embedded.spi.License;
import com.microchip.mplab.nbide.embedded.spi.LicenseLevel;
import com.microchip.mplab.nbide.embedded.spi.ToolchainConfigType;
import com.microchip.mplab.nbide.toolchainCommon.ProcessUtil;
import com.microchip.mplab.nbide.toolchainCommon.Triple;

import java.io.File;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.openide.util.Utilities;

/**
 * Utility methods to interface with ICON functionality (XCLM utility)
 */
public class LicenseUtil {

    /**
     * Null when the "netbeans.home" property is unset, which makes the IDE path below start with
     * the text "null".
     */
    private static final String MPLAB_PATH = System.getProperty("netbeans.home");
    /**
     * Location of the xclm associated with the IDE
     */
    private static final String IDE_XCLM_PATH = MPLAB_PATH + File.separator + ".." + File.separator + "bin" + File.separator + "xclm";
    private static final String XCLM_PATH_WIN_1;
    private static final String XCLM_PATH_WIN_2;
    private static final String XCLM_PATH_MAC = "/Applications/microchip/xclm/bin/xclm";
    private static final String XCLM_PATH_LIN = "/opt/microchip/xclm/bin/xclm";

    static {
        // Windows builds ship the executable with an ".exe" suffix, so the existence check has to
        // add it there; the stored path itself never carries the suffix.
        File f = new File(IDE_XCLM_PATH + (Utilities.isWindows() ? ".exe" : ""));

        // A missing IDE XCLM is only logged; callers still receive the path and fail later when
        // they try to run it.
        if (!f.exists()) {
            mplog.log(Level.WARNING, "LicenseUtil - Cannot find the XCLM associated with the IDE: {0}", IDE_XCLM_PATH);
        }

        String progFiles_path = System.getenv("ProgramFiles");
        // Falls back to a fixed Program Files location when the environment variable is absent, as
        // on non-Windows systems.
        progFiles_path = (null == progFiles_path) ? "C:/Program Files" : progFiles_path;

        XCLM_PATH_WIN_1 = progFiles_path + "/Microchip/xclm/bin/xclm.exe";
        // Appending " (x86)" to the Program Files path gives the 32-bit install location, for
        // example "C:/Program Files (x86)/Microchip/xclm/bin/xclm.exe".
        XCLM_PATH_WIN_2 = progFiles_path + " (x86)/Microchip/xclm/bin/xclm.exe";
    }

    /**
     * @return the path to the XCLM utility associated with the IDE
     */
    public static String getIDE_XCLMpath() {
        return IDE_XCLM_PATH;
    }

    /**
     * Changes the XCLM configuration (it will remove or add the "netfile"
     * value) of the compiler specified by the toolchain path provided. <br/>
     * The newType can be either "Node" or "Network"
     */
    public static void setToolchainConfigType(String pathToBin, ToolchainConfigType newType, String address, Integer port) throws Exception {
        if (null == newType) {
            throw new IllegalArgumentException("newType cannot be null!");
        }

        // Runs before the etc check, and may return null when no XCLM exists; a null entry in the
        // command array then makes the process call fail, and that failure is only logged.
        final String compilerXclmPath = getXCLM(pathToBin);

        final File etcDir = new File(pathToBin + File.separator + ".." + File.separator + "etc");
        // Without the compiler's etc directory there is no configuration to change, so the method
        // returns quietly instead of throwing.
        if (!etcDir.exists()) {
            mplog.log(Level.WARNING, "LicenseUtil::setToolchainConfigType - Cannot find xclm configuration file for compiler: {0}", pathToBin);
            return;
        }

        String[] cmd = null;

        switch (newType) {
            case NETWORK:
                // Network mode needs both the address and the port; node mode ignores them.
                if (null == address || null == port) {
                    throw new IllegalArgumentException("address and port cannot be null!");
                }
                cmd = new String[]{compilerXclmPath, "-netfile", address, port.toString()};
                break;
            case NODE:
                cmd = new String[]{compilerXclmPath, "-removenet"};
                break;
            default:
                throw new IllegalArgumentException("Can only set the configuration to Node or Network. Illegal mode received!");
        }

        Triple<Integer, String, String> response = null;

        // Execution errors are swallowed here so that the single failure check below covers both
        // an exception and a non-zero exit code.
        try {
            response = ProcessUtil.simpleExecute(cmd, null);
        } catch (Exception ex) {
            mplog.log(Level.SEVERE, "", ex);
        }

        if (null == response || response.e1 != 0) {
            mplog.log(Level.SEVERE, "LicenseUtil::setToolchainConfigType - Command to remove network configuration failed for compiler at {0}.", pathToBin);
            // Logs the exit code; when there is no response it logs null.
            mplog.log(Level.SEVERE, "Erros message was: {0}", null == response ? null : response.e1);
        }
    }

    /**
     * Gets the XCLM configuration ("Node" or "Network")
     */
    public static ToolchainConfigType getXCLMConfigurationModeForCompiler(String pathToBin) {
        // Unlike getToolchainConfigType, this queries the compiler's own XCLM and passes no "-p"
        // etc path.
        final String compilerXclmPath = getXCLM(pathToBin);

        final File etcDir = new File(pathToBin + File.separator + ".." + File.separator + "etc");
        if (!etcDir.exists()) {
            mplog.log(Level.WARNING, "LicenseUtil::getToolchainConfigType - Cannot determine license configuration type for compiler: {0}", pathToBin);
            return ToolchainConfigType.UNKNOWN;
        }

        String[] cmd = {compilerXclmPath, "-licenseinfo"};

        Triple<Integer, String, String> pres = null;

        try {
            pres = ProcessUtil.simpleExecute(cmd, null);
        } catch (Exception ex) {
            mplog.log(Level.SEVERE, "", ex);
        }

        if (null == pres || pres.e1 != 0) {
            mplog.log(Level.SEVERE, "LicenseUtil::getToolchainConfigType - Could not determine the toolchain configuration type: {0}", pathToBin);
        }

        // A non-zero exit code is logged but not rejected, so stdout is still parsed here; only a
        // missing response gives UNKNOWN.
        return null == pres ? ToolchainConfigType.UNKNOWN : ToolchainConfigType.fromString(pres.e2.trim());
    }

    /**
     * Returns the XCLM configuration type associated with the toolchain.
     */
    public static ToolchainConfigType getToolchainConfigType(String pathToBin) {
        final String ideXCLMpath = getIDE_XCLMpath();

        final File etcDir = new File(pathToBin + File.separator + ".." + File.separator + "etc");
        if (!etcDir.exists()) {
            mplog.log(Level.WARNING, "LicenseUtil::getToolchainConfigType - Cannot determine license configuration type for compiler: {0}", pathToBin);
            return ToolchainConfigType.UNKNOWN;
        }

        // Uses the IDE's XCLM and points it at the compiler's etc directory with "-p", so it works
        // even when the toolchain has no XCLM of its own.
        String[] cmd = {ideXCLMpath, "-licenseinfo", "-p", etcDir.getAbsolutePath()};

        Triple<Integer, String, String> pres = null;

        try {
            pres = ProcessUtil.simpleExecute(cmd, null);
        } catch (Exception ex) {
            mplog.log(Level.SEVERE, "", ex);
        }

        if (null == pres || pres.e1 != 0) {
            mplog.log(Level.SEVERE, "LicenseUtil::getToolchainConfigType - Could not determine the toolchain configuration type: {0}", pathToBin);
        }

        // Same rule as the compiler-local query: a failing exit code is logged, yet its output is
        // still passed to fromString.
        return null == pres ? ToolchainConfigType.UNKNOWN : ToolchainConfigType.fromString(pres.e2.trim());
    }

    /**
     * Tries to renew an expired subscription license
     */
    public static ILicensingInfoProvider.LicenseRenewalResponse attemptSubscriptionLicenseRenewal(String pathToBin, String productName) throws Exception {
        // pathToBin is executed directly as the program, not a directory, and the response is not
        // null-checked.
        Triple<Integer, String, String> statusRes = ProcessUtil.simpleExecute(new String[]{pathToBin, "-liccheck", productName}, null);
        return new ILicensingInfoProvider.LicenseRenewalResponse(statusRes.e1 == 0, statusRes.e2, statusRes.e3);
    }

    /**
     * Returns the path of the first existing XCLM that is found inside the
     * toolchain. The order is: <ol> <li>In the bin folder with the ".exe"
     * extension</li> <li>In the bin folder of the toolchain without the ".exe"
     * extension</li> </ol>
     *
     * If no XCLM utility can be found inside the toolchain path then the path
     * of a standalone XCLM installation is returned, or null if none exists
     *
     * @param pathToBin The path to the compiler
     */
    public static String getXCLM(String pathToBin) {
        String res, xclmPath1, xclmPath2;

        xclmPath1 = pathToBin + File.separator + "xclm";
        xclmPath2 = pathToBin + File.separator + "xclm.exe";

        String[] files;
        if (Utilities.isWindows()) {
            // Toolchain-local copies come first. On Windows the x86 Program Files install is tried
            // before the native one.
            files = new String[]{xclmPath2, xclmPath1, XCLM_PATH_WIN_2, XCLM_PATH_WIN_1};
        } else {
            files = new String[]{xclmPath2, xclmPath1, Utilities.isMac() ? XCLM_PATH_MAC : XCLM_PATH_LIN};
        }

        // Relative paths are rejected, so a relative pathToBin never matches and the search falls
        // through to the standalone install, or to null.
        res = firstExistingFile(files);

        return res;
    }

    /**
     * Gets the XCLM's server status by executing the "xclm -status" command
     */
    public static String getXCLMStatus(String pathToBin) throws Exception {
        final String xclmPath = getXCLM(pathToBin);

        Triple<Integer, String, String> statusRes = ProcessUtil.simpleExecute(new String[]{xclmPath, "-status"}, null);

        // Any non-zero exit code gives an empty string instead of an exception; only a failure to
        // execute throws.
        if (statusRes.e1 == 0) {
            return statusRes.e2;
        }

        mplog.log(Level.SEVERE, "LicenseUtil::getLicenses - Could not determine the licensing status for compiler: {0}", pathToBin);
        return "";
    }

    /**
     * Executes the "licinfo" command of the XCLM utility. The "pathToBin" is
     * the base path of the compiler.
     */
    public static String getXCLMLicInfo(String pathToBin, String compilerID) throws Exception {
        final String xclmPath = getXCLM(pathToBin);

        Triple<Integer, String, String> licInfoResponse = ProcessUtil.simpleExecute(new String[]{xclmPath, "-licinfo", compilerID}, null);

        if (null == licInfoResponse || licInfoResponse.e1 != 0) {
            mplog.log(Level.SEVERE, "LicenseUtil::getToolchainConfigType - Could not determine the toolchain configuration type: {0}", pathToBin);
            return "";
        }

        return licInfoResponse.e2;
    }

    /**
     * Converts a List of licenses to a Map containing the type of licenses (so
     * in this case, the "level") as keys and the number of licenses for each
     * key as values.
     */
    public static Map<LicenseLevel, Integer> toLevelMap(List<License> licenses) {
        EnumMap<LicenseLevel, Integer> map = new EnumMap<>(LicenseLevel.class);

        for (License l : licenses) {
            Integer count = map.get(l.getLevel());
            // Counts for the same level are added together; for example, two BASIC entries with
            // counts 1 and 3 map to 4.
            count = null == count ? l.getCount() : count + l.getCount();
            map.put(l.getLevel(), count);
        }

        return map;
    }

    /**
     * Given an array of file names returns the first one that exists, is a
     * file and is absolute, or null if none does.
     */
    private static String firstExistingFile(String[] files) {
        for (String c : files) {
            File f = new File(c);
            if (f.exists() && f.isFile() && f.isAbsolute()) {
                return c;
            }
        }

        return null;
    }

}
