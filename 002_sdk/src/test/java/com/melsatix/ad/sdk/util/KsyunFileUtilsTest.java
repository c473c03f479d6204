/*
 * Checks fetchPlugin, which leaves a plugin APK in the app's private kscplugin folder and reports
 * its path, or an error code and message, to a listener. result turns that single callback into a
 * string. It holds the path on success, or "code message" on failure. It gives null if neither was
 * called before the operation returned, so these tests rely on the callback coming synchronously.
 * The tests seed the folder with newer, older or unrelated files, or with a link to /dev/full so
 * every write fails. They then check which file is picked and that a failed copy leaves nothing.
 */
package com.melsatix.ad.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class KsyunFileUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** What the operation told its listener: the plugin's path, or "code message". */
    private static String result(Consumer<KsyunFileUtils.FileOperationListener> operation) {
        final String[] result = new String[1];
        operation.accept(new KsyunFileUtils.FileOperationListener() {
            @Override
            public void onSuccess(String pluginPath) {
                result[0] = pluginPath;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                result[0] = errCode + " " + errMsg;
            }
        });
        return result[0];
    }

    private String fetch() {
        return result(listener -> KsyunFileUtils.fetchPlugin(app, listener));
    }

    @Test
    public void fetchPluginKeepsTheCachedPluginUnlessTheAssetsHoldANewerOne() throws Exception {
        File dir = new File(app.getFilesDir(), "kscplugin");
        String fromAssets = new File(dir, "ksc_plugin_v105.apk").getPath();
        // The first fetch copies the bundled v105 out of the assets; the second finds it already
        // in place and returns the same path.
        assertEquals(fromAssets, fetch());
        assertTrue(new File(fromAssets).length() > 0);
        assertEquals(fromAssets, fetch());
        assertTrue(new File(fromAssets).delete());

        File newer = new File(dir, "ksc_plugin_v106.apk");
        assertTrue(newer.createNewFile());
        // With only v106 cached, the cached file wins over the assets' v105 even though it is
        // empty, so only the version in the name is compared.
        assertEquals(newer.getPath(), fetch());
        assertTrue(newer.delete());

        File older = new File(dir, "ksc_plugin_v104.apk");
        assertTrue(older.createNewFile());
        // An older cached v104 loses: the assets' v105 is copied and its path returned.
        assertEquals(fromAssets, fetch());
    }

    @Test
    public void fetchPluginCopiesThePluginWhenThePrivateFolderHoldsNoPlugin() throws Exception {
        File dir = new File(app.getFilesDir(), "kscplugin");
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "notes.txt").createNewFile());
        // notes.txt is not a plugin, so a folder that exists but holds none still leads to a copy.
        assertEquals(new File(dir, "ksc_plugin_v105.apk").getPath(), fetch());
    }

    @Test
    public void aCopyThatFailsLeavesNoPluginBehind() throws Exception {
        File dir = new File(app.getFilesDir(), "kscplugin");
        assertTrue(dir.mkdirs());
        Path plugin = new File(dir, "ksc_plugin_v105.apk").toPath();
        // the disk is full: every write fails
        Files.createSymbolicLink(plugin, Paths.get("/dev/full"));
        Method copy = KsyunFileUtils.class.getDeclaredMethod("copyAssetsFileToDest", Context.class,
                KsyunFileUtils.FileOperationListener.class);
        copy.setAccessible(true);
        assertEquals("1004 sdk file io exception", result(listener -> {
            try {
                copy.invoke(null, app, listener);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }));
        // NOFOLLOW_LINKS tests the link itself, so this proves the failed copy deleted its target
        // rather than only finding that /dev/full exists.
        assertFalse(Files.exists(plugin, LinkOption.NOFOLLOW_LINKS));
        // With the broken file gone, an ordinary fetch copies a real plugin to the same path.
        assertEquals(plugin.toString(), fetch());
        assertTrue(plugin.toFile().length() > 0);
    }
}
