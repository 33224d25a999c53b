package pro.lorvatix.supermagmobile.smassistant.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketTimeoutException;

/**
 * Wraps an exception for comparison, message access and trace output. The wrapped exception is
 * never null after the String or SmError constructors.
 */
public class SmError {
    //region Private attributes

    private final Exception mException;

    //endregion

    //region Constructors

    public SmError(Exception exception) {
        mException = exception;
    }

    public SmError(String errorMessage) {
        mException = new Exception(errorMessage);
    }

    public SmError(SmError error) {
        // The copy keeps the source exception as its cause, so its message becomes the cause's
        // toString(), not the original message.
        mException = new Exception(error.mException);
    }

    //endregion

    //region Public methods

    //region Comparing

    public boolean isEquals(SmError smError) {
        //Errors with the same message are equal; any two timeout exceptions are always equal
        String message = getSingleErrorMsg();
        // Two null messages also count as equal. smError must be non-null.
        if (message != null ? message.equals(smError.getSingleErrorMsg()) : smError.getSingleErrorMsg() == null) {
            return true;
        }
        // Timeouts with different messages still match.
        return mException instanceof SocketTimeoutException && smError.getException() instanceof SocketTimeoutException;
    }

    //endregion

    //region Getters

    public Exception getException() {
        return mException;
    }

    //END region

    //region Get error messages

    public String getSingleErrorMsg() {
        return mException.getMessage();
    }

    public String getTraceErrorMsg() {
        StringWriter stringWriter = new StringWriter();
        mException.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    //endregion

    //endregion
}
