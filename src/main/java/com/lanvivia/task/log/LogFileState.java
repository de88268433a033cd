package com.lanvivia.task.log;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Mutable holder for a file, its counter and its listener. logPath and tempPath start as empty
 * strings, not null.
 */
public final class LogFileState {
    public AtomicInteger counter;
    public StateListener listener;
    public File file;
    public String logPath = "";
    public String tempPath = "";

}
