package com.microchip.mplab.nativeloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads native libraries that belong to a component. A library is named by a path relative to
 * the component (for example {@code libs/libX.so}) and is looked for, in this order:
 * <ol>
 * <li>beside the jar or class folder of the owner class, and in its parent folder;</li>
 * <li>in the fallback directories;</li>
 * <li>by file name in the folders of {@code java.library.path};</li>
 * <li>as a resource of the owner class, which is then copied to
 * {@code <first fallback directory>/<name>/<relative path>} and loaded from there.</li>
 * </ol>
 * {@link #loadNativeLibrary(Path)} returns false when the library is nowhere to be found or the
 * system refuses to load it, and throws when a found resource cannot be copied out.
 */
public class NativeLoader {

    private static final Logger LOGGER = Logger.getLogger(NativeLoader.class.getName());

    private final String name;
    private final Class<?> owner;
    private final List<Path> fallbackDirectories;

    private NativeLoader(Builder builder) {
        this.name = builder.name;
        this.owner = builder.owner;
        // Copied so that fallback directories added to the builder after build() do not change
        // this loader.
        this.fallbackDirectories = new ArrayList<>(builder.fallbackDirectories);
    }

    /**
     * @param name  the component name; used as the folder a library resource is copied to
     * @param owner a class of the component, whose location and resources are searched
     * @return a builder for a loader
     */
    public static Builder builder(String name, Class<?> owner) {
        return new Builder(name, owner);
    }

    /**
     * Finds and loads a native library.
     *
     * @param relativePath the library path relative to the component
     * @return true if the library is loaded
     * @throws NativeLoaderException if a library resource is found but cannot be copied out
     */
    public boolean loadNativeLibrary(Path relativePath) throws NativeLoaderException {
        // Files already on disk win over the resource, so a library copied out earlier is found
        // here under <first fallback>/<name>/<relative path> and is not copied again.
        Path found = find(relativePath);
        if (found == null) {
            found = extract(relativePath);
        }
        if (found == null) {
            LOGGER.log(Level.FINE, "Native library {0} of {1} not found", new Object[]{relativePath, name});
            return false;
        }
        try {
            // System.load takes only an absolute path, hence toAbsolutePath.
            System.load(found.toAbsolutePath().toString());
            return true;
        } catch (UnsatisfiedLinkError | SecurityException ex) {
            LOGGER.log(Level.WARNING, "Could not load native library " + found, ex);
            return false;
        }
    }

    private Path find(Path relativePath) {
        List<Path> candidates = new ArrayList<>();
        Path base = ownerLocation();
        if (base != null) {
            candidates.add(base.resolve(relativePath));
            // A base at the file system root has no parent.
            if (base.getParent() != null) {
                candidates.add(base.getParent().resolve(relativePath));
            }
        }
        for (Path dir : fallbackDirectories) {
            candidates.add(dir.resolve(relativePath));
            // The second candidate is where extract writes when the directory is the first
            // fallback.
            candidates.add(dir.resolve(name).resolve(relativePath));
        }
        // Defaults to empty, and empty entries (as in "a::b") are skipped below, so an unset
        // property adds no candidates.
        String libraryPath = System.getProperty("java.library.path", "");
        for (String dir : libraryPath.split(File.pathSeparator)) {
            if (!dir.isEmpty()) {
                // Only the file name is used here: libs/libX.so is looked for as <dir>/libX.so.
                candidates.add(Paths.get(dir).resolve(relativePath.getFileName()));
            }
        }
        for (Path candidate : candidates) {
            // The first existing regular file in candidate order wins; a folder with the same name
            // is passed over.
            if (Files.isRegularFile(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private Path extract(Path relativePath) throws NativeLoaderException {
        // Resource names always use '/', and the leading '/' makes the name absolute rather than
        // relative to the owner's package: libs\libX.dll becomes /libs/libX.dll.
        String resource = "/" + relativePath.toString().replace(File.separatorChar, '/');
        URL url = owner.getResource(resource);
        // With no fallback directory there is nowhere to copy to, so the resource counts as not
        // found.
        if (url == null || fallbackDirectories.isEmpty()) {
            return null;
        }
        Path target = fallbackDirectories.get(0).resolve(name).resolve(relativePath);
        try (InputStream in = url.openStream()) {
            Files.createDirectories(target.getParent());
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            throw new NativeLoaderException("Could not copy " + resource + " to " + target, ex);
        }
        return target;
    }

    /**
     * @return the folder holding the owner's jar, or the owner's class folder; null if unknown
     */
    private Path ownerLocation() {
        try {
            CodeSource source = owner.getProtectionDomain().getCodeSource();
            if (source == null || source.getLocation() == null) {
                return null;
            }
            Path location = Paths.get(source.getLocation().toURI());
            // A jar location is a file, so its folder is used; a class folder is used as is.
            return Files.isDirectory(location) ? location : location.getParent();
        } catch (URISyntaxException | IllegalArgumentException | SecurityException ex) {
            return null;
        }
    }

    /**
     * Builds a {@link NativeLoader}.
     */
    public static final class Builder {

        private final String name;
        private final Class<?> owner;
        private final List<Path> fallbackDirectories = new ArrayList<>();

        private Builder(String name, Class<?> owner) {
            this.name = name;
            this.owner = owner;
        }

        /**
         * @param directories more folders to search, in order; the first one also receives
         *                    libraries copied out of the owner's resources
         * @return this builder
         */
        public Builder fallbackDirectories(Path... directories) {
            // Appends, so repeated calls keep their order and the first directory given stays the
            // copy target.
            fallbackDirectories.addAll(Arrays.asList(directories));
            return this;
        }

        public NativeLoader build() {
            return new NativeLoader(this);
        }
    }
}
