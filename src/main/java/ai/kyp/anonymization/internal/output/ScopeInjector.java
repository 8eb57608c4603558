package ai.kyp.anonymization.internal.output;

import ai.kyp.anonymization.external.enums.FieldToAnonymize;
import ai.kyp.anonymization.external.input.AnonymizationFieldMapper;
import ai.kyp.anonymization.internal.masking.FieldToAnonymizeKey;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

public class ScopeInjector<EntityT> {

	private final AnonymizationFieldMapper<EntityT> anonymizationFieldMapper;

	public ScopeInjector(AnonymizationFieldMapper<EntityT> fieldMapper) {
		// The mapper is validated once here, so an invalid mapping fails when the injector is
		// built instead of during injection.
		fieldMapper.validate();
		this.anonymizationFieldMapper = fieldMapper;
	}

	/**
	 * Injects the anonymizedFields from the {@link AnonymizerResultInternal} into
	 * the {@code entity}, as defined by {@code anonymizationFieldMapper}.
	 *
	 * @param entity
	 *           original entity to be anonymized
	 * @param anonymizerResultInternal
	 *           result of the anonymization process; if {@code null}, {@code entity} is returned unchanged
	 *
	 * @return the entity returned by the injectors, whose {@link FieldToAnonymize}
	 *         entries have been replaced
	 *         by their anonymized values from {@code anonymizerResultInternal}
	 */
	public EntityT injectScopeValues(EntityT entity, AnonymizerResultInternal anonymizerResultInternal) {
		if (Objects.isNull(anonymizerResultInternal)) {
			return entity;
		}

		EntityT resultEntity = entity;

		// This throws if the result has no anonymizedFields map. Each distinct field is injected
		// once, and each injector call returns the entity passed to the next one.
		Set<FieldToAnonymize> fields = anonymizerResultInternal.getAnonymizedFields().keySet().stream()
				.map(FieldToAnonymizeKey::getFieldToAnonymize).collect(Collectors.toSet());

		for (FieldToAnonymize field : fields) {
			List<Entry<FieldToAnonymizeKey, String>> changesInField = anonymizerResultInternal.getAnonymizedFields()
					.entrySet().stream()
					.filter(entry -> entry.getKey().getFieldToAnonymize() == field)
					.toList();

			resultEntity = injectSingleScope(resultEntity, field, changesInField, anonymizerResultInternal);

		}

		return resultEntity;
	}

	/**
	 * Injects a single field into {@code entity}. If a single-value injector is
	 * registered for the {@link FieldToAnonymize}, the first changed value is used.
	 * Otherwise all extracted values of the field are collected and passed to the
	 * map or list injector.
	 */
	private EntityT injectSingleScope(
		EntityT entity,
		FieldToAnonymize field,
		List<Entry<FieldToAnonymizeKey, String>> changes,
		AnonymizerResultInternal anonymizerResultInternal) {

		// single field
		var singleInjector = getSingleInjector(field);
		if (singleInjector.isPresent()) {
			// Only the first changed value is used. The list is never empty here, because the
			// field was taken from the keys of the anonymized map.
			return singleInjector.get().apply(changes.getFirst().getValue(), entity);
		}

		// multiple fields
		List<Entry<FieldToAnonymizeKey, String>> allPerScope = anonymizerResultInternal.getAllFields().entrySet().stream()
				.filter(entry -> entry.getKey().getFieldToAnonymize() == field)
				.toList();

		var mapInjector = getMapInjector(field);
		if (mapInjector.isPresent()) {
			// Identifiers must be unique within a field, otherwise toMap throws on the duplicate
			// key.
			Map<String, String> map = allPerScope.stream()
					.collect(Collectors.toMap(
							entry -> entry.getKey().getIdentifier(),
							Entry::getValue));
			return mapInjector.get().apply(map, entity);
		}

		var listInjector = getListInjector(field);
		if (listInjector.isPresent()) {
			// order by the numeric identifier
			List<String> list = allPerScope.stream()
					.sorted(Comparator.comparingInt(
							e -> Integer.parseInt(e.getKey().getIdentifier())))
					.map(Entry::getValue)
					.toList();
			return listInjector.get().apply(list, entity);
		}

		// A field with no registered injector leaves the entity unchanged.
		return entity;
	}

	private Optional<BiFunction<String, EntityT, EntityT>> getSingleInjector(FieldToAnonymize fieldToAnonymize) {
		return Optional.ofNullable(anonymizationFieldMapper.getScopeFieldInjectors().get(fieldToAnonymize));
	}

	private Optional<BiFunction<List<String>, EntityT, EntityT>> getListInjector(FieldToAnonymize fieldToAnonymize) {
		return Optional.ofNullable(anonymizationFieldMapper.getScopeListFieldInjectors().get(fieldToAnonymize));
	}

	private Optional<BiFunction<Map<String, String>, EntityT, EntityT>> getMapInjector(FieldToAnonymize fieldToAnonymize) {
		return Optional.ofNullable(anonymizationFieldMapper.getScopeMapFieldInjectors().get(fieldToAnonymize));
	}

}
