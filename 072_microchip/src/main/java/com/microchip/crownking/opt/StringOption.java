/*
 * Holds one string value with a default and a preferred value. Construction and hardReset set it
 * to the preferred value, and softReset sets it to the default. emit turns it into output text,
 * quoting file or directory values and optionally normalizing their slashes. load and store pass
 * the raw value through unchanged, and checks go to an optional Validator.
 */
package com.microchip.crownking.opt;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.util.SlashNormalizer;
import com.microchip.crownking.opt.util.StringQuoter;

public class StringOption extends Option {

    protected String defaultValue = "";
    protected String preferredValue = "";
    protected String value = "";

    protected boolean isFile = false;
    protected boolean isDirectory = false;
    protected boolean isBrowsable = false;
    protected String slashNormalizationPolicy;


    /**
     * Set only through the setter; hasDialogBasedEditor reports whether one has been set.
     */
    protected Class dialogBasedEditorFactoryClass;

    protected Validator validator;

    protected String emissionPrefix;

    public StringOption(String id, String name, String info,
        String defaultValue, String preferredValue, String format,
        boolean isFile, boolean isDirectory, String slashNormalizationPolicy, boolean isBrowsable,
        Validator validator) {
        super(id, name, info);

        this.defaultValue = defaultValue;
        this.preferredValue = preferredValue;
        this.value = preferredValue;

        this.emissionPrefix = format;

        this.isFile = isFile;
        this.isDirectory = isDirectory;
        this.slashNormalizationPolicy = slashNormalizationPolicy;

        this.isBrowsable = isBrowsable;
        this.validator = validator;
    }

    @Override
    public String toString() {
        return "StringOption";
    }

    public void hardReset() {
        super.reset();
        value = preferredValue;
    }

    public void softReset() {
        super.reset();
        value = defaultValue;
    }

    /**
     * An empty value or suppression gives empty text. For paths the value is quoted, slash
     * normalization runs on that quoted text when enabled, and the result goes through quote once
     * more before the prefix is added. Other values get only the prefix.
     */
    public String emit() {
        if (isSuppressed) {
            return "";
        }
        if (value.length() == 0) {
            return "";
        }
        if (isPath()) {
            String quotedValue = StringQuoter.quote(value);
            String normalizedValue = quotedValue;
            if(isSlashNormalizationEnabled()) {
                normalizedValue = SlashNormalizer.normalize(quotedValue, slashNormalizationPolicy);
            }
            return emissionPrefix + StringQuoter.quote(normalizedValue);
        } else {
            return emissionPrefix + value;
        }
    }

    public void load(String s) {
        value = s;
    }

    public Pair<String, String> store() {
        return new Pair<>(id, value);
    }

    public String getValue() { return value; }
    public String getValueAsString() { return value; }

    /**
     * Replaces the value, unlike the list option, whose assign appends.
     */
    public void assign(String s) {
        value = s;
    }

    public boolean isValid() {
        // With no validator every value counts as valid.
        if(validator == null) { return true; };
        return validator.isValid(value);
    }

    public boolean isPath() {
        return isFile || isDirectory;
    }
    public boolean isFile() { return isFile; }
    public boolean isDirectory() { return isDirectory; }

    public boolean isBrowsable() { return isBrowsable; }

    public boolean hasDialogBasedEditor() { return null != dialogBasedEditorFactoryClass; }
    public void setDialogBasedEditorFactoryClass(Class it) { dialogBasedEditorFactoryClass = it; };
    public Class getDialogBasedEditorFactoryClass() { return dialogBasedEditorFactoryClass; };

    /**
     * Normalization needs a path option and a policy that is set and is not the string "none". A
     * null policy turns it off rather than failing.
     */
    public boolean isSlashNormalizationEnabled() {
        return isPath()
        && (null != slashNormalizationPolicy)
        && (! slashNormalizationPolicy.equals("none"));
    }

    /**
     * Returns the outcome with a message. Without a validator it reports success with an empty
     * message.
     */
    public Pair<Boolean, String> validate() {
        if(validator == null) { return new Pair<>(true, ""); }
        return validator.validate(value);
    }

}
