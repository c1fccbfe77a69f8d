/*
 * Groups the load settings: a flag to use an alternate loadable, that loadable's path, and a list
 * of extra loadable items. The copy constructor clones each part, while assign takes over the
 * other instance's setting objects by reference. hasExtraLoadableInPlay scans the extra list to
 * decide whether any item would actually be loaded.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

public class LoadingConfiguration {

    BooleanConfiguration useAlternateLoadable;
    StringConfiguration alternateLoadable;
    VectorConfiguration<LoadableItem> extraLoadables;
    private boolean isDirty = false;

    /**
     * The dirty flag is not copied, so a copy starts clean.
     */
    public LoadingConfiguration(LoadingConfiguration orig) {
        useAlternateLoadable = orig.useAlternateLoadable.clone();
        alternateLoadable = orig.alternateLoadable.clone();
        extraLoadables = orig.extraLoadables.clone();
    }

    public LoadingConfiguration() {
        useAlternateLoadable = new BooleanConfiguration(null, false);
        alternateLoadable = new StringConfiguration(null, "");
        extraLoadables = new VectorConfiguration<LoadableItem>(null);
    }

    public BooleanConfiguration getUseAlternateLoadable() {
        return useAlternateLoadable;
    }

    public void setUseAlternateLoadable(BooleanConfiguration useAlternateLoadable) {
        this.useAlternateLoadable = useAlternateLoadable;
    }

    public StringConfiguration getAlternateLoadable() {
        return alternateLoadable;
    }

    public void setAlternateLoadable(StringConfiguration alternateLoadable) {
        this.alternateLoadable = alternateLoadable;
    }

    public VectorConfiguration<LoadableItem> getExtraLoadables() {
        return extraLoadables;
    }

    public boolean hasExtraLoadableInPlay() {
        // Returns true at the first plain file item, or at the first project item whose artifact
        // is marked for build. An empty list, or one holding only unbuilt projects, yields false.
        for (LoadableItem item : getExtraLoadables().getValue()) {
            if (item.isProject()) {
                if (item.getMakeArtifact().getBuild()) {
                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    public void setExtraLoadables(VectorConfiguration<LoadableItem> extraLoadables) {
        this.extraLoadables = extraLoadables;
    }

    public void assign(LoadingConfiguration conf) {
        // This compares object identity, not contents, so a separate object holding equal values
        // still marks the configuration dirty. The flag is only ever raised here, never cleared.
        if (useAlternateLoadable != conf.useAlternateLoadable) {
            setDirty(true);
        } else if (alternateLoadable != conf.alternateLoadable) {
            setDirty(true);
        } else if (extraLoadables != conf.extraLoadables) {
            setDirty(true);
        }

        // The other instance's objects are adopted by reference, so later changes through either
        // instance are shared.
        setUseAlternateLoadable(conf.getUseAlternateLoadable());
        setAlternateLoadable(conf.getAlternateLoadable());
        setExtraLoadables(conf.getExtraLoadables());
    }

    @Override
    public LoadingConfiguration clone() {
        return new LoadingConfiguration(this);
    }

    public void setDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public boolean isValid() {
        return true;
    }
}
