package com.microchip.mplab.modules.pcg.core.ui.pin;

import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.models.PinViewerModel;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The class <code>GraphicalPackage</code> provides the abstract concept of pin
 * packages that are displayed in the Pin Viewer and contain one graphical pin
 * per number of pins of the selected microcontroller. Its subclasses provide
 * the graphical representation of the package selected from the based
 * configuration.
 */
public abstract class GraphicalPackage extends PinViewer {

    /**
     * Package name for Dual Flat No Lead
     */
    public static final String PACKAGE_DFN = "dfn";

    /**
     * Package name for Quad Flat No Lead
     */
    public static final String PACKAGE_QFN = "qfn";

    /**
     * Package name for Thin Quad Flat Pack
     */
    public static final String PACKAGE_TQFP = "tqfp";

    /**
     * Default size of a pin and inset of the border in pixel unit.
     */
    protected static final int BORDER_INSET = 20, DEFAULT_PIN_HEIGHT = 10,
            DEFAULT_PIN_LENGTH = 15, DEFAULT_SPACE_SIZE = 5;

    /**
     * The value of the maximum zoom in ratio.
     */
    protected static final double MAX_ZOOM_IN_RATIO = 3.0;

    /**
     * The value of the minimal zoom out ratio.
     */
    protected static final double MIN_ZOOM_OUT_RATIO = 1.0;

    /**
     * The space separating the package from the pins' numbers.
     */
    protected static final int PIN_NUMBER_SEPARATING_SPACE = 5;

    /**
     * Creates a graphical pin package for the specified new pin package and old
     * pin package if applicable.
     * <p>
     * If the old package has the same number of pins as the new one and can be
     * converted, the method <code>convertToPackage</code> is called and the
     * old package returned with the new package name. Otherwise, the old
     * package is discarded and replaced with a new one.
     * <p>
     * If the old package or the new package name is <code>null</code> then a
     * new pin package is created based on the new package name.
     * 
     * @param oldPackage
     *            the old package to convert to the new one when possible, or
     *            <code>null</code>
     * @param newPackageName
     *            the name of the new package to create or convert to, or
     *            <code>null</code>
     * @return the converted old package or a new pin package instance
     */
    public static GraphicalPackage getGraphicalViewerForPackage(
            GraphicalPackage oldPackage, String newPackageName) {
        // A fixed locale keeps the lowercasing stable. Under a Turkish default locale, "I" would
        // not become "i", and the contains() tests in getNewPackage would miss.
        newPackageName = newPackageName != null ? newPackageName
                .toLowerCase(Locale.ENGLISH) : null;
        if (oldPackage != null && newPackageName != null) {

            String oldPkg = oldPackage.getPackageName();
            // Removing letters leaves the pin count, so "tqfp44" gives 44. The two counts start at
            // different defaults (0 and 1), so a name without digits never counts as the same pin
            // number.
            String oldPkgNoLetters = oldPkg.replaceAll("[aA-zZ]", "");
            String newPkg = newPackageName.replaceAll("[aA-zZ]", "");

            int oldPkgNumPins = 0, newPkgNumPins = 1;

            if (oldPkgNoLetters.isEmpty() == false) {
                oldPkgNumPins = Integer.parseInt(oldPkgNoLetters);
            }
            if (newPkg.isEmpty() == false) {
                newPkgNumPins = Integer.parseInt(newPkg);
            }

            // Conversion keeps the same instance and its pins, so it is only tried when the pin
            // count is unchanged and the subclass accepts the new name. Otherwise the old package
            // is torn down first.
            if (oldPkgNumPins == newPkgNumPins
                    && oldPackage.canConvertTo(newPackageName)) {
                oldPackage.convertToPackage(newPackageName);
                return oldPackage;
            } else {
                // A package model is loaded -> cleanUp to set reference to null
                oldPackage.cleanUp();
                return getNewPackage(newPackageName);
            }
        }
        return getNewPackage(newPackageName);
    }

    /**
     * Returns the instance of a new pin package corresponding to the specified
     * package name.
     * 
     * @param packageName
     *            the name of the package that identifies the needed pin package
     * @return the corresponding pin package
     */
    static GraphicalPackage getNewPackage(String packageName) {
        if (packageName != null) {
            // The TQFP test comes first, and any unrecognised or null name also falls back to a
            // square package.
            if (packageName.contains(PACKAGE_TQFP)) {
                return new SquarePackage(packageName);
            } else if (packageName.contains("dip")
                    || packageName.contains("ssop")
                    || packageName.contains("soic")
                    || packageName.contains(PACKAGE_DFN)
                    || packageName.contains("msop")) {
                return new RectanglePackage(packageName);
            }
        }
        return new SquarePackage(packageName);
    }

    /**
     * The name of the device.
     */
    protected String deviceName = PCGManager.getManager().getDeviceName();

    /**
     * The pin package font is automatically set.
     */
    protected Font deviceNameFont;

    /**
     * The device name coordinates and the dot coordinates.
     */
    protected int deviceNameX, deviceNameY;

    protected int dotRadius = 10;

    protected int dotX, dotY;

    /**
     * The device image logo, its size X and Y.
     */
    protected int logoH;

    protected BufferedImage logoImage;

    protected int logoW, logoX, logoY;

    /**
     * The maximum size of any pin and the space separating the package from
     * the pin numbers.
     */
    protected int maxSize = 0, packageToPinNumberSpace = 5;

    /**
     * The pin package rectangle size and position.
     */
    protected int packageH, packageW, packageX, packageY;

    /**
     * The space size necessary to store the pin numbers.
     */
    protected int pinNumberSpace;

    /**
     * The pin space size, that is, the space between two pins that belong to
     * the same package side.
     */
    protected int pinSpaceSize;

    /**
     * The numbered graphic pins that constitute the pin package.
     */
    protected List<GraphicalPin> pins = new ArrayList<GraphicalPin>();

    /**
     * The maximal number of pins on a package side, computed for this package.
     */
    protected int pinsOnASide;

    /**
     * The new scaling factor required when paint for print.
     */
    protected int printScalingFactor = 0;

    /**
     * The maximal number of pins for the selected package.
     */
    protected int totalPins;

    protected boolean update = false;

    /**
     * The sizes are fixed for a pin package. Only the zoom in or out changes
     * the size of the pin package.
     */
    Font defaultFont = new Font("Arial", Font.PLAIN, 6);

    int deviceNameWidth;

    /**
     * The default font size to draw the pin number or the pin name.
     */
    int fontSize = 10;

    PopupMenuListener lis = new PopupMenuListener() {

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
            // Not implemented
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            repaint();
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            repaint();
        }

    };

    /**
     * The pin viewer name that replaces the pin package name.
     */
    String packageName;

    /**
     * The pin viewer ratio and font related constants.
     */
    double ratio = MIN_ZOOM_OUT_RATIO;

    ActionListener pinListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            fireViewerEvent("action", "cellClicked",
                    e.getSource());
        }
    };

    int totalHeight = 0;

    /**
     * The total width and height is computed at run time.
     */
    int totalWidth = 0;

    /**
     * Constructs an instance or a subclass of the class <code>GraphicalPackage</code>
     * for the specified package name.
     * 
     * @param packageName the name of the pin viewer that will identify the
     *            displayed package created
     */
    public GraphicalPackage(String packageName) {
        this.packageName = packageName;

        // The pin model is a static field shared by every GraphicalPin. Each new package replaces
        // it, and cleanUp sets it back to null, so only one package can be live at a time.
        GraphicalPin.model = new PinModel();
        // totalPins is read once here. Every later layout loop indexes pins by 0..totalPins-1, so
        // the pin list must hold at least that many entries before layout.
        totalPins = GraphicalPin.model.getNumberOfPins();
        deviceNameFont = new Font("Arial", Font.BOLD, fontSize);
        defaultFont = new Font("Arial", Font.PLAIN, fontSize);
        setFont(defaultFont);

        try {

            BufferedImage bi = ImageIO
                    .read(GraphicalPackage.class
                            .getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/MICV1C.png"));
            // The logo is copied onto an opaque RGB image that is filled with the graphics'
            // current colour first. Transparent areas of the source therefore take that fill
            // instead of turning black.
            logoImage = new BufferedImage(bi.getWidth(), bi.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            logoImage.getGraphics().fillRect(0, 0, logoImage.getWidth(),
                    logoImage.getHeight());
            logoImage.getGraphics().drawImage(bi, 0, 0, null);
             bi.flush();

        } catch (IOException ex) {
            // If the logo fails to load, logoImage stays null. Layout and paint both divide by its
            // width.
            Logger.getLogger("MCCLog").log(Level.SEVERE, null, ex);
        }

        addMouseWheelListener(new MouseAdapter() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent evt) {
                // Ctrl plus wheel zooms in 0.2 steps. The 0.1 margin absorbs floating-point drift
                // from repeated 0.2 additions, so the ratio stays within 1.0..3.0.
                if (evt.isControlDown()) {
                    if (evt.getWheelRotation() > 0) {
                        if (ratio < MAX_ZOOM_IN_RATIO - 0.1) {
                            ratioChanged(0.2f, true);
                        }
                    } else {
                        if (ratio > MIN_ZOOM_OUT_RATIO + 0.1) {
                            ratioChanged(-0.2f, true);
                        }
                    }
                    evt.consume();
                    repaint();
                } else {
                    // Without Ctrl, the wheel event is re-targeted to the parent so an enclosing
                    // scroll pane still scrolls. This component would otherwise swallow it.
                    getParent().dispatchEvent(
                            SwingUtilities.convertMouseEvent(
                                    (Component) evt.getSource(), evt,
                                    getParent()));
                }
            }
        });

        addMouseListener(new MouseAdapter() {

            boolean isPopupTrigger = false;

            @Override
            public void mousePressed(MouseEvent e) {
                // Some platforms report the popup trigger on press and others on release. It is
                // remembered here and checked again in mouseReleased.
                isPopupTrigger = e.isPopupTrigger();
            }

            @Override
            public void mouseReleased(MouseEvent e) {

                if (e.isPopupTrigger() || isPopupTrigger) {
                    boolean processed = false;
                    for (int i = 0; i < pins.size(); i++) {
                        // The package is drawn centred, so the click is shifted into package
                        // coordinates before hit-testing pins. Clicks outside the total bounds
                        // never hit a pin.
                        int
                        // Calculates the offset of the centered package
                        temp_x = getWidth() / 2 - totalWidth / 2,
                                temp_y = getHeight() / 2 - totalHeight / 2;
                        Point point = e.getPoint();
                        boolean isXIn = (point.getX() > temp_x && point.getX() < temp_x
                                + totalWidth), isYIn = (point.getY() > temp_y && point
                                .getY() < temp_y + totalHeight);

                        if (isXIn && isYIn) {

                            point.x -= temp_x;
                            point.y -= temp_y;

                            if (pins.get(i).containsPoint(point)) {

                                GraphicalPin pin = pins.get(i);
                                pin.getPopup().show((Component) e.getSource(),
                                        e.getX(), e.getY());
                                repaint();
                                processed = true;
                                break;
                            }
                        }
                    }
                    // The flag is reset so the next press starts clean.
                    isPopupTrigger = false;
                    if (!processed) {
                        Container parent = getParent();
                        // When no pin was hit, this walks up the ancestors looking for a component
                        // popup menu, stopping at the first window or applet.
                        while (parent != null) {
                            if (parent instanceof JComponent) {
                                final JPopupMenu componentPopupMenu = ((JComponent) parent)
                                        .getComponentPopupMenu();
                                if (componentPopupMenu != null) {
                                    componentPopupMenu.show(
                                            GraphicalPackage.this, e.getX(),
                                            e.getY());
                                }
                            }
                            if (parent instanceof Window
                                    || parent instanceof Applet) {
                                break;
                            }
                            parent = parent.getParent();
                        }
                    }
                }
            }
        });
    }

    /**
     * Disposes of the package.
     */
    @Override
    public void cleanUp() {
        // Pin popups hold this package's listener. The listener is removed before the pins are
        // cleaned and the list is cleared.
        super.cleanUp();
        if (pins != null) {
            for (int i = 0; i < pins.size(); i++) {
                pins.get(i).getPopup().removePopupMenuListener(lis);
                pins.get(i).cleanUp();
            }
            pins.clear();
        }
        // This clears the shared static model, so any GraphicalPin still in use after this call
        // sees no model.
        GraphicalPin.model = null;

        removeAll();
        
        if(logoImage != null){
            logoImage.flush();
            logoImage = null;   
        }
        defaultFont = null;
        lis = null;
        pinListener = null;
    }

    /**
     * Focus on the given pinName.
     * 
     * @param pinName a {@code String} containing the pin name of the pin to be
     *            focused
     * @return the focused Graphical Pin Point coordinate, or {@code null} if
     *         the pin is not found
     */
    public Point focusPin(String pinName) {

        for (int i = 0; i < pins.size(); i++) {
            GraphicalPin pin = pins.get(i);
            if (pin.getPinName() != null && pin.getPinName().equals(pinName)) {
                Container parent = getParent();
                // Scrolling only happens when the package sits directly in a viewport. The pin
                // point is returned either way.
                if (parent != null && parent instanceof JViewport) {
                    JViewport view = (JViewport) parent;
                    view.scrollRectToVisible(new Rectangle(view
                            .toViewCoordinates(new Point(pin.x, pin.y)), view
                            .toViewCoordinates(new Dimension(pin
                                    .getPreferredWidth(), pin
                                    .getPreferredHeight()))));
                }
                return new Point(pin.x, pin.y);
            }
        }
        return null;
    }

    /**
     * Returns the package name of pin viewer which can be the packageName or
     * the pin config name in case of graphical packages.
     * 
     * @return package name of this pin viewer
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns the preferred size of this pin package.
     * 
     * @return a <code>Dimension</code> value containing the preferred size of
     *         the pin package, computed with the sizes of the pin package's
     *         elements
     */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(totalWidth, totalHeight);
    }

    /**
     * Has no effect.
     * 
     * @param factor the new minimum factor
     */
    public void setPrintScalingFactor(double factor) {
        // N/A
    }

    /**
     * Returns the tooltip information of pins.
     * 
     * @param event a <code>MouseEvent</code> that represents the mouse event
     *            where the tooltip is triggered
     * @return a tooltip <code>String</code> containing the number, the name,
     *         the modules and functions of the pin in which the tooltip event
     *         is triggered
     */
    @Override
    public String getToolTipText(MouseEvent event) {
        // This uses the same centring offset as the popup hit test. With no pin under the cursor,
        // the component's own tooltip is used.
        for (int i = 0; i < pins.size(); i++) {

            int
            // Calculates the offset of the centered package
            temp_x = getWidth() / 2 - totalWidth / 2,
                    temp_y = getHeight() / 2 - totalHeight / 2;

            Point point = event.getPoint();
            boolean isXIn = (point.getX() > temp_x && point.getX() < temp_x
                    + totalWidth), isYIn = (point.getY() > temp_y && point
                    .getY() < temp_y + totalHeight);
            if (isXIn && isYIn) {

                point.x -= temp_x;
                point.y -= temp_y;

                if (pins.get(i).containsPoint(point)) {
                    return pins.get(i).getTooltip();
                }
            }
        }
        return super.getToolTipText(event);
    }

    /**
     * Notifies all pins that a module was added.
     * 
     * @param moduleName the name of the added module
     */
    @Override
    public void moduleAdded(String moduleName) {
        for (int i = 0; i < pins.size(); i++) {
            pins.get(i).moduleAdded(moduleName);
        }
        repaint();
    }

    /**
     * Notifies all pins that a module was removed.
     * 
     * @param moduleName the name of the removed module
     */
    @Override
    public void moduleRemoved(String moduleName) {
        for (int i = 0; i < pins.size(); i++) {
            pins.get(i).moduleRemoved(moduleName);
        }
        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {

        // A pending update is deferred to a later event-queue pass. It relayouts the pins and
        // repaints, rather than changing the layout in the middle of this paint.
        if (update) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    update(true);
                    repaint();
                }
            });
        }

        Color oldBg = getBackground();
        // For printing, the zoom is stepped so the package fits the clip. printScalingFactor
        // counts the steps taken: negative means zoomed in, positive means zoomed out. It is
        // undone after drawing.
        if (isPaintingForPrint()) {
            setBackground(Color.WHITE);
            Rectangle clipBounds = g.getClipBounds();
            if (clipBounds != null && clipBounds.width != 0
                    && clipBounds.height != 0) {
                double factorX = (double) clipBounds.width / (double) totalWidth, factorY = (double) clipBounds.height
                        / (double) totalHeight;
                double newPSF = Math.min(factorX, factorY);
                printScalingFactor = 0;
                // The clip is more than 1.2 times the package, so this zooms in 0.2 at a time
                // until it is not. If both dimensions then overflow, it steps back once.
                if (newPSF > 1.2) {
                    while (newPSF > 1.2) {
                        printScalingFactor--;
                        ratioChanged(0.2, false);
                        factorX = (double) clipBounds.width
                                / (double) totalWidth;
                        factorY = (double) clipBounds.height
                                / (double) totalHeight;
                        newPSF = Math.min(factorX, factorY);
                    }
                    if (totalWidth > clipBounds.width
                            && totalHeight > clipBounds.height) {
                        ratioChanged(-0.2, false);
                        printScalingFactor++;
                    }
                } else {
                    // The package is too large, so this zooms out until it fits or the ratio
                    // reaches about 1.0.
                    while (ratio >= 1.1
                            && (totalWidth > clipBounds.width || totalHeight > clipBounds.height)) {
                        printScalingFactor++;
                        ratioChanged(-0.2, false);
                    }
                }
                // This centres the scaled package in the printable clip. In screen painting the
                // same centring is done with temp_x and temp_y below.
                g.translate((clipBounds.width - totalWidth) / 2,
                        (clipBounds.height - totalHeight) / 2);
            }
        }
        super.paintComponent(g);
        g.setColor(getBackground());

        Graphics2D g2 = (Graphics2D) g.create();
        g2.setFont(defaultFont);

        int
        // Calculates the offset of the centered package
        temp_x = getWidth() / 2 - totalWidth / 2,
                temp_y = getHeight() / 2 - totalHeight / 2;

        // Print output was already translated above, so the centring offset is applied only on
        // screen.
        if (!isPaintingForPrint()) {
            g2.translate(temp_x, temp_y);
        }

        RenderingHints hints = new RenderingHints(
                RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION,
                RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        hints.put(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHints(hints);

        drawPackage(g2);

        g2.setColor(Color.BLACK);
        g2.fillOval(dotX, dotY, dotRadius, dotRadius);
        g2.setFont(deviceNameFont);
        g2.drawString(deviceName, deviceNameX, deviceNameY);
        g2.setFont(defaultFont);
        FontMetrics fontMetrics = getFontMetrics(defaultFont);

        for (int i = 0; i < pins.size(); i++) {
            GraphicalPin pin = pins.get(i);
            // Each pin paints in its own translated copy of the graphics, so pin drawing starts at
            // 0,0 and leaves g2 unchanged.
            Graphics cg = g2.create();
            cg.translate(pin.x, pin.y);
            cg.setColor(getBackground());
            pin.paint((cg));
            cg.dispose();
            int pinHeight = pin.getPreferredHeight(), pinNumberWidth;
            String pinNumber = pin.getNumber();
            pinNumberWidth = fontMetrics.stringWidth(pinNumber);
            if (pin.isHorizontal) {
                // For side pins, the number is vertically centred on the pin using the ascent and
                // descent. It sits past the pin's right end or before its left end, depending on
                // isTextLeft.
                LineMetrics lineMetrics = fontMetrics.getLineMetrics(pinNumber,
                        g);
                int ascent = (int) lineMetrics.getAscent();
                int descent = (int) lineMetrics.getDescent();
                if (pin.isTextLeft) {
                    g2.drawString(pinNumber, pin.getX()
                            + pin.getPreferredWidth() + packageToPinNumberSpace,
                            pin.getY() + pinHeight - descent
                                    + (pinHeight - ascent) / 2);
                } else {
                    g2.drawString(pinNumber, pin.getX()
                            - packageToPinNumberSpace - pinNumberWidth, pin
                            .getY() + pinHeight - descent + (pinHeight - ascent) / 2);
                }
            } else {
                // For top and bottom pins, the number is horizontally centred on the pin and
                // placed above it or below it, one font height down.
                if (pin.isTextLeft) {
                    g2.drawString(
                            pinNumber,
                            pin.getX()
                                    - (pinNumberWidth - pin.getPreferredWidth())
                                    / 2, pin.getY() - packageToPinNumberSpace);
                } else {
                    g2.drawString(
                            pinNumber,
                            pin.getX()
                                    - (pinNumberWidth - pin.getPreferredWidth())
                                    / 2,
                            pin.getY() + pinHeight
                                    + fontMetrics.getHeight()
                                    + packageToPinNumberSpace);
                }
            }
        }

        // The logo is scaled so its width equals the device name width. Example: a 200 px logo
        // under a 100 px name gives a factor of 0.5.
        double factor = (double) deviceNameWidth / logoImage.getWidth();
        Graphics2D logoGraphics = (Graphics2D) g2.create(logoX, logoY, logoW + 5, logoH + 5);
        logoGraphics.scale(factor, factor);
        logoGraphics.setRenderingHints(hints);
        logoGraphics.drawImage(logoImage, 0, 0, null);
        logoGraphics.dispose();
        g2.dispose();

        // This undoes exactly the zoom steps taken for printing, in the opposite direction, and
        // restores the background.
        if (isPaintingForPrint()) {
            setBackground(oldBg);
            // Restores the zoom level that was in use before printing
            if (printScalingFactor > 0) {
                while (printScalingFactor > 0) {
                    ratioChanged(0.2, false);
                    printScalingFactor--;
                }
            } else if (printScalingFactor < 0) {
                while (printScalingFactor < 0) {
                    ratioChanged(-0.2, false);
                    printScalingFactor++;
                }
            }
        }
    }

    @Override
    public void updateView() {
        // This only marks the view dirty. The relayout happens on the next paint through
        // invokeLater.
        update = true;
        repaint();
    }

    /**
     * Returns whether this package can be converted to the specified package
     * instead of being replaced. By default no conversion is possible.
     * 
     * @param newPackage the name of the package to convert to
     * @return true or false
     */
    protected boolean canConvertTo(String newPackage) {
        // Subclasses that return true must also handle convertToPackage. The factory then keeps
        // the existing instance.
        return false;
    }

    /**
     * Returns the height of the pin package frame.
     * 
     * @return the height of the frame outside the pin package
     */
    protected abstract int computePackageHeight();

    /**
     * Returns the width of the pin package frame.
     * 
     * @return the width of the frame outside the pin package
     */
    protected abstract int computePackageWidth();

    /**
     * Returns the x coordinate of the pin package frame.
     * 
     * @return the x coordinate of the frame outside the pin package
     */
    protected abstract int computePackageX(int maxSize);

    /**
     * Returns the y coordinate of the pin package frame.
     * 
     * @return the y coordinate of the frame outside the pin package
     */
    protected abstract int computePackageY(int maxSize);

    /**
     * Returns the total height of the pin package that also contains the pin
     * package size.
     * 
     * @return total height of pin package
     */
    protected abstract int computeTotalHeight();

    /**
     * Returns the total width of the pin package that also contains the pin
     * package size.
     * 
     * @return total width of pin package
     */
    protected abstract int computeTotalWidth();

    /**
     * This method will only be called if
     * {@link #canConvertTo(String)} return true
     * 
     * @param packageName
     */
    protected void convertToPackage(String packageName) {
        // N/A
    }

    /**
     * Paints the package frame according to this device package.
     * 
     * @param g
     */
    protected abstract void drawPackage(Graphics g);

    /**
     * This method tries to shrink the width of the string until the computed
     * width &lt;= width.<br>
     * If the {@code size} is really small Swing may not be able to find a font
     * matching the specifications so the {@code font} returned may be larger
     * than the specified {@code size}.
     * 
     * @param c The parent component to the String.
     * @param font The {@code font} to draw the string with.
     * @param text The {@code text} to shrink.
     * @param size The maximum width allowed for the text.
     * @return {@code font} shrank to fit the specified size.
     */
    protected Font getFont(Component c, Font font, String text, int size) {
        Font temp = font;
        FontMetrics fontMetrics;
        // The loop always shrinks at least once, one point per pass, starting from the original
        // font. The font is derived from the original, so its style is kept.
        int w = size + 1;
        while (w > size) {
            temp = font.deriveFont(temp.getSize2D() - 1);
            fontMetrics = c.getFontMetrics(temp);
            w = fontMetrics.stringWidth(text);
        }
        return temp;
    }

    /**
     * Returns the distance between pins that depends on the ratio and on the
     * absolute pin package default size.
     * 
     * @return the distance between two pins's extremities
     */
    protected abstract int getPinDistance();

    protected int getPinNumberMaxTextSize() {
        FontMetrics fontMetrics = getFontMetrics(defaultFont);
        int maxLength = 0;
        for (int i = 0; i < totalPins; i++) {
            // The widest number among 1..totalPins sets the space reserved for pin numbers.
            // Example: with 44 pins, the widest of "1".."44" is used.
            int chars = fontMetrics.stringWidth(Integer.toString(i + 1));
            maxLength = maxLength > chars ? maxLength : chars;
        }
        return maxLength;
    }

    /**
     * Layout graphical pins depending on the number and the size of the pin
     * package's elements like the package side, the pin space, and the border
     * space between pins and pin package's edges.
     * 
     * @param repaintResize indicates when the pins are directly repainted (only
     *            with <code>true</code> value), or when the layout is refreshed
     *            but the drawing postponed (with <code>false</code> value)
     */
    protected void layoutPins(boolean repaintResize) {
        // An even split of pins over four sides selects the square layout. Anything else is laid
        // out as two rows.
        if (totalPins / 4 == pinsOnASide) {
            layoutSquare();
        } else {
            layoutRectangle();
        }

        totalWidth = computeTotalWidth();
        totalHeight = computeTotalHeight();
        packageW = computePackageWidth();
        packageH = computePackageHeight();

        packageX = computePackageX(maxSize);
        packageY = computePackageY(maxSize);
        // Layout needs at least one pin, because the dot position is anchored on the first pin.
        GraphicalPin firstPin = pins.get(0);

        // The dot is three quarters of the pin height, e.g. 10 gives 7. It is vertically centred
        // on pin 1, just inside the package.
        dotRadius = (3 * firstPin.getPreferredHeight()) >> 2;
        dotX = firstPin.x + firstPin.getPreferredWidth() + pinSpaceSize
                + 2 * packageToPinNumberSpace;
        dotY = firstPin.y + ((firstPin.getPreferredHeight() - dotRadius) >> 1);

        FontMetrics fontMetrics = getFontMetrics(deviceNameFont);
        deviceNameWidth = fontMetrics.stringWidth(deviceName);
        // The device name must fit between the pin-number margins on both sides. If it does not,
        // the bold font is shrunk until it does.
        if (deviceNameWidth > packageW
                - (getPinNumberMaxTextSize() + packageToPinNumberSpace) * 2) {
            deviceNameFont = getFont(
                    this,
                    deviceNameFont,
                    deviceName,
                    packageW
                            - (getPinNumberMaxTextSize() + packageToPinNumberSpace)
                            * 2);
            deviceNameWidth = getFontMetrics(deviceNameFont).stringWidth(deviceName);
        }

        // The factor makes logoW equal deviceNameWidth. The logo and the name are then centred in
        // the total area, with the name below the logo.
        double factor = (double) deviceNameWidth / logoImage.getWidth();
        logoW = (int) (logoImage.getWidth() * factor);
        logoH = (int) (logoImage.getHeight() * factor);
        logoX = (totalWidth - logoW) / 2;
        logoY = (totalHeight - logoH) / 2;
        deviceNameY = logoY + logoH + packageToPinNumberSpace / 2 + getFontMetrics(deviceNameFont).getHeight();
        deviceNameX = logoX - (deviceNameWidth - logoW) / 2;

        // Device logo overlaps pin because of qfn pads
        int possibleY2= packageY + packageH - packageToPinNumberSpace;
        possibleY2 -= packageName != null && packageName.toLowerCase(Locale.ENGLISH).
                contains(PACKAGE_QFN) ? pins.get(0).pinLength : 0;
        // This moves the logo and the name up together until the name's baseline clears the bottom
        // limit of the package.
        while (deviceNameY > possibleY2) {
            logoY--;
            deviceNameY--;
        }

        // Only a resizing layout changes the component size. Otherwise only positions and sizes
        // are recomputed.
        if (repaintResize) {
            Container parent = getParent();
            if (parent instanceof JViewport) {
                // The viewer fills the viewport and only grows beyond it when
                // the package is larger, so scroll bars appear only when needed
                JViewport vp = (JViewport) parent;
                Dimension d = new Dimension(vp.getWidth(), vp.getHeight());
                if (totalWidth > vp.getWidth()) {
                    d.width = totalWidth;
                }
                if (totalHeight > vp.getHeight()) {
                    d.height = totalHeight;
                }
                setSize(d);
            } else {
                setSize(new Dimension(totalWidth, totalHeight));
            }
        }
    }

    /**
     * Changes the current ratio by adding <code>difference</code> to it hence
     * increasing or decreasing the default size.
     * 
     * @param difference the difference ratio that determines the alteration of
     *            the default size
     */
    protected void ratioChanged(double difference, boolean repaintResize) {
        ratio += difference;
        int max = 0;

        // A step up multiplies by 1 + d, and a step down divides by 1 - d. Example: +0.2 gives 1.2
        // and -0.2 gives 1/1.2, so 10 becomes 12 and then 10 again. Rounding can still drift on
        // odd values.
        double multiply = (difference >= 0 ? 1 + difference : 1 / (1 - difference));

        // The font size and the number gap are rescaled from their current values, not from
        // defaults. The zoom state therefore lives in these fields as well as in ratio.
        this.fontSize = (int) Math.round(multiply * this.fontSize);
        this.packageToPinNumberSpace = (int) Math.round(multiply
                * this.packageToPinNumberSpace);

        defaultFont = new Font("Arial", Font.PLAIN, this.fontSize);
        deviceNameFont = new Font("Arial", Font.BOLD, this.fontSize);
        setFont(defaultFont);
        FontMetrics fontMetrics = getFontMetrics(defaultFont);
        pinNumberSpace = getFontMetrics(defaultFont).getHeight();
        int maxWidth = getPinNumberMaxTextSize();
        // If the widest pin number exceeds the normal pin height plus spacing, the spacing grows
        // so that adjacent numbers do not overlap.
        if (maxWidth > DEFAULT_PIN_HEIGHT + (ratio * DEFAULT_SPACE_SIZE) + DEFAULT_SPACE_SIZE) {
            pinSpaceSize = maxWidth - DEFAULT_PIN_HEIGHT;
        } else {
            pinSpaceSize = (int) (ratio * DEFAULT_SPACE_SIZE);
        }
        for (int i = 0; i < pins.size(); i++) {
            GraphicalPin pin = pins.get(i);
            // Each pin scales by the same step and is then measured, so maxSize holds the largest
            // pin width or height.
            pin.scale(difference, fontMetrics); // scale here
            int current = pin.getPreferredWidth();
            max = max > current ? max : current;
            current = pin.getPreferredHeight();
            max = current > max ? current : max;

        }
        this.maxSize = max;
        // update recomputes maxSize again after updatePins, so that value replaces the one
        // computed in this loop.
        update(repaintResize);
        if (repaintResize) {
            repaint();
        }
    }

    /**
     * Returns the new maximum pin size by finding the maximum value of the pin
     * size in this package pin list.
     * 
     * @return the maximum pin size in this package pin list
     */
    protected int recomputeMaxPinSize() {
        int max = 0;
        for (int i = 0; i < pins.size(); i++) {
            GraphicalPin pin = pins.get(i);
            int current = pin.getPreferredWidth();
            max = max > current ? max : current;
            current = pin.getPreferredHeight();
            max = current > max ? current : max;
        }
        return max;
    }

    protected void updatePins() {
        FontMetrics fontMetrics = getFontMetrics(getFont());
        for (int i = 0; i < pins.size(); i++) {
            pins.get(i).updatePin(fontMetrics);
        }
    }

    /**
     * Layout the rectangular elements of the pin package in terms of size and
     * position. This method is invoked in the method
     * <code>layoutPins</code>.
     */
    private void layoutRectangle() {
        int x = BORDER_INSET, y = BORDER_INSET;
        GraphicalPin pin = null;
        // Update the position (x,y) of pins and the height of the graphical
        // package.
        for (int j = 0; j < totalPins; j++) {
            if (j < pinsOnASide) {
                // Pins 0..pinsOnASide-1 go down the left column, right-aligned to maxSize so their
                // inner ends line up.
                pin = pins.get(j);
                y += pinSpaceSize;
                pin.setX(x + maxSize - pin.getPreferredWidth());
                pin.setY(y);
                y += pin.getPreferredHeight();

                if (j + 1 == pinsOnASide) {
                    // After the last left pin, x jumps across the package body, and the remaining
                    // pins climb the right column bottom-up. Numbering therefore runs
                    // counter-clockwise.
                    x += maxSize + getPinDistance();
                    y += pinSpaceSize;
                }
            } else {
                pin = pins.get(j);
                y -= pinSpaceSize + pin.getPreferredHeight();
                pin.setY(y);
                pin.setX(x);
            }
        }
    }

    /**
     * Layout the square elements of the pin package in terms of size and
     * position. This method is invoked in the method
     * <code>layoutPins</code>.
     */

    private void layoutSquare() {
        // Four sides are laid out in order: left going down, bottom going right, right going up,
        // top going left. The start leaves room for the top row and its numbers.
        int x = BORDER_INSET, y = BORDER_INSET + maxSize + pinNumberSpace;
        GraphicalPin pin = null;
        // Update the position (x,y) of pins and the height of the graphical
        // package.
        for (int i = 0; i < 4; i++) {
            boolean isVert = (i % 2 == 0);
            if (i < 2) {
                for (int j = 0; j < totalPins / 4; j++) {
                    // Side i holds pins i*pinsOnASide onward. This matches the square-layout
                    // condition totalPins/4 == pinsOnASide.
                    pin = pins.get(i * pinsOnASide + j);
                    if (isVert) {
                        y += pinSpaceSize;
                        pin.setX(x + maxSize - pin.getPreferredWidth());
                    } else {
                        x += pinSpaceSize;
                        pin.setX(x);
                    }
                    pin.setY(y);
                    if (isVert) {
                        y += pin.getPreferredHeight();
                    } else {
                        x += pin.getPreferredWidth();
                    }
                }
            } else {
                for (int j = 0; j < totalPins / 4; j++) {
                    pin = pins.get(i * pinsOnASide + j);
                    if (isVert) {
                        y -= pinSpaceSize + pin.getPreferredHeight();
                        pin.setY(y);
                    } else {
                        x -= pinSpaceSize + pin.getPreferredWidth();
                        // Top pins are bottom-aligned on maxSize so their inner ends touch the
                        // package edge.
                        pin.setY(y + maxSize - pin.getPreferredHeight());
                    }
                    pin.setX(x);
                }
            }
            // Between sides, the cursor turns the corner, skipping the pin-number margin and one
            // pin length.
            if (i == 0) {
                x += maxSize + pinNumberSpace;
                y += pinSpaceSize + pinNumberSpace;
            } else if (i == 1) {
                x += pinSpaceSize + pinNumberSpace;
                y -= pinNumberSpace;
            } else if (i == 2) {
                y -= pinNumberSpace + maxSize + pinSpaceSize;
                x -= pinNumberSpace;
            }
        }
    }

    /**
     * Layout pins and reset the repaint indicator of the pin package.
     */
    private void update(boolean repaintResize) {
        updatePins();
        // maxSize must be current before layout, because every pin position depends on it.
        this.maxSize = recomputeMaxPinSize();
        layoutPins(repaintResize);
        // Clearing the flag stops paintComponent from scheduling another update.
        this.update = false;
    }

    /**
     * This is an empty table model. Pin data is reached through getNumberOfPins from the base
     * model.
     */
    public static class PinModel extends PinViewerModel {

        /**
         * Returns the number of columns of this model. 0 for all.
         * 
         * @return the number of columns contained in this model
         */
        @Override
        public int getColumnCount() {
            return 0;
        }

        /**
         * Returns the number of rows of this model. 0 for all.
         * 
         * @return the number of rows contained in this model
         */
        @Override
        public int getRowCount() {
            return 0;
        }

        /**
         * Gets the object value of this model at a given indexed position.
         * 
         * @param rowIndex the row index of the element in the table
         * @param columnIndex the column index of the element in the table
         * @return always <code>null</code>
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return null;
        }
    }

}
