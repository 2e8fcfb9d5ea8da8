package jmms.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jmms.core.modules.EntityModule;

import leap.core.annotation.Inject;
import leap.orm.dao.Dao;

/**
 * The entity modules of the app, made once a name.
 */
public class Entities {

    @Inject
    protected Dao dao;

    private final Map<String, EntityModule> entities = new ConcurrentHashMap<>();

    public EntityModule require(String name) {
        // One module is kept per name, made on first request; later calls return the same
        // instance.
        return entities.computeIfAbsent(name, n -> new EntityModule(n, dao));
    }
}
