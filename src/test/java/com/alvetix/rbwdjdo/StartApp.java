package com.alvetix.rbwdjdo;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;

/**
 * The README's start command: the launcher in Robolectric with the backend stand-in; prints the
 * texts on screen and writes target/start.png.
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Activity home = startApp();
        // A null activity fails the test before anything is printed or saved.
        assertNotNull(home);
        System.out.println("== on screen:");
        for (String text : texts(home.getWindow().getDecorView())) {
            System.out.println(text);
        }
        // This runs after the printout, so the texts still appear if the screenshot throws.
        screenshot(home, "target/start.png");
        System.out.println("== screenshot: target/start.png");
    }
}
