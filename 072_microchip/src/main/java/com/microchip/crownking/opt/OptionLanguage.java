/*
 * Wraps an OptionGrammar and the OptionBook it decodes behind one object. Each constructor opens
 * the grammar document and an optional localized description, then init creates the grammar, gives
 * it runtime properties and a class loader, and decodes the book. Parsing goes through the grammar
 * into the book, while emission, load, store and value queries go to the book. Usage text is built
 * from the book's categories together with the grammar's patterns, and tokens the grammar could
 * not match are split into option-like tokens and file names. Signature locates a grammar resource
 * and its localized description relative to a reference class.
 */
package com.microchip.crownking.opt;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.Pair;
import com.microchip.crownking.Paragraph;
import com.microchip.crownking.opt.util.StringJoiner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class OptionLanguage
    {
    /**
     * Both fields are set once in init; since every constructor ends in init or throws, later
     * methods can use them.
     */
    private     OptionGrammar                       grammar;
    private     OptionBook                          book;
    
    public OptionLanguage(
        InputStream             optionLanguageStream,
        InputStream             optionLanguageDescriptionStream,
        Properties              runtimeProps,
        ClassLoader             classLoader
        )
        throws Anomaly, SAXException, IOException, ParserConfigurationException
        {
        // Not quiet: passes false as the quiet flag.
        this(optionLanguageStream, optionLanguageDescriptionStream, runtimeProps, classLoader, false);
        }
    
    public OptionLanguage(
        InputStream             optionLanguageStream,
        InputStream             optionLanguageDescriptionStream,
        Properties              runtimeProps,
        ClassLoader             classLoader,
        boolean                 quiet
        )
        throws Anomaly, SAXException, IOException, ParserConfigurationException
        {
        Document optionLanguageDescriptionDoc = null;

        // The description is optional; without a stream the grammar is decoded with a null
        // description document.
        if (optionLanguageDescriptionStream != null)
            optionLanguageDescriptionDoc = DocumentIndex.openDoc(optionLanguageDescriptionStream, quiet);

        init
            (
            DocumentIndex.openDoc(optionLanguageStream, quiet),
            optionLanguageDescriptionDoc,
            runtimeProps,
            classLoader
            );
        }
    
    /**
     * Derives the description file name from the grammar file name. Suffixes are tested longest
     * first, so "foo.optionLanguage.xml" gives base "foo" rather than "foo.optionLanguage". A name
     * with none of the three suffixes leaves the base null, and then no description is looked for.
     * grammarFileName must not be null.
     */
    public OptionLanguage(
        String                  grammarFileName,
        Locale                  locale,
        Properties              runtimeProps,
        ClassLoader             classLoader
        )
        throws Anomaly, SAXException, IOException, ParserConfigurationException
        {
        String grammarFileBaseName = null;

        if (grammarFileName.endsWith(".optionLanguage.xml"))
            grammarFileBaseName = grammarFileName.substring(0, grammarFileName.lastIndexOf(".optionLanguage.xml"));
        else if (grammarFileName.endsWith(".optionLanguage"))
            grammarFileBaseName = grammarFileName.substring(0, grammarFileName.lastIndexOf(".optionLanguage"));
        else if (grammarFileName.endsWith(".xml"))
            grammarFileBaseName = grammarFileName.substring(0, grammarFileName.lastIndexOf(".xml"));

        Document optionLanguageDescriptionDoc = null;

        if (grammarFileBaseName != null && locale != null)
            {
            /*
             * The description file sits beside the grammar file and is named after the grammar's base name (sans
             * extension) with the given locale appended.
             *  
             */

            String optionLanguageDescriptionFileName = new String(grammarFileBaseName + "_" + locale + ".optionLanguageDescription.xml");

            // For example, base "dir/foo" with locale en_US gives
            // "dir/foo_en_US.optionLanguageDescription.xml"; if that file does not exist, the
            // grammar is decoded without a description.
            File optionLanguageDescriptionFile  = new File(optionLanguageDescriptionFileName);
            if (optionLanguageDescriptionFile.exists())
                optionLanguageDescriptionDoc = DocumentIndex.openDoc(optionLanguageDescriptionFile, false);
            }

        init
            (
            DocumentIndex.openDoc(grammarFileName, false),
            optionLanguageDescriptionDoc,
            runtimeProps,
            classLoader
            );
        }
    
    public void mergeSupportHistory(
        InputStream optionLanguageHistoryStream
        )
        throws SAXException, IOException, ParserConfigurationException
        {
        OptionGrammarSupportHistory history = new OptionGrammarSupportHistory();
        
        // No null check is needed here, unlike in OptionBook, because init always sets grammar.
        history.setClassLoader(grammar.getClassLoader());
        
        history.decode(DocumentIndex.openDoc(optionLanguageHistoryStream, false), book);
        }
    
    private void init(
        Document    optionLanguageDoc,
        Document    optionLanguageDescriptionDoc,
        Properties  runtimeProps,
        ClassLoader classLoader
        )
        throws Anomaly, SAXException, IOException, ParserConfigurationException
        {
        // A null grammar document aborts construction with an Anomaly, so no instance ever exists
        // without a grammar and a book.
        if (optionLanguageDoc == null)
            throw new Anomaly();
        
        grammar = new OptionGrammar();
        
        // Runtime properties and the class loader are set before decode so they are in place while
        // the book is built.
        grammar.setRuntimeProps(runtimeProps);
        grammar.setClassLoader(classLoader);
        
        book = grammar.decode(optionLanguageDoc, optionLanguageDescriptionDoc);
        }
    
    public String getID()
        {
        return grammar.getID();
        }
    
    public String getName()
        {
        return grammar.getName();
        }
    
    public String getDesc()
        {
        return grammar.getDesc();
        }
    
    public String getFontFace()
        {
        return grammar.getFontFace();
        }
    
    public boolean isPropertyLanguage()
        {
        return grammar.isPropertyGrammar();
        }
    
    public boolean isOverriding()
        {
        return book.isOverriding();
        }
    
    public void setBaseProperties(
        Properties      baseProps
        )
        {
        book.setBaseProperties(baseProps);
        }
    
    public List<OptionCategory> getOptionCategories()
        {
        return book.getOptionCategories();
        }
    
    /**
     * The deprecated value methods pass straight to the book, with its first-match-by-ID behaviour
     * and null for unknown IDs.
     */
    @Deprecated
    public void assignOption(String idref, boolean value)
        {
        book.assignOption(idref, value);
        }

    @Deprecated
    public void assignOption(String idref, String value)
        {
        book.assignOption(idref, value);
        }
    
    @Deprecated
    public Boolean getOptionValueAsBoolean(String idref)
        {
        return book.getOptionValueAsBoolean(idref);
        }

    @Deprecated
    public String getOptionValueAsString(String idref)
        {
        return book.getOptionValueAsString(idref);
        }

    @Deprecated
    public List<String> getOptionValueAsStringList(String idref)
        {
        return book.getOptionValueAsStringList(idref);
        }

    /*-------------------------------*\
     *  p a r s i n g   . . .   *
    \*-------------------------------*/
    
    public void parse(
        List<String>    tokens
        )
        {
        // Passes true as doReset; what a reset does is decided by the grammar's parse.
        grammar.parse(book, tokens, true);
        }

    public void parse(
        List<String>    tokens,
        boolean         doReset
        )
        {
        grammar.parse(book, tokens, doReset);
        }

    public void parse(
        String[]        args
        )
        {
        parse(args, true);
        }
    
    public void parse(
        String[]        args,
        boolean         doReset
        )
        {
        // The array is copied into a list in its order so both parse forms share the list-based
        // path.
        List<String> argList = new ArrayList<String>();
        for (String arg : args)
            argList.add(arg);
        
        parse(argList, doReset);
        }
    
    /*-------------------------------*\
     *  e m i s s i o n   . . .  *
    \*-------------------------------*/
    
    public List<Pair<String,String>> emit(
        String      versionString
        )
        {
        return book.emit(versionString);
        }

    public List<Pair<String,String>> emit()
        {
        // A null version string means the book emits with no Version.
        return emit(null);
        }

    public List<Pair<String,String>> emitGroup(
        String      groupidref,
        String      versionString
        )
        {
        return book.emitGroup(groupidref, versionString);
        }

    public List<Pair<String,String>> emitGroup(
        String      groupidref
        )
        {
        return emitGroup(groupidref, null);
        }

    public void hardReset()
        {
        book.hardReset();
        }

    /*------------------------------------*\
     *  p r o p e r t y   s u p p o r t   . . . *
    \*------------------------------------*/

    public void load(
        Properties          props
        )
        {
        book.load(props);
        }
    
    public Properties store()
        {
        return book.store();
        }

    /*---------------------*\
     *  U s a g e   ( 1 )  *
    \*---------------------*/
    
    public String getUsageSummary()
        {
        // Each category becomes a heading with one row per option; the left cell joins the usage
        // monikers of every grammar pattern whose idref equals the option ID, and the right cell
        // is the option name. An option that no pattern refers to gets an empty left cell.
        // Modifier patterns are then listed under a heading of their own.
        String result = "Usage Summary for '" + getName() + "'\n";
        
        List<String> lhs = new ArrayList<String>();
        List<String> rhs = new ArrayList<String>();
        
        for (OptionCategory optionCategory : book.getOptionCategories())
            {
            result += "\n" + optionCategory.getName() + " Options:\n\n";
            
            for (Option option : optionCategory.getOptions())
                {
                List<Pattern> applicablePatterns = new ArrayList<Pattern>();
                
                for (Pattern pattern : grammar.getPatterns())
                    {
                    String idref = pattern.getIDRef();
                    if ((idref != null) && idref.equals(option.getID()))
                        {
                        applicablePatterns.add(pattern);
                        }
                    }
                
                List<String> usageMonikers = new ArrayList<String>();
                for (Pattern pattern : applicablePatterns)
                    usageMonikers.add(pattern.getUsageMoniker());
                
                lhs.add(StringJoiner.join(usageMonikers, ", "));
                rhs.add(option.getName());
                }
            
            result += columnize(lhs, rhs) + "\n";
            
            // The two lists are reused, so clearing them stops rows from one category repeating in
            // the next and leaves them empty for the special section.
            lhs.clear(); rhs.clear();
            }

        boolean firstOption = true;
        for (Pattern pattern : grammar.getPatterns())
            {
            if (!(pattern instanceof ModifierPattern))
                continue;
            
            // The heading is printed once, just before the first modifier pattern; with no
            // modifier patterns neither the heading nor any rows appear.
            if (firstOption)
                {
                result += "\nSpecial Options:\n\n";
                firstOption = false;
                }

            ModifierPattern modifierPattern = (ModifierPattern)pattern;

            lhs.add(modifierPattern.getUsageMoniker());
            rhs.add(modifierPattern.getName());
            }

        result += columnize(lhs, rhs);

        return result;
        }

    private String columnize
        (
        List<String>                lhs,
        List<String>                rhs
        )
        {
        // lhs and rhs must be the same length, because rhs.get(n) is read for each left entry;
        // rows are separated by newlines and no newline follows the last one.
        String          result              = "";
        boolean         firstOption         = true;
        
        for (int n = 0; n < lhs.size(); n++)
            {
            if (!firstOption)
                result += "\n";
            
            // Left-justifies the cell and pads it to 30 characters after a four-space indent;
            // longer text is not cut, so it pushes the name to the right. For example "-O"
            // followed by "Optimize" gives four spaces, "-O", 28 spaces, a space, then "Optimize".
            result += String.format("    %-30s", lhs.get(n));

            result += " " + rhs.get(n);

            firstOption = false;
            }
        
        return result;
        }
    
    /*------------------*\
     *  U s a g e   ( 2 )   *
    \*------------------*/
    
    public String getDetailedHelp()
        {
        String result = "Detailed Help for '" + getName() + "'\n\n";
        
        // The language description and, below, each option description go through
        // Paragraph.breakAndFillText with 78 and an indent argument of 4 or 8.
        result += Paragraph.breakAndFillText(getDesc(), 78, 4);
        
        for (OptionCategory optionCategory : book.getOptionCategories())
            {
            result += "\n" + optionCategory.getName() + " Options:\n";
            
            for (Option option : optionCategory.getOptions())
                {
                List<Pattern> applicablePatterns = new ArrayList<Pattern>();
                
                for (Pattern pattern : grammar.getPatterns())
                    {
                    String idref = pattern.getIDRef();
                    if ((idref != null) && idref.equals(option.getID()))
                        {
                        applicablePatterns.add(pattern);
                        }
                    }
                
                List<String> usageMonikers = new ArrayList<String>();
                for (Pattern pattern : applicablePatterns)
                    usageMonikers.add(pattern.getUsageMoniker());
                
                result += "\n    " + StringJoiner.join(usageMonikers, ", ");
                
                result += "\n\n";
                
                result += "        " + option.getName() + "\n";
                
                // The description block is added only when the text is non-empty; getDesc must not
                // return null.
                if (option.getDesc().length() > 0)
                    {
                    result += "\n";
                    result += Paragraph.breakAndFillText(option.getDesc(), 78, 8);
                    }
                }
            }
        
        return result;
        }

    /*-------------------------------------*\
     *  o p t i o n s   a n d   f i l e s  *
    \*-------------------------------------*/

    public List<String> getUnmatchedTokens()
        {
        return grammar.getUnmatchedTokens();
        }

    public List<String> getUnmatchedOptions()
        {
        List<String> unmatchedOptions = new ArrayList<String>();
        for (String unmatchedToken : grammar.getUnmatchedTokens())
            {
            // Tokens starting with "-" count as options and all others count as files, so every
            // unmatched token lands in exactly one of the two lists; for example "-x" and "a.c"
            // split into ["-x"] and ["a.c"].
            if (unmatchedToken.startsWith("-"))
                unmatchedOptions.add(unmatchedToken);
            }
        
        return unmatchedOptions;
        }

    public List<String> getFiles()
        {
        List<String> globs = new ArrayList<String>();
        for (String unmatchedToken : grammar.getUnmatchedTokens())
            {
            if (!unmatchedToken.startsWith("-"))
                globs.add(unmatchedToken);
            }
        
        return globs;
        }
    
    /*-----------------------------------*\
     *  s i g n a t u r e   b i n d i n g  ... *
    \*-----------------------------------*/

    public static class Signature
        {
        /**
         * The reference class anchors resource lookup and gives the package folder used for
         * localization paths.
         */
        private     String                      referenceClassName;
        private     String                      intraJarGrammarPath;
        private     String                      runtimePropsClassName;
        
        public Signature(
            String      referenceClassName,
            String      intraJarGrammarPath,
            String      runtimePropsClassName
            )
            {
            this.referenceClassName = referenceClassName;
            this.intraJarGrammarPath = intraJarGrammarPath;
            this.runtimePropsClassName = runtimePropsClassName;
            }
        
        public InputStream openGrammarStream(
            ClassLoader classLoader
            )
            {
            // Returns null, never throws, when the path or class name is null or empty or the
            // class cannot be loaded.
            if (intraJarGrammarPath == null)
                return null;
            if (intraJarGrammarPath.length() == 0)
                return null;
            
            if (referenceClassName == null)
                return null;
            if (referenceClassName.length() == 0)
                return null;
            
            Class referenceClass = getReferenceClass(classLoader);
            if (referenceClass == null)
                return null;
            
            // Class.getResourceAsStream resolves a path without a leading "/" relative to the
            // reference class's package and a path with a leading "/" from the root.
            return referenceClass.getResourceAsStream(intraJarGrammarPath);
            }
        
        public String getReferenceClassName()
            {
            return referenceClassName;
            }
        
        public Class getReferenceClass(
            ClassLoader classLoader
            )
            {
            Class referenceClass = null;
            
            try
                {
                // classLoader must not be null; a class that cannot be found gives null instead of
                // an exception.
                referenceClass = classLoader.loadClass(referenceClassName);
                }
            catch(ClassNotFoundException x)
                {
                referenceClass = null;
                }
            
            return referenceClass;
            }

        public String getLocalizationPath(
            Locale      locale
            )
            {
            // The folder is taken from the class's package; for example "a.b.Ref" gives "a.b" and
            // then "a/b". A name with no dot is used whole as the package.
            int referencePackageEnd = referenceClassName.lastIndexOf('.');
            if (referencePackageEnd < 0)
                referencePackageEnd = referenceClassName.length();
            
            String referencePackage = referenceClassName.substring(0, referencePackageEnd);
            String referenceFolder = referencePackage.replace('.', '/');
            
            int folderEnd = intraJarGrammarPath.lastIndexOf('/');
            // The increment keeps the trailing "/" in folder, and a path with no "/" gives an
            // empty folder.
            if (folderEnd < 0)
                folderEnd = 0;
            else
                folderEnd++;
            String folder = intraJarGrammarPath.substring(0, folderEnd);
            
            String file = intraJarGrammarPath.substring(folderEnd);
            
            // The base ends at the first dot, so "x.optionLanguage.xml" gives "x".
            int baseEnd = file.indexOf('.');
            if (baseEnd < 0)
                baseEnd = file.length();
            String base = file.substring(0, baseEnd);
            
            @SuppressWarnings("unused")
            String ext = file.substring(baseEnd);
            
            // Continuing the example, "a.b.Ref", "grammars/x.optionLanguage.xml" and en_US give
            // "a/b/grammars/x_en_US.optionLanguageDescription.xml".
            return String.format("%s/%s%s_%s.optionLanguageDescription.xml", referenceFolder, folder, base, locale);
            }
        
        public String getRuntimePropsClassName()
            {
            return runtimePropsClassName;
            }
        
        public interface Provider
            {
            /**
             * Returns the grammar location bound to the given language ID.
             */
            Signature getSignature(
                String      languageID
                );

            }
        }
    }
