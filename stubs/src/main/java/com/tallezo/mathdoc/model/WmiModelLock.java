package com.tallezo.mathdoc.model;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiModelLock {

    public static final int READ = 0;
    public static final int WRITE = 1;
    public static final int UPDATE = 2;

    private WmiModelLock() {
    }

    private static int[] counts(WmiModel model) {
        WmiMathDocumentModel doc = (model != null) ? model.getDocument() : null;
        return (doc != null) ? doc.getLockCounts() : null;
    }

    /** Locks are always granted; the counts only serve hasLock. */
    private static boolean lock(WmiModel model, int type) {
        int[] c = counts(model);
        if (c != null) {
            synchronized (c) {
                c[type]++;
            }
        }
        return true;
    }

    private static void unlock(WmiModel model, int type) {
        int[] c = counts(model);
        if (c != null) {
            synchronized (c) {
                if (c[type] > 0) {
                    c[type]--;
                }
            }
        }
    }

    public static boolean hasLock(WmiModel model, int type) {
        int[] c = counts(model);
        return c == null || c[type] > 0;
    }

    public static boolean readLock(WmiModel model, boolean wait) {
        return lock(model, READ);
    }

    public static void readUnlock(WmiModel model) {
        unlock(model, READ);
    }

    public static boolean writeLock(WmiModel model, boolean wait) {
        return lock(model, WRITE);
    }

    public static void writeUnlock(WmiModel model) {
        unlock(model, WRITE);
    }

    public static boolean updateLock(WmiModel model, boolean wait) {
        return lock(model, UPDATE);
    }

    public static void updateUnlock(WmiModel model) {
        unlock(model, UPDATE);
    }
}
