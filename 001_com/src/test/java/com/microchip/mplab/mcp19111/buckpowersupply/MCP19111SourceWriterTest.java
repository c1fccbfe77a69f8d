/*
 * Tests MCP19111SrcGuiSync and its MCP19111SourceWriter against headers and profiles seeded in a
 * temporary project directory. In the file tests, control values are pushed into an MCP19111 part
 * through the sync's update methods, the writer is pointed at the project with
 * initWithPathAndLangage, and then writeSource puts the part into the file as #define values. The
 * files are then checked as text or read back into a fresh part. The last test touches no files:
 * it checks how the over-voltage combo box is moved against the coarse output voltage selection.
 */
package com.microchip.mplab.mcp19111.buckpowersupply;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.mcp19111.buckpowersupply.type.UsedType;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A change of the switching frequency settings, as the view hands it on, written into the
 * project's src/V_DEF_MCP19111.h and read back.
 */
class MCP19111SourceWriterTest {

    @Test
    void frequencySettingIsWrittenToTheSource(@TempDir Path dir) throws Exception {
        Path project = dir.resolve("MCP19111");
        Files.createDirectories(project.resolve("src"));
        Path header = project.resolve("src/V_DEF_MCP19111.h");
        // The header gets a trailing comment and a plain C line. The expected text keeps both
        // unchanged, so only the define values are rewritten.
        Files.writeString(header, "#define V_T2CON 0x00 // timer 2\n#define V_PR2 0x00\n#define V_PWMPHL 0x00\n"
                + "#define V_PWMRL 0x00\nint keep;\n");

        MCP19111 part = new MCP19111();
        MCP19111SrcGuiSync sync = new MCP19111SrcGuiSync(part, null);
        sync.getSourceWriter().initWithPathAndLangage(project.toString(), UsedType.UsedLangage.HTC, MCP19111SourceWriter.VAR_PREFIX);
        JComboBox<String> freq = new JComboBox<>(new String[] {"1600", "1333", "1143", "1000"});
        JComboBox<String> dc = new JComboBox<>(new String[] {"0", "1", "2", "3", "4", "5"});
        JComboBox<String> phase = new JComboBox<>(new String[] {"0", "1", "2", "3"});
        // Index 3 is "1000", giving PR2 = 3 + 4 = 7. With duty index 5 and phase index 3, PWMRL =
        // (5 + 3) % (7 + 1) = 0, and PWMPHL is expected as 0X03.
        freq.setSelectedIndex(3);
        dc.setSelectedIndex(5);
        phase.setSelectedIndex(3);
        // The check box is passed selected. The three spinners are new ones that keep their
        // default value of 0.
        sync.updatePartfreq(new JCheckBox("", true), freq, dc, phase, new JSpinner(), new JSpinner(), new JSpinner());
        sync.getSourceWriter().writeSource(null);

        // PR2 = index + 4, PWMRL = (duty + phase) % (PR2 + 1), T2CON's enable bit 0x04; written upper-case
        assertEquals("#define V_T2CON 0X04 // timer 2\n#define V_PR2 0X07\n#define V_PWMPHL 0X03\n"
                + "#define V_PWMRL 0X00\nint keep;\n", Files.readString(header));
        // A second part and sync read the header afresh, so the 7 asserted below comes from the
        // written file and not from state held by the first sync.
        MCP19111 reread = new MCP19111();
        MCP19111SrcGuiSync other = new MCP19111SrcGuiSync(reread, null);
        other.getSourceWriter().initWithPathAndLangage(project.toString(), UsedType.UsedLangage.HTC, MCP19111SourceWriter.VAR_PREFIX);
        other.getSourceWriter().readSource(null);
        assertEquals(7, reread.get("PR2"));
    }

    @Test
    void softStartCountIsSavedAlikeIntoTheSourceAndTheProfile(@TempDir Path dir) throws Exception {
        Path project = dir.resolve("MCP19111");
        Files.createDirectories(project.resolve("profile"));
        Files.createDirectories(project.resolve("src"));
        // Both files start with the values the test expects back. Only the upper-case 0X in the
        // result shows they were rewritten.
        Files.writeString(project.resolve("src/V_DEF_MCP19111.h"), "#define V_TMR1L 0x00\n#define V_TMR1H 0x00\n");
        Files.writeString(project.resolve("profile/p1.cfg"), "#define DEF_TMR1L 0x00\n#define DEF_TMR1H 0x00\n");

        MCP19111SrcGuiSync sync = new MCP19111SrcGuiSync(new MCP19111(), null);
        MCP19111SourceWriter writer = sync.getSourceWriter();
        writer.initWithPathAndLangage(project.toString(), UsedType.UsedLangage.HTC, MCP19111SourceWriter.VAR_PREFIX);
        JSpinner duration = new JSpinner();
        duration.setValue(4);
        JComboBox<String> coarse = new JComboBox<>(new String[] {"15.8"});
        // as the view's Save: the settings into the source, read back, then into the selected profile
        sync.updatePartSoftStart(duration, coarse);
        writer.writeSource(null);
        writer.readSource(null);
        // The controls are refreshed from the part read back from the source, so the profile write
        // below uses the round-tripped values.
        sync.updateGUISoftStart(duration, coarse);
        // The same writer is reused for the profile by switching its path and its prefix to the
        // DEF_ names the profile file uses.
        writer.setFullPath(project.resolve("profile/p1.cfg").toString());
        writer.setVarMode(MCP19111SourceWriter.DEF_PREFIX);
        sync.updatePartSoftStart(duration, coarse);
        writer.writeSource(null);

        // 4 ms at 15.8 V is more than the 16-bit count holds: the longest, 0xFFFF counts (TMR1 0x0000), both times
        assertEquals("#define V_TMR1L 0X00\n#define V_TMR1H 0X00\n", Files.readString(project.resolve("src/V_DEF_MCP19111.h")));
        assertEquals("#define DEF_TMR1L 0X00\n#define DEF_TMR1H 0X00\n", Files.readString(project.resolve("profile/p1.cfg")));
    }

    @Test
    void overVoltageLimitIsKeptAtTheOutputVoltage() {
        MCP19111SrcGuiSync sync = new MCP19111SrcGuiSync(new MCP19111(), null);
        JComboBox<String> coarse = new JComboBox<>(), uv = new JComboBox<>(), ov = new JComboBox<>();
        // The coarse list and the OV list start at different values, so equal indices do not mean
        // equal voltages.
        sync.fillOVCCONComboBox(coarse);
        sync.fillOVUVComboBox(uv, ov);
        coarse.setSelectedIndex(9);        // 158 (the coarse list starts at 15.8, the OV list at 0)
        // Both checks must leave OV at index 10. The first moves it from its default; the second
        // runs after it was lowered to 9, so a limit below that point is raised back.
        sync.checkOvUvLimit(uv, ov, coarse);
        assertEquals(10, ov.getSelectedIndex());
        ov.setSelectedIndex(9);
        sync.checkOvTooHigh(ov, coarse, true);
        assertEquals(10, ov.getSelectedIndex());
    }
}
