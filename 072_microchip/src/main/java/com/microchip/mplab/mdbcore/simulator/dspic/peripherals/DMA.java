package com.microchip.mplab.mdbcore.simulator.dspic.peripherals;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DMA extends PeripheralDefault {

  // DMACON bit field keywords
  private final String FIELD_AMODE = "AMODE";
  private final String FIELD_CHEN = "CHEN";
  private final String FIELD_DIR = "DIR";
  private final String[] FIELD_DMAIF = { "DMA0IF", "DMA1IF", "DMA2IF", "DMA3IF", "DMA4IF",
    "DMA5IF", "DMA6IF", "DMA7IF", "DMA8IF", "DMA9IF", "DMA10IF", "DMA11IF", "DMA12IF", "DMA13IF", "DMA14IF" };
  private final String FIELD_FORCE = "FORCE";
  private final String FIELD_HALF = "HALF";
  private final String FIELD_IRQSEL = "IRQSEL";
  private final String FIELD_LSTCH = "LSTCH";
  private final String FIELD_MODE = "MODE";
  private final String FIELD_NULLW = "NULLW";
  private final String[] FIELD_PPST = { "PPST0", "PPST1", "PPST2", "PPST3", "PPST4",
    "PPST5", "PPST6", "PPST7", "PPST8", "PPST9", "PPST10", "PPST11", "PPST12", "PPST13", "PPST14" };
  private final String[] FIELD_RQCOL = { "RQCOL0", "RQCOL1", "RQCOL2", "RQCOL3", "RQCOL4",
    "RQCOL5", "RQCOL6", "RQCOL7", "RQCOL8", "RQCOL9", "RQCOL10", "RQCOL11", "RQCOL12", "RQCOL13", "RQCOL14" };
  private final String FIELD_SIZE = "SIZE";
  private final String[] FIELD_XWCOL = { "XWCOL0", "XWCOL1", "XWCOL2", "XWCOL3", "XWCOL4",
    "XWCOL5", "XWCOL6", "XWCOL7", "XWCOL8", "XWCOL9", "XWCOL10", "XWCOL11", "XWCOL12", "XWCOL13", "XWCOL14" };

  // SFR keywords
  private final String[] KEY_DMACNT = { "DMA0CNT", "DMA1CNT", "DMA2CNT", "DMA3CNT", "DMA4CNT",
    "DMA5CNT", "DMA6CNT", "DMA7CNT", "DMA8CNT", "DMA9CNT", "DMA10CNT", "DMA11CNT", "DMA12CNT", "DMA13CNT", "DMA14CNT" };
  private final String[] KEY_DMACON = { "DMA0CON", "DMA1CON", "DMA2CON", "DMA3CON", "DMA4CON",
    "DMA5CON", "DMA6CON", "DMA7CON", "DMA8CON", "DMA9CON", "DMA10CON", "DMA11CON", "DMA12CON", "DMA13CON", "DMA14CON" };
  private final String KEY_DMACS0 = "DMACS0";
  private final String KEY_DMACS1 = "DMACS1";
  private final String KEY_DMALCA = "DMALCA";
  private final String[] KEY_DMAPAD = { "DMA0PAD", "DMA1PAD", "DMA2PAD", "DMA3PAD", "DMA4PAD",
    "DMA5PAD", "DMA6PAD", "DMA7PAD", "DMA8PAD", "DMA9PAD", "DMA10PAD", "DMA11PAD", "DMA12PAD", "DMA13PAD", "DMA14PAD" };
  private final String KEY_DMAPPS = "DMAPPS";
  private final String[] KEY_DMAREQ = { "DMA0REQ", "DMA1REQ", "DMA2REQ", "DMA3REQ", "DMA4REQ",
    "DMA5REQ", "DMA6REQ", "DMA7REQ", "DMA8REQ", "DMA9REQ", "DMA10REQ", "DMA11REQ", "DMA12REQ", "DMA13REQ", "DMA14REQ" };
  private final String[] KEY_DMASTA = { "DMA0STA", "DMA1STA", "DMA2STA", "DMA3STA", "DMA4STA",
    "DMA5STA", "DMA6STA", "DMA7STA", "DMA8STA", "DMA9STA", "DMA10STA", "DMA11STA", "DMA12STA", "DMA13STA", "DMA14STA" };
  private final String[] KEY_DMASTAH = { "DMA0STAH", "DMA1STAH", "DMA2STAH", "DMA3STAH", "DMA4STAH",
    "DMA5STAH", "DMA6STAH", "DMA7STAH", "DMA8STAH", "DMA9STAH", "DMA10STAH", "DMA11STAH", "DMA12STAH", "DMA13STAH", "DMA14STAH" };
  private final String[] KEY_DMASTAL = { "DMA0STAL", "DMA1STAL", "DMA2STAL", "DMA3STAL", "DMA4STAL",
    "DMA5STAL", "DMA6STAL", "DMA7STAL", "DMA8STAL", "DMA9STAL", "DMA10STAL", "DMA11STAL", "DMA12STAL", "DMA13STAL", "DMA14STAL" };
  private final String[] KEY_DMASTB = { "DMA0STB", "DMA1STB", "DMA2STB", "DMA3STB", "DMA4STB",
    "DMA5STB", "DMA6STB", "DMA7STB", "DMA8STB", "DMA9STB", "DMA10STB", "DMA11STB", "DMA12STB", "DMA13STB", "DMA14STB" };
  private final String[] KEY_DMASTBH = { "DMA0STBH", "DMA1STBH", "DMA2STBH", "DMA3STBH", "DMA4STBH",
    "DMA5STBH", "DMA6STBH", "DMA7STBH", "DMA8STBH", "DMA9STBH", "DMA10STBH", "DMA11STBH", "DMA12STBH", "DMA13STBH", "DMA14STBH" };
  private final String[] KEY_DMASTBL = { "DMA0STBL", "DMA1STBL", "DMA2STBL", "DMA3STBL", "DMA4STBL",
    "DMA5STBL", "DMA6STBL", "DMA7STBL", "DMA8STBL", "DMA9STBL", "DMA10STBL", "DMA11STBL", "DMA12STBL", "DMA13STBL", "DMA14STBL" };
  private final String KEY_DMAPWC = "DMAPWC";
  private final String KEY_DMARQC = "DMARQC";
  private final String KEY_DSADR = "DSADR";
  private final String KEY_DSADRH = "DSADRH";
  private final String KEY_DSADRL = "DSADRL";
  private final String KEY_IFS = "IFS[0-9]";

  // DMACON values
  private final long AMODE_REG_IND_POST = 0;
  private final long AMODE_REG_IND = 1;
  private final long AMODE_PERIPH_IND = 2;

  private final long CHEN_DISABLED = 0;
  private final long CHEN_ENABLED = 1;

  private final long DIR_PER_TO_DMA = 0;
  private final long DIR_DMA_TO_PER = 1;
  private final long DIR_EITHER = 2;    //used internally to this DMA object
  private final long DIR_NEITHER = 3;   //used internally to this DMA object

  private final long FORCE_DISABLED = 0;
  private final long FORCE_ENABLED = 1;

  private final long HALF_WHOLE = 0;
  private final long HALF_HALF = 1;

  private final long MODE_CONT = 0;
  private final long MODE_ONE_SHOT = 1;
  private final long MODE_CONT_PP = 2;
  private final long MODE_ONE_SHOT_PP = 3;

  private final long NULLW_OFF = 0;
  private final long NULLW_ON = 1;

  private final int PING_PONG_A = 0;
  private final int PING_PONG_B = 1;

  private final long SIZE_WORD = 0;
  private final long SIZE_BYTE = 1;

  private final int MAX_CHANNELS = 15; // internally counted from 0  to 14

  // IRQ values that may appear in the DMA IRQSEL field
  private final long IRQ_0_INTO = 0;
  private final long IRQ_1_IC1 = 1;
  private final long IRQ_2_OC1 = 2;
  private final long IRQ_5_IC2 = 5;
  private final long IRQ_6_OC2 = 6;
  private final long IRQ_7_TMR2 = 7;
  private final long IRQ_8_TMR3 = 8;
  private final long IRQ_11_UART1_RX = 11;
  private final long IRQ_12_UART1_TX = 12;
  private final long IRQ_13_ADC1 = 13;
  private final long IRQ_21_ADC2 = 21;
  private final long IRQ_25_OC3 = 25;
  private final long IRQ_26_OC4 = 26;
  private final long IRQ_27_TMR4 = 27;
  private final long IRQ_28_TMR5 = 28;
  private final long IRQ_30_UART2_RX = 30;
  private final long IRQ_31_UART2_TX = 31;
  private final long IRQ_37_IC3 = 37;
  private final long IRQ_38_IC4 = 38;
  private final long IRQ_60_DCI = 60;
  private final long IRQ_82_UART3_RX = 82;
  private final long IRQ_83_UART3_TX = 83;
  private final long IRQ_88_UART4_RX = 88;
  private final long IRQ_89_UART4_TX = 89;

  // Descriptor class for each IRQ in the system.  IRQs without a peripheral data register
  // have dir (direction) set to DIR_NEITHER or DIR_EITHER.
  private class IRQDesc {
    private long irq = Long.MAX_VALUE;
    private String periph = null;
    private String sfr = null;                  // empty when no data register is associated
    private long dir = Long.MAX_VALUE;
    public IRQDesc(long irq, String periph, String sfr, long dir) {
      this.irq = irq; this.periph = periph; this.sfr = sfr; this.dir = dir;
    }
    public long getIRQ() { return irq; }
    public String getPeriph() { return periph; }
    public String getSFR() { return sfr; }
    public long getDir() { return dir; }
  }

  private final IRQDesc[] IRQ_DESCS = {
    new IRQDesc(IRQ_0_INTO, "INT", "", DIR_NEITHER),
    new IRQDesc(IRQ_1_IC1, "IC1", "IC1BUF", DIR_PER_TO_DMA),
    new IRQDesc(IRQ_2_OC1, "OC1", "OC1R", DIR_DMA_TO_PER),
    new IRQDesc(IRQ_2_OC1, "OC1", "OC1RS", DIR_DMA_TO_PER),             // yes, there can be duplicate IRQs
    new IRQDesc(IRQ_5_IC2, "IC2", "IC2BUF", DIR_PER_TO_DMA),
    new IRQDesc(IRQ_6_OC2, "OC2", "OC2R", DIR_DMA_TO_PER),
    new IRQDesc(IRQ_6_OC2, "OC2", "OC2RS", DIR_DMA_TO_PER),             // yes, there can be duplicate IRQs
    new IRQDesc(IRQ_7_TMR2, "TMR2", "", DIR_NEITHER),
    new IRQDesc(IRQ_8_TMR3, "TMR3", "", DIR_NEITHER),
    new IRQDesc(IRQ_11_UART1_RX, "UART1", "U1RXREG", DIR_PER_TO_DMA),
    new IRQDesc(IRQ_12_UART1_TX, "UART1", "U1TXREG", DIR_DMA_TO_PER),
    new IRQDesc(IRQ_13_ADC1, "ADC", "ADC1BUF0", DIR_PER_TO_DMA),
    new IRQDesc(IRQ_21_ADC2, "ADC2", "ADC2BUF0", DIR_PER_TO_DMA),
    new IRQDesc(IRQ_25_OC3, "OC3", "OC3R", DIR_DMA_TO_PER),
    new IRQDesc(IRQ_25_OC3, "OC3", "OC3RS", DIR_DMA_TO_PER),           // yes, there can be duplicate IRQs
    new IRQDesc(IRQ_26_OC4, "OC4", "OC4R", DIR_DMA_TO_PER),
    new IRQDesc(IRQ_26_OC4, "OC4", "OC4RS", DIR_DMA_TO_PER),           // yes, there can be duplicate IRQs
    new IRQDesc(IRQ_27_TMR4, "TMR4", "", DIR_NEITHER),
    new IRQDesc(IRQ_28_TMR5, "TMR5", "", DIR_NEITHER),
    new IRQDesc(IRQ_30_UART2_RX, "UART2", "U2RXREG", DIR_PER_TO_DMA),
    new IRQDesc(IRQ_31_UART2_TX, "UART2", "U2TXREG", DIR_DMA_TO_PER),
    new IRQDesc(IRQ_37_IC3, "IC3", "IC3BUF", DIR_PER_TO_DMA),
    new IRQDesc(IRQ_38_IC4, "IC4", "IC4BUF", DIR_PER_TO_DMA),
    new IRQDesc(IRQ_60_DCI, "DCI", "", DIR_EITHER),
    new IRQDesc(IRQ_82_UART3_RX, "UART3", "U3RXREG", DIR_PER_TO_DMA),
    new IRQDesc(IRQ_83_UART3_TX, "UART3", "U3TXREG", DIR_DMA_TO_PER),
    new IRQDesc(IRQ_88_UART4_RX, "UART4", "U4RXREG", DIR_PER_TO_DMA),
    new IRQDesc(IRQ_89_UART4_TX, "UART4", "U4TXREG", DIR_DMA_TO_PER),
  };

  private long[] curCNT = new long[MAX_CHANNELS];               // current count value
  private boolean dmaActive = false;                            // current state of DMA activity
  private long[] dmaAMODE = new long[MAX_CHANNELS];
  private long[] dmaCHEN = new long[MAX_CHANNELS];
  private long[] dmaCNT = new long[MAX_CHANNELS];
  private long[] dmaFORCE = new long[MAX_CHANNELS];
  private long[] dmaDIR = new long[MAX_CHANNELS];
  private long[] dmaHALF = new long[MAX_CHANNELS];
  private long[] dmaIRQSEL = new long[MAX_CHANNELS];
  private long[] dmaMODE = new long[MAX_CHANNELS];
  private long[] dmaNULLW = new long[MAX_CHANNELS];
  private long[] dmaPAD = new long[MAX_CHANNELS];
  private boolean[] dmaPending = new boolean[MAX_CHANNELS];     // true if initializing event has occurred; internal use
  private long[] dmaPendOffset = new long[MAX_CHANNELS];        // set by peripheral that has signalled they are done etc.
  private int[] dmaPingPong = new int[MAX_CHANNELS];            // internally PING_PONG_A=0 and PING_PONG_B=1
  private long[] dmaSIZE = new long[MAX_CHANNELS];
  private long[] dmaSTA = new long[MAX_CHANNELS];               // read from DMAxSTA and DMAxSTAH:DMAxSTAL
  private long[] dmaSTB = new long[MAX_CHANNELS];               // read from DMAxSTB and DMAxSTBH:DMAxSTBL
  private long dpsEnd = Long.MAX_VALUE;
  private long dpsStart = Long.MAX_VALUE;
  private Memory fileMem = null;
  private long lastDMAEvent = 0;
  private MessageHandler messageHandler = null;
  private ObserverDMACON[] observerDMACON = new ObserverDMACON[MAX_CHANNELS];
  private ObserverDMACNT[] observerDMACNT = new ObserverDMACNT[MAX_CHANNELS];
  private ObserverDMAPAD[] observerDMAPAD = new ObserverDMAPAD[MAX_CHANNELS];
  private ObserverDMAREQ[] observerDMAREQ = new ObserverDMAREQ[MAX_CHANNELS];
  private ObserverDMASTA[] observerDMASTA = new ObserverDMASTA[MAX_CHANNELS];
  private ObserverDMASTAH[] observerDMASTAH = new ObserverDMASTAH[MAX_CHANNELS];
  private ObserverDMASTAL[] observerDMASTAL = new ObserverDMASTAL[MAX_CHANNELS];
  private ObserverDMASTB[] observerDMASTB = new ObserverDMASTB[MAX_CHANNELS];
  private ObserverDMASTBH[] observerDMASTBH = new ObserverDMASTBH[MAX_CHANNELS];
  private ObserverDMASTBL[] observerDMASTBL = new ObserverDMASTBL[MAX_CHANNELS];
  private HashMap<Long, ObserverPeripheral> observerPeripheral = new HashMap<Long, ObserverPeripheral>();
  private PeripheralSet periphSet = null;
  private Processor processor = null;
  private SFR[] sfrDMACNT = new SFR[MAX_CHANNELS];
  private SFR[] sfrDMACON = new SFR[MAX_CHANNELS];
  private SFR sfrDMACS0 = null;
  private SFR sfrDMACS1 = null;
  private SFR[] sfrDMAIF = new SFR[MAX_CHANNELS];
  private SFR sfrDMALCA = null;
  private SFR[] sfrDMAPAD = new SFR[MAX_CHANNELS];
  private SFR sfrDMAPPS = null;
  private SFR sfrDMAPWC = null;
  private SFR sfrDMARQC = null;
  private SFR[] sfrDMAREQ = new SFR[MAX_CHANNELS];
  private SFR[] sfrDMASTA = new SFR[MAX_CHANNELS];
  private SFR[] sfrDMASTAH = new SFR[MAX_CHANNELS];
  private SFR[] sfrDMASTAL = new SFR[MAX_CHANNELS];
  private SFR[] sfrDMASTB = new SFR[MAX_CHANNELS];
  private SFR[] sfrDMASTBH = new SFR[MAX_CHANNELS];
  private SFR[] sfrDMASTBL = new SFR[MAX_CHANNELS];
  private SFR sfrDSADR = null;
  private SFR sfrDSADRH = null;
  private SFR sfrDSADRL = null;
  private SFRSet sfrSet = null;
  private boolean updating = false;

  public DMA(String name) {
    super(name);
  }

  @Override
  public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
    super.init(ds, pd);

    List<SimulatorDataStore.SFRDesc> tempSFRs = new ArrayList<SimulatorDataStore.SFRDesc>();

    processor = dataStore.getProcessor();
    sfrSet = processor.getSFRSet();
    periphSet = processor.getPeripheralSet();
    fileMem = dataStore.getFileMemory();
    messageHandler = dataStore.getMessageHandler();
    // The DMA address space is the dedicated DPR range when the device has one, otherwise the
    // whole file memory; every DMA address is relative to dpsStart.
    if (dataStore.hasDPR()) {                       // use the dedicated DMA RAM range if the device has one
      dpsEnd = dataStore.getDPREnd();
      dpsStart = dataStore.getDPRStart();
    } else {
      dpsEnd = dataStore.getFileEndAddr();
      dpsStart = dataStore.getFileStartAddr();
    }

    sfrDMACS0 = sfrSet.getSFR(KEY_DMACS0);
    sfrDMACS1 = sfrSet.getSFR(KEY_DMACS1);
    sfrDMALCA = sfrSet.getSFR(KEY_DMALCA);
    sfrDMAPPS = sfrSet.getSFR(KEY_DMAPPS);
    sfrDMAPWC = sfrSet.getSFR(KEY_DMAPWC);
    sfrDMARQC = sfrSet.getSFR(KEY_DMARQC);
    sfrDSADR = sfrSet.getSFR(KEY_DSADR);
    sfrDSADRH = sfrSet.getSFR(KEY_DSADRH);
    sfrDSADRL = sfrSet.getSFR(KEY_DSADRL);
    for (int c = 0; c < MAX_CHANNELS; c++) {
      sfrDMACNT[c] = sfrSet.getSFR(KEY_DMACNT[c]);
      sfrDMACON[c] = sfrSet.getSFR(KEY_DMACON[c]);
      sfrDMAPAD[c] = sfrSet.getSFR(KEY_DMAPAD[c]);
      sfrDMAREQ[c] = sfrSet.getSFR(KEY_DMAREQ[c]);
      sfrDMASTA[c] = sfrSet.getSFR(KEY_DMASTA[c]);
      sfrDMASTAH[c] = sfrSet.getSFR(KEY_DMASTAH[c]);
      sfrDMASTAL[c] = sfrSet.getSFR(KEY_DMASTAL[c]);
      sfrDMASTB[c] = sfrSet.getSFR(KEY_DMASTB[c]);
      sfrDMASTBH[c] = sfrSet.getSFR(KEY_DMASTBH[c]);
      sfrDMASTBL[c] = sfrSet.getSFR(KEY_DMASTBL[c]);
      // The DMAxIF bit may sit in any IFSx register. It is used only when exactly one register
      // matches, otherwise the channel raises no interrupt flag.
      tempSFRs = dataStore.getSFRsMatchingPattern(KEY_IFS, FIELD_DMAIF[c]);
      if (tempSFRs != null) {
        if (tempSFRs.size() == 1) {
          sfrDMAIF[c] = sfrSet.getSFR(tempSFRs.get(0).getName());
        }
      }
    }

    // Checked before any observer is registered, so a failed init leaves no observers attached.
    sanityCheck();

    // create and register observers
    for (int c = 0; c < MAX_CHANNELS; c++) {
      if (sfrDMACNT[c] != null) {
        observerDMACNT[c] = new ObserverDMACNT(c);
        sfrDMACNT[c].addObserver(observerDMACNT[c]);
      }
      if (sfrDMACON[c] != null) {
        observerDMACON[c] = new ObserverDMACON(c);
        sfrDMACON[c].addObserver(observerDMACON[c]);
      }
      if (sfrDMAPAD[c] != null) {
        observerDMAPAD[c] = new ObserverDMAPAD(c);
        sfrDMAPAD[c].addObserver(observerDMAPAD[c]);
      }
      if (sfrDMAREQ[c] != null) {
        observerDMAREQ[c] = new ObserverDMAREQ(c);
        sfrDMAREQ[c].addObserver(observerDMAREQ[c]);
      }
      if (sfrDMASTA[c] != null) {
        observerDMASTA[c] = new ObserverDMASTA(c);
        sfrDMASTA[c].addObserver(observerDMASTA[c]);
      }
      if (sfrDMASTAH[c] != null) {
        observerDMASTAH[c] = new ObserverDMASTAH(c);
        sfrDMASTAH[c].addObserver(observerDMASTAH[c]);
      }
      if (sfrDMASTAL[c] != null) {
        observerDMASTAL[c] = new ObserverDMASTAL(c);
        sfrDMASTAL[c].addObserver(observerDMASTAL[c]);
      }
      if (sfrDMASTB[c] != null) {
        observerDMASTB[c] = new ObserverDMASTB(c);
        sfrDMASTB[c].addObserver(observerDMASTB[c]);
      }
      if (sfrDMASTBH[c] != null) {
        observerDMASTBH[c] = new ObserverDMASTBH(c);
        sfrDMASTBH[c].addObserver(observerDMASTBH[c]);
      }
      if (sfrDMASTBL[c] != null) {
        observerDMASTBL[c] = new ObserverDMASTBL(c);
        sfrDMASTBL[c].addObserver(observerDMASTBL[c]);
      }
    }

    // One observer per IRQ number; for shared IRQs the first descriptor builds it and records the
    // second SFR itself.
    for (IRQDesc irqDesc : IRQ_DESCS) {
      if (!observerPeripheral.containsKey(irqDesc.getIRQ())) {
        observerPeripheral.put(irqDesc.getIRQ(), new ObserverPeripheral(irqDesc));
      }
    }

  }

  @Override
  public void deInit() {
    for (int c = 0; c < MAX_CHANNELS; c++) {
      if (observerDMACNT[c] != null) {
        sfrDMACNT[c].removeObserver(observerDMACNT[c]);
        observerDMACNT[c] = null;
      }
      if (observerDMACON[c] != null) {
        sfrDMACON[c].removeObserver(observerDMACON[c]);
        observerDMACON[c] = null;
      }
      if (observerDMAPAD[c] != null) {
        sfrDMAPAD[c].removeObserver(observerDMAPAD[c]);
        observerDMAPAD[c] = null;
      }
      if (observerDMAREQ[c] != null) {
        sfrDMAREQ[c].removeObserver(observerDMAREQ[c]);
        observerDMAREQ[c] = null;
      }
      if (observerDMASTA[c] != null) {
        sfrDMASTA[c].removeObserver(observerDMASTA[c]);
        observerDMASTA[c] = null;
      }
      if (observerDMASTAH[c] != null) {
        sfrDMASTAH[c].removeObserver(observerDMASTAH[c]);
        observerDMASTAH[c] = null;
      }
      if (observerDMASTAL[c] != null) {
        sfrDMASTAL[c].removeObserver(observerDMASTAL[c]);
        observerDMASTAL[c] = null;
      }
      if (observerDMASTB[c] != null) {
        sfrDMASTB[c].removeObserver(observerDMASTB[c]);
        observerDMASTB[c] = null;
      }
      if (observerDMASTBH[c] != null) {
        sfrDMASTBH[c].removeObserver(observerDMASTBH[c]);
        observerDMASTBH[c] = null;
      }
      if (observerDMASTBL[c] != null) {
        sfrDMASTBL[c].removeObserver(observerDMASTBL[c]);
        observerDMASTBL[c] = null;
      }
    }
    for (Map.Entry<Long, ObserverPeripheral> entry : observerPeripheral.entrySet()) {
      entry.getValue().stopMonitoring();
    }
  }

  @Override
  public void reset() {
  }

  // check for all required registers, wherein any one of the upper or lower 16-bits can stand for the pair
  private void sanityCheck() {
    // Each pair is given by either the combined register or its split registers, so an error is
    // raised only when both forms are missing.
    if ((sfrDMACS0 == null) && (sfrDMAPWC == null)) {
      throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
        "missing register DMACS0");
    }
    if ((sfrDMACS0 == null) && (sfrDMARQC == null)) {
      throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
        "missing register DMACS0");
    }
    if ((sfrDMACS1 == null) && (sfrDMAPPS == null)) {
      throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
        "missing register DMACS1");
    }
    if ((sfrDMACS1 == null) && (sfrDMALCA == null)) {
      throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
        "missing register DMACS1");
    }
    if ((sfrDSADR == null) && (sfrDSADRH == null)) {
      throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
        "missing register DSADR");
    }

    // any invalid SFR settings connected to a valid DMACON assigned to a channel should raise an exception
    for (int c = 0; c < MAX_CHANNELS; c++) {
      // Channels without DMACONx are absent from the device and are not checked.
      if (sfrDMACON[c] != null) {
        if (sfrDMAPAD[c] == null) {
          throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
            "missing register " + KEY_DMAPAD[c]);
        }
        if (sfrDMAREQ[c] == null) {
          throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
            "missing register " + KEY_DMAREQ[c]);
        }
        if ((sfrDMASTA[c] == null) && (sfrDMASTAH[c] == null)) {
          throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
            "missing register " + KEY_DMASTA[c]);
        }
        // A split start address needs both halves, because the observers and the increment read
        // both.
        if ((sfrDMASTAH[c] != null) && (sfrDMASTAL[c] == null)) {
          throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
            "missing register " + KEY_DMASTAL[c]);
        }
        if ((sfrDMASTAL[c] != null) && (sfrDMASTAH[c] == null)) {
          throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
            "missing register " + KEY_DMASTAH[c]);
        }
        if ((sfrDMASTB[c] == null) && (sfrDMASTBH[c] == null)) {
          throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
            "missing register " + KEY_DMASTB[c]);
        }
        if ((sfrDMASTBH[c] != null) && (sfrDMASTBL[c] == null)) {
          throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
            "missing register " + KEY_DMASTBL[c]);
        }
        if ((sfrDMASTBL[c] != null) && (sfrDMASTBH[c] == null)) {
          throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
            "missing register " + KEY_DMASTBH[c]);
        }
      }
    }

  }

  @Override
  public void update() {
    // checking for any pending DMA data transfer and service that before any others
    for (int c = 0; c < MAX_CHANNELS; c++) {
      // Channels are serviced lowest first, one transfer per update, so a lower channel always
      // goes before a higher one.
      if (dmaPending[c]) {
        serviceDMA(c);
        break;                                          // one service per update() for now
      }
    }

    // if none pending, then remove this DMA object from its parents active peripheral list
    boolean anyDMAPending = false;
    for (int c = 0; c < MAX_CHANNELS; c++) {
      if (dmaPending[c]) {
        anyDMAPending = true;
        break;
      }
    }
    // The DMA leaves the active list only when no channel at all is pending after servicing.
    if(!anyDMAPending) {
      periphSet.removeFromActivePeripheralList(this);
      dmaActive = false;
    }
  }

  //***************************************************************
  //                Utility Methods
  //***************************************************************

  // DMA RAM address of the active buffer (A or B) for the current transfer, according to AMODE
  private long getAddressStx(int c) {
    long addressStx = Long.MAX_VALUE;
    // Offset in DMA RAM of the current element: transfers done so far times element size. Example:
    // dmaCNT 9, curCNT 6, word size gives (9-6)*2 = 6 bytes past the start.
    long countOffset = (((dmaCNT[c] - curCNT[c]) * (dmaSIZE[c] == 0 ? 2 : 1)));
    switch ((int)dmaAMODE[c]) {
      case (int)AMODE_REG_IND_POST:
        if (dmaPingPong[c] == PING_PONG_A) {
          addressStx = dpsStart + dmaSTA[c] + countOffset;
        } else {
          addressStx = dpsStart + dmaSTB[c] + countOffset;
        }
        break;
      case (int)AMODE_REG_IND:
        if (dmaPingPong[c] == PING_PONG_A) {
          addressStx = dpsStart + dmaSTA[c];
        } else {
          addressStx = dpsStart + dmaSTB[c];
        }
        break;
      case (int)AMODE_PERIPH_IND:
        if (dmaPingPong[c] == PING_PONG_A) {
          // Peripheral indirect mode ORs the peripheral-supplied offset into the start address
          // instead of adding a count offset, so any bits already set in the start register merge
          // with the offset.
          addressStx = dpsStart + (dmaSTA[c] | dmaPendOffset[c]); // dmaSTA[c] should be 0x0 in this case
        } else {
          addressStx = dpsStart + (dmaSTB[c] | dmaPendOffset[c]); // dmaSTB[c] should be 0x0 in this case
        }
        break;
    }
    return addressStx;
  }

  private long getAddressSource(int c) {
    long addressSource = Long.MAX_VALUE;
    if (dmaDIR[c] == DIR_PER_TO_DMA) {
      addressSource = dmaPAD[c];
    } else {
      addressSource = getAddressStx(c);
    }
    return addressSource;
  }

  private long getAddressDest(int c) {
    long addressDest = Long.MAX_VALUE;
    if (dmaDIR[c] == DIR_PER_TO_DMA) {
      addressDest = getAddressStx(c);
    } else {
      addressDest = dmaPAD[c];
    }
    return addressDest;
  }

  private void serviceDMA(int c) {
    long addressDest = getAddressDest(c);
    long addressSource = getAddressSource(c);
    boolean destAddrIsOddByte = isOddByte(c, addressDest);
    boolean sourceAddrIsOddByte = isOddByte(c, addressSource);
    SFR sfrDest = getSFR(addressDest, destAddrIsOddByte);
    SFR sfrSource = getSFR(addressSource, sourceAddrIsOddByte);
    long valueSource = getValue(c, sfrSource, addressSource, sourceAddrIsOddByte);
    performTransfer(c, sfrDest, addressDest, valueSource, destAddrIsOddByte);
    setLSTCH(c);
    setDSADR(c, addressSource, addressDest);
    performNullDataWrite(c, sfrSource);
    curCNT[c] -= 1;
    // The count runs from dmaCNT down past zero, so one block is dmaCNT+1 transfers. Example:
    // dmaCNT 3 services counts 3, 2, 1, 0 and wraps on the fourth transfer.
    if (curCNT[c] < 0) {                            // equivalent to DMA reaching zero count
      curCNT[c] = dmaCNT[c];                        //reset current count
      // The end-of-block steps run in this order: restore the start registers, switch buffer,
      // raise the whole-buffer flag, then test for one-shot completion, which reads the already
      // switched ping-pong state.
      handleEndOfBlockDMASTx(c);                    // in register indirect with post increment, restore the start addresses
      togglePingPong(c);
      handleWholeBufferInterrupt(c);
      checkDMADone(c);                              // stop if needs be
    }
    // Runs on every transfer, including the one that ends a block, after the count may have been
    // reset.
    handleHalfBufferInterrupt(c);
    // Runs after the end-of-block restore; at a block end curCNT equals dmaCNT again, so no
    // increment follows the restore.
    incrementDMASTx(c);                             // should only occur in REG INDIRECT POST INC
    // FORCE is cleared after every serviced transfer so the next software request needs a fresh
    // zero-to-one write on FORCE.
    sfrDMAREQ[c].privilegedSetFieldValue(FIELD_FORCE, FORCE_DISABLED);
    // Clearing the pending flag must stay the last step; writing FORCE above can re-enter the
    // DMAREQ observer, and a pending flag still set there reports a collision instead of queuing a
    // new request.
    dmaPending[c] = false;                          // important this occurs last because if entered from write to FORCE, setting false as the first step prevents recursive entry
  }

  // In register indirect mode with post increment, the active DMAxSTx register is advanced
  // by 2 (word transfer mode) or by 1 (byte transfer mode) after each transfer.
  private void incrementDMASTx(int c) {
    // Raising the updating flag makes the channel observers ignore these writes, so the cached
    // dmaSTA and dmaSTB keep the block start addresses.
    updating = true;
    // No increment when the count was just reset to dmaCNT, so the restored start address is kept
    // for the first transfer of the next block.
    if ((curCNT[c] != dmaCNT[c]) && (dmaAMODE[c] == AMODE_REG_IND_POST)) {
      if (dmaPingPong[c] == PING_PONG_A) {
        if (sfrDMASTA[c] != null) {
          sfrDMASTA[c].write(sfrDMASTA[c].read() + (dmaSIZE[c] == SIZE_WORD ? 2 : 1));
        } else if (sfrDMASTAH[c] != null) {
          // The split pair is joined as high<<16 | low, stepped, then split again. Example:
          // 0x0001:0xFFFE plus 2 gives 0x0002:0x0000.
          long tempVal = (sfrDMASTAH[c].read() << 16 | sfrDMASTAL[c].read()) + (dmaSIZE[c] == SIZE_WORD ? 2 : 1);
          sfrDMASTAH[c].write(tempVal >> 16); sfrDMASTAL[c].write(tempVal & 0xffff);
        }
      } else {
        if (sfrDMASTB[c] != null) {
          sfrDMASTB[c].write(sfrDMASTB[c].read() + (dmaSIZE[c] == SIZE_WORD ? 2 : 1));
        } else if (sfrDMASTBH[c] != null) {
          long tempVal = (sfrDMASTBH[c].read() << 16 | sfrDMASTBL[c].read()) + (dmaSIZE[c] == SIZE_WORD ? 2 : 1);
          sfrDMASTBH[c].write(tempVal >> 16); sfrDMASTBL[c].write(tempVal & 0xffff);
        }
      }
    }
    updating = false;
  }

  // Half Buffer Interrupt: DMACON<HALF>
  private void handleHalfBufferInterrupt(int c) {
    if ((sfrDMAIF[c] != null) && (dmaHALF[c] == HALF_HALF)) {
      // Half-buffer point: the flag is raised when the count after the decrement reaches dmaCNT -
      // (dmaCNT+1)/2. Example: dmaCNT 9 (ten transfers) fires at curCNT 4, after five transfers.
      if (curCNT[c] == (dmaCNT[c] - (((dmaCNT[c] + 1) / 2)))) {
        sfrDMAIF[c].setFieldValue(FIELD_DMAIF[c], 1);
      }
    }
  }

  // one-shot modes disable the channel once the block (or the ping-pong pair) is done
  private void checkDMADone(int c) {
    // Ping-pong one-shot stops only once the toggle has brought the channel back to buffer A, that
    // is after both buffers are filled.
    if ((dmaMODE[c] == MODE_ONE_SHOT) || ((dmaMODE[c] == MODE_ONE_SHOT_PP) && (dmaPingPong[c] == PING_PONG_A))) {
      // The observer is looked up by IRQSEL; an IRQSEL with no descriptor has no observer in the
      // map here.
      deactivateChannel(c);
      sfrDMACON[c].setFieldValue(FIELD_CHEN, CHEN_DISABLED);
    }
  }

  // Whole Buffer Interrupt: DMACON<HALF>
  private void handleWholeBufferInterrupt(int c) {
    if ((sfrDMAIF[c] != null) && (dmaHALF[c] == HALF_WHOLE)) {
      sfrDMAIF[c].setFieldValue(FIELD_DMAIF[c], 1);
    }
  }

  // at the end of a block in the ping-pong modes, switch to the other buffer and report it in PPSTx
  private void togglePingPong(int c) {
    if ((dmaMODE[c] == MODE_CONT_PP) || (dmaMODE[c] == MODE_ONE_SHOT_PP)) {
      // The new buffer number is also the PPSTx value written below: 0 for A, 1 for B.
      dmaPingPong[c] = (dmaPingPong[c] == PING_PONG_A ? PING_PONG_B : PING_PONG_A);
      if (sfrDMAPPS != null) {
        // DMAPPS is preferred; on devices that have only DMACS1, the same PPSTx field is written
        // there.
        sfrDMAPPS.privilegedSetFieldValue(FIELD_PPST[c], dmaPingPong[c]);
      } else if (sfrDMACS1 != null) {
        sfrDMACS1.privilegedSetFieldValue(FIELD_PPST[c], dmaPingPong[c]);
      }
    }
  }

  // If the DMA channel is configured in register indirect mode with post increment,
  // the starting addresses (DMAxSTA and DMAxSTB) are restored at the end of a block.
  private void handleEndOfBlockDMASTx(int c) {
    if (dmaAMODE[c] == AMODE_REG_IND_POST) {
      // The cached start addresses are written back with updating set, so the observers do not
      // read them back into the cache.
      updating = true;
      if (sfrDMASTA[c] != null) {
        sfrDMASTA[c].write(dmaSTA[c]);
      }
      if (sfrDMASTAH[c] != null) {
        sfrDMASTAH[c].write(dmaSTA[c] >> 16);
      }
      if (sfrDMASTAL[c] != null) {
        sfrDMASTAL[c].write(dmaSTA[c] & 0xffff);
      }
      if (sfrDMASTB[c] != null) {
        sfrDMASTB[c].write(dmaSTB[c]);
      }
      if (sfrDMASTBH[c] != null) {
        sfrDMASTBH[c].write(dmaSTB[c] >> 16);
      }
      if (sfrDMASTBL[c] != null) {
        sfrDMASTBL[c].write(dmaSTB[c] & 0xffff);
      }
      updating = false;
    }
  }

  // NULLW Bit set to ‘1’:
  // For Read followed by Write operations (DIR = 0), a null data write to peripheral occurs.
  // This is useful for clearing flags such as RBF in the SPIxSTAT register.
  private void performNullDataWrite(int c, SFR sfr) {
    // The null write goes to the source SFR, which is the peripheral when DIR is peripheral to
    // DMA; memory sources have no SFR and get no null write.
    if ((dmaNULLW[c] == NULLW_ON) && (dmaDIR[c] == DIR_PER_TO_DMA)) {
      if (sfr != null) {
        sfr.privilegedWrite(0);
      }
    }
  }

  private void performTransfer(int c, SFR sfr, long address, long value, boolean isOddByte) {
    if (dmaSIZE[c] == SIZE_WORD) {
      if (sfr != null) {
        sfr.write(value);
      } else {
        // Without an SFR at the destination, the word goes straight to file memory at the computed
        // address.
        fileMem.WriteWord(address, value);
      }
    } else { // SIZE_BYTE
      if (sfr != null) {
        if (isOddByte) {
          // Byte writes to an SFR merge with the other half of the word. An odd address replaces
          // bits 15..8, an even address replaces bits 7..0.
          sfr.write((value << 8) | (sfr.read() & 0x00ff));
        } else {
          sfr.write((sfr.read() & 0xff00) | value);
        }
      } else {
        byte[] tempb = new byte[1];
        tempb[0] = (byte)(value & 0xff);
        fileMem.Write(address, 1, tempb);
      }
    }
  }

  private long getValue(int c, SFR sfr, long address, boolean isOddByte) {
    long value = Long.MAX_VALUE;
    if (sfr != null) {
      // readWithNotify lets the source peripheral see the read, unlike a plain read.
      value = sfr.readWithNotify();
    } else {
      long tempAddress = address;
      if (isOddByte) {
        // For an odd byte the whole word is read from the even address below it and the high byte
        // taken.
        tempAddress -= 1;
      }
      value = fileMem.ReadWord(tempAddress);
    }
    if (isOddByte) {
      value = (value >> 8) & 0xff;
    } else if (dmaSIZE[c] == SIZE_BYTE) {
      value &= 0xff;
    }
    return value;
  }

  private SFR getSFR(long address, boolean isOddByte) {
    // For an odd byte address the SFR lookup uses the even word address, because SFRs are found by
    // their word address.
    SFR sfr = sfrSet.getSFR(address);
    if (isOddByte) {
      sfr = sfrSet.getSFR(address - 1);
    }
    return sfr;
  }

  // return true only if in byte mode and the address is odd; return false if not byte mode
  private boolean isOddByte(int c, long address) {
    // Word transfers never count as odd, even at an odd address.
    return ((dmaSIZE[c] == SIZE_BYTE) && (address % 2 == 1));
  }

  // The current DMA channel for data transfer is copied into LSTCH once data transfer is over.
  private void setLSTCH(int c) {
    if (sfrDMALCA != null) {
      sfrDMALCA.privilegedSetFieldValue(FIELD_LSTCH, c);
    } else if (sfrDMACS1 != null) {
      sfrDMACS1.privilegedSetFieldValue(FIELD_LSTCH, c);
    }
  }

  // DSADRH:DSADRL <= must contain the most recent DMA SRAM address used by the DMA controller.
  private void setDSADR(int c, long addressSource, long addressDest) {
    if (dmaDIR[c] == DIR_PER_TO_DMA) {
      // In peripheral indirect mode DSADR is left as it was.
      if (dmaAMODE[c] != AMODE_PERIPH_IND) {
        // DSADR holds the address relative to the start of DMA RAM, not the absolute address.
        writeDSADR(addressDest - dpsStart);
      }
    } else {
      if (dmaAMODE[c] != AMODE_PERIPH_IND) {
        writeDSADR(addressSource - dpsStart);
      }
    }
  }

  //***************************************************************
  //   A convenience method for writing the most recent
  //   DMA SRAM address used by the DMA controller upon
  //   completion of the trx to DSADR or DSADRH:DSADRL.
  //***************************************************************
  private void writeDSADR(long val) {
    if(sfrDSADR != null) {
      sfrDSADR.privilegedWrite(val);
    } else if ((sfrDSADRH != null) && (sfrDSADRL != null)) {
      // The low half is written before the high half. Example: 0x12345 gives DSADRL 0x2345 and
      // DSADRH 0x1.
      sfrDSADRL.privilegedWrite(val & 0xffff);
      sfrDSADRH.privilegedWrite(val >> 16);
    }
  }

  //***************************************************************
  //   A convenience method for switching the boolean flag
  //   to indicate if an event has occurred and the channel
  //   needs servicing or not...
  //***************************************************************
  // called by ObserverPeripheral when the selected peripheral signals an event,
  // and by ObserverDMAREQ on a software write to FORCE (offset zero)
  private void setDMAEventOccurred(int c, long offset) {
    // The simulation cycle lets a second request on the same channel within one cycle go
    // unreported, while a request in a later cycle while still pending raises a PERIPH_EVENT on
    // this DMA.
    long newDMAEvent = processor.getSimulationCycle();
    if (dmaPending[c]) {
      if (newDMAEvent != lastDMAEvent) {
        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, new Long(c));
      }
    } else {
      // The offset is kept only from the first request; requests arriving while pending do not
      // change it.
      dmaPending[c] = true;
      dmaPendOffset[c] = offset;
      // The DMA object is put on the active list once; update() takes it off when no channel is
      // pending.
      if(!dmaActive) {
        periphSet.addToActivePeripheralList(this);
        dmaActive = true;
      }
    }
    // Recorded on every call, so after a recursive entry in the same cycle no further notification
    // follows.
    lastDMAEvent = newDMAEvent; // if recursive entry, second pass needs to prevent third pass
  }

  private void activateChannel(int c) {
    long irq = dmaIRQSEL[c];
    // ObserverPeripheral class raises flags setting dmaPending[c] for channel via:
    //   setDMAEventOccurred(c, offset);
    ObserverPeripheral observer = observerPeripheral.get(irq);
    if (observer != null) {
      // some peripherals send events in both directions, INTO peripheral and OUT of peripheral, then
      // extra Warnings will be sent out regarding incoming DMA addresses but that feels less arduous
      // than calculating variations on the full DMA address scheme
      IRQDesc irqDesc = findIRQDesc((int)irq);
      if(irqDesc != null) {
        int irqDir = (int)irqDesc.getDir();
        String periphName = irqDesc.getPeriph();
        Peripheral periph = periphSet.getPeripheral(periphName);
        String sfrName = irqDesc.getSFR();
        if (periph == null) {
          messageHandler.outputWarning(MessageHandler.WARNING.DMA_W001_PERIPH_NOT_AVAIL, periphName);
        }
        // Either and neither descriptors are skipped here, because no fixed direction is known for
        // them.
        if ((irqDir != DIR_EITHER) && (irqDir != DIR_NEITHER) && (irqDir != dmaDIR[c])) {
          messageHandler.outputWarning(MessageHandler.WARNING.DMA_W005_IRQ_DIR_MISMATCH, periphName);
        }
        long addressSource = getAddressSource(c);
        long addressDest = getAddressDest(c);
        long addressDMA = Long.MAX_VALUE;
        long addressSFR = Long.MAX_VALUE;
        SFR sfr = null;
        switch((int)dmaDIR[c]) {                  // switch for sanity checking, as DIR field = 0 or 1 only
          case ((int)DIR_PER_TO_DMA):
            addressDMA = addressDest;             // P -> DMA   write to DMA RAM
            addressSFR = addressSource;           //            read from SFR
            break;
          case ((int)DIR_DMA_TO_PER):
            addressDMA = addressSource;           // DMA -> P   read from DMA RAM
            addressSFR = addressDest;             //            write to SFR
            break;
        }
        sfr = sfrSet.getSFR(addressSFR);
        // The SFR at the peripheral address must exist and, when the descriptor names one, match
        // it by name, ignoring case; otherwise only a warning is sent.
        if((sfr == null) || ((sfrName != null) && (!sfrName.isEmpty()) && !sfr.getName().equalsIgnoreCase(sfrName))) {
          messageHandler.outputWarning(MessageHandler.WARNING.DMA_W003_INVALID_SFR,
            "address:" + Long.toHexString(addressSFR) + "  irq:" + Long.toHexString(irq));
        }
        // The DMA-side address must lie in [dpsStart, dpsEnd); the end bound is excluded.
        if((addressDMA < dpsStart) || (addressDMA >= dpsEnd)) {
          messageHandler.outputWarning(MessageHandler.WARNING.DMA_W004_INVALID_DMA_ADDR,
            "address:" + Long.toHexString(addressDMA) + "  irq:" + Long.toHexString(irq));
        }
      }
      observer.monitorChannel(c);
      // Every enable restarts the count and selects buffer A, so a channel always starts its block
      // from the beginning.
      curCNT[c] = dmaCNT[c];
      dmaPingPong[c] = PING_PONG_A;
    } else {
      // An IRQSEL value not found in IRQ_DESCS leaves the channel enabled but never triggered by a
      // peripheral.
      messageHandler.outputWarning(MessageHandler.WARNING.DMA_W002_INVALID_IRQ, Long.toString(dmaIRQSEL[c]));
    }
  }

  private IRQDesc findIRQDesc(int irq) {
    IRQDesc irqDesc = null;
    for (IRQDesc desc : IRQ_DESCS) {
      if(desc.getIRQ() == irq) {
        irqDesc = desc;
        break;
      }
    }
    return irqDesc;
  }

  private void deactivateChannel(int c) {
    ObserverPeripheral observer = observerPeripheral.get(dmaIRQSEL[c]);
    if (observer != null) {
      observer.stopMonitoring(c);
    }
  }

  //***************************************************************
  //                Observer Classes
  //***************************************************************

  private class ObserverDMACNT implements SFR.SFRObserver {
    private int channel = Integer.MAX_VALUE;
    public ObserverDMACNT(int ch) {
      channel = ch;
    }
    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFREventSource source) {
      // The updating flag blocks re-entry while the DMA writes its own registers.
      if ((!updating) && (event == SFREvent.SFR_CHANGED)) {
        updating = true;
        dmaCNT[channel] = generator.read();
        updating = false;
      }
    }
  }

  private class ObserverDMACON implements SFR.SFRObserver {
    private int channel = Integer.MAX_VALUE;
    public ObserverDMACON(int ch) {
      channel = ch;
    }
    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFREventSource source) {
      if ((!updating) && (event == SFREvent.SFR_CHANGED)) {
        updating = true;
        // The old CHEN is kept so activation or deactivation runs only on a change, not on every
        // DMACON write.
        long curCHEN = dmaCHEN[channel];
        if (generator.hasField(FIELD_CHEN)) {
          dmaCHEN[channel] = generator.getFieldValue(FIELD_CHEN);
        }
        if (generator.hasField(FIELD_SIZE)) {
          dmaSIZE[channel] = generator.getFieldValue(FIELD_SIZE);
        }
        if (generator.hasField(FIELD_DIR)) {
          dmaDIR[channel] = generator.getFieldValue(FIELD_DIR);
        }
        if (generator.hasField(FIELD_HALF)) {
          dmaHALF[channel] = generator.getFieldValue(FIELD_HALF);
        }
        if (generator.hasField(FIELD_NULLW)) {
          dmaNULLW[channel] = generator.getFieldValue(FIELD_NULLW);
        }
        if (generator.hasField(FIELD_AMODE)) {
          dmaAMODE[channel] = generator.getFieldValue(FIELD_AMODE);
        }
        if (generator.hasField(FIELD_MODE)) {
          dmaMODE[channel] = generator.getFieldValue(FIELD_MODE);
        }
        // Mode fields are read before this test, so activateChannel sees the new DIR, SIZE and
        // AMODE.
        if (dmaCHEN[channel] != curCHEN) {
          if (dmaCHEN[channel] == CHEN_ENABLED) {
            activateChannel(channel);
          } else {
            deactivateChannel(channel);
          }
        }
        updating = false;
      }
    }
  }

  private class ObserverDMAREQ implements SFR.SFRObserver {
    private int channel = Integer.MAX_VALUE;
    public ObserverDMAREQ(int ch) {
      channel = ch;
    }
    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFREventSource source) {
      if ((!updating) && (event == SFREvent.SFR_CHANGED)) {
        updating = true;
        long curFORCE = dmaFORCE[channel];
        if (generator.hasField(FIELD_FORCE)) {
          dmaFORCE[channel] = generator.getFieldValue(FIELD_FORCE);
        }
        if (generator.hasField(FIELD_IRQSEL)) {
          dmaIRQSEL[channel] = generator.getFieldValue(FIELD_IRQSEL);
        }
        // only a zero-to-one transition of FORCE on an enabled channel forces a transfer
        if ((dmaCHEN[channel] == CHEN_ENABLED) && (dmaFORCE[channel] == FORCE_ENABLED) && (curFORCE == FORCE_DISABLED)) {
          // if a request is already pending, flag the request collision;
          // otherwise set the event pending (it is serviced by our instance of 'update()')
          if (dmaPending[channel]) {
            if(sfrDMARQC != null) {
              sfrDMARQC.privilegedSetFieldValue(FIELD_RQCOL[channel], 1);
            } else if (sfrDMACS0 != null) {
              sfrDMACS0.privilegedSetFieldValue(FIELD_XWCOL[channel], 1);
            }
          } else {                                            // forcing a DMA request even though one has NOT occurred OR is pending
            // A software-forced request uses offset zero.
            setDMAEventOccurred(channel, 0); // setting offset to zero
          }
        }
        updating = false;
      }
    }
  }

  private class ObserverDMAPAD implements SFR.SFRObserver {
    private int channel = Integer.MAX_VALUE;
    public ObserverDMAPAD(int ch) {
      channel = ch;
    }
    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFREventSource source) {
      if ((!updating) && (event == SFREvent.SFR_CHANGED)) {
        updating = true;
        dmaPAD[channel] = generator.read();
        updating = false;
      }
    }
  }

  // To support backdoor setting of start / buffer address.  The written to start/buffer 1 address becomes the start address
  private class ObserverDMASTA implements SFR.SFRObserver {
    private int channel = Integer.MAX_VALUE;
    public ObserverDMASTA(int ch) {
      channel = ch;
    }
    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFREventSource source) {
      if ((!updating) && (event == SFREvent.SFR_CHANGED)) {
        // While the channel is enabled, only internal writes update the cache, so a program write
        // to DMAxSTA during a block does not move the base used for addressing.
        if ((source == SFREventSource.INTERNAL) || (dmaCHEN[channel] == CHEN_DISABLED)) {
          updating = true;
          dmaSTA[channel] = generator.read();
          updating = false;
        }
      }
    }
  }
  private class ObserverDMASTB implements SFR.SFRObserver {
    private int channel = Integer.MAX_VALUE;
    public ObserverDMASTB(int ch) {
      channel = ch;
    }
    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFREventSource source) {
      if ((!updating) && (event == SFREvent.SFR_CHANGED)) {
        if ((source == SFREventSource.INTERNAL) || (dmaCHEN[channel] == CHEN_DISABLED)) {
          updating = true;
          dmaSTB[channel] = generator.read();
          updating = false;
        }
      }
    }
  }

  private class ObserverDMASTAH implements SFR.SFRObserver {
    private int channel = Integer.MAX_VALUE;
    public ObserverDMASTAH(int ch) {
      channel = ch;
    }
    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFREventSource source) {
      if ((!updating) && (event == SFREvent.SFR_CHANGED)) {
        updating = true;
        // The high half is shifted in over the kept low 16 bits.
        dmaSTA[channel] = (generator.read() << 16) | (dmaSTA[channel] & 0x0000ffff);
        updating = false;
      }
    }
  }
  private class ObserverDMASTAL implements SFR.SFRObserver {
    private int channel = Integer.MAX_VALUE;
    public ObserverDMASTAL(int ch) {
      channel = ch;
    }
    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFREventSource source) {
      if ((!updating) && (event == SFREvent.SFR_CHANGED)) {
        updating = true;
        // The low half keeps only bits 16..23 of the cached value, so the start address is limited
        // to 24 bits.
        dmaSTA[channel] = (dmaSTA[channel] & 0x00ff0000) | generator.read();
        updating = false;
      }
    }
  }
  private class ObserverDMASTBH implements SFR.SFRObserver {
    private int channel = Integer.MAX_VALUE;
    public ObserverDMASTBH(int ch) {
      channel = ch;
    }
    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFREventSource source) {
      if ((!updating) && (event == SFREvent.SFR_CHANGED)) {
        updating = true;
        dmaSTB[channel] = (generator.read() << 16) | (dmaSTB[channel] & 0x0000ffff);
        updating = false;
      }
    }
  }
  private class ObserverDMASTBL implements SFR.SFRObserver {
    private int channel = Integer.MAX_VALUE;
    public ObserverDMASTBL(int ch) {
      channel = ch;
    }
    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFREventSource source) {
      if ((!updating) && (event == SFREvent.SFR_CHANGED)) {
        updating = true;
        dmaSTB[channel] = (dmaSTB[channel] & 0x00ff0000) | generator.read();
        updating = false;
      }
    }
  }

  //***************************************************************
  //   ObserverPeripheral Class
  //***************************************************************

  // For DMA event initiation, this class observes events originating in various
  // peripherals, given the relevant peripheral and channel (IRQSEL field)
  // The bits of IFSx registers are set from these peripherals, and this class can
  // generate the DMA events thanks to those bits of IFSx registers set by the
  // peripherals.

  private class ObserverPeripheral implements Peripheral.PeripheralObserver {
    private int bitIRQ = Integer.MAX_VALUE;                       // bit within IRQ register if any assigned
    private int[] channels = new int[MAX_CHANNELS];               // channels told to start monitoring, but the channel [0..14] here stands for their own number
    private long dir = DIR_NEITHER;
    private long irq = Long.MAX_VALUE;                            // irq represents the peripheral as used in the IRQSEL in DMAxREQ register
    private boolean monitoring = false;                           // if true, this class is monitoring their peripheral signalling an IRQ
    private ObserverIRQ observerIRQ = null;                       // observing each IFS SFR bitIRQ of their assigned peripheral
    private Peripheral periph = null;                             // null if the peripheral is not available
    private String periphName = null;                             // used when no peripheral found
    private long[] sfrAddress = { Long.MAX_VALUE, Long.MAX_VALUE }; // one or maybe two addresses of SFRs connected to this IRQ
    private SFR sfrIRQ = null;                                    // peripheral IRQ, one of the IFSx SFRs

    public ObserverPeripheral(IRQDesc irqDesc) {
      for (int c = 0; c < MAX_CHANNELS; c++) {
        channels[c] = Integer.MAX_VALUE;
      }
      irq = irqDesc.getIRQ();
      if (irq != Long.MAX_VALUE) {
        // Each IFSx holds 16 IRQ flags. Example: IRQ 37 gives IFS2, bit 5.
        sfrIRQ = sfrSet.getSFR("IFS" + (irq / 16));     // IFSx SFR holding this IRQ's flag
        bitIRQ = ((int)irq % 16);                       // IRQ is indeed convertable to an int
        observerIRQ = new ObserverIRQ();
        // The current flag is captured first so that a flag already set counts as no new edge.
        observerIRQ.update();                           // prime setting current IRQ as the previous IRQ
      }
      dir = irqDesc.getDir();
      periphName = irqDesc.getPeriph();
      periph = periphSet.getPeripheral(periphName);
      SFR tempSFR = sfrSet.getSFR(irqDesc.getSFR());
      if (tempSFR != null) {
        sfrAddress[0] = tempSFR.getAddress();         // first SFR connected to IRQ
      }
      // record the address of the SFR of the first other descriptor sharing this IRQ, if any
      for (int i = 0; i < IRQ_DESCS.length; i++) {
        // Only the first other descriptor with the same IRQ is taken; sfrAddress[1] stays
        // MAX_VALUE when there is none.
        if ((IRQ_DESCS[i].getIRQ() == irq) && (IRQ_DESCS[i] != irqDesc)) { // there may be duplicate irqDesc SFR addresses
          tempSFR = sfrSet.getSFR(IRQ_DESCS[i].getSFR());
          if (tempSFR != null) {
            sfrAddress[1] = tempSFR.getAddress();
          }
          break;
        }
      }
    }
    public void monitorChannel(int channel) {
      // A channel is marked by storing its own number; Integer.MAX_VALUE means not monitoring.
      channels[channel] = channel;
      // Observers are attached once however many channels share this IRQ.
      if (!monitoring) {
        if (periph != null) {
          periph.addObserver(this);
        }
        if (sfrIRQ != null) {
          // The flag is sampled again just before attaching, so a flag set while not monitored
          // does not trigger.
          observerIRQ.update();
          sfrIRQ.addObserver(observerIRQ);
        }
        monitoring = true;
      }
    }
    public void stopMonitoring() {
      for (int c = 0; c < MAX_CHANNELS; c++) {
        channels[c] = Integer.MAX_VALUE;
      }
      if (monitoring) {
        if (periph != null) {
          periph.removeObserver(this);
        }
        if ((sfrIRQ != null) && (observerIRQ != null)) {
          sfrIRQ.removeObserver(observerIRQ);
        }
      }
      // Clears every channel and detaches, used on deInit.
      monitoring = false;
    }
    public void stopMonitoring(int channel) {
      channels[channel] = Integer.MAX_VALUE;
      // stop monitoring once no other channel uses this IRQ
      boolean anyChannelsMonitoring = false;
      for (int c = 0; c < MAX_CHANNELS; c++) {
        if (channels[c] != Integer.MAX_VALUE) {
          anyChannelsMonitoring = true;
          break;
        }
      }
      // Detaches only when the last channel using this IRQ stops.
      if (!anyChannelsMonitoring) {
        if (periph != null) {
          periph.removeObserver(this);
        }
        if ((sfrIRQ != null) && (observerIRQ != null)) {
          sfrIRQ.removeObserver(observerIRQ);
        }
        monitoring = false;
      }
    }
    @Override
    public void notify(Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event, Object eventObject) {
      long offset = Long.MAX_VALUE;
      boolean periphSignaled = false;
      // Timers trigger only on PERIPH_DONE and never pass an offset; other peripherals trigger on
      // either event and may pass a Long offset.
      switch((int)irq) { // timers only signal on PERIPH_DONE
        case ((int)IRQ_7_TMR2):
        case ((int)IRQ_8_TMR3):
        case ((int)IRQ_27_TMR4):
        case ((int)IRQ_28_TMR5):
          if(event == Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DONE) {
            periphSignaled = true;
          }
          break;
        default:
          if ((event == Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT)
              || (event == Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DONE)) {
            periphSignaled = true;
            // Without a Long payload the offset stays Long.MAX_VALUE.
            if ((eventObject != null) && (eventObject instanceof Long)) {
              offset = ((Long)eventObject).longValue();
            }
          }
          break;
        }
      if (periphSignaled) {
        handlePeriphSignaled(offset);
      }
    }
    public void handlePeriphSignaled(long offset) {
      for (int c = 0; c < MAX_CHANNELS; c++) {
        if(channels[c] != Integer.MAX_VALUE) {
          // Every channel bound to this IRQ gets the same request.
          setDMAEventOccurred(c, offset);
        }
      }
    }
    private class ObserverIRQ implements SFR.SFRObserver {
      private int prevIRQ = Integer.MAX_VALUE;    // will change to 0 or 1 once primed
      public void update() {
        if ((sfrIRQ != null) && (bitIRQ != Integer.MAX_VALUE)) {
          prevIRQ = (sfrIRQ.isBitSet(bitIRQ) ? 1 : 0);// capture previous value only
        }
      }
      @Override
      public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFREventSource source) {
        // Only internal changes count, so a program write to IFSx does not start a DMA transfer.
        if ((event == SFREvent.SFR_CHANGED) && (source == SFREventSource.INTERNAL) && (sfrIRQ != null) && (bitIRQ != Integer.MAX_VALUE)) {
          int newIRQ = (sfrIRQ.isBitSet(bitIRQ) ? 1 : 0);
          // Only a rising edge triggers; a flag held at 1 gives one request.
          if ((newIRQ == 1) && (prevIRQ == 0)) {
            handlePeriphSignaled(0L);   // DMA events caused by IRQs can NOT have an offset
          }
          prevIRQ = newIRQ;
        }
      }
    }

  }

}
