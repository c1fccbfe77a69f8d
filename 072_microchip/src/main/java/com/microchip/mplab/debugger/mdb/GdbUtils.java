package com.microchip.mplab.debugger.mdb;

/**
 * Helpers for the type and value strings shown in the variables and watches views.
 */
public class GdbUtils {

    private GdbUtils() {
    }

    /**
     * Values read on a Mac may carry surrounding white space (line ends); the views show them
     * without it.
     */
    public static String mackHack(String value) {
        return value == null ? null : value.trim();
    }

    /**
     * True for a pointer type, one whose name ends with '*' ("char *", "struct node *").
     */
    public static boolean isPointer(String type) {
        return type != null && type.trim().endsWith("*");
    }

    /**
     * True for a pointer to a simple type: one level of '*' to a type that is no struct, union
     * or class, whose child is the pointed-to value ("*p").
     */
    public static boolean isSimplePointer(String type) {
        if (!isPointer(type)) {
            return false;
        }
        String t = type.trim();
        String base = t.substring(0, t.length() - 1).trim();
        if (base.endsWith("*")) {
            return false;
        }
        return !(base.startsWith("struct ") || base.startsWith("union ") || base.startsWith("class "));
    }
}
