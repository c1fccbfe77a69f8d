package com.microchip.mplab.mdbcore.debugger;

public class DebugException extends Exception
{
    /**
     * non fatal exception code. The program run can continue process.
     */
    public static final int NOT_FATAL = 10;
    // exception code
    private int code = 0;

    public DebugException(String message)
    {
        super(message);
    }

    public DebugException(Throwable cause)
    {
        // Dereferences cause to copy its message, so a null cause throws NullPointerException
        // here; the cause's message may itself be null.
        super(cause.getMessage(),cause);
    }

    public DebugException(String message, Throwable cause)
    {
        super(message,cause);
    }

    /**
     * Only this constructor sets a code; every other path leaves it at 0, which differs from
     * NOT_FATAL (10).
     */
    public DebugException(String message, int Code)
    {
        super(message);
        code = Code;
    }
    
    /**
     * Code()
     * @return DebugException code.
     */
    public int Code()
    {
        return code;
    }
}
