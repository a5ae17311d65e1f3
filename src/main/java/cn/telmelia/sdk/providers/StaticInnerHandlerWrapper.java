/*
 * A Handler that refers to its owner only through a weak reference, so queued messages do not keep
 * the owner reachable. getOuterInstance returns null once the owner has been collected, so callers
 * must check for null.
 */
package cn.telmelia.sdk.providers;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class StaticInnerHandlerWrapper<T> extends Handler {

    private final WeakReference<T> mOuterInstanceRef;

    /**
     * Without a Looper argument, Handler binds to the calling thread's Looper.
     */
    public StaticInnerHandlerWrapper(final T outerInstance) {
        if (outerInstance == null) {
            throw new NullPointerException("outerInstance is null");
        }
        mOuterInstanceRef = new WeakReference<>(outerInstance);
    }

    public StaticInnerHandlerWrapper(final T outerInstance, final Looper looper) {
        super(looper);
        if (outerInstance == null) {
            throw new NullPointerException("outerInstance is null");
        }
        mOuterInstanceRef = new WeakReference<>(outerInstance);
    }

    public T getOuterInstance() {
        return mOuterInstanceRef.get();
    }
}
