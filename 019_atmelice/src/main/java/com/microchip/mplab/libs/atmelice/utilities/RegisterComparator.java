/*
 * Checks whether bytes read from a memory range hold each register's factory default, and reports
 * one mismatch if any exists. getFailureIfRegistersAreNotDefault takes the register map from the
 * PIC and keeps the registers whose address lies in the range. It then compares each register's
 * byte against an expected value built from the register's factorydefault and impl attributes and
 * the memory type's default mask. The stream stops at the first failure findAny returns.
 */
package com.microchip.mplab.libs.atmelice.utilities;

import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.RegisterMap;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class RegisterComparator {
  private final DeviceInfo devInfo;
  private final PIC pic;

  public RegisterComparator(final DeviceInfo devInfo, final PIC pic) {
    this.devInfo = devInfo;
    this.pic = pic;
  }

  private Optional<MemoryComparisonFailure> getFailureIfRegisterIsNotDefault(final byte actual, final long address, final DCR register, final int defaultMemoryValue) {
    long factoryDefault = Long.decode(register.get("factorydefault"));
    long mask = Long.decode(register.get("impl"));
    // Implemented bits come from the factory default and the rest from the memory default. For
    // example, factorydefault 0x05, impl 0x0F and default 0xFF give 0x05 | 0xF0 = 0xF5.
    byte expected = (byte) (int) ((factoryDefault & mask) | (defaultMemoryValue & ~mask));
    boolean failed = expected != actual;
    if (failed) {
      // Both values are masked with 0xFF, so the failure holds them as unsigned 0 to 255.
      return Optional.of(new MemoryComparisonFailure(expected & 0xFF, actual & 0xFF, address));
    }
    return Optional.empty();
  }

  private Stream<Map.Entry<Long, DCR>> retrieveRegistersByAddress() {
    // Only an xPIC supplies a register map. A null or other PIC yields an empty stream, so no
    // failure is reported.
    return Optional.ofNullable(pic)
      .filter(xPIC.class::isInstance)
      .map(xPIC.class::cast)
      .map(xPIC::getMainPartition)
      .map(MemoryPartition::getRegisterMap)
      .map(RegisterMap::getDCRsByAddress)
      .map(Map::entrySet)
      .map(Collection::stream)
      .orElse(Stream.empty());
  }

  public Optional<MemoryComparisonFailure> getFailureIfRegistersAreNotDefault(final byte[] data, final MemoryTypes.Type type, final long startAddress, final long endAddress) {
    final int defaultMemoryValue = devInfo.getMemInfo()[type.ordinal()].getMask();
    // Both range ends are inclusive. data[0] must hold the byte at startAddress, and data must
    // reach endAddress, or the index lookup below throws.
    final Predicate<Map.Entry<Long, DCR>> isEntryInAddressRange = entry -> entry.getKey() >= startAddress && entry.getKey() <= endAddress;

    final Stream<Map.Entry<Long, DCR>> registers = retrieveRegistersByAddress();
    final Stream<Map.Entry<Long, DCR>> registersInRange = registers.filter(isEntryInAddressRange);

    return registersInRange
      .map(entry -> getFailureIfRegisterIsNotDefault(data[(int) (entry.getKey() - startAddress)], entry.getKey(), entry.getValue(), defaultMemoryValue))
      .filter(Optional::isPresent)
      .map(Optional::get)
      .findAny();
  }
}
