// Stand-in for the IM SDK's default input bar module (io.rong.imkit.DefaultExtensionModule). The
// stand-in input bar has text input only (no emoji or plugin panels), so the module only tracks the
// bar it is attached to.
package io.rong.imkit;

public class DefaultExtensionModule implements IExtensionModule {
    private RongExtension extension;

    @Override
    public void onAttachedToExtension(RongExtension extension) {
        this.extension = extension;
    }

    @Override
    public void onDetachedFromExtension() {
        extension = null;
    }
}
