/*
 * Declares no constants; IPlatformSync takes it as the device type for update lookups.
 */
package com.dordero.kaisync.platform;

public enum DeviceType {
}
