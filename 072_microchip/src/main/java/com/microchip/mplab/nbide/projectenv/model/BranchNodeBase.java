/*
 * Tree node base that keeps the given name as the node's user object and, when it is a String,
 * also in the public nodeName field. It can also hold an icon loaded from a resource path.
 */
package com.microchip.mplab.nbide.projectenv.model;

import com.microchip.mplab.nbide.projectenv.resource.UIUtils;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class BranchNodeBase extends DefaultMutableTreeNode
{

    protected ImageIcon m_ImageIcon = null;
    public Object nodeName;

    public BranchNodeBase(Object nodeName)
    {
        super(nodeName);
        // A non-String name leaves nodeName null, while the user object still holds it.
        if (nodeName instanceof String)
        {
            this.nodeName = (String) nodeName;
        }
    }

    public BranchNodeBase(Object nodeName, String iconPath)
    {
        super(nodeName);
        if (nodeName instanceof String)
        {
            this.nodeName = (String) nodeName;
        }
        m_ImageIcon = UIUtils.createImageIcon(iconPath);
    }

    public ImageIcon getBranchNodeIcon()
    {
        return m_ImageIcon;
    }
}
