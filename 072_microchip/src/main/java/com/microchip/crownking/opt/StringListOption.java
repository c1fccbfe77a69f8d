/*
 * Keeps an ordered list of string values for one option. load and store exchange the list as a
 * semicolon-separated string keyed by the option id. emit builds output from the prefix and the
 * values joined with the emission separator, and passes the path flag and slash policy to the
 * joiner. assign appends one value, and isValid checks each value on its own.
 */
package com.microchip.crownking.opt;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.util.StringJoiner;

import java.util.ArrayList;
import java.util.List;

public class StringListOption extends Option {

    /**
     * Starts empty and is cleared by softReset and load. getValues and getValueAsStringList return
     * this list itself, so changes made through them change the option.
     */
    protected List<String> values;
    protected Validator validator;

    protected boolean isFile = false;
    protected boolean isDirectory = false;
    protected boolean isBrowsable = false;
    protected String slashNormalizationPolicy;

    protected String emissionPrefix;
    protected String emissionSeparator;

    protected String browseInfo;

    public StringListOption(
        String id, String name, String info,
        String prefix, String infix,
        boolean isFile, boolean isDirectory, String slashNormalizationPolicy, boolean isBrowsable,
        Validator validator
        ) {
        super(id, name, info);
        this.emissionPrefix = prefix;
        this.emissionSeparator = infix;

        this.isFile = isFile;
        this.isDirectory = isDirectory;
        this.slashNormalizationPolicy = slashNormalizationPolicy;

        this.isBrowsable = isBrowsable;
        this.validator = validator;

        this.values = new ArrayList<>();
    }

    public StringListOption(String id, String name, String info, String prefix, String infix,
        boolean isFile,
        boolean isDirectory, String slashNormalizationPolicy,
        String browseInfo, Validator validator) {
        this(id, name, info, prefix, infix,
            isFile,
            isDirectory, slashNormalizationPolicy,
            true, validator);
        this.browseInfo = browseInfo;
    }


    @Override
    public String toString() {
        return "StringListOption";
    }

    /**
     * A list has no preferred or default contents, so hard and soft reset both just empty it.
     */
    public void hardReset() {
        softReset();
    }

    public void softReset() {
        super.reset();
        values.clear();
    }

    /**
     * Gives empty text when the option is suppressed or no value is set. Otherwise the prefix
     * appears once, in front of the whole joined list, not before each value.
     */
    public String emit() {
        if (isSuppressed) {
            return "";
        }
        if (values.isEmpty()) {
            return "";
        }
        return emissionPrefix + StringJoiner.join(values, emissionSeparator, isPath(), slashNormalizationPolicy);
    }

    /**
     * Replaces the list. The whole string is trimmed, split on semicolons and empty tokens
     * dropped, so "a;;b;" gives [a, b] and an empty string gives no values. Tokens themselves are
     * not trimmed, so "a; b" keeps " b".
     */
    public void load(String s) {
        values.clear();
        String[] tokens = s.trim().split(";");
        for (String t : tokens) {
            if (t.length() > 0) {
                values.add(t);
            }
        }
    }

    public Pair<String, String> store() {
        return new Pair<>(id, StringJoiner.join(values, ";"));
    }

    public List<String> getValues() { return values; }
    public List<String> getValueAsStringList() { return values; }

    public void assign(String val) {
        values.add(val);
    }

    public Validator getValidator() {
        return validator;
    }

    /**
     * Yields one flag per value, in list order, and every flag is true when there is no validator.
     * An empty list gives an empty result.
     */
    public List<Boolean> isValid() {
        List<Boolean> result = new ArrayList<>();
        for(String s : values) {
            if(validator == null) {
                result.add(true);
            } else {
                result.add(validator.isValid(s));
            }
        }

        return result;
    }

    public boolean isPath() {
        return isFile || isDirectory;
    }

    public boolean isFile() { return isFile; }
    public boolean isDirectory() { return isDirectory; }

    public boolean isBrowsable() { return isBrowsable; }
    public String getBrowseInfo() { return null == browseInfo ? "" : browseInfo; }
}
