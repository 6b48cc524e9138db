package com.alsator.p865;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alsator.p865.model.Model;
import com.alsator.p865.valueObjects.RequestUser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app as the start command does: a fresh stub server on a free loopback port, the app's
 * server setting pointed at it, and MainActivity under Robolectric. The steps work the screen as a
 * person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String SettingsKeyServerUrl = "ab344189-500f-46cc-ad93-9d10c225c8ca";

    protected StubServer _server;
    protected ActivityController<MainActivity> _controller;
    protected MainActivity _activity;

    @Before
    public void startServer() throws Exception {
        _server = new StubServer(0);
        _server.start();
        settings().edit().putString(SettingsKeyServerUrl, _server.getUrl()).commit();
    }

    /**
     * FileProvider keeps the roots it read in a static map, which outlives a test in Robolectric's
     * sandbox; each test has its own files directory, so the roots are read again.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        if (_controller != null) _controller.pause().stop().destroy();
        _server.stop();
    }

    protected android.content.SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /**
     * Starts MainActivity and lets its first screen settle.
     */
    protected MainActivity start() {
        _controller = Robolectric.buildActivity(MainActivity.class).setup();
        _activity = _controller.get();
        Screen.idle();
        return _activity;
    }

    protected Model model() {
        return Model.getInstance();
    }

    /**
     * The texts on screen, one a line, as the start command prints them.
     */
    protected String screen() {
        Screen.idle();
        return Screen.text(_activity);
    }

    protected void tap(String text) {
        assertTrue("nothing shows \"" + text + "\" on\n" + screen(), Screen.tap(_activity, text));
        Screen.idle();
    }

    protected void type(String text) {
        assertTrue("no field to type into on\n" + screen(), Screen.type(_activity, text));
        Screen.idle();
    }

    protected void allow() {
        assertTrue("no permission request", Screen.allow(_activity));
        Screen.idle();
    }

    protected void waitForRequests() throws InterruptedException {
        assertTrue("requests still pending", Screen.waitForRequests());
        Screen.idle();
    }

    /**
     * The value of the named metadata in the server's answer.
     */
    protected static String metadata(RequestUser.ResponseUser user, String name) {
        for (RequestUser.ResponseMetadata metadata : user.getMetadatas()) {
            if (metadata.getName().equals(name) == true) return metadata.getValue();
        }
        throw new AssertionError("no metadata " + name);
    }

    /**
     * The SHA-1 of the bytes in hex, as the server names a stored file.
     */
    protected static String sha1(byte[] bytes) throws Exception {
        StringBuilder result = new StringBuilder();
        for (byte item : MessageDigest.getInstance("SHA-1").digest(bytes)) result.append(String.format("%02x", item));
        return result.toString();
    }

    /**
     * Goes through the wizard up to the register screen: the storage step and its permission.
     */
    protected void startToRegister() {
        start();
        tap("Next");
        allow();
    }

    /**
     * Registers the mail on the register screen and returns the password the server printed for
     * it.
     */
    protected String register(String mail) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            type(mail);
            tap("Register");
            waitForRequests();
        } finally {
            System.setOut(out);
        }
        Matcher matcher = Pattern.compile("password for " + Pattern.quote(mail) + ": (\\w+)").matcher(printed.toString());
        assertTrue("no password printed", matcher.find());
        return matcher.group(1);
    }

    /**
     * Registers the mail, signs in with its password, picks the project where there are two and
     * skips the push and Bluetooth steps; the profile step is left on screen.
     */
    protected void signInToProfileStep(String mail, String password, String project) throws Exception {
        startToRegister();
        register(mail);
        type(password);
        tap("Sign in");
        waitForRequests();
        if (project != null) tap(project);
        waitForRequests();
        tap("Skip");
        tap("Skip");
    }

    /**
     * Signs in as Anna (two projects: Harbour Summit is picked) and saves the profile step, which
     * ends the wizard on the home screen.
     */
    protected void signIn() throws Exception {
        signInToProfileStep("anna@example.org", "anna123", "Harbour Summit");
        tap("Save");
        waitForRequests();
    }
}
