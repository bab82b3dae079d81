/*
 * Answers two questions from WintreData about saved throttling settings: whether the first-use
 * flag still holds, and whether exactly one configuration exists.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data.WintreData;

import java.util.concurrent.atomic.AtomicBoolean;

public class EventData {
    private final AtomicBoolean isFirstGetAPI = new AtomicBoolean(true);
    /**
     * Once false, the flag stays false and the data is not read again. While it is true, a
     * recorded settings-opened time ends it; otherwise it stays true only while no configuration
     * is present.
     */
    public boolean isFirstAPI() throws Exception {
        if(isFirstGetAPI.get()) {
            if(WintreData.Tracker.getGeneralData().firstSettingsOpenedTime != null) {
                isFirstGetAPI.set(false);
            } else {
                isFirstGetAPI.set(!WintreData.Configuration.isPresent());
            }
        }
        return isFirstGetAPI.get();
    }
    public boolean isOneConfigurationPresent() throws MetaDataException, DataAccessException {
        return WintreData.Configuration.isConfigurationCountEquals(1);
    }
}
