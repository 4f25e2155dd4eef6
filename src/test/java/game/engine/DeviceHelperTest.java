/*
 * Checks how DeviceHelper stores named records: bytes written under a name are read back with the
 * static readBytes or as shorts with readShorts, flags are read with a fallback default, and short
 * arrays round-trip. A MIDlet is started once for the class, each test gets its own DeviceHelper
 * built from it, and each test ends by calling close(true).
 */
package game.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import game.Phone;

public class DeviceHelperTest {
    private static MIDlet midlet;
    private DeviceHelper device = DeviceHelper.create(midlet);

    @BeforeClass
    public static void startPhone() {
        midlet = Phone.start(Phone.Blank.class.getName());
    }

    @After
    public void close() throws Exception {
        device.close(true);
    }

    @Test
    public void lastWrittenRecordOutlivesClose() throws Exception {
        device.writeBytes("rec", new byte[] {1, 2});
        // A second write under the same name replaces the first record rather than adding to it.
        device.writeBytes("rec", new byte[] {3, 4, 5});
        assertArrayEquals(new byte[] {3, 4, 5}, DeviceHelper.readBytes("rec"));
        // Closing and creating a new helper shows that the record is still there after close.
        device.close(true);
        device = DeviceHelper.create(midlet);
        // The three stored bytes read as one short: bytes 3 and 4 give 0x0304, high byte first,
        // and the odd trailing byte 5 is dropped.
        assertArrayEquals(new short[] {0x0304}, device.readShorts("rec"));
        assertArrayEquals(new byte[] {3, 4, 5}, DeviceHelper.readBytes("rec"));
    }

    @Test
    public void missingRecordReadsNull() throws Exception {
        assertNull(DeviceHelper.readBytes("none"));
        assertNull(device.readShorts("none"));
    }

    @Test
    public void switchOrItsDefault() throws Exception {
        // With no "sound" record, readFlag returns whatever default is passed.
        assertTrue(device.readFlag("sound", true));
        assertFalse(device.readFlag("sound", false));
        // A stored 0 reads false and a stored 1 reads true, whatever the default.
        device.writeBytes("sound", new byte[] {0});
        assertFalse(device.readFlag("sound", true));
        device.writeBytes("sound", new byte[] {1});
        assertTrue(device.readFlag("sound", false));
    }

    @Test
    public void shortsRoundTrip() throws Exception {
        // Both extremes and values with both bytes set check that sign and byte order survive the
        // round trip.
        short[] data = {0, 1, -1, 255, -256, 1000, Short.MIN_VALUE, Short.MAX_VALUE};
        device.writeShorts("shorts", data);
        assertArrayEquals(data, device.readShorts("shorts"));
    }
}
