/*
 * Finds one SFR, or failing that one NMMR, in the data store by a register pattern plus an
 * optional field pattern, then hands itself to each PerField so that each can resolve its own
 * fields. exists, getSFR and getNMMR only give meaningful results after init.
 */
package com.microchip.mplab.mdbcore.simulator.peripheral;

import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.List;

public class PerSFR {
    public PerSFR(String regExp, PerField retrieveField, PerField[] perFields) {
        this.perFields = perFields;
        this.regExp = regExp;
        this.retrieveField = retrieveField;
    }

    public void init(SimulatorDataStore dataStore) {
        this.dataStore = dataStore;

        // Find the SFR that matches regular expression.
        retrieveSFR();

        // Attach SFR to fields and init them.
        initFields();
    }

    public boolean exists() {
        // True if either register was found; PerFields only resolve against the SFR, so an
        // NMMR-only match leaves them all absent.
        return this.sfr != null || this.nmmr != null;
    }

    private void initFields() {
        // perFields must be non-null; an empty array simply binds no fields.
        for (PerField perField : perFields) {
            perField.init(this.dataStore, this);
        }
    }

    private void retrieveSFR() {
        String fieldPattern = null;

        // Only retrieveField's pattern is used, passed with regExp to the search; without
        // retrieveField the field pattern is null.
        if (retrieveField != null) {
            fieldPattern = retrieveField.getRegExp();
        }

        List<SimulatorDataStore.SFRDesc> sfrDescs = dataStore.getSFRsMatchingPattern(regExp, fieldPattern);

        // Only init SFR from XML if regexp search results in a single SFR.
        if (sfrDescs != null && sfrDescs.size() == 1) {
            // Zero or several matches leave sfr null; a single match's name is used to fetch the
            // SFR object from the processor's SFR set.
            this.sfr = dataStore.getProcessor().getSFRSet().getSFR(sfrDescs.get(0).getName());
        }

        // The NMMR search runs only when no SFR was taken, so one init never sets both.
        if (this.sfr == null) {
            List<SimulatorDataStore.SFRDesc> nmmrDescs = dataStore.getNMMRsMatchingPattern(regExp, fieldPattern);

            // Only init NMMR from XML if regexp search results in a single NMMR.
            if (nmmrDescs != null && nmmrDescs.size() == 1) {
                this.nmmr = dataStore.getProcessor().getNMMRSet().getNMMR(nmmrDescs.get(0).getName());
            }
        }
    }

    public NMMR getNMMR() {
        return nmmr;
    }

    public String getRegExp() {
        return this.regExp;
    }

    public SFR getSFR() {
        return sfr;
    }

    private PerField[] perFields;
    private String regExp;
    private PerField retrieveField;
    private SFR sfr;
    private NMMR nmmr;
    private SimulatorDataStore dataStore;
}
