package com.microchip.crownking.edc;

import org.w3c.dom.Node;

/**
 * Programming and supply voltages of a device (the ArchDef's Power element with its VPP and VDD
 * children).
 */
public class Power extends edcDendron {

    public Power(Node node) {
        this.node = node;
    }

    /**
     * A missing supply element or attribute reads as 0 volts. A non-numeric attribute throws
     * NumberFormatException from Float.parseFloat.
     */
    private float voltage(String supply, String attr) {
        Node n = first(node, supply);
        String value = n == null ? null : get(n, attr);
        return value == null ? 0f : Float.parseFloat(value);
    }

    public float getVppMinVoltage() { return voltage("VPP", "minvoltage"); }
    public float getVppMaxVoltage() { return voltage("VPP", "maxvoltage"); }
    public float getVppDefaultVoltage() { return voltage("VPP", "defaultvoltage"); }
    public float getVddMinVoltage() { return voltage("VDD", "minvoltage"); }
    public float getVddMaxVoltage() { return voltage("VDD", "maxvoltage"); }
    /**
     * The VDD default comes from "nominalvoltage", unlike the VPP default, which comes from
     * "defaultvoltage".
     */
    public float getVddDefaultVoltage() { return voltage("VDD", "nominalvoltage"); }
    public float getVddMinDefaultVoltage() { return voltage("VDD", "mindefaultvoltage"); }
    public float getVddMaxDefaultVoltage() { return voltage("VDD", "maxdefaultvoltage"); }

    /**
     * Whether MCLR takes the high programming voltage.
     */
    public boolean hasHighVoltageMCLR() {
        Node vpp = first(node, "VPP");
        // With no VPP element this is false. A VPP element without the attribute counts as true.
        return vpp != null && getAsBooleanElse(vpp, "hashighvoltagemclr", true);
    }

    /**
     * Whether the second MCLR line (of a device with two) takes the high programming voltage.
     */
    public boolean hasHighVoltageMCLR2() {
        Node vpp = first(node, "VPP");
        // Without its own attribute, the second line follows the first, so the two agree unless
        // the description says otherwise.
        return vpp != null && getAsBooleanElse(vpp, "hashighvoltagemclr2", hasHighVoltageMCLR());
    }

    public boolean sharesPowerSupply() {
        return getAsBooleanElse(node, "sharespowersupply", false);
    }
}
