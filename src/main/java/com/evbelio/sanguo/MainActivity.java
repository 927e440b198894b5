/*
 * Hosts a web-based game in a WebView and decides which copy of its files gets served. onCreate
 * sets up the helpers and layout, then init reads the stored version, shows a loading view, and
 * checkGameMode picks local, hot-update or remote mode from manifest metadata. In hot-update mode,
 * a version request feeds onResponse and onCheckVersion. That step may force a store update,
 * download and unzip a new bundle, or simply continue. The non-forced paths end in launchGame,
 * which starts a local web server over either the bundled assets or the unzipped version folder,
 * then loads the game URL. mVersion is the shared state: it starts from metadata, is replaced by
 * the version file, and decides which folder the server uses.
 */
package com.evbelio.sanguo;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.DrariBex.bridge.GTComponentManager;
import com.DrariBex.bridge.NativeSupport;
import com.DrariBex.component.pay.iab.IabBroadcastReceiver;
import com.DrariBex.helper.FBHelper;
import com.DrariBex.helper.FirebaseHelper;
import com.DrariBex.helper.GoogleHelper;
import com.DrariBex.helper.WXHelper;
import com.google.android.instantapps.InstantApps;
import com.evbelio.sanguo.view.GameLoadingView;
import com.evbelio.sanguo.view.GameSigninView;
import com.util.SimpleDownloader;
import com.util.SimpleHttpRequest;
import com.util.SimpleWebServer;
import com.util.WebViewHelper;
import com.util.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends AppCompatActivity implements
        WebViewHelper.WebViewLoadDelegate,
        IabBroadcastReceiver.IabBroadcastListener,
        SimpleHttpRequest.SimpleHttpHandler, SimpleDownloader.SimpleDownloaderHandler {

    /**
     * Log tag shared by every log call in this activity.
     */
    protected static final String TAG = "sanguo";

    /**
     * Assigned the newly created instance in onCreate; being public and static, it can be reached
     * without holding a context.
     */
    public static  MainActivity mSelf = null;
    protected WebViewHelper webViewHelper = null;
    /**
     * Non-null while the game page is still loading; onKeyDown uses this to choose between the
     * quit dialog and passing the back key to the page.
     */
    protected GameLoadingView loadingview = null;
    /**
     * Non-null only between signinGame and signinGameEnd.
     */
    private GameSigninView signinView = null;
    RelativeLayout root = null;


    /**
     * Name of the file under getDocumentRoot that stores the hot-update version currently in
     * effect.
     */
    final String mVersionFile = "version";
    /**
     * Version in effect; launchGame compares it with the game_version metadata to choose between
     * bundled assets and a downloaded folder.
     */
    private String mVersion = "0.0.1";
    /**
     * Version being downloaded; it is written to the version file only after its archive unzips
     * successfully.
     */
    private String mNewVersion = "";

    /**
     * Started by launchGame and stopped in onDestroy.
     */
    private SimpleWebServer mWebServer = null;

    /** Called when the activity is first created. */

    @Override
    public  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelf = this;

        // init helpers
        FirebaseHelper.Instance().init(this);
        FBHelper.getInstance().init(this);
        GoogleHelper.getInstance().init(this);

        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Resizes the layout when the soft keyboard opens, so page input fields stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON , WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);
        root = (RelativeLayout) findViewById(R.id.root_layout);

        // This activity is the load delegate, so page progress reaches onWebViewLoad and
        // onWebViewLoadFinish.
        webViewHelper = new WebViewHelper(this,this, R.id.webview);

        WebView webView = (WebView)findViewById(R.id.webview);
        // NativeSupport later receives the back key and the pause and resume events from this
        // activity.
        NativeSupport.Instance().init(this,  webViewHelper, webView);

        // wx: register app
        WXHelper.registerWX(this, utils.getMetadataS(this, "wx_appId" , ""));
        WXHelper.initWXInterface(webViewHelper);

        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();

        // Runs after setContentView because createLoadingView adds its view to root.
        init();
    }

    private void createLoadingView()
    {
        // add loading view
        loadingview = new GameLoadingView(this);
        String ver = utils.getMetadataS(this, "game_version", null);
        String verText = "Ver:"+ver;
        loadingview.setVersion(verText);
        root.addView(loadingview);
    }

    /**
     * The view is added to root before Init is called on it.
     */
    public void signinGame() {

        signinView = new GameSigninView(this);
        root.addView(signinView);

        signinView.Init();
    }

    /**
     * Passes the login type read before sign-in to the sign-in view; it is ignored when no sign-in
     * view is open.
     */
    public void onLoadSigninTypeEnd(int loginType) {
        if(signinView != null) {
            signinView.OnReadBeforeSigninCallBack(loginType);
        }
    }

    /**
     * Clearing the field makes repeated calls do nothing.
     */
    public void signinGameEnd() {
        if(signinView != null) {
            root.removeView(signinView);
            signinView = null;
        }
    }

    public void init() {
        // Starts from the bundled version; a readable version file overrides it.
        mVersion = utils.getMetadataS(this, "game_version", null);
        try
        {
            File f = new File(this.getDocumentRoot(), mVersionFile);
            if(f.exists()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
                String s = "";
                StringBuilder sb = new StringBuilder();
                // Lines are joined without separators, so a file holding "1.2" plus a newline
                // yields "1.2".
                while((s = reader.readLine()) != null) {
                    sb.append(s);
                }
                reader.close();

                mVersion = sb.toString();
            }
        }
        catch (Exception e)
        {
            // mVersion is assigned only after a complete read, so on failure it keeps the metadata
            // value.
            Log.e(TAG, "read version failed.");
        }

        // The loading view is created before the mode is chosen, so every mode shows it until the
        // page reports it has loaded.
        createLoadingView();

        checkGameMode();
    }

    public void checkGameMode() {
        Integer game_mode = utils.getMetadataI(this, "game_mode", 0);
        // An instant app always runs in remote mode, whatever the metadata says.
        if(InstantApps.isInstantApp(this)) {
            game_mode = 2;
        }

        // Mode 0 serves the bundled files, 1 checks for a hot update, 2 loads game_url directly,
        // and 3 works like 0 but skips the guide. Any other value loads nothing and leaves the
        // loading view up.
        if(game_mode == 0) {
            // local mode
            Log.e(TAG, "run in local mode!!");
            launchGame();
        }
        else if(game_mode == 1) {
            // hot update mode
            Log.e(TAG, "run hot update mode!!");
            checkVersion();
        }
        else if(game_mode == 2) {
            // remote mode
            Log.e(TAG, "run in remote mode!!");
            String game_url = utils.getMetadataS(this, "game_url", null);
            loadGame(game_url);
        }
        else if(game_mode == 3) {
            Log.e(TAG, "run in local mode!!");
            launchGame(true);
        }

    }

    public void checkVersion() {
        //request version data
        try{
            String load_url = utils.getMetadataS(this, "load_url", null);
            // Without a version URL there is nothing to check, so the current mVersion is served.
            if(load_url == null || load_url.length() == 0) {
                //no url, use default package version
                launchGame();
                return ;
            }

            // Adds a timestamp so caches never answer the request; for example, "a/v.json?x=1"
            // becomes "a/v.json?x=1&_t=<millis>".
            if(load_url.contains("?")) {
                load_url += "&_t=" + System.currentTimeMillis();
            }
            else {
                load_url += "?_t=" + System.currentTimeMillis();
            }
            // This activity is passed as the handler, so its onResponse or onError method receives
            // the outcome.
            SimpleHttpRequest vlinfo = new SimpleHttpRequest(getApplicationContext(),load_url,this);
            vlinfo.execute();
        }
        catch (Exception e)
        {
            Log.e(TAG, "check version failed!~ launch game from assets!!");
            // Resets to the bundled version so launchGame serves the assets.
            mVersion = utils.getMetadataS(this, "game_version", null);
            launchGame();
        }
    }

    public void onCheckVersion(String version,String zip_url,Boolean forceUpdate,String real_version) {
        // Folder where the unzipped files for this server version are expected.
        File vfolder = new File(getWriteFileRoot(), version);

        // use native package version until check version finished
        String apkVersion = utils.getMetadataS(this, "game_version", null);

        // force update app version
        if(apkVersion.compareTo(version)!=0 && forceUpdate != null && forceUpdate) {
            //forceUpdate
            mNewVersion = version;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.txt_update_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String  appPackageName = getPackageName();
                    try
                    {
                        // Tries the store app's scheme first, then falls back to the store's web
                        // page when no app handles it.
                        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + appPackageName)));
                    }
                    catch (ActivityNotFoundException anfe)
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });

            builder.setNegativeButton(R.string.txt_update_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Declining the forced update ends the process.
                    System.exit(0);
                }
            });

            builder.setTitle(R.string.txt_update_title);

            builder.create().show();
            // Returning here keeps the game from launching behind the dialog.
            return ;
        }

        // check update
            // not match apk version && not match real version && (not match temp version || folder missing)
        if(apkVersion.compareTo(version)!=0 && apkVersion.compareTo(real_version) != 0 && (mVersion.compareTo(version)!=0 || !vfolder.exists())) {
            //set version,download zip
            mNewVersion = version;

            // The last path segment names the saved file, so ".../res/v2.zip" is saved as "v2.zip"
            // under the write root.
            String[] ss = zip_url.split("/");
            String name = ss[ss.length-1];

            String filename = new File(getWriteFileRoot(),name).toString();

            // Progress, completion and errors come back through the onDownload methods below.
            SimpleDownloader download = new SimpleDownloader(getApplicationContext(),zip_url,filename,this);
            download.execute();
        }
        else {
            launchGame();
        }
    }

    /**
     * Expects a JSON object; version and zip_url are required, while update defaults to false and
     * real_version to an empty string. Any exception, including one thrown inside onCheckVersion,
     * falls back to launchGame.
     */
    public void onResponse(String response) {
        Log.d(TAG,response);
        try {
            JSONTokener jsonParser = new JSONTokener(response);
            // The cast throws when the top-level value is not an object, which sends control to
            // the catch block.
            JSONObject obj = (JSONObject) jsonParser.nextValue();
            String version = obj.getString("version");
            String zip_url = obj.getString("zip_url");
            Boolean forceUpdate = false;
            if(obj.has("update")) {
                forceUpdate = obj.getBoolean("update");
            }
            String real_version = "";
            if(obj.has("real_version")) {
                real_version = obj.getString("real_version");
            }

            onCheckVersion(version,zip_url,forceUpdate,real_version);
        }
        catch (Exception e)
        {
            Log.e(TAG, "fetch version file failed!! load default resources!~");
            launchGame();
        }
    }

    /**
     * Called when the version request fails; the current mVersion is served unchanged.
     */
    public void onError() {
        Log.e(TAG,"fetch version file failed! no updates");

        launchGame();
    }

    /**
     * Unzips into the write root and launches either way. A failed unzip leaves mVersion
     * unchanged, so the previous files are served.
     */
    public void onDownloadComplete(String file) {

        if(loadingview != null)
        {
            loadingview.onGameZipDownloadSuccess();
        }
        //start unzip
        if(this.unZipFile(file, this.getWriteFileRoot().getAbsolutePath()))
        {
            if(loadingview != null)
            {
                loadingview.onGameZipUnzipSuccess();
            }

            // This also sets mVersion, so the following launchGame serves the folder named after
            // the new version. The archive is therefore expected to unpack into a folder with that
            // name.
            this.writeVersionFile(mNewVersion);
        }
        else {
            if(loadingview != null)
            {
                loadingview.onGameZipUpdateError();
            }
        }

        launchGame();

    }

    /**
     * The percentage is shown on the loading view when one exists and is always logged.
     */
    public void onDownloadProgress(int per) {
        if(loadingview != null)
        {
            loadingview.onGameZipUpdateProgress(per);
        }

        Log.d(TAG,"download progress " + per);
    }

    /**
     * No version file is written, so the game starts with the version already in effect.
     */
    public void onDownloadError() {
        if(loadingview != null)
        {
            loadingview.onGameZipUpdateError();
        }

        Log.e(TAG,"download file failed");

        launchGame();
    }

    /**
     * Returns true only when every entry is processed; any exception returns false, and files
     * already written stay on disk.
     */
    public boolean unZipFile(String zipFileString, String outPathString) {
        boolean bsuccess = false;
        try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString))) {
            ZipEntry zipEntry;
            while ((zipEntry = inZip.getNextEntry()) != null)
            {
                // Entries whose name contains .DS_Store take the directory branch, so their
                // content is never written.
                if (zipEntry.isDirectory() || zipEntry.getName().contains(".DS_Store") ) {
                    // An entry resolving outside the target folder throws, which makes the whole
                    // unzip return false.
                    File file = resolveZipEntry(outPathString, zipEntry.getName());
                    Log.d(TAG,zipEntry.getName());
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else {
                    File file = resolveZipEntry(outPathString, zipEntry.getName());
                    // a zip may leave out its folders' own entries
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    final byte[] buffer = new byte[1024];
                    int readCount = 0;
                    // Copies the current entry in 1024-byte chunks; read stops at the end of this
                    // entry, not at the end of the archive.
                    while ((readCount = inZip.read(buffer)) > 0) {
                        out.write(buffer, 0, readCount);
                    }
                    out.close();
                }
                // Closing the entry positions the stream for the next getNextEntry call.
                inZip.closeEntry();
            }

            bsuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bsuccess;
    }

    /**
     * Canonical paths resolve "..", so with base /x/out, the entry "../evil" becomes /x/evil and
     * is rejected. Adding the separator keeps /x/outer from passing as a prefix match for /x/out.
     */
    private File resolveZipEntry(String outPathString, String entryName) throws IOException {
        File target = new File(outPathString, entryName);
        String basePath = new File(outPathString).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("zip entry outside target folder: " + entryName);
        }
        return target;
    }

    /**
     * Copies until read returns -1 and leaves both streams open for the caller to close.
     */
    private void copyFile(InputStream in,OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
        return ;
    }

    /**
     * Overwrites the version file; mVersion changes only when the write succeeds, so on failure
     * the old version stays in effect.
     */
    private void writeVersionFile(String version) {
        try {
            File file = new File(this.getDocumentRoot(), mVersionFile);
            FileOutputStream out = new FileOutputStream(file);
            out.write(version.getBytes());
            out.close();

            mVersion = version;
        }
        catch (Exception e)
        {
            Log.e(TAG, "write version file failed.");
        }
    }

    private void startWebServer(int port , File root) {
        // launchGame passes null as root when the bundled version is the one to run; the key comes
        // from the aes_key string resource.
        mWebServer = new SimpleWebServer(port,this.getResources().getAssets() , root, this.getString(R.string.aes_key));
        mWebServer.start();
    }

    /**
     * Both branches stay inside internal storage. With write permission and mounted storage, the
     * result is files/data/<package>; otherwise it is the Documents root. The choice depends on
     * the permission at call time, so onCheckVersion, onDownloadComplete and launchGame agree only
     * when that state is the same for all of them.
     */
    public File getWriteFileRoot() {

        File writeRoot = null;

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // permission granted; the game files still stay in the app's own storage, where no
            // other app can change the scripts that the page runs
            File extRoot = this.getFilesDir();
            // For package com.evbelio.sanguo this gives "data/com.evbelio.sanguo" under the files
            // folder.
            String path = String.format("%s%s%s", "data", File.separator, this.getPackageName());
            writeRoot = new File(extRoot,path);

            if(!writeRoot.exists()) {
                writeRoot.mkdirs();
            }

        } else {
            writeRoot = this.getDocumentRoot();
        }
        return  writeRoot;
    }

    public File getDocumentRoot() {
        // The parent of the files folder is the app's data folder, so a single mkdir is enough to
        // create Documents beside it.
        File packageRoot = this.getFilesDir().getParentFile();
        File root = new File(packageRoot, "Documents");
        if(!root.exists()) {
            root.mkdir();
        }
        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case GameConstant.RC_PROMPT_INSTANT_APP:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {}
                break;
        }
    }

    public void launchGame() {
        // The plain launch keeps the guide.
        this.launchGame(false);
    }

    public void launchGame(boolean skipGuide) {
        String url = utils.getMetadataS(this, "local_url", null);
        String host = utils.getMetadataS(this, "local_host", null);
        Integer port = utils.getMetadataI(this, "local_port", 8080);
        String channel = utils.getMetadataS(this, "channel_code", null);

        String version = utils.getMetadataS(this, "game_version", null);
        // When mVersion equals the bundled version, the server uses the assets; otherwise it uses
        // the folder named mVersion in the write root.
        if(version.compareTo(mVersion) == 0) {
            startWebServer(port, null);
        }
        else {
            startWebServer(port, new File(getWriteFileRoot(), mVersion));
        }

        String game_url = url.replace("<channel>" , channel).replace("<host>" , host).replace("<port>" , port.toString());
        if(skipGuide) {
            // The flag is appended with "&", so the template is expected to already contain a
            // query.
            game_url += "&skipguide=true";
        }
        loadGame(game_url);
    }

    public void loadGame(String game_url) {

        // A null URL loads a blank page without a timestamp; any other URL gets a cache-busting _t
        // parameter, as in checkVersion.
        if(game_url == null) {
            game_url = "about:blank";
        }
        else if(game_url.contains("?")) {
            game_url += "&_t=" + System.currentTimeMillis();
        }
        else {
            game_url += "?_t=" + System.currentTimeMillis();
        }

        webViewHelper.loadUrl(game_url);
    }

    /**
     * At 100 percent the loading view is removed and cleared, which sends later back presses to
     * the page.
     */
    public void onWebViewLoad(int progress) {
        if(loadingview != null)
        {
            loadingview.onProgress(progress);

            if(progress >= 100) {
                root.removeView(loadingview);
                loadingview = null;
            }
        }
    }

    public void onWebViewLoadFinish()
    {
        // Also removes the loading view when the finish event arrives without progress ever
        // reaching 100.
        if(loadingview != null)
        {
            root.removeView(loadingview);
            loadingview = null;
        }
    }

    //接受键盘事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: the quit dialog while loading, otherwise the page. Returning
        // true without calling super keeps the default back handling from running.
        boolean ret = false;
        switch ( keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if(loadingview != null)
                {
                    showQuitConfirm(R.string.txt_exit_confirm_title,R.string.txt_exit_confirm_ok,R.string.txt_exit_confirm_cancel);
                }
                else {
                    NativeSupport.Instance().OnClickBackKey("");
                }
                ret = true;
            } break;
            default:
                ret =  super.onKeyDown(keyCode,event);
        }
        return ret;
    }

    /**
     * Confirming ends the process; cancelling only dismisses the dialog.
     */
    public void showQuitConfirm(String desc,String strConfirm,String strCancel)
    {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        AlertDialog dlg = alertBuilder.setMessage(desc).setPositiveButton(strConfirm, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                }).setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        dlg.show();
    }

    /**
     * Same dialog built from string resource ids; onKeyDown uses this overload.
     */
    public void showQuitConfirm(int desc,int strConfirm,int strCancel)
    {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        AlertDialog dlg = alertBuilder.setMessage(desc).setPositiveButton(strConfirm, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                }).setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        dlg.show();
    }


    public void selfStartActivityForResult(Intent signInIntent,int requestCode){
        // Results return through onActivityResult below.
        this.startActivityForResult(signInIntent, requestCode);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the component manager after the default handling.
        GTComponentManager.GetInstance().onActivityResult(requestCode,resultCode,data);
    }

    public void IabActivityResultCallBack(int requestCode, int resultCode, Intent data) {

        // Calls only the superclass handler, so the component manager forwarding in
        // onActivityResult is skipped.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 接收通知回调
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        GTComponentManager.GetInstance().receivedBroadcast();
    }



    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also stops the server started by launchGame and clears the field.
        GTComponentManager.GetInstance().onDestroy();
        if(mWebServer != null) {
            mWebServer.stop();
            mWebServer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the page know the app is going to the background.
        NativeSupport.Instance().OnPauseApp();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the page know the app is back in the foreground.
        NativeSupport.Instance().OnResumeApp();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


}
