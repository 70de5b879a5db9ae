/*
 * Checks that AesCryptoUtil output round-trips through both decrypt helpers and that decryption it
 * cannot perform returns null instead of throwing.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCryptoUtilTest {

    @Test
    public void roundTrip() {
        // The sample holds a non-ASCII key so the round trip covers multibyte characters.
        String text = "{\"pkg\":\"water.sort\",\"名\":1}";
        String sealed = AesCryptoUtil.aesEncryptToBase64Default(text, "");
        assertEquals(text, AesCryptoUtil.aesDecryptFromBase64(sealed, "0000000000000000", "0000000000000000"));
        assertEquals(text, CryptoUtils.decrypt("", sealed));
    }

    @Test
    public void undecryptableInputGivesNull() {
        String sealed = AesCryptoUtil.aesEncryptToBase64("secret", "key-one", null);
        // A wrong key, empty input and unencoded text all give null rather than an exception.
        assertNull(AesCryptoUtil.aesDecryptFromBase64(sealed, "key-two", null));
        assertNull(AesCryptoUtil.aesDecryptFromBase64("", "", null));
        assertNull(CryptoUtils.decrypt("", "plain text"));
    }
}
