/*
 * Checked exception for code coverage failures that can carry one of four error codes, with
 * E_FAILED as the default. The nested enum holds single-bit values 1, 2, 4 and 8. A static block
 * fills a map from value back to constant once, when the enum class loads. As a result, get
 * returns null for any value not listed, including a combination such as 3.
 */
package com.microchip.mplab.mdbcore.common.debug.exceptions;

import java.util.HashMap;

public class MDBCommonCodeCoverageException extends Exception {

  
    private static final long serialVersionUID = 5309905680857028485L;
    
    
    public static enum eCodeCoverageException {
        E_FAILED((long) 0x00000001),
        E_RESTRICTED_MODE_INCOMPATIBILITY((long) 0x00000002),
        E_UNRECOGNIZED_CCINFO_HEADER_VERSION((long) 0x00000004),
        E_CODE_COVERAGE_NOT_AVAILABLE((long) 0x00000008),
        ;

        private static final HashMap<Long, eCodeCoverageException> hashmap = new HashMap<>();

        static {
            for (eCodeCoverageException elem : eCodeCoverageException.values()) {
                hashmap.put(elem.value(), elem);
            }
        }

        private final long m_value;

        private eCodeCoverageException(long value) {
            this.m_value = value;
        }

        public static eCodeCoverageException get(long val) {
            return hashmap.get(val);
        }

        public long value() {
            return m_value;
        }
    }
    
    
    /**
     * Only the message-and-code constructor replaces this, so every other constructor leaves
     * E_FAILED.
     */
    private eCodeCoverageException InternalErr = eCodeCoverageException.E_FAILED;
    public eCodeCoverageException eErrors;

    public eCodeCoverageException getInternalErrValue() {
        return InternalErr;
    }

    
  public MDBCommonCodeCoverageException() {
    super();
  }

  public MDBCommonCodeCoverageException(Throwable cause) {
    super(cause);
  }

  public MDBCommonCodeCoverageException(String message, Throwable cause) {
    super(message, cause);
  }
  
  public MDBCommonCodeCoverageException(String message) {
    super(message);
  }

  public MDBCommonCodeCoverageException(String message,
      eCodeCoverageException InternalErr) {
    super(message);
    this.InternalErr = InternalErr;

  }

}
