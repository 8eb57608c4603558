package ai.kyp.anonymization.external.output;

/**
 * Thrown when the anonymization is set up wrongly or cannot be completed.
 */
public class AnonymizationException extends RuntimeException {

    public AnonymizationException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public AnonymizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
