/*
 * Keeps an in-memory table of named integer register values for a buck power supply device model,
 * along with the bit masks, divider values and per-command constants used to read those values.
 * The constructor builds three name lists: every register, a debug subset and a read-only subset.
 * It then seeds the map with 0 for each name in the full list. After that, set and get read and
 * write values by name. The accessors hand out the lists and the map themselves, so changes made
 * through them show up in this instance.
 */
package com.microchip.mplab.mcp19111.buckpowersupply;

import java.util.ArrayList;
import java.util.HashMap;

public class MCP19111 {

    /**
     * Every public static final constant here with a literal initializer is a compile-time
     * constant, so Java copies its value into calling classes when they compile; changing a value
     * means recompiling those callers too.
     */
    public static final float VBG = 1.23f;

    /**
     * These share their names with the OVCCON and OVFCON keys below, but this class only exposes
     * them and never applies them to a stored value.
     */
    public static final float OVCCON_DIV_VAL = 15.8f;
    public static final float OVFCON_DIV_VAL = 0.8f;

    /**
     * Single-bit flag: test it with (value & SF_EN) != 0 and set it with value | SF_EN.
     */
    public final static int SF_EN = 0x04;
    /**
     * OV_EN, OV_OV_EN, UV_EN, OC_EN, BUCK_PA and DECON_PA all equal 0x80, so which flag a set top
     * bit means depends only on which register value it is tested against.
     */
    public final static int OV_EN = 0x80;
    public final static int OV_OV_EN = 0x80;  //Enable Output Over-Voltage
    public final static int OV_UV_EN = 0x40;  //Enable Output Under-Voltage
    public final static int UV_EN = 0x80;
    /**
     * Selects the top three bits; for 0xA5, 0xA5 & 0xE0 gives 0xA0, and shifting right by 5 gives
     * the field value 5.
     */
    public final static int MP_MODE_MASK = 0xE0;
    public final static int DT_HS_EN = 0x20;
    public final static int DT_LS_EN = 0x10;
    /**
     * The two masks split one value into nibbles; for 0x5A, & DT_HS_MASK gives 0x50 (shift right 4
     * for 5) and & DT_LS_MASK gives 0x0A.
     */
    public final static int DT_HS_MASK = 0xF0;
    public final static int DT_LS_MASK = 0x0F;
    /**
     * COMP_EN uses bit 0 and COMP_SLOPE_EN uses bit 4.
     */
    public final static int COMP_EN = 0x01;
    public final static int COMP_SLOPE_EN = 0x10;
    /**
     * Same nibble split as the dead-time masks: for 0x37, the high field is (0x37 & 0xF0) >> 4 = 3
     * and the low field is 0x37 & 0x0F = 7.
     */
    public final static int COMP_GAIN_MASK = 0x0F;
    public final static int COMP_FREQ_MASK = 0xF0;
    /**
     * Slope rate sits in the low nibble and amplitude in the high nibble, the reverse order from
     * the gain/frequency pair's names above.
     */
    public final static int COMP_SLOPE_DV_DT_MASK = 0x0F;
    public final static int COMP_SLOPE_AMPLITUDE_MASK = 0xF0;
    /**
     * OC_EN, OC_LEAD_EDGE_MASK and OC_OOC_MASK do not overlap and together cover 0xFF; for 0xC5
     * the enable bit is set, the lead-edge field is (0xC5 & 0x60) >> 5 = 2, and the OOC field is
     * 0xC5 & 0x1F = 5.
     */
    public final static int OC_EN = 0x80;
    public final static int OC_LEAD_EDGE_MASK = 0x60;
    public final static int OC_OOC_MASK = 0x1F;
    /**
     * Low five bits, so the selected field ranges from 0 to 31.
     */
    public final static int ASEL_MASK = 0x1F;
    public final static int CSDGEN_MASK = 0x80;


    /**
     * These five flags are distinct bits and can be OR-ed together (all of them give 0x8F); bits 4
     * to 6 are not used by this group.
     */
    public final static int BUCK_PA = 0x80;
    public final static int HIDIS_PA = 0x08;
    public final static int LODIS_PA = 0x04;
    public final static int BNCHEN_PA = 0x02;
    public final static int DRVDIS_PA = 0x01;

    /**
     * Six distinct bits; OR-ing them all gives 0xCF, which leaves bits 4 and 5 free.
     */
    public final static int DECON_PA = 0x80;
    public final static int DRVSTR_PA = 0x40;
    public final static int PDEN_PA = 0x08;
    public final static int PUEN_PA = 0x04;
    public final static int UVTEE_PA = 0x02;
    public final static int OVTEE_PA = 0x01;

    /**
     * Four distinct bits; OR-ing them all gives 0x2E.
     */
    public final static int MEASEN_PA = 0x20;
    public final static int CRTMEN_PA = 0x08;
    public final static int TMPSEN_PA = 0x04;
    public final static int RECIREN_PA = 0x02;


    /**
     * Signed constants named after the _L/_H command pairs below; most are zero, while VIN_ON,
     * VIN_OFF, IOUT_OC_FAULT_LIMIT and the READ_* entries are negative, so they must stay signed
     * if narrowed or stored.
     */
    public final static int EXP_VOUT_COMMAND = 0x0000;
    public final static int EXP_VOUT_TRIM = 0x0000;
    public final static int EXP_VOUT_MARGIN_HIGH = 0x0000;
    public final static int EXP_VOUT_MARGIN_LOW = 0x0000;
    public final static int EXP_MAX_DUTY = 0x0000;
    public final static int EXP_FREQUENCY_SWITCH = (0x1);
    public final static int EXP_VIN_ON = (-2);
    public final static int EXP_VIN_OFF = (-2);
    public final static int EXP_INTERLEAVE = (0x0000);
    public final static int EXP_VOUT_OV_FAULT_LIMIT = (0x0000);
    public final static int EXP_VOUT_UV_FAULT_LIMIT = (0x0000);
    public final static int EXP_IOUT_OC_FAULT_LIMIT = (-1);
    public final static int EXP_OT_WARN_LIMIT = (0x0000);
    public final static int EXP_POWER_GOOD_ON = (0x0000);
    public final static int EXP_POWER_GOOD_OFF = (0x0000);
    public final static int EXP_TON_RISE = (0x0000);
    public final static int EXP_STATUS_WORD = (0x0000);
    public final static int EXP_READ_VIN = (-2);
    public final static int EXP_READ_VOUT = (-8);
    public final static int EXP_READ_IOUT = (-4);
    public final static int EXP_READ_TEMPERATURE_1 = (-4);
    public final static int EXP_READ_DUTY_CYCLE = (-4);


    /**
     * Each string's value equals its own identifier, and these strings are the keys of
     * m_registers; changing a value changes the map key that set and get use. Names ending in _L
     * and _H are separate keys, so writing one half never changes the other.
     */
    public final static String T2CON = "T2CON";
    public final static String PR2 = "PR2";
    public final static String PWMRL = "PWMRL";
    public final static String PWMRH = "PWMRH";
    public final static String PWMPHL = "PWMPHL";
    public final static String PWMPHH = "PWMPHH";
    public final static String OVFCON = "OVFCON";
    public final static String OVCCON = "OVCCON";
    public final static String OUVCON = "OUVCON";
    public final static String OOVCON = "OOVCON";
    public final static String ABECON = "ABECON";
    public final static String VINLVL = "VINLVL";
    public final static String ON_VINLVL = "ON_VINLVL";
    public final static String BUFFCON = "BUFFCON";
    public final static String PE1 = "PE1";
    public final static String DEADCON = "DEADCON";
    public final static String CMPZCON = "CMPZCON";
    public final static String SLPCRCON = "SLPCRCON";
    public final static String CSGSCON = "CSGSCON";
    public final static String OCCON = "OCCON";
    public final static String VZCCON = "VZCCON";
    public final static String ATSTCON = "ATSTCON";
    public final static String SLVGNCON = "SLVGNCON";
    public final static String CSDGCON = "CSDGCON";
    public final static String TMR1L = "TMR1L";
    public final static String TMR1H = "TMR1H";
    public final static String FIRMWARE_REV = "FIRMWARE_REV";
    public final static String PMB_INIT = "PMB_INIT";
    public final static String PMB_FLASH_INIT = "PMB_FLASH_INIT";
    public final static String OPERATION = "OPERATION";
    public final static String ON_OFF_CONFIG = "ON_OFF_CONFIG";
    public final static String VOUT_COMMAND_L = "VOUT_COMMAND_L";
    public final static String VOUT_COMMAND_H = "VOUT_COMMAND_H";
    public final static String VOUT_MODE = "VOUT_MODE";
    public final static String VOUT_TRIM_L = "VOUT_TRIM_L";
    public final static String VOUT_TRIM_H = "VOUT_TRIM_H";
    public final static String VOUT_MARGIN_HIGH_L = "VOUT_MARGIN_HIGH_L";
    public final static String VOUT_MARGIN_HIGH_H = "VOUT_MARGIN_HIGH_H";
    public final static String VOUT_MARGIN_LOW_L = "VOUT_MARGIN_LOW_L";
    public final static String VOUT_MARGIN_LOW_H = "VOUT_MARGIN_LOW_H";
    public final static String MAX_DUTY_L = "MAX_DUTY_L";
    public final static String MAX_DUTY_H = "MAX_DUTY_H";
    public final static String FREQUENCY_SWITCH_L = "FREQUENCY_SWITCH_L";
    public final static String FREQUENCY_SWITCH_H = "FREQUENCY_SWITCH_H";
    public final static String VIN_ON_L = "VIN_ON_L";
    public final static String VIN_ON_H = "VIN_ON_H";
    public final static String VIN_OFF_L = "VIN_OFF_L";
    public final static String VIN_OFF_H = "VIN_OFF_H";
    public final static String INTERLEAVE_L = "INTERLEAVE_L";
    public final static String INTERLEAVE_H = "INTERLEAVE_H";
    public final static String VOUT_OV_FAULT_LIMIT_L = "VOUT_OV_FAULT_LIMIT_L";
    public final static String VOUT_OV_FAULT_LIMIT_H = "VOUT_OV_FAULT_LIMIT_H";
    public final static String VOUT_OV_FAULT_RESPONSE = "VOUT_OV_FAULT_RESPONSE";
    public final static String VOUT_UV_FAULT_LIMIT_L = "VOUT_UV_FAULT_LIMIT_L";
    public final static String VOUT_UV_FAULT_LIMIT_H = "VOUT_UV_FAULT_LIMIT_H";
    public final static String VOUT_UV_FAULT_RESPONSE = "VOUT_UV_FAULT_RESPONSE";
    public final static String IOUT_OC_FAULT_LIMIT_L = "IOUT_OC_FAULT_LIMIT_L";
    public final static String IOUT_OC_FAULT_LIMIT_H = "IOUT_OC_FAULT_LIMIT_H";
    public final static String IOUT_OC_FAULT_RESPONSE = "IOUT_OC_FAULT_RESPONSE";
    public final static String OT_WARN_LIMIT_L = "OT_WARN_LIMIT_L";
    public final static String OT_WARN_LIMIT_H = "OT_WARN_LIMIT_H";
    public final static String POWER_GOOD_ON_L = "POWER_GOOD_ON_L";
    public final static String POWER_GOOD_ON_H = "POWER_GOOD_ON_H";
    public final static String POWER_GOOD_OFF_L = "POWER_GOOD_OFF_L";
    public final static String POWER_GOOD_OFF_H = "POWER_GOOD_OFF_H";
    public final static String TON_RISE_L = "TON_RISE_L";
    public final static String TON_RISE_H = "TON_RISE_H";
    public final static String STATUS_WORD_L = "STATUS_WORD_L";
    public final static String STATUS_WORD_H = "STATUS_WORD_H";
    public final static String STATUS_VOUT = "STATUS_VOUT";
    public final static String STATUS_IOUT = "STATUS_IOUT";
    public final static String STATUS_TEMPERATURE = "STATUS_TEMPERATURE";
    public final static String STATUS_CML = "STATUS_CML";
    public final static String READ_VIN_L = "READ_VIN_L";
    public final static String READ_VIN_H = "READ_VIN_H";
    public final static String READ_VOUT_L = "READ_VOUT_L";
    public final static String READ_VOUT_H = "READ_VOUT_H";
    public final static String READ_IOUT_L = "READ_IOUT_L";
    public final static String READ_IOUT_H = "READ_IOUT_H";
    public final static String READ_TEMPERATURE_1_L = "READ_TEMPERATURE_1_L";
    public final static String READ_TEMPERATURE_1_H = "READ_TEMPERATURE_1_H";
    public final static String READ_DUTY_CYCLE_L = "READ_DUTY_CYCLE_L";
    public final static String READ_DUTY_CYCLE_H = "READ_DUTY_CYCLE_H";
    public final static String PMBUS_REVISION = "PMBUS_REVISION";
    public final static String REVISION_L = "REVISION_L";
    public final static String REVISION_H = "REVISION_H";
    public final static String SETTING_RON = "SETTING_RON";
    public final static String SETTING_EXPERT = "SETTING_EXPERT";
    public final static String NUM_EN_PIN = "NUM_EN_PIN";
    public final static String NUM_SMBALERT_PIN = "NUM_SMBALERT_PIN";
    public final static String NUM_I2C_ADDR_PIN = "NUM_I2C_ADDR_PIN";
    /**
     * Plain int values rather than key names; they are never added to any list or to the map.
     */
    public final static int DEF_NUM_DISABLED = 0x80;
    public final static int DEF_NUM_SMBALERT = 0x04;

    /**
     * Unlike the other name constants, this value differs from its identifier and is not placed in
     * any list, so it is not a map key unless set is called with it.
     */
    public final static String VAR_OVCCON = "m_OVCCON_target";
    public final static String PMBUS_INTERLEAVE_GROUPID = "PMBUS_INTERLEAVE_GROUPID";
    public final static String SLAVE_ADDR = "SLAVE_ADDR";
    public final static String SLAVE_ALERT_ADDR = "SLAVE_ALERT_ADDR";

    /**
     * Package-private, static and not final, so any code in this package can reassign it, and the
     * new value is seen by every instance; 0x00FF is 255.
     */
    static long FILE_REG_MEMORY_SIZE = 0x00FF;


    /**
     * All register names in insertion order; this order is the iteration order seen through
     * getRegNameList and the order the map is seeded in.
     */
    private ArrayList<String> m_registerNameList
            = new ArrayList<>();
    /**
     * Filled only with FIRMWARE_REV by the constructor.
     */
    private ArrayList<String> m_readOnlyRegisterNameList
            = new ArrayList<>();
    /**
     * The debug subset; it is not seeded separately, and every name in it is also in the full
     * list, so each has a map entry.
     */
    private ArrayList<String> m_dbRegisterNameList
            = new ArrayList<>();
    
    /**
     * Current value of each register by name; it starts with exactly the full list's names, each
     * mapped to 0.
     */
    private HashMap<String, Integer> m_registers
            = new HashMap<>();
    

    
    
    /**
     * Builds all three lists first and fills the map last, because the seeding loop copies keys
     * only from the full list.
     */
    public MCP19111() {

        // FIRMWARE_REV is added to the full list as well, so marking it read-only keeps it in the
        // map and in getRegNameList; nothing in this class blocks set on it.
        m_readOnlyRegisterNameList.add(FIRMWARE_REV);
        // These two settings come before the hardware and PMBus names in the full list, so they
        // lead any iteration over it.
        m_registerNameList.add(SETTING_RON);
        m_registerNameList.add(SETTING_EXPERT);
        
        m_registerNameList.add(PMB_INIT);
        m_registerNameList.add(PMB_FLASH_INIT);
        m_registerNameList.add(T2CON);
        m_registerNameList.add(PR2);
        m_registerNameList.add(PWMRL);
        m_registerNameList.add(PWMRH);
        m_registerNameList.add(PWMPHL);
        m_registerNameList.add(PWMPHH);
        m_registerNameList.add(OVFCON);
        m_registerNameList.add(OVCCON);
        m_registerNameList.add(OUVCON);
        m_registerNameList.add(OOVCON);
        m_registerNameList.add(ABECON);
        m_registerNameList.add(VINLVL);
        m_registerNameList.add(ON_VINLVL);
        m_registerNameList.add(BUFFCON);
        m_registerNameList.add(PE1);
        m_registerNameList.add(DEADCON);
        m_registerNameList.add(CMPZCON);
        m_registerNameList.add(SLPCRCON);
        m_registerNameList.add(CSGSCON);
        m_registerNameList.add(OCCON);
        m_registerNameList.add(VZCCON);
        m_registerNameList.add(ATSTCON);
        m_registerNameList.add(SLVGNCON);
        m_registerNameList.add(CSDGCON);
        m_registerNameList.add(TMR1L);
        m_registerNameList.add(TMR1H);
        m_registerNameList.add(FIRMWARE_REV);
        m_registerNameList.add(OPERATION);
        m_registerNameList.add(ON_OFF_CONFIG);
        m_registerNameList.add(VOUT_COMMAND_L);
        m_registerNameList.add(VOUT_COMMAND_H);
        m_registerNameList.add(VOUT_MODE);
        m_registerNameList.add(VOUT_TRIM_L);
        m_registerNameList.add(VOUT_TRIM_H);
        m_registerNameList.add(VOUT_MARGIN_HIGH_L);
        m_registerNameList.add(VOUT_MARGIN_HIGH_H);
        m_registerNameList.add(VOUT_MARGIN_LOW_L);
        m_registerNameList.add(VOUT_MARGIN_LOW_H);
        m_registerNameList.add(MAX_DUTY_L);
        m_registerNameList.add(MAX_DUTY_H);
        m_registerNameList.add(FREQUENCY_SWITCH_L);
        m_registerNameList.add(FREQUENCY_SWITCH_H);
        m_registerNameList.add(VIN_ON_L);
        m_registerNameList.add(VIN_ON_H);
        m_registerNameList.add(VIN_OFF_L);
        m_registerNameList.add(VIN_OFF_H);
        m_registerNameList.add(INTERLEAVE_L);
        m_registerNameList.add(INTERLEAVE_H);
        m_registerNameList.add(VOUT_OV_FAULT_LIMIT_L);
        m_registerNameList.add(VOUT_OV_FAULT_LIMIT_H);
        m_registerNameList.add(VOUT_OV_FAULT_RESPONSE);
        m_registerNameList.add(VOUT_UV_FAULT_LIMIT_L);
        m_registerNameList.add(VOUT_UV_FAULT_LIMIT_H);
        m_registerNameList.add(VOUT_UV_FAULT_RESPONSE);
        m_registerNameList.add(IOUT_OC_FAULT_LIMIT_L);
        m_registerNameList.add(IOUT_OC_FAULT_LIMIT_H);
        m_registerNameList.add(IOUT_OC_FAULT_RESPONSE);
        m_registerNameList.add(OT_WARN_LIMIT_L);
        m_registerNameList.add(OT_WARN_LIMIT_H);
        m_registerNameList.add(POWER_GOOD_ON_L);
        m_registerNameList.add(POWER_GOOD_ON_H);
        m_registerNameList.add(POWER_GOOD_OFF_L);
        m_registerNameList.add(POWER_GOOD_OFF_H);
        m_registerNameList.add(TON_RISE_L);
        m_registerNameList.add(TON_RISE_H);
        m_registerNameList.add(STATUS_WORD_L);
        m_registerNameList.add(STATUS_WORD_H);
        m_registerNameList.add(STATUS_VOUT);
        m_registerNameList.add(STATUS_IOUT);
        m_registerNameList.add(STATUS_TEMPERATURE);
        m_registerNameList.add(STATUS_CML);
        m_registerNameList.add(READ_VIN_L);
        m_registerNameList.add(READ_VIN_H);
        m_registerNameList.add(READ_VOUT_L);
        m_registerNameList.add(READ_VOUT_H);
        m_registerNameList.add(READ_IOUT_L);
        m_registerNameList.add(READ_IOUT_H);
        m_registerNameList.add(READ_TEMPERATURE_1_L);
        m_registerNameList.add(READ_TEMPERATURE_1_H);
        m_registerNameList.add(READ_DUTY_CYCLE_L);
        m_registerNameList.add(READ_DUTY_CYCLE_H);
        m_registerNameList.add(PMBUS_REVISION);
        m_registerNameList.add(REVISION_L);
        m_registerNameList.add(REVISION_H);
        m_registerNameList.add(NUM_EN_PIN);
        m_registerNameList.add(NUM_SMBALERT_PIN);
        m_registerNameList.add(NUM_I2C_ADDR_PIN);
        m_registerNameList.add(PMBUS_INTERLEAVE_GROUPID);
        m_registerNameList.add(SLAVE_ADDR);
        m_registerNameList.add(SLAVE_ALERT_ADDR);


        
        // Twenty-five names, from T2CON through TMR1H, in the same order as the full list but
        // without ON_VINLVL.
        m_dbRegisterNameList.add(T2CON);
        m_dbRegisterNameList.add(PR2);
        m_dbRegisterNameList.add(PWMRL);
        m_dbRegisterNameList.add(PWMRH);
        m_dbRegisterNameList.add(PWMPHL);
        m_dbRegisterNameList.add(PWMPHH);
        m_dbRegisterNameList.add(OVFCON);
        m_dbRegisterNameList.add(OVCCON);
        m_dbRegisterNameList.add(OUVCON);
        m_dbRegisterNameList.add(OOVCON);
        m_dbRegisterNameList.add(ABECON);
        m_dbRegisterNameList.add(VINLVL);
        m_dbRegisterNameList.add(BUFFCON);
        m_dbRegisterNameList.add(PE1);
        m_dbRegisterNameList.add(DEADCON);
        m_dbRegisterNameList.add(CMPZCON);
        m_dbRegisterNameList.add(SLPCRCON);
        m_dbRegisterNameList.add(CSGSCON);
        m_dbRegisterNameList.add(OCCON);
        m_dbRegisterNameList.add(VZCCON);
        m_dbRegisterNameList.add(ATSTCON);
        m_dbRegisterNameList.add(SLVGNCON);
        m_dbRegisterNameList.add(CSDGCON);
        m_dbRegisterNameList.add(TMR1L);
        m_dbRegisterNameList.add(TMR1H);

        // Gives every listed name an initial 0, so get on any of them returns 0 instead of failing
        // until set is called.
        for (String s : m_registerNameList) {
            m_registers.put(s, 0);
        }
        
    }
    
    /**
     * Replaces any earlier value. A name that is not yet a key becomes a new map entry but is not
     * added to any list.
     */
    void set(String name, int value) {
    	m_registers.put(name, value);
    }
    
    /**
     * For a name with no map entry the map returns null, and unboxing it to int throws
     * NullPointerException.
     */
    int get(String name) {
    	return m_registers.get(name);
    }
    
    /**
     * Returns the field itself, so a caller that adds or removes names changes this instance's
     * list, though the map keys stay as they are.
     */
    ArrayList<String> getRegNameList() {
    	return m_registerNameList;   
    }
    
    /**
     * The same live list the constructor filled, not a copy.
     */
    ArrayList<String> getDebuggableRegNameList() {
    	return m_dbRegisterNameList;
    }
    
    /**
     * The live map, so a put through it has the same effect as set.
     */
    HashMap<String, Integer> getRegList() {
        return m_registers;
    }
    
    /**
     * The live list; removing FIRMWARE_REV here leaves its map entry and its full-list entry in
     * place.
     */
    ArrayList<String> getReadOnlyRegisterNameList() {
        return m_readOnlyRegisterNameList;
    }
    
    
    
}
