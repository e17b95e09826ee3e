/*
 * Checked exception that carries only a message string.
 */
package happy.exception;

public class SimpleException extends Exception {

    public SimpleException(String msg) {
        super(msg);
    }
}
