/*
 * Collects the options decoded from an option language and keeps three views of them: a flat list
 * of every added option in insertion order, per-category lists, and a list of top-level options
 * that have no parent. Controls and queries find their target by scanning the flat list for a
 * matching ID, while emission walks only the top-level options and yields (id, text) pairs,
 * dropping empty text. load hard-resets every option, assigns values from Properties and then
 * fires modifiers; store turns option values back into Properties. Once base properties are set
 * the book is in overriding mode: loaded options are marked as overriding, and only overridable
 * options carrying that mark are stored.
 */
package com.microchip.crownking.opt;

import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * An option book contains a set of options that are grouped into one or more option categories.  An option book instance is
 * created by an option grammar instance and is populated when an option language description is read.
 *
 */
public class OptionBook implements OptionValueMap
    {
    /**
     * Turns a version string into a Version for emit and emitGroup; setVersionFactory swaps null
     * for the default factory, so this field is never null.
     */
    private     Version.Factory                     versionFactory;
    /**
     * Categories must be added before the options that name them, because addOption only files an
     * option into a category already in this list.
     */
    private     List<OptionCategory>                categories;
    /**
     * Every option passed to addOption, children included, so resets, controls, lookups and load
     * all reach nested options too.
     */
    private     List<Option>                        options;
    /**
     * Only options added without a parent; emit and emitGroup walk this list and no other.
     */
    private     List<Option>                        topOptions;
    
    /**
     * In this class only its nullness is read: non-null means the book is in overriding mode.
     */
    private     Properties                          baseProps;
    
    /**
     * The grammar this book was decoded from, when it was built through OptionGrammarCache.
     */
    private     OptionGrammar                       grammar;
    
    /**
     * A new book is not overriding, uses the default version factory and holds no categories or
     * options.
     */
    public OptionBook()
        {
        this.baseProps = null;
        
        this.versionFactory = new Version.Factory.Default();
        this.categories = new ArrayList<OptionCategory>();
        this.options = new ArrayList<Option>();
        this.topOptions = new ArrayList<Option>();
        }
    
    public void setVersionFactory(
        Version.Factory versionFactory
        )
        {
        // Null restores the default factory, so emit never dereferences a null factory.
        if (versionFactory == null)
            this.versionFactory = new Version.Factory.Default();
        else
            this.versionFactory = versionFactory;
        }
    
    public OptionGrammar getOptionGrammar()
        {
        return grammar;
        }
    
    public void setOptionGrammar(
        OptionGrammar grammar
        )
        {
        this.grammar = grammar;
        }
    
    /**
     * Attaches the version support history of a history document to the options of this book;
     * classes the document names are loaded through the grammar's class loader.
     */
    public void mergeSupportHistory(
        InputStream optionLanguageHistoryStream
        )
        throws SAXException, IOException, ParserConfigurationException
        {
        OptionGrammarSupportHistory history = new OptionGrammarSupportHistory();
        // With no grammar attached, setClassLoader is not called and the history keeps whatever
        // loader it starts with.
        if (grammar != null)
            history.setClassLoader(grammar.getClassLoader());
        // The decoder writes support histories into options looked up in this book, so the options
        // must already be added before this call.
        history.decode(DocumentIndex.openDoc(optionLanguageHistoryStream, false), this);
        }
    
    public void addOptionCategory(
        OptionCategory category
        )
        {
        categories.add(category);
        }
    
    public void addOption(
        String      catidref,
        Option      option,
        Option      parentOption
        )
        {
        // A null option is ignored, so none of the three lists ever holds null.
        if (option == null)
            return;
        
        options.add(option);
        
        // Only the first category whose ID equals catidref gets the option; if none match, the
        // option is still in the flat list but in no category.
        for (OptionCategory category : categories)
            {
            if (category.getID().equals(catidref))
                {
                category.addOption(option);
                break;
                }
            }
        
        // A child is filed under its parent and kept out of topOptions, so it is only emitted if
        // its parent's emission includes it.
        if (parentOption != null)
            {
            parentOption.addOption(option);
            }
        else
            topOptions.add(option);
        }
    
    public List<OptionCategory> getOptionCategories()
        {
        return categories;
        }
    
    public List<Option> getOptions()
        {
        return options;
        }
    
    public List<Option> getTopOptions()
        {
        return this.topOptions;
        }
    
    public Option getOption(String idref)
        {
        // Returns the first option with a matching ID, or null if none matches; idref must be
        // non-null because equals is called on it.
        for (Option option : options)
            {
            if (idref.equals(option.getID()))
                return option;
            }
        
        return null;
        }
    
    /*-----------------------------------*\
     *  o p t i o n   c o n t r o l s   *
    \*-----------------------------------*/
    
    public void hideOption(String idref, boolean isHidden)
        {
        // Like the other controls below, this acts on the first option with the matching ID only;
        // an unknown ID is silently ignored.
        for (Option option : options)
            {
            if (option.getID().equals(idref))
                {
                option.hide(isHidden);
                break;
                }
            }
        }
    
    public void grayOption(String idref, boolean isGrayed)
        {
        for (Option option : options)
            {
            if (option.getID().equals(idref))
                {
                option.gray(isGrayed);
                break;
                }
            }
        }
    
    public void suppressOption(String idref, boolean isSuppressed)
        {
        for (Option option : options)
            {
            if (option.getID().equals(idref))
                {
                option.suppress(isSuppressed);
                break;
                }
            }
        }
        
    public void assignOption(String idref, boolean value)
        {
        // Unlike load, this does not mark the option as overriding, even when the book is in
        // overriding mode.
        for (Option option : options)
            {
            if (option.getID().equals(idref))
                {
                option.assign(value);
                break;
                }
            }
        }
    
    public void assignOption(String idref, String value)
        {
        for (Option option : options)
            {
            if (option.getID().equals(idref))
                {
                option.assign(value);
                break;
                }
            }
        }
    
    public void fireOptionModifiers(String idref)
        {
        // Fires the modifiers of just this one option; fireModifiers below fires them for every
        // option.
        for (Option option : options)
            {
            if (option.getID().equals(idref))
                {
                option.fireModifiers();
                break;
                }
            }
        }
    
    /*-------------------------------------*\
     *  o p t i o n   q u e r i e s   . . .    *
    \*-------------------------------------*/

    /*
     *  This API is used to query the value of an option.
     */

    public Boolean getOptionValueAsBoolean(String idref)
        {
        // Null means no option has this ID, which keeps it distinct from an option whose value is
        // Boolean false.
        for (Option option : options)
            {
            if (option.getID().equals(idref))
                    return option.getValueAsBoolean();
            }
        
        return null;
        }

    public String getOptionValueAsString(String idref)
        {
        for (Option option : options)
            {
            if (option.getID().equals(idref))
                return option.getValueAsString();
            }
        
        return null;
        }

    public List<String> getOptionValueAsStringList(String idref)
        {
        for (Option option : options)
            {
            if (option.getID().equals(idref))
                return option.getValueAsStringList();
            }
        
        return null;
        }

    /*-------------------------------*\
     *  e m i s s i o n   . . .  *
    \*-------------------------------*/
    
    public List<Pair<String,String>> emit(
        String      versionString
        )
        {
        // The version stays null when versionString is null or empty; for example emit("") and
        // emit(null) both emit with a null version.
        List<Pair<String,String>> emissions = new ArrayList<Pair<String,String>>();
        
        Version version = null;
        if (versionString != null)
            {
            if (versionString.length() > 0)
                version = versionFactory.create(versionString);
            }
        
        for (Option option : topOptions)
            {
            String emission = option.emit(version);

            // Option.emit must return empty text rather than null, since length() is called on the
            // result; empty text adds no pair.
            if (emission.length() > 0)
                emissions.add(new Pair<String,String>(option.id, emission));
            }
        
        return emissions;
        }

    /**
     * Same as emit, but only top-level options whose group ID equals groupidref are considered;
     * getGroupID must not return null.
     */
    public List<Pair<String,String>> emitGroup(
        String      groupidref,
        String      versionString
        )
        {
        List<Pair<String,String>> emissions = new ArrayList<Pair<String,String>>();

        Version version = null;
        if (versionString != null)
            {
            if (versionString.length() > 0)
                version = versionFactory.create(versionString);
            }

        for (Option option : topOptions)
            {
            if (!option.getGroupID().equals(groupidref))
                continue;
            
            String emission = option.emit(version);

            if (emission.length() > 0)
                emissions.add(new Pair<String,String>(option.id, emission));
            }

        return emissions;
        }

    /**
     * Delegates to every option; for a RangeOption a hard reset restores its preferred value,
     * whereas softReset restores its default value.
     */
    public void hardReset()
        {
        for (Option option : options)
            option.hardReset();
        }

    public void softReset()
        {
        for (Option option : options)
            option.softReset();
        }

    public void fireModifiers()
        {
        for (Option option : options)
            option.fireModifiers();
        }

    public void load(Properties props)
        {
        // Start by resetting all options...
        //
        for (Option option : options)
            option.hardReset();
        
        // Now load options from the given props (where the property name is the idref of the option, and the property value is
        // the value to be assigned)...
        //
        for (Map.Entry entry : props.entrySet())
            {
            // Keys and values must be Strings, or these casts throw ClassCastException.
            String idref = (String)entry.getKey();
            String value = (String)entry.getValue();
            
            // There is no break here, so every option with this ID is loaded, unlike the controls
            // above, which stop at the first match.
            for (Option option : options)
                {
                if (option.getID().equals(idref))
                    {
                    // The value is parsed by the option itself; for a RangeOption, text that is
                    // not an integer throws NumberFormatException, which ends load before any
                    // modifiers fire.
                    option.load(value);
                    
                    // If we are overriding, mark the loaded option as overriding so we can selectively store overriding
                    // options alone...
                    //
                    if (isOverriding())
                        option.setOverriding(true);
                    }
                }
            }
        
        // Finally, fire off all modifiers...
        //
        for (Option option : options)
            option.fireModifiers();
        }
    
    public Properties store()
        {
        Properties props = new Properties();
        
        for (Option option : options)
            {
            // In overriding mode an option is stored only if it is overridable and was marked by
            // load; for example, an overridable option that was never loaded is skipped.
            if (isOverriding())
                {
                if (!option.isOverridable() || !option.isOverriding())
                    continue;
                }
            
            Pair<String,String> pair = option.store();
            // An empty key means the option has nothing to store, so no property is written for
            // it.
            if (pair.first.length() <= 0)
                continue;
            
            props.setProperty(pair.first, pair.second);
            }
        
        return props;
        }
    
    public boolean isOverriding()
        {
        return this.baseProps != null;
        }
    
    public void setBaseProperties(Properties baseProps)
        {
        this.baseProps = baseProps;
        }
    
    }
