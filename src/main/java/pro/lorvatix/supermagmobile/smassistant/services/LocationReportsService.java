/*
 * Started service that keeps subscribed location reports fresh in the background. A single-thread
 * scheduler runs a pass over all subscriptions right after creation and then every minute, and
 * ACTION_REPORTS_READ_START forces the same pass. For each report type and listening location the
 * pass submits a read to a cached thread pool when the stored data is empty or expired. Each
 * in-flight read is tracked under one key in two concurrent maps, so a read still marked as
 * loading is not started again. ACTION_REPORTS_READ_STOP interrupts reads in flight, while
 * ACTION_SERVICE_STOP or onDestroy tears down the scheduler, the reads and the pool.
 */
package pro.lorvatix.supermagmobile.smassistant.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;
import pro.lorvatix.supermagmobile.smassistant.objects.InfoObjectRep;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocationReports;
import pro.lorvatix.supermagmobile.smassistant.objects.SubscribedReports;

public class LocationReportsService extends Service {
    public static final String ACTION_REPORTS_READ_START = "action_reports_read_start";
    public static final String ACTION_REPORTS_READ_STOP = "action_reports_read_stop";
    public static final String ACTION_SERVICE_STOP = "action_service_stop";
    private static final String TAG = "LocationReportsService";
    /**
     * Period of the scheduled pass; the first pass runs with no initial delay.
     */
    private static final long UPDATE_INTERVAL_SECONDS = 60; // 1 минута

    private SmApplication mApplication;
    private Handler mHandler;
    private Context mAppContext;

    // Выполнение задач
    private ExecutorService mReportExecutor;
    /**
     * Futures of submitted reads, kept so that STOP can interrupt them; each read removes its own
     * entry when it ends.
     */
    private ConcurrentHashMap<String, Future<?>> mRunningTasks = new ConcurrentHashMap<>();
    private ScheduledExecutorService mScheduler;
    private ScheduledFuture<?> mScheduledFuture;

    // Статус службы
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);
    /**
     * Marks a key as loading from just before submit until the read's finally block; a missing key
     * counts as not loading.
     */
    private ConcurrentHashMap<String, Boolean> mLoadingStatus = new ConcurrentHashMap<>();


    /**
     * Delivers the action to onStartCommand, creating the service first if needed; an action other
     * than the three constants makes the service stop itself.
     */
    public static void runCommand(@NonNull Context context, String action) {
        Intent intent = new Intent(context, LocationReportsService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = (SmApplication) getApplication();
        mHandler = new Handler(Looper.getMainLooper());
        mAppContext = getApplicationContext();
        mReportExecutor = Executors.newCachedThreadPool();

        // Запускаем таймер обновлений
        startScheduler();
    }

    /**
     * Returns early while a live scheduler exists, so repeated calls do not add a second timer.
     */
    private void startScheduler() {
        if (mScheduler != null && !mScheduler.isShutdown()) {
            return;
        }

        mScheduler = Executors.newSingleThreadScheduledExecutor();
        mIsRunning.set(true);

        // The catch matters: an exception escaping a fixed-rate task would cancel all its later
        // runs. The mIsRunning check makes a tick that was already due do nothing once stopService
        // has begun.
        mScheduledFuture = mScheduler.scheduleAtFixedRate(() -> {
            if (!mIsRunning.get()) {
                return;
            }

            try {
                Log.d(TAG, "Scheduled update check started");
                processSubscriptions();
            } catch (Exception e) {
                Log.e(TAG, "Error in scheduled update", e);
            }
        }, 0, UPDATE_INTERVAL_SECONDS, TimeUnit.SECONDS);

        Log.d(TAG, "Scheduler started with interval " + UPDATE_INTERVAL_SECONDS + " seconds");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there is no action to carry out, so the service stops itself for this
        // start request.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        // This pass runs on the main thread that delivers start commands; the reads themselves are
        // submitted to the pool.
        if (ACTION_REPORTS_READ_START.equals(action)) {
            // Принудительная проверка подписок
            processSubscriptions();
        } else if (ACTION_REPORTS_READ_STOP.equals(action)) {
            // Отмена всех загрузок
            cancelAllTasks();
        } else if (ACTION_SERVICE_STOP.equals(action)) {
            stopService();
            return START_NOT_STICKY;
        } else {
            stopSelf(startId);
        }

        return START_NOT_STICKY;
    }

    /**
     * Calls loadReportIfNeeded once per pair of report type and listening location id; that method
     * decides whether anything is read.
     */
    private void processSubscriptions() {
        for (Map.Entry<SubscribedReports.ReportType, SmLocationReports> entry :
                mApplication.getSmSettings().getReports().entrySet()) {
            for (Integer locId : entry.getValue().getListenersLocIds()) {
                loadReportIfNeeded(entry.getKey(), locId, entry.getValue());
            }
        }
    }

    /**
     * synchronized, like cancelAllTasks, so the loading check, the marking and the submit form one
     * step relative to other passes and to cancellation.
     */
    private synchronized void loadReportIfNeeded(SubscribedReports.ReportType reportType,
                                    Integer locId,
                                    SmLocationReports reportContainer) {
        // After stopService the pool is null or shut down, so a pass still running at that moment
        // submits nothing instead of hitting RejectedExecutionException.
        if (mReportExecutor == null || mReportExecutor.isShutdown() ||
                mReportExecutor.isTerminated()) {
            return;
        }

        String taskKey = getTaskKey(locId, reportType);

        // Проверяем, не загружается ли уже эта задача
        Boolean isLoading = mLoadingStatus.getOrDefault(taskKey, false);
        if (isLoading) {
            return;
        }

        // Проверяем, нужно ли обновлять данные
        if (reportContainer.isDataEmptyOrExpired(locId)) {
            // Marked before submit, so a pass arriving while this read runs sees it as loading.
            mLoadingStatus.put(taskKey, true);

            Future<?> future = mReportExecutor.submit(() -> {
                try {
                    InfoObjectRep report = createReport(taskKey, reportType, locId);
                    // A null report, from an interrupted read, leaves the stored data untouched.
                    if (report != null) {
                        // Сохраняем результат
                        reportContainer.setData(locId, report);
                    }
                } finally {
                    // Clears both maps whether the read succeeded, failed or was interrupted, so a
                    // later pass can read this key again once its data is empty or expired.
                    mRunningTasks.remove(taskKey);
                    mLoadingStatus.remove(taskKey);
                }
            });

            // Registered after submit so cancelAllTasks can interrupt this read.
            mRunningTasks.put(taskKey, future);
        }
    }

    /**
     * Returns the filled report, a report carrying the error message when the read failed, or null
     * when the thread was interrupted; only a non-null result is saved by the caller.
     */
    private InfoObjectRep createReport(String taskKey,
                                       SubscribedReports.ReportType reportType,
                                       Integer locId) {
        if (Thread.currentThread().isInterrupted()) {
            Log.d(TAG, taskKey + ": thread interrupted before start");
            return null;
        }

        // Created before the try so the failure branch can attach the message to it.
        InfoObjectRep report = SubscribedReports.createRepObject(reportType, locId);
        try {
            report.read(mApplication);
            Log.d(TAG, taskKey + ": ok");
            return report;
        } catch (InterruptedException ex) {
            Log.d(TAG, taskKey + ": interrupted");
            return null;
        } catch (Exception ex) {
            // read wraps an interruption, and a socket read outlasts it: a read that STOP
            // cancelled hands on nothing.
            if (Thread.currentThread().isInterrupted()) {
                Log.d(TAG, taskKey + ": interrupted");
                return null;
            }
            // A genuine failure is shown as a toast, and the report is still returned with the
            // message set, so it is saved like a successful one.
            String mes = ex.getMessage();
            showToast(mes);
            report.setErrorMessage(mes);
            Log.e(TAG, taskKey, ex);
            return report;
        }
    }

    /**
     * For example, locId 12 gives "12_" followed by the report type's toString, one key per
     * location and type pair.
     */
    private String getTaskKey(Integer locId, SubscribedReports.ReportType reportType) {
        return locId + "_" + reportType;
    }

    /**
     * A Toast must be shown from a looper thread, so the call is posted to the main looper; a null
     * or blank message falls back to a fixed loading-error text.
     */
    private void showToast(String mes) {
        mHandler.post(() -> {
            try {
                String text = mes;
                if (text == null || text.trim().isEmpty()) {
                    text = "Произошла ошибка при загрузке данных";
                }
                Toast.makeText(mAppContext, text, Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Log.e(TAG, "Error showing toast", ex);
            }
        });
    }

    private void cancelTask(String taskKey) {
        Future<?> future = mRunningTasks.remove(taskKey);
        if (future != null && !future.isDone()) {
            if (future.cancel(true)) {
                Log.d(TAG, "Task cancelled: " + taskKey);
                mLoadingStatus.remove(taskKey);
            }
        }
    }

    /**
     * Interrupts reads that have not finished and clears both maps, so the next pass treats every
     * key as idle.
     */
    private synchronized void cancelAllTasks() {
        for (Map.Entry<String, Future<?>> entry : mRunningTasks.entrySet()) {
            if (!entry.getValue().isDone()) {
                entry.getValue().cancel(true);
                Log.d(TAG, "Task cancelled: " + entry.getKey());
            }
        }
        mRunningTasks.clear();
        mLoadingStatus.clear();
    }

    /**
     * Order matters: mIsRunning goes false first so a tick already due returns at once, the
     * scheduler stops before reads are cancelled so no new pass submits work, and only then is the
     * pool shut down and dropped.
     */
    private void stopService() {
        mIsRunning.set(false);

        if (mScheduledFuture != null) {
            // cancel(false) lets a pass that is already running finish instead of interrupting it
            // midway.
            mScheduledFuture.cancel(false);
            mScheduledFuture = null;
        }

        if (mScheduler != null) {
            mScheduler.shutdown();
            try {
                // Blocks the calling thread up to 4 seconds for a running pass, then interrupts
                // it.
                if (!mScheduler.awaitTermination(4, TimeUnit.SECONDS)) {
                    mScheduler.shutdownNow();
                }
            } catch (InterruptedException e) {
                mScheduler.shutdownNow();
                Thread.currentThread().interrupt();
            }
            mScheduler = null;
        }

        cancelAllTasks();

        if (mReportExecutor != null) {
            mReportExecutor.shutdownNow();
            try {
                // No wait on the main thread: a read that outlasts the interrupt hands on nothing.
                if (!mReportExecutor.awaitTermination(0, TimeUnit.SECONDS)) {
                    Log.w(TAG, "Executor did not terminate in time");
                }
            } catch (InterruptedException e) {
                mReportExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }
            mReportExecutor = null;
        }

        mLoadingStatus.clear();
        Log.d(TAG, "Service stopped");
        // Stopping the service leads to onDestroy, which calls stopService again; by then the null
        // checks skip the scheduler and the pool.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopService();
        Log.d(TAG, "Service destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
