package com.alsator.p865;

import android.content.Context;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * The start command: runs the stub server and MainActivity under Robolectric and works the screen
 * with the steps of the file named by the property "steps", one a line. After each step it prints
 * the visible screen and draws it into step-NN.png in the folder of the property "shots". Its name
 * keeps it out of "mvn test"; "-Dtest=Start" runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1280dp")
public class Start {
    private static final String SettingsName = "Settings";
    private static final String SettingsKeyServerUrl = "ab344189-500f-46cc-ad93-9d10c225c8ca";

    private MainActivity _activity;
    private File _folderShots;
    private Toast _toastShown;

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(0);
        server.start();
        System.out.println("server: " + server.getUrl());

        try {
            RuntimeEnvironment.getApplication().getSharedPreferences(SettingsName, Context.MODE_PRIVATE).edit()
                    .putString(SettingsKeyServerUrl, server.getUrl()).commit();

            _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            _folderShots = new File(System.getProperty("shots", "target/start-shots"));

            String fileSteps = System.getProperty("steps");
            List<String> steps = fileSteps != null ? Files.readAllLines(new File(fileSteps).toPath(), StandardCharsets.UTF_8) : new ArrayList<>();

            int number = 0;
            show(number, "start", null);
            for (String line : steps) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#") == true) continue;
                if (line.equals("quit") == true) break;

                number++;
                show(number, line, step(line));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Runs one step; returns what went wrong, or null.
     */
    private String step(String line) throws Exception {
        int space = line.indexOf(' ');
        String command = space < 0 ? line : line.substring(0, space);
        String argument = space < 0 ? "" : line.substring(space + 1).trim();
        boolean isDone;

        switch (command) {
            case "tap":
                isDone = Screen.tap(_activity, argument);
                break;
            case "type":
                isDone = Screen.type(_activity, argument);
                break;
            case "back":
                _activity.onBackPressed();
                isDone = true;
                break;
            case "allow":
                isDone = Screen.allow(_activity);
                break;
            case "scan":
                isDone = Screen.scan(_activity, argument);
                break;
            case "photo":
                isDone = Screen.photo(_activity, new File(argument));
                break;
            case "wait":
                return Screen.waitForRequests() == true ? null : "requests still pending after 10 s";
            default:
                return "unknown step; steps: tap, type, back, allow, scan, photo, wait, quit";
        }
        return isDone == true ? null : "the screen offers nothing for this step";
    }

    /**
     * Prints the screen after the step (and what went wrong), a new toast once, and draws the
     * screen.
     */
    private void show(int number, String line, String problem) throws Exception {
        Screen.idle();

        File file = new File(_folderShots, String.format("step-%02d.png", number));
        System.out.println(String.format("--- step %02d: %s", number, line));
        if (problem != null) System.out.println("! " + problem);
        System.out.print(Screen.text(_activity));

        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != _toastShown) {
            _toastShown = toast;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        Screen.screenshot(_activity, file);
        System.out.println("shot: " + file.getPath());
    }
}
