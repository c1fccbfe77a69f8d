/*
 * Reads an option language support-history document and attaches a decoded support history to
 * options of an existing OptionBook. The root element can name a version factory class; if
 * instantiating it yields non-null, it replaces the current factory, which then decodes every
 * option's history. Category elements only group option elements, and each option element finds
 * its option through the book by idref.
 */
package com.microchip.crownking.opt;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class OptionGrammarSupportHistory extends optDendron
    {
    public OptionGrammarSupportHistory()
        {
        }
    
    public void decode(
        Document        optionLanguageHistoryDoc,
        OptionBook      book
        )
        {
        decode_optionLanguageSupportHistory(optionLanguageHistoryDoc.getDocumentElement(), book);
        }
    
    private void decode_optionLanguageSupportHistory(
        Node        node,
        OptionBook  book
        )
        {
        String versionFactoryClassName = get(node, "versionfactoryclass");
        
        // A null result keeps the factory the decoder already had, so a missing or unloadable
        // class does not clear it.
        Version.Factory newVersionFactory = (Version.Factory)instantiateClassByName(versionFactoryClassName);
        if (newVersionFactory != null)
            versionFactory = newVersionFactory;
        
        for (Node childNode : children(node, "optionCategorySupportHistory"))
            decode_optionCategorySupportHistory(childNode, book);
        }

    private void decode_optionCategorySupportHistory(
        Node        node,
        OptionBook  book
        )
        {
        for (Node childNode : children(node, "optionSupportHistory"))
            decode_optionSupportHistory(childNode, book);
        }

    private void decode_optionSupportHistory(
        Node        node,
        OptionBook  book
        )
        {
        String idref = get(node, "idref");
        
        // Uses the book's linear first-match lookup by ID.
        Option option = book.getOption(idref);
        
        // The factory chosen at the root applies to every history decoded in this document.
        option.setSupportHistory(decode_supportHistory(node, versionFactory));
        }
    
    }
