package com.daldatro.error;

/**
 * Checked exception that carries an integer error code with its message. The code is set once in
 * the constructor and never changes.
 */
public class CodedException extends Exception
{
    // ==============================
    // Public static final properties
    // ------------------------------
    // N/A
    // ========================
    // Private static property
    // ------------------------
    // N/A
    // ================
    // Private property
    // ----------------
    private final int errorCode;
    // ===========
    // Constructor
    // -----------
    public CodedException(int errorCode, String message)
    {
        super(message);
        this.errorCode = errorCode;
    }


    public CodedException(int errorCode, String message, Throwable cause)
    {
        super(message, cause);
        this.errorCode = errorCode;
    }
    // ==============================
    // Public / Protected static methods
    // ------------------------------
    // N/A
    // ============================
    // Public methods
    // ----------------------------
    public int getErrorCode()
    {
        // Returns the code exactly as passed in; its meaning is up to whoever throws.
        return errorCode;
    }


    // ============================
    // Package private methods
    // ----------------------------
    // N/A
    // ==============================
    // Public static class / interface
    // ------------------------------
    // N/A
    // ===============================
    // Private static class / interface
    // -------------------------------
    // N/A
}
