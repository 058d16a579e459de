package br.gov.tordetra.lannotix.ui.activities.easyemission;

import L1.SelectableItem;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.s_2;

public class SelectionViewModel extends ViewModel {
    private s_2 data = new s_2();

    LiveData liveData = data;

    boolean changed = false;

    public SelectableItem getSelected() {
        SelectableItem result = (SelectableItem) data.e();
        return result;
    }

    public void setSelected(SelectableItem item) {
        data.n(item);
    }
}
