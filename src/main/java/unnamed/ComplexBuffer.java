/*
 * Serves three separate roles through the same three fields, chosen by the constructor, and every
 * method casts data to the type its role expects. As a view over interleaved real/imaginary
 * doubles, position is the array index of the view's first value and size its number of complex
 * values, and the multiply methods rewrite those values in place. As a big-endian reader over a
 * byte[], position is the cursor and size the length, and parseNameTable uses this to read a
 * font's table directory and NAME records. As an incremental 32-bit hash, putBytes feeds a
 * little-endian ByteBuffer, mixBlock and drainBuffer fold 4-byte blocks into size, position counts
 * the bytes, and hash() finishes the value.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class ComplexBuffer {
    /**
     * Holds a double[] of interleaved parts, a byte[] being read, or a ByteBuffer of pending hash
     * bytes, depending on the constructor; a method used in the wrong role throws
     * ClassCastException on its cast.
     */
    public Object data;
    /**
     * Count of complex values in a view, total byte length for the reader, or the running 32-bit
     * hash state.
     */
    public int size;
    /**
     * Array index of the first real part in a view, the read cursor for the reader, or the number
     * of bytes mixed into the hash so far.
     */
    public int position;

    // Reads a state entry from XML; here size holds the state id and position the layout id.
    public ComplexBuffer(Context context, XmlResourceParser parser) {
        data = new ArrayList<>();
        // Stays -1 when the layout attribute is absent.
        position = -1;
        TypedArray array = context.obtainStyledAttributes(Xml.asAttributeSet(parser), StyleableAttrs.state);
        int indexCount = array.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = array.getIndex(i);
            // Attribute index 0 gives the state id kept in size; index 1 gives the layout id kept
            // in position.
            if (index == 0) {
                size = array.getResourceId(index, size);
            } else if (index == 1) {
                int resourceId = array.getResourceId(index, position);
                position = resourceId;
                String resourceTypeName = context.getResources().getResourceTypeName(resourceId);
                context.getResources().getResourceName(resourceId);
                // Only a layout resource is inflated, with no parent; its root must be a
                // ConstraintLayout or the cast throws, and it is cloned into a new
                // LayoutConstraints.
                if ("layout".equals(resourceTypeName)) {
                    new LayoutConstraints().cloneFrom(
                            (ConstraintLayout) LayoutInflater.from(context).inflate(resourceId, null));
                }
            }
        }
        // The Android framework requires a TypedArray to be recycled once its values have been
        // read.
        array.recycle();
    }

    /**
     * Flips to read mode, mixes every whole 4-byte block, then compact moves the 0 to 3 leftover
     * bytes to the front and returns to write mode, so later puts append after them. Example: 7
     * pending bytes mix one block and leave 3.
     */
    public void drainBuffer() {
        ByteBuffer byteBuffer = (ByteBuffer) this.data;
        ((Buffer) byteBuffer).flip();
        while (byteBuffer.remaining() >= 4) {
            mixBlock(byteBuffer);
        }
        byteBuffer.compact();
    }
    /**
     * Writes -(a·y + b·x) as real and a·x - b·y as imaginary for value a+bi and pair (x, y), which
     * is i times the product. Example: 1+2i with (3,4) becomes -10-5i.
     */
    public void multiplyConjAt(int i, DoublePair doublePair) {
        int iRealIndex = realIndex(i);
        int iImagIndex = imagIndex(i);
        double[] dArr = (double[]) this.data;
        double d = dArr[iRealIndex];
        double d2 = dArr[iImagIndex];
        double d3 = doublePair.y;
        double d4 = -d2;
        double d5 = doublePair.x;
        dArr[iRealIndex] = ((-d) * d3) + (d4 * d5);
        dArr[iImagIndex] = (d * d5) + (d4 * d3);
    }
    /**
     * Reads element 2i plus the view's start.
     */
    public double getReal(int i) {
        return ((double[]) this.data)[(i << 1) + this.position];
    }
    public void setReal(double d, int i) {
        ((double[]) this.data)[(i << 1) + this.position] = d;
    }
    /**
     * Example: position 4, i 3 gives 10, and imagIndex gives 11.
     */
    public int realIndex(int i) {
        return (i << 1) + this.position;
    }
    /**
     * Stores (a+bi)(x-yi). Both parts are read into locals before the partial writes, so reading
     * dArr back in between still gives the right sum. Example: 1+2i with (3,4) becomes 11+2i.
     */
    public void conjMulAt(int i, DoublePair doublePair) {
        int iRealIndex = realIndex(i);
        int iImagIndex = imagIndex(i);
        double[] dArr = (double[]) this.data;
        double d = dArr[iRealIndex];
        double d2 = dArr[iImagIndex];
        double d3 = doublePair.x;
        double d4 = doublePair.y;
        dArr[iRealIndex] = d3 * d;
        dArr[iImagIndex] = d3 * d2;
        double d5 = d * d4;
        double d6 = dArr[iRealIndex];
        double d7 = d2 * d4;
        dArr[iRealIndex] = d6 + d7;
        dArr[iImagIndex] = dArr[iImagIndex] - d5;
    }
    /**
     * Accepts offsets from 0 to size inclusive, so seeking exactly to the end is allowed and only
     * the next read throws; the long is then narrowed to int.
     */
    public void seek(long j) throws EOFException {
        if (j > this.size || j < 0) {
            throw new EOFException("Reached EOF, file size=" + this.size + " offset=" + j);
        }
        this.position = (int) j;
    }
    // Mixes one 4-byte block into the running hash state.
    public void mixBlock(ByteBuffer byteBuffer) {
        // Reads in the buffer's order, little-endian for both the state buffer and the putBytes
        // wrapper. The block is multiplied, rotated left 15 and multiplied again, then xored into
        // size. After that the state is rotated left 13, multiplied by 5 and offset by a constant,
        // and position grows by 4 so hash() can fold in the length.
        int i = byteBuffer.getInt();
        int iRotateLeft = (Integer.rotateLeft(i * -862048943, 15) * 461845907) ^ this.size;
        this.size = (Integer.rotateLeft(iRotateLeft, 13) * 5) - 430675100;
        this.position += 4;
    }
    public void setImag(double d, int i) {
        ((double[]) this.data)[(i << 1) + this.position + 1] = d;
    }
    public int imagIndex(int i) {
        return (i << 1) + this.position + 1;
    }
    public int readUnsignedByte() throws EOFException {
        // Maps the signed byte to 0..255; example -1 becomes 255.
        int b = readByte();
        return b < 0 ? b + 256 : b;
    }
    public double getImag(int i) {
        return ((double[]) this.data)[(i << 1) + this.position + 1];
    }
    /**
     * Stores b·x - a·y as real and -(a·x + b·y) as imaginary, which is -i times (a+bi)(x-yi).
     * Example: 1+2i with (3,4) becomes 2-11i.
     */
    public void negConjMulAt(int i, DoublePair doublePair) {
        int iRealIndex = realIndex(i);
        int iImagIndex = imagIndex(i);
        double[] dArr = (double[]) this.data;
        double d = dArr[iRealIndex];
        double d2 = dArr[iImagIndex];
        double d3 = -d;
        double d4 = doublePair.y;
        double d5 = doublePair.x;
        dArr[iRealIndex] = (d3 * d4) + (d2 * d5);
        dArr[iImagIndex] = (d3 * d5) + ((-d2) * d4);
    }
    /**
     * Stores the plain product (a+bi)(x+yi), writing partial terms into the array first. Example:
     * 1+2i with (3,4) becomes -5+10i.
     */
    public void multiplyAt(int i, DoublePair doublePair) {
        int iRealIndex = realIndex(i);
        int iImagIndex = imagIndex(i);
        double[] dArr = (double[]) this.data;
        double d = dArr[iRealIndex];
        double d2 = dArr[iImagIndex];
        double d3 = doublePair.x;
        double d4 = doublePair.y;
        dArr[iRealIndex] = (-d2) * d4;
        dArr[iImagIndex] = d3 * d2;
        double d5 = d * d4;
        double d6 = dArr[iRealIndex];
        double d7 = d * d3;
        dArr[iRealIndex] = d6 + d7;
        dArr[iImagIndex] = dArr[iImagIndex] + d5;
    }
    /**
     * Reads the whole stream into memory and then walks the table directory and the NAME records;
     * every multi-byte value is big-endian. Fields start as empty strings and an empty set so the
     * keep-the-first checks below can test for length zero. Truncated input surfaces as
     * EOFException from the reader.
     */
    public static NameTable parseNameTable(FileInputStream fileInputStream)
            throws IOException {
        NameTable nameTable = new NameTable();
        nameTable.postScriptName = "";
        nameTable.fullName = "";
        nameTable.copyright = "";
        nameTable.familyNames = new HashSet();
        nameTable.subfamilyName = "";
        // The reader's data, size and position are assigned directly below rather than by a
        // constructor.
        ComplexBuffer fontReaderQ = new ComplexBuffer(0);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] bArr = new byte[4096];
        while (true) {
            int i = fileInputStream.read(bArr);
            if (-1 == i) {
                break;
            }
            byteArrayOutputStream.write(bArr, 0, i);
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        fontReaderQ.data = byteArray;
        fontReaderQ.size = byteArray.length;
        fontReaderQ.position = 0;
        nameTable.reader = fontReaderQ;
        // The first four bytes are skipped; the following ushort is used as the number of
        // directory records.
        fontReaderQ.readUnsignedByte();
        ((ComplexBuffer) nameTable.reader).readUnsignedByte();
        ((ComplexBuffer) nameTable.reader).readUnsignedByte();
        ((ComplexBuffer) nameTable.reader).readUnsignedByte();
        int sfnVersion = ((ComplexBuffer) nameTable.reader).readUShort();
        ComplexBuffer fontReaderQ2 = (ComplexBuffer) nameTable.reader;
        // Skips six more bytes to reach the first 16-byte record.
        fontReaderQ2.seek(((long) fontReaderQ2.position) + 6);
        nameTable.tables = new HashMap();
        TableRecord[] tableRecordArr = new TableRecord[sfnVersion];
        for (int i2 = 0; i2 < sfnVersion; i2++) {
            tableRecordArr[i2] = new TableRecord();
            ComplexBuffer fontReaderQ3 = (ComplexBuffer) nameTable.reader;
            // Each record is a 4-byte tag, 4 skipped bytes, then a 32-bit offset and length; the
            // tag becomes an ISO-8859-1 string key, so a repeated tag replaces the earlier entry.
            byte bY = fontReaderQ3.readByte();
            TableRecord tableRecord = tableRecordArr[i2];
            byte[] bArr2 = tableRecord.tag;
            bArr2[0] = bY;
            bArr2[1] = fontReaderQ3.readByte();
            tableRecord.tag[2] = fontReaderQ3.readByte();
            tableRecord.tag[3] = fontReaderQ3.readByte();
            fontReaderQ3.seek(fontReaderQ3.position + 4);
            tableRecord.offset = fontReaderQ3.readUInt32();
            tableRecord.length = fontReaderQ3.readUInt32();
            ((HashMap) nameTable.tables)
                    .put(
                            new TableTag(new String(tableRecordArr[i2].tag, "ISO-8859-1")),
                            tableRecordArr[i2]);
        }
        ((HashMap) nameTable.tables)
                .put(
                        TableTag.TABLE_DIRECTORY,
                        new TableRecord(((ComplexBuffer) nameTable.reader).position));
        // The map now also holds a TABLE_DIRECTORY entry built from the position just past the
        // records. The reader moves to two bytes past the NAME offset only when a NAME record
        // exists; otherwise reading continues from the end of the directory.
        ComplexBuffer fontReaderQ4 = (ComplexBuffer) nameTable.reader;
        TableRecord tableRecord2 = (TableRecord) ((HashMap) nameTable.tables).get(TableTag.NAME);
        if (tableRecord2 != null) {
            fontReaderQ4.seek(tableRecord2.offset + 2);
        }
        ComplexBuffer fontReaderQ5 = (ComplexBuffer) nameTable.reader;
        // i3 is the position after NAME's first ushort, and the next two ushorts are the record
        // count and a storage offset. iReadUShort2 = storage offset + i3 - 2 = NAME offset +
        // storage offset. Example: NAME at 1000 with storage offset 78 gives i3 1002 and base
        // 1078, and records start at i3 + 4 = 1006.
        int i3 = fontReaderQ5.position;
        int iReadUShort = fontReaderQ5.readUShort();
        int iReadUShort2 = (((ComplexBuffer) nameTable.reader).readUShort() + i3) - 2;
        int i4 = i3 + 4;
        while (true) {
            // Counts records down; every pass seeks to its own 12-byte record, so the string reads
            // in between do not shift the walk.
            int i6 = iReadUShort - 1;
            if (iReadUShort <= 0) {
                break;
            }
            ((ComplexBuffer) nameTable.reader).seek(i4);
            // By use: iReadUShort3 picks the encoding and filter, iReadUShort4 is filtered to 0 or
            // 1, iReadUShort5 is compared with 1033, iReadUShort6 selects the field to fill, and
            // iReadUShort7 is the string's byte length.
            int iReadUShort3 = ((ComplexBuffer) nameTable.reader).readUShort();
            int iReadUShort4 = ((ComplexBuffer) nameTable.reader).readUShort();
            int iReadUShort5 = ((ComplexBuffer) nameTable.reader).readUShort();
            int iReadUShort6 = ((ComplexBuffer) nameTable.reader).readUShort();
            int iReadUShort7 = ((ComplexBuffer) nameTable.reader).readUShort();
            if ((iReadUShort3 == 1 || iReadUShort3 == 3)
                    && (iReadUShort4 == 0 || iReadUShort4 == 1)) {
                ComplexBuffer fontReaderQ6 = (ComplexBuffer) nameTable.reader;
                // The record's sixth ushort, read here, is the string's offset from the storage
                // base.
                fontReaderQ6.seek(fontReaderQ6.readUShort() + iReadUShort2);
                ComplexBuffer fontReaderQ7 = (ComplexBuffer) nameTable.reader;
                int start = fontReaderQ7.position;
                // Checked by hand because the bytes are copied straight out of the backing array
                // instead of through readByte.
                if (iReadUShort7 + start > fontReaderQ7.size) {
                    throw new EOFException("Reached EOF, file size=" + fontReaderQ7.size);
                }
                byte[] bArrForbuf = new byte[iReadUShort7];
                System.arraycopy((byte[]) fontReaderQ7.data, start, bArrForbuf, 0, iReadUShort7);
                fontReaderQ7.position += iReadUShort7;
                // Mac-encoded names starting with a zero byte are treated as UTF-16
                String str2 =
                        (iReadUShort3 == 3
                                        || (iReadUShort7 > 0
                                                && bArrForbuf[0] == 0))
                                ? "UTF-16BE"
                                : "ISO-8859-1";
                String str3 = new String(bArrForbuf, str2);
                if (iReadUShort6 != 0) {
                    if (iReadUShort6 == 1) {
                        ((HashSet) nameTable.familyNames).add(str3);
                    } else if (iReadUShort6 == 2) {
                        if (((String) nameTable.subfamilyName).length() == 0) {
                            nameTable.subfamilyName = str3;
                        }
                    } else if (iReadUShort6 == 4) {
                        if (((String) nameTable.fullName).length() == 0
                                || (iReadUShort3 == 3 && iReadUShort5 == 1033)) {
                            nameTable.fullName = str3;
                        }
                    } else if (iReadUShort6 == 6) {
                        if (((String) nameTable.postScriptName).length() == 0) {
                            nameTable.postScriptName = str3;
                        }
                    } else if (iReadUShort6 == 16) {
                        ((HashSet) nameTable.familyNames).add(str3);
                    }
                } else if (((String) nameTable.copyright).length() == 0) {
                    nameTable.copyright = str3;
                }
            }
            // Steps to the next 12-byte record whether or not this one was decoded.
            i4 += 12;
            iReadUShort = i6;
        }
        return nameTable;
    }
    public int readUShort() throws EOFException {
        // Big-endian, so the first byte is the high one; example 0x01 0x02 gives 258.
        int bUnsignedByte = readUnsignedByte();
        return (readUnsignedByte() & 255) + ((bUnsignedByte & 255) << 8);
    }
    /**
     * Writes both parts of value i; example position 0, i 2 sets elements 4 and 5.
     */
    public void setComplex(int i, double d, double d2) {
        int iRealIndex = realIndex(i);
        double[] dArr = (double[]) this.data;
        dArr[iRealIndex] = d;
        dArr[iRealIndex + 1] = d2;
    }
    /**
     * Replaces each value with this value's real part times the matching value of fontReaderQ,
     * dropping this imaginary part; example (2,5) with (3,4) gives (6,8). fontReaderQ needs at
     * least size values from its position.
     */
    public void multiplyRealBy(ComplexBuffer fontReaderQ) {
        int i = fontReaderQ.position;
        double[] dArr = (double[]) fontReaderQ.data;
        int i2 = this.position;
        // The end index is the view's start plus two doubles per value.
        int end = i2 + (this.size << 1);
        for (; i2 < end; i2 += 2) {
            double[] dArr2 = (double[]) this.data;
            double d = dArr2[i2];
            dArr2[i2] = d * dArr[i];
            dArr2[i2 + 1] = d * dArr[i + 1];
            i += 2;
        }
    }
    /**
     * Multiplies each value by the conjugate of the matching value in fontReaderQ, (a+bi)(x-yi);
     * example (1,2) with (3,4) gives (11,2).
     */
    public void multiplyBy(ComplexBuffer fontReaderQ) {
        int i = this.position;
        int i2 = fontReaderQ.position;
        double[] dArr = (double[]) fontReaderQ.data;
        for (int i3 = 0; i3 < this.size; i3++) {
            double[] dArr2 = (double[]) this.data;
            double d = dArr2[i];
            double d2 = dArr2[i + 1];
            double d3 = dArr[i2];
            double d4 = dArr[i2 + 1];
            dArr2[i] = (d3 * d) + (d4 * d2);
            dArr2[i + 1] = ((-d) * d4) + (dArr[i2] * d2);
            i += 2;
            i2 += 2;
        }
    }
    /**
     * Plain product of matching values; example (1,2) times (3,4) gives (-5,10). Both operands are
     * read before either write, so passing this same view gives its square.
     */
    public void multiplyComplexBy(ComplexBuffer other) {
        int i = other.position;
        double[] dArr = (double[]) other.data;
        int i2 = this.position;
        int end = i2 + (this.size << 1);
        for (; i2 < end; i2 += 2) {
            double[] dArr2 = (double[]) this.data;
            double d = dArr2[i2];
            double d2 = dArr2[i2 + 1];
            double d3 = dArr[i];
            double d4 = dArr[i + 1];
            dArr2[i2] = (d * d3) + ((-d2) * d4);
            dArr2[i2 + 1] = (d * d4) + (d2 * d3);
            i += 2;
        }
    }
    /**
     * Squares each value as (a²-b²) + 2abi; example (1,2) becomes (-3,4).
     */
    public void squareAll() {
        int i = this.position;
        int end = i + (this.size << 1);
        for (; i < end; i += 2) {
            double[] dArr = (double[]) this.data;
            double d = dArr[i];
            double d2 = dArr[i + 1];
            dArr[i] = (d * d) + ((-d2) * d2);
            dArr[i + 1] = d * 2.0 * d2;
        }
    }
    /**
     * Finishes the hash. drainBuffer mixes whole blocks, then 1 to 3 leftover bytes are packed
     * little-endian and folded in without the rotate-13 step. The byte count in position is xored
     * in, and shift-xor-multiply rounds spread the bits. Example: 7 bytes in total leave 3 tail
     * bytes and position 7. It changes size and position, so the state is finished afterwards.
     */
    public Hash32 hash() {
        drainBuffer();
        ByteBuffer byteBuffer = (ByteBuffer) this.data;
        ((Buffer) byteBuffer).flip();
        if (byteBuffer.remaining() > 0) {
            int iRemaining = byteBuffer.remaining() + this.position;
            this.position = iRemaining;
            int i = 0;
            int i3 = 0;
            // remaining tail bytes, little-endian
            while (byteBuffer.hasRemaining()) {
                // Example: tail bytes 0x01 0x02 give 0x0201.
                i |= (byteBuffer.get() & 255) << i3;
                i3 += 8;
            }
            int iRotateLeft = this.size;
            this.size =
                    iRotateLeft
                            ^ (Integer.rotateLeft((-862048943) * i, 15) * 461845907);
        }
        // final avalanche mix
        int i4 = this.size;
        int i5 = i4 ^ this.position;
        int i6 = i5 ^ (i5 >>> 16);
        int i7 = i6 * (-2048144789);
        int i8 = i7 ^ (i7 >>> 13);
        int i9 = i8 * (-1028477387);
        return new Hash32(i9 ^ (i9 >>> 16));
    }
    /**
     * Adds i2 bytes of bArr from offset i, and between calls the state buffer holds at most 3
     * pending bytes. Small input is appended, and drained once fewer than 8 slots remain. Larger
     * input first tops the pending bytes up to one 4-byte block and mixes it, then mixes whole
     * blocks straight from the input and stores the 0 to 3 leftover bytes.
     */
    public void putBytes(int i, int i2, byte[] bArr) {
        ByteBuffer byteBufferOrder =
                ByteBuffer.wrap(bArr, i, i2).order(ByteOrder.LITTLE_ENDIAN);
        if (byteBufferOrder.remaining() <= ((ByteBuffer) this.data).remaining()) {
            ((ByteBuffer) this.data).put(byteBufferOrder);
            if (((ByteBuffer) this.data).remaining() < 8) {
                drainBuffer();
                return;
            }
            return;
        }
        // Reaching here means the input exceeds at least 8 free slots, so it has the 4 - position
        // bytes this loop takes.
        for (int i3 = 4 - ((ByteBuffer) this.data).position(); i3 > 0; i3--) {
            ((ByteBuffer) this.data).put(byteBufferOrder.get());
        }
        drainBuffer();
        while (byteBufferOrder.remaining() >= 4) {
            mixBlock(byteBufferOrder);
        }
        ((ByteBuffer) this.data).put(byteBufferOrder);
    }
    /**
     * Throws EOFException at or past size instead of an array bounds error, and advances only when
     * a byte is returned.
     */
    public byte readByte() throws EOFException {
        int i = this.position;
        if (i >= this.size) {
            throw new EOFException("Reached EOF, file size=" + this.size);
        }
        this.position = i + 1;
        return ((byte[]) this.data)[i];
    }
    /**
     * Big-endian 32-bit value built in a long, so 0xFF 0xFF 0xFF 0xFF gives 4294967295 rather than
     * -1.
     */
    public long readUInt32() throws EOFException {
        return (((((((long) readUnsignedByte() << 8) + readUnsignedByte()) << 8)
                                + readUnsignedByte())
                        << 8)
                + readUnsignedByte());
    }

    public ComplexBuffer() {
        data = new ComplexBuffer[256];
        size = 0;
        position = 0;
    }

    /**
     * Mode 5 builds hashing state with size as the starting hash value and no bytes counted. Any
     * other mode allocates size complex values, 2·size doubles, as a view starting at index 0.
     */
    public ComplexBuffer(int size, int mode, boolean flag) {
        switch (mode) {
            case 5:
                // hashing state: 8-byte chunk buffer plus spill room
                data = ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN);
                this.size = size;
                position = 0;
                return;
            default:
                // interleaved real/imaginary values
                data = new double[size << 1];
                this.size = size;
                position = 0;
                return;
        }
    }

    // View over the complex values [start, end) of another buffer.
    public ComplexBuffer(ComplexBuffer source, int start, int end) {
        // Shares source's array, so writes through the view change source. start counts from the
        // array's beginning, not from source's position. Example: start 3, end 7 gives size 4 and
        // position 6.
        size = end - start;
        data = (double[]) source.data;
        position = start << 1;
    }

    /**
     * Leaves data null and both ints 0; parseNameTable fills the fields itself.
     */
    public ComplexBuffer(int unused) {}
}
