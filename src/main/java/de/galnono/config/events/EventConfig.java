/*
 * Holds the event configuration kept in events.json, with every read, write, reload and save
 * passed to one ConfigHandler built in the constructor. The handler is given a fresh EventData as
 * its default before any other call can reach it.
 */
package de.galnono.config.events;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.galnono.ISillyCore;
import de.galnono.api.config.ConfigHandler;
import de.galnono.api.config.IReloadableConfig;

@Singleton
public class EventConfig implements IReloadableConfig<EventData> {
    private final ConfigHandler<EventData> handler;

    @Inject
    public EventConfig(ISillyCore sillyCore) {
        this.handler = new ConfigHandler<>(sillyCore.getPlugin(), "events.json", EventData.class);
        // A fresh EventData has every category map empty, so default data lists no events.
        this.handler.init(new EventData());
    }

    @Override
    public EventData getData() {
        return handler.getData();
    }

    @Override
    public void setData(EventData data) {
        handler.setData(data);
    }

    @Override
    public void reload() {
        handler.reload();
    }

    @Override
    public void save() {
        handler.save();
    }
}
