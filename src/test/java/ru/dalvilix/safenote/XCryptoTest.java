/*
 * Round-trip tests for the byte and string encryption helpers. The right key must restore the
 * input exactly, and a key that differs by one character must throw.
 */
package ru.dalvilix.safenote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.dalvilix.safenote.util.XCrypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class XCryptoTest {

    @Test
    public void bytesComeBackWithTheKeyOnly() throws Exception {
        // The values include 0 and 0xFF to cover both ends of the byte range.
        byte[] data = {0, 1, 2, (byte) 0xFF};
        byte[] enc = XCrypto.encryptB2B(data, "key");
        assertArrayEquals(data, XCrypto.decryptB2B(enc, "key"));
        // fail throws an AssertionError, which is not an Exception, so a wrong key that decrypts
        // without error is not swallowed by the catch.
        try {
            XCrypto.decryptB2B(enc, "kez");
            fail("a wrong key decrypted");
        } catch (Exception expected) {
        }
    }

    @Test
    public void textComesBackWithTheKeyOnly() throws Exception {
        // Mixing Cyrillic and Latin text checks that non-ASCII characters survive the string form.
        String enc = XCrypto.encryptS2S("заметка note", "1309");
        assertEquals("заметка note", XCrypto.decryptS2S(enc, "1309"));
        try {
            XCrypto.decryptS2S(enc, "1308");
            fail("a wrong key decrypted");
        } catch (Exception expected) {
        }
    }
}
