/*
 * Registers a provider for SVF files with the lookup service and describes that format through one
 * property. The constructor runs clean(), which fills the property map with a single "SVF" entry
 * of kind SVFFile whose value starts as the key text. It then caches that entry as the file
 * property. The Save methods write nothing, and the partition image id query throws.
 */
package com.microchip.mplab.mdbcore.program.processors;

import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderProperty;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

/**
 * default strategy to handle svf files
 */
@ServiceProvider(service = IProgramFileProvider.class)
public final class ProgramFileSvfDefault 
    extends ProgramDefault<ProgramFileSvfDefault>
    implements IProgramFileProvider
{

    /**
     * A LinkedHashMap keeps insertion order, so getPropertyKeys lists keys in the order clean()
     * added them; today that is the one SVF key.
     */
    private Map<String, IProgramFileProviderProperty> myProperties = new LinkedHashMap<>();
     
    /**
     * Set once in the constructor; while it is null, getFileProperty reports Unknown instead of
     * dereferencing it.
     */
    private IProgramFileProviderProperty myFileProperty = null;
    
    private String PROGRAM_FILE_SVF_KEY = "SVF"; //NOI18N

    public ProgramFileSvfDefault()
    {
        // clean() has to run before getProperty, because the map starts empty and the lookup would
        // otherwise leave myFileProperty null.
        clean();
        
        myFileProperty = getProperty(PROGRAM_FILE_SVF_KEY);
    }
    
    //save as specific PIC
    public boolean Save(String strDebugFile, PIC PICDevice, IProgramFile.eFileFormat Format) 
    {
        // Nothing is written; both overloads report success whatever the arguments.
        return true;
    }

    public boolean Save(String strDebugFile, String PICDevice, IProgramFile.eFileFormat Format) 
    {
        return true;
    }
    
    //get id of the provider
    public String getID()
    {
        return i18n("ProgramFileSvf_ID"); //NOI18N
    }
    //get name for the provider
    public String getName()
    {
        return i18n("ProgramFileSvf_Name"); //NOI18N
    }
    //get description of the provider
    public String getDescription()
    {
        return i18n("ProgramFileSvf_Description"); //NOI18N 
    }

    //get list of provider properties
    public List<String> getPropertyKeys()
    {
        // Returns a new list, so changing it does not change the provider's keys.
        return new ArrayList<>(myProperties.keySet());
    }

    //get specific property
    public IProgramFileProviderProperty getProperty(String key)
    {
        return myProperties.get(key);
    }
    //return property that provides necessary(mandatory) file
    public IProgramFileProviderProperty.eProgramFileType getFileProperty()
    {
        // With the constructor's SVF entry cached this yields SVFFile; Unknown appears only if no
        // property was found under the key.
        return (myFileProperty != null) ? myFileProperty.getKind() : IProgramFileProviderProperty.eProgramFileType.Unknown;
    }

    /** checks whether any property of this provider is of the given type
     */
    public boolean isSupported(IProgramFileProviderProperty.eProgramFileType Kind)
    {
        // With only the SVF entry present, this returns true for SVFFile and false for every other
        // kind.
        for( IProgramFileProviderProperty Prop: myProperties.values())
            if (Prop.getKind() == Kind)
                return true;
        return false;
    }

    //set provider to initial state (clean/default properties)
    public void clean()
    {
        // Clearing before inserting means repeated calls still leave exactly one entry, holding a
        // new property object.
        myProperties.clear();
        myProperties.put(PROGRAM_FILE_SVF_KEY, new IProgramFileProviderProperty()
        {
            private String Val = null;

            public String getName()
            {
                return i18n("ProgramFilesvf_Name"); // NOI18N
            }

            public String getDescription()
            {
                return i18n("ProgramFileSvf_Description"); // NOI18N
            }

            public Object getValue()
            {
                return Val;
            }

            public void setValue(Object value)
            {
                // A value that is not a String, including null, is ignored and the previous value
                // stays.
                if (value instanceof String)
                    Val = (String) value;
            }

            public eProgramFileType getKind()
            {
                return eProgramFileType.SVFFile;
            }
        });

        // The new property's value starts as the key text "SVF" rather than null.
        myProperties.get(PROGRAM_FILE_SVF_KEY).setValue(PROGRAM_FILE_SVF_KEY);
    }
    //I18N
    private String i18n(String id)
    {
        // Looks up the id in the resource bundle that belongs to this class's package.
        return NbBundle.getMessage(ProgramFileSvfDefault.class, id);
    }
    

    /**
     * Callers must not ask an SVF provider for a partition image id, because this always throws.
     */
    @Override
    public long getSlaveCorePartitionImageId() {
        // Partition image ids do not apply to SVF content.
        throw new UnsupportedOperationException("getSlaveCoreImageID is not applicable to this debug format.");
    }

    @Override
    public com.microchip.mplab.mdbcore.common.debug.CommonEnumerations.eProgramMemoryPartition getFlashPartition() {
        return com.microchip.mplab.mdbcore.common.debug.CommonEnumerations.eProgramMemoryPartition.eDefaultPartition;
    }

    @Override
    public com.microchip.mplab.mdbcore.program.interfaces.IObjectInfo.eObjectType getDebugFormat() {
        // An SVF file holds programming steps, not object code.
        return com.microchip.mplab.mdbcore.program.interfaces.IObjectInfo.eObjectType.UNKNOWN_TYPE;
    }

    @Override
    public com.microchip.mplab.mdbcore.program.interfaces.IDebugOther getDebugOther() {
        // No extra debug data exists for SVF content, so callers must handle a null result.
        return null;
    }
}
