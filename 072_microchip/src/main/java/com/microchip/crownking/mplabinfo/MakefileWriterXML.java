/*
 * Parses a makefileWriter element into the settings, extension map, optional makeCode block, make
 * rules and builds that makefile generation reads through the getters. init does all the work and
 * must run after construction. When the class attribute is set, init reads nothing else, leaving
 * the flags false, runtimeClass null, makeCode null and every collection empty. Rules are kept in
 * document order and found by linear search on id. Builds are kept in a map keyed by their
 * buildtype, which may only be standalone or archive.
 */
package com.microchip.crownking.mplabinfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

/*
 * The element <makefileWriter> describes the makefile part of
 * a tool. It has a class attribute that specifies the class
 * implementing the makefile writer. Further elements describe
 * the process of makefile generation; one of such elements are
 * makeRule elements.
 */
public class MakefileWriterXML extends DeviceDendron {

    private Node makefileWriterNode;
    private MakeCode makeCode;
    private List<MakeRuleEmitterXML> makeRules;
    private String makefileWriterClassName;
    private boolean checkOs;
    private boolean addDependencies;
    /**
     * Holds at most two entries, one per allowed buildtype; a later build element with the same
     * buildtype replaces the earlier one.
     */
    private Map<String, Build> mapBuildIDToBuildInfo;
    private Map<String, String> mapInputToOutputExtensions;
    public static final String APPLICATION_TYPE = "standalone";
    public static final String LIBRARY_TYPE = "archive";
    public static final String ATTRIBUTE_CLASS = "class";
    public static final String ATTRIBUTE_IDREF = "idref";
    public static final String ATTRIBUTE_BUILDTYPE = "buildtype";
    public static final String ATTRIBUTE_CHECKOS = "checkos";
    public static final String ATTRIBUTE_ADD_DEPENDENCIES = "adddependencies";
    public static final String ATTRIBUTE_RUNTIMECLASS = "runtimepropertiesclass";
    public static final String ELEMENT_MAKERULE = "makeRule";
    public static final String ELEMENT_MAKECODE = "makeCode";
    public static final String ELEMENT_BUILD = "build";
    public static final String ELEMENT_INPUT_TO_OUTPUT_EXTENSION = "inputToOutputExtensionMap";
    public static final String ATTRIBUTE_SRC = "src";
    public static final String ATTRIBUTE_DST = "dst";

    MakefileWriterXML(Node makefileWriterNode) {
        this.makefileWriterNode = makefileWriterNode;
        this.makeRules = new ArrayList<>();
        this.mapBuildIDToBuildInfo = new HashMap<>();
        this.mapInputToOutputExtensions = new HashMap<>();
    }

    void init() throws MakefileXMLException {
        this.makefileWriterClassName = getElse(makefileWriterNode, ATTRIBUTE_CLASS, "");
        // The rest of the structure is parsed only when class is empty. Example: with class set to
        // a writer class name, getMakeRules() returns an empty list and getApplicationBuild()
        // returns null.
        if (this.makefileWriterClassName.length() == 0) {
            this.checkOs = getAsBooleanElse(makefileWriterNode, ATTRIBUTE_CHECKOS, false);
            this.addDependencies = getAsBooleanElse(makefileWriterNode, ATTRIBUTE_ADD_DEPENDENCIES, false);
            this.runtimeClass = getElse(makefileWriterNode, ATTRIBUTE_RUNTIMECLASS, "");
            // The clear calls make a repeated init replace the earlier content instead of adding
            // to it.
            this.mapInputToOutputExtensions.clear();
            List<Node> extNodes = this.children(this.makefileWriterNode, 
                    new SpecificNodePredicate(ELEMENT_INPUT_TO_OUTPUT_EXTENSION));
            for (Node extNode: extNodes) {
                String src = getElse(extNode, ATTRIBUTE_SRC, "");
                String dst = getElse(extNode, ATTRIBUTE_DST, "");
                // Both attributes are required; a repeated src overwrites the earlier dst in the
                // map, so the last mapping wins.
                if (src.length() == 0) {
                    this.quit("MakefileWriterXML::init, found element " + 
                            ELEMENT_INPUT_TO_OUTPUT_EXTENSION + " with no attribute "
                            + ATTRIBUTE_SRC);
                }
                if (dst.length() == 0) {
                    this.quit("MakefileWriterXML::init, found element " + 
                            ELEMENT_INPUT_TO_OUTPUT_EXTENSION + " with no attribute "
                            + ATTRIBUTE_DST);
                }
                this.mapInputToOutputExtensions.put(src, dst);
            }
            List<Node> makeCodeElements = this.children(this.makefileWriterNode,
                    new SpecificNodePredicate(ELEMENT_MAKECODE));
            // Zero makeCode children leave makeCode null, exactly one is parsed, and two or more
            // throw.
            this.makeCode = null;
            if (makeCodeElements.size() != 0) {
                if (makeCodeElements.size() == 1) {
                    makeCode = new MakeCode(makeCodeElements.get(0));
                    makeCode.init();
                }
                else {
                    this.quit("MakefileWriterXML::init, found more that one element of type "
                            + ELEMENT_MAKECODE);
                }
            }
            makeRules.clear();
            // Each rule is initialised before it is added. A failing rule ends init, leaving the
            // rules before it in the list and no builds parsed in this call.
            List<Node> toolNodes = this.children(this.makefileWriterNode, new SpecificNodePredicate(ELEMENT_MAKERULE));
            for (Node toolNode : toolNodes) {
                MakeRuleEmitterXML cle = new MakeRuleEmitterXML(toolNode);
                cle.init();
                makeRules.add(cle);
            }
            List<Node> buildNodes = this.children(makefileWriterNode, new SpecificNodePredicate(ELEMENT_BUILD));
            mapBuildIDToBuildInfo.clear();
            for (Node buildNode : buildNodes) {
                String buildType = getElse(buildNode, ATTRIBUTE_BUILDTYPE, "");
                // quit always throws, so only the last branch, which has a valid buildtype, builds
                // and stores a Build.
                if (buildType.length() == 0) {
                    quit("MakefileWriterXML::init, build node missing required attribute " 
                            + ATTRIBUTE_BUILDTYPE);
                }
                else if ((! buildType.equals(APPLICATION_TYPE)) 
                        && (! buildType.equals(LIBRARY_TYPE))) {
                    quit("MakefileWriterXML::init, build invalid id " + buildType +
                            ". Expected one of " + APPLICATION_TYPE + " or " + LIBRARY_TYPE);
                }
                else {
                    Build build = new Build(buildNode);
                    build.init();
                    mapBuildIDToBuildInfo.put(buildType, build);
                }
            }
        }
    }
    
    private void quit(String error) throws MakefileXMLException {
        Logger.getLogger(MakefileWriterXML.class.getName()).log(Level.SEVERE, error);
        throw new MakefileXMLException(error);
    }

    /**
     * Linear scan over the rules in document order; returns true as soon as one id equals
     * stepName.
     */
    private boolean isMakeRuleValid(String stepName) {
        boolean res = false;
        for (MakeRuleEmitterXML makeRule : this.makeRules) {
            if (makeRule.getId().equals(stepName)) {
                res = true;
                break;
            }
        }
        return res;
    }

    public String getMakefileWriterClass() {
        return makefileWriterClassName;
    }

    public String getRuntimeClass() {
        return runtimeClass;
    }

    public List<MakeRuleEmitterXML> getMakeRules() {
        return makeRules;
    }

    /**
     * Ids are not checked for uniqueness, so with duplicates the first rule in document order is
     * returned; returns null when no rule matches, including before init.
     */
    public MakeRuleEmitterXML getMakeRuleByID (String id) {
        MakeRuleEmitterXML res = null;
        for (MakeRuleEmitterXML cle : this.makeRules) {
            if (cle.getId().equals(id)) {
                res = cle;
                break;
            }
        }
        return res;
    }

    /**
     * Returns null for any id other than a parsed buildtype, e.g. getBuildByID("archive") when no
     * archive build element exists.
     */
    public Build getBuildByID(String id) {
        Build res = null;
        if (mapBuildIDToBuildInfo.containsKey(id)) {
            res = mapBuildIDToBuildInfo.get(id);
        }
        return res;
    }

    /**
     * Returns the map's live key view, so it reflects a later init, and removing a key through it
     * removes that build; HashMap gives no fixed order.
     */
    public Set<String> getListOfBuildIDs() {
        return mapBuildIDToBuildInfo.keySet();
    }

    public Build getApplicationBuild() {
        return getBuildByID(APPLICATION_TYPE);
    }

    public MakeCode getMakeCode() {
        return makeCode;
    }

    public Build getLibraryBuild() {
        return getBuildByID(LIBRARY_TYPE);
    }

    public boolean isCheckOs() {
        return checkOs;
    }

    /**
     * The internal map itself, keyed by source extension.
     */
    public Map<String, String> getMapInputToOutputExtensions() {
        return mapInputToOutputExtensions;
    }

    public boolean isAddDependencies() {
        return addDependencies;
    }

    private String runtimeClass;
}
