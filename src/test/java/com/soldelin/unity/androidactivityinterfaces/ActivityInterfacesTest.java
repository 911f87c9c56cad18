/*
 * Runs the activity-interface plumbing under Robolectric against an APK built by the test. setUp
 * resets the handler's and the web view's static fields and writes a temporary APK holding three
 * dex files. Two of them sit at the APK root and list the recording implementations, a name that
 * matches nothing and CoreWebviewActivity; the third sits under res/raw. setUp then points the
 * application's sourceDir at that APK. The tests check the class listing, check that each of three
 * Unity wrapper activities forwards lifecycle, intent and result calls in order, and check that a
 * scan with no activity is refused.
 */
package com.soldelin.unity.androidactivityinterfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.soldelin.core.webview.CoreWebview;
import com.soldelin.core.webview.CoreWebviewActivity;
import com.soldelin.testing.Statics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ActivityInterfacesTest {

    @Before
    public void setUp() throws Exception {
        // These static fields belong to the classes rather than to a test, so they are reset
        // before each test and no test sees what an earlier one stored there.
        Statics.reset(AndroidActivityHandler.class, "activityInterfaces", "intentInterfaces");
        Statics.reset(CoreWebview.class, "_singleton");
        RecordingInterfaces.calls.clear();
        // The app's code as an APK with two dex files, as a multidex build has it.
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(dex(RecordingInterfaces.State.class.getName(), "org.example.Other",
                    AndroidActivityStateInterface.class.getName()));
            zip.putNextEntry(new ZipEntry("classes2.dex"));
            zip.write(dex(RecordingInterfaces.IntentCalls.class.getName(), CoreWebviewActivity.class.getName()));
            // This dex is not at the APK root, and the first test expects none of its names in the
            // listing; only root-level classes.dex and classes2.dex contribute.
            zip.putNextEntry(new ZipEntry("res/raw/classes3.dex"));
            zip.write(dex("com.soldelin.NotCode"));
        }
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The scan opens the file named by applicationInfo.sourceDir, so pointing it here makes
        // the scan read the APK written above.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();
    }

    @Test
    public void scanReadsEveryDexOfTheApk() throws Exception {
        List<String> classes = MultiDexHelper.getAllClasses(RuntimeEnvironment.getApplication());

        // Names come in order: the classes.dex names first, then the classes2.dex names, each in
        // class-def order. org.example.Other is listed although it is only a name written into a
        // dex.
        assertEquals(Arrays.asList(RecordingInterfaces.State.class.getName(), "org.example.Other",
                AndroidActivityStateInterface.class.getName(), RecordingInterfaces.IntentCalls.class.getName(),
                CoreWebviewActivity.class.getName()), classes);
    }

    @Test
    public void eachWrapperHandsItsCallsToTheFoundImplementations() {
        List<Class<? extends Activity>> wrappers = Arrays.asList(AndroidActivityInterfacesUnityPlayerActivity.class,
                AndroidActivityInterfacesUnityNativePlayerActivity.class, AndroidActivityInterfacesUnityProxyActivity.class);
        for (Class<? extends Activity> wrapper : wrappers) {
            RecordingInterfaces.calls.clear();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(wrapper).setup();
            Activity activity = controller.get();
            assertSame(activity, Context.getActivity());

            controller.newIntent(new Intent("open"));
            // Activity.RESULT_OK is -1, which is why the expected entry reads "onActivityResult 7
            // -1".
            shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, new Intent());
            controller.pause().stop().destroy();

            // setup() ran create, start and resume, and the recording interfaces have no start or
            // stop callback, so these six entries are the whole expected sequence. Any entry
            // recorded twice would break the match.
            assertEquals(wrapper.getSimpleName(), Arrays.asList("onCreate", "onResume", "onNewIntent open",
                    "onActivityResult 7 -1", "onPause", "onDestroy"), RecordingInterfaces.calls);
        }
        // The scan also found the dialog web view's activity result handler, which registered itself.
        assertNotNull(CoreWebview.Instance().WebviewActivity);
    }

    @Test
    public void withoutAnActivityTheScanIsRefused() {
        try {
            new ClassCollector(null).findClasses(AndroidActivityStateInterface.class);
            // AssertionError is not an IllegalStateException, so it escapes the catch and fails
            // the test when no exception is thrown.
            throw new AssertionError("no exception");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("Activity"));
        }
    }

    /** A dex file with only what the scan reads: header, string ids, type ids, class defs. */
    private static byte[] dex(String... classNames) {
        int n = classNames.length;
        // Sections follow the 0x70-byte header back to back. With two names: string ids start at
        // 0x70 (112), type ids at 120, class defs at 128, and string data at 192.
        int stringIds = 0x70, typeIds = stringIds + 4 * n, classDefs = typeIds + 4 * n, data = classDefs + 32 * n;
        ByteArrayOutputStream strings = new ByteArrayOutputStream();
        ByteBuffer header = ByteBuffer.allocate(data).order(ByteOrder.LITTLE_ENDIAN);
        header.put("dex\n035\0".getBytes(StandardCharsets.US_ASCII));
        // In the dex header, 0x38/0x3C hold the string-id count and offset, 0x40/0x44 the type-id
        // count and offset, and 0x60/0x64 the class-def count and offset. Absolute puts leave the
        // buffer position after the magic.
        header.putInt(0x38, n).putInt(0x3C, stringIds).putInt(0x40, n).putInt(0x44, typeIds);
        header.putInt(0x60, n).putInt(0x64, classDefs);
        for (int i = 0; i < n; i++) {
            byte[] descriptor = ("L" + classNames[i].replace('.', '/') + ";").getBytes(StandardCharsets.UTF_8);
            header.putInt(stringIds + 4 * i, data + strings.size());
            header.putInt(typeIds + 4 * i, i);
            // Only class_idx, the first field of each 32-byte class def, is filled: class i names
            // type i, which names string i.
            header.putInt(classDefs + 32 * i, i);
            // One byte reads as the ULEB128 length only below 128, so descriptors must stay
            // shorter. For ASCII names the byte count equals the UTF-16 length. Each string is
            // then closed by a NUL.
            strings.write(descriptor.length);
            strings.write(descriptor, 0, descriptor.length);
            strings.write(0);
        }
        ByteArrayOutputStream dex = new ByteArrayOutputStream();
        // The header buffer is exactly data bytes long, so the string data lands at the offsets
        // written at 111. For example, "Lorg/example/Other;" is 19 bytes and the next string
        // starts 21 bytes later.
        dex.write(header.array(), 0, data);
        dex.write(strings.toByteArray(), 0, strings.size());
        return dex.toByteArray();
    }
}
