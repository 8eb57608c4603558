package ai.kyp.anonymization.external.output;

import ai.kyp.anonymization.external.enums.FieldToAnonymize;
import ai.kyp.anonymization.external.overlap.RuleOverlap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.Builder;
import lombok.Value;
import lombok.With;

@Value
@With
@Builder
public final class AnonymizerResult<EntityT> {

  EntityT anonymizedEntity;
  @Builder.Default
  Collection<UUID> usedRules = new ArrayList<>();
  @Builder.Default
  Collection<RuleOverlap> overlappingRules = new ArrayList<>();
  @Builder.Default
  Map<FieldToAnonymize, AnonymizationError> errors = new HashMap<>();

  /**
   * Built results always carry empty rule, overlap and error collections rather than null, so callers can
   * iterate them without checks.
   */
  public static <EntityT> AnonymizerResult<EntityT> unchangedEntity(final EntityT entity) {
    return AnonymizerResult.<EntityT>builder()
            .anonymizedEntity(entity)
            .build();
  }
}
