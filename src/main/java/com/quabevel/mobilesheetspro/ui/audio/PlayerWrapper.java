/*
 * Wraps one audio player behind a single play, pause, stop and load interface, backed either by
 * MsAudioPlayer or by Android's MediaPlayer, and chooses between them per file when load is
 * called. Native loads run on a shared static thread pool. Their results come back through
 * onLoadSuccess and onLoadFailure and are posted to mHandler, so listener callbacks arrive on the
 * thread that built the wrapper. Pause and stop are softened by a volume fade that steps through
 * mHandler. While a fade runs, requested loads and follow-up runnables are held in mFileToLoad and
 * mRunAfterPause and handled when it ends. Calls to the native player are made while holding
 * mLock. freeResources resets the state, so the next load, play, pause or stop calls create()
 * again.
 */
package com.quabevel.mobilesheetspro.ui.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.PlayerTask;
import unnamed.FileOpener;
import unnamed.PlayerTaskRunnable;
import unnamed.FileHelper;
import unnamed.SheetsApplication;
import unnamed.PageLayoutManager;
import unnamed.AudioPlaybackSettings;
import unnamed.Clock;
import unnamed.HighlightRunnable;
import unnamed.PlayerListener;

public class PlayerWrapper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    public static final int EXECUTOR_POOL_SIZE = 10;
    public static final int NUM_FADE_STEPS = 20;
    /**
     * Fade steps are posted FADE_TIME / NUM_FADE_STEPS = 300 / 20 = 15 ms apart (integer
     * division), so a fade from full volume takes about 20 steps, or roughly 300 ms.
     */
    public static final int FADE_TIME = 300;
    static final ArrayBlockingQueue<Runnable> mWorkQueue = new ArrayBlockingQueue<>(EXECUTOR_POOL_SIZE);
    /**
     * The pool is shared by every wrapper, with max(2, CPU_COUNT) core threads, up to max(2 *
     * CPU_COUNT, 4) threads and a queue of 10. When the queue is full and all threads are busy,
     * DiscardOldestPolicy drops the oldest queued task to make room for the new one.
     */
    static final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(Math.max(2, PageLayoutManager.CPU_COUNT), Math.max(PageLayoutManager.CPU_COUNT * 2, 4), 60, TimeUnit.SECONDS, mWorkQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * Extensions that may use the native player. load looks up the extension exactly as FileHelper
     * returns it, and any other extension falls back to MediaPlayer.
     */
    static HashMap<String, Boolean> NativeFileTypeMap = new HashMap<>();
    /**
     * These flags are static, so onPause and onResume on any instance affect the suspend state of
     * all instances.
     */
    protected static boolean mSuspending = false;
    protected static boolean mSuspended = false;

    static {
        NativeFileTypeMap.put("mp3", true);
        NativeFileTypeMap.put("mp4", true);
        NativeFileTypeMap.put("wav", true);
        NativeFileTypeMap.put("aif", true);
        NativeFileTypeMap.put("aiff", true);
        NativeFileTypeMap.put("aac", true);
        NativeFileTypeMap.put("m4a", true);
    }

    /**
     * Held weakly, so mContext.get() may return null. load then returns without doing anything,
     * and onLoadFailure reports failure instead of retrying.
     */
    protected WeakReference<Context> mContext;
    protected FileInputStream mInputStream;
    protected PlayerListener mListener;
    protected MsAudioPlayer mNativePlayer;
    protected MediaPlayer mPlayer;
    /**
     * Chosen per file in load, and forced to false by onLoadFailure when a native load fails and
     * the file is retried on MediaPlayer.
     */
    protected boolean mUsingNative = true;
    protected boolean mIsPrepared = false;
    protected boolean mIsPreparing = false;
    protected boolean mIsPlaying = false;
    protected boolean mIsStopped = false;
    protected boolean mIsPaused = false;
    /**
     * An empty string means no file is loaded. The failure paths reset it to empty.
     */
    protected String mLoadedFile = "";
    protected boolean mDoFadeIn = false;
    /**
     * The path deferred while a fade-out runs. finishFadeOut loads it and then clears it.
     */
    protected String mFileToLoad = null;
    protected boolean mFadingOut = false;
    protected float mFadeInVolume = 0f;
    protected float mVolume = 0f;
    protected float mReductionPerCall = 0f;
    protected float mIncreasePerCall = 0f;
    /**
     * Read by fadeOutVolume when the fade ends. true means pause; false with mIsFullStop false
     * means rewind to position 0; false with mIsFullStop true means a full stop.
     */
    protected boolean mPauseAfterFade = true;
    protected boolean mIsFullStop = false;
    /**
     * The volume to restore after a fade-out. finishFadeOut reapplies it, so a paused track
     * resumes at its old level.
     */
    protected float mStartingVolume = 0f;
    protected float mLeftLevel = 1.0f;
    protected float mRightLevel = 1.0f;
    protected boolean mUseMono = false;
    /**
     * Callbacks queued by pause and stop during a fade. fadeOutVolume runs and drains them once
     * the volume reaches zero. Access is synchronized on the queue itself.
     */
    final Queue<Runnable> mRunAfterPause = new ArrayDeque<>();
    protected boolean mCreated = false;
    protected boolean mIgnoreDisableAudio = false;
    protected float mPlaybackSpeed = 1.0f;
    protected float mFrequency = 1.0f;

    Handler mHandler;
    boolean mLoopForever = false;
    boolean mForceNative = false;
    boolean mSupportsFade = true;
    boolean mIsMidi = false;
    long mLastCompletion = 0;
    /**
     * Posted 5 s after onPause. suspendNative acts only if the static mSuspending flag is still
     * set, which onResume clears.
     */
    final Runnable pauseRunnable = new PlayerTaskRunnable(this, 1);
    final Runnable mFadeInRunnable;
    final Runnable mFadeOutRunnable;
    /**
     * Together these let only one native load run at a time. Any later request is parked in
     * mNextFileToLoad, where only the latest one is kept and an empty string means none, and it
     * starts after the current load succeeds or fails.
     */
    boolean mLoadingFile = false;
    String mNextFileToLoad = "";
    /**
     * Guards every call into mNativePlayer, because native loads run on pool threads while the
     * other calls come from the handler thread.
     */
    final Object mLock = new Object();

    /**
     * new Handler() binds to the Looper of the calling thread, so the wrapper must be built on a
     * thread that has one, usually the UI thread.
     */
    public PlayerWrapper(Context context, PlayerListener listener) {
        mListener = listener;
        mHandler = new Handler();
        mContext = new WeakReference<>(context);
        mFadeInRunnable = new PlayerTaskRunnable(this, 2);
        mFadeOutRunnable = new PlayerTaskRunnable(this, 3);
    }

    /**
     * loopForever is passed to the native player's initialize. forceNative lets create() and load
     * choose the native player even when the global setting is off. supportsFade false makes pause
     * and stop act at once.
     */
    public PlayerWrapper(Context context, PlayerListener listener, boolean loopForever, boolean forceNative, boolean supportsFade) {
        mListener = listener;
        mHandler = new Handler();
        mContext = new WeakReference<>(context);
        mFadeInRunnable = new PlayerTaskRunnable(this, 2);
        mFadeOutRunnable = new PlayerTaskRunnable(this, 3);
        mLoopForever = loopForever;
        mForceNative = forceNative;
        mSupportsFade = supportsFade;
    }

    /**
     * These static helpers let code outside the class reach the private handlers, which then run
     * on whatever thread invokes them.
     */
    public static void invokePlaybackComplete(PlayerWrapper player) {
        player.notifyPlaybackComplete();
    }

    public static void invokeSuspend(PlayerWrapper player) {
        player.suspendNative();
    }

    public static void invokeFadeOutVolume(PlayerWrapper player, boolean pauseAfterFade) {
        player.finishFadeOut(pauseAfterFade);
    }

    public static void invokeLoadFailureRetry(PlayerWrapper player) {
        player.retryLoadFailure();
    }

    public static void invokeLoadFailure(PlayerWrapper player) {
        player.notifyLoadFailed();
    }

    /**
     * Returns true when execute returns normally. Under DiscardOldestPolicy, a full queue drops an
     * older task instead of throwing.
     */
    public static boolean executeRunnable(Runnable r) {
        try {
            mExecutor.execute(r);
        } catch (RejectedExecutionException e) {
            return false;
        }
        return true;
    }

    public static void invokeLoadSuccess(PlayerWrapper player) {
        player.notifyLoadSucceeded();
    }

    public static void invokeInternalLoad(PlayerWrapper player, String path) {
        player.loadNativeFile(path);
    }

    /**
     * Resets the prepared state and records the path before either backend starts, so
     * onLoadFailure can retry mLoadedFile on MediaPlayer.
     */
    private void internalLoad(Context c, String path) throws IOException {
        mIsPrepared = false;
        mIsStopped = false;
        mLoadedFile = path;
        if (mUsingNative) {
            synchronized (mLock) {
                // A released native player may have a negative handle, so it is initialized again
                // before use.
                if (mNativePlayer.handle < 0) {
                    mNativePlayer.initialize(c, mLoopForever);
                }
                mIsPreparing = true;
                // If a native load is already running, the new path only overwrites the pending
                // slot. notifyLoadSucceeded or retryLoadFailure starts it later.
                if (mLoadingFile) {
                    mNextFileToLoad = mLoadedFile;
                } else {
                    mLoadingFile = true;
                    HighlightRunnable r = new HighlightRunnable(11, this, path);
                    executeRunnable(r);
                }
            }
        } else {
            if (mPlayer == null) {
                createMediaPlayer();
            } else {
                try {
                    // reset returns an existing MediaPlayer to its idle state so that
                    // setDataSource is accepted again. A failure here is ignored because the retry
                    // below recreates the player.
                    mPlayer.reset();
                } catch (Exception e) {
                }
            }

            if (c != null) {
                // The stream stays open, because MediaPlayer reads through its file descriptor. It
                // is closed on the next load or in freeResources.
                mInputStream = (FileInputStream) FileOpener.openInputStreamForPath(c, path);
                try {
                    mPlayer.setDataSource(mInputStream.getFD());
                } catch (Exception e) {
                    // try creating the media player again to see if it works
                    if (mPlayer != null)
                        mPlayer.release();
                    createMediaPlayer();
                    try {
                        mPlayer.setDataSource(mInputStream.getFD());
                    } catch (Exception e2) {
                        throw new IOException(e2);
                    }
                }
                // Preparation finishes asynchronously in onPrepared, or ends in onCompletion,
                // which reports a load failure if preparation never succeeded.
                mIsPreparing = true;
                try {
                    mPlayer.prepareAsync();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Clears mIsPlaying only when a backend exists, but marks the wrapper paused either way.
     */
    private void internalPause() {
        mIsStopped = false;
        mIsPaused = true;
        if (mUsingNative && mNativePlayer != null) {
            synchronized (mLock) {
                mNativePlayer.pause();
            }
            mIsPlaying = false;
        } else if (mPlayer != null) {
            try {
                mPlayer.pause();
            } catch (IllegalStateException ignored) {
            }
            mIsPlaying = false;
        }
    }

    /**
     * The backend is touched only once prepared. Before that, only the flags are reset.
     */
    private void internalStop() {
        mIsStopped = false;
        mIsPaused = false;
        mIsPlaying = false;
        if (mIsPrepared) {
            if (mUsingNative && mNativePlayer != null) {
                synchronized (mLock) {
                    mNativePlayer.stop();
                }
            } else if (mPlayer != null) {
                try {
                    mPlayer.stop();
                    mPlayer.seekTo(0);
                } catch (IllegalStateException ignored) {
                }
            }
        }
    }

    /**
     * Restores the pre-fade volume first, so the next file starts at the old level. A failed
     * deferred load is reported to the listener rather than thrown.
     */
    private void finishFadeOut(boolean ignore) {
        setVolume(mStartingVolume, mLeftLevel, mRightLevel, mUseMono);
        if (!ignore && mDoFadeIn) {
            // do the file load (if needed)
            if (mFileToLoad != null) {
                try {
                    load(mContext.get(), mFileToLoad, true);
                } catch (Exception ex) {
                    if (mListener != null) {
                        mListener.onLoadFailure(this);
                    }
                }
            }
        }
        mFileToLoad = null;
    }

    /**
     * Runs on a pool thread. Only the loadFile call holds mLock, and the result is routed to
     * onLoadSuccess or onLoadFailure, which post their follow-up to the handler thread.
     */
    private void loadNativeFile(String path) {
        boolean loadSuccess;
        synchronized (mLock) {
            loadSuccess = mNativePlayer.loadFile(path);
        }
        if (loadSuccess)
            onLoadSuccess();
        else
            onLoadFailure();
    }

    /**
     * Does nothing if onResume cleared mSuspending in the meantime, so a quick pause and resume
     * never suspends the native player.
     */
    private void suspendNative() {
        if (mNativePlayer != null && mSuspending) {
            synchronized (mLock) {
                mNativePlayer.suspend();
            }
            mSuspending = false;
            mSuspended = true;
        }
    }

    private void notifyLoadFailed() {
        mListener.onLoadFailure(PlayerWrapper.this);
        mLoadedFile = "";
    }

    /**
     * Reports the failure, then releases the single-load slot and starts any parked path. An
     * IOException from that second load is swallowed.
     */
    private void retryLoadFailure() {
        mListener.onLoadFailure(PlayerWrapper.this);
        mLoadedFile = "";
        mLoadingFile = false;
        if (mNextFileToLoad.length() > 0) {
            String next = mNextFileToLoad;
            mNextFileToLoad = "";
            try {
                internalLoad(mContext.get(), next);
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The listener hears of success before a pending native play request is honoured. The loading
     * slot is freed only after that, so a parked path is loaded last.
     */
    private void notifyLoadSucceeded() {
        mListener.onLoadSuccess(PlayerWrapper.this);
        if (mNativePlayer != null && mNativePlayer.isAwaitingPlayback())
            play();
        mLoadingFile = false;
        if (mNextFileToLoad.length() > 0) {
            String next = mNextFileToLoad;
            mNextFileToLoad = "";
            try {
                internalLoad(mContext.get(), next);
            } catch (IOException ignored) {
            }
        }
    }

    private void notifyPlaybackComplete() {
        mListener.onPlaybackComplete(PlayerWrapper.this);
    }

    public boolean awaitingPlayback() {
        if (mUsingNative && mNativePlayer != null && mNativePlayer.isAwaitingPlayback())
            return true;

        return false;
    }

    /**
     * Idempotent until freeResources clears mCreated. The native player is used only when forced,
     * or when the native library is loaded and native audio is enabled. Otherwise only a
     * MediaPlayer is built, and load then never picks native.
     */
    public void create() {
        if (mCreated)
            return;

        if (mForceNative || (SheetsApplication.nativeLoaded && AudioPlaybackSettings.nativeAudio)) {
            synchronized (mLock) {
                mNativePlayer = new MsAudioPlayer();
                mNativePlayer.owner = this;
                // A handle of -1 marks the player as not yet initialized, which internalLoad also
                // checks.
                mNativePlayer.handle = -1;
                mNativePlayer.initialize(mContext.get(), mLoopForever);
            }
        } else {
            createMediaPlayer();
        }
        mCreated = true;
    }

    public void createMediaPlayer() {
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnPreparedListener(this);
    }

    public void exitLoop() {
        if (mUsingNative) {
            if (mNativePlayer != null) {
                synchronized (mLock) {
                    mNativePlayer.exitLoop();
                }
            }
        }
    }

    /**
     * One step of the fade-in, rescheduled every 15 ms. The step is clamped to mFadeInVolume, so
     * the equality test is reached exactly. With a target of 0.6, each step adds 0.03 and it stops
     * after 20 steps.
     */
    public void fadeInVolume() {
        mVolume += mIncreasePerCall;
        if (mVolume > mFadeInVolume)
            mVolume = mFadeInVolume;

        if (mUsingNative && mNativePlayer != null) {
            synchronized (mLock) {
                mNativePlayer.setVolume(mVolume, mLeftLevel, mRightLevel, mUseMono);
            }
        } else {
            if (mPlayer != null) {
                mPlayer.setVolume(mLeftLevel * mVolume, mRightLevel * mVolume);
            }
        }

        if (mVolume == mFadeInVolume) {
            mDoFadeIn = false;
        } else {
            mHandler.postDelayed(mFadeInRunnable, FADE_TIME / NUM_FADE_STEPS);
        }
    }

    /**
     * One step of the fade-out. Clamping at 0 guarantees the equality test ends the loop. With
     * supportsFade false, it ends after a single step.
     */
    public void fadeOutVolume() {
        mVolume -= mReductionPerCall;
        if (mVolume < 0f)
            mVolume = 0f;

        if (mUsingNative && mNativePlayer != null) {
            synchronized (mLock) {
                mNativePlayer.setVolume(mVolume, mLeftLevel, mRightLevel, mUseMono);
            }
        } else {
            if (mPlayer != null) {
                mPlayer.setVolume(mLeftLevel * mVolume, mRightLevel * mVolume);
            }
        }

        if (mVolume == 0.0f || !mSupportsFade) {
            mFadingOut = false;
            mIsPlaying = false;
            // pause(false) ends here with a plain pause. pause(true) takes the next branch, which
            // rewinds to 0 and marks the player stopped, using a real stop only for MIDI. stop()
            // takes the full-stop branch.
            if (mPauseAfterFade) {
                internalPause();
            } else {
                if (!mIsFullStop) {
                    if (mIsMidi)
                        internalStop();
                    else
                        internalPause();
                    mIsStopped = true;
                    setPosition(0);
                    mIsFullStop = false;
                } else {
                    internalStop();
                }
            }
            // Queued callbacks run only after the pause or stop above has taken effect, and on the
            // handler thread.
            synchronized (mRunAfterPause) {
                Runnable rt = mRunAfterPause.poll();
                while (rt != null) {
                    rt.run();
                    rt = mRunAfterPause.poll();
                }
            }

            // After 50 ms, a follow-up task is posted with the pause flag. finishFadeOut, for
            // example, restores the volume and loads a deferred file when that flag is false.
            mHandler.postDelayed(new PlayerTask(this, mPauseAfterFade, 3), 50);
        } else {
            mHandler.postDelayed(mFadeOutRunnable, FADE_TIME / NUM_FADE_STEPS);
        }
    }

    /**
     * Pending fade steps are removed first, so none can run against a released player. A fade that
     * was in progress is turned into a stop.
     */
    public void freeResources(boolean synchronous) {
        mHandler.removeCallbacks(mFadeInRunnable);
        mHandler.removeCallbacks(mFadeOutRunnable);
        if (mFadingOut)
            internalStop();

        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException ignored) {
            }
            mInputStream = null;
        }
        MsAudioPlayer nativeRef = mNativePlayer;
        // A synchronous release holds mLock. With fastRelease, the asynchronous release skips the
        // lock, so it does not wait for a native load in progress.
        if (synchronous) {
            if (nativeRef != null) {
                synchronized (mLock) {
                    mNativePlayer.release();
                }
            }
        } else if (nativeRef != null) {
            if (AudioPlaybackSettings.fastRelease) {
                nativeRef.releaseAsync();
            } else {
                synchronized (mLock) {
                    mNativePlayer.releaseAsync();
                }
            }
        }

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        // Resetting mCreated means the next load, play, pause or stop builds a fresh native player
        // or MediaPlayer through create().
        mUsingNative = true;
        mIsPrepared = false;
        mIsPreparing = false;
        mIsPlaying = false;
        mIsStopped = false;
        mIsPaused = false;
        mLoadedFile = "";
        mDoFadeIn = false;
        mFileToLoad = null;
        mFadingOut = false;
        mLoadingFile = false;
        mNextFileToLoad = "";
        mFadeInVolume = 0f;
        mVolume = 0f;
        mReductionPerCall = 0f;
        mIncreasePerCall = 0f;
        mPauseAfterFade = true;
        mIsFullStop = false;
        mStartingVolume = 0f;
        mCreated = false;
    }

    /**
     * Falls back to MediaPlayer, which reports milliseconds, when the native player is not in use.
     * Returns 0 with no player.
     */
    public int getDuration() {
        if (mUsingNative && mNativePlayer != null) {
            synchronized (mLock) {
                return mNativePlayer.getDuration();
            }
        }
        if (mPlayer != null)
            return mPlayer.getDuration();
        return 0;
    }

    /**
     * Maps a signed semitone count to a playback frequency ratio. Only magnitudes 1 to 12 are in
     * the table. 0 or more than 12 gives 1.0, so 13 semitones means no change.
     */
    public float getFrequencyForInterval(int semitones) {
        float res;
        switch (Math.abs(semitones)) {
            case 1:
                res = 1.059463f;
                break;
            case 2:
                res = 1.122462f;
                break;
            case 3:
                res = 1.189207f;
                break;
            case 4:
                res = 1.259921f;
                break;
            case 5:
                res = 1.334840f;
                break;
            case 6:
                res = 1.414214f;
                break;
            case 7:
                res = 1.498307f;
                break;
            case 8:
                res = 1.587401f;
                break;
            case 9:
                res = 1.681793f;
                break;
            case 10:
                res = 1.781797f;
                break;
            case 11:
                res = 1.887749f;
                break;
            case 12:
                res = 2.0f;
                break;
            default:
                res = 1.0f;
                break;
        }

        // Downward shifts use the reciprocal: -12 gives 1 / 2.0 = 0.5.
        if (semitones < 0)
            return 1.0f / res;

        return res;
    }

    public String getLoadedFile() {
        return mLoadedFile;
    }

    public int getPosition() {
        if (mUsingNative) {
            if (mNativePlayer != null) {
                synchronized (mLock) {
                    return mNativePlayer.getPosition();
                }
            }
        } else {
            if (mPlayer != null)
                return mPlayer.getCurrentPosition();
        }
        return 0;
    }

    public boolean isCreated() {
        return mCreated;
    }

    public boolean isEndOfFile() {
        if (mNativePlayer != null) {
            synchronized (mLock) {
                return mNativePlayer.isEndOfFile();
            }
        }
        return false;
    }

    /**
     * For the native path, the wrapper's own flag is trusted. For MediaPlayer, the player must
     * also report that it is playing, so a track that ended reads as not playing.
     */
    public boolean isPlaying() {
        if (mIsPlaying) {
            if (mUsingNative || (mPlayer != null && mPlayer.isPlaying()))
                return true;

            return false;
        }
        return false;
    }

    public boolean isPrepared() {
        return mIsPrepared;
    }

    public boolean isPreparing() {
        return mIsPreparing;
    }

    /**
     * Does nothing when audio mode 2 is active, unless setIgnoreDisableAudio(true) was called. A
     * null context also returns without an error.
     */
    public void load(Context context, String path, boolean enableFadeIn) throws IOException {
        if ((AudioPlaybackSettings.audioMode == 2) && !mIgnoreDisableAudio)
            return;

        if (context == null) {
            return;
        }

        if (!mCreated)
            create();

        // Recorded before any deferral, because the end of a fade-out stops MIDI rather than
        // pausing it.
        mIsMidi = FileHelper.getFileExtension(path).equals("mid");
        // a fade out is in progress, remember the file to load
        if (mFadingOut) {
            mFileToLoad = path;
            return;
        }

        String currentFileName;
        // Changing files while audible fades the current file out first. finishFadeOut then loads
        // mFileToLoad. startFadeOut returns false only when the volume is not above zero, and then
        // the load goes ahead at once.
        if (mIsPlaying && (mVolume > 0.0f)) {
            mDoFadeIn = enableFadeIn;
            mFileToLoad = path;
            if (startFadeOut(false))
                return;
        }
        // Every load that reaches this point clears the fade-in request.
        mDoFadeIn = false;

        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException ignored) {
            }
            mInputStream = null;
        }

        // Defaults to MediaPlayer. The native player is chosen only if it exists, native audio is
        // enabled or forced, and the extension is in NativeFileTypeMap.
        mUsingNative = false;
        if (mNativePlayer != null && (AudioPlaybackSettings.nativeAudio || mForceNative)) {
            currentFileName = FileHelper.getFileExtension(path);

            mUsingNative = NativeFileTypeMap.containsKey(currentFileName);
        }

        internalLoad(context, path);
    }

    /**
     * Only the native player supports loop regions. With MediaPlayer, nothing is configured, and
     * the result only says whether a player exists.
     */
    public boolean loopBetween(double start, double end) {
        if (mUsingNative && mNativePlayer != null) {
            synchronized (mLock) {
                return mNativePlayer.loopBetween(start, end);
            }
        }

        return mPlayer != null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // if we're not using the native audio framework, we get notified here
        if (!mUsingNative && mListener != null) {
            // MediaPlayer completions within 250 time units of the previous one are ignored, so a
            // burst reaches the listener once.
            long diff = Math.abs(mLastCompletion - Clock.now());
            // don't fire repeatedly in less than 250ms
            if (diff > 250) {
                mIsPreparing = false;
                mIsPlaying = false;
                mIsStopped = false;
                mIsPaused = false;

                // if we didn't ever get into the prepared state, we can call this a load failure
                if (!mIsPrepared) {
                    mListener.onLoadFailure(this);
                    mLoadedFile = "";
                }
                mListener.onPlaybackComplete(this);
                mLastCompletion = Clock.now();
            }
        }
    }

    /**
     * Called from the native side, possibly on a pool thread. Failure is reported through the
     * handler when there is no context, no file, or a newer file is waiting. Otherwise the same
     * path is retried once on MediaPlayer.
     */
    public void onLoadFailure() {
        if (mListener != null && mUsingNative) {
            mIsPrepared = false;
            mIsPreparing = false;
            mIsPlaying = false;
            Context context = mContext.get();
            if (context == null || mLoadedFile == null || mLoadedFile.length() == 0 || mNextFileToLoad.length() != 0) {
                mHandler.post(new PlayerTaskRunnable(this, 7));
            } else {
                // Switching off native before internalLoad sends the retry down the MediaPlayer
                // branch, and clearing mLoadingFile keeps later native loads from being parked
                // forever.
                mUsingNative = false;
                mLoadingFile = false;
                try {
                    internalLoad(context, mLoadedFile);
                } catch (IOException ignored) {
                    mHandler.post(new PlayerTaskRunnable(this, 6));
                }
            }
        }
    }

    /**
     * Marks the player prepared and stopped at position 0 before posting, so play() works as soon
     * as the listener is told.
     */
    public void onLoadSuccess() {
        if (mListener != null && mUsingNative) {
            mIsPrepared = true;
            mIsPreparing = false;
            mIsPlaying = false;
            mIsStopped = true;
            mIsPaused = false;
            mHandler.post(new PlayerTaskRunnable(this, 4));
        }
    }

    /**
     * Suspension is delayed by 5 s, so a short trip out of the app does not suspend the native
     * player.
     */
    public void onPause() {
        mSuspending = true;
        mHandler.postDelayed(pauseRunnable, 5000);
    }

    public void onPlaybackComplete() {
        if (mListener != null && mUsingNative) {
            mIsPlaying = false;
            mHandler.post(new PlayerTaskRunnable(this, 5));
        }
    }

    @Override
    public void onPrepared(android.media.MediaPlayer mp) {
        mIsPrepared = true;
        mIsPreparing = false;
        mIsPlaying = false;
        mIsStopped = true;
        mIsPaused = false;
        if (!mUsingNative) {
            if (mListener != null) {
                mListener.onLoadSuccess(PlayerWrapper.this);
            }
        }
    }

    /**
     * Cancels a pending suspend. If one already happened, the native player is resumed without
     * taking mLock.
     */
    public void onResume() {
        if (mSuspending) {
            mHandler.removeCallbacks(pauseRunnable);
            mSuspending = false;
        }
        if (mSuspended && mNativePlayer != null) {
            mNativePlayer.resume();
            mSuspended = false;
        }
    }

    /**
     * run always executes exactly once: at once when nothing is playing or fading, otherwise after
     * the fade-out completes. stop = true leaves the player rewound and marked stopped, not just
     * paused.
     */
    public void pause(boolean stop, Runnable run) {
        if ((AudioPlaybackSettings.audioMode == 2) && !mIgnoreDisableAudio)
            return;

        if (!mCreated)
            create();

        mIsFullStop = false;
        if (mIsPrepared && mIsPlaying && !mFadingOut) {
            // use the fade out if available
            if ((mVolume > 0.0f) && mSupportsFade) {
                if (run != null) {
                    synchronized (mRunAfterPause) {
                        mRunAfterPause.add(run);
                    }
                }
                // startFadeOut receives !stop, so a normal pause keeps the position, while stop
                // rewinds once the fade ends.
                startFadeOut(!stop);
            } else {
                internalPause();
                mIsStopped = stop;
                if (run != null)
                    run.run();
            }
        } else {
            // A pause during an ongoing fade only changes how that fade ends.
            if (mSupportsFade && mFadingOut) {
                mPauseAfterFade = !stop;
                if (run != null) {
                    synchronized (mRunAfterPause) {
                        mRunAfterPause.add(run);
                    }
                }
            } else {
                if (run != null)
                    run.run();
            }
        }
    }

    /**
     * Requires a completed load. A call before preparation is dropped, not queued. The native
     * player separately keeps its own awaiting-playback state, which notifyLoadSucceeded honours.
     */
    public void play() {
        if ((AudioPlaybackSettings.audioMode == 2) && !mIgnoreDisableAudio)
            return;

        if (!mCreated)
            create();

        if (!mIsPrepared)
            return;

        if (!mIsPlaying && !mFadingOut) {
            // The fade-in sets the volume to 0 before the player starts, so no audio plays at full
            // level first.
            if (mSupportsFade && mDoFadeIn)
                startFadeIn();

            if (mUsingNative && mNativePlayer != null) {
                synchronized (mLock) {
                    mNativePlayer.play();
                }
                mIsPlaying = true;
                mIsPaused = false;
                mIsStopped = false;
            } else {
                if (mPlayer != null) {
                    // Speed and pitch are applied again before start, because setPitchShift stores
                    // a speed of 0 while not playing.
                    mPlayer.setPlaybackParams(mPlayer.getPlaybackParams()
                            .setSpeed(mPlaybackSpeed)
                            .setPitch(mFrequency));

                    if (!mPlayer.isPlaying()) {
                        try {
                            mPlayer.start();
                        } catch (IllegalStateException ignored) {
                        }
                    }
                    mIsPlaying = true;
                    mIsPaused = false;
                    mIsStopped = false;
                }
            }
        } else {
            // A play during a fade-out does not restart audio. It only flags fade-in, which
            // finishFadeOut and setVolume take into account.
            if (mSupportsFade && mFadingOut) {
                mDoFadeIn = true;
            }
        }
    }

    /**
     * Balance scales the current volume. The native player gets the levels and the mono flag
     * separately, while MediaPlayer gets each channel's product and ignores mono.
     */
    public void setBalance(float left, float right, boolean mono) {
        mLeftLevel = left;
        mRightLevel = right;
        mUseMono = mono;

        if (mUsingNative && mNativePlayer != null) {
            synchronized (mLock) {
                mNativePlayer.setVolume(mVolume, mLeftLevel, mRightLevel, mUseMono);
            }
        } else {
            if (mPlayer != null) {
                mPlayer.setVolume(mLeftLevel * mVolume, mRightLevel * mVolume);
            }
        }
    }

    public void setIgnoreDisableAudio(boolean ignore) {
        mIgnoreDisableAudio = ignore;
    }

    public void setIsRepeating(boolean repeat) {
        if (mNativePlayer != null) {
            synchronized (mLock) {
                mNativePlayer.setRepeating(repeat);
            }
        }
    }

    /**
     * The native player takes semitones directly. For MediaPlayer, the value is turned into a
     * frequency ratio, which play() reapplies on start.
     */
    public void setPitchShift(int semitones) {
        if (mUsingNative && mNativePlayer != null) {
            synchronized (mLock) {
                mNativePlayer.setPitchShift(semitones);
            }
        } else {
            if (mPlayer != null) {
                mFrequency = getFrequencyForInterval(semitones);

                try {
                    // When not actively playing, the pitch is set together with a speed of 0,
                    // which play() later replaces with mPlaybackSpeed.
                    if (mPlayer.isPlaying() && mIsPlaying)
                        mPlayer.setPlaybackParams(mPlayer.getPlaybackParams().setPitch(mFrequency));
                    else
                        mPlayer.setPlaybackParams(mPlayer.getPlaybackParams()
                                .setPitch(mFrequency).setSpeed(0));
                } catch (IllegalStateException ignored) {
                }
            }
        }
    }

    /**
     * MediaPlayer positions are whole milliseconds, so a fractional value is truncated.
     */
    public void setPosition(double position) {
        if (mUsingNative && mNativePlayer != null) {
            synchronized (mLock) {
                mNativePlayer.setPosition(position);
            }
        } else {
            if (mPlayer != null) {
                mPlayer.seekTo((int) position);
            }
        }
    }

    public void setPreventDelay(boolean prevent) {
        if (mNativePlayer != null)
            mNativePlayer.setPreventDelay(prevent);
    }

    public void setSupportsFade(boolean fade) {
        mSupportsFade = fade;
    }

    /**
     * Always stored. MediaPlayer gets the new speed immediately only while playing; otherwise
     * play() applies it on start.
     */
    public void setTempoSpeed(float speed) {
        mPlaybackSpeed = speed;
        if (mUsingNative && mNativePlayer != null) {
            synchronized (mLock) {
                mNativePlayer.setTempoSpeed(speed);
            }
        } else {
            if (mPlayer != null && mPlayer.isPlaying() && mIsPlaying) {
                try {
                    mPlayer.setPlaybackParams(mPlayer.getPlaybackParams().setSpeed(speed));
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * mStartingVolume is always updated, so the level to restore after a fade follows the latest
     * request. While a fade-in is pending, only its target changes. During a fade-out, the level
     * is not applied, because the fade owns mVolume until finishFadeOut restores it.
     */
    public void setVolume(float level, float left, float right, boolean mono) {
        mLeftLevel = left;
        mRightLevel = right;
        mUseMono = mono;
        mStartingVolume = level;
        if (mSupportsFade && mDoFadeIn) {
            mFadeInVolume = level;
        } else if (!mFadingOut) {
            mVolume = level;
            if (mUsingNative && mNativePlayer != null) {
                synchronized (mLock) {
                    mNativePlayer.setVolume(level, mLeftLevel, mRightLevel, mUseMono);
                }
            } else {
                if (mPlayer != null) {
                    mPlayer.setVolume(mLeftLevel * level, mRightLevel * level);
                }
            }
        }
    }

    /**
     * Ramps from 0 toward mFadeInVolume in steps of mFadeInVolume / 20. A target of 0 reaches its
     * goal on the first step.
     */
    public void startFadeIn() {
        float fadeInSteps = mFadeInVolume / NUM_FADE_STEPS;
        float newVolume = 0f;
        mIncreasePerCall = fadeInSteps;
        mVolume = newVolume;
        if (mUsingNative && mNativePlayer != null) {
            synchronized (mLock) {
                mNativePlayer.setVolume(mVolume, mLeftLevel, mRightLevel, mUseMono);
            }
        } else {
            if (mPlayer != null) {
                mPlayer.setVolume(mLeftLevel * newVolume, mRightLevel * newVolume);
            }
        }
        mHandler.postDelayed(mFadeInRunnable, FADE_TIME / NUM_FADE_STEPS);
    }

    /**
     * Returns false only when the volume is not above zero, since the first step leaves 95% of it.
     * With a volume of 0.8, the step is 0.04 and 0.76 is applied at once, then fadeOutVolume
     * continues every 15 ms.
     */
    public boolean startFadeOut(boolean pause) {
        mPauseAfterFade = pause;
        mStartingVolume = mVolume;
        // The pause choice and the starting volume are overwritten before this early return, so a
        // stop that arrives during a fade changes how that fade ends.
        if (mFadingOut) {
            return true;
        }

        // determine the reduction each call
        mReductionPerCall = mVolume / NUM_FADE_STEPS;
        float lessOne = mVolume - mReductionPerCall;
        if (lessOne <= 0f)
            return false;

        mFadingOut = true;
        mVolume = lessOne; // start on 2nd step. For speed, we start the first step now

        if (mUsingNative && mNativePlayer != null) {
            synchronized (mLock) {
                mNativePlayer.setVolume(mVolume, mLeftLevel, mRightLevel, mUseMono);
            }
        } else {
            if (mPlayer != null) {
                mPlayer.setVolume(mLeftLevel * lessOne, mRightLevel * lessOne);
            }
        }
        mHandler.postDelayed(mFadeOutRunnable, FADE_TIME / NUM_FADE_STEPS);
        return true;
    }

    /**
     * With fading available, the fade ends in a full stop through mIsFullStop, and run waits for
     * it. Otherwise the stop happens at once and run executes immediately.
     */
    public void stop(Runnable run) {
        if ((AudioPlaybackSettings.audioMode == 2) && !mIgnoreDisableAudio)
            return;

        if (!mCreated)
            create();

        // Unlike pause, this does not check mFadingOut. A stop during a fade re-marks it as a full
        // stop, and startFadeOut returns early.
        if (mIsPlaying && (mVolume > 0f) && mSupportsFade) {
            if (run != null) {
                synchronized (mRunAfterPause) {
                    mRunAfterPause.add(run);
                }
            }
            mIsFullStop = true;
            startFadeOut(false);
        } else {
            internalStop();
            if (run != null)
                run.run();
        }
    }
}
