/*
 * Stand-in for a key of the native Windows-registry library: see Registry.
 */
package com.ice.jni.registry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class RegistryKey {

    private final String name;

    RegistryKey(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    public String getStringValue(String valueName) throws IOException {
        String value = values().get(valueName);
        if (value == null) {
            throw new IOException("Registry value not found: " + name + "\\" + valueName);
        }
        return value;
    }

    /**
     * The values that stand directly under this key in the registry file.
     */
    Map<String, String> values() throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        String file = System.getProperty("registry.file", "registry.txt");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (eq > name.length() && line.startsWith(name + "\\") && line.lastIndexOf('\\', eq) == name.length()) {
                values.put(line.substring(name.length() + 1, eq), line.substring(eq + 1));
            }
        }
        return values;
    }
}
