/*
 * Runs the OCR route end to end. A rendered screenshot supplies both the image and its OCR words,
 * and a screenshots-only regex rule picks the words to hide. The masked image is decoded and
 * sampled per word box with blackShare. The tests also check that a JPEG comes back as JPEG, and
 * that an OCR error is reported while the image string is returned untouched.
 */
package ai.kyp.anonymization.external;

import static ai.kyp.anonymization.support.RenderedScreenshot.blackShare;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.kyp.anonymization.external.configuration.AnonymizerSetup;
import ai.kyp.anonymization.external.enums.AnonymizationScope;
import ai.kyp.anonymization.external.enums.FieldToAnonymize;
import ai.kyp.anonymization.external.output.AnonymizationError;
import ai.kyp.anonymization.external.output.AnonymizerResult;
import ai.kyp.anonymization.internal.util.ImageUtils;
import ai.kyp.anonymization.support.RenderedScreenshot;
import ai.kyp.anonymization.support.TestRule;
import ai.kyp.anonymization.support.Ticket;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The OCR route: the caller's OCR words decide which boxes of the screenshot are blacked out.
 */
class ScreenshotAnonymizationTest {

    private static AnonymizerResult<Ticket> anonymize(RenderedScreenshot screenshot) {
        // The rule covers only screenshots, so the ticket's "title" text is not touched.
        // "secret\\w*" matches "SECRETS" regardless of case.
        var rule = TestRule.builder().regex("secret\\w*").scopes(List.of(AnonymizationScope.SCREENSHOTS)).build();
        var service = AnonymizerSetup.<Ticket>createAnonymizer(config -> config
                .fieldMapper(Ticket.mapper())
                .rulesProvider(ticket -> List.of(rule))
                .screenshotExtractorFactory(ticket -> screenshot));
        // The ticket's screenshot field carries the same base64 that the extractor reports, so
        // both sides describe the same image.
        return service.anonymize(new Ticket("title", List.of(), Map.of(), screenshot.getScreenshotContentBase64()));
    }

    @Test
    void matchedWordsAreBlackedOutAndOthersKept() {
        var screenshot = new RenderedScreenshot("png", null, "Hello", "SECRETS", "world");

        var masked = ImageUtils.base64ToImage(anonymize(screenshot).getAnonymizedEntity().getScreenshot()).getBufferedImage();

        // Only "SECRETS" (box 1) must be mostly black (over 90%); the neighbouring words stay
        // under 5%.
        assertTrue(blackShare(masked, screenshot.box(1)) > 0.9);
        assertTrue(blackShare(masked, screenshot.box(0)) < 0.05);
        assertTrue(blackShare(masked, screenshot.box(2)) < 0.05);
    }

    @Test
    void jpegScreenshotComesBackMaskedAsJpeg() {
        var screenshot = new RenderedScreenshot("jpeg", null, "Hello", "SECRETS");

        var masked = ImageUtils.base64ToImage(anonymize(screenshot).getAnonymizedEntity().getScreenshot());

        // The MIME type is compared in upper case, so "jpeg" and "JPEG" both pass.
        assertEquals("JPEG", masked.getMimeType().toUpperCase());
        assertTrue(blackShare(masked.getBufferedImage(), screenshot.box(1)) > 0.9);
        assertTrue(blackShare(masked.getBufferedImage(), screenshot.box(0)) < 0.05);
    }

    @Test
    void ocrErrorIsReportedAndTheImageLeftUntouched() {
        var error = new AnonymizationError("OCR failed");
        var screenshot = new RenderedScreenshot("png", error, "SECRETS");

        var result = anonymize(screenshot);

        // The error is keyed by the SCREENSHOT field, and assertSame shows that the original
        // base64 string is handed back unchanged.
        assertEquals(Map.of(FieldToAnonymize.SCREENSHOT, error), result.getErrors());
        assertSame(screenshot.getScreenshotContentBase64(), result.getAnonymizedEntity().getScreenshot());
    }
}
