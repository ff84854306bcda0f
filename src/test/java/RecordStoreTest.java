/*
 * A first start creates the save "pshjj" with four records: stage 1, level 0, experience 0 and the
 * hint not seen. Pressing 9 in play writes the hint flag to record 4 straight away.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RecordStoreTest {

    @Test
    public void firstStartWritesTheDefaultsAndTheNineKeySavesTheHintFlag() throws Exception {
        Phone.menu();
        RecordStore store = RecordStore.openRecordStore("pshjj", false);
        assertEquals(4, store.getNumRecords());
        store.closeRecordStore();
        assertEquals(1, Phone.record(1).readInt());
        assertEquals(0, Phone.record(2).readInt());
        assertEquals(0, Phone.record(3).readInt());
        assertFalse(Phone.record(4).readBoolean());
        Phone.play(0);
        Phone.press('9');
        assertTrue(Phone.record(4).readBoolean());
    }
}
