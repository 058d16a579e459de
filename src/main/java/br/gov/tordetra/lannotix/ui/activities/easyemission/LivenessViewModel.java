package br.gov.tordetra.lannotix.ui.activities.easyemission;

import selection.LivenessState;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public class LivenessViewModel extends ViewModel {
    private MutableLiveData data = new MutableLiveData();

    LiveData<LivenessState> liveData = data;

    boolean changed = false;

    public LivenessState getState() {
        return (LivenessState) data.getValue();
    }

    public void setState(LivenessState state) {
        data.setValue(state);
    }
}
