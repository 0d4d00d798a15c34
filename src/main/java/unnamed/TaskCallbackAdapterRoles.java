// Roles moved out of TaskCallbackAdapter (ML Kit barcode, Play services client calls, media track quirks, WebDAV response parsing, and callbacks for screens that no app file hands this adapter): no app file builds it in these modes; kept out of the build.
package unnamed;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.view.View;

import com.quabevel.mobilesheetspro.ui.activities.RestoreActivity;
import com.quabevel.mobilesheetspro.ui.activities.TextEditorActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * One class implements many unrelated callback interfaces. mode records which constructor built
 * it, and target holds the object that each method casts to its own type. A method must only be
 * called in the role it was built for, or its cast throws ClassCastException.
 */
public final class TaskCallbackAdapterRoles
	implements TaskCallback, DelegateReadyListener, TextSizeListener, ElementChangeCallback, AnnotationModifiedListener,
	SearchResultListener, ClientCall, BarcodeReader, FailureCallback<Void> {

	private final int mode;

	/**
	 * The no-argument constructor (mode 9) leaves this null. Any method that reads target needs
	 * one of the other constructors.
	 */
	private Object target;


	/**
	 * Reads the adapter's target as a list of Track and joins each element's simple class name
	 * with " | ". Tracks of classes A and B give "A | B", and an empty list gives an empty string.
	 */
	public static String describeItems(TaskCallbackAdapter adapter) {
		final List<String> items = new ArrayList<>();

		for (final Object item : (List) adapter.target) {
			items.add(((Track) item).getClass().getSimpleName());
		}

		return String.join(" | ", items);
	}

	/**
	 * The list is copied, so later changes to the caller's list are not seen here.
	 */
	public TaskCallbackAdapterRoles(List magneticFields) {
		this.mode = 1;
		this.target = new ArrayList<>(magneticFields);
	}

	public TaskCallbackAdapterRoles(int mode, Object unused, Object target) {
		this.mode = mode;
		this.target = target;
	}


	public TaskCallbackAdapterRoles() {
		this.mode = 9;
	}

	/**
	 * Access checks are lifted once at construction so every later setFieldValue can write the
	 * field.
	 */
	public TaskCallbackAdapterRoles(Field method) {
		this.mode = 4;
		this.target = method;
		method.setAccessible(true);
	}

	@Override
	public void onSuccess(Void unused) {
	}

	/**
	 * These getters read BarcodeData fields straight through. getPoints hands back the array
	 * itself, not a copy.
	 */
	@Override
	public String getText() {
		return ((BarcodeData) this.target).rawValue;
	}

	@Override
	public int getValueType() {
		return ((BarcodeData) this.target).valueType;
	}

	@Override
	public int getFormat() {
		return ((BarcodeData) this.target).format;
	}

	@Override
	public Point[] getPoints() {
		return ((BarcodeData) this.target).cornerPoints;
	}

	/**
	 * Returns null when there are no corner points. Corners (3,5), (9,2), (4,8) give Rect(3, 2, 9,
	 * 8).
	 */
	@Override
	public Rect getBoundingBox() {
		final BarcodeData r = (BarcodeData) this.target;
		if (r.cornerPoints != null) {
			int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
			// Each point widens the running bounds. For (3,5) first, minX and maxX become 3 and
			// minY and maxY become 5. Then (9,2) moves maxX to 9 and minY to 2.
			for (int i = 0; i < r.cornerPoints.length; i++) {
				Point point = r.cornerPoints[i];
				minX = Math.min(minX, point.x);
				maxX = Math.max(maxX, point.x);
				minY = Math.min(minY, point.y);
				maxY = Math.max(maxY, point.y);
			}
			return new Rect(minX, minY, maxX, maxY);
		}
		return null;
	}

	/**
	 * Both RestoreActivity callbacks only raise a flag on the activity in target. Nothing here
	 * sets either flag back to false.
	 */
	@Override
	public void onDelegateReady(ActivityDelegate delegate) {
		((RestoreActivity) this.target).delegateReady = true;
	}

	@Override
	public void accept(Object client, Object sink) {
		try {
			// Mode 12 sends an event request; every other mode sends a callback request.
			switch (this.mode) {
				default:
					final CallbackRequest payload = (CallbackRequest) this.target;
					final CallbackClient callbackClient = (CallbackClient) client;
					final ResultSink sink2 = (ResultSink) sink;
					final CallbackServiceProxy service = (CallbackServiceProxy) callbackClient.getServiceProxy();
					// sink2 is not completed in this branch. It is only wrapped in the binder that
					// is written into the parcel.
					final ResultCallbackBinder callback = new ResultCallbackBinder(sink2);
					final Parcel data = Parcel.obtain();
					// The interface token is written first, so the receiving side can check the
					// descriptor before it reads the rest.
					data.writeInterfaceToken(service.descriptor);
					// reading the field makes sure the helper class is initialized
					final int loaded = ParcelHelper.loaded;
					// The binder goes ahead of the payload, so the receiving side must read the
					// fields in this same order.
					data.writeStrongBinder(callback);
					ParcelHelper.writeParcelable(data, payload);
					service.send(data, 2);
					break;
				case 12:
					final EventRequest request = (EventRequest) this.target;
					final EventClient eventClient = (EventClient) client;
					final ResultSink sink3 = (ResultSink) sink;
					final EventServiceProxy service2 = (EventServiceProxy) eventClient.getServiceProxy();
					final Parcel data2 = Parcel.obtain();
					data2.writeInterfaceToken(service2.descriptor);
					ParcelCodec.writeParcelable(data2, request);
					try {
						// Flag 1 makes this a one-way call with no reply, so the sink is completed
						// with null straight after sending.
						service2.remote.transact(1, data2, null, 1);
					} finally {
						// Recycled in finally so the parcel goes back to the pool even when
						// transact throws.
						data2.recycle();
					}
					sink3.setResult(null);
			}
		} catch (Throwable t) {
			// Passes checked exceptions on unchanged, without wrapping, even though accept
			// declares none.
			throw rethrow(t);
		}
	}

	@Override
	public void onStateChanged(boolean isBusy) {
		((RestoreActivity) this.target).stateChanged = true;
	}

	@Override
	public void onAnnotationAction(Object annotation, String action) {
		// A cleared reference means the editor is gone, and the event is then dropped. Any action
		// other than the three names is ignored.
		final AnnotationEditor annotationEditor = (AnnotationEditor) ((WeakReference) this.target).get();
		if (annotationEditor != null) {
			switch (action) {
				// Every handled action first clears pending, then calls the editor's matching
				// method. Create also passes the annotation's page.
				case "Edit":
					final Annotation2 annotation4 = (Annotation2) annotation;
					annotation4.pending = false;
					annotationEditor.updateAnnotation(annotation4);
					break;
				case "Create":
					final Annotation2 annotation3 = (Annotation2) annotation;
					annotation3.pending = false;
					annotationEditor.createAnnotation(annotation3.page, annotation3);
					break;
				case "Delete":
					final Annotation2 annotation2 = (Annotation2) annotation;
					annotation2.pending = false;
					annotationEditor.removeAnnotation2(annotation2);
					break;
			}
		}
	}

	/**
	 * Uses the same dispatch as onAnnotationAction, including the weak-reference check, under the
	 * other listener's method name.
	 */
	@Override
	public void onAnnotationEvent(Object annotation, String action) {
		final AnnotationEditor annotationEditor = (AnnotationEditor) ((WeakReference) this.target).get();
		if (annotationEditor != null) {
			switch (action) {
				case "Edit":
					final Annotation2 annotation4 = (Annotation2) annotation;
					annotation4.pending = false;
					annotationEditor.updateAnnotation(annotation4);
					break;
				case "Create":
					final Annotation2 annotation3 = (Annotation2) annotation;
					annotation3.pending = false;
					annotationEditor.createAnnotation(annotation3.page, annotation3);
					break;
				case "Delete":
					final Annotation2 annotation2 = (Annotation2) annotation;
					annotation2.pending = false;
					annotationEditor.removeAnnotation2(annotation2);
					break;
			}
		}
	}

	/**
	 * Cancels pending notifications under the observer's lock, then releases the handle and
	 * removes the observer from its owner's active set under the owner's lock.
	 */
	@Override
	public void onFailure(Throwable t) {
		final Observer observer = (Observer) this.target;
		synchronized (observer.lock) {
			final List<CallbackNotification> directCallbackNotifications = observer.callbackNotifications;
			if (directCallbackNotifications != null) {
				for (final CallbackNotification dn : directCallbackNotifications) {
					dn.cancel();
				}
				// Set to null so a second failure finds nothing left to cancel.
				observer.callbackNotifications = null;
			}
		}
		// Runs after the observer's lock is released. release and detach run on every failure,
		// even a second one that finds the notification list already null.
		observer.handle.release();
		final WeakReferenceHolder owner = observer.owner;
		owner.detach(observer);
		// The owner's lock is taken only after the observer's lock is released, so this method
		// never holds both at once.
		synchronized (owner.lock) {
			((LinkedHashSet) owner.activeObservers).remove(observer);
		}
	}

	@Override
	public void onQueryChanged(String query) {
		final SearchListController listener = (SearchListController) this.target;
		final SongAdapter adapter = (SongAdapter) listener.listView.getAdapter();
		try {
			// findPosition is called with true. For example, a result of 3 scrolls the list so
			// item 3 sits at the top with offset 0.
			int pos = adapter.findPosition(query, true);
			// A negative position means no match; the list stays where it is.
			if (pos >= 0) {
				listener.listView.setSelectionFromTop(pos, 0);
			}
		} catch (Exception e) {
			// a failed lookup leaves the selection unchanged
		}
	}

	/**
	 * Declaring the result as RuntimeException lets callers write "throw rethrow(t)", so the
	 * compiler sees that the branch ends.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable is thrown as it is,
		// whether checked or not.
		throw (T) thrown;
	}

	/**
	 * Matches the exact class only, unlike the two methods below, which also accept subclasses.
	 */
	public Track findFirstOf(Class clazz) {
		for (final Track track : (List<Track>) this.target) {
			if (track.getClass() == clazz) {
				return track;
			}
		}
		return null;
	}

	/**
	 * Stops at the first assignable track. An empty list returns false.
	 */
	public boolean hasInstanceOf(Class clazz) {
		for (final Track track : (List<Track>) this.target) {
			if (clazz.isAssignableFrom(track.getClass())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps the list's order and returns a new list, which is empty when nothing matches.
	 */
	public ArrayList filterByType(Class clazz) {
		final ArrayList filteredTracks = new ArrayList();
		for (final Track track : (List<Track>) this.target) {
			if (clazz.isAssignableFrom(track.getClass())) {
				filteredTracks.add(track);
			}
		}
		return filteredTracks;
	}

	/**
	 * Writes through the Field given to the constructor, which lifted its access checks. A value
	 * of the wrong type still throws IllegalArgumentException, and that is not caught here.
	 */
	public void setFieldValue(Serializable object, Object value) {
		try {
			((Field) this.target).set(object, value);
		} catch (IllegalAccessException e) {
			// An access failure is logged and the field is left unchanged.
			ErrorLogger.log(e);
		}
	}

	/**
	 * The IOException becomes an ErrorResult that carries only its message.
	 */
	@Override
	public void onError(IOException error) {
		((ResultCallback) this.target).onResult(new ErrorResult(error.getMessage()));
	}

	@Override
	public void onTasksUpdated(ElementData bg, ElementData fg) {
		// bg and fg are stored as backgroundTask and renderTask before refresh runs, so refresh
		// sees both new values.
		final PageSaver saver = (PageSaver) this.target;
		saver.host.renderState.renderTask = fg;
		saver.host.renderState.backgroundTask = bg;
		saver.refresh();
	}

	@Override
	public void onResultSelected(LibraryListItem result) {
		final SearchListController listener = (SearchListController) this.target;
		final BaseSongAdapter adapter = (SongAdapter) listener.listView.getAdapter();
		// indexOf finds the result in the adapter's items by equals, and that row is placed at the
		// top with offset 0.
		listener.listView.setSelectionFromTop(adapter.items.indexOf(result), 0);
	}

	@Override
	public void onCleared() {
		// Empty unimplemented method.
	}

	@Override
	public void onElementChanged(ElementData oldElementState, ElementData newElementState) {
		final ReaderToolbar toolbar = ((PageSaver) this.target).host.toolbar;
		// Stores the old state, not the new one.
		toolbar.thumbnailCache.currentElement = oldElementState;
		// Position mode is switched on only after the element has been stored in the thumbnail
		// cache.
		toolbar.setPositionMode(true);
	}

	/**
	 * onUpdate and onRefresh both just refresh the editor's menu state. They do nothing once the
	 * editor has been collected.
	 */
	@Override
	public void onUpdate() {
		final AnnotationEditor annotationEditor = (AnnotationEditor) ((WeakReference) this.target).get();
		if (annotationEditor != null) {
			annotationEditor.updateMenuState();
		}
	}

	@Override
	public void onRefresh() {
		final AnnotationEditor annotationEditor = (AnnotationEditor) ((WeakReference) this.target).get();
		if (annotationEditor != null) {
			annotationEditor.updateMenuState();
		}
	}

	@Override
	public void onResponse(HttpResponse response) {
		final ResultCallback finalCallback = (ResultCallback) this.target;
		// Status 207 (multi-status) counts as success even though isSuccessful is false.
		if (!response.isSuccessful() && response.code != 207) {
			// For a failing code such as 404, a Content-Type containing application/xml goes to
			// the parser. A missing or different Content-Type turns the response message into an
			// ErrorResult.
			final String contentType = HttpResponse.header(response, "Content-Type");
			// XML error bodies go to ErrorResponseParser, which reports to the callback itself.
			if (contentType != null && contentType.contains("application/xml")) {
				ErrorResponseParser.parse(response, finalCallback);
				return;
			}
			finalCallback.onResult(new ErrorResult(response.message));
			return;
		}
		ResponseBody body = response.body;
		// A length of -1 (unknown) is still parsed; only a missing body or a zero length is
		// reported as empty.
		if (body != null && body.contentLength() != 0L) {
			try (InputStream in = body.byteStream()) {
				// A new namespace-aware factory is made for each response. PropFindHandler
				// collects the responses that PropFindResult is built from.
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				// External entities are turned off so the parsed body cannot pull in outside
				// content.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser parser = factory.newSAXParser();
				PropFindHandler handler = new PropFindHandler();
				// Only a parse that completes reports success. Any exception, including one thrown
				// while setting the factory features, becomes an ErrorResult with its message.
				parser.parse(in, handler);
				PropFindResult rootNode = new PropFindResult(handler.responses);
				finalCallback.onResult(new SuccessResult(rootNode));
			} catch (Exception e) {
				finalCallback.onResult(new ErrorResult(e.getMessage()));
			} finally {
				// The response is closed whether parsing succeeds or fails.
				response.close();
			}
			return;
		}
		// Reached for a successful status whose body is missing or zero in length.
		finalCallback.onResult(new ErrorResult("Empty response body when parsing prop find result"));
	}
}
