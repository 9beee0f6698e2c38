package com.dallavo.remoter.sp.utils.process;

/**
 * A running app process read from /proc: its name (the package, or "package:suffix" for an extra
 * process) and whether it sits in a foreground cpu group.
 */
public class AndroidAppProcess {
    private final String name;
    public final boolean foreground;

    AndroidAppProcess(String name, boolean foreground) {
        this.name = name;
        this.foreground = foreground;
    }

    public String name() {
        return name;
    }
}
