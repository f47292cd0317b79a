/*
 * Builds Host Link request frames and compares them byte for byte, and parses response frames for
 * their end code and word formats, rejecting frames with a bad FCS or too few characters.
 */
package com.quadezo.profiview.omron;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Host Link C-mode frames built and parsed by the request and response classes.
 */
public class HostLinkFrameTest {

    @Test
    public void readRequestCarriesAddressCountAndFcs() throws Exception {
        // Layout: @, unit 00, header RD, start word 0017, count 0001, FCS 51, then * and CR.
        assertEquals("@00RD0017000151*\r", new String(new DmAreaReadRequest(0, 17, 1).toByteArray()));
        assertEquals("@00RR0005000144*\r", new String(new CioAreaReadRequest(0, 5, 1).toByteArray()));
        assertEquals(0x51, new DmAreaReadRequest(0, 17, 1).getFcs());
        // The FCS is an XOR of the characters, so moving from word 17 to 18 changes it by
        // 0x37^0x38 = 0x0F, and 0x51^0x0F = 0x5E.
        assertEquals(0x5E, new DmAreaReadRequest(0, 18, 1).getFcs());
    }

    @Test
    public void answerWordsDecodeInEachFormat() throws Exception {
        DmAreaReadResponse response = new DmAreaReadResponse("@00RD00012380015F*".getBytes());
        assertEquals("00", response.getEndCode());
        assertArrayEquals(new int[] {0x0123, 0x8001}, response.getResultsAsArray());
        assertArrayEquals(new int[] {123, 8001}, response.getBcdFormatResultsAsArray());
        // Word 8001 has its top bit set, so the int format gives -32766, while BCD reads its
        // digits as 8001.
        assertArrayEquals(new int[] {0x0123, -32766}, response.getIntFormatResultsAsArray());
    }

    @Test
    public void errorEndCodeIsReadBack() throws Exception {
        assertEquals("13", new DmAreaReadResponse("@00RD1354*".getBytes()).getEndCode());
    }

    @Test
    public void corruptedFramesAreRejected() throws Exception {
        try {
            // The valid frame above with its FCS changed from 5F to 5E.
            new DmAreaReadResponse("@00RD00012380015E*".getBytes());
            fail("wrong FCS accepted");
        } catch (CModeFcsCheckException e) {
        }
        try {
            new DmAreaReadResponse("@00RD*".getBytes());
            fail("short frame accepted");
        } catch (CModeWrongFormatException e) {
        }
    }
}
