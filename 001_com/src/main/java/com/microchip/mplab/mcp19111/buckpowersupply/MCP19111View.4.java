package com.microchip.mplab.mcp19111.buckpowersupply;

import com.microchip.mplab.mcp19111.buckpowersupply.type.UsedType;
import com.microchip.mplab.mcp19111.buckpowersupply.utils.HexJSpinner;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;

import debugapi.CmdDebugger;
import debugapi.ToolFinder;
import java.awt.Desktop;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DecimalFormat;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ActionProvider;
import org.openide.util.Lookup;
import org.openide.windows.TopComponent;

public final class MCP19111View extends TopComponent implements PropertyChangeListener {

    /**
     * Order matters: the enable checks run before the update methods that refill the frequency,
     * current and soft-start fields from other controls.
     */
    public void updateAllEnable() {
        mMCP19111SrcGuiSync.checkFreqEnable(ck_sf, cb_sf_dc, cb_sf_freqency, cb_sf_phase);
        mMCP19111SrcGuiSync.checkOutputVEnable(cb_ov_value_c, cb_ov_value_f, ck_ov_value, ck_ov_ov, ck_ov_uv, ck_comp, cb_ov_uv, cb_ov_ov);
        mMCP19111SrcGuiSync.checkInputUvEnable(cb_uv_value, cb_uv_on_value, ck_uv_value, ck_uv_on_value);
        mMCP19111SrcGuiSync.checkDtHsEnable(cb_dt_hs, ck_dt_hs);
        mMCP19111SrcGuiSync.checkDtLsEnable(cb_dt_ls, ck_dt_ls);
        mMCP19111SrcGuiSync.checkMpEnable(cb_mp_gain, cb_mp_mode, lbl_freq_title);
        mMCP19111SrcGuiSync.checkSlopeCompEnable(ck_comp_slope, cb_comp_s_amplitude, cb_comp_s_dv_dt);
        mMCP19111SrcGuiSync.checkOcEnable(ck_oc, sp_oc_ron, cb_oc_bt, cb_oc_current);
        mMCP19111SrcGuiSync.checkCompEnable(cb_comp_freq, cb_comp_gain, ck_comp, ck_comp_slope, cb_comp_s_amplitude, cb_comp_s_dv_dt);
        mMCP19111SrcGuiSync.updateSFWithFreq(cb_sf_freqency, cb_sf_dc, cb_sf_phase);
        mMCP19111SrcGuiSync.updateOCWithRon(sp_oc_ron, cb_oc_current);
        mMCP19111SrcGuiSync.updateSSLabel(lbl_ov_ramp, cb_ov_value_c, sp_ss_duration);
        mMCP19111SrcGuiSync.checkStartupPin(ck_startup_pin, cb_startup_pin);
        mMCP19111SrcGuiSync.checkPMBAddrSel(rb_addr_fixed, rb_addr_adc, cb_addr_pin, sp_addr_fixed);
        // The load-from-flash option can be changed only while PMBus is enabled.
        ck_pmbus_load_flash_en.setEnabled(ck_pmbus_en.isSelected());
    }

    // write: push GUI values to the part model and the source; read: reload the GUI from the source
    private void updateAll(boolean write, boolean read) {
        if(write){
            updatePartParam();
            // Part parameters must be updated from the GUI before the source is written, or stale
            // values would be written.
            mMCP19111SrcGuiSync.getSourceWriter().writeSource(null);
        }
        if(read){
            mMCP19111SrcGuiSync.getSourceWriter().readSource(null);
            // The GUI is refreshed from the source before the enable states are recomputed from
            // the new values.
            updateGUIParam();
            updateAllEnable();
        }
    }
    
    static void setTool(CmdDebugger cmdDebugger, String cmdToolName)
    {
        PlatformToolMeta meta = null;
        String configurationObjectID = "";
        String toolclass = "";
        String toolid = "";
        String platformToolFlavor = "";

        ToolFinder toolFinder = new ToolFinder();
        toolFinder.initialize();
        // Index 0 picks the first matching tool when several share the command name.
        toolid = toolFinder.getToolIdByCmdToolName(cmdToolName, 0);
        meta = toolFinder.getPlatformToolMetaByCmdToolName(cmdToolName);
        // Sets the tool only when both the id and the metadata were found; otherwise the debugger
        // is left unchanged.
        if (toolid.length() > 0 && meta != null)
        {
            toolclass = meta.getClassName();
            configurationObjectID = meta.getConfigurationObjectID();
            platformToolFlavor = meta.getFlavor();
            cmdDebugger.setTool(configurationObjectID, toolclass, platformToolFlavor, toolid);
        }

    }    
    
    /**
     * Static, so the enabled flag is shared by every instance of this view.
     */
    static boolean m_plugin_en = false;
    
    private void checkMainProj(){
        final Project currentProj = HotProject.getProject();
        // instanceof is false for null, so the null check below never fails inside this branch.
        if (currentProj instanceof Project){
            String projName = null;
            if(currentProj != null){
                projName = currentProj.getProjectDirectory().getPath();
            }
            if(projName != null){
                checkEnablePlugin(projName);
            }
            else{
                checkEnablePlugin("");
            }
        }
        else{
            checkEnablePlugin("");
        }               
    }
    
    private void setProjLabelEn(boolean enable){
        if(enable){
            int projRevInt = m_MCP1911X.get("FIRMWARE_REV"); 
            // The firmware revision is stored times 100: 123 is shown as "1.23" and 120 as "1.2",
            // because "#.##" drops trailing zeros.
            float projRevFloat = (float)projRevInt/(float)100;
            DecimalFormat df = new DecimalFormat("#.##");
            String str = "MCP19111 project rev: ".concat(df.format(projRevFloat));
            lbl_selected_proj.setText(str); 
        }
        else{
            lbl_selected_proj.setText("No MCP19111 project selected");
        }
    }
    
    private void checkEnablePlugin(String projName){
        // The plugin is enabled only when the project directory path ends with "/MCP19111"; an
        // empty name, as passed when no project is open, always disables it.
        m_plugin_en = projName.endsWith("/MCP19111"); //Display GUI only on appropriate projects
        bt_dbWrite.setEnabled(m_plugin_en);
        bt_tb_create.setEnabled(m_plugin_en);
        bt_tb_default.setEnabled(m_plugin_en);
        bt_tb_export.setEnabled(m_plugin_en);     
        bt_tb_refresh.setEnabled(m_plugin_en);
        bt_tb_remove.setEnabled(m_plugin_en);
        bt_tb_save.setEnabled(m_plugin_en);
        tbt_expert.setEnabled(m_plugin_en);
        cb_profile.setEnabled(m_plugin_en);
        if(m_plugin_en){
            // Runs only after the check above passes, because it dereferences the current project,
            // which is not null-checked here.
            mMCP19111SrcGuiSync.getSourceWriter().initWithPathAndLangage(HotProject.getProject().getProjectDirectory().getPath(), UsedType.UsedLangage.HTC, MCP19111SourceWriter.VAR_PREFIX);
            listProfile();
            mMCP19111SrcGuiSync.initAll(cb_uv_value, cb_uv_on_value, cb_ov_value_c, cb_ov_ov, cb_ov_uv, cb_profile, tbt_expert);
            // Called with a null event so the tab set and expert-only controls match the toggle
            // state before the first reload.
            tbt_expertActionPerformed(null);
            // Reads the source into the GUI without writing first, so a freshly opened project
            // never overwrites its source with blank GUI values.
            updateAll(false, true);           
            // Set last, after the GUI has been filled from the source.
            m_guiReady = true;
        }
        else{
            m_guiReady = false;
        }
         
        setProjLabelEn(m_plugin_en);
    }    

    // true once the GUI has been initialised for an MCP19111 project
    boolean m_guiReady = false;
    
    // keeps the device number below the number of interleaved devices
    private void checkInterleaveVal(){
        // Clamps the device number to sum - 1, so with 4 interleaved devices a number of 4 or more
        // becomes 3; a sum of 0 gives -1.
        if(HexJSpinner.getIntValue(sp_pmb_device_num) >= HexJSpinner.getIntValue(sp_pmb_device_sum)){
            HexJSpinner.setIntValue(sp_pmb_device_num, (HexJSpinner.getIntValue(sp_pmb_device_sum) - 1));
        }
    }
    private void actionRefreshGUI(){
        int ret = JOptionPane.showConfirmDialog(null, "<HTML><BODY>This action will override your most recent changes within the GUI. <BR>It is suggested to save your current profile before continuing. Otherwise, press Yes.</BODY></HTML>",  "Warning", JOptionPane.YES_NO_OPTION);
        if(ret == JOptionPane.YES_OPTION){          
            updateAll(false, true);
        }
    }
    
    private void actionProgram(){
        ActionProvider ap = HotProject.getProject().getLookup().lookup(ActionProvider.class);
        if (ap != null) {                      
            ap.invokeAction("program_target", Lookup.EMPTY);                                           
        }         
    }
    
    private void actionDebug(){
        ActionProvider ap = HotProject.getProject().getLookup().lookup(ActionProvider.class);
        if (ap != null) {                      
            ap.invokeAction(ActionProvider.COMMAND_DEBUG, Lookup.EMPTY);                                           
        }         
    }
 
    private void actionExport(){
        // The folder opened is the default production output under the project directory.
        String path = HotProject.getProject().getProjectDirectory().getPath().concat("/dist/default/production");
        File file = new File(path);

        Desktop desktop = null;
        if (Desktop.isDesktopSupported()){
            desktop = Desktop.getDesktop();
        }

        try {
            // If the desktop API is unsupported, desktop is null and the resulting exception is
            // caught below and reported like any other failure to open.
            desktop.open(file);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Error while trying to open the firmware folder");
            e.printStackTrace();
        }

    }
    
    public MCP19111SrcGuiSync mMCP19111SrcGuiSync;

    /**
     * An unlisted state leaves the button as it is.
     */
    public void setWriteSFRBt(UsedType.BtWriteStat stat) { 
        if(stat==UsedType.BtWriteStat.DB_OFF){
            bt_dbWrite.setEnabled(false);
            // DB_OFF and DB_ON differ only in the enabled state; both clear the "Writting..."
            // text.
            bt_dbWrite.setToolTipText("Direct updating part with debug mode");
            bt_dbWrite.setText("");
            return;            
        }
        if(stat == UsedType.BtWriteStat.DB_ON){
            bt_dbWrite.setEnabled(true);
            bt_dbWrite.setToolTipText("Direct updating part with debug mode");
            bt_dbWrite.setText("");
            return;
        }
        if(stat == UsedType.BtWriteStat.DB_WRITTING){
            bt_dbWrite.setEnabled(false);
            bt_dbWrite.setToolTipText("Writting...");
            bt_dbWrite.setText("Writting...");
            return;
        }
    }
    
    MCP19111 m_MCP1911X = new MCP19111();
    MCP19111LiveDbWriter m_dBWriter;    
    
    private void actionUpdateDb() {
        // Disables the button before the write starts; setWriteSFRBt is expected to enable it
        // again when the write finishes.
        setWriteSFRBt(UsedType.BtWriteStat.DB_OFF);
        m_dBWriter.startWriteSFRs(mMCP19111SrcGuiSync.getMCP1911Model());
    }
    
    private void actionLoadProfile(boolean quiet){
        int ret = 0;
        if(!quiet){
            ret = JOptionPane.showConfirmDialog(null, "<HTML><BODY>This action will override your most recent changes within the GUI. <BR>It is suggested to save your current profile before continuing. Otherwise, press Yes.</BODY></HTML>",  "Warning", JOptionPane.YES_NO_OPTION);
        }
        // When quiet, ret stays 0, which equals YES_OPTION, so the load runs without asking.
        if((ret == JOptionPane.YES_OPTION) && cb_profile.getSelectedIndex() != -1){       
            // Reloads the current source first, so edits made in the GUI since the last write are
            // dropped before the profile is read.
            updateAll(false, true);    
            String profileFile = cb_profile.getSelectedItem().toString().concat(MCP19111SourceWriter.PROFILE_EXTENSION); 
            String profilPath = HotProject.getProject().getProjectDirectory().getPath().concat(MCP19111SourceWriter.PROFILE_FOLDER).concat(profileFile);

            mMCP19111SrcGuiSync.getSourceWriter().setFullPath(profilPath);
            // In DEF_PREFIX mode the reader takes the profile's default values, and these fill the
            // GUI.
            mMCP19111SrcGuiSync.getSourceWriter().setVarMode(MCP19111SourceWriter.DEF_PREFIX); // loading profile to default value
            updateAll(false, true);
            // Points the writer back at the project source; it must come before the VAR_PREFIX
            // mode reset and the final write, or the profile values would be written into the
            // profile file.
            mMCP19111SrcGuiSync.getSourceWriter().initWithPathAndLangage(HotProject.getProject().getProjectDirectory().getPath(), UsedType.UsedLangage.HTC, MCP19111SourceWriter.VAR_PREFIX);
            mMCP19111SrcGuiSync.getSourceWriter().setVarMode(MCP19111SourceWriter.VAR_PREFIX); // reset default value
            // Writes the loaded profile values into the project source, then reads them back so
            // the GUI matches the file.
            updateAll(true, true);
        }
    }
    
    private void actionSaveProfile(boolean quiet){        
        int i;        
        String profileName = cb_profile.getSelectedItem().toString();
        // This profile name is read-only and is never overwritten.
        if(profileName.equals("Evaluation Board - ADM00397")){
            JOptionPane.showMessageDialog(null, "The Evaluation Board - ADM00397 cannot be modified.");
            return;
        }
        
        String[] children = mMCP19111SrcGuiSync.getSourceWriter().checkAvailableProfile(HotProject.getProject().getProjectDirectory().getPath());

        // check if existing
        for(i=0;i<children.length;i++){
            if(children[i].compareTo((profileName).concat(MCP19111SourceWriter.PROFILE_EXTENSION))==0){break;}            
        }
        // The loop stops at the match, so i equals the length only when no file name matched;
        // execution still continues to the save.
        if(i==children.length){
            JOptionPane.showMessageDialog(null, "Error: Current profile not found");
        }

        int ret = 0;
        if(!quiet){
            ret = JOptionPane.showConfirmDialog(null, "The current profile will be overwrite. Click yes to overwrite it",  "Warning", JOptionPane.YES_NO_OPTION); 
        }
        // As in loading, quiet mode leaves ret at 0, which equals YES_OPTION.
        if((ret == JOptionPane.YES_OPTION) && cb_profile.getSelectedIndex() != -1){ 
            // Writes the GUI into the project source first, so the profile and the source receive
            // the same values.
            updateAll(true, true);
            String profileFile = cb_profile.getSelectedItem().toString().concat(MCP19111SourceWriter.PROFILE_EXTENSION); 
            String profilPath = HotProject.getProject().getProjectDirectory().getPath().concat(MCP19111SourceWriter.PROFILE_FOLDER).concat(profileFile);

            mMCP19111SrcGuiSync.getSourceWriter().setFullPath(profilPath);
            mMCP19111SrcGuiSync.getSourceWriter().setVarMode(MCP19111SourceWriter.DEF_PREFIX); // update default value
            // Writes the current values as the profile's defaults into the profile file chosen
            // above.
            updateAll(true, true);
            // Restores the project source path and the variable mode, so later writes go to the
            // source and not the profile.
            mMCP19111SrcGuiSync.getSourceWriter().initWithPathAndLangage(HotProject.getProject().getProjectDirectory().getPath(), UsedType.UsedLangage.HTC, MCP19111SourceWriter.VAR_PREFIX);
            mMCP19111SrcGuiSync.getSourceWriter().setVarMode(MCP19111SourceWriter.VAR_PREFIX); // reset default value
        }
    }
    
    private void listProfile(){
        String[] children = mMCP19111SrcGuiSync.getSourceWriter().checkAvailableProfile(HotProject.getProject().getProjectDirectory().getPath());
        cb_profile.removeAllItems();
        for(int i=0;i<children.length;i++){
            // Strips the profile extension, so "name" plus the extension is listed as "name";
            // actionLoadProfile and actionSaveProfile append it again.
            cb_profile.addItem(children[i].substring(0, ( ( children[i].length() - MCP19111SourceWriter.PROFILE_EXTENSION.length() )) ));             
        }        
    }
    
    public void actionSetExpert(boolean visible){
        // The tab count tells the current mode: 5 tabs means expert, with the Bench Test tab, and
        // 4 means normal. A call that would not change the mode returns early, so the tab is never
        // added twice or removed at the wrong index.
        if( (tp_main.getTabCount() == 5) && visible){ return;}
        if( (tp_main.getTabCount() == 4) && !visible){ return;}
        ck_dt_hs.setVisible(visible);
        ck_dt_ls.setVisible(visible);
        cb_smbalert_pin.setEnabled(visible);
        ck_oc.setVisible(visible);
        ck_pa_atstcon_buck.setVisible(false); // always hide this element
        ck_ov_value.setVisible(visible);
        ck_sf.setVisible(visible);
        ck_dt_hs.setVisible(visible);
        ck_dt_ls.setVisible(visible);
        ck_comp.setVisible(visible);
        ck_comp_slope.setVisible(visible);
        bt_dbWrite.setVisible(visible);
        bt_tb_refresh.setVisible(visible);
        sep_advanced.setVisible(visible);

        if(visible){
            tp_main.addTab("Bench Test", scrollPaneTest);
        }
        else{
            // The Bench Test tab is assumed to be the last tab, index 4, added by the branch
            // above.
            tp_main.removeTabAt(4);
        }
    }

    private JButton bt_dbWrite;
    private JButton bt_tb_create;
    private JButton bt_tb_default;
    private JButton bt_tb_export;
    private JButton bt_tb_refresh;
    private JButton bt_tb_remove;
    private JButton bt_tb_save;
    private JComboBox cb_addr_pin;
    private JComboBox cb_comp_freq;
    private JComboBox cb_comp_gain;
    private JComboBox cb_comp_s_amplitude;
    private JComboBox cb_comp_s_dv_dt;
    private JComboBox cb_dt_hs;
    private JComboBox cb_dt_ls;
    private JComboBox cb_mp_gain;
    private JComboBox cb_mp_mode;
    private JComboBox cb_oc_bt;
    private JComboBox cb_oc_current;
    private JComboBox cb_ov_ov;
    private JComboBox cb_ov_uv;
    private JComboBox cb_ov_value_c;
    private JComboBox cb_ov_value_f;
    private JComboBox cb_profile;
    private JComboBox cb_sf_dc;
    private JComboBox cb_sf_freqency;
    private JComboBox cb_sf_phase;
    private JComboBox cb_smbalert_pin;
    private JComboBox cb_startup_pin;
    private JComboBox cb_uv_on_value;
    private JComboBox cb_uv_value;
    private JCheckBox ck_comp;
    private JCheckBox ck_comp_slope;
    private JCheckBox ck_dt_hs;
    private JCheckBox ck_dt_ls;
    private JCheckBox ck_oc;
    private JCheckBox ck_ov_ov;
    private JCheckBox ck_ov_uv;
    private JCheckBox ck_ov_value;
    private JCheckBox ck_pa_atstcon_buck;
    private JCheckBox ck_pmbus_en;
    private JCheckBox ck_pmbus_load_flash_en;
    private JCheckBox ck_sf;
    private JCheckBox ck_startup_pin;
    private JCheckBox ck_uv_on_value;
    private JCheckBox ck_uv_value;
    private JLabel lbl_freq_title;
    private JLabel lbl_ov_ramp;
    private JLabel lbl_selected_proj;
    private JRadioButton rb_addr_adc;
    private JRadioButton rb_addr_fixed;
    private JScrollPane scrollPaneTest;
    private JToolBar.Separator sep_advanced;
    private JSpinner sp_addr_fixed;
    private JSpinner sp_oc_ron;
    private JSpinner sp_pmb_device_num;
    private JSpinner sp_pmb_device_sum;
    private JSpinner sp_ss_duration;
    private JToggleButton tbt_expert;
    private JTabbedPane tp_main;

}
