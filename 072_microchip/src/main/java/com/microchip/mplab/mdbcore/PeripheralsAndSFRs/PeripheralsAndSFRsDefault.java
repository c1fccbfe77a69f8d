/*
 * Works out, for the device supplied by an assembly, which peripherals are present and which SFRs
 * belong to each. Engage reads the device's architecture, collects SFR names with their field
 * names from three device maps, loads the persfr rules for that architecture, then matches the
 * rule regexes against those names. The two collection steps must run before the matching step,
 * which only reads the lists they fill. Nothing here clears the lists, so a second Engage appends
 * to the first one's results.
 */
package com.microchip.mplab.mdbcore.PeripheralsAndSFRs;

import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.edc.Field;
import com.microchip.crownking.edc.SFR;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = PeripheralsAndSFRs.class)
public class PeripheralsAndSFRsDefault implements PeripheralsAndSFRs,Party {
    
    private String arch = null;
    /**
     * Final result: peripherals with at least one matched critical rule, sorted by name.
     */
    private ArrayList<PerAndSFRs> periphsAndSFRs = new ArrayList<PerAndSFRs>();
    /**
     * Peripheral rules from the persfr document, filled by retrievePERSFRInfo.
     */
    private ArrayList<PerInfo> perInfos = new ArrayList<PerInfo>();
    /**
     * One entry per entry of the three device maps, so a name present in two maps appears twice.
     */
    private ArrayList<SFRInfo> sfrInfos = new ArrayList<SFRInfo>();
    private xPIC xpic = null;

    public PeripheralsAndSFRsDefault() {

    }

    public void Engage(Assembly assembly) throws PartyException {
        try {
            xpic = assembly.GetDevice();
            arch = xpic.get("arch");
            retrieveSFRInfo();
            retrievePERSFRInfo();
            findPeriphsAndSFRs();
        } catch (Exception e) {
            throw new PartyException(PERSFRException.FailType.PAS0001_FAILED_ENGAGE.toString()
                    + e.getMessage());
        }
    }

    public void Dismiss() {

    }

    @Override
    public ArrayList<PeripheralsAndSFRs.PerAndSFRs> getPeripheralsAndSFRs() {
        // Returns the live list, so callers see and can change the stored results.
        return periphsAndSFRs;
    }
    
    //gather up SFR information - in one potentially long swell foop!
    private void retrieveSFRInfo() {
        processSFRDescs(xpic.getAddrOntoSFR());
        processSFRDescs(xpic.getIDOntoCoreNMMR());
        processSFRDescs(xpic.getAddrOntoShadowSFR());
    }

    /**
     * Map keys are ignored; each value node becomes one SFRInfo listing its fields in the field
     * map's iteration order. A null map adds nothing, and a null field map gives an SFR with no
     * fields.
     */
    private void processSFRDescs(Map<Long, Node> sfrDescs) {
        Field field = null;
        Map<Long, Node> fieldDescs = null;
        SFR picSFRDesc = null;
        SFRInfo sfrInfo = null;

        if (null != sfrDescs) {
            for (Map.Entry<Long,Node> entry:sfrDescs.entrySet()) {
                picSFRDesc = new SFR(entry.getValue());
                if (null != picSFRDesc) {
                    sfrInfo = new SFRInfo(picSFRDesc.getName());
                    fieldDescs = picSFRDesc.getPlaceOntoField();
                    if (null != fieldDescs) {
                        for (Map.Entry<Long,Node> entry2:fieldDescs.entrySet()) {
                        field = new Field(entry2.getValue());
                        sfrInfo.addField(field.getName());
                        }
                    }
                    sfrInfos.add(sfrInfo);
                }
            }
        }
    }

    //retrieve information describing which SFRs and fields within those SFRs
    //belong to which peripherals.
    private void retrievePERSFRInfo() throws SAXException, IOException, ParserConfigurationException {
        // When openDoc returns null, perInfos stays empty and no peripheral is reported.
        Document persfrDoc = DocumentIndex.openDoc(new PERSFRDocumentLocator(arch));
        
        if (null != persfrDoc) {
            Node docNode = persfrDoc.getDocumentElement();
            PerInfo perInfo = null;
            PERSFRDendron perUtil = new PERSFRDendron();
            PERSFRInfo sfrInfo = null;
            Node sfrNode = null;

            for (Node periphClass = perUtil.first(docNode, "peripheral"); periphClass != null; periphClass = perUtil.next(periphClass, "peripheral")) {
                String periphName = perUtil.getAttribute(periphClass, "name");

                perInfo = new PerInfo(periphName);
                for (sfrNode = perUtil.first(periphClass, "sfr");sfrNode != null;sfrNode = perUtil.next(sfrNode, "sfr")) {
                    // The sfr attribute is a regex; if absent it reads as an empty string, and
                    // findPeriphsAndSFRs then skips the rule.
                    sfrInfo = new PERSFRInfo(perUtil.getAttribute(sfrNode, "sfr"));
                    // A missing field attribute gives null, meaning the SFR's fields are not
                    // checked; critical defaults to true.
                    sfrInfo.setField(perUtil.getElse(sfrNode, "field", null));
                    sfrInfo.setCritical(perUtil.getAsBooleanElse(sfrNode, "critical", Boolean.TRUE));
                    perInfo.addPERSFRInfo(sfrInfo);
                }
                perInfos.add(perInfo);
            }
        }
    }

    //using the information about which SFRs belong to each peripheral, and the SFRs in the XPIC,
    //figure out which SFRs belong to a given peripheral
    private void findPeriphsAndSFRs() {
        boolean critical = false;
        boolean fieldMatches = false;
        Pattern fieldPattern = null;
        String fieldStr = null;
        PerAndSFRsDefault perAndSFRs = null;
        boolean periphFound = false;
        String periphName = null;
        String sfrName = null;
        boolean sfrMatches = false;
        Pattern sfrPattern = null;
        String sfrStr = null;

        for (PerInfo perInfo:perInfos) {
            periphFound = false;
            perAndSFRs = new PerAndSFRsDefault(perInfo.getName());
            for (PERSFRInfo perSFRInfo:perInfo.getPerSFRs()) {
                fieldPattern = null;
                fieldStr = null;
                sfrPattern = null;
                sfrStr = null;

                // A null or empty name leaves sfrPattern null, so the rule matches nothing; a null
                // or empty field leaves fieldPattern null, so there is no field check.
                sfrStr = perSFRInfo.getName();
                if ((null != sfrStr) && (sfrStr.length() > 0))
                    sfrPattern = Pattern.compile(sfrStr);
                fieldStr = perSFRInfo.getField();
                if ((null != fieldStr) && (fieldStr.length() > 0))
                    fieldPattern = Pattern.compile(fieldStr);
                if (null != sfrPattern) {
                    for (SFRInfo sfrInfo:sfrInfos) {
                        fieldMatches = false;
                        sfrMatches = false;
                        critical = perSFRInfo.getCritical();
                        sfrName = sfrInfo.getName();
                        // matches() needs the whole name to match, so pattern TMR[0-9] accepts
                        // TMR1 and TMR2 but not TMR10.
                        if (sfrPattern.matcher(sfrName).matches()) {
                            sfrMatches = true;
                            fieldMatches = true;
                            // With a field pattern, at least one field must also fully match: sfr
                            // T1CON with field TON accepts T1CON only if it has a field named TON.
                            if (null != fieldPattern) {
                                //one of the sfr's fields must match the regex for fieldPattern
                                String fieldName = null;
                                fieldMatches = false;
                                for (Iterator fieldIterator = sfrInfo.getFields().iterator(); fieldIterator.hasNext() && !fieldMatches;) {
                                    fieldName = (String) fieldIterator.next();
                                    if (fieldPattern.matcher(fieldName).matches())
                                        fieldMatches = true;
                                }
                            }
                        }
                        if (sfrMatches && fieldMatches) {
                            //we found a sfr for this peripheral !
                            //add to peripheral list if it's not there already
                            if (!perAndSFRs.getSFRs().contains(sfrName))
                                perAndSFRs.AddSFR(sfrName);
                            // Non-critical matches are still listed, but only a critical match
                            // makes the peripheral present; one with only non-critical matches is
                            // dropped with its list.
                            if (critical)
                                periphFound = true;
                        }
                    }
                }
            }
            if (periphFound) {
                Collections.sort(perAndSFRs.getSFRs());
                periphsAndSFRs.add(perAndSFRs);
            }
        }
        // Entries are ordered by peripheral name, and two peripheral elements with the same name
        // stay separate entries.
        Collections.sort(periphsAndSFRs, new PerAndSFRsDefault.PerAndSFRsComparator());
    }
}
