/*
 * Checks that Shell turns a parameter map into a start script, filling its placeholders while
 * leaving shell variables intact, and that isNotBlank rejects null, empty and whitespace-only
 * text.
 */
package com.elromex.maven;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ShellTest {

    @Test
    void convertToContentFillsPlaceholdersAndLeavesShellVariables() {
        Map<String, String> params = new HashMap<>();
        params.put("jarName", "app");
        params.put("active", "prod");
        params.put("other", " -Xss1m");
        String script = Shell.convertToContent(params);
        // The jarName "app" and active "prod" values are joined by a hyphen into the script's
        // first line.
        assertTrue(script.startsWith("APP_NAME=app-prod\n"));
        assertTrue(script.contains("-Dspring.profiles.active=prod \\\n               -Dspring.config.location"));
        // The leading space of the other value is kept, so it follows the indent.
        assertTrue(script.contains("   -Xss1m \\\n               -jar ../lib/app.jar \\\n"));
        assertFalse(script.contains("#{"));
        // Shell-style ${...} references must survive the filling untouched.
        assertTrue(script.contains("if [ -z \"${pid}\" ]; then"));
        assertTrue(script.contains("echo \"${APP_NAME} is running. Pid is ${pid}\""));
    }

    @Test
    void isNotBlankNeedsANonWhitespaceCharacter() {
        assertFalse(Shell.isNotBlank(null));
        assertFalse(Shell.isNotBlank(""));
        assertFalse(Shell.isNotBlank(" \t\n"));
        assertTrue(Shell.isNotBlank(" a "));
    }
}
