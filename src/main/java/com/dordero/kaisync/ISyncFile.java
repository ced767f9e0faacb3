/*
 * Handle on a remote file: read streams from the start or from an offset, a write stream, its ID,
 * size, date and hash, and a keystore setting.
 */
package com.dordero.kaisync;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public interface ISyncFile {

    void setKeystore(String keystore, String keypass);

    String getID();

    InputStream getInputStream() throws IOException;

    InputStream getInputStream(long position) throws IOException;

    OutputStream getOutputStream() throws IOException;

    long getSize();

    Date getCreatedDate();

    String getHash();
}
