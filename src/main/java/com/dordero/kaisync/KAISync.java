/*
 * Entry point that builds a file client for a given host and port.
 */
package com.dordero.kaisync;

import com.dordero.kaisync.file.FileClient;
import com.dordero.kaisync.file.IFileClient;

public class KAISync {

    public static IFileClient newFileClient(String host, int port) {
        return new FileClient(host, port);
    }
}
