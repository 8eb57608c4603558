package ai.kyp.anonymization.internal.masking;

/**
 * Turns one token's text into the string that replaces it in the output.
 */
public interface TokenMaskingStrategy {

    /**
     * Mask a provided token with a specific string based on the implementation of the strategy.
     *
     * @param token String with token to be masked
     * @return String representing masked token
     */
    String mask(String token);
}
