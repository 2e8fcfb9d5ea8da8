// Stand-in for the leap host's SpEL hook: the host hands each evaluation context it makes to its initializers.
package leap.spring.boot.spel;

import java.util.Map;

import org.springframework.expression.spel.support.StandardEvaluationContext;

public interface SpringExpressionInitializer {

    void initExpressionContext(StandardEvaluationContext ec, Map<String, Object> vars);
}
