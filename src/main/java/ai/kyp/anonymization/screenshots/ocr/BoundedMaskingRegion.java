/*
 * Immutable value pairing a bounding box with the token to mask and the original OCR phrase.
 */
package ai.kyp.anonymization.screenshots.ocr;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class BoundedMaskingRegion {
    BoundingBox boundingBox;
    String tokenToMask;
    String originalOcrPhrase;
}
