package jmms.spring;

import javax.sql.DataSource;

import leap.spring.boot.Global;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * Hands every call to the leap side's data source, looked up on first use.
 */
class JmmsDataSource extends DelegatingDataSource {

    @Override
    public synchronized DataSource getTargetDataSource() {
        if (null == super.getTargetDataSource()) {
            setTargetDataSource(Global.factory().getBean(DataSource.class));
        }
        return super.getTargetDataSource();
    }

    /**
     * The parent rejects a missing target here, but the leap side's bean is looked up later.
     */
    @Override
    public void afterPropertiesSet() {
        // The target is not needed before first use.
    }
}
