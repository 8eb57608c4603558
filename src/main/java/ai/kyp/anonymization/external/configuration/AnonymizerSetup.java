/*
 * Entry point for building an AnonymizationService: the caller's function fills in a fresh
 * configuration builder, and the built configuration goes to AnonymizerFactory.
 */
package ai.kyp.anonymization.external.configuration;

import ai.kyp.anonymization.external.AnonymizationService;
import ai.kyp.anonymization.internal.configuration.AnonymizerFactory;

import java.util.function.Function;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class AnonymizerSetup {
  public static <EntityT> AnonymizationService<EntityT> createAnonymizer(
      Function<
              AnonymizerConfiguration.AnonymizerConfigurationBuilder<EntityT>,
              AnonymizerConfiguration.AnonymizerConfigurationBuilder<EntityT>>
          config) {
    var configBuilder = AnonymizerConfiguration.<EntityT>builder();
    // build() is called on whatever builder the function returns, so the function must return the
    // builder it was given for its settings to take effect.
    var builtConfig = config.apply(configBuilder).build();
    return new AnonymizerFactory<EntityT>().createAnonymizer(builtConfig);
  }
}
