/*
 * Renders one page of a song into a bitmap in doInBackground and hands the result to
 * onPostExecute. doInBackground drops the request when it is cancelled or lies outside the render
 * window around the current page. Otherwise it picks a drawing path from the document kind: PDF
 * through one of two native backends, decoded and scaled image files, staff files rendered to SVG,
 * docx pages, a placeholder for unsupported kinds, and blank or text documents drawn by a
 * SongRenderer. onPostExecute stores the bitmap and then either re-queues the page through the
 * PageSizeCache for a retry or passes it to the layout manager.
 */
package unnamed;

import android.graphics.Bitmap;

import com.caverock.androidsvg.SVG;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.radaee.pdf.Document;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.common.PdfRenderLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class PdfPageLoadTask extends BackgroundTask2<Void, Void, Bitmap> {
	/**
	 * request is both the input and the place where state, retry count and the finished bitmap are
	 * written back.
	 */
	public final PageData request;
	public final PageSizeCache loader;

	public PdfPageLoadTask(PageSizeCache pageSizeCache, PageData pageData) {
		this.request = pageData;
		this.loader = pageSizeCache;
	}

	@Override
	public final Bitmap doInBackground(Void... params) {
		PageLayoutManager layoutManager = this.loader.layoutManager;
		PageData request = this.request;
		// A task cancelled before it starts leaves the page Idle and renders nothing.
		if (this.cancelled.get()) {
			request.state = TaskState.Idle;
			return null;
		}
		// With currentPage 10, renderAhead 2 and renderBehind 1, page 13 gives delta 3 > 2 and
		// page 8 gives 2 > 1, so only pages 9 to 12 render.
		int delta = (this.request.absolutePage - layoutManager.viewState.currentPage);
		if (delta > layoutManager.renderAhead || delta * -1 > layoutManager.renderBehind) {
			request.state = TaskState.Idle;
			return null;
		}
		RenderWorker renderer = layoutManager.renderScheduler;
		Bitmap bitmap = null;
		if (request != null) {
			RectF area = request.bounds;
			Song song = request.song;
			if (song != null) {
				PdfDocumentState document = song.getFile(request.pageIndex);
				if (document != null) {
					TypedHolder pageData = document.textBuffer;
					if (document.isPdf()) {
						// The holder is created once and kept on the shared RenderWorker, so later
						// tasks reuse it.
						TaskHolder pool = (TaskHolder) renderer.taskHolder;
						if (pool == null) {
							pool = new TaskHolder();
							renderer.taskHolder = pool;
						}
						if (request.song != null) {
							boolean documentOpen;
							// canRenderPdf() selects the PdfRenderLibrary backend with
							// renderDocument and renderState, and otherwise the PdfLibrary backend
							// with pdfDocument and pdfState. In both, state -1 or -4 skips
							// rendering, while a missing document or state -3 makes the layout
							// manager open the document again.
							if (LocaleSettings.canRenderPdf()) {
								NativeDocument nativeDoc = document.renderDocument;
								int pdfState = document.renderState;
								if (pdfState != -1 && pdfState != -4) {
									if (nativeDoc == null || pdfState == -3) {
										nativeDoc = layoutManager.renderPdfRender(document, request.song, document.password, null, 0);
									}
									documentOpen = nativeDoc != null;
								} else {
									documentOpen = false;
								}
							} else {
								Document doc = document.pdfDocument;
								int pdfState = document.pdfState;
								if (pdfState != -1 && pdfState != -4) {
									if (doc == null || pdfState == -3) {
										doc = layoutManager.renderPdf(document, request.song, document.password, null, 0);
									}
									documentOpen = doc != null;
									if (doc != null) {
										AnnotationEditor editor = (AnnotationEditor) pool.editor;
										// Only the PdfLibrary backend hands the available document
										// to the editor.
										if (editor != null) {
											editor.loadPdfDocument(doc, request);
										}
									}
								} else {
									documentOpen = false;
								}
							}
							if (documentOpen) {
								try {
									Anchor anchor = request.song.getAnchor(request.pageIndex);
									int x = (int) area.left;
									int y = (int) area.top;
									int width = (int) area.width();
									int height = (int) area.height();
									// On the PdfRenderLibrary backend the bitmap is one pixel
									// smaller each way unless fast rendering is on in view mode 3,
									// so an 800x600 area becomes 799x599.
									if (LocaleSettings.canRenderPdf() && (!AppSettings.fastRender || layoutManager.viewMode != 3)) {
										--width;
										--height;
									}
									Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
									boolean rendered;
									if (LocaleSettings.canRenderPdf())
										rendered = PdfRenderLibrary.r(bm, document, pageData.getPage(anchor.filePage), request.scaleX, request.scaleY, request.rotation, x, y, width, height, true);
									else {
										int pageIndex = pageData.getPage(anchor.filePage);
										// This backend takes the anchor's rotation, not the
										// request's, and a page height of request.size.y times
										// scaleY.
										rendered = PdfLibrary.renderPage(bm, document.pdfDocument, pageIndex, request.scaleX, request.scaleY, anchor.rotation, x, y, (int) (request.size.y * request.scaleY));
									}
									if (rendered && document.isDocumentValid()) {
										// Colour inversion here only covers the PdfLibrary
										// backend. Sharpening applies only when inversion is
										// off.
										if (AppSettings.invertColors && !LocaleSettings.canRenderPdf()) {
											PdfLibrary.y(bm, bm.getWidth(), bm.getHeight());
										} else if (!AppSettings.invertColors && request.song.sharpen) {
											PdfLibrary.G(bm, bm.getWidth(), bm.getHeight(), request.song.sharpenLevel);
										}
										bm.prepareToDraw();

										// RGB_565 uses two bytes per pixel against four for
										// ARGB_8888, so the kept copy halves memory, and the
										// source is recycled at once; every rendering path below
										// ends the same way.
										bitmap = bm.copy(Bitmap.Config.RGB_565, true);
										bm.recycle();
									} else {
										// A failed render on a document that is still valid asks
										// the layout manager to reload it for this page, and the
										// page stays without a bitmap.
										if (document.isDocumentValid())
											layoutManager.reloadPdf(request.absolutePage, request.song, document);
										bitmap = null;
									}
								} catch (OutOfMemoryError er) {
									// Out of memory is reported to the layout manager; any other
									// error, native library load failures included, just leaves
									// the page empty.
									bitmap = null;
									layoutManager.handleOutOfMemory();
								} catch (ExceptionInInitializerError | UnsatisfiedLinkError | Exception er) {
									bitmap = null;
								}
							} else {
								bitmap = null;
							}
						} else {
							bitmap = null;
						}
					} else if (document.isImage()) {
						if (renderer.imageCache == null) {
							renderer.imageCache = new Object();
						}
						if (request.song != null) {
							String filePath = document.path;
							// A bare file name from source 0 is resolved in the app's private file
							// directory, but the existence check below uses document.getFile().
							if (document.source == 0 && !filePath.contains("/")) {
								filePath = layoutManager.getActivity().getFileStreamPath(filePath).getAbsolutePath();
							}
							File fp = document.getFile();
							if (fp.exists()) {
								Matrix matrix = new Matrix();
								float scaleX = request.scaleX;
								float scaleY = request.scaleY;
								int inSampleSize = 1;
								float fv = 1.0F;
								// decode at a smaller size while the page is shown below half of it
								while (true) {
									fv /= 2;
									// Each halving of fv that still exceeds both requested scales
									// doubles inSampleSize and the later scale, so the final size
									// is unchanged. For scales 0.2 and 0.3, fv 0.5 passes and
									// gives inSampleSize 2 and scales 0.4 and 0.6, then fv 0.25
									// fails against 0.3.
									if (fv > request.scaleX && fv > request.scaleY) {
										inSampleSize *= 2;
										scaleX *= 2;
										scaleY *= 2;
									} else {
										break;
									}
								}
								BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
								decodeOpts.inSampleSize = inSampleSize;
								decodeOpts.inJustDecodeBounds = false;
								decodeOpts.inDither = false;
								decodeOpts.inScaled = false;
								if (request.song.sharpen || AppSettings.invertColors) {
									decodeOpts.inMutable = true;
								}
								decodeOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
								decodeOpts.inPreferQualityOverSpeed = true;
								try {
									Bitmap rawBitmap = AppUtils.decodeBitmapOriented(filePath, decodeOpts);
									if (rawBitmap != null) {
										Anchor anchor = request.song.getAnchor(request.pageIndex);
										int rawWidth = rawBitmap.getWidth();
										int rawHeight = rawBitmap.getHeight();
										int rotation = anchor.rotation;
										if (rotation != 0) {
											// The matrix rotates about the decoded image's centre
											// and then scales, and Bitmap.createBitmap applies
											// both while cropping.
											matrix.postRotate(rotation, rawWidth / 2.0F, rawHeight / 2.0F);
										}
										matrix.postScale(scaleX, scaleY);
										Bitmap scaledBitmap;
										if (anchor.hasBounds() && layoutManager.pageDataStore.highResEnabled) {
											Rect bounds = anchor.bounds;
											// Crop bounds are in full-resolution pixels, so they
											// are divided by inSampleSize: left 400 and width 299
											// with inSampleSize 2 give 200 and 150.
											int cropLeft = bounds.left / inSampleSize;
											int cropTop = bounds.top / inSampleSize;
											int cropWidth = (bounds.width() + 1) / inSampleSize;
											int cropHeight = (anchor.bounds.height() + 1) / inSampleSize;

											// For a rotated request the bounds are turned by the
											// opposite angle about the page size, whose width and
											// height swap when the anchor turns by 90 or 270
											// degrees.
											if (request.rotation != 0) {
												Rect rotatedRect = new Rect();
												PointF focus = request.size;
												int focusX = (int) focus.x;
												int focusY = (int) focus.y;
												int cropBoundsRotation = anchor.rotation;
												if (cropBoundsRotation == 90 || cropBoundsRotation == 270) {
													int xCopy = focusX;
													focusX = focusY;
													focusY = xCopy;
												}
												DisplayUtils.rotateRect(anchor.bounds, rotatedRect, focusX, focusY, -request.rotation);

												// MOVE CROP ACCORDING TO ROTATION FOR CROPPING PROPERLY
												cropLeft = rotatedRect.left / inSampleSize;
												cropTop = rotatedRect.top / inSampleSize;
												cropWidth = (rotatedRect.width() + 1) / inSampleSize;
												cropHeight = (rotatedRect.height() + 1) / inSampleSize;
											}
											// Clamping keeps the crop inside the decoded image:
											// with rawWidth 500, a cropLeft of 600 becomes 499
											// with width 1, and cropLeft 450 with width 100 is cut
											// to the 50 pixels that remain.
											if (cropLeft >= rawWidth) {
												cropLeft = rawWidth - 1;
												cropWidth = 1;
											}
											if (cropTop >= rawHeight) {
												cropTop = rawHeight - 1;
												cropHeight = 1;
											}
											int left = rawWidth - cropLeft;
											int top = rawHeight - cropTop;
											scaledBitmap = Bitmap.createBitmap(rawBitmap, cropLeft, cropTop, cropWidth > left ? left : cropWidth, cropHeight > top ? top : cropHeight, matrix, true);
										} else {
											scaledBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, true);
										}
										if (AppSettings.invertColors) {
											PdfLibrary.y(scaledBitmap, scaledBitmap.getWidth(), scaledBitmap.getHeight());
										} else if (request.song.sharpen) {
											PdfLibrary.G(scaledBitmap, scaledBitmap.getWidth(), scaledBitmap.getHeight(), request.song.sharpenLevel);
										}
										scaledBitmap.prepareToDraw();

										bitmap = scaledBitmap.copy(Bitmap.Config.RGB_565, true);
										scaledBitmap.recycle();
									} else {
										// A decode that returns nothing posts message 6 with the
										// absolute page to the main handler and leaves the page
										// empty.
										Handler mainHandler = (MainHandler) layoutManager.handler.value;
										mainHandler.sendMessage(mainHandler.obtainMessage(6, request.absolutePage, -1));
										bitmap = null;
									}
								} catch (Exception e) {
									bitmap = null;
								} catch (OutOfMemoryError error) {
									bitmap = null;
								}
							}
						}
					} else if (!document.isBlank() && !document.isText()) {
						if (document.isStaffFile()) {
							if (renderer.staffCache == null) {
								renderer.staffCache = new Object();
							}
							try {
								String rootPath = FileHelper.getCacheDirectory(layoutManager.getActivity(), false).getAbsolutePath();
								RenderState pageBounds = document.pageBounds;
								// Staff layout values are multiplied by defaultZoomScale only when
								// the document has no stored size.
								float scale = document.hasSize() ? 1.0F : AppSettings.defaultZoomScale;
								RenderResult result = ImageRenderFactory.getInstance().render(layoutManager.getActivity(), rootPath, document.path, document.getName(), (int) (request.viewSize.x / request.scaleX), (int) (request.viewSize.y / request.scaleY), pageBounds.offsetX * scale, pageBounds.offsetY * scale, pageBounds.spacing * scale, pageBounds.padding * scale, pageBounds.alpha * scale, true, pageBounds.body, pageBounds.head, pageBounds.mode);
								// The renderer gets the view size divided by the request scales
								// and returns one file per page; the SVG at pageIndex is drawn on
								// white at full view size.
								if (result != null && request.pageIndex < result.files.length) {
									File imgFile = new File(result.files[request.pageIndex]);
									FileInputStream fis = new FileInputStream(imgFile);
									SVG image = SVG.getFromInputStream(fis);
									if (image != null) {
										try {
											fis.close();
										} catch (IOException er) {
										}
										Bitmap bm = Bitmap.createBitmap(request.viewSize.x, request.viewSize.y, Bitmap.Config.ARGB_8888);
										Canvas c = new Canvas(bm);
										c.drawRGB(255, 255, 255);
										image.renderToCanvas(c);
										if (AppSettings.invertColors) {
											PdfLibrary.y(bm, bm.getWidth(), bm.getHeight());
										}
										bm.prepareToDraw();

										bitmap = bm.copy(Bitmap.Config.RGB_565, true);
										bm.recycle();
									} else {
										bitmap = ErrorPageBitmap.createErrorBitmap(layoutManager, request, document);
									}
								} else if (result == null) {
									File destFile = document.getFile();
									if (destFile.exists() && destFile.length() == 0) {
										bitmap = createPlaceholder(request);
									} else {
										bitmap = ErrorPageBitmap.createErrorBitmap(layoutManager, request, document);
									}
								}
							} catch (Exception e) {
								bitmap = null;
							}
						} else if (document.isDocx()) {
							if (renderer.featureFlags == null) {
								renderer.featureFlags = new Object();
							}
							if (request.song != null) {
								com.radaee.docx.Document doc = document.docxDocument;
								int state = document.docxState;
								// Docx documents follow the same state rules as PDF, and their
								// bitmap takes the full area with no one-pixel trim.
								if (state != -1 && state != -4) {
									if (doc == null || state == -3) {
										doc = layoutManager.renderDocx(document, request.song, document.password, null, 0);
									}
									if (doc != null) {
										try {
											Anchor anchor = request.song.getAnchor(request.pageIndex);
											Bitmap bm = Bitmap.createBitmap((int) area.width(), (int) area.height(), Bitmap.Config.ARGB_8888);
											if (BitmapUtils.drawPageBitmap(bm, document, pageData.getPage(anchor.filePage), request.scaleX) && document.isDocxDocumentValid()) {
												if (AppSettings.invertColors) {
													PdfLibrary.y(bm, bm.getWidth(), bm.getHeight());
												} else if (request.song.sharpen) {
													PdfLibrary.G(bm, bm.getWidth(), bm.getHeight(), request.song.sharpenLevel);
												}
												bm.prepareToDraw();

												bitmap = bm.copy(Bitmap.Config.RGB_565, true);
												bm.recycle();
											} else {
												if (document.isDocxDocumentValid()) {
													layoutManager.reloadDocx(request.absolutePage, request.song, document);
												}
												bitmap = null;
											}
										} catch (OutOfMemoryError er) {
											bitmap = null;
											layoutManager.handleOutOfMemory();
										} catch (ExceptionInInitializerError | UnsatisfiedLinkError | Exception er) {
											bitmap = null;
										}
									} else {
										bitmap = null;
									}
								} else {
									bitmap = null;
								}
							} else {
								bitmap = null;
							}
						} else if (document.isUnsupported()) {
							bitmap = createPlaceholder(request);
						} else {
							bitmap = null;
						}
					} else {
						// Blank and text documents are drawn by a SongRenderer onto a canvas of
						// the view size.
						if (renderer.emptyLoader == null) {
							renderer.emptyLoader = new EmptyLoader();
						}
						if (request.viewSize != null) {
							int bWidth = request.viewSize.x;
							int bHeight = request.viewSize.y;
							// Each side must be from 1 to 65534 pixels.
							if (bWidth > 0 && bHeight > 0 && bWidth < 65535 && bHeight < 65535) {
								// Every break out of this block leaves bitmap null.
								switch_construct:
								{
									Bitmap bm;
									try {
										bm = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
									} catch (OutOfMemoryError er) {
										layoutManager.handleOutOfMemory();
										break switch_construct;
									}
									if (bm == null) {
										break switch_construct;
									}
									Canvas canvas = new Canvas(bm);
									SongRenderer songRenderer = (SongRenderer) layoutManager.pageDataStore.renderers.get(document);
									boolean foundRenderer;
									if (songRenderer == null) {
										// a known entry without a renderer means the document could not be loaded
										if (layoutManager.pageDataStore.renderers.containsKey(document)) {
											break switch_construct;
										}
										songRenderer = layoutManager.createPageRender(request.absolutePage, request.song, document);
										if (songRenderer != null) {
											foundRenderer = true;
										} else {
											foundRenderer = false;
										}
									} else {
										foundRenderer = true;
									}
									Anchor anchor = request.song.getAnchor(request.pageIndex);
									if (anchor == null) {
										break switch_construct;
									}
									if (foundRenderer) {
										// With inversion on, the page starts as opaque white (-1),
										// which the XOR below turns black; otherwise
										// backgroundColorMode picks the fill, mode 4 uses the
										// custom colour, and any other mode leaves the canvas
										// unfilled.
										if (AppSettings.invertColors) {
											canvas.drawColor(-1);
										} else {
											int backgroundMode = AppSettings.backgroundColorMode;
											if (backgroundMode == 0) {
												canvas.drawColor(-1);
											} else if (backgroundMode == 1) {
												canvas.drawColor(-3375);
											} else if (backgroundMode == 2) {
												canvas.drawColor(-2500135);
											} else if (backgroundMode == 3) {
												canvas.drawColor(-2171137);
											} else if (backgroundMode == 4) {
												canvas.drawColor(AppSettings.customBackgroundColor);
											}
										}
										// Documents without a stored size are scaled by the
										// request directly. Laid-out documents are already at
										// fontScale, so an axis is stretched only when its request
										// scale exceeds fontScale beyond three-digit precision:
										// fontScale 1.0 with scales 1.5 and 0.8 stretches x by 1.5
										// and leaves y as it is.
										if (!document.hasSize()) {
											canvas.scale(request.scaleX, request.scaleY);
										} else {
											float fontScale = songRenderer.layout.fontScale;
											if (!AppUtils.equalsWithPrecision(fontScale, request.scaleX, 3) || !AppUtils.equalsWithPrecision(fontScale, request.scaleY, 3)) {
												if (request.scaleX > fontScale) {
													canvas.scale(request.scaleX / fontScale, 1.0F);
												}
												if (request.scaleY > fontScale) {
													canvas.scale(1.0F, request.scaleY / fontScale);
												}
											}
										}
										songRenderer.drawPage(canvas, pageData.getPage(anchor.filePage));
									} else {
										// With no renderer, a failure message is drawn in white on
										// dark grey, centred on the screen's dimensions rather
										// than the bitmap's.
										String noText = layoutManager.getActivity().getString(R.string.text_document_failed, document.path);
										Paint paint = new Paint();
										paint.setTextAlign(Paint.Align.CENTER);
										DisplayMetrics dm = layoutManager.getActivity().getResources().getDisplayMetrics();
										paint.setTextSize(dm.density * 20.0F);
										paint.setColor(-1);
										canvas.drawRGB(75, 75, 75);
										float textWidth = paint.measureText(noText);
										float actuallyUseful = dm.widthPixels * 0.75F;
										float yOffset = 0;
										// wrap the message when it is wider than three quarters of the screen
										if (textWidth > actuallyUseful) {
											Rect bounds = new Rect();
											paint.getTextBounds(noText, 0, noText.length(), bounds);
											// Each wrapped line moves down by 1.25 times the full
											// message's text height, and breakText cuts at the
											// widest prefix that fits.
											float lineSpacing = bounds.height() * 1.25F;
											while (textWidth > actuallyUseful) {
												int breakAt = paint.breakText(noText, true, actuallyUseful, null);
												String textPart = noText.substring(0, breakAt);
												noText = noText.substring(breakAt);
												canvas.drawText(textPart, dm.widthPixels / 2.0F, dm.heightPixels / 2.0F + yOffset, paint);
												yOffset += lineSpacing;
												textWidth = paint.measureText(noText);
											}
										}
										canvas.drawText(noText, dm.widthPixels / 2.0F, dm.heightPixels / 2.0F + yOffset, paint);
									}
									Bitmap pageBitmap = bm;
									// Only rendered pages are rotated; the failure message stays
									// upright.
									if (anchor.rotation != 0 && foundRenderer) {
										Matrix matrix = new Matrix();
										matrix.postRotate(anchor.rotation, bm.getWidth() / 2.0F, bm.getHeight() / 2.0F);
										try {
											pageBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
										} catch (OutOfMemoryError er) {
											layoutManager.handleOutOfMemory();
											break switch_construct;
										}
									}
									try {
										if (AppSettings.invertColors) {
											int width = pageBitmap.getWidth();
											int height = pageBitmap.getHeight();
											int size = width * height;
											int[] pixels = new int[size];
											pageBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
											for (int i = 0; i < size; ++i) {
												// XOR with 0xFFFFFF flips the red, green and blue
												// bits and keeps alpha, so opaque white 0xFFFFFFFF
												// becomes opaque black 0xFF000000.
												pixels[i] = pixels[i] ^ 16777215;
											}
											pageBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
										}
										bitmap = pageBitmap.copy(Bitmap.Config.RGB_565, true);
										pageBitmap.recycle();
									} catch (OutOfMemoryError er) {
										// keep the uncopied bitmap when there is no memory for the copy
										bitmap = pageBitmap;
										layoutManager.handleOutOfMemory();
									}
								}
							} else {
								bitmap = null;
							}
						} else {
							bitmap = null;
						}
					}
				} else {
					bitmap = null;
				}
			} else {
				bitmap = null;
			}
		} else {
			bitmap = null;
		}
		// Cancellation during rendering discards the result in the same way as cancellation before
		// it.
		if (this.cancelled.get()) {
			request.state = TaskState.Idle;
			return null;
		}
		// needsRetry is set when PdfLibrary.z returns true for the bitmap and fewer than three
		// retries have been made; onPostExecute counts the retries.
		request.needsRetry = bitmap != null && request.retryCount < 3 && PdfLibrary.z(bitmap, bitmap.getWidth(), bitmap.getHeight());
		return bitmap;
	}

	@Override
	public final void onCancelled(Bitmap result) {
		// Cancelled pages go back to Idle.
		this.request.state = TaskState.Idle;
		super.onCancelled(result);
	}

	@Override
	public final void onPostExecute(Bitmap bitmap) {
		PageSizeCache pageSizeCache = this.loader;
		PageLayoutManager layoutManager = pageSizeCache.layoutManager;
		PageData request = this.request;
		if (bitmap != null) {
			request.bitmap = bitmap;
			request.state = TaskState.Idle;
			// A retry recycles this bitmap and asks the cache to load the page again; once
			// retryCount reaches 3, the next result is accepted as it is.
			if (request.needsRetry) {
				bitmap.recycle();
				request.retryCount++;
				pageSizeCache.reload(request, true);
			} else {
				request.retryCount = 0;
				layoutManager.setPageDataFor(request);
			}
		} else {
			// A null result after cancellation finds the state already Idle and does nothing more.
			// Otherwise, if the layout manager set needsReflow, the flag is cleared, every page
			// view is emptied, scrolling is reset and a redraw is requested.
			if (request.state != TaskState.Idle) {
				request.state = TaskState.Idle;
				if (layoutManager.needsReflow) {
					layoutManager.needsReflow = false;
					PagedSheetView pageView = layoutManager.pagesView;
					if (pageView != null) {
						SparseArray<PageView> slots = pageView.pageViews;
						int count = slots.size();
						for (int i = 0; i < count; ++i) {
							PageView slot = slots.valueAt(i);
							slot.clearViews();
						}
						pageView.resetScrollState();
					}
					layoutManager.notifyRedraw();
				}
			}
		}
		// The page's render task is cleared on every path, including retries.
		this.request.renderTask = null;
	}

	/**
	 * The page shown for a file kind the reader cannot draw: a light grey page of the request's
	 * size with a darker frame, or null when the request has no size yet.
	 */
	public static Bitmap createPlaceholder(PageData request) {
		if (request.size == null || request.size.x < 1 || request.size.y < 1) {
			return null;
		}
		// Size 600x800 at scales 0.5 gives a 300x400 bitmap.
		int width = (int) (request.size.x * request.scaleX);
		int height = (int) (request.size.y * request.scaleY);
		if (width < 1 || height < 1) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xFFE0E0E0);
		Paint frame = new Paint();
		frame.setStyle(Paint.Style.STROKE);
		frame.setStrokeWidth(4.0F);
		frame.setColor(0xFF808080);
		// The 4-pixel stroke is centred on a rectangle inset by 2, so the frame lies fully inside
		// the bitmap.
		canvas.drawRect(2.0F, 2.0F, width - 2.0F, height - 2.0F, frame);
		return bitmap;
	}
}
