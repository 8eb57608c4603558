/*
 * Immutable region to mask: its box on the image, the token found, and the OCR phrase it came
 * from.
 */
package ai.kyp.anonymization.internal.screenshot.ocr;

import ai.kyp.anonymization.external.screenshot.BoundingBox;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class BoundedMaskingRegion {
    BoundingBox boundingBox;
    String tokenToMask;
    String originalOcrPhrase;
}
