package com.daldatro.player;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Resources2Test {
    @Test
    public void hardCodedAppNameIdResolvesInTheResourcePackage() {
        assertEquals("ExampleTV", RuntimeEnvironment.getApplication().getString(Resources2.Strings.app_name));
    }
}
