/*
 * Keeps the speed, level, best score and its date in static fields and persists them as one record
 * in an RMS record store named by load's argument. load reads record 1; save deletes the store,
 * recreates it and writes the four values in the same order. Every storage error is caught and
 * ignored, so a failed load leaves the defaults.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveStore
{
   private static String name = null;
   private static RecordStore store;

   public static int score = 0;
   public static int speed = 5;
   public static int level = 0;
   public static long scoreDate = 0L;

   private SaveStore() {
   }

   private static void openStore() {
      try {
         store = RecordStore.openRecordStore(name,true);
      } catch (Exception e) {
      }
   }

   private static void closeStore() {
      try {
         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   public static void load(String nameP) {
      name = nameP;
      openStore();
      try {
         // Fields are read in save's order: speed, level, score, date.
         byte[] saveBytes = store.getRecord(1);
         DataInputStream bais = new DataInputStream(new ByteArrayInputStream(saveBytes));
         speed = bais.readInt();
         level = bais.readInt();
         score = bais.readInt();
         scoreDate = bais.readLong();
         bais.close();
      } catch (Exception e) {
      }
      closeStore();
   }

   public static void save() {
      closeStore();
      try {
         // Deleting first means the new store's first record gets id 1, which load expects.
         RecordStore.deleteRecordStore(name);
      } catch (Exception e) {
      }
      openStore();
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream daos = new DataOutputStream(baos);
         daos.writeInt(speed);
         daos.writeInt(level);
         daos.writeInt(score);
         daos.writeLong(scoreDate);
         byte[] saveBytes = baos.toByteArray();
         store.addRecord(saveBytes,0,saveBytes.length);
      } catch (Exception e) {
      }
      closeStore();
   }
}
