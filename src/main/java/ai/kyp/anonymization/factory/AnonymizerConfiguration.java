/*
 * Collects the parts that AnonymizerFactory reads to assemble an AnonymizationService, set through
 * a Lombok builder. Only the masking strategy factory has a default, so any other field left unset
 * stays null. The factory replaces a null dictionary reader with an empty one, and the service
 * skips null hooks.
 */
package ai.kyp.anonymization.factory;

import ai.kyp.anonymization.AnonymizationFieldMapper;
import ai.kyp.anonymization.input.AnonymizationContext;
import ai.kyp.anonymization.masking.DefaultMaskingStrategyFactory;
import ai.kyp.anonymization.masking.MaskingStrategyFactory;
import ai.kyp.anonymization.output.AnonymizerResultInternal;
import ai.kyp.anonymization.rules.AnonymizationDictionaryReader;
import ai.kyp.anonymization.rules.AnonymizationRulesProvider;
import ai.kyp.anonymization.screenshots.presidio.ScreenshotAnonymizationClient;

import java.util.function.Consumer;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class AnonymizerConfiguration<EntityT> {

    /**
     * Builder.Default keeps this default for builder-made instances. Without it the builder would
     * leave the field null.
     */
    @Builder.Default
    private MaskingStrategyFactory maskingStrategyFactory = new DefaultMaskingStrategyFactory();

    private AnonymizationRulesProvider<EntityT> rulesProvider;

    private AnonymizationDictionaryReader dictionaryReader;

    /**
     * The same mapper feeds both scope extraction and injection, so each field needs both an
     * extractor and an injector.
     */
    private AnonymizationFieldMapper<EntityT> fieldMapper;

    private ScreenshotAnonymizationClient screenshotAnonymizationClient;

    private Consumer<AnonymizationContext<String>> preAnonymizerHook;

    private Consumer<AnonymizerResultInternal<String>> postAnonymizerHook;

}
