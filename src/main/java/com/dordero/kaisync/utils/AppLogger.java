/*
 * Logs an error at SEVERE under a logger named after the class of the tag object.
 */
package com.dordero.kaisync.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AppLogger {

    public static void e(Object tag, Throwable tr, String msg) {
        Logger.getLogger(tag.getClass().getName()).log(Level.SEVERE, msg, tr);
    }
}
