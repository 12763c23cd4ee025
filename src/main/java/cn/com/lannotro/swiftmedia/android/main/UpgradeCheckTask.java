/*
 * Runs an app upgrade check off the UI thread and then drives the prompts and the optional APK
 * download. doInBackground registers the device, asks the version client about the installed
 * version name, and fills shared fields (response, upgrade type, download URL, latest version)
 * that onPostExecute reads on the UI thread to pick an optional dialog, a forced dialog or a
 * toast. Dialog buttons open the store listing for this package or download the APK directly, with
 * progress shown in one notification. A finished file is offered for install only when its package
 * name and signature set match the installed app. A static task reference keeps downloads to one
 * at a time across instances.
 */
package cn.com.lannotro.swiftmedia.android.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lannotro.commons.http.HttpClientException;
import cn.com.lannotro.swiftmedia.android.Constants;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.DownloadUrlTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.android.view.PureDialog;
import cn.com.lannotro.swiftmedia.sdk.client.DeviceClient;
import cn.com.lannotro.swiftmedia.sdk.client.VersionClient;
import cn.com.lannotro.swiftmedia.sdk.model.VersionClientResponse;

import com.nexstreaming.nexplayerengine.NexPlayer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ph.com.smart.viewstream.R;

/**
 * 
 * <br>
 * <b>功能：</b>检查App升级<br>
 */
public class UpgradeCheckTask extends AsyncTask<Void, Void, Boolean>
{

    /**
     * LOG TAG
     */
    private static final String TAG = "UpdateCheckTask";

    /**
     * 如果该值为true，在没有升级版本需求下，弹出最新版本的Toast
     */
    private boolean mFromSetting;

    /**
     * Used as the context for services, preferences, dialogs and intents; the forced dialog also
     * finishes it before launching the upgrade.
     */
    private Activity mActivity;

    /**
     * Set in doInBackground; the dialog buttons do nothing while it is null, which is the case if
     * the check failed before the lookup.
     */
    private PackageInfo mPackageInfo;

    /**
     * Stays 0 when doInBackground returns before reading a response, becomes -1 after any
     * exception, otherwise holds the server's upgrade value.
     */
    private int mUpdateType = 0;

    /**
     * Empty, or containing this package name, routes the upgrade to the store; any other value is
     * downloaded directly as an APK.
     */
    private String mDownloadUrl;

    /**
     * The dialogs read its version info list for the message text and startDownloadApp reads its
     * latest version to name the file.
     */
    private VersionClientResponse mVersionClientResponse;

    /**
     * Set only on the optional-upgrade path when not started from settings; it is the preference
     * key that "remind later" writes and doInBackground reads.
     */
    private String mLatestVersion = null;

    /**
     * 构造方法
     * 
     * @param activity
     *            Activity
     * @param fromSetting
     *            如果该值为true，在没有升级版本需求下，弹出最新版本的Toast
     */
    public UpgradeCheckTask( Activity activity, boolean fromSetting )
    {
        super();
        mActivity = activity;
        mFromSetting = fromSetting;
    }

    @Override
    protected void onPreExecute()
    {
        // do nothing
    }

    /**
     * Runs on the UI thread with doInBackground's result; true shows the dialog matching
     * mUpdateType, and a type matching neither constant shows nothing.
     */
    @Override
    protected void onPostExecute( Boolean isUpdate )
    {
        Log.i( TAG, "--------- onPostExecute ----------" );
        if( isUpdate )
        {
            Log.i( TAG, "needUpdate" );
            switch( mUpdateType )
            {
                case Constants.UPGRADE_AVAILABLE:
                    showUpdateDialog();
                    break;
                case Constants.UPGRADE_FORCE:
                    showForceUpdateDialog();
                    break;
            }
        }
        else
        {
            // mUpdateType is still 0 when the check stopped early, so from settings the
            // "no upgrade" toast also shows in that case. A failed request sets it to -1.
            if( mFromSetting )
            {
                Log.i( TAG, "don't needUpdate" );
                switch( mUpdateType )
                {
                    case Constants.UPGRADE_NO:
                        Toast.makeText( mActivity, R.string.no_upgrade, Toast.LENGTH_SHORT ).show();
                        break;
                }
            }
            else
            {
                Log.i( TAG, "don't needUpdate" );
            }
        }
    }

    /**
     * Runs on a worker thread and returns true only when a dialog should be shown; every other
     * outcome, including failures, returns false.
     */
    @Override
    protected Boolean doInBackground( Void... params )
    {
        Log.i( TAG, "---------------- Check Upgrade -------------" );
        ClientManager clientManager = ClientManager.getInstance();
        // Returning here leaves mUpdateType at 0 and mPackageInfo null.
        if( clientManager == null )
        {
            return false;
        }
        // Fetched before the request because showNotification, updateNotification and the download
        // callbacks all use it later.
        mNotificationManager = (NotificationManager)mActivity.getSystemService( Context.NOTIFICATION_SERVICE );

        try
        {
            // Registration runs first; any exception it throws lands in the catch blocks below and
            // the version check is skipped.
            registerDevice( clientManager );
            VersionClient versionClient = clientManager.getVersionClient();
            // Flags 0 are enough because only versionName and packageName are read.
            mPackageInfo = mActivity.getPackageManager().getPackageInfo( mActivity.getPackageName(), 0 );

            // Sends the platform label, the installed version name, the Android version name and
            // the device model.
            mVersionClientResponse =
                    versionClient.getCurrentVersion( "ANDROID", mPackageInfo.versionName, Utils.getAndroidVersionName( Build.VERSION.SDK_INT ),
                            Utils.getDeviceModel() );
            if( null == mVersionClientResponse )
            {
                Log.i( TAG, "----------- mVersionClientResponse is null ---------------" );
                return false;
            }
            Log.d( TAG, "version client response:" + mVersionClientResponse.toString() );
            mDownloadUrl = mVersionClientResponse.getDownloadUrl();
            mUpdateType = mVersionClientResponse.getUpgrade();
            // A value matching none of the cases falls out of the switch to the final return
            // false, and mUpdateType keeps that value, so no toast appears either.
            switch( mUpdateType )
            {
                case Constants.UPGRADE_NO:
                    return false;
                case Constants.UPGRADE_AVAILABLE:
                    // From settings an optional upgrade always prompts, ignoring any postponement;
                    // mLatestVersion stays null, so "remind later" records nothing in that dialog.
                    if( mFromSetting )
                    {
                        return true;
                    }
                    mLatestVersion = mVersionClientResponse.getLatestVersion();
                    if( !TextUtils.isEmpty( mLatestVersion ) )
                    {
                        // Defaults to true, so a version never postponed prompts; after "remind
                        // later" the key holds false, e.g. latest "2.1.0" stored as "2.1.0" →
                        // false stops automatic prompts for that version only.
                        return PreferenceManager.getDefaultSharedPreferences( mActivity ).getBoolean( mLatestVersion, true );
                    }
                    // Without a version string there is no key to check, so the prompt always
                    // shows.
                    return true;

                case Constants.UPGRADE_FORCE:
                    return true;
            }
        }
        catch( HttpClientException e )
        {
            Log.e( TAG, "VersionClient.getCurrentVersion error:" + e.getMessage() + " " + e.getStatusCode() );
            // -1 matches no upgrade constant, so onPostExecute shows no dialog and no settings
            // toast after a failed request.
            mUpdateType = -1;
        }
        catch( Exception e )
        {
            Log.e( TAG, "versionClient.getCurrentVersion error:" + e.toString() );
            mUpdateType = -1;
        }
        return false;
    }

    /**
     * 
     * <br>
     * <b>功能：</b>注册设备<br>
     */
    private void registerDevice( ClientManager clientManager )
    {
        Utils.printTimeStampLog( TAG, "start register device" );
        long timeStamp = System.currentTimeMillis();
        NexPlayer nexPlayer = new NexPlayer();
        DeviceClient deviceClient = clientManager.getDeviceClient();
        if( deviceClient != null )
        {
            String deviceId = nexPlayer.getUniqueID( mActivity );

            String token = PreferenceManager.getDefaultSharedPreferences( mActivity ).getString( "account_token", "" );
            String registerResult = null;
            String equipmentName = Utils.getUserAgent();
            String mac = Utils.getLocalMacAddress( mActivity );
            // Equipment name and MAC are gathered on both paths but sent only for the
            // registered-user call.
            if( TextUtils.isEmpty( token ) )
            {
                registerResult = deviceClient.registerDeviceForAnonymityUser( deviceId, "WEB_ANDROID" );
            }
            else
            {
                registerResult = deviceClient.registerDevice( deviceId, "WEB_ANDROID", equipmentName, mac );
            }
            Utils.showLog( TAG, "Register Device", "Device ID", deviceId );
            Utils.showLog( TAG, "Register Device", "Result", registerResult );

        }
        Utils.printTimeLength( TAG, "end register device", timeStamp );

    }

    /**
     * 
     * <br>
     * <b>功能：</b>显示App升级没有强制升级提示<br>
     */
    public void showUpdateDialog()
    {
        PureDialog.Builder builder = new PureDialog.Builder( mActivity );
        builder.setTitle( R.string.upgrade_title );
        View view = LayoutInflater.from( mActivity ).inflate( R.layout.show_message_dialog, null, false );
        TextView message_dialog_update_app = (TextView)view.findViewById( R.id.message );
        List<VersionClientResponse.VersionInfo> versionInfos = mVersionClientResponse.getVersionInfoList();
        // Only the first version info entry's value is shown; a null or empty list falls back to
        // the default message string.
        if( versionInfos != null && versionInfos.size() > 0 )
        {
            message_dialog_update_app.setText( versionInfos.get( 0 ).getInfoValue() );
        }
        else
        {
            message_dialog_update_app.setText( R.string.update_app_message );
        }
        builder.setView( view );
        builder.setOnCancelListener( null );
        builder.setPositiveButton( R.string.upgrade_now, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                if( mPackageInfo != null )
                {
                    try
                    {
                        // Routing: no download URL or a URL containing the package name opens the
                        // store listing, any other URL starts a direct APK download.
                        if( TextUtils.isEmpty( mDownloadUrl ) )
                        {
                            Intent intent = new Intent( Intent.ACTION_VIEW );
                            // Targets the store app's component explicitly; if it is not installed
                            // startActivity throws ActivityNotFoundException, handled below.
                            intent.setClassName( "com.android.vending", "com.android.vending.AssetBrowserActivity" );
                            intent.setData( Uri.parse( "market://details?id=" + mPackageInfo.packageName ) );
                            mActivity.startActivity( intent );
                        }
                        else
                        {
                            if( mDownloadUrl.contains( mPackageInfo.packageName ) )
                            {
                                Intent intent = new Intent( Intent.ACTION_VIEW );
                                intent.setClassName( "com.android.vending", "com.android.vending.AssetBrowserActivity" );
                                intent.setData( Uri.parse( "market://details?id=" + mPackageInfo.packageName ) );
                                mActivity.startActivity( intent );
                            }
                            else
                            {
                                startDownloadApp();
                            }
                        }
                    }
                    catch( android.content.ActivityNotFoundException e )
                    {
                        // Repeats the same routing with a web store link that any browser can open
                        // in place of the store app.
                        if( TextUtils.isEmpty( mDownloadUrl ) )
                        {
                            mActivity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/apps/details?id="
                                    + mPackageInfo.packageName ) ) );
                        }
                        else
                        {
                            if( mDownloadUrl.contains( mPackageInfo.packageName ) )
                            {
                                mActivity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/apps/details?id="
                                        + mPackageInfo.packageName ) ) );
                            }
                            else
                            {
                                startDownloadApp();
                            }
                        }

                    }

                }
            }
        } );
        builder.setNegativeButton( R.string.remind_later, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                // Only this button records a postponement; closing the dialog any other way stores
                // nothing, so the next automatic check prompts again.
                if( !TextUtils.isEmpty( mLatestVersion ) )
                {
                    SharedPreferences.Editor editor =
                            PreferenceManager.getDefaultSharedPreferences( mActivity ).edit();
                    // commit writes synchronously, so the flag is on disk before the next check
                    // reads it.
                    editor.putBoolean( mLatestVersion, false ).commit();
                }
            }
        } );

        Dialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 
     * <br>
     * <b>功能：</b>显示强制升级提示<br>
     */
    public void showForceUpdateDialog()
    {
        PureDialog.Builder builder = new PureDialog.Builder( mActivity );
        builder.setTitle( R.string.upgrade_title );
        View view = LayoutInflater.from( mActivity ).inflate( R.layout.show_message_dialog, null, false );
        TextView message_dialog_update_app = (TextView)view.findViewById( R.id.message );
        List<VersionClientResponse.VersionInfo> versionInfos = mVersionClientResponse.getVersionInfoList();
        if( versionInfos != null && versionInfos.size() > 0 )
        {
            message_dialog_update_app.setText( versionInfos.get( 0 ).getInfoValue() );
        }
        else
        {
            message_dialog_update_app.setText( R.string.update_app_message );
        }
        builder.setView( view );
        builder.setOnCancelListener( null );
        // With cancelling disabled and one button, the user cannot continue using the screen
        // without upgrading.
        builder.setCancelable( false );
        builder.setPositiveButton( R.string.upgrade_now, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                if( mPackageInfo != null )
                {
                    // The activity is finished before the intents start; it is still used
                    // afterwards as the context for startActivity and for the download.
                    mActivity.finish();
                    try
                    {
                        if( TextUtils.isEmpty( mDownloadUrl ) )
                        {
                            Intent intent = new Intent( Intent.ACTION_VIEW );
                            intent.setClassName( "com.android.vending", "com.android.vending.AssetBrowserActivity" );
                            intent.setData( Uri.parse( "market://details?id=" + mPackageInfo.packageName ) );
                            mActivity.startActivity( intent );
                        }
                        else
                        {
                            if( mDownloadUrl.contains( mPackageInfo.packageName ) )
                            {
                                Intent intent = new Intent( Intent.ACTION_VIEW );
                                intent.setClassName( "com.android.vending", "com.android.vending.AssetBrowserActivity" );
                                intent.setData( Uri.parse( "market://details?id=" + mPackageInfo.packageName ) );
                                mActivity.startActivity( intent );
                            }
                            else
                            {
                                startDownloadApp();
                            }
                        }
                    }
                    catch( android.content.ActivityNotFoundException e )
                    {
                        if( TextUtils.isEmpty( mDownloadUrl ) )
                        {
                            mActivity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/apps/details?id="
                                    + mPackageInfo.packageName ) ) );
                        }
                        else
                        {

                            if( mDownloadUrl.contains( mPackageInfo.packageName ) )
                            {
                                mActivity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/apps/details?id="
                                        + mPackageInfo.packageName ) ) );
                            }
                            else
                            {
                                startDownloadApp();
                            }
                        }

                    }
                }
            }
        } );

        Dialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Created by showNotification and then mutated by updateNotification and onCompleted, so
     * showNotification must run before either.
     */
    private Notification notification;

    private NotificationManager mNotificationManager;

    /**
     * Posts a notification with a 0 of 100 progress bar under the id R.string.upgrade_title;
     * updates, completion and cancel all reuse that id so they act on one entry.
     */
    private void showNotification( boolean isCanCancel )
    {
        String tickerText = mActivity.getResources().getString( R.string.pending_download_app );
        notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = tickerText;
        notification.when = System.currentTimeMillis();
        // Only called with false here, so the progress notification cannot be swiped away while
        // downloading.
        if( isCanCancel )
        {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        else
        {
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }
        notification.contentView = new RemoteViews( mActivity.getPackageName(), R.layout.notify_upgrade );
        notification.contentView.setProgressBar( R.id.pb, 100, 0, false );
        mNotificationManager.notify( R.string.upgrade_title, notification );
    }

    /**
     * Flags are OR-ed in and never cleared; progress is a 0..1 fraction scaled to the bar, e.g.
     * 0.374 → round(37.4) = 37.
     */
    private void updateNotification( float progress, boolean isCanCancel )
    {
        if( isCanCancel )
        {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        else
        {
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }
        notification.contentView.setProgressBar( R.id.pb, 100, Math.round( progress * 100 ), false );
        mNotificationManager.notify( R.string.upgrade_title, notification );
    }

    /**
     * Static so every instance sees the same task; the guard in startDownloadApp rejects a new
     * download while this one is pending or running.
     */
    private static DownloadUrlTask mDownloadUrlTask = null;

    private void startDownloadApp()
    {
        // Only one download may be pending or running at a time
        if( mDownloadUrlTask != null
                && (mDownloadUrlTask.getStatus() == Status.PENDING || mDownloadUrlTask.getStatus() == Status.RUNNING) )
        {
            return;
        }

        // The notification must exist before the task starts because the listener updates it.
        showNotification( false );

        DownloadUrlTask.OnDownloadCompleted listener = new DownloadUrlTask.OnDownloadCompleted()
        {
            // Last fraction pushed to the notification; an update is posted only after at least 2
            // points more, e.g. reported 0.10, then 0.115 skipped and 0.121 reported, keeping to
            // roughly fifty updates.
            float currentProgress = 0;

            @Override
            public void onProgress( float completeSize, float totalSize )
            {
                float progress = completeSize / totalSize;

                if( progress - currentProgress >= 0.02 )
                {
                    updateNotification( progress, false );
                    currentProgress = progress;
                }
            }

            @Override
            public void onCompleted( int resultCode, String filePath )
            {
                Log.d( TAG, "DownloadUrlTask.OnDownloadCompleted,filePath:" + filePath );
                // Only a non-empty path that passes the package and signature check becomes
                // tappable; otherwise the notification is removed and nothing is offered for
                // install.
                if( !TextUtils.isEmpty( filePath ) && isSignedLikeInstalledApp( filePath ) )
                {
                    Intent intent = new Intent( Intent.ACTION_VIEW );
                    intent.setDataAndType( Uri.fromFile( new File( filePath ) ), "application/vnd.android.package-archive" );
                    // Tapping the notification opens the downloaded file with the package-archive
                    // MIME type, which starts the system installer view.
                    PendingIntent pendingIntent = PendingIntent.getActivity( mActivity, 0, intent, 0 );

                    notification.contentIntent = pendingIntent;

                    // The progress bar is hidden and the completion tip shown on the same
                    // notification entry.
                    notification.contentView.setViewVisibility( R.id.pb, View.GONE );
                    notification.contentView.setViewVisibility( R.id.down_tips, View.VISIBLE );
                    mNotificationManager.notify( R.string.upgrade_title, notification );
                }
                else
                {
                    mNotificationManager.cancel( R.string.upgrade_title );
                }

            }
        };

        // getName keeps only the part after the last path separator, e.g. "2.1.0" →
        // "swiftmedia_2.1.0.apk" and "2.1/beta" → "swiftmedia_beta.apk"; a null version gives
        // "swiftmedia_null.apk".
        String apkName = "swiftmedia_" + new File( String.valueOf( mVersionClientResponse.getLatestVersion() ) ).getName() + ".apk";
        // The subclass clears the static reference when the task finishes, so a later upgrade tap
        // can start again, and removes the notification on a false result.
        mDownloadUrlTask = new DownloadUrlTask( mActivity, mDownloadUrl, apkName, listener )
        {
            @Override
            protected void onPostExecute( Boolean result )
            {
                super.onPostExecute( result );
                mDownloadUrlTask = null;
                if( !result )
                {
                    mNotificationManager.cancel( R.string.upgrade_title );
                }
            }
        };
        // Runs on the thread pool executor.
        mDownloadUrlTask.executeOnExecutor( THREAD_POOL_EXECUTOR );
    }

    /**
     * Accepts the file only if it parses as an archive with signatures, declares this app's
     * package name and carries the same signature set as the installed package; any exception
     * gives false.
     */
    private boolean isSignedLikeInstalledApp( String filePath )
    {
        try
        {
            PackageManager pm = mActivity.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo( filePath, PackageManager.GET_SIGNATURES );
            if( archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || !mActivity.getPackageName().equals( archiveInfo.packageName ) )
            {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo( mActivity.getPackageName(), PackageManager.GET_SIGNATURES );
            if( installedInfo.signatures == null || installedInfo.signatures.length == 0 )
            {
                return false;
            }
            // Compared as sets, so order and duplicates are ignored, e.g. {A, B} equals {B, A} but
            // {A} does not equal {A, B}.
            return new HashSet<Signature>( Arrays.asList( archiveInfo.signatures ) )
                    .equals( new HashSet<Signature>( Arrays.asList( installedInfo.signatures ) ) );
        }
        catch( Exception e )
        {
            Log.e( TAG, "check apk signature error:" + e.toString() );
            return false;
        }
    }
}
