/*
 * Observer registry keyed by type. Listeners register per key, unRegisterDataListener removes a
 * listener from every key, and notifyDataChanged passes data to each listener of one key. Map
 * access is synchronized on the dispatcher, but listeners run outside the lock.
 */
package com.cyroza.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyDispatcher<K, V>
{
    public interface IDataSourceListener<K, V>
    {
        void onDataChanged(K type, V data);
    }

    private final Map<K, List<IDataSourceListener<K, V>>> mListeners = new HashMap<>();

    public synchronized void registerDataListener(K type, IDataSourceListener<K, V> listener)
    {
        List<IDataSourceListener<K, V>> listeners = mListeners.get(type);
        if (listeners == null)
        {
            listeners = new ArrayList<>();
            mListeners.put(type, listeners);
        }
        // Each listener appears at most once per key.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public synchronized void unRegisterDataListener(IDataSourceListener<K, V> listener)
    {
        // Lists emptied here stay in the map.
        for (List<IDataSourceListener<K, V>> listeners : mListeners.values())
            listeners.remove(listener);
    }

    public void notifyDataChanged(K type, V data)
    {
        List<IDataSourceListener<K, V>> listeners;
        synchronized (this)
        {
            if (!mListeners.containsKey(type))
                return;
            // Copying under the lock lets listeners register or unregister during a callback
            // without a ConcurrentModificationException. Such changes apply from the next
            // notification.
            listeners = new ArrayList<>(mListeners.get(type));
        }
        for (IDataSourceListener<K, V> listener : listeners)
            listener.onDataChanged(type, data);
    }
}
