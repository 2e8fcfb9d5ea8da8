// Stand-in for the leap library's reflection helpers, over Spring's ReflectionUtils.
package leap.lang.reflect;

import java.lang.reflect.Field;

import org.springframework.util.ReflectionUtils;

public class Reflection {

    /**
     * The field of that name declared by the class or one of its superclasses, or null.
     */
    public static Field findField(Class<?> type, String name) {
        return ReflectionUtils.findField(type, name);
    }
}
