/*
 * Describes one device as found in a pack: its name, description and family, the pack it came
 * from, and paths to its definition files and pack. It also gives compiler info and processor,
 * hardware-tool paths per toolchain, and deprecation state with an optional date, and checks the
 * device against compilers and component prerequisites.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

public interface Device {

    String getDescription();

    String getPackName();

    String getPackVersion();

    String getPackVendor();

    String getName();

    Path getPICLocation();
   
    Path getATDFLocation();
    
    Path getDeviceACLocation();

    Path getDeviceACAsPICLocation(String basePackPath);
    
    Path getAbsolutePackLocation();

    Project getProjectStartupComponents(String projectLocation);
    
    boolean meetsPrerequisiteForComponent(String prerequisiteCondition, String componentLocation);
     
    CompilerInfo getCompilerInfo();
    
    Processor getProcessor();
    
    public List<Path> getHwTool(String toolchain);
    
    boolean isDeprecated();
    
    Optional<String> getDeprecationDate();

    public boolean isCompatibleWithCompiler(String toolchainMetaID, String toolchainVersion);

    Optional<String> getMinimumInclusiveVersionForComponent(String componentName);

    public String getFamilyName();

}
