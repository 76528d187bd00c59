/*
 * Gathers device identifiers and hardware facts as strings. getSerialId returns the build serial
 * and, as a side effect, writes a debug dump of build fields and of every other helper's result to
 * the log. The helpers read secure settings, system properties, ActivityManager, or the first
 * lines of files under /proc and /sys. When a value is missing or a read fails, they fall back to
 * empty or partial strings.
 */
package com.obterex.familyfarm360.Native;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.obterex.familyfarm360.FamilyFarm;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public abstract class Identity {

    private static final String TAG = "FFS-Identity";
    
    public static String getSerialId() {
        String serialId = Build.SERIAL;
        
        // Null and blank serials are logged separately before null is mapped to "", so the caller
        // always gets a non-null string.
        if (null == serialId) {
            Log.i(TAG, "serial number is null");
        } else if (serialId.equals("")) {
            Log.i(TAG, "serial number is a blank string");
        } else {
            Log.i(TAG, "serial number = " + serialId);
        }
        
        if (null == serialId) {
            serialId = "";
        }

        // Debug dump only, but it calls every other helper, so each getSerialId call also reads
        // the /proc and /sys files and queries memory.
        Log.d(TAG, "build.SERIAL = " + Build.SERIAL);
        Log.d(TAG, "build.DEVICE = " + Build.DEVICE);
        Log.d(TAG, "build.DISPLAY = " + Build.DISPLAY);
        Log.d(TAG, "build.FINGERPRINT = " + Build.FINGERPRINT);
        Log.d(TAG, "build.MANUFACTURER = " + Build.MANUFACTURER);
        Log.d(TAG, "build.MODEL = " + Build.MODEL);
        Log.d(TAG, "build.PRODUCT = " + Build.PRODUCT);
        Log.d(TAG, "build.USER = " + Build.USER);
        Log.d(TAG, "build.HOST = " + Build.HOST);
        Log.d(TAG, "build.ID = " + Build.ID);
        Log.d(TAG, "build.BOOTLOADER = " + Build.BOOTLOADER);
        Log.d(TAG, "android.id = " + getAndroidId());
        Log.d(TAG, "cpuinfo = " + Arrays.toString(getCpuInfo()));
        Log.d(TAG, "cpuSpeed = " + getCpuMaxFreq());
        Log.d(TAG, "totalMemo = " + getTotalMemorySize());
        Log.d(TAG, "arch = " + getArch());
        
        return serialId;
    }

    public static String getAndroidId() {
        // Reads ANDROID_ID from secure settings; a null result becomes "".
        String androidId = Settings.Secure.getString(FamilyFarm.sharedInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        if(null == androidId){
            androidId = "";
        }
        return androidId;
    }

    public static String getCpuMaxFreq()
    {
        String maxFreq="";
        // Only the first line, cpu0's maximum frequency, is read; on IOException the result stays
        // "".
        try (BufferedReader br = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) { 
            maxFreq = br.readLine();
        } catch (IOException e) { 
            e.printStackTrace(); 
        } 
        return maxFreq;
    }

    public static String[] getCpuInfo()
    {
        String cpu_file = "/proc/cpuinfo";
        BufferedReader br;
        // Slot 0 gets words from the first line and slot 1 one word from the second; both start as
        // "", so a failed read returns blanks.
        String[] result = { "", "" };
        String[] s;
        try
        {
            FileReader f = new FileReader(cpu_file);
            br = new BufferedReader(f, 8192);
            s = br.readLine().split("\\s+");

            // Starting at index 2 skips the field name and the colon: "Processor : ARMv7 rev 2"
            // splits into Processor, :, ARMv7, rev, 2 and yields "ARMv7 rev 2 " with a trailing
            // space.
            for (int i = 2; i < s.length; i++)
            {
                result[0] += s[i] + " ";
            }
            s = br.readLine().split("\\s+");
            // Takes the third token of the second line, which is the first word after the colon
            // when the field name is a single word.
            result[1] += s[2];

            br.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static String getTotalMemorySize()
    {
        BufferedReader br;
        StringBuilder sbuff = new StringBuilder();
        // From Jelly Bean on, ActivityManager reports total RAM in bytes, and dividing by 1024
        // gives kB: 2147483648 bytes becomes "2097152kB".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            ActivityManager actManager = (ActivityManager)FamilyFarm.sharedInstance().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            sbuff.append(memInfo.totalMem/1024);
            sbuff.append("kB");
        }
        else 
        {
            try
            {
                br = new BufferedReader(new FileReader("/proc/meminfo"));
                // Older releases read the first line of /proc/meminfo and join the tokens after
                // the name with no separator, so "MemTotal: 1024000 kB" becomes "1024000kB", the
                // same format as the newer branch.
                String[] s = br.readLine().split("\\s+");
                Log.i(TAG, Arrays.toString(s));
                for (int i = 1; i < s.length; i++)
                {
                    sbuff.append(s[i]);
                }
                br.close();
            }
            catch (IOException e) 
            { 
                e.printStackTrace(); 
            } 
        }
        return sbuff.toString();
    }

    public static String getArch()
    {
        // os.arch can be absent; null is mapped to "".
        String arch = System.getProperty("os.arch");
        if (null == arch)
        {
            arch = "";
        }
        return arch;
    }
}
