/*
 * Lets the jmms engine inject Spring dependencies into objects it creates, by delegating to
 * Spring's autowire-capable factory and returning the same instance.
 */
package jmms.spring;

import jmms.engine.BeanAutowirer;

import leap.core.annotation.Inject;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class SpringBeanAutowirer implements BeanAutowirer {

    @Inject
    protected AutowireCapableBeanFactory factory;

    @Override
    public <T> T autowire(T bean) {
        factory.autowireBean(bean);
        return bean;
    }

}
