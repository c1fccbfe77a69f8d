package com.microchip.mplab.mdbcore.memory;

/**
 * Memories that can have different active partitions
 */
public interface MultiPartition {
  // MULTIPLE: multiple partitions potentially active (typical)
  // UNIFIED: combined partition for use by debug executive
  public enum MODE {UNIFIED, MULTIPLE};

  /**
   * Set the Memory mode
   * @param m the mode
   */
  void SetMode(MODE m);

  /**
   * Get the currently set mode
   * @return the mode
   */
  MODE GetMode();

  /**
   * Set the active partition
   * @param active_partition
   */
  void SetActivePartition(int active_partition);

  /**
   * Get the currently active partition
   * @return the active partition
   */
  int GetActivePartition();

}
