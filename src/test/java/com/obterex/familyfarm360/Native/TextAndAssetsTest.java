/*
 * Checks the NFFUtils string and file helpers and FilesCopyManager's asset listing and copy, all
 * against the app's real assets, which must contain ddSetting.config. The copy test also waits for
 * the engine to be told the copy has finished.
 */
package com.obterex.familyfarm360.Native;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterex.familyfarm360.AppTestBase;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** Text and data helpers, asset checks, and the asset copy. */
public class TextAndAssetsTest extends AppTestBase {

    @Test
    public void textAndDataHelpers() throws Exception {
        // RFC 4231 test case 2, Base64 with its trailing newline.
        assertEquals("W9zBRr9gdU5qBCQmCJV1x1oAPwidJzmDnexYuWTsOEM=\n",
                NFFUtils.GenerateSha256("Jefe", "what do ya want for nothing?"));
        // The second argument lists characters kept as they are. "/" stays, while a space becomes
        // %20, & becomes %26 and 牛 becomes its three UTF-8 bytes E7 89 9B.
        assertEquals("a%20b/c%26d%E7%89%9B", NFFUtils.urlEncoding("a b/c&d牛", "/"));
        // Only the shape of the result is checked: two whole numbers joined by "+", the second not
        // zero.
        assertTrue(NFFUtils.getActualContentSize("Hello farm friends", "sans-serif", "20", "300").matches("\\d+\\+[1-9]\\d*"));

        assertTrue(NFFUtils.isFileExistInApkAssets("ddSetting.config"));
        assertFalse(NFFUtils.isFileExistInApkAssets("missing.config"));
        // fileNames("") lists the root of the assets.
        assertTrue(Arrays.asList(FilesCopyManager.fileNames("")).contains("ddSetting.config"));
        File saved = new File(activity.getFilesDir(), "save.txt");
        Files.write(saved.toPath(), "farm".getBytes("UTF-8"));
        assertEquals("farm", NFFUtils.loadFileAsString(saved.getPath()));
    }

    @Test
    public void assetTreeIsCopiedThenTheEngineIsTold() throws Exception {
        File dest = new File(activity.getFilesDir(), "Resources");
        // "" copies from the asset root into files/Resources. The engine is told only after the
        // copy, so once its call arrives the files are in place.
        FilesCopyManager.unzipFilesToSdCard("", dest.getPath());
        assertEquals("[engine] FilesCopyManager.localAssetsCopied()", waitForEngine("[engine] FilesCopyManager.localAssetsCopied"));
        byte[] expected;
        try (InputStream in = activity.getAssets().open("ddSetting.config")) {
            expected = in.readAllBytes();
        }
        // The copied file must match the asset byte for byte.
        assertArrayEquals(expected, Files.readAllBytes(new File(dest, "ddSetting.config").toPath()));
    }
}
