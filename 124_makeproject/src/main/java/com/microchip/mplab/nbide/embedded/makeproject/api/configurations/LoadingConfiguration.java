/*
 * Holds a project configuration's loading settings: whether an alternate loadable replaces the
 * usual output, which file that is, extra loadable items, and a production-load parse flag. Each
 * setting sits in its own configuration wrapper. The copy constructor and clone give independent
 * copies of all four wrappers. assign adopts another instance's settings and raises the dirty flag
 * when any of them differ. hasExtraLoadableInPlay decides whether any extra item would actually be
 * loaded.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

public class LoadingConfiguration {

    BooleanConfiguration useAlternateLoadable;
    StringConfiguration  alternateLoadable;
	VectorConfiguration<LoadableItem> extraLoadables;
    BooleanConfiguration parseOnProductionLoad;
    private boolean isDirty = false;

    /**
     * Clones each wrapper so the copy can change without touching otherConf; the dirty flag is not
     * copied and starts false.
     */
    public LoadingConfiguration(LoadingConfiguration otherConf) {
		useAlternateLoadable = otherConf.useAlternateLoadable.clone();
		alternateLoadable = otherConf.alternateLoadable.clone();
		extraLoadables = otherConf.extraLoadables.clone();
        parseOnProductionLoad = otherConf.parseOnProductionLoad.clone();
	}

	public LoadingConfiguration() {
		// Defaults: no alternate loadable, an empty alternate path, no extra loadables, and no
		// parsing on production load.
		useAlternateLoadable = new BooleanConfiguration(null, false);
		alternateLoadable    = new StringConfiguration(null, "");
		extraLoadables       = new VectorConfiguration<>(null);
        parseOnProductionLoad = new BooleanConfiguration(null, false);
	}

    public BooleanConfiguration getParseOnProductionLoad() {
        return parseOnProductionLoad;
    }

    public void setParseOnProductionLoad(BooleanConfiguration parseOnProductionLoad) {
        this.parseOnProductionLoad = parseOnProductionLoad;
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

    /**
     * Return currently selected extra loadables
     * @return
     */
	public VectorConfiguration<LoadableItem> getExtraLoadables() {
		return extraLoadables;
	}

    /**
     * Really do check if user intent is to load any other loadable file
     * @return true if there is an actual extra loadable expected to be loaded
     */
    public boolean hasExtraLoadableInPlay() {
        // Returns true at the first item that counts. A file item always counts, but a project
        // item counts only if its artifact is set to build. For example, [project with build off,
        // file] gives true, [project with build off] gives false, and an empty list gives false.
        for(LoadableItem item:getExtraLoadables().getValue()) {
            // extra loadable @project is in play only if this is expected to be built
            if(item.isProject()) {
                if (item.getMakeArtifact().getBuild()) return true;
            } else return true;
        }
        return false;
    }

	public void setExtraLoadables(VectorConfiguration<LoadableItem> extraLoadables) {
		this.extraLoadables = extraLoadables;
	}

	/**
	 * Checks the four settings in order and stops at the first difference; the dirty flag is only
	 * ever raised here, never cleared.
	 */
	public void assign(LoadingConfiguration otherConf) {
		if(useAlternateLoadable.getValue() != otherConf.useAlternateLoadable.getValue()) {
			setDirty(true);
		} else if(alternateLoadable.getValue() != otherConf.alternateLoadable.getValue()) {
			setDirty(true);
		} else if(!extraLoadables.equals(otherConf.extraLoadables)) {
			setDirty(true);
		} else if(parseOnProductionLoad.getValue() != otherConf.parseOnProductionLoad.getValue()) {
			setDirty(true);
		}
        // The alternate-loadable and parse wrappers become the same objects as otherConf's, while
        // the extra-loadables vector is cloned, so only that list stays independent afterwards.
        setUseAlternateLoadable(otherConf.getUseAlternateLoadable());
        setAlternateLoadable(otherConf.getAlternateLoadable());
        setExtraLoadables(otherConf.getExtraLoadables().clone());
        setParseOnProductionLoad(otherConf.parseOnProductionLoad);
    }

	/**
	 * Copies through the copy constructor, so the clone has its own wrappers and a cleared dirty
	 * flag.
	 */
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

    /**
     * Reports valid unconditionally; no setting is checked.
     */
    public boolean isValid() {
        return true;
    }
}
