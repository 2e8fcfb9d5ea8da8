// Stand-in for the leap bean factory: a plain container, one instance a type, made on first use.
package leap.core;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import leap.core.annotation.Inject;
import leap.lang.Exceptions;
import leap.lang.annotation.Init;

import org.springframework.beans.factory.config.DependencyDescriptor;
import org.springframework.context.ApplicationContext;
import org.springframework.util.StreamUtils;

/**
 * A concrete class is made by its no-arg constructor, an interface by the implementation named in
 * META-INF/services/&lt;interface&gt;. The @Inject fields of a new bean are filled by type (a Spring type
 * from the Spring context), then its @Init methods are called.
 */
public class BeanFactory {

    private final ApplicationContext springContext;
    private final Map<Class<?>, Object> beans = new HashMap<>();

    public BeanFactory(ApplicationContext springContext, AppConfig config) {
        this.springContext = springContext;
        beans.put(BeanFactory.class, this);
        beans.put(AppConfig.class, config);
    }

    public synchronized <T> T getBean(Class<T> type) {
        Object bean = beans.get(type);
        if (null == bean) {
            if (type.isInterface()) {
                List<Class<?>> implementations = implementations(type);
                if (implementations.isEmpty()) {
                    throw new IllegalStateException("No implementation of " + type.getName() + " in META-INF/services");
                }
                bean = getBean(implementations.get(0));
            } else {
                bean = create(type);
            }
            beans.put(type, bean);
        }
        return type.cast(bean);
    }

    /**
     * One bean for each implementation named in META-INF/services/&lt;type&gt;.
     */
    public <T> List<T> getBeans(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Class<?> implementation : implementations(type)) {
            list.add(type.cast(getBean(implementation)));
        }
        return list;
    }

    private List<Class<?>> implementations(Class<?> type) {
        List<Class<?>> classes = new ArrayList<>();
        try {
            Enumeration<URL> files = getClass().getClassLoader().getResources("META-INF/services/" + type.getName());
            while (files.hasMoreElements()) {
                String text = StreamUtils.copyToString(files.nextElement().openStream(), StandardCharsets.UTF_8);
                for (String line : text.split("\n")) {
                    String name = line.replaceAll("#.*", "").trim();
                    if (!name.isEmpty()) {
                        classes.add(Class.forName(name));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Implementation of " + type.getName() + " not found", e);
        }
        return classes;
    }

    private Object create(Class<?> type) {
        try {
            Object bean = type.newInstance();
            beans.put(type, bean);
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Inject.class)) {
                        field.setAccessible(true);
                        field.set(bean, resolve(field));
                    }
                }
            }
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Init.class)) {
                    method.setAccessible(true);
                    method.invoke(bean);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw Exceptions.uncheck(e);
        }
    }

    private Object resolve(Field field) {
        if (field.getType().getName().startsWith("org.springframework.")) {
            return springContext.getAutowireCapableBeanFactory().resolveDependency(new DependencyDescriptor(field, true), null);
        }
        return getBean(field.getType());
    }
}
