/*
 * Hides the given regions in an image and returns the masked image, which may be painted in place.
 */
package ai.kyp.anonymization.internal.screenshot.ocr;

import ai.kyp.anonymization.internal.util.TypedImage;

import java.util.List;

public interface ImageMaskingStrategy {

    TypedImage maskImage(TypedImage typedImage, List<BoundedMaskingRegion> boundedMaskingRegions);

}
