/*
 * Masks a token as its SHA-256 hex digest, so equal tokens give equal masks.
 */
package ai.kyp.anonymization.internal.masking;

import org.apache.commons.codec.digest.DigestUtils;

public class StaticHashMaskingStrategy implements TokenMaskingStrategy {
    @Override
    public String mask(String token) {
        return DigestUtils.sha256Hex(token);
    }
}
