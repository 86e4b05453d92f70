// Stand-in for NeoForge's IModFile: a mod file found by the loader.
package net.neoforged.neoforgespi.locating;

import cpw.mods.jarhandling.SecureJar;

public interface IModFile {
    SecureJar getSecureJar();
}
