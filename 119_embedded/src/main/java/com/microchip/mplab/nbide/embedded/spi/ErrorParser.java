package com.microchip.mplab.nbide.embedded.spi;

/**
 * Reads a toolchain's build output for error and warning lines. A toolchain description names the
 * classes; each is made with an (ExecutionEnvironment, FileObject) constructor, the file object
 * being the folder that relative file names in the output start from.
 */
public interface ErrorParser {
}
