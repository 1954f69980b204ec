/*
 * Stores and reads sequential records in a MIDP RecordStore through in-memory data streams. Writes
 * go through dataOut into writeBuffer, and commit appends the collected bytes as one new record,
 * then empties the buffer for the next one. Reading walks records in id order: each nextRecord
 * call loads the next record into dataIn, which readByte, readInt and readUTF then consume. open
 * must come before any write or commit, and nextRecord before any read.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStoreBuffer {
  public RecordStore recordStore = null;
  public String storeName;
  public ByteArrayOutputStream writeBuffer;
  public DataOutputStream dataOut;
  public ByteArrayInputStream readBuffer;
  public DataInputStream dataIn;
  private byte[] recordBytes;
  private int recordIndex;
  public RecordStoreBuffer() {}
  public void open(String storeName) throws RecordStoreException {
    this.storeName = storeName;
    // The store is created if it does not exist yet.
    recordStore = RecordStore.openRecordStore(storeName, true);
    writeBuffer = new ByteArrayOutputStream();
    dataOut = new DataOutputStream(writeBuffer);
    // Resetting the index makes the next nextRecord call start again from the first record.
    recordIndex = 0;
  }
  public void close() throws RecordStoreNotOpenException, RecordStoreException {
    if (recordStore != null) {
      recordStore.closeRecordStore();
      // Clearing the reference makes a second close a no-op.
      recordStore = null;
    }
  }
  public void writeBytes(byte[] bytes) throws IOException {
    dataOut.write(bytes);
  }
  public void writeInt(int iInt) throws IOException {
    dataOut.writeInt(iInt);
  }
  public void writeUTF(String iString) throws IOException {
    dataOut.writeUTF(iString);
  }
  public void commit() throws RecordStoreException, IOException {
    // Flushing first ensures every value written through dataOut is in writeBuffer before its
    // bytes are copied.
    dataOut.flush();
    recordBytes = writeBuffer.toByteArray();
    recordStore.addRecord(recordBytes, 0, recordBytes.length);
    // Emptying the buffer keeps one commit's data from leaking into the next record.
    writeBuffer.reset();
  }
  public void clearStore() throws RecordStoreException {
    if (recordStore != null) {
      // RMS cannot delete a store that is still open, so it is closed first, deleted, then
      // reopened empty under the same name.
      recordStore.closeRecordStore();
      RecordStore.deleteRecordStore(storeName);
      recordStore = RecordStore.openRecordStore(storeName, true);
      recordIndex = 0;
    }
  }
  
  public byte readByte() throws IOException{
    return (byte)dataIn.read();
  }

  public int readInt() throws IOException{
    return dataIn.readInt();
  }

  public String readUTF() throws IOException{
    return dataIn.readUTF();
  }
  
  public byte[] nextRecord() throws RecordStoreException, IOException{
    if (readBuffer != null){
      // Streams over the previous record are closed before being replaced by streams over the next
      // one.
      readBuffer.close();
    }
    if (dataIn != null){
      dataIn.close();
    }
    // recordIndex is 0 after open and clearStore, so the first call reads record id 1, the first id
    // a RecordStore assigns. Reading assumes ids run on without gaps; a missing id makes getRecord throw
    // InvalidRecordIDException.
    recordIndex++;
    recordBytes = recordStore.getRecord(recordIndex);
    readBuffer = new ByteArrayInputStream(recordBytes);
    dataIn = new DataInputStream(readBuffer);
    return recordBytes;
  }
  
  public int getRecordCount() throws RecordStoreNotOpenException{
    // Counts the records now in the store, which can bound a loop of nextRecord calls.
    return recordStore.getNumRecords();
  }
}
