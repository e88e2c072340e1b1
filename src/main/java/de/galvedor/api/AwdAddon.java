/*
 * Base of an addon: the hosting plug-in hands it its context, then calls onEnable and, at the end,
 * onDisable.
 */
package de.galvedor.api;

public abstract class AwdAddon {
    private AddonContext ctx;

    public final void init(AddonContext ctx) {
        this.ctx = ctx;
    }

    protected final AddonContext ctx() {
        return ctx;
    }

    public abstract void onEnable();

    public abstract void onDisable();
}
