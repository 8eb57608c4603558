package ai.kyp.anonymization.internal.masking;

import java.util.UUID;

/**
 * Masks a token to a randomly generated UUID
 */
public class RandomUuidMaskingStrategy implements TokenMaskingStrategy {
    @Override
    public String mask(String token) {
        // Ignores the input, so identical tokens get different replacements on every call.
        return UUID.randomUUID().toString();
    }
}
