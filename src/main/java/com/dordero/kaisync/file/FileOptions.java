/*
 * Open mode sent to the file server. Its ordinal goes on the wire, so reordering the constants
 * changes the value sent.
 */
package com.dordero.kaisync.file;

public enum FileOptions {
    READ, WRITE
}
