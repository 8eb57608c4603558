/*
 * Holds the options an anonymizer is assembled from, set through the Lombok builder and read back
 * through getters. Only the masking strategy factory has a default; the other fields stay null
 * unless the builder sets them.
 */
package ai.kyp.anonymization.external.configuration;

import ai.kyp.anonymization.external.input.AnonymizationContext;
import ai.kyp.anonymization.external.input.AnonymizationFieldMapper;
import ai.kyp.anonymization.external.output.AnonymizerExecutionMetadata;
import ai.kyp.anonymization.external.rules.AnonymizationRulesProvider;
import ai.kyp.anonymization.external.rules.dictionary.AnonymizationDictionary;
import ai.kyp.anonymization.external.screenshot.ScreenshotExtractor;
import ai.kyp.anonymization.internal.masking.DefaultMaskingStrategyFactory;
import ai.kyp.anonymization.internal.masking.MaskingStrategyFactory;
import ai.kyp.anonymization.internal.screenshot.ScreenshotAnonymizationClient;

import java.time.Duration;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

@Builder
@Getter
public class AnonymizerConfiguration<EntityT> {
  @Builder.Default
  private MaskingStrategyFactory maskingStrategyFactory = defaultMaskingStrategyFactory();

  private AnonymizationRulesProvider<EntityT> rulesProvider;
  private AnonymizationFieldMapper<EntityT> fieldMapper;
  private ScreenshotAnonymizationClient screenshotAnonymizationClient;
  private Function<EntityT, ScreenshotExtractor> screenshotExtractorFactory;
  private Consumer<AnonymizationContext<EntityT>> preAnonymizerHook;
  private Consumer<AnonymizerExecutionMetadata> postAnonymizerHook;
  private BiConsumer<Exception, Duration> errorHook;
  @Singular private List<AnonymizationDictionary> anonymizationDictionaries;

  private static MaskingStrategyFactory defaultMaskingStrategyFactory() {
    return new DefaultMaskingStrategyFactory();
  }
}
