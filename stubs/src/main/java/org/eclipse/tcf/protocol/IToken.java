// Stands in for the Eclipse TCF library (org.eclipse.tcf.protocol.IToken), which is not on Maven Central:
// the handle of a pending command, as the atbackend code passes it around.
package org.eclipse.tcf.protocol;

/**
 * This stub declares no methods; TCF's IToken has cancel(), which cancels the pending command.
 */
public interface IToken {
}
