/*
 * Checks that the option table's feedback label reports the validation of the option whose value
 * was just edited. Two string options share a digits-only validator, and the edit goes to the
 * second row.
 */
package com.microchip.crownking.opt.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.crownking.opt.ExprOptionValidator;
import com.microchip.crownking.opt.OptionCategory;
import com.microchip.crownking.opt.StringOption;

import org.junit.jupiter.api.Test;

/**
 * The option table's validation feedback.
 */
class OptionTableTest {

    @Test
    void editingTheSecondRowShowsThatOptionsValidation() {
        OptionCategory category = new OptionCategory("c", "Category", "");
        category.addOption(new StringOption("first", "First", "", "1", "1", "", false, false, null, false, new ExprOptionValidator("[0-9]*")));
        category.addOption(new StringOption("second", "Second", "", "2", "2", "", false, false, null, false, new ExprOptionValidator("[0-9]*")));
        OptionTable table = new OptionTable();
        OptionTable.Model model = OptionTable.Model.create(category, table);
        table.setModel(model);
        // Row 1 is the second option added to the category. "x" fails the [0-9]* pattern, so the
        // label should carry the message that names the rejected value.
        model.setValueAt("x", 1, 1);
        assertEquals("'x' does not match regular expression '[0-9]*'.", table.getValidationFeedbackLabel().getText());
    }
}
