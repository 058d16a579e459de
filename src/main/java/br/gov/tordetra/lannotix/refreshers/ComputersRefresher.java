/*
 * Checks whether the stored list of computers is stale and, if it is, replaces it with a fresh
 * list fetched for the current device, then reports the outcome in a local broadcast. The decision
 * reads the last-update time and the interval from Preferences. Only a successful fetch writes a
 * new last-update time, so after a failed or erroring call the next request tries again. The
 * refresh branch and the skip branch each end in one broadcast.
 */
package br.gov.tordetra.lannotix.refreshers;

import retrofit2.Response;

import app.api.ComputerApi;
import app.api.ServiceFactory;

import android.app.IntentService;
import android.content.Intent;

import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Computer;

import com.orm.SugarRecord;

import java.util.Date;
import java.util.List;

import util.StringLookup;

import prefs.Preferences;

import actions.ActionType;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ComputersRefresher extends IntentService {
    private ServiceFactory serviceFactory;

    public ComputersRefresher() {
        super(StringLookup.get("",""));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ComputerApi service;
        serviceFactory = new ServiceFactory(this);
        service = this.serviceFactory.getComputerApi();
        Intent resultIntent = new Intent(StringLookup.get("",""));
        
        boolean doUpdate, forceUpdate = intent.getBooleanExtra(StringLookup.get("",""), false);
                
        // currentTime from Date.getTime is later stored here, so this value is in epoch
        // milliseconds.
        long lastUpdate = Preferences.getInstance(this).getLastUpdate();
        long currentTime = new Date().getTime();
        long updateInterval = Preferences.getInstance(this).getUpdateInterval();
        
        // Refresh when forced or when the interval since the last update has passed
        doUpdate = forceUpdate || currentTime > lastUpdate + updateInterval;
        // The force flag is copied into the result, so receivers can tell a forced request from a
        // scheduled one.
        resultIntent.putExtra(StringLookup.get("",""), forceUpdate);

        // For example, with lastUpdate 1000 and interval 500, nothing is refreshed at 1500 because
        // the test is strictly greater. At 1501 the list is refreshed.
        if(doUpdate) {
            try {
                Response<List<Computer>> response = service.listComputers(LannoTix.getDevice().getId()).execute();
    
                if(response.isSuccessful()) {
                    // The table is cleared before saving, so a null or empty body leaves no
                    // computers stored. saveInTx writes the new rows in one transaction.
                    SugarRecord.deleteAll(Computer.class);
                    if(response.body() != null && response.body().size() > 0) {
                        SugarRecord.saveInTx(response.body());
                    }
                    // The stamp is the time read before the network call, not the time it
                    // finished.
                    Preferences.getInstance(this).setLastUpdate(currentTime);
    
                    resultIntent.putExtra(StringLookup.get("",""), ActionType.SUCCESS);
                }
                else {
                    resultIntent.putExtra(StringLookup.get("",""), ActionType.FAILURE);
                }
            }
            catch(Exception ex){
                resultIntent.putExtra(StringLookup.get("",""), ActionType.ERROR);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
        } else {
            // Skipping still reports SUCCESS, so listeners treat a fresh cache like a completed
            // refresh.
            resultIntent.putExtra(StringLookup.get("",""), ActionType.SUCCESS);
            LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
        }
    }

}
