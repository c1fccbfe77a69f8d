/*
 * Gathers controller settings once, at construction, from a toolpack release, an assembly's device
 * name and tool properties, and environment data. The constructor reads the device name first,
 * because initDefines builds the template path from it. initDefines finds and parses defines.py
 * into a map and derives the toolpack and template paths. findOS sets the host OS, and
 * setToolProperties reads logging, programmer-to-go and active-image options. Construction fails
 * with FileNotFoundException when no matching defines.py exists, or with RIExceptions when the OS
 * is not recognised. Getters return stored values, and the defines map and settings array are
 * copied before they are handed out.
 */
package com.microchip.mplab.mdbcore.pm5.data;

import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.opt.ProgramSpeedSelections;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.pm5.Pm5ToolBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.stream.Collectors;

public class Pm5ControllerDataProvider implements Pm5ControllerData {
    Pm5ToolBase.toolType tType;
    ToolPackRelease tpRelease;
    private Map<String, String> defines;
    private String toolPackPath = "";
    private OS theOS = null;
    private String logPath = "";
    private boolean enableLogging = false;
    private String logLevel = "info";
    private final String device;
    private String templateFilePath;
    private Pm5EnvData eData;
    private boolean isSpecificToolpack = false;
    private String[] ptgSettings = {};
    private boolean pgmActiveImage = false;
    private InetSocketAddress socketAddress;
    
    public Pm5ControllerDataProvider(Pm5ToolBase.toolType type, ToolPackRelease release, Assembly asmbly, Pm5EnvData envData) throws FileNotFoundException, RIExceptions {
        tType = type;
        tpRelease = release;
        // Set before initDefines runs, since the template path there embeds the device name twice.
        device = asmbly.GetDeviceName();
        // A missing property defaults to an empty string, so only that exact value marks the
        // toolpack as specific.
        if(asmbly.GetToolProperties().getProperty("toolpack.updateoptions", "").equals("toolpack.updateoptions.specifictoolpack")){
            isSpecificToolpack = true;
        }
        initDefines();
        findOS();
        setToolProperties(asmbly.GetToolProperties());
        eData = envData;
    }

    @Override
    public Pm5ToolBase.toolType getToolType() {
        return tType;
    }

    @Override
    public Map<String, String> getDefinesMap() {
        // Callers get their own map, so their edits never change the parsed defines.
        Map<String, String> copy = new HashMap();
        copy.putAll(defines);
        return copy;
    }

    @Override
    public String getPacksPath(boolean includeTool) {
        if( !includeTool) {
            // For toolPackPath /x/tool this returns /x, the directory holding the tool's pack.
            return Paths.get(toolPackPath).getParent().toString();
        }
        return this.toolPackPath;
    }

    @Override
    public OS getOS() {
        return theOS;
    }

    @Override
    public String getLogPath() {
        return logPath;
    }

    @Override
    public boolean getIsLoggingEnabled() {
        return enableLogging;
    }

    @Override
    public String getLogLevel() {
        return logLevel;
    }

    @Override
    public String getDevice() {
        return device;
    }

    @Override
    public String getTemplateFilePath() {
        return templateFilePath;
    }

    @Override
    public Pm5EnvData getEnvData() {
        return eData;
    }

    @Override
    public String[] getPtgSettings() {
        // A clone keeps callers from altering the stored settings.
        return ptgSettings.clone();
    }

    @Override
    public boolean getProgramActiveImage() {
        return pgmActiveImage;
    }

    @Override
    public boolean getIsInDualParitionMode() {
        boolean dualMode = false;
        // Only env data implementing RI4DataInterface can report dual mode; any other type, or
        // null, gives false.
        if (eData instanceof RI4DataInterface) {
            dualMode = ((RI4DataInterface)eData).IsInDualPanelMode();
        }
        return dualMode;
    }

    @Override
    public InetSocketAddress getSocketAddress() {
        return socketAddress;
    }

    public void setSocketAddress(InetSocketAddress sAddr) {
        socketAddress = sAddr;
    }

    private void setToolProperties(Properties props){
        if(props != null) {
            logPath = props.getProperty("pm5pa.logging.location", "");
            enableLogging = false;
            // Only the exact lowercase text true enables logging; True or TRUE leave it disabled.
            if("true".equals(props.getProperty("pm5pa.logging.enable", "false"))){
                enableLogging = true;
            }
            logLevel = props.getProperty("pm5pa.logging.level", "info");
            compilePtgSettings(props);
            pgmActiveImage = false;
            if("true".equals(props.getProperty("programoptions.program.active.image", "false"))){
                pgmActiveImage = true;
            }
        }
    }

    private void compilePtgSettings(Properties props) {
        ArrayList<String> settings = new ArrayList();
        // A missing speed property is read as 3.00 MHz before being turned into a level.
        int speedLevel = ProgramSpeedSelections.decipherProgramSpeedSetting( props.getProperty("programoptions.pgmspeed", "3.00 MHz") );
        settings.add("tool.speedLevel = " + speedLevel);
        String isToolPower = props.getProperty("poweroptions.powerenable", "False");
        // Only lowercase true becomes True; anything else, e.g. TRUE or yes, becomes False.
        if(isToolPower.equals("true")) {
            isToolPower = "True";
        } else {
            isToolPower = "False";
        }
        settings.add("power.isToolPower = " + isToolPower);
        // The result always holds two lines, e.g. tool.speedLevel = 3 and power.isToolPower =
        // False, where 3 is whatever level decipherProgramSpeedSetting returned.
        ptgSettings = settings.toArray( new String[settings.size()]);
    }

    private void findOS() throws RIExceptions {
       // Checks run in order win, mac, then nix, nux or aix, so a name matching several gets the
       // first one.
       String osName = System.getProperty("os.name").toLowerCase();
       if( osName.contains("win") ) {
           theOS = OS.win;
       } else if ( osName.contains("mac") ) {
           theOS = OS.mac;
       } else if ( osName.contains("nix") || osName.contains("nux") || osName.contains("aix") ) {
           theOS = OS.linux;
       } else {
           // Any other OS aborts construction with a MAJOR exception and an empty message.
           throw new RIExceptions("", RIExceptions.Type.MAJOR);
       }
    }
    
    private void initDefines() throws FileNotFoundException{
        List<Path> files;
        if(tType.equals(Pm5ToolBase.toolType.pa)){
            // Tool type pa keeps only defines.py paths containing pm5pa, and every other type
            // keeps only those without it.
            files = tpRelease.getFilesThatMatch("defines.py").stream().filter(f -> f.toString().contains("pm5pa")).collect(Collectors.toList());
            
        }else{
            files = tpRelease.getFilesThatMatch("defines.py").stream().filter(f -> !f.toString().contains("pm5pa")).collect(Collectors.toList());
        }
        
        if(!files.isEmpty()){
           defines = new HashMap();
           // Only the first match is used, and its grandparent becomes the toolpack path:
           // /x/tool/sub/defines.py gives /x/tool.
           toolPackPath = files.get(0).getParent().getParent().toString();
           // With toolPackPath /x/tool and device D this gives /x/templates/ptg_templates/D/D_ptg,
           // always joined with forward slashes.
           templateFilePath = Paths.get(toolPackPath).getParent().toString() + "/templates/ptg_templates/" + device + "/" + device + "_ptg";
           String definesPath = files.get(0).toString();
           File f = new File(definesPath);
           Scanner s = new Scanner(f);
           String line = "";
           while(s.hasNextLine()){
               try{
                    line = s.nextLine();
                    // Only lines whose first character is # are skipped; an indented comment still
                    // goes through the parsing below.
                    if(!line.startsWith("#")){
                        // Spaces and quotes are removed anywhere in the line, values included, so
                        // NAME = "a b" is stored as NAME to ab.
                        line = line.replace(" ", "");
                        line = line.replace("\"", "");
                        line = line.replace("'", "");
                        line = line.replace("\r", "");
                        line = line.replace("\n", "");
                        // Only the first two pieces are kept, so a=b=c stores a to b. A line
                        // without = throws on pieces[1] and is skipped by the catch. A repeated
                        // key overwrites the earlier value.
                        String pieces[] = line.split("=");
                        defines.put(pieces[0], pieces[1]);
                    }
                } catch (Exception e) {
                    // lines that are not key=value pairs are skipped
                }
            }
           s.close();
        } else {
            // Throwing here aborts construction, so no instance exists without a defines map.
            throw new FileNotFoundException();
        }
    }

    @Override
    public String getToolpackVersion() {
        // Read from the release on each call instead of being stored at construction.
        return tpRelease.getVersion();
    }

    @Override
    public boolean isSpecificToolPack() {
        return isSpecificToolpack;
    }
    
}
