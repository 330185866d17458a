package com.melsatec.roadexame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command (README): starts the app as the host does and prints the screen it reached. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Host.prepareDevice(39.9087, 116.3975);
        System.out.println(Host.describe(Host.start()));
    }
}
