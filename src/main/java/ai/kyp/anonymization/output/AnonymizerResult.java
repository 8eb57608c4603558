package ai.kyp.anonymization.output;

import ai.kyp.anonymization.rules.RuleOverlap;

import java.util.ArrayList;
import java.util.Collection;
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

  /**
   * Built results always carry empty rule and overlap lists rather than null, so callers can
   * iterate them without checks.
   */
  public static <EntityT> AnonymizerResult<EntityT> unchangedEntity(final EntityT entity) {
    return AnonymizerResult.<EntityT>builder()
            .anonymizedEntity(entity)
            .build();
  }
}
