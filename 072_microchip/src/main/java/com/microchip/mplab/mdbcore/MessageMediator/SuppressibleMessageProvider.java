/*
 * Describes a source of suppressible messages: a provider key, message keys grouped by global,
 * project and configuration scope, and per-key display name, content and category. XMLImpl builds
 * all of these once in its constructor by parsing an XML stream into a SuppressibleMessageSet and
 * copying its maps into its own lists and hash maps; the getters then read those without further
 * parsing.
 */
package com.microchip.mplab.mdbcore.MessageMediator;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.mplabinfo.SuppressibleMessageSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.openide.util.Exceptions;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public interface SuppressibleMessageProvider {

	public String getProviderKey();
	public List<String> getGlobalMessageKeys();
	public List<String> getProjectMessageKeys();
	public List<String> getConfigurationMessageKeys();
	public String getMessageContent(String messageKey);
	public String getMessageDisplayName(String messageKey);
	public String getMessageDisplayCategory(String messageKey);	
	
	
	public class XMLImpl implements SuppressibleMessageProvider {

		private String providerKey;
		private List<String> globalKeys;
		private List<String> projectKeys;
		private List<String> confKeys;
		private Map<String, String> keyOntoName;
		private Map<String, String> keyOntoContent;
		private Map<String, String> keyOntoCategory;
		
		
		@Override
		public String getProviderKey() {
			return providerKey;
		}

		@Override
		public List<String> getGlobalMessageKeys() {
			// Returns the internal list itself, so a caller that changes it changes what later
			// calls see; the same holds for the other two key lists.
			return globalKeys;
		}

		@Override
		public List<String> getProjectMessageKeys() {
			return projectKeys;
		}

		@Override
		public List<String> getConfigurationMessageKeys() {
			return confKeys;
		}

		@Override
		public String getMessageContent(String messageKey)  {
			// Gives null for a key the set did not list; the name and category lookups behave the
			// same.
			return keyOntoContent.get(messageKey);
		}

		@Override
		public String getMessageDisplayName(String messageKey) {
			return keyOntoName.get(messageKey);
		}

		public String getMessageDisplayCategory(String messageKey) {
			return keyOntoCategory.get(messageKey);
		}

		public XMLImpl(InputStream inputStream)
		{
			globalKeys = new ArrayList<>();
			projectKeys = new ArrayList<>();
			confKeys = new ArrayList<>();

			keyOntoName = new HashMap<>();
			keyOntoContent = new HashMap<>();
			keyOntoCategory = new HashMap<>();

			Document doc = null;
			SuppressibleMessageSet msgSet = null;

			try {
				doc = DocumentIndex.openDoc(inputStream);
				msgSet = new SuppressibleMessageSet(doc);
			}
			catch (Anomaly ex) {
				Exceptions.printStackTrace(ex);
			}
			catch (SAXException ex) {
				Exceptions.printStackTrace(ex);
			}
			catch (IOException ex) {
				Exceptions.printStackTrace(ex);
			}
			catch (ParserConfigurationException ex) {
				Exceptions.printStackTrace(ex);
			}

			// Any of the four caught exceptions leaves msgSet null, and returning here leaves the
			// provider key null with all lists and maps empty rather than failing construction.
			if (msgSet == null)
			{
				return;
			}

			providerKey = msgSet.getID();
			globalKeys.addAll(msgSet.getIDOntoGlobalMessage().keySet());
			projectKeys.addAll(msgSet.getIDOntoProjectMessage().keySet());
			confKeys.addAll(msgSet.getIDOntoConfMessage().keySet());

			// Names and content come from the set's full message map, one entry per message key,
			// each derived from that key's node.
			for(Map.Entry<String,Node> entry : msgSet.getIDOntoMessage().entrySet())
			{
				String key = entry.getKey();
				Node node = entry.getValue();

				keyOntoName.put(key, msgSet.get(node, "name"));

				keyOntoContent.put(key, msgSet.getNormalizedParagraphs(node));

				// the first display category containing the message is taken; there may be none
				for(Map.Entry<String,List<Node>> entry2 : msgSet.getDisplayCategoryOntoMessage().entrySet()) {
					List<Node> nodes = entry2.getValue();
					// Matching is by list membership of the same node, and a message in no
					// category gets no category entry, so getMessageDisplayCategory returns null
					// for it.
					if (nodes.contains(node))
					{
						String categoryPath = entry2.getKey();
						keyOntoCategory.put(key, categoryPath);
						break;
					}
				}
			}
		}
		
		
		
	}
}
