/*
 * Stores the recording config and a list of background strings in Paper's default book, each under
 * a fixed key. Reads fall back to RecordConfig.defaults() or to an empty list when nothing is
 * stored. Each setConfig also posts a ResultMessage carrying the new config on this store's own
 * ResultEventImpl.
 */
package com.norvavan.irecordscreen.screenshot.core.config;

import com.norvavan.irecordscreen.screenshot.event.ResultEvents;
import com.norvavan.irecordscreen.screenshot.event.impl.ResultEventImpl;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class PaperConfigStore implements ConfigStore {
    private ResultEvents eventBus;

    public PaperConfigStore(){
        eventBus = new ResultEventImpl();
    }
    /**
     * 获取配置信息 {@link RecordConfig}
     *
     * @return 配置实例，若无，则采用默认值
     */
    @Override
    public RecordConfig getConfig(){
        return Paper.book().read("config", RecordConfig.defaults());
    }

    /**
     * 写入配置信息
     */
    @Override
    public void setConfig(RecordConfig config){
        Paper.book().write("config", config);
        eventBus.post(new ResultEvents.ResultMessage(config));
    }

    public void setBackgrounds(List<String> list){
        Paper.book().write("backgroung", list);
    }

    public ArrayList<String> getBackgrounds(){
        return Paper.book().read("backgroung", new ArrayList<String>());
    }
}
