/*
 * Holds one tool's option settings as string properties, tied to a grammar signature that supplies
 * the option language, the runtime-properties class and the localization data. initialize fills
 * the properties with grammar defaults, using runtime properties built by reflection from the
 * project book and configuration. The emission methods load the current properties into an option
 * book from OptionGrammarCache and turn them into command-line fragments, with the free-text
 * appendix added as a final pair. Setters and assignProperties keep two flags: the inherited save
 * mark and makefileNeedsRedoing. The makefile flag is raised on any property change or only for
 * listed option names, depending on affectMakefilesByDefault. The nested codec reads and writes
 * the properties and the appendix as XML.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.OptionBook;
import com.microchip.crownking.opt.OptionGrammarCache;
import com.microchip.crownking.opt.OptionLanguage;
import com.microchip.crownking.opt.util.StringJoiner;
import com.microchip.mplab.logger.MPLABLogger;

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
import java.util.logging.Level;

import org.netbeans.modules.cnd.api.xml.AttrValuePair;
import org.netbeans.modules.cnd.api.xml.XMLDecoder;
import org.netbeans.modules.cnd.api.xml.XMLEncoder;
import org.netbeans.modules.cnd.api.xml.XMLEncoderStream;
import org.openide.util.Exceptions;
import org.xml.sax.Attributes;

public class OptionConfiguration extends PropertiesConfiguration {

    /**
     * Grammar signature; every grammar, runtime-properties and localization lookup goes through
     * it, so it must be non-null before initialize, an emission call or openLocalizationStream.
     */
    private OptionLanguage.Signature sig;
    /**
     * Free text emitted after the grammar-derived options; an empty value means nothing is
     * appended, and the codec then writes no appendMe element.
     */
    private String appendMe = "";
    /**
     * Raised when a change could alter generated makefiles; reported by
     * isMakefileRegenerationNeeded and reset only by clearMakeNeeded or clearChanged.
     */
    protected boolean makefileNeedsRedoing = false;
    /**
     * When true, any property difference raises makefileNeedsRedoing; when false, only keys listed
     * in optionNamesThatAffectMakefiles do.
     */
    protected boolean  affectMakefilesByDefault  = true;
    protected List<String> optionNamesThatAffectMakefiles = new ArrayList<>();

    public OptionConfiguration(String id, OptionLanguage.Signature sig) {
        super(id);
        this.sig = sig;
    }

    /**
     * Returns quietly, leaving props untouched, when the signature yields no grammar stream. Any
     * failure while building the language is printed and also leaves props as they were. The
     * runtime properties passed on may be null when the signature names no class.
     */
    public void initialize(MakeConfigurationBook confBook, MakeConfiguration conf) {
        InputStream grammarStream = openOptionLanguageStream();
        if (grammarStream == null) {
            return;
        }
        Properties runtimeProps = createRuntimeProperties(confBook, conf);
        try {
            OptionLanguage lang = new OptionLanguage(grammarStream, null, runtimeProps, Thread.currentThread().getContextClassLoader());
            // Goes through the overridden assignProperties, so defaults that differ from the
            // current props raise the save mark and, in default mode, makefileNeedsRedoing.
            assignProperties(lang.store());
        } catch (Exception x) {
            Exceptions.printStackTrace(x);
        }
    }

    /**
     * The named class must be a Properties subclass with a public (MakeConfigurationBook,
     * MakeConfiguration) constructor and is loaded through the context class loader. The method
     * returns null for a blank class name, for a missing constructor, or for any other failure,
     * which is also printed.
     */
    private Properties createRuntimeProperties(MakeConfigurationBook confBook, MakeConfiguration conf) {
        // all runtime properties are a function of project details and the current configuration
        String className = sig.getRuntimePropsClassName();
        if (className == null || "".equals(className)) {
            return null;
        }
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            Class klass = classLoader.loadClass(className);
            Constructor constructor = klass.getConstructor(MakeConfigurationBook.class, MakeConfiguration.class);
            return (Properties)constructor.newInstance(confBook, conf);
        } catch (NoSuchMethodException x) {
            // if there is no sig-specific runtime properties class, then return null
            // because runtime emissions are not supported for this sig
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
     * Whatever the signature returns for the context class loader is passed through; initialize
     * treats null as no grammar available.
     */
    public InputStream openOptionLanguageStream() {
        return sig.openGrammarStream(Thread.currentThread().getContextClassLoader());
    }

    /**
     * Derives the localization jar path from the grammar jar's code-source path. Example: the path
     * bundle:proj/x/tools/g.jar!/ with locale fr_FR is cut to /x/tools/g.jar, then split into
     * folder /x/tools/, base g and suffix .jar, giving /x/tools/locale/g_fr_FR.jar. The returned
     * stream is positioned at the entry named by sig.getLocalizationPath, and the caller must
     * close it. Null means there is no locale, no such jar or no such entry.
     */
    public InputStream openLocalizationStream() {
        // The localization jar is expected in a locale/ subfolder next to the grammar jar
        Locale locale = Locale.getDefault();
        if (locale != null) {
            String grammarJarPath = sig.getReferenceClass(Thread.currentThread().getContextClassLoader())
                    .getProtectionDomain().getCodeSource().getLocation().getPath();
            // strip of any non-filename prefix (e.g. bundle:projectName/)
            int pathBegin = grammarJarPath.indexOf('/');
            // Everything from '!' onward is a path inside the jar and is dropped; without '!' the
            // path runs to the end.
            int pathEnd = grammarJarPath.indexOf('!');
            if (pathEnd < 0) { pathEnd = grammarJarPath.length(); }
            grammarJarPath = grammarJarPath.substring(pathBegin, pathEnd);
            // split into folder & file
            int folderEnd = grammarJarPath.lastIndexOf('/') + 1;
            String grammarJarFolder = grammarJarPath.substring(0, folderEnd);
            String grammarJarFile = grammarJarPath.substring(folderEnd);
            // split into base & suffix
            int grammarJarBaseEnd = grammarJarFile.indexOf('.');
            if (grammarJarBaseEnd < 0) { grammarJarBaseEnd = grammarJarFile.length(); }
            String grammarJarBase = grammarJarFile.substring(0, grammarJarBaseEnd);
            String grammarJarSuffix = grammarJarFile.substring(grammarJarBaseEnd);
            // Now construct path to localization jar and the XML entry within it
            String localizationJarPath = String.format("%slocale/%s_%s%s", grammarJarFolder, grammarJarBase, locale, grammarJarSuffix);
            String localizationXMLPath = sig.getLocalizationPath(locale);
            try {
                // Entries are scanned in order until a name matches exactly; with no match the
                // stream is closed before null is returned.
                JarInputStream jarInputStream = new JarInputStream(new FileInputStream(localizationJarPath));
                JarEntry jarEntry = jarInputStream.getNextJarEntry();
                while (jarEntry != null && !jarEntry.getName().equals(localizationXMLPath)) {
                    jarEntry = jarInputStream.getNextJarEntry();
                }
                if (jarEntry == null) {
                    jarInputStream.close();
                    return null;
                } else {
                    // The stream is left open at the matching entry, so reads return only that
                    // entry's bytes.
                    return jarInputStream;
                }
            } catch (IOException x) {
                return null; // file does not exist or is not found
            }
        } else {
            return null;
        }
    }


  /**
   * @return Pair < String fragmentIdref, String emission >, or null on failure
   */
    public List<Pair<String, String>> getEmissionPairs(Properties runtimeProps,
                                                        String groupidref,
                                                        String version,
                                                        InputStream supportHistoryStream) {
        return _getEmissionPairs(supportHistoryStream, runtimeProps, groupidref, version);
    }

    /**
     * Emits with no version and no support history.
     */
    public List<Pair<String, String>> getEmissionPairs(Properties runtimeProps, String groupidref) {
        return getEmissionPairs(runtimeProps, groupidref, null, null);
    }

    public List<String> getEmissions(Properties runtimeProps,
                                        String groupidref,
                                        String version,
                                        InputStream supportHistoryStream) {
        return _getEmissions(supportHistoryStream, runtimeProps, groupidref, version);
    }

    public List<String> getEmissions(Properties runtimeProps, String groupidref) {
        return getEmissions(runtimeProps, groupidref, null, null);
    }

    public String getEmissionsAsString(Properties runtimeProps,
                                        String groupidref,
                                        String version,
                                        InputStream supportHistoryStream) {
        return _getEmissionsAsString(supportHistoryStream, runtimeProps, groupidref, version);
    }

    public String getEmissionsAsString(Properties runtimeProps, String groupidref) {
        return getEmissionsAsString(runtimeProps, groupidref, null, null);
    }

    /**
     * Builds a fresh option book for this signature and the given runtime properties. It merges
     * the support-history stream if one is given, loads the current props, then emits either one
     * group or all options for the given version. Any exception is printed and turned into null,
     * which the list and string variants pass on.
     */
    private List<Pair<String, String>> _getEmissionPairs(InputStream supportHistoryStream,
                                                        Properties runtimeProps,
                                                        String groupidref,
                                                        String version) {
        try {
            OptionBook optionBook = OptionGrammarCache.getInstance().createOptionBook(sig, runtimeProps);
            if (supportHistoryStream != null) {
                optionBook.mergeSupportHistory(supportHistoryStream);
            }

            optionBook.load(props);
            List<Pair<String, String>> pairs;

            // A null or empty group id means every option is emitted.
            if (groupidref != null && groupidref.length() > 0) {
                pairs = optionBook.emitGroup(groupidref, version);
            } else {
                pairs = optionBook.emit(version);
            }


            // the appendix is emitted as its own pair
            if ((groupidref == null || groupidref.equals("") || groupidref.equals("appendMe"))
                    && appendMe != null && appendMe.length() > 0) {
                // The appendix is added only for a whole emission or for the group id appendMe, so
                // a request for any other group never contains it.
                pairs.add(new Pair<String, String>("appendMe", appendMe));
            }

            return pairs;
        } catch (Exception x) {
            Exceptions.printStackTrace(x);
            return null;
        }
    }

    /**
     * Keeps only the emitted text of each pair, in the same order, and drops the fragment ids.
     */
    private List<String> _getEmissions(InputStream supportHistoryStream,
                                        Properties runtimeProps,
                                        String groupidref,
                                        String version) {
        List<Pair<String, String>> pairs = _getEmissionPairs(supportHistoryStream, runtimeProps, groupidref, version);
        if (pairs == null) {
            return null;
        }
        List<String> values = new ArrayList<>();
        for (Pair<String, String> pair : pairs) {
            values.add(pair.second);
        }
        return values;
    }

    /**
     * Joins with single spaces, e.g. pairs (a,-O1) and (appendMe,-g) give "-O1 -g". An empty list
     * gives an empty string, while null from a failure stays null so callers can tell the two
     * apart.
     */
    private String _getEmissionsAsString(InputStream supportHistoryStream,
                                        Properties runtimeProps,
                                        String groupidref,
                                        String version) {
        List<String> values = _getEmissions(supportHistoryStream, runtimeProps, groupidref, version);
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
     * Both the makefile flag and the save mark are raised only when the text differs from the
     * current appendix; the new value is stored either way.
     */
    public void setAppendix(String appendMe) {
        if (!(this.appendMe.equals(appendMe))) {
            MPLABLogger.mplog.log(Level.FINEST, "99999 setAppendix makefileNeedsRedoing = true");
            makefileNeedsRedoing = true;
        }
        if (!(this.appendMe.equals(appendMe))) {
            MPLABLogger.mplog.log(Level.FINEST, "99999 setAppendix markChanged");
            markChanged();
        }
        this.appendMe = appendMe;
    }

    /**
     * Stores the appendix without touching either flag; clone relies on this.
     */
    public void setAppendixRaw(String appendMe) {
        this.appendMe = appendMe;
    }

/**
 * The makefile flag is decided before the base class replaces props, because the comparison needs
 * the old values. In selective mode a listed key counts only when it is present in both sets with
 * different values, so adding or removing it does not raise the flag. Example: old {opt=1}, new
 * {opt=2} with list [opt] sets the flag; new {} does not. The base call then marks changed on any
 * difference and stores a copy.
 */
@Override
    public void assignProperties(Properties otherProps) {
        if (affectMakefilesByDefault)
        {
            if (!props.equals(otherProps))
            {
                MPLABLogger.mplog.log(Level.FINEST, "99999 ---------------------------------------");
                MPLABLogger.mplog.log(Level.FINEST, "99999 this=" + props);
                MPLABLogger.mplog.log(Level.FINEST, "99999 that=" + otherProps);
                MPLABLogger.mplog.log(Level.FINEST, "99999 ---------------------------------------");
                MPLABLogger.mplog.log(Level.FINEST, "99999 assignProperties makefileNeedsRedoing 1 = true");
                makefileNeedsRedoing = true;
            }

        }
        else{
            for (String s : optionNamesThatAffectMakefiles)
            {
                if (props.containsKey(s) && otherProps.containsKey(s))
                {
                     if (!props.getProperty(s).equals( otherProps.getProperty(s)))
                    {
                        MPLABLogger.mplog.log(Level.FINEST, "99999 assignProperties makefileNeedsRedoing 2 = true");
                        makefileNeedsRedoing = true;
                    }
                }
            }
        }
        super.assignProperties(otherProps);
    }
    //note that raw does not set change flags;this is to get around projectloading triggering it
    //please be careful when using this
    public void assignPropertiesRaw(Properties otherProps) {
        // Properties.clone gives a separate table, so later edits to the caller's object do not
        // reach this configuration.
        props = (Properties)otherProps.clone();
    }
    
/**
 * The makefile flag is judged against the value held before the update: a new key or a different
 * value counts, filtered by affectMakefilesByDefault or by the listed names. The base call then
 * stores the value and always raises the save mark, even when the value is unchanged.
 */
@Override
    public void setProperty(String key, String value) {
        boolean newProp = !props.containsKey(key);
        if (newProp)
        {
            if (affectMakefilesByDefault)
            {
            MPLABLogger.mplog.log(Level.FINEST, "99999 setProperty makefileNeedsRedoing 1 = true");
            makefileNeedsRedoing = true;
            }
            else if ((optionNamesThatAffectMakefiles.contains(key)))
            {
            MPLABLogger.mplog.log(Level.FINEST, "99999 setProperty makefileNeedsRedoing 2 = true");
            makefileNeedsRedoing = true;
            }
        }
        else if (!(props.get(key).equals(value))){
               if (affectMakefilesByDefault)
            {
            MPLABLogger.mplog.log(Level.FINEST, "99999 setProperty makefileNeedsRedoing 3 = true");
            makefileNeedsRedoing = true;
            }
            else if ((optionNamesThatAffectMakefiles.contains(key)))
            {
            MPLABLogger.mplog.log(Level.FINEST, "99999 setProperty makefileNeedsRedoing 4 = true");
            makefileNeedsRedoing = true;
            }
        }
        
        super.setProperty(key, value);
    }



    public void clearMakeNeeded() {
        MPLABLogger.mplog.log(Level.FINEST, "99999 clearMakeNeeded");
        makefileNeedsRedoing = false;
    }
    /**
     * Clearing the save mark also clears the makefile flag, so a saved or freshly loaded
     * configuration reports no regeneration needed.
     */
    @Override
    public void clearChanged() {
        super.clearChanged();
        clearMakeNeeded();
    }

    /**
     * Copies from another OptionConfiguration through the flag-raising setters; any other
     * ConfigurationAuxObject type fails the cast with ClassCastException.
     */
    @Override
    public void assign(ConfigurationAuxObject auxConf) {
        OptionConfiguration optionConf = (OptionConfiguration) auxConf;
        assignProperties(optionConf.getProperties());
        setAppendix(optionConf.getAppendix());
    }

    /**
     * Unlike assign, existing keys are kept and only the other configuration's keys are
     * overwritten; putProperties raises no flag, while setAppendix may.
     */
    public void merge(ConfigurationAuxObject auxConf) {
        OptionConfiguration optionConf = (OptionConfiguration) auxConf;
        putProperties(optionConf.getProperties());
        setAppendix(optionConf.getAppendix());
    }
    /**
     * The list contents are replaced rather than the reference, so clone, which passes its own
     * list, leaves the copy with a separate list.
     */
    public void  setOptionNamesThatAffectMakefiles(List<String> l)
    {
        optionNamesThatAffectMakefiles.clear();
        optionNamesThatAffectMakefiles.addAll(l);
    MPLABLogger.mplog.log(Level.FINEST, "99999 for ID %s, following options do not affect the make");
        for (String s: l)
        {
    MPLABLogger.mplog.log(Level.FINEST, "99999 \t " + s);
            
        }
    }
    public void setAffectMakefilesByDefault (boolean b)
    {
         MPLABLogger.mplog.log(Level.FINEST, String.format("99999 for ID %s, affectsmakebydefault is %s", id, b));
        affectMakefilesByDefault = b;
    }

    /**
     * The copy is filled through the raw setters so no flags are raised, the makefile filter
     * settings are carried over, and then both flags are cleared. assignPropertiesRaw clones the
     * properties, so the copy and the original can be edited independently.
     */
    @Override
    public ConfigurationAuxObject clone(Configuration cloneMe) {
        OptionConfiguration clone = new OptionConfiguration(id, sig);
        clone.assignPropertiesRaw(getProperties());
        clone.setAppendixRaw(getAppendix());
        clone.setOptionNamesThatAffectMakefiles(optionNamesThatAffectMakefiles);
        clone.setAffectMakefilesByDefault(affectMakefilesByDefault);
        // a fresh copy is not marked as changed
        clone.clearChanged();
        clone.clearMakeNeeded();
        return clone;
    }

    /**
     * Returns the subclass codec so the appendix is read along with the properties.
     */
    @Override
    public XMLDecoder getXMLDecoder() {
        return new OptionXMLCodec(getId());
        
    }

    @Override
    public XMLEncoder getXMLEncoder() {
        return new OptionXMLCodec(getId());
    }

    /**
     * Adds an appendMe element and a list of property keys to skip to the base codec. It reads and
     * writes the outer instance's props and appendMe directly.
     */
    public class OptionXMLCodec extends PropertiesConfiguration.PropertiesXMLCodec {
        private List<String> propKeysToIgnore = new ArrayList<String>();
        public OptionXMLCodec (String tag)
        {
            super(tag);
        }
        @Override
        protected void startElement(String name, Attributes atts) {
            // Decoded values go straight into props, so loading a file raises neither the save
            // mark nor the makefile flag.
            if (name.equals("property")) {
                String key = atts.getValue("key");
                if (!propKeysToIgnore.contains(key))
                {
                    String value = atts.getValue("value");
                    props.put(key, value);
               
                }
            }
            else if (name.equals("appendMe")) {
                appendMe = atts.getValue("value");
            }
        }
        
        
        @Override
        public void encode(XMLEncoderStream xes) {
            // Sorting by key gives the saved XML a stable order whatever the hash order of props.
            SortedMap<String, String> sortedProps = new TreeMap<String, String>();
            for (Map.Entry<Object, Object> entry : props.entrySet()) {
                sortedProps.put((String) entry.getKey(), (String) entry.getValue());
            }
            String tag = tag();
            // A null or empty tag writes nothing at all, not even the appendix.
            if (tag != null && !tag.isEmpty()) {
                xes.elementOpen(tag);
                for (Map.Entry<String, String> entry : sortedProps.entrySet()) {
                    AttrValuePair key = new AttrValuePair("key", entry.getKey());
                    AttrValuePair value = new AttrValuePair("value", entry.getValue());
                    xes.element("property", new AttrValuePair[] { key, value });
                }
                if (appendMe != null && appendMe.length() > 0) {
                    AttrValuePair v = new AttrValuePair("value", appendMe);
                    xes.element("appendMe", new AttrValuePair[] { v });
                }
                xes.elementClose(tag);
            }
        } 
    }

    @Override
    public boolean isMakefileRegenerationNeeded() {
        return makefileNeedsRedoing;
    }

}
