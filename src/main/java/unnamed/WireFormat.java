/*
 * Static helpers that decode protocol buffer wire format directly from a byte array. Each reader
 * takes a position and returns the position just after what it consumed. The decoded value is left
 * in the AnnotationRenderer's intValue, longValue or objectValue, so a caller must read that field
 * before the next call overwrites it. Message and unknown-field reading are built on the varint
 * and fixed-width readers. Any Throwable, checked or not, is rethrown unchanged through
 * sneakyThrow.
 */
package unnamed;

public abstract class WireFormat {
    /**
     * Reads a varint length, then that many bytes. Example: at position 0 of {3, x, y, z}, start
     * is 1 and length is 3, so the three bytes are copied and 4 is returned. A zero length yields
     * ByteSequence.EMPTY without copying. The bound checked is the end of the array, not a message
     * limit.
     */
    public static int readBytes(byte[] bytes, int position, AnnotationRenderer renderer) {
        try {
            int start = readVarint32(bytes, position, renderer);
            int length = renderer.intValue;
            if (length < 0) {
                throw MessageParseException.negativeSize();
            }
            if (length > bytes.length - start) {
                throw MessageParseException.truncatedMessage();
            }
            if (length == 0) {
                renderer.objectValue = ByteSequence.EMPTY;
                return start;
            }
            renderer.objectValue = ByteSequence.copyFrom(start, length, bytes);
            return start + length;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Little-endian 32-bit value.
    public static int readFixed32(int position, byte[] bytes) {
        // Example: bytes 01 02 03 04 give 0x04030201. The caller must guarantee four readable
        // bytes; an overrun surfaces as ArrayIndexOutOfBoundsException.
        return (bytes[position + 3] & 255) << 24 | (bytes[position] & 255) | ((bytes[position + 1] & 255) << 8) | ((bytes[position + 2] & 255) << 16);
    }

    /**
     * Reads a run of length-prefixed messages that share tag. The first tag has already been
     * consumed, so the first message starts at start. After each message the next tag is decoded,
     * and if it is equal the message after it is read as well. On a different tag the loop stops
     * and returns the position before that tag, leaving it for the caller. Each message is made
     * immutable before it is added to list.
     */
    public static int readGroupList(MessageReader reader, int tag, byte[] bytes, int start, int end, SliceableList list, AnnotationRenderer renderer) {
        LiteMessage message = reader.newInstance();
        int position = readMessage(message, reader, bytes, start, end, renderer);
        reader.makeImmutable(message);
        renderer.objectValue = message;
        list.add(message);
        while (position < end) {
            int next = readVarint32(bytes, position, renderer);
            if (tag != renderer.intValue) {
                break;
            }
            LiteMessage nextMessage = reader.newInstance();
            position = readMessage(nextMessage, reader, bytes, next, end, renderer);
            reader.makeImmutable(nextMessage);
            renderer.objectValue = nextMessage;
            list.add(nextMessage);
        }
        return position;
    }

    public static int skipField(int tag, byte[] bytes, int position, int end, FieldSetLite fields, AnnotationRenderer renderer) {
        int endTag;
        try {
            // The low three bits hold the wire type and the remaining bits the field number; field
            // number 0 is rejected.
            int fieldNumber = tag >>> 3;
            if (fieldNumber == 0) {
                throw new MessageParseException("Protocol message contained an invalid tag (zero).");
            }
            int wireType = tag & 7;
            if (wireType != 0) {
                if (wireType != 1) {
                    if (wireType != 2) {
                        // Start-group: nested fields are skipped recursively into a fresh
                        // FieldSetLite until the matching end-group tag is found. Example: field 5
                        // opens with tag 43 and closes with tag 44. Running out of bytes before
                        // that tag throws.
                        if (wireType == 3) {
                            endTag = fieldNumber << 3 | 4;
                            FieldSetLite group = FieldSetLite.newInstance();
                            int innerTag = 0;
                            while (true) {
                                if (position >= end) {
                                    break;
                                }
                                position = readVarint32(bytes, position, renderer);
                                innerTag = renderer.intValue;
                                if (innerTag == endTag) {
                                    break;
                                }
                                position = skipField(innerTag, bytes, position, end, group, renderer);
                            }
                            if (position <= end && innerTag == endTag) {
                                fields.storeField(tag, group);
                                return position;
                            }
                            throw new MessageParseException("Failed to parse the message.");
                        } else if (wireType == 5) {
                            fields.storeField(tag, readFixed32(position, bytes));
                            return position + 4;
                        } else {
                            throw new MessageParseException("Protocol message contained an invalid tag (zero).");
                        }
                    } else {
                        int start = readVarint32(bytes, position, renderer);
                        int length = renderer.intValue;
                        if (length < 0) {
                            throw MessageParseException.negativeSize();
                        } else if (length > bytes.length - start) {
                            throw MessageParseException.truncatedMessage();
                        } else {
                            if (length == 0) {
                                fields.storeField(tag, ByteSequence.EMPTY);
                            } else {
                                fields.storeField(tag, ByteSequence.copyFrom(start, length, bytes));
                            }
                            return start + length;
                        }
                    }
                } else {
                    fields.storeField(tag, readFixed64(position, bytes));
                    return position + 8;
                }
            } else {
                // Wire type 0: the varint is decoded as 64 bits and stored as a long.
                int next = readVarint64(bytes, position, renderer);
                fields.storeField(tag, renderer.longValue);
                return next;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Fast path for one-byte values 0 to 127, whose high bit is clear. Longer encodings go to
     * readVarint32Slow with the first byte already consumed.
     */
    public static int readVarint32(byte[] bytes, int position, AnnotationRenderer renderer) {
        int next = position + 1;
        byte b = bytes[position];
        if (b >= 0) {
            renderer.intValue = b;
            return next;
        }
        return readVarint32Slow(b, bytes, next, renderer);
    }

    public static int readVarint32Slow(int first, byte[] bytes, int position, AnnotationRenderer renderer) {
        byte b = bytes[position];
        int pos1 = position + 1;
        // Each byte adds seven bits, least significant group first, and a byte with a clear high
        // bit ends the value. Example: 0xAC 0x02 gives 0x2C | 2 << 7 = 300 and advances two bytes.
        int value = first & 127;
        if (b >= 0) {
            renderer.intValue = value | (b << 7);
            return pos1;
        }
        int value2 = value | ((b & 127) << 7);
        int pos2 = position + 2;
        byte b2 = bytes[pos1];
        if (b2 >= 0) {
            renderer.intValue = value2 | (b2 << 14);
            return pos2;
        }
        int value3 = value2 | ((b2 & 127) << 14);
        int pos3 = position + 3;
        byte b3 = bytes[pos2];
        if (b3 >= 0) {
            renderer.intValue = value3 | (b3 << 21);
            return pos3;
        }
        int value4 = value3 | ((b3 & 127) << 21);
        int pos4 = position + 4;
        byte b4 = bytes[pos3];
        if (b4 >= 0) {
            renderer.intValue = value4 | (b4 << 28);
            return pos4;
        }
        // Bits of the fifth byte above bit 31 are shifted out of the int. This is how a negative
        // int32, sent as a ten-byte varint, comes back as its 32-bit value.
        int result = value4 | ((b4 & 127) << 28);
        // Skip the remaining bytes of an over-long varint.
        while (true) {
            int next = pos4 + 1;
            if (bytes[pos4] >= 0) {
                renderer.intValue = result;
                return next;
            }
            pos4 = next;
        }
    }

    public static int readVarint64(byte[] bytes, int position, AnnotationRenderer renderer) {
        // The byte is sign-extended into a long, so first >= 0 holds only for one-byte values, and
        // masking with 127 later drops the sign bits. Example: 0x96 0x01 gives 0x16 | 1 << 7 = 150
        // and returns position + 2.
        long first = bytes[position];
        int next = position + 1;
        if (first >= 0) {
            renderer.longValue = first;
            return next;
        }
        int index = position + 2;
        byte b = bytes[next];
        long result = (first & 127) | ((b & 127) << 7);
        int shift = 7;
        // Each further continuation byte adds seven higher bits, shifted as a long so that bits
        // past 31 are kept.
        while (b < 0) {
            b = bytes[index];
            int nextShift = shift + 7;
            long updated = ((long) (b & 127) << nextShift) | result;
            index++;
            shift = nextShift;
            result = updated;
        }
        renderer.longValue = result;
        return index;
    }

    public static int readMessage(Object message, MessageReader reader, byte[] bytes, int position, int end, AnnotationRenderer renderer) {
        try {
            int start = position + 1;
            // The length prefix is read inline: a single byte is used directly, and a byte with
            // its high bit set is continued by readVarint32Slow.
            int length = bytes[position];
            if (length < 0) {
                int next = readVarint32Slow(length, bytes, start, renderer);
                length = renderer.intValue;
                start = next;
            }
            // The message must fit before end, not merely before the end of the array. mergeFrom
            // parses exactly the bytes from start up to limit, and limit is returned so the caller
            // resumes after the message.
            if (length >= 0 && length <= end - start) {
                int limit = length + start;
                reader.mergeFrom(message, bytes, start, limit, renderer);
                renderer.objectValue = message;
                return limit;
            }
            throw MessageParseException.truncatedMessage();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Little-endian 64-bit value.
    public static long readFixed64(int position, byte[] bytes) {
        // Example: bytes 01 through 08 give 0x0807060504030201. Each byte is widened with & 255L
        // before shifting, so no sign bits leak into higher positions.
        return (bytes[position + 7] & 255L) << 56 | (bytes[position] & 255L) | ((bytes[position + 1] & 255L) << 8) | ((bytes[position + 2] & 255L) << 16) | ((bytes[position + 3] & 255L) << 24) | ((bytes[position + 4] & 255L) << 32) | ((bytes[position + 5] & 255L) << 40) | ((bytes[position + 6] & 255L) << 48);
    }

    // Rethrows checked parse errors without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, and at call sites T is inferred as RuntimeException,
        // so checked exceptions pass without a throws clause. The method never returns; callers
        // write throw sneakyThrow(...) so the compiler treats the path as ended.
        throw (T) thrown;
    }
}
