/*
 * Parses each listed layout as namespace-aware XML and takes its fx:controller class, loaded
 * without initialization so no JavaFX toolkit is needed. Each element's tag is resolved to a class
 * from a fixed list of packages. Its fx:id is checked against the controller's @FXML field type,
 * and every "#" attribute value against its @FXML methods. Afterwards every @FXML field must have
 * had an fx:id in that file. fx:include sources are checked recursively as separate layouts. All
 * faults are gathered and reported by one assertion.
 */
package com.microchip.mplab.ipe.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.fxml.FXML;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Every layout the programmer GUI loads matches its controller, as FXMLLoader would bind them: each
 * fx:id that names an @FXML field is of the field's type, each injected field has its control, and
 * each "#handler" is an @FXML method of the controller. (Checked without the JavaFX toolkit.)
 */
public class FxmlLayoutsTest {

    /**
     * The FXML namespace URI; fx: attributes are looked up through it, which works only because
     * the parser is namespace-aware.
     */
    private static final String FXN = "http://javafx.com/fxml";
    /**
     * Tags are tried against these prefixes in order, and the first class found wins. A control
     * from any other package is reported as "no class".
     */
    private static final String[] PACKAGES = {"javafx.scene.control.", "javafx.scene.layout.",
        "javafx.scene.image.", "javafx.scene.text.", "javafx.geometry."};

    /**
     * A new layout is checked only once its resource path is added here.
     */
    private static final String[] LAYOUTS = {
        "/com/microchip/crownking/opt/javafx/StringListEditorDialogFXML.fxml",
        "/com/microchip/mplab/ipe/action/handlers/StringListEditorDialogFXML.fxml",
        "/com/microchip/mplab/ipe/login/ChangePwdFx.fxml",
        "/com/microchip/mplab/ipe/login/HintQuestions.fxml",
        "/com/microchip/mplab/ipe/login/LoginFXMLDoc.fxml",
        "/com/microchip/mplab/ipe/ui/device/DeviceFx.fxml",
        "/com/microchip/mplab/ipe/ui/device/SQTPByteOrder.fxml",
        "/com/microchip/mplab/ipe/ui/environment/CardProperties.fxml",
        "/com/microchip/mplab/ipe/ui/environment/EnvironmentFx.fxml",
        "/com/microchip/mplab/ipe/ui/environment/PM3CardDisplay.fxml",
        "/com/microchip/mplab/ipe/ui/environment/StringListEditorDialogFXML.fxml",
        "/com/microchip/mplab/ipe/ui/fxdialogs/MessageDialog.fxml",
        "/com/microchip/mplab/ipe/ui/fxdialogs/PM3CommunicationDialog.fxml",
        "/com/microchip/mplab/ipe/ui/fxdialogs/WarningDialog.fxml",
        "/com/microchip/mplab/ipe/ui/memory/MemorySettings.fxml",
        "/com/microchip/mplab/ipe/ui/navigator/NavigatorFx.fxml",
        "/com/microchip/mplab/ipe/ui/opt/OptFxDemo.fxml",
        "/com/microchip/mplab/ipe/ui/opt/Pickit5PTGFXML.fxml",
        "/com/microchip/mplab/ipe/ui/pm5/PM5Fx.fxml",
        "/com/microchip/mplab/ipe/ui/power/PowerSettings.fxml",
        "/com/microchip/mplab/ipe/ui/production/ProdSettingsFx.fxml",
        "/com/microchip/mplab/ipe/ui/settings/IPESettingsFx.fxml",
        "/com/microchip/mplab/ipe/ui/settings/PK3PTGFx.fxml",
        "/com/microchip/mplab/ipe/ui/sqtp/SQTPFx.fxml",};

    @Test
    public void eachLayoutMatchesItsController() throws Exception {
        // Faults are collected rather than thrown, so one run lists every mismatch in every
        // layout.
        List<String> faults = new ArrayList<>();
        for (String layout : LAYOUTS) {
            check(layout, faults);
        }
        assertTrue(faults.isEmpty(), String.join("\n", faults));
    }

    private void check(String layout, List<String> faults) throws Exception {
        URL url = getClass().getResource(layout);
        assertNotNull(url, layout);
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(url.toString());
        Element root = doc.getDocumentElement();
        // The DOM returns an empty string for a missing attribute. Without a controller, fx:ids go
        // unchecked and every "#" value is reported.
        String controllerName = root.getAttributeNS(FXN, "controller");
        Class<?> controller = controllerName.isEmpty() ? null : Class.forName(controllerName, false, getClass().getClassLoader());
        // Holds only this file's fx:ids; an included file is checked with its own set and its own
        // controller.
        Set<String> ids = new HashSet<>();
        // getElementsByTagName("*") gives every descendant in one flat list, so the continue
        // statements below skip one element but never its children.
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (FXN.equals(e.getNamespaceURI())) {
                if ("include".equals(e.getLocalName())) {
                    // The source is resolved against the current layout's folder: "/a/b/X.fxml"
                    // with source "Y.fxml" gives "/a/b/Y.fxml".
                    String inc = layout.substring(0, layout.lastIndexOf('/') + 1) + e.getAttribute("source");
                    check(inc, faults);
                }
                continue;
            }
            String tag = e.getTagName();
            String id = e.getAttributeNS(FXN, "id");
            // A lowercase tag such as <children> or <padding> sets a property and names no class.
            if (!Character.isUpperCase(tag.charAt(0))) {
                continue; // a property element
            }
            Class<?> type = typeOf(tag);
            if (type == null) {
                faults.add(layout + ": no class " + tag);
                continue;
            }
            if (!id.isEmpty() && controller != null) {
                ids.add(id);
                Field field = fxmlField(controller, id);
                // The field's type must accept the tag's class. A Control field with a Button tag
                // passes, but a Button field with a Label tag is a fault. A non-@FXML field with
                // the same name is ignored.
                if (field != null && !field.getType().isAssignableFrom(type)) {
                    faults.add(layout + ": " + id + " is " + tag + ", the controller injects " + field.getType().getSimpleName());
                }
            }
            NamedNodeMap attrs = e.getAttributes();
            for (int a = 0; a < attrs.getLength(); a++) {
                String v = ((Attr) attrs.item(a)).getValue();
                // Any attribute value starting with "#" counts as a handler: onAction="#doApply"
                // needs an @FXML method named doApply, matched by name only.
                if (v.startsWith("#") && (controller == null || fxmlMethod(controller, v.substring(1)) == null)) {
                    faults.add(layout + ": no handler " + v);
                }
            }
        }
        if (controller != null) {
            // Only fields declared by the controller itself are checked, not inherited ones.
            for (Field field : controller.getDeclaredFields()) {
                if (field.isAnnotationPresent(FXML.class) && !ids.contains(field.getName())) {
                    faults.add(layout + ": no control for " + field.getName());
                }
            }
        }
    }

    /**
     * Returns null only when no prefix gives a loadable class; loading does not run static
     * initializers.
     */
    private static Class<?> typeOf(String tag) {
        for (String p : PACKAGES) {
            try {
                return Class.forName(p + tag, false, FxmlLayoutsTest.class.getClassLoader());
            } catch (ClassNotFoundException ex) {
                // next package
            }
        }
        return null;
    }

    private static Field fxmlField(Class<?> c, String name) {
        for (Field field : c.getDeclaredFields()) {
            if (field.getName().equals(name) && field.isAnnotationPresent(FXML.class)) {
                return field;
            }
        }
        return null;
    }

    private static Method fxmlMethod(Class<?> c, String name) {
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(FXML.class)) {
                return m;
            }
        }
        return null;
    }
}
