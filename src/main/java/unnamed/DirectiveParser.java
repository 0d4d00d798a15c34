package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Static helpers for scanning text and loading typefaces.
 */

abstract public class DirectiveParser {

    /**
     * Holds file-loaded typefaces under keys of the form name_resource_style, and the derived
     * italic faces of the default font under "italic" and "bold_italic". Nothing ever removes an
     * entry.
     */
    public static final HashMap typefaceCache = new HashMap();

    /**
     * Returns the exclusive end of the word before the one at start. For "ab  cd" with start 4, it
     * walks back to the space at 3, skips the spaces down to index 1, and returns 2. If no earlier
     * word exists, as in "  cd", the scan runs past 0 and the result is -1. A negative start comes
     * back unchanged, and a start past the end returns the length.
     */
    public static int findPrevWordEnd( int start, String line ) {
        if( start < 0 )
            return start;
        else if( start >= line.length() )
            return line.length();
        else if( !Character.isWhitespace( line.charAt( start ) ) ) {
            while( --start >= 0 && !Character.isWhitespace( line.charAt( start ) ) )
                ; // move until a whitespace is encountered
        }

        // skip any remaining whitespace
        while( start >= 0 && Character.isWhitespace( line.charAt( start ) ) ) {
            --start;
        }

        if( start >= 0 ) // move to character after whitespace
            ++start;

        return start;
    }

    /**
     * Gives the index of the first whitespace at or after start; for example, "ab cd" from 0 gives
     * 2. It returns -1 when start is negative or no whitespace follows.
     */
    public static int findNextWhitespace( int start, String line ) {
        int end = line.length();
        if( start < 0 )
            return -1;

        while( start < end && !Character.isWhitespace( line.charAt( start ) ) )
            ++start;

        if( start < end )
            return start;

        return -1;
    }

    /**
     * Moves back to the first character of the word containing start; for "ab cd" with start 4, it
     * stops on the space at 2 and returns 3. If start sits on whitespace, the result is the index
     * just after it. A start past the end returns length - 1, so an empty line gives -1.
     */
    public static int findWordStart( int start, String line ) {
        if( start < 0 )
            return start;
        else if( start >= line.length() ) {
            return line.length() - 1;
        }
        else if( !Character.isWhitespace( line.charAt( start ) ) ) {
            while( --start >= 0 && !Character.isWhitespace( line.charAt( start ) ) )
                ; // move until a whitespace is encountered
        }

        // Couldn't find another word
        if( start < 0 )
            start = 0;
        else {
            // Start is on the whitespace character, move to the beginning of the word
            ++start;
        }

        return start;
    }

    /**
     * Returns the first non-whitespace index at or after start, or -1 if only whitespace remains.
     * start must not be negative, because charAt would throw.
     */
    public static int skipWhitespace( int start, String line ) {
        int end = line.length();
        while( start < end && Character.isWhitespace( line.charAt( start ) ) )
            ++start;

        if( start < end )
            return start;

        return -1;
    }

    public static char getBaseThaiChar( String line ) {
        // The line must not be empty, because charAt(0) throws.
        char ch = line.charAt( 0 );
        final int lineLen = line.length();

        // Thai language
        // Leading vowels
        if( lineLen > 1 && ch >= 0x0E40 && ch <= 0x0E44 ) {
            char ch2 = line.charAt( 1 );

            // use the consonant that follows the leading vowel
            if( ch2 >= 0x0E01 && ch2 <= 0x0E2E ) {
                ch = ch2;
            }
        }
        return ch;
    }

    public static Typeface createTypeface( Context context, int typeface, int style ) {
        boolean bold = ( style & Typeface.BOLD ) == Typeface.BOLD;
        boolean italic = ( style & Typeface.ITALIC ) == Typeface.ITALIC;

        // Only the default branch keeps this starting value; every numbered case replaces it.
        Typeface tf = bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;

        switch( typeface ) {
            case 1: // monospace
                tf = Typeface.create( Typeface.MONOSPACE, style );
                break;
            case 2: // roboto
                String fontName = "robotoregular.ttf";
                int id = R.raw.robotoregular;
                if( bold && italic ) {
                    fontName = "robotobolditalic.ttf";
                    id = R.raw.robotobolditalic;
                }
                else if( bold ) {
                    fontName = "robotobold.ttf";
                    id = R.raw.robotobold;
                }
                else if( italic ) {
                    fontName = "robotoitalic.ttf";
                    id = R.raw.robotoitalic;
                }
                // Roboto and Noto Serif pass a Typeface as their fallback, while the later
                // families pass a family name. loadFontResource uses whichever one is non-null.
                tf = loadFontResource( context, fontName, null, Typeface.SANS_SERIF, id, style );
                break;
            case 3: // noto serif
                fontName = "notoserifregular.ttf";
                id = R.raw.notoserifregular;
                if( bold && italic ) {
                    fontName = "notoserifbolditalic.ttf";
                    id = R.raw.notoserifbolditalic;
                }
                else if( bold ) {
                    fontName = "notoserifbold.ttf";
                    id = R.raw.notoserifbold;
                }
                else if( italic ) {
                    fontName = "notoserifitalic.ttf";
                    id = R.raw.notoserifitalic;
                }
                tf = loadFontResource( context, fontName, null, Typeface.SERIF, id, style );
                break;
            case 4: // roboto light
                fontName = "robotolight.ttf";
                id = R.raw.robotolight;
                if( italic ) {
                    fontName = "robotolightitalic.ttf";
                    id = R.raw.robotolightitalic;
                }
                // Light, thin, medium and black have no bold file, so only italic selects a
                // different file. Bold still reaches the fallback through style.
                tf = loadFontResource( context, fontName, "sans-serif-light", null, id, style );
                break;
            case 5: // roboto condensed
                fontName = "robotocondensedregular.ttf";
                id = R.raw.robotocondensedregular;
                if( bold && italic ) {
                    fontName = "robotocondensedbolditalic.ttf";
                    id = R.raw.robotocondensedbolditalic;
                }
                else if( bold ) {
                    fontName = "robotocondensedbold.ttf";
                    id = R.raw.robotocondensedbold;
                }
                else if( italic ) {
                    fontName = "robotocondenseditalic.ttf";
                    id = R.raw.robotocondenseditalic;
                }
                tf = loadFontResource( context, fontName, "sans-serif-condensed", null, id, style );
                break;
            case 6: // roboto condensed light
                fontName = "robotocondensedlight.ttf";
                id = R.raw.robotocondensedlight;
                if( italic ) {
                    fontName = "robotocondensedlightitalic.ttf";
                    id = R.raw.robotocondensedlightitalic;
                }
                tf = loadFontResource( context, fontName, "sans-serif-condensed-light", null, id, style );
                break;
            case 7: // roboto thin
                fontName = "robotothin.ttf";
                id = R.raw.robotothin;
                if( italic ) {
                    fontName = "robotothinitalic.ttf";
                    id = R.raw.robotothinitalic;
                }
                tf = loadFontResource( context, fontName, "sans-serif-thin", null, id, style );
                break;
            case 8: // roboto medium
                fontName = "robotomedium.ttf";
                id = R.raw.robotomedium;
                if( italic ) {
                    fontName = "robotomediumitalic.ttf";
                    id = R.raw.robotomediumitalic;
                }
                tf = loadFontResource( context, fontName, "sans-serif-medium", null, id, style );
                break;
            case 9: // roboto black
                fontName = "robotoblack.ttf";
                id = R.raw.robotoblack;
                if( italic ) {
                    fontName = "robotoblackitalic.ttf";
                    id = R.raw.robotoblackitalic;
                }
                tf = loadFontResource( context, fontName, "sans-serif-black", null, id, style );
                break;
            case 10: // musejazz
                fontName = "musejazztext.ttf";
                id = R.raw.musejazztext;
                if( bold && italic ) {
                    fontName = "musejazztextbolditalic.ttf";
                    id = R.raw.musejazztextbolditalic;
                }
                else if( bold ) {
                    fontName = "musejazztextbold.ttf";
                    id = R.raw.musejazztextbold;
                }
                else if( italic ) {
                    fontName = "musejazztextitalic.ttf";
                    id = R.raw.musejazztextitalic;
                }
                tf = loadFontResource( context, fontName, "roboto", null, id, style );
                break;

            case 11: // campania
                // load the regular font, then apply the style
                Typeface basetf = loadFontResource( context, "campania.ttf", "roboto", null, R.raw.campania, Typeface.NORMAL );
                tf = Typeface.create( basetf, style );
                break;
            default:
                // Italic variants of the default fonts are created once and cached
                if( italic ) {
                    // For example, style 3 (BOLD | ITALIC) looks up "bold_italic". On a miss, it
                    // derives the face from DEFAULT_BOLD and stores it for later calls.
                    fontName = bold ? "bold_italic" : "italic";
                    Typeface commonTf = (Typeface)typefaceCache.get( fontName );
                    if( commonTf != null )
                        tf = commonTf;
                    else {
                        tf = Typeface.create( tf, style );
                        typefaceCache.put( fontName, tf );
                    }
                }

                // Normal typeface, exit
                break;
        }

        return tf;
    }

    /**
     * Returns the index of the first '{' only when nothing but whitespace precedes it. "  {x"
     * gives 2, "a{" gives -1, and a line with no brace gives -1 because the loop never runs.
     */
    public static int getBraceIndex( String line ) {
        int braceIndex = line.indexOf( '{' );

        // only whitespace may come before the brace
        for( int i = 0; i < braceIndex; ++i ) {
            if( !Character.isWhitespace( line.charAt( i ) ) )
                return -1;
        }

        return braceIndex;
    }

    /**
     * Keeps the whitespace in its original order, so "a b\tc" yields " \t".
     */
    public static String extractWhitespace( String line ) {
        // collect the whitespace characters of the line
        StringBuilder whitespaceBuilder = new StringBuilder( line.length() );
        char c;
        for( int i = 0, end = line.length(); i < end; ++i ) {
            c = line.charAt( i );
            if( Character.isWhitespace( c ) )
                whitespaceBuilder.append( c );
        }
        return whitespaceBuilder.toString();
    }

    /**
     * Loads the font file fn, which is copied from raw resource res, and applies style. The
     * result, or the fallback built from fallbackFn (else fallbackFnx) when loading fails, is
     * cached so the same key is not loaded twice.
     */
    public static Typeface loadFontResource( Context context, String fn, String fallbackFnx, Typeface fallbackFn, int res, int style ) {
        // load the resources
        if( context == null ) {
            // Without a context no files directory exists, so the fallback is created straight
            // away, and nothing is cached.
            return fallbackFn != null ? Typeface.create( fallbackFn, style ) : Typeface.create( fallbackFnx, style );
        }

        File path = new File( context.getFilesDir(), "rdres" ); //$NON-NLS-1$
        if( !path.exists() ) {
            path.mkdir();
        }

        // need a unique key
        String key = new StringBuilder( fn ).append( "_" ).append( res ).append( "_" ).append( style ).toString();

        // The key combines file name, resource id and style, so loading one file with two styles
        // creates two cache entries.
        try {
            Typeface tf = (Typeface)typefaceCache.get( key );
            if( tf != null )
                return tf;
        }
        catch( Exception ignored ) {
        }

        try {
            File file = new File( path, fn );

            Resources resources = context.getResources();

            // The resource is copied once into rdres in 4096-byte chunks; later calls, and later
            // runs, reuse the existing file as it is.
            if( !file.exists() ) {
                try {
                    int bytesRead;
                    byte[] buffer = new byte[4096];

                    InputStream stream = resources.openRawResource( res );
                    FileOutputStream fileOutputStream = new FileOutputStream( file );

                    while( ( bytesRead = stream.read( buffer ) ) > 0 ) {
                        fileOutputStream.write( buffer, 0, bytesRead );
                    }

                    fileOutputStream.close();

                    stream.close();
                }
                catch( Exception e ) {
                    // fail silently, will use system fallback
                }
            }

            // A missing file yields DEFAULT, which is then treated like a null result and replaced
            // by the fallback.
            Typeface tf = file.exists() ? Typeface.createFromFile( file ) : Typeface.DEFAULT;
            if( tf == null || tf == Typeface.DEFAULT ) {
                tf = fallbackFn != null ? Typeface.create( fallbackFn, style ) : Typeface.create( fallbackFnx, style );
            }
            // Fallbacks are cached as well, so a font that failed once is not retried under the
            // same key for the life of the process.
            typefaceCache.put( key, tf );
            return tf;
        }
        catch( Exception e ) {
            // Any exception, for example from createFromFile on an unreadable file, also ends with
            // the fallback, which is cached.
            Typeface tf = fallbackFn != null ? Typeface.create( fallbackFn, style ) : Typeface.create( fallbackFnx, style );
            typefaceCache.put( key, tf );
            return tf;
        }
    }

    /**
     * Returns the first ']' at or after pos, or -1 when pos is past the end or no ']' follows.
     */
    public static int indexOfCloseBracket( int pos, CharSequence value ) {
        int end = value.length();
        if( pos >= end )
            return -1;
        for( ; pos < end; ++pos ) {
            if( ']' == value.charAt( pos ) ) {
                return pos;
            }
        }
        return -1;
    }

    /**
     * Splits on spaces outside brackets and keeps each bracket group whole, inner spaces and
     * nested brackets included. Text directly before a '[' becomes its own token; for example, "C
     * [F G] x[y]" gives "C", "[F G]", "x" and "[y]".
     */
    public static ArrayList splitBracketTokens( String line ) {
        ArrayList argList = new ArrayList();
        StringBuilder token = new StringBuilder();
        // A group ends when depth returns to 0. A stray ']' drives depth below zero, after which
        // spaces no longer split, so "a] b" stays one token.
        int depth = 0;
        char c;
        for( int i = 0, end = line.length(); i < end; ++i ) {
            c = line.charAt( i );
            if( '[' == c ) {
                if( token.length() > 0 ) {
                    argList.add( token.toString() );
                    token.setLength( 0 );
                }
                ++depth;
                token.append( c );
            }
            else if( ']' == c ) {
                --depth;
                token.append( c );
                if( depth == 0 ) {
                    argList.add( token.toString() );
                    token.setLength( 0 );
                }
            }
            else if( ' ' == c && depth == 0 ) {
                if( token.length() > 0 ) {
                    argList.add( token.toString() );
                    token.setLength( 0 );
                }
            }
            else {
                token.append( c );
            }
        }
        if( token.length() > 0 )
            argList.add( token.toString() );
        return argList;
    }

    // allow \\uXXXX strings to use real value
    public static final Pattern unicodeEscapePattern = Pattern.compile( "\\\\u[a-fA-F0-9]*" ); //$NON-NLS-1$

    public static String unescapeUnicode( String line ) {
        // malformed escapes are left as they are
        try {
            Matcher matcher = unicodeEscapePattern.matcher( line );
            while( matcher.find() ) {
                String match = matcher.group();
                line = line.replace( match, StringEscapeUtils.unescapeJava( match ) );
            }
        }
        catch( Exception ignored ) {
        }

        return line;
    }

    /**
     * The line with every character but whitespace turned into a space, so it takes the room of
     * the text without showing it.
     */
    public static String blankText( String line ) {
        StringBuilder blank = new StringBuilder( line.length() );
        for( int i = 0, end = line.length(); i < end; ++i ) {
            char c = line.charAt( i );
            // Tabs and other whitespace are copied unchanged, so the blank line keeps the
            // original's layout; "ab\tc" becomes "  \t ".
            blank.append( Character.isWhitespace( c ) ? c : ' ' );
        }
        return blank.toString();
    }
}
