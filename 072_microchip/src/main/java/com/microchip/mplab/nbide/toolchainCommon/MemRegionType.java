/*
 * Names three reserved-memory kinds and turns lists of address pairs into MPLink "-r=" options,
 * with each kind's label written after "-r=". rangesToString expects exclusive upper bounds, and
 * qualifiedRangesToString expects inclusive ones plus a qualifier name.
 */
package com.microchip.mplab.nbide.toolchainCommon;

import com.microchip.crownking.Pair;

import java.util.List;

/**
 * The MPLink's command line parameter "-r" gets set of ranges ("RAM", "ROM").
 * options: -r  ={RANGE}@{BEGIN_ADR}:{END_ADR} -r  =RAM@028:033
 * All data types in MBDcore, except "BOOT".
 */
public enum MemRegionType {
  PROGRAM("ROM"),
  DATA("RAM"),
  BOOT("N/A");

  private final String serializedString;

  MemRegionType(String serializedString) {
    this.serializedString = serializedString;
  }

  public String rangesToString(List<Pair<Long, Long>> rs) {
    // The first format fills in only the label and keeps "%s" placeholders, so DATA yields
    // "-r=RAM@0x%s:0x%s" as the per-range template.
    String tmpl = String.format("-r=%s@0x%s:0x%s", serializedString, "%s", "%s");
    StringBuilder sb = new StringBuilder("");
    boolean first = true;
    for (Pair<Long, Long> r : rs) {
      if (!first) sb.append(" ");
      first = false;
      String begin = Long.toString(r.first, 16).toUpperCase();
      // The upper bound is printed as second minus 1, so (0x28, 0x34) gives "-r=RAM@0x28:0x33".
      // Options are separated by spaces, and an empty list gives "".
      String end = Long.toString(r.second - 1, 16).toUpperCase();
      sb.append(String.format(tmpl, begin, end));
    }
    
    return sb.toString();
  }
  
  public String qualifiedRangesToString(List<QualifiedRange> rs) {
    String tmpl = String.format("-r=%s@%s:0x%s:0x%s", serializedString, "%s", "%s", "%s");
    StringBuilder sb = new StringBuilder("");
    boolean first = true;
    for (QualifiedRange r : rs) {
      if (!first) sb.append(" ");
      first = false;
      String begin = Long.toString(r.first, 16).toUpperCase();
      String end = Long.toString(r.second, 16).toUpperCase();
      // The qualifier's enum name goes between "@" and the start, as in "-r=RAM@GPR:0x28:0x33".
      String qualifier = r.getQualifier().name();
      sb.append(String.format(tmpl, qualifier, begin, end));
    }
    
    return sb.toString();
  }
}
