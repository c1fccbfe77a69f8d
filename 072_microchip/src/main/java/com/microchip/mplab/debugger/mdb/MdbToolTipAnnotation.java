package com.microchip.mplab.debugger.mdb;

import com.microchip.mplab.mdbcore.symbolview.interfaces.CommonObjects;

import java.io.IOException;
import java.util.concurrent.Semaphore;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

import org.netbeans.cnd.api.lexer.CndLexerUtilities;
import org.netbeans.spi.debugger.ui.EditorContextDispatcher;
import org.openide.cookies.EditorCookie;
import org.openide.loaders.DataObject;
import org.openide.text.Annotation;
import org.openide.text.DataEditorSupport;
import org.openide.text.Line;
import org.openide.text.NbDocument;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class MdbToolTipAnnotation extends Annotation implements Runnable {

    private StyledDocument doc;
    private Line.Part lp;
    private EditorCookie ec;
    private int originalOffset;
    RequestProcessor TooltipRP = new RequestProcessor("mdb.debugger.MdbToolTipAnnotation", 1);
    final Object syncObj = new Object();
    private final Semaphore ToolTipSemaphore = new Semaphore(1);

    private final String busyMsgLabel = NbBundle.getMessage(MdbToolTipAnnotation.class, "MSG_Mouse_Over_Busy_Popup");
    StringBuilder sbEvaluatingMsg = new StringBuilder();

    @Override
    public String getShortDescription() {
        MdbDebugger debugger = MdbDebugger.getMdbDebugger();
        if (debugger == null)
            return null;
        Object curAnnot = this.getAttachedAnnotatable();
        Line.Part lpp = (Line.Part)curAnnot;
        if(lpp == null)
            return null;
        Line line = lpp.getLine();
        DataObject DO = DataEditorSupport.findDataObject(line);
        if (DO == null)
            return null;
        EditorCookie ecc = DO.getCookie(EditorCookie.class);
        if (ecc == null)
            return null;
        StyledDocument currdoc = null;
        this.lp = lpp;
        this.ec = ecc;
        try {
            this.doc = this.ec.openDocument();
            // Remembered so the delayed run() can tell whether the annotation still points at the
            // same document position.
            this.originalOffset = NbDocument.findLineOffset(this.doc, this.lp.getLine().getLineNumber()) + this.lp.getColumn();
        } catch (IOException ex) {
            return null;
        } catch (NullPointerException ex) {
            return null;
        }
        // Only one evaluation may be pending at a time; the permit is released in run()'s finally
        // block, so a hover that arrives while it is held gets no tooltip and starts no
        // evaluation.
        if (ToolTipSemaphore.tryAcquire()) {
            // The 750 ms delay lets the pointer settle before evaluating, and run() rechecks the
            // offset so a hover that moved away yields nothing.
            TooltipRP.post(this, 750);
            // The immediate tooltip is the raw expression text; run() later replaces it via
            // firePropertyChange with the busy message and then the value.
            return getExpressionFromEditor();
        }
        return null;
    }

    private String getExpressionFromEditor() {
        JEditorPane ep = EditorContextDispatcher.getDefault().getCurrentEditor();
        if(ep == null)
            return("");
        int offset = NbDocument.findLineOffset(this.doc, this.lp.getLine().getLineNumber()) + this.lp.getColumn();
        // The annotatable position moved since the hover began, so the old expression no longer
        // applies.
        if (offset != this.originalOffset)
            return("");
        return (getIdentifier(doc, ep, offset));
    }

    @Override
    public void run() {
        // Serializes evaluations on the single-thread processor with any other caller of run().
        synchronized (syncObj) {
            try {
                if (lp == null || ec == null || doc == null)
                    return;
                String expression = this.getExpressionFromEditor();
                if (expression == null || expression.length() == 0)
                    return;

                MdbDebugger debugger = MdbDebugger.getMdbDebugger();
                if (debugger == null || !debugger.isStopped()) // no tooltips when running
                    return;
                // show a busy message while the expression is evaluated
                sbEvaluatingMsg.setLength(0);
                sbEvaluatingMsg.append(busyMsgLabel);
                sbEvaluatingMsg.append(" ");
                sbEvaluatingMsg.append(expression);
                sbEvaluatingMsg.append("...");
                // The busy message is fired first so the user sees progress while evaluate() may
                // block.
                firePropertyChange("shortDescription", null, sbEvaluatingMsg.toString());
                String res = debugger.evaluate(expression, -1);

                CommonObjects.eErrorLogTypes errType = debugger.getExpressionErrorStatus(expression);

                // An unresolved name may be a member reached through an implicit this, so a second
                // try is made with an explicit "this->" prefix.
                if (errType == CommonObjects.eErrorLogTypes.NotRecognized || errType == CommonObjects.eErrorLogTypes.OutOfScope) {

                    // sometimes a not recognized argument is a ctor argument identifying this.
                    // So check if the reference to the argument of current method is misplaced.
                    if (!expression.startsWith("this->")) {
                        expression = "this->" + expression;
                        String thisRes = debugger.evaluate(expression, -1);
                        CommonObjects.eErrorLogTypes thisErrType = debugger.getExpressionErrorStatus(expression);
                        // The retried result replaces the original only when it resolved or is out
                        // of scope; otherwise the first error and result are kept.
                        if (thisErrType == CommonObjects.eErrorLogTypes.NoError || thisErrType == CommonObjects.eErrorLogTypes.OutOfScope) {
                            errType = thisErrType;
                            res = thisRes;
                        }
                    }
                }

                switch (errType) {
                    case NoError:
                    case OutOfScope:
                    case ExpressionError:
                    case NotRecognized:
                        // An empty or null result still fires an empty description, which clears
                        // the busy message.
                        if (res != null && !res.isEmpty())
                            firePropertyChange("shortDescription", null, res);
                        else
                            firePropertyChange("shortDescription", null, "");
                        break;
                    default:
                        break;

                }
            }
            catch (Exception ex) {
            }
            finally{
                // Runs on every exit path, including early returns, so the next hover can acquire
                // the permit.
                ToolTipSemaphore.release();
            }
        }
    }

    @Override
    public String getAnnotationType() {
        return null;
    }

    private static String getIdentifier(StyledDocument doc, JEditorPane ep, int offset) {
        String t = null;
        // A selection that covers the hover point wins over token scanning, letting the user pick
        // an exact expression.
        if (ep.getSelectionStart() <= offset && offset <= ep.getSelectionEnd())
            t = ep.getSelectedText();
        if (t != null)
            return t;

        int line = NbDocument.findLineNumber(doc, offset);
        int col = NbDocument.findLineColumn(doc, offset);
        try {
            Element lineElem = NbDocument.findLineRootElement(doc).getElement(line);
            if (lineElem == null)
                return null;
            int lineStartOffset = lineElem.getStartOffset();
            int lineLen = lineElem.getEndOffset() - lineStartOffset;
            t = doc.getText(lineStartOffset, lineLen);
            int identStart = col, identEnd;
            char arrayStart = 0, arrayEnd = 0, pre_postInc = 0, pre_postDec = 0;
            // if we are dropping onto a number in an array definition, model it
            // as if we dropped onto the array variable
            if (t.charAt(col) == ']' || t.charAt(col) == '[') {
                arrayStart = '[';
                arrayEnd = ']';
            }
            boolean castTerminationDetected = false;
            while (identStart > 0) {
                char token = t.charAt(identStart - 1);
                if (identStart > 1) {
                    char prevToken = t.charAt(identStart - 2);
                    // "->" and "::" are consumed as two-character member operators so the scan
                    // continues into the owning object or scope.
                    if ((prevToken == '-' && token == '>') || (prevToken == ':' && token == ':')) {
                        identStart -= 2;

                        // detect the closing brace of type-cast syntax.  We need to discard that.
                        if (!castTerminationDetected && identStart > 0 && t.charAt(identStart - 1) == ')') {
                            castTerminationDetected = true;
                            if (identStart > 1)
                                identStart--;
                        }
                        continue;
                    }
                }
                // if we have programs with arrays of large size.
                // with maybe pre or post asset increments [1-(++i)], model the
                // identifier to include these but stop when you have identified these
                if (Character.isJavaIdentifierPart(token) || token == '.' || token == arrayStart || token == arrayEnd || token == pre_postInc || token == pre_postDec) {
                    // Once a '.' is seen, brackets become part of the identifier, so "s.a[i]"
                    // scans as one unit.
                    if (token == '.') {
                        arrayStart = '[';
                        arrayEnd = ']';
                    }
                    else if (token == arrayEnd) {
                        pre_postInc = '+';
                        pre_postDec = '-';
                    }
                    identStart--;
                }
                else {
                    break;
                }
            }
            // at the end of the loop identStart points to '.', '[' or to the token

            // advance one if in an arrayLiteral - then indentStart points to the arrayVariable.
            identEnd = t.charAt(col) == '[' ? col + 1 : col;
            // The bound check guards only the first condition; the second test also reads
            // t.charAt(identEnd), and lineLen includes the line terminator.
            while ((identEnd < lineLen && Character.isJavaIdentifierPart(t.charAt(identEnd))) || t.charAt(identEnd) == arrayEnd) {
                identEnd++;
            }

            // An empty span means the hover is not on an identifier character.
            if (identStart == identEnd)
                return null;

            int originalIdentStart = identStart;

            // check if the cursor position is over a cast syntax - if it is - return only and only the casted variable.
            // In case of array type cast, return only the casted array part.
            int TypeCastBrace = -1;
            // When a cast pattern exists, the span reaches its start and the identifier follows a
            // cast's closing brace, the result is widened back to the start of the cast.
            if ((TypeCastBrace = isTypeCastSyntaxPattern(t)) != -1 && identEnd >= TypeCastBrace
                    && identStart > 0 && t.charAt(identStart - 1) == ')')
                identStart = TypeCastBrace;

            String ident = "";
            try {
                ident = t.substring(identStart, identEnd);
            }
            catch (StringIndexOutOfBoundsException ex) {
                //workaround for the indexOfbounds exception on (p)->(iqwhis) context.
                try {
                    ident = t.substring(originalIdentStart, identEnd);
                }
                catch (StringIndexOutOfBoundsException ex2) {
                }
            }

            // remove the trailing closing brace.
            if (identStart == originalIdentStart && castTerminationDetected && ident != null && !ident.isEmpty())
                ident = ident.replace(")", "");

            // if the array syntax has preleading/trailing postfix increment(s) - discard them here.
            if (pre_postInc != 0 && pre_postDec != 0) {
                if (ident.indexOf(pre_postInc) != -1)
                    ident = ident.replace("++", "");
                if (ident.indexOf(pre_postDec) != -1)
                    ident = ident.replace("--", "");
            }

            // Language keywords are not evaluated, so hovering "int" or "return" gives no tooltip.
            if (CndLexerUtilities.isKeyword(ident))
                return null;

            return ident;
        } catch (BadLocationException e) {
            return null;
        }
    }

    // search the longest possible type-cast syntax of the form (U*)(V)W
    //
    // Return the index which points to the start of the '(' that starts the inner most cast syntax. The secondary '(' is lastIndexOf(...)
    // if the identifier has an array with multi-dimension, return the starting index of that array syntax.
    private static int isTypeCastSyntaxPattern(String Name){
        if(Name != null){
            int outerLBrace = -1,
                innerLBrace = -1,
                len = Name.length() - 1;
            int outerLBracePair = Name.lastIndexOf("((");
            if(outerLBracePair != -1){
                outerLBrace = outerLBracePair;
                innerLBrace = outerLBracePair + 1;
            }
            int innerRBrace = Name.indexOf(")");
            int outerRBrace = Name.lastIndexOf(")");
            int LBracket = Name.indexOf("[");
            int RBracket = Name.indexOf("]");
            // a comma inside the braces marks parameters, as in (p)->(iqwhis)
            int paramDelimit = Name.indexOf(",");

            if(outerLBracePair != -1                                            &&
                innerRBrace != -1                                               &&
                outerRBrace != -1                                               &&
                innerRBrace != outerRBrace                                      &&
                innerLBrace != -1                                               &&
                innerRBrace != -1
            ){
                // Brackets between the inner '(' and the first ')' mark an array expression, not a
                // cast.
                if(LBracket != -1                                               &&
                    RBracket != -1                                              &&
                    LBracket > innerLBrace                                      &&
                    RBracket < innerRBrace)
                    return -1;              // don't treat the syntax as a cast
                if((innerLBrace < innerRBrace)                                  &&
                    outerRBrace < len){
                    if(paramDelimit > outerLBracePair && paramDelimit < outerRBrace) // these likely the params (p)->(iqwhis) near ternary and for loops
                        return -1;
                    return outerLBracePair;                                      // type case present.
                }
            }
        }
        return -1;
    }
}
