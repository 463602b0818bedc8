/*
 * Checks that AESHelper gives back non-ASCII text under the same password, and that another
 * password fails the authentication tag check with AEADBadTagException.
 */
package net.ixlavan.expatvpn;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import javax.crypto.AEADBadTagException;

import org.junit.Test;

public class AESHelperTest {

    @Test
    public void textComesBackWithTheSamePasswordOnly() throws Exception {
        // encrypt takes bytes but decrypt returns a String, so the ü also checks the UTF-8
        // decoding.
        String sealed = AESHelper.encrypt("user:secret ü".getBytes(StandardCharsets.UTF_8), "pass-1");

        assertEquals("user:secret ü", AESHelper.decrypt(sealed, "pass-1"));
    }

    @Test(expected = AEADBadTagException.class)
    public void anotherPasswordFails() throws Exception {
        String sealed = AESHelper.encrypt("user:secret".getBytes(StandardCharsets.UTF_8), "pass-1");

        AESHelper.decrypt(sealed, "pass-2");
    }
}
