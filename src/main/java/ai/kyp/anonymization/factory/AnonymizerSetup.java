/*
 * Builds an anonymization service by letting the caller customize a fresh configuration builder,
 * then handing the built configuration to a new factory for each call.
 */
package ai.kyp.anonymization.factory;

import ai.kyp.anonymization.AnonymizationService;

import java.util.function.Function;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class AnonymizerSetup {

    public static <EntityT> AnonymizationService<EntityT> createAnonymizer(
            Function<AnonymizerConfiguration.AnonymizerConfigurationBuilder<EntityT>, AnonymizerConfiguration.AnonymizerConfigurationBuilder<EntityT>> config) {

        AnonymizerConfiguration.AnonymizerConfigurationBuilder<EntityT> configBuilder = AnonymizerConfiguration.builder();
        // The function must return a builder; build is called on whatever it returns, which need
        // not be the one passed in.
        AnonymizerConfiguration<EntityT> builtConfig = config.apply(configBuilder).build();

        AnonymizerFactory<EntityT> factory = new AnonymizerFactory<>();

        return factory.createAnonymizer(builtConfig);
    }

}
