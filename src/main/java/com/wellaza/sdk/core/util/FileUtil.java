package com.wellaza.sdk.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The BI offline cache: one core event per file, named "bi---<millis>.txt" in the files dir.
 */
public class FileUtil {

    private static final String TAG = "ddOneSDK--" + FileUtil.class.getSimpleName();
    /** The replay reads the save time back out of the name, so only these files are listed */
    private static final Pattern BI_CACHE_FILE = Pattern.compile("bi---(\\d{1,18})\\.txt");

    /**
     * Writes content as UTF-8, replacing the file; parent folders are made. Null content writes
     * nothing.
     */
    public static void writeContentToFile(String path, String content) {
        if (path == null || content == null) {
            return;
        }
        OutputStream out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file, false);
            out.write(content.getBytes("UTF-8"));
            out.flush();
        } catch (Exception e) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "writeContentToFile " + path + ": " + e);
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Absolute paths of the "bi---<digits>.txt" files directly in dir, oldest save time first; empty
     * when dir is missing.
     */
    public static List<String> getListFiles(File dir) {
        List<String> result = new ArrayList<String>();
        if (dir == null) {
            return result;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return result;
        }
        List<File> cached = new ArrayList<File>();
        for (File file : files) {
            if (file.isFile() && BI_CACHE_FILE.matcher(file.getName()).matches()) {
                cached.add(file);
            }
        }
        Collections.sort(cached, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long ta = saveTime(a);
                long tb = saveTime(b);
                return ta < tb ? -1 : (ta == tb ? 0 : 1);
            }
        });
        for (File file : cached) {
            result.add(file.getAbsolutePath());
        }
        return result;
    }

    private static long saveTime(File file) {
        Matcher m = BI_CACHE_FILE.matcher(file.getName());
        return m.matches() ? Long.parseLong(m.group(1)) : 0L;
    }

    /**
     * The file's text as UTF-8, or null when it cannot be read.
     */
    public static String readFileContent(String path) {
        if (path == null) {
            return null;
        }
        try {
            return readAll(new FileInputStream(path));
        } catch (Exception e) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "readFileContent " + path + ": " + e);
            return null;
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
