/*
 * Supplies the anonymization rules that apply to one entity of type EntityT.
 */
package ai.kyp.anonymization.external.rules;

import java.util.List;

public interface AnonymizationRulesProvider<EntityT> {
    public List<AnonymizationRule> getMatchingRules(EntityT entity);
}
