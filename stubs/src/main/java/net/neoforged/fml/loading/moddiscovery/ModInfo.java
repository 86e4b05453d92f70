// Stand-in for the loader's mod info: a mod id, its name and the module its classes sit in.
package net.neoforged.fml.loading.moddiscovery;

import cpw.mods.jarhandling.SecureJar;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;

/** One object answers for the mod, its file and its jar, as each mod here comes from one module. */
public record ModInfo(String modId, String displayName, String moduleName)
        implements IModInfo, IModFileInfo, IModFile, SecureJar {
    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public IModFileInfo getOwningFile() {
        return this;
    }

    @Override
    public IModFile getFile() {
        return this;
    }

    @Override
    public SecureJar getSecureJar() {
        return this;
    }

    @Override
    public String name() {
        return moduleName;
    }
}
