package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imkit.DefaultExtensionModule;

/**
 * The app's input bar module, registered in place of the SDK's default one
 * (sfApplication.replaceExtensionModule). The input bar offers text input only, so it adds nothing
 * to the default module.
 */
public class CustomExtensionModule extends DefaultExtensionModule {
}
