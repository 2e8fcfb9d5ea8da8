// Stand-in for the leap validation manager.
package leap.core.validation;

public class ValidationManager {

    public Validation createValidation() {
        return new Validation();
    }
}
