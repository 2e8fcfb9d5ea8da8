// Stand-in for the leap data access object: Security only injects and hands it on.
package leap.orm.dao;

public class Dao {
}
