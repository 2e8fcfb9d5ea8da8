// Stand-in for the leap library's Try: runs a block and rethrows a checked exception unchecked.
package leap.lang;

public class Try {

    public interface ThrowableRunnable {
        void run() throws Throwable;
    }

    public static void throwUnchecked(ThrowableRunnable block) {
        try {
            block.run();
        } catch (Throwable e) {
            throw Exceptions.uncheck(e);
        }
    }
}
