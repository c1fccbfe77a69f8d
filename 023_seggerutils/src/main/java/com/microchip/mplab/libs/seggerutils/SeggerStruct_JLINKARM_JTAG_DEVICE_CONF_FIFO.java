/*
 * Queues JTAG device configurations first in, first out: entries are appended at the tail and
 * taken from the head, and a cached count is refreshed after each change.
 */
package com.microchip.mplab.libs.seggerutils;

import java.util.LinkedList;

public class SeggerStruct_JLINKARM_JTAG_DEVICE_CONF_FIFO {
  /**
   * Kept equal to cConfList.size() by every mutating method, so getConfigListCount needs no list
   * access.
   */
  private int cCount;
  private LinkedList<SeggerStruct_JLINKARM_JTAG_DEVICE_CONF> cConfList;

  public SeggerStruct_JLINKARM_JTAG_DEVICE_CONF_FIFO() {
    cCount= 0;
    cConfList= new LinkedList<SeggerStruct_JLINKARM_JTAG_DEVICE_CONF>();
  }
  
  public int addToConfigList(SeggerStruct_JLINKARM_JTAG_DEVICE_CONF conf) {
    cConfList.add(conf);
    cCount= cConfList.size();
    return cConfList.size();
  }
  
  public int clearConfList() {
    // Size is read before clearing so the caller learns how many entries were dropped.
    int cnt= cConfList.size();
    cConfList.clear();
    cCount= 0;
    return cnt;
  }
  
  public SeggerStruct_JLINKARM_JTAG_DEVICE_CONF removeFromConfigList() {
    // An empty list yields null rather than the exception removeFirst would throw.
    if (cConfList.size() > 0) {
      SeggerStruct_JLINKARM_JTAG_DEVICE_CONF conf= cConfList.removeFirst();
      cCount= cConfList.size();
      return conf;
    }
    else {
      return null;
    }
  }

  public int getConfigListCount() {
    return cCount;
  }

}
