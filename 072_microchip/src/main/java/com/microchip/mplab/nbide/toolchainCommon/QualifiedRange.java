/*
 * An address pair tagged with a qualifier. MemRegionType.qualifiedRangesToString writes the
 * qualifier's name into an "-r=" option and prints the pair as an inclusive start and end.
 */
package com.microchip.mplab.nbide.toolchainCommon;

import com.microchip.crownking.Pair;

public class QualifiedRange extends Pair<Long, Long>{
  public enum CMDQualifier {GPR, ACCESS, SHARE};

  private final CMDQualifier qualifier;

  public QualifiedRange(Pair<Long, Long> pair, CMDQualifier qualifier) {
    super(pair.first, pair.second);
    this.qualifier = qualifier;
  }

  public QualifiedRange(Long first, Long second, CMDQualifier qualifier) {
    super(first, second);
    this.qualifier = qualifier;
  }

  public CMDQualifier getQualifier() {
    return qualifier;
  }
}
