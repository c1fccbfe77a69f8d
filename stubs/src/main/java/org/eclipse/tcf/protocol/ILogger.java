// Stands in for the Eclipse TCF library (org.eclipse.tcf.protocol.ILogger), which is not on Maven Central:
// receiver of the messages that Protocol.log reports.
package org.eclipse.tcf.protocol;

public interface ILogger {

    void log(String msg, Throwable x);
}
