package ai.kyp.anonymization.internal.screenshot.ocr;

import ai.kyp.anonymization.external.screenshot.BoundingBox;
import ai.kyp.anonymization.internal.util.TypedImage;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Paints each region's bounding box solid black. The output is TYPE_INT_RGB for JPEG, whose writer
 * cannot write an alpha channel, and TYPE_INT_ARGB otherwise; an input already of that type is
 * painted in place.
 */
public class BlackStripImageMaskingStrategy implements ImageMaskingStrategy {

    @Override
    public TypedImage maskImage(TypedImage typedImage, List<BoundedMaskingRegion> boundedMaskingRegions) {
        List<BoundingBox> boundingBoxes = boundedMaskingRegions.stream().map(BoundedMaskingRegion::getBoundingBox).toList();
        // 1. Prepare the image for drawing
        BufferedImage bufferedImage = typedImage.getBufferedImage();
        int targetType = "jpeg".equalsIgnoreCase(typedImage.getMimeType()) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        boolean originalImageIsNotTargetType = bufferedImage.getType() != targetType;
        BufferedImage targetImage;

        if (originalImageIsNotTargetType) {
            targetImage = new BufferedImage(bufferedImage.getWidth(), bufferedImage.getHeight(), targetType);
        } else {
            targetImage = bufferedImage; // No need to create a new image if it already has the target type
        }

        Graphics2D g = targetImage.createGraphics();
        g.setColor(Color.BLACK);

        // If we created a new image, we must first draw the original image onto it.
        if (originalImageIsNotTargetType) {
            // Src copies the source pixels exactly, alpha included where the target type keeps it,
            // onto the new canvas.
            g.setComposite(AlphaComposite.Src);
            g.drawImage(bufferedImage, 0, 0, null);
        }

        // 2. Draw the black rectangle mask

        try {
            for(var box : boundingBoxes) {
                // Casting to int truncates, so the fractional part of each box coordinate is
                // dropped.
                int x = (int) box.getLeft();
                int y = (int) box.getTop();
                int width = (int) box.getWidth();
                int height = (int) box.getHeight();

                // Ensure coordinates are within the image bounds to prevent errors
                x = Math.max(0, Math.min(x, targetImage.getWidth() - 1));
                y = Math.max(0, Math.min(y, targetImage.getHeight() - 1));
                width = Math.min(width, targetImage.getWidth() - x);
                height = Math.min(height, targetImage.getHeight() - y);

                // fillRect draws nothing when the width or height is zero or negative.
                g.fillRect(x, y, width, height); // fillRect is faster than setRGB for large areas
            }

        } finally {
            // dispose runs even if a box throws, so the graphics context is always released.
            g.dispose();
        }

        return TypedImage.builder().bufferedImage(targetImage).mimeType(typedImage.getMimeType()).build();
    }

}
