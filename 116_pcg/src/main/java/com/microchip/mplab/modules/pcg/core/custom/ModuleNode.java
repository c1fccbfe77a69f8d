/*
 * Swing tree node whose user object is the module name string, with an optional group name and an
 * optional hint; the hint falls back to the name when none was given.
 */
package com.microchip.mplab.modules.pcg.core.custom;

import javax.swing.tree.DefaultMutableTreeNode;

public class ModuleNode extends DefaultMutableTreeNode {
    private String hint;
    private String groupName;


    public ModuleNode(String name, String group, String hint) {
        super(name);
        this.hint = hint;
        this.groupName = group;
    }

    public ModuleNode(String name) {
        this(name, null, null);
    }

    public String getGroupName() {
        return groupName;
    }

    public String getHint() {
        if (hint == null) {
            // Without a hint, the name passed to the constructor is shown in its place.
            return userObject.toString();
        } else {
            return hint;
        }
    }

    public String getName() {
        // The cast holds because both constructors store a String as the user object.
        return (String) userObject;
    }
}
