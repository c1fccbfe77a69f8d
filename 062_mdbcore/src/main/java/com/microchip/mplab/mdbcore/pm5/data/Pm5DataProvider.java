/*
 * Supplies data for the PM5 tool. Construction resolves a pm5 tool pack release for the device and
 * points an inner provider at the pack's environment and firmware folders. Init then reads the
 * pack's device-packages.json, prints the sockets listed for the device and stores their package
 * type ids. SetToolProperties records the environment directory, programmer-to-go folder, SQTP
 * file, programming speed and active-image flag. The Pm5EnvData methods forward to the inner
 * provider, which reads those outer fields each time it builds environment details, so the details
 * follow the latest settings.
 */
package com.microchip.mplab.mdbcore.pm5.data;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.toolpacksupport.ToolPackReleaseFinderImpl;
import com.microchip.mplab.libs.toolpacksupport.factory.ToolPackManager;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPack;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackReleaseFinder;
import com.microchip.mplab.mdbcore.RI4Tool.RI4Data;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.opt.ProgramSpeedSelections;
import com.microchip.mplab.mdbcore.RI4Tool.toolxml.ToolXMLParser;
import com.microchip.mplab.mdbcore.RI4Tool.toolxml.XmlInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIUsefulFunctions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.pm5.Pm5ToolBase;
import com.microchip.mplab.mdbcore.pm5.controller.Pm5ControllerExceptionHandler;
import com.microchip.mplab.mdbcore.pm5.environments.DefaultEnvironmentHandlerProvider;
import com.microchip.mplab.mdbcore.pm5.environments.DevicePackages;
import com.microchip.mplab.mdbcore.pm5.environments.DeviceSocketPackageInfo;
import com.microchip.mplab.mdbcore.pm5.environments.Pm5EnvironmentDetails;
import com.microchip.mplab.mdbcore.pm5.environments.Pm5EnvironmentException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.openide.util.Exceptions;

public class Pm5DataProvider extends RI4Data implements Pm5EnvData {

    /**
     * True when the settings ask to reuse an environment directory that already exists rather than
     * create one.
     */
    protected boolean loadExistingEnvironment = false;
    protected String envrionmentDirectoryPath = "";
    protected Pm5EnvData pm5EnvDataProvider;
    /**
     * Left null when SQTP is disabled or the default SQTP option is chosen; otherwise a path using
     * forward slashes.
     */
    protected String pm5EnvSqtpPath = "";
    protected Pm5ControllerDataProvider controllerDataProvider;
    protected Pm5ToolBase.toolType tType;
    /**
     * Copy of the last non-null settings passed to SetToolProperties.
     */
    protected Properties toolProps = new Properties();
    private final String deviceSocketInfoFileName = "device-packages.json";
    protected boolean programActiveImage = false;

    public Pm5DataProvider(RIMessagesInterface msgs, Assembly _currentAssembly) throws RIExceptions {
        super(msgs, _currentAssembly);

        // The release has to be found before the inner provider is built, because that provider
        // takes its folder paths from it and Init later reads device-packages.json from the
        // environment folder.
        this.toolPackRelease = getToolpackRelease(_currentAssembly, DevName);

        if (this.toolPackRelease == null) {
            throw new RIExceptions(Msgs.GetString("CANT_FIND_TOOLPACK"), RIExceptions.Type.MAJOR);
        }
        pm5EnvDataProvider = new Pm5EnvDataProvider();
        ((Pm5EnvDataProvider) pm5EnvDataProvider).setToolPackRelease(this.toolPackRelease);

        this.ToolXMLFile = "pm5pa.pm5pa";
        supportsPTG = true;
        this.RI4ExHandler = new Pm5ControllerExceptionHandler(this);
        this.HoldMCLRInReset = true;
    }

    @Override
    public void Init(RI4FamilyInterface RFamily, int vid, int pid) throws RIExceptions {
        super.Init(RFamily, vid, pid);
        getEnvironmentData();
    }

    /**
     * Picks the release pinned by toolpack.updateoptions.packversion when the update option names
     * a specific tool pack; otherwise it picks the latest release for the device. Any exception is
     * swallowed and gives null, which the constructor turns into a MAJOR error.
     */
    public static ToolPackRelease getToolpackRelease(Assembly _currentAssembly, String DevName) {
        ToolPackRelease tpRelease = null;
        try {
            ToolPackReleaseFinder toolPackReleaseFinder = new ToolPackReleaseFinderImpl();
            final ToolPack toolPack = ToolPackManager.createMicrochipToolPack("pm5");
            String updateOptions = _currentAssembly.GetToolProperties().getProperty("toolpack.updateoptions", "");
            if (updateOptions.equals("toolpack.updateoptions.specifictoolpack")) {
                String tpVersion = _currentAssembly.GetToolProperties().getProperty("toolpack.updateoptions.packversion", "");
                tpRelease = toolPackReleaseFinder.getToolPackRelease(toolPack, tpVersion, DevName);
            } else {
                tpRelease = toolPackReleaseFinder.getLatestToolPackRelease(toolPack, DevName);
            }
            
        } catch (Exception ex) {
        }
        return tpRelease;

    }

    /**
     * Only entries whose device_name equals DevName and that list at least one package are used.
     * Each package's socket, silicon pack type and clamp are printed, and its package_type_id goes
     * to the inner provider. A missing or unreadable file, or any other failure here, becomes one
     * MAJOR exception naming the file.
     */
    protected void getEnvironmentData() throws RIExceptions {
        try {
            File deviceSocketPackages = new File(((Pm5EnvDataProvider) pm5EnvDataProvider).tpEnvFolderPath + "/" + deviceSocketInfoFileName);
            ObjectMapper objectMapper = new ObjectMapper();
            DevicePackages dp = objectMapper.readValue(deviceSocketPackages, DevicePackages.class);
            DeviceSocketPackageInfo edsis[] = dp.data;
            List<Integer> packages = new ArrayList<>();

            if (edsis.length > 0) {
                for (int i = 0; i < edsis.length; i++) {
                    if (edsis[i].device_name.equals(this.DevName)) {
                        if (edsis[i].packages.length > 0) {
                            Msgs.OutputMessage("Socket Available for " + edsis[i].device_name + ":\n", false);
                            Msgs.OutputMessage("Socket Name\tSilicon Pack Type\tClamp Name", false);
                            for (int x = 0; x < edsis[i].packages.length; x++) {
                                packages.add(edsis[i].packages[x].package_type_id);
                                Msgs.OutputMessage(edsis[i].packages[x].socket_name + "\t" + edsis[i].packages[x].silicon_pack_type + "  \t\t\t" + edsis[i].packages[x].clamp_name, false);
                            }
                            ((Pm5EnvDataProvider) pm5EnvDataProvider).setSocketTypes(packages);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            throw new RIExceptions(String.format(Msgs.GetString("COULD_NOT_FIND_DEVICE_SOCKET_FILE"), deviceSocketInfoFileName), RIExceptions.Type.MAJOR);
        }
    }

    @Override
    protected ToolXMLParser GetToolXMLData() throws RIExceptions {

        // The tool type is assigned before the base call, so that call runs with the field already
        // set.
        xmlToolType = XmlInfo.ToolType.pm5pa;
        ToolXMLParser tXml = super.GetToolXMLData();
        ControllerBaseClass = tXml.getControllerBaseClass();
        supportsPTG = true;
        return tXml;
    }

    protected void GetEmuData(InputStream inStr) throws RIExceptions {
        //Leave Empty
    }

    @Override
    public void SetToolProperties(Properties Settings) {
        super.SetToolProperties(Settings);

        if (Settings != null) {
            // Loading an existing environment takes its directory as given. The programmer-to-go
            // folder is named after the directory's last segment, so "/envs/lineA" gives
            // "/envs/lineA/lineA_ptg".
            if (Settings.getProperty("environment.load.env", "false").equals("true")) {
                this.loadExistingEnvironment = true;
                envrionmentDirectoryPath = Settings.getProperty("environment.load.location", "");
                Path filePath = Paths.get(envrionmentDirectoryPath);
                Path envName = filePath.getFileName();
                this.programmerToGoPath = this.envrionmentDirectoryPath + "/" + envName + "_ptg";
            } else {
                this.loadExistingEnvironment = false;
                envrionmentDirectoryPath = Settings.getProperty("environment.location", "");
                String envName = Settings.getProperty("environmentname", "");
                // A new environment lives in a subfolder named after the environment. Location
                // "/envs" and name "lineA" give "/envs/lineA" and "/envs/lineA/lineA_ptg". With an
                // empty location the directory stays empty and the programmer-to-go path is not
                // changed.
                if (!envrionmentDirectoryPath.isEmpty()) {
                    envrionmentDirectoryPath = envrionmentDirectoryPath + "/" + envName;
                    programmerToGoPath = this.envrionmentDirectoryPath + "/" + envName + "_ptg";
                }
                boolean enableSqtp = RIUsefulFunctions.GetBoolPropertyVal(Settings, "environment.sqtp.enable", false);
                pm5EnvSqtpPath = Settings.getProperty("environment.sqtp.file", "");
                if ((enableSqtp == false) || (pm5EnvSqtpPath.equals(Msgs.GetString("DEFAULT_SQTP_OPTION")))) {
                    pm5EnvSqtpPath = null;
                } else {
                    pm5EnvSqtpPath = pm5EnvSqtpPath.replace("\\", "/");
                }

            }
            // Falls back to "3.00 MHz" when no programming speed is set.
            this.PgmSpeed = ProgramSpeedSelections.decipherProgramSpeedSetting(Settings.getProperty("programoptions.pgmspeed", "3.00 MHz"));
            // Reset on each call, so a settings object without the key turns the flag off.
            programActiveImage = false;
            if(Settings.getProperty("programoptions.program.active.image", "false").equals("true"))
            {
                programActiveImage = true;
            }
            // Properties.clone gives a separate table, so later changes to the caller's object do
            // not alter the stored copy.
            toolProps = (Properties) Settings.clone();
        }
    }

    protected Pm5EnvData getPm5DataExProvider() {
        return new Pm5EnvDataProvider();
    }

    /**
     * The methods from here to getPm5FirmwareFilesFolder forward to the inner provider created in
     * the constructor.
     */
    @Override
    public Pm5EnvironmentDetails getPM5EnvironmentDetails() {
        return pm5EnvDataProvider.getPM5EnvironmentDetails();
    }

    @Override
    public void handlePm5EnvironmentException(Pm5EnvironmentException ex) throws RIExceptions {
        pm5EnvDataProvider.handlePm5EnvironmentException(ex);
    }

    @Override
    public List<Integer> getSocketPkgTypes() {
        return pm5EnvDataProvider.getSocketPkgTypes();
    }

    @Override
    public String getToolPackEnvFolderPath() {
        return pm5EnvDataProvider.getToolPackEnvFolderPath();
    }

    @Override
    public String getPm5FirmwareFilesFolder() {
        return pm5EnvDataProvider.getPm5FirmwareFilesFolder();
    }

    public Properties getToolProps() {
        return toolProps;
    }

    public boolean loadExistingEnvironment() {
        return loadExistingEnvironment;
    }

    public boolean getProgramActiveImage()
    {
        return programActiveImage;
    }
    /**
     * Inner class, so it reads the outer device name, environment path, load flag and SQTP path
     * directly.
     */
    class Pm5EnvDataProvider implements Pm5EnvData {

        private Pm5EnvironmentDetails envData;
        private List<Integer> socketPkgTypes = new ArrayList<>();
        private String tpEnvFolderPath = "";
        private String pm5FwFilesPath = "";

        public Pm5EnvDataProvider() {
            this.envData = createPm5EnvironmentData();
        }

        @Override
        public Pm5EnvironmentDetails getPM5EnvironmentDetails() {
            // Builds fresh details on each call instead of reusing a stored copy, so changes made
            // through SetToolProperties after construction are included.
            return createPm5EnvironmentData();
        }

        @Override
        public void handlePm5EnvironmentException(Pm5EnvironmentException ex) throws RIExceptions {
            Exception inner = ex.getInnerException();
            // A null inner exception is ignored. Controller exceptions go to the outer exception
            // handler, RIExceptions are rethrown unchanged, and anything else is replaced by a
            // MAJOR RIExceptions with an empty message.
            if (inner != null) {
                if (!(inner instanceof RI4ControllerException)) {
                    if (inner instanceof RIExceptions) {
                        throw (RIExceptions) inner;
                    } else {
                        throw new RIExceptions("", RIExceptions.Type.MAJOR);
                    }
                } else {
                    Pm5DataProvider.this.RI4ExHandler.HandleControllerException((RI4ControllerException) inner);
                }
            }
        }

        @Override
        public List<Integer> getSocketPkgTypes() {
            return socketPkgTypes;
        }

        @Override
        public String getToolPackEnvFolderPath() {
            return tpEnvFolderPath;
        }

        @Override
        public String getPm5FirmwareFilesFolder() {
            return pm5FwFilesPath;
        }

        protected void setToolPackRelease(ToolPackRelease tpRelease) {
            // The environment folder is the folder holding package-types.json. If the pack has no
            // such file, the path stays empty.
            List<Path> envPath = tpRelease.getFilesThatMatch("package-types.json");
            if (!envPath.isEmpty()) {
                this.tpEnvFolderPath = envPath.get(0).getParent().toString();
            }
            List<Path> fwPath = tpRelease.getFilesThatMatch("PM5-main.swu");
            if (!fwPath.isEmpty()) {
                // The firmware folder is three levels above PM5-main.swu: for a/b/c/d/PM5-main.swu
                // the result is a/b.
                this.pm5FwFilesPath = fwPath.get(0).getParent().getParent().getParent().toString();
            }

        }

        protected void setSocketTypes(List<Integer> sTypes) {
            // Appends to the ids already held rather than replacing them.
            this.socketPkgTypes.addAll(sTypes);
        }

        private Pm5EnvironmentDetails createPm5EnvironmentData() {
            Pm5EnvironmentDetails envData = new Pm5EnvironmentDetails();
            envData.setDeviceName(DevName);
            envData.setEnvLocation(envrionmentDirectoryPath);
            Path path = Paths.get(envrionmentDirectoryPath);
            // Uses the same "<dir>/<last segment>_ptg" naming as SetToolProperties.
            String ptgDir = envrionmentDirectoryPath + "/" + path.getFileName().toString() + "_ptg";
            envData.setPtgName(ptgDir);
            // For a loaded environment the SQTP path is looked up inside its directory. If that
            // lookup throws IOException, the trace is printed and no SQTP path is set.
            if (loadExistingEnvironment) {
                DefaultEnvironmentHandlerProvider envHandler = new DefaultEnvironmentHandlerProvider();
                try {
                    envData.setSqtpFilePath(envHandler.getSqtpPath(envrionmentDirectoryPath));
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            } else {
                envData.setSqtpFilePath(pm5EnvSqtpPath);
            }

            return envData;
        }
    }

}
