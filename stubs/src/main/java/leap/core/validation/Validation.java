// Stand-in for a leap validation: collects the error messages of one validation run.
package leap.core.validation;

import java.util.ArrayList;
import java.util.List;

public class Validation {

    private final Errors errors = new Errors();

    public Errors errors() {
        return errors;
    }

    public static class Errors {

        private final List<String> messages = new ArrayList<>();

        public void add(String message) {
            messages.add(message);
        }

        /**
         * All messages, joined by "; ".
         */
        public String getMessage() {
            return String.join("; ", messages);
        }
    }
}
