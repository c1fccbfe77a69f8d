/*
 * Applies a module reference's ModuleMacro and ModuleProperty children to register nodes in place.
 * The constructor gathers the macros in document order, together with the properties. applyDeep
 * works on a register and, for complex registers, on each of its entities. For each it runs keepIf
 * first, which filters the baseofperipheral attribute by its conditional tokens, then
 * macroSubstitution, which rewrites names in the register, its aliases, its mode fields and its
 * FreezeBit children.
 */
package com.microchip.crownking.edc;

import com.microchip.crownking.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ModuleRefResolver extends edcDendron {

    private List<Pair<String, String>> macros;
    private Properties props;
    private static Pattern propRefPattern;

    public ModuleRefResolver(Node Module_ref_node) {
        macros = new ArrayList<Pair<String, String>>();
        props = new Properties();
        node = Module_ref_node;
        for (Node ModuleMacro_node : children(Module_ref_node, "ModuleMacro")) {
            macros.add(new Pair<String, String>(get(ModuleMacro_node, "replace"), get(ModuleMacro_node, "with")));
        }
        for (Node ModuleProperty_node : children(Module_ref_node, "ModuleProperty")) {
          props.setProperty(get(ModuleProperty_node, "propkey"), get(ModuleProperty_node, "propval"));
        }
    }

    static {
        // Matches a whole token part of the form ${key} and captures the key.
        propRefPattern = Pattern.compile("^\\$\\{(.+)\\}$");
    }

    public void applyDeep(Node register_node) {
        apply(register_node);
        if (isComplexReg(register_node)) {
            for (Node entity_node : children(register_node, new IsEntity())) {
                // A selector entity is handled only through its first SFRDef child, and is skipped
                // when it has none.
                if (isRegSelector(entity_node)) {
                    Node childNode = first(entity_node, "SFRDef");
                    if (childNode != null)
                        apply(childNode);
                } else
                    apply(entity_node);
            }
        }
    }

    private void apply(Node reg_node) {
        // keepIf runs before the macros, so conditional tokens are filtered before their names are
        // rewritten.
        keepIf(reg_node);
        macroSubstitution(reg_node);
    }

    private void keepIf(Node reg_node) {
        final String ltxNSURI = "http://crownking/ltx";
        final String ltxNSPrefix = "ltx";
        final String attrLocalName = "baseofperipheral";
        if (((Element)reg_node).hasAttributeNS(ltxNSURI, attrLocalName)) {
            String value = ((Element)reg_node).getAttributeNS(ltxNSURI, attrLocalName);
            List<String> newTokens = new ArrayList<String>();
            // Tokens without '?' are kept as they are. A token "${KEY}?NAME" keeps NAME only when
            // KEY is true, and is dropped when the part before '?' is not of the ${...} form. For
            // "A ${USE_B}?B" the result is "A B" when USE_B=yes, and "A" when USE_B is unset.
            for (String token : value.split("\\s+")) {
                if (token.contains("?") == false) {
                    newTokens.add(token);
                    continue;
                }
                String[] subTokens = token.split("\\?", 2);
                String propRef = subTokens[0];
                String cname = subTokens[1];
                Matcher matcher = propRefPattern.matcher(propRef);
                if (matcher.matches() == false)
                    continue;

                String propKey = matcher.group(1);
                if (propIsTrue(propKey))
                    newTokens.add(cname);
            }
            StringBuilder sb = new StringBuilder();
            for (String token : newTokens) {
                if (sb.length() > 0)
                    sb.append(" ");
                sb.append(token);
            }
            ((Element)reg_node).setAttributeNS(ltxNSURI, ltxNSPrefix + ':' + attrLocalName, sb.toString());
        }
    }

    private boolean propIsTrue(String key) {
        // A missing key reads as "empty", and so as false; true, 1 and yes count as true in any
        // letter case.
        String value = props.getProperty(key, "empty").toLowerCase();
        if (value.equals("true"))
            return true;
        if (value.equals("1"))
            return true;
        if (value.equals("yes"))
            return true;
        return false;
    }

    private void macroSubstitution(Node reg_node) {
        // Macros run in order, so a later macro sees the text left by earlier ones. replaceAll
        // reads the replace text as a regular expression and the with text as a replacement
        // string, in which $ and \ are special.
        for (Pair<String, String> pair : macros) {
            String what = pair.first;
            String with = pair.second;
            resolve(what, with, reg_node, "cname");
            resolve(what, with, reg_node, "name");
            resolve(what, with, reg_node, "grp");
            final String ltxNSURI = "http://crownking/ltx";
            final String ltxNSPrefix = "ltx";
            final String attrLocalName = "baseofperipheral";
            if (((Element)reg_node).hasAttributeNS(ltxNSURI, attrLocalName)) {
                String value = ((Element)reg_node).getAttributeNS(ltxNSURI, attrLocalName);
                value = value.replaceAll(what, with);
                ((Element)reg_node).setAttributeNS(ltxNSURI, ltxNSPrefix + ':' + attrLocalName, value);
            }
            Register register = new Register(reg_node);
            for (Node alias_node : register.getAliases())
                resolve(what, with, alias_node, "cname");
            for (Node mode_node : register.getModes()) {
                // Fields are rewritten in every mode, SIM modes included.
                for (Node field_node : children(mode_node, new IsField())) {
                    resolve(what, with, field_node, "cname");
                    resolve(what, with, field_node, "name");
                }
            }
            for (Node FreezeBit_node : children(reg_node, "FreezeBit"))
                resolve(what, with, FreezeBit_node, "name");
        }
    }

    private void resolve(String what, String with, Node targetNode, String attr) {
        // An absent attribute stays absent rather than being created.
        if (has(targetNode, attr) == false)
            return;
        put(targetNode, attr, get(targetNode, attr).replaceAll(what, with));
    }
}
