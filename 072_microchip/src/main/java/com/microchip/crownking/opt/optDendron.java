package com.microchip.crownking.opt;

import com.microchip.crownking.Dendron;
import com.microchip.crownking.Pair;
import com.microchip.crownking.Stream;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Reader of option-language documents, whose elements and attributes are in the
 * "http://crownking/opt" namespace (prefix opt). Unlike the plain Dendron, an absent attribute
 * reads as the empty string, which the grammar decoders test with length(). It also keeps the
 * class loader and version factory that grammars and support histories name by class.
 */
public class optDendron extends Dendron
    {
    public static final String URI = "http://crownking/opt";
    public static final String NS = "opt";

    /**
     * Builds every version that a grammar or history document names; a document may name its own
     * factory class.
     */
    protected Version.Factory versionFactory = new Version.Factory.Default();

    private ClassLoader classLoader;

    public optDendron()
        {
        super(URI, NS);
        }

    public void setClassLoader(ClassLoader classLoader)
        {
        this.classLoader = classLoader;
        }

    public ClassLoader getClassLoader()
        {
        return classLoader;
        }

    /*-------------------------------*\
     *  a t t r i b u t e s          *
    \*-------------------------------*/

    /**
     * The attribute's text, or "" when the node has no such attribute.
     */
    @Override
    public String get(Node n, String localName)
        {
        String value = super.get(n, localName);
        // Callers never need a null check, but "" can't tell an absent attribute from an empty
        // one; has() does that.
        return value == null ? "" : value;
        }

    @Override
    public String getElse(Node n, String localName, String otherwise)
        {
        // has() is tested first because get no longer returns null for an absent attribute.
        return has(n, localName) ? get(n, localName) : otherwise;
        }

    @Override
    public Integer getAsInteger(Node n, String localName)
        {
        // An absent attribute gives null. A present one is converted even when empty.
        return has(n, localName) ? str2int(get(n, localName)) : null;
        }

    @Override
    public Integer getAsIntegerElse(Node n, String localName, Integer otherwise)
        {
        return has(n, localName) ? str2int(get(n, localName)) : otherwise;
        }

    @Override
    public Boolean getAsBooleanElse(Node n, String localName, Boolean otherwise)
        {
        // An absent attribute gives the fallback. A present one is converted even when empty.
        return has(n, localName) ? str2boolean(get(n, localName)) : otherwise;
        }

    /*-------------------------------*\
     *  e l e m e n t s              *
    \*-------------------------------*/

    /**
     * True when the node is an element of the option namespace with this local name.
     */
    public boolean is(Node n, String localName)
        {
        return isElement(n, localName);
        }

    /**
     * All child elements of the node, in document order, whatever their names.
     */
    public List<Node> children(Node n)
        {
        // Only the node type is tested, so child elements of any name or namespace are returned.
        return children(n, new NodePredicate()
            {
            public boolean test(Node child)
                {
                return child.getNodeType() == Node.ELEMENT_NODE;
                }
            });
        }

    /**
     * The text an element holds directly (its own text and CDATA children, not those of its child
     * elements), trimmed; "" when it holds none. Options, categories and selections carry their
     * descriptions this way.
     */
    public String getDocumentation(Node n)
        {
        StringBuilder sb = new StringBuilder();
        if (n != null)
            {
            for (Node child = n.getFirstChild(); child != null; child = child.getNextSibling())
                {
                // Only direct text and CDATA children count, joined with no separator.
                // "a<b>x</b>c" gives "ac"; comments are skipped.
                if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
                    sb.append(child.getNodeValue());
                }
            }
        return sb.toString().trim();
        }

    /*-------------------------------*\
     *  e x t e n s i o n   c l a s s e s  *
    \*-------------------------------*/

    /**
     * Loads a class named in a document through the class loader set here (else the one that
     * loaded this class). An empty name gives null; a failure is reported and gives null.
     */
    public Class loadClassByName(String className)
        {
        if (className == null || className.length() == 0)
            return null;
        try
            {
            // Class.forName here uses the loader that loaded this class.
            if (classLoader != null)
                return classLoader.loadClass(className);
            return Class.forName(className);
            }
        catch (ClassNotFoundException x)
            {
            // Only ClassNotFoundException is caught; errors thrown while linking the class reach
            // the caller.
            Stream.err.println("Failed to load extension class '" + className + "'.  Reason: " + x + ".");
            return null;
            }
        }

    /**
     * Makes an instance of a class named in a document through its no-argument constructor. An
     * empty name gives null; a failure is reported and gives null.
     */
    public Object instantiateClassByName(String className)
        {
        Class klass = loadClassByName(className);
        if (klass == null)
            return null;
        try
            {
            // Any exception ends in null: a missing or inaccessible no-argument constructor, or
            // one that throws, which arrives wrapped.
            return klass.getDeclaredConstructor().newInstance();
            }
        catch (Exception x)
            {
            Stream.err.println("Failed to instantiate extension class '" + className + "'.  Reason: " + x + ".");
            return null;
            }
        }

    /*-------------------------------*\
     *  s u p p o r t   h i s t o r y    *
    \*-------------------------------*/

    /**
     * The version ranges in which an option or selection is supported: one range from the node's
     * fromversion/toversion attributes, then one from each supportRange child element with the
     * same attributes. A missing bound is open (null). An empty list means supported in every
     * version. A list that is out of order or overlapping is reported and dropped.
     */
    protected List<Pair<Version, Version>> decode_supportHistory(Node node, Version.Factory factory)
        {
        List<Pair<Version, Version>> history = new ArrayList<Pair<Version, Version>>();
        // The node's own range comes first, then the supportRange children in document order;
        // isGoodRangeList checks that order.
        addSupportRange(node, factory, history);
        for (Node child : children(node, "supportRange"))
            addSupportRange(child, factory, history);
        // The whole list is dropped, so a bad history means supported in every version rather than
        // partly supported.
        if (!Version.isGoodRangeList(history))
            {
            // An absent id or idref reads "" and adds nothing, so only the one the node has is
            // shown.
            Stream.err.println("Support history of '" + get(node, "id") + get(node, "idref") + "' is not an ordered list of ranges: "
                               + Version.formatVersionRangeList(history) + ".");
            history.clear();
            }
        return history;
        }

    private void addSupportRange(Node node, Version.Factory factory, List<Pair<Version, Version>> history)
        {
        String from = get(node, "fromversion");
        String to = get(node, "toversion");
        // A node with neither bound adds no range, so an option without version attributes adds
        // nothing here.
        if (from.length() == 0 && to.length() == 0)
            return;
        // fromversion="1.2" with no toversion gives the pair (1.2, null), open at the top.
        Version fromVersion = from.length() > 0 ? factory.create(from) : null;
        Version toVersion = to.length() > 0 ? factory.create(to) : null;
        history.add(new Pair<Version, Version>(fromVersion, toVersion));
        }

    /**
     * The text shown beside a list option's Browse button: the browseinfo attribute, else the
     * text of a browseInfo child element; "" when neither is given.
     */
    protected String decode_browseinfo(Node node)
        {
        // The attribute wins even when empty: browseinfo="" gives "" without looking at the child
        // element.
        if (has(node, "browseinfo"))
            return get(node, "browseinfo");
        Node browseInfo = first(node, "browseInfo");
        if (browseInfo != null)
            return getDocumentation(browseInfo);
        return "";
        }
    }
