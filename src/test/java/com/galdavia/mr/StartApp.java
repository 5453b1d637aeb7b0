package com.galdavia.mr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: starts the app in its host and saves a screenshot under target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        DictionaryActivity activity = AppHost.start().get();
        // The path is printed so the start command's output shows where the screenshot went.
        System.out.println("screenshot: " + AppHost.screenshot(activity, "start.png"));
    }
}
