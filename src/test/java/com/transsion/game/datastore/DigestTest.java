/*
 * Checks the MD5 helpers and the Hex codec against fixed expected values. Each test writes its own
 * files into a JUnit TemporaryFolder, so nothing outlives the run. The MD5 checks feed the same
 * three bytes in as a string, a byte array, a File and a path, so all four routes must agree on
 * one digest. The Hex checks round-trip a four-byte array through every overload and expect
 * IllegalArgumentException for malformed input or a bad range.
 */
package com.transsion.game.datastore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.transsion.crypto.utils.Hex;
import com.transsion.game.datastore.util.MD5Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DigestTest {
    /**
     * Lowercase hex digest expected for the UTF-8 bytes of "abc"; the string route and the
     * Hex-encoded byte route must both give exactly this case.
     */
    private static final String ABC_MD5 = "900150983cd24fb0d6963f7d28e17f72";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void md5OfTextBytesAndFiles() throws Exception {
        assertEquals(ABC_MD5, MD5Utils.md5("abc"));
        assertEquals(ABC_MD5, Hex.hex(MD5Utils.md5ToBytes("abc".getBytes(StandardCharsets.UTF_8))));
        File file = folder.newFile("abc.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        assertEquals(ABC_MD5, MD5Utils.getFileMD5(file));
        assertEquals(ABC_MD5, MD5Utils.getFileMd5(file.getPath()));
        // A directory can't be read as a file, so the File overload answers null instead of
        // throwing; an empty path answers null the same way.
        assertNull(MD5Utils.getFileMD5(folder.getRoot()));
        assertNull(MD5Utils.getFileMd5(""));
    }

    @Test
    public void hexOfBytesStreamsAndFiles() throws Exception {
        // Covers a zero byte, a byte with a leading zero nibble and two bytes above 0x7f, so the
        // output must keep two digits per byte and treat negative Java bytes as unsigned.
        byte[] bytes = {0x00, 0x0f, (byte) 0xa5, (byte) 0xff};
        assertEquals("000fa5ff", Hex.hex(bytes));
        assertEquals("000FA5FF", Hex.hex(bytes, true));
        // Offset 1 with length 2 selects 0x0f and 0xa5, giving "0fa5"; offset 3 with length 2
        // would run past the end and is rejected below.
        assertEquals("0fa5", Hex.hex(bytes, 1, 2));
        // Decoding accepts upper and lower case mixed in one string.
        assertArrayEquals(bytes, Hex.fromHex("000FA5ff"));
        assertEquals("000fa5ff", Hex.hex(new ByteArrayInputStream(bytes)));
        File file = folder.newFile("bytes.bin");
        Files.write(file.toPath(), bytes);
        assertEquals("000FA5FF", Hex.hex(file, true));
        assertNull(Hex.hex((byte[]) null));
        // An odd digit count and a non-hex character are both refused.
        assertThrows(() -> Hex.fromHex("abc"));
        assertThrows(() -> Hex.fromHex("zz"));
        assertThrows(() -> Hex.hex(bytes, 3, 2));
    }

    /**
     * Passes only when the runnable throws IllegalArgumentException; any other exception
     * propagates, and a normal return fails the test.
     */
    private static void assertThrows(Runnable runnable) {
        try {
            runnable.run();
        } catch (IllegalArgumentException expected) {
            return;
        }
        throw new AssertionError("IllegalArgumentException expected");
    }
}
