package com.cyratra.android.integration_verifier.utility;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the content SDK's buffered verifier log (ad service, not served): lines are logged on flush. */
public class IVLogBuffer {
    private final List<String> lines = new ArrayList<>();

    public synchronized void add(String line) {
        lines.add(line);
    }

    public synchronized void flush() {
        for (String line : lines) {
            IVLogger.log(line);
        }
        lines.clear();
    }
}
