package com.dallavo.remoter.sp.utils.process;

import android.content.Context;
import android.text.TextUtils;

import com.dallavo.remoter.sp.utils.SystemUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProcessUtils {

    /**
     * Reads every /proc/<pid> this process may see and keeps those whose command line is an app
     * process name, e.g. "com.dallavo.remoter.sp:dongleservice". A process is foreground unless
     * its cgroup file names a background group; one whose cgroup cannot be read is skipped. The
     * context is not needed to read /proc.
     */
    public static List<AndroidAppProcess> getAppProcesses(Context context) {
        List<AndroidAppProcess> processes = new ArrayList<>();
        File[] files = new File("/proc").listFiles();
        if (files == null) {
            return processes;
        }
        for (File file : files) {
            if (!file.isDirectory() || !TextUtils.isDigitsOnly(file.getName())) {
                continue;
            }
            String name = SystemUtils.getProcessName(Integer.parseInt(file.getName()));
            if (name == null) {
                continue;
            }
            // the name is the command line up to its first NUL (an app process has no arguments)
            name = name.split("\0")[0];
            if (!name.matches("([A-Za-z][A-Za-z0-9_]*[.:])+[A-Za-z0-9_]+")) {
                continue;
            }
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(new File(file, "cgroup")));
                boolean foreground = true;
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.contains("bg_non_interactive") || line.contains("background")) {
                        foreground = false;
                    }
                }
                processes.add(new AndroidAppProcess(name, foreground));
            } catch (IOException e) {
                // the process has ended or is not ours to read
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return processes;
    }
}
