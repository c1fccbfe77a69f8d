package com.microchip.crownking.mplabinfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * One tool of a language toolchain (compiler, assembler, linker, archiver), read from its
 * languageTool element in the toolchain document (mplab namespace, prefix mp):
 * <pre>
 * &lt;mp:languageTool mp:flavor="cCompiler|ccCompiler|basicCompiler|assembler|linker|archiver"
 *     mp:name="..." mp:executable="file name of the executable, relative to the toolchain's bin folder"
 *     mp:class="LanguageTool class, optional"&gt;
 *   &lt;mp:systemIncludeProvider mp:class="..."/&gt;   &lt;mp:userIncludeProvider mp:class="..."/&gt;
 *   &lt;mp:systemDefineProvider mp:class="..."/&gt;    &lt;mp:userDefineProvider mp:class="..."/&gt;
 *   &lt;mp:builtinsProvider mp:class="..."/&gt;        &lt;mp:dependencyExtraOptionsProvider mp:class="..."/&gt;
 *   &lt;mp:userIncludeModifier mp:class="..."/&gt;     &lt;mp:userDefineModifier mp:class="..."/&gt;
 *   &lt;mp:customizerNode mp:name="..." mp:idref="configuration object" mp:class="..."/&gt;  (any number: child nodes)
 * &lt;/mp:languageTool&gt;
 * </pre>
 * Provider elements may repeat; each names one class.
 */
public class mpLanguageTool extends DeviceDendron {

    public mpLanguageTool(Node node) {
        super();
        // The node is used as given; nothing checks that it is a languageTool element.
        this.node = node;
    }

    public String getFlavor() {
        return get("flavor");
    }

    public String getName() {
        // Without a name attribute the flavor stands in, e.g. "linker".
        return getElse("name", getFlavor());
    }

    public String getClassName() {
        return getElse("class", "");
    }

    /** The executable's file name, relative to the toolchain's bin folder. */
    public String getExecutableFilename() {
        return get("executable");
    }

    /**
     * The path of the executable found in dir (also with ".exe" added), or null when it isn't
     * there.
     */
    public String findActualExecutableFilename(String dir) {
        String name = getExecutableFilename();
        if (name == null || dir == null) {
            return null;
        }
        // The bare name is tried first, then with ".exe": in dir /opt/tc/bin, name cc gives
        // /opt/tc/bin/cc or /opt/tc/bin/cc.exe, as an absolute path.
        for (String candidate : new String[]{name, name + ".exe"}) {
            File f = new File(dir, candidate);
            if (f.isFile()) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }

    private List<String> classNames(String element) {
        List<String> res = new ArrayList<String>();
        for (Node n : children(node, new SpecificNodePredicate(element))) {
            String className = get(n, "class");
            // Provider elements without a class, or with an empty one, are left out of the list.
            if (className != null && className.length() > 0) {
                res.add(className);
            }
        }
        return res;
    }

    private String className(String element) {
        // Only the first of repeated modifier elements counts; null when none has a class.
        List<String> names = classNames(element);
        return names.isEmpty() ? null : names.get(0);
    }

    public List<String> getSystemIncludeProviderClassNames() {
        return classNames("systemIncludeProvider");
    }

    public List<String> getUserIncludeProviderClassNames() {
        return classNames("userIncludeProvider");
    }

    public List<String> getSystemDefineProviderClassNames() {
        return classNames("systemDefineProvider");
    }

    public List<String> getUserDefineProviderClassNames() {
        return classNames("userDefineProvider");
    }

    public List<String> getBuiltinsProviderClassNames() {
        return classNames("builtinsProvider");
    }

    public List<String> getDependencyExtraOptionsProviderClassNames() {
        return classNames("dependencyExtraOptionsProvider");
    }

    public String getUserIncludeModifierClassName() {
        return className("userIncludeModifier");
    }

    public String getUserDefineModifierClassName() {
        return className("userDefineModifier");
    }

    private List<String> customizerNodes(String attribute) {
        List<String> res = new ArrayList<String>();
        for (Node n : children(node, new SpecificNodePredicate("customizerNode"))) {
            // A missing attribute gives "" instead of being skipped, so the name, idref and class
            // lists stay index-aligned.
            res.add(getElse(n, attribute, ""));
        }
        return res;
    }

    public List<String> getChildCustomizerNodeNames() {
        return customizerNodes("name");
    }

    public List<String> getChildCustomizerNodeIDRefs() {
        return customizerNodes("idref");
    }

    public List<String> getChildCustomizerNodeClassNames() {
        return customizerNodes("class");
    }
}
