/*
 * Connects the face tracker to key actions. The constructor holds the host activity weakly, fills
 * the gesture-to-action table and builds a FaceTracker that shares that table. startFaceDetection
 * checks the settings and the sheet view, builds the landmarker and, through
 * requestCameraPermission, asks for the camera once before tracking starts. Each gesture callback
 * maps to an id from 1 to 11, and notifyFaceAction passes the bound action to the session's key
 * handler. running holds detection back while a permission request is outstanding.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseIntArray;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Face gestures: loads the action bound to each gesture, asks for the camera permission, starts
 * the face tracker and runs the bound key action when the tracker reports a gesture.
 */
public final class FaceGestureController implements FaceDetectorListener {
   public final int kind;
   /**
    * A WeakReference to the host activity, or null when no activity was available at construction.
    */
   public Object target;
   /**
    * The FaceTracker, created in the constructor or, when missing, in startFaceDetection.
    */
   public Object pending;
   /**
    * The SparseIntArray from gesture id to action; the tracker receives this same object, so
    * loadGestureActions refills it in place.
    */
   public Object delegate;
   public boolean running;

   public FaceGestureController(HostActivity activity) {
      this.kind = 2;
      SparseIntArray actions = new SparseIntArray();
      this.delegate = actions;
      this.running = false;
      // Falls back to the application's current activity. If there is none, target and pending
      // stay null and the permission and detection methods must not be called.
      if (activity == null) {
         HostActivity current = SheetsApplication.instance.activity;
         if (current != null) {
            activity = current;
         }
      }
      if (activity != null) {
         this.target = new WeakReference<>(activity);
         // Fills the table before the tracker is built, so the tracker starts with the saved
         // bindings; the landmarker itself is built later, in startFaceDetection.
         this.loadGestureActions(activity);
         SharedPreferences preferences = activity.getSharedPreferences("face_gesture", 0);
         this.pending = new FaceTracker(activity, this, preferences, actions);
      }
   }

   /**
    * A result of 0 means the permission is granted.
    */
   public boolean hasCameraPermission() {
      // target must be set; the permission is checked against the activity it still holds.
      return androidx.core.content.ContextCompat.checkSelfPermission((Context) ((WeakReference) this.target).get(), "android.permission.CAMERA") == 0;
   }

   @Override
   public void onCameraError(String message) {
      // The activity is held weakly, so it may already be gone; the message is then dropped.
      Activity activity = (HostActivity) ((WeakReference) this.target).get();
      if (activity != null) {
         AppUtils.showSnackbarMessage(activity, activity.getWindow().getDecorView(), message, 1);
      }
   }

   public void notifyFaceAction(int gesture) {
      FaceTracker detector = (FaceTracker) this.pending;
      // gesture indexes the tracker's array directly, so it must lie within the array's length.
      if (detector != null) {
         // gesture is the same id as the keys stored by loadGestureActions (1 to 11). A negative
         // action means the gesture is not bound to anything.
         int action = detector.gestures[gesture].action;
         if (action >= 0) {
            // With no session key handler, the gesture is dropped.
            PedalKeyHandler handler = SheetsApplication.instance.sessionState;
            if (handler != null) {
               handler.onKeyAction(action);
            }
         }
      }
   }

   public void loadGestureActions(HostActivity activity) {
      SparseIntArray actions = (SparseIntArray) this.delegate;
      // The table is looked up before the null check, so a null activity leaves the existing
      // bindings untouched.
      if (activity == null) {
         return;
      }
      SharedPreferences preferences = activity.getSharedPreferences("face_gesture", 0);
      // Every gesture defaults to action 0 when no preference has been saved.
      actions.put(1, preferences.getInt("smile_action", 0));
      // The ids match the callbacks below, e.g. a saved "left_wink_action" of 3 maps id 2 to 3,
      // and onLeftWink sends id 2.
      actions.put(2, preferences.getInt("left_wink_action", 0));
      actions.put(3, preferences.getInt("right_wink_action", 0));
      actions.put(4, preferences.getInt("turn_head_left_action", 0));
      actions.put(5, preferences.getInt("turn_head_right_action", 0));
      actions.put(6, preferences.getInt("tilt_head_up_action", 0));
      actions.put(7, preferences.getInt("tilt_head_down_action", 0));
      actions.put(8, preferences.getInt("raise_eyebrows_action", 0));
      actions.put(9, preferences.getInt("open_mouth_action", 0));
      actions.put(10, preferences.getInt("move_lips_left_action", 0));
      actions.put(11, preferences.getInt("move_lips_right_action", 0));
   }

   @Override
   public void onSmile() {
      this.notifyFaceAction(1);
   }

   @Override
   public void onLeftWink() {
      this.notifyFaceAction(2);
   }

   @Override
   public void onRightWink() {
      this.notifyFaceAction(3);
   }

   @Override
   public void onTurnHeadLeft() {
      this.notifyFaceAction(4);
   }

   @Override
   public void onTurnHeadRight() {
      this.notifyFaceAction(5);
   }

   /**
    * Ids follow loadGestureActions, not the order of the listener methods: raise eyebrows is 8 and
    * open mouth is 9, while tilting up and down are 6 and 7.
    */
   @Override
   public void onRaiseEyebrows() {
      this.notifyFaceAction(8);
   }

   @Override
   public void onOpenMouth() {
      this.notifyFaceAction(9);
   }

   @Override
   public void onTiltHeadUp() {
      this.notifyFaceAction(6);
   }

   @Override
   public void onTiltHeadDown() {
      this.notifyFaceAction(7);
   }

   @Override
   public void onMoveLipsLeft() {
      this.notifyFaceAction(10);
   }

   @Override
   public void onMoveLipsRight() {
      this.notifyFaceAction(11);
   }

   public void requestCameraPermission() {
      if (!this.hasCameraPermission()) {
         // running marks a permission request that is still outstanding, so the system dialog is
         // shown only once. The request code must match the one handled when the result comes
         // back.
         if (!this.running) {
            ((HostActivity) ((WeakReference) this.target).get()).requestPermissions(new String[]{"android.permission.CAMERA"}, 154321);
            this.running = true;
         }
         return;
      }
      // Only reached when the camera permission is already granted.
      this.startFaceDetection();
   }

   public void startFaceDetection() {
      Reference activityRef = (WeakReference) this.target;
      // The activity reference may have been cleared. In that case it is taken again from the
      // application and the gesture actions are reloaded. If a permission request is still
      // outstanding, the method stops there.
      if (activityRef == null || activityRef.get() == null) {
         if (SheetsApplication.instance.activity == null) {
            return;
         }
         Reference reference = new WeakReference<>(SheetsApplication.instance.activity);
         this.target = reference;
         this.loadGestureActions((HostActivity) reference.get());
         if (this.running) {
            return;
         }
      }
      // Permission granted since the request was made, so clear the outstanding-request flag.
      if (this.running && this.hasCameraPermission()) {
         this.running = false;
      }
      // May be null when the weak reference has been cleared; the tracker is then neither created
      // nor started.
      HostActivity activity = (HostActivity) ((WeakReference) this.target).get();
      // Detection needs face gestures enabled in LocaleSettings, no outstanding request, and a
      // sheet view that accepts input and is not locked; otherwise the call does nothing.
      if (LocaleSettings.faceGesturesEnabled && !this.running) {
         ReaderController sheetView = SheetsApplication.instance.sheetView;
         if (sheetView != null && sheetView.inputEnabled && !sheetView.isLocked()) {
            FaceTracker detector = (FaceTracker) this.pending;
            // The detector is created lazily and started before the permission check. If
            // permission is missing, detection only continues when no request is outstanding.
            if (detector == null) {
               if (activity == null) {
                  return;
               }
               SharedPreferences preferences = activity.getSharedPreferences("face_gesture", 0);
               FaceTracker created = new FaceTracker(activity, this, preferences, (SparseIntArray) this.delegate);
               this.pending = created;
               created.createLandmarker();
               if (!this.hasCameraPermission()) {
                  // Since running was false at this point, this sends the request and sets
                  // running, so tracking does not start in this call.
                  this.requestCameraPermission();
                  if (this.running) {
                     return;
                  }
               }
            } else if (detector.faceLandmarker == null) {
               // A tracker with no landmarker gets one built; without permission, this branch asks
               // for it and returns before tracking.
               detector.createLandmarker();
               if (!this.hasCameraPermission()) {
                  this.requestCameraPermission();
                  return;
               }
            }
            // The detector is attached to the activity that is current now, which may differ from
            // the one it was created with.
            if (activity != null) {
               ((FaceTracker) this.pending).startTracking(activity);
            }
         }
      }
   }
}
