package com.microchip.crownking.mplabinfo;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

/**
 * BuildStep class represents an individual step
 * in either some type of build. Currently that is
 * limited to 
 * a) "main" (application) build in MPLAB
 * b) "archive" build for libraries
 * Each build step comes with a link to "IDREF"; the associated
 * tool is defined elsewhere, in make elements (makeRuleXML items)
 * of the makefileWriter.
 * The build steps also include conditions, which the tools do not.
 */
public class BuildStep extends ConditionalElement {

    private String id;

    /**
     * Constructor for BuildStep, it requires unique ID (in same 
     * build type) input in emitterNode
     * @param emitterNode 
     */
    public BuildStep(Node emitterNode) {
        super(emitterNode);
    }

    /**
     * Initialization function for BuildStep object; it parses all data
     * from node used to construct build step (currently idref and
     * conditions derived from ConditionalElement)
     * @throws com.microchip.crownking.mplabinfo.MakefileXMLException 
     */
    void init() throws MakefileXMLException {
        super.init(); // valid conditions
        this.id = getElse(this.emitterNode, "idref", "");
        // An absent idref and an empty one are both read as "" and rejected in the same way.
        if (this.id.length() == 0) {
             this.quit("Build::init, found buildStep with missing attribute idref");
        }
    }

    /**
     * Method returns id of this buildStep. Id needs to be unique in the build.
     * @return id of this build step
     */
    public String getID() {
        return this.id;
    }

    protected void quit(String error) throws MakefileXMLException {
        Logger.getLogger(BuildStep.class.getName()).log(Level.SEVERE, error);
        throw new MakefileXMLException(error);
    }
}
