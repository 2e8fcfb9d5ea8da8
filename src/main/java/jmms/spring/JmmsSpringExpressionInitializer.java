/*
 * Exposes jmms modules, entities and the Leap Dao to Spring expression evaluation. init copies the
 * injected Modules and Entities into static fields, because the require and entities functions
 * registered on each evaluation context are static methods with no instance. The bean resolver is
 * wrapped so that the name dao resolves to the injected Dao. Expressions that call these functions
 * depend on init having run first.
 */
package jmms.spring;

import java.util.Map;

import jmms.core.Entities;
import jmms.core.Modules;
import jmms.core.modules.EntityModule;

import leap.core.annotation.Inject;
import leap.lang.Try;
import leap.lang.annotation.Init;
import leap.orm.dao.Dao;
import leap.spring.boot.spel.SpringExpressionInitializer;

import org.springframework.expression.BeanResolver;
import org.springframework.expression.spel.support.StandardEvaluationContext;

public class JmmsSpringExpressionInitializer implements SpringExpressionInitializer {

	private static Modules staticModules;
	private static Entities staticEntities;
	
	@Inject
	protected Modules modules;
    @Inject
    protected Entities entities;
    @Inject
    protected Dao      dao;
	
	@Init
    protected void init() {
		staticModules = modules;
		staticEntities = entities;
    }

	public void initExpressionContext(StandardEvaluationContext ec, Map<String, Object> vars) {
		Try.throwUnchecked(() -> {
			
			// getMethod only finds public methods, and SpEL functions must be static, which is why
			// require and entities are public static.
			ec.registerFunction("require", this.getClass().getMethod("require", String.class));
			ec.registerFunction("entities", this.getClass().getMethod("entities", String.class));
			
			BeanResolver beanResolver = ec.getBeanResolver();
			// Every name other than dao is passed on to the resolver the context had before this
			// wrapper.
			ec.setBeanResolver((ctx, beanName) -> {
				if(beanName.equals("dao")) {
					return dao;
				}
				return beanResolver.resolve(ctx, beanName);
			});
		});
	}
	
	public static Object require(String module) {
		return staticModules.require(module);
	}
	
	public static EntityModule entities(String name) {
		return staticEntities.require(name);
	}
}
