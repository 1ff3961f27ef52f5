/*
 * Stand-in for the native Windows-registry library, which no package registry serves. The
 * registry is a text file, its path from the system property registry.file (default
 * registry.txt in the working folder), one value a line: TOPKEY\SUB\KEY\ValueName=value.
 */
package com.ice.jni.registry;

import java.io.IOException;

public class Registry {

    public static RegistryKey getTopLevelKey(String name) {
        return new RegistryKey(name);
    }

    /**
     * Throws when the file holds no value under the key.
     */
    public static RegistryKey openSubkey(RegistryKey topKey, String keyName, int access) throws IOException {
        RegistryKey key = new RegistryKey(topKey.getName() + "\\" + keyName);
        if (key.values().isEmpty()) {
            throw new IOException("Registry key not found: " + key.getName());
        }
        return key;
    }
}
