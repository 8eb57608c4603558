/*
 * Draws filled black rectangles over a copy of an image, one for each masking region's bounding
 * box, and returns that copy.
 */
package ai.kyp.anonymization.screenshots.ocr;

import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class BlackStripImageMaskingStrategy implements ImageMaskingStrategy {
    @Override
    public Mat maskImage(Mat image, List<BoundedMaskingRegion> boundedMaskingRegions) {
        // Drawing goes onto a clone, so the caller's Mat keeps its pixels.
        Mat result = image.clone();

        List<BoundingBox> boundingBoxes = boundedMaskingRegions.stream()
                .map(BoundedMaskingRegion::getBoundingBox)
                .toList();

        for (BoundingBox box : boundingBoxes) {
            // The casts drop any fractional part of the box coordinates and sizes.
            int x = (int) box.getLeft();
            int y = (int) box.getTop();
            int width = (int) box.getWidth();
            int height = (int) box.getHeight();

            // Ensure bounding box is within image dimensions
            x = Math.max(0, Math.min(x, result.cols() - 1));
            y = Math.max(0, Math.min(y, result.rows() - 1));
            // Width and height are cut at the image edge: with 100 columns, x 90 and width 30, the
            // width becomes 10.
            width = Math.min(width, result.cols() - x);
            height = Math.min(height, result.rows() - y);

            Rect rect = new Rect(x, y, width, height);
            // A thickness of -1 fills the rectangle; the fourth scalar value is full alpha for
            // four-channel images.
            Imgproc.rectangle(result, rect, new Scalar(0, 0, 0, 255), -1);
        }

        return result;
    }
}
