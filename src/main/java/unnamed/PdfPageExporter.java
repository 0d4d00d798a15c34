/*
 * Exports a song's files as PDF. Each file either becomes a standalone output or has its pages
 * appended to one shared document when options.writeBack is set. Each export method first checks
 * whether the source can be copied unchanged because it has no annotations, rotation or crop to
 * apply. Otherwise it renders pages into bitmaps, or copies PDF pages through a page mapper, into
 * a cache-directory document opened by createDocument. The fields document, outputFile, tempFile
 * and pageCounter are shared state: createDocument sets them, each added page advances
 * pageCounter, standalone paths save and reset them in their finally blocks, and finishDocument
 * does so for the shared document. exportEntry checks write access, dispatches by file kind and
 * appends an outline entry; page loops stop with false when the callback's isEnabled returns true.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseBooleanArray;

import com.radaee.comm.Matrix;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.common.PdfRenderLibrary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public final class PdfPageExporter {
	/**
	 * Held weakly; every method that needs a context fetches it first and returns false or null
	 * once it has been cleared.
	 */
	public final WeakReference<Context> contextRef;
	public final ValueListener callback;

	public ExportOptions options = new ExportOptions();
	public String outputPath;
	/**
	 * Passed together with password to the FileOpener copy, delete and stream calls, which the
	 * methods make only when encrypted is true.
	 */
	public DriveConfig cipherKey;
	public String password;
	public boolean encrypted = false;
	/**
	 * Output document under construction; createDocument assigns it, and it is cleared after a
	 * standalone save or by finishDocument.
	 */
	public Document document = null;
	/**
	 * Annotation writer used by exportPdfDocument; a standalone export builds a new one each call,
	 * while writeBack keeps the first one across entries.
	 */
	public PageWriter renderer;
	/**
	 * Index at which the next page is inserted into document; every page add post-increments it,
	 * so after three pages it is 3 and the next page goes to index 3.
	 */
	public int pageCounter = 0;

	/**
	 * Cache-directory file that document is opened on; tempFile is the companion "_name.dat" path
	 * handed to G.
	 */
	public File outputFile;
	public File tempFile;

	public PdfPageExporter(Activity context, ValueListener callback) {
		this.contextRef = new WeakReference<>(context);
		this.callback = callback;
	}

	/**
	 * In writeBack mode the shared output document is opened at once, with its cache file named
	 * after this path, so exportEntry's access check finds outputFile set.
	 */
	public void setOutputPath(String path) {
		this.outputPath = path;
		if (options.writeBack) {
			createDocument(new File(path), "");
		}
	}

	/**
	 * Adds the bitmap as an image to the document and places it on the given page, recycling the
	 * bitmap once the image is added. A null bitmap or page returns false before the try, so M is
	 * then not called; otherwise M runs on the page whatever the outcome.
	 */
	public static boolean renderBitmapToPage(Document document, Bitmap bitmap, Page page, float width, float height) {
		if (bitmap == null || page == null) {
			return false;
		}

		try {
			PageContent content = new PageContent();
			content.a();
			content.e();

			// The matrix gets the same width and height the page was created with, so the image is
			// sized to the page passed in.
			Matrix m = new Matrix(width, height, 0.0F, 0.0F);
			content.f(m);
			m.a();

			// Bitmaps over the size threshold skip the JPEG step below and are added directly with
			// x.
			ImageRef imageRef = null;

			// Very large bitmaps are added directly instead of being encoded as a jpeg first
			if (bitmap.getWidth() * bitmap.getHeight() * 4 > 209715200) {
				imageRef = document.x(bitmap, false);
			} else {
				// The buffer is pre-sized to width times height times four bytes, so quality-100
				// JPEG output normally fits without the stream growing.
				try (ByteArrayOutputStream bOut = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight() * 4)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bOut);
					byte[] imageBytes = bOut.toByteArray();

					imageRef = document.y(imageBytes.length, imageBytes);
				} catch (Exception | OutOfMemoryError err) {
					// Fall back to adding the bitmap directly
				}
			}

			// Reached when compression threw or y returned null: the raw bitmap is added instead.
			if (imageRef == null) {
				imageRef = document.x(bitmap, false);
			}
			// From here on the bitmap is unusable, so callers must not draw into it after a true
			// return.
			bitmap.recycle();

			content.c(page.L(imageRef));
			page.J(content);
			content.d();
			content.b();

			return true;
		} catch (Exception err) {
			// Any exception, including one from x or y, becomes false; the finally block still
			// hands the page to M.
			return false;
		} finally {
			page.M();
		}
	}

	/**
	 * Turns pixel size into page size by dividing by scalePdfPoint: a 2480 by 3508 bitmap at
	 * 4.1666665 gives about 595.2 by 841.9. The page is inserted at pageCounter, which is
	 * incremented even when rendering then fails. A null document makes z throw, and the catch
	 * returns false.
	 */
	public boolean addBitmapPage(Bitmap bitmap, float scalePdfPoint) {
		if (bitmap == null) {
			return false;
		}

		try {
			// Calculate the PDF page size
			float width = bitmap.getWidth() / scalePdfPoint;
			float height = bitmap.getHeight() / scalePdfPoint;

			// Create the page
			Page page = document.z(width, height, pageCounter++);

			return renderBitmapToPage(document, bitmap, page, width, height);
		} catch (Exception err) {
			return false;
		}
	}

	/**
	 * Handles files drawn by DocumentPageRenderer, with the real page count read from its
	 * docxCache. Unannotated files are copied or left alone. Otherwise each page is rendered to a
	 * bitmap with its annotations and appended, the page count is corrected after the first page,
	 * and the result is saved under a .pdf name. The method returns false on a missing context,
	 * cancel, render failure or failed move.
	 */
	public boolean exportDocumentPages(Song song, PdfDocumentState file, int updatePageCount, String destPath, boolean updateFile, Boolean[] converted) {
		String filePath = destPath;
		ValueListener cb = callback;
		// In writeBack mode pages go into the shared document; otherwise this starts null and a
		// fresh document is created below.
		Document document = options.writeBack ? this.document : null;

		Context context = contextRef.get();
		if (context == null) {
			return false;
		}

		DocumentPageRenderer renderer = new DocumentPageRenderer(context);
		renderer.computeDefaultScale();
		PointF convertPos = new PointF();

		int startIndex = song.getFirstPageIndex(file);
		// endIndex is exclusive and getTextLength is taken as the file's page count: first index 4
		// with length 3 covers song pages 4, 5 and 6.
		int endIndex = file.getTextLength() + startIndex;

		String cachedPath = null;
		boolean needsExport = false;

		try {
			if (!options.writeBack) {
				// Only annotated pages require the document to be converted
				for (int pageNum = startIndex; pageNum < endIndex; pageNum++) {
					Anchor anchor = song.getAnchor(pageNum);
					// A page counts as annotated when it has more than one layer or a non-empty
					// first layer; a single empty layer does not trigger conversion.
					if (options.annotations && anchor.annotations != null && anchor.annotations.layers.size() > 0
							&& (anchor.annotations.layers.size() > 1 || anchor.annotations.getLayer(0).size() > 0)) {
						needsExport = true;
						break;
					}
				}

				if (!needsExport) {
					// Nothing to convert, simply copy the original file
					if (destPath != null && !file.path.equals(destPath)) {
						// Runs only for a different destination; with destPath null or equal to
						// the source the file is already where it belongs and true is returned.
						try {
							if (encrypted) {
								FileOpener.copyFile(contextRef.get(), file.getFile(), StoragePaths.sdCardDocument, StoragePaths.sdCardRoot, new File(destPath), cipherKey, password);
							} else {
								FileHelper.moveFileChecked(file.path, destPath, true, false);
							}
						} catch (Exception err) {
							return false;
						}
					}
					return true;
				}

				// The standalone document created below starts at page 0.
				pageCounter = 0;
			} else {
				needsExport = true;
			}

			if (converted != null) {
				// Set before rendering, so the caller sees a conversion was attempted even if a
				// later step returns false.
				converted[0] = Boolean.TRUE;
			}

			if (document == null) {
				document = createDocument(file.getFile(), "");
				if (document == null) {
					return false;
				}
				// Remembers the cache file so the save step can tell whether it is already the
				// final file, and the finally block whether to delete it.
				cachedPath = outputFile.getAbsolutePath();
			}

			for (int pageNum = startIndex; pageNum < endIndex; pageNum++) {
				if (cb != null && cb.isEnabled()) {
					// On this early return the finally block's condition is false, so the cache
					// files and fields are left untouched.
					return false;
				}

				Bitmap bitmap = renderer.renderPage(song, file, pageNum, convertPos);
				if (bitmap == null) {
					return false;
				}

				if (options.annotations) {
					Canvas canvas = new Canvas(bitmap);
					// Density 0 turns off density scaling, so annotations are drawn in raw bitmap
					// pixels.
					canvas.setDensity(0);

					// The annotation area is the page size multiplied by the renderer's scale,
					// shifted by the visible rectangle's origin.
					PageWriter.drawAnnotations(song, pageNum, canvas, convertPos.x, convertPos.y, renderer.visibleRect.left, renderer.visibleRect.top, renderer.scaleX * renderer.pageSize.x, renderer.scaleY * renderer.pageSize.y, options.renderForms, 0, 0);
				}

				// scaleX2 converts bitmap pixels back to page points; the boolean result is not
				// checked here.
				addBitmapPage(bitmap, renderer.scaleX2);
				bitmap.recycle();

				// The real page count is known once the first page was rendered
				boolean pageCountChanged = false;
				com.radaee.docx.Document wordDocument;
				// Only after the first page, and only when updatePageCount is non-zero, is the
				// count re-read: start 4, recorded end 7 and a document reporting 5 pages give
				// endIndex 9, so the loop goes on through page 8.
				if (pageNum == startIndex && updatePageCount != 0
						&& (wordDocument = renderer.docxCache.get(file)) != null
						&& startIndex + wordDocument.c() != endIndex) {
					endIndex = startIndex + wordDocument.c();
					pageCountChanged = true;
				}

				// Only growth past song.pageCount changes the song: pages are added for this file
				// and saved, then every annotation of the song is cleared in memory and deleted
				// from the database. A smaller count only shortens the loop.
				if (pageCountChanged && endIndex > song.pageCount) {
					while (song.pageCount < endIndex) {
						song.addPage(file);
					}
					song.pageCount = endIndex;
					SheetsApplication.instance.database.saveSongFiles(song, false);
					for (Anchor anchor : (ArrayList<Anchor>) song.anchors) {
						anchor.annotations.clear();
					}
					SheetsApplication.instance.database.deleteSongAnnotations(song, new String[]{String.valueOf(song.id)}, false);
				}
			}

			// When E returns false the move and record update are skipped; the branch below still
			// calls k, and true is returned.
			if (!options.writeBack && document.E()) {
				document.k();

				// The target always gets a .pdf suffix: destPath "/x/song.docx" becomes
				// "/x/song.pdf", and a null destPath uses the source path with .pdf.
				if (destPath == null) {
					filePath = FileHelper.getPathWithoutExtension(file.path) + ".pdf";
				} else if (!destPath.endsWith(".pdf") && !destPath.endsWith(".PDF")) {
					filePath = FileHelper.getPathWithoutExtension(destPath) + ".pdf";
				}

				try {
					// When the cache file already is the target, nothing is moved.
					if (cachedPath != null && !cachedPath.equals(filePath)) {
						boolean moved;
						if (encrypted) {
							moved = FileOpener.copyFile(contextRef.get(), new File(cachedPath), StoragePaths.sdCardDocument, StoragePaths.sdCardRoot, new File(filePath), cipherKey, password);
						} else {
							moved = FileHelper.moveFileChecked(cachedPath, filePath, false, true);
						}
						if (!moved) {
							return false;
						}
					}

					if (updateFile) {
						// Points the record at the new PDF and refreshes its size and time; with
						// startIndex 0 and five pages the range becomes "1-5".
						file.setPageRange(1, 1, filePath);
						File newFile = new File(filePath);
						file.fileSize = newFile.length();
						file.lastModified = newFile.lastModified();
						file.textBuffer.parseRange("1-" + endIndex);
					}
				} catch (Exception err) {
					return false;
				}
			} else if (!options.writeBack) {
				document.k();
			}

			return true;
		} finally {
			// Released in every outcome so the source documents are not left held by the renderer.
			renderer.releaseDocuments();

			// Cleanup runs only when not canceled, not writing back and after conversion began.
			// The cache output is deleted unless it became the final file. For files of type 1 the
			// output file is neither deleted nor cleared.
			if ((cb == null || !cb.isEnabled()) && !options.writeBack && needsExport) {
				if (outputFile != null && file.type != 1) {
					if (cachedPath == null || !cachedPath.equals(filePath)) {
						outputFile.delete();
					}
					outputFile = null;
				}
				if (tempFile != null) {
					tempFile.delete();
					tempFile = null;
				}
				pageCounter = 0;
			}
		}
	}

	/**
	 * Same flow as exportDocumentPages; only the way the real page count is found after the first
	 * page differs.
	 */
	public boolean exportSheetPages(Song song, PdfDocumentState file, int updatePageCount, String destPath, boolean updateFile, Boolean[] converted) {
		String filePath = destPath;
		ValueListener cb = callback;
		Document document = options.writeBack ? this.document : null;

		Context context = contextRef.get();
		if (context == null) {
			return false;
		}

		DocumentPageRenderer renderer = new DocumentPageRenderer(context);
		renderer.computeDefaultScale();
		PointF convertPos = new PointF();

		int startIndex = song.getFirstPageIndex(file);
		int endIndex = file.getTextLength() + startIndex;

		String cachedPath = null;
		boolean needsExport = false;

		try {
			if (!options.writeBack) {
				// Only annotated pages require the document to be converted
				for (int pageNum = startIndex; pageNum < endIndex; pageNum++) {
					Anchor anchor = song.getAnchor(pageNum);
					if (options.annotations && anchor.annotations != null && anchor.annotations.layers.size() > 0
							&& (anchor.annotations.layers.size() > 1 || anchor.annotations.getLayer(0).size() > 0)) {
						needsExport = true;
						break;
					}
				}

				if (!needsExport) {
					// Nothing to convert, simply copy the original file
					if (destPath != null && !file.path.equals(destPath)) {
						try {
							if (encrypted) {
								FileOpener.copyFile(contextRef.get(), file.getFile(), StoragePaths.sdCardDocument, StoragePaths.sdCardRoot, new File(destPath), cipherKey, password);
							} else {
								FileHelper.moveFileChecked(file.path, destPath, true, false);
							}
						} catch (Exception err) {
							return false;
						}
					}
					return true;
				}

				pageCounter = 0;
			} else {
				needsExport = true;
			}

			if (converted != null) {
				converted[0] = Boolean.TRUE;
			}

			if (document == null) {
				document = createDocument(file.getFile(), "");
				if (document == null) {
					return false;
				}
				cachedPath = outputFile.getAbsolutePath();
			}

			for (int pageNum = startIndex; pageNum < endIndex; pageNum++) {
				if (cb != null && cb.isEnabled()) {
					return false;
				}

				Bitmap bitmap = renderer.renderPage(song, file, pageNum, convertPos);
				if (bitmap == null) {
					return false;
				}

				if (options.annotations) {
					Canvas canvas = new Canvas(bitmap);
					canvas.setDensity(0);

					PageWriter.drawAnnotations(song, pageNum, canvas, convertPos.x, convertPos.y, renderer.visibleRect.left, renderer.visibleRect.top, renderer.scaleX * renderer.pageSize.x, renderer.scaleY * renderer.pageSize.y, options.renderForms, 0, 0);
				}

				addBitmapPage(bitmap, renderer.scaleX2);
				bitmap.recycle();

				// The real page count is known once the first page was rendered
				boolean pageCountChanged = false;
				// Text and chord files report their count through the text layout. Other files
				// (ABC) report it through their render document.
				if (pageNum == startIndex && updatePageCount != 0 && (file.isTextFile() || file.isChordPro())) {
					// e.g. start 2, recorded end 5 and a layout of 6 pages give endIndex 8.
					SongRenderer layout = renderer.rendererCache.get(file);
					if (layout != null && startIndex + layout.pages.size() != endIndex) {
						endIndex = startIndex + layout.pages.size();
						pageCountChanged = true;
					}
				} else if (pageNum == startIndex && updatePageCount != 0 && file.isRenderDocumentValid()) {
					// Only a non-null render document can correct the count; otherwise endIndex
					// stays as recorded.
					NativeDocument renderDocument = file.renderDocument;
					if (renderDocument != null) {
						int newEndIndex = startIndex + PdfRenderLibrary.getPageCount(renderDocument);
						if (newEndIndex != endIndex) {
							endIndex = newEndIndex;
							pageCountChanged = true;
						}
					}
				}

				if (pageCountChanged && endIndex > song.pageCount) {
					while (song.pageCount < endIndex) {
						song.addPage(file);
					}
					song.pageCount = endIndex;
					SheetsApplication.instance.database.saveSongFiles(song, false);
					for (Anchor anchor : (ArrayList<Anchor>) song.anchors) {
						anchor.annotations.clear();
					}
					SheetsApplication.instance.database.deleteSongAnnotations(song, new String[]{String.valueOf(song.id)}, false);
				}
			}

			if (!options.writeBack && document.E()) {
				document.k();

				if (destPath == null) {
					filePath = FileHelper.getPathWithoutExtension(file.path) + ".pdf";
				} else if (!destPath.endsWith(".pdf") && !destPath.endsWith(".PDF")) {
					filePath = FileHelper.getPathWithoutExtension(destPath) + ".pdf";
				}

				try {
					if (cachedPath != null && !cachedPath.equals(filePath)) {
						boolean moved;
						if (encrypted) {
							moved = FileOpener.copyFile(contextRef.get(), new File(cachedPath), StoragePaths.sdCardDocument, StoragePaths.sdCardRoot, new File(filePath), cipherKey, password);
						} else {
							moved = FileHelper.moveFileChecked(cachedPath, filePath, false, true);
						}
						if (!moved) {
							return false;
						}
					}

					if (updateFile) {
						file.setPageRange(1, 1, filePath);
						File newFile = new File(filePath);
						file.fileSize = newFile.length();
						file.lastModified = newFile.lastModified();
						file.textBuffer.parseRange("1-" + endIndex);
					}
				} catch (Exception err) {
					return false;
				}
			} else if (!options.writeBack) {
				document.k();
			}

			return true;
		} finally {
			renderer.releaseDocuments();

			// Same cleanup rule as in exportDocumentPages: skipped on cancel, in writeBack mode,
			// or when the file was only copied.
			if ((cb == null || !cb.isEnabled()) && !options.writeBack && needsExport) {
				if (outputFile != null && file.type != 1) {
					if (cachedPath == null || !cachedPath.equals(filePath)) {
						outputFile.delete();
					}
					outputFile = null;
				}
				if (tempFile != null) {
					tempFile.delete();
					tempFile = null;
				}
				pageCounter = 0;
			}
		}
	}

	/**
	 * Writes one image page, either back in the image's own format or, in writeBack mode, as a
	 * page of the shared document. The untouched case is a plain copy. Otherwise the page is
	 * rendered, annotated, un-rotated unless keepRotation is set, and compressed at quality 100.
	 */
	public boolean exportImage(Song song, PdfDocumentState file, String destPath) {
		int pageIndex = song.getFirstPageIndex(file);
		Anchor anchor = song.getAnchor(pageIndex);

		if (anchor == null) {
			return false;
		}

		// Without rotation, crop or annotations the original file can simply be copied
		if (!options.writeBack && !anchor.hasBounds() && anchor.rotation == 0
				&& !(options.annotations && anchor.annotations != null && anchor.annotations.layers.size() != 0
				&& (anchor.annotations.layers.size() != 1 || anchor.annotations.getLayer(0).size() != 0))) {
			// The encrypted branch returns at once; the plain branch ignores moveFileChecked's
			// result and falls through to return true.
			if (destPath != null && !file.path.equals(destPath)) {
				try {
					if (encrypted) {
						FileOpener.copyFile(contextRef.get(), file.getFile(), StoragePaths.sdCardDocument, StoragePaths.sdCardRoot, new File(destPath), cipherKey, password);
						return true;
					}
					FileHelper.moveFileChecked(file.path, destPath, true, false);
				} catch (Exception err) {
					return false;
				}
			}
			return true;
		}

		Context context = contextRef.get();
		if (context == null) {
			return false;
		}

		DocumentPageRenderer renderer = new DocumentPageRenderer(context);

		try {
			PointF convertPos = new PointF();

			Rect oldBounds = null;

			// Disable auto-crop if needed since we will render the original image
			if (!options.autoCrop) {
				// Bounds are removed only for the render call and restored right after, so the
				// anchor keeps its crop for later use.
				oldBounds = anchor.bounds;
				anchor.bounds = null;
			}

			Bitmap bitmap = renderer.renderPage(song, file, pageIndex, convertPos);

			// Reset the auto-crop bounds if needed
			if (!options.autoCrop) {
				anchor.bounds = oldBounds;
			}

			if (bitmap == null) {
				return false;
			}

			if (options.annotations) {
				// Support for immutable images
				if (!bitmap.isMutable()) {
					// Drawing needs a mutable bitmap, so an immutable one is copied with its own
					// config, or ARGB_8888 when getConfig returns null, and the original is
					// recycled.
					Bitmap.Config config = bitmap.getConfig();
					if (config == null) {
						config = Bitmap.Config.ARGB_8888;
					}

					Bitmap mutableRef = bitmap.copy(config, true);
					bitmap.recycle();
					bitmap = mutableRef;
				}

				int annoOffsetX = 0;
				int annoOffsetY = 0;
				try {
					if (anchor.file.isCroppable() && anchor.hasBounds() && options.autoCrop) {
						Rect oldVals = anchor.bounds;
						if (oldVals != null) {
							// The offset is the width trimmed by the crop: page width 1000 with
							// bounds left 50 and right 900 gives 50 + 1000 − 900 = 150, so
							// annotations are scaled to 850 units times scaleX.
							annoOffsetX = (int) (oldVals.left + renderer.pageSize.x - oldVals.right);
						}
						if (oldVals != null) {
							annoOffsetY = (int) (oldVals.top + renderer.pageSize.y - oldVals.bottom);
						}
					}
				} catch (Exception ignored) {
				}

				// This canvas keeps the bitmap's density, unlike the other drawAnnotations
				// callers, which set it to 0.
				Canvas canvas = new Canvas(bitmap);

				PageWriter.drawAnnotations(song, pageIndex, canvas, convertPos.x, convertPos.y, renderer.visibleRect.left, renderer.visibleRect.top, (renderer.pageSize.x - annoOffsetX) * renderer.scaleX, (renderer.pageSize.y - annoOffsetY) * renderer.scaleY, options.renderForms, annoOffsetX, annoOffsetY);
			}

			// Rotate the image
			if (!options.keepRotation && anchor.rotation != 0) {
				android.graphics.Matrix mtx = new android.graphics.Matrix();
				// The anchor's rotation is undone: a rotation of 90 turns the bitmap 90 degrees
				// counterclockwise, and createBitmap returns a new bitmap, so the old one is
				// recycled.
				mtx.postRotate(-anchor.rotation);
				Bitmap bmpRet = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);

				bitmap.recycle();
				bitmap = bmpRet;
			}

			Bitmap.CompressFormat format;
			String ext = FileHelper.getFileExtension(file.path);

			// The format follows the source extension, compared case-insensitively; anything
			// unrecognized is written as JPEG.
			if (ext.equalsIgnoreCase("JPG") || ext.equalsIgnoreCase("JPEG")) {
				format = Bitmap.CompressFormat.JPEG;
			} else if (ext.equalsIgnoreCase("PNG")) {
				format = Bitmap.CompressFormat.PNG;
			} else if (ext.equalsIgnoreCase("WEBP")) {
				format = Bitmap.CompressFormat.WEBP;
			} else {
				format = Bitmap.CompressFormat.JPEG;
			}

			// Released before the original may be overwritten below; the finally block calls it
			// again.
			renderer.releaseDocuments();

			if (callback != null && callback.isEnabled()) {
				return false;
			}

			if (options.writeBack) {
				// Add the image as a page of the output document
				if (!addBitmapPage(bitmap, 4.1666665F)) {
					// The fixed scale gives page points from pixels: 1250 pixels wide becomes a
					// 300-point page.
					return false;
				}
				bitmap.recycle();
				return true;
			}

			try {
				OutputStream out;
				File tmpFile;
				// With a destination the original is untouched and no backup is made.
				if (destPath != null) {
					if (encrypted) {
						out = FileOpener.openDocumentOutputStream(contextRef.get(), new File(destPath), cipherKey, password);
					} else {
						out = new FileOutputStream(destPath);
					}
					tmpFile = null;
				} else {
					// The original file is overwritten, keep a backup until the new file was written
					tmpFile = new File(file.path + ".backup");
					// Under the document root the original is copied to the backup and then
					// deleted; elsewhere it is renamed, and if the rename fails it is deleted
					// anyway.
					if (FileOpener.isPathUnderDocumentRoot(file.path)) {
						File input = file.getFile();
						FileOpener.copyFileInRoot(contextRef.get(), input, tmpFile);
						FileOpener.deleteFile(input, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
					} else if (!file.getFile().renameTo(tmpFile)) {
						file.getFile().delete();
					}

					if (encrypted) {
						out = FileOpener.openDocumentOutputStream(contextRef.get(), new File(file.path), cipherKey, password);
					} else {
						out = new FileOutputStream(file.path);
					}
				}

				try {
					bitmap.compress(format, 100, out);
				} finally {
					try {
						out.close();
					} catch (IOException ignored) {
					}
				}

				// The backup is removed only when compressing and closing threw nothing.
				if (tmpFile != null) {
					FileOpener.deleteFile(tmpFile, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
				}

				return true;
			} catch (Exception err) {
				// Only the in-place overwrite has a backup, so only that case restores it.
				if (destPath == null) {
					// Restore the original file from the backup
					File tmpFile = new File(file.path + ".backup");
					if (FileOpener.isUnderDocumentRoot(tmpFile)) {
						FileOpener.copyFileInRoot(contextRef.get(), tmpFile, file.getFile());
					} else {
						tmpFile.renameTo(file.getFile());
					}
				}
				return false;
			}
		} finally {
			// Unlock the files
			renderer.releaseDocuments();
		}
	}

	/**
	 * Exports a text file's pages as rendered bitmaps. anchorStart 0 exports the single anchor
	 * numbered anchorEndOrType; any other value exports the whole file. The finally block saves
	 * the document even after a failed page, as long as the callback is not enabled.
	 */
	public boolean exportBitmapRange(Song song, PdfDocumentState file, int anchorStart, int anchorEndOrType, String destPath) {
		ValueListener cb = callback;
		ArrayList<PdfDocumentState> fileList = song.files;
		TypedHolder fileBuffer = file.textBuffer;

		int startIndex, endIndex;

		if (anchorStart == 0) {
			// Export a single page
			Anchor anchor = song.getAnchor(anchorEndOrType);
			if (anchor == null) {
				return false;
			}
			// filePage of the anchor starts a one-page range.
			startIndex = anchor.filePage;
			endIndex = startIndex + 1;
		} else {
			startIndex = song.getFirstPageIndex(file);
			endIndex = startIndex + file.getTextLength();
		}

		PointF convertPos = new PointF();
		DocumentPageRenderer renderer = null;
		boolean result = true;

		try {
			if (!options.writeBack) {
				// The song-title name is used by createDocument only when the source file name is
				// empty.
				if (createDocument(file.getFile(), FileHelper.sanitizeFileName(song.title + ".pdf", true, false)) == null) {
					return false;
				}
			}

			Context context = contextRef.get();
			if (context == null) {
				return false;
			}

			renderer = new DocumentPageRenderer(context);

			// Compute the default scaling factor based on the available display DPI
			renderer.computeDefaultScale();

			for (int pageNum = startIndex; pageNum < endIndex; pageNum++) {
				if (cb != null && cb.isEnabled()) {
					return false;
				}

				// Each position is rendered and annotated by the page stored in its anchor, not by
				// pageNum.
				int pageIndex = song.getAnchor(pageNum).page;
				Bitmap bitmap = renderer.renderPage(song, file, pageIndex, convertPos);

				if (bitmap == null) {
					return false;
				}

				if (options.annotations) {
					// Draw the visible annotations
					Canvas canvas = new Canvas(bitmap);
					canvas.setDensity(0);

					PageWriter.drawAnnotations(song, pageIndex, canvas, convertPos.x, convertPos.y, renderer.visibleRect.left, renderer.visibleRect.top, renderer.scaleX * renderer.pageSize.x, renderer.scaleY * renderer.pageSize.y, options.renderForms, 0, 0);
				}

				if (!addBitmapPage(bitmap, renderer.scaleX2)) {
					// A failed add returns false, but the finally block still saves the pages
					// added so far.
					return false;
				}
				bitmap.recycle();
			}
		} finally {
			if (renderer != null) {
				renderer.releaseDocuments();
			}

			// Save the document unless the export was canceled or the pages are added to a shared document
			if ((cb == null || !cb.isEnabled()) && !options.writeBack) {
				if (document != null) {
					String filePath;
					// Without a destination the PDF goes into the root path: text files are named
					// after the sanitized song title, others after the file name.
					if (destPath == null) {
						if (file.isText()) {
							filePath = FileHelper.getRootPath(contextRef.get()) + "/" + FileHelper.sanitizeFileName(song.title + ".pdf", true, false);
						} else {
							filePath = FileHelper.getRootPath(contextRef.get()) + "/" + file.getName() + ".pdf";
						}
					} else {
						filePath = destPath;
					}

					boolean ok;
					if (encrypted) {
						// The encrypted path needs E to succeed before the cache file is copied to
						// the target; the plain path counts F's result above zero as success.
						ok = document.E() && FileOpener.copyToDocument(contextRef.get(), outputFile, new File(filePath), cipherKey, password);
					} else {
						ok = document.F(filePath, false) > 0;
					}
					document.k();

					if (ok && destPath == null) {
						// The record is updated only for the in-place case: it is removed, updated
						// and reinserted at its old index in song.files.
						int fileIndex = fileList.indexOf(file);

						// Remove the file and reinsert it after the changes
						song.removeFile(file);

						File sourceFile = file.getFile();
						file.fileSize = sourceFile.length();
						file.lastModified = sourceFile.lastModified();

						file.setPageRange(1, 1, filePath);

						fileBuffer.parseRange("1-" + endIndex);

						song.insertFile(file, fileIndex);
					}

					result = ok;
				}

				// Reset even when document was null, so the next standalone export starts clean.
				document = null;
				pageCounter = 0;
				tempFile = null;
				outputFile = null;
			}
		}

		return result;
	}

	/**
	 * Opens a new output document in the cache directory. Its name is the source's absolute path
	 * with the extension replaced by .pdf, or destPath when the source name is empty. Any stale
	 * file is deleted first. A negative result from l returns null without touching this.document,
	 * although outputFile has already been set.
	 */
	public Document createDocument(File source, String destPath) {
		Context context = contextRef.get();
		if (context == null) {
			return null;
		}

		Document document = new Document();
		File cacheDir = FileHelper.getCacheDirectory(context, true);

		String outputFileName;
		if (source.getName().length() != 0) {
			outputFileName = FileHelper.removeExtension(source.getAbsolutePath(), true) + ".pdf";
		} else {
			outputFileName = destPath;
		}

		outputFile = new File(cacheDir.getAbsolutePath(), outputFileName);
		outputFile.delete();

		if (document.l(outputFile.getAbsolutePath()) >= 0) {
			tempFile = new File(cacheDir.getAbsolutePath() + "/_" + outputFileName + ".dat");
			// A leftover companion file is removed before its path is passed to G.
			tempFile.delete();

			document.G(tempFile.getAbsolutePath());

			// Stored in the field so addBitmapPage and the save steps use this document.
			this.document = document;
			return document;
		}

		return null;
	}

	/**
	 * Finalizes the shared writeBack document: any old target is removed, the cache document is
	 * written to outputPath, the cache and companion files are deleted, and all shared fields are
	 * reset. Outside writeBack mode only the reset happens.
	 */
	public void finishDocument() {
		if (options.writeBack && document != null) {
			File dest = new File(this.outputPath);
			// If the cache file is the target itself, it is neither deleted first nor removed
			// afterwards.
			if (!outputFile.getPath().equals(outputPath)) {
				if (encrypted) {
					FileOpener.deleteFile(dest, cipherKey, password);
				} else {
					new File(this.outputPath).delete();
				}
			}

			if (encrypted) {
				FileOpener.copyToDocument(contextRef.get(), outputFile, new File(this.outputPath), cipherKey, password);
			} else {
				document.F(this.outputPath, false);
			}

			document.k();

			if (!outputFile.getPath().equals(outputPath)) {
				outputFile.delete();
			}

			tempFile.delete();
		}

		// Cleared in every mode, so a later setOutputPath or createDocument starts a new document.
		this.document = null;
		pageCounter = 0;
		tempFile = null;
		outputFile = null;
	}

	/**
	 * Checks that the output can be written, dispatches by file kind, and in writeBack mode
	 * appends an outline entry pointing at the first page this entry added.
	 */
	public boolean exportEntry(Song song, PdfDocumentState file, int anchorStart, int anchorEnd, String destPath) {
		ArrayList<PdfDocumentState> fileList = song.files;
		boolean accessRights = true;

		// Check if we can write into the destination folder
		if (options.writeBack && (outputFile == null || outputPath == null)) {
			// writeBack needs the shared document opened by setOutputPath, which sets outputFile.
			accessRights = false;
		} else if (encrypted) {
			// Text files with no destination are written into the root path rather than beside the
			// source, so their source folder is not checked.
			if (destPath == null && !file.isText()
					&& !FileOpener.canWriteToDirectory(file.getFile().getParentFile(), null, cipherKey, password)) {
				accessRights = false;
			} else if (destPath != null
					&& !FileOpener.canWriteToDirectory(new File(destPath).getParentFile(), null, cipherKey, password)) {
				accessRights = false;
			}
		} else {
			if (destPath == null && !file.isText() && !FileHelper.canWriteToFile(file.getFile())) {
				accessRights = false;
			} else if (destPath != null && !FileHelper.canWriteToFile(new File(destPath))) {
				accessRights = false;
			}
		}

		if (!accessRights) {
			return false;
		}

		boolean result;
		try {
			// Snapshot of the first page index this entry will add: if the shared document already
			// has 12 pages, the outline entry points to page 12.
			int pageCounter = this.pageCounter;

			if (file.isImage()) {
				result = exportImage(song, file, destPath);
			} else if (file.isPdf()) {
				result = exportPdfDocument(song, file, anchorStart, anchorEnd, destPath);
			} else if (file.isText()) {
				result = exportBitmapRange(song, file, anchorStart, anchorEnd, destPath);
			} else {
				return false;
			}

			// Add an outline entry for the exported range
			if (result && options.updateOutline && options.writeBack
					&& (!file.isImage() || file == fileList.get(0))) {
				// Images get an entry only when they are the song's first file, so a multi-image
				// song gets one entry.
				OutlineNode outline = document.n();
				if (outline != null) {
					OutlineNode prevNode = outline;
					OutlineNode currNode = outline.getNext();

					// Go to the last entry to append the new one after it
					while (currNode != null) {
						// Walks the sibling chain to its last node so the new entry is appended
						// after it.
						prevNode = currNode;
						currNode = currNode.getNext();
					}

					String playlistName;
					// With several files the entry is labeled by file name, otherwise by the song
					// title.
					if (fileList.size() > 1) {
						playlistName = file.getName();
					} else {
						playlistName = song.title;
					}

					float posY = document.q(pageCounter);
					Document.b(prevNode.document.a, prevNode.handle, playlistName, pageCounter, posY);

					return result;
				}

				String playlistName;
				if (fileList.size() > 1) {
					playlistName = file.getName();
				} else {
					playlistName = song.title;
				}

				// No outline tree, create a new node
				document.A(playlistName, pageCounter, document.q(0));
			}

			return result;
		} finally {
			// Make sure that the document is not locked anymore
			if (!options.writeBack) {
				// Standalone exports always drop the shared fields here; in writeBack mode they
				// are kept for the next entry and finishDocument.
				if (this.document != null) {
					this.document.k();
				}

				pageCounter = 0;
				tempFile = null;
				outputFile = null;
				document = null;
			}
		}
	}

	/**
	 * Exports a PDF file. It reuses or opens the source, and a standalone export returns after a
	 * plain copy when no page needs a rotation, crop or annotation. Otherwise pages are either
	 * copied through a page mapper or rendered into bitmaps. Crop bounds are collected per output
	 * page and applied after the loop, and the finally block saves the result unless canceled,
	 * writing back, or only copied.
	 */
	public boolean exportPdfDocument(Song song, PdfDocumentState file, int anchorStart, int anchorEndOrType, String destPath) {
		ValueListener cb = callback;
		ArrayList<PdfDocumentState> fileList = song.files;
		TypedHolder fileBuffer = file.textBuffer;

		int startIndex, endIndex;

		if (anchorStart == 0) {
			// Export a single page
			Anchor anchor = song.getAnchor(anchorEndOrType);
			if (anchor == null) {
				return false;
			}
			startIndex = anchor.filePage;
			endIndex = startIndex + 1;
		} else {
			startIndex = song.getFirstPageIndex(file);
			endIndex = startIndex + file.getTextLength();
		}

		boolean result = true;
		boolean checkForExport = true;
		Document input = null;

		try {
			// A document that is already open is reused; in the finally block the input goes to
			// closeDocument only when v returns true.
			input = PdfLibrary.findOpenDocument(file.path);

			if (input == null) {
				input = new Document();
				int openResult = PdfLibrary.openDocument(contextRef.get(), input, file.path, file.password, true, false);

				if (openResult < 0) {
					return false;
				}
			}

			int pageCount = PdfLibrary.getPageCount(input);
			if (!options.rebuildStructure) {
				// Without rebuildStructure the whole source is exported: start 3 and 10 source
				// pages give indices 3 through 12.
				endIndex = startIndex + pageCount;
			}

			// The copy shortcut applies only to standalone exports whose page order is untouched,
			// such as a buffer of "1-10" for 10 pages.
			if (!options.writeBack && (!options.rebuildStructure || fileBuffer.toString().equals("1-" + pageCount))) {
				// Check if any page needs to be rotated, cropped or annotated
				checkForExport = false;

				for (int pageNum = startIndex; pageNum < endIndex; pageNum++) {
					Anchor anchor = song.getAnchor(pageNum);

					if (anchor == null) {
						continue;
					}

					// Rotation or visible annotations force an export, and the crop check is then
					// skipped.
					boolean forceExport = anchor.rotation != 0 || (options.annotations && anchor.annotations != null
							&& anchor.annotations.layers.size() > 0
							&& (anchor.annotations.layers.size() > 1 || anchor.annotations.getLayer(0).size() > 0));

					PointF crop = forceExport ? null : new PointF();
					boolean doCrop = anchor.hasBounds() && options.autoCrop;

					// Cropping is not needed if the bounds cover the whole page
					if (!forceExport && doCrop && PdfLibrary.getPageSize(input, crop, fileBuffer.getPage(anchor.filePage), 0)) {
						// Bounds covering the full page size need no crop; if getPageSize fails,
						// doCrop stays true.
						doCrop = !anchor.isFullPage((int) crop.x, (int) crop.y);
					}

					if (!doCrop && !forceExport) {
						continue;
					}

					checkForExport = true;
					break;
				}

				if (!checkForExport) {
					// Nothing to change, simply copy the original file
					if (destPath != null && !file.path.equals(destPath)) {
						try {
							if (!encrypted) {
								FileHelper.moveFileChecked(file.path, destPath, true, false);
							} else {
								FileOpener.copyFile(contextRef.get(), file.getFile(), StoragePaths.sdCardDocument, StoragePaths.sdCardRoot, new File(destPath), cipherKey, password);
							}
						} catch (Exception err) {
							return false;
						}
					}
					return true;
				}
			}

			// Standalone exports create a fresh document; writeBack uses the shared one.
			if (!options.writeBack && createDocument(file.getFile(), "") == null) {
				return false;
			}

			if (contextRef.get() == null || document == null) {
				return false;
			}

			if (options.annotations) {
				if (renderer == null || !options.writeBack) {
					// Built from the current document; in writeBack mode it is created only once
					// and reused.
					renderer = new PageWriter(document);
				}
			}

			ArrayList<BookmarkEntry> bookmarks = PdfLibrary.getBookmarks(input, song.getFirstPageIndex(file));
			HashMap<Integer, BookmarkEntry> bookmarksMap = new HashMap<>();

			for (BookmarkEntry bookEntry : bookmarks) {
				// Keyed by page index, so with two bookmarks on one page only the last is kept.
				bookmarksMap.put(bookEntry.pageIndex, bookEntry);
			}

			// Records page numbers already passed to the current mapper; a repeat replaces the
			// mapper with a new one from u before it is used again.
			SparseBooleanArray usedDestPages = new SparseBooleanArray();
			// Receives one entry per output page when autoCrop is on, an empty RectF meaning no
			// crop, in page order, so it lines up with the pages after the offset computed below.
			ArrayList<RectF> annotationBounds = new ArrayList<>();
			PageMapper mapper = document.u(input);

			for (int pageNum = startIndex; pageNum < endIndex; pageNum++) {
				if (cb != null && cb.isEnabled()) {
					return false;
				}

				Anchor anchor = options.rebuildStructure ? song.getAnchor(pageNum) : null;

				// Annotations are looked up by the anchor's page when rebuilding, otherwise by the
				// loop position.
				int refPageIndex = options.rebuildStructure && anchor != null ? anchor.page : pageNum;

				// Missing anchors produce no page and no crop entry.
				if (options.rebuildStructure && anchor == null) {
					continue;
				}

				int index = pageNum - startIndex;
				// Without rebuilding, a position is reordered when the buffer maps it to another
				// page, e.g. getPage(2) returning 5.
				boolean reordered = !options.rebuildStructure && fileBuffer.getPage(index) != index;

				// A reordered page referenced at most once is placed as is, with no annotations,
				// crop or rotation applied.
				if (reordered && fileBuffer.getOccurrence(index) <= 1) {
					// Moved pages are copied as they are
					if (usedDestPages.get(pageNum)) {
						// Close the previous mapper
						mapper.release();
						mapper = document.u(input);
					}

					usedDestPages.append(pageNum, true);
					// The mapper's result is not checked on this path, unlike the copy path below.
					mapper.containsRange(pageNum, pageCounter++);

					BookmarkEntry bookEntry = bookmarksMap.get(pageNum);
					if (bookEntry != null) {
						PdfLibrary.copyBookmark(input, document, bookEntry, pageCounter - 1);
					}

					if (options.autoCrop) {
						annotationBounds.add(new RectF());
					}
					continue;
				}

				int sourceIndex;
				if (anchor == null) {
					// Without an anchor, fileBuffer.indexOfOccurrence(pageNum, 1) supplies the
					// index whose anchor and source page are used.
					sourceIndex = fileBuffer.indexOfOccurrence(pageNum, 1);
					anchor = song.getAnchor(sourceIndex);
				} else {
					sourceIndex = index;
				}

				// Pages with no anchor produce no page and no crop entry.
				if (anchor == null) {
					continue;
				}

				// Find the positions where this page is referenced
				IntList positions = null;
				if (reordered) {
					// Gathers every position whose buffer value equals this index; the first one
					// becomes the annotation source.
					positions = new IntList();
					for (int i = 0; i < ((BeatCounter) fileBuffer.value).size; i++) {
						if (((BeatCounter) fileBuffer.value).values[i] == index) {
							positions.add(i);
						}
					}
				}

				if (positions != null && positions.size > 0) {
					refPageIndex = positions.get(0);
				}

				int pageIndex = fileBuffer.getPage(sourceIndex);
				// Pages past the source's page count add no output page and do not advance
				// pageCounter.
				if (pageIndex >= pageCount) {
					continue;
				}

				if (usedDestPages.get(pageIndex)) {
					// Close the previous mapper
					mapper.release();
					mapper = document.u(input);
				}

				usedDestPages.append(pageIndex, true);
				int outputIndex = pageCounter++;

				// Forms need annotations, renderForms and ink strokes; text annotations alone also
				// count as strokes, which force rendering only with preserveLinks.
				boolean drawForms = options.annotations && options.renderForms && anchor.annotations != null && anchor.annotations.hasInk();
				boolean drawStrokes = drawForms || (anchor.annotations != null && anchor.annotations.hasText());

				if (!drawForms && !(options.preserveLinks && options.annotations && drawStrokes)) {
					// The page can be copied from the source document
					if (!mapper.containsRange(pageIndex, outputIndex)) {
						// A failed copy aborts the whole export with false.
						return false;
					}

					if (anchor.bookmark != null) {
						PdfLibrary.copyAnnotation(document, anchor.bookmark.name, outputIndex);
					}

					BookmarkEntry bookEntry = bookmarksMap.get(pageNum);
					if (bookEntry != null) {
						PdfLibrary.copyBookmark(input, document, bookEntry, outputIndex);
					}

					Page page = null;
					try {
						if (options.keepRotation && anchor.rotation != 0) {
							// With keepRotation the anchor's rotation is applied to the copied
							// page through H.
							page = document.o(outputIndex);
							document.H(page, outputIndex, anchor.rotation);
						}

						if (options.annotations || options.autoCrop) {
							float pageHeight = document.s(outputIndex);
							float pageWidth = document.q(outputIndex);

							if (options.annotations && renderer != null) {
								// Annotations are written to the copied page itself, using the
								// rotated page object when one was fetched.
								renderer.exportAnnotations(song, refPageIndex, outputIndex, pageWidth, page, false);
							}

							if (!options.autoCrop || !anchor.hasBounds()) {
								if (options.autoCrop) {
									annotationBounds.add(new RectF());
								}
							} else {
								if (page == null) {
									page = document.o(outputIndex);
								}

								// Normalizes the rotation into 0–359: −90 % 360 is −90, which
								// becomes 270.
								int fixedRotation = page.P() % 360;
								if (fixedRotation < 0) {
									fixedRotation += 360;
								}

								// Convert the crop bounds to PDF coordinates for the page rotation
								RectF cropBounds;
								if (fixedRotation == 90) {
									cropBounds = new RectF(
											anchor.bounds.top,
											anchor.bounds.left,
											anchor.bounds.bottom - pageWidth,
											anchor.bounds.right - pageHeight);
								} else if (fixedRotation == 180) {
									cropBounds = new RectF(
											pageHeight - anchor.bounds.right,
											anchor.bounds.top,
											-anchor.bounds.left,
											anchor.bounds.bottom - pageWidth);
								} else if (fixedRotation == 270) {
									cropBounds = new RectF(
											pageWidth - anchor.bounds.bottom,
											pageHeight - anchor.bounds.right,
											-anchor.bounds.top,
											-anchor.bounds.left);
								} else {
									// With no rotation, bounds left 20, top 30, right 500, bottom
									// 700, pageWidth 800 and pageHeight 600 give (20, 100, −100,
									// −30). Left and top are positive insets; right and bottom are
									// non-positive.
									cropBounds = new RectF(
											anchor.bounds.left,
											pageWidth - anchor.bounds.bottom,
											anchor.bounds.right - pageHeight,
											-anchor.bounds.top);
								}

								annotationBounds.add(cropBounds);
							}
						}
					} finally {
						if (page != null) {
							// Pages fetched with o are always released through M, even after an
							// exception.
							page.M();
						}
					}

					continue;
				}

				// The page has to be rendered into a bitmap
				try {
					Rect bounds = anchor.bounds;
					// The crop origin is used only with autoCrop; otherwise rendering starts at
					// the page corner.
					int left = bounds != null && options.autoCrop ? bounds.left : 0;
					int top = bounds != null && options.autoCrop ? bounds.top : 0;

					PointF crop = new PointF();
					// The size is read for the anchor's rotation, so width and height follow the
					// rotated page.
					PdfLibrary.getPageSize(input, crop, fileBuffer.getPage(anchor.filePage), anchor.rotation);
					int pageHeight = (int) crop.y;

					int cropWidth;
					int cropHeight;
					if (anchor.bounds != null && !anchor.bounds.isEmpty() && options.autoCrop) {
						cropWidth = anchor.bounds.width();
						cropHeight = anchor.bounds.height();
					} else {
						cropWidth = (int) crop.x;
						cropHeight = (int) crop.y;
					}

					// A zero or negative size aborts instead of creating an empty bitmap.
					if (cropWidth <= 0 || cropHeight <= 0) {
						return false;
					}

					// Points are scaled by the fixed factor and truncated: a 100 by 200 crop gives
					// a 416 by 833 bitmap.
					int outputWidth = (int) (cropWidth * 4.1666665F);
					int outputHeight = (int) (cropHeight * 4.1666665F);
					int startX = (int) (left * 4.1666665F);
					int startY = (int) (top * 4.1666665F);

					Bitmap bitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
					if (!PdfLibrary.renderPage(bitmap, input, fileBuffer.getPage(anchor.filePage), 4.1666665F, 4.1666665F, anchor.rotation, startX, startY, (int) (pageHeight * 4.1666665F))) {
						return false;
					}

					int offsetX = 0;
					int offsetY = 0;
					try {
						if (anchor.file.isCroppable() && anchor.hasBounds() && options.autoCrop) {
							Rect oldVals = anchor.bounds;
							if (oldVals != null) {
								// Same trimmed-width offset as in exportImage, computed here from
								// the crop point size.
								offsetX = (int) (oldVals.left + crop.x - oldVals.right);
							}
							if (oldVals != null) {
								offsetY = (int) (oldVals.top + crop.y - oldVals.bottom);
							}
						}
					} catch (Exception ignored) {
					}

					Canvas canvas = new Canvas(bitmap);
					canvas.setDensity(0);

					// The reference index is used for annotations when it is a valid anchor index,
					// otherwise sourceIndex is kept.
					if (refPageIndex < song.anchors.size()) {
						sourceIndex = refPageIndex;
					}

					PageWriter.drawAnnotations(song, sourceIndex, canvas, 4.1666665F, 4.1666665F, startX, startY, (crop.x - offsetX) * 4.1666665F, (crop.y - offsetY) * 4.1666665F, options.renderForms, offsetX, offsetY);

					// Converts the bitmap back to points, so 416 pixels become about 99.84 points;
					// the page is inserted at outputIndex.
					float pageWidth = outputWidth / 4.1666665F;
					float pageHeightPt = outputHeight / 4.1666665F;
					Page page = document.z(pageWidth, pageHeightPt, outputIndex);

					if (!renderBitmapToPage(document, bitmap, page, pageWidth, pageHeightPt)) {
						return false;
					}

					if (options.autoCrop) {
						annotationBounds.add(new RectF());
					}

					if (anchor.bookmark != null) {
						PdfLibrary.copyAnnotation(document, anchor.bookmark.name, outputIndex);
					}

					BookmarkEntry bookEntry = bookmarksMap.get(pageNum);
					if (bookEntry != null) {
						PdfLibrary.copyBookmark(input, document, bookEntry, outputIndex);
					}
				} catch (Exception | OutOfMemoryError | ExceptionInInitializerError | UnsatisfiedLinkError err) {
					return false;
				}
			}

			if (mapper != null) {
				mapper.release();
			}

			// Apply the crop bounds to the exported pages
			if (options.autoCrop) {
				// The first entry belongs to the first page of this call: a shared document that
				// had 5 pages plus 3 new ones gives pageCounter 8, size 3 and offset 5.
				int offset = pageCounter - annotationBounds.size();
				for (int index = 0; index < annotationBounds.size(); index++) {
					RectF cropBounds = annotationBounds.get(index);

					// Clamps left and top to at least zero and right and bottom to at most zero;
					// only a non-zero result is passed to j.
					float left = cropBounds.left;
					if (left < 0.0F) {
						cropBounds.left = 0.0F;
						left = 0.0F;
					}
					float top = cropBounds.top;
					if (top < 0.0F) {
						cropBounds.top = 0.0F;
						top = 0.0F;
					}
					float right = cropBounds.right;
					if (right > 0.0F) {
						cropBounds.right = 0.0F;
						right = 0.0F;
					}
					float bottom = cropBounds.bottom;
					if (bottom > 0.0F) {
						cropBounds.bottom = 0.0F;
						bottom = 0.0F;
					}

					if (left != 0.0F || top != 0.0F || right != 0.0F || bottom != 0.0F) {
						document.j(left, top, right, bottom, offset + index);
					}
				}
			}
		} finally {
			if (input != null && input.v()) {
				PdfLibrary.closeDocument(file.path, input);
			}

			// Save the document unless the export was canceled, the pages are added to a shared document or nothing changed
			if ((cb == null || !cb.isEnabled()) && !options.writeBack && checkForExport) {
				if (document != null) {
					// Without a destination the source file itself is overwritten.
					String outputFilePath = destPath != null ? destPath : file.path;
					boolean saved;
					if (encrypted) {
						// The encrypted rewrite runs only when the cache document was saved.
						saved = document.E() && FileOpener.copyToDocument(contextRef.get(), outputFile, new File(outputFilePath), cipherKey, password);
					} else {
						saved = document.F(outputFilePath, false) > 0;
					}

					document.k();

					if (saved && destPath == null) {
						int fileIndex = fileList.indexOf(file);

						// Remove the file and reinsert it after the changes
						if (options.rebuildStructure) {
							// Only a rebuilt structure changes the record's layout; size and time
							// are refreshed in both cases.
							song.removeFile(file);
						}

						File sourceFile = file.getFile();
						file.fileSize = sourceFile.length();
						file.lastModified = sourceFile.lastModified();

						if (options.rebuildStructure) {
							// The record then covers pages "1-" plus endIndex, e.g. "1-8".
							file.setContent("1-" + endIndex);

							song.insertFile(file, fileIndex);
						}
					}

					result = saved;
				}

				// Reset whether or not the save succeeded, so the next standalone export opens a
				// new document.
				document = null;
				pageCounter = 0;
				tempFile = null;
				outputFile = null;
			}
		}

		return result;
	}
}
