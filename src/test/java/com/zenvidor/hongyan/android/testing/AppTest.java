package com.zenvidor.hongyan.android.testing;

import com.zenvidor.hongyan.android.cache.PreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of tests that run the app: the stand-in server is up before the Application is created,
 * and after each test the activities it opened are destroyed and the app's singletons (and the
 * cached privacy consent) are dropped, so the next test's Application starts them afresh
 * (Robolectric makes a new Application per test but keeps static fields). Each test class runs in
 * its own JVM (see pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static List<String> appClasses;
    private static final sun.misc.Unsafe UNSAFE;

    static {
        try {
            Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            UNSAFE = (sun.misc.Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    /** Ring tones and sounds that the app plays from its raw resources can be prepared. */
    @org.junit.Before
    public void knowMedia() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void dropSingletons() throws Exception {
        AppDriver.closeAll();
        io.rong.imlib.ImStandInHub.reset();
        io.agora.rtm.RtmStandInHub.reset();
        io.agora.rtc.RtcEngine.destroy();
        Field instances = PreferenceHelper.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
        Field agreed = com.zenvidor.hongyan.android.common.PrivacyUtils.class.getDeclaredField("agreed");
        agreed.setAccessible(true);
        agreed.set(null, null);
        for (String name : appClasses()) {
            Class<?> type;
            try {
                type = Class.forName(name, false, getClass().getClassLoader());
            } catch (Throwable e) {
                continue;
            }
            if (UNSAFE.shouldBeInitialized(type)) {
                // never used in this test: nothing to drop, and touching it would initialize it
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** The app's own singleton holders: its classes that declare a static field of their own type. */
    private static synchronized List<String> appClasses() throws Exception {
        if (appClasses == null) {
            Path root = Paths.get(AppTest.class.getClassLoader()
                    .getResource("com/zenvidor/hongyan/android/application/sfApplication.class").toURI())
                    .getParent().getParent().getParent().getParent().getParent().getParent();
            try (Stream<Path> files = Files.walk(root.resolve("com/zenvidor"))) {
                appClasses = files.filter(p -> p.toString().endsWith(".class"))
                        .filter(AppTest::declaresOwnType)
                        .map(p -> root.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", ""))
                        .collect(Collectors.toList());
            }
        }
        return appClasses;
    }

    /** Cheap pre-filter on the class file: it names its own type as a field descriptor. */
    private static boolean declaresOwnType(Path classFile) {
        try {
            String internal = classFile.toString().replace(File.separatorChar, '/');
            internal = internal.substring(internal.indexOf("com/zenvidor"), internal.length() - ".class".length());
            return new String(Files.readAllBytes(classFile), java.nio.charset.StandardCharsets.ISO_8859_1)
                    .contains("L" + internal + ";");
        } catch (IOException e) {
            return false;
        }
    }
}
