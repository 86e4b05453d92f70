// Stand-in for NeoForge's IModFileInfo: what the loader read from a mod file.
package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
