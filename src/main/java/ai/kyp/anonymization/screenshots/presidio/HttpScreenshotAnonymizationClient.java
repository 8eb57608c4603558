/*
 * Sends a Base64 screenshot and the regex patterns taken from anonymization rules as JSON to an
 * HTTP service, then wraps the returned image in a result keyed to the screenshot field. A blank
 * screenshot, or rules that yield no usable regex, short-circuit before any request and return the
 * input unchanged. After a successful call, the result is marked as having had screenshot
 * anonymization performed.
 */
package ai.kyp.anonymization.screenshots.presidio;

import ai.kyp.anonymization.external.enums.FieldToAnonymize;
import ai.kyp.anonymization.external.output.AnonymizationException;
import ai.kyp.anonymization.external.rules.AnonymizationRule;
import ai.kyp.anonymization.external.screenshot.ScreenshotExtractor;
import ai.kyp.anonymization.internal.masking.FieldToAnonymizeKey;
import ai.kyp.anonymization.internal.output.AnonymizerResultInternal;
import ai.kyp.anonymization.internal.screenshot.ScreenshotAnonymizationClient;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
@RequiredArgsConstructor
public class HttpScreenshotAnonymizationClient implements ScreenshotAnonymizationClient {
    private final HttpClient httpClient;
    /**
     * Parsed by URI.create on every call, so a malformed value fails at request time with an
     * IllegalArgumentException rather than at construction.
     */
    private final String screenshotAnonymizationUrl;

    @Override
    @SneakyThrows
    public AnonymizerResultInternal requestAnonymization(ScreenshotExtractor screenshotExtractor, List<AnonymizationRule> rules) {
        String base64Screenshot = screenshotExtractor.getScreenshotContentBase64();
        // A null, empty or whitespace-only screenshot is returned as it is, and the performed flag
        // is left unset.
        if (StringUtils.isBlank(base64Screenshot)) {
            return AnonymizerResultInternal.builder()
                    .anonymizedField(new FieldToAnonymizeKey(FieldToAnonymize.SCREENSHOT), base64Screenshot)
                    .build();
        }

        // Rules whose regex is blank are dropped, so rules with regexes "a", "" and null yield
        // only ["a"].
        List<String> regexPatterns = rules.stream()
                .map(AnonymizationRule::getRegex)
                .filter(StringUtils::isNotBlank)
                .toList();

        // With no patterns the service is not called, and the result carries the original image
        // without the performed flag.
        if (regexPatterns.isEmpty()) {
            logUnexpectedEmptyRegexWarnIfRequired(rules);

            return AnonymizerResultInternal.builder()
                    .anonymizedField(new FieldToAnonymizeKey(FieldToAnonymize.SCREENSHOT), base64Screenshot)
                    .build();
        }

        ScreenshotAnonymizationRequest request = ScreenshotAnonymizationRequest.builder()
                .image(base64Screenshot)
                .uuid(UUID.randomUUID())
                .regexes(regexPatterns)
                .build();

        ObjectMapper mapper = new ObjectMapper();
        String stringBody = mapper.writeValueAsString(request);

        HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(screenshotAnonymizationUrl))
                .POST(HttpRequest.BodyPublishers.ofString(stringBody))
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();

        HttpResponse<String> stringResponse = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());

        // Any status other than 200, including other 2xx codes, is treated as a failure, and the
        // comma-joined regexes go into the message.
        if (stringResponse.statusCode() != 200) {
            throw new AnonymizationException("Error response from image anonymizer! Status: %s, body:%s, regexes: %s"
                    .formatted(stringResponse.statusCode(), stringResponse.body(), StringUtils.join(regexPatterns, ",")), null);
        }

        ScreenshotAnonymizationResponse response = mapper.readValue(stringResponse.body(), ScreenshotAnonymizationResponse.class);

        // Falls back to the original screenshot when the service returns no image
        return AnonymizerResultInternal.builder()
                .anonymizedField(new FieldToAnonymizeKey(FieldToAnonymize.SCREENSHOT),
                        Optional.ofNullable(response)
                                .filter(r -> StringUtils.isNotBlank(r.anonymizedImage))
                                .map(r -> r.anonymizedImage)
                                .orElse(base64Screenshot))
                .screenshotAnonymizationPerformed(true)
                .build();
    }

    private void logUnexpectedEmptyRegexWarnIfRequired(List<AnonymizationRule> rules) {
        // allMatch is true for an empty list, so an empty rule list logs nothing; the warning
        // appears only when at least one rule lacks a linked dictionary.
        if (rules.stream().allMatch(AnonymizationRule::hasLinkedDictionary)) {
            return;
        }

        log.warn("No regex patterns extracted from rules {} and at least one rule without dictionary is present. Skipping screenshot anonymization.",
                rules.stream().map(AnonymizationRule::getId).map(Object::toString).collect(Collectors.joining(",")));
    }
}
