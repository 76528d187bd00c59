/*
 * Static bridge between the game's native code and Android. It covers dialogs, device and network
 * queries, memory figures, clipboard, notifications, crash dumps and text measurement. Many
 * methods reach the system through the activity returned by FamilyFarm.sharedInstance(). Dialogs
 * are posted to the UI thread, and button presses go back to native code on the GL thread through
 * onMessageButtonClick. scheduleLocalNotifications records each alarm's PendingIntent in a static
 * list that cancelAndClearNotifications later cancels and empties. On the crash path, saveCrash
 * sets a stored flag, and saveLogCat dumps logcat, cuts the crash section out with readAllOf and
 * writes it to a uniquely named file.
 */
package com.obterex.familyfarm360.Native;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.obterex.familyfarm360.FamilyFarm;
import com.obterex.familyfarm360.PermissionRequestCallback;
import com.obterex.familyfarm360.PermissionUtil;
import com.obterex.familyfarm360.TrackingServiceHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Apart from print, testNative and clipBoardText, every member is static, so the object handed out
 * by sharedInstance carries no state used by the static methods.
 */
public class NFFUtils 
{
    public static NFFUtils instance = null;
    /**
     * Assigned on every scheduleLocalNotifications call and read by cancelAndClearNotifications;
     * the list stays empty until this has been set, so cancelling before any schedule touches
     * nothing.
     */
    private static AlarmManager oAlarmManager;
    /**
     * Request code for the next alarm PendingIntent; it is only incremented, so alarms created in
     * one process each get a distinct code.
     */
    private static int notificationCount = 0;
    /**
     * Every PendingIntent scheduled since the last cancelAndClearNotifications, kept so each can
     * be cancelled individually.
     */
    private static List<PendingIntent> listPendingIntent = new ArrayList<PendingIntent>();

    /**
     * Set by the background search thread in getMacAddress when it finishes, and reset to false
     * after the wait loop so the next call starts fresh.
     */
    private static boolean bMacSearchDone = false;

    public String clipBoardText;

    public void print()
    {
        System.out.println("print called");
        System.out.println("Testtttttt");
    }

    /**
     * Creates the object on the first call and returns the same one afterwards.
     */
    public static NFFUtils sharedInstance()
    {
        if(instance == null)
        {
            instance = new NFFUtils();
        }
        return instance;
    }

    public static String getProxyServer() {
        String url = "";

        String host = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();
        if (host != null && port > 0) {
            url = "http://" + host + ":" + port;
        }
        return url;
    }

    /**
     * Decodes the image file at strPath and inserts it into the media store under the name
     * FFCaptured_ followed by the current milliseconds; a path that doesn't exist is silently
     * skipped.
     */
    public static void saveImageToPhotoLibrary(final String strPath)
    {
        boolean granted = PermissionUtil.INSTANCE.getPermission( "android.permission.WRITE_EXTERNAL_STORAGE",
                new PermissionRequestCallback() {
                    @Override
                    public void onPermissionGranted() {
                        try {
                            Log.d("nexus6.0", "in save image callback, " + strPath);
                            File imgFile = new File(strPath);
                            if (imgFile.exists()) {
                                Log.d("nexus6.0", "in save image callback-0");
                                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                String nameImage = "FFCaptured_" + System.currentTimeMillis();
                                MediaStore.Images.Media.insertImage(FamilyFarm.sharedInstance().getContentResolver(), myBitmap, nameImage, null);
                            }
                        } catch (Exception e) {
                            Log.d("nexus6.0", "in save image callback-1");
                            e.printStackTrace();
                        }

                    }
                });
        // The same save runs here when getPermission reports the permission as already granted.
        // The callback above carries the identical code for the permission-request route.
        if(granted)
        {
            try {
                File imgFile = new File(strPath);
                if (imgFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    String nameImage = "FFCaptured_" + System.currentTimeMillis();
                    MediaStore.Images.Media.insertImage(FamilyFarm.sharedInstance().getContentResolver(), myBitmap, nameImage, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public native void testNative();

    /**
     * Only reports the result: it prints to stdout and, when OpenGL ES 2.0 is missing, adds a
     * message to the app's logger. Any exception is printed and swallowed.
     */
    public static void checkGLVersion(){
        try{
            ActivityManager activityManager = (ActivityManager) FamilyFarm.sharedInstance().getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
            final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

            if (supportsEs2){
                System.out.println("Fir:: Supports GL Version 2.0");
            }
            else{
                System.out.println("Fir:: Does not Supports GL Version 2.0");
                FamilyFarm.sharedInstance().getAlsLogger().onAddMessage("Device doesn't support GL Version 2.0");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True only when there is an active network and it is connected; no active network gives a
     * null NetworkInfo and so false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) FamilyFarm.sharedInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }


    /**
     * Checks the Wi-Fi network type specifically, so a device online only through mobile data
     * returns false here but true from isNetworkAvailable.
     */
    public static boolean isConnectedByWifi() {
        ConnectivityManager cm = (ConnectivityManager) FamilyFarm.sharedInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }
        return false;
    }


    /**
     * Returns the section of a logcat dump around the last line containing the crash marker, or
     * null when no line has the marker. The reader is closed here, and the caller destroys the
     * process.
     */
    static String readAllOf(InputStream inputStream) throws IOException {
        Log.i("", "Alder:: NFFUtils::readAllOf 1");
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 8096);
        final String crashIdentifier = "*** *** *** *** *** *** *** *** *** *** *** *** *** *** ";
        int i;
        String logLine;
        ArrayList<String> logcatLines = new ArrayList<String>();
        // The whole dump is buffered first, because the search below walks backwards from the
        // newest line.
        while ((logLine = bufferedReader.readLine()) != null) {
            logcatLines.add(logLine);
        }
        bufferedReader.close();
        StringBuilder log = new StringBuilder();
        // Walking from the end means the most recent crash is the one extracted; the break after
        // copying stops at the first match.
        for (i = logcatLines.size() - 1; i >= 0; i--) {
            String line = logcatLines.get(i);
            if(line.contains(crashIdentifier)){

                int noOfLinesAboveCrashLine=2*100;
                int diff = logcatLines.size()-i;
                int j = (i - noOfLinesAboveCrashLine > 0 ? i - noOfLinesAboveCrashLine : 0);
                int totalNoOfLinesToRead = j + Math.min(400, diff + noOfLinesAboveCrashLine);
                // never read past the last captured line
                totalNoOfLinesToRead = Math.min(totalNoOfLinesToRead, logcatLines.size());

                Log.i("", "AlderB::"+j+totalNoOfLinesToRead+diff);
                for(; j < totalNoOfLinesToRead; j++){
                    String lineNew = logcatLines.get(j);
                    log.append(lineNew);
                    log.append("\n");
                }
                break;
            }
        }
        Log.i("", "Alder::NFFUtils::readAllOf "+log);
        // The check on the assembled text turns the no-marker case, where nothing was appended,
        // into null.
        return log.toString().contains(crashIdentifier) ? log.toString() : null;
    }

    /**
     * Does nothing beyond logging when readAllOf finds no crash section. Otherwise it writes a
     * header of package, version code, OS release, manufacturer, model, time and the given
     * scenario, followed by the extracted log.
     */
    public static void saveLogCat(String crashScenario) {
        try {
            // The -d flag makes logcat dump the current buffer and exit instead of streaming, so
            // readAllOf's read loop reaches end of stream.
            Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "threadtime"});

            String log = readAllOf(process.getInputStream());
            process.destroy();

            if(log == null) {
                Log.i("", "Alder:: NFFUtils:: Game crash log not found");
                return;
            }
            // getFileName yields a random UUID, so each call writes a new .stacktrace file in the
            // app's private files directory rather than overwriting an earlier one.
            String filePath = FamilyFarm.sharedInstance().getFilesDir().getAbsolutePath() + "/"+ getFileName()+  ".stacktrace";
            Log.i("", "Alder:: NFFUtils:: filepath is = "+filePath);
            Date now = new Date();
            PackageInfo packageInfo = FamilyFarm.sharedInstance().getPackageManager().getPackageInfo(FamilyFarm.sharedInstance().getPackageName(), 0);
            // try-with-resources closes the writer even if a write throws; the IOException is then
            // caught by the outer handler.
            try (BufferedWriter write = new BufferedWriter(new FileWriter(filePath))) {
                write.write("Package: " + packageInfo.packageName + "\n");
                write.write("Version: " + packageInfo.versionCode + "\n");
                write.write("Android: " + Build.VERSION.RELEASE + "\n");
                write.write("Manufacturer: " + Build.MANUFACTURER + "\n");
                write.write("Model: " + Build.MODEL + "\n");
                write.write("Date: " + now + "\n");
                write.write("Crash Scenario: " + crashScenario + "\n");
                write.write("\n");
                write.write(log);
                write.flush();
            }
        } catch (IOException  e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Native heap bytes in use, in megabytes as a float; for example, 52428800 bytes gives 50.0.
     */
    public static float getUsedMemory()
    {

        float allocSize = android.os.Debug.getNativeHeapAllocatedSize();
        float divFactor = 1048576f; // 1024*1024
        return allocSize / divFactor;
    }

    /**
     * Maximum Java heap the runtime will grow to, in whole megabytes, with the remainder truncated
     * by the long division.
     */
    public static int getTotalAppHeapMemorySize()
    {
        Runtime rt = java.lang.Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        maxMemory = maxMemory / 1048576L;
        Log.i("dogwood", "maxMemory:" + Long.toString(maxMemory));
        return (int) maxMemory;
    }

    /**
     * System-wide available memory from ActivityManager.MemoryInfo, in whole megabytes.
     */
    public static int getTotalSystemAvailableMemorySize()
    {
        ActivityManager activityManager = (ActivityManager) FamilyFarm.sharedInstance().getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        long availableMegs = mi.availMem / 1048576L;
        return (int) availableMegs;
    }

    /**
     * Unlike the methods above, these figures are in kilobytes: each native heap number is divided
     * by 1024.
     */
    public static void printMemoryStats(String type)
    {
        int divFactor = 1024;
        System.out.println("Memory for -- "+type+" Memory:: "+Debug.getNativeHeapSize()/divFactor+" Used:: "+Debug.getNativeHeapAllocatedSize()/divFactor+" Free:: "+Debug.getNativeHeapFreeSize()/divFactor);
    }

    /**
     * Unlike showMessageBox, this builds and shows the dialog on the calling thread, so it has to
     * be called from the UI thread. Pressing OK kills the app's own process.
     */
    public static void internetOff(){

        AlertDialog.Builder builder = new AlertDialog.Builder(FamilyFarm.sharedInstance());
        builder.setTitle("Internet Connectivity Error");
        builder.setMessage("No Internet Connectivity. Come back after reconnecting");
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.show();
    }

    /**
     * Posts the dialog to the UI thread and reports the pressed button to native code on the GL
     * thread. tag, userDataHandler and responseHandler are passed back unchanged so the native
     * side can route the answer.
     */
    public static void showMessageBox(final String title, final String msg, final String cancel, final String ok, final String other, final int tag, final int userDataHandler, final int responseHandler)
    {
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                Log.d("KL Button", "showMessageBox title" + title + " msg=" + msg + " cancel=" + cancel + " ok=" +ok + " tag" + tag + " userDataHandler=" + userDataHandler + " responseHandler=" + responseHandler);
                AlertDialog.Builder builder = new AlertDialog.Builder(FamilyFarm.sharedInstance());
                builder.setTitle(title);
                builder.setMessage(msg);
                // Back presses and outside touches don't dismiss the dialog, so a button press is
                // the only way to close it and produce a callback.
                builder.setCancelable(false);
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("KL Button", "click");
                        // Result codes sent to native: 1 for the ok button, 0 for cancel, and 2
                        // for the other button.
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                FamilyFarm.sharedInstance().runOnGLThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        NFFUtils.onMessageButtonClick(responseHandler, tag, 1, userDataHandler);
                                    }
                                });
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                FamilyFarm.sharedInstance().runOnGLThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        NFFUtils.onMessageButtonClick(responseHandler, tag, 0, userDataHandler);
                                    }
                                });
                                break;

                            case DialogInterface.BUTTON_NEUTRAL:
                                FamilyFarm.sharedInstance().runOnGLThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        NFFUtils.onMessageButtonClick(responseHandler, tag, 2, userDataHandler);
                                    }
                                });
                                break;
                        }
                    }
                };
                // A button is added only for a non-null, non-empty label. Passing just ok, for
                // example, gives a single-button dialog that can only return 1.
                if(ok != null && ok.length() > 0)
                    builder.setPositiveButton(ok,dialogClickListener);
                if(cancel != null && cancel.length() > 0)
                    builder.setNegativeButton(cancel,dialogClickListener);
                if(other != null && other.length() > 0)
                    builder.setNeutralButton(other,dialogClickListener);
                builder.show();
            }
        });
    }

    /**
     * Shown on the calling thread like internetOff; OK kills the process.
     */
    public static void linkError(){


        AlertDialog.Builder builder = new AlertDialog.Builder(FamilyFarm.sharedInstance());
        builder.setTitle("Your Family Farm installation is crashed");
        builder.setMessage("We are sorry for the inconvenience. Please uninstall Family Farm Seaside on your device first and reinstall again in Google Play.");
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.show();
    }

    /**
     * Receives the button result from showMessageBox: nResult is 1, 0 or 2, and the other three
     * arguments are the values given to showMessageBox.
     */
    public native static void onMessageButtonClick(int responseHandler, int tag, int nResult, int userData);

    /**
     * The positive button opens url through openURL; the negative button only dismisses the
     * dialog.
     */
    public static void likeUsAlert(final String title, final String msg, final String url, final String ok, final String cancel)
    {
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(FamilyFarm.sharedInstance());
                builder.setTitle(title);
                builder.setMessage(msg);
                builder.setNegativeButton(cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
                builder.setPositiveButton(ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        openURL(url);
                    }
                });
                builder.show();
            }
        });
    }

    public static void exitGame(){
        Log.i("", "HTTP:: Exit Game because of Maintence");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Records a crash flag in the private "savecrash" preferences under "gamecrashed".
     */
    public static void saveCrash(){
        Log.i("", "Alder:: NFFUtils:: saveCrash");
        SharedPreferences settings = FamilyFarm.sharedInstance().getApplication().getSharedPreferences("savecrash", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("gamecrashed", true);
        // commit writes synchronously before returning, unlike apply, so the flag is on disk even
        // if the process ends right after.
        editor.commit();
    }

    /**
     * A fresh random UUID string on every call.
     */
    public static String getFileName()
    {


        return UUID.randomUUID().toString();
    }

    /**
     * Shared with the search thread started in getMacAddress, which writes it from another thread.
     */
    private static String macadd = null;
    /**
     * On API level M and above, this skips WifiInfo and returns an empty string. Below it, a null
     * address from getConnectionInfo is logged and also yields an empty string, while a non-null
     * one is returned as read.
     */
    public static String getMacAddress() {
        WifiManager wifiMan = (WifiManager) FamilyFarm.sharedInstance().getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            macadd = wifiInf.getMacAddress();
            if(macadd == null){
                Log.i("FamilyFarm","Can't get mac address");
            }else{
                if (macadd == null && wifiMan.isWifiEnabled() == false) {

                    new Thread() {
                        @Override
                        public void run() {
                            wifiMan.setWifiEnabled(true);
                            for (int i = 0; i < 10; ++i) {
                                WifiInfo _info = wifiMan.getConnectionInfo();
                                macadd = _info.getMacAddress();
                                Log.i("MAC-TEST", "i = " + i + " mac = " + macadd);
                                if (macadd != null)
                                    break;
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            wifiMan.setWifiEnabled(false);
                            bMacSearchDone = true;

                        }


                    }.start();
                }

                // wait until the search thread finds an address or gives up
                while (macadd == null) {
                    if (bMacSearchDone)
                        break;
                }

                bMacSearchDone = false;

                if (macadd != null) {
                    Log.i("FamilyFarm", "mac-1 = " + macadd);
                    return macadd;
                } else {

                    macadd = getLocalMacAddressFromIp();
                    if (macadd != null) {
                        Log.i("FamilyFarm", "mac-2 = " + macadd);
                        return macadd;
                    } else {

                        macadd = getMacAddressByFile();
                        if (macadd != null) {
                            Log.i("FamilyFarm", "mac-3 = " + macadd);
                            return macadd;
                        }
                    }
                }
            }
        }

        return "";
    }

    private static String sIMEI = null;
    public static String getIMEI()
    {


        return "";
    }

    /**
     * With bAvailable false, this stores an empty string. Otherwise it stores the telephony device
     * ID, mapping null to an empty string.
     */
    public static void setIMEI(boolean bAvailable) {
        if(bAvailable == false)
        {
            sIMEI = "";
        }else
        {
            TelephonyManager teleMan = (TelephonyManager) FamilyFarm.sharedInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            if (teleMan == null) {
                sIMEI = "";
            }
            if (teleMan.getDeviceId() == null) {
                sIMEI = "";
            }
            sIMEI = teleMan.getDeviceId();
            if (sIMEI == null)
                sIMEI = "";

            Log.i("nexus6","imei = " + sIMEI);
        }
    }
    /**
     * Reads the first line of /proc/meminfo and converts its number from kilobytes to whole
     * megabytes. For example, "MemTotal: 3854320 kB" gives 3854320 / 1024.0 = 3764. It returns 0
     * when the file can't be opened.
     */
    public static int getTotalRAM() {

        DecimalFormat df = new DecimalFormat("#.##");
        double totRam = 0;
		RandomAccessFile reader = null;
		
		try {
			reader = new RandomAccessFile("/proc/meminfo", "r");
		} catch (IOException ex) {
			ex.printStackTrace();
			return (int)totRam;
		}	

        try {
            String firstLine = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(firstLine);
            String value = "";
            // The loop keeps the last run of digits on the line, so only the final number counts.
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();

            totRam = (int) Double.parseDouble(value) / 1024.0;
        }
		catch (IOException ex) {
			ex.printStackTrace();
		}
		
        return (int) totRam;
    }

    /**
     * Returns the first five characters of the subscriber ID. It returns an empty string when the
     * telephony service is missing or the ID is null, empty or shorter than five characters.
     */
    public static String getIMSI() {
        TelephonyManager teleMan = (TelephonyManager) FamilyFarm.sharedInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        if (teleMan == null) {
            return "";
        }
        String imsi =  teleMan.getSubscriberId();
        if (imsi == null || imsi.equals("") || imsi.length() < 5) {
            return "";
        }
        Log.e("KL:","imsi="+imsi);
        Log.e("KL:","code="+imsi.substring(0,5));
        return imsi.substring(0,5);
    }

    /**
     * Each figure is first divided by 1024 as a long, truncating to whole kilobytes, then divided
     * by 1024.0 to give fractional megabytes. For example, 5000000 bytes becomes 4882 KB, then
     * 4.767578125 MB.
     */
    public static String getMemoryInfo() {
        String mem = "Native Heap Total: "
                + String.valueOf(Debug.getNativeHeapSize() / 1024 / 1024.0)
                + "MB ";
        mem = mem + "Alloc: "
                + String.valueOf(Debug.getNativeHeapAllocatedSize() / 1024
                / 1024.0) + "MB ";
        mem = mem + "Free: "
                + String.valueOf(Debug.getNativeHeapFreeSize() / 1024 / 1024.0)
                + "MB";
        return mem;
    }

    /**
     * Delegates to the activity's web view handler with the same position and size.
     */
    public static void openWebView(String url, int x, int y , int width, int height){
        Log.d("", "birch:: in open webViw");
        FamilyFarm.sharedInstance().getWebViewHandler().displayWebView(url, x,  y , width, height);
    }

    public static void destroyWebView(){
        Log.d("", "birch:: in open webViw");
        FamilyFarm.sharedInstance().getWebViewHandler().removeWebView();
    }

    public static void showPlusOneButton(String url, int x, int y){
        Log.d("", "cedar:: in show plus one button, x:"+x+"y: "+y);
    }

    public static void hidePlusOneButton(){
        Log.d("", "cedar:: in hidePlusOneButton");
    }


    /**
     * Returns true when Build.MANUFACTURER contains either of the two substrings; the match is
     * case-sensitive. An exception, such as a null manufacturer, leaves the result false.
     */
    public static boolean isDeviceKindle(){
        boolean result = false;
        try {

            String manufacturer = Build.MANUFACTURER;
            if (!manufacturer.contains("Amazon") && !manufacturer.contains("Kindle Fire")) {
                return result;
            }
            result = true;
        }
        catch (Exception e){

        }
        return result;
    }


    /**
     * Cancels each stored alarm with the alarm manager and empties the list, so a second call does
     * nothing. notificationCount is left as it is.
     */
    public static void cancelAndClearNotifications() {
        System.out.print("Notification:: Cancel Notification");

        for(int location = 0; location < listPendingIntent.size(); location++)
            oAlarmManager.cancel(listPendingIntent.get(location));
        listPendingIntent.clear();

    }
    
    /**
     * strDuration is a delay in whole seconds, parsed with Integer.parseInt, so non-numeric text
     * throws NumberFormatException. The alarm fires a broadcast to NotificationCenter carrying
     * strMessage as the "message" extra.
     */
    public static void scheduleLocalNotifications(String strDuration, String strMessage) {

        int duration = Integer.parseInt(strDuration);
        System.out.println("Notification:: elm in scheduleLocalNotifications "+duration + "and message is"+ strMessage);
        final Activity farmActivity = FamilyFarm.sharedInstance();

        oAlarmManager = (AlarmManager)farmActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(farmActivity, NotificationCenter.class);
        intent.putExtra("message",strMessage);


        //pending intent should have unique id
        PendingIntent pendingIntent = PendingIntent.getBroadcast(farmActivity, notificationCount++, intent,  PendingIntent.FLAG_UPDATE_CURRENT);
        listPendingIntent.add(pendingIntent);


        Calendar cal = Calendar.getInstance();
        java.util.Date stamp = cal.getTime();
        stamp.setHours(0);
        stamp.setMinutes(2);
        stamp.setSeconds(2);
        System.out.println("elm going to set notifications");

        // RTC_WAKEUP uses wall-clock time and wakes the device. "60", for example, schedules the
        // alarm 60 * 1000L = 60000 ms from now; the long literal keeps the multiplication from
        // overflowing int for large durations.
        oAlarmManager.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + duration*1000L, pendingIntent);

    }

    public static boolean checkIfAvailable(int resourceId)
    {
        System.out.println("checkIfAvailable called");
        return true;
    }

    public static boolean deleteFileAtPath(String filePath)
    {
        System.out.println("deleteFileAtPath called");
        return true;
    }

    public static char[] getTimeStringFromTimeStamp(double timeSent)
    {
        System.out.println("getTimeStringFromTimeStamp " + timeSent);
        return "Test String".toCharArray();
    }

    /**
     * Returns the absolute path of the external storage root as a char array.
     */
    public static char[] getDocumentPath()
    {
        File extStore = Environment.getExternalStorageDirectory();
        System.out.println("getDocumentPath called");
        return extStore.getAbsolutePath().toCharArray();
    }

    public static String timeFormatted(int seconds)
    {
        System.out.println("timeFormatted called");
        return "Test String";
    }

    public static float getTimeDifference(int filePath)
    {
        System.out.println("getTimeDifference called");
        return 1.0f;
    }
    
    public static String getDeviceModel()
    {
        return android.os.Build.MODEL;
    }
    
    public static String getDeviceOS()
    {
        return android.os.Build.VERSION.RELEASE;
    }
    
    /**
     * Opening and immediately closing the asset is the existence test: any exception from open is
     * treated as "not present" and logged.
     */
    public static boolean isFileExistInApkAssets(String fileName)
    {
    	boolean isAvail = false;
    	
    	AssetManager assetManager = FamilyFarm.sharedInstance().getAssets();
    	InputStream in = null;
    	try{
    		in = assetManager.open(fileName);
    		in.close();
    		
    		isAvail = true;
    	}catch(Exception e)
    	{
    		Log.e("FFS-FILE", "File " + fileName + " not existed in assets");
    	}
    	
    	return isAvail;
    }
    
    public static boolean printCurrentTime()
    {
        System.out.println("printCurrentTime called");
        return true;
    }

    /**
     * Returns true once a view intent has been started. It returns false when no activity can
     * handle it or when the string can't be parsed as a URL or URI.
     */
    public static boolean openURL(String pszURL)
    {
        try {
            System.out.println("openURL called001");
            URL url = new URL(pszURL);
            // getPort returns -1 when the URL has no explicit port, which the URI constructor
            // treats as "no port", so the rebuilt URL keeps the default.
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());

            // rebuild the URL from its parts so that illegal characters get escaped
            url = uri.toURL();

            System.out.println(url.toString());
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
            FamilyFarm.sharedInstance().startActivity(browserIntent);
            System.out.println("openURL called");

            return true;
        }catch (ActivityNotFoundException e) {
            return false;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Posts the copy to the UI thread and returns true right away, before the text is on the
     * clipboard. A null string is ignored.
     */
    public static boolean copyToClipBoard(final String pszStr)
    {
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("","Alder:: NFFUtils copyToClipBoard runnable" );
                ClipboardManager clipboard = (ClipboardManager) FamilyFarm.sharedInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                if(clipboard != null) {
                    if(pszStr != null)
                        clipboard.setText(pszStr);
                }
            }
        });

        return true;
    }
    /**
     * Runs on the calling thread and maps an empty clipboard, where getText returns null, to an
     * empty string.
     */
    public static String getClipBoardText()
    {
        Log.i("","Alder:: NFFUtils getClipBoardText start" );
        ClipboardManager clipboard = (ClipboardManager) FamilyFarm.sharedInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = clipboard.getText();
        Log.i("","Alder:: NFFUtils getClipBoardText " + text);
        return text == null ? "" : text.toString();
    }

    /**
     * The package's versionName, or an empty string if the package lookup fails.
     */
    public static String getMajorVersionString() {
        String strVersionName = "";

        PackageInfo packageInfo = null;
        try {
            packageInfo = FamilyFarm.sharedInstance().getPackageManager().getPackageInfo(FamilyFarm.sharedInstance().getPackageName(), 0);
            strVersionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e)
        {

        }
        return strVersionName;
    }
    
    /**
     * Joins versionName and the "GameVersion" meta-data entry with a dot; for example, "1.2" and
     * 45 give "1.2.45". It returns null when the package lookup throws NameNotFoundException.
     */
    public static String getVersionString()
    {
        System.out.println("getVersionString called");
        String versionName = null;
        try
        {
            ApplicationInfo ai;
            ai = FamilyFarm.sharedInstance().getPackageManager().getApplicationInfo(FamilyFarm.sharedInstance().getPackageName(), PackageManager.GET_META_DATA);
            Object vObject = ai.metaData.get("GameVersion");
            String gameVersion = vObject.toString();

            versionName = FamilyFarm.sharedInstance().getPackageManager().getPackageInfo(FamilyFarm.sharedInstance().getPackageName(), 0).versionName + "." + gameVersion;

        } catch (PackageManager.NameNotFoundException e)
        {
            Log.i("","Alder:: NFFUtils::getVersionString Version Key Exception" + e.getMessage());
        }
        
        return versionName;
    }

    /**
     * Returns the application label, or "unknown" when the application info couldn't be looked up.
     */
    public static String getAppName() {
        PackageManager pm = FamilyFarm.sharedInstance().getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = FamilyFarm.sharedInstance().getPackageManager().getApplicationInfo(FamilyFarm.sharedInstance().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) { }
        String applicationName =
                (String) (ai != null ? pm.getApplicationLabel(ai) : "unknown");
        return applicationName;
    }

    /**
     * Starts a send intent with recipient, subject and body pre-filled. FLAG_ACTIVITY_NEW_TASK
     * starts it in a new task. It returns false only when no activity can handle the intent.
     */
    public static boolean sendEmail(String title, String body, String to)
    {
        try {
            final Activity farmActivity = FamilyFarm.sharedInstance();
            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    to
            });
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, body);

            intent.setType("plain/text");

            farmActivity.startActivity(intent);

        }catch (android.content.ActivityNotFoundException ex) {
            return false;
        }

        return true;
    }
    
    /**
     * Opens an SMS composer with no recipient and the message as "sms_body". It only does this
     * when the device reports telephony support, and returns false otherwise or when nothing
     * handles the intent.
     */
    public static boolean sendSMS(String message)
    {
        try 
        {
            if (FamilyFarm.sharedInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
            {
                final Activity farmActivity = FamilyFarm.sharedInstance();
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.putExtra("sms_body", message); 
                sendIntent.setData(Uri.parse("sms:"));
                farmActivity.startActivity(sendIntent);
                return true;
            }
        } 
        catch (android.content.ActivityNotFoundException ex) 
        {
            
        }
        return false;    
    }

    public static char[] getLanguage()
    {
        System.out.println("getLanguage called");
        return "en".toCharArray();
    }

    public static boolean playMusicEnv()
    {
        System.out.println("playMusicEnv called");
        return true;
    }

    public static boolean pauseMusicEnv()
    {
        System.out.println("pauseMusicEnv called");
        return true;
    }

    public static boolean resumeMusicEnv()
    {
        System.out.println("resumeMusicEnv called");
        return true;
    }

    public static boolean stopMusicEnv()
    {
        System.out.println("stopMusicEnv called");
        return true;
    }

    public native static boolean getCanPlay();
    public static boolean submitAchievement(String achievementId, float progress)
    {
        System.out.println("submitAchievement called");
        return true;
    }


    /**
     * Estimates the box a message needs when wrapped to containerSize pixels in a bold font of
     * fontName at fontSize. The result is "width+height". fontSize and containerSize are parsed
     * with Integer.parseInt, so non-numeric text throws NumberFormatException.
     */
    public static String getActualContentSize(String message,String fontName,String fontSize,String containerSize)
    {

        int text_width;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        Rect bounds = new Rect();

        int max_width = Integer.parseInt(containerSize);
        paint.setStyle(Paint.Style.FILL);
        Typeface typeface = Typeface.create(fontName, Typeface.BOLD);
        paint.setTypeface(typeface);
        paint.setTextSize(Integer.parseInt(fontSize));
        // Words are split on single spaces, so two spaces in a row produce an empty token.
        String[] tokens = message.split(" ");



        String newString = "";
        boolean isTokenAdded = false;
        text_width=0;
        // wrap the words into lines of at most max_width and keep the widest line
        for (int i = 0; i < tokens.length; i++) {
            String tempString = newString + tokens[i];
            if(tempString != null || tempString.length() > 0 || !tempString.equalsIgnoreCase(" "))
            {
                // A token joins the current line only while the line plus that token measures
                // strictly less than max_width.
                if ((int) Math.ceil(paint.measureText(tempString)) < max_width) {
                    isTokenAdded = true;
                    newString += tokens[i];
                    newString += " ";
                } else {
                    // The first word on a line is already too wide, so the width is capped at
                    // max_width and wrapping stops there.
                    if (!isTokenAdded) {
                        text_width = max_width;
                        break;
                    } else {
                        // The finished line's pixel bounds may set a new maximum width. The line
                        // is then reset and i-- retries the same word as the start of the next
                        // line.
                        paint.getTextBounds(newString, 0, newString.length(), bounds);
                        if (bounds.width() > text_width)
                            text_width = bounds.width();
                        newString = "";
                        i--;
                        isTokenAdded = false;
                    }
                }
            }
        }
        // After a wrap, the words left on the last line are measured too.
        if (isTokenAdded && text_width > 0) {
            paint.getTextBounds(newString, 0, newString.length(), bounds);
            if (bounds.width() > text_width)
                text_width = bounds.width();
        }
        // No wrap happened, so the whole message fits on one line and its own bounds give the
        // width.
        if(text_width == 0) {
            paint.getTextBounds(message, 0, message.length(), bounds);
            text_width = bounds.width();
        }

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Per-line height is bottom minus top of the font metrics, the full extent including
        // padding, rounded up.
        int h = (int) Math.ceil(fm.bottom - fm.top);

        TextPaint textPaint = new TextPaint(paint);

        // The line count comes from a StaticLayout at max_width with spacing multiplier 1 and
        // extra 0, so height is lines times h. For example, 3 lines at h = 30 gives 90.
        StaticLayout layout = new StaticLayout(message, textPaint, max_width,
                Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        int text_height = layout.getLineCount()*h;

        Log.i("","fun+__Dogwood::NFFUtils::getActualContentSize current fontSize is "+ fontSize+" Max width is " + max_width + " width is " + layout.getWidth() + " perline height is " + h + "  total lines is " + layout.getLineCount() + "   text is " + message);

        // For example, width 180 and height 90 give "180+90".
        return text_width + "+" + text_height;

    }

    public static void uploadInstallEvent(String strSnsid) {
        Log.i("", "Cedar::NFFUtils::uploadInstallEvent "+strSnsid);
    }

    public static void uploadUpdateEvent(String strSnsid) {
        Log.i("", "Cedar::NFFUtils::uploadUpdateEvent ");
    }
    public static void uploadRegistrationEvent() {
        Log.i("", "Cedar::NFFUtils::uploadRegistrationEvent ");
    }
    public static void uploadPurchaseEvent(double revenue, String currency) {
        Log.i("", "Cedar::NFFUtils::uploadPurchaseEvent revenue is" + revenue+" currency is "+currency);
    }

    /**
     * Ends the app's own process immediately, with no dialog or cleanup.
     */
    public static void killApp(){
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    public static void setBrightness(float fbrightness)
    {
    }
    /**
     * Returns the window's brightness override, in the range 0..1, when one is set. With no
     * override (BRIGHTNESS_OVERRIDE_NONE), it reads the system setting and scales it into the same
     * range. It falls back to 1.0 if that setting is missing.
     */
    public static float getBrightness(){

        Activity act = FamilyFarm.sharedInstance();
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();

        float brightness = 1.0f;
        if(lp.screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
        {
            try {
                // The system setting is 0..255, so, for example, 128 gives 128 / 255 ≈ 0.502.
                brightness = android.provider.Settings.System.getInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
            } catch (Settings.SettingNotFoundException e)
            {
                Log.e("Error", "Cannot access system brightness");
                e.printStackTrace();
            }
        }else {
            Log.i("AdjustBright", "in getBrightness-1: " + lp.screenBrightness);
            brightness = lp.screenBrightness;
        }
        Log.i("AdjustBright", "in getBrightness-2: " + brightness);

        return brightness;
    }

    /**
     * Reads the whole file through 1024-char chunks; an IOException propagates to the caller.
     */
    public static String loadFileAsString(String filePath) throws java.io.IOException{
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead=0;
        while((numRead=reader.read(buf)) != -1){
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

    /**
     * Keeps the first 17 characters, the length of a colon-separated six-byte address, which drops
     * the trailing newline. A file shorter than that makes substring throw, and that exception
     * isn't caught here.
     */
    public static String getMacAddressByFile() {
        String macFilePath = "/sys/class/net/wlan0/address";

        String ret = null;
        try {
            ret = loadFileAsString(macFilePath).substring(0,17);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Returns the first IPv4 address, in interface enumeration order, that is neither loopback nor
     * link-local. It returns null when there is none or when the interfaces can't be listed.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            android.util.Log.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    /**
     * Finds the interface that owns getLocalIpAddress's address and formats its hardware address
     * with byte2hex. It returns null when there is no such address, no such interface or no
     * hardware address, or when any exception occurs.
     */
    public static String getLocalMacAddressFromIp()
    {
        String mac_s= null;
        try {
            String ip = getLocalIpAddress();
            Log.i("Mac-IP","ip = " + ip);
            if(ip != null)
            {
                NetworkInterface ne = NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
                if(ne == null)
                    Log.i("Mac-IP", "ne is null");
                else
                {
                    byte[] mac = ne.getHardwareAddress();
                    if(mac == null)
                    {
                        Log.i("Mac-IP","mac is null");
                    }
                    else {
                        Log.i("Mac-IP", "mac = " + new String(mac));
                        mac_s = byte2hex(mac);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mac_s;
    }

    /**
     * translate a byte array to a colon-separated hex string
     *
     * @param b
     *            byte values
     * @return hex string of the bytes
     */
    public static String byte2hex(byte b[]) {
        // The array must be non-empty, because the final deleteCharAt(-1) on an empty buffer would
        // throw. For example, {0x0A, (byte) 0xFF} gives "0a:ff".
        StringBuffer hs = new StringBuffer(b.length);
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xff turns a negative byte such as -1 into 255 before formatting; a
            // single hex digit gets a leading zero.
            stmp = java.lang.Integer.toHexString(b[n] & 0xff);
            if (stmp.length() == 1) {
                hs = hs.append("0").append(stmp).append(":");
            }
            else {
                hs = hs.append(stmp).append(":");
            }
        }
        // Removes the colon appended after the last byte.
        return String.valueOf(hs.deleteCharAt(hs.length()-1));
    }


    /**
     * Usable bytes on the data partition for this app.
     */
    public static long getAvailableSpaceInBytes()
    {
        long freeBytes = Environment.getDataDirectory().getUsableSpace();
        Log.d("AvailableSpace", "path = " + Environment.getDataDirectory().getAbsolutePath());
        Log.d("AvailableSpace", "free sapce = " + freeBytes);
        return freeBytes;
    }

    public static void onKeyBackDown() {
        FamilyFarm.sharedInstance().exitGame();
    }

    /**
     * Reads the advertising ID stored statically in TrackingServiceHandler; it returns an empty
     * string until that is set.
     */
    public static String getDeviceGAID(){
        String result = TrackingServiceHandler.google_adId;
        if(result == null)
        {
            result = "";
        }
        Log.d("GAID", " gcid = " + result);
        return result;
    }

    public static boolean isGoogleConnected() {
        return false;
    }

    public static String getSerialNumber() {
        return Identity.getSerialId();
    }

    public static String getAndroidId() {
        return Identity.getAndroidId();
    }

    /**
     * Parses the leading digits of Identity's total memory string and shifts right by 10, dividing
     * by 1024. For example, "2048000" gives 2000.
     */
    public static long getRAMSize() {
        String mem = Identity.getTotalMemorySize();
        long rv = getNumFromStr(mem);
        return rv>>10;
    }

    /**
     * Parses the leading digits of Identity's maximum CPU frequency string and divides by 1000.
     * For example, "1800000" gives 1800.
     */
    public static long getCPUFrequency() {
        String speed = Identity.getCpuMaxFreq();
        long rv = getNumFromStr(speed);
        return rv/1000;
    }

    // parses the leading decimal digits of the string, 0 if there are none
    private static long getNumFromStr(String value) {
        long rv = 0;
        if (value == null || value.isEmpty())
            return rv;
        int i;
        // For example, "1843200 kB" stops at the space, and i = 7 gives 1843200. More than 19
        // digits would overflow long and make parseLong throw NumberFormatException.
        for (i=0; i<value.length(); i++) {
            int digit = value.charAt(i)-'0';
            if (digit < 0 || digit > 9)
                break;
        }
        if (i > 0)
            rv = Long.parseLong(value.substring(0, i));
        return rv;
    }

    /**
     * Uses the configured locale's country, which is an empty string for a locale that names only
     * a language.
     */
    public static String getCountryCode() {
        String rv = "";
        String country = FamilyFarm.sharedInstance().getResources().getConfiguration().locale.getCountry();
        if (country != null)
            rv = country;
        Log.d("getCountryCode", "country code = " + rv);
        return rv;
    }

    /**
     * Computes HMAC-SHA256 of pszData keyed with the UTF-8 bytes of key, then Base64-encodes the
     * result. Any failure leaves the result as an empty string.
     */
    public static String GenerateSha256(String key, String pszData) {
        String signature = "";
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            // Base64.DEFAULT appends a newline, so the 32-byte MAC becomes 44 characters plus
            // "\n"; a caller comparing signatures has to account for it.
            signature = Base64.encodeToString(sha256_HMAC.doFinal(pszData.getBytes("UTF-8")), Base64.DEFAULT);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (Exception unknown) {
        }

        Log.i("", " GenerateSha256 result "+signature);
        return signature;
    }
    
    /**
     * Throws a RuntimeException on the calling thread every time it is called.
     */
    public static void nativeCrashed() {
        throw new RuntimeException("This is a crash");
    }

    /**
     * Percent-encodes pszString while leaving the characters in pszAllowCharset unescaped. For
     * example, "a b/c" with "/" gives "a%20b/c". Any exception is rethrown as a RuntimeException.
     */
    public static String urlEncoding(String pszString, String pszAllowCharset) {
        String value = "";
        try {
            value = Uri.encode(pszString, pszAllowCharset);
        } catch (Exception e) {
            throw new RuntimeException("Broken VM does not support UTF-8");
        }
        return value;
    }

    public native static void setDeepLinkParams(String urlHost, String urlArg);

    public native static void setOpenUrl(String url);

    public static native void setPerformResumeLightLoad(boolean performResumeLightLoad);
}
