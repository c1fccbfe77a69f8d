/*
 * Contract between programming tools and a CodeGuard mediator. Callers ask whether the device has
 * CodeGuard, secure or config segments. They can also get the protection level over an address
 * range and check whether a program-memory operation between two addresses may proceed. Reads are
 * exchanged per region as lists of CGRead. The int and string constants are the shared codes for
 * sizes, levels, segments and segment-programming choices.
 */
package com.microchip.mplab.mdbcore.CodeGuardMediator;

import java.util.List;

public interface CodeGuardMediatorInterface {

    public enum CGRegion {
        Data,
        Program,
        Cfg
    }
    
    
    /**
     * Sizes 1 to 3 are also the one-based index into the small, medium, large lists that
     * CodeGuardXMLDataRetriever.GetRange reads, so SMALL selects element 0.
     */
    public static final int CGSIZE_NONE         = 0x0;
    public static final int CGSIZE_SMALL        = 0x1;
    public static final int CGSIZE_MEDIUM       = 0x2;
    public static final int CGSIZE_LARGE        = 0x3;
    public static final int CGSIZE_VARIABLE     = 0x4;
    
    public static final int CGLEVEL_NONE        = 0x0;
    public static final int CGLEVEL_STANDARD    = 0x1;
    public static final int CGLEVEL_HIGH        = 0x2;
    public static final int CGLEVEL_ENHANCED    = 0x3;

    /**
     * Boot 0 and Secure 1 match the keys CodeGuardXMLDataRetriever stores per region, in that
     * order.
     */
    public static final int CGSEG_BOOT          = 0x0;
    public static final int CGSEG_SECURE        = 0x1;
    public static final int CGSEG_GENERAL       = 0x2;
    public static final int CGSEG_CONFIG        = 0x3;
    
    /**
     * These strings are the selection values GetCodeGuardOptions offers, with full-chip as its
     * fallback default.
     */
    public static final String CGM_FULL_CHIP    = "FullChipProgramming"; 
    public static final String CGM_SP_ALL       = "SegmentProgrammingAll"; 
    public static final String CGM_SP_SEC_GEN   = "SegmentProgrammingSecureAndGeneral"; 
    public static final String CGM_SP_GENERAL   = "SegmentProgrammingGeneral"; 
    public static final String CGM_SP_BOOT_GENERAL   = "SegmentProgrammingBootAndGeneral"; 
    public static final String CGM_SP_GENERAL_CONFIG   = "SegmentProgrammingGeneralAndConfig"; 
    
    public static final int CGM_USER_ALL        = 0x0; 
    public static final int CGM_USER_SEC_GEN    = 0x1; 
    public static final int CGM_USER_GEN        = 0x2; 
    public static final int CGM_USER_FULL       = 0x4; 
    
    public List<CGRead>  GetCGReads(CodeGuardMediatorInterface.CGRegion Region);
    public void SetCGReads(List<CGRead> Reads, CodeGuardMediatorInterface.CGRegion Region);
    public int GetCodeCoverageLevel(CodeGuardMediatorInterface.CGRegion Region, long StartAddr, long EndAddr );
    public boolean HasCodeGuard(); 
    public boolean HasSecureSegment(); 
    public boolean HasConfigSegment(); 
    public CodeGuardResult IsProgramMemoryOperationSafe( long StartAddr, long EndAddr );
    public int GetUserSelection();
    public String GetPropertySetting();
}
