package com.microchip.crownking.opt;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of options, shown as one page of an options dialog and one block of the usage
 * text. The options themselves live in the book; a category only lists them in the order added.
 */
public class OptionCategory
    {
    protected String id;
    protected String name;
    protected String desc;
    protected String fontFace;
    protected boolean isHidden = false;
    protected List<Option> options;

    public OptionCategory(String id, String name, String desc)
        {
        this.id = id;
        this.name = name;
        // An empty name falls back to the id, as for options.
        if (this.name == null || this.name.length() == 0)
            this.name = this.id;
        this.desc = desc;
        this.options = new ArrayList<Option>();
        }

    public String getID()
        {
        return id;
        }

    public String getName()
        {
        return name;
        }

    public void setName(String name)
        {
        // Unlike the constructor, this does not fall back to the id, so a null or empty name set
        // here stays.
        this.name = name;
        }

    public void setDesc(String desc)
        {
        this.desc = desc;
        }

    public void setFontFace(String fontFace)
        {
        this.fontFace = fontFace;
        }

    public boolean isHidden()
        {
        return isHidden;
        }

    public void hide(boolean isHidden)
        {
        this.isHidden = isHidden;
        }

    public void addOption(Option option)
        {
        // Duplicates are not checked, so an option added twice is listed twice.
        options.add(option);
        }

    public List<Option> getOptions()
        {
        // This is the live list; changes made through it change the category.
        return options;
        }
    }
