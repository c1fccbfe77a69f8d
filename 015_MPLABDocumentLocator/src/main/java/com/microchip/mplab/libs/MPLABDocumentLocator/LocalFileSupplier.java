package com.microchip.mplab.libs.MPLABDocumentLocator;

import com.microchip.mplab.logger.MPLABLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

/**
 * This class provides user controlled entry to documents found locally
 * not supplied by regular jars and dfps.
 * <p>
 * It looks at environment variable MPLAB_HWTOOLS_DIR. If it's present then
 * programs lookup the document within the provided directory and
 * if found it will use that one instead.
 */
public class LocalFileSupplier {

	/**
	 * The variable's presence alone switches redirection on; an empty value still counts.
	 */
	public static final String REDIRECT_ENV_NAME = "MPLAB_HWTOOLS_DIR";
    /**
     * Read once when the class loads, so changes to the environment later in the run are ignored.
     */
    private static boolean redirecting = System.getenv().keySet().contains(REDIRECT_ENV_NAME);

	public static synchronized boolean isRedirect(){
		return redirecting;
	}

	/**
	 * Callers must check isRedirect() first; calling this without redirection throws.
	 */
	public static synchronized InputStream locateFile(final String fileName){
		if(! redirecting){
			throw new RuntimeException("Can't locate file if we are not redirecting");
		}
		InputStream inputStream = null;
			try {
				// Suffix match on the full path, so "a.xml" also matches "data.xml"; findFirst()
				// then picks whichever match the walk order reaches first.
				BiPredicate<Path, BasicFileAttributes> fileSearch = (p, a) -> p.toString().endsWith(fileName);
				// Searches the whole tree with no depth limit. Returns null rather than throwing
				// when nothing matches.
				Optional<Path> p = Files.find(Paths.get(System.getenv().get(REDIRECT_ENV_NAME)), Integer.MAX_VALUE, fileSearch).findFirst();
				if(p.isPresent()){
					inputStream = new FileInputStream(p.get().toFile());
				}
			} catch (IOException ex) {
				MPLABLogger.mplog.severe(String.format("LocalFileSupplier.locateFile exception %s", ex.getMessage()));
				throw new RuntimeException(ex);
			}
			return inputStream;
	}

	private static List<Path> list;
	
	/**
	 * Built once and cached for the process lifetime; files added or removed later are not seen.
	 * The list is shared, so callers must not modify it.
	 */
	public static synchronized List<Path> getListOfFiles() {
		if (list != null) {
			return list;
		}

		try {
			list = Files
					.walk(Paths.get(System.getenv().get(REDIRECT_ENV_NAME)))
					.filter(Files::isRegularFile)
					.collect(Collectors.toList());
		} catch (IOException ex) {
			MPLABLogger.mplog.severe(String.format("LocalFileSupplier.getListOfFiles exception %s", ex.getMessage()));
			throw new RuntimeException(ex);
		}
		return list;
	}
}
