/*
 * Contract for producing a masked image from an image and the regions to cover.
 */
package ai.kyp.anonymization.screenshots.ocr;

import java.util.List;

import org.opencv.core.Mat;

public interface ImageMaskingStrategy {
    Mat maskImage(Mat image, List<BoundedMaskingRegion> boundedMaskingRegions);
}
