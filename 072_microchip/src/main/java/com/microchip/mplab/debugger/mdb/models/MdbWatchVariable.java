/*
 * Wraps one debugger watch expression as a variable model that resolves it to either a
 * special-function register or a symbol, reads and formats its value, and tracks its resolution
 * state for the watch views. Resolution runs in the constructor and in resolveWatch, which also
 * registers this object as a listener on the watch and the debugger and records resolved watches
 * in a static list shared by all instances. Property events from the watch and the debugger set
 * the request flags, and the getters then re-read the type, value or address lazily. Run-time
 * watches, marked by a ":<RTW>" suffix, also receive streamed bytes through receive, which shares
 * a semaphore with getValue so that a streamed update and a value read never run at the same time.
 */
package com.microchip.mplab.debugger.mdb.models;

import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.MdbWatchManager;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations.eNumericFormat;
import com.microchip.mplab.mdbcore.common.debug.ConvUtils;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eFundamentalType;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.ConsumerLimits;
import com.microchip.mplab.mdbcore.symbolview.interfaces.CommonObjects;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;

import java.awt.Color;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.netbeans.api.debugger.Properties;
import org.netbeans.api.debugger.Watch;

/**
 * Besides being a variable model, it customizes a bean, listens for property changes, and consumes
 * streamed data for run-time watches.
 */
public final class MdbWatchVariable extends MdbAbstractVariable implements Customizer, PropertyChangeListener, DataConsumerInterface {

	private MPLABLogger m_Logger = MPLABLogger.getLogger("com.microchip.mplab.debugger.mdb.model");
	/**
	 * Shared registry of every watch that currently resolves to a symbol or register. resolveWatch
	 * adds and removes entries, and the static methods below clear or expose it.
	 */
	private static ArrayList<MdbWatchVariable> wList = new ArrayList<MdbWatchVariable>();
	private Watch watch;
	protected int watchListIdx = 0; // used for GUI for remembering original user
									// forced ordering of watches
	private int view;
	private boolean listening;
	private String resolvedType = null;
	private String address = "";
	private String type = "";
	private final String PROP_RUNTUNE_WATCH_DELAY = "RuntimeWatchDelay";
	public ConsumerLimits consumerLimits = null;

	protected boolean symbolResolved = false;

	protected SymbolViewProvider symbolViewProvider = null;

	public static final long RTW_ACTIVE = 0x00000001;
	public static final long RTW_REMOVED = 0x00000002;
    public static final long IS_RTW = 0x00000004;


	/**
	 * Bit set built from RTW_ACTIVE, RTW_REMOVED and IS_RTW. It is changed only through
	 * setBooleanFlags and removeBooleanFlags.
	 */
	long booleanFlags = 0x0000000;

	// guards the streaming data updates
	private final Semaphore streamingDataSemaphore = new Semaphore(1);
	/**
	 * True only while getValue holds streamingDataSemaphore. Each path that acquires the semaphore
	 * releases it and resets this field before leaving.
	 */
	boolean streamingDatalock = false;

	public MdbWatchVariable(MdbDebugger debugger, Watch watch, int watchIdx) {
		super(debugger, "");
		this.watch = watch;
		this.derefValue = null;

		if (debugger != null) {
                    // A watch is treated as run-time only when its expression ends with ":<RTW>".
                    // The suffix is removed again by expressionSuffixFilter before any evaluation.
                    setBooleanFlags(watch.getExpression().endsWith(":<RTW>") ? IS_RTW : 0x000000);
                    if (!hasBooleanFlags(IS_RTW)) {
                        resolveWatch(debugger, watch.getExpression(), false);
                    }
                    else if ((hasBooleanFlags(MdbWatchVariable.IS_RTW)) && (!hasBooleanFlags(RTW_ACTIVE))) {
                        resolveWatch(debugger, watch.getExpression(), true);
                    }

                    // watchListIdx keeps its default of 0 for a watch that failed to resolve.
                    if ((symInfo != null) || (regInfo != null)) {
                            watchListIdx = watchIdx;
                    }

                    Assembly assembly = debugger.getAssembly();
                    if (assembly != null) {
                            // symbolViewProvider stays null when the debugger has no assembly.
                            symbolViewProvider = assembly.getLookup().lookup(SymbolViewProvider.class);
                    }
		}
	}

    public void setBooleanFlags(long flag) {
        this.booleanFlags = this.booleanFlags | flag;
    }

    public void removeBooleanFlags(long flag) {
        this.booleanFlags = this.booleanFlags & ~flag;
    }

    /**
     * Every bit in the mask must be set. For example, RTW_ACTIVE+IS_RTW is the mask 5, which
     * matches only when both bits 1 and 4 are on.
     */
    public boolean hasBooleanFlags(long flag) {
        return (this.booleanFlags & flag) == flag ? true : false;
    }

	public final void resolveWatch(MdbDebugger debugger, String expr) {
		resolveWatch(debugger, expr, false);
	}

	/**
	 * ignorePC is passed on to evaluateSymbolInfo. The lookup order is register first, then
	 * symbol, then the symbol again with a "this->" prefix.
	 */
	public final void resolveWatch(MdbDebugger debugger, String expr, boolean ignorePC) {
        String filteredExpr = expressionSuffixFilter(expr);
        if (watch != null) {
            // SFR lookup comes first. A name that is a register is never evaluated as a symbol.
            regInfo = (debugger != null ? debugger.evaluateSFR(filteredExpr) : null);
            if (regInfo == null) {
                isRegister = false;
                symInfo = (debugger != null ? debugger.evaluateSymbolInfo(filteredExpr, false, ignorePC) : null);
                // if getSymbolValue fails, try recalling with the "this->"
				// pointer in case the expression is from within the class
                if ((symInfo == null) && (debugger != null)) {
                    // The error text is stored as the value now, so an unresolved watch shows why
                    // it failed even when the retry below also fails.
                    value = debugger.getExpressionError(filteredExpr);
                    if (!filteredExpr.contains("this->")) {
                        // The retry happens only when the debugger reports the name as not
                        // recognized. Other errors, such as out of scope, keep the first result.
                        if (CommonObjects.eErrorLogTypes.NotRecognized == debugger.getExpressionErrorStatus(filteredExpr)) {
                            filteredExpr = "this->" + filteredExpr;
                            symInfo = (debugger != null ? debugger.evaluateSymbolInfo(filteredExpr, false, ignorePC) : null);
                            if (symInfo != null) {
                                // On success the stored watch expression is rewritten to "this->"
                                // plus the unfiltered expression, so a ":<RTW>" or other suffix
                                // survives the rewrite.
                                watch.setExpression("this->" + expr);
                            }
                        }
                    }
                }
            } else {
                isRegister = true;
            }
        }


    	// For a run-time pointer watch that has a single member, only its child row is hidden.
    	if (hasBooleanFlags(IS_RTW) && !isRegister && symInfo != null && symInfo.isPointer() && symInfo.getMemberCount() == 1){
        	symInfo.setPointerChildVisibility(false);
    	} else if (hasBooleanFlags(IS_RTW) && !isRegister && symInfo != null && symInfo.isPointer()){
        	// For a run-time pointer watch with several members, the expression gets a leading "*"
        	// unless it already has one. Its address is then moved to the address the pointer
        	// member resolves to.
        	int index = expr.indexOf("*");
        	if (index == -1){
        	    watch.setExpression("*" + expr);
        	}
            symInfo.setPointerChildVisibility(false);
            symInfo.SetAddress(getResolvedPointerMemberAddress());
    	}

		// The listening guard keeps a repeat call from registering again on the debugger. The flag
		// is set only when a debugger was actually passed in.
		if (!listening) {
			if (watch != null) {
				watch.addPropertyChangeListener(this);
			}
			if (debugger != null) {
				debugger.addPropertyChangeListener(this);
				listening = true;
			} else {
				listening = false;
			}
		}

		// Registry membership mirrors the result. A watch that resolves now but failed before is
		// added, and one that fails now is taken out.
		if ((symInfo == null) && (regInfo == null)) {
			isValid = false;
			symbolResolved = false;
			// wList is static and shared by every watch. This watch is added to it at most once,
			// however often it resolves.
			if (wList.contains(this)) {
				wList.remove(this);
			}
		} else {
			if (!wList.contains(this)) {
				wList.add(this);
			}
			// Clearing the value drops any error text stored by the failed first attempt.
			value = "";
			isValid = true;
			symbolResolved = true;
		}
	}

	public MdbDebugger getMyDebugger() {
		return this.debugger;
	}

	/**
	 * True when the value can change without the expression changing: pointers, static or local
	 * scope symbols, and dynamic expressions.
	 */
	public boolean dynamicRefreshRequired() {
		if (isPointer() || isPointerPointer()) {
			return true;
		}
		if (isStaticScope() || isLocalScope()) {
			return true;
		}
		if (isDynamicExpression()) {
			return true;
		}
		return false;
	}

	public boolean isEnumRoot() {
		if ((symInfo != null) && symInfo.isEnum() && !symInfo.isEnumMember()) {
			return true;
		}
		return false;
	}

	public boolean isRegister() {
		return isRegister;
	}

	public boolean isResolvedAndValid() {
		return symbolResolved && isValid;
	}

	public boolean isResolved() {
		return symbolResolved;
	}

	/**
	 * For a register, the watch counts as not recognized only when no register info exists. For a
	 * symbol, the debugger's error status for the filtered name decides.
	 */
	public boolean isNotRecognized() {
		if (isRegister) {
			if (regInfo == null) {
				return true;
			}
		} else {
			CommonObjects.eErrorLogTypes error = debugger.getExpressionErrorStatus(getName());
			if (error == CommonObjects.eErrorLogTypes.NotRecognized) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Registers without info count as out of scope. Otherwise the result follows the debugger's
	 * error status for the filtered expression name.
	 */
	public boolean isOutOfScope() {
		if (isRegister && regInfo == null) {
			return true;
		} else {
			CommonObjects.eErrorLogTypes error = debugger.getExpressionErrorStatus(getName());
			if (error == CommonObjects.eErrorLogTypes.OutOfScope) {
				return true;
			}

		}
		return false;
	}
	
	/**
	 * Removes one trailing ":<...>" tag from an expression. For example, "count:<W2>" gives
	 * "count", and "buf:<abc>" gives "buf" through the generic ">" branch. An expression with no
	 * tag is returned as it is. So is one whose stripping would leave an empty string, such as
	 * ":<RTW>".
	 */
	public final String expressionSuffixFilter(String expr){
		String filteredExpr = "";

		if (expr.contains(":<")){
	        if (expr.endsWith(":<RTW>")) {
	        	// indexOf finds the first ":<RTW>". The substring therefore stops at the earliest
	        	// copy of the tag, not only the trailing one.
	        	int idx = expr.indexOf(":<RTW>");
	    		filteredExpr = expr.substring(0,idx);
	        } 
	        else if (expr.endsWith(":<W1>")){
	        	int idx = expr.indexOf(":<W1>");
	    		filteredExpr = expr.substring(0,idx);
	        }
	        else if (expr.endsWith(":<W2>")){
	        	int idx = expr.indexOf(":<W2>");
	    		filteredExpr = expr.substring(0,idx);
	        }
	        else if (expr.endsWith(":<W3>")){
	        	int idx = expr.indexOf(":<W3>");
	    		filteredExpr = expr.substring(0,idx);
	        } else if (expr.endsWith(">")){
	        	// This generic case applies only when the last ":<" comes before the last ">", so
	        	// the text cut off is exactly the final tag.
	        	if (expr.lastIndexOf(":<") < expr.lastIndexOf(">")){
	        		filteredExpr = expr.substring(0, expr.lastIndexOf(":<"));
	        	}
	        }
	        
		}
		if (!filteredExpr.isEmpty() && !filteredExpr.equals(expr)){
			return filteredExpr;
		}
		return expr;		
	}
	
	public void setRunTimeWatchActive(boolean state) {
		if (state) {
			setBooleanFlags(RTW_ACTIVE);
		} else {
			removeBooleanFlags(RTW_ACTIVE);
		}
	}

	public boolean getRuntimeWatchActive() {
		return hasBooleanFlags(RTW_ACTIVE);
	}

	public void setRunTimeWatchRemoved() {
		setBooleanFlags(RTW_REMOVED);
	}

	public boolean getRunTimeWatchRemoved() {
		// Tests the same single bit as hasBooleanFlags(RTW_REMOVED), and gives the same result.
		return (booleanFlags & RTW_REMOVED) != 0x000000 ? true : false;
	}

	// remove all watch variables

	public static void removeAllMdbWatchVariables() {
		wList.clear();
	}

	public static void removeMdbWatchVariable(MdbWatchVariable var) {
		wList.remove(var);
	}

	/**
	 * Returns the shared list itself, not a copy, so changes made by callers affect the registry
	 * directly.
	 */
	public static List<MdbWatchVariable> getMdbWatchVariables() {
		return wList;
	}

	/**
	 * Resets the model to an unresolved state: every flag bit is cleared with an all-ones mask,
	 * the cached type, value and info objects are cleared, and both listeners and property-change
	 * subscribers are detached.
	 */
	private void freeSymbolObjectResources() {
		setNumericDisplayFormat(eNumericFormat.eFmtDefault);
		emptyFields();
		requestValue = false;
		requestType = false;
		requestResolved = false;
		requestAddress = false;
		symbolResolved = false;
		removeBooleanFlags(0xFFFFFFFFFFFFFFFFL); // clear all
		isValid = false;

		// call the numerous free functions to eliminate circ deps & free
		// symbolinfo & regInfo

		isRegister = false;
		type = null;
		value = null;
		symInfo = null;
		regInfo = null;
		if (listening) {
			if (debugger != null) {
				debugger.removePropertyChangeListener(this);
			}
			if (watch != null) {
				watch.removePropertyChangeListener(this);
			}
		}

		removeAllPropertyChangeListeners();
	}

	/**
	 * Matches the flag name without regard to case and returns the state it stored. An unknown
	 * name changes nothing and returns false. Setting any flag to false also returns false.
	 */
	public boolean setRequestFlag(String flagName, boolean state) {
		boolean bret = false;
		if (flagName.equalsIgnoreCase("requestValue")) {
			bret = requestValue = state;
		} else if (flagName.equalsIgnoreCase("requestType")) {
			bret = requestType = state;
		} else if (flagName.equalsIgnoreCase("requestResolved")) {
			bret = requestResolved = state;
		} else if (flagName.equalsIgnoreCase("requestAddress")) {
			bret = requestAddress = state;
		}
		return bret;
	}

	public Boolean isListening() {
		return listening;
	}

	public int getView() {
		return view;
	}

	/**
	 * Removes the listener, removes the watch itself from the debugger's watch list, deletes the
	 * persisted view format of a resolved symbol, and then releases all resources. After this the
	 * object should not be used.
	 */
	public synchronized void selfDestroy() {
		watch.removePropertyChangeListener(this);
		watch.remove();
		if (symInfo != null) {
			symInfo.deletePersistedViewFormatInfo();
		}
		this.getDebugger().removePropertyChangeListener(this);
		freeSymbolObjectResources();
	}

	/**
	 * Watch events and debugger events both arrive here. Most of them only mark cached fields
	 * stale and forward a property change, so the views call the getters, which re-read lazily.
	 */
	public void propertyChange(final PropertyChangeEvent ev) {
		String pname = ev.getPropertyName();

		// Watch Property changes
		if (pname.equals("var_value")) {
			requestValue = true;
			notifyPropertyChanged("var_value", value, "WatchValue");
		} else if (pname.equals("watchesTableNodeUpdate")) {
			requestValue = true;
			requestType = true;
			requestAddress = true;
			notifyPropertyChanged("watchesTableNodeUpdate", null, null);
		} else if (pname.equals("watchesTableValueFormatEvaluate")) {
			notifyPropertyChanged("watchesTableValueFormatEvaluate", null, null);
		} else if (pname.equals("watchesTableValueFormatUpdate")) {
			// Only an eNumericFormat new value is acted on. Any other payload for this event is
			// ignored.
			Object obj = ev.getNewValue();
			if (obj instanceof eNumericFormat) {
				requestValue = true;
				requestType = true;
				requestAddress = true; // address could
										// change according
										// to format...
				String format = ((eNumericFormat) ev.getNewValue()).value();
				notifyPropertyChanged("watchesTableValueFormatUpdate", null, format);
			}
		} else if (pname.equals("currentThread")
				|| pname.equals("currentCallStackFrame")) {
			// thread and call stack frame changes are ignored

		} else if (pname.equals("expression")) {
			if (pname.equals("expression")) {
				String expr = (String) ev.getNewValue();
				if (expr != null) {
					// Any "*" in the new expression switches the symbol to show the content the
					// pointer points to, and clears derefValue otherwise.
					if (expr.lastIndexOf('*') != -1) {
						derefValue = "*";
						if (symInfo != null) {
							symInfo.setResolveValuesAsContentOfPtr(true);
						}
					} else {
						if (symInfo != null) {
							symInfo.setResolveValuesAsContentOfPtr(false);
						}
						derefValue = null;
					}

				}

				// The expression change is forwarded even when the new expression is null.
				notifyPropertyChanged("expression", (String) ev.getOldValue(),
						(String) ev.getNewValue());
			}
		}

		else if ("valueChanged".equals(pname)) {

			onValueChange(ev);
		} 
		else if ("state".equals(pname)) {

			// After a halt every cached field is marked stale, and the views showing the watch
			// read it again; pointer watches also drop symbolResolved because their target may
			// have moved.
			if (ev.getNewValue() == MCDebugger.State.STOPPED) {
				this.requestType = true;
				this.requestValue = true;
				this.requestResolved = true;
				this.requestAddress = true;
				if (isPointer() || isPointerPointer()) {
					symbolResolved = false;
				}
				// a register read while running is read again
				if (this.isRegister && regInfo != null) {
					regInfo.SetRefreshStatus(true);
				}
				notifyPropertyChanged("watchesTableNodeUpdate", null, null);
			} else if (ev.getNewValue() == MCDebugger.State.RUNNING) {
				this.requestType = true;
				this.requestValue = true;
				this.requestResolved = true;
				this.requestAddress = true;
				if (this.isRegister && hasBooleanFlags(IS_RTW)) {
					super.emptyFields();
					notifyPropertyChanged("watchesTableNodeUpdate", null, null);
				}
				// Saving the current value as previous makes isUserModified report no change for
				// symbols until a new value is read.
				this.prevValue = this.currValue;
				if (this.isRegister && regInfo != null) {
					regInfo.SetRefreshStatus(true);

				}
				userModifiedFlag = false; // we're going to run the pic, so clear
											// the modified flag

			}
		}

	}

	// =================== Interface functions to simplify MDB/Variable
	// interaction with NetBeans UI/Presentation layers =======================//
	public org.netbeans.api.debugger.Watch getWatch() {
		return watch;
	}

	/**
	 * The watch name is the expression without its ":<...>" tag. This name also keys the persisted
	 * run-time watch settings.
	 */
	@Override
	public String getName() {
		return expressionSuffixFilter(watch.getExpression());
	}

	@Override
	public String getDisplayName() {
		// Text is black for run-time watches and gray for ordinary watches while isDebugging()
		// reports true.
		Color dispColor = Color.black;

		if (!hasBooleanFlags(IS_RTW) && isDebugging()) {
			dispColor = Color.gray;
		}
		if (isStaticScope()) {
			String staticName = symInfo.fileScopeQualifiedName();
			// A file-scope name of the form "file; symbol" is turned around for display. For
			// example, "main.c; count" becomes "count; main.c". lastIndexOf means any earlier "; "
			// stays in the file part.
			if (staticName != null && !staticName.isEmpty() && (staticName.indexOf("; ") != -1)) {
				StringBuilder sb = new StringBuilder(staticName);

				String file = sb.substring(0, sb.lastIndexOf("; "));
				String symbolName = sb.substring(sb.lastIndexOf("; ") + "; ".length());

				staticName = symbolName + "; " + file;
			}

			// Falls back to the raw expression, tag included, when no file-scope name is
			// available.
			return BoldVariablesTableModelFilterFirst.toHTML((staticName == null || staticName.isEmpty()) ? watch.getExpression() : staticName, false, false, dispColor);
		} else {
			return BoldVariablesTableModelFilterFirst.toHTML(expressionSuffixFilter(watch.getExpression()),
					false, false, dispColor);
		}
	}

	@Override
	public String getType() {
		// Registers clear requestType even when regInfo is null. Symbols keep it set until symInfo
		// exists, so the type is retried on every call.
		if (requestType) {
			if (isRegister) {
				if (regInfo != null) {
					type = regInfo.getType();
					requestType = false;
				}
				requestType = false;
			} else {
				if (symInfo != null) {
					type = symInfo.getViewType();
					requestType = false;
				}
			}
		}
		return type;
	}

	/**
	 * Each formatted getter first refreshes the value if it is stale. A symbol is formatted only
	 * when it is a leaf, an enum without flag bit 1, or a pointer or pointer-like object.
	 * Aggregates and unresolved watches give "".
	 */
	public String getCharFormattedValue() {
		if (requestValue) {
			getValue();
		} // calls value read
		if (debugger != null) {
			if (isRegister) {
				return regInfo.FormatValue(eNumericFormat.eFmtAscii, regInfo.getCurrentValue());
			} else if (symInfo != null) {
				// A root-level char or unsigned char array returns its view value whole, as a
				// string, instead of a value formatted as ASCII.
				if (symInfo.isArray() && (symInfo.isRootLevelSymbol())
						&& (symInfo.getBaseType() == eFundamentalType.ST_CHAR.value()
								|| symInfo.getBaseType() == eFundamentalType.ST_UCHAR.value())) {
					return symInfo.getViewValue();
				} else {
					if ((symInfo.getMemberCount() == 0) || (symInfo.isEnum() && !symInfo.hasBooleanFlags(0x00000001L))
							|| (symInfo.isPointer() || symInfo.isPointerLikeObject()))
						return debugger.getFormattedValueString(symInfo, eNumericFormat.eFmtAscii);
				}
			}
		}
		return "";
	}

	public String getBinaryFormattedValue() {
		if (requestValue) {
			getValue();
		} // calls value read
		if (debugger != null) {
			if (isRegister) {
				return regInfo.FormatValue(eNumericFormat.eFmtBin, regInfo.getCurrentValue());
			} else if (symInfo != null) {

				if ((symInfo.getMemberCount() == 0) || (symInfo.isEnum() && !symInfo.hasBooleanFlags(0x00000001L))
						|| (symInfo.isPointer() || symInfo.isPointerLikeObject()))

					return debugger.getFormattedValueString(symInfo, eNumericFormat.eFmtBin);
			}
		}
		return "";
	}

	public String getHexadecimalFormattedValue() {
		if (requestValue) {
			getValue();
		} // calls value read
		if (debugger != null) {
			if (isRegister) {
				return regInfo.FormatValue(eNumericFormat.eFmtHex, regInfo.getCurrentValue());
			} else if (symInfo != null) {

				if ((symInfo.getMemberCount() == 0) || (symInfo.isEnum() && !symInfo.hasBooleanFlags(0x00000001L))
						|| (symInfo.isPointer() || symInfo.isPointerLikeObject()))

					return debugger.getFormattedValueString(symInfo, eNumericFormat.eFmtHex);
			}
		}
		return "";
	}

	public String getDecimalFormattedValue() {
		if (requestValue) {
			getValue();
		} // calls value read
		if (debugger != null) {
			if (isRegister) {
				return regInfo.FormatValue(eNumericFormat.eFmtDec, regInfo.getCurrentValue());
			} else if (symInfo != null) {

				if ((symInfo.getMemberCount() == 0) || (symInfo.isEnum() && !symInfo.hasBooleanFlags(0x00000001L))
						|| (symInfo.isPointer() || symInfo.isPointerLikeObject()))

					return debugger.getFormattedValueString(symInfo, eNumericFormat.eFmtDec);
			}
		}
		return "";
	}

	/**
	 * Passing true forces a fresh read even when no event has marked the value stale.
	 */
	public String getValue(boolean refreshFirst) {
		if (refreshFirst) {
			this.requestValue = true;
		}
		return getValue();
	}
	
	public String getValue() {
		synchronized (this) {
			// request flag is set by the update of a watch (i.e. nonrt only) or
			// the view effects tablenodeupdate
			if (requestValue) {
				// this is a register
				if (isRegister) {
					if (regInfo != null) {
                                            // Ordinary register watches read the SFR from the
                                            // target on every stale request.
                                            if (!hasBooleanFlags(IS_RTW) && (debugger != null)) {
                                                debugger.readSFRValue(regInfo);
                                                value = regInfo.FormatValue();
                                            }
                                            else if( hasBooleanFlags(RTW_ACTIVE+IS_RTW)) {
                                                try {
                                                    // Waits for the streaming lock up to 4 times of 10
                                                    // ms each, about 40 ms in all. If receive keeps
                                                    // holding it, the old value is kept, but
                                                    // requestValue is still cleared.
                                                    for (int i = 0; i < 4; i++) {
                                                        streamingDatalock = streamingDataSemaphore.tryAcquire(10, TimeUnit.MILLISECONDS);
                                                        if (streamingDatalock) {
                                                            break;
                                                        }
                                                    }
                                                    if (streamingDatalock) {
                                                        value = regInfo.FormatValue();
                                                    }

                                                }
                                                catch (InterruptedException ex) {
                                                        if (streamingDatalock) {
                                                                streamingDataSemaphore.release();
                                                                streamingDatalock = false;
                                                        }
                                                }
                                                finally {
                                                    if (streamingDatalock) {
                                                            streamingDataSemaphore.release();
                                                            streamingDatalock = false;
                                                    }
                                                    requestValue = false;
                                                }
                                            }
                                            else if (hasBooleanFlags(IS_RTW) && !hasBooleanFlags(RTW_ACTIVE)) {

                                            	// An inactive run-time watch shows the manager's
                                            	// error message for its address instead of a value.
                                            	value = MdbWatchManager.getDefault().getRunTimeWatchErrorMessage(getResolvedAddress());
                                            }
                                            requestValue = false;
					}
				}
				// this is a SymbolInfo
				else {
					if (debugger != null) {
                                                String expr = expressionSuffixFilter(getWatch().getExpression());

                                                //don't get the value if this a RT watch that is turned off!
						if (!hasBooleanFlags(IS_RTW) && (symInfo != null)) {

                                                        evaluateValueFromSymboInfo(expr);
                                                    //now okay to get the value (below)
                                                    requestValue = false;
						}
						else if (debugger.isStopped() && hasBooleanFlags(RTW_ACTIVE+IS_RTW)) {
						    evaluateValueFromSymboInfo(expr);
                                                    //now okay to get the value (below)
                                                    requestValue = false;
						}
						else if (!debugger.isStopped() && hasBooleanFlags(RTW_ACTIVE+IS_RTW)) // debugger->running
						{
                            try {
								for (int i = 0; i < 4; i++) {
                                    streamingDatalock = streamingDataSemaphore.tryAcquire(10, TimeUnit.MILLISECONDS);
                                    if (streamingDatalock) {
										break;
									}
								}
								// While running, the value is formatted from the symbol buffer
								// that receive last filled, in the symbol's current view format.
								if (streamingDatalock && (debugger != null)) {
									value = debugger.getFormattedValueString(symInfo,
											symInfo.getViewFormat());
								}
								
							}
							catch (InterruptedException ex) {
								if (streamingDatalock) {
									streamingDataSemaphore.release();
									streamingDatalock = false;
								}
							}
                                                        finally {
							    if (streamingDatalock) {
								    streamingDataSemaphore.release();
								    streamingDatalock = false;
							    }
                                requestValue = false;
                            }
						}
						else if (hasBooleanFlags(IS_RTW) && !hasBooleanFlags(RTW_ACTIVE)) {

							value = MdbWatchManager.getDefault().getRunTimeWatchErrorMessage(getResolvedAddress());
						}
						else if (!hasBooleanFlags(RTW_ACTIVE)&&!isValid) {
							value = debugger.getExpressionError(expr);
						}

					}
				}
			}
		}
		// Every path ends by returning the base class value. Paths that did not reach the target
		// return the value cached earlier.
		return super.getValue();
	}

    /**
     * Re-evaluates the expression with full resolution and caches the value. It also keeps the
     * prevValue and currValue pair, which isUserModified compares. Long.MAX_VALUE in both marks
     * "no numeric value yet".
     */
    private void evaluateValueFromSymboInfo(String expr) {

        // A failed evaluation stores the error as the value and marks the watch invalid. Both
        // sentinels are reset, so the next successful read counts as a first read.
        if (debugger.evaluateSymbolInfo(expr, true) == null) {
			value = debugger.getExpressionError(expr);
			isValid = false;
			emptyFields(); // resources freed but value
							// holds error
			this.prevValue = Long.MAX_VALUE;
			this.currValue = Long.MAX_VALUE;
        }
		else {

			value = debugger != null ? debugger.getSymbolValue(symInfo, true) : ""; // cache
																		// data
																		// in
																		// evaluation
            if (!isValid) {
				isValid = true;
				// Children are expanded only on the change from invalid to valid, not on every
				// refresh.
				expandChildren();

			}
            try {

                boolean firstRead = (prevValue == Long.MAX_VALUE && currValue == Long.MAX_VALUE);
                currValue = symInfo.getIntegalValue();
				if (u_name != null) {

					// With a name available, the previous value comes from the watch manager
					// instead of this object, so it survives when this model is rebuilt. The
					// manager then stores the current value for the next read.
					prevValue = MdbWatchManager.getDefault().getPreviousVariableValue(u_name);
                    MdbWatchManager.getDefault().setPreviousVariableValue(u_name, currValue);

				}
                // on the first read there is no previous value to compare with
				if (firstRead) {
					this.prevValue = currValue;
				}
            } catch (NumberFormatException ex) {
                // A value that cannot be read as an integer leaves both sentinels, so the change
                // comparison sees the two as equal.
                this.currValue = Long.MAX_VALUE;
                this.prevValue = Long.MAX_VALUE;
            }
		}
    }

	/**
	 * The view address is cached and re-read only after requestAddress is set by an event. It is
	 * "" when nothing resolved.
	 */
	public String getAddress() {
		synchronized (this) {
			if (requestAddress) {
				if (isRegister) {
					this.address = regInfo != null ? regInfo.getViewAddress() : "";
					requestAddress = false;
				} else {
					// non-resolved trees will not have an address. The symInfo
					// must be FullyResolved (i.e. the tree resolved)
					this.address = (symInfo != null) ? symInfo.getViewAddress() : "";
					requestAddress = false;
				}
			}
		}
		return this.address;
	}

	/**
	 * Returns the numeric address of the register or symbol, and 0 when neither resolved.
	 */
	public long getResolvedAddress() {
		synchronized (this) {
			if ((isRegister) && (regInfo != null)) {
				return regInfo.getAddress();
			}
			if (symInfo != null) {
				return symInfo.Address();
			}

		}
		return 0;
	}

	/**
	 * Only symbol watches accept a new address. Registers and unresolved watches return false.
	 */
	public boolean setAddress(long addr) {
		if ((!isRegister) && (symInfo != null)) {
			symInfo.SetAddress(addr);
			return true;
		}
		return false;
	}

	public void setValue(String displayValue) {
		// Marking the value stale before the write makes the next getValue read it back from the
		// target instead of trusting the text entered.
		this.requestValue = true;
		super.setValue(displayValue); // this changes the value and fires a
										// property change event

	}

	@Override
	public void setObject(Object bean) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean isUserModified() {
		// For registers the flag stays set once the register reports a change, until a RUNNING
		// event clears it. For symbols it is recomputed each time from prevValue and currValue.
		if (isRegister()) {
			if (!userModifiedFlag && (regInfo != null)) {
				userModifiedFlag = regInfo.getRegisterFlags().zChanged();

			}

		} else {
			userModifiedFlag = prevValue != currValue;
		}
		return userModifiedFlag;
	}

	@Override
	public Class getMemoryType() {
		return MemoryType();
	}

	/**
	 * Byte size of the watched data, 0 when unresolved. getLimits uses it to size the streamed
	 * data.
	 */
	public int getDerivedSize() {
		if ((isRegister) && (regInfo != null)) {
			return regInfo.getByteLen();
		}
		if (symInfo != null) {

			return symInfo.getDerivedIntrinsicSize();
		}
		// this may not have a value!
		return 0;

	}

	/**
	 * Does nothing until getLimits has created consumerLimits. Otherwise it applies the delay and
	 * persists it under this watch's name.
	 */
	public void setRunTimeWatchUpdateInterval(int delayMS) {
		if (this.consumerLimits != null) {
			consumerLimits.setTimeDelay(delayMS);
			Properties.getDefault().getProperties("debugger.RTWatch." + getName()).setInt(PROP_RUNTUNE_WATCH_DELAY,
					delayMS);
		}
	}

	/**
	 * Reads the persisted delay and returns 0 when none has been stored for this name.
	 */
	public int getRunTimeWatchUpdateIntervalSetting() {
		return Properties.getDefault().getProperties("debugger.RTWatch." + getName()).getInt(PROP_RUNTUNE_WATCH_DELAY,
				0);
	}

	// =================== DataConsumer Interface Implementation
	// ====================//

	@Override
	public int receive(long destination, int count, byte[] data, Object originator) {

		// The lock is tried without waiting. A packet that arrives while getValue holds it, or
		// after the watch was removed, is dropped, not queued.
		if (!hasBooleanFlags(RTW_REMOVED) && streamingDataSemaphore.tryAcquire()) {
			if (!isRegister) {
				requestValue = true;
				// The bytes are decoded as a number in LSB byte order. For symbols the result goes
				// to prevValue, and the clone is stored, so the sender's buffer is not shared.
				prevValue = ConvUtils.BytesToNumber(data, count, ConvUtils.eByteOrder.LSB);
				symInfo.updateInternalDataBuffer(data.clone());
				// Symbol updates fire "rtw_value", and register updates fire "var_value".
				// Listeners tell streamed symbol updates apart by this name.
				notifyPropertyChanged("rtw_value", null, null);
			} else {
				if (regInfo != null) {
					requestValue = true;
					long val = ConvUtils.BytesToNumber(data, count, ConvUtils.eByteOrder.LSB);
					regInfo.setCurrentValue(val);
					notifyPropertyChanged("var_value", null, null);
				}

			}

			streamingDataSemaphore.release();

		}

		// Returns 0 whether the data was applied or dropped.
		return 0;
	}

	@Override
	public int receive(int connectionId, long destination, int count, byte[] data, Object originator) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int receiveNoThreading(long destination, int count, byte[] data, Object originator) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int receiveNoThreading(int connectionId, long destination, int count, byte[] data, Object originator) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int receiveClone(long destination, int count, byte[] data, Object originator) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int receiveClone(int connectionId, long destination, int count, byte[] data, Object originator) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int receive(Object data, Object originator) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int receiveNoThreading(Object data, Object originator) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int receiveClone(Object data, Object originator) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	// lazily creates the consumer limits for this watch, sized to the
	// watched data
	@Override
	public Object getLimits() {
		if (consumerLimits == null) {
			// Size comes from getDerivedSize, so limits created before the watch resolves are
			// sized 0 and are not rebuilt later.
			consumerLimits = new ConsumerLimits(getDerivedSize() + 0, 0, 2L);
			if (consumerLimits != null) {
				// The delay starts from the persisted setting, or 0 when none exists.
				consumerLimits.setTimeDelay(getRunTimeWatchUpdateIntervalSetting());
			}
		}
		return consumerLimits;
	}

	@Override
	public boolean isDone() {
		// Always reports done, whatever data has arrived.
		return true;
	}

	@Override
	public int reset() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
