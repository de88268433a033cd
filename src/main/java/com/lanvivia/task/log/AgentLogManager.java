/*
 * Keeps a log file per url type under the app's files directory, one AgentInfo JSON entry per
 * line, and reports its entries to a server, pruning the lines the server confirms. init builds
 * the state for each preset type, and writeEvent appends a line, then tries a send, resets the
 * payNo cursor and starts a check pass. A check pass reads the file backwards in payNo-keyed
 * batches, hands each batch to trySend, and then queues the next pass on a main-thread Handler
 * with a delay that grows with the pass count. For "getpn" the server's payList reply drives
 * removeLogByField, which rewrites the file through a temp file; other types drop the sent lines
 * from the head. One isSending flag, shared by every type, gates new sends, and the last send time
 * of each type is kept in SpStore.
 */
package com.lanvivia.task.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanvivia.NetworkConfig;
import com.lanvivia.api.SYSDK;
import com.lanvivia.http.HttpListener;
import com.lanvivia.http.HttpRequester;
import com.lanvivia.util2.SpStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that holds all log state; every map below is keyed by urlType, except runnableMap, and
 * most are created lazily on first use.
 */
public final class AgentLogManager {
    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static AgentLogManager instance = null;

    /**
     * Application context, set once by init; initUrlType needs it for the files directory, and
     * trySend does nothing while it is null.
     */
    private Context context;

    private Map<String, List<AgentInfo>> logsByType;

    /**
     * trySend may start when the line counter is at least this value, so with 1 any line in the
     * file makes a send eligible before sendIntervalMillis has passed.
     */
    private int minLogCount = 1;
    /**
     * Batch size for the head read in trySend, for trySendRecent's backward read and for check
     * passes, which use 2 in debug builds.
     */
    private int maxLinesPerSend = 15;
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, or 30 minutes since the last recorded send, the other
     * condition that makes trySend eligible.
     */
    private long sendIntervalMillis = 1000 * 60 * 30L;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms; removeLogByField drops any line whose timestamp is
     * older than this.
     */
    private long logExpireMillis = 1000 * 60 * 60 * 24L;


    /**
     * Shared by all url types: set when a send starts and cleared on every exit path of trySend
     * and in each HTTP callback, so while one type is sending, the others are turned away.
     */
    private boolean isSending = false;

    /**
     * Pass number of each type, kept in the range 1 to maxCheckTimes by scheduleNextCheck, which
     * uses it to pick the next delay.
     */
    private Map<String, Integer> checkTimesByType;
    /**
     * After the fifth pass the count wraps: 6 % 5 = 1, so the delays start over from the shortest.
     */
    private int maxCheckTimes = 5;

    /**
     * Set to true when a check pass starts for a type; while it is true, later
     * checkAllLogDataByType calls for that type return at once.
     */
    Map<String, Boolean> checkingMap;
    /**
     * For each type, the payNos picked in the last backward batch. An empty map makes the next
     * pass start again from the newest line.
     */
    private Map<String, HashMap<String, String>> payNoMapByType;


    /**
     * The keys are the types that init sets up; a value stays null until initUrlType builds its
     * LogFileState, and "getpn" is the only preset type.
     */
    private Map<String, LogFileState> urlStates = new HashMap<String, LogFileState>() {{
        put("getpn", null);
    }};

    /**
     * Stores the current time in milliseconds, as a string, under LOG_SEND_TIME_ plus the type.
     */
    private void saveLastSendTime(String urlType) {
        SpStore spStore = SpStore.getInstance(context);
        spStore.putString("LOG_SEND_TIME_" + urlType, System.currentTimeMillis() + "");
    }


    /**
     * A missing key gives "0", so on the first send the time since 0 far exceeds
     * sendIntervalMillis and the type is eligible on time alone.
     */
    private Long getLastSendTime(String urlType) {
        SpStore.getInstance(context);
        String timeStr = SpStore.getString("LOG_SEND_TIME_" + urlType, "0");
        return Long.valueOf(timeStr);
    }

    private AgentLogManager() {
    }

    /**
     * Lazily creates the single manager; the method lock keeps two threads from creating two
     * instances.
     */
    public static synchronized AgentLogManager getInstance() {
        if (instance == null) {
            instance = new AgentLogManager();
        }
        return instance;
    }

    /**
     * Runs only once: it ignores a null context and any call after the first. Keeping the
     * application context stops the manager from holding on to a shorter-lived context such as an
     * activity.
     */
    public final void init(Context ctx) {
        if (context != null || ctx == null) {
            Log.i("SYSDK", "Agent init return by mContext=" + context + "; context=" + ctx);
            return;
        }
        context = ctx.getApplicationContext();
        // Sets up every preset type with isTrySend true, so each one sends its newest lines right
        // after init.
        for (Map.Entry<String, LogFileState> urlStateEntry : urlStates.entrySet()) {
            initUrlType(urlStateEntry.getKey(), true);
        }
        ThreadPoolManager.getInstance().executeTask(new InitTask());

    }

    /**
     * Does nothing if the type already has state. It creates the log file, counts its lines, drops
     * expired entries and, if isTrySend is set, sends the newest batch.
     */
    private void initUrlType(String urlType, boolean isTrySend) {
        if (urlStates.get(urlType) != null) {
            Log.i("SYSDK", "Agent onUrlEventInit(urlType=" + urlType + ") has init");
            return;
        }
        Log.i("SYSDK", "Agent onUrlEventInit(urlType=" + urlType + ") start init");

        LogFileState logFileState = new LogFileState();
        try {
            // logPath is the live log. tempPath is the temp file each rewrite goes through before
            // being renamed over it.
            logFileState.logPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "log" + File.separator + "sy_agent_" + urlType + "_log";
            logFileState.tempPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "log" + File.separator + "sy_temp_" + urlType + "_log";
            if (SYSDK.isDebug()) {
                Log.i("SYSDK", "Agent LOG_FILE=" + logFileState.logPath + "; TMP_FILE=" + logFileState.tempPath);
            }

            // The state is always fresh here, so the file is always created. The parent directory
            // and an empty file are made so that the readers and the appending writer never meet a
            // missing path.
            if (logFileState.file == null) {
                logFileState.file = new File(logFileState.logPath);
                if (!logFileState.file.getParentFile().exists()) {
                    logFileState.file.getParentFile().mkdirs();
                }
                if (!logFileState.file.exists()) {
                    logFileState.file.createNewFile();
                }
            }

            LineNumberReader reader = null;
            try {
                reader = new LineNumberReader(new FileReader(logFileState.file));
                // skip reads through the whole file, so the line number becomes the count of line
                // terminators; "a\nb\n" gives 2. Every write ends with "\n", so this count equals
                // the number of entries.
                reader.skip(Long.MAX_VALUE);
                int line = reader.getLineNumber();
                if (logFileState.counter == null) {
                    logFileState.counter = new AtomicInteger(line);
                }
                reader.close();
                Log.i("SYSDK", "init file log count:" + logFileState.counter.get());
            } catch (Exception ignored) {
                if (SYSDK.isDebug()) {
                    ignored.printStackTrace();
                }
            } finally {
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        if (SYSDK.isDebug()) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Falls back to 0 when counting failed, so the later get, set and incrementAndGet
            // calls have a counter to work on.
            if (logFileState.counter == null) {
                logFileState.counter = new AtomicInteger(0);
            }
            // The state must be stored before removeLogByField, which looks the type up and
            // returns early if it is absent.
            urlStates.put(urlType, logFileState);
            // With null fieldsData no line counts as confirmed, so this pass only drops lines that
            // have no timestamp or are older than logExpireMillis, plus repeated payNos in debug
            // builds.
            removeLogByField(urlType, "payNo", null, null);
            if (isTrySend) {
                if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "Agent onUrlEventInit isTrySend=" + isTrySend);
                }
                trySendRecent(urlType);
            }

        } catch (Exception e) {
            if (SYSDK.isDebug()) {
                Log.i("SYSDK", "Agent onUrlEventInit Exception = " + e);
                e.printStackTrace();
            }
        } catch (OutOfMemoryError | StackOverflowError e) {
            System.gc();
        } catch (Error e) {
            if (SYSDK.isDebug()) {
                Log.i("SYSDK", "Agent onUrlEventInit Error = " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the manager lock, the same lock held by trySend, the read methods, removeLogByField
     * and removeLogLines, so an append never overlaps a rewrite of the file.
     */
    protected final synchronized void writeEvent(AgentInfo agentInfo) {
        String urlType = agentInfo.urlType;
        if (urlType == null || urlType.equals("")) {
            Log.i("SYSDK", "Agent onEvent agentInfoBean.urlType is null or empty");
            return;
        }
        // Types that are not preset are set up lazily here, with isTrySend false because
        // trySendCurrent runs below anyway.
        LogFileState logFileState = urlStates.get(urlType);
        if (logFileState == null || logFileState.file == null || logFileState.counter == null) {
            initUrlType(urlType, false);
            logFileState = urlStates.get(urlType);
            if (logFileState == null) {
                Log.i("SYSDK", "Agent onEvent onUrlEventInit(urlType=" + urlType + ") failed");
                return;
            }
        }
        FileWriter writer = null;
        try {
            String log = agentInfo.toJson().toString();
            if (SYSDK.isDebug()) {
                Log.i("SYSDK", "Agent onEvent, start write file: " + log);
            }
            // Opens in append mode; each entry becomes one JSON line ending in "\n", which both
            // backward readers depend on to find line starts.
            writer = new FileWriter(logFileState.file, true);
            writer.append(log);
            writer.append("\n");
            writer.flush();
            writer.close();
            // The counter goes up only after the write and flush succeed, so a failed write leaves
            // the count unchanged.
            logFileState.counter.incrementAndGet();
        } catch (Exception e) {
            if (SYSDK.isDebug()) {
                Log.i("SYSDK", "Agent onEvent Exception = " + e);
                e.printStackTrace();
            }
        } catch (OutOfMemoryError | StackOverflowError oom) {
            System.gc();
        } catch (Error e) {
            if (SYSDK.isDebug()) {
                Log.i("SYSDK", "Agent onEvent Error = " + e);
                e.printStackTrace();
            }
        } finally {
            if (null != writer) {
                try {
                    writer.close();
                } catch (IOException e) {
                    if (SYSDK.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Order matters: first try to send the oldest lines from the head; then clear the payNo
        // cursor so the next backward pass includes the new line; then start a pass, unless one is
        // already running.
        try {
            trySendCurrent(urlType);
        } catch (Exception e) {
            Log.i("SYSDK", "Agent tryToSend Exception = " + e);
        }
        resetReadPayNo(urlType);
        checkAllLogDataByType(urlType);
    }

    /**
     * Does the cursor reset and the check pass of writeEvent without writing anything.
     */
    protected final void refreshUrlType(String urlType) {
        resetReadPayNo(urlType);
        checkAllLogDataByType(urlType);
    }

    /**
     * Starts one check pass for a type: reads a payNo-keyed batch from the end of the file, sends
     * it, and lets scheduleNextCheck queue the next pass. A type without state is only logged.
     */
    protected final void checkAllLogDataByType(String urlType) {
        LogFileState logFileState = urlStates.get(urlType);
        if (logFileState == null) {
            Log.i("SYSDK", "Agent doCheckAllLogDataByType no found urlType=" + urlType);
            return;
        }
        if (checkingMap == null) {
            checkingMap = new HashMap<>();
        }
        // Within this method the flag is set back to false only by onError below, so a read error
        // is what lets an immediate later call start a new pass.
        if (checkingMap.get(urlType) != null && checkingMap.get(urlType)) {
            Log.i("SYSDK", "Agent doCheckAllLogDataByType isCheckingAllLogMap(urlType=" + urlType + ")..., ignore");
            return;
        }
        checkingMap.put(urlType, true);

        if (checkTimesByType == null) {
            checkTimesByType = new HashMap<>();
        }
        if (checkTimesByType.get(urlType) == null) {
            checkTimesByType.put(urlType, 0);
        }
        // Batch size for the pass: 15, or 2 in debug builds.
        int lineNum = maxLinesPerSend;
        if (SYSDK.isDebug()) {
            lineNum = 2;
        }

        readFileFromEndByPayNo(urlType, logFileState.file, lineNum, new ResultCallback() {
            @Override
            public void onError(String errMsg) {
                checkingMap.put(urlType, false);
                if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "Agent doCheckAllLogDataByType onReadFail errMsg=" + errMsg);
                }
            }

            @Override
            public void onBatchResult(int curReadTimes, List<String> lineList, boolean isReadDone) {
                if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "doCheckAllLogDataByType tryToSend start lineList(isReadDone=" + isReadDone + ")=" + lineList);
                }
                // An empty batch means nothing is left past the cursor, so no send is made and the
                // next pass is queued directly; with isReadDone true it gets the longer delays.
                if (lineList.size() == 0) {
                    scheduleNextCheck(urlType, isReadDone);
                    return;
                }
                try {
                    // Only onPause does work. trySend calls it after the HTTP onFinish, or at once
                    // when no send is eligible, and either way it queues the next pass.
                    trySend(urlType, lineList, new StateListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onPause() {
                            if (SYSDK.isDebug()) {
                                Log.i("SYSDK", "doCheckAllLogDataByType tryToSend end~~~");
                            }
                            scheduleNextCheck(urlType, isReadDone);
                        }

                        @Override
                        public void onResume() {
                        }

                        @Override
                        public void onStop() {
                        }
                    });
                } catch (Exception e) {
                    if (SYSDK.isDebug()) {
                        Log.i("SYSDK", "doCheckAllLogDataByType tryToSend Exception =" + e);
                    }
                } catch (Throwable throwable) {
                    if (SYSDK.isDebug()) {
                        Log.i("SYSDK", "doCheckAllLogDataByType tryToSend Throwable =" + throwable);
                    }
                }
            }
        });
    }

    /**
     * Advances the pass count and posts a ResetCheckRunnable after a delay picked from that count
     * and from whether the last read reached the start of the file.
     */
    private void scheduleNextCheck(String urlType, boolean isReadDone) {
        if (SYSDK.isDebug()) {
            Log.i("SYSDK", "doNextCheckAll set start~~~");
        }
        long delayMillis;
        if (checkTimesByType == null) {
            Log.i("SYSDK", "doNextCheckAll but curCheckTimesMap is null");
            return;
        }
        if (checkTimesByType.get(urlType) == null) {
            Log.i("SYSDK", "doNextCheckAll but curCheckTimesMap.get(urlType=" + urlType + ") is null");
            return;
        }
        // Count 5 becomes 6, which wraps to 6 % 5 = 1; counts 1 to 5 map to the delays below.
        int checkTimes = checkTimesByType.get(urlType);
        checkTimes = checkTimes + 1;
        if (checkTimes > maxCheckTimes) {
            checkTimes = checkTimes % maxCheckTimes;
            if (SYSDK.isDebug()) {
                Log.i("SYSDK", "doCheckAllLogDataByType %" + maxCheckTimes + "=" + checkTimes);
            }
        }
        checkTimesByType.put(urlType, checkTimes);
        // The file was read through to its start: passes 1, 2 and 3 wait 1, 2 and 3 minutes, and
        // passes 4 and 5 wait 10 minutes.
        if (isReadDone) {
            if (SYSDK.isDebug()) {
                Log.i("SYSDK", "doNextCheckAll isReadDone=" + isReadDone);
            }
            if (checkTimes == 1) {
                delayMillis = 1000 * 60L;
            } else if (checkTimes == 2) {
                delayMillis = 1000 * 60 * 2L;
            } else if (checkTimes == 3) {
                delayMillis = 1000 * 60 * 3L;
            } else {
                delayMillis = 1000 * 60 * 10L;
            }

            if (SYSDK.isDebug()) {
                Log.i("SYSDK", "doCheckAllLogDataByType try " + checkTimes + " times, maxCheckTimes=" + maxCheckTimes + "; delayMillis=" + delayMillis);
                // Debug builds replace the delay chosen above with 10 seconds.
                delayMillis = 1000 * 10L;
                Log.i("SYSDK", "doCheckAllLogDataByType try debug set delayMillis=" + delayMillis);
            }
        } else {
            // Lines remain to be read: shorter waits of 5, 8 and 8 seconds, then 15 seconds for
            // passes 4 and 5.
            if (checkTimes == 1) {
                delayMillis = 1000 * 5L;
            } else if (checkTimes == 2) {
                delayMillis = 1000 * 8L;
            } else if (checkTimes == 3) {
                delayMillis = 1000 * 8L;
            } else {
                delayMillis = 1000 * 15L;
            }

            if (SYSDK.isDebug()) {
                Log.i("SYSDK", "doCheckAllLogDataByType try " + checkTimes + " times, maxCheckTimes=" + maxCheckTimes + "; delayMillis=" + delayMillis);
            }
        }

        // Each type gets one Handler on the main looper, created once, so the runnables run on the
        // main thread.
        if (handlerMap == null) {
            handlerMap = new HashMap<>();
        }
        if (handlerMap.get(urlType) == null) {
            handlerMap.put(urlType, new Handler(Looper.getMainLooper()));
        }
        if (runnableMap == null) {
            runnableMap = new HashMap<>();
        }
        Handler hd = handlerMap.get(urlType);
        // The stored runnable is replaced on every call, so resetReadPayNo can only cancel and
        // repost the one stored last.
        runnableMap.put(hd, new ResetCheckRunnable(this,urlType));
        hd.postDelayed(runnableMap.get(hd), delayMillis);
    }

    private Map<String, Handler> handlerMap;
    private Map<Handler, Runnable> runnableMap;

    /**
     * Runs only if the type has a payNo map. It clears the cursor and, if a runnable is stored for
     * the type, moves it to 60 seconds from now.
     */
    private void resetReadPayNo(String beanUrlType) {
        if (payNoMapByType == null || payNoMapByType.get(beanUrlType) == null) {
            return;
        }

        if (SYSDK.isDebug()) {
            Log.i("SYSDK", "setReadNewPayNo reset~~~");
        }
        // An empty map sends the next readFileFromEndByPayNo into its oldPayNoSize == 0 branch,
        // which starts from the newest line.
        payNoMapByType.put(beanUrlType, new HashMap<String, String>());
        if (handlerMap == null || handlerMap.get(beanUrlType) == null) {
            return;
        }
        Handler hd = handlerMap.get(beanUrlType);

        // If no pass has been queued yet, there is nothing to move and the method stops after
        // clearing the cursor.
        if (runnableMap == null || runnableMap.get(hd) == null) {
            return;
        }
        if (SYSDK.isDebug()) {
            Log.i("SYSDK", "setReadNewPayNo removeCallbacks~~~");
        }
        hd.removeCallbacks(runnableMap.get(hd));

        long delayMillis = 1000 * 60L;

        if (SYSDK.isDebug()) {
            Log.i("SYSDK", "setReadNewPayNo reset postDelayed with delayMillis=" + delayMillis);
            delayMillis = 1000 * 10L;
            Log.i("SYSDK", "setReadNewPayNo reset postDelayed debug set delayMillis=" + delayMillis);
        }
        // Reposts the stored runnable at 60 seconds, or 10 seconds in debug builds, replacing
        // whatever delay scheduleNextCheck chose. No pending copy is left behind because
        // removeCallbacks ran just before.
        hd.postDelayed(runnableMap.get(hd), delayMillis);
    }

    /**
     * Reads up to requiredLineCount lines, newest first, and reports at most one batch. For
     * example, "ABC\nDE\n" gives ["DE", "ABC"] with isDone true. An empty file reports onError,
     * and a file that yields no lines makes no callback at all.
     */
    private void readFileFromEnd(File logFile, int requiredLineCount, ResultCallback readResultCallback) {
        synchronized (this) {
            if (logFile == null || !logFile.exists()) {
                readResultCallback.onError("file not exist");
                return;
            }
            List<String> lineList = new ArrayList<>();
            RandomAccessFile randomAccessFile = null;
            boolean isDone = false;
            int curReadTimes = 0;
            try {
                randomAccessFile = new RandomAccessFile(logFile, "r");
                long len = randomAccessFile.length();
                // A newly opened file has its pointer at 0, so start is 0 and nextEnd is the last
                // byte; an empty file gives -1 and the "no content" error.
                long start = randomAccessFile.getFilePointer();
                long nextEnd = start + len - 1;
                if (nextEnd < 0) {
                    readResultCallback.onError("no content");
                    return;
                }
                String line;
                randomAccessFile.seek(nextEnd);
                int c;
                while (nextEnd > start) {
                    line = null;
                    c = randomAccessFile.read();
                    // After reading a newline byte, the pointer sits just past it, so readLine
                    // returns the line that follows. For the trailing newline at end of file it
                    // returns null. The extra decrement skips the byte just before the newline.
                    if (c == '\n' || c == '\r') {
                        line = randomAccessFile.readLine();
                        if (line != null) {
                            // RandomAccessFile.readLine turns each byte into one char, so encoding
                            // the result back to ISO-8859-1 gives the raw bytes, which are then
                            // decoded as UTF-8.
                            line = new String(line.getBytes("ISO-8859-1"), "UTF-8");
                        }
                        nextEnd--;
                    }
                    nextEnd--;
                    randomAccessFile.seek(nextEnd);
                    // The first line has no newline before it, so it is read once the scan reaches
                    // offset 0, and this also marks the read as done.
                    if (nextEnd == 0) {
                        line = randomAccessFile.readLine();
                        isDone = true;
                    }
                    if (line != null) {
                        if (SYSDK.isDebug()) {
                            Log.i("SYSDK", "readFileFromEnd readText: " + line);
                        }
                        lineList.add(line);
                        // The loop stops as soon as one full batch is reported, so each call
                        // reports at most one full batch.
                        if (lineList.size() >= requiredLineCount) {
                            if (isDone) {
                                randomAccessFile.close();
                                randomAccessFile = null;
                            }
                            readResultCallback.onBatchResult(++curReadTimes, lineList, isDone);
                            lineList.clear();
                            break;
                        }
                    }
                }
                // Reports a partial batch once the scan ends; isDone is true only if the start of
                // the file was reached.
                if (lineList.size() > 0 && lineList.size() < requiredLineCount) {
                    if (isDone && randomAccessFile != null) {
                        randomAccessFile.close();
                        randomAccessFile = null;
                    }
                    readResultCallback.onBatchResult(++curReadTimes, lineList, isDone);
                }
            } catch (Exception e) {
                if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "Agent readFileFromEnd Exception: " + e);
                    e.printStackTrace();
                }
                readResultCallback.onError(e.toString());
            } catch (OutOfMemoryError | StackOverflowError e) {
                System.gc();
                readResultCallback.onError(e.toString());
            } catch (Throwable throwable) {
                readResultCallback.onError(throwable.toString());
            } finally {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Scans backwards like readFileFromEnd, but only keeps entries that have a payNo, and resumes
     * just past the previous batch. Example with payNos p5 to p1 from newest to oldest and a batch
     * size of 2: [p5, p4], then [p3, p2], then [p1] with isDone true, then an empty batch, after
     * which the cursor is empty and the cycle starts again.
     */
    private void readFileFromEndByPayNo(String urlType, File logFile, int requiredLineCount, ResultCallback readResultCallback) {
        synchronized (this) {
            if (logFile == null || !logFile.exists()) {
                readResultCallback.onError("file not exist");
                return;
            }

            if (payNoMapByType == null) {
                payNoMapByType = new HashMap<>();
            }
            if (payNoMapByType.get(urlType) == null) {
                payNoMapByType.put(urlType, new HashMap<String, String>());
            }
            // payNos of the previous batch; its size picks between starting from the newest line
            // and resuming past the previous batch.
            HashMap<String, String> oldPayNoMap = payNoMapByType.get(urlType);
            int oldPayNoSize = oldPayNoMap.size();
            HashMap<String, String> curPayNoMap = new HashMap<>();

            List<String> lineList = new ArrayList<>();
            RandomAccessFile randomAccessFile = null;
            boolean isDone = false;
            try {
                randomAccessFile = new RandomAccessFile(logFile, "r");
                long len = randomAccessFile.length();
                long start = randomAccessFile.getFilePointer();
                long nextEnd = start + len - 1;
                if (nextEnd < 0) {
                    readResultCallback.onError("no content");
                    return;
                }

                String line;
                randomAccessFile.seek(nextEnd);
                int c;
                int pickedCount = 0;
                boolean isPastOld = false;
                while (nextEnd > start) {
                    line = null;
                    c = randomAccessFile.read();
                    if (c == '\n' || c == '\r') {
                        line = randomAccessFile.readLine();
                        if (line != null) {
                            line = new String(line.getBytes("ISO-8859-1"), "UTF-8");
                        }
                        nextEnd--;
                    }
                    nextEnd--;
                    randomAccessFile.seek(nextEnd);
                    if (nextEnd == 0) {
                        line = randomAccessFile.readLine();
                        isDone = true;
                    }
                    if (line != null) {
                        if (SYSDK.isDebug()) {
                            Log.i("SYSDK", "readFileFromEndByPayNo readText: " + line);
                        }
                        // Lines that fail to parse or lack a payNo are passed over; the seek for
                        // the next step has already been made, so continue moves on to the next
                        // line.
                        AgentInfo agentInfo = AgentInfo.fromJson(line);
                        if (agentInfo == null) {
                            Log.i("SYSDK", "readFileFromEndByPayNo readText not AgentInfoBean.parseInfo error: " + line);
                            continue;
                        }
                        String payNo = agentInfo.payNo;
                        if (payNo == null || payNo.equals("")) {
                            continue;
                        }

                        // Fresh cursor: every entry with a payNo is taken from the newest line
                        // down until the batch is full.
                        if (oldPayNoSize == 0) {
                            pickedCount++;
                            curPayNoMap.put(payNo, "1");
                            lineList.add(line);
                        } else {
                            // collect only the entries older than one already read before
                            if (oldPayNoMap.get(payNo) != null || curPayNoMap.get(payNo) != null) {
                                isPastOld = true;
                                continue;
                            }
                            // isPastOld turns true at the first entry that is already known, so
                            // new entries newer than the previous batch are passed over and only
                            // older ones are picked.
                            if (isPastOld) {
                                pickedCount++;
                                lineList.add(line);
                                curPayNoMap.put(payNo, "1");
                            }
                        }

                        if (pickedCount >= requiredLineCount) {
                            break;
                        }
                    }

                }
                // The cursor becomes only this batch's payNos; after an empty batch it is empty,
                // so the following pass restarts from the newest line.
                payNoMapByType.put(urlType, curPayNoMap);
                if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "readFileFromEndByPayNo logList: " + lineList);
                }
                // Always one callback, even with an empty list, and curReadTimes is 0 here.
                readResultCallback.onBatchResult(0, lineList, isDone);
            } catch (Exception e) {
                if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "Agent readFileFromEndByPayNo Exception: " + e);
                    e.printStackTrace();
                }
                readResultCallback.onError(e.toString());
            } catch (OutOfMemoryError | StackOverflowError e) {
                System.gc();
                readResultCallback.onError(e.toString());
            } catch (Throwable throwable) {
                readResultCallback.onError(throwable.toString());
            } finally {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sends the newest maxLinesPerSend lines of the type, without a listener. If the read finds
     * nothing, it only logs.
     */
    private synchronized void trySendRecent(String urlType) {
        LogFileState logFileState = urlStates.get(urlType);
        if (logFileState == null) {
            Log.i("SYSDK", "Agent tryToSendByRecent no found urlType=" + urlType);
            return;
        }

        readFileFromEnd(logFileState.file, maxLinesPerSend, new ResultCallback() {
            @Override
            public void onError(String errMsg) {
                if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "Agent tryToSendByRecent onReadFail errMsg=" + errMsg);
                }
            }

            @Override
            public void onBatchResult(int curReadTimes, List<String> lineList, boolean isDone) {
                if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "Agent tryToSendByRecent onReadGroupResult curReadTimes=" + curReadTimes + "; isReadDone=" + isDone + "; lineList=" + lineList);
                }
                if (lineList.size() > 0) {
                    trySend(urlType, lineList, null);
                }
            }
        });
    }

    /**
     * Passing a null list makes trySend read the oldest lines from the head of the file.
     */
    private synchronized void trySendCurrent(String beanUrlType) {
        trySend(beanUrlType, null, null);
    }

    /**
     * Sends one batch if no send is running and the type is due. The due rule is either
     * sendIntervalMillis since the last recorded send, or a counter of at least minLogCount. The
     * batch is the given list or the first lines of the file.
     */
    private synchronized void trySend(final String urlType, List<String> lineList, final StateListener stateListener) {
        if (context == null) {
            Log.i("SYSDK", "Agent tryToSend context is null");
            return;
        } else if (urlStates.get(urlType) == null) {
            Log.i("SYSDK", "Agent tryToSend get(urlType=" + urlType + ") is null");
            return;
        }

        Long lastTime = getLastSendTime(urlType);
        if (SYSDK.isDebug()) {
            Log.i("SYSDK", "Agent tryToSend lastTime(" + urlType + ")=" + lastTime + "; mIsSendingLog=" + isSending);
        }
        LogFileState logFileState = urlStates.get(urlType);
        // For example, a counter of 0 and a last send 10 minutes ago is not due, while a counter
        // of 1 is due at once because minLogCount is 1.
        if (!isSending && (System.currentTimeMillis() - lastTime > sendIntervalMillis
                || (logFileState.counter != null && logFileState.counter.get() >= minLogCount))) {
            if (SYSDK.isDebug()) {
                Log.i("SYSDK", "Agent tryToSend start, set mIsSendingLog=true");
            }
            isSending = true;
            BufferedReader reader = null;
            try {
                int lineCount = 0;
                List<String> tempList = new ArrayList<>();
                // A given batch is used as it is; otherwise the file is read from its head, so the
                // oldest entries go first.
                if (lineList != null && lineList.size() > 0) {
                    tempList = lineList;
                    if (SYSDK.isDebug()) {
                        for (String str : lineList) {
                            Log.i("SYSDK", "Try to send by set(" + urlType + "):" + str);
                        }
                    }
                } else {
                    reader = new BufferedReader(new FileReader(logFileState.file));
                    String str;
                    // The pre-increment stops the loop after maxLinesPerSend lines: with 15,
                    // lineCount reaches 16 and ends the loop before a sixteenth read.
                    while (++lineCount <= maxLinesPerSend && (str = reader.readLine()) != null) {
                        tempList.add(str);
                        if (SYSDK.isDebug()) {
                            Log.i("SYSDK", "Try to send(" + urlType + "):" + str);
                        }
                    }
                }

                lineCount = tempList.size();
                // An empty batch clears the flag and returns without calling stateListener.
                if (lineCount <= 0) {
                    if (SYSDK.isDebug()) {
                        Log.i("SYSDK", "Try to send(" + urlType + ") no file content, logFilePath=" + logFileState.file.getPath());
                    }
                    isSending = false;
                    return;
                }
                //start send
                if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "Try to send(" + urlType + ") start send logList=" + tempList);
                }

                Map<String, String> params = new HashMap<>();
                final JSONObject fieldsReqData = new JSONObject();
                // For "getpn" the payNos go to the getPN endpoint, and the response decides which
                // lines are removed.
                if (urlType.equals("getpn")) {
                    String apiUrl = NetworkConfig.baseUrl + "/appstore/getPN";
                    StringBuffer sb = new StringBuffer();
                    for (String str : tempList) {
                        AgentInfo agentInfo = AgentInfo.fromJson(str);
                        if (agentInfo != null) {
                            // fieldsReqData records every payNo sent, so removeLogByField can bump
                            // count and lastCkTime on lines the server did not confirm.
                            sb.append(agentInfo.payNo + ",");
                            fieldsReqData.put(agentInfo.payNo, 1);
                        }
                    }
                    // Drops the trailing comma: "p1,p2," becomes "p1,p2". If no line parses, the
                    // buffer is empty, substring(0, -1) throws, and the catch below clears the
                    // flag.
                    params.put("pn", sb.substring(0, sb.length() - 1));
                    if (apiUrl != null) {
                        if (SYSDK.isDebug()) {
                            Log.i("SYSDK", "Agent tryToSend apiUrl=" + apiUrl + "; params=" + params);
                        }
                        // The request completes asynchronously; the flag is cleared in each
                        // callback instead of here, so it stays set until the server answers.
                        HttpRequester.send(apiUrl, params, new HttpListener() {
                            @Override
                            public void onSuccess(JSONObject json, String msg) {
                                if (SYSDK.isDebug()) {
                                    Log.i("SYSDK", "Agent tryToSend HttpUtils.post onSuccess, json=" + json + "; msg=" + msg + "; fieldsReqData=" + fieldsReqData);
                                }
                                isSending = false;
                                JSONObject reqData = fieldsReqData;
                                try {
                                    if (urlType.equals("getpn")) {
                                        // payList is read as an object keyed by payNo;
                                        // removeLogByField looks each line's payNo up in it.
                                        JSONObject payLists = json.getJSONObject("payList");
                                        onPayNosLoaded(urlType, payLists, reqData);
                                    }
                                } catch (JSONException exception) {
                                    exception.printStackTrace();
                                    if (SYSDK.isDebug()) {
                                        Log.i("SYSDK", "Agent tryToSend onSuccess, getJSONObject JSONException=" + exception);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(String code, String errorMsg) {
                                Log.i("SYSDK", "Agent tryToSend HttpUtils.post onFailure, code=" + code + "; errorMsg=" + errorMsg);
                                isSending = false;
                            }

                            @Override
                            public void onExcetion(String err) {
                                Log.i("SYSDK", "Agent tryToSend HttpUtils.post onExcetion, errorMsg=" + err);
                                super.onExcetion(err);
                                isSending = false;
                            }

                            @Override
                            public void onFinish() {
                                Log.i("SYSDK", "Agent tryToSend HttpUtils.post onFinish");
                                super.onFinish();
                                isSending = false;
                                if (stateListener != null) {
                                    stateListener.onPause();
                                }
                            }
                        });
                    }
                } else {
                    // Other types make no request: the batch's line count is removed from the head
                    // of the file and the send time is recorded.
                    Log.i("SYSDK", "Try to send(" + urlType + ") no need to do anything");
                    removeLogLines(urlType, lineCount);
                    isSending = false;
                    saveLastSendTime(urlType);
                }
            } catch (Exception e) {
                isSending = false;
                if (SYSDK.isDebug()) {
                    e.printStackTrace();
                }
            } catch (OutOfMemoryError | StackOverflowError oom) {
                isSending = false;
                System.gc();
            } catch (Throwable throwable) {
                isSending = false;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } else {
            // When no send starts, onPause is still called so that a check pass keeps queuing its
            // next pass.
            if (stateListener != null) {
                stateListener.onPause();
            }
        }
    }

    /**
     * Marks a non-HTTP send as done: removes lineCount head lines, clears the flag and records the
     * send time.
     */
    private void onSendLinesDone(String urlType, int lineCount) {
        removeLogLines(urlType, lineCount);
        isSending = false;
        saveLastSendTime(urlType);
    }

    /**
     * Handles a getPN reply: prunes confirmed lines and updates the retry fields of the others,
     * then clears the flag and records the send time. A null payList returns before any of that.
     */
    private void onPayNosLoaded(String urlType, JSONObject payLists, JSONObject fieldsReqData) {
        if (payLists == null) {
            return;
        }
        if (SYSDK.isDebug()) {
            Log.i("SYSDK", "onLoadFinishByPayNos urlType=" + urlType + "; payNos=" + payLists);
        }
        removeLogByField(urlType, "payNo", payLists, fieldsReqData);
        isSending = false;
        saveLastSendTime(urlType);
    }

    /**
     * Rewrites the log through the temp file (tempPath). field picks which AgentInfo value is matched
     * against fieldsData and fieldsReqData. An unknown field leaves the value "", which never
     * matches.
     */
    private synchronized void removeLogByField(String urlType, String field, JSONObject fieldsData, JSONObject fieldsReqData) {
        // logTarget may be null, and every notification below checks for that.
        JsonCallback logTarget = ReportSender.getHandler(urlType);
        LogFileState logFileState = urlStates.get(urlType);
        if (logFileState == null) {
            String err = "Agent removeLogByField no found urlType=" + urlType;
            Log.i("SYSDK", err);
            if (logTarget != null) {
                logTarget.onError(err);
            }
            return;
        }
        BufferedReader reader = null;
        FileWriter writer = null;
        File tempLogFile;
        try {
            // FileWriter without append truncates the temp file, so leftovers from an earlier run
            // that skipped the rename are overwritten.
            tempLogFile = new File(logFileState.tempPath);
            if (!tempLogFile.exists()) {
                tempLogFile.createNewFile();
            }
            reader = new BufferedReader(new FileReader(logFileState.file));
            writer = new FileWriter(tempLogFile);
            JSONObject delFieldsData = new JSONObject();
            String line;
            int rewrittenCount = 0;
            int removedCount = 0;
            JSONObject fieldsNotDataRemove = null;
            if (SYSDK.isDebug()) {
                Log.i("SYSDK", "fieldsReqData=" + fieldsReqData);
            }
            // Only a non-empty request object enables the count and lastCkTime bump below.
            if (fieldsReqData != null && fieldsReqData.length() != 0) {
                fieldsNotDataRemove = fieldsReqData;
            }
            long nowTimestame = System.currentTimeMillis();
            JSONObject dealFields = new JSONObject();
            while ((line = reader.readLine()) != null) {
                AgentInfo bean = AgentInfo.fromJson(line);
                // Lines that fail to parse are not copied to the temp file but are not counted
                // either, so they only disappear when another change causes the swap.
                if (bean == null) {
                    continue;
                }
                String fieldValue = "";
                switch (field) {
                    case "payNo":
                        fieldValue = bean.payNo;
                        break;
                    case "urlType":
                        fieldValue = bean.urlType;
                        break;
                    case "timestamp":
                        fieldValue = bean.timestamp;
                        break;
                }

                boolean isValueRemove = false;
                // A line is dropped as confirmed only when the response holds its field value with
                // "value" equal to "1". Those entries are gathered for the handler's onData.
                if (fieldValue != null && fieldsData != null) {
                    if (fieldsData.has(fieldValue)) {
                        try {
                            JSONObject valueData = fieldsData.getJSONObject(fieldValue);
                            if (valueData.has("value") && valueData.optString("value").equals("1")) {
                                isValueRemove = true;
                                delFieldsData.put(fieldValue, valueData);
                            }
                        } catch (Exception valueE) {
                            Log.i("SYSDK", "Agent removeLogByField get value Exception = " + valueE);
                        }
                    }
                }
                if (!isValueRemove) {
                    // Lines with a null timestamp, or older than logExpireMillis, fall through and
                    // are removed. A timestamp that is not numeric makes Long.valueOf throw, which
                    // ends the rewrite in the catch below before the swap.
                    if (bean.timestamp != null && nowTimestame - Long.valueOf(bean.timestamp) <= logExpireMillis) {
                        // Entries that were sent but not confirmed get count+1 and lastCkTime=now.
                        // Setting rewrittenCount forces the file swap even when no line is dropped.
                        if (fieldsNotDataRemove != null && fieldValue != null && fieldsNotDataRemove.has(fieldValue)) {
                            bean.lastCkTime = nowTimestame;
                            bean.count = bean.count + 1;
                            line = bean.toJson().toString();
                            rewrittenCount = 1;
                        }
                        // Debug builds only: a second line with the same field value is dropped
                        // and counted as removed.
                        if (SYSDK.isDebug()) {
                            if (dealFields.has(fieldValue)) {
                                removedCount++;
                                continue;
                            }
                            dealFields.put(fieldValue, 1);
                        }
                        writer.append(line);
                        writer.append("\n");
                        continue;
                    }
                    removedCount++;
                    if (SYSDK.isDebug()) {
                        Log.i("SYSDK", "Remove(timeout) log by field=" + field + ":" + line
                                + "; get line timestame=" + bean.timestamp);
                    }
                    continue;
                }

                removedCount++;
                if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "Remove log by field=" + field + ":" + line);
                }
            }
            writer.flush();
            writer.close();
            reader.close();
            // The file is swapped only when something changed; otherwise the temp copy is left
            // unused and the log keeps its old contents.
            if (removedCount > 0 || rewrittenCount > 0) {
                if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "Agent removeLogByField delCount=" + removedCount);
                }
                // Lowers the counter by the removed lines, with 0 as the floor: 8 - 3 gives 5, and
                // 2 - 3 gives 0.
                logFileState.counter.set((logFileState.counter.get() - removedCount) < 0 ? 0 : logFileState.counter.get() - removedCount);
                // The old log is deleted before the temp file is renamed over its path.
                logFileState.file.delete();
                tempLogFile.renameTo(logFileState.file);
            } else {
                if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "Agent removeLogByField delCount=0, no need delete lines");
                }
            }

            // Confirmed entries go to the handler's onData; otherwise its onError is called, which
            // includes the init pass, where fieldsData is null.
            if (delFieldsData.length() > 0) {
                if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "Agent removeLogByField delFieldsData=" + delFieldsData);
                }
                if (logTarget != null) {
                    logTarget.onData(urlType, delFieldsData);
                }
            } else if (logTarget != null) {
                logTarget.onError("no found data need to delete from server");
            }

            // Debug builds dump the rewritten file and count its lines; the counter is only set
            // from that count when it is null.
            if (SYSDK.isDebug()) {
                reader = new BufferedReader(new FileReader(logFileState.file));
                while ((line = reader.readLine()) != null) {
                    Log.i("SYSDK", "line content: " + line);
                }
                reader.close();
                LineNumberReader lineNumberReader = new LineNumberReader(new FileReader(logFileState.file));
                lineNumberReader.skip(Long.MAX_VALUE);
                int lines = lineNumberReader.getLineNumber();
                if (logFileState.counter == null) {
                    logFileState.counter = new AtomicInteger(lines);
                }
                lineNumberReader.close();
                Log.i("SYSDK", "Agent removeLogByField 666666\uff0c lineNumberReader = " + lines + ";  mLogCount.get()=" + logFileState.counter.get());
            }

        } catch (Exception e) {
            if (SYSDK.isDebug()) {
                Log.i("SYSDK", "Agent removeLogByField Exception = " + e);
                e.printStackTrace();
            }
            if (logTarget != null) {
                logTarget.onError(e.toString());
            }
        } catch (OutOfMemoryError | StackOverflowError e) {
            if (SYSDK.isDebug()) {
                e.printStackTrace();
            }
            System.gc();
            if (logTarget != null) {
                logTarget.onError(e.toString());
            }
        } catch (Error e) {
            if (SYSDK.isDebug()) {
                e.printStackTrace();
            }
            if (logTarget != null) {
                logTarget.onError(e.toString());
            }
        } catch (Throwable throwable) {
            if (logTarget != null) {
                logTarget.onError(throwable.toString());
            }
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    if (SYSDK.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Drops the first lineCount lines by copying the rest to the temp file and renaming it over
     * the log, under the manager lock.
     */
    private void removeLogLines(String urlType, int lineCount) {
        synchronized (this) {
            LogFileState logFileState = urlStates.get(urlType);
            if (logFileState == null) {
                Log.i("SYSDK", "Agent removeLog no found urlType=" + urlType);
                return;
            }

            BufferedReader reader = null;
            FileWriter writer = null;
            File tempLogFile;
            try {
                tempLogFile = new File(logFileState.tempPath);
                if (!tempLogFile.exists()) {
                    tempLogFile.createNewFile();
                }
                reader = new BufferedReader(new FileReader(logFileState.file));
                writer = new FileWriter(tempLogFile);
                String line;
                int curLineCount = 0;
                int curCount = 0;
                while ((line = reader.readLine()) != null) {
                    if (++curCount > lineCount) {
                        writer.append(line);
                        writer.append("\n");
                    } else {
                        if (SYSDK.isDebug()) {
                            Log.i("SYSDK", "Remove log:" + line);
                        }
                    }
                }
                writer.flush();
                writer.close();
                reader.close();
                // curLineCount stays 0, so if lineCount exceeds the counter, the counter becomes
                // 0: for example, 10 - 15 gives 0.
                logFileState.counter.set((logFileState.counter.get() - lineCount) >= 0 ? logFileState.counter.get() - lineCount : curLineCount);
                // The swap always happens here, even when nothing was skipped.
                logFileState.file.delete();
                tempLogFile.renameTo(logFileState.file);
            } catch (Exception e) {
                if (SYSDK.isDebug()) {
                    e.printStackTrace();
                }
            } catch (OutOfMemoryError | StackOverflowError e) {
                if (SYSDK.isDebug()) {
                    e.printStackTrace();
                }
                System.gc();
            } catch (Error e) {
                if (SYSDK.isDebug()) {
                    e.printStackTrace();
                }
            } catch (Throwable ignored) {
            } finally {
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        if (SYSDK.isDebug()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
