/*
 * Opens a file handle from an identifier, an open mode and keystore credentials.
 */
package com.dordero.kaisync.file;

import com.dordero.kaisync.ISyncFile;

import java.io.IOException;

public interface IFileClient {

    ISyncFile openFile(String identifier, FileOptions options, String keystore, String keypass)
            throws IOException;
}
