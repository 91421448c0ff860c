package com.norvavan.irecordscreen.screenshot;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (`mvn -q test-compile exec:exec`): runs the app in its host, Robolectric, as
 * {@link StartInHost} describes, and exits with its outcome.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartInHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTestHeader());
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
