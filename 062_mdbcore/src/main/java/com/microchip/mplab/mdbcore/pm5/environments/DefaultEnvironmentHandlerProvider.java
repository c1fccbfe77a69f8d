/*
 * Builds a PM5 environment on disk and reads it back. createEnvironment stores its data in envData
 * and deviceName, makes the environment folder, writes pm5Data.json, makes the PTG folder and
 * copies the SQTP file in. insertEnvironmentCRC later replaces the id with a hash of the
 * environment folder and writes the same JSON into both folders. sendEnvironment reads the
 * top-level files of both folders into memory and hands them to the tool. The getters re-read
 * pm5Data.json from the folder they are given and never use the stored fields.
 */
package com.microchip.mplab.mdbcore.pm5.environments;

import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FileTransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.Pm5EnvironmentInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Pm5Environment;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.pm5.Pm5Messages;
import com.microchip.mplab.mdbcore.pm5.data.Pm5EnvData;
import com.microchip.mplab.mdbcore.pm5.service.utils.FolderSHA256;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openide.util.Exceptions;

public class DefaultEnvironmentHandlerProvider implements EnvironmentHandler{
    public static final String pm5JsonFileName = "pm5Data.json";
    public static final String pm5EnvChecksumFile = "checksum";
    /**
     * Written into the JSON rounded to one decimal, so 1.0 becomes "1.0", which getVersion parses
     * back.
     */
    public static final double envVersion = 1.0;
    
    /**
     * Source-path text meaning no SQTP file was picked; copySqtpFile skips the copy when the path
     * equals it.
     */
    protected String sqtpDefaultOption = "";
    
    protected String deviceName;
    /**
     * Set by createEnvironment and read by createPm5JsonData and getSocketInfoData(null), so those
     * need createEnvironment to have run first on this instance.
     */
    protected Pm5EnvData envData;

    public DefaultEnvironmentHandlerProvider() {
        sqtpDefaultOption = Pm5Messages.getStringDirectly("DEFAULT_SQTP_OPTION");
    }
    
    @Override
    public void createEnvironment(Pm5EnvData data)throws IOException, Pm5EnvironmentException {
        envData = data;
        
        deviceName = data.getPM5EnvironmentDetails().getDeviceName();
        createEnvironmentDir(data.getPM5EnvironmentDetails().getEnvLocation());
        createPm5EnvData(data.getPM5EnvironmentDetails().getEnvLocation());
        
        //create PTG folder
        String ptgDir = data.getPM5EnvironmentDetails().getPtgName();
        createEnvironmentDir(ptgDir);
        //copy sqtp
        copySqtpFile(data.getPM5EnvironmentDetails().getSqtpFilePath(), data.getPM5EnvironmentDetails().getEnvLocation());
    }
    
    @Override
    public void sendEnvironment(Pm5Environment pm5Environment, Pm5EnvironmentDetails details) throws IOException, Pm5EnvironmentException
    {
        String envLoc = details.getEnvLocation();
        
        // Backslashes become slashes so the last segment is the folder name with either separator.
        // For "C:\envs\myEnv", envName is "myEnv", ptgName is "myEnv_ptg" and ptgDir is the
        // environment path plus "/myEnv_ptg". A trailing separator still works because split drops
        // trailing empty pieces.
        envLoc = envLoc.replace("\\", "/");
        String[] envPieces = envLoc.split("/");
        String envName = envPieces[envPieces.length - 1];
        
        String ptgName = envName + "_ptg";
        String ptgDir = details.getEnvLocation() + "/" + ptgName;
        
        // Only regular files directly inside each folder are packed, so the PTG subfolder is not
        // part of envFiles and is sent as ptgFiles instead.
        List<FileTransferInfo> envFiles = getFileTransferInfo(details.getEnvLocation());
        List<FileTransferInfo> ptgFiles = getFileTransferInfo(ptgDir);
        
        try {
            pm5Environment.setEnvironmentInfo(new Pm5EnvironmentInfo(envName, ptgName, envFiles, ptgFiles));
        } catch (RI4ControllerException ex) {
            throw new Pm5EnvironmentException(ex);
        }
    }
    
    @Override
    public String insertEnvironmentCRC(String environmentDir, String ptgDir) throws IOException
    {
        //reset unique_id
        clearUniqueId(environmentDir, ptgDir);
        
        //hash the environment folder
        try {
            // pm5Data.json lies inside the hashed folder, so its id is blanked first. Otherwise
            // the old id would feed into the new hash, and the same content could hash differently
            // on each run.
            byte[] sha = FolderSHA256.computeFolderHash(new File(environmentDir));
                        
            ObjectMapper mapper = new ObjectMapper();
            File file = new File(environmentDir + "/" + pm5JsonFileName);//get json file
            Pm5JsonData data = mapper.readValue(file, Pm5JsonData.class);
            
            //set data 
            data.environment_info.unique_id = FolderSHA256.toHex8(sha);
            
            //write to json file
            mapper.writerWithDefaultPrettyPrinter().writeValue(file, data);
            //write to ptg folder
            file = new File(ptgDir + "/" + pm5JsonFileName);
            mapper.writerWithDefaultPrettyPrinter().writeValue(file, data);
            
            return data.environment_info.unique_id;
            
            
        } catch (NoSuchAlgorithmException ex) {
            Exceptions.printStackTrace(ex);
        }
        
        // Reached only when the hash algorithm is unavailable. The id then stays blank in both
        // files and an empty string is returned.
        return "";
    }
    
    @Override
    public String getSqtpPath(String environmentDir)throws IOException
    {
        ObjectMapper mapper = new ObjectMapper();
        File file = new File(environmentDir + "/" + pm5JsonFileName);//get json file
        Pm5JsonData data = mapper.readValue(file, Pm5JsonData.class);
        
        // createPm5JsonData stores only the file name, so this is a value such as "a.sqtp", not a
        // full path.
        return data.stpFilePath;
    }
    
    @Override
    public double getVersion(String environmentDir) throws IOException
    {
        double version = 0.0;
        
        // Read as text with a regex rather than mapped. For example, "environment_info":
        // {"unique_id": "5", "version": "1.0"} gives 1.0. The version must be quoted and must come
        // before any } inside environment_info. With no match 0.0 is returned, and a non-numeric
        // value throws NumberFormatException.
        String jsonText = new String(Files.readAllBytes(Paths.get(environmentDir + "/" + pm5JsonFileName)));
        
        // Regex to capture "version" field inside environment_info
        Pattern pattern = Pattern.compile("\"environment_info\"\\s*:\\s*\\{[^}]*\"version\"\\s*:\\s*\"([^\"]+)\"");
        Matcher matcher = pattern.matcher(jsonText);

        if (matcher.find()) {
            String ver = matcher.group(1);
            version = Double.parseDouble(ver);
        }
        
        return version;
    }
    
    @Override
    public String getDevice(String environmentDir)throws IOException{
        ObjectMapper mapper = new ObjectMapper();
        File file = new File(environmentDir + "/" + pm5JsonFileName);//get json file
        Pm5JsonData data = mapper.readValue(file, Pm5JsonData.class);
        
        return data.environment_info.device;
    }
    
    /**
     * Blanks unique_id in the environment JSON and writes that same data over the PTG JSON, so the
     * PTG copy is replaced rather than merged.
     */
    protected void clearUniqueId(String environmentDir, String ptgDir) throws IOException
    {
        ObjectMapper mapper = new ObjectMapper();
        File file = new File(environmentDir + "/" + pm5JsonFileName);//get json file
        Pm5JsonData data = mapper.readValue(file, Pm5JsonData.class);
        
        //set data 
        data.environment_info.unique_id = "";

        //write to env json file
        mapper.writerWithDefaultPrettyPrinter().writeValue(file, data);
        //write to ptg json file
        file = new File(ptgDir + "/" + pm5JsonFileName);
        mapper.writerWithDefaultPrettyPrinter().writeValue(file, data);
    }
    
    protected List<FileTransferInfo> getFileTransferInfo(String directory) throws IOException
    {
        List<FileTransferInfo> fileList = new ArrayList<>();
        
        // A missing folder yields an empty list rather than an error; each file read here is held
        // fully in memory.
        if(Files.exists(Paths.get(directory)))
        {
            File dir = new File(directory);
            File[] files = dir.listFiles();
            
            for(File f : files)
            {
                if(f.isDirectory())
                {
                    continue;
                }
                
                fileList.add(new FileTransferInfo(f.getName(), Files.readAllBytes(f.toPath())));
            }
        }
        
        return fileList;
    }
    
    protected void createEnvironmentDir(String path)throws Pm5EnvironmentException
    {
        String defaultPath = Pm5Messages.getStringDirectly("DEFAULT_ENVIRONMENT_OPTION");
        
        // Rejects an empty path, or one still holding the default placeholder text, by throwing
        // with the path in the message. Otherwise it creates the folder and any missing parents.
        if(path.isEmpty() == false && path.contains(defaultPath) == false)
        {
            File dir = null;

            dir = new File(path);
            if(!dir.exists()){
                dir.mkdirs();
            }
        }
        else
        {
            String errorMsg = Pm5Messages.getStringDirectly("INVALID_ENV_DIRECTORY");
            throw new Pm5EnvironmentException(new RIExceptions(String.format(errorMsg, path), RIExceptions.Type.MAJOR));
        }
    }
    
    /**
     * Writes pretty-printed pm5Data.json at envPath, overwriting any earlier file. It relies on
     * envData and deviceName, so createEnvironment must have set them.
     */
    public void createPm5EnvData(String envPath) throws IOException
    {
        Pm5JsonData pm5JsonData = createPm5JsonData();
        
        //create json
        ObjectMapper prettyMapper = new ObjectMapper();
        ObjectWriter writer = prettyMapper.writer(new DefaultPrettyPrinter());
        
        //write pm5Data.json
        writer.writeValue(new File(envPath + "/" + pm5JsonFileName), pm5JsonData);
    }
    
    public Pm5JsonSocketInfo[] getSocketInfoData(Pm5EnvData data) throws IOException
    {
        Pm5SocketData psd = null;

        // A null argument falls back to the data stored by createEnvironment.
        Pm5EnvData lEnvData = envData;
        if(data != null)
        {
            lEnvData = data;
        }

        ObjectMapper objectMapper = new ObjectMapper();
        File pm5SocketsJson = new File(lEnvData.getToolPackEnvFolderPath() + "/package-types.json");
        
        psd = objectMapper.readValue(pm5SocketsJson, Pm5SocketData.class);
        
        // Duplicates collapse, so types [3, 3, 7] give the set {3, 7} and a result array of length
        // 2.
        Set<Integer> pkgTypes = new HashSet<>(lEnvData.getSocketPkgTypes());
        
        Pm5JsonSocketInfo[] retVal = new Pm5JsonSocketInfo[pkgTypes.size()];
        int index = 0;
        // Sockets are taken in package-types.json order for any matching type, and the loop stops
        // once the array is full.
        for (int x = 0; x < psd.data.pm5Sockets.length; x++) 
        {
            if(pkgTypes.contains(psd.data.pm5Sockets[x].packageType)){
                retVal[index++] = psd.data.pm5Sockets[x];
            }
            
            if(index >= retVal.length)
            {
                break;
            }
        }
        return retVal;
    }
    
    protected Pm5JsonData createPm5JsonData() throws IOException
    {
        Pm5JsonData data = new Pm5JsonData();
        //sockets
        data.pm5Sockets = getSocketInfoData(null);
        
        //environment info
        data.environment_info = new EnvironmentInfo();
        // Starting id: the top 64 bits of a random UUID written in decimal, possibly negative.
        // insertEnvironmentCRC replaces it with the folder hash.
        UUID uuid = UUID.randomUUID();
        data.environment_info.unique_id = Long.toString(uuid.getMostSignificantBits());
        data.environment_info.version = Double.toString(Math.round(envVersion * 10.0) / 10.0);
        data.stpFilePath = envData.getPM5EnvironmentDetails().getSqtpFilePath();
        data.environment_info.device = deviceName;
        
        //keep only the file name of the sqtp path
        if(data.stpFilePath != null && data.stpFilePath.isEmpty() == false)
        {
            // Keeps only the last path element, so "C:/sqtp/a.sqtp" is stored as "a.sqtp", the
            // same name copySqtpFile gives the copy.
            Path path = Paths.get(data.stpFilePath);
            data.stpFilePath = path.getFileName().toString();
        }
        
        return data;
    }
    
    protected void copySqtpFile(String sourcePath, String destinationPath) throws IOException
    {
        // Skipped for a null or empty path and for the default option text, so no SQTP file is
        // needed in those cases.
        if(sourcePath != null && sourcePath.isEmpty() == false && sourcePath.equals(sqtpDefaultOption) == false)
        {
            String[] sourcePieces = sourcePath.replace("\\","/").split("/");
            String fileName = sourcePieces[sourcePieces.length - 1];

            // Now copy the file
            Path from = Paths.get(sourcePath);
            Path to = Paths.get(destinationPath + "/" + fileName);

            // The copy goes into the environment root and replaces any file of the same name.
            Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
