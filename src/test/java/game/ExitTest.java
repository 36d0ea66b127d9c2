/*
 * Runs main-menu item 5 and checks that the host's current MIDlet changes and that the MIDlet's
 * canvas field becomes null.
 */
package game;

import static org.junit.Assert.assertNull;

import Engine.EngineMidlet;
import Engine.Host;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Runs in a JVM of its own (see pom.xml): the host drops the MIDlet when it ends. */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() {
        // The MIDlet is kept first, since its canvas field is cleared once it ends.
        EngineMidlet midlet = Host.start().midlet;
        Host.runItem(5);
        // the host starts its launcher in place of a MIDlet that called notifyDestroyed
        Host.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNull(midlet.canvas);
    }
}
