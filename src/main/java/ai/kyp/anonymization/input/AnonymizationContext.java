/*
 * Holds each field's extracted text alongside the rules to apply, filled through Lombok's builder
 * with one field entry or rule per singular adder call; readers look up text per field and get the
 * rules back in priority order.
 */
package ai.kyp.anonymization.input;

import ai.kyp.anonymization.enums.FieldToAnonymize;
import ai.kyp.anonymization.rules.AnonymizationRule;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Builder;
import lombok.Singular;

@Builder
public class AnonymizationContext<T> {

  @Singular("fieldToAnonymize")
  private Map<FieldToAnonymize, T> fieldsToAnonymize;

  @Singular
  private List<AnonymizationRule> rules;

  /**
   * Returns null both when no map is present and when the field has no entry.
   */
  public T getFieldValue(FieldToAnonymize field){
    if(Objects.isNull(fieldsToAnonymize)){
      return null;
    }
    return fieldsToAnonymize.get(field);
  }

  /**
   * Sorts ascending by priority number, so lower numbers come first; the stable sort keeps
   * insertion order among equal numbers.
   */
  public List<AnonymizationRule> getPriorityOrderedRules(){
    return rules.stream()
        .sorted(Comparator.comparingInt(AnonymizationRule::getPriorityNumber))
        .toList();

  }

}
