/*
 * Exercises the public AnonymizationService end to end on the Ticket test type. The tests cover
 * refusal of an incomplete field mapper at setup, each masking type on single, list and map
 * fields, overlap resolution by priority number, and dictionaries with reload. They also cover
 * anonymizing through a prebuilt context and on generic entities, the pre-, post- and error hooks,
 * and a custom masking strategy. Each test builds its own service through the two helpers, so no
 * state carries over between tests.
 */
package ai.kyp.anonymization.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.kyp.anonymization.external.configuration.AnonymizerConfiguration.AnonymizerConfigurationBuilder;
import ai.kyp.anonymization.external.configuration.AnonymizerSetup;
import ai.kyp.anonymization.external.enums.AnonymizationMaskingType;
import ai.kyp.anonymization.external.enums.AnonymizationScope;
import ai.kyp.anonymization.external.enums.FieldToAnonymize;
import ai.kyp.anonymization.external.input.AnonymizationContext;
import ai.kyp.anonymization.external.input.AnonymizationFieldMapper;
import ai.kyp.anonymization.external.input.GenericEntity;
import ai.kyp.anonymization.external.output.AnonymizationException;
import ai.kyp.anonymization.external.output.AnonymizerExecutionMetadata;
import ai.kyp.anonymization.external.output.AnonymizerResult;
import ai.kyp.anonymization.external.overlap.RuleOverlap;
import ai.kyp.anonymization.external.rules.AnonymizationRule;
import ai.kyp.anonymization.external.rules.dictionary.AnonymizationDictionary;
import ai.kyp.anonymization.external.screenshot.ScreenshotExtractor;
import ai.kyp.anonymization.support.RenderedScreenshot;
import ai.kyp.anonymization.support.TestRule;
import ai.kyp.anonymization.support.Ticket;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;

class AnonymizationServiceTest {

    /**
     * The settings operator runs after the field mapper and rules provider are set, so a test can
     * add options on top of this base configuration.
     */
    private static AnonymizationService<Ticket> anonymizer(List<AnonymizationRule> rules,
                                                           UnaryOperator<AnonymizerConfigurationBuilder<Ticket>> settings) {
        return AnonymizerSetup.<Ticket>createAnonymizer(config -> settings.apply(config
                .fieldMapper(Ticket.mapper())
                .rulesProvider(ticket -> rules)));
    }

    /**
     * Called with no arguments, this builds a service with an empty rule list.
     */
    private static AnonymizationService<Ticket> anonymizer(AnonymizationRule... rules) {
        return anonymizer(List.of(rules), config -> config);
    }

    @Test
    void fieldMapperWithoutMatchingInjectorOrExtractorIsRefused() {
        // noInjector has only a URL extractor; noExtractor has only a list injector for TAB_NAME.
        var noInjector = AnonymizationFieldMapper.<Ticket>createFieldMapper().extractingField(FieldToAnonymize.URL_FIELD, Ticket::getTitle);
        var noExtractor = AnonymizationFieldMapper.<Ticket>createFieldMapper().injectingList(FieldToAnonymize.TAB_NAME, (values, ticket) -> ticket);

        // Validation happens inside createAnonymizer, before any entity is anonymized. The message
        // ends with the field's name, e.g. "url" or "tabName".
        var missingInjector = assertThrows(AnonymizationException.class,
                () -> AnonymizerSetup.<Ticket>createAnonymizer(config -> config.fieldMapper(noInjector)));
        var missingExtractor = assertThrows(AnonymizationException.class,
                () -> AnonymizerSetup.<Ticket>createAnonymizer(config -> config.fieldMapper(noExtractor)));

        assertTrue(missingInjector.getMessage().endsWith("matching injector: url"), missingInjector.getMessage());
        assertTrue(missingExtractor.getMessage().endsWith("matching extractor: tabName"), missingExtractor.getMessage());
    }

    @Test
    void regexRulesMaskSingleListAndMapFieldsWithEachMaskingType() {
        // A TestRule built without a masking type hashes one way: the expected title holds the
        // SHA-256 hex of the matched text.
        var hash = TestRule.builder().regex("secret\\d").build();
        var uuid = TestRule.builder().regex("token\\d").maskingType(AnonymizationMaskingType.HASHING_ONE_WAY_DYNAMIC).build();
        var removal = TestRule.builder().regex("drop\\d").maskingType(AnonymizationMaskingType.REMOVE_DATA_SAMPLE).build();
        var service = anonymizer(hash, uuid, removal);
        // "Secret1" matches "secret\\d" despite the capital S, and the hash is taken of the text
        // as written. The map value "plain" matches no rule and must survive unchanged.
        var ticket = new Ticket("a Secret1 b", List.of("x", "y drop2 z"), Map.of("k", "token3 w", "n", "plain"), null);

        var first = service.anonymize(ticket).getAnonymizedEntity();
        // The same ticket is anonymized twice to show that dynamic hashing gives a different value
        // on each call.
        var second = service.anonymize(ticket).getAnonymizedEntity();

        assertEquals("a " + DigestUtils.sha256Hex("Secret1") + " b", first.getTitle());
        assertEquals(List.of("x", "y <REMOVED> z"), first.getLinks());
        assertEquals("plain", first.getAttributes().get("n"));
        String maskedToken = first.getAttributes().get("k");
        // Dynamic hashing puts a 36-character UUID-shaped value in place of "token3".
        assertTrue(maskedToken.matches("[0-9a-f-]{36} w"), maskedToken);
        assertNotEquals(maskedToken, second.getAttributes().get("k"));
    }

    @Test
    void lowestPriorityNumberDecidesOverlappingMatches() {
        // In "hi John Smith Jr!", removal matches "John Smith" (3 to 12) and hash matches "Smith
        // Jr" (8 to 15). Priority 1 beats 5, and the union 3 to 15 is masked once with the
        // winner's type, giving "hi <REMOVED>!".
        var removal = TestRule.builder().regex("john smith").priorityNumber(1).maskingType(AnonymizationMaskingType.REMOVE_DATA_SAMPLE).build();
        var hash = TestRule.builder().regex("smith \\w+").priorityNumber(5).build();
        var unused = TestRule.builder().regex("nowhere").build();

        var result = anonymizer(hash, unused, removal).anonymize(new Ticket("hi John Smith Jr!"));

        assertEquals("hi <REMOVED>!", result.getAnonymizedEntity().getTitle());
        // Both rules count as used even though only one masking type is applied; the rule matching
        // "nowhere" is absent.
        assertEquals(Set.of(removal.getUuid(), hash.getUuid()), Set.copyOf(result.getUsedRules()));
        assertEquals(List.of(RuleOverlap.builder().overrulingUuid(removal.getUuid()).undercutUuid(hash.getUuid()).noOfOverlaps(1L).build()),
                List.copyOf(result.getOverlappingRules()));
    }

    @Test
    void aLaterMatchSpanningTwoRegionsJoinsThemIntoOneMask() {
        // In "hi alice bob!", "alice" (3 to 7) and "bob" (9 to 11) are separate matches. "ce b" (6
        // to 9) overlaps both, so all three become one region and yield a single <REMOVED> instead
        // of two.
        var names = TestRule.builder().regex("alice|bob").priorityNumber(1).maskingType(AnonymizationMaskingType.REMOVE_DATA_SAMPLE).build();
        var bridge = TestRule.builder().regex("ce b").priorityNumber(2).build();

        assertEquals("hi <REMOVED>!", anonymizer(names, bridge).anonymize(new Ticket("hi alice bob!")).getAnonymizedEntity().getTitle());
    }

    @Test
    void brokenRegexOrNoRulesLeaveTheEntityUnchanged() {
        // "[this" is not a valid pattern; the rule is skipped instead of failing the call.
        var ticket = new Ticket("keep [this");

        assertEquals("keep [this", anonymizer(TestRule.builder().regex("[this").build()).anonymize(ticket).getAnonymizedEntity().getTitle());
        // With no rules, the very same instance comes back, not a copy.
        assertSame(ticket, anonymizer().anonymize(ticket).getAnonymizedEntity());
    }

    @Test
    void dictionaryRulesMatchIgnoringCaseAndFollowReloads() {
        // The rule names its dictionary only by "names", so the dictionary is looked up at match
        // time.
        var rule = TestRule.builder().bannedWordsDictionary("names").maskingType(AnonymizationMaskingType.REMOVE_DATA_SAMPLE).build();
        var service = anonymizer(List.of(rule), config -> config.anonymizationDictionary(new AnonymizationDictionary("names", "alice\nBob")));
        var ticket = new Ticket("ALICE met bob and carol");

        // "ALICE" and "bob" match "alice" and "Bob" regardless of case; "carol" is not in the
        // dictionary yet.
        assertEquals("<REMOVED> met <REMOVED> and carol", service.anonymize(ticket).getAnonymizedEntity().getTitle());

        // Reloading under the same name replaces the entries, so afterwards only "carol" is
        // removed and the earlier names pass through.
        service.getCacheController().reloadDictionaries(List.of(new AnonymizationDictionary("names", "Carol")));

        assertEquals("ALICE met bob and <REMOVED>", service.anonymize(ticket).getAnonymizedEntity().getTitle());
    }

    @Test
    void builtContextAnonymizesLikeTheEntityAndLendsItsRulesToGenericEntities() {
        var service = anonymizer(TestRule.builder().regex("secret").maskingType(AnonymizationMaskingType.REMOVE_DATA_SAMPLE).build());
        var ticket = new Ticket("a secret");

        // Building the context once lets it be reused both for the ticket and for unrelated
        // generic entities.
        AnonymizationContext<Ticket> context = service.buildAnonymizationContext(ticket);
        // The GenericEntity holds only a URL field, yet the rules come from the ticket's context:
        // "/secret/page" becomes "/<REMOVED>/page".
        var generic = service.anonymizeGenericInContext(new GenericEntity(Map.of(FieldToAnonymize.URL_FIELD, "/secret/page")), context);

        assertEquals(service.anonymize(ticket).getAnonymizedEntity(), service.anonymize(context).getAnonymizedEntity());
        assertEquals(Map.of(FieldToAnonymize.URL_FIELD, "/<REMOVED>/page"), generic.getAnonymizedEntity().getFields());
        // A null context is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> service.anonymize((AnonymizationContext<Ticket>) null));
    }

    @Test
    void hooksSeeTheContextTheMetadataAndTheErrors() {
        // The rule covers content and screenshots, so both the text and the image anonymizer run.
        var rule = TestRule.builder().regex("SECRET").scopes(List.of(AnonymizationScope.CONTENT, AnonymizationScope.SCREENSHOTS)).build();
        var screenshot = new RenderedScreenshot("png", null, "SECRET");
        List<Object> contexts = new ArrayList<>();
        List<AnonymizerExecutionMetadata> metadata = new ArrayList<>();
        var service = anonymizer(List.of(rule), config -> config
                .screenshotExtractorFactory(ticket -> screenshot)
                .preAnonymizerHook(contexts::add)
                .postAnonymizerHook(metadata::add));
        var context = service.buildAnonymizationContext(new Ticket("SECRET"));

        service.anonymize(context);

        // The pre-hook fires once per anonymizer with the same context, hence two identical
        // entries.
        assertEquals(List.of(context, context), contexts);
        // The first metadata entry comes from the text anonymizer and the last from the image
        // anonymizer, which also reports that screenshot masking ran.
        assertTrue(metadata.getFirst().getExecutionTimes().containsKey("text_anonymization_time"));
        assertTrue(metadata.getLast().getExecutionTimes().containsKey("image_anonymization_time"));
        assertTrue(metadata.getLast().isScreenshotAnonymizationPerformed());

        var failure = new IllegalStateException("extractor down");
        List<Exception> errors = new ArrayList<>();
        List<Duration> durations = new ArrayList<>();
        var failing = anonymizer(List.of(rule), config -> config
                .screenshotExtractorFactory(ticket -> failingExtractor(failure))
                .errorHook((exception, duration) -> {
                    errors.add(exception);
                    durations.add(duration);
                }));

        // The extractor's exception reaches the caller as the same instance, unwrapped. The error
        // hook receives it first along with a non-negative duration.
        assertSame(failure, assertThrows(IllegalStateException.class, () -> failing.anonymize(new Ticket("SECRET"))));
        assertEquals(List.of(failure), errors);
        assertTrue(durations.getFirst() != null && !durations.getFirst().isNegative());
    }

    @Test
    void configuredMaskingStrategyFactoryDecidesTheMask() {
        // The factory receives a region and returns a token-to-mask function; here each character
        // becomes "#", so "secret" (6 characters) turns into "######".
        var service = anonymizer(List.of(TestRule.builder().regex("secret").build()),
                config -> config.maskingStrategyFactory(region -> token -> "#".repeat(token.length())));

        AnonymizerResult<Ticket> result = service.anonymize(new Ticket("a secret"));

        assertEquals("a ######", result.getAnonymizedEntity().getTitle());
    }

    /**
     * Both methods throw, so the failure surfaces whichever one the service calls first.
     */
    private static ScreenshotExtractor failingExtractor(RuntimeException failure) {
        return new ScreenshotExtractor() {
            @Override
            public ai.kyp.anonymization.external.screenshot.OcrResult getResult() {
                throw failure;
            }

            @Override
            public String getScreenshotContentBase64() {
                throw failure;
            }
        };
    }
}
