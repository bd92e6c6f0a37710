/*
 * Runs an in-process Apache FTP server with one user on a free local port and checks the app's FTP
 * client against it: listing, reading the version file, downloading the update with progress
 * callbacks, and failing on a wrong password or a missing file. Reflection points the client's
 * inner FTPClient at the test port before openConnect, because the client connects to the default
 * FTP port. Progress records each callback in order, so a test can assert on the exact sequence.
 */
package com.dorvatia.salespeed0;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvatia.salespeed0.entity.Version;
import com.dorvatia.salespeed0.ftp.FTP;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FtpTest extends AppTest {
    /**
     * The version file's JSON; its Apk value names the file that the download test fetches.
     */
    static final String VERSION = "{\"VersionCode\":95,\"VersionName\":\"2.95.0\",\"Desp\":\"fixes\",\"Apk\":\"app.apk\"}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    FtpServer server;
    int port;
    File home;

    /** An FTP server on 127.0.0.1 (a free port) with user "update" and a folder holding the update. */
    @Before
    public void startFtpServer() throws Exception {
        // Kept under the TemporaryFolder rule, so files from one test are gone before the next.
        home = folder.newFolder("ftp");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port; the real port is read back from the listener
        // after the server has started.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("update");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // Saving the user to the server's user manager is what lets the client log in with that
        // name and password.
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        port = factory.getListener("default").getPort();
    }

    @After
    public void stopFtpServer() {
        server.stop();
    }

    /** The app's client, pointed at the test server's port (the class connects to the FTP default). */
    FTP connect(String password) throws Exception {
        FTP ftp = new FTP("127.0.0.1", "update", password);
        // ftpClient is private, so reflection sets its default port, and this has to happen before
        // openConnect uses it.
        Field client = FTP.class.getDeclaredField("ftpClient");
        client.setAccessible(true);
        ((FTPClient) client.get(ftp)).setDefaultPort(port);
        ftp.openConnect();
        return ftp;
    }

    /** What the download reports, in order: percents, the file, "finish" and so on. */
    static class Progress extends ArrayList<Object> implements FTP.DownLoadProgressListener {
        public void onDownLoadProgress(long percent) {
            add(percent);
        }

        public void onFinish() {
            add("finish");
        }

        public void onSuccess(File file) {
            add(file);
        }

        public void onFaile() {
            add("fail");
        }

        public void onFileNotExit() {
            add("not found");
        }
    }

    @Test
    public void readsTheVersionFileAndDownloadsTheUpdateWithProgress() throws Exception {
        // 300000 bytes from a Random seeded with 1 are the same on every run and large enough to
        // produce several progress steps.
        byte[] apk = new byte[300000];
        new Random(1).nextBytes(apk);
        Files.write(new File(home, "app.apk").toPath(), apk);
        Files.write(new File(home, "version.txt").toPath(), VERSION.getBytes(StandardCharsets.UTF_8));

        FTP ftp = connect("secret");
        List<String> names = new ArrayList<String>();
        for (FTPFile file : ftp.listFiles("/")) {
            names.add(file.getName() + ":" + file.getSize());
        }
        names.sort(null);
        // VERSION is plain ASCII, so its character count equals its size in bytes.
        assertEquals("[app.apk:300000, version.txt:" + VERSION.length() + "]", names.toString());
        Version version = ftp.getVersion("/", "version.txt");
        assertEquals(95, version.code);
        assertEquals("app.apk", version.apk);

        Progress progress = new Progress();
        ftp.downloadSingleFile("/", folder.getRoot() + "/download/", version.apk, progress);
        // A good download ends with the percents, then the saved File, then "finish", so n − 3 is
        // the last percent (100) and n − 2 is the file.
        int n = progress.size();
        assertEquals("finish", progress.get(n - 1));
        assertArrayEquals(apk, Files.readAllBytes(((File) progress.get(n - 2)).toPath()));
        assertEquals(100L, progress.get(n - 3));
        // Every percent must be larger than the one before it; the loop covers indices 1 to n − 3.
        for (int i = 1; i < n - 2; i++) {
            assertTrue(progress.toString(), (Long) progress.get(i) > (Long) progress.get(i - 1));
        }
        ftp.closeConnect();
    }

    @Test
    public void wrongPasswordAndMissingFiles() throws Exception {
        try {
            connect("wrong");
            fail();
        } catch (IOException e) {
            // The client puts the server's reply code (530) into the IOException message.
            assertEquals("connect fail: 530", e.getMessage());
        }
        Files.write(new File(home, "version.txt").toPath(), VERSION.getBytes(StandardCharsets.UTF_8));
        FTP ftp = connect("secret");
        Progress progress = new Progress();
        ftp.downloadSingleFile("/", folder.getRoot() + "/download/", "app.apk", progress);
        // A missing file reports "not found" and then "finish", with no percents and no File.
        assertEquals("[not found, finish]", progress.toString());
        // The overload without a listener reports the same failure as false, both for a missing
        // file and for a missing folder.
        assertFalse("the folder is there, the file is not", ftp.downloadSingleFile("/", folder.getRoot() + "/download/", "app.apk"));
        assertFalse(ftp.downloadSingleFile("/missing/", folder.getRoot() + "/download/", "app.apk"));
        // A missing version file gives null rather than an exception.
        assertNull(ftp.getVersion("/", "missing.txt"));
        ftp.closeConnect();
    }
}
