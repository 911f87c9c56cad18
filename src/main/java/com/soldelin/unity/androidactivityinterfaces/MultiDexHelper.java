/*
 * Collects fully qualified class names by opening the base APK and each split APK as a zip file
 * and reading every classes.dex or classesN.dex entry fully into memory. readClassNames parses
 * each dex by hand, following each class definition to its type id, then to its string id, then to
 * the string's bytes. readString skips the length prefix and stops at the trailing zero byte.
 * Names come out in APK order, then entry order, then class definition order, and a name found in
 * two files is listed twice.
 */
package com.soldelin.unity.androidactivityinterfaces;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Lists the classes of the app's dex code: every classes*.dex entry of the APK (and its splits) is
 * read directly, without DexFile.
 */
public class MultiDexHelper {
    /**
     * Byte positions in the dex header of the string_ids offset, the type_ids offset, the
     * class_defs count and the class_defs offset. Each one holds a little-endian 32-bit value.
     */
    private static final int STRING_IDS_OFF = 0x3C;
    private static final int TYPE_IDS_OFF = 0x44;
    private static final int CLASS_DEFS_SIZE = 0x60;
    private static final int CLASS_DEFS_OFF = 0x64;
    /**
     * Each class_def item takes 32 bytes, and its first field is the class's type index.
     */
    private static final int CLASS_DEF_ITEM_SIZE = 32;

    public static List<String> getAllClasses(Context context) throws PackageManager.NameNotFoundException, IOException {
        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        List<String> apks = new ArrayList<>();
        // splitSourceDirs is null for an app without splits, hence the check.
        apks.add(applicationInfo.sourceDir);
        if (applicationInfo.splitSourceDirs != null) {
            for (String split : applicationInfo.splitSourceDirs) {
                apks.add(split);
            }
        }

        List<String> classNames = new ArrayList<>();
        for (String apk : apks) {
            // try-with-resources closes each zip even when parsing throws. One unreadable APK
            // aborts the whole listing with an IOException.
            try (ZipFile zipFile = new ZipFile(apk)) {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // matches must cover the whole name, so only root entries such as classes.dex
                    // or classes2.dex count, and a dex inside a folder is skipped.
                    if (entry.getName().matches("classes\\d*\\.dex")) {
                        try (InputStream in = zipFile.getInputStream(entry)) {
                            classNames.addAll(readClassNames(readAll(in)));
                        }
                    }
                }
            }
        }
        return classNames;
    }

    /** Class names of one dex file, from its class_defs through type_ids and string_ids. */
    static List<String> readClassNames(byte[] dex) {
        ByteBuffer buffer = ByteBuffer.wrap(dex).order(ByteOrder.LITTLE_ENDIAN);
        // Every offset counts from the start of the file. A truncated or non-dex entry makes these
        // absolute reads throw IndexOutOfBoundsException.
        int stringIdsOff = buffer.getInt(STRING_IDS_OFF);
        int typeIdsOff = buffer.getInt(TYPE_IDS_OFF);
        int classDefsSize = buffer.getInt(CLASS_DEFS_SIZE);
        int classDefsOff = buffer.getInt(CLASS_DEFS_OFF);

        List<String> classNames = new ArrayList<>(classDefsSize);
        for (int i = 0; i < classDefsSize; i++) {
            // Example: with class_defs at 0x1000, the entry for i = 2 gives its type index at
            // 0x1000 + 2 * 32 = 0x1040.
            int typeIdx = buffer.getInt(classDefsOff + i * CLASS_DEF_ITEM_SIZE);
            // type_ids and string_ids entries are 4 bytes each, so an index times 4 locates its
            // entry.
            int descriptorIdx = buffer.getInt(typeIdsOff + typeIdx * 4);
            int stringDataOff = buffer.getInt(stringIdsOff + descriptorIdx * 4);
            String descriptor = readString(dex, stringDataOff);
            // "Lcom/example/Foo;" becomes "com.example.Foo"
            classNames.add(descriptor.substring(1, descriptor.length() - 1).replace('/', '.'));
        }
        return classNames;
    }

    /**
     * The empty loop consumes every length byte with the high bit set plus the final one, which
     * leaves offset on the first character byte. The length itself is never needed.
     */
    private static String readString(byte[] dex, int offset) {
        // skip the uleb128 length in UTF-16 units; the bytes end with a 0
        while ((dex[offset++] & 0x80) != 0) {
        }
        int end = offset;
        while (dex[end] != 0) {
            end++;
        }
        // Decoded as standard UTF-8. Dex's modified UTF-8 decodes the same for names without NUL
        // or characters beyond the Basic Multilingual Plane.
        return new String(dex, offset, end - offset, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 8 KiB chunks until end of stream rather than trusting the entry's declared
        // size.
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            out.write(chunk, 0, read);
        }
        return out.toByteArray();
    }
}
