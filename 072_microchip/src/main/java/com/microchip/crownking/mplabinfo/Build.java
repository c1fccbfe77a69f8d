/*
 * Turns one build element into its output and debuggable file suffixes and an ordered list of
 * BuildStep objects, all filled in by init, which is called once after construction. Until init
 * runs, both suffix fields are null and the step list is empty. The two provider getters instead
 * read the class attribute of a named child element on each call, and they return null when that
 * element is absent.
 */
package com.microchip.crownking.mplabinfo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

/**
 * Build class represents build steps for a given MPLAB build
 * (currently either application build, or archive build). It includes
 * links to all BuildStep objects (which include references to makeRule
 * elements representing tools, as well as conditions and filters on
 * when they should be activated).
 */
public class Build extends DeviceDendron {

    private Node build;
    private List<BuildStep> buildSteps;
    public static final String ELEMENT_BUILDSTEP = "buildStep";
    public static final String ATTRIBUTE_OUTPUT_EXTENSION = "outputextension";
    public static final String ATTRIBUTE_DEBUGGABLE_EXTENSION = "debuggableextension";
    private String outputExtension;
    private String debuggableExtension;

    public String getOutputFilenameSuffix()
    {
      return outputExtension;
    }

    public String getDebuggableFilenameSuffix()
    {
      return debuggableExtension;
    }

    public String getOutputFilenameSuffixProvider()
    {
      Node provider_node = first("outputFilenameSuffixProvider");
      if (provider_node != null)
        return get(provider_node, "class");
      else
        return null;
    }

    public String getDebuggableFilenameSuffixProvider()
    {
      Node provider_node = first("debuggableFilenameSuffixProvider");
      if (provider_node != null)
        return get(provider_node, "class");
      else
        return null;
    }

    /**
     * Collects the idref of each step in list order; duplicate ids are kept, since BuildStep's
     * init does not check them for uniqueness.
     */
    public List<String> getBuildStepsIDs() {
        List<String> res = new ArrayList<>();
        for (BuildStep bs: this.buildSteps) {
            res.add(bs.getID());
        }
        return res;
    }

    /**
     * Returns the internal list itself, not a copy, so callers see the steps added by init.
     */
    public List<BuildStep> getBuildSteps() {
        return this.buildSteps;
    }

    Build( Node build) {
        this.build = build;
        this.node = build;
        this.buildSteps = new ArrayList<>();
    }

    protected void quit ( String error ) throws MakefileXMLException
    {
        Logger.getLogger(BasicEmitter.class.getName()).log(Level.SEVERE, error);
        throw new MakefileXMLException (error);
    }

    void init() throws MakefileXMLException {
        // Both attributes fall back to an empty string, so after init the suffix getters return ""
        // rather than null when the attribute is absent.
        outputExtension = getElse(build, ATTRIBUTE_OUTPUT_EXTENSION, "");
        debuggableExtension = getElse(build, ATTRIBUTE_DEBUGGABLE_EXTENSION, "");
        List<Node> buildStepsXML =
            this.children(this.build, new SpecificNodePredicate(ELEMENT_BUILDSTEP));
        // Each step is initialised before it is added; a step without idref makes BuildStep.init
        // throw MakefileXMLException, which ends the loop and keeps the earlier steps in the list.
        for (Node step : buildStepsXML) {
            BuildStep buildStep = new BuildStep(step);
            buildStep.init();
            this.buildSteps.add(buildStep);
        }
    }

};
