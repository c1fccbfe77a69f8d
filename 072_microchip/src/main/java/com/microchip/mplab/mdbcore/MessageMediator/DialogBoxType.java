/*
 * Defines dialog kinds as integers 1 to 35, stored in a Message and read back through
 * getDialogBoxType, in five blocks of seven, one block per severity prefix; Message starts with
 * PLAIN_NONBLOCKING, and no value here is zero.
 */
package com.microchip.mplab.mdbcore.MessageMediator;

public class DialogBoxType
{
    /**
     * Within each block the offset order is nonblocking, nonblocking with persistence, blocking,
     * blocking with persistence, yes/no, yes/no with persistence, then OK/Cancel, so a value is 7
     * × block + offset + 1; for example WARNING is block 2 and YES_NO is offset 4, giving 7 × 2 +
     * 4 + 1 = 19.
     */
    public static final int PLAIN_NONBLOCKING = 1 ;
    /**
     * The deprecated persistence entries still hold their numbers, which keeps the seven-step
     * pattern the same in every block.
     */
    @Deprecated
    public static final int PLAIN_NONBLOCKING_WITH_PERSISTENCE = 2 ;
    public static final int PLAIN_BLOCKING = 3 ;
    @Deprecated
    public static final int PLAIN_BLOCKING_WITH_PERSSTENCE = 4 ;
    public static final int PLAIN_BLOCKING_YES_NO = 5 ;
    @Deprecated
    public static final int PLAIN_BLOCKING_YES_NO_WITH_PERSISTENCE = 6 ;
    public static final int PLAIN_BLOCKING_OK_CANCEL = 7 ;

    public static final int INFO_NONBLOCKING = 8 ;
    @Deprecated
    public static final int INFO_NONBLOCKING_WITH_PERSISTENCE = 9 ;
    public static final int INFO_BLOCKING = 10 ;
    @Deprecated
    public static final int INFO_BLOCKING_WITH_PERSSTENCE = 11 ;
    public static final int INFO_BLOCKING_YES_NO = 12 ;
    @Deprecated
    public static final int INFO_BLOCKING_YES_NO_WITH_PERSISTENCE = 13 ;
    public static final int INFO_BLOCKING_OK_CANCEL = 14 ;

    public static final int WARNING_NONBLOCKING = 15 ;
    @Deprecated
    public static final int WARNING_NONBLOCKING_WITH_PERSISTENCE = 16 ;
    public static final int WARNING_BLOCKING = 17 ;
    @Deprecated
    public static final int WARNING_BLOCKING_WITH_PERSSTENCE = 18 ;
    public static final int WARNING_BLOCKING_YES_NO = 19 ;
    @Deprecated
    public static final int WARNING_BLOCKING_YES_NO_WITH_PERSISTENCE = 20 ;
    public static final int WARNING_BLOCKING_OK_CANCEL = 21 ;

    public static final int QUESTION_NONBLOCKING = 22 ;
    @Deprecated
    public static final int QUESTION_NONBLOCKING_WITH_PERSISTENCE = 23 ;
    public static final int QUESTION_BLOCKING = 24 ;
    @Deprecated
    public static final int QUESTION_BLOCKING_WITH_PERSSTENCE = 25 ;
    public static final int QUESTION_BLOCKING_YES_NO = 26 ;
    @Deprecated
    public static final int QUESTION_BLOCKING_YES_NO_WITH_PERSISTENCE = 27 ;
    public static final int QUESTION_BLOCKING_OK_CANCEL = 28 ;

    public static final int ERROR_NONBLOCKING = 29 ;
    @Deprecated
    public static final int ERROR_NONBLOCKING_WITH_PERSISTENCE = 30 ;
    public static final int ERROR_BLOCKING = 31 ;
    @Deprecated
    public static final int ERROR_BLOCKING_WITH_PERSSTENCE = 32 ;
    public static final int ERROR_BLOCKING_YES_NO = 33 ;
    @Deprecated
    public static final int ERROR_BLOCKING_YES_NO_WITH_PERSISTENCE = 34 ;
    public static final int ERROR_BLOCKING_OK_CANCEL = 35 ;
}
