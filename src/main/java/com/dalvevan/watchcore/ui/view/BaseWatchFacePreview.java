/*
 * An abstract Android view that previews a watch face inside a round or square watch mock-up
 * image, with subclasses doing the actual face drawing through hook methods. Subclasses draw into
 * a fixed 320x320 off-screen canvas, which onDraw scales and moves into the screen area of the
 * mock-up and clips to its circle or rectangle. The face is drawn only after the files named by
 * the subclass have been fetched from Firebase Storage into a per-class folder of app storage.
 * Their local paths are kept in two maps, where a null value marks a pending file. The code needs
 * setConfigIsRound before the first layout, setWatchFace and the file lists before
 * startResourcesDownload, and a download listener before loading completes. A Handler redraws
 * periodically outside ambient mode, and settings flow in through updateSetting and out through
 * updateSettingsFromPreview.
 */
package com.dalvevan.watchcore.ui.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.model.WatchFace;
import com.dalvevan.watchcore.model.WatchSetting;
import com.dalvevan.watchcore.utils.FirebaseUtils;
import com.dalvevan.watchcore.utils.PreferencesManager;
import com.dalvevan.watchcore.utils.WatchFaceSettingsListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public abstract class BaseWatchFacePreview extends View {


    public final String TAG = getClass().getSimpleName();
    public final String BATTERY_TITLE = "Battery";
    protected static final int MSG_UPDATE_TIME = 0;
    /**
     * Fallback redraw period in milliseconds, used when mConfig_UpdateTime is still zero.
     */
    protected final int UPDATE_MAX = 10000;  // 10 secs
    private boolean mIsToastShowed = false;
    private static final String PATH_RESOURCES_WATCHFACE = "resources_watchface";
    private static final String PATH_RESOURCES = "resources";
    /**
     * Redraw period in milliseconds for the timer handler; zero is replaced with UPDATE_MAX on the
     * first message.
     */
    protected long mConfig_UpdateTime;
    /**
     * Refreshed at the start of every onDraw so subclass drawing reads the current time.
     */
    protected Calendar mTime;
    /**
     * Centre of the inner off-screen canvas, not of the view; for the 320x320 canvas this is
     * 160,160.
     */
    protected float mCenterX;
    protected float mCenterY;
    /**
     * Centre of the view, set in onSizeChanged and used as the centre of the watch screen area.
     */
    protected float mMockUpCenterX;
    protected float mMockUpCenterY;
    protected float mScaleValue = 1;
    protected float mScaleValueY = 1;
    protected boolean mConfig_IsRound = false;
    protected boolean isInAmbientMode = false;
    /**
     * Cached background for subclasses; cleared on every ambient mode switch so it is rebuilt for
     * the new mode.
     */
    protected Bitmap mBackgroundBitmap;
    private Bitmap mMockUpBitmap;
    private Bitmap mInnerBitmap;
    private Canvas mInnerCanvas;
    /**
     * Ratio of view size to mock-up bitmap size, set in onSizeChanged; 1 until the first layout.
     */
    private  float mMockUpScaleX = 1;
    private  float mMockUpScaleY = 1;

    /**
     * Mock-up geometry in a 500-unit reference: the watch screen starts 65 by 64 units in from the
     * edge on the round mock-up and 130 by 130 on the square one.
     */
    private  final float REAL_MOCK_UP_SIZE = 500;
    private  final float REAL_CIRCLE_WATCH_X = 65;
    private  final float REAL_CIRCLE_WATCH_Y = 64;
    private  final float REAL_SQUARE_WATCH_X = 130;
    private  final float REAL_SQUARE_WATCH_Y = 130;

    /**
     * Fixed pixel size of the off-screen canvas that subclasses draw into, independent of the view
     * size.
     */
    private  final float INNER_CANVAS_X = 320;
    private  final float INNER_CANVAS_Y = 320;

    /**
     * Top-left corner of the watch screen area in view pixels, from setInnerDimensions.
     */
    private float mWatchX;
    private float mWatchY;
    /**
     * Size of the watch screen area in view pixels, and its ratio to the inner canvas size, both
     * from initInnerArea.
     */
    private float mInnerAreaWidth;
    private float mInnerAreaHeight;
    private float mInnerCanvasScaleX;
    private float mInnerCanvasScaleY;

    /**
     * Clip path for the watch screen: a circle on round mock-ups, a rectangle on square ones.
     */
    private Path mInnerArea;
    private File mResourcesDirectory;
    private String resourceDirectoryPath;
    private WatchFace mWatchFace;
    /**
     * Makes the download-finished callback fire only once per view.
     */
    private boolean mDownloadFinishedEventSent;
    private ResourceDownloadListener mOnResourceDownloadFinishedListener;
    private StorageReference mStorageReference;

    /**
     * Image names without extension, set by loadImages; ".png" is appended when building file and
     * storage paths.
     */
    private String[] mImageResourceNames;
    /**
     * Full file names set by loadTypeFace; these are fetched one after another, not in parallel.
     */
    private String[] mOtherFilesToDownloadNames;
    public  List<WatchSetting> mSettings;

    /**
     * Maps a resource name to its absolute local path; a key with a null value marks a download
     * that has started but not finished.
     */
    public HashMap<String,String> mImageResources;
    public HashMap<String,String> mOtherResources;

    protected Paint mBitmapPaint;
    protected Matrix mMatrix;

    /**
     * Latches to true once every tracked file has a path, after which the maps are no longer
     * scanned.
     */
    private boolean mAllFilesLoaded = false;
    /**
     * True when the stored timestamp of the last successful download differs from the watch
     * face's, which makes startResourcesDownload empty the folder first.
     */
    private boolean mReloadResources = false;
    private WatchFaceSettingsListener mWatchFaceSettingsListener;

    /**
     * Index of the next name in mOtherFilesToDownloadNames; reset to 0 after the last one.
     */
    private int mOtherResourcePosition = 0;
    private ProgressDialog mProgressDialog;

    /**
     * The maps, matrix and paint are created before initVars runs, so subclasses can use them
     * there. Because initVars is called from this superclass constructor, subclass field
     * initializers have not run yet at that point. The handler is a field initializer, so it
     * already exists when the first timer message is queued.
     */
    public BaseWatchFacePreview(Context context) {
        super(context);
        initFirebaseStorageReference();
        initResources();
        initVars();
        mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        initInnerCanvas(INNER_CANVAS_X, INNER_CANVAS_Y);
    }


    private void initFirebaseStorageReference() {
        mStorageReference = FirebaseUtils.getStorageReference();
    }

    /**
     * Set <code>WatchFace</code> to the Preview View
     * @param watchFace
     */
    public void setWatchFace(WatchFace watchFace) {
        this.mWatchFace = watchFace;

        // Compared with equals, so a watch face whose timestamp matches the last stored success
        // keeps its cached files.
        Long lastSuccessDownload = PreferencesManager.getLastSuccessDownload(getContext(), watchFace.getPackageName());

        mReloadResources = !lastSuccessDownload.equals(watchFace.getTimeStamp());
        Log.d(TAG, "Need to reload resources : " + mReloadResources);
    }

    /**
     * Sets listener for updating settings
     * @param watchFaceSettingsListener
     */
    public void setSettingsListener(WatchFaceSettingsListener watchFaceSettingsListener) {
        this.mWatchFaceSettingsListener = watchFaceSettingsListener;
    }

    /**
     * Requires setWatchFace, which supplies the storage path and the reload flag, and loadImages,
     * whose list is iterated without a null check. Images are requested all at once; other files
     * are requested one by one.
     */
    public void startResourcesDownload() {
        // Each subclass gets its own folder, named after its lowercased simple class name; for
        // example, MyFacePreview gives "myfacepreview".
        resourceDirectoryPath = this.getClass().getSimpleName().toLowerCase();
        mResourcesDirectory =  createResourceDirectory(resourceDirectoryPath);
        clearResourcesDirIfNeeded(mResourcesDirectory);
        downloadImageResources();
        downloadOtherResources();
    }

    /**
     * initializes fields: res <code>HashMap</code> for downloaded resources
     */
    private void initResources() {
        mImageResources = new HashMap<>();
        mOtherResources = new HashMap<>();
        mMatrix = new Matrix();
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }


    /**
     * Non-positive sizes leave the canvas unset; the centre fields become half the canvas size.
     */
    private void initInnerCanvas(float actualX, float actualY) {
        if (actualX <=0 || actualY <=0) {
            return;
        }
        mInnerBitmap = Bitmap.createBitmap((int)actualX, (int)actualY, Bitmap.Config.RGB_565);
        mInnerCanvas = new Canvas(mInnerBitmap);
        mCenterX = actualX/2;
        mCenterY = actualY/2;
    }

    /**
     * Initializing the variables - abstract method to be overridden by child classes.
     */
    protected abstract void initVars();

    /**
     * Create settings and subsettings for the ui
     */
    protected abstract void createSettings();

    /**
     * Updates the UI for the given setting key.
     */
    protected abstract boolean updateUiForKey(String key, int value);

    /**
     * Boolean variant, which every subclass must implement.
     */
    protected abstract boolean updateUiForKey(String key, boolean isEnable);
    /**
     * Updates the UI for the given setting key.
     */
    protected boolean updateUiForKey(String key, String value) {
        return false;
    }

    public boolean isInAmbientMode() {
        return isInAmbientMode;
    }

    public void setInAmbientMode(boolean inAmbientMode) {
        this.isInAmbientMode = inAmbientMode;
        onAmbientModeChanged(inAmbientMode);
    }

    public boolean isConfig_IsRound() {
        return mConfig_IsRound;
    }

    /**
     * Decodes the matching mock-up, recomputes the screen area from the current scale, redraws,
     * then notifies subclasses through onConfigRoundChanged.
     */
    public void setConfigIsRound(boolean isRound) {
        this.mConfig_IsRound = isRound;
        setMockUpBitmap(isRound);
        invalidate();
        onConfigRoundChanged(isRound);
    }

    protected void onConfigRoundChanged(boolean isRound) {}


    /**
     * Decodes resources based on the round of the device.
     * @param isRound whether the device is round or not
     */
    private void setMockUpBitmap(boolean isRound) {
        if (isRound) {
            mMockUpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mock_up_circle);
        } else {
            mMockUpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mock_up_square);
        }
        setInnerDimensions(isRound);
        initInnerArea(isRound);
    }

    /**
     * The offset is scaled from the 500-unit reference to bitmap pixels, then by the view scale.
     * Example: a round mock-up bitmap 500 pixels wide in a 1000-pixel view gives mMockUpScaleX 2
     * and mWatchX = 65 * 2 * (500 / 500) = 130. The division is done in float because
     * REAL_MOCK_UP_SIZE is a float.
     */
    private void setInnerDimensions(boolean isRound) {
        mWatchX = (isRound ? REAL_CIRCLE_WATCH_X : REAL_SQUARE_WATCH_X)* mMockUpScaleX * (mMockUpBitmap.getWidth()/REAL_MOCK_UP_SIZE);
        mWatchY = mMockUpScaleY * (isRound ? REAL_CIRCLE_WATCH_Y : REAL_SQUARE_WATCH_Y) * (mMockUpBitmap.getHeight()/REAL_MOCK_UP_SIZE);
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.mProgressDialog = progressDialog;
    }

    /**
     * The screen area is symmetric around the view centre, so its size is twice the distance from
     * the offset to the centre. Continuing the example with a centre of 500: the radius or
     * half-width is 500 - 130 = 370, the width is 740, and mInnerCanvasScaleX = 740 / 320 =
     * 2.3125. Values computed before the first onSizeChanged use zero centres and are replaced
     * there.
     */
    protected void initInnerArea( boolean isRound ) {
        mInnerArea = new Path();
        if (isRound) {
            mInnerArea.addCircle(mMockUpCenterX,mMockUpCenterY, mMockUpCenterX -mWatchX, Path.Direction.CCW);
        } else {
            float w = (mMockUpCenterX -mWatchX)*2;
            float h = (mMockUpCenterY -mWatchY)*2;
            mInnerArea.addRect(mWatchX, mWatchY, mWatchX+w, mWatchY+h, Path.Direction.CCW);
        }
        mInnerAreaWidth = (mMockUpCenterX -mWatchX)*2;
        mInnerAreaHeight = (mMockUpCenterY -mWatchY)*2;
        mInnerCanvasScaleX = mInnerAreaWidth / INNER_CANVAS_X;
        mInnerCanvasScaleY = mInnerAreaHeight / INNER_CANVAS_Y;

        Log.d(TAG, "innerArea w: " + mInnerAreaWidth + " h: " + mInnerAreaHeight );
        Log.d(TAG, "innerCanvasScaleX " + mInnerCanvasScaleX + " y: " + mInnerCanvasScaleY );
    }

    /**
     * Clearing the background forces subclasses to rebuild it. updateTimer then stops the redraw
     * loop in ambient mode, or restarts it on leaving ambient mode.
     */
    public void onAmbientModeChanged(boolean inAmbientMode) {
        mBackgroundBitmap = null;
        invalidate();
        updateTimer();
    }


    //----------------------------------------View Callbacks-----------------------------------------

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Reads mMockUpBitmap, so setConfigIsRound must have decoded it before the first layout.
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged viewX: " + getWidth() + " y: " + getHeight());
        Log.d(TAG, "onSizeChanged MockUpx: " + mMockUpBitmap.getWidth() + " y: " + mMockUpBitmap.getHeight());

        mMockUpCenterX = (float)w / 2;
        mMockUpCenterY = (float)h / 2;

        // Each axis is scaled on its own, so the mock-up stretches to the view's aspect ratio.
        mMockUpScaleX = (float)w / mMockUpBitmap.getWidth();
        mMockUpScaleY = (float)h / mMockUpBitmap.getHeight();
        // Decodes the mock-up again and recomputes the screen offsets and clip path with the new
        // scale and centre.
        setMockUpBitmap(mConfig_IsRound);
        Log.d(TAG, "onSizeChanged scaleMockUpx: " + mMockUpScaleX + " y: " + mMockUpScaleY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mTime = Calendar.getInstance();

        // The mock-up is drawn first at full view size; the face goes over it only once every
        // tracked resource has a local path.
        mMatrix.reset();
        mMatrix.postScale(mMockUpScaleX, mMockUpScaleY);
        canvas.drawBitmap(mMockUpBitmap, mMatrix, mBitmapPaint);

        if (allFilesLoaded()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // The listener is called without a null check, so it must be set before loading
            // completes.
            if (!mDownloadFinishedEventSent) {
                mOnResourceDownloadFinishedListener.onResourceDownloadFinished();
                mDownloadFinishedEventSent = true;
            }

            // The view canvas is clipped to the screen shape, and the inner canvas is cleared each
            // frame so the previous frame's drawing does not remain.
            canvas.clipPath(mInnerArea);
            mInnerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawWatch(mInnerCanvas);

            // Scaling comes before translating: the 320x320 bitmap is sized to the screen area,
            // then placed at its top-left corner. With the earlier numbers it becomes 740 pixels
            // wide and is shifted by 130.
            mMatrix.reset();
            mMatrix.postScale(mInnerCanvasScaleX, mInnerCanvasScaleY);
            mMatrix.postTranslate(mWatchX, mWatchY);
            canvas.drawBitmap(mInnerBitmap, mMatrix, mBitmapPaint);
        }
    }

    /**
     * Fixed drawing order: typeface, then background, then the face or the ambient face depending
     * on mode.
     */
    protected void drawWatch(Canvas canvas) {
        setTypeface();
        drawBg(canvas);
        if (isInAmbientMode()) {
            drawAmbient(canvas);
        } else {
            drawFace(canvas);
        }
    }

    protected void drawFace(Canvas canvas) {
    }
    protected void drawAmbient(Canvas canvas) {
    }

    protected void drawBg(Canvas canvas) {
        setBg();
    }

    protected void setBg() { }

    /** method for setting typeface */
    protected  void  setTypeface() {}


    /**
     * Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
     * registering anything. The level is the raw EXTRA_LEVEL value, or -1 when the extra is
     * absent, and is not divided by EXTRA_SCALE.
     */
    protected String getBatteryInfo() {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        Intent batteryStatus = getContext().registerReceiver(null, iFilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        return String.valueOf(Math.round(level));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing pending messages stops the redraw loop from outliving the view.
        mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
        super.onDetachedFromWindow();
    }


    // Handler that periodically redraws the preview while the timer should be running.
    private final Handler mUpdateTimeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (mConfig_UpdateTime == 0) {
                mConfig_UpdateTime = UPDATE_MAX;
            }
            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    invalidate();
                    // Reschedules only in active mode; in ambient mode the loop ends after this
                    // redraw until updateTimer restarts it.
                    if (shouldTimerBeRunning()) {
                        mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, mConfig_UpdateTime);
                    }
                    break;
            }
        }
    };

    /**
     * Returns whether the {@link #mUpdateTimeHandler} timer should be running. The timer
     * should only run in active mode.
     */
    private boolean shouldTimerBeRunning() {
        return !isInAmbientMode();
    }

    /**
     * Starts/stops the {@link #mUpdateTimeHandler} timer based on the state of the watch face.
     */
    protected void updateTimer() {
        // Removing pending messages first keeps a single chain; otherwise each call would start
        // another loop and multiply the redraws.
        mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
        if (shouldTimerBeRunning()) {
            mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches are tested against the inner area's bounding rectangle, not the circle.
                // Only ACTION_DOWN is forwarded.
                float eventX = event.getX() - mWatchX;
                float eventY = event.getY() - mWatchY;
                if (eventX > 0 && eventX < mInnerAreaWidth && eventY >0 && eventY < mInnerAreaHeight) {
                    // map the touch point into inner canvas coordinates
                    eventX = eventX * INNER_CANVAS_X/mInnerAreaWidth;
                    eventY = eventY * INNER_CANVAS_Y/mInnerAreaHeight;
                    // Example with the earlier numbers: a touch at view x 500 becomes 370 after
                    // the offset, and 370 * 320 / 740 = 160, the canvas centre.
                    onWatchTouch(MotionEvent.ACTION_DOWN, eventX, eventY);
                }
                break;
        }
        // Returns the base View result whether or not the touch was forwarded.
        return super.onTouchEvent(event);
    }

    /**
     * Coordinates arrive in inner canvas pixels, from 0 to 320 on each axis.
     */
    protected void onWatchTouch(int action, float x , float y) {

    }

    /**
     * Updates setting value changed from the UI.
     * @param isEnable new boolean value.
     */
    public void updateSetting(String configKey, boolean isEnable) {
        // The result of updateUiForKey is ignored, and the view redraws either way.
        updateUiForKey(configKey, isEnable);
        invalidate();
    }

    /**
     * Updates setting value changed from the UI.
     * @param value new integer value.
     */
    public void updateSetting(String configKey, int value) {
        updateUiForKey(configKey, value);
        invalidate();
    }

    /**
     * Updates setting value changed from the UI.
     * @param value new String value.
     */
    public void updateSetting(String configKey, String value) {
        updateUiForKey(configKey, value);
        invalidate();
    }

    public List<WatchSetting> getSettings() {
        return this.mSettings;
    }


    // method for creating time format list
    protected List<WatchSetting> getTimeSubSettings() {
        // Keys are "0" to "3"; only the first entry is passed true as its third argument.
        List<WatchSetting> timeFormatSubSetting = new ArrayList<>();
        timeFormatSubSetting.add(new WatchSetting(String.valueOf(0), "12(08:00)", true, null));
        timeFormatSubSetting.add(new WatchSetting(String.valueOf(1), "12(8:00)", false, null));
        timeFormatSubSetting.add(new WatchSetting(String.valueOf(2), "24(08:00)", false, null));
        timeFormatSubSetting.add(new WatchSetting(String.valueOf(3), "24(8:00)", false, null));

        return timeFormatSubSetting;
    }

    /**
     * Only stores the file names; downloading happens in startResourcesDownload, so this must be
     * called before it.
     */
    protected void loadTypeFace(String resDir, String baseURL, String... fullFileNames) {
        mOtherFilesToDownloadNames = fullFileNames;
    }

    /**
     * Handles one file per call. An existing file is recorded and the chain moves on
     * synchronously. A missing file is fetched, and the chain continues from its success callback.
     * On failure the chain stops with that entry still null, so allFilesLoaded stays false.
     */
    private void downloadOtherResources() {
        if (mOtherFilesToDownloadNames != null) {
            final String resourceName = mOtherFilesToDownloadNames[mOtherResourcePosition];
            final File resourceFile = new File(mResourcesDirectory, resourceName);

            if (!resourceFile.exists() ) {
                downloadNextOtherResource(resourceName, resourceFile);
            } else {
                saveOtherResourceToMap(resourceName, resourceFile.getAbsolutePath());
                incrementOtherResourcePosAndContinue();
            }
        }
    }

    private void downloadNextOtherResource(final String resourceNameWithExtension, final File resourceFile) {
        String pathForReference = buildPathForStorageReference(resourceNameWithExtension);
        final StorageReference resourceReference  = mStorageReference.child(pathForReference);
        // The null placeholder is set before the request so allOtherFilesLoaded treats this file
        // as pending.
        mOtherResources.put(resourceNameWithExtension, null);

        resourceReference.getFile(resourceFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                saveOtherResourceToMap(resourceNameWithExtension, resourceFile.getAbsolutePath());
                incrementOtherResourcePosAndContinue();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.d(TAG, "onFailure: resourceName: " + resourceNameWithExtension + " resourceReference.getName():" + resourceReference.getName() + " resourceReference.getPath():" + resourceReference.getPath());
                exception.printStackTrace();
                downloadingError();
            }
        });
    }

    /**
     * saveOtherResourceToMap has already advanced the position. Example with two names: after the
     * second is saved the position is 2, equal to the length, so it resets to 0 and the chain
     * stops.
     */
    private void incrementOtherResourcePosAndContinue() {
        if (mOtherResourcePosition == mOtherFilesToDownloadNames.length) {
            mOtherResourcePosition = 0;

        } else {
            downloadOtherResources();
        }
    }

    /**
     * Deletes only the direct children; File.delete does not remove a non-empty subdirectory.
     */
    private void clearDir(File resourcesDir) {
        String[] children = resourcesDir.list();
        for (int i = 0; i < children.length; i++) {
            new File(resourcesDir, children[i]).delete();
        }
    }

    /**
     * Like loadTypeFace, stores names only; they must be set before startResourcesDownload.
     */
    protected void loadImages(String resDir, String baseURL, String... fileRes) {
        this.mImageResourceNames = fileRes;
    }

    /**
     * Missing images are all requested in parallel, and existing ones are recorded at once. The
     * local file name matches the storage file name, which is the name plus ".png".
     */
    private void downloadImageResources() {
        for (final String resourceName : mImageResourceNames) {
            String resourceFileName = resourceName + ".png";
            final File resourceFile = new File(mResourcesDirectory, resourceFileName);
            if (!resourceFile.exists()) {
                downloadImageResource(resourceName, resourceFile);
            } else {
                saveImageResourceToMap(resourceName, resourceFile.getAbsolutePath());
            }
        }
    }

    private void downloadImageResource(final String resourceName, final File resourceFile) {
        String pathForReference = buildPathForStorageReference(resourceName + ".png");
        // Marks the image as pending before the request starts, so drawing waits for it.
        mImageResources.put(resourceName, null);
        final StorageReference resourceReference = mStorageReference.child(pathForReference);

        resourceReference.getFile(resourceFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                Log.d(TAG, "onSuccess: downloaded: " + taskSnapshot.getStorage().getPath());
                saveImageResourceToMap(resourceName, resourceFile.getAbsolutePath());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.d(TAG, "onFailure: resourceName: " + resourceName + " resourceReference.getName():" + resourceReference.getName() + " resourceReference.getPath():" + resourceReference.getPath());
                exception.printStackTrace();
                downloadingError();
            }
        });

    }

    /**
     * Replacing the null placeholder with a path is what lets allImagesLoaded pass for this entry.
     */
    private void saveImageResourceToMap(String imageResourceName, String imageAbsolutePath) {
        mImageResources.put(imageResourceName, imageAbsolutePath);
    }

    /**
     * Also advances the sequential position, so every recorded other file, cached or downloaded,
     * moves the chain forward.
     */
    private void saveOtherResourceToMap(String imageResourceName, String imageAbsolutePath) {
        mOtherResources.put(imageResourceName, imageAbsolutePath);
        mOtherResourcePosition += 1;
    }


    @NonNull
    private String buildPathForStorageReference(String resourceFileName) {
        return PATH_RESOURCES_WATCHFACE + "/" +
                mWatchFace.getClassName() + "/" +
                PATH_RESOURCES + "/" +
                resourceFileName;
    }

    private File createResourceDirectory(String directoryPath) {
        // The folder sits under the app's private files directory and is created with any missing
        // parents.
        final File resourcesDir = new File(getContext().getFilesDir(), directoryPath);

        if (!resourcesDir.exists()) {
            resourcesDir.mkdirs();
        }
        return resourcesDir;

    }

    private void clearResourcesDirIfNeeded(File resourceDir) {
        // Clears only when the timestamps differ, so the exists checks that follow download stale
        // files again instead of reusing them.
        if (mReloadResources) {
            Log.d(TAG, "clear dir image load");
            clearDir(resourceDir);
        }
    }

    /**
     * Once this is true it stays true. On the first success the watch face timestamp is stored, so
     * a later setWatchFace with the same timestamp skips clearing.
     */
    private boolean allFilesLoaded() {

        if (!mAllFilesLoaded) {
            mAllFilesLoaded = allImagesLoaded() && allOtherFilesLoaded();
            if (mAllFilesLoaded) {
                Log.d(TAG, "ALL FILES LOADED SUCCESS for " + mWatchFace.getPackageName() + " time: " + mWatchFace.getTimeStamp());
                PreferencesManager.setLastSuccessDownload(getContext(), mWatchFace.getPackageName(), mWatchFace.getTimeStamp());
            }
        }
        return mAllFilesLoaded;
    }

    private boolean allImagesLoaded() {
        if (mAllFilesLoaded) {
            return false;
        }
        // Any null value means a pending download; an empty map counts as loaded.
        for (Map.Entry<String, String> resFilePair : mImageResources.entrySet()) {
            if (resFilePair.getValue() == null) {
                return false;
            }
        }

        return true;
    }

    private boolean allOtherFilesLoaded() {
        if (mAllFilesLoaded) {
            return false;
        }
        // Same rule as for images: a null value is pending, and an empty map counts as loaded.
        for (Map.Entry<String, String> resFilePair : mOtherResources.entrySet()) {
            if (resFilePair.getValue() == null) {
                return false;
            }
        }

        return true;
    }


    /**
     * The host registers here to learn when onDraw first finds every file loaded.
     */
    public void setOnResourceDownloadFinishedListener(ResourceDownloadListener onPreviewAssetDownloader) {
        this.mOnResourceDownloadFinishedListener = onPreviewAssetDownloader;
    }

    private void downloadingError() {
        // The cast requires the view to be created with an Activity context; the method returns
        // quietly if that activity is finishing.
        Activity hostActivity = (Activity) getContext();
        if (hostActivity == null || hostActivity.isFinishing()) {
            return;
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // The toast appears at most once per view instance, even when several downloads fail.
        if (!mIsToastShowed) {
            Toast.makeText(getContext(),getContext().getString(R.string.error_downloading), Toast.LENGTH_SHORT).show();
            mIsToastShowed = true;
        }
    }

    public interface ResourceDownloadListener {
        void onResourceDownloadFinished();
    }

    /**
     * Pushes a change made inside the preview, for example from onWatchTouch, out to the settings
     * listener; does nothing if no listener is set.
     */
    protected final void updateSettingsFromPreview(String configKey, int value) {
        if (mWatchFaceSettingsListener != null) {
            mWatchFaceSettingsListener.updateSettings(configKey, value);
            Log.d(TAG, "updateSettings: key: " + configKey + " value: " + value);
        }
    }

    protected final void updateSettingsFromPreview(String configKey, String value) {
        if (mWatchFaceSettingsListener != null) {
            mWatchFaceSettingsListener.updateSettings(configKey, value);
            Log.d(TAG, "updateSettings: key: " + configKey + " value: " + value);
        }
    }

    protected final void updateSettingsFromPreview(String configKey, boolean value) {
        if (mWatchFaceSettingsListener != null) {
            mWatchFaceSettingsListener.updateSettings(configKey, value);
            Log.d(TAG, "updateSettings: key: " + configKey + " value: " + value);
        }
    }
}
