/*
 * Maps each DMA trigger source of the 24-family simulator model to two fixed values: the name of
 * the interrupt flag tied to it and an integer code. Both are set once by the private constructor
 * and read back through the two accessors, and the constants hold no other state. Codes are not
 * unique: several sources share one code, so a lookup from code to constant cannot rely on the
 * code alone.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DMA24;

/**
 * Enumeration of 24-family's DMA trigger sources.
 */
public enum DMA24FTriggerSourceField {
    /**
     * DAC_2, SPI3_GENERAL_EVENT and JTAG all carry code 1, so value() returns the same number for
     * each of them.
     */
    DAC_2("DAC2IF", 1),
    SPI3_GENERAL_EVENT("SPI3IF", 1),
    JTAG("JTAGIF", 1),
    I2C1_SLAVE_EVENT("SI2C1IF", 2),
    LCD("LCD", 2),
    UART4_TRANSMIT("U4TXIF", 3),
    UART4_RECEIVE("U4RXIF", 4),
    UART4_ERROR("U4ERIF", 5),
    UART3_TRANSMIT("U3TXIF", 6),
    UART3_RECEIVE("U3RXIF", 7),
    UART3_ERROR("U3ERIF", 8),
    CTMU_EVENT("CMTUIF", 9),
    HLVD("HLVDIF", 10),
    CRC_DONE("CRCIF", 11),
    UART2_ERROR("U2ERIF", 12),
    UART1_ERROR("U1ERIF", 13),
    RTCC("RTCIF", 14),
    DMA_CH_5("DMA5IF", 15),
    INT_4("INT4IF", 16),
    INT_3("INT3IF", 17),
    SPI2_RECEIVE("SPI2RXIF", 18),
    I2C2_MASTER_EVENT("MI2C2IF", 18),
    I2C2_SLAVE_EVENT("SI2C2IF", 19),
    DMA_CH_4("DMA4IF", 20),
    EPMP("PMPIF", 21),
    SPI1_RECEIVE("SPI1RXIF", 22),
    OUTPUT_COMPARE_7("OC7IF", 22),
    OUTPUT_COMPARE_6("OC6IF", 23),
    OUTPUT_COMPARE_5("OC5IF", 24),
    INPUT_CAPTURE_6("IC6IF", 25),
    INPUT_CAPTURE_5("IC5IF", 26),
    INPUT_CAPTURE_4("IC4IF", 27),
    INPUT_CAPTURE_3("IC3IF", 28),
    DMA_CH_3("DMA3IF", 29),
    SPI2_EVENT("SPI2IF", 30),
    SPI2_TRANSMIT("SPI2TXIF", 30),
    SPI2_ERROR("SPF2IF", 31),
    UART2_TRANSMIT("U2TXIF", 32),
    UART2_RECEIVE("U2RXIF", 33),
    INT_2("INT2IF", 34),
    TIMER_5("TMR5IF", 35),
    TIMER_4("TMR4IF", 36),
    OUTPUT_COMPARE_4("OC4IF", 37),
    OUTPUT_COMPARE_3("OC3IF", 38),
    DMA_CH_2("DMA2IF", 39),
    DAC_1("DAC1IF", 40),
    INPUT_CAPTURE_7("IC7IF", 40),
    INT_1("INT1IF", 41),
    INTERRUPT_ON_CHANGE("CNIF", 42),
    COMPARATORS_EVENT("CMIF", 43),
    SPI3_RECEIVE("SPI3RXIF", 44),
    I2C1_MASTER_EVENT("MI2C1IF", 44),
    DMA_CH_1("DMA1IF", 46),
    ADC_PIPELLINE("AD1IF", 47),
    UART1_TRANSMIT("U1TXIF", 48),
    UART1_RECEIVE("U1RXIF", 49),
    SPI1_TRANSMIT_EVENT("SPI1TXIF", 50),
    SPI1_EVENT("SPI1IF", 50),
    SPI1_ERROR("SPF1IF", 51),
    TIMER_3("TMR3IF", 52),
    TIMER_2("TMR2IF", 53),
    OUTPUT_COMPARE_2("OC2IF", 54),
    INPUT_CAPTURE_2("IC2IF", 55),
    DMA_CH_0("DMA0IF", 56),
    TIMER_1("TMR1IF", 57),
    OUTPUT_COMPARE_1("OC1IF", 58),
    INPUT_CAPTURE_1("IC1IF", 59),
    INT_0("INT0IF", 60),
    OP_AMP_2("AMP2IF", 61),
    OP_AMP_1("AMP1IF", 62),
    SPI3_TRANSMIT_EVENT("SPI3TXIF", 62),
    SIGMA_DELTA_ADC("SDA1IF", 63),
    CRYPTO_DONE("CRYDNIF", 63),
    /**
     * INVALID uses code -1, outside the 1 to 63 range used by every other constant, so its code
     * never collides with a real source.
     */
    INVALID("", -1);

    /**
     * Interrupt flag name that interruptFlag() returns unchanged.
     */
    private final String interruptFlag;
    /**
     * Integer code of the source; duplicates are allowed, e.g. 18 is held by both SPI2_RECEIVE and
     * I2C2_MASTER_EVENT.
     */
    private final int value;

    private DMA24FTriggerSourceField(final String interruptFlag, final int value) {
        this.interruptFlag = interruptFlag;
        this.value = value;
    }

    public String interruptFlag() {
        return this.interruptFlag;
    }

    /**
     * Returns the raw code; for a shared code such as 62, OP_AMP_1 and SPI3_TRANSMIT_EVENT both
     * return the same number.
     */
    public int value() {
        return this.value;
    }
}
