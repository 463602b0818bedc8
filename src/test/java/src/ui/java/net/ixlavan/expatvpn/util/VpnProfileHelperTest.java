/*
 * Checks that inlineConfig gives null, rather than throwing, when the profile file does not exist.
 */
package src.ui.java.net.ixlavan.expatvpn.util;

import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

public class VpnProfileHelperTest {

    @Test
    public void aMissingProfileGivesNoConfig() {
        assertNull(VpnProfileHelper.inlineConfig(new File("no-such-dir/France.ovpn")));
    }
}
