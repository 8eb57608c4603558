package ai.kyp.anonymization.factory;

import ai.kyp.anonymization.AnonymizationService;
import ai.kyp.anonymization.input.AnonymizationContextBuilder;
import ai.kyp.anonymization.input.ScopeExtractor;
import ai.kyp.anonymization.masking.RegionMasker;
import ai.kyp.anonymization.masking.ScreenshotAnonymizer;
import ai.kyp.anonymization.masking.TextAnonymizer;
import ai.kyp.anonymization.output.beans.ScopeInjector;
import ai.kyp.anonymization.rules.AnonymizationDictionaryReader;
import ai.kyp.anonymization.rules.AnonymizationRuleEvaluator;
import ai.kyp.anonymization.rules.dictionary.AnonymizationDictionaryEvaluator;
import ai.kyp.anonymization.rules.dictionary.EmptyDictionaryReader;

import java.util.List;
import java.util.Optional;

/**
 * The factory to instantiate a preconfigured service for anonymization
 * @param <EntityT> an entity (or generic type) requiring anonymization. Should define a matching {@see AnonymizationFieldMapper}
 * for the intended entity.
 */
public class AnonymizerFactory<EntityT> {

    /**
     *
     * @param configuration an anonymizer configuration of all needed components (rule provider, dictionary reader, field mapper, etc.)
     * @return an instance of the {@see AnonymizationService} to be used for anonymizing data
     */
    public AnonymizationService<EntityT> createAnonymizer(AnonymizerConfiguration<EntityT> configuration) {

        // A missing dictionary reader falls back to an empty one, so dictionary evaluation still
        // runs without configuration.
        AnonymizationDictionaryReader dictionaryReader = Optional.ofNullable(configuration.getDictionaryReader()).orElseGet(EmptyDictionaryReader::new);

        TextAnonymizer textAnonymizer = new TextAnonymizer(new AnonymizationRuleEvaluator(),
                new AnonymizationDictionaryEvaluator(dictionaryReader),
                new RegionMasker(configuration.getMaskingStrategyFactory()));

        // The screenshot client is passed through as given, even when it is null.
        ScreenshotAnonymizer screenshotAnonymizer = new ScreenshotAnonymizer(configuration.getScreenshotAnonymizationClient());

        ScopeExtractor<EntityT> scopeExtractor = new ScopeExtractor<>(configuration.getFieldMapper());

        // Extractor and injector share the same field mapper, so its extractor and injector keys
        // must match, as validate() checks.
        ScopeInjector<EntityT> scopeInjector = new ScopeInjector<>(configuration.getFieldMapper());

        AnonymizationContextBuilder<EntityT> contextBuilder = new AnonymizationContextBuilder<>(scopeExtractor);

        // Text anonymization runs before screenshot anonymization; this order also sets the merge
        // order of their results.
        return new AnonymizationService<>(List.of(textAnonymizer, screenshotAnonymizer),
                contextBuilder,
                scopeInjector,
                configuration.getRulesProvider(),
                configuration.getPreAnonymizerHook(),
                configuration.getPostAnonymizerHook());
    }

}
