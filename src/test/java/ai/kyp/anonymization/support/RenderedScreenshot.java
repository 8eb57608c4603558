/*
 * Renders the given words into a test screenshot and keeps the OCR result that describes it. The
 * constructor draws each word in blue sans-serif along one baseline on a white canvas, takes each
 * word's box from the font metrics, and encodes the picture to base64 under the given format.
 * box() reads a word's box back, and blackShare() measures how much of a box is near-black, so a
 * test can check whether that region was covered.
 */
package ai.kyp.anonymization.support;

import ai.kyp.anonymization.external.output.AnonymizationError;
import ai.kyp.anonymization.external.screenshot.BoundingBox;
import ai.kyp.anonymization.external.screenshot.OcrResult;
import ai.kyp.anonymization.external.screenshot.OcrWord;
import ai.kyp.anonymization.external.screenshot.ScreenshotExtractor;
import ai.kyp.anonymization.internal.util.ImageUtils;
import ai.kyp.anonymization.internal.util.TypedImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Value;

/**
 * A caller's screenshot with its OCR words: the words are drawn in blue on white, and each word's
 * box is known from the font metrics.
 */
@Getter
public class RenderedScreenshot implements ScreenshotExtractor {
    private final String screenshotContentBase64;
    private final OcrResult result;

    public RenderedScreenshot(String format, AnonymizationError error, String... words) {
        // The width allows 40 pixels for each character of the words joined by single spaces, plus
        // 120; for "ab" and "c" that is 120 + 40 * 4 = 280.
        BufferedImage image = new BufferedImage(120 + 40 * String.join(" ", words).length(), 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(new Color(0, 0, 200));
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
        FontMetrics metrics = graphics.getFontMetrics();
        List<OcrWord> ocrWords = new ArrayList<>();
        int left = 30;
        for (String word : words) {
            graphics.drawString(word, left, 70);
            int width = metrics.stringWidth(word);
            // The box reaches from the baseline minus the ascent down by ascent plus descent, so
            // it spans the font's full line height rather than the glyphs' ink.
            ocrWords.add(new Word(word, new BoundingBox(left, 70 - metrics.getAscent(), width, metrics.getAscent() + metrics.getDescent())));
            // Words are spaced by the width of two spaces.
            left += width + metrics.stringWidth("  ");
        }
        graphics.dispose();
        this.screenshotContentBase64 = ImageUtils.imageToBase64(TypedImage.builder().bufferedImage(image).mimeType(format).build());
        this.result = new OcrResult(ocrWords, error);
    }

    public BoundingBox box(int wordIndex) {
        return result.getOcrWords().get(wordIndex).getBoundingBox();
    }

    /**
     * Share of the box's pixels that are black; the blue text and the white background are not.
     */
    public static double blackShare(BufferedImage image, BoundingBox box) {
        int black = 0;
        int all = 0;
        // An empty box leaves all at zero, so the result is NaN; a box reaching past the image
        // makes getRGB throw.
        for (int x = (int) box.getLeft(); x < box.getLeft() + box.getWidth(); x++) {
            for (int y = (int) box.getTop(); y < box.getTop() + box.getHeight(); y++) {
                all++;
                black += isBlack(image.getRGB(x, y)) ? 1 : 0;
            }
        }
        return (double) black / all;
    }

    private static boolean isBlack(int rgb) {
        Color color = new Color(rgb);
        // Each channel must be below 40, so the drawn blue (0, 0, 200) never counts.
        return color.getRed() < 40 && color.getGreen() < 40 && color.getBlue() < 40;
    }

    @Value
    private static class Word implements OcrWord {
        String text;
        BoundingBox boundingBox;
    }
}
