/*
 * Launches the stub payment server as a child JVM the first time it is needed, reads the port it
 * prints, and routes the app's plain HTTP to it by setting the proxy system properties. The port
 * is cached in a system property, so later calls reuse the running server and only reapply the
 * proxy settings.
 */
package com.dorvatia.salespeed0;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Starts stubs/server/PayServer.java once per JVM and points the app's HTTP at it through the proxy setting. */
public final class PayServerProcess {
    private PayServerProcess() {
    }

    /**
     * Synchronized so that concurrent callers cannot launch two servers before the port property
     * is set.
     */
    public static synchronized int start() throws Exception {
        String known = System.getProperty("payserver.port");
        if (known == null) {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            String source = System.getProperty("payserver.source", "stubs/server/PayServer.java");
            Process process = new ProcessBuilder(java, source, "0").redirectErrorStream(true).start();
            // Kills the child server when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = out.readLine()) != null && !line.contains("listening on 127.0.0.1:")) {
                System.out.println(line);
            }
            // A null line means the child's output ended, so the process exited before printing
            // the ready line.
            if (line == null) {
                throw new IllegalStateException("PayServer did not start");
            }
            known = line.substring(line.lastIndexOf(':') + 1).trim();
            // Keeps reading the child's later output so that the child never blocks on a full
            // pipe.
            Thread drain = new Thread(() -> out.lines().forEach(l -> { }));
            drain.setDaemon(true);
            drain.start();
            System.setProperty("payserver.port", known);
        }
        // Reapplied on every call because tests change http.proxyPort temporarily.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", known);
        return Integer.parseInt(known);
    }
}
