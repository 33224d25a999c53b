/*
 * Base for view models that own a BackgroundTask. It exposes the task's status and progress
 * LiveData for activities to observe.
 */
package pro.lorvatix.supermagmobile.smassistant.models;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import pro.lorvatix.supermagmobile.smassistant.services.BackgroundTask;

public class SmLoadModel extends SmModel {

    protected BackgroundTask mTask = new BackgroundTask();

    public SmLoadModel(Application application) {
        super(application);
    }

    public MutableLiveData<Integer> getTaskStatus() {
        return mTask.getTaskStatus();
    }

    public MutableLiveData<String> getTaskProgress() {
        return mTask.getTaskProgress();
    }

    public boolean isTaskRun() {
        return mTask.isRun();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (mTask != null) {
            mTask.shutdown();
            mTask = null;
        }
    }

}
