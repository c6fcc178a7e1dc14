// Stand-in for the IM SDK's input bar module (io.rong.imkit.IExtensionModule): told when a
// conversation's input bar (RongExtension) is shown and when it goes away.
package io.rong.imkit;

public interface IExtensionModule {
    void onAttachedToExtension(RongExtension extension);

    void onDetachedFromExtension();
}
