/*
 * Declares no methods; bindCommands takes it as the listener for received commands.
 */
package com.dordero.kaisync.platform;

public interface ICommandReceivedListener {
}
