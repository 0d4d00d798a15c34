/*
 * Turns a song text file into laid-out pages of column blocks and draws them on a Canvas. render
 * picks the plain or ChordPro renderer. setupLayout and configure build the GraphRenderer paints
 * and line heights held in layout. autoSize loads the file through loadFile, fits the lyric font
 * to the widest line found by measureLine, then shrinks it while doLayout reports overflowing
 * pages. doLayout reloads when needed, detects the original key and runs layoutPages, which pulls
 * lines through nextLine and uses addPage, updateOffset and adjustPositions to split and shift
 * columns. layout must exist before loadFile runs, because header and highlight handling write
 * into it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.quabevel.mobilesheetsfree.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class SongRenderer {
	/**
	 * The song being rendered; loadFile failures inside autoSize, layoutWithSize and doLayout set
	 * it to null, after which doLayout returns false.
	 */
	public PdfDocumentState song;
	/**
	 * Layout state and paints shared with the page engines; replaced by resetLayout, filled by
	 * configure, and written by parseHeaderLine and loadFile, so it must be set before a file is
	 * loaded.
	 */
	public GraphRenderer layout;
	/**
	 * Source lines produced by loadFile in file order, with blank lines kept as empty TextLines
	 * and Artist and Title headers left out.
	 */
	public final ArrayList lines = new ArrayList();
	/**
	 * ChordLayoutEngine pages built by layoutPages; drawPage indexes into this list and doLayout
	 * clears it before each layout.
	 */
	public final ArrayList pages = new ArrayList();
	/**
	 * Line returned by the last layoutPage call; nextLine hands it out before any other source, so
	 * the next page starts with it.
	 */
	public TextLine peekedLine = null;
	/**
	 * The page's carryLine, kept only when layoutPage returned a line and the page also set
	 * deferredLine; nextLine gives it out right after peekedLine.
	 */
	public TextLine overflowLine = null;
	/**
	 * Index of the next entry of lines that nextLine reads; doLayout resets it to 0.
	 */
	public int lineIndex = 0;
	/**
	 * When true, lines starting with # are kept and Title and Key headers are treated as ordinary
	 * lines; Artist headers are parsed either way.
	 */
	public boolean parseComments = false;
	public int pageIndex = 0;
	/**
	 * Lines queued ahead of the remaining source lines; addPendingLine puts a line at the back or
	 * the front.
	 */
	public final ArrayList pendingLines = new ArrayList();
	public final ArrayList queuedLines = new ArrayList();
	/**
	 * ChordDiagram objects waiting for a page; addPendingItems moves them to the front of the next
	 * page's first-column chords.
	 */
	public final ArrayList pendingItems = new ArrayList();
	/**
	 * Index passed to getCharsetName; loadFile copies it from layout.mode, or uses 0, which maps
	 * to UTF-8, when no layout exists.
	 */
	public int encodingId = 0;
	/**
	 * Set by nextLine: true when that call found no line to return.
	 */
	public boolean exhausted = false;
	public float scale;
	public int lineCount = 0;

	/**
	 * Amounts subtracted from the AppFileTypes paddings in configure; a result below zero is
	 * clamped to zero.
	 */
	public float insetLeft = 0;
	public float insetTop = 0;
	public float insetRight = 0;
	public float insetBottom = 0;

	/**
	 * Held weakly so the renderer does not keep the Context alive; get() may return null once the
	 * Context is gone.
	 */
	public final WeakReference contextRef;
	public Typeface currentTypeface = Typeface.DEFAULT;
	/**
	 * When true, configure reads the image_size dimension into imageSize and adds it to the top
	 * padding.
	 */
	public boolean hasImage = false;
	public float imageSize = 0;


	/**
	 * Builds a renderer for the song and runs the full sizing pass; a null context does nothing.
	 * Dimensions come from the display here, because setupLayout is called with dimensionsChanged
	 * true.
	 */
	public static void render(Context context, PdfDocumentState song, float scale) {
		if(context == null) {
			return;
		}
		SongRenderer renderer;
		if(song.isChordPro()) {
			renderer = new ChordProRenderer(context, scale);
		} else {
			renderer = new SongRenderer(context, scale);
		}

		renderer.song = song;
		boolean loaded = setupLayout(context, renderer, song, false, true);
		if(loaded) {
			// AppFileTypes.layoutLocked is cleared for the whole autoSize pass and restored in
			// finally, so an exception inside autoSize cannot leave it cleared.
			boolean old = AppFileTypes.layoutLocked;
			AppFileTypes.layoutLocked = false;
			try {
				renderer.autoSize(song);
			} finally {
				AppFileTypes.layoutLocked = old;
			}
		}
	}

	/**
	 * Returns a line height for paint: with isRound, the pixel height of the bounds of "j", a
	 * glyph with a descender; otherwise the font's recommended line spacing from getFontMetrics
	 * scaled by a fixed factor.
	 */
	public static float getTextHeight(Paint paint, boolean isRound) {
		if(isRound) {
			Rect bounds = new Rect();
			paint.getTextBounds("j", 0, 1, bounds);
			return bounds.height();
		}
		return paint.getFontMetrics(null) * 0.815f;
	}

	/**
	 * Maps the stored encoding index to a Java charset name; 0 and any index not listed fall back
	 * to UTF-8.
	 */
	public static String getCharsetName(int encodingId) {
		switch(encodingId) {
		case 1: // ASCII
			return "US-ASCII";
		case 2: // ISO-8859-1
			return "ISO-8859-1";
		case 3: // UTF-16BE
			return "UTF-16BE";
		case 4: // UTF-16LE
			return "UTF-16LE";
		case 5: // Cyrillic
			return "windows-1251";
		case 6:
			return "windows-1252";
		case 7: // Arabic
			return "windows-1256";
		default: // UTF-8
			return "UTF-8";
		}
	}

	public SongRenderer(Context context, float scale) {
		this.contextRef = new WeakReference(context);
		this.scale = scale;
	}

	/**
	 * Chooses the page size and prepares the renderer. The song's own width and height are used
	 * unless it has none or dimensionsChanged is true, in which case the display size is taken.
	 * With predictive, the file is also loaded and laid out, and the result of layoutWithSize is
	 * returned; otherwise a fresh layout is only built and configured, and true is returned.
	 */
	public static boolean setupLayout(Context context, SongRenderer renderer, PdfDocumentState song, boolean predictive, boolean dimensionsChanged) {
		Point size;

		int width = song.width;
		int height = song.height;

		if(!song.hasSize() || dimensionsChanged) {
			size = DisplayUtils.getDisplaySize(context, true);
			width = size.x;
			height = size.y;
		}

		if(predictive) {
			boolean result = renderer.layoutWithSize(song, width, height);
			return result;
		} else {
			renderer.resetLayout();
			renderer.layout.mode = song.format.encoding;
			renderer.configure(width, height, song.format);

			return true;
		}
	}

	/**
	 * Reports whether at least a quarter of the scanned lines contain a character in the range
	 * 0x0590 to 0x06FF. Any read or charset failure returns false, and the streams are closed in
	 * finally in reverse order of opening.
	 */
	public static boolean isRtlFile(Context context, String path, int encodingId) {
		InputStream reader = null;
		InputStreamReader iReader = null;
		BufferedReader stream = null;
		int rtlLines = 0;
		int scannedLines = 0;
		boolean result = false;

		try {
			int ch;
			String line;
			reader = FileOpener.openInputStreamForPath(context, path);
			iReader = new InputStreamReader(reader, getCharsetName(encodingId));
			stream = new BufferedReader(iReader);

			line = stream.readLine();

			while(line != null) {
				int len = line.length();
				if(len > 0) {
					ch = line.charAt(0);
					if(ch >= 0x0590 && ch <= 0x06FF) {
						// a line starting with a right-to-left character ends the scan
						++rtlLines;
						break;
					}
					// Scans the rest of the line; the line counts once however many such
					// characters it holds, and scanning goes on with the next line.
					for(int i = 1; i < len; ++i) {
						ch = line.charAt(i);
						if(ch >= 0x0590 && ch <= 0x06FF) {
							++rtlLines;
							break;
						}
					}
				}

				++scannedLines;
				line = stream.readLine();
			}

			// Example: 12 lines scanned with 3 matching gives 3 >= 3.0, so true; with 2 matching
			// it is false. A line starting with such a character stops the scan before it is
			// counted, so only the earlier lines form the total.
			if((float)rtlLines >= scannedLines * 0.25) {
				result = true;
			}
		} catch(Exception e) {
			return false;
		} finally {
			try {
				if(stream != null) {
					stream.close();
				}

				if(iReader != null) {
					iReader.close();
				}

				if(reader != null) {
					reader.close();
				}
			} catch(Exception ignored) {
				;
			}

		}

		return result;
	}

	/**
	 * Resolves a font family to a Typeface in this order: a name among the first 12 entries of
	 * AppFileTypes.fontNames; a .ttf or .otf file found through ChordLayoutEngine.findFile in a
	 * fonts folder relative to songPath; a system family name without a slash; and finally base.
	 * Every branch that creates a font applies the bold and italic style from
	 * TextLabel.combineFlags.
	 */
	public static Typeface resolveTypeface(Context context, String fontFamily, boolean bolded, boolean italicized, Typeface base, String songPath) {
		int font = -1;
		int i;
		if(fontFamily != null && fontFamily.length() > 0) {
			// look the family up among the bundled fonts
			for(i = 0; i < 12; ++i) {
				if(fontFamily.equals(AppFileTypes.fontNames[i])) {
					font = i;
					break;
				}
			}
		}

		int style = TextLabel.combineFlags(bolded, italicized);
		if(font >= 0) {
			return DirectiveParser.createTypeface(context, font, style);
		}

		if(fontFamily != null) {
			File fontFile = null;
			if(fontFamily.endsWith(".ttf") || fontFamily.endsWith(".otf")) {
				fontFile = ChordLayoutEngine.findFile(fontFamily, "fonts", songPath);
			}

			if(fontFile != null && fontFile.exists()) {
				Typeface custom = Typeface.createFromFile(fontFile);
				if(custom != base) {
					return Typeface.create(custom, style);
				} else if(bolded || italicized) {
					return Typeface.create(custom, style);
				}
				return base;
			} else if(!fontFamily.contains("/")) {
				// A result equal to Typeface.DEFAULT is treated as not found, and the code falls
				// through to base.
				Typeface sys = Typeface.create(fontFamily, style);
				if(!sys.equals(Typeface.DEFAULT)) {
					return sys;
				}
			}
		}

		if(bolded || italicized) {
			return Typeface.create(base, style);
		}

		return base;
	}

	/**
	 * Moves every queued chord diagram into page. Each one is inserted at the front of
	 * firstColumnChords, keeping the queue order, and registered in placedChords by name, so a
	 * later diagram with the same name replaces the earlier map entry. The queue is emptied
	 * afterwards.
	 */
	public final void addPendingItems(ChordLayoutEngine page) {
		ArrayList src = this.pendingItems;
		if(src.size() > 0) {
			int count = src.size();
			int index = 0;

			for(int i = 0; i < count; ++i) {
				ChordDiagram chord = (ChordDiagram)src.get(i);
				page.firstColumnChords.add(index++, chord);
				page.placedChords.put(chord.name, chord);
			}

			src.clear();
		}
	}

	/**
	 * Loads the song and chooses the lyric font size. It finds the widest candidate among the
	 * first title line, the joined artists and every measured lyric or chord line, and steps the
	 * lyric size until that line fits between the paddings. The other styles are then set from it,
	 * and the size is lowered one step at a time while any laid-out page overflows. A load failure
	 * clears song and stops.
	 */
	public void autoSize(PdfDocumentState song) {
		this.song = song;
		boolean succeeded = loadFile(song.getFile(), song.format);
		if(!succeeded) {
			this.song = null;
			return;
		}

		Paint scaledPaint = new Paint(this.layout.strokePaint);
		float lastWidth = 0;
		TextLine widest;
		float lineWidth;
		// The title competes only when its style is visible and the first title line has text; its
		// segments are styled with the title paint before measuring.
		if(this.layout.model.titleStyle.visible && this.layout.pointsList.size() > 0 && (widest = (TextLine)this.layout.pointsList.get(0)) != null && widest.getText().length() > 0) {
			Paint tickPaint = this.layout.tickPaint;
			ArrayList segments = widest.segments;
			int segCount = segments.size();
			for(int i = 0; i < segCount; ++i) {
				((TextSegment)segments.get(i)).applyStyle(tickPaint);
			}

			lineWidth = widest.measureWidth(this.layout.tickPaint);
		} else {
			widest = null;
			lineWidth = 0;
		}

		// Artists are measured as one comma-separated string with the meta paint.
		if(this.layout.model.metaStyle.visible && this.layout.barsList.size() > 0) {
			String artists = AppUtils.joinStrings(", ", this.layout.barsList);
			if(artists.length() > 0) {
				float lw = this.layout.fillPaint.measureText(artists);
				if(lw > lineWidth) {
					widest = new TextLine(artists, this.layout.strokeWidth);
					lineWidth = lw;
				}
			}
		}

		int lineTotal = this.lines.size();
		for(int i = 0; i < lineTotal; ++i) {
			// measureLine returns either the lyric line or its chord line, whichever is wider;
			// forceExact makes hidden lyrics count as zero width.
			LineMeasure msr = this.measureLine((TextLine)this.lines.get(i), this.layout.strokePaint, true);
			if(msr.width > lineWidth) {
				widest = (TextLine)msr.line;
				lineWidth = msr.width;
			}
		}

		if(widest != null) {
			DisplaySettings format = song.format;
			float available = this.layout.viewWidth - this.layout.padLeft - this.layout.padRight;
			int direction = 0;

			// step the lyric font size until the widest line just fits
			while(true) {
				SettingValue stroke;
				// direction records the first move: 1 after growing, -1 after shrinking. Growing
				// stops at the first size that no longer fits, which is then stepped back once;
				// shrinking stops at the first size that fits. Example: available 1000 and width
				// 900 grow the size; if the next size measures 1010, the size is lowered again and
				// the loop ends. A width exactly equal to available ends the loop at once.
				if(lineWidth < available) {
					if(direction == -1) {
						break;
					}

					stroke = format.lyricsStyle;
					++stroke.size;
					direction = 1;
				} else {
					if(!(lineWidth > available)) {
						break;
					}

					stroke = format.lyricsStyle;
					--stroke.size;
					if(direction == 1) {
						break;
					}

					direction = -1;
				}

				// Text size follows createPaint: rounded to whole pixels when colorIndex is 0,
				// fractional otherwise.
				if(this.layout.colorIndex == 0) {
					scaledPaint.setTextSize((int)(this.scale * (float)stroke.size + 0.5f));
				} else {
					scaledPaint.setTextSize(this.scale * (float)stroke.size);
				}

				lineWidth = widest.measureWidth(scaledPaint);
				// Also stops when AppUtils.equalsWithPrecision reports the new width equal to the
				// previous one, so a size step that changes nothing cannot loop forever.
				if(AppUtils.equalsWithPrecision(lineWidth, lastWidth, 4)) {
					break;
				}

				lastWidth = lineWidth;
			}

			SettingValue stroke = format.lyricsStyle;
			SettingValue annotation = format.commentsStyle;
			SettingValue verse = format.chorusStyle;
			SettingValue fill = format.metaStyle;
			SettingValue bar = format.gridStyle;
			SettingValue step = format.tabStyle;
			SettingValue shadow = format.chordsStyle;
			SettingValue tick = format.titleStyle;
			// The lyric size is capped at 100 and then at AppFileTypes.maxFontSize; the title gets
			// 7 more and every other style takes the lyric size.
			int size = stroke.size;
			if(size > 100) {
				stroke.size = 100;
				size = 100;
			}

			if(size > AppFileTypes.maxFontSize) {
				stroke.size = AppFileTypes.maxFontSize;
				size = AppFileTypes.maxFontSize;
			}

			tick.size = size + 7;
			shadow.size = step.size = bar.size = fill.size = verse.size = annotation.size = stroke.size;

			try {
				// Each pass lays the song out at the song's stored size if it has one, otherwise
				// at the view size, and stops when no page is marked overflowed.
				while(true) {
					int lw = song.hasSize() ? song.width : this.layout.viewWidth;
					int lh = song.hasSize() ? song.height : this.layout.viewHeight;

					this.doLayout(this.scale, lw, lh);

					boolean overflowed = false;
					int pageTotal = this.pages.size();
					for(int i = 0; i < pageTotal; ++i) {
						if(((ChordLayoutEngine)this.pages.get(i)).overflowed) {
							overflowed = true;
							break;
						}
					}

					if(!overflowed) {
						return;
					}

					SettingValue current = format.lyricsStyle;
					int currentSize = current.size;
					// Shrinking stops at size 4. Example: an overflow at lyric size 20 sets lyrics
					// to 19 and the title to 26, keeping the title 7 above the lyrics.
					if(currentSize <= 4) {
						return;
					}

					current.size = currentSize - 1;
					tick.size = currentSize + 6;
					shadow.size = step.size = bar.size = fill.size = verse.size = annotation.size = current.size;
				}
			} catch(Exception e) {
				return;
			}
		}

	}

	/**
	 * Starts a new page holding items after the current last page. adjustPositions shifts the
	 * items first and is given the last page as the one that receives copies of blocks pushed
	 * above the top. The new page's cursorY is stored relative to layout.progress.
	 */
	public void addPage(ArrayList items, float usedWidth, float cursorY) {
		ChordLayoutEngine last = (ChordLayoutEngine)ListUtils.getFromEnd(this.pages, 1);

		ChordLayoutEngine page = new ChordLayoutEngine(this, this.pageIndex);
		this.adjustPositions(items, last);

		page.lineGroups.add(items);
		page.lines = items;
		page.usedWidth = usedWidth;
		page.cursorY = cursorY - this.layout.progress;
		page.settings = this.layout;
		this.pages.add(page);
	}

	/**
	 * Reads the song file line by line into lines, decoding with the charset for layout.mode.
	 * Lines ending in a backslash are joined with the following ones, {soh}...{eoh} highlight
	 * directives become HTML span tags even across lines, and tabs become four spaces. Each
	 * finished line goes through HtmlParser.fromHtml to parseHeaderLine. Any exception returns
	 * false, and the streams are closed in finally.
	 */
	public final boolean loadFile(File file, DisplaySettings settings) {
		this.lines.clear();
		if(this.layout != null) {
			this.layout.reset();
			this.encodingId = this.layout.mode;
		} else {
			this.encodingId = 0;
		}

		InputStream reader = null;
		InputStreamReader iReader = null;
		BufferedReader stream = null;

		try {
			reader = FileOpener.openInputStream((Context)this.contextRef.get(), file);
			iReader = new InputStreamReader(reader, getCharsetName(this.encodingId));
			stream = new BufferedReader(iReader);

			String line = stream.readLine();

			// strip byte order marks from the first line
			while(line != null && line.length() > 0 && (line.charAt(0) == '\ufeff' || line.charAt(0) == '\ufffe')) {
				line = line.substring(1);
			}

			StringBuilder buffer = new StringBuilder();
			boolean spanOpen = false;
			String spanText = "";

			while(line != null) {
				try {
					// An Error thrown while unescaping leaves the line as read.
					line = DirectiveParser.unescapeUnicode(line);
				} catch(Error ignored) {
				}

				if(line.length() > 0) {
					if(line.endsWith("\\")) {
						if(buffer.length() > 0) {
							buffer.append(AppUtils.trimLeadingWhitespace(line));
						} else {
							buffer.append(line);
						}

						// Removes the trailing backslash; continuation lines lose their leading
						// whitespace, and the joined text waits in buffer until a line without a
						// backslash arrives.
						buffer.deleteCharAt(buffer.length() - 1);
					} else {
						if(buffer.length() > 0) {
							buffer.append(AppUtils.trimLeadingWhitespace(line));
							line = buffer.toString();
							buffer.setLength(0);
						}

						// A span left open by an earlier line: the line is prefixed with the span
						// tag, and an {eoh} on this line closes it.
						if(spanOpen) {
							int st = DirectiveParser.skipWhitespace(0, line);
							int end = line.indexOf("{eoh}");
							if(end >= 0) {
								// An {eoh} alone on its line, with only whitespace around it,
								// drops the whole line and closes the span.
								if(st == end && (end + 5 >= line.length() || line.charAt(end + 5) == 32 && DirectiveParser.skipWhitespace(end + 5, line) == -1)) {
									line = stream.readLine();
									spanOpen = false;
									continue;
								}

								// Example: with the line "  la{eoh} lo", st is 2 and end is 4, so
								// the line becomes the span tag + "la</span> lo", losing the
								// leading spaces.
								if(st == end) {
									line = line.substring(end + 5);
								} else if(end + 5 < line.length()) {
									line = spanText + line.substring(st, end) + "</span>" + line.substring(end + 5);
								} else {
									line = spanText + line.substring(st, end) + "</span>";
								}

								spanText = "";
								spanOpen = false;
							} else {
								line = spanText + line;
							}
						}

						boolean skipLine = false;

						// Each {soh sets layout.hasHighlights, which makes doLayout reload the
						// file on every layout.
						int spanStart = line.indexOf("{soh");
						while(spanStart >= 0) {
							this.layout.hasHighlights = true;
							int spanEnd = line.indexOf(125, spanStart + 4);
							if(spanEnd < 0) {
								break;
							}
							String color;
							// Text between {soh and the closing brace names the colour. {soh} or
							// {soh } uses the comment box highlight colour as eight hex digits;
							// for example, -256 gives #FFFFFF00.
							if(spanEnd > spanStart + 5) {
								color = " bgcolor=\"" + line.substring(spanStart + 4, spanEnd).trim() + "\"";
							} else {
								color = " bgcolor=\"" + String.format("#%08X", new Object[]{Integer.valueOf(settings.commentBoxStyle.highlightColor)}) + "\"";
							}
							// An {eoh} later on the same line becomes </span> and closes the span;
							// without one, the span stays open into the following lines.
							int end = line.indexOf("{eoh}", spanStart + 1);
							if(end >= 0) {
								line = new StringBuilder().append(line.substring(0, end)).append("</span>").append(line.substring(end + 5)).toString();
								spanOpen = false;
							} else {
								spanOpen = true;
							}

							spanText = "<span" + color + ">";
							spanEnd += 1;
							// When more text follows the directive, the directive is replaced by
							// the span tag and the search resumes after it. A directive that ends
							// the line, or is followed only by whitespace, skips the line but
							// keeps the open span for the next lines.
							if(spanEnd < line.length() && (line.charAt(spanEnd) != 32 || DirectiveParser.skipWhitespace(spanEnd, line) != -1)) {
								line = line.substring(0, spanStart) + spanText + line.substring(spanEnd);
								spanStart = line.indexOf("{soh", spanEnd);
							} else {
								skipLine = true;
								break;
							}
						}

						if(!skipLine) {
							// A span still open at the end of the line is closed here; the next
							// line reopens it through spanText.
							if(spanOpen) {
								line = line + "</span>";
							}

							this.parseHeaderLine(HtmlParser.fromHtml(line.replace("\t", "    "), this.scale));
						}
					}
				} else if(buffer.length() > 0) {
					// process the joined continuation lines before reading on
					line = buffer.toString();
					buffer.setLength(0);
					continue;
				} else {
					// A blank line with nothing buffered becomes an empty TextLine, so the spacing
					// is kept in the layout.
					this.lines.add(new TextLine(this.scale));
				}

				line = stream.readLine();
			}

			return true;
		} catch(Exception e) {
			return false;
		} finally {
			try {
				if(stream != null) {
					stream.close();
				}

				if(iReader != null) {
					iReader.close();
				}

				if(reader != null) {
					reader.close();
				}
			} catch(Exception ignored) {
				;
			}

		}
	}

	/**
	 * Loads and lays out the song at the given size in one step; a zero width or height returns
	 * false without touching state. A missing format is replaced by a new DisplaySettings(-1), and
	 * layout.mode is set from its encoding before loading, so loadFile decodes with it.
	 */
	public final boolean layoutWithSize(PdfDocumentState song, int width, int height) {
		if(width != 0 && height != 0) {
			this.song = song;
			this.resetLayout();
			if(this.song.format == null) {
				this.song.format = new DisplaySettings(-1);
			}

			this.layout.mode = song.format.encoding;

			boolean loaded = this.loadFile(song.getFile(), song.format);
			if(!loaded) {
				this.song = null;
				return false;
			} else {
				return this.doLayout(this.scale, width, height);
			}
		} else {
			return false;
		}
	}

	// Hook for subclasses to adjust the bottom edge used for the progress offset.
	public float adjustBottom(LayoutBlock block, float bottom) {
		return bottom;
	}

	/**
	 * Builds a filled, anti-aliased paint for one style. A font name goes through resolveTypeface,
	 * using the song path to find relative font files; otherwise baseFont is styled only when bold
	 * or italic is set.
	 */
	public final Paint createPaint(Context context, SettingValue setting, Typeface baseFont, int color, float scale, boolean isRound) {
		Paint paint = new Paint();
		int style = TextLabel.combineFlags(setting.bold, setting.italic);
		if(setting.fontName != null && setting.fontName.length() > 0) {
			paint.setTypeface(resolveTypeface(context, setting.fontName, setting.bold, setting.italic, baseFont, this.song != null ? this.song.path : null));
		} else if(setting.bold || setting.italic) {
			paint.setTypeface(Typeface.create(baseFont, style));
		} else {
			paint.setTypeface(baseFont);
		}

		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// The size is scale times the style size, rounded to whole pixels when isRound, and never
		// below 1. Example: scale 1.5 and size 15 give 22.5, or 23 when rounded.
		float size = isRound ? (float)((int)(scale * (float)setting.size + 0.5f)) : scale * (float)setting.size;
		if(size < 1) {
			size = 1;
		}

		paint.setTextSize(size);
		return paint;
	}

	/**
	 * Replaces layout with a new GraphRenderer, so the paints from configure and the header lists
	 * filled by loadFile must be built again.
	 */
	public void resetLayout() {
		this.layout = new GraphRenderer();
	}

	/**
	 * With append false the line goes first, so nextLine returns it before older pending lines.
	 */
	public final void addPendingLine(TextLine line, boolean append) {
		if(append) {
			this.pendingLines.add(line);
		} else {
			this.pendingLines.add(0, line);
		}

	}

	/**
	 * Splits lines into pages. Each pass lays out one ChordLayoutEngine page, which pulls lines
	 * through nextLine; the loop continues while source lines, pending lines, a peeked line or an
	 * overflow line remain. An empty song still gets one laid-out page.
	 */
	public void layoutPages() {
		ChordLayoutEngine page = null;
		int lineTotal = this.lines.size();
		this.pageIndex = 0;
		boolean hasMore;
		if(lineTotal == 0) {
			page = new ChordLayoutEngine(this, this.pageIndex);
			this.pages.add(page);
			page.layoutPage(this, this.layout);
			++this.pageIndex;
			return;
		}

		while(this.lineIndex < lineTotal || this.pendingLines.size() > 0 || this.peekedLine != null || this.overflowLine != null) {
			if(page == null) {
				page = new ChordLayoutEngine(this, this.pageIndex);
				this.pages.add(page);
				// Queued chord diagrams go to the front of each new page.
				this.addPendingItems(page);
			}

			this.peekedLine = page.layoutPage(this, this.layout);
			// The returned line starts the next page; the page's carryLine is kept as well only
			// when the page also deferred a line.
			if(this.peekedLine != null && page.deferredLine != null) {
				this.overflowLine = page.carryLine;
			} else {
				this.overflowLine = null;
			}

			// pendingBreak counts as more work, because its lines are moved onto a new page below.
			hasMore = this.lineIndex < lineTotal || this.pendingLines.size() > 0 || this.peekedLine != null || this.overflowLine != null || page.pendingBreak;
			page.addChordDiagrams();
			++this.pageIndex;
			// pageIndex is incremented first, so updateOffset finds the page before this one at
			// pageIndex - 2.
			this.updateOffset(page);

			// A break inside the page: its current line group moves onto a new page created by
			// addPage, and that page is filled next. When no source or pending lines remain, its
			// lines go straight into its columns.
			if(page.pendingBreak) {
				this.addPage(page.lines, page.usedWidth, page.cursorY);
				page.lineGroups.remove(page.lines);
				page = (ChordLayoutEngine)this.pages.get(this.pages.size() - 1);
				this.addPendingItems(page);
				if(this.lineIndex >= lineTotal && this.pendingLines.size() == 0) {
					page.columns.addAll(page.lines);
				}
			} else {
				page = null;
			}

			// With all lines placed but chord diagrams still queued, an empty line is queued, so
			// the loop runs once more and a page receives them.
			if(!hasMore && this.pendingItems.size() > 0) {
				this.addPendingLine(new TextLine(this.scale), true);
			}
		}

		// With packLines, every column is translated by its own x and zero y after layout.
		if(this.layout.model.packLines) {
			int pageTotal = this.pages.size();
			for(int i = 0; i < pageTotal; ++i) {
				ArrayList columns = ((ChordLayoutEngine)this.pages.get(i)).columns;
				int columnTotal = columns.size();
				for(int j = 0; j < columnTotal; ++j) {
					LayoutBlock column = (LayoutBlock)columns.get(j);
					column.translate(column.getX(), 0);
				}
			}
		}
	}

	/**
	 * Returns the first usable chord in the song, or null. Each non-empty line, except ChordPro
	 * lines starting with #, is rebuilt from whitespace-separated words, with "][" split so
	 * adjacent bracket chords become separate words. It is then tested with isChordLine on a
	 * throwaway page engine of the matching type. A chord line yields its first chord whose letter
	 * is not -1 and that is not ignored, or is skipped; other lines are searched left to right for
	 * inline [chord] text.
	 */
	public final synchronized Chord findFirstChord() {
		ChordLayoutEngine page;
		if(this instanceof ChordProRenderer) {
			page = new ChordProLayoutEngine((ChordProRenderer)this, 0);
		} else {
			page = new ChordLayoutEngine(this, 0);
		}

		page.settings = this.layout;
		int lineTotal = this.lines.size();
		for(int i = 0; i < lineTotal; ++i) {
			TextLine source = (TextLine)this.lines.get(i);
			String text = source.getText().trim();
			if(text.length() == 0 || this instanceof ChordProRenderer && text.startsWith("#")) {
				continue;
			}

			TextLine line = new TextLine(this.scale);
			ArrayList segments = source.segments;
			int segCount = segments.size();
			for(int j = 0; j < segCount; ++j) {
				TextSegment seg = (TextSegment)segments.get(j);
				for(String part : ChordLayoutEngine.whiteSpaceRegex.split(seg.getText().trim().replace("][", "] ["))) {
					TextSegment copy = seg.copy();
					copy.setText(part);
					line.segments.add(copy);
				}
			}

			line.finish();
			ArrayList chords = new ArrayList();
			if(page.isChordLine(line, chords)) {
				int chordCount = chords.size();
				for(int j = 0; j < chordCount; ++j) {
					Chord chord = (Chord)chords.get(j);
					if(chord.letter != -1 && !chord.ignored) {
						return chord;
					}
				}
				continue;
			}

			// Example: in "[x] [Am]la", x is tried first; a bracket whose text does not parse, or
			// gives an ignored chord, moves the search on to the next [.
			int idx = source.getText().indexOf('[');

			while(idx >= 0) {
				int end = source.getText().indexOf(']', idx + 1);
				if(end < 0) {
					break;
				}

				String chordText = source.getText().substring(idx + 1, end);
				GraphRenderer current = this.layout;
				Chord chord = Chord.parse(current.notation, chordText, true, current.defaultSize);
				if(chord != null && chord.letter != -1 && !chord.ignored) {
					return chord;
				}

				idx = source.getText().indexOf('[', end + 1);
			}
		}

		return null;
	}

	/**
	 * Mirrors findFirstChord from the end: lines are visited last to first, chords of a chord line
	 * from right to left, and inline brackets backwards from the last ]. Any exception returns
	 * null.
	 */
	public final synchronized Chord findLastChord() {
		try {
			ChordLayoutEngine page;
			if(this instanceof ChordProRenderer) {
				page = new ChordProLayoutEngine((ChordProRenderer)this, 0);
			} else {
				page = new ChordLayoutEngine(this, 0);
			}

			page.settings = this.layout;
			ArrayList reversed = new ArrayList(this.lines);
			Collections.reverse(reversed);
			int lineTotal = reversed.size();

			for(int i = 0; i < lineTotal; ++i) {
				TextLine source = (TextLine)reversed.get(i);
				String text = source.getText().trim();
				if(text.length() == 0 || this instanceof ChordProRenderer && text.startsWith("#")) {
					continue;
				}

				TextLine line = new TextLine(this.scale);
				ArrayList segments = source.segments;
				int segCount = segments.size();
				for(int j = 0; j < segCount; ++j) {
					TextSegment seg = (TextSegment)segments.get(j);
					for(String part : ChordLayoutEngine.whiteSpaceRegex.split(seg.getText().trim().replace("][", "] ["))) {
						TextSegment copy = seg.copy();
						copy.setText(part);
						line.segments.add(copy);
					}
				}

				line.finish();
				ArrayList chords = new ArrayList();
				if(page.isChordLine(line, chords)) {
					for(int j = chords.size() - 1; j >= 0; --j) {
						Chord chord = (Chord)chords.get(j);
						if(chord.letter != -1 && !chord.ignored) {
							return chord;
						}
					}
					continue;
				}

				int end = source.getText().lastIndexOf(']');

				while(end >= 0) {
					int idx = source.getText().lastIndexOf('[', end - 1);
					if(idx < 0) {
						break;
					}

					String chordText = source.getText().substring(idx + 1, end);
					GraphRenderer current = this.layout;
					Chord chord = Chord.parse(current.notation, chordText, true, current.defaultSize);
					if(chord != null && chord.letter != -1 && !chord.ignored) {
						return chord;
					}

					end = source.getText().lastIndexOf(']', idx - 1);
				}
			}

			return null;
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * Measures how wide a line will draw. Inline [chord] markers that Chord.parse accepts are
	 * removed from the lyric text. When chords are visible, their names are collected into a
	 * separate chord string, each padded with spaces measured in the chord paint so it starts near
	 * its x in the lyrics. Returns the lyric line with the lyric paint, or the chord string with
	 * the chord paint when that is wider.
	 */
	public final LineMeasure measureLine(TextLine line, Paint paint, boolean forceExact) {
		Paint fallbackPaint = paint;
		StringBuilder spaces = new StringBuilder();
		ArrayList contents = new ArrayList();
		float shadowSpaceWidth = this.layout.shadowPaint.measureText(" ");
		float maxGap = this.layout.strokeWidth * 8;
		float spaceWidth = Math.max(shadowSpaceWidth, 0.001f);
		ArrayList segments = line.segments;
		int segCount = segments.size();
		float lastChordWidth = 0;
		float shadowRight = 0;

		for(int segIndex = 0; segIndex < segCount; ++segIndex) {
			TextSegment seg = (TextSegment)segments.get(segIndex);
			StringBuilder text = new StringBuilder(seg.getText());
			contents.add(text);
			String shadowText = seg.text;
			int shadowCount = shadowText != null ? shadowText.length() : 0;
			seg.applyStyle(paint);
			Paint paint1 = seg.textPaint;
			if(paint1 == null) {
				paint1 = fallbackPaint;
			}

			float shadowSpace = Math.max(paint1.measureText(" "), 0.001f);
			float shadowGap = Math.max(paint1.measureText("\u2009"), 0.001f);
			float shadowDash = Math.max(paint1.measureText("-"), 0.001f);
			float shadowHyphen = Math.max(paint1.measureText("\u2500"), 0.001f);

			int k = 0;

			while(k < shadowCount) {
				// A bracket whose text is not a chord is left in place, and scanning resumes after
				// the [; an unclosed bracket ends the scan of this segment.
				if(text.charAt(k) == '[') {
					int start = k + 1;
					int end = DirectiveParser.indexOfCloseBracket(start, text);
					if(end < 0) {
						break;
					}

					String chordText = text.substring(start, end);
					GraphRenderer current = this.layout;
					Chord chord = Chord.parse(current.notation, chordText, true, current.defaultSize);
					if(chord == null) {
						k = start;
					} else {
						int after = end + 1;
						text.delete(k, after);
						if(this.layout.model.chordsStyle.visible) {
							float left = paint1.measureText(text.substring(0, k));
							// When the previous chord's right edge plus maxGap reaches past left,
							// ChordLayoutEngine.insertWordBreak receives the room still needed and
							// the widths of a space, thin space, dash and box-drawing dash; the
							// width it returns is added to left.
							if(lastChordWidth > 0) {
								float limit = shadowRight + maxGap;
								if(left <= limit) {
									left += ChordLayoutEngine.insertWordBreak(text, null, k, shadowCount - (after - k), limit - left, shadowSpace, shadowGap, shadowDash, shadowHyphen);
								}
							}

							GraphRenderer markLayout = this.layout;
							DisplaySettings m = markLayout.model;
							// Chord names are transposed before measuring when transpose or capo
							// is on, so the widths match the drawn names.
							if(m.enableTranspose || m.enableCapo) {
								chord.transpose(markLayout.letterShift, markLayout.semitoneShift);
							}

							// Example: left 60, a previous right edge of 12 and a space 8 wide
							// give (48 / 8 + 0.5) truncated to 6 spaces; a chord left of the
							// previous edge gets none.
							int spaces2 = (int)((left - shadowRight) / spaceWidth + 0.5f);
							lastChordWidth = this.layout.shadowPaint.measureText(chord.name);
							shadowRight = left + lastChordWidth;

							for(int pad = 0; pad < spaces2; ++pad) {
								spaces.append(" ");
							}

							spaces.append(chord.name);
						}

						// The deletion shortened the text, so the limit follows its new length,
						// and k stays at the same index, which now holds the next character.
						shadowCount = text.length();
					}
				} else {
					++k;
				}
			}
		}

		String shadowText2 = spaces.toString();
		TextLine adjustedLine = new TextLine(this.layout.strokeWidth);
		float left;
		// With forceExact and hidden lyrics, the lyrics count as zero width, so only the chords
		// can decide the width.
		if(forceExact && !this.layout.model.lyricsStyle.visible) {
			left = 0;
		} else {
			left = 0;

			// Rebuilds the lyric line from the stripped texts, skipping segments left empty.
			for(int i = 0; i < contents.size(); ++i) {
				TextSegment seg = ((TextSegment)line.segments.get(i)).copy();
				seg.setText(contents.get(i).toString());
				if(seg.getText().length() > 0) {
					seg.applyStyle(paint);
					left += seg.measureWidth(paint);
					adjustedLine.segments.add(seg);
				}
			}
		}

		adjustedLine.finish();

		float shadowWidth;
		if(this.layout.model.chordsStyle.visible) {
			shadowWidth = this.layout.shadowPaint.measureText(shadowText2);
		} else {
			shadowWidth = 0;
		}

		LineMeasure result = new LineMeasure();
		if(shadowWidth > left) {
			result.line = new TextLine(shadowText2, this.layout.strokeWidth);
			result.width = shadowWidth;
			result.paint = this.layout.shadowPaint;
			return result;
		}

		result.line = adjustedLine;
		result.width = left;
		result.paint = this.layout.strokePaint;
		return result;
	}

	/**
	 * Returns the next line for layout in priority order: peekedLine, overflowLine, the head of
	 * pendingLines, then the next source line, clearing or advancing each source as it is used.
	 * Source lines are handed out as a new TextLine built from the entry. Returns null, with
	 * exhausted set, when nothing is left.
	 */
	public final TextLine nextLine() {
		this.exhausted = true;
		TextLine line = null;
		if(this.peekedLine != null) {
			line = this.peekedLine;
			this.peekedLine = null;
			this.exhausted = false;
		} else if(this.overflowLine != null) {
			line = this.overflowLine;
			this.overflowLine = null;
			this.exhausted = false;
		} else if(this.pendingLines.size() > 0) {
			line = (TextLine)this.pendingLines.remove(0);
			this.exhausted = false;
		} else if(this.lineIndex < this.lines.size() && this.lines.size() > 0) {
			line = (TextLine)this.lines.get(this.lineIndex);
			++this.lineIndex;
			line = new TextLine(line);
		}

		return line;
	}

	/**
	 * Computes layout.progress, the vertical offset at which the next page continues. This happens
	 * only in the enabled view mode without selection, and only for the page's first group when it
	 * holds one line group, or two with a pending break. progress then becomes viewHeight minus
	 * the adjusted bottom of the last column. A zero or negative bottom leaves progress unchanged;
	 * every other case resets it to 0.
	 */
	public final void updateOffset(ChordLayoutEngine page) {
		ChordLayoutEngine secondary = null;
		if(this.pageIndex - 1 > 0) {
			secondary = (ChordLayoutEngine)this.pages.get(this.pageIndex - 2);
		}

		if(this.layout.enabled && !this.layout.selected) {
			int pageGroup = page.pageCount;
			ArrayList lines = page.lineGroups;
			ArrayList newColumns = page.columns;
			boolean firstGroup = pageGroup == 0;
			boolean split = lines.size() == 1 || page.pendingBreak && lines.size() == 2;
			if(firstGroup && split) {
				// Columns sticking above the top are copied, shifted down by one view height, onto
				// the page before, so the part cut off here is drawn there.
				if(secondary != null && this.layout.progress > 0) {
					int count = newColumns.size();
					for(int i = 0; i < count; ++i) {
						LayoutBlock column = (LayoutBlock)newColumns.get(i);
						if(column.getTop() < 0) {
							column = column.clone();
							column.translate(0, this.layout.viewHeight);
							secondary.columns.add(column);
						}
					}
				}

				float bottom = 0;
				LayoutBlock col = null;
				if(newColumns.size() > 0) {
					col = (LayoutBlock)ListUtils.getFromEnd(newColumns, 1);
				}

				if(col != null) {
					bottom = col.getBottom();
				}

				// Example: viewHeight 1000 and a last bottom of 700 give progress 300, which
				// addPage and adjustPositions then subtract on the following page.
				if(bottom > 0) {
					float end = this.adjustBottom(col, bottom);
					this.layout.progress = this.layout.viewHeight - end;
				}
				return;
			}
		}

		this.layout.progress = 0;
	}

	/**
	 * Copies the view size and settings into layout and builds the paints and line heights the
	 * page engines read. Text sizes are rounded to whole pixels when colorIndex is 0. Each line
	 * height is the paint's text height plus spacing: 5 × scale × lineSpacing for title, meta and
	 * lyrics, and 5 × scale × chordLineSpacing for chords; the title height is first multiplied by
	 * 1.25. Example: scale 2 and lineSpacing 1 add 10 to the lyric height.
	 */
	public void configure(int viewWidth, int viewHeight, DisplaySettings settings) {
		this.layout.viewWidth = viewWidth;
		this.layout.viewHeight = viewHeight;
		this.layout.model = settings;
		this.layout.strokeWidth = this.scale;
		this.layout.marginBottom = this.layout.strokeWidth * AppFileTypes.baseScale;
		this.layout.gapWidth = this.layout.gapHeight = this.layout.minValue = this.layout.maxValue = -1.0f;
		int colorIndex = settings.colorIndex;
		SettingValue dotSetting = settings.commentBoxStyle;
		SettingValue shadowSetting = settings.chordsStyle;
		this.layout.colorIndex = colorIndex;
		this.layout.visible = AppFileTypes.defaultVisible;
		this.layout.hovering = AppFileTypes.defaultHovering;
		this.layout.zoom = settings.zoom;
		this.layout.label = settings.instrument;
		if(this.layout.label == null) {
			this.layout.label = "";
		}

		// Empty, missing or guitar instrument names map to 0, piano to 1, mandolin to 2 and
		// ukulele to 3; any other name leaves layout.instrument unchanged.
		if(settings.instrument != null && settings.instrument.length() != 0 && !settings.instrument.equalsIgnoreCase("guitar")) {
			if(settings.instrument.equalsIgnoreCase("piano")) {
				this.layout.instrument = 1;
			} else if(settings.instrument.equalsIgnoreCase("mandolin")) {
				this.layout.instrument = 2;
			} else if(settings.instrument.equalsIgnoreCase("ukulele")) {
				this.layout.instrument = 3;
			}
		} else {
			this.layout.instrument = 0;
		}

		boolean isRound = this.layout.colorIndex == 0;
		Context context = (Context)this.contextRef.get();
		// The base typeface comes from the song's font family; each style's paint may still pick
		// its own font in createPaint.
		this.currentTypeface = resolveTypeface(context, settings.fontFamily, false, false, Typeface.DEFAULT, this.song != null ? this.song.path : null);
		this.layout.tickPaint = this.createPaint(context, settings.titleStyle, this.currentTypeface, settings.titleStyle.color, this.scale, isRound);
		this.layout.fillPaint = this.createPaint(context, settings.metaStyle, this.currentTypeface, settings.metaStyle.color, this.scale, isRound);
		this.layout.strokePaint = this.createPaint(context, settings.lyricsStyle, this.currentTypeface, settings.lyricsStyle.color, this.scale, isRound);
		this.layout.highlightPaint = this.layout.strokePaint;
		int combined = TextLabel.combineFlags(shadowSetting.bold, shadowSetting.italic);
		Typeface shadowFont = this.currentTypeface;
		if(shadowSetting.bold || shadowSetting.italic) {
			shadowFont = Typeface.create(this.currentTypeface, combined);
		}

		this.layout.shadowPaint = this.createPaint(context, shadowSetting, shadowFont, shadowSetting.color, this.scale, isRound);
		// The chord highlight paint is left null when the highlight colour with full alpha equals
		// -1, or when the colour is 0.
		if(AppUtils.setColorAlpha(shadowSetting.highlightColor, 255) == -1 || shadowSetting.highlightColor == 0) {
			this.layout.glowPaint = null;
		} else {
			this.layout.glowPaint = new Paint();
			this.layout.glowPaint.setColor(shadowSetting.highlightColor);
			this.layout.glowPaint.setStyle(Paint.Style.FILL);
		}

		// Labels use the bundled roboto.ttf resource, loaded through DirectiveParser with
		// currentTypeface passed along.
		Typeface labelFont = DirectiveParser.loadFontResource((Context)this.contextRef.get(), "roboto.ttf", (String)null, this.currentTypeface, R.raw.roboto, 0);
		this.layout.labelPaint = this.createPaint(context, settings.labelsStyle, labelFont, settings.labelsStyle.color, this.scale, isRound);
		this.layout.borderPaint = new Paint();
		this.layout.borderPaint.setAntiAlias(true);
		this.layout.borderPaint.setStyle(Paint.Style.STROKE);
		this.layout.borderPaint.setStrokeWidth(2.0f * this.scale);
		this.layout.borderPaint.setColor(-16777216);
		this.layout.commentPaint = this.createPaint(context, dotSetting, this.currentTypeface, dotSetting.color, this.scale, isRound);
		getTextHeight(this.layout.commentPaint, isRound);
		this.layout.gridPaint = new Paint();
		this.layout.gridPaint.setColor(dotSetting.highlightColor);
		this.layout.gridPaint.setStyle(Paint.Style.FILL);
		this.layout.offsetX = getTextHeight(this.layout.tickPaint, isRound) * 1.25f;
		this.layout.scaleX = getTextHeight(this.layout.fillPaint, isRound);
		this.layout.scaleY = getTextHeight(this.layout.strokePaint, isRound);
		this.layout.marginLeft = getTextHeight(this.layout.shadowPaint, isRound);
		this.layout.density = this.layout.scaleY;
		this.layout.marginTop = 5 * this.scale * settings.lineSpacing;
		this.layout.marginRight = 5 * this.scale * settings.chordLineSpacing;
		// Paddings are the AppFileTypes values scaled and reduced by the insets, then clamped to
		// zero below.
		this.layout.padLeft = AppFileTypes.paddingLeft * this.scale - this.insetLeft;
		this.layout.padTop = AppFileTypes.paddingTop * this.scale - this.insetTop;
		this.layout.padRight = AppFileTypes.paddingRight * this.scale - this.insetRight;
		this.layout.padBottom = AppFileTypes.paddingBottom * this.scale - this.insetBottom;
		this.layout.marginBottom = this.scale * AppFileTypes.baseScale;
		// enabled holds only when the Context is a HostActivity2, immersive mode is on and the
		// sheet view is in view mode 3; updateOffset computes a progress offset only in that
		// state.
		this.layout.enabled = this.contextRef.get() instanceof HostActivity2 && AppSettings.immersive && SheetsApplication.instance.sheetView != null && SheetsApplication.instance.sheetView.viewMode == 3;
		this.layout.selected = this.layout.model.selectable && AppFileTypes.selectionMode == 0;
		if(this.layout.padLeft < 0) {
			this.layout.padLeft = 0;
		}

		if(this.layout.padTop < 0) {
			this.layout.padTop = 0;
		}

		if(this.layout.padRight < 0) {
			this.layout.padRight = 0;
		}

		if(this.layout.padBottom < 0) {
			this.layout.padBottom = 0;
		}

		// The image height is added to the top padding, pushing the text down.
		if(this.hasImage && this.contextRef.get() != null) {
			this.imageSize = ((Context)this.contextRef.get()).getResources().getDimensionPixelSize(R.dimen.image_size);
			this.layout.padTop += this.imageSize;
		}

		// Spacing is added only after all raw text heights are taken; the chord height gets the
		// chord spacing instead of the line spacing.
		this.layout.offsetX += this.layout.marginTop;
		this.layout.scaleX += this.layout.marginTop;
		this.layout.scaleY += this.layout.marginTop;
		this.layout.marginLeft += this.layout.marginRight;
		this.layout.density = this.layout.scaleY;
		// The layout engine reads these paints and line heights under its own names.
		this.layout.textPaint = this.layout.strokePaint;
		this.layout.chordPaint = this.layout.shadowPaint;
		this.layout.titlePaint = this.layout.tickPaint;
		this.layout.chordBackgroundPaint = this.layout.glowPaint;
		this.layout.textLineHeight = this.layout.scaleY;
		this.layout.chordLineHeight = this.layout.marginLeft;
		this.layout.titleLineHeight = this.layout.offsetX;
		// The ChordPro engine reads the same heights as titleHeight, textHeight and chordHeight,
		// and takes density and scale as the display scale for its gaps and segments.
		this.layout.titleHeight = this.layout.offsetX;
		this.layout.textHeight = this.layout.scaleY;
		this.layout.chordHeight = this.layout.marginLeft;
		this.layout.density = this.layout.scale = this.scale;
		this.layout.display = this.layout.model;
		this.layout.pageWidth = this.layout.viewWidth;
		this.layout.pageHeight = this.layout.viewHeight;
		// The space widths are measured again with the new text paint.
		this.layout.spaceWidth = -1.0f;
	}

	/**
	 * Shifts a page's column blocks into place. When adjusting is on and packLines is off, each
	 * column moves right by padLeft and down by measureHeight, unless skipAdjust is set or the
	 * enabled mode is on. In that mode, the first page is raised by padTop. A positive
	 * layout.progress raises every column, and columns ending above the top are copied onto page,
	 * shifted down one view height.
	 */
	public final void adjustPositions(ArrayList columns, ChordLayoutEngine page) {
		int count = columns.size();
		if(AppFileTypes.adjustEnabled && !this.layout.model.packLines) {
			for(int i = 0; i < count; ++i) {
				LayoutBlock column = (LayoutBlock)columns.get(i);
				float yi;
				if(!AppFileTypes.skipAdjust && !this.layout.enabled) {
					GraphRenderer current = this.layout;
					yi = column.measureHeight(current.scaleY, current.marginTop, current.strokePaint);
				} else {
					yi = 0;
				}

				column.translate(this.layout.padLeft, yi);
			}
		}

		if(this.layout.enabled && page == this.pages.get(0)) {
			for(int i = 0; i < count; ++i) {
				((LayoutBlock)columns.get(i)).translate(0, -this.layout.padTop);
			}
		}

		if(this.layout.progress > 0.0f) {
			for(int i = 0; i < count; ++i) {
				((LayoutBlock)columns.get(i)).translate(0, -this.layout.progress);
			}

			if(page != null && this.layout.progress > 0) {
				for(int i = 0; i < count; ++i) {
					LayoutBlock column = (LayoutBlock)columns.get(i);
					if(column.getTop() < 0) {
						column = column.clone();
						column.translate(0, this.layout.viewHeight);
						page.columns.add(column);
					}
				}
			}
		}

	}

	/**
	 * Sorts one parsed line. Lines starting with # are dropped unless parseComments is set. An
	 * Artist: line adds the rest of the text to the artist list and is not kept. With
	 * parseComments off, a Title: line goes to the title list without its prefix and edge
	 * whitespace, and a Key: line sets the song's original key. Everything else, Key lines
	 * included, is appended to lines.
	 */
	public void parseHeaderLine(TextLine line) {
		String text = line.getText().trim();
		if(!this.parseComments && text.startsWith("#")) {
			return;
		}

		int i = text.indexOf("Artist:");
		if(i == 0) {
			this.layout.barsList.add(text.substring(i + 7).trim());
			return;
		}

		if(!this.parseComments) {
			i = text.indexOf("Title:");
			if(i == 0) {
				line = line.subLine(i + 6, -1);
				line.trimEdges();
				this.layout.pointsList.add(line);
				return;
			}

			i = text.indexOf("Key:");
			if(i == 0) {
				try {
					text = text.substring(i + 4).trim();
					GraphRenderer current = this.layout;
					// The key text is parsed with the layout's notation and naming, so these must
					// be set before loading; any failure leaves the key unchanged.
					Chord chord = Chord.parse(current.notation, text, true, current.defaultSize);
					if(chord != null && chord.letter != -1) {
						DisplaySettings model = this.song.format;
						if(model != null) {
							model.originalKey = new KeyInfo(chord.letter, chord.accidental, chord.isMinor());
						}
					}
				} catch(Exception ignored) {
					;
				}
			}
		}

		this.lines.add(line);
	}

	/**
	 * Lays the loaded song out at width × height, each multiplied by scale when the song carries
	 * its own size. Returns false when there is no song, a dimension is zero, a reload fails or
	 * memory runs out. The renderer lock covers the whole pass, so drawPage and the chord
	 * searches, which take the same lock, wait for it.
	 */
	public final boolean doLayout(float scale, int width, int height) {
		synchronized(this) {
			if(this.song != null && width != 0 && height != 0) {
				if(this.song.hasSize()) {
					width = (int)((float)width * scale);
					height = (int)((float)height * scale);
				}

				GraphRenderer current = this.layout;
				// The file is reloaded when the encoding changed, or when the global chord
				// notation or note naming differs from the layout's and the matching flag does not
				// pin it. Once the song has highlights, it is reloaded on every pass; a new layout
				// alone does not reload.
				if(current == null) {
					this.resetLayout();
				} else if(current.mode != this.song.format.encoding) {
					current.mode = this.song.format.encoding;
					if(!this.loadFile(this.song.getFile(), this.song.format)) {
						this.song = null;
						return false;
					}
				} else if(!current.dirty && current.notation != AppFileTypes.chordNotation || !current.clipping && current.defaultSize != AppFileTypes.noteNaming) {
					if(!current.dirty) {
						current.notation = AppFileTypes.chordNotation;
					}

					if(!current.clipping) {
						current.defaultSize = AppFileTypes.noteNaming;
					}

					if(!this.loadFile(this.song.getFile(), this.song.format)) {
						this.song = null;
						return false;
					}
				} else if(current.hasHighlights && !this.loadFile(this.song.getFile(), this.song.format)) {
					this.song = null;
					return false;
				}

				this.scale = scale;
				this.layout.strokeWidth = scale;
				this.layout.model = this.song.format;
				// Key detection runs only while layout.valid is false. Search modes 0 and 1 take
				// the first or last chord; any other mode collects every usable chord from chord
				// lines and lets KeyInfo.fromChords choose. A minor result is stored through
				// Chord.toMajor, with minor cleared.
				if(!this.layout.valid) {
					int searchMode = AppFileTypes.chordSearchMode;
					if(searchMode != 0 && searchMode != 1) {
						ArrayList chords = new ArrayList();
						ChordLayoutEngine page;
						if(this instanceof ChordProRenderer) {
							page = new ChordProLayoutEngine((ChordProRenderer)this, 0);
						} else {
							page = new ChordLayoutEngine(this, 0);
						}

						page.settings = this.layout;
						int lineTotal = this.lines.size();
						for(int i = 0; i < lineTotal; ++i) {
							TextLine source = (TextLine)this.lines.get(i);
							String text = source.getText().trim();
							if(text.length() == 0 || this instanceof ChordProRenderer && text.startsWith("#")) {
								continue;
							}

							TextLine line = new TextLine(this.scale);
							ArrayList segments = source.segments;
							int segCount = segments.size();
							for(int j = 0; j < segCount; ++j) {
								TextSegment seg = (TextSegment)segments.get(j);
								for(String part : ChordLayoutEngine.whiteSpaceRegex.split(seg.getText().trim().replace("][", "] ["))) {
									TextSegment copy = seg.copy();
									copy.setText(part);
									line.segments.add(copy);
								}
							}

							line.finish();
							ArrayList lineChords = new ArrayList();
							page.isChordLine(line, lineChords);
							int chordCount = lineChords.size();
							for(int j = 0; j < chordCount; ++j) {
								Chord chord = (Chord)lineChords.get(j);
								if(chord.letter != -1 && !chord.ignored) {
									chords.add(chord);
								}
							}
						}

						this.layout.model.originalKey = KeyInfo.fromChords(chords);
						this.layout.model.currentKeyInfo = new KeyInfo(this.layout.model.originalKey);
						if(this.layout.model.originalKey.minor) {
							GraphRenderer keyLayout = this.layout;
							Chord chord = (new Chord(this.layout.model.originalKey.letter, this.layout.model.originalKey.accidental, 3, this.layout.model.originalKey.toString(), (String)null, "", false, keyLayout.notation, keyLayout.defaultSize, false, false)).toMajor();
							this.layout.model.originalKey.letter = chord.letter;
							this.layout.model.originalKey.accidental = chord.accidental;
							this.layout.model.originalKey.minor = false;
						}
					} else {
						Chord chord;
						if(searchMode == 0) {
							chord = this.findFirstChord();
						} else {
							chord = this.findLastChord();
						}

						// Without a usable chord, the key falls back to KeyInfo(0, 0, false), and
						// the current key shares that object.
						if(chord != null) {
							this.layout.model.originalKey = new KeyInfo(chord);
							this.layout.model.currentKeyInfo = new KeyInfo(this.layout.model.originalKey);
							if(this.layout.model.originalKey.letter != -1) {
								chord = chord.toMajor();
								this.layout.model.originalKey.letter = chord.letter;
								this.layout.model.originalKey.accidental = chord.accidental;
								this.layout.model.originalKey.minor = false;
							} else {
								this.layout.model.originalKey = new KeyInfo(0, 0, false);
								this.layout.model.currentKeyInfo = this.layout.model.originalKey;
							}
						} else {
							this.layout.model.originalKey = new KeyInfo(0, 0, false);
							this.layout.model.currentKeyInfo = this.layout.model.originalKey;
						}
					}
				}

				try {
					// The pagination cursor is reset, and configure rebuilds the paints for the
					// new size before pages are laid out again.
					this.pages.clear();
					this.peekedLine = null;
					this.overflowLine = null;
					this.lineIndex = 0;
					this.lineCount = 0;
					this.configure(width, height, this.song.format);
					this.layoutPages();
				} catch(OutOfMemoryError e) {
					return false;
				}

				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Draws every column block of one page with that page's settings; an out-of-range page number,
	 * or a page without settings, draws nothing.
	 */
	public final synchronized void drawPage(Canvas canvas, int pageNumber) {
		if(pageNumber < this.pages.size() && pageNumber >= 0) {
			ChordLayoutEngine page = (ChordLayoutEngine)this.pages.get(pageNumber);
			ArrayList columns = page.columns;
			if(page.settings != null) {
				int count = columns.size();
				for(int i = 0; i < count; ++i) {
					LayoutBlock block = (LayoutBlock)columns.get(i);
					block.draw(canvas, page.settings);
				}
			}

		}
	}

	/** Images inside lines are loaded and placed (the song has images). */
	public boolean imagesEnabled = false;
	/** Set once the source lines were prepared (chords formatted) on a first pass. */
	public boolean prepared = false;
	/** Moved down by the header on the first page. */
	public float headerOffset = 0;
	/** Lines held back to start the next page. */
	public final ArrayList overflowLines = new ArrayList();
	/** Blocks (grids) waiting for room on a page. */
	public final ArrayList pendingBlocks = new ArrayList();
	/** Rows pushed off the page by an image: pending blocks, placed first on the next page. */
	public final ArrayList overflowItems = pendingBlocks;
}
