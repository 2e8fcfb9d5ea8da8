// Stand-in for a leap argument validator.
package leap.web.action;

import leap.core.validation.Validation;
import leap.lang.Out;

public interface ArgumentValidator {

    /**
     * False when the value fails, with a message added to the validation.
     */
    boolean validate(Validation validation, Argument argument, Object value, Out<Object> out);
}
