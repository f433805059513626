/*
 * Turns a steps string into AppDriver calls, one per semicolon-separated step.
 */
package com.lantelix.game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: launches LanteLix on Robolectric as Android does and prints what the screen
 * shows. Not part of the test run; run it with {@code mvn -B test -Dtest=LaunchApp}. Optional
 * {@code -Dsteps="click btnGuestPlay; type editPlayerName Aria; click btnConfirmAvatar"} acts as
 * the user, printing the screen after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        AppDriver app = AppDriver.launch();
        System.out.print(app.screen());
        // Without the property the string is empty, so the split gives one empty step, which is
        // skipped.
        for (String step : System.getProperty("steps", "").split(";")) {
            // The limit of 3 keeps the rest of a type step, spaces included, as the text to type.
            String[] words = step.trim().split(" ", 3);
            if (words[0].isEmpty()) continue;
            System.out.println("> " + step.trim());
            switch (words[0]) {
                // substring(6) drops "click ", so texts with spaces work; e.g. "click Arcane Mage"
                // clicks the view labelled Arcane Mage.
                case "click": app.click(step.trim().substring(6)); break;
                // A type step without text clears the field.
                case "type": app.type(words[1], words.length > 2 ? words[2] : ""); break;
                case "item": app.chooseItem(Integer.parseInt(words[1])); break;
                default: throw new IllegalArgumentException("Steps are: click ID-OR-TEXT, type ID TEXT, item N");
            }
            System.out.print(app.screen());
        }
    }
}
