package br.gov.tordetra.lannotix.ui.activities.easyemission;

import selection.SelectableItem;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public class SelectionViewModel extends ViewModel {
    private MutableLiveData data = new MutableLiveData();

    LiveData<SelectableItem> liveData = data;

    boolean changed = false;

    public SelectableItem getSelected() {
        return (SelectableItem) data.getValue();
    }

    public void setSelected(SelectableItem item) {
        data.setValue(item);
    }
}
