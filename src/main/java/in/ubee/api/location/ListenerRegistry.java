package in.ubee.api.location;

import android.content.Context;

import in.ubee.private_.LocationReceiver;
import in.ubee.private_.Preconditions;
import in.ubee.private_.ThreadDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry to keep track of location listeners.
 *
 * @param <T> Callback type
 */
public abstract class ListenerRegistry<T> implements LocationSource
{
    /**
     * Only touched on the main thread through ThreadDispatcher.
     */
    private final List<T> listeners;
    private final Context context;

    public ListenerRegistry(Context context)
    {
        listeners = new ArrayList<T>();
        this.context = context;
    }

    /**
     * Start retrieving and receiving location data
     *
     * @param context  application or activity Context
     * @param callback callback for receiving location data and errors
     */
    public void addListener(Context context, final T callback)
    {
        // Deferred to the main thread, so the listener is not registered yet when this returns.
        ThreadDispatcher.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Duplicates are ignored; the registry joins the receiver in ACTIVE mode each time
                // a new callback is added.
                if (!listeners.contains(callback))
                {
                    listeners.add(callback);
                    LocationReceiver.getInstance(ListenerRegistry.this.context).
                            addListener(ListenerRegistry.this, LocationReceiver.RequestMode.ACTIVE);
                }
            }
        });
    }

    /**
     * Stop retrieving and receiving location data.
     *
     * @param callback callback that was passed to {@link #addListener(Context, Object)}.
     */
    public void removeListener(final T callback)
    {
        // On the main thread the removal is queued ahead of pending main-thread work, so queued
        // notifications do not reach the callback; from another thread it queues behind the adds
        // that thread queued earlier.
        Runnable removal = new Runnable()
        {
            @Override
            public void run()
            {
                if (listeners.contains(callback))
                {
                    listeners.remove(callback);
                    // The registry leaves the receiver once no callbacks remain.
                    if (listeners.isEmpty())
                    {
                        LocationReceiver.getInstance(ListenerRegistry.this.context).
                                removeListener(ListenerRegistry.this);
                    }
                }
            }
        };
        if (Preconditions.isUiThread())
        {
            ThreadDispatcher.runOnMainThreadFirst(removal);
        }
        else
        {
            ThreadDispatcher.runOnMainThread(removal);
        }
    }

    protected List<T> getListeners()
    {
        return listeners;
    }
}
