// A library role (the SVG library's CSS stylesheet parser and selector matcher) moved out of CallbackHost, out of the build.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.media.Image;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.models.extensions.User;
import com.quabevel.mobilesheetsfree.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.AbstractList;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

final class CallbackHostCssRole {
   public final int kind;
   public Object target;
   /**
    * Read as a DocumentContext and copied into the source of every StyleRule that parseRuleSet
    * creates.
    */
   public Object pending;
   public Object delegate;
   public boolean running;

   /**
    * Only kind is set. target, pending and delegate stay null, and running stays false, until the
    * caller assigns them.
    */
   public CallbackHostCssRole(int kind) {
      this.kind = kind;
   }

   public Stylesheet parseStylesheet(CssTokenizer tokenizer) {
      Stylesheet stylesheet = new Stylesheet(0);
      try {
         while (!tokenizer.atEnd()) {
            // The "<!--" and "-->" markers are skipped between rules. A rule set that cannot be
            // read ends the parse.
            if (tokenizer.consumeString("<!--") || tokenizer.consumeString("-->")) {
               continue;
            }
            if (tokenizer.consumeChar('@')) {
               this.parseAtRule(stylesheet, tokenizer);
               continue;
            }
            if (!this.parseRuleSet(stylesheet, tokenizer)) {
               return stylesheet;
            }
         }
         return stylesheet;
      } catch (CssParseException e) {
         // A parse error keeps the rules read so far instead of discarding the whole stylesheet.
         Log.e("CSSParser", "CSS parser terminated early due to error: " + e.getMessage());
         return stylesheet;
      }
   }

   /**
    * Returns an empty list when the next character is not a letter. Names are passed to
    * MediaType.valueOf exactly as read, with their case unchanged.
    */
   public static ArrayList parseMediaTypes(CssTokenizer tokenizer) {
      ArrayList list = new ArrayList<>();
      while (!tokenizer.atEnd()) {
         String input = (String) tokenizer.input;
         boolean atEnd = tokenizer.atEnd();
         String name = null;
         if (!atEnd) {
            int start = tokenizer.position;
            char first = input.charAt(start);
            // Media type names are ASCII letters only. Anything else ends the list, and an unknown
            // name is skipped rather than failing.
            if (first >= 'A' && first <= 'Z' || first >= 'a' && first <= 'z') {
               // consume the rest of the identifier
               for (int next = tokenizer.nextChar(); next >= 65 && next <= 90 || next >= 97 && next <= 122; next = tokenizer.nextChar()) {
               }
               name = input.substring(start, tokenizer.position);
            } else {
               tokenizer.position = start;
            }
         }
         if (name == null) {
            break;
         }
         try {
            // For example, "screen, print" adds two entries when both names are known. An unknown
            // name between them is dropped, and reading goes on past it.
            list.add(MediaType.valueOf(name));
         } catch (IllegalArgumentException e) {
            // unknown media types are skipped
         }
         // Parsing continues only while a separator follows the name.
         if (!tokenizer.skipSeparator()) {
            break;
         }
      }
      return list;
   }

   /**
    * Matches compound index against ancestors[ancestorIndex]. The ancestors list runs root first.
    * A compound's combinator relates it to compound index - 1, so matching walks from the last
    * compound towards the first.
    */
   public static boolean matchAncestors(Selector selector, int index, ArrayList ancestors, int ancestorIndex) {
      SimpleSelector simple = (SimpleSelector) selector.compounds.get(index);
      SvgElement element = (SvgElement) ancestors.get(ancestorIndex);
      if (matchesCompound(simple, element)) {
         Combinator combinator = simple.combinator;
         if (combinator == Combinator.DESCENDANT) {
            // With a descendant combinator, any earlier ancestor may match the previous compound,
            // so each one is tried in turn moving towards the root. Reaching the root without a
            // match fails.
            if (index != 0) {
               do {
                  if (ancestorIndex <= 0) {
                     return false;
                  }
                  ancestorIndex--;
               } while (!matchAncestors(selector, index - 1, ancestors, ancestorIndex));
            }
            return true;
         }
         // A child combinator needs the previous compound to match the very next ancestor up, with
         // no ancestors skipped.
         if (combinator == Combinator.CHILD) {
            return matchAncestors(selector, index - 1, ancestors, ancestorIndex - 1);
         }
         int position = indexInParent(ancestors, ancestorIndex, element);
         if (position > 0) {
            return matchParentSelector(selector, index - 1, ancestors, ancestorIndex, (SvgElement) element.parent.getChildren().get(position - 1));
         }
      }
      return false;
   }

   /**
    * element is not in ancestors here. ancestorIndex points at its parent, so a child combinator
    * checks that same index, and a descendant combinator tries the parent first.
    */
   public static boolean matchParentSelector(Selector selector, int index, ArrayList ancestors, int ancestorIndex, SvgElement element) {
      SimpleSelector simple = (SimpleSelector) selector.compounds.get(index);
      if (matchesCompound(simple, element)) {
         Combinator combinator = simple.combinator;
         if (combinator == Combinator.DESCENDANT) {
            if (index != 0) {
               // The parent is tried first, then each ancestor above it. For "g rect" with
               // ancestors [svg, g], compound 0 is tried at index 1 (g) and succeeds there without
               // reaching svg.
               for (; ancestorIndex >= 0; ancestorIndex--) {
                  if (matchAncestors(selector, index - 1, ancestors, ancestorIndex)) {
                     return true;
                  }
               }
               return false;
            }
            return true;
         }
         if (combinator == Combinator.CHILD) {
            // A child combinator checks ancestorIndex itself, because that index already holds
            // element's parent.
            return matchAncestors(selector, index - 1, ancestors, ancestorIndex);
         }
         // Sibling combinator: the previous compound is matched against the preceding child of the
         // same parent, at the same ancestor depth.
         int position = indexInParent(ancestors, ancestorIndex, element);
         if (position > 0) {
            return matchParentSelector(selector, index - 1, ancestors, ancestorIndex, (SvgElement) element.parent.getChildren().get(position - 1));
         }
      }
      return false;
   }

   public static boolean matchesCompound(SimpleSelector simple, SvgElement element) {
      String tag = simple.tag;
      // Tag names are compared in lower case with Locale.US, so a user locale cannot change the
      // case mapping. A null tag matches any element.
      if (tag == null || tag.equals(element.getName().toLowerCase(Locale.US))) {
         ArrayList attributes = simple.attributes;
         if (attributes != null) {
            int size = attributes.size();
            int i = 0;
            while (i < size) {
               Object o = attributes.get(i);
               i++;
               ParsedEntry entry = (ParsedEntry) o;
               String name = entry.name;
               String value = entry.label;
               // Only id and class attribute conditions are supported. Any other attribute makes
               // the compound fail to match.
               if (!name.equals("id")) {
                  // Any attribute name other than id or class returns false here, before the
                  // predicates are looked at.
                  if (!name.equals("class")) {
                     return false;
                  }
                  // A class condition needs value to be present in the element's children list. A
                  // null list fails the match.
                  List classes = element.children;
                  if (classes == null || !classes.contains(value)) {
                     return false;
                  }
               } else if (!value.equals(element.id)) {
                  return false;
               }
            }
         }
         // Predicates run in order after the attribute checks, and the first one that fails stops
         // the match. A null or empty list passes.
         ArrayList predicates = simple.predicates;
         if (predicates != null) {
            int size = predicates.size();
            for (int i = 0; i < size; i++) {
               if (!((SelectorPredicate) predicates.get(i)).matches(element)) {
                  return false;
               }
            }
         }
         return true;
      }
      return false;
   }

   /**
    * ancestors is built root first, so its last index is the direct parent. For an element with no
    * parent, last is -1.
    */
   public static boolean matchSelector(Selector selector, SvgElement element) {
      ArrayList ancestors = new ArrayList<>();
      SvgContainer parent = element.parent;
      while (parent != null) {
         ancestors.add(0, parent);
         // Each container must also be an SvgChild so that the walk can continue upwards. A
         // container that is not throws ClassCastException.
         parent = ((SvgChild) parent).parent;
      }
      int last = ancestors.size() - 1;
      ArrayList compounds = selector.compounds;
      int count = compounds == null ? 0 : compounds.size();
      // A single compound, such as "rect", is checked against the element alone, and its ancestors
      // are ignored.
      if (count == 1) {
         return matchesCompound((SimpleSelector) compounds.get(0), element);
      }
      // For "svg > rect" on a rect whose parent is an svg, ancestors is [svg] and last is 0. The
      // rect compound is matched first, and then its child combinator checks svg at index 0.
      return matchParentSelector(selector, count - 1, ancestors, last, element);
   }

   public void parseAtRule(Stylesheet stylesheet, CssTokenizer tokenizer) throws CssParseException {
      // When '@' is not followed by an identifier, ruleName is null and the exception below is
      // thrown. parseStylesheet catches it and keeps the rules read so far.
      String ruleName = tokenizer.readIdent();
      String input = (String) tokenizer.input;
      tokenizer.skipWhitespace();
      if (ruleName == null) {
         throw new CssParseException("Invalid '@' rule");
      }
      // Counts the open braces while an ignored rule is skipped.
      int depth = 0;
      // running is true while a matching @media block is parsed, so a nested @media or @import
      // inside it falls through to the "ignored rule" skipping below.
      if (!this.running && ruleName.equals("media")) {
         ArrayList mediaTypes = parseMediaTypes(tokenizer);
         if (!tokenizer.consumeChar('{')) {
            throw new CssParseException("Invalid @media rule: missing rule set");
         }
         tokenizer.skipWhitespace();
         MediaType deviceType = (MediaType) this.target;
         int size = mediaTypes.size();
         int i = 0;
         while (true) {
            if (i >= size) {
               // no matching media type: parse and discard the block
               this.parseStylesheet(tokenizer);
               break;
            }
            MediaType type = (MediaType) mediaTypes.get(i);
            i++;
            // The first listed type that is "all" or equal to the device type wins, and the
            // remaining types in the list are not checked. Only one parsed block is added, through
            // stylesheet.addMedia.
            if (type == MediaType.all || type == deviceType) {
               this.running = true;
               stylesheet.addMedia(this.parseStylesheet(tokenizer));
               this.running = false;
               break;
            }
         }
         // A missing closing brace is tolerated only at the end of the input.
         if (!tokenizer.atEnd() && !tokenizer.consumeChar('}')) {
            throw new CssParseException("Invalid @media rule: expected '}' at end of rule set");
         }
      } else {
         String argument = null;
         if (!this.running && ruleName.equals("import")) {
            if (!tokenizer.atEnd()) {
               int start = tokenizer.position;
               // Tried before a quoted string. A failed url( attempt rewinds so that the quoted
               // form can still be read.
               if (tokenizer.consumeString("url(")) {
                  tokenizer.skipWhitespace();
                  String url = tokenizer.readString();
                  if (url == null) {
                     // unquoted url, with CSS escapes
                     StringBuilder builder = new StringBuilder();
                     while (!tokenizer.atEnd()) {
                        char ch = input.charAt(tokenizer.position);
                        // Quotes, parentheses, whitespace and control characters end an unquoted
                        // url. For a valid url, the closing ')' is left for the check below.
                        if (ch == '\'' || ch == '"' || ch == '(' || ch == ')' || EraserSettings.isWhitespace(ch)
                              || Character.isISOControl((int) ch)) {
                           break;
                        }
                        tokenizer.position++;
                        // A backslash at the end of input is dropped. A backslash before a
                        // newline, carriage return or form feed is a line continuation and adds
                        // nothing.
                        if (ch == '\\') {
                           if (tokenizer.atEnd()) {
                              continue;
                           }
                           ch = input.charAt(tokenizer.position++);
                           if (ch == '\n' || ch == '\r' || ch == '\f') {
                              continue;
                           }
                           int code = CssTokenizer.hexValue(ch);
                           if (code != -1) {
                              // A hex escape takes at most six digits in total, e.g. "\41" gives
                              // 4*16+1 = 65, which is 'A'. The cast to char keeps only the low 16
                              // bits of larger values.
                              for (int digits = 1; digits <= 5 && !tokenizer.atEnd(); digits++) {
                                 int digit = CssTokenizer.hexValue(input.charAt(tokenizer.position));
                                 if (digit == -1) {
                                    break;
                                 }
                                 tokenizer.position++;
                                 code = code * 16 + digit;
                              }
                              builder.append((char) code);
                              continue;
                           }
                        }
                        builder.append(ch);
                     }
                     if (builder.length() == 0) {
                        url = null;
                     } else {
                        url = builder.toString();
                     }
                  }
                  // If no url could be read, or the closing ')' is missing, the position goes back
                  // to start so that a quoted string can be tried instead.
                  if (url == null) {
                     tokenizer.position = start;
                  } else {
                     tokenizer.skipWhitespace();
                     if (!tokenizer.atEnd() && !tokenizer.consumeString(")")) {
                        tokenizer.position = start;
                     } else {
                        argument = url;
                     }
                  }
               }
            }
            // The import target and its media list are only checked for syntax; nothing is loaded.
            if ((argument == null ? tokenizer.readString() : argument) == null) {
               throw new CssParseException("Invalid @import rule: expected string or url()");
            }
            tokenizer.skipWhitespace();
            parseMediaTypes(tokenizer);
            if (!tokenizer.atEnd() && !tokenizer.consumeChar(';')) {
               throw new CssParseException("Invalid @media rule: expected '}' at end of rule set");
            }
         } else if (!ruleName.equals("font-face")) {
            Log.w("CSSParser", "Ignoring @" + ruleName + " rule");
            // skip to the end of the rule, including nested blocks
            while (!tokenizer.atEnd()) {
               // The codes 59, 123 and 125 are ';', '{' and '}'. A ';' at depth 0 ends a statement
               // rule. "@page { a { } }" counts depth 1, 2, 1, 0 and stops at the last brace.
               int code = tokenizer.nextCode();
               if (code == 59 && depth == 0) {
                  break;
               }
               if (code == 123) {
                  depth++;
                  continue;
               }
               if (code == 125 && depth > 0 && --depth == 0) {
                  break;
               }
            }
         } else {
            // nextChar moves position forward and returns the character now under it, or -1 at the
            // end. The body "a:b}" therefore yields "a:b", and position is left on the '}'.
            if (tokenizer.consumeChar('{') && !tokenizer.atEnd()) {
               int start = tokenizer.position;
               int ch = input.charAt(start);
               int end = start;
               // The body runs up to the first '}'. end stays one past the last character read
               // before it.
               for (; ch != -1 && ch != 125; ch = tokenizer.nextChar()) {
                  end = tokenizer.position + 1;
               }
               // For an empty body "{}", position stays at start and argument stays null, so no
               // font is read. The consumeChar below still takes the '}'.
               if (tokenizer.position > start) {
                  argument = input.substring(start, end);
               } else {
                  tokenizer.position = start;
               }
            }
            if (argument != null && argument.length() > 0) {
               Context context = (Context) this.delegate;
               HashMap fonts = stylesheet.fonts;
               // EraserSettings is used here as a scanner over the extracted body text.
               EraserSettings scanner = new EraserSettings(argument);
               scanner.skipWhitespace();
               String fontData = "";
               String fontFamily = "";
               // Only font-family and src are read. Any other property ends the scan, so a
               // font-family that comes after src is never seen.
               while (true) {
                  String property = scanner.readUntil(':', false);
                  if (property.equals("font-family")) {
                     scanner.expect(':');
                     scanner.skipWhitespace();
                     fontFamily = scanner.readUntil(';', false).trim();
                     scanner.expect(';');
                     scanner.skipWhitespace();
                     continue;
                  }
                  if (property.equals("src")) {
                     scanner.expect(':');
                     // The src value must start with url( followed by a double quote. Anything
                     // else ends the scan without loading a font.
                     if (!scanner.readUntil('(', false).equals("url")) {
                        break;
                     }
                     scanner.expect('(');
                     scanner.expect('"');
                     // Only an inline base64 data URL is accepted. A format() hint that does not
                     // name truetype drops the font.
                     if (!scanner.readUntil(',', false).equals("data:application/octet-stream;base64")) {
                        break;
                     }
                     scanner.expect(',');
                     fontData = scanner.readUntil('"', false);
                     scanner.expect('"');
                     scanner.expect(')');
                     scanner.skipWhitespace();
                     String rest = scanner.readUntil('}', false);
                     if (rest.contains("format(") && !rest.contains("truetype")) {
                        break;
                     }
                  }
                  // A font is loaded only when src supplied data. A font-family on its own
                  // registers nothing.
                  if (fontData.length() > 0) {
                     // Flag 0 is Base64.DEFAULT.
                     byte[] bytes = Base64.decode(fontData, 0);
                     if (context != null) {
                        // Typeface can only load from a file, so write a temporary copy
                        String fileName = Strings.concat("svg_", fontFamily, ".ttf");
                        try {
                           // Mode 0 is Context.MODE_PRIVATE, which replaces any file of the same
                           // name in the app's files directory.
                           try (FileOutputStream stream = context.openFileOutput(fileName, 0)) {
                              stream.write(bytes);
                           }
                           Typeface typeface = Typeface.createFromFile(context.getFilesDir().getAbsolutePath() + "/"
                                 + fileName);
                           // The file is removed once createFromFile has returned, because the
                           // Typeface no longer needs it.
                           context.deleteFile(fileName);
                           if (typeface != null) {
                              // A later @font-face with the same family replaces the earlier
                              // Typeface in stylesheet.fonts.
                              fonts.put(fontFamily, typeface);
                           }
                        } catch (Exception e) {
                           // the embedded font is ignored
                        }
                     }
                  }
                  break;
               }
            }
            // A missing '}' is not an error here.
            tokenizer.consumeChar('}');
         }
      }
      tokenizer.skipWhitespace();
   }

   /**
    * Returns 0 when there is no ancestor at that index, and callers treat 0 as "no preceding
    * sibling". Returns -1 when the ancestor is not the element's parent.
    */
   public static int indexInParent(ArrayList ancestors, int index, SvgElement element) {
      // For a parent whose children are [a, b, c], element c gives 2. That tells the sibling
      // matchers that b is at position 1.
      int position = 0;
      if (index < 0) {
         return 0;
      }
      Object ancestor = ancestors.get(index);
      SvgContainer parent = element.parent;
      if (ancestor == parent) {
         for (SvgChild child : (List<SvgChild>) parent.getChildren()) {
            if (child == element) {
               return position;
            }
            position++;
         }
      }
      return -1;
   }

   /**
    * Returns false when no selector can be read, and that ends parseStylesheet. Every selector in
    * the list shares one Style object.
    */
   public boolean parseRuleSet(Stylesheet stylesheet, CssTokenizer tokenizer) throws CssParseException {
      // The whole selector list is read before the '{'. A list that is empty or null means there
      // is no rule set at this point.
      ArrayList selectors = tokenizer.readSelectorList();
      if (selectors != null && !selectors.isEmpty()) {
         if (!tokenizer.consumeChar('{')) {
            throw new CssParseException("Malformed rule block: expected '{'");
         }
         tokenizer.skipWhitespace();
         Style style = new Style();
         HashMap properties;
         do {
            String name = tokenizer.readIdent();
            tokenizer.skipWhitespace();
            if (!tokenizer.consumeChar(':')) {
               throw new CssParseException("Expected ':'");
            }
            tokenizer.skipWhitespace();
            String value = tokenizer.readValue();
            if (value == null) {
               throw new CssParseException("Expected property value");
            }
            tokenizer.skipWhitespace();
            // !important is accepted and then ignored.
            if (tokenizer.consumeChar('!')) {
               tokenizer.skipWhitespace();
               if (!tokenizer.consumeString("important")) {
                  throw new CssParseException("Malformed rule set: found unexpected '!'");
               }
               tokenizer.skipWhitespace();
            }
            // The ';' is optional, so the last declaration before '}' may leave it out.
            tokenizer.consumeChar(';');
            Context context = (Context) this.delegate;
            properties = style.properties;
            // Each declaration is turned into style values, and into entries in style.properties,
            // by LengthParser.parseProperty, using the Context from delegate.
            LengthParser.parseProperty(context, style, name, value, properties);
            tokenizer.skipWhitespace();
         } while (!tokenizer.atEnd() && !tokenizer.consumeChar('}'));
         tokenizer.skipWhitespace();
         // After the block, the whole property map of this rule set is copied into
         // stylesheet.fonts.
         stylesheet.fonts.putAll(properties);
         int size = selectors.size();
         for (int i = 0; i < size; i++) {
            Selector selector = (Selector) selectors.get(i);
            // Each selector gets its own StyleRule. All of these rules share the same Style and
            // the same source, so a later change to the Style shows up in every one of them.
            DocumentContext source = (DocumentContext) this.pending;
            StyleRule rule = new StyleRule();
            rule.selector = selector;
            rule.style = style;
            rule.source = source;
            stylesheet.addRule(rule);
         }
         return true;
      }
      return false;
   }

}
