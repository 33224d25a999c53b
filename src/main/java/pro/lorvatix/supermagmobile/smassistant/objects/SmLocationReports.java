package pro.lorvatix.supermagmobile.smassistant.objects;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Caches one report object per filial id and notifies listeners registered per id. Both maps
 * reject null keys, so a null id throws NullPointerException.
 */
public class SmLocationReports {
    private static final String TAG = "SmLocationReports";

    /**
     * Хранилище данных в виде соответствия FilialId - объект InfoObject
     */
    private ConcurrentHashMap<Integer, InfoObjectRep> mDataMap;

    /**
     * Слушатели обновлений данных в MRU-стиле (самые недавние будут в конце)
     * ConcurrentHashMap + CopyOnWriteArrayList для минимизации блокировок
     */
    private ConcurrentHashMap<Integer, CopyOnWriteArrayList<WeakReference<OnUpdateListener>>> mLocationListeners;

    public SmLocationReports() {
        mDataMap = new ConcurrentHashMap<>();
        mLocationListeners = new ConcurrentHashMap<>();
    }

    // Интерфейс для callback обновления данных
    public interface OnUpdateListener {
        void onReportsUpdated(Integer locationId, InfoObjectRep clientReport);
    }

    // =================================================================
    //                 Методы работы с кешем и данными
    // =================================================================
    public void clear() {
        mDataMap.clear();
    }
    public void clear(Integer idFilial) {
        mDataMap.remove(idFilial);
    }

    /**
     * Returns the number of cached filial entries, not the reports themselves.
     */
    public long getReportsCount() {
        return mDataMap.mappingCount();
    }

    /**
     * True for a missing entry as well as for one whose IsExpired() is true.
     */
    public boolean isDataEmptyOrExpired(Integer idFilial) {
        if(isDataEmpty(idFilial))
            return true;

        InfoObjectRep rep = mDataMap.get(idFilial);

        return rep.IsExpired();
    }
    public boolean isDataEmpty(Integer idFilial) {
        return !mDataMap.containsKey(idFilial);
    }

    public boolean isDataReady(Integer idFilial) {
        return mDataMap.containsKey(idFilial);
    }

    /**
     * An entry counts as an error only when it exists and carries a non-empty error message.
     */
    public boolean isDataError(Integer idFilial) {
        if(!mDataMap.containsKey(idFilial))
            return false;

        InfoObjectRep rep = mDataMap.get(idFilial);
        return(rep != null && rep.getErrorMessage() != null && !rep.getErrorMessage().isEmpty());
    }

    public InfoObjectRep getData(Integer idFilial) {
        if(isDataReady(idFilial))
            return mDataMap.get(idFilial);

        return null;
    }
    /**
     * ConcurrentHashMap rejects a null report, so put throws before any listener is notified.
     * Listeners run synchronously on the calling thread.
     */
    public void setData(Integer idFilial, InfoObjectRep rep) {
        mDataMap.put(idFilial, rep);
        notifyListeners(idFilial, rep);
    }

    //
    //                 Методы работы с listeners
    //
    public Set<Integer> getListenersLocIds() {
        // This is a live view of the map's keys, so it changes as listeners are added and removed.
        return mLocationListeners.keySet();
    }
    /**
     * Добавляет слушатель обновлений данных в MRU-стиле (самый недавний в конце)
     * Потокобезопасный метод с минимальными блокировками
     * @param locId ID локации
     * @param listener Слушатель событий обновления данных
     */
    public void addUpdateListener(Integer locId, OnUpdateListener listener) {
        if (listener == null) return;

        // Listeners are held through WeakReference, so the caller must keep its own strong
        // reference or the listener disappears without being removed.
        mLocationListeners.computeIfAbsent(locId, k -> new CopyOnWriteArrayList<>());

        CopyOnWriteArrayList<WeakReference<OnUpdateListener>> listeners = mLocationListeners.get(locId);

        // Проверяем, не добавлен ли уже этот listener
        for (WeakReference<OnUpdateListener> ref : listeners) {
            // Duplicates are detected by identity, not equals().
            if (ref.get() == listener) {
                return; // Уже добавлен
            }
        }

        // Добавляем в конец (MRU-стиль)
        listeners.add(new WeakReference<>(listener));

        Log.d(TAG, "addUpdateListener for location " + locId + ": " + listener.getClass().getSimpleName() +
                ", total: " + listeners.size());
    }

    /**
     * Удаляет слушатель обновлений данных
     */
    public void removeUpdateListener(Integer locId, OnUpdateListener listener) {
        if (listener == null) return;

        CopyOnWriteArrayList<WeakReference<OnUpdateListener>> listeners = mLocationListeners.get(locId);
        if (listeners != null) {
            for (WeakReference<OnUpdateListener> ref : listeners) {
                if (ref.get() == listener) {
                    // Only the first reference to this listener is removed. Cleared references
                    // stay until the next notification.
                    listeners.remove(ref);
                    break;
                }
            }

            // Если больше нет listeners, удаляем запись
            if (listeners.isEmpty()) {
                mLocationListeners.remove(locId);
            }

            Log.d(TAG, "removeUpdateListener: " + listener.getClass().getSimpleName() +
                    ", total listeners: " + listeners.size());
        }
    }

    /**
     * Уведомляет всех слушателей об обновлении данных и автоматически очищает "мертвые" WeakReference
     * Неблокирующий метод
     */
    private void notifyListeners(Integer locId, InfoObjectRep rep) {
        CopyOnWriteArrayList<WeakReference<OnUpdateListener>> listeners =
                mLocationListeners.get(locId);

        if (listeners == null || listeners.isEmpty()) return;

        // Очищаем "мертвые" WeakReference
        for (WeakReference<OnUpdateListener> ref : listeners) {
            // CopyOnWriteArrayList iterates over a snapshot, so removing while iterating does not
            // throw ConcurrentModificationException.
            if (ref.get() == null) {
                listeners.remove(ref);
            }
        }

        // Уведомляем всех живых слушателей
        for (WeakReference<OnUpdateListener> ref : listeners) {
            OnUpdateListener listener = ref.get();
            if (listener != null) {
                // Exceptions are caught per listener, so one failing listener does not stop the
                // rest from being notified.
                try {
                    listener.onReportsUpdated(locId, rep);
                } catch (Exception e) {
                    Log.e(TAG, "Error notifying listener", e);
                }
            }
        }
    }
}
