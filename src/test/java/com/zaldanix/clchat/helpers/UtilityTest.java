package com.zaldanix.clchat.helpers;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class UtilityTest {

    @Test
    public void aStreamIsReadToItsEndThroughShortReads() {
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        // As a network stream delivers it: 100 bytes a read, and nothing reported as available in between
        InputStream stream = new ByteArrayInputStream(data) {
            @Override public synchronized int read(byte[] b, int off, int len) { return super.read(b, off, Math.min(len, 100)); }
            @Override public synchronized int available() { return 0; }
        };
        assertArrayEquals(data, Utility.getBytesFromInputStream(stream));
    }
}
