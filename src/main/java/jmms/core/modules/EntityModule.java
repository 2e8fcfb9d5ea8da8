package jmms.core.modules;

import leap.orm.dao.Dao;

/**
 * The module of one entity: its name and the dao that reaches its data.
 */
public class EntityModule {

    private final String name;
    private final Dao dao;

    /**
     * Entities passes its one injected dao, so all entity modules share it.
     */
    public EntityModule(String name, Dao dao) {
        this.name = name;
        this.dao = dao;
    }

    public String getName() {
        return name;
    }

    public Dao getDao() {
        return dao;
    }
}
