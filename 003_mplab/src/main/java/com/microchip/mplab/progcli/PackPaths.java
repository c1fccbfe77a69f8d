package com.microchip.mplab.progcli;

import java.io.File;

/**
 * Sets the pack-folder system properties (and the third-party library path)
 * from existing system properties, environment variables or defaults.
 *
 * <ul>
 *   <li>{@code packslib.userpacksfolder} – packs installed by the user.</li>
 *   <li>{@code packslib.packsfolder} – system-wide packs.</li>
 * </ul>
 * Existing non-empty system properties win over the environment variables.
 */
public final class PackPaths {

    /** User-writable pack root: {@code packslib.userpacksfolder}. */
    public static final String USER_PACKS_PROPERTY = "packslib.userpacksfolder";

    /** System pack root: {@code packslib.packsfolder}. */
    public static final String SYSTEM_PACKS_PROPERTY = "packslib.packsfolder";

    /** Third-party library path, from the property or {@code MPLABX_THIRDPARTY_DIR}. */
    public static final String THIRDPARTY_PROPERTY = "mplabx.thirdparty.lib.path";

    private PackPaths() {
        // utility
    }

    /** Pin the pack globals (and the third-party library location) to the resolved
     *  repositories. Called before the engine touches its pack data. */
    public static void install() {
        // Each property is set only when a value was found, so an unresolved location leaves any
        // existing setting untouched.
        String user = userRepo();
        if (user != null) {
            System.setProperty(USER_PACKS_PROPERTY, user);
        }
        String system = systemRepo();
        if (system != null) {
            System.setProperty(SYSTEM_PACKS_PROPERTY, system);
        }
        // Re-setting an existing property keeps it; the environment variable is used only when the
        // property is empty or whitespace.
        String thirdParty = firstNonEmpty(System.getProperty(THIRDPARTY_PROPERTY),
                                          System.getenv("MPLABX_THIRDPARTY_DIR"));
        if (thirdParty != null) {
            System.setProperty(THIRDPARTY_PROPERTY, thirdParty);
        }
    }

    /**
     * User pack repository. Priority:
     * <ol>
     *   <li>existing {@code packslib.userpacksfolder} system property,</li>
     *   <li>{@code MPLABX_PACKS_DIR} environment variable,</li>
     *   <li>{@code $HOME/.mchp_packs}.</li>
     * </ol>
     */
    public static String userRepo() {
        String prop = System.getProperty(USER_PACKS_PROPERTY);
        String env = System.getenv("MPLABX_PACKS_DIR");
        // The home fallback applies only when both the property and the environment variable are
        // unset or blank.
        String chosen = firstNonEmpty(prop, env);
        if (chosen != null) {
            return chosen;
        }
        String home = System.getProperty("user.home");
        // Without a home directory, null is returned and install() leaves the property as it was.
        if (home == null || home.isEmpty()) {
            return null;
        }
        return home + File.separator + ".mchp_packs";
    }

    /** System pack repository: {@code packslib.packsfolder}, falling back to the
     *  {@code MPLABX_SYSTEM_PACKS_DIR} environment variable when unset. */
    public static String systemRepo() {
        // Unlike the user repository, there is no default path; null means neither source is set.
        return firstNonEmpty(System.getProperty(SYSTEM_PACKS_PROPERTY),
                             System.getenv("MPLABX_SYSTEM_PACKS_DIR"));
    }

    /**
     * Returns the first candidate as given, without trimming, even though whitespace is ignored
     * when testing for emptiness.
     */
    private static String firstNonEmpty(String... candidates) {
        for (String candidate : candidates) {
            if (candidate != null && !candidate.trim().isEmpty()) {
                return candidate;
            }
        }
        return null;
    }
}
