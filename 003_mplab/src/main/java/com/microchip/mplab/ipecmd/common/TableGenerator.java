/*
 * generateTable first sizes every column by measuring all headers and rows, then writes the
 * border, header, border, rows and a closing border. Missing cells in short rows and null cells
 * print as empty.
 */
package com.microchip.mplab.ipecmd.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out rows of text as a plain-text table for the console: a header row, a separator line and
 * one line per row, with each column padded to its widest cell.
 */
public class TableGenerator {

    private static final int PADDING = 2;
    private static final String NEW_LINE = "\n";
    private static final String COLUMN_SEPARATOR = "|";
    private static final char LINE_CHAR = '-';

    public String generateTable(List<String> headersList, List<List<String>> rowsList) {
        // The column count is the largest of the header and every row, so extra row cells get
        // their own unnamed column. With no headers and no rows the result is "+", "|", "+", "+"
        // on four lines.
        int columns = headersList.size();
        for (List<String> row : rowsList) {
            columns = Math.max(columns, row.size());
        }
        int[] widths = new int[columns];
        measure(headersList, widths);
        for (List<String> row : rowsList) {
            measure(row, widths);
        }

        StringBuilder table = new StringBuilder();
        appendLine(table, widths);
        appendRow(table, headersList, widths);
        appendLine(table, widths);
        for (List<String> row : rowsList) {
            appendRow(table, row, widths);
        }
        appendLine(table, widths);
        return table.toString();
    }

    /**
     * Widths only grow, and a list shorter than widths leaves the remaining columns untouched.
     */
    private static void measure(List<String> cells, int[] widths) {
        for (int i = 0; i < cells.size(); i++) {
            widths[i] = Math.max(widths[i], text(cells.get(i)).length());
        }
    }

    private static void appendLine(StringBuilder table, int[] widths) {
        table.append('+');
        for (int width : widths) {
            // Each segment spans the column width plus padding on both sides. A width of 4 gives
            // eight dashes between the plus signs.
            for (int i = 0; i < width + PADDING * 2; i++) {
                table.append(LINE_CHAR);
            }
            table.append('+');
        }
        table.append(NEW_LINE);
    }

    private static void appendRow(StringBuilder table, List<String> cells, int[] widths) {
        // The padding works on a copy, so the caller's list is not extended with empty cells.
        List<String> padded = new ArrayList<String>(cells);
        while (padded.size() < widths.length) {
            padded.add("");
        }
        table.append(COLUMN_SEPARATOR);
        for (int i = 0; i < widths.length; i++) {
            String cell = text(padded.get(i));
            appendSpaces(table, PADDING);
            table.append(cell);
            // The trailing spaces fill the cell to its column width. For example, "ab" in a
            // width-4 column prints as "|  ab    |", matching the eight dashes above it.
            appendSpaces(table, widths[i] - cell.length() + PADDING);
            table.append(COLUMN_SEPARATOR);
        }
        table.append(NEW_LINE);
    }

    private static void appendSpaces(StringBuilder table, int count) {
        for (int i = 0; i < count; i++) {
            table.append(' ');
        }
    }

    private static String text(String cell) {
        return cell == null ? "" : cell;
    }
}
