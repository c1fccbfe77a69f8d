package com.microchip.mplab.libs.RI4ToolsController.scriptcode.implementations;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.RI4Logger;
import com.microchip.mplab.libs.RI4ToolsController.scriptcode.interfaces.DeviceFile;
import com.microchip.mplab.libs.RI4ToolsController.scriptcode.interfaces.Script;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the programming scripts of one processor from a scripts XML stream (scripts.xml of the
 * tool pack, or the tool's own script file) with SAX, so large files are not held as a DOM.
 *
 * Layout read: the root element may carry "version" and "commit" attributes (or child elements of
 * those names). Each script is a "script" element with its method name in a "function" (or
 * "name") child or attribute, the processors it is for in "processor" children or attribute (no
 * processor: for every processor), and its bytes in a "scrbytes" child, either as "byte" children
 * or as text; byte values are hex with 0x prefix or decimal, separated by white space or commas.
 * A script given for the processor by name wins over one given for every processor.
 *
 * The stream is parsed once, on the first call that needs the scripts, and then closed.
 */
public class DeviceFileSAXReader implements DeviceFile {

    private static final RI4Logger logger = RI4Logger.getInstance();

    private final String processor;
    private InputStream stream;
    private Map<String, Script> scripts;
    private String version;
    private String commit;
    private String suffix = "";

    public DeviceFileSAXReader(String processor, InputStream stream) {
        this.processor = processor;
        this.stream = stream;
    }

    @Override
    public List<Script> getScripts() throws RI4ControllerException {
        parse();
        // Returns a new list, so the caller's changes do not reach the map.
        return new ArrayList<>(scripts.values());
    }

    /**
     * The script for method with the suffix set by setScriptSuffix, falling back to the plain
     * method name; a missing script throws MissingScript.
     */
    @Override
    public Script getScript(String method) throws RI4ControllerException {
        parse();
        Script s = null;
        // A null or empty suffix means plain names only. Otherwise, for example, "Erase" with
        // suffix "_2" looks up "Erase_2" first, then "Erase".
        if (suffix != null && !suffix.isEmpty()) {
            s = scripts.get(method + suffix);
        }
        if (s == null) {
            s = scripts.get(method);
        }
        if (s == null) {
            logger.log(Level.SEVERE, String.format("DeviceFileSAXReader::getScript, no script %s for %s", method, processor));
            throw new RI4ControllerException(RI4EnumExceptions.MissingScript,
                    String.format("Script %s not found for %s", method, processor));
        }
        return s;
    }

    /**
     * The script for exactly this method name, or null when there is none.
     */
    @Override
    public Script getScriptBasic(String method) throws RI4ControllerException {
        parse();
        return scripts.get(method);
    }

    @Override
    public void setScriptSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Version string of the script file, null if it gives none.
     */
    public String getVersion() throws RI4ControllerException {
        parse();
        return version;
    }

    /**
     * Commit id of the script file, null if it gives none.
     */
    public String getCommit() throws RI4ControllerException {
        parse();
        return commit;
    }

    /**
     * Runs at most once: scripts stays null until a full parse succeeds. The stream is closed and
     * nulled in every case, so after a failed parse later calls throw
     * CouldNotProcessScriptsFileIOError ("no scripts stream") instead of repeating the first
     * error.
     */
    private synchronized void parse() throws RI4ControllerException {
        if (scripts != null) {
            return;
        }
        if (stream == null) {
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotProcessScriptsFileIOError, "no scripts stream");
        }
        Handler handler = new Handler();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.newSAXParser().parse(stream, handler);
        } catch (ParserConfigurationException ex) {
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotProcessScriptsFileParseError, ex.getMessage(), ex);
        } catch (SAXException ex) {
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotProcessScriptsFileSaxError, ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotProcessScriptsFileIOError, ex.getMessage(), ex);
        } finally {
            try {
                stream.close();
            } catch (IOException ex) {
                // nothing more to read from it anyway
            }
            stream = null;
        }
        // Generic scripts go in first and specific ones overwrite the same names. A replaced key
        // keeps its first position in the LinkedHashMap, so getScripts order follows the first
        // appearance of each name.
        Map<String, Script> res = new LinkedHashMap<>(handler.generic);
        res.putAll(handler.specific);
        scripts = res;
        logger.log(Level.FINE, String.format("DeviceFileSAXReader, %d scripts for %s", scripts.size(), processor));
    }

    private class Handler extends DefaultHandler {
        final Map<String, Script> generic = new LinkedHashMap<>();
        final Map<String, Script> specific = new LinkedHashMap<>();
        private int depth = 0;
        private final StringBuilder text = new StringBuilder();
        private boolean inScript = false;
        private boolean inBytes = false;
        private String function;
        private final List<String> processors = new ArrayList<>();
        private ByteArrayOutputStream bytes;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
            depth++;
            text.setLength(0);
            String name = qName.toLowerCase();
            // The root element is never taken as a script, whatever its name.
            if (depth == 1) {
                if (atts.getValue("version") != null) {
                    version = atts.getValue("version");
                }
                if (atts.getValue("commit") != null) {
                    commit = atts.getValue("commit");
                }
                return;
            }
            if (name.equals("script")) {
                inScript = true;
                function = atts.getValue("function") != null ? atts.getValue("function") : atts.getValue("name");
                // Processors and bytes are reset for each script, so nothing carries over from the
                // previous one.
                processors.clear();
                if (atts.getValue("processor") != null) {
                    processors.add(atts.getValue("processor").trim());
                }
                bytes = new ByteArrayOutputStream();
            } else if (inScript && name.equals("scrbytes")) {
                inBytes = true;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            String name = qName.toLowerCase();
            // Holds only the text since the last tag, because it is cleared at both start and end.
            String value = text.toString().trim();
            text.setLength(0);
            // Depth still counts this element here (it drops at the end), so 2 means a direct
            // child of the root outside any script.
            if (depth == 2 && !inScript) {
                if (name.equals("version")) {
                    version = value;
                } else if (name.equals("commit")) {
                    commit = value;
                }
            } else if (inScript) {
                if (name.equals("script")) {
                    addScript();
                    inScript = false;
                } else if (name.equals("function") || (name.equals("name") && function == null)) {
                    function = value;
                } else if (name.equals("processor")) {
                    processors.add(value);
                } else if (name.equals("scrbytes")) {
                    // With "byte" children, the text left here is the white space after the last
                    // byte, which is empty after trim and adds nothing.
                    addBytes(value);
                    inBytes = false;
                } else if (inBytes && name.equals("byte")) {
                    addBytes(value);
                }
            }
            depth--;
        }

        private void addBytes(String value) throws SAXException {
            if (value.isEmpty()) {
                return;
            }
            // A leading separator gives an empty first token, which the check below skips.
            for (String tok : value.split("[\\s,]+")) {
                if (tok.isEmpty()) {
                    continue;
                }
                try {
                    // Tokens without 0x are parsed as decimal, so a leading 0 does not mean octal.
                    // Any bad token aborts the whole parse.
                    int v = (tok.startsWith("0x") || tok.startsWith("0X"))
                            ? Integer.parseInt(tok.substring(2), 16) : Integer.parseInt(tok);
                    // Only the low 8 bits are kept, e.g. "256" gives 0x00, "-1" gives 0xFF and
                    // "0x1FF" gives 0xFF.
                    bytes.write(v & 0xFF);
                } catch (NumberFormatException ex) {
                    throw new SAXException("bad script byte " + tok + " in " + function);
                }
            }
        }

        /**
         * A script with no function name is dropped. A script whose processor list lacks this
         * processor (compared ignoring case) is dropped too. For duplicate names the later script
         * replaces the earlier one.
         */
        private void addScript() {
            if (function == null || function.isEmpty()) {
                return;
            }
            Script s = new Script(function, bytes.toByteArray());
            if (processors.isEmpty()) {
                generic.put(function, s);
            } else {
                for (String p : processors) {
                    if (p.equalsIgnoreCase(processor)) {
                        specific.put(function, s);
                        break;
                    }
                }
            }
        }
    }
}
