/*
 * Replaces every token with one fixed marker, ignoring its content.
 */
package ai.kyp.anonymization.internal.masking;

public class TokenRemovalMaskingStrategy implements TokenMaskingStrategy {

    @Override
    public String mask(String token) {
        return "<REMOVED>";
    }
}
