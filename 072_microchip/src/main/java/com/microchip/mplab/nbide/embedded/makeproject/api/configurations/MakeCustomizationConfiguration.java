/*
 * Holds build customization options: pre- and post-build commands with their enable flags, an
 * alternative hex file to load, and flags for hex handling. Most setters raise the dirty flag only
 * when the new value differs, and they never lower it. assign instead recomputes the flag from a
 * field-by-field comparison, so it can also clear it. clone goes through the copy constructor,
 * which copies every option but not the dirty flag.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

public class MakeCustomizationConfiguration {

    private boolean applyPreBuildStep;
    private boolean applyPostBuildStep;
    private boolean useAternativeHexFileName;
    private boolean putChecksumInUserID;
    private boolean handleLongLines;
    private boolean normalizeHexFile;
    private boolean isDirty = false;
    private String preBuildStep;
    private String postBuildStep;
    private String alternativeHexFileNameToLoad;

    public boolean isUseAternativeHexFileName() {
        return useAternativeHexFileName;
    }

    public void setUseAternativeHexFileName(boolean useAternativeHexFileName) {
        // The flag is raised only on an actual change; setting the same value leaves it as it was.
        if (this.useAternativeHexFileName != useAternativeHexFileName) {
            setDirty(true);
        }
        this.useAternativeHexFileName = useAternativeHexFileName;
    }

    public MakeCustomizationConfiguration() {
        // String fields start as "" because their setters and assign call equals on the current
        // value.
        alternativeHexFileNameToLoad = "";
        useAternativeHexFileName = false;
        applyPostBuildStep = false;
        postBuildStep = "";
        applyPreBuildStep = false;
        preBuildStep = "";
        putChecksumInUserID = false;
        handleLongLines = false;
        normalizeHexFile = false;
    }

    /**
     * isDirty stays false, so a copy starts clean whatever the original's state.
     */
    public MakeCustomizationConfiguration(MakeCustomizationConfiguration orig) {
        alternativeHexFileNameToLoad = orig.alternativeHexFileNameToLoad;
        applyPostBuildStep = orig.applyPostBuildStep;
        applyPreBuildStep = orig.applyPreBuildStep;

        postBuildStep = orig.postBuildStep;
        preBuildStep = orig.preBuildStep;
        useAternativeHexFileName = orig.useAternativeHexFileName;

        putChecksumInUserID = orig.putChecksumInUserID;
        handleLongLines = orig.handleLongLines;
        normalizeHexFile = orig.normalizeHexFile;
    }

    @Override
    public MakeCustomizationConfiguration clone() {
        return new MakeCustomizationConfiguration(this);
    }

    public void setDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public String getAlternativeHexFileNameToLoad() {
        return alternativeHexFileNameToLoad;
    }

    public void setAlternativeHexFileNameToLoad(String alternativeHexFileNameToLoad) {
        // equals is called on the current value, so that value must not be null here. A null
        // argument counts as a change.
        if (!this.alternativeHexFileNameToLoad.equals(alternativeHexFileNameToLoad)) {
            setDirty(true);
        }
        this.alternativeHexFileNameToLoad = alternativeHexFileNameToLoad;
    }

    public boolean isApplyPostBuildStep() {
        return applyPostBuildStep;
    }

    public void setApplyPostBuildStep(boolean applyPostBuildStep) {
        if (this.applyPostBuildStep != applyPostBuildStep) {
            setDirty(true);
        }
        this.applyPostBuildStep = applyPostBuildStep;
    }

    public boolean isApplyPreBuildStep() {
        return applyPreBuildStep;
    }

    public void setApplyPreBuildStep(boolean applyPreBuildStep) {
        if (this.applyPreBuildStep != applyPreBuildStep) {
            setDirty(true);
        }
        this.applyPreBuildStep = applyPreBuildStep;
    }

    public String getPostBuildStep() {
        return postBuildStep;
    }

    public void setPostBuildStep(String postBuildStep) {
        // Uses the same change test as the hex file name setter.
        if (!this.postBuildStep.equals(postBuildStep)) {
            setDirty(true);
        }
        this.postBuildStep = postBuildStep;
    }

    public String getPreBuildStep() {
        return preBuildStep;
    }

    public void setPreBuildStep(String preBuildStep) {
        if (!this.preBuildStep.equals(preBuildStep)) {
            setDirty(true);
        }
        this.preBuildStep = preBuildStep;
    }

    public boolean isHandleLongLines() {
        return handleLongLines;
    }

    public void setHandleLongLines(boolean handleLongLines) {
        if (this.handleLongLines != handleLongLines) {
            setDirty(true);
        }

        this.handleLongLines = handleLongLines;
    }

    public boolean isNormalizeHexFile() {
        return this.normalizeHexFile;
    }

    public void setNormalizeHexFile(boolean normalizeHexFile) {
        this.normalizeHexFile = normalizeHexFile;
    }

    public boolean isPutChecksumInUserID() {
        return putChecksumInUserID;
    }

    public void setPutChecksumInUserID(boolean putChecksumInUserID) {
        if (this.putChecksumInUserID != putChecksumInUserID) {
            setDirty(true);
        }
        this.putChecksumInUserID = putChecksumInUserID;
    }

    void assign(MakeCustomizationConfiguration conf) {
        // The flag becomes true exactly when any of the nine options differs, so assigning
        // identical values clears an earlier mark. The pre- and post-build checks are skipped
        // while the current string is null. For example, a current preBuildStep of "" with an
        // incoming "make x" marks dirty, but a current null with the same incoming value does not.
        this.setDirty(!alternativeHexFileNameToLoad.equals(conf.getAlternativeHexFileNameToLoad())
                || applyPostBuildStep != conf.isApplyPostBuildStep()
                || applyPreBuildStep != conf.isApplyPreBuildStep()
                || (postBuildStep != null && !postBuildStep.equals(conf.getPostBuildStep()))
                || (preBuildStep != null && !preBuildStep.equals(conf.getPreBuildStep()))
                || useAternativeHexFileName != conf.isUseAternativeHexFileName()
                || putChecksumInUserID != conf.isPutChecksumInUserID()
                || this.handleLongLines != conf.isHandleLongLines()
                || this.normalizeHexFile != conf.isNormalizeHexFile());

        // Fields are assigned directly rather than through the setters, so the flag computed above
        // stays as it is.
        alternativeHexFileNameToLoad = conf.getAlternativeHexFileNameToLoad();
        applyPostBuildStep = conf.isApplyPostBuildStep();
        applyPreBuildStep = conf.isApplyPreBuildStep();
        postBuildStep = conf.getPostBuildStep();
        preBuildStep = conf.getPreBuildStep();
        useAternativeHexFileName = conf.isUseAternativeHexFileName();
        putChecksumInUserID = conf.isPutChecksumInUserID();
        handleLongLines = conf.isHandleLongLines();
        normalizeHexFile = conf.isNormalizeHexFile();
    }
}
