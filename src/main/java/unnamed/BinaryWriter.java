package unnamed;

public final class BinaryWriter {
   // Selects which variant of the buffer handling is used.
   public final int kind;
   public byte _buffer[];
   public int end;

   public BinaryWriter(final byte marker, final int kind) {
      this.kind = kind;
      switch (kind) {
         case 1:
            this._buffer = new byte[64];
            return;
         case 2:
            this._buffer = new byte[24];
            return;
         default:
            this._buffer = new byte[64];
            return;
      }
   }

   public BinaryWriter(final int capacity, final int kind) {
      this.kind = kind;
      switch (kind) {
         case 1:
            this._buffer = new byte[capacity];
            return;
         default:
            this._buffer = new byte[capacity];
            return;
      }
   }

   public BinaryWriter(final byte[] array, final int end, final int kind) {
      this.kind = kind;
      this._buffer = array;
      this.end = end;
   }

   // Rounded high part of the product of a 128-bit table entry and a value.
   public static long mulHighRound(final long high, final long low, final long value) {
      final long lowProduct = LongMath.multiplyHigh(low, value);
      final long highProduct = LongMath.multiplyHigh(high, value);
      final long middle = lowProduct + (value * high >>> 1);
      return highProduct + (middle >>> 63) | (middle & Long.MAX_VALUE) + Long.MAX_VALUE >>> 63;
   }

   public void enlarge(final int size) {
      final byte[] buffer = this._buffer;
      final int doubled = buffer.length * 2;
      final int end = this.end;
      final int required = size + end;
      byte[] buffer2;
      if (doubled <= required) {
         buffer2 = new byte[required];
      }
      else {
         buffer2 = new byte[doubled];
      }
      System.arraycopy(buffer, 0, buffer2, 0, end);
      this._buffer = buffer2;
   }

   public void put11(final int first, final int second) {
      final int end = this.end;
      final int newEnd = end + 2;
      if (newEnd > this._buffer.length) {
         this.enlarge(2);
      }
      final byte[] buffer = this._buffer;
      buffer[end] = (byte)first;
      buffer[end + 1] = (byte)second;
      this.end = newEnd;
   }

   // Writes after the current position, without growing the buffer.
   public void appendChar(final int value) {
      this._buffer[++this.end] = (byte)value;
   }

   public void writeEightDigits(final int value) {
      int fraction = (int)(LongMath.multiplyHigh((long)(value + 1) << 28, 193428131138340668L) >>> 20) - 1;
      for (int i = 0; i < 8; i++) {
         final int shifted = fraction * 10;
         this.appendDigit(shifted >>> 28);
         fraction = shifted & 0xfffffff;
      }
   }

   public void appendDigit(final int digit) {
      this._buffer[++this.end] = (byte)(digit + 48);
   }

   public void put12(final int first, final int value) {
      final int end = this.end;
      final int newEnd = end + 3;
      if (newEnd > this._buffer.length) {
         this.enlarge(3);
      }
      final byte[] buffer = this._buffer;
      buffer[end] = (byte)first;
      buffer[end + 1] = (byte)(value >>> 8);
      buffer[end + 2] = (byte)value;
      this.end = newEnd;
   }

   public void encodeUtf8(final int offset, final int maxByteLength, final String str) {
      final int length = str.length();
      int byteLength = offset;
      for (int i = offset; i < length; i++) {
         final char charAt = str.charAt(i);
         if (charAt >= '\u0001' && charAt <= '\u007f') {
            byteLength++;
         } else if (charAt > '\u07ff') {
            byteLength += 3;
         } else {
            byteLength += 2;
         }
      }
      if (byteLength <= maxByteLength) {
         final int end = this.end;
         final int lengthEnd = end - offset;
         final int lengthStart = lengthEnd - 2;
         if (lengthStart >= 0) {
            final byte[] buffer = this._buffer;
            buffer[lengthStart] = (byte)(byteLength >>> 8);
            buffer[lengthEnd - 1] = (byte)byteLength;
         }
         if (end + byteLength - offset > this._buffer.length) {
            this.enlarge(byteLength - offset);
         }
         int position = this.end;
         for (int j = offset; j < length; j++) {
            final char charAt2 = str.charAt(j);
            if (charAt2 >= '\u0001' && charAt2 <= '\u007f') {
               this._buffer[position] = (byte)charAt2;
               ++position;
            } else {
               final byte[] buffer2 = this._buffer;
               if (charAt2 > '\u07ff') {
                  buffer2[position] = (byte)(charAt2 >> 12 & 0xF | 0xE0);
                  buffer2[position + 1] = (byte)(charAt2 >> 6 & 0x3F | 0x80);
                  buffer2[position + 2] = (byte)(charAt2 & 0x3F | 0x80);
                  position += 3;
               }
               else {
                  buffer2[position] = (byte)(charAt2 >> 6 & 0x1F | 0xC0);
                  buffer2[position + 1] = (byte)(charAt2 & 0x3F | 0x80);
                  position += 2;
               }
            }
         }
         this.end = position;
         return;
      }
      ErrorUtil.stringTooLong();
   }

   public void putUtf8Chars(final int offset, final int maxByteLength, final String str) {
      final int length = str.length();
      int byteLength = offset;
      for (int i = offset; i < length; i++) {
         final char charAt = str.charAt(i);
         if (charAt >= '\u0001' && charAt <= '\u007f') {
            byteLength++;
         } else if (charAt > '\u07ff') {
            byteLength += 3;
         } else {
            byteLength += 2;
         }
      }
      if (byteLength <= maxByteLength) {
         final int end = this.end;
         final int lengthEnd = end - offset;
         final int lengthStart = lengthEnd - 2;
         if (lengthStart >= 0) {
            final byte[] buffer = this._buffer;
            buffer[lengthStart] = (byte)(byteLength >>> 8);
            buffer[lengthEnd - 1] = (byte)byteLength;
         }
         if (end + byteLength - offset > this._buffer.length) {
            this.grow(byteLength - offset);
         }
         int position = this.end;
         for (int j = offset; j < length; j++) {
            final char charAt2 = str.charAt(j);
            if (charAt2 >= '\u0001' && charAt2 <= '\u007f') {
               this._buffer[position] = (byte)charAt2;
               ++position;
            }
            else {
               final byte[] buffer2 = this._buffer;
               if (charAt2 > '\u07ff') {
                  buffer2[position] = (byte)(charAt2 >> 12 & 0xF | 0xE0);
                  buffer2[position + 1] = (byte)(charAt2 >> 6 & 0x3F | 0x80);
                  buffer2[position + 2] = (byte)(charAt2 & 0x3F | 0x80);
                  position += 3;
               }
               else {
                  buffer2[position] = (byte)(charAt2 >> 6 & 0x1F | 0xC0);
                  buffer2[position + 1] = (byte)(charAt2 & 0x3F | 0x80);
                  position += 2;
               }
            }
         }
         this.end = position;
         return;
      }
      ErrorUtil.stringTooLong();
   }

   public void grow(final int size) {
      final byte[] buffer = this._buffer;
      final int doubled = buffer.length * 2;
      final int end = this.end;
      final int required = size + end;
      byte[] buffer2;
      if (doubled <= required) {
         buffer2 = new byte[required];
      }
      else {
         buffer2 = new byte[doubled];
      }
      System.arraycopy(buffer, 0, buffer2, 0, end);
      this._buffer = buffer2;
   }

   // Writes the low digits, then drops trailing zeros but keeps one digit after a '.'.
   public void writeTrimmedDigits(final int low) {
      if (low != 0) {
         this.writeEightDigits(low);
      }
      int end;
      byte last;
      while (true) {
         end = this.end;
         last = this._buffer[end];
         if (last != 48) {
            break;
         }
         end--;
         this.end = end;
      }
      if (last == 46) {
         end++;
         this.end = end;
      }
   }

   public void putByteByte(final int first, final int second) {
      final int end = this.end;
      final int newEnd = end + 2;
      if (newEnd > this._buffer.length) {
         this.grow(2);
      }
      final byte[] buffer = this._buffer;
      buffer[end] = (byte)first;
      buffer[end + 1] = (byte)second;
      this.end = newEnd;
   }

   public void putByteShort(final int first, final int value) {
      final int end = this.end;
      final int newEnd = end + 3;
      if (newEnd > this._buffer.length) {
         this.grow(3);
      }
      final byte[] buffer = this._buffer;
      buffer[end] = (byte)first;
      buffer[end + 1] = (byte)(value >>> 8);
      buffer[end + 2] = (byte)value;
      this.end = newEnd;
   }

   public void writeByte(final int n) {
      switch (this.kind) {
         case 0: {
            final int end = this.end;
            final int newEnd = end + 1;
            if (newEnd > this._buffer.length) {
               this.enlarge(1);
            }
            this._buffer[end] = (byte)n;
            this.end = newEnd;
            return;
         }
         default: {
            final int end = this.end;
            final int newEnd = end + 1;
            if (newEnd > this._buffer.length) {
               this.grow(1);
            }
            this._buffer[end] = (byte)n;
            this.end = newEnd;
            return;
         }
      }
   }

   public void writeBytes(final int offset, final int length, final byte[] array) {
      switch (this.kind) {
         case 0:
            if (this.end + length > this._buffer.length) {
               this.enlarge(length);
            }
            if (array != null) {
               System.arraycopy(array, offset, this._buffer, this.end, length);
            }
            this.end += length;
            return;
         default:
            if (this.end + length > this._buffer.length) {
               this.grow(length);
            }
            if (array != null) {
               System.arraycopy(array, offset, this._buffer, this.end, length);
            }
            this.end += length;
            return;
      }
   }

   public void writeInt(final int n) {
      final int end = this.end;
      final int newEnd = end + 4;
      if (newEnd > this._buffer.length) {
         if (this.kind == 0) {
            this.enlarge(4);
         } else {
            this.grow(4);
         }
      }
      final byte[] buffer2 = this._buffer;
      buffer2[end] = (byte)(n >>> 24);
      buffer2[end + 1] = (byte)(n >>> 16);
      buffer2[end + 2] = (byte)(n >>> 8);
      buffer2[end + 3] = (byte)n;
      this.end = newEnd;
   }

   public void writeLong(final long n) {
      final int end = this.end;
      final int newEnd = end + 8;
      if (newEnd > this._buffer.length) {
         if (this.kind == 0) {
            this.enlarge(8);
         } else {
            this.grow(8);
         }
      }
      final byte[] buffer2 = this._buffer;
      final int high = (int)(n >>> 32);
      buffer2[end] = (byte)(high >>> 24);
      buffer2[end + 1] = (byte)(high >>> 16);
      buffer2[end + 2] = (byte)(high >>> 8);
      buffer2[end + 3] = (byte)high;
      final int low = (int)n;
      buffer2[end + 4] = (byte)(low >>> 24);
      buffer2[end + 5] = (byte)(low >>> 16);
      buffer2[end + 6] = (byte)(low >>> 8);
      buffer2[end + 7] = (byte)low;
      this.end = newEnd;
   }

   public void writeShort(final int n) {
      final int end = this.end;
      final int newEnd = end + 2;
      if (newEnd > this._buffer.length) {
         if (this.kind == 0) {
            this.enlarge(2);
         } else {
            this.grow(2);
         }
      }
      final byte[] buffer2 = this._buffer;
      buffer2[end] = (byte)(n >>> 8);
      buffer2[end + 1] = (byte)n;
      this.end = newEnd;
   }

   public void writeDecimal(final int base10Exp, final long digits) {
      int length = (int)((64 - Long.numberOfLeadingZeros(digits)) * 661971961083L >> 41);
      final long[] powers = LongMath.POWERS_OF_TEN;
      if (digits >= powers[length]) {
         length++;
      }
      final long scaled = digits * powers[17 - length];
      int pointPos = base10Exp + length;
      final long high = LongMath.multiplyHigh(scaled, 193428131138340668L) >>> 20;
      final int low = (int)(scaled - 100000000L * high);
      final int leading = (int)(1441151881L * high >>> 57);
      final int middle = (int)(high - 100000000 * leading);
      int digitIndex = 1;
      if (pointPos > 0 && pointPos <= 7) {
         this.appendDigit(leading);
         int fraction = (int)(LongMath.multiplyHigh((long)(middle + 1) << 28, 193428131138340668L) >>> 20) - 1;
         for (; digitIndex < pointPos; digitIndex++) {
            final int shifted = fraction * 10;
            this.appendDigit(shifted >>> 28);
            fraction = shifted & 0xfffffff;
         }
         this.appendChar(46);
         for (; digitIndex <= 8; digitIndex++) {
            final int shifted = fraction * 10;
            this.appendDigit(shifted >>> 28);
            fraction = shifted & 0xfffffff;
         }
         this.writeTrimmedDigits(low);
         return;
      }
      if (-3 < pointPos && pointPos <= 0) {
         this.appendDigit(0);
         this.appendChar(46);
         for (; pointPos < 0; pointPos++) {
            this.appendDigit(0);
         }
         this.appendDigit(leading);
         this.writeEightDigits(middle);
         this.writeTrimmedDigits(low);
         return;
      }
      this.appendDigit(leading);
      this.appendChar(46);
      this.writeEightDigits(middle);
      this.writeTrimmedDigits(low);
      int exponent = pointPos - 1;
      this.appendChar(69);
      if (exponent < 0) {
         this.appendChar(45);
         exponent = -exponent;
      }
      if (exponent < 10) {
         this.appendDigit(exponent);
         return;
      }
      if (exponent >= 100) {
         final int hundreds = exponent * 1311 >>> 17;
         this.appendDigit(hundreds);
         exponent -= hundreds * 100;
      }
      final int tens = exponent * 103 >>> 10;
      this.appendDigit(tens);
      this.appendDigit(exponent - tens * 10);
   }

   public void writeShortestDouble(final long significand, final int exponent, final int exponentAdjust) {
      final int odd = (int)significand & 1;
      final long center = significand << 2;
      final long upper = center + 2L;
      long lower;
      long scaledExp;
      if ((significand != 4503599627370496L) | (exponent == -1074)) {
         lower = center - 2L;
         scaledExp = exponent * 661971961083L;
      }
      else {
         lower = center - 1L;
         scaledExp = exponent * 661971961083L + -274743187321L;
      }
      final int k = (int)(scaledExp >> 41);
      final int shift = exponent + (int)(-k * 913124641741L >> 38) + 2;
      final int index = k + 324 << 1;
      final long[] table = LongMath.POW10_TABLE;
      final long high = table[index];
      final long low = table[index | 1];
      final long vb = mulHighRound(high, low, center << shift);
      final long vbl = mulHighRound(high, low, lower << shift);
      final long vbr = mulHighRound(high, low, upper << shift);
      final long s = vb >> 2;
      if (s >= 100L) {
         final long sp10 = LongMath.multiplyHigh(s, 1844674407370955168L) * 10L;
         final long tp10 = sp10 + 10L;
         final long out = odd;
         final boolean upin = vbl + out <= sp10 << 2;
         final boolean wpin = (tp10 << 2) + out <= vbr;
         if (upin != wpin) {
            this.writeDecimal(k, upin ? sp10 : tp10);
            return;
         }
      }
      final long t = s + 1L;
      final long out = odd;
      final boolean uin = vbl + out <= s << 2;
      final boolean win = (t << 2) + out <= vbr;
      if (uin != win) {
         this.writeDecimal(k + exponentAdjust, uin ? s : t);
         return;
      }
      final long cmp = vb - (s + t << 1);
      this.writeDecimal(k + exponentAdjust, cmp >= 0L && (cmp != 0L || (s & 1L) != 0L) ? t : s);
   }

   @Override
   public String toString() {
      switch (this.kind) {
         case 4: {
            final byte[] buffer = this._buffer;
            final int offset = this.end;
            final byte length = buffer[offset];
            final StringBuffer result = new StringBuffer(length * 2);
            for (int i = 0; i < length; i++) {
               final int step = i * 2;
               final byte stepKind = buffer[step + offset + 1];
               char symbol;
               switch (stepKind) {
                  case 0:
                     symbol = '[';
                     break;
                  case 1:
                     symbol = '.';
                     break;
                  case 2:
                     symbol = '*';
                     break;
                  case 3:
                     result.append(buffer[step + offset + 2]);
                     symbol = ';';
                     break;
                  default:
                     symbol = '_';
                     break;
               }
               result.append(symbol);
            }
            return result.toString();
         }
         default:
            return super.toString();
      }
   }
}
