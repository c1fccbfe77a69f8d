/*
 * Runs ShowPIC's command line in-process, capturing its output by swapping Stream.out and
 * Stream.err, and checks the device model (PIC, DEVIDs, edcDendron, ModuleRefReducer, PICFactory)
 * directly. Small EDC fragments are parsed into namespace-aware DOM elements, so a single layout
 * rule can be tested without a device pack. The device lookups rely on the packs folder property
 * that is set once before the tests.
 */
package com.microchip.crownking.edc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.crownking.Pair;
import com.microchip.crownking.Stream;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * ShowPIC with its option language, and the layout rules of the device model under it.
 */
public class ShowPICTest {

    @BeforeAll
    static void packs() {
        System.setProperty("packslib.packsfolder", "packs");
    }

    /**
     * Both streams go into one buffer, so error lines and normal lines keep their relative order.
     * The finally block restores the previous streams even when main throws, so later tests don't
     * write into this buffer.
     */
    static String run(String... args) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes, true);
        PrintStream oldOut = Stream.out;
        PrintStream oldErr = Stream.err;
        Stream.out = out;
        Stream.err = out;
        try {
            ShowPIC.main(args);
        } finally {
            Stream.out = oldOut;
            Stream.err = oldErr;
        }
        return bytes.toString();
    }

    @Test
    void printsFieldsAndOptionsOfTheConfigurationWord() throws Exception {
        String out = run("--show-fields", "--show-options", "PIC16F877A");
        // Expected layout: the address, register name and value, then each field indented with its
        // bit range, then each option indented further with its bit pattern.
        assertTrue(out.contains("  0x2007 : CONFIG : 0x3fff"), out);
        assertTrue(out.contains("    <1:0> : FOSC : Oscillator selection bits"), out);
        assertTrue(out.contains("      10 : HS : HS oscillator"), out);
        // the AdjustPoint of width 2 puts BOREN at bit 6
        assertTrue(out.contains("    <6:6> : BOREN :"), out);
        assertTrue(out.contains("    <7:7> : GIE : Global interrupt enable"), out);
    }

    @Test
    void unknownDeviceAndUnknownOption() throws Exception {
        assertEquals("Cannot find device: PIC99X99\n", run("PIC99X99"));
        String out = run("--bogus", "PIC16F877A");
        assertTrue(out.startsWith("showpic: Unrecognized option: `--bogus'."), out);
        assertTrue(!out.contains("Device name"), out);
    }

    @Test
    void mirrorsAndUnusedRangesOfTheDataSpace() throws Exception {
        PIC pic = new PIC("PIC16F877A");
        // Mirrors print as half-open ranges. The third mirror pairs one address in each of two
        // banks.
        assertEquals("[0x3, 0x4), [0x83, 0x84)", pic.getMirrors().get(2).toString());
        assertTrue(pic.getMirrors().stream().anyMatch(m -> m.toString().equals("[0x70, 0x80), [0xf0, 0x100)")));
        assertTrue(pic.getUnusedBanks().isEmpty());
        assertTrue(pic.getUnusedRanges().contains(new Pair<Long, Long>(0x18eL, 0x190L)));
    }

    @Test
    void rawDeviceIdNamesTheDeviceWhateverItsRevisionBits() {
        assertEquals("PIC16F877A", DEVIDs.getPICNameFromRawDeviceID(0x0E24));
        assertEquals(null, DEVIDs.getPICNameFromRawDeviceID(0x1234));
    }

    @Test
    void whenPatternsAndExcludedBits() {
        // parseWhen yields (mask, value), here mask 0x3 and value 0x2. mv2str writes bits 2 down
        // to 0 of mask 0x6: bit 2 is 1, bit 1 is 0, and bit 0, outside the mask, is x. excludify
        // puts '-' where the bit is clear, counting bit 0 from the right, so 0b1101 keeps bits 0,
        // 2 and 3.
        assertEquals(new Pair<Long, Long>(0x3L, 0x2L), edcDendron.parseWhen("(field & 0x3) == 0x2"));
        assertEquals("10x", edcDendron.mv2str(0x6, 0x4));
        assertEquals("--nn-n", edcDendron.excludify("nnnnnn", 0b1101));
    }

    @Test
    void muxedRegisterTakesTheRoomOfItsLargestAlternativeAndJoinedTheSum() throws Exception {
        String alternatives = "<edc:SelectSFR><edc:SFRDef edc:nzwidth='8'/></edc:SelectSFR>"
                + "<edc:SelectSFR><edc:SFRDef edc:nzwidth='16'/></edc:SelectSFR>";
        // With an 8-bit and a 16-bit alternative, the muxed register expects 2, the larger one in
        // bytes, and the joined register expects 3, both together.
        assertEquals(2, entityOffset("MuxedSFRDef", alternatives));
        assertEquals(3, entityOffset("JoinedSFRDef", alternatives));
    }

    private static long entityOffset(String kind, String content) throws Exception {
        return new edcDendron().getEntityOffset(edc(kind, "", content), 1, 1);
    }

    private static Node edc(String kind, String attributes, String content) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        String xml = "<edc:" + kind + " xmlns:edc='" + edcDendron.URI + "' " + attributes + ">" + content + "</edc:" + kind + ">";
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    @Test
    void aModuleExcludeTrimsAFieldMaskAtTheFieldsOwnBitZero() throws Exception {
        // field HI is bits 7:4; the module implements only bits 7:6 of the register
        Node reg = edc("SFRDef", "edc:impl='0xff' edc:access='nnnnnnnn' edc:por='00000000' edc:mclr='uuuuuuuu'",
                "<edc:SFRModeList><edc:SFRMode edc:id='DS.0'><edc:AdjustPoint edc:offset='4'/>"
                + "<edc:SFRFieldDef edc:cname='HI' edc:nzwidth='4'/></edc:SFRMode></edc:SFRModeList>");
        // Exclude impl 0xc0 keeps register bits 7:6. Shifted down by the field's offset of 4, it
        // gives 0xc, which is bits 3:2 of HI.
        new ModuleRefReducer(edc("ModuleRef", "", "<edc:ModuleExclude edc:offset='0' edc:impl='0xc0'/>")).apply(reg, 0, null);
        // The path is register, SFRModeList, SFRMode, then its last child, the field. The built
        // XML has no whitespace nodes between elements.
        Node field = reg.getFirstChild().getFirstChild().getLastChild();
        assertEquals("0xc", new edcDendron().get(field, "mask"));
    }

    @Test
    void factoryCachesPerNameAndIgnoresForeignReleases() throws Exception {
        PICFactory factory = PICFactory.getInstance();
        PIC a = factory.get("PIC16F877A");
        PIC b = factory.get("pic16f877a");
        assertSame(a, b);
        // Releasing an instance the factory never handed out must leave the cache as it is. After
        // two gets, one release of b must still leave a cached.
        factory.release(new PIC("PIC16F877A"));
        factory.release(b);
        assertSame(a, factory.get("PIC16F877A"));
        factory.release(a);
        factory.release(a);
    }
}
