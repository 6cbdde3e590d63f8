package de.galnono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {
    @Test
    void enablesAndOpensTheMainMenuForAnOp() {
        assertTrue(SillyCore.getInstance().isEnabled());
        assertTrue(server.getConsoleMessages().stream().anyMatch(m -> m.contains("Version: 1.0")));

        run("join Alice op", "Alice /sic");

        assertEquals("SillyCore - Configuration", openTitle("Alice"));
        assertEquals("Game Phases", slotName("Alice", 37));
    }
}
