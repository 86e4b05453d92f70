// Stand-in for the loader's SecureJar: the jar (here: the named module) a mod was loaded from.
package cpw.mods.jarhandling;

public interface SecureJar {
    /** The name of the module the jar's classes sit in. */
    String name();
}
