/*
 * Plain mutable holder for eight int readings, such as internal and target Vdd and Vpp,
 * temperature and the Vdd sense values, each with a getter and a setter.
 */
package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

public class VoltagesInfo {


    /**
     * Every field starts at 0 until its setter runs, and setters store any int unchanged, with no
     * range check or unit conversion.
     */
    private int internalVdd;
    private int internalVpp;
    private int targetVdd;
    private int targetVpp;
    private int vddSense;
    private int temp;
    private int vddCurrentSense;
    private int vddVoltageSense;

    public int getInternalVdd() {
        return internalVdd;
    }


    public void setInternalVdd(int internalVdd) {
        this.internalVdd = internalVdd;
    }


    public int getInternalVpp() {
        return internalVpp;
    }


    public void setInternalVpp(int internalVpp) {
        this.internalVpp = internalVpp;
    }


    public int getTargetVdd() {
        return targetVdd;
    }


    public void setTargetVdd(int targetVdd) {
        this.targetVdd = targetVdd;
    }


    public int getTargetVpp() {
        return targetVpp;
    }


    public void setTargetVpp(int targetVpp) {
        this.targetVpp = targetVpp;
    }


    public int getVddSense() {
        return vddSense;
    }


    public void setVddSense(int vddSense) {
        this.vddSense = vddSense;
    }


    /**
     * Returns the raw stored value, whose unit is whatever the caller of setTemp supplied.
     */
    public int getTemp() {
        return temp;
    }


    public void setTemp(int temp) {
        this.temp = temp;
    }


    public int getVddCurrentSense() {
        return vddCurrentSense;
    }


    public void setVddCurrentSense(int vddCurrentSense) {
        this.vddCurrentSense = vddCurrentSense;
    }


    public int getVddVoltageSense() {
        return vddVoltageSense;
    }


    public void setVddVoltageSense(int vddVoltageSense) {
        // Each setter overwrites the previous value, so the last call wins.
        this.vddVoltageSense = vddVoltageSense;
    }





}
