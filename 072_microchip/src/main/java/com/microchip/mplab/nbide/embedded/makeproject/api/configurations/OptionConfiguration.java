/*
 * Stores a tool's option values as properties and turns them into command-line emissions. An
 * OptionLanguage grammar, loaded through the signature `sig`, interprets those values. initialize
 * seeds the properties from a freshly built language, and each getEmission* call builds a new
 * language, loads the current properties into it and asks it to emit. The free-text appendix
 * `appendMe` travels with the properties through assign, merge, clone and the XML codec, and it is
 * added as an extra pair when the whole set is emitted. Failures print a stack trace and yield
 * null or leave state untouched instead of throwing.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionCategory;
import com.microchip.crownking.opt.OptionLanguage;
import com.microchip.crownking.opt.util.StringJoiner;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.netbeans.modules.cnd.api.xml.AttrValuePair;
import org.netbeans.modules.cnd.api.xml.XMLDecoder;
import org.netbeans.modules.cnd.api.xml.XMLEncoder;
import org.netbeans.modules.cnd.api.xml.XMLEncoderStream;
import org.openide.util.Exceptions;
import org.xml.sax.Attributes;

/**
 * Use this auxiliary object in the configuration data.
 */
public class OptionConfiguration extends PropertiesConfiguration {
    /**
     * Source of the grammar stream, the runtime-properties class name, the reference class and the
     * localization path; every grammar-based method goes through it.
     */
    private OptionLanguage.Signature sig;
    /**
     * Extra text appended after the grammar's emissions; starts as "" so setAppendix can call
     * equals on it.
     */
    private String appendMe = "";

    public OptionConfiguration(String id, OptionLanguage.Signature sig) {
        super(id);
        this.sig = sig;
    }

    /**
     * Replaces this configuration's properties with whatever the language returns from store()
     * after being built with the runtime properties. If the signature yields no grammar stream, or
     * construction fails, the existing properties are left as they were.
     */
    public void initialize(MakeConfigurationBook confBook, MakeConfiguration conf) {
        InputStream grammarStream = openOptionLanguageStream();

        if (grammarStream == null) {
            return;
        }

        Properties runtimeProps = createRuntimeProperties(confBook, conf);

        try {
            OptionLanguage lang = new OptionLanguage(grammarStream, null, runtimeProps,
                    Thread.currentThread().getContextClassLoader());
            assignProperties(lang.store());
        } catch (Exception x) {
            Exceptions.printStackTrace(x);
        }
    }

    /**
     * Loads the named class through the context class loader and calls its public
     * (MakeConfigurationBook, MakeConfiguration) constructor; the result must be a Properties. It
     * returns null when no class name is given, when that constructor is absent (silently), or on
     * any other failure (the trace is printed).
     */
    private Properties createRuntimeProperties(MakeConfigurationBook confBook, MakeConfiguration conf) {
        String className = sig.getRuntimePropsClassName();

        if(className == null || "".equals(className)){
            return null;
        }

        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            Class<?> klass = classLoader.loadClass(className);
            Constructor constructor = klass.getConstructor(MakeConfigurationBook.class, MakeConfiguration.class);
            return (Properties) constructor.newInstance(confBook, conf);
        } catch (NoSuchMethodException x) {
            // do nothing
        } catch (Exception x) {
            Exceptions.printStackTrace(x);
        }
        return null;
    }

    public OptionLanguage.Signature getSignature() {
        return sig;
    }

    public void setSignature(OptionLanguage.Signature sig) {
        this.sig = sig;
    }

    public String getRuntimePropertiesClassName() {
        return sig.getRuntimePropsClassName();
    }

    /**
     * Each call opens a new stream, so every consumer below gets its own unread grammar.
     */
    public InputStream openOptionLanguageStream() {
        return sig.openGrammarStream(Thread.currentThread().getContextClassLoader());
    }

    /**
     * Looks for a locale jar next to the jar holding the signature's reference class, and returns
     * a JarInputStream positioned at the signature's localization entry, or null. Reading the
     * result yields that entry's bytes, and the caller must close it.
     */
    public InputStream openLocalizationStream() {
        Locale locale = Locale.getDefault();

        if (locale != null) {
            // The code-source path can carry a scheme prefix and a "!" suffix, so everything
            // before the first '/' and from the first '!' onward is dropped:
            // "file:/opt/t/grammar.jar!/" becomes "/opt/t/grammar.jar".
            String grammarJarPath = sig.getReferenceClass(Thread.currentThread().getContextClassLoader()).getProtectionDomain().getCodeSource().getLocation().getPath();
            int pathBegin = grammarJarPath.indexOf('/');
            int pathEnd = grammarJarPath.indexOf('!');
            if (pathEnd < 0) {
                pathEnd = grammarJarPath.length();
            }
            grammarJarPath = grammarJarPath.substring(pathBegin, pathEnd);

            int folderEnd = grammarJarPath.lastIndexOf('/') + 1;
            String grammarJarFolder = grammarJarPath.substring(0, folderEnd);
            String grammarJarFile = grammarJarPath.substring(folderEnd);

            // The base ends at the first '.', not the last, so "grammar.v2.jar" splits into base
            // "grammar" and suffix ".v2.jar".
            int grammarJarBaseEnd = grammarJarFile.indexOf('.');
            if (grammarJarBaseEnd < 0) {
                grammarJarBaseEnd = grammarJarFile.length();
            }
            String grammarJarBase = grammarJarFile.substring(0, grammarJarBaseEnd);
            String grammarJarSuffix = grammarJarFile.substring(grammarJarBaseEnd);

            // With folder "/opt/t/", base "grammar", suffix ".jar" and locale en_US, this gives
            // "/opt/t/locale/grammar_en_US.jar".
            String localizationJarPath = String.format("%slocale/%s_%s%s", grammarJarFolder, grammarJarBase, locale, grammarJarSuffix);
            String localizationXMLPath = sig.getLocalizationPath(locale);

            try {
                JarInputStream jarInputStream = new JarInputStream(new FileInputStream(localizationJarPath));

                JarEntry jarEntry = jarInputStream.getNextJarEntry();
                // Scans entries in order until one's name equals the localization path exactly.
                while (jarEntry != null && !jarEntry.getName().equals(localizationXMLPath)) {
                    jarEntry = jarInputStream.getNextJarEntry();
                }
                if (jarEntry == null) {
                    jarInputStream.close();
                    return null;
                }
                return jarInputStream;

            } catch (IOException x) {
                // do nothing
            }

        }
        return null;
    }

    /**
     * Returns null when the signature gives no grammar; a null version and history stream are
     * passed straight on to the language.
     */
    public List<Pair<String, String>> getEmissionPairs(Properties runtimeProps, String groupidref, String version, InputStream supportHistoryStream) {
        InputStream grammarStream = openOptionLanguageStream();

        if (grammarStream == null) {
            return null;
        }

        return getEmissionPairs(grammarStream, supportHistoryStream, runtimeProps, groupidref, version);
    }

    public List<Pair<String, String>> getEmissionPairs(Properties runtimeProps, String groupidref) {
        return getEmissionPairs(runtimeProps, groupidref, null, null);
    }

    public List<String> getEmissions(Properties runtimeProps, String groupidref, String version, InputStream supportHistoryStream) {
        InputStream grammarStream = openOptionLanguageStream();

        if (grammarStream == null) {
            return null;
        }

        return getEmissions(grammarStream, supportHistoryStream, runtimeProps, groupidref, version);
    }

    public List<String> getEmissions(Properties runtimeProps, String groupidref) {
        return getEmissions(runtimeProps, groupidref, null, null);
    }

    public String getEmissionsAsString(Properties runtimeProps, String groupidref, String version, InputStream supportHistoryStream) {
        InputStream grammarStream = openOptionLanguageStream();

        if (grammarStream == null) {
            return null;
        }

        return getEmissionsAsString(grammarStream, supportHistoryStream, runtimeProps, groupidref, version);
    }

    public String getEmissionsAsString(Properties runtimeProps, String groupidref) {
        return getEmissionsAsString(runtimeProps, groupidref, null, null);
    }

    /**
     * Shared by all the emission variants. A non-empty group id emits only that group, while null
     * or "" emits everything. The appendix is added only for the whole set or for the group
     * literally named "appendMe", and only when it is non-empty. Any exception prints its trace
     * and returns null, never a partial list.
     */
    private List<Pair<String, String>> getEmissionPairs(InputStream grammarStream, InputStream supportHistoryStream,
                                                        Properties runtimeProps, String groupidref,
                                                        String version) {
        List<Pair<String, String>> pairs = null;
        try {
            OptionLanguage lang = new OptionLanguage(grammarStream, null, runtimeProps,
                                                     Thread.currentThread().getContextClassLoader());

            if (supportHistoryStream != null) {
                // The support history is merged before load so that it can influence how the
                // stored values are read.
                lang.mergeSupportHistory(supportHistoryStream);
            }

            // Loads this configuration's current properties, so the emissions reflect the user's
            // settings rather than the grammar alone.
            lang.load(props);
            if (groupidref != null && groupidref.length() > 0) {
                pairs = lang.emitGroup(groupidref, version);
            } else {
                pairs = lang.emit(version);
            }

            //emit the appendix for the whole set or for the "appendMe" group
            if ((groupidref == null || groupidref.equals("") || groupidref.equals("appendMe")) && (this.appendMe != null) && (this.appendMe.length() > 0)) {
                pairs.add(new Pair<String, String>("appendMe", this.appendMe));
            }

        } catch (Exception x) {
            Exceptions.printStackTrace(x);
            return null;
        }

        return pairs;
    }

    private List<String> getEmissions(InputStream grammarStream, InputStream supportHistoryStream,
                                      Properties runtimeProps, String groupidref,
                                      String version) {
        // Keeps only the second element of each pair, in the same order; null from the pair step
        // passes through unchanged.
        List<Pair<String, String>> pairs = getEmissionPairs(grammarStream, supportHistoryStream, runtimeProps, groupidref, version);
        if (pairs == null) {
            return null;
        }
        List<String> values = new ArrayList<String>();
        for (Pair<String, String> pair : pairs) {
            values.add(pair.second);
        }
        return values;
    }

    private String getEmissionsAsString(InputStream grammarStream, InputStream supportHistoryStream,
                                        Properties runtimeProps, String groupidref,
                                        String version) {
        // Null means failure and "" means nothing was emitted; otherwise the values are joined by
        // single spaces, so ["-O1", "-g"] gives "-O1 -g".
        List<String> values = getEmissions(grammarStream, supportHistoryStream, runtimeProps, groupidref, version);

        if (values == null) {
            return null;
        } else if (values.size() > 0) {
            return StringJoiner.join(values, " ");
        } else {
            return "";
        }
    }

    public String getAppendix() {
        return appendMe;
    }

    /**
     * Marks the configuration changed only when the new text differs from the current one; the new
     * value is stored either way.
     */
    public void setAppendix(String appendMe) {
        if( !this.appendMe.equals(appendMe) )
            markChanged();
        this.appendMe = appendMe;
    }

    @Override
    public void assign(ConfigurationAuxObject auxConf) {
        // Throws ClassCastException if given any other aux-object type; merge below has the same
        // requirement.
        OptionConfiguration optionConf = (OptionConfiguration) auxConf;
        assignProperties(optionConf.getProperties());
        setAppendix(optionConf.getAppendix());
    }

    /**
     * Differs from assign only in handing the other object's properties to putProperties instead
     * of assignProperties.
     */
    public void merge(ConfigurationAuxObject auxConf) {
        OptionConfiguration optionConf = (OptionConfiguration) auxConf;
        putProperties(optionConf.getProperties());
        setAppendix(optionConf.getAppendix());
    }

    @Override
    public ConfigurationAuxObject clone(Configuration unused) {
        OptionConfiguration clone = new OptionConfiguration(this.id, sig);
        clone.assignProperties(getProperties());
        clone.setAppendix(getAppendix());
        clone.clearChanged();
        return clone;
    }

    @Override
    public XMLDecoder getXMLDecoder() {
        return new OptionXMLCodec(getId());
    }

    @Override
    public XMLEncoder getXMLEncoder() {
        return new OptionXMLCodec(getId());
    }

    /**
     * Reads and writes one element named by the configuration id, holding a "property" element per
     * key/value pair plus an optional "appendMe" element.
     */
    public class OptionXMLCodec extends PropertiesConfiguration.PropertiesXMLCodec {
        /**
         * Keys whose stored values are skipped on decode; filled only by
         * prepareToFixNonOverridableOptions, so it must run before decoding for the filter to
         * apply.
         */
        private List<String> propKeysToIgnore = new ArrayList<String>();

        public OptionXMLCodec(String tag) {
            super(tag);
        }

        @Override
        protected void startElement(String name, Attributes atts) {
            if (name.equals("property")) {
                String key = atts.getValue("key");              // NOI18N
                if (!propKeysToIgnore.contains(key)) {
                    String value = atts.getValue("value");      // NOI18N
                    props.put(key, value);
                }
            } else if (name.equals("appendMe")) {
                // Written straight into the outer field, bypassing setAppendix, so decoding never
                // marks the configuration changed.
                appendMe = atts.getValue("value");
            }
        }

        @Override
        public void encode(XMLEncoderStream xes) {
            // Copying into a TreeMap writes the properties sorted by key, so the same settings
            // always produce the same XML.
            SortedMap<String, String> sortedProps = new TreeMap<String, String>();
            for (Map.Entry<Object, Object> entry : props.entrySet()) {
                sortedProps.put((String) entry.getKey(), (String) entry.getValue());
            }

            String tag = tag();
            // With a null or empty tag nothing at all is written, including the appendix.
            if (tag != null && !tag.isEmpty()) {
                xes.elementOpen(tag);
                for (Map.Entry<String, String> entry : sortedProps.entrySet()) {
                    AttrValuePair key = new AttrValuePair("key", entry.getKey());
                    AttrValuePair value = new AttrValuePair("value", entry.getValue());
                    xes.element("property", new AttrValuePair[]{key, value});
                }
                // An empty appendix produces no element; decoding such XML leaves appendMe at its
                // previous value.
                if (appendMe != null && appendMe.length() > 0) {
                    AttrValuePair value = new AttrValuePair("value", appendMe);
                    xes.element("appendMe", new AttrValuePair[]{value});
                }
                xes.elementClose(tag);
            }
        }

        /**
         * Lists the id of each option in the outer configuration's grammar that is not
         * overridable, so that decode keeps the current values for those keys instead of reading
         * them from the file. Calling it again appends the ids again; the list is never cleared.
         */
        public void prepareToFixNonOverridableOptions(OptionLanguage.Signature sig) {
            //Open grammar file and load it into OptionLanguage
            InputStream grammarStream = openOptionLanguageStream();

            if (grammarStream == null) {
                return;
            }
            try {
                // Built with no runtime properties, since only the option categories are needed,
                // not emission.
                OptionLanguage lang = new OptionLanguage(grammarStream,null, null,
                                                         Thread.currentThread().getContextClassLoader());
                for(OptionCategory category : lang.getOptionCategories()){
                    for(Option option : category.getOptions()){
                        if(!option.isOverridable()){
                            propKeysToIgnore.add(option.getID());
                        }
                    }
                }
            } catch (Exception x) {
                Exceptions.printStackTrace(x);
            }

        }
    }
}
