/*
 * Starts a Python bridge script as a child process for a test, with a robot count and optional
 * startup commands as arguments. A daemon thread copies the merged stdout and stderr into a
 * StringBuffer, and await polls that buffer for a text. The constructor returns only after the
 * last robot reports its bridge is on, so send can be used at once. close ends the process and
 * waits for it.
 */
package sytenia.hamster;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the stand-in bridge, stubs/hamster_bridge.py, for a test and keeps what it prints.
 */
public final class HamsterBridge implements AutoCloseable {

    private final Process process;
    private final StringBuffer output = new StringBuffer();

    public HamsterBridge(int robots, String... commands) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/hamster_bridge.py",
                "--robots", String.valueOf(robots)));
        command.addAll(Arrays.asList(commands));
        // Merging stderr into stdout puts the script's errors in output, so they appear in the
        // startup exception.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        collect(process.getInputStream(), output);
        // With robots = 2 this waits for "robot 1: bridge on"; a count of 0 would wait for "robot
        // -1".
        if (!await("robot " + (robots - 1) + ": bridge on", 0)) {
            throw new IOException("the stand-in bridge did not start: " + output);
        }
    }

    /**
     * Copies what the stream gives into output on a thread of its own.
     */
    public static void collect(InputStream in, StringBuffer output) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                // The loop ends when read gives -1 at end of stream; an IOException also ends it
                // quietly.
                for (int n; (n = in.read(buffer)) > 0;) {
                    output.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
            }
        });
        // As a daemon the copier never keeps the JVM running after the tests.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Waits up to 20 seconds for the text to be printed at or after the offset from.
     */
    public boolean await(String text, int from) {
        return await(output, text, from);
    }

    /**
     * Checks every 20 ms from the offset on; it gives false after 20 seconds or when interrupted,
     * so a caller can assert the result.
     */
    public static boolean await(StringBuffer output, String text, int from) {
        long end = System.currentTimeMillis() + 20000;
        while (output.indexOf(text, from) < 0) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    public String output() {
        return output.toString();
    }

    public void send(String command) throws IOException {
        OutputStream in = process.getOutputStream();
        // The script reads whole lines, so each command ends with a newline and is flushed at
        // once.
        in.write((command + "\n").getBytes(StandardCharsets.UTF_8));
        in.flush();
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        // Waiting for the process to end lets the next test start its own bridge with the previous
        // one gone.
        process.waitFor();
    }
}
