/*
 * Empty marker interface used as the service type for MPLABCommService registrations.
 */
package com.microchip.mplab.libs.namedannotations;

public interface CommProvider {
}
