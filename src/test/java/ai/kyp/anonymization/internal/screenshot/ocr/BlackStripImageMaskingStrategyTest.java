/*
 * Checks that black strips are clipped to the image: boxes reaching past the right or bottom edge,
 * or starting at a negative x, black out only the part inside the image.
 */
package ai.kyp.anonymization.internal.screenshot.ocr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ai.kyp.anonymization.external.screenshot.BoundingBox;
import ai.kyp.anonymization.internal.util.TypedImage;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

class BlackStripImageMaskingStrategyTest {

    @Test
    void boxesReachingPastTheEdgesAreClampedToTheImage() {
        var image = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
        var graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 100, 50);
        graphics.dispose();
        // Read as left, top, width and height, the first box spans x 90 to 140 and is cut at 100.
        // The second spans x -5 to 5 and y 40 to 70 and is cut to x 0 to 4 and y 40 to 49.
        var regions = List.of(
                BoundedMaskingRegion.builder().boundingBox(new BoundingBox(90, 10, 50, 10)).build(),
                BoundedMaskingRegion.builder().boundingBox(new BoundingBox(-5, 40, 10, 30)).build());

        var masked = new BlackStripImageMaskingStrategy().maskImage(TypedImage.builder().bufferedImage(image).mimeType("png").build(), regions).getBufferedImage();

        // Pixels just inside each clipped box are black; those just outside, such as x 89, x 10
        // and y 39, stay white.
        assertEquals(Color.BLACK.getRGB(), masked.getRGB(99, 15));
        assertEquals(Color.WHITE.getRGB(), masked.getRGB(89, 15));
        assertEquals(Color.BLACK.getRGB(), masked.getRGB(0, 49));
        assertEquals(Color.WHITE.getRGB(), masked.getRGB(10, 45));
        assertEquals(Color.WHITE.getRGB(), masked.getRGB(0, 39));
    }
}
