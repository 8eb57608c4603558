/*
 * Assembles an AnonymizationService from an AnonymizerConfiguration by building each collaborator
 * once and handing shared ones to several consumers. The dictionaries are preprocessed into one
 * DictionaryMatcherCache held by both the dictionary evaluator and the cache controller, and the
 * single TextAnonymizer is reused by the default screenshot client. Optional configuration parts
 * left null are replaced with defaults before the service is built.
 */
package ai.kyp.anonymization.internal.configuration;

import ai.kyp.anonymization.external.AnonymizationService;
import ai.kyp.anonymization.external.configuration.AnonymizationCacheController;
import ai.kyp.anonymization.external.configuration.AnonymizerConfiguration;
import ai.kyp.anonymization.external.rules.AnonymizationRuleEvaluator;
import ai.kyp.anonymization.external.screenshot.ScreenshotExtractor;
import ai.kyp.anonymization.internal.input.AnonymizationContextBuilder;
import ai.kyp.anonymization.internal.input.ScopeExtractor;
import ai.kyp.anonymization.internal.masking.RegionMasker;
import ai.kyp.anonymization.internal.masking.ScreenshotAnonymizer;
import ai.kyp.anonymization.internal.masking.TextAnonymizer;
import ai.kyp.anonymization.internal.output.ScopeInjector;
import ai.kyp.anonymization.internal.rules.dictionary.DictionaryMatcherCache;
import ai.kyp.anonymization.internal.rules.dictionary.DictionaryPatternEvaluator;
import ai.kyp.anonymization.internal.screenshot.ocr.BlackStripImageMaskingStrategy;
import ai.kyp.anonymization.internal.screenshot.ocr.NoopScreenshotExtractor;
import ai.kyp.anonymization.internal.screenshot.ocr.OcrTextAnonymizationClient;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AnonymizerFactory<EntityT> {
    /**
     * Builds the anonymization service with text and screenshot anonymizers from the given configuration.
     */
    public AnonymizationService<EntityT> createAnonymizer(AnonymizerConfiguration<EntityT> config) {
        log.debug("Preprocessing anonymization dictionaries");
        // Built and filled once per service; the same instance goes to DictionaryPatternEvaluator
        // and AnonymizationCacheController, so both work on the same matchers.
        DictionaryMatcherCache dictionaryMatcherCache = new DictionaryMatcherCache();
        dictionaryMatcherCache.addAll(config.getAnonymizationDictionaries());
        log.debug("Done");
        //TODO check if masking strategies are defined ?

        var textAnonymizer = new TextAnonymizer(
                new AnonymizationRuleEvaluator(),
                new DictionaryPatternEvaluator(dictionaryMatcherCache),
                new RegionMasker(config.getMaskingStrategyFactory())
        );
        // A null client in the configuration falls back to OCR-based anonymization that runs
        // recognized text through this same textAnonymizer, paired with
        // BlackStripImageMaskingStrategy.
        var screenshotAnonymizationClient = Optional.ofNullable(config.getScreenshotAnonymizationClient())
                .orElseGet(() -> new OcrTextAnonymizationClient(textAnonymizer, new BlackStripImageMaskingStrategy()));
        var screenshotAnonymizer = new ScreenshotAnonymizer(screenshotAnonymizationClient);

        // Extractor and injector share one field mapper; ScopeExtractor validates it on
        // construction, so an invalid mapper makes createAnonymizer fail here.
        var scopeExtractor = new ScopeExtractor<>(config.getFieldMapper());
        var scopeInjector = new ScopeInjector<>(config.getFieldMapper());

        // Without a configured factory, every entity gets a NoopScreenshotExtractor.
        Function<EntityT, ScreenshotExtractor> screenshotExtractorFactory = Optional.ofNullable(config.getScreenshotExtractorFactory())
                .orElseGet(() -> f -> new NoopScreenshotExtractor());
        var contextBuilder = new AnonymizationContextBuilder<>(screenshotExtractorFactory, scopeExtractor);
        var cacheController = new AnonymizationCacheController(dictionaryMatcherCache);

        // The text anonymizer is listed before the screenshot anonymizer; the rules provider and
        // the three hooks are passed through from the configuration unchanged.
        return new AnonymizationService<>(List.of(textAnonymizer, screenshotAnonymizer), contextBuilder, scopeInjector,
                config.getRulesProvider(), config.getPreAnonymizerHook(), config.getPostAnonymizerHook(), config.getErrorHook(),
                cacheController
        );
    }
}
