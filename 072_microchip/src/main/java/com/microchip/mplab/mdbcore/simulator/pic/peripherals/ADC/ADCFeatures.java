/*
 * Gives the ADC peripheral its register lookups: it reads register descriptors from the
 * peripheral, builds an ID for each ADCON register by joining its field names, and uses that ID to
 * pick the matching event handler. init must run first, since it stores the peripheral, data store
 * and module ID and then builds the six ADCON IDs that getADCONID returns. The field and
 * configuration lookups return null, false or -1 when a register, field or config entry is absent.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.Iterator;

public class ADCFeatures {

    protected PeripheralDefault adc;
    protected String adcModuleID;
    protected SimulatorDataStore dataStore;
    protected int numberOfBits;
    protected String adcon0ID;	///< ID built from the ADCONn field names, used to pick its event handler
    protected String adcon1ID;	///< ID built from the ADCONn field names, used to pick its event handler
    protected String adcon2ID;	///< ID built from the ADCONn field names, used to pick its event handler
    protected String adcon3ID;	///< ID built from the ADCONn field names, used to pick its event handler
    protected String adcon4ID;	///< ID built from the ADCONn field names, used to pick its event handler
    protected String adcon5ID;	///< ID built from the ADCONn field names, used to pick its event handler

    public void init(SimulatorDataStore dataStore, PeripheralDefault adc,String adcModuleID) {
        this.adc = adc;
        this.dataStore = dataStore;
        this.adcModuleID = adcModuleID;
        init_SFRIDs();
    }
    
    int numberOfBits() {

        return numberOfBits;
    }


    boolean doesSupportADCTRIGSFR() {
        SFR adcTrig =  adc.getSFR("ADCTRIG");
        return adcTrig != null;

    }

    void init_updateMask(String deviceName) {
        
        init_updateMask_ADCON0_CHS_MASK(deviceName);
      
    }


    /**
     * Fills adcon0ID to adcon5ID in index order. The first four use fixed names (ADCON, ADCON1 to
     * ADCON3); the last two put the module ID in the name, so module ID "1" looks up AD1CON4 and
     * AD1CON5. A register the device lacks gets an empty ID, because generateSFRID returns "" for
     * null.
     */
    public void init_SFRIDs(){
        
        SFR adcon = adc.getSFR("ADCON");
        adcon0ID = generateSFRID(adcon);
        
        adcon = adc.getSFR("ADCON1");
        adcon1ID = generateSFRID(adcon);
        
        adcon = adc.getSFR("ADCON2");
        adcon2ID = generateSFRID(adcon);
        
        adcon = adc.getSFR("ADCON3");
        adcon3ID = generateSFRID(adcon);
        
        String sfrName = String.format("AD%sCON4",adcModuleID);
        adcon = adc.getSFR(sfrName);
        adcon4ID = generateSFRID(adcon);

        sfrName = String.format("AD%sCON5",adcModuleID);
        adcon = adc.getSFR(sfrName);
        adcon5ID = generateSFRID(adcon);
               
        System.err.println(adcon1ID);
        System.err.println(adcon2ID);
        System.err.println(adcon3ID);
        System.err.println(adcon4ID);
        System.err.println(adcon5ID);
    }
    
    
    /**
     * Builds the ID from sfr's field names and then runs the same search as the String overload,
     * so both give the same handler.
     */
    EH_ADCON_base getADCONEventHandler(EH_ADCON_base[] ehs, SFR sfr) {
        
        EH_ADCON_base eh = null;
        String sfrID = generateSFRID(sfr);
        eh = getADCONEventHandler(ehs, sfrID);
        return eh;
    }

    /**
     * Walks ehs in array order and returns the first handler whose ID list matches sfrID, ignoring
     * case, or null when none matches. Because the first hit wins, an earlier handler shadows any
     * later one listing the same ID.
     */
    EH_ADCON_base getADCONEventHandler(EH_ADCON_base[] ehs, String sfrID) {
        
        EH_ADCON_base eh = null;
        int index;
        
        if (sfrID.contentEquals("ADON_1_GO_nDONE_1_CHS_2_ADCS_2")) {
            System.out.print("");
        }
        for (index = 0; index < ehs.length; index++) {
            if (ehs[index].doesSFRIDeMatch(sfrID)) {
                eh = ehs[index];
                break;
            }
        }
        if(eh == null){
            System.err.println("");
        }
        return eh;
    }

     /**
      * Makes fresh handler instances on every call, so each can be bound to its own register. The
      * array has exactly 18 slots, one per handler below; adding a handler needs the size raised
      * or the index++ store throws ArrayIndexOutOfBoundsException.
      */
     EH_ADCON_base[] getADCONEventHandlers() {
        int index = 0;
        EH_ADCON_base[] ehs = new EH_ADCON_base[18];
        ehs[index++] = new EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRCG_SSRC_FORM_AD12B_ADDMABM_ADSIDL_ADON();
        ehs[index++] = new EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_AD12B_ADDMABM_ADSIDL_ADFRZ_ADON();
        ehs[index++] = new EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_AD12B_ADDMABM_ADSIDL_ADON();
        ehs[index++] = new EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_AD12B_ADSIDL_ADFRZ_ADON();
        ehs[index++] = new EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_AD12B_ADSIDL_ADON();
        ehs[index++] = new EH_ADxCON1_DONE_SAMP_ASAM_SIMSAM_SSRC_FORM_ADSIDL_ADON();
        ehs[index++] = new EH_ADxCON1_DONE_SAMP_ASAM_SSRC_FORM_ADSIDL_ADFRZ_ADON();
        ehs[index++] = new EH_ADxCON1_DONE_SAMP_ASAM_SSRC_FORM_ADSIDL_ADON();
        ehs[index++] = new EH_ADxCON1_DONE_SAMP_ASAM_SSRC_FORM_MODE12_ADSIDL_ADFRZ_ADON();
        ehs[index++] = new EH_ADxCON1_DONE_SAMP_ASAM_SSRC_FORM_MODE12_DMAEN_DMABM_ADSIDL_ADON();
        ehs[index++] = new EH_ADxCON2_ALTS_BUFM_SMPI_BUFS_CHPS_CSCNA_OFFCAL_VCFG();
        ehs[index++] = new EH_ADxCON2_ALTS_BUFM_SMPI_BUFS_CHPS_CSCNA_VCFG();
        ehs[index++] = new EH_ADxCON2_ALTS_BUFM_SMPI_BUFS_CSCNA_BUFREGEN_OFFCAL_NVCFG0_PVCFG();
        ehs[index++] = new EH_ADxCON2_ALTS_BUFM_SMPI_BUFS_CSCNA_OFFCAL_VCFG();
        ehs[index++] = new EH_ADxCON3_ADCS_ADRC_SAMC();
        ehs[index++] = new EH_ADxCON3_ADCS_SAMC_PUMPEN_EXTSAM_ADRC();
        ehs[index++] = new EH_ADxCON4_DMABL();
        ehs[index++] = new EH_ADxCON5_CM_WM_ASINT_BGREQ_CTMREQ_LPEN_ASEN();

        return ehs;
    }
    

    
    /**
     * Joins sfr's field names with underscores in the order the descriptor iterates them; fields
     * ADON, SAMP and DONE would give ADON_SAMP_DONE. A null sfr gives an empty string.
     */
    public String generateSFRID(SFR  sfr) {
        
        String id = "";
        
        if(sfr != null){
            SimulatorDataStore.SFRDesc sfrDesc = sfr.getDesc();
            Iterator<SimulatorDataStore.SFRFieldDesc> iterator = sfrDesc.iterator();
            while (iterator.hasNext()) {
                SimulatorDataStore.SFRFieldDesc sfrFieldDesc = iterator.next();
                if(id.isEmpty()){
                    id += sfrFieldDesc.getName();
                }
                else{
                    id +="_";
                    id += sfrFieldDesc.getName();
                }
            }
        }
        return id;
    }
    
    
    
    void init_updateMask_ADCON0_CHS_MASK(String deviceName) {
        SimulatorDataStore.SFRFieldDesc sfrFieldDesc = null;
        sfrFieldDesc= getSFRField("ADCON0", "CHS");

    }
    
    void checkSFRs(String deviceName) {
        
        String ADCON1bitFields[] = {"TRIGSEL"};
        
        if (doesSFRFieldsExist("ADCON1", ADCON1bitFields)) {
            if(adc.getSFR("ANCON0") == null){
                
            }
        }
        

       
    }
    
    boolean doesSFRExist(String sfrName) {

        SFR sfr = adc.getSFR(sfrName);
        return sfr != null;
    }

    boolean doesSFRFieldExist(String sfrName, String sfrFieldName) {
        SFR sfr = adc.getSFR(sfrName);
        return doesSFRFieldExist(sfr, sfrFieldName);
    }

    /**
     * True only if every listed field exists; an empty list gives true, and a missing register
     * makes every field lookup fail, so any non-empty list gives false.
     */
    protected boolean doesSFRFieldsExist( String sfrName, String[] sfrFieldNames) {
        SFR sfr = adc.getSFR(sfrName);
        return doesSFRFieldsExist(sfr, sfrFieldNames);

    }

    boolean doesSFRFieldsExist(SFR sfr, String[] sfrFieldNames) {
        int index;
        boolean ret = true;
        // Stops at the first missing field, since one miss already decides the result.
        for (index = 0; index < sfrFieldNames.length; index++) {
            if (!doesSFRFieldExist(sfr, sfrFieldNames[index])) {
                ret = false;
                break;
            }
        }

        return ret;
    }

    SimulatorDataStore.SFRFieldDesc getSFRField(String sfrName, String sfrFieldName) {
        SFR sfr = adc.getSFR(sfrName);
        return getSFRField(sfr, sfrFieldName);
    }

    /**
     * Returns null when sfr is null, when it has no descriptor, or when the descriptor has no
     * field by that name; the doesSFRField checks rely on this null.
     */
    public SimulatorDataStore.SFRFieldDesc getSFRField(SFR sfr, String sfrFieldName) {
        SimulatorDataStore.SFRDesc sfrDesc = null;
        SimulatorDataStore.SFRFieldDesc sfrFieldDesc = null;
        if (sfr != null) {
            sfrDesc = sfr.getDesc();
        }
        
        if(sfrDesc != null){
            sfrFieldDesc = sfrDesc.getField(sfrFieldName);
        }
        
        return sfrFieldDesc;
        
    }

    boolean doesSFRFieldExist(SFR sfr, String sfrFieldName) {

        return getSFRField(sfr, sfrFieldName) != null;

    }


    /**
     * Reads the configuration word at the field's address and ANDs it with the field mask without
     * shifting, so mask 0x0300 over word 0x0234 gives 0x0200. Returns -1 when the data store has
     * no config field by that name.
     */
    long getCfgField(String name) {
        
        long value = -1;
        long address, mask;
        SimulatorDataStore.ConfigFieldDesc configFieldDesc = dataStore.getConfigField(name);
        
        if (configFieldDesc != null) {
            address = configFieldDesc.getAddress();
            mask = configFieldDesc.getMask();
            Memory cfgMem = dataStore.getCFGMemory();
            value = cfgMem.ReadWord(address) & mask;
        }
        
        return value;
    }    
    
    /**
     * Maps 0 to 5 onto the IDs built by init_SFRIDs; any other index gives an empty string, and
     * before init runs indices 0 to 5 give null.
     */
    public String getADCONID(int index){
        String adconID;
        
        switch(index){
                
            case 0:
                adconID = adcon0ID;
                break;
            case 1:
                adconID = adcon1ID;
                break;
            case 2:
                adconID = adcon2ID;
                break;
            case 3:
                adconID = adcon3ID;
                break;
            case 4:
                adconID = adcon4ID;
                break;
            case 5:
                adconID = adcon5ID;
                break;
            default:
                adconID = "";
                break;
        
        }
        
        return adconID;
    }
}
