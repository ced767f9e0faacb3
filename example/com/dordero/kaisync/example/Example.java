/*
 * Command-line demo against a platform sync server at host args[0] and port args[1]. It writes one
 * line into the database sync file named by args[2], then reads it back with its size and hash.
 * Finally it queues a reboot command for MAC "mac1" and prints the commands fetched back.
 */
package com.dordero.kaisync.example;

import com.dordero.kaisync.ISyncFile;
import com.dordero.kaisync.platform.Command;
import com.dordero.kaisync.platform.IPlatformSync;
import com.dordero.kaisync.platform.PlatformSyncThriftClient;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Scanner;

public class Example {

    public static void main(String[] args) throws Exception {
        IPlatformSync sync = new PlatformSyncThriftClient(args[0], Integer.parseInt(args[1]));
        OutputStream out = sync.getDbSyncFile(args[2]).getOutputStream();
        out.write("hello\n".getBytes("UTF-8"));
        out.close();

        // A fresh handle is fetched after the stream is closed, so the size and hash are asked for
        // once the write has ended.
        ISyncFile file = sync.getDbSyncFile(args[2]);
        System.out.println("size " + file.getSize() + ", hash " + file.getHash());
        System.out.println(new Scanner(file.getInputStream(), "UTF-8").nextLine());

        // originalId is left null, and the parameters are added through the list that
        // getParameters returns, since the constructor takes none.
        Command command = new Command("1", "reboot", null);
        command.getParameters().add("now");
        sync.sendCommands(args[2], "mac1", Arrays.asList(command));
        for (Command received : sync.getCommands(args[2], "mac1")) {
            System.out.println(received.getCommand() + " " + received.getParameters());
        }
        sync.close();
    }
}
