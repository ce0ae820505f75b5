/*
 * Checked exception for this application, with the four usual Exception constructors that hand any
 * message and cause straight to the superclass.
 */
package de.cyranix;

public class BNatorException extends Exception {

    private static final long serialVersionUID = 3257002151103311920L;



    public BNatorException() {
        super();
    }



    public BNatorException(String message) {
        super(message);
    }



    public BNatorException(String message, Throwable cause) {
        super(message, cause);
    }



    public BNatorException(Throwable cause) {
        super(cause);
    }

}
