/*
 * Describes the SVF program-file type to the provider lookup: it holds one property, keyed "SVF",
 * whose kind is SVFFile, so a factory searching for that kind picks this class. The constructor
 * rebuilds the property map through clean() and then caches that property; getFileProperty and
 * isSupported read the kind from it. The save methods report success without writing, and the name
 * and description texts come from the class's resource bundle.
 */
package com.microchip.mplab.mdbcore.program.processors;

import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.mdbcore.common.debug.interfaces.MIPS16SubProgramInfo;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderProperty;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.NbBundle;

public final class ProgramFileSvfDefault extends ProgramDefault<ProgramFileSvfDefault> implements IProgramFileProvider {

    /**
     * Insertion-ordered, so getPropertyKeys lists keys in the order clean() puts them; clean()
     * empties and refills it.
     */
    private Map<String, IProgramFileProviderProperty> myProperties = new LinkedHashMap<String, IProgramFileProviderProperty>();
    /**
     * Set once by the constructor; a later clean() puts a new property in the map but this field
     * keeps the first one, and both report SVFFile.
     */
    private IProgramFileProviderProperty myFileProperty = null;
    private String PROGRAM_FILE_SVF_KEY = "SVF"; //NOI18N
    
    public ProgramFileSvfDefault() {
        // clean() must run first, otherwise the map is empty and the lookup below gives null.
        clean();
        myFileProperty = getProperty(PROGRAM_FILE_SVF_KEY);
    }

    @Override
    public boolean Save(String strDebugFile, PIC PICDevice, IProgramFile.eFileFormat Format) {
       return true;
    }

    @Override
    public boolean Save(String strDebugFile, String PICDevice, IProgramFile.eFileFormat Format) {
       return true;
    }

    @Override
    public String getID() {
        return i18n("ProgramFileSvf_ID");//NOI18N
    }

    @Override
    public String getName() {
        return i18n("ProgramFileSvf_Name");//NOI18N
    }

    @Override
    public String getDescription() {
        return i18n("ProgramFileSvf_Description");//NOI18N
    }

    /**
     * Returns a copy, so callers can change the list without touching the map.
     */
    public List<String> getPropertyKeys() {
        return new ArrayList<String>(myProperties.keySet());
    }

    public IProgramFileProviderProperty getProperty(String key) {
        return myProperties.get(key);
    }
    
    public IProgramFileProviderProperty.eProgramFileType getFileProperty() {
        // Falls back to Unknown when no property was cached.
        return (myFileProperty != null ? myFileProperty.getKind() : IProgramFileProviderProperty.eProgramFileType.Unknown);
    }
    
    public boolean isSupported(IProgramFileProviderProperty.eProgramFileType Kind) {
        for (IProgramFileProviderProperty property : myProperties.values()) {
            if (property.getKind() == Kind) {
                return true;
            }
        }
        return false;
    }

    /**
     * Restores the defaults: exactly one entry, whose value starts as its own key string.
     */
    public void clean() {
        myProperties.clear();

        myProperties.put(PROGRAM_FILE_SVF_KEY, new IProgramFileProviderProperty() {

            private String Val = null;

            @Override
            public String getName() {
                return i18n("ProgramFilesvf_Name");//NOI18N
            }

            @Override
            public String getDescription() {
                return i18n("ProgramFileSvf_Description");//NOI18N
            }

            @Override
            public Object getValue() {
                return Val;
            }

            @Override
            public void setValue(Object value) {
                // Non-String values are ignored, leaving the previous value in place.
                if (value instanceof java.lang.String) {
                    Val = (String) value;
                }
            }

             public eProgramFileType getKind() {
                return eProgramFileType.SVFFile;
            }
        });

        // Seeds the new property with the key itself, so getValue returns "SVF" instead of null.
        myProperties.get(PROGRAM_FILE_SVF_KEY).setValue(PROGRAM_FILE_SVF_KEY);
    }   

    private String i18n(String id) {
        return NbBundle.getMessage(ProgramFileSvfDefault.class, id);
    }

    public ArrayList<MIPS16SubProgramInfo> getMIPSCompressedSubProgramInfo() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
