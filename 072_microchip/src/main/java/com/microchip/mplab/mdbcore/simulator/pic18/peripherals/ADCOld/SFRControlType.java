/*
 * Holds only data: lists of device part names, each named for an A/D control register arrangement,
 * with no methods to search them. Every field is a package-private, non-static, non-final array,
 * so each instance has its own set and code in this package can read or replace any of them. The
 * lists are not exclusive: pic18f45k22, for example, appears in AD_PCFG_BIT_PIN,
 * ADCON1_AD_PCFG_HEXSEL_POR and ADCON2_AD_ACQUISITION. How a name is matched against an entry,
 * including case handling, is up to the code that reads the arrays.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

/**
 * No constructor is declared, so the default one is used, and none of the arrays is static. An
 * instance must therefore be created before any list can be read.
 */
public class SFRControlType
{
    /**
     * The only list holding pic12 and pic16 names. It mixes them with pic18c and older pic18f
     * parts such as pic18f452, 48 names in all. Its first entry, "MCV18E", is upper case while the
     * rest are lower case.
     */
    String[] AD_PCFG_MIDRANGE = {"MCV18E","pic12c671", "pic12c672",  "pic12ce673",  "pic12ce674", "pic16c433",  "pic16c71",
                                 "pic16c710",  "pic16c711",  "pic16c712",  "pic16c715",  "pic16c716",  "pic16c72",
                                 "pic16c72a",  "pic16c73a",  "pic16c73b",  "pic16c745",  "pic16c74a",  "pic16c74b",
                                 "pic16c76",  "pic16c765",  "pic16c77",  "pic16c924",  "pic16c925",  "pic16c926",
                                 "pic16cr72", "pic16f716",  "pic16f72",  "pic16f73",  "pic16f74",  "pic16f76",
                                 "pic16f77", "pic18c242",  "pic18c252",  "pic18c442",  "pic18c452", "pic18f242",
                                 "pic18f2439", "pic18f248", "pic18f252",  "pic18f2539",  "pic18f258", "pic18f442",
                                 "pic18f4439", "pic18f448", "pic18f452", "pic18f4539",  "pic18f458"};

    /**
     * Holds 23 names, including the two pic10 parts. Several of them, such as pic18f14k22,
     * pic18f25k22 and pic18f45k22, also appear in ADCON1_AD_PCFG_HEXSEL_POR, so a device can match
     * both lists.
     */
    String[] AD_PCFG_BIT_PIN = { "pic10f220",  "pic10f222",  "pic18f1220", "pic18f1230",  "pic18f1320", "pic18f1330",
                                "pic18f13k22",  "pic18f14k22","pic18f14k50",  "pic18f23k20", "pic18f24k20", "pic18f25k20",
                                "pic18f25k22", "pic18f26k20", "pic18f43k20", "pic18f44k20", "pic18f45k20", "pic18f45k22",
                                "pic18f46k20", "pic18lf13k22", "pic18lf14k22", "pic18lf25k22", "pic18lf45k22"};

    /**
     * Shares no name with ADCON1_AD_PCFG_HEXSEL, so a device found here is not in that list. It
     * overlaps AD_PCFG_BIT_PIN for a number of k20 and k22 parts. Every entry except "MCV20USB" is
     * lower case.
     */
    String[] ADCON1_AD_PCFG_HEXSEL_POR = { "MCV20USB", "pic18f13k20", "pic18f13k50", "pic18f14k20", "pic18f14k22", "pic18f2220",
                                           "pic18f2221", "pic18f2320", "pic18f2321", "pic18f23k20", "pic18f2410", "pic18f2420",
                                           "pic18f2423", "pic18f2450", "pic18f2455", "pic18f2458",  "pic18f2480",  "pic18f24j10",
                                           "pic18f24k20",  "pic18f2510",  "pic18f2515",  "pic18f2520",  "pic18f2523",  "pic18f2525",
                                           "pic18f2550",  "pic18f2553",  "pic18f2580",  "pic18f2585",  "pic18f2586",  "pic18f25j10",
                                           "pic18f25k20", "pic18f25k22", "pic18f2610",  "pic18f2620",  "pic18f2680", "pic18f2682",
                                           "pic18f2685",  "pic18f26k20", "pic18f4220",  "pic18f4221",  "pic18f4320",  "pic18f4321",
                                           "pic18f43k20",  "pic18f4410",  "pic18f4420",  "pic18f4423",  "pic18f4450",  "pic18f4455",
                                           "pic18f4458", "pic18f4480",  "pic18f44j10", "pic18f44k20", "pic18f4510",  "pic18f4515",
                                           "pic18f4520",  "pic18f4523",  "pic18f4525",  "pic18f4550",  "pic18f4553",  "pic18f4580",
                                           "pic18f4585", "pic18f4586", "pic18f45j10", "pic18f45k20", "pic18f45k22",  "pic18f4610",
                                           "pic18f4620",  "pic18f4680",  "pic18f4682",  "pic18f4685", "pic18f46k20",  "pic18lf13k50",
                                           "pic18lf14k50", "pic18lf24j10",  "pic18lf25j10",  "pic18lf25k22",  "pic18lf44j10",  "pic18lf45j10",
                                           "pic18lf45k22"};

     /**
      * Holds the same 14 names in the same order as AD_NMMR_PCFG_BIT_PIN. Nothing ties the two
      * arrays together, so editing one leaves the other unchanged.
      */
     String[] ADCON1_AD_NMMR_PCFG_BIT_PIN = { "pic18f65j50", "pic18f66j11", "pic18f66j16", "pic18f66j50", "pic18f66j55",
                                              "pic18f67j11", "pic18f67j50", "pic18f85j50", "pic18f86j11", "pic18f86j16",
                                              "pic18f86j50", "pic18f86j55", "pic18f87j11", "pic18f87j50"};

     /**
      * Entries differ in case: the K80 parts are spelled as "PIC18F25K80" here but as
      * "pic18F25K80" in ADCON2_AD_ACQUISITION. String.equals treats those as different strings, so
      * a match depends on how the reader compares them. The list also carries the four pic18c
      * parts that head ADCON2_AD_NO_ACQUISITION.
      */
     String[] ADCON1_AD_PCFG_HEXSEL = { "pic18c601", "pic18c658", "pic18c801", "pic18c858", "pic18f23k22", "pic18f24k22",
                                        "PIC18F25K80", "pic18f26k22", "PIC18F26K80", "pic18f43k22", "pic18f44k22", "PIC18F45K80",
                                        "pic18f46k22", "PIC18F46K80", "pic18f6310",  "pic18f6313",  "pic18f6390",  "pic18f6393",
                                        "pic18f63j11", "pic18f63j90", "pic18f6410",  "pic18f6413",  "pic18f6490",  "pic18f6493",
                                        "pic18f64j11", "pic18f64j90", "pic18f6520",  "pic18f6525",  "pic18f6527",  "pic18f6585",
                                        "pic18f65j10", "pic18f65j11", "pic18f65j15", "pic18f65j90", "pic18f65k22", "PIC18F65K80",
                                        "pic18f65k90", "pic18f6620",  "pic18f6621",  "pic18f6622",  "pic18f6627",  "pic18f6628",
                                        "pic18f6680", "pic18f66j10", "pic18f66j15", "pic18f66j60", "pic18f66j65", "pic18f66j90",
                                        "pic18f66j93", "pic18f66k22", "pic18f66k27", "PIC18F66K80", "pic18f66k90", "pic18f66k95",
                                        "pic18f6720",  "pic18f6722",  "pic18f6723",  "pic18f67j10", "pic18f67j60", "pic18f67j90",
                                        "pic18f67j93", "pic18f67k22", "pic18f67k90", "pic18f8310",  "pic18f8313", "pic18f8390",
                                        "pic18f8393",  "pic18f83j11", "pic18f83j90", "pic18f8410",  "pic18f8413",  "pic18f8490",
                                        "pic18f8493",  "pic18f84j11", "pic18f84j90", "pic18f8520",  "pic18f8525",  "pic18f8527",
                                        "pic18f8585", "pic18f85j10", "pic18f85j11", "pic18f85j15", "pic18f85j90", "pic18f85k22",
                                        "pic18f85k90", "pic18f8620",  "pic18f8621",  "pic18f8622",  "pic18f8627",  "pic18f8628",
                                        "pic18f8680", "pic18f86j10", "pic18f86j15", "pic18f86j60", "pic18f86j65", "pic18f86j72",
                                        "pic18f86j90", "pic18f86j93", "pic18f86k22", "pic18f86k27", "pic18f86k90", "pic18f86k95",
                                        "pic18f8720",  "pic18f8722",  "pic18f8723",  "pic18f87j10", "pic18f87j60", "pic18f87j72",
                                        "pic18f87j90", "pic18f87j93", "pic18f87k22", "pic18f87k90",  "pic18f96j60", "pic18f96j65",
                                        "pic18f96j72", "pic18f97j60", "pic18f97j72", "pic18lf23k22", "pic18lf24k22",   "PIC18LF25K80",
                                        "pic18lf26k22", "PIC18LF26K80", "pic18lf43k22", "pic18lf44k22",  "PIC18LF45K80",  "pic18lf46k22",
                                        "PIC18LF46K80", "PIC18LF65K80", "PIC18LF66K80" };

     /**
      * Only four names, and each of them also appears in ADCON2_AD_ACQUISITION.
      */
     String[] ADCON1_AD_FIFO_BUFF = {"pic18f2331", "pic18f2431", "pic18f4331", "pic18f4431"};

    /**
     * None of these ten names appears in ADCON2_AD_ACQUISITION. A device in either list therefore
     * falls into exactly one of the two ADCON2 cases, and a device in neither list matches no
     * ADCON2 case.
     */
    String[] ADCON2_AD_NO_ACQUISITION = {"pic18c601", "pic18c658", "pic18c801", "pic18c858", "pic18f6520", "pic18f6620", "pic18f6720", "pic18f8520", "pic18f8620", "pic18f8720"};

     /**
      * The largest list, covering most pic18f and pic18lf parts in the other arrays. Its K80
      * entries use the mixed-case form "pic18F25K80", which differs from the upper-case spelling
      * in ADCON1_AD_PCFG_HEXSEL.
      */
     String[] ADCON2_AD_ACQUISITION = { "MCV20USB", "pic18f1220", "pic18f1230", "pic18f1231", "pic18f1320", "pic18f1330",  "pic18f1331", "pic18f13k20",
                                        "pic18f13k22", "pic18f13k50", "pic18f14k20", "pic18f14k22", "pic18f14k50", "pic18f2220", "pic18f2221", "pic18f2320",
                                        "pic18f2321", "pic18f2331", "pic18f23k20", "pic18f23k22", "pic18f2410", "pic18f2420", "pic18f2423",  "pic18f2431", "pic18f2450",
                                        "pic18f2455", "pic18f2458", "pic18f2480", "pic18f24j10", "pic18f24j11", "pic18f24j50", "pic18f24k20", "pic18f24k22", "pic18f2510",
                                        "pic18f2515", "pic18f2520", "pic18f2523", "pic18f2525", "pic18f2550", "pic18f2553", "pic18f2580", "pic18f2585", "pic18f2586", "pic18f25j10",
                                        "pic18f25j11", "pic18f25j50", "pic18f25k20", "pic18f25k22", "pic18F25K80", "pic18f2610", "pic18f2620", "pic18f2680", "pic18f2682",
                                        "pic18f2685", "pic18f26j11", "pic18f26j13", "pic18f26j50", "pic18f26j53", "pic18f26k20", "pic18f26k22", "pic18F26K80",
                                        "pic18f27j13", "pic18f27j53", "pic18f4220",  "pic18f4221", "pic18f4320",  "pic18f4321", "pic18f4331", "pic18f43k20", "pic18f43k22",
                                        "pic18f4410", "pic18f4420",  "pic18f4423",  "pic18f4431", "pic18f4450",  "pic18f4455", "pic18f4458", "pic18f4480", "pic18f44j10",
                                        "pic18f44j11", "pic18f44j50", "pic18f44k20", "pic18f44k22", "pic18f4510",  "pic18f4515", "pic18f4520",  "pic18f4523", "pic18f4525",
                                        "pic18f4550", "pic18f4553", "pic18f4580", "pic18f4585", "pic18f4586", "pic18f45j10", "pic18f45j11", "pic18f45j50", "pic18f45k20",
                                        "pic18f45k22", "pic18F45K80", "pic18f4610",  "pic18f4620", "pic18f4680", "pic18f4682", "pic18f4685", "pic18f46j11",  "pic18f46j13",
                                        "pic18f46j50","pic18f46j53", "pic18f46k20", "pic18f46k22", "pic18F46K80", "pic18f47j13", "pic18f47j53", "pic18f6310", "pic18f6313",
                                        "pic18f6390", "pic18f6393", "pic18f63j11", "pic18f63j90", "pic18f6410", "pic18f6413", "pic18f6490", "pic18f6493", "pic18f64j11",
                                        "pic18f64j90", "pic18f6525", "pic18f6527", "pic18f6585", "pic18f65j10", "pic18f65j11",  "pic18f65j15", "pic18f65j50", "pic18f65j90",
                                        "pic18f65k22", "pic18F65K80", "pic18f65k90", "pic18f6621", "pic18f6622", "pic18f6627", "pic18f6628", "pic18f6680", "pic18f66j10",
                                        "pic18f66j11", "pic18f66j15", "pic18f66j16", "pic18f66j50", "pic18f66j55", "pic18f66j60", "pic18f66j65", "pic18f66j90", "pic18f66j93",
                                        "pic18f66k22", "pic18f66k27","pic18F66K80", "pic18f66k90", "pic18f66k95", "pic18f6722", "pic18f6723", "pic18f67j10", "pic18f67j11",
                                        "pic18f67j50",  "pic18f67j60", "pic18f67j90", "pic18f67j93", "pic18f67k22", "pic18f67k90", "pic18f8310", "pic18f8313", "pic18f8390",
                                        "pic18f8393", "pic18f83j11", "pic18f83j90", "pic18f8410", "pic18f8413", "pic18f8490", "pic18f8493", "pic18f84j11", "pic18f84j90",
                                        "pic18f8525", "pic18f8527", "pic18f8585", "pic18f85j10", "pic18f85j11",  "pic18f85j15", "pic18f85j50", "pic18f85j90", "pic18f85k22",
                                        "pic18f85k90", "pic18f8621", "pic18f8622", "pic18f8627", "pic18f8628", "pic18f8680", "pic18f86j10", "pic18f86j11", "pic18f86j15",
                                        "pic18f86j16", "pic18f86j50", "pic18f86j55", "pic18f86j60", "pic18f86j65", "pic18f86j72", "pic18f86j90", "pic18f86j93", "pic18f86k22",
                                        "pic18f86k27", "pic18f86k90", "pic18f86k95", "pic18f8722", "pic18f8723", "pic18f87j10", "pic18f87j11", "pic18f87j50", "pic18f87j60",
                                        "pic18f87j72", "pic18f87j90", "pic18f87j93", "pic18f87k22", "pic18f87k90", "pic18f96j60", "pic18f96j65", "pic18f96j72", "pic18f97j60",
                                        "pic18f97j72", "pic18lf13k22", "pic18lf13k50", "pic18lf14k22", "pic18lf14k50", "pic18lf23k22", "pic18lf24j10", "pic18lf24j11",
                                        "pic18lf24j50", "pic18lf24k22", "pic18lf25j10", "pic18lf25j11", "pic18lf25j50", "pic18lf25k22", "pic18LF25K80", "pic18lf26j11",
                                        "pic18lf26j13", "pic18lf26j50", "pic18lf26j53", "pic18lf26k22", "pic18LF26K80", "pic18lf27j13", "pic18lf27j53", "pic18lf43k22",
                                        "pic18lf44j10", "pic18lf44j11", "pic18lf44j50", "pic18lf44k22", "pic18lf45j10", "pic18lf45j11", "pic18lf45j50", "pic18lf45k22",
                                        "pic18LF45K80", "pic18lf46j11", "pic18lf46j13", "pic18lf46j50", "pic18lf46j53", "pic18lf46k22", "pic18LF46K80", "pic18lf47j13",
                                        "pic18lf47j53", "pic18LF65K80", "pic18LF66K80"};

     /**
      * Has the same 14 names in the same order as ADCON1_AD_NMMR_PCFG_BIT_PIN. Any change to one
      * list has to be repeated by hand in the other.
      */
     String[] AD_NMMR_PCFG_BIT_PIN = { "pic18f65j50", "pic18f66j11", "pic18f66j16", "pic18f66j50", "pic18f66j55",
                                       "pic18f67j11", "pic18f67j50", "pic18f85j50", "pic18f86j11", "pic18f86j16",
                                       "pic18f86j50", "pic18f86j55", "pic18f87j11", "pic18f87j50"};


}
