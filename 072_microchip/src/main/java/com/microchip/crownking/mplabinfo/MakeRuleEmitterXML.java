/*
 * Reads one makeRule element into the rule's attributes and an ordered list of emitters. init
 * first copies the attributes, with "" or false as the fallback, and rejects a rule without an id.
 * It then takes the children whose local name is one of five emitter names, builds the matching
 * emitter class for each, runs its init and appends it. Any failure raises MakefileXMLException
 * through quit and ends init at that point, leaving the emitters built so far in the list. The
 * getters return meaningful values only after init.
 */
package com.microchip.crownking.mplabinfo;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Class representing one of the items for makefile creation (delivered as
 * element of type <makeRule>
 * @see BasicEmitter
 * @see TextEmitter
 * @see OptionEmitter
 */

public class MakeRuleEmitterXML extends MakeElement {

    private static final String ELEMENT_OPTIONEMITTER  = "optionEmitter";
    private static final String ELEMENT_REDIRECTSTART  = "redirectStart";
    private static final String ELEMENT_REDIRECTSTOP   = "redirectStop";
    private static final String ELEMENT_REDIRECTCHANGE = "redirectChange";
    /**
     * The names handed to FindNodesPredicate. A child with any other name is never returned by
     * children, so adding an emitter kind needs both a name here and a branch in init.
     */
    private String [] possibleEmitters = {
        ELEMENT_TEXTEMITTER, 
        ELEMENT_OPTIONEMITTER,
        ELEMENT_REDIRECTSTART,
        ELEMENT_REDIRECTSTOP,
        ELEMENT_REDIRECTCHANGE };
    /**
     * init appends to this list and never clears it, so calling init a second time would add each
     * emitter again.
     */
    private List<BasicEmitter> emitters = new ArrayList<>();
    private String prerequisites;
    private String prerequisitesNoSource;
    private String target;
    private boolean markAsPhony;
    private boolean finalRule;
    private String commandLineProvider;
    private static final String ATTRIBUTE_PREREQUISITES = "prerequisites";
    private static final String ATTRIBUTE_PREREQUISITES_NO_SOURCE = "prerequisitesnosource";
    private static final String ATTRIBUTE_ID = "id";
    private static final String ATTRIBUTE_TARGET = "target";
    private static final String ATTRIBUTE_PHONY = "markasphony";
    private static final String ATTRIBUTE_FINAL = "final";
    private static final String ATTRIBUTE_COMMAND_LINE_PROVIDER = "commandlineprovider";
    
    public boolean isPhony() {
        return markAsPhony;
    }

    /**
     * Whether this rule makes the final image (checksum, hex normalizing and merging follow it).
     */
    public boolean isFinal() {
        return finalRule;
    }

    /**
     * The class (CompilerMacrosProviderInterface) given this rule's compile options, or "".
     */
    public String getCommandLineProvider() {
        return commandLineProvider;
    }

    public String getTarget() {
        return target;
    }

    public MakeRuleEmitterXML(Node node) {
        super(node);
    }

    public void init() throws MakefileXMLException {
        prerequisites = getElse(myNode, ATTRIBUTE_PREREQUISITES, "");
        prerequisitesNoSource = getElse(myNode, ATTRIBUTE_PREREQUISITES_NO_SOURCE, "");
        target = getElse(myNode, ATTRIBUTE_TARGET, "");
        runtimeClass = getElse(myNode, ATTRIBUTE_RUNTIMECLASS, "");
        id = getElse(myNode, ATTRIBUTE_ID, "");
        markAsPhony = getAsBooleanElse(myNode, ATTRIBUTE_PHONY, false);
        finalRule = getAsBooleanElse(myNode, ATTRIBUTE_FINAL, false);
        commandLineProvider = getElse(myNode, ATTRIBUTE_COMMAND_LINE_PROVIDER, "");
        // Checked after all attributes are read, so a rule without an id still throws before any
        // emitter is built.
        if (id.length() == 0) {
            this.quit("makeRuleXML::init, missing attribute id");
        }
        List<Node> emitterNodes = children(myNode, new MakeElement.FindNodesPredicate(possibleEmitters));
        for (Node emitterNode : emitterNodes) {
            String emitterType = emitterNode.getLocalName();
            // A textEmitter is rejected here, before it is constructed, when its text attribute is
            // missing or empty.
            if (emitterType.equals(ELEMENT_TEXTEMITTER)) {  
                String textAttribute = getElse(emitterNode, ATTRIBUTE_TEXT, "");
                if (textAttribute.length() > 0) {
                    TextEmitter te = new TextEmitter(emitterNode);
                    te.init();
                    emitters.add(te);
                }
                else {
                    this.quit("makeRuleXML::init, textemitter, did not find text attribute");
                }
            }
            else if (emitterType.equals(ELEMENT_OPTIONEMITTER)) {
                OptionEmitter oe = new OptionEmitter(emitterNode);
                oe.init();
                emitters.add(oe);
            }
            else if (emitterType.equals(ELEMENT_REDIRECTSTART)) {
               RedirectStart rs = new RedirectStart(emitterNode);
               rs.init();
               emitters.add(rs);
            }
            else if (emitterType.equals(ELEMENT_REDIRECTCHANGE)) {
               RedirectChange rc = new RedirectChange(emitterNode);
               rc.init();
               emitters.add(rc);
            }
            else if (emitterType.equals(ELEMENT_REDIRECTSTOP)) {
               RedirectStop rs = new RedirectStop(emitterNode);
               rs.init();
               emitters.add(rs);
            }
            else {
                // Reached only when possibleEmitters holds a name with no branch above, since the
                // predicate has already filtered the children by name.
                this.quit("makeRuleXML::init, found unknown emitter type " + emitterType);
            }
        }
    }

    /**
     * Returns the internal list, in the order the children were found, rather than a copy.
     */
    public List<BasicEmitter> getEmitters() {
        return emitters;
    }

    public String getPrerequisites() {
        return prerequisites;
    }

    public String getPrerequisitesNoSource() {
        return prerequisitesNoSource;
    }

    public String getRuntimeClass() {
        return runtimeClass;
    }

    public String getId() {
        return id;
    }
    /**
     * Declared here but, like the fields above, assigned only in init; both are null before init
     * runs.
     */
    private String runtimeClass;
    private String id;
}
