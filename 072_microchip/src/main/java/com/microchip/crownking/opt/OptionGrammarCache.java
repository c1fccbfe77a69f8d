package com.microchip.crownking.opt;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.DocumentIndex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Builds option books from option-language signatures, parsing each signature's grammar document
 * (and its description document for the current locale, if one exists) only once. Every call
 * still decodes a fresh grammar and book, since the runtime properties given can change what the
 * grammar yields.
 */
public class OptionGrammarCache
    {
    private static OptionGrammarCache instance;

    /**
     * Parsed documents per signature object; an entry goes when its signature is no longer used.
     */
    private final Map<OptionLanguage.Signature, Document[]> documents = new WeakHashMap<OptionLanguage.Signature, Document[]>();

    private OptionGrammarCache()
        {
        }

    /**
     * The instance is created on first use. The method is synchronized so concurrent first calls
     * share one instance.
     */
    public static synchronized OptionGrammarCache getInstance()
        {
        if (instance == null)
            instance = new OptionGrammarCache();
        return instance;
        }

    /**
     * A new book for the signature's grammar, or null when the grammar can't be found. With null
     * runtime properties and a runtime-properties class named by the signature, an instance of that
     * class supplies them.
     */
    public synchronized OptionBook createOptionBook(OptionLanguage.Signature signature, Properties runtimeProps)
        throws Anomaly, SAXException, IOException, ParserConfigurationException
        {
        if (signature == null)
            return null;
        // The loader is looked up on every call, but documents are cached per signature only. A
        // later call reuses documents read through the loader of the first call.
        ClassLoader classLoader = getClassLoader();

        Document[] docs = documents.get(signature);
        if (docs == null)
            {
            InputStream grammarStream = signature.openGrammarStream(classLoader);
            // A grammar that is not found is not cached, so every later call looks for it again.
            if (grammarStream == null)
                return null;
            Document grammarDoc;
            try
                {
                grammarDoc = DocumentIndex.openDoc(grammarStream, true);
                }
            finally
                {
                // The stream is closed even when parsing throws. A parse exception propagates and
                // nothing is cached for the signature.
                grammarStream.close();
                }
            if (grammarDoc == null)
                throw new Anomaly("Cannot read the option grammar of '" + signature.getReferenceClassName() + "'.");

            Document descriptionDoc = null;
            // The default locale at first use decides which description is cached; later locale
            // changes don't reread it. With no description, docs[1] stays null and the grammar is
            // decoded without one.
            InputStream descriptionStream = classLoader.getResourceAsStream(signature.getLocalizationPath(Locale.getDefault()));
            if (descriptionStream != null)
                {
                try
                    {
                    descriptionDoc = DocumentIndex.openDoc(descriptionStream, true);
                    }
                finally
                    {
                    descriptionStream.close();
                    }
                }
            // Index 0 is the grammar and index 1 the description or null; decode takes them in
            // that order.
            docs = new Document[] {grammarDoc, descriptionDoc};
            documents.put(signature, docs);
            }

        // Properties passed in, even empty ones, take precedence over the signature's
        // runtime-properties class.
        if (runtimeProps == null)
            runtimeProps = createRuntimeProps(signature.getRuntimePropsClassName(), classLoader);

        // Only the parsed documents are shared; the grammar is built anew each call. The method is
        // synchronized, so two callers never walk the shared documents at once through here.
        OptionGrammar grammar = new OptionGrammar();
        grammar.setRuntimeProps(runtimeProps);
        grammar.setClassLoader(classLoader);
        OptionBook book = grammar.decode(docs[0], docs[1]);
        book.setOptionGrammar(grammar);
        return book;
        }

    private static Properties createRuntimeProps(String className, ClassLoader classLoader)
        {
        if (className == null || className.length() == 0)
            return null;
        try
            {
            // The class must be a Properties with a no-argument constructor. A class of another
            // type fails the cast, which is caught below.
            return (Properties)classLoader.loadClass(className).getDeclaredConstructor().newInstance();
            }
        catch (Exception x)
            {
            // Any failure is only logged, and the book is then built with null runtime properties.
            PackageLoggingImpl.getInstance().getLogger().warning("Failed to instantiate runtime properties class '" + className + "'.  Reason: " + x + ".");
            return null;
            }
        }

    private static ClassLoader getClassLoader()
        {
        // The calling thread's context loader is tried first, so resources it can see are found.
        // The loader of this class is used when it is null.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null)
            classLoader = OptionGrammarCache.class.getClassLoader();
        return classLoader;
        }
    }
