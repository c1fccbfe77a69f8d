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

    private double voltage(String supply, String attr) {
        Node n = first(node, supply);
        String value = n == null ? null : get(n, attr);
        return value == null ? 0.0 : Double.parseDouble(value);
    }

    public double getVppMinVoltage() { return voltage("VPP", "minvoltage"); }
    public double getVppMaxVoltage() { return voltage("VPP", "maxvoltage"); }
    public double getVppDefaultVoltage() { return voltage("VPP", "defaultvoltage"); }
    public double getVddMinVoltage() { return voltage("VDD", "minvoltage"); }
    public double getVddMaxVoltage() { return voltage("VDD", "maxvoltage"); }
    public double getVddDefaultVoltage() { return voltage("VDD", "nominalvoltage"); }
    public double getVddMinDefaultVoltage() { return voltage("VDD", "mindefaultvoltage"); }
    public double getVddMaxDefaultVoltage() { return voltage("VDD", "maxdefaultvoltage"); }

    /**
     * Whether MCLR takes the high programming voltage.
     */
    public boolean hasHighVoltageMCLR() {
        Node vpp = first(node, "VPP");
        return vpp != null && getAsBooleanElse(vpp, "hashighvoltagemclr", true);
    }

    public boolean sharesPowerSupply() {
        return getAsBooleanElse(node, "sharespowersupply", false);
    }
}
