/*
 * One connection to the file server: open a file once, then write chunks or read bytes, then
 * close.
 */
package com.dordero.kaisync.file;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface IFileTransport {

    void openFile(String identifier, FileOptions options, long position) throws IOException;

    void writeFile(ByteBuffer buffer, int length) throws IOException;

    int readFile(ByteBuffer buffer, int length) throws IOException;

    void close() throws IOException;
}
