/*
 * Builds a read-only text tab for a project configuration's tool customizer that summarizes the
 * tool's current settings in localized prose. getOptionLanguageContextProperties finds the
 * configuration's assembly through the project lookup and caches it in a field. GetSettingsString
 * reads that assembly's tool properties to compose the summary, so until the assembly is cached
 * the summary is empty. makeAdditionalWidgets adds the tab and hooks every option table model so
 * that any edit rebuilds the whole text.
 */
package com.microchip.mplab.nbide.platformToolPICkit3;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.OptionLanguage;
import com.microchip.crownking.opt.swing.OptionTable;
import com.microchip.mplab.mdbcore.PICKit3Tool.opt.PICkit3RunTimeProperties;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui.CustomizerNode;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui.PlatformToolCustomizerNode;

import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class PICkit3CustomizerNode extends PlatformToolCustomizerNode
{
    public PICkit3CustomizerNode(String id, String name, CustomizerNode[] children, OptionLanguage.Signature sig)
    {
        super(id, name, children, sig);

        Bundle = ResourceBundle.getBundle("com/microchip/mplab/nbide/platformToolPICkit3/Bundle");
    }
    
    @Override    
    public Properties getOptionLanguageContextProperties() 
    {
        PICkit3RunTimeProperties RetVal = null;

        // A missing provider or assembly only logs to standard error and makes the method return
        // null.
        AssemblyProvider AssyPrv = project.getLookup().lookup(AssemblyProvider.class);
        if (AssyPrv == null)
        {
            System.err.println("Couldn't access AssemblyProvider!");
        }
        else
        {
            // Side effect: caches the assembly found by configuration name, which
            // GetSettingsString depends on; a null result here also leaves the field null.
            PK3Assembly = AssyPrv.getAssembly(conf.getName());
            if (PK3Assembly == null)
            {
                System.err.println("Couldn't access Assembly!");
            }
            else
            {
                RetVal = new PICkit3RunTimeProperties(PK3Assembly);
            }
        }
        return RetVal;
    }
    
    @Override
    public void makeAdditionalWidgets()
    {
        emissionArea = new JTextArea();
        emissionArea.setEditable(false);
        emissionArea.setLineWrap(true);
        emissionArea.setWrapStyleWord(true);
        emissionAreaScrollPane = new JScrollPane(emissionArea);
        tabbedPane.addTab(GetOutputString("PTG_PANE_TITLE"), emissionAreaScrollPane);
        // Shows the initial summary; it is empty if no assembly has been cached yet.
        emissionArea.setText(GetSettingsString());
        
        // Add a listener to each table model so we can replace the output string when the settings change
        for (Pair<String, OptionTable.Model> Pair : optionTableModels) 
        {
            // One listener is added per model, so an edit in any table regenerates the full
            // summary.
            Pair.second.addTableModelListener(new OptionTableModelListener());
        }
    }
    
    /**
     * Inner class so the handler can reach the enclosing node's text area and summary builder.
     */
    private class OptionTableModelListener implements TableModelListener 
    {
        @Override
        public void tableChanged(TableModelEvent e) 
        {
            // Replaces the whole text instead of patching it, keeping it consistent with the
            // current properties.
            emissionArea.setText(GetSettingsString());
        }
    }
    
    /**
     * Returns an empty string when no bundle is loaded; ResourceBundle.getString throws
     * MissingResourceException for a key the bundle lacks.
     */
    protected String GetOutputString(String ID)
    {
        String RetVal = "";
        
        if (Bundle != null)
            RetVal = Bundle.getString(ID);
        
        return RetVal;
    }
    
    /**
     * Formats the text for the tool info panel
     */
    protected String GetSettingsString()
    {
        // Stays empty when there is no cached assembly or it has no tool properties; otherwise
        // segments are appended in a fixed order.
        String RetVal = "";
        boolean HasMemories = false;
        Properties Props;
        String Temp;
        
        if (PK3Assembly != null)
        {
            Props = PK3Assembly.GetToolProperties();
            if (Props != null)
            {
                RetVal += GetOutputString("INTRO");
                
                Temp = Props.getProperty("poweroptions.powerenable", "false");
                // Only the exact value "false", or a missing property, selects target-powered; any
                // other value, such as "true", selects tool-powered.
                if (Temp.equals("false"))
                    RetVal += GetOutputString("TARGET_POWERED");
                else
                    RetVal += GetOutputString("PICKIT_POWERED");
                
                Temp = Props.getProperty("AutoSelectMemRanges", "auto");
                // A missing property counts as "auto"; any other value lists the individually
                // chosen memory areas.
                if (Temp.equals("auto"))
                {
                    RetVal += GetOutputString("AUTO_SELECT");
                }
                else
                {
                    RetVal += GetOutputString("PGM_AREAS");

                    Temp = Props.getProperty("memories.programmemory", "false");
                    // Each memory flag counts only when it is exactly "true"; a missing flag
                    // defaults to "false".
                    if (Temp.equals("true"))
                    {
                        HasMemories = true;

                        RetVal += GetOutputString("PGM_SELECTED");

                        // Addresses are shown as stored, and a missing bound shows the UNKNOWN
                        // text; for example start "0" and end "7FF" give " (START = 0, END =
                        // 7FF)\n" with the localized words.
                        Temp = Props.getProperty("memories.programmemory.start");
                        if (Temp != null)
                            RetVal += " (" + GetOutputString("START") + " = " + Temp;
                        else
                            RetVal += " (" + GetOutputString("START") + " = " + GetOutputString("UNKNOWN");

                        Temp = Props.getProperty("memories.programmemory.end");
                        if (Temp != null)
                            RetVal += ", " + GetOutputString("END") + " = " + Temp + ")\n";
                        else
                            RetVal += ", " + GetOutputString("END") + " = " + GetOutputString("UNKNOWN") + ")\n";
                    }

                    Temp = Props.getProperty("memories.configurationmemory", "false");
                    if (Temp.equals("true"))
                    {
                        HasMemories = true;

                        RetVal += GetOutputString("CFG_SELECTED");
                    }

                    Temp = Props.getProperty("memories.eeprom", "false");
                    if (Temp.equals("true"))
                    {
                        HasMemories = true;

                        RetVal += GetOutputString("EE_SELECTED");
                    }
                    
                    Temp = Props.getProperty("memories.id", "false");
                    if (Temp.equals("true"))
                    {
                        HasMemories = true;

                        RetVal += GetOutputString("ID_SELECTED");
                    }
                    
                    Temp = Props.getProperty("memories.bootflash", "false");
                    if (Temp.equals("true"))
                    {
                        HasMemories = true;

                        RetVal += GetOutputString("BOOTFLASH_SELECTED");
                    }
                    
                    Temp = Props.getProperty("memories.aux", "false");
                    if (Temp.equals("true"))
                    {
                        HasMemories = true;

                        RetVal += GetOutputString("AUX_SELECTED");
                    }
                    
                    // Set by any of the six memory flags; if none is "true" the NONE_SELECTED text
                    // stands in for the list.
                    if (!HasMemories)
                    {
                        RetVal += GetOutputString("NONE_SELECTED");
                    }
                }
                
                // Defaults to erasing; any value other than exactly "true" selects the no-erase
                // text.
                Temp = Props.getProperty("programoptions.eraseb4program", "true");
                if (Temp.equals("true"))
                    RetVal += GetOutputString("ERASE_B4_PROGRAM");
                else
                    RetVal += GetOutputString("NO_ERASE_B4_PROGRAM");
                
                // Closing text appended after every other segment.
                RetVal += GetOutputString("INFO");
            }
        }
        return RetVal;
    }
    
    /**
     * Created in makeAdditionalWidgets; it is null before that call.
     */
    JScrollPane emissionAreaScrollPane;
    JTextArea emissionArea;
    protected ResourceBundle Bundle = null;
    /**
     * Set only by getOptionLanguageContextProperties and read by GetSettingsString.
     */
    protected Assembly PK3Assembly;
}
