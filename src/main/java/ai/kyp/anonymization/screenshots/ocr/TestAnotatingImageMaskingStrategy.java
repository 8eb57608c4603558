/*
 * Implements the masking strategy by annotating rather than hiding: it draws a 3-pixel rectangle
 * around each region's bounding box on a copy of the image and writes the region's token inside
 * the box.
 */
package ai.kyp.anonymization.screenshots.ocr;

import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class TestAnotatingImageMaskingStrategy implements ImageMaskingStrategy
{
    @Override
    public Mat maskImage(Mat image, List<BoundedMaskingRegion> boundedMaskingRegions)
    {
        // Drawing goes onto a clone, so the caller's Mat stays unchanged.
        Mat result = image.clone();

        for (BoundedMaskingRegion region : boundedMaskingRegions)
        {
            BoundingBox box = region.getBoundingBox();

            // The casts truncate fractional box coordinates toward zero.
            int x = (int) box.getLeft();
            int y = (int) box.getTop();
            int width = (int) box.getWidth();
            int height = (int) box.getHeight();

            // make sure we're not out of bounds
            x = Math.max(0, Math.min(x, result.cols() - 1));
            y = Math.max(0, Math.min(y, result.rows() - 1));
            width = Math.min(width, result.cols() - x);
            height = Math.min(height, result.rows() - y);

            Rect rect = new Rect(x, y, width, height);
            Imgproc.rectangle(result, rect, new Scalar(255, 0, 0, 255), 3);

            // putText treats the point as the text baseline's start, placed at the box's left edge
            // and half its height.
            Imgproc.putText(result, region.getTokenToMask(), new Point(rect.x, rect.y + rect.height / 2.0),
                    Imgproc.FONT_HERSHEY_TRIPLEX, 0.8, new Scalar(0, 0, 255, 255), 1);
        }

        return result;
    }
}
