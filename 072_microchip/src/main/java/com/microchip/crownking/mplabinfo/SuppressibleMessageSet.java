package com.microchip.crownking.mplabinfo;

import com.microchip.crownking.Anomaly;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Reader of a set of messages the user may choose not to see again, in the mplab namespace:
 * <pre>
 * &lt;mp:suppressibleMessageSet xmlns:mp="http://crownking/mplab" mp:id="provider key"&gt;
 *   &lt;mp:message mp:id="key" mp:name="display name" mp:scope="global|project|conf"&gt;
 *     &lt;mp:p&gt;paragraph text&lt;/mp:p&gt; ...
 *   &lt;/mp:message&gt;
 *   &lt;mp:displayCategory mp:name="Debugger"&gt;
 *     &lt;mp:displayCategory mp:name="Breakpoints"&gt; &lt;mp:messageRef mp:idref="key"/&gt; &lt;/mp:displayCategory&gt;
 *   &lt;/mp:displayCategory&gt;
 * &lt;/mp:suppressibleMessageSet&gt;
 * </pre>
 * A message without a scope is suppressed once for all (global). Display categories nest; a
 * category's path joins the names from the top with "/".
 */
public class SuppressibleMessageSet extends DeviceDendron {

    /**
     * All messages by id; the three maps below split the same nodes by scope. Insertion order
     * follows the document.
     */
    private final Map<String, Node> idOntoMessage = new LinkedHashMap<String, Node>();
    private final Map<String, Node> idOntoGlobalMessage = new LinkedHashMap<String, Node>();
    private final Map<String, Node> idOntoProjectMessage = new LinkedHashMap<String, Node>();
    private final Map<String, Node> idOntoConfMessage = new LinkedHashMap<String, Node>();
    /**
     * Category path onto messages; a path seen twice, e.g. two "Debugger" categories, shares one
     * list.
     */
    private final Map<String, List<Node>> displayCategoryOntoMessage = new LinkedHashMap<String, List<Node>>();

    public SuppressibleMessageSet(Document doc) throws Anomaly {
        super();
        if (doc == null || doc.getDocumentElement() == null) {
            throw new Anomaly("SuppressibleMessageSet: no document");
        }
        node = doc.getDocumentElement();
        if (!isElement(node, "suppressibleMessageSet")) {
            throw new Anomaly("SuppressibleMessageSet: the root element is " + node.getNodeName() + ", not mp:suppressibleMessageSet");
        }
        for (Node message : children(node, "message")) {
            String id = get(message, "id");
            if (id == null) {
                throw new Anomaly("SuppressibleMessageSet: a message of " + getID() + " has no id");
            }
            // A repeated id replaces the earlier node in this map.
            idOntoMessage.put(id, message);
            String scope = getElse(message, "scope", "global");
            // Scope names compare ignoring case, so "Project" counts as project; any other value
            // stops the whole set with an Anomaly.
            if (scope.equalsIgnoreCase("project")) {
                idOntoProjectMessage.put(id, message);
            } else if (scope.equalsIgnoreCase("conf")) {
                idOntoConfMessage.put(id, message);
            } else if (scope.equalsIgnoreCase("global")) {
                idOntoGlobalMessage.put(id, message);
            } else {
                throw new Anomaly("SuppressibleMessageSet: unknown scope " + scope + " of message " + id);
            }
        }
        // Categories are read only after all messages, so a messageRef may come before its message
        // in the document.
        readCategories(node, "");
    }

    private void readCategories(Node parent, String parentPath) {
        for (Node category : children(parent, "displayCategory")) {
            // "Breakpoints" inside "Debugger" gives "Debugger/Breakpoints"; a nameless category
            // inside "Debugger" gives "Debugger/", and below a nameless top category a child's
            // name alone is its path.
            String path = parentPath.isEmpty() ? getElse(category, "name", "") : parentPath + "/" + getElse(category, "name", "");
            List<Node> messages = new ArrayList<Node>();
            for (Node ref : children(category, "messageRef")) {
                Node message = idOntoMessage.get(get(ref, "idref"));
                // References to unknown ids, or without an idref, are dropped silently.
                if (message != null) {
                    messages.add(message);
                }
            }
            List<Node> known = displayCategoryOntoMessage.get(path);
            if (known == null) {
                displayCategoryOntoMessage.put(path, messages);
            } else {
                // A repeated path appends to the list already stored, keeping document order.
                known.addAll(messages);
            }
            readCategories(category, path);
        }
    }

    /**
     * The key of the set (of its provider).
     */
    public String getID() {
        return get("id");
    }

    public Map<String, Node> getIDOntoMessage() {
        return idOntoMessage;
    }

    public Map<String, Node> getIDOntoGlobalMessage() {
        return idOntoGlobalMessage;
    }

    public Map<String, Node> getIDOntoProjectMessage() {
        return idOntoProjectMessage;
    }

    public Map<String, Node> getIDOntoConfMessage() {
        return idOntoConfMessage;
    }

    /**
     * Category path onto the messages listed in that category, in document order.
     */
    public Map<String, List<Node>> getDisplayCategoryOntoMessage() {
        return displayCategoryOntoMessage;
    }

    /**
     * The message's text: each paragraph with its white space collapsed, paragraphs separated by
     * an empty line. A message without paragraphs gives its own text, collapsed.
     */
    public String getNormalizedParagraphs(Node message) {
        List<Node> paragraphs = children(message, "p");
        if (paragraphs.isEmpty()) {
            return normalize(message.getTextContent());
        }
        StringBuilder sb = new StringBuilder();
        for (Node p : paragraphs) {
            // The separator goes only after text already collected, so leading paragraphs that
            // collapse to nothing add no blank lines.
            if (sb.length() > 0) {
                sb.append("\n\n");
            }
            sb.append(normalize(p.getTextContent()));
        }
        return sb.toString();
    }

    private static String normalize(String text) {
        // Null text gives ""; e.g. "  two\n\tlines " becomes "two lines".
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }
}
