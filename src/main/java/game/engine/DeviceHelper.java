package game.engine;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps named records in the phone's record store: each name is a record store of its own whose
 * first record holds the bytes last written under that name, so it outlives the program.
 */
public class DeviceHelper {
    /**
     * Stores opened by this program, by name; close shuts them.
     */
    private static Hashtable openStores = new Hashtable();

    public static DeviceHelper create(MIDlet midlet) {
        return new DeviceHelper();
    }

    /**
     * Closes every store that this program opened; where report is set, a failure to close one
     * is thrown once the others are closed.
     */
    public void close(boolean report) throws Exception {
        Exception failure = null;
        synchronized (openStores) {
            java.util.Enumeration names = openStores.keys();
            while (names.hasMoreElements()) {
                try {
                    ((RecordStore) openStores.get(names.nextElement())).closeRecordStore();
                } catch (Exception e) {
                    failure = e;
                }
            }
            openStores.clear();
        }
        if (report && failure != null)
            throw failure;
    }

    private static RecordStore open(String name, boolean create) throws RecordStoreException {
        synchronized (openStores) {
            RecordStore store = (RecordStore) openStores.get(name);
            if (store == null) {
                store = RecordStore.openRecordStore(name, create);
                openStores.put(name, store);
            }
            return store;
        }
    }

    public void writeBytes(String name, byte[] data) {
        try {
            RecordStore store = open(name, true);
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(store.getNextRecordID() - 1, data, 0, data.length);
        } catch (RecordStoreException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public void writeShorts(String name, short[] data) {
        byte[] bytes = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            bytes[i * 2] = (byte) (data[i] >> 8);
            bytes[i * 2 + 1] = (byte) data[i];
        }
        writeBytes(name, bytes);
    }

    /**
     * The bytes last written under name, or null where nothing was.
     */
    public static byte[] readBytes(String name) {
        try {
            RecordStore store = open(name, false);
            if (store.getNumRecords() == 0)
                return null;
            return store.getRecord(store.getNextRecordID() - 1);
        } catch (RecordStoreNotFoundException e) {
            return null;
        } catch (RecordStoreException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public short[] readShorts(String name) {
        byte[] bytes = readBytes(name);
        if (bytes == null)
            return null;
        short[] data = new short[bytes.length / 2];
        for (int i = 0; i < data.length; i++)
            data[i] = (short) ((bytes[i * 2] << 8) | (bytes[i * 2 + 1] & 0xff));
        return data;
    }

    /**
     * The switch stored under name (its first byte not 0), or defaultValue where none is stored.
     */
    public boolean readFlag(String name, boolean defaultValue) {
        byte[] bytes = readBytes(name);
        if (bytes == null || bytes.length == 0)
            return defaultValue;
        return bytes[0] != 0;
    }
}
