package ai.kyp.anonymization.external;

import ai.kyp.anonymization.external.configuration.AnonymizationCacheController;
import ai.kyp.anonymization.external.input.AnonymizationContext;
import ai.kyp.anonymization.external.input.GenericEntity;
import ai.kyp.anonymization.external.output.AnonymizerExecutionMetadata;
import ai.kyp.anonymization.external.output.AnonymizerResult;
import ai.kyp.anonymization.external.rules.AnonymizationRulesProvider;
import ai.kyp.anonymization.internal.input.AnonymizationContextBuilder;
import ai.kyp.anonymization.internal.input.ScopeExtractor;
import ai.kyp.anonymization.internal.masking.Anonymizer;
import ai.kyp.anonymization.internal.masking.FieldToAnonymizeKey;
import ai.kyp.anonymization.internal.output.AnonymizerResultInternal;
import ai.kyp.anonymization.internal.output.ScopeInjector;
import ai.kyp.anonymization.internal.screenshot.ocr.NoopScreenshotExtractor;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.time.StopWatch;

/**
 * Entry point that runs every configured anonymizer over one entity's context and writes the
 * merged masked values back into the entity through the scope injector.
 */
@Slf4j
@AllArgsConstructor
public class AnonymizationService<EntityT> {
  private final List<Anonymizer> anonymizers;
  private final AnonymizationContextBuilder<EntityT> contextBuilder;
  private final ScopeInjector<EntityT> scopeInjector;
  private final AnonymizationRulesProvider<EntityT> rulesProvider;
  private final Consumer<AnonymizationContext<EntityT>> preAnonymizerHook;
  private final Consumer<AnonymizerExecutionMetadata> postAnonymizerHook;
  private final BiConsumer<Exception, Duration> errorHook;
  @Getter private final AnonymizationCacheController cacheController;

  /**
   * Gets the context object for the entity. Use this method if you intend to perform many iterative
   * anonymizations of an entity.
   *
   * @param entity The entity we want to anonymizer
   * @return The context of the anonymization
   */
  public AnonymizationContext<EntityT> buildAnonymizationContext(final EntityT entity) {
    final var rules = rulesProvider.getMatchingRules(entity);
    return contextBuilder.buildAnonymizationContext(entity, rules);
  }

  /**
   * Anonymizes the entity. Each anonymizer will receive our anonymization context and we will run a
   * final injection on {@link ScopeInjector}.
   *
   * @param entity An entity we want to anonymize
   * @return The result of the anonymization
   */
  public AnonymizerResult<EntityT> anonymize(final EntityT entity) {
    return anonymize(buildAnonymizationContext(entity));
  }

  /**
   * Anonymizes the entity. Each anonymizer will receive our anonymization context and we will run a
   * final injection on {@link ScopeInjector}.
   *
   * @param context The built context of the entity we want to anonymizer
   * @return The result of the anonymization
   */
  public AnonymizerResult<EntityT> anonymize(final AnonymizationContext<EntityT> context) {
    if (Objects.isNull(context)) {
      throw new IllegalArgumentException("Anonymization context cannot be null");
    }
    // With no matching rules nothing can be masked, so the entity is returned as is and no hooks
    // run.
    if (context.hasEmptyRules()) {
      return AnonymizerResult.unchangedEntity(context.getEntity());
    }
    if (anonymizers == null || anonymizers.isEmpty()) {
      return AnonymizerResult.unchangedEntity(context.getEntity());
    }
    // Each anonymizer sees the same context; results are folded left to right with
    // mergeNewScopesOnly, so the list order decides which result a later one is merged into.
    final var maybeResult =
        anonymizers.stream()
            .map(anonymizer -> anonymizeInternal(anonymizer, context))
            .reduce(AnonymizerResultInternal::mergeNewScopesOnly);
    // The reduce only comes back empty for an empty stream, which the guard above already rules
    // out, so the fallback to the unchanged entity is defensive.
    return maybeResult
        .map(
            result ->
                AnonymizerResult.<EntityT>builder()
                    .anonymizedEntity(scopeInjector.injectScopeValues(context.getEntity(), result))
                    .overlappingRules(result.getOverlappingRules())
                    .usedRules(result.getUsedRules())
                    .errors(result.getErrors())
                    .build())
        .orElse(AnonymizerResult.unchangedEntity(context.getEntity()));
  }

  /**
   * Uses the rules of the context created for an object to anonymize a generic entity.
   *
   * @param genericEntity The generic entity we want to anonymize
   * @param context The built context whose rules are applied to the generic entity
   * @return The result of the anonymization
   */
  public AnonymizerResult<GenericEntity> anonymizeGenericInContext(
      final GenericEntity genericEntity, final AnonymizationContext<?> context) {
    if (Objects.isNull(context)) {
      throw new IllegalArgumentException("Anonymization context cannot be null");
    }
    if (context.hasEmptyRules()) {
      return AnonymizerResult.unchangedEntity(genericEntity);
    }
    if (anonymizers == null || anonymizers.isEmpty()) {
      return AnonymizerResult.unchangedEntity(genericEntity);
    }
    // Generic entity has no screenshots
    final var contextBuilder =
        new AnonymizationContextBuilder<>(
            detectionConfig -> new NoopScreenshotExtractor(),
            new ScopeExtractor<>(genericEntity.getMapper()));
    // Only the rules are borrowed from the given context, in their priority order; fields are
    // extracted again from the generic entity.
    final var genericContext =
        contextBuilder.buildAnonymizationContext(
            genericEntity, context.getPriorityOrderedRules());
    final var maybeResult =
        anonymizers.stream()
            .map(anonymizer -> anonymizer.anonymize(genericContext))
            .reduce(AnonymizerResultInternal::mergeNewScopesOnly);
    return maybeResult
        .map(
            result ->
                AnonymizerResult.<GenericEntity>builder()
                    .anonymizedEntity(
                        new ScopeInjector<>(genericEntity.getMapper())
                            .injectScopeValues(genericContext.getEntity(), result))
                    .overlappingRules(result.getOverlappingRules())
                    .usedRules(result.getUsedRules())
                    .errors(result.getErrors())
                    .build())
        .orElse(AnonymizerResult.unchangedEntity(genericContext.getEntity()));
  }

  /**
   * Wraps a single anonymizer with the hooks; the pre hook runs once per anonymizer, not once per
   * entity.
   */
  private AnonymizerResultInternal anonymizeInternal(
      final Anonymizer anonymizer, final AnonymizationContext<EntityT> context) {
    if (preAnonymizerHook != null) {
      preAnonymizerHook.accept(context);
    }
    // The watch is only read on failure, so only failed runs report a duration.
    final var stopWatch = StopWatch.createStarted();
    try {
      var result = anonymizer.anonymize(context);
      // Combine the context's fields with the ones this anonymizer produced
      Map<FieldToAnonymizeKey, String> all = new HashMap<>();
      all.putAll(context.getFieldsToAnonymize());
      all.putAll(result.getAnonymizedFields());
      result.setAllFields(all);
      if (postAnonymizerHook != null) {
        postAnonymizerHook.accept(result.getMetadata());
      }
      return result;
    } catch (Exception e) {
      stopWatch.stop();
      if (Objects.nonNull(errorHook)) {
        errorHook.accept(e, stopWatch.getDuration());
      }
      // The exception is rethrown after the error hook, so one failing anonymizer aborts the whole
      // anonymize call.
      throw e;
    }
  }
}
