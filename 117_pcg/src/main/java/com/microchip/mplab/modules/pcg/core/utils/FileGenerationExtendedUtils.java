/*
 * Renders FreeMarker templates for a module mode into .c or .h files in an output folder. The
 * mode-based createFile chooses the output base name and template, copies the template resource to
 * a temporary file unless one is passed in, and passes it to the template-file createFile. That
 * overload renders into a "<name>_temp" sibling through createFromTemplate, then copies the result
 * over the target file and deletes the sibling. When the parser records a saved copy, the shared
 * data map gets a "userModified" flag from a checksum comparison; the flag is written after
 * rendering, so the current render does not see it.
 */
package com.microchip.mplab.modules.pcg.core.utils;

import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.parsers.ConfigurationParser;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileGenerationExtendedUtils extends FileGenerationUtils {
    /**
     * Passing null as temp makes the other overload create its own temporary template copy and
     * delete it afterwards.
     */
    public static File createFile(ConfigurationParser parser, ModuleMode mode, Map<String, Object> dataMap, File codeOutputFolder, int fileType) throws IOException {
        return FileGenerationExtendedUtils.createFile(parser, mode, dataMap, codeOutputFolder, fileType, null);
    }

    public static File createFile(ConfigurationParser parser, ModuleMode mode, Map<String, Object> dataMap, File codeOutputFolder, int fileType, File temp) throws IOException {
        File result;
        File temporaryFile;
        // The fallback to the module name only applies when prefix and API name are both empty;
        // e.g. prefix "", API name "", module "Pin Module" gives "pin_module". The English locale
        // keeps lowercasing independent of the default locale.
        String fileName = mode.getFilePrefix() + mode.getGeneratedAPIName();
        fileName = fileName.isEmpty() ? mode.getFilePrefix() + mode.getModuleName().replace(' ', '_') : fileName;
        fileName = fileName.toLowerCase(Locale.ENGLISH);
        // Only 0 selects the C template; any other fileType value selects the H template.
        String template = fileType == 0 ? mode.getCTemplate() : mode.getHTemplate();
        // A caller-supplied template is used as is and stays owned by the caller.
        if (temp == null) {
            temporaryFile = FileGenerationUtils.createTemporaryTemplate(mode.getClass(), template, mode.getModuleName() + "_temp", fileType);
            result = null;
        } else {
            temporaryFile = temp;
            result = null;
        }
        if (temporaryFile != null) {
            result = FileGenerationExtendedUtils.createFile(parser, temporaryFile, dataMap, codeOutputFolder, fileName, fileType);
        } else {
            Logger.getLogger("MCCLog").log(Level.WARNING, "No file {0}{1} could be generated because the template could not be created", new Object[]{fileName, fileType == 0 ? ".c" : ".h"});
        }
        // Only the copy made here is deleted; a caller-supplied template is left in place.
        if (temp == null && temporaryFile != null) {
            temporaryFile.delete();
        }
        return result;
    }

    /**
     * Returns null when the template is null. The output file is created before rendering, so it
     * exists even if rendering later fails; a failed render throws and leaves its content as it was.
     */
    public static File createFile(ConfigurationParser parser, File template, Map<String, Object> dataMap, File codeOutputFolder, String fileName, int fileType) throws IOException {
        File result = null;
        if (template != null) {
            String extension = fileType == 0 ? ".c" : ".h";
            String fileNameExt = fileName + extension;
            File cFile = new File(codeOutputFolder.getPath() + File.separator + fileNameExt).getAbsoluteFile();
            // hasFile is true only when a parser is given and it records a saved file for this
            // name and extension.
            boolean hasFile = parser != null && parser.hasSavedFile(fileName, extension);
            // An existing file with no saved record is only reported through Debug; it is still
            // overwritten below.
            if (!hasFile && cFile.exists()) {
                Debug.println("Ask to overwrite file " + fileNameExt);
            }
            if (!cFile.exists()) {
                cFile.createNewFile();
            }
            long savedCheckSum = -1L;
            // The render goes to a sibling named "<fileName>_temp" with no extension, so the
            // target is not written until rendering has succeeded.
            result = FileGenerationExtendedUtils.createFromTemplate(template, new File(codeOutputFolder.getPath() + File.separator + fileName + "_temp").getAbsoluteFile(), dataMap);
            if (result != null) {
                if (hasFile) {
                    // The Adler-32 checksum of the file now on disk is compared with the saved
                    // one; a mismatch or the parser's user-modified mark sets the flag.
                    savedCheckSum = parser == null ? -1L : parser.getSavedCheckSum(fileName, extension);
                    long currentCheckSum = FileGenerationUtils.computeCheckSum(cFile);
                    Debug.println("Comparing " + cFile.getName() + " " + savedCheckSum + " with: " + currentCheckSum);
                    boolean modifiedByUser = parser != null && parser.isModifiedByUser(fileName, extension);
                    if (savedCheckSum != currentCheckSum || modifiedByUser) {
                        Debug.println("File " + cFile.getName() + " was changed by the user..Show a diff window");
                        // The map is only updated when hasFile is true; otherwise any earlier
                        // "userModified" value in the map stays as it was.
                        dataMap.put("userModified", true);
                    } else {
                        dataMap.put("userModified", false);
                    }
                }
                // The rendered text is copied over the target, the sibling is removed, and the
                // target becomes the returned file.
                FileGenerationUtils.copyFiles(result, cFile);
                result.delete();
                result = cFile;
            } else {
                result = FileGenerationExtendedUtils.createFromTemplate(template, new File(codeOutputFolder.getPath() + "/" + fileNameExt).getAbsoluteFile(), dataMap);
            }
        }
        return result;
    }

    /**
     * Returns the output file. A template that fails to load or to process is logged and thrown as
     * an IOException, so the caller does not take a partial render for the output.
     */
    public static File createFromTemplate(File template, File output, Map<String, Object> datamap) throws IOException {
        // A new Configuration is built on each call, with its loading directory set to the
        // template's parent so the template can be fetched by its bare name.
        Configuration cfg = new Configuration();
        cfg.setDirectoryForTemplateLoading(new File(template.getParent()).getAbsoluteFile());
        cfg.setObjectWrapper(new DefaultObjectWrapper());
        Template temp = null;
        try {
            temp = cfg.getTemplate(template.getName());
        } catch (Exception e) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, null, e);
            throw new IOException("Template " + template.getName() + " could not be loaded", e);
        }
        FileWriter out = null;
        if (temp != null) {
            try {
                // FileWriter truncates the output first, so text written before a processing error
                // stays in the file; the finally block still flushes and closes it.
                out = new FileWriter(output);
                temp.process(datamap, out);
            } catch (TemplateException ex) {
                // The FTL instruction stack locates the failing template instruction in the log.
                Logger.getLogger("MCCLog").log(Level.SEVERE, "Generation of file " + template.getName() + " failed at " + ex.getFTLInstructionStack(), ex);
                throw new IOException("Generation of file " + template.getName() + " failed", ex);
            } catch (Exception ex) {
                Logger.getLogger("MCCLog").log(Level.SEVERE, "", ex);
                throw new IOException("Generation of file " + template.getName() + " failed", ex);
            } finally {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            }
        }
        return output;
    }
}
