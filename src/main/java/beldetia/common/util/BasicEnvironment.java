package beldetia.common.util;

/**
 * Facts about the environment the program runs in.
 */
public final class BasicEnvironment {

    private BasicEnvironment() {
    }

    /**
     * Tells whether the running Java is at least the given version. The version is read in both
     * the "1.8.0_20" form, where the major version comes second and the update last, and the
     * "17.0.15" form, where the major version comes first and the update third.
     */
    public static boolean isJavaVersionAtLeast(int major, int update) {
        // For example, "1.8.0_20" splits into 1, 8, 0, 20, and "17.0.15" splits into 17, 0, 15.
        String[] parts = System.getProperty("java.version").split("[^0-9]+");
        int first = Integer.parseInt(parts[0]);
        int javaMajor = first == 1 ? Integer.parseInt(parts[1]) : first;
        int updateIndex = first == 1 ? 3 : 2;
        // A version with no update part, such as "17", counts as update 0.
        int javaUpdate = parts.length > updateIndex ? Integer.parseInt(parts[updateIndex]) : 0;
        return javaMajor > major || (javaMajor == major && javaUpdate >= update);
    }
}
