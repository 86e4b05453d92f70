package net.zenmenex.hstg_permissions.mixin.client;

import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.neoforged.devlaunch.Launcher;
import net.neoforged.devlaunch.MixinHost;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/** Applies the mods' mixins on the plain class path, through a java agent, as the launcher does in its layer. */
final class MixinAgent {
    /** The JVM drops what a transformer throws, so it is kept here for the tests to fail on. */
    static volatile Throwable failure;

    private MixinAgent() {
    }

    /** Must run before the first net.minecraft class loads. */
    static void install() throws Exception {
        ClassLoader classes = MixinAgent.class.getClassLoader();
        IMixinTransformer mixin = MixinHost.bootstrap(classes, Launcher.mixinConfigs(classes));
        ByteBuddyAgent.install().addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                                    byte[] bytes) {
                if (name == null || redefined != null || !name.startsWith("net/minecraft/")) {
                    return null;
                }
                try {
                    return mixin.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                } catch (Throwable t) {
                    failure = t;
                    return null;
                }
            }
        });
    }
}
