// Stand-in for a leap action argument: its validators come from the parameter's annotations,
// of which the stand-in knows javax.validation.constraints.NotNull.
package leap.web.action;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

public class Argument {

    private final String name;
    private final ArgumentValidator[] validators;

    public Argument(String name, Annotation[] annotations) {
        this.name = name;
        List<ArgumentValidator> list = new ArrayList<>();
        for (Annotation annotation : annotations) {
            if (annotation instanceof NotNull) {
                list.add((validation, argument, value, out) -> {
                    if (null == value) {
                        validation.errors().add("'" + argument.name + "' must not be null");
                        return false;
                    }
                    return true;
                });
            }
        }
        this.validators = list.toArray(new ArgumentValidator[0]);
    }

    public ArgumentValidator[] getValidators() {
        return validators;
    }
}
