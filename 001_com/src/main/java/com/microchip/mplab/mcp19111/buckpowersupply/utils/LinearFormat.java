/*
 * Converts between a two-byte linear encoding and a float, using the exponent fixedExp given by
 * the caller rather than one read from the bytes. The byte constructor builds a signed mantissa of
 * 11 bits when voutMode is 0 and of 16 bits otherwise. The float constructor scales, truncates and
 * packs the value, and the getters expose the result.
 */
package com.microchip.mplab.mcp19111.buckpowersupply.utils;

public class LinearFormat {

    int m_voutMode = 0 ;
    int m_MSB = 0 ;
    int m_LSB = 0 ;
    int m_fixedExp = 0 ;
    float m_floatValue = 0 ;

    public int getMSB() {
        return m_MSB;
    }

    public int getLSB() {
        return m_LSB;
    }

    public float getFloatValue() {
        return m_floatValue;
    }

    public LinearFormat(int msb, int lsb, int fixedExp, int voutMode) {
        m_voutMode = voutMode;
        m_MSB = msb ;
        m_LSB = lsb ;
        m_fixedExp = fixedExp ;
        // For the read path, the value is the mantissa times 2^fixedExp, e.g. mantissa 100
        // with fixedExp -2 gives 25.0.
        linearToFloat();
    }
    
    public LinearFormat(float floatValue, int fixedExp){
        m_floatValue = floatValue;
        m_fixedExp = fixedExp ;
        floatToLinear();
    }

    void createLineareData(int mantissa, int exp) {
        // Mantissa bits 8 to 10 go to MSB bits 0 to 2 and the exponent goes to bits 3 to 7:
        // mantissa 100 with exp -2 gives LSB 0x64 and MSB 0xF0.
        m_LSB = mantissa & 0xFF;
        m_MSB = (((mantissa >> 8) & 0x7) | (exp << 3)) & 0xFF;
    }

    int linearGetMantissa(int msb, int lsb) {
        int mantissa = 0;
        mantissa = (lsb) | (msb << 8);
        mantissa &= 0x7FF;

        // Bit 2 of msb is mantissa bit 10, the sign: msb 0x07 with lsb 0xFF gives 0x7FF, which is
        // extended to -1.
        if ((msb & 0x4) != 0) {
            mantissa |= 0xFFFFF800;
            mantissa = Utils.cplAtTwo(mantissa);
        }
        
        return mantissa;
    }

    int linearGetVoutMantissa(int msb, int lsb) {
        int mantissa = 0;
        mantissa = (lsb) | (msb << 8);

        if ((msb & 0x80) != 0) {
            mantissa |= 0xFFFF0000;
            mantissa = Utils.cplAtTwo(mantissa);
        }
        return mantissa;
    }

    int linearGetExp(int lsb) {
        int exponents = 0;

        // Bits 3 to 7 of the argument form a signed 5-bit exponent: 0xF8 gives -1.
        exponents = ((lsb >> 3) & 0x1F);//5 bits
        if ((lsb & 0x80) != 0) {
            exponents |= 0xFFFFFFE0;
            exponents = Utils.cplAtTwo(exponents);
        }
        return exponents;
    }

    private void linearToFloat() {
        float floatTmp = 0;
        if(m_voutMode == 0) {
            floatTmp = linearGetMantissa(m_MSB, m_LSB);
        }else{
            floatTmp = linearGetVoutMantissa(m_MSB, m_LSB);
        }
        m_floatValue = floatTmp * (float) Math.pow(2.0, m_fixedExp);
    }
    
    private void floatToLinear(){
        // The int cast truncates toward zero: 25.3 with fixedExp -2 becomes 101.2, then 101.
        float floatTmp = (float)(Math.pow(2.0,-m_fixedExp) * m_floatValue);
        createLineareData((int)floatTmp, m_fixedExp);
    }
}
