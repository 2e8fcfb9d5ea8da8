/*
 * Registers a JmmsDataSource as the application's DataSource bean only when all three class-level
 * conditions hold: jmms.enabled is true or absent, no DataSource or XADataSource bean exists yet,
 * and neither spring.datasource.type nor spring.datasource.url is set. The nested Condition asks
 * AnyPropertyCondition whether either Spring property is present and inverts that answer, so an
 * explicitly configured Spring data source takes the place of this one.
 */
package jmms.spring;

import javax.sql.DataSource;
import javax.sql.XADataSource;

import org.springframework.boot.autoconfigure.condition.AnyNestedCondition;
import org.springframework.boot.autoconfigure.condition.ConditionMessage;
import org.springframework.boot.autoconfigure.condition.ConditionOutcome;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.SpringBootCondition;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ConfigurationCondition;
import org.springframework.core.type.AnnotatedTypeMetadata;

@Configuration
@Conditional(JmmsDataSourceConfiguration.Condition.class)
@ConditionalOnProperty(prefix = "jmms",value = "enabled",havingValue = "true",matchIfMissing = true)
@ConditionalOnMissingBean({DataSource.class, XADataSource.class})
public class JmmsDataSourceConfiguration {

    @Bean
    public DataSource dataSource() {
        return new JmmsDataSource();
    }

    static final class Condition extends SpringBootCondition {

        private final AnyPropertyCondition anyPropertyCondition = new AnyPropertyCondition();

        /**
         * anyMatches is true when any nested property condition matches, which here means noMatch
         * and no jmms bean; for example, setting spring.datasource.url alone is enough to skip
         * JmmsDataSource.
         */
        public ConditionOutcome getMatchOutcome(ConditionContext context, AnnotatedTypeMetadata metadata) {
            ConditionMessage.Builder message = ConditionMessage.forCondition("JmmsDataSource");
            if (anyMatches(context, metadata, this.anyPropertyCondition)) {
                return ConditionOutcome.noMatch(message.foundExactly("supported data source"));
            } else {
                return ConditionOutcome.match(message.foundExactly("jmms data source"));
            }
        }
    }

    static final class AnyPropertyCondition extends AnyNestedCondition {
        AnyPropertyCondition() {
            // PARSE_CONFIGURATION evaluates the nested conditions while the configuration class is
            // parsed, before any bean is registered, which is enough because they read only
            // properties.
            super(ConfigurationCondition.ConfigurationPhase.PARSE_CONFIGURATION);
        }

        /**
         * With no havingValue given, this matches whenever the property is present and not set to
         * false.
         */
        @ConditionalOnProperty(
                prefix = "spring.datasource",
                name = {"type"}
        )
        static class ExplicitType {
        }

        @ConditionalOnProperty(
                prefix = "spring.datasource",
                name = {"url"}
        )
        static class ExplicitUrl {
        }

    }
}
