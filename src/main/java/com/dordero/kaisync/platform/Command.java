/*
 * Plain holder for a command: its id, its command name, an originalId and a list of string
 * parameters.
 */
package com.dordero.kaisync.platform;

import java.util.ArrayList;
import java.util.List;

public class Command {

    private String mId;
    private String mCommand;
    private String mOriginalId;
    /**
     * Starts empty and getParameters hands out this very list, so callers fill it by adding to the
     * returned list.
     */
    private List<String> mParameters = new ArrayList<String>();

    public Command(String id, String command, String originalId) {
        mId = id;
        mCommand = command;
        mOriginalId = originalId;
    }

    public String getId() {
        return mId;
    }

    public String getCommand() {
        return mCommand;
    }

    public String getOriginalId() {
        return mOriginalId;
    }

    public List<String> getParameters() {
        return mParameters;
    }
}
