package beldetia.util;

/**
 * Thrown when a command line argument is missing or cannot be read.
 */
public class ArgumentException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The message is shown as given, for example "Parameter m missing.".
     */
    public ArgumentException(String message) {
        super(message);
    }
}
