package com.alsator.p865;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Build, compile and start: the app starts on the wizard's storage step, and its permission leads
 * to the register screen.
 */
public class StartTest extends AppTestBase {
    @Test
    public void startShowsStorageStepThenRegister() throws Exception {
        start();
        String screen = screen();
        assertTrue(screen, screen.contains("[Next]"));
        assertTrue(screen, screen.contains("Welcome"));

        tap("Next");
        allow();
        screen = screen();
        assertTrue(screen, screen.contains("<Mail address|>"));
        assertTrue(screen, screen.contains("[Register]"));
        assertTrue(screen, screen.contains("[Continue as guest]"));
    }
}
