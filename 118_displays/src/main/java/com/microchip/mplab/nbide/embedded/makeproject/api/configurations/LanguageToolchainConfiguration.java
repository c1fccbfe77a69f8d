/*
 * Holds a toolchain choice as three string settings: a meta ID, a directory and a version.
 * getDisplayName builds a label from whichever of them are non-empty. assign copies another
 * configuration's values into this one's own StringConfiguration objects and raises the dirty flag
 * only when a value changes. clone instead builds a new instance around clones of the three
 * settings.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;

public class LanguageToolchainConfiguration {

    private StringConfiguration metaID;
    private StringConfiguration dir;
    private StringConfiguration version;
    private boolean isDirty = false;

    /**
     * Only clone uses this constructor. isDirty is not copied, so a clone always starts with the
     * field's initial false. All three fields of orig must be non-null, because each is cloned.
     */
    private LanguageToolchainConfiguration(LanguageToolchainConfiguration orig) {
        metaID = orig.metaID.clone();
        this.dir = orig.dir.clone();
        this.version = orig.version.clone();
    }

    /**
     * Every setting starts with an empty value, so a new instance has no meta ID, and its display
     * name is "(...)" until one is set.
     */
    public LanguageToolchainConfiguration() {
        metaID = new StringConfiguration(null, "");
        dir = new StringConfiguration(null, "");
        version = new StringConfiguration(null, "");
    }

    /**
     * This reads and writes the meta ID only; the directory and version are reached through their
     * own getters.
     */
    public String getValue() {
        return metaID.getValue();
    }

    public void setValue(String val) {
        metaID.setValue(val);
    }

    public StringConfiguration getMetaID() {
        return metaID;
    }

    /**
     * A null here counts as absent for the display name. However, getValue, setValue and assign
     * call through the field, so they need it non-null.
     */
    public void setMetaID(StringConfiguration val) {
        this.metaID = val;
    }

    public StringConfiguration getDir() {
        return dir;
    }

    public void setDir(StringConfiguration val) {
        dir = val;
    }

    public StringConfiguration getVersion() {
        return version;
    }

    public void setVersion(StringConfiguration val) {
        version = val;
    }

    /**
     * The installed toolchain; none is known until the toolchain managers are built (072's full
     * copy of this class then takes over from this one).
     */
    public LanguageToolchain findToolchain() {
        // This always returns null, so any caller must handle there being no toolchain.
        return null;
    }

    public String getName() {
        return getDisplayName();
    }

    public String getDisplayName() {
        return getDisplayName(false);
    }

    /**
     * The branch is chosen by which settings are present. For example, id "tc", version "2" and
     * dir "/d" give "tc (v2) [/d]". Without the version this is "tc [/d]", and without the dir it
     * is "tc (v2)". Without a meta ID the result is "(...)", whatever else is set.
     */
    public String getDisplayName(boolean isFound) {
        if (hasMetaID() && (hasVersion()) && hasDir()) {
            return String.format("%s (v%s) [%s]", getMetaID().getValue(), getVersion().getValue(), getDir().getValue());
        } else if (hasMetaID() && hasDir()) {
            return String.format("%s [%s]", getMetaID().getValue(), getDir().getValue());
        } else if (hasMetaID() && hasVersion()) {
            return String.format("%s (v%s)", getMetaID().getValue(), getVersion().getValue());
        } else {
            return "(...)";
        }
    }

    /**
     * A null setting, a null value and an empty string all count as absent.
     */
    private boolean hasStringConf(StringConfiguration conf) {
        return conf != null && conf.getValue() != null && conf.getValue().length() > 0;
    }

    private boolean hasMetaID() {
        return hasStringConf(metaID);
    }

    private boolean hasDir() {
        return hasStringConf(dir);
    }

    private boolean hasVersion() {
        return hasStringConf(version);
    }

    /**
     * Mapping null to "" lets assign compare with equals without a null check, and it makes null
     * and "" count as the same value.
     */
    private String ensureNotNull(String val) {
        if (val == null) {
            return "";
        } else {
            return val;
        }
    }

    /**
     * Values are copied, not the StringConfiguration objects, so later changes to conf do not
     * reach this instance. Any null value is stored here as "".
     */
    public void assign(LanguageToolchainConfiguration conf) {
        String oldMetaID = ensureNotNull(getMetaID().getValue());
        String newMetaID = ensureNotNull(conf.getMetaID().getValue());
        String oldDir = ensureNotNull(getDir().getValue());
        String newDir = ensureNotNull(conf.getDir().getValue());
        String oldVersion = ensureNotNull(getVersion().getValue());
        String newVersion = ensureNotNull(conf.getVersion().getValue());

        // The dirty flag must be worked out before the setters run, since it compares the old
        // values with the new. An assign that changes nothing sets the flag back to false, even if
        // it was true before.
        setDirty(!newMetaID.equals(oldMetaID) || !newDir.equals(oldDir) || !newVersion.equals(oldVersion));
        getMetaID().setValue(newMetaID);
        getDir().setValue(newDir);
        getVersion().setValue(newVersion);
    }

    @Override
    public LanguageToolchainConfiguration clone() {
        return new LanguageToolchainConfiguration(this);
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
