/*
 * DateParser that forwards length estimation and parsing to a delegate. wrap avoids nesting: a
 * ParserBridge yields the wrapper it holds, an existing wrapper is returned unchanged, null gives
 * null, and only other parsers get a new wrapper.
 */
package unnamed;

public final class PrinterParserWrapper implements DateParser {

   public final DateParser delegate;

   public PrinterParserWrapper(DateParser delegate) {
      this.delegate = delegate;
   }

   public static PrinterParserWrapper wrap(DateParser parser) {
      // instanceof is false for null, so these checks are safe to run before the null check.
      if(parser instanceof ParserBridge) {
         return ((ParserBridge)parser).parser;
      }
      if(parser instanceof PrinterParserWrapper) {
         return (PrinterParserWrapper)parser;
      }
      if(parser == null) {
         return null;
      }
      return new PrinterParserWrapper(parser);
   }

   @Override
   public final boolean equals(Object o) {
      if(o == this) {
         return true;
      }
      // Two wrappers are equal when their delegates are equal.
      if(o instanceof PrinterParserWrapper) {
         return this.delegate.equals(((PrinterParserWrapper)o).delegate);
      }
      return false;
   }

   @Override
   public final int estimateParsedLength() {
      return this.delegate.estimateParsedLength();
   }

   @Override
   public final int parseInto(ParseBucket bucket, CharSequence text, int position) {
      return this.delegate.parseInto(bucket, text, position);
   }
}
