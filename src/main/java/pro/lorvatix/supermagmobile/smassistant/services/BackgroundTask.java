/*
 * Runs a caller-supplied job on one background thread and exposes its state as LiveData for the
 * UI. execute marks the status as running on the calling thread and queues the job. When the job
 * ends, its thread posts success; on an exception it wraps it in SmError, stores it on the model,
 * appends it to the application's trace file and posts error instead. While a job runs,
 * updateProgress lets it publish text, and further execute calls are ignored.
 */
package pro.lorvatix.supermagmobile.smassistant.services;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import pro.lorvatix.supermagmobile.smassistant.models.SmModel;
import pro.lorvatix.supermagmobile.smassistant.utils.SmError;

public class BackgroundTask {
    public static final int STATUS_TASK_RUN = 0;
    public static final int STATUS_TASK_SUCCESS = 1;
    public static final int STATUS_TASK_ERROR = 2;

    /**
     * Starts at -1, a value that means neither running, success nor error.
     */
    private MutableLiveData<Integer> mTaskStatusLive;
    private MutableLiveData<String> mTaskProgressLive;

    private ExecutorService mExecutor;


    public BackgroundTask(){
        mTaskStatusLive = new MutableLiveData<>(-1);
        mTaskProgressLive = new MutableLiveData<>("");

        // Создаем пул с одним потоком
        mExecutor = Executors.newSingleThreadExecutor();
    }

    public interface BackgroundTaskCallback {
        void run() throws Exception;
    }

    public @NonNull MutableLiveData<Integer> getTaskStatus(){
        return mTaskStatusLive;
    }

    public @NonNull MutableLiveData<String> getTaskProgress(){
        return mTaskProgressLive;
    }

    public void updateProgress(String progressText){
        mTaskProgressLive.postValue(progressText);
    }

    public boolean isRun(){
        return mTaskStatusLive.getValue() != null && mTaskStatusLive.getValue() == STATUS_TASK_RUN;
    }

    public void execute(SmModel model, BackgroundTaskCallback callback){
        if(isRun())
            return;

        // setValue updates the status at once, so a second execute right after this one sees it
        // running and returns; LiveData permits setValue only on the main thread.
        mTaskStatusLive.setValue(STATUS_TASK_RUN);
        // Отправляем задачу на выполнение в фоновый поток
        mExecutor.execute(
            () -> {
                try {
                    callback.run();
                    // Posted from the worker thread, so observers receive it later on the main
                    // thread.
                    mTaskStatusLive.postValue(STATUS_TASK_SUCCESS);
                } catch (Exception e){
                    SmError err = new SmError(e);
                    model.setError(err);
                    model.getSmApplication().getTraceFile().appendError(err);
                    mTaskStatusLive.postValue(STATUS_TASK_ERROR);
                }
            }
        );
    }

    /**
     * Waits up to 4 seconds for the current job before interrupting it; an interrupt during the
     * wait forces the same shutdown and restores the caller's interrupt flag.
     */
    public void shutdown() {
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.shutdown(); // Запрещаем добавлять новые задачи

            try {
                // Ждем завершения уже запущенных задач (максимум 4 секунды)
                if (!mExecutor.awaitTermination(4, TimeUnit.SECONDS)) {
                    mExecutor.shutdownNow(); // Принудительно
                }
            } catch (InterruptedException e) {
                mExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }

            mExecutor = null;
        }
    }
}
