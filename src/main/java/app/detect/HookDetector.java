/*
 * Runs a series of device-integrity checks on one background thread and reports one combined
 * boolean to a listener on the main thread. start queues runChecks, which runs the RootBeer check,
 * a set of shell commands, local port probes, a file-existence sweep and a scan of one text file,
 * in that order, and ORs their results. A volatile stopped flag, polled between and inside the
 * steps, lets stop() abandon a run. stop also shuts the executor down, destroys any child process
 * held in the process field and drops the listener, so no result is delivered afterwards.
 */
package app.detect;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.scottyab.rootbeer.RootBeer;
import strings.StringDecoder;

public class HookDetector {
    private static final String TAG = StringDecoder.decode("", "");
    private static final String HOST = StringDecoder.decode("", "");
    /**
     * Each port is probed in order against HOST with a 300 ms connect timeout, and the first port
     * that accepts a connection ends the probe with true.
     */
    private static final int[] PORTS = new int[]{27042, 24072};
    private static final String[] SEARCH_DIRS = new String[]{
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };
    /**
     * A single-thread executor, so runs queued by repeated start calls execute one after another,
     * never in parallel; stop shuts it down for good.
     */
    private final ExecutorService executor;

    /**
     * Cleared by stop, so a result posted just before stopping finds null and is dropped in
     * notifyListener.
     */
    private ResultListener listener;
    /**
     * Volatile because stop() writes it from the caller's thread while the worker thread polls it.
     */
    private volatile boolean stopped = false;
    /**
     * Holds the child currently started by runShellChecks so that stop() can destroy it from
     * another thread; it is null between commands.
     */
    private volatile Process process;
    /**
     * Only checkSuBinaries appends here, and the text is not passed to the listener.
     */
    private final StringBuilder report = new StringBuilder();

    /**
     * Set by runShellChecks when a command fails to start or is interrupted, and handed to the
     * listener with the result; it stays empty when neither happens.
     */
    private String errorMessage = "";

    private final List<String> suspiciousKeywords = Arrays.asList(
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", "")
    );

    public interface ResultListener {
        void onResult(boolean detected, String errorMessage);
    }

    public HookDetector(ResultListener listener) {
        this.executor = Executors.newSingleThreadExecutor();
        this.listener = listener;
    }

    /**
     * The separator goes only between entries, so the first entry has none before it.
     */
    private void appendReport(String line) {
        if (!report.toString().isEmpty()) {
            report.append(StringDecoder.decode("", ""));
        }
        report.append(line);
        Log.d(TAG, StringDecoder.decode("", "") + line);
    }

    private boolean checkSuBinaries() {
        if (stopped) return false;

        Log.d(TAG, StringDecoder.decode("", ""));

        String arch = getPrimaryAbi();
        String index = StringDecoder.decode("", "");
        Log.d(TAG, StringDecoder.decode("", "") + arch + StringDecoder.decode("", "")
                + index);

        Set<String> suBinariesSet = new HashSet<>();
        suBinariesSet.add(StringDecoder.decode("", ""));
        suBinariesSet.add(StringDecoder.decode("", ""));
        suBinariesSet.add(StringDecoder.decode("", ""));
        suBinariesSet.add(StringDecoder.decode("", "") + arch);
        suBinariesSet.add(StringDecoder.decode("", "") + arch);

        // Candidate names built from version-like numbers, the index and the ABI
        for (int major = 15; major <= 17 && !stopped; major++) {
            for (int minor = 0; minor <= 20 && !stopped; minor++) {
                for (int patch = 0; patch <= 10 && !stopped; patch++) {
                    // The three ranges give 3 × 21 × 11 = 693 generated names, one of them from
                    // major 16, minor 4, patch 2. With the five fixed names the set holds at most
                    // 698 entries, or fewer if any coincide.
                    String value = major + StringDecoder.decode("", "") + minor + StringDecoder.decode("", "") + patch;
                    suBinariesSet.add(StringDecoder.decode("", "") + value + StringDecoder.decode("", "")
                            + index + StringDecoder.decode("", "") + arch);
                }
            }
        }

        if (stopped) {
            Log.d(TAG, StringDecoder.decode("", ""));
            return false;
        }

        Log.d(TAG, StringDecoder.decode("", "")
                + suBinariesSet.size() + StringDecoder.decode("", ""));

        // Every directory is tried against every name, up to 3 × 698 = 2094 existence checks. The
        // first regular file found ends the search with true, so a directory at such a path does
        // not count.
        for (String dir : SEARCH_DIRS) {
            if (stopped) break;
            Log.d(TAG, StringDecoder.decode("", "") + dir);
            for (String binary : suBinariesSet) {
                if (stopped) break;
                String fullPath = dir + StringDecoder.decode("", "") + binary;
                try {
                    File file = new File(fullPath);
                    if (file.exists() && file.isFile()) {
                        appendReport(StringDecoder.decode("", "") + fullPath
                                + StringDecoder.decode("", ""));
                        Log.w(TAG, StringDecoder.decode("", "") + fullPath);
                        return true;
                    }
                } catch (SecurityException e) {
                    Log.w(TAG, StringDecoder.decode("", "") + fullPath
                            + StringDecoder.decode("", "") + e.getMessage());
                } catch (Exception e) {
                    if (!stopped) {
                        Log.e(TAG, StringDecoder.decode("", "") + fullPath, e);
                    }
                }
            }
        }

        if (stopped) {
            Log.d(TAG, StringDecoder.decode("", ""));
            return false;
        }

        Log.d(TAG, StringDecoder.decode("", "")
                + String.join(StringDecoder.decode("", ""), SEARCH_DIRS)
                + StringDecoder.decode("", ""));
        return false;
    }


    /**
     * Maps the first ABI the device lists to a shorter form by substring match. The four patterns
     * are checked in order, so the first match wins, and an ABI matching none is returned
     * unchanged.
     */
    private String getPrimaryAbi() {
        String abi = Build.SUPPORTED_ABIS[0];
        if (abi == null) return StringDecoder.decode("", "");
        if (abi.contains(StringDecoder.decode("", "")))
            return StringDecoder.decode("", "");
        if (abi.contains(StringDecoder.decode("", "")))
            return StringDecoder.decode("", "");
        if (abi.contains(StringDecoder.decode("", "")))
            return StringDecoder.decode("", "");
        if (abi.contains(StringDecoder.decode("", "")))
            return StringDecoder.decode("", "");
        return abi;
    }

    private boolean checkRooted(Context context) {
        if (stopped) return false;

        // isRooted alone gives the verdict; the detector calls in the else branch only log their
        // results and do not change the return value.
        RootBeer checker = new RootBeer(context);
        boolean result = checker.isRooted();

        if (result) {
            Log.d(TAG, StringDecoder.decode("", ""));
        } else {

            Log.d(TAG, StringDecoder.decode("", ""));

            Log.d(TAG, StringDecoder.decode("", "") + checker.detectRootManagementApps());
            Log.d(TAG, StringDecoder.decode("", "") + checker.detectPotentiallyDangerousApps());
            Log.d(TAG, StringDecoder.decode("", "") + checker.detectTestKeys());
            Log.d(TAG, StringDecoder.decode("", "") +
                    checker.checkForBinary(StringDecoder.decode("", "")));

            Log.d(TAG, StringDecoder.decode("", "") + checker.checkForDangerousProps());
            Log.d(TAG, StringDecoder.decode("", "") + checker.checkForRWPaths());
        }
        
        return result;
    }

    private boolean runShellChecks() {
        if (stopped) return false;

        String[] commands = {
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
        };

        for (String cmd : commands) {
            if (stopped) {
                Log.d(TAG, StringDecoder.decode("", ""));
                return false;
            }
            // Kept in a local as well as in the field, so the finally block destroys this exact
            // child even after stop() has cleared the field.
            Process running = null;
            try {
                ProcessBuilder pb = new ProcessBuilder();
                // Arguments are split on single spaces, so no argument can contain a space.
                pb.command(cmd.split(" "));
                running = pb.start();
                process = running;


                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(running.getInputStream()));
                StringBuilder output = new StringBuilder();
                String line;
                // Lines are joined without separators, because only whether anything non-blank
                // arrived matters.
                while ((line = reader.readLine()) != null) {
                    output.append(line);
                }

                // Blocks until the child exits; an interrupt from stop's shutdownNow surfaces here
                // as InterruptedException.
                running.waitFor();
                if (stopped) {
                    Log.d(TAG, StringDecoder.decode("", "")
                            + cmd + StringDecoder.decode("", ""));
                    return false;
                }

                // Any output from the command counts as a detection
                if (!output.toString().trim().isEmpty()) {
                    Log.d(TAG, StringDecoder.decode("", "") + cmd);
                    return true;
                }
            } catch (IOException e) {
                if (!stopped) {
                    errorMessage = StringDecoder.decode("", "");
                    Log.e(TAG, StringDecoder.decode("", "") + cmd, e);
                }
            } catch (InterruptedException e) {
                Log.d(TAG, StringDecoder.decode("", "") + cmd
                        + StringDecoder.decode("", ""));
                // Restores the interrupt flag so that later blocking calls on this thread still
                // see it.
                Thread.currentThread().interrupt();
                errorMessage = StringDecoder.decode("", "");
                return false;
            } finally {
                // Destroying here covers every exit path, including the early returns, so no child
                // outlives its own loop turn.
                if (running != null) {
                    running.destroy();
                    process = null;
                }
            }
        }
        if (stopped) {
            Log.d(TAG, StringDecoder.decode("", ""));
        } else {
            Log.d(TAG, StringDecoder.decode("", ""));
        }
        return false;
    }

    private boolean checkFridaPorts() {
        if (stopped) {
            Log.d(TAG, StringDecoder.decode("", ""));
            return false;
        }
        Log.d(TAG, StringDecoder.decode("", ""));
        for (int port : PORTS) {
            if (stopped) {
                Log.d(TAG, StringDecoder.decode("", ""));
                return false;
            }
            try (Socket socket = new Socket()) {
                // The 300 ms timeout bounds the wait on each port, so the whole probe takes
                // roughly two timeouts plus pauses at most.
                socket.connect(new InetSocketAddress(HOST, port), 300);
                Log.w(TAG, StringDecoder.decode("", "") + port + StringDecoder.decode("", ""));
                return true;
            } catch (IOException e) {
                Log.d(TAG, StringDecoder.decode("", "")
                        + port + StringDecoder.decode("", "") + e.getMessage());
                try {
                    // A 50 ms pause follows each refused or timed-out port, including the last
                    // one.
                    Thread.sleep(50);
                } catch (InterruptedException e1) {
                    Log.d(TAG, StringDecoder.decode("", ""));
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        if (stopped) {
            Log.d(TAG, StringDecoder.decode("", ""));
        } else {
            Log.d(TAG, StringDecoder.decode("", ""));
        }
        return false;
    }

    private void notifyListener(boolean result) {
        try {
            // Rechecked here on the main thread because stop may have run after the result was
            // posted.
            if (stopped || listener == null) {
                Log.d(TAG, StringDecoder.decode("", ""));
                return;
            }
            Log.d(TAG, StringDecoder.decode("", "") + result);
            listener.onResult(result, errorMessage);
            Log.d(TAG, StringDecoder.decode("", ""));
        } catch (Exception e) {
            Log.e(TAG, StringDecoder.decode("", ""), e);
        }
    }
    private void runChecks(Context context, Handler mainHandler) {
        if (stopped) {
            Log.d(TAG, StringDecoder.decode("", ""));
            return;
        }

        // The checker gets the long-lived application context rather than whatever context start
        // received.
        boolean rooted = checkRooted(context.getApplicationContext());
        if (stopped) {
            Log.d(TAG, StringDecoder.decode("", ""));
            return;
        }

        boolean shell = runShellChecks();
        if (stopped) {
            Log.d(TAG, StringDecoder.decode("", ""));
            return;
        }

        boolean ports = checkFridaPorts();
        if (stopped) {
            Log.d(TAG, StringDecoder.decode("", ""));
            return;
        }
        boolean su = checkSuBinaries();
        if (stopped) {
            Log.d(TAG, StringDecoder.decode("", ""));
            return;
        }

        boolean maps = scanMapsFile();
        if (stopped) {
            Log.d(TAG, StringDecoder.decode("", ""));
            return;
        }
        // All five checks run even after an earlier one has returned true, and a stop between any
        // two of them ends the run without posting. For example, rooted false, ports true and the
        // rest false gives true.
        boolean result = rooted || shell || ports || su || maps;
        if (!stopped) {
            // Deliver the result on the main thread
            mainHandler.post(() -> notifyListener(result));
        } else {
            Log.d(TAG, StringDecoder.decode("", ""));
        }
    }

    /**
     * Can be called from any thread, but start must not be called again afterwards because the
     * shut-down executor rejects new tasks. The flag is set first, so the worker sees it as soon
     * as shutdownNow interrupts it.
     */
    public void stop() {
        Log.d(TAG, StringDecoder.decode("", ""));
        stopped = true;
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            Log.d(TAG, StringDecoder.decode("", ""));
        }
        // Read once into a local, so a concurrent clear by the worker cannot make the null check
        // and the destroy call see different values.
        Process running = process;
        if (running != null) {
            running.destroy();
            Log.d(TAG, StringDecoder.decode("", ""));
            process = null;
        }

        if (listener != null) {
            listener = null;
        }
        Log.d(TAG, StringDecoder.decode("", ""));
    }

    /**
     * Can also be called directly, in which case it runs on the caller's thread. It returns true
     * on the first line that contains any keyword, ignoring case; a file that cannot be opened or
     * read is logged and treated as no match.
     */
    public boolean scanMapsFile() {
        if (stopped) return false;

        try (BufferedReader reader = new BufferedReader(new FileReader(StringDecoder.decode("", "")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (stopped) return false;

                for (String keyword : suspiciousKeywords) {
                    // Both sides are lowercased with the default locale before the substring test.
                    if (line.toLowerCase().contains(keyword.toLowerCase())) {
                        if (stopped) return false;
                        Log.d(TAG, StringDecoder.decode("", "") + keyword + StringDecoder.decode("", "") + android.os.Process.myPid());
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            Log.d(TAG, StringDecoder.decode("", "") + e.getMessage());
        }
        Log.d(TAG, StringDecoder.decode("", ""));
        return false;
    }


    /**
     * The Handler is bound to the main looper, so the result arrives on the main thread whatever
     * thread calls start, while the checks themselves run on the executor thread.
     */
    public void start(Context context) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(()-> runChecks(context, mainHandler));
    }
}
