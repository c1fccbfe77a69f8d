/*
 * Keeps a static table from lowercase module keys to shared PCGIcon instances, along with the
 * badge icons that get stacked on them. loadIcons must run before anything else: it creates the
 * table and the badge and default icons that the other methods read. getIcon looks up
 * "group.mode", then the group, then the mode, and falls back to the default module icon. It does
 * not copy the icon it finds: each call resets the stored icon's badges and adds new ones. Every
 * holder of the same instance therefore sees the badges from the latest call. clearIcons empties
 * the table and nulls the badge fields, so loadIcons has to run again afterwards.
 */
package com.microchip.mplab.modules.pcg.core.ui.utils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Provides icons for peripheral configurations.
 *
 */
public class PCGIconProvider {

    /**
     * Each image and its PCGIcon wrapper is filled by loadIcons and set back to null by
     * clearIcons. getIcon adds the USED, USING, ERROR_BADGE, WARNING_BADGE and INTERRUPT icons to
     * others as badges.
     */
    public static Image USED_ICON_IMAGE;
    public static PCGIcon USED_ICON;
    public static Image USING_ICON_IMAGE;
    public static PCGIcon USING_ICON;
    public static Image ERROR_ICON_BADGE_IMAGE;
    public static PCGIcon ERROR_ICON_BADGE;
    public static Image WARNING_ICON_IMAGE;
    public static PCGIcon WARNING_ICON;
    public static Image WARNING_ICON_BADGE_IMAGE;
    public static PCGIcon WARNING_ICON_BADGE;
    public static Image DEFAULT_MODULE_ICON_IMAGE;
    public static PCGIcon DEFAULT_MODULE_ICON;
    /**
     * These are the values for getIcon's badge argument. Only BADGE_ERROR and BADGE_WARNING add a
     * severity badge there; BADGE_NON, BADGE_CUSTOM and any other number add none.
     */
    public static final int BADGE_NON = -1;
    public static final int BADGE_ERROR = 0;
    public static final int BADGE_WARNING = 1;
    public static final int BADGE_CUSTOM = 2;
    public static Image INTERRUPT_ICON_IMAGE;
    /**
     * This is a plain ImageIcon rather than a PCGIcon, but it is passed to addBadge just like the
     * PCGIcon badges.
     */
    private static ImageIcon INTERRUPT_ICON;
    /**
     * Keys are lowercase group, mode or "group.mode" strings, and several keys can point to one
     * instance. The map is null until loadIcons creates it.
     */
    private static Map<String, PCGIcon> icons;

    /**
     * The map object is kept but emptied. With the static icons nulled, loadIcons must run again
     * before getIcon needs a badge or the default icon.
     */
    public static void clearIcons() {
        icons.clear();
        USED_ICON_IMAGE = null;
        USED_ICON = null;
        USING_ICON_IMAGE = null;
        USING_ICON = null;
        ERROR_ICON_BADGE_IMAGE = null;
        ERROR_ICON_BADGE = null;
        WARNING_ICON_IMAGE = null;
        WARNING_ICON = null;
        WARNING_ICON_BADGE_IMAGE = null;
        WARNING_ICON_BADGE = null;
        DEFAULT_MODULE_ICON_IMAGE = null;
        DEFAULT_MODULE_ICON = null;
        INTERRUPT_ICON_IMAGE = null;
        INTERRUPT_ICON = null;
    }

    /**
     * Delegates to the four-argument overload, then adds USING and then USED on top of the
     * severity and interrupt badges. That overload resets badges first, so repeated calls do not
     * pile them up. The cast holds because it returns either a map entry or DEFAULT_MODULE_ICON,
     * and both are PCGIcon.
     */
    public static Icon getIcon(String moduleGroup, String moduleMode, int badge, boolean used, boolean using, boolean useInterrupt) {
        PCGIcon pi;
        pi = (PCGIcon) getIcon(moduleGroup, moduleMode, badge, useInterrupt);
        if (using) {
            pi.addBadge(USING_ICON);
        }
        if (used) {
            pi.addBadge(USED_ICON);
        }
        return pi;
    }

    public static Icon getIcon(String moduleGroup, String moduleMode, int badge, boolean useInterrupt) {
        // Locale.ENGLISH keeps the lowercasing the same as the stored keys whatever the default
        // locale, for example under Turkish rules where "I" would otherwise lower to a dotless i.
        if (moduleGroup != null) {
            moduleGroup = moduleGroup.toLowerCase(Locale.ENGLISH);
        }

        if (moduleMode != null) {
            moduleMode = moduleMode.toLowerCase(Locale.ENGLISH);
        }

        PCGIcon get = null;
        // Example: group "MSSP" and mode "I2C" try "mssp.i2c", then "mssp", then "i2c". After
        // loadIcons alone, "mssp" is the key that hits.
        if ((moduleGroup != null) && (moduleMode != null)) {
            get = icons.get(moduleGroup + "." + moduleMode);
            if (get == null) {
                get = icons.get(moduleGroup);
            }
            if (get == null) {
                get = icons.get(moduleMode);
            }
        } else if (moduleGroup != null) {
            get = icons.get(moduleGroup);
        } else if (moduleMode != null) {
            get = icons.get(moduleMode);
        }
        // This branch is reached when both arguments are null or no key matched. It uses the
        // single shared default icon, which keeps whatever badges the latest call set.
        if (get == null) {
            DEFAULT_MODULE_ICON.resetBadges();
            if (badge == BADGE_ERROR) {
                DEFAULT_MODULE_ICON.addBadge(ERROR_ICON_BADGE);
            } else if (badge == BADGE_WARNING) {
                DEFAULT_MODULE_ICON.addBadge(WARNING_ICON_BADGE);
            }
            if (useInterrupt) {
                DEFAULT_MODULE_ICON.addBadge(INTERRUPT_ICON);
            }
            get = DEFAULT_MODULE_ICON;
        } else {
            // Badges are cleared before adding new ones so the icon reflects only this call's
            // arguments. Keys sharing an instance, such as ccp, pwm and cog, show the same badges.
            get.resetBadges();
            if (badge == BADGE_ERROR) {
                get.addBadge(ERROR_ICON_BADGE);
            } else if (badge == BADGE_WARNING) {
                get.addBadge(WARNING_ICON_BADGE);
            }
            if (useInterrupt) {
                get.addBadge(INTERRUPT_ICON);
            }
        }
        return get;
    }

    /**
     * Shorthand for no severity badge and no interrupt badge; any badges the shared icon had are
     * still cleared.
     */
    public static Icon getIcon(String moduleGroup, String moduleMode) {
        return getIcon(moduleGroup, moduleMode, BADGE_NON, false);
    }

    public static Icon getIcon(String moduleGroup) {
        return getIcon(moduleGroup, null, BADGE_NON, false);
    }

    /**
     * Matches only the exact "group.mode" key, with no fallback and no lowercasing, so callers
     * must pass lowercase text to hit the stored keys. It returns null when the mode is null or
     * nothing matches. A null group turns into "null." through string concatenation.
     */
    public static Icon getStrictIcon(String moduleGroup, String moduleMode) {
        PCGIcon get = null;
        if (moduleMode != null) {
            get = icons.get(moduleGroup + "." + moduleMode);
            if (get != null) {
                get.resetBadges();
            }
        }
        return get;
    }

    /**
     * Installs an icon for a specific module at a specific mode
     *
     * @param moduleGroup - GroupId for the module
     * @param moduleMode  - ModeId for the module
     * @param image       - image
     */
    public static void installModeIcon(String moduleGroup, String moduleMode, Image image) {
        // A null image or null group stores nothing, and a null mode registers the icon under the
        // group alone. An existing entry under the same key is replaced. The map must already have
        // been created by loadIcons.
        if (image != null) {
            if (moduleGroup != null) {

                if (moduleMode != null) {
                    icons.put(moduleGroup.toLowerCase(Locale.ENGLISH) + "." + moduleMode.toLowerCase(Locale.ENGLISH), new PCGIcon(image));
                } else {
                    icons.put(moduleGroup.toLowerCase(Locale.ENGLISH), new PCGIcon(image));
                }
            }
        }
    }

    /**
     * Installs an icon for a specific module at a specific mode
     *
     * @param moduleGroup - GroupId for the module
     * @param moduleMode  - ModeId for the module
     * @param imagePath   - image URL
     */
    public static void installModeIcon(String moduleGroup, String moduleMode, URL imagePath) {
        // Keys the icon the same way as the Image overload. It skips silently when the image
        // cannot be read or loadIcons has not yet created the map.
        Image im = loadImage(imagePath);
        if ((im != null) && (icons != null) && (moduleGroup != null)) {
            if (moduleMode != null) {
                icons.put(moduleGroup.toLowerCase(Locale.ENGLISH) + "." + moduleMode.toLowerCase(Locale.ENGLISH), new PCGIcon(im));
            } else {
                icons.put(moduleGroup.toLowerCase(Locale.ENGLISH), new PCGIcon(im));
            }
        }

    }

    /**
     * Each call builds a fresh map, dropping icons added earlier through installModeIcon. One
     * catch covers every load: an exception stops loading at that point and leaves later fields
     * and keys unset, and it is logged.
     */
    public static void loadIcons() {
        icons = new HashMap<>();
        try {
            USED_ICON_IMAGE = PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/used_badge.png");
            USED_ICON = new PCGIcon(USED_ICON_IMAGE);
            USING_ICON_IMAGE = PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/using_badge.png");
            USING_ICON = new PCGIcon(USING_ICON_IMAGE);
            ERROR_ICON_BADGE_IMAGE = PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/error_badge.gif");
            ERROR_ICON_BADGE = new PCGIcon(ERROR_ICON_BADGE_IMAGE);
            WARNING_ICON_IMAGE = PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/warning.gif");
            WARNING_ICON = new PCGIcon(WARNING_ICON_IMAGE);
            WARNING_ICON_BADGE_IMAGE = PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/warning_badge.gif");
            WARNING_ICON_BADGE = new PCGIcon(WARNING_ICON_BADGE_IMAGE);
            DEFAULT_MODULE_ICON_IMAGE = PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/module16.png");
            DEFAULT_MODULE_ICON = new PCGIcon(DEFAULT_MODULE_ICON_IMAGE);
            INTERRUPT_ICON_IMAGE = PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/interrupt_badge2.png");
            INTERRUPT_ICON = new ImageIcon(INTERRUPT_ICON_IMAGE);

            // adc and zcd share this one instance, so badges set through either key appear on
            // both.
            PCGIcon pic = new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/adc.png"));
            icons.put("adc", pic);
            icons.put("zcd", pic);
            icons.put("timer", new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/timer.png")));

            pic = new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/mssp.png"));
            icons.put("mssp", pic);
            icons.put("i2c", pic);
            icons.put("spi", pic);

            // This instance serves six keys here, and cog is added to it further down.
            PCGIcon ccpIcon = new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/ccp.png"));
            icons.put("ccp", ccpIcon);
            icons.put("pwm", ccpIcon);
            icons.put("ic", ccpIcon);
            icons.put("oc", ccpIcon);
            icons.put("mccp", ccpIcon);
            icons.put("eccp", ccpIcon);
            icons.put("gpio", new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/gpio.png")));

            icons.put("comparator", new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/comparator.png")));

            pic = new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/usart.png"));
            icons.put("eusart", pic);
            icons.put("usart", pic);
            icons.put("uart", pic);

            pic = new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/fvr.png"));
            icons.put("hlvd", pic);
            icons.put("fvr", pic);
            icons.put("cvr", pic);

            pic = new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/dac.png"));
            icons.put("dac", pic);
            icons.put("cvref", pic);

            icons.put("dma", new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/dma.png")));

            pic = new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/crc.png"));
            icons.put("crc", pic);

            icons.put("interrupt manager", new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/interrupt.png")));

            icons.put("rtcc", new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/rtcc.png")));

            icons.put("opa", new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/opa.png")));

            icons.put("memory", new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/memory.png")));

            icons.put("dsm", new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/dsm.png")));

            icons.put("nco", new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/nco.png")));

            icons.put("clock reference", new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/clkref.png")));

            icons.put("cwg", new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/cwg.png")));

            icons.put("cog", ccpIcon);

            icons.put("clc", new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/clc.png")));

            icons.put("plus", new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/add-blue.png")));

            icons.put("minus", new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/minus-blue.png")));

            // scomp uses the fvr image
            icons.put("scomp", new PCGIcon(PCGIconProvider.loadImage("/com/microchip/mplab/modules/pcg/core/ui/resources/fvr.png")));
        } catch (Exception e) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, "There was an error while trying to load the MCC icons", e);
        }

    }

    /**
     * ImageIO.read returns null when no installed reader accepts the data. Read errors are logged
     * and also give null, which the URL overload of installModeIcon checks for.
     */
    private static Image loadImage(URL path) {
        BufferedImage im = null;
        try {
            im = ImageIO.read(path);
        } catch (IOException ex) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, null, ex);
        }
        return im;
    }

    /**
     * The leading slash makes the path absolute on the classpath rather than relative to this
     * package. If the resource is absent, getResource gives null, and ImageIO.read then throws
     * IllegalArgumentException. That exception is not an IOException, so it escapes to the catch
     * in loadIcons.
     */
    private static Image loadImage(String path) {
        BufferedImage im = null;
        try {
            URL url = PCGIconProvider.class.getResource(path);
            im = ImageIO.read(url);
        } catch (IOException ex) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, null, ex);
        }
        return im;
    }

    /**
     * The class only has static members, so it is never instantiated.
     */
    private PCGIconProvider() {
    }
}
