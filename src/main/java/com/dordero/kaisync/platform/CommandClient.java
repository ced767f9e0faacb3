/*
 * Empty class, used as the return type of IPlatformSync.bindCommands.
 */
package com.dordero.kaisync.platform;

public class CommandClient {
}
