/*
 * Renders one page of a song as a Bitmap, choosing by file type: PDF, image, blank page or DOCX.
 * Every path asks pageLayout for the page size and shrinks it to the view with computeScale. It
 * writes the resulting scale into the caller's PointF. Opened PDF and DOCX documents are cached in
 * maps keyed by their PdfDocumentState and also attached to that state, so later pages reuse them.
 * For PDFs, useRenderLibrary picks between two engines each time it is called. Opening, rendering
 * PDFs and releasing all lock this object. Image and blank rendering take no lock, yet they still
 * overwrite the shared pageSize and scale fields.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.WindowManager;

import com.radaee.docx.Document;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.common.PdfRenderLibrary;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The main responsibility of this class is to render Song object pages or PDF pages and cache the
 * PDF/DOCX documents.
 */
public class SongPageRenderer {
	/**
	 * Uniform scale from the last computeScale call; scaleX and scaleY always hold the same value.
	 */
	public float scaleX;
	public float scaleY;
	/**
	 * Overwritten by every render call, together with scaleX and scaleY, so it only holds the
	 * latest page's size.
	 */
	public PointF pageSize;

	/**
	 * One document map per engine; releaseDocuments only empties the map for the engine selected
	 * by useRenderLibrary at the time of the call.
	 */
	public final HashMap<PdfDocumentState, com.radaee.pdf.Document> pdfDocuments = new HashMap<>();
	/**
	 * Documents opened through the render library by openPdfRender, kept apart from pdfDocuments,
	 * which holds those from openPdf.
	 */
	public final HashMap<PdfDocumentState, NativeDocument> pdfCache = new HashMap<>();
	/**
	 * DOCX documents opened by openDocx, emptied only by releaseDocuments or by eviction in
	 * openDocx.
	 */
	public final HashMap<PdfDocumentState, Document> docxCache = new HashMap<>();

	/**
	 * Starts as the raw display size, then ends up holding the adjusted width and height. This is
	 * the size every render passes to getPageSize.
	 */
	public final Point viewSize = new Point();
	public final PageSizeCalculator pageLayout;
	/**
	 * The unadjusted display size, which is never cut for the navigation bar.
	 */
	public final Point screenSize = new Point();
	public final int viewWidth;
	public final int viewHeight;
	public final WeakReference<Context> contextRef;
	/**
	 * When false, every renderer ignores the anchor's rotation.
	 */
	public boolean applyRotation = true;
	/**
	 * When false, computeScale uses 1, so pages are drawn at their full page size.
	 */
	public boolean fitToWidth = true;
	/**
	 * Setting this makes useRenderLibrary false, so PDFs go through openPdf and PdfLibrary.
	 */
	public boolean disableRenderLibrary = false;

	public SongPageRenderer(Context context) {
		// Only a weak reference is kept, so a renderer does not keep its context alive. If the
		// context is gone, app-private files cannot be opened and their openers return null.
		contextRef = new WeakReference<>(context);
		pageLayout = new PageSizeCalculator(null, null, context);
		// initialize the view and screen sizes
		WindowManager winman = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		int width;
		int height;
		if(winman != null) {
			winman.getDefaultDisplay().getSize(viewSize);

			screenSize.x = viewSize.x;
			screenSize.y = viewSize.y;
			// In landscape the width comes from the full display height, and the height is cut by
			// the navigation bar size. For example, with a display height of 1200 and viewSize
			// 1920x1100, navigationHeight is 100, giving width 1200 and height 1820.
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				width = DisplayUtils.getDisplaySize(context, false).y;
				int navigationHeight = width - viewSize.y;
				height = viewSize.x - navigationHeight;
			} else {
				width = viewSize.x;
				height = viewSize.y;
			}
		} else {
			// Without a window manager, the size comes from getDisplaySize(context, true) and is
			// used for both the view size and the screen size.
			Point maxSize = DisplayUtils.getDisplaySize(context, true);
			width = maxSize.x;
			height = maxSize.y;
			screenSize.x = width;
			screenSize.y = height;
		}

		// These are final, so a renderer keeps the sizes from the orientation it was built in.
		viewWidth = width;
		viewHeight = height;
		viewSize.x = width;
		viewSize.y = height;
	}

	/**
	 * Keys are copied to an array first because closing a document may touch the maps while they
	 * are being walked.
	 */
	public void releaseDocuments() {
		// This uses the same monitor as the open methods and renderPdfPage, so no document is
		// being opened or drawn while the caches are emptied.
		synchronized(this) {
			// Only the map of the engine in use is walked. Documents opened under the other engine
			// stay in their map.
			if(!useRenderLibrary()) {
				Object[] pdfs = pdfDocuments.keySet().toArray();
				for(Object pdf : pdfs) {
					PdfDocumentState state = (PdfDocumentState) pdf;
					if(state.isPdfDocumentValid()) {
						PdfLibrary.closeDocument(state.path, state.pdfDocument);
						state.releasePdfDocument(true);
					}
				}
				pdfDocuments.clear();
			} else {
				Object[] pdfs = pdfCache.keySet().toArray();
				for(Object pdf : pdfs) {
					PdfDocumentState state = (PdfDocumentState) pdf;
					if(state.isDocumentValid()) {
						PdfRenderLibrary.closeDocument(state);
						state.releaseRenderDocument(true);
					}
				}
				pdfCache.clear();
			}

			//  clean up DOCX files
			Object[] docs = docxCache.keySet().toArray();
			for(Object doc : docs) {
				PdfDocumentState state = (PdfDocumentState) doc;
				if(state.isDocxDocumentValid()) {
					BitmapUtils.releaseFor(state);
					state.docxState = -3;
					if(state.docxDocument != null) {
						BitmapUtils.releaseFor(state);
						state.docxDocument = null;
					}
				}
			}
			docxCache.clear();
		}
	}

	/**
	 * Shrinks a page to fit the view but never enlarges it. For a 2000x1000 page in a 1000x800
	 * view, the scales are 0.5 and 0.8, so 0.5 is used. A page smaller than the view keeps a scale
	 * of 1.
	 */
	public final void computeScale(PointF pageSize) {
		if(fitToWidth) {
			float fitX = pageSize.x > viewWidth ? viewWidth : pageSize.x;
			float fitY = pageSize.y > viewHeight ? viewHeight : pageSize.y;
			fitX /= pageSize.x;
			fitY /= pageSize.y;
			fitY = Math.min(fitX, fitY);
			scaleX = scaleY = fitY;
		} else
			scaleX = scaleY = 1f;
	}

	/**
	 * Returns the DOCX document for state, attached to it and cached. It reuses a document that
	 * BitmapUtils already holds for the resolved path and opens a new one only when there is none.
	 * It returns null if the file is missing, if the context is gone for a source-0 path, or if
	 * opening fails.
	 */
	public final Document openDocx(PdfDocumentState state, String password) {
		synchronized(this) {
			String filePath = state.path;
			Context context = contextRef.get();
			// Source 0 paths are names inside the app's private files directory, so they are
			// resolved through getFileStreamPath.
			if(state.source == 0) {
				if(context == null)
					return null;
				filePath = context.getFileStreamPath(filePath).getAbsolutePath();
			}
			File f = new File(filePath);
			if(!f.exists())
				return null;

			// Reusing an already-open document leaves errorCode at 0, so it goes straight to the
			// cache.
			Document docxDocument = BitmapUtils.getCachedDocx(filePath);
			// errorCode -1 marks a load failure, including a missing native library. -2 means too
			// many open documents, so one cached document is closed and the open is retried once.
			int errorCode = 0;
			if(docxDocument == null) {
				docxDocument = new Document();
				try {
					errorCode = BitmapUtils.openDocx(context, docxDocument, filePath, password);
				} catch(Exception ignored) {
					errorCode = -1;
				} catch(ExceptionInInitializerError ignored) {
					errorCode = -1;
				} catch(UnsatisfiedLinkError ignored) {
					errorCode = -1;
				}
			}

			if(errorCode < 0) {
				if(errorCode == -1)
					state.docxState = -4;
				else if(errorCode == -2) {
					// The first cached state that still holds a document is chosen in HashMap
					// order, so which document is evicted is arbitrary.
					PdfDocumentState docToClose = null;
					if(docxCache.size() > 0) {
						for(PdfDocumentState cachedState : docxCache.keySet()) {
							if(cachedState.docxDocument != null) {
								docToClose = cachedState;
								break;
							}
						}
					}

					//  close a document
					if(docToClose != null) {
						BitmapUtils.releaseFor(docToClose);
					}
					if(docToClose != null)
						docxCache.remove(docToClose);

					// The retry reuses the same Document object and path, and it is attempted only
					// once.
					int result = BitmapUtils.openDocx(context, docxDocument, filePath, password);
					if(result < 0) return null;
				}
				// A successful retry falls through and the document is cached and returned.
				if(errorCode != -2)
					return null;
			}

			// Storing it both in the map and on the state lets renderDocxPage find it from either
			// place, and lets releaseDocuments reach it through the map.
			docxCache.put(state, docxDocument);
			state.setDocxDocument(docxDocument);
			return docxDocument;
		}
	}

	/**
	 * Works like openDocx, but for the PdfLibrary engine. It reuses a document the library already
	 * has open for the path; otherwise it opens a new one, evicting one cached document and
	 * retrying once when the library reports -2.
	 */
	public final com.radaee.pdf.Document openPdf(PdfDocumentState state, String password) {
		synchronized(this) {
			String filePath = state.path;
			Context con = contextRef.get();
			if(state.source == 0) {
				if(con == null)
					return null;
				filePath = con.getFileStreamPath(filePath).getAbsolutePath();
			}
			File f = new File(filePath);
			if(!f.exists())
				return null;

			com.radaee.pdf.Document pdfDocument = PdfLibrary.findOpenDocument(filePath);
			int errorCode = 0;
			if(pdfDocument == null) {
				pdfDocument = new com.radaee.pdf.Document();
				try {
					errorCode = PdfLibrary.openDocument(con, pdfDocument, filePath, password,
							false, false);
				} catch(Exception ignored) {
					errorCode = -1;
				} catch(ExceptionInInitializerError ignored) {
					errorCode = -1;
				} catch(UnsatisfiedLinkError ignored) {
					errorCode = -1;
				}
			}

			// Codes follow openDocx: -1 marks the state as failed (-4), and -2 evicts one document
			// and retries once.
			if(errorCode < 0) {
				if(errorCode == -1)
					state.pdfState = -4;
				else if(errorCode == -2) {
					// As in openDocx, the document to drop is the first cached state in HashMap
					// order that still holds one.
					PdfDocumentState pdfToRemove = null;
					if(pdfDocuments.size() > 0) {
						for(PdfDocumentState cachedState : pdfDocuments.keySet()) {
							if(cachedState.pdfDocument != null) {
								pdfToRemove = cachedState;
								break;
							}
						}
					}

					// unload documents
					if(pdfToRemove != null)
						pdfToRemove.releasePdfDocument(true);
					if(pdfToRemove != null)
						pdfDocuments.remove(pdfToRemove);

					int ret = PdfLibrary.openDocument(con, pdfDocument, filePath, password,
							false, false);
					if(ret < 0) return null;
				}
				// As with DOCX, a successful retry falls through and the document is cached and
				// returned.
				if(errorCode != -2)
					return null;
			}

			pdfDocuments.put(state, pdfDocument);
			state.setPdfDocument(pdfDocument);
			return pdfDocument;
		}
	}

	/**
	 * The render-library counterpart of openPdf. Unlike the other openers, an already-open
	 * document's handle doubles as its status, so a negative handle is treated like a failed open.
	 * A password-protected file is marked with renderState -4 but is still cached and returned.
	 */
	public final NativeDocument openPdfRender(PdfDocumentState state, String password) {
		synchronized(this) {
			String filePath = state.path;
			Context con = contextRef.get();
			if(state.source == 0) {
				if(con == null)
					return null;
				filePath = con.getFileStreamPath(filePath).getAbsolutePath();
			}

			File f = new File(filePath);
			if(!f.exists())
				return null;

			NativeDocument pdfDocument = PdfRenderLibrary.findOpenDocument(filePath);
			// Starts at -1 so an exception thrown during lookup or open is treated as a failure.
			int errorCode = -1;
			try {
				if(pdfDocument != null)
					errorCode = pdfDocument.handle;
				else {
					pdfDocument = new NativeDocument();
					errorCode = PdfRenderLibrary.openDocument(con, pdfDocument, filePath, state.passwordInfo, password,
							false, false);
				}
			} catch(Exception ignored) {
			} catch(ExceptionInInitializerError ignored) {
			} catch(UnsatisfiedLinkError ignored) {
			}

			if(errorCode < 0) {
				// A document that needs a password is marked -4 but still falls through and is
				// cached.
				if(state.passwordInfo.getNeedPassword())
					state.renderState = -4;
				else {
					// Any failure other than -2 (too many open documents) gives up at once, with
					// no eviction.
					if(errorCode != -2)
						return null;
					NativeDocument unused = null;
					PdfDocumentState pdfToRemove = null;
					if(pdfCache.size() > 0) {
						for(PdfDocumentState cachedState : pdfCache.keySet()) {
							// Only a cached state whose render status is 0 or more is chosen for
							// unloading, taking the first one in HashMap order.
							if(cachedState.getRenderStatus() >= 0) {
								pdfToRemove = cachedState;
								break;
							}
						}
					}

					// unload documents
					if(pdfToRemove != null)
						PdfRenderLibrary.unloadDocument(pdfToRemove);
					if(pdfToRemove != null)
						pdfCache.remove(pdfToRemove);

					int ret = PdfRenderLibrary.openDocument(con, pdfDocument, filePath, state.passwordInfo, password,
							false, false);
					// As with the other openers, a successful retry falls through and the document
					// is cached and returned.
					if(ret < 0) return null;
				}
			}

			pdfCache.put(state, pdfDocument);
			state.setRenderDocument(pdfDocument);
			return pdfDocument;
		}
	}

	/**
	 * Draws a white page at the scaled size. A 2000x1000 page at scale 0.5 becomes a 1000x500
	 * bitmap. It returns null if the size lookup or the allocation fails.
	 */
	public Bitmap createBlankPage(Song song, int pageIdx, PointF pageScale) {
		Bitmap ret = null;
		try {
			Anchor anchor = song.getAnchor(pageIdx);
			pageSize = pageLayout.getPageSize(anchor, viewSize.x, viewSize.y, useRenderLibrary());
			computeScale(pageSize);
			pageScale.x = scaleX;
			pageScale.y = scaleY;
			ret = Bitmap.createBitmap((int) (pageSize.x * scaleX),
					(int) (pageSize.y * scaleY), Bitmap.Config.ARGB_8888);
			ret.eraseColor(Color.WHITE);
		} catch(Exception ex) {
			ret = null;
		} catch(OutOfMemoryError ex) {
			ret = null;
		}
		return ret;
	}

	// open a DOCX form file and shows a page on the document
	public Bitmap renderDocxPage(Song song, PdfDocumentState state, int pageIdx, PointF pageScale) {
		// Finds the document on the state first, then in docxCache, and only then opens it.
		// Whichever source is found, it is attached to the state, so the next page skips the
		// lookups.
		synchronized(this) {
			Document docxDoc = state.docxDocument;
			if(docxDoc == null) {
				docxDoc = docxCache.get(state);
				if(docxDoc == null) {
					docxDoc = openDocx(state, state.password);
					if(docxDoc == null)
						return null;
				}

				state.setDocxDocument(docxDoc);
			}

			Bitmap ret = null;
			try {
				Anchor anchor = song.getAnchor(pageIdx);
				pageSize = pageLayout.getPageSize(anchor, viewSize.x, viewSize.y, useRenderLibrary());
				computeScale(pageSize);
				pageScale.x = scaleX;
				pageScale.y = scaleY;
				ret = Bitmap.createBitmap((int) (pageSize.x * scaleX),
						(int) (pageSize.y * scaleY), Bitmap.Config.ARGB_8888);
				int pageNum = anchor.filePage;
				// The anchor's file page is mapped through state.textBuffer to the page number the
				// document uses.
				int docPage = state.textBuffer.getPage(pageNum);

				boolean success = BitmapUtils.drawPageBitmap(ret, state, docPage, scaleX);
				if(!success) {
					ret.recycle();
					ret = null;
				} else if(anchor.rotation != 0 && applyRotation) {
					Matrix mat = new Matrix();
					// correctly position the page at its destination point
					float cx = ret.getWidth() / 2.0f;
					float cy = ret.getHeight() / 2.0f;
					mat.postRotate(anchor.rotation, cx, cy);
					try {
						ret = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight(), mat, true);
					} catch(OutOfMemoryError ex) {
						// Running out of memory during rotation returns null rather than the
						// unrotated page.
						return null;
					}
				}
			} catch(Exception ex) {
				ret = null;
			} catch(OutOfMemoryError ex) {
				ret = null;
			} catch(ExceptionInInitializerError ignored) {
				ret = null;
			} catch(UnsatisfiedLinkError ignored) {
				ret = null;
			}

			return ret;
		}
	}

	// open an IMAGE page
	public Bitmap renderImagePage(Song song, PdfDocumentState state, int pageIdx, PointF pageScale) {
		final String filePath;
		// Only plain names without '/' are resolved against app-private storage.
		if(state.source == 0 && !state.path.contains("/")) {
			Context con = contextRef.get();
			if(con == null)
				return null;
			filePath = con.getFileStreamPath(state.path).getAbsolutePath();
		} else
			filePath = state.path;

		// The existence check uses state.getFile(), not filePath.
		File f = state.getFile();
		if(!f.exists())
			return null;

		Bitmap ret = null;
		Anchor anchor = song.getAnchor(pageIdx);
		pageSize = pageLayout.getPageSize(anchor, viewSize.x, viewSize.y, useRenderLibrary());
		Matrix mat;
		// If getPageSize gives null, nothing is decoded and the method returns null.
		if(pageSize != null) {
			mat = new Matrix();
			computeScale(pageSize);
			pageScale.x = scaleX;
			pageScale.y = scaleY;
			{
				// These locals shadow the fields. They become the matrix scale, while the loop
				// condition keeps reading the unchanged fields.
				float scaleX = this.scaleX;
				float scaleY = this.scaleY;
				int inSampleSize = 1;

				// find the appropriate scale
				float factor = 0.5f;
				// Halves the decode size while the page is drawn at half size or less on both
				// axes, and doubles the matrix scale to make up for it. For a scale of 0.2, the
				// loop stops at inSampleSize 4 with a matrix scale of 0.8.
				while(factor > this.scaleX && factor > this.scaleY) {
					inSampleSize *= 2;
					factor *= 0.5f;
					scaleX *= 2f;
					scaleY *= 2f;
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = inSampleSize;
				opts.inJustDecodeBounds = false;
				// prevent dithering
				opts.inDither = false;
				opts.inScaled = false;
				// use a high quality preference
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opts.inPreferQualityOverSpeed = true;
				try {
					// Decoding at inSampleSize gives a smaller bitmap, which the doubled local
					// scale then enlarges back to the target size.
					ret = AppUtils.decodeBitmapOriented(filePath, opts);
					if(ret == null)
						return null;
					mat.postScale(scaleX, scaleY);
					if(applyRotation && anchor.rotation != 0) {
						// correctly position the page at its destination point
						float cx = ret.getWidth() / 2.0f;
						float cy = ret.getHeight() / 2.0f;
						mat.postRotate(anchor.rotation, cx, cy);
					}

					// The scale and rotation are applied in a single pass, so the result has the
					// final size.
					ret = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight(), mat, true);
				} catch(OutOfMemoryError ex) {
					ret = null;
				}
			}
		}

		return ret;
	}

	/**
	 * Tries the PDF test first, then image, blank and DOCX. A state that matches none of them
	 * gives null.
	 */
	public Bitmap renderPage(Song song, PdfDocumentState state, int pageIdx, PointF pageScale) {
		if(state.isPdf())
			return renderPdfPage(song, state, pageIdx, pageScale);
		else if(state.isImage())
			return renderImagePage(song, state, pageIdx, pageScale);
		else if(state.isBlank())
			return createBlankPage(song, pageIdx, pageScale);
		else if(state.isDocx())
			return renderDocxPage(song, state, pageIdx, pageScale);
		else
			return null;
	}

	/**
	 * A synchronized method holds the same monitor as the synchronized(this) blocks, so calling
	 * openPdf or openPdfRender from here re-enters the lock.
	 */
	public synchronized Bitmap renderPdfPage(Song song, PdfDocumentState state, int pageIdx, PointF pageScale) {
		// useRenderLibrary is asked again below. If its answer changes in between, the page is
		// drawn with an engine whose document was not opened here.
		if(!useRenderLibrary()) {
			com.radaee.pdf.Document pdfDoc = state.pdfDocument;
			if(pdfDoc == null) {
				pdfDoc = pdfDocuments.get(state);
				if(pdfDoc == null) {
					pdfDoc = openPdf(state, state.password);
					if(pdfDoc == null)
						return null;
				}
				state.setPdfDocument(pdfDoc);
			}
		} else {
			NativeDocument pdfDoc = state.renderDocument;
			if(pdfDoc == null) {
				pdfDoc = pdfCache.get(state);
				if(pdfDoc == null) {
					pdfDoc = openPdfRender(state, state.password);
					if(pdfDoc == null)
						return null;
				}
				state.setRenderDocument(pdfDoc);
			}
		}

		Bitmap ret = null;
		try {
			Anchor anchor = song.getAnchor(pageIdx);
			pageSize = pageLayout.getPageSize(anchor, viewSize.x, viewSize.y, useRenderLibrary());
			computeScale(pageSize);
			pageScale.x = scaleX;
			pageScale.y = scaleY;
			// Sizes are truncated to whole pixels, so a 1001-pixel page at scale 0.5 gives 500.
			ret = Bitmap.createBitmap((int) (pageSize.x * scaleX),
					(int) (pageSize.y * scaleY), Bitmap.Config.ARGB_8888);
			// The page is drawn from the bitmap's top-left corner and fills the whole bitmap.
			int y = 0;
			int x = 0;
			int pageHeight = ret.getHeight();
			int pageNum = anchor.filePage;
			int pdfPage = state.textBuffer.getPage(pageNum);
			if(!useRenderLibrary()) {
				// Rotation is passed as 0 when applyRotation is off, so the engine draws the page
				// unrotated.
				PdfLibrary.renderPage(ret, state.pdfDocument, pdfPage, scaleX, scaleY, applyRotation ? anchor.rotation : 0, 0, 0, pageHeight);
			} else {
				// The native renderer option is switched off only for this draw and switched on
				// again afterwards; an exception in between leaves it off.
				if(AppSettings.useNativeRenderer)
					PdfRenderLibrary.setRenderOption(false);
				PdfRenderLibrary.renderPage(ret, state, pdfPage, scaleX, scaleY, applyRotation ? anchor.rotation : 0, x, y, (int) (pageSize.x * scaleX), (int) (pageSize.y * scaleY), false);
				if(AppSettings.useNativeRenderer)
					PdfRenderLibrary.setRenderOption(true);

			}
		} catch(Exception ex) {
			ret = null;
		} catch(OutOfMemoryError ex) {
			ret = null;
		} catch(ExceptionInInitializerError ignored) {
			ret = null;
		} catch(UnsatisfiedLinkError ignored) {
			ret = null;
		}

		return ret;
	}

	/**
	 * Render-library use can change over time, so callers check it each time instead of caching
	 * the result.
	 */
	public final boolean useRenderLibrary() {
		// PDFs use the render library only when it is not disabled here and
		// LocaleSettings.canRenderPdf allows it.
		return !disableRenderLibrary && LocaleSettings.canRenderPdf();
	}
}
